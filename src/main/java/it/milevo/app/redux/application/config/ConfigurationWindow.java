/*
 * Builds a tabbed internal frame for editing the fonts, colours, columns and extra options of one
 * kind of view, chosen by configName. The constructor first picks the TableGraphics to edit: the
 * frame's own watchlist graphic, the shared one in FontsColors, or a clone of the default copy. It
 * then adds tabs whose set and order depend on configName, frameName and disableColumnChooser. The
 * chooser panels get this window and call back into it (configureTableFormat, reloadGraphic,
 * setOrderStatusColor, confirm), which forwards each call to Application. reload re-reads the
 * graphics and pushes them into each tab, and closing the frame hands it to the window manager.
 */
package it.milevo.app.redux.application.config;

import it.milevo.app.redux.application.Application;
import it.milevo.app.redux.application.InternalWindow;
import it.milevo.app.redux.application.OrderEntryMonitorWindow;
import it.milevo.app.redux.application.bean.BookTableGraphic;
import it.milevo.app.redux.application.bean.DatiMacroTableGraphic;
import it.milevo.app.redux.application.bean.FontsColors;
import it.milevo.app.redux.application.bean.PFTableGraphic;
import it.milevo.app.redux.application.bean.TableGraphics;
import it.milevo.app.redux.awt.RoundInternalFrameBorder;
import it.milevo.app.redux.awt.ui.QtInternalFrameUI;
import it.milevo.app.redux.table.tableformat.TableFormat;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JInternalFrame;
import javax.swing.JTabbedPane;
import javax.swing.event.InternalFrameAdapter;
import javax.swing.event.InternalFrameEvent;
import javax.swing.plaf.InternalFrameUI;

/**
 * Finestra di settaggio generica.
 *
 */
public class ConfigurationWindow extends JInternalFrame implements AbstractConfigurationWindow {
	protected Application application;
	/**
	 * Stays null for "Chart" and "IwFcBook", since neither branch of the lookup assigns it.
	 */
	protected TableGraphics tableGraphics;
	protected JTabbedPane tabbedPane;
	/**
	 * Assigned only by the generic branch of the lookup, so it is null for Watchlist, Chart and
	 * IwFcBook.
	 */
	protected Hashtable orderStatusColor;
	protected String configName;
	protected String id;
	/**
	 * Stays null for configs that set no help page, such as OrderHistory, DatiMacro and
	 * OptionsObserver, and getHelpName then returns null.
	 */
	protected String helpName;
	/**
	 * Null when disableColumnChooser is true or configName gets no columns tab.
	 */
	protected ColumnsChooser columnsChooserPanel;
	/**
	 * Assigned only for "Watchlist", where it is shared with the watchlist configuration tabs.
	 */
	protected FontsColorsChooser fcc;
	public String []colors;
	protected String FONT_AND_COLOR_LABEL;
	protected String CHANGE_COLUMNS_LABEL;
	protected String CONTRACT_LABEL;

	public ConfigurationWindow(Application application, String configName,
			String dataFormatId,String frameName) {
		// Delegates with disableColumnChooser false, so every config that supports it gets a
		// columns tab.
		this(application, configName, dataFormatId, frameName, false);
	}

