/*
 * Two host-level tests that start the whole server with JMS enabled and check the publisher
 * against the embedded broker. The first publishes a News map message and waits for the NEWS data
 * table to report it to a subscribed listener. It then installs a JMS listener and expects a news
 * inserted through NewsManager to arrive as a map message carrying the publisher's own id. The
 * second stops the broker, waits for the publisher to lose and then regain its active state, and
 * checks that a text message still comes back. Both tests set enableJMS before the host starts and
 * clear it only after host.stop, in a finally block.
 */
package it.milevo.util.jms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import it.milevo.app.redux.server.TestHost;
import it.milevo.app.redux.server.util.NewsManager;
import it.milevo.app.redux.sharedobjects.News;
import it.milevo.util.datastore.DataStore;
import it.milevo.util.datastore.DataTable;
import it.milevo.util.datastore.TestDataTableListener;

import java.sql.Timestamp;
import java.util.List;
import java.util.Vector;

import javax.jms.MapMessage;
import javax.jms.Message;

import org.apache.activemq.broker.BrokerRegistry;
import org.junit.Test;

/**
 * JMSPublisher started by the host (enableJMS=si) on the news topic of the embedded broker, through
 * the file-system JNDI context of src/main/config: what it publishes reaches the NEWS table, what
 * others publish on the topic reaches its jmsListeners.
 */
public class JMSPublisherHostTest {

	/**
	 * Polls at most 50 times at 100 ms, so it gives up after about five seconds and returns even
	 * when the list is still empty; the caller's get(0) then fails with IndexOutOfBoundsException
	 * instead of hanging.
	 */
	static void waitFor(List<?> list) throws InterruptedException {
		for (int i = 0; i < 50 && list.isEmpty(); i++)
			Thread.sleep(100);
	}

	@Test
	public void newsTravelBothWaysThroughThePublisher() throws Exception {
		// Must be set before TestHost.start, because the host starts the publisher only when
		// enableJMS=si; it is cleared in finally so that it cannot leak into later tests in the
		// same JVM.
		System.setProperty("enableJMS", "si");
		TestHost host = TestHost.start();
		try {
			JMSPublisher publisher = (JMSPublisher) host.nucleus().resolveName("/it/milevo/util/jms/JMSPublisher");
			assertTrue(publisher.getJmsActive());

			// A Vector, because the listener may add to it from another thread while the test
			// thread polls it.
			final List<Object[]> live = new Vector<Object[]>();
			// the tables join the broker when the data store starts, as the first client session starts it
			DataStore dataStore = (DataStore) host.nucleus().resolveName("/it/milevo/app/redux/datastore/DataStore");
			dataStore.startDataStore();
			DataTable table = dataStore.getDataTable("NEWS");
			// Collects the keys of every update; the check below expects the third key of the
			// first update to be the newsId published here.
			table.subscribeFilter(new Object[] { null }, new TestDataTableListener() {
				public void update(DataTable t, Object[] keys, byte[] columns, Object[] values) {
					live.add(keys);
				}
			});
			News news = new News();
			news.setProviderCod("RTR");
			news.setNewsId("RTR_90");
			news.setTitle("ENI, nuovo piano");
			news.setLanguageCod("ITA");
			news.setIssueDate(new Timestamp(System.currentTimeMillis()));
			// The table learns of this news only through the broker, so the check must wait for
			// the listener instead of reading the table at once.
			publisher.publishMapMessage(news, new String[] { "newsId", "providerCod", "title", "issueDate", "languageCod" });
			waitFor(live);
			assertEquals("RTR_90", live.get(0)[2]);

			final List<String> titles = new Vector<String>();
			// Records "?" for a message that is not a map or that carries another id, skips the
			// ENI news if it is echoed back, and records any other title; an exception's text is
			// recorded too, so the assertion shows what went wrong.
			publisher.setJmsListeners(new Listener[] { (Message m, String id) -> {
				try {
					if (!publisher.getPublisherId().equals(id) || !(m instanceof MapMessage))
						titles.add("?");
					else if (!"ENI, nuovo piano".equals(((MapMessage) m).getString("title")))
						titles.add(((MapMessage) m).getString("title"));
				} catch (Exception e) {
					titles.add(e.toString());
				}
			} });
			((NewsManager) host.nucleus().resolveName("/it/milevo/app/redux/util/NewsManager")).insertNews("Borsa chiusa", "Lunedi' festivo.");
			// The assertion expects insertNews to reach the topic through this same publisher, or
			// the id check above would record "?".
			waitFor(titles);
			assertEquals("Borsa chiusa", titles.get(0));
		} finally {
			host.stop();
			System.clearProperty("enableJMS");
		}
	}

	@Test
	public void thePublisherComesBackAfterTheBrokerStops() throws Exception {
		System.setProperty("enableJMS", "si");
		// A recoveryTime of 200 makes the reconnect attempts come quickly enough for the
		// ten-second wait below.
		TestHost host = TestHost.start("it/milevo/util/jms/JMSPublisher.properties", "recoveryTime=200");
		try {
			JMSPublisher publisher = (JMSPublisher) host.nucleus().resolveName("/it/milevo/util/jms/JMSPublisher");
			assertTrue(publisher.getJmsActive());
			// the connection breaks; the recovery stops the broken connection and connects again
			BrokerRegistry.getInstance().lookup("redux").stop();
			// Waits up to five seconds for the drop and then up to ten for the recovery; if the
			// drop goes unnoticed, the first loop simply runs out and the second ends at once.
			for (int i = 0; i < 50 && publisher.getJmsActive(); i++)
				Thread.sleep(100);
			for (int i = 0; i < 100 && !publisher.getJmsActive(); i++)
				Thread.sleep(100);
			assertTrue(publisher.getJmsActive());

			final List<String> data = new Vector<String>();
			publisher.setJmsListeners(new Listener[] { (Message m, String id) -> {
				try {
					// The text sent below is read back from the message's DATA_PROPERTY string
					// property, so that is what is compared.
					data.add(m.getStringProperty(JMSUtility.DATA_PROPERTY));
				} catch (Exception e) {
					data.add(e.toString());
				}
			} });
			publisher.publishTextMessage("ENI", "ripristinato");
			waitFor(data);
			assertEquals("ripristinato", data.get(0));
		} finally {
			host.stop();
			System.clearProperty("enableJMS");
		}
	}
}
