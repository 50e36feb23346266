package it.milevo.app.charting.server.data.Reuters;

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

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;

/**
 * Reuters Request translator
 */

public class ReutersTranslator extends AbstractTraslator{

	/**
	 * One instance serves every call on this translator. Locale.US keeps the digits ASCII whatever
	 * the default locale is, and times are formatted in the default time zone.
	 */
	protected DateFormat dateTimeFormat = new SimpleDateFormat("yyyyMMdd HH:mm:ss", Locale.US);
	
	// helper class used to extract info from a request
	protected ReutersField reutersField;

	
	@Override
	public void init() {
		super.init();

		// instantiate a ReutersField used to extract request fields
		reutersField = new ReutersField("", "");

		// If the Trade and TradeBar TCL scripts are specified
		// load them into memory		  
		try {
			LoadTCLScripts();
			
		} catch (IWException e) {
			// A load failure is only logged and init still completes. A missing trade bar script
			// is then reported on each request by addParamsToTradeBarScript.
			if (log.isLoggingError()) {
			  log.logError(this, "Error loading the TCL scripts '" + e.getMessage() +"'");
			}
		}			
	}
	
	@Override
	public FieldsMatcher buildFieldsMatcher() {
		FieldsMatcher matcher = new BaseFieldsMatcher();
		Fields fields = new Fields();
		// fill the Fields object with the Fields to be extracted in order to build the RFS request
		fields = new Fields();
		// RIC
		Field field = new LookupField("INSTRUMENT", "6");
		fields.addField(field);
		// Alias
		field = new LookupField("ALPHACODE", "101");
		fields.addField(field);
		// SymbolName
		field = new LookupField("SHORT_NAME", "0");
		fields.addField(field);
		//Market
		field = new LookupField("MARKET", "104");
		fields.addField(field);		
		// Multiplier
		field = new LookupField("RTK_SNAP_MULT", "8");
		fields.addField(field);
		// Registered with EqualsCondition.ALL_VALUES on field 104; this is the only condition the
		// matcher holds.
		Condition cond = new EqualsCondition("104", EqualsCondition.ALL_VALUES, "CONTAINS");
		// register the condition and the Fields object into the matcher 
		matcher.registerPair(cond, fields);
		return matcher;
	}

