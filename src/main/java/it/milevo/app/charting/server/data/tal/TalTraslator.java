/*
 * Builds the Tal request for instruments that are resolved through lookup fields: the matcher ties
 * one field set (instrument, alpha code, RTK code, snapshot multiplier, market) to a condition on
 * key "104", and translateRequest matches the request, reads the CODE_RTK value and assembles the
 * request string. Intraday requests have their start time shifted back by the market's hour
 * offsets first. When a StatisticTimeInfo is given it records the lookup results and start and end
 * timestamps.
 */
package it.milevo.app.charting.server.data.tal;

import it.milevo.app.charting.data.ChartRequest;
import it.milevo.app.charting.data.MarketInfos;
import it.milevo.app.charting.data.StatisticTimeInfo;
import it.milevo.app.charting.server.data.AbstractTraslator;
import it.milevo.app.charting.server.data.RequestTranslationException;
import it.milevo.app.charting.server.data.itsc.BaseFieldsMatcher;
import it.milevo.app.charting.server.data.itsc.Condition;
import it.milevo.app.charting.server.data.itsc.EqualsCondition;
import it.milevo.app.charting.server.data.itsc.Field;
import it.milevo.app.charting.server.data.itsc.Fields;
import it.milevo.app.charting.server.data.itsc.FieldsMatcher;
import it.milevo.app.charting.server.data.itsc.LookupField;
import it.milevo.util.IWException;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class TalTraslator extends AbstractTraslator {

	protected DateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd", Locale.US);
	protected DateFormat timeFormat = new SimpleDateFormat("HH:mm", Locale.US);
	protected TalField talField;

	public void init() {
		super.init();
		talField = new TalField("", "");
	}

	/**
	 * Each LookupField pairs the name used later with getField, such as CODE_RTK, with its lookup
	 * key, such as "7"; the one registered pair is the only condition this matcher can satisfy.
	 */
	public FieldsMatcher buildFieldsMatcher() {
		FieldsMatcher matcher = new BaseFieldsMatcher();
		Fields fields = new Fields();

		fields = new Fields();
		Field field = new LookupField("INSTRUMENT", "6");
		fields.addField(field);
		field = new LookupField("ALPHACODE", "101");
		fields.addField(field);
		field = new LookupField("CODE_RTK", "7");
		fields.addField(field);
		field = new LookupField("RTK_SNAP_MULT", "8");
		fields.addField(field);
		field = new LookupField("MARKET", "104");
		fields.addField(field);
		Condition cond;
		cond = new EqualsCondition("104", EqualsCondition.ALL_VALUES, "CONTAINS");
		matcher.registerPair(cond, fields);

		return matcher;
	}

	public Object translateRequest(ChartRequest request, StatisticTimeInfo sti) throws RequestTranslationException, IWException {
		// The statistics object is optional; EndAquireAnagTime is only recorded when a request
		// string is returned, so a missing end time marks a failed translation.
		if (sti != null) {
			sti.addParameter("StartAquireAnagTime", new Long(System.currentTimeMillis()));
		}
		fillRequest(request);
		checkBoundedValues(request);
		// A request that fits no registered condition fails here before any value is read.
		Fields fields = matcher.match(request);
		if (fields == null) {
			throw new RequestTranslationException("no matching condition found for instrument " + request.getInstrumentId());
		} else {
			try {
				// A null value leaves codeRtk null, which falls into the rejection below; the
				// code, market "104" and symbol "0" are recorded only when a value exists.
				Object value = fields.getField("CODE_RTK").getValue(request);
				String codeRtk = null;
				if (value != null) {
					codeRtk = value.toString();
					if (sti != null) {
						sti.addParameter("codRTK", codeRtk);
						sti.addParameter("MarketId", request.getParameter("104"));
						sti.addParameter("symbolCode", request.getParameter("0"));
					}
				}
				if ((codeRtk == null) || (codeRtk.trim().length() == 0) ||
					codeRtk.trim().equals("0") // non ha nemmeno senso traslarlo...
				) {
					throw new RequestTranslationException("Code Realtick not found for instrumentId = " + request.getInstrumentId() + " codeRtk = " + codeRtk);
				} else {
					StringBuffer sb = new StringBuffer(TalConstant.REQUEST_PREFIX);
					if (request.getViewType() == 0) {
						// Without MARKETINFOS, or with an hours offset of 0, the start time is
						// used as given and the open-hour offset is not consulted.
						byte openoffset = 0;
						int week = 0;
						Date startTime = talField.getStartDate(request);
						MarketInfos marketInfos = (MarketInfos)request.getParameter("MARKETINFOS");
						if (marketInfos != null) {
							int hoursOffset = marketInfos.getHoursOffset();
							if (hoursOffset != 0) {
								Calendar c = Calendar.getInstance();
								c.setTime(startTime);
								week = c.get(Calendar.WEEK_OF_YEAR);
								// The open-hour offset depends on the week of the start date, e.g.
								// hoursOffset 1 plus an open offset of 1 moves a 10:00 start to
								// 08:00.
								openoffset = marketInfos.getCalendar().getMarketOpenHourOffset(week);
								int totaloffset = hoursOffset + openoffset;
								// Calendar.add carries across midnight, so both the time and the
								// date that are formatted below can change, e.g. 01:00 minus 2
								// hours becomes 23:00 of the previous day.
								c.add(Calendar.HOUR_OF_DAY, -totaloffset);
								startTime = c.getTime();
							}
						}
						sb.append(TalConstant.US).append(codeRtk).append(TalConstant.US).append(talField.getTypeFrequency(request)).append(TalConstant.US);
						sb.append(timeFormat.format(startTime)).append(TalConstant.US).append(dateFormat.format(startTime)).append(TalConstant.US);
						sb.append(request.isBidAsk() ? '1' : '0');
					} else {
						// This branch has the same layout as the forex translator, with no hour
						// shift applied to the end date.
						sb.append(TalConstant.US).append(codeRtk).append(TalConstant.US).append(talField.getTypeFrequency(request)).append(TalConstant.US).append(talField.getDaysBack(request)).append(TalConstant.US);
						Date d = talField.getLastDate(request);
						sb.append(dateFormat.format(d)).append(TalConstant.US).append(talField.getMinuteInterval(request));
					}
					String talRequest = sb.toString();
					if (sti != null) {
						sti.addParameter("EndAquireAnagTime", new Long(System.currentTimeMillis()));
					}
					return new String[]{talRequest, codeRtk};
				}
			} catch (RequestTranslationException re) {
				throw re;
			} catch (Exception e) {
				e.printStackTrace();
				throw new RequestTranslationException("request translation process failed for instruement " + request.getInstrumentId() + " " + e.getMessage());
			}
		}
	}
}