	public ConfigurationWindow(Application appl, String configName,
			String dataFormatId,String frameName, boolean disableColumnChooser) {
		super();
		application = appl;
		this.configName = configName;
		Color background = application.getConfBackgroundColor();
		Font font = application.getDefaultFont();

		// Index 0 is the literal "none"; the other entries are localized colour names read through
		// the resource strings.
		colors = new String[] {
			"none",
			application.getResourceString("QTCLASSIC_COLOR_NAME"),
			application.getResourceString("CELESTE_COLOR_NAME"),
			application.getResourceString("GRAY_COLOR_NAME"),
			application.getResourceString("ACQUAMARINA_COLOR_NAME"),
			application.getResourceString("YELLOW_COLOR_NAME"),
			application.getResourceString("MINT_COLOR_NAME")};

		FONT_AND_COLOR_LABEL   = application.getResourceString("FONT_AND_COLOR_LABEL");
		CHANGE_COLUMNS_LABEL   = application.getResourceString("CHANGE_COLUMNS_LABEL");
		CONTRACT_LABEL			= application.getResourceString("TIME_SALES_LABEL");

		// ---------------------------------------------------------------------
		FontsColors fc = application.getFontsColors();
		// A watchlist keeps its graphics per frame name; the first time a frame has none, a clone
		// of the shared "Watchlist" graphic is stored under that name, so later opens of the same
		// frame find it.
		if (configName.equals("Watchlist")) {
			tableGraphics = application.getWatchlistsCompositions().
				getWLTableGraphics(frameName);
			if (tableGraphics == null) {
				tableGraphics = (TableGraphics) fc.getTableGraphic("Watchlist").
					clone();
				application.getWatchlistsCompositions().setWLTableGraphics(frameName,
					tableGraphics);
			}
		} else if (configName.equals("Chart") || configName.equals("IwFcBook")) {
			//ignore
		} else {
			tableGraphics = fc.getTableGraphic(configName);
			orderStatusColor = fc.getOrderStatusColor();
			// With no stored graphic for this config, a clone of the default one is registered in
			// the current FontsColors, so later lookups of configName return it instead of null.
			if (tableGraphics == null) {
				tableGraphics = (TableGraphics) application.
					getDefaultFontsColors().getTableGraphic(configName).clone();
				application.getFontsColors().addTableGraphic(configName,
					tableGraphics);
			}
		}

		setClosable(true);
		setIconifiable(true);
		setMaximizable(true);
		setResizable(true);
		setFrameIcon(application.getImage("smallicon"));
		setName(frameName);
		this.id = dataFormatId;
		tabbedPane = new JTabbedPane();
		// Each branch sets the title, the help page and the first font/colour tab. Later blocks
		// may append more tabs, so the font/colour tab stays at index 0.
		if (configName.equals("Order")) {
			setTitle(application.getResourceString("confOrdiniLabel"));
			tabbedPane.addTab(FONT_AND_COLOR_LABEL,
				new FontsColorsOrderChooser(this, tableGraphics, "Order",
					"Order"));
			tabbedPane.setSelectedIndex(0);
			helpName = "configura_(ord)_(maiusc_+_f3).htm";
		} else if (configName.equals("OrderHistory")) {
			setTitle(application.getResourceString("confStoricoOrdiniLabel"));
			tabbedPane.addTab(FONT_AND_COLOR_LABEL,
				new FontsColorsChooser(this, tableGraphics, "OrderHistory", null,
					"OrderHistory"));
			tabbedPane.setSelectedIndex(0);
		} else if (configName.equals("Book")) {
			BookTableGraphic btg = null;
			TableGraphics contrTg = null;
			// Template lookup is skipped for the two built-in book names. A template counts only
			// when it returns exactly two graphics, book first and contract second; otherwise both
			// fall back to the shared "Book" and "Contract" graphics.
			if (frameName != null && !frameName.equals("VerticalBook") &&
				!frameName.equals("default_book")) {
				TableGraphics[] arrayTg = fc.getBookTemplate(frameName);
				if (arrayTg != null && arrayTg.length == 2) {
					btg = (BookTableGraphic) arrayTg[0];
					contrTg = arrayTg[1];
				}
			}
			if (btg == null) {
				// nessun template: si usano le grafiche di default
				if (frameName == null) {
					// Reassigning frameName here also changes the title and the name passed to
					// both choosers, so a null frame name acts as "default_book".
					frameName = "default_book";
				}
				contrTg = fc.getTableGraphic("Contract");
				btg = (BookTableGraphic) fc.getTableGraphic("Book");
			}
			setTitle(application.getResourceString("default_bookLabel") +
				" - " + (frameName != null ? frameName : "default_book"));
			FontsColorsContractChooser fccc = new FontsColorsContractChooser(
				this, contrTg, btg, "Contract", configName, frameName);
			// Both book tabs are built on the same contrTg and btg objects, and the book chooser
			// also gets the contract chooser panel.
			FontsColorsBookChooser fcbc = new FontsColorsBookChooser(this,
				contrTg, btg, fccc, frameName);
			tabbedPane.addTab(FONT_AND_COLOR_LABEL + " " +
				application.getResourceString("BOOK_LABEL"), fcbc);
			tabbedPane.addTab(FONT_AND_COLOR_LABEL + " " + CONTRACT_LABEL,
				fccc);
			tabbedPane.setSelectedIndex(0);
			helpName = "configura_(b_c)_(maiusc_+_f2).htm";
		} else if (configName.equals("Ticker")) {
			setTitle(application.getResourceString("confTickerLabel"));
			tabbedPane.addTab(FONT_AND_COLOR_LABEL,
				new FontsColorsNewsChooser(this, tableGraphics, "Ticker",
					configName));
			tabbedPane.setSelectedIndex(0);
			helpName = "menu_viste.htm";
		} else if (configName.equals("Portafoglio")) {
			setTitle(application.getResourceString("confPortafoglioLabel"));
			tabbedPane.addTab(FONT_AND_COLOR_LABEL,
				new FontsColorsPFChooser(this, tableGraphics, "Portafoglio",
					configName));
			helpName = "configura_(port)(maiusc_+f4).htm";
		} else if (configName.equals("DatiMacro")) {
			setTitle(application.getResourceString("confDatiMacroLabel"));
			tabbedPane.addTab(FONT_AND_COLOR_LABEL,
				new FontsColorsDatiMacroChooser(this, tableGraphics,
					"DatiMacro", configName));
			tabbedPane.setSelectedIndex(0);
		} else if (configName.equals("OptionsObserver")) {
			setTitle(application.getResourceString("confOptionsLabel"));
			tabbedPane.addTab(FONT_AND_COLOR_LABEL,
				new FontsColorsOptionChooser(this, tableGraphics,
					"OptionsObserver", configName));
			tabbedPane.setSelectedIndex(0);
		} else if (configName.equals("TimeAndSales")) {
			setTitle(application.getResourceString("confTimeAndSalesLabel"));
			tabbedPane.addTab(FONT_AND_COLOR_LABEL,
				new FontsColorsTSChooser(this, tableGraphics, "TimeAndSales",
					configName));
			tabbedPane.setSelectedIndex(0);
			helpName = "menu_viste.htm";
		} else if (configName.equals("Chart")) {
			setTitle("Chart");
			// Chart has no TableGraphics, so its chooser gets the whole FontsColors instead.
			tabbedPane.addTab("Colors", new FontsColorsChartChooser(this, fc));
			tabbedPane.setSelectedIndex(0);
			helpName = "menu_viste.htm";
		} else if (configName.equals("AllTicks")) {
			setTitle(application.getResourceString("confAllTicksLabel"));
			helpName = "";
			tabbedPane.addTab(FONT_AND_COLOR_LABEL,
				new FontsColorsTBTChooser(this, tableGraphics));
			tabbedPane.setSelectedIndex(0);
		} else if (configName.equals("Watchlist")) {
			setTitle(application.getResourceString("WL_SETTINGS_LABEL") +
				" - " + frameName);
			helpName = "configura_(wtl)_(maiusc_+_f6).htm";
			fcc = new FontsColorsChooser(this, tableGraphics, configName,
				frameName, "Watchlist");
			tabbedPane.addTab(FONT_AND_COLOR_LABEL, fcc);
			tabbedPane.setSelectedIndex(0);
		} else if (configName.equals("IwFcBook") ||
			configName.equals("VerticalMatrix")) {
			//ignore
		} else {
			// This branch serves Cerca, Ranking, OrderEntryMonitor and SimulatedPortfolio. Any
			// other configName reaching it gets no title and a null tgName.
			String tgName = null;
			if (configName.equals("Cerca")) {
				setTitle(application.getResourceString("confCercaLabel"));
				helpName = "configura_cerca_(prt)_(maiusc_+_f11).htm";
				tgName = "Cerca";
			} else if (configName.equals("Ranking")) {
				setTitle(application.getResourceString("confRankingLabel"));
				helpName = "";
				tgName = "Ranking";
			} else if (configName.equals("OrderEntryMonitor")) {
				setTitle(application.getResourceString("confOEMLabel"));
				helpName = "";
				tgName = "OrderEntryMonitor";
			} else if (configName.equals("SimulatedPortfolio")) {
				setTitle(application.
					getResourceString("confSimPortfolioLabel"));
				helpName = "";
				tgName = "SimulatedPortfolio";
			}
			tabbedPane.addTab(FONT_AND_COLOR_LABEL,
				new FontsColorsChooser(this, tableGraphics, configName, null,
					tgName));
			tabbedPane.setSelectedIndex(0);
		}
		// costruzione del vertical book
		if (configName.equals("Book") && frameName.equals("VerticalBook")) {
			// Only "VerticalBook" gets this tab. It edits the shared "Book" graphic, which for
			// that frame name is also the btg chosen above.
			tabbedPane.addTab(application.getResourceString("verticalBookLabel"),
				new VerticalBookSetup(this,
					(BookTableGraphic) fc.getTableGraphic("Book")));
		}
		// ------------------- inizio configuratore dei tableFormat ------------
		if (configName.equals("Order") || configName.equals("OrderHistory") ||
			configName.equals("Portafoglio") ||
			configName.equals("OrderEntryMonitor") ||
			configName.equals("TimeAndSales") ||
			configName.equals("SimulatedPortfolio") ||
			configName.equals("Ranking")) {
			// The table format is looked up by configName and the data format by the dataFormatId
			// stored in id.
			if (!disableColumnChooser) {
				columnsChooserPanel = new ColumnsChooser(this, configName,
					application.getTableFormat(configName),
					application.getDataFormat(id), null);
				tabbedPane.addTab(CHANGE_COLUMNS_LABEL, columnsChooserPanel);
			}

			if (configName.equals("Portafoglio")) {
				PortfolioFilterConfiguration pfc = new PortfolioFilterConfiguration(
					this);
				tabbedPane.addTab(application.getResourceString(
					"CREATE_FILTER_LABEL"), pfc);
			}
		} else if (configName.equals("OptionsObserver")) {
			if (!disableColumnChooser) {
				// Options uses the fixed table format name "Options" rather than configName, and
				// passes frameName through.
				columnsChooserPanel = new OptionsColumnsChooser(this, "Options",
					application.getTableFormat("Options"),
					application.getDataFormat(id), frameName);
				tabbedPane.addTab(CHANGE_COLUMNS_LABEL, columnsChooserPanel);
			}
		}
		if (configName.equals("Watchlist")) {
			if (!disableColumnChooser) {
				// The watchlist table format key joins configName and frameName; a frame named
				// "Titoli" gives "WatchlistTitoli".
				columnsChooserPanel = new ColumnsChooser(this,
					configName + frameName,
					application.getWatchListTableFormat(frameName),
					application.getDataFormat(id), frameName);
				tabbedPane.addTab(CHANGE_COLUMNS_LABEL, columnsChooserPanel);
			}
			// columnsChooserPanel is null here when disableColumnChooser is true.
			WatchlistConfiguration p = new WatchlistConfiguration(this, fcc,
				columnsChooserPanel);
			tabbedPane.addTab(application.getResourceString("newWLLabel"), p);
			// The debug tab appears only when the system property is exactly "true", for example
			// with -Dredux.watchlistCreator=true.
			String condizione = System.getProperty("redux.watchlistCreator");
			if (condizione != null && condizione.equals("true")) {
				WatchlistConfigurationPlus pl = new WatchlistConfigurationPlus(this,
					fcc, columnsChooserPanel);
				tabbedPane.addTab(application.getResourceString("newWLLabel") +
					" Debug", pl);
			}
		}

		// --------------------- fine configuratore dei tableFormat ------------

		if (configName.equals("Chart")) {
			tabbedPane.addTab("Benchmarck", new ChartOptions(this));
		}

		getContentPane().add(tabbedPane);
		getContentPane().setBackground(background);

		// Added after the tabbed pane is placed in the content pane, but before the background
		// loop below, so this tab still gets the background colour.
		if(configName.equals("OrderEntryMonitor")){
			FCBookOeBarChooser oeBarchooser = new FCBookOeBarChooser(this, application.getWatchlistsCompositions());
			tabbedPane.addTab("Order Entry Bar", oeBarchooser);
		}
		// tab di aggiunta/rimozione per il SimulatedPortfolio
		if(configName.equals("SimulatedPortfolio")){
			SimPortfolioAddRemove simAddRemove = new SimPortfolioAddRemove(this);
			tabbedPane.addTab(application.getResourceString("addRemoveLabel"),simAddRemove);
		}

		// Disposing on close is what fires internalFrameClosed, and that in turn runs close().
		setDefaultCloseOperation(JInternalFrame.DISPOSE_ON_CLOSE);
		addInternalFrameListener(new InternalFrameAdapter() {
			public void internalFrameClosed(InternalFrameEvent e) {
				// se necessario, tolgo la configuration window dal tray
				if (isIcon) {
					// isIcon is the inherited JInternalFrame flag; a window closed while iconified
					// must leave the tray.
					application.removeIconifiedWindow(ConfigurationWindow.this);
				}

				// Lets the window manager drop this frame from its bookkeeping.
				close();
			}

			public void internalFrameIconified(InternalFrameEvent e) {
				// aggiungo all'icon tray
				application.addIconifiedWindow(ConfigurationWindow.this);

				// The iconified frame is then shown only by its tray entry.
				hide();
			}

			public void internalFrameDeiconified(InternalFrameEvent e) {
				// rimuovo dall'icon tray
				application.removeIconifiedWindow(ConfigurationWindow.this);

				// Undoes the hide() made on iconify.
				show();
			}
		});

		tabbedPane.setFont(font);
		// Runs after all tabs are added, so every tab, including those appended late, gets the
		// configured background.
		int tabcount = tabbedPane.getTabCount();
		for (int i = 0; i < tabcount; i++) {
			tabbedPane.setBackgroundAt(i, background);
		}

		setBorder(new RoundInternalFrameBorder(Color.white, 1));
		// An alpha of 0 makes the frame's own background colour fully transparent behind the round
		// border.
		setBackground(new Color(0.0f, 0.0f, 0.0f, 0.0f));

		// Sizes the frame to the preferred size of the tabbed pane and its tabs.
		pack();

	}

