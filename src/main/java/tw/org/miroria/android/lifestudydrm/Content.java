/*
 * Shows one page of a chapter as a scrolling list that mixes body paragraphs, grouped outline
 * headings, title blocks, notes and images, with paging, an outline jump dialog, bookmarking and
 * copying. Reading preferences and the starting position are set up in onCreate. The list is then
 * built by loadPage, which always opens the database, pulls the content, outline and bookmark
 * cursors for the current language, chapter and page, and hands them to ContentAdapter.
 * ContentAdapter merges those cursors into a single ordered list of ContentItem rows. loadPage is
 * run again whenever the page changes or a preference changes, so the fields language, chapter,
 * page and theme are the state that all rebuilds share.
 */
package tw.org.miroria.android.lifestudydrm;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.ClipboardManager;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnCreateContextMenuListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import common.BibleDatabase;
import common.ThemeUtils;
import tw.org.miroria.android.lifestudy.MapList;
import tw.org.miroria.android.lifestudy.MapView;
import tw.org.miroria.android.lifestudy.Preferences;

import java.util.ArrayList;

public class Content extends Activity implements
		SharedPreferences.OnSharedPreferenceChangeListener {
	private long bookId;
	private int chapter;
	/**
	 * Page number within the chapter, kept between 1 and pageCount by the prev/next handler.
	 */
	private int page;
	private String chapterTitle;
	private String[] chapterInfo;
	private int pageCount;
	/**
	 * Never changed here, so getListIndex is always asked to count every kind of row.
	 */
	private boolean includeAll = true;
	/**
	 * Multiplier read from the book_fontsize preference; it is applied only when a row view is
	 * first inflated.
	 */
	private float fontScale = 1;
	/**
	 * Base text size in points, replaced in onCreate by the value ThemeUtils scales from 20.
	 */
	private float textSize = 20;
	private String language;
	private int theme;
	private TextView titleView;
	private LinearLayout titleBackground;

	private ListView listView;
	private RelativeLayout footnoteLayout;
	private ImageButton prevButton;
	private ImageButton nextButton;
	private ImageButton jumpButton;
	private Bundle extras;
	/**
	 * List positions of outline sections, one for each entry of outlines, so the same index in
	 * both lists refers to the same outline.
	 */
	public ArrayList sectionPositions;
	/**
	 * Outline texts for the current page in cursor order; the jump dialog shows these as its
	 * choices.
	 */
	public ArrayList outlines;
	ContentAdapter adapter;
	ClipboardManager clipboard ;
	
	/**
	 * Masks out only the size bits of screenLayout, so both large and extra-large screens return
	 * true.
	 */
	public static boolean isLargeScreen(Context c) {
		int size = c.getResources().getConfiguration().screenLayout
				& Configuration.SCREENLAYOUT_SIZE_MASK;
		
		return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}
	
	/**
	 * Rebuilds the whole list for the current language, chapter and page. It must run after the
	 * title, list, footnote and button views have been looked up, because it restyles them all
	 * before querying the database.
	 */
	private void loadPage(boolean firstTime) {
		titleBackground.setBackgroundDrawable(ThemeUtils.getTitleBackground(getResources(), theme));
		footnoteLayout.setBackgroundDrawable(ThemeUtils.getBackground(getResources(), theme));
    	prevButton.setBackgroundDrawable(ThemeUtils.getBackground(getResources(), theme));
    	nextButton.setBackgroundDrawable(ThemeUtils.getBackground(getResources(), theme));
    	jumpButton.setBackgroundDrawable(ThemeUtils.getBackground(getResources(), theme));
    	
		BibleDatabase db = new BibleDatabase(this);
		db.open();
		chapterInfo = db.getChapterInfo(language,chapter);
		chapterTitle = chapterInfo[2];
		String title;
		// Any language other than big5 gets the first fixed title string; big5 gets the second.
		if(language.compareTo("big5") != 0)
			title = "生命读经";
		else
			title = "生命讀經";
		titleView.setText(chapterTitle + title + "第" + page + "篇");
		
		// for main content
		Cursor contentCursor = db.getContent(language,chapter, page);
		// for outline
		Cursor outlineCursor = db.getOutlines(language,chapter, page);
		
		// for bookmark
		Cursor bookmarkCursor = db.getBookmarks(language,chapter, page);
		
		// The adapter reads every cursor through to the end while building its items, so the
		// outline cursor must be rewound before it is read again below.
		adapter = new ContentAdapter(this, contentCursor, outlineCursor, bookmarkCursor);
		listView.setAdapter(adapter);
		contentCursor.close();
		
		// add outlines
		int outline_section;
		sectionPositions = new ArrayList();
		outlines = new ArrayList();
		int section_index = outlineCursor.getColumnIndexOrThrow("section");
		int outline_index = outlineCursor.getColumnIndexOrThrow("outline");
		
		// Rewinds the outline cursor that the adapter constructor already advanced, so the loop
		// sees every outline from the first one.
		outlineCursor.moveToFirst();
		for (int i = 0; i < outlineCursor.getCount(); i++) {
			outlines.add(outlineCursor.getString(outline_index));
			outline_section = outlineCursor.getInt(section_index);
			// Each outline's section is turned into a list position with a separate query while
			// the database is still open; the database is closed only after this loop.
			int pos = db.getSectionPosition(language,chapter, page,
					outline_section);
			sectionPositions.add(pos);
			outlineCursor.moveToNext();
		}
		
		outlineCursor.close();
		if (bookmarkCursor != null)
			bookmarkCursor.close();
		db.close();
		
		// On the first load the adapter has only just been attached, so a change notification is
		// sent only when the page is rebuilt later.
		if (!firstTime) {
			adapter.notifyDataSetChanged();
		}
	}
	
	public void showOptionsMenu() {
		openOptionsMenu();
	}
	
	/**
	 * Click handler for the single menu button that onCreate shows on large screens; it opens the
	 * same options menu as the menu key.
	 */
	public void onClickShowMenu(View v) {
		showOptionsMenu();		
	}
	
	/**
	 * These click handlers open the other screens directly; onCreate hides all six of their views
	 * on every screen size.
	 */
	public void onClickShowMenu1(View v) {
		Intent i = new Intent();
		i.setClass(Content.this, BookIndex.class);
		startActivity(i);
	}
	public void onClickShowMenu2(View v) {
		Intent i = new Intent();
		i.setClass(Content.this, Search.class);
		startActivity(i);
	}
	public void onClickShowMenu3(View v) {
		Intent i = new Intent();
		i.setClass(Content.this, BookMark.class);
		startActivity(i);
	}
	public void onClickShowMenu4(View v) {
		Intent i = new Intent();
		i.setClass(Content.this, MapList.class);
		startActivity(i);
	}
	public void onClickShowMenu5(View v) {
		Intent i = new Intent();
		i.setClass(Content.this, About.class);
		startActivity(i);
	}
	public void onClickShowMenu6(View v) {
		Intent i = new Intent();
		i.setClass(Content.this, Preferences.class);
		startActivity(i);
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
		} else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
		}
		
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item
				.getMenuInfo();
		// The context menu position is an adapter position, so it indexes the merged items list
		// and not the content cursor.
		ContentItem entry = (ContentItem) adapter.items.get(info.position);
		switch (item.getItemId()) {
		case R.id.bookmark:
			// Only text rows (0), notes (3) and title blocks (4) can be bookmarked; outline groups
			// (1) and images (5) get a refusal message.
			if (entry.type == 0 || entry.type == 3 || entry.type == 4) {
				BibleDatabase db = new BibleDatabase(this);
				db.open();
				// A title block holds no content of its own, so its joined title lines are stored
				// as the bookmark text.
				if(entry.type == 4)
					db.addBookmark(entry.id,language,chapter, page, entry.section,entry.flag,entry.getTitleText());
				else
					db.addBookmark(entry.id,language,chapter, page, entry.section,entry.flag,entry.content);
				db.close();
				// Marking the item in memory changes its view type to a bookmarked type, so the
				// refresh below shows the icon without another query.
				entry.bookmarked = true;
				adapter.notifyDataSetChanged();
				Toast.makeText(getApplicationContext(), getString(R.string.add_bookmark_ok),
						Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(getApplicationContext(), getString(R.string.outline_can_not_added_bookmark),
						Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.copy:
			// Text, note and title-block rows are copied with the chapter title and a page:section
			// reference, for example "… Title 3:12", followed by a fixed attribution line.
			if (entry.type == 0 || entry.type == 3) {
				clipboard.setText(entry.content + " " + chapterTitle + " " + page + ":"
						+ entry.section+ "\n從《Android生命讀經》轉貼 http://www.publisher.example");
			}else if (entry.type == 4) {
				clipboard.setText(entry.getTitleText() + " " + chapterTitle + " " + page + ":"
						+ entry.section + "\n從《Android生命讀經》轉貼 http://www.publisher.example");
			} else if (entry.type == 1) {
				// Outline rows are copied as their joined outline lines; an image has no text to copy.
				clipboard.setText(entry.getOutlineText()+ "\n從《Android生命讀經》轉貼 http://www.publisher.example");
			}
			break;
		}
		return super.onContextItemSelected(item);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The custom title feature has to be requested before setContentView, and the title layout
		// can only be set after it.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.content);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.custom_title);
		
		textSize = ThemeUtils.getScaledTextSize(this.getResources(), this.getWindowManager(),20);
		
		
		SharedPreferences pref = PreferenceManager
				.getDefaultSharedPreferences(this);
		pref.registerOnSharedPreferenceChangeListener(this);
		// Preferences are stored as strings, so they are parsed here; a value that does not parse
		// throws and stops the activity from starting.
		fontScale = Float.parseFloat(pref.getString("book_fontsize", "1"));
		language = pref.getString("book_language", "big5");
		theme = Integer.parseInt(pref.getString("theme", "2"));
		
		extras = getIntent().getExtras();
		// The launching intent must carry an extras bundle with the content row id; getExtras
		// returns null otherwise and this line throws.
		bookId = extras.getLong("id");
		boolean from_Outline = extras.getBoolean("from_Outline");
		BibleDatabase db = new BibleDatabase(this);
		db.open();
		String[] contentInfo = db.getContentInfo(bookId);
		// The content info fields are read by position: index 1 is the chapter, 2 the page, and 3
		// the scroll position that becomes a list index.
		chapter = Integer.parseInt(contentInfo[1]);
		page = Integer.parseInt(contentInfo[2]);
		pageCount = db.getPageCount(language,chapter);
		chapterInfo = db.getChapterInfo(language,chapter);
		chapterTitle = chapterInfo[2];
		titleView = (TextView) findViewById(R.id.title);
		titleBackground = (LinearLayout) findViewById(R.id.title_background);
		listView = (ListView) findViewById(R.id.list);
		footnoteLayout = (RelativeLayout)findViewById(R.id.footnote_rl);
		
		int scrollIndex = Integer.parseInt(contentInfo[3]);
		int listIndex = db.getListIndex(language, bookId, chapter, page, scrollIndex, includeAll);
		db.close();
				
		prevButton = (ImageButton) findViewById(R.id.button_prev);
		nextButton = (ImageButton) findViewById(R.id.button_next);
		jumpButton = (ImageButton) findViewById(R.id.button_jump);
		// Runs only after every view that loadPage restyles has been found, and before the
		// selection is set, which needs the adapter in place.
		loadPage(true);
		
		// Arriving from an outline always starts at the top of the page; otherwise the list
		// scrolls to the saved row.
		if(from_Outline)
			listView.setSelection(0);
		else
			listView.setSelection(listIndex);
		
		listView.setOnCreateContextMenuListener(new OnCreateContextMenuListener() {

			public void onCreateContextMenu(ContextMenu menu, View v,
					ContextMenuInfo menuInfo) {
				getMenuInflater().inflate(R.menu.context_menu, menu);
			}

		});

		prevButton.setOnClickListener(pageClickListener);
		nextButton.setOnClickListener(pageClickListener);
		jumpButton.setOnClickListener(jumpClickListener);
		
		clipboard = 
				   (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
		
				// Large screens show only the single menu button; on smaller screens every menu
				// button is hidden, which leaves the options menu as the way to navigate.
				if(isLargeScreen(this.getApplicationContext())){		

					ImageView showMenu1 = (ImageView) findViewById(R.id.show_menu1);
					ImageView showMenu2 = (ImageView) findViewById(R.id.show_menu2);
					ImageView showMenu3 = (ImageView) findViewById(R.id.show_menu3);
					ImageView showMenu4 = (ImageView) findViewById(R.id.show_menu4);
					ImageView showMenu5 = (ImageView) findViewById(R.id.show_menu5);
					ImageView showMenu6 = (ImageView) findViewById(R.id.show_menu6);
					ImageView showMenu = (ImageView) findViewById(R.id.show_menu);
					showMenu1.setVisibility(View.GONE);
					showMenu2.setVisibility(View.GONE);
					showMenu3.setVisibility(View.GONE);
					showMenu4.setVisibility(View.GONE);
					showMenu5.setVisibility(View.GONE);
					showMenu6.setVisibility(View.GONE);
					showMenu.setVisibility(View.VISIBLE);
				}else{
					ImageView showMenu1 = (ImageView) findViewById(R.id.show_menu1);
					ImageView showMenu2 = (ImageView) findViewById(R.id.show_menu2);
					ImageView showMenu3 = (ImageView) findViewById(R.id.show_menu3);
					ImageView showMenu4 = (ImageView) findViewById(R.id.show_menu4);
					ImageView showMenu5 = (ImageView) findViewById(R.id.show_menu5);
					ImageView showMenu6 = (ImageView) findViewById(R.id.show_menu6);
					ImageView showMenu = (ImageView) findViewById(R.id.show_menu);
					showMenu1.setVisibility(View.GONE);
					showMenu2.setVisibility(View.GONE);
					showMenu3.setVisibility(View.GONE);
					showMenu4.setVisibility(View.GONE);
					showMenu5.setVisibility(View.GONE);
					showMenu6.setVisibility(View.GONE);
					showMenu.setVisibility(View.GONE);
				}
	}

	

	/**
	 * Opens a dialog that lists the page's outlines. Picking one scrolls the main list to the
	 * matching entry in sectionPositions.
	 */
	private OnClickListener jumpClickListener = new OnClickListener() {

		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.button_jump:
				final Dialog dialog = new Dialog(Content.this,
						R.style.TANCStyle);
				
				dialog.setContentView(R.layout.content_dialog);
				dialog.setCancelable(true);
				ListView listView = (ListView) dialog.findViewById(R.id.list);
				listView.setAdapter(new ArrayAdapter(Content.this,
						R.layout.my_simple_list_item_single_choice, outlines));
				listView.setOnItemClickListener(new OnItemClickListener() {

					public void onItemClick(AdapterView parent, View v,
							int position, long id) {
						// The dialog position indexes both outlines and sectionPositions, because
						// loadPage fills those two lists side by side.
						Content.this.listView
								.setSelection((Integer) sectionPositions
										.get(position));
						dialog.cancel();
					}

				});
				dialog.show();
				break;
			}
		}

	};

	/**
	 * Steps one page back or forward and rebuilds the list; taps at page 1 or at pageCount do
	 * nothing.
	 */
	private OnClickListener pageClickListener = new OnClickListener() {

		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.button_prev:
				if (page > 1) {
					page--;
					loadPage(false);
				}
				break;
			case R.id.button_next:
				if (page < pageCount) {
					page++;
					loadPage(false);
				}
				break;
			}
		}

	};

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		android.view.MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.content, menu);
		return super.onCreateOptionsMenu(menu);
	}


	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Every menu choice opens another screen with an empty intent, so none of them receives
		// the current position.
		Intent i = new Intent();
		switch (item.getItemId()) {
		case R.id.search:
			i.setClass(Content.this, Search.class);
			startActivity(i);
			return true;
		case R.id.bookmark:
			i.setClass(Content.this, BookMark.class);
			startActivity(i);
			return true;
		case R.id.index:
			i.setClass(Content.this, BookIndex.class);
			startActivity(i);
			return true;
		case R.id.setting:
			i.setClass(Content.this, Preferences.class);
			startActivity(i);
			return true;
		case R.id.map:
			i.setClass(Content.this, MapList.class);
			startActivity(i);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Re-reads all three reading preferences whatever key changed, then rebuilds the page so a new
	 * language or theme takes effect at once.
	 */
	public void onSharedPreferenceChanged(SharedPreferences pref, String key) {
		fontScale = Float.parseFloat(pref.getString("book_fontsize", "1"));
		language = pref.getString("book_language", "big5");
		theme = Integer.parseInt(pref.getString("theme", "2"));
		loadPage(false);
	}

	@Override
	protected void onDestroy() {
		PreferenceManager.getDefaultSharedPreferences(this).unregisterOnSharedPreferenceChangeListener(this);
		super.onDestroy();
	}

	/**
	 * One row of the merged list. Title blocks collect lines in titles, and outline groups collect
	 * lines in outlines.
	 */
	public class ContentItem {
		public long id;
		/**
		 * Row kind: 0 text, 1 outline group, 3 note, 4 title block, 5 image. The adapter maps
		 * bookmarked 0, 3 and 4 rows to view types 2, 6 and 7.
		 */
		public int type;
		public int section;
		public String flag;
		public String content;
		public boolean bookmarked = false;

		private ArrayList outlines = new ArrayList();
		private ArrayList titles = new ArrayList();

		public void addTitle(String item) {
			titles.add(item);
		}

		public void addOutline(String entry_flag, String item) {
			String str = "" ;
			str += item;
			outlines.add(str);
		}

		/**
		 * Joins the title lines with newlines, with none after the last line. It expects at least
		 * one title, which type 4 items always have because they are created with their h1 line.
		 */
		public String getTitleText() {
			String titleText = "";
			for (int i = 0; i < titles.size() - 1; i++) {
				titleText += (String) titles.get(i) + "\n";
			}
			titleText += (String) titles.get(titles.size() - 1);
			return titleText;
		}

		/**
		 * Joins outline lines the same way; type 1 items always hold at least one line because
		 * they are created only when an outline matches.
		 */
		public String getOutlineText() {
			String outlineText = "";
			for (int i = 0; i < outlines.size() - 1; i++) {
				outlineText += (String) outlines.get(i) + "\n";
			}
			outlineText += (String) outlines.get(outlines.size() - 1);
			return outlineText;
		}
	}

	/**
	 * Walks the content cursor once and merges the outline and bookmark cursors into it. All three
	 * cursors must be sorted by section so the single forward passes line up.
	 */
	private class ContentAdapter extends BaseAdapter {
		public ArrayList items = new ArrayList();
		private LayoutInflater inflater;

		public ContentAdapter(Context context, Cursor contentCursor,
				Cursor outlineCursor, Cursor bookmarkCursor) {
			super();
			inflater = LayoutInflater.from(context);

			// handle content & titles,footnotes,marginNote
			int section_index = contentCursor.getColumnIndexOrThrow("section");
			int content_index = contentCursor.getColumnIndexOrThrow("content");
			int flag_index = contentCursor.getColumnIndexOrThrow("flag");

			int outline_section_index = 0, bookmark_section_index = 0, outline_flag_index = 0, outline_index = 0, bookmark_id_index = 0;

			contentCursor.moveToFirst();
			if (outlineCursor != null) {
				outline_section_index = outlineCursor.getColumnIndexOrThrow("section");
				outline_flag_index = outlineCursor.getColumnIndexOrThrow("flag");
				outline_index = outlineCursor.getColumnIndexOrThrow("outline");
				outlineCursor.moveToFirst();
			}

			if (bookmarkCursor != null) {
				bookmark_section_index = bookmarkCursor.getColumnIndexOrThrow("section");
				bookmark_id_index = bookmarkCursor
						.getColumnIndexOrThrow("_id");
				bookmarkCursor.moveToFirst();
			}
			ContentItem entry_to_add;
			// m and n are the read positions in the outline and bookmark cursors; they only move
			// forward, across all content rows.
			int m = 0, n = 0;
			// Title block being built; it stays in place from an h1 row until the h3 row that adds
			// it to the list.
			ContentItem title_entry = new ContentItem();
			for (int i = 0; i < contentCursor.getCount(); i++) {
				ContentItem entry = new ContentItem();
				// Column 0 is taken as the row id; it is what bookmarks are matched against and
				// what is stored when a bookmark is added.
				entry.id = contentCursor.getLong(0);
				entry.flag = contentCursor.getString(flag_index);
				entry.section = contentCursor.getInt(section_index);
				entry.content = contentCursor.getString(content_index);

				// Flag t marks a note and p an image; every other flag, including the h1 to h3
				// title flags, starts as type 0.
				if (entry.flag.equals("t")) {
					entry.type = 3;
				} else if (entry.flag.equals("p")) {//圖片
					entry.type = 5;
				} else {					
					entry.type = 0;
				}

				// h1 starts a title item, h2/h3 add lines to it, h3 completes it
				if (entry.flag.equals("h1")) {					
					title_entry = new ContentItem();
					title_entry.type = 4;
					title_entry.id = entry.id;
					title_entry.flag = entry.flag;
					title_entry.section = entry.section;
					title_entry.addTitle(entry.content);
				}

				if (entry.flag.equals("h2") || entry.flag.equals("h3")) {
					title_entry.addTitle(entry.content);
				}

				// Outlines are placed before the first content row whose section is the same or
				// later. All outlines reached at that point form one type 1 row. For example, with
				// outline sections 1, 1 and 3 and content sections 1, 2 and 3, the two section 1
				// outlines become one row before content 1, and the section 3 outline becomes a
				// row before content 3.
				if (outlineCursor != null) {
					while (m < outlineCursor.getCount()) {
						int outline_section = outlineCursor
								.getInt(outline_section_index);
						if (entry.section >= outline_section) {
							entry_to_add = new ContentItem();
							entry_to_add.type = 1;

							for (int j = m; j < outlineCursor.getCount(); j++) {
								int section = outlineCursor
										.getInt(outline_section_index);
								String outline_flag = outlineCursor
										.getString(outline_flag_index);
								if (entry.section >= section) {
									entry_to_add.addOutline(outline_flag,
											outlineCursor.getString(outline_index));
									outlineCursor.moveToNext();
									m++;
								} else {
									break;
								}
							}
							items.add(entry_to_add);
						} else {
							break;
						}
					}
				}

				// Moves the bookmark cursor forward, marking this row if its id matches (an h1 row
				// marks the title block it starts, whose bookmark carries the h1 id). Bookmarks
				// from earlier sections that never matched are skipped. A bookmark in this or a
				// later section waits for the next row.
				if (bookmarkCursor != null) {
					while (n < bookmarkCursor.getCount()) {
						int bookmark_section = bookmarkCursor
								.getInt(bookmark_section_index);
						long bookmark_entry_id = bookmarkCursor.getLong(bookmark_id_index);

						if (entry.id == bookmark_entry_id) {
							entry.bookmarked = true;
							if (entry.flag.equals("h1"))
								title_entry.bookmarked = true;
							bookmarkCursor.moveToNext();
							n++;
							break;
						} else {
							if (entry.section > bookmark_section) {
								bookmarkCursor.moveToNext();
								n++;
							} else {
								break;
							}
						}
					}
				}

				// Title rows are never shown on their own; only the finished block is added, at
				// its h3 row.
				if (entry.flag.equals("h3")) {
					items.add(title_entry);
				} else if (!entry.flag.equals("h1") && !entry.flag.equals("h2")
						&& !entry.flag.equals("h3")) {
					items.add(entry);
				}

				contentCursor.moveToNext();
			}

		}

		public int getCount() {
			return items.size();
		}

		/**
		 * Returns a freshly built row view rather than the ContentItem; the click handlers read
		 * adapter.items directly.
		 */
		public Object getItem(int position) {
			return getView(position, null, null);
		}

		/**
		 * Returns 0 for a position past the end instead of throwing.
		 */
		public long getItemId(int position) {
			long itemId = 0;
			if (position < items.size()) {
				itemId = ((ContentItem) items.get(position)).id;
			}
			return itemId;
		}

		/**
		 * Bookmarked rows get their own view types so recycled views are kept apart from plain
		 * ones. getView still lays them out by entry.type.
		 */
		@Override
		public int getItemViewType(int position) {
			int itemType = 0;
			if (position < items.size()) {
				if (((ContentItem) items.get(position)).bookmarked
						&& ((ContentItem) items.get(position)).type == 0) {
					// bookmarked content
					itemType = 2;
				} else if (((ContentItem) items.get(position)).bookmarked
						&& ((ContentItem) items.get(position)).type == 3) {
					// bookmarked margin notes
					itemType = 6;

				} else if (((ContentItem) items.get(position)).bookmarked
						&& ((ContentItem) items.get(position)).type == 4) {
					// bookmarked titles
					itemType = 7;
				} else {
					itemType = ((ContentItem) items.get(position)).type;

				}

			}
			return itemType;
		}

		/**
		 * Inflates and styles a view only when none is recycled, caching its widgets in a
		 * ViewHolder tag. Every call then binds the item's text or image into those widgets.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			ViewHolder holder;
			ContentItem entry = (ContentItem) items.get(position);
			int type = entry.type;
			if (v == null) {
				holder = new ViewHolder();
				double scale = fontScale;
				switch (type) {
				case 0:
					v = inflater.inflate(R.layout.content_item, null);
					((RelativeLayout)v.findViewById(R.id.rl)).setBackgroundDrawable(ThemeUtils.getBackground(getResources(), theme));
					holder.firstText = (TextView) v.findViewById(R.id.item1);
					holder.secondText = (TextView) v.findViewById(R.id.item2);
					holder.bookmarkIcon = (ImageView) v
							.findViewById(R.id.bookmark_icon);
					holder.secondText.setTextColor(ThemeUtils.getTextColor(getResources(), theme, 2));
					// Body text size is textSize times the font scale; for example, 20 × 1.5 gives
					// 30.
					holder.secondText.setTextSize((float) scale * textSize);
					break;
				case 1:
					v = inflater.inflate(R.layout.content_item2, null);
					((LinearLayout)v.findViewById(R.id.ll)).setBackgroundDrawable(ThemeUtils.getBackground(getResources(), theme));
					holder.firstText = (TextView) v.findViewById(R.id.item1);
					holder.firstText.setTextColor(ThemeUtils.getTextColor(getResources(), theme, 1));
					holder.firstText.setTextSize( textSize* fontScale);
					break;
				case 3:
					// footnotes & marginNote
					v = inflater.inflate(R.layout.content_item3, null);
					((RelativeLayout)v.findViewById(R.id.rl)).setBackgroundDrawable(ThemeUtils.getBackground(getResources(), theme));
					holder.firstText = (TextView) v.findViewById(R.id.item1);
					holder.secondText = (TextView) v.findViewById(R.id.item2);
					holder.secondText.getPaint().setFakeBoldText(true);
					holder.bookmarkIcon = (ImageView) v
							.findViewById(R.id.bookmark_icon);
					holder.secondText.setTextColor(ThemeUtils.getTextColor(getResources(), theme, 2));
					// Notes and title blocks use 90% of the body size, so the same 20 × 1.5 gives
					// 27.
					holder.secondText.setTextSize((float) (scale * 0.9) * textSize);
					break;
				case 4:
					// separator title
					v = inflater.inflate(R.layout.content_item3, null);
					((RelativeLayout)v.findViewById(R.id.rl)).setBackgroundDrawable(ThemeUtils.getBackground(getResources(), theme));
					holder.firstText = (TextView) v.findViewById(R.id.item1);
					holder.secondText = (TextView) v.findViewById(R.id.item2);
					holder.bookmarkIcon = (ImageView) v
							.findViewById(R.id.bookmark_icon);
					holder.secondText.setTextColor(ThemeUtils.getTextColor(getResources(), theme, 2));
					holder.secondText.setTextSize((float) (scale * 0.9) * textSize);
					break;
				case 5:
					v = inflater.inflate(R.layout.content_item4, null);
					// For image rows the bookmarkIcon slot holds the picture view, not a bookmark
					// marker.
					holder.bookmarkIcon = (ImageView) v
							.findViewById(R.id.image);
					holder.bookmarkIcon.setVisibility(View.VISIBLE);

					break;

				}
				v.setTag(holder);
			} else {
				holder = (ViewHolder) v.getTag();
			}

			switch (type) {
			case 0:
				holder.secondText.setText(entry.content);
				if (entry.bookmarked) {
					holder.bookmarkIcon.setVisibility(View.VISIBLE);
				}

				break;
			case 1:
				holder.firstText.setText(entry.getOutlineText());
				break;
			case 3:
				holder.secondText.setText(entry.content);
				if (entry.bookmarked) {
					holder.bookmarkIcon.setVisibility(View.VISIBLE);
				}
				break;

			case 4:
				holder.secondText.setText(entry.getTitleText());
				if (entry.bookmarked) {
					holder.bookmarkIcon.setVisibility(View.VISIBLE);
				}

				break;
			case 5:

				Resources resources = getResources();
				// The content column holds a drawable resource name, which is looked up in this
				// app's package.
				int drawableId = resources.getIdentifier(entry.content,"drawable", getPackageName());
				
				Bitmap map = BitmapFactory.decodeResource(getResources(), drawableId);
				holder.bookmarkIcon.setImageBitmap(map);
				holder.bookmarkIcon.setTag(entry.content);
				holder.bookmarkIcon.setOnClickListener(new OnClickListener() {
		            public void onClick(View v) {
		            	System.out.println("%%% Click !! ");
		            	// Expects a tag of the form map_ followed by digits; the digits become the
		            	// id extra for MapView, and any other form throws on parsing.
		            	String idString = ((String)v.getTag()).replaceAll("map_", ""); 
		            	System.out.println("replaceAll = " + idString);
		                Intent intent = new Intent();
						intent.setClass(Content.this, MapView.class);
						Bundle bundle = new Bundle();
						bundle.putInt("id", Integer.valueOf(idString));
						intent.putExtras(bundle);
						Content.this.startActivity(intent);
		            }
		        });
				break;
			}

			return v;
		}

		/**
		 * Covers view types 0 to 7, including the bookmarked variants 2, 6 and 7 that
		 * getItemViewType returns.
		 */
		@Override
		public int getViewTypeCount() {
			return 8;
		}

	}

	/**
	 * Widget cache stored in each row view's tag so that recycled views skip their findViewById
	 * calls.
	 */
	public static class ViewHolder {
		public TextView firstText;
		public TextView secondText;
		public ImageView bookmarkIcon;
	}

	 @Override
		protected void onStart() {
			super.onStart();		
			ThemeUtils.onActivityStart(getBaseContext());			
	}
	 /**
	  * When the screen is larger than large, the configuration is reported as large while the menu
	  * opens, then the real layout size is put back.
	  */
	 @Override
	 public void openOptionsMenu() {
	     Configuration config = getResources().getConfiguration();
	     if ((config.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >
	             Configuration.SCREENLAYOUT_SIZE_LARGE) {
	         int originalScreenLayout = config.screenLayout;
	         config.screenLayout = Configuration.SCREENLAYOUT_SIZE_LARGE;
	         super.openOptionsMenu();
	         config.screenLayout = originalScreenLayout;
	     } else {
	         super.openOptionsMenu();
	     }
	 }
	 
}
