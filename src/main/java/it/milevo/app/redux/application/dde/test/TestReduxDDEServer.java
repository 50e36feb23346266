package it.milevo.app.redux.application.dde.test;

import it.milevo.app.redux.application.dde.server.ReduxDDEServer;
import it.milevo.app.redux.application.dde.server.StandAloneReduxDDEServer;
import it.milevo.app.redux.application.dde.util.ReduxDDEUtil;
import it.milevo.util.datastore.ddesampler.MilevoControlCenter;
import it.milevo.util.logging.LoggingService;
import it.milevo.util.logging.SimpleLogger;

/***
 * 
 * Permette di effettuare il test del componente lato server in locale.
 * 
 */
public class TestReduxDDEServer {

	ReduxDDEServer server;
	MilevoControlCenter iwCC;

	public TestReduxDDEServer() {

		LoggingService.setDefaultLogger(new SimpleLogger());
		LoggingService.getDefaultLogger().setLoggingDebug(true);

		// (the -D settings redux.host and redux.sessionName point them elsewhere)
		String dynamoHome = System.getProperty("redux.host", "http://dev.example:18847");
		String sessionIdName = System.getProperty("redux.sessionName", "sessionid");
		String iwDynamoServletStrPath = "/IWDynamoReduxServlet.dyn";
		String wideCommServletStrPath = "/WideCommReduxServlet.dyn";
		// Imposto il control center .................................................................
		try {
			// If the control center cannot be built or has no data store, the process exits in the
			// checks below, since the server is handed iwCC and reads its data store.
			iwCC = new MilevoControlCenter(dynamoHome, // dynamoHome
					sessionIdName, // sessionIdName
					iwDynamoServletStrPath, // iwDynamoServletStrPath
					wideCommServletStrPath); // wideCommServletStrPath
		} catch (Exception ex) {
			LoggingService.getDefaultLogger().logError(this, ReduxDDEUtil.getStack(ex));
			System.exit(0);
		}
		if (iwCC == null) {
			LoggingService.getDefaultLogger().logError(this, "Il componente MilevoControlCenter istanziato è nullo");
			System.exit(0);
		}

		if (iwCC.getDataStore() == null) {
			LoggingService.getDefaultLogger().logError(this, "Il componeNte DataStore è nullo");
			System.exit(0);
		}
		// Creo e lancio il server .................................................................
		server = new StandAloneReduxDDEServer("IWDDE", iwCC); // NomeServizioDDE, iwCC
		server.start();
		System.out.println(System.getProperties());
		// Disply the interface frame
		ReduxDDEFrameControlCenter frame = new ReduxDDEFrameControlCenter(server, true); // Server, booleano se deve
																							// subito iniziare le
																							// inizializzazioni
		frame.setVisible(true);

		// Blocks the constructor for good, so main never returns and the DDE server and frame stay
		// alive; only an interrupt reaches the log line below.
		try {
			Object dummy = new Object();
			// Attesa senza fine per mantenere attivo il processo
			synchronized (dummy) {
				dummy.wait();
			}
		} catch (Exception ex) {
			LoggingService.getDefaultLogger().logError(this, ReduxDDEUtil.getStack(ex));
		}
	}

	public static void main(String[] args) {

		try {
			// Loads the native library used by the com.neva DDE classes before any of them runs. A
			// failure arrives as an Error such as UnsatisfiedLinkError, so that is caught too; the
			// trace is printed and start-up carries on regardless.
			System.loadLibrary("corojdk11");
		} catch (Error e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		new TestReduxDDEServer();
	}

}
