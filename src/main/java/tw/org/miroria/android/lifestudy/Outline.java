/*
 * Lists the outline entries of one book in the language chosen in preferences and opens Content
 * for a tapped entry. onCreate finds the book in two steps. It reads the detail row for the passed
 * id to get the book's index, then reads the row for that index in the current language to get the
 * title. It then loads the outline cursor into OutlineAdapter, which copies every row into lists
 * so the cursor and database can be closed right away. A preference listener, registered in
 * onCreate and removed in onDestroy, repeats the title and list load when the font size, language
 * or theme changes.
 */
package tw.org.miroria.android.lifestudy;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import tw.org.miroria.android.lifestudydrm.R;

public class Outline extends Activity implements SharedPreferences.OnSharedPreferenceChangeListener {

	private LinearLayout titleBackgroundLl;
	private TextView titleTv;
	private String language,book_name;
	private String BookDetial[];
	private int book_index;
	private long book_id;
	/**
	 * fontsize is a multiplier from preferences; text_size is the base size it multiplies for the
	 * second line of each row.
	 */
	private float fontsize = 1, text_size;
	/**
	 * Theme number handed to PublicFunction for colors and backgrounds; the preference default is
	 * 2.
	 */
	private int theme;
	private OutlineAdapter mAdapter;
	private ListView lv;

	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.outline);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,R.layout.custom_title);

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		prefs.registerOnSharedPreferenceChangeListener(this);

		text_size = PublicFunction.getSP(getResources(), getWindowManager(), 20);
		fontsize = Float.parseFloat(prefs.getString("book_fontsize", "1"));
		language = prefs.getString("book_language", "big5");
		theme = Integer.parseInt(prefs.getString("theme", "2"));

		book_id = getIntent().getExtras().getLong("id");
		DBAdapter db = new DBAdapter(this);
		db.open();
		// The lookup by row id yields the book's index in element 1; the second lookup by language
		// and index gives the language-specific row, whose element 2 is the displayed name.
		BookDetial = db.getBookDetial(book_id);
		book_index = Integer.parseInt(BookDetial[1]);
		BookDetial = db.getBookDetial(language, book_index);
		book_name = BookDetial[2];

		titleTv = (TextView) findViewById(R.id.title);
		titleTv.setText(book_name);

		titleBackgroundLl = (LinearLayout) findViewById(R.id.title_background);
		titleBackgroundLl.setBackgroundDrawable(PublicFunction.GetTitleBackgroup(getResources(),theme));

		lv = (ListView)findViewById(R.id.list);
		Cursor cur = db.getOutline(language, book_index);

		mAdapter = new OutlineAdapter(this, cur);
		lv.setAdapter(mAdapter);

		// Closing here works because the adapter copied every row in its constructor and reads
		// nothing from the cursor afterwards.
		cur.close();
		db.close();
		lv.setOnItemClickListener(OI);
	}

	@Override
	protected void onDestroy() {
		PreferenceManager.getDefaultSharedPreferences(this).unregisterOnSharedPreferenceChangeListener(this);
		super.onDestroy();
	}

	/**
	 * Row ids are the content ids from the cursor's first column; they go to Content together with
	 * a flag marking Outline as the caller.
	 */
	private AdapterView.OnItemClickListener OI =new AdapterView.OnItemClickListener(){

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			Intent intent = new Intent();
			intent.setClass(Outline.this, Content.class);
			Bundle bundle = new Bundle();
			bundle.putLong("id", id);
			bundle.putBoolean("from_Outline", true);
			intent.putExtras(bundle);
			startActivity(intent);
		}

	};

	/**
	 * Only these three keys cause a reload; any other key returns early. Font size and theme need
	 * a new adapter because getView applies them only when it inflates a new row view.
	 */
	public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
		if(key.equals("book_fontsize")){
			fontsize = Float.parseFloat(prefs.getString("book_fontsize", "1"));
		}
		else if(key.equals("book_language"))
			language = prefs.getString("book_language", "big5");
		else if(key.equals("theme")){
			theme = Integer.parseInt(prefs.getString("theme", "2"));
			titleBackgroundLl.setBackgroundDrawable(PublicFunction.GetTitleBackgroup(getResources(),theme));
		}
		else
			return;

		// Rebuilds the title and list with the current language, reusing book_index from onCreate.
		DBAdapter db = new DBAdapter(this);
		db.open();
		BookDetial = db.getBookDetial(language, book_index);
		book_name = BookDetial[2];

		titleTv.setText(book_name);

		Cursor cur = db.getOutline(language, book_index);

		mAdapter = new OutlineAdapter(this, cur);
		lv.setAdapter(mAdapter);
		cur.close();
		db.close();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.outline, menu);
		return true;
	}

	/**
	 * Each menu entry opens its screen with an explicit intent; unknown items go to the
	 * superclass.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Intent intent = new Intent();
		boolean result = true;
		switch (item.getItemId()) {
		case R.id.search:
			intent.setClass(this, Search.class);
			startActivity(intent);
			break;
		case R.id.index:
			intent.setClass(this, BookIndex.class);
			startActivity(intent);
			break;
		case R.id.setting:
			intent.setClass(this, Preferences.class);
			startActivity(intent);
			break;
		default:
			result = super.onOptionsItemSelected(item);
			break;
		}
		return result;
	}

	/**
	 * The two text views of an outline row, stored as the row view's tag so a reused row skips
	 * findViewById.
	 */
	public static class ViewHolder {
		public TextView textView1;
		public TextView textView2;
	}

	/**
	 * Copies the cursor into three parallel lists at construction, so it keeps working after the
	 * cursor is closed.
	 */
	private class OutlineAdapter extends BaseAdapter
	{
		private LayoutInflater mInflater;
		private ArrayList<Long> content_id = new ArrayList<Long>();
		private ArrayList<String> chapter = new ArrayList<String>();
		private ArrayList<String> content = new ArrayList<String>();
		private Cursor mCursor;

		public OutlineAdapter(Context ctx, Cursor cursor){
			mCursor = cursor;
			mInflater = LayoutInflater.from(ctx);

			int chapter_Index = mCursor.getColumnIndexOrThrow("chapter");
			int content_Index = mCursor.getColumnIndexOrThrow("content");

			// Walks every row once; column 0 is taken as the id, and each chapter value is wrapped
			// in fixed text before and after it to form the row label.
			mCursor.moveToFirst();
			for(int i=0; i < mCursor.getCount(); i++)
			{
				content_id.add(mCursor.getLong(0));
				chapter.add("第" + mCursor.getString(chapter_Index) + "篇");
				content.add(mCursor.getString(content_Index));
				mCursor.moveToNext();
			}
		}

		public int getCount() {
			return content_id.size();
		}

		public Object getItem(int position) {
			return getView(position, null, null);
		}

		public long getItemId(int position) {
			return content_id.get(position);
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;

			// Background, colors and text size are set only on a newly inflated view; reused views
			// keep theirs.
			if(convertView == null){
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.outline_item, null);

				RelativeLayout rl = (RelativeLayout) convertView.findViewById(R.id.rl);
				rl.setBackgroundDrawable(PublicFunction.GetListBackgroup(getResources(),theme));

				holder.textView1 = (TextView) convertView.findViewById(R.id.item1);
				holder.textView2 = (TextView) convertView.findViewById(R.id.item2);

				convertView.setTag(holder);
				holder.textView1.setTextColor(PublicFunction.GetListTextColor(getResources(),theme,1));
				holder.textView2.setTextColor(PublicFunction.GetListTextColor(getResources(),theme,2));
				// Only the second line follows the font size preference, e.g. base 20 with
				// fontsize 1.5 gives 30 sp.
				holder.textView2.setTextSize(text_size * fontsize);
			}
			else
				holder = (ViewHolder)convertView.getTag();

			holder.textView1.setText(chapter.get(position));
			holder.textView2.setText(content.get(position));

			return convertView;
		}
	}
}
