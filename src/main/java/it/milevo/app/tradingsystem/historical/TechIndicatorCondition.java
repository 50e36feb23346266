/*
 * Evaluates a comparison between two computed values over a subscribed instrument's candle history
 * and keeps the outcome in the verified flag. init builds the left and right ComparableValue
 * operands from their XML text, subscribes to the history service and registers the condition for
 * scheduling. historyReceived stores the series and calculate_0 records the last tick. evaluate
 * trims the series to the cutoff candle, computes and rounds both operands and applies the
 * operator. calculate and isVerified only read the flag left by the last evaluate, and destroy
 * reverses the subscription and registration made in init.
 */
package it.milevo.app.tradingsystem.historical;

import ilog.views.chart.data.IlvDataPoints;
import ilog.views.chart.data.IlvDataSet;

import it.milevo.app.charting.application.guiframed.StockDataFramed;
import it.milevo.app.charting.data.MarketCalendar;
import it.milevo.app.charting.util.MarketCalendarUtil;
import it.milevo.app.charting.util.SeriesUtil;
import it.milevo.app.tradingsystem.conditions.ConditionConfig;
import it.milevo.app.tradingsystem.conditions.ConditionImpl;
import it.milevo.app.tradingsystem.conditions.ConditionInitializationException;
import it.milevo.app.tradingsystem.conditions.ConditionState;
import it.milevo.app.tradingsystem.conditions.XmlConditionsTools;
import it.milevo.app.tradingsystem.historical.functions.ComparableValue;
import it.milevo.app.tradingsystem.historical.functions.FixedValue;
import it.milevo.app.tradingsystem.historical.functions.InvalidValueException;
import it.milevo.app.tradingsystem.historical.functions.LastValue;
import it.milevo.util.IWException;
import it.milevo.util.logging.Logger;
import it.milevo.util.logging.LoggingService;
import it.milevo.util.xml.XmlLoader;
import it.milevo.util.xml.XmlNode;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Dictionary;

/**
 * Acts both as a condition and as a history listener, so info, the last tick fields and verified
 * are written by listener callbacks, tick updates and evaluations on the same object.
 */
public class TechIndicatorCondition extends ConditionImpl implements HistoricalListener {
	private byte frequency;
	/**
	 * Operator codes held in typeCode; setType maps symbols to them and getType maps them back, so
	 * both must change together.
	 */
	public static final byte DIFFERENT = 0;
	public static final byte EQUAL = 1;
	public static final byte HIGHER = 2;
	public static final byte HIGHER_OR_EQUAL = 3;
	public static final byte LOWER = 4;
	public static final byte LOWER_OR_EQUAL = 5;
	private byte typeCode;
	private String conditionString;
	private HistoricalService historicalService;
	private static Logger log = LoggingService.getDefaultLogger();
	private ComparableValue rightComparableValue;
	private ComparableValue leftComparableValue;
	private String rightXMLValue;
	private String leftXMLValue;
	private ConditionState state;
	static DecimalFormat decimalFormat = new DecimalFormat();
	private boolean valid = true;
	/**
	 * Number of fraction digits kept by adjustValue for computed operands.
	 */
	private int maxDecimalNumber = 4;
	private long maxDecimalNumberMultipler = 10000;
	private Calendar cal = Calendar.getInstance();
	/**
	 * Result of the last evaluate; it is cleared when an operand fails, but keeps its previous
	 * value when evaluate returns early or hits any other exception.
	 */
	private boolean verified = false;
	public static String PRICE_NID = "42";
        double lastLeftValue;
        double lastRightValue;

        public static final String CLASS = "class";
	static {
		decimalFormat.setMaximumFractionDigits(6);
	}
	/**
	 * Last tick recorded by calculate_0 and handed to each operand's computeValue; all three stay
	 * zero until a tick with positive price and date arrives.
	 */
	private double lastPrice = 0;
	private long lastDate = 0;
	private long lastVolume = 0;
	/**
	 * Series set by historyReceived; evaluate does nothing while it or its data source is null.
	 */
	private HistoricalInfo info;
	private long lastEvaluationTime = 0;
	private boolean printed = false;
	private boolean printVerbose = false;

	public byte getFrequency() {
		return frequency;
	}

	public void setFrequency(byte frequency) {
		this.frequency = frequency;
	}

	public void setLeftValue(ComparableValue leftComparable) {

		leftComparableValue = leftComparable;
	}

