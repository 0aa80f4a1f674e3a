package start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import standin.StandInServer;

/**
 * Starts the app as its host would: the stand-in server, then the manifest's launcher activity,
 * following each activity a screen starts and tapping the views named in -Dstart.taps (id names,
 * comma separated; "grid:2" taps item 2 of an AdapterView). For each screen it prints the activity
 * and its visible texts and writes target/start/NN-Activity.png. -Dstart.data names another data
 * file for the stand-in server. It asserts nothing and is not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class StartApp {

	private int screens;

	@Test
	public void start() throws Exception {
		String data = System.getProperty("start.data", "");
		StandInServer.start(data.isEmpty() ? null : new File(data));
		List<String> taps = new ArrayList<String>();
		for (String tap : System.getProperty("start.taps", "").split(",")) {
			if (!tap.trim().isEmpty()) taps.add(tap.trim());
		}
		Application app = RuntimeEnvironment.getApplication();
		Intent next = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Activity activity = null;
		while (next != null && screens < 30) {
			activity = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
			next = settleAndShow(activity);
			while (next == null && !taps.isEmpty()) {
				String tap = taps.remove(0);
				if (!tap(activity, tap)) System.out.println("   (no view '" + tap + "' here)");
				next = settleAndShow(activity);
			}
		}
	}

	/** Waits until background work ends, shows the screen, and returns the intent it started, if any. */
	private Intent settleAndShow(Activity activity) throws Exception {
		String last = "";
		for (int quiet = 0, i = 0; quiet < 20 && i < 600; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Dialog dialog = ShadowDialog.getLatestDialog();
			String now = describe(activity.getWindow().getDecorView(), new StringBuilder())
					+ (dialog != null && dialog.isShowing() ? describe(dialog.getWindow().getDecorView(), new StringBuilder()) : "");
			boolean busy = dialog instanceof ProgressDialog && dialog.isShowing();
			quiet = (now.equals(last) && !busy) ? quiet + 1 : 0;
			last = now;
			Thread.sleep(50);
		}
		Dialog dialog = ShadowDialog.getLatestDialog();
		boolean dialogShown = dialog != null && dialog.isShowing();
		String name = String.format("%02d-%s", ++screens, activity.getClass().getSimpleName());
		System.out.println("== " + name + (activity.isFinishing() ? " (finishing)" : ""));
		printTexts(activity.getWindow().getDecorView(), "   ");
		if (dialogShown) printTexts(dialog.getWindow().getDecorView(), "   [dialog] ");
		writePng(activity, dialogShown ? dialog : null, new File("target/start/" + name + ".png"));
		return shadowOf(activity).getNextStartedActivity();
	}

	/** Taps the view with that id name, in the dialog on top first, then in the screen. */
	private static boolean tap(Activity activity, String tap) {
		String[] parts = tap.split(":");
		Dialog dialog = ShadowDialog.getLatestDialog();
		for (String pkg : Arrays.asList(activity.getPackageName(), "android")) {
			int id = activity.getResources().getIdentifier(parts[0], "id", pkg);
			View view = id == 0 ? null : dialog != null && dialog.isShowing() ? dialog.findViewById(id) : null;
			if (view == null && id != 0) view = activity.findViewById(id);
			if (view == null) continue;
			System.out.println("-> tap " + tap);
			if (parts.length > 1 && view instanceof AdapterView) {
				AdapterView<?> list = (AdapterView<?>) view;
				int pos = Integer.parseInt(parts[1]);
				list.performItemClick(list.getAdapter().getView(pos, null, list), pos, list.getItemIdAtPosition(pos));
			} else {
				view.performClick();
			}
			return true;
		}
		return false;
	}

	private static String describe(View view, StringBuilder out) {
		if (view instanceof TextView) out.append(((TextView) view).getText()).append('|');
		if (view instanceof AdapterView) out.append(((AdapterView<?>) view).getCount()).append('#');
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			out.append(group.getChildCount()).append('(');
			for (int i = 0; i < group.getChildCount(); i++) describe(group.getChildAt(i), out);
			out.append(')');
		}
		return out.toString();
	}

	private static void printTexts(View view, String prefix) {
		if (!view.isShown()) return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println(prefix + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) printTexts(((ViewGroup) view).getChildAt(i), prefix);
		}
	}

	/** The screen, with the dialog on top (if one shows) drawn over its middle. */
	private static void writePng(Activity activity, Dialog dialog, File file) throws Exception {
		View decor = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(Math.max(decor.getWidth(), 1), Math.max(decor.getHeight(), 1), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		decor.draw(canvas);
		if (dialog != null) {
			View top = dialog.getWindow().getDecorView();
			canvas.translate((bitmap.getWidth() - top.getWidth()) / 2f, (bitmap.getHeight() - top.getHeight()) / 2f);
			top.draw(canvas);
		}
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
