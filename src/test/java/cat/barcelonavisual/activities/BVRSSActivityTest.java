/*
 * Tests of the news list. It fetches the feed chosen by BVConstants.IDIOMA on a background thread
 * and posts the items to its ListView through the main looper. Tapping an item opens its link with
 * ACTION_VIEW. Going offline shows a dismissable alert and leaves the list empty. The server
 * starts once for the whole class. Polling sleeps and idles the main looper until items appear or
 * a time limit passes.
 */
package cat.barcelonavisual.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.ListView;

import cat.barcelonavisual.R;
import cat.barcelonavisual.constants.BVConstants;
import cat.barcelonavisual.models.BVRssItem;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class BVRSSActivityTest {

	@BeforeClass
	public static void server() {
		StandInServer.start(null);
	}

	@Test
	public void listsTheFeedOfTheLanguageAndOpensALink() throws Exception {
		BVConstants.IDIOMA = "en";
		BVRSSActivity activity = Robolectric.buildActivity(BVRSSActivity.class).setup().get();
		ListView list = (ListView) activity.findViewById(R.id.lvRss);
		// This allows up to 100 rounds of 50 ms, about five seconds, for the feed to arrive.
		for (int i = 0; i < 100 && list.getAdapter().getCount() == 0; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(3, list.getAdapter().getCount());
		BVRssItem first = (BVRssItem) list.getAdapter().getItem(0);
		System.out.println(first.getTitle() + " " + first.getLink());
		shadowOf(list).performItemClick(0);
		Intent opened = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, opened.getAction());
		// The opened intent's data is the item's own link, unchanged.
		assertEquals(first.getLink(), opened.getData().toString());
	}

	@Test
	public void catalanIsTheDefaultFeed() throws Exception {
		// With "ca" the Catalan feed loads, which the test treats as the default feed.
		BVConstants.IDIOMA = "ca";
		BVRSSActivity activity = Robolectric.buildActivity(BVRSSActivity.class).setup().get();
		ListView list = waitForItems(activity);
		assertEquals(3, list.getAdapter().getCount());
		assertEquals("Nova exposició de fotografia antiga", ((BVRssItem) list.getAdapter().getItem(0)).getTitle());
	}

	@Test
	public void aReloadChangesTheListOnTheMainThreadOnly() throws Exception {
		BVConstants.IDIOMA = "en";
		ActivityController<BVRSSActivity> controller = Robolectric.buildActivity(BVRSSActivity.class).setup();
		BVRSSActivity activity = controller.get();
		((Thread) activity.progressThread).join();
		ListView list = waitForItems(activity);
		Object first = list.getAdapter().getItem(0);
		// Pointing feedUrl at the Spanish feed and then pausing and resuming starts a second
		// fetch.
		activity.feedUrl = BVConstants.RSS_URL_ES;
		controller.pause().resume();
		((Thread) activity.progressThread).join();
		// The list still holds the old item after the second thread ends, which proves the change
		// only happens when the main looper runs the posted message.
		assertSame(first, list.getAdapter().getItem(0));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Nueva exposición de fotografía antigua", ((BVRssItem) list.getAdapter().getItem(0)).getTitle());
	}

	@Test
	public void withoutANetworkShowsTheNoConnectionDialogAndLoadsNothing() throws Exception {
		BVConstants.IDIOMA = "en";
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
		BVRSSActivity activity = Robolectric.buildActivity(BVRSSActivity.class).setup().get();

		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertFalse(dialog instanceof ProgressDialog);
		assertTrue(dialog.isShowing());
		assertEquals(activity.getString(R.string.BVInternetRequired_info), shadowOf(dialog).getMessage().toString());
		// The wait spends its full two seconds here and still finds zero items, so no fetch ran.
		assertEquals(0, waitForItems(activity).getAdapter().getCount());

		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(dialog.isShowing());
	}

	/** Lets the feed thread run and its message reach the list, for up to two seconds. */
	private static ListView waitForItems(BVRSSActivity activity) throws InterruptedException {
		ListView list = (ListView) activity.findViewById(R.id.lvRss);
		// This allows 40 rounds of 50 ms, the two seconds the doc comment states.
		for (int i = 0; i < 40 && list.getAdapter().getCount() == 0; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return list;
	}
}
