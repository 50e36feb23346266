/*
 * Shows one instrument in an internal window, split into three tabbed pages: reference data, live
 * prices, and a split pane with a status table beside a market-phase timetable. The constructor
 * builds the window in order: a top bar with the symbol field, title and search button; a tab
 * toolbar; the four tables and their panels; the split pane; and the popup menu. It then loads the
 * instrument it was given. addItem checks the instrument against the stock registry and the
 * enabled markets, fills the reference and phase tables, and moves the StockUpdateListener
 * subscription from the old instrument to the new one. Each live update then writes formatted
 * values into the price and status models. Typing in the symbol field feeds suggestions to a
 * ListTooltip, either through a client-side searcher or through a background LastRequestConsumer
 * thread.
 */
package it.milevo.app.redux.application;

import it.milevo.app.redux.application.action.ActionTemplate;
import it.milevo.app.redux.application.action.CheckDetachInternalWindowAction;
import it.milevo.app.redux.application.action.CloseAction;
import it.milevo.app.redux.application.action.DetachInternalWindowAction;
import it.milevo.app.redux.application.action.DetachSingleInternalWindowAction;
import it.milevo.app.redux.application.bean.ITtradingInfo;
import it.milevo.app.redux.application.bean.Phase;
import it.milevo.app.redux.application.bean.Status;
import it.milevo.app.redux.application.bean.TableGraphics;
import it.milevo.app.redux.application.bean.WindowInfo;
import it.milevo.app.redux.application.config.FontsColorsChooserWindow;
import it.milevo.app.redux.application.manager.StockAnagManager;
import it.milevo.app.redux.awt.GradientTabLabel;
import it.milevo.app.redux.awt.GraphicUtil;
import it.milevo.app.redux.awt.ListTooltip;
import it.milevo.app.redux.awt.MyBasicSplitPaneDivider;
import it.milevo.app.redux.awt.MySeparator;
import it.milevo.app.redux.awt.RelativeBottomBorder;
import it.milevo.app.redux.awt.RoundTextField;
import it.milevo.app.redux.awt.ui.GradientScrollBarUI;
import it.milevo.app.redux.data.DataI;
import it.milevo.app.redux.data.TableDataI;
import it.milevo.app.redux.misc.ClientLuceneSearcher;
import it.milevo.app.redux.table.UpdateListener;
import it.milevo.app.redux.util.LastRequestConsumer;
import it.milevo.app.redux.util.LuceneSearchWorker;
import it.milevo.app.redux.util.OrderEntry;
import it.milevo.app.redux.util.PopupListener;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.math.BigDecimal;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.plaf.ScrollBarUI;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Classe raffigurante la finestra caratteristiche strumento
 */
public class InstrumentCharacteristicsWindow extends InternalWindowDropTarget {

	/**
	 * Vertical container that holds, in add order, the top panel, centerPanel with the tab
	 * toolbar, and then whichever lower page is current; changePanel swaps only that last child.
	 */
	protected JPanel mainPanel;
	protected JPanel topPanel;
	protected JPanel middlePanel;
	protected JPanel lowerPanel;
	protected JPanel anagPanel;
	protected JPanel rigthLowerPanel0;
	protected JPanel rightLowerPanel1;
	protected JPanel pricesPanel;
	protected JPanel variousPanel;
	protected JPanel anotherPanel;
	/**
	 * Horizontal strip that holds the tab toolbar followed by middlePanel; it sits between the top
	 * panel and the lower page.
	 */
	protected JPanel centerPanel;
	/**
	 * Wrapper for splitCenterPane, shown for the FASI tab; it is built lazily by
	 * createPhaseContainerPanel, not by addLowerPanel.
	 */
	protected JPanel phaseContainerPanel;
	/**
	 * Holds the status panel on the left and the phase panel on the right; AfterResizingListener
	 * keeps its resize weight in line with the current widths.
	 */
	protected JSplitPane splitCenterPane;
	protected JScrollPane anagScrollPane;
	protected JScrollPane pricesScrollPane;
	protected JScrollPane variousScrollPane;
	protected JScrollPane anotherScrollPane;

	/**
	 * Maps each plain tab name (ANAG, PREZZI, FASI) to its label component; createToolbarButton
	 * fills it.
	 */
	protected Hashtable<String, JLabel> tabs = new Hashtable<String, JLabel>();
	protected MouseAdapter tabSelectionListener;
	protected JPanel toolbar;
	/**
	 * The name of this component is the tab index as a string, set in createUpToolbar;
	 * setTabSelection and CopyAllTextAction parse it with Integer.decode, so tab names must stay
	 * numeric.
	 */
	protected JComponent selectedTab;
	protected JLabel anagLabel;
	protected JLabel pricesLabel;
	protected JLabel variousLabel;
	protected JLabel anotherLabel;
	protected JLabel symbolTitleLabel;
	protected RoundTextField symbolField;

	protected JButton searchButton;

	protected JTable anagTable;
	protected JTable pricesTable;
	protected JTable variousTable;
	protected JTable phaseTable;
	/**
	 * One renderer shared by all four tables; it reads the conf* font and color fields on every
	 * paint, so changing those fields and repainting is enough to restyle the cells.
	 */
	protected DefaultTableCellRenderer tableCellRenderer;

	protected MyBasicSplitPaneDivider dividerSplitPane;

	protected JPopupMenu popup;
	protected MouseListener popupListener;

	protected Color bgColor;
	protected Color bgColor1;
	protected Color bgColor2;
	protected Color fgColor;
	protected Color deskColor;
	protected Color menuBgColor;
	protected Color menuFgColor;
	protected Color confHBGColor;
	protected Color confHFGColor;
	protected Color confOddBGColor;
	protected Color confOddFGColor;
	protected Color confEvenBGColor;
	protected Color confEvenFGColor;
	protected Color deselTabColor;

	protected Font defaultFont;
	protected Font confCFont;
	protected Font confHFont;

	
	protected ActionTemplate searchAction;
	protected ActionTemplate closeAction;
	protected CheckDetachInternalWindowAction detachOrderEntry;
	protected CheckDetachInternalWindowAction openVerticalMatrix;
	protected CheckDetachInternalWindowAction tickByTickAction;
	protected CheckDetachInternalWindowAction iwChartAction;
	protected CheckDetachInternalWindowAction itChartAction;
	protected CheckDetachInternalWindowAction itTradingChartAction;
	protected DetachInternalWindowAction newsAction;
	protected DetachInternalWindowAction findOptAction;
	protected DetachSingleInternalWindowAction confAction;

	/**
	 * Null until the first successful addItem; it is also the key for unsubscribing from the stock
	 * info manager, so it must be replaced only after the old subscription is cancelled.
	 */
	protected String stockInstrumentId; // corrisponde all'attuale titolo mostrato
	/**
	 * Reference-data row of the current instrument, set together with stockInstrumentId; the popup
	 * menu and the average-price calculation in StockUpdateListener read it.
	 */
	DataI instrAnag = null;
	/**
	 * Phase rows filtered for the current instrument's segment and sector; UpdatePhaseData reads
	 * it and needs it to be non-null.
	 */
	Vector<Phase> phaseList = null;
	Vector<Status> statusList = null;

	private StockUpdateListener stockUpdateListener;
	protected AnagDataModel anagData;
	protected PricesDataModel pricesData;
	protected VariousDataModel variousData;
	protected PhaseDataModel phaseDataModel;
	protected TableGraphics tableGraphics;

	private DecimalFormat fourDigitFormat;
	private DecimalFormat twoDigitFormat;
	private DateFormat longTimeFormat;
	

	/**
	 * Separators and placeholders shared by the clipboard export, the saved-parameter format and
	 * the empty-table state.
	 */
	private static final String NEWLINE = "\n";
	/**
	 * getParameters writes a null instrument id through string concatenation, which produces this
	 * literal; getSavedParameters maps it back to null.
	 */
	private static final String NULL_VALUE = "null";
	private static final String TAB = "\t";
	/**
	 * Placeholder that setEmptyValues writes into the value column, so fields absent from the data
	 * stay visibly empty.
	 */
	private static final String EMPTY_VALUE = " --";
	/**
	 * Prefix of the resource key for a sub-type label; UpdateAnagData appends the type code and
	 * the sub-type code to it.
	 */
	private static final String SUB_TYP_PREFIX = "SUB_TYP_";

	// indici per i pannelli presenti
	public static final int ANAG_INDEX = 0;
	/**
	 * These indices are also the positions of the toolbar tabs, because createUpToolbar names each
	 * tab after its loop index.
	 */
	public static final int PRICES_INDEX = 1;
	public static final int FASI_INDEX = 2;

	/**
	 * True only when both restored grips are positive; the first componentResized event reads it
	 * and clears it, so the divider check runs once.
	 */
	private boolean firstAutomaticResize;
	/**
	 * Smallest window width, computed in init from the status header and the phase panel;
	 * AfterResizingListener enforces it on the first resize.
	 */
	private int mainPanelMinWidth;

	/**
	 * Suggestion list anchored under symbolField; the Enter handler prefers its selected entry
	 * over the typed text.
	 */
	private ListTooltip listTooltip;

	/**
	 * Receives search requests from keyReleased when there is no client searcher; it runs on
	 * consumerThread, which init starts.
	 */
	private LastRequestConsumer consumer;
	private Thread consumerThread;

	/**
	 * Non-null only when the stock registry's search level is LUCENE_CLIENT_SEARCH; when present,
	 * keystrokes search through it and bypass the consumer thread.
	 */
	protected ClientLuceneSearcher searcher;

	/**
	 * Instrument type code mapped to its description; initAnagData fills it and decodeInstrType
	 * reads it.
	 */
	private HashMap<String, String> instrTypes = new HashMap<>();

	private static final long serialVersionUID = 1L;

	/**
	 * addItem refuses any instrument whose market code is not among these five; init copies them
	 * into enabledMarketsList, which addItem then checks.
	 */
	private static final String[] enabledMarkets = { "MTA", "MOT", "MCW", "DER", "TLX" };
	protected ArrayList<String> enabledMarketsList = new ArrayList<>();
	/**
	 * Symbol of the last accepted instrument; it is put back into the field when the user enters
	 * an id that is already shown.
	 */
	private String storedSymbol;

	/**
	 * Costruttore della finestra
	 *
	 * @param appl
	 *            l'applicazione
	 * @param instrumentId
	 *            l'id dello strumento per il quale visualizzare le caratteristiche
	 */
	public InstrumentCharacteristicsWindow(Application appl, String instrumentId, int leftGrip, int rightGrip,
			int centerGrip) {
		super(appl, "InstrumentCharacteristics", "", appl.getResourceString("instrumentCharacteristicsLabel"), true,
				true, true, true);
		init(appl, instrumentId, leftGrip, rightGrip, centerGrip);
	}

	/**
	 * Delegates to init exactly like the five-argument constructor, passing 0 as centerGrip.
	 */
	public InstrumentCharacteristicsWindow(Application appl, String instrumentId, int leftGrip, int rightGrip) {
		super(appl, "InstrumentCharacteristics", "", appl.getResourceString("instrumentCharacteristicsLabel"), true,
				true, true, true);
		init(appl, instrumentId, leftGrip, rightGrip, 0);
	}

