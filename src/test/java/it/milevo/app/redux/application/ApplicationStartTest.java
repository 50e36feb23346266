/*
 * Two client start-up tests that need a display. The first points the client at a port where
 * nothing listens and runs the login, capturing dialog texts through an overridden
 * showMessageDialog; it expects one error message, no user manager and a hidden dialog. The second
 * builds the main UI, walks the menu bar recursively for leaf items without action listeners, and
 * loads the class of every window listed in Application.WINDOWS.
 */
package it.milevo.app.redux.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import it.milevo.app.redux.application.dialog.LoginDialog;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuItem;

import org.junit.Test;

/**
 * Start of the client (needs a display: run under Xvfb): a fresh Application and the login
 * dialog that Application.main opens, against a server that does not answer.
 */
public class ApplicationStartTest {

	@Test
	public void loginAgainstUnreachableServerEndsInTheClientsMessage() throws Exception {
		// Port 0 lets the system pick a free port, which is then closed, so connections to it are
		// refused.
		ServerSocket socket = new ServerSocket(0);
		int port = socket.getLocalPort();
		socket.close(); // nothing listens on this port any more
		System.setProperty("redux.host", "http://localhost:" + port);
		System.setProperty("redux.pingHost", "http://localhost:" + port);
		System.setProperty("redux.home", "/");
		System.setProperty("redux.sessionName", "JSESSIONID");

		final List<String> messages = new ArrayList<String>();
		JFrame frame = new JFrame();
		// Capturing the text replaces the dialog that would otherwise be shown, so the test never
		// waits on a window.
		Application application = new Application(frame) {
			public void showMessageDialog(String text, String title) {
				messages.add(text);
			}
		};
		LoginDialog dialog = new LoginDialog(application, frame, LoginDialog.LOGIN_COMAND);
		dialog.actionLogin();

		// The list holds exactly one message.
		assertEquals("[Errore nella chiamata di login]", messages.toString());
		assertEquals(null, application.getUserManager());
		assertFalse(dialog.isVisible());
		frame.dispose();
	}

	/**
	 * The menu bar built from the graphic strings: every entry has its action, and every window
	 * that an entry or a saved desk names exists.
	 */
	@Test
	public void everyMenuEntryOpensAnExistingWindow() throws Exception {
		JFrame frame = new JFrame();
		Application application = new Application(frame);
		application.createMainUI();
		List<String> unwired = new ArrayList<String>();
		// The menubar field is reachable because the test is in the same package.
		for (int i = 0; i < application.menubar.getMenuCount(); i++)
			collectUnwired(application.menubar.getMenu(i), unwired);
		assertEquals("[]", unwired.toString());
		for (int i = 0; i < Application.WINDOWS.length; i++)
			Class.forName(Application.getWindowClassName(Application.WINDOWS[i][1]));
		frame.dispose();
	}

	/**
	 * Submenus are searched recursively; getItem returns null for entries that are not menu items,
	 * such as separators, and those are skipped.
	 */
	private static void collectUnwired(JMenu menu, List<String> unwired) {
		for (int i = 0; i < menu.getItemCount(); i++) {
			JMenuItem item = menu.getItem(i);
			if (item instanceof JMenu)
				collectUnwired((JMenu) item, unwired);
			else if (item != null && item.getActionListeners().length == 0)
				unwired.add(item.getText());
		}
	}
}
