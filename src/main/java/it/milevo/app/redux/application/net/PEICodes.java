/*
 * Maps each external-interface error condition to a fixed negative integer code and a message
 * text. PEIException reads both through getId and getMessage to set its error code and
 * description, and main prints the whole table. Codes fall in bands of a hundred: -1xx, -2xx,
 * -3xx, -4xx and -5xx.
 */
package it.milevo.app.redux.application.net;

/**
 * Lista dei codici di errori dell'External Interface
 *
 */
public enum PEICodes {
	ERR_MISSING_TRACCOUNT(-100, "Missing Trade account: open External Interface Admin Window"),
	ERR_INCORRECT_SYMBOL(-101,	"888007"),
	ERR_INCORRECT_PRICE(-102,	"668008"),
	ERR_INCORRECT_QUANTITY(-103,"668000"),
	/**
	 * With an empty message, as here, PEIException's description is only the details part. Details
	 * "X" give ": X", and no details give an empty description.
	 */
	ERR_INCORRECT_TRIG_PRICE(-104,""),
	ERR_INCORRECT_SIGN(-105,""),
	ERR_DATE_INCORRECT(-106, 	"668005"),
	ERR_TP_SL_INCORRECT(-107,	""),
	ERR_INCORRECT_QUANTITY_PARAM(-108,"Wrong quantity parameter"),
	ERR_INCORRECT_TRIG_PARAM(-109,"Wrong trigger parameter"),
	ERR_DB_ERROR(-200,"Application exception"),
	ERR_CLIENT_CANC(-201,"Rejected by user"),
	ERR_DISABLE_INTFACE(-300,"Interface not active"),
	ERR_INTFACE_UNKNOWN(-301,"Interface unknown"),
	ERR_USER_UNKNOWN(-400,""),
	ERR_PF_NOT_ENABLE(-401,""),
	ERR_RJ_AUTHORIZATION(-402,""),
	ERR_INVALID_IP_ADDRESS(-403,""),
	ERR_NOT_ALLOWED_TRACCOUNT(-404,"Not allowed Trade account: open External Interface Admin Window"),
	ERR_WRONG_TRACCOUNT(-405,"Wrong Trade account"),
	ERR_NO_FOREX_ACCOUNT(-406,"No Forex Account"),
	ERR_NULL_DATA(-500,	"Dati nulli"),
	ERR_INVALID_DATE(-501,	"Data invalida"),
	ERR_INVALID_DATE_RANGE(-502,"Intervallo di date non permesso"),
	ERR_INVALID_TAH(-503,	"Flag TAH invalido"),
	ERR_INVALID_TRIGGER_TYPE(-504,	"Tipo di price condition non previsto"),
	ERR_INVALID_QTY(-505,	"Quantita' non valida"),
	ERR_INVALID_PRICE(-506,	"Prezzo non valido"),
	ERR_INVALID_TICKS(-507,	"Numero di Ticks non valido"),
	ERR_VERIFICATION_ERROR(-509,	"Errore di verifica"),
	ERR_VALIDATION_ERROR(-510,	"Errore di validazione"),
	ERR_EXCUTION_ERROR(-511,	"Errore di esecuzione"),
	ERR_NO_DATA_FOUND(-512,	"La ricerca non ha restituito risultati"),
	ERR_INVALID_SIGN(-513,	"Segno non valido"),
	ERR_GENERIC_ERROR(-514,	"Errore generico"),
	ERR_MARKET_NOT_AVAILABLE(-515, "Mercato non disponibile"),
	/**
	 * Declaration order is not numeric here: -517 comes before -516, and below -521 comes before
	 * -520. values(), and so main, follow declaration order, not code order.
	 */
	ERR_SYMBOL_NOT_AVAILABLE(-517, "Strumento non disponibile"),
	ERR_TYPE_NOT_AVAILABLE(-516, "Tipologia non disponibile"),
	ERR_INVALID_STRIKE(-518, "Strike non valido"),
	ERR_INVALID_SELECTOR(-519, "Selector non valido"),
	ERR_DESCR_ISIN_VALUED_SAME_TIME(-521, "Descrizione e ISIN non possono essere valorizzati contemporaneamente"),
	ERR_SHORTNAME_MARKET_VALUED_SAME_TIME(-520, "Simbolo e Mercato non possono essere valorizzati contemporaneamente")
	;

	private final int id;
	private final String message;

	private PEICodes(int id, String message) {
		this.id = id;
		this.message = message;
	}
	
	/** @return il codice numerico dell'errore */
	public int getId() {
		return id;
	}
	
	/** @return il messaggio di errore */
	public String getMessage() {
		return message;
	}
	
	/** Metodo di utilita' per stampare i codici di errore */
	public static void main(String[] args) {
		for (PEICodes err: PEICodes.values()) {
			// Each entry prints as "{id} message", for example "{-200} Application exception";
			// entries with an empty message print only the braced code and a space.
			System.out.println("{" + err.getId() + "} " + err.getMessage());
		}
	}
}
