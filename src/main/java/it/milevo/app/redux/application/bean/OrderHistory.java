/*
 * Turns one dictionary of order history values into an immutable record of the date, EVENT_ID,
 * PRC, QTY, EXECUTION_ID and EXCHANGE_RATE values.
 */
package it.milevo.app.redux.application.bean;

import java.sql.Timestamp;
import java.util.Dictionary;

public class OrderHistory {
	public final static String DATA_NAME = "DATA";
	public final static String EVENT_ID_NAME = "EVENT_ID";
	public final static String PRC_NAME = "PRC";
	public final static String QTY_NAME = "QTY";
	public final static String EXECUTION_ID_NAME = "EXECUTION_ID";
	public final static String EXCHANGE_RATE_NAME = "EXCHANGE_RATE";
	
	protected final Long date;
	protected final String eventId;
	protected final Number prc;
	protected final Number qty;
	protected final Number execution_id;
	protected final Number exchange_rate;

	/**
	 * The date is kept as epoch milliseconds. A Timestamp gives getTime and any Number gives
	 * longValue, so a Double 1.5E12 becomes 1500000000000. Any other type, or an absent key, gives
	 * null.
	 */
	public OrderHistory(Dictionary<String, Object> data) {
		if (data != null) {
			Object dataTime = data.get(DATA_NAME);
			if (dataTime instanceof Timestamp) {
				this.date = ((Timestamp) dataTime).getTime();
			} else if (dataTime instanceof Number) {
				this.date = ((Number) dataTime).longValue();
			} else {
				this.date = null;
			}
			// The remaining values must already be of the cast type, or a ClassCastException is
			// thrown.
			this.eventId = (String) data.get(EVENT_ID_NAME);
			this.prc = (Number) data.get(PRC_NAME);
			this.qty = (Number) data.get(QTY_NAME);
			this.execution_id = (Number) data.get(EXECUTION_ID_NAME);
			this.exchange_rate = (Number) data.get(EXCHANGE_RATE_NAME);
		} else {
			// Every final field must be assigned on this path too, so a null dictionary yields a
			// record of all nulls.
			this.date = null;
			this.eventId = null;
			this.prc = null;
			this.qty = null;
			this.execution_id = null;
			this.exchange_rate = null;
		}
	}
	
	public Long getDate() {
		return this.date;
	}

	public String getEventId() {
		return this.eventId;
	}

	public Number getPrc() {
		return this.prc;
	}

	public Number getQty() {
		return this.qty;
	}

	public Number getExecution_id() {
		return this.execution_id;
	}

	public Number getExchange_rate() {
		return this.exchange_rate;
	}

}