	/**
	 * Any UI other than QtInternalFrameUI is replaced with a new one, so look-and-feel updates
	 * cannot give this frame a different internal frame UI.
	 */
	public void setUI(InternalFrameUI ui) {
		if (ui instanceof QtInternalFrameUI)
		super.setUI(ui);
		else
			super.setUI(new QtInternalFrameUI(this));
	}

	public void setSelectedTab(int index) {
		tabbedPane.setSelectedIndex(index);
	}

	/**
	 * The config name is passed as the owning view, and null is passed as the last argument.
	 */
	public void configureTableFormat(String tableFormatName,
		TableFormat tableFormat) {
		application.configureTableFormat(configName, tableFormatName,
			tableFormat, null);
	}

	public boolean checkInitialization(String windowClassName) {
		return application.checkInitialization(windowClassName);
	}

	public Application getApplication() {
		return application;
	}

	/**
	 * Returns a copy so a chooser can edit colours without touching the stored table until
	 * setOrderStatusColor is called. Each key becomes a new String and each value a new Color
	 * built from getRGB, which keeps alpha. The code expects String keys and Color values.
	 */
	public Hashtable getOrderStatusColor() {
		FontsColors fc = application.getFontsColors();
		Hashtable originalHt = fc.getOrderStatusColor();

		// copio source
		Hashtable newHt = new Hashtable();
		Enumeration keys = originalHt.keys();
		while (keys.hasMoreElements()) {
			String key = (String) keys.nextElement();
			newHt.put(new String(key),
				new Color(((Color) originalHt.get(key)).getRGB()));
		}
		return newHt;
	}

