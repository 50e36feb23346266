/*
 * Exposes chart series to outside callers as plain text. Each string method resolves a symbol to
 * an instrument id through the instrument resolver, builds a ChartRequest, fetches the series from
 * the chart home and formats the rows. The batch methods emit one bracketed block per symbol,
 * holding either data or an error code, so one bad symbol does not stop the others. Formatting
 * uses static number and date formats shared by all instances, and the batch methods may change
 * the decimal separator from a system property before they run. A second family of methods writes
 * comma-separated candle lines with millisecond timestamps.
 */
package it.milevo.app.charting.application;

import it.milevo.app.charting.data.ChartRequest;
import it.milevo.app.charting.data.Column;
import it.milevo.app.charting.data.Series;
import it.milevo.util.IWException;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 *
 * This class is a facade where external applications can invoke.
 * It is used to provide series data to external applications without the need to handle a chart component.
 *
 */

public class ExternalSeriesService {
	
	/**
	 * Shared by all instances and threads. The static block sets it up with "#.####", which gives
	 * at most four decimals and no grouping; the batch methods may later replace its symbols.
	 */
	private static DecimalFormat numberFormat;
	/**
	 * Formats the last value of each row, read as epoch milliseconds, in convertPointsToString;
	 * callers lock on it because SimpleDateFormat holds mutable state while formatting.
	 */
	private static DateFormat    dateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
	/**
	 * Timestamp format for the comma-separated candle output; the comma inside the pattern makes
	 * date and time two separate fields of each line.
	 */
	private static DateFormat    iTtradingdateFormat = new SimpleDateFormat("yyyy/MM/dd,HH:mm:ss.SSS");

	
	/**
	 * Frequency texts accepted by convertFrequency, matched ignoring case, so "1H" is accepted as
	 * well.
	 */
	private static String ONE_MIN 				= "1m";
    private static String TWO_MIN 				= "2m";
    private static String THREE_MIN 			= "3m";   	
    private static String FOUR_MIN 				= "4m"; 
    private static String FIVE_MIN 				= "5m"; 
    private static String SIX_MIN	 			= "6m"; 
    private static String SEVEN_MIN 			= "7m"; 
    private static String EIGHT_MIN 			= "8m"; 
    private static String NINE_MIN 				= "9m"; 
    private static String TEN_MIN 				= "10m"; 
    private static String QUARTER_HOUR 			= "15m";
    private static String HALF_HOUR 			= "30m";
    private static String HOUR 					= "1h";
    private static String TWO_HOUR 				= "2h";
    private static String FOUR_HOUR 			= "4h";
    private static String DAY 					= "1d";
    private static String WEEK 					= "1w";
    private static String MONTH					= "1month";
	
    /**
     * Messages placed after the "ERROR_COD n: " prefix in error blocks.
     */
    private static String ERROR_COD_0			= "Too many request requested ";
    private static String ERROR_COD_1			= "Invalid ric ";
    private static String ERROR_COD_2			= "Invalid frequency";
    private static String ERROR_COD_3			= "No data found ";
    
    
    
    
	static {
        //--- defines the numberFormat for series generation (Escape NaN and Infinite value)
        numberFormat = new DecimalFormat("#.####");
        // Fixed '.' and ',' symbols keep the default output independent of the JVM locale.
        DecimalFormatSymbols dfs = new DecimalFormatSymbols();
        dfs.setDecimalSeparator('.');
        dfs.setGroupingSeparator(',');
        numberFormat.setDecimalFormatSymbols(dfs);
    }
	
	/**
	 * A symbol at index maxSeriesPerRequest or later gets an ERROR_COD 0 block instead of data.
	 * With the default 15, indices 0 to 14 are fetched; a value of 0 or less makes every symbol
	 * fail this check.
	 */
	private int maxSeriesPerRequest=15;
	
	private String decimalSeparator;
	
	/**
	 * Single-symbol form of the batch method; the result is exactly one bracketed block.
	 */
	public String getSeries(String ric, String frequency){
		return getSeries(new String[]{ric},new String[]{frequency});
	}
	
	public int getMaxSeriesPerRequest() {
		return maxSeriesPerRequest;
	}

