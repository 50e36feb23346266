// Stand-in for com.ittrading.bean.data.Quote (ITtrading ATC chart, not served by any registry):
// one candle of a series.
package com.ittrading.bean.data;

import java.util.Date;

public class Quote {

	private final Date date;
	private final float open;
	private final float high;
	private final float low;
	private final float close;
	private final int quantity;
	private final int volume;

	public Quote(Date date, float open, float high, float low, float close, int quantity, int volume) {
		this.date = date;
		this.open = open;
		this.high = high;
		this.low = low;
		this.close = close;
		this.quantity = quantity;
		this.volume = volume;
	}
}
