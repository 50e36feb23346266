/*
 * Presents a wrapped DataTable under its own column layout, loaded lazily from XML metadata, by
 * mapping each view column to the wrapped column whose id equals its PROVIDERID attribute or, when
 * that is absent, its own id. Reads (get, multipleGet, filter, search) and subscriptions are
 * forwarded to the wrapped table, with this view passed as the listener. Rows and column indexes
 * that come back through the update methods are remapped into the view's layout and re-published
 * with the view as source. Two byte maps built by resetConvCols, one per direction, are shared by
 * every conversion and are rebuilt on start once the wrapped table is running.
 */
package it.milevo.util.datastore;

import it.milevo.util.DataTools;
import it.milevo.util.IWException;

public class DataTableSubView extends DataTableImpl
{

    /**
     * Table whose data the view exposes; the forwarding methods need it set, and several of them
     * return null when it is absent.
     */
    DataTable dataTable;
    /**
     * When true, starting this view first starts the wrapped table if it is not running;
     * propagateStop does the same for stopping.
     */
    boolean propagateStart;
    boolean propagateStop;

    /**
     * Paths of the XML files describing this view's columns, read by getTableMetaData until a load
     * succeeds.
     */
    private String[] xmlMetaDataDefPath;
    public final String PIPED_DATATABLES_IDS = "PIPED_DATATABLES_IDS";

    public DataTableSubView() {
    }

    public DataTableSubView(final DataTable dataTable, final String[] xmlMetaDataDefPath) {
	this.dataTable = dataTable;
	this.xmlMetaDataDefPath = xmlMetaDataDefPath;
    }

    /**
     * Start hook: fails with 112000 or 112003 when there is no wrapped table or it lacks metadata,
     * then optionally starts it. Column maps are rebuilt only if the wrapped table is running, so
     * with propagateStart off and a stopped wrapped table they are built lazily on first use
     * instead.
     */
    protected void beforeStartDataTable() throws IWException {
	if (this.dataTable == null) {
	    throw new IWException(" No wrapped DataTable", 112000);
	}
	if (this.dataTable.getTableMetaData() == null) {
	    throw new IWException(" DataTable has no MetaData", 112003);
	}
	if (this.propagateStart && !this.dataTable.isStarted()) {
	    this.dataTable.startDataTable();
	}
	if (this.dataTable instanceof DataTableImpl) {
	    // share the filters of the wrapped table
	    this.dataFilters = ((DataTableImpl)this.dataTable).dataFilters;
	}

	if (this.dataTable.isStarted()) {
	    resetConvCols();
	}
    }

    /**
     * Stops the wrapped table only when propagateStop is set and it is still running.
     */
    public void afterStopDataTable() throws IWException {
	if (this.dataTable != null && this.propagateStop && this.dataTable.isStarted()) {
	    this.dataTable.stopDataTable();
	}
    }

    public DataTable getDataTable() {
	return this.dataTable;
    }

    public void setDataTable(final DataTable dataTable) {
	this.dataTable = dataTable;
    }

    /**
     * Availability checks use this view's metadata, not the wrapped table's; the wrapped row comes
     * back in its own column order and fullConvert reorders it into the view's.
     */
    public Object[] get(final Object[] keyValues) throws IWException {
	if (!getTableMetaData().getTransactionalGetAvailable()) {
	    throw new IWException("Transactional get not allowed!", 112006);
	}
	if (!isStarted()) {
	    throw new IWException("PipedDataTable not started!", 112007);
	}
	return (this.dataTable == null) ? null : fullConvert(this.dataTable.get(keyValues));
    }

