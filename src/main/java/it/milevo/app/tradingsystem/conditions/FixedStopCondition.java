/*
 * Evaluates a fixed price-level stop: calculate_0 picks the last, bid or ask price according to
 * priceTypeCode, ignores non-positive prices and compares the chosen price with fixedPriceLevel
 * using the operator held in typeCode. setType/getType and setPriceType/getPriceType translate
 * between text forms and the byte codes, and getConfig stores those text forms plus the level as
 * properties. checkConsistency demands a positive level. Both codes can also be set raw through
 * setTypeCode and setPriceTypeCode, which do no range check.
 */
package it.milevo.app.tradingsystem.conditions;

import it.milevo.util.IWException;
import it.milevo.util.logging.LoggingService;

import java.util.Dictionary;
import java.util.Hashtable;

public class FixedStopCondition extends ConditionImpl {
    public FixedStopCondition()	{
        super();
    }

    public void setFixedPriceLevel(double fixedPriceLevel) { this.fixedPriceLevel = fixedPriceLevel; }
    public double getFixedPriceLevel() { return fixedPriceLevel; }

    /**
     * Comparison operator codes held in typeCode; the field defaults to 0, so a condition whose
     * operator was never set compares with DIFFERENT.
     */
    public static final byte DIFFERENT        =0;
    public static final byte EQUAL            =1;
    public static final byte HIGHER           =2;
    public static final byte HIGHER_OR_EQUAL  =3;
    public static final byte LOWER            =4;
    public static final byte LOWER_OR_EQUAL   =5;

    public void setTypeCode(byte typeCode) { this.typeCode = typeCode; }
    public byte getTypeCode() { return typeCode; }


	//Price Type

	public static final byte LAST_PRICE_TYPE	='P';

	/**
	 * Price type codes are the character values 'P', 'B' and 'A', which is why the debug log in
	 * calculate_0 casts priceTypeCode to char.
	 */
	public static final byte BID_PRICE_TYPE = 'B';

	public static final byte ASK_PRICE_TYPE = 'A';

	/**
	 * Text forms accepted by setPriceType, returned by getPriceType and written to the config
	 * under "priceType".
	 */
	public static final String LAST_PRICE_TYPE_STR	="TRD";

	public static final String BID_PRICE_TYPE_STR = "BID";

	public static final String ASK_PRICE_TYPE_STR = "ASK";



    public byte getPriceTypeCode() {
        return priceTypeCode;
    }

    public void setPriceTypeCode(byte type) {
        priceTypeCode = type;
    }

    /**
     *
     * @param type String
     * @throws IWException
     */
    public void setType(String type) throws IWException {

		// Null is rejected with code 111001 before trimming; surrounding whitespace is ignored, so
		// " >= " still maps to HIGHER_OR_EQUAL.
		if (type == null) throw new IWException("Invalid Type: " + type, 111001);
		type = type.trim();

		// Both "!=" and "<>" map to DIFFERENT, but getType always renders it as "!=", so "<>" does
		// not survive a round trip through getConfig.
		if (type.equals("<")) typeCode = LOWER;
		else if (type.equals("<=")) typeCode = LOWER_OR_EQUAL;
		else if (type.equals(">")) typeCode = HIGHER;
		else if (type.equals(">=")) typeCode = HIGHER_OR_EQUAL;
		else if (type.equals("!=")) typeCode = DIFFERENT;
		else if (type.equals("==")) typeCode = EQUAL;
		else if (type.equals("<>")) typeCode = DIFFERENT;

		else {
			throw new IWException("Invalid Type: " + type, 111001);
		}
	}

    public String getType() {
		 switch (typeCode) {
				case LOWER:
					return "<";
				case LOWER_OR_EQUAL:
					return "<=";
				case HIGHER:
					return ">";
				case HIGHER_OR_EQUAL:
					return ">=";
				case DIFFERENT:
					return "!=";
				case EQUAL:
					return "==";
			}
        // Reached only for a code outside 0..5, which can only come from setTypeCode.
        return "??";
    }

