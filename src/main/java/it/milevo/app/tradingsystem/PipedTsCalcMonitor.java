/*
 * Wraps another TsCalcMonitor and forwards each TsCalcMonitor call to the object returned by
 * getWrappedMonitor, adding no behavior of its own. Subclasses can use the protected no-argument
 * constructor and either assign monitor later or override getWrappedMonitor to pick the target at
 * call time. While the delegate is null, every forwarded call throws NullPointerException.
 */
package it.milevo.app.tradingsystem;

import it.milevo.util.IWException;

public class PipedTsCalcMonitor implements TsCalcMonitor {

	/**
	 * The delegate; it stays null after the protected constructor until a subclass assigns it.
	 */
	protected TsCalcMonitor monitor;
	
	protected PipedTsCalcMonitor() {
	}
	
	public PipedTsCalcMonitor(TsCalcMonitor monitor) {
		this.monitor = monitor;
	}
	
	@Override
	public TsCalcManager getManager() {
		return getWrappedMonitor().getManager();
	}

	@Override
	public TsCalcMonitorInfo getInfo() {
		return getWrappedMonitor().getInfo();
	}

	@Override
	public long getCount() {
		return getWrappedMonitor().getCount();
	}

	@Override
	public long getFirstTime() {
		return getWrappedMonitor().getFirstTime();
	}

	@Override
	public long getLastTime() {
		return getWrappedMonitor().getLastTime();
	}

	@Override
	public long getStartedTime() {
		return getWrappedMonitor().getStartedTime();
	}

	@Override
	public long getEndedTime() {
		return getWrappedMonitor().getEndedTime();
	}

	@Override
	public boolean start() throws IWException {
		return getWrappedMonitor().start();
	}

	@Override
	public boolean stop() throws IWException {
		return getWrappedMonitor().stop();
	}

	@Override
	public boolean pause() {
		return getWrappedMonitor().pause();
	}

	@Override
	public boolean resume() {
		return getWrappedMonitor().resume();
	}

	@Override
	public boolean isStarted() {
		return getWrappedMonitor().isStarted();
	}

	@Override
	public boolean isPaused() {
		return getWrappedMonitor().isPaused();
	}

	@Override
	public byte getStatus() {
		return getWrappedMonitor().getStatus();
	}

	@Override
	public Object getCurrentState() {
		return getWrappedMonitor().getCurrentState();
	}

	@Override
	public void setCurrentState(Object currentState) throws IWException {
		getWrappedMonitor().setCurrentState(currentState);
	}

	@Override
	public Object getExtraInfos() {
		return getWrappedMonitor().getExtraInfos();
	}
	
	/**
	 * Every forwarding method goes through this getter rather than the field, so overriding it
	 * redirects all calls at once.
	 */
	public TsCalcMonitor getWrappedMonitor() {
		return monitor;
	}
}
