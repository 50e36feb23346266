// Stand-in for com.webegg.itsc_client.ITSCSerie (WebEgg ITSC client, not served by any registry):
// the points a query answers, oldest first.
package com.webegg.itsc_client;

public class ITSCSerie extends ITSCAnswer {

	private final Point[] points;

	public ITSCSerie(Point[] points) {
		this.points = points;
	}

	public int ofWhatType() {
		return 0;
	}

	public int numberOfPoints() {
		return points.length;
	}

	public Point point(int index) {
		return points[index];
	}
}
