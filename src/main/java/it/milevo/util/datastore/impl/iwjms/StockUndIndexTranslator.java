/*
 * Maps keys between upstream and downstream form using two prefixes: keys starting with '-' get
 * indexSubjectName, and all others get stockSubjectName. The reverse direction tries the stock
 * prefix first, then the index prefix, and returns the string unchanged when neither matches.
 * Neither method uses the DataTable argument.
 */
package it.milevo.util.datastore.impl.iwjms;

import it.milevo.util.datastore.DataTable;
import it.milevo.util.datastore.SimpleDataTranslator;
import it.milevo.util.logging.LoggingService;

public class StockUndIndexTranslator implements SimpleDataTranslator {

	String stockSubjectName;
	String indexSubjectName;

	public StockUndIndexTranslator() {
		super();
	}

	public StockUndIndexTranslator(String stockSubjectName,
			String indexSubjectName) {
		super();
		this.stockSubjectName = stockSubjectName;
		this.indexSubjectName = indexSubjectName;
	}

	/* (non-Javadoc)
	 * @see it.milevo.util.datastore.SimpleDataTranslator#convertToDownstream(it.milevo.util.datastore.DataTable, java.lang.Object)
	 */
	public Object convertToDownstream(DataTable table,Object upstreamKey) {
		if (upstreamKey == null || upstreamKey.toString().length() == 0) {
			return upstreamKey;
		}
		// The leading '-' stays in the key after prefixing: with index prefix "I." the key "-5"
		// becomes "I.-5".
		if (upstreamKey.toString().charAt(0)=='-') {
			return convertToDownstream(upstreamKey.toString(),indexSubjectName);
		} else {
			return convertToDownstream(upstreamKey.toString(),stockSubjectName);
		}
	}

	/**
	 * A null prefix returns the key as is; an empty prefix gives the same string by concatenation.
	 */
	private String convertToDownstream(String upstreamKey,String subjectName) {
		if (subjectName == null) {
			return upstreamKey;
		}
		return subjectName + upstreamKey;
	}

	/* (non-Javadoc)
	 * @see it.milevo.util.datastore.SimpleDataTranslator#convertToUpstream(it.milevo.util.datastore.DataTable, java.lang.Object)
	 */
	public Object convertToUpstream(DataTable table, Object upstreamKey) {
		if (upstreamKey == null || upstreamKey.toString().length() == 0) {
			LoggingService.getDefaultLogger().logWarning(this,"Invalid empty subject!");
			return upstreamKey;
		}
		String k=upstreamKey.toString();
		// Order matters when one prefix starts with the other: the stock prefix is tested first,
		// so with stock "S" and index "SX", the key "SX1" yields "X1".
		if (stockSubjectName != null && stockSubjectName.length()>0) {
			if (k.startsWith(stockSubjectName)) {
				k=k.substring(stockSubjectName.length());
				return k;
			}
		}
		if (indexSubjectName != null && indexSubjectName.length()>0) {
			if (k.startsWith(indexSubjectName)) {
				k=k.substring(indexSubjectName.length());
				return k;
			}
		}
		// Keys matching neither prefix, and every key when both prefixes are unset, come back as
		// their string form rather than null.
		return k;
	}

	/**
	 * @return the indexSubjectName
	 */
	public String getIndexSubjectName() {
		return indexSubjectName;
	}

	/**
	 * @param indexSubjectName the indexSubjectName to set
	 */
	public void setIndexSubjectName(String indexSubjectName) {
		this.indexSubjectName = indexSubjectName;
	}

	/**
	 * @return the stockSubjectName
	 */
	public String getStockSubjectName() {
		return stockSubjectName;
	}

	/**
	 * @param stockSubjectName the stockSubjectName to set
	 */
	public void setStockSubjectName(String stockSubjectName) {
		this.stockSubjectName = stockSubjectName;
	}

}