    public void setPriceType(String type) throws IWException {

			if (type == null) throw new IWException("Invalid Type: " + type, 111001);
			type = type.trim();
			// Matching is exact and case-sensitive, so "bid" is rejected while " BID " is
			// accepted.
			if (type.equals(LAST_PRICE_TYPE_STR)) priceTypeCode = LAST_PRICE_TYPE;
			else if (type.equals(ASK_PRICE_TYPE_STR)) priceTypeCode = ASK_PRICE_TYPE;
			else if (type.equals(BID_PRICE_TYPE_STR)) priceTypeCode = BID_PRICE_TYPE;
			else throw new IWException("Invalid Type: " + type, 111001);



    }
    public String getPriceType() {
        switch (priceTypeCode) {
			  case LAST_PRICE_TYPE:
					return LAST_PRICE_TYPE_STR;
				case ASK_PRICE_TYPE:
					return ASK_PRICE_TYPE_STR;
				case BID_PRICE_TYPE:
					return BID_PRICE_TYPE_STR;
			}
        return "??";
    }

    public void checkConsistency() throws IWException {
        if (fixedPriceLevel<=0) throw new IWException("Invalid fixedPriceLevel:"+fixedPriceLevel, 111001);
    }
    protected boolean calculate_0(
        String instrumentId,
        long date,
        double lastPrice,
        long volume,
        double bidPrice,
        double askPrice) {

        double price=0;

		LoggingService.getDefaultLogger().logDebug(this, "!!!!!!!!!!! priceTypeCode ----------> "+instrumentId  +" "+(char)priceTypeCode + " typecode: " + typeCode + " instrumentId = "+instrumentId+ " fixedPriceLevel: "+fixedPriceLevel + " lastPrice = "+ lastPrice + " bidPrice = " + bidPrice + " askPrice = " + askPrice);

	// An unknown price type code logs a warning and returns false before any comparison.
	switch (priceTypeCode) {
			case LAST_PRICE_TYPE:
			price= lastPrice;
			break;
			case ASK_PRICE_TYPE:
			price = askPrice;
			break;
			case BID_PRICE_TYPE:
			price = bidPrice;
			break;
			default:
			LoggingService.getDefaultLogger().logWarning(this, "Invalid Condition type: " + getPriceType());
            return false;
	}


        // Non-positive prices never trigger, so a quote reported as 0 cannot satisfy LOWER or
        // LOWER_OR_EQUAL.
        if (price<=0) return false;

		// Example: level 10, type "<=", price type BID and bidPrice 9.5 give price 9.5 and return
		// true; bidPrice 0 stops above with false.
		switch (typeCode) {
				case LOWER:
					if (price<fixedPriceLevel) return true;
					break;
				case LOWER_OR_EQUAL:
					if (price<=fixedPriceLevel) return true;
					break;
				case HIGHER:
					if (price>fixedPriceLevel) return true;
					break;
				case HIGHER_OR_EQUAL:
					if (price>=fixedPriceLevel) return true;
					break;
				case DIFFERENT:
					if (price != fixedPriceLevel) return true;
					break;
				case EQUAL:
					// EQUAL and DIFFERENT compare doubles exactly with no tolerance, so 9.9999999
					// against a level of 10 counts as different.
					if (price == fixedPriceLevel) return true;
					break;
				default:
					LoggingService.getDefaultLogger().logWarning(this, "Invalid Condition type: " + getType());
					return false;
		}

        return false;
    }
    public ConditionState getCurrentState() { return super.getCurrentState(); }
    /**
     * Reuses the base config when there is one, otherwise builds a new one with an empty
     * Hashtable; either way the three keys are overwritten with the current values.
     */
    public ConditionConfig getConfig() {
		ConditionConfig conf=super.getConfig();
		if (conf==null) {
			Dictionary props=new Hashtable();
			conf=new ConditionConfig(trueOnceTrueAlways, props);
		}
		conf.getProperties().put("fixedPriceLevel", new Double(fixedPriceLevel));
		conf.getProperties().put("priceType", getPriceType());
		conf.getProperties().put("type", getType());
		return conf;
	}
    public String toString() {
        String dummy = "Condition [ type: FixedStopCondition";
        dummy += ", isTrueOnceTrueAlways: " + trueOnceTrueAlways;
        dummy += ", fixedPriceLevel: " + fixedPriceLevel+", PriceType: "+getPriceType()+", checkType: "+getType()+"]";
        return dummy;
    }


    byte typeCode;
    byte priceTypeCode=LAST_PRICE_TYPE;
    double fixedPriceLevel;
}
