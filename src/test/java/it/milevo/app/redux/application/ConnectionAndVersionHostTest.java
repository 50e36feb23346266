/*
 * Checks the connection settings panel and the version checker against a TestHost. System
 * properties point the client at the host's login servlet and version-check address. The
 * properties are set once before any test and read by the Application and panel that the tests
 * build, so they must be in place first.
 */
package it.milevo.app.redux.application;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import it.milevo.app.redux.application.city.UserAppConfHome;
import it.milevo.app.redux.application.config.ConnectionSettingsPanel;
import it.milevo.app.redux.application.manager.AppVersionCheckerManager;
import it.milevo.app.redux.server.TestHost;

import java.awt.Color;
import java.awt.Font;
import java.nio.file.Files;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The login dialog's connection settings and the About window's versions, through the host built
 * from src/main/config, the way the README starts the client (needs a display: run under Xvfb).
 */
public class ConnectionAndVersionHostTest {

	private static TestHost server;
	/**
	 * The host's base address, from url with an empty path, used to build both addresses.
	 */
	private static String host;

	@BeforeClass
	public static void startHost() throws Exception {
		server = TestHost.start();
		host = server.url("");
		// A temporary user.home keeps whatever the client writes out of the real home folder.
		System.setProperty("user.home", Files.createTempDirectory("home").toString());
		System.setProperty("redux.QTConf", host + "/alfabeto/QTLoginServlet?MOCKED=N");
		System.setProperty("redux.remoteVersionCheckAddress", host + "/redux/versionCheck.jhtml");
	}

	@AfterClass
	public static void stopHost() {
		server.stop();
	}

	@Test
	public void serviceAddressAcceptedOnLoginGivesTheUsersProfile() throws Exception {
		ConnectionSettingsPanel panel = new ConnectionSettingsPanel(new Application(null), null,
				new Font("Dialog", Font.PLAIN, 12), Color.gray, Color.lightGray, Color.white, Color.black);
		// Saving with nothing changed and then applying must leave redux.QTConf at the address set
		// before the class.
		panel.saveIfChanged();
		panel.doConnectionSettings();
		assertEquals(host + "/alfabeto/QTLoginServlet?MOCKED=N", System.getProperty("redux.QTConf"));

		// Loads the configuration through the accepted address, and the host must answer with user
		// mrossi.
		UserAppConfHome conf = new UserAppConfHome();
		conf.loadConfFideuram();
		assertEquals("mrossi", conf.getUsername());
	}

	@Test
	public void aboutShowsTheVersionsAndANewerClientIsRefused() throws Exception {
		AppVersionCheckerManager versions = new Application(null).getAppVersionCheckerManager();
		// Client and server must both report 1.1.0.0.
		assertArrayEquals(new String[] { "1.1.0.0", "1.1.0.0" }, versions.getClientServerVersion());

		System.setProperty("redux.checkAppVersionEnabled", "true");
		// Turns the check on against a signature file resource on the test classpath, and the
		// manager must then answer APP_NOK.
		System.setProperty("redux.localSigFileResource", "/it/milevo/app/redux/application/SwSigAhead.txt");
		try {
			assertEquals(AppVersionCheckerManager.APP_NOK, versions.checkCurrentAppVersion());
		} finally {
			// Cleared even when the assertion fails, so the check stays off for anything that runs
			// later.
			System.clearProperty("redux.checkAppVersionEnabled");
			System.clearProperty("redux.localSigFileResource");
		}
	}
}
