// Stand-in for com.webegg.itsc_client.ITSCPool (WebEgg ITSC client, not served by any registry): hands
// out up to maxSize clients to the servers of the given one; getClient gives null when all are out.
package com.webegg.itsc_client;

import java.util.Vector;

public class ITSCPool {

	private final int maxSize;
	private final ITSCClient prototype;
	private final Vector free = new Vector();
	private final Vector used = new Vector();

	public ITSCPool(int initSize, int maxSize, ITSCClient client) {
		this.maxSize = maxSize;
		this.prototype = client;
		for (int i = 0; i < initSize && i < maxSize; i++)
			free.addElement(client.copy());
	}

	public synchronized ITSCClient getClient() {
		ITSCClient c;
		if (!free.isEmpty()) {
			c = (ITSCClient) free.remove(free.size() - 1);
		} else if (used.size() < maxSize) {
			c = prototype.copy();
		} else {
			return null;
		}
		used.addElement(c);
		return c;
	}

	public synchronized void releaseClient(ITSCClient client) {
		if (used.removeElement(client))
			free.addElement(client);
	}
}
