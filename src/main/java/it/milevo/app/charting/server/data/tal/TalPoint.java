/*
 * Value object for one candle: start time, four prices and volume are set once by the constructor
 * and then only read through getters. The values are stored exactly as passed.
 */
package it.milevo.app.charting.server.data.tal;

/**
 * One candle read from the TAL history: start time in milliseconds, open, high, low, close and
 * volume.
 */
public class TalPoint {

	private long time;
	private double open;
	private double high;
	private double low;
	private double close;
	private long volume;

	public TalPoint(long time, double open, double high, double low, double close, long volume) {
		this.time = time;
		this.open = open;
		this.high = high;
		this.low = low;
		this.close = close;
		this.volume = volume;
	}

	public long getTime() {
		return time;
	}

	public double getOpen() {
		return open;
	}

	public double getHigh() {
		return high;
	}

	public double getLow() {
		return low;
	}

	public double getClose() {
		return close;
	}

	public long getVolume() {
		return volume;
	}
}
