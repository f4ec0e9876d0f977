/*
 * Walks the book index from books to chapters to sections. The first book's button starts
 * BookIndex again at chapter level, a chapter button opens Content with a row id and from_Outline
 * set, and a section button opens Content at the first row of that section. The section screen is
 * built directly from the extras id 1 and chapter 1.
 */
package tw.org.miroria.android.lifestudy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.Button;
import android.widget.TableLayout;
import android.widget.TableRow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import tw.org.miroria.android.lifestudydrm.R;

@RunWith(RobolectricTestRunner.class)
public class BookIndexTest {

	@Test
	public void walksBookThenChapterToContent() {
		BookIndex books = Robolectric.setupActivity(BookIndex.class);
		assertEquals("創", button(books, 0).getText().toString());
		button(books, 0).performClick();

		// The chapter screen is built from the intent the book click recorded, so it gets exactly
		// the extras the book screen set.
		BookIndex chapters = Robolectric.buildActivity(BookIndex.class, shadowOf(books).getNextStartedActivity()).setup().get();
		assertEquals(books.getString(R.string.index_chapter), chapters.getTitle().toString());
		assertEquals("2", button(chapters, 1).getText().toString());
		button(chapters, 1).performClick();
		Intent next = shadowOf(chapters).getNextStartedActivity();
		assertEquals(Content.class.getName(), next.getComponent().getClassName());
		// The second chapter's button maps to row id 10 and marks the start as coming from the
		// outline.
		assertEquals(10L, next.getLongExtra("id", 0));
		assertTrue(next.getBooleanExtra("from_Outline", false));

		// Passing both an id and a chapter selects the section level, titled index_section.
		BookIndex sections = Robolectric.buildActivity(BookIndex.class,
				new Intent().putExtra("id", 1L).putExtra("chapter", 1)).setup().get();
		assertEquals(books.getString(R.string.index_section), sections.getTitle().toString());
		assertEquals("3", button(sections, 2).getText().toString());
	}

	@Test
	public void sectionButtonOpensContentAtThatSection() {
		BookIndex sections = Robolectric.buildActivity(BookIndex.class,
				new Intent().putExtra("id", 1L).putExtra("chapter", 1)).setup().get();
		button(sections, 2).performClick();
		Intent next = shadowOf(sections).getNextStartedActivity();
		assertEquals(Content.class.getName(), next.getComponent().getClassName());
		// _id 9 is the first row of Genesis 1 section 3
		assertEquals(9L, next.getLongExtra("id", 0));
	}

	/** The index-th button of the grid's first row. */
	public static Button button(Activity activity, int index) {
		// Only the first table row is read, so the index counts buttons within that row; an index
		// past its last child gives null.
		TableRow row = (TableRow) ((TableLayout) activity.findViewById(R.id.TableLayout01)).getChildAt(0);
		return (Button) row.getChildAt(index);
	}
}
