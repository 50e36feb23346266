// Stand-in for com.neva.DdeServerConnectionRejectedException (Neva Coroutine DDE, not served by
// any registry): thrown by a listener to refuse a DDE conversation.
package com.neva;

public class DdeServerConnectionRejectedException extends Exception {

	public DdeServerConnectionRejectedException() {
	}
}
