// Stand-in for com.neva.DdeServerTransactionEventAdaptor (Neva Coroutine DDE, not served by any
// registry): a listener that ignores every transaction.
package com.neva;

public class DdeServerTransactionEventAdaptor implements DdeServerTransactionEventListener {

	public void onAdvStart(DdeServerTransactionEvent event) throws DdeServerTransactionRejectedException {
	}

	public void onAdvReq(DdeServerTransactionEvent event) throws DdeServerTransactionRejectedException {
	}

	public void onAdvStop(DdeServerTransactionEvent event) throws DdeServerTransactionRejectedException {
	}

	public void onException(DdeServerTransactionEvent event) {
	}

	public void onExecute(DdeServerTransactionEvent event) throws DdeServerTransactionRejectedException {
	}

	public void onPoke(DdeServerTransactionEvent event) throws DdeServerTransactionRejectedException {
	}

	public void onRequest(DdeServerTransactionEvent event) throws DdeServerTransactionRejectedException {
	}
}
