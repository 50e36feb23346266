/*
 * Keeps a registry of CityTripSession objects, runs a background thread that periodically drops
 * the invalid ones, and, when unique login is on, invalidates an older session that shares its
 * name with a newer one. registerSession starts the monitor thread if needed, adds the session to
 * the shared Vector and runs a duplicate check, either locally or broadcast through internalComm
 * as "checkUniqueSession" under this component's absolute name. The monitor thread calls
 * validateSessions every monitorJobInterval ms and waits on dummySyncObject, so stopMonitor can
 * wake it early. Each scan iterates over an array snapshot of the Vector, so removals during the
 * loop do not disturb it.
 */
package it.milevo.app.redux.server.city;

import atg.nucleus.GenericService;

import it.milevo.net.icomm.IComm;
import it.milevo.util.logging.LoggingService;

import java.util.Vector;

public class CityMonitor extends GenericService
{
	
 	
	
	//----------------- PROPERTIES-----------------
	long monitorJobInterval = 10 * 1000;
	/**
	 * A scan that takes longer than this many ms is logged as a warning.
	 */
	long doJobTimeLimitForWarning = 5000;
	/**
	 * A MonitorThread keeps looping only while this field refers to it, so replacing or clearing
	 * the field stops the old thread at its next loop check.
	 */
	Thread monitorThread;
	
	boolean uniqueLoginEnabled=false;
	String uniqueLoginDisconnectionMessage;
	boolean broadcastEnabled=false;
	/**
	 * When true, turning on unique login or broadcast also re-checks every registered session at
	 * once.
	 */
	boolean uniquePreLoginCheckEnabled=false;
	IComm internalComm;
	PTTHome pttHome;
	
	public boolean isUniqueLoginEnabled() {
		return uniqueLoginEnabled;
	}
	
	public void setUniqueLoginEnabled(boolean uniqueLoginEnabled) {
		this.uniqueLoginEnabled = uniqueLoginEnabled;
		// Both flags must already be true, so if uniquePreLoginCheckEnabled is set after this
		// property, this setter runs no initial check.
		if (uniqueLoginEnabled && uniquePreLoginCheckEnabled) {
			checkUniqueSessions();
		}
	}
	
	public boolean isUniquePreLoginCheckEnabled() {
		return uniquePreLoginCheckEnabled;
	}
	
	public void setUniquePreLoginCheckEnabled(boolean uniquePreLoginCheckEnabled) {
		this.uniquePreLoginCheckEnabled = uniquePreLoginCheckEnabled;
	}

	public String getUniqueLoginDisconnectionMessage() {
		return uniqueLoginDisconnectionMessage;
	}
	
	public void setUniqueLoginDisconnectionMessage(String uniqueLoginDisconnectionMessage) {
		this.uniqueLoginDisconnectionMessage = uniqueLoginDisconnectionMessage;
	}


	
	// *******************************************
	// Dummy Synchronized collection ! 
	// *******************************************
	Vector sessions = new Vector(); // sessioni registrate


	/**
	 * Esegue in synchronized il codice di verifica delle sessioni.
	 */
	public synchronized void validateSessions(){
		// Taken before any removal, so the log reports the pre-scan total: with 12 registered and
		// 3 invalid it reads "Su 12 ... 3".
		int sessionsCount=sessions.size();
		int sessionInvalidationRequestCount=0;
		// The snapshot lets removeSession change the Vector while the loop runs.
		Object[] dummySessions = sessions.toArray();
		CityTripSession session;			
		for (int i = 0; i < dummySessions.length && dummySessions!=null; i++) {
			session = (CityTripSession) dummySessions[i];
			if (! checkSession(session)) {
				sessionInvalidationRequestCount++;
				sessionInvalidationRequest(session);
				// CityTripSession.invalidate already removes itself from this monitor, and a
				// second removeElement on a missing element has no effect.
				removeSession(session);
			}
		}
		String msg= "Su "+sessionsCount+" sessioni registrati, "+sessionInvalidationRequestCount+" erano invalida/e!";
		// Scans that invalidate something log at info level, and the others log only at debug
		// level.
		if (sessionInvalidationRequestCount>0) {
			if (isLoggingInfo()) {
				LoggingService.getDefaultLogger().logInfo(this, msg);
			}
		} else {
			if (isLoggingDebug()) {
				LoggingService.getDefaultLogger().logDebug(this, msg);
			}
		}
	}