    public Object[] get(final Object[] keyValues, final byte[] columnsIndex) throws IWException {
	if (!getTableMetaData().getTransactionalGetAvailable()) {
	    throw new IWException("Transactional get not allowed!", 112006);
	}
	if (!isStarted()) {
	    throw new IWException("PipedDataTable not started!", 112007);
	}
	// A null column list is passed through unchanged and the full-row conversion is applied to the
	// reply.
	if (this.dataTable == null || columnsIndex == null) {
	    return (this.dataTable == null) ? null : fullConvert(this.dataTable.get(keyValues, columnsIndex));
	}
	// Translate this view's column indexes to the wrapped table's and realign the partial row.
	final byte[] intExt = getConvColsIntExtBuf();
	// Null when the maps could not be built because either table lacks metadata.
	if (intExt == null) {
	    return null;
	}
	// Example: with view-to-wrapped map [2,0], request [1,0] becomes wrapped request [0,2], and a
	// reply [x,a] is placed back as [x,a], one value per requested view column. Requested columns
	// that are negative, out of range or unmapped are left out of the wrapped request and stay
	// null in the result.
	final byte[] extCols = new byte[columnsIndex.length];
	int len = 0;
	for (int i = 0; i < columnsIndex.length; i++) {
	    if (columnsIndex[i] >= 0 && columnsIndex[i] < intExt.length && intExt[columnsIndex[i]] >= 0) {
		extCols[len++] = intExt[columnsIndex[i]];
	    }
	}
	final Object[] extValues = this.dataTable.get(keyValues, java.util.Arrays.copyOf(extCols, len));
	if (extValues == null) {
	    return null;
	}
	final Object[] values = new Object[columnsIndex.length];
	len = 0;
	for (int i = 0; i < columnsIndex.length; i++) {
	    if (columnsIndex[i] >= 0 && columnsIndex[i] < intExt.length && intExt[columnsIndex[i]] >= 0) {
		// A reply shorter than the wrapped request leaves the remaining mapped positions null
		// instead of failing.
		values[i] = (len < extValues.length) ? extValues[len] : null;
		len++;
	    }
	}
	return values;
    }

    /**
     * Each returned row is converted separately with fullConvert; filter and search below do the
     * same.
     */
    public Object[][] multipleGet(final Object[][] keysValuesArr) throws IWException {
	if (!getTableMetaData().getTransactionalGetAvailable()) {
	    throw new IWException("Transactional get not allowed!", 112006);
	}
	if (!isStarted()) {
	    throw new IWException("PipedDataTable not started!", 112007);
	}
	return (this.dataTable == null) ? (Object[][]) null : fullMultipleConvert(this.dataTable.multipleGet(keysValuesArr));
    }

    public Object[][] filter(final Object[] filterValues) throws IWException {
	if (!getTableMetaData().getTransactionalFilterAvailable()) {
	    throw new IWException("Transactional filter not allowed!", 112006);
	}
	if (!isStarted()) {
	    throw new IWException("PipedDataTable not started!", 112007);
	}
	return (this.dataTable == null) ? (Object[][]) null : fullMultipleConvert(this.dataTable.filter(filterValues));
    }

    public Object[][] search(final String filterId, final Object[] filterValues) throws IWException {
	// Search is gated by the same filter-availability flag that filter uses.
	if (!getTableMetaData().getTransactionalFilterAvailable()) {
	    throw new IWException("Transactional search not allowed!", 112006);
	}
	if (!isStarted()) {
	    throw new IWException("PipedDataTable not started!", 112007);
	}
	return (this.dataTable == null) ? (Object[][]) null : fullMultipleConvert(this.dataTable.search(filterId, filterValues));
    }

    public void refreshAllSubscriptions() throws IWException {
	this.dataTable.refreshAllSubscriptions();
    }

    /**
     * Subscription hooks forward to the wrapped table with this view as the listener, so changes
     * arrive through the update methods below; null keys or filter values are ignored and nothing
     * is forwarded.
     */
    protected void onMultipleSubscribe(final Object[][] keysValuesArr) throws IWException {
	if (isLoggingDebug()) {
	    internalLogDebug("=====================>PipedDataTable.onMultipleSubscribe( [" + makeKey(keysValuesArr) + "])");
	}
	if (keysValuesArr == null) {
	    return;
	}
	this.dataTable.multipleSubscribe(keysValuesArr, this);
    }

    protected void onMultipleUnsubscribe(final Object[][] keysValuesArr) throws IWException {
	if (isLoggingDebug()) {
	    internalLogDebug("=====================>PipedDataTable.onMultipleUnsubscribe( " + SimpleDataFilter.makeKey(keysValuesArr) + ")");
	}
	if (keysValuesArr == null) {
	    return;
	}
	this.dataTable.multipleUnsubscribe(keysValuesArr, this);
    }

