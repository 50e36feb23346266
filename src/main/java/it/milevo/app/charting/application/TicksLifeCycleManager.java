/*
 * Turns raw tick updates from a data table into fixed eight-slot point arrays for a chart, for
 * either stock or forex requests. On its first call for each request type, normalizeUpdate builds
 * a column map that links each output slot to a table column. It then hands the update to the
 * stock or forex normalizer, which fills slots either from a full row (no index array) or from
 * only the columns an update carries. The last ask, bid and percentage-change values are kept in
 * fields between updates to fill gaps, and stopGraphic resets them. The getters read values back
 * out of produced arrays through the same map, and handleUpdateDataBeforeFiltering queues pushing
 * the last percentage change to the chart component.
 */
package it.milevo.app.charting.application;

import it.milevo.app.charting.application.city.AbstractHistoryHome;
import it.milevo.app.charting.application.city.ChartHome;
import it.milevo.app.charting.data.Column;
import it.milevo.app.charting.data.Series;
import it.milevo.util.IWException;
import it.milevo.util.datastore.ColumnMetaData;
import it.milevo.util.datastore.DataTable;

import java.util.Calendar;
import java.util.List;

public class TicksLifeCycleManager extends ChartingLifeCycleManager {
	/**
	 * Column maps for stock and forex requests, each built once by normalizeUpdate. The active one
	 * is picked by request.isForex(), and the getters assume it already exists.
	 */
	protected Column[] stock_cols;
	protected Column[] forex_cols;
	byte[] colsMetaDataIndex;
		
	/**
	 * Slot positions in every normalized point array; both maps and both normalizers use these
	 * same eight positions, so every array is eight long.
	 */
	private static final int TIME_COL_INDEX = 0;
	private static final int PRICE_COL_INDEX = 1;
	private static final int REFERENCEPRICE_COL_INDEX = PRICE_COL_INDEX + 1;
	private static final int VOLUME_COL_INDEX = REFERENCEPRICE_COL_INDEX + 1;
	private static final int PERCENTAGECHANGE_COL_INDEX = VOLUME_COL_INDEX + 1;
	private static final int ASK_PRICE_COL_INDEX = PERCENTAGECHANGE_COL_INDEX + 1;
	private static final int BID_PRICE_COL_INDEX = ASK_PRICE_COL_INDEX + 1;
	private static final int BIDASK_TIME_COL_INDEX = BID_PRICE_COL_INDEX + 1;
	

	private Calendar cal;	
	
		
	/**
	 * In the incremental stock path a traded price equal to this is ignored, leaving the slot at
	 * -9999.
	 */
	private static final double INVALID_PRICE_VALUE = 0.0;
	/**
	 * -9999 marks a slot with no value. The last* fields start at it and stopGraphic resets them
	 * to it, so bid or ask filled in before any real quote carry -9999.
	 */
	private final double undefValue = -9999.0;
	private double lastPercentageChange = -9999.0;
	private double lastBidPrice = -9999.0;
	private double lastAskPrice = -9999.0;	
	public TicksLifeCycleManager(ChartHome chartHome, AbstractHistoryHome historyComponent,
			ChartComponentBuilder chartBuilder,	DelayMarketResolver delayMarketResolver,ServerTimeI serverTime) {
		super(chartHome, historyComponent, chartBuilder,delayMarketResolver,serverTime);
		// The single Calendar made here is passed to every market-calendar call in
		// checkForValidDate.
		cal = Calendar.getInstance();
	}
	
	
	
