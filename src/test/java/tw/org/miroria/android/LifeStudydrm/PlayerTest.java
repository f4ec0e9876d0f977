/*
 * Opens the player screen on row 1 with a bookmark for that row and checks that it requests the
 * play service with that row. Because Robolectric only records the request, the test builds the
 * service from the recorded intent and lists it as running through ActivityManager. It then uses
 * the screen's next, play, bookmark and ad buttons and options item 2, and checks the service, the
 * title, the icons and the activities started.
 */
package tw.org.miroria.android.LifeStudydrm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class PlayerTest {
	/**
	 * Shares the base URL so the expected sources match what PlayServiceTest.streaming sets up.
	 */
	static final String SERVER = PlayServiceTest.SERVER;

	static int icon(ImageView view) {
		return shadowOf(view.getDrawable()).getCreatedFromResId();
	}

	@Test
	public void playerStartsTheServiceOnPlayIndexIdAndDrivesIt() throws Exception {
		PlayServiceTest.streaming("1");
		BookListTest.bookmark("w01_2.mp3", "第2講-2", "");
		b03player player = Robolectric.setupActivity(b03player.class);
		Intent started = shadowOf(player).getNextStartedService();
		assertEquals("1", started.getStringExtra("PlayIndexID"));
		// Robolectric records startService without creating anything, so the service is built from
		// the recorded intent.
		b05PlayService service = Robolectric.buildService(b05PlayService.class, started).create().startCommand(0, 1).get();
		ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
		running.service = new ComponentName(player, b05PlayService.class);
		// This running-service list makes ActivityManager report the play service as running to
		// the screen.
		shadowOf(player.getSystemService(ActivityManager.class)).setServices(Collections.singletonList(running));
		shadowOf(Looper.getMainLooper()).idle();
		PlayServiceTest.plays(SERVER + "w01_2.mp3", service);
		TextView title = player.findViewById(R.id.str_title);
		assertEquals("第2講-2", title.getText().toString());
		// With a bookmark stored for this row, the bookmark button is expected to show
		// ic_book_add.
		assertEquals(R.drawable.ic_book_add, icon(player.findViewById(R.id.btn_bookmark)));

		ImageButton ad = player.findViewById(R.id.btn_Advr);
		Drawable localAd = ad.getDrawable();
		// Waits for the static isREMOTE to turn 1; after that, the ad image is expected to change
		// away from the local drawable.
		Fields.until(() -> ReflectionHelpers.<Integer>getStaticField(b03player.class, "isREMOTE") == 1);
		player.findViewById(R.id.btn_Next).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		PlayServiceTest.plays(SERVER + "w02_1.mp3", service);
		// The title follows the service to row 2.
		assertEquals("第3講-3", title.getText().toString());
		Fields.until(() -> ad.getDrawable() != localAd);

		// The play button toggles: the first click pauses and the second resumes the same source.
		player.findViewById(R.id.btn_Play).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(PlayServiceTest.player(service).isPlaying());
		player.findViewById(R.id.btn_Play).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		PlayServiceTest.plays(SERVER + "w02_1.mp3", service);

		player.findViewById(R.id.btn_bookmark).performClick();
		Intent note = shadowOf(player).getNextStartedActivity();
		assertEquals(b07booknote.class.getName(), note.getComponent().getClassName());
		// The note screen receives the current row's file name in the OutDict extra.
		assertTrue(note.getStringExtra("OutDict").contains("w02_1.mp3"));
		ad.performClick();
		assertEquals("http://www.publisher.example/", shadowOf(player).getNextStartedActivity().getDataString());
		// Picks the options item whose id is 2.
		shadowOf(player).clickMenuItem(2);
		assertEquals(b02config.class.getName(), shadowOf(player).getNextStartedActivity().getComponent().getClassName());
	}
}
