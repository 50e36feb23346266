package it.milevo.app.charting.application.util;

import it.milevo.net.IWCommManager;
import it.milevo.net.IWSession;
import it.milevo.net.app.IWDynamoManagedProxy;
import it.milevo.net.app.IWDynamoProxy;
import it.milevo.net.widecomm.WideComm;
import it.milevo.net.widecomm.WideCommManagedHttpURLClient;
import it.milevo.util.IWException;
import it.milevo.util.datastore.impl.IWDataStoreNetClient;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * Classe che fornisce in modo statico le connessioni a transactreor ed al dataStore.
 * Overview di interesse:
 *  chartProxy: proxy verso il servlet iwDynamo
 *  ds: datastore (con network proxy e WideComm)
 **/
public class MainService {

    private static IWDynamoProxy chartProxy;

    private static IWDynamoProxy reduxProxy;

    private static IWDataStoreNetClient ds;

    /** transactUrl usata per avviare la sessione */
    private static String transactUrl;
    
    /**il riferimento al server bean da chiamare */
    private static String remoteBean;
    
    private static String dynamoUrl;
    
    private static String commServerUrl;
    
    private static String dynamoUrl2;
    
    /**
     * Inizializza le variabili statiche che forniscono il proxy per transaict
     * Inizializza le variabili statiche che forniscono la connessione al dataStore
     * Il server redux deve essere contattabile (altrimenti impossibile avviare il dataStore) 
     */
    public static void initBackEnd() throws MalformedURLException,  IWException{
        long clientKeepAliveInterval = 30000L;
  
        // Each setting comes from a system property, with the default used when it is unset. A
        // malformed URL value throws MalformedURLException here, before any session is opened.
        transactUrl = System.getProperty("charting.transactUrl", "http://charting-host.example:8641/");
        URL transactPingURL = new URL(transactUrl);
        String sessionIdName = System.getProperty("charting.sessionName", "JSESSIONID");
        
        // il bean che gestisce il dataStore sul server
        remoteBean = System.getProperty("charting.remoteBean", "/it/milevo/app/redux/datastore/IWDataStoreNetServer");

		String remoteSeverBeanPath = remoteBean;
        
		dynamoUrl = System.getProperty("charting.dynamoUrl", "http://charting-host.example:8641/IWDynamoReduxServlet.dyn");
		dynamoUrl2 = System.getProperty("charting.dynamoUrl2", "http://charting-host.example:8641/IWDynamoReduxServlet.dyn");
        
        String iwDynamoServletURL = dynamoUrl;

        commServerUrl = System.getProperty("charting.commServerUrl", "http://charting-host.example:8641/WideCommReduxServlet.dyn");
        URL wideCommServletURL = new URL(commServerUrl); //istanzio la classe per il collegamento con WideComm

        IWCommManager commMan;
        
        if( clientKeepAliveInterval > 0L ) {
        	commMan = new IWCommManager( 30000L, 10 );
        }
        else {
        	commMan = new IWCommManager();
        }

		// The session is started before any client is built. The dynamo proxy and WideComm below
		// share this same IWCommManager.
		IWSession sess = commMan.prepareSession(transactPingURL, sessionIdName, false);

          sess.startSession();

		// creo la classe per il collegamento con il server iwDynamo
		chartProxy = new IWDynamoManagedProxy(commMan, iwDynamoServletURL);
		
		//creo la classe per la comunicazione verso il WideComm configurato nel transactReor
		WideComm wideComm = new WideCommManagedHttpURLClient(commMan,wideCommServletURL,null,null,5000L,40,6000L);
		// Reading is already running when the datastore client receives this WideComm.
		wideComm.startReading();
		
		// creo l'instanza del dataStore in network mode
		System.out.println("!!!!!!!!!!!!!! remoteSeverBeanPath = " + remoteSeverBeanPath);
		// ds is assigned last. If an earlier step throws, getDataStore keeps its previous value
		// (null on a first call), while chartProxy may already be set. Calling initBackEnd again
		// replaces every static reference with new connections.
		ds = new IWDataStoreNetClient(chartProxy, wideComm, remoteSeverBeanPath);
		// its tables (TICKER of the tick charts) subscribe only once the data store is started
		ds.startDataStore();
    }

    /** 
     * 
     * @return il riferimento al proxy che contatta transactreor
     */
    public static IWDynamoProxy getProxy() {
        // Null until initBackEnd has created the proxy.
        return chartProxy;
    }

    /** 
     * 
     * @return il riferimento al dataStore (gestione redux)
     */
    public static IWDataStoreNetClient getDataStore() {
        // Null until the first initBackEnd call completes.
        return ds;
    }
    
   
}
