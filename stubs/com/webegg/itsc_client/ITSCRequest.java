// Stand-in for com.webegg.itsc_client.ITSCRequest (WebEgg ITSC client, not served by any registry):
// a series request (service, record, market, type, frequency, period).
package com.webegg.itsc_client;

import java.util.Date;

public class ITSCRequest {

	private final String service;
	private final String record;
	private final String market;
	private final int type;
	private final char freq;
	private final Date startDate;
	private final Date endDate;

	public ITSCRequest(String service, String record, String market, int type, char freq, Date startDate, Date endDate) {
		this.service = service;
		this.record = record;
		this.market = market;
		this.type = type;
		this.freq = freq;
		this.startDate = startDate;
		this.endDate = endDate;
	}

	public String getService() {
		return service;
	}

	public String getRecord() {
		return record;
	}

	public String getMarket() {
		return market;
	}

	/** The market place of the record: the market the request names. */
	public String getPiazza() {
		return market;
	}

	public char getFreq() {
		return freq;
	}
}
