/*
 * Carries news search criteria: a provider code, a date range, an instrument id and optional
 * description, language, settore and segmento values. Only the instrument id and language can be
 * changed after construction.
 */
package it.milevo.app.redux.application.bean;

import java.io.Serializable;
import java.util.Date;

public class NewsFilterData implements Serializable {
	protected String code;
	protected Date from;
	protected Date to;
	protected String instrumentId;

	protected String description;
	protected String language;
	protected String settore;
	protected String segmento;

	public NewsFilterData(String pCode, Date pFrom, Date pTo, String pinstrumentId) {
		// Leaves description, language, settore and segmento null.
		this(pCode, pFrom, pTo, pinstrumentId, null, null, null, null);
	}

	public NewsFilterData(String pCode, Date pFrom, Date pTo, String pinstrumentId, String pDestription, String language, String settore, String segmento) {
		code = pCode;
		from = pFrom;
		to = pTo;
		this.instrumentId = pinstrumentId;
		description = pDestription;
		this.language = language;
		this.settore = settore;
		this.segmento = segmento;
	}

	/**
	 * Returns the code passed as the first constructor argument.
	 */
	public String getProviderCode() {
		return code;
	}

	/**
	 * Returns the stored Date object itself, so a caller that changes it also changes this filter.
	 */
	public Date getFromDate() {
		return from;
	}

	public Date getToDate() {
		return to;
	}

	public String getInstrumentId() {
		return instrumentId;
	}

	public void setInstrumentId(String id) {
		this.instrumentId = id;
	}

	public String getDescription() {
		return description;
	}

	public String getLanguage() {
		return language;
	}

	public void setLanguage(String language) {
		this.language = language;
	}

	public String getSettore() {
		return settore;
	}

	public String getSegmento() {
		return segmento;
	}
}
