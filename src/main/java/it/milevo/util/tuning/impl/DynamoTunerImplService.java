/*
 * Adapts TunerImpl to the Nucleus service lifecycle. startService re-applies the current tuning
 * flag, keeps the Nucleus and configuration carried by the event, marks the service running and
 * logs. stopService turns tuning off, logs and clears the running flag. An exception from
 * switching tuning is logged when error logging is on and is otherwise dropped, so neither
 * lifecycle call throws from that step.
 */
package it.milevo.util.tuning.impl;

import atg.nucleus.Configuration;
import atg.nucleus.Nucleus;
import atg.nucleus.Service;
import atg.nucleus.ServiceEvent;
import atg.nucleus.ServiceListener;

import it.milevo.util.logging.LoggingService;
import it.milevo.util.tuning.TunerImpl;

public class DynamoTunerImplService extends TunerImpl implements ServiceListener, Service {
	
	private boolean running;
	private transient Configuration serviceConfiguration;
	private transient Nucleus nucleus;
	
	public DynamoTunerImplService() {
		super();
	}

	public void doStartService() {
		try {
			// Passes the current flag back through the setter so the superclass setter's work runs
			// again at start without changing the flag's value.
			super.setTuningEnabled(isTuningEnabled());
		} catch(Exception pEx) {
			if(super.isLoggingError()) {
				super.internalLogError(pEx);
			}
		}
	}

	public void doStopService() {
		try {
			super.setTuningEnabled(false);
		} catch(Exception pEx) {
			if(super.isLoggingError()) {
				super.internalLogError(pEx);
			}
		}
	}

	public void startService(ServiceEvent pEvent) {
		doStartService();
		// With a null event the Nucleus and configuration keep their earlier values, null if never
		// set.
		if (pEvent != null) {
			this.nucleus = pEvent.getNucleus();
			this.serviceConfiguration = pEvent.getServiceConfiguration();
		}
		this.running = true;
		LoggingService.getDefaultLogger().logInfo(this, "Simulator Started");
	}

	public void stopService() {
		doStopService();
		LoggingService.getDefaultLogger().logInfo(this, "Simulator Stoped");
		this.running = false;
	}

	public Nucleus getNucleus() {
		return nucleus;
	}

	public Configuration getServiceConfiguration() {
		return serviceConfiguration;
	}

	@Override
	public boolean isRunning() {
		return super.isRunning();
	}
}
