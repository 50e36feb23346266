/*
 * Main panel and hub of the trading client: windows and managers get formats, colours, resources,
 * managers and the user's saved configuration through it. The constructor loads bundles, formats
 * and skin colours and builds the desktop. main shows the frame and the login dialog, and the
 * public login steps below run in the order their comments number. afterLoginInitialization then
 * creates the managers, loads the user's beans, builds actions, menus and toolbar, starts services
 * and reopens the desk. Windows open by class name through the WINDOWS table and reflection, and
 * changed beans are saved through the ConfigurationDataLoader.
 */
package it.milevo.app.redux.application;

import it.milevo.app.charting.application.ChartingSystem;
import it.milevo.app.charting.application.ExternalSeriesService;
import it.milevo.app.redux.application.action.ActionTemplate;
import it.milevo.app.redux.application.action.ConfigureAction;
import it.milevo.app.redux.application.action.DetachInternalWindowAction;
import it.milevo.app.redux.application.constant.QTConstant;
import it.milevo.app.redux.application.data.StockAnagDataFormatConstant;
import it.milevo.app.redux.application.action.DetachSingleInternalWindowAction;
import it.milevo.app.redux.application.action.ExitAction;
import it.milevo.app.redux.application.action.ForexConfigureAction;
import it.milevo.app.redux.application.action.HelpAction;
import it.milevo.app.redux.application.action.OpenAction;
import it.milevo.app.redux.application.action.OpenGifAction;
import it.milevo.app.redux.application.action.PerfomanceAction;
import it.milevo.app.redux.application.action.SaveAction;
import it.milevo.app.redux.application.action.SaveAsAction;
import it.milevo.app.redux.application.agents.FideuramClientAgent;
import it.milevo.app.redux.application.bean.AccountInfo;
import it.milevo.app.redux.application.bean.AllarmCondition;
import it.milevo.app.redux.application.bean.BookFcTemplates;
import it.milevo.app.redux.application.bean.BookVerticalInfo;
import it.milevo.app.redux.application.bean.DatiMacroAreaAll;
import it.milevo.app.redux.application.bean.FontsColors;
import it.milevo.app.redux.application.bean.ForexOrderEntryInfo;
import it.milevo.app.redux.application.bean.ForexWatchlistComposition;
import it.milevo.app.redux.application.bean.HotKeysInfos;
import it.milevo.app.redux.application.bean.ITtradingTemplates;
import it.milevo.app.redux.application.bean.IWTickerInfo;
import it.milevo.app.redux.application.bean.InitializationInfo;
import it.milevo.app.redux.application.bean.MasterAlarmCondition;
import it.milevo.app.redux.application.bean.OrdersBasketTemplates;
import it.milevo.app.redux.application.bean.OrdersHistoryTemplates;
import it.milevo.app.redux.application.bean.OrdersTemplates;
import it.milevo.app.redux.application.bean.PortfolioFilterCondition;
import it.milevo.app.redux.application.bean.StrategiesTemplates;
import it.milevo.app.redux.application.bean.TickerMaxMinInstrFilterConfig;
import it.milevo.app.redux.application.bean.UserSetup;
import it.milevo.app.redux.application.bean.WatchlistTemplates;
import it.milevo.app.redux.application.bean.WatchlistsCompositions;
import it.milevo.app.redux.application.bean.WindowInfo;
import it.milevo.app.redux.application.bean.WindowsInfo;
import it.milevo.app.redux.application.bean.xml.XMLWindowsInfoParser;
import it.milevo.app.redux.application.city.CityMap;
import it.milevo.app.redux.application.city.UserAppConfHome;
import it.milevo.app.redux.application.dialog.AllarmDialog;
import it.milevo.app.redux.application.dialog.InsertSymbolDialog;
import it.milevo.app.redux.application.dialog.LoginDialog;
import it.milevo.app.redux.application.dialog.MasterAlarmDialog;
import it.milevo.app.redux.application.dialog.MessageDialog;
import it.milevo.app.redux.application.dialog.ModalitaDiNavigazioneDialog;
import it.milevo.app.redux.application.dialog.OptionDialog;
import it.milevo.app.redux.application.dialog.OtpSmsDialog;
import it.milevo.app.redux.application.dialog.ValidationDialog;
import it.milevo.app.redux.application.handler.TickerMaxMinDataTableHandler;
import it.milevo.app.redux.application.handler.TickerMaxMinInstrDataTableHandler;
import it.milevo.app.redux.application.manager.AppVersionCheckerManager;
import it.milevo.app.redux.application.manager.BasketManager;
import it.milevo.app.redux.application.manager.BookAllLevelsManager;
import it.milevo.app.redux.application.manager.BookManager;
import it.milevo.app.redux.application.manager.BookManagerDispatcher;
import it.milevo.app.redux.application.manager.ChartingInstrumentResolver;
import it.milevo.app.redux.application.manager.ClockManager;
import it.milevo.app.redux.application.manager.ForexAnagManager;
import it.milevo.app.redux.application.manager.ForexOrderEntryManager;
import it.milevo.app.redux.application.manager.ITChartManager;
import it.milevo.app.redux.application.manager.LogManager;
import it.milevo.app.redux.application.manager.NewsManager;
import it.milevo.app.redux.application.manager.OrderEntryManager;
import it.milevo.app.redux.application.manager.OrderManager;
import it.milevo.app.redux.application.manager.PerfomanceManager;
import it.milevo.app.redux.application.manager.PerfomanceManagerImpl;
import it.milevo.app.redux.application.manager.PortafoglioManager;
import it.milevo.app.redux.application.manager.RankingManager;
import it.milevo.app.redux.application.manager.StatisticsManager;
import it.milevo.app.redux.application.manager.StockAnagManager;
import it.milevo.app.redux.application.manager.StockInfoManager;
import it.milevo.app.redux.application.manager.TickerMaxMinInstrManager;
import it.milevo.app.redux.application.manager.TickerMaxMinManager;
import it.milevo.app.redux.application.manager.TickerPriceManager;
import it.milevo.app.redux.application.manager.UserManager;
import it.milevo.app.redux.application.net.RemoteManager;
import it.milevo.app.redux.application.sharedobject.ApplicationException;
import it.milevo.app.redux.awt.GraphicComponentUtil;
import it.milevo.app.redux.data.DataFormat;
import it.milevo.app.redux.data.DataI;
import it.milevo.app.redux.db.FideuramUtil;
import it.milevo.app.redux.misc.Properties;
import it.milevo.app.redux.server.jsonobjects.AlfabetoCheckTokenResponse;
import it.milevo.app.redux.server.jsonobjects.AlfabetoLoginResponse;
import it.milevo.app.redux.server.jsonobjects.AlfabetoPollingResponse;
import it.milevo.app.redux.sharedobjects.BasketsComposition;
import it.milevo.app.redux.table.tableformat.IWChartInfo;
import it.milevo.app.redux.table.tableformat.TableFormat;
import it.milevo.app.redux.util.FunctionsParametersI;
import it.milevo.app.redux.util.LoginQtHashGenerator;
import it.milevo.swing.mdi.ReduxDesktopPane;
import it.milevo.util.IWException;
import it.milevo.util.app.ResourcesMonitor;
import it.milevo.util.bro.BrowserLauncher;
import it.milevo.util.logging.LoggingService;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.net.URL;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.MessageFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.StringTokenizer;
import java.util.TimeZone;
import java.util.Vector;

import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;
import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDesktopPane;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

/**
 * Pannello principale del client QuickTrade: contiene la barra dei menu, la toolbar e il desktop
 * delle finestre interne. Il costruttore non effettua il login: la sequenza di login parte da main
 * (LoginDialog, ReduxControlCenter.startMeUp, afterLoginInitialization).
 */
@SuppressWarnings({"serial", "rawtypes", "unchecked"})
public class Application extends JPanel implements FunctionsParametersI {

	// loadImageIcon logs a missing image only when this is true; being static, one setting covers
	// every instance.
	public static boolean DEBUG = false;

	/** Bundle delle etichette e dei messaggi. */
	protected static final String RESOURCES = "it.milevo.app.redux.application.resources.Redux";
	/** Bundle di colori, font, menu e toolbar (stringhe grafiche). */
	protected static final String GRAPHIC_RESOURCES = "it.milevo.app.redux.application.resources.ReduxGraphic";
	/** Bundle dei messaggi di errore (chiavi ERROR_<codice>). */
	protected static final String ERROR_RESOURCES = "it.milevo.app.redux.application.resources.ReduxErrors";
	/** Bundle delle causali di non esecuzione. */
	protected static final String NON_EXECUTION_RESOURCES = "it.milevo.app.redux.application.resources.ReduxNonExecution";
	/** Cartella delle immagini e dei suoni. */
	protected static final String RESOURCES_PATH = "/it/milevo/app/redux/application/resources/";
	/** File di configurazione dei formati, delle tabelle e dei percorsi del client. */
	protected static final String CONFIGURATION_DATA = "ConfigurationData.xml";
	/** Porta dell'amministrazione remota a socket (RemoteAdmin: init/stop/validate). */
	protected static final int REMOTE_ADMIN_PORT = 12367;

	// Action registry keyed by action name. createActions fills it and removeMainUI clears it.
	// getAction returns null for a name not present, and menus and toolbar turn that into a
	// disabled entry.
	public Hashtable<String, ActionTemplate> commands = new Hashtable<String, ActionTemplate>();

	// Menu and dialog colours, reset by each setLayoutColors call; confFgColor and outFgColor
	// always follow foregroundColor.
	public Color confBgColor;
	public Color confFgColor;
	public Color outFgColor;

	// The desktop sits inside scroller, and both are recoloured together whenever the desk colour
	// changes: in setLayoutColors, createMainUI and setBackgroundGif.
	public ReduxDesktopPane desktopPane;
	public JFrame externalFrame;
	// Remembered toolbar state. setToolbarOn updates it, and setLockedView reads it so that
	// unlocking brings the toolbar back only if the user had it shown.
	public boolean isToolbarOn = true;
	public JScrollPane scroller;

	protected JMenuBar menubar;
	protected JToolBar toolbar;
	// Built by createMenubar in place of the menu whose key is "finestre" in the menubar string.
	protected ReduxWindowMenu windowMenu;

	// A bundle that failed to load is null here; getString then answers null for every key instead
	// of throwing.
	protected ResourceBundle resources;
	protected ResourceBundle graphicResources;
	protected ResourceBundle errorResources;
	protected ResourceBundle nonExecutionResources;
	// Cache for getImage keyed by id. A failed load is not stored, so a missing image is looked up
	// again on every call.
	protected Hashtable<String, ImageIcon> images = new Hashtable<String, ImageIcon>();

	// Read from the redux.language system property; only "IT", in any case, picks the Italian
	// bundles, and any other value picks English.
	protected String language;

	// colori correnti (dal layout scelto)
	protected Color backgroundColor;
	// All of these colours are derived again by setLayoutColors from the graphic bundle for the
	// chosen skin, with fallbacks between them.
	protected Color background1Color;
	protected Color background2Color;
	protected Color foregroundColor;
	protected Color confLine1Color;
	protected Color confLine2Color;
	protected Color deskBackgroundColor;
	protected Color desk2BackgroundColor;
	protected Color deselTabColor;
	protected Color gridBookColor;
	protected Color gridBookColorUp;
	protected Color gtColor;
	protected Color componentsForegroundColor;
	protected Color borderColor;
	protected Font defaultFont;
	// Size used for defaultFont until the skin's sizeCFont entry or the user's screen font
	// replaces it; an entry that is not a number keeps the current value.
	protected Integer fontSize = Integer.valueOf(11);
	// The layout version, also the suffix of the toolbar image keys (for example key_toolbar1), so
	// it decides which images createToolbar loads.
	protected String skin = "1";

	// colori prima del login
	protected Color initBgColor;
	// Snapshot of the layout colours in force at construction; later setLayoutColors calls,
	// including the user's layout after login, never touch these.
	protected Color initBg1Color;
	protected Color initFgColor;
	protected Color initDeskColor;
	protected Color initDeselTabColor;

	// Drawn centred in the visible part of the desktop by its paintComponent; null, or an icon
	// without a positive width, draws nothing.
	protected ImageIcon backgroundGif;

	// Created in the constructor. When its creation throws, the error is only logged and this
	// stays null.
	protected ReduxControlCenter reduxControlCenter;
	protected WindowsManager windowsManager;
	// Loader built before login without a user id. configurationDataloader, built after login for
	// the user, is the one the write methods use.
	protected ConfigurationDataLoader temporaryConfigurationDataloader;
	protected ConfigurationDataLoader configurationDataloader;
	protected AppVersionCheckerManager appVersionCheckerManager;

	// Every manager below stays null until afterLoginInitialization0 creates it (userManager is
	// created at session start), and the getters return them as they are.
	protected StockAnagManager stockAnagManager;
	protected UserManager userManager;
	protected StockInfoManager stockInfoManager;
	protected TickerPriceManager tickerPriceManager;
	protected BookManagerDispatcher bookManager;
	protected OrderEntryManager orderEntryManager;
	protected OrderManager orderManager;
	protected PortafoglioManager portafoglioManager;
	protected NewsManager newsManager;
	protected StatisticsManager statisticsManager;
	protected RankingManager rankingManager;
	protected ForexAnagManager forexAnagManager;
	protected ForexOrderEntryManager forexOrderEntryManager;
	protected BasketManager basketManager;
	protected ClockManager clockManager;
	protected PerfomanceManager perfomanceManager;
	protected TickerMaxMinManager tickerMaxMinManager;
	protected TickerMaxMinInstrManager tickerMaxMinInstrManager;
	protected ITChartManager itChartManager;
	protected LogManager logManager;
	protected ExternalSeriesService externalSeriesService;
	protected PTTMessagesService pttMessagesService;
	protected AlertMessageService alertMessageService;

	// configurazione utente
	protected UserSetup userSetup;
	// Falls back to defaultFontsColors when the user has no file of their own, so the two fields
	// can hold the same object.
	protected FontsColors fontsColors;
	protected FontsColors defaultFontsColors;
	// Filled once in loadUserConfiguration and keyed by each DataFormat's own id, not by the
	// property name it was read under.
	protected Hashtable<String, DataFormat> dataFormats = new Hashtable<String, DataFormat>();
	// Cache filled lazily by getTableFormat and its template and watchlist variants; keys are a
	// base name, optionally followed by a template or watchlist name.
	protected Hashtable<String, TableFormat> tableFormats = new Hashtable<String, TableFormat>();
	protected WatchlistsCompositions watchlistsCompositions;
	protected ForexWatchlistComposition forexWatchlistComposition;
	protected WatchlistTemplates watchlistTemplates;
	protected OrdersTemplates ordersTemplates;
	protected OrdersBasketTemplates ordersBasketTemplates;
	protected OrdersHistoryTemplates ordersHistoryTemplates;
	protected StrategiesTemplates strategiesTemplates;
	protected BookFcTemplates bookFcTemplates;
	protected BookVerticalInfo bookVerticalInfo;
	protected HotKeysInfos hotKeysInfos;
	protected IWTickerInfo[] iwTickerInfo;
	protected String[] iwTickerMaxMinFilter;
	protected TickerMaxMinInstrFilterConfig iwTickerMaxMinInstrFilter;
	protected PortfolioFilterCondition[] userPortfolioFilterConditions;
	protected ITtradingTemplates itTradingTemplates;
	protected ForexOrderEntryInfo forexOrderEntryInfo;
	protected InitializationInfo initializationInfo;
	protected IWChartInfo iwChartInfo;
	protected DatiMacroAreaAll datiMacro;
	// The prefered-charts getters read these only while initializationInfo is null; once it
	// exists, getters and setters go through it.
	protected String[] preferedChartsName;
	protected String[] preferedChartsParam;

	// formati
	protected DecimalFormatSymbols decimalSymbols;
	// Fixed and ranged fraction-digit formats built by decimalFormat. The name gives the digit
	// counts, e.g. decimal2MinDigitFormat shows two to five decimals.
	protected DecimalFormat decimal2digitFormat, decimal3digitFormat, decimal4digitFormat, decimal5digitFormat;
	protected DecimalFormat decimal1MinDigitFormat, decimal2MinDigitFormat, decimal3MinDigitFormat,
			decimal4MinDigitFormat, decimal5MinDigitFormat, decimalMaxMin2digitFormat;
	protected NumberFormat integerFormat;
	protected NumberFormat numberFormat;
	// These six are created in the JVM's default time zone; afterLoginInitialization0 sets each of
	// them to TimeZone.getDefault() again once the session has started.
	protected SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
	protected SimpleDateFormat longTimeFormat = new SimpleDateFormat("HH:mm:ss");
	protected SimpleDateFormat shortTimeFormat = new SimpleDateFormat("HH:mm");
	protected SimpleDateFormat monthTimeFormat = new SimpleDateFormat("dd/MM HH:mm");
	protected SimpleDateFormat monthDateFormat = new SimpleDateFormat("dd/MM");
	protected SimpleDateFormat vsoTimeFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm");

	// stato sessione
	protected boolean isDisconnected = false;
	// Set only at the end of afterLoginInitialization0. login and the frame's close handler read
	// it to choose between a full exit and quitting at once.
	protected boolean loggedIn = false;
	// Written by the polling step and sent by the token check, so polling has to succeed first.
	protected String accessToken;
	// Verification address: set from the step-one response and overwritten by the url handed to
	// the polling step.
	protected String authFideuramUrl;
	// Set when a session starts, and read by recoverUserFromSession while no userManager exists.
	protected String sessionUser;
	protected String clientSubView = "";
	protected boolean highlighterStatus = true;
	protected boolean highlighterMonocromatic = false;
	protected Vector<JInternalFrame> iconifiedWindows = new Vector<JInternalFrame>();
	protected Cursor modifyCursor;
	protected Cursor multiModifyCursor;