	/**
	 * Shared by both constructors; the step order matters because later steps use fields set by
	 * earlier ones (colors before panels, tables before the popup menu, panels before the split
	 * pane).
	 */
	private void init(Application appl, String instrumentId, int leftGrip, int rightGrip, int centerGrip) {

		// For example, grips of 120 and 300 enable the one-time divider check, while a grip of 0
		// on either side leaves it off.
		if (leftGrip > 0 && rightGrip > 0) {
			firstAutomaticResize = true;
		}

		for (int i = 0; i < enabledMarkets.length; i++) {
			enabledMarketsList.add(enabledMarkets[i]);
		}

		// Loaded before any instrument is added so that decodeInstrType can already resolve type
		// codes during the addItem call below.
		initAnagData();

		// inizializza graficamente
		tableGraphics = (TableGraphics) application.getFontsColors().getTableGraphic("InstrumentCharacteristics");
		// When this window has no table graphic of its own, the default one is cloned and
		// registered, so later edits through the font/color chooser change only this window's
		// copy.
		if (tableGraphics == null) {
			tableGraphics = (TableGraphics) application.getDefaultFontsColors()
					.getTableGraphic("InstrumentCharacteristics").clone();
			application.getFontsColors().addTableGraphic("InstrumentCharacteristics", tableGraphics);
		}

		bgColor = application.getBackgroundColor();
		bgColor1 = application.getBackground1Color();
		bgColor2 = application.getBackground2Color();
		fgColor = application.getForegroundColor();
		deskColor = application.getDeskBackgroundColor();
		menuBgColor = application.getConfBackgroundColor();
		menuFgColor = application.getConfForegroundColor();

		defaultFont = application.getDefaultFont();

		// Each configured font or color falls back to the window-wide default when the table
		// graphic leaves it null, so the renderer never receives a null value here.
		confHFont = tableGraphics.getHFont();
		if (confHFont == null)
			confHFont = defaultFont;

		confCFont = tableGraphics.getCFont();
		if (confCFont == null)
			confCFont = defaultFont;

		confHBGColor = tableGraphics.getHBG();
		if (confHBGColor == null)
			confHBGColor = bgColor;

		confHFGColor = tableGraphics.getHFG();
		if (confHFGColor == null)
			confHFGColor = fgColor;

		confOddBGColor = tableGraphics.getOddBG();
		if (confOddBGColor == null)
			confOddBGColor = bgColor;

		confOddFGColor = tableGraphics.getOddFG();
		if (confOddFGColor == null)
			confOddFGColor = fgColor;

		confEvenBGColor = tableGraphics.getCBG();
		if (confEvenBGColor == null)
			confEvenBGColor = bgColor;

		confEvenFGColor = tableGraphics.getCFG();
		if (confEvenFGColor == null)
			confEvenFGColor = fgColor;

		// formati
		twoDigitFormat = application.getDecimal2digitFormat();
		fourDigitFormat = application.getDecimal4digitFormat();
		longTimeFormat = application.getLongTimeFormat();

		// Created before any addItem call, because addItem subscribes this same instance and later
		// unsubscribes it by reference.
		stockUpdateListener = new StockUpdateListener();

		mainPanel = GraphicUtil.createPanelWithInsets(new Insets(0, 0, 0, 0));
		// Axis value 1 is BoxLayout.Y_AXIS, so children stack top to bottom in the order they are
		// added.
		mainPanel.setLayout(new BoxLayout(mainPanel, 1));
		mainPanel.setBackground(bgColor);

		middlePanel = GraphicUtil.createPanelWithInsets(new Insets(0, 0, 0, 0));
		middlePanel.setBackground(bgColor);
		middlePanel.setAlignmentY(0);
		middlePanel.setBorder(null);

		// Non si intercettano i Mouse Events nei pannelli superiori al lowerPanel, altrimenti si sovrascriverebbe il
		// comportamento
		// dei bottoni contenuti nei pannelli stessi!! Comunque si vuole solo cambiare il look&feel dei tab di
		// selezione del lowerPanel
		deselTabColor = application.getInitDeselTabColor();

		// Switches tab on release of the left button only; other buttons are left to the popup
		// handling.
		tabSelectionListener = new MouseAdapter() {
			public void mouseReleased(MouseEvent e) {
				if (SwingUtilities.isLeftMouseButton(e)) {
					JComponent b = (JComponent) e.getSource();
					setTabSelection(b);
				}
			}
		};

		// Must come first so that the top panel is the first child of mainPanel, above the toolbar
		// and the lower page.
		addTopPanel();

		// ora costruisce il toolbar con i tab di selezione delle schede
		centerPanel = (JPanel) GraphicUtil.createPanelWithInsets(new Insets(0, 0, 0, 0));
		centerPanel.setBackground(bgColor);
		centerPanel.setLayout(new BoxLayout(centerPanel, BoxLayout.X_AXIS));
		centerPanel.setBorder(null);

		// Also marks the first tab as selected, which matches the changePanel(ANAG_INDEX) call at
		// the end of init.
		createUpToolbar();
		centerPanel.add(toolbar);

		// il middlePanel non è utilizzato in questa classe...

		centerPanel.add(middlePanel);

		mainPanel.add(centerPanel);

		// Builds all four data panels and their tables but adds none of them to mainPanel; the
		// final changePanel call attaches the first page.
		addLowerPanel();


		// Created after addLowerPanel because it needs variousPanel and anotherPanel, and before
		// any FASI selection, because addPhaseContainerPanel places it in its container.
		splitCenterPane = new JSplitPane();

		splitCenterPane.setContinuousLayout(true);
		splitCenterPane.setOneTouchExpandable(true);
		splitCenterPane.setLeftComponent(variousPanel);
		splitCenterPane.setRightComponent(anotherPanel);

		getContentPane().add(mainPanel);
		setSize(new Dimension(800, 400));
		// A weight of 0.5 shares extra width equally between status and phases until
		// AfterResizingListener replaces it with the measured ratio.
		splitCenterPane.setResizeWeight(0.5);
		// Must follow addLowerPanel so the tables exist to receive the popup listener; it also
		// creates confAction, which reloadGraphics updates later.
		createPopupMenu();

		initDropTarget(this);

		// Puts placeholders into the tables before any instrument is loaded, so a window opened
		// without an id shows " --" values.
		setEmptyValues();

		// A warning dialog may appear from here if the id is unknown or its market is not enabled;
		// the window still opens, empty.
		if (instrumentId != null)
			addItem(instrumentId);

		// For example, a status header 80 wide and a phase panel 150 wide give a minimum width of
		// 80 + 150 + 30 = 260.
		mainPanelMinWidth = variousLabel.getMinimumSize().width + anotherPanel.getMinimumSize().width + 30;
		setMinimumSize(new Dimension(mainPanelMinWidth, (int) getMinimumSize().getHeight()));
		
		addComponentListener(new AfterResizingListener());
		
		// Created after createTopPanel, because it anchors to symbolField and the field's
		// listeners call it.
		listTooltip = new ListTooltip(application.getExternalFrame(), application, symbolField);
		listTooltip.setInternalFrame(this);
		listTooltip.setVisibleOnAdd(true);
		
		// This consumer thread is started once here; keyReleased creates a new one only if this
		// field is ever null.
		consumer = new LastRequestConsumer(new LuceneSearchWorker(application, listTooltip));
		consumerThread = new Thread(consumer);
		consumerThread.start();
		
		int luceneSearchLevel = application.getStockAnagManager().getLuceneSearchLevel();
		// Only the client-side search level gets a searcher; at other levels searcher stays null
		// and keystrokes go through the consumer.
		if (luceneSearchLevel == StockAnagManager.LUCENE_CLIENT_SEARCH) {
			searcher = new ClientLuceneSearcher(
					listTooltip, application.getStockAnagManager().getIndexPath(), "instrumentid",
					application.getUserManager().getLocalMarkets(), application.getUserManager().getBlockedMarkets(),
					application.getUserSetup());
		}

		// changePanel adds the anagraphic page as the last child of mainPanel and revalidates.
		changePanel(ANAG_INDEX); // di default visualizza sempre "Dati Anagrafici"
	}

	/**
	 * Creates toolbar buttons for this window.
	 */
	private void createUpToolbar() {
		// The position of each name becomes its tab index, so the order must match ANAG_INDEX,
		// PRICES_INDEX and FASI_INDEX.
		String[] tabsNames = null;
		tabsNames = new String[] { "ANAG", "PREZZI", "FASI" };

		toolbar = (JPanel) GraphicUtil.createPanelWithInsets(new Insets(3, 1, 1, 0)); // top,left,bottom,right
		toolbar.setLayout(new BoxLayout(toolbar, BoxLayout.X_AXIS));
		toolbar.setBackground(deskColor);

		// buttons
		for (int i = 0; i < tabsNames.length; i++) {
			JComponent t = createToolbarButton(tabsNames[i]); // ritorna il componente tab premendo
																// sul quale si visualizza la corrispondente
																// scheda - lowerPanel

			toolbar.add(t);
			t.addMouseListener(tabSelectionListener);
			// Replaces the name set in createToolbarButton with the index ("0", "1", "2"), which
			// setTabSelection decodes; the tabs map stays keyed by the plain name.
			t.setName("" + i);
			t.setBackground(bgColor);
			if (i == 0) { // preseleziona il primo
				((GradientTabLabel) t).setSelected(true);
				t.setForeground(fgColor);
				selectedTab = t;
			} else {
				((GradientTabLabel) t).setSelected(false);
				t.setForeground(deselTabColor);
			}

		}

		// inizilizza anche il border del toolbar
		createRelativeBorder();

	}

	/**
	 * Create the tab labels - book header of pages.
	 * 
	 * @param tabname
	 *            String
	 * @return JComponent
	 */
	protected JComponent createToolbarButton(String tabname) {
		// The label text is padded with two spaces on each side and registered in tabs under the
		// unpadded name.
		JLabel b = new GradientTabLabel("  " + tabname + "  ", true, GraphicUtil.getLightColor(deskColor, 90),
				Color.white);
		b.setOpaque(true);
		b.setBackground(deskColor);
		b.setName(tabname);
		tabs.put(tabname, b);
		return b;
	}

	/**
	 * To create and manager the toolbar bottom border that highlight the selected tab.
	 */
	private void createRelativeBorder() {
		// creates a tabs bottom border relative to the selected tab.
		RelativeBottomBorder border = new RelativeBottomBorder(0, 1, 0, Color.white, selectedTab);
		// The border stores a reference to the selected tab, so it is rebuilt whenever the
		// selection changes.
		toolbar.setBorder(border);
	}

	/**
	 * Does nothing except toggle the cursor when b is null or already selected; otherwise it swaps
	 * the selected and deselected styling, rebuilds the border and switches the lower page.
	 */
	public void setTabSelection(JComponent b) {
		setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		if (b != null && b != selectedTab) {
			((GradientTabLabel) b).setSelected(true);
			b.setForeground(fgColor);
			if (selectedTab != null) {
				((GradientTabLabel) selectedTab).setSelected(false);
				selectedTab.setForeground(deselTabColor);
			}
			selectedTab = b;
			createRelativeBorder();
			// For example, the third tab has the name "2", which decodes to 2, which is
			// FASI_INDEX.
			int type = Integer.decode(selectedTab.getName()).intValue();

			changePanel(type); // cambia il contenuto del lowerPanel in base al tab selezionato.
		}
		setCursor(Cursor.getDefaultCursor());
	}

	/**
	 * The panel is normally already built by addLowerPanel, so this usually takes the revalidate
	 * branch; the lazy build covers the case where it is still null.
	 */
	protected JPanel createAnagPanel() {
		if (anagPanel == null) {
			addAnagPanel(); // crea una sola volta questo panel
		} else {
			revalidate();
		}

		return anagPanel;
	}

	protected JPanel createPricesPanel() {
		if (pricesPanel == null) {
			addPricesPanel(); // crea una sola volta questo panel
		} else {
			revalidate();
		}

		return pricesPanel;
	}

	/**
	 * addLowerPanel never builds this container, so the first FASI selection creates it and moves
	 * splitCenterPane into it.
	 */
	protected JPanel createPhaseContainerPanel() {
		if (phaseContainerPanel == null) {
			addPhaseContainerPanel(); // crea una sola volta questo panel
		} else {
			revalidate();
		}

		return phaseContainerPanel;
	}

	/**
	 * Removes the other two pages and then adds the chosen one as the last child; Container.remove
	 * does nothing for a component that is not a child, so it is safe to remove pages that were
	 * never shown.
	 */
	public void changePanel(int type) {
		if (type == ANAG_INDEX) {
			if (pricesPanel != null) {
				mainPanel.remove(pricesPanel);
			}
			if (phaseContainerPanel != null) {
				mainPanel.remove(phaseContainerPanel);
			}
			lowerPanel = createAnagPanel();
		} else if (type == PRICES_INDEX) {
			if (phaseContainerPanel != null) {
				mainPanel.remove(phaseContainerPanel);
			}
			if (anagPanel != null) {
				mainPanel.remove(anagPanel);
			}
			lowerPanel = createPricesPanel();
		} else if (type == FASI_INDEX) {
			if (pricesPanel != null) {
				mainPanel.remove(pricesPanel);
			}
			if (anagPanel != null) {
				mainPanel.remove(anagPanel);
			}
			lowerPanel = createPhaseContainerPanel();
		}

		// Re-adding a panel that is already a child moves it to the end; a type outside the three
		// indices re-adds the previous lowerPanel unchanged.
		mainPanel.add(lowerPanel); // aggiunge comunque il branch a seconda del tab selezionato

		// Needed after changing children, otherwise the new page is not laid out or painted until
		// the next resize.
		validate();
		repaint();
	}

