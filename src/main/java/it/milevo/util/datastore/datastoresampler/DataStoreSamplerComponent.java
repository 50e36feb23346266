/*
 * Builds an AWT panel for browsing a DataStore. The panel has a header with a Choice of DataTable
 * ids and key input fields, above a scroll pane that shows one DataTableSheet at a time. init
 * registers a logging listener on the WideComm channel, builds the header and queues netInit on
 * the default async executor; netInit starts the store if needed and fills the Choice. Picking an
 * entry fetches that DataTable, reuses or creates its cached sheet, swaps the sheet into the
 * scroll pane and rebuilds the key fields. Pressing Go passes the typed key strings to the current
 * sheet as a new row, and destroy detaches every cached sheet from its table.
 */
package it.milevo.util.datastore.datastoresampler;

import it.milevo.net.app.IWDynamoClientUtil;
import it.milevo.net.app.IWDynamoProxy;
import it.milevo.net.app.IWDynamoProxyImpl;
import it.milevo.net.widecomm.WideComm;
import it.milevo.net.widecomm.WideCommHttpURLClient;
import it.milevo.util.DataTools;
import it.milevo.util.IWException;
import it.milevo.util.SpecializedAdminListener;
import it.milevo.util.SpecializedPublisher;
import it.milevo.util.asyncjobs.AsyncJobExecutor;
import it.milevo.util.datastore.ColumnMetaData;
import it.milevo.util.datastore.DataStore;
import it.milevo.util.datastore.DataTable;
import it.milevo.util.datastore.TableMetaData;
import it.milevo.util.datastore.impl.IWDataStoreNetClient;
import it.milevo.util.logging.LoggingService;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Choice;
import java.awt.Frame;
import java.awt.Label;
import java.awt.Panel;
import java.awt.ScrollPane;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * This is a sampler component for the IWDataStore package.
 */
public class DataStoreSamplerComponent extends Panel {

    /**
     * Server-side path that the two-argument constructor passes to IWDataStoreNetClient to reach
     * the remote data store.
     */
    public static final String REMOTE_DATA_STORE_SERVER_BEAN_PATH = "/it/milevo/app/redux/datastore/IWDataStoreNetServer";

    IWDynamoProxy iwDynamoProxy;
    /**
     * Kept so init can register its event listener; the default constructor also hands the proxy
     * and this channel to the net client.
     */
    WideComm wideComm;

    /**
     * Source of table ids and DataTables; netInit starts it only if it is not already started.
     */
    DataStore dataStore;

    /**
     * Sheet shown in tableScrollPane and the target of doDataTableJob; it stays null until a table
     * is first selected.
     */
    DataTableSheet currentDataTableSheet;
    /**
     * Cache of sheets keyed by table id, filled by getDataTableSheet, so reselecting a table shows
     * its existing sheet instead of a fresh one.
     */
    Hashtable dataTableSheetsDict = new Hashtable();

    Panel headerPanel;
    Panel dataStorePanel;
    Panel inputKeysPanel;

    /**
     * Lists the table ids behind a blank entry at index 0.
     */
    Choice dataTableList;

    /**
     * Builds a network client to the remote store at REMOTE_DATA_STORE_SERVER_BEAN_PATH; nothing
     * is started until netInit runs.
     */
    public DataStoreSamplerComponent(WideComm wideComm, IWDynamoProxy iwDynamoProxy) {
        this.iwDynamoProxy = iwDynamoProxy;
        this.wideComm = wideComm;
        this.dataStore = new IWDataStoreNetClient(iwDynamoProxy, wideComm, REMOTE_DATA_STORE_SERVER_BEAN_PATH);
    }

    /**
     * Uses the given store as is, while the WideComm channel is still needed by init for its
     * listener.
     */
    public DataStoreSamplerComponent(WideComm wideComm, IWDynamoProxy iwDynamoProxy, DataStore dataStore) {
        this.iwDynamoProxy = iwDynamoProxy;
        this.wideComm = wideComm;
        this.dataStore = dataStore;
    }

