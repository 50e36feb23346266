// Stand-in for de.nava.informa.core.ChannelIF (Informa RSS library, not served by any registry):
// a news feed and its items.
package de.nava.informa.core;

import java.net.URL;
import java.util.Collection;

public interface ChannelIF {

	String getTitle();

	/** Where the feed is read from. */
	URL getLocation();

	Collection<ItemIF> getItems();
}
