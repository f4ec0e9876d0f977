/*
 * Shows a grid of numbered buttons for one of three levels chosen by the intent extras: every book
 * (no "id"), the chapters of a book ("id" set, "chapter" 0) or the sections of a chapter (both
 * set). onCreate fills the fields book_id, chapter and language before addTableData reads them,
 * and addTableData also sets book_index, which the click listener later needs. Book buttons reopen
 * this activity for the chosen book; chapter and section buttons look up a content id through
 * DBAdapter and open Content.
 */
package tw.org.miroria.android.lifestudy;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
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

import tw.org.miroria.android.lifestudydrm.R;

public class BookIndex extends Activity 
{    
	/**
	 * Width and height are compared to choose how many buttons fit in a row; the density in dpi is
	 * used to undo display scaling of the text size.
	 */
	private int displayWidth;
	private int displayHeight;
	private int displayDensity;
	/**
	 * Both stay 0 when no extras arrive, which selects the book level; together they decide the
	 * title, the grid contents and where a click leads.
	 */
	private long book_id=0;
	private int chapter=0;
	/**
	 * Set only at the chapter and section levels, then reused by the click listener for the
	 * content lookup.
	 */
	private int book_index=0;
	private String language;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{	
		super.onCreate(savedInstanceState);
		setContentView(R.layout.book_index);
		
	    DisplayMetrics dm = new DisplayMetrics();    
	    getWindowManager().getDefaultDisplay().getMetrics(dm);
	    displayWidth = dm.widthPixels;
	    displayHeight = dm.heightPixels;
	    displayDensity = dm.densityDpi;
	    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
	    // The language key selects which rows the database calls return and whether the English
	    // book layout applies.
	    language = prefs.getString("book_language", "big5");
		Bundle bundle = this.getIntent().getExtras();
		if (bundle != null)
		{
			book_id = bundle.getLong("id");
			chapter = bundle.getInt("chapter");
			if (book_id == 0)
				this.setTitle(getString(R.string.index_book));
			else
				if (chapter == 0)
					this.setTitle(getString(R.string.index_chapter));
				else
					this.setTitle(getString(R.string.index_section));
		}
		else
			this.setTitle(getString(R.string.index_book));
		
        TableLayout tl = (TableLayout)this.findViewById(R.id.TableLayout01);
        System.out.println("%%%layout");
        addTableData(tl);
	}
	
	private void addTableData(TableLayout tl)
	{	
		//add table row
		
		int rowNum = 6;
		// Buttons per row: 6 in portrait and 9 in landscape.
		if (displayWidth > displayHeight)
			rowNum = 9;
		
		DBAdapter db = new DBAdapter(this);
		TableRow tr = null; 
	   	db.open();
	   	Cursor cur=null;
	   	int acronym_index = 0;
	   	int maxRow;
	   	if (book_id == 0)
	   	{	   	
	   		// English book lists use 5 per row even in landscape, because this assignment replaces
	   		// the 9; addButtonData also gives them smaller text.
	   		if (( language.compareTo("darby_eng")==0) || ( language.compareTo("kjv_eng")==0) || ( language.compareTo("eng")==0))
	   			rowNum = 5;	   			
	        cur = db.getBook(language);
		    // The label comes from the acronym column found by name, while the button id is read
		    // from column 0.
		    acronym_index = cur.getColumnIndexOrThrow("acronym_name");
	        maxRow = cur.getCount();
	        cur.moveToFirst();
	   	}
	   	else
	   	{
	   		if (chapter==0)
	   		{
	   			// The book number is parsed from the second field of the book detail record.
	   			book_index = Integer.parseInt(db.getBookDetial(book_id)[1]);
	   			maxRow = db.getLastChapter(language, book_index);
	   		}
	   		else
	   		{
	   			book_index = Integer.parseInt(db.getBookDetial(book_id)[1]);
	   			maxRow = db.getLastSection(language, book_index, chapter);
	   		}
	   		
	   	}
	   	
	   	System.out.println("%%%%%a1_Suc");
		for (int i=0 ; i <  maxRow ; i++) 
		{  	  		    	
			// A new row starts every rowNum items, and the finished row is added first; the last
			// row is added after the loop. With 50 chapters and rowNum 6, rows start at i = 0, 6,
			// …, 48, giving 9 rows with 2 buttons in the last.
			if ((i % rowNum) == 0)
		    {
				if (tr != null)
					tl.addView(tr, new TableLayout.LayoutParams(
			        TableLayout.LayoutParams.WRAP_CONTENT, 
			        TableLayout.LayoutParams.WRAP_CONTENT));
		    	
		    	tr = new TableRow(this);
		    			    	
		    	tr.setLayoutParams(new TableRow.LayoutParams(
		        TableRow.LayoutParams.WRAP_CONTENT, 
		        TableRow.LayoutParams.WRAP_CONTENT));
		    	
		    }
     	
			if (book_id == 0) 
			{
			    // From the 37th book on (i >= 36), the label is red.
			    addButtonData(tr, cur.getInt(0), cur.getString(acronym_index),(i >= 36));
		        cur.moveToNext();	
			}
			else
				addButtonData(tr, i+1, (i+1)+"",false);
			
	    }
		
		if (tr != null)
		{
			// When there are fewer items than rowNum, invisible buttons fill the single row to
			// rowNum cells. For example, 3 items with rowNum 6 get 3 fillers. A short last row in
			// a larger grid gets none.
			if (maxRow < rowNum)
			{
				for (int i = maxRow+1; i<=rowNum; i++)
				{
					Button btn = new Button(this);
					btn.setVisibility(Button.INVISIBLE);
					tr.addView(btn);
				}
			}
		    
		    tl.addView(tr, new TableLayout.LayoutParams(
		    TableLayout.LayoutParams.WRAP_CONTENT, 
		    TableLayout.LayoutParams.WRAP_CONTENT));
		}
		// A cursor exists only at the book level.
		if (cur != null)
			cur.close();
	    db.close();
	}
	
