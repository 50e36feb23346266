package it.milevo.net.icomm.app;

import static org.junit.Assert.*;

import atg.nucleus.Nucleus;

import it.milevo.net.app.IWDynamoProxyImpl;
import it.milevo.util.IWException;

import java.io.File;
import java.io.FileWriter;
import java.net.ServerSocket;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;

/**
 * The servers' common channel on the embedded broker (the host built from src/main/config, run with
 * enableJMS=si): CityMonitor's unique-login check goes out as a broadcast on the topic and comes
 * back to the server's CityMonitor, which ends the older session of the person.
 */
public class IWJmsDynICommHostTest {
	static final String USER_HOME = "/it/milevo/app/redux/city/UserHome";
	Nucleus nucleus;

	@After
	public void tearDown() {
		nucleus.stopService();
	}

	static Object login(IWDynamoProxyImpl proxy, String username) throws IWException {
		return proxy.callRemoteMethod(USER_HOME, "login", new Object[] { username, "redux2026", "QT", null, null, "0", "0", null });
	}

	static Object isLogged(IWDynamoProxyImpl proxy) {
		try {
			return proxy.callRemoteMethod(USER_HOME, "isLogged");
		} catch (IWException e) {
			return e;
		}
	}

	@Test
	public void theUniqueLoginCheckTravelsThroughTheBroker() throws Exception {
		System.setProperty("enableJMS", "si");
		int port;
		try (ServerSocket s = new ServerSocket(0)) {
			port = s.getLocalPort();
		}
		File localConfig = Files.createTempDirectory("localconfig").toFile();
		File conf = new File(localConfig, "atg/dynamo/Configuration.properties");
		conf.getParentFile().mkdirs();
		try (FileWriter w = new FileWriter(conf)) {
			w.write("httpPort=" + port + "\n");
		}
		nucleus = new Nucleus("src/main/config" + File.pathSeparator + localConfig.getPath());
		assertNotNull(nucleus.resolveName("/Initial"));
		String url = "http://localhost:" + port + "/IWDynamoReduxServlet.dyn";

		IWDynamoProxyImpl first = new IWDynamoProxyImpl(url, "JSESSIONID", null);
		assertEquals("1004", ((String[]) login(first, "gverdi"))[0]);
		IWDynamoProxyImpl second = new IWDynamoProxyImpl(url, "JSESSIONID", null);
		assertEquals("1005", ((String[]) login(second, "gverdi.cc"))[0]);

		long end = System.currentTimeMillis() + 10000;
		while (Boolean.TRUE.equals(isLogged(first)) && System.currentTimeMillis() < end)
			Thread.sleep(200);
		assertNotEquals(Boolean.TRUE, isLogged(first));
		assertEquals(Boolean.TRUE, isLogged(second));
	}
}
