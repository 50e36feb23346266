package it.milevo.dynamo.service;

import atg.nucleus.GenericService;
import atg.nucleus.Nucleus;
import atg.nucleus.ServiceEvent;
import atg.nucleus.ServiceException;

import java.io.CharArrayWriter;
import java.io.PrintWriter;
import java.util.Collections;
import java.util.WeakHashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 *
 * Milevo custom service for logging.<br>
 * This service logs on the ATG logging subsystem or, when no MilevoLog component is available, on a plain SLF4J logger, depending on:<br>
 * <ul>
 * <li>Side of logging: DEBUG, INFO, WARNING or ERROR</li>
 * <li>Objects that produce LOG (GenericService or any other object)</li>
 * <li>Settings "loggingDebug", ... present for all ATG objects</li>
 * <li>An arbitrary string containing the message to log</li>
 * </ul>
 * <br>
 * When no MilevoLog component is available, the "aloneDebug", "aloneError"... variables must be TRUE
 * for the message to be written on the SLF4J logger; the "loggingDebug"... properties of the source object are still checked.<br>
 *
 * After startService() is called this class keeps a reference to itself.
 *
 */

public class MilevoLog extends atg.nucleus.GenericService {

	/**
	 * Keyed by the source object itself. Each entry holds the four flags read on first use, so
	 * later changes to that object's isLogging* values are not seen.
	 */
	static private Map cacheLogProperties = Collections.synchronizedMap(new WeakHashMap(2048));
	private final static Logger logger = LoggerFactory.getLogger(MilevoLog.class);

	/**
	 * These values also index the four-element arrays kept in cacheLogProperties, so they must
	 * stay 0 to 3.
	 */
	public static short DEBUG = 0;
	public static short INFO = 1;
	public static short WARNING = 2;
	public static short ERROR= 3;

	static MilevoLog activeBean = null;

	boolean disableAllDebug = false;
	boolean disableAllInfo = false;
	boolean disableAllWarning = false;
	boolean disableAllError = false;

	/** When no MilevoLog component is available, a message of a given level is logged only if the matching flag is true */
	public static boolean aloneDebug = true;
	public static boolean aloneInfo = true;
	public static boolean aloneWarning = true;
	public static boolean aloneError = true;

	public void startService(ServiceEvent pEvent) throws ServiceException {
		super.startService(pEvent);
		// Lets the static log methods use this instance without a Nucleus lookup.
		activeBean = this;
	}

	//////////////////////////////////////////////////// MAIN  LOG FUNCTION
	public static void log(Object source, short type, Throwable throwable){
		// A null throwable becomes a null message.
		log(source, type, exceptionStack2String(throwable));
	}

	/** Log on ATG logging or the SLF4J logger depending on parameters. */
	public static void log(Object source, short type, String message){


		Nucleus nucleus = Nucleus.getGlobalNucleus();

		// While no instance is known, every call retries the Nucleus lookup. Once one is found it
		// is kept for all later calls.
		if(activeBean ==null){
			if(nucleus!=null){
				activeBean  = (MilevoLog)(nucleus.resolveName("/it/milevo/dynamo/service/logging/MilevoLog"));
			}
		}
		// On the fallback path a message is written only if both the source's own flag and the
		// matching alone* flag allow it. Every level goes to SLF4J at info.
		if(activeBean ==null){
			if((type==DEBUG && getLogProperty(source,DEBUG) && MilevoLog.aloneDebug)
				||
			  (type==INFO && getLogProperty(source,INFO) && MilevoLog.aloneInfo)
			  	 	||
			  (type==WARNING && getLogProperty(source,WARNING) && MilevoLog.aloneWarning)
			  	 	||
			  (type==ERROR && getLogProperty(source,ERROR) && MilevoLog.aloneError)
			)
			{
				logger.info(source.toString() + " - " + message);
			}

			return;
		}
		// A GenericService source is asked directly on each call, without the cache. The
		// component's disableAll* flags suppress a level even when the source enables it.
		if(source instanceof GenericService){
			GenericService gs = (GenericService)source;

			if(type==DEBUG && gs.isLoggingDebug() && !activeBean.disableAllDebug)
				gs.logDebug(message);
			else if(type==INFO && gs.isLoggingInfo()&& !activeBean.disableAllInfo)
				gs.logInfo(message);
			else if(type==WARNING && gs.isLoggingWarning()&& !activeBean.disableAllWarning)
				gs.logWarning(message);
			else if(type==ERROR && gs.isLoggingError() && !activeBean.disableAllError)
				gs.logError(message);
		}else{

			// Other sources use the cached reflective flags. They are written to the global
			// Nucleus log, prefixed with source.toString().
			if(type==DEBUG &&getLogProperty(source,DEBUG) && !activeBean.disableAllDebug)
				nucleus.logDebug(source.toString() + " - " + message);
			else if(type==INFO && getLogProperty(source,INFO) && !activeBean.disableAllInfo)
				nucleus.logInfo(source.toString() + " - " + message);
			else if(type==WARNING && getLogProperty(source,WARNING) && !activeBean.disableAllWarning)
				nucleus.logWarning(source.toString() + " - " + message);
			else if(type==ERROR && getLogProperty(source,ERROR)  && !activeBean.disableAllError)
				nucleus.logError(source.toString() + " - " + message);
		}
	}

