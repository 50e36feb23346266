/*
 * Serves as the base for the homes. It holds the UserHome that sessions are checked against, gates
 * calls through checkAccess, and logs through LoggingService when this service's logging flags are
 * on.
 */
package it.milevo.app.redux.server.city;

import atg.nucleus.GenericService;

import it.milevo.util.IWException;
import it.milevo.util.logging.LoggingService;

public class HomesFoundations extends GenericService {
	
	private UserHome userHome;
	
	public void setUserHome(UserHome userHome) {
		this.userHome = userHome;
	}
	public UserHome getUserHome(){
		return userHome;
	}
	
	/**
	 * Code 0 marks an unhandled exception, which is logged and replaced by the shared
	 * SYSTEM_EXCEPTION. Any other code is rebuilt with only its message and code, so the cause is
	 * dropped.
	 */
	protected IWException transformBackEndExceptions(IWException e){
		if(e.getCode() == 0){
			//Exception non gestita
			if(super.isLoggingError())
				internalLogError(e);
			return IWException.SYSTEM_EXCEPTION;
		}else{
			return new IWException(e.getMessage(),e.getCode());
		}
	}
	
	protected void checkAccess() throws IWException{
		//this è la classe "specifica di riferimento" sull'home chiamante
		//protna essere un riferimento diretto alla userHome.
		if(this.userHome == null && this instanceof UserHome)
			this.userHome = (UserHome)this;
		// Code 888002 for a missing UserHome and 888003 for a user who is not logged in let
		// callers tell the two cases apart.
		if(userHome == null){
			throw new IWException("userHome dev'essere impostata!",888002);
		}
		if(! userHome.isLogged()){
			throw new IWException("Utente "+userHome.customerId+" non loggato!",888003);
		}
	}
	
	
	protected void internalLogError(final Throwable throwable) {
		if (isLoggingError()) {
			LoggingService.getDefaultLogger().logError(this, throwable);
		}
	}

	protected void internalLogDebug(final String msg) {
		if (isLoggingDebug()) {
			LoggingService.getDefaultLogger().logDebug(this, msg);
		}
	}

}
