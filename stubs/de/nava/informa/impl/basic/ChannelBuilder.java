// Stand-in for de.nava.informa.impl.basic.ChannelBuilder (Informa RSS library, not served by any
// registry): makes the channels and items a parser reads; item ids are unique in the program.
package de.nava.informa.impl.basic;

import de.nava.informa.core.ChannelIF;
import de.nava.informa.core.ItemIF;

import java.net.URL;
import java.util.Date;
import java.util.Map;

public class ChannelBuilder {

	private static long lastId;

	public ChannelIF createChannel(String title, URL location) {
		return new Channel(title, location);
	}

	public ItemIF createItem(ChannelIF channel, String title, String description, URL link, Date date,
			Map<String, String> elements) {
		Item item = new Item(nextId(), channel, title, description, link, date, elements);
		((Channel) channel).items.add(item);
		return item;
	}

	private static synchronized long nextId() {
		return ++lastId;
	}
}
