/*
 * Types a word into Search and runs the search. It checks that there is one hit and that the title
 * shows the hit count. Tapping the hit should start a screen with that section's id.
 */
package tw.org.miroria.android.lifestudy;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import tw.org.miroria.android.lifestudydrm.R;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {

	@Test
	public void findsAWordAndOpensItsSection() {
		Search search = Robolectric.setupActivity(Search.class);
		((EditText) search.findViewById(R.id.content)).setText("伊甸");
		search.findViewById(R.id.btn_search).performClick();

		ListView lv = search.findViewById(R.id.list);
		assertEquals(1, lv.getAdapter().getCount());
		// The title reports the hit count after "共".
		assertEquals("搜尋 共1筆", search.getTitle().toString());
		shadowOf(lv).performItemClick(0);
		// 11 is the _id of the matching section, passed as a long extra.
		assertEquals(11L, shadowOf(search).getNextStartedActivity().getLongExtra("id", 0));
	}
}
