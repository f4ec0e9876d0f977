/*
 * Covers the Register screen. Submitting with nothing entered shows register_msg_3. Submitting a
 * filled serial and mail that the licence server refuses shows register_msg_2 and stores no
 * LicenseKey. A LicenseKey already stored sends Register straight to the book list.
 */
package tw.org.miroria.android.lifestudy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.preference.PreferenceManager;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import tw.org.miroria.android.lifestudydrm.R;

@RunWith(RobolectricTestRunner.class)
public class RegisterTest {

	@Test
	public void emptySerialAndServerRefusalShowTheirMessages() {
		Register register = Robolectric.setupActivity(Register.class);
		// Submitting with empty fields shows register_msg_3.
		register.findViewById(R.id.btn_submit).performClick();
		assertEquals(register.getString(R.string.register_msg_3), ShadowToast.getTextOfLatestToast());

		((EditText) register.findViewById(R.id.product_sn_data)).setText("ab12 cd34");
		((EditText) register.findViewById(R.id.mail_data)).setText("reader@example.org");
		// With both fields filled, the request reaches the licence server, and its refusal shows
		// register_msg_2.
		register.findViewById(R.id.btn_submit).performClick();
		assertEquals(register.getString(R.string.register_msg_2), ShadowToast.getTextOfLatestToast());
		// Reading back the "NULL" default means no LicenseKey was written.
		assertEquals("NULL", PreferenceManager.getDefaultSharedPreferences(register).getString("LicenseKey", "NULL"));
	}

	@Test
	public void registeredGoesOnToTheBookList() {
		// The key is stored before the activity starts, so Register's startup treats the device as
		// registered.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("LicenseKey", "KEY-STORED-BY-REGISTER").commit();
		Register register = Robolectric.setupActivity(Register.class);
		assertEquals(LifeStudyActivity.class.getName(),
				shadowOf(register).getNextStartedActivity().getComponent().getClassName());
		// Register also finishes itself after starting the book list.
		assertTrue(register.isFinishing());
	}
}