	@Override
	public Object translateRequest(ChartRequest request,
			                       StatisticTimeInfo sti) 
	throws RequestTranslationException, IWException {
		// add the time asked for Anagrafica
		if (sti != null ) {
			// Timing is recorded only when a StatisticTimeInfo is supplied. The matching end time
			// before the return is skipped when translation throws.
			sti.addParameter("StartAquireAnagTime",new Long(System.currentTimeMillis()) );
		}
		fillRequest(request);  
		checkBoundedValues(request);
		// null means no registered condition accepted the request.
		Fields fields = matcher.match(request);
		if (fields == null) {
			throw new RequestTranslationException("no matching condition found for instrument " + request.getInstrumentId());
		}
		try {

			// Extract the Reuters symbol name
			Object value = fields.getField("SHORT_NAME").getValue(request);
			String shortName = null;

			if (value != null) {
				// found
				shortName = value.toString();
				// add the market and symbol codes in the StatisticTimeInfo object
				if (sti != null ) {
					sti.addParameter("MarketId",request.getParameter("104"));
					sti.addParameter("symbolCode",request.getParameter("0"));
				}
			} 

			// A blank short name or the literal "0" counts as missing and stops the translation.
			if (shortName == null || shortName.trim().length() == 0
					|| shortName.trim().equals("0")) {
				
				throw new RequestTranslationException("Short name not found for instrumentId = " + request.getInstrumentId());
			}

			// Extract the Reuters Market Name
			value = fields.getField("MARKET").getValue(request);
			String marketID="";

			if (value != null) {
				// found
				marketID = value.toString();

			} 

			// Extract the RIC code
			Field feederCodeField = fields.getField("INSTRUMENT");
			if (feederCodeField == null) {
				
				throw new RequestTranslationException("Feeder code field not found for instrumentId = " + request.getInstrumentId());
			}

			value = feederCodeField.getValue(request);
			String feederCode = "";
			if (value != null) {
				// found
				feederCode = value.toString();
				// remove the leading '/'
				if (feederCode.startsWith("/") && feederCode.length() > 1) {
					feederCode = feederCode.substring(1);
				}

			} 

			// As with the short name, a blank value or "0" means there is no feeder code.
			if (feederCode == null || feederCode.trim().length() == 0
					|| feederCode.trim().equals("0")) {
				
				throw new RequestTranslationException("No Feeder code for instrumentId = " + request.getInstrumentId());
			} 
			
			// get the RIC code 
			String reutersCode = marketsInfosRepository.getReutersRICFromAlias(feederCode);
			
			if (reutersCode == null || reutersCode.length() == 0) {
				//no RIC code found, use the feeder code as base
			   reutersCode = feederCode;
			}
			
			// se la richiesta è storica (vt != 0) e la frequenza non è intraday (DAILY, WEEKLY, MONTHLY) sposto avanti l'endtime di un periodo. 
			if(request.getViewType() != 0 && !request.isIntradayFrequency()){
				Date endTime = request.getEndTime();
				Calendar calEndTime = Calendar.getInstance();
				calEndTime.setTime(endTime);
				if (request.getFrequency() == 9) {
					calEndTime.add(Calendar.DATE, 1);
				} else if (request.getFrequency() == 10) {
					calEndTime.add(Calendar.DATE, 7);
				}else if (request.getFrequency() == 11) {
					calEndTime.add(Calendar.DATE, 31);
				} 
				request.setEndTime(new Date(calEndTime.getTimeInMillis()));
			}
			
			// se la richiesta è storica (vt != 0) e la frequenza è intraday aggiungo i minuti in base della frequenza. 
			if(request.getViewType() != 0 && request.isIntradayFrequency()){
				Date endTime = request.getEndTime();
				Calendar calEndTime = Calendar.getInstance();
				calEndTime.setTime(endTime);
				if (request.getFrequency() == 1) {
					calEndTime.add(Calendar.MINUTE, 1);
				} else if (request.getFrequency() == 2) {
					calEndTime.add(Calendar.MINUTE, 2);
				} else if (request.getFrequency() == 3) {
					calEndTime.add(Calendar.MINUTE, 3);
				} else if (request.getFrequency() == 14) {
					calEndTime.add(Calendar.MINUTE, 4);
				} else if (request.getFrequency() == 4) {
					calEndTime.add(Calendar.MINUTE, 5);
				} else if (request.getFrequency() == 15) {
					calEndTime.add(Calendar.MINUTE, 6);
				} else if (request.getFrequency() == 16) {
					calEndTime.add(Calendar.MINUTE, 7);
				} else if (request.getFrequency() == 17) {
					calEndTime.add(Calendar.MINUTE, 8);
				} else if (request.getFrequency() == 18) {
					calEndTime.add(Calendar.MINUTE, 9);
				} else if (request.getFrequency() == 5) {
					calEndTime.add(Calendar.MINUTE, 10);
				} else if (request.getFrequency() == 6) {
					calEndTime.add(Calendar.MINUTE, 15);
				}else if (request.getFrequency() == 7) {
					calEndTime.add(Calendar.MINUTE, 30);
				}else if (request.getFrequency() == 8) {
					calEndTime.add(Calendar.MINUTE, 60);
				}else if (request.getFrequency() == 12) {
					calEndTime.add(Calendar.MINUTE, 120);
				}else if (request.getFrequency() == 13) {
					calEndTime.add(Calendar.MINUTE, 240);
				} 
				request.setEndTime(new Date(calEndTime.getTimeInMillis()));
			}
			
			///////////////////////////////////
			/// Get the RTK Snap multiplier ///
			///////////////////////////////////
	
			Field rtkMultiplierField = fields.getField("RTK_SNAP_MULT"); 
		    
			// The multiplier is read only for the log line below; neither script receives it.
			value = rtkMultiplierField.getValue(request);
			String rtkMult = null;
			if ( value != null) {
				// found
				rtkMult = value.toString();
			}

			// This runs after the end time shift above, so the days are counted back from the
			// shifted end. With dayBack 0 or less the request keeps its own start time.
			if((request.getDayBack() > 0) ) {
				int daysBack = request.getDayBack();
				MarketInfos marketInfos = (MarketInfos) request.getParameter("MARKETINFOS");
				Calendar newStartTime = Calendar.getInstance();
				newStartTime.setTime(request.getEndTime());
				// try to subtract the required amount of trading days to the endtime
				for(int i = 1; i <= daysBack; i++ ) {
					newStartTime.add(Calendar.DATE, -1);
					if (marketInfos != null) {
						while ( marketInfos != null && ! marketInfos.getCalendar().isTradingDay(newStartTime)) {
							newStartTime.add(Calendar.DATE, -1);
						}
					}
					else {
						// no marketinfos found, skip weekends
						while (marketInfos == null && (newStartTime.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY || newStartTime.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) ){
							newStartTime.add(Calendar.DATE, -1);
						}
					}
				}
				
				Calendar endTime = Calendar.getInstance();
				endTime.setTime(request.getEndTime());
				// if the calculated start time is before the request end time
				// set the request start time = the evaluated start time
				if (endTime.getTimeInMillis() > newStartTime.getTimeInMillis()) {
					if (log.isLoggingInfo()) {
					  log.logInfo(this, "ReutersRequestTranslator -  dayBack specified: '" + Integer.toString(daysBack) + "' set new start time: '" + new Date(newStartTime.getTimeInMillis()) + "'");
					}
					request.setStartTime(new Date(newStartTime.getTimeInMillis()));
				}
			}

			if (log.isLoggingInfo()) {
				log.logInfo(this, "Request - Symbol: '" + reutersCode + "' Market: '" + 
						marketID + 
						"', Start Time: '" + reutersField.getStartDate(request).toString() + "', End Time: '" + reutersField.getEndDate(request).toString() +
						"', Max points: '" + reutersField.getMaxBar(request) + "', Flexrecord Name: '" + reutersField.getFlexRecordName(request) + "', Mult: '" + rtkMult + "'"				);
			}	
			
			// build the request, selecting among the request types

			String retuersRequest = null;


			log.logInfo(this,"in translateRequest request.getViewType() = "+request.getViewType());
			
			//if the contents type is trades
			
			if (request.getViewType() == 0) {


				retuersRequest = addParamsToTradeScript(reutersCode, marketID,
						reutersField.getFlexRecordName(request), 
						reutersField.getStartDate(request),
						reutersField.getEndDate(request),
						request.isBidAsk(),
						reutersField.getMaxBar(request));
				
				
			}	else {
				//  if contents is trade bar (and intra bar) 

				retuersRequest = addParamsToTradeBarScript(reutersCode, marketID,
						reutersField.getFlexRecordName(request),
						reutersField.getStartDate(request),
						reutersField.getEndDate(request),
						reutersField.getMaxBar(request));
				
				
			}

			if (sti != null) {
				sti.addParameter("EndAquireAnagTime",new Long(System.currentTimeMillis()) );
			}
			
			return retuersRequest;

		} catch (RequestTranslationException re ) {
			throw re;
		} catch (Exception e) {
			e.printStackTrace();
			throw new RequestTranslationException("request translation process failed for instruement " + request.getInstrumentId() +" " + e.getMessage());
		}

	}
	