	/**
	 * Writes the edited table back into the application's FontsColors.
	 */
	public void setOrderStatusColor(Hashtable orderStatusColor) {
		application.getFontsColors().setOrderStatusColors(orderStatusColor);
	}

	public String getHelpName() {
		return helpName;
	}

	/**
	 * This window offers no preview and always returns null.
	 */
	public InternalWindow getPreview() {
		return null;
	}

	/**
	 * Ricarica la toolbar del primo order entry monitor aperto.
	 */
	public void confirm() {
		// Windows are found by fully qualified class name. When none is open the method returns;
		// otherwise only the first window in the Vector gets its toolbar reloaded.
		Vector windows = application.getWindowsManager().getWindowByClass(
			"it.milevo.app.redux.application.OrderEntryMonitorWindow");
		if (windows.size() == 0)
			return;
		((OrderEntryMonitorWindow) windows.elementAt(0)).reloadToolbar();
	}

	public void reloadGraphic(String name) {
		// A null template name asks for the non-template reload.
		application.reloadGraphic(name, null);
	}

	public void reloadGraphic(String name, String templateName) {
		application.reloadGraphic(name, templateName);
	}

	/**
	 * Order matters: the graphics are stored in FontsColors first, then tg is applied to every
	 * watchlist, and only then are the views redrawn.
	 */
	public void reloadAllGraphic(TableGraphics tg, BookTableGraphic bookTg,
		PFTableGraphic pfTg, DatiMacroTableGraphic dmTg) {
		FontsColors fc = application.getFontsColors();
		fc.setAllTableGraphics(tg, bookTg, pfTg, dmTg);
		application.getWatchlistsCompositions().setAllWLTableGraphics(tg);
		application.reloadAllGraphic();
	}

