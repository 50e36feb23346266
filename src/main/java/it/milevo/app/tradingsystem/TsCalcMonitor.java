/*
 * Contract for a monitor run by a TsCalcManager. It covers lifecycle control (start, stop, pause,
 * resume), status, counters and timestamps, and a current state that can be read and restored.
 */
package it.milevo.app.tradingsystem;

import it.milevo.util.IWException;

public interface TsCalcMonitor {
	
	/**
	 * Result value that ConditionsMonitor returns both for a false calculation and for an invalid
	 * condition group.
	 */
	public static final String RESULT_NOT_AVAILABLE="N/A";
	
	/**
	 * Codes returned by getStatus, from not initialized through ended.
	 */
	public static final byte STATUS_NOT_INITIALIZED=0;
	public static final byte STATUS_STARTING=1;
	public static final byte STATUS_RUNNING=2;
	public static final byte STATUS_PAUSED=3;
	public static final byte STATUS_STOPPING=4;
	public static final byte STATUS_ENDED=5;
	
	public TsCalcManager getManager();
	public TsCalcMonitorInfo getInfo();
	public long getCount();
	public long getFirstTime();
	public long getLastTime();
	public long getStartedTime();
	public long getEndedTime();
	public boolean start() throws IWException;
	public boolean stop() throws IWException;
	public boolean pause();
	public boolean resume();

	public boolean isStarted();
	public boolean isPaused();
	public byte getStatus();
	public Object getCurrentState();
	public void setCurrentState(Object currentState) throws IWException;
	public Object getExtraInfos();
	
}
