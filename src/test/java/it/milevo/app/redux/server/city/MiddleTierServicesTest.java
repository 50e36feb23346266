/*
 * Checks the JSON middle-tier calls against a local HTTP service. setUp points a
 * MiddleTierServices at the service and gives it the canale, matricola and application settings.
 * Each test sets the service's canned answer, makes one call, then parses the body the service
 * recorded to check what was sent. A new service per test, stopped in tearDown, keeps one test's
 * recorded request and status out of the next.
 */
package it.milevo.app.redux.server.city;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import it.milevo.app.redux.server.jsonobjects.GetAliasRsaResponse;
import it.milevo.app.redux.server.jsonobjects.VerificaCodiceDispositivoResponse;

import it.milevo.app.redux.server.LocalHttpService;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.map.ObjectMapper;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The middle-tier JSON calls of MiddleTierServices: each request carries the context built from
 * the component's settings, each reply is read with its Esito.
 */
public class MiddleTierServicesTest {

	private LocalHttpService service;
	private MiddleTierServices mt;

	@Before
	public void setUp() throws Exception {
		service = new LocalHttpService();
		// Both endpoint URIs are built on this base URL, so the alias call and the OTP check reach
		// the same local service.
		String url = service.url("");
		mt = new MiddleTierServices();
		mt.setCanale("QT");
		mt.setMatricola("M1");
		mt.setAbiMatricola("03296");
		mt.setCodApplicazione("REDUX");
		mt.setaAoPOrganization("ORG");
		mt.setUriGetAliasRsa(url + "/alias");
		mt.setUriVerificaCodiceDispositivo(url + "/verifica");
	}

	@After
	public void tearDown() {
		service.stop();
	}

	private JsonNode request() {
		try {
			// Parses the last body the service received; an IOException becomes an AssertionError,
			// so the tests need no throws clause for it.
			return new ObjectMapper().readTree(service.request);
		} catch (java.io.IOException e) {
			throw new AssertionError(e);
		}
	}

	private String context(String name) {
		// When no entry has the name, contextEntry gives null and this line throws a
		// NullPointerException, which fails the test.
		return contextEntry(name).get("value").getTextValue();
	}

	private JsonNode contextEntry(String name) {
		// Context entries are matched by their name field, so their order in the array does not
		// matter.
		for (JsonNode c : request().get("context")) {
			if (name.equals(c.get("name").getTextValue()))
				return c;
		}
		return null;
	}

	@Test
	public void aliasRequestCarriesTheContextAndReadsTheEsito() {
		service.answer = "{\"esito\":{\"esito\":\"true\",\"codice\":\"0\",\"messaggio\":\"ok\"},\"aliasRSA\":\"AL1\",\"altro\":1}";
		GetAliasRsaResponse r = mt.callGetAliasRsa("10.1.2.3", Long.valueOf(42));

		// The customer code goes out as JSON text "42", though it is passed in as a Long.
		assertEquals("42", request().get("codiceCliente").getTextValue());
		assertEquals("10.1.2.3", context("IPClient"));
		assertEquals("QT", context("Canale"));
		assertEquals("03296", context("AbiMatricola"));
		assertEquals("REDUX", context("CodApplicazione"));
		// Only the declared type of the timestamp entry is checked, since its value changes on
		// every run.
		assertEquals("java.util.Calendar", contextEntry("TimestampClient").get("type").getTextValue());
		assertEquals("true", r.getEsito().getEsito());
		assertEquals("AL1", r.getAliasRSA());
	}

	@Test
	public void replyWithoutEsitoIsNegativeAndAFailedCallIsNull() {
		service.answer = "{\"aliasRSA\":\"AL1\"}";
		// A reply with no esito object still gives a response, and its esito reads "false".
		assertEquals("false", mt.callGetAliasRsa("", Long.valueOf(42)).getEsito().getEsito());

		service.status = 500;
		service.answer = "{\"esito\":{\"esito\":\"true\"}}";
		// A 500 status gives null, even though the body carries a positive esito.
		assertNull(mt.callGetAliasRsa("", Long.valueOf(42)));
	}

	@Test
	public void otpCheckSendsTheSessionOfThePreparedDispositive() {
		service.answer = "{\"esito\":{\"esito\":\"true\"},\"tokenRSARiskResult\":{\"esito\":true}}";
		VerificaCodiceDispositivoResponse r = mt.callVerificaCodiceDispositivo("", "mario", "AL1", "9", "123456", "S", "SID", "TID");

		JsonNode token = request().get("tokenRSARisk");
		assertEquals("123456", token.get("otp").getTextValue());
		assertEquals("SID", token.get("sessionId").getTextValue());
		assertEquals("TID", token.get("transactionId").getTextValue());
		assertEquals("S", token.get("isOtpe").getTextValue());
		// state 9 is the OTP strong authentication
		assertEquals("1", token.get("nbdStrongAuthType").getTextValue());
		// The id starts with the canale, the user name and the application code joined by
		// underscores; its tail varies, so only the prefix is checked.
		assertTrue(token.get("clientTransactionId").getTextValue().startsWith("QT_mario_REDUX_"));
		assertEquals("true", r.getEsito().getEsito());
	}
}
