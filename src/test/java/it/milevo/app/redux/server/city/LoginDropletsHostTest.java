package it.milevo.app.redux.server.city;

import static org.junit.Assert.*;

import atg.nucleus.Nucleus;

import java.io.File;
import java.io.FileWriter;
import java.io.InputStream;
import java.net.ServerSocket;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The site's login droplets mounted by the host built from src/main/config: each takes its IN.*
 * parameters, runs its procedure on the database stand-in and renders its open parameter output
 * with OUT.
 */
public class LoginDropletsHostTest {
	static final String OUTPUT = "<valueof param=\"OUT.ERR_CODE\"/>|<valueof param=\"OUT.ID_CUSTOMER\"/>|<valueof param=\"OUT.ERR_MESSAGE\"/>";
	static Nucleus nucleus;
	static String home;

	@BeforeClass
	public static void startHost() throws Exception {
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
		home = "http://localhost:" + port + "/droplet/";
	}

	@AfterClass
	public static void stopHost() {
		nucleus.stopService();
	}

	static String get(String droplet, String query) throws Exception {
		URL url = new URL(home + droplet + "?" + query + "&output=" + URLEncoder.encode(OUTPUT, "UTF-8"));
		try (InputStream in = url.openStream()) {
			return new String(in.readAllBytes(), StandardCharsets.ISO_8859_1);
		}
	}

	@Test
	public void doubleLoginLoadsTheProfileOrRefusesTheWrongPassword() throws Exception {
		assertEquals("0|1001|", get("DoubleLoginManagement", "IN.IN_USERNAME=mrossi&IN.IN_PASSWORD=redux2026"));
		assertEquals("667031||", get("DoubleLoginManagement", "IN.IN_USERNAME=mrossi&IN.IN_PASSWORD=wrong"));
	}

	@Test
	public void storeProcedureLiteCallsTheNamedProcedure() throws Exception {
		assertEquals("0|1004|", get("IWStoreProcedureLite",
				"PACKAGE=PKG_LOAD_PROFILE&PROCEDURE=CUR_FROM_USERNAME_IMPL_OAM_FID&IN.IN_USERNAME=gverdi&IN.IN_PASSWORD=redux2026"));
	}

	@Test
	public void d4LoginWithoutTokenGetsItsOwnError() throws Exception {
		assertEquals("750001||Errore - token BT non valorizzato", get("D4LoginManagement", "IN.x=1"));
	}
}
