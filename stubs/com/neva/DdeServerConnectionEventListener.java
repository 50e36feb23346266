// Stand-in for com.neva.DdeServerConnectionEventListener (Neva Coroutine DDE, not served by any
// registry).
package com.neva;

import java.util.EventListener;

public interface DdeServerConnectionEventListener extends EventListener {

	void onConnect(DdeServerConnectionEvent event) throws DdeServerConnectionRejectedException;

	void onConnectConfirm(DdeServerConnectionEvent event);

	void onDisconnect(DdeServerConnectionEvent event);

	void onException(DdeServerConnectionEvent event);

	void onRegister(DdeServerConnectionEvent event);

	void onUnregister(DdeServerConnectionEvent event);
}
