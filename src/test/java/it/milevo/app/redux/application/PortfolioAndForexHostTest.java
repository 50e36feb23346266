package it.milevo.app.redux.application;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import it.milevo.app.redux.application.panel.ForexWatchlistPanel;
import it.milevo.app.redux.data.DataI;
import it.milevo.app.redux.server.TestHost;
import it.milevo.app.redux.table.TableDataSource;

import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;

import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.JMenuItem;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * mrossi (a new user) logs in through the host built from src/main/config and uses the forex watchlist, the
 * availability and the simulated portfolio from the menus (needs a display: run under Xvfb).
 */
public class PortfolioAndForexHostTest {

	private static TestHost server;
	private static Application app;

	@BeforeClass
	public static void login() throws Exception {
		server = TestHost.startForClient();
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
		SwingUtilities.invokeAndWait(() -> app.getAction("forexWatchlist").actionPerformed(null));
		JTable table = waitForRows(3);
		SwingUtilities.invokeAndWait(() -> {
			table.setRowSelectionInterval(0, 0);
			table.addRowSelectionInterval(2, 2);
			table.dispatchEvent(new MouseEvent(table, MouseEvent.MOUSE_RELEASED, 0, InputEvent.BUTTON3_DOWN_MASK, 10, 10, 1,
					true, MouseEvent.BUTTON3));
			JMenuItem item = null;
			for (Window w : Window.getWindows())
				if (item == null && w.isShowing())
					item = TestHost.find(w, JMenuItem.class, m -> app.getResourceString("REMOVE_ROW_LABEL").equals(m.getText()));
			item.doClick();
		});
		assertEquals(1, waitForRows(1).getRowCount());
		assertEquals("EUR/GBP", table.getValueAt(0, 1));
		assertArrayEquals(new String[] { "900002" }, app.getForexWatchlistComposition().getComposition());
	}

	@Test
	public void disponibilitaOpensOnTheDefaultAccountOfPreferenze() throws Exception {
		for (String account : new String[] { "1001-02", "1001-01" }) {
			SwingUtilities.invokeAndWait(() -> {
				app.getUserSetup().setDefaultAccount(account);
				app.getAction("disponibilita").actionPerformed(null);
				DetailAvailabilityFrame frame = null;
				for (Window w : Window.getWindows())
					if (w instanceof DetailAvailabilityFrame && w.isShowing())
						frame = (DetailAvailabilityFrame) w;
				assertEquals("Conto " + account, frame.accountsCombo.getSelectedItem());
				frame.dispose();
			});
		}
	}

	@Test
	public void simulatedPortfolioCountervalueIsNotTheInstrumentsTurnover() throws Exception {
		SwingUtilities.invokeAndWait(() -> app.getAction("portafoglioSim").actionPerformed(null));
		SimulatedPortfolioWindow window = null;
		for (int i = 0; i < 100 && window == null; i++, Thread.sleep(100))
			for (JInternalFrame f : app.desktopPane.getAllFrames())
				if (f instanceof SimulatedPortfolioWindow)
					window = (SimulatedPortfolioWindow) f;
		assertNotNull(window);
		int lastTrade = app.getDataFormat("Portafoglio").getFieldIndex("lastTradeDateTime");
		int countervalue = app.getDataFormat("Portafoglio").getFieldIndex("countervalue");
		int symbol = app.getDataFormat("Portafoglio").getFieldIndex("symbol");
		TableDataSource source = window.tableDataSource;
		DataI eni = null;
		for (int i = 0; i < 150 && (eni == null || eni.getFieldValue(lastTrade) == null); i++, Thread.sleep(100))
			for (int r = 0; r < source.getRowCount(); r++)
				if ("ENI".equals(source.getDataSource().getRowData(r).getFieldValue(symbol)))
					eni = source.getDataSource().getRowData(r);
		assertNotNull("a price update of ENI", eni.getFieldValue(lastTrade));
		assertNull(eni.getFieldValue(countervalue));
	}

	private static JTable waitForRows(int rows) throws Exception {
		JTable table = null;
		for (int i = 0; i < 100 && (table == null || table.getRowCount() != rows); i++, Thread.sleep(100))
			for (JInternalFrame f : app.desktopPane.getAllFrames())
				if (f instanceof ForexWindow && TestHost.find(f, ForexWatchlistPanel.class, p -> true) != null)
					table = TestHost.find(TestHost.find(f, ForexWatchlistPanel.class, p -> true), JTable.class, t -> true);
		Thread.sleep(500);
		return table;
	}
}
