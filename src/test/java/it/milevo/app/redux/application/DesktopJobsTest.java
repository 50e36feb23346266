/*
 * Runs the desktop's own jobs on Application instances built by login, the way a real login loads
 * the user's files. user.home points to one temporary folder for the whole class, and every login
 * uses the same user code, so each next login reads what the one before it saved. Tests drive the
 * windows as a user would: they invoke actions, find buttons by text or icon, and click OK or
 * Cancel, then check the application state or log in again. All Swing work runs inside
 * invokeAndWait, and each Application's external frame is disposed at the end.
 */
package it.milevo.app.redux.application;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import it.milevo.app.redux.application.action.DetachInternalWindowAction;
import it.milevo.app.redux.application.bean.BookTableGraphic;
import it.milevo.app.redux.application.bean.ITtradingInfo;
import it.milevo.app.redux.application.config.ExIntSetupWindow;
import it.milevo.app.redux.application.config.FontsColorsBookChooserWindow;
import it.milevo.app.redux.application.config.LayoutConfigurationWindow;
import it.milevo.app.redux.application.config.LayoutSetupWindow;
import it.milevo.app.redux.application.config.DataFormatSetupWindow;
import it.milevo.app.redux.application.config.ConfigurationWindow;
import it.milevo.app.redux.application.config.DNDColumnsList;
import it.milevo.app.redux.server.TestHost;
import it.milevo.app.redux.util.ReduxRegionalFormatUtil;

import java.awt.Color;
import java.awt.Container;
import java.awt.Point;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.ListModel;
import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The desktop's own jobs after login (needs a display: run under Xvfb). Each "login" is a fresh
 * Application that loads the user's files the way afterLoginInitialization does, with the user's
 * folder under a temporary user.home.
 */
public class DesktopJobsTest {

	@BeforeClass
	public static void userHome() throws Exception {
		// Set once before any Application exists; files saved by one test stay in this folder and
		// can be read by the logins of other tests.
		System.setProperty("user.home", Files.createTempDirectory("desktop").toString());
	}

	/**
	 * Builds the configuration loader for the user code, creates its folder so saving can write
	 * there, loads the user's configuration, and only then builds the main UI that uses it.
	 */
	private static Application login() {
		Application app = new Application(new JFrame());
		app.configurationDataloader = app.createConfigurationDataLoader("0012345");
		new File(app.configurationDataloader.getConfigurationFolderPath()).mkdirs();
		app.loadUserConfiguration();
		app.createMainUI();
		return app;
	}

	/**
	 * Returns a visible internal frame of the given class, or null when none is on the desktop.
	 */
	private static JInternalFrame onDesktop(Application app, Class<?> cls) {
		for (JInternalFrame f : app.desktopPane.getAllFrames())
			if (cls.isInstance(f) && f.isVisible())
				return f;
		return null;
	}

	@Test
	public void deskSavedWithTwoWindowsComesBackAtTheNextLogin() throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			Application app = login();
			app.getAction("dataFormatSetup").actionPerformed(null);
			app.getAction("exIntSetup").actionPerformed(null);
			onDesktop(app, DataFormatSetupWindow.class).setLocation(30, 40);
			onDesktop(app, ExIntSetupWindow.class).setLocation(400, 200);
			// Saving the desk must report APPROVE_OPTION.
			assertEquals(JFileChooser.APPROVE_OPTION, app.actionSaveDesk());
			app.externalFrame.dispose();

