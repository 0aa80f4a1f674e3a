package cat.barcelonavisual.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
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
		assertEquals(first.getLink(), opened.getData().toString());
	}
}