	private void addButtonData(TableRow tr, int id, String text, boolean flag)
	{
		final float BUTTON_HEIGHT_DP = 39;
		final float scale = getResources().getDisplayMetrics().density;
		// At a density of 2, 39 * 2 + 0.5 = 78.5, which truncates to 78 px; the 0.5 makes the cast
		// round.
		int buttonHeight = (int) (BUTTON_HEIGHT_DP * scale + 0.5f);

		Button btn = new Button(this);
		
		if (flag)
			btn.setTextColor(Color.RED);
		
		btn.setId(id);        	
		btn.setText(text);
		
		float textsize = getSP(15);
		if ((book_id == 0 ) && (( language.compareTo("darby_eng")==0) || ( language.compareTo("kjv_eng")==0) || ( language.compareTo("eng")==0)))
			textsize = getSP(12);
		// getSP already scales by the display and the font scale, and setTextSize in dip scales by
		// the display again. Multiplying by 160/densityDpi cancels that factor. At 320 dpi and font
		// scale 1, getSP(15) is 30 and the result is 15.
		textsize = textsize * (float)(160.0/(float)(displayDensity));
		btn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textsize);
		
		btn.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, buttonHeight));
		
		// One shared listener serves every button and works out the target from the button id.
		btn.setOnClickListener(OC); 
		tr.addView(btn);
		
	}
	
	private View.OnClickListener OC = new View.OnClickListener() 
    { 
		public void onClick(View v) 
		{ 
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			if (book_id == 0)
			{	
				intent.setClass(BookIndex.this, BookIndex.class);
				// No "chapter" extra is added, so the new BookIndex reads 0 and shows this book's
				// chapters.
				bundle.putLong("id", v.getId());
			}
			else
				if (chapter == 0)
				{
					intent.setClass(BookIndex.this, Content.class);				
					// Look up the content id of the selected chapter
					DBAdapter db = new DBAdapter(BookIndex.this);
					db.open();
					// The button id is the chapter number.
					long id = db.getContentID(language, book_index, v.getId());
			    	db.close();
					bundle.putLong("id", id);
					// Only chapter-level launches set this flag.
					bundle.putBoolean("from_Outline", true);
				}
				else
				{
					// At the section level the button id is the section number; Content opens at it.
					intent.setClass(BookIndex.this, Content.class);
					DBAdapter db = new DBAdapter(BookIndex.this);
					db.open();
					bundle.putLong("id", db.getContentID(language, book_index, chapter, v.getId()));
					db.close();
				}
			
			intent.putExtras(bundle);	
			startActivity(intent);
		} 
    };
	
	/**
	 * Converts an sp size to pixels with the current display metrics, which include the user's
	 * font scale.
	 */
	public float getSP(int size)
	{
		Resources resources = getResources();
		return TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_SP, size, resources.getDisplayMetrics());
	}
	
}
