/*
 * Keeps a registry of calculation monitors and drives their lifecycle. Each monitor gets a numeric
 * id and is stored three ways: by id string in monitoredMap, by Long id in monitoredList in
 * registration order, and in a per-refId id list in refMonitoredMap. A null refId is filed under
 * "_NULL_". Adding a monitor builds it (XmlConditionsMonitor or a class loaded by name), registers
 * it, starts it if its start time has come, and makes sure the background MonitorThread is
 * running. Each pass of that thread calls validateAllMonitors, which removes, starts, expires or
 * invalidates monitors. Registry changes hold the dudette lock, and events go first to the
 * monitor's own listener, then to every generic listener.
 */
package it.milevo.app.tradingsystem;

import it.milevo.util.IWException;
import it.milevo.util.datastore.DataStore;
import it.milevo.util.logging.LoggingService;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Dictionary;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.naming.Context;
import javax.naming.InitialContext;

/**
 * Gestisce il ciclo di vita dei {@link TsCalcMonitor}: li registra per id e
 * per refId, li avvia, li ferma e, tramite un thread di controllo periodico,
 * li avvia allo startTime, li scade all'endTime e rimuove quelli terminati.
 */
public class TsCalcManager implements TsCalcNotifier {

	/**
	 * Listeners that receive every event from every monitor, after the monitor's own listener; the
	 * list is not synchronized.
	 */
	List genericListeners = new ArrayList();

	@Override
	public void addTsCalcListener(TsCalcListener listener) {
		// Null is ignored silently; a listener already present (by equals) is only logged, so each
		// listener is held at most once.
		if (listener == null) return;
		if (genericListeners.contains(listener)) {
			internalLogWarning("Trying to add same GenericListener");
		} else {
			// Listeners are called in the order they were added.
			genericListeners.add(listener);
		}
	}

	@Override
	public void removeTsCalcListener(TsCalcListener listener) {
		if (listener == null) return;
		// Removing a listener that is not registered does nothing.
		genericListeners.remove(listener);
	}

	/**
	 * When true, each validation pass removes status-5 monitors from all three registries; when
	 * false they stay registered and are skipped on every pass.
	 */
	boolean victorTheCleanerEnabled = true;
	boolean invalidationOfInvalidConditionsDisabled = false;
	/**
	 * Only held and returned by the manager; no method shown here reads from it.
	 */
	DataStore ds;

	/**
	 * Leaves ds null until setDataStore is called.
	 */
	public TsCalcManager() {
	}

	public TsCalcManager(DataStore ds) {
		this.ds = ds;
	}

	public DataStore getDataStore() {
		return ds;
	}

	public void setDataStore(DataStore ds) {
		this.ds = ds;
	}

	public boolean isVictorTheCleanerEnabled() {
		return victorTheCleanerEnabled;
	}

	public void setVictorTheCleanerEnabled(boolean victorTheCleanerEnabled) {
		this.victorTheCleanerEnabled = victorTheCleanerEnabled;
	}

	/**
	 * Zero-length typed array given to toArray so the result is a Long[] sized to the list; it is
	 * never written, so sharing it is harmless.
	 */
	Long[] dummyLong = new Long[0];
	
	/**
	 * The copy is taken under the lock, so the caller can iterate it while monitors are added or
	 * removed.
	 */
	public Long[] getMonitoredIds(){
		Long [] result;
		synchronized(dudette) {
			result = (Long [])monitoredList.toArray(dummyLong);
		}
		return result;
	}

	/**
	 * Entries follow registration order; an id removed between the copy and the lookup cannot
	 * occur, since both happen under the same lock.
	 */
	public TsCalcMonitor[] getMonitoredArray() {
		synchronized(dudette) {
			Long[] result = (Long[])monitoredList.toArray(dummyLong);
			TsCalcMonitor[] monitors = new TsCalcMonitor[result.length];
			for (int i = 0; i<result.length; i++){
				monitors[i] = getMonitor(result[i]);
			}
			return monitors;
		}
	}
    /**
     * Lock guarding idCount, monitoredList, monitoredMap and refMonitoredMap for adds, removals
     * and the bulk pause, resume, stop and invalidate loops.
     */
    Object dudette = new Object();
    /**
     * Stops every existing monitor under the same refId, then adds a new one. The old monitors are
     * not removed here; they stay registered until removeTsCalcMonitorFromList runs for them, such
     * as from the periodic cleaner.
     */
    public Long addOrReplaceTsCalcMonitor(TsCalcListener listener,
                                          String refId, String description,
                                          String monitorType,
                                          Object monitorArgs,
                                          Object monitorInitState,
                                          Date startTime, Date endTime,
                                          long maxCount) throws IWException {
        // getIdsByRefIds returns null rather than an empty array when the refId has no monitors,
        // hence both checks.
        Long[] ids = getIdsByRefIds(refId);
        if (ids != null && ids.length > 0){
            for (int i = 0; i < ids.length; i++){
                TsCalcMonitor monitor = getMonitor(ids[i]);
                // Status 4 and 5 are skipped, as in stopTsCalcMonitor; stop is called directly, so
                // no event 8 is dispatched as invalidation would do.
                if (monitor.getStatus() != 5 &&
                    monitor.getStatus() != 4)
                    monitor.stop();
            }
        }
        return addTsCalcMonitor(listener, refId, description, monitorType,
                                monitorArgs, monitorInitState, startTime,
                                endTime, maxCount);
    }

