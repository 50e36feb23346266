/*
 * Reproduces an option expiry that is expanded and then collapsed at once. subscribe and
 * unsubscribe run back to back while subscribeStocks is held back by 300 ms. Stubbed
 * StockPriceHome methods record every id subscribed and the order of the calls. The test waits for
 * four calls before checking that no id is left subscribed.
 */
package it.milevo.app.redux.application.panel;

import static org.junit.Assert.*;

import it.milevo.app.redux.application.Application;
import it.milevo.app.redux.application.city.StockPriceHome;
import it.milevo.app.redux.application.manager.StockInfoManager;
import it.milevo.app.redux.data.ArrayData;
import it.milevo.app.redux.data.DataFormat;
import it.milevo.app.redux.data.TableDataI;
import it.milevo.app.redux.data.UpdatableTableData;
import it.milevo.app.redux.message.Field;
import it.milevo.app.redux.table.UpdateListener;
import it.milevo.util.datastore.DataTableListener;

import java.util.Arrays;
import java.util.Vector;

import org.junit.Test;

/** Cerca → Opzioni (needs a display: Xvfb). */
public class OptionFinderPanelTest {

	/** An expiry collapsed right after its expand, while the subscribe is still on its way, leaves none of its warrants subscribed. */
	@Test
	public void aCollapseRightAfterTheExpandLeavesNoWarrantSubscribed() throws Exception {
		final Vector<String> subscribed = new Vector<String>();
		final Vector<String> calls = new Vector<String>();
		final StockPriceHome home = new StockPriceHome(null) {
			public void multipleSubscribe(String[] ids, DataTableListener listener) {
				subscribed.addAll(Arrays.asList(ids));
				calls.add("subscribe");
			}

			public void multipleUnsubscribe(String[] ids, DataTableListener listener) {
				subscribed.removeAll(Arrays.asList(ids));
				calls.add("unsubscribe");
			}
		};
		Application application = new Application(null) {
			// The delay keeps the subscribe still running when unsubscribe is called, which is the
			// race under test.
			StockInfoManager manager = new StockInfoManager(this, home, null) {
				public TableDataI subscribeStocks(String[] ids, UpdateListener listener) {
					try {
						Thread.sleep(300);
					} catch (InterruptedException e) {
					}
					return super.subscribeStocks(ids, listener);
				}
			};

			public DataFormat getDataFormat(String name) {
				DataFormat format = new DataFormat();
				format.setFields(new Field[0]);
				return format;
			}

			public StockInfoManager getStockInfoManager() {
				return manager;
			}
		};
		ArrayData[] rows = new ArrayData[2];
		for (int i = 0; i < rows.length; i++) {
			// Each row has 43 fields. Field 1 and field 22 get distinct ids per row (C0/P0 and
			// C1/P1), so there are four ids across the two rows.
			rows[i] = new ArrayData(16, new Object[43]);
			rows[i].setFieldValue(1, "C" + i);
			rows[i].setFieldValue(22, "P" + i);
		}
		// unsubscribe receives whatever subscribe returned, and it is called at once rather than
		// after the delayed subscribeStocks has completed.
		OptionFinderPanel.OptionPriceListener.unsubscribe(application,
				OptionFinderPanel.OptionPriceListener.subscribe(application, null, new UpdatableTableData(16, rows), null));
		// Four recorded calls are expected in all. The loop stops as soon as they are in, or after
		// 50 steps of 100 ms.
		for (int i = 0; i < 50 && calls.size() < 4; i++) {
			Thread.sleep(100);
		}
		assertEquals(4, calls.size());
		// An empty Vector prints as [], so any id left behind by a late subscribe would show up in
		// this string.
		assertEquals("[]", subscribed.toString());
	}
}
