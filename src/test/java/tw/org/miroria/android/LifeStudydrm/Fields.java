package tw.org.miroria.android.LifeStudydrm;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.dd.plist.NSArray;
import com.dd.plist.NSString;

import java.io.File;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** What the tests of the player jobs share: FIELDS rows, a playlist of the stand-in's files, waiting. */
final class Fields {
	static final String LINK = "http://SERVERIP2/audio/";

	static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Behind the licence check: the key Register stores on success. */
	static void licensed() {
		PreferenceManager.getDefaultSharedPreferences(app()).edit().putString("LicenseKey", "KEY-STORED-BY-REGISTER").commit();
	}

	static SQLiteDatabase db() {
		return new DBOpenHelper(app(), "b02config.db", null, 1).getWritableDatabase();
	}

	static void put(String name, String value) {
		SQLiteDatabase db = db();
		db.execSQL("INSERT OR REPLACE INTO FIELDS (FIELD_NAME, FIELD_DATA) VALUES ( ? , ? )", new Object[] { name, value });
		db.close();
	}

	static String get(String name) {
		SQLiteDatabase db = db();
		Cursor c = db.rawQuery("SELECT FIELD_DATA FROM FIELDS WHERE FIELD_NAME = ?", new String[] { name });
		String value = c.moveToNext() ? c.getString(0) : null;
		c.close();
		db.close();
		return value;
	}

	/** The settings the player reads, as b02config leaves them: stream from the stand-in, no storage. */
	static void player(String playIndex) {
		licensed();
		put("MediaServer", "audio.media.example");
		put("playMode", "0");
		put("saveToSDCard", "0");
		put("store_extsd_path", "");
		put("PlayTitleSTR", "001,第一週　生命的開始");
		put("PlayIndexID", playIndex);
	}

	/** A storage folder chosen in b02config. */
	static File store() {
		File dir = new File(app().getFilesDir(), "Music/audio_LifeStudy");
		dir.mkdirs();
		put("store_extsd_path", dir.toString());
		return dir;
	}

	/** Rows as a01menu hands them to a03menu: title and link, each behind a four-character prefix. */
	static NSArray rows(String... files) {
		NSArray rows = new NSArray(files.length);
		for (int i = 0; i < files.length; i++) {
			rows.setValue(i, new NSArray(new NSString(String.format("%03d,第%d講-%d", i + 1, i + 1, i + 1)),
					new NSString("<M>," + LINK + files[i])));
		}
		return rows;
	}

	/** The playlist file a03menu writes for b03player and b05PlayService. */
	static NSArray playlist(String... files) throws Exception {
		NSArray rows = rows(files);
		OutputStream os = app().openFileOutput(app().getString(R.string.a01toa02_plist), 0);
		os.write(rows.toXMLPropertyList().getBytes());
		os.close();
		return rows;
	}

	/** The stored file name of a link: its MD5 and extension, as the service and the lists name it. */
	static String localName(String file) {
		return DCSTools.getMD5((LINK + file).getBytes()) + ".mp3";
	}

	/** Lets Robolectric's MediaPlayer play this source (a URL or a path). */
	static String playable(String source) {
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(source), new ShadowMediaPlayer.MediaInfo(60000, 0));
		return source;
	}

	static byte[] stubFile(String file) throws Exception {
		return Files.readAllBytes(new File("stubs/www/audio", file).toPath());
	}

	/** Runs the main looper until the background work the condition waits for is done (at most ~15 s). */
	static void until(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(done.getAsBoolean());
	}
}
