/*
 * Checks that a hot key for a market buy with a MAX dynamic trigger sizes its stop from the
 * dynamic tick of the last price, not from the owner's fixed tick. The test builds a tick table
 * for one price format and a decoder over an instrument record that carries that format. An
 * anonymous owner puts the order's condition XML on a queue. The Application subclass puts the
 * text of any handled exception on the same queue, so the poll receives either the order or the
 * error that stopped it.
 */
package it.milevo.app.redux.application.action;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import it.milevo.app.redux.application.Application;
import it.milevo.app.redux.application.bean.DecodeTickInfo;
import it.milevo.app.redux.application.bean.HotKey;
import it.milevo.app.redux.data.ArrayData;
import it.milevo.app.redux.data.DataI;
import it.milevo.app.redux.util.DynamicTickDecoder;
import it.milevo.app.redux.util.HotKeyI;

import java.awt.event.ActionListener;
import java.math.BigDecimal;
import java.util.Hashtable;
import java.util.Vector;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

/** A hot key pressed on a book, its order handed to the owner (Application needs a display: Xvfb). */
public class HotKeyActionListenerTest {

	/** A buy at market with a MAX dynamic stop of 5 ticks: the tick is the one of the last price (14.20, tick 0.005). */
	@Test
	public void maxDynamicStopTakesTheTickOfTheLastPrice() throws Exception {
		// Tick table keyed by price format code: prices from 0 to 9.9999 move in steps of 0.001
		// and prices from 10 to 100 in steps of 0.005, so the last price of 14.2 falls in the
		// second band.
		Hashtable<String, Vector<DecodeTickInfo>> ticks = new Hashtable<String, Vector<DecodeTickInfo>>();
		ticks.put("PF1", new Vector<DecodeTickInfo>());
		for (String[] row : new String[][] { { "0", "9.9999", "0.001" }, { "10", "100", "0.005" } }) {
			Hashtable<String, Object> d = new Hashtable<String, Object>();
			d.put("priceformatcode", "PF1");
			d.put("prc_min", row[0]);
			d.put("prc_max", row[1]);
			d.put("tick", row[2]);
			ticks.get("PF1").add(new DecodeTickInfo(d));
		}
		// Only slot 37 is set, to PF1, which ties the instrument to the tick table above; the
		// other 37 slots stay null.
		Object[] anag = new Object[38];
		anag[37] = "PF1";
		final DynamicTickDecoder decoder = new DynamicTickDecoder(ticks, null, new ArrayData(0, anag), new Hashtable<String, String>());
		// Shared by the owner and the Application, so whichever adds something first answers the
		// poll.
		final LinkedBlockingQueue<String> orders = new LinkedBlockingQueue<String>();
		HotKeyI owner = new HotKeyI() {
			public ActionListener getHotKeyActionListener(HotKey hotKey) { return null; }
			public Number getLastPrice() { return 14.2; }
			public Number getAskPrice() { return 14.25; }
			public Number getBidPrice() { return 14.15; }
			public Number getPmcPrice() { return null; }
			// The fixed tick is 0.001, so 5 of those ticks give 0.005, which differs from the 5 ×
			// 0.005 the assertion looks for.
			public Number getTick() { return new BigDecimal("0.001"); }
			public DynamicTickDecoder getDynamicTickDecoder() { return decoder; }
			public String getAccount() { return "1001-01"; }
			public boolean isTradable() { return true; }
			public Number getPFQuantity() { return null; }
			public Number getDefaultQtyFromAnag() { return null; }
			public String getMarket() { return "MTA"; }
			// Only the condition XML is kept, because the stop distance is read from it.
			public void verifyAndInsertOrders(String xmlCondition, String sign, long quantity, double price, String qtyParam,
					String priceParam, double trigPrc, String trigParam, String account) { orders.add(xmlCondition); }
			public void verifyAndInsertTwoOrders(long quantity, Double price1, Double price2, String side) {}
			public String getStockInstrumentId() { return "296001"; }
			public Vector getAllOrdersOnMarket(int filterType, boolean openStopOrder, boolean memoryOrder) { return null; }
			public void modifyOrder(DataI order, Double price, Integer qty) {}
			public void deleteAllOrders() {}
		};
		// Built without a frame; handleException is overridden so that a failure inside the
		// listener ends the poll with the exception's text.
		Application application = new Application(null) {
			public void handleException(Exception e) {
				orders.add(e.toString());
			}
		};
		HotKey hotKey = new HotKey(HotKey.BUY_SIGN, HotKey.ECO_PRC_TYPE, HotKey.FIND_TRIG_SIGN, HotKey.MAX_TRIG_PRC_TYPE, 0, 5, 10,
				HotKey.USER_QTY_TYPE, "K", null, null, null, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0);
		// The order may be handed on later, so the result is awaited on the queue for up to 10
		// seconds.
		new HotKeyActionListener(application, owner, hotKey).actionPerformed(null);
		String xml = orders.poll(10, TimeUnit.SECONDS);
		assertNotNull(xml);
		// The XML must contain the stop distance worked out with the tick of the band that holds
		// 14.20, and the XML itself serves as the failure message.
		assertTrue(xml, xml.contains(String.valueOf(5 * 0.005)));
	}
}
