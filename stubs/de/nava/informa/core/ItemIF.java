// Stand-in for de.nava.informa.core.ItemIF (Informa RSS library, not served by any registry): one
// news item of a feed.
package de.nava.informa.core;

import java.net.URL;
import java.util.Date;

public interface ItemIF {

	long getId();

	ChannelIF getChannel();

	String getTitle();

	String getDescription();

	URL getLink();

	/** Publication date, null when the feed gives none that can be read. */
	Date getDate();

	/** When the item was read. */
	Date getFound();

	/** The text of the item's element of that name, null when absent. */
	String getElementValue(String name);
}
