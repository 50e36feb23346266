/*
 * Turns a forex chart request into a Tal request string, using the RTK code that the markets
 * repository returns for the symbol in request parameter "0". The result is a two-element array
 * holding the request string and the RTK code. A request with viewType 0 is anchored on its start
 * time; any other view type asks for a number of days back from its end date.
 */
package it.milevo.app.charting.server.data.tal;

import it.milevo.app.charting.data.ChartRequest;
import it.milevo.app.charting.data.StatisticTimeInfo;
import it.milevo.app.charting.server.data.AbstractForexTraslator;
import it.milevo.app.charting.server.data.RequestTranslationException;
import it.milevo.util.IWException;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Classe per la traduzione dei codici 
 * 
 */
public class TalForexTraslator extends AbstractForexTraslator {

	protected TalField talField;
	/**
	 * Both formats use the US locale and the JVM default time zone, so the request carries local
	 * wall-clock time.
	 */
	protected DateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd", Locale.US);
	protected DateFormat timeFormat = new SimpleDateFormat("HH:mm", Locale.US);

	/**
	 * talField is created only here, so init must run before translateRequest or the first
	 * talField call fails with a NullPointerException.
	 */
	public void init() {
		super.init();
		talField = new TalField("", "");
	}

	public Object translateRequest(ChartRequest request, StatisticTimeInfo sti) throws RequestTranslationException, IWException {
		fillRequest(request);
		checkBoundedValues(request);
		String codeRtk = marketsInfosRepository.getForexRTKCode((String) request.getParameter("0"));
		// A null, blank or "0" code is rejected with RequestTranslationException, so no request
		// string is built for it.
		if ((codeRtk == null) || (codeRtk.trim().length() == 0) ||
			codeRtk.trim().equals("0") // non ha nemmeno senso traslarlo...
		) {
			throw new RequestTranslationException("Code Realtick not found for instrumentId = " + request.getInstrumentId());
		} else {
			StringBuffer sb = new StringBuffer(TalConstant.REQUEST_PREFIX);
			// View 0 yields RCP, code, type, HH:mm, yyyy/MM/dd and a bid/ask flag of '1' or '0',
			// all separated by US; otherwise it yields RCP, code, type, days back, end date and
			// minute interval, e.g. frequency 4 with no dayBack gives "RCP", code, "I", "20", the
			// end date and "5".
			if (request.getViewType() == 0) {
				sb.append(TalConstant.US).append(codeRtk).append(TalConstant.US).append(talField.getTypeFrequency(request)).append(TalConstant.US);
				Date d = talField.getStartDate(request);
				sb.append(timeFormat.format(d)).append(TalConstant.US).append(dateFormat.format(d)).append(TalConstant.US);
				sb.append(request.isBidAsk() ? '1' : '0');
			} else {
				sb.append(TalConstant.US).append(codeRtk).append(TalConstant.US).append(talField.getTypeFrequency(request)).append(TalConstant.US).append(talField.getDaysBack(request)).append(TalConstant.US);
				Date d = talField.getLastDate(request);
				sb.append(dateFormat.format(d)).append(TalConstant.US).append(talField.getMinuteInterval(request));
			}
			String talRequest = sb.toString();
			return new String[]{talRequest, codeRtk};
		}
	}

}