	/**
	 * Finestre aperte da menu o ripristinate dal desk: nome interno (WindowInfo) e classe, indicata
	 * per nome cosi' che una finestra non compilata non impedisca l'avvio del client.
	 */
	protected static final String[][] WINDOWS = {
		{"watchlist", "Watchlist", "WatchlistWindow"},
		{"book", "OrderEntry", "OrderEntryWindow"},
		{"book20", "OrderEntryAllLevels", "OrderEntryAllLevelsWindow"},
		{"iwFcBook", "IwFcBook", "FCOrderEntryWindow"},
		{"verticalBook", "VerticalOrderEntry", "VerticalOrderEntry"},
		{"matrix", "VerticalMatrix", "VerticalMatrixWindow"},
		{"orderEntryMonitor", "OrderEntryMonitor", "OrderEntryMonitorWindow"},
		{"ordini", "Order", "OrdersWindow"},
		{"ordiniStorici", "OrderHistory", "OrdersHistoryWindow"},
		{"ordiniDaApprovare", "OrdersToApprove", "OrdersToApproveWindow"},
		{"ordiniIst", "OrderIst", "OrdersIstitutionalWindow"},
		{"conditional", "Ordini Condizionati", "ConditionalOrdersWindow"},
		{"ordiniStrategie", "StrategyHistory", "StrategyHistoryWindow"},
		{"ordiniBasket", "OrdersBasketWindow", "OrdersBasketWindow"},
		{"portafoglio", "Portafoglio", "PortafoglioWindow"},
		{"portafoglioIntraday", "PortafoglioIntraday", "PortafoglioIntradayWindow"},
		{"portafoglioSim", "SimulatedPortfolio", "SimulatedPortfolioWindow"},
		{"derivativesDispo", "DerivativeDispo", "DerivativesDispoWindow"},
		{"giroTitoliSTC", "GiroTitoli", "GiroTitoliSTC"},
		{"riepilogom", "MarginsSummary", "MarginsSummaryWindow"},
		{"anagrafica", "ClientAnag", "ClientAnagWindow"},
		{"disponibilita", "DetailAvailability", "DetailAvailabilityFrame"},
		{"cerca", "TabSearch", "SearchTabsWindow"},
		{"selector", "Selector", "SelectorWindow"},
		{"indices", "Indices", "IndicesWindow"},
		{"continuos", "Continuous Futures", "ContinuosWindow"},
		{"ranking", "Ranking", "StatisticsWindow"},
		{"spreads", "Spreads", "SpreadsWindow"},
		{"tickerMaxMin", "TickerMaxMin", "TickerMinMaxWindow"},
		{"tickerMaxMinInstr", "TickerMaxMinInstr", "TickerMaxMinInstrWindow"},
		{"turboOption", "OptionsObserver", "OptionsObserverWindow"},
		{"instrumentCharacteristics", "InstrumentCharacteristics", "InstrumentCharacteristicsWindow"},
		{"mercati", "BlockedMarkets", "BlockedMarketsWindow"},
		{"infoPkg", "Informativa Real Time", "InfoPkgWindow"},
		{"conflIntBailIn", "ConflittoInteressi", "ConflittoInteressiWindow"},
		{"news", "News", "NewsWindow"},
		{"datimacro", "DatiMacro", "DatiMacroWindow"},
		{"timeAndsales", "TimeAndSales", "IWTimeAndSalesWindow"},
		{"tickByTick", "TickByTick", "TickByTickWindow"},
		{"iwChart", QTConstant.IWCHART_CONF_NAME, "IWChartWindow"},
		{"allTicks", "AllTicks", "TimesAndSalesWindow"},
		{"itChart", "ITChart", "ITChartWindow"},
		{"itTrading", "ITtrading", "ITtradingWindow"},
		{"allarmi", "AllarmCondition", "AllarmConditionWindow"},
		{"forexWatchlist", "Forex", "ForexWindow"},
		{"forexOrderEntry", "ForexOrderEntry", "ForexOrderEntryWindow"},
		{"forexMonitor", "ForexOrderEntryMonitor", "ForexOrderEntryMonitorWindow"},
		{"forexAvailability", "ForexDetailAvailability", "ForexDetailAvailabilityFrame"},
		{"rollOver", "RollOver", "RollOverWindow"},
		{"swapWindow", "Swap", "SwapWindow"},
		{"tassi", "SwapParameter", "SwapParameterWindow"},
		{"impostazioni", "MainSetup", "MainSetupWindow"},
		{"impostazioniMaster", "MasterSetup", "config.MasterSetupWindow"},
		{"preferences", "PreferencesSetup", "config.PreferencesWindow"},
		{"quantitySetup", "quantitySetup", "config.QuantitySetupWindow"},
		{"dataFormatSetup", "formatoDatiSetup", "config.DataFormatSetupWindow"},
		{"layoutSetup", "layoutSetup", "config.LayoutSetupWindow"},
		{"layoutConfiguration", "LayoutConfiguration", "config.LayoutConfigurationWindow"},
		{"skin", "Skin", "config.SkinConfigurationWindow"},
		{"luceneSetup", "LuceneSearcherConfiguration", "config.LuceneSearcherConfiguration"},
		{"highlighter", "HighlighterConfiguration", "config.HighlighterConfiguration"},
		{"exIntSetup", "exIntSetup", "config.ExIntSetupWindow"},
		{"alertMaster", "alarmSetup", "config.MasterAlarmWindow"},
		{"allarmSetup", "allarmSetup", "config.AllarmSetupWindow"},
		{"watchlistPlus", "WatchlistConfigurationPlus", "config.WatchlistConfigurationPlusWindow"},
		{"clockOptions", "ClockAllarms", "config.ClockAllarmsOptionsWindow"},
		{"imagesToolbar", "ImagesToolbar", "ImagesToolbalWindow"},
	};

	/** Azioni di configurazione (ConfigureAction / ForexConfigureAction). */
	protected static final String[] CONFIGURE_ACTIONS = {"confOrdini", "confStoricoOrdini", "confCerca",
		"confTicker", "confDatiMacro", "confAllTicks", "confChart", "confPortafoglio", "confSimPortfolio",
		"confTimeAndSales", "confRanking", "confOptions", "confOEM", "confVerticalMatrix", "confIWTicker"};
	// createActions turns each of these names into a ForexConfigureAction, just as each of
	// CONFIGURE_ACTIONS becomes a ConfigureAction.
	protected static final String[] FOREX_CONFIGURE_ACTIONS = {"confOrderEntryMonitor", "confForexPortafoglio",
		"confForexWatchlist", "confForexOrders", "confForexOrderEntry"};

	/**
	 * Costruisce il pannello per il frame dato: risorse, colori iniziali, gestori locali e
	 * desktop. Non si collega al server.
	 */
	public Application(JFrame externalFrame) {
		// true asks JPanel for double buffering.
		super(true);
		this.externalFrame = externalFrame;
		// The language has to be set before loadResources, which picks the bundles' locale from
		// it.
		this.language = System.getProperty("redux.language", "IT");
		loadResources();
		// The formats start with Italian symbols; setUserFormatProperties puts the user's
		// separators in after login.
		initFormats();

		// A missing defaultLayout entry means layout 1. setLayoutColors also builds defaultFont,
		// which the loop below installs, so it has to run first.
		String layout = getGraphicString("defaultLayout");
		setLayoutColors(layout != null ? layout : "1");
		// i componenti senza un font proprio prendono quello del client: i font del look and feel
		// (grassetto 12) non stanno nelle misure fisse delle finestre e i campi restano larghi zero
		for (Object key : java.util.Collections.list(javax.swing.UIManager.getDefaults().keys()))
			if (key instanceof String && ((String) key).endsWith(".font"))
				javax.swing.UIManager.put(key, new javax.swing.plaf.FontUIResource(defaultFont));
		// The pre-login colours are copied after the startup layout is applied and before any user
		// layout can replace it.
		initBgColor = backgroundColor;
		initBg1Color = background1Color;
		initFgColor = foregroundColor;
		initDeskColor = deskBackgroundColor;
		initDeselTabColor = deselTabColor;

		modifyCursor = Cursor.getPredefinedCursor(Cursor.HAND_CURSOR);
		multiModifyCursor = Cursor.getPredefinedCursor(Cursor.CROSSHAIR_CURSOR);

		// Null when the configuration file is not on the class path.
		temporaryConfigurationDataloader = createConfigurationDataLoader("");
		appVersionCheckerManager = new AppVersionCheckerManager(this);
		// A failure here is only logged; the panel is still built.
		try {
			reduxControlCenter = new ReduxControlCenter(externalFrame, System.getProperty("redux.QTConf"), null);
		} catch (IWException e) {
			LoggingService.getDefaultLogger().logError(this, e);
		}
		windowsManager = new WindowsManager(externalFrame);

		setLayout(new BorderLayout());
		setBackground(backgroundColor);
		desktopPane = new ReduxDesktopPane() {
			// l'immagine di sfondo scelta (setBackgroundGif) al centro dell'area visibile
			protected void paintComponent(java.awt.Graphics g) {
				super.paintComponent(g);
				if (backgroundGif != null && backgroundGif.getIconWidth() > 0) {
					Rectangle r = getVisibleRect();
					// Example: a 200-pixel-wide icon in a 1000-pixel visible area starting at x
					// 300 is drawn at x 700, so it stays in the middle while the desktop scrolls.
					backgroundGif.paintIcon(this, g, r.x + (r.width - backgroundGif.getIconWidth()) / 2,
							r.y + (r.height - backgroundGif.getIconHeight()) / 2);
				}
			}
		};
		desktopPane.setBorder(BorderFactory.createEmptyBorder());
		desktopPane.setBackground(deskBackgroundColor);
		// Outline dragging holds until createMainUI applies the user's drag mode.
		desktopPane.setDragMode(JDesktopPane.OUTLINE_DRAG_MODE);
		scroller = new JScrollPane(desktopPane);
		scroller.setBorder(BorderFactory.createEmptyBorder());
		scroller.getViewport().setBackground(deskBackgroundColor);
		add("Center", scroller);
		// The windows manager was created before the desktop existed, so it receives the desktop
		// last.
		windowsManager.setDesktopPane(desktopPane);
	}

	// ------------------------------------------------------------------------------------------
	// Avvio
	// ------------------------------------------------------------------------------------------

