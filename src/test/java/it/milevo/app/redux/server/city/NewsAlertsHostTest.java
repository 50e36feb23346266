/*
 * Runs news, database alerts and broadcast messages against one host started for the whole class
 * with enableJMS set, which is cleared after the host stops. Tests reach the host in two ways: as
 * a client, through the proxy that login returns and remote calls named by component path and
 * method; and from inside, by resolving components in the host's nucleus and calling them
 * directly. Checks on asynchronous delivery poll up to 50 times at 100 ms, about five seconds,
 * before asserting. The tests share the host, so news and messages one test inserts stay for the
 * others.
 */
package it.milevo.app.redux.server.city;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import de.nava.informa.core.ChannelIF;
import de.nava.informa.core.ItemIF;
import de.nava.informa.impl.basic.ChannelBuilder;
import de.nava.informa.parsers.FeedParser;

import it.milevo.app.redux.application.bean.DatiMacro;
import it.milevo.app.redux.application.bean.DatiMacroArea;
import it.milevo.app.redux.application.bean.DatiMacroAreaAll;
import it.milevo.app.redux.application.bean.xml.XMLDatiMacroParser;
import it.milevo.app.redux.application.manager.NewsManager;
import it.milevo.app.redux.db.StoredProceduresUtilWrapperI;
import it.milevo.app.redux.server.TestHost;
import it.milevo.app.redux.server.agents.AlertAgent;
import it.milevo.app.redux.sharedobjects.Message;
import it.milevo.net.app.IWDynamoProxyImpl;
import it.milevo.util.datastore.DataStore;
import it.milevo.util.datastore.DataTable;
import it.milevo.util.datastore.TestDataTableListener;

import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Dictionary;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * News, database alerts and broadcast messages through the host built from src/main/config, on the bank
 * database's stand-in: NewsHome and UserHome over IWDynamoServlet, AlertAgent and PTTHome as the server runs them.
 */
public class NewsAlertsHostTest {

	private static final String USER_HOME = "/it/milevo/app/redux/city/UserHome";
	private static final String NEWS_HOME = "/it/milevo/app/redux/city/NewsHome";
	private static final String DATA_STORE = "/it/milevo/app/redux/datastore/IWDataStoreNetServer";

	private static TestHost host;

	@BeforeClass
	public static void startHost() throws Exception {
		// the news tables join the message broker only with enableJMS=si, as the server's command line sets it
		System.setProperty("enableJMS", "si");
		host = TestHost.start();
	}

	@AfterClass
	public static void stopHost() {
		host.stop();
		// The property is cleared only after stop, so it does not leak into other test classes run
		// in the same JVM.
		System.clearProperty("enableJMS");
	}

	private static IWDynamoProxyImpl login() throws Exception {
		return host.login("mrossi");
	}

