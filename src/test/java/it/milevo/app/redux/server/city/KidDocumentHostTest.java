/*
 * Starts one TestHost for the whole class with PdfHome's properties and two system properties
 * pointing at SOAP paths served by that same host, then fetches kid.jhtml without following
 * redirects. A request that finds its document must answer 200 with a PDF whose first page holds
 * the expected text. A missing document or a search that never answers must give a temporary
 * redirect to kidError.html.
 */
package it.milevo.app.redux.server.city;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import it.milevo.app.redux.server.TestHost;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;

/** The KID page (kid.jhtml, PdfHome) over HTTP, on the stand-ins of the SRT, Fondi and RUD services. */
public class KidDocumentHostTest {

	private static TestHost host;

	@BeforeClass
	public static void start() throws Exception {
		host = TestHost.start("it/milevo/app/redux/city/PdfHome.properties",
				"urlWebServiceSrt=http://localhost:8840/fideuram/srt");
		// Set after the host starts because host.url is only known then, and cleared in stop so
		// later test classes don't inherit these addresses.
		System.setProperty("fondiSoapAddress", host.url("/fideuram/fondi/MWSDGeneric?wsdl"));
		System.setProperty("fondiSoapAddressGetDocumento", host.url("/fideuram/rud"));
	}

	@AfterClass
	public static void stop() {
		System.clearProperty("fondiSoapAddress");
		System.clearProperty("fondiSoapAddressGetDocumento");
		host.stop();
	}

	private static HttpURLConnection get(String query) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(host.url("/kid.jhtml?" + query)).openConnection();
		// Redirects are not followed, so the tests can read the 302 status and its Location header
		// themselves.
		c.setInstanceFollowRedirects(false);
		return c;
	}

	private static String pdfText(HttpURLConnection c) throws Exception {
		assertEquals(HttpURLConnection.HTTP_OK, c.getResponseCode());
		assertEquals("application/pdf", c.getContentType());
		try (InputStream in = c.getInputStream()) {
			// Only page 1 is extracted; the assertions look for their text there.
			return new PdfTextExtractor(new PdfReader(in)).getTextFromPage(1);
		}
	}

	@Test
	public void kidPageAnswersThePdfOfTheInstrument() throws Exception {
		// not a PRIIPs: the SRT sheet (NoPriipsTabPanel's link)
		String sap = pdfText(get("ISIN=DE0007164600&COD_TITOLO=296003&TIPOLOGIA=AZ&COD_TAB=N&FLG_PRIIPS=N"));
		assertTrue(sap, sap.contains("SAP SE") && sap.contains("Scheda prodotto"));
		// a PRIIPs derivative: found by the Fondi search, read from the RUD archive (PriipsTabPanel's link)
		String cw = pdfText(get("ISIN=DE000HV4BCW1&COD_TITOLO=296020&FLG_DER=S&TIPOLOGIA=CW&COD_TAB=I&FLG_PRIIPS=S"));
		assertTrue(cw, cw.contains("UNICREDIT CW CALL ENI 15") && cw.contains("KID"));
	}

	@Test
	public void instrumentWithoutDocumentGoesToTheErrorPage() throws Exception {
		// the archive holds no KID of ENI
		HttpURLConnection c = get("ISIN=IT0003132476&COD_TAB=E&FLG_DER=S&FLG_PRIIPS=S");
		assertEquals(HttpURLConnection.HTTP_MOVED_TEMP, c.getResponseCode());
		assertEquals(host.url("/kidError.html"), c.getHeaderField("Location"));
		// nor does the SRT know the instrument
		c = get("ISIN=XS0000000000&COD_TAB=N&FLG_PRIIPS=N");
		assertEquals(HttpURLConnection.HTTP_MOVED_TEMP, c.getResponseCode());
		assertEquals(host.url("/kidError.html"), c.getHeaderField("Location"));
	}

	@Test
	public void documentSearchNotAnsweringGoesToTheErrorPage() throws Exception {
		// Binding port 0 and closing the socket gives a port that was free a moment ago, so
		// connecting to it is refused.
		int port; // a free port: nothing answers there
		try (ServerSocket s = new ServerSocket(0)) {
			port = s.getLocalPort();
		}
		System.setProperty("fondiSoapAddress", "http://localhost:" + port + "/fideuram/fondi/MWSDGeneric?wsdl");
		try {
			HttpURLConnection c = get("ISIN=DE000HV4BCW1&COD_TITOLO=296020&FLG_DER=S&TIPOLOGIA=CW&COD_TAB=I&FLG_PRIIPS=S");
			assertEquals(HttpURLConnection.HTTP_MOVED_TEMP, c.getResponseCode());
			assertEquals(host.url("/kidError.html"), c.getHeaderField("Location"));
		} finally {
			// Restored in finally so that a failed assertion does not leave the search pointing at
			// the closed port for later tests.
			System.setProperty("fondiSoapAddress", host.url("/fideuram/fondi/MWSDGeneric?wsdl"));
		}
	}
}
