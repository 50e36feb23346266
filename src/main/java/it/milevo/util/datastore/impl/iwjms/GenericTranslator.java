/*
 * Maps keys between an upstream form and a downstream form by adding or removing one configured
 * subject prefix. convertToDownstream prepends subjectName, and convertToUpstream strips it again.
 * Neither method uses the DataTable argument.
 */
package it.milevo.util.datastore.impl.iwjms;

import it.milevo.util.datastore.DataTable;
import it.milevo.util.datastore.SimpleDataTranslator;
import it.milevo.util.logging.LoggingService;

public class GenericTranslator implements SimpleDataTranslator {

	String subjectName;

	public GenericTranslator() {
		super();
	}

	public GenericTranslator(String subjectName) {
		super();
		this.subjectName = subjectName;
	}

	/* (non-Javadoc)
	 * @see it.milevo.util.datastore.SimpleDataTranslator#convertToDownstream(it.milevo.util.datastore.DataTable, java.lang.Object)
	 */
	@Override
	public Object convertToDownstream(DataTable table, Object upstreamKey) {
		// Null and empty keys pass through unchanged; with subjectName "A." and key "7", the
		// result is "A.7".
		if (upstreamKey == null || upstreamKey.toString().length() == 0) {
			return upstreamKey;
		}
		if (subjectName == null) {
			return upstreamKey;
		}
		return subjectName+upstreamKey;
	}

	/* (non-Javadoc)
	 * @see it.milevo.util.datastore.SimpleDataTranslator#convertToUpstream(it.milevo.util.datastore.DataTable, java.lang.Object)
	 */
	@Override
	public Object convertToUpstream(DataTable table, Object upstreamKey) {
		if (upstreamKey == null || upstreamKey.toString().length() == 0) {
			LoggingService.getDefaultLogger().logWarning(this,"Invalid empty subject!");
			return upstreamKey;
		}
		String k=upstreamKey.toString();
		// With no prefix set, every key comes back as its string form. With a prefix, "A.7"
		// becomes "7", and a key lacking the prefix yields null, which callers must handle.
		if (subjectName != null && subjectName.length()>0) {
			if (k.startsWith(subjectName)) {
				k=k.substring(subjectName.length());
				return k;
			} else {
				return null;
			}
		} else {
			return k;
		}
	}

	/**
	 * @return the subjectName
	 */
	public String getSubjectName() {
		return subjectName;
	}

	/**
	 * @param subjectName the subjectName to set
	 */
	public void setSubjectName(String subjectName) {
		this.subjectName = subjectName;
	}


}
