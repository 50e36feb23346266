/*
 * Carries order identifiers, message ids, a phase id, currency and amount values, two display
 * flags and an error code, and can be built three ways. The single-Dictionary constructor reads
 * upper-case keys that already hold typed values. The Dictionary-plus-flag constructor reads
 * OUT_-prefixed keys, splits the message ids string and parses the flags from text. The positional
 * constructors all end in the fifteen-argument one. After construction only errCode can change,
 * through setErrCode, and toString gives a multi-line dump that the close-position subclass
 * extends.
 */
package it.milevo.app.redux.sharedobjects;

import it.milevo.util.DataTools;

import java.io.Serializable;
import java.util.Dictionary;
import java.util.StringTokenizer;

public class VerifyOrderResult implements Serializable {
    private static final long serialVersionUID = 6490930386768020838L;

    private final static String ORDER_ID = "ORDER_ID";
	private static final String MESSAGES_IDS = "MESSAGES_IDS";
	private static final String PHASE_ID = "PHASE_ID";
	private static final String LOCAL_CURRENCY = "LOCAL_CURRENCY";
	private static final String EXCHANGE_RATE = "EXCHANGE_RATE";
	private static final String RATEO_LORDO = "RATEO_LORDO";
	private static final String IMPOSTA_RATEO = "IMPOSTA_RATEO";
	private static final String IMPOSTA_SCARTO = "IMPOSTA_SCARTO";
	private static final String COEFF_INDIC = "COEFF_INDIC";
	private static final String GROSS_CONSIDERATION = "GROSS_CONSIDERATION";
	private static final String SHOW_CONFIRMATION = "SHOW_CONFIRMATION";
	private static final String SHOW_ORDER_NUMBER = "SHOW_ORDER_NUMBER";
	private static final String ORDER_NUMBER = "ORDER_NUMBER";
	private static final String STOP_NUMBER = "STOP_NUMBER";
	private static final String ERR_CODE = "ERR_CODE";

	/**
	 * Fields are package-private, so classes in this package can read or write them directly
	 * without going through the getters or setErrCode.
	 */
	Number orderId;
	Number orderNumber;
	Number stopNumber;
	String[] messagesIds;
	String phaseId;
	String localCurrency;
	Number exchangeRate;
	Number rateoLordo;
	Number impostaRateo;
	Number impostaScarto;
	Number coeffIndic;
	Number grossConsideration;
	boolean showConfirmation;
	boolean showOrderNumber;
	Number errCode;

	/**
	 * Each value must already have the cast type: a missing key gives null and a wrong type throws
	 * ClassCastException, so MESSAGES_IDS must hold a String[], not an "&"-joined string as in the
	 * OUT_ form. The two flags stay false when their keys are absent, since a null Boolean is
	 * skipped rather than unboxed.
	 */
	public VerifyOrderResult(Dictionary dict) {
		orderId = (Number) dict.get(ORDER_ID);
		orderNumber = (Number) dict.get(ORDER_NUMBER);
		stopNumber = (Number) dict.get(STOP_NUMBER);
		messagesIds = (String[]) dict.get(MESSAGES_IDS);
		phaseId = (String) dict.get(PHASE_ID);
		localCurrency = (String) dict.get(LOCAL_CURRENCY);
		exchangeRate = (Number) dict.get(EXCHANGE_RATE);
		rateoLordo = (Number) dict.get(RATEO_LORDO);
		impostaRateo = (Number) dict.get(IMPOSTA_RATEO);
		impostaScarto = (Number) dict.get(IMPOSTA_SCARTO);
		coeffIndic = (Number) dict.get(COEFF_INDIC);
		grossConsideration = (Number) dict.get(GROSS_CONSIDERATION);
		errCode = (Number) dict.get(ERR_CODE);
		Boolean dummyBool = (Boolean) dict.get(SHOW_CONFIRMATION);
		if (dummyBool != null)
			showConfirmation = dummyBool.booleanValue();
		dummyBool = (Boolean) dict.get(SHOW_ORDER_NUMBER);
		if (dummyBool != null)
			showOrderNumber = dummyBool.booleanValue();
	}

	/**
	 * Reads OUT_-prefixed keys and converts them before delegating. OUT_MSGID is split on "&" by
	 * getStringArr. The show flags go through Boolean.parseBoolean, which yields true only for
	 * "true" in any letter case, so "TRUE" gives true while null, "1" or "Y" give false.
	 * getStringArr can be called inside this(...) because it is static.
	 */
	public VerifyOrderResult(Dictionary r, boolean fromMultiple) {
		this((Number) r.get("OUT_ID_ORDER"),
				(Number) r.get("OUT_ORDER_NUMBER"),
				(Number) r.get("OUT_STOP_NUMBER"),
				getStringArr((String) r.get("OUT_MSGID"), "&"),
				(String) r.get("OUT_PHASEID"),
				(String) r.get("OUT_LOCAL_CURRENCY"),
				(Number) r.get("OUT_EXCHANGE_RATE"),
				(Number) r.get("OUT_RATEO_LORDO"),
				(Number) r.get("OUT_IMPOSTA_RATEO"),
				(Number) r.get("OUT_IMPOSTA_SCARTO"),
				(Number) r.get("OUT_COEFF_INDIC"),
				(Number) r.get("OUT_GROSS_CONSIDERATION"),
				Boolean.parseBoolean((String) r.get("OUT_SHOW_CONFIRM")),
				Boolean.parseBoolean((String) r.get("OUT_SHOW_NUMBER")),
				(Number) r.get("OUT_ERR_CODE"));
	}