	@Test
	public void newsOfTheAllowedProviderAreReadAndTheOtherProvidersAreNot() throws Exception {
		IWDynamoProxyImpl proxy = login();
		// The allowed providers come back as a Dictionary from provider code to display name; a
		// provider that is not allowed has no key.
		Dictionary allowed = (Dictionary) proxy.callRemoteMethod(NEWS_HOME, "getAllowedNewsProviders");
		assertEquals("Reuters", allowed.get("RTR"));
		assertEquals(null, allowed.get("DJN"));

		// With the wildcard, every row must belong to the allowed RTR provider or to IW, the
		// provider code of news the host inserts itself.
		for (Dictionary d : (Dictionary[]) proxy.callRemoteMethod(NEWS_HOME, "retrieveLastAvailableNews", new Object[] { "%" }))
			assertTrue(d.get("PROVIDER_COD").equals("RTR") || d.get("PROVIDER_COD").equals("IW"));
		Dictionary[] news = (Dictionary[]) proxy.callRemoteMethod(NEWS_HOME, "retrieveLastAvailableNews", new Object[] { "RTR" });
		// RTR has exactly two news, and RTR_2 is expected first.
		assertEquals(2, news.length);
		assertEquals("RTR_2", news[0].get("NEWS_ID"));
		assertEquals("296001", news[1].get("NEWS_INSTRUMENTS"));
		assertEquals(0, ((Dictionary[]) proxy.callRemoteMethod(NEWS_HOME, "retrieveLastAvailableNews", new Object[] { "DJN" })).length);

		String content = (String) proxy.callRemoteMethod(NEWS_HOME, "getNewsContent", new Object[] { "RTR_1" });
		assertTrue(content, content.startsWith("Il gruppo ENI"));
		// An unknown news id gives an empty string rather than null or an exception.
		assertEquals("", proxy.callRemoteMethod(NEWS_HOME, "getNewsContent", new Object[] { "NONE" }));

		// the NEWS table as the news window reads it: the other provider's rows are left out
		Object[][] rows = (Object[][]) proxy.callRemoteMethod(DATA_STORE, "search", new Object[] { "NEWS", "SEARCH_NEWS_MULTILANG",
				new Object[] { null, new String[] { "RTR", "DJN" }, null, null, null, null, null, null, null, new String[] { "ITA", "ENG" },
						400, 1 } });
		// The provider list asks for both RTR and DJN, yet only the two RTR rows come back; column
		// 2 holds the news id and column 8 the instrument.
		assertEquals(2, rows.length);
		assertEquals("RTR_2", rows[0][2]);
		assertEquals("296002", rows[0][8]);
		// A get by key of a DJN news also returns null, so the provider filter applies to key
		// lookups as well as to searches.
		assertEquals(null, proxy.callRemoteMethod(DATA_STORE, "get", new Object[] { "NEWS", new Object[] { null, "DJN", "DJN_1" } }));

		// a news of the bank published on the news topic reaches the table's subscribers
		final List<Object[]> live = new Vector<Object[]>();
		DataTable table = ((DataStore) host.nucleus().resolveName("/it/milevo/app/redux/datastore/DataStore")).getDataTable("NEWS");
		// Subscribes with a single null filter key and records only the keys of each update; key 1
		// is later checked as the provider.
		table.subscribeFilter(new Object[] { null }, new TestDataTableListener() {
			public void update(DataTable t, Object[] keys, byte[] columns, Object[] values) {
				live.add(keys);
			}
		});
		((it.milevo.app.redux.server.util.NewsManager) host.nucleus().resolveName("/it/milevo/app/redux/util/NewsManager")).insertNews("Nuovo servizio", "Da oggi anche il sabato.");
		// If nothing arrives within the 50 polls, live.get(0) throws and the test fails.
		for (int i = 0; i < 50 && live.isEmpty(); i++)
			Thread.sleep(100);
		// The news the host inserts through its own NewsManager carries provider IW in key 1.
		assertEquals("IW", live.get(0)[1]);
	}

	@Test
	public void changingAMarketsInstrumentsSignalsItsAlert() throws Exception {
		AlertAgent agent = (AlertAgent) host.nucleus().resolveName("/it/milevo/app/redux/agents/AlertAgent");
		StoredProceduresUtilWrapperI db = (StoredProceduresUtilWrapperI) host.nucleus().resolveName("/it/milevo/app/redux/db/StoredProceduresUtil");
		// Every agent call goes through this one single-thread executor, so registration, the
		// waits and the removal all run on the same thread.
		ExecutorService session = Executors.newSingleThreadExecutor();
		try {
			session.submit(() -> {
				agent.registerAlert("AGG_TITOLI_MTA");
				return null;
			}).get();
			// nothing signalled: the wait times out
			assertEquals(null, session.submit(() -> agent.waitAlert(1)).get());
			// The wait is started first and given 300 ms to block before the procedure runs, so
			// the alert is raised while a waiter exists.
			Future<Object[]> waiting = session.submit(() -> agent.waitAlert(30));
			Thread.sleep(300);
			db.executeProcedure("PKG_TR_ANAG.PR_AGG_TITOLI", new Object[] { "MTA", "296001", "ENI SPA (nuovo nome)" });
			// The 10 second limit fails the test if no alert comes; the result holds the alert
			// name at 0 and STOP_UPDATE at 1.
			Object[] alert = waiting.get(10, TimeUnit.SECONDS);
			assertEquals("AGG_TITOLI_MTA", alert[0]);
			assertEquals("STOP_UPDATE", alert[1]);
			// another market's change does not reach this session
			db.executeProcedure("PKG_TR_ANAG.PR_AGG_TITOLI", new Object[] { "XETRA", "296003", "SAP SE" });
			assertEquals(null, session.submit(() -> agent.waitAlert(1)).get());
			session.submit(() -> {
				agent.removeAllAlert();
				return null;
			}).get();
		} finally {
			// shutdownNow interrupts a wait still blocked after a failed assertion, so the thread
			// does not outlive the test.
			session.shutdownNow();
		}
	}

