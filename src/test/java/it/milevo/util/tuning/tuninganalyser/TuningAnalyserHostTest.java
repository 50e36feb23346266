package it.milevo.util.tuning.tuninganalyser;

import static org.junit.Assert.*;

import atg.nucleus.Nucleus;

import it.milevo.util.tuning.EventStatInfo;
import it.milevo.util.tuning.TunerImpl;
import it.milevo.util.tuning.impl.DynamoTunerLogger;

import java.io.File;
import java.io.FileWriter;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Dictionary;
import java.util.Enumeration;

import org.junit.After;
import org.junit.Test;

/**
 * The tuning analyser's job on the host built from src/main/config: the probes of a real call to
 * IWDynamoServlet are sampled by the server's tuner, written by DynamoTunerLogger into the
 * relational view TuningRview of the database stand-in, and read back over HTTP through TuningHome.
 */
public class TuningAnalyserHostTest {
	Nucleus nucleus;

	static void write(File dir, String path, String text) throws Exception {
		File f = new File(dir, path);
		f.getParentFile().mkdirs();
		try (FileWriter w = new FileWriter(f)) {
			w.write(text);
		}
	}

	@After
	public void tearDown() throws Exception {
		nucleus.stopService();
	}

	@Test
	public void probesOfTheServersCallsAreShown() throws Exception {
		int port;
		try (ServerSocket s = new ServerSocket(0)) {
			port = s.getLocalPort();
		}
		File localConfig = Files.createTempDirectory("localconfig").toFile();
		write(localConfig, "atg/dynamo/Configuration.properties", "httpPort=" + port + "\n");
		write(localConfig, "it/milevo/util/tuning/Tuner.properties", "statGatheringInterval=1000\n");
		nucleus = new Nucleus("src/main/config" + File.pathSeparator + localConfig.getPath());
		assertNotNull(nucleus.resolveName("/Initial"));

		TuningAnalyserInfoGathererNet net = new TuningAnalyserInfoGathererNet("http://localhost:" + port,
				"JSESSIONID", "/IWDynamoReduxServlet.dyn");
		// the rows of an earlier server, from the database's seed
		assertTrue(Arrays.asList(net.getTunedServersList()).contains("localhost:8840"));

		// the call above was sampled; the logger gets the samples as the tuner hands them on each minute
		TunerImpl tuner = (TunerImpl) nucleus.resolveName("/it/milevo/util/tuning/Tuner");
		DynamoTunerLogger logger = (DynamoTunerLogger) nucleus.resolveName("/it/milevo/util/tuning/TunerLogger");
		long end = System.currentTimeMillis() + 30000;
		while (tuner.getSamplingFinalStats().get("{IWDServlet,doPost}") == null && System.currentTimeMillis() < end)
			Thread.sleep(200);
		for (Enumeration e = tuner.getSamplingFinalStats().elements(); e.hasMoreElements();)
			logger.logStatInfo((EventStatInfo) e.nextElement());

		String server = logger.getDynamoServerName() + ":" + port;
		assertTrue(Arrays.asList(net.getTunedServersList()).contains(server));
		assertTrue(Arrays.asList(net.getTunedEventsList(server)).contains("{IWDServlet,doPost}"));
		Dictionary[] rows = net.getEventsInfos(server, "{IWDServlet,doPost}");
		assertEquals(1, rows.length);
		assertTrue(((Number) rows[0].get("count")).longValue() >= 1);
		assertEquals(0, net.getEventsInfos(server, "{IWDServlet,doPost}", new java.util.Date(System.currentTimeMillis() + 86400000L)).length);
	}
}
