/*
 * Opens the map list and picks the second of three maps. It then checks that MapView's two buttons
 * rescale the displayed bitmap. After enough shrink clicks the shrink button is disabled.
 */
package tw.org.miroria.android.lifestudy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import tw.org.miroria.android.lifestudydrm.R;

@RunWith(RobolectricTestRunner.class)
public class MapListTest {

	@Test
	public void opensMapViewWhoseZoomChangesTheImage() {
		MapList maps = Robolectric.setupActivity(MapList.class);
		assertEquals(3, maps.getListView().getAdapter().getCount());
		shadowOf(maps.getListView()).performItemClick(1);

		// MapView is built from the intent that MapList started, so it receives the chosen map's
		// extras.
		MapView map = Robolectric.buildActivity(MapView.class, shadowOf(maps).getNextStartedActivity()).setup().get();
		assertEquals("曠野中的路程", map.getTitle().toString());
		// The starting bitmap width is the baseline for both comparisons.
		int width = width(map);
		// myButton2 enlarges the image.
		map.findViewById(R.id.myButton2).performClick();
		assertTrue(width(map) > width);
		// The first myButton1 click undoes the enlargement, and the second goes one step below the
		// baseline.
		map.findViewById(R.id.myButton1).performClick();
		map.findViewById(R.id.myButton1).performClick();
		assertTrue(width(map) < width);

		// Three more shrink clicks, five myButton1 clicks in all against one myButton2 click,
		// reach the limit where myButton1 is disabled.
		for (int i = 0; i < 3; i++)
			map.findViewById(R.id.myButton1).performClick();
		assertFalse(map.findViewById(R.id.myButton1).isEnabled());
	}

	/**
	 * Reads the pixel width of the bitmap that imageview currently shows. The casts assume a
	 * BitmapDrawable is set.
	 */
	static int width(MapView map) {
		return ((BitmapDrawable) ((ImageView) map.findViewById(R.id.imageview)).getDrawable()).getBitmap().getWidth();
	}
}
