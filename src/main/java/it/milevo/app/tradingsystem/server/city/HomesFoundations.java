/*
 * Abstract base for Nucleus GenericService components. startService first checks the
 * serviceEnabled flag, then runs the subclass start(), and only after that calls the superclass.
 * stopService calls stop() before the superclass. An IWException from start() or stop() is
 * rethrown as SecurityException. The logging helpers send messages to LoggingService's default
 * logger, but only when the matching logging level is on for this service.
 */
package it.milevo.app.tradingsystem.server.city;

import atg.nucleus.GenericService;
import atg.nucleus.ServiceEvent;
import atg.nucleus.ServiceException;

import it.milevo.util.IWException;
import it.milevo.util.logging.LoggingService;

public abstract class HomesFoundations extends GenericService {

	/**
	 * Creates a new Home.
	 */
	public HomesFoundations()
	{
		super();
	}

	/**
	 * A code of 0 is logged and replaced by the shared IWException.SYSTEM_EXCEPTION. Any other
	 * code is copied into a new IWException with the same message and code.
	 */
	protected IWException transformBackEndExceptions(IWException backEndException){
		if (backEndException.getCode() == 0){
			if(super.isLoggingError()){ 
				internalLogError(backEndException); 
			}
			return IWException.SYSTEM_EXCEPTION;
		}
		else{
			return new IWException(backEndException.getMessage(),
					backEndException.getCode());
		}
	}

	//disabilitabile a piacere...

	boolean serviceEnabled = true;
	public void startService(ServiceEvent se) throws ServiceException {
		// A disabled service refuses to start with a ServiceException. In that case start() is
		// never run.
		if (!serviceEnabled){
			LoggingService.getDefaultLogger().logWarning(this,"Service not enabled, will not start!" );
			throw new ServiceException ("Service not enabled, will not start!" );
    }
		try {
			// If start() fails, super.startService is never reached.
			this.start();
		} catch (IWException iwe){
			throw new SecurityException(iwe.getMessage());
    }
		super.startService(se);
  }

	public void setServiceEnabled(boolean value){
		serviceEnabled = value;
  }
	public boolean getServiceEnabled(){
		return serviceEnabled;
  }

	public void stopService() throws ServiceException {
		try {
			// stop() runs before super.stopService. An IWException here means the superclass is
			// never stopped.
			stop();
		}catch (IWException iwe){
			throw new SecurityException(iwe.getMessage());
    }
		super.stopService();
  }

	protected abstract void start() throws IWException ;
	protected abstract void stop() throws IWException;


	/*** Log *******/
	protected void internalLogError(Throwable t){
		if(super.isLoggingError()) 
			LoggingService.getDefaultLogger().logError(this, t);
  }
	protected void internalLogError(String m){
		if(super.isLoggingError()) 
			LoggingService.getDefaultLogger().logError(this, m);
  }
	protected void internalLogWarning(Throwable m){
		if(super.isLoggingWarning()) 
			LoggingService.getDefaultLogger().logWarning(this, m);
  }
	protected void internalLogWarning(String m){
		if(super.isLoggingWarning()) 
			LoggingService.getDefaultLogger().logWarning(this, m);
  }
	protected void internalLogInfo(String m){
		if(super.isLoggingInfo()) 
			LoggingService.getDefaultLogger().logInfo(this, m);
  }
	protected void internalLogDebug(String m){
		if(super.isLoggingDebug()) 
			LoggingService.getDefaultLogger().logDebug(this, m);
  }

}
