/*
 * Starts one TestHost for the class, with D4LoginManagement's endpointCheckD4 overridden, and
 * calls droplets over plain HTTP under /droplet/. Each request passes the droplet's inputs as IN.*
 * parameters plus an output template. The test compares the rendered text, OUT values joined by
 * bars, so an empty field shows as nothing between two bars. The D4 test first walks the device
 * flow under /alfabeto/ to obtain a token.
 */
package it.milevo.app.redux.server.city;

import static org.junit.Assert.*;

import it.milevo.app.redux.server.TestHost;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The site's login droplets mounted by the host built from src/main/config: each takes its IN.*
 * parameters, runs its procedure on the database stand-in and renders its open parameter output
 * with OUT.
 */
public class LoginDropletsHostTest {
	/**
	 * Three OUT fields joined by |; a success renders e.g. "0|1001|", with the empty message last.
	 */
	static final String OUTPUT = "<valueof param=\"OUT.ERR_CODE\"/>|<valueof param=\"OUT.ID_CUSTOMER\"/>|<valueof param=\"OUT.ERR_MESSAGE\"/>";
	static TestHost host;
	static String home, alfabeto;

	@BeforeClass
	public static void startHost() throws Exception {
		host = TestHost.start("it/milevo/app/redux/city/D4LoginManagement.properties",
				"endpointCheckD4=http://localhost:8840/alfabeto/checkD4");
		alfabeto = host.url("/alfabeto/");
		home = host.url("/droplet/");
	}

	@AfterClass
	public static void stopHost() {
		host.stop();
	}

	static String get(String droplet, String query) throws Exception {
		return get(droplet, query, OUTPUT);
	}

	static String get(String droplet, String query, String output) throws Exception {
		// Only the template is URL-encoded here; the query is appended as given, so callers must
		// encode their own values.
		URL url = new URL(home + droplet + "?" + query + "&output=" + URLEncoder.encode(output, "UTF-8"));
		return read(url.openConnection());
	}

	static String read(URLConnection connection) throws Exception {
		try (InputStream in = connection.getInputStream()) {
			// ISO-8859-1 maps every byte to one char, so any response decodes without error.
			return new String(in.readAllBytes(), StandardCharsets.ISO_8859_1);
		}
	}

	@Test
	public void doubleLoginLoadsTheProfileOrRefusesTheWrongPassword() throws Exception {
		assertEquals("0|1001|", get("DoubleLoginManagement", "IN.IN_USERNAME=mrossi&IN.IN_PASSWORD=redux2026"));
		// A wrong password gives only the error code; customer id and message stay empty.
		assertEquals("667031||", get("DoubleLoginManagement", "IN.IN_USERNAME=mrossi&IN.IN_PASSWORD=wrong"));
	}

	@Test
	public void storeProcedureLiteCallsTheNamedProcedure() throws Exception {
		assertEquals("0|1004|", get("IWStoreProcedureLite",
				"PACKAGE=PKG_LOAD_PROFILE&PROCEDURE=CUR_FROM_USERNAME_IMPL_OAM_FID&IN.IN_USERNAME=gverdi&IN.IN_PASSWORD=redux2026"));
	}

	@Test
	public void d4LoginWithoutTokenGetsItsOwnError() throws Exception {
		// The request has no tokenBt at all, so the droplet answers with its own code and message
		// and sets no customer id.
		assertEquals("750001||Errore - token BT non valorizzato", get("D4LoginManagement", "IN.x=1"));
	}

	/** The device flow of the sign-in service gives a token; then the operator signs in with it. */
	@Test
	public void d4LoginChecksTheTokenThenLoadsTheCustomersCodes() throws Exception {
		String device = read(new URL(alfabeto + "device_authorization?client_id=QT").openConnection());
		// The pattern keeps only the device_code value; since . does not match line breaks, it
		// relies on the JSON being on one line.
		String deviceCode = device.replaceAll(".*\"device_code\":\"([^\"]+)\".*", "$1");
		String form = "client_id=QT&grant_type=urn:ietf:params:oauth:grant-type:device_code&device_code=" + deviceCode;
		// This first answer is discarded; only the second post carries the access token extracted
		// below.
		post(alfabeto + "token", form); // authorization_pending: the user confirms
		String token = post(alfabeto + "token", form).replaceAll(".*\"access_token\":\"([^\"]+)\".*", "$1");
		String d4 = "<valueof param=\"OUT.ERR_CODE\"/>|<valueof param=\"OUT.USER_BT\"/>|<valueof param=\"OUT.CW\"/>|<valueof param=\"OUT.ERR_MESSAGE\"/>";
		assertEquals("0|mrossi|1001|", get("D4LoginManagement", "tokenBt=" + token + "&userD4=D4_03296", d4));
		// Prefixing x gives a token the check does not know, which yields 750004 with the middle
		// tier's message.
		assertEquals("750004|||MT:token non attivo", get("D4LoginManagement", "tokenBt=x" + token + "&userD4=D4_03296", d4));
		assertEquals("750003|||Errore - userD4 non riconosciuto", get("D4LoginManagement", "tokenBt=" + token + "&userD4=X", d4));
	}

	/** A middle tier that does not answer (its address on another port) gets the droplet's error, not a failed page. */
	@Test
	public void d4LoginWithTheMiddleTierUnreachableGetsItsError() throws Exception {
		// The component is taken from the host's nucleus and changed in place, so the new endpoint
		// applies to every request until it is restored in finally.
		D4LoginManagement d4 = (D4LoginManagement) host.nucleus().resolveName("/it/milevo/app/redux/city/D4LoginManagement");
		String endpoint = d4.getEndpointCheckD4();
		int port; // a free port: nothing answers there
		try (ServerSocket s = new ServerSocket(0)) {
			port = s.getLocalPort();
		}
		d4.setEndpointCheckD4("http://localhost:" + port + "/alfabeto/checkD4");
		try {
			// An unreachable middle tier maps to the same code as an inactive token, 750004, with
			// a generic message.
			assertEquals("750004||MT:errore generico da middletier", get("D4LoginManagement", "tokenBt=abc&userD4=D4_03296"));
		} finally {
			d4.setEndpointCheckD4(endpoint);
		}
	}

	static String post(String url, String form) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setDoOutput(true);
		connection.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
		// Statuses of 400 and above are read from the error stream because getInputStream throws
		// for them; this is how the pending answer gets read.
		return new String((connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream())
				.readAllBytes(), StandardCharsets.UTF_8);
	}
}
