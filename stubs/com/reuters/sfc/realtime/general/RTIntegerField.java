// Stand-in for com.reuters.sfc.realtime.general.RTIntegerField (Reuters SFC, not served by any registry).
package com.reuters.sfc.realtime.general;

public class RTIntegerField extends RTField {

	public RTIntegerField(String name, int fid, int value) {
		super(name, fid, Integer.valueOf(value));
	}

	public int toInteger() {
		return ((Integer) value()).intValue();
	}
}
