/*
 * Turns a chart request into the market-infos key that selects its trading calendar. init builds a
 * matcher holding two rule sets: one for instrument ids "-1", "-2" and "-3" with a fixed segment 7
 * and market "MTA", and one for any instrument id that reads segment and market from the request.
 * Both rule sets read the TAH value from the request. translateRequest asks the matcher for the
 * fields that fit the request and builds the key from them. It returns null when no rule set fits.
 * init must run first, because calendarRules is only assigned there.
 */
package it.milevo.app.charting.server.data;

import atg.nucleus.ServiceEvent;
import atg.nucleus.ServiceException;

import it.milevo.app.charting.data.ChartRequest;
import it.milevo.app.charting.data.MarketInfos;
import it.milevo.app.charting.data.StatisticTimeInfo;
import it.milevo.app.charting.server.data.itsc.BaseFieldsMatcher;
import it.milevo.app.charting.server.data.itsc.Condition;
import it.milevo.app.charting.server.data.itsc.EqualsCondition;
import it.milevo.app.charting.server.data.itsc.Field;
import it.milevo.app.charting.server.data.itsc.Fields;
import it.milevo.app.charting.server.data.itsc.FieldsMatcher;
import it.milevo.app.charting.server.data.itsc.LookupField;
import it.milevo.app.charting.server.data.itsc.StaticField;
import it.milevo.util.IWException;

import java.math.BigDecimal;

public class CalendarRequestTranslator implements RequestTranslator{
	
	public static final String ISIN_CODE = "65";
	public static final String ALPHA_CODE = "101";
	public static final String MARKET_ID = "104";
	public static final String SEGMENT_ID = "105";
	public static final String SHORT_NAME = "0";
	/**
	 * Key tested by both registered conditions; the codes above and below it serve as the lookup
	 * keys for request values.
	 */
	public static final String INSTRUMENT_ID = "122";
	private static final String SSO_ID = "126";
	
	private static final String TAH_ID = "TAH_ID";
	
	private static final String INSTRUMENT_FIELD = "INSTRUMENT";
	private static final String MARKET_FIELD = "MARKET";
	private static final String SERVICE_FIELD = "SERVICE";
	private static final String SEGMENT_FIELD = "SEGMENT";
	private static final String TAH_FIELD = "TAH";
	
	/**
	 * Built once by init and only read afterwards by translateRequest.
	 */
	private FieldsMatcher calendarRules;
	 
	public Object translateRequest(ChartRequest request, StatisticTimeInfo sti) throws RequestTranslationException, IWException {
		
		Object calendarId = null;		
		
		Fields fields = this.calendarRules.match(request);
		if (fields != null) {
			// Market and segment values are turned into strings, so the lookups must not yield
			// null, and the TAH value must be a Boolean or the cast fails.
			calendarId = MarketInfos.getMarketInfosKey(
				fields.getField(MARKET_FIELD).getValue(request).toString(), 
				fields.getField(SEGMENT_FIELD).getValue(request).toString(),
				(Boolean) fields.getField(TAH_FIELD).getValue(request));
		}
				
		return calendarId;
	}
	
	public void init() {
		this.calendarRules = this.buildCalendarRules();	
	}
	
	public final FieldsMatcher buildCalendarRules() {
		
		FieldsMatcher matcher = new BaseFieldsMatcher();
		
		Fields fields = new Fields();
		
		// The fixed segment is a BigDecimal, whose toString gives "7" when the key is built.
		Field field = new StaticField(SEGMENT_FIELD, new BigDecimal(7));
		fields.addField(field);
		field = new StaticField(MARKET_FIELD, "MTA");
		fields.addField(field);
		field = new LookupField(TAH_FIELD, TAH_ID);
		fields.addField(field);
		
		// First rule set: market and segment are fixed values, and only TAH comes from the
		// request.
		Condition cond = new EqualsCondition(INSTRUMENT_ID, new Object[] { "-1", "-2", "-3" }, "CONTAINS");
		matcher.registerPair(cond, fields);
		
		
		fields = new Fields();
		field = new LookupField(SEGMENT_FIELD, SEGMENT_ID);
		fields.addField(field);
		field = new LookupField(MARKET_FIELD, MARKET_ID);
		fields.addField(field);
		field = new LookupField(TAH_FIELD, TAH_ID);
		fields.addField(field);
		
		// Catch-all rule set that matches every instrument id and takes all three values from the
		// request.
		cond = new EqualsCondition(CalendarRequestTranslator.INSTRUMENT_ID, EqualsCondition.ALL_VALUES, "CONTAINS");
		matcher.registerPair(cond, fields);
			
		return matcher;
	}
	
	public void startService(ServiceEvent event) throws ServiceException {
	}
	
	public void stopService() throws ServiceException {
	}
}
