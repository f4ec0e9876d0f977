/*
 * Runs the b02config settings screen. One test checks that each control writes its FIELDS row and
 * that a new screen shows the stored values again. The other checks that a server scan stores the
 * server that answers and shows part of its MD5. When no listed server answers, it keeps the old
 * value.
 */
package tw.org.miroria.android.LifeStudydrm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSString;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ConfigTest {
	@Before
	public void setUp() {
		Fields.licensed();
		Fields.put("MediaServer", "media-default.example");
	}

	@Test
	public void eachControlIsStoredAndShownAgain() {
		ActivityController<b02config> first = Robolectric.buildActivity(b02config.class).setup();
		b02config config = first.get();
		config.findViewById(R.id.downloadCheck).performClick();
		config.findViewById(R.id.downloadCheck_bat).performClick();
		config.findViewById(R.id.rbtn_One).performClick();
		((Spinner) config.findViewById(R.id.spinner_WEEKS)).setSelection(3);
		((Spinner) config.findViewById(R.id.spinner_FONT_SIZE)).setSelection(2);
		// Idling lets the spinner selection listeners run and write their rows before the values
		// are read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("1", Fields.get("saveToSDCard"));
		assertEquals("1", Fields.get("saveToSDCard_bat"));
		assertEquals("2", Fields.get("playMode"));
		assertEquals("3", Fields.get("store_WEEKS"));
		// Font spinner position 2 is stored as "25", while the weeks spinner stores its position,
		// "3", as it is.
		assertEquals("25", Fields.get("var_FONT_SIZE"));
		// The first screen is destroyed before the second is built, so the second reads only what
		// was stored.
		first.pause().stop().destroy();

		b02config again = Robolectric.setupActivity(b02config.class);
		assertTrue(((CheckBox) again.findViewById(R.id.downloadCheck)).isChecked());
		assertTrue(((CheckBox) again.findViewById(R.id.downloadCheck_bat)).isChecked());
		assertTrue(((RadioButton) again.findViewById(R.id.rbtn_One)).isChecked());
		assertEquals(3, ((Spinner) again.findViewById(R.id.spinner_WEEKS)).getSelectedItemPosition());
		assertEquals(2, ((Spinner) again.findViewById(R.id.spinner_FONT_SIZE)).getSelectedItemPosition());
	}

	@Test
	public void scanSavesTheServerThatAnswersTheCheckAndKeepsTheOldOneWhenNoneAnswers() throws Exception {
		b02config config = Robolectric.setupActivity(b02config.class);
		config.findViewById(R.id.btn_connScan).performClick();
		Fields.until(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("成功刷新連線", ShadowToast.getTextOfLatestToast());
		assertEquals("audio.media.example", Fields.get("MediaServer"));
		// substring(24) keeps the last 8 of the 32 hex digits of the server's MD5.
		assertEquals(b02config.getMD5("audio.media.example".getBytes()).substring(24),
				((TextView) config.findViewById(R.id.text_connSVR)).getText().toString());

		Fields.put("MediaServer", "media-default.example");
		config = Robolectric.setupActivity(b02config.class);
		NSDictionary none = new NSDictionary();
		none.put("AudioServers", new NSArray(new NSString("001,offline.media.example"), new NSString("002,audio.media.example/audio")));
		// Replaces the fetched server list with two entries that do not answer the check.
		ReflectionHelpers.setField(config, "serversDict", none);
		// The old toast is cleared so the wait only ends on the result of this scan.
		ShadowToast.reset();
		config.scanServer(0);
		Fields.until(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("連線失敗！", ShadowToast.getTextOfLatestToast());
		assertEquals("media-default.example", Fields.get("MediaServer"));
	}
}
