// Stand-in for de.nava.informa.impl.basic.ChannelBuilder (Informa RSS library, not served by any
// registry): makes the channels and items a parser reads; item ids are unique in the program, and an
// item read again (same channel, link and title) keeps its id, as the news window keys its texts by id.
package de.nava.informa.impl.basic;

import de.nava.informa.core.ChannelIF;
import de.nava.informa.core.ItemIF;

import java.net.URL;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class ChannelBuilder {

	private static final Map<String, Long> ids = new HashMap<String, Long>();

	public ChannelIF createChannel(String title, URL location) {
		return new Channel(title, location);
	}

	public ItemIF createItem(ChannelIF channel, String title, String description, URL link, Date date,
			Map<String, String> elements) {
		Item item = new Item(id(channel.getTitle() + "|" + link + "|" + title), channel, title, description, link, date, elements);
		((Channel) channel).items.add(item);
		return item;
	}

	private static synchronized long id(String pItem) {
		Long id = ids.get(pItem);
		if (id == null)
			ids.put(pItem, id = Long.valueOf(ids.size() + 1));
		return id.longValue();
	}
}