	/**
	 * Leaves errCode null; callers that have an error code use the next constructor instead.
	 */
	public VerifyOrderResult(Number orderId, Number orderNumber,
			Number stopNumber, String[] messagesIds, String phaseId,
			String localCurrency, Number exchangeRate, Number rateoLordo,
			Number impostaRateo, Number impostaScarto, Number coeffIndic,
			Number grossConsideration, boolean showConfirmation,
			boolean showOrderNumber) {

		this(orderId, orderNumber, stopNumber, messagesIds, phaseId,
				localCurrency, exchangeRate, rateoLordo, impostaRateo,
				impostaScarto, coeffIndic, grossConsideration, showConfirmation,
				showOrderNumber, null);
	}

	public VerifyOrderResult(Number orderId, Number orderNumber,
			Number stopNumber, String[] messagesIds, String phaseId,
			String localCurrency, Number exchangeRate, Number rateoLordo,
			Number impostaRateo, Number impostaScarto, Number coeffIndic,
			Number grossConsideration, boolean showConfirmation,
			boolean showOrderNumber, Number errCode) {
		// Values are stored as passed, so the messagesIds array is shared with the caller and
		// later changes to it show through getMessagesIds.
		this.orderId = orderId;
		this.orderNumber = orderNumber;
		this.stopNumber = stopNumber;
		this.messagesIds = messagesIds;
		this.phaseId = phaseId;
		this.localCurrency = localCurrency;
		this.exchangeRate = exchangeRate;
		this.rateoLordo = rateoLordo;
		this.impostaRateo = impostaRateo;
		this.impostaScarto = impostaScarto;
		this.coeffIndic = coeffIndic;
		this.grossConsideration = grossConsideration;
		this.showConfirmation = showConfirmation;
		this.showOrderNumber = showOrderNumber;
		this.errCode = errCode;
	}

	public Number getOrderId() {
		return orderId;
	}
	
	
	public Number getOrderNumber() {
		return orderNumber;
	}

	public Number getStopNumber() {
		return stopNumber;
	}

	public String[] getMessagesIds() {
		return messagesIds;
	}

	public String getPhaseId() {
		return phaseId;
	}

	public String getLocalCurrency() {
		return localCurrency;
	}

	public Number getExchangeRate() {
		return exchangeRate;
	}

	public Number getRateoLordo() {
		return rateoLordo;
	}

	public Number getImpostaRateo() {
		return impostaRateo;
	}

	public Number getImpostaScarto() {
		return impostaScarto;
	}

	public Number getCoeffIndic() {
		return coeffIndic;
	}

	public Number getGrossConsideration() {
		return grossConsideration;
	}

	public boolean getShowConfirmation() {
		return showConfirmation;
	}

	public boolean getShowOrderNumber() {
		return showOrderNumber;
	}

	public Number getErrCode() {
		return errCode;
	}

	/**
	 * The only mutator, letting an error code be attached after construction.
	 */
	public void setErrCode(Number errCode) {
		this.errCode = errCode;
	}

	@Override
	public String toString() {

		// Prints the class name and a rule line, then one labelled line each for the ids, message
		// ids, phase, currency, exchange rate, gross consideration, flags and error code.
		// rateoLordo, impostaRateo, impostaScarto and coeffIndic are not printed, and null Number
		// or String fields show as null.
		String result = this.getClass().getName()
				+ "\n"
				+ "==================================\n"
				+ "Order Id: "
				+ orderId
				+ "\n"
				+ "Order Number: "
				+ orderNumber
				+ "\n"
				+ "Stop Number: "
				+ stopNumber
				+ "\n"
				+ "Messages Ids: "
				+ DataTools.arrayToString(messagesIds)
				+ "\n"
				+ "Pahse Id: "
				+ phaseId
				+ "\n"
				+ "Local Currency: "
				+ localCurrency
				+ "\n"
				+ "Exchange Rate: "
				+ exchangeRate
				+ "\n"
				+ "Gross Consideration: "
				+ grossConsideration
				+ "\n"
				+ "Show Confirmation: "
				+ showConfirmation
				+ "\n"
				+ "Show Order Number: "
				+ showOrderNumber
				+ "\n"
				+ "Err Code: "
				+ errCode
				+ "\n";
		return result;
	}

	/**
	 * Splits val into tokens, treating every character of diff as a delimiter and skipping empty
	 * tokens, so "A&&B&" gives {"A","B"} and an empty string gives a zero-length array; null input
	 * returns null. countTokens sizes the array before the loop fills it.
	 */
	private static String[] getStringArr(String val, String diff) {
		if (val == null)
			return null;
		StringTokenizer tokenizer = new StringTokenizer(val, diff);
		int len = tokenizer.countTokens();
		String[] result = new String[len];
		int i = 0;
		while (tokenizer.hasMoreTokens()) {
			result[i++] = tokenizer.nextToken();
		}
		return result;
	}

}
