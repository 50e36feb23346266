/*
 * Turns a user-written technical-analysis condition, with an operand like NAME(arg;arg) on each
 * side of an operator, into a TechIndicatorCondition. The constructor fills a registry of
 * ComparableValueDes templates keyed by short name. getTechIndicatorCondition checks the frequency
 * and the operator, then calls convertToComparableDesc for each side. That method looks up the
 * template, clones it and fills its visible parameters, parsing numbers with the format that
 * getFormat picks from system properties. The two results are checked against each other and
 * serialised with toXML into the condition.
 */
package it.milevo.app.tradingsystem.historical;

import it.milevo.app.charting.application.util.Frequency;
import it.milevo.app.tradingsystem.historical.functions.ComparableValueDes;
import it.milevo.app.tradingsystem.historical.functions.Param;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.ParsePosition;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.StringTokenizer;

public class HistoricalConditionHelper {

    /**
     * Column 0 is the form accepted from callers and stored in the condition; column 1 is its
     * XML-escaped form. Matching is by exact equals, so listing "<=" before "<" does not change
     * which row is found.
     */
    private static final String[][] operators = {
            {"<=", "&lt;="},
            {"<", "&lt;"},
            {">", "&gt;"},
            {">=", "&gt;="},
            {"=", "="},
            {"!=", "!="},
    };

    /**
     * Registry of ComparableValueDes templates keyed by upper-case short name. loadData fills it
     * in the constructor and setComparableDesMap can replace it; convertToComparableDesc reads it
     * on every lookup.
     */
    private Map values;

    /**
     * Two fixed formats with an empty pattern and Italian or English symbols. getFormat selects
     * one of them on each call and also stores it in foramt.
     */
    DecimalFormat itformat = new DecimalFormat("", new DecimalFormatSymbols(Locale.ITALY));
    DecimalFormat enFormat = new DecimalFormat("", new DecimalFormatSymbols(Locale.ENGLISH));
    DecimalFormat foramt;

    /**
     * The registry is loaded eagerly, so an instance can convert conditions as soon as it is
     * constructed.
     */
    public HistoricalConditionHelper() {
        loadData();
    }

    /**
     * Replaces the whole registry. Keys must be the upper-case short names that
     * convertToComparableDesc looks up after upper-casing its input.
     */
    public void setComparableDesMap(Map values) {
        this.values = values;
    }
    