    /**
     * Test method to sample this component
     */
    public static void main(String[] args) throws IWException, Exception {
        // Standalone demo: gets a new session id from the server, builds the proxy and the HTTP
        // WideComm client on that session, starts reading, then shows the sampler in a 400x400
        // frame.
        final String dynamoHome = "http://devserver.example:18848";

        final String sessionIdName = "sessionid";
        final String iwDynamoServletStrPath = "/IWDynamoReduxServlet.dyn";
        final String wideCommServletStrPath = "/WideCommReduxServlet.dyn";
        final String sessionValue = IWDynamoClientUtil.getDynamoNewSessionId(dynamoHome, sessionIdName);
        IWDynamoProxy iwDynamoProxy = new IWDynamoProxyImpl(dynamoHome + iwDynamoServletStrPath, sessionIdName, sessionValue);
        URL wideCommServletURL = null;

        // A malformed URL ends the demo, since the channel cannot be built without it.
        try {
            wideCommServletURL = new URL(dynamoHome + wideCommServletStrPath);
        } catch (Exception e) {
            e.printStackTrace();
            System.exit(0);
        }

        // Uses the same session name and value as the proxy, so both connections share one server
        // session.
        WideCommHttpURLClient wideComm = new WideCommHttpURLClient(wideCommServletURL, 5000L, -1, 6000L, sessionIdName, sessionValue);
        DataStoreSamplerComponent datastoreSampler = new DataStoreSamplerComponent(wideComm, iwDynamoProxy);
        // Started before init, so the channel is already reading when the queued netInit reaches
        // the store.
        wideComm.startReading();
        datastoreSampler.init();

        Frame myFrame = new Frame("Bongolito");

        myFrame.setLayout(new BorderLayout());

        myFrame.add(datastoreSampler, BorderLayout.CENTER);

        myFrame.setSize(400, 400);
        myFrame.show();

        LoggingService.getDefaultLogger().setLoggingDebug(true);

    }

    /**
     * Index of the Choice entry currently shown; fillDataTablesList resets it to the blank entry
     * 0.
     */
    int currentListIndex = 0;

    /**
     * Parallel arrays rebuilt by resetInputArea, with one label and one field per key column of
     * the selected table.
     */
    Label[] keysLabels;
    TextField[] keysTextFields;
    /**
     * Created once and reused; its listener reads whichever fields exist at click time.
     */
    Button goButton;

