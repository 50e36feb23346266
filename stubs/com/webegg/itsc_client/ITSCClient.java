// Stand-in for com.webegg.itsc_client.ITSCClient (WebEgg ITSC client, not served by any registry).
// The ITSC history server and its protocol can't be had: a query answers an ITSCError naming the
// servers it would have asked, so the callers take their error path.
package com.webegg.itsc_client;

public class ITSCClient {

	private final Address[] addresses;
	private final int startIndex;
	private final int timeout;

	public ITSCClient(Address[] addresses, int startIndex, int timeout) {
		this.addresses = addresses;
		this.startIndex = startIndex;
		this.timeout = timeout;
	}

	/** A client to the same servers, for a pool. */
	ITSCClient copy() {
		return new ITSCClient(addresses, startIndex, timeout);
	}

	public ITSCAnswer query(ITSCRequest request) {
		return new ITSCError("no ITSC server available for " + request.getService() + "/" + request.getRecord()
				+ " at " + java.util.Arrays.asList(addresses));
	}
}
