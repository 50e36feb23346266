// Stand-in for com.reuters.sfc.realtime.general.RTEnumeratedField (Reuters SFC, not served by any
// registry): a field holding an enumerated code (e.g. a tick direction).
package com.reuters.sfc.realtime.general;

public class RTEnumeratedField extends RTField {

	public RTEnumeratedField(String name, int fid, int value) {
		super(name, fid, Integer.valueOf(value));
	}

	public int enumeratedValue() {
		return ((Integer) value()).intValue();
	}
}