    /**
     * Builds a condition for one instrument, with steps in a fixed order: frequency check,
     * operator lookup, conversion of both sides (either may throw), then the semantic checks.
     * Every rejection is an IllegalArgumentException with an Italian message, and nothing is
     * returned half built. The frequency is narrowed to byte, so ints outside -128..127 wrap
     * before being stored.
     */
    public TechIndicatorCondition getTechIndicatorCondition(String instrumentId, int frequency, String leftArg, String operator, String rightArg) {
    	// frequenze non ammesse per un ordine condizionato AT
    	if (frequency==9||frequency==10||frequency==11||frequency==17||
    		frequency==14||frequency==15||frequency==16||frequency==18||
    		frequency==12||frequency==13){
    		
    		throw new IllegalArgumentException("Non è possibile immettere un ordine condizionato AT "
    				+ "con la frequenza specificata");
    	}
    		
    	
    	 // Linear search. On a match the loop breaks with xx still at the matching row, and the
    	 // line after the check reads that row.
    	 boolean operatorFound=false;
    	 int xx=0;
         for (xx=0;xx<operators.length;xx++) {
             if (operators[xx][0].equals(operator)) {
            	 operatorFound=true;
                 break;
             }
         }
         
         if (!operatorFound) {
        	 throw new IllegalArgumentException("Operatore "+operator+" non trovato");
         }
         
         // The table's own string, which equals the caller's operator after the exact match.
         String selectedOperator=operators[xx][0];
    	 
    	// Single-instrument condition: the id is wrapped in a one-element array.
    	TechIndicatorCondition cond=new TechIndicatorCondition();
    	cond.setInstrumentIds(new String [] {instrumentId});
    	cond.setType(selectedOperator);
    	cond.setFrequency((byte)frequency);
        
    	/**
    	 * conversione leftArg 
    	 */
    	ComparableValueDes leftComparableValueDes=convertToComparableDesc(leftArg);
    	
    	/**
    	 * conversione rightArg
    	 */
    	ComparableValueDes rightComparableValueDes=convertToComparableDesc(rightArg);
    		
    	/**
    	 * sul piano semantico, almeno uno dei due argomenti deve essere un indicatore
    	 */
    	if (leftComparableValueDes.getShortName().equals("CONST")&&
    			rightComparableValueDes.getShortName().equals("CONST")) {
    		// Reached when both sides resolved to CONST, e.g. "10 > 20", because any bare word
    		// that is not a registered name becomes CONST.
    		throw new IllegalArgumentException("Almeno uno dei due argomenti della condizione deve essere un indicatore  ");
    	}
    
    	/**
    	 * controllo duplicati
    	 */
    	if (leftComparableValueDes.getShortName().equals(rightComparableValueDes.getShortName())) {
    		// Two sides with the same short name are rejected only when checkEquals finds matching
    		// parameter lists. The same indicator with different parameter values goes on to the
    		// compatibility check.
    		Param[] leftParams=leftComparableValueDes.getParams();
    		Param[] rightParams=rightComparableValueDes.getParams();
    		
    		if(checkEquals(leftParams,rightParams)) {
    			throw new IllegalArgumentException("Non è possibile utilizzare gli stessi operandi: "+leftComparableValueDes.getShortName());
    		}
    	}
    	
    	// A side that is CONST or LAST passes its half without further checks. Any other side must
    	// accept the opposite one through isComparableWith, and both halves must pass. For DI+
    	// against DI-, each must accept the other; loadData lists DI- for DI+ and DI+ for DI-.
    	if (!((leftComparableValueDes.getShortName().equals("CONST")||leftComparableValueDes.getShortName().equals("LAST"))   
    			|| leftComparableValueDes.isComparableWith(rightComparableValueDes)) ||
    			!((rightComparableValueDes.getShortName().equals("CONST") ||rightComparableValueDes.getShortName().equals("LAST"))
    					|| rightComparableValueDes.isComparableWith(leftComparableValueDes)) ) {
    		throw new IllegalArgumentException("argomenti incompatibili : "+leftComparableValueDes.getShortName()+" -- "+rightComparableValueDes.getShortName());
    	}

    	// Each side is stored as the XML produced by its own filled clone.
    	cond.setLeftXMLValue(leftComparableValueDes.toXML());
    	cond.setRightXMLValue(rightComparableValueDes.toXML());
    	// The readable text uses the caller's original spelling of both arguments, not the
    	// upper-cased forms, after the frequency label in parentheses.
    	cond.setConditionString("( "+ Frequency.findFor(((byte)frequency)).getLabel()+" ) "+ leftArg+" "+operator+" "+rightArg);
    	return cond;
    }

	/**
	 * Positional comparison. Lists of different length are different; otherwise each pair must
	 * have the same name reference (compared with !=) and equal values. Values on the left must be
	 * non-null for equals to be called.
	 */
	private boolean checkEquals(Param[] leftParams, Param[] rightParams) {
		
		
		if (leftParams.length!=rightParams.length) {
			return false;
		}
		
		for (int ii=0;ii<leftParams.length;ii++) {
			
			if (leftParams[ii].getName()!=rightParams[ii].getName()||
					!leftParams[ii].getValue().equals(rightParams[ii].getValue())) {
				return false;
			}
		}
		
		return true;
	}