    /**
     * Overload without an initial state; passing null skips setCurrentState in the main method.
     */
    public Long addTsCalcMonitor(TsCalcListener listener, String refId,
                                 String description, String monitorType,
                                 Object monitorArgs, Date startTime,
                                 Date endTime, long maxCount) throws IWException {
        return addTsCalcMonitor(listener,refId,description,
                                 monitorType,monitorArgs,null,
                                 startTime,endTime, maxCount) ;
    }
    
    /**
     * Builds, registers and possibly starts a monitor, returning its id. A start failure does not
     * reach the caller: the monitor is invalidated and the id is still returned.
     */
    public Long addTsCalcMonitor(TsCalcListener listener, String refId,
                                 String description, String monitorType,
                                 Object monitorArgs,Object monitorInitState, 
                                 Date startTime,
                                 Date endTime, long maxCount) throws IWException {
        // Runs outside the lock, and before registration, so a monitor whose start time lies in
        // the future will be picked up by the thread's passes.
        if (!isManagerMonitorOn())
            startManagerMonitor();
        
        Long id = null;
        synchronized(dudette) {
		   // Pre-increment makes the first id 1, so every id is greater than 0, matching the id <=
		   // 0 checks elsewhere. Ids are not reused. A later failure still consumes the number:
		   // with idCount at 3, a call whose createMonitor throws uses 4, and the next success
		   // gets 5.
		   id = new Long(++idCount);
        
		   TsCalcMonitorInfo info =
				new TsCalcMonitorInfo(listener, id, refId, description, monitorType,
										monitorArgs, startTime, endTime, maxCount);

			TsCalcMonitor monitor = null;
			// Null, or "XMLCONDITIONSMONITOR" in any letter case, selects XmlConditionsMonitor;
			// any other string is treated by createMonitor as a fully qualified class name.
			if ((monitorType == null) || monitorType.equalsIgnoreCase("XMLCONDITIONSMONITOR")) {
	            monitor = new XmlConditionsMonitor(this, info);
			} else {
				if (monitorType == null) {
					monitor = new DummyMonitor(this,info);
	                
	                dispatchEvent((byte) 8, monitor,"Unknown Monitor type!");
	        	    dispatchEvent((byte) 5, monitor,"Unknown Monitor type!");
					internalLogInfo("Unable to add new monitor, unknown type: " + monitorType);
					throw new IWException("Unknown Monitor type!");
				} else {
					// createMonitor throws IWException on any reflective failure; nothing has been
					// registered yet, so the registries stay unchanged.
					monitor = createMonitor(monitorType,info);
				}
			}
			// The initial state is applied before start, so the monitor starts from it; if
			// setCurrentState throws, the monitor is never registered.
			if (monitorInitState != null)
				monitor.setCurrentState(monitorInitState);
        
			// Keys are id strings, so lookups must go through getMonitor, which converts the Long;
			// a Long key would never match.
			monitoredMap.put(id.toString(), monitor);
			monitoredList.add(id);
			// Uses the same "_NULL_" sentinel as getIdsByRefIds and removeTsCalcMonitorFromList; a
			// real refId spelled "_NULL_" shares this bucket.
			if (refId == null) refId = "_NULL_";
			// The per-refId list is created on first use and dropped by
			// removeTsCalcMonitorFromList once it becomes empty.
			ArrayList list = (ArrayList) refMonitoredMap.get(refId.toString());
			if (list == null) {
				list = new ArrayList();
				refMonitoredMap.put(refId.toString(), list);
			}
			list.add(id);
	
			/* senza startTime, o se e' gia' passato, il monitor parte subito */
			try {
				// With a start time still ahead, the monitor is only registered;
				// validateAllMonitors starts it on the first pass where its status is 0 and
				// isAfterStartTime holds.
				if (startTime == null || isAfterStartTime(info))
					monitor.start();
			} catch (IWException iwe) {
	            // Invalidation dispatches event 8 and then stops the monitor; the monitor remains
	            // registered.
	            invalidateTsCalcMonitor(id,"IWException("+iwe.getMessage()+") at startup!");
				if (isLoggingWarning())
					internalLogWarning("Exception while  starting [0]: "
							+ monitor.getInfo().getId());
			} catch (Exception e) {
	            invalidateTsCalcMonitor(id,"Exception("+e.getMessage()+") at startup!");
				if (isLoggingError()) {
					internalLogError("Unhnandled Exception while starting [0]: "
							+ monitor.getInfo().getId());
					internalLogError(e);
				}
			}
	        internalLogInfo ("Added new monitor: "+id);
        }
		return id;
	}

	/**
	 * createMonitor resolves classes with Class.forName and does not read this dictionary.
	 */
	public Dictionary getMonitorClasses() {
		return monitorClasses;
	}

	public void setMonitorClasses(Dictionary monitorClasses) {
		this.monitorClasses = monitorClasses;
	}

