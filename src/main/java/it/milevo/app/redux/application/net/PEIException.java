package it.milevo.app.redux.application.net;

import it.milevo.app.redux.application.sharedobject.ApplicationException;

/**
 * Errori applicativi del PEI
 *
 */
public class PEIException  extends ApplicationException
{
	// Enum dei codici di errore
	private PEICodes errorCodePEI;
	
	/**
	 * Costruttore
	 * @param errorPEI il codice di errore
	 * @param details dettagli aggiuntivi sull'errore
	 */
	public PEIException(PEICodes errorPEI, String details) {
		super();
		errorCodePEI = errorPEI;
		// Blank details (null or only spaces) are dropped. Otherwise the details follow the
		// default message untrimmed. For example, ERR_INVALID_QTY with "abc" gives "Quantita' non
		// valida: abc" and error code -505.
		boolean hasDetails = (details != null && details.trim().length()>0);
		// aggiunge una descrizione di default
		String description = errorPEI.getMessage();
		// aggiunge i dettagli, se presenti
		description += hasDetails? ": " + details : "";
		setInternalDescription(description);
		setErrorCode(errorPEI.getId());
	}
	
	/** Costruttore: prende in input il puro enum, senza dettagli aggiuntivi */
	public PEIException(PEICodes errorPEI) {
		this(errorPEI, null);
	}
	
	/** @return il codice enumerato d'errore del PEI */ 
	public PEICodes getErrorCodePEI() {
		return errorCodePEI;
	}
}
