/*
 * Robolectric tests for DBAdapter against the bundled database, using the Genesis chapter 1 row
 * layout given in the class comment. Each test gets a freshly opened adapter on the application
 * context, and the adapter is closed afterwards. A test that closes the shared adapter must reopen
 * it before it ends.
 */
package tw.org.miroria.android.lifestudy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.ContextWrapper;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.database.Cursor;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

/**
 * Genesis chapter 1 (big5) is listed as: 0 outline 1, 1 c(_id 1), 2 s(_id 2), 3 t(_id 3),
 * 4 outline 2, 5 s(_id 4), 6 hymn(_id 5-7), 7 picture(_id 8), 8 outline 3, 9 s(_id 9).
 */
@RunWith(RobolectricTestRunner.class)
public class DBAdapterTest {
	/**
	 * Shared adapter that open() opens before every test and close() closes after it.
	 */
	private DBAdapter db;

	@Before
	public void open() {
		db = new DBAdapter(RuntimeEnvironment.getApplication());
		db.open();
	}

	@After
	public void close() {
		db.close();
	}

	@Test
	public void contentPositionCountsOutlineRowsOnlyWhenShown() {
		// With outline rows counted, _id 9 sits at row 9. With them hidden, the three outline rows
		// before it drop out, so 9 - 3 = 6.
		assertEquals(9, db.getContentPostion("big5", 9, 1, 1, 3, true));
		assertEquals(6, db.getContentPostion("big5", 9, 1, 1, 3, false));
		// _id 4 comes after outline 1, c, s, t and outline 2, which puts it at row 5.
		assertEquals(5, db.getContentPostion("big5", 4, 1, 1, 2, true));
		assertEquals(0, db.getContentPostion("big5", 1, 1, 1, 1, true));
	}

	@Test
	public void addBookMarkReplacesTheBookmarkAtTheSameSection() {
		// Both bookmarks target the same section with the same arguments except the text.
		db.addBookMark(2, "big5", 1, 1, 1, "s", "first");
		// This text holds an apostrophe, and the stored content must keep it exactly as written.
		db.addBookMark(2, "big5", 1, 1, 1, "s", "it's again");
		Cursor cur = db.getBookMark("big5");
		// Only one row is left for big5, so the second add replaced the first.
		assertEquals(1, cur.getCount());
		assertEquals("it's again", cur.getString(cur.getColumnIndexOrThrow("content")));
		cur.close();
	}

	@Test
	public void aMissingPartLeavesNoDatabaseFile() {
		// Assets without the lifestudy.db parts
		DBAdapter noParts = new DBAdapter(new ContextWrapper(RuntimeEnvironment.getApplication()) {
			@Override
			public AssetManager getAssets() {
				return Resources.getSystem().getAssets();
			}
		});
		// The shared adapter is closed before its file is deleted, so createDataBase has to
		// rebuild the file from scratch.
		db.close();
		// The database file lives in the app's external files directory.
		new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "lifestudy.db").delete();
		noParts.createDataBase();
		// Without the asset parts, createDataBase must not leave a partial file behind.
		assertFalse(noParts.IsDBExist());
		// Reopens the shared adapter so that close() in the @After method acts on an open
		// database.
		db.open();
	}
}
