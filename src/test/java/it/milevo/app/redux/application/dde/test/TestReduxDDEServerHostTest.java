package it.milevo.app.redux.application.dde.test;

import static org.junit.Assert.*;

import atg.nucleus.Nucleus;

import com.neva.DdeServerTransactionEvent;

import it.milevo.app.redux.application.dde.server.ReduxDDEServer;
import it.milevo.app.redux.application.dde.server.StandAloneReduxDDEServer;
import it.milevo.util.datastore.ddesampler.MilevoControlCenter;

import java.io.File;
import java.io.FileWriter;
import java.net.ServerSocket;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;

/**
 * The DDE server as TestReduxDDEServer starts it, over the com.neva stand-in, on the data store of
 * the host built from src/main/config (access checks off, as for the developers' tools): a DDE
 * client's advise on an item of a table gets the table's live value.
 */
public class TestReduxDDEServerHostTest {
	Nucleus nucleus;
	ReduxDDEServer server;

	@After
	public void tearDown() {
		server.stop();
		nucleus.stopService();
	}

	@Test
	public void anAdvisedItemGetsTheTablesValue() throws Exception {
		int port;
		try (ServerSocket s = new ServerSocket(0)) {
			port = s.getLocalPort();
		}
		File localConfig = Files.createTempDirectory("localconfig").toFile();
		File f = new File(localConfig, "atg/dynamo/Configuration.properties");
		f.getParentFile().mkdirs();
		try (FileWriter w = new FileWriter(f)) {
			w.write("httpPort=" + port + "\n");
		}
		f = new File(localConfig, "it/milevo/app/redux/datastore/ReduxAccessValidator.properties");
		f.getParentFile().mkdirs();
		try (FileWriter w = new FileWriter(f)) {
			w.write("validatorEnabled=false\n");
		}
		nucleus = new Nucleus("src/main/config" + File.pathSeparator + localConfig.getPath());
		assertNotNull(nucleus.resolveName("/Initial"));

		MilevoControlCenter iwCC = new MilevoControlCenter("http://localhost:" + port, "JSESSIONID", "/IWDynamoReduxServlet.dyn",
				"/WideCommReduxServlet.dyn");
		server = new StandAloneReduxDDEServer("IWDDE", iwCC);
		server.start();

		server.getTransactionEvent().onAdvStart(new DdeServerTransactionEvent(server, "BOOK_SIMULATOR", "ENI?PREZZO DENARO", 1, null));
		final byte[][] data = new byte[1][];
		long end = System.currentTimeMillis() + 15000;
		while (data[0] == null && System.currentTimeMillis() < end) {
			// as a DDE client asks for the item's value
			server.getTransactionEvent().onRequest(new DdeServerTransactionEvent(server, "BOOK_SIMULATOR", "ENI?PREZZO DENARO", 1, null) {
				public void setRequestedData(byte[] pData) {
					if (pData != null && pData.length > 1)
						data[0] = pData;
				}
			});
			Thread.sleep(200);
		}
		assertNotNull("no value for the advised item", data[0]);
		String value = new String(data[0]).replace("\0", "").trim();
		Double.parseDouble(value.replace(',', '.'));
	}
}
