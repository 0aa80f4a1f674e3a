package cat.barcelonavisual.models;

import android.util.Xml;

import es.selmeria.libraries.utils.Log;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * One news item of an RSS 2.0 feed: its title, description and link, as the feed gives them.
 */
public class BVRssItem {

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
	 * Downloads the feed and reads its &lt;item&gt; elements in order. Never returns null: a failed
	 * download gives an empty list, and a feed that breaks off keeps the items read before the
	 * error. The channel's own title, description and link are outside any item and are skipped.
	 */
	public static ArrayList<BVRssItem> getRssItems(String feedUrl) {
		ArrayList<BVRssItem> items = new ArrayList<BVRssItem>();
		try {
			InputStream is = new URL(feedUrl).openStream();
			try {
				XmlPullParser parser = Xml.newPullParser();
				parser.setInput(is, null);
				BVRssItem item = null;
				for (int evento = parser.getEventType(); evento != XmlPullParser.END_DOCUMENT; evento = parser.next()) {
					String nombre = parser.getName();
					if (evento == XmlPullParser.START_TAG && nombre.equals("item")) {
						item = new BVRssItem();
					} else if (evento == XmlPullParser.START_TAG && item != null) {
						if (nombre.equals("title")) {
							item.setTitle(parser.nextText().trim());
						} else if (nombre.equals("description")) {
							item.setDescription(parser.nextText().trim());
						} else if (nombre.equals("link")) {
							item.setLink(parser.nextText().trim());
						}
					} else if (evento == XmlPullParser.END_TAG && nombre.equals("item")) {
						items.add(item);
						item = null;
					}
				}
			} finally {
				is.close();
			}
		} catch (XmlPullParserException e) {
			Log.e("BVRssItem", "Error leyendo el RSS de " + feedUrl, e);
		} catch (IOException e) {
			Log.e("BVRssItem", "Error descargando el RSS de " + feedUrl, e);
		}
		return items;
	}
}
