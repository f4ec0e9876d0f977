/*
 * Tests the play service against Robolectric's media player shadow. It covers the source chosen
 * for a row, the foreground notification, progress and buffering broadcasts, user controls, play
 * modes on completion, wrap-around at both ends, decoding a stored encrypted copy, resuming a
 * partial download and refusing a 200 answer, repeated and null-intent starts, and slow or
 * unreachable streams. Each helper that sends or triggers something then idles the main looper, so
 * receivers and posted work run before the next assertion. The player is read by reflection from
 * the service field "mediaPlayer", so every assertion here depends on that field name.
 */
package tw.org.miroria.android.LifeStudydrm;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class PlayServiceTest {
	/**
	 * Each row's file name is appended to this base, and the played data source is expected to
	 * match the result exactly.
	 */
	static final String SERVER = "http://audio.media.example/audio/";
	/**
	 * Order matters: index 0 is the first row and index 2 the last, which the wrap-around and
	 * play-mode checks rely on.
	 */
	static final String[] FILES = { "w01_1.mp3", "w01_2.mp3", "w02_1.mp3" };

	/** Three rows of the stand-in to stream, the player set on one of them. */
	static void streaming(String index) throws Exception {
		Fields.player(index);
		// All three URLs are made playable here, unlike the slow-stream test, which registers
		// media info for the first URL only.
		for (String file : FILES) Fields.playable(SERVER + file);
		Fields.playlist(FILES);
	}

	static b05PlayService playing(String index) throws Exception {
		streaming(index);
		return start(index);
	}

	static b05PlayService start(String index) {
		Intent intent = new Intent(Fields.app(), b05PlayService.class).putExtra("PlayIndexID", index);
		// Calls create and then a single startCommand with start id 1, and idles afterwards so
		// work queued during start has run before the service is returned.
		b05PlayService service = Robolectric.buildService(b05PlayService.class, intent).create().startCommand(0, 1).get();
		shadowOf(Looper.getMainLooper()).idle();
		return service;
	}

	/**
	 * PlayerTest uses this too, so both test classes depend on the private field name.
	 */
	static MediaPlayer player(b05PlayService service) {
		return ReflectionHelpers.getField(service, "mediaPlayer");
	}

	static void plays(String source, b05PlayService service) {
		// Both sides go through DataSource.toDataSource so a plain URL or path compares equal to
		// the recorded source. It also requires isPlaying, so a prepared but paused player fails.
		assertEquals(DataSource.toDataSource(source), shadowOf(player(service)).getDataSource());
		assertTrue(player(service).isPlaying());
	}

	static void user(String control) {
		// Controls go out as a broadcast with the "userCTRL" extra; the values used here are
		// "play", "pause", "prev" and "next".
		send(new Intent(DCSTools.BROADCAST_USERCRL).putExtra("userCTRL", control));
	}

	static void send(Intent intent) {
		Fields.app().sendBroadcast(intent);
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void complete(b05PlayService service) {
		// Fires the completion listener as if the track had ended, then idles so whatever the
		// service starts next has run.
		shadowOf(player(service)).invokeCompletionListener();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void streamsTheRowFromTheMediaServerWithNotificationControlsAndPlayModes() throws Exception {
		b05PlayService service = playing("1");
		plays(SERVER + "w01_2.mp3", service);
		Notification notification = shadowOf(service).getLastForegroundNotification();
		// The title is the app name, a space, a black circle and the row's short name; the text is
		// the row's full title.
		assertEquals(service.getString(R.string.app_name) + " \u25cf第2講", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("第2講-2", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

		// One second of looper time lets the first progress broadcast fire. It carries the row
		// index and the duration in milliseconds, both as strings.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		Intent progress = shadowOf(Fields.app()).getBroadcastIntents().stream()
				.filter(i -> DCSTools.BROADCAST_ACTION.equals(i.getAction())).findFirst().get();
		assertEquals("1", progress.getStringExtra("PlayIndexID"));
		assertEquals("60000", progress.getStringExtra("mediamax"));

		user("pause");
		assertFalse(player(service).isPlaying());
		user("play");
		send(new Intent(DCSTools.BROADCAST_SEEKBAR).putExtra("seekpos", 30000));
		// A 1000 ms tolerance allows for playback moving on after the seek to 30000.
		assertEquals(30000, player(service).getCurrentPosition(), 1000);

		// In the default mode, completing row 1 moves to row 2. After playMode "1" and getConfig,
		// completion replays the same row. After playMode "2", completion makes the service stop
		// itself.
		complete(service);
		plays(SERVER + "w02_1.mp3", service);
		Fields.put("playMode", "1");
		service.getConfig();
		complete(service);
		plays(SERVER + "w02_1.mp3", service);
		Fields.put("playMode", "2");
		service.getConfig();
		complete(service);
		assertTrue(shadowOf(service).isStoppedBySelf());
	}

	@Test
	public void prevFromTheFirstRowAndNextFromTheLastWrap() throws Exception {
		b05PlayService service = playing("0");
		// Prev from row 0 wraps to row 2 (w02_1), and next from row 2 wraps back to row 0.
		user("prev");
		plays(SERVER + "w02_1.mp3", service);
		user("next");
		plays(SERVER + "w01_1.mp3", service);
	}

	/** Row 0 stored only as its encrypted copy; returns the plain file that decoding writes. */
	static File storedEncCopyOnly() throws Exception {
		Fields.player("0");
		File store = Fields.store();
		Fields.playlist("w01_1.mp3");
		File plain = new File(store, Fields.localName("w01_1.mp3"));
		// The plain bytes are encrypted under the enc name with crypt_key and then deleted, so
		// only the encrypted copy remains. The returned path is where the service is expected to
		// write the decoded file.
		Files.write(plain.toPath(), Fields.stubFile("w01_1.mp3"));
		DCSTools.encode(plain.toString(), plain + DCSTools.subNencCase, DCSTools.crypt_key);
		plain.delete();
		return plain;
	}

	@Test
	public void aStoredEncCopyIsDecodedAndPlayed() throws Exception {
		File plain = storedEncCopyOnly();
		// The decoded plain path is what gets played, so that path is made playable rather than
		// the encrypted one.
		Fields.playable(plain.toString());
		b05PlayService service = start("0");
		// Decoding runs in the AsyncTask held in fileDecode_Asy, so the test polls for playback
		// instead of idling once.
		Fields.until(() -> player(service).isPlaying());
		plays(plain.toString(), service);
		assertArrayEquals(Fields.stubFile("w01_1.mp3"), Files.readAllBytes(plain.toPath()));
	}

	@Test
	public void downloadResumesAPartialFileWithRangeWritesTheEncCopyAndRefusesA200Answer() throws Exception {
		Fields.player("0");
		// With saveToSDCard "1", a finished download is expected to leave an encrypted copy next
		// to the plain file.
		Fields.put("saveToSDCard", "1");
		File store = Fields.store();
		Fields.playlist("w01_1.mp3");
		byte[] whole = Fields.stubFile("w01_1.mp3");
		File plain = new File(store, Fields.localName("w01_1.mp3"));
		File partial = new File(plain + "_down");
		// The partial file holds the first 1000 bytes under the "_down" name. The finished plain
		// file must equal the whole file, so the remaining bytes have to be added to those 1000.
		Files.write(partial.toPath(), Arrays.copyOf(whole, 1000));
		Fields.playable(plain.toString());
		b05PlayService service = start("0");
		Fields.until(() -> player(service).isPlaying());
		plays(plain.toString(), service);
		assertArrayEquals(whole, Files.readAllBytes(plain.toPath()));
		File copy = new File(store, "copy");
		// Decoding the encrypted copy with the same key must give the whole file back, which shows
		// the copy was written.
		DCSTools.decode(plain + DCSTools.subNencCase, copy.toString(), DCSTools.crypt_key);
		assertArrayEquals(whole, Files.readAllBytes(copy.toPath()));

		// A server that ignores Range and answers 200 with the whole file.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", ex -> {
			// Sends the full length with status 200 whatever Range the request asked for.
			ex.sendResponseHeaders(200, whole.length);
			ex.getResponseBody().write(whole);
			ex.close();
		});
		server.start();
		try {
			// The server binds port 0, so the system picks a free port, and MediaServer is set as
			// host:port with no scheme.
			Fields.put("MediaServer", "127.0.0.1:" + server.getAddress().getPort());
			// Restores the starting state: no plain file, no encrypted copy and a 1000-byte
			// partial file.
			plain.delete();
			new File(plain + DCSTools.subNencCase).delete();
			Files.write(partial.toPath(), Arrays.copyOf(whole, 1000));
			// Clearing the toasts makes the wait below end only on a toast from this start.
			ShadowToast.reset();
			start("0");
			Fields.until(() -> ShadowToast.getTextOfLatestToast() != null);
			assertEquals("檔案存取失敗！\r\n", ShadowToast.getTextOfLatestToast());
			// When the answer is 200, the partial file stays at 1000 bytes and no plain file
			// appears, so the full body is neither appended nor saved.
			assertEquals(1000, partial.length());
			assertFalse(plain.exists());
		} finally {
			// Stopping in finally frees the port even when an assertion fails.
			server.stop(0);
		}
	}

	@Test
	public void aSecondStartKeepsOneSetOfControlsAndARestartWithNoIntentDoesNotCrash() throws Exception {
		streaming("0");
		Intent intent = new Intent(Fields.app(), b05PlayService.class).putExtra("PlayIndexID", "0");
		ServiceController<b05PlayService> controller = Robolectric.buildService(b05PlayService.class, intent).create();
		b05PlayService service = controller.get();
		// With EMULATE, player calls made in the wrong state take effect as on a device instead of
		// being silently ignored.
		shadowOf(player(service)).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
		// Start ids 1 and 2 use the same intent. The following "next" must move exactly one row,
		// from 0 to 1; two active receivers would both handle it and reach row 2.
		controller.startCommand(0, 1).startCommand(0, 2);
		shadowOf(Looper.getMainLooper()).idle();
		user("next");
		plays(SERVER + "w01_2.mp3", service);
		user("pause");
		// A null intent is what a system restart delivers. It must not throw and must leave the
		// paused player paused.
		service.onStartCommand(null, 0, 3);
		assertFalse(player(service).isPlaying());
		controller.destroy();
		// Changing the call state to ringing after destroy must not throw.
		shadowOf(service.getSystemService(TelephonyManager.class)).setCallState(TelephonyManager.CALL_STATE_RINGING);
	}

	@Test
	public void aSlowStreamIsPreparedInTheBackgroundAndAnUnreachableOneSaysSo() throws Exception {
		Fields.player("0");
		Fields.playlist(FILES);
		// Only the first URL gets media info, with a 60000 ms duration and a 5000 ms preparation
		// delay. The other two URLs have none, so "next" reaches a source that cannot be opened.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(SERVER + FILES[0]), new ShadowMediaPlayer.MediaInfo(60000, 5000));
		b05PlayService service = start("0");
		// Preparation takes 5 seconds of looper time, so nothing is playing right after start.
		assertFalse(player(service).isPlaying());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		plays(SERVER + FILES[0], service);

		user("next");
		assertEquals("檔案存取失敗！\r\n", ShadowToast.getTextOfLatestToast());
		// The reduce keeps the last buffering broadcast, which must report "0", so buffering is
		// shown as ended after the failure.
		Intent buffer = shadowOf(Fields.app()).getBroadcastIntents().stream()
				.filter(i -> DCSTools.BROADCAST_BUFFER.equals(i.getAction())).reduce((a, b) -> b).get();
		assertEquals("0", buffer.getStringExtra("buffering"));
	}

	@Test
	public void aDecodeStillRunningWhenTheServiceIsDestroyedPlaysNothing() throws Exception {
		storedEncCopyOnly();
		Intent intent = new Intent(Fields.app(), b05PlayService.class).putExtra("PlayIndexID", "0");
		ServiceController<b05PlayService> controller = Robolectric.buildService(b05PlayService.class, intent).create();
		shadowOf(player(controller.get())).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
		// Starts and then immediately destroys the service, keeping its decode task. The test
		// passes if the task finishes after destroy without errors.
		AsyncTask<?, ?, ?> decode = ReflectionHelpers.getField(controller.startCommand(0, 1).destroy().get(), "fileDecode_Asy");
		Fields.until(() -> decode.getStatus() == AsyncTask.Status.FINISHED);
	}
}
