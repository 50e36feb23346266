/*
 * Publishes a chain record and a price record on a broker service at a free local port. It then
 * starts MainReutersFeeder with a symbol and two pairs of metadata and connection files. Updates
 * are observed through the default logger: a SimpleLogger subclass queues the messages a
 * TestDataTableListener logs, and next waits for them. The default logger is reset in finally.
 */
package it.milevo.util.datastore.test;

import static org.junit.Assert.*;

import com.reuters.sfc.realtime.general.RTField;
import com.reuters.sfc.realtime.general.RTPriceField;
import com.reuters.sfc.realtime.impl.srcside.broker.BrokerRTRecordService;
import com.reuters.utility.ObjectId;

import it.milevo.util.datastore.TestDataTableListener;
import it.milevo.util.logging.LoggingService;
import it.milevo.util.logging.SimpleLogger;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

/**
 * MainReutersFeeder with the settings shipped in src/main/resources, on a Reuters broker of this
 * machine: what another service publishes there reaches its price and book subscriptions (its
 * listener logs each update at debug level).
 */
public class MainReutersFeederTest {

	final BlockingQueue<String> updates = new LinkedBlockingQueue<String>();

	String next() throws InterruptedException {
		// 15 s leaves room for the feeder to start, connect and subscribe.
		String update = updates.poll(15, TimeUnit.SECONDS);
		assertNotNull("no update reached the feeder", update);
		return update;
	}

	@Test
	public void theFeederGetsThePricesAndTheBookPublishedOnTheBroker() throws Exception {
		int port;
		try (ServerSocket s = new ServerSocket(0)) {
			port = s.getLocalPort();
		}
		File props = File.createTempFile("reuters", ".properties");
		props.deleteOnExit();
		Files.write(props.toPath(), ("HOST_NAME=localhost\nPORT=" + port + "\nSERVICE_NAME=IDN\n").getBytes());
		SimpleLogger logger = new SimpleLogger() {
			protected void log(byte severity, Object app, String message, Throwable t) {
				// Only messages from a TestDataTableListener that begin with KEYS are queued;
				// everything else logged is discarded.
				if (app instanceof TestDataTableListener && message.startsWith("KEYS"))
					updates.offer(message);
			}
		};
		// Debug logging must be on, or the listener's update messages never reach log.
		logger.setLoggingDebug(true);
		LoggingService.setDefaultLogger(logger);
		// Serves the IDN service on the port written to the properties file, the port the feeder's
		// tables connect to.
		BrokerRTRecordService publisher = new BrokerRTRecordService(new ObjectId("test"), "IDN", "localhost", port, 1);
		try {
			publisher.publish("0#ENI.MI", new RTField[] { new RTField("LONGLINK1", 0, "ENIb1.MI"),
					new RTField("LONGLINK2", 0, "ENIb.MI"), new RTField("LONGLINK3", 0, "ENIb3.MI") });
			publisher.publish("ENI.MI", new RTField[] { new RTPriceField("TRDPRC_1", 6, 10.22),
					new RTPriceField("BID", 22, 10.20), new RTPriceField("ASK", 25, 10.25) });
			String dir = "src/main/resources/it/milevo/util/datastore/impl/reuters/";
			// Arguments: the symbol, then the metadata and connection files of the price table,
			// then those of the book table, both tables sharing one connection file.
			MainReutersFeeder.main(new String[] { "ENI.MI", dir + "StockPrice_ColumnsMetaData.xml", props.getPath(),
					dir + "Book_ColumnsMetaData.xml", props.getPath() });
			String price = next();
			// The first update must be the price image, carrying the symbol and the published last
			// price.
			assertTrue(price, price.contains("SYMBOL=ENI.MI") && price.contains("LAST=10.22"));

			publisher.publish("ENIb.MI", new RTField[] { new RTPriceField("BEST_BID1", 0, 10.21) });
			String book = next();
			// A best bid published on a book record linked from the chain shows up under the
			// ENI.MI symbol as BID_1.
			assertTrue(book, book.contains("SYMBOL=ENI.MI") && book.contains("BID_1=10.21"));
		} finally {
			publisher.disable();
			// Clearing the default logger keeps the queueing logger from outliving this case.
			LoggingService.setDefaultLogger(null);
		}
	}
}
