package it.milevo.app.redux.server.datastore.ranking;

import it.milevo.app.redux.server.agents.RankingAgent;
import it.milevo.util.DataTools;
import it.milevo.util.IWException;
import it.milevo.util.datastore.ColumnMetaData;
import it.milevo.util.datastore.DataStoreTrojan;
import it.milevo.util.datastore.DataTableImpl;
import it.milevo.util.datastore.DataTableListener;
import it.milevo.util.datastore.DataTableXmlUtil;
import it.milevo.util.datastore.TableMetaData;

import java.util.Dictionary;

/**
 * La key per definire un realtime ranking è un array di 3 elementi:
 * <br> - il Ranking Group Id, ovvero il gruppo di ranking supportato
 * <br> - il Ranking Type, ovvero il tipo di ranking all'interno del gruppo
 * <br> - il Ranking Field Id, ovvero l'id del campo che determina il ranking
 * <br><br> Attraverso il chiamante (Thread interno) il datatable effettua pull dei ranking e li pusha ai client
 * interessati; opzionalmente, attraverso il datatable towards client, è possibile effettuare il pull del ranking
 * (senza effettuare la sottoscrizione)
 */
public class RankingDataTable extends DataTableImpl {

    /**
     * Column metadata attribute naming the key to read from the agent's dictionaries. When it is
     * absent, the column id is used instead.
     */
    private String PROVIDER_ID_ATTRIBUTE_NAME = "PROVIDERID";

    /**
     * Columns 0-3 are filled locally and never read from the agent: the three subscription key
     * parts and the zero-based position.
     */
    private int RANKING_GROUP_ID_INDEX = 0;
    private int RANKING_TYPE_INDEX = 1;
    private int RANKING_FIELD_INDEX = 2;
    private int RANKING_POSITION_INDEX = 3;

    private String xmlMetaDataDefPath;
    /**
     * Milliseconds between pulls. The puller replaces non-positive values with 10000 before
     * waiting.
     */
    private long pullInterval = 10000;
    private int rankingDepth = 5;

    private RankingAgent rankingAgent;

    TableMetaData tableMetaData;
    DataStoreTrojan trojan = new DataStoreTrojan(this);
    Thread rankingPullerThread;

    @Override
    public TableMetaData getTableMetaData() {

        // Loaded lazily. A load failure is swallowed and leaves tableMetaData null, so the next
        // call tries again. RANKING_DEPTH is stored only after a successful load.
        if (tableMetaData == null) {
            if (xmlMetaDataDefPath != null) {
                try {
                    tableMetaData = DataTableXmlUtil.loadXmlMetaData(xmlMetaDataDefPath);
                    trojan.getAttributes().put("RANKING_DEPTH", new Integer(rankingDepth));
                } catch (IWException e) {
                }
            }
        }
        return tableMetaData;
    }

    protected void beforeStartDataTable() throws IWException {
        reset();
    }

    protected void afterStopDataTable() throws IWException {
        // Clearing the reference makes the puller's loop condition false. It exits once its
        // current wait ends.
        rankingPullerThread = null;
    }

    /**
     * Monitor shared by the puller's wait and setPullInterval's notifyAll.
     */
    Object dummy = new Object(); // per sincronizzare ...
    String[] cachedColumnsProviderId; // optimization cache ...
    long lastJobTime;
    boolean subscribeFilterFirstUpdatesDisabled;

    /**
     * Clears the provider id cache so it is rebuilt from current metadata. Any earlier puller sees
     * it is no longer current and exits after its wait.
     */
    public void reset() throws IWException {
        cachedColumnsProviderId = null;
        rankingPullerThread = new RankingPullerThread();
        rankingPullerThread.setDaemon(true);
        rankingPullerThread.start();
    }