	/**
	 * Lista delle classi dei parametri del costruttore
	 *
	 * @return la lista dei parametri
	 */
	public static Class[] getConstructorParamClasses() {
		// Must match the five-argument constructor parameter for parameter: Application,
		// instrument id, then three int grips.
		return new Class[] { Application.class, String.class, Integer.TYPE, Integer.TYPE, Integer.TYPE };
	}

	/**
	 * Lista dei parametri di default
	 *
	 * @return la lista dei parametri di default
	 */
	public static Object[] getDefaultParameters() {
		// Null application and instrument with zero grips, which opens an empty window with the
		// one-time divider check off.
		return new Object[] { null, null, 0, 0, 0 };
	}

	/**
	 * Ricava i parametri salvati; l'id dello strumento può essere nullo (null litteral)
	 *
	 * @param windowInfo
	 *            le info
	 * @param appl
	 *            l'app
	 * @return la lista di parametri salvata
	 */
	public static Object[] getSavedParameters(WindowInfo windowInfo, Application appl) {
		// Reads the pipe-separated fields in getParameters order: id, left, right, optional
		// center. For example "ABC|120|300|0" gives ("ABC", 120, 300, 0). The array needs at least
		// three entries, a non-numeric grip throws NumberFormatException, and a three-entry array
		// leaves centerGrip at 0.
		String instrumentId = null;
		int leftGrip = 0;
		int centerGrip = 0;
		int rightGrip = 0;

		if (windowInfo != null) {
			String[] array = windowInfo.createArrayParameters();
			if (array != null && array[0] != null) {
				instrumentId = (array[0].equals(NULL_VALUE) ? null : array[0]);
			}
			if (array != null && array[1] != null) {
				leftGrip = new Integer(array[1]).intValue();
			}
			if (array != null && array[2] != null) {
				rightGrip = new Integer(array[2]).intValue();
			}
			if (array != null && array.length > 3 && array[3] != null) {
				centerGrip = new Integer(array[3]).intValue();
			}
		}

		return new Object[] { appl, instrumentId, leftGrip, rightGrip, centerGrip };
	}

	/**
	 * @return i parametri dell'oggetto
	 */
	public String getParameters() {
		// Builds id|left|right|center. The grip values come from local variables set to 0, so an
		// instrument "X1" gives "X1|0|0|0", and a window with no instrument gives "null|0|0|0".
		int leftDividerLocation = 0;
		int centerDividerLocation = 0;
		int rightDividerLocation = 0;
		String parameters = "" + stockInstrumentId + "|" + leftDividerLocation + "|" + rightDividerLocation + "|"
				+ centerDividerLocation;

		return parameters;
	}

	/**
	 * Each row of the registry list holds a type code in column 0 and a description in column 1; a
	 * null or empty list leaves the map empty, and type rows then keep the placeholder.
	 */
	private void initAnagData() {
		Object[][] tmpObj = application.getStockAnagManager().getInstrumentsTypesList();

		if (tmpObj != null)
			if (tmpObj.length > 0)
				for (int i = 0; i < tmpObj.length; i++)
					instrTypes.put((String) tmpObj[i][0], (String) tmpObj[i][1]);
	}

	/**
	 * Add a stock.
	 *
	 * @param instrumentId
	 *            l'id dello strumento da visualizzare
	 */
	public void addItem(String instrumentId) {
		// Switches the window to a new instrument, or gives a warning and keeps the current one.
		// The switch happens only if the id is new, the registry row exists, the market is enabled
		// and a symbol resolves.
		setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		DataI anagData = null;

		// There are three cases: a new non-empty id is loaded; the id already shown only restores
		// the symbol text; a null or empty id, for example an unknown typed symbol, gives a
		// warning containing the field text.
		if (instrumentId != null && instrumentId.length() > 0 && !instrumentId.equals(stockInstrumentId)) {
			anagData = application.getStockAnagManager().getRowAnagFromInstrumentId(instrumentId);

			if (anagData == null) {
				application.showMessageDialog(application.getResourceString("CODE0_WARNING"));
				setCursor(Cursor.getDefaultCursor());
				return;
			} else {
				// carica la lista delle fasi specifiche per tipo strumento.
				String market = (String) anagData.getFieldValue(4);
				String segment = (String) anagData.getFieldValue(26);
				String sector = (String) anagData.getFieldValue(28);

				if (market == null || market.length() == 0) {
					application.showMessageDialog(application.getResourceString("CODE0_WARNING"));
					setCursor(Cursor.getDefaultCursor());
					return;
				}

				// An instrument whose market is outside enabledMarketsList is rejected with a
				// warning naming that market code, and the instrument already shown stays loaded.
				if (enabledMarketsList.indexOf(market) == -1) {
					application.showMessageDialog(
							application.getResourceStringParameter("INSTR_CHAR_NO_MKT_WARNING", market));
					setCursor(Cursor.getDefaultCursor());
					return;
				}

				// Phases matching both segment and sector take priority. For example, if three
				// phases match both, only those three are kept; if none match both, the phases
				// matching the segment with an empty sector are used, which may be none.
				Vector<Phase> tmpPhaseList = application.getStockAnagManager().getAnagPhaseList();

				Vector<Phase> phaseListFullMatch = new Vector<>();
				Vector<Phase> phaseListWeakMatch = new Vector<>();

				for (Phase phase : tmpPhaseList) {
					if (phase.matchPhaseKey(segment, sector)) {
						phaseListFullMatch.add(phase);
					} else if (phase.matchPhaseKey(segment, "")) {
						phaseListWeakMatch.add(phase);
					}
				}

				if (phaseListFullMatch.size() > 0) {
					tmpPhaseList = phaseListFullMatch;
				} else {
					tmpPhaseList = phaseListWeakMatch;
				}

				String decodedMarket = decodeMarketName(market);
				String symbol = application.getStockAnagManager().getSymbolFromInstrumentId(instrumentId);
				String description = (String) anagData.getFieldValue(6);

				// With a null or empty symbol the method ends without changing anything, and no
				// warning is shown.
				if (symbol != null && symbol.length() > 0) {
					storedSymbol = symbol;
					symbolField.setText(symbol);
					if (description != null && description.length() > 0)
						symbolTitleLabel.setText(decodedMarket + " - " + description);
					else
						symbolTitleLabel.setText(decodedMarket);

					// The old subscription is cancelled before stockInstrumentId is overwritten,
					// because the old id is the key needed to cancel it.
					if (stockInstrumentId != null) {
						application.getStockInfoManager().unsubscribe(stockInstrumentId, stockUpdateListener);
					}

					this.stockInstrumentId = instrumentId;
					this.instrAnag = anagData;
					this.phaseList = tmpPhaseList;

					// Clearing first means that fields missing from the new row, and all live
					// prices until the first update arrives, show " --" instead of the previous
					// instrument's values.
					setEmptyValues();

					UpdateAnagData();
					UpdatePhaseData();

					// Subscribing comes last, after instrAnag is set, because StockUpdateListener
					// reads instrAnag field 9 when it computes the average price.
					application.getStockInfoManager().subscribeStock(instrumentId, stockUpdateListener);
				}
			}
		} else if (instrumentId != null && instrumentId.equals(stockInstrumentId)) {
			// non fa niente ma ripristina il simbolo
			symbolField.setText(storedSymbol);
		} else {
			application.showMessageDialog(application.getResourceStringParameter("CODE1_WARNING", symbolField.getText()));
		}
		setCursor(Cursor.getDefaultCursor());
	}

	/**
	 * Annulla la sottoscrizione dello strumento sullo stockInfoManager.
	 */
	public void onClose() {
		// Cancella l'oggetto sullo stockManager cosi' da evitare refresh
		Runnable runnable = new Runnable() {
			public void run() {
				if (stockInstrumentId != null) {
					application.getStockInfoManager().unsubscribe(stockInstrumentId, stockUpdateListener);
				}
			}
		};
		new Thread(runnable).start();
	}

	/**
	 * reload grafica font colori.
	 */
	public void reloadGraphics() {
		// Unlike init, a null value here keeps the previous setting rather than falling back to
		// the default; this relies on init having registered a table graphic under this name.
		tableGraphics = (TableGraphics) application.getFontsColors().getTableGraphic("InstrumentCharacteristics");
		if (tableGraphics.getHFont() != null)
			confHFont = tableGraphics.getHFont();
		if (tableGraphics.getCFont() != null)
			confCFont = tableGraphics.getCFont();
		if (tableGraphics.getHBG() != null)
			confHBGColor = tableGraphics.getHBG();
		if (tableGraphics.getHFG() != null)
			confHFGColor = tableGraphics.getHFG();
		if (tableGraphics.getCFG() != null)
			confEvenFGColor = tableGraphics.getCFG();
		if (tableGraphics.getCBG() != null)
			confEvenBGColor = tableGraphics.getCBG();
		if (tableGraphics.getOddFG() != null)
			confOddFGColor = tableGraphics.getOddFG();
		if (tableGraphics.getOddBG() != null)
			confOddBGColor = tableGraphics.getOddBG();

		if (anagLabel != null) {
			anagLabel.setFont(confHFont.deriveFont(Font.BOLD));
			anagLabel.setForeground(confHFGColor);
		}

		if (anagPanel != null) {
			anagPanel.setBackground(confHBGColor);
		}

		if (pricesLabel != null) {
			pricesLabel.setFont(confHFont.deriveFont(Font.BOLD));
			pricesLabel.setForeground(confHFGColor);
		}

		if (pricesPanel != null) {
			pricesPanel.setBackground(confHBGColor);
		}

		if (variousLabel != null) {
			variousLabel.setFont(confHFont.deriveFont(Font.BOLD));
			variousLabel.setForeground(confHFGColor);
		}

		if (variousPanel != null) {
			variousPanel.setBackground(confHBGColor);
		}

		if (anotherLabel != null) {
			anotherLabel.setFont(confHFont.deriveFont(Font.BOLD));
			anotherLabel.setForeground(confHFGColor);
		}

		if (anotherPanel != null) {
			anotherPanel.setBackground(confHBGColor);
		}

		// Only the table background is set here; the cell colors come from the renderer, which
		// reads the updated conf* fields when the table repaints.
		if (anagTable != null) {
			anagTable.setBackground(confEvenBGColor);
			anagTable.repaint();
		}

		if (pricesTable != null) {
			pricesTable.setBackground(confEvenBGColor);
			pricesTable.repaint();
		}

		if (variousTable != null) {
			variousTable.setBackground(confEvenBGColor);
			variousTable.repaint();
		}

		if (phaseTable != null) {
			phaseTable.setBackground(confEvenBGColor);
			phaseTable.repaint();
		}

		// Rebuilt with the current tableGraphics object, so the chooser opens on the object this
		// window now uses.
		confAction.setConstructorParameters(new Object[] { application, tableGraphics, "InstrumentCharacteristics",
				null, "InstrumentCharacteristics" });
	}

