// Stand-in for com.webegg.itsc_client.ITSCError (WebEgg ITSC client, not served by any registry).
package com.webegg.itsc_client;

public class ITSCError extends ITSCAnswer {

	private final String errorDesc;

	public ITSCError(String errorDesc) {
		this.errorDesc = errorDesc;
	}

	public int ofWhatType() {
		return 1;
	}

	public String getErrorDesc() {
		return errorDesc;
	}
}
