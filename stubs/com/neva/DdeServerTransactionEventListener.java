// Stand-in for com.neva.DdeServerTransactionEventListener (Neva Coroutine DDE, not served by any
// registry).
package com.neva;

import java.util.EventListener;

public interface DdeServerTransactionEventListener extends EventListener {

	void onAdvStart(DdeServerTransactionEvent event) throws DdeServerTransactionRejectedException;

	void onAdvReq(DdeServerTransactionEvent event) throws DdeServerTransactionRejectedException;

	void onAdvStop(DdeServerTransactionEvent event) throws DdeServerTransactionRejectedException;

	void onException(DdeServerTransactionEvent event);

	void onExecute(DdeServerTransactionEvent event) throws DdeServerTransactionRejectedException;

	void onPoke(DdeServerTransactionEvent event) throws DdeServerTransactionRejectedException;

	void onRequest(DdeServerTransactionEvent event) throws DdeServerTransactionRejectedException;
}
