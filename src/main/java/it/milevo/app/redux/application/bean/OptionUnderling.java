/*
 * Reads id, description and market values from a string dictionary into fields fixed at
 * construction.
 */
package it.milevo.app.redux.application.bean;

import java.util.Dictionary;

public class OptionUnderling {
	public static final String INSTRUMENT_ID = "id";
	public static final String DESCRIPTION = "description";
	public static final String MARKET_ID = "market";

	private final String instrumentId;
	private final String description;
	private final String market_id;

	/**
	 * data must not be null; an absent key leaves its field null.
	 */
	public OptionUnderling(Dictionary<String, String> data) {
		this.instrumentId = data.get(INSTRUMENT_ID);
		this.description = data.get(DESCRIPTION);
		this.market_id = data.get(MARKET_ID);
	}

	public String getInstrumentId() {
		return instrumentId;
	}

	public String getDescription() {
		return description;
	}

	public String getMarket_id() {
		return market_id;
	}

	/**
	 * Shows the description alone, which may be null.
	 */
	public String toString() {
		return this.description;
	}

}
