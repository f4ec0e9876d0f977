/*
 * Runs b07booknote as b03player and a04book open it, for the first row of a one-row list. The
 * first test adds a note, replaces it from the book list, then removes it together with the cached
 * file after confirming. The other two start the cache download and check that it resumes a
 * partial file and uses the MediaServer set in FIELDS.
 */
package tw.org.miroria.android.LifeStudydrm;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class BookNoteTest {
	File store;
	File cache;

	@Before
	public void setUp() {
		Fields.licensed();
		store = Fields.store();
		// The cached file name is "Cache_" plus the MD5 of the full link plus ".zip", inside the
		// storage folder that Fields.store sets.
		cache = new File(store, "Cache_" + DCSTools.getMD5((Fields.LINK + "w01_1.mp3").getBytes()) + ".zip");
	}

	/** b07booknote as b03player opens it for the row playing; from the book list the title is a04book's. */
	static b07booknote open(String playTitle) {
		Intent intent = new Intent(Fields.app(), b07booknote.class)
				.putExtra("OutDict", Fields.rows("w01_1.mp3").objectAtIndex(0).toXMLPropertyList())
				.putExtra("PlayTitleSTR", playTitle).putExtra("BookFromStr", "BookFromStr").putExtra("PlayBookSTR", "PlayBookSTR");
		// setup runs the activity through create, start and resume, so its views are ready for the
		// test to use.
		return Robolectric.buildActivity(b07booknote.class, intent).setup().get();
	}

	static String notes() {
		SQLiteDatabase db = Fields.db();
		Cursor c = db.rawQuery("SELECT FIELD_DATA4 FROM BOOKMARK WHERE WEB_ADDR = ?", new String[] { Fields.LINK + "w01_1.mp3" });
		String notes = "";
		while (c.moveToNext()) notes += c.getString(0) + ";";
		c.close();
		db.close();
		return notes;
	}

	@Test
	public void bookmarkIsAddedUpdatedFromTheBookListAndDeletedAfterTheDeleteFileQuestion() throws Exception {
		b07booknote add = open("001,第一週　生命的開始");
		((EditText) add.findViewById(R.id.editText_BookMark)).setText("信心 & 禱告");
		add.findViewById(R.id.btn_bookmark_add).performClick();
		assertTrue(add.isFinishing());
		assertEquals(URLEncoder.encode("信心 & 禱告", "UTF-8") + ";", notes());

		b07booknote edit = open(Fields.app().getString(R.string.a04book));
		EditText note = edit.findViewById(R.id.editText_BookMark);
		assertEquals("信心 & 禱告", note.getText().toString());
		note.setText("更新");
		edit.findViewById(R.id.btn_bookmark_add).performClick();
		assertEquals(URLEncoder.encode("更新", "UTF-8") + ";", notes());

		// With the file plus the subNencCase suffix present, the delete-file box is shown.
		new File(cache + DCSTools.subNencCase).createNewFile();
		b07booknote delete = open(Fields.app().getString(R.string.a04book));
		CheckBox deleteFile = delete.findViewById(R.id.check_DeleteFile);
		assertEquals(View.VISIBLE, deleteFile.getVisibility());
		deleteFile.performClick();
		// Ticking the box records the cache file's name under check_DeleteFile.
		assertEquals(cache.getName(), Fields.get("check_DeleteFile"));
		delete.findViewById(R.id.btn_bookmark_del).performClick();
		AlertDialog question = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("確定要刪除文檔？", shadowOf(question).getMessage().toString());
		question.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling runs the work posted by the dialog button before the bookmark is checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("", notes());
		assertTrue(delete.isFinishing());
	}

	@Test
	public void cacheDownloadResumesAPartialFileWithAProgressDialog() throws Exception {
		byte[] whole = Fields.stubFile("w01_1.mp3");
		// Only the first 1000 bytes are written, so the download has to fetch the rest and end
		// with the whole file.
		Files.write(cache.toPath(), Arrays.copyOf(whole, 1000));
		b07booknote note = open("001,第一週　生命的開始");
		note.findViewById(R.id.btn_tryagain).performClick();
		TextView title = note.findViewById(R.id.text_Title);
		// The title reports the full size in bytes once the download is done, which is what the
		// wait looks for.
		Fields.until(() -> title.getText().toString().contains("完整容量"));
		assertArrayEquals(whole, Files.readAllBytes(cache.toPath()));
		assertEquals("第1講-1，完整容量：" + whole.length + " 位元組", title.getText().toString());
		assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
	}

	@Test
	public void cacheDownloadComesFromTheMediaServerOfTheSettings() throws Exception {
		Fields.put("MediaServer", "offline.media.example");
		b07booknote note = open("001,第一週　生命的開始");
		note.findViewById(R.id.btn_tryagain).performClick();
		// Read by reflection so the test can wait for the task to finish even when it fails and
		// leaves no file.
		AsyncTask<?, ?, ?> download = ReflectionHelpers.getField(note, "download_Asy");
		Fields.until(() -> download.getStatus() == AsyncTask.Status.FINISHED);
		assertFalse(cache.exists());

		Fields.put("MediaServer", "audio.media.example");
		b07booknote again = open("001,第一週　生命的開始");
		again.findViewById(R.id.btn_tryagain).performClick();
		TextView title = again.findViewById(R.id.text_Title);
		Fields.until(() -> title.getText().toString().contains("完整容量"));
		assertArrayEquals(Fields.stubFile("w01_1.mp3"), Files.readAllBytes(cache.toPath()));
	}
}