	/**
	 * Error code 111001 marks a null or non-positive id, and 111000 an id that is not registered.
	 * stop, remove, pause and resume use the same codes.
	 */
	public void startTsCalcMonitor(Long id) throws IWException {
		if (id == null || id <= 0) {
            internalLogWarning("Unable to start monitor, id is null or <= 0!");
			throw new IWException("startTsCalcMonitor: ID can not be null or <= 0!", 111001);
		}
        Long objId = id;
        synchronized(dudette){	
		TsCalcMonitor monitor;
		if ((monitor = getMonitor(objId)) == null) {
            internalLogWarning("Unable to start monitor, missing id: " + id);
	    	throw new IWException("startTsCalcMonitor: ID [" + id
			    	+ "] not found!", 111000);
		} else {
			monitor.start();
        }
        }
        // Logged after the lock is released, so it never delays other registry operations.
        internalLogInfo("Started monitor: "+id); 
	}

	/**
	 * Invalida tutti i monitor registrati.
	 * @throws IWException
	 */
	public void invalidateAll() throws IWException{
		// Each monitor is handled on its own: an IWException is swallowed and any other exception
		// logged, so one failure never ends the loop. The lock is reentrant, so the nested
		// synchronized block in stopTsCalcMonitor is entered at once.
		synchronized(dudette){
			for (Iterator iter = monitoredList.iterator(); iter.hasNext(); ) {
				try{
					Long id = (Long) iter.next();
					invalidateTsCalcMonitor(id);
                } catch (IWException e) {
                    // noprocess!
                } catch (Exception e) {
                    internalLogError(e);                
                }
			}
		}
	}
	/**
	 * execute stop
	 * @throws IWException
	 */
	public void stopAll() throws IWException{
		// Same loop as invalidateAll, but through stopTsCalcMonitor, so no event 8 is sent.
		synchronized(dudette){
			for (Iterator iter = monitoredList.iterator(); iter.hasNext(); ) {
				try{
					Long id = (Long) iter.next();
					stopTsCalcMonitor(id);
                } catch (IWException e) {
                    // noprocess!
                } catch (Exception e) {
                    internalLogError(e);                
                }
			}
		}
	}
	/**
	 * Only status-2 monitors are paused. Any exception, including one from an id with no monitor,
	 * is logged and the loop goes on.
	 */
	public void pauseAll() throws IWException{
		synchronized(dudette){
			for (Iterator iter = monitoredList.iterator(); iter.hasNext(); ) {
				try{
					Long id = (Long) iter.next();
					TsCalcMonitor monitor = getMonitor(id);
                    if (monitor.getStatus() == 2) {
                        monitor.pause();
                    }
                } catch (Exception e) {
                    internalLogError(e);                
                }
			}
		}
	}
	/**
	 * Only status-3 monitors are resumed; others are left as they are.
	 */
	public void resumeAll() throws IWException{
		synchronized(dudette){
			for (Iterator iter = monitoredList.iterator(); iter.hasNext(); ) {
				try{
					Long id = (Long) iter.next();
					TsCalcMonitor monitor = getMonitor(id);
                    if (monitor.getStatus() == 3) {
                        monitor.resume();
                    }
                	
                } catch (Exception e) {
                    internalLogError(e);                
                }	
			}
		}
	}

	/**
	 * Plain stop: no event is dispatched before stopping.
	 */
	public void stopTsCalcMonitor(Long id) throws IWException {
        stopTsCalcMonitor(id,false,null);
    }
    
    /**
     * Invalidation: event 8, carrying info as its result, is dispatched before the monitor is
     * stopped.
     */
    public void invalidateTsCalcMonitor(Long id,Object info) throws IWException {
        stopTsCalcMonitor(id,true,info);
    }
    public void invalidateTsCalcMonitor(Long id) throws IWException {
        stopTsCalcMonitor(id,true,null);
    }
	/**
	 * Shared body of stop and invalidate. It validates the id, then works under the lock, and
	 * throws 111001 or 111000 as in startTsCalcMonitor.
	 */
	void stopTsCalcMonitor(Long id,boolean isInvalidate, Object info) throws IWException {
		if (id == null || id <= 0) {
            internalLogWarning("Unable to stop monitor, id is null or <= 0!");
			throw new IWException("stopTsCalcMonitor: ID can not be null or <= 0!", 111001);
		}
		Long objId = id; 
		synchronized(dudette){	
		TsCalcMonitor monitor;
		if ((monitor = getMonitor(objId)) == null) {
            internalLogWarning("Unable to stop monitor, missing id: " + id);
			throw new IWException("stopTsCalcMonitor: ID [" + id + "] not found!", 111000);
		} else {
            // Status 4 or 5 returns at once, with no event, no stop and no "Stopped" log, so
            // repeated stops or invalidations are harmless.
            switch (monitor.getStatus()) {
            case 4:
            case 5:
                return;
            default:
                // The event goes out before stop, so listeners see the monitor still in its
                // pre-stop status.
                if (isInvalidate)
                    dispatchEvent((byte) 8, monitor,info);
                monitor.stop();
            }
        }
		}
        internalLogInfo("Stopped monitor: "+id);
	}
	
