/*
 * Runs MainService's back end against a host with the validator off. After initBackEnd, it
 * subscribes to the TICKER table for key 296001 and waits up to 15 seconds for one update whose
 * first key value is that id. tearDown stops both the back end's data store and the host after
 * each test.
 */
package it.milevo.app.charting.application.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import it.milevo.app.redux.server.TestHost;
import it.milevo.util.datastore.DataTable;
import it.milevo.util.datastore.TestDataTableListener;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;

/**
 * StandAloneCharting's back end (MainService) against the host built from src/main/config with the access checks off,
 * as README starts the server for it: the tick chart's TICKER table, a router whose updates carry the routing key,
 * receives the instrument's live trades.
 */
public class MainServiceHostTest {
	/**
	 * The test assigns this field, and tearDown uses it.
	 */
	TestHost host;

	@After
	public void tearDown() throws Exception {
		MainService.getDataStore().stopDataStore();
		host.stop();
	}

	@Test
	public void tickChartTableReceivesLiveTrades() throws Exception {
		host = TestHost.start("it/milevo/app/redux/datastore/ReduxAccessValidator.properties", "validatorEnabled=false");
		System.setProperty("charting.transactUrl", host.url("/"));
		System.setProperty("charting.dynamoUrl", host.url(TestHost.SERVLET));
		System.setProperty("charting.commServerUrl", host.url("/WideCommReduxServlet.dyn"));
		// The URLs must already be in the system properties when the back end starts.
		MainService.initBackEnd();

		// The listener only offers into a bounded queue, so a full queue drops updates instead of
		// blocking the thread that delivers them.
		final BlockingQueue<Object[]> keys = new ArrayBlockingQueue<Object[]>(1000);
		MainService.getDataStore().getDataTable("TICKER").subscribe(new Object[] { "296001" }, new TestDataTableListener() {
			public void update(DataTable dataTable, Object[] keyValues, byte[] columnsIndex, Object[] values) {
				keys.offer(keyValues);
			}
		});
		// poll returns null after 15 seconds with no update, which the next assertion reports.
		Object[] trade = keys.poll(15, TimeUnit.SECONDS);
		assertNotNull("no live trade of ENI", trade);
		assertEquals("296001", trade[0]);
	}
}
