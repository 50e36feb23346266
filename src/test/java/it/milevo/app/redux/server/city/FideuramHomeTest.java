/*
 * Drives FideuramHome's device-flow calls against a LocalHttpService that answers JSON, each test
 * setting the status and body before the call. It checks what is sent (query string or body) and
 * how success, pending, refusal and an unreachable server map to return codes and messages. It
 * also checks that the login response can be Java-serialized. All three endpoints share one base
 * URL and differ only by path.
 */
package it.milevo.app.redux.server.city;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import it.milevo.app.redux.db.FideuramUtil;
import it.milevo.app.redux.server.agents.FideuramAgent;
import it.milevo.app.redux.server.jsonobjects.AlfabetoCheckTokenResponse;
import it.milevo.app.redux.server.jsonobjects.AlfabetoLoginResponse;
import it.milevo.app.redux.server.jsonobjects.AlfabetoPollingResponse;

import it.milevo.app.redux.server.LocalHttpService;

import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The Alfabeto device-flow login: FideuramHome asks for a device code, polls for the token and
 * checks it, through FideuramAgent's HTTP calls.
 */
public class FideuramHomeTest {

	private LocalHttpService service;
	private FideuramHome home;

	@Before
	public void setUp() throws Exception {
		service = new LocalHttpService();
		service.contentType = "application/json";
		String url = service.url("");
		home = new FideuramHome();
		home.setClientId("QT");
		home.setEndpointDeviceAuthorization(url + "/device");
		home.setEndpointToken(url + "/token");
		home.setEndpointIntrospect(url + "/introspect");
		home.setFideuramAgent(new FideuramAgent());
	}

	@After
	public void tearDown() {
		service.stop();
	}

	@Test
	public void deviceLoginThenPollingUntilAuthorized() throws Exception {
		service.answer = "{\"device_code\":\"DC1\",\"user_code\":\"UC1\",\"verification_uri\":\"https://auth/\","
			+ "\"verification_uri_complete\":\"https://auth/?user_code=UC1\",\"expires_in\":600,\"interval\":5}";
		AlfabetoLoginResponse login = home.callDeviceAuthorizationAlfabeto("mario");

		// The device request carries the client id and a fixed scope in its query string; the user
		// name passed in is not part of it.
		assertEquals("client_id=QT&scope=iwbq", service.query);
		assertTrue(FideuramUtil.validaResponse(login));
		assertEquals("UC1", login.getUserCode());
		assertEquals("DC1", login.getDeviceCode());
		assertEquals("https://auth/?user_code=UC1", login.getVerificationUriComplete());
		// the response travels back to the client through Java serialization
		ObjectOutputStream oos = new ObjectOutputStream(new ByteArrayOutputStream());
		// writeObject throws if any field reachable from the response is not serializable, which
		// is what this step checks.
		oos.writeObject(login);

		// Status 400 with authorization_pending maps to HTTP_PENDING and a fixed Italian message,
		// not to an error code.
		service.status = 400;
		service.answer = "{\"error\":\"authorization_pending\",\"error_description\":\"pending\"}";
		AlfabetoPollingResponse polling = home.callPollingAlfabeto("DC1");
		assertTrue(service.request, service.request.contains("device_code=DC1"));
		assertEquals(FideuramUtil.HTTP_PENDING, polling.getReturnCode());
		assertEquals("In attesa di autorizzazione", polling.getMessage());

		service.status = 200;
		// Status 200 with an access token ends polling with HTTP_OK.
		service.answer = "{\"access_token\":\"AT\",\"token_type\":\"Bearer\",\"expires_in\":300}";
		polling = home.callPollingAlfabeto("DC1");
		assertEquals(FideuramUtil.HTTP_OK, polling.getReturnCode());
	}

	@Test
	public void refusedRequestsGiveTheirMessage() throws Exception {
		// The status stays 401 for both calls below; each maps its error field to its own message.
		service.status = 401;
		service.answer = "{\"error\":\"invalid_client\"}";
		AlfabetoLoginResponse login = home.callDeviceAuthorizationAlfabeto("mario");
		assertFalse(FideuramUtil.validaResponse(login));
		assertEquals("Errore identificativo sistema 2", login.getMessage());

		service.answer = "{\"error\":\"inactive_token\"}";
		AlfabetoCheckTokenResponse check = home.callCheckTokenAlfabeto("AT");
		assertTrue(service.request, service.request.contains("token=AT"));
		assertEquals("Errore autorizzazione utente non valida", check.getMessage());

		// no device code: answered without calling Alfabeto
		service.query = null;
		service.request = null;
		// Only request is checked afterwards; clearing it first means a non-null value could only
		// come from this call.
		AlfabetoPollingResponse polling = home.callPollingAlfabeto("");
		assertEquals(FideuramUtil.HTTP_BAD_REQUEST, polling.getReturnCode());
		assertEquals(null, service.request);
	}

	@Test
	public void unreachableAlfabetoGivesAGenericError() throws Exception {
		// With the service stopped the connection fails, and the result must be HTTP_ERROR with a
		// generic message rather than an exception.
		service.stop();
		AlfabetoLoginResponse login = home.callDeviceAuthorizationAlfabeto("mario");
		assertEquals(FideuramUtil.HTTP_ERROR, login.getReturnCode());
		assertEquals("Errore generico su sistema Alfabeto", login.getMessage());
	}
}
