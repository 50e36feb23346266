// Stand-in for com.neva.DdeServerConnectionEventAdaptor (Neva Coroutine DDE, not served by any
// registry): a listener that accepts every conversation and ignores the events.
package com.neva;

public class DdeServerConnectionEventAdaptor implements DdeServerConnectionEventListener {

	public void onConnect(DdeServerConnectionEvent event) throws DdeServerConnectionRejectedException {
	}

	public void onConnectConfirm(DdeServerConnectionEvent event) {
	}

	public void onDisconnect(DdeServerConnectionEvent event) {
	}

	public void onException(DdeServerConnectionEvent event) {
	}

	public void onRegister(DdeServerConnectionEvent event) {
	}

	public void onUnregister(DdeServerConnectionEvent event) {
	}
}
