/*
 * Holds a candle's start time, which toString reads as epoch milliseconds, and a slot value. Both
 * use -1 to mean unset; the no-argument constructor sets that and isValid checks it.
 */
package it.milevo.app.charting.server.data.Reuters;

import java.util.Date;

public class ReutersBuildCandleData {

	private long candleStartTime;
	private long candleSlot;
	
	public long getStartTime() {
		return candleStartTime;
	}
	public void setStartTime(long startTime) {
		this.candleStartTime = startTime;
	}
	public long getSlot() {
		return candleSlot;
	}
	public void setSlot(long slot) {
		this.candleSlot = slot;
	}
	/**
	 * True only when neither field is -1. Any other negative value still counts as valid.
	 */
	public boolean isValid() {
		return candleStartTime != -1L && candleSlot != -1L ;
	}

	public ReutersBuildCandleData() {
		super();
		candleStartTime = -1L;
		candleSlot = -1L;
	}
	
	public ReutersBuildCandleData(long startTime, long slot) {
		super();
		this.candleStartTime = startTime;
		this.candleSlot = slot;
	}
	
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append(getClass().toString() + " - ");
		sb.append("StartTime: '" + new Date(candleStartTime) + "', Slot: '" + candleSlot + "'\n");
		return sb.toString();
	}
}
