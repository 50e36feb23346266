/*
 * No-op listener: event ignores every notification, and isStillAlive always returns false.
 */
package it.milevo.app.tradingsystem;

public class TsCalcListenerImpl implements TsCalcListener {

	@Override
	public void event(byte eventType, TsCalcManager manager,
			TsCalcMonitorInfo info, Object result) {
	}

	@Override
	public boolean isStillAlive() {
		return false;
	}

}