	/**
	 * Removes a monitor from all three registries without stopping it; validateAllMonitors calls
	 * it for status-5 monitors.
	 */
	protected void removeTsCalcMonitorFromList(Long id) throws IWException{
		if (id == null || id <= 0) {
            internalLogWarning("Unable to remove monitor, id is null or <= 0!");
			throw new IWException("removeTsCalcMonitorFromList: ID can not be null or <= 0!", 111001);
		}
		Long objId = id; 
		synchronized(dudette){	
		TsCalcMonitor monitor;
		if ((monitor = getMonitor(objId)) == null) {
            internalLogWarning("Unable to remove monitor, missing id: " + id);
			throw new IWException("removeTsCalcMonitorFromListr: ID [" + id + "] not found!", 111000);
		}

		// Under the same lock getMonitor has just found this key, so remove returns the monitor;
		// the null branch only logs.
		monitor = (TsCalcMonitor) monitoredMap.remove(objId.toString());
		// objId is a Long, so List.remove(Object) is chosen and the id is removed by equals, not
		// by index.
		monitoredList.remove(objId);
		if (monitor == null) {
			if (isLoggingWarning())
				internalLogWarning("Strange! No monitorInfo found for [id:" + id + "]");
		} else {
			String refId = monitor.getInfo().getRefId();
			if (refId == null) refId = "_NULL_";
			ArrayList list = (ArrayList) refMonitoredMap.get(refId.toString());
			if (list == null) {
				if (isLoggingWarning())
					internalLogWarning("Strange! No ref list found for [id:" + id + "] [refId:" + refId + "]");
			} else {
				if (!list.remove(objId) && isLoggingWarning()) {
					internalLogWarning("Implementation problem!  [id:" + objId + "] was not found in [" + refId + "]");
				}
				// Dropping the empty list makes getIdsByRefIds return null for a refId with no
				// monitors left.
				if (list.size() == 0)
					refMonitoredMap.remove(refId.toString());
			}
		}
		}
        internalLogInfo("Removed monitor: "+id);
	}
	
	/**
	 * Unlike pauseAll, no status check is made; the monitor's own pause decides what happens.
	 */
	public void pauseTsCalcMonitor(Long id) throws IWException {
		if (id == null || id <= 0) {
            internalLogWarning("Unable to pause monitor, id is null or <= 0!");
			throw new IWException("pauseTsCalcMonitor: ID can not be null or <= 0!", 111001);
		}
        Long objId = id;
		synchronized(dudette){	
		TsCalcMonitor monitor;
		if ((monitor = getMonitor(objId)) == null) {
            internalLogWarning("Unable to pause monitor, missing id: " + id);
			throw new IWException("pauseTsCalcMonitor: ID [" + id + "] not found!", 111000);
		} else {
            monitor.pause();
        }
		}
        internalLogInfo("Monitor paused: "+id); 
	}

	/**
	 * Unlike resumeAll, there is no status check; otherwise it mirrors pauseTsCalcMonitor.
	 */
	public void resumeTsCalcMonitor(Long id) throws IWException {
		if (id == null || id <= 0) {
            internalLogWarning("Unable to pause monitor, id is null or <= 0!");
			throw new IWException("pauseTsCalcMonitor: ID can not be null or <= 0!", 111001);
		}
        Long objId = id;
		synchronized(dudette){	
		TsCalcMonitor monitor;
		if ((monitor = getMonitor(objId)) == null) {
            internalLogWarning("Unable to pause monitor, missing id: " + id);
			throw new IWException("pauseTsCalcMonitor: ID [" + id + "] not found!", 111000);
		} else {
            monitor.resume();
        }
		}
        internalLogInfo("Monitor paused: "+id); 
	}
	/*----------------------------------------------------------------------------------------------------------
	 * Class Monitor code
	 * ----------------------------------------------------------------------------------------------------------
	 */
	Object dummySyncObject = new Object();

	/**
	 * Background loop that runs validateAllMonitors, then waits monitorJobInterval ms. It runs
	 * only while it is still the manager's current monitorThread, so nulling or replacing that
	 * field ends an old thread at its next check.
	 */
	class MonitorThread extends Thread {
		public void run() {
			while (monitorThread != null && monitorThread == this && monitorJobInterval > 0) {
				long time;
				time = System.currentTimeMillis(); 
				try {
					// A failing pass is logged and the thread keeps running.
					validateAllMonitors();
				} catch (Exception e) {
					if (isLoggingError())
						internalLogError(e);
				}
				// The pass time is not subtracted from the wait, so passes are spaced by pass time
				// plus interval. A 300 ms pass with a 10000 ms interval starts the next pass about
				// 10300 ms after this one began.
				time = System.currentTimeMillis() - time;
				if (time > doJobTimeLimitForWarning && isLoggingWarning()) {
					
					internalLogWarning("Attenzione il monitor delle sessione c'ha messo: "+time+" ms.");
				}
				synchronized (dummySyncObject) {
					try {
						// Waits with a timeout. stopManagerMonitor's notify wakes it early;
						// interrupts are swallowed and the loop condition is re-checked.
						dummySyncObject.wait(monitorJobInterval);
					} catch (Exception e) {
					}
				}
			}
		}
	}

	/**
	 * 86,400,000 ms. Start and end times at or below this are read as a time of day.
	 */
	static final long oneDayMs = 24 * 60 * 60 * 1000;

