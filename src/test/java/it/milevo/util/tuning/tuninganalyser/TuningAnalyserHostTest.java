package it.milevo.util.tuning.tuninganalyser;

import static org.junit.Assert.*;

import it.milevo.app.redux.server.TestHost;
import it.milevo.util.tuning.EventStatInfo;
import it.milevo.util.tuning.TunerImpl;
import it.milevo.util.tuning.impl.DynamoTunerLogger;

import java.util.Arrays;
import java.util.Dictionary;
import java.util.Enumeration;

import org.junit.After;
import org.junit.Test;

/**
 * What the tuning analyser shows of the host built from src/main/config: the probes of a real call to
 * IWDynamoServlet are sampled by the server's tuner, written by DynamoTunerLogger into the
 * relational view TuningRview of the database stand-in, and read back over HTTP through TuningHome.
 */
public class TuningAnalyserHostTest {
	TestHost host;

	@After
	public void tearDown() throws Exception {
		host.stop();
	}

	@Test
	public void probesOfTheServersCallsAreShown() throws Exception {
		host = TestHost.start("it/milevo/util/tuning/Tuner.properties", "statGatheringInterval=1000");

		TuningAnalyserInfoGathererNet net = new TuningAnalyserInfoGathererNet(host.url(""), "JSESSIONID", TestHost.SERVLET);
		// the rows of an earlier server, from the database's seed
		assertTrue(Arrays.asList(net.getTunedServersList()).contains("localhost:8840"));

		// the call above was sampled; the logger gets the samples as the tuner hands them on each minute
		TunerImpl tuner = (TunerImpl) host.nucleus().resolveName("/it/milevo/util/tuning/Tuner");
		DynamoTunerLogger logger = (DynamoTunerLogger) host.nucleus().resolveName("/it/milevo/util/tuning/TunerLogger");
		long end = System.currentTimeMillis() + 30000;
		while (tuner.getSamplingFinalStats().get("{IWDServlet,doPost}") == null && System.currentTimeMillis() < end)
			Thread.sleep(200);
		for (Enumeration e = tuner.getSamplingFinalStats().elements(); e.hasMoreElements();)
			logger.logStatInfo((EventStatInfo) e.nextElement());

		String server = logger.getDynamoServerName() + ":" + host.port();
		assertTrue(Arrays.asList(net.getTunedServersList()).contains(server));
		assertTrue(Arrays.asList(net.getTunedEventsList(server)).contains("{IWDServlet,doPost}"));
		Dictionary[] rows = net.getEventsInfos(server, "{IWDServlet,doPost}");
		assertEquals(1, rows.length);
		assertTrue(((Number) rows[0].get("count")).longValue() >= 1);
		assertEquals(0, net.getEventsInfos(server, "{IWDServlet,doPost}", new java.util.Date(System.currentTimeMillis() + 86400000L)).length);
	}

	@Test
	public void concurrentProbesPairWithTheirOwnOut() throws Exception {
		host = TestHost.start("it/milevo/util/tuning/Tuner.properties", "statGatheringInterval=1000");
		final TunerImpl tuner = (TunerImpl) host.nucleus().resolveName("/it/milevo/util/tuning/Tuner");
		Thread[] threads = new Thread[4];
		for (int i = 0; i < threads.length; i++) {
			threads[i] = new Thread() {
				public void run() {
					for (int k = 0; k < 5000; k++)
						tuner.out("pairing", tuner.in("pairing", "in"), "out");
				}
			};
			threads[i].start();
		}
		for (Thread t : threads)
			t.join();
		long end = System.currentTimeMillis() + 30000;
		EventStatInfo info = null;
		while ((info == null || info.getEventsCount() < 20000) && System.currentTimeMillis() < end) {
			Thread.sleep(200);
			// the threads have ended: their events are in the final stats
			Dictionary level = (Dictionary) tuner.getFinalStats().get("pairing");
			info = level == null ? null : (EventStatInfo) level.get("FOLDER_STATS");
		}
		assertEquals(20000, info.getEventsCount());
		assertEquals(0, info.getIncompletedEventsCount());
	}

	@Test
	public void aProbedThreadThatEndsIsNoLongerFollowed() throws Exception {
		host = TestHost.start("it/milevo/util/tuning/Tuner.properties", "statGatheringInterval=1000");
		final TunerImpl tuner = (TunerImpl) host.nucleus().resolveName("/it/milevo/util/tuning/Tuner");
		Thread thread = new Thread() {
			public void run() {
				tuner.out("ended", tuner.in("ended", "in"), "out");
			}
		};
		thread.start();
		thread.join();
		long end = System.currentTimeMillis() + 10000;
		while (tuner.getFinalStats().get("ended") == null && System.currentTimeMillis() < end)
			Thread.sleep(200);
		assertNotNull(tuner.getFinalStats().get("ended"));
	}
}