	/**
	 * Inizializzazione del monitor
	 */
	public boolean startMonitor() {
		// A new thread is built only when none exists or the previous one has died, and the result
		// is true either way.
		if ( monitorThread == null || !monitorThread.isAlive() ) {			
			monitorThread = new MonitorThread();
			monitorThread.start();
			return true;
		} else {
			return true;
		}
	}

	/**
	 * Stop di tutte le operazioni
	 */
	public boolean stopMonitor(){
		Thread oldThread = monitorThread;
		// Clearing the field first makes the thread's identity test fail, and the notify below
		// wakes it from its interval wait so it exits promptly.
		monitorThread = null;
		if ( oldThread != null && oldThread.isAlive() ) {// sveglio il thread in attesa sull'oggetto dummy
			synchronized (dummySyncObject) {
				dummySyncObject.notify();
			}
			try { 
				synchronized (this) {
					// Waits up to 100 ms for the thread to end. The return value is false if it is
					// still alive, for example in the middle of a scan.
					this.wait(100);
				}
			} catch (Exception e) {
				if ( isLoggingDebug() ) 
					LoggingService.getDefaultLogger().logDebug(this, e);
			}
			return !oldThread.isAlive();
		} else {
			return true;
		}
	}
	
	// ----------------------------------------------------------------
	// SESSION MANAGMENT
	// ----------------------------------------------------------------

	/**
	 * Registra la sessione.
	 * @param session
	 */
	public void registerSession(CityTripSession session){
		// Registering a session restarts a stopped or dead monitor.
		if ( ! isMonitorOn() ) {
			startMonitor(); // resetto anche il monitor !		
		}
		sessions.addElement(session);
		// Ghost sessions are still validated by the scan but never start a duplicate check.
		if (session.isGhostSession() || !isUniqueLoginEnabled()) {	
			return; //the multiple users login control is off or it's a ghost session 			
		} else {
			broadcastUniqueSessionCheck(session.getId(), session.getName(), session.getCreationTime());
		}
	} 
	
	private void broadcastUniqueSessionCheck(String sessionId, String sessionName, long creationTime) {
		// If the broadcast throws, or broadcasting is off or no IComm is set, the check runs only
		// on this monitor's own sessions.
		if (internalComm != null && broadcastEnabled) {
			try {			
				internalComm.broadcast(getAbsoluteName(), "checkUniqueSession", new Object[] { sessionId, sessionName, new Long(creationTime) });			
			} catch (Exception e) {
				if (isLoggingError()) {
					LoggingService.getDefaultLogger().logError(this, e);
				}
				checkUniqueSession(sessionId, sessionName, creationTime);
			}
		} else {
			checkUniqueSession(sessionId, sessionName, creationTime);
		}
	}
	
 	
	/**
	 * questo metodo esegue un controllo sull'utente che si sta loggando.
	 * Se l'utente era già loggato a sistema ma con un'altra sessione (sessionId),
	 * su quella precendente viene invocate l'invalidate.
	 * 
	 * ATTENZIONE: la sessone a cui fa riferimento questo metodo
	 * non può essere una sessione ghost, altrimenti
	 * il controllo dell'unicità del login non sarà efficace...
	 * 
	 * @param sessionId (il customerId)
	 * @param sessionName (l'externalId)
	 */
	public void checkUniqueSession(String sessionId, String sessionName, long creationTime) {
		Object[] dummySessions = sessions.toArray();
		checkUniqueSession(sessionId, sessionName,creationTime, dummySessions);
	}

