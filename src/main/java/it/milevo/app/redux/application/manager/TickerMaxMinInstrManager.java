/*
 * Sits between a ticker view and a TickerMaxMinInstrDataTableHandler. Subscription, filter-list,
 * name and period-detail calls pass straight to the handler. This class itself holds only the
 * current filter config and a cached table of blank rows, whose shape is fixed by the nid and
 * fieldCount given at construction.
 */
package it.milevo.app.redux.application.manager;

import it.milevo.app.redux.application.bean.InstrumentDetail;
import it.milevo.app.redux.application.bean.PeriodEnum;
import it.milevo.app.redux.application.bean.TickerMaxMinInstrFilterConfig;
import it.milevo.app.redux.application.handler.TickerMaxMinInstrDataTableHandler;
import it.milevo.app.redux.data.ArrayData;
import it.milevo.app.redux.data.TableDataI;
import it.milevo.app.redux.data.UpdatableTableData;
import it.milevo.app.redux.table.UpdateListener;
import it.milevo.util.IWException;

import java.util.Map;

public class TickerMaxMinInstrManager {
	
	/**
	 * Cached blank table, reused for as long as callers keep asking for the same row count.
	 */
	private TableDataI emptyTicker;
	private TickerMaxMinInstrDataTableHandler tickerMaxMinHandler;
	private int nid;
	private int fieldCount;
	
	private TickerMaxMinInstrFilterConfig filterConfig;

	public TickerMaxMinInstrManager(TickerMaxMinInstrDataTableHandler tickerMaxMinHandler, TickerMaxMinInstrFilterConfig filterConfig, int nid, int fieldCount) {
		this.tickerMaxMinHandler = tickerMaxMinHandler;
		this.nid = nid;
		this.fieldCount = fieldCount;
		
		this.filterConfig = filterConfig;
	}
	
	public TickerMaxMinInstrFilterConfig getFilterConfig() {
		return filterConfig;
	}

	/**
	 * Rebuilds the blank table only when none exists yet or the requested row count differs. For
	 * example, calls with 5, 5 and then 3 rows build the table twice, and the second call returns
	 * the very object built by the first. Each row is an ArrayData tagged with nid that holds
	 * fieldCount null values.
	 */
	public TableDataI getEmptyTicker(int numRow){
		if(emptyTicker == null || emptyTicker.getRowCount() != numRow){
			ArrayData[] array = new ArrayData[numRow];
			for (int i = 0; i < array.length; i++) {
				array[i] = new ArrayData(nid, new Object[fieldCount]);
			}
			emptyTicker = new UpdatableTableData(nid, array);
		}
		return emptyTicker;
	}
	
	public String[] getTickerInstrumentNames(){
		return tickerMaxMinHandler.getTickerInstrumentNames();
	}

	public void unSubscribeAll(UpdateListener tickerListener) {
		tickerMaxMinHandler.unSubscribeAll(tickerListener);
	}

	public void loadFilterList(String[] removed, String[] added, UpdateListener tickerListener) {
		tickerMaxMinHandler.loadFilterList(removed, added, tickerListener);
	}

	public void subscribeAll(UpdateListener tickerListener) {
		tickerMaxMinHandler.subscribeAll(tickerListener);
	}
	
	public Map<String, InstrumentDetail> getInstrumentDetailByPeriod(String[] instrumentIds, PeriodEnum periodEnum) throws IWException{
		return tickerMaxMinHandler.getInstrumentDetailByPeriod(instrumentIds, periodEnum);
	}

	/**
	 * Replaces the held config reference with the one passed in; no copy is taken here.
	 */
	public void setFilterConfig(TickerMaxMinInstrFilterConfig configClone) {
		filterConfig = configClone;
	}

}