	public void setMaxSeriesPerRequest(int maxSeriesPerRequest) {
		this.maxSeriesPerRequest = maxSeriesPerRequest;
	}
	
	/**
	 * Returns tick-by-tick rows as an array, using frequency 0 and view type 0 as
	 * getITtradingSeries does for tick data, with the largest int as point limit. Unlike the
	 * string methods, failures propagate as IWException.
	 */
	public Object[][] getTickByTickArray(String instrumentId, boolean showBidAsk) throws IWException{
		ChartRequest request = new ChartRequest();
		request.setInstrumentId(instrumentId);
		request.setFrequency((byte) 0);
		request.setViewType((byte) 0);
		request.setMaxPointNumber(Integer.MAX_VALUE);
		request.setBidAsk(showBidAsk);
		request.setEnableTAH(false);

		return ChartingSystem.getInstance().getChartHome().getTbTArray(request);
	}
	
	/**
	* Return the series identified by the passed symbols, expressed in the requested frequency
	* 
	* @param ric RIC symbols of the financial instruments to call
	* @param frequency desired frequencies (values allowed : 1m,2m,3m,4m,5m,6m,7m,8m,9m,10m,15m,30m,1h,2h,4h,1d,1w,1month)
	* @return one bracketed block per symbol, holding the series or an error code
	*/
	public String getSeries(String[] ric, String[] frequency){
		
		// When the property is set and differs from decimalSeparator, the first character of its
		// trimmed value becomes the decimal separator of the static format. The other symbols come
		// from the default locale, and the change holds for every later call in the JVM. A value
		// made only of spaces makes charAt(0) throw before any symbol is handled.
		String ds = System.getProperty("ts.externaldecimalseparator");
		if (ds!=null && (decimalSeparator==null || !decimalSeparator.equals(ds))) {
	        DecimalFormatSymbols dfs = new DecimalFormatSymbols();
	        dfs.setDecimalSeparator(ds.trim().charAt(0));
	        numberFormat.setDecimalFormatSymbols(dfs);	        
	    }
		
		StringBuffer buffer = new StringBuffer();
		String tmpFreq;
		String error = "";

		// Each iteration appends exactly one block, from either the try or the catch, so blocks
		// line up with input positions, and a failure never ends the loop.
		for(int ii=0; ii<ric.length; ii++){
			try {
				
				// With maxSeriesPerRequest 15 and 17 symbols, ii 15 and 16 exceed 14 and yield two
				// ERROR_COD 0 blocks.
				if(ii > ( maxSeriesPerRequest-1)){
					error = "ERROR_COD 0: " + ERROR_COD_0;
					throw new IWException(ERROR_COD_0);
				}
				
				String id = null;
				try {
					// Any exception from the resolver, and a null or empty id, becomes ERROR_COD
					// 1.
					id = ChartingSystem.getInstance().getInstrumentResolver().getInstrumentIdFromSymbol(ric[ii]);
					if(id == null || id.equals("")){
						throw new IWException("invalid ric " + ric);
					}
				}catch (Exception ex) {
					error = "ERROR_COD 1: " + ERROR_COD_1;
					throw ex;
				}
				
				ChartRequest request = new ChartRequest();
				request.setInstrumentId(id);
				request.setViewType((byte) 1);

				// When fewer frequencies than symbols are given, the last one is reused: symbols
				// A, B, C with {"1d", "1h"} fetch C at 1h.
				tmpFreq = (ii<frequency.length) ? frequency[ii] : frequency[frequency.length-1];

				byte idFreq=0;
				try {
					idFreq = convertFrequency(tmpFreq);
				}catch (IWException ex) {
					error = "ERROR_COD 2: " + ERROR_COD_2;
					throw ex;
				}

				request.setFrequency(idFreq);
				
				Series series = null;
				try {
					// Only an IWException at this step is labelled ERROR_COD 3.
					series = ChartingSystem.getInstance().getChartHome().getSeries(request);
				}catch (IWException ex) {
					error = "ERROR_COD 3: " + ERROR_COD_3;
					throw ex;
				}

				// A data block has the form "[row\nrow]", with the rows built by
				// convertPointsToString.
				buffer.append("[" + convertPointsToString(series.getPointsValues()) + "]");
				
			}catch (Exception e) {
    			// An error block has the form "[ERROR_COD n: message]".
    			buffer.append("[" + (error!=null?error:"UNKNOWN_ERROR") + "]" );
    		}
		}
		
		return buffer.toString();
	}
	
