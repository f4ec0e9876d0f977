/*
 * Builds a grid of buttons for one of three index levels chosen by the intent extras: all books
 * when "id" is 0, a book's chapters when "chapter" is 0, otherwise one chapter's verses. onCreate
 * records screen size, density and the "book_language" preference and sets the title. buildIndex
 * then asks BibleDatabase for the item count and fills TableRows with dMod buttons each. Tapping a
 * book reopens this activity with that book's id. Tapping a chapter or a verse looks up its record
 * id and opens Content.
 */
package tw.org.miroria.android.lifestudydrm;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.TableLayout;
import android.widget.TableRow;

import common.BibleDatabase;

/**
 * 顯示書籍的索引
 * 
 */
public class BookIndex extends Activity {

	/**
	 * Read both in buildIndex and in the click listener to decide what a tap opens.
	 */
	private long bookId = 0; // 當 ID =0 代表顯示所有書
	/**
	 * 0 lists the chapters of bookId; any other value lists the verses of that chapter.
	 */
	private int chapter = 0;
	private String language;
	/**
	 * Filled in buildIndex from getBookInfo and reused by the listener to turn a chapter tap into
	 * a record id.
	 */
	private int bookNumber = 0;

	/**
	 * Width and height are compared in buildIndex to tell landscape from portrait.
	 */
	private int screenWidth;
	private int screenHeight;
	/**
	 * Used in addButton to scale text size back by 160/densityDpi.
	 */
	private int densityDpi;

	/**
	 * Called when the activity is first created.
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.book_index);

		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		screenWidth = metrics.widthPixels;
		screenHeight = metrics.heightPixels;
		densityDpi = metrics.densityDpi;

		// 選哪一種譯本
		SharedPreferences pre = PreferenceManager.getDefaultSharedPreferences(this);
		language = pre.getString("book_language", "big5");

		// 使用第幾本書
		Bundle bundle = this.getIntent().getExtras();

		if (bundle != null) {
			// getLong yields 0 for a missing key, so a bundle without "id" also shows all books.
			bookId = bundle.getLong("id");
			// bookId = 0 時代表顯示所有書
			// 要顯示此書的哪一章
			chapter = bundle.getInt("chapter");
			// chapter =0 代表顯示此書的所有章
			if (bookId == 0) {
				this.setTitle(getString(R.string.index_book));
			} else {
				if (chapter == 0) {
					this.setTitle(getString(R.string.index_chapter));
				} else {
					this.setTitle(getString(R.string.index_section));
				}
			}
		} else {
			this.setTitle(getString(R.string.index_book));
		}

		TableLayout tbl = (TableLayout) findViewById(R.id.TableLayout01);

		System.out.println("%%%layout");
		buildIndex(tbl);
	}

	/**
	 * 建立目錄
	 */
	private void buildIndex(TableLayout tbl) {
		BibleDatabase bibleDb;
		Cursor c = null;
		int size = 0;
		int acronymIndex = 0;
		// Buttons per row: 9 in landscape, 6 in portrait, and 5 for the English translations on
		// the book list.
		int dMod = 9;					//顯示按鈕的列數
		//若為橫畫面，顯示9個按鈕
		if(screenWidth > screenHeight){
			dMod = 9;
		}else{
			dMod = 6;
		}
		bibleDb = new BibleDatabase(this);
		bibleDb.open();
		
		if (bookId == 0) {
			//若為英文KJV或DARBY，顯示按鈕改為5個，避免手機榮幕的寬度不夠
			if(language.compareTo("darby_eng")==0 || language.compareTo("kjv_eng")==0 ||language.compareTo("eng")==0)
			{
				dMod = 5;									
			}
			// 顯示所有書名
			c = bibleDb.getBooks(language);
			// The book cursor's first column becomes the button id and "acronym_name" becomes its
			// label.
			acronymIndex = c.getColumnIndexOrThrow("acronym_name");
			size = c.getCount();
			c.moveToFirst();
		} else {
			if (chapter == 0) {
				// 顯示所選的章
				String[] s = bibleDb.getBookInfo(bookId);
				// The second element of getBookInfo is parsed as the book number that chapter and
				// verse counts are keyed by; a non-numeric value throws NumberFormatException.
				bookNumber = Integer.parseInt(s[1]);
				size = bibleDb.getChapterCount(language, bookNumber);
			} else {
				// 顯示所選章的節
				String[] s = bibleDb.getBookInfo(bookId);
				bookNumber = Integer.parseInt(s[1]);
				size = bibleDb.getSectionCount(language, bookNumber, chapter);
			}
		}
		TableRow tableRow = null;
		System.out.println("%%%%%a1_Suc");
		
		// When i is a multiple of dMod, the finished row is attached and a new one started. For
		// example, with size 14 and dMod 6, rows start at i = 0, 6 and 12; the first two are
		// attached here and the last after the loop.
		for (int i = 0; i < size; i++) {
			if (i % dMod == 0) {
				if (tableRow != null)
					tbl.addView(tableRow, new TableLayout.LayoutParams(
							TableLayout.LayoutParams.WRAP_CONTENT,
							TableLayout.LayoutParams.WRAP_CONTENT));
				tableRow = new TableRow(this);
				tableRow.setLayoutParams(new TableRow.LayoutParams(
						TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT));
			}

			if (bookId == 0) {
				// 顯示所有書
				//第36本之後的書為紅色字
				addButton(tableRow, c.getInt(0), c
						.getString(acronymIndex),i>=36);
				c.moveToNext();
			} else {
				if (chapter == 0) {
					// 顯示所選的章
					addButton(tableRow, i + 1, "" + (i + 1), false);
				} else {
					// 顯示所選章的節
					addButton(tableRow, i + 1, "" + (i + 1),false);
				}
			}
		}
		//要顯示的項目沒有補齊dMod個
		if (tableRow != null) {
			// Only a single short row is padded, with invisible buttons up to dMod cells. For
			// example, size 4 and dMod 6 adds two, for j = 5 and 6. When size is at least dMod,
			// the last row is left short.
			if(size <dMod){
				for(int j=size+1 ; j <= dMod;j++){
					Button btn = new Button(this);
					btn.setVisibility(View.INVISIBLE);
					tableRow.addView(btn);
				}
			}
			tbl.addView(tableRow, new TableLayout.LayoutParams(
					TableLayout.LayoutParams.WRAP_CONTENT,
					TableLayout.LayoutParams.WRAP_CONTENT));
		}

		// Closed only after the book cursor has been fully read in the loop.
		if (c != null)
			c.close();
		bibleDb.close();
	}