	/**
	 * Reloads the four theme colors from the application and repaints the top bar and the tabs
	 * with them; the data tables are left to reloadGraphics.
	 */
	public void reloadLayout() {
		super.reloadLayout();

		bgColor = application.getBackgroundColor();
		deskColor = application.getDeskBackgroundColor();
		deselTabColor = application.getDeselTabColor();
		fgColor = application.getForegroundColor();

		centerPanel.setBackground(bgColor);
		topPanel.setBackground(deskColor);
		toolbar.setBackground(bgColor);
		middlePanel.setBackground(bgColor);

		topPanel.setBackground(bgColor);

		symbolTitleLabel.setForeground(fgColor);
		symbolTitleLabel.setBackground(deskColor);
		searchButton.setBackground(bgColor);
		symbolField.setOutBorderColor(bgColor);

		if (toolbar != null) {
			Component[] comps = toolbar.getComponents();
			for (int i = 0; i < comps.length; i++) {
				comps[i].setBackground(deskColor);
				comps[i].setForeground(fgColor);

				// Tab borders take a lighter shade of the background, the selected tab keeps the
				// normal foreground and the others take deselTabColor.
				if (comps[i] instanceof GradientTabLabel) {
					((GradientTabLabel) comps[i]).setBorderColor(GraphicUtil.getLightColor(bgColor, 50));

					if (((GradientTabLabel) comps[i]).isSelected())
						((GradientTabLabel) comps[i]).setForeground(fgColor);
					else
						((GradientTabLabel) comps[i]).setForeground(deselTabColor);
				}
			}
		}
	}

	public void setHighlighterEnabled(boolean flag, boolean mono) {

	}

	public String getHelpName() {
		return null;
	}

	/**
	 * On the first resize after a restore, if the phase panel is narrower than its header label,
	 * the divider is moved to half the window width, and the window is first widened to
	 * mainPanelMinWidth if needed. Every resize then sets the resize weight to the status panel's
	 * share of the lower page.
	 */
	public class AfterResizingListener extends ComponentAdapter {
		@Override
		public void componentResized(ComponentEvent arg0) {
			if (firstAutomaticResize) {
				firstAutomaticResize = false;
				
				boolean invalidState = anotherPanel.getWidth()
						- anotherLabel.getMinimumSize().getWidth() < 0;

				if(invalidState) {
					int fixedSizeForAll = 0;
					int actualPanelWidth = getWidth();
					
					// For example, a window 900 wide with a minimum of 260 puts the divider at
					// 450.
					if (actualPanelWidth > mainPanelMinWidth) {
						fixedSizeForAll = actualPanelWidth / 2;
					} else {
						setSize(mainPanelMinWidth, getHeight());
						fixedSizeForAll = getSize().width / 2;
					}
					
					splitCenterPane.setDividerLocation(fixedSizeForAll);
				}

			}
			

			// per il disegno corretto dello split tra i pannelli
			double weight = 0;

			double quotient = 0;
			// The percentage is computed in int arithmetic and truncated: a status panel 300 wide
			// in a page 800 wide gives 30000 / 800 = 37, so the weight becomes 0.37.
			double variousPanelPercent = variousPanel.getWidth() * 100
			/ lowerPanel.getWidth();
			
			quotient = (variousPanelPercent / 100);
			// A ratio of 0 or 1 and above gives weight 0, so all extra width then goes to the
			// phase panel.
			weight = (quotient > 0 && quotient < 1) ? quotient : 0;
			
			splitCenterPane.setResizeWeight(weight);
		}
	}

	/**
	 * Add a the top panel the JPanel.
	 *
	 */
	protected void addTopPanel() {
		// Keeps the title text across a rebuild, because createTopPanel replaces symbolTitleLabel
		// with a new empty label.
		String title = null;
		if (topPanel != null) {
			mainPanel.remove(topPanel);
			if (symbolTitleLabel != null)
				title = symbolTitleLabel.getText();
		}
		createTopPanel();
		if (topPanel != null && symbolTitleLabel != null && title != null) {
			symbolTitleLabel.setText(title); // aggiorna localmente il titolo della finestra senza ricaricare da fuori.
		}
	}

	/**
	 * Init the top panel.
	 *
	 */
	protected void createTopPanel() {
		// Rebuilds the top bar from the current theme: the title spans grid columns 0 and 1, and
		// column 0 has weight 1.0, so it takes all extra width; the symbol field sits in column 2
		// and the search button in column 4.
		deskColor = application.getDeskBackgroundColor();
		fgColor = application.getForegroundColor();
		defaultFont = application.getDefaultFont();
		topPanel = (JPanel) GraphicUtil.createPanelWithInsets(new Insets(0, 0, 0, 0));
		// The maximum height of 50 stops the vertical BoxLayout from stretching the top bar when
		// the window grows.
		topPanel.setMaximumSize(new Dimension(8000, 50));
		topPanel.setBackground(deskColor);

		mainPanel.add(topPanel);

		// Add the symbol title label
		GridBagLayout gblTopPanel = new GridBagLayout();
		gblTopPanel.columnWidths = new int[] { 0, 0, 0, 0 };
		gblTopPanel.rowHeights = new int[] { 0 };
		gblTopPanel.columnWeights = new double[] { 1.0, 0.0, Double.MIN_VALUE, Double.MIN_VALUE };
		gblTopPanel.rowWeights = new double[] { Double.MIN_VALUE };
		topPanel.setLayout(gblTopPanel);
		symbolTitleLabel = new JLabel();
		symbolTitleLabel.setFont(defaultFont.deriveFont(Font.BOLD));
		symbolTitleLabel.setMinimumSize(new Dimension(60, 17));
		symbolTitleLabel.setForeground(fgColor);
		symbolTitleLabel.setBackground(deskColor);
		symbolTitleLabel.setText("");
		GridBagConstraints gbcSymbolTitleLabel = new GridBagConstraints();
		gbcSymbolTitleLabel.anchor = GridBagConstraints.WEST;
		gbcSymbolTitleLabel.insets = new Insets(2, 2, 2, 2);
		gbcSymbolTitleLabel.gridwidth = 2;
		gbcSymbolTitleLabel.gridx = 0;
		gbcSymbolTitleLabel.gridy = 0;
		// determina lo spazio allocato e la relativa posisione per questa label
		topPanel.add(symbolTitleLabel, gbcSymbolTitleLabel);

		// Add the symbol field to type in symbol
		symbolField = new RoundTextField("", 8, deskColor);
		symbolField.setFont(defaultFont);
		GridBagConstraints gbcSymbolField = new GridBagConstraints();
		gbcSymbolField.insets = new Insets(2, 2, 2, 2);
		gbcSymbolField.fill = GridBagConstraints.HORIZONTAL;

		gbcSymbolField.gridx = 2;
		gbcSymbolField.gridy = 0;
		// determina lo spazio allocato e la relativa posisione per questo campo
		topPanel.add(symbolField, gbcSymbolField);

		// Add actionListener to field
		symbolField.addActionListener(new ActionListener() {
			// On Enter, a selected suggestion is used directly as the instrument id; otherwise the
			// typed text, which is the action command, is mapped to an id, and an unknown symbol
			// becomes null, which makes addItem warn.
			public void actionPerformed(ActionEvent e) {
				if(listTooltip.getSelectedDatum() != null) {
					addItem(listTooltip.getSelectedDatum());				
				} else {
					String instId = application.getStockAnagManager().getInstrumentIdFromSymbol(e.getActionCommand());
					addItem(instId);
				}
				listTooltip.setVisible(false);
				symbolField.transferFocus();
			}
		});

		// Add focus listener
		symbolField.addFocusListener(new FocusListener() {

			public void focusGained(FocusEvent e) {
				
			}

			// Hides the suggestion list when the field loses focus, so it does not stay open over
			// other windows.
			public void focusLost(FocusEvent e) {
				if (listTooltip.isVisible()) {
					listTooltip.setVisible(false);
				}
			}
		});

		symbolField.addKeyListener(new KeyAdapter() {
			
			public void keyPressed(KeyEvent e) {
				// When search is enabled and the list is hidden, the tooltip is updated before the
				// release handler runs a new search.
				if(!listTooltip.isVisible() && application.getUserSetup().isLuceneSearchIsSelected()) {
					listTooltip.updateToolTip(0, 0);
				}
				
			}
			public void keyReleased(KeyEvent e) {
				// An empty or blank field hides the list; the arrow keys move the selection; any
				// other key starts a search with the current text, which either goes straight to
				// the client searcher or is queued on the consumer with the field name
				// "instrumentid".
				if(symbolField.getText() == null || symbolField.getText().trim().length() == 0) {
					if(listTooltip.isVisible() && application.getUserSetup().isLuceneSearchIsSelected()) {
						listTooltip.setVisible(false);
					}
				} else {

					if (e.getKeyCode() == KeyEvent.VK_DOWN) {
						listTooltip.selectionDown();
					} else if (e.getKeyCode() == KeyEvent.VK_UP) {
						listTooltip.selectionUp();
					} else {
						if (application.getUserSetup().isLuceneSearchIsSelected()) {
							if (searcher != null) {
								searcher.optimazeSearch(symbolField.getText());
							} else {
								// If consumer is null, a new consumer and a new thread are created
								// and started before the request is queued.
								if (consumer == null) {
									consumer = new LastRequestConsumer(new LuceneSearchWorker(application, listTooltip));
									consumerThread = new Thread(consumer);
									consumerThread.start();
								} else if (consumerThread == null || !consumerThread.isAlive()) {
									System.out.println("ATTENZIONE consumerThread NOT ALIVE");
									consumerThread.start();
								}

								consumer.add(new String[] { symbolField.getText(), "instrumentid" });
							}
						}
					}
				}
			}
		});

		// Search Action: apre la finestra di ricerca
		searchAction = new DetachInternalWindowAction(application.getResourceString("SERCH_LABEL"),
				application, SearchTabsWindow.class, new Class[] { Application.class });
		((DetachInternalWindowAction) searchAction).setConstructorParameters(new Object[] { application });

		searchButton = new JButton(application.getImage("lenteSmall"));
		searchButton.setBackground(bgColor);
		searchButton.setMargin(new Insets(0, 0, 0, 0));
		searchButton.setFont(defaultFont);
		searchButton.setBorder(BorderFactory.createEmptyBorder());
		searchButton.setActionCommand("search");
		searchButton.addActionListener(searchAction);
		GridBagConstraints gbcSearchButton = new GridBagConstraints();
		gbcSearchButton.insets = new Insets(2, 2, 2, 2);
		gbcSearchButton.gridx = 4;
		gbcSearchButton.gridy = 0;
		topPanel.add(searchButton, gbcSearchButton);
	}
	  
	/**
	 * Inizializza il lowerPanel, il Renderer specifico per le tabelle e i pannelli delle schede.
	 */
	protected void addLowerPanel() {
		// Creates the lowerPanel.
		
		lowerPanel = GraphicUtil.createPanelWithInsets(new Insets(0, 0, 0, 0));
		lowerPanel.setBackground(bgColor);
		lowerPanel.setBorder(null);
		lowerPanel.setLayout(new BorderLayout(0, 0));

		// Alternates row colors: row 0 takes the even colors, row 1 the odd, and so on. The value
		// is cast to String, so every model cell shown through this renderer must hold a String or
		// null; the update code formats numbers before storing them.
		tableCellRenderer = new DefaultTableCellRenderer() {
			@Override
			public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
					boolean hasFocus, int row, int column) {

				// setta il font
				setFont(confCFont);

				if (row % 2 == 0) { // riga pari
					setForeground(confEvenFGColor);
					setBackground(confEvenBGColor);
				} else { // riga dispari
					setForeground(confOddFGColor);
					setBackground(confOddBGColor);
				}

				setText((String) value);
				return this;
			}
		};

		// Building the anagraphic and price panels here means createAnagPanel and
		// createPricesPanel find them already non-null.
		addAnagPanel();

		addPricesPanel();

		addVariousPanel();
		
