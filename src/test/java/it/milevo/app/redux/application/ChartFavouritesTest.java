package it.milevo.app.redux.application;

import static org.junit.Assert.*;

import it.milevo.app.redux.application.dialog.PreferedIWChartsDialog;

import java.nio.file.Files;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.Test;

/** The chart window's favourites for a user with no saved chart settings (needs a display: Xvfb). */
public class ChartFavouritesTest {

	@BeforeClass
	public static void userHome() throws Exception {
		System.setProperty("user.home", Files.createTempDirectory("charts").toString());
	}

	private static Application login() {
		Application app = new Application(new JFrame());
		app.configurationDataloader = app.createConfigurationDataLoader("0012345");
		app.loadUserConfiguration();
		return app;
	}

	@Test
	public void newUserSavesAFavouriteAndFindsItWithRoomForMoreAtTheNextLogin() throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			Application app = login();
			new PreferedIWChartsDialog(app, new JPanel(), Boolean.TRUE).dispose();
			app.getPreferedIWChartsName()[0] = "mioENI";
			app.getPreferedIWChartsParam()[0] = "p";
			app.flushIWChartInfo();
			app.externalFrame.dispose();

			Application next = login();
			assertEquals("mioENI", next.getPreferedIWChartsName()[0]);
			assertNull(next.getPreferedIWChartsName()[1]);
			new PreferedIWChartsDialog(next, new JPanel(), Boolean.FALSE).dispose();
			next.externalFrame.dispose();
		});
	}
}
