/*
 * Lists the books of the chosen language, with a header row before books 1 and 40, and opens the
 * Outline screen for a tapped book with its _id. Language, font size and theme are read from
 * default preferences in onCreate and kept current by the change listener. For those three keys
 * the listener builds a new adapter, so the list is queried again and drawn with the new values.
 * BookAdapter reads every row into memory in its constructor and closes the database, so getView
 * never touches it. The options menu opens the bookmark, search, settings, index, map and about
 * screens.
 */
package tw.org.miroria.android.lifestudy;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.database.Cursor;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import tw.org.miroria.android.lifestudydrm.About;
import tw.org.miroria.android.lifestudydrm.R;

public class LifeStudyActivity extends Activity implements
		OnSharedPreferenceChangeListener {
	/**
	 * Row text size is text_size times fontsize, so fontsize acts as a multiplier.
	 */
	private float fontsize = 1, text_size;
	private TextView titleTv;
	private ListView lv;
	private BookAdapter mAdapter;
	private String language;
	private int theme;
	private LinearLayout titleBackgroundLl;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.book);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.custom_title);
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(this);
		// Registered here and removed in onDestroy, so the preference store stops calling a
		// destroyed activity.
		prefs.registerOnSharedPreferenceChangeListener(this);
		text_size = PublicFunction.getSP(getResources(), getWindowManager(),
				20);
		language = prefs.getString("book_language", "big5");
		// Theme and font size are stored as strings and parsed, so a non-numeric stored value
		// throws NumberFormatException.
		theme = Integer.parseInt(prefs.getString("theme", "2"));
		fontsize = Float.parseFloat(prefs.getString("book_fontsize", "1.0"));
		titleTv = (TextView) findViewById(R.id.title);
		titleTv.setText(getString(R.string.app_title));
		titleBackgroundLl = (LinearLayout) findViewById(R.id.title_background);
		titleBackgroundLl.setBackgroundDrawable(PublicFunction
				.GetTitleBackgroup(getResources(), theme));

		lv = (ListView) findViewById(R.id.list);
		mAdapter = new BookAdapter(this);
		lv.setAdapter(mAdapter);
		lv.setOnItemClickListener(OI);

	}

	@Override
	protected void onDestroy() {
		PreferenceManager.getDefaultSharedPreferences(this)
				.unregisterOnSharedPreferenceChangeListener(this);
		super.onDestroy();
	}

	private OnItemClickListener OI = new OnItemClickListener() {

		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Header rows carry id 0, so taps on them do nothing; a book row passes its book_name
			// _id to Outline under the key "id".
			if (id != 0) {
				Intent intent = new Intent();
				intent.setClass(LifeStudyActivity.this, Outline.class);
				Bundle bundle = new Bundle();
				bundle.putLong("id", id);
				intent.putExtras(bundle);
				startActivity(intent);
			}

		}
	};

	public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
		if (key.equals("book_fontsize")) {
			fontsize = Float.parseFloat(prefs.getString("book_fontsize", "1.0"));
		} else if (key.equals("book_language")) {
			language = prefs.getString("book_language", "big5");
			titleTv.setText(getString(R.string.app_title));

		} else if (key.equals("theme")) {
			theme = Integer.parseInt(prefs.getString("theme", "2"));
			titleBackgroundLl.setBackgroundDrawable(PublicFunction
					.GetTitleBackgroup(getResources(), theme));
		} else {
			// Other keys return early and leave the list as it is.
			return;
		}
		// A new adapter is needed because the book rows are loaded only in its constructor.
		mAdapter = new BookAdapter(this);
		lv.setAdapter(mAdapter);

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.main, menu);
		return true;

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean rtnvalue;
		Intent intent = new Intent();
		switch (item.getItemId()) {
		case R.id.bookmark:
			intent.setClass(this, BookMark.class);
			startActivity(intent);
			rtnvalue = true;
			break;
		case R.id.search:
			intent.setClass(this, Search.class);
			startActivity(intent);
			rtnvalue = true;
			break;
		case R.id.setting:
			intent.setClass(this, Preferences.class);
			startActivity(intent);
			rtnvalue = true;
			break;
		case R.id.index:
			intent.setClass(this, BookIndex.class);
			startActivity(intent);
			rtnvalue = true;
			break;
		case R.id.map:
			intent.setClass(this, MapList.class);
			startActivity(intent);
			rtnvalue = true;
			break;
		case R.id.about:
			intent.setClass(this, About.class);
			startActivity(intent);
			rtnvalue = true;
			break;
		default:
			rtnvalue = super.onOptionsItemSelected(item);
			break;
		}
		return rtnvalue;

	}

	/**
	 * Keeps four parallel lists indexed by row position (id, book_index, name, type), and every
	 * row adds one entry to each.
	 */
	private class BookAdapter extends BaseAdapter {
		private ArrayList<Long> id;
		private ArrayList<String> book_index;
		private ArrayList<String> name;
		private ArrayList<Integer> type;
		private static final int TYPE_ITEM = 0;
		private static final int TYPE_SEPARATOR = 1;
		private static final int TYPE_MAX_COUNT = TYPE_SEPARATOR + 1;
		private LayoutInflater mInflater;

		public BookAdapter(Context ctx) {
			id = new ArrayList<Long>();
			book_index = new ArrayList<String>();
			name = new ArrayList<String>();
			type = new ArrayList<Integer>();
			mInflater = LayoutInflater.from(ctx);
			DBAdapter db = new DBAdapter(ctx);
			// The cursor is read in full before the database closes, so the adapter holds no open
			// cursor.
			db.open();
			Cursor cur = db.getBook(language);
			int index = cur.getColumnIndexOrThrow("book_index");
			int name_index = cur.getColumnIndexOrThrow("name");
			cur.moveToFirst();
			for (int i = 0; i < cur.getCount(); i++) {
				// Books 1 and 40 start a testament: insert a header row first
				if (cur.getInt(index) == 1 || cur.getInt(index) == 40) {
					// A header row has id 0 and book_index "0"; if both books 1 and 40 are
					// present, N books give N + 2 rows.
					id.add(new Long(0));
					book_index.add("0");
					if (cur.getInt(index) == 1)
						name.add(getString(R.string.old_book));
					else
						name.add(getString(R.string.new_book));
					type.add(TYPE_SEPARATOR);
				}
				id.add(new Long(cur.getLong(0)));
				// The trailing dot makes index 3 display as "3.".
				book_index.add(cur.getString(index) + ".");
				name.add(cur.getString(name_index));
				type.add(TYPE_ITEM);
				cur.moveToNext();
			}
			cur.close();
			db.close();
		}

		@Override
		public int getCount() {
			return id.size();
		}

		public Object getItem(int position) {
			// Returns a newly built row view, not a data object.
			return getView(position, null, null);
		}

		@Override
		public long getItemId(int position) {

			// Positions past the lists fall back to id 0 and TYPE_ITEM instead of throwing.
			return (position < type.size()) ? id.get(position).longValue() : 0;
		}

		@Override
		public int getItemViewType(int position) {

			return (position < type.size()) ? type.get(position).intValue()
					: TYPE_ITEM;
		}

		@Override
		public int getViewTypeCount() {
			// This is used to get 2 since there are two types of rows
			return TYPE_MAX_COUNT;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder holder;
			// The list recycles views only within one view type, so a convertView always matches
			// the layout its holder was built for. Item rows size only textView2; textView1 keeps
			// its layout size.
			if (convertView == null) {
				holder = new ViewHolder();
				if (type.get(position).intValue() == TYPE_SEPARATOR) {
					convertView = mInflater.inflate(R.layout.list_head, null);
					LinearLayout ll = (LinearLayout) convertView
							.findViewById(R.id.ll);
					ll.setBackgroundDrawable(PublicFunction
							.GetListBackgroup(getResources(), theme));
					holder.textView1 = (TextView) convertView
							.findViewById(R.id.list_title);
					convertView.setTag(holder);
					holder.textView1.setTextColor(PublicFunction
							.GetListTextColor(getResources(), theme,
									1));
					holder.textView1.setTextSize(text_size * fontsize);
				} else {
					convertView = mInflater.inflate(R.layout.book_item, null);
					RelativeLayout rl = (RelativeLayout) convertView
							.findViewById(R.id.rl);
					rl.setBackgroundDrawable(PublicFunction
							.GetListBackgroup(getResources(), theme));
					holder.textView1 = (TextView) convertView
							.findViewById(R.id.item1);
					holder.textView2 = (TextView) convertView
							.findViewById(R.id.item2);
					convertView.setTag(holder);
					holder.textView1.setTextColor(PublicFunction
							.GetListTextColor(getResources(), theme,
									2));
					holder.textView2.setTextColor(PublicFunction
							.GetListTextColor(getResources(), theme,
									2));
					holder.textView2.setTextSize(text_size * fontsize);
				}
			} else {

				holder = (ViewHolder) convertView.getTag();
			}
			// Text is set on every call, so recycled rows show the data for their new position.
			if (type.get(position).intValue() == TYPE_SEPARATOR) {
				holder.textView1.setText(name.get(position));
			} else {
				holder.textView1.setText(book_index.get(position));
				holder.textView2.setText(name.get(position));
			}
			return convertView;
		}

	}

	/**
	 * Stored as the row view's tag, so recycled rows reuse their TextViews without findViewById.
	 */
	public static class ViewHolder {
		public TextView textView1;
		public TextView textView2;
		public TextView textView3;
	}
}