		addAnotherPanel();

	}

	
	/**
	 * Create the ANAG Panel to manage ANAG data for the instrument.
	 */
	protected void addAnagPanel() {
		// Header label on top and the scrolling table in the center; the same layout is repeated
		// for the price, status and phase panels.
		anagPanel = GraphicUtil.createPanelWithInsets(new Insets(0, 0, 0, 0));
		anagPanel.setBackground(confHBGColor);
		anagPanel.setBorder(null);
		anagPanel.setLayout(new BorderLayout(0, 0));
		anagLabel = new JLabel(application.getResourceString("INSTR_CHAR_ANAG"));

		anagLabel.setForeground(confHFGColor);
		anagLabel.setFont(confHFont.deriveFont(Font.BOLD));

		anagLabel.setHorizontalAlignment(SwingConstants.CENTER);
		anagPanel.add(anagLabel, BorderLayout.NORTH);

		anagData = new AnagDataModel();
		anagTable = new JTable(anagData);

		anagTable.setForeground(confHFGColor);
		anagTable.setBackground(confEvenBGColor);
		anagTable.setFont(confCFont);

		// Without a header, column 0 of each row acts as the field label.
		anagTable.setTableHeader(null);

		anagTable.setBorder(BorderFactory.createLineBorder(confEvenFGColor));

		// Registered for String.class, which is what getColumnClass reports, because row 0 holds
		// Strings in every column.
		anagTable.setDefaultRenderer(String.class, tableCellRenderer);

		anagScrollPane = new JScrollPane(anagTable);
		// The table fills the whole viewport, so right-clicks below the last row still reach the
		// table's popup listener.
		anagTable.setFillsViewportHeight(true);

		anagScrollPane.getViewport().setBackground(bgColor1);
		// createUI returns a ComponentUI, so the cast is needed to install it as a ScrollBarUI.
		anagScrollPane.getVerticalScrollBar().setUI((ScrollBarUI) (GradientScrollBarUI
				.createUI(anagScrollPane.getVerticalScrollBar(), bgColor)));
		anagScrollPane.getHorizontalScrollBar().setUI((ScrollBarUI) (GradientScrollBarUI
				.createUI(anagScrollPane.getHorizontalScrollBar(), bgColor)));
		anagScrollPane.setBorder(BorderFactory.createEmptyBorder());

		anagPanel.add(anagScrollPane, BorderLayout.CENTER);
	}

	 
	/**
	 * Create the PRICES Panel to manage prices for the instrument.
	 * 
	 */
	protected void addPricesPanel() {
		// Same structure as the anagraphic panel, backed by PricesDataModel, whose rows
		// StockUpdateListener fills.
		pricesPanel = GraphicUtil.createPanelWithInsets(new Insets(0, 0, 0, 0));
		pricesPanel.setBackground(confHBGColor);
		pricesPanel.setBorder(null);
		pricesPanel.setLayout(new BorderLayout(0, 0));
		pricesLabel = new JLabel(application.getResourceString("INSTR_CHAR_PRICES"));

		pricesLabel.setForeground(confHFGColor);
		pricesLabel.setFont(confHFont.deriveFont(Font.BOLD));

		pricesLabel.setHorizontalAlignment(SwingConstants.CENTER);
		pricesPanel.add(pricesLabel, BorderLayout.NORTH);

		pricesData = new PricesDataModel();
		pricesTable = new JTable(pricesData);

		pricesTable.setForeground(confHFGColor);
		pricesTable.setBackground(confEvenBGColor);
		pricesTable.setFont(confCFont);

		pricesTable.setTableHeader(null);

		pricesTable.setBorder(BorderFactory.createLineBorder(confEvenFGColor));

		pricesTable.setDefaultRenderer(String.class, tableCellRenderer);

		pricesScrollPane = new JScrollPane(pricesTable);
		pricesTable.setFillsViewportHeight(true);

		pricesScrollPane.getViewport().setBackground(bgColor1);
		pricesScrollPane.getVerticalScrollBar().setUI((ScrollBarUI) (GradientScrollBarUI
				.createUI(pricesScrollPane.getVerticalScrollBar(), bgColor)));
		pricesScrollPane.getHorizontalScrollBar().setUI((ScrollBarUI) (GradientScrollBarUI
				.createUI(pricesScrollPane.getHorizontalScrollBar(), bgColor)));
		pricesScrollPane.setBorder(BorderFactory.createEmptyBorder());

		pricesPanel.add(pricesScrollPane, BorderLayout.CENTER);
	}
	
	/**
	 * Create the STATUS Panel 
	 *
	 */
	protected void addVariousPanel() {
		// Status panel backed by VariousDataModel; it becomes the left side of splitCenterPane,
		// and its header width feeds mainPanelMinWidth.
		variousPanel = GraphicUtil.createPanelWithInsets(new Insets(0, 0, 0, 0));
		variousPanel.setBackground(confHBGColor);
		variousPanel.setBorder(null);
		variousPanel.setLayout(new BorderLayout(0, 0));
		variousLabel = new JLabel("STATUS");
		variousLabel.setForeground(confHFGColor);
		variousLabel.setFont(confHFont.deriveFont(Font.BOLD));
		variousLabel.setHorizontalAlignment(SwingConstants.CENTER);
		variousPanel.add(variousLabel, BorderLayout.NORTH);

		variousData = new VariousDataModel();
		variousTable = new JTable(variousData);

		variousTable.setForeground(confHFGColor);
		variousTable.setBackground(confEvenBGColor);
		variousTable.setFont(confCFont);
		variousTable.setTableHeader(null);

		variousTable.setBorder(BorderFactory.createLineBorder(confEvenFGColor));

		variousTable.setDefaultRenderer(String.class, tableCellRenderer);

		variousScrollPane = new JScrollPane(variousTable);

		variousTable.setFillsViewportHeight(true);

		variousScrollPane.getViewport().setBackground(bgColor1);
		variousScrollPane.getVerticalScrollBar().setUI((ScrollBarUI) (GradientScrollBarUI
				.createUI(variousScrollPane.getVerticalScrollBar(), bgColor)));
		variousScrollPane.getHorizontalScrollBar().setUI((ScrollBarUI) (GradientScrollBarUI
				.createUI(variousScrollPane.getHorizontalScrollBar(), bgColor)));
		variousScrollPane.setBorder(BorderFactory.createEmptyBorder());

		variousPanel.add(variousScrollPane, BorderLayout.CENTER);

	}

	 
	/**
	 * Create the market phases Panel.
	 * 
	 */
	protected void addAnotherPanel() {
		// Phase panel backed by PhaseDataModel; it becomes the right side of splitCenterPane, and
		// its header width is checked by AfterResizingListener.
		anotherPanel = GraphicUtil.createPanelWithInsets(new Insets(0, 0, 0, 0));
		anotherPanel.setBackground(confHBGColor);
		anotherPanel.setBorder(null);
		anotherPanel.setLayout(new BorderLayout(0, 0));
		anotherLabel = new JLabel("FASI MERCATO");
		anotherLabel.setForeground(confHFGColor);
		anotherLabel.setFont(confHFont.deriveFont(Font.BOLD));
		anotherLabel.setHorizontalAlignment(SwingConstants.CENTER);
		anotherPanel.add(anotherLabel, BorderLayout.NORTH);

		phaseDataModel = new PhaseDataModel();
		phaseTable = new JTable(phaseDataModel);


		phaseTable.setForeground(confHFGColor);
		phaseTable.setBackground(confEvenBGColor);
		phaseTable.setFont(confCFont);

		phaseTable.setTableHeader(null);

		phaseTable.setBorder(BorderFactory.createLineBorder(confEvenFGColor));

		phaseTable.setDefaultRenderer(String.class, tableCellRenderer);

		anotherScrollPane = new JScrollPane(phaseTable);

		phaseTable.setFillsViewportHeight(true);

		anotherScrollPane.getViewport().setBackground(bgColor1);
		anotherScrollPane.getVerticalScrollBar().setUI((ScrollBarUI) (GradientScrollBarUI
				.createUI(anotherScrollPane.getVerticalScrollBar(), bgColor)));
		anotherScrollPane.getHorizontalScrollBar().setUI((ScrollBarUI) (GradientScrollBarUI
				.createUI(anotherScrollPane.getHorizontalScrollBar(), bgColor)));
		anotherScrollPane.setBorder(BorderFactory.createEmptyBorder());

		anotherPanel.add(anotherScrollPane, BorderLayout.CENTER);

	}
	
	/**
	 * Moves splitCenterPane into this new container, in the BorderLayout center, and puts the
	 * divider at 400 pixels until AfterResizingListener adjusts the weight.
	 */
	public void addPhaseContainerPanel() {
		
		phaseContainerPanel = GraphicUtil.createPanelWithInsets(new Insets(0, 0, 0, 0));
		phaseContainerPanel.setBackground(confHBGColor);
		phaseContainerPanel.setLayout(new BorderLayout(0, 0));
		phaseContainerPanel.setBorder(null);
		
		phaseContainerPanel.add(splitCenterPane);
		
		splitCenterPane.setBorder(BorderFactory.createEmptyBorder());
		splitCenterPane.setDividerLocation(400);
	}


	/**
	 * Creazione menu popup.
	 */
	protected void createPopupMenu() {
		// show is overridden so that every time the menu opens, each action is enabled only when
		// an instrument is loaded and receives constructor parameters carrying the instrument
		// shown at that moment.
		popup = new JPopupMenu() {
			public void show(Component invoker, int x, int y) {
				boolean enabled = false;
				if (stockInstrumentId != null && instrAnag != null) {
					enabled = true;
				}
				detachOrderEntry.setEnabled(enabled);
				if (enabled) {
					// Ten constructor values for the order-entry window, with the current
					// instrument id in the second slot.
					Object[] params = new Object[] { application, stockInstrumentId, new Integer(5),
							new Integer(0), Boolean.FALSE, null, null, null, null, null };
					detachOrderEntry.setConstructorParameters(params);
				}
				openVerticalMatrix.setEnabled(enabled);
				if (enabled) {
					Object[] params = new Object[] { application, stockInstrumentId, Boolean.FALSE, Boolean.FALSE };
					openVerticalMatrix.setConstructorParameters(params);
				}
				tickByTickAction.setEnabled(enabled);
				if (enabled) {
					Object[] params = new Object[] { application, stockInstrumentId };
					tickByTickAction.setConstructorParameters(params);
				}
				iwChartAction.setEnabled(enabled);
				if (enabled) {
					Object[] params = new Object[] { application, stockInstrumentId };
					iwChartAction.setConstructorParameters(params);
				}
				itChartAction.setEnabled(enabled);
				if (enabled) {
					// The id is wrapped in a two-element String array to match the String[]
					// parameter class declared for itChartAction.
					Object[] params = new Object[] { application, new String[] { stockInstrumentId, null } };
					itChartAction.setConstructorParameters(params);
				}
				itTradingChartAction.setEnabled(enabled);
				if (enabled) {
					ITtradingInfo iTTInfo = new ITtradingInfo();
					iTTInfo.setInstrumentId(stockInstrumentId);
					iTTInfo.setFrequency(3);
					iTTInfo.setForex(false);
					Object[] params = new Object[] { application, iTTInfo };
					itTradingChartAction.setConstructorParameters(params);
				}
				newsAction.setEnabled(enabled); 
				if (enabled) {
					// Passes field 1 of the reference row, the value shown in the symbol row,
					// instead of the instrument id.
					Object[] params = new Object[] { application, (String) instrAnag.getFieldValue(1),
							null, null, null, null };
					newsAction.setConstructorParameters(params);
				}
				findOptAction.setEnabled(enabled);
				if (enabled) {
					// The int and String values match the (Application, int, String) constructor
					// declared for findOptAction.
					Object[] params = new Object[] { application, 4, stockInstrumentId };
					findOptAction.setConstructorParameters(params);
				}

				// questi riposizionamenti servono per fare apparire i pop-up second level sempre a destra
				Dimension dim = popup.getPreferredSize();
				Point loc = getLocation();

				int scrollVert = anagScrollPane.getVerticalScrollBar().getValue();
				int scrollHor = anagScrollPane.getHorizontalScrollBar().getValue();

				// For example, with a desktop 700 high, y = 500, no scroll, a popup 250 high and
				// the window at y = 100, cy = 850, so y becomes 500 - 150 = 350; a horizontal
				// overflow moves the menu left by the full popup width.
				int cy = (y - scrollVert) + dim.height + loc.y;
				int cx = (x - scrollHor) + dim.width + loc.x;

				Dimension tot = application.getDesktopPaneDimension();

				boolean flagy = tot.height >= cy; // elem out Y quando false;
				boolean flagx = tot.width >= cx; // elem out X quando false;

				if (!flagy) {
					y = y - (cy - tot.height);
				}
				if (!flagx) {
					x = x - dim.width;
				}

				super.show(invoker, x, y);
			}
		};

		// creates the actions and add the menuItems to the popup menu
		String openstr = application.getResourceString("OPEN_LABEL");
		JMenu openWindowMenu = new JMenu(openstr + "...");
		openWindowMenu.setBackground(menuBgColor);
		openWindowMenu.setForeground(menuFgColor);
		openWindowMenu.setFont(defaultFont);

		JMenuItem menuItem;

		// Every check action gets this per-user limit and a warning that includes it.
		int maxBooks = application.getUserManager().getMaxNumberOfBook();

		detachOrderEntry = new CheckDetachInternalWindowAction(application.getResourceString("BOOK_LABEL"),
				application, OrderEntryWindow.class, null, OrderEntry.class, maxBooks,
				application.getResourceStringParameter("BOOK_NUMBER_WARNING", Integer.valueOf(maxBooks)));
		menuItem = new JMenuItem(detachOrderEntry);
		menuItem.setBackground(menuBgColor);
		menuItem.setForeground(menuFgColor);
		menuItem.setFont(defaultFont);
		openWindowMenu.add(menuItem);

		// Vertical Matrix
		openVerticalMatrix = new CheckDetachInternalWindowAction("VerticalMatrix", application,
				VerticalMatrixWindow.class, null, OrderEntry.class, maxBooks,
				application.getResourceStringParameter("BOOK_NUMBER_WARNING", Integer.valueOf(maxBooks)));
		openVerticalMatrix.setHideHeader(true);
		menuItem = new JMenuItem(openVerticalMatrix);
		menuItem.setBackground(menuBgColor);
		menuItem.setForeground(menuFgColor);
		menuItem.setFont(defaultFont);
		openWindowMenu.add(menuItem);

		// tick by tick
		tickByTickAction = new CheckDetachInternalWindowAction("TickByTick", application, TickByTickWindow.class,
				new Class[] { Application.class, String.class }, TickByTickWindow.class, maxBooks,
				application.getResourceStringMultiParameter("TBT_NUMBER_WARNING",
						new Object[] { Integer.valueOf(maxBooks), "TickByTick" }));

		menuItem = new JMenuItem(tickByTickAction);
		menuItem.setBackground(menuBgColor);
		menuItem.setForeground(menuFgColor);
		menuItem.setFont(defaultFont);
		openWindowMenu.add(menuItem);

		// Graphic Tool
		iwChartAction = new CheckDetachInternalWindowAction("Graphic Tool", application, IWChartWindow.class,
				new Class[] { Application.class, String.class }, IWChartWindow.class, maxBooks,
				application.getResourceStringMultiParameter("TBT_NUMBER_WARNING",
						new Object[] { Integer.valueOf(maxBooks), "Graphic Tools" }));

		menuItem = new JMenuItem(iwChartAction);
		menuItem.setBackground(menuBgColor);
		menuItem.setForeground(menuFgColor);
		menuItem.setFont(defaultFont);
		openWindowMenu.add(menuItem);

		// GT Pro
		itChartAction = new CheckDetachInternalWindowAction("GT Pro", application, ITChartWindow.class,
				new Class[] { Application.class, String[].class }, ITChartWindow.class, maxBooks,
				application.getResourceStringMultiParameter("TBT_NUMBER_WARNING",
						new Object[] { Integer.valueOf(maxBooks), "GT Pro" }));

		// The GT Pro and GT Plus actions are always created and set up in show, but their menu
		// items are added only when the application enables them.
		if (application.getStartITChart()) {
			menuItem = new JMenuItem(itChartAction);
			menuItem.setBackground(menuBgColor);
			menuItem.setForeground(menuFgColor);
			menuItem.setFont(defaultFont);
			openWindowMenu.add(menuItem);
		}

		// GT Plus
		itTradingChartAction = new CheckDetachInternalWindowAction("GT Plus", application, ITtradingWindow.class,
				new Class[] { Application.class, ITtradingInfo.class }, ITtradingWindow.class, maxBooks,
				application.getResourceStringMultiParameter("TBT_NUMBER_WARNING",
						new Object[] { Integer.valueOf(maxBooks), "GT Plus" }));

		if (application.getStartITTrading()) {
			menuItem = new JMenuItem(itTradingChartAction);
			menuItem.setBackground(menuBgColor);
			menuItem.setForeground(menuFgColor);
			menuItem.setFont(defaultFont);
			openWindowMenu.add(menuItem);
		}
		
		popup.add(openWindowMenu);

		// search menu
		String searchLabel = application.getResourceString("cercaLabel");
		JMenu searchWindowMenu = new JMenu(searchLabel + "...");
		searchWindowMenu.setBackground(menuBgColor);
		searchWindowMenu.setForeground(menuFgColor);
		searchWindowMenu.setFont(defaultFont);

		newsAction = new DetachInternalWindowAction(application.getResourceString("newsLabel"), application,
				NewsWindow.class, null);
		menuItem = new JMenuItem(newsAction);
		menuItem.setBackground(menuBgColor);
		menuItem.setForeground(menuFgColor);
		menuItem.setFont(defaultFont);
		searchWindowMenu.add(menuItem);
		
		findOptAction = new DetachInternalWindowAction(application.getResourceString("OPTIONS_LABEL"), application,
				SearchTabsWindow.class, new Class[] { Application.class, int.class, String.class });
		menuItem = new JMenuItem(findOptAction);
		menuItem.setBackground(menuBgColor);
		menuItem.setForeground(menuFgColor);
		menuItem.setFont(defaultFont);

		searchWindowMenu.add(menuItem);
		popup.add(searchWindowMenu);

		popup.add(new MySeparator(menuBgColor));

		// configurazione di font e colori della finestra
		confAction = new DetachSingleInternalWindowAction(application.getResourceString("FONT_AND_COLOR_LABEL"),
				application, FontsColorsChooserWindow.class, null, "InstrumentCharacteristics");
		confAction.setConstructorParameters(new Object[] { application, tableGraphics, "InstrumentCharacteristics",
				null, "InstrumentCharacteristics" });
		confAction.setPoint(new Point(0, 0)); // posto in alto a sinistra rispetto alla finestra padre
		JMenuItem configuraItem = new JMenuItem(confAction);
		configuraItem.setBackground(menuBgColor);
		configuraItem.setForeground(menuFgColor);
		configuraItem.setFont(defaultFont);
		popup.add(configuraItem);

		// Its Ctrl+C keystroke becomes the menu accelerator, as does the close action's keystroke
		// below.
		ActionTemplate copyAction = new CopyAllTextAction(application);

		menuItem = new JMenuItem(copyAction);
		KeyStroke keyStroke = copyAction.getKeyStroke();

		if (keyStroke != null) {
			menuItem.setAccelerator(keyStroke);
		}

		menuItem.setBackground(menuBgColor);
		menuItem.setForeground(menuFgColor);
		menuItem.setFont(defaultFont);
		popup.add(menuItem);

		popup.add(new MySeparator(menuBgColor));

		// close
		closeAction = new CloseAction(application.getResourceString("CLOSE_LABEL"), application, this);
		menuItem = new JMenuItem(closeAction);
		keyStroke = closeAction.getKeyStroke();

		if (keyStroke != null) {
			menuItem.setAccelerator(keyStroke);
		}

		menuItem.setBackground(menuBgColor);
		menuItem.setForeground(menuFgColor);
		menuItem.setFont(defaultFont);
		popup.add(menuItem);

		// Each of the four tables already exists here, so all of them receive the popup listener.
		popupListener = new PopupListener(popup); // set listener

		// add it
		if (anagTable != null && popupListener != null) {
			anagTable.addMouseListener(popupListener);
		}
		if (pricesTable != null && popupListener != null) {
			pricesTable.addMouseListener(popupListener);
		}
		if (variousTable != null && popupListener != null) {
			variousTable.addMouseListener(popupListener);
		}
		if (phaseTable != null && popupListener != null) {
			phaseTable.addMouseListener(popupListener);
		}

	}

	/**
	 * Two columns of label and value with 17 fixed rows; the row positions are the indices
	 * UpdateAnagData writes to, so inserting a row shifts every later index.
	 */
	class AnagDataModel extends AbstractTableModel {

		Object[][] data = {
				{ application.getResourceString("DC_isincode"), "" },
				{ application.getResourceString("DC_symbol"), "" },
				{ application.getResourceString("DC_name"), "" },
				{ application.getResourceString("DC_currency"), "" },
				{ application.getResourceString("CC_marketId"), "" },
				{ application.getResourceString("INSTR_CHAR_TYPE"), "" },
				{ application.getResourceString("INSTR_CHAR_SUBTYPE"), "" },
				{ application.getResourceString("CC_segmentId"), "" },
				{ application.getResourceString("CC_lotSize"), "" },
				{ application.getResourceString("INSTR_CHAR_TAH"), "" },
				{ application.getResourceString("INSTR_CHAR_SECTOR"), "" },
				{ application.getResourceString("INSTR_CHAR_QTA_ICEBERG"), "" },
				{ application.getResourceString("INSTR_CHAR_RATEO_LORDO"), "" },
				{ application.getResourceString("INSTR_CHAR_RATEO_NETTO"), "" },
				{ application.getResourceString("INSTR_CHAR_SCARTO_EMISS"), "" },
				{ application.getResourceString("INSTR_CHAR_COEFF_IND"), "" },
				{ application.getResourceString("INSTR_CHAR_ALIQ_FISCALE"), "" }, };

		/**
		 * Column names are empty because the table header is removed.
		 */
		String[] columnNames = new String[] { "", "" };

		public int getColumnCount() {
			return columnNames.length;
		}

		public int getRowCount() {
			return data.length;
		}

		public String getColumnName(int col) {
			return columnNames[col];
		}

		public Object getValueAt(int row, int col) {
			return data[row][col];
		}

		/**
		 * Uses the class of the row 0 value, a String in both columns, which selects the shared
		 * String renderer.
		 */
		public Class getColumnClass(int c) {
			return getValueAt(0, c).getClass();
		}

		/**
		 * Firing the cell update makes the JTable repaint only that cell.
		 */
		public void setValueAt(Object value, int row, int col) {
			data[row][col] = value;
			fireTableCellUpdated(row, col);
		}
	}

	/**
	 * Raffigura l'anagrafica
	 */
	private void UpdateAnagData() {
		// Each field is written only when it is non-null, so missing fields keep the " --" that
		// addItem put there just before.
		if (anagTable != null && anagData != null && instrAnag != null) {
			String isinCode = (String) instrAnag.getFieldValue(3);
			if (isinCode != null)
				anagData.setValueAt(isinCode, 0, 1);

			String symbol = (String) instrAnag.getFieldValue(1);
			if (symbol != null)
				anagData.setValueAt(symbol, 1, 1);

			String descr = (String) instrAnag.getFieldValue(6);
			if (descr != null)
				anagData.setValueAt(descr, 2, 1);

			String currency = (String) instrAnag.getFieldValue(7);
			if (currency != null)
				anagData.setValueAt(currency, 3, 1);

			String market = (String) instrAnag.getFieldValue(4);
			if (market != null && decodeMarketName(market) != null) {
				anagData.setValueAt(decodeMarketName(market), 4, 1);
			}

			// The type code is decoded through instrTypes; an unknown code leaves the placeholder
			// in place.
			String type = (String) instrAnag.getFieldValue(15);
			if (type != null && decodeInstrType(type) != null) {
				anagData.setValueAt(decodeInstrType(type), 5, 1);
			}

			String subType = (String) instrAnag.getFieldValue(16);

			if (type != null && subType != null) {
				// For example, type "A" with sub-type "B" looks up the resource key "SUB_TYP_AB".
				String st = application.getResourceString(SUB_TYP_PREFIX + type + subType);
				anagData.setValueAt(st, 6, 1);
			}

			String segDescr = (String) instrAnag.getFieldValue(26);
			if (segDescr != null)
				anagData.setValueAt(segDescr, 7, 1);

			Number lotSize = (Number) instrAnag.getFieldValue(10);
			if (lotSize != null) {
				anagData.setValueAt(twoDigitFormat.format(lotSize), 8, 1);
			}

			String flagTAH = (String) instrAnag.getFieldValue(27);
			if (flagTAH != null) {
				// Only the exact string "1" shows yes; any other non-null value shows no.
				if (flagTAH.equals("1"))
					anagData.setValueAt(application.getResourceString("YES_LBL"), 9, 1);
				else
					anagData.setValueAt(application.getResourceString("NO_LBL"), 9, 1);
			}

			String sector = (String) instrAnag.getFieldValue(28);
			if (sector != null)
				anagData.setValueAt(sector, 10, 1);

			Number instCountervalue = (Number) instrAnag.getFieldValue(29);
			if (instCountervalue != null) {
				anagData.setValueAt(twoDigitFormat.format(instCountervalue), 11, 1);
			}

			Number rateoL = (Number) instrAnag.getFieldValue(30);
			if (rateoL != null) {
				anagData.setValueAt(fourDigitFormat.format(rateoL), 12, 1);
			}

			// Net accrual is gross accrual (field 30) minus withholding (field 32), for example
			// 1.2500 - 0.3125 = 0.9375. Field 30 is cast to BigDecimal, so it must be one at
			// runtime.
			BigDecimal ritenutaRateo = (BigDecimal) instrAnag.getFieldValue(32);
			if (rateoL != null && ritenutaRateo != null) {
				Number rateoN = ((BigDecimal) rateoL).subtract(ritenutaRateo);
				anagData.setValueAt(fourDigitFormat.format(rateoN), 13, 1);
			}

			Number ritenutaScarto = (Number) instrAnag.getFieldValue(33);
			if (ritenutaScarto != null) {
				anagData.setValueAt(fourDigitFormat.format(ritenutaScarto), 14, 1);
			}

			Number coeffI = (Number) instrAnag.getFieldValue(31);
			if (coeffI != null) {
				anagData.setValueAt(fourDigitFormat.format(coeffI), 15, 1);
			}

			Number aliquota = (Number) instrAnag.getFieldValue(34);
			if (aliquota != null) {
				anagData.setValueAt(fourDigitFormat.format(aliquota), 16, 1);
			}
		}
	}

	/**
	 * Resizes the model to one row per phase plus a title row. For example, three phases give four
	 * rows: titles in row 0, then each phase's description, start and end in rows 1 to 3 in list
	 * order. phaseList must be non-null; addItem sets it before calling this.
	 */
	private void UpdatePhaseData() {
		
		if (phaseTable != null && phaseDataModel != null) {
			int rowCounter = 1;
			phaseDataModel.setSize(phaseList.size());

			for (Phase phaseObj : phaseList) {
				String phaseDescr = phaseObj.getPhaseDescr();
				if (phaseDescr != null) {
					phaseDataModel.setValueAt(phaseDescr, rowCounter, 0);
				}

				String startTime = phaseObj.getStartTime();
				if (startTime != null) {
					phaseDataModel.setValueAt(startTime, rowCounter, 1);
				}

				String endTime = phaseObj.getEndTime();
				if (endTime != null) {
					phaseDataModel.setValueAt(endTime, rowCounter, 2);
				}

				++rowCounter;
			}

			// setSize replaces the data array and fires no event itself, so the repaint here
			// redraws the new contents.
			phaseTable.repaint();
		}
	}
	
	/**
	 * Writes " --" into column 1 of every row of each model that exists, so all values read as
	 * empty until real data arrives.
	 */
	private void setEmptyValues() {
		if (anagData != null) {
			for (int i = 0; i < (anagData.getRowCount()); i++) {
				anagData.setValueAt(EMPTY_VALUE, i, 1);
			}
		}
		if (pricesData != null) {
			for (int i = 0; i < (pricesData.getRowCount()); i++) {
				pricesData.setValueAt(EMPTY_VALUE, i, 1);
			}
		}
		if (variousData != null) {
			for (int i = 0; i < (variousData.getRowCount()); i++) {
				variousData.setValueAt(EMPTY_VALUE, i, 1);
			}
		}

		if (phaseDataModel != null) {
			for (int i = 0; i < (phaseDataModel.getRowCount()); i++) {
				phaseDataModel.setValueAt(EMPTY_VALUE, i, 1);
			}
		}
	}

	/**
	 * Looks up the resource key "MKT_" + id and falls back to the raw id when that key resolves to
	 * null or empty; a null or empty id returns null.
	 */
	private String decodeMarketName(String marketID) {
		if (marketID == null || marketID.length() == 0)
			return null;

		String decodedMarket = application.getResourceString("MKT_" + marketID);

		if (decodedMarket == null || decodedMarket.length() == 0)
			decodedMarket = marketID;

		return decodedMarket;
	}
	
	/**
	 * Returns the description for a known type code and null for a null, empty or unknown code.
	 */
	private String decodeInstrType(String type) {
		if (type == null || type.length() == 0)
			return null;

		if (!(instrTypes.containsKey(type))) {
			return null;
		} else {
			return instrTypes.get(type);
		}
	}

	/**
	 * The 17 rows are in the order StockUpdateListener writes them: row 0 last price, through to
	 * row 14 for the computed average price, then row 15 open and row 16 close.
	 */
	class PricesDataModel extends AbstractTableModel {

		Object[][] data = {
				{ application.getResourceString("LONG_PZO_LABEL"), "" },
				{ application.getResourceString("LONG_QTA_LABEL"), "" },
				{ application.getResourceString("VAR_PERC_LABEL"), "" },
				{ application.getResourceString("DATE_TIME_LABEL"), "" },
				{ application.getResourceString("VOLUME_LABEL"), "" },
				{ application.getResourceString("CC_trades"), "" },
				{ application.getResourceString("CC_controvalore"), "" },
				{ application.getResourceString("CC_theoreticalOpenPrice"), "" },
				{ application.getResourceString("CC_theoreticalOpenQuantity"), "" },
				{ application.getResourceString("CC_theoreticalPercentage"), "" },
				{ application.getResourceString("CC_closePrice"), "" },
				{ application.getResourceString("CC_highPrice"), "" },
				{ application.getResourceString("CC_lowPrice"), "" },
				{ application.getResourceString("CC_officialPrice"), "" },
				{ application.getResourceString("INSTR_CHAR_AVE_PRICE"), "" },
				{ application.getResourceString("OPEN_PRICE"), "" },
				{ application.getResourceString("CLOSE_PRICE"), "" }, };

		
		String[] columnNames = new String[] { "", "" };

		public int getColumnCount() {
			return columnNames.length;
		}

		public int getRowCount() {
			return data.length;
		}

		public String getColumnName(int col) {
			return columnNames[col];
		}

		public Object getValueAt(int row, int col) {
			return data[row][col];
		}

		public Class getColumnClass(int c) {
			return getValueAt(0, c).getClass();
		}

		public void setValueAt(Object value, int row, int col) {
			data[row][col] = value;
			fireTableCellUpdated(row, col);
		}
	}
	
	/**
	 * The ten status rows are in the order StockUpdateListener writes into the status section,
	 * from the phase description in row 0 to the last variation in row 9.
	 */
	class VariousDataModel extends AbstractTableModel {

		private static final long serialVersionUID = 7964495047777065183L;
		
		Object[][] data = {
				{ application.getResourceString("ID_FASE_DESC"), "" },
				{ application.getResourceString("ID_FASE_DATA"), "" },
				{ application.getResourceString("ID_RANDOM"), "" },
				{ application.getResourceString("ID_FASE_FLAG_SUSP"), "" },
				{ application.getResourceString("ID_FASE_DATA_FLAG"), "" },
				{ application.getResourceString("ID_FASE_CONTROL_PRC"), "" }, 
				{ application.getResourceString("ID_FASE_DYNAMIC_PRC"), "" }, 
				{ application.getResourceString("ID_VARIATION_PC"), "" }, 
				{ application.getResourceString("ID_VARIATION_CC"), "" }, 
				{ application.getResourceString("ID_VARIATION_UC"), "" }};
		
		String[] columnNames = new String[] { application.getResourceString("ID_FASE_DESC"), "" };

		public void setSize(int size) {
			data = new Object[size + 1][columnNames.length];
			
			data[0] = (Object[]) columnNames;
		}

		public int getColumnCount() {
			return columnNames.length;
		}

		public int getRowCount() {
			return data.length;
		}

		public String getColumnName(int col) {
			return columnNames[col];
		}

		public Object getValueAt(int row, int col) {
			return data[row][col];
		}

		public Class getColumnClass(int c) {
			return getValueAt(0, c).getClass();
		}

		public void setValueAt(Object value, int row, int col) {
			data[row][col] = value;
			fireTableCellUpdated(row, col);
		}
	}
	
	/**
	 * With the table header removed, row 0 holds the three column titles; setSize rebuilds the
	 * array and puts the columnNames array itself back as row 0.
	 */
	class PhaseDataModel extends AbstractTableModel {

		private static final long serialVersionUID = 7964495047777065183L;
		
		Object[][] data = {
				{ application.getResourceString("ID_FASE_DESC"), application.getResourceString("INIZIO_FASE"), application.getResourceString("FINE_FASE") }};
		
		String[] columnNames = new String[] { application.getResourceString("ID_FASE_DESC"), application.getResourceString("INIZIO_FASE"), application.getResourceString("FINE_FASE") };

		public void setSize(int size) {
			data = new Object[size + 1][columnNames.length];
			
			data[0] = (Object[]) columnNames;
		}

		public int getColumnCount() {
			return columnNames.length;
		}

		public int getRowCount() {
			return data.length;
		}

		public String getColumnName(int col) {
			return columnNames[col];
		}

		public Object getValueAt(int row, int col) {
			return data[row][col];
		}

		public Class getColumnClass(int c) {
			return getValueAt(0, c).getClass();
		}

		public void setValueAt(Object value, int row, int col) {
			data[row][col] = value;
			fireTableCellUpdated(row, col);
		}
	}
	
	/**
	 * Listener that realtime-updates the displayed prices and status of the instrument.
	 */
	public class StockUpdateListener implements UpdateListener {

		/**
		 * Applies every row of a table snapshot through the single-row update with key index 0.
		 */
		public boolean update(TableDataI data) {
			for (int i = 0; i < data.getRowCount(); i++)
				update(data.getRowData(i), 0);
			return true;
		}

		/**
		 * Writes each non-null live field into the price rows and then into the status rows; it
		 * returns 0 and does nothing when pricesData has not been built.
		 */
		public int update(DataI dataUpdate, int keyIndex) {
			int row = 0;

			if (pricesData == null)
				return row;

			// PREZZO
			Number price = (Number) dataUpdate.getFieldValue(22);
			if (price != null)
				pricesData.setValueAt(fourDigitFormat.format(price), 0, 1);

			// QUANTITA'
			Number qty = (Number) dataUpdate.getFieldValue(40);
			if (qty != null)
				pricesData.setValueAt(twoDigitFormat.format(qty.intValue()), 1, 1);

			// VARIAZIONE %
			Number changePerCent = (Number) dataUpdate.getFieldValue(26);
			if (changePerCent != null)
				pricesData.setValueAt(twoDigitFormat.format(changePerCent), 2, 1);

			// DATE/TIME
			Long timeDate = (Long) dataUpdate.getFieldValue(23);
			// Field 23 holds epoch milliseconds as a Long, which is turned into a Date and
			// formatted with the long time format.
			if (timeDate != null)
				pricesData.setValueAt(longTimeFormat.format(new Date(timeDate.longValue())), 3, 1);

			// VOLUME
			Number volume = (Number) dataUpdate.getFieldValue(29);
			if (volume != null)
				pricesData.setValueAt(twoDigitFormat.format(volume.intValue()), 4, 1);

			// TRADES (NUMTRADES)
			Number numTrades = (Number) dataUpdate.getFieldValue(31);
			if (numTrades != null)
				pricesData.setValueAt(twoDigitFormat.format(numTrades), 5, 1);

			// CONTROVALORE TOTALE
			Number counterValue = (Number) dataUpdate.getFieldValue(30);
			if (counterValue != null)
				pricesData.setValueAt(fourDigitFormat.format(counterValue), 6, 1);

			// THEO
			Number theoPrice = (Number) dataUpdate.getFieldValue(41);
			if (theoPrice != null)
				pricesData.setValueAt(fourDigitFormat.format(theoPrice), 7, 1);

			// THEO_OPEN_QTY
			Number theoOpenQty = (Number) dataUpdate.getFieldValue(42);
			if (theoOpenQty != null)
				pricesData.setValueAt(twoDigitFormat.format(theoOpenQty), 8, 1);

			// THEO%
			Number theoPerc = (Number) dataUpdate.getFieldValue(43);
			if (theoPerc != null)
				pricesData.setValueAt(twoDigitFormat.format(theoPerc), 9, 1);

			// REF PRICE
			Number refPrice = (Number) dataUpdate.getFieldValue(19);
			if (refPrice != null)
				pricesData.setValueAt(fourDigitFormat.format(refPrice), 10, 1);

			// HIGH PRICE
			Number maxPrice = (Number) dataUpdate.getFieldValue(25);
			if (maxPrice != null)
				pricesData.setValueAt(fourDigitFormat.format(maxPrice), 11, 1);

			// LOW PRICE
			Number minPrice = (Number) dataUpdate.getFieldValue(24);
			if (minPrice != null)
				pricesData.setValueAt(fourDigitFormat.format(minPrice), 12, 1);

			// OFFICIAL PRICE
			Number officialPrice = (Number) dataUpdate.getFieldValue(20);
			if (officialPrice != null)
				pricesData.setValueAt(fourDigitFormat.format(officialPrice), 13, 1);

			// AVE_PRICE CALCOLATO!
			if (counterValue != null && counterValue.doubleValue() > 0d && volume != null
					&& volume.doubleValue() > 0d) {
				BigDecimal avgPrice = new BigDecimal(counterValue.doubleValue() / volume.doubleValue());

				if (avgPrice != null) {
					// Reads the tick from the instrument's reference row, which addItem sets
					// before subscribing; without a tick the full double result is formatted.
					BigDecimal tick = (BigDecimal) instrAnag.getFieldValue(9);
					if (tick != null) {
						avgPrice = avgPrice.setScale(tick.scale(), BigDecimal.ROUND_HALF_DOWN);
					}

					pricesData.setValueAt(fourDigitFormat.format(avgPrice), 14, 1);
				}
			}

			// OPEN PRICE
			Number openPrice = (Number) dataUpdate.getFieldValue(21);
			if (openPrice != null)
				pricesData.setValueAt(fourDigitFormat.format(openPrice), 15, 1);

			// CLOSE PRICE
			Number closePrice = (Number) dataUpdate.getFieldValue(19);
			if (closePrice != null)
				pricesData.setValueAt(fourDigitFormat.format(closePrice), 16, 1);
			
			// FASI
			
			// DESCRIZIONE FASE
			String descFase = (String) dataUpdate.getFieldValue(61);
			if (descFase != null)
				variousData.setValueAt(descFase, 0, 1);
			
			// DATA FASE
			String dataFase = (String) dataUpdate.getFieldValue(62);
			if (dataFase != null)
				variousData.setValueAt(dataFase, 1, 1);
			
			// RANDOM
			String random = (String) dataUpdate.getFieldValue(63);
			if (random != null)
				variousData.setValueAt(random, 2, 1);
			
			// SOSPENSIONE
			String susp = (String) dataUpdate.getFieldValue(48);
			if (susp != null)
				variousData.setValueAt(susp, 3, 1);
			
			// DATA SOSPENSIONE
			String dataSusp = (String) dataUpdate.getFieldValue(64);
			if (dataSusp != null)
				variousData.setValueAt(dataSusp, 4, 1);
			
			// PREZZO DI CONTROLLO
			Number controlPrice = (Number) dataUpdate.getFieldValue(65);
			if (controlPrice != null)
				variousData.setValueAt(fourDigitFormat.format(controlPrice), 5, 1);
			
			// PREZZO DINAMICO
			Number dynamicPrice = (Number) dataUpdate.getFieldValue(66);
			if (dynamicPrice != null)
				variousData.setValueAt(fourDigitFormat.format(dynamicPrice), 6, 1);
			
			// VARIAZIONE PC
			Number varationPc = (Number) dataUpdate.getFieldValue(67);
			if (varationPc != null)
				variousData.setValueAt(fourDigitFormat.format(varationPc), 7, 1);
			
			// VARIAZIONE CC
			Number varationCc = (Number) dataUpdate.getFieldValue(68);
			if (varationCc != null)
				variousData.setValueAt(fourDigitFormat.format(varationCc), 8, 1);
			
			// VARIAZIONE UC
			Number varationUc = (Number) dataUpdate.getFieldValue(69);
			if (varationUc != null)
				variousData.setValueAt(fourDigitFormat.format(varationUc), 9, 1);
			
			return row;
		}
		
		/**
		 * Row inserts are ignored, and isValidListener keeps the listener registered.
		 */
		public void insertRow(DataI data) {
		}
		public boolean isValidListener() {
			return true;
		}
	}

	/**
	 * Action that copy the text on the clipboard
	 */
	public class CopyAllTextAction extends ActionTemplate {

		/**
		 * Constructor
		 *
		 * @param appl
		 *            the application
		 */
		public CopyAllTextAction(Application appl) {
			// The fixed name is replaced by the localized label, and the Ctrl+C keystroke is read
			// by createPopupMenu as the menu accelerator.
			super("Copia Testo", appl);
			setName(application.getResourceString("COPY_TEXT_LABEL"));
			keyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_C, KeyEvent.CTRL_MASK);
		}

		/**
		 * Copies the current page as tab-separated text; the page is chosen by decoding the
		 * selected tab's name. A NullPointerException, for example when no tab is selected, is
		 * caught and printed, and the clipboard is left unchanged.
		 */
		public void actionPerformed(ActionEvent param1) {
			try {
				if (Integer.decode(selectedTab.getName()).intValue() == ANAG_INDEX) {
					// Builds the header label with a tab and newline, then one "label\tvalue\n"
					// line per row; for example, an empty ISIN row gives its label, a tab, " --"
					// and a newline.
					StringBuffer buffer = new StringBuffer();

					String text = anagLabel.getText();
					if (text != null) {
						buffer.append(text);
					}
					// aggiunge gli spazi di separazione
					buffer.append(TAB);

					buffer.append(NEWLINE);

					int maxRowCount = 0;

					// trova maxRowCount
					if (anagData != null)
						if (maxRowCount < anagData.getRowCount())
							maxRowCount = anagData.getRowCount();

					// prosegue il dump della tabella riga per riga
					for (int i = 0; i < maxRowCount; i++) {
						if (anagData != null && i < anagData.getRowCount()) {
							if (anagData.getColumnCount() > 0) {
								String cellValue = (String) anagData.getValueAt(i, 0);
								if (cellValue != null) {
									buffer.append(cellValue);
								}
								buffer.append(TAB);

								if (anagData.getColumnCount() > 1) {
									cellValue = (String) anagData.getValueAt(i, 1);

									if (cellValue != null) {
										buffer.append(cellValue);
									}
								}
							} else {
								// posiziona il cursore di carattere stampabile successivo
								buffer.append(TAB);
							}
						} else {
							// posiziona il cursore di carattere stampabile successivo
							buffer.append(TAB);
						}

						// aggiunge il newline
						buffer.append(NEWLINE);
					}
					if (buffer.length() != 0) {
						StringSelection stringSel = new StringSelection(buffer.toString());
						Clipboard cb = Toolkit.getDefaultToolkit().getSystemClipboard();
						// The selection is also passed as the clipboard owner, as StringSelection
						// implements ClipboardOwner.
						cb.setContents(stringSel, stringSel);
					}
				} else if (Integer.decode(selectedTab.getName()).intValue() == PRICES_INDEX) {
					// crea il buffer contenente il testo della tabella e lo mette nella clipboard
					String text = pricesLabel.getText();
					StringBuffer buffer = new StringBuffer();
					if (text != null) {
						buffer.append(text);
					}
					// aggiunge gli spazi di separazione
					buffer.append(TAB);

					buffer.append(NEWLINE);

					int maxRowCount = 0;

					// trova maxRowCount
					if (anagData != null)
						if (maxRowCount < anagData.getRowCount())
							maxRowCount = anagData.getRowCount();

					// prosegue il dump della tabella riga per riga
					for (int i = 0; i < maxRowCount; i++) {
						// Rows past the model length, or a model without columns, give a single
						// tab so the line structure still holds.
						if (pricesData != null && i < pricesData.getRowCount()) {
							if (pricesData.getColumnCount() > 0) {
								String cellValue = (String) pricesData.getValueAt(i, 0);
								if (cellValue != null) {
									buffer.append(cellValue);
								}
								buffer.append(TAB);

								if (pricesData.getColumnCount() > 1) {
									cellValue = (String) pricesData.getValueAt(i, 1);

									if (cellValue != null) {
										buffer.append(cellValue);
									}
								}
							} else {
								// posiziona il cursore di carattere stampabile successivo
								buffer.append(TAB);
							}
						} else {
							// posiziona il cursore di carattere stampabile successivo
							buffer.append(TAB);
						}

						// aggiunge il newline
						buffer.append(NEWLINE);
					}
					if (buffer.length() != 0) {
						StringSelection stringSel = new StringSelection(buffer.toString());
						Clipboard cb = Toolkit.getDefaultToolkit().getSystemClipboard();
						cb.setContents(stringSel, stringSel);
					}
				} else if (Integer.decode(selectedTab.getName()).intValue() == FASI_INDEX) {
					// crea il buffer contenente il testo della tabella e lo mette nella clipboard
					String text = variousLabel.getText();
					StringBuffer buffer = new StringBuffer();
					if (text != null) {
						buffer.append(text);
					}
					buffer.append(TAB);
					buffer.append(TAB);
					text = anotherLabel.getText();
					if (text != null) {
						buffer.append(text);
					}
					// aggiunge gli spazi di separazione
					buffer.append(TAB);

					buffer.append(NEWLINE);

					int maxRowCount = 0;

					// trova maxRowCount tra Various, Fase
					if (variousData != null)
						if (maxRowCount < variousData.getRowCount())
							maxRowCount = variousData.getRowCount();
					if (phaseDataModel != null)
						if (maxRowCount < phaseDataModel.getRowCount())
							maxRowCount = phaseDataModel.getRowCount();

					// prosegue il dump delle due tabelle riga per riga
					for (int i = 0; i < maxRowCount; i++) {
						if (variousData != null && i < variousData.getRowCount()) {
							if (variousData.getColumnCount() > 0) {
								String cellValue = (String) variousData.getValueAt(i, 0);
								if (cellValue != null) {
									buffer.append(cellValue);
								}
								buffer.append(TAB);

								if (variousData.getColumnCount() > 1) {
									cellValue = (String) variousData.getValueAt(i, 1);

									if (cellValue != null) {
										buffer.append(cellValue);
									}
								}
							} else {
								// posiziona il cursore di carattere stampabile successivo
								buffer.append(TAB);
							}
						} else {
							// posiziona il cursore di carattere stampabile successivo
							buffer.append(TAB);
						}

						// separa le due tabelle
						buffer.append(TAB);

						if (phaseDataModel != null && i < phaseDataModel.getRowCount()) {
							if (phaseDataModel.getColumnCount() > 0) {
								String cellValue = (String) phaseDataModel.getValueAt(i, 0);
								if (cellValue != null) {
									buffer.append(cellValue);
								}
								buffer.append(TAB);

								if (phaseDataModel.getColumnCount() > 1) {
									cellValue = (String) phaseDataModel.getValueAt(i, 1);

									if (cellValue != null) {
										buffer.append(cellValue);
									}
									buffer.append(TAB);
								}
								if (phaseDataModel.getColumnCount() > 2) {
									cellValue = (String) phaseDataModel.getValueAt(i, 2);

									if (cellValue != null) {
										buffer.append(cellValue);
									}
								}
							} else {
								// posiziona il cursore di carattere stampabile successivo
								buffer.append(TAB);
							}
						} else {
							// posiziona il cursore di carattere stampabile successivo
							buffer.append(TAB);
						}
						
						buffer.append(NEWLINE);

						// The clipboard is set after each row, so the last iteration leaves the
						// complete text of both tables.
						if (buffer.length() != 0) {
							StringSelection stringSel = new StringSelection(buffer.toString());
							Clipboard cb = Toolkit.getDefaultToolkit().getSystemClipboard();
							cb.setContents(stringSel, stringSel);
						}
					}
				}

			} catch (NullPointerException e) {
				e.printStackTrace();
			}
		}

	}

}
