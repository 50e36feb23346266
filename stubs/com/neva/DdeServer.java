// Stand-in for com.neva.DdeServer (Neva Coroutine DDE, a Windows native library not served by any
// registry). DDE conversations come from Windows programs, which this stand-in can't reach: the
// server registers its service name with its listeners on start and unregisters on stop; no client
// ever connects, so advises find no conversation to go to.
package com.neva;

import java.util.Hashtable;
import java.util.Vector;

public class DdeServer {

	private static final Hashtable clipboardFormats = new Hashtable();
	/** First id Windows gives a registered clipboard format. */
	private static int nextFormat = 0xC000;

	private String service;
	private boolean running;
	private final Vector connectionListeners = new Vector();
	private final Vector transactionListeners = new Vector();

	/** The id of the named clipboard format; one name always gets the same id. */
	public static synchronized int ddeRegisterClipboardFormat(String name) {
		// Ids come from a counter kept in this JVM, and names are matched with their exact case,
		// whereas Windows shares registered formats across processes and compares their names
		// without regard to case.
		Integer id = (Integer) clipboardFormats.get(name);
		if (id == null)
			clipboardFormats.put(name, id = Integer.valueOf(nextFormat++));
		return id.intValue();
	}

	public void setService(String service) {
		this.service = service;
	}

	public void addDdeServerConnectionEventListener(DdeServerConnectionEventListener l) {
		connectionListeners.addElement(l);
	}

	public void addDdeServerTransactionEventListener(DdeServerTransactionEventListener l) {
		transactionListeners.addElement(l);
	}

	public synchronized void start() throws Exception {
		if (service == null)
			throw new Exception("DDE service name not set");
		running = true;
		for (int i = 0; i < connectionListeners.size(); i++)
			((DdeServerConnectionEventListener) connectionListeners.elementAt(i))
					.onRegister(new DdeServerConnectionEvent(this, service, null, null));
	}

	public synchronized void stop() {
		if (!running)
			return;
		running = false;
		for (int i = 0; i < connectionListeners.size(); i++)
			((DdeServerConnectionEventListener) connectionListeners.elementAt(i))
					.onUnregister(new DdeServerConnectionEvent(this, service, null, null));
	}

	/** Tells the conversations advising on the item that its data changed; there are none. */
	public void postAdvise(String topic, String item) {
	}
}
