package it.milevo.app.redux.application.net;

import it.milevo.app.redux.application.Application;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Classe di utilita' fattorizzata utilizzata durante le transazioni PEI:
 * contiene funzioni di parsing e checking dei parametri e di tracciamento
 * dei campi nel buffer PEI
 *
 */
public class PEIHelper
{
	// ----- COSTANTI ----- //
	// Segno di compravendita
	public static final String SIGN_C = "C";
	public static final String SIGN_V = "V";
	// letterali di formattazione dell'External Interface
	private static final String PIPE = "|";
	private static final String EMPTY = "";
	private static final String OPEN = "[";
	private static final String CLOSE = "]";
	/**
	 * Declared as char so StringBuilder.append writes the control character; as an int it would
	 * append the digits instead.
	 */
	private static final char CR = 13;	// CarriageReturn - \r
	private static final char LF = 10;	// LineFeed - \n
	
	// mappa con valori statici di TAH (utilizzato nel metodo convertTAHValue)
	private static final HashMap<String, String> gTAH_VALUES = new HashMap<String, String>();
	// valori di TAH
	private static final String NEG = "NEG";
	private static final String NET = "NET";
	static {
		// Lookups upper-case the input first, so keys must stay upper case. NEG is also the value
		// returned for blank input.
		gTAH_VALUES.put(NEG, "0");
		gTAH_VALUES.put(NET, "2");
	}
	
	// mappa statica di conversioni per la tipologia di opzione
	private static final HashMap<String, String> gOPTION_TYPE_VALUES = new HashMap<String, String>();
	// descrizioni
	private static final String US = "US";	// opzioni americane
	private static final String EU = "EU";// opzioni europee
	static {
		// Keys must stay upper case because lookups upper-case the input. EU is the value returned
		// for blank input.
		gOPTION_TYPE_VALUES.put(US, "AMERICAN");
		gOPTION_TYPE_VALUES.put(EU, "EUROPEAN");
	}
	
	// mappa statica di conversioni per i flag relativi al trigger
	private static final HashMap<String, String> gTRIGGER_TYPE = new HashMap<String, String>();
	// descrizioni
	static {
		// Per the comments, a trailing 0 means >= and a trailing 1 means <=. These codes are the
		// prefixes of the keys in the SL and TP tables. Only M_STOP maps to a code with no
		// direction digit.
		gTRIGGER_TYPE.put("LAST_MAG",	"TRD0");	// stop market last >=
		gTRIGGER_TYPE.put("LAST_MIN",	"TRD1");	// stop market last <=
		gTRIGGER_TYPE.put("BID_MAG",	"BID0");	// stop market bid >=
		gTRIGGER_TYPE.put("BID_MIN",	"BID1");	// stop market bid <=
		gTRIGGER_TYPE.put("ASK_MAG",	"ASK0");	// stop market ask >=
		gTRIGGER_TYPE.put("ASK_MIN",	"ASK1");	// stop market ask <=
		gTRIGGER_TYPE.put("M_LAST_MAG",	"SMK0");	// marketable stop market last >=
		gTRIGGER_TYPE.put("M_LAST_MIN",	"SMK1");	// marketable stop market last <=
		gTRIGGER_TYPE.put("M_BID_MAG",	"BDM0");	// marketable stop market bid >=
		gTRIGGER_TYPE.put("M_BID_MIN",	"BDM1");	// marketable stop market bid <=
		gTRIGGER_TYPE.put("M_ASK_MAG",	"ASM0");	// marketable stop market ask >=
		gTRIGGER_TYPE.put("M_ASK_MIN",	"ASM1");	// marketable stop market ask <=
		gTRIGGER_TYPE.put("M_STOP",	"SMK");   // marketable stop market undefined
	}

