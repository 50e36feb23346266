/*
 * Runs the device login end to end against a host started in this JVM. The agent asks for a device
 * code, polls twice and checks the token, and then UserAppConfHome reads the signed-in user's
 * profile. startHost sets the redux.* system properties before any agent or conf object is built,
 * so everything below reaches the same host.
 */
package it.milevo.app.redux.application.agents;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import it.milevo.app.redux.application.city.UserAppConfHome;
import it.milevo.app.redux.db.FideuramUtil;
import it.milevo.app.redux.server.TestHost;
import it.milevo.app.redux.server.jsonobjects.AlfabetoLoginResponse;
import it.milevo.app.redux.server.jsonobjects.AlfabetoPollingResponse;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The client's Alfabeto login and profile load, through the host built from src/main/config: the
 * device flow reaches the identity service's stand-in through FideuramHome, then the profile
 * carries the user's login data.
 */
public class AlfabetoLoginHostTest {

	private static TestHost server;

	@BeforeClass
	public static void startHost() throws Exception {
		// The three endpoint lines are written into that component's localconfig file, and
		// TestHost rewrites localhost:8840 in each of them to the host's own port.
		server = TestHost.start("it/milevo/app/redux/city/FideuramHome.properties",
				"endpointDeviceAuthorization=http://localhost:8840/alfabeto/device_authorization",
				"endpointToken=http://localhost:8840/alfabeto/token", "endpointIntrospect=http://localhost:8840/alfabeto/introspect");
		String host = server.url("");
		System.setProperty("redux.host", host);
		System.setProperty("redux.pingHost", host);
		System.setProperty("redux.home", "/");
		System.setProperty("redux.sessionName", "JSESSIONID");
		// The profile address is the host URL plus a path. The transact-host assertion strips that
		// path off again, so it expects the bare host URL.
		System.setProperty("redux.QTConf", host + "/alfabeto/profile");
	}

	@AfterClass
	public static void stopHost() {
		server.stop();
	}

	@Test
	public void deviceFlowThenProfileOfTheSignedInUser() throws Exception {
		FideuramClientAgent agent = new FideuramClientAgent(null);
		AlfabetoLoginResponse login = agent.callDeviceAuthorizationAlfabeto();
		assertTrue(FideuramUtil.validaResponse(login));
		assertNotNull(login.getUserCode());

		// the first poll waits for the user's confirmation, the next one gets the token
		AlfabetoPollingResponse polling = agent.callPollingAlfabeto(login.getDeviceCode().trim());
		// The first poll must come back pending, and only a second poll with the same trimmed
		// device code yields the access token, so the two calls cannot be merged.
		assertEquals(FideuramUtil.HTTP_PENDING, polling.getReturnCode());
		polling = agent.callPollingAlfabeto(login.getDeviceCode().trim());
		assertTrue(FideuramUtil.validaResponse(polling));
		assertTrue(FideuramUtil.validaResponse(agent.callCheckTokenAlfabeto(polling.getAccessToken())));

		UserAppConfHome conf = new UserAppConfHome();
		conf.loadConfFideuram();
		assertEquals("mrossi", conf.getUsername());
		assertEquals("QT", conf.getCallId());
		assertEquals(System.getProperty("redux.QTConf").replace("/alfabeto/profile", ""), conf.getTransactHost());
		// loadConf gets the username and password that loadConfFideuram has just filled in, and
		// afterwards the password field must hold the seeded user's password.
		conf.loadConf(conf.getUsername(), conf.getPassword());
		assertEquals("redux2026", conf.getPassword());
	}
}
