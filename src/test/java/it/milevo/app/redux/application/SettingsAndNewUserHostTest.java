/*
 * Logs fresh Applications in through a TestHost to check the Impostazioni window's save, the
 * change of user and a watchlist rename. Each test builds and logs in its own Application on the
 * event thread, while the host is shared for the class.
 */
package it.milevo.app.redux.application;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import it.milevo.app.redux.application.config.DNDColumnsList;
import it.milevo.app.redux.application.config.WatchlistConfigurationWindow;
import it.milevo.app.redux.application.dialog.LoginDialog;
import it.milevo.app.redux.server.TestHost;


import javax.swing.AbstractButton;
import javax.swing.DefaultListModel;
import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.SwingUtilities;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import alfabeto.AlfabetoService;

/**
 * Impostazioni saved from its window and read back, and File > Cambia utente, through the host
 * built from src/main/config (needs a display: run under Xvfb).
 */
public class SettingsAndNewUserHostTest {

	private static TestHost server;

	@BeforeClass
	public static void startHost() throws Exception {
		server = TestHost.startForClient();
	}

	@AfterClass
	public static void stopHost() {
		server.stop();
	}

	private static Application login() {
		return TestHost.login(new Application(new JFrame()));
	}

	@Test
	public void preferencesOkOfTheImpostazioniWindowIsSavedAndReadBack() throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			Application app = login();
			app.getAction("impostazioni").actionPerformed(null);
			MainSetupWindow window = null;
			for (JInternalFrame f : app.desktopPane.getAllFrames())
				if (f instanceof MainSetupWindow)
					window = (MainSetupWindow) f;
			assertNotNull(window);
			// Sets the chart symbol field, then presses the OK button that matches both the
			// preferences tab name and the OK text.
			window.chartSymField.setText("ISP");
			TestHost.find(window, AbstractButton.class, b -> app.getResourceString("PREFERENCE_TAB_LABEL").equals(b.getName())
					&& app.getResourceString("OK_BTN_LABEL").equals(b.getText())).doClick();
			// Reloading the configuration reads back what OK wrote.
			app.loadUserConfiguration();
			assertEquals("ISP", app.getUserSetup().getChartOpenSymb());
		});
	}

	@Test
	public void changeOfUserSignsTheNewUserInThroughAlfabeto() throws Exception {
		// The host's AlfabetoService, resolved by its path, whose username decides which user the
		// reconnect signs in.
		AlfabetoService alfabeto = (AlfabetoService) server.nucleus().resolveName("/alfabeto/AlfabetoService");
		SwingUtilities.invokeAndWait(() -> {
			Application app = login();
			assertEquals("0012345", app.getUserManager().getExternalId());
			// Switches to gverdi for the reconnect and restores mrossi in finally, so later logins
			// in the class get mrossi again.
			alfabeto.setUsername("gverdi");
			try {
				new LoginDialog(app, app.externalFrame, LoginDialog.NEWUSER_COMAND).actionReconnectNewUser();
			} finally {
				alfabeto.setUsername("mrossi");
			}
			// External id 0012345 for mrossi must become 0012350 for gverdi.
			assertEquals("0012350", app.getUserManager().getExternalId());
		});
	}

	/** The rename dialog closed without a new name gives back the old one: the watchlist stays. */
	@Test
	public void watchlistRenameLeftOnTheOldNameKeepsTheWatchlist() throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			Application app = login();
			app.getWatchlistsCompositions().setWhatcListComposition("Titoli", new String[] { "296001" }, true);
			// openDialog is overridden to hand back the current name, as if the dialog were closed
			// without a new one.
			WatchlistConfigurationWindow window = new WatchlistConfigurationWindow(app) {
				protected String openDialog(String wlName) {
					return wlName;
				}
			};
			// Selects Titoli in the list that contains it, then presses the button with the rename
			// tooltip. The composition must still hold 296001.
			TestHost.find(window, DNDColumnsList.class, l -> ((DefaultListModel<?>) l.getModel()).contains("Titoli"))
					.setSelectedValue("Titoli", false);
			TestHost.find(window, AbstractButton.class, b -> app.getResourceString("RENAME_WL_LABEL").equals(b.getToolTipText())).doClick();
			assertArrayEquals(new String[] { "296001" }, app.getWatchlistsCompositions().getComposition("Titoli"));
		});
	}
}