	public void setRightValue(ComparableValue rightComparable) {

		rightComparableValue = rightComparable;
	}

	public void setLeftXMLValue(String value) {
		leftXMLValue = value;
	}
	
	public void setRightXMLValue(String value){
		rightXMLValue = value;
	}
	
	public String getRightXMLValue(){
		return rightXMLValue;
	} 
	public String getLeftXMLValue(){
		return leftXMLValue;
	} 
	
	/**
	 * Trims whitespace before matching, so " >= " gives HIGHER_OR_EQUAL; null or any other symbol
	 * throws.
	 */
	public void setType(String type) throws IllegalArgumentException{
		if (type == null)
			throw new IllegalArgumentException("Invalid Type: " + type);
		type = type.trim();
		if (type.equals("<"))
			typeCode = LOWER;
		else if(type.equals("<="))
			typeCode = LOWER_OR_EQUAL;
		else if(type.equals(">"))
			typeCode = HIGHER;
		else if(type.equals(">="))
			typeCode = HIGHER_OR_EQUAL;
		else if (type.equals("!="))
			typeCode = DIFFERENT;
		else if (type.equals("="))
			typeCode = EQUAL;
		else if (type.equals("<>"))  //DIVERSO PIù FIGO
			typeCode = DIFFERENT;
		else
			throw new IllegalArgumentException("Invalid Type: " + type);

	}
	public boolean isValid(){
		return valid;
	}
	/**
	 * "<>" and "!=" share one code, so a condition set with "<>" reports "!="; an unknown code
	 * gives "??".
	 */
	public String getType() {
		switch (typeCode) {
			case DIFFERENT :
				return "!=";
			case LOWER :
				return "<";
			case LOWER_OR_EQUAL :
				return "<=";
			case EQUAL :
				return "=";
			case HIGHER :
				return ">";
			case HIGHER_OR_EQUAL :
				return ">=";
			default :
				return "??";
		}
	}

	/**
	 * Operands are stored as their XML text, which init turns back into objects, rather than as
	 * the built objects.
	 */
	public ConditionConfig getConfig() {
		ConditionConfig conf = super.getConfig();
		conf.getProperties().put("frequency", new Byte(getFrequency()));
		conf.getProperties().put("conditionString", getConditionString());
		conf.getProperties().put("type", getType());
		conf.getProperties().put("leftXMLValue", getLeftXMLValue());
		conf.getProperties().put("rightXMLValue", getRightXMLValue());
		conf.getProperties().put("maxDecimalNumber", new Integer(getMaxDecimalNumber()));
		return conf;
	}