	public void checkUniqueSession(String sessionId, String sessionName,long creationTime, Object[] dummySessions) {
		// Bad arguments are only logged. A null name never equals a session name, and a creation
		// time of zero or less is never later than a positive one, so nothing is invalidated.
		if (sessionId==null || sessionName==null || creationTime<=0) {
			if (isLoggingWarning()) {
				LoggingService.getDefaultLogger().logWarning(this, "Invalid checkUniqueSession (A)=> sessionId:"+sessionId+" - sessionName:"+sessionName+" - creationtime:"+creationTime);	
			}
		}
		
		CityTripSession session;
		// uniqueLoginEnabled is re-read on each pass, so disabling it stops a scan that is
		// running.
		for (int i = 0; uniqueLoginEnabled && i < dummySessions.length && dummySessions!=null; i++) {
			session = (CityTripSession) dummySessions[i];
			if (session==null) {
				if (isLoggingWarning()) {
					LoggingService.getDefaultLogger().logWarning(this, "Invalid checkUniqueSession (B)=> session: null");	
				}
			} else if (session.getId()==null || session.getName()==null || session.getCreationTime()<=0) {
					if (isLoggingWarning()) {
							LoggingService.getDefaultLogger().logWarning(this, "Invalid checkUniqueSession (C)=> sessionId:"+sessionId+" - sessionName:"+sessionName+" - creationtime:"+creationTime);	
					}
			} else if (!session.isGhostSession() && !session.getId().equals(sessionId) && session.getName().equals(sessionName) && session.creationTime<creationTime) {
				// disconnect old session customerId for this externalId if creationTime is older then the tested session
					try {
						// Only a non-ghost session with a different id, the same name and a
						// strictly earlier creation time is invalidated. With A("x", 100) and
						// B("x", 200), checking B invalidates A, while checking A invalidates
						// nothing, so the newest login survives. Equal times invalidate neither.
						if (isLoggingInfo()) {
							String msg = "Invalidazione Sessione doppia: ExternalId [" + sessionName + "]customerId [old:" + session.getId() + " - new:" + sessionId + "]";
							LoggingService.getDefaultLogger().logInfo(this, msg);
						}
						// In CityTripSession.invalidate, a non-empty message sends a client notice
						// on the PTT channel. Text with no "|" sends fixed texts in five
						// languages, and a null message sends none.
						sessionInvalidationRequest(session,uniqueLoginDisconnectionMessage);
						removeSession(session);
					} catch (Exception e) {
						if (isLoggingError()) {
							LoggingService.getDefaultLogger().logError(this,e);
						}	
					}
				}
		}
	}
	
	/**
	 * This is a safe method wrapper:
	 * Check if there are double sessionIds.
	 */
	public void checkUniqueSessions() {
		String msg;
		// The early return keeps the setters' recheck from doing anything while unique login is
		// off.
		if (!uniqueLoginEnabled) {
			msg="checkUniqueSessions diabled!";
			if (isLoggingInfo()) {
				LoggingService.getDefaultLogger().logInfo(this, msg);
			}
			return;
		}
		msg="Entering checkUniqueSessions";
		if (isLoggingInfo()) {
			LoggingService.getDefaultLogger().logInfo(this, msg);
		}
		Object[] dummySessions = sessions.toArray();
		CityTripSession session;			
		for (int i = 0; i < dummySessions.length && dummySessions!=null; i++) {
			session = (CityTripSession) dummySessions[i];
			// Every non-ghost session triggers its own check against a full snapshot, so n
			// sessions give about n×n comparisons locally.
			if (! session.isGhostSession()) {
				try {
					broadcastUniqueSessionCheck(session.getId(), session.getName(), session.getCreationTime());
				} catch (Exception e) {
					if (isLoggingError()) {
						LoggingService.getDefaultLogger().logError(this,e);
					}	
				}
			}
		}					
	}

	public void removeSession(CityTripSession session){		
		// Removes the first equal element. Nothing happens if the session is absent.
		sessions.removeElement(session);
	}
	
	public boolean checkSession(CityTripSession ksession){
		// For CityTripSession, a session is invalid when its Dynamo session is missing or invalid,
		// its user is not logged in, or it has been idle longer than the ping multiplier times the
		// keep-alive interval.
		return ksession.isValid();		
	}
	
	public boolean sessionInvalidationRequest(CityTripSession ksession, String premessage) {
		return ksession.invalidate(premessage);
	}

	/**
	 * Invalida una sessione
	 * @param ksession
	 */
	public boolean sessionInvalidationRequest(CityTripSession ksession){
		// A null message means the client gets no disconnection notice.
		return sessionInvalidationRequest(ksession, null);
	}

	public boolean isMonitorOn(){
		if (monitorThread == null) return false;
		return monitorThread.isAlive();
	}
	

	/**
	 * Monitor del pulizioni delle sessioni
	 */
	Object dummySyncObject = new Object();
	class MonitorThread extends Thread {
		
		public void run(){
			// The loop ends once stopMonitor clears the field, a newer thread replaces this one,
			// or the interval drops to zero or less.
			while( monitorThread != null &&  monitorThread == this && monitorJobInterval > 0){
				long time = System.currentTimeMillis();
				try {
					// CONTROLLO LE SESSIONI
					validateSessions();
				} catch (Exception e) {
					if (isLoggingError()) {
						LoggingService.getDefaultLogger().logError(this, e);
					}
				} 
				
				// basta ! mi blocco ancora per tot secondi !
				time = ( System.currentTimeMillis() - time );
				if ( time > doJobTimeLimitForWarning && isLoggingWarning() ) {
					LoggingService.getDefaultLogger().logWarning(this, "Attenzione il monitor delle sessione c'ha messo: "+time+" ms.");
				}

				// **********************************
				// DUMMY WAIT
				// **********************************
				synchronized (dummySyncObject) {
					try {
						// Returns after the interval or on the notify from stopMonitor. Exceptions
						// are ignored, and the loop condition decides whether to continue.
						dummySyncObject.wait(monitorJobInterval); 
					} catch (Exception e) {
						// Do nothing!
					}
				}
			}			
		}
	}

