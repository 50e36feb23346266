package it.milevo.app.redux.server.city;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import it.milevo.app.redux.server.TestHost;
import it.milevo.net.app.IWDynamoProxyImpl;
import it.milevo.util.IWException;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Dictionary;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The forex orders' status filter and the forex margin, as ForexOrderEntryHome and UserHome answer the client over
 * IWDynamoServlet on the bank database's stand-in.
 */
public class ForexOrdersAndMarginHostTest {

	private static final String USER_HOME = "/it/milevo/app/redux/city/UserHome";
	private static final String FOREX_HOME = "/it/milevo/app/redux/city/ForexOrderEntryHome";

	private static TestHost host;
	private static IWDynamoProxyImpl proxy;

	@BeforeClass
	public static void startHostAndLogin() throws Exception {
		host = TestHost.start();
		proxy = host.login("mrossi");
	}

	@AfterClass
	public static void stopHost() {
		host.stop();
	}

	private static Object call(String home, String method, Object... args) throws IWException {
		return proxy.callRemoteMethod(home, method, args);
	}

	/** The statuses (field 12) of the EUR/USD orders the window's flags select: executed, rejected, not executed, live, ... */
	private static List<Object> statuses(String flags) throws IWException {
		List<Object> list = new ArrayList<Object>();
		for (Object[] order : (Object[][]) call(FOREX_HOME, "searchOrders", "1001", "EUR/USD", null, flags, null, null, "FX1001"))
			list.add(order[12]);
		return list;
	}

	@Test
	public void statusFlagsSelectTheOrdersOfTheirGroups() throws Exception {
		call(FOREX_HOME, "verifyAndInsertOrder", "1001", "900001", "C", new BigDecimal(1000), new BigDecimal("1.0500"), "LIM", null,
				"FX1001", null, null);
		List<Object> executed = statuses("10000"), live = statuses("00010");
		assertTrue(executed.contains("TEX") && !executed.contains("ACM"));
		assertTrue(live.contains("ACM") && !live.contains("TEX"));
		assertEquals(executed.size() + live.size(), statuses("11110").size());
	}

	@Test
	public void orderNumbersReadAsOraclesNumber() throws Exception {
		// the seeded order 7000, which H2's NUMBER reads back as 7E+3
		Object[][] orders = (Object[][]) call(FOREX_HOME, "searchOrders", "1001", "EUR/USD", new BigDecimal(7000), "11111", null, null, "FX1001");
		assertEquals("7000", orders[0][1].toString());
		assertEquals("7000", orders[0][2].toString());
	}

	@Test
	public void marginOfAnOrderIsOnePercentOfItsNotionalInEuro() throws Exception {
		BigDecimal before = (BigDecimal) ((Dictionary) call(USER_HOME, "getForexAvailabilityInfo", "1001", "FX1001")).get("MARGINE");
		// sell 5,000 USD against JPY: 1 % of 5,000 USD at TB_CURRENCIES' EUR/USD 1.0849, not of 752,500 JPY
		call(FOREX_HOME, "verifyAndInsertOrder", "1001", "900003", "V", new BigDecimal(5000), new BigDecimal("150.50"), "LIM", null,
				"FX1001", null, null);
		BigDecimal after = (BigDecimal) ((Dictionary) call(USER_HOME, "getForexAvailabilityInfo", "1001", "FX1001")).get("MARGINE");
		assertEquals(5000 * 0.01 / 1.0849, after.subtract(before).doubleValue(), 0.01);
	}
}
