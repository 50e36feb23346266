// Stand-in for de.nava.informa.impl.basic.Item (Informa RSS library, not served by any registry).
package de.nava.informa.impl.basic;

import de.nava.informa.core.ChannelIF;
import de.nava.informa.core.ItemIF;

import java.net.URL;
import java.util.Date;
import java.util.Map;

public class Item implements ItemIF {

	private final long id;
	private final ChannelIF channel;
	private final String title;
	private final String description;
	private final URL link;
	private final Date date;
	private final Date found = new Date();
	private final Map<String, String> elements;

	Item(long id, ChannelIF channel, String title, String description, URL link, Date date, Map<String, String> elements) {
		this.id = id;
		this.channel = channel;
		this.title = title;
		this.description = description;
		this.link = link;
		this.date = date;
		this.elements = elements;
	}

	public long getId() {
		return id;
	}

	public ChannelIF getChannel() {
		return channel;
	}

	public String getTitle() {
		return title;
	}

	public String getDescription() {
		return description;
	}

	public URL getLink() {
		return link;
	}

	public Date getDate() {
		return date;
	}

	public Date getFound() {
		return found;
	}

	public String getElementValue(String name) {
		return elements.get(name);
	}
}
