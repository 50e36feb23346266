/*
 * Tests the zoom history's back-and-forward navigation and its listener notifications, and the
 * exponent axis transformer's round trip for negative, zero and positive values.
 */
package it.milevo.app.charting.application.gui;

import static org.junit.Assert.*;

import ilog.views.chart.IlvDataInterval;
import it.milevo.app.charting.application.guiframed.ExponentAxisTransformer;

import org.junit.Test;

public class AxisZoomHistoryTest {

	@Test
	public void backAndForwardThroughTheZooms() {
		AxisZoomHistory history = new AxisZoomHistory();
		// A one-element array, so the anonymous listener can increment a counter held in a final
		// local.
		final int[] told = { 0 };
		history.addHistoryListener(new HistoryListener() {
			public void navigationPerformed() {
				told[0]++;
			}
		});
		history.add(new IlvDataInterval(0, 100));
		history.add(new IlvDataInterval(20, 80));
		history.add(new IlvDataInterval(40, 60));
		assertFalse(history.hasNext());

		assertEquals(new IlvDataInterval(20, 80), history.previous());
		assertEquals(new IlvDataInterval(0, 100), history.previous());
		assertFalse(history.hasPrevious());
		assertNull(history.previous());
		assertEquals(new IlvDataInterval(20, 80), history.next());

		// a new zoom drops the ranges after the current one
		history.add(new IlvDataInterval(30, 50));
		assertFalse(history.hasNext());
		assertEquals(new IlvDataInterval(20, 80), history.previous());
		// Nine add, previous and next calls ran above, including the previous that returned null,
		// and the history must have notified the listener exactly eight times.
		assertEquals(8, told[0]);

		history.reset();
		assertFalse(history.hasPrevious());
		assertFalse(history.hasNext());
	}

	@Test
	public void exponentScaleIsInvertibleOnBothSigns() throws Exception {
		ExponentAxisTransformer t = new ExponentAxisTransformer(1.0 / 3);
		// With exponent 1/3, 8 maps to 2 and -8 maps to -2, so the sign is kept and only the
		// magnitude is scaled.
		assertEquals(2, t.apply(8), 1e-9);
		assertEquals(-2, t.apply(-8), 1e-9);
		for (double v : new double[] { -50, 0, 0.5, 123.4 })
			assertEquals(v, t.inverse(t.apply(v)), 1e-9);
	}
}