	/**
     * Loads the TCL TRADE BAR and TRADE scripts from the configured
     * script paths.
     * 
     * @exception IWException if a script path is not specified or a
     *  script can't be read
     */
    private void LoadTCLScripts() throws IWException {
    	 // Both paths are checked before either file is read, so one missing path means neither
    	 // script is loaded.
    	 log.logInfo(this, "in LoadTCLScripts tradeBarTclScriptPath = " + tradeBarTclScriptPath);
    	 //check the trade bar script availability
		if ((tradeBarTclScriptPath == null)
				|| tradeBarTclScriptPath.length() == 0) {
			throw new IWException(
					"Trade Bar TCL script not specified",
					333104);

		}
		//check the trade script availability
		if ((tradeTclScriptPath == null)
				|| tradeTclScriptPath.length() == 0) {
			throw new IWException(
					"Trade TCL script not specified",
					333104);

		}
		
		
		// load the trade bar tcl script
		StringBuilder contents = new StringBuilder();
		
		try {
			// use buffering, reading one line at a time
			// FileReader uses the default encoding
			log.logInfo(this, "in LoadTCLScripts tradeBarTclScriptPath before reading from tradeBarTclScriptPath = " + tradeBarTclScriptPath);
			BufferedReader input =  new BufferedReader(new FileReader(tradeBarTclScriptPath));
			log.logInfo(this, "in LoadTCLScripts tradeBarTclScriptPath after reading from tradeBarTclScriptPath = " +tradeBarTclScriptPath + " with input = " + input);
			try {
				String line = null; //not declared within while loop
				/*
				 * readLine is a bit quirky : it returns the content of a line MINUS the
				 * newline. It returns null only for the END of the stream. It returns an
				 * empty String if two newlines appear in a row.
				 */
				while (( line = input.readLine()) != null){
					// Every line, including the last, ends with CRLF whatever line endings the
					// file had.
					contents.append(line);
					contents.append("\r\n");
				}
			}
			finally {
				input.close();
			}
		}
		catch (IOException ex){
			ex.printStackTrace();
			throw new IWException(
					"Error reading TCL TRADE BAR script: '" + ex.getMessage() +"'",
					333104);
		}

		// copy to trade bar TCL script
		tradeBarTclScript = contents.toString();
		// The buffer is reused for the trade script, so it must be emptied here or the trade
		// script would begin with the trade bar script.
		contents.delete(0, contents.length());
		

		// load the trade tcl script
		try {
			// use buffering, reading one line at a time
			// FileReader uses the default encoding
			BufferedReader input =  new BufferedReader(new FileReader(tradeTclScriptPath));
			try {
				String line = null; //not declared within while loop
				/*
				 * readLine is a bit quirky : it returns the content of a line MINUS the
				 * newline. It returns null only for the END of the stream. It returns an
				 * empty String if two newlines appear in a row.
				 */
				while (( line = input.readLine()) != null){
					contents.append(line);
					contents.append("\r\n");
				}
			}
			finally {
				input.close();
			}
		}
		catch (IOException ex){
			ex.printStackTrace();
			throw new IWException(
					"Error reading TCL TRADE script: '" + ex.getMessage() +"'",
					333104);
		}

		// copy to trade TCL script
		tradeTclScript = contents.toString();
		
		if (log.isLoggingInfo()) {
		  log.logInfo(this, "TCL scripts successfully loaded");
		}
    }



