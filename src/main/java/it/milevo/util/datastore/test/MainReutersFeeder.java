/*
 * Standalone driver for both feeder wrappers. It prints usage, then needs exactly five arguments:
 * an instrument code, then a metadata XML and a properties path for the price table, then the same
 * pair for the book table. Each wrapper is configured and started with a null event, and both data
 * tables are started. Debug logging is turned on, and the same code is subscribed on each table
 * with its own TestListener.
 */
package it.milevo.util.datastore.test;

import it.milevo.util.datastore.impl.reuters.wrappers.IWReutersBookDataTableImpl;
import it.milevo.util.datastore.impl.reuters.wrappers.IWReutersDataTableImpl;
import it.milevo.util.logging.LoggingService;

public class MainReutersFeeder {

    /**
     * @param args
     */
    public static void main(String[] args) {
        String message = "\n\n*************************************************\n"+
                         "Programma utilizzato per verificare il corretto funzionamento del feeder reuters.\n "+
                         "Questo programma richiede 5 parametri in input: \n\n" +
                         "\t 1) RIC (es. TIS.MI)\n" +
                         "\t 2) xml path file in cui e' definita la struttura del CMD relativa allo StockPrice.\n" +
                         "\t 3) properties path file relativa allo StockPrice.\n" +
                         "\t 4) xml path file in cui e' definita la struttura del CMD relativa allo BOOK.\n" +
                         "\t 5) properties path file relativa al BOOK.\n\n" +
                         " Relativamente al primo parametro verranno effettuate due sottoscrizioni verso Reuters\n "+
                         "una per i dati di tipo StockPrice ed un'altra per i dati di tipo Book.\n\n "+
                         "es. MainReutersFeeder TIT.MI ..../rviews/datatables/StockPrice_ColumnsMetaData.xml " +
                         "..../classes/it/milevo/util/datastore/impl/reuters/ReutersService.properties " +
                         "..../rviews/datatables/Book_ColumnsMetaData.xml " +
                         "..../classes/it/milevo/util/datastore/impl/reuters/ReutersService.properties\n\n" +
                         "*************************************************";

        System.out.println(message);
        
        // Any argument count other than five exits with status -1 before any wrapper is built.
        if (args.length != 5) {
            System.out.println("Richiesto un parametro in input.");
            System.exit(-1);
        }
        
        // Argument order is fixed: code, price XML, price properties, book XML, book properties.
        String ric = args[0];
        String xmlCMDStockPrice = args[1];
        String propertiesCMDStockPrice = args[2];
        String xmlCMDBook = args[3];
        String propertiesCMDBook = args[4];
        IWReutersDataTableImpl dt;
        try {
            // wrapper dello StockPrice
            dt = new IWReutersDataTableImpl();
            dt.setXmlfileColumnsMetaData(xmlCMDStockPrice);
            dt.setPropertyFilePath(propertiesCMDStockPrice);
            // The paths must be set first, because startService starts the feeder from them at
            // once; the null event leaves nucleus and configuration unset.
            dt.startService(null);

            // wrapper del feeder per il Book
            IWReutersBookDataTableImpl dtBook = new IWReutersBookDataTableImpl();
            dtBook.setXmlfileColumnsMetaData(xmlCMDBook);
            dtBook.setPropertyFilePath(propertiesCMDBook);
            dtBook.startService(null);
            // no data store starts them here
            dt.startDataTable();
            dtBook.startDataTable();
            
            // the listeners log each update at debug level
            LoggingService.getDefaultLogger().setLoggingDebug(true);
            // listener sullo stockprice
            TestListener tl1 = new TestListener();

            // listener sul book
            TestListener tl2 = new TestListener();

            // sottoscrizioni stockprice e book (richiedono le notifiche al Reuters).
            dt.subscribe(new Object[]{ric}, tl1);
            // The same code is subscribed on both tables, so one instrument yields price and book
            // updates on separate listeners.
            dtBook.subscribe(new Object[]{ric}, tl2);
        } catch (Exception e) {
            // Any failure in setup or subscription is only printed, and the steps after it are
            // skipped.
            e.printStackTrace();
        }
        
    }

}
