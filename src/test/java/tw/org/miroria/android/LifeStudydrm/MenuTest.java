/*
 * Drives the menu activity with a two-row playlist passed as plist XML, where only the second row
 * has an encrypted file on disk. It checks the icon each row shows, that a long press followed by
 * the first dialog choice deletes that file, and that a tap opens the player, stops the play
 * service, stores the chosen row's values and writes the playlist back to app storage.
 */
package tw.org.miroria.android.LifeStudydrm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ImageView;
import android.widget.ListView;

import com.dd.plist.NSArray;
import com.dd.plist.PropertyListParser;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MenuTest {
	/**
	 * Asks the adapter for a new view with no recycled view, so the icon reflects the adapter's
	 * current state rather than what is on screen, and returns the drawable resource that icon was
	 * created from.
	 */
	static int icon(ListView list, int row) {
		ImageView icon = list.getAdapter().getView(row, null, list).findViewById(R.id.icon);
		return shadowOf(icon.getDrawable()).getCreatedFromResId();
	}

	@Test
	public void rowsShowTheirDownloadIconPlayOnTapAndDeleteTheFileOnLongPress() throws Exception {
		Fields.licensed();
		// The file name is the row's local name plus the encrypted suffix, so only row 1 counts as
		// stored and row 0 keeps the other icon.
		File enc = new File(Fields.store(), Fields.localName("w01_2.mp3") + DCSTools.subNencCase);
		enc.createNewFile();
		NSArray rows = Fields.rows("w01_1.mp3", "w01_2.mp3");
		Intent start = new Intent(Fields.app(), a03menu.class)
				.putExtra("plistXML", rows.toXMLPropertyList()).putExtra("TitleSTR", "001,第一週　生命的開始");
		a03menu menu = Robolectric.buildActivity(a03menu.class, start).setup().get();
		ListView list = menu.getListView();
		assertEquals(R.drawable.icon_right, icon(list, 0));
		assertEquals(R.drawable.ic_save_plist, icon(list, 1));

		// Position 1 and id 1 pick the stored row; the view argument is null, so the listener must
		// not rely on it.
		list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 1);
		ListView choices = ShadowDialog.getLatestDialog().findViewById(R.id.listExample);
		shadowOf(choices).performItemClick(0);
		// After the first dialog choice, the encrypted file is gone and a newly built row 1 shows
		// the same icon as row 0.
		assertFalse(enc.exists());
		assertEquals(R.drawable.icon_right, icon(menu.getListView(), 1));

		shadowOf(menu.getListView()).performItemClick(1);
		assertEquals(b03player.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
		assertEquals(b05PlayService.class.getName(), shadowOf(menu).getNextStoppedService().getComponent().getClassName());
		// The stored values read back as strings: the row index "1", the counter reset to "0" and
		// the title built from the row's number and name.
		assertEquals("1", Fields.get("PlayIndexID"));
		assertEquals("1", Fields.get("a03position"));
		assertEquals("0", Fields.get("counter"));
		assertEquals("002,第2講-2", Fields.get("PlayTitleSTR"));
		// The playlist read from the file named by the string resource must equal the rows passed
		// in, so tapping a row saves the whole list and not just that row.
		NSArray written = (NSArray) PropertyListParser.parse(menu.openFileInput(menu.getString(R.string.a01toa02_plist)));
		assertEquals(rows, written);
	}
}
