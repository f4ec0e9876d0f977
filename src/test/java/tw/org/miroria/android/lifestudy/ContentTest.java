/*
 * Checks the reading screen's list and context menu. Adding a bookmark on a row shows it in
 * BookMark, tapping it reopens Content at that id, and deleting it empties the list. The jump
 * dialog lists the chapter's outlines, each at a row the adapter marks as view type 1. Copying a
 * hymn row puts its text with its reference on the clipboard, and copying a picture row puts
 * nothing there. Context menu picks are fed in through contextItem rather than a real long press.
 */
package tw.org.miroria.android.lifestudy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.MenuItem;
import android.widget.AdapterView.AdapterContextMenuInfo;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import tw.org.miroria.android.lifestudydrm.R;

@RunWith(RobolectricTestRunner.class)
public class ContentTest {

	@Test
	public void bookmarkAddedInContentIsListedAndDeletedInBookMark() {
		Content content = Robolectric.buildActivity(Content.class, new Intent().putExtra("id", 2L)).setup().get();
		// Chapter 1 rows: outline, c, s(2), t, outline, s, hymn, picture, outline, s
		assertEquals(10, list(content).getAdapter().getCount());
		// Bookmarks row 2, with the id the adapter gives for that position.
		content.onContextItemSelected(contextItem(R.id.bookmark, list(content), 2));
		assertEquals(content.getString(R.string.add_bookmark_ok), ShadowToast.getTextOfLatestToast());

		BookMark bookMark = Robolectric.setupActivity(BookMark.class);
		assertEquals(1, list(bookMark).getAdapter().getCount());
		// The first bookmark's text starts with the book name, a newline and the chapter.
		assertTrue(LifeStudyActivityTest.text(list(bookMark).getAdapter(), list(bookMark), 0, R.id.item1).startsWith("創世記\n第1篇"));
		shadowOf(list(bookMark)).performItemClick(0);
		// Tapping the bookmark reopens Content at id 2, the id the content screen was opened with.
		assertEquals(2L, shadowOf(bookMark).getNextStartedActivity().getLongExtra("id", 0));

		// Deleting row 0 through the context menu leaves the list empty.
		bookMark.onContextItemSelected(contextItem(R.id.delete, list(bookMark), 0));
		assertEquals(0, list(bookMark).getAdapter().getCount());
		assertEquals(bookMark.getString(R.string.bookmark_has_del), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void jumpListsTheOutlinesAtTheirRows() {
		Content content = Robolectric.buildActivity(Content.class, new Intent().putExtra("id", 1L)).setup().get();
		content.findViewById(R.id.button_jump).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		ListView outlines = dialog.findViewById(R.id.list);
		// Three outlines are listed; item 2 is the third.
		assertEquals(3, outlines.getAdapter().getCount());
		assertEquals("參　日子的進展", outlines.getAdapter().getItem(2));
		// getContentPostion2 gives each outline's row in the chapter's list
		assertEquals(Arrays.asList(0, 4, 8), content.OutlinePosition);
		// Each recorded outline position must be a row of view type 1 in the adapter.
		for (int position : content.OutlinePosition)
			assertEquals(1, list(content).getAdapter().getItemViewType(position));

		// Picking an outline closes the dialog.
		shadowOf(outlines).performItemClick(2);
		assertFalse(dialog.isShowing());
	}

	@Test
	public void copiedHymnHoldsTheHymnThenBookChapterAndSectionWithoutNull() {
		Content content = Robolectric.buildActivity(Content.class, new Intent().putExtra("id", 2L)).setup().get();
		// Row 6 is the chapter's hymn block.
		content.onContextItemSelected(contextItem(R.id.copy, list(content), 6));
		String copied = ((ClipboardManager) content.getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString();
		// Passing the copied text as the assertion message shows the clipboard contents when the
		// check fails.
		assertTrue(copied, copied.startsWith("詩歌　第一首") && copied.contains(" 創世記 1:2\n從"));
	}

	@Test
	public void copyingAPictureRowCopiesNothing() {
		Content content = Robolectric.buildActivity(Content.class, new Intent().putExtra("id", 2L)).setup().get();
		// Row 7 is the chapter's picture.
		content.onContextItemSelected(contextItem(R.id.copy, list(content), 7));
		// hasText is false, so copying a picture row places nothing on the clipboard.
		assertFalse(((ClipboardManager) content.getSystemService(Context.CLIPBOARD_SERVICE)).hasText());
	}

	/**
	 * Content and BookMark both use R.id.list for their list.
	 */
	static ListView list(Activity activity) {
		return activity.findViewById(R.id.list);
	}

	/** The context menu item picked on a list row. */
	public static MenuItem contextItem(int itemId, ListView lv, int position) {
		// The target view is null; the position and the adapter's id for it are what a handler can
		// read. RoboMenuItem is subclassed so getMenuInfo returns this info, as a long press on
		// the row would.
		final AdapterContextMenuInfo info = new AdapterContextMenuInfo(null, position, lv.getAdapter().getItemId(position));
		return new RoboMenuItem(itemId) {
			@Override
			public ContextMenuInfo getMenuInfo() {
				return info;
			}
		};
	}
}
