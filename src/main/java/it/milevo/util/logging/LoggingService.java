package it.milevo.util.logging;

import java.util.Dictionary;
import java.util.Hashtable;

/**
 * <strong>LoggingService</strong> is the services used to distribute loggers to services.
 * <p>
 * It will create a default Logger. It is possible to replace it with the setDefaultLogger.
 * <p>
 * It is also possible to create logger associated with a service name.
 * <br>So using setLogger and getLogger is it possible to separate logging from different services.
 *
 */
public abstract class LoggingService {
    /** the default logger */
    private static Logger logger         =          null;
    /** the logger for every service*/
    private static Dictionary dict    = new Hashtable ();

    /** Gets the default logger */
    public static Logger getDefaultLogger () {
        // A SimpleLogger is created on first use, and again after setDefaultLogger(null), so this
        // never returns null.
        if (logger == null) 
            logger= new SimpleLogger ();
        return logger;
    }
    
    /**
     * Affects every getDefaultLogger caller, including getLogger lookups that find no service
     * entry.
     */
    public static void setDefaultLogger (Logger logger) {
        LoggingService.logger= logger;
    }

    /** Associates logger to serviceName to decouple services logging.
     * @param serviceName name of the service as a key in the dictionary.
     * @param logger to associate to the service.
     * */
    public static void setLogger (String serviceName, Logger logger) {
        // Nulls are rejected explicitly because the Hashtable cannot store null keys or values.
        if (serviceName==null || logger == null)
            throw new NullPointerException ();
        dict.put (serviceName, logger);
    }

    /** Removes logger associated to service.
     * @param serviceName name of the service to remove from dictionary.
     */
    public static void removeLogger (String serviceName) {
        if (serviceName==null) 
            return;
        dict.remove (serviceName);
    }

    /** Gets logger associated to service<br>
     * Will return default logger if no service name is passed or it is not associated to a logger.
     * @param serviceName name of the service to get logger from dictionary
     * @return a logger associated to service or default logger
     */
    public static Logger getLogger (String serviceName) {
        if (serviceName == null)
            return getDefaultLogger ();
        Logger logger= (Logger) dict.get (serviceName);
        // An unregistered or removed service name falls back to the default logger, so callers
        // never get null.
        if (logger==null) 
            return getDefaultLogger ();
        return logger;
    }

}
