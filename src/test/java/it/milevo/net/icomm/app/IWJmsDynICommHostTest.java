package it.milevo.net.icomm.app;

import static org.junit.Assert.*;

import it.milevo.app.redux.server.TestHost;
import it.milevo.app.redux.server.city.ServerInfosHome;
import it.milevo.net.app.IWDynamoProxyImpl;
import it.milevo.util.IWException;

import org.junit.After;
import org.junit.Test;

/**
 * The servers' common channel on the embedded broker (the host built from src/main/config, run with
 * enableJMS=si): CityMonitor's unique-login check goes out as a broadcast on the topic and comes
 * back to the server's CityMonitor, which ends the older session of the person; a message calls no
 * other component method.
 */
public class IWJmsDynICommHostTest {
	static final String USER_HOME = "/it/milevo/app/redux/city/UserHome";
	TestHost host;

	@After
	public void tearDown() {
		host.stop();
	}

	static Object login(IWDynamoProxyImpl proxy, String username) throws IWException {
		return TestHost.login(proxy, username);
	}

	static Object isLogged(IWDynamoProxyImpl proxy) {
		try {
			return proxy.callRemoteMethod(USER_HOME, "isLogged");
		} catch (IWException e) {
			return e;
		}
	}

	@Test
	public void theUniqueLoginCheckTravelsThroughTheBroker() throws Exception {
		System.setProperty("enableJMS", "si");
		host = TestHost.start();

		IWDynamoProxyImpl first = host.proxy();
		assertEquals("1004", ((String[]) login(first, "gverdi"))[0]);
		IWDynamoProxyImpl second = host.proxy();
		assertEquals("1005", ((String[]) login(second, "gverdi.cc"))[0]);

		long end = System.currentTimeMillis() + 10000;
		while (Boolean.TRUE.equals(isLogged(first)) && System.currentTimeMillis() < end)
			Thread.sleep(200);
		assertNotEquals(Boolean.TRUE, isLogged(first));
		assertEquals(Boolean.TRUE, isLogged(second));
	}

	@Test
	public void aMessageCallsNoMethodButTheUniqueLoginCheck() throws Exception {
		System.setProperty("enableJMS", "si");
		host = TestHost.start();
		ServerInfosHome infos = (ServerInfosHome) host.nucleus().resolveName("/it/milevo/app/redux/city/ServerInfosHome");
		String zone = infos.getTimeZoneId();
		IWJmsDynIComm comm = (IWJmsDynIComm) host.nucleus().resolveName("/it/milevo/net/icomm/app/IWJmsDynIComm");
		comm.broadcast("/it/milevo/app/redux/city/ServerInfosHome", "setTimeZoneId", new Object[] { "Asia/Tokyo" });
		Thread.sleep(2000);
		assertEquals(zone, infos.getTimeZoneId());
	}
}