	/** [Inizio: VALORI UTILIZZATI NELLA TABELLE DI CONVERSIONE PER SL E TP] */
	// tabella di conversione per il segno custom del trigger type di SL
	private static final HashMap<String, String> gSL_TRIGGER_TYPE = new HashMap<String, String>();
	static {
		//  _C
		gSL_TRIGGER_TYPE.put("_C",	"TRD1");
		// _V
		gSL_TRIGGER_TYPE.put("_V",	"TRD0");
		// TRD0_C
		gSL_TRIGGER_TYPE.put("TRD0_C",	"TRD1");
		// TRD1_C
		gSL_TRIGGER_TYPE.put("TRD1_C",	"TRD1");
		// TRD0_V
		gSL_TRIGGER_TYPE.put("TRD0_V",	"TRD0");
		// TRD1_V
		gSL_TRIGGER_TYPE.put("TRD1_V",	"TRD0");
		// BID0_C
		gSL_TRIGGER_TYPE.put("BID0_C",	"BID1");
		// BID1_C
		gSL_TRIGGER_TYPE.put("BID1_C",	"BID1");
		// BID0_V
		gSL_TRIGGER_TYPE.put("BID0_V",	"BID0");
		// BID1_V
		gSL_TRIGGER_TYPE.put("BID1_V",	"BID0");
		// ASK0_C
		gSL_TRIGGER_TYPE.put("ASK0_C",	"ASK1");
		// ASK1_C
		gSL_TRIGGER_TYPE.put("ASK1_C",	"ASK1");
		// ASK0_V
		gSL_TRIGGER_TYPE.put("ASK0_V",	"ASK0");
		// ASK1_V
		gSL_TRIGGER_TYPE.put("ASK1_V",	"ASK0");
		// SMK0_C
		gSL_TRIGGER_TYPE.put("SMK0_C",	"SMK1");
		// SMK1_C
		gSL_TRIGGER_TYPE.put("SMK1_C",	"SMK1");
		// SMK0_V
		gSL_TRIGGER_TYPE.put("SMK0_V",	"SMK0");
		// SMK1_V
		gSL_TRIGGER_TYPE.put("SMK1_V",	"SMK0");
		// BDM0_C
		gSL_TRIGGER_TYPE.put("BDM0_C",	"BDM1");
		// BDM1_C
		gSL_TRIGGER_TYPE.put("BDM1_C",	"BDM1");
		// BDM0_V
		gSL_TRIGGER_TYPE.put("BDM0_V",	"BDM0");
		// BDM1_V
		gSL_TRIGGER_TYPE.put("BDM1_V",	"BDM0");
		// ASM0_C
		gSL_TRIGGER_TYPE.put("ASM0_C",	"ASM1");
		// ASM1_C
		gSL_TRIGGER_TYPE.put("ASM1_C",	"ASM1");
		// ASM0_V
		gSL_TRIGGER_TYPE.put("ASM0_V",	"ASM0");
		// ASM1_V
		gSL_TRIGGER_TYPE.put("ASM1_V",	"ASM0");
		// SMK_C
		gSL_TRIGGER_TYPE.put("SMK_C",	"SMK");
		// SMK_V
		gSL_TRIGGER_TYPE.put("SMK_V",	"SMK");
	}
	
