/*
 * Registers condition and Fields pairs and picks the Fields for a request.
 */
package it.milevo.app.charting.server.data.itsc;

import it.milevo.app.charting.data.ChartRequest;

public interface FieldsMatcher
{
	public void registerPair(Condition condition, Fields fields);
	public Fields match(ChartRequest request);
}