	// ----------------------------------------------------------------
	// Accessors
	// ----------------------------------------------------------------
	public void setMonitorJobInterval(long interval){
		// A new interval takes effect only after the current wait ends.
		monitorJobInterval = interval;
	}
	public void setDoJobTimeLimitForWarning(long interval){
		doJobTimeLimitForWarning = interval;
	}
	public long getMonitorJobInterval(){
		return monitorJobInterval;
	}
	public long getDoJobTimeLimitForWarning(){
		return doJobTimeLimitForWarning;
	}
	/**
	 * Ritorna le sessioni registrate
	 * @return vector contenente le sessioni qui registrate
	 */
	public Vector getRegisteredSessionsList(){
		if ( sessions == null ) return null;
		// Vector.clone makes a shallow copy, so callers can change the list without touching the
		// registry, though the sessions inside are shared.
		return (Vector ) sessions.clone();
	}

	/**
	 * Ritorna il numero di sessioni registrate (-1 in caso di errore)
	 * @return il numero di sessioni registrate (-1 in caso di errore)
	 */
	public int getRegisteredSessionsCount(){
		if ( sessions == null ) return -1;
		return sessions.size();
	}

	
	/** 
	 * @return the internalComm
	 */
	public IComm getInternalComm() {
		return internalComm;
	}
	/** 
	 * @param internalComm the internalComm to set
	 */
	public void setInternalComm(IComm internalComm) {
		this.internalComm = internalComm;
	} 
	
	/** 
	 * @return the broadcastEnabled
	 */
	public boolean isBroadcastEnabled() {
		return broadcastEnabled;
	}
	/** 
	 * @param broadcastEnabled the broadcastEnabled to set
	 */
	public void setBroadcastEnabled(boolean broadcastEnabled) {
		this.broadcastEnabled = broadcastEnabled;
		// This follows the same rule as setUniqueLoginEnabled, with broadcast also required.
		if (uniqueLoginEnabled && uniquePreLoginCheckEnabled && broadcastEnabled) {
			checkUniqueSessions();	
		}
	}
	
	/**
	 * These local flags override the inherited logging switches. By default debug is off and info,
	 * warning and error are on.
	 */
	boolean loggingDebug=false;
	boolean loggingInfo=true;
	boolean loggingWarning=true;
	boolean loggingError=true;
	@Override
	public boolean isLoggingDebug() {
		return loggingDebug;
	}
	@Override
	public boolean isLoggingInfo() {
		return loggingInfo;
	}
	public boolean isLoggingWarning() {
		return loggingWarning;
	}
	@Override
	public boolean isLoggingError() {
		return loggingError;
	}
	@Override
	public void setLoggingDebug(boolean logging) {
		loggingDebug=logging;
	}
	public void setLoggingInfo(boolean logging) {
		loggingInfo=logging;		
	}
	public void setLoggingWarning(boolean logging) {
		loggingWarning=logging;
	}
	public void setLoggingError(boolean logging) {
		loggingError=logging;
	} 	
	String[] allowedMultipleLoginUsernameList;
	public String[] getAllowedMultipleLoginUsernameList() {
		return allowedMultipleLoginUsernameList;
	}
	public void setAllowedMultipleLoginUsernameList(String[] allowedMultipleLoginUsernameList) {
		this.allowedMultipleLoginUsernameList = allowedMultipleLoginUsernameList;
	}
	public boolean multipleLoginAllowed(String username) {
		if (username == null) return false;
		// Matching is exact and case-sensitive, and a null or empty list allows no one.
		if (allowedMultipleLoginUsernameList == null || allowedMultipleLoginUsernameList.length == 0) return false;
		for (int i = 0; i < allowedMultipleLoginUsernameList.length; i++) {
			if ( allowedMultipleLoginUsernameList[i] != null && allowedMultipleLoginUsernameList[i].equals(username) ) return true;
		}
		return false;
	}
	
	
	/**
	 * CityTripSession.getPTTHome reads this to find the channel for its disconnection messages.
	 */
	public PTTHome getPTTHome() {		
		return pttHome;
	}
	public void setPTTHome(PTTHome pttHome) {
		this.pttHome = pttHome;
	}


}
