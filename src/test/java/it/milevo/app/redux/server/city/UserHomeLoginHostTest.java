/*
 * Checks login and account data through UserHome on one host started for the class. Each test
 * takes its own proxy, and so its own session, because the server ties the login state to the
 * session. The login helper sends username and password with fixed remaining arguments and gets
 * back the ids used by the later calls.
 */
package it.milevo.app.redux.server.city;

import static org.junit.Assert.assertArrayEquals;
import static it.milevo.app.redux.server.TestHost.assertRefused;
import static org.junit.Assert.assertEquals;

import it.milevo.app.redux.server.TestHost;
import it.milevo.net.app.IWDynamoProxyImpl;
import it.milevo.util.IWException;

import java.util.Dictionary;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The login and the accounts as the client calls them: UserHome over IWDynamoServlet, served by the host built
 * from src/main/config, with UserAgent and AccountAgent on the bank database's stand-in.
 */
public class UserHomeLoginHostTest {

	private static final String USER_HOME = "/it/milevo/app/redux/city/UserHome";

	private static TestHost host;

	@BeforeClass
	public static void startHost() throws Exception {
		host = TestHost.start();
	}

	@AfterClass
	public static void stopHost() {
		host.stop();
	}

	private static Object login(IWDynamoProxyImpl proxy, String username, String password) throws IWException {
		return proxy.callRemoteMethod(USER_HOME, "login",
				new Object[] { username, password, "QT", null, null, "0", "0", null });
	}

	@Test
	public void loginReadsTheCustomerAndItsAccounts() throws Exception {
		IWDynamoProxyImpl proxy = host.proxy();
		// ids[0] is the user id passed to the later calls, and ids[1] is the customer's external
		// id with its leading zeros.
		String[] ids = (String[]) login(proxy, "mrossi", "redux2026");
		assertEquals("1001", ids[0]);
		assertEquals("0012345", ids[1]);

		Dictionary info = (Dictionary) proxy.callRemoteMethod(USER_HOME, "getUserInfo", new Object[] { "1001" });
		assertEquals("Rossi", info.get("LAST_NAME"));
		assertArrayEquals(new String[] { "XETRA" }, (String[]) info.get("BOOK_PLUS_BLOCKED_MARKETS"));

		Dictionary accounts = (Dictionary) proxy.callRemoteMethod(USER_HOME, "getAllAccountsMulti", new Object[] { "1001" });
		// Two trade accounts, the first with ID "1001-01".
		Dictionary[] trade = (Dictionary[]) accounts.get("TRADE_ACCOUNT_CODS");
		assertEquals(2, trade.length);
		assertEquals("1001-01", trade[0].get("ID"));
		// The second cash account has DOMINIO "3".
		assertEquals("3", ((Dictionary[]) accounts.get("CASH_ACCOUNTS"))[1].get("DOMINIO"));
		assertArrayEquals(new String[] { "FX1001" }, (String[]) accounts.get("FOREX_ACCOUNT_CODS"));
		// mrossi acts for no one: the delegations view answers no rows, so the client asks no navigation mode
		assertEquals(0, ((Dictionary[]) proxy.callRemoteMethod(USER_HOME, "getDelegatiByIdUser", new Object[] { "0012345" })).length);

		// a second login in the same session is refused, and after logout the session is no longer logged
		assertRefused(() -> login(proxy, "mrossi", "redux2026"), 888001);
		assertEquals(Boolean.TRUE, proxy.callRemoteMethod(USER_HOME, "logout"));
		// After logout, account calls on that session fail with 888003 instead of answering.
		assertRefused(() -> proxy.callRemoteMethod(USER_HOME, "getAllAccountsMulti", new Object[] { "1001" }), 888003);
	}

	@Test
	public void wrongPasswordAndBlockedUserAreRefusedByTheLoginProcedure() throws Exception {
		// Each refusal uses a new proxy so no earlier login can interfere; the two cases return
		// different codes.
		assertRefused(() -> login(host.proxy(), "mrossi", "wrong"), 667031);
		assertRefused(() -> login(host.proxy(), "bloccato", "redux2026"), 667032);
	}
}
