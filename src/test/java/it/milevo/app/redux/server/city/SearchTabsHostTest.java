package it.milevo.app.redux.server.city;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import it.milevo.app.redux.application.bean.Phase;
import it.milevo.app.redux.server.TestHost;
import it.milevo.net.app.IWDynamoProxyImpl;
import it.milevo.util.datastore.DataTable;

import java.util.Dictionary;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * What Cerca's futures tabs and Caratteristiche strumento's phases read from StockAnagHome, served by the host built
 * from src/main/config over the bank database's stand-in: the futures under the type ids the client keeps
 * (StockAnagManager.getFuturesTypes: 15 and 19), found on the place the Italian futures tab sends (DER), and the
 * market phases matched on the instrument's segment description as InstrumentCharacteristicsWindow matches them.
 */
public class SearchTabsHostTest {

	private static final String STOCK_ANAG_HOME = "/it/milevo/app/redux/city/StockAnagHome";

	private static TestHost host;
	private static IWDynamoProxyImpl proxy;

	@BeforeClass
	public static void startHost() throws Exception {
		host = TestHost.start();
		proxy = host.login("mrossi");
	}

	@AfterClass
	public static void stopHost() {
		host.stop();
	}

	@Test
	public void italianFuturesAreFoundUnderTheClientsType() throws Exception {
		String futuresType = null;
		for (String[] type : (String[][]) proxy.callRemoteMethod(STOCK_ANAG_HOME, "getInstrumentsTypesList", new Object[0]))
			if (type[0].trim().equals("15") || type[0].trim().equals("19"))
				futuresType = type[0].trim();
		assertEquals("15", futuresType);
		Object[][] found = (Object[][]) proxy.callRemoteMethod(STOCK_ANAG_HOME, "findStocks",
				new Object[] { null, null, "DER", futuresType, null, null, null, null, null, null });
		assertEquals(1, found.length);
		assertEquals("296200", found[0][0]);
	}

	@Test
	public void phasesMatchTheInstrumentsSegment() throws Exception {
		DataTable anag = (DataTable) host.nucleus().resolveName("/it/milevo/app/redux/datastore/StockAnag");
		Object[][] eni = (Object[][]) proxy.callRemoteMethod(STOCK_ANAG_HOME, "findStocks",
				new Object[] { "ENI", null, null, null, null, null, null, null, null, null });
		String segment = (String) eni[0][anag.getTableMetaData().getColumnIndex("132")];
		int matching = 0;
		for (Dictionary row : (Dictionary[]) proxy.callRemoteMethod(STOCK_ANAG_HOME, "getPhaseList", new Object[0]))
			if (new Phase(row).matchPhaseKey(segment, ""))
				matching++;
		assertTrue(segment + ": " + matching, matching >= 3);
	}
}