	/**
	 * Re-reads the graphics from the same sources the constructor used. For Watchlist, getName()
	 * returns the frameName set by setName. For Chart, tableGraphics is left unchanged.
	 */
	public void reload() {
		FontsColors fc = application.getFontsColors();
		if (configName.equals("Watchlist")) {
			tableGraphics = application.getWatchlistsCompositions().
				getWLTableGraphics(getName());
		} else if (!configName.equals("Chart")) {
			tableGraphics = fc.getTableGraphic(configName);
		} else {
			//ignore
		}

		int count = tabbedPane.getTabCount();
		for (int i = 0; i < count; i++) {
			Component c = tabbedPane.getComponentAt(i);
			// The first matching instanceof test wins, so a panel that matches more than one type
			// gets only that reload. Tabs of other types, such as VerticalBookSetup or
			// WatchlistConfiguration, are not reloaded. The book chooser gets the whole
			// FontsColors, and the others get tableGraphics.
			if (c instanceof FontsColorsBookChooser) {
				((FontsColorsBookChooser) c).reload(fc);
			} else if (c instanceof FontsColorsTBTChooser) {
				((FontsColorsTBTChooser) c).reload(tableGraphics);
			} else if (c instanceof FontsColorsOrderChooser) {
				((FontsColorsOrderChooser) c).reload(tableGraphics);
			} else if (c instanceof FontsColorsChooser) {
				((FontsColorsChooser) c).reload(tableGraphics);
			} else if (c instanceof FontsColorsNewsChooser) {
				((FontsColorsNewsChooser) c).reload(tableGraphics);
			} else if (c instanceof ColumnsChooser) {
				((ColumnsChooser) c).reload();
			}
		}
	}

	public String getConfigName() {
		return configName;
	}

	public void pack() {
		// Only delegates to JInternalFrame.pack.
		super.pack();
	}

	public void close() {
		// Shared by the close listener and callers, so the window manager decides how the frame is
		// removed.
		application.getWindowsManager().close(this);
	}

	public String[] getQTColors() {
		// Returns the array itself, so changes by callers show up in this window.
		return colors;
	}

}
