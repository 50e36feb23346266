/*
 * Callback receiving saved tickers and instruments, a template name and an append flag.
 */
package it.milevo.app.redux.application.config;

import java.util.Vector;

public interface OnTickersInstrumentsSaved {

	void onChanged(Vector<String> tickers, Vector<String> instruments, String templateName,
			boolean append);
}
