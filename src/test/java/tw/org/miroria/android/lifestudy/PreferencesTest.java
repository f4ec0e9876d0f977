/*
 * Changes the theme preference while the book list activity is still alive. It then checks that
 * this same activity restyles its title background and section header text color without being
 * recreated.
 */
package tw.org.miroria.android.lifestudy;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.preference.ListPreference;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import tw.org.miroria.android.lifestudydrm.R;

@RunWith(RobolectricTestRunner.class)
public class PreferencesTest {

	@Test
	public void storedThemeRestylesTheBookList() {
		LifeStudyActivity books = Robolectric.setupActivity(LifeStudyActivity.class);
		// Preferences is reached through the setting menu item, and it is built from the intent
		// that item starts.
		shadowOf(books).clickMenuItem(R.id.setting);
		Intent next = shadowOf(books).getNextStartedActivity();
		Preferences prefs = Robolectric.buildActivity(Preferences.class, next).setup().get();

		((ListPreference) prefs.findPreference("theme")).setValue("5");

		// Theme value "5" should give a blackgrey title background. The assertion runs on the
		// existing books instance, right after setValue stores the new value.
		assertEquals(books.getResources().getColor(R.drawable.blackgrey_color),
				((ColorDrawable) books.findViewById(R.id.title_background).getBackground()).getColor());
		ListView lv = books.findViewById(R.id.list);
		// Row 0 is a testament header row, whose list_title should take the lightgoldenrodyellow
		// text color.
		TextView header = lv.getAdapter().getView(0, null, lv).findViewById(R.id.list_title);
		assertEquals(books.getResources().getColor(R.drawable.lightgoldenrodyellow_color), header.getCurrentTextColor());
	}
}