	// tabella per le tipologie di trigger type per TP
	private static final HashMap<String, String> gTP_TRIGGER_TYPE = new HashMap<String, String>();
	// descrizioni: TP (Take Profit)
	static {
		/** 
		 * - Per il TP, i segni sono invertiti rispetto al TRIGGER di SL
		 */
		//  _C
		gTP_TRIGGER_TYPE.put("_C",	"TRD0");
		// _V
		gTP_TRIGGER_TYPE.put("_V",	"TRD1");
		// TRD0_C
		gTP_TRIGGER_TYPE.put("TRD0_C",	"TRD0");
		// TRD1_C
		gTP_TRIGGER_TYPE.put("TRD1_C",	"TRD0");
		// TRD0_V
		gTP_TRIGGER_TYPE.put("TRD0_V",	"TRD1");
		// TRD1_V
		gTP_TRIGGER_TYPE.put("TRD1_V",	"TRD1");
		// BID0_C
		gTP_TRIGGER_TYPE.put("BID0_C",	"BID0");
		// BID1_C
		gTP_TRIGGER_TYPE.put("BID1_C",	"BID0");
		// BID0_V
		gTP_TRIGGER_TYPE.put("BID0_V",	"BID1");
		// BID1_V
		gTP_TRIGGER_TYPE.put("BID1_V",	"BID1");
		// ASK0_C
		gTP_TRIGGER_TYPE.put("ASK0_C",	"ASK0");
		// ASK1_C
		gTP_TRIGGER_TYPE.put("ASK1_C",	"ASK0");
		// ASK0_V
		gTP_TRIGGER_TYPE.put("ASK0_V",	"ASK1");
		// ASK1_V
		gTP_TRIGGER_TYPE.put("ASK1_V",  "ASK1");
		// SMK0_C
		gTP_TRIGGER_TYPE.put("SMK0_C",	"SMK0");
		// SMK1_C
		gTP_TRIGGER_TYPE.put("SMK1_C",	"SMK0");
		// SMK0_V
		gTP_TRIGGER_TYPE.put("SMK0_V",	"SMK1");
		// SMK1_V
		gTP_TRIGGER_TYPE.put("SMK1_V",	"SMK1");
		// BDM0_C
		gTP_TRIGGER_TYPE.put("BDM0_C",	"BDM0");
		// BDM1_C
		gTP_TRIGGER_TYPE.put("BDM1_C",	"BDM0");
		// BDM0_V
		gTP_TRIGGER_TYPE.put("BDM0_V",	"BDM1");
		// BDM1_V
		gTP_TRIGGER_TYPE.put("BDM1_V",	"BDM1");
		// ASM0_C
		gTP_TRIGGER_TYPE.put("ASM0_C",	"ASM0");
		// ASM1_C
		gTP_TRIGGER_TYPE.put("ASM1_C",	"ASM0");
		// ASM0_V
		gTP_TRIGGER_TYPE.put("ASM0_V",	"ASM1");
		// ASM1_V
		gTP_TRIGGER_TYPE.put("ASM1_V",	"ASM1");
		// SMK_C
		gTP_TRIGGER_TYPE.put("SMK_C",	"SMK");
		// SMK_V
		gTP_TRIGGER_TYPE.put("SMK_V",	"SMK");
	}
	/** [Fine: VALORI UTILIZZATI NELLA TABELLE DI CONVERSIONE PER SL E TP] */

	/** [Inizio: DATI MEMBRO] */
	// ----- DATI MEMBRO ----- //
	private DecimalFormat mDecimal4digitFormat = null;
	/**
	 * Both formats come from the application passed to the constructor. addDate and addTime use
	 * them for every field.
	 */
	private DateFormat	 mDateFormat = null;
	private DateFormat	 mTimeFormat = null;
	/**
	 * The helper only appends to the caller's builder and never clears or replaces it.
	 */
	private StringBuilder mBuffer = null; // reference al buffer PEI
	/** [Fine: DATI MEMBRO] */


	/** [Inizio: COSTRUTTORE] */
	/**
	 * Costruttore: costruttore dell'helper di operazioni
	 * @param buffer reference al buffer String Builder dove memorizzare i dati
	 * 		  parsati nel formato dell'External Interface
	 * @param application reference all'applicazione, utilizzata per ottenere
	 * 		  correttamenti gli oggetti data e ora-minuto
	 */
	public PEIHelper(StringBuilder buffer, Application application)
	{
		mBuffer = buffer;
		// decimal format
		this.mDecimal4digitFormat = new DecimalFormat("######.####");
		// The pattern writes at most four decimals with half-even rounding and no trailing zeros:
		// 12.34567 gives "12.3457" and 3.0 gives "3". Integer digits are not capped. Grouping off
		// keeps thousands separators out of the pipe-separated fields.
		this.mDecimal4digitFormat.setGroupingUsed(false);
		// imposta il punto come separatore decimale per il decimal format
		DecimalFormatSymbols dfs = new DecimalFormatSymbols(Locale.ITALIAN);
		// Italian symbols use a comma as decimal separator. It is replaced by a dot, so 12.5 is
		// written as "12.5".
		dfs.setDecimalSeparator('.');
		this.mDecimal4digitFormat.setDecimalFormatSymbols(dfs);
		// data e ora-minuto
		this.mDateFormat = application.getDateFormat(); 
		this.mTimeFormat = application.getLongTimeFormat(); 
	}
	/** [Fine: COSTRUTTORE] */


	/** [Inizio: FUNZIONI DI UTILITA'] */
	// ----- FUNZIONI DI UTILITA' ----- //
	// ---------------------------- //
	