	/**
	 * Builds the template registry. Each entry sets a short name, the class that computes it, its
	 * parameter list and the short names it lists through addComparableValue. A Param with a
	 * fourth argument carries a preset value, which is how one class serves several entries, e.g.
	 * MAValue for SMA, WMA and EMA through averageType. Entries are keyed by getShortName, so a
	 * repeated short name would replace the earlier entry.
	 */
	private void loadData() {
		Map data = new HashMap();
		ComparableValueDes desc = new ComparableValueDes();
		desc.setShortName("SMA");
		desc.setClassName("it.milevo.app.tradingsystem.historical.functions.MAValue");
		Param[] params = {new Param("period", "java.lang.Integer"),
				new Param("dataType", "java.lang.String", false), new Param("averageType", "java.lang.String", false, "SMA")};
		desc.setParams(params);
		desc.addComparableValue("CONST");
		desc.addComparableValue("LAST");
		desc.addComparableValue("SMA");
		data.put(desc.getShortName(), desc);
		
		desc = new ComparableValueDes();
		desc.setShortName("WMA");
		desc.setClassName("it.milevo.app.tradingsystem.historical.functions.MAValue");
		params = new Param[] {new Param("period", "java.lang.Integer"),
				new Param("dataType", "java.lang.String", false), new Param("averageType", "java.lang.String", false, "WMA")};
		desc.setParams(params);
		desc.addComparableValue("CONST");
		desc.addComparableValue("LAST");
		desc.addComparableValue("WMA");
		data.put(desc.getShortName(), desc);
		
		desc = new ComparableValueDes();
		desc.setShortName("EMA");
		desc.setClassName("it.milevo.app.tradingsystem.historical.functions.MAValue");
		params = new Param[] {new Param("period", "java.lang.Integer"),
				new Param("dataType", "java.lang.String", false), new Param("averageType", "java.lang.String", false, "EMA")};
		desc.setParams(params);
		desc.addComparableValue("CONST");
		desc.addComparableValue("LAST");
		desc.addComparableValue("EMA");
		data.put(desc.getShortName(), desc);
		
		// ADX, DI+ and DI- share ADXValue and differ only in the preset adxType. ADX lists only
		// CONST, while DI+ and DI- also list each other.
		desc = new ComparableValueDes();
		desc.setShortName("ADX");
		desc.setClassName("it.milevo.app.tradingsystem.historical.functions.ADXValue");
		params = new Param[] { new Param("averageType", "java.lang.String", false), new Param("period", "java.lang.Integer"), 
				new Param("adxType", "java.lang.Integer", true, "2")};
		desc.setParams(params);
		desc.addComparableValue("CONST");
		data.put(desc.getShortName(), desc);
		
		desc = new ComparableValueDes();
		desc.setShortName("DI+");
		desc.setClassName("it.milevo.app.tradingsystem.historical.functions.ADXValue");
		params = new Param[] { new Param("averageType", "java.lang.String", false), new Param("period", "java.lang.Integer"), 
				new Param("adxType", "java.lang.Integer", true, "0")};
		desc.setParams(params);
		desc.addComparableValue("CONST");
		desc.addComparableValue("DI-");
		data.put(desc.getShortName(), desc);
		
		desc = new ComparableValueDes();
		desc.setShortName("DI-");
		desc.setClassName("it.milevo.app.tradingsystem.historical.functions.ADXValue");
		params = new Param[] { new Param("averageType", "java.lang.String", false), new Param("period", "java.lang.Integer"), 
				new Param("adxType", "java.lang.Integer", true, "1")};
		desc.setParams(params);
		desc.addComparableValue("CONST");
		desc.addComparableValue("DI+");
		data.put(desc.getShortName(), desc);
		
		desc = new ComparableValueDes();
		desc.setShortName("ATR");
		desc.setClassName("it.milevo.app.tradingsystem.historical.functions.ATRValue");
		params = new Param[] { new Param("averageType", "java.lang.String", false), new Param("period", "java.lang.Integer")};
		desc.setParams(params);
		desc.addComparableValue("CONST");
		data.put(desc.getShortName(), desc);
		
		desc = new ComparableValueDes();
		desc.setShortName("MFI");
		desc.setClassName("it.milevo.app.tradingsystem.historical.functions.MFIValue");
		params = new Param[] { new Param("period", "java.lang.Integer")};
		desc.setParams(params);
		desc.addComparableValue("CONST");
		data.put(desc.getShortName(), desc);
		
		desc = new ComparableValueDes();
		desc.setShortName("MMTM");
		desc.setClassName("it.milevo.app.tradingsystem.historical.functions.MomentumValue");
		params = new Param[] { new Param("period", "java.lang.Integer")};
		desc.setParams(params);
		desc.addComparableValue("CONST");
		data.put(desc.getShortName(), desc);
		
		desc = new ComparableValueDes();
		desc.setShortName("PCLC");
		desc.setClassName("it.milevo.app.tradingsystem.historical.functions.PCiclicaValue");
		params = new Param[] { new Param("averageType", "java.lang.String", false), new Param("periodSMA1", "java.lang.Integer"), new Param("periodSMA2", "java.lang.Integer") };
		desc.setParams(params);
		desc.addComparableValue("CONST");
		data.put(desc.getShortName(), desc);
		
		// PVT and the PVTR/PVTS entries share PivotLineValue and differ only in the preset type.
		// Each of them lists only LAST.
		desc = new ComparableValueDes();
		desc.setShortName("PVT");
		desc.setClassName("it.milevo.app.tradingsystem.historical.functions.PivotLineValue");
		params = new Param[] {
				new Param("type", "java.lang.Integer", true, "1")};
		desc.setParams(params);
		desc.addComparableValue("LAST");
		data.put(desc.getShortName(), desc);
		
		
		desc = new ComparableValueDes();
		desc.setShortName("PVTR1");
		desc.setClassName("it.milevo.app.tradingsystem.historical.functions.PivotLineValue");
		params = new Param[] {
				new Param("type", "java.lang.Integer", true, "0")};
		desc.setParams(params);
		desc.addComparableValue("LAST");
		data.put(desc.getShortName(), desc);
		
		desc = new ComparableValueDes();
		desc.setShortName("PVTR2");
		desc.setClassName("it.milevo.app.tradingsystem.historical.functions.PivotLineValue");
		params = new Param[] {
				new Param("type", "java.lang.Integer", true, "5")};
		desc.setParams(params);
		desc.addComparableValue("LAST");
		data.put(desc.getShortName(), desc);
		
		desc = new ComparableValueDes();
		desc.setShortName("PVTR3");
		desc.setClassName("it.milevo.app.tradingsystem.historical.functions.PivotLineValue");
		params = new Param[] {
				new Param("type", "java.lang.Integer", true, "6")};
		desc.setParams(params);
		desc.addComparableValue("LAST");
		data.put(desc.getShortName(), desc);
		
		desc = new ComparableValueDes();
		desc.setShortName("PVTS1");
		desc.setClassName("it.milevo.app.tradingsystem.historical.functions.PivotLineValue");
		params = new Param[] {
				new Param("type", "java.lang.Integer", true, "2")};
		desc.setParams(params);
		desc.addComparableValue("LAST");
		data.put(desc.getShortName(), desc);
		
		desc = new ComparableValueDes();
		desc.setShortName("PVTS2");
		desc.setClassName("it.milevo.app.tradingsystem.historical.functions.PivotLineValue");
		params = new Param[] {
				new Param("type", "java.lang.Integer", true, "3")};
		desc.setParams(params);
		desc.addComparableValue("LAST");
		data.put(desc.getShortName(), desc);
		
		desc = new ComparableValueDes();
		desc.setShortName("PVTS3");
		desc.setClassName("it.milevo.app.tradingsystem.historical.functions.PivotLineValue");
		params = new Param[] {
				new Param("type", "java.lang.Integer", true, "4")};
		desc.setParams(params);
		desc.addComparableValue("LAST");
		data.put(desc.getShortName(), desc);
		
		desc = new ComparableValueDes();
		// PRCUP and PRCDW share PriceChannelValue, differ in the preset type, and list both LAST
		// and CONST.
		desc.setShortName("PRCUP");
		desc.setClassName("it.milevo.app.tradingsystem.historical.functions.PriceChannelValue");
		params = new Param[] {
				new Param("period", "java.lang.Integer", true),
				new Param("type", "java.lang.Integer", true, "0")};
		desc.setParams(params);
		desc.addComparableValue("LAST");
		desc.addComparableValue("CONST");
		data.put(desc.getShortName(), desc);
		
		desc = new ComparableValueDes();
		desc.setShortName("PRCDW");
		desc.setClassName("it.milevo.app.tradingsystem.historical.functions.PriceChannelValue");
		params = new Param[] {
				new Param("period", "java.lang.Integer", true),
				new Param("type", "java.lang.Integer", true, "1")};
		desc.setParams(params);
		desc.addComparableValue("LAST");
		desc.addComparableValue("CONST");
		data.put(desc.getShortName(), desc);
		
		desc = new ComparableValueDes();
		desc.setShortName("ROC");
		desc.setClassName("it.milevo.app.tradingsystem.historical.functions.ROCValue");
		params = new Param[] {new Param("period", "java.lang.Integer")
				};
		desc.setParams(params);
		desc.addComparableValue("CONST");
		data.put(desc.getShortName(), desc);
		
		desc = new ComparableValueDes();
		desc.setShortName("STDV");
		desc.setClassName("it.milevo.app.tradingsystem.historical.functions.StandardDeviationValue");
		params = new Param[] {new Param("period", "java.lang.Integer")
				};
		desc.setParams(params);
		desc.addComparableValue("CONST");
		data.put(desc.getShortName(), desc);
		
		desc = new ComparableValueDes();
		// CONST holds a single Double threshold. convertToComparableDesc also maps any
		// unregistered bare word to this entry.
		desc.setShortName("CONST");
		desc.setClassName("it.milevo.app.tradingsystem.historical.functions.FixedValue");
		params = new Param[] {new Param("thresholdValue", "java.lang.Double", true)
				};
		desc.setParams(params);
		data.put(desc.getShortName(), desc);
		
		desc = new ComparableValueDes();
		// LAST has an empty parameter list, so "LAST" and "LAST()" both give zero tokens and pass
		// the argument-count check.
		desc.setShortName("LAST");
		desc.setClassName("it.milevo.app.tradingsystem.historical.functions.LastValue");
		params = new Param[] {
				};
		desc.setParams(params);
		data.put(desc.getShortName(), desc);
		
		// Installs the map through the same setter that outside callers use.
		setComparableDesMap(data);
	}
	
	