    public void evaluate(){
    	if (info==null || info.getDs()==null ) return;
    	try {
   			MarketCalendar mkCal=info.getMarketCalendar(); 
		    // validCandleTime comes from the current time, the frame length of the series
		    // frequency and the market calendar; it is the cutoff both for trimming the series and
		    // for the trading-hours check below.
		    long validCandleTime=MarketCalendarUtil.fixFreqTimeFloor(
		    		mkCal, System.currentTimeMillis(), SeriesUtil.getDeltaFrame(info.getFreq()), true);
		    // crea una copia di info, mantenuendo solo i dati fino alla ultima
		    //candela chiusa rispetto a validCandleTime
		    HistoricalInfo tmpInfo=fixInfoToLastClosedCandle(validCandleTime,info); 
						    		
	    //check if the eval time is valid
		    long time=validCandleTime;
			// Evaluation is skipped when the cutoff is before the calendar's opening time or at or
			// after its closing time for cal.
			long closing=mkCal.getCloseTime(cal).getTime();
			long opening=mkCal.getOpenTime(cal).getTime();
			if ( time< opening 
					||
				time>=closing ) {			
				if (log.isLoggingDebug()) {
					log.logDebug(this, "discarding evaluate. Its date is out of marketcalendar ranges "+new Date(time) );
				}
				return;
			}
			
		
		    // On the first verbose pass every bar of the trimmed series is logged, and on later
		    // passes only its last bar; printed is set at the end of evaluate.
		    if (log.isLoggingDebug() && printVerbose){
				if (!printed) {
					for (int ii=0; ii < tmpInfo.getDs().getCloseDataSet().getDataCount();ii++) {
						log.logDebug(this,new Date((long)tmpInfo.getDs().getCloseDataSet().getXData(ii)) + "\t"
									+tmpInfo.getDs().getOpenDataSet().getYData(ii) + "\t"
									+tmpInfo.getDs().getHighDataSet().getYData(ii) + "\t"
									+tmpInfo.getDs().getLowDataSet().getYData(ii) + "\t"
									+tmpInfo.getDs().getCloseDataSet().getYData(ii) + "\t"
									+tmpInfo.getDs().getVolumeDataSet().getYData(ii));
					}
				} else {
					int dataCount=tmpInfo.getDs().getCloseDataSet().getDataCount();
					log.logDebug(this,new Date((long)tmpInfo.getDs().getCloseDataSet().getXData(dataCount - 1)) + "\t"
							+tmpInfo.getDs().getOpenDataSet().getYData(dataCount - 1) + "\t"
							+tmpInfo.getDs().getHighDataSet().getYData(dataCount - 1) + "\t"
							+tmpInfo.getDs().getLowDataSet().getYData(dataCount - 1) + "\t"
							+tmpInfo.getDs().getCloseDataSet().getYData(dataCount - 1) + "\t"
							+tmpInfo.getDs().getVolumeDataSet().getYData(dataCount - 1));
				}
		    }
		    if (log.isLoggingDebug()) {
		    		log.logDebug(this,"received trigger event instrumentId " + tmpInfo.getInstrumentId() + " data " + lastPrice + " volume " + lastVolume);
		    }
		    try {
		    	// Both operands get the trimmed series plus the last tick; the right one is
		    	// computed first, and lastEvaluationTime changes only when both succeed.
		    	lastRightValue = rightComparableValue.computeValue(tmpInfo, lastDate, lastPrice, lastVolume);
		    	lastLeftValue = leftComparableValue.computeValue(tmpInfo, lastDate, lastPrice, lastVolume);

		    	lastEvaluationTime = System.currentTimeMillis();
		    	// Only computed operands are rounded, while FixedValue and LastValue are compared
		    	// as given; with four digits an indicator of 1.234567 is compared as 1.2346.
		    	if (!(rightComparableValue instanceof FixedValue || rightComparableValue instanceof LastValue)) 
					lastRightValue = adjustValue(lastRightValue);
				if (!(leftComparableValue instanceof FixedValue || leftComparableValue instanceof LastValue))
		     		lastLeftValue = adjustValue(lastLeftValue);
		
				if (log.isLoggingDebug()) {
		    			log.logDebug(this, "evaluating condition " + this.getConditionString() + "\narg1  " + leftComparableValue.getClass().getName() + " value ="
							+ lastLeftValue + "  " + this.getType() + " arg2  " + rightComparableValue.getClass().getName() + " value =" + lastRightValue);
		    	}
		    } catch (InvalidValueException e) {
				// An operand that cannot be computed clears verified and skips the comparison.
				log.logError(this,e);
				verified = false;
				return;
		    }
		    // Plain double comparisons: if either side is NaN, only DIFFERENT yields true.
		    boolean validationResult = false;
		    switch (typeCode) {
		            case DIFFERENT:
						validationResult = lastLeftValue != lastRightValue;
		            	break;
		            case EQUAL:
						validationResult = lastLeftValue==lastRightValue;
		            	break;
		            case LOWER: 
						validationResult = lastLeftValue<lastRightValue;
		            	break;
		            case LOWER_OR_EQUAL:
						validationResult = lastLeftValue<=lastRightValue;
		            	break;
		            case HIGHER:
						validationResult = lastLeftValue> lastRightValue;
		            	break;
		            case HIGHER_OR_EQUAL:
						validationResult = lastLeftValue>=lastRightValue;
		            	break;
		            default:
						validationResult = false;
		            	break;		
		        }
    		if (log.isLoggingInfo()){
				// Logs the last 100 bars of the full series held in info, not of the trimmed copy.
				log.logInfo(this,">>>>>>>>> SERIES DETAIL <<<<<<<<<<\n"+printInfoDetail(info,100));
    		}
			if (log.isLoggingDebug())
					log.logDebug(this,"the condition result is  " + validationResult);
		    verified = validationResult;
		    
		}catch (Exception e){
			// Any other failure is reported as an ERROR history event, which marks the condition
			// invalid.
			e.printStackTrace();
			historicalEvent(null,"ERROR", e);

		}
		// Operand data is logged once per condition; setting printed also switches the bar dump
		// above to last-bar mode.
		if (log.isLoggingDebug() && printVerbose && !printed) {
			log.logDebug(this,printValues(leftComparableValue.getData()));
			log.logDebug(this,printValues(rightComparableValue.getData()));
			printed = true;
		}
	}
	
	
	/**
	 * Scans the close series backward for the last index whose time is at or before the cutoff,
	 * then copies bars from the start up to that index into a new series. With bar times 09:00,
	 * 09:05 and 09:10 and a cutoff of 09:05, the index is 1 and two bars are copied. The scan and
	 * the copy run while holding the monitor of info.
	 */
	private HistoricalInfo fixInfoToLastClosedCandle(
			long time,HistoricalInfo info
	) {
	   	if (log.isLoggingDebug()){
	   		log.logDebug(this, "fixing historical info to time "+new Date(time));
	   	}
	    HistoricalInfo clonedInfo= null;
	    synchronized (info){
			StockDataFramed ds=info.getDs();
			IlvDataSet closeDataSet=ds.getCloseDataSet();
			int validIndex=closeDataSet.getDataCount() -1;
			for (; validIndex>=0; validIndex--) {
				if (closeDataSet.getXData(validIndex) <=time) {
		   	    	if (log.isLoggingDebug()){
		   	    		log.logDebug(this, "time at index "+validIndex+", "
		   	    				+closeDataSet.getXData(validIndex)+" is equal to "+time);
		   	    	}
					break;
					
		   	    } else {
		   	    	if (log.isLoggingDebug()){
		   	    		log.logDebug(this, "time at index "+validIndex+", "
		   	    				+closeDataSet.getXData(validIndex)+" is different from "+time);
		   	    	}
		   	    }
				
			}
		    // The copy keeps the key, calendar and reference price but has no updater or update
		    // checker, so it is a snapshot that later updates do not reach.
		    clonedInfo= new HistoricalInfo(info.getKey());
		    clonedInfo.setMarketCalendar(info.getMarketCalendar());
		    clonedInfo.setRefPrice(info.getRefPrice());
		    clonedInfo.setUpdateCheker(null);
		    clonedInfo.setUpdater(null);
		    
		    StockDataFramed dataFramed = new StockDataFramed();
		    dataFramed.regenerateDataSource();
		    
		    IlvDataSet openDs=ds.getOpenDataSet();
		    IlvDataPoints openPoints=openDs.getDataBetween(0, validIndex);
		    IlvDataSet highDs=ds.getHighDataSet();
		    IlvDataPoints highPoints=highDs.getDataBetween(0, validIndex);
		    IlvDataSet lowDs=ds.getLowDataSet();
		    IlvDataPoints lowPoints=lowDs.getDataBetween(0, validIndex);
		    IlvDataSet closeDs=ds.getCloseDataSet();
		    IlvDataPoints closePoints=closeDs.getDataBetween(0, validIndex);
		    IlvDataSet volumeDs=ds.getVolumeDataSet();
		    IlvDataPoints volumePoints=volumeDs.getDataBetween(0, validIndex);
		    // Times for every series of the copy come from the close series.
		    dataFramed.arraysToDataSets(closePoints.getXValuesClone(), 
		    		openPoints.getYValuesClone(),
		    		highPoints.getYValuesClone(), 
		    		lowPoints.getYValuesClone(), 
		    		closePoints.getYValuesClone(), 
		    		volumePoints.getYValuesClone(), null, null );		    
		    clonedInfo.setDs(dataFramed);
	    }
	    return clonedInfo;
	}
	

