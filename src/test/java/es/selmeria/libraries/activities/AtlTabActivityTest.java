/*
 * Checks AtlTabActivity.addTab through a small subclass that adds four tabs, each with a title id,
 * an icon id, both, or neither. A tab with neither is not added, and the others carry the given
 * label and icon. Every tab's content intent opens BVAjustesActivity, and the first tab added
 * becomes the current one.
 */
package es.selmeria.libraries.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.widget.TabHost;

import cat.barcelonavisual.R;
import cat.barcelonavisual.activities.BVAjustesActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowTabHost;

@RunWith(RobolectricTestRunner.class)
public class AtlTabActivityTest {

	public static class Tabs extends AtlTabActivity {
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// -1 stands for no resource, so these four calls cover every combination of title and
			// icon.
			addTab(this, "both", R.string.titulo_ajustes, R.drawable.mapa, BVAjustesActivity.class);
			addTab(this, "text", R.string.titulo_noticias, -1, BVAjustesActivity.class);
			addTab(this, "icon", -1, R.drawable.estrella, BVAjustesActivity.class);
			addTab(this, "none", -1, -1, BVAjustesActivity.class);
		}
	}

	// Robolectric's TabHost keeps the specs instead of building indicator views.
	@Test
	public void tabsAreAddedFromTextAndIconIdsAndSkippedWithNeither() {
		// Robolectric's tab specs are read by tag; "none" must have no spec at all.
		Tabs activity = Robolectric.buildActivity(Tabs.class).setup().get();
		ShadowTabHost host = shadowOf(activity.getTabHost());
		ShadowTabHost.ShadowTabSpec both = Shadow.extract(host.getSpecByTag("both"));
		ShadowTabHost.ShadowTabSpec text = Shadow.extract(host.getSpecByTag("text"));
		ShadowTabHost.ShadowTabSpec icon = Shadow.extract(host.getSpecByTag("icon"));
		assertNull(host.getSpecByTag("none"));

		// The labels are the default English strings behind titulo_ajustes and titulo_noticias.
		assertEquals("Settings", both.getIndicatorLabel());
		assertNotNull(both.getIndicatorIcon());
		assertEquals("News", text.getIndicatorLabel());
		assertNull(text.getIndicatorIcon());
		// A tab with only an icon gets an empty label, not null.
		assertEquals("", icon.getIndicatorLabel());
		assertNotNull(icon.getIndicatorIcon());
		assertEquals(BVAjustesActivity.class.getName(), icon.getContentAsIntent().getComponent().getClassName());
		// The tab added first is the one selected after setup.
		assertEquals("both", activity.getTabHost().getCurrentTabTag());
	}
}
