/*
 * A new user logs in through a host started for client use. The book is opened on a symbol, the
 * desk is saved, every window is closed and the desk is restored. UI steps run on the event thread
 * through invokeAndWait, while waits run on the test thread so the event thread can finish the
 * asynchronous loading. The restored desk must hold one window on instrument 296001.
 */
package it.milevo.app.redux.application;

import static org.junit.Assert.assertEquals;

import it.milevo.app.redux.server.TestHost;

import java.awt.event.ActionEvent;

import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.SwingUtilities;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * A new user (no settings of their own) logs in through the host built from src/main/config, opens
 * the book on a symbol, saves the desk and gets the book back (needs a display: run under Xvfb).
 */
public class BookDeskHostTest {

	private static TestHost server;

	@BeforeClass
	public static void startHost() throws Exception {
		server = TestHost.startForClient();
	}

	@AfterClass
	public static void stopHost() {
		server.stop();
	}

	@Test
	public void bookOfANewUserOpensOnASymbolAndComesBackWithTheDesk() throws Exception {
		// A one-element array lets the lambdas store the Application they create.
		Application[] app = new Application[1];
		SwingUtilities.invokeAndWait(() -> {
			app[0] = TestHost.login(new Application(new JFrame()));
			// The book action is fired with a null event.
			app[0].getAction("book").actionPerformed(null);
			book(app[0]).doSearchSymbol(new ActionEvent(this, 0, "ENI"));
		});
		waitForTheInstrument(app[0]);
		SwingUtilities.invokeAndWait(() -> {
			assertEquals(JFileChooser.APPROVE_OPTION, app[0].actionSaveDesk());
			// The saved state is a single pipe-separated string, and its first field is the
			// instrument id the search resolved.
			assertEquals("296001|0|false|default_book|5|1001-01", book(app[0]).getParameters());
			assertEquals("bidNumber|bidQuantity|bidPrice|askPrice|askQuantity|askNumber", book(app[0]).getColumnsName());
			app[0].getWindowsManager().closeAllWindows();
			// Restoring right after closing all windows shows that the book comes back only from
			// the saved desk.
			app[0].restoreDesk(true);
		});
		waitForTheInstrument(app[0]);
		assertEquals(1, app[0].desktopPane.getAllFrames().length);
		assertEquals("296001", book(app[0]).getStockInstrumentId());
	}

	private static void waitForTheInstrument(Application app) throws InterruptedException {
		// Polls every 100 ms, at most 100 times, until the book has an account and an instrument,
		// then waits another second; it never fails on its own, so a timeout surfaces in the
		// assertions that follow.
		for (int i = 0; i < 100 && (book(app) == null || book(app).accountI == null || book(app).getStockInstrumentId() == null); i++)
			Thread.sleep(100);
		Thread.sleep(1000);
	}

	/**
	 * Returns the first OrderEntryWindow among the desktop's internal frames, or null when none is
	 * open.
	 */
	private static OrderEntryWindow book(Application app) {
		for (JInternalFrame f : app.desktopPane.getAllFrames())
			if (f instanceof OrderEntryWindow)
				return (OrderEntryWindow) f;
		return null;
	}
}