    /**
     * Builds the header with the label and table Choice on top and, below them, the key input
     * panel that resetInputArea fills.
     */
    private Panel initHeaderPanel() {

        BorderLayout layout = new BorderLayout();
        this.dataTableList = new Choice();
        headerPanel = new Panel();
        headerPanel.setLayout(layout);

        dataStorePanel = new Panel();
        dataStorePanel.add(new Label("DataStore"));

        dataStorePanel.add(dataTableList);
        headerPanel.add(dataStorePanel, BorderLayout.NORTH);
        this.inputKeysPanel = new Panel();
        headerPanel.add(inputKeysPanel, BorderLayout.CENTER);

        // Switches the shown sheet when another DataTable is selected
        ItemListener itemListener = new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent e) {
                LoggingService.getDefaultLogger().logDebug(this, "" + dataTableList.getSelectedIndex());
                // Acts only when the selection changes, so reselecting the shown table does not
                // rebuild its key fields.
                if (currentListIndex != dataTableList.getSelectedIndex()) {

                    currentListIndex = dataTableList.getSelectedIndex();
                    // Fetches the table, reuses or creates its sheet and replaces the scroll
                    // pane's contents with it; an IWException from the store leaves the previous
                    // sheet and key fields shown.
                    try {
                        DataTable dataTable = dataStore.getDataTable(dataTableList.getSelectedItem());
                        currentDataTableSheet = getDataTableSheet(dataTable, true);
                        tableScrollPane.removeAll();
                        tableScrollPane.add(currentDataTableSheet);
                        resetHeader(dataTable);
                    } catch (IWException e1) {
                    }
                }
            }
        };

        dataTableList.addItemListener(itemListener);
        return headerPanel;
    }

    /**
     * Collects the key column ids in the order of the table's key index, rebuilds the input fields
     * from them, then lays out the scroll pane again so the new sheet appears.
     */
    private void resetHeader(DataTable dataTable) {
        TableMetaData tableMetaData = dataTable.getTableMetaData();
        String[] idsList = new String[tableMetaData.getDataTableKeysIndex().length];
        ColumnMetaData[] colsMD = tableMetaData.getColumnsMetaData(tableMetaData.getDataTableKeysIndex());
        for (int i = 0; i < colsMD.length; i++) {
            idsList[i] = colsMD[i].getId();
        }
        this.resetInputArea(idsList);

        tableScrollPane.validate();
        tableScrollPane.doLayout();
    }

    /**
     * Removes the old labels and fields in pairs, then adds one label and field per key id and
     * appends Go last; for example, keys {a,b} give "a:" [field] "b:" [field] Go.
     */
    private void resetInputArea(String[] keysIds) {

        // Null only before the first table is chosen.
        if (keysTextFields != null) {
            for (int i = 0; i < keysTextFields.length; i++) {
                this.inputKeysPanel.remove(keysLabels[i]);
                this.inputKeysPanel.remove(keysTextFields[i]);
            }
        }

        // Removed here and re-added below so the button always follows the new fields.
        if (goButton != null) this.inputKeysPanel.remove(goButton);

        keysLabels = new Label[keysIds.length];
        keysTextFields = new TextField[keysIds.length];

        for (int i = 0; i < keysIds.length; i++) {
            keysLabels[i] = new Label(keysIds[i] + ":");
            keysTextFields[i] = new TextField(10);
            this.inputKeysPanel.add(keysLabels[i]);
            this.inputKeysPanel.add(keysTextFields[i]);

        }

        // The listener is attached only when the button is first created, so a click never
        // triggers more than one job.
        if (goButton == null) {
            goButton = new Button("Go");
            ActionListener actionListener = new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {

                    // A table with no key columns leaves an empty array, so no job is sent.
                    if (keysTextFields == null || keysTextFields.length == 0) {
                        LoggingService.getDefaultLogger().logWarning(this, "Invalid Keys TextField ");
                    } else {
                        // Key values are sent as the raw typed text, in key-column order.
                        String[] params = new String[keysTextFields.length];
                        for (int i = 0; i < keysLabels.length; i++) {
                            params[i] = keysTextFields[i].getText();

                        }

                        // An IWException from the sheet or the store is dropped without feedback.
                        try {
                            doDataTableJob(params);
                        } catch (IWException e1) {
                        }
                    }

                    LoggingService.getDefaultLogger().logDebug(this, "" + e);
                }
            };
            goButton.addActionListener(actionListener);
        }

        inputKeysPanel.add(goButton);

        // Revalidates the whole sampler so the changed header is laid out.
        validate();

    }

    /**
     * Start a request to datastore with given parameters.
     *
     * @param params
     * @throws IWException
     */
    public void doDataTableJob(String[] params) throws IWException {
        // Adds the row to the current sheet, which either subscribes to it or fetches it once,
        // then lays out the scroll pane again so the new row shows.
        LoggingService.getDefaultLogger().logDebug(this, DataTools.arrayToString(params));
        DataTools.arrayToString(params);
        currentDataTableSheet.addNew(params);
        tableScrollPane.doLayout();

    }

    /**
     * Loads the list of DataTables in the datastore.
     */
    public void fillDataTablesList() {

        // Rebuilds the Choice from scratch with a blank first entry so no table is selected, and
        // resets currentListIndex to match.
        this.dataTableList.removeAll();

        this.dataTableList.addItem("");
        currentListIndex = 0;

        String[] list = this.dataStore.getDataTablesIds();
        LoggingService.getDefaultLogger().logDebug(this, DataTools.arrayToString(list));
        // A null id list leaves only the blank entry.
        if (list != null) {
            for (int i = 0; i < list.length; i++) {
                this.dataTableList.addItem(list[i]);
            }
        }

        // Resets the Choice size so the following validate and layout of its panel size it afresh
        // for the new items.
        dataTableList.setSize(1, 1);
        dataTableList.validate();

        dataStorePanel.validate();
        dataStorePanel.doLayout();

    }

    /**
     * Lays out the nested header parts from the innermost outward, then the sampler itself;
     * initHeaderPanel must have run first, because these fields are null before it.
     */
    public void doLayout() {
        dataTableList.doLayout();
        dataStorePanel.doLayout();
        headerPanel.doLayout();
        super.doLayout();
    }

    /**
     * Follows the same inner-to-outer order and has the same precondition as doLayout.
     */
    public void validate() {
        dataTableList.validate();
        dataStorePanel.validate();
        headerPanel.validate();
        super.validate();
    }

    /**
     * Holds the sheet for the selected table; the Choice listener swaps its contents.
     */
    ScrollPane tableScrollPane = new ScrollPane(ScrollPane.SCROLLBARS_AS_NEEDED);

    public void init() throws IWException {
        BorderLayout layout = new BorderLayout();

        // Logs every general and channel-specific WideComm event at debug level only.
        SpecializedAdminListener adminListener = new SpecializedAdminListener() {
            @Override
            public void onPublisherEvent(SpecializedPublisher o, int eventCode, Object event) {
                LoggingService.getDefaultLogger().logDebug(this, "EventCode: " + eventCode + " = Event: " + event);
            }

            @Override
            public void onPublisherChannelSpecificEvent(SpecializedPublisher o, int eventCode, Object event, int channel) {
                LoggingService.getDefaultLogger().logDebug(this, "Channel: " + channel + " = EventCode: " + eventCode + " = Event: " + event);
            }
        };

        wideComm.addEventListener(adminListener);

        // Built before netInit is queued, because netInit fills the Choice and panel created here.
        initHeaderPanel();


        // Runs netInit through the executor so init returns without waiting for the store to
        // start.
        ayncNetInit();

        this.setLayout(layout);
        this.add(headerPanel, BorderLayout.NORTH);
        this.add(tableScrollPane, BorderLayout.CENTER);

        doLayout();

        // Lays out the sheet again whenever the sampler is resized.
        ComponentListener cListener = new ComponentAdapter() {
            public void componentResized(ComponentEvent e) {
                tableScrollPane.validate();
                tableScrollPane.doLayout();
            }
        };

        this.addComponentListener(cListener);

    }

    /**
     * Starts the store only when it is not already started, so calling this again only reloads the
     * table list; the job executor invokes it by name.
     */
    public void netInit() throws IWException {
        if (!dataStore.isStarted()) dataStore.startDataStore();
        fillDataTablesList();
    }

    /**
     * Queues netInit by method name on the default executor; a failure to schedule it is logged
     * instead of thrown.
     */
    public void ayncNetInit() {
        try {
            AsyncJobExecutor.getDefaultJobExecutor().doJob(this, "netInit", null, null, 5);
        } catch (Exception e) {
            LoggingService.getDefaultLogger().logError(this, e);
        }
    }


    /**
     * Stop all resources consumed by the sampler.
     */
    public void destroy() {
        // Passing null unsubscribes each cached sheet from its table and resets it.
        Enumeration e = dataTableSheetsDict.elements();
        while (e.hasMoreElements()) {
            ((DataTableSheet) e.nextElement()).setDataTale(null);
        }
        // Only the sheet that is currently shown is told to stop blinking.
        if (currentDataTableSheet != null) {
            currentDataTableSheet.stopBlink();
        }
    }

    /**
     * Returns the cached sheet for the table's id; with create true a missing sheet is built and
     * cached, with false it returns null. The method is synchronized so the lookup and the insert
     * happen together.
     */
    private synchronized DataTableSheet getDataTableSheet(DataTable dataTable, boolean create) {
        String id = dataTable.getTableMetaData().getId();

        DataTableSheet result = (DataTableSheet) dataTableSheetsDict.get(id);

        if (result == null && create) {
            result = new DataTableSheet(dataTable);
            dataTableSheetsDict.put(id, result);
        }

        return result;
    }

}
