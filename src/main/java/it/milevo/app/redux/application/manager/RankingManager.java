/*
 * Bridges ranking data from the RankingHome back end to UpdateListener subscribers, keyed by a
 * filter string built from group, type and field. Snapshots come from retreiveRanking, which adds
 * a value taken from the stock anagraphic manager. Live changes arrive through the
 * DataTableListener update overloads and are converted with the Ranking DataFormat. They then
 * reach update(DataI) either directly or, when the application enables the manager queue, through
 * an UpdatesConsumer thread built with this manager as its worker. The listener map is guarded by
 * this object's monitor in subscribe, unsubscribe, the add/remove helpers and update(DataI), and
 * the upstream subscription is dropped once a filter has no listeners left.
 */
package it.milevo.app.redux.application.manager;

import it.milevo.app.redux.application.Application;
import it.milevo.app.redux.application.city.RankingHome;
import it.milevo.app.redux.data.ArrayData;
import it.milevo.app.redux.data.DataFormat;
import it.milevo.app.redux.data.DataI;
import it.milevo.app.redux.data.TableDataI;
import it.milevo.app.redux.data.UpdatableTableData;
import it.milevo.app.redux.table.UpdateListener;
import it.milevo.app.redux.util.DataTableDataFormatUtil;
import it.milevo.app.redux.util.UpdatesConsumer;
import it.milevo.app.redux.util.UpdatesWorker;
import it.milevo.util.datastore.DataTable;
import it.milevo.util.datastore.DataTableListener;
import it.milevo.util.logging.LoggingService;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class RankingManager implements DataTableListener,UpdatesWorker{

    private Application 	application;
    private DataFormat 		rankingDataFormat;
    private RankingHome     rankingHome;

    /**
     * Maps each filter from createStringFilter to a Vector of UpdateListeners; an entry is created
     * on first registration and stays in the map, possibly empty, after its listeners are removed.
     */
    private Hashtable 		listnersMap = new Hashtable();

    /**
     * Last DataTable seen by the update overloads; its key columns and its column mappings to the
     * Ranking format are cached in the next three fields and rebuilt whenever a different table
     * instance sends an update.
     */
    private DataTable rankingDataTable;
    private int[] map;
    private int[][] arrMap;
    private byte[] keysColsIndex;

    // Optional queue that makes updates asynchronous
    protected UpdatesConsumer consumer;
    protected Thread threadConsumer ;
    /**
     * Overwritten from the application in the constructor; when false, consumer and threadConsumer
     * stay null and every update is dispatched on the caller's thread.
     */
    protected boolean enableQueue = true;


    public RankingManager(Application appl, RankingHome rankingHome){
        application = appl;
        this.rankingHome = rankingHome;
        rankingDataFormat = application.getDataFormat("Ranking");

        enableQueue = application.isEnableManagerQueue();
        // The consumer gets this manager as its UpdatesWorker, and its thread starts here, before
        // any subscription exists.
        if ( enableQueue ){
            consumer = new UpdatesConsumer(this);
            threadConsumer = new Thread(consumer);
            threadConsumer.start();
        }

    }

    /**
     * Returns the current ranking rows for the triple, or null when the home returns none or any
     * step throws; exceptions go to application.handleException.
     */
    public TableDataI retreiveRanking(String group, String type, String field){
        try {
        	System.out.println(" group = "+group+" type = "+type+" field = "+field);

//Applico  il DATAFORMAT ALLO STRUMENTO
            ArrayData[] data =(ArrayData[]) (rankingHome.retreiveRanking(group, type, field, application.getDataFormat("Ranking")));
            if ( data != null ){
                String[] instruments = new String[data.length];
                // Field 6 of each ranking row holds the instrument id used to look up the
                // anagraphic rows.
                for (int i = 0; i < data.length; i++) {
                    instruments[i] = (String)data[i].getFieldValue(6);
                }
                TableDataI anags = application.getStockAnagManager().getAnagFromInstrumentIds(instruments);
                // Copies field 6 of anagraphic row i into field 15 of ranking row i, so this
                // relies on getAnagFromInstrumentIds returning rows in the same order and count as
                // the ids passed; e.g. ids {X, Y} must come back as the row for X, then the row
                // for Y.
                for (int i = 0; i < data.length; i++) {
                    data[i].setFieldValue(15, anags.getRowData(i).getFieldValue(6));
                }
            }

            return (data == null) ? null : new UpdatableTableData((int)14,data);
        }
        catch (Exception e){
            application.handleException(e);
            return null;
        }
    }

    /**
     * Registers upl under the filter and asks the home to subscribe this manager for the same
     * triple; the home is called on every valid registration, not only the first. An invalid
     * listener is only printed, yet its empty list is still created and the filter is still
     * returned.
     */
    public synchronized String subscribe(String group, String type, String field, UpdateListener upl){
        String filter = createStringFilter(group, type, field);
        Vector listeners = (Vector) listnersMap.get(filter);
        if (listeners == null){
            listeners = new Vector();
            listnersMap.put(filter,listeners);
        }
        if(LoggingService.getDefaultLogger().isLoggingDebug())
            LoggingService.getDefaultLogger().logDebug(this,"RankingManager subscribe filter : "+ filter + " listener : " + upl);
        if (upl.isValidListener()){
            listeners.addElement(upl);
            try{
                rankingHome.subscribeRanking(  group, type, field, this);
            }
            catch(Exception e){
                e.printStackTrace();
            }
        }else{
            System.out.println("RankingManager listener invalido ---> " + upl);
        }
        return filter;
    }

    /**
     * Removes tds, then drops the upstream subscription when no listener remains for the filter,
     * including when the filter was never registered; the empty Vector is left in listnersMap.
     */
    public synchronized void unsubscribe(String group, String type, String field, UpdateListener tds){
        String filter = createStringFilter(group, type, field);
        Vector listeners = (Vector) listnersMap.get(filter);
        if (listeners != null) {
            listeners.remove(tds);
            if(LoggingService.getDefaultLogger().isLoggingDebug())
                LoggingService.getDefaultLogger().logDebug(this, "RankingManager unsubscribe remove for item : " + filter + " listener : " + tds + " others : " + listeners.size());
        }

        if (listeners == null || listeners.size() == 0){
            try{
                if(LoggingService.getDefaultLogger().isLoggingDebug())
                    LoggingService.getDefaultLogger().logDebug(this, "UNSUBSCRIBE : " + filter);
                rankingHome.unsubscribeRanking(group, type, field, this);
            }
            catch(Exception e){
                e.printStackTrace();
            }

        }
    }

    public void asyncUpdate(DataTable dataTable, Object[] values) {
        update(dataTable,values);
    }



    /**
     * Full-row path: refreshes the cached mapping if the source table changed and converts values
     * to a DataI in the Ranking format. The row is then queued for the consumer thread, which is
     * interrupted, or dispatched at once when the queue is off. Exceptions are printed and the
     * update is dropped.
     */
    public void update(DataTable dataTable, Object[] values) {

        try {
            if  (rankingDataTable == null || rankingDataTable != dataTable) {
                rankingDataTable = dataTable;
                keysColsIndex = dataTable.getTableMetaData().getDataTableKeysIndex();
                map = DataTableDataFormatUtil.getDataTable2DataFormatMap(rankingDataFormat, dataTable);
                arrMap = DataTableDataFormatUtil.getDataTable2DataFormatArrayMap(rankingDataFormat, dataTable);

            }
            DataI data = DataTableDataFormatUtil.convertUpdate2DataI(rankingDataFormat,keysColsIndex,map,arrMap,values);
            if (enableQueue){
                consumer.add(data);
                threadConsumer.interrupt();
            }else
                update(data);
        }
        catch (Exception e) {
            e.printStackTrace();
        }

    }


    // table.update(DataTable source, Object[] key, byte[] columnIndex, Object[] values)
    public void update(DataTable dataTable, Object[] keyValues, byte[] columnsIndex, Object[] values) {

        // Same cache refresh as the full-row overload, but with no try/catch, so a conversion
        // failure propagates to the caller.
        if  (rankingDataTable==null || rankingDataTable!= dataTable){
            rankingDataTable = dataTable;
            keysColsIndex = dataTable.getTableMetaData().getDataTableKeysIndex();
            map = DataTableDataFormatUtil.getDataTable2DataFormatMap(rankingDataFormat, dataTable);
            arrMap = DataTableDataFormatUtil.getDataTable2DataFormatArrayMap(rankingDataFormat, dataTable);

        }
        DataI data = DataTableDataFormatUtil.convertUpdate2DataI(rankingDataFormat,keysColsIndex,map,arrMap,keyValues,columnsIndex,values);
        if (enableQueue){
            consumer.add(data);
            threadConsumer.interrupt();
        }else
            update(data);
    }

    // table.update(DataTable source, Object[] key, byte columnIndex, Object value)
    public void update(DataTable dataTable, Object[] keyValues, byte columnIndex, Object value) {

        // This single-column path converts straight from the DataTable and neither reads nor
        // updates the cached mapping.
        DataI data = DataTableDataFormatUtil.convertUpdate2DataI(rankingDataFormat,dataTable,keyValues,columnIndex,value);
        if (enableQueue){
            consumer.add(data);
            threadConsumer.interrupt();
        }else
            update(data);
    }


    /**
     * Fields 1, 2 and 3 give group, type and field, which rebuild the subscription filter. The row
     * is cloned once, and that same clone goes to every listener of the filter.
     */
    public synchronized void update(DataI rankingData){
        try {
            String group	= (String) rankingData.getFieldValue(1);
            String type		= (String) rankingData.getFieldValue(2);
            String field	= (String) rankingData.getFieldValue(3);

            String filter = createStringFilter(group,type,field);
            if (filter != null){
                Vector listeners = (Vector) listnersMap.get(filter);
                ArrayData ranking = (ArrayData)rankingData.clone();
                if (listeners != null) {
                    Vector invalidListeners = null;
                    for (int i=0; i<listeners.size(); i++){
                        UpdateListener tds = (UpdateListener) listeners.elementAt(i);
                        if (tds != null){
                            int error = tds.update(ranking,rankingDataFormat.getKeyFieldIndex());
                            // -1000: the listener is no longer valid
                            if(error == -1000){
                                if(invalidListeners == null)
                                    invalidListeners  = new Vector();
                                invalidListeners.add(tds);
                            }
                        }
                    }
                    // Invalid listeners are removed only after the loop, so the Vector does not
                    // shrink while it is indexed; removeUpdateListner re-enters this object's
                    // monitor, which Java allows for the thread already holding it.
                    for(int i=0; invalidListeners != null && i<invalidListeners.size(); i++){
                        UpdateListener updLis = (UpdateListener)invalidListeners.get(i);
                        if(LoggingService.getDefaultLogger().isLoggingError())
                            LoggingService.getDefaultLogger().logError(this,"RankingManager : Rimuovo un listener invalido ---> " + updLis);
                        this.removeUpdateListner(filter,updLis);
                    }

                }
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Drops one listener without touching the upstream subscription, even if the list becomes
     * empty; update(DataI) uses it to discard listeners that returned -1000.
     */
    public synchronized void removeUpdateListner(String filter, UpdateListener tds){
        Vector listeners = (Vector) listnersMap.get(filter);
        if(listeners != null){
            if(LoggingService.getDefaultLogger().isLoggingDebug())
                LoggingService.getDefaultLogger().logDebug(this, "RankingManager removeListener remove for item : " + filter + " listener : " + tds);
            listeners.remove(tds);
        }
    }

    /**
     * Local-only counterpart of subscribe: a valid listener is registered without asking the home
     * to subscribe, so it gets updates only if the filter is already subscribed upstream.
     */
    public synchronized void addUpdateListner(String filter,UpdateListener tds){
        Vector listeners = (Vector) listnersMap.get(filter);
        if (listeners == null){
            listeners = new Vector();
            listnersMap.put(filter,listeners);
        }
        if(LoggingService.getDefaultLogger().isLoggingDebug())
            LoggingService.getDefaultLogger().logDebug(this, "RankingManager addUpdateListner add for item : " + filter + " listener : " + tds);
        if(tds.isValidListener())
            listeners.addElement(tds);
        else
            System.out.println("RankingManager listener invalido ---> " + tds);
    }


    /**
     * Delegates to the home; any exception goes to handleException and null is returned.
     */
    public String[][] getRankingGroupsList(){
        try{
            return rankingHome.getRankingGroupsList();
        }
        catch(Exception e){
            application.handleException(e);
        }
        return null;
    }

    /**
     * Each row pairs a field code with a label: "2" with the VAR_PERC_LABEL resource string and
     * "1" with CC_volume.
     */
    public String[][] getRankingFiledsList(){
        String[][] rankingFields = new String[][]{
                {"2",application.getResourceString("VAR_PERC_LABEL")},
                {"1",application.getResourceString("CC_volume")}
        };
        return rankingFields;
    }

    public String getBestFlag(){
        return "B";
    }

    public String getWorstFlag(){
        return "W";
    }

    /**
     * Plain concatenation with no separator, e.g. group "IT", type "B", field "2" give "ITB2"; a
     * null part appears as the text "null", so the result is never null.
     */
    public String createStringFilter(String group, String type, String field){
        return group + type + field;
    }


    /**
     * Falls back to 5 when the home reports zero or a negative depth.
     */
    public int getRankingDepth(){
        int depth = rankingHome.getRankingDepth();
        return (depth > 0) ? depth : 5 ;
    }


    /**
     * Builds a text dump of every filter and its listeners, prefixed by the consumer queue size
     * when the queue is on; empty lists print as "empty".
     */
    public String printUpdateListeners(){
        StringBuffer sb = new StringBuffer("-- RankingManager --\n");
        if ( enableQueue )
            sb.append("**** Consumer size = "+consumer.size()+" ****\n");
        else
            sb.append("**** Consumer disable  ****\n");

        Enumeration e = listnersMap.keys();
        int j = 0;
        while(e.hasMoreElements()){
            Object key = e.nextElement();
            sb.append("\t -- (" + j +")" +key + " --\n");
            Vector listeners = (Vector)listnersMap.get(key);
            if ( listeners != null && listeners.size() != 0 ){
                for(int i=0;i<listeners.size();i++){
                    sb.append("\t\t(" + i +") " + listeners.get(i) + "\n");
                }
            }else
                sb.append("\t\tempty\n");

            j++;
        }
        return sb.toString();
    }

}
