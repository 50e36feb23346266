/*
 * Starts one TestHost for the whole class and calls its components through IWDynamoProxyImpl. A
 * remote call returns the server component's current state, separate proxies get separate session
 * components, and failures reach the client as an IWException with a code. All four tests share
 * the host, which is stopped after the last one.
 */
package it.milevo.net.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.fail;

import atg.nucleus.Nucleus;

import it.milevo.app.redux.server.TestHost;
import it.milevo.app.redux.server.city.ServerInfosHome;
import it.milevo.util.IWException;

import java.io.File;
import java.util.HashMap;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Remote calls of the client's IWDynamoProxyImpl through IWDynamoServlet, served over HTTP on
 * localhost by the host built from src/main/config.
 */
public class IWDynamoServletHostTest {

	private static final String SERVER_INFOS = "/it/milevo/app/redux/city/ServerInfosHome";
	private static final String WIDECOMM_SERVER = "/it/milevo/net/widecomm/app/WideCommDynamoHttpServer";

	private static TestHost host;

	@BeforeClass
	public static void startHost() throws Exception {
		host = TestHost.start();
	}

	@AfterClass
	public static void stopHost() {
		host.stop();
	}

	@Test
	public void remoteCallReturnsWhatTheServerHomeComputed() throws Exception {
		IWDynamoProxyImpl proxy = host.proxy();
		long before = System.currentTimeMillis();
		// Client and server run on the same machine, so the server's clock reading must fall
		// between the two client readings.
		long serverTime = (Long) proxy.callRemoteMethod(SERVER_INFOS, "getCurrentTimeMillis");
		long after = System.currentTimeMillis();
		if (serverTime < before || serverTime > after)
			fail("server time " + serverTime + " outside [" + before + ", " + after + "]");

		// the call reaches the very component Nucleus built from its settings
		((ServerInfosHome) host.nucleus().resolveName(SERVER_INFOS)).setTimeZoneId("Asia/Tokyo");
		assertEquals("Asia/Tokyo", proxy.callRemoteMethod(SERVER_INFOS, "getTimeZoneId"));
	}

	@Test
	public void eachSessionGetsItsOwnSessionComponent() throws Exception {
		IWDynamoProxyImpl first = host.proxy();
		IWDynamoProxyImpl second = host.proxy();
		// Each host.proxy() call gets its own session, so this setter reaches only the first
		// session's WideCommDynamoHttpServer.
		first.callRemoteMethod(WIDECOMM_SERVER, "setMaximumIdleBeforeSepuku", new Object[] { Long.valueOf(4321) });
		assertEquals(4321L, first.callRemoteMethod(WIDECOMM_SERVER, "getMaximumIdleBeforeSepuku"));
		assertNotEquals(4321L, second.callRemoteMethod(WIDECOMM_SERVER, "getMaximumIdleBeforeSepuku"));
		assertNotEquals(first.getSessionValue(), second.getSessionValue());
	}

	@Test
	public void unknownComponentIsReportedToTheClient() throws Exception {
		IWDynamoProxyImpl proxy = host.proxy();
		try {
			proxy.callRemoteMethod("/it/milevo/app/redux/city/NoSuchHome", "getTimeZoneId");
			fail("no exception");
		} catch (IWException e) {
			// The asserted code is the one the client receives for a component path the host does
			// not have.
			assertEquals(113510, e.getCode());
		}
	}

	@Test
	public void anArgumentOfAClassTheCallsDoNotCarryIsRefused() throws Exception {
		HashMap<String, Object> map = new HashMap<String, Object>();
		// A java.io.File inside the map is the argument the call must refuse, with code 113505.
		map.put("notes", new File("notes.txt"));
		try {
			host.proxy().callRemoteMethod(WIDECOMM_SERVER, "enqueue", new Object[] { Integer.valueOf(77), map });
			fail("no exception");
		} catch (IWException e) {
			assertEquals(113505, e.getCode());
		}
	}
}
