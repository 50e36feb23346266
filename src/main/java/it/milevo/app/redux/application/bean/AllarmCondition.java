/*
 * Describes one alarm on an instrument and how to signal it. The alarm watches price, percent
 * change, volume, bid or ask against a threshold in a given direction, and signals with a color, a
 * sound and optional looping; it can also be suspended. check compares a live value with the
 * threshold, and getStringCondition builds and caches a readable label from the label strings
 * passed to the constructor. getParameters and setParameters turn the persistent fields into and
 * out of a pipe-separated string.
 */
package it.milevo.app.redux.application.bean;

import java.awt.Color;
import java.text.DecimalFormat;
import java.util.StringTokenizer;

/**
 * Questa classe gestisce le condizioni di allarme. L'oggetto AllarmCondition permette di creare i parametri 
 * per verificare lo scatenarsi di condizioni di allarme.
 */
public class AllarmCondition
{
    /**
     * Only GRATER_THEN is tested explicitly; every other sign value is treated as SMALLER_THEN in
     * both check and the label. Both comparisons include equality.
     */
    public static final int GRATER_THEN           = 0;
    public static final int SMALLER_THEN          = 1;
    
    /**
     * Index values for setColor; 0 to 4 map to red, white, green, yellow and blue, and any other
     * value gives pink.
     */
    public static final int RED_COL				   = 0;
    public static final int WHITE_COL			   = 1;
    public static final int GREEN_COL			= 2;
    public static final int YELLOW_COL			= 3;
    public static final int BLUE_COL			   = 4;
    public static final int PINK_COL			   = 5;
    
    public static final int PRICE_TYPE           = 0;
    public static final int VAR_TYPE             = 1;
    public static final int VOLUME_TYPE	         = 2;
	public static final int BID_TYPE             = 3;
	public static final int ASK_TYPE         	   = 4;
					
    private String instrumentId;
    private int    typeCondition;    // PRICE_TYPE, VAR_TYPE, VOLUME_TYPE, BID_TYPE, ASK_TYPE
    private int    signCondition;    // GRATER_THEN, SMALLER_THEN
    private String wavName;
    private String stringCondition;
    private double referenceValue;
    private boolean suspended;
    
    private String stockName;
    
    private Color color = Color.red;
    private int colorIndex = 0;
    
    private boolean loopSound = false;
    
    private boolean dialogShown = false;
    
    
	/**
	 * Label texts placed into the condition string for each condition type; only
	 * getStringCondition reads them.
	 */
	protected String prcStr;
	protected String varPerStr;
	protected String volStr;
	protected String bidStr;
	protected String askStr;
	
	public AllarmCondition(String prc, String varPer, String vol, String bidStr, String askStr) {
		this.prcStr=prc;
		this.varPerStr=varPer;
		this.volStr=vol;
		this.bidStr=bidStr;
		this.askStr=askStr;
    }
	
    public String getInstrumentId() { return instrumentId; }
    
    public void setInstrumentId(String newInstrumentId) {  instrumentId = newInstrumentId; }
    
    public void setTypeCondition(int newTypeCondition) { typeCondition = newTypeCondition; }
    
    public int getTypeCondition() { return typeCondition; }
    
    public void setSignCondition(int newSignCondition) { signCondition = newSignCondition; }
    
    public int getSignCondition() { return signCondition; }
    
    public void setWavName(String newWavName) { wavName = newWavName; }
    
    public String getWavName() { return wavName; }
    
    /**
     * colorIndex keeps the raw index even outside 0 to 5. For example, setColor(9) gives pink, but
     * getColorIndex returns 9 and getParameters writes 9.
     */
    public void setColor(int index) { 
    	colorIndex = index;
    	if(index == 0) { color = Color.red; }
    	else if(index == 1) { color = Color.white; }
    	else if(index == 2) { color = Color.green; }
    	else if(index == 3) { color = Color.yellow; }
    	else if(index == 4) { color = Color.blue; }
    	else { color = Color.pink; }
    }
    
    public int getColorIndex() { return colorIndex; }

    public Color getColor() { return color; }

    public void setStringCondition(String newStringCondition) { stringCondition = newStringCondition; }
    
