/*
 * Serves read queries and bookmark writes against a SQLite file in the app's external files
 * directory, and builds that file from numbered asset parts whenever it is missing. Callers
 * construct the adapter, call open() to build the file if needed and open it read-write into the
 * shared db field, run queries, then call close(). Every query and bookmark method goes through
 * that field, so open() must come first. The Cursor-returning methods move to the first row and
 * leave closing to the caller, while the String[] and numeric helpers read one row and close their
 * own cursor.
 */
package tw.org.miroria.android.lifestudy;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class DBAdapter extends SQLiteOpenHelper {
	private static final String DATABASE_NAME = "lifestudy.db";
	private static final int DATABASE_VERSION = 1;
	private final Context context;
	/**
	 * Handle set by open() and used by every query and bookmark method; close() closes it.
	 */
	private SQLiteDatabase db;

	public DBAdapter(Context ctx) {
		super(ctx, DATABASE_NAME, null, DATABASE_VERSION);
		this.context = ctx;

	}

	public DBAdapter open() {
		createDataBase();
		// createDataBase, IsDBExist and onOpen build this same path, so all of them see the same
		// file.
		File db_file = new File(context.getExternalFilesDir(null), DATABASE_NAME);
		db = SQLiteDatabase.openDatabase(db_file.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
		return this;
	}

	@Override
	public void close() {
		// Closes only the handle from open(); super.close() is not called.
		db.close();
	}

	public Cursor getSearch(String language, String Data) {
		// Spaces become LIKE wildcards, so "grace life" is matched as %grace%life%: both words, in
		// that order, with anything between.
		String s = Data.replace(' ', '%');
		// The "limit 50" text sits at the end of the where clause, so at most 50 verses come back.
		// The join pairs each content row with its book name in the same language, and distinct
		// drops duplicate rows.
		Cursor mCursor = db.query(true,  "content as c,book_name as b", new String[] { "c._id as _id", "c.chapter as chapter",
				"c.section as section", "c.content as content", "b.name as book_name" }, "c.book_index=b.book_index and c.language='" + language + "' and " + "b.language='" + language + "' and c.content like ? limit 50" , new String[] { "%" + s + "%" }, null, null, null,
				null);
		if (mCursor != null) {
			mCursor.moveToFirst();
		}
		return mCursor;
	}

	public Cursor getBook(String language) {

		Cursor mCursor = db.query(false, "book_name", new String[] { "_id", "book_index", "name",
				"acronym_name" }, "language='" + language + "'", null, null, null, null, null);
		if (mCursor != null) {
			mCursor.moveToFirst();
		}
		return mCursor;
	}

	public String[] getBookDetial(long id) {
		Cursor mCursor = db.query(false, "book_name", new String[] { "_id", "book_index", "name",
				"acronym_name" }, "_id=" + id, null, null, null, null, null);
		if (mCursor != null) {
			mCursor.moveToFirst();
		}
		// The id must exist, because the row is read without checking that the cursor is empty.
		// The result is in column order _id, book_index, name, acronym_name.
		String[] rtnValue = new String[mCursor.getColumnCount()];
		for (int index = 0; index < mCursor.getColumnCount(); index++) {
			rtnValue[index] = mCursor.getString(index);
		}
		mCursor.close();
		return rtnValue;
	}

	public String[] getBookDetial(String language, int book_index) {
		Cursor mCursor = db.query(false, "book_name", new String[] { "_id", "book_index", "name" },
				"language='" + language + "' and book_index=" + book_index, null, null, null,
				null, null);
		if (mCursor != null) {
			mCursor.moveToFirst();
		}
		// Result order is _id, book_index, name; the language and book_index pair must match a
		// row.
		String[] rtnValue = new String[mCursor.getColumnCount()];
		for (int index = 0; index < mCursor.getColumnCount(); index++) {
			rtnValue[index] = mCursor.getString(index);
		}
		mCursor.close();
		return rtnValue;
	}

	public Cursor getOutline(String language, int book_index) {
		// For each chapter of the book, the subquery takes the smallest _id among rows flagged
		// 'c', so the outline has one row per chapter.
		Cursor mCursor = db.rawQuery("SELECT _id,chapter,content  from content "
				+ "where _id in (SELECT min(_id)  from content where language='" + language
				+ "' and book_index=" + book_index + " and flag='c' group by chapter)", null);
		if (mCursor != null) {
			mCursor.moveToFirst();
		}
		return mCursor;
	}

	public String[] getOutlineDetial(long id) {
		Cursor mCursor = db.query(false, "content", new String[] { "_id", "book_index", "chapter",
				"section", "flag" }, "_id=" + id, null, null, null, null, null);
		if (mCursor != null) {
			mCursor.moveToFirst();
		}
		// Result order is _id, book_index, chapter, section, flag, all read as strings.
		String[] rtnValue = new String[mCursor.getColumnCount()];
		for (int index = 0; index < mCursor.getColumnCount(); index++) {
			rtnValue[index] = mCursor.getString(index);
		}
		mCursor.close();
		return rtnValue;

	}

	public Cursor getContent(String language, int book_index, int chapter) {
		Cursor mCursor = db.query(false, "content", new String[] { "_id", "section", "flag",
				"content" }, "language='" + language + "' and book_index=" + book_index + " and chapter=" + chapter, null, null, null, null, null);
		if (mCursor != null) {
			mCursor.moveToFirst();
		}
		return mCursor;
	}

	public long getContentID(String language,int book_index, int chapter) {
		// -1 is kept only when the cursor is null; otherwise the first row the query yields gives
		// the id.
		long id = -1;
		Cursor mCursor = db.query(false, "content",
				new String[] { "_id" }, "language='" + language + "' and book_index=" + book_index + " and chapter=" + chapter , null, null, null, null, null);
		if (mCursor != null) {
			mCursor.moveToFirst();
			id = mCursor.getLong(0);
			mCursor.close();
		}
		return id;
	}

	/**
	 * Returns the _id of the first row of the section, or of the next section when it has no row.
	 */
	public long getContentID(String language, int book_index, int chapter, int section) {
		Cursor mCursor = db.query(false, "content", new String[] { "_id" }, "language=? and book_index=? and chapter=? and section>=?",
				new String[] { language, String.valueOf(book_index), String.valueOf(chapter), String.valueOf(section) }, null, null, "_id", "1");
		mCursor.moveToFirst();
		long id = mCursor.getLong(0);
		mCursor.close();
		return id;
	}

	public int getContentPostion(String language,long id, int book_index,int chapter, int section,
			boolean show_outline) {
		// Counts the chapter's rows before id, minus h1/h2 heading rows. With show_outline it adds
		// one per distinct section present up to section: 10 rows before, 2 of them headings,
		// gives 8; section 4 with sections {1,2,4} gives 8 + 4 - (4 - 3) = 11.
		Cursor mCursor = db.query(false, "content", new String[] { "count(*)" }, "language='" + language + "' and "+
						"book_index=" + book_index + " and chapter=" + chapter + " and _id<" + id,
				null, null, null, null, null);
		int pos;
		if (mCursor != null) {
			mCursor.moveToFirst();
		}
		pos = mCursor.getInt(0);
		mCursor.close();
		// When no row precedes id the position is 0 and the outline adjustment is skipped.
		if (pos == 0)
			pos = 0;
		else {
			mCursor = db.query(false, "content",
					new String[] { "count(*)" }, "language='" + language + "' and book_index=" + book_index + " and chapter=" + chapter + " and _id<" + id + " and (flag='h1' or flag='h2')", null, null, null,
					null, null);
			if (mCursor != null) {
				mCursor.moveToFirst();
			}
			pos = pos - mCursor.getInt(0);
			mCursor.close();
			if (show_outline) { // Fix position by adding
				// outline
				pos = pos + section;
				// fix by removing duplicate
				// outline
				mCursor = db.query(true, "content",
						new String[] { "section" }, "language='" + language + "' and book_index=" + book_index + " and chapter=" + chapter +" and section<=" + section, null, null, null, null,
						null);
				// Counts section numbers up to section that have no content row, so they are taken
				// back out of the section added above.
				int fix_l = section - mCursor.getCount();
				pos = pos - fix_l;
				mCursor.close();
				System.out.println("%%%With outLine and fix = " + mCursor.getCount());
			}
		}
		return pos;
	}

	/**
	 * Position of the first row of section within the chapter list: rows with a lower section,
	 * minus their h1/h2 headings, minus outline rows whose section has no content row, plus
	 * section - 1. Example: 12 rows, 3 headings and 1 outline-only section before section 5 give
	 * 12 - 3 - 1 + 4 = 12.
	 */
	public int getContentPostion2(String language,int book_index, int chapter, int section) {
		Cursor mCursor = db.query(false, "content", new String[] { "count(*)" }, "language='" + language + "' and "+
				"book_index=" + book_index + " and chapter=" + chapter + 
				" and section<" + section, null, null, null, null, null);
		int pos;
		if (mCursor != null) {
			mCursor.moveToFirst();
		}
		pos = mCursor.getInt(0);
		mCursor.close();
		if (pos == 0) // no less section in this chapter
			pos = 0;
		else {
			mCursor = db.query(false, "content",
					new String[] { "count(*)" }, "language='" + language + "' and book_index=" + book_index + " and chapter=" +chapter+ " and section<" + section
					+ " and (flag='h1' or flag='h2')", null, null, null,
					null, null);
			if (mCursor != null) {
				mCursor.moveToFirst();
			}
			pos = pos - mCursor.getInt(0);;
			mCursor.close();
			// Fix position by removing duplicate outline
			mCursor = db.query(false, "outline", new String[] { "count(*)" }, "language='" +language +"' and book_index=" + book_index + " and chapter=" + chapter + 
					" and section<" + section +" and section not in"
					+ " (SELECT section FROM content where language='" + language + "' and book_index=" +  book_index + " and chapter=" + chapter + " and section<" + section + ")", null, null, null, null, null);
			if (mCursor != null) {
				mCursor.moveToFirst();
			}
			pos = pos - mCursor.getInt(0);;
			mCursor.close();
			pos = pos + section - 1;
		}
		return pos;
	}

	public int getLastChapter(String language,int book_index) {
		// -1 is kept only when the cursor is null; otherwise the highest chapter number of the
		// book comes back.
		int retVal = -1;
		Cursor mCursor = db.query(false, "content", new String[] { "max(chapter)" },
				"language='" + language + "' and book_index=" + book_index , null, null, null, null, null);
		if (mCursor != null) {
			mCursor.moveToFirst();
			retVal = mCursor.getInt(0);
			mCursor.close();
		}
		return retVal;
	}

	public int getLastSection(String language,int book_index, int chapter) {
		int retVal = -1;
		Cursor mCursor = db.query(false, "content", new String[] { "max(section)" },
				"language='" +language + "' and book_index=" + book_index + " and chapter=" + chapter,
				null, null, null, null, null);
		if (mCursor != null) {
			mCursor.moveToFirst();
			retVal = mCursor.getInt(0);
			mCursor.close();
		}
		return retVal;

	}

	public Cursor getOutline2(String language, int book_index, int chapter) {
		// Reads the outline table, not content, for the chapter's section headings.
		Cursor mCursor = db.query(false, "outline", new String[] { "_id", "section", "flag",
				"outline" }, "language='" + language + "' and book_index=" + book_index + " and chapter=" + chapter, null, null, null, null, null);
		if (mCursor != null) {
			mCursor.moveToFirst();
		}
		return mCursor;
	}

	public void addBookMark(long id, String language, int book_index, String acronym_name, int chapter,
			int section, int flag,String content) {
		String SQL;
		String co;
		// The lookup matches chapter and section across all books and languages. When it finds a
		// row, the bookmark with the given id is deleted so the insert below can reuse that id.
		Cursor mCursor = db.query(false, "book_mark", new String[] { "_id" },
				"chapter=" + chapter + " and section=" + section, null, null, null, null, null);
		if (mCursor != null && mCursor.getCount() > 0) {
			SQL = "delete from book_mark where _id=" + id;
			db.execSQL(SQL);
		}
		mCursor.close();
		// Content is put inside a quoted SQL literal, so each single quote is doubled: it's
		// becomes it''s.
		co = content.replaceAll("'", "''");

		// datetime('now') stamps the row, and getBookMark orders by that time, newest first. In
		// this overload flag is written unquoted as a number.
		SQL = "insert into book_mark(_id,language,book_index,acronym_name,chapter,section,flag,content,time) values(" + id
				+ ",'" + language + "'," + book_index + ",'"+acronym_name+"'," + chapter + "," + section + "," + flag + ",'"
				+ co + "',datetime('now'))";
		db.execSQL(SQL);

	}
	public void addBookMark(long id, String language ,int book_index, int chapter, int section, String flag,
			String content) {
		String SQL;
		String co;
		Cursor mCursor = db.query(false, "book_mark", new String[] { "_id" },
				"chapter=" + chapter + " and section=" + section, null, null, null, null, null);
		if (mCursor != null && mCursor.getCount() > 0) {
			SQL = "delete from book_mark where _id=" + id;
			db.execSQL(SQL);
		}
		mCursor.close();
		co = content.replaceAll("'", "''");
		System.out.println("%%%ok");
		// In this overload flag is a string and is written quoted, and acronym_name is left out.
		SQL = "insert into book_mark(_id,language,book_index,chapter,section,flag,content,time) values(" + id
				+ ",'" + language + "'," + book_index + "," + chapter + "," + section + ",'" + flag + "','"
				+ co + "',datetime('now'))";
		db.execSQL(SQL);
	}

	public void delBookMark(long id) {
		String SQL = "delete from book_mark where _id=" + id;
		db.execSQL(SQL);

	}

	public Cursor getBookMark(String language) {
		System.out.println("%%%bf query");
		// Bookmarks are joined to book names by book_index, and only the book name's language is
		// filtered.
		Cursor mCursor = db.query(false, "book_mark as c,book_name as b",	new String[] { "c._id as _id", "c.chapter as chapter",
				"c.section as section", "c.content as content", "b.name as name" },  "c.book_index=b.book_index and b.language='" + language + "'" , null, null, null,
						"time desc", null);
		System.out.println("%%%af query");
		if (mCursor != null) {
			mCursor.moveToFirst();
		}
		return mCursor;
	}

	public Cursor getBookMark2(String language, int book_index, int chapter) {
		// Filters by book and chapter only, ordered by _id, so callers can match bookmarked
		// sections in the open chapter.
		Cursor mCursor = db.query(false, "book_mark", new String[] { "section","flag","_id" }, "book_index=" + book_index +" and chapter="+chapter, null, null, null, "_id",
				null);
		if (mCursor != null) {
			mCursor.moveToFirst();
		}
		return mCursor;
	}

	public boolean IsDBExist() {
		File db_file = new File(context.getExternalFilesDir(null), DATABASE_NAME);
		return db_file.exists();
	}

	// Joins the split asset parts lifestudy.db.001 .. .081 into the database file
	public void createDataBase() {
		InputStream myInput = null;
		OutputStream myOutput = null;
		// Each asset part is copied in chunks of up to 1024 bytes into the one output file, in
		// part-number order.
		byte[] buffer = new byte[1024];
		int length;
		File db_file = new File(context.getExternalFilesDir(null), DATABASE_NAME);
		boolean dbExist = db_file.exists();

		if (!dbExist) {

			try {
				myOutput = new FileOutputStream(db_file);

				for (int i = 1; i <= 81; i++) {

					String inFileName = String.format("%s.%03d", DATABASE_NAME, i);

					myInput = context.getAssets().open(inFileName);
					// read returns -1 at end of stream; the > 0 test also stops on a 0 return.
					while ((length = myInput.read(buffer)) > 0) {
						myOutput.write(buffer, 0, length);
					}

					myInput.close();

				}
				myOutput.flush();
				myOutput.close();
			} catch (IOException e) {
				// A part failed: close the streams and drop the partial file, so the next open rebuilds it
				try {
					if (myInput != null)
						myInput.close();
					if (myOutput != null)
						myOutput.close();
				} catch (IOException e2) {
				}
				db_file.delete();
			}

		}
	}
	/**
	 * No schema is created or migrated here; the tables come from the assembled asset file.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

	@Override
	public void onOpen(SQLiteDatabase db) {
		// Rebuilds the external file if it is missing and opens it. That handle is not stored in
		// db, and any SQLiteException here is ignored.
		try {
			createDataBase();
			File db_file = new File(context.getExternalFilesDir(null), DATABASE_NAME);
			SQLiteDatabase.openDatabase(db_file.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
		} catch (SQLiteException sqlex) {
		}

	}

}
