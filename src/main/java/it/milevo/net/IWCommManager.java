/*
 * Keeps one IWSession per server host, keyed by the lowercased host name, so URLs that differ only
 * in port, path or host case share the same session. A session comes from getSession, which can
 * create one with default cookie settings, or from prepareSession, which sets the session-id
 * cookie name and refuses duplicates. killSession resets a session and drops its entry, so the
 * host can be prepared again. All map access goes through synchronized methods. Every new session
 * receives the keep-alive interval and retry limit held here.
 */
package it.milevo.net;

import it.milevo.util.IWException;
import it.milevo.util.logging.LoggingService;

import java.net.URL;
import java.util.Dictionary;
import java.util.Hashtable;
import java.util.Observer;

/**
 * A very simple session mngr.<br>To be improved...<br><br>A client-server session is univocally associated with the host where the server application is running 
 * @see it.milevo.net.IWSession
 */
public class IWCommManager {
	/**
	 * The sessions database
	 */
	protected Dictionary sessions=new Hashtable();
	/**
	 * The milliseconds that must raise between two succesive pinging
	 */
	protected long sessionKeepAliveInterval=60000;
	/**
	 * The max number of pinging retries
	 */
	protected int sessionKeepAliveMaxRetries=10;

	/**
	 * Creates a new session manager with default settings
	 */
	public IWCommManager() {
	}
	/**
	 * Creates a new session manager
	 * @param sessionKeepAliveInterval	milliseconds keep alive ping
	 * @param sessionKeepAliveMaxRetries	max session keep alive failure retries
	 */
	public IWCommManager(long sessionKeepAliveInterval, int sessionKeepAliveMaxRetries) {
		// Only sessions created after construction receive these values, since each IWSession
		// keeps its own copy. An interval of zero or less means startSession launches no ping
		// thread.
		this.sessionKeepAliveInterval=sessionKeepAliveInterval;
		this.sessionKeepAliveMaxRetries=sessionKeepAliveMaxRetries;
	}
	/**
	 * Retrieve an existent session or create a new one if <code>create</code> is <code>true</code>
	 * @param url	the url of the server reserved to the new session
	 * @param create <code>true</code> if the session should be created when an existeng one is not present
	 * @return	the selected (or created) session
	 */
	public synchronized IWSession getSession(URL url,boolean create){
		// Key example: hosts "SRV" and "srv" both map to "srv", so both URLs return the same
		// session object.
		String sessName=url.getHost().toLowerCase();
		IWSession sess=(IWSession)sessions.get(sessName);
		if(sess==null && create){
			LoggingService.getDefaultLogger().logInfo(this,"Creating new session: "+url);
			// A session created here has no session-id cookie name and accepts id changes. It is
			// not started, so openConnection throws until the caller runs startSession.
			sess=new IWSession(url,null,true,sessionKeepAliveInterval,sessionKeepAliveMaxRetries);
			sessions.put(sessName,sess);
		}
		else if(sess==null){
			LoggingService.getDefaultLogger().logWarning(this,"Uknown session: "+url);
			if(LoggingService.getDefaultLogger().isLoggingDebug()){
				LoggingService.getDefaultLogger().logDebug(this,"==>"+sessions.toString());
			}
		}
		return sess;
	}
	/**
	 * Creates a new session
	 * @param url	the url of the server reserved to the new session
	 * @param sessionIdName the cookie name that contains the session id
	 * @param allowSessChange a boolean value that indicates if the session id can change 
	 * @return	the new session
	 * @throws IWException	if a session already exist
	 */
	public synchronized IWSession prepareSession(URL url,String sessionIdName,boolean allowSessChange) throws IWException{
		if(url==null)
			return null;
		// Uses the same host key rule as getSession, so this fails even when the existing session
		// for the host was made by getSession with create true.
		IWSession sess=(IWSession)sessions.get(url.getHost().toLowerCase());
		if(sess!=null){
			LoggingService.getDefaultLogger().logWarning(this,"The session that is being created already exist: "+url);
			IWException iwe=new IWException("The session that is being created already exist!",111000);
			LoggingService.getDefaultLogger().logError(this,iwe);
			throw(iwe);
		}
		IWSession newSess=new IWSession(url,sessionIdName,allowSessChange,sessionKeepAliveInterval,sessionKeepAliveMaxRetries);
		sessions.put(url.getHost().toLowerCase(),newSess);
		return newSess;
	}
	/**
	 * Kills a session
	 * @param url	the server url to identify the session to kill
	 * @throws IWException	
	 */
	public synchronized void killSession(URL url)throws IWException{
		if(url==null){
			LoggingService.getDefaultLogger().logWarning(this,"Invalid session to kill [null]");
			return;
		}
		String sessName=url.getHost().toLowerCase();
		IWSession sess=(IWSession)sessions.get(sessName);
		if(sess==null){
			LoggingService.getDefaultLogger().logWarning(this,"Invalid session to kill [not found]: "+url);
			return;
		}
		// resetSession notifies observers with SESSION_DEAD, stops the ping thread and clears
		// cookies before the entry is removed. A later prepareSession for this host then creates a
		// fresh session instead of throwing.
		sess.resetSession();
		sessions.remove(sessName);
	}	
	
	/**
	 * Add an observer to session events.
	 * @param observer the observer
	 * @param url	the url of the target session
	 * @see java.util.Observable#addObserver(java.util.Observer)
	 */
	public void addSessionEventListener(Observer observer,URL url){
		// Looks up without creating, so a session for the host must already be registered through
		// getSession or prepareSession.
		IWSession sess=getSession(url,false);
		sess.addSessionEventListener(observer);
	}

	/**
	 * Remove an observer to session events.
	 * @param observer the observer
	 * @param url	the url of the target session
	 * @see java.util.Observable#deleteObserver(java.util.Observer)
	 */
	public void removeSessionEventListener(Observer observer,URL url){
		IWSession sess=getSession(url,false);
		if(sess!=null)
			sess.removeSessionEventListener(observer);
	}	
}