	/**
	 * Does no work itself; the value comes from the last evaluate.
	 */
	public  boolean calculate(){
		return verified;
	}
	
	public boolean isVerified(){
		return verified;
	}

	/**
	 * Records the tick only when price is positive and date is positive, so a zero or negative
	 * price leaves the previous tick in place; always returns false because the result is produced
	 * by evaluate.
	 */
	protected boolean calculate_0(String instrumentId, long date, double price,
			long volume, double bidPrice, double askPrice) {

		if (!(price <= 0) && date > 0) {
			lastPrice = price;
			lastVolume = volume;
			lastDate = date;
		}
		return false;
	}

	/**
	 * Scales by 10 to the power of maxDecimalNumber, rounds with Math.round and scales back: with
	 * 4 digits, 2.71828 becomes 27182.8, then 27183, then 2.7183.
	 */
	private double adjustValue(double value) {
		return Math.round(((value * (Math.pow(10, maxDecimalNumber)))))
				/ (Math.pow(10, maxDecimalNumber));
	}

	/**
	 * Order matters: super.init first, then operands built from XML while locked on this, then the
	 * HISTORY service lookup, subscription and scheduling registration. An operand whose XML is
	 * null keeps whatever setLeftValue or setRightValue gave it. XML errors arrive as IWException
	 * and are rethrown as ConditionInitializationException.
	 */
	public void init(){
		if (log.isLoggingDebug()) log.logDebug(this,"init technical indicator condition");
		super.init();
		try{
			synchronized(this){
	
				if(leftXMLValue!=null){
					if (log.isLoggingDebug()) log.logDebug(this,"converting left argument "+getLeftXMLValue());
					leftComparableValue = convertXMLToComparableObject(getLeftXMLValue().getBytes(StandardCharsets.UTF_8));
				}
				if(rightXMLValue!=null){
					rightComparableValue=convertXMLToComparableObject(getRightXMLValue().getBytes(StandardCharsets.UTF_8));
				}
			}
			historicalService=(HistoricalService)getContext().getRootContext().getService("HISTORY");
			// Without the history service the condition cannot receive series, so init fails with
			// IllegalStateException.
			if (historicalService == null){
				log.logError(this,"Historical Service not defined !! impossible to continue");
				throw new IllegalStateException("Historical Service not defined");
			}
			// Only the first instrument id is subscribed; destroy unsubscribes with the same id
			// and frequency.
			historicalService.subscribe(getInstrumentIds()[0],frequency,this);
			historicalService.registerSchedulableCondition(this);
		}catch(IWException e){
			e.printStackTrace();
			throw new ConditionInitializationException("initialization error "+e);
		}
	}