    public void pullAndUpdate() {

        Object[][][] results;
        Object[][] keys;

        results = null;
        keys = getChannelsGroups().getChannelsKeys(getDefaultFilterId(3));
        if (keys != null && keys.length != 0) {
            
            results = new Object[keys.length][][];
            for (int i = 0; i < keys.length; i++) {

                // A malformed key leaves results[i] null, and the push loop below skips it.
                if (keys[i].length != 3) {
                    internalLogWarning("Sottoscrizione non valida, niente richiesta all'agent: " + DataTools.arrayToString(keys));
                    // Andiamo avanti sperando che con il prossimo giro tutto vada per il meglio ...
                } else {

                    String rankingGroupId = (String) keys[i][RANKING_GROUP_ID_INDEX];
                    String rankingType = (String) keys[i][RANKING_TYPE_INDEX];
                    String rankingField = (String) keys[i][RANKING_FIELD_INDEX];

                    // A failure on one ranking is only logged, so the remaining subscriptions are
                    // still served.
                    try {
                        results[i] = retreiveRanking(rankingGroupId, rankingType, rankingField, rankingDepth);
                    } catch (IWException iwe) {
                        internalLogDebug(iwe);
                    } catch (Exception e) {
                        internalLogWarning(e);
                    }
                }
            }

            // All rankings are fetched first and then pushed. Only rows with exactly the table's
            // column count are sent. Null or empty rows are skipped silently.
            for (int i = 0; i < results.length; i++) {
                if (results[i] != null && results[i].length > 0) {
                    for (int j = 0; j < results[i].length; j++) {
                        if (results[i][j] != null && results[i][j].length == getTableMetaData().getColumnsCount()) {
                            try {
                                update(this, results[i][j]);
                            } catch (Exception iwe) {
                                internalLogError(iwe);
                            }
                        } else if (results[i][j] != null && results[i][j].length > 0) {
                            internalLogWarning("Retreived incompatible row from agent: " + DataTools.arrayToString(results[i][j]));
                        }
                    }
                }
            }
        }
    } // -> pullAndUpdate

    /**
     * Expects exactly group id, type and field id as Strings. A non-String parameter is wrapped as
     * IWException 111000. Returns null when the agent has no ranking.
     */
    public Object[][] filter(Object[] params) throws IWException {
        if (params != null && params.length == 3) {
            try {
                Object[][] results = retreiveRanking((String) params[0], (String) params[1], (String) params[2], rankingDepth);
                return results;
            } catch (IWException iwe) {
                throw iwe;
            } catch (Exception e) {
                internalLogWarning(e);
                throw new IWException("Errore di sistema (Ranking Filter)", 111000, e);
            }
        } else {
            IWException iwe = new IWException("Parametri di filtro non validi, niente richiesta all'agent: " + DataTools.arrayToString(params));
            internalLogWarning(iwe.getMessage());
            throw iwe;
        }
    }

    @Override
    public void subscribeFilter(Object[] searchParams, DataTableListener listener) throws IWException {
        super.subscribeFilter(searchParams, listener);

        // Decides whether to push the ranking now or leave it to the puller. With a 10000 ms
        // interval and the last job 3000 ms ago, the next pull is 7000 ms away, which is at least
        // 5000, so the ranking is pushed now. At 6000 ms ago only 4000 ms remain, so nothing is
        // pushed. lastJobTime stays 0 until the puller first runs.
        if (subscribeFilterFirstUpdatesDisabled) return;
        // Durante la prima infilata di subscribe forse è già tardi per essere efficaci:
        if (lastJobTime <= 0 ||                         //prima infilata, dobbiamo andare per forza
                lastJobTime + pullInterval - System.currentTimeMillis() >= 5000) {  //oppure dovremmo aspettare più di 5 secondi per il prossimo job, optiamo per il nuovo subito;
            //altrimenti, ne usciamo senza apprezzabili modifiche ...
            Object[][] results = filter(searchParams);
            if (results == null) return;

            for (int i = 0; i < results.length; i++) {
                try {
                    if (results[i] != null && results[i].length > 0)
                        listener.update(this, results[i]);
                } catch (Exception e) {
                    internalLogError(e);
                }
            }
        } //else return ...
    }

