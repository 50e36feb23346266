/*
 * Turns a chart request for a forex instrument into a Reuters TCL script by filling placeholders
 * in one of two templates read from disk. The script paths must be set through the setters before
 * init, which loads both templates once. translateRequest then fills defaults, resolves the
 * instrument's Reuters code, widens the end time by one period and may move the start time back by
 * trading days. It then passes the values from ReutersForexField to addParamsToQuoteScript for
 * view type 0, or to addParamsToQuoteBarScript otherwise.
 */
package it.milevo.app.charting.server.data.Reuters;

import it.milevo.app.charting.data.ChartRequest;
import it.milevo.app.charting.data.MarketInfos;
import it.milevo.app.charting.data.StatisticTimeInfo;
import it.milevo.app.charting.server.data.AbstractForexTraslator;
import it.milevo.app.charting.server.data.RequestTranslationException;
import it.milevo.util.IWException;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * <p>Description: Reuters translator</p>
 */
public class ReutersForexTranslator extends AbstractForexTraslator {

	/**
	 * Created in init; translateRequest uses it without a null check, so init must run first.
	 */
	protected ReutersForexField reutersField;

	/**
	 * Produces year, month and day with no separators, a space, then hours:minutes:seconds, in the
	 * JVM default time zone. SimpleDateFormat is not thread-safe, and its only uses are inside the
	 * two synchronized fill methods.
	 */
	protected DateFormat dateTimeFormat = new SimpleDateFormat( "yyyyMMdd HH:mm:ss",  Locale.US);

	/**
	 * The template text is held in the Script fields and the file locations in the Path fields.
	 * Both templates stay null until LoadTCLScripts reads them successfully.
	 */
	private String quoteBarTclScriptPath = null;
	private String quoteBarTclScript = null;
	private String quoteTclScriptPath = null;
	private String quoteTclScript = null;

	/**
	 * A load failure is logged and swallowed, so init returns normally with one or both templates
	 * null. The error then surfaces on each request inside the fill methods.
	 */
	public void init() {
		super.init();
		reutersField = new ReutersForexField("","");
		try {
			LoadTCLScripts();
		}
		catch (IWException e) {
			if (log.isLoggingError()) {
				log.logError(this, "Error loading the TCL scripts '" + e.getMessage() + "'");
			}
		}
	}