	/**
	 * Controlla il valore del segno inserito nel comando
	 * @param sign il segno to check
	 * @param errcode l'errore in caso di fallimento
	 * @param mandatory segno obbligatorio
	 * @throws PEIException in caso di segno non valido oppure nullo se obbligatorio
	 */
	public static void checkSignValue(String sign, PEICodes errcode, boolean mandatory)
		throws PEIException {
		// controlla il segno
		if (sign == null || sign.length() == 0) {
			// A null or empty sign passes only when not mandatory. The comparison is
			// case-sensitive, so "c" is rejected.
			if (mandatory) throw new PEIException(errcode);
		} else if (!sign.equals(SIGN_C) && !sign.equals(SIGN_V)) {
			throw new PEIException(errcode);
		}
	}

	/**
	 * Controlla la data di scadenza
	 * @param datestr la data in formato stringa
	 * @param format il date format
	 * @param errcode codice di errore
	 * @param details dettagli aggiuntivi per il messaggio d'errore
	 * @return la data formattata come date object
	 * @throws PEIException se la data e' in un formato invalido
	 */
	public static Date checkValidityDate(String datestr, DateFormat format, PEICodes errcode,
			String details) throws PEIException {
		// date object
		Date validity = null;
		// controlla i dati nulli
		if (datestr != null && datestr.trim().length() != 0) {
			// parsa la data
			try {
				// Blank input returns null without parsing. Only a non-blank string that fails to
				// parse throws, and any exception from parse becomes a PEIException with errcode.
				validity = format.parse(datestr);
			} catch (Exception e) {
				e.printStackTrace();
				throw new PEIException(errcode, details);
			}
		}	
		return validity;
	}
	
	/**
	 * Same rules as the overload above, but the exception carries no details.
	 */
	public static Date checkValidityDate(String datestr, DateFormat format, PEICodes errcode) throws PEIException {
		// date object
		Date validity = null;
		// controlla i dati nulli
		if (datestr != null && datestr.trim().length() != 0) {
			// parsa la data
			try {
				validity = format.parse(datestr);
			} catch (Exception e) {
				e.printStackTrace();
				throw new PEIException(errcode);
			}
		}	
		return validity;
	}
	
	
	/**
	 * Controlla se la stringa e' null o vuota
	 * @param value stringa da controllare
	 * @param errcode codice di errore
	 * @param details dettagli aggiuntivi per il messaggio d'errore
	 * @throws PEIException stringa con valore null o vuota
	 */
	public static void checkNotNullString(String value, PEICodes errcode, String details) throws PEIException {
		// No trim here: a string of spaces passes, while the date and conversion methods treat it
		// as blank.
		if (value != null && value.length() != 0) return;
		else throw new PEIException(errcode, details);
	}
	
	public static void checkNotNullString(String value, PEICodes errcode) throws PEIException {
		if (value != null && value.length() != 0) return;
		else throw new PEIException(errcode);
	}

	/**
	 * Controlla se un object e' null
	 * @param value object to check
	 * @param errcode codice di errore
	 * @param details dettagli aggiuntivi per il messaggio d'errore
	 * @throws PEIException object con valore null
	 */
	public static void checkNotNullObject(Object value, PEICodes errcode, String details) throws PEIException {
		if (value != null) return;
		else throw new PEIException(errcode, details);
	}
	
	public static void checkNotNullObject(Object value, PEICodes errcode) throws PEIException {
		if (value != null) return;
		else throw new PEIException(errcode);
	}

	/**	Controllo di non negativita' 
	 * @throws PEIException in caso di valore negativo */
	public static void checkGreaterEqualZero(double value, PEICodes errcode, String details) throws PEIException {
		// Zero passes. NaN also passes, since every comparison with NaN is false.
		if (value < 0.0) throw new PEIException(errcode, details);
	}
	
	public static void checkGreaterEqualZero(double value, PEICodes errcode) throws PEIException {
		if (value < 0.0) throw new PEIException(errcode);
	}

	/**	Controllo di positivita' 
	 * @throws PEIException in caso di valore negativo o zero */
	public static void checkGreaterZero(double value, PEICodes errcode, String details) throws PEIException {
		// Zero fails. NaN passes, since every comparison with NaN is false.
		if (value <= 0.0) throw new PEIException(errcode, details);
	}
	
	// se la stringa e' null o vuota, ritorna null, altrimenti la stringa originaria
	public static String nullifyEmptyString(String value, boolean trim) {
		if (value == null) return null;
		// Trim only decides emptiness. A non-empty result is the original string, spaces included.
		String copy = trim? value.trim() : value;
		if (copy.length()==0) return null;
		else return value;
	}

