/*
 * Checks the bookmark list of a04book against BOOKMARK rows written straight into the settings
 * database. The first test lists two rows and plays the second one, which stores its index and
 * title and writes the playlist file. It then deletes the first row through the long-press dialog.
 * The second test checks that special characters in a title or note come back as written.
 */
package tw.org.miroria.android.LifeStudydrm;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dd.plist.NSArray;
import com.dd.plist.PropertyListParser;

import java.net.URLEncoder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class BookListTest {
	/** A bookmark row as b07booknote writes it. */
	static void bookmark(String file, String title, String note) throws Exception {
		SQLiteDatabase db = Fields.db();
		db.execSQL("CREATE TABLE IF NOT EXISTS BOOKMARK (WEB_ADDR TEXT PRIMARY KEY, FIELD_DATA1 TEXT,FIELD_DATA2 TEXT, FIELD_DATA3 TEXT, FIELD_DATA4 TEXT )");
		// WEB_ADDR is the full link and the primary key. The title and the note are stored
		// URL-encoded as UTF-8, and a04book shows them decoded.
		db.execSQL("INSERT OR REPLACE INTO BOOKMARK ( WEB_ADDR, FIELD_DATA1, FIELD_DATA2, FIELD_DATA3 , FIELD_DATA4 ) VALUES ( ? , ? , ? , ? , ? )",
				new Object[] { Fields.LINK + file, URLEncoder.encode(title, "UTF-8"), "BookFromStr", "PlayBookSTR", URLEncoder.encode(note, "UTF-8") });
		db.close();
	}

	@Test
	public void bookmarksAreListedPlayedAndDeleted() throws Exception {
		Fields.licensed();
		bookmark("w01_1.mp3", "第一週-1　信心的起步", "1 起步");
		bookmark("w02_2.mp3", "第二週-2　默想與應用", "2 默想");
		a04book book = Robolectric.setupActivity(a04book.class);
		ListView list = book.getListView();
		assertEquals(2, list.getAdapter().getCount());
		TextView title = list.getAdapter().getView(1, null, list).findViewById(R.id.weekofday);
		assertEquals("第二週-2　默想與應用", title.getText().toString());

		// Tapping row 1 records PlayIndexID "1" and the a04book title. The playlist row for the
		// second bookmark then carries the prefix "002," before its link.
		shadowOf(list).performItemClick(1);
		assertEquals(b03player.class.getName(), shadowOf(book).getNextStartedActivity().getComponent().getClassName());
		assertEquals("1", Fields.get("PlayIndexID"));
		assertEquals(book.getString(R.string.a04book), Fields.get("PlayTitleSTR"));
		NSArray playlist = (NSArray) PropertyListParser.parse(book.openFileInput(book.getString(R.string.a01toa02_plist)));
		assertEquals("002," + Fields.LINK + "w02_2.mp3", ((NSArray) playlist.objectAtIndex(1)).objectAtIndex(1).toString());

		// Item 0 of the long-press dialog deletes row 0. The playlist is written again, so the
		// remaining link is renumbered from "002," to "001,".
		list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
		shadowOf((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listExample)).performItemClick(0);
		assertEquals(1, book.getListView().getAdapter().getCount());
		NSArray left = (NSArray) PropertyListParser.parse(book.openFileInput(book.getString(R.string.a01toa02_plist)));
		assertEquals("001," + Fields.LINK + "w02_2.mp3", ((NSArray) left.objectAtIndex(0)).objectAtIndex(1).toString());
	}

	@Test
	public void aTitleWithAPercentSignAndANoteWithAPlusSignAreListedAsWritten() throws Exception {
		Fields.licensed();
		// URLEncoder turns "%" into "%25" and "+" into "%2B". A decoder that read "+" as a space
		// would show "1 1 禱告" instead.
		bookmark("w03_1.mp3", "第三週-1　讀經 100%", "1+1 禱告");
		ListView list = Robolectric.setupActivity(a04book.class).getListView();
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("第三週-1　讀經 100%", ((TextView) row.findViewById(R.id.weekofday)).getText().toString());
		assertEquals("1+1 禱告", ((TextView) row.findViewById(R.id.row_book)).getText().toString());
	}
}
