// Stand-in for com.neva.DdeServerConnectionEvent (Neva Coroutine DDE, not served by any
// registry): a conversation event of a DDE server.
package com.neva;

import java.util.EventObject;

public class DdeServerConnectionEvent extends EventObject {

	private final String service;
	private final String topic;
	private final Exception lastException;

	public DdeServerConnectionEvent(DdeServer source, String service, String topic, Exception lastException) {
		super(source);
		this.service = service;
		this.topic = topic;
		this.lastException = lastException;
	}

	public String getService() {
		return service;
	}

	public String getTopic() {
		return topic;
	}

	public Exception getLastException() {
		return lastException;
	}
}