			Application next = login();
			// restoreDesk reopens both windows at the positions saved above, and the windows
			// manager must count exactly those two.
			next.restoreDesk(true);
			assertEquals(2, next.desktopPane.getAllFrames().length);
			assertEquals(new Point(30, 40), onDesktop(next, DataFormatSetupWindow.class).getLocation());
			assertEquals(new Point(400, 200), onDesktop(next, ExIntSetupWindow.class).getLocation());
			assertEquals(2, next.getWindowsManager().getWindowCount());
			next.externalFrame.dispose();
		});
	}

	@Test
	public void layoutChosenInTheSkinWindowColoursTheDesktopAndStaysForTheNextLogin() throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			Application app = login();
			app.getAction("layoutConfiguration").actionPerformed(null);
			JInternalFrame window = onDesktop(app, LayoutConfigurationWindow.class);
			assertNotNull(window);
			button(window, "Green").doClick();
			button(window, app.getResourceString("OK_BTN_LABEL")).doClick();
			// The expected colour is decoded from the graphics resource for that key, not written
			// here.
			Color green = Color.decode(app.getGraphicString("ColorDeskBackground_2"));
			assertEquals(green, app.desktopPane.getBackground());
			app.externalFrame.dispose();

			Application next = login();
			// The new login reads the layout from the saved configuration, so the desktop comes
			// back green without opening the window.
			assertEquals(green, next.desktopPane.getBackground());
			next.externalFrame.dispose();
		});
	}

	@Test
	public void skinConfirmedOnTheSavedLayoutGivesTheWatchlistsItsColours() throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			Application app = login();
			app.getAction("layoutConfiguration").actionPerformed(null);
			JInternalFrame window = onDesktop(app, LayoutConfigurationWindow.class);
			assertNotNull(window);
			button(window, app.getResourceString("OK_BTN_LABEL")).doClick();
			// The key is built from the current layout, so the expected watchlist colour follows
			// whichever layout was saved.
			Color even = Color.decode(app.getGraphicString("ColorEVEN_" + app.getUserSetup().getLayout()));
			assertEquals(even, app.getFontsColors().getTableGraphic("Watchlist").getCBG());
			app.externalFrame.dispose();
		});
	}

	@Test
	public void hiddenColumnsPickedApartAllMoveToTheVisibleList() throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			Application app = login();
			app.externalFrame.getContentPane().add("Center", app);
			// The application is put in the frame and shown before the ranking configuration
			// window opens.
			app.externalFrame.setVisible(true);
			app.getAction("confRanking").actionPerformed(null);
			JInternalFrame window = onDesktop(app, ConfigurationWindow.class);
			JList<?> hidden = columnsList(window, app.getResourceString("HIDDEN_COL_LABEL"));
			JList<?> visible = columnsList(window, app.getResourceString("VISIBLE_COL_LABEL"));
			Object first = hidden.getModel().getElementAt(0), skipped = hidden.getModel().getElementAt(1),
					third = hidden.getModel().getElementAt(2);
			// Indices 0 and 2 are selected and 1 is left out. After the move, the skipped item
			// must head the hidden list, and the two selected ones must end the visible list in
			// their order.
			hidden.setSelectedIndices(new int[] {0, 2});
			TestHost.find(window, AbstractButton.class, b -> b.getIcon() == app.getImage("moveAllRight")).doClick();
			assertEquals(skipped, hidden.getModel().getElementAt(0));
			ListModel<?> shown = visible.getModel();
			assertEquals(first, shown.getElementAt(shown.getSize() - 2));
			assertEquals(third, shown.getElementAt(shown.getSize() - 1));
			app.externalFrame.dispose();
		});
	}

	@Test
	public void layoutStyleChosenColoursTheDesktopAndIsKeptForTheNextLogin() throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			Application app = login();
			app.getAction("layoutSetup").actionPerformed(null);
			JInternalFrame window = onDesktop(app, LayoutSetupWindow.class);
			assertNotNull(window);
			// Picks the combo box that has a "Menta" item.
			TestHost.find(window, JComboBox.class, b -> {
				for (int i = 0; i < b.getItemCount(); i++)
					if ("Menta".equals(b.getItemAt(i)))
						return true;
				return false;
			}).setSelectedItem("Menta");
			button(window, app.getResourceString("OK_BTN_LABEL")).doClick();
			Color menta = Color.decode(app.getGraphicString("ColorBg_Menta"));
			assertEquals(menta, app.desktopPane.getBackground());
			app.externalFrame.dispose();

			Application next = login();
			// The style's name is kept in the user setup as well as applied to the desktop.
			assertEquals("Menta", next.getUserSetup().getLayoutStyle());
			assertEquals(menta, next.desktopPane.getBackground());
			next.externalFrame.dispose();
		});
	}

	/** A layout colour chosen in the skin window recolours the book but keeps its "colore contratto" turned off. */
	@Test
	public void layoutChosenInTheSkinWindowKeepsTheBooksContractColourOff() throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			Application app = login();
			((BookTableGraphic) app.getFontsColors().getTableGraphic("Book")).setContractColor(false);
			app.getAction("layoutConfiguration").actionPerformed(null);
			JInternalFrame window = onDesktop(app, LayoutConfigurationWindow.class);
			button(window, "Green").doClick();
			button(window, app.getResourceString("OK_BTN_LABEL")).doClick();
			assertFalse(((BookTableGraphic) app.getFontsColors().getTableGraphic("Book")).getContractColor());
			app.externalFrame.dispose();
		});
	}

	@Test
	public void layoutChosenIsSavedInAColoursFileWhoseBookTemplateHasTwoRowColours() throws Exception {
		String[] folder = new String[1];
		SwingUtilities.invokeAndWait(() -> {
			Application app = login();
			folder[0] = app.configurationDataloader.getConfigurationFolderPath();
			app.externalFrame.dispose();
		});
		// Loads the default colours file from the class path and cuts out its Book section; 7 is
		// the length of "</Book>". A run of five -1 values becomes two, and the Contract section
		// is also taken; 11 is the length of "</Contract>".
		String xml = new String(Files.readAllBytes(Paths.get(getClass().getResource("/default/FontsColors.xml").toURI())), "UTF-8");
		String book = xml.substring(xml.indexOf("<Book>"), xml.indexOf("</Book>") + 7).replace("-1|-1|-1|-1|-1", "-1|-1");
		String contract = xml.substring(xml.indexOf("<Contract>"), xml.indexOf("</Contract>") + 11);
		// Written under the user code's file name with the template inside BookTemplates, so the
		// next login reads this file instead of the default.
		Files.write(Paths.get(folder[0], "0012345FontsColors.xml"), xml.replace("<BookTemplates/>",
				"<BookTemplates><Template name=\"Mio\">" + book + contract + "</Template></BookTemplates>").getBytes("UTF-8"));
		SwingUtilities.invokeAndWait(() -> {
			Application app = login();
			app.getAction("layoutConfiguration").actionPerformed(null);
			JInternalFrame window = onDesktop(app, LayoutConfigurationWindow.class);
			button(window, "Green").doClick();
			button(window, app.getResourceString("OK_BTN_LABEL")).doClick();
			Color watchlistBg = app.getFontsColors().getTableGraphic("Watchlist").getCBG();
			app.externalFrame.dispose();

			Application next = login();
			// The watchlist colour set by Green must come back after saving with a book template
			// that has only two row colours.
			assertEquals(watchlistBg, next.getFontsColors().getTableGraphic("Watchlist").getCBG());
			next.externalFrame.dispose();
		});
	}

	/** A colour picked for the book's first level and then cancelled leaves the book's level colours as they were. */
	@Test
	public void bookLevelColourPickedThenCancelledLeavesTheBooksLevelColours() throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			Application app = login();
			app.externalFrame.getContentPane().add("Center", app);
			app.externalFrame.setVisible(true);
			BookTableGraphic book = (BookTableGraphic) app.getFontsColors().getTableGraphic("Book");
			// The book's first level colour before the chooser is opened.
			Color first = book.getRowColors()[0];
			FontsColorsBookChooserWindow window = new FontsColorsBookChooserWindow(app, book, null, "Default");
			button(window, app.getResourceString("BOOK_BG_HEADER_LABEL")).doClick(); // off: the level colours take over
			window.setColor(Color.YELLOW, "Book " + app.getResourceString("CONTENT_BG_LABEL"));
			button(window, app.getResourceString("CANCEL_BTN_LABEL")).doClick();
			// After Cancel the first level colour must be the one read before.
			assertEquals(first, book.getRowColors()[0]);
			app.externalFrame.dispose();
		});
	}

	/** The IW charts and templates read from the initialization file are still there after it is saved again. */
	@Test
	public void iwChartsAndTemplatesOfTheInitializationFileOutliveItsSave() throws Exception {
		String[] folder = new String[1];
		SwingUtilities.invokeAndWait(() -> {
			Application app = login();
			folder[0] = app.configurationDataloader.getConfigurationFolderPath();
			app.externalFrame.dispose();
		});
		// Two templates and one chart are written as lists separated by "|", and this login reads
		// them before saving the file again with flushInitializationInfo.
		Files.write(Paths.get(folder[0], "0012345Initialization.xml"), ("<Info><IWTemplates Name=\"Mio|Tuo\" Params=\"p1|p2\" Default=\"Mio\"/>"
				+ "<IWCharts Name=\"Grafico\" Params=\"g1\"/></Info>").getBytes("UTF-8"));
		SwingUtilities.invokeAndWait(() -> {
			Application app = login();
			app.flushInitializationInfo();
			app.externalFrame.dispose();

			Application next = login();
			assertArrayEquals(new String[] {"Mio", "Tuo"}, next.getInitializationInfo().getTemplatesIWChartsNames());
			assertArrayEquals(new String[] {"p1", "p2"}, next.getInitializationInfo().getTemplatesIWChartsParam());
			assertEquals("Mio", next.getInitializationInfo().getDefaultTemplate());
			assertArrayEquals(new String[] {"Grafico"}, next.getInitializationInfo().getPreferedIWChartsNames());
			assertArrayEquals(new String[] {"g1"}, next.getInitializationInfo().getPreferedIWChartsParam());
			next.externalFrame.dispose();
		});
	}

	/** A chart template named with a space and a workspace named from a digit are saved and come back at the next login. */
	@Test
	public void chartTemplateAndWorkspaceWithPlainNamesComeBackAtTheNextLogin() throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			Application app = login();
			// One name with a space and one that starts with a digit; writeIttradingInfo saves
			// both for the next login.
			app.getItTradingTemplates().addTemplate("Mio grafico", new HashMap());
			app.getItTradingTemplates().addWorkspace("2 titoli", new ITtradingInfo(new HashMap(), 1, "ENI", false));
			app.writeIttradingInfo();
			app.externalFrame.dispose();

			Application next = login();
			assertEquals(Arrays.asList("Mio grafico"), next.getItTradingTemplates().getTemplateNamesList());
			assertEquals(Arrays.asList("2 titoli"), next.getItTradingTemplates().getWorkspaceNamesList());
			next.externalFrame.dispose();
		});
	}

	/** The book's colours window opens when built from the constructor classes it advertises. */
	@Test
	public void bookColoursWindowOpensFromTheConstructorClassesItAdvertises() throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			Application app = login();
			app.externalFrame.getContentPane().add("Center", app);
			app.externalFrame.setVisible(true);
			// The action builds the window by reflection from the class and these constructor
			// arguments; perform returns a non-null window only if one was built.
			DetachInternalWindowAction action = new DetachInternalWindowAction("Fonts Colors Book", app, FontsColorsBookChooserWindow.class, null);
			action.setConstructorParameters(new Object[] {app, app.getFontsColors().getTableGraphic("Book"), null, "Default"});
			assertNotNull(action.perform());
			app.externalFrame.dispose();
		});
	}

	/** Copying Time and sales rows gives the trade time as a time, in whichever column the format puts it. */
	@Test
	public void timeAndSalesCopiesTheTradeTimeAsATime() throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			Application app = login();
			app.getAction("timeAndsales").actionPerformed(null);
			IWTimeAndSalesWindow window = (IWTimeAndSalesWindow) onDesktop(app, IWTimeAndSalesWindow.class);
			IWTimeAndSalesWindowOld old = new IWTimeAndSalesWindowOld(app, null, true);
			// The time of Date(1000L) in the regional time format, the form both windows must give
			// their time column.
			String time = ReduxRegionalFormatUtil.getTimeFormat().format(new Date(1000L));
			assertEquals(time, window.table.valueToUserFormat(1000L, window.tableModel.getTimeColumn()));
			assertEquals(time, old.table.valueToUserFormat(1000L, old.tableModel.getTimeColumn()));
			// Column 0 of the same value gives the decimal format, so only the time column is
			// formatted as a time.
			assertEquals(ReduxRegionalFormatUtil.getDecimalFormat().format(1000L), window.table.valueToUserFormat(1000L, 0));
			app.externalFrame.dispose();
		});
	}

	/** The columns list under the caption text */
	private static JList<?> columnsList(Container c, String caption) {
		// Finds the panel whose first child is a JLabel with the caption, then the DNDColumnsList
		// inside that panel.
		return TestHost.find(TestHost.find(c, JPanel.class, p -> p.getComponentCount() > 0
				&& p.getComponent(0) instanceof JLabel && caption.equals(((JLabel) p.getComponent(0)).getText())),
				DNDColumnsList.class, l -> true);
	}

	private static AbstractButton button(Container c, String text) {
		// Matches a button's text exactly; a button with no text never matches.
		return TestHost.find(c, AbstractButton.class, b -> text.equals(b.getText()));
	}
}
