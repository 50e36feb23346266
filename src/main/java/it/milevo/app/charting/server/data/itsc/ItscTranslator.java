/*
 * Translates a chart request into an outgoing request by choosing service, instrument and market
 * fields through a chain of matchers. buildFieldsMatcher assembles a base matcher of
 * first-match-wins rules keyed on request parameters, then wraps it in four composite layers.
 * translateRequest runs the held matcher, evaluates the chosen fields against the request, and
 * adds type, frequency and dates from an ItscField helper. The composite layers run innermost
 * first, each refining the Fields produced below it.
 */
package it.milevo.app.charting.server.data.itsc;

import com.webegg.itsc_client.ITSCRequest;

import it.milevo.app.charting.data.ChartRequest;
import it.milevo.app.charting.data.StatisticTimeInfo;
import it.milevo.app.charting.server.data.AbstractTraslator;
import it.milevo.app.charting.server.data.RequestTranslationException;
import it.milevo.util.IWException;

import java.math.BigDecimal;

public class ItscTranslator
	extends AbstractTraslator
{
	/**
	 * Used for its conversion helpers; its name and reference are empty.
	 */
	protected ItscField itscField;
	
	public void init() {
		super.init();
		itscField = new ItscField("", "");
	}
	
	/**
	 * Returns the outermost layer. Each call builds a new chain, but within one chain the same
	 * Field objects, including composite fields whose underlying field is reset on each merge,
	 * serve every request matched through it.
	 */
	public FieldsMatcher buildFieldsMatcher() {
		FieldsMatcher matcher = new BaseFieldsMatcher();
		
		Fields fields = new Fields();
		// First rule: a parameter "6" ending in ".O" is cut at its first dot and given ".OQ", e.g.
		// "ABC.O" becomes "ABC.OQ"; the market comes from parameter "104".
		Field field = new ReplaceField("INSTRUMENT", "6", ".", ".OQ");
		fields.addField(field);
		field = new LookupField("MARKET", "104");
		fields.addField(field);
		field = new StaticField("SERVICE", "RSF");
		fields.addField(field);
		
		Condition cond = new EqualsCondition("6", new Object[] {".O"}, EqualsCondition.END_WITH);
		
		matcher.registerPair(cond, fields);
		
		fields = new Fields();
		field = new LookupField("INSTRUMENT", "6");
		fields.addField(field);
		field = new StaticField("MARKET", "NM");
		fields.addField(field);
		field = new StaticField("SERVICE", "RSF");
		fields.addField(field);
		
		// Grouped conditions on parameters "104" and "105". The "105" values are BigDecimals, and
		// BigDecimal equals also compares scale, so 6 matches new BigDecimal(6) but neither 6.0
		// nor a string.
		Conditions conditions = new Conditions();
		cond = new EqualsCondition("104", new Object[] {"MTA"}, EqualsCondition.CONTAINS);
		conditions.addCondition(cond);
		cond = new EqualsCondition("105", new Object[] {new BigDecimal(6), new BigDecimal(16), new BigDecimal(17), new BigDecimal(18)}, EqualsCondition.CONTAINS);
		conditions.addCondition(cond);
		matcher.registerPair(conditions, fields);
		
		fields = new Fields();
		field = new LookupField("INSTRUMENT", "6");
		fields.addField(field);
		field = new LookupField("MARKET", "104");
		fields.addField(field);
		field = new StaticField("SERVICE", "RSF");
		fields.addField(field);
		// Rules are tried in registration order, so an MTA request accepted by the previous rule
		// stops there and this rule sees only the rest.
		cond = new EqualsCondition("104", new Object[] {"MTA", "MCW", "DER"}, EqualsCondition.CONTAINS);
		matcher.registerPair(cond, fields);
		
		fields = new Fields();
		// MOT instruments read their code from parameter "65" instead of "6".
		field = new LookupField("INSTRUMENT", "65");
		fields.addField(field);
		field = new LookupField("MARKET", "104");
		fields.addField(field);
		field = new StaticField("SERVICE", "RSF");
		fields.addField(field);
		cond = new EqualsCondition("104", new Object[] {"MOT"}, EqualsCondition.CONTAINS);
		matcher.registerPair(cond, fields);
		
		fields = new Fields();
		field = new LookupField("INSTRUMENT", "6");
		fields.addField(field);
		field = new StaticField("MARKET", "MTA");
		fields.addField(field);
		field = new StaticField("SERVICE", "RSF");
		fields.addField(field);
		// The rules on parameter "122" compare strings, so the parameter must hold e.g. "-1" as a
		// String to match; each group sets a fixed market.
		cond = new EqualsCondition("122", new Object[] {"-1", "-2", "-3", "-20", "-25", "-24", "-26"}, EqualsCondition.CONTAINS);
		matcher.registerPair(cond, fields);
		
		fields = new Fields();
		field = new LookupField("INSTRUMENT", "6");
		fields.addField(field);
		field = new StaticField("MARKET", "NYS");
		fields.addField(field);
		field = new StaticField("SERVICE", "RSF");
		fields.addField(field);
		cond = new EqualsCondition("122", new Object[] {"-13", "-16", "-23", "-33"}, EqualsCondition.CONTAINS);
		matcher.registerPair(cond, fields);
		
		fields = new Fields();
		field = new LookupField("INSTRUMENT", "6");
		fields.addField(field);
		field = new StaticField("MARKET", "BEL");
		fields.addField(field);
		field = new StaticField("SERVICE", "RSF");
		fields.addField(field);
		cond = new EqualsCondition("122", new Object[] {"-30", "-28"}, EqualsCondition.CONTAINS);
		matcher.registerPair(cond, fields);
		
		fields = new Fields();
		field = new LookupField("INSTRUMENT", "6");
		fields.addField(field);
		field = new StaticField("MARKET", "AMS");
		fields.addField(field);
		field = new StaticField("SERVICE", "RSF");
		fields.addField(field);
		cond = new EqualsCondition("122", new Object[] {"-31", "-29"}, EqualsCondition.CONTAINS);
		matcher.registerPair(cond, fields);
		
		fields = new Fields();
		field = new LookupField("INSTRUMENT", "6");
		fields.addField(field);
		field = new StaticField("MARKET", "XTR");
		fields.addField(field);
		field = new StaticField("SERVICE", "RSF");
		fields.addField(field);
		cond = new EqualsCondition("122", new Object[] {"-4", "-5", "-21", "-22", "-27"}, EqualsCondition.CONTAINS);
		matcher.registerPair(cond, fields);
		
		fields = new Fields();
		field = new LookupField("INSTRUMENT", "6");
		fields.addField(field);
		field = new StaticField("MARKET", "SBF");
		fields.addField(field);
		field = new StaticField("SERVICE", "RSF");
		fields.addField(field);
		cond = new EqualsCondition("122", new Object[] {"-7", "-8"}, EqualsCondition.CONTAINS);
		matcher.registerPair(cond, fields);
		
		fields = new Fields();
		field = new LookupField("INSTRUMENT", "6");
		fields.addField(field);
		field = new StaticField("MARKET", "NDQ");
		fields.addField(field);
		field = new StaticField("SERVICE", "RSF");
		fields.addField(field);
		cond = new EqualsCondition("122", new Object[] {"-14", "-15"}, EqualsCondition.CONTAINS);
		matcher.registerPair(cond, fields);
		
		fields = new Fields();
		field = new LookupField("INSTRUMENT", "6");
		fields.addField(field);
		field = new StaticField("MARKET", "JPN");
		fields.addField(field);
		field = new StaticField("SERVICE", "RSF");
		fields.addField(field);
		cond = new EqualsCondition("122", new Object[] {"-17"}, EqualsCondition.CONTAINS);
		matcher.registerPair(cond, fields);
		
		fields = new Fields();
		field = new LookupField("INSTRUMENT", "6");
		fields.addField(field);
		field = new StaticField("MARKET", "IBX");
		fields.addField(field);
		field = new StaticField("SERVICE", "RSF");
		fields.addField(field);
		cond = new EqualsCondition("122", new Object[] {"-18"}, EqualsCondition.CONTAINS);
		matcher.registerPair(cond, fields);
		
		fields = new Fields();
		field = new LookupField("INSTRUMENT", "6");
		fields.addField(field);
		field = new LookupField("MARKET", "104");
		fields.addField(field);
		field = new StaticField("SERVICE", "RSF");
		fields.addField(field);
		// Catch-all: NOT_CONTAINS is true when "104" is outside the list, and also when that
		// parameter is null, in which case the market lookup yields null.
		cond = new EqualsCondition("104", new Object[] {"MTA", "MCV", "DER"}, EqualsCondition.NOT_CONTAINS);
		matcher.registerPair(cond, fields);
		

		//catene di afterhour-interday freq-continuous condition
		//notare che la catena e invertita per come e' costruita la struttura
		
		//creo prima il matcher del composite per l'afterhour
		CompositeFieldsMatcher afterhourMatcher = new CompositeFieldsMatcher(true);
		// Innermost layer: the base result, with MARKET given "_T" when "104" is MTA and the TAH
		// flag is on, e.g. "MTA" becomes "MTA_T".
		afterhourMatcher.setMatcher(matcher);
		field = new CompositeAppendField("MARKET", "_T");
		fields = new Fields();
		fields.addField(field);
		cond = new TAHCondition("104", new Object[]{"MTA"}, EqualsCondition.CONTAINS, true);
		afterhourMatcher.registerPair(cond, fields);
		//aggiungo la condizione che matcha sempre cio che e' stato match dal matcher sottostante
		cond = new TAHCondition("104", EqualsCondition.ALL_VALUES, EqualsCondition.CONTAINS, false);
		afterhourMatcher.registerPair(cond, new Fields());
		
		//creo il matcher per la condizione di freq
		CompositeFieldsMatcher interDayFreqMatcher = new CompositeFieldsMatcher(false);
		// For frequency codes 9 to 11, SERVICE and INSTRUMENT are reset to plain values, dropping
		// e.g. the ".OQ" rewrite of the first base rule, while MARKET keeps the value from below.
		interDayFreqMatcher.setMatcher(afterhourMatcher); 
		field = new StaticField("SERVICE", "RSF");
		fields = new Fields();
		fields.addField(field);
		field = new LookupField("INSTRUMENT", "6");
		fields.addField(field);
		cond = new InterDayFreqCondition();
		interDayFreqMatcher.registerPair(cond, fields);
		
		//creo il matcher che aggiunge il suffisso Q agli strumenti che terminano con .O
		CompositeFieldsMatcher compositeMatcher = new CompositeFieldsMatcher(false);
		compositeMatcher.setMatcher(interDayFreqMatcher);
		fields = new Fields();
		field = new CompositeAppendField("INSTRUMENT", "Q");
		fields.addField(field);
		fields.addField(field);
		// Tests the INSTRUMENT computed by the layer below rather than a request parameter:
		// "ABC.O" ends with ".O" and becomes "ABC.OQ".
		cond = new CompositeEqualsCondition("INSTRUMENT", new Object[]{".O"}, EqualsCondition.END_WITH);
		compositeMatcher.registerPair(cond,fields);
		
		
		//creo la condizione da usare per i continuous
		CompositeFieldsMatcher continuousMatcher = new CompositeFieldsMatcher(false);
		continuousMatcher.setMatcher(compositeMatcher);
		fields = new Fields();
		field = new StaticField("SERVICE", "RSF");
		fields.addField(field);
		field = new LookupField("INSTRUMENT", "6");
		fields.addField(field);
		// Outermost layer: when parameter "6" ends with "c1", INSTRUMENT is reset to the plain
		// lookup, undoing any "Q" suffix added below.
		cond = new EqualsCondition("6", new Object[] {"c1"}, EqualsCondition.END_WITH);
		continuousMatcher.registerPair(cond, fields);
		
		return continuousMatcher;
	}
	
	public Object translateRequest(ChartRequest request, StatisticTimeInfo sti)
		throws RequestTranslationException, IWException {
		
		fillRequest(request);
		checkBoundedValues(request);
		// Runs the matcher held by the superclass; a null result means no rule accepted the
		// request.
		Fields fields = matcher.match(request);
		if (fields == null)
			throw new RequestTranslationException("no matching condition found for instrument " + request.getInstrumentId());
			
		try {
			// A leading slash is stripped, e.g. "/ABC" becomes "ABC". A missing field or a null
			// value throws here, and the catch wraps that failure.
			String record = fields.getField("INSTRUMENT").getValue(request).toString();
			if (record.startsWith("/"))
				record = record.substring(1);
			// SERVICE and MARKET must be present in the chosen Fields; every base rule supplies
			// both, and merges keep the inner fields.
			return new ITSCRequest(fields.getField("SERVICE").getValue(request).toString(), 
								   record, 
                               	   fields.getField("MARKET").getValue(request).toString(),
                               	   itscField.getType(request),
                               	   itscField.getFrequency(request),
                               	   itscField.getStartDate(request),
                               	   itscField.getEndDate(request));
		}
		catch(Exception e) {
			e.printStackTrace();
			throw new RequestTranslationException("request translation process failed for instruement " + request.getInstrumentId() + " " + e.getMessage());
		}
	}

}