	/**
	 * Parses one operand. The text is upper-cased first, so names and string arguments such as
	 * CLOSE match regardless of case. With a '(' the name is the text before it, the arguments lie
	 * between it and the first ')', and any text after that ')' is ignored. Without a '(' a
	 * registered name such as "LAST" is used as is. Any other text becomes CONST with the whole
	 * text as its argument, e.g. "12,5" becomes CONST with argument "12,5".
	 */
	private ComparableValueDes convertToComparableDesc(String func) {

		func = func.toUpperCase();
		int openParenthesisPos = func.indexOf('(');

		String arguments = null;

		if (openParenthesisPos > -1) {
			int closeParenthesisPos = func.indexOf(')');
			if (closeParenthesisPos < 0) {
				throw new IllegalArgumentException("errore di sintassi : parentesi chiusa mancante");
			}
			arguments = func.substring(openParenthesisPos + 1, closeParenthesisPos);

			func = func.substring(0, openParenthesisPos);
		}else {
            // un argomento che non e' un indicatore noto viene trattato come costante
            if ( !values.containsKey(func) ) {
                arguments=func;
                func = "CONST";
            }
        }

		ComparableValueDes desc = null;
		try {
			// Parameters are filled on the object returned by clone(), not on the registry entry.
			ComparableValueDes template = (ComparableValueDes) values.get(func);
			if (template != null)
				desc = (ComparableValueDes) template.clone();

		} catch (CloneNotSupportedException e) {
			// A failed clone leaves desc null, which leads to the "Indicatore inesistente" error
			// below, the same as an unknown name.
			e.printStackTrace();
		}

		if (desc == null)
			throw new IllegalArgumentException("Indicatore inesistente : " + func);

		// A registered name without parentheses leaves arguments null. Replacing it with an empty
		// string makes the tokenizer report zero tokens.
		if (arguments == null)
			arguments = "";
		// Arguments are separated by ';'. StringTokenizer skips empty tokens, so "20;;CLOSE"
		// counts as two arguments.
		StringTokenizer sk = new StringTokenizer(arguments, ";");
		// Only the visible parameters are supplied by the user, and their count must match the
		// token count exactly. Token i fills visible parameter i, in order.
		Param[] paramsList = Param.getVisibleParams(desc.getParams());
		int argsNum = sk.countTokens();

		if (paramsList.length != argsNum)
			throw new IllegalArgumentException(" Numero di argomenti invalidi : l'indicatore " + desc.getShortName() + " richiede "
					+ paramsList.length + " parametri mentre ne sono stati digitati " + argsNum);
		int index = 0;
		String value = null;
		String type = null;
		while (sk.hasMoreTokens()) {
			value = sk.nextToken();
			type = paramsList[index].getType();
			// Numeric types are parsed with the chosen format, and the ParsePosition check
			// requires the whole token to be consumed. With the Italian format "12,5" gives 12.5
			// and is stored as "12.5", and "20" is stored as "20". "20X" stops at index 2 of 3 and
			// is rejected.
			if (type.equals("java.lang.Integer") || type.equals("java.lang.Double") || type.equals("java.lang.Long")
					|| type.equals("java.lang.Float")) {
				try {
					ParsePosition pos = new ParsePosition(0);
					Number parsed = getFormat().parse(value, pos);
					if (parsed == null || pos.getIndex() != value.length()) {
						throw new ParseException(value, pos.getErrorIndex());
					}
					value = parsed.toString();
				} catch (ParseException e) {
					throw new IllegalArgumentException("Formattazione invalida per " + func + ", valore errato : " + value);
				}
			} else {
				// Non-numeric values are checked by implementation class. Every string argument of
				// MAValue must be CLOSE, HIGH, LOW or OPEN, and every string argument of the
				// listed average-based classes must be SMA, EMA or WMA. Other classes accept any
				// string.
				if (desc.getClassName().equals("it.milevo.app.tradingsystem.historical.functions.MAValue")) {
					if (!(value.equals("CLOSE") || value.equals("HIGH") || value.equals("LOW") || value.equals("OPEN"))) {
						throw new IllegalArgumentException("Il secondo parametro dell'indicatore " + desc.getShortName() + "  non è corretto");
					}
				} else if ((desc.getClassName().equals("it.milevo.app.tradingsystem.historical.functions.ADXValue"))
						|| (desc.getClassName().equals("it.milevo.app.tradingsystem.historical.functions.ATRValue"))
						|| (desc.getClassName().equals("it.milevo.app.tradingsystem.historical.functions.MACDValue"))
						|| (desc.getClassName().equals("it.milevo.app.tradingsystem.historical.functions.MACDSignalValue"))
						|| (desc.getClassName().equals("it.milevo.app.tradingsystem.historical.functions.MACDDivValue")) 
						||  (desc.getClassName().equals("it.milevo.app.tradingsystem.historical.functions.PCiclicaValue"))) {
					if (!(value.equals("SMA") || value.equals("EMA") || value.equals("WMA"))) {
						throw new IllegalArgumentException("Il primo parametro dell'indicatore " + desc.getShortName() + "  non è corretto");
					}

				}
			}

			// The normalised value goes into the clone's parameter. index stays in range because
			// the token count was matched to paramsList above.
			paramsList[index].setValue(value);
			index++;
		}

		return desc;
	}