	/**
	 * Works on a copy of the ids, so removals inside the loop do not disturb iteration. Each
	 * monitor takes the first matching case: status 5 is removed (cleaner on), status 0 with its
	 * start time reached is started, end time passed means event 7 and a stop, otherwise a
	 * ConditionsMonitor validity check.
	 */
	public void validateAllMonitors() {
		Long dudes[] = (Long[])monitoredList.toArray(dummyLong);
    	for (int i = 0; i<dudes.length; i++){
            TsCalcMonitor monitor = getMonitor(dudes[i]);
            // With the cleaner off, a status-5 monitor matches here and none of the other cases
            // run for it.
            if (monitor.getStatus() == 5) {
                try {
                    if (victorTheCleanerEnabled){
                        removeTsCalcMonitorFromList(dudes[i]);
                    }
                } catch (IWException iwe) {
                    if (isLoggingWarning())
                        internalLogWarning("Exception while  removin: "+monitor.getInfo().getId());
                }
                
            } else 
				if (monitor.getStatus() == 0 && isAfterStartTime(monitor.getInfo())) {
					try {
						if (isLoggingInfo())
							internalLogInfo("Starting Monitor Now:" + monitor.getInfo().getId() + "! [" + 
														   new java.util.Date() +
														"> StartTime:" + 
														monitor.getInfo().getStartTime() + "]");
						monitor.start();
					} catch (IWException iwe) {
						if (isLoggingWarning())
							internalLogWarning("Exception while  starting: "+monitor.getInfo().getId());
					} catch (Exception e) {
						if (isLoggingError()) {
							internalLogError("Unhnandled Exception while  starting: "+monitor.getInfo().getId());
							internalLogError(e);
						}
					}
				} else {				
					// Event 7, with getExtraInfos as its result, is dispatched before stop is
					// attempted, so it is sent even if stop throws.
					if (!isBeforeEndTime(monitor.getInfo())) {
						dispatchEvent((byte) 7, monitor, monitor.getExtraInfos());
						try {
							if (isLoggingWarning() && monitor.getInfo() != null)
								internalLogWarning("Monitor " + monitor.getInfo().getId() + " is too old! [ Now:" + new java.util.Date() +
														"> EndTime:" + monitor.getInfo().getEndTime() + "]");
							monitor.stop();						
						} catch (IWException iwe) {
							if (isLoggingWarning())
								internalLogWarning("Exception while  stopping: "+monitor.getInfo().getId());
						} catch (Exception e) {
							if (isLoggingError()) {
								internalLogError("Unhnandled Exception while  stopping: "+monitor.getInfo().getId());
								internalLogError(e);
							}
						}
					}
					else {						
						// Only ConditionsMonitor instances with a root condition group are
						// checked. An exception from isValid leaves valid true, so it does not
						// cause an invalidation.
						if (monitor instanceof ConditionsMonitor && ((ConditionsMonitor) monitor).getRootConditionGroup() != null) {
							boolean valid = true; 
							try{
							   valid = ((ConditionsMonitor) monitor).isValid();
							} catch(Exception e){
								if (isLoggingWarning() && monitor.getInfo() != null)
									internalLogWarning("Error while validating monitor [" + monitor.getInfo().getId() + "]! ");
							}
							if (!valid) {
								((ConditionsMonitor) monitor).signalInvalidation(this,
										                    "Found in invalid by TsCalcManager Validation monitor.");
							}
						}
					}
				}
		}
	}

	/* tempi <= un giorno sono intesi come ora del giorno */
	public boolean isAfterStartTime(TsCalcMonitorInfo info) {
		// Reads info.startTime directly; null means started at once. now % oneDayMs is
		// milliseconds since midnight UTC. A start of 32,400,000 (09:00) is compared against that:
		// at 10:00 UTC 36,000,000 >= 32,400,000 gives true, at 08:00 false. The check resets at
		// each UTC midnight.
		if (info.startTime != null) {
			long now = System.currentTimeMillis();
			long startTime = info.startTime.getTime();
			if (startTime <= oneDayMs) {
				if (now % oneDayMs >= startTime)
					return true;
			} else {
				if (now >= startTime)
					return true;
			}
			return false;
		} else {
			return true;
		}
	}
	
	/**
	 * The comparison is strict, so at exactly the end the result is false. With a time-of-day end
	 * of 61,200,000 (17:00 UTC), 16:59:59 gives true and 17:00:00 gives false. After UTC midnight
	 * it is true again; a null end is always true.
	 */
	public boolean isBeforeEndTime(TsCalcMonitorInfo info) {
		if (info.endTime != null) {
			long now = System.currentTimeMillis();
			long endTime = info.endTime.getTime();
			if (endTime <= oneDayMs) {
				if (now % oneDayMs <  endTime)
					return true;
			} else {
				if (now <  endTime)
					return true;
			}
			return false;	
		} else {
			return true;
		}
	}

	/**
	 * Esegue l'intervallo temporale su cui vengono notificate (dispatch) le
	 * conditions.
	 * 
	 * @param interval
	 *            intervallo misurato in millisecondi; valori sotto 1000
	 *            vengono portati a 1000.
	 */
	public void setMonitorJobInterval(long interval) {
		// The running thread picks up the new value at its next wait; a wait already in progress
		// keeps its old timeout.
		if (interval < 1000) {
			if (isLoggingInfo())
				internalLogInfo("Impostato  [MonitorJobInterval] a l'intervallo minimo: 1000 ms.");
			interval = 1000;
		}
		this.monitorJobInterval = interval;
	}

	public long getMonitorJobInterval() {
		return monitorJobInterval;
	}

	/**
	 * No lower bound is applied; the value only decides when a pass is logged as slow.
	 */
	public void setDoJobTimeLimitForWarning(long interval) {
		this.doJobTimeLimitForWarning = interval;
	}

	public long getDoJobTimeLimitForWarning() {
		return doJobTimeLimitForWarning;
	}

