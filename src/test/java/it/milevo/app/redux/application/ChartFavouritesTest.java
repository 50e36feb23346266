/*
 * Checks that chart favourites and a default chart template, written by one Application, reach a
 * second Application built afterwards for the same user id. Each test runs on the event thread. It
 * logs in, changes state, writes it with flushIWChartInfo and disposes the frame, then logs in
 * again, so the second login sees only what was written under the temporary user home.
 */
package it.milevo.app.redux.application;

import static org.junit.Assert.*;

import it.milevo.app.redux.application.dialog.PreferedIWChartsDialog;
import it.milevo.app.redux.misc.ObjectToStringConverter;

import java.nio.file.Files;
import java.util.Hashtable;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.Test;

/** The chart window's favourites for a user with no saved chart settings (needs a display: Xvfb). */
public class ChartFavouritesTest {

	@BeforeClass
	public static void userHome() throws Exception {
		// Points user.home at a new temporary folder once for the class, so the first test starts
		// with no saved chart settings and both tests share what gets written there.
		System.setProperty("user.home", Files.createTempDirectory("charts").toString());
	}

	/**
	 * The loader for user id 0012345 must be set before loadUserConfiguration reads through it.
	 * Both logins use the same id, so the second one reads the first one's files.
	 */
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
			// The dialog is built and disposed before the arrays are filled. Only slot 0 is then
			// set, which leaves slot 1 empty for the later null check.
			new PreferedIWChartsDialog(app, new JPanel(), Boolean.TRUE).dispose();
			app.getPreferedIWChartsName()[0] = "mioENI";
			app.getPreferedIWChartsParam()[0] = "p";
			// Writes the changed names and params so that the next login can read them back.
			app.flushIWChartInfo();
			app.externalFrame.dispose();

			Application next = login();
			assertEquals("mioENI", next.getPreferedIWChartsName()[0]);
			// Slot 1 still null is the room left for another favourite.
			assertNull(next.getPreferedIWChartsName()[1]);
			new PreferedIWChartsDialog(next, new JPanel(), Boolean.FALSE).dispose();
			next.externalFrame.dispose();
		});
	}

	/** "Salva come predefinito" on an ENI chart with a drawing: the next chart opened takes its settings on its own instrument. */
	@Test
	public void aNewChartOpensWithTheDefaultTemplateOnItsOwnInstrument() throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			Application app = login();
			// A saved template for instrument 296001 at frequency 15, with one drawing under
			// CHART_0.
			Hashtable saved = new Hashtable();
			saved.put("STOCK_INSTRUMENT_ID", "296001");
			saved.put("FREQUENCY", "15");
			saved.put("CHART_0", "a line");
			app.setDefaultTemplate(ObjectToStringConverter.objectToString(saved));
			app.flushIWChartInfo();
			app.externalFrame.dispose();

			Application next = login();
			// Parameters for a new chart on 296002 must take the template's frequency, keep their
			// own instrument and drop the drawing.
			Hashtable opened = IWChartWindow.ChartPanel.createParameters(next, "296002");
			assertEquals("296002", opened.get("STOCK_INSTRUMENT_ID"));
			assertEquals("15", opened.get("FREQUENCY"));
			assertNull(opened.get("CHART_0"));
			next.externalFrame.dispose();
		});
	}
}
