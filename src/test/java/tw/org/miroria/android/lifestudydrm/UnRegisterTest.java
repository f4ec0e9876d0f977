/*
 * Stores a serial and a licence key, then opens UnRegister. It checks that the stored device id is
 * shown. Submitting first with an empty product serial and then with a filled one each shows
 * un_register_msg_2, one toast per click, and the stored key is left as it was.
 */
package tw.org.miroria.android.lifestudydrm;

import static org.junit.Assert.assertEquals;

import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UnRegisterTest {

	@Test
	public void emptySerialAndServerRefusalShowTheirMessages() {
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("LicensSN", "123456789012345").putString("LicenseKey", "KEY-STORED-BY-REGISTER").commit();
		UnRegister unRegister = Robolectric.setupActivity(UnRegister.class);
		// The label joins the device_id string, " : " and the stored LicensSN value.
		assertEquals(unRegister.getString(R.string.device_id) + " : 123456789012345",
				((TextView) unRegister.findViewById(R.id.device_id)).getText().toString());

		unRegister.findViewById(R.id.btn_submit).performClick();
		// Exactly one toast so far, so the first click raised a single message.
		assertEquals(1, ShadowToast.shownToastCount());
		assertEquals(unRegister.getString(R.string.un_register_msg_2), ShadowToast.getTextOfLatestToast());

		((EditText) unRegister.findViewById(R.id.product_sn_data)).setText("ab12cd34");
		unRegister.findViewById(R.id.btn_submit).performClick();
		// The second click adds exactly one more toast.
		assertEquals(2, ShadowToast.shownToastCount());
		// The filled serial ends with the same message as the empty one.
		assertEquals(unRegister.getString(R.string.un_register_msg_2), ShadowToast.getTextOfLatestToast());
		// LicenseKey keeps its stored value after both refused attempts.
		assertEquals("KEY-STORED-BY-REGISTER",
				PreferenceManager.getDefaultSharedPreferences(unRegister).getString("LicenseKey", "NULL"));
	}
}
