// Stand-in for com.webegg.itsc_client.Address (WebEgg ITSC history-server client, not served by any
// registry): host and port of an ITSC server.
package com.webegg.itsc_client;

public class Address {

	private final String server;
	private final int port;

	public Address(String server, int port) {
		this.server = server;
		this.port = port;
	}

	public String toString() {
		return server + ":" + port;
	}
}