	/** Utility function. It calculates (and caches) the values of isLoggingDebug(), isLoggingInfo(), isLoggingWarning(), isLoggingError() of the obj passed; a missing method counts as true.*/
	public static boolean getLogProperty(Object obj, short type){
		boolean result = true;
		boolean[] props = (boolean[])cacheLogProperties.get(obj);
		// On a cache miss each isLogging* getter is called reflectively. Any failure, including a
		// missing method, a non-Boolean result or a null return, counts as enabled.
		if(props == null){
			// obj must not be null, or this call throws.
			Class c = obj.getClass();
			props = new boolean[4];
			result = false;
			try{
				result = ((Boolean)c.getMethod("isLoggingDebug",null).invoke(obj, null)).booleanValue();
			}catch(Exception x){
				result = true;
			}
			props[DEBUG]=result;
			result = false;
			try{
				result = ((Boolean)c.getMethod("isLoggingInfo",null).invoke(obj, null)).booleanValue();
			}catch(Exception x){
				result = true;
			}
			props[INFO]=result;
			result = false;
			try{
				result = ( (Boolean)c.getMethod("isLoggingWarning",null).invoke(obj, null)).booleanValue();
			}catch(Exception x){
				result = true;
			}
			props[WARNING]=result;
			result = false;
			try{
				result = ( (Boolean)c.getMethod("isLoggingError",null).invoke(obj, null)).booleanValue();
			}catch(Exception x){
				result = true;
			}
			props[ERROR]=result;

			// Two threads that miss at the same time may both compute an entry; the later put
			// replaces the earlier one.
			cacheLogProperties.put(obj,props);
		}
		result = false;
		// A type outside 0 to 3 gives false.
		if((type==DEBUG && props[DEBUG])
			||
		  (type==INFO && props[INFO])
		  	 	||
		  (type==WARNING && props[WARNING])
		  	 	||
		  (type==ERROR && props[ERROR])
		)
		{
			result = true;
		}
		return result;
	}

	public static void logInfo(Object logApp, String message){
		log(logApp,INFO,message);
	}

	public static void logInfo(Object logApp, Throwable pThrowable){
		log(logApp,INFO,pThrowable);
	}

	public static void logWarning(Object logApp, String message){
		log(logApp,WARNING,message);
	}

	public static void logWarning(Object logApp, Throwable pThrowable){
		log(logApp,WARNING,pThrowable);
	}

	public static void logError(Object logApp, String message){
		log(logApp,ERROR,message);
	}

	public static void logError(Object logApp, Throwable pThrowable){
		log(logApp,ERROR,pThrowable);
	}

	public static void logDebug(Object logApp, String message){
		log(logApp,DEBUG,message);
	}

	public static void logDebug(Object logApp, Throwable pThrowable){
		log(logApp,DEBUG,pThrowable);
	}

	/**
	 * These overloads are chosen at compile time for GenericService arguments and behave the same
	 * as the Object ones.
	 */
	public static void logInfo(GenericService logApp, String message){
		log(logApp,INFO,message);
	}

	public static void logInfo(GenericService logApp, Throwable pThrowable){
		log(logApp,INFO,pThrowable);
	}

	public static void logWarning(GenericService logApp, String message){
		log(logApp,WARNING,message);
	}

	public static void logWarning(GenericService logApp, Throwable pThrowable){
		log(logApp,WARNING,pThrowable);
	}

	public static void logError(GenericService logApp, String message){
		log(logApp,ERROR,message);
	}

	public static void logError(GenericService logApp, Throwable pThrowable){
		log(logApp,ERROR,pThrowable);
	}

	public static void logDebug(GenericService logApp, String message){
		log(logApp,DEBUG,message);
	}

	public static void logDebug(GenericService logApp, Throwable pThrowable){
		log(logApp,DEBUG,pThrowable);
	}

	/**
	 * Returns the full printStackTrace text, or null when throwable is null.
	 */
	static String exceptionStack2String(Throwable throwable){
		if(throwable ==null)
			return null;
		CharArrayWriter charArrWriter = new CharArrayWriter();
		PrintWriter printWriter = new PrintWriter(charArrWriter);
		throwable.printStackTrace(printWriter);
		// Flushing moves the PrintWriter's buffered text into the CharArrayWriter before it is
		// read.
		printWriter.flush();
		return new String(charArrWriter.toCharArray());
	}

	/** Disable the debug messages in this service */
	public void setDisableAllDebug(boolean val)
	{
		this.disableAllDebug = val;
	}

	/** Disable the info messages in this service */
	public void setDisableAllInfo(boolean val)
	{
		this.disableAllInfo = val;
	}

	/** Disable the warning messages in this service */
	public void setDisableAllWarning(boolean val)
	{
		this.disableAllWarning = val;
	}

	/** Disable the error messages in this service */
	public void setDisableAllError(boolean val)
	{
		this.disableAllError = val;
	}

	public boolean getDisableAllDebug()
	{
		return this.disableAllDebug;
	}

	public boolean getDisableAllInfo()
	{
		return this.disableAllInfo;
	}

	public boolean getDisableAllWarning()
	{
		return this.disableAllWarning;
	}

	public boolean getDisableAllError()
	{
		return this.disableAllError;
	}

	public static void main(String[] args){
		Object o = new Object(){
			public boolean getLogError(){
				return true;
			}
		};

		// If no MilevoLog component resolves, this drops the debug call, while the error calls
		// still depend on the object's flags.
		aloneDebug = false;

		logDebug(o, "Prova debug");
		logError(o, "Prova error ");
		logError(o, new Throwable("ERRORE"));
	}

}