	/**
	 * Always returns true. A live thread is kept; a missing or finished one, such as after
	 * stopManagerMonitor, is replaced by a new thread.
	 */
	public boolean startManagerMonitor() {
		if (monitorThread != null && monitorThread.isAlive())
			return true;
		monitorThread = new MonitorThread();
		monitorThread.start();
		return true;
	}

	/**
	 * Clears the field first so the loop condition fails, then wakes the wait, then joins for at
	 * most 100 ms. It returns false if the thread is mid-pass longer than that; the thread still
	 * exits once the pass ends.
	 */
	public boolean stopManagerMonitor() {
		Thread oldThread = monitorThread;
		monitorThread = null;
		if (oldThread != null && oldThread.isAlive()) {
			synchronized (dummySyncObject) {
				dummySyncObject.notify();
			}
			try {
				oldThread.join(100);
			} catch (Exception e) {
				if (isLoggingDebug())
					internalLogDebug(e);
			}
			return !oldThread.isAlive();
		}
		return true;
	}

	/**
	 * False before the first start and after stop. addTsCalcMonitor uses it to restart the thread
	 * on demand.
	 */
	public boolean isManagerMonitorOn() {
		if (monitorThread == null)
			return false;
		return monitorThread.isAlive();
	}

	/**
	 * Last id issued; read and incremented only under dudette.
	 */
	long idCount = 0L;
	/**
	 * Ids in registration order. The three registries must change together, which addTsCalcMonitor
	 * and removeTsCalcMonitorFromList do under dudette.
	 */
	List monitoredList = new ArrayList();
	/**
	 * Id string (id.toString()) to monitor.
	 */
	Map monitoredMap = new HashMap();
	/**
	 * RefId, or "_NULL_", to an ArrayList of Long ids.
	 */
	Map refMonitoredMap = new HashMap();
	Dictionary monitorClasses;

	/**
	 * Milliseconds a validation pass may take before a warning is logged.
	 */
	long doJobTimeLimitForWarning = 5000;

	/**
	 * Default 10000 ms; writing the field directly bypasses the 1000 ms floor of the setter.
	 */
	long monitorJobInterval = 10000;
	/**
	 * Current background thread; nulling or replacing it makes any older MonitorThread leave its
	 * loop.
	 */
	Thread monitorThread;
	/**
	 * Live read-only view over monitoredMap: reads pass straight through without copying, and put
	 * and remove throw UnsupportedOperationException.
	 */
	Dictionary monitorDict_ReadOnly = new Dictionary() {

		public int size() {
			return monitoredMap.size();
		}

		public boolean isEmpty() {
			return monitoredMap.isEmpty();
		}

		// Keys are the id strings of monitoredMap.
		public java.util.Enumeration keys()
		{
			return new java.util.Enumeration() {
				Iterator iter = monitoredMap.keySet().iterator();

				public boolean hasMoreElements() {
					return iter.hasNext();
				}

				public Object nextElement() {
					return iter.next();
				}
			};
		};

		// The elements are Map.Entry objects from entrySet, not the monitors themselves.
		public java.util.Enumeration elements()
		{
			return new java.util.Enumeration() {
				Iterator iter = monitoredMap.entrySet().iterator();

				public boolean hasMoreElements() {
					return iter.hasNext();
				}

				public Object nextElement() {
					return iter.next();
				}
			};
		};

		// Needs a String key: get("7") returns monitor 7, while get(7L) returns null.
		public Object get(Object key) {
			return monitoredMap.get(key);
		};

		public Object put(Object key, Object value) {
			throw new UnsupportedOperationException("Read Only.");
		}

		public Object remove(Object key) {
			throw new UnsupportedOperationException("Read Only.");
		}

		public String toString() {
			return "Dict from [" + monitoredMap.toString() + "]";
		}
	};

	/**
	 * Returns the same live view on every call.
	 */
	public Dictionary getMonitorsDict() {
		return monitorDict_ReadOnly;
	}

	/**
	 * Converts the Long to the string key; a null or unknown id yields null.
	 */
	public TsCalcMonitor getMonitor(Long id) {
		if (id == null)
			return null;
		return (TsCalcMonitor) monitoredMap.get(id.toString());
	}
    
    /**
     * Returns a copy of the id list. A null refId looks up "_NULL_", and an unknown refId gives
     * null rather than an empty array.
     */
    public Long[] getIdsByRefIds(String refId) {
		if (refId == null) refId = "_NULL_";
		ArrayList list = (ArrayList) refMonitoredMap.get(refId.toString());
        if (list == null) return null;
		return (Long[]) list.toArray(new Long[list.size()]);
	}

    /**
     * These three return the live internal collections, not copies; changes made through them
     * bypass dudette and can leave the registries out of step.
     */
    public List getMonitoredList_DebugOnly(){
        return monitoredList;
    }
    public Map getMonitoredMap_DebugOnly(){
        return monitoredMap;
    }
    public Map getRefMonitoredMap_DebugOnly(){
        return refMonitoredMap;
    }

