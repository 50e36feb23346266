/*
 * Named value source resolved against a chart request.
 */
package it.milevo.app.charting.server.data.itsc;

import it.milevo.app.charting.data.ChartRequest;

public interface Field
{
	public Object getValue(ChartRequest request);
	public String getName();
}