	/**
	* Return the series identified by the passed symbols, expressed in the requested frequency
	* and limited to the requested number of days back
	* 
	* @param ric RIC symbols of the financial instruments to call
	* @param frequency desired frequencies (values allowed : 1m,2m,3m,4m,5m,6m,7m,8m,9m,10m,15m,30m,1h,2h,4h,1d,1w,1month)
	* @param dayB days back for each symbol
	* @return one bracketed block per symbol, holding the series or an error code
	*/
	public String getSeriesLimited(String[] ric, String[] frequency, String[] dayB){
		
		String ds = System.getProperty("ts.externaldecimalseparator");
		if (ds!=null && (decimalSeparator==null || !decimalSeparator.equals(ds))) {
	        DecimalFormatSymbols dfs = new DecimalFormatSymbols();
	        dfs.setDecimalSeparator(ds.trim().charAt(0));
	        numberFormat.setDecimalFormatSymbols(dfs);	        
	    }
		
		StringBuffer buffer = new StringBuffer();
		String tmpFreq;
		String error = "";

		// Same per-symbol flow as getSeries(String[], String[]), plus a days-back limit taken from
		// dayB at the same index.
		for(int ii=0; ii<ric.length; ii++){
			try {
				
				if(ii > ( maxSeriesPerRequest-1)){
					error = "ERROR_COD 0: " + ERROR_COD_0;
					throw new IWException(ERROR_COD_0);
				}
				
				String id = null;
				try {
					id = ChartingSystem.getInstance().getInstrumentResolver().getInstrumentIdFromSymbol(ric[ii]);
					if(id == null || id.equals("")){
						throw new IWException("invalid ric " + ric);
					}
				}catch (Exception ex) {
					error = "ERROR_COD 1: " + ERROR_COD_1;
					throw ex;
				}
				
				ChartRequest request = new ChartRequest();
				request.setInstrumentId(id);
				request.setViewType((byte) 1);

				tmpFreq = (ii<frequency.length) ? frequency[ii] : frequency[frequency.length-1];
				byte idFreq=0;
				try {
					idFreq = convertFrequency(tmpFreq);
				}catch (IWException ex) {
					error = "ERROR_COD 2: " + ERROR_COD_2;
					throw ex;
				}

				request.setFrequency(idFreq);
				
				int dayBack = -1 ;
				// dayB must hold a parseable integer for each symbol; a NumberFormatException is
				// caught by the outer catch like any other failure.
				int d = Integer.parseInt(dayB[ii]);
				// beyond the maximum days back allowed for the frequency, no limit (-1) is applied
				if(d> 7 && (idFreq == 1 || idFreq == 2 || idFreq == 3 || idFreq == 14)){
					dayBack = -1;
				}else if(d> 20 && (idFreq == 4 || idFreq == 15 || idFreq == 16 || idFreq == 17 || idFreq == 18 || idFreq == 5)){ 
					dayBack = -1;
				}else if(d> 60 && (idFreq == 6 || idFreq == 7)){ 
					dayBack = -1;
				}else if(d> 375 && (idFreq == 8 || idFreq == 12 || idFreq == 13)){ 
					dayBack = -1;
				}else if(d> 1000 && (idFreq == 9)){ 
					dayBack = -1;
				}else if(d> 2000 && (idFreq == 10 || idFreq == 11)){ 
					dayBack = -1;
				}else{
					dayBack = d;
				}
				
				request.setDayBack(dayBack);
				
				Series series = null;
				try {
					series = ChartingSystem.getInstance().getChartHome().getSeries(request);
				}catch (IWException ex) {
					error = "ERROR_COD 3: " + ERROR_COD_3;
					throw ex;
				}

				buffer.append("[" + convertPointsToString(series.getPointsValues()) + "]");
				
			}catch (Exception e) {
    			buffer.append("[" + (error!=null?error:"UNKNOWN_ERROR") + "]" );
    		}
		}
		
		return buffer.toString();
	}
	