	/**
	 * Picks a format from the system properties ts.groupingseparator (default ".") and
	 * ts.decimalseparator (default ","). A grouping of ".", or no grouping with decimal ",",
	 * selects the Italian format. A grouping of ",", or no grouping with decimal ".", selects the
	 * English format. Equal separators and every other combination throw, and the defaults select
	 * the Italian format. The properties only choose a format; parsing uses the separators of the
	 * chosen locale.
	 */
	private NumberFormat getFormat() {
		String groupingSeparator=System.getProperty("ts.groupingseparator", ".");
		String decimalSeparator=System.getProperty("ts.decimalseparator", ",");

		if (groupingSeparator.equals(decimalSeparator)) {
			throw new IllegalArgumentException("Il separatore di migliaia e dei decimali non possono essere uguali "+groupingSeparator);
		}

		if (groupingSeparator.equals(".")||(groupingSeparator.equals("")&&decimalSeparator.equals(","))) {
			foramt=itformat;
		}else if(groupingSeparator.equals(",")||(groupingSeparator.equals("")&&decimalSeparator.equals("."))) {
			foramt=enFormat;
		}else {
			throw new IllegalArgumentException("parametri di formattazione invalidi  "+groupingSeparator+" decimali "+decimalSeparator);
		}
		
		return foramt;
	}
	
	
	
}
