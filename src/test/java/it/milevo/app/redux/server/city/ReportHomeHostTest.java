/*
 * Starts the host and fetches the portfolio report page, with its arguments encrypted the way the
 * client does it. The key is read through the remote proxy, the arguments are Blowfish-encrypted
 * and encoded as MIME Base64 text, and that text's bytes are written as a base-32 number in the
 * REPORT parameter. The first test reads the HTML back and checks the dossier heading and the
 * position cells. The second points the report's data source at an unreachable JDBC URL and
 * expects HTTP 500.
 */
package it.milevo.app.redux.server.city;

import static org.junit.Assert.*;

import it.milevo.app.redux.server.TestHost;
import it.milevo.net.app.IWDynamoProxyImpl;

import java.io.InputStream;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

import org.junit.After;
import org.junit.Test;

/**
 * ReportHome's report as the client's ReportWindow asks for it on the host built from
 * src/main/config: the arguments encrypted with the server's key, the report page filling the
 * report design on the database stand-in.
 */
public class ReportHomeHostTest {
	/**
	 * Each test sets this, because the two tests start the host with different settings.
	 */
	TestHost host;

	@After
	public void tearDown() {
		host.stop();
	}

	@Test
	public void thePortfolioReportListsTheDossiersPositions() throws Exception {
		host = TestHost.start();
		String home = host.url("/");

		// as ReportWindow.ObtainReportAction does
		IWDynamoProxyImpl proxy = host.proxy();
		// The key comes back as a base-32 number in a string, and the bytes of its BigInteger are
		// the raw Blowfish key.
		String key = (String) proxy.callRemoteMethod("/it/milevo/app/redux/city/ReportHome", "getSymmetricKey", null);
		SecretKey sks = new SecretKeySpec(new BigInteger(key, 32).toByteArray(), "Blowfish");
		Cipher cipher = Cipher.getInstance("Blowfish");
		cipher.init(Cipher.ENCRYPT_MODE, sks);
		// the customer's external id 0012345 goes as the number ReportWindow makes of it
		String args = "REPORT_TYPE=0&ID=12345&Dossier=1001-01&FILE_FORMAT=html&Language=IT&ShowPortfolio=true&";
		// Base64 text is ASCII, so its first byte is below 0x80 and the BigInteger built from
		// those bytes is positive, which keeps any minus sign out of the toString(32) in the URL.
		String encrypted = Base64.getMimeEncoder(76, new byte[] { '\n' }).encodeToString(cipher.doFinal(args.getBytes("UTF8")));
		URL url = new URL(home + "portfolioReport.jhtml?REPORT=" + new BigInteger(encrypted.getBytes()).toString(32));

		HttpURLConnection con = (HttpURLConnection) url.openConnection();
		// The content type follows FILE_FORMAT=html in the arguments.
		assertEquals("text/html", con.getContentType());
		String html;
		try (InputStream in = con.getInputStream()) {
			html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
		// The page text is the failure message only for this first check.
		assertTrue(html, html.contains("Portafoglio 1001-01"));
		assertTrue(html.contains(">ENI<"));
		assertTrue(html.contains(">2.000<"));
		assertFalse(html.contains(">SAP<"));
	}

	@Test
	public void aReportTheDatabaseCannotFillAnswersAnError() throws Exception {
		// the reports' database can't be reached
		host = TestHost.start("test/UnreachableDataSource.properties", "$class=bankdb.BankDataSource", "URL=jdbc:unreachable:redux",
				"it/milevo/app/redux/city/ReportHome.properties", "dataSource=/test/UnreachableDataSource");

		// The same encryption steps as the first test, here with FILE_FORMAT=pdf.
		String key = (String) host.proxy().callRemoteMethod("/it/milevo/app/redux/city/ReportHome", "getSymmetricKey", null);
		Cipher cipher = Cipher.getInstance("Blowfish");
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(new BigInteger(key, 32).toByteArray(), "Blowfish"));
		String args = "REPORT_TYPE=0&ID=12345&Dossier=1001-01&FILE_FORMAT=pdf&Language=IT&ShowPortfolio=true&";
		String encrypted = Base64.getMimeEncoder(76, new byte[] { '\n' }).encodeToString(cipher.doFinal(args.getBytes("UTF8")));
		URL url = new URL(host.url("/") + "portfolioReport.jhtml?REPORT=" + new BigInteger(encrypted.getBytes()).toString(32));

		// Only the status is read, and 500 means the page reported the failed fill instead of
		// sending a report.
		assertEquals(500, ((HttpURLConnection) url.openConnection()).getResponseCode());
	}
}
