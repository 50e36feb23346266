/*
 * Starts a host with validation off, points the sampler at it through DATASTORESAMPLER system
 * properties and shows it in a Frame. It polls the sampler's table list until BOOK_SIMULATOR
 * appears, then selects it and fires the list's item listeners by hand. Finally it subscribes key
 * ENI and polls the sheet's first row until its second column holds a Double.
 */
package it.milevo.util.datastore.datastoresampler;

import static org.junit.Assert.*;

import it.milevo.app.redux.server.TestHost;

import java.awt.Frame;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import org.junit.After;
import org.junit.Test;

/**
 * The data store sampler, started standalone as its main does, against the host built from
 * src/main/config (with the access checks off, as for the developers' tools): it lists the
 * server's data tables and a subscribed key receives the simulated book's prices.
 */
public class DataStoreSamplerAppletHostTest {
	TestHost host;
	DataStoreSamplerApplet applet;
	Frame frame;

	@After
	public void tearDown() throws Exception {
		// Stops in reverse order of start: applet, frame, host.
		applet.stop();
		frame.dispose();
		host.stop();
	}

	@Test
	public void browsesTheTablesAndWatchesASubscription() throws Exception {
		host = TestHost.start("it/milevo/app/redux/datastore/ReduxAccessValidator.properties", "validatorEnabled=false");

		System.setProperty("DATASTORESAMPLER.DYNAMO_HOME", host.url(""));
		System.setProperty("DATASTORESAMPLER.SESSION_ID_NAME", "JSESSIONID");
		System.setProperty("DATASTORESAMPLER.IWDYNAMO_SERVLET_PATH", TestHost.SERVLET);
		System.setProperty("DATASTORESAMPLER.WIDECOMM_SERVLET_SERVLET_PATH", "/WideCommReduxServlet.dyn");
		applet = new DataStoreSamplerApplet(true);
		applet.init();
		applet.start();
		// shown in its frame, as main does
		frame = new Frame("Bongolito");
		frame.add(applet);
		frame.setSize(400, 400);
		frame.setVisible(true);

		// the list fills one table at a time: wait for BOOK_SIMULATOR itself
		long end = System.currentTimeMillis() + 15000;
		DataStoreSamplerComponent sampler = null;
		int book = -1;
		while (book < 0 && System.currentTimeMillis() < end) {
			sampler = applet.dataStoreSamplerComponent;
			// The loop starts at index 1, so any match is above 0, as the assert below requires.
			// The sampler or its list may still be null while the applet builds, hence the null
			// checks.
			for (int i = 1; sampler != null && sampler.dataTableList != null && i < sampler.dataTableList.getItemCount(); i++)
				if ("BOOK_SIMULATOR".equals(sampler.dataTableList.getItem(i)))
					book = i;
			if (book < 0)
				Thread.sleep(100);
		}
		assertTrue("BOOK_SIMULATOR not listed", book > 0);

		sampler.dataTableList.select(book);
		// List.select does not notify ItemListeners, so each listener is called directly with a
		// SELECTED event to make the sampler load the table's columns.
		for (ItemListener l : sampler.dataTableList.getItemListeners())
			l.itemStateChanged(new ItemEvent(sampler.dataTableList, ItemEvent.ITEM_STATE_CHANGED, "BOOK_SIMULATOR", ItemEvent.SELECTED));
		// The first key label shows that the columns of BOOK_SIMULATOR were loaded.
		assertEquals("SYMBOL:", sampler.keysLabels[0].getText());
		sampler.doDataTableJob(new String[] { "ENI" });

		Object[] row = null;
		// Allows 10 s past the listing deadline for a price to arrive after the subscription.
		while (System.currentTimeMillis() < end + 10000) {
			row = sampler.currentDataTableSheet.getRowValues(0, false);
			if (row != null && row[1] instanceof Double)
				break;
			Thread.sleep(100);
		}
		assertEquals("ENI", row[0]);
		assertTrue(row[1] instanceof Double);
	}
}
