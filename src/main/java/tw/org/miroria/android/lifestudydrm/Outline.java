/*
 * Shows the outline of one book as a list of chapters read from BibleDatabase, and opens Content
 * when a chapter is tapped. onCreate reads font scale, language and theme from the default shared
 * preferences, finds the book number from the "id" extra, then loads the title and outline rows
 * and copies them into ChapterAdapter before closing the cursor and database. The activity listens
 * for preference changes, and a change to font size, language or theme reloads the title and list
 * with the new values. onDestroy removes that listener, and the shortcut buttons and options menu
 * start other activities.
 */
package tw.org.miroria.android.lifestudydrm;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.content.res.Configuration;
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import common.BibleDatabase;
import common.ThemeUtils;
import tw.org.miroria.android.lifestudy.MapList;
import tw.org.miroria.android.lifestudy.Preferences;

import java.util.ArrayList;

public class Outline extends Activity implements OnSharedPreferenceChangeListener {
	private long bookId;
	/**
	 * Reused for two lookups: it first holds the book record, where index 1 is the book number,
	 * and then the language-specific book info, where index 2 is the title.
	 */
	private String[] bookInfo;
	private String bookTitle, language;
	private int theme;	// Theme selection
	private float baseTextSize;
	/**
	 * Multiplies baseTextSize for the outline text; it stays at 1 until onCreate reads the
	 * preference.
	 */
	private float fontScale = 1;
	private ListView chapterList;
	private ChapterAdapter chapterAdapter;
	private TextView titleView;
	private LinearLayout titleBackground;
	/**
	 * Kept so that preference-driven reloads can query title and outlines again without fetching
	 * the book record.
	 */
	private int bookNumber;
	/**
	 * The id passed here comes from getItemId, which is column 0 of the outline row; Content
	 * receives it as "id" together with the "from_Outline" flag set to true.
	 */
	private OnItemClickListener itemClickListener = new OnItemClickListener()
	{

		@Override
		public void onItemClick(AdapterView parent, View view, int position, long id)
		{
			Intent intent = new Intent();
			intent.setClass(Outline.this, Content.class);
			Bundle bundle = new Bundle();
			bundle.putLong("id", id);
			bundle.putBoolean("from_Outline", true);
			intent.putExtras(bundle);
			Outline.this.startActivity(intent);
		}
		
	};
	
	/**
	 * Copies every cursor row into lists in the constructor, so the cursor can be closed as soon
	 * as the adapter exists; getView reads only those lists.
	 */
	private class ChapterAdapter extends BaseAdapter
	{
		/**
		 * The three lists run in parallel: index i in each one belongs to cursor row i.
		 */
		private ArrayList chapterIds = new ArrayList();
		private ArrayList chapterLabels = new ArrayList();
		private ArrayList outlineTexts = new ArrayList();
		private Cursor cursor;
		private LayoutInflater inflater;
		
		public int getCount() { return chapterIds.size(); }
		
		/**
		 * Returns a newly inflated row view for position i, not a data object.
		 */
		public Object getItem(int i) { return getView(i, null, null); }
		
		public long getItemId(int i) { return (Long) chapterIds.get(i); }
		
		public ChapterAdapter(Context context, Cursor cursor)
		{
			this.cursor = cursor;
			inflater = LayoutInflater.from(context);
			// getColumnIndexOrThrow throws IllegalArgumentException if the query lacks the named
			// column.
			int colChapter = this.cursor.getColumnIndexOrThrow("chapter");
			int colTitle = this.cursor.getColumnIndexOrThrow("content");
			// Walks getCount rows in order; an empty cursor leaves all three lists empty and the
			// list shows nothing.
			this.cursor.moveToFirst();
			for(int i = 0; i < this.cursor.getCount(); i++)
			{
				// The ID is taken from column 0 by position, not by column name.
				chapterIds.add(this.cursor.getLong(0));
				// The label wraps the chapter string between two fixed characters.
				chapterLabels.add("\u7b2c" + this.cursor.getString(colChapter) + "\u7bc7");
				// Every match of the pattern is removed from the outline text before it is stored,
				// so the row shows only what is left.
				outlineTexts.add(this.cursor.getString(colTitle).replaceAll("[\u7b2c\u7b2c\u7b2b][\u4e00\u4e8c\u4e09\u56db\u4e94\u516d\u4e03\u516b\u4e5d\u5341\u767e\u96f6]*[\u7bc7\u7bc7][\u3000 ]", ""));
				this.cursor.moveToNext();
			}
		}

