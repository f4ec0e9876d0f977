/*
 * Follows the main screens from the cover page to the player. The weekly menu is fetched, a week
 * is opened, and a changed store_WEEKS setting is applied on return. The offline cache, the
 * options menu, About and the licence release, and the daily lists that write the playlist are
 * also covered. Each test seeds FIELDS through Fields first, and waits on background fetches with
 * Fields.until.
 */
package tw.org.miroria.android.LifeStudydrm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.dd.plist.BinaryPropertyListWriter;
import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;
import com.dd.plist.PropertyListParser;
import com.dd.plist.UID;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import tw.org.miroria.android.lifestudydrm.About;

@RunWith(RobolectricTestRunner.class)
public class MainFlowTest {
	static String row(ListView list, int position) {
		// Reads the weekofday label of a freshly built row, which is the title after the adapter
		// has dropped its prefix.
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.weekofday)).getText().toString();
	}

	static String started(android.app.Activity activity) {
		return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void coverPageFinishesForANewUser() {
		// Without a stored licence key the cover page finishes at once.
		assertTrue(Robolectric.setupActivity(a00coverpage.class).isFinishing());
	}

	@Test
	public void coverPageClearsTheMenuPositionAndOpensTheMainMenuAfterTwoSeconds() {
		Fields.licensed();
		Fields.put("a01position", "2");
		a00coverpage cover = Robolectric.setupActivity(a00coverpage.class);
		// The cover page writes the no-row value 9999 over any stored position, so the main menu
		// opens with no row highlighted.
		assertEquals("9999", Fields.get("a01position"));
		assertNull(shadowOf(cover).getNextStartedActivity());
		// Nothing starts before two seconds have passed on the main looper.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(a01menu.class.getName(), started(cover));
	}

	@Test
	public void mainMenuListsTheWeeksWithinTheSettingAndATapOpensThatWeek() throws Exception {
		Fields.licensed();
		// store_WEEKS 1 lists two weeks, so the wait below ends at two rows.
		Fields.put("store_WEEKS", "1");
		ActivityController<a01menu> menuController = Robolectric.buildActivity(a01menu.class).setup();
		a01menu menu = menuController.get();
		Fields.until(() -> menu.getListAdapter().getCount() == 2);
		assertEquals("第二週　話語的餵養", row(menu.getListView(), 1));

		shadowOf(menu.getListView()).performItemClick(1);
		Intent week = shadowOf(menu).getNextStartedActivity();
		// The tapped index is stored as text before a03menu starts.
		assertEquals("1", Fields.get("a01position"));
		// The extra keeps the full key with its "002," prefix, while the row shows it without the
		// prefix.
		assertEquals("002,第二週　話語的餵養", week.getStringExtra("TitleSTR"));
		a03menu tracks = Robolectric.buildActivity(a03menu.class, week).setup().get();
		assertEquals(2, tracks.getListAdapter().getCount());
		assertEquals("第二週-2　默想與應用", row(tracks.getListView(), 1));

		// Back from the settings with 前 3 週: the kept plist is listed again with four weeks.
		shadowOf(menu).clickMenuItem(2);
		ActivityController<b02config> config = Robolectric.buildActivity(b02config.class, shadowOf(menu).getNextStartedActivity()).setup();
		((Spinner) config.get().findViewById(R.id.spinner_WEEKS)).setSelection(3);
		shadowOf(Looper.getMainLooper()).idle();
		config.pause().stop().destroy();
		// Restarting runs onStart again, which reads store_WEEKS 3 and lists four weeks from the
		// plist already held.
		menuController.pause().stop().restart().start().resume();
		assertEquals(4, menu.getListAdapter().getCount());
		assertEquals("第四週　盼望與安息", row(menu.getListView(), 3));
	}

	/** a01menu turns the plist it fetches into XML and parses that XML again: a UID must survive it. */
	@Test
	public void aUidOfABinaryPlistBecomesHexDigitsInTheXml() throws Exception {
		NSDictionary dict = new NSDictionary();
		// The two bytes 0 and 0xff come back as the hex text "00ff" after the XML round trip.
		dict.put("uid", new UID("uid", new byte[] { 0, (byte) 0xff }));
		String xml = PropertyListParser.parse(BinaryPropertyListWriter.writeToArray(dict)).toXMLPropertyList();
		assertEquals("00ff", ((NSDictionary) PropertyListParser.parse(xml.getBytes())).objectForKey("uid").toString());
	}

	@Test
	public void offlineTheMainMenuListsTheCachedCopyOrSaysThereIsNoData() throws Exception {
		Fields.licensed();
		ConnectivityManager cm = Fields.app().getSystemService(ConnectivityManager.class);
		android.net.NetworkInfo online = cm.getActiveNetworkInfo();
		// No network and no cached copy yet, so the menu can only show the no-data toast.
		shadowOf(cm).setActiveNetworkInfo(null);
		a01menu empty = Robolectric.setupActivity(a01menu.class);
		Fields.until(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals(empty.getString(R.string.str_nodata), ShadowToast.getTextOfLatestToast());

		shadowOf(cm).setActiveNetworkInfo(online);
		a01menu fetched = Robolectric.setupActivity(a01menu.class);
		// The fetch saves the plist to the cache. With store_WEEKS at its default of 0, one week
		// is listed.
		Fields.until(() -> fetched.getListAdapter().getCount() == 1);

		shadowOf(cm).setActiveNetworkInfo(null);
		// Offline again, the menu lists the copy saved by the fetch above.
		a01menu cached = Robolectric.setupActivity(a01menu.class);
		Fields.until(() -> cached.getListAdapter().getCount() == 1);
		assertEquals("第一週　生命的開始", row(cached.getListView(), 0));
	}

	@Test
	public void aboutFromTheMenuShowsTheVersionAndReleasesTheLicenceThroughTheResetForm() {
		Fields.licensed();
		a01menu menu = Robolectric.setupActivity(a01menu.class);
		// Item 3 opens the daily month list and item 0 opens About.
		shadowOf(menu).clickMenuItem(3);
		assertEquals(d01menu.class.getName(), started(menu));
		shadowOf(menu).clickMenuItem(0);
		Intent open = shadowOf(menu).getNextStartedActivity();
		assertEquals(About.class.getName(), open.getComponent().getClassName());

		About about = Robolectric.buildActivity(About.class, open).setup().get();
		assertEquals("Ver: 2.2.12 DRM", ((TextView) about.findViewById(tw.org.miroria.android.lifestudydrm.R.id.version)).getText().toString());
		about.findViewById(tw.org.miroria.android.lifestudydrm.R.id.release_license).performClick();
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Register_rst.class.getName(), started(about));
		assertTrue(about.isFinishing());
	}

	@Test
	public void dailyMonthListsItsAssetAndATapWritesThePlaylistForThePlayer() throws Exception {
		Fields.licensed();
		d01menu months = Robolectric.setupActivity(d01menu.class);
		assertEquals(12, months.getListAdapter().getCount());
		assertEquals(months.getString(R.string.app_name), ((TextView) months.findViewById(R.id.title_txt)).getText().toString());
		// Position 6 is the seventh month and is passed on as the 1-based string "7".
		shadowOf(months.getListView()).performItemClick(6);
		Intent month = shadowOf(months).getNextStartedActivity();
		assertEquals("7", month.getStringExtra("d01position"));

		d02menu days = Robolectric.buildActivity(d02menu.class, month).setup().get();
		assertEquals(days.getString(R.string.app_name), ((TextView) days.findViewById(R.id.title_txt)).getText().toString());
		NSDictionary asset = (NSDictionary) PropertyListParser.parse(days.getAssets().open("daily_07.plist"));
		// The day list has one row per key of the month's asset plist.
		assertEquals(asset.count(), days.getListAdapter().getCount());
		shadowOf(days.getListView()).performItemClick(0);
		assertEquals(b03player.class.getName(), started(days));
		NSArray written = (NSArray) PropertyListParser.parse(days.openFileInput(days.getString(R.string.a01toa02_plist)));
		// Tapping day 0 writes that day's array from the asset as the playlist and stores
		// PlayIndexID "0" with the full key as the title.
		assertEquals(asset.objectForKey("001,7月1日　彼此的服事"), written);
		assertEquals("0", Fields.get("PlayIndexID"));
		assertEquals("001,7月1日　彼此的服事", Fields.get("PlayTitleSTR"));
		b03player player = Robolectric.setupActivity(b03player.class);
		assertTrue(((TextView) player.findViewById(R.id.title_txt)).getText().toString().contains("7月1日"));
	}
}
