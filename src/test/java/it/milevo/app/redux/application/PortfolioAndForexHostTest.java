/*
 * Drives the client end to end against a host started in-process. One Application is built in a
 * frame and logged in once for the whole class, so every test shares its desktop, and each test
 * closes the windows it opens. Swing state is touched only inside invokeAndWait, while waits run
 * on the test thread as bounded sleep loops that poll the desktop pane for windows and rows. The
 * helpers simulatedPortfolio, eniRow and rowData share the lookup of the simulated portfolio, and
 * rowData maps a row on screen through the sorter to the model row. Warnings shown as
 * MessageDialogs are caught with a toolkit-wide hierarchy listener, which is removed in a finally
 * block.
 */
package it.milevo.app.redux.application;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import it.milevo.app.redux.application.action.DetachInternalWindowAction;
import it.milevo.app.redux.application.bean.WindowInfo;
import it.milevo.app.redux.application.dialog.MessageDialog;
import it.milevo.app.redux.application.panel.ForexOrdersPanel;
import it.milevo.app.redux.application.panel.ForexWatchlistPanel;
import it.milevo.app.redux.data.ArrayData;
import it.milevo.app.redux.data.DataI;
import it.milevo.app.redux.server.TestHost;
import it.milevo.app.redux.table.TableModelSorter;

import java.awt.AWTEvent;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.AWTEventListener;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.JMenuItem;
import javax.swing.JTable;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * mrossi (a new user) logs in through the host built from src/main/config and uses the forex watchlist, the
 * availability and the simulated portfolio from the menus (needs a display: run under Xvfb).
 */
public class PortfolioAndForexHostTest {

	/**
	 * Started once before any test and stopped after all of them; it is the host the shared client
	 * talks to.
	 */
	private static TestHost server;
	/**
	 * One client for every test, so state changed by one test, such as the watchlist composition
	 * or the default account, is what later tests see.
	 */
	private static Application app;

	@BeforeClass
	public static void login() throws Exception {
		// The host has to be up before the Swing task below logs the Application in.
		server = TestHost.startForClient();
		// The frame is built, shown and logged in on the event thread, and invokeAndWait holds the
		// class setup until that whole task, login included, has run.
		SwingUtilities.invokeAndWait(() -> {
			JFrame frame = new JFrame();
			app = new Application(frame);
			frame.getContentPane().add("Center", app);
			frame.setSize(1024, 768);
			frame.setVisible(true);
			TestHost.login(app);
		});
	}

	@AfterClass
	public static void stopHost() {
		app.externalFrame.dispose();
		server.stop();
	}

	@Test
	public void rimuoviRigaDropsTheSelectedCrossesFromTheOpenForexWatchlist() throws Exception {
		// Opens the forex watchlist; the test expects three crosses, and waitForRows polls until
		// the table shows them.
		SwingUtilities.invokeAndWait(() -> app.getAction("forexWatchlist").actionPerformed(null));
		JTable table = waitForRows(3);
		SwingUtilities.invokeAndWait(() -> {
			// Rows 0 and 2 are selected, which leaves row 1 as the only row expected to remain.
			table.setRowSelectionInterval(0, 0);
			table.addRowSelectionInterval(2, 2);
			// A right-button release with popupTrigger set to true, so the table's mouse listener
			// opens its context menu; dispatchEvent handles it at once on the event thread.
			table.dispatchEvent(new MouseEvent(table, MouseEvent.MOUSE_RELEASED, 0, InputEvent.BUTTON3_DOWN_MASK, 10, 10, 1,
					true, MouseEvent.BUTTON3));
			JMenuItem item = null;
			// The popup can sit in its own window, so every showing window is searched, and the
			// first menu item carrying the remove-row label is kept.
			for (Window w : Window.getWindows())
				if (item == null && w.isShowing())
					item = TestHost.find(w, JMenuItem.class, m -> app.getResourceString("REMOVE_ROW_LABEL").equals(m.getText()));
			// If no showing window had that label, item is still null and this call throws.
			item.doClick();
		});
		// The test waits for a single row left, then checks that EUR/GBP remains in column 1 and
		// that the application's composition now holds only 900002.
		assertEquals(1, waitForRows(1).getRowCount());
		assertEquals("EUR/GBP", table.getValueAt(0, 1));
		assertArrayEquals(new String[] { "900002" }, app.getForexWatchlistComposition().getComposition());
	}

