/*
 * Logs two sessions of one person into a started TestHost, each under its own customer id, and
 * checks that only the newer one stays logged in. The older session may either answer something
 * other than TRUE or throw IWException; both count as ended.
 */
package it.milevo.app.redux.server.city;

import static org.junit.Assert.*;

import it.milevo.app.redux.server.TestHost;
import it.milevo.net.app.IWDynamoProxyImpl;
import it.milevo.util.IWException;

import org.junit.After;
import org.junit.Test;

/**
 * CityMonitor's unique login on the host built from src/main/config: when the same person
 * (externalId) logs in under another customer id, the older session is ended.
 */
public class CityMonitorUniqueLoginHostTest {
	static final String USER_HOME = "/it/milevo/app/redux/city/UserHome";
	TestHost host;

	@After
	public void tearDown() {
		host.stop();
	}

	static Object login(IWDynamoProxyImpl proxy, String username) throws IWException {
		return TestHost.login(proxy, username);
	}

	@Test
	public void aSecondProfileOfTheSamePersonEndsTheOlderSession() throws Exception {
		host = TestHost.start();

		IWDynamoProxyImpl first = host.proxy();
		assertEquals("1004", ((String[]) login(first, "gverdi"))[0]);
		assertEquals(Boolean.TRUE, first.callRemoteMethod(USER_HOME, "isLogged"));
		IWDynamoProxyImpl second = host.proxy();
		assertEquals("1005", ((String[]) login(second, "gverdi.cc"))[0]);

		assertEquals(Boolean.TRUE, second.callRemoteMethod(USER_HOME, "isLogged"));
		Object stillLogged;
		try {
			// Caught because an ended session can answer with an exception; the exception object
			// then takes the reply's place in the assertion.
			stillLogged = first.callRemoteMethod(USER_HOME, "isLogged");
		} catch (IWException e) {
			stillLogged = e;
		}
		assertNotEquals(Boolean.TRUE, stillLogged);
	}
}