	/**
	 * Reads the tick time out of a normalized array through the active column map. Returns -1 when
	 * the map has no time column or its slot lies outside the array.
	 */
	protected double getTickTime(double[] pendingPointsValue) {
		Column[] cols = request.isForex()?forex_cols:stock_cols;
		if (cols[TIME_COL_INDEX]==null) return -1;
		int columnIndex = cols[TIME_COL_INDEX].getIndex();
		if ((columnIndex>=0) && (columnIndex<=pendingPointsValue.length-1)) {
			double tickTime = pendingPointsValue[columnIndex];
			return tickTime;
		}
		return -1;
	}
	/**
	 * Same lookup as getTickTime, but for the bid/ask time slot.
	 */
	protected double getBidAskTickTime(double[] pendingPointsValue){
		Column[] cols = request.isForex()?forex_cols:stock_cols;
		if (cols[BIDASK_TIME_COL_INDEX]==null) return -1;
		int columnIndex = cols[BIDASK_TIME_COL_INDEX].getIndex();
		if ((columnIndex>=0) && (columnIndex<=pendingPointsValue.length-1)) {
			double tickTime = pendingPointsValue[columnIndex];
			return tickTime;
		}
		return -1;
	}
	protected double getRefPriceValue(double[] pendingPointsValue) {
		// Forex requests have no reference price, so -1 is returned without reading the array.
		if (request.isForex()) return -1;
		if (stock_cols[REFERENCEPRICE_COL_INDEX]==null) return -1;
		int columnIndex = stock_cols[REFERENCEPRICE_COL_INDEX].getIndex();
		if ((columnIndex>=0) && (columnIndex<=pendingPointsValue.length-1)) {
			double refValue = pendingPointsValue[columnIndex];
			return refValue;
		}
		return -1;
	}

	
	/**
	 * Looks the time column up by name in the series rather than through the column map, then
	 * reads row pos of the series' point values.
	 */
	protected double getTickTime(Series series, int pos) {
		int colIndex = Column.findColumn(series.getColumns(), "TIME").getIndex();
		double tickTime = series.getPointsValues()[pos][colIndex];
		return tickTime;
	}
	protected boolean checkForValidDate(long time) {
		// Restricted intraday views are checked against getOpenTime/getCloseTime, and every other
		// request against the market open and close. Both bounds are exclusive, so a tick exactly
		// at open or close is rejected.
		if ((request.isRestrictedView()) && (request.isIntradayFrequency())) { 
			return (time > marketCalendar.getOpenTime(cal).getTime())
					&& (time < marketCalendar.getCloseTime(cal).getTime());		

		} else
			return (time > marketCalendar.getMarketOpenTime(cal).getTime())
					&& (time < marketCalendar.getMarketCloseTime(cal).getTime());
	}
	
	/**
	 * Throws when called before normalizeUpdate has built the map for the current request type.
	 */
	protected Column[] getUpdateColumns() {
		Column[] cols = request.isForex()?forex_cols:stock_cols;
		if (cols == null)
			throw new IllegalStateException("columns[] object not created");
		return cols;
	}
	
