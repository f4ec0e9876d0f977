/*
 * Exercises the registration screens. It checks that the launcher is Register, that the device id
 * shows 15 characters, and that submitting an empty form gives register_msg_3. A filled form
 * disables the button while the request runs; the test waits for it to be re-enabled, then expects
 * register_msg_2 with the screen still open. A licensed user is sent on to the cover page, and the
 * reset form gives its own refusal message.
 */
package tw.org.miroria.android.LifeStudydrm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RegisterTest {

	@Test
	public void launcherShowsTheFormAndTheLicenceServerRefuses() throws Exception {
		Intent launch = Fields.app().getPackageManager().getLaunchIntentForPackage(Fields.app().getPackageName());
		assertEquals(Register.class.getName(), launch.getComponent().getClassName());
		Register register = Robolectric.buildActivity(Register.class, launch).setup().get();
		assertEquals(15, ((TextView) register.findViewById(R.id.device_id)).getText().length());

		// Submitting with both fields empty.
		register.findViewById(R.id.btn_submit).performClick();
		assertEquals(register.getString(R.string.register_msg_3), ShadowToast.getTextOfLatestToast());

		((EditText) register.findViewById(R.id.product_sn_data)).setText("ab12 cd34");
		((EditText) register.findViewById(R.id.mail_data)).setText("reader@mail.example");
		register.findViewById(R.id.btn_submit).performClick();
		// The button is disabled at once on submit and enabled again when the answer arrives, so
		// waiting for it to be enabled is how the test knows the request ended.
		assertFalse(register.findViewById(R.id.btn_submit).isEnabled());
		Fields.until(() -> register.findViewById(R.id.btn_submit).isEnabled());
		assertEquals(register.getString(R.string.register_msg_2), ShadowToast.getTextOfLatestToast());
		// After a refusal the screen stays open.
		assertFalse(register.isFinishing());
	}

	@Test
	public void registeredUserGoesToTheCoverPage() {
		// With the licence set up, Register skips the form, starts the cover page and finishes
		// itself.
		Fields.licensed();
		Register register = Robolectric.setupActivity(Register.class);
		assertEquals(a00coverpage.class.getName(), shadowOf(register).getNextStartedActivity().getComponent().getClassName());
		assertTrue(register.isFinishing());
	}

	@Test
	public void resetFormShowsTheRefusalAndAsksForASerial() throws Exception {
		Register_rst reset = Robolectric.setupActivity(Register_rst.class);
		reset.findViewById(R.id.btn_submit).performClick();
		assertEquals(reset.getString(R.string.register_msg_3), ShadowToast.getTextOfLatestToast());

		((EditText) reset.findViewById(R.id.product_sn_data)).setText("AB12CD34");
		((EditText) reset.findViewById(R.id.mail_data)).setText("reader@mail.example");
		reset.findViewById(R.id.btn_submit).performClick();
		Fields.until(() -> reset.findViewById(R.id.btn_submit).isEnabled());
		// The reset screen answers with un_register_msg_2 rather than register_msg_2.
		assertEquals(reset.getString(R.string.un_register_msg_2), ShadowToast.getTextOfLatestToast());
	}
}
