// Stand-in for com.webegg.itsc_client.ITSCAnswer (WebEgg ITSC client, not served by any registry):
// what a query answers, an ITSCSerie (type 0) or an ITSCError (type 1).
package com.webegg.itsc_client;

public abstract class ITSCAnswer {

	public abstract int ofWhatType();
}
