package cat.barcelonavisual.activities;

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

@RunWith(RobolectricTestRunner.class)
public class BVAjustesActivityTest {

	@Test
	public void languageChangeIsStoredAndClosesTheScreen() {
		ActivityController<BVAjustesActivity> controller = Robolectric.buildActivity(BVAjustesActivity.class).setup();
		BVAjustesActivity activity = controller.get();
		assertEquals("Català", ((TextView) activity.findViewById(R.id.tvIdiomaSel)).getText().toString());

		activity.findViewById(R.id.idioma).performClick();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		ListView rows = dialog.getListView();
		assertEquals(3, rows.getAdapter().getCount());
		CheckedTextView catalan = (CheckedTextView) rows.getAdapter().getView(1, null, rows);
		assertTrue(catalan.isChecked());

		shadowOf(rows).performItemClick(2);
		assertEquals("en", activity.getSharedPreferences("IdiomaPrefs", 0).getString("Idioma", null));
		assertEquals("en", BVConstants.IDIOMA);
		assertTrue(new AtlActivityUtil(RuntimeEnvironment.getApplication()).getBooleanConfigValue("RESTART", 0));
		assertTrue(activity.isFinishing());
	}
}
