/*
 * Manual streaming check. main opens an HTTP session, logs in through a remote method call, loads
 * the remote data store and reads one row of TICKER_MAX_MIN. It then subscribes several keys and
 * prints every pushed update until the process is killed. The session manager created first is
 * handed to both the remote-call proxy and the streaming client. main2 is a separate raw-socket
 * probe that sends one text line and echoes everything it receives.
 */
package it.milevo.app.redux.application.test;

import it.milevo.net.IWCommManager;
import it.milevo.net.IWSession;
import it.milevo.net.app.IWDynamoManagedProxy;
import it.milevo.net.widecomm.WideCommManagedHttpURLClient;
import it.milevo.util.DataTools;
import it.milevo.util.datastore.DataTable;
import it.milevo.util.datastore.DataTableListener;
import it.milevo.util.datastore.TestDataTableListener;
import it.milevo.util.datastore.impl.IWDataStoreNetClient;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.URL;
import java.net.UnknownHostException;

public class ProvaStreaming {

	public static void main(String[] args) throws Exception {
		final String sessionIdName = "JSESSIONID";
		URL wideCommServletURL = new URL("http://test-server.example:12080/WideCommReduxServlet.dyn");
		URL iwDynamoServletURL = new URL("http://test-server.example:12080/IWDynamoReduxServlet.dyn");
		URL transactPingURL = new URL("http://test-server.example:12080/internal/redux/ping.jhtml");

        IWCommManager commMan = new IWCommManager();
        // The session is prepared against the ping URL and started before the proxy and the
        // streaming client, which get the same manager, are created.
        IWSession sess =  commMan.prepareSession(transactPingURL, sessionIdName, true);
        sess.startSession();
		IWDynamoManagedProxy iwDynamoProxy = new IWDynamoManagedProxy(commMan, iwDynamoServletURL);
		WideCommManagedHttpURLClient wideComm = new WideCommManagedHttpURLClient(commMan, wideCommServletURL, null, null, 5000,40,6000,null,false);

		Object result = iwDynamoProxy.callRemoteMethod("/it/milevo/app/redux/city/UserHome", "login", new Object[]{"testuser", "PASSWORD_PLACEHOLDER", null, null, null, null, null});
		System.out.println("LOGIN Result:" + DataTools.arrayToString(result));
		IWDataStoreNetClient dsClient = new IWDataStoreNetClient(iwDynamoProxy, wideComm, "/it/milevo/app/redux/datastore/IWDataStoreNetServer");
		dsClient.startDataStore();
		// The data store is started and fully loaded before any table is listed or read below.
		dsClient.fullDataStoreLoading();
		System.out.println("DataTablesIds Result:" + DataTools.arrayToString(dsClient.getDataTablesIds()));
		DataTable stockAnag = dsClient.getDataTable("TICKER_MAX_MIN");
		System.out.println("DataTable TICKER_MAX_MIN Result :" + stockAnag);
		// The key is passed as an Object array with one element per key column; here it holds a
		// single Integer.
		System.out.println("Result :" + stockAnag.get(new Object[]{new Integer(-57)}));
		// Reading on the streaming client starts before the subscription is made.
		wideComm.startReading();
		// Each of the three update overloads prints its own marker and then delegates to
		// TestDataTableListener, so the output shows which overload the store called.
		DataTableListener listener = new TestDataTableListener() {
			public void update(DataTable dataTable, Object[] values) {
				System.out.println(">>>>>>> 1 <<<<<<<<<");
				super.update(dataTable, values);
			}
			
			 public void update(DataTable dataTable, Object[] keyValues,  byte columnIndex,Object value) {
				System.out.println(">>>>>>> 2 <<<<<<<<<");
				super.update(dataTable, keyValues,  columnIndex,value);
			}
			
            public  void update(DataTable dataTable, Object[] keyValues, byte[] columnsIndex, Object[] values) {
				System.out.println(">>>>>>> 3 <<<<<<<<<");
				super.update(dataTable, keyValues, columnsIndex, values);
               
            }
			
		};
		Object[][] ooo = new Object[1][]; 
		ooo[0] = new Object[]{"-57",1};
		// Subscribes four keys in one call, each key given as its own one-element array, all
		// sharing the same listener.
		dsClient.getDataTable("TICKER_MAX_MIN").multipleSubscribe(new Object[][]{{"147"},
			{"154"},
			{"71169"},
			{"1052352"}}, listener);
		// Keeps the main thread alive so pushed updates keep printing.
		while(true) {
			Thread.sleep(5000);
		}
	
	}

    public static void main2(String[] args) {
        try {
            Socket s = new Socket("localhost", 12367);
            // The command line ends with CR LF.
            String mST = "init L 007217675?007423425\r\n";
            OutputStream socketOutputStream = s.getOutputStream();
            socketOutputStream.write(mST.getBytes());

            InputStream inputStream = s.getInputStream();

            // Echoes each byte read as a character, with no exit condition.
            while (true) {
                System.out.print((char) inputStream.read());
            }


        } catch (UnknownHostException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }
}
