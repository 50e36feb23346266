// Stand-in for com.neva.DdeServerTransactionRejectedException (Neva Coroutine DDE, not served by
// any registry): thrown by a listener to refuse a DDE transaction.
package com.neva;

public class DdeServerTransactionRejectedException extends Exception {

	public DdeServerTransactionRejectedException() {
	}
}