	/**
	 * Translate the chart request in a Reuters TCL script request.
	 * @param request the chart request
	 * @param sti the statistic time info
	 * @return the customized TCL script
	 * @exception RequestTranslationException if error during translation
	 * @exception IWException if error during request
	 */
	public Object translateRequest(ChartRequest request, StatisticTimeInfo sti) throws RequestTranslationException, IWException {

		// riempie i parametri di default
		fillRequest(request);
		checkBoundedValues(request);

		// Request parameter "0" is cast to String and used as the lookup key. A blank result or
		// the literal "0" is treated the same as a missing code.
		String reutersCode = marketsInfosRepository.getForexRoutersCode((String)request.getParameter("0"));

		if (reutersCode == null || reutersCode.trim().length()==0 || reutersCode.trim().equals("0")) {
			throw new RequestTranslationException("Reuters code not found for instrumentId = " +request.getInstrumentId());
		}

		// se e' un EOD
		if (request.getViewType() != 0 && !request.isIntradayFrequency()) {
			
			// Days added are 1 for code 9, 7 for code 10 and 31 for code 11. Any other
			// non-intraday code gets no shift but still passes through setEndTime with a new Date.
			Date endTime = request.getEndTime();
			Calendar calEndTime = Calendar.getInstance();
			calEndTime.setTime(endTime);
			//Nel caso degli EOD bisogna aggiungere un periodo al valore della endTime per far si pescare il dato stesso della endTime
			if(request.getFrequency()==9)
				calEndTime.add(Calendar.DATE, 1);
			else if(request.getFrequency()==10)
				calEndTime.add(Calendar.DATE, 7);
			else if(request.getFrequency()==11)
				calEndTime.add(Calendar.DATE, 31);
	
			request.setEndTime(new Date(calEndTime.getTimeInMillis()));
	
		} 

		// Intraday shifts follow each code's minutes, not its numeric order: codes 14 to 18 add 4,
		// 6, 7, 8 and 9 minutes, code 12 adds 120 and code 13 adds 240. For code 4, an end time of
		// 10:00 becomes 10:05. View type 0 skips both shifts.
		if (request.getViewType() != 0 && request.isIntradayFrequency()) {

			Date endTime = request.getEndTime();
			Calendar calEndTime = Calendar.getInstance();
			calEndTime.setTime(endTime);
			//Nel caso degli intraday bisogna aggiungere i minuti della frequenza al valore della endTime per far si pescare il dato stesso della endTime
			if(request.getFrequency()==1)
				calEndTime.add(Calendar.MINUTE, 1);
			else if(request.getFrequency()==2)
				calEndTime.add(Calendar.MINUTE, 2);
			else if(request.getFrequency()==3)
				calEndTime.add(Calendar.MINUTE, 3);
			else if(request.getFrequency()==14)
				calEndTime.add(Calendar.MINUTE, 4);	
			else if(request.getFrequency()==4)
				calEndTime.add(Calendar.MINUTE, 5);
			else if(request.getFrequency()==15)
				calEndTime.add(Calendar.MINUTE, 6);
			else if(request.getFrequency()==16)
				calEndTime.add(Calendar.MINUTE, 7);
			else if(request.getFrequency()==17)
				calEndTime.add(Calendar.MINUTE, 8);
			else if(request.getFrequency()==18)
				calEndTime.add(Calendar.MINUTE, 9);	
			else if(request.getFrequency()==5)
				calEndTime.add(Calendar.MINUTE, 10);
			else if(request.getFrequency()==6)
				calEndTime.add(Calendar.MINUTE, 15);
			else if(request.getFrequency()==7)
				calEndTime.add(Calendar.MINUTE, 30);
			else if(request.getFrequency()==8)
				calEndTime.add(Calendar.MINUTE, 60);
			else if(request.getFrequency()==12)
				calEndTime.add(Calendar.MINUTE, 120);
			else if(request.getFrequency()==13)
				calEndTime.add(Calendar.MINUTE, 240);

			request.setEndTime(new Date(calEndTime.getTimeInMillis()));


		}

		// Counting starts from the end time as already widened above, so the new start is measured
		// from the shifted end and not from the end the caller asked for.
		if (request.getDayBack() > 0) {
			int daysBack = request.getDayBack();
			MarketInfos marketInfos = (MarketInfos) request.getParameter("MARKETINFOS");
			//se ho i marketinfos prendo il calendar da quello, altrimenti uso un calendar alla buona...

			Calendar newStartTime = Calendar.getInstance();
			newStartTime.setTime(request.getEndTime());

			// Each pass steps back one day and then skips the days the market calendar marks as
			// non-trading; without MarketInfos, only Saturday and Sunday are skipped. With no
			// MarketInfos, an end on Monday and daysBack 1 goes to Sunday, then Saturday, and
			// stops on Friday.
			for(int i=1;i<=daysBack;i++) {
				newStartTime.add(Calendar.DAY_OF_MONTH, -1);
				while (marketInfos != null && !marketInfos.getCalendar().isTradingDay(newStartTime))
					newStartTime.add(Calendar.DAY_OF_MONTH,-1);
				// se siamo andati troppo indietro rischiamo che newStartTime sia un sabato o una domenica quindi abbastanza al volo...
				// torniamo al venerdi!
				while (marketInfos == null && (newStartTime.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY || newStartTime.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY))
					newStartTime.add(Calendar.DAY_OF_MONTH,-1);
			}

			Calendar endTime = Calendar.getInstance();
			endTime.setTime(request.getEndTime());
			// The computed start replaces the old one only when it is earlier than the end;
			// otherwise the request keeps its previous start time.
			if (endTime.getTimeInMillis() > newStartTime.getTimeInMillis()) {
				if (log.isLoggingInfo())
					log.logInfo(this, "ReutersForexRequestTranslator -  dayBack specified: '" + Integer.toString(daysBack) + "' set new start time: '" + new Date(newStartTime.getTimeInMillis()) + "'");
				request.setStartTime(new Date(newStartTime.getTimeInMillis()));
			}

		}

		// This log call invokes getFlexRecordName outside the try block below. With info logging
		// on, an unhandled frequency therefore escapes as IllegalArgumentException instead of
		// being wrapped.
		if (log.isLoggingInfo())
			log.logInfo(this, "ForexRequest - Symbol: '" + reutersCode + "', Start Time: '" +  reutersField.getStartDate(request).toString()
						+ "', End Time: '" + reutersField.getEndDate(request).toString() + "', Max points: '" + reutersField.getMaxBar(request)
						+ "', Flexrecord Name: '" + reutersField.getFlexRecordName(request) + "'");

		String retuersRequest = null;

		try {
			log.logInfo(this, "in translateRequest request.getViewType() = "+ request.getViewType());
			// View type 0 uses the tick quote template together with the bid/ask flag. Every other
			// view type uses the bar template, which takes no bid/ask value.
			if(request.getViewType() == 0)				
				retuersRequest = addParamsToQuoteScript(reutersCode,  reutersField.getFlexRecordName(request),
						reutersField.getStartDate(request), reutersField.getEndDate(request), request.isBidAsk(),
						reutersField.getMaxBar(request));
			else		
				retuersRequest = addParamsToQuoteBarScript(reutersCode,  reutersField.getFlexRecordName(request),
					reutersField.getStartDate(request), reutersField.getEndDate(request),reutersField.getMaxBar(request));
	
		} catch (RequestTranslationException re) {
			// Rethrown unchanged so that the generic catch below does not wrap it a second time.
			throw re;
		} catch (Exception e) {
			e.printStackTrace();
			// Any other exception, such as a null template or an unhandled frequency, is wrapped
			// together with the instrument id and its message.
			throw new RequestTranslationException(
					"request translation process failed for instruement "
							+ request.getInstrumentId() + " "
							+ e.getMessage());
		}


		return retuersRequest;
	}