	@Test
	public void disponibilitaOpensOnTheDefaultAccountOfPreferenze() throws Exception {
		// Two accounts in turn, so the second pass shows that the window follows a changed
		// preference.
		for (String account : new String[] { "1001-02", "1001-01" }) {
			SwingUtilities.invokeAndWait(() -> {
				app.getUserSetup().setDefaultAccount(account);
				app.getAction("disponibilita").actionPerformed(null);
				// The availability frame is a top-level Window, not an internal frame, so it is
				// looked for among all showing windows; if none is found, frame stays null and the
				// assertion throws.
				DetailAvailabilityFrame frame = null;
				for (Window w : Window.getWindows())
					if (w instanceof DetailAvailabilityFrame && w.isShowing())
						frame = (DetailAvailabilityFrame) w;
				// The combo item is "Conto " plus the account, for example "Conto 1001-02" on the
				// first pass.
				assertEquals("Conto " + account, frame.accountsCombo.getSelectedItem());
				// Disposed inside the loop so that the next pass finds only the newly opened
				// frame.
				frame.dispose();
			});
		}
	}

	@Test
	public void simulatedPortfolioCountervalueIsNotTheInstrumentsTurnover() throws Exception {
		SimulatedPortfolioWindow window = simulatedPortfolio();
		// The index is read from the Portafoglio data format, so the check follows the format's
		// layout.
		int countervalue = app.getDataFormat("Portafoglio").getFieldIndex("countervalue");
		// eniRow first waits for a price update on ENI, so the field is read after market data has
		// reached the row, and it must still be null.
		assertNull(rowData(window, eniRow(window)).getFieldValue(countervalue));
	}

	/** Mod on ENI, then its Quantità emptied: the edit ends, the table shows the client's warning and keeps the stored quantity. */
	@Test
	public void simulatedPortfolioEmptyQuantityWarnsAndKeepsTheStoredOne() throws Exception {
		SimulatedPortfolioWindow window = simulatedPortfolio();
		int quantity = app.getDataFormat("Portafoglio").getFieldIndex("quantity");
		int row = eniRow(window);
		// The quantity before the edit, compared at the end to show that the emptied field did not
		// replace it.
		Object stored = rowData(window, row).getFieldValue(quantity);
		List<String> warnings = new ArrayList<String>();
		AWTEventListener shown = e -> { // dispatched within setVisible, before the host's timer can close the modal warning
			// A hierarchy event fires as the dialog becomes showing, and the warning's text is
			// read from its first text pane while the dialog is still open.
			if (e.getSource() instanceof MessageDialog && ((MessageDialog) e.getSource()).isShowing())
				warnings.add(TestHost.find((MessageDialog) e.getSource(), JTextPane.class, t -> true).getText());
		};
		// Added before the edit and removed in finally, so a failing edit never leaves a global
		// listener behind for later tests.
		Toolkit.getDefaultToolkit().addAWTEventListener(shown, AWTEvent.HIERARCHY_EVENT_MASK);
		try {
			SwingUtilities.invokeAndWait(() -> {
				// The Mod cell is found through the visible index of the editRow column, and the
				// click lands 2 pixels inside its top-left corner so that it hits that cell.
				Rectangle mod = window.table.getCellRect(row, window.tableFormat.getColumnVisibleIndex("editRow"), true);
				window.table.dispatchEvent(new MouseEvent(window.table, MouseEvent.MOUSE_RELEASED, 0, InputEvent.BUTTON1_DOWN_MASK,
						mod.x + 2, mod.y + 2, 1, false, MouseEvent.BUTTON1));
				// editCellAt starts the editor on the quantity column, whose index comes from the
				// window's EditTableDataSource, so qtyEditorField is the field being edited.
				window.table.editCellAt(row, ((SimulatedPortfolioWindow.EditTableDataSource) window.tableDataSource).qtaColumnIndex);
				window.qtyEditorField.setText("");
				window.qtyEditor.stopCellEditing(); // returns when the host's timer has closed the modal warning
			});
		} finally {
			Toolkit.getDefaultToolkit().removeAWTEventListener(shown);
		}
		// Exactly one warning is expected: the bad-format message with the quantity's column label
		// as its parameter. A second dialog would lengthen the list and fail the check.
		assertEquals(Arrays.asList(app.getResourceStringParameter("BAD_FORMAT_WARNING", app.getResourceString("DC_quantity"))), warnings);
		// Editing must have ended even though the value was rejected.
		assertFalse(window.table.isEditing());
		assertEquals(stored, rowData(window, row).getFieldValue(quantity));
	}

