/*
 * Manual check of a CachedDataTable over a data table simulator. The simulator gets one filter, a
 * delay range of 500 to 1000 ms and a metadata XML path. It is then wrapped, and both started
 * flags are logged. Key "bau_1" is subscribed and the elapsed time logged, both tables are dumped,
 * and the thread waits 15 seconds before exiting.
 */
package it.milevo.util.datastore.test;

import it.milevo.util.IWException;
import it.milevo.util.datastore.CachedDataTable;
import it.milevo.util.datastore.DataFilter;
import it.milevo.util.datastore.DataTable;
import it.milevo.util.datastore.DataTableListener;
import it.milevo.util.datastore.SimpleDataFilter;
import it.milevo.util.datastore.TestDataTableListener;
import it.milevo.util.datastore.impl.DynamoDataTableSimulator;
import it.milevo.util.logging.LoggingService;

public class DataTableTest {

	/**
	 * TEST CLASS!!!!!!!!!!!!!!!!!!!!!!
	 * @param args
	 */
	public static void main(String[] args) throws IWException {
		DynamoDataTableSimulator dt0 = new DynamoDataTableSimulator();
        // Simulator setup must precede the wrapping and startDataTable, since the cached table is
        // built over this configured instance.
        DataFilter dummyDataFilter = new SimpleDataFilter( "YOOY", 0 );
        dt0.setDataFilters( new DataFilter[] {dummyDataFilter} );
        dt0.setMaxDelay( 1000 );
        dt0.setMinDelay( 500 );
        dt0.setXmlPath( "D:\\shared\\pvcs\\projects\\TradinGear\\Book_MetaData_Simulator.xml" );
		CachedDataTable dt = new CachedDataTable( dt0, true, 15000, -1, 0);
		dt.startDataTable();
		
		logDebug( "===>" + dt0.isStarted() );
		logDebug( "===>" + dt.isStarted() );
		
		DataTableListener yoListener = new TestDataTableListener();

		// The bounds 1 to below 2 run the body once, for i = 1, so only "bau_1" is subscribed.
		for ( int i = 1; i < 2; i++ ) {
	        String[] keys = new String[] {"bau_" + i};
	        long time1 = System.currentTimeMillis();
	        JDI( dt, keys, yoListener );
	        // Elapsed milliseconds are integer-divided by 1000, so a 700 ms call logs 0.
	        LoggingService.getDefaultLogger().logDebug( DataTableTest.class, "Preso in: " + ( ( System.currentTimeMillis() - time1 ) / 1000 ) );
        }
        
        logDebug( "=================================" );
		logDebug( "\n\n===>" + dt0.toString() + "\n\n" );
		logDebug( "===>" + dt.toString() + "\n\n" );
		logDebug( "=================================" );
		
        // Keeps main alive for up to 15000 ms so simulated updates can reach the listener; an
        // interrupt simply ends the wait.
        Object obj = new Object();
        synchronized ( obj ) {
            try {
                obj.wait( 15000 );
            } catch ( Exception e ) {}
        }
	}

    /**
     * Subscribes when a listener is given, otherwise reads the row and logs each column; after
     * subscribing bau is still null, so "result is null!" is logged.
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
    
    private static void logDebug( String msg ) {
        LoggingService.getDefaultLogger().logDebug( DataTableTest.class, msg );
    }

    private static void logDebug( Throwable throwable ) {
        LoggingService.getDefaultLogger().logDebug( DataTableTest.class, throwable );
    }
}
