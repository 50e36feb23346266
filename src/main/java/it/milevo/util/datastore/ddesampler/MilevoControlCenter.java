/*
 * Builds a client connection in a fixed order. First a session is started on dynamoHome. Then the
 * servlet proxy and the WideComm client are built on that same IWCommManager. Last comes a
 * DataStore that needs both. A constructor that returns has set all four fields; any failure
 * aborts construction with an IWException.
 */
package it.milevo.util.datastore.ddesampler;

import it.milevo.net.IWCommManager;
import it.milevo.net.IWSession;
import it.milevo.net.app.IWDynamoManagedProxy;
import it.milevo.net.app.IWDynamoProxy;
import it.milevo.net.widecomm.WideComm;
import it.milevo.net.widecomm.WideCommManagedHttpURLClient;
import it.milevo.util.IWException;
import it.milevo.util.datastore.DataStore;
import it.milevo.util.datastore.impl.IWDataStoreNetClient;
import it.milevo.util.logging.LoggingService;

import java.net.URL;

/**
 * Collegamento minimo al server per i programmi di prova (DDE, sampler): apre la sessione su
 * dynamoHome, crea il proxy verso IWDynamoServlet e il WideComm, avvia la lettura e il DataStore di
 * rete sul componente IWDataStoreNetServer.
 */
public class MilevoControlCenter {
	public static final String REMOTE_DATA_STORE_SERVER_BEAN_PATH = "/it/milevo/app/redux/datastore/IWDataStoreNetServer";

	protected IWCommManager commMan;
	protected IWDynamoProxy iwDynamoProxy;
	protected WideComm wideComm;
	protected DataStore dataStore;

	/**
	 * @param dynamoHome the server's address, e.g. http://localhost:8080
	 * @param sessionIdName the name of the session cookie
	 * @param iwDynamoServletStrPath the path of IWDynamoServlet on the server
	 * @param wideCommServletStrPath the path of the WideComm servlet on the server
	 */
	public MilevoControlCenter(String dynamoHome, String sessionIdName, String iwDynamoServletStrPath, String wideCommServletStrPath)
			throws IWException {
		try {
			commMan = new IWCommManager();
			IWSession sess = commMan.prepareSession(new URL(dynamoHome), sessionIdName, true);
			sess.startSession();
			// Each servlet path is appended to dynamoHome as a plain string, with no slash added
			// or removed, so the two must meet with exactly the separator the URL needs.
			iwDynamoProxy = new IWDynamoManagedProxy(commMan, new URL(dynamoHome + iwDynamoServletStrPath));
			wideComm = new WideCommManagedHttpURLClient(commMan, new URL(dynamoHome + wideCommServletStrPath), null, null, 5000, 40, 6000);
			wideComm.startReading();
			dataStore = new IWDataStoreNetClient(iwDynamoProxy, wideComm, REMOTE_DATA_STORE_SERVER_BEAN_PATH);
			dataStore.startDataStore();
		} catch (IWException e) {
			throw e;
		} catch (Exception e) {
			// Any other exception, such as a MalformedURLException from a bad dynamoHome or path,
			// becomes an IWException with CODE_SYSTEM_EXCEPTION and keeps its cause; IWExceptions
			// pass through unchanged.
			throw new IWException(e.getMessage(), IWException.CODE_SYSTEM_EXCEPTION, e);
		}
	}

	/** Turns off the server's access checks on the data tables of this session. */
	public void disableValidator() {
		try {
			// The null is wrapped in an Object array so that it travels as the single argument of
			// setAccessValidator. A failed call is only logged, and the caller is not told.
			iwDynamoProxy.callRemoteMethod(REMOTE_DATA_STORE_SERVER_BEAN_PATH, "setAccessValidator", new Object[] { null });
		} catch (IWException e) {
			LoggingService.getDefaultLogger().logError(this, e);
		}
	}

	public DataStore getDataStore() {
		return dataStore;
	}

	public IWDynamoProxy getIWDynamoProxy() {
		return iwDynamoProxy;
	}

	public WideComm getWideComm() {
		return wideComm;
	}
}