	public static void checkGreaterZero(double value, PEICodes errcode) throws PEIException {
		if (value <= 0.0) throw new PEIException(errcode);
	}

	// -o-o-o-o-o-o-o-o-o-o //
	
	/**
	 * Converte il valore di TAH per parziali quantita'
	 * @param value il valore da convertire, di default NEG
	 * @param errcode l'errore da lanciare in caso di fallimento
	 * @return il valore convertito nella tipologia dell'External Interface,
	 * oppure, se il valore da convertire e' null, il default NEG
	 * @throws PEIException
	 */
	public static String convertTAHValue(String value, PEICodes errcode) throws PEIException {
		// Blank input gives "0" (NEG). The lookup upper-cases but does not trim, so "net" gives
		// "2" while " NET" throws errcode.
		if (value == null || value.trim().length() == 0) {
			return gTAH_VALUES.get(NEG);
		} else {
			String convertedValue = gTAH_VALUES.get(value.toUpperCase());
			if (convertedValue != null) return convertedValue;
			else throw new PEIException(errcode);
		}
	}
	
	/**
	 * Converte il trigger type in valore di default del software
	 * @param triggerType il trigger type
	 * @param errcode codice di errore se i valori non corrispondono
	 * @return il valore di default, oppure se non presente, null
	 * @throws PEIException se trigger type presente ma non previsto
	 */
	public static String convertTriggerType(String triggerType, PEICodes errcode) throws PEIException {
		// Blank means no trigger and returns null rather than a default. Names are upper-cased, so
		// "bid_min" gives "BID1", and an unknown name throws.
		if (triggerType == null || triggerType.trim().length() == 0) {
			return null;
		} else {
			String convertedValue = gTRIGGER_TYPE.get(triggerType.toUpperCase());
			if (convertedValue != null) return convertedValue;
			else throw new PEIException(errcode);
		}
	}
	
	/**
	 * Converte la tipologia di opzione
	 * @param value il valore da convertire, di default EU
	 * @param errcode l'errore da lanciare in caso di fallimento
	 * @return il valore convertito nella tipologia dell'External Interface,
	 * oppure, se il valore da convertire e' null, il default EU
	 * @throws PEIException
	 */
	public static String convertOptionTypeValue(String value, PEICodes errcode) throws PEIException {
		if (value == null || value.trim().length() == 0) {
			return gOPTION_TYPE_VALUES.get(EU);
		} else {
			String convertedValue = gOPTION_TYPE_VALUES.get(value.toUpperCase());
			if (convertedValue != null) return convertedValue;
			else throw new PEIException(errcode);
		}
	}
	
	/**
	 * Determina, in base al trigger type di SL selezionato dall'utente e al segno di compravendita
	 * se l'utente vuol impostare un livello superiore o inferiore.
	 * @param triggerType il tipo di trigger selezionato
	 * @param sign il segno di compravendita
	 * @param errcode il codice di errore in caso di fallimento
	 * @return il trigger type corretto
	 * @throws PEIException
	 */
	public static String getSLTriggerType(String triggerType, String sign, PEICodes errcode)
		throws PEIException {
		// controlla il valore di segno
		checkSignValue(sign, errcode, true);
		// prepara la chiave dell'hashmap
		triggerType = (triggerType == null? "" : triggerType) + "_" + sign;
		// The sign is checked first, so a null sign throws errcode before the key is built. The
		// key is the trigger code plus "_" plus the sign: "BID0" with "C" gives "BID0_C", which
		// maps to "BID1". Sign C always yields direction 1 and V direction 0, whatever the input
		// direction. A null or empty type gives key "_C" or "_V" and falls back to TRD, and SMK
		// stays SMK. The type is not upper-cased, so codes must match the gTRIGGER_TYPE values
		// exactly.
		String convertedValue = gSL_TRIGGER_TYPE.get(triggerType);
		if (convertedValue != null) return convertedValue;
		else throw new PEIException(errcode);
	}
	