		/**
		 * Background, colors and text size are set only when a view is inflated, and recycled
		 * views keep theirs. A theme or size change therefore reaches rows through the new adapter
		 * that onSharedPreferenceChanged sets.
		 */
		public View getView(int i, View convertView, ViewGroup parent)
		{
			ViewHolder mHolder;
			View cView;
			if(convertView == null)
			{
				mHolder = new ViewHolder();
				cView = inflater.inflate(R.layout.outline_item, null);
				RelativeLayout item = (RelativeLayout)cView.findViewById(R.id.rl);
				item.setBackgroundDrawable(ThemeUtils.getItemBackground(getResources(), theme));
				mHolder.chapterView = (TextView)cView.findViewById(R.id.item1);
				mHolder.outlineView = (TextView)cView.findViewById(R.id.item2);
				cView.setTag(mHolder);
				mHolder.chapterView.setTextColor(ThemeUtils.getTextColor(getResources(), theme, 1));
				mHolder.outlineView.setTextColor(ThemeUtils.getTextColor(getResources(), theme, 2));
				// setTextSize takes scaled pixels. For example, a base of 20 with a scale of 1.5
				// gives 30.
				mHolder.outlineView.setTextSize(baseTextSize*fontScale);
			} else {
				mHolder = (ViewHolder)convertView.getTag();
				cView = convertView;
			}
			
			mHolder.chapterView.setText((String)chapterLabels.get(i));
			mHolder.outlineView.setText((String)outlineTexts.get(i));
			return cView;
		}
		
	}
	
	public static class ViewHolder
	{
		public TextView chapterView;
		public TextView outlineView;
	}

	/**
	 * Masks out the size bits and compares them with LARGE, so both large and xlarge layouts
	 * return true.
	 */
	public static boolean isLargeScreen(Context context)
	{
		Configuration configuration = context.getResources().getConfiguration();
		return (configuration.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}

	public void showOptionsMenu()
	{
		openOptionsMenu();
	}
	public void onClickShowMenu(View v)
	{
		showOptionsMenu();
	}
	/**
	 * Each onClickShowMenuN handler starts one activity with an explicit intent and no extras.
	 */
	public void onClickShowMenu1(View v)
	{
		Intent intent = new Intent();
		intent.setClass(Outline.this, BookIndex.class);
		Outline.this.startActivity(intent);
	}
	public void onClickShowMenu2(View v)
	{
		Intent intent = new Intent();
		intent.setClass(Outline.this, Search.class);
		Outline.this.startActivity(intent);
	}

	public void onClickShowMenu3(View v)
	{
		Intent intent = new Intent();
		intent.setClass(Outline.this, BookMark.class);
		Outline.this.startActivity(intent);
	}
	public void onClickShowMenu4(View v)
	{
		Intent intent = new Intent();
		intent.setClass(Outline.this, MapList.class);
		Outline.this.startActivity(intent);
	}

	public void onClickShowMenu5(View v)
	{
		Intent intent = new Intent();
		intent.setClass(Outline.this, About.class);
		Outline.this.startActivity(intent);
	}
	public void onClickShowMenu6(View v)
	{
		Intent intent = new Intent();
		intent.setClass(Outline.this, Preferences.class);
		Outline.this.startActivity(intent);
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to run before setContentView, and the custom title layout can
		// be set only after it.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.outline);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.custom_title);
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		prefs.registerOnSharedPreferenceChangeListener(this);
		baseTextSize = ThemeUtils.getTextSize(getResources(), getWindowManager(), 20);
		// Preference values are stored as strings and parsed here; a value that is not a number
		// throws NumberFormatException.
		fontScale = Float.parseFloat(prefs.getString("book_fontsize", "1"));
		language = prefs.getString("book_language", "big5");
		theme = Integer.parseInt(prefs.getString("theme", "2"));
		// Expects an extras bundle holding "id"; getExtras returns null when there are no extras,
		// and then this line throws.
		bookId = getIntent().getExtras().getLong("id");
		BibleDatabase mDb = new BibleDatabase(this);
		mDb.open();
		bookInfo = mDb.getBookRecord(bookId);
		// The book number keys every later query, and it does not depend on the language.
		bookNumber = Integer.parseInt(bookInfo[1]);
		bookInfo = mDb.getBookInfo(language, bookNumber);
		bookTitle = bookInfo[2];
		titleView = (TextView)findViewById(R.id.title);
		titleView.setText(bookTitle);
		titleBackground = (LinearLayout)findViewById(R.id.title_background);
		titleBackground.setBackgroundDrawable(ThemeUtils.getTitleBackground(getResources(), theme));
		chapterList = (ListView)findViewById(R.id.list);
		Cursor cursor = mDb.getOutlines(language, bookNumber);
		chapterAdapter = new ChapterAdapter(this, cursor);
		chapterList.setAdapter(chapterAdapter);
		// Closing here is possible because the constructor has already copied every row.
		cursor.close();
		mDb.close();
		chapterList.setOnItemClickListener(itemClickListener);

		// Both branches hide the six shortcut icons and show only the menu button, so the outcome
		// is the same on any screen size.
		if (isLargeScreen(getApplicationContext())) {
			ImageView mImg1 = (ImageView) findViewById(R.id.show_menu1);
			ImageView mImg2 = (ImageView) findViewById(R.id.show_menu2);
			ImageView mImg3 = (ImageView) findViewById(R.id.show_menu3);
			ImageView mImg4 = (ImageView) findViewById(R.id.show_menu4);
			ImageView mImg5 = (ImageView) findViewById(R.id.show_menu5);
			ImageView mImg6 = (ImageView) findViewById(R.id.show_menu6);
			ImageView mImg7 = (ImageView) findViewById(R.id.show_menu);

			mImg1.setVisibility(View.GONE);
			mImg2.setVisibility(View.GONE);
			mImg3.setVisibility(View.GONE);
			mImg4.setVisibility(View.GONE);
			mImg5.setVisibility(View.GONE);
			mImg6.setVisibility(View.GONE);
			mImg7.setVisibility(View.VISIBLE);
		} else{
			ImageView mImg1 = (ImageView) findViewById(R.id.show_menu1);
			ImageView mImg2 = (ImageView) findViewById(R.id.show_menu2);
			ImageView mImg3 = (ImageView) findViewById(R.id.show_menu3);
			ImageView mImg4 = (ImageView) findViewById(R.id.show_menu4);
			ImageView mImg5 = (ImageView) findViewById(R.id.show_menu5);
			ImageView mImg6 = (ImageView) findViewById(R.id.show_menu6);
			ImageView mImg7 = (ImageView) findViewById(R.id.show_menu);

			mImg1.setVisibility(View.GONE);
			mImg2.setVisibility(View.GONE);
			mImg3.setVisibility(View.GONE);
			mImg4.setVisibility(View.GONE);
			mImg5.setVisibility(View.GONE);
			mImg6.setVisibility(View.GONE);
			mImg7.setVisibility(View.VISIBLE);

		}
	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.outline, menu);
	    return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Only index, search and setting are handled here; any other item goes to the superclass.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    Intent intent = new Intent();
	    switch (item.getItemId())
	    {
	    case R.id.index:
	    	intent.setClass(Outline.this, BookIndex.class);
	    	Outline.this.startActivity(intent);
	    	return true;
	    case R.id.search:
	    	intent.setClass(Outline.this, Search.class);
	    	Outline.this.startActivity(intent);
	    	return true;
	    case R.id.setting:
	    	intent.setClass(Outline.this, Preferences.class);
	    	Outline.this.startActivity(intent);
	    	return true;
	    default:
	        return super.onOptionsItemSelected(item);
	    }
	}

