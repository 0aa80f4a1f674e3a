/*
 * Robolectric tests of the MainTwitter posting screen against one server started for the whole
 * class. They cover the web view login, the token kept in the LGPrefsFile preferences, and the
 * composer that posts the text given as the "foto" extra. The login is completed by hand:
 * authorizeRedirect fetches the page the web view loaded without following redirects, and its
 * Location is passed to the web view client's shouldOverrideUrlLoading as if the page had
 * navigated there. A post is confirmed by polling the server's received statuses.
 */
package cat.barcelonavisual.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import cat.barcelonavisual.R;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.function.BooleanSupplier;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class MainTwitterTest {

	private static StandInServer server;

	@BeforeClass
	public static void server() {
		// Started once before any test, so every test shares its state, including the statuses
		// received.
		server = StandInServer.start(null);
	}

	@Test
	public void logsInThenPostsThePrefilledText() throws Exception {
		// The server is shared, so System.nanoTime makes each posted text unique and lets the
		// check find this test's post.
		String text = "Foto http://bcnvisual.bcn.cat/foto/101 " + System.nanoTime();
		MainTwitter activity = start(text);
		WebView webview = (WebView) activity.findViewById(R.id.webview);
		assertEquals(View.VISIBLE, webview.getVisibility());

		// The host's web view: open the authorize page, follow its redirect to the callback.
		String callback = authorizeRedirect(webview);
		// True means the activity handles the callback itself. It then finishes the login and
		// hides the web view, hence the wait.
		assertTrue(shadowOf(webview).getWebViewClient().shouldOverrideUrlLoading(webview, callback));
		waitFor(() -> webview.getVisibility() == View.GONE);

		// The id returned by the login is stored under "userId".
		assertEquals("4242", prefs().getString("userId", ""));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.tweet).getVisibility());
		assertEquals(text, ((EditText) activity.findViewById(R.id.tweet_texto)).getText().toString());
		activity.findViewById(R.id.tweet_button).performClick();
		waitFor(() -> server.statuses().contains(text));
	}

	@Test
	public void composerAtOnceWhenLoggedIn() throws Exception {
		// A stored user id together with an access token and secret skips the login: the web view
		// stays hidden and loads nothing.
		prefs().edit().putString("userId", "4242").putString("accessToken", "access-earlier").putString("accessTokenSecret", "s").commit();
		String text = "Ya conectado " + System.nanoTime();
		MainTwitter activity = start(text);
		WebView webview = (WebView) activity.findViewById(R.id.webview);
		assertEquals(View.GONE, webview.getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.tweet).getVisibility());
		assertNull(shadowOf(webview).getLastLoadedUrl());
		activity.findViewById(R.id.tweet_button).performClick();
		waitFor(() -> server.statuses().contains(text));
	}

	@Test
	public void tapWithoutTokenLogsInAndBringsTheComposerBack() throws Exception {
		// With a user id but no token, the composer shows, yet sending hides it and starts the
		// login instead of posting.
		prefs().edit().putString("userId", "4242").commit();
		MainTwitter activity = start("Sin token");
		WebView webview = (WebView) activity.findViewById(R.id.webview);
		activity.findViewById(R.id.tweet_button).performClick();
		assertEquals(View.GONE, activity.findViewById(R.id.tweet).getVisibility());
		String callback = authorizeRedirect(webview);
		shadowOf(webview).getWebViewClient().shouldOverrideUrlLoading(webview, callback);
		waitFor(() -> activity.findViewById(R.id.tweet).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, webview.getVisibility());
	}

	@Test
	public void deniedLoginStoresNothingAndCloses() throws Exception {
		MainTwitter activity = start("Denegado");
		WebView webview = (WebView) activity.findViewById(R.id.webview);
		String callback = authorizeRedirect(webview);
		// Keeps the callback's path but replaces the query with denied carrying the oauth_token,
		// which the activity treats as a refused login.
		String denied = callback.substring(0, callback.indexOf('?')) + "?denied=" + Uri.parse(callback).getQueryParameter("oauth_token");
		assertTrue(shadowOf(webview).getWebViewClient().shouldOverrideUrlLoading(webview, denied));
		waitFor(activity::isFinishing);
		assertEquals("", prefs().getString("userId", ""));
		assertFalse(prefs().contains("accessToken"));
	}

	private static MainTwitter start(String foto) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainTwitter.class).putExtra("foto", foto);
		return Robolectric.buildActivity(MainTwitter.class, intent).setup().get();
	}

	private static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("LGPrefsFile", 0);
	}

	/** Waits for the authorize page to be loaded in the web view and returns where it redirects. */
	private static String authorizeRedirect(WebView webview) throws Exception {
		// Waits until the web view has loaded a URL and then opens it directly. With redirects
		// off, the 302 and its Location header can be read.
		waitFor(() -> shadowOf(webview).getLastLoadedUrl() != null);
		HttpURLConnection c = (HttpURLConnection) new URL(shadowOf(webview).getLastLoadedUrl()).openConnection();
		c.setInstanceFollowRedirects(false);
		assertEquals(302, c.getResponseCode());
		return c.getHeaderField("Location");
	}

	private static void waitFor(BooleanSupplier done) throws InterruptedException {
		// At most 100 rounds of 50 ms, about five seconds, idling the main looper each round; the
		// final assert fails if done is still false.
		for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(done.getAsBoolean());
	}
}