    protected void onSubscribe(final Object[] keyValues) throws IWException {
	if (keyValues == null) {
	    return;
	}
	if (isLoggingDebug()) {
	    internalLogDebug("DataTablesubView onSubscribe keyValues = " + DataTools.arrayToString(keyValues));
	}
	this.dataTable.subscribe(keyValues, this);
    }

    protected void onUnsubscribe(final Object[] keyValues) throws IWException {
	if (isLoggingDebug()) {
	    internalLogDebug("PipedDataTable.onUnsubscribe(...)");
	}
	if (keyValues == null) {
	    return;
	}
	this.dataTable.unsubscribe(keyValues, this);
    }

    protected void onSubscribeSearch(final String filterId, final Object[] keyValues) throws IWException {
	if (keyValues == null) {
	    return;
	}
	this.dataTable.subscribeSearch(filterId, keyValues, this);
    }

    protected void onUnsubscribeSearch(final String filterId, final Object[] keyValues) throws IWException {
	if (keyValues == null) {
	    return;
	}
	this.dataTable.unsubscribeSearch(filterId, keyValues, this);
    }

    protected void onSubscribeFilter(final Object[] filterValues) throws IWException {
	if (filterValues == null) {
	    return;
	}
	this.dataTable.subscribeFilter(filterValues, this);
    }

    protected void onUnsubscribeFilter(final Object[] filterValues) throws IWException {
	if (filterValues == null) {
	    return;
	}
	this.dataTable.unsubscribeFilter(filterValues, this);
    }

    /**
     * View metadata, cached after the first successful load.
     */
    TableMetaData tableMetaData = null;
    /**
     * Indexed by wrapped-table column, holding the matching view column index or -1.
     */
    byte[] convColsExtIntBuf;
    /**
     * Indexed by view column, holding the matching wrapped-table column index or -1.
     */
    byte[] convColsIntExtBuf;

    /**
     * When the XML load throws, the error is discarded and the field stays null, so the next call
     * tries the load again.
     */
    public TableMetaData getTableMetaData() {
	if (this.tableMetaData == null && this.xmlMetaDataDefPath != null) {
	    try {
		this.tableMetaData = DataTableXmlUtil.loadXmlMetaData(this.xmlMetaDataDefPath);
	    } catch (IWException e) {
	    }
	}
	return this.tableMetaData;
    }

    /**
     * Builds both maps on first use; if either table is not set up, resetConvCols leaves them null
     * and the getters return null.
     */
    byte[] getConvColsExtIntBuf() {
	if (this.convColsExtIntBuf == null) {
	    resetConvCols();
	}
	return this.convColsExtIntBuf;
    }

    byte[] getConvColsIntExtBuf() {
	if (this.convColsIntExtBuf == null) {
	    resetConvCols();
	}
	return this.convColsIntExtBuf;
    }

    // Builds the index maps between the wrapped table's columns and this view's columns (-1 = unmapped)
    void resetConvCols() {
	// Returns without changing any existing maps when either side lacks metadata or the wrapped
	// table is missing.
	if (this.getTableMetaData() == null || this.getTableMetaData().columnsMetaData == null || this.dataTable == null
		|| this.dataTable.getTableMetaData() == null || this.dataTable.getTableMetaData().columnsMetaData == null) {
	    internalLogWarning("DataTable non impostato in modo corretto");
	    return;
	}
	final ColumnMetaData[] colsMD1 = getTableMetaData().columnsMetaData;
	final ColumnMetaData[] colsMD2 = this.dataTable.getTableMetaData().columnsMetaData;
	final byte[] dummy2 = new byte[colsMD2.length];
	final byte[] dummy1 = new byte[colsMD1.length];
	for (int i = 0; i < colsMD2.length; i++) {
	    dummy2[i] = -1;
	}
	for (int i = 0; i < colsMD1.length; i++) {
	    dummy1[i] = -1;
	}
	byte j;
	// Example: view columns [A, B with PROVIDERID X] over wrapped columns [X, Y, A] give
	// view-to-wrapped [2,0] and wrapped-to-view [1,-1,0]. The first wrapped column with a matching
	// id wins; if two view columns match the same wrapped column, the wrapped-to-view entry keeps
	// the later one.
	for (byte i = 0; i < colsMD1.length; i++) {
	    final String id = colsMD1[i].getId();
	    String convId = (String) colsMD1[i].getAttribute("PROVIDERID");
	    if (isLoggingDebug()) {
		internalLogDebug("====================================>" + id + "===>" + convId);
	    }
	    if (convId == null) {
		convId = id;
	    }

	    for (j = 0; j < colsMD2.length; j++) {
		if (colsMD2[j].getId() != null && colsMD2[j].getId().equals(convId)) {
		    dummy2[j] = i;
		    dummy1[i] = j;
		    break;
		}
	    }
	}
	this.convColsExtIntBuf = dummy2;
	this.convColsIntExtBuf = dummy1;
	if (isLoggingDebug()) {
	    internalLogDebug("====================================>" + DataTools.arrayToString(dummy1));
	}
	if (isLoggingDebug()) {
	    internalLogDebug("====================================>" + DataTools.arrayToString(dummy2));
	}
    }