	/**
	* Return the series of forex instruments identified by the passed symbols, expressed in the requested frequency
	* 
	* @param ric RIC symbols of the financial instruments to call
	* @param frequency desired frequencies (values allowed : 1m,2m,3m,4m,5m,6m,7m,8m,9m,10m,15m,30m,1h,2h,4h,1d,1w,1month)
	* @return one bracketed block per symbol, holding the series or an error code
	*/
	public String getForexSeries(String[] ric, String[] frequency){
		
		String ds = System.getProperty("ts.externaldecimalseparator");
		if (ds!=null && (decimalSeparator==null || !decimalSeparator.equals(ds))) {
	        DecimalFormatSymbols dfs = new DecimalFormatSymbols();
	        dfs.setDecimalSeparator(ds.trim().charAt(0));
	        numberFormat.setDecimalFormatSymbols(dfs);	        
	    }
		
		StringBuffer buffer = new StringBuffer();
		String tmpFreq;
		String error = "";

		// Same as getSeries(String[], String[]) except that each request is flagged as forex.
		for(int ii=0; ii<ric.length; ii++){
			try {
				
				if(ii > (maxSeriesPerRequest-1)){
					error = "ERROR_COD 0: " + ERROR_COD_0;
					throw new IWException("Too many request requested ");
				}
				
				String id = null;
				try {
					id = ChartingSystem.getInstance().getInstrumentResolver().getInstrumentIdFromSymbol(ric[ii]);
					if(id == null || id.equals("")){
						throw new IWException("invalid ric " + ric);
					}
				}catch (Exception ex) {
					error = "ERROR_COD 1: " + ERROR_COD_1;
					throw ex;
				}
				
				ChartRequest request = new ChartRequest();
				request.setInstrumentId(id);
				request.setForex(true);
				request.setViewType((byte) 1);

				tmpFreq = (ii<frequency.length) ? frequency[ii] : frequency[frequency.length-1];

				byte idFreq=0;
				try {
					idFreq = convertFrequency(tmpFreq);
				}catch (IWException ex) {
					error = "ERROR_COD 2: " + ERROR_COD_2;
					throw ex;
				}

				request.setFrequency(idFreq);
				
				Series series = null;
				try {
					series = ChartingSystem.getInstance().getChartHome().getSeries(request);
				}catch (IWException ex) {
					error = "ERROR_COD 3: " + ERROR_COD_3;
					throw ex;
				}

				buffer.append("[" + convertPointsToString(series.getPointsValues()) + "]");
				
			}catch (Exception e) {
    			buffer.append("[" + (error!=null?error:"UNKNOWN_ERROR") + "]");
    		}
		}
		
		return buffer.toString();
	}
		
    /**
     * Non disegna un grafico ma semplicemente restituisce all'utente la matrice delle serie numeriche richiesta
     * @param request
     * @return la serie, oppure null in caso di errore
     */
    public Series getSeries(ChartRequest request){
    	// Errors are printed and swallowed, so callers must handle a null result.
    	Series series = null;
    	try{
    		series = ChartingSystem.getInstance().getChartHome().getSeries(request);
    	} catch (IWException e) {
			e.printStackTrace();
		}
    	return series;
    }
    
	/**
	 * Maps frequency text to the numeric id used in requests. The ids are not in time order: "5m"
	 * gives 4 but "4m" gives 14, and the day-back caps and dropped-candle counts key on these same
	 * ids. A null freq throws NullPointerException, and unknown text throws IWException.
	 */
	private byte convertFrequency(String freq) throws IWException{
		
		if(freq.equalsIgnoreCase(ONE_MIN)){
			return 1;
		}else if(freq.equalsIgnoreCase(TWO_MIN)){
			return 2;
		}else if(freq.equalsIgnoreCase(THREE_MIN)){
			return 3;
		}else if(freq.equalsIgnoreCase(FOUR_MIN)){
			return 14;
		}else if(freq.equalsIgnoreCase(FIVE_MIN)){
			return 4;
		}else if(freq.equalsIgnoreCase(SIX_MIN)){
			return 15;
		}else if(freq.equalsIgnoreCase(SEVEN_MIN)){
			return 16;
		}else if(freq.equalsIgnoreCase(EIGHT_MIN)){
			return 17;
		}else if(freq.equalsIgnoreCase(NINE_MIN)){
			return 18;
		}else if(freq.equalsIgnoreCase(TEN_MIN)){
			return 5;	
		}else if(freq.equalsIgnoreCase(QUARTER_HOUR)){
			return 6;
		}else if(freq.equalsIgnoreCase(HALF_HOUR)){
			return 7;
		}else if(freq.equalsIgnoreCase(HOUR)){
			return 8;
		}else if(freq.equalsIgnoreCase(TWO_HOUR)){
			return 12;
		}else if(freq.equalsIgnoreCase(FOUR_HOUR)){
			return 13;
		}else if(freq.equalsIgnoreCase(DAY)){
			return 9;
		}else if(freq.equalsIgnoreCase(WEEK)){
			return 10;
		}else if(freq.equalsIgnoreCase(MONTH)){
			return 11;
		}	
		throw new IWException("Invalid frequency " + freq);
	}
	
