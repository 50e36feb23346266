package it.milevo.app.redux.application;

import it.milevo.util.logging.LoggingService;

import javax.swing.SwingWorker;

public abstract class InternalWindowSwingWorker<T,V> extends SwingWorker<T,V> 
{
	InternalWindow windowToFreeze;
	
	/** Metodo da eseguire prima della doInBackground(), essendo eseguito  
	 * nello stesso thread in cui viene lanciato execute(), pu&ograve; essere
	 * utile per la preinizializzazione oppure per la validazione iniziale  */
	protected void doBefore() throws Exception {
	}
	
	/** Metodo eseguito in done(), dopo la doInBackground(); pu&ograve; essere
	 * utile per l'aggiornamento della GUI.
	 * @throws Exception */
	protected void doAfter() throws Exception {
	}

	public void executeEhanced() {
		executeEhanced(null);
	}
	
	/** @param windowToFreeze la finestra da bloccare durante l'esecuzione,
	 * pu&ograve; essere <b>null</b> */
	public void executeEhanced(InternalWindow windowToFreeze) 
	{
		this.windowToFreeze = windowToFreeze; 
		try 
		{ 
			// doBefore runs on the calling thread. If it throws, the error is logged, the
			// background task never starts and the window is not frozen.
			doBefore(); 
		}
		catch (Exception e) {
			LoggingService.getDefaultLogger().logError(this, e);
			return;
		}
		super.execute();
		// The window is frozen after execute. done() later unfreezes it on the event thread, even
		// when doAfter throws.
		if( windowToFreeze != null)
			windowToFreeze.setFreezed( true);
	}
	
	@Override
	/** Le eccezioni di doAfter() vengono registrate e non propagate; al termine
	 * la finestra eventualmente bloccata viene sbloccata. */
	protected final void done() 
	{
        try 
        { 
        	doAfter(); 
        }
        catch (Throwable t) 
        {
            // "doAfter" should not have exceptions, but if a coder did anyway
            // do not let this go swallowed, because this is an error
			LoggingService.getDefaultLogger().logError(this, t);
        }
        if( windowToFreeze != null)
			windowToFreeze.setFreezed( false);
    }
}