    /**
     * Maps one wrapped-table column index to the view's, returning -1 when it is unmapped, too
     * large or no map exists.
     */
    byte convColumnIndex(final byte columnIndex) {
	final byte[] colConvs = getConvColsExtIntBuf();
	if (colConvs == null || columnIndex >= colConvs.length) {
	    internalLogWarning("Problema nella conversione degli indici [a]. " + columnIndex + " => " + DataTools.arrayToString(colConvs));
	    return -1;
	}
	return colConvs[columnIndex];
    }

    /**
     * Translates wrapped indexes to view indexes, dropping unmapped ones; with the example maps,
     * [1,0] becomes [1]. Returns null when nothing maps, and returns the input itself when it is
     * null or empty.
     */
    byte[] convColumnsIndex(final byte[] columnsIndex) {
	if (columnsIndex == null || columnsIndex.length == 0) {
	    return columnsIndex;
	}
	final byte[] colConvs = getConvColsExtIntBuf();
	if (colConvs == null || colConvs.length == 0) {
	    internalLogWarning("Problema nella conversione degli indici [b]. " + DataTools.arrayToString(columnsIndex) + " => "
		    + DataTools.arrayToString(colConvs));
	    return null;
	}
	int len = 0;
	for (int i = 0; i < columnsIndex.length; i++) {
	    if (columnsIndex[i] < colConvs.length && colConvs[columnsIndex[i]] >= 0) {
		len++;
	    }
	}
	if (len == 0) {
	    return null;
	}
	final byte[] convs = new byte[len];
	len = 0;
	for (int i = 0; i < columnsIndex.length; i++) {
	    if (columnsIndex[i] < colConvs.length && colConvs[columnsIndex[i]] >= 0) {
		convs[len++] = colConvs[columnsIndex[i]];
	    }
	}
	return convs;
    }

    /**
     * Keeps the values whose wrapped column survives convColumnsIndex, in the same order, so the
     * output lines up with that method's result; values [y,x] for columns [1,0] become [x].
     */
    Object[] convert(final byte[] columnsIndex, final Object[] values) {
	if (values == null || values.length == 0) {
	    return values;
	}
	final byte[] colConvs = getConvColsExtIntBuf();
	if (colConvs == null || colConvs.length == 0) {
	    internalLogWarning("Problema nella conversione degli indici [c]. " + DataTools.arrayToString(columnsIndex) + " => "
		    + DataTools.arrayToString(colConvs));
	    return null;
	}
	int len = 0;
	for (int i = 0; i < columnsIndex.length; i++) {
	    if (columnsIndex[i] < colConvs.length && colConvs[columnsIndex[i]] >= 0) {
		len++;
	    }
	}
	if (len == 0) {
	    return null;
	}
	final Object[] convsValues = new Object[len];
	len = 0;
	for (int i = 0; i < columnsIndex.length; i++) {
	    if (columnsIndex[i] < colConvs.length && colConvs[columnsIndex[i]] >= 0) {
		convsValues[len++] = values[i];
	    }
	}
	return convsValues;
    }

