// Stand-in for de.nava.informa.parsers.FeedParser (Informa RSS library, not served by any
// registry): reads an RSS 0.9x/2.0, RSS 1.0 (RDF) or Atom feed with the JDK's XML parser.
package de.nava.informa.parsers;

import de.nava.informa.core.ChannelIF;
import de.nava.informa.core.ParseException;
import de.nava.informa.impl.basic.ChannelBuilder;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.time.OffsetDateTime;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class FeedParser {

	private static final String[] RFC822 = { "EEE, d MMM yyyy HH:mm:ss z", "EEE, d MMM yyyy HH:mm z",
			"d MMM yyyy HH:mm:ss z", "EEE, d MMM yyyy HH:mm:ss Z" };

	public static ChannelIF parse(ChannelBuilder builder, InputStream in) throws IOException, ParseException {
		Document doc;
		try {
			DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
			f.setNamespaceAware(true);
			doc = f.newDocumentBuilder().parse(in);
		} catch (IOException e) {
			throw e;
		} catch (Exception e) {
			throw new ParseException("feed not readable: " + e.getMessage(), e);
		}
		Element root = doc.getDocumentElement();
		String kind = name(root);
		Element channel;
		Element itemsParent;
		String itemName;
		if (kind.equals("rss")) {
			channel = child(root, "channel");
			itemsParent = channel;
			itemName = "item";
		} else if (kind.equals("RDF")) {
			channel = child(root, "channel");
			itemsParent = root;
			itemName = "item";
		} else if (kind.equals("feed")) {
			channel = root;
			itemsParent = root;
			itemName = "entry";
		} else {
			throw new ParseException("not a news feed: " + kind, null);
		}
		if (channel == null)
			throw new ParseException("feed without channel", null);
		URL location = url(link(channel, "self"));
		if (location == null)
			location = url(link(channel, null));
		ChannelIF c = builder.createChannel(text(child(channel, "title")), location);
		for (Node n = itemsParent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (!(n instanceof Element) || !name(n).equals(itemName))
				continue;
			Element e = (Element) n;
			Map<String, String> elements = new HashMap<String, String>();
			for (Node m = e.getFirstChild(); m != null; m = m.getNextSibling())
				if (m instanceof Element && !elements.containsKey(name(m)))
					elements.put(name(m), text((Element) m));
			String description = first(elements, "description", "summary", "content");
			String date = first(elements, "pubDate", "date", "published", "updated");
			builder.createItem(c, elements.get("title"), description, url(link(e, null)), date(date), elements);
		}
		return c;
	}

	private static String name(Node n) {
		return n.getLocalName() != null ? n.getLocalName() : n.getNodeName();
	}

	private static Element child(Element parent, String name) {
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling())
			if (n instanceof Element && name(n).equals(name))
				return (Element) n;
		return null;
	}

	private static String text(Element e) {
		return e == null ? null : e.getTextContent().trim();
	}

	/** The link of the element: its text (RSS), or the href of the Atom link with that rel. */
	private static String link(Element parent, String rel) {
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (!(n instanceof Element) || !name(n).equals("link"))
				continue;
			Element l = (Element) n;
			String href = l.getAttribute("href");
			String r = l.getAttribute("rel");
			if (rel == null) {
				if (href.length() == 0 && text(l).length() > 0)
					return text(l);
				if (href.length() > 0 && (r.length() == 0 || r.equals("alternate")))
					return href;
			} else if (rel.equals(r) && href.length() > 0) {
				return href;
			}
		}
		return null;
	}

	private static String first(Map<String, String> elements, String... names) {
		for (int i = 0; i < names.length; i++)
			if (elements.get(names[i]) != null)
				return elements.get(names[i]);
		return null;
	}

	private static URL url(String s) {
		if (s == null)
			return null;
		try {
			return new URL(s);
		} catch (MalformedURLException e) {
			return null;
		}
	}

	/** RFC 822 (RSS) or ISO 8601 (Atom, Dublin Core) dates; null when unreadable. */
	static Date date(String s) {
		if (s == null)
			return null;
		for (int i = 0; i < RFC822.length; i++) {
			try {
				return new SimpleDateFormat(RFC822[i], Locale.ENGLISH).parse(s);
			} catch (java.text.ParseException e) {
				// next pattern
			}
		}
		try {
			return Date.from(OffsetDateTime.parse(s).toInstant());
		} catch (RuntimeException e) {
			return null;
		}
	}
}
