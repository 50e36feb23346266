// Stand-in for com.webegg.itsc_client.Point (WebEgg ITSC client, not served by any registry): one
// point of a series, its time and its values by column.
package com.webegg.itsc_client;

import java.util.Date;

public class Point {

	private final Date time;
	private final double[] values;

	public Point(Date time, double[] values) {
		this.time = time;
		this.values = values;
	}

	public Date getTime() {
		return time;
	}

	public double getDoubleValue(int column) {
		return values[column];
	}
}