    /**
     * Builds a full view row from a full wrapped row: view column i takes the wrapped value at
     * view-to-wrapped[i], and unmapped view columns stay null. With the example maps, wrapped row
     * [x,y,a] becomes [a,x]. Returns null when no wrapped column maps at all.
     */
    Object[] fullConvert(final Object[] values) {
	if (values == null || values.length == 0) {
	    return values;
	}
	final byte[] colConvs = getConvColsExtIntBuf();
	if (colConvs == null || colConvs.length == 0) {
	    internalLogWarning("Problema nella conversione degli indici [d].  => " + DataTools.arrayToString(colConvs));
	    return null;
	}
	int len = 0;
	for (int i = 0; i < colConvs.length; i++) {
	    if (colConvs[i] >= 0) {
		len++;
	    }
	}
	if (len == 0) {
	    return null;
	}
	final Object[] convsValues = new Object[getConvColsIntExtBuf().length];
	len = 0;
	for (int i = 0; i < getConvColsIntExtBuf().length; i++) {
	    if (getConvColsIntExtBuf()[i] >= 0) {
		convsValues[i] = values[getConvColsIntExtBuf()[i]];
	    }
	}
	return convsValues;
    }

    /**
     * Converts row by row; a converted row may be null while the outer array keeps its length.
     */
    Object[][] fullMultipleConvert(final Object[][] values) {
	if (values == null || values.length == 0) {
	    return values;
	}
	final Object[][] allConvs = new Object[values.length][];
	for (int i = 0; i < allConvs.length; i++) {
	    allConvs[i] = fullConvert(values[i]);
	}
	return allConvs;
    }

    /**
     * Description comes from the wrapped table, and only when it is a DataTableImpl.
     */
    public String getDescription() {
	if (this.dataTable != null && this.dataTable instanceof DataTableImpl) {
	    return ((DataTableImpl) this.dataTable).getDescription();
	}
	return null;
    }

    /**
     * Full-row update from the wrapped table: converted, dropped when conversion yields null, then
     * re-published with this view as the source in place of the incoming table.
     */
    public void update(final DataTable dataTable, final Object[] values) {
	final Object[] conv = fullConvert(values);
	if (isLoggingDebug()) {
	    internalLogDebug("DataTableSubview update(dt, vals)=>" + DataTools.arrayToString(values));
	}
	if (conv == null) {
	    return;
	}
	super.update(this, conv);
    }

    /**
     * Partial update: indexes and values are converted together so they stay aligned, while key
     * values pass through unconverted.
     */
    public void update(final DataTable dataTable, final Object[] keyValues, final byte[] columnsIndex, final Object[] values) {
	final byte[] convColumns = convColumnsIndex(columnsIndex);
	if (convColumns == null || convColumns.length == 0) {
	    return;
	}
	final Object[] convs = convert(columnsIndex, values);
	super.update(this, keyValues, convColumns, convs);
    }

    /**
     * Single-column update, dropped when the wrapped column has no view counterpart.
     */
    public void update(final DataTable dataTable, final Object[] keyValues, final byte columnIndex, final Object value) {
	final byte convColumn = convColumnIndex(columnIndex);
	if (convColumn < 0) {
	    return;
	}
	super.update(this, keyValues, convColumn, value);
    }

    /**
     * Asynchronous full-row counterpart of update, with the same conversion and null drop.
     */
    public void asyncUpdate(final DataTable dataTable, final Object[] values) {
	final Object[] conv = fullConvert(values);
	if (conv == null) {
	    return;
	}
	super.asyncUpdate(this, conv);
    }

    public String[] getXmlMetaDataDefPath() {
	return this.xmlMetaDataDefPath;
    }

    public void setXmlMetaDataDefPath(final String[] xmlMetaDataDefPath) {
	this.xmlMetaDataDefPath = xmlMetaDataDefPath;
    }

    public boolean getPropagateStart() {
	return this.propagateStart;
    }

    public void setPropagateStart(final boolean propagateStart) {
	this.propagateStart = propagateStart;
    }

    public boolean getPropagateStop() {
	return this.propagateStop;
    }

    public void setPropagateStop(final boolean propagateStop) {
	this.propagateStop = propagateStop;
    }

}
