/*
 * Opens Outline for book id 2 and checks its title, its single chapter row and that row's heading
 * text. Tapping the row leads to Content at chapter 1 of that book.
 */
package tw.org.miroria.android.lifestudydrm;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OutlineTest {

	@Test
	public void listsChaptersAndOpensContentAtOne() {
		Outline outline = Robolectric.buildActivity(Outline.class, new Intent().putExtra("id", 2L)).setup().get();
		assertEquals("馬太福音", ((TextView) outline.findViewById(R.id.title)).getText().toString());
		ListView lv = outline.findViewById(R.id.list);
		// This book has one chapter row in the data.
		assertEquals(1, lv.getAdapter().getCount());
		TextView text = lv.getAdapter().getView(0, null, lv).findViewById(R.id.item2);
		// item2 of the row holds the chapter heading.
		assertEquals("君王的家譜", text.getText().toString());

		shadowOf(lv).performItemClick(0);
		// Content is built from the intent that Outline started, so the heading check covers what
		// the tap passed along.
		Content content = Robolectric.buildActivity(Content.class, shadowOf(outline).getNextStartedActivity()).setup().get();
		assertEquals("馬太福音生命讀經第1篇", ((TextView) content.findViewById(R.id.title)).getText().toString());
	}
}
