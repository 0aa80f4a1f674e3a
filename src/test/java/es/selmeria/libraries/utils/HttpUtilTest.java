package es.selmeria.libraries.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import cat.barcelonavisual.constants.BVConstants;

import java.io.FileNotFoundException;
import java.net.UnknownHostException;
import java.util.Collections;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class HttpUtilTest {

	@BeforeClass
	public static void server() {
		StandInServer.start(null);
	}

	@Test
	public void getReadsTheBodyAndAppendsTheQueryString() throws Exception {
		// A null query fetches the URL as it is. The RSS body is expected in full, items included.
		String feed = new HttpUtil().get(BVConstants.RSS_URL_EN, null).toString();
		assertTrue(feed, feed.contains("<rss") && feed.contains("<item>"));

		// The query "idfam=2&lang=en" filters the groups, so grupo_21 appears and grupo_11 does
		// not.
		String groups = new HttpUtil().get(BVConstants.URL_WS + "grupos", new StringBuilder("idfam=2&lang=en")).toString();
		assertTrue(groups, groups.contains("grupo_21.jpg"));
		assertFalse(groups, groups.contains("grupo_11.jpg"));
	}

	@Test
	public void postSendsTheFormAndWithoutParamsAnEmptyBody() throws Exception {
		// With lang=ca the server answers with the Catalan text.
		String ca = new HttpUtil().post(BVConstants.URL_WS + "listfamilias", Collections.singletonMap("lang", "ca"));
		assertTrue(ca, ca.startsWith("{\"listFamilias\"") && ca.contains("Barcelona ahir"));
		// Null params still make a valid post, and the answer then carries the Spanish text
		// instead.
		String noParams = new HttpUtil().post(BVConstants.URL_WS + "listfamilias", null);
		assertTrue(noParams, noParams.contains("Barcelona ayer"));
		// the stand-in's status update answers with the text it read
		String sent = new HttpUtil().post("http://api.twitter.com/1.1/statuses/update.json", Map.of("oauth_token", "t", "status", "Plaça Reial"));
		// The "ç" coming back intact shows the form and the reply keep non-ASCII text.
		assertTrue(sent, sent.contains("\"Plaça Reial\""));
	}

	@Test
	public void failuresReachTheCaller() {
		// Hosts under ".invalid" never resolve, so both get and post are expected to throw
		// UnknownHostException.
		assertThrows(UnknownHostException.class, () -> new HttpUtil().get("http://unknown.invalid/rss", null));
		assertThrows(UnknownHostException.class, () -> new HttpUtil().post("http://unknown.invalid/webservice/grupos", null));
		// A photo the server lacks surfaces as FileNotFoundException rather than as an empty body.
		assertThrows(FileNotFoundException.class, () -> new HttpUtil().get(BVConstants.URL_FOTO + "none.jpg", null));
	}
}