	/**
	 * Writes one line per point, with lines joined by "\n" and none after the last, and values
	 * separated by a single backslash. Every value but the last goes through numberFormat, and the
	 * last is shown with dateFormat. A row {1.23456, 2.0, t} becomes "1.2346\2\" followed by the
	 * date of t; no rows give an empty string.
	 */
	private static String convertPointsToString(double[][] pointsValues){
		
		StringBuffer buffer = new StringBuffer();
		double[] values;
		
        for (int ii=0; ii<pointsValues.length; ii++){
        	values = pointsValues[ii];
        	
        	for (int jj=0; jj<values.length; jj++){
                if (jj<values.length-1)
                    buffer.append(numberFormat.format(values[jj]));
                else
                    synchronized (dateFormat) { buffer.append(dateFormat.format(new Date((long)values[jj]))); }
                
                if (jj<values.length-1)
                    buffer.append("\\");
            }
            
            if (ii<pointsValues.length-1)
                buffer.append("\n");
        }

        return buffer.toString();
	}
	
	/**
	 * Return the series identified by the passed symbol, expressed in the requested frequency
	 */
	public String getITtradingSeries(String ric, byte frequency, boolean isForex, boolean isDelayed){
		
		StringBuffer buffer = new StringBuffer();
		String error = "";
		String id = null;
		try {
			try {
				id = ChartingSystem.getInstance().getInstrumentResolver().getInstrumentIdFromSymbol(ric);
				if(id == null || id.equals("")){
					throw new IWException("invalid ric " + ric);
				}
			}catch (Exception ex) {
				error = "ERROR_COD 1: " + ERROR_COD_1;
				throw ex;
			}
			
			ChartRequest request = new ChartRequest();
			request.setInstrumentId(id);
			request.setFrequency(frequency);
			request.setForex(isForex);
			String seriesString = null;
			
			try {
				// Frequency 0 reads tick data and keeps only the first returned series. Any other
				// id reads candles with view type 1, and isDelayed decides how many trailing
				// candles are dropped.
				if(frequency == 0){//tick by tick
					request.setViewType((byte) 0);
					request.setMaxPointNumber(Integer.MAX_VALUE);
					Series s[] = ChartingSystem.getInstance().getChartHome().getTbTSeries(request);
					seriesString = convertTbTSeriesToITtradingString(s[0]);					
				}else{
					request.setViewType((byte) 1);	
					Series series = ChartingSystem.getInstance().getChartHome().getSeries(request);
			        seriesString = convertPointsToITtradingString(series, isDelayed);
				}
			}catch (IWException ex) {
				error = "ERROR_COD 3: " + ERROR_COD_3;
				throw ex;
			}
			
			buffer.append(seriesString);
			
		}catch (Exception e) {
			buffer.append("" + (error!=null?error:"UNKNOWN_ERROR") + "");
		}
		
		return buffer.toString();
	}
	