	/** A desk saved on a simulated portfolio that is no longer there comes back on the first one. */
	@Test
	public void simulatedPortfolioOfASavedDeskOnAPortfolioNoLongerThereOpensOnTheFirst() throws Exception {
		// A WindowInfo as a saved desk holds it: the window name, plus parameters with the toolbar
		// position after the bar.
		WindowInfo saved = new WindowInfo();
		saved.setWindowName("SimulatedPortfolio");
		saved.setParameters("9|" + SimulatedPortfolioWindow.TOOLBAR_UP);
		SimulatedPortfolioWindow[] window = new SimulatedPortfolioWindow[1];
		// The one-element array carries the restored window out of the lambda, since a lambda
		// cannot assign a local variable.
		SwingUtilities.invokeAndWait(() -> window[0] = (SimulatedPortfolioWindow) app.openWindow(saved, null));
		// eniRow throws unless ENI shows up with a price, so this call is the check that the
		// window opened on a portfolio that exists.
		eniRow(window[0]);
		// Closed through the windows manager so the window does not stay on the shared desktop.
		SwingUtilities.invokeAndWait(() -> app.getWindowsManager().close(window[0]));
	}

	/** Ordini forex, columns reloaded: the execution of an order placed today changes its row and adds none. */
	@Test
	public void forexOrdersTakeLiveUpdatesAfterTheColumnsAreReloaded() throws Exception {
		JInternalFrame[] window = new JInternalFrame[1];
		SwingUtilities.invokeAndWait(() -> {
			// Opens the forex window with the OrderForex view; its constructor gets the
			// application, the view name, 23 and null, and 23 is the same first argument the order
			// rows below are built with.
			DetachInternalWindowAction open = new DetachInternalWindowAction("OrderForex", app, ForexWindow.class, (Class[]) null);
			open.setConstructorParameters(new Object[] { app, "OrderForex", 23, null });
			window[0] = open.perform();
		});
		ForexOrdersPanel panel = TestHost.find(window[0], ForexOrdersPanel.class, p -> true);
		TableModelSorter shown = (TableModelSorter) TestHost.find(panel, JTable.class, t -> true).getModel();
		// The wait also stops once the source is null or its count is anything other than one, so
		// a failed load ends it too, after at most 10 seconds.
		for (int i = 0; i < 100 && shown.getDataSource() != null && shown.getDataSource().getRowCount() == 1; i++)
			Thread.sleep(100); // the placeholder row until today's orders (none) are loaded
		// A bare 21-field row: field 0 is 7100, field 4 is 900001, and field 11, which the final
		// assertion reads, is PND; every other field stays null.
		ArrayData order = new ArrayData(23, new Object[21]);
		order.setFieldValue(0, Long.valueOf(7100));
		order.setFieldValue(4, "900001");
		order.setFieldValue(11, "PND");
		// The order is pushed before the columns are reloaded, so the reload has to keep it.
		app.getForexOrderEntryManager().updateOrder(order);
		// The reload may install a new table model, which is why the model is fetched again
		// further down.
		SwingUtilities.invokeAndWait(panel::reloadTableFormat);
		// The update keeps field 0, 7100, and changes only field 11 to TEX; a single row
		// afterwards means it matched the existing row instead of adding one.
		ArrayData executed = (ArrayData) order.clone2();
		executed.setFieldValue(11, "TEX");
		app.getForexOrderEntryManager().updateOrder(executed);
		// A fixed pause for the update to reach the table, because there is no event to wait on.
		Thread.sleep(500);
		shown = (TableModelSorter) TestHost.find(panel, JTable.class, t -> true).getModel();
		assertEquals(1, shown.getRowCount());
		assertEquals("TEX", shown.getDataSource().getRowData(0).getFieldValue(11));
		SwingUtilities.invokeAndWait(() -> app.getWindowsManager().close(window[0]));
	}

