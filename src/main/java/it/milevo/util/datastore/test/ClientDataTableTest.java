/*
 * Manual client-side check of a networked BOOK table. It first fetches a new session id. That id
 * is shared by a call proxy and a WideComm event reader, so both act as one session. A net client
 * for the BOOK table on channel 25 is wrapped in a CachedDataTable and started. One key is
 * subscribed with a test listener. The thread then sleeps 26 seconds before the net client and the
 * cached table are logged.
 */
package it.milevo.util.datastore.test;

import it.milevo.net.app.IWDynamoClientUtil;
import it.milevo.net.app.IWDynamoProxy;
import it.milevo.net.app.IWDynamoProxyImpl;
import it.milevo.net.widecomm.WideComm;
import it.milevo.net.widecomm.WideCommHttpURLClient;
import it.milevo.util.IWException;
import it.milevo.util.SpecializedAdminListener;
import it.milevo.util.SpecializedPublisher;
import it.milevo.util.datastore.CachedDataTable;
import it.milevo.util.datastore.DataTable;
import it.milevo.util.datastore.DataTableListener;
import it.milevo.util.datastore.TestDataTableListener;
import it.milevo.util.datastore.impl.IWDataTableNetClient;
import it.milevo.util.logging.LoggingService;

import java.net.URL;

public class ClientDataTableTest {

	/**
	 * TEST CLASS!!!!!!!!!!!!!!!!!!!!!!
	 * @param args
	 */
	public static void main(String[] args) throws Exception {
		String homeAddress  = "http://dev.example:18848";
		
        String sessionName  = "sessionid";
		// The session value obtained here goes to both the proxy and WideComm below, tying them to
		// the same server session.
		String sessionValue = IWDynamoClientUtil.getDynamoNewSessionId( homeAddress, sessionName );
		
		logDebug( "iwDynamoProxy!" );
		IWDynamoProxy iwDynamoProxy = new IWDynamoProxyImpl(
				homeAddress + "/IWDynamoServlet.dyn",
				sessionName,
				sessionValue
		);
		logDebug( "wideComm!" );
		WideComm wideComm = new WideCommHttpURLClient( 
				new URL( homeAddress + "/WideCommReduxServlet.dyn" ), 5000, -1, 6000, 
				sessionName,
				sessionValue
		);
		
		// Logs every publisher event with its code and object.
		SpecializedAdminListener bongo = new SpecializedAdminListener() {
			
			public void onPublisherEvent( SpecializedPublisher o, int eventCode, Object event ) {
				if ( eventCode != 3002 ) {
					logDebug( "onPublisherEvent(Publisher [" + o  + "], eventCode [" + eventCode + "], eventObject [" + event + "]" );
				} else {
					logDebug( "onPublisherEvent(Publisher [" + o  + "], eventCode [" + eventCode + "], eventObject [" + event + "]" );
				}
			}
			// Channel-specific events are ignored.
			public void onPublisherChannelSpecificEvent( SpecializedPublisher o, int eventCode, Object event, int channelId ) {}
		};
		
		// The listener is added before reading starts, so events from the first read onward reach
		// it.
		wideComm.addEventListener( bongo );
		logDebug( "wideComm.startReading!" );
		wideComm.startReading();
		
		logDebug( "iwDataTableNetClient" );
		String remoteSeverBeanPath 	= "/it/milevo/app/redux/datastore/IWDataStoreNetServer";
		String tableName 			= "BOOK";
		int channel					= 25;
		// The net client needs both the proxy, for calls to the remote bean path, and the running
		// WideComm with its channel number.
		IWDataTableNetClient iwDataTableNetClient = new IWDataTableNetClient( tableName, iwDynamoProxy, remoteSeverBeanPath, wideComm, channel );
		CachedDataTable dt = new CachedDataTable( iwDataTableNetClient, false, 1000, 1000, 0 );
		dt.startDataTable();
		
		DataTableListener yoListener = new TestDataTableListener();
        
        String[] keys = new String[] {"T57203"};
        
        JDI( dt, keys, yoListener );
        
        // wait() needs the object's monitor, hence the synchronized block; it blocks main for up
        // to 26000 ms so pushed updates can arrive before the final dump, and an interrupt just
        // ends the wait early.
        Object dummyWait = new Object();
        synchronized ( dummyWait ) {
            try {
                dummyWait.wait( 26000 );
            } catch ( Exception e ) {}
        }
        
        logDebug( "=================================" );
        logDebug( "\n\n===>" + iwDataTableNetClient.toString() + "\n\n" );
		logDebug( "===>" + dt.toString() + "\n\n" );
		logDebug( "=================================" );
	}
	
    /**
     * With a listener it only subscribes, leaving bau null, so it logs "result is null!". Without
     * one it fetches synchronously and logs each column with its index: a two-element result logs
     * "Column 0" and "Column 1". A null result from get logs "result is null!" too.
     */
    public static void JDI( DataTable dt, Object[] keys, DataTableListener listener ) throws IWException {
        Object[] bau = null;
        if ( listener != null ) {
            dt.subscribe( keys, listener );
        } else {
            bau = dt.get( keys );
        }
        
        if ( bau == null ) {
            logDebug( "result is null!" );
        } else {
            for (int i = 0; i < bau.length; i++) {
	            logDebug( "Column " + i + " :" + bau[i] );
            }
        }
    }
    
    /**
     * All output goes through the default logger at debug level, tagged with this class.
     */
    private static void logDebug( String msg ) {
        LoggingService.getDefaultLogger().logDebug( ClientDataTableTest.class, msg );
    }

    private static void logDebug( Throwable throwable ) {
        LoggingService.getDefaultLogger().logDebug( ClientDataTableTest.class, throwable );
    }
	
}
