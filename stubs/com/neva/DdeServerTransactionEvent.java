// Stand-in for com.neva.DdeServerTransactionEvent (Neva Coroutine DDE, not served by any
// registry): a transaction on an item of a topic, in a clipboard format; a request is answered by
// setting the requested data.
package com.neva;

import java.util.EventObject;

public class DdeServerTransactionEvent extends EventObject {

	private final String topic;
	private final String item;
	private final int format;
	private final Exception lastException;
	private byte[] requestedData;

	public DdeServerTransactionEvent(DdeServer source, String topic, String item, int format, Exception lastException) {
		super(source);
		this.topic = topic;
		this.item = item;
		this.format = format;
		this.lastException = lastException;
	}

	public String getTopic() {
		return topic;
	}

	public String getItem() {
		return item;
	}

	public int getFormat() {
		return format;
	}

	public Exception getLastException() {
		return lastException;
	}

	public void setRequestedData(byte[] data) {
		// The data is only kept; this stub has no client to answer with it.
		requestedData = data;
	}
}