    /**
     * The label is built once and cached, so later changes to type, sign, value or stock name show
     * only after setStringCondition(null) clears it. Example: stock "ABC", PRICE_TYPE with prcStr
     * "Prezzo", sign 0 and reference 1234.5 give "ABC Prezzo >= 1,234.5" in an English locale.
     * DecimalFormat uses the default locale's separators and keeps at most four decimals.
     */
    public String getStringCondition() {
        if(stringCondition == null) {
            StringBuffer sb = new StringBuffer(stockName);
            sb.append(" ");
            if(typeCondition == PRICE_TYPE) { sb.append(prcStr + " "); } 
		    else if(typeCondition == VAR_TYPE) { sb.append(varPerStr + " "); }
			else if(typeCondition == BID_TYPE) { sb.append(bidStr + " "); }
			else if(typeCondition == ASK_TYPE) { sb.append(askStr + " "); }	    
		    else { sb.append(volStr + " "); }
            if(signCondition == 0) { sb.append(">= "); }
            else { sb.append("<= "); }
			
			DecimalFormat decimal4digitFormat = new DecimalFormat("###,###.####");
			String strNumber = decimal4digitFormat.format(referenceValue);
            sb.append(strNumber);
            stringCondition = sb.toString();
        }
        return stringCondition;
    }
    
    public void setReferenceValue(double newReferenceValue) { referenceValue = newReferenceValue; }
    
    public double getReferenceValue() { return referenceValue; }
    
    /** 
     * Nome del titolo
     */
    public void setStockName(String newStockName) { stockName = newStockName; }
    
    public String getStockName() { return stockName; }
    
    public void setLoopSound(boolean newLoopSound) { loopSound = newLoopSound; }
    
    public boolean isLoopSound() { return loopSound; }
    
    
    /**
     * Vede se il valore soddisfa la condizione di allarme (un valore 0 su prezzo, bid o ask
     * non la scatena mai)
     */
	public boolean check(double value) 
	{
	   if (suspended)
	      return false;
	   
		// A zero value is ignored only for price, bid and ask; VAR_TYPE and VOLUME_TYPE still
		// compare zero. For example, VOLUME_TYPE with GRATER_THEN, reference 0 and value 0 returns
		// true.
		if ((typeCondition != PRICE_TYPE && 
		    typeCondition != BID_TYPE && 
		    typeCondition != ASK_TYPE ) || value != 0)
        {
            if (signCondition == GRATER_THEN)
            {
				if (value >= referenceValue)
					return true; 
				else 
					return false;
			}
			else 
			{
				if (value <= referenceValue)
					return true; 
				else 
					return false;
			}
		}
		
		return false;
    }
    
    /**
     * Nine fields in fixed order:
     * stock|instrument|type|sign|reference|wav|loop|colorIndex|suspended, for example
     * "ABC|I1|0|0|10.5|null|false|2|false". A null wavName is written as the text "null", and
     * setParameters reads the fields back in the same order.
     */
    public String getParameters()
    {
        StringBuffer sb = new StringBuffer();
        sb.append(stockName);
        sb.append("|");
        sb.append(instrumentId);
        sb.append("|");
        sb.append(typeCondition);
        sb.append("|");
        sb.append(signCondition);
        sb.append("|");
        sb.append(referenceValue);
        sb.append("|");
        sb.append(wavName);
        sb.append("|");
        sb.append(loopSound);
        sb.append("|");
        sb.append(colorIndex);
        sb.append("|");
        sb.append(suspended);
        
        return sb.toString();
    }
    
    public void setParameters(String parameters)
    {
        // StringTokenizer skips empty tokens, so an empty field, or a "|" inside the stock name,
        // shifts every later field.
        StringTokenizer st = new StringTokenizer(parameters, "|");
        stockName = st.nextToken();
        instrumentId = st.nextToken();
        typeCondition = Integer.parseInt(st.nextToken());
        signCondition = Integer.parseInt(st.nextToken());
        referenceValue = Double.parseDouble(st.nextToken());
        String sound = st.nextToken();
        // The text "null" leaves wavName as it was rather than setting it.
        if(!sound.equals("null")) { wavName = sound; }
        String l = st.nextToken();
        loopSound = (l != null && l.equals("true")) ? true : false;
        setColor(Integer.parseInt(st.nextToken()));
        // A string with only eight tokens makes nextToken throw; the catch then leaves the alarm
        // active.
        try
        {
          suspended = st.nextToken().equalsIgnoreCase("true");
        }
        catch (Exception e) {suspended = false;}
    }
    
    /**
     * Two alarms match on instrument, reference value, type and sign only; stock name, sound,
     * color and suspension are ignored. The parameter type is AllarmCondition, so calls made
     * through an Object reference use Object.equals instead.
     */
    public boolean equals(AllarmCondition ac) {
        if(ac == this) { return true; }
        return (instrumentId.equals(ac.getInstrumentId()) && referenceValue == ac.getReferenceValue() &&
	           typeCondition == ac.getTypeCondition() && signCondition == ac.getSignCondition());
    }

	public boolean isSuspended() {
		return suspended;
	}

	public void setSuspended(boolean suspended) {
		this.suspended = suspended;
	}

	public boolean isDialogShown() {
		return dialogShown;
	}

	public void setDialogShown(boolean dialogShown) {
		this.dialogShown = dialogShown;
	}
}
