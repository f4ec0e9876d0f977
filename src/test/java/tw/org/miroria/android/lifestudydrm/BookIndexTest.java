/*
 * Walks BookIndex through three levels: the books grid, the chapters of the chosen book, and the
 * sections of one chapter. Each button starts either the next BookIndex or Content. Buttons are
 * looked up with the button helper imported from the lifestudy package's BookIndexTest.
 */
package tw.org.miroria.android.lifestudydrm;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static tw.org.miroria.android.lifestudy.BookIndexTest.button;

import android.content.Intent;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BookIndexTest {

	@Test
	public void walksBookThenChapterToContent() {
		BookIndex books = Robolectric.setupActivity(BookIndex.class);
		// Button 1 is labelled with the book's short name.
		assertEquals("太", button(books, 1).getText().toString());
		button(books, 1).performClick();

		// The chapter level is built from the intent that the book button started.
		BookIndex chapters = Robolectric.buildActivity(BookIndex.class, shadowOf(books).getNextStartedActivity()).setup().get();
		// The first chapter button goes straight to Content at id 13.
		button(chapters, 0).performClick();
		Intent next = shadowOf(chapters).getNextStartedActivity();
		assertEquals(Content.class.getName(), next.getComponent().getClassName());
		assertEquals(13L, next.getLongExtra("id", 0));

		// Passing a book id of 2 and chapter 1 opens the section level directly.
		BookIndex sections = Robolectric.buildActivity(BookIndex.class,
				new Intent().putExtra("id", 2L).putExtra("chapter", 1)).setup().get();
		assertEquals("1", button(sections, 0).getText().toString());
		// The chapter has one section, so the second button is hidden with INVISIBLE, which keeps
		// its layout space.
		assertEquals(Button.INVISIBLE, button(sections, 1).getVisibility());
		button(sections, 0).performClick();
		next = shadowOf(sections).getNextStartedActivity();
		assertEquals(Content.class.getName(), next.getComponent().getClassName());
		// The section route reaches the same id 13 as the chapter route.
		assertEquals(13L, next.getLongExtra("id", 0));
	}
}
