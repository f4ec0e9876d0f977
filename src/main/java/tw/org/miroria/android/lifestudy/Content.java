/*
 * Shows one chapter of a book as a scrolling list built from a database, mixing text rows, outline
 * headings and grouped hymn lines, with bookmarked rows marked by an icon. onCreate reads the
 * preferences and the passed outline id, then looks up the book, chapter and section through
 * DBAdapter. setListContent loads the chapter's content, outline and bookmark cursors and hands
 * them to ContentAdapter, which merges them into one list of ListItemData. The chapter, language,
 * theme and font size fields are shared state: the prev and next buttons and any preference change
 * update them and call setListContent again to rebuild the list. A jump dialog scrolls to outline
 * positions computed in setListContent, and the context menu bookmarks or copies the pressed row.
 */
package tw.org.miroria.android.lifestudy;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.ClipboardManager;
import android.text.TextPaint;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnCreateContextMenuListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.AdapterContextMenuInfo;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import tw.org.miroria.android.lifestudydrm.R;

public class Content extends Activity implements
		OnSharedPreferenceChangeListener {
	/**
	 * Never changed here, so getContentPostion in onCreate is always asked with true.
	 */
	private boolean show_outline = true;
	/**
	 * Multiplier from the book_fontsize preference, applied to text_size when rows are inflated;
	 * for example 1.2 times 20 gives 24.
	 */
	private float fontsize = 1.0f;
	private float text_size = 20.0f;
	private String language;
	private String book_name;
	/**
	 * Highest chapter number for this book, read once in onCreate; the next button stops there.
	 */
	private int last_chapter;
	private int book_index;
	private int theme;
	/**
	 * Row from getBookDetial; index 2 holds the book name used in the title and in copied text.
	 */
	private String[] BookDetial;

	private Bundle bundle;

	private RelativeLayout footnoteBackgroundRl;

	private int chapter;

	private ImageButton but_prev;
	private ImageButton but_next;
	private ImageButton but_jump;
	private ListView lv;
	private TextView titleTv;
	private LinearLayout titleBackgroundLl;
	/**
	 * Outline row id passed in the starting Intent, used to find the book, chapter and section to
	 * open.
	 */
	private long outline_id;

	/**
	 * Outline texts for the jump dialog; same index order as OutlinePosition, so entry i of one
	 * pairs with entry i of the other.
	 */
	public ArrayList<String> OutlineItem;
	public ArrayList<Integer> OutlinePosition;

	/**
	 * Replaced by a new adapter on each setListContent call; onContextItemSelected reads its mData
	 * by list position.
	 */
	ContentAdapter mAdapter;

	ClipboardManager myClipBoard;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 設定客製Title
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.content);

		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.custom_title);

		/** structure view Data */
		text_size = PublicFunction.getSP(getResources(), getWindowManager(),
				20);
		SharedPreferences settings = PreferenceManager
				.getDefaultSharedPreferences(this);
		settings.registerOnSharedPreferenceChangeListener(this);
		// Preferences are stored as strings, so the font size and theme are parsed; the defaults
		// "1" and "2" apply when a key is missing.
		fontsize = Float.parseFloat(settings.getString("book_fontsize", "1"));
		language = settings.getString("book_language", "big5");
		theme = Integer.parseInt(settings.getString("theme", "2"));

		// 讀取傳入的Bundle
		bundle = this.getIntent().getExtras();
		// The Intent must carry extras; getExtras is used without a null check.
		outline_id = bundle.getLong("id");
		Boolean from_Outline = bundle.getBoolean("from_Outline");

		// 開啟DB讀資料
		DBAdapter db = new DBAdapter(this);
		db.open();
		System.out.println("Content_On Creat");

		// 取Outline的Detial
		String[] OutlineDetial = db.getOutlineDetial(outline_id);
		// OutlineDetial holds the book index at 1, the chapter at 2 and the section at 3, all
		// parsed from strings.
		book_index = Integer.parseInt(OutlineDetial[1]);
		chapter = Integer.parseInt(OutlineDetial[2]);
		// Uses the language read just above, so the chapter bound matches the language in effect
		// when the screen opened.
		last_chapter = db.getLastChapter(language, book_index);
		BookDetial = db.getBookDetial(language, book_index);
		book_name = BookDetial[2];

		// 查找View

		titleTv = (TextView) findViewById(R.id.title);
		titleBackgroundLl = (LinearLayout) findViewById(R.id.title_background);
		lv = (ListView) findViewById(R.id.list);
		footnoteBackgroundRl = (RelativeLayout) findViewById(R.id.footnote_rl);

		// 取得內容的位置
		int section = Integer.parseInt(OutlineDetial[3]);
		// List position of the section the outline points to, found before the database is closed
		// and applied after the list is filled.
		int contentPosition = db.getContentPostion(language, outline_id, book_index,
				chapter, section, show_outline);
		db.close();

		// 查找按鈕
		but_prev = (ImageButton) findViewById(R.id.button_prev);
		but_next = (ImageButton) findViewById(R.id.button_next);
		but_jump = (ImageButton) findViewById(R.id.button_jump);

		// 設定ListView與Title資料
		setListContent(true);

		// Coming from the outline screen starts at the top of the chapter; other callers jump
		// straight to the section's position.
		if (from_Outline) {
			lv.setSelection(0);
		} else {
			lv.setSelection(contentPosition);
		}

		// Every long-pressed row gets the same menu; onContextItemSelected decides per row type
		// what the choice does.
		lv.setOnCreateContextMenuListener(new OnCreateContextMenuListener() {

			public void onCreateContextMenu(ContextMenu menu, View v,
					ContextMenuInfo menuInfo) {

				MenuInflater inflater = getMenuInflater();
				inflater.inflate(R.menu.context_menu, menu);
			}

		});

		// 綁定OnClickListener
		but_prev.setOnClickListener(OC);
		but_next.setOnClickListener(OC);
		but_jump.setOnClickListener(OC2);

		myClipBoard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);

	}

	@Override
	protected void onDestroy() {
		// Pairs with the registration in onCreate so preference changes stop reaching this
		// activity once it is gone.
		PreferenceManager.getDefaultSharedPreferences(this)
				.unregisterOnSharedPreferenceChangeListener(this);
		super.onDestroy();
	}

	/**
	 * Rereads all three settings whatever key changed, then rebuilds the list so new theme,
	 * language and size show at once.
	 */
	public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
		// 重新讀取設定
		fontsize = Float.parseFloat(prefs.getString("book_fontsize", "1"));
		language = prefs.getString("book_language", "big5");
		theme = Integer.parseInt(prefs.getString("theme", "2"));

		setListContent(false);
	}

	/**
	 * Rebuilds the whole screen for the current book_index, chapter, language and theme:
	 * backgrounds, title, adapter and outline jump table. init is true only from onCreate, where
	 * no notifyDataSetChanged is needed for a freshly set adapter.
	 */
	private void setListContent(boolean init) {
		// 設定title&footnote的Background
		titleBackgroundLl.setBackgroundDrawable(PublicFunction
				.GetTitleBackgroup(getResources(), theme));
		footnoteBackgroundRl.setBackgroundDrawable(PublicFunction
				.GetListBackgroup(getResources(), theme));

		but_prev.setBackgroundDrawable(PublicFunction.GetListBackgroup(
				getResources(), theme));
		but_next.setBackgroundDrawable(PublicFunction.GetListBackgroup(
				getResources(), theme));
		but_jump.setBackgroundDrawable(PublicFunction.GetListBackgroup(
				getResources(), theme));

		// 開啟DB讀資料
		DBAdapter db = new DBAdapter(this);
		db.open();
		// Reread on every call so a language change also renames the book in the title.
		BookDetial = db.getBookDetial(language, book_index);
		book_name = BookDetial[2];
		String temp = "生命讀經";
		// Any language other than big5 gets the second form of the title word.
		if (language.compareTo("big5") != 0) {
			temp = "生命读经";
		}
		// 設定標題文字
		titleTv.setText(book_name + temp + "第" + chapter + "篇");

		// 取內容、大綱與書籤
		Cursor cur_content = db.getContent(language, book_index, chapter);
		Cursor cur_outline = db.getOutline2(language, book_index, chapter);
		Cursor cur_bookmark = db.getBookMark2(language, book_index, chapter);

		// The adapter copies every row into its own list in its constructor, so the content cursor
		// can be closed right after.
		mAdapter = new ContentAdapter(this, cur_content, cur_outline,
				cur_bookmark);

		lv.setAdapter(mAdapter);
		cur_content.close();

		// load outline array
		OutlinePosition = new ArrayList<Integer>();
		OutlineItem = new ArrayList<String>();
		int outline_section_index = cur_outline.getColumnIndexOrThrow("section");
		int outline_index = cur_outline.getColumnIndexOrThrow("outline");
		cur_outline.moveToFirst();
		for (int i = 0; i < cur_outline.getCount(); i++) {
			OutlineItem.add(cur_outline.getString(outline_index));
			int section = cur_outline.getInt(outline_section_index);
			int contentPosition = db.getContentPostion2(language, book_index,
					chapter, section);
			OutlinePosition.add(contentPosition);
			cur_outline.moveToNext();
		}
		cur_outline.close();
		if (cur_bookmark != null) {
			cur_bookmark.close();
		}

		db.close();
		// Called after prev, next or a preference change; the first build from onCreate skips it.
		if (init == false) {
			mAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
		} else {
			if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			}
		}
	}

	/**
	 * Moves one chapter back or forward, keeping chapter within 1 to last_chapter; a press at
	 * either end does nothing.
	 */
	private View.OnClickListener OC = new View.OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.button_prev:
				if (chapter > 1) {
					chapter = chapter - 1;
					setListContent(false);
				}
				break;
			case R.id.button_next:
				if (chapter < last_chapter) {
					chapter = chapter + 1;
					setListContent(false);
				}
				break;
			}
		}
	};

	/**
	 * Opens a dialog listing OutlineItem; choosing entry i scrolls the main list to
	 * OutlinePosition entry i and closes the dialog.
	 */
	private View.OnClickListener OC2 = new View.OnClickListener() {

		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.button_jump:
				final Dialog dialog = new Dialog(Content.this,
						R.style.TANCStyle);
				dialog.setContentView(R.layout.content_dialog);
				dialog.setCancelable(true);

				ListView dlv = (ListView) dialog.findViewById(R.id.list);
				ArrayAdapter<String> adapter = new ArrayAdapter<String>(
						Content.this,
						R.layout.my_simple_list_item_single_choice, OutlineItem);
				dlv.setAdapter(adapter);

				dlv
						.setOnItemClickListener(new AdapterView.OnItemClickListener() {
							public void onItemClick(AdapterView<?> a, View v,
									int position, long id) {

								// 呼叫其他方法來處理使用者做的選擇
								// 在做完之後呼叫dialog物件的cancel()方法讓Dialog消失
								lv.setSelection(OutlinePosition.get(position));
								dialog.cancel();
							}
						});
				dialog.show();

				break;
			}
		}
	};

	/**
	 * Turns the three cursors into one flat list of ListItemData, one entry per shown row, and
	 * inflates a layout for each by its type. The mark types exist only as view types so
	 * bookmarked rows and plain rows are recycled separately.
	 */
	private class ContentAdapter extends BaseAdapter {
		public static final int TYPE_ITEM = 0;
		public static final int TYPE_OUTLINE = 1;
		public static final int TYPE_ITEM_MARK = 2;
		private static final int TYPE_BIBLE = 3;
		private static final int TYPE_HYMNAL = 4;
		private static final int TYPE_PIC = 5;
		private static final int TYPE_BIBLE_MARK = 6;
		private static final int TYPE_HYMNAL_MARK = 7;
		/**
		 * Count of view types, 0 through 7, returned by getViewTypeCount.
		 */
		private static final int TYPE_MAX_COUNT = TYPE_HYMNAL_MARK + 1;

		public ArrayList<ListItemData> mData = new ArrayList<ListItemData>();

		private LayoutInflater mInflater;

		/**
		 * Walks the content cursor once, and moves the outline and bookmark cursors forward
		 * alongside it by section, so all three must be ordered by ascending section for the merge
		 * to place rows correctly. Either of the last two may be null.
		 */
		public ContentAdapter(Context ctx, Cursor cur_content,
				Cursor cur_outline, Cursor cur_bookmark) {
			mInflater = LayoutInflater.from(ctx);

			// 取得COntent的資料
			int section_index = cur_content.getColumnIndexOrThrow("section");
			int content_index = cur_content.getColumnIndexOrThrow("content");
			int flag_index = cur_content.getColumnIndexOrThrow("flag");
			cur_content.moveToFirst();

			// 取得Outline的資料
			int outline_section_index = 0;
			int outline_flag_index = 0;
			int outline_index = 0;
			if (cur_outline != null) {
				outline_section_index = cur_outline.getColumnIndexOrThrow("section");
				outline_flag_index = cur_outline.getColumnIndexOrThrow("flag");
				outline_index = cur_outline.getColumnIndexOrThrow("outline");
				cur_outline.moveToFirst();
			}
			
			// 取得bookmark的資料
			int bookmark_section_index = 0;
			int bookmark_id_index = 0;
			if (cur_bookmark != null) {
				bookmark_section_index = cur_bookmark.getColumnIndexOrThrow("section");
				bookmark_id_index = cur_bookmark.getColumnIndexOrThrow("_id");
				cur_bookmark.moveToFirst();
			}
			// 建立一個新的詩歌資料
			ListItemData hymnalData = new ListItemData();

			// 各資料指標位置初始化
			int k = 0, l = 0;
			// k and l hold how far the outline and bookmark cursors have been consumed across
			// content rows, so no outline row is added twice.
			for (int i = 0; i < cur_content.getCount(); i++) {
				ListItemData data = new ListItemData();
				data.id = cur_content.getLong(0);
				data.flag = cur_content.getString(flag_index);
				data.section = cur_content.getInt(section_index);
				data.content = cur_content.getString(content_index);
				// Flag t marks a Bible row and p a picture row; every other flag, hymn flags
				// included, starts as a plain item.
				if (data.flag.equals("t")) {
					data.type = TYPE_BIBLE;
				} else if (data.flag.equals("p")) {
					data.type = TYPE_PIC;
				} else {
					data.type = TYPE_ITEM;
				}
					

				// h1:詩歌編號 h2:詩歌來源 h3:詩歌內容
				// 如果是h1詩歌編號: 新建一個ListItemData
				if (data.flag.equals("h1")) {
					// A new hymn object is started at each h1 row; the following h2 and h3 rows
					// append their lines to it, so the h1 text is its first line.
					hymnalData = new ListItemData();
					hymnalData.type = TYPE_HYMNAL;
					hymnalData.id = data.id;
					hymnalData.flag = data.flag;
					hymnalData.section = data.section;
					hymnalData.addHymnal(data.content);
				}

				// 如果是h2詩歌出處+h3詩歌內容: 新增詩歌內容到面個hymnalData裡面
				if (data.flag.equals("h2") || data.flag.equals("h3")) {
					hymnalData.addHymnal(data.content);
				}

				// Before the current content row, all unread outline rows whose section is at or
				// below its section go into one outline entry. Example: outline sections 1, 1, 4
				// and content sections 1, 2, 4 give a two-line outline before section 1 and a
				// one-line outline before section 4.
				if(cur_outline != null){
					// 如果outline有資料的話, 依據內容裡的section去讀取對應的Outline放進ListItemData裡
					while (k < cur_outline.getCount()) {
						int outlineSection = cur_outline
						.getInt(outline_section_index);
						if (data.section >= outlineSection) {
							ListItemData outlineData = new ListItemData();
							outlineData.type = TYPE_OUTLINE;
							for (int j = k; j < cur_outline.getCount(); j++, k++) {
								int outlineSection2 = cur_outline
								.getInt(outline_section_index);
								String outlineFlag = cur_outline
								.getString(outline_flag_index);
								if (data.section >= outlineSection2) {
									String outline = cur_outline
									.getString(outline_index);
									outlineData.addOutline(outlineFlag, outline);
									cur_outline.moveToNext();
								} else {
									break;
								}
							}
							mData.add(outlineData);
						} else {
							break;
						}
					}
				}
				// Bookmark rows are matched to content rows by id; bookmarks in sections below the
				// current row are skipped, and the loop stops at a bookmark in the same or a later
				// section that does not match.
				if (cur_bookmark != null) {
					for (int j = l; j < cur_bookmark.getCount(); j++, l++) {
						int bookmark_section = cur_bookmark
						.getInt(bookmark_section_index);
						long bookmark_id = cur_bookmark
						.getLong(bookmark_id_index);
						if (data.id == bookmark_id) {
							data.book_mark = true;
							// A hymn is bookmarked by its h1 row, which shows as the hymn block.
							if (data.flag.equals("h1")) {
								hymnalData.book_mark = true;
							}
							cur_bookmark.moveToNext();
							l++;
							break;
						} else if (data.section > bookmark_section) {
							cur_bookmark.moveToNext();
						} else {
							break;
						}
					}
				}
				// An h3 row adds the current hymn object to the list; h1 and h2 rows add nothing
				// themselves, and every other row is added as itself.
				if (data.flag.equals("h3")) {
					mData.add(hymnalData);
				} else if (data.flag.equals("h1") || data.flag.equals("h2")
						|| data.flag.equals("h3")) {
					// ignore
				} else {
					mData.add(data);
				}

				cur_content.moveToNext();
			}
		}

		public int getCount() {
			return mData.size();
		}

		public Object getItem(int position) {
			return this.getView(position, null, null);
		}

		public long getItemId(int position) {
			// Positions past the end give 0 instead of throwing.
			return (position < mData.size()) ? mData.get(position).id : 0;
		}

		/**
		 * A bookmarked plain, Bible or hymn row reports its mark type, for example a bookmarked
		 * Bible row gives 6; outline and picture rows report their own type, and a position past
		 * the end gives TYPE_ITEM.
		 */
		public int getItemViewType(int position) {
			return (position < mData.size()) ? (mData.get(position).book_mark && mData
					.get(position).type == TYPE_ITEM) ? TYPE_ITEM_MARK
					: (mData.get(position).book_mark && mData.get(position).type == TYPE_BIBLE) ? TYPE_BIBLE_MARK
							: (mData.get(position).book_mark && mData.get(position).type == TYPE_HYMNAL) ? TYPE_HYMNAL_MARK
									: mData.get(position).type
							: TYPE_ITEM;
		}

		public int getViewTypeCount() {
			return TYPE_MAX_COUNT;
		}

		/**
		 * Inflates and sets up a row layout only when no recycled view is passed, then fills the
		 * text or image from the entry on every call.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			ListItemData data = mData.get(position);
			int type = data.type;
			ViewHolder holder;
			// Style that does not change per row (background, colour, text size) is set once at
			// inflation; the holder keeps the found views so recycled rows skip findViewById.
			if (convertView == null) {
				holder = new ViewHolder();
				double fontSizeFix = fontsize;
				switch (type) {
				case TYPE_ITEM:
					convertView = mInflater.inflate(R.layout.content_item, null);
					RelativeLayout rl = (RelativeLayout) convertView.findViewById(R.id.rl);
					rl.setBackgroundDrawable(PublicFunction.GetListBackgroup(
							getResources(), theme));
					holder.textView1 = (TextView) convertView.findViewById(R.id.item1);
					holder.textView2 = (TextView) convertView.findViewById(R.id.item2);
					holder.imageView = (ImageView) convertView.findViewById(R.id.bookmark_icon);
					holder.textView2.setTextColor(PublicFunction
							.GetListTextColor(getResources(), theme, 2));
					holder.textView2.setTextSize((float) fontSizeFix
							* text_size);
					break;
				case TYPE_BIBLE:
					convertView = mInflater.inflate(R.layout.content_item3, null);
					RelativeLayout t_rl = (RelativeLayout) convertView.findViewById(R.id.rl);
					t_rl.setBackgroundDrawable(PublicFunction.GetListBackgroup(
							getResources(), theme));
					holder.textView1 = (TextView) convertView.findViewById(R.id.item1);
					holder.textView2 = (TextView) convertView.findViewById(R.id.item2);
					TextPaint tp = holder.textView2.getPaint();
					tp.setFakeBoldText(true);
					holder.imageView = (ImageView) convertView.findViewById(R.id.bookmark_icon);
					holder.textView2.setTextColor(PublicFunction
							.GetListTextColor(getResources(), theme, 2));
					// Bible and hymn rows use 90 percent of the chosen size; with fontsize 1.0 and
					// text_size 20 that is 18.
					fontSizeFix = fontsize * 0.9;
					holder.textView2.setTextSize((float) fontSizeFix
							* text_size);
					break;
				case TYPE_HYMNAL:
					convertView = mInflater.inflate(R.layout.content_item3, null);
					RelativeLayout h_rl = (RelativeLayout) convertView.findViewById(R.id.rl);
					h_rl.setBackgroundDrawable(PublicFunction.GetListBackgroup(
							getResources(), theme));
					holder.textView1 = (TextView) convertView.findViewById(R.id.item1);
					holder.textView2 = (TextView) convertView.findViewById(R.id.item2);
					holder.imageView = (ImageView) convertView.findViewById(R.id.bookmark_icon);
					holder.textView2.setTextColor(PublicFunction
							.GetListTextColor(getResources(), theme, 2));
					fontSizeFix = fontsize * 0.9;
					holder.textView2.setTextSize((float) fontSizeFix
							* text_size);
					break;
				case TYPE_OUTLINE:
					convertView = mInflater.inflate(R.layout.content_item2,
							null);
					LinearLayout ll = (LinearLayout) convertView
							.findViewById(R.id.ll);
					ll.setBackgroundDrawable(PublicFunction.GetListBackgroup(
							getResources(), theme));
					holder.textView1 = (TextView) convertView
							.findViewById(R.id.item1);
					holder.textView1.setTextColor(PublicFunction
							.GetListTextColor(getResources(), theme, 1));
					holder.textView1.setTextSize(text_size * fontsize);
					break;
				case TYPE_PIC:
					convertView = mInflater.inflate(R.layout.content_item4, null);
					holder.imageView = (ImageView) convertView
					.findViewById(R.id.image);
					holder.imageView.setVisibility(View.VISIBLE);
					break;
				}
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Only content and the bookmark icon change per row; a bookmarked row turns its icon
			// visible.
			switch (type) {
			case TYPE_ITEM:
				holder.textView2.setText(data.content);
				if (data.book_mark) {
					holder.imageView.setVisibility(View.VISIBLE);
				}
				break;
			case TYPE_BIBLE:
				holder.textView2.setText(data.content);
				if (data.book_mark) {
					holder.imageView.setVisibility(View.VISIBLE);
				}
				break;
			case TYPE_HYMNAL:
				holder.textView2.setText(data.getHymnal());
				if (data.book_mark) {
					holder.imageView.setVisibility(View.VISIBLE);
				}
				break;
			case TYPE_OUTLINE:
				holder.textView1.setText(data.getOutline());
				break;
			case TYPE_PIC:
				// content holds a drawable resource name, looked up in this package and decoded
				// for the row.
				Bitmap bm = BitmapFactory.decodeResource(getResources(), 
						getResources().getIdentifier(data.content,		
						"drawable",getPackageName()));
				holder.imageView.setImageBitmap(bm);
				holder.imageView.setTag(data.content);
				holder.imageView.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// 由圖片名稱取得地圖編號並開啟地圖
						System.out.println("%%% Click !! ");
						// The image tag carries the resource name; removing "map_" leaves the map
						// number, for example "map_12" gives 12 for the MapView Intent.
						String mapId = ((String)v.getTag()).replaceAll("map_", "");
						System.out.println ("replaceAll = " + mapId);
						Intent intent = new Intent();
						
						intent.setClass(Content.this, MapView.class);
						Bundle bundle = new Bundle();
						bundle.putInt("id", Integer.valueOf(mapId));
						
						intent.putExtras(bundle);

						Content.this.startActivity(intent);
					}
				});
				break;
			}

			return convertView;
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.content, menu);
		return true;
	}

	/**
	 * Each handled item starts another screen with an empty Intent and returns true; other items
	 * go to the superclass.
	 */
	public boolean onOptionsItemSelected(MenuItem item) {
		Intent intent = new Intent();
		boolean handle_bool = true;
		switch (item.getItemId()) {
		case R.id.index:
			intent.setClass(this, BookIndex.class);
			startActivity(intent);
			break;
		case R.id.search:
			intent.setClass(this, Search.class);
			startActivity(intent);
			break;
		case R.id.bookmark:
			intent.setClass(this, BookMark.class);
			startActivity(intent);
			break;
		case R.id.map:
			intent.setClass(this, MapList.class);
			startActivity(intent);
			break;
		case R.id.setting:
			intent.setClass(this, Preferences.class);
			startActivity(intent);
			break;
		default:
			handle_bool = super.onOptionsItemSelected(item);

		}
		return handle_bool;
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// The pressed list position indexes mAdapter.mData, which holds the same entries the list
		// shows.
		AdapterContextMenuInfo menuInfo = (AdapterContextMenuInfo) item
				.getMenuInfo();

		ListItemData data = mAdapter.mData.get(menuInfo.position);

		switch (item.getItemId()) {
		case R.id.bookmark: {
			// Only text, Bible and hymn rows can be bookmarked; outline and picture rows show a
			// message instead.
			if (data.type == mAdapter.TYPE_ITEM
					|| data.type == mAdapter.TYPE_BIBLE
					|| data.type == mAdapter.TYPE_HYMNAL) {
				DBAdapter db = new DBAdapter(this);
				db.open();
				// A hymn is stored with all its lines joined, under the id, section and flag of
				// its h1 row.
				if (data.type == mAdapter.TYPE_HYMNAL) {
					db.addBookMark(data.id, language, book_index, chapter,
							data.section, data.flag, data.getHymnal());
				} else {
					db.addBookMark(data.id, language, book_index, chapter,
							data.section, data.flag, data.content);
				}
				db.close();
				data.book_mark = true;
				mAdapter.notifyDataSetChanged();
				Toast.makeText(getApplicationContext(),
						getString(R.string.add_bookmark_ok), Toast.LENGTH_SHORT)
						.show();
			} else {
				Toast.makeText(getApplicationContext(),
						getString(R.string.outline_can_not_added_bookmark),
						Toast.LENGTH_SHORT).show();
			}
		}
			break;
		case R.id.copy: {
			String copy_str = "\n"+"從《Android生命讀經》轉貼 http://www.bookpublisher.example";
			// Copied text has the form content (a hymn's lines), book name and "chapter:section",
			// followed by the source line. For example, chapter 3, section 5 gives "... 3:5".
			if (data.type == mAdapter.TYPE_ITEM
					|| data.type == mAdapter.TYPE_BIBLE) {
				myClipBoard.setText(data.content + " " + book_name + " "
						+ chapter + ":" + data.section + copy_str);
			} else if (data.type == mAdapter.TYPE_HYMNAL) {
				myClipBoard.setText(data.getHymnal() + " " + book_name + " "
						+ chapter + ":" + data.section + copy_str);
			} else if (data.type == mAdapter.TYPE_OUTLINE) {
				myClipBoard.setText(data.getOutline() + copy_str);
			}
		}
			break;
		}
		// The superclass result is returned even after a handled choice.
		return super.onContextItemSelected(item);
	}

	/**
	 * Views of one inflated row, kept in its tag; fields a row type does not use stay null.
	 */
	public static class ViewHolder {
		public TextView textView1;
		public TextView textView2;
		public ImageView imageView;
	}


	
	/**
	 * One list row: a plain, Bible or picture row uses content, an outline row collects lines in
	 * outline, and a hymn row collects lines in hymnal.
	 */
	public class ListItemData {
		public String flag;
		public String content;
		private ArrayList<String> outline;
		private ArrayList<String> hymnal;
		public long id;
		public int type;
		public int section;
		public boolean book_mark = false;

		public ListItemData() {
			outline = new ArrayList<String>();
			hymnal = new ArrayList<String>();
		}

		/**
		 * The flag is taken but not stored; only the outline text is kept.
		 */
		public void addOutline(String str_flag, String str_outline) {
			String data = "";
			data += str_outline;
			outline.add(data);
		}

		/**
		 * Joins the lines with newlines and no trailing one, for example "a" and "b" give "a\nb";
		 * the list must hold at least one line.
		 */
		public String getOutline() {
			String strOutline = "";
			for (int i = 0; i < outline.size() - 1; i++) {
				strOutline += outline.get(i) + "\n";
			}
			strOutline += outline.get(outline.size() - 1);
			return strOutline;
		}

		public void addHymnal(String str_hymnal) {
			hymnal.add(str_hymnal);
		}

		/**
		 * Same joining as getOutline, for hymn lines; with lines "h1", "h2", "h3" it returns them
		 * on three lines.
		 */
		public String getHymnal() {
			String strHymnal = "";
			for (int i = 0; i < hymnal.size() - 1; i++) {
				strHymnal += hymnal.get(i) + "\n";
			}
			strHymnal += hymnal.get(hymnal.size() - 1);
			return strHymnal;
		}
	}

}