	protected double[] normalizeUpdate(Object[] values,ColumnMetaData[] colsMetaData, byte[] indexes, 
			DataTable datatable) {
		
		try {
		
		    	
			// Each map is built only once; later calls reuse it even if a data table with other
			// metadata is passed.
			if (request.isForex()){
				if (forex_cols == null) {
					// Forex maps only time, ask, bid and bid/ask time to table columns, and the
					// other four get -1. Time and bid/ask time point at the same table column, so
					// one incoming value fills both.
					forex_cols = new Column[8];
					byte refIndex = datatable.getTableMetaData().getColumnIndex("40");
					forex_cols[TIME_COL_INDEX] = new Column("TIME",TIME_COL_INDEX, refIndex);			
					forex_cols[PRICE_COL_INDEX] = new Column("PRICE",PRICE_COL_INDEX, -1);
					forex_cols[REFERENCEPRICE_COL_INDEX] = new Column("REFERENCEPRICE",REFERENCEPRICE_COL_INDEX, -1);
					forex_cols[VOLUME_COL_INDEX] = new Column("VOLUME",VOLUME_COL_INDEX, -1);
					forex_cols[PERCENTAGECHANGE_COL_INDEX] = new Column("PERCENTAGECHANGE",PERCENTAGECHANGE_COL_INDEX, -1);
					refIndex = datatable.getTableMetaData().getColumnIndex("15");
					forex_cols[ASK_PRICE_COL_INDEX] = new Column("ASK", ASK_PRICE_COL_INDEX,refIndex);
					refIndex = datatable.getTableMetaData().getColumnIndex("10");
					forex_cols[BID_PRICE_COL_INDEX] = new Column("BID", BID_PRICE_COL_INDEX,refIndex);
					refIndex = datatable.getTableMetaData().getColumnIndex("40");
					forex_cols[BIDASK_TIME_COL_INDEX] = new Column("BIDASK_TIME",BIDASK_TIME_COL_INDEX, refIndex);		
				}
			} else if (stock_cols == null) {
				// Stock requests map all eight slots to table columns; time and bid/ask time again
				// share one table column.
				stock_cols = new Column[8];
				byte refIndex = datatable.getTableMetaData().getColumnIndex("40");
				stock_cols[TIME_COL_INDEX] = new Column("TIME",TIME_COL_INDEX, refIndex);			
				refIndex = datatable.getTableMetaData().getColumnIndex("42");
				stock_cols[PRICE_COL_INDEX] = new Column("PRICE",PRICE_COL_INDEX, refIndex);
				refIndex = datatable.getTableMetaData().getColumnIndex("51");
				stock_cols[REFERENCEPRICE_COL_INDEX] = new Column("REFERENCEPRICE",REFERENCEPRICE_COL_INDEX, refIndex);
				refIndex = datatable.getTableMetaData().getColumnIndex("58");
				stock_cols[VOLUME_COL_INDEX] = new Column("VOLUME",VOLUME_COL_INDEX, refIndex);
				refIndex = datatable.getTableMetaData().getColumnIndex("53");		
				
				
				stock_cols[PERCENTAGECHANGE_COL_INDEX] = new Column("PERCENTAGECHANGE",PERCENTAGECHANGE_COL_INDEX, refIndex);
				refIndex = datatable.getTableMetaData().getColumnIndex("15");
				stock_cols[ASK_PRICE_COL_INDEX] = new Column("ASK", ASK_PRICE_COL_INDEX,refIndex);
				refIndex = datatable.getTableMetaData().getColumnIndex("10");
				stock_cols[BID_PRICE_COL_INDEX] = new Column("BID", BID_PRICE_COL_INDEX,refIndex);
				refIndex = datatable.getTableMetaData().getColumnIndex("40");
				stock_cols[BIDASK_TIME_COL_INDEX] = new Column("BIDASK_TIME",BIDASK_TIME_COL_INDEX, refIndex);		
				
			}
			
				// Any failure, including a cast error on a value of an unexpected type, lands in
				// the catch below, which logs it and returns null instead of a point array.
				if (request.isForex()) return normalizeForexUpdate(values,indexes);
				else return normalizeTikerUpdate(values,indexes);
				
		}catch (Exception e) {
				e.printStackTrace();
				log.logError(this, e);	
				return null;
		}
	}
	/**
	 * Builds a forex point, returning an array only when a bid/ask time was found and null
	 * otherwise.
	 */
	private double[] normalizeForexUpdate(Object[] values, byte[] indexes) {
		double[] pointValues = new double[forex_cols.length];
		// Price, volume and percentage change are never filled from forex updates, so every
		// returned array keeps -9999 there, and reference price keeps 0.0.
		pointValues[PERCENTAGECHANGE_COL_INDEX] = -9999;
		pointValues[PRICE_COL_INDEX] = -9999;
		pointValues[VOLUME_COL_INDEX] = -9999;


		boolean foundTime = false;
		boolean foundPrice = false;
		boolean foundVolume = false;
		boolean foundBidAskTime = false;
		boolean foundAsk = false;
		boolean foundBid = false;

		// With no index array, values is a full row laid out like the table, so each slot reads
		// values at its column's referred position.
		if (indexes == null) {
			foundBidAskTime = true;
			foundAsk = true;
			foundBid = true;		
	    	
			// A missing time leaves the TIME slot at 0 and clears foundBidAskTime, which makes the
			// method return null.
			Object value = values[forex_cols[BIDASK_TIME_COL_INDEX].getReferredValue()];// getting other referred
																	// columns
			if (value == null) {
				pointValues[BIDASK_TIME_COL_INDEX] = -9999;
				foundBidAskTime = false;
			}
			else {
			pointValues[TIME_COL_INDEX] = ((Long) value).longValue();	
			pointValues[BIDASK_TIME_COL_INDEX] = ((Long) value).longValue();	
			}
			

			value = values[forex_cols[ASK_PRICE_COL_INDEX].getReferredValue()];// getting other referred
																	// columns
			if (value == null) {
				// A missing ask reuses the last known ask, and a present one becomes the new last
				// ask; bid below works the same way.
				value = new Double(lastAskPrice);

			} else {
				lastAskPrice = ((Number) value).doubleValue();

			}
			pointValues[ASK_PRICE_COL_INDEX] = (Double) value;
			
			value = values[forex_cols[BID_PRICE_COL_INDEX].getReferredValue()];// getting other referred
																				// columns
			if (value == null) {
				value = new Double(lastBidPrice);

			} else {
				lastBidPrice = ((Number) value).doubleValue();

			}
			pointValues[BID_PRICE_COL_INDEX] = (Double) value;

					
			
		} else {
			
			// With indexes, values[i] belongs to table column indexes[i]. Each entry is matched
			// against every map entry, so only the columns present in this update are touched.
			for (int i = 0; i < indexes.length; i++) {
				for (int j = 0; j < forex_cols.length; j++) {
					if ((forex_cols[j] != null)
							&& (indexes[i] == forex_cols[j].getReferredValue())) {
						
						// One incoming time value sets both the time slot and the bid/ask time
						// slot.
						if (forex_cols[j].getIndex() == BIDASK_TIME_COL_INDEX) {
							Long val = (Long) values[i];
							if (val != null) {
								foundBidAskTime = true;
								pointValues[TIME_COL_INDEX] = val.longValue();
								pointValues[forex_cols[j].getIndex()] = val.longValue();
							}
						} 
						else
							if (forex_cols[j].getIndex() == ASK_PRICE_COL_INDEX) {
							Double val = (Double) values[i];
							if (val == null) {
								val = new Double(lastAskPrice);
								foundAsk = false;
							} else {
								lastAskPrice = val.doubleValue();
								foundAsk = true;
							}
							pointValues[forex_cols[j].getIndex()] = val;
						}
						else
							if (forex_cols[j].getIndex() == BID_PRICE_COL_INDEX) {
								Double val = (Double) values[i];
								if (val == null) {
									val = new Double(lastBidPrice);
									foundBid = false;
								} else {
									lastBidPrice = val.doubleValue();
									foundBid = true;
								}
								pointValues[forex_cols[j].getIndex()] = val;
							}
					}
				}
			}
			
		}

		// final check
		if (foundBidAskTime){
			// Gaps in ask or bid are filled from the last values, which already include any value
			// seen in this update.
			if (!foundAsk) pointValues[ASK_PRICE_COL_INDEX] = lastAskPrice;
			if (!foundBid) pointValues[BID_PRICE_COL_INDEX] = lastBidPrice;	
			return pointValues;
		}
		else {
			if ((log.isLoggingDebug()) && (!foundVolume)) {
				pointValues[VOLUME_COL_INDEX] = 0;
				log.logDebug(this, "contract quantity not found in this update,using zero");
			}
		}
		return null;
	}
	/**
	 * Builds a stock point. Unlike the forex path, it accepts either a trade time or a bid/ask
	 * time and returns null only when both are missing.
	 */
	private double[] normalizeTikerUpdate(Object[] values, byte[] indexes) {
		double[] pointValues = new double[stock_cols.length];
		// Price and percentage change start at -9999, while reference price and volume stay 0.0
		// unless the update sets them.
		pointValues[PERCENTAGECHANGE_COL_INDEX] = -9999;
		pointValues[PRICE_COL_INDEX] = -9999;


		boolean foundTime = false;
		boolean foundPrice = false;
		boolean foundVolume = false;
		boolean foundBidAskTime = false;
		boolean foundAsk = false;
		boolean foundBid = false;

		// In the full-row case every flag starts true; only time, price and bid/ask time are
		// cleared, and only when their value is null.
		if (indexes == null) {
			foundPrice = true;
			foundTime = true;
			foundVolume = true;
			foundBidAskTime = true;
			foundAsk = true;
			foundBid = true;
	    	Object value = values[stock_cols[TIME_COL_INDEX].getReferredValue()];// getting other referred
																	// column
			if (value == null) {
				pointValues[TIME_COL_INDEX] = -9999;
				foundTime = false;
			} else {
				pointValues[TIME_COL_INDEX] = ((Long) value).longValue();

			}	

			value = values[stock_cols[PRICE_COL_INDEX].getReferredValue()]; // getting
																			// other
																			// referred
																			// columns
			if (value == null) {
				pointValues[PRICE_COL_INDEX] = -9999;
				foundPrice = false;
			} else {
		        	pointValues[PRICE_COL_INDEX] = ((Double) value).doubleValue();

			}
			value = values[stock_cols[REFERENCEPRICE_COL_INDEX].getReferredValue()];
			
			if (value == null) {
				pointValues[REFERENCEPRICE_COL_INDEX] = -9999;
			} else {
				pointValues[REFERENCEPRICE_COL_INDEX] = ((Double) value).doubleValue();
			}
			
			value = values[stock_cols[VOLUME_COL_INDEX].getReferredValue()];
			
			if (value == null) {
				// A missing volume counts as zero.
				value = new Long(0);
			} 
			pointValues[VOLUME_COL_INDEX] = ((Long) value).longValue();

			

			// The referred position is checked against the length of values before use.
			// Out-of-range and null both give -9999 and also reset lastPercentageChange.
			int referredValue = stock_cols[PERCENTAGECHANGE_COL_INDEX].getReferredValue();
			if ((referredValue>=0)&&(referredValue<values.length)) {
				value = values[referredValue]; // getting
																					// other
																					// referred
																					// columns
				if (value == null) {
					pointValues[PERCENTAGECHANGE_COL_INDEX] = -9999;
					lastPercentageChange = -9999;
				} else {
					double perc = ((Double) value).doubleValue();
					pointValues[PERCENTAGECHANGE_COL_INDEX] = perc;
					lastPercentageChange = perc;
				}
			} else {
				pointValues[PERCENTAGECHANGE_COL_INDEX] = -9999;
				lastPercentageChange = -9999;
			}
			
			if (stock_cols[BIDASK_TIME_COL_INDEX]!=null) value = values[stock_cols[BIDASK_TIME_COL_INDEX].getReferredValue()];
			if (value == null) {
				pointValues[BIDASK_TIME_COL_INDEX] = -9999;
				foundBidAskTime = false;
			}
			else {
			pointValues[BIDASK_TIME_COL_INDEX] = ((Long) value).longValue();	
			}
			

			value = values[stock_cols[ASK_PRICE_COL_INDEX].getReferredValue()];// getting other referred
																	// columns
			if (value == null) {
				value = new Double(lastAskPrice);

			} else {
				lastAskPrice = ((Number) value).doubleValue();

			}
			pointValues[ASK_PRICE_COL_INDEX] = (Double) value;
			
			value = values[stock_cols[BID_PRICE_COL_INDEX].getReferredValue()];// getting other referred
																				// columns
			if (value == null) {
				value = new Double(lastBidPrice);

			} else {
				lastBidPrice = ((Number) value).doubleValue();

			}
			pointValues[BID_PRICE_COL_INDEX] = (Double) value;

					
			
		} else {
			
			// Example: take an update carrying only a time of 1000. foundTime becomes true and
			// foundBidAskTime stays false, so the final check copies 1000 into the bid/ask time
			// slot. Ask and bid are taken from the last values, -9999 if none was ever seen, and
			// price stays -9999.
			for (int i = 0; i < indexes.length; i++) {
				for (int j = 0; j < stock_cols.length; j++) {
					if (indexes[i] == stock_cols[j].getReferredValue()) {
						if (stock_cols[j].getIndex() == TIME_COL_INDEX) {
							Long val = (Long) values[i];
							if (val != null) {
								foundTime = true;
								pointValues[stock_cols[j].getIndex()] = val.longValue();
							}

						} else if (stock_cols[j].getIndex() == PRICE_COL_INDEX) {
							Double val = (Double) values[i];
							// A price of exactly 0.0 is treated as absent, leaving the slot at
							// -9999 and foundPrice false.
							if ((val != null) && (val.doubleValue()!=INVALID_PRICE_VALUE)) {
								foundPrice = true;
								pointValues[stock_cols[j].getIndex()] = val;
							}
						} else if (stock_cols[j].getIndex() == REFERENCEPRICE_COL_INDEX) {
							Double val = (Double) values[i];
							if (val != null) {
								pointValues[stock_cols[j].getIndex()] = val;
							}
						} else if (stock_cols[j].getIndex() == VOLUME_COL_INDEX) {
							// A volume column that is present but null still counts as found, with
							// zero.
							Long val = (Long) values[i];
							if (val == null) {
								val = new Long(0);
							}
							foundVolume = true;
							pointValues[stock_cols[j].getIndex()] = val.longValue();
						} else
							if (stock_cols[j].getIndex() == PERCENTAGECHANGE_COL_INDEX) {
							// A null percentage change writes -9999 to the slot but, unlike the
							// full-row path, keeps lastPercentageChange at its earlier value.
							Double val = (Double) values[i];
							if (val == null) {
								val = new Double(undefValue);
							} 
							else lastPercentageChange = val.doubleValue();
							pointValues[stock_cols[j].getIndex()] = val;
						} else
							if (stock_cols[j].getIndex() == BIDASK_TIME_COL_INDEX) {
							Long val = (Long) values[i];
							if (val != null) {
								foundBidAskTime = true;
								pointValues[stock_cols[j].getIndex()] = val.longValue();
							}
						} else
							if (stock_cols[j].getIndex() == ASK_PRICE_COL_INDEX) {
							Double val = (Double) values[i];
							if (val == null) {
								val = new Double(lastAskPrice);
								foundAsk = false;
							} else {
								lastAskPrice = val.doubleValue();
								foundAsk = true;
							}
							pointValues[stock_cols[j].getIndex()] = val;
						}
						else
							if (stock_cols[j].getIndex() == BID_PRICE_COL_INDEX) {
								Double val = (Double) values[i];
								if (val == null) {
									val = new Double(lastBidPrice);
									foundBid = false;
								} else {
									lastBidPrice = val.doubleValue();
									foundBid = true;
								}
								pointValues[stock_cols[j].getIndex()] = val;
							}
							
							
							
							
					}
				}
			}
			
		}

		// final check
		if ((!foundTime) && (!foundBidAskTime)){
			// Without either time the update is dropped; this branch only logs which fields were
			// missing.
			if (log.isLoggingDebug()) {				
				if (!foundPrice)
					log.logDebug(this, "contract price not found in this update");
				if (!foundTime)
					log.logDebug(this, "contract time not found in this update");
				if (!foundVolume)
				{
					pointValues[VOLUME_COL_INDEX] = 0;
					log.logDebug(this, "contract quantity not found in this update,using zero");
				}
			}
			return null;
		} 
		else {
			// A point that has only a trade time gets that time in the bid/ask time slot too.
			if (!foundBidAskTime)
				pointValues[BIDASK_TIME_COL_INDEX] = pointValues[TIME_COL_INDEX];
			if (!foundAsk) pointValues[ASK_PRICE_COL_INDEX] = lastAskPrice;
			if (!foundBid) pointValues[BID_PRICE_COL_INDEX] = lastBidPrice;	
			return pointValues;
		}

	}
	/**
	 * Clears the carried ask, bid and percentage change before the parent stops, so a later
	 * graphic starts from -9999 rather than from old values.
	 */
	public void stopGraphic() throws IWException {
		lastPercentageChange = undefValue;
		lastAskPrice = undefValue;
		lastBidPrice = undefValue;			
		super.stopGraphic();		
	}
	

	/**
	 * For a non-empty batch, queues a command that sets the chart's percentage change. The field
	 * is read when the command runs, not when it is queued, so it sees whatever the latest
	 * normalized update left there.
	 */
	protected void handleUpdateDataBeforeFiltering(List pendingElements) {
		if (pendingElements.size() > 0) {
		queue.enqueue(new Commander() {
		public void run() {
		if (log.isLoggingDebug()) log.logDebug(this,"settign lastPercentageChange "+ lastPercentageChange);
		getChartComponent().setPercentageChange(lastPercentageChange);
		}
		public String getName() {
		return "LAST_PERENTAGE_CHANGE_COMMANDER ";
		}

		public boolean isThreadSafe() {
		return false;
		}

		public boolean invokeLater() {
		return false;
		}
		});
		}		
		}

}
