/*
 * parseXmlData does all its work on the calling thread. It parses the document straight from the
 * address, then fetches each icon one after another. Only after every app is built does it replace
 * the shared static list, so a failure part way through leaves the previous list untouched.
 */
package com.midevex.parachutelivewallpaper;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Reads the list of promoted apps, one element an app:
 * <pre>
 * &lt;apps&gt;
 *   &lt;app name="..." icon="icon address, may be relative to the XML's" url="store address"/&gt;
 * &lt;/apps&gt;
 * </pre>
 * Each icon is downloaded, and the whole list is put in MainActivity.appsList. A failed read or
 * download throws.
 */
public class XmlDataParser {

	public void parseXmlData(String xmlUrl) throws Exception {
		NodeList nodes = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(xmlUrl)
				.getElementsByTagName("app");
		List<App> apps = new ArrayList<App>();
		for (int i = 0; i < nodes.getLength(); i++) {
			Element element = (Element) nodes.item(i);
			App app = new App();
			app.setAppName(element.getAttribute("name"));
			app.setAppUrl(element.getAttribute("url"));
			// Resolving against xmlUrl turns a relative icon such as "icons/a.png" next to
			// ".../apps.xml" into ".../icons/a.png"; an absolute icon address is kept as it is.
			app.setImage(downloadImage(new URL(new URL(xmlUrl), element.getAttribute("icon"))));
			apps.add(app);
		}
		MainActivity.appsList = apps;
	}

	private Bitmap downloadImage(URL url) throws IOException {
		try (InputStream in = url.openStream()) {
			// decodeStream returns null for data it can't decode, so an App may hold a null image.
			return BitmapFactory.decodeStream(in);
		}
	}
}
