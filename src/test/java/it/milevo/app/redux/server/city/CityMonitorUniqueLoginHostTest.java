package it.milevo.app.redux.server.city;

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
 * CityMonitor's unique login on the host built from src/main/config: when the same person
 * (externalId) logs in under another customer id, the older session is ended.
 */
public class CityMonitorUniqueLoginHostTest {
	static final String USER_HOME = "/it/milevo/app/redux/city/UserHome";
	Nucleus nucleus;

	@After
	public void tearDown() {
		nucleus.stopService();
	}

	static Object login(IWDynamoProxyImpl proxy, String username) throws IWException {
		return proxy.callRemoteMethod(USER_HOME, "login", new Object[] { username, "redux2026", "QT", null, null, "0", "0", null });
	}

	@Test
	public void aSecondProfileOfTheSamePersonEndsTheOlderSession() throws Exception {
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
		assertEquals(Boolean.TRUE, first.callRemoteMethod(USER_HOME, "isLogged"));
		IWDynamoProxyImpl second = new IWDynamoProxyImpl(url, "JSESSIONID", null);
		assertEquals("1005", ((String[]) login(second, "gverdi.cc"))[0]);

		assertEquals(Boolean.TRUE, second.callRemoteMethod(USER_HOME, "isLogged"));
		Object stillLogged;
		try {
			stillLogged = first.callRemoteMethod(USER_HOME, "isLogged");
		} catch (IWException e) {
			stillLogged = e;
		}
		assertNotEquals(Boolean.TRUE, stillLogged);
	}
}
