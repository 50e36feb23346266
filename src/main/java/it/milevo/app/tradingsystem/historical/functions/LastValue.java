package it.milevo.app.tradingsystem.historical.functions;

import ilog.views.chart.data.IlvDataSet;

import it.milevo.app.tradingsystem.historical.HistoricalInfo;
import it.milevo.util.datastore.DataTable;
import it.milevo.util.datastore.DataTableListener;

/**
 * This class implements a model of a Value referred to a value of a market data set, 
 * i.e. like Price, Volume.
 *
 */

public class LastValue implements ComparableValue, DataTableListener{
	private double lastPrice;
	/**
	 * Defaults to column 0 until setPriceColIndex is called.
	 */
	private byte priceIdx;
	/*
	 * @see it.milevo.app.tradingsystem.historical.functions.ComparableValue#getData()
	 */
	public double[] getData() {
		return new double[]{lastPrice};
	}
	
	/**
	 * Reads the last close point and not lastPrice, which only feeds getData. An empty data set
	 * gives index -1.
	 */
	public double computeValue(HistoricalInfo info, long time, double price,
			long volume) {
		//(the last observation price in the data source is taken) 
		IlvDataSet ds = info.getDs().getCloseDataSet();
		return ds.getYData(ds.getDataCount()-1);
	}

	public void setPriceColIndex(byte priceColumnIndex) {
		this.priceIdx = priceColumnIndex; 
		
	}

	public void update(DataTable table, Object[] columnValues) {
		// priceIdx must be a valid index into the row, and the value there must be a Number.
		if (columnValues!=null && columnValues[priceIdx]!=null){
			lastPrice = ((Number)columnValues[priceIdx]).doubleValue();
		}		
	}

	public void update(DataTable table, Object[] rowId, byte[] columnIndex,
			Object[] columnValue) {
		if (rowId==null || rowId.length <1 || columnIndex==null){
			return ;
		}
		// The -1 sentinel leaves lastPrice unchanged when the price column is absent. Zero or
		// negative prices are never stored by this path.
		double newPrice=-1.0d;
		for (int i=0; i<columnIndex.length; ++i){
			if ( columnIndex[i]==priceIdx){
				newPrice = ((Number)columnValue[i]).doubleValue();
				break;
			}
		}
		
		if (newPrice<=0){
			return;
		}
		lastPrice=newPrice; 
	}

	public void update(DataTable table, Object[] rowId, byte columnIndex, Object columnValue) {
		
	}

	public void asyncUpdate(DataTable table, Object[] values){
		
	}
}
