/*
 * Builds a TableMetaData from XML files: each COLUMNMETADATA child of the root becomes a
 * ColumnMetaData with a weight clamped to 0..100, and the root attributes supply the table flags.
 * A table with no key column is rejected with an exception. The logging flags are static, so the
 * instance setters change them for every caller.
 */
package it.milevo.util.datastore;

import it.milevo.util.IWException;
import it.milevo.util.logging.LoggingService;
import it.milevo.util.xml.XmlLoader;
import it.milevo.util.xml.XmlNode;

import java.util.Dictionary;
import java.util.Hashtable;

public class DataTableXmlUtil {

    /**
     * Single-path convenience that wraps the path in a one-element array.
     */
    public static TableMetaData loadXmlMetaData(final String xmlPath) throws IWException {
	return loadXmlMetaData(new String[] { xmlPath });
    }

    public static TableMetaData loadXmlMetaData(final String[] xmlPath) throws IWException {
	final XmlLoader xmlLoader = new XmlLoader(Hashtable.class);
	xmlLoader.setXmlPaths(xmlPath);
	xmlLoader.setUniqueKey("ID");
	final boolean loadResult = xmlLoader.load();
	if (!loadResult) {
	    final IWException iwe = new IWException("Errore nel caricare il file xml", 112005);
	    if (loggingError) {
		internalLogError(iwe);
	    }
	    throw iwe;
	}
	final XmlNode root = xmlLoader.getXmlRoot();
	int colsCount = 0;
	// Arrays are sized for every root child and shrunk later if some children are not column
	// nodes.
	ColumnMetaData[] colsMD = new ColumnMetaData[root.getChildren().size()];
	int[] weights = new int[root.getChildren().size()];
	for (int i = 0; i < colsMD.length; i++) {
	    // Each slot is reset to the default 100 before the node type is checked, so a skipped
	    // node's slot is overwritten by the next column.
	    weights[colsCount] = 100;
	    final XmlNode node = (XmlNode) root.getChildren().elementAt(i);
	    if (node.getType().equalsIgnoreCase("COLUMNMETADATA")) {

		try {
		    // Out-of-range weights are clamped: "150" gives 100 and "-5" gives 0. A non-numeric
		    // value makes parseInt throw before the slot is written, so the default 100 stays.
		    final Object weight = node.getAttributes().get("WEIGHT");
		    if (weight != null) {
			weights[colsCount] = Integer.parseInt("" + weight);
			if (weights[colsCount] > 100) {
			    weights[colsCount] = 100;
			}
			if (weights[colsCount] < 0) {
			    weights[colsCount] = 0;
			}
		    }
		} catch (Exception e) {
		}

		// REALID is preferred, and a missing or empty REALID falls back to ID; the root id below
		// follows the same rule.
		String id = (String) node.getAttributes().get("REALID");
		if (id == null || id.length() == 0) {
		    id = (String) node.getAttributes().get("ID");
		}
		colsMD[colsCount++] = new ColumnMetaData(id, (String) node.getAttributes().get("SHORTDESCRIPTION"),
			(String) node.getAttributes().get("DESCRIPTION"), (String) node.getAttributes().get("TYPE"),
			(String) node.getAttributes().get("DEFAULTVALUE"), node.getAttributes(),
			convToBool((String) node.getAttributes().get("ISKEY")));
	    } else if (loggingError) {
		internalLogError("Attenzione, nodo non valido: " + node.getType());
	    }
	}
	// Compaction keeps weights aligned with columns; for example, five children with one
	// non-column node leave arrays of four.
	if (colsCount != colsMD.length) {
	    final ColumnMetaData[] dummy = new ColumnMetaData[colsCount];
	    int[] dummyWeights = new int[colsCount];
	    System.arraycopy(colsMD, 0, dummy, 0, colsCount);
	    System.arraycopy(weights, 0, dummyWeights, 0, colsCount);
	    colsMD = dummy;
	    weights = dummyWeights;
	}

	// The weight array is stored under WEIGHTS in the root attribute dictionary handed to the
	// TableMetaData, indexed like colsMD.
	final Dictionary attributes = root.getAttributes();
	attributes.put("WEIGHTS", weights);
	String id = (String) root.getAttributes().get("REALID");
	if (id == null || id.length() == 0) {
	    id = (String) root.getAttributes().get("ID");
	}
	// A missing flag attribute reads as false through convToBool.
	final TableMetaData tbMD = new TableMetaData(id, (String) root.getAttributes().get("DESCRIPTION"), convToBool((String) root
		.getAttributes().get("TRANSACTIONALGETAVAILABLE")),
		convToBool((String) root.getAttributes().get("TRANSACTIONALFILTERAVAILABLE")), convToBool((String) root.getAttributes()
			.get("TRANSACTIONALSEARCHAVAILABLE")), convToBool((String) root.getAttributes().get("SUBSCRIPTIONSAVAILABLE")),
		convToBool((String) root.getAttributes().get("FILTERSUBSCRIPTIONSAVAILABLE")), convToBool((String) root.getAttributes()
			.get("SEARCHSUBSCRIPTIONSAVAILABLE")), convToBool((String) root.getAttributes().get("CACHED")), attributes,
		colsMD);
	tbMD.setMergingDisabled(convToBool((String) root.getAttributes().get("MERGINGDISABLED")));
	// At least one column must have ISKEY true; otherwise the same 112005 code as a load failure
	// is thrown.
	if (tbMD.getDataTableKeysIndex().length == 0) {

	    final IWException iwe = new IWException(
		    "No key defined! At least one ColumnMetaData tag in the given xml mus have the 'iskey' attibute",
		    112005);
	    if (loggingError) {
		internalLogError(iwe);
	    }
	    throw iwe;
	}
	return tbMD;
    }