	/** A double click on OK of Take profit & stop loss (prices left empty) submits once: one warning, not two. */
	@Test
	public void takeProfitAndStopLossDoubleClickOnOkSubmitsOnce() throws Exception {
		SwingUtilities.invokeAndWait(() -> app.getAction("portafoglio").actionPerformed(null));
		PortafoglioWindow portfolio = null;
		// Waits up to 10 seconds for the portfolio window to exist and show at least two rows; the
		// sleep sits in the loop's update step, so each 100 ms pause follows a scan.
		for (int i = 0; i < 100 && (portfolio == null || portfolio.table.getRowCount() < 2); i++, Thread.sleep(100))
			for (JInternalFrame f : app.desktopPane.getAllFrames())
				if (f instanceof PortafoglioWindow)
					portfolio = (PortafoglioWindow) f;
		PortafoglioWindow window = portfolio;
		SwingUtilities.invokeAndWait(() -> {
			// Row 0 is selected so the take-profit and stop-loss action has a position to act on.
			window.table.changeSelection(0, 0, false, false);
			window.takeAndStopAction.actionPerformed(null);
		});
		TakeProfitAndStopLossWindow tpsl = null;
		for (int i = 0; i < 100 && tpsl == null; i++, Thread.sleep(100))
			for (JInternalFrame f : app.desktopPane.getAllFrames())
				if (f instanceof TakeProfitAndStopLossWindow)
					tpsl = (TakeProfitAndStopLossWindow) f;
		// The OK button is found by its localized label.
		AbstractButton ok = TestHost.find(tpsl, AbstractButton.class, b -> app.getResourceString("OK_BTN_LABEL").equals(b.getText()));
		List<Object> warnings = new ArrayList<Object>();
		// The dialogs themselves are recorded rather than their text, because only their number is
		// checked.
		AWTEventListener shown = e -> {
			if (e.getSource() instanceof MessageDialog && ((MessageDialog) e.getSource()).isShowing())
				warnings.add(e.getSource());
		};
		Toolkit.getDefaultToolkit().addAWTEventListener(shown, AWTEvent.HIERARCHY_EVENT_MASK);
		try {
			// Both clicks run in one event-thread task, and doClick(0) presses for no time at all.
			SwingUtilities.invokeAndWait(() -> {
				ok.doClick(0); // the second click reaches the button before the first submission has started
				ok.doClick(0);
			});
			// Waits up to 10 seconds for a warning to appear and the button to be enabled again,
			// and the further 1.5 seconds gives any second warning time to show.
			for (int i = 0; i < 100 && (warnings.isEmpty() || !ok.isEnabled()); i++)
				Thread.sleep(100);
			Thread.sleep(1500);
		} finally {
			Toolkit.getDefaultToolkit().removeAWTEventListener(shown);
		}
		assertEquals(1, warnings.size());
		TakeProfitAndStopLossWindow entry = tpsl;
		// Both windows are closed so no portfolio windows are left on the shared desktop.
		SwingUtilities.invokeAndWait(() -> {
			app.getWindowsManager().close(entry);
			app.getWindowsManager().close(window);
		});
	}

	/**
	 * Opens the simulated portfolio through its action and polls the desktop up to 100 times, 100
	 * ms apart, for its internal frame; if it never appears, assertNotNull fails the test.
	 */
	private static SimulatedPortfolioWindow simulatedPortfolio() throws Exception {
		SwingUtilities.invokeAndWait(() -> app.getAction("portafoglioSim").actionPerformed(null));
		SimulatedPortfolioWindow window = null;
		for (int i = 0; i < 100 && window == null; i++, Thread.sleep(100))
			for (JInternalFrame f : app.desktopPane.getAllFrames())
				if (f instanceof SimulatedPortfolioWindow)
					window = (SimulatedPortfolioWindow) f;
		assertNotNull(window);
		return window;
	}

	/** The table's row (as shown, after the sort) of ENI, once a price update of ENI ends the window's load. */
	private static int eniRow(SimulatedPortfolioWindow window) throws Exception {
		// A row counts only once its lastTradeDateTime is set, which shows a price update arrived;
		// the wait runs up to 150 passes of 100 ms, about 15 seconds.
		int symbol = app.getDataFormat("Portafoglio").getFieldIndex("symbol");
		int lastTrade = app.getDataFormat("Portafoglio").getFieldIndex("lastTradeDateTime");
		// r runs over the rows as shown and rowData converts each one, so the index returned can
		// be used directly on the JTable.
		for (int i = 0; i < 150; i++, Thread.sleep(100))
			for (int r = 0; r < window.tableDataSource.getRowCount(); r++)
				if ("ENI".equals(rowData(window, r).getFieldValue(symbol)) && rowData(window, r).getFieldValue(lastTrade) != null)
					return r;
		throw new AssertionError("no price update of ENI");
	}

	private static DataI rowData(SimulatedPortfolioWindow window, int row) {
		// The table's data source is the sorter, and convertViewRowToModel maps a row on screen
		// back to the source. For example, if the sort moved model row 4 to view row 0,
		// rowData(window, 0) reads model row 4.
		TableModelSorter source = (TableModelSorter) window.tableDataSource;
		return source.getDataSource().getRowData(source.convertViewRowToModel(row));
	}

	private static JTable waitForRows(int rows) throws Exception {
		JTable table = null;
		// Polls up to 100 times, 100 ms apart, for a ForexWindow whose watchlist table has exactly
		// the given number of rows. It returns the last table found even if that count was never
		// reached, so callers have to assert the count themselves.
		for (int i = 0; i < 100 && (table == null || table.getRowCount() != rows); i++, Thread.sleep(100))
			for (JInternalFrame f : app.desktopPane.getAllFrames())
				if (f instanceof ForexWindow && TestHost.find(f, ForexWatchlistPanel.class, p -> true) != null)
					table = TestHost.find(TestHost.find(f, ForexWatchlistPanel.class, p -> true), JTable.class, t -> true);
		Thread.sleep(500);
		return table;
	}
}