    /**
     * The monitor's own listener goes first, through dispatchEvent_0. An exception thrown there
     * propagates out of this method, and the generic listeners are then skipped.
     */
    public void dispatchEvent(byte eventType, TsCalcMonitor monitor, Object result) {
        dispatchEvent_0(eventType, monitor, result);
        
        if (genericListeners.isEmpty()) return;
        try{
            // Listeners whose isStillAlive is false are skipped but not removed. Each listener's
            // exception is logged, so the rest still get the event, with the monitor's info, or
            // null for a null monitor.
            for (int i = 0; i < genericListeners.size(); i++) {
                TsCalcListener listener = (TsCalcListener) genericListeners.get(i);
                if (listener != null && listener.isStillAlive()) {
                    try{    
                        listener.event(eventType, this, 
                        (monitor == null ? null : monitor.getInfo())
                         , result);
                    } catch (Exception e){
                        internalLogError(e);
                    }
                }
            }
        } catch (Exception e) {
            internalLogError(e);
        }
    }

	/**
	 * Drops the event with an error log naming whichever of monitor, info or listener is null, and
	 * with a warning when the listener reports itself dead.
	 */
	void dispatchEvent_0(byte eventType, TsCalcMonitor monitor, Object result) {
		if (monitor == null || monitor.getInfo() == null
				|| monitor.getInfo().listener == null) {
			if (isLoggingError()) {
				String nullObj;
				if (monitor == null)
					nullObj = "monitor";
				else if (monitor.getInfo() == null)
					nullObj = "monitor.info";
				else
					nullObj = "monitor.info.listener";
				internalLogError("Invalid monitor, " + nullObj + " is null, event [" + eventType + "] not dispatched!");
			}
		} else if (monitor.getInfo().listener.isStillAlive() == false) {
			if (isLoggingWarning())
				internalLogWarning("Invalid monitor [id:" + monitor.getInfo().getId() + "], listener is dead, event ["
						+ eventType + "] not dispatched!");
		} else {
			monitor.getInfo().listener.event(eventType, this, monitor.getInfo(), result);
		}
			
	}

	/* services */

	Properties externalServicesJndiName = new Properties();

	/**
	 * Cache of service name to service object, filled by addExternalService and by successful JNDI
	 * lookups.
	 */
	Dictionary externalServices = new Hashtable();

	/**
	 * Checks the cache first, then looks up a JNDI name from externalServicesJndiName with a new
	 * InitialContext. A found object is cached; a failed lookup is logged, returns null and is
	 * retried on the next call, since nothing is cached.
	 */
	public Object getExternalService(String serviceName) {
		if (serviceName == null)
			return null;
		if (externalServices == null)
			externalServices = new Hashtable();
		Object rslt = externalServices.get(serviceName);
		if (rslt == null && externalServicesJndiName != null) {
			String jndiName = externalServicesJndiName.getProperty(serviceName);
			if (jndiName != null)
				try {
					Context ctx = new InitialContext();
					rslt = ctx.lookup(jndiName);
					externalServices.put(serviceName, rslt);
				} catch (Exception e) {
					LoggingService.getDefaultLogger().logError(this, e);
				}
		}
		return rslt;
	}

	public Properties getExternalServicesJndiName() {
		return externalServicesJndiName;
	}

	public void setExternalServicesJndiName(Properties externalServicesJndiName) {
		this.externalServicesJndiName = externalServicesJndiName;
	}

	/**
	 * Null name or service returns false; otherwise any service already under that name is
	 * replaced.
	 */
	public boolean addExternalService(String serviceName, Object service) {
		if (serviceName == null || service == null) {
			internalLogWarning("Invalid service add (null): serviceName[" + serviceName + "]");
			return false;
		}
		if (externalServices == null)
			externalServices = new Hashtable();
		externalServices.put(serviceName, service);
		return true;
	}

	/**
	 * Removes the name from both the cache and the JNDI map, so it will not be looked up again;
	 * returns true even when the name was absent.
	 */
	public boolean removeExternalService(String serviceName) {
		if (serviceName == null) {
			internalLogWarning("Invalid service remove (null): serviceName[" + serviceName + "]");
			return false;
		}
		if (externalServices != null) {
			externalServices.remove(serviceName);
		}
		if (externalServicesJndiName != null) {
			externalServicesJndiName.remove(serviceName);
		}
		return true;
	}
	
	/**
	 * Loads monitorType by name, requires it to implement TsCalcMonitor, and needs a public
	 * constructor taking (TsCalcManager, TsCalcMonitorInfo), which it calls with this manager and
	 * info. Each reflective failure becomes an IWException tagged [2] to [7], without the cause;
	 * an exception thrown by the constructor arrives as InvocationTargetException, tag [6].
	 */
	public TsCalcMonitor createMonitor(String monitorType, TsCalcMonitorInfo info) throws IWException {
		try{
		    Class c = it.milevo.app.tradingsystem.TsCalcMonitor.class;
	    	Class clazz = Class.forName(monitorType);
	    	if (!it.milevo.app.tradingsystem.TsCalcMonitor.class.isAssignableFrom(clazz)) {
	    		internalLogInfo("Unable to add new monitor, unknown type [2]: " + 
                                    monitorType);
	    		throw new IWException("Unknown Monitor type[2]!");
	    	}
	    	Constructor cons = clazz.getConstructor(new Class[]{it.milevo.app.tradingsystem.TsCalcManager.class,it.milevo.app.tradingsystem.TsCalcMonitorInfo.class});
	    	return (TsCalcMonitor)cons.newInstance(new Object[]{this, info}); 
		} catch (ClassNotFoundException cnfe){
			internalLogInfo("Unable to add new monitor, unknown type [3] class not found: " + 
                    monitorType);
			throw new IWException("Unknown Monitor type [3]!");
		} catch (NoSuchMethodException cnfe){
			internalLogInfo("Unable to add new monitor, unknown constructor [4]" +
                "TsCalcManager manager, TsCalcMonitorInfo info)" +
                "  not found: " + 
                    monitorType);
			throw new IWException("Unknown Monitor type [4]!");
		} catch (InstantiationException ie){
			internalLogInfo("Unable to add new monitor, constructor error [7]" +
                "TsCalcManager manager, TsCalcMonitorInfo info)" +
                "  not found: " + 
                    monitorType);
			throw new IWException("Unknown Monitor type [7]!");
		} catch (IllegalAccessException iae){
			internalLogInfo("Unable to add new monitor, constructor error [5]" +
                "TsCalcManager manager, TsCalcMonitorInfo info)" +
                "  not found: " + 
                    monitorType);
			throw new IWException("Unknown Monitor type [5]!");
		} catch (InvocationTargetException ite){
			internalLogInfo("Unable to add new monitor, constructor error [6]" +
                "TsCalcManager manager, TsCalcMonitorInfo info)" +
                "  not found: " + 
                    monitorType);
			throw new IWException("Unknown Monitor type [6]!");
		}
	}

