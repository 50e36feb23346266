/*
 * Delivers statistics updates from StatisticsHome to UpdateListener subscribers, keyed by
 * statistics id. Live changes reach the DataTableListener update overloads and are converted to
 * DataI rows in the Statistics DataFormat, using a column mapping cached per source table.
 * update(DataI) then dispatches each row synchronously on the caller's thread and removes
 * listeners that report -1000. Subscriptions can be made one id at a time or in batches, and the
 * upstream subscription for an id is released when its listener list becomes empty. The tree
 * composition is loaded from the home at construction and cached for later calls.
 */
package it.milevo.app.redux.application.manager;

import it.milevo.app.redux.application.Application;
import it.milevo.app.redux.application.bean.StatisticsTreeInfo;
import it.milevo.app.redux.application.city.StatisticsHome;
import it.milevo.app.redux.data.ArrayData;
import it.milevo.app.redux.data.DataFormat;
import it.milevo.app.redux.data.DataI;
import it.milevo.app.redux.table.UpdateListener;
import it.milevo.app.redux.util.DataTableDataFormatUtil;
import it.milevo.util.IWException;
import it.milevo.util.datastore.DataTable;
import it.milevo.util.datastore.DataTableListener;
import it.milevo.util.logging.LoggingService;

import java.util.Dictionary;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class StatisticsManager implements DataTableListener{
    
    private Application application;
    private StatisticsHome statisticsHome;
    private DataFormat statisticsDataFormat;
    private StatisticsTreeInfo treeInfo;
    /**
     * Maps a statistics id to the listeners registered for it; lists are created on first use and
     * remain, possibly empty, after removals.
     */
    private Hashtable<String, Vector<UpdateListener>> listnersMap;


    /**
     * Last source table seen, with its key columns and its column mappings cached in the next
     * three fields; they are rebuilt only when another table instance sends an update.
     */
    private DataTable statisticsDataTable;
    private int[] map;
    private int[][] arrMap;
    private byte[] keysColsIndex;


    public StatisticsManager(Application appl, StatisticsHome statiscticsHome){
        application = appl; 
        statisticsHome = statiscticsHome;
        statisticsDataFormat = application.getDataFormat("Statistics");
        listnersMap = new Hashtable<String, Vector<UpdateListener>>();
        // A failure here is only printed: treeInfo stays null and the next getTreeComposition call
        // asks the home again.
        try {
            getTreeComposition();
        }
        catch (IWException e) {
            e.printStackTrace();
        }
    }
    

    /**
     * Builds the tree info lazily from the home's dictionaries. A failure throws before anything
     * is cached, so later calls retry, while a successful result is reused from then on.
     */
    public StatisticsTreeInfo getTreeComposition() throws IWException {
        if(treeInfo == null){
            Dictionary<String, Object>[] dic = statisticsHome.getStatisticTreeComposition();
            treeInfo = new StatisticsTreeInfo(dic);
        }
        return treeInfo;
    }


    /**
     * Full-row path: refreshes the cache if the table changed, converts values and dispatches at
     * once; exceptions are printed and the update is lost.
     */
    public  void update(DataTable dataTable, Object[] values) {

        try {
            if  (statisticsDataTable == null || statisticsDataTable != dataTable) {
                statisticsDataTable = dataTable;
                keysColsIndex = dataTable.getTableMetaData().getDataTableKeysIndex();
                map = DataTableDataFormatUtil.getDataTable2DataFormatMap(statisticsDataFormat, dataTable);
                arrMap = DataTableDataFormatUtil.getDataTable2DataFormatArrayMap(statisticsDataFormat, dataTable);

            }
            DataI data = DataTableDataFormatUtil.convertUpdate2DataI(statisticsDataFormat,keysColsIndex,map,arrMap,values);
            update(data);
        }
        catch (Exception e) {
            e.printStackTrace();
        }

    }

    // table.update(DataTable source, Object[] key, byte[] columnIndex, Object[] values)
    public  void update(DataTable dataTable, Object[] keyValues, byte[] columnsIndex, Object[] values) {
        // Same refresh as the full-row overload, but without a try/catch, so conversion errors
        // reach the caller.
        if  (statisticsDataTable == null || statisticsDataTable != dataTable) {
            statisticsDataTable = dataTable;
            keysColsIndex = dataTable.getTableMetaData().getDataTableKeysIndex();
            map = DataTableDataFormatUtil.getDataTable2DataFormatMap(statisticsDataFormat, dataTable);
            arrMap = DataTableDataFormatUtil.getDataTable2DataFormatArrayMap(statisticsDataFormat, dataTable);

        }
        DataI data = DataTableDataFormatUtil.convertUpdate2DataI(statisticsDataFormat,keysColsIndex,map,arrMap,keyValues,columnsIndex,values);
        update(data);
    }

    // table.update(DataTable source, Object[] key, byte columnIndex, Object value)
    public  void update(DataTable dataTable, Object[] keyValues, byte columnIndex, Object value) {
        // Single-column path converts from the DataTable itself and leaves the cached mapping
        // untouched.
        DataI data = DataTableDataFormatUtil.convertUpdate2DataI(statisticsDataFormat,dataTable,keyValues,columnIndex,value);
        update(data);
    }

    /**
     * Delivery is synchronous here: it calls the full-row update on the same thread.
     */
    public  void asyncUpdate(DataTable dataTable, Object[] values) {
        update(dataTable,values);
    }

    /**
     * Field 0 carries the statistics id, and rows without one are dropped. Unlike RankingManager,
     * the row is not cloned, so every listener receives the same DataI instance. The method itself
     * is not synchronized; only the removal of invalid listeners takes the monitor.
     */
    public void update(DataI updateData){
        try {
            String statisticsId = (String) updateData.getFieldValue(0);
            if(statisticsId != null){
                Vector<UpdateListener> listeners = listnersMap.get(statisticsId);
                if(listeners != null){
                    Vector<UpdateListener> invalidListeners = null;
                    for(int i = 0; i < listeners.size(); i++){
                        UpdateListener tds = listeners.elementAt(i);
                        if(tds != null){
                            int error = tds.update(updateData,statisticsDataFormat.getKeyFieldIndex());
                            // -1000: the listener is no longer valid
                            if(error == -1000){
                                if(invalidListeners == null)
                                    invalidListeners  = new Vector<UpdateListener>();
                                invalidListeners.add(tds);
                            }
                        }
                    }
                    // Removal waits until the notification loop ends, so the indices into
                    // listeners stay valid during iteration.
                    for(int i=0; invalidListeners != null && i<invalidListeners.size(); i++){
                        UpdateListener updLis = invalidListeners.get(i);
                        if(LoggingService.getDefaultLogger().isLoggingError())
                            LoggingService.getDefaultLogger().logError(this,"Rimuovo un listener invalido ---> " + updLis);
                        removeUpdateListner(statisticsId, updLis);
                    }
                }
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        
        
    }
    
    /**
     * Adds a valid tds to each id's list, then makes one batched upstream subscription for the
     * whole array. An invalid listener causes nothing at all, not even a message.
     */
    public synchronized void multipleSubscribe(String[] statisticsIds, UpdateListener tds){
        if(tds.isValidListener()){
            for(int i=0;i<statisticsIds.length;i++){
                addUpdateListner(statisticsIds[i], tds) ;
            }
        
        
            try{
                // time1 is set only when debug logging is on and is read only by the matching
                // debug line after the home call.
                long time1 = 0;
                if(LoggingService.getDefaultLogger().isLoggingDebug()){
                    time1 = System.currentTimeMillis();
                    LoggingService.getDefaultLogger().logDebug(this, "Inizio multipleSubscribe");
                }

                statisticsHome.multipleSubscribe(statisticsIds, this);
            
                if(LoggingService.getDefaultLogger().isLoggingDebug()){
                    LoggingService.getDefaultLogger().logDebug(this, "Fine multipleSubscribe -- TEMPO: " + (System.currentTimeMillis() - time1));
                }
            }
            catch(Exception e){
                e.printStackTrace();
            }

        }
    }
    
    /**
     * Registers a valid listener and subscribes the id upstream on every such call. An invalid
     * listener is only printed, though an empty list is still created for the id.
     */
    public synchronized void subscribe(String statisticsId, UpdateListener tds){
        Vector<UpdateListener> listeners = listnersMap.get(statisticsId);
        if(listeners == null){
            listeners = new Vector<UpdateListener>();
            listnersMap.put(statisticsId,listeners);
        }
        if(LoggingService.getDefaultLogger().isLoggingDebug())
            LoggingService.getDefaultLogger().logDebug(this, "StockInfoManager subscribe add for item : " + statisticsId + " listener : " + tds);
        if(tds.isValidListener()){
            listeners.addElement(tds);
            try{
                statisticsHome.subscribe(statisticsId, this);
            }
            catch(Exception e){
                e.printStackTrace();
            }
        }else{
            System.out.println("StatisticsManager listener invalido ---> " + tds);
        }
    }
    
    /**
     * Removes tds and releases the upstream subscription when no listener remains, including when
     * the id was never registered.
     */
    public synchronized void unsubscribe(String statisticsId, UpdateListener tds){
        Vector<UpdateListener> listeners = listnersMap.get(statisticsId);
        if(listeners != null){
            listeners.remove(tds);
            if(LoggingService.getDefaultLogger().isLoggingDebug())
                LoggingService.getDefaultLogger().logDebug(this, "StatisticsManager unsubscribe remove for item : " + statisticsId + " listener : " + tds + " others : " + listeners.size());
        }
        if(listeners == null || listeners.size() == 0){
            try{
                if(LoggingService.getDefaultLogger().isLoggingDebug())
                    LoggingService.getDefaultLogger().logDebug(this, "UNSUBSCRIBE : " + statisticsId);
                statisticsHome.unsubscribe(statisticsId, this);
            }
            catch(Exception e){
                e.printStackTrace();
            }
        }
    }



    /**
     * Removes tds for each non-null id and collects the ids whose lists are now empty or absent,
     * then unsubscribes them in one batch. E.g. ids {"A","B"} with A holding {tds, x} and B
     * holding {tds}: A keeps x, so only "B" is sent. No home call is made when nothing is
     * collected.
     */
    public synchronized void multipleUnsubscribe(String[] statisticsIds, UpdateListener tds){
        Vector<String> unsubcribeItems = new Vector<String>();
        for(int i=0;i<statisticsIds.length;i++){
            if(statisticsIds[i] != null){
                Vector<UpdateListener> listeners = listnersMap.get(statisticsIds[i]);
                if(listeners != null){
                    boolean removed =listeners.remove(tds);
                    if(LoggingService.getDefaultLogger().isLoggingDebug())
                        LoggingService.getDefaultLogger().logDebug(this, "StatisticsManager multipleUnsubscribe remove for item : " + statisticsIds[i] + " RESULT = "+removed+ " listener"+i+" : " + tds );
                }
                if(listeners == null || listeners.size() == 0){
                    unsubcribeItems.add(statisticsIds[i]);
                    if(LoggingService.getDefaultLogger().isLoggingDebug())
                        LoggingService.getDefaultLogger().logDebug(this, "UNSUBSCRIBE : " + statisticsIds[i]);
                }
            }
     }
        
        try {
            if(unsubcribeItems.size() != 0){
                String[] array= new String[unsubcribeItems.size()];
                unsubcribeItems.copyInto(array);
                statisticsHome.multipleUnsubscribe(array, this);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
            
        }
        
        
    }
        
        

    /**
     * Local removal only; the upstream subscription is kept even when the list empties.
     */
    public synchronized void removeUpdateListner(String statisticsId, UpdateListener tds){
        Vector<UpdateListener> listeners = listnersMap.get(statisticsId);
        if(listeners != null){
            if(LoggingService.getDefaultLogger().isLoggingDebug())
                LoggingService.getDefaultLogger().logDebug(this, "StockInfoManager removeListener remove for item : " + statisticsId + " listener : " + tds);
            listeners.remove(tds);
        }
    }
    
    /**
     * Local registration only, with no upstream subscribe; multipleSubscribe relies on this and
     * follows its loop of these calls with a single batched home call.
     */
    public synchronized void addUpdateListner(String statisticsId,UpdateListener tds){
        Vector<UpdateListener> listeners = listnersMap.get(statisticsId);
        if(listeners == null){
            listeners = new Vector<UpdateListener>();
            listnersMap.put(statisticsId,listeners);
        }
        if(LoggingService.getDefaultLogger().isLoggingDebug())
            LoggingService.getDefaultLogger().logDebug(this, "StockInfoManager addUpdateListner add for item : " + statisticsId + " listener : " + tds);
        if(tds.isValidListener())
            listeners.addElement(tds);
        else
            System.out.println("StatisticsManager listener invalido ---> " + tds);
    }
    
    /**
     * Lists each id and its listeners, printing "empty" for empty lists; the closing line always
     * reports the consumer as disabled, since this manager has no queue.
     */
    public String printUpdateListeners(){
        StringBuffer sb = new StringBuffer("-- StatisticsManager --\n");
        
        Enumeration<String> e = listnersMap.keys();
        int j = 0;
        while(e.hasMoreElements()){
            Object key = e.nextElement();
            sb.append("\t -- (" + j +")" +key + " --\n");
            Vector<UpdateListener> listeners = listnersMap.get(key);
            if ( listeners != null && listeners.size() != 0 ){
                for(int i=0;i<listeners.size();i++){
                    sb.append("\t\t(" + i +") " + listeners.get(i) + "\n");
                }
            }else
                sb.append("\t\tempty\n");
            
            j++;
        }
        sb.append("**** Consumer disable  ****\n");
        return sb.toString();
    }

    
    /**
     * Runnable that, after a delay, feeds a synthetic statistics row through the outer
     * update(DataI) on the thread that runs it.
     */
    public class SimulationRunnable implements Runnable{
        String statisticsId;
        String[] composition;
        long sleepTime;
        
        public SimulationRunnable(String stId, String[] ids, long sleepT){
            this.statisticsId = stId;
            this.composition = ids;
            this.sleepTime = sleepT;
        }

        public void run() {
            System.out.println("Entro in sleep");
            try {
                // An interrupt during the sleep is swallowed, and the row is then built and sent
                // at once.
                Thread.sleep(sleepTime);
            }
            catch (InterruptedException e) {
            }
            // Field 0 holds the id and fields 1 to 10 take composition[0] to composition[9].
            // composition therefore needs at least ten elements, or an
            // ArrayIndexOutOfBoundsException ends the run before any update is sent.
            ArrayData data = new ArrayData(25,new Object[11]);
            data.setFieldValue(0, statisticsId);
            data.setFieldValue(1, composition[0]);
            data.setFieldValue(2, composition[1]);
            data.setFieldValue(3, composition[2]);
            data.setFieldValue(4, composition[3]);
            data.setFieldValue(5, composition[4]);
            data.setFieldValue(6, composition[5]);
            data.setFieldValue(7, composition[6]);
            data.setFieldValue(8, composition[7]);
            data.setFieldValue(9, composition[8]);
            data.setFieldValue(10, composition[9]);
                  
            StatisticsManager.this.update(data);
        }
    }

}
