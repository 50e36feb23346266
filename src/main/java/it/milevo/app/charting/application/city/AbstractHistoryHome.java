/*
 * Contract for fetching recent history series for a request from an offset, and for listing the
 * markets it covers.
 */
package it.milevo.app.charting.application.city;

import it.milevo.app.charting.data.ChartRequest;
import it.milevo.app.charting.data.Series;
import it.milevo.util.IWException;

public interface AbstractHistoryHome {
    Series [] getLastHistory(ChartRequest request, long offset) throws IWException;
    String [] getHistoryMarkets();
}
