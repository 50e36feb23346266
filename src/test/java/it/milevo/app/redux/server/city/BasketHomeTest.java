/*
 * Runs BasketHome against a local HTTP service that answers with a fixed baskets document, then
 * checks the request it sent, the file it saved and the composition it parsed. Each test gets a
 * fresh service and a fresh temporary directory, and setUp sets the URL, the file path and the
 * baskets to load before any loadBasket call. The last test drives BSFUrlConnection directly,
 * through a URL whose connection makes every body write fail, and counts how often the write is
 * tried.
 */
package it.milevo.app.redux.server.city;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import it.milevo.app.redux.sharedobjects.BasketsComposition;

import it.milevo.app.redux.server.LocalHttpService;
import it.milevo.app.redux.server.util.BSFUrlConnection;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Properties;
import java.util.Vector;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * BasketHome downloads the baskets XML over HTTP, keeps a local copy and parses it with
 * XMLBasketParser.
 */
public class BasketHomeTest {

	/**
	 * Three baskets, two of them on the same exchange name with different exchange codes. The
	 * first symbols list has padding and an empty entry between ISP.MI and UCG.MI, which parsing
	 * must drop.
	 */
	private static final String BASKETS =
		"<watchlists>\n"
		+ "  <Watchlist>\n"
		+ "    <rtkCodes>\n"
		+ "      <exchName><![CDATA[Borsa Italiana]]></exchName>\n"
		+ "      <exchCode><![CDATA[MTA]]></exchCode>\n"
		+ "      <basketName><![CDATA[FTSE MIB]]></basketName>\n"
		+ "      <basketCode><![CDATA[FTSEMIB]]></basketCode>\n"
		+ "      <symbols><![CDATA[ ENI.MI | ISP.MI||UCG.MI]]></symbols>\n"
		+ "    </rtkCodes>\n"
		+ "  </Watchlist>\n"
		+ "  <Watchlist>\n"
		+ "    <rtkCodes>\n"
		+ "      <exchName><![CDATA[Borsa Italiana]]></exchName>\n"
		+ "      <exchCode><![CDATA[MTA2]]></exchCode>\n"
		+ "      <basketName><![CDATA[FTSE STAR]]></basketName>\n"
		+ "      <basketCode><![CDATA[STAR]]></basketCode>\n"
		+ "      <symbols><![CDATA[IF.MI]]></symbols>\n"
		+ "    </rtkCodes>\n"
		+ "  </Watchlist>\n"
		// basketName as plain text is not read: the basket lacks a name and is left out
		+ "  <Watchlist>\n"
		+ "    <rtkCodes>\n"
		+ "      <exchName><![CDATA[Xetra]]></exchName>\n"
		+ "      <exchCode><![CDATA[XET]]></exchCode>\n"
		+ "      <basketName>DAX</basketName>\n"
		+ "      <basketCode><![CDATA[DAX]]></basketCode>\n"
		+ "      <symbols><![CDATA[SAP.DE]]></symbols>\n"
		+ "    </rtkCodes>\n"
		+ "  </Watchlist>\n"
		+ "</watchlists>\n";

	private LocalHttpService service;
	private File xmlFile;
	private BasketHome home;

	@Before
	public void setUp() throws Exception {
		service = new LocalHttpService();
		// A new temporary directory for each test, so a copy saved by one test is never read by
		// another.
		xmlFile = new File(Files.createTempDirectory("baskets").toFile(), "basket.xml");
		home = new BasketHome();
		home.setBasketsUrl(service.url("/baskets"));
		home.setBasketsXmlFilePath(xmlFile.getPath());
		// The comma-separated list goes into the request URL-encoded.
		home.setBasketToLoad("FTSEMIB,STAR");
	}

	@After
	public void tearDown() {
		service.stop();
	}

	@Test
	public void downloadedBasketsAreSavedAndParsed() throws Exception {
		service.answer = BASKETS;
		home.loadBasket();

		// The request the service recorded, with the comma encoded as %2C.
		assertEquals("&baskets=FTSEMIB%2CSTAR", service.request);
		assertTrue(xmlFile.exists());
		BasketsComposition c = home.getBasketsComposition();
		assertArrayEquals(new String[] { "ENI.MI", "ISP.MI", "UCG.MI" }, c.getRtkCodesComposition("FTSE MIB"));
		assertEquals("FTSEMIB", c.getBasketNameToBasketId().get("FTSE MIB"));
		// each basket once in its exchange's list; the exchange keeps the first id read
		assertEquals(new Vector(Arrays.asList("FTSE MIB", "FTSE STAR")), c.getExchangeToBasketsName().get("Borsa Italiana"));
		assertEquals("MTA", c.getExchangeToExchangeId().get("Borsa Italiana"));
		// DAX was never given a readable name, so its composition is an empty array and Xetra has
		// no basket list.
		assertEquals(0, c.getRtkCodesComposition("DAX").length);
		assertEquals(null, c.getExchangeToBasketsName().get("Xetra"));
	}

	@Test
	public void emptyDownloadKeepsTheLastSavedCopy() throws Exception {
		service.answer = BASKETS;
		home.loadBasket();
		// An empty answer after a good one: the second load falls back on the file the first one
		// wrote, so FTSE STAR is still there.
		service.answer = "";
		home.loadBasket();

		assertArrayEquals(new String[] { "IF.MI" }, home.getBasketsComposition().getRtkCodesComposition("FTSE STAR"));
	}

	/**
	 * The timeout turns a retry loop that never ends into a failure instead of a hang.
	 */
	@Test(timeout = 20000)
	public void aRequestBodyThatCannotBeSentIsResentAtMostFiveTimes() throws Exception {
		final int[] sends = { 0 };
		// The stream handler returns an HttpURLConnection whose connect does nothing and whose
		// getOutputStream counts the call and then throws, so every attempt to send the body fails
		// without touching the network.
		URL url = new URL("http", "localhost", -1, "/baskets", new URLStreamHandler() {
			protected URLConnection openConnection(URL u) {
				return new HttpURLConnection(u) {
					public OutputStream getOutputStream() throws IOException {
						sends[0]++;
						throw new IOException("network down");
					}

					public void connect() {
					}

					public void disconnect() {
					}

					public boolean usingProxy() {
						return false;
					}
				};
			}
		});
		// broadcast has to give up on its own for the test to reach the assertion.
		new BSFUrlConnection(url, "&baskets=FTSEMIB", " ").broadcast("POST", new Properties(), new Properties());

		// At most six calls, meaning the first send plus at most five resends; the count goes into
		// the failure message.
		assertTrue("sent " + sends[0] + " times", sends[0] <= 6);
	}
}
