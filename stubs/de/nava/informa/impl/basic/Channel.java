// Stand-in for de.nava.informa.impl.basic.Channel (Informa RSS library, not served by any
// registry).
package de.nava.informa.impl.basic;

import de.nava.informa.core.ChannelIF;
import de.nava.informa.core.ItemIF;

import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class Channel implements ChannelIF {

	private final String title;
	private final URL location;
	final List<ItemIF> items = new ArrayList<ItemIF>();

	Channel(String title, URL location) {
		this.title = title;
		this.location = location;
	}

	public String getTitle() {
		return title;
	}

	public URL getLocation() {
		return location;
	}

	public Collection<ItemIF> getItems() {
		return items;
	}
}
