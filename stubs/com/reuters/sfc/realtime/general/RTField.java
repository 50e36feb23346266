// Stand-in for com.reuters.sfc.realtime.general.RTField (Reuters SFC, not served by any registry):
// one field of a record, as the publisher gave it (name, field id, value).
package com.reuters.sfc.realtime.general;

public class RTField implements java.io.Serializable {

	private final String name;
	private final int fid;
	private final Object value;

	public RTField(String name, int fid, Object value) {
		this.name = name;
		this.fid = fid;
		this.value = value;
	}

	public String name() {
		return name;
	}

	public int fid() {
		return fid;
	}

	protected Object value() {
		return value;
	}

	/** The value as text; an empty field gives "". */
	public String string() {
		return value == null ? "" : value.toString();
	}
}
