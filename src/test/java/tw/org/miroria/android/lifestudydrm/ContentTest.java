/*
 * Drives Content through the context menu, using the contextItem helper imported from the
 * lifestudy package's ContentTest to select an item for a list row. A bookmark added in Content
 * shows up in a newly opened BookMark, opens back to the same id and can be deleted there. The
 * picture row opens MapView. Copying the hymn row puts the hymn and its reference on the
 * clipboard, while copying the picture row puts nothing there.
 */
package tw.org.miroria.android.lifestudydrm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static tw.org.miroria.android.lifestudy.ContentTest.contextItem;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import tw.org.miroria.android.lifestudy.MapView;

@RunWith(RobolectricTestRunner.class)
public class ContentTest {

	@Test
	public void bookmarkAddedInContentIsListedAndDeletedInBookMark() {
		// Content id 4 opens Genesis chapter 1, whose list has ten rows.
		Content content = Robolectric.buildActivity(Content.class, new Intent().putExtra("id", 4L)).setup().get();
		assertEquals("創世記生命讀經第1篇", ((TextView) content.findViewById(R.id.title)).getText().toString());
		assertEquals(10, list(content).getAdapter().getCount());
		// Adds a bookmark for row 5 and expects the add_bookmark_ok toast.
		content.onContextItemSelected(contextItem(R.id.bookmark, list(content), 5));
		assertEquals(content.getString(R.string.add_bookmark_ok), ShadowToast.getTextOfLatestToast());

		// A newly started BookMark reads the bookmark back, so it must have been saved, not just
		// held by Content.
		BookMark bookMark = Robolectric.setupActivity(BookMark.class);
		ListView lv = list(bookMark);
		assertEquals(1, lv.getAdapter().getCount());
		TextView title = lv.getAdapter().getView(0, null, lv).findViewById(R.id.item1);
		// item1 joins the book name and the chapter with a newline.
		assertEquals("創世記\n第1篇", title.getText().toString());
		shadowOf(lv).performItemClick(0);
		// Tapping the bookmark opens Content at id 4, the same id used to open it.
		assertEquals(4L, shadowOf(bookMark).getNextStartedActivity().getLongExtra("id", 0));

		// After deleting row 0, the list read again is empty.
		bookMark.onContextItemSelected(contextItem(R.id.delete, lv, 0));
		assertEquals(0, list(bookMark).getAdapter().getCount());
	}

	@Test
	public void pictureOpensItsMap() {
		Content content = Robolectric.buildActivity(Content.class, new Intent().putExtra("id", 1L)).setup().get();
		ListView lv = list(content);
		// Row 7 is the picture row, and its view must already have a drawable set.
		ImageView image = lv.getAdapter().getView(7, null, lv).findViewById(R.id.image);
		assertNotNull(image.getDrawable());
		image.performClick();
		Intent next = shadowOf(content).getNextStartedActivity();
		assertEquals(MapView.class.getName(), next.getComponent().getClassName());
		// The map id goes out as an int extra, while content ids are passed as longs.
		assertEquals(1, next.getIntExtra("id", 0));
	}

	@Test
	public void copiedHymnHoldsTheHymnThenBookChapterAndSectionWithoutNull() {
		Content content = Robolectric.buildActivity(Content.class, new Intent().putExtra("id", 1L)).setup().get();
		// Row 6 is the chapter's hymn block.
		content.onContextItemSelected(contextItem(R.id.copy, list(content), 6));
		String copied = ((ClipboardManager) content.getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString();
		// The copy starts with the hymn header. It also holds the book name with the
		// chapter:section reference "1:2", followed by a newline and the hymn text. Passing the
		// copied text as the message shows it on failure.
		assertTrue(copied, copied.startsWith("詩歌　第一首") && copied.contains(" 創世記 1:2\n從"));
	}

	@Test
	public void copyingThePictureLeavesTheClipboardEmpty() {
		Content content = Robolectric.buildActivity(Content.class, new Intent().putExtra("id", 1L)).setup().get();
		// Row 7 is the chapter's picture.
		content.onContextItemSelected(contextItem(R.id.copy, list(content), 7));
		// hasPrimaryClip being false shows that nothing at all was placed on the clipboard.
		assertFalse(((ClipboardManager) content.getSystemService(Context.CLIPBOARD_SERVICE)).hasPrimaryClip());
	}

	/**
	 * Returns the activity's list view under R.id.list, which both Content and BookMark use.
	 */
	static ListView list(Activity activity) {
		return activity.findViewById(R.id.list);
	}
}
