/*
 * Checks portfolio, account, forex and rate calls as the client makes them, on a host and session
 * shared by the whole class. call turns its varargs into the remote method's argument array, so
 * each test names only the home, the method and the arguments. Where prices move while the host
 * runs, the checks recompute a value from other columns of the same row instead of comparing fixed
 * figures. Refusals are checked through assertRefused with the server's code.
 */
package it.milevo.app.redux.server.city;

import static it.milevo.app.redux.server.TestHost.assertRefused;
import static org.junit.Assert.assertEquals;

import it.milevo.app.redux.server.TestHost;
import it.milevo.net.app.IWDynamoProxyImpl;
import it.milevo.util.IWException;

import java.math.BigDecimal;
import java.util.Dictionary;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Portfolio, accounts and forex as the client calls them: PortfolioHome, UserHome and ForexOrderEntryHome over
 * IWDynamoServlet, served by the host built from src/main/config, with their agents and data tables on the bank
 * database's stand-in.
 */
public class PortfolioForexHostTest {

	private static final String USER_HOME = "/it/milevo/app/redux/city/UserHome";
	private static final String PORTFOLIO_HOME = "/it/milevo/app/redux/city/PortfolioHome";
	private static final String FOREX_HOME = "/it/milevo/app/redux/city/ForexOrderEntryHome";
	private static final String DATASTORE = "/it/milevo/app/redux/datastore/IWDataStoreNetServer";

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
		// With no arguments an empty array is sent, as in getParametriSwap.
		return proxy.callRemoteMethod(home, method, args);
	}

	@Test
	public void positionsAndAvailabilityAreComputedFromTheRows() throws Exception {
		// PORTFOLIO rows: 419 customer, 904 account, 905 position, 122 instrument, 300 quantity, 304 average price,
		// then (Portfolio.xml) ... 42 last price at 18, 302 P/L at 19
		Object[][] rows = (Object[][]) call(PORTFOLIO_HOME, "searchPositions", "1001", "1001-01");
		// Account 1001-01 holds two positions, with the instrument id at column 3.
		assertEquals(2, rows.length);
		assertEquals("296001", rows[0][3]);
		BigDecimal qty = (BigDecimal) rows[0][4], avg = (BigDecimal) rows[0][5], last = (BigDecimal) rows[0][18];
		// P/L is (last − average) × quantity; for example, with quantity 100, average 14 and last
		// 14.5 it is 50.
		assertEquals(0, last.subtract(avg).multiply(qty).compareTo((BigDecimal) rows[0][19]));
		// Account 1001-02 has at least three rows, and the third one is instrument 296010.
		assertEquals("296010", ((Object[][]) call(PORTFOLIO_HOME, "searchPositions", "1001", "1001-02"))[2][3]);

		// LIQUIDITY (Liquidity.xml): customer, account, date, time, then SALDO_CONTO, AV_BLOCK, MARG_VINC, DISPO_OPER, ...,
		// CTV_CASH at 11; the last prices move between two calls, so the margins are checked on the reading's own value
		Object[] liquidity = (Object[]) call(DATASTORE, "get", "LIQUIDITY", new Object[] { "1001", "1001-01" });
		// CTV_CASH must be positive, or the margin checks below would pass trivially on zero.
		assertEquals(1, ((BigDecimal) liquidity[11]).signum());
		// Margins are 25% of CTV_CASH, for example 0.25 × 10000 = 2500.
		BigDecimal margins = new BigDecimal("0.25").multiply((BigDecimal) liquidity[11]);
		assertEquals(0, margins.compareTo((BigDecimal) liquidity[6]));
		// DISPO_OPER must equal SALDO_CONTO − AV_BLOCK − margins, for example 10000 − 1000 − 2500
		// = 6500.
		assertEquals(0, ((BigDecimal) liquidity[4]).subtract((BigDecimal) liquidity[5]).subtract(margins).compareTo((BigDecimal) liquidity[7]));
	}

	@Test
	public void simulatedPortfolioGainsAndLosesAnInstrument() throws Exception {
		// The call returns every portfolio with the new one last, and its id is used by all the
		// following calls.
		Dictionary[] portfolios = (Dictionary[]) call(PORTFOLIO_HOME, "createSimPortfolio", "Test");
		String id = (String) portfolios[portfolios.length - 1].get("PORTFOLIO_ID");
		// The SYMBOL_EXACT lookup resolves the symbol to instrument 296002, which the read-back
		// must show.
		call(PORTFOLIO_HOME, "updateSimPortfolio", "SYMBOL_EXACT", "ISP", new BigDecimal(100), new BigDecimal("3.5"), id, "I");
		Dictionary[] rows = (Dictionary[]) call(PORTFOLIO_HOME, "retrieveSingleSimPortfolio", null, id);
		assertEquals("296002", rows[0].get("INSTRUMENT_ID"));
		call(PORTFOLIO_HOME, "removeFromSimPortfolio", "296002", id);
		assertEquals(0, ((Dictionary[]) call(PORTFOLIO_HOME, "retrieveSingleSimPortfolio", null, id)).length);
		// An unknown symbol is refused with 666152.
		assertRefused(() -> call(PORTFOLIO_HOME, "updateSimPortfolio", "SYMBOL_EXACT", "XXX", BigDecimal.ONE, BigDecimal.ONE, id, "I"),
				666152);
	}

	@Test
	public void giroTitoliAnswersTheAvailableQuantityWhenMoreIsAsked() throws Exception {
		// Asking for 900 where only 500 are available answers 500 rather than failing.
		assertEquals(500, ((Number) call(PORTFOLIO_HOME, "giroTitoli", "1001", "296001", "1001-01", 900, "XETRA")).intValue());
	}

	@Test
	public void forexOrderGoesThroughVerifyAndInsertAndShowsInTheOrders() throws Exception {
		Dictionary info = (Dictionary) call(FOREX_HOME, "getForexTradingInfo", "1001", "900002");
		assertEquals(Boolean.TRUE, info.get("ALLOW_BUY"));
		// verifyAndInsertOrder verifies and inserts in one call and returns TRUE on success.
		assertEquals(Boolean.TRUE, call(FOREX_HOME, "verifyAndInsertOrder", "1001", "900002", "C", new BigDecimal(5000),
				new BigDecimal("0.8400"), "LIM", null, "FX1001", null, null));
		// ORDER_FOREX rows: 419 customer, 400 order id, ..., 122 cross at 5, 409 status at 12
		Object[][] orders = (Object[][]) call(FOREX_HOME, "searchOrders", "1001", "EUR/GBP", null, null, null, null, "FX1001");
		// Searching by the cross text and account FX1001 finds the order, with cross id 900002 at
		// column 5 and ACM at column 12.
		assertEquals("900002", orders[0][5]);
		assertEquals("ACM", orders[0][12]);
		// After the first order on this cross, a second order of 10 is refused at verification
		// with 668202.
		assertRefused(() -> call(FOREX_HOME, "verifyOrder", "1001", "900002", "C", new BigDecimal(10), new BigDecimal("0.84"),
				"LIM", null, "FX1001", null, null), 668202);
	}

	@Test
	public void selectorGivesPlainInstrumentIds() throws Exception {
		Dictionary[] rows = (Dictionary[]) call(USER_HOME, "selector", "1001", null, null, "ETF", null, null, null);
		// INSTRUMENTID may come back as a number, so it is compared as text.
		assertEquals("296010", rows[0].get("INSTRUMENTID").toString());
	}

	@Test
	public void instrumentAvailabilityAddsTheHeldQuantityToTheSale() throws Exception {
		Dictionary[] sides = (Dictionary[]) call(USER_HOME, "getInstrumentAvailability", "1001", "296001", "1001-01");
		assertEquals("V", sides[1].get("TYPE_OPERATION"));
		// The sell side's maximum exceeds the buy side's by the 500 held on the account.
		assertEquals(500, ((BigDecimal) sides[1].get("NMAXINSTRUMENT")).subtract((BigDecimal) sides[0].get("NMAXINSTRUMENT")).intValue());
	}

	@Test
	public void swapWindowShowsTheLastFixingUpToTheDay() throws Exception {
		Dictionary[] rows = (Dictionary[]) call("/it/milevo/app/redux/city/BasketHome", "retrieveTassi", date(2026, 12, 13));
		// Rates are taken up to the given day: the later day sees five rows, the earlier one four.
		assertEquals(5, rows.length);
		assertEquals("EURIBOR", rows[0].get("TIPO"));
		assertEquals(4, ((Dictionary[]) call("/it/milevo/app/redux/city/BasketHome", "retrieveTassi", date(2026, 12, 10))).length);
	}

	@Test
	public void swapParametersAndRollOversComeFromTheRows() throws Exception {
		Dictionary[] rates = (Dictionary[]) call(FOREX_HOME, "getParametriSwap");
		assertEquals("EUR", rates[0].get("DIVISA"));
		// Up to the given day, account FX1001 has one roll-over, on instrument 900001.
		Dictionary[] rollOvers = (Dictionary[]) call(FOREX_HOME, "getPositionsRollOver", "1001", null, "FX1001", null, date(2026, 12, 12), null);
		assertEquals(1, rollOvers.length);
		assertEquals("900001", rollOvers[0].get("ID_INSTRUMENT").toString());
	}

	private static java.util.Date date(int y, int m, int d) {
		// GregorianCalendar counts months from 0, hence m − 1: month 12 becomes 11, December.
		return new java.util.GregorianCalendar(y, m - 1, d).getTime();
	}

	@Test
	public void wrongOldPasswordIsRefusedByTheServer() throws Exception {
		// A wrong old password is refused with 667036.
		assertRefused(() -> call(USER_HOME, "changePwd", "1001", "wrong", "nuova2026"), 667036);
	}
}