    public boolean isInvalidationOfInvalidConditionsDisabled() {
        return invalidationOfInvalidConditionsDisabled;
    }
    public void setInvalidationOfInvalidConditionsDisabled(boolean invalidationOfInvalidConditionsDisabled) {
        this.invalidationOfInvalidConditionsDisabled = invalidationOfInvalidConditionsDisabled;
    }
	
	/*----------------------------------------------------------------------------------------------------------
	 * Logging utilities
	 * ---------------------------------------------------------------------------------------------------------- 
	 */
    boolean loggingDebug = false;
    /**
     * Debug logging is off by default and the other levels are on; each internalLog method checks
     * its own flag, so a caller's isLoggingX check only avoids building the message.
     */
    boolean loggingInfo = true;
    boolean loggingWarning = true;
    boolean loggingError = true;
	public boolean isLoggingDebug(){return loggingDebug;}
	public boolean isLoggingInfo(){return loggingInfo;}
	public boolean isLoggingWarning(){return loggingWarning;}
	public boolean isLoggingError(){return loggingError;}

	public void setLoggingDebug(boolean logging){
		this.loggingDebug = logging;
	}
	public void setLoggingInfo(boolean logging) {
		this.loggingInfo = logging;
	}
	public void setLoggingWarning(boolean logging) {
		this.loggingWarning = logging;
	}
	public void setLoggingError(boolean logging) {
		this.loggingError = logging;
	}
	
	/**
	 * Every internalLog method forwards to LoggingService's default logger with this manager as
	 * the source.
	 */
	public void internalLogError(Throwable e) {
		if (isLoggingError())
			LoggingService.getDefaultLogger().logError(this, e);
	}
	public void internalLogError (String msg) {
		if (isLoggingError())
			LoggingService.getDefaultLogger().logError(this, msg);
	}
	
	public void internalLogWarning (String msg) {
		if (isLoggingWarning())
			LoggingService.getDefaultLogger().logWarning(this, msg);
	}
	public void internalLogWarning(Throwable e) {
		if (isLoggingWarning())
			LoggingService.getDefaultLogger().logWarning(this, e);
	}	
	
	public void internalLogInfo(Throwable e) {
		if (isLoggingInfo())
			LoggingService.getDefaultLogger().logInfo(this, e);
	}
	public void internalLogInfo (String msg) {
		if (isLoggingInfo())
			LoggingService.getDefaultLogger().logInfo(this, msg);
	}
	
	public void internalLogDebug (String msg) {
		if (isLoggingDebug())
			LoggingService.getDefaultLogger().logDebug(this, msg);
	}
    public void internalLogDebug(Throwable e) {
        if (isLoggingDebug())
            LoggingService.getDefaultLogger().logDebug(this, e);
    }    
    
    /**
     * Inert TsCalcMonitor: every operation returns false, 0 or null, getStatus is always 0, and
     * setCurrentState ignores its argument.
     */
    class DummyMonitor implements TsCalcMonitor{

        TsCalcManager manager;
        TsCalcMonitorInfo info;
        
        public DummyMonitor(TsCalcManager manager, TsCalcMonitorInfo info){
            this.manager = manager;
            this.info = info;
        }
        
        public TsCalcManager getManager() {
            return manager;
        }

        public TsCalcMonitorInfo getInfo() {
            return info;
        }

        public long getCount() {
            return 0;
        }

        public long getFirstTime() {
            return 0;
        }

        public long getLastTime() {
            return 0;
        }

        public long getStartedTime() {
            return 0;
        }

        public long getEndedTime() {
            return 0;
        }

        public boolean start() throws IWException {
            return false;
        }

        public boolean stop() throws IWException {
            return false;
        }

        public boolean pause() {
            return false;
        }

        public boolean resume() {
            return false;
        }

        public boolean isStarted() {
            return false;
        }

        public boolean isPaused() {
            return false;
        }

        public byte getStatus() {
            return 0;
        }

        public Object getCurrentState() {
            return null;
        }

        public void setCurrentState(Object currentState) throws IWException {
        }

        public Object getExtraInfos() {
            return null;
        }
        
    }
    
}
