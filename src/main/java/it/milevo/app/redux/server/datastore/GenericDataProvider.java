/*
 * Wraps a DataProvider obtained from ProvidersManager and routes its data to callbacks registered
 * per subject prefix. setSimpleArrayBeanI builds and starts the provider, so it must run before
 * subscribing, starting, stopping or reading data, because those methods call the provider without
 * a null check. When this object subscribes as the DataCallback, onData matches each Datum against
 * the callback table by the part of its subject before the first dot. Provider failures are logged
 * and wrapped in IWException with code 111000, while exceptions from callbacks are only logged.
 */
package it.milevo.app.redux.server.datastore;

import it.milevo.app.redux.server.datastore.config.SimpleArrayBeanI;
import it.milevo.dataprovider.DataCallback;
import it.milevo.dataprovider.DataProvider;
import it.milevo.dataprovider.DataProviderException;
import it.milevo.dataprovider.Datum;
import it.milevo.dataprovider.ExceptionCallback;
import it.milevo.dataprovider.ProvidersManager;
import it.milevo.dynamo.service.MilevoLog;
import it.milevo.util.IWException;

import java.util.Hashtable;

public class GenericDataProvider implements DataCallback,ExceptionCallback {
	
	
	/**
	 * This is copied into the provider only when setSimpleArrayBeanI creates it, so a later change
	 * does not reach an existing provider.
	 */
	protected boolean loggingDebug = false;
	public boolean isLoggingDebug()
	{
		return loggingDebug;
	}
	public void setLoggingDebug(boolean IN_value)
	{
		loggingDebug = IN_value;
	}
	
	
	protected boolean loggingError = true;
	public boolean isLoggingError()
	{
		return loggingError;
	}
	public void setLoggingError(boolean IN_value){
		loggingError = IN_value;
	}
	
	
	protected boolean loggingWarning = true;
	public boolean isLoggingWarning()
	{
		return loggingWarning;
	}
	public void setLoggingWarning(boolean IN_value)
	{
		loggingWarning = IN_value;
	}
	
	protected boolean loggingInfo = true;
	public boolean isLoggingInfo()
	{
		return loggingInfo;
	}
	
	public void setLoggingInfo(boolean IN_value)
	{
		loggingInfo = IN_value;
	}
	
	
	protected DataProvider dataProvider; 
	
	
	/**
	 * @param IN_dataProvider the dataProvider to set
	 */
	public void setDataProvider(DataProvider IN_dataProvider) {
		dataProvider = IN_dataProvider;
	}
	/**
	 * @return the dataProvider
	 */
	public DataProvider getDataProvider() {
		return dataProvider;
	}
	
	private SimpleArrayBeanI simpleArrayBeanI;
	/**
	 * @return the simpleArrayBeanI
	 */
	public SimpleArrayBeanI getSimpleArrayBeanI() {
		return simpleArrayBeanI;
	}
	/**
	 * 
	 * In questo metodo, oltre a settare l'oggetto verrà creato il dataProvider
	 * Nota -->la chiamata successiva a questo metodo comporta lo stop del Provider creato
	 * 			in una precedente chiamata
	 * 
	 * @param simpleArrayBeanI the simpleArrayBeanI to set
	 * @throws IWException 
	 */
	public void setSimpleArrayBeanI(SimpleArrayBeanI IN_simpleArrayBeanI) throws IWException {
		String idm = "GenericDataProvider.setSimpleArrayBeanI(SimpleArrayBeanI) - ";
		
		if(IN_simpleArrayBeanI==null){
			MilevoLog.logError(this, idm + " SimpleArrayBeanI passed as parameter is null");
			throw new IWException(idm + " SimpleArrayBeanI passed as parameter is null",111001);
		}
		
		// Any previous provider is stopped before it is replaced, and a failure while stopping is
		// logged and does not block the new one.
		if(dataProvider!=null){
			try{
				dataProvider.stop();
			}
			catch(Exception ex){
				MilevoLog.logError(this, ex);	
			}
		}
		
		// The bean is stored before creation, so it is kept even when creation fails.
		simpleArrayBeanI = IN_simpleArrayBeanI;
		try{
			dataProvider = ProvidersManager.getProvider(simpleArrayBeanI.getData(),loggingDebug);
			// A null provider is logged without an exception and dataProvider stays null. After
			// that, subscribe and unsubscribe throw IWException, and getData, start and stop throw
			// NullPointerException.
			if(dataProvider==null){
				MilevoLog.logError(this,idm + "Impossible to create a new DataProvider");
				return ;
			}
			dataProvider.setLogDebug(loggingDebug);
			dataProvider.start();
		}
		catch(DataProviderException ex){
			MilevoLog.logError(this,ex);
			throw new IWException(idm + ex.getMessage(),111000,ex);	
		}
	}

	
	/**
	 * @param subject
	 * @param fields
	 * @throws IWException 
	 */
	public void subscribe(String subject,String[] fields) throws IWException {
		String idm = "GenericDataProvider.subscribe - ";
		try{
			// Registers this object as the callback, so updates arrive in onData and are
			// dispatched by subject prefix.
			subscribe(subject, fields,this);
		}
		catch (Exception ex){
			MilevoLog.logError(this,ex);
			throw new IWException(idm + ex.getMessage(),111000,ex);
		}
		
	}
	
