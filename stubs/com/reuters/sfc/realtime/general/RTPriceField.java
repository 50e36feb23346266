// Stand-in for com.reuters.sfc.realtime.general.RTPriceField (Reuters SFC, not served by any registry).
package com.reuters.sfc.realtime.general;

public class RTPriceField extends RTField {

	public RTPriceField(String name, int fid, double value) {
		super(name, fid, Double.valueOf(value));
	}

	public double toDouble() {
		return ((Double) value()).doubleValue();
	}
}
