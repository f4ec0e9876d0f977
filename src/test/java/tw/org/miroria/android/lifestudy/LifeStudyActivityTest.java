/*
 * Checks the book list screen. It shows two testament headers, each followed by one book. Tapping
 * a book starts Outline with that book's id, and the about menu item starts About.
 */
package tw.org.miroria.android.lifestudy;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import tw.org.miroria.android.lifestudydrm.About;
import tw.org.miroria.android.lifestudydrm.R;

@RunWith(RobolectricTestRunner.class)
public class LifeStudyActivityTest {

	@Test
	public void listsBooksUnderBothTestamentsAndOpensOutline() {
		LifeStudyActivity activity = Robolectric.setupActivity(LifeStudyActivity.class);
		ListView lv = activity.findViewById(R.id.list);
		ListAdapter adapter = lv.getAdapter();

		// The four rows are header, book, header, book, in that order.
		assertEquals(4, adapter.getCount());
		assertEquals("舊約", text(adapter, lv, 0, R.id.list_title));
		assertEquals("創世記", text(adapter, lv, 1, R.id.item2));
		assertEquals("新約", text(adapter, lv, 2, R.id.list_title));
		// item1 of a book row shows the book number followed by a dot.
		assertEquals("40.", text(adapter, lv, 3, R.id.item1));

		// List position 3 is the New Testament book, and the started intent carries id 2, not the
		// row position.
		shadowOf(lv).performItemClick(3);
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(Outline.class.getName(), next.getComponent().getClassName());
		assertEquals(2L, next.getLongExtra("id", 0));

		shadowOf(activity).clickMenuItem(R.id.about);
		assertEquals(About.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	/**
	 * Inflates a fresh row with no recycled view and reads the text of the child with the given
	 * id. It fails with an exception if that child is missing or is not a TextView.
	 */
	static String text(ListAdapter adapter, ListView lv, int position, int id) {
		return ((TextView) adapter.getView(position, null, lv).findViewById(id)).getText().toString();
	}
}
