/*
 * Acts as a TsCalc listener that wraps each event in a TsCalcEvent and enqueues it on the
 * SpecializedQueue channel tsCalcChannel (default 50). It can also log every event. It also fronts
 * tsCalcManager: adding a monitor registers this object as its owner, and removing by refId
 * invalidates every monitor with that refId. start and stop do nothing.
 */
package it.milevo.app.tradingsystem.server.city;

import it.milevo.app.tradingsystem.TsCalcListener;
import it.milevo.app.tradingsystem.TsCalcManager;
import it.milevo.app.tradingsystem.TsCalcMonitorInfo;
import it.milevo.app.tradingsystem.sharedobjects.TsCalcEvent;
import it.milevo.util.IWException;
import it.milevo.util.SpecializedQueue;
import it.milevo.util.logging.LoggingService;

import java.util.Date;

public class TsCalcUserHome extends HomesFoundations implements TsCalcListener {

	SpecializedQueue queue;
	TsCalcManager tsCalcManager;
	boolean tsCalcEventsLogEnabled = true;
	byte tsCalcChannel = 50;

	public byte getTsCalcChannel() {return tsCalcChannel;}
	public void setTsCalcChannel(byte tsCalcChannel) {	this.tsCalcChannel = tsCalcChannel;}
	public void setTsCalcManager(TsCalcManager tsCalcManager){this.tsCalcManager = tsCalcManager;	}
	public TsCalcManager getTsCalcManager(){return tsCalcManager;}

	/**
	 * Creates a new TsCalcUserHome.
	 */
	public TsCalcUserHome()	{	super();}

	public boolean isTsCalcEventsLogEnabled(){return tsCalcEventsLogEnabled;}
	public void setTsCalcEventsLogEnabled(boolean tsCalcEventsLogEnabled){this.tsCalcEventsLogEnabled = tsCalcEventsLogEnabled;	}
	public SpecializedQueue getSpecializedQueue()	{return queue;}
	public void setSpecializedQueue(SpecializedQueue queue)	{	this.queue = queue;}

	//------- TS CALC LISTENER
	public void event(byte eventType, TsCalcManager tsCalcManager,  TsCalcMonitorInfo info, Object result){
		// Logs the event type and the monitor id before enqueuing.
		if (tsCalcEventsLogEnabled){
			String message = "TsCalcEvent=> EventType: " +
					eventType + " - Info.Id[" + info.getId() + "]";
			LoggingService.getDefaultLogger().logInfo(this,message);
    }
		// Errors from building or enqueuing the event are logged through invalidEvent, not thrown,
		// so the notifier that called event carries on.
		try {
			TsCalcEvent tsCalcEvent = new TsCalcEvent(eventType,info, result == null?null:result.toString());
			queue.enqueue(tsCalcChannel,tsCalcEvent);
    } catch (Exception iwe){//eccezione non propagata, solo loggata
			invalidEvent(eventType,info,result);
    }
  }        

	public void addTsCalcMonitor(String refId,
			String description,
			String monitorType,
			Object tsCalcGroupOfConditionsState,
			Date startingPoint,
			Date thruOrder,
			long maxCount)throws IWException{
		// Passes this object as the listener that will receive the monitor's events.
		tsCalcManager.addTsCalcMonitor(this,
				refId,
				description,
				monitorType,
				tsCalcGroupOfConditionsState,
				startingPoint,
				thruOrder,
				maxCount);
  }

	/**
	 * One refId can match several monitor ids, and each one is invalidated. If none match, the
	 * method throws with code 111000. An exception from one invalidation stops the rest.
	 */
	public void removeTsCalcMonitor(String refId)throws IWException{
		Long [] ids = tsCalcManager.getIdsByRefIds(refId);
		if (ids == null || ids.length == 0){
			throw new IWException("RefId ["+ refId +"] not found|", 111000);    
    }
		for (int i = 0; i < ids.length; i++){
			tsCalcManager.invalidateTsCalcMonitor(ids[i]);
    }
  }

	/**
	 * Always reports alive, since there is no worker to check.
	 */
	public boolean isStillAlive()  {
		return true;
  }

	public void start()throws IWException{}
	public void stop() { }

	//-----------------------
	private void invalidEvent(byte eventType, TsCalcMonitorInfo info, Object result){
		// The "vso" label prints the end time and the "vdo" label prints the start time.
		internalLogError("[eventType:" + eventType + "]"+
				" [refId:" + info.getRefId() + "]"+
				"[id:" + info.getId() +"]" +
				"[vso:" + info.getEndTime() + "]" +
				"[vdo:" + info.getStartTime() + "]"+ 
				"[MaxCount:" + info.getMaxCount() + "]" + 
				"[result" + result +"]");
  }
  //-----------------------
	private void invalidMessage(String message, String errInfo){
		internalLogError(errInfo + " in " + message);

  }
	//--------------
	public static void main(String[] bau){
		String aaa = "ORDER.256743548964: 400=%ZZaaa%26%%%aa%3D";
	}




}
