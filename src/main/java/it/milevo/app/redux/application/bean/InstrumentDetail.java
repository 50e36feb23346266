/*
 * Holds one instrument's identifier, label, low and max values and a start and end date. The
 * constructor sets them all once, and getters read them back.
 */
package it.milevo.app.redux.application.bean;

import java.text.SimpleDateFormat;
import java.util.Date;

public class InstrumentDetail{
	String instrumentId; 
	String instrumentLabel;
	Date startDate;
	Date endDate; 
	Double low;
	Double max;

	public Date getStartDate() {
		return startDate;
	}

	public Date getEndDate() {
		return endDate;
	}

	/**
	 * Arguments come in the order low, max, then the two dates, which differs from the field
	 * order. Callers must pass the two Doubles before the two Dates.
	 */
	public InstrumentDetail(String instrumentId, String instrumentLabel, Double low,
			Double max, Date startDate, Date endDate) {
		super();
		this.instrumentId = instrumentId;
		this.instrumentLabel = instrumentLabel;
		this.low = low;
		this.max = max;
		this.startDate = startDate;
		this.endDate = endDate;
	}

	public String getInstrumentId() {
		return instrumentId;
	}

	public String toString() {
		// A null date prints as empty text rather than the word null, and a new dd/MM/yyyy
		// formatter is built on each call.
		return "InstrumentDetail [instrumentId=" + instrumentId
				+ ", instrumentLabel=" + instrumentLabel + ", startDate="
				+ (startDate != null? new SimpleDateFormat("dd/MM/yyyy").format(startDate) : "") + ", endDate="
				+ (endDate != null? new SimpleDateFormat("dd/MM/yyyy").format(endDate) : "") + ", low=" + low
				+ ", max=" + max + "]";
	}

	public String getInstrumentLabel() {
		return instrumentLabel;
	}

	public Double getLow() {
		return low;
	}

	public Double getMax() {
		return max;
	}
	
	
}
