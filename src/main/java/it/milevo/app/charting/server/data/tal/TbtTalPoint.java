/*
 * One tick as read from history: a type code, a time in milliseconds and a price, all fixed by the
 * constructor and exposed only through getters.
 */
package it.milevo.app.charting.server.data.tal;

/**
 * One tick read from the TAL history: type (0 trade, 1 bid, 2 ask), time in milliseconds and
 * price.
 */
public class TbtTalPoint {

	private int type;
	private long time;
	private double value;

	public TbtTalPoint(int type, long time, double value) {
		this.type = type;
		this.time = time;
		this.value = value;
	}

	public int getType() {
		return type;
	}

	public long getTime() {
		return time;
	}

	public double getValue() {
		return value;
	}
}