    protected void onSubscribeFilter(Object[] searchParams) throws IWException {
        // no-op ...
    }

    protected void onUnsubscribeFilter(Object[] searchParams) throws IWException {
        // no-op ...
    }

    /**
     * Recupera una collecion di ranking (valori sotto forma di Object[] associati
     * ai nomi di colonna rappresentati sotto forma di String[]
     *
     * @param rankingGroupId  id del gruppo di ranking
     * @param rankingType     tipo del ranking
     * @param rankingFieldId  id del campo su cui viene effettuato il ranking
     */
    public Object[][] retreiveRanking(String rankingGroupId, String rankingType, String rankingFieldId) throws IWException {
        return retreiveRanking(rankingGroupId, rankingType, rankingFieldId, rankingDepth);
    }

    /**
     * Recupera una collecion di ranking (valori sotto forma di Object[] associati
     * ai nomi di colonna rappresentati sotto forma di String[]
     *
     * @param rankingGroupId   id del gruppo di ranking
     * @param rankingType      tipo del ranking
     * @param rankingFieldId   id del campo su cui viene effettuato il ranking
     * @param rankingDepthVar  profondità del ranking
     */
    public Object[][] retreiveRanking(String rankingGroupId, String rankingType, String rankingFieldId, int rankingDepthVar) throws IWException {
        // A non-positive depth falls back to the configured rankingDepth.
        if (rankingDepthVar <= 0) rankingDepthVar = rankingDepth;
        Dictionary[] dummyDict = null;
        dummyDict = rankingAgent.retrieveRanking(rankingGroupId, rankingType, new Integer(rankingDepthVar), rankingFieldId);
        if (dummyDict == null || dummyDict.length == 0) return null;
        Object[][] results = new Object[dummyDict.length][];

        // Row length equals the number of metadata columns, which is what pullAndUpdate requires
        // before update.
        String[] columnsProviderId = getColumnsProviderId();
        ColumnMetaData[] cMDs = getTableMetaData().getColumnsMetaData();
        for (int i = 0; i < dummyDict.length; i++) {
            // A null or empty dictionary leaves results[i] null.
            if (dummyDict[i] != null && dummyDict[i].size() > 0) {

                //vedi il datatable related xml ...
                results[i] = new Object[columnsProviderId.length];
                // Scompattiamo il resto ...
                results[i][RANKING_GROUP_ID_INDEX] = rankingGroupId;
                results[i][RANKING_TYPE_INDEX] = rankingType;
                results[i][RANKING_FIELD_INDEX] = rankingFieldId;

                // Position is zero-based and stored as a String; the third dictionary gets "2".
                results[i][RANKING_POSITION_INDEX] = "" + i;

                for (int j = 0; j < columnsProviderId.length; j++) {

                    if (j == RANKING_GROUP_ID_INDEX ||
                            j == RANKING_TYPE_INDEX ||
                            j == RANKING_FIELD_INDEX ||
                            j == RANKING_POSITION_INDEX
                            ) {/*SKIP, Non da provider ...*/} else {

                        if (columnsProviderId[j] != null)
                            results[i][j] = dummyDict[i].get(columnsProviderId[j]);
                        // If normalization fails, the raw provider value is kept and a warning is
                        // logged.
                        if (results[i][j] != null) {
                            try {
                                results[i][j] = DataTools.normalizeObjectsType(results[i][j], cMDs[j].getClassType());
                            } catch (Exception e) {
                                internalLogWarning(e);
                            }
                        }
                    }
                }
            }
        }
        return results;
    }

