/*
 * Stores the gb book language and a saved search of two space-separated words before Search
 * starts. It checks that Search reruns that search on startup without any typing, and that it
 * finds one hit shown with gb titles.
 */
package tw.org.miroria.android.lifestudydrm;

import static org.junit.Assert.assertEquals;

import android.preference.PreferenceManager;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {

	@Test
	public void rerunsTheLastSearchInTheChosenLanguage() {
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("book_language", "gb").putString("SearchData", "园 流").commit();
		// No text is entered and no button is clicked, so the hit list comes from the stored
		// SearchData.
		Search search = Robolectric.setupActivity(Search.class);

		ListView lv = search.findViewById(R.id.list);
		assertEquals(1, lv.getAdapter().getCount());
		// The adapter's item id is the hit's section id, 112 here.
		assertEquals(112L, lv.getAdapter().getItemId(0));
		TextView title = lv.getAdapter().getView(0, null, lv).findViewById(R.id.item1);
		// The gb title uses the simplified form of the book name, with the chapter on a second
		// line.
		assertEquals("创世记\n第2篇", title.getText().toString());
	}
}
