package it.milevo.app.redux.server.city;

import static it.milevo.app.redux.server.TestHost.assertRefused;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import it.milevo.app.redux.server.TestHost;
import it.milevo.net.app.IWDynamoProxyImpl;
import it.milevo.util.IWException;

import java.math.BigDecimal;
import java.util.Dictionary;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Orders at market (price 0) and the selector's operation type, as the client calls them over IWDynamoServlet on the
 * host built from src/main/config, on the bank database's stand-in.
 */
public class MarketOrdersHostTest {

	private static final String ORDER_HOME = "/it/milevo/app/redux/city/OrderHome";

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

	private static Dictionary verifyEco(String qty) throws IWException {
		return (Dictionary) proxy.callRemoteMethod(ORDER_HOME, "verifyOrder_0", new Object[] { "1001", "296001", "C",
				new BigDecimal(qty), BigDecimal.ZERO, null, null, "ECO", "VSC", null, null, "1001-01", null, null, "0", "DEFLT" });
	}

	@Test
	public void closeAtMarketIsVerifiedAsAMarketOrder() throws Exception {
		// the matrix's and book's CAM send price 0: the position of 2 FIB on 1001-02 is closed by a sell of 2
		Dictionary closing = (Dictionary) proxy.callRemoteMethod(ORDER_HOME, "verifyClosePosition_0",
				new Object[] { "1001", "296200", new Double(0), "1001-02" });
		assertEquals("V", closing.get("SIGN"));
		assertEquals(2, ((Number) closing.get("QUANTITY")).intValue());
		assertTrue(((BigDecimal) closing.get("GROSS_CONSIDERATION")).signum() > 0);
	}

	@Test
	public void marketBuyIsValuedAtTheLastPriceAndCheckedAgainstTheCash() throws Exception {
		assertTrue(((BigDecimal) verifyEco("10").get("GROSS_CONSIDERATION")).signum() > 0);
		assertRefused(() -> verifyEco("1000000"), 668104);
	}

	private static String symbols(String opType) throws IWException {
		Object[] rows = (Object[]) proxy.callRemoteMethod("/it/milevo/app/redux/city/UserHome", "selector",
				new Object[] { "1001", null, null, null, null, null, opType });
		StringBuilder symbols = new StringBuilder();
		for (Object row : rows)
			symbols.append(((Dictionary) row).get("SYMBOL")).append(' ');
		return symbols.toString();
	}

	@Test
	public void selectorShortOvernightKeepsOnlyTheInstrumentsSoldShortOvernight() throws Exception {
		assertTrue(symbols("0").contains("ETFMIB "));
		// the client sends the index of "Short Overnight" in its combo
		assertEquals("ENI FIB FTSEMIB C 30000 FTSEMIB P 30000 ISP ", symbols("1"));
	}
}
