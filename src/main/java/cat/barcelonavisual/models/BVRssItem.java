package cat.barcelonavisual.models;

import android.util.Xml;

import es.selmeria.libraries.utils.Log;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * One news item of an RSS 2.0 feed: its title, description and link, as the feed gives them.
 */
public class BVRssItem {

	private static final String LOGTAG = "BVRssItem";

	private static final int TIMEOUT_CONEXION = 15 * 1000;
	private static final int TIMEOUT_LECTURA  = 30 * 1000;

	private static final String TAG_ITEM        = "item";
	private static final String TAG_TITLE       = "title";
	private static final String TAG_DESCRIPTION = "description";
	private static final String TAG_LINK        = "link";

	private String title;
	private String description;
	private String link;

	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public String getLink() {
		return link;
	}
	public void setLink(String link) {
		this.link = link;
	}

	/**
	 * Downloads the feed with an HTTP GET and reads its &lt;item&gt; elements in document order.
	 * Never returns null and throws nothing: a failed download gives an empty list, and a feed that
	 * breaks off keeps the items read before the error. Must not run on the main thread.
	 */
	public static ArrayList<BVRssItem> getRssItems(String feedUrl) {
		ArrayList<BVRssItem> items = new ArrayList<BVRssItem>();

		HttpURLConnection conexion = null;
		InputStream is = null;
		try {
			conexion = (HttpURLConnection) new URL(feedUrl).openConnection();
			conexion.setRequestMethod("GET");
			conexion.setConnectTimeout(TIMEOUT_CONEXION);
			conexion.setReadTimeout(TIMEOUT_LECTURA);
			conexion.setInstanceFollowRedirects(true);

			int codigo = conexion.getResponseCode();
			if (codigo != HttpURLConnection.HTTP_OK) {
				Log.e(LOGTAG, "Respuesta " + codigo + " de " + feedUrl);
				return items;
			}

			is = conexion.getInputStream();
			XmlPullParser parser = Xml.newPullParser();
			try {
				// Lets HTML entities such as &nbsp; in a sloppy feed through instead of failing.
				parser.setFeature("http://xmlpull.org/v1/doc/features.html#relaxed", true);
			} catch (XmlPullParserException e) {
				// The parser does not know the feature; a strict parse is still fine.
			}
			// A null encoding lets the parser take it from the XML declaration.
			parser.setInput(is, null);
			parsear(parser, items);

		} catch (XmlPullParserException e) {
			Log.e(LOGTAG, "Error leyendo el RSS de " + feedUrl, e);
		} catch (IOException e) {
			Log.e(LOGTAG, "Error descargando el RSS de " + feedUrl, e);
		} catch (RuntimeException e) {
			// A malformed URL or a parser failure must not reach the loader thread.
			Log.e(LOGTAG, "Error con el RSS de " + feedUrl, e);
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					// nada que hacer
				}
			}
			if (conexion != null) {
				conexion.disconnect();
			}
		}

		return items;
	}

	/**
	 * Walks the document and adds one item per &lt;item&gt;. The title, link and description of the
	 * channel itself are outside any item and are skipped.
	 */
	private static void parsear(XmlPullParser parser, ArrayList<BVRssItem> items)
			throws XmlPullParserException, IOException {
		BVRssItem item = null;

		int evento = parser.getEventType();
		while (evento != XmlPullParser.END_DOCUMENT) {
			if (evento == XmlPullParser.START_TAG) {
				String nombre = parser.getName();
				if (TAG_ITEM.equalsIgnoreCase(nombre)) {
					item = new BVRssItem();
				} else if (item != null) {
					if (TAG_TITLE.equalsIgnoreCase(nombre)) {
						item.setTitle(leerTexto(parser));
					} else if (TAG_DESCRIPTION.equalsIgnoreCase(nombre)) {
						item.setDescription(leerTexto(parser));
					} else if (TAG_LINK.equalsIgnoreCase(nombre)) {
						item.setLink(leerTexto(parser));
					}
				}
			} else if (evento == XmlPullParser.END_TAG) {
				if (item != null && TAG_ITEM.equalsIgnoreCase(parser.getName())) {
					items.add(item);
					item = null;
				}
			}
			evento = parser.next();
		}
	}

	/**
	 * Reads the text of the current element up to its end tag, trimmed. Text inside nested
	 * elements is kept and their tags dropped. The parser is left on the element's end tag; a
	 * document that ends first throws.
	 */
	private static String leerTexto(XmlPullParser parser) throws XmlPullParserException, IOException {
		StringBuilder texto = new StringBuilder();
		int profundidad = 1;
		while (profundidad > 0) {
			int evento = parser.next();
			if (evento == XmlPullParser.START_TAG) {
				profundidad++;
			} else if (evento == XmlPullParser.END_TAG) {
				profundidad--;
			} else if (evento == XmlPullParser.TEXT) {
				texto.append(parser.getText());
			} else if (evento == XmlPullParser.END_DOCUMENT) {
				throw new XmlPullParserException("Fin del documento dentro de <" + TAG_ITEM + ">");
			}
		}
		return texto.toString().trim();
	}
}