	/**
	 * @return the tradeBarTclScriptPath
	 */
	public String getTradeBarTclScriptPath() {
		return tradeBarTclScriptPath;
	}

	/**
	 * Escapes a value as a double-quoted TCL string, usable as a regex replacement.
	 */
	private static String quoteTclValue(String value) {
		// Backslash, double quote, square brackets and dollar each get a backslash in front, so
		// TCL substitutes none of them inside the quoted word: a"b[c] becomes "a\"b\[c\]".
		// quoteReplacement is applied afterwards because replaceAll would otherwise read the added
		// backslashes and any $ in the replacement as group references.
		String escaped = String.valueOf(value).replaceAll("([\\\\\"\\[\\]$])", "\\\\$1");
		return Matcher.quoteReplacement("\"" + escaped + "\"");
	}

	/**
	 * Formats a date with the shared format, one caller at a time.
	 */
	private String formatDateTime(Date date) {
		synchronized (dateTimeFormat) {
			return dateTimeFormat.format(date);
		}
	}

	/**
	 * Add the necessary and available parameters to the Trade TCL script.
	 *
	 * @return the customized Trade TCL script
	 * @throws RequestTranslationException if a required parameter is missing
	 */
	public String addParamsToTradeScript(String symbol, String marketID,
			String flexRecordName, Date startTime, Date endTime,
			boolean includeAskBid, int maxBarNumber)
			throws RequestTranslationException {
		log.logInfo(this, "in addParamsToTradeScript");
		if ((symbol == null) || (symbol.length() == 0)) {
			throw new RequestTranslationException(
					"Error processing TCL Trade Bar script, symbol not specified");
		}
		if ((flexRecordName == null) || (flexRecordName.length() == 0)) {
			throw new RequestTranslationException(
					"Error processing TCL Trade Bar script, Flex Record not specified");
		}
		if ((startTime == null) || (startTime == ChartRequest.NO_DATE)) {
			throw new RequestTranslationException(
					"Error processing TCL Trade Bar script, no start date specified");
		}
		if ((endTime == null) || (endTime == ChartRequest.NO_DATE)) {
			throw new RequestTranslationException(
					"Error processing TCL Trade Bar script, no end date specified");
		}
		// A non-positive limit falls back to 25000 for trade requests; the trade bar method uses
		// 50000.
		if (maxBarNumber <= 0) {
			maxBarNumber = 25000;
		}

		// quoteTclValue would turn null into the word "null", so a missing market is sent as an
		// empty string.
		if (marketID == null) {
			marketID = "";
		}

		String customizedScript = null;

		

		customizedScript = tradeTclScript.replaceAll("(\\$Symbol)",quoteTclValue(symbol));
		customizedScript = customizedScript.replaceAll("(\\$MarketID)",quoteTclValue(marketID));
		customizedScript = customizedScript.replaceAll("(\\$FrDef)",quoteTclValue(flexRecordName));
		String formattedDateTime = formatDateTime(startTime);
		// Dates are not passed through quoteTclValue because the fixed pattern yields only digits,
		// a space and colons. The quotes keep the space inside one TCL word.
		customizedScript = customizedScript.replaceAll("(\\$StartTime)","\"" + formattedDateTime + "\"");
		formattedDateTime = formatDateTime(endTime);
		customizedScript = customizedScript.replaceAll("(\\$EndTime)","\"" + formattedDateTime + "\"");
		// Inserted without quotes because it is always a decimal integer. $AskBid likewise becomes
		// 1 or 0.
		customizedScript = customizedScript.replaceAll("(\\$MaxBar)",Integer.toString(maxBarNumber));
		if (includeAskBid) {
			customizedScript = customizedScript.replaceAll("(\\$AskBid)","1");
		} else {
			customizedScript = customizedScript.replaceAll("(\\$AskBid)","0");
		}

		return customizedScript;
	}


