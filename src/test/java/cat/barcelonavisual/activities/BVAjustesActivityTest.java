/*
 * Exercises the settings screen through its views: the language dialog, the contact and recommend
 * mail choosers, the web link with and without an app to open it, and the version label. Started
 * intents are read back through the activity's shadow, and the mail ones through chosen, which
 * unwraps the chooser and checks its title.
 */
package cat.barcelonavisual.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.widget.CheckedTextView;
import android.widget.ListView;
import android.widget.TextView;

import cat.barcelonavisual.R;
import cat.barcelonavisual.constants.BVConstants;
import es.selmeria.libraries.utils.AtlActivityUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BVAjustesActivityTest {

	@Test
	public void languageChangeIsStoredAndClosesTheScreen() {
		ActivityController<BVAjustesActivity> controller = Robolectric.buildActivity(BVAjustesActivity.class).setup();
		BVAjustesActivity activity = controller.get();
		// On a fresh app the screen shows Català, and in the three-row dialog row 1, Català's, is
		// the checked one.
		assertEquals("Català", ((TextView) activity.findViewById(R.id.tvIdiomaSel)).getText().toString());

		activity.findViewById(R.id.idioma).performClick();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		ListView rows = dialog.getListView();
		assertEquals(3, rows.getAdapter().getCount());
		CheckedTextView catalan = (CheckedTextView) rows.getAdapter().getView(1, null, rows);
		assertTrue(catalan.isChecked());

		// Picking row 2 stores "en" in the IdiomaPrefs file, sets BVConstants.IDIOMA, raises
		// RESTART in the in-memory config (mode 0, CONFIG_TEMP) and closes the screen; a new
		// AtlActivityUtil can read the flag because temporary values live in the application.
		shadowOf(rows).performItemClick(2);
		assertEquals("en", activity.getSharedPreferences("IdiomaPrefs", 0).getString("Idioma", null));
		assertEquals("en", BVConstants.IDIOMA);
		assertTrue(new AtlActivityUtil(RuntimeEnvironment.getApplication()).getBooleanConfigValue("RESTART", 0));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void contactAndRecommendOpenAnEmailChooser() {
		BVAjustesActivity activity = Robolectric.buildActivity(BVAjustesActivity.class).setup().get();

		activity.findViewById(R.id.contacta).performClick();
		Intent mail = chosen(activity, activity.getString(R.string.BVAjustesActivity_contactar_email_titulo_selector));
		// Both buttons wrap an ACTION_SEND in a chooser; they differ in chooser title, recipient,
		// subject and body, each compared with the screen's string resources.
		assertArrayEquals(new String[] {"contact@example.org"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
		assertEquals(activity.getString(R.string.BVAjustesActivity_contactar_email_asunto), mail.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals(activity.getString(R.string.BVAjustesActivity_contactar_email_cuerpo), mail.getStringExtra(Intent.EXTRA_TEXT));

		activity.findViewById(R.id.recomienda).performClick();
		mail = chosen(activity, activity.getString(R.string.BVAjustesActivity_recomendar_email_titulo_selector));
		assertArrayEquals(new String[] {""}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
		assertEquals(activity.getString(R.string.BVAjustesActivity_recomendar_email_asunto), mail.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals(activity.getString(R.string.BVAjustesActivity_recomendar_email_cuerpo), mail.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void webOpensTheSiteOrToastsWhenNothingCanOpenIt() {
		BVAjustesActivity activity = Robolectric.buildActivity(BVAjustesActivity.class).setup().get();
		activity.findViewById(R.id.visita).performClick();
		Intent web = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, web.getAction());
		assertEquals("http://bcnvisual.bcn.cat/", web.getDataString());

		// checkActivities(true) makes startActivity throw when nothing resolves the intent, and
		// the screen answers with a toast that names the address.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		activity.findViewById(R.id.visita).performClick();
		assertEquals("Error lanzando web: http://bcnvisual.bcn.cat/", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void showsTheAppVersion() {
		BVAjustesActivity activity = Robolectric.buildActivity(BVAjustesActivity.class).setup().get();
		// Compared exactly, so a change to the app's version values or to how the screen formats
		// them fails here.
		assertEquals("1.0 (1)", ((TextView) activity.findViewById(R.id.tvVersion)).getText().toString());
	}

	/** The intent inside the chooser the screen started last, after checking the chooser's title. */
	private static Intent chosen(BVAjustesActivity activity, String title) {
		// getNextStartedActivity removes the intent it returns, so each call checks the next
		// chooser in order.
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals(title, chooser.getCharSequenceExtra(Intent.EXTRA_TITLE).toString());
		// The typed getParcelableExtra needs API 33 or later at runtime.
		Intent inner = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
		assertEquals(Intent.ACTION_SEND, inner.getAction());
		return inner;
	}
}
