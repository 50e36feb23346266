/*
 * Holds one tick as read. The constructor fixes the type code, time and price, and the getters
 * only return them; the type is a plain int with no range check.
 */
package it.milevo.app.charting.server.data.Reuters;

/**
 * One tick read from the Reuters history: type (0 trade, 1 bid, 2 ask), time in milliseconds and
 * price.
 */
public class TbtReutersPoint {

	private int type;
	private long time;
	private double value;

	public TbtReutersPoint(int type, long time, double value) {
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