	@Test
	public void aMarketsAlertDropsItsInstrumentsFromTheAnagCacheAndTellsTheClients() throws Exception {
		IWDynamoProxyImpl proxy = login();
		// Column 6 of the cached STOCK_ANAG row holds the instrument's description before the
		// update.
		Object[] isp = (Object[]) proxy.callRemoteMethod(DATA_STORE, "get", new Object[] { "STOCK_ANAG", new Object[] { "296002" } });
		assertEquals("INTESA SANPAOLO", isp[6]);
		((StoredProceduresUtilWrapperI) host.nucleus().resolveName("/it/milevo/app/redux/db/StoredProceduresUtil")).executeProcedure(
				"PKG_TR_ANAG.PR_AGG_TITOLI", new Object[] { "MTA", "296002", "INTESA SANPAOLO SPA" });
		// AlertHome is read from inside the host to see which messages it broadcast to the
		// clients.
		AlertHome alertHome = (AlertHome) host.nucleus().resolveName("/it/milevo/app/redux/city/AlertHome");
		boolean told = false;
		// The sleep sits in the loop's update part, so the messages are read at once and then
		// every 100 ms, at most 50 times; told stays true once any message has subject 104|MTA.
		for (int i = 0; i < 50 && !told; i++, Thread.sleep(100))
			for (Message m : alertHome.getBroadcastedMessages())
				told |= "104|MTA".equals(m.getSubject());
		assertTrue(told);
		isp = (Object[]) proxy.callRemoteMethod(DATA_STORE, "get", new Object[] { "STOCK_ANAG", new Object[] { "296002" } });
		// Reading the row again gives the new description, so the cached row was dropped and read
		// afresh.
		assertEquals("INTESA SANPAOLO SPA", isp[6]);
	}

	@Test
	public void theInfoPkgWindowListsTheCustomersMarketPackages() throws Exception {
		Dictionary[] pkg = (Dictionary[]) login().callRemoteMethod(USER_HOME, "getInfoPkg", new Object[] { "1001" });
		assertTrue(pkg.length > 0);
		assertNotNull(pkg[0].get("MERCATO"));
		assertNotNull(pkg[0].get("TIPO_DATO"));
	}

	@Test
	public void theNewsWindowReadsAFeedServedByTheHost() throws Exception {
		URL feed = new URL(host.url("/rss/notizie.xml"));
		ChannelIF channel;
		// The stream comes from the client's NewsManager helper and is closed by the
		// try-with-resources once the feed is parsed.
		try (InputStream in = NewsManager.getInputStreamFromURL(feed)) {
			channel = FeedParser.parse(new ChannelBuilder(), in);
		}
		// next() throws if the feed has no items, failing the test.
		ItemIF first = channel.getItems().iterator().next();
		assertEquals("Notizie dai mercati", first.getChannel().getTitle());
		assertTrue(first.getDescription().startsWith("Il FTSE MIB"));
	}

	@Test
	public void theMacroDataWindowReadsTheHostsMacroFile() throws Exception {
		// the address the client's redux.datiMacroXmlAddress gives, with the Italian file's name
		URL macro = new URL(host.url("/datimacro/iwbank_indici_macro.xml"));
		DatiMacroAreaAll all = XMLDatiMacroParser.parse(macro.openStream());
		// Areas are read by position: index 1 must be the Italia area, and its first entry must
		// carry a last value of -0.4.
		DatiMacroArea italia = (DatiMacroArea) all.getVettore().get(1);
		assertEquals("Italia", italia.getCountry());
		DatiMacro production = (DatiMacro) italia.getInstId().get(0);
		assertEquals(Double.valueOf(-0.4), production.getLast());
		assertNotNull(production.getNext());
	}

