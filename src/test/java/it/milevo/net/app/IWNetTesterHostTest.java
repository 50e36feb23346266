package it.milevo.net.app;

import static org.junit.Assert.*;

import atg.nucleus.Nucleus;

import java.io.File;
import java.io.FileWriter;
import java.net.ServerSocket;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;

/**
 * IWNetTester's check of an address, as its Go button runs it: a session on the host built from
 * src/main/config answers, an address where nothing listens gives the tester's error.
 */
public class IWNetTesterHostTest {
	Nucleus nucleus;
	IWNetTester tester;

	@After
	public void tearDown() {
		tester.dispose();
		nucleus.stopService();
	}

	@Test
	public void checksTheServerAndReportsAnUnreachableOne() throws Exception {
		int port, closed;
		try (ServerSocket s = new ServerSocket(0); ServerSocket t = new ServerSocket(0)) {
			port = s.getLocalPort();
			closed = t.getLocalPort();
		}
		File localConfig = Files.createTempDirectory("localconfig").toFile();
		File conf = new File(localConfig, "atg/dynamo/Configuration.properties");
		conf.getParentFile().mkdirs();
		try (FileWriter w = new FileWriter(conf)) {
			w.write("httpPort=" + port + "\n");
		}
		nucleus = new Nucleus("src/main/config" + File.pathSeparator + localConfig.getPath());
		assertNotNull(nucleus.resolveName("/Initial"));

		tester = new IWNetTester();
		tester.start(null);
		tester.doItDudette("http://localhost:" + port + "/");
		String log = tester.textArea.getText();
		assertTrue(log, log.contains("OK: "));
		assertFalse(log, log.contains("Err: "));

		tester.doItDudette("http://localhost:" + closed + "/");
		assertTrue(tester.textArea.getText().substring(log.length()).contains("Err"));
	}
}
