/*
 * Follows the same pattern as the instrument variant but has no filter config. List-name,
 * filter-list and subscription calls are handed to a TickerMaxMinDataTableHandler, and the class
 * itself only caches a table of blank rows shaped by nid and fieldCount.
 */
package it.milevo.app.redux.application.manager;

import it.milevo.app.redux.application.handler.TickerMaxMinDataTableHandler;
import it.milevo.app.redux.data.ArrayData;
import it.milevo.app.redux.data.TableDataI;
import it.milevo.app.redux.data.UpdatableTableData;
import it.milevo.app.redux.table.UpdateListener;

public class TickerMaxMinManager {
	
	private TableDataI emptyTicker;
	private TickerMaxMinDataTableHandler tickerMaxMinHandler;
	private int nid;
	private int fieldCount;

	public TickerMaxMinManager(TickerMaxMinDataTableHandler tickerMaxMinHandler, int nid, int fieldCount) {
		this.tickerMaxMinHandler = tickerMaxMinHandler;
		this.nid = nid;
		this.fieldCount = fieldCount;
	}
	
	/**
	 * Returns the cached table unchanged while numRow matches its row count, and otherwise
	 * rebuilds it with fresh rows of fieldCount nulls. Callers that alternate between two sizes
	 * therefore trigger a rebuild on every call.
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
	
	public String[] getTickerListNames(){
		return tickerMaxMinHandler.getTickerListNames();
	}

	public void unSubscribeAll(UpdateListener tickerListener) {
		tickerMaxMinHandler.unSubscribeAll(tickerListener);
	}

	public void loadFilterList(String[] list, UpdateListener tickerListener) {
		tickerMaxMinHandler.loadFilterList(list, tickerListener);
	}

	public void subscribeAll(UpdateListener tickerListener) {
		tickerMaxMinHandler.subscribeAll(tickerListener);
	}

}