	@Test
	public void aBroadcastMessageReachesTheLoggedSessionsAndStaysActive() throws Exception {
		IWDynamoProxyImpl proxy = login();
		PTTHome ptt = (PTTHome) host.nucleus().resolveName("/it/milevo/app/redux/city/PTTHome");
		// The result is the number of sessions the message was queued to, so it must count at
		// least the session logged in above.
		int sessions = ptt.enqueueBroadcastMessageAndSetActive("operatore", System.currentTimeMillis(), "Mercati chiusi alle 13", "ITA");
		assertTrue(sessions >= 1);

		Dictionary info = (Dictionary) proxy.callRemoteMethod(USER_HOME, "getUserInfo", new Object[] { "1001" });
		// The active messages come back under PTT_FIRST_MESSAGE in the user info, and the one just
		// sent is the last element.
		Message[] active = (Message[]) info.get("PTT_FIRST_MESSAGE");
		assertEquals("Mercati chiusi alle 13", active[active.length - 1].getSubject());
		// Clearing the active message keeps it out of the user info that later tests read on the
		// shared host.
		ptt.clearActiveMessage();

		// the operator's call over HTTP: the message kept as a news of the bank (provider IW)
		String query = "SENDER_ID=operatore&RECIPIENT_TYPE=BROADCAST_RECIPIENT&RECIPIENT_ID=tutti&PERSISTENCE_FLAG=true"
				+ "&output=inviato&error=errore&MESSAGE=" + URLEncoder.encode("Borsa aperta fino alle 17:30", "UTF-8");
		// The output and error parameters name the body the servlet returns, so reading back
		// inviato shows the message was accepted.
		try (InputStream in = new URL(host.url("/PTTHome.dyn?" + query)).openStream()) {
			assertEquals("inviato", new String(in.readAllBytes(), "UTF-8"));
		}
		Dictionary[] news = (Dictionary[]) proxy.callRemoteMethod(NEWS_HOME, "retrieveLastAvailableNews", new Object[] { "IW" });
		// The first IW news must be the one just kept, with the host's fixed title and the message
		// as its content.
		assertEquals("News Examplebank", news[0].get("TITLE"));
		assertEquals("Borsa aperta fino alle 17:30", proxy.callRemoteMethod(NEWS_HOME, "getNewsContent", new Object[] { news[0].get("NEWS_ID") }));
	}

	@Test
	public void aPersistentMessageToOneUserIsKeptAsANewsInTheRequestsLanguage() throws Exception {
		IWDynamoProxyImpl proxy = login();
		// nanoTime makes the text unique, so the loop below finds this test's news among the IW
		// news that earlier tests left.
		String text = "Messaggio personale " + System.nanoTime();
		String query = "SENDER_ID=operatore&RECIPIENT_TYPE=USER_NAME_RECIPIENT&RECIPIENT_ID=mrossi&LANGUAGE_ID=IT&PERSISTENCE_FLAG=true"
				+ "&output=inviato&error=errore&MESSAGE=" + URLEncoder.encode(text, "UTF-8");
		try (InputStream in = new URL(host.url("/PTTHome.dyn?" + query)).openStream()) {
			assertEquals("inviato", new String(in.readAllBytes(), "UTF-8"));
		}
		// the news window searches the customer's languages: the kept news must carry the message's one
		String language = null;
		// Each IW news's content is fetched in turn; the language of the one whose content matches
		// is kept, and it stays null if none matches.
		for (Dictionary d : (Dictionary[]) proxy.callRemoteMethod(NEWS_HOME, "retrieveLastAvailableNews", new Object[] { "IW" }))
			if (text.equals(proxy.callRemoteMethod(NEWS_HOME, "getNewsContent", new Object[] { d.get("NEWS_ID") })))
				language = (String) d.get("LANGUAGE_COD");
		// LANGUAGE_ID=IT in the request must become the three-letter ITA on the kept news.
		assertEquals("ITA", language);
	}
}