	/**
	 * Return the string from tick by tick series
	 */
	private static String convertTbTSeriesToITtradingString(Series series){
		
		// Each tick becomes a candle line whose open, high, low and close all equal the tick
		// price, with volume "0". Numbers use Double.toString, so 2 prints as "2.0", and every
		// line, the last included, ends in "\n".
		Column[] columns = series.getColumns();
		
		int timeIndex = Column.findColumn(columns, "TIME").getIndex();
		int priceIndex = Column.findColumn(columns, "PRICE").getIndex();
		
		double[][] pointsValues = series.getPointsValues();
		
		StringBuffer buffer = new StringBuffer();
		
        for (int i=0; i<pointsValues.length; i++){
            
        	String time;
        	synchronized (iTtradingdateFormat) { time = iTtradingdateFormat.format(new Date((long)pointsValues[i][timeIndex])); }
        	String open = "" + pointsValues[i][priceIndex];
        	String high = "" + pointsValues[i][priceIndex];
        	String low = "" + pointsValues[i][priceIndex];
        	String close = "" + pointsValues[i][priceIndex];
        	String volume = "0";
            
        	buffer.append(time + "," + open + "," + high + "," + low + "," + close + "," + volume + "\n");
        }
              
        return buffer.toString();
	}
	
	/**
	 * Return the string from series
	 */
	private static String convertPointsToITtradingString(Series series, boolean isDelayInstrument){
		
		double[][] pointsValues = series.getPointsValues();
				
		// Trailing rows to leave out for a delayed instrument: 1 for 30m and longer, 2 for 10m and
		// 15m, 3 for 7m to 9m, 4 for 5m and 6m, 5 for 4m, 7 for 3m, 10 for 2m, 20 for 1m; any
		// other id drops nothing.
		int candeleInMeno = 0;
		if(isDelayInstrument){			 
			// number of trailing candles dropped for delayed instruments, by frequency
			if(series.getFrequency() == 11 || series.getFrequency() == 10 || series.getFrequency() == 9 || series.getFrequency() == 13 || series.getFrequency() == 12 || series.getFrequency() == 8 || series.getFrequency() == 7)
			{ candeleInMeno = 1;}
			else if(series.getFrequency() == 6)
			{ candeleInMeno = 2;}
			else if(series.getFrequency() == 5)
			{ candeleInMeno = 2;}
			else if(series.getFrequency() == 18)
			{ candeleInMeno = 3;} 
			else if(series.getFrequency() == 17)
			{ candeleInMeno = 3;}
			else if(series.getFrequency() == 16)
			{ candeleInMeno = 3;}
			else if(series.getFrequency() == 15)
			{ candeleInMeno = 4;} 
			else if(series.getFrequency() == 4)
			{ candeleInMeno = 4;}
			else if(series.getFrequency() == 14)
			{ candeleInMeno = 5;}
			else if(series.getFrequency() == 3)
			{ candeleInMeno = 7;}
			else if(series.getFrequency() == 2)
			{ candeleInMeno = 10;}
			else if(series.getFrequency() == 1)
			{ candeleInMeno = 20;}
				    
	    }
		// With 25 rows at 1m on a delayed instrument, the first 5 lines are written; when the drop
		// count reaches the row count, the bound is zero or negative and the result is empty.
		int validPointsLen = pointsValues.length - candeleInMeno;
		
		Column[] columns = series.getColumns();
		
		int timeIndex = Column.findColumn(columns, "TIME").getIndex();
		int closeIndex = Column.findColumn(columns, "CLOSE").getIndex();
		int highIndex = Column.findColumn(columns, "HIGH").getIndex();
		int lowIndex = Column.findColumn(columns, "LOW").getIndex();
		int openIndex = Column.findColumn(columns, "OPEN").getIndex();
		int volumeIndex = Column.findColumn(columns, "VOLUME").getIndex();
		
		StringBuffer buffer = new StringBuffer();
		
        for (int i=0; i<validPointsLen; i++){
            
        	String time;
        	synchronized (iTtradingdateFormat) { time = iTtradingdateFormat.format(new Date((long)pointsValues[i][timeIndex])); }
        	String open = "" + pointsValues[i][openIndex];
        	String high = "" + pointsValues[i][highIndex];
        	String low = "" + pointsValues[i][lowIndex];
        	String close = "" + pointsValues[i][closeIndex];
        	// Volume is cut toward zero to an int, so 1234.9 prints as 1234.
        	String volume = "" + new Double(pointsValues[i][volumeIndex]).intValue();
           
        	buffer.append(time + "," + open + "," + high + "," + low + "," + close + "," + volume + "\n");
        }
              
        return buffer.toString();
	}
    
}
