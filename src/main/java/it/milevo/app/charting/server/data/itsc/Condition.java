/*
 * Predicate over a chart request used to choose which Fields apply.
 */
package it.milevo.app.charting.server.data.itsc;

import it.milevo.app.charting.data.ChartRequest;

public interface Condition
{
	public boolean isValid(ChartRequest request);
}