	public String getConditionString() {
		return conditionString;
	}

	public void setConditionString(String conditionString) {
		this.conditionString = conditionString;
	}

	/**
	 * Parses the XML, reads the root attribute named by CLASS in upper case as a class name,
	 * creates it with its no-argument constructor and fills its properties from the child nodes.
	 * Loader failure gives "Invalid xml."; any other failure, including a class that is not a
	 * ComparableValue, is logged and wrapped in an IWException.
	 */
	private ComparableValue convertXMLToComparableObject(byte[] xml)throws IWException{
		
		BufferedInputStream bis = new BufferedInputStream(new ByteArrayInputStream(xml));
		YoXmlLoader loader=new YoXmlLoader();
		try {
			if (!loader.load(bis)) {
				throw new IWException("Invalid xml.");
			}
			XmlNode node = loader.getXmlRoot();
			//load attributes from xml root node
			Dictionary attributes = node.getAttributes();
			String clazzName = (String) attributes.get(CLASS.toUpperCase());
			ComparableValue value=(ComparableValue)(Class.forName(clazzName).newInstance());	
			
			XmlConditionsTools.fillProperties(XmlConditionsTools.getProperties(node.getChildren(), false), value);

			return value;


		}catch (IWException iwe) {
				throw iwe;
		}catch (Exception e) {
				LoggingService.getDefaultLogger().logError(XmlConditionsTools.class, e);
				throw new IWException("Unable to load xml: " + e.getMessage());
		}


		
	}


      
	public void setCurrentState(ConditionState status) throws IWException {
		super.setCurrentState(status);
	}
	/**
	 * Takes the state from the superclass on first call, then on every call writes the last
	 * operand values into its fields as strings.
	 */
	public ConditionState getCurrentState(){
		if (state == null)
			state = super.getCurrentState();
		Dictionary hash = state.getFields();
		hash.put("lastLeftValue", "" + lastLeftValue);
		hash.put("lastRightValue", "" + lastRightValue);
		return state;
	}	
	/**
	 * Reverses init; any exception, including one from unsubscribe, is printed and swallowed, and
	 * then super.destroy is not reached.
	 */
	public void destroy(){
		if (log.isLoggingDebug()) log.logDebug(this,"destroy technical indicator");
		try{
			historicalService.unsubscribe(getInstrumentIds()[0], getFrequency(), this);
			historicalService.unregisterSchedulableCondition(this);
			super.destroy();
		}catch(Exception ex){ex.printStackTrace();
		}
	}	
	/**
	 * Synchronized on this, like the operand build in init.
	 */
	public synchronized String getDebugInfos() {
		String ret=null;
		if (leftComparableValue == null)
			ret="[empty (null leftValue)]"; 
		else
			ret=printValues(leftComparableValue.getData());
		if (rightComparableValue == null)
			ret+=" [empty (null rightValue)]"; 
		else
			ret+=" "+printValues(rightComparableValue.getData());
		ret="[ LAST UPDATE INFO   lastEvalTime "
			+ new Date(lastEvaluationTime) + " price "
			+ decimalFormat.format(lastPrice) + " volume "
			+ decimalFormat.format(lastVolume) + " date "
			+ new Date(lastDate) + " left exp "+lastLeftValue+" right exp "
			+lastRightValue+"   ] "
                       + ret;
			
		
		return ret;
	}	
	
	
	/**
	 * Turns the count into a start index so that only the last bars are printed: with 250 bars and
	 * 100 requested, printing starts at index 150, and with 40 bars it starts at 0. Errors come
	 * back as message text.
	 */
	private String printInfoDetail(HistoricalInfo info, int pointsToPrint) {
		try {
			StockDataFramed ds = info.getDs();
			if (ds == null)
				return " ";
				
			IlvDataSet openDs = ds.getOpenDataSet();
			IlvDataSet highDs = ds.getHighDataSet();
			IlvDataSet lowDs = ds.getLowDataSet();
			IlvDataSet closeDs = ds.getCloseDataSet();
			IlvDataSet volumeDs = ds.getVolumeDataSet();			
			if (pointsToPrint > openDs.getDataCount())
				pointsToPrint = openDs.getDataCount();
			if (pointsToPrint > openDs.getDataCount())
				pointsToPrint = openDs.getDataCount();
			pointsToPrint = openDs.getDataCount() - pointsToPrint;
			StringBuffer buffer = new StringBuffer(pointsToPrint);
			buffer.append("KEY " + info.getKey() + "\n");
			buffer.append("TIME").append("\t");
			buffer.append("OPEN").append("\t");
			buffer.append("HIGH").append("\t");
			buffer.append("LOW").append("\t");
			buffer.append("CLOSE").append("\t");
			buffer.append("VOLUME").append("\n");
			for (int ii = pointsToPrint; ii < openDs.getDataCount(); ii++) {
				buffer.append(new Date((long) openDs.getData().getX(ii)))
						.append("\t");
				buffer.append(openDs.getData().getY(ii)).append("\t");
				buffer.append(highDs.getData().getY(ii)).append("\t");
				buffer.append(lowDs.getData().getY(ii)).append("\t");
				buffer.append(closeDs.getData().getY(ii)).append("\t");
				buffer.append(volumeDs.getData().getY(ii)).append("\n");
			}
			return buffer.toString();
		} catch (Exception e) {
			e.printStackTrace();
			return "  "+e.getMessage();
		}
	}
	/**
	 * Comma-separated values with up to six fraction digits from the shared formatter.
	 */
	private String printValues(double[] values) {
		if (values == null)
			return "[empty ( null values )]";
		StringBuffer buffer = new StringBuffer();
		buffer.append("[");
		for (int ii = 0; ii < values.length; ii++) {
			buffer.append(decimalFormat.format(values[ii]));
			if (ii < values.length - 1)
				buffer.append(",");
		}
		buffer.append("]");
		return buffer.toString();
	}
	public int getMaxDecimalNumber() {
		return maxDecimalNumber;
	}

	/**
	 * With 2 digits, adjustValue turns 3.14159 into 3.14.
	 */
	public void setMaxDecimalNumber(int i) {
		maxDecimalNumber = i;
		maxDecimalNumberMultipler = (long) Math.pow(10, maxDecimalNumber);
	}


	/**
	 * Only ERROR events act here; nothing in this class sets valid back to true.
	 */
	public void historicalEvent(HistoricalInfo info, String eventType, Object extrainfo){
		if (eventType.equals("ERROR")){
			log.logError(this,"found error event in condition :" + getConditionString());
			valid = false;
		}
	}

	/**
	 * Replaces the series reference; evaluate copies it while holding its monitor.
	 */
	public void historyReceived(HistoricalInfo info) {
		this.info=info;
	}
	/**
	 * Removal leaves info as it is, so evaluate keeps using the last series received.
	 */
	public void historyRemoved(HistoricalInfo info){
	}
	
	public String toString(){
		return  this.getConditionString();
	}
		
	/**
	 * Forwards to XmlLoader.load; convertXMLToComparableObject parses operand XML through it.
	 */
	static class YoXmlLoader extends XmlLoader{
			public boolean load(InputStream is){
					return super.load(is);
			}
	}
}
