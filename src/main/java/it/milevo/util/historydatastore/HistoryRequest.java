/*
 * Serializable value object holding the four keys that identify one history record: instrument id,
 * time frame, history template id and reference history id. The constructor sets all four and only
 * getters follow, so the values stay as given at construction.
 */
package it.milevo.util.historydatastore;

import java.io.Serializable;

/**
 ***************************************************************************************
 * History request used to read an history
 * HistoryRequest identify an history record
 ***************************************************************************************
 */
public class HistoryRequest implements Serializable{
	protected String instrumentId;
	protected long timeFrame;
	protected String historyTemplateId;
	protected String refHistoryId;
	
	public HistoryRequest(String instrumentId, long timeFrame,
			String historyTemplateId, String refHistoryId) {
		this.instrumentId= instrumentId;
		this.timeFrame = timeFrame;
		this.historyTemplateId = historyTemplateId;
		this.refHistoryId = refHistoryId;
	}
	
	public String getHistoryTemplateId() {
		return historyTemplateId;
	}
	
	public String getInstrumentId() {
		return instrumentId;
	}
	
	public String getRefHistoryId() {
		return refHistoryId;
	}
	
	public long getTimeFrame() {
		return timeFrame;
	}

}
