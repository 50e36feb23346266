package it.milevo.app.charting.application.configuration;

import java.beans.PropertyDescriptor;

/**
 * Interfaccia di gestione errori
 */

public interface ConfigErrorHandler {
     /**
      * funzione di error handling
      * @return true se l'errore e' stato trattato - false altrimenti
      */
     public boolean handleError(Throwable cause, PropertyDescriptor prop);
}
