/*
 * Callback contract for monitor lifecycle and result notifications. event receives one of the byte
 * codes below together with the manager, the monitor's info and a result.
 */
package it.milevo.app.tradingsystem;

public interface TsCalcListener {

	public static final byte STARTING=1;
	public static final byte STARTED=2;
	public static final byte PAUSED=3;
	public static final byte STOPPING=4;
	public static final byte STOPPED=5;
	public static final byte EVENT=6;
	public static final byte TIME_OUT=7;
	public static final byte INVALIDATED=8;
	public static final byte SAVE=9;
	public static final byte RESUMED=10;
	/**
	 * ConditionsMonitor dispatches this when its group is invalid but the manager has invalidation
	 * of invalid conditions disabled.
	 */
	public static final byte PENDING_INVALIDATION=11;
	
	public void event(byte eventType, TsCalcManager manager, TsCalcMonitorInfo info, Object result);

	public boolean isStillAlive();
}