	/**
	 * Both paths are checked before either file is read. Every line, including the last, is
	 * rejoined with CRLF because readLine strips terminators. If the first read fails, neither
	 * template is set; if the second fails, the bar template is already set and the quote template
	 * stays null. FileReader decodes with the platform default charset.
	 */
	private void LoadTCLScripts() throws IWException {

		log.logInfo(this, "in LoadTCLScripts quoteBarTclScriptPath = " + quoteBarTclScriptPath);

		if (quoteBarTclScriptPath == null || quoteBarTclScriptPath.length() == 0)
			throw new IWException("Quote Bar TCL script not specified", 333104);

		if (quoteTclScriptPath == null || quoteTclScriptPath.length() == 0)
			throw new IWException("Quote TCL script not specified", 333104);

		StringBuilder contents = new StringBuilder();

		//Read Quote Bars TCL script from file       

		//use buffering for reading the file
		try {     

			log.logInfo(this, "in LoadTCLScripts quoteBarTclScriptPath before reading from quoteBarTclScriptPath = " + quoteBarTclScriptPath);

			BufferedReader input =  new BufferedReader(new FileReader(quoteBarTclScriptPath));
			log.logInfo(this, "in LoadTCLScripts quoteBarTclScriptPath after reading from quoteBarTclScriptPath = " + quoteBarTclScriptPath + " with input = " + input);

			try {          
				String line = null;

				while (( line = input.readLine()) != null){  
					log.logInfo(this, "in LoadTCLScripts quoteBarTclScriptPath before in while with line = " + line);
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
			throw new IWException("Error reading TCL QUOTE BAR script: '" + ex.getMessage() + "'", 333104);
		}        

		log.logInfo(this, "in LoadTCLScripts quoteBarTclScriptPath before reading with contents = " + contents);
		quoteBarTclScript = contents.toString();
		// Emptied so the same builder can collect the quote script without carrying over the bar
		// script.
		contents.delete(0, contents.length());

		//Read Quote Ticks TCL script from file       

		//use buffering for reading the file
		try {                    
			BufferedReader input =  new BufferedReader(new FileReader(quoteTclScriptPath));                         

			try {          
				String line = null;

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
			throw new IWException("Error reading TCL QUOTE script: '" + ex.getMessage() + "'", 333104);
		}        

		quoteTclScript = contents.toString();

		if (log.isLoggingInfo())        
			log.logInfo(this, "TCL scripts successfully loaded");

	}

	/**
	 * Placeholders are replaced with regular-expression replaceAll, so every occurrence is
	 * substituted and each value is read as replacement text. A '$' or '\' in the symbol or record
	 * name is therefore interpreted, not copied. Symbol, record name and both dates are inserted
	 * in quotes; MaxBar and AskBid are inserted bare.
	 */
	public synchronized String addParamsToQuoteScript(String symbol, String flexRecordName,
			Date startTime, Date endTime, boolean includeAskBid, int maxBarNumber) 
	throws RequestTranslationException {

		log.logInfo(this, "in addParamsToQuoteScript");


		// The template itself is not checked here as it is in the bar variant, so a null
		// quoteTclScript throws NullPointerException at the first replaceAll.
		if (symbol == null || symbol.length() == 0)
			throw new RequestTranslationException("Error processing TCL Quote script, symbol not specified");
		if (flexRecordName == null || flexRecordName.length() == 0)
			throw new RequestTranslationException("Error processing TCL Quote script, Flex Record not specified");
		// Dates are compared by identity, so only the NO_DATE instance itself counts as missing,
		// not another Date with the same time.
		if (startTime == null || startTime == ChartRequest.NO_DATE)
			throw new RequestTranslationException("Error processing TCL Quote script, no start date specified");
		if (endTime == null || endTime == ChartRequest.NO_DATE)
			throw new RequestTranslationException("Error processing TCL Quote script, no end date specified");

		// A missing or non-positive limit defaults to 25000 points for tick quotes, half the bar
		// default of 50000.
		if (maxBarNumber <= 0)
			maxBarNumber = 25000;

		// symbol
		String customizedScript = quoteTclScript.replaceAll("(\\$Symbol)", "\"" + symbol + "\"");

		//  Flex Record              
		customizedScript = customizedScript.replaceAll("(\\$FrDef)", "\"" + flexRecordName + "\"");

		// start time    

		String formattedDateTime =  dateTimeFormat.format(startTime); 
		customizedScript = customizedScript.replaceAll("(\\$StartTime)", "\"" + formattedDateTime + "\"");

		// end time   
		formattedDateTime =  dateTimeFormat.format(endTime); 
		customizedScript = customizedScript.replaceAll("(\\$EndTime)", "\"" + formattedDateTime + "\"");

		// used for reute Data
		customizedScript = customizedScript.replaceAll("(\\$MaxBar)", Integer.toString(maxBarNumber));

		if (includeAskBid)            
			customizedScript = customizedScript.replaceAll("(\\$AskBid)", "1");
		else    
			customizedScript = customizedScript.replaceAll("(\\$AskBid)", "0");

		return customizedScript;
	}

	/**
	 * Performs the same substitution as the quote script, minus the AskBid placeholder. The
	 * template is checked first, so a failed load gives a RequestTranslationException instead of a
	 * NullPointerException.
	 */
	public synchronized String addParamsToQuoteBarScript(String symbol, String flexRecordName,
			Date startTime, Date endTime, int maxBarNumber) 
	throws RequestTranslationException {

		log.logInfo(this, "in addParamsToQuoteBarScript quoteBarTclScript = " + quoteBarTclScript);

		if (quoteBarTclScript == null || quoteBarTclScript.length() == 0)
			throw new RequestTranslationException("No TCL Quote Bar script available");
		if (symbol == null || symbol.length() == 0)
			throw new RequestTranslationException("Error processing TCL Quote Bar script, symbol not specified");
		if (flexRecordName == null || flexRecordName.length() == 0)
			throw new RequestTranslationException("Error processing TCL Trade Bar script, Flex Record not specified");
		if (startTime == null || startTime == ChartRequest.NO_DATE)
			throw new RequestTranslationException("Error processing TCL Quote Bar script, no start date specified");
		if (endTime == null || endTime == ChartRequest.NO_DATE)
			throw new RequestTranslationException("Error processing TCL Quote Bar script, no end date specified");

		if (maxBarNumber <= 0)
			maxBarNumber = 50000;

		// symbol
		String customizedScript = quoteBarTclScript.replaceAll("(\\$Symbol)", "\"" + symbol + "\"");

		// Flex Record              
		customizedScript = customizedScript.replaceAll("(\\$FrDef)", "\"" + flexRecordName + "\"");

		// start time

		String formattedDateTime =  dateTimeFormat.format(startTime); 
		customizedScript = customizedScript.replaceAll("(\\$StartTime)", "\"" + formattedDateTime + "\"");

		// end time  
		formattedDateTime =  dateTimeFormat.format(endTime); 
		customizedScript = customizedScript.replaceAll("(\\$EndTime)", "\"" + formattedDateTime + "\"");

		// used for reute Data
		customizedScript = customizedScript.replaceAll("(\\$MaxBar)", Integer.toString(maxBarNumber));

		return customizedScript;
	}

	public String getQuoteBarTclScriptPath() {
		return quoteBarTclScriptPath;
	}

	/**
	 * Only stores the path. The template is read in init, so setting a path afterwards does not
	 * reload it.
	 */
	public void setQuoteBarTclScriptPath(String quoteBarTclScriptPath) {
		log.logInfo(this, "setting quoteBarTclScriptPath = " + quoteBarTclScriptPath);
		this.quoteBarTclScriptPath = quoteBarTclScriptPath;
	}

	public String getQuoteTclScriptPath() {
		return quoteTclScriptPath;
	}

	/**
	 * Must be non-empty before init; otherwise LoadTCLScripts throws before reading either file
	 * and neither template is loaded.
	 */
	public void setQuoteTclScriptPath(String quoteTclScriptPath) {
		this.quoteTclScriptPath = quoteTclScriptPath;
	}

}