	/**
	 * Add the necessary and available parameters to the Trade Bar TCL script.
	 *
	 * @return the customized Trade Bar TCL script
	 * @throws RequestTranslationException if the script or a required parameter is missing
	 */
	public String addParamsToTradeBarScript(String symbol, String marketID,
			String flexRecordName, Date startTime,
			Date endTime,			
			int maxBarNumber) throws RequestTranslationException {
		log.logInfo(this, "in addParamsToTradeBarScript tradeBarTclScript = " + tradeBarTclScript);
		// This is set only when init loaded the file. It is checked first so a failed load is
		// reported before any parameter problem.
		if ((tradeBarTclScript == null) || (tradeBarTclScript.length() == 0)) {
			throw new RequestTranslationException(
					"No TCL Trade Bar script available");
		}
		if ((symbol == null) || (symbol.length() == 0)) {
			throw new RequestTranslationException(
					"Error processing TCL Trade Bar script, symbol not specified");
		}
		if ((flexRecordName == null) || (flexRecordName.length() == 0)) {
			throw new RequestTranslationException(
					"Error processing TCL Trade Bar script, Flex Record not specified");
		}
		if ((startTime == null) || (startTime == ChartRequest.NO_DATE)) {
			throw new RequestTranslationException(
					"Error processing TCL Trade Bar script, no start date specified");
		}
		if ((endTime == null) || (endTime == ChartRequest.NO_DATE)) {
			throw new RequestTranslationException(
					"Error processing TCL Trade Bar script, no end date specified");
		}
		if (maxBarNumber <= 0) {
			maxBarNumber = 50000;
		}


		String customizedScript = null;


		customizedScript = tradeBarTclScript.replaceAll("(\\$Symbol)",quoteTclValue(symbol));
		customizedScript = customizedScript.replaceAll("(\\$MarketID)",quoteTclValue(marketID));
		customizedScript = customizedScript.replaceAll("(\\$FrDef)",quoteTclValue(flexRecordName));
		String formattedDateTime = formatDateTime(startTime);
		customizedScript = customizedScript.replaceAll("(\\$StartTime)","\"" + formattedDateTime + "\"");
		formattedDateTime = formatDateTime(endTime);
		customizedScript = customizedScript.replaceAll("(\\$EndTime)","\"" + formattedDateTime + "\"");
		customizedScript = customizedScript.replaceAll("(\\$MaxBar)",Integer.toString(maxBarNumber));

		return customizedScript;
	}


	/**
	 * @param tradeBarTclScriptPath the tradeBarTclScriptPath to set
	 */
	public void setTradeBarTclScriptPath(String tradeBarTclScriptPath) {
		this.tradeBarTclScriptPath = tradeBarTclScriptPath;
	}

	/**
	 * @return the tradeTclScriptPath
	 */
	public String getTradeTclScriptPath() {
		return tradeTclScriptPath;
	}

	/**
	 * @param tradeTclScriptPath the tradeTclScriptPath to set
	 */
	public void setTradeTclScriptPath(String tradeTclScriptPath) {
		this.tradeTclScriptPath = tradeTclScriptPath;
	}


	private String tradeBarTclScriptPath = null;
	private String tradeBarTclScript = null;
	private String tradeTclScriptPath = null;
	private String tradeTclScript = null;

}
