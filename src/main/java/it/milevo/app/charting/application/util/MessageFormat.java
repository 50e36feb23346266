package it.milevo.app.charting.application.util;

import it.milevo.util.IWException;

/**
 * Traduce i codici di errore di IWException in messaggi leggibili.
 **/
public class MessageFormat {
	public static String formatErrorMessage( IWException e ) {
		// Only one level of wrapping is removed. When the wrapped exception is not an IWException,
		// the outer exception's code is used.
		if( e.getWrappedException() instanceof IWException ){
			e = (IWException)e.getWrappedException();	
		}
		return getMessageForCode( e.getCode() );
	}
	
	private static String getMessageForCode( int code ) {
		String message = "";
		// Ranges are inclusive. Any other code, such as 500, yields "Errore codice 500".
		if (code >= 112000 && code <= 112999){
			// errori relativi alla query
			message = "Errore nella richiesta";
		}else if(code >=113000 && code <= 113999){
			// errori relativi alla comunicazione
			message = "Errore di comunicazione";
		}else if(code == 333101){
			// TAH non disponibile
			message = "TAH non disponibile per il titolo richiesto";
		}else{
			message = "Errore codice "+ code;
		}
		return message;
	}
}
