package it.milevo.util.datastore.impl.reuters;

import it.milevo.dynamo.service.MilevoLog;

public class ReutersBookDataTableImpl extends ReutersDataTableImpl{

	private  ReutersBookUtility bookUtility = null;
	
	/**
	 * la sottoscrizione avviene al codice del book passato dal Client ricerca.
	 * Per costruire il RIC interrogo tramite bookUtility
	 * il servizio Reuters.
	 * Poi mi registro sul RIC con il metodo
	 * Dalla classe ReutersDataTableImpl
	 */
	@Override
	protected void onSubscribe(Object[] keyValues){
		
		// dovrei preparare il codice del book passato dal client Ricerca
		String codiceBook = bookUtility.getRicBook("0#"+(String)keyValues[0]);
		// a book not found has no RIC to subscribe
		if ("BOOK_RIC_NOT_FOUND".equals(codiceBook))
			return;
		// The book RIC to client code mapping is stored before sottoscrivi runs.
		super.getMapRicBook2Ric().put(codiceBook,(String)keyValues[0]);
		
		super.sottoscrivi(codiceBook);

	}
	
	/**
	 * Metodo chiamato quando il Client ricerca annulla la sottoscrizione
	 * 
	 * @param keyValues
	 */
	@Override
	protected void onUnsubscribe(Object[] keyValues){
		MilevoLog.logDebug(this,"onUnsubscribe START");
		if(keyValues!=null && keyValues[0]!=null){
    		// This uses the same "0#" lookup as onSubscribe, so the same RIC is removed. An entry
    		// already cached answers without a new wait.
    		String codiceBook = bookUtility.getRicBook("0#"+(String)keyValues[0]);
    		
    		MilevoLog.logDebug(this,"onUnsubscribe il RIC: ["+codiceBook+"]");
    		
    		super.rimuovi(codiceBook);
		}
		MilevoLog.logDebug(this,"onUnsubscribe END");
	}
	
    public ReutersBookDataTableImpl() {
        super();
    }

    public ReutersBookDataTableImpl(String p_xmlFileDefiningColumnsMetaData, String p_propertiesFile) {
    	startReutersBookFeeder(p_xmlFileDefiningColumnsMetaData,p_propertiesFile);
    }	
    
	/**
	 * Metodo di avvia DataLinker Reuters 
	 * referente dei rtRecord di 
	 * ReutersBookUtility
	 * che si occupa di sottoscrivere a Reuters
	 * i RIC relativi ai book
	 * 
	 * @param p_xmlFileDefiningColumnsMetaData
	 * @param p_propertiesFile
	 */
	public void startReutersBookFeeder(String p_xmlFileDefiningColumnsMetaData, String p_propertiesFile){
		super.startReutersFeeder(p_xmlFileDefiningColumnsMetaData,p_propertiesFile);
		// bookUtility is assigned only here. After the no-argument constructor it stays null until
		// this method runs.
		bookUtility=new ReutersBookUtility(this.getService());
	}	

	
	
}