	private void addButton(TableRow tableRow, int id, String s,boolean paintRed) {
		final float scale = getResources().getDisplayMetrics().density;
		// Fixed button height of 39dp, rounded to pixels. At density 2.0 this is (int)78.5 = 78.
		int pixels = (int) (39 * scale + 0.5f);
	
		Button b = new Button(this);
		if(paintRed){
			b.setTextColor(Color.RED);
		}
		// The id carries the book's database id at book level, or the 1-based chapter or verse
		// number; the listener reads it back with getId.
		b.setId(id);
		b.setText(s);

		
		// 因應android 螢幕大小差異,自動調整文字大小
		float txtSize = spToPx(15);
		// bookId == 0,在顯示書Tabel Layout,若使用DARBY或KJV顯示英文數據,則需要縮小顯示到手機螢幕
		if (bookId == 0)
			if (language.compareTo("darby_eng") == 0 || language.compareTo("kjv_eng") == 0||language.compareTo("eng")==0) {
				txtSize = spToPx(12);
			}
		
		// Text Size 不會隨著螢幕大小,自動縮小,因而手動按照螢幕大小進行縮放
		txtSize *= (160.0f / densityDpi);
		b.setTextSize(txtSize);
		b.setLayoutParams(new TableRow.LayoutParams( TableRow.LayoutParams.WRAP_CONTENT, pixels));
		
		b.setOnClickListener(itemClickListener);

		tableRow.addView(b);

	}

	private View.OnClickListener itemClickListener = new View.OnClickListener() {
		public void onClick(View V) {
			Intent intent = new Intent();
			Bundle bundle = new Bundle();

			if (bookId == 0) {
				// 選擇所選的書
				intent.setClass(BookIndex.this, BookIndex.class);
				// The new instance gets no "chapter" extra, reads chapter 0 and so lists this
				// book's chapters.
				bundle.putLong("id", V.getId());

			} else if (chapter == 0) {

				// 顯示經文
				intent.setClass(BookIndex.this, Content.class);

				// 取得DB對應記錄ID
				BibleDatabase bibleDb = new BibleDatabase(BookIndex.this);
				bibleDb.open();

				// Here the button id is the chapter number, and it is combined with bookNumber to
				// find the Content record.
				long recordId = bibleDb.getRecordId(language, bookNumber,
						V.getId());
				bibleDb.close();
				// 將DB對應記錄ID傳遞給Content Activity
				bundle.putLong("id", recordId);
				bundle.putBoolean("from_Outline", true);
			} else {

				// At the section level the button id is the section number; Content opens at it.
				intent.setClass(BookIndex.this, Content.class);
				BibleDatabase bibleDb = new BibleDatabase(BookIndex.this);
				bibleDb.open();
				bundle.putLong("id", bibleDb.getRecordId(language, bookNumber, chapter, V.getId()));
				bibleDb.close();
			}
			intent.putExtras(bundle);
			// ------啟動第二支-------

			BookIndex.this.startActivity(intent);
		}
	};

	/**
	 * Converts sp to pixels with the current display metrics, including the user's font scale.
	 */
	public float spToPx(int sp) {
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp,
				getResources().getDisplayMetrics());
	}

}
