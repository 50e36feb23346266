/*
 * Contract for services that turn a chart request and its statistic time info into a lookup
 * object; init must prepare any state before translateRequest is called.
 */
package it.milevo.app.charting.server.data;

import atg.nucleus.ServiceListener;

import it.milevo.app.charting.data.ChartRequest;
import it.milevo.app.charting.data.StatisticTimeInfo;
import it.milevo.util.IWException;

public interface RequestTranslator extends ServiceListener {
	
	Object translateRequest(ChartRequest request, StatisticTimeInfo sti) throws RequestTranslationException, IWException;
	
	void init();
}