	/**
	 * Determina, in base al trigger type di TP selezionato dall'utente e al segno di compravendita
	 * se l'utente vuol impostare un livello superiore o inferiore.
	 * @param triggerType il trigger type selezionato
	 * @param sign il segno di compravendita
	 * @param errcode il codice di errore in caso di fallimento
	 * @return il trigger type corretto
	 * @throws PEIException
	 */
	public static String getTPTriggerType(String triggerType, String sign, PEICodes errcode)
		throws PEIException {
		// controlla il valore di segno
		checkSignValue(sign, errcode, true);
		// prepara la chiave dell'hashmap
		triggerType = (triggerType == null? "" : triggerType) + "_" + sign;
		// ottiene il valore di default
		String convertedValue = gTP_TRIGGER_TYPE.get(triggerType);
		// Directions are the inverse of SL: "BID1" with "C" gives "BID0", and with "V" gives
		// "BID1". A blank type gives TRD0 for C and TRD1 for V.
		if (convertedValue != null) return convertedValue;
		else throw new PEIException(errcode);
	}
	
	/**
	 * Metodo di utilita': controlla che la mappa "mappa" contenga la chiave "key"
	 * @param key chiave cercata
	 * @param mappa mappa da controllare
	 * @return il valore associato alla chiave, oppure null se la chiave e' nulla o vuota
	 * @throws PEIException se la mappa non ha un valore per la chiave "key"
	 */
	public static String checkMapContains(String key, Map<String, String> mappa, PEICodes errcode, String details)
		throws PEIException {
		// A blank key returns null instead of throwing. A non-blank key is looked up untrimmed and
		// case-sensitively.
		if (key == null || key.trim().length() == 0) {
			return null;
		} else {
			String value = mappa.get(key);
			if (value == null) throw new PEIException(errcode, details);
			else return value;
		}
	}
	
	public static String checkMapContains(String key, Map<String, String> mappa, PEICodes errcode) throws PEIException {
		if (key == null || key.trim().length() == 0) {
			return null;
		} else {
			String value = mappa.get(key);
			if (value == null) throw new PEIException(errcode);
			else return value;
		}
	}
	/** [Fine: FUNZIONI DI UTILITA'] */


	/** [Inizio: FUNZIONI GESTIONE TRACCIAMENTO CAMPI] */
	// ----- FUNZIONI GESTIONE TRACCIAMENTO CAMPI ----- //
	/**
	 * Appende al buffer PEI il nuovo dato
	 * @param value
	 */
	public void addNumber(Object value)
	{
		// converte in "Number"
		Number number = (Number) value;
		// The value must be a Number or null, otherwise the cast throws ClassCastException; null
		// writes an empty field. Every field ends with a pipe, so 1.5 followed by null gives
		// "1.5||".
		mBuffer.append(number != null? mDecimal4digitFormat.format(number.doubleValue()) : EMPTY);
		mBuffer.append(PIPE);
	}
	// tracciamento stringa
	public void addString(Object value)
	{
		// The value must be a String or null. The text is written unchanged, and null gives an
		// empty field.
		String str = (String) value;
		mBuffer.append(str != null? str : EMPTY);
		mBuffer.append(PIPE);
	}
	// simbolo di apertura
	public void addOpenSymbol()
	{
		mBuffer.append(OPEN);
		// The open bracket is followed by CRLF; the close bracket is not.
		addNewLine();
	}
	// simbolo di chiusura
	public void addCloseSymbol()
	{
		mBuffer.append(CLOSE);
	}
	// restituisce n campi vuoti, separati da pipe
	public void addEmptyFields(int count)
	{
		// A zero or negative count appends nothing.
		for(int i=0; i<count; i++) {
			mBuffer.append(PIPE);
		}
	}
	// aggiunge la data
	public void addDate(Object value)
	{
		// The value must be a Long of epoch milliseconds or null. Null leaves the field empty but
		// still writes the pipe.
		Long lDate = (Long) value;
		if(lDate!=null){
			String sDate = mDateFormat.format(new Date(lDate.longValue()));
			mBuffer.append(sDate);
		}
		mBuffer.append(PIPE);
	}
	// aggiunge l'ora
	public void addTime(Object value)
	{
		// Same rules as addDate, formatted with the application's long time format.
		Long lDate = (Long) value;
		if(lDate != null) {
			String sDate = mTimeFormat.format(new Date(lDate.longValue()));
			mBuffer.append(sDate);
		}
		mBuffer.append(PIPE);
	}
	// aggiunge riga di separazione
	public void addNewLine()
	{
		// Writes CR then LF, i.e. "\r\n".
		mBuffer.append(CR);
		mBuffer.append(LF);
	}
	/** [Fine: FUNZIONI GESTIONE TRACCIAMENTO CAMPI	] */
}