    /**
     * Case-insensitive, whitespace-trimmed match on TRUE: " True " gives true, while null or "yes"
     * gives false.
     */
    private static boolean convToBool(final String value) {
	if (value == null) {
	    return false;
	}
	if (value.toUpperCase().trim().equals("TRUE")) {
	    return true;
	}
	return false;
    }

    /**
     * Loads a fixed file and logs its infos at debug level, which prints nothing unless debug
     * logging was enabled first.
     */
    public static void main(final String[] args) throws IWException {
	final String xmlPath = "D:\\shared\\pvcs\\projects\\TradinGear\\Book_ColumnsMetaData_ck.xml";
	final TableMetaData dtMd = loadXmlMetaData(xmlPath);
	final String dummy = dtMd.getInfos();
	internalLogDebug(dummy);
    }

    /**
     * Defaults: debug off, info, warning and error on.
     */
    static boolean loggingDebug = false;
    static boolean loggingInfo = true;
    static boolean loggingWarning = true;
    static boolean loggingError = true;

    public boolean isLoggingDebug() {
	return loggingDebug;
    }

    public boolean isLoggingInfo() {
	return loggingInfo;
    }

    public boolean isLoggingWarning() {
	return loggingWarning;
    }

    public boolean isLoggingError() {
	return loggingError;
    }

    public void setLoggingDebug(final boolean logging) {
	DataTableXmlUtil.loggingDebug = logging;
    }

    public void setLoggingInfo(final boolean logging) {
	DataTableXmlUtil.loggingInfo = logging;
    }

    public void setLoggingWarning(final boolean logging) {
	DataTableXmlUtil.loggingWarning = logging;
    }

    public void setLoggingError(final boolean logging) {
	DataTableXmlUtil.loggingError = logging;
    }

    /**
     * Each helper checks its own flag before forwarding to the default logger with this class as
     * the source.
     */
    protected static void internalLogInfo(final String msg) {
	if (loggingInfo) {
	    LoggingService.getDefaultLogger().logInfo(DataTableXmlUtil.class, msg);
	}
    }

    protected static void internalLogDebug(final String msg) {
	if (loggingDebug) {
	    LoggingService.getDefaultLogger().logDebug(DataTableXmlUtil.class, msg);
	}
    }

    protected static void internalLogWarning(final String msg) {
	if (loggingWarning) {
	    LoggingService.getDefaultLogger().logWarning(DataTableXmlUtil.class, msg);
	}
    }

    protected static void internalLogError(final String msg) {
	if (loggingError) {
	    LoggingService.getDefaultLogger().logError(DataTableXmlUtil.class, msg);
	}
    }

    protected static void internalLogInfo(final Throwable throwable) {
	if (loggingInfo) {
	    LoggingService.getDefaultLogger().logInfo(DataTableXmlUtil.class, throwable);
	}
    }

    protected static void internalLogDebug(final Throwable throwable) {
	if (loggingDebug) {
	    LoggingService.getDefaultLogger().logDebug(DataTableXmlUtil.class, throwable);
	}
    }

    protected static void internalLogError(final Throwable throwable) {
	if (loggingError) {
	    LoggingService.getDefaultLogger().logError(DataTableXmlUtil.class, throwable);
	}
    }

    protected static void internalLogWarning(final Throwable throwable) {
	if (loggingWarning) {
	    LoggingService.getDefaultLogger().logWarning(DataTableXmlUtil.class, throwable);
	}
    }

}