	/**
	 * Only the three keys below trigger a reload, and any other key returns early. A language
	 * change refetches title and outlines for the stored bookNumber, while font and theme changes
	 * take effect through the freshly built adapter's newly inflated views.
	 */
	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key)
	{
		if(key.equals("book_fontsize")) {
			fontScale = Float.parseFloat(sharedPreferences.getString("book_fontsize", "1"));
		} else if(key.equals("book_language")) {
			language = sharedPreferences.getString("book_language", "big5");
		} else if(key.equals("theme")) {
			theme = Integer.parseInt(sharedPreferences.getString("theme", "2"));
			// The title background is updated at once because onCreate is the only other place it
			// is set.
			titleBackground.setBackgroundDrawable(ThemeUtils.getTitleBackground(getResources(), theme));
		} else {
			return;
		}
		BibleDatabase mDb = new BibleDatabase(this);
		mDb.open();
		bookInfo = mDb.getBookInfo(language, bookNumber);
		bookTitle = bookInfo[2];
		titleView.setText(bookTitle);
		Cursor cursor = mDb.getOutlines(language, bookNumber);
		chapterAdapter = new ChapterAdapter(this, cursor);
		chapterList.setAdapter(chapterAdapter);
		cursor.close();
		mDb.close();
	}

	@Override
	protected void onDestroy()
	{
		// Unregisters before super.onDestroy, so the default preferences no longer call back into
		// a destroyed activity.
		PreferenceManager.getDefaultSharedPreferences(this).unregisterOnSharedPreferenceChangeListener(this);
		super.onDestroy();
	}

	/**
	 * Applies only when the size bits exceed LARGE, that is xlarge. It writes LARGE into the live
	 * Configuration object that super.openOptionsMenu reads, then restores the saved value. The
	 * whole screenLayout field is replaced during the call, not just its size bits.
	 */
	@Override
	public void openOptionsMenu() {
		Configuration config = getResources().getConfiguration();
		int originalScreenLayout = config.screenLayout;
		if ((config.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK )> Configuration.SCREENLAYOUT_SIZE_LARGE)
		{
			// Temporarily report a large screen layout while the menu opens
			config.screenLayout = Configuration.SCREENLAYOUT_SIZE_LARGE;
			super.openOptionsMenu();
			// Restore original configuration
			config.screenLayout = originalScreenLayout;
		} else {
			super.openOptionsMenu();
		}
	}
}