	/**
	 * @param subject
	 * @param fields
	 * @param dataCallback
	 * @throws IWException 
	 */
	public void subscribe(String subject,String[] fields,DataCallback dataCallback) throws IWException {
		String idm = "GenericDataProvider.subscribe - ";
		try{
			dataProvider.subscribe(subject, fields,dataCallback);
		}
		catch (Exception ex){
			MilevoLog.logError(this,ex);
			throw new IWException(idm + ex.getMessage(),111000,ex);
		}
	}
	
	/**
	 * @param subject
	 * @throws IWException 
	 */
	public void unsubscribe(String subject) throws IWException {
		String idm = "GenericDataProvider.unsubscribe - ";
		try{
			// Removes only this object's subscription, the one made by subscribe(subject, fields).
			dataProvider.unsubscribe(subject, this);
		}
		catch (Exception ex){
			MilevoLog.logError(this,ex);
			throw new IWException(idm + ex.getMessage(),111000,ex);
		}	
	}
	
	/**
	 * @param subject
	 * @param dataCallback
	 * @throws IWException 
	 */
	public void unsubscribe(String subject,DataCallback dataCallback) throws IWException {
		String idm = "DataProvider.unsubscribe(String,DataCallback) - ";
		try{
			dataProvider.unsubscribe(subject, dataCallback);
		}
		catch (Exception ex){
			MilevoLog.logError(this,ex);
			throw new IWException(idm + ex.getMessage(),111000,ex);
		}
	}
	
	/**
	 * @param subject
	 * @return
	 */
	public Datum getData(String subject) {
		return dataProvider.getData(subject);
	}
	
	public void start(){
		dataProvider.start();
	}
	
	public void stop(){
		dataProvider.stop();
	}
	
	/**
	 * Makes onException below receive the provider's errors, which it only logs.
	 */
	public void setExceptionCallback(){
		setExceptionCallback(this);
	}
	
	public void setExceptionCallback(ExceptionCallback callback){
		dataProvider.setExceptionCallback(callback);
	}
	
	/**
	 * @param datum
	 */
	public void onData(Datum datum)  {
		String idm = "GenericDataProvider.onData(Datum) - ";
		if(datum==null){
			MilevoLog.logError(this,idm + " Datum passed as parameter is null");
			return;
		}
				
		// A subject such as "ABC.LAST" is looked up as "ABC".
		Object genericDataProviderCallbackI = hGenericDataProviderCallbackI.get(getCorrectSubject(datum.getSubject()));				
		// Exceptions from the callback are logged and not passed back to the provider.
		try{
			if(genericDataProviderCallbackI!=null)
				((GenericDataProviderCallbackI)genericDataProviderCallbackI).onData(datum);
			else {
				MilevoLog.logError(this,idm + " For subject "+getCorrectSubject(datum.getSubject()) + " not exists any GenericDataProviderCallbackI ");
			}				
		}
		catch(Exception ex){
			MilevoLog.logError(this,ex);
		}
	}
	
	public void onException(DataProviderException exception) {
		
		String idm = "GenericDataProvider.onException(Datum) - ";
		MilevoLog.logWarning(this,idm + " Generated a DataProviderException - value is " + exception);
		MilevoLog.logError(this,exception);
		
	}
	
	/* (non-Javadoc)
	 * @see java.lang.Object#finalize()
	 */
	@Override
	protected void finalize() throws Throwable {
		// A provider still held is stopped when this object is finalized; an exception there is
		// logged and rethrown.
		String idm = "GenericDataProvider.finalize" ;
		try{
			if(dataProvider!=null){
				MilevoLog.logWarning(this,idm + " - Stopping dataProvider");
				dataProvider.stop();
			}		
		}
		catch(Exception ex){
			MilevoLog.logError(this, ex);
			throw ex;
		}
	}
	
	/**
	 * Returns the text before the first dot, and a subject with no dot makes substring throw
	 * StringIndexOutOfBoundsException.
	 */
	protected String getCorrectSubject(String IN_subject)
	{
		return IN_subject.substring(0,IN_subject.indexOf("."));
	}
	
	
	/**
	 * Maps each subject prefix to its GenericDataProviderCallbackI, and subclasses such as
	 * QueueDataProvider read it as well.
	 */
	protected Hashtable hGenericDataProviderCallbackI = new Hashtable();
	public void addGenericDataProviderCallbackI(String IN_key,GenericDataProviderCallbackI IN_genericDataProviderCallbackI)
	{
		String idm = "GenericDataProvider.addGenericDataProviderCallbackI - ";
		// A null callback is only logged, and for a key already present the first registration is
		// kept and the new one ignored.
		if(IN_genericDataProviderCallbackI==null){
			MilevoLog.logError(this,idm + "GenericDataProviderCallbackI passed as parameter is null");
		}
		else if(hGenericDataProviderCallbackI.get(IN_key)==null)
			hGenericDataProviderCallbackI.put(IN_key, IN_genericDataProviderCallbackI);
	}
	
	

}
