/*
 * Opens Outline for book id 1 and checks its title and its two chapter rows. It then follows the
 * second row into Content and checks the chapter heading and row count there.
 */
package tw.org.miroria.android.lifestudy;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import tw.org.miroria.android.lifestudydrm.R;

@RunWith(RobolectricTestRunner.class)
public class OutlineTest {

	@Test
	public void opensContentAtTheChosenChapter() {
		// The book id goes in as a long extra under "id".
		Outline outline = Robolectric.buildActivity(Outline.class, new Intent().putExtra("id", 1L)).setup().get();
		assertEquals("創世記", ((TextView) outline.findViewById(R.id.title)).getText().toString());
		ListView lv = outline.findViewById(R.id.list);
		assertEquals(2, lv.getAdapter().getCount());

		// Position 1 is the second chapter, so the Content heading should name chapter 2.
		shadowOf(lv).performItemClick(1);
		Intent next = shadowOf(outline).getNextStartedActivity();
		assertEquals(Content.class.getName(), next.getComponent().getClassName());

		Content content = Robolectric.buildActivity(Content.class, next).setup().get();
		assertEquals("創世記生命讀經第2篇", ((TextView) content.findViewById(R.id.title)).getText().toString());
		// The opened chapter lists five rows.
		assertEquals(5, ((ListView) content.findViewById(R.id.list)).getAdapter().getCount());
	}
}