    public String[] getColumnsProviderId() {
        ColumnMetaData[] cMDs = getTableMetaData().getColumnsMetaData();
        // Built once and reused. It is rebuilt only when null or empty, and reset clears it.
        if (cachedColumnsProviderId == null || cachedColumnsProviderId.length == 0) {
            cachedColumnsProviderId = new String[cMDs.length];
            for (int i = 0; i < cMDs.length; i++) {
                cachedColumnsProviderId[i] = (String) cMDs[i].getAttribute(PROVIDER_ID_ATTRIBUTE_NAME);
                if (cachedColumnsProviderId[i] == null)
                    cachedColumnsProviderId[i] = cMDs[i].getId();
            }
        }
        return cachedColumnsProviderId;
    }

    public int getRankingDepth() {
        return rankingDepth;
    }

    public void setRankingDepth(int rankingDepth) {
        // Values of 1 or less become 5, so the depth is always at least 2. For example, 3 stays 3
        // and 1 becomes 5.
        if (rankingDepth <= 1) rankingDepth = 5;
        this.rankingDepth = rankingDepth;
        // Before the metadata is loaded the attribute is skipped here; getTableMetaData stores it
        // at load time.
        if (tableMetaData != null && trojan.getAttributes() != null)
            trojan.getAttributes().put("RANKING_DEPTH", new Integer(rankingDepth));
    }

    public RankingAgent getRankingAgent() {
        return rankingAgent;
    }

    public void setRankingAgent(RankingAgent rankingAgent) {
        this.rankingAgent = rankingAgent;
    }

    public long getLastJobTime() {
        return lastJobTime;
    }

    //CLASSES DEFINITION ...

    class RankingPullerThread extends Thread {

        @Override
        public void run() {

            internalLogInfo("Starting RankingPullerThread [" + getName() + "]");
            lastJobTime = System.currentTimeMillis();
            // Runs only while this thread is the current puller, so reset or stop ends it.
            while (rankingPullerThread == this) {
                try {
                    // While stopped or paused, no pull happens but the loop keeps waiting.
                    if (isStarted() && isPaused() == false) {
                        // With intervals of a minute or more the start is logged at info, and at
                        // debug otherwise.
                        if (pullInterval >= 60000)
                            internalLogInfo("Ranking, Update Starting!");
                        else
                            internalLogDebug("Ranking, Update Starting!");
                        pullAndUpdate();
                    }
                } catch (Exception e) {
                    internalLogWarning(e);
                }
                // wait(0) would block until notified and a negative timeout throws
                // IllegalArgumentException, so non-positive values are reset first.
                if (pullInterval <= 0)
                    pullInterval = 10000L;

                // lastJobTime marks the start of the wait, which subscribeFilter uses to estimate
                // the next pull.
                lastJobTime = System.currentTimeMillis();
                try {
                    synchronized (dummy) {
                        // setPullInterval's notifyAll ends the wait early, so a pull runs at once
                        // and the new interval applies afterwards.
                        dummy.wait(pullInterval);
                    }
                } catch (InterruptedException e) {
                    // An interrupt does not end the loop; only replacing rankingPullerThread does.
                    internalLogInfo("RankingPullerThread.wait: Interrupted!");
                }
            }
            internalLogInfo("Exiting RankingPullerThread [" + getName() + "]");
        }

    } // -> class RankingPullerThread ...

    public String getXmlMetaDataDefPath() {
        return xmlMetaDataDefPath;
    }

    public void setXmlMetaDataDefPath(String xmlMetaDataDefPath) {
        this.xmlMetaDataDefPath = xmlMetaDataDefPath;
    }

    public boolean isSubscribeFilterFirstUpdatesDisabled() {
        return subscribeFilterFirstUpdatesDisabled;
    }

    public void setSubscribeFilterFirstUpdatesDisabled(boolean subscribeFilterFirstUpdatesDisabled) {
        this.subscribeFilterFirstUpdatesDisabled = subscribeFilterFirstUpdatesDisabled;
    }

    public long getPullInterval() {
        return pullInterval;
    }

    public void setPullInterval(long pullInterval) {
        // Wakes the puller so the new interval takes effect without waiting out the old one.
        this.pullInterval = pullInterval;
        synchronized (dummy) {
            dummy.notifyAll();
        }
    }
}