	/**
	 * Avvio del client: frame, pannello e sequenza di login verso il server indicato dalle
	 * proprieta' redux.*. Se il login non va a buon fine il client termina dopo il messaggio
	 * d'errore mostrato dal dialogo.
	 */
	public static void main(String[] args) {
		// The whole start-up, login included, runs on the event dispatch thread; the login dialog
		// is modal and blocks this runnable until it closes.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				final JFrame frame = new JFrame("QuickTrade");
				final Application application = new Application(frame);
				// Closing is left to the listener: after login it goes to the registered exit
				// action, and before login it ends the process at once.
				frame.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
				frame.addWindowListener(new WindowAdapter() {
					public void windowClosing(WindowEvent e) {
						if (application.loggedIn)
							application.getAction("exit").actionPerformed(null);
						else
							System.exit(0);
					}
				});
				ImageIcon icon = application.getImage("smallicon");
				if (icon != null && icon.getImage() != null)
					frame.setIconImage(icon.getImage());
				frame.getContentPane().setLayout(new BorderLayout());
				frame.getContentPane().add("Center", application);
				Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
				// Example: a 1280 by 1024 screen gives a 1024 by 768 frame; an 800 by 600 screen
				// gives a frame the size of the whole screen.
				frame.setSize(Math.min(1024, screen.width), Math.min(768, screen.height));
				frame.setLocationRelativeTo(null);
				frame.setVisible(true);
				// Login starts only once the frame is visible, so the dialog can be placed
				// relative to it.
				application.login();
			}
		});
	}

	/**
	 * Mostra il dialogo di login (modale). Al ritorno, se il login non e' stato completato, il
	 * client termina.
	 */
	protected void login() {
		LoginDialog loginDialog = new LoginDialog(this, externalFrame, LoginDialog.LOGIN_COMAND);
		loginDialog.setLocationRelativeTo(externalFrame);
		loginDialog.setVisible(true);
		// loggedIn is set at the end of afterLoginInitialization0. If it is still false once the
		// modal dialog is gone, the process ends with status 1.
		if (!loggedIn && !loginDialog.isVisible()) {
			LoggingService.getDefaultLogger().logInfo(this, "Login non completato: uscita dal client");
			System.exit(1);
		}
	}

	/**
	 * Passo 1 del login Alfabeto: autorizzazione del dispositivo. Prima del login il municipio non
	 * esiste, quindi l'agente apre una propria sessione verso redux.host. Un errore di
	 * comunicazione restituisce null (LoginDialog mostra il proprio messaggio).
	 */
	public AlfabetoLoginResponse checkLoginAlfabeto() {
		try {
			// The agent gets null because no session exists before login. A null response keeps
			// the previous verification address and is returned as the failure.
			AlfabetoLoginResponse response = new FideuramClientAgent(null).callDeviceAuthorizationAlfabeto();
			if (response != null)
				authFideuramUrl = response.getVerificationUriComplete();
			return response;
		} catch (Exception e) {
			LoggingService.getDefaultLogger().logError(this, "checkLoginAlfabeto: " + e);
			return null;
		}
	}

	/**
	 * Passo 2: apre nel browser la pagina di autorizzazione e interroga il server finche'
	 * l'utente non ha confermato (al massimo FideuramUtil.MAX_NUMBER_POLLING volte).
	 */
	public boolean pollingAlfabetoBoolean(String deviceCode, String url) {
		// The given url replaces the stored one even when it is null, and a null url skips opening
		// the browser.
		authFideuramUrl = url;
		if (url != null) {
			try {
				// A browser failure is reported, but polling still runs, so the user can still
				// confirm on a page opened by hand.
				BrowserLauncher.openURL(url);
			} catch (Exception e) {
				LoggingService.getDefaultLogger().logError(this, e);
				showMessageDialog("Impossibile avviare il browser: \n" + url, "Errore!");
			}
		}
		FideuramClientAgent agent = new FideuramClientAgent(null);
		// At most MAX_NUMBER_POLLING calls, SLEEP_MS_INTERVAL apart. Only a pending answer keeps
		// the loop going, so the wait lasts about their product plus the call times.
		for (int i = 0; i < FideuramUtil.MAX_NUMBER_POLLING; i++) {
			AlfabetoPollingResponse response;
			try {
				response = agent.callPollingAlfabeto(deviceCode);
			} catch (Exception e) {
				LoggingService.getDefaultLogger().logError(this, "pollingAlfabeto: " + e);
				showMessageDialog("Errore nella chiamata di login", "Errore!");
				return false;
			}
			// A valid answer stores the access token that the token check sends next.
			if (FideuramUtil.validaResponse(response)) {
				accessToken = response.getAccessToken();
				return true;
			}
			// A missing answer, or any return code other than pending, is final: its message is
			// shown and polling stops.
			if (response == null || !FideuramUtil.HTTP_PENDING.equals(response.getReturnCode())) {
				showMessageDialog(response == null ? "Errore nella chiamata di login" : response.getMessage(), "Errore!");
				return false;
			}
			try {
				Thread.sleep(FideuramUtil.SLEEP_MS_INTERVAL);
			} catch (InterruptedException e) {
				// An interrupt during the pause ends polling as a failure without a message.
				return false;
			}
		}
		// Reached only when every answer was pending.
		showMessageDialog("Tempo scaduto per l'autorizzazione", "Errore!");
		return false;
	}

	/**
	 * Passo 3: verifica il token ottenuto e carica il profilo dell'utente autenticato, che porta
	 * utente, password e callId del login. In sblocco (blockFirst false) l'utente deve essere lo
	 * stesso della sessione.
	 */
	public boolean checkUsernameCorrectBoolean(boolean blockFirst) {
		try {
			// When polling never succeeded, accessToken is still null and is passed along as it
			// is.
			AlfabetoCheckTokenResponse response = new FideuramClientAgent(null).callCheckTokenAlfabeto(accessToken);
			if (!FideuramUtil.validaResponse(response)) {
				showMessageDialog(response == null ? "Errore nella chiamata di login" : response.getMessage(), "Errore!");
				return false;
			}
			UserAppConfHome conf = reduxControlCenter.getUserAppConf();
			// This profile load fills the user, password and callId that applicationLoginAction
			// reads, so this check must run before that step.
			conf.loadConfFideuram();
			String user = conf.getUsername();
			// blockFirst false is the unlock case: the profile user must pass userManager's unlock
			// validation. That needs an existing userManager, so the unlock fails when no session
			// was ever started.
			if (!blockFirst) {
				boolean ok = userManager != null && user != null && userManager.unlockValidationFideuram(user);
				if (!ok)
					showMessageDialog(getResourseError("ERROR_UNLOCK"), "Errore!");
				return ok;
			}
			// On first login only the presence of a profile user is checked here.
			return user != null;
		} catch (Exception e) {
			handleException(e);
			return false;
		}
	}

	/**
	 * Passo finale: avvia il municipio con le credenziali del profilo caricato. In sblocco la
	 * sessione esiste gia' e non si riavvia nulla.
	 */
	public boolean applicationLoginAction(String passCode, String deviceCode, boolean blockFirst) {
		// Unlock: clearing locked is what lock() checks, after its dialog closes, to show the
		// desktop again.
		if (!blockFirst) {
			locked = false;
			return true;
		}
		try {
			UserAppConfHome conf = reduxControlCenter.getUserAppConf();
			String user = conf.getUsername();
			String password = conf.getPassword();
			// Order matters: startMeUp opens the session whose city map createUserManager reads,
			// and userManager.login needs that manager.
			reduxControlCenter.startMeUp(user, password, passCode, conf.getCallId());
			sessionUser = user;
			createUserManager();
			userManager.login(user, password, deviceCode);
			return true;
		} catch (Exception e) {
			handleException(e);
			return false;
		}
	}

	// True from lock() until an unlock through applicationLoginAction clears it.
	protected boolean locked;

	/**
	 * Blocca il client: desktop, menu e toolbar restano nascosti finche' lo sblocco (LoginDialog
	 * UNLOCK_COMAND, verifica Alfabeto dell'utente della sessione) non riesce.
	 */
	protected void lock() {
		locked = true;
		// The view is hidden before the modal dialog opens and stays hidden unless the unlock step
		// cleared locked while the dialog was open.
		setLockedView(true);
		LoginDialog dialog = new LoginDialog(this, externalFrame, LoginDialog.UNLOCK_COMAND);
		dialog.setLocationRelativeTo(externalFrame);
		dialog.setVisible(true);
		if (!locked)
			setLockedView(false);
	}

	protected void setLockedView(boolean isLocked) {
		scroller.setVisible(!isLocked);
		// The toolbar comes back only if the user had it switched on.
		if (toolbar != null)
			toolbar.setVisible(!isLocked && isToolbarOn);
		if (menubar != null) {
			// While locked only the first menu stays enabled, so its items can still be reached;
			// all the others are greyed out.
			for (int i = 0; i < menubar.getMenuCount(); i++)
				menubar.getMenu(i).setEnabled(!isLocked || i == 0);
		}
		revalidate();
		repaint();
	}

	protected void createUserManager() {
		// Needs a started session, since getCityMap goes through the control center's city hall.
		userManager = new UserManager(this, getCityMap().getUserHome());
	}

	protected CityMap getCityMap() {
		return reduxControlCenter.getCityHall().getCityMap();
	}

	/**
	 * Dopo il login: gestori, configurazione dell'utente, interfaccia principale, servizi e
	 * ripristino del desk.
	 */
	public void afterLoginInitialization(boolean loadLastDesk) {
		try {
			// A failure part way is shown to the user. The steps done so far stay done and
			// loggedIn stays false.
			afterLoginInitialization0(loadLastDesk);
		} catch (Exception e) {
			handleException(e);
		}
	}

	protected void afterLoginInitialization0(boolean loadLastDesk) throws Exception {
		CityMap cityMap = getCityMap();
		// Created here only when no login step has created it already.
		if (userManager == null)
			createUserManager();
		// The user's loader, keyed by the external id, has to exist before loadUserConfiguration
		// reads from it.
		configurationDataloader = createConfigurationDataLoader(userManager.getExternalId());
		loadUserConfiguration();
		// conto di default del vecchio formato, o nessuno (nuovo utente): il conto trading corrispondente
		String[][] tradeAccounts = userManager.getTradeAccount();
		// Example: accounts A1 and A2 with a saved default of A2 keep A2; a saved default matching
		// neither is mapped by getNewTradeAccountFromOld. With no trade accounts nothing changes.
		boolean known = false;
		for (int i = 0; i < tradeAccounts.length; i++)
			known |= tradeAccounts[i][0].equals(userSetup.getDefaultAccount());
		if (!known && tradeAccounts.length > 0)
			userSetup.setDefaultAccount(userManager.getNewTradeAccountFromOld(userSetup.getDefaultAccount()));

		// i formati fatti prima del login prendono anch'essi il fuso del server (setCurrentTimeZone2ServerTimeZone)
		for (SimpleDateFormat f : new SimpleDateFormat[] {dateFormat, longTimeFormat, shortTimeFormat, monthTimeFormat, monthDateFormat, vsoTimeFormat})
			f.setTimeZone(TimeZone.getDefault());
		// Managers are built in dependency order. clockManager comes before perfomanceManager,
		// which the order entry and order managers take. stockAnagManager comes before the
		// charting resolver that wraps it.
		logManager = new LogManager(this);
		stockAnagManager = new StockAnagManager(this, cityMap.getStockAnagHome());
		stockInfoManager = new StockInfoManager(this, cityMap.getStockPriceHome(), cityMap.getHistoryHome());
		tickerPriceManager = new TickerPriceManager(this, cityMap.getStockPriceHome());
		clockManager = new ClockManager(this);
		perfomanceManager = new PerfomanceManagerImpl(this, clockManager);
		// One dispatcher over three managers sharing the book home: the plain book and the two
		// all-levels kinds named by BOOK_20_TYPE and ORDER_BOOK_TYPE.
		bookManager = new BookManagerDispatcher(userManager, new BookManager(this, cityMap.getBookHome()),
				new BookAllLevelsManager(this, cityMap.getBookHome(), BookManagerDispatcher.BOOK_20_TYPE),
				new BookAllLevelsManager(this, cityMap.getBookHome(), BookManagerDispatcher.ORDER_BOOK_TYPE));
		orderEntryManager = new OrderEntryManager(this, cityMap.getOrderEntryHome(), perfomanceManager);
		orderManager = new OrderManager(this, cityMap.getOrderAnagHome(), perfomanceManager);
		portafoglioManager = new PortafoglioManager(this, cityMap.getPortfolioHome());
		newsManager = new NewsManager(this, cityMap.getNewsHome());
		statisticsManager = new StatisticsManager(this, cityMap.getStatisticsHome());
		rankingManager = new RankingManager(this, cityMap.getRankingHome());
		forexAnagManager = new ForexAnagManager(this, cityMap.getForexAnagHome(), cityMap.getForexInfoHome());
		forexOrderEntryManager = new ForexOrderEntryManager(this, cityMap.getForexOrderEntryHome());
		basketManager = new BasketManager(this, cityMap.getBasketHome());
		// the server's index baskets join the user's watchlists as hidden ones, which the user can show
		WatchlistsCompositions baskets = basketManager.getAllWatchlist(language, getNumberFormat());
		String[] basketNames = baskets != null ? baskets.getWatchlistsNames() : null;
		// Names already in the user's compositions are skipped, so a basket never replaces a
		// user's own list of the same name.
		for (int i = 0; basketNames != null && watchlistsCompositions != null && i < basketNames.length; i++)
			if (!watchlistsCompositions.containsWL(basketNames[i]))
				watchlistsCompositions.setWhatcListComposition(basketNames[i], baskets.getComposition(basketNames[i]), false);
		itChartManager = new ITChartManager(this);
		// Without a TickerMaxMin format both the nid and the field count are 0.
		DataFormat tmmFormat = getDataFormat("TickerMaxMin");
		int tmmNid = tmmFormat != null ? tmmFormat.getNid().intValue() : 0;
		int tmmFields = tmmFormat != null ? tmmFormat.getFieldCount() : 0;
		tickerMaxMinManager = new TickerMaxMinManager(
				new TickerMaxMinDataTableHandler(this, cityMap.getStockPriceHome(), iwTickerMaxMinFilter), tmmNid, tmmFields);
		// A charting start-up error is only logged, and login goes on without charts.
		try {
			reduxControlCenter.initChartingSystem(externalFrame,
					new ChartingInstrumentResolver(stockAnagManager, forexAnagManager), stockInfoManager,
					userManager, clockManager, new GraphicComponentUtil());
		} catch (Exception e) {
			LoggingService.getDefaultLogger().logError(this, e);
		}
		// This block takes the chart home from ChartingSystem, so it follows initChartingSystem.
		// Any failure leaves tickerMaxMinInstrManager null, which its getter then returns.
		try {
			iwTickerMaxMinInstrFilter.setStaticListInstrMap(cityMap.getBasketHome().getAllWatchlist(language));
			String[] instruments = null;
			// A saved list that cannot be read counts as an empty one.
			try {
				instruments = iwTickerMaxMinInstrFilter.getInstrSavedList();
			} catch (Exception e) {
				instruments = null;
			}
			if (instruments == null)
				instruments = new String[0];
			tickerMaxMinInstrManager = new TickerMaxMinInstrManager(
					new TickerMaxMinInstrDataTableHandler(this, cityMap.getStockPriceHome(),
							ChartingSystem.getInstance().getChartHome(), instruments),
					iwTickerMaxMinInstrFilter, tmmNid, tmmFields);
		} catch (Exception e) {
			LoggingService.getDefaultLogger().logError(this, e);
		}

		externalSeriesService = new ExternalSeriesService();

		// Order: actions, menus and toolbar first, then services, then loggedIn. Only after that
		// come the navigation choice and the desk, whose windows need the actions and managers
		// above.
		createMainUI();
		startServices();
		loggedIn = true;

		chooseNavigationMode();
		restoreDesk(loadLastDesk);
	}

	/**
	 * Se l'utente e' delegato da altri clienti chiede la modalita' di navigazione e, se scelto un
	 * delegante, riavvia la sessione per suo conto.
	 */
	protected void chooseNavigationMode() {
		try {
			ModalitaDiNavigazioneDialog dialog = new ModalitaDiNavigazioneDialog(this,
					getResourceString("modalitaDiNavigazioneLabel"), externalFrame);
			// No delegating customers means the dialog is not shown at all.
			if (dialog.isEmptyTable())
				return;
			dialog.setLocationRelativeTo(externalFrame);
			dialog.setVisible(true);
			// Both a username and a customer code must be chosen. loginDelega closes every window,
			// and restoreDesk runs after it, so the desk opens in the delegated session.
			if (dialog.getUsernameDelegante() != null && dialog.getCcDelegante() != null)
				loginDelega(userManager.getCustomerId(), dialog.getUsernameDelegante(), dialog.getCcDelegante());
		} catch (Exception e) {
			LoggingService.getDefaultLogger().logError(this, e);
		}
	}

	protected void startServices() {
		try {
			int channel = getServerMessagesChannel();
			// A missing, malformed or non-positive channel skips the message service.
			if (channel > 0) {
				pttMessagesService = new PTTMessagesService(this, reduxControlCenter);
				pttMessagesService.startService();
			}
			alertMessageService = new AlertMessageService(reduxControlCenter, getCityMap().getStockAnagHome());
			alertMessageService.startService();
			// A failure at any point is only logged and skips the services after it. The remote
			// admin socket uses the fixed port. The HTTP server starts only when
			// redux.httpRemoteAdminPort is set, and a non-numeric value counts as a failure.
			if (!userSetup.isNoExternalInterfaceCheck()) {
				ReduxExternalInterface externalInterface = new ReduxExternalInterface(this);
				reduxControlCenter.startRemoteAdminServer(new RemoteManager(this), externalInterface, REMOTE_ADMIN_PORT);
				String httpPort = System.getProperty("redux.httpRemoteAdminPort");
				if (httpPort != null)
					reduxControlCenter.startHttpRemoteAdminServer(externalInterface, Integer.parseInt(httpPort));
			}
		} catch (Exception e) {
			LoggingService.getDefaultLogger().logError(this, e);
		}
	}

	/**
	 * Ripristina l'ultimo desk salvato (o quello di default) e gli orologi.
	 */
	protected void restoreDesk(boolean loadLastDesk) {
		WindowsInfo windowsInfo = null;
		try {
			// A failed desk load is logged and leaves the desk empty; the clock window still
			// opens.
			windowsInfo = loadLastDesk ? loadLastDesk() : configurationDataloader.loadDefaultWindowsInfo();
		} catch (Exception e) {
			LoggingService.getDefaultLogger().logError(this, e);
		}
		if (windowsInfo != null)
			openWindows(windowsInfo);
		if (initializationInfo != null && initializationInfo.getClockInfo() != null) {
			try {
				ClockWindow clock = new ClockWindow(this, initializationInfo.getClockInfo());
				desktopPane.add(clock);
				clock.setVisible(true);
			} catch (Exception e) {
				LoggingService.getDefaultLogger().logError(this, e);
			}
		}
	}

	/**
	 * L'ultimo desk salvato o aperto (il primo di InitializationInfo.lastDesksPaths), altrimenti
	 * quello indicato da ConfigurationData (DeskPath).
	 */
	protected WindowsInfo loadLastDesk() throws Exception {
		String[] last = initializationInfo.getLastDesksPaths();
		// Only the first remembered path is tried, and only while it is still a regular file; it
		// also becomes the file a later save writes to.
		if (last != null && last.length > 0 && last[0] != null && new File(last[0]).isFile()) {
			currentDeskFile = new File(last[0]);
			return configurationDataloader.loadWindowsInfo(currentDeskFile);
		}
		return configurationDataloader.loadWindowsInfo();
	}

	/** Mette il desk in testa agli ultimi desk (al massimo 4) e salva le informazioni di avvio. */
	protected void rememberDesk(File desk) {
		// Example: remembering C when the saved list is [A, C, B, D] gives [C, A, B, D]. Nulls and
		// duplicates are dropped, and the list stops at four.
		Vector<String> paths = new Vector<String>();
		paths.add(desk.getAbsolutePath());
		String[] last = initializationInfo.getLastDesksPaths();
		for (int i = 0; last != null && i < last.length && paths.size() < 4; i++) {
			if (last[i] != null && !paths.contains(last[i]))
				paths.add(last[i]);
		}
		// The new list is written at once through flushInitializationInfo.
		initializationInfo.setLastDesksPaths(paths.toArray(new String[paths.size()]));
		flushInitializationInfo();
	}

	protected void openWindows(WindowsInfo windowsInfo) {
		for (int i = 0; i < windowsInfo.size(); i++) {
			openWindow(windowsInfo.getWindow(i), null);
		}
		// The frame's size and position change only when the desk stored a positive width.
		if (windowsInfo.getDimension() != null && windowsInfo.getDimension().width > 0) {
			externalFrame.setSize(windowsInfo.getDimension());
			externalFrame.setLocation(windowsInfo.getXOffset(), windowsInfo.getYOffset());
		}
		// The toolbar state saved with the desk is applied too.
		setToolbarOn(windowsInfo.getToolbarOn());
	}

	/**
	 * Apre una finestra salvata: la classe e' ricavata dal nome interno, i parametri del
	 * costruttore dal metodo statico getSavedParameters della finestra, se presente.
	 */
	protected JInternalFrame openWindow(WindowInfo wi, InternalWindow owner) {
		// Names missing from WINDOWS give null, and that window is skipped.
		String className = getWindowClassName(wi.getWindowName());
		if (className == null)
			return null;
		// Throwable is caught, so a class that fails to load or link skips only its own window and
		// the rest of the desk still opens.
		try {
			Class cls = Class.forName(className);
			DetachInternalWindowAction action = new DetachInternalWindowAction(wi.getWindowName(), this, cls,
					constructorParamClasses(cls), owner);
			Object[] params = savedParameters(cls, wi);
			if (params != null)
				action.setConstructorParameters(params);
			action.setWindowInfo(wi);
			return action.perform();
		} catch (Throwable e) {
			LoggingService.getDefaultLogger().logError(this, "Finestra " + wi.getWindowName() + " non ripristinata: " + e);
			return null;
		}
	}

	protected Class[] constructorParamClasses(Class cls) {
		// ImagesToolbalWindow takes an Application and a boolean. Other classes declare their
		// constructor types through a static getConstructorParamClasses.
		if (cls == ImagesToolbalWindow.class)
			return new Class[] {Application.class, boolean.class};
		try {
			return (Class[]) cls.getMethod("getConstructorParamClasses").invoke(null);
		} catch (Exception e) {
			// A class without a callable getConstructorParamClasses is built from the Application
			// alone.
			return new Class[] {Application.class};
		}
	}

	protected Object[] savedParameters(Class cls, WindowInfo wi) {
		// Three outcomes. A static getSavedParameters(WindowInfo, Application) supplies the
		// arguments. Without it, a class with getDefaultParameters gets null, leaving the action's
		// parameters unset, and any other class gets just this. Other reflection failures also
		// give null. A restored toolbar window gets TRUE, while the menu opens it with FALSE.
		if (cls == ImagesToolbalWindow.class)
			return new Object[] {this, Boolean.TRUE};
		try {
			Method m = cls.getMethod("getSavedParameters", WindowInfo.class, Application.class);
			return (Object[]) m.invoke(null, wi, this);
		} catch (NoSuchMethodException e) {
			try {
				cls.getMethod("getDefaultParameters");
				return null;
			} catch (NoSuchMethodException e1) {
				return new Object[] {this};
			}
		} catch (Exception e) {
			return null;
		}
	}

	protected static String getWindowClassName(String internalName) {
		// le finestre estratte si salvano col nid del pannello (ExtractWindow.getInternalName)
		if (internalName.matches("-?\\d+"))
			return ExtractWindow.class.getName();
		// Column 1 is the internal name stored in desk files, column 2 the class relative to the
		// application package, and column 0 the action name that createActions registers.
		for (int i = 0; i < WINDOWS.length; i++) {
			if (WINDOWS[i][1].equals(internalName))
				return "it.milevo.app.redux.application." + WINDOWS[i][2];
		}
		return null;
	}

	protected ConfigurationDataLoader createConfigurationDataLoader(String externalId) {
		// The file is looked up on the class path. Without it the loader is null, and several
		// writers below check for that.
		URL url = Application.class.getClassLoader().getResource(CONFIGURATION_DATA);
		if (url == null) {
			LoggingService.getDefaultLogger().logError(this, CONFIGURATION_DATA + " non trovato");
			return null;
		}
		return new ConfigurationDataLoader(url, externalId, language);
	}

	/**
	 * Carica i bean della configurazione utente; ogni elemento mancante lascia il valore di
	 * default senza fermare il login.
	 */
	protected void loadUserConfiguration() {
		ConfigurationDataLoader cdl = configurationDataloader;
		try {
			// Each DataFormat is indexed by its own id; a failure part way drops every format not
			// yet read.
			Properties formats = cdl.loadDataFormats(true);
			Enumeration e = formats.getNames();
			while (e.hasMoreElements()) {
				DataFormat df = (DataFormat) formats.getProperty((String) e.nextElement());
				dataFormats.put(df.getId(), df);
			}
		} catch (Exception e) {
			LoggingService.getDefaultLogger().logError(this, e);
		}
		try { initializationInfo = cdl.loadInitializationInfo(); } catch (Exception e) { LoggingService.getDefaultLogger().logError(this, e); }
		// A missing or unreadable file gives a new, empty InitializationInfo.
		if (initializationInfo == null)
			initializationInfo = new InitializationInfo();
		// il file si riscrive solo con gli elenchi presenti (un elenco vuoto si rilegge come null)
		if (initializationInfo.getLastDesksPaths() == null)
			initializationInfo.setLastDesksPaths(new String[0]);
		// Prefered desks start as four null slots rather than an empty list.
		if (initializationInfo.getPreferedDesksPaths() == null)
			initializationInfo.setPreferedDesksPaths(new String[4]);
		if (initializationInfo.getMasterAllarmsInfo() == null)
			initializationInfo.setMasterAllarmsInfo(new Hashtable<String, String>());
		// Names and params are reset together when either one is missing, keeping the two lists
		// the same length.
		if (initializationInfo.getPreferedChartsNames() == null || initializationInfo.getPreferedChartsParam() == null) {
			initializationInfo.setPreferedChartsNames(new String[0]);
			initializationInfo.setPreferedChartsParam(new String[0]);
		}
		try { iwChartInfo = cdl.loadIWChartInfo(); } catch (Exception e) { LoggingService.getDefaultLogger().logError(this, e); }
		if (iwChartInfo == null)
			iwChartInfo = new IWChartInfo();
		// PreferedIWChartsDialog fills the free (null) slots of these arrays, whose length is its limit:
		// at least ten, as the other templates dialogs allow
		String[][] iw = { iwChartInfo.getPreferedIWChartsNames(), iwChartInfo.getPreferedIWChartsParam(),
				iwChartInfo.getTemplatesIWChartsNames(), iwChartInfo.getTemplatesIWChartsParam() };
		// Example: a saved array of 3 names is copied into 10 slots, 7 of them null; one of 12
		// keeps all 12; a missing one becomes 10 empty slots.
		for (int i = 0; i < iw.length; i++)
			iw[i] = iw[i] == null ? new String[10] : java.util.Arrays.copyOf(iw[i], Math.max(10, iw[i].length));
		iwChartInfo.setPreferedIWChartsNames(iw[0]); iwChartInfo.setPreferedIWChartsParam(iw[1]);
		iwChartInfo.setTemplatesIWChartsNames(iw[2]); iwChartInfo.setTemplatesIWChartsParam(iw[3]);
		// load turns any loader exception into null, so each bean fails on its own. userSetup,
		// fontsColors, bookVerticalInfo and the instrument filter then get defaults, and the
		// others stay null.
		userSetup = (UserSetup) load(() -> cdl.loadUserSetup());
		if (userSetup == null)
			userSetup = new UserSetup();
		// Both reads take their file name from the fontsColorsFile graphic string.
		defaultFontsColors = (FontsColors) load(() -> cdl.loadDefaultFontsColors(getGraphicString("fontsColorsFile")));
		fontsColors = (FontsColors) load(() -> cdl.loadFontsColors(getGraphicString("fontsColorsFile")));
		if (fontsColors == null)
			fontsColors = defaultFontsColors;
		// The separators come from userSetup, so the formats are rebuilt here, before the
		// watchlists below are read with getNumberFormat.
		setUserFormatProperties();
		watchlistsCompositions = (WatchlistsCompositions) load(() -> cdl.loadWatchlistsCompositions(getNumberFormat()));
		forexWatchlistComposition = (ForexWatchlistComposition) load(() -> cdl.loadForexWatchlistComposition(getNumberFormat()));
		watchlistTemplates = (WatchlistTemplates) load(() -> cdl.loadWatchlistTemplates());
		ordersTemplates = (OrdersTemplates) load(() -> cdl.loadOrdersTemplates());
		ordersBasketTemplates = (OrdersBasketTemplates) load(() -> cdl.loadOrdersBasketTemplates());
		ordersHistoryTemplates = (OrdersHistoryTemplates) load(() -> cdl.loadOrdersHistoryTemplates());
		strategiesTemplates = (StrategiesTemplates) load(() -> cdl.loadStrategiesTemplates());
		bookFcTemplates = (BookFcTemplates) load(() -> cdl.loadBookFCInfo());
		bookVerticalInfo = (BookVerticalInfo) load(() -> cdl.loadBookVerticalInfo());
		// senza file dell'utente la matrice parte dai colori del book
		if (bookVerticalInfo == null && fontsColors != null && fontsColors.getTableGraphic("Book") != null) {
			bookVerticalInfo = new BookVerticalInfo();
			bookVerticalInfo.setBookTableGraphic((it.milevo.app.redux.application.bean.BookTableGraphic) fontsColors.getTableGraphic("Book").clone());
		}
		hotKeysInfos = (HotKeysInfos) load(() -> cdl.loadHotKeysInfos());
		iwTickerInfo = (IWTickerInfo[]) load(() -> cdl.loadIWTickerInfos(language));
		iwTickerMaxMinFilter = (String[]) load(() -> cdl.loadIwTickerMaxMinFilter(language));
		Object[] instrFilter = (Object[]) load(() -> cdl.loadIwTickerMaxMinInstrFilter(language));
		// The loaded array holds a String at index 0 and a dynamic-list map at index 1. Without
		// it, the filter gets a null String and empty maps.
		iwTickerMaxMinInstrFilter = new TickerMaxMinInstrFilterConfig(instrFilter != null ? (String) instrFilter[0] : null,
				new java.util.HashMap<String, String[]>(), new java.util.HashMap<String, String[]>());
		if (instrFilter != null && instrFilter[1] != null)
			iwTickerMaxMinInstrFilter.setDynamicListInstrMap((java.util.HashMap<String, String>) instrFilter[1]);
		userPortfolioFilterConditions = (PortfolioFilterCondition[]) load(() -> cdl.loadUserPortfolioFilter());
		itTradingTemplates = (ITtradingTemplates) load(() -> cdl.loadIttradingInfo());
		forexOrderEntryInfo = (ForexOrderEntryInfo) load(() -> cdl.loadForexOrderEntryInfo());
		// A saved layout re-runs setLayoutColors, which rebuilds defaultFont from the skin, so the
		// user's screen size below has to come after it.
		if (userSetup.getLayout() != null)
			setLayoutColors(userSetup.getLayout());
		if (userSetup.getFontScreen() != null) {
			fontSize = userSetup.getFontScreen();
			// Only the size changes; the name and style stay those of the skin's font.
			defaultFont = new Font(defaultFont.getName(), defaultFont.getStyle(), fontSize.intValue());
		}
		// The highlighter flags follow the loaded setup, or a new UserSetup when none was read.
		highlighterStatus = userSetup.isHighlighterEnabled();
		highlighterMonocromatic = userSetup.isMonocromaticHighlighter();
	}

	/** Esegue un caricamento della configurazione; un errore e' registrato e da' null. */
	protected Object load(java.util.concurrent.Callable<Object> loader) {
		try {
			return loader.call();
		} catch (Exception e) {
			LoggingService.getDefaultLogger().logError(this, e);
			return null;
		}
	}

	// ------------------------------------------------------------------------------------------
	// Menu, toolbar e azioni
	// ------------------------------------------------------------------------------------------

	/**
	 * Crea le azioni del client, la barra dei menu (stringhe grafiche "menubar" e una per menu),
	 * la toolbar ("toolbar") e il menu finestre.
	 */
	protected void createMainUI() {
		// Actions must exist before the menus and toolbar, which look every item up in commands
		// and disable the ones without an action.
		createActions();
		menubar = createMenubar();
		externalFrame.setJMenuBar(menubar);
		toolbar = createToolbar();
		add("North", toolbar);
		desktopPane.setBackground(deskBackgroundColor);
		scroller.getViewport().setBackground(deskBackgroundColor);
		if (userSetup != null) {
			setDragMode(userSetup.getDragMode());
			// A uniform colour and a background image exclude each other: the first call clears
			// the image, and the second keeps the desk colour.
			if (userSetup.isUniformBackgroundON())
				setBackgroundGif(null, new Color(userSetup.getUniformColor()));
			else
				setBackgroundGif(getBackgroundGif(userSetup.getBackgroundGifName()), null);
		}
		// disposto subito: le finestre del desk si aprono sul desktop gia' ridotto dalla toolbar
		externalFrame.validate();
		repaint();
	}

	protected void createActions() {
		putCommand(new OpenAction("open", this));
		putCommand(new SaveAction("save", this));
		putCommand(new SaveAsAction("saveAs", this));
		putCommand(new ExitAction("exit", this));
		putCommand(new HelpAction("help", this, true));
		putCommand(new PerfomanceAction("perfomance", this));
		putCommand(new OpenGifAction("openGif", this));
		for (int i = 0; i < CONFIGURE_ACTIONS.length; i++)
			putCommand(new ConfigureAction(CONFIGURE_ACTIONS[i], this));
		for (int i = 0; i < FOREX_CONFIGURE_ACTIONS.length; i++)
			putCommand(new ForexConfigureAction(FOREX_CONFIGURE_ACTIONS[i], this));
		putCommand(new ActionTemplate("pei", this) {
			public void actionPerformed(java.awt.event.ActionEvent e) {
				new it.milevo.app.redux.application.action.DetachPersonalExternalInterface("pei", application).actionPerformed(e);
			}
		});
		putCommand(new ActionTemplate("changePassword", this) {
			public void actionPerformed(java.awt.event.ActionEvent e) {
				javax.swing.JDialog dialog = new it.milevo.app.redux.application.dialog.ChangePasswordDialog(application, externalFrame);
				dialog.pack();
				dialog.setLocationRelativeTo(externalFrame);
				dialog.setVisible(true);
			}
		});
		putCommand(new ActionTemplate("blocca", this) {
			public void actionPerformed(java.awt.event.ActionEvent e) {
				lock();
			}
		});
		putCommand(new ActionTemplate("newUser", this) {
			public void actionPerformed(java.awt.event.ActionEvent e) {
				LoginDialog dialog = new LoginDialog(application, externalFrame, LoginDialog.NEWUSER_COMAND);
				dialog.setLocationRelativeTo(externalFrame);
				dialog.setVisible(true);
			}
		});
		putCommand(new ActionTemplate("about", this) {
			public void actionPerformed(java.awt.event.ActionEvent e) {
				openWindowByClass("AboutFrame");
			}
		});
		putCommand(new ActionTemplate("clock", this) {
			public void actionPerformed(java.awt.event.ActionEvent e) {
				// Each use adds a new clock window; none is reused.
				ClockWindow clock = new ClockWindow(application, null);
				desktopPane.add(clock);
				clock.setVisible(true);
			}
		});
		putCommand(new ActionTemplate("toolbarOnOff", this) {
			public void actionPerformed(java.awt.event.ActionEvent e) {
				setToolbarOn(!isToolbarOn);
			}
		});
		putCommand(new ActionTemplate("highlighter", this) {
			public void actionPerformed(java.awt.event.ActionEvent e) {
				locateOnCenterInternalWindow(new it.milevo.app.redux.application.config.HighlighterConfiguration(application,
						getHighlighterStatus(), getHighlighterMonocromatic()));
			}
		});
		putCommand(new ActionTemplate("clockOptions", this) {
			public void actionPerformed(java.awt.event.ActionEvent e) {
				locateOnCenterInternalWindow(new it.milevo.app.redux.application.config.ClockAllarmsOptionsWindow(application,
						clockManager, clockManager.getAdvise()));
			}
		});
		putCommand(new ActionTemplate("disponibilita", this) {
			public void actionPerformed(java.awt.event.ActionEvent e) {
				// the frame matches the description id of its accounts, not the default account's id
				String account = userSetup.getDefaultAccount();
				AccountInfo[] accounts = userManager.getAvailabilityMultiAccounts();
				// Without a matching account, the default account id itself is passed.
				for (int i = 0; i < accounts.length; i++)
					if (accounts[i].getAccountId().equals(account)) {
						account = accounts[i].getAccountDescriptionId();
						break;
					}
				new DetailAvailabilityFrame(application, account).setVisible(true);
			}
		});
		putCommand(new ActionTemplate("imagesToolbar", this) {
			public void actionPerformed(java.awt.event.ActionEvent e) {
				DetachSingleInternalWindowAction action = new DetachSingleInternalWindowAction("imagesToolbar", application,
						ImagesToolbalWindow.class, constructorParamClasses(ImagesToolbalWindow.class));
				// From the menu the toolbar window opens with FALSE; a restored desk opens it with
				// TRUE through savedParameters.
				action.setConstructorParameters(new Object[] {application, Boolean.FALSE});
				action.actionPerformed(e);
			}
		});
		putCommand(new ActionTemplate("allarmi", this) {
			public void actionPerformed(java.awt.event.ActionEvent e) {
				// la finestra degli allarmi si crea (o si riprende) con gli allarmi dell'utente, poi si mostra
				it.milevo.app.redux.application.action.DetachInstanceInternalWindowAction action =
						new it.milevo.app.redux.application.action.DetachInstanceInternalWindowAction("allarmi", application, null,
								AllarmConditionWindow.class);
				action.perform(action.perform(null));
			}
		});
		// Each WINDOWS row without an action defined above gets a generic one that opens its
		// class; the check keeps custom actions, such as allarmi and imagesToolbar, in place.
		for (int i = 0; i < WINDOWS.length; i++) {
			if (commands.containsKey(WINDOWS[i][0]))
				continue;
			// The full class name is computed once per row and captured by the action as a final
			// local.
			final String className = "it.milevo.app.redux.application." + WINDOWS[i][2];
			putCommand(new ActionTemplate(WINDOWS[i][0], this) {
				public void actionPerformed(java.awt.event.ActionEvent e) {
					openWindowByClass(className);
				}
			});
		}
	}

	protected void putCommand(ActionTemplate action) {
		// A later action with the same name replaces the earlier one.
		commands.put(action.getName(), action);
	}

	/**
	 * Apre una finestra per nome di classe: le finestre con getConstructorParamClasses e
	 * getDefaultParameters li usano, le altre ricevono solo l'Application.
	 */
	protected void openWindowByClass(String className) {
		// A bare class name gets the application package prefix; a name that contains a dot is
		// used as it is.
		if (className.indexOf('.') < 0)
			className = "it.milevo.app.redux.application." + className;
		try {
			Class cls = Class.forName(className);
			// Classes that are not internal frames are built with the Application and shown at
			// once. A Window that still has zero width is packed and centred on the frame first.
			if (!JInternalFrame.class.isAssignableFrom(cls)) {
				Object o = cls.getConstructor(Application.class).newInstance(this);
				if (o instanceof java.awt.Window && ((java.awt.Window) o).getWidth() <= 0) {
					((java.awt.Window) o).pack();
					((java.awt.Window) o).setLocationRelativeTo(externalFrame);
				}
				if (o instanceof Component)
					((Component) o).setVisible(true);
				return;
			}
			DetachSingleInternalWindowAction action = new DetachSingleInternalWindowAction(cls.getName(), this, cls,
					constructorParamClasses(cls));
			// Classes without getDefaultParameters get the Application as their only argument.
			try {
				cls.getMethod("getDefaultParameters");
			} catch (NoSuchMethodException e) {
				action.setConstructorParameters(new Object[] {this});
			}
			// the derivatives' availability is of one instrument: the user names it (the open one is brought forward)
			Vector<JInternalFrame> open = windowsManager.getWindowByClass(cls.getName());
			if (cls == DerivativesDispoWindow.class && (open == null || open.isEmpty())) {
				InsertSymbolDialog dialog = new InsertSymbolDialog(this, externalFrame, null);
				dialog.pack();
				dialog.setLocationRelativeTo(externalFrame);
				dialog.setVisible(true);
				dialog.onClose();
				String symbol = dialog.getText().trim();
				// A picked instrument id wins; otherwise the typed symbol is looked up. An empty
				// symbol, or one the lookup cannot match, stops here, with a warning only when
				// something was typed.
				String id = dialog.getInstrumentId() != null ? dialog.getInstrumentId()
						: symbol.length() == 0 ? null : getStockAnagManager().getInstrumentIdFromSymbol(symbol);
				if (id == null) {
					if (symbol.length() != 0)
						showMessageDialog(getResourceStringParameter("CODE1_WARNING", symbol));
					return;
				}
				// The window receives the Application, the typed symbol, the instrument id and a
				// null fourth argument.
				action.setConstructorParameters(new Object[] {this, symbol, id, null});
			}
			action.actionPerformed(null);
		} catch (Throwable e) {
			// Any failure, including a missing class, ends in one generic not-available message;
			// the detail goes only to the log.
			LoggingService.getDefaultLogger().logError(this, "Finestra " + className + " non disponibile: " + e);
			showMessageDialog(getResourceString("WINDOW_NOT_AVAILABLE"), getResourceString("WARNING_LABEL"));
		}
	}

	protected JMenuBar createMenubar() {
		JMenuBar mb = new JMenuBar();
		mb.setBackground(confBgColor);
		mb.setBorder(BorderFactory.createEmptyBorder());
		// The menubar string lists menu keys separated by whitespace, and each key names another
		// graphic string that holds that menu's items.
		String[] menuKeys = tokenize(getGraphicString("menubar"));
		for (int i = 0; i < menuKeys.length; i++) {
			JMenu m;
			if (menuKeys[i].equals("finestre")) {
				windowMenu = new ReduxWindowMenu(this);
				// The window menu gets the same bold version of the default font that createMenu
				// gives the other menus.
				windowMenu.setFont(new Font(defaultFont.getFontName(), Font.BOLD, defaultFont.getSize()));
				m = windowMenu;
			} else
				m = createMenu(menuKeys[i]);
			m.setForeground(outFgColor);
			mb.add(m);
		}
		return mb;
	}

	protected JMenu createMenu(String key) {
		String[] itemKeys = tokenize(getGraphicString(key));
		// The label comes from labelOf, so a key without a Label resource shows the key itself.
		JMenu menu = new JMenu(labelOf(key));
		menu.setBackground(confBgColor);
		menu.setForeground(confFgColor);
		menu.setFont(new Font(defaultFont.getFontName(), Font.BOLD, defaultFont.getSize()));
		for (int i = 0; i < itemKeys.length; i++) {
			// An item is a separator when it is "-", a submenu when its key has its own graphic
			// string, and otherwise an action item; submenus are built by this same method.
			if (itemKeys[i].equals("-")) {
				menu.addSeparator();
			} else if (getGraphicString(itemKeys[i]) != null) {
				menu.add(createMenu(itemKeys[i]));
			} else {
				JMenuItem mi = new JMenuItem(labelOf(itemKeys[i]));
				mi.setBackground(confBgColor);
				mi.setForeground(confFgColor);
				mi.setFont(defaultFont);
				// Items without a registered action stay visible but disabled.
				Action a = getAction(itemKeys[i]);
				if (a != null)
					mi.addActionListener(a);
				else
					mi.setEnabled(false);
				menu.add(mi);
			}
		}
		return menu;
	}

	protected String labelOf(String key) {
		// Example: key "file" shows the resource "fileLabel", or the word "file" itself when that
		// resource is missing.
		String label = getResourceString(key + "Label");
		return label != null ? label : key;
	}

	protected JToolBar createToolbar() {
		JToolBar tb = new JToolBar();
		tb.setBackground(backgroundColor);
		tb.setFloatable(false);
		tb.setMargin(new Insets(2, 2, 0, 2));
		tb.add(Box.createHorizontalStrut(5));
		String[] toolKeys = tokenize(getGraphicString("toolbar"));
		for (int i = 0; i < toolKeys.length; i++) {
			// A "-" becomes a separator with a 5-pixel strut on each side.
			if (toolKeys[i].equals("-")) {
				tb.add(Box.createHorizontalStrut(5));
				tb.addSeparator();
				tb.add(Box.createHorizontalStrut(5));
			} else {
				tb.add(createToolbarButton(toolKeys[i]));
			}
		}
		// Trailing glue keeps the buttons packed to the left.
		tb.add(Box.createHorizontalGlue());
		return tb;
	}

	protected JButton createToolbarButton(String key) {
		// Image keys are key_toolbar, key_over_toolbar and key_down_toolbar, each followed by the
		// skin. A missing image becomes an empty ImageIcon, never null.
		ImageIcon imgIcon = loadGraphicImageIcon(key + "_toolbar" + skin, true);
		JButton b = new JButton(imgIcon) {
			// Centring on the Y axis lines up buttons of different heights in the toolbar's row.
			public float getAlignmentY() { return 0.5f; }
		};
		addMouseOverListener(imgIcon, loadGraphicImageIcon(key + "_over_toolbar" + skin, true),
				loadGraphicImageIcon(key + "_down_toolbar" + skin, true), b);
		b.setBorderPainted(false);
		b.setRequestFocusEnabled(false);
		b.setMargin(new Insets(0, 0, 0, 0));
		b.setOpaque(false);
		// The tooltip falls back to the label text, and none is set when both are missing.
		String tip = getResourceString(key + "Tooltip");
		if (tip == null)
			tip = getResourceString(key + "Label");
		if (tip != null)
			b.setToolTipText(tip);
		// A key with no action gives a disabled button, as in the menus.
		Action a = getAction(key);
		if (a != null)
			b.addActionListener(a);
		else
			b.setEnabled(false);
		return b;
	}

	protected void setToolbarOn(boolean on) {
		isToolbarOn = on;
		if (toolbar != null)
			toolbar.setVisible(on);
	}

	public Action getAction(String cmd) {
		return commands.get(cmd);
	}

	public void addMouseOverListener(final Icon normal, final Icon over, final Icon down, final AbstractButton button) {
		// Icons are swapped by hand: over on enter, down on press, normal on exit. On release the
		// button shows over if the pointer is still inside, normal if not. Disabled buttons never
		// take the over or down icon.
		button.addMouseListener(new MouseAdapter() {
			public void mouseEntered(MouseEvent e) { if (over != null && button.isEnabled()) button.setIcon(over); }
			public void mouseExited(MouseEvent e) { button.setIcon(normal); }
			public void mousePressed(MouseEvent e) { if (down != null && button.isEnabled()) button.setIcon(down); }
			public void mouseReleased(MouseEvent e) { button.setIcon(button.getModel().isRollover() && over != null ? over : normal); }
		});
	}

	// ------------------------------------------------------------------------------------------
	// Sessione
	// ------------------------------------------------------------------------------------------

	public ReduxControlCenter getReduxControlCenter() {
		return reduxControlCenter;
	}

	public boolean getIsDisconnected() {
		return isDisconnected;
	}

	public void setIsDisconnected(boolean isDisconnected) {
		this.isDisconnected = isDisconnected;
	}

	public String recoverUserFromSession() {
		// The manager's user id is used once a manager exists; before that, the name kept at
		// session start.
		return userManager != null ? userManager.getUserid() : sessionUser;
	}

	public String getAuthFideuramUrl() {
		return authFideuramUrl;
	}

	public String getUserHash(String user) {
		return new LoginQtHashGenerator().getUsernameHash(user);
	}

	public String getPasswordHash(String password) {
		return new LoginQtHashGenerator().getPasswordHash(password);
	}

	public void showOtpSmsDialog(boolean deskCheck) {
		OtpSmsDialog dialog = new OtpSmsDialog(this, deskCheck, getResourceString("OTP_LABEL"), externalFrame);
		dialog.setLocationRelativeTo(externalFrame);
		dialog.setVisible(true);
	}

	public String createOtp() {
		try {
			// Errors are shown through handleException and give null; checkOtp likewise answers
			// false.
			return getCityMap().getUserHome().createOtp();
		} catch (Exception e) {
			handleException(e);
			return null;
		}
	}

	public boolean checkOtp(String otp) {
		try {
			return getCityMap().getUserHome().checkOtp(otp);
		} catch (Exception e) {
			handleException(e);
			return false;
		}
	}

	/**
	 * Riavvia la sessione con un nuovo utente (comando NEWUSER di LoginDialog), con utente e
	 * password del profilo che il suo accesso Alfabeto ha caricato.
	 */
	public boolean reconnectNewUser(String user, String password, boolean loadLastDesk) {
		try {
			// Order matters. Windows close before the old session ends, then the new session and
			// user manager come up. The old menus and actions are removed last, so
			// afterLoginInitialization builds new ones.
			windowsManager.closeAllWindows();
			reduxControlCenter.terminate();
			reduxControlCenter.startMeUp(user, password, null, reduxControlCenter.getUserAppConf().getCallId());
			sessionUser = user;
			createUserManager();
			userManager.login(user, password, null);
			removeMainUI();
			afterLoginInitialization(loadLastDesk);
			return true;
		} catch (Exception e) {
			handleException(e);
			return false;
		}
	}

	public boolean ccReconnectNewUser(String crmLoginId) {
		try {
			windowsManager.closeAllWindows();
			reduxControlCenter.terminate();
			// Same sequence as reconnectNewUser, with startMeUpCC and ccLogin; it always restores
			// the last desk and leaves sessionUser as it was.
			reduxControlCenter.startMeUpCC(crmLoginId, "");
			createUserManager();
			userManager.ccLogin(crmLoginId);
			removeMainUI();
			afterLoginInitialization(true);
			return true;
		} catch (Exception e) {
			handleException(e);
			return false;
		}
	}

	protected void removeMainUI() {
		// The toolbar leaves only this panel, and the menu bar leaves the frame. Clearing commands
		// then drops every action, so createActions must run again before menus or toolbar are
		// rebuilt.
		if (toolbar != null)
			remove(toolbar);
		externalFrame.setJMenuBar(null);
		commands.clear();
	}

	/**
	 * Navigazione per conto di un delegante: riavvia la sessione con ReduxControlCenter.startMeUpDelega.
	 */
	public boolean loginDelega(String customerIdDelegato, String usernameDelegante, String ccDelegante) {
		try {
			// Unlike the reconnects, it keeps the current menus and does not call terminate; it
			// only replaces userManager on the new session.
			windowsManager.closeAllWindows();
			reduxControlCenter.startMeUpDelega(customerIdDelegato, usernameDelegante, ccDelegante);
			createUserManager();
			return true;
		} catch (Exception e) {
			handleException(e);
			return false;
		}
	}

	public boolean checkJavaVersion() {
		// Any answer other than JVM_NOT_COMPATIBLE passes.
		return appVersionCheckerManager.checkCurrentJVMVersion() != AppVersionCheckerManager.JVM_NOT_COMPATIBLE;
	}

	/**
	 * Chiede conferma di uscita quando ci sono ordini vivi.
	 */
	public boolean checkLiveOrders() {
		// No order manager, or no cached orders, counts as nothing live and lets the exit go
		// ahead.
		if (orderManager == null || orderManager.getCachedOrders() == null || orderManager.getCachedOrders().getRowCount() == 0)
			return true;
		return showOptionDialog(null, getResourceString("LIVE_ORDERS_WARNING"), getResourceString("WARNING_LABEL"));
	}

	/**
	 * Uscita: salvataggio del desk (LogoutDialog), logout dal server e chiusura.
	 */
	public void exit() {
		it.milevo.app.redux.application.dialog.LogoutDialog dialog = new it.milevo.app.redux.application.dialog.LogoutDialog(
				this, externalFrame, getResourceString("LOGOUT_WARNING"), "Logout", null);
		dialog.setVisible(true);
		// Cancel keeps the client running. Otherwise the initialization info is written, the user
		// is logged out and the session is ended; the process exits even if ending the session
		// throws.
		if (dialog.gerResult() == it.milevo.app.redux.application.dialog.LogoutDialog.CANCEL)
			return;
		if (initializationInfo != null && configurationDataloader != null)
			configurationDataloader.writeInitializationInfo(initializationInfo);
		if (userManager != null)
			userManager.loguot();
		try {
			if (reduxControlCenter != null)
				reduxControlCenter.terminate();
		} catch (Exception e) {
			LoggingService.getDefaultLogger().logError(this, e);
		}
		System.exit(0);
	}

	/** Ora del server (ServerInfosHome), usata dal ClockManager per sincronizzarsi. */
	public long getServerCurrentTimeMillis() throws IWException {
		return getCityMap().getServerInfosHome().getCurrentTimeMillis();
	}

	/**
	 * Canale WideComm dei messaggi PTT del server (proprieta' redux.serverMessagesChannel).
	 */
	public int getServerMessagesChannel() {
		try {
			String channel = reduxControlCenter.getUserAppConf().getProperty("redux.serverMessagesChannel");
			// Example: " 7 " gives 7; a missing, blank or non-numeric value gives 0, which
			// startServices reads as no channel.
			return channel != null ? Integer.parseInt(channel.trim()) : 0;
		} catch (Exception e) {
			return 0;
		}
	}

	/** Vista del cliente dal profilo (redux.clientSubView: "IST", "MST" master, "SLV" slave). */
	public String getClientSubView() {
		try {
			String view = reduxControlCenter.getUserAppConf().getProperty("redux.clientSubView");
			// The profile value is used when present; without it, or on any error, the stored
			// field is returned.
			return view != null ? view : clientSubView;
		} catch (Exception e) {
			return clientSubView;
		}
	}

	public String getTimeZone() {
		// The JVM default zone, the same one the date formats are set to after login.
		return TimeZone.getDefault().getID();
	}

	/**
	 * Data e ora correnti del server: i campi data la riportano al giorno, e le finestre accettano
	 * come data "a" quella di oggi perche' precede quest'ora.
	 */
	public Date getTodayDate() {
		// The clock manager's server time is used when it has one; before login, or without it,
		// the local clock.
		Long serverTime = clockManager != null ? clockManager.getServerTime() : null;
		return new Date(serverTime != null ? serverTime.longValue() : System.currentTimeMillis());
	}

	public Date getYesterdayDate() {
		Calendar c = Calendar.getInstance();
		c.setTime(getTodayDate());
		// Calendar arithmetic keeps the time of day and crosses month and year boundaries.
		c.add(Calendar.DAY_OF_MONTH, -1);
		return c.getTime();
	}

	public String getLanguage() {
		return language;
	}

	public boolean isItalianLanguage() {
		return "IT".equalsIgnoreCase(language);
	}

	// ------------------------------------------------------------------------------------------
	// Gestori
	// ------------------------------------------------------------------------------------------

	public StockAnagManager getStockAnagManager() { return stockAnagManager; }
	public UserManager getUserManager() { return userManager; }
	public StockInfoManager getStockInfoManager() { return stockInfoManager; }
	public TickerPriceManager getTickerPriceManager() { return tickerPriceManager; }
	public BookManagerDispatcher getBookManager() { return bookManager; }
	public OrderEntryManager getOrderEntryManager() { return orderEntryManager; }
	public OrderManager getOrderManager() { return orderManager; }
	public PortafoglioManager getPortafoglioManager() { return portafoglioManager; }
	public NewsManager getNewsManager() { return newsManager; }
	public StatisticsManager getStatisticsManager() { return statisticsManager; }
	public RankingManager getRankingManager() { return rankingManager; }
	public ForexAnagManager getForexAnagManager() { return forexAnagManager; }
	public ForexOrderEntryManager getForexOrderEntryManager() { return forexOrderEntryManager; }
	public BasketManager getBasketManager() { return basketManager; }
	public ClockManager getClockManager() { return clockManager; }
	public PerfomanceManager getPerfomanceManager() { return perfomanceManager; }
	public TickerMaxMinManager getTickerMaxMinManager() { return tickerMaxMinManager; }
	public TickerMaxMinInstrManager getTickerMaxMinInstrManager() { return tickerMaxMinInstrManager; }
	public ITChartManager getITChartManager() { return itChartManager; }
	public AppVersionCheckerManager getAppVersionCheckerManager() { return appVersionCheckerManager; }
	public WindowsManager getWindowsManager() { return windowsManager; }
	public ConfigurationDataLoader getConfigurationDataloader() { return configurationDataloader; }
	public ConfigurationDataLoader getTemporaryConfigurationDataloader() { return temporaryConfigurationDataloader; }
	public ExternalSeriesService getExternalSeriesService() { return externalSeriesService; }

	public ResourcesMonitor getResourcesMonitor() {
		return reduxControlCenter.getUserAppConf().getResourcesMonitor();
	}

	// ------------------------------------------------------------------------------------------
	// Risorse
	// ------------------------------------------------------------------------------------------

	protected void loadResources() {
		// Any language other than IT, in any case, loads the English bundles.
		Locale locale = isItalianLanguage() ? Locale.ITALIAN : Locale.ENGLISH;
		resources = loadBundle(RESOURCES, locale);
		graphicResources = loadBundle(GRAPHIC_RESOURCES, locale);
		errorResources = loadBundle(ERROR_RESOURCES, locale);
		nonExecutionResources = loadBundle(NON_EXECUTION_RESOURCES, locale);
	}

	protected ResourceBundle loadBundle(String name, Locale locale) {
		try {
			return ResourceBundle.getBundle(name, locale);
		} catch (MissingResourceException e) {
			// A missing bundle is logged and kept as null, and lookups on it then return null.
			LoggingService.getDefaultLogger().logError(this, "Risorse " + name + " non trovate");
			return null;
		}
	}

	protected static String getString(ResourceBundle bundle, String key) {
		// A null bundle, a null key or a key the bundle lacks all give null, so callers test for
		// null rather than catch.
		if (bundle == null || key == null)
			return null;
		try {
			return bundle.getString(key);
		} catch (MissingResourceException e) {
			return null;
		}
	}

	public ResourceBundle getResourseBundle() {
		return resources;
	}

	/** Etichetta o messaggio; null se la chiave manca. */
	public String getResourceString(String key) {
		return getString(resources, key);
	}

	public String getResourceStringParameter(String key, Object parameter) {
		return getResourceStringMultiParameter(key, new Object[] {parameter});
	}

	public String getResourceStringMultiParameter(String key, Object[] parameters) {
		String pattern = getResourceString(key);
		// Example: a pattern "Symbol {0} unknown" with parameter XYZ gives "Symbol XYZ unknown"; a
		// missing key gives null, not the key. MessageFormat treats a single quote as an escape,
		// so an apostrophe in a pattern must be doubled.
		return pattern == null ? null : MessageFormat.format(pattern, parameters);
	}

	public String getResourseError(String key) {
		return getString(errorResources, key);
	}

	public String getResourseErrorParameter(String key, Number parameter) {
		// The number is formatted through MessageFormat, which groups its digits by the default
		// locale.
		String pattern = getResourseError(key);
		return pattern == null ? null : MessageFormat.format(pattern, new Object[] {parameter});
	}

	public String getResourseNonExecution(String key) {
		String s = getString(nonExecutionResources, key);
		// Unlike the other lookups, a missing key returns the key itself.
		return s != null ? s : key;
	}

	public String getGraphicString(String key) {
		return getString(graphicResources, key);
	}

	public String[] tokenize(String input) {
		if (input == null)
			return new String[0];
		// Splits on any whitespace; null gives an empty array, so a missing menu or toolbar string
		// gives an empty menu or toolbar.
		StringTokenizer t = new StringTokenizer(input);
		String[] result = new String[t.countTokens()];
		for (int i = 0; i < result.length; i++)
			result[i] = t.nextToken();
		return result;
	}

	/** URL di una risorsa (suono, pagina): percorso indicato dalla stringa grafica o nome file. */
	public URL getResource(String key) {
		String name = getGraphicString(key);
		if (name == null)
			name = key;
		// Looked up first under the resources folder, then as an absolute class-path name.
		// Example: "beep.wav" with no graphic entry is tried as resources/beep.wav, then as
		// /beep.wav.
		URL url = Application.class.getResource(RESOURCES_PATH + name);
		if (url == null)
			url = Application.class.getResource(name.startsWith("/") ? name : "/" + name);
		return url;
	}

	/** Immagine per identificativo: resources/images/<id>.gif (o il file indicato dalla stringa grafica). */
	public ImageIcon getImage(String id) {
		if (id == null)
			return null;
		ImageIcon icon = images.get(id);
		// The cached icon object is shared by every caller that asks for the same id.
		if (icon == null) {
			icon = loadImageIcon(id, false);
			if (icon != null)
				images.put(id, icon);
		}
		return icon;
	}

	public ImageIcon loadImageIcon(String name, boolean fromGraphic) {
		// With fromGraphic the graphic string names the file; without it, or when that entry is
		// missing, the name plus .gif is used.
		String file = fromGraphic ? getGraphicString(name) : null;
		if (file == null)
			file = name + ".gif";
		URL url = Application.class.getResource(RESOURCES_PATH + "images/" + file);
		if (url == null) {
			if (DEBUG)
				LoggingService.getDefaultLogger().logDebug(this, "Immagine non trovata: " + file);
			return null;
		}
		return new ImageIcon(url);
	}

	public ImageIcon loadGraphicImageIcon(String name, boolean fromGraphic) {
		ImageIcon icon = loadImageIcon(name, fromGraphic);
		// An empty ImageIcon keeps buttons from getting a null icon; its width is -1, so paint
		// code that checks for a positive width skips it.
		return icon != null ? icon : new ImageIcon();
	}

	public ImageIcon getBackgroundGif(String name) {
		if (name == null || name.equals(UserSetup.NONE_GIF))
			return null;
		// An existing file path wins over an image id of the same name, and NONE_GIF means no
		// image at all.
		File f = new File(name);
		if (f.exists())
			return new ImageIcon(f.getAbsolutePath());
		return getImage(name);
	}

	public String getExceptionCode(Exception e) {
		// Example: an ApplicationException with error code 12 maps to ERROR_12, the key
		// handleException looks up in the error bundle; any other kind of exception maps to the
		// system code.
		if (e instanceof ApplicationException)
			return "ERROR_" + ((ApplicationException) e).getErrorCode();
		if (e instanceof IWException)
			return "ERROR_" + ((IWException) e).getCode();
		return "ERROR_" + IWException.CODE_SYSTEM_EXCEPTION;
	}

	public String getHelpUrl() {
		String url = System.getProperty("redux.helpIndexUrl");
		// Without redux.helpIndexUrl the address is redux.host, then redux.home (default "/"),
		// then help/index.htm.
		if (url == null)
			url = System.getProperty("redux.host", "") + System.getProperty("redux.home", "/") + "help/index.htm";
		return url;
	}

	public String getSkin() {
		return skin;
	}

	// ------------------------------------------------------------------------------------------
	// Formati
	// ------------------------------------------------------------------------------------------

	protected void initFormats() {
		// Italian symbols, a comma for decimals and a dot for grouping, are the starting point;
		// decimalSymbols must be set before the formats below are built.
		decimalSymbols = new DecimalFormatSymbols(Locale.ITALY);
		decimal2digitFormat = decimalFormat(2, 2);
		decimal3digitFormat = decimalFormat(3, 3);
		decimal4digitFormat = decimalFormat(4, 4);
		decimal5digitFormat = decimalFormat(5, 5);
		decimal1MinDigitFormat = decimalFormat(1, 5);
		decimal2MinDigitFormat = decimalFormat(2, 5);
		decimal3MinDigitFormat = decimalFormat(3, 5);
		decimal4MinDigitFormat = decimalFormat(4, 5);
		decimal5MinDigitFormat = decimalFormat(5, 6);
		decimalMaxMin2digitFormat = decimalFormat(0, 2);
		integerFormat = decimalFormat(0, 0);
		numberFormat = decimalFormat(0, 6);
	}

	protected DecimalFormat decimalFormat(int min, int max) {
		// Example: decimalFormat(2, 5) with Italian symbols prints 1234.5 as 1.234,50 and 0.123456
		// as 0,12346.
		DecimalFormat f = new DecimalFormat("#,##0", decimalSymbols);
		f.setMinimumFractionDigits(min);
		f.setMaximumFractionDigits(max);
		return f;
	}

	public void reloadDecimalFormat() {
		// initFormats resets to Italian symbols, and setUserFormatProperties then puts the user's
		// separators back.
		initFormats();
		setUserFormatProperties();
	}

	/**
	 * Applica i separatori decimali e delle migliaia scelti dall'utente.
	 */
	public void setUserFormatProperties() {
		if (userSetup != null) {
			decimalSymbols = new DecimalFormatSymbols(Locale.ITALY);
			decimalSymbols.setDecimalSeparator(userSetup.getIntDecimalChar());
			decimalSymbols.setGroupingSeparator(userSetup.getIntThousandChar());
			// initFormats replaces decimalSymbols with new Italian ones, so the user's symbols are
			// kept aside, restored afterwards and pushed into every format. The formats are new
			// objects, so a format fetched earlier keeps the old separators.
			DecimalFormatSymbols symbols = decimalSymbols;
			initFormats();
			decimalSymbols = symbols;
			DecimalFormat[] all = {decimal2digitFormat, decimal3digitFormat, decimal4digitFormat, decimal5digitFormat,
				decimal1MinDigitFormat, decimal2MinDigitFormat, decimal3MinDigitFormat, decimal4MinDigitFormat,
				decimal5MinDigitFormat, decimalMaxMin2digitFormat, (DecimalFormat) integerFormat, (DecimalFormat) numberFormat};
			for (int i = 0; i < all.length; i++)
				all[i].setDecimalFormatSymbols(symbols);
		}
	}

	public DataFormat getDataFormat(String name) { return dataFormats.get(name); }
	public DecimalFormat getDecimal1MinDigitFormat() { return decimal1MinDigitFormat; }
	public DecimalFormat getDecimal2digitFormat() { return decimal2digitFormat; }
	public DecimalFormat getDecimal2MinDigitFormat() { return decimal2MinDigitFormat; }
	public DecimalFormat getDecimal3digitFormat() { return decimal3digitFormat; }
	public DecimalFormat getDecimal3MinDigitFormat() { return decimal3MinDigitFormat; }
	public DecimalFormat getDecimal4digitFormat() { return decimal4digitFormat; }
	public DecimalFormat getDecimal4MinDigitFormat() { return decimal4MinDigitFormat; }
	public DecimalFormat getDecimal5digitFormat() { return decimal5digitFormat; }
	public DecimalFormat getDecimal5MinDigitFormat() { return decimal5MinDigitFormat; }
	public DecimalFormat getDecimalMaxMin2digitFormat() { return decimalMaxMin2digitFormat; }
	public DecimalFormat getDecimalMin2digitFormat() { return decimal2MinDigitFormat; }
	public DecimalFormat getDecimalMin3digitFormat() { return decimal3MinDigitFormat; }
	public DecimalFormat getDecimalMin4digitFormat() { return decimal4MinDigitFormat; }
	public DecimalFormat getDecimalMin5digitFormat() { return decimal5MinDigitFormat; }
	public NumberFormat getIntegerFormat() { return integerFormat; }
	public NumberFormat getNumberFormat() { return numberFormat; }
	public SimpleDateFormat getDateFormat() { return dateFormat; }
	public SimpleDateFormat getLongTimeFormat() { return longTimeFormat; }
	public SimpleDateFormat getShortTimeFormat() { return shortTimeFormat; }
	public SimpleDateFormat getMonthTimeFormat() { return monthTimeFormat; }
	public SimpleDateFormat getMonthDateFormat() { return monthDateFormat; }
	public SimpleDateFormat getVsoTimeFormat() { return vsoTimeFormat; }

	/** Numero di decimali del tick dello strumento (campo TICK dell'anagrafica). */
	protected int tickDigits(DataI anag) {
		Object tick = anag != null ? anag.getFieldValue(StockAnagDataFormatConstant.TICK_INDEX) : null;
		if (tick instanceof Number) {
			// Example: a tick of 0.005 gives scale 3. A tick of 10 strips to 1E+1, scale -1, which
			// is raised to 0. A missing or non-numeric tick gives 2.
			int scale = new BigDecimal(tick.toString()).stripTrailingZeros().scale();
			return Math.max(0, scale);
		}
		return 2;
	}

	public DecimalFormat getDecimalMinDigitFormat(DataI anag) {
		// Example: tick scale 3 gives 3 to 5 decimals, scale 6 gives exactly 6, and scale 0 gives
		// 2 to 5. A new format is built on every call, with the current symbols.
		int digits = Math.max(2, tickDigits(anag));
		return decimalFormat(digits, Math.max(digits, 5));
	}

	public DecimalFormat getNumberFormatFromAnag(DataI anag) {
		// Same digit count as above but fixed: scale 3 always shows exactly 3 decimals, and never
		// fewer than 2 are shown.
		int digits = Math.max(2, tickDigits(anag));
		return decimalFormat(digits, digits);
	}

	public TableFormat getTableFormat(String name) {
		TableFormat tf = tableFormats.get(name);
		// Loaded once per name and cached; a missing or failed load is not cached and is tried
		// again on the next call.
		if (tf == null && configurationDataloader != null) {
			try {
				tf = configurationDataloader.loadTableFormat(name);
				if (tf != null)
					tableFormats.put(name, tf);
			} catch (Exception e) {
				LoggingService.getDefaultLogger().logError(this, "TableFormat " + name + ": " + e);
			}
		}
		return tf;
	}

	/** Formato della watchlist: quello del client salvato nella composizione, o quello di base. */
	public TableFormat getWatchListTableFormat(String watchlistName) {
		TableFormat tf = tableFormats.get("Watchlist" + watchlistName);
		if (tf != null)
			return tf;
		TableFormat base = getTableFormat("Watchlist");
		if (base == null)
			return null;
		// Each watchlist gets its own clone of the base format. The clone is merged with the
		// client format saved in that watchlist's composition and cached under Watchlist plus its
		// name. configureTableFormat skips writing keys with that prefix.
		tf = (TableFormat) base.clone();
		if (watchlistsCompositions != null && watchlistsCompositions.getClientWLTableFormat(watchlistName) != null)
			tf.merge(watchlistsCompositions.getClientWLTableFormat(watchlistName));
		tableFormats.put("Watchlist" + watchlistName, tf);
		return tf;
	}

	public TableFormat getBookFcTableFormat(String templateName) {
		return templateTableFormat("BookFc", templateName);
	}

	public TableFormat getStockPfTableFormat(String templateName) {
		return templateTableFormat("StockPf", templateName);
	}

	protected TableFormat templateTableFormat(String base, String templateName) {
		// A null template gives a new, uncached clone on every call; a named one is cloned once
		// and cached under base plus name.
		TableFormat tf = templateName != null ? tableFormats.get(base + templateName) : null;
		if (tf == null) {
			TableFormat b = getTableFormat(base);
			if (b == null)
				return null;
			tf = (TableFormat) b.clone();
			if (templateName != null)
				tableFormats.put(base + templateName, tf);
		}
		return tf;
	}

	/**
	 * Registra il formato di tabella modificato, lo salva e lo ricarica nelle altre finestre dello
	 * stesso tipo.
	 */
	public void configureTableFormat(String windowName, String tableFormatName, TableFormat tableFormat, JInternalFrame source) {
		tableFormats.put(tableFormatName, tableFormat);
		// Watchlist formats are kept in memory only; the others are written through the loader
		// when there is one.
		if (configurationDataloader != null && !tableFormatName.startsWith("Watchlist"))
			configurationDataloader.writeTableFormat(tableFormatName, tableFormat);
		Vector<JInternalFrame> all = windowsManager.getAllWindows();
		for (int i = 0; all != null && i < all.size(); i++) {
			JInternalFrame f = all.elementAt(i);
			// Other windows with the same internal name reload the format; the source window is
			// not reloaded.
			if (f != source && f instanceof InternalWindow && windowName != null
					&& windowName.equals(((InternalWindow) f).getInternalName()))
				((InternalWindow) f).reloadTableFormat();
		}
	}

	public String getColumnShortDescription(Integer fieldNid, String dataTableName) {
		return getColumnShortDescription(fieldNid, -1, dataTableName);
	}

	/**
	 * Descrizione breve della colonna del campo (nid del MessageDictionary) nella tabella del
	 * DataStore, dai metadati della tabella; con row >= 0 il suffisso [row]. Null se non c'e'.
	 */
	public String getColumnShortDescription(Integer fieldNid, int row, String dataTableName) {
		try {
			it.milevo.app.redux.message.Field field = it.milevo.app.redux.message.MessageDictionary.getField(fieldNid);
			if (field == null)
				return null;
			// An unknown field nid, or any error in the lookup, gives null.
			return row < 0 ? reduxControlCenter.utility.getDataTableFieldShortDescription(dataTableName, field.getId())
					: reduxControlCenter.utility.getDataTableFieldShortDescription(dataTableName, field.getId(), row);
		} catch (Exception e) {
			return null;
		}
	}

	/** Orari Reuters ("pach") abilitati dal profilo (redux.useReutersPach). */
	public boolean useReutersPach() {
		return booleanProperty("redux.useReutersPach", false);
	}

	public Hashtable getDefaultBookColumnPos() {
		return columnPositions(getTableFormat("Book"));
	}

	public Hashtable getDefaultContractColumnPos() {
		return columnPositions(getTableFormat("Contract"));
	}

	protected Hashtable columnPositions(TableFormat tf) {
		Hashtable result = new Hashtable();
		if (tf != null) {
			// Example: columns Bid and Ask map Bid to 0 and Ask to 1; a missing format gives an
			// empty table.
			for (int i = 0; i < tf.getColumnCount(); i++)
				result.put(tf.getColumn(i).getColumnName(), Integer.valueOf(i));
		}
		return result;
	}

	// ------------------------------------------------------------------------------------------
	// Aspetto: colori, font, evidenziazione
	// ------------------------------------------------------------------------------------------

	protected Color graphicColor(String key, Color def) {
		String s = getGraphicString(key);
		if (s == null)
			return def;
		try {
			// Color.decode reads the 0x, # and plain decimal forms; a malformed entry falls back
			// to def, just like a missing one.
			return Color.decode(s.trim());
		} catch (NumberFormatException e) {
			return def;
		}
	}

	/**
	 * Imposta i colori dell'interfaccia dal layout (skin) indicato: ColorBackground_<v>,
	 * ColorMiddleBackground_<v>, ColorBackground2_<v>, ColorCFG_<v>, ...
	 */
	public void setLayoutColors(String version) {
		if (version == null)
			version = "1";
		skin = version;
		// Colours fall back along a chain, middle background to background and background 2 to
		// middle, so a skin with only ColorBackground still colours everything.
		backgroundColor = graphicColor("ColorBackground_" + version, Color.decode("0xD4D4D4"));
		background1Color = graphicColor("ColorMiddleBackground_" + version, backgroundColor);
		background2Color = graphicColor("ColorBackground2_" + version, background1Color);
		foregroundColor = graphicColor("ColorHFG_" + version, Color.black);
		confBgColor = graphicColor("ColorCFG_" + version, backgroundColor);
		confFgColor = foregroundColor;
		outFgColor = foregroundColor;
		confLine1Color = graphicColor("ColorODD_" + version, Color.white);
		confLine2Color = graphicColor("ColorEVEN_" + version, confBgColor);
		// Without an entry, the desk is a darker shade of the background.
		deskBackgroundColor = graphicColor("ColorDeskBackground_" + version, backgroundColor.darker());
		desk2BackgroundColor = deskBackgroundColor;
		deselTabColor = background1Color;
		gridBookColor = graphicColor("ColorBookBG_" + version, Color.gray);
		// The up variant of the book grid colour is always a brighter shade of it.
		gridBookColorUp = gridBookColor.brighter();
		gtColor = background2Color;
		componentsForegroundColor = foregroundColor;
		borderColor = Color.gray;
		String fontName = getGraphicString("CFont_" + version);
		String size = getGraphicString("sizeCFont_" + version);
		if (size != null) {
			try {
				fontSize = Integer.valueOf(size.trim());
			} catch (NumberFormatException e) {
				// resta la dimensione corrente
			}
		}
		// The font is always plain; its size is the skin's, or the current fontSize when the skin
		// gives none.
		defaultFont = new Font(fontName != null ? fontName : "SansSerif", Font.PLAIN, fontSize.intValue());
		setBackground(backgroundColor);
		// desktopPane is still null during the constructor's first call, so only later calls
		// recolour the desk.
		if (desktopPane != null) {
			desktopPane.setBackground(deskBackgroundColor);
			scroller.getViewport().setBackground(deskBackgroundColor);
		}
	}

	public Color getBackgroundColor() { return backgroundColor; }
	public Color getBackground1Color() { return background1Color; }
	public Color getBackground2Color() { return background2Color; }
	public Color getForegroundColor() { return foregroundColor; }
	public Color getConfBackgroundColor() { return confBgColor; }
	public Color getConfForegroundColor() { return confFgColor; }
	public Color getConfLine1Color() { return confLine1Color; }
	public Color getConfLine2Color() { return confLine2Color; }
	public Color getDeskBackgroundColor() { return deskBackgroundColor; }
	public Color getDesk2BackgroundColor() { return desk2BackgroundColor; }
	public Color getDeselTabColor() { return deselTabColor; }
	public Color getGridBookColor() { return gridBookColor; }
	public Color getGridBookColorUp() { return gridBookColorUp; }
	public Color getGTColor() { return gtColor; }
	public Color getComponentsForegroundColor() { return componentsForegroundColor; }
	public Color getBorderColor() { return borderColor; }
	public Color getInitBgColor() { return initBgColor; }
	public Color getInitBg1Color() { return initBg1Color; }
	public Color getInitFgColor() { return initFgColor; }
	public Color getInitDeskColor() { return initDeskColor; }
	public Color getInitDeselTabColor() { return initDeselTabColor; }
	public Font getDefaultFont() { return defaultFont; }
	public Integer getFontSize() { return fontSize; }
	public Cursor getModifyCursor() { return modifyCursor; }
	public Cursor getMultiModifyCursor() { return multiModifyCursor; }
	public FontsColors getFontsColors() { return fontsColors; }
	public FontsColors getDefaultFontsColors() { return defaultFontsColors; }

	public void writeFontsColors() {
		if (configurationDataloader != null)
			configurationDataloader.writeFontsColors(fontsColors);
	}

	/** Ricarica la grafica delle finestre con il nome indicato. */
	public void reloadGraphic(String windowName, String templateName) {
		Vector<JInternalFrame> all = windowsManager.getAllWindows();
		for (int i = 0; all != null && i < all.size(); i++) {
			JInternalFrame f = all.elementAt(i);
			// A null windowName reloads every internal window.
			if (f instanceof InternalWindow && (windowName == null || windowName.equals(((InternalWindow) f).getInternalName())))
				((InternalWindow) f).reloadGraphics();
		}
	}

	public void reloadAllGraphic() {
		reloadGraphic(null, null);
	}

	public void changeHighlighterStatus(boolean enabled, boolean monocromatic) {
		// Stored for getHighlighterStatus and getHighlighterMonocromatic, and pushed to every open
		// window through the windows manager.
		highlighterStatus = enabled;
		highlighterMonocromatic = monocromatic;
		windowsManager.setAllHighlighterEnabled(enabled, monocromatic);
	}

	public boolean getHighlighterStatus() { return highlighterStatus; }
	public boolean getHighlighterMonocromatic() { return highlighterMonocromatic; }

	/** Sfondo del desktop: immagine (o nessuna) e colore uniforme. */
	public void setBackgroundGif(ImageIcon gif, Color color) {
		backgroundGif = gif;
		// A null colour keeps the current desk colour. The image is replaced every time, so
		// passing null removes it.
		if (color != null) {
			deskBackgroundColor = color;
			desktopPane.setBackground(color);
			scroller.getViewport().setBackground(color);
		}
		desktopPane.repaint();
	}

	/** Keeps the layout style; a new one puts its colour (the one the preview shows) on the desktop as its uniform background. */
	public void setLayoutStyle(UserSetup pUserSetup, String pStyle) {
		// Only a change of style recolours the desk and switches on the uniform background;
		// choosing the current style again keeps the user's colour or image.
		if (!pStyle.equals(pUserSetup.getLayoutStyle())) {
			Color c = Color.decode(getGraphicString("ColorBg_" + pStyle));
			setBackgroundGif(null, c);
			pUserSetup.setUniformColor(c.getRGB());
			pUserSetup.setUniformBackgroundON(true);
		}
		pUserSetup.setLayoutStyle(pStyle);
	}

	/**
	 * Sceglie un'immagine di sfondo da file: aggiorna il campo del percorso e la combo.
	 */
	public ImageIcon actionOpenGif(JTextField pathField, JComboBox combo) {
		JFileChooser chooser = new JFileChooser();
		// Cancel returns null and leaves the field and combo as they were. The chosen path is
		// added to the combo even when it is already listed.
		if (chooser.showOpenDialog(this) != JFileChooser.APPROVE_OPTION)
			return null;
		File f = chooser.getSelectedFile();
		if (pathField != null)
			pathField.setText(f.getAbsolutePath());
		if (combo != null) {
			combo.addItem(f.getAbsolutePath());
			combo.setSelectedItem(f.getAbsolutePath());
		}
		return new ImageIcon(f.getAbsolutePath());
	}

	// ------------------------------------------------------------------------------------------
	// Desktop e finestre
	// ------------------------------------------------------------------------------------------

	public ReduxDesktopPane getDesktopPane() { return desktopPane; }
	public JFrame getExternalFrame() { return externalFrame; }

	public Dimension getDesktopPaneDimension() {
		return desktopPane.getSize();
	}

	public Dimension getScrollerSize() {
		return scroller.getSize();
	}

	public void addIconifiedWindow(final JInternalFrame frame) {
		windowsManager.addIconifiedWindow(frame);
		// la finestra ridotta a icona si nasconde (InternalWindow) e con essa la sua icona sul
		// desktop: l'icona torna visibile
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				// Runs later on the event thread, after the current event, so the check sees the
				// frame once the hiding has happened.
				if (frame.isIcon())
					frame.getDesktopIcon().setVisible(true);
			}
		});
	}

	public void removeIconifiedWindow(JInternalFrame frame) {
		windowsManager.removeIconifiedWindow(frame);
	}

	/** Mette la finestra sul desktop, posizionata secondo il desk salvato, altrimenti a cascata. */
	public void locateInternalWindow(JInternalFrame window, WindowInfo wi) {
		desktopPane.add(window);
		if (wi != null) {
			// A saved size is applied before the position. A new window is packed only when it has
			// no size yet, and is then cascaded.
			if (wi.getDimension() != null)
				window.setSize(wi.getDimension());
			windowsManager.locate(window, wi.getX(), wi.getY());
		} else {
			if (window.getWidth() <= 0 || window.getHeight() <= 0)
				window.pack();
			windowsManager.locateCascade(window);
		}
		showOnDesktop(window);
	}

	public void locateOnCenterInternalWindow(JInternalFrame window) {
		desktopPane.add(window);
		// A window without a size is packed before the windows manager centres it.
		if (window.getWidth() <= 0 || window.getHeight() <= 0)
			window.pack();
		windowsManager.locateOnCenter(window);
		showOnDesktop(window);
	}

	public void locateOnCenterDialogWindow(JInternalFrame window) {
		locateOnCenterInternalWindow(window);
		try {
			// Selected a second time after showOnDesktop, here also when iconified; a veto leaves
			// it unselected.
			window.setSelected(true);
		} catch (Exception e) {
			// la finestra resta non selezionata
		}
	}

	public void locateToPointInternalWindow(JInternalFrame window, Point p) {
		desktopPane.add(window);
		// The window keeps its current size; only its position is set.
		windowsManager.locate(window, p.x, p.y);
		showOnDesktop(window);
	}

	/** Rende visibile e porta davanti una finestra gia' aggiunta al desktop. */
	protected void showOnDesktop(JInternalFrame window) {
		if (window.getWidth() <= 0 || window.getHeight() <= 0)
			window.pack();
		window.setVisible(true);
		window.moveToFront();
		// An iconified frame is not selected, and a veto leaves the window unselected without any
		// message.
		try {
			if (!window.isIcon())
				window.setSelected(true);
		} catch (Exception e) {
			// la finestra resta non selezionata
		}
	}

	public void detachLinkedWindows(Vector linkedWindows, InternalWindow owner) {
		// Each linked window opens through openWindow with owner as its owner; names that are not
		// known are skipped.
		for (int i = 0; linkedWindows != null && i < linkedWindows.size(); i++)
			openWindow((WindowInfo) linkedWindows.elementAt(i), owner);
	}

	/**
	 * Vero se il rettangolo (coordinate dello schermo) di una cella della finestra non e' del
	 * tutto coperto da un'altra finestra che le sta davanti: solo allora la cella va aggiornata.
	 */
	public boolean checkZOrder(InternalWindow window, Rectangle r) {
		JInternalFrame[] frames = desktopPane.getAllFrames();
		// Lower indexes in the desktop are nearer the front, so only frames with a smaller index
		// can cover this one. Example: a cell at (100,100) sized 50 by 20 is hidden by a front
		// frame at (80,90) sized 200 by 100. A partial overlap still returns true.
		int myIndex = desktopPane.getIndexOf(window);
		for (int i = 0; i < frames.length; i++) {
			JInternalFrame f = frames[i];
			if (f == window || !f.isShowing() || f.isIcon() || desktopPane.getIndexOf(f) >= myIndex)
				continue;
			Point p = f.getLocationOnScreen();
			if (new Rectangle(p.x, p.y, f.getWidth(), f.getHeight()).contains(r))
				return false;
		}
		return true;
	}

	/** Modalita' di trascinamento di UserSetup: 1 solo il contorno, altrimenti la finestra intera. */
	public void setDragMode(int mode) {
		desktopPane.setDragMode(mode == 1 ? JDesktopPane.OUTLINE_DRAG_MODE : JDesktopPane.LIVE_DRAG_MODE);
	}

	public boolean isDoubleScreen() {
		// A headless environment has no screen devices to ask about.
		if (GraphicsEnvironment.isHeadless())
			return false;
		return GraphicsEnvironment.getLocalGraphicsEnvironment().getScreenDevices().length > 1;
	}

	public void actionOpenDesk() {
		JFileChooser chooser = new JFileChooser(configurationDataloader != null ? configurationDataloader.getConfigurationFolderPath() : null);
		if (chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION)
			actionReOpenDesk(chooser.getSelectedFile().getAbsolutePath());
	}

	public void actionReOpenDesk(String path) {
		try {
			// The new desk is read before anything closes, so a file that fails to load leaves the
			// current windows open.
			WindowsInfo wsi = configurationDataloader.loadWindowsInfo(new File(path));
			windowsManager.closeAllWindows();
			openWindows(wsi);
			currentDeskFile = new File(path);
			rememberDesk(currentDeskFile);
		} catch (Exception e) {
			handleException(e);
		}
	}

	protected File currentDeskFile;

	/** Salva il desk corrente; restituisce JFileChooser.APPROVE_OPTION quando e' salvato. */
	public int actionSaveDesk() {
		if (currentDeskFile == null) {
			// Without a current file, the name is built from the configuration folder, the user's
			// external id and DEFAULT_DESK_NAME, and its folder is created.
			String folder = configurationDataloader != null ? configurationDataloader.getConfigurationFolderPath() : "";
			currentDeskFile = new File(folder + (userManager != null ? userManager.getExternalId() : "")
					+ ConfigurationDataLoader.DEFAULT_DESK_NAME);
			currentDeskFile.getParentFile().mkdirs();
		}
		windowsManager.saveAll(currentDeskFile, this);
		rememberDesk(currentDeskFile);
		// Always APPROVE_OPTION, since no dialog is shown.
		return JFileChooser.APPROVE_OPTION;
	}

	public void actionSaveAsDesk() {
		JFileChooser chooser = new JFileChooser(configurationDataloader != null ? configurationDataloader.getConfigurationFolderPath() : null);
		// Cancel keeps the current desk file.
		if (chooser.showSaveDialog(this) == JFileChooser.APPROVE_OPTION) {
			currentDeskFile = chooser.getSelectedFile();
			windowsManager.saveAll(currentDeskFile, this);
			rememberDesk(currentDeskFile);
		}
	}

	public boolean checkFreeze(String windowClassName, boolean freeze) {
		Vector<JInternalFrame> v = windowsManager.getWindowByClass(windowClassName);
		// Every window the manager lists for that class name is cast to InternalWindow; the result
		// is always true.
		for (int i = 0; v != null && i < v.size(); i++)
			((InternalWindow) v.elementAt(i)).checkFreeze(freeze);
		return true;
	}

	public boolean checkWLFreeze(String watchlistName, boolean freeze) {
		Vector<JInternalFrame> v = windowsManager.getWindowByClass(WatchlistWindow.class.getName());
		for (int i = 0; v != null && i < v.size(); i++) {
			WatchlistWindow w = (WatchlistWindow) v.elementAt(i);
			// Only watchlist windows showing the named list change; a null name matches none.
			if (watchlistName != null && watchlistName.equals(w.getWatchlistName()))
				w.checkFreeze(freeze);
		}
		return true;
	}

	/** Vero se una finestra della classe data sta ancora inizializzando. */
	public boolean checkInitialization(String windowClassName) {
		// True as soon as one window of the class reports it is still initializing; a null class
		// name gives false.
		if (windowClassName == null)
			return false;
		Vector<JInternalFrame> v = windowsManager.getWindowByClass(windowClassName);
		for (int i = 0; v != null && i < v.size(); i++) {
			if (v.elementAt(i) instanceof InternalWindow && ((InternalWindow) v.elementAt(i)).checkInitialization())
				return true;
		}
		return false;
	}

	public InitializationInfo getInitializationInfo() {
		return initializationInfo;
	}

	public void flushInitializationInfo() {
		// Nothing is written before login, when the user's loader does not exist yet.
		if (configurationDataloader != null && initializationInfo != null)
			configurationDataloader.writeInitializationInfo(initializationInfo);
	}

	// ------------------------------------------------------------------------------------------
	// Dialoghi, messaggi, suoni
	// ------------------------------------------------------------------------------------------

	protected Frame dialogOwner() {
		return externalFrame;
	}

	public void showMessageDialog(String text) {
		showMessageDialog(text, getResourceString("WARNING_LABEL"));
	}

	public void showMessageDialog(String text, String title) {
		showMessageDialog(text, title, null, true);
	}

	public void showMessageDialog(String text, boolean isModal) {
		showMessageDialog(text, getResourceString("WARNING_LABEL"), null, isModal);
	}

	public void showMessageDialog(String text, String title, Dimension dim, boolean isModal) {
		MessageDialog dialog = new MessageDialog(this, dialogOwner(), title, text, dim, isModal);
		dialog.setVisible(true);
	}

	public void showMessageDialog(Object textOrPane, String title, Dimension dim) {
		MessageDialog dialog = textOrPane instanceof JTextPane
				? new MessageDialog(this, dialogOwner(), title, (JTextPane) textOrPane, dim, true)
				: new MessageDialog(this, dialogOwner(), title, String.valueOf(textOrPane), dim, true);
		dialog.setVisible(true);
	}

	public boolean showOptionDialog(Component parent, String text, String title) {
		return showOptionDialog(parent, text, title, getResourceString("YES_LABEL"), getResourceString("NO_LABEL"), null);
	}

	public boolean showOptionDialog(Component parent, String text, String title, String yes, String no, Dimension dim) {
		OptionDialog dialog = new OptionDialog(this, dialogOwner(), text, title, yes, no, dim);
		dialog.setVisible(true);
		return dialog.gerResult();
	}

	public boolean showOptionDialog(JTextPane pane, String title, Dimension dim) {
		OptionDialog dialog = new OptionDialog(this, dialogOwner(), pane, title, getResourceString("YES_LABEL"),
				getResourceString("NO_LABEL"), dim);
		dialog.setVisible(true);
		return dialog.gerResult();
	}

	public boolean showOptionDialog(Component parent, Object textOrPane, String title, Dimension dim) {
		if (textOrPane instanceof JTextPane)
			return showOptionDialog((JTextPane) textOrPane, title, dim);
		return showOptionDialog(parent, String.valueOf(textOrPane), title, getResourceString("YES_LABEL"),
				getResourceString("NO_LABEL"), dim);
	}

	/** Conferma di cancellazione ordini; senza conferma richiesta dall'utente restituisce true. */
	public boolean showCancelOrderDialog(String text, String title, Object dim) {
		// When the user has turned the cancel message off, cancellation goes ahead without asking;
		// dim is used only when it is a Dimension.
		if (userSetup != null && !userSetup.getShowCancelMsg())
			return true;
		return showOptionDialog(null, text, title, getResourceString("YES_LABEL"), getResourceString("NO_LABEL"),
				dim instanceof Dimension ? (Dimension) dim : null);
	}

	public void showAllarmDialog(AllarmConditionWindow window, AllarmCondition condition, JTextPane pane, String title,
			Dimension dim, LinkedHashMap<String, File> soundMap) {
		AllarmDialog dialog = new AllarmDialog(this, window, dialogOwner(), pane, title, getResourceString("OK_BTN_LABEL"),
				getResourceString("CANCEL_BTN_LABEL"), getResourceString("SUSPEND_LABEL"), condition, dim, soundMap);
		dialog.setVisible(true);
	}

	public void showMasterAlarmDialog(MasterAlarmCondition condition, Number orderNum) {
		MasterAlarmDialog dialog = new MasterAlarmDialog(this, dialogOwner(), condition, orderNum, null);
		dialog.setVisible(true);
	}

	/** Conferma l'accesso di un'applicazione esterna (utente e indirizzo IP). */
	public boolean showValidationDialog(String userHash, String ipAddress) {
		ValidationDialog dialog = new ValidationDialog(this, externalFrame, userHash, ipAddress);
		dialog.setVisible(true);
		return dialog.getResult();
	}

	/** Il ticker max/min e' disponibile solo con il gestore creato dopo il login. */
	public boolean showTickerMaxMin() {
		return tickerMaxMinManager != null;
	}

	public JTextPane createConfirmTextPane(String key) {
		JTextPane pane = new JTextPane();
		pane.setContentType("text/html");
		String text = getResourceString(key);
		// The resource text is treated as HTML, and a missing key shows the key itself.
		pane.setText(text != null ? text : key);
		pane.setEditable(false);
		pane.setBackground(confBgColor);
		return pane;
	}

	/** Mostra il messaggio d'errore del client per l'eccezione. */
	public void handleException(Exception e) {
		// The full exception is logged before any unwrapping.
		LoggingService.getDefaultLogger().logError(this, e);
		// the host wraps a home's own IWException (IWDynamoServlet, 113508): the code and text are the wrapped one's
		while (e instanceof IWException && ((IWException) e).getWrappedException() instanceof IWException)
			e = (IWException) ((IWException) e).getWrappedException();
		// Example: an IWException whose code is 5 looks up ERROR_5. Without that key, the
		// exception's own message is shown, or its toString when it has none.
		String message = getResourseError(getExceptionCode(e));
		if (message == null)
			message = e.getMessage() != null ? e.getMessage() : e.toString();
		final String text = message;
		// Swing dialogs belong on the event thread, so calls from other threads are posted there.
		if (SwingUtilities.isEventDispatchThread())
			showMessageDialog(text, "Errore!");
		else
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					showMessageDialog(text, "Errore!");
				}
			});
	}

	public void testSound(String name) {
		if (name == null)
			return;
		File f = new File(name);
		try {
			// A local file path wins; otherwise the name is resolved as a resource.
			testSound(f.exists() ? f.toURI().toURL() : getResource(name));
		} catch (Exception e) {
			LoggingService.getDefaultLogger().logError(this, e);
		}
	}

	public void testSound(URL url) {
		if (url == null)
			return;
		try {
			AudioInputStream in = AudioSystem.getAudioInputStream(url);
			Clip clip = AudioSystem.getClip();
			clip.open(in);
			clip.start();
		} catch (Exception e) {
			// Any failure to play, such as an unsupported format or no audio device, falls back to
			// a system beep.
			Toolkit.getDefaultToolkit().beep();
		}
	}

	public void executedSound() {
		// Each sound plays only when its own user setting is on, and its file name comes from the
		// same setup.
		if (userSetup != null && userSetup.getBipToExecution())
			testSound(userSetup.getExecutedWavName());
	}

	public void partialExecutedSound() {
		if (userSetup != null && userSetup.getBipToPartialExecution())
			testSound(userSetup.getOnPartialTradeWavName());
	}

	public void rjbSound() {
		if (userSetup != null && userSetup.getBipToRJB())
			testSound(userSetup.getOnRJBTradeWavName());
	}

	public boolean allarmOnTradeSound() {
		// Returns whether the sound setting was on, even when playing failed.
		if (userSetup != null && userSetup.getBipOnTrade()) {
			testSound(userSetup.getOnTradeWavName());
			return true;
		}
		return false;
	}

	protected boolean allarmActive;

	public void notifyAllarmStatus(boolean active) {
		allarmActive = active;
	}

	// ------------------------------------------------------------------------------------------
	// Opzioni di profilo
	// ------------------------------------------------------------------------------------------

	/** Proprieta' del profilo utente (UserAppConfHome, con le proprieta' di sistema per default). */
	protected boolean booleanProperty(String name, boolean def) {
		String value = null;
		try {
			// Profile properties apply once the control center exists; before that, or when the
			// profile lookup throws, system properties are read.
			value = reduxControlCenter != null ? reduxControlCenter.getUserAppConf().getProperty(name) : System.getProperty(name);
		} catch (Exception e) {
			value = System.getProperty(name);
		}
		// Only "true", ignoring case and surrounding spaces, counts as true; a missing value gives
		// def.
		return value == null ? def : "true".equalsIgnoreCase(value.trim());
	}

	public boolean getStartITChart() { return booleanProperty("redux.startITChart", false); }
	public boolean getStartITTrading() { return booleanProperty("redux.startITTrading", false); }
	public boolean getDisableIsg() { return booleanProperty("redux.disableIsg", false); }
	public boolean getDisableModifyOrder() { return booleanProperty("disableModifyOrder", false); }
	public boolean getCondizioneCheck() { return booleanProperty("redux.condizioneCheck", false); }
	public boolean getFlagTuning() { return booleanProperty("redux.flagTuning", false); }
	public boolean getUseOptimizedTicker() { return booleanProperty("redux.useOptimizedTicker", false); }
	public boolean isDeliberaConsobActive() { return booleanProperty("redux.deliberaConsobActive", false); }
	public boolean isEnableDynamicOrders() {
		try {
			// Any failure reading the profile turns dynamic orders off.
			return !reduxControlCenter.getUserAppConf().isDynamicOrdersDisabled();
		} catch (Exception e) {
			return false;
		}
	}
	public boolean isEnableManagerQueue() { return booleanProperty("redux.enableManagerQueue", false); }

	// ------------------------------------------------------------------------------------------
	// Grafici e ISG
	// ------------------------------------------------------------------------------------------

	public String anag2IsgSymbol(DataI anag, boolean tah) {
		return stockAnagManager.anag2IsgSymbol(anag, tah);
	}

	public String isin2IsgSymbol(DataI anag, boolean tah) {
		return stockAnagManager.isin2IsgSymbol(anag, tah);
	}

	protected isg.lib.Settings isgSettings;

	/** Impostazioni della libreria grafica ISG dagli indirizzi redux.isg.*. */
	public isg.lib.Settings getIsgSettings() {
		// Created on first request and then reused.
		if (isgSettings == null)
			isgSettings = new isg.lib.Settings();
		return isgSettings;
	}

	public DatiMacroAreaAll getDatiMacro() {
		// Loaded once on demand; a failure leaves it null, and the load is tried again on the next
		// call.
		if (datiMacro == null && configurationDataloader != null) {
			try {
				datiMacro = configurationDataloader.loadDatiMacroAreaAll(language);
			} catch (Exception e) {
				LoggingService.getDefaultLogger().logError(this, e);
			}
		}
		return datiMacro;
	}

	public String[] getIndexComposition(String indexName) {
		Hashtable<String, String[]> all = basketManager != null ? basketManager.getAllIndexNoWLCompositions() : null;
		// Null when there is no basket manager yet, no index table, or no index of that name.
		return all != null ? all.get(indexName) : null;
	}

	public String[] getWatchlistComposition(String watchlistName) {
		return watchlistsCompositions != null ? watchlistsCompositions.getComposition(watchlistName) : null;
	}

	// The bean is used once it is loaded; the setters write both the field and the bean.
	public String[] getPreferedChartsName() { return initializationInfo != null ? initializationInfo.getPreferedChartsNames() : preferedChartsName; }
	public String[] getPreferedChartsParam() { return initializationInfo != null ? initializationInfo.getPreferedChartsParam() : preferedChartsParam; }
	public void setPreferedChartsName(String[] names) { preferedChartsName = names; if (initializationInfo != null) initializationInfo.setPreferedChartsNames(names); }
	public void setPreferedChartsParam(String[] params) { preferedChartsParam = params; if (initializationInfo != null) initializationInfo.setPreferedChartsParam(params); }
	public String[] getPreferedIWChartsName() { return iwChartInfo.getPreferedIWChartsNames(); }
	public String[] getPreferedIWChartsParam() { return iwChartInfo.getPreferedIWChartsParam(); }
	public void setPreferedIWChartsName(String[] names) { iwChartInfo.setPreferedIWChartsNames(names); }
	public void setPreferedIWChartsParam(String[] params) { iwChartInfo.setPreferedIWChartsParam(params); }
	public String[] getTemplatesIWChartsName() { return iwChartInfo.getTemplatesIWChartsNames(); }
	public String[] getTemplatesIWChartsParam() { return iwChartInfo.getTemplatesIWChartsParam(); }
	public void setTemplatesIWChartsName(String[] names) { iwChartInfo.setTemplatesIWChartsNames(names); }
	public void setTemplatesIWChartsParam(String[] params) { iwChartInfo.setTemplatesIWChartsParam(params); }
	public void setDefaultTemplate(String template) { iwChartInfo.setDefaultTemplate(template); }
	public String getDefaultTemplate() { return iwChartInfo.getDefaultTemplate(); }

	public void flushIWChartInfo() {
		if (configurationDataloader != null)
			configurationDataloader.writeIWChartInfo(iwChartInfo);
	}

	// ------------------------------------------------------------------------------------------
	// Configurazione utente (ConfigurationDataLoader)
	// ------------------------------------------------------------------------------------------

	public UserSetup getUserSetup() { return userSetup; }

	public void writeUserSetup() {
		writeUserSetup(userSetup);
	}

	public void writeUserSetup(UserSetup us) {
		// The given setup becomes the current one even when there is no loader to save it.
		userSetup = us;
		if (configurationDataloader != null)
			configurationDataloader.writeUserSetup(us);
	}

	public WatchlistsCompositions getWatchlistsCompositions() { return watchlistsCompositions; }

	public void writeWatchlistComposition(WatchlistsCompositions wlc) {
		// null (the order entry monitor, after changing its rows in place) writes the current ones
		if (wlc != null)
			watchlistsCompositions = wlc;
		configurationDataloader.writeWatchlistsCompositions(watchlistsCompositions);
	}

	public void addWatchlistItem(String watchlistName, String instrumentId) {
		// Saved only when setInstrumentId returns true, so an add it rejects writes nothing.
		if (watchlistsCompositions.setInstrumentId(watchlistName, instrumentId))
			writeWatchlistComposition(watchlistsCompositions);
	}

	public void removeWatchlistItem(String watchlistName, String instrumentId) {
		// Removals are saved every time, whether or not the id was present.
		watchlistsCompositions.removeInstrumentId(watchlistName, instrumentId);
		writeWatchlistComposition(watchlistsCompositions);
	}

	public void removeWatchlistItems(String watchlistName, String[] instrumentIds) {
		watchlistsCompositions.removeInstrumentIds(watchlistName, instrumentIds);
		writeWatchlistComposition(watchlistsCompositions);
	}

	public WatchlistsCompositions importWatchlistsCompositions(File file) {
		try {
			return configurationDataloader.importWatchlistComposition(file, getNumberFormat());
		} catch (Exception e) {
			handleException(e);
			return null;
		}
	}

	public void exportWatchlistCompositions(File file, WatchlistsCompositions wlc) {
		try {
			configurationDataloader.exportWatchlistCompositions(file, wlc);
		} catch (Exception e) {
			handleException(e);
		}
	}

	public ForexWatchlistComposition getForexWatchlistComposition() { return forexWatchlistComposition; }

	public void writeForexWatchlistComposition(ForexWatchlistComposition fwlc) {
		forexWatchlistComposition = fwlc;
		configurationDataloader.writeForexWatchlistComposition(fwlc);
	}

	public void addForexWatchlistItem(String instrumentId) {
		// Written only when addInstrumentId returns true.
		if (forexWatchlistComposition.addInstrumentId(instrumentId))
			writeForexWatchlistComposition(forexWatchlistComposition);
	}

	public void removeForexWatchlistItem(String instrumentId) {
		forexWatchlistComposition.removeInstrumentId(instrumentId);
		writeForexWatchlistComposition(forexWatchlistComposition);
	}

	public void removeForexWatchlistItems(String[] instrumentIds) {
		// The old items are read before the change, so that open forex windows can be told what
		// they showed.
		String[] oldItems = forexWatchlistComposition.getComposition();
		forexWatchlistComposition.removeInstrumentIds(instrumentIds);
		writeForexWatchlistComposition(forexWatchlistComposition, oldItems);
	}

	public void changeForexWatchlistItems(String[] instrumentIds) {
		String[] oldItems = forexWatchlistComposition.getComposition();
		forexWatchlistComposition.setComposition(instrumentIds);
		writeForexWatchlistComposition(forexWatchlistComposition, oldItems);
	}

	/** Saves the changed composition and reloads the open forex watchlists, which held oldItems */
	private void writeForexWatchlistComposition(ForexWatchlistComposition composition, String[] oldItems) {
		// Saves first; then every open ForexWindow updates itself from oldItems.
		writeForexWatchlistComposition(composition);
		Vector<JInternalFrame> v = windowsManager.getWindowByClass(ForexWindow.class.getName());
		for (int i = 0; v != null && i < v.size(); i++)
			((ForexWindow) v.elementAt(i)).changeAllForexWatchlistItems(oldItems);
	}

	public OrdersTemplates getOrdersTemplates() { return ordersTemplates; }
	public void writeOrdersTemplates() { configurationDataloader.writeOrdersTemplates(ordersTemplates); }
	public OrdersBasketTemplates getOrdersBasketTemplates() { return ordersBasketTemplates; }
	public void writeOrdersBasketTemplates() { configurationDataloader.writeOrdersBasketTemplates(ordersBasketTemplates); }
	public OrdersHistoryTemplates getOrdersHistoryTemplates() { return ordersHistoryTemplates; }
	public void writeOrdersHistoryTemplates() { configurationDataloader.writeOrdersHistoryTemplates(ordersHistoryTemplates); }
	public StrategiesTemplates getStrategiesTemplates() { return strategiesTemplates; }
	public void writeStrategiesTemplates() { configurationDataloader.writeStrategiesTemplates(strategiesTemplates); }
	public WatchlistTemplates getWatchlistTemplates() { return watchlistTemplates; }
	public void writeWatchlistTemplates() { configurationDataloader.writeWatchlistTemplates(watchlistTemplates); }
	public BookFcTemplates getBookFcTemplates() { return bookFcTemplates; }

	public void writeBookFcTemplate(BookFcTemplates bfct) {
		bookFcTemplates = bfct;
		configurationDataloader.writeBookFCInfo(bfct);
	}

	public BookVerticalInfo getBookVerticalInfo() { return bookVerticalInfo; }

	public void setBookVerticalInfo(BookVerticalInfo info) {
		bookVerticalInfo = info;
		configurationDataloader.writeBookVerticalInfo(info);
	}

	public HotKeysInfos getHotKeysInfos() { return hotKeysInfos; }
	public void writeHotKeysInfos() { configurationDataloader.writeHotKeysInfos(hotKeysInfos); }
	public IWTickerInfo[] getIWTickerInfo() { return iwTickerInfo; }

	public IWTickerInfo[] loadDefaultIWTickerInfos() {
		// Replaces the user's ticker set with the defaults in memory; nothing is written until
		// writeIwTickerInfo.
		iwTickerInfo = configurationDataloader.loadDefaultIWTickerInfos(language);
		return iwTickerInfo;
	}

	public void writeIwTickerInfo() { configurationDataloader.writeIWTickerInfos(iwTickerInfo, language); }

	public void writeIwTickerMaxMinFilter() {
		// When the manager exists, its current list names replace the stored filter before saving.
		if (tickerMaxMinManager != null)
			iwTickerMaxMinFilter = tickerMaxMinManager.getTickerListNames();
		configurationDataloader.writeIwTickerMaxMinFilter(iwTickerMaxMinFilter, language);
	}

	public void writeIwTickerMaxMinInstrFilter() {
		// The manager's filter, when it has one, replaces the stored one before saving.
		if (tickerMaxMinInstrManager != null && tickerMaxMinInstrManager.getFilterConfig() != null)
			iwTickerMaxMinInstrFilter = tickerMaxMinInstrManager.getFilterConfig();
		configurationDataloader.writeIwTickerMaxMinInstrFilter(iwTickerMaxMinInstrFilter, language);
	}

	public PortfolioFilterCondition[] getUserPortfolioFilterConditions() { return userPortfolioFilterConditions; }

	public void setUserPortfolioFilterConditions(PortfolioFilterCondition[] conditions) {
		userPortfolioFilterConditions = conditions;
		configurationDataloader.writeUserPortfolioFilter(conditions);
	}

	public ITtradingTemplates getItTradingTemplates() { return itTradingTemplates; }
	public void writeIttradingInfo() { configurationDataloader.writeIttradingInfo(itTradingTemplates); }
	public ForexOrderEntryInfo getForexOrderEntryInfo() { return forexOrderEntryInfo; }

	/** Griglia (righe x colonne) del monitor di order entry forex. */
	public void setNumberOfOrderEntryWindows(int rows, int columns) {
		if (forexOrderEntryInfo != null) {
			// The grid change is saved first, then every open monitor rebuilds its panel; without
			// forex order entry info nothing happens.
			forexOrderEntryInfo.changeNumberOfOrderEntries(rows, columns);
			configurationDataloader.writeForexOrderEntryInfo(forexOrderEntryInfo);
			Vector<JInternalFrame> all = windowsManager.getAllWindows();
			for (int i = 0; all != null && i < all.size(); i++)
				if (all.elementAt(i) instanceof ForexOrderEntryMonitorWindow)
					((ForexOrderEntryMonitorWindow) all.elementAt(i)).recreateMainPanel();
		}
	}

	/** Ricarica il contenuto delle finestre con il nome indicato (es. dopo la modifica di una lista). */
	public void reloadContent(String windowName) {
		Vector<JInternalFrame> all = windowsManager.getAllWindows();
		for (int i = 0; all != null && i < all.size(); i++) {
			JInternalFrame f = all.elementAt(i);
			// A window must match the name, or windowName must be null, and it must also implement
			// Refreshable; others are left alone.
			if (f instanceof InternalWindow && (windowName == null || windowName.equals(((InternalWindow) f).getInternalName()))
					&& f instanceof it.milevo.app.redux.util.Refreshable)
				((it.milevo.app.redux.util.Refreshable) f).refreshMe();
		}
	}
}
