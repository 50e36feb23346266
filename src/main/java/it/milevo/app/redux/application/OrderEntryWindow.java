/*
 * Runs one trading window for a single instrument. The left side of a split pane holds an info
 * strip, a one-row upper book and the depth book; the right side holds a reference table over the
 * times-and-sales panel; an order entry panel, reduced or expanded, sits underneath. The
 * constructor builds graphics, actions, menus, buttons and panels, then preRefresh loads the
 * instrument off the event thread. refresh subscribes quotes, book, orders and portfolio, whose
 * listeners write into shared state such as stockInfoData, ordersData, priceToMktOrder and the
 * upper info model. Book clicks and buttons fill the form, and the order methods turn it into
 * OrderEntryVerify requests for the order entry manager.
 */
package it.milevo.app.redux.application;

import it.milevo.app.redux.application.action.ActionTemplate;
import it.milevo.app.redux.application.action.CheckDetachInternalWindowAction;
import it.milevo.app.redux.application.action.DetachInternalWindowAction;
import it.milevo.app.redux.application.action.DetachSingleInternalWindowAction;
import it.milevo.app.redux.application.bean.BookTableGraphic;
import it.milevo.app.redux.application.bean.HotKeysInfos;
import it.milevo.app.redux.application.bean.StockTrading;
import it.milevo.app.redux.application.bean.TableGraphics;
import it.milevo.app.redux.application.config.FontsColorsBookChooserWindow;
import it.milevo.app.redux.application.config.FontsColorsContractChooserWindow;
import it.milevo.app.redux.application.manager.PerfomanceManager;
import it.milevo.app.redux.application.panel.ExternalContract;
import it.milevo.app.redux.application.panel.HotKeyExternalPanel;
import it.milevo.app.redux.application.panel.QuantityHeavyComponent;
import it.milevo.app.redux.awt.DateField;
import it.milevo.app.redux.awt.GradientTabLabel;
import it.milevo.app.redux.awt.ListTooltip;
import it.milevo.app.redux.awt.NumberField;
import it.milevo.app.redux.awt.RoundComboBox;
import it.milevo.app.redux.awt.RoundTextField;
import it.milevo.app.redux.awt.SpinButton;
import it.milevo.app.redux.awt.SpinNumberField;
import it.milevo.app.redux.data.ArrayData;
import it.milevo.app.redux.data.TableDataI;
import it.milevo.app.redux.data.UpdatableTableData;
import it.milevo.app.redux.misc.ClientLuceneSearcher;
import it.milevo.app.redux.table.BookTableCellRenderer;
import it.milevo.app.redux.table.CustomTableCellRenderer;
import it.milevo.app.redux.table.Table;
import it.milevo.app.redux.table.TableDataChangeHighlighter;
import it.milevo.app.redux.table.TableDataSource;
import it.milevo.app.redux.table.UpdateListener;
import it.milevo.app.redux.table.tableformat.TableFormat;
import it.milevo.app.redux.util.AccountI;
import it.milevo.app.redux.util.DynamicTickDecoder;
import it.milevo.app.redux.util.HotKeyI;
import it.milevo.app.redux.util.LastRequestConsumer;
import it.milevo.app.redux.util.LuceneSearchWorker;
import it.milevo.app.redux.util.OrderBookI;
import it.milevo.app.redux.util.OrderEntry;
import it.milevo.app.redux.util.SwingWorker;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.util.Date;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import it.milevo.app.redux.application.action.CloseAction;
import it.milevo.app.redux.application.bean.ITtradingInfo;
import it.milevo.app.redux.data.DataI;
import java.awt.Cursor;
import java.awt.event.MouseMotionAdapter;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import it.milevo.app.redux.application.action.CopyLinkAction;
import it.milevo.app.redux.application.action.CopyTextAction;
import it.milevo.app.redux.application.config.BookPriceFieldsConfWindow;
import it.milevo.app.redux.application.config.HotKeysConfigurationWindow;
import it.milevo.app.redux.application.dialog.BookTemplatesDialog;
import it.milevo.app.redux.awt.MySeparator;
import it.milevo.app.redux.util.PopupListener;
import javax.swing.ButtonGroup;
import javax.swing.JFrame;
import javax.swing.JMenuItem;
import it.milevo.app.redux.application.dialog.NoteAddRemoveDialog;
import it.milevo.app.redux.awt.GraphicUtil;
import it.milevo.app.redux.awt.ui.RoundButtonUI;
import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Insets;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.SpringLayout;
import javax.swing.SwingConstants;
import it.milevo.app.redux.application.manager.StockAnagManager;
import it.milevo.util.logging.LoggingService;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.concurrent.ExecutionException;
import java.awt.event.FocusAdapter;
import javax.swing.plaf.basic.BasicComboBoxEditor;
import it.milevo.app.redux.application.action.DeatchOrdersStrategyWindow;
import java.awt.Container;
import java.awt.Rectangle;
import javax.swing.ImageIcon;
import javax.swing.ListSelectionModel;
import javax.swing.event.TableModelEvent;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableModel;
import it.milevo.app.redux.awt.RelativeBottomBorder;
import it.milevo.app.redux.table.BookDragSourceTable;
import it.milevo.app.redux.table.BookHeaderRenderer;
import it.milevo.app.redux.table.ui.BookTableUI;
import javax.swing.BoxLayout;
import it.milevo.app.redux.application.bean.OrdersFilterData;
import java.math.BigDecimal;
import it.milevo.app.redux.data.ArrayTableData;
import it.milevo.app.redux.sharedobjects.OrderEntryVerify;
import it.milevo.app.redux.application.sharedobject.ApplicationException;
import it.milevo.app.redux.sharedobjects.VerifyOrderResult;
import it.milevo.app.redux.application.bean.UserSetup;
import it.milevo.app.redux.awt.RoundDateField;
import it.milevo.app.redux.awt.RoundNumberFieldSpecialized;
import it.milevo.app.redux.table.CopyTable;
import it.milevo.app.redux.table.tableformat.ColumnFormat;
import java.beans.PropertyVetoException;
import java.util.Enumeration;
import javax.swing.table.TableColumn;
import it.milevo.app.redux.application.bean.WindowInfo;
import it.milevo.app.redux.data.DataFormat;
import it.milevo.app.redux.application.action.HotKeyActionListener;
import it.milevo.app.redux.application.bean.HotKey;
import it.milevo.app.redux.table.BookUpdateListener;
import it.milevo.app.redux.util.NumberTransformerI;
import java.awt.event.InputEvent;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;
import it.milevo.app.redux.awt.ui.QtInternalFrameUIKid;
import java.awt.Image;
import javax.swing.plaf.InternalFrameUI;
import it.milevo.app.redux.awt.RoundComboBoxRender;
import javax.swing.Icon;
import javax.swing.JList;

/**
 * Order entry window: shows book tables and a lateral info table; clicks on them fill the price
 * and quantity fields, and two clicks on an order column modify orders to a new price.
 *
 * Internal window that shows an order book, and owns the two context menus built in
 * createPopupMenus: bookPopup for the book table and stockPopup for the instrument area.
 *
 * Order entry window: the book table and its info area on the left, the times-and-sales panel on
 * the right, and below them either the expanded or the reduced order entry panel, chosen by
 * status.
 *
 * Order-entry window for one instrument: buy/sell buttons, quantity and price fields, a compact
 * info table and the position-closing and conditional-order buttons. The UI is built in pieces by
 * the create methods below, and quote updates arrive through updateUpperInfoTable.
 *
 * Internal window built around one instrument: an info strip, a one-row upper book, the book table
 * and an optional quantity bar below it. The book parts are built once and reused by later calls.
 *
 * Order entry window: trade() validates the form and sends one order, tradeAdvanced() sends a
 * parent order with stop/take children, and closePosition() sends a close request from a
 * background worker.
 */
public class OrderEntryWindow extends InternalWindowDropTarget implements OrderEntry, HotKeyI, OrderBookI {

     /**
      * This opens the font and color chooser for one book template. The window key includes the
      * template name, and the chooser receives the window's current book graphic at the moment of
      * the click.
      * Opens the font and colour chooser for the book. It keeps its own template name, which hides
      * the outer field of the same name.
      */
     public class ConfBookAction extends ActionTemplate {
        String bookTemplateName = "default_book";

        public ConfBookAction(String actionName, String bookTemplateName, Application appl) {
            super(actionName, appl);
            this.bookTemplateName = bookTemplateName;
        }

        public void actionPerformed(ActionEvent e) {
            DetachSingleInternalWindowAction a = new DetachSingleInternalWindowAction("Fonts Colors Book", application, FontsColorsBookChooserWindow.class,
                    new Class[]{Application.class, BookTableGraphic.class, FontsColorsContractChooserWindow.class, String.class},
                    "Book" + bookTemplateName);
            // The argument order must match the class array above; the contract-chooser argument
            // is always null here.
            // The contract chooser slot is passed as null; only the book graphics and template are
            // supplied.
            a.setConstructorParameters(new Object[]{application, OrderEntryWindow.this.tableGraphicsBook, null, bookTemplateName});
            a.setPoint(new Point(0, 0));
            a.actionPerformed(e);
        }

        /**
         * The new name takes effect on the next click; no window is opened or refreshed here.
         * One instance serves both settingsMenu and settingsMenu2, so a single call here updates
         * both menus.
         */
        public void setBookTemplateName(String bookTemplateName) {
            this.bookTemplateName = bookTemplateName;
        }
    }
     /**
      * Values of the status field. createMainPanel, actionExpandRedux and the comboRunnable in
      * refresh compare status against the literals 1 and 0 rather than these names. A change to
      * these values must therefore be made in those places as well, or the reduced and expanded
      * layouts would stop matching the saved status.
      */
     public static final int EXPAND_STATUS = 1;
    public static final int REDUX_STATUS = 0;
    public final String EMPTY_ITEM    = "none";
    public final String EMPTY_FIELD   = "--";
    /**
     * Markers that refresh writes into column 6 of the upper info table. UpperInfoTableCellRender
     * replaces "Op" and "Qr" in row 0 and "Cw" in row 1 with icons and tooltips, and the click
     * handler in createUpperInfoTable chooses what to open by comparing the cell text with the
     * same strings.
     */
    protected final String QUOTE_REQUEST_VALUE="Qr";
    protected final String OPTIONS_VALUE="Op";
    protected final String COVER_WARRANTS_VALUE="Cw";
    public static final String NO_NOTE="none";
    /**
     * Matches the 20 pixel preferred height that createHotKeysToolbar gives the hot-key panel.
     * hideShowHotKeysToolbar grows or shrinks the window by the panel's actual or preferred height
     * when the toolbar is toggled.
     */
    public static final int HK_TOOLBAR_HEIGHT=20;
    /**
     * Window sizes that actionExpandRedux saves just before it leaves each layout, so that
     * switching back restores that layout's height. While one layout is shown,
     * hideShowHotKeysToolbar adds or subtracts the toolbar height on the stored size of the other
     * layout, so the toolbar is also counted after the next switch.
     */
    private Dimension reduxDimension;
    private Dimension expandedDimension;
    protected DecimalFormat decimal2digitFormat,decimal4digitFormat;
    protected DateFormat dateFormat,timeFormat;
    /**
     * Used as the earliest date the validity field accepts, and copied into that field when the
     * validity code VSD is chosen in the validity combo.
     */
    protected Date today = new Date(System.currentTimeMillis());
    /**
     * This is exactly 86,400,000 ms after the construction time, computed once and never updated.
     * This is a fixed 86,400,000 ms (24 * 60 * 60 * 1000) after the construction time. Both dates
     * are set once per window and are never refreshed.
     */
    protected Date tomorrow = new Date(today.getTime() + (1000L * 60L * 60L  * 24L));
    // 1 = expanded order entry panel, otherwise the reduced panel is shown
    // 0 = reduced order entry panel, 1 = expanded
    private int status = 0;
    /**
     * Saved column order, as column names, and saved widths, both passed in by the constructor.
     * createBookTablePanel applies each array only when it has exactly 6 entries, one per book
     * column. A shorter or longer array is ignored and the default layout stays.
     */
    private String[] columnsPosition=null;
    private int[] columnsSizes=null;
    /**
     * The tab listener in initialization is built only when this is 20.
     * Book depth. Only the value 20 adds the tab toolbar above the upper book.
     * A 5-row book always subscribes with type 0, whatever updateType holds.
     */
    private int rowsNum=5;
    protected Color red=Color.decode("0xA30000");
    protected Color green=Color.decode("0x1EAA00");
    /**
     * Set in the constructor. getPriceBackground returns redBg for price levels whose first own
     * order is a buy and greenBg for a sell, but only when liveOrdersFlag is on.
     */
    protected Color redBg,greenBg;
    /**
     * Foreground and background used by getPriceForeground and getPriceBackground for price levels
     * where an own order already has some executed quantity, that is field 12 of the order above
     * zero.
     */
    protected Color pexOrdColorFg=Color.decode("0xea7b0e");
    protected Color pexOrdColorBg=Color.decode("0xfda752");
    protected Color grayBtnColor=Color.decode("0x969696");

    protected TableGraphics tableGraphicsCtr;
    /**
     * tableGraphicsBook comes from the named template or from the global "Book" graphic. The
     * constructor reads every book colour and font from it, and reloadGraphics replaces it and
     * pushes the values again when the template changes. getTemplateTableGraphics hands out clones
     * of it and of tableGraphicsCtr.
     */
    protected BookTableGraphic tableGraphicsBook,defaultTableGraphicsBook;

    //*** colors
    protected Color bgColor;
    protected Color gridColor;
    protected Color gridColorUp;
    protected Color deselTabColor;
    protected Color fgColor;
    protected Color menuColor;
    protected Color popupBgColor;
    protected Font df;

    protected Color darkBg;

    protected Color bookBGColor;
    protected Color bookFGColor;
    protected Color bidBGColor;
    protected Color bidFGColor;
    protected Color askBGColor;
    protected Color askFGColor;
    protected Color[] rowColors;
    protected Font ctrContentFont;
    protected Font bookContentFont;
    protected Font bidFont;
    protected Font askFont;
    protected boolean colorFlag;
    // lateral panel
    protected ExternalContract timesAndSalesPanel;
    protected JLabel phaseLabel;
    /**
     * tUpperInfo is the two-row, seven-column strip built on UpperInfoTableModel. tUpperBook shows
     * the single stock row held in stockInfoData. tBook is the depth book. tLateral is the
     * three-row reference table above the times-and-sales panel.
     */
    protected JTable tUpperInfo;
    protected Table tUpperBook;
    protected Table tBook;
    protected JTable tLateral;
    /**
     * Backing array for the tLateral model. Columns 0 and 2 hold labels and columns 1 and 3 hold
     * values. The model's setValueAt writes only columns 1 and 3, and turns a null value into
     * "--".
     */
    protected Object[][] lateralUpperData;
    /**
     * Each popup holds one settings menu. ReloadTemplatesAction retitles both menus, so they
     * always show the name of the active template.
     */
    protected JMenu settingsMenu,settingsMenu2;
    protected JPanel sPanel;
    protected JPanel southNotePanel;
    protected JPanel sPanelWrapper;
    protected JButton openNoteWindowB;
    protected JLabel noteL;
    protected QuantityHeavyComponent quantityHeavyComponent;
    /**
     * tUpperBookDataSource wraps stockInfoData and is the source that getStockFieldValue,
     * getLastPrice, getBidPrice and getAskPrice read from. tBookDataSource wraps the current book
     * rows. Their formats come from the application's "UpperBook" and "Book" table formats.
     */
    protected TableDataSource tUpperBookDataSource;
    protected TableDataSource tBookDataSource;
    protected TableFormat tUpperBookTableformat;
    protected TableFormat  tBookTableFormat;
    protected JSplitPane splitPane;
    protected JPanel upToolbar;
    protected JComponent selectedTab;
    protected String selectedTabName;
    protected String book20TabName;
    protected String orderBookTabName;
    /**
     * Book subscription variant, switched between 1 and 2 by switchBook. With 2 the book listener
     * recomputes level columns through calulateLevels, and the bid and ask foreground and border
     * methods use their level-based logic. A 5-row book always reports subscribe type 0 whatever
     * this holds.
     */
    protected int updateType=1;
    protected JCheckBox condizCheck;


    /**
     * emptyBook holds rowsNum numbered placeholder rows. It is put back into the book source
     * whenever the instrument or the book variant changes. bookData is the first data shown by
     * createBookTablePanel, and the foreground methods compare own-order quantities against it.
     */
    protected TableDataI emptyBook;
    protected TableDataI bookData;
    //subscribed data
    protected TableDataI stockInfoData;
    /**
     * Orders for the current symbol. refresh loads them with an order search, and
     * OrderUpdateListners keeps them current. priceToMktOrder indexes the pending and ACM orders
     * of this table by price.
     */
    protected UpdatableTableData ordersData;
    /**
     * The whole portfolio table taken from the portfolio manager. PortafoglioUpdateListner updates
     * or inserts rows in it, and picks out the row matching this instrument and the selected
     * account for display.
     */
    protected UpdatableTableData portafoglioData;
    /**
     * Trading parameters for the instrument: price, quantity, validity, condition and account
     * codes. The combos are filled from these arrays in the same order, and trade reads the codes
     * back by combo index. The combo items and these arrays must therefore stay aligned.
     */
    protected StockTrading stockTrading;
    //identifications
    protected String stockInstrumentId;
    protected String stockSymbol;

    /**
     * Editor text field of quantityCombo. It stays read-only unless the "VIS" quantity option is
     * selected. trade parses its text as the visible quantity in that case, and also when no combo
     * item is selected.
     */
    protected JTextField visQtyFieldRender;

    protected NumberField priceField; //prezzo
    /**
     * The spin wrappers add step buttons around the fields. The price and condition spinners step
     * by the instrument tick through priceTickDecoder, the quantity spinner by the user's
     * configured increment, and the take and stop spinners by the plain tick.
     */
    protected SpinNumberField snfPrice;
    protected NumberField quantityField; //quantità
    protected SpinNumberField snfQuantity;
    protected DateField validityField; //validità

    protected NumberField conditionField;
    protected SpinNumberField snfCondition;

    protected RoundTextField symbolField;


    /**
     * Drop-down of matching instruments shown under symbolField. searcher is created only for
     * client-side index search. Otherwise each keystroke is queued to consumer, whose thread fills
     * the same tooltip.
     */
    protected ListTooltip listTooltip;
    protected ClientLuceneSearcher searcher;

    /**
     * Take-profit and stop-loss prices. When either one is filled, trade sends the order through
     * tradeAdvanced, which adds conditional child orders. Checking condizCheck clears both fields
     * and makes them read-only.
     */
    protected NumberField takeField,stopField;
    protected SpinNumberField snfTake,snfStop;
    protected JComboBox priceCombo; //controlli che definiscono il tipo di prezzo, la qt, validità dell'ordine
    protected JPanel priceComboPanel;
    protected JComboBox quantityCombo;
    protected JPanel quantityComboPanel;
    protected JComboBox validityCombo;
    protected JPanel validityComboPanel;
    protected JComboBox conditionalCombo;
    protected JComboBox tahCombo;
    protected JPanel conditionalComboPanel;

    protected JPanel expandPanel;
    protected AccountI accountI;
    /**
     * accountsId and dossierType are parallel to the account combo items and are indexed by its
     * selected index. lastSelectedAccount holds an account description; createCombo restores it
     * once and then clears it.
     */
    protected String[] accountsId;
    protected String[] dossierType;
    protected String lastSelectedAccount;
    protected JLabel empty;
    protected JPanel close;
    protected ActionListener visualizedQtyActionListener;
    protected JButton buyButton,sellButton,btnCloseLdp,btnCloseEoc,btnDeleteOrders,btnCond,searchButton,btnGirTit;
    /**
     * Built in refresh from the instrument's tick map, clock and anagraphic row. computePriceValue
     * and the spinners use it to find the tick size that applies at a given price.
     */
    protected DynamicTickDecoder priceTickDecoder;
    protected JLabel simbolo,quantita,prezzo,validita,condizione,dispoLabel;
    protected JButton expButton;

    protected JPanel mainPanel;
    protected JPanel centralPanel,mainExternalPanel,saerchCondPanel,bookPanel,lateralPanel,lateralInfoPanel,upperInfoPanel,
            orderEntryPanel,contractPanel,reductPanel,southPanel;

    /**
     * The highlighters are stopped while refresh swaps the data and started again afterwards.
     * frameListener receives quote updates and forwards them to the title, the info tables and the
     * portfolio P/L.
     */
    protected TableDataChangeHighlighter bookDataChangeHighlighter;
    protected TableDataChangeHighlighter upperBookDataChangeHighlighter;
    protected UpdateListener frameListener;

    protected BookTableCellRenderer bidAskRender;
    protected CustomTableCellRenderer upperBookRender;
    protected OrderUpdateListners orderListners;
    protected PortafoglioUpdateListner portafoglioListner;
    protected OeBookUpdateListener bookUpdateListener;
    // order price -> ids of the pending orders at that price
    protected Hashtable<Double,Vector<Number>> priceToMktOrder;
    protected JPopupMenu bookPopup,stockPopup;
    protected MouseListener bookPopupListener,stockPopupListener,tabSelectionListener;
    protected ActionTemplate insertOrder, deleteOrders,modifyOrder,deleteAllOrders;
    /**
     * The extract and chart actions are built once in initialization. Each popup's show method
     * refreshes their constructor parameters, position and enabled state from the current
     * instrument just before the menu is displayed.
     */
    protected DetachInternalWindowAction contractAction;
    protected ActionTemplate closeAction, allTicksAction;
    protected DetachInternalWindowAction detachDispoTitoloWindow,detachGiroTitoliWindow, detachAllTickAction;
    protected CheckDetachInternalWindowAction tickByTickAction;
    protected ActionTemplate searchAction;
    protected CheckDetachInternalWindowAction iwChartAction, itChartAction, itTradingChartAction;
    protected CheckDetachInternalWindowAction verticalMatrixAction;
    protected CheckDetachInternalWindowAction bookToBookAction;
    protected CheckDetachInternalWindowAction bookToAllLevelBookAction;
    protected CheckDetachInternalWindowAction orderBookAction;
    protected DetachInternalWindowAction bookToLiveOrders;
    protected ActionTemplate showToolbarAction;
    protected ActionListener priceActionListener,validityActionListener,accountActionListener,conditionActionListener;
    protected ConfBookAction confBookAction;
    protected ConfContractAction confContractAction;
    protected String hideToolbarStr;
    protected String showToolbarStr;
    protected SpinButton scrollButton;
    /**
     * These start at -1, which no row or column index can take.
     * Le prime due celle tengono i dati di riferimento utilizzati per convalidare la eventuale cella successiva che
     * rappresenta la Cella Selezionata in quella cella si è eseguita la prima pressione del mouse
     */
    protected int lastSelCol=-1;
    protected int lastSelRow=-1;
    /**
     * Copied from the book graphics. enableHeavyQuantity adds the QuantityHeavyComponent bar under
     * the book, and the relative flag goes to the cell renderer. reloadGraphics adds or removes
     * the bar when either flag changes.
     */
    protected boolean enableHeavyQuantity=true;
    protected boolean enableHeavyQuantityRelative=true;
    /**
     * Graphics options that choose the colours getPriceForeground and getPriceBackground give to
     * price levels that hold own orders. The live flag selects the coloured backgrounds, and the
     * pex flag controls the colours of partly executed orders.
     */
    protected boolean liveOrdersFlag=false;
    protected boolean pexOrdersFlag=false;
    /**
     * Quantity handed in by the constructor. createTextFields uses its absolute value once as the
     * default quantity, then sets it to null, so later rebuilds fall back to the configured
     * defaults.
     */
    protected Number pfQuantity=null;
    /**
     * addItemSW and refreshSW guard against overlapping loads: addItem returns at once while
     * either worker is alive. consumer and consumerThread serve the background symbol search. The
     * symbol field's key listener restarts the thread if it has stopped.
     */
    private SwingWorker addItemSW;
    private SwingWorker refreshSW;
    private LastRequestConsumer consumer;
    private Thread consumerThread;
    private Runnable refreshRunnable;
    private Runnable comboRunnable;
    private Runnable addItemRunnable;
    protected JPanel hotKeysToolbar;
    protected JPanel toolbarPanel;
    protected boolean isToolbarOn=false;
    /**
     * Name of the active font and colour template; "default_book" means the global Book and
     * Contract graphics. It is written by getParameters and passed to extracted windows and to the
     * times-and-sales panel.
     */
    protected String bookTemplateName="default_book";
    protected String setupStr;
    protected RoundComboBox noteCombo;

    /**
     * True for the client sub-views IST, MST and SLV. Only in that case are the note combo, the
     * note button and the add/remove notes menu entries built.
     */
    protected boolean isIstitutional=false;

    protected JPanel southBuyPanel;
    protected JPanel southSellPanel;
    protected JPanel reductSellPanel;


    protected JPanel reductBuyPanel;
    protected JPanel panel2;
    protected AbstractAction switchSpaceListener;
    protected HotKeyExternalPanel hotKeyExternalPanel;
    protected PerfomanceManager perfomanceManager;
    protected String prodotto;
    protected String flagDerivato;

    // book click option menu items (book popup and stock popup)
    protected JRadioButtonMenuItem menuRadioItem1,menuRadioItem2,menuRadioItem3,stockMenuRadioItem1,stockMenuRadioItem2,stockMenuRadioItem3;
    /**
     * Opens an empty window in the reduced layout, with five book rows, no toolbar, the default
     * template and no saved columns. preRefresh then receives a null id, and refresh empties the
     * window.
     */
    public OrderEntryWindow(Application application) {
        this(application, null,null,REDUX_STATUS,false,null,null,null,null,null);
    }
    private JInternalFrame JInternalFrameOrderEntry=null;
    /**
     * Values of the book click option stored in the user setup. createPopupMenus selects the
     * matching radio item from it, and BookClickRadioListener writes it back.
     */
    public static final int ONLY_PRICE=0;
    public static final int PRICE_AND_VOL=1;
    public static final int PRICE_AND_SUM=2;
    /**
     * Created by caricaKidButton before the graphics are read. createCombo shows its button only
     * when the trading parameters carry a long key.
     */
    private KidUtility kidUtility = null;

    //constructor

      @SuppressWarnings({"ThisEscapedInObjectConstruction"})
    public OrderEntryWindow(Application application,String instrumentId,Integer rowsNum,int status,boolean showToolbar,String lastSelectedAccount,
                                 Number eoeQty,String[] columnsPosition,int[] columnsSizes,String bookTemplateName) { 
		// The window key passed to the superclass is "<instrumentId>|<status>", so a null
		// instrument gives "null|0". refresh and actionExpandRedux later rewrite the inherited
		// parameters string in the same form.
		super(application,"OrderEntry",""+instrumentId+"|"+status,"OrderEntry",true,true,false,true);

        bgColor=application.getBackgroundColor();
        gridColor=application.getGridBookColor();
        gridColorUp=application.getGridBookColorUp();
        deselTabColor=application.getDeselTabColor();
        fgColor=application.getForegroundColor();
        menuColor=application.getConfForegroundColor();
        popupBgColor=application.getConfBackgroundColor();
        df=application.getDefaultFont();

        redBg=Color.decode("0xff7d7d");
        greenBg=Color.decode("0x8cff8c");
                if (rowsNum!=null)
            this.rowsNum = rowsNum;
        this.columnsPosition=columnsPosition;
        this.columnsSizes=columnsSizes;
        JInternalFrameOrderEntry=this;

        if(bookTemplateName!=null)
            this.bookTemplateName=bookTemplateName;

        // A named template is used only if it resolves to exactly two graphics, book first and
        // contract second. Otherwise, or for "default_book", both global graphics are used and the
        // name is reset to "default_book". Menus and saved parameters then show the template
        // actually in use.
        if(!this.bookTemplateName.equals("default_book")){
            TableGraphics[] graphicsBooks = application.getFontsColors().getBookTemplate(this.bookTemplateName);
            if(graphicsBooks!=null && graphicsBooks.length == 2){
                this.tableGraphicsBook = (BookTableGraphic)graphicsBooks[0];
                this.tableGraphicsCtr = graphicsBooks[1];
            }
        }
        if(tableGraphicsBook==null || tableGraphicsCtr==null){
            tableGraphicsBook=(BookTableGraphic)application.getFontsColors().getTableGraphic("Book");
            tableGraphicsCtr=application.getFontsColors().getTableGraphic("Contract");
            this.bookTemplateName="default_book";
        }
        // Must run before createCombo, which is reached from createMainPanel through
        // createReductPanel(true) or createSouthPanel(true) and calls methods on kidUtility.
        caricaKidButton() ;
        defaultTableGraphicsBook=(BookTableGraphic)application.getDefaultFontsColors().getTableGraphic("Book");
        bookBGColor=tableGraphicsBook.getCBG();
        bookFGColor=tableGraphicsBook.getCFG();
        bidBGColor=tableGraphicsBook.getBidBG();
        bidFGColor=tableGraphicsBook.getBidFG();
        askBGColor=tableGraphicsBook.getAskBG();
        askFGColor=tableGraphicsBook.getAskFG();
        ctrContentFont=tableGraphicsCtr.getCFont();
        bookContentFont=tableGraphicsBook.getCFont();
        bidFont=tableGraphicsBook.getBidFont();
        askFont=tableGraphicsBook.getAskFont();
        colorFlag=tableGraphicsBook.getColorFlag();
        rowColors=tableGraphicsBook.getRowColors();
        enableHeavyQuantity=tableGraphicsBook.getHeavyQuantity();
        enableHeavyQuantityRelative=tableGraphicsBook.getHeavyQuantityRelative();
        hideToolbarStr=application.getResourceString("HIDE_HOTKEYS_LABEL");
        showToolbarStr=application.getResourceString("SHOW_HOTKEYS_LABEL");
        liveOrdersFlag=tableGraphicsBook.getLiveOrdersFlag();
        pexOrdersFlag=tableGraphicsBook.getPexOrdersFlag();
        isToolbarOn=showToolbar;
        pfQuantity= eoeQty;
        // The saved account arrives as an id and is stored as its display description, because
        // createCombo selects the account combo item by its description text.
        this.lastSelectedAccount=application.getUserManager().getDescFromAccountId(lastSelectedAccount);
        decimal2digitFormat=application.getDecimal2digitFormat();
        decimal4digitFormat=application.getDecimal4digitFormat();

        dateFormat=application.getDateFormat();
        timeFormat=application.getLongTimeFormat();
        
        String clientSubView=application.getClientSubView();
        isIstitutional=(clientSubView!=null && ( clientSubView.equals("IST") ||
                                                clientSubView.equals("MST") ||
                                                 clientSubView.equals("SLV")));
        
        // initialization must come before createPopupMenus, which puts modifyOrder,
        // deleteAllOrders and the chart and extract actions into the menus. Both must come before
        // createMainPanel, whose tables register the popup listeners and pass modifyOrder to the
        // book tables.
        initialization();
        createPopupMenus();

        // A placeholder stock row with 73 empty fields, so that createTextFields and createCombo
        // can read row 0 before an instrument loads. stockInstrumentId is still null at this
        // point, because only refresh assigns it.
        stockInfoData=new UpdatableTableData(5,new ArrayData[]{new ArrayData(5,new Object[73])});
        if(stockInstrumentId!=null)
            ((UpdatableTableData)stockInfoData).getRowData(0).setFieldValue(0,stockInstrumentId);

        portafoglioListner = new PortafoglioUpdateListner();

        portafoglioData=(UpdatableTableData)application.getPortafoglioManager().getAllPortafoglioData();

        // Must be set before createMainPanel, which builds the expanded panel when status is 1 and
        // the reduced panel otherwise.
        this.status = status;

        bookUpdateListener=new OeBookUpdateListener();


        // Each placeholder row has ten fields: the row number goes in field 1 and in fields 8 and
        // 9, and everything else is null. The book therefore shows numbered empty rows, for
        // example rows 1 to 20 for a 20-row book.
        ArrayData[]  emptyData=new ArrayData[this.rowsNum];

        for( int i=0; i < emptyData.length; i++){
            emptyData[i]=new ArrayData(3,new Object[]{null,new Long(i+1),null,null,null,null,null,null,new Long(i+1),new Long(i+1)});
        }
        emptyBook=new UpdatableTableData(3,emptyData);

        bookData=emptyBook;

        // createButtons must run first, because the south and reduced panels built by
        // createMainPanel place buyButton, sellButton, btnCond, btnGirTit, btnDeleteOrders and the
        // two close buttons.
        createButtons();
        createMainPanel();

       getContentPane().setBackground ( bgColor );
       // The hot-key toolbar is added only when it was requested and at least one hot key is
       // visible. Otherwise isToolbarOn is cleared, so the popups label the toolbar action as
       // "show".
       if(isToolbarOn){
           HotKeysInfos  hotkeysInfos = application.getHotKeysInfos();
           if ( hotkeysInfos.getVisibleCount()!=0){
               toolbarPanel = createHotKeysToolbar ( );
               getContentPane ( ).add ( "South" ,  toolbarPanel );
           } else {

                isToolbarOn=false;
           }

       }

        
        // A non-maximizable window is sized to its preferred size, with the divider at 58% of that
        // width. For example, a 600 pixel preferred width puts the divider at 348.
        if( !isMaximizable()){
            setSize(  getPreferredSize().width  , getPreferredSize().height);

            Double width=getPreferredSize().width*0.58;
            splitPane.setDividerLocation(width.intValue());
         }

       initDropTarget(this);
       createLateralMouseListener();

       createMouseListeners();
       // The search consumer thread starts here and is stopped in onClose through setStop.
       // preRefresh runs last, so every table, listener and panel already exists when the
       // instrument data arrives. frameListener must also exist before it, because refresh calls
       // it.
       consumer = new LastRequestConsumer(new LuceneSearchWorker(application,listTooltip));
       consumerThread=new Thread(consumer);
       consumerThread.start();
       frameListener=new FrameListener();
       preRefresh(instrumentId);

      // A mouse release on the frame outside both book tables clears the book selection, so a
      // stale cell is not left selected for the keyboard modify action.
      addMouseListener(new MouseAdapter() {
          public void mouseReleased(MouseEvent e){
            Point p=e.getPoint();
             if (! (tBook.contains(p) || tUpperBook.contains(p) ) )
                    tBook.clearSelection();

          }
        });

        this.addComponentListener(new ComponentListener() {

            public void componentShown(ComponentEvent e) {

            }

            public void componentResized(ComponentEvent e) {

            }

            // While the symbol search tooltip is visible, moving the window makes the tooltip
            // update itself through updateToolTip(0, 0).
            public void componentMoved(ComponentEvent e) {
                if (listTooltip.isVisible()) {
                    listTooltip.updateToolTip(0, 0);
                }
            }

            public void componentHidden(ComponentEvent e) {

            }
        });
        // The same space-bar action is bound on the book, the lateral table, the upper info strip
        // and the times-and-sales panel, so tab switching works whichever of them has focus.
        createSwitchSpaceListener();
        addSwitchSpaceListener(tBook);
        addSwitchSpaceListener(tLateral);
        addSwitchSpaceListener(tUpperInfo);
        if(timesAndSalesPanel!=null ){
             timesAndSalesPanel.addKeyStroke(switchSpaceListener);
        }
        perfomanceManager = application.getPerfomanceManager ( );

    } // end costructor


     /**
      * Builds the space-bar action once and reuses it afterwards. The action does something only
      * for a 20-row book: it takes the first tab in upToolbar that is not selected, selects it,
      * deselects the previous tab, redraws the border under the new one and calls switchBook. With
      * the two tabs this alternates between them. For any other row count it does nothing.
      */
     public void createSwitchSpaceListener(){
        if(switchSpaceListener==null){
            switchSpaceListener=new AbstractAction("switchTabWithSpace") {
                public void actionPerformed(ActionEvent evt) {
                        if(rowsNum==20){
                            Component nextTab =null;
                            Component[] components=upToolbar.getComponents();
                            for(int i=0;i<components.length;i++){
                                if(!((GradientTabLabel)components[i]).isSelected()){
                                    nextTab=components[i];
                                    break;
                                }
                            }
                            if(nextTab!=null && nextTab!=selectedTab && nextTab instanceof GradientTabLabel){
                                ((GradientTabLabel)nextTab).setSelected(true);
                                nextTab.setForeground(fgColor);

                                 if( selectedTab!=null){
                                    ((GradientTabLabel)selectedTab).setSelected(false);
                                    selectedTab.setForeground(deselTabColor);
                                }
                                selectedTab=(GradientTabLabel)nextTab;
                                selectedTabName=nextTab.getName();
                                createRelativeBorder();
                                switchBook();
                            }
                          return;
                        }




                    }
            };
        }
    }

    /**
     * Keyboard and menu action that cancels every order on the loaded instrument through
     * deleteAllOrders. It does nothing until the book table exists, and deleteAllOrders itself
     * returns when no instrument is loaded.
     */
    public class ActionDeleteAllOrders extends ActionTemplate {

        public ActionDeleteAllOrders( String name) {
            super( name, null);
            // Key code 119 with modifier 1 is F8 with Shift in AWT constants.
            // Shift+F8 deletes all orders.
            keyStroke = KeyStroke.getKeyStroke(119, 1);
        }

        public void actionPerformed(ActionEvent e) {
            if (OrderEntryWindow.this.tBook != null) {
                OrderEntryWindow.this.deleteAllOrders();
            }
        }
    } //ActionDeleteAllOrders

    /**
     * Toggles the hot-key toolbar. Before each display the popups rename this action to the hide
     * or show label according to isToolbarOn.
     */
    public class ShowToolbarAction extends ActionTemplate {
        public ShowToolbarAction(String name) {
            super(name, null);
        }

        public void actionPerformed(ActionEvent e) {
            OrderEntryWindow.this.hideShowHotKeysToolbar();
        }
    }//ShowToolbarAction

    /**
     * Associa al componente il cambio di tab con la barra spaziatrice.
     */
    public void addSwitchSpaceListener(JComponent c) {
        if (c != null) {
            c.getActionMap().put("switchTabWithSpace", switchSpaceListener);
            // Key code 32 with no modifiers is the space bar. getInputMap() with no argument
            // returns the WHEN_FOCUSED map, so the binding applies only while that component has
            // focus.
            c.getInputMap().put(KeyStroke.getKeyStroke(32, 0), "switchTabWithSpace");
        }
    }

    /**
     * Creates the lateral table labels, the tab listener for 20-row books and every action that
     * the popups and buttons use. The chart and extract actions are limited to the user's maximum
     * number of book windows. Their constructor parameters are left for the popup show methods to
     * fill in.
     */
    private void initialization() {
        String rifStr = application.getResourceString("RIF_LABEL");
        String thAs = application.getResourceString("THEOR_OPEN_LABEL");
        String thPer = application.getResourceString("THEOR_PERC_LABEL");
        String maxStr = application.getResourceString("DC_highPrice");
        // A three-character high label gets a leading space, the same padding the other labels in
        // lateralUpperData carry.
        if(maxStr.length()==3) {
            maxStr=" "+maxStr;
        }
        String minStr = application.getResourceString("DC_lowPrice");
        lateralUpperData = new Object[][] {{" " + rifStr, "--", thAs, "--"},
                {" Vol", "--", thPer + " ", "--"},
                {maxStr, "--", minStr + " ", "--"}
        };
        if (rowsNum == 20) {
            book20TabName = "Book 20";
            orderBookTabName = "Order Book";
            selectedTabName = book20TabName;
            tabSelectionListener = new MouseAdapter() {
                public void mouseReleased(MouseEvent e) {
                    if (SwingUtilities.isLeftMouseButton(e)) {
                        JComponent b = (JComponent) e.getSource();
                        // Clicking the already selected tab does nothing. Otherwise the selection
                        // state, the text colours and the underline border move to the clicked
                        // tab, and switchBook resubscribes the book with the other variant.
                        if (b != null && b != selectedTab) {
                            ((GradientTabLabel) b).setSelected(true);
                            b.setForeground(fgColor);
                            if (selectedTab != null) {
                                ((GradientTabLabel) selectedTab).setSelected(false);
                                selectedTab.setForeground(deselTabColor);
                            }
                            selectedTab = b;
                            selectedTabName = b.getName();
                            createRelativeBorder();
                            switchBook();
                        }
                    }
                }
            };
        }

        searchAction = new DetachInternalWindowAction( application.getResourceString("SERCH_LABEL"),
                                                      application, SearchTabsWindow.class,
                                                      new Class[] { Application.class });
        ((DetachInternalWindowAction) searchAction).setConstructorParameters(new Object[]{application});

        String openStr = application.getResourceString("OPEN_LABEL");
        String excStr = application.getResourceString("EXTRACT_LABEL");
        String temp = null;
        // These two windows get their constructor arguments only when they are used. giroTitoli
        // passes instrument, field 3 of the stock record, account, quantity and this frame; the
        // dispo label passes instrument, account and dossier type.
        detachGiroTitoliWindow = new DetachInternalWindowAction("GiroTitoli", application,
                                                                GiroTitoliWindow.class, new Class[] {
                                                                Application.class, String.class, String.class,
                                                                String.class, Number.class, JInternalFrame.class });
        detachDispoTitoloWindow = new DetachInternalWindowAction("DispoTitoli", application,
                                                                 DispoTitoloWindow.class, new Class[] {
                                                                 Application.class, String.class, String.class,
                                                                 String.class });
        modifyOrder = new ActionModifyOrder( application.getResourceString("MODIFY_LABEL"));
        deleteAllOrders = new ActionDeleteAllOrders( application.getResourceString("DELETE_ALL_TOOLTIP"));
        int max = application.getUserManager().getMaxNumberOfBook();
        tickByTickAction = new CheckDetachInternalWindowAction(openStr + " TickByTick", application,
                                                               TickByTickWindow.class, new Class[] {
                                                               Application.class, String.class },
                                                               TickByTickWindow.class, max,
                                                               application.getResourceStringMultiParameter("TBT_NUMBER_WARNING",
                new Object[] { max, "TickByTick" }));

        iwChartAction = new CheckDetachInternalWindowAction(openStr + " Graphic Tool", application,
                                                            IWChartWindow.class, new Class[] {
                                                            Application.class, String.class },
                                                            IWChartWindow.class, max,
                                                            application.getResourceStringMultiParameter("TBT_NUMBER_WARNING",
                new Object[] { max, "Graphic Tools" }));

        itChartAction = new CheckDetachInternalWindowAction(openStr + " GT Pro", application, ITChartWindow.class,
                                                            new Class[] { Application.class, String[].class },
                                                            ITChartWindow.class, max,
                                                            application.getResourceStringMultiParameter("TBT_NUMBER_WARNING",
                new Object[] { max, "GT Pro" }));

        itTradingChartAction = new CheckDetachInternalWindowAction(openStr + " GT Plus", application,
                                                                   ITtradingWindow.class, new Class[] {
                                                                   Application.class, ITtradingInfo.class },
                                                                   ITtradingWindow.class, max,
                                                                   application.getResourceStringMultiParameter("TBT_NUMBER_WARNING",
                new Object[] { max, "GT Plus" }));

        temp = openStr + " " + application.getResourceString("verticalBookLabel");
        // The vertical matrix and book extract actions count open windows of the OrderEntry class
        // against the same maximum and share the BOOK_NUMBER_WARNING text.
        verticalMatrixAction = new CheckDetachInternalWindowAction(openStr + " VerticalMatrix", application,
                                                                   VerticalMatrixWindow.class, null,
                                                                   OrderEntry.class, max,
                                                                   application.getResourceStringParameter("BOOK_NUMBER_WARNING",
                max));
        verticalMatrixAction.setHideHeader(true);

        bookToBookAction = new CheckDetachInternalWindowAction(excStr + " " +
                                                               application.getResourceString("BOOK_LABEL"),
                                                               application, ExtractWindow.class, null,
                                                               OrderEntry.class, max,
                                                               application.getResourceStringParameter("BOOK_NUMBER_WARNING",
                max));
        contractAction = new DetachInternalWindowAction(excStr + " " + application.getResourceString("TIME_SALES_LABEL"),
                                                        application, ExtractWindow.class, null);
        bookToAllLevelBookAction = new CheckDetachInternalWindowAction(excStr + " " +
                                                                       application.getResourceString("book20Label"),
                                                                       application, ExtractWindow.class, null,
                                                                       OrderEntry.class, max,
                                                                       application.getResourceStringParameter("BOOK_NUMBER_WARNING",
                max));

        orderBookAction = new CheckDetachInternalWindowAction(excStr + " " +
                                                              application.getResourceString("BOOK_DISAG_LABEL"),
                                                              application, ExtractWindow.class, null,
                                                              OrderEntry.class, max,
                                                              application.getResourceStringParameter("BOOK_NUMBER_WARNING",
                max));

        bookToLiveOrders = new DetachInternalWindowAction(openStr + " " +
                                                          application.getResourceString("LIVE_ORDERS_LABEL"),
                                                          application, ExtractWindow.class, null);
        closeAction = new CloseAction( application.getResourceString("CLOSE_LABEL"), application, this);
        showToolbarAction = new ShowToolbarAction( "toolbar");
    }

    /**
     * Click sulla matrice laterale dei dati: copia il prezzo della cella cliccata nei campi prezzo.
     */
    private void createLateralMouseListener() {
        // Only rows 0 and 2 react. A click in the left half (columns 0-1) takes the value in
        // column 1, and a click in the right half (columns 2-3) takes the value in column 3. Row 1
        // and non-numeric cells, such as the "--" placeholder, are ignored.
        MouseListener mouseListnerLateral = new MouseAdapter() {
            public void mouseReleased(MouseEvent mouseevent) {
                if (SwingUtilities.isLeftMouseButton(mouseevent)) {
                    JTable t = (JTable) mouseevent.getSource();
                    Point p = mouseevent.getPoint();
                    int col = t.columnAtPoint(p);
                    int row = t.rowAtPoint(p);
                    Number price = null;
                    if ((col == 0) || (col == 1)) {
                        if (row == 0) {
                            Object object = t.getModel().getValueAt(0, 1);
                            if (object instanceof Number) {
                                price = (Number) object;
                                setPriceFields(price);
                                return;
                            }
                        }
                    }
                    if ((col == 2) || (col == 3)) {
                        if (row == 0) {
                            Object object = t.getModel().getValueAt(0, 3);
                            if (object instanceof Number) {
                                price = (Number) object;
                                setPriceFields(price);
                                return;
                            }
                        }
                    }
                    if ((col == 0) || (col == 1)) {
                        if (row == 2) {
                            Object object = t.getModel().getValueAt(2, 1);
                            if (object instanceof Number) {
                                price = (Number) object;
                                setPriceFields(price);
                                return;
                            }
                        }
                    }
                    if ((col == 2) || (col == 3)) {
                        if (row == 2) {
                            Object object = t.getModel().getValueAt(2, 3);
                            if (object instanceof Number) {
                                price = (Number) object;
                                setPriceFields(price);
                                return;
                            }
                        }
                    }
                }
            }
        };
        tLateral.addMouseListener(mouseListnerLateral);
    }

    /**
     * Attaches the click, motion and upper-info listeners, and only once the book table exists. A
     * single click fills the price and, depending on the click option, the quantity. With mouse
     * modify enabled, two single clicks in order column 2 or 3 first record the orders at the
     * clicked price, then move them to the price of another row in the same column. A double click
     * opens the small order window.
     */
    private void createMouseListeners() {
        if (tBook != null) {
            MouseAdapter mouseListnerBook = new MouseAdapter() {

                /**
                 * Orders selected at the first click, modified at the second click on another row of the same column
                 */
                Vector<DataI> selectedOrders;

                public void mouseReleased(MouseEvent mouseevent) {
                    Table t = null;
                    if (mouseevent.getSource() instanceof Table) {
                        t = (Table) mouseevent.getSource();
                    }
                    if (t != null) {
                        if (SwingUtilities.isLeftMouseButton(mouseevent)) {
                            if (mouseevent.getClickCount() == 1) {
                                boolean enableMouseModify = application.getUserSetup().getEnableMouseModify();
                                if (priceField != null || enableMouseModify) {
                                    int viewCol = t.columnAtPoint(mouseevent.getPoint());
                                    int col = t.convertColumnIndexToModel(viewCol);
                                    int row = t.rowAtPoint(mouseevent.getPoint());
                                    if (col < 0 || row < 0)
                                        return;
                                    TableDataI dataSource = ((TableDataSource) t.getModel()).getDataSource();
                                    Double price = null;
                                    Number qta = null;
                                    // Model columns 0-2 are the bid side and 3-5 the ask side.
                                    // tBook rows hold prices in fields 3 and 6, while the upper
                                    // book's row is the stock record, whose bid and ask prices are
                                    // fields 34 and 37.
                                    if (col < 3) {
                                        if (t == tBook) {
                                            price = (Double) dataSource.getRowData(row).getFieldValue(3);
                                        } else {
                                            price = (Double) dataSource.getRowData(row).getFieldValue(34);
                                        }
                                    } else {
                                        if (t == tBook) {
                                            price = (Double) dataSource.getRowData(row).getFieldValue(6);
                                        } else {
                                            price = (Double) dataSource.getRowData(row).getFieldValue(37);
                                        }
                                    }

                                    // The second click option copies the clicked level's quantity,
                                    // and the third sums the quantities from the top row down to
                                    // the clicked one. The first option copies no quantity. On the
                                    // upper book both the second and third options copy the single
                                    // stock row's quantity.
                                    if (menuRadioItem2.isSelected()) {
                                        if (col < 3) {
                                            if (t == tBook) {
                                                qta = (Number) dataSource.getRowData(row).getFieldValue(2);
                                            } else {
                                                qta = (Number) dataSource.getRowData(row).getFieldValue(35);
                                            }
                                        } else {
                                            if (t == tBook) {
                                                qta = (Number) dataSource.getRowData(row).getFieldValue(5);
                                            } else {
                                                qta = (Number) dataSource.getRowData(row).getFieldValue(36);
                                            }
                                        }
                                    } else if (menuRadioItem3.isSelected()) {
                                        if (col < 3) {
                                            /*
                                             * sulla colonna del bid sommiamo le quantità dalla prima riga fino a
                                             * quella selezionata
                                             */
                                            if (t == tBook) {
                                                if (dataSource.getRowData(row).getFieldValue(2) != null) {
                                                    long qty = 0;
                                                    // Example: bid quantities 100, 250 and 50 in rows
                                                    // 0-2 and a click on row 2 give 400. Only Long
                                                    // values are added, so a quantity stored as another
                                                    // Number type contributes nothing.
                                                    for (int i = row; i > -1; i--) {
                                                        if (dataSource.getRowData(i).getFieldValue(2) != null) {
                                                            if (dataSource.getRowData(i).getFieldValue(2) instanceof Long) {
                                                                qty += ((Long) dataSource.getRowData(i).getFieldValue(2)).longValue();
                                                            }
                                                        }
                                                    }
                                                    qta = new Long(qty);
                                                } else {
                                                    qta = null;
                                                }
                                            } else {
                                                qta = (Number) dataSource.getRowData(row).getFieldValue(35);
                                            }
                                        } else {
                                            /*
                                             * idem c.s.
                                             */
                                            if (t == tBook) {
                                                if (dataSource.getRowData(row).getFieldValue(5) != null) {
                                                    long qty = 0;
                                                    for (int i = row; i > -1; i--) {
                                                        if (dataSource.getRowData(i).getFieldValue(5) != null) {
                                                            if (dataSource.getRowData(i).getFieldValue(5) instanceof Long) {
                                                                qty += ((Long) dataSource.getRowData(i).getFieldValue(5)).longValue();
                                                            }
                                                        }
                                                    }
                                                    qta = new Long(qty);
                                                } else {
                                                    qta = null;
                                                }
                                            } else {
                                                qta = (Number) dataSource.getRowData(row).getFieldValue(36);
                                            }
                                        }
                                    }
                                    if (priceField != null) {
                                        setPriceFields(price);
                                    }
                                    // A zero or missing quantity leaves the quantity field as it
                                    // was.
                                    if (quantityField != null && qta != null && qta.longValue() != 0)
                                        quantityField.setText(decimal4digitFormat.format(qta.longValue()));

                                    // && binds tighter than ||, so this reads as
                                    // !enableMouseModify || (col != 2 && col != 3). Only a click
                                    // in model column 2 or 3 with mouse modify on continues to the
                                    // two-step modify.
                                    if (!enableMouseModify || col != 2 && col != 3) {
                                        /*
                                         * senza modifica con il mouse, o fuori dalle colonne degli ordini, azzera i
                                         * dati relativi alla cella selezionata
                                         */
                                        lastSelCol = -1;
                                        lastSelRow = -1;
                                        selectedOrders = null;
                                        return;
                                    }

                                    // A second click counts only when it is in the same column and
                                    // on a different row. Clicking the same cell again goes to the
                                    // else branch and records that cell's orders again.
                                    if (lastSelCol == col && lastSelRow != row) {
                                        // secondo click: modifica gli ordini memorizzati al nuovo prezzo
                                        if (application.getUserSetup().isModMultipla()) {
                                            // With multiple modification enabled, every recorded
                                            // order moves to the new price. Otherwise more than
                                            // one recorded order only produces a warning and
                                            // nothing is modified.
                                            if (selectedOrders != null && selectedOrders.size() > 0) {
                                                for (int i = 0; i < selectedOrders.size(); i++) {
                                                    modifyOrder(selectedOrders.get(i), price, null);
                                                }
                                            }
                                        } else {
                                            if (selectedOrders != null) {
                                                if (selectedOrders.size() > 1) {
                                                    application.showMessageDialog(getResourceString("MUCH_MOD_ORDER_WARNING"),
                                                                                  application.getResourceString("WARNING_LABEL"),
                                                                                  new Dimension(200, 90));
                                                } else {
                                                    modifyOrder(selectedOrders.get(0), price, null);
                                                }
                                            }
                                        }

                                        lastSelCol = -1;
                                        lastSelRow = -1;
                                        selectedOrders = null;
                                    } else {
                                        // Column 2 looks for buy orders ("C") and column 3 for
                                        // sell orders ("V"). getModifyOrder returns a Vector when
                                        // matching pending or ACM orders exist, and an Integer
                                        // otherwise.
                                        Object result = getModifyOrder(col, row, col == 2 ? "C" : "V");
                                        if (result instanceof Vector) {
                                            Vector<DataI> orders = (Vector<DataI>) result;
                                            /*
                                             * ho selezionato la cella....memorizzo in quale cella ho pigiato
                                             */
                                            lastSelCol = col;
                                            lastSelRow = row;
                                            selectedOrders = orders;
                                        } else {
                                            int c = ((Number) result).intValue();
                                            if (c > 1) {
                                                /*
                                                 * ho selezionato la cella....memorizzo in quale cella ho pigiato,
                                                 * altrimenti resetto le variabili
                                                 */
                                                lastSelCol = col;
                                                lastSelRow = row;
                                            } else {
                                                lastSelCol = -1;
                                                lastSelRow = -1;
                                            }
                                            selectedOrders = null;
                                        }
                                    }
                                }
                            } else if (t != null) {
                                // isBook tells actionOpenSmallWindow whether to take the price
                                // from the book row or from the stock record's bid and ask fields.
                                if (mouseevent.getClickCount() == 2) {
                                    actionOpenSmallWindow(t, t == tBook);
                                    lastSelCol = -1;
                                    selectedOrders = null;
                                }
                            }
                        }
                    }
                }
            };
            tBook.addMouseListener(mouseListnerBook);
            tUpperBook.addMouseListener(mouseListnerBook);

            MouseMotionAdapter mouseMotion = new MouseMotionAdapter() {

                public void mouseMoved(MouseEvent e) {
                    /*
                     * sulle colonne degli ordini mostra il cursore di modifica se la colonna è quella gia selezionata
                     */
                    if (stockInstrumentId != null) {
                        Point p = e.getPoint();
                        // The cursor is set on this window rather than on the table. With no
                        // instrument loaded, the cursor is left unchanged.
                        int viewCol = ((Table) e.getSource()).columnAtPoint(p);
                        int col = ((Table) e.getSource()).convertColumnIndexToModel(viewCol);
                        if (col == 2 || col == 3) {
                            if (lastSelCol > -1 && lastSelCol > -1) {
                                if (lastSelCol == col) {
                                    if (application.getUserSetup().isModMultipla()) {
                                        setCursor(application.getMultiModifyCursor());
                                    } else {
                                        setCursor(application.getModifyCursor());
                                    }
                                } else {
                                    setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
                                }
                            } else {
                                setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
                            }
                        } else {
                            setCursor(Cursor.getDefaultCursor());
                        }
                    }

                }
            };
            tBook.addMouseMotionListener(mouseMotion);
            tUpperBook.addMouseMotionListener(mouseMotion);
            // On tUpperInfo: columns 2-3 of row 1 copy the absolute quantity in cell (1,3), so a
            // position of -300 fills 300. Columns 0-1 of row 0 or row 1 copy the price in column 1
            // of that row.
            MouseListener mouseListnerQta = new MouseAdapter() {
                public void mouseReleased(MouseEvent mouseevent) {
                    if (SwingUtilities.isLeftMouseButton(mouseevent)) {
                        JTable t = (JTable) mouseevent.getSource();
                        Point p = mouseevent.getPoint();
                        int col = t.columnAtPoint(p);
                        int row = t.rowAtPoint(p);
                        Number qta = null;
                        Number price = null;
                        if ((col == 2) || (col == 3)) {
                            if (row == 1) {
                                Object object = t.getModel().getValueAt(1, 3);
                                if (object instanceof Number) {
                                    qta = (Number) object;
                                    if (qta.longValue() != 0)
                                        quantityField.setText(decimal4digitFormat.format(Math.abs(qta.longValue())));
                                    return;
                                }
                            }
                            return;
                        }
                        if ((col == 0) || (col == 1)) {
                            if (row == 0) {
                                Object object = t.getModel().getValueAt(0, 1);
                                if (object instanceof Number) {
                                    price = (Number) object;
                                    setPriceFields(price);
                                    return;
                                }
                            }
                        }
                        if ((col == 0) || (col == 1)) {
                            if (row == 1) {
                                Object object = t.getModel().getValueAt(1, 1);
                                if (object instanceof Number) {
                                    price = (Number) object;
                                    setPriceFields(price);
                                    return;
                                }
                            }
                            return;
                        }
                    }
                }
            };
            tUpperInfo.addMouseListener(mouseListnerQta);
        }
    }

	/**
	 * Opens this instrument in a separate top-level frame registered with the windows manager. It
	 * passes the instrument, the current status, "1" and the active template.
	 */
	public class ChildAction extends ActionTemplate {
		public ChildAction(String name) {
			super(name, OrderEntryWindow.this.application);
		}

		public void actionPerformed(ActionEvent parm1) {
			// The template name is read when the action runs, not when it is created, so the new
			// frame gets the template in use at that moment.
			// Parameter order is instrument id, status, "1", then template name, as the child
			// frame expects.
			JFrame frame = new ExternalFrameDropTarget(OrderEntryWindow.this.application, new String[] { stockInstrumentId, "" + OrderEntryWindow.this.status, "1",
					OrderEntryWindow.this.getBookTemplateName() }, ExternalFrameDropTarget.ORDER_ENTRY_NID);
			OrderEntryWindow.this.application.getWindowsManager().addChildren(frame);
			frame.pack();
			frame.setVisible(true);

		}
	} //ChildAction

	/**
	 * Cancels the orders at the price of the selected cell in whichever table opened the book
	 * popup.
	 */
	public class ActionDeleteOrders extends ActionTemplate {
		public ActionDeleteOrders(String name) {
			super(name, null);
		}

		public void actionPerformed(ActionEvent e) {
			if (tBook != null) {
				int col = ((Table) bookPopup.getInvoker()).getSelectedColumn();
				int row = ((Table) bookPopup.getInvoker()).getSelectedRow();
				// The column is converted to the model index so that a reordered view column still
				// names the right price column. The row is passed as the view index.
				// Here the column is mapped through the invoker's own column model.
				int column = ((Table) bookPopup.getInvoker()).convertColumnIndexToModel(col);
				deleteOrdersOnPrice(column, row);
			}
		}
	} //ActionDeleteOrders

	/**
	 * Opens the book templates dialog for this window. The dialog can read the window's graphics
	 * through getTemplateTableGraphics, which returns clones.
	 */
	public class AddToTemplatesAction extends ActionTemplate {
		public AddToTemplatesAction(String name) {
			super(name, OrderEntryWindow.this.application);
		}

		public void actionPerformed(ActionEvent parm1) {
			BookTemplatesDialog dialog = new BookTemplatesDialog(OrderEntryWindow.this.application, OrderEntryWindow.this);
			dialog.setVisible(true);
		}
	} //AddToTemplatesAction

	/**
	 * Builds both popups. Their show overrides run every time a menu opens. They enable entries
	 * only when an instrument is loaded, and in the book popup only when exactly one cell is
	 * selected. They refresh the constructor arguments and positions of the extract actions, then
	 * move the menu so it stays inside the desktop pane. The menu items are added once, with the
	 * shared colours and font.
	 */
	protected void createPopupMenus() {
		bookPopup = new JPopupMenu() {
			public void show(Component invoker, int x, int y) {
				Table t = (Table) invoker;
				boolean enable = stockInstrumentId != null;
				if (enable) {
					// Delete, modify and insert need exactly one selected cell. Modify and insert
					// are also disabled when the application forbids order modification.
					enable = t.getSelectedColumn() >= 0;
				}

				if (enable) {
					int[] cols = t.getSelectedColumns();
					int[] rows = t.getSelectedRows();
					enable = cols.length == 1 && rows.length == 1;
				}

				// Extracted windows open just right of this window. If that would pass the
				// external frame's width, they open 193 pixels left of its left edge instead.
				// Example: x=900, width 400, frame 1280 gives 900+400+193=1493 > 1280, so they
				// open at x=707.
				Point p2 = OrderEntryWindow.this.getLocation();

				if ((p2.x + OrderEntryWindow.this.getWidth() + 193) > application.getExternalFrame().getWidth()) {
					p2.x -= 193;
				}else{
					p2.x += OrderEntryWindow.this.getWidth();
				}
				deleteOrders.setEnabled(enable);

				boolean disable = application.getDisableModifyOrder();

				modifyOrder.setEnabled(enable && disable == false);
				insertOrder.setEnabled(enable && disable == false);

				enable = stockInstrumentId != null;
				deleteAllOrders.setEnabled(stockInstrumentId != null);

				Object[] params = new Object[] { application, stockInstrumentId };

				iwChartAction.setConstructorParameters(params);
				iwChartAction.setEnabled(stockInstrumentId != null);

				itChartAction.setConstructorParameters(new Object[] { application, new String[] { stockInstrumentId, null } });
				itChartAction.setEnabled(stockInstrumentId != null);

				ITtradingInfo iTTInfo = new ITtradingInfo();
				iTTInfo.setInstrumentId(stockInstrumentId);
				iTTInfo.setFrequency(3);
				iTTInfo.setForex(false);

				itTradingChartAction.setConstructorParameters(new Object[] { application, iTTInfo });
				itTradingChartAction.setEnabled(stockInstrumentId != null);

				tickByTickAction.setConstructorParameters(params);
				tickByTickAction.setEnabled(stockInstrumentId != null);

				params = new Object[] { application, stockInstrumentId, false, false };
				verticalMatrixAction.setConstructorParameters(params);
				verticalMatrixAction.setEnabled(stockInstrumentId != null);

				// Each extract action receives the application, a view number of its own, the
				// instrument and template pair, and two nulls. The live-orders action receives
				// only the instrument, because it does not depend on the template.
				params = new Object[] { application, 3 ,new Object[] {stockInstrumentId, bookTemplateName},null,null};
				bookToBookAction.setConstructorParameters(params);
				bookToBookAction.setPoint(p2);
				bookToBookAction.setEnabled(stockInstrumentId != null);

				params = new Object[] { application, 6,new Object[] { stockInstrumentId, bookTemplateName},null,null};
				contractAction.setConstructorParameters(params);
				contractAction.setPoint(p2);
				contractAction.setEnabled(stockInstrumentId != null);

				if (allTicksAction != null) {
					allTicksAction.setEnabled(stockInstrumentId != null);
				}

				params = new Object[] { application, 18,new Object[] {stockInstrumentId, bookTemplateName},null,null};
				bookToAllLevelBookAction.setConstructorParameters(params);
				bookToAllLevelBookAction.setPoint(p2);
				bookToAllLevelBookAction.setEnabled(stockInstrumentId != null);
				
				params = new Object[] {application,ExtractWindow.ORDER_BOOK_NID,new Object[]{stockInstrumentId, bookTemplateName},null,null};
				orderBookAction.setConstructorParameters(params);
				orderBookAction.setPoint(p2);
				orderBookAction.setEnabled(stockInstrumentId != null);
				
				params = new Object[] { application, 7,new Object[] {stockInstrumentId},null,null};
				bookToLiveOrders.setConstructorParameters(params);
				bookToLiveOrders.setPoint(p2);
				bookToLiveOrders.setEnabled(stockInstrumentId != null);
				
				if (isToolbarOn) {
					showToolbarAction.setName(hideToolbarStr);
				} else {
					showToolbarAction.setName(showToolbarStr);
				}
				Dimension dim = bookPopup.getPreferredSize();
				Point loc = OrderEntryWindow.this.getLocation();
				// other approximates the height above the clicked book row: the upper info strip,
				// the book header, and one row of book font plus 4 pixels. cy is where the menu's
				// bottom would land. Example: a desktop 800 high and cy 860 move y up by 60.
				int other = tUpperInfo.getSize().height + tBook.getTableHeader().getSize().height + bookContentFont.getSize() + 4;
				int cy = y + dim.height + loc.y+other;
				int cx = x + dim.width + loc.x;
				Dimension tot = application.getDesktopPaneDimension();
				boolean flagy = tot.height >= cy;
				boolean flagx = tot.width >= cx;
				if (!flagy) {
					y -= cy - tot.height;
				}
				// A menu that would pass the right edge opens to the left of the click, shifted by
				// its own width.
				if (!flagx) {
					x -= dim.width;
				}
				
				super.show(invoker, x, y);
			}
		};

		// Same logic as bookPopup, for the instrument area: no selection checks and no header
		// height in the bottom-edge test. It also leaves out the insert, modify and single-price
		// delete entries.
		stockPopup = new JPopupMenu() {
			public void show(Component invoker, int x, int y) {
				boolean enable = stockInstrumentId != null;
				if (allTicksAction != null) {
					allTicksAction.setEnabled(enable);
				}
				contractAction.setEnabled(enable);

				Object[] params = new Object[] { application, stockInstrumentId };

				iwChartAction.setConstructorParameters(params);
				iwChartAction.setEnabled(enable);

				itChartAction.setConstructorParameters(new Object[] { application, new String[] { stockInstrumentId, null } });
				itChartAction.setEnabled(enable);

				ITtradingInfo iTTInfo = new ITtradingInfo();
				iTTInfo.setInstrumentId(stockInstrumentId);
				iTTInfo.setFrequency(3);
				iTTInfo.setForex(false);

				itTradingChartAction.setConstructorParameters(new Object[] { application, iTTInfo });
				itTradingChartAction.setEnabled(enable);

				tickByTickAction.setConstructorParameters(params);
				tickByTickAction.setEnabled(enable);

				params = new Object[] { application, stockInstrumentId, false, false };
				verticalMatrixAction.setConstructorParameters(params);
				verticalMatrixAction.setEnabled(stockInstrumentId != null);

				Point p2 = OrderEntryWindow.this.getLocation();

				if ((p2.x + OrderEntryWindow.this.getWidth() + 193) > application.getExternalFrame().getWidth()) {
					p2.x -= 193;
				}else{
					p2.x += OrderEntryWindow.this.getWidth();
				}

				Object params0 = new Object[] { stockInstrumentId, bookTemplateName };
				params = new Object[] { application, 3, params0,null,null };
				bookToBookAction.setConstructorParameters(params);
				bookToBookAction.setPoint(p2);
				bookToBookAction.setEnabled(stockInstrumentId != null);

				params = new Object[] { application, 6, params0,null,null };
				contractAction.setConstructorParameters(params);
				contractAction.setPoint(p2);
				contractAction.setEnabled(stockInstrumentId != null);

				if (allTicksAction != null) {
					allTicksAction.setEnabled(stockInstrumentId != null);
				}

				params = new Object[] { application, 18, params0,null,null };
				bookToAllLevelBookAction.setConstructorParameters(params);
				bookToAllLevelBookAction.setPoint(p2);
				bookToAllLevelBookAction.setEnabled(stockInstrumentId != null);
								
				params = new Object[] {application,ExtractWindow.ORDER_BOOK_NID,params0,null,null};
				orderBookAction.setConstructorParameters(params);
				orderBookAction.setPoint(p2);
				orderBookAction.setEnabled(stockInstrumentId != null);
				
				params = new Object[] { application, 7,new Object[] {stockInstrumentId},null,null};
				bookToLiveOrders.setConstructorParameters(params);
				bookToLiveOrders.setPoint(p2);
				bookToLiveOrders.setEnabled(stockInstrumentId != null);

				if (isToolbarOn) {
					showToolbarAction.setName(hideToolbarStr);
				} else {
					showToolbarAction.setName(showToolbarStr);
				}

				Dimension dim = stockPopup.getPreferredSize();
				Point loc = OrderEntryWindow.this.getLocation();
				int cy = y + dim.height + loc.y;
				int cx = x + dim.width + loc.x;
				Dimension tot = application.getDesktopPaneDimension();
				boolean flagy = tot.height >= cy;
				boolean flagx = tot.width >= cx;
				if (!flagy) {
					y -= cy - tot.height;
				}
				if (!flagx) {
					x -= dim.width;
				}

				super.show(invoker, x, y);
			}
		};

		bookPopupListener = new PopupListener(bookPopup);
		stockPopupListener = new PopupListener(stockPopup);

		insertOrder = new ActionInsertOrder(application.getResourceString("ENTER_ORDER_LABEL"));
		JMenuItem menuItem = new JMenuItem(insertOrder);
		menuItem.setBackground(popupBgColor);
		menuItem.setForeground(menuColor);
		menuItem.setFont(df);
		bookPopup.add(menuItem);

		deleteOrders = new ActionDeleteOrders(application.getResourceString("LOWER_DELETE_ORDERS"));
		menuItem = new JMenuItem(deleteOrders);
		menuItem.setBackground(popupBgColor);
		menuItem.setForeground(menuColor);
		menuItem.setFont(df);
		bookPopup.add(menuItem);
		menuItem = new JMenuItem(modifyOrder);
		KeyStroke keyStroke = modifyOrder.getKeyStroke();
		if (keyStroke != null) {
			menuItem.setAccelerator(keyStroke);
		}
		menuItem.setBackground(popupBgColor);
		menuItem.setForeground(menuColor);
		menuItem.setFont(df);
		bookPopup.add(menuItem);
		menuItem = new JMenuItem(deleteAllOrders);
		keyStroke = deleteAllOrders.getKeyStroke();
		if (keyStroke != null) {
			menuItem.setAccelerator(keyStroke);
		}
		menuItem.setBackground(popupBgColor);
		menuItem.setForeground(menuColor);
		menuItem.setFont(df);
		bookPopup.add(menuItem);

		ButtonGroup group = new ButtonGroup();
		JMenu m = new JMenu(application.getResourceString("BOOK_MOUSE_CLICK_SETUP"));
		m.setBackground(popupBgColor);
		m.setForeground(menuColor);
		m.setFont(df);
		menuRadioItem1 = new JRadioButtonMenuItem(application.getResourceString("BOOK_ONLY_PRICE"));
		group.add(menuRadioItem1);
		m.add(menuRadioItem1);
		menuRadioItem1.setBackground(popupBgColor);
		menuRadioItem1.setForeground(menuColor);
		menuRadioItem1.setFont(df);
		menuRadioItem2 = new JRadioButtonMenuItem(application.getResourceString("BOOK_PRICE_AND_VOL"));
		group.add(menuRadioItem2);
		m.add(menuRadioItem2);
		menuRadioItem2.setBackground(popupBgColor);
		menuRadioItem2.setForeground(menuColor);
		menuRadioItem2.setFont(df);
		menuRadioItem3 = new JRadioButtonMenuItem(application.getResourceString("BOOK_PRICE_AND_SUM"));
		group.add(menuRadioItem3);
		m.add(menuRadioItem3);
		menuRadioItem3.setBackground(popupBgColor);
		menuRadioItem3.setForeground(menuColor);
		menuRadioItem3.setFont(df);
		menuRadioItem1.addActionListener(new BookClickRadioListener(application, menuRadioItem1));
		menuRadioItem2.addActionListener(new BookClickRadioListener(application, menuRadioItem2));
		menuRadioItem3.addActionListener(new BookClickRadioListener(application, menuRadioItem3));
		int pAndLChoice = application.getUserSetup().getBookClickOption();
		if (pAndLChoice == 1) {
			menuRadioItem2.setSelected(true);
		} else if (pAndLChoice == 2) {
			menuRadioItem3.setSelected(true);
		} else {
			menuRadioItem1.setSelected(true);
		}
		m.add(new MySeparator(popupBgColor));
		// One action instance backs the price-field setup item in both popups, so either entry
		// opens the same single window.
		DetachSingleInternalWindowAction setupPriceFields = new DetachSingleInternalWindowAction(application.getResourceString("MOUSE_FOCUS_LABEL"), application, BookPriceFieldsConfWindow.class,
				new Class[] { Application.class });
		setupPriceFields.setConstructorParameters(new Object[] { application });
		setupPriceFields.setPoint(new Point(0, 0));
		JMenuItem configuraPriceFieldItem = new JMenuItem(setupPriceFields);
		configuraPriceFieldItem.setBackground(popupBgColor);
		configuraPriceFieldItem.setForeground(menuColor);
		configuraPriceFieldItem.setFont(df);
		m.add(configuraPriceFieldItem);
		bookPopup.add(m);

		bookPopup.add(new MySeparator(popupBgColor));

		bookPopup.add(createSubMenu());

		bookPopup.add(new MySeparator(popupBgColor));

		ChildAction ca = new ChildAction(application.getResourceString("EXPORT_LABEL"));
		JMenuItem estraiItem = new JMenuItem(ca);
		estraiItem.setBackground(popupBgColor);
		estraiItem.setForeground(menuColor);
		estraiItem.setFont(df);
		bookPopup.add(estraiItem);

		bookPopup.add(new MySeparator(popupBgColor));

		menuItem = new TemplatesBookMenu(application.getResourceString("FAVORITES_TEMP_LABEL"));
		menuItem.setBackground(popupBgColor);
		menuItem.setForeground(menuColor);
		menuItem.setFont(df);
		bookPopup.add(menuItem);
		ActionTemplate addTemplate = new AddToTemplatesAction(application.getResourceString("ADD_REMOVE_TEMP_LABEL"));
		menuItem = new JMenuItem(addTemplate);
		menuItem.setBackground(popupBgColor);
		menuItem.setForeground(menuColor);
		menuItem.setFont(df);
		bookPopup.add(menuItem);

		// The notes action is created for every user, but it is added to the menus only for
		// institutional sub-views.
		ActionTemplate addNote = new AddToNotesAction(application.getResourceString("ADD_REMOVE_NOTES"));

		if (isIstitutional) {
			menuItem = new JMenuItem(addNote);
			menuItem.setBackground(popupBgColor);
			menuItem.setForeground(menuColor);
			menuItem.setFont(df);
			bookPopup.add(menuItem);
		}

		setupStr = application.getResourceString("SETTINGS_LABEL");
		settingsMenu = new JMenu(setupStr + " " + bookTemplateName);
		settingsMenu.setBackground(popupBgColor);
		settingsMenu.setForeground(menuColor);
		settingsMenu.setFont(df);
		String confBookString = application.getResourceString("FONT_AND_COLOR_LABEL") + "/" + application.getResourceString("OPTIONS_LABEL") + " "
				+ application.getResourceString("BOOK_LABEL");
		// The chooser actions keep their own copy of the template name. ReloadTemplatesAction
		// updates both copies when the template changes.
		confBookAction = new ConfBookAction(confBookString, bookTemplateName, application);
		JMenuItem configuraItem = new JMenuItem(confBookAction);
		configuraItem.setBackground(popupBgColor);
		configuraItem.setForeground(menuColor);
		configuraItem.setFont(df);
		settingsMenu.add(configuraItem);
		String confContractString = application.getResourceString("FONT_AND_COLOR_LABEL") + "/" + application.getResourceString("OPTIONS_LABEL") + " "
				+ application.getResourceString("TIME_SALES_LABEL");
		confContractAction = new ConfContractAction(confContractString, bookTemplateName, application);
		JMenuItem configuraItem2 = new JMenuItem(confContractAction);
		configuraItem2.setBackground(popupBgColor);
		configuraItem2.setForeground(menuColor);
		configuraItem2.setFont(df);
		settingsMenu.add(configuraItem2);
		bookPopup.add(settingsMenu);

		bookPopup.add(new MySeparator(popupBgColor));

		menuItem = new JMenuItem(showToolbarAction);
		menuItem.setBackground(popupBgColor);
		menuItem.setForeground(menuColor);
		menuItem.setFont(df);
		bookPopup.add(menuItem);

		DetachSingleInternalWindowAction setupHotKeys = new DetachSingleInternalWindowAction(application.getResourceString("ADD_REMOVE_HOTKEYS_LABEL"), application,
				HotKeysConfigurationWindow.class, new Class[] { Application.class });
		setupHotKeys.setConstructorParameters(new Object[] { application });
		setupHotKeys.setPoint(new Point(0, 0));
		menuItem = new JMenuItem(setupHotKeys);
		menuItem.setBackground(popupBgColor);
		menuItem.setForeground(menuColor);
		menuItem.setFont(df);
		bookPopup.add(menuItem);

		bookPopup.add(new MySeparator(popupBgColor));

		ActionTemplate a = new CopyLinkAction(bookPopup);
		menuItem = new JMenuItem(a);
		keyStroke = a.getKeyStroke();
		if (keyStroke != null) {
			menuItem.setAccelerator(keyStroke);
		}
		menuItem.setBackground(popupBgColor);
		menuItem.setForeground(menuColor);
		menuItem.setFont(df);
		bookPopup.add(menuItem);
		a = new CopyTextAction(bookPopup, application);
		menuItem = new JMenuItem(a);
		keyStroke = a.getKeyStroke();
		if (keyStroke != null) {
			menuItem.setAccelerator(keyStroke);
		}
		menuItem.setBackground(popupBgColor);
		menuItem.setForeground(menuColor);
		menuItem.setFont(df);
		bookPopup.add(menuItem);

		bookPopup.add(new MySeparator(popupBgColor));

		menuItem = new JMenuItem(closeAction);
		keyStroke = closeAction.getKeyStroke();
		if (keyStroke != null) {
			menuItem.setAccelerator(keyStroke);
		}
		menuItem.setBackground(popupBgColor);
		menuItem.setForeground(menuColor);
		menuItem.setFont(df);
		bookPopup.add(menuItem);

		menuItem = new JMenuItem(deleteAllOrders);
		keyStroke = deleteAllOrders.getKeyStroke();
		if (keyStroke != null) {
			menuItem.setAccelerator(keyStroke);
		}
		menuItem.setBackground(popupBgColor);
		menuItem.setForeground(menuColor);
		menuItem.setFont(df);
		stockPopup.add(menuItem);

		// The stock popup has its own radio group. setBookClickRadio keeps both groups in step
		// across all open windows.
		ButtonGroup group1 = new ButtonGroup();
		m = new JMenu(application.getResourceString("BOOK_MOUSE_CLICK_SETUP"));
		m.setBackground(popupBgColor);
		m.setForeground(menuColor);
		m.setFont(df);
		stockMenuRadioItem1 = new JRadioButtonMenuItem(application.getResourceString("BOOK_ONLY_PRICE"));
		group1.add(stockMenuRadioItem1);
		m.add(stockMenuRadioItem1);
		stockMenuRadioItem1.setBackground(popupBgColor);
		stockMenuRadioItem1.setForeground(menuColor);
		stockMenuRadioItem1.setFont(df);
		stockMenuRadioItem2 = new JRadioButtonMenuItem(application.getResourceString("BOOK_PRICE_AND_VOL"));
		group1.add(stockMenuRadioItem2);
		m.add(stockMenuRadioItem2);
		stockMenuRadioItem2.setBackground(popupBgColor);
		stockMenuRadioItem2.setForeground(menuColor);
		stockMenuRadioItem2.setFont(df);
		stockMenuRadioItem3 = new JRadioButtonMenuItem(application.getResourceString("BOOK_PRICE_AND_SUM"));
		group1.add(stockMenuRadioItem3);
		m.add(stockMenuRadioItem3);
		stockMenuRadioItem3.setBackground(popupBgColor);
		stockMenuRadioItem3.setForeground(menuColor);
		stockMenuRadioItem3.setFont(df);
		stockMenuRadioItem1.addActionListener(new BookClickRadioListener(application, stockMenuRadioItem1));
		stockMenuRadioItem2.addActionListener(new BookClickRadioListener(application, stockMenuRadioItem2));
		stockMenuRadioItem3.addActionListener(new BookClickRadioListener(application, stockMenuRadioItem3));
		if (pAndLChoice == 1) {
			stockMenuRadioItem2.setSelected(true);
		} else if (pAndLChoice == 2) {
			stockMenuRadioItem3.setSelected(true);
		} else {
			stockMenuRadioItem1.setSelected(true);
		}
		m.add(new MySeparator(popupBgColor));
		JMenuItem configuraPriceFieldItem2 = new JMenuItem(setupPriceFields);
		configuraPriceFieldItem2.setBackground(popupBgColor);
		configuraPriceFieldItem2.setForeground(menuColor);
		configuraPriceFieldItem2.setFont(df);
		m.add(configuraPriceFieldItem2);
		stockPopup.add(m);

		stockPopup.add(new MySeparator(popupBgColor));

		stockPopup.add(createSubMenu());

		stockPopup.add(new MySeparator(popupBgColor));

		menuItem = new JMenuItem(ca);
		menuItem.setBackground(popupBgColor);
		menuItem.setForeground(menuColor);
		menuItem.setFont(df);
		stockPopup.add(menuItem);

		stockPopup.add(new MySeparator(popupBgColor));

		menuItem = new TemplatesBookMenu(application.getResourceString("FAVORITES_TEMP_LABEL"));
		menuItem.setBackground(popupBgColor);
		menuItem.setForeground(menuColor);
		menuItem.setFont(df);
		stockPopup.add(menuItem);

		menuItem = new JMenuItem(addTemplate);
		menuItem.setBackground(popupBgColor);
		menuItem.setForeground(menuColor);
		menuItem.setFont(df);
		stockPopup.add(menuItem);

		if (isIstitutional) {
			menuItem = new JMenuItem(addNote);
			menuItem.setBackground(popupBgColor);
			menuItem.setForeground(menuColor);
			menuItem.setFont(df);
			stockPopup.add(menuItem);
		}

		settingsMenu2 = new JMenu(setupStr + " " + bookTemplateName);
		settingsMenu2.setBackground(popupBgColor);
		settingsMenu2.setForeground(menuColor);
		settingsMenu2.setFont(df);
		configuraItem = new JMenuItem(confBookAction);
		configuraItem.setBackground(popupBgColor);
		configuraItem.setForeground(menuColor);
		configuraItem.setFont(df);
		settingsMenu2.add(configuraItem);
		configuraItem2 = new JMenuItem(confContractAction);
		configuraItem2.setBackground(popupBgColor);
		configuraItem2.setForeground(menuColor);
		configuraItem2.setFont(df);
		settingsMenu2.add(configuraItem2);
		stockPopup.add(settingsMenu2);

		stockPopup.add(new MySeparator(popupBgColor));

		menuItem = new JMenuItem(showToolbarAction);
		menuItem.setBackground(popupBgColor);
		menuItem.setForeground(menuColor);
		menuItem.setFont(df);
		stockPopup.add(menuItem);

		menuItem = new JMenuItem(setupHotKeys);
		menuItem.setBackground(popupBgColor);
		menuItem.setForeground(menuColor);
		menuItem.setFont(df);
		stockPopup.add(menuItem);

		stockPopup.add(new MySeparator(popupBgColor));

		menuItem = new JMenuItem(closeAction);
		keyStroke = closeAction.getKeyStroke();
		if (keyStroke != null) {
			menuItem.setAccelerator(keyStroke);
		}
		menuItem.setBackground(popupBgColor);
		menuItem.setForeground(menuColor);
		menuItem.setFont(df);
		stockPopup.add(menuItem);
	}

	/**
	 * Routes the expand or reduce button to actionExpandRedux.
	 * Routes the expand button's click to actionExpandRedux, so subclasses can change the
	 * behaviour by overriding that method.
	 */
	public class ExpandReduxAction extends AbstractAction {
		public ExpandReduxAction() {
			super("ExpandRedux");
		}

		public void actionPerformed(ActionEvent e) {

			actionExpandRedux();
		}
	}

	/**
	 * Builds a new extract submenu on each call, so each popup gets its own copy backed by the
	 * same shared actions. The all-ticks entry appears only if its action exists, and the GT Pro
	 * and GT Plus entries only when the application enables them.
	 */
	protected JMenu createSubMenu() {
	    JMenu menu = new JMenu(application.getResourceString("EXTRACT_LABEL"));
        menu.setBackground(popupBgColor);
        menu.setForeground(menuColor);
        menu.setFont(df);
	    
	    JMenuItem menuItem = new JMenuItem(bookToBookAction);
	    KeyStroke keyStroke = bookToBookAction.getKeyStroke();
	    if (keyStroke != null) {
	    	menuItem.setAccelerator(keyStroke);
	    }
	    menuItem.setBackground(popupBgColor);
	    menuItem.setForeground(menuColor);
	    menuItem.setFont(df);
	    menu.add(menuItem);

	    menuItem = new JMenuItem(bookToAllLevelBookAction);
	    menuItem.setBackground(popupBgColor);
	    menuItem.setForeground(menuColor);
	    menuItem.setFont(df);
	    menu.add(menuItem);
	    
	    menuItem = new JMenuItem(orderBookAction);
	    menuItem.setBackground(popupBgColor);
	    menuItem.setForeground(menuColor);
	    menuItem.setFont(df);
	    menu.add(menuItem);
	    
	    menuItem = new JMenuItem(contractAction);
	    keyStroke = contractAction.getKeyStroke();
	    if (keyStroke != null) {
	    	menuItem.setAccelerator(keyStroke);
	    }
	    menuItem.setBackground(popupBgColor);
	    menuItem.setForeground(menuColor);
	    menuItem.setFont(df);
	    menu.add(menuItem);

		menuItem = new JMenuItem(verticalMatrixAction);
	    menuItem.setBackground(popupBgColor);
	    menuItem.setForeground(menuColor);
	    menuItem.setFont(df);
	    menu.add(menuItem);
	    
	    menuItem = new JMenuItem(bookToLiveOrders);
	    menuItem.setBackground(popupBgColor);
	    menuItem.setForeground(menuColor);
	    menuItem.setFont(df);
	    menu.add(menuItem);
	    
	    if (allTicksAction != null) {
		    menuItem = new JMenuItem(allTicksAction);
		    menuItem.setBackground(popupBgColor);
		    menuItem.setForeground(menuColor);
		    menuItem.setFont(df);
		    menu.add(menuItem);
	    }
	    
	    menuItem = new JMenuItem(tickByTickAction);
	    keyStroke = tickByTickAction.getKeyStroke();
	    if (keyStroke != null) {
	    	menuItem.setAccelerator(keyStroke);
	    }
	    menuItem.setBackground(popupBgColor);
	    menuItem.setForeground(menuColor);
	    menuItem.setFont(df);
	    menu.add(menuItem);
	    
	    menuItem = new JMenuItem(iwChartAction);
	    keyStroke = iwChartAction.getKeyStroke();
	    if (keyStroke != null) {
	    	menuItem.setAccelerator(keyStroke);
	    }
	    menuItem.setBackground(popupBgColor);
	    menuItem.setForeground(menuColor);
	    menuItem.setFont(df);
	    menu.add(menuItem);
	    
	    if (application.getStartITChart()) {
		    menuItem = new JMenuItem(itChartAction);
		    menuItem.setBackground(popupBgColor);
		    menuItem.setForeground(menuColor);
		    menuItem.setFont(df);
		    menu.add(menuItem);	    	
	    }
	    
	    if (application.getStartITTrading()) {
	    	menuItem = new JMenuItem(itTradingChartAction);
		    menuItem.setBackground(popupBgColor);
		    menuItem.setForeground(menuColor);
		    menuItem.setFont(df);
		    menu.add(menuItem);	    			
	    }
		
	    return menu;
	}

	/**
	 * Lays out the window: the upper info strip and the book panel on the left of a horizontal
	 * split, the lateral panel on the right, and the order entry panel below. The book panel must
	 * exist before createLateralPanel, which sizes the times-and-sales panel from tBook's
	 * preferred height.
	 */
	private void createMainPanel() {
		
		mainPanel = null;
		mainPanel = GraphicUtil.createPanelWithInsets(new Insets(0, 0, 0, 0));
		mainPanel.setLayout(new BorderLayout(0,0));
		mainPanel.setBackground(bgColor);
	
		centralPanel = GraphicUtil.createPanelWithInsets(new Insets(0, 0, 0, 0));
		centralPanel.setBackground(bgColor);
		centralPanel.setLayout(new BorderLayout(0, 0));
		centralPanel.add("North", createUpperInfoTable());
		centralPanel.add("Center", createBookTablePanel());
		
		splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
		splitPane.setBorder(BorderFactory.createEmptyBorder());
		if (lateralPanel == null) {
			createLateralPanel();
		}
		splitPane.setLeftComponent(centralPanel);		
		splitPane.setRightComponent(lateralPanel);	
		splitPane.setDividerSize(1);
		// A resize weight of 0.6 gives 60% of any extra width to the book side and 40% to the
		// lateral panel.
		splitPane.setResizeWeight(0.6);
		mainPanel.add("Center", splitPane);
		
		if (mainExternalPanel == null) {
			mainExternalPanel = GraphicUtil.createPanelWithInsets(new Insets(1, 1, 0, 1));
			mainExternalPanel.setLayout(new BorderLayout(0, 0));
		}
		mainExternalPanel.add("Center", mainPanel);
		mainExternalPanel.doLayout();
		mainExternalPanel.setBackground(bgColor);
		this.getContentPane().setLayout(new BorderLayout(0, 0));
		this.getContentPane().add("Center", mainExternalPanel);
		
		orderEntryPanel = GraphicUtil.createPanelWithInsets(new Insets(0, 0, 0, 0));
		orderEntryPanel.setBackground(bgColor);
		orderEntryPanel.setLayout(new BorderLayout(0,0));
		
	    // Only the panel for the current status is built here. Passing true also creates the text
	    // fields and combos that both panels share; refresh and actionExpandRedux later rebuild
	    // the panels with false.
	    if (status == 1) {
	    	if (southPanel == null) {
	    		southPanel = createSouthPanel(true);
	    	}
	    	orderEntryPanel.add("Center", southPanel);	    	
	    } else {
	    	if (reductPanel == null) {
	    		reductPanel = createReductPanel(true);
	    	}	    	
	    	orderEntryPanel.add("Center", reductPanel);	    	
	    }
	    
		mainPanel.add("South", orderEntryPanel);
				
	}
		
	protected JPanel createHotKeysToolbar() {
		JPanel p = new HotKeyExternalPanel(application, this, 1);
		
		p.setPreferredSize(new Dimension(1, 20));
		return p;
	}
	
	/**
	 * Builds the expanded order panel on a SpringLayout grid, filled row by row in the order the
	 * components are added: labels; search field, spinners and validity; account and combos; stop
	 * and take with tah and delete; then buy, sell, close and expand. With createFields false it
	 * reuses the existing fields and combos. Institutional users get a wrapper with a note row
	 * underneath.
	 */
	protected JPanel createSouthPanel(boolean createFields) {
		
		sPanelWrapper = GraphicUtil.createPanelWithInsets(new Insets(0, 0, 0, 0));
		sPanelWrapper.setLayout(new BorderLayout());
		sPanelWrapper.setOpaque(false);

		sPanel = GraphicUtil.createPanelWithInsets(new Insets(0, 0, 0, 0));
		sPanel.setBackground(bgColor);
	    
		if (createFields) {
			createTextFields();
			createCombo();
		}
		simbolo = new JLabel(application.getResourceString("SYMBOL_LABEL"), SwingConstants.CENTER);
		simbolo.setBackground(bgColor);
		simbolo.setForeground(fgColor);
		simbolo.setFont(df);
	
		quantita = new JLabel(application.getResourceString("LONG_QTA_LABEL"), SwingConstants.CENTER);
		quantita.setBackground(bgColor);
		quantita.setForeground(fgColor);
		quantita.setFont(df);
	
		prezzo = new JLabel(application.getResourceString("LONG_PZO_LABEL"), SwingConstants.CENTER);
		prezzo.setBackground(bgColor);
		prezzo.setForeground(fgColor);
		prezzo.setFont(df);
	
		validita = new JLabel(application.getResourceString("VALIDITY_LABEL"), SwingConstants.CENTER);
		validita.setBackground(bgColor);
		validita.setForeground(fgColor);
		validita.setFont(df);
	
		condizione = new JLabel(application.getResourceString("CONDITION_LABEL"), SwingConstants.CENTER);
		condizione.setBackground(bgColor);
		condizione.setForeground(fgColor);
		condizione.setFont(df);
	
		JLabel takeLabel = new JLabel("Take Profit", JLabel.LEFT);
		takeLabel.setBackground(bgColor);
		takeLabel.setForeground(green);
		takeLabel.setFont(df);
	
		JLabel stopLabel = new JLabel("Stop Loss", JLabel.RIGHT);
		stopLabel.setBackground(bgColor);
		stopLabel.setForeground(red);
		stopLabel.setFont(df);
		

		southBuyPanel = GraphicUtil.createPanelWithInsets(new Insets(1, 1, 1, 1));
		southBuyPanel.setBackground(bgColor);
		southBuyPanel.setBorder(BorderFactory.createEmptyBorder());
		southBuyPanel.setLayout(new BorderLayout(0, 0));
		southBuyPanel.add("Center", buyButton);
		southBuyPanel.setMinimumSize(new Dimension(65, this.getPreferredSize().height));
		
		
		expButton = new JButton(application.getImage("riduci"));
		Action expand = new ExpandReduxAction();
		expButton.setActionCommand("expand");
		expButton.addActionListener(expand);
		expButton.setIcon(application.getImage("riduci"));
		expButton.setMargin(new Insets(0, 0 , 0, 0));
		expButton.setBackground(bgColor);
		expButton.setBorder(BorderFactory.createEmptyBorder());
	
		JLabel label = new JLabel("");
		label.setBackground(bgColor);
	
		expandPanel = GraphicUtil.createPanelWithInsets(new Insets(0, 0, 0, 0));
		expandPanel.setBackground(bgColor);
		expandPanel.setLayout(new BorderLayout(3, 0));
	
		expandPanel.add("West", btnCond);
	    // The middle cell shows the btnGirTit button only when hasGiroTitoli finds "1" in field 18
	    // of the stock record; otherwise an empty label keeps the cell.
	    if (hasGiroTitoli()) {
	    	expandPanel.add("Center", btnGirTit);
	    } else {
	    	expandPanel.add("Center", label);	    	
	    }
		expandPanel.add("East", expButton);
		
		southSellPanel = GraphicUtil.createPanelWithInsets(new Insets(1, 1, 1, 1));
		southSellPanel.setBackground(bgColor);
		southSellPanel.setBorder(BorderFactory.createEmptyBorder());
		southSellPanel.setLayout(new BorderLayout(0, 0));
		southSellPanel.add("Center", sellButton);
		southSellPanel.setMinimumSize(new Dimension(65, this.getPreferredSize().height));
	
		
		empty = new JLabel("");
		empty.setBackground(bgColor);
	
		close = GraphicUtil.createPanelWithInsets(new Insets(0, 0, 0, 0));
		close.setBackground(bgColor);
	
		close.setLayout(new BorderLayout(0, 0));
	
		close.add("West", btnCloseEoc);
		close.add("Center", empty);
		close.add("East", btnCloseLdp);
		close.setMinimumSize(new Dimension(65,
				this.getPreferredSize().height));
		
	    
		SpringLayout layout = new SpringLayout();
		sPanel.setLayout(layout);
	
		sPanel.add(simbolo);
		sPanel.add(quantita);
		sPanel.add(prezzo);
		sPanel.add(validita);
		sPanel.add(condizione);
		sPanel.add(saerchCondPanel);
	
		sPanel.add(snfQuantity);
		sPanel.add(snfPrice);
		sPanel.add(validityField);
		sPanel.add(snfCondition);
	
		sPanel.add(accountI.getComponent());
	
		sPanel.add(quantityCombo);
		sPanel.add(priceCombo);
		sPanel.add(validityCombo);
		sPanel.add(conditionalCombo);
	
		sPanel.add(stopLabel);
		sPanel.add(snfStop);
		sPanel.add(snfTake);
	
		sPanel.add(takeLabel);
		sPanel.add(tahCombo);
		sPanel.add(btnDeleteOrders);
	
		
		sPanel.add(southBuyPanel);
		sPanel.add(southSellPanel);
	
		sPanel.add(close);
	
		sPanel.add(expandPanel);
	
		// The grid is 5 by 5 and exactly 25 components are added above; adding or removing a
		// component requires changing the grid size as well.
		GraphicUtil.makeSpringCompactGrid(sPanel, 5, 5, 0, 0, 3, 3);
			
		if (isIstitutional) {
			
			openNoteWindowB = new JButton();
			openNoteWindowB = new JButton("N.");
			openNoteWindowB.setMargin(new Insets(0, 0 , 0, 0));
			openNoteWindowB.setBackground(grayBtnColor);
			openNoteWindowB.setForeground(menuColor);
			openNoteWindowB.setFont(new Font(df.getName(), Font.BOLD, df.getSize()));
			openNoteWindowB.setOpaque(true);
			RoundButtonUI ui = (RoundButtonUI) RoundButtonUI.createUI(openNoteWindowB);
			ui.setOutBorderColor(bgColor);
			ui.setMidleColor(Color.white);
			openNoteWindowB.setUI(ui);
			openNoteWindowB.setBorder(BorderFactory.createEmptyBorder());
			openNoteWindowB.setPreferredSize(new Dimension(17, 17));
			
			openNoteWindowB.addActionListener(new ActionListener() {
				
				public void actionPerformed(ActionEvent e) {

					NoteAddRemoveDialog dialog = new NoteAddRemoveDialog(application, OrderEntryWindow.this);
					dialog.setVisible(true);
				}
			});
	
		    // The note combo is built once and reused by later rebuilds, so the note the user
		    // typed or picked survives a switch between layouts or instruments.
		    if (noteCombo == null) {
			    Vector<String> notes = application.getUserSetup().getArrayNotes();
			    Object previousSelectedItem = null;
		    	noteCombo = new RoundComboBox(popupBgColor);
			    noteCombo.addItem("none");
			    noteCombo.setEditable(true);
			    if (notes != null) {
			    	for (int i=0; i<notes.size(); i++) {
			    		noteCombo.addItem(notes.elementAt(i));
			    	}
			    }
			    noteCombo.setSelectedIndex(0);
			    noteCombo.setBorderEditableCombo(BorderFactory.createEmptyBorder(0, 0, 0, 0));
			    noteCombo.setFont(df);
			    noteCombo.setForeground(menuColor);
			    noteCombo.setPreferredSize(new Dimension(150,17));
			    noteCombo.setOutlineBackground(bgColor);			    	
	
				noteL = new JLabel("Note");
				noteL.setForeground(fgColor);
		    }	    
		  
			southNotePanel = GraphicUtil.createPanelWithInsets(new Insets(0, 0, 0, 0));
			southNotePanel.setLayout(new FlowLayout(FlowLayout.CENTER));
			southNotePanel.setBackground(bgColor);
			southNotePanel.add(noteL);
			southNotePanel.add(noteCombo);
			southNotePanel.add(openNoteWindowB);
		    sPanelWrapper.add("Center", sPanel);
		    sPanelWrapper.add("South", southNotePanel);			
		    return sPanelWrapper;
		}
		
		return sPanel;

	}
	
	/**
	 * Reloads the note list after the notes dialog changes it. The previous choice stays selected
	 * only if it is still in the list; otherwise the combo falls back to the first item, "none".
	 */
	public void refreshNoteCombo() {
		if (noteCombo != null) {
			String selectedItem = (String) noteCombo.getSelectedItem();
			Vector<String> notes = application.getUserSetup().getArrayNotes();
			noteCombo.removeAllItems();
			noteCombo.addItem("none");
		    if (notes != null) {
		    	for (int i=0; i<notes.size(); i++) {
		    		noteCombo.addItem(notes.elementAt(i));
		    	}
		    }
			if (notes != null && notes.contains(selectedItem)) {
				noteCombo.setSelectedItem(selectedItem);
			}
		}
	}
	
	/**
	 * Builds the right side once: the lateral info table on top and the times-and-sales panel
	 * below, 180 pixels wide and 15 pixels taller than the book. The dispo label is created here,
	 * but only createCombo puts it in the panel corner, for dossier types TYPE_1 to TYPE_3.
	 */
	protected JPanel createLateralPanel() {
		if (lateralPanel == null) {
			lateralPanel = null;
			lateralPanel = GraphicUtil.createPanelWithInsets(new Insets(0, 1, 0, 0));		
			lateralPanel.setBackground(bgColor);
			lateralPanel.setLayout(new BorderLayout(0,0));
			
			if (timesAndSalesPanel == null) {
				timesAndSalesPanel = new ExternalContract(application, stockInstrumentId, bookTemplateName, this, false);
				int height = (int) tBook.getPreferredSize().getHeight() + 15;
				timesAndSalesPanel.setPreferredSize(new Dimension(180, height));
				timesAndSalesPanel.setBookTemplate(bookTemplateName);
				timesAndSalesPanel.addMouseListener(stockPopupListener);
				
					dispoLabel = new JLabel(application.getImage("dispoImage"));
					dispoLabel.setToolTipText(application.getResourceString("DISPO_TITOLO_LABEL"));
					MouseListener dispoMouseListener = new MouseAdapter() {
						public void mousePressed(MouseEvent e) {
							if (SwingUtilities.isLeftMouseButton(e)) {	
								// The dispo window needs an account id and a dossier type. Both
								// arrays come from stockTrading and stay null until an instrument
								// with accounts has been loaded.
								if (accountsId != null && dossierType != null) {
									detachDispoTitoloWindow.setConstructorParameters(new Object[] {
											application, 
											stockInstrumentId, 
											accountsId[accountI.getSelectedIndex()], 
											dossierType[accountI.getSelectedIndex()]
									});
									
									Point p2 = OrderEntryWindow.this.getLocation();
									int width = OrderEntryWindow.this.getWidth();
									p2.x += width;
									detachDispoTitoloWindow.setPoint(new Point(p2.x, p2.y+20));
									detachDispoTitoloWindow.actionPerformed(null);
								} else {
									application.showMessageDialog(application.getResourceString("DOMINIO_WARNING"));
								}
							}						
						}
					};
					dispoLabel.addMouseListener(dispoMouseListener);					
			}
		    
			lateralPanel.add("North", createLateralInfoPanel());
			
			contractPanel = null;
			contractPanel = GraphicUtil.createPanelWithInsets(new Insets(2, 0, 0, 0));
			contractPanel.setBackground(bgColor);
			contractPanel.setLayout(new BorderLayout(0,0));
			contractPanel.add("Center", timesAndSalesPanel);		
			lateralPanel.add("Center", contractPanel);	
		}		
		return lateralPanel;
	}

	/**
	 * Creates the quantity, price, validity, condition, take and stop fields and their spinners on
	 * every call. The symbol field, its search listeners and the search button are built only
	 * once. The default quantity is a portfolio quantity passed in, else the per-instrument
	 * default, else the configured countervalue divided by the last price.
	 */
	protected void createTextFields() {
		// ----------------------------------------------------------------------
		// CAMPO QUANTITA'
		// ----------------------------------------------------------------------
		quantityField = createIntegerField(8);
		quantityField.setName(application.getResourceString("LONG_QTA_LABEL"));
		quantityField.setMinimumNumber(new Double(0));
		quantityField.setAllowMinimumNumber(false);
		quantityField.setAllowEmpty(false);

		final Number last = getLastPrice(stockInstrumentId);
		final Number added = application.getUserSetup().getAddedQuantity(stockInfoData.getRowData(0));
		snfQuantity = new SpinNumberField(quantityField, added, Color.lightGray, 4, bgColor);

		Number def = null;
		if (pfQuantity != null && stockInstrumentId != null) {
			// se ho la quantità da portfolio la prendo da qui
			def = new Double(Math.abs(pfQuantity.doubleValue()));
			pfQuantity = null;
		} else {
			def = application.getUserSetup().getDefultQuantity(stockInfoData.getRowData(0));

			if (def == null || def.intValue() == 0) {
				// se e' null o zero la ricavo dal controvalore configurato
				def = application.getUserSetup().getContervalue((String) stockInfoData.getRowData(0).getFieldValue(1));
				if (def != null && def.intValue() != 0 && last != null) {
					// Example: a countervalue of 10000 and a last price of 3.7 give (int)(10000 /
					// 3.7) = 2702.
					def = new Integer((int) (def.intValue() / last.doubleValue()));
				} else {
					// With no usable price yet the field is marked updateable, so
					// updateUpperInfoTable can compute the quantity from the first quote that
					// arrives.
					quantityField.setUpdateable(true);
					def = new Integer(0);
				}
			}
		}
		quantityField.setNumber(def);

		quantityField.setFont(df);
		Dimension dim = quantityField.getPreferredSize();
		quantityField.setPreferredSize(new Dimension(dim.width, 17));

		// ----------------------------------------------------------------------
		// CAMPO PREZZO
		// ----------------------------------------------------------------------

		Number tick = null;
		if (stockInfoData != null) {
			tick = (Number) stockInfoData.getRowData(0).getFieldValue(9);
		}
		priceField = createNumberField(8);
		priceField.setName(application.getResourceString("LONG_PZO_LABEL"));
		snfPrice = new SpinNumberField(priceField, tick, priceTickDecoder, Color.lightGray, 4, bgColor);
		priceField.setMinimumNumber(new Double(0));
		priceField.setAllowMinimumNumber(false);
		priceField.setAllowEmpty(true);
		priceField.setFont(df);
		dim = priceField.getPreferredSize();
		priceField.setPreferredSize(new Dimension(dim.width, 17));
		// The price field starts at the last price when one is known. getLastPrice returns null
		// both for a zero price and for a different instrument.
		if (last != null) {
			priceField.setNumber(last);
		}

		// ----------------------------------------------------------------------
		// VALIDITA'
		// ----------------------------------------------------------------------
		validityField = createDateField(8);
		validityField.setName(application.getResourceString("VALIDITY_LABEL"));
		validityField.setMinimumDate(today);
		validityField.setAllowEmpty(true);
		validityField.setFont(df);
		dim = validityField.getPreferredSize();
		validityField.setPreferredSize(new Dimension(dim.width, 17));

		// ----------------------------------------------------------------------
		// CONDIZIONE
		// ----------------------------------------------------------------------
		conditionField = createNumberField(7);
		conditionField.setName(application.getResourceString("CONDITION_LABEL"));
		snfCondition = new SpinNumberField(conditionField, tick, priceTickDecoder, Color.lightGray, 4, bgColor);
		conditionField.setMinimumNumber(new Double(0));
		conditionField.setAllowMinimumNumber(false);
		conditionField.setAllowEmpty(true);
		conditionField.setFont(df);
		dim = conditionField.getPreferredSize();
		conditionField.setPreferredSize(new Dimension(dim.width, 17));

		// ----------------------------------------------------------------------
		// TAKE
		// ----------------------------------------------------------------------
		takeField = createNumberField(8);
		takeField.setName("Take Profit");
		snfTake = new SpinNumberField(takeField, tick, Color.lightGray, 4, bgColor);
		takeField.setMinimumNumber(new Double(0));
		takeField.setAllowMinimumNumber(false);
		takeField.setAllowEmpty(true);
		takeField.setFont(df);
		dim = takeField.getPreferredSize();
		takeField.setPreferredSize(new Dimension(dim.width, 17));

		// ----------------------------------------------------------------------
		// STOP
		// ----------------------------------------------------------------------
		stopField = createNumberField(8);
		stopField.setName("Stop Loss");
		snfStop = new SpinNumberField(stopField, tick, Color.lightGray, 4, bgColor);
		stopField.setMinimumNumber(new Double(0));
		stopField.setAllowMinimumNumber(false);
		stopField.setAllowEmpty(true);
		stopField.setFont(df);
		dim = stopField.getPreferredSize();
		stopField.setPreferredSize(new Dimension(dim.width, 17));

		// ----------------------------------------------------------------------
		// SYMBOL
		// ----------------------------------------------------------------------
		if (symbolField == null) {
			symbolField = new RoundTextField("", 5, bgColor);
			symbolField.setFont(df);
			symbolField.addActionListener(new ActionListener() {
				public void actionPerformed(final ActionEvent e) {
					doSearchSymbol(e);
				}
			});
			symbolField.setFont(df);
			dim = symbolField.getPreferredSize();
			symbolField.setPreferredSize(new Dimension(dim.width, 17));

			if (application.getUserSetup().isLuceneSearchIsSelected() && application.getStockAnagManager().isOptSearchActive()) {
				int luceneSearchLevel = application.getStockAnagManager().getLuceneSearchLevel();
				if (listTooltip != null) {
					listTooltip.close();
				}
				listTooltip = new ListTooltip(application.getExternalFrame(), application, symbolField);
				listTooltip.setInternalFrame(this);
				listTooltip.setVisibleOnAdd(true);
				if (luceneSearchLevel == StockAnagManager.LUCENE_CLIENT_SEARCH) {
					searcher = new ClientLuceneSearcher(listTooltip, application.getStockAnagManager().getIndexPath(), "instrumentid",
							application.getUserManager().getLocalMarkets(), application.getUserManager().getBlockedMarkets(),
							application.getUserSetup());
				}
				// The hide-on-focus-loss listener is added only when the java.version property
				// starts with "1.6".
				String jv = System.getProperties().getProperty("java.version");
				if (jv != null && jv.startsWith("1.6")) {
					symbolField.addFocusListener(new FocusListener() {
						public void focusGained(FocusEvent e) {
						}

						public void focusLost(FocusEvent e) {
							if (listTooltip.isVisible()) {
								listTooltip.setVisible(false);
							}
						}
					});
				}
				symbolField.addKeyListener(new KeyAdapter() {
					public void keyPressed(KeyEvent e) {
						if (!listTooltip.isVisible() && application.getUserSetup().isLuceneSearchIsSelected()) {
							listTooltip.updateToolTip(0, 0);
						}
					}

					public void keyReleased(KeyEvent e) {
						if (symbolField.getText() != null && symbolField.getText().trim().length() != 0) {
							if (e.getKeyCode() == KeyEvent.VK_DOWN) {
								listTooltip.selectionDown();
								return;
							} else if (e.getKeyCode() == KeyEvent.VK_UP) {
								listTooltip.selectionUp();
								return;
							} else if (application.getUserSetup().isLuceneSearchIsSelected()) {
								if (searcher != null) {
									searcher.optimazeSearch(symbolField.getText());
								} else {
									if (consumer == null) {
										consumer = new LastRequestConsumer(new LuceneSearchWorker(application, listTooltip));
										consumerThread = new Thread(consumer);
										consumerThread.start();
									} else {
										if (consumerThread == null || !consumerThread.isAlive()) {
											System.out.println("ATTENZIONE consumerThread NOT ALIVE");
											// un thread terminato non puo' essere riavviato
											consumerThread = new Thread(consumer);
											consumerThread.start();
										}
									}
									// Queues the current text together with the field name
									// "instrumentid" for the background search worker, which then
									// fills listTooltip.
									consumer.add(new String[] { symbolField.getText(), "instrumentid" });
								}
							}
						} else if (listTooltip.isVisible() && application.getUserSetup().isLuceneSearchIsSelected()) {
							listTooltip.setVisible(false);
						}
					}
				});
			}

			searchButton = new javax.swing.JButton(application.getImage("lenteSmall"));
			searchButton.setMargin(new Insets(0, 0, 0, 0));
			searchButton.setBorder(BorderFactory.createEmptyBorder());
			searchButton.setActionCommand("search");
			searchButton.addActionListener(searchAction);
			searchButton.setBackground(bgColor);

			saerchCondPanel = GraphicUtil.createPanelWithInsets(new Insets(0, 3, 0, 0));
			saerchCondPanel.setBackground(bgColor);
			saerchCondPanel.setLayout(new BorderLayout(0, 0));
			saerchCondPanel.add(BorderLayout.CENTER, symbolField);
			saerchCondPanel.add(BorderLayout.EAST, searchButton);
		}

	}

	/**
	 * Resolves the typed symbol, or the selected tooltip entry, to an instrument id off the event
	 * thread and loads it. doBefore reads the UI state. doInBackground fetches the record only
	 * when the id differs from the current one. doAfter refreshes unless field 17 of the record is
	 * "I", which gets the CODE4 warning; an unknown symbol gets CODE5.
	 */
	protected void doSearchSymbol(final ActionEvent e) {

		InternalWindowSwingWorker<TableDataI, Object> worker = new InternalWindowSwingWorker<TableDataI, Object>() {
			String instId;

			String symbol;

			@Override
			protected void doBefore() {
				if (listTooltip == null) {
					symbol = e.getActionCommand().trim();
					instId = null;
				} else {
					// se e' selezionato un elemento del tooltip uso direttamente il suo instrument id
					instId = listTooltip.getSelectedDatum();
					if (instId == null) {
						symbol = e.getActionCommand().trim();
					} else {
						symbol = null;
					}
					listTooltip.setVisible(false);
				}
			}

			@Override
			protected TableDataI doInBackground() throws Exception {
				if (instId == null) {
					instId = application.getStockAnagManager().getInstrumentIdFromSymbol(symbol);
				}
				if (instId != null) {
					if (stockInstrumentId == null || !instId.equals(stockInstrumentId)) {
						return application.getStockAnagManager().getStocksFromInstrumentIds(new String[] { instId });
					} else {
						return null;
					}
				}
				return null;
			}

			@Override
			protected void doAfter() {
				if (instId != null) {
					if (stockInstrumentId == null || !instId.equals(stockInstrumentId)) {

						TableDataI anag = null;
						String service = null;

						try {
							anag = get();
							if (anag != null) {
								service = (String) anag.getRowData(0).getFieldValue(17);
							}
						} catch (InterruptedException e1) {
							LoggingService.getDefaultLogger().logError(this, e1);
						} catch (ExecutionException e1) {
							LoggingService.getDefaultLogger().logError(this, e1);
						}

						if (service != null && !service.equalsIgnoreCase("I")) {
							// refresh later replaces stockSymbol with field 1 of the loaded record
							// whenever that field is not null.
							stockSymbol = e.getActionCommand().trim().toUpperCase();
							setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
							refresh(instId, anag);
							setCursor(Cursor.getDefaultCursor());
						} else {
							application.showMessageDialog(application.getResourceStringParameter("CODE4_WARNING", e.getActionCommand()));
						}
					}
				} else {
					application.showMessageDialog(application.getResourceStringParameter("CODE5_WARNING", e.getActionCommand()));
				}

				symbolField.transferFocus();

			}

		};

		worker.executeEhanced(OrderEntryWindow.this);

	}

	/**
	 * Editor for quantityCombo that shows the user's visible quantity in place of the "VIS" label.
	 * It ignores focus loss, so a typed value is not overwritten when the editor loses focus.
	 */
	public class MyBasicComboBoxEditor extends BasicComboBoxEditor {
		String t = null;

		public MyBasicComboBoxEditor() {
			editor = new RoundTextField("", 5, bgColor);
			((RoundTextField) editor).setRoundRight(false);
			t = application.getResourceString("VIS");
		}

		/**
		 * @see javax.swing.plaf.basic.BasicComboBoxEditor#setItem(java.lang.Object)
		 */
		public void setItem(Object anObject) {
			// For a null item or the localized "VIS" label, the editor shows the user's visible
			// quantity for the instrument in row 0 instead of the label text.
			// Null, or the localized "VIS" label, shows the user's visible quantity for this stock
			// instead of the item text.
			if (anObject != null && !anObject.equals(t)) {
				editor.setText(anObject.toString());
			} else {
				editor.setText(String.valueOf(application.getUserSetup().getVisQuantity(
						stockInfoData.getRowData(0))));
			}
		}

		/**
		 * ignore focus lost
		 * 
		 * @param e FocusEvent
		 */
		public void focusLost(FocusEvent e) {

		}
	}

	/**
	 * Adapter that exposes a RoundComboBox through AccountI. Items are selected by description
	 * text, and item indices match accountsId and dossierType.
	 */
	public class AccountCombo implements AccountI {
		RoundComboBox combo;

		/**
		 * @param desc
		 * @param bg
		 */
		public AccountCombo(String desc[], Color bg) {
			this.combo = new RoundComboBox(desc, bg);
		}

		/**
		 * @see it.milevo.app.redux.util.AccountI#setSelectedItem(java.lang.Object)
		 */
		public void setSelectedItem(Object item) {
			combo.setSelectedItem(item);
		}

		/**
		 * @see it.milevo.app.redux.util.AccountI#getSelectedItem()
		 */
		public Object getSelectedItem() {
			return combo.getSelectedItem();
		}

		/**
		 * @see it.milevo.app.redux.util.AccountI#getSelectedIndex()
		 */
		public int getSelectedIndex() {
			return combo.getSelectedIndex();
		}

		/**
		 * @see it.milevo.app.redux.util.AccountI#getItemCount()
		 */
		public int getItemCount() {
			return combo.getItemCount();
		}

		/**
		 * @see it.milevo.app.redux.util.AccountI#addItem(java.lang.Object)
		 */
		public void addItem(Object item) {
			combo.addItem(item);
		}

		/**
		 * @see it.milevo.app.redux.util.AccountI#getComponent()
		 */
		public JComponent getComponent() {
			return combo;
		}
	}

	/**
	 * Create the Combo using Stock Trading Parameters
	 */
	protected void createCombo() {
		// Reloads stockTrading for the current instrument. With no instrument loaded, the previous
		// stockTrading value stays in place.
		if (stockInstrumentId != null) {
			stockTrading = application.getOrderEntryManager().getStockTrading(stockInstrumentId);
		}

		// field 17: service type
		String tipoServizio = (String) (stockInfoData.getRowData(0).getFieldValue(17));

		if (stockTrading != null && stockTrading.getKeylong() != null) {

			// field 3: ISIN code
			String isinCode = (String) stockInfoData.getRowDataField(0, 3);
			kidUtility.setIsinCode(isinCode);
			kidUtility.getKidButt().setVisible(true);
			kidUtility.setKeyLong(stockTrading.getKeylong());
			kidUtility.setKeyShort(stockTrading.getKeyshort());
			kidUtility.settingFlagDerivato(tipoServizio);
		} else {
			kidUtility.getKidButt().setVisible(false);
		}

		// The items are the localized labels of getPriceParameters, in the same order, so the
		// selected index maps back to the code. "LDP" is preselected by its localized label.
		String param[] = stockTrading == null ? null : stockTrading.getPriceParameters();
		if (param != null) {
			String defaultString = application.getResourceString("LDP");
			priceCombo = new RoundComboBox(bgColor);
			for (int i = 0; i < param.length; i++) {
				String s = application.getResourceString(param[i]);
				priceCombo.addItem(s != null ? s : param[i]);
			}
			priceCombo.setSelectedItem(defaultString);
			/*
			 * add action listener to fix price/quantit fields
			 */
			priceActionListener = new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					String priceParam = stockTrading
							.getPriceParameters()[priceCombo.getSelectedIndex()];
					if (priceParam != null) {
						// the priceParam is the same for all Lang
						if (priceParam.equals("LDP")) {
							// do not change the price if already filled
							if (priceField.getNumber() == null) {
								Number price = (Number) getStockFieldValue(22);
								priceField.setNumber(price);
							}
						} else if (priceParam.equals("ECO") || priceParam.equals("MTL")) {
							priceField.setText("");
						}
					}
				}
			};
			priceCombo.addActionListener(priceActionListener);
		} else {
			priceCombo = new RoundComboBox(new String[]{" "}, bgColor);
		}
		priceCombo.setFont(df);
		Dimension dim = priceCombo.getPreferredSize();
		priceCombo.setPreferredSize(new Dimension(dim.width, 17));

		// quantity
		if (stockTrading == null || stockTrading.getQuantityParameters() == null) {
			quantityCombo = new RoundComboBox(new String[]{" "}, bgColor);
		} else {

			// The quantity combo has "none" at index 0 followed by the parameters, so item i maps
			// to parameter i-1. trade and the listener below both rely on this offset.
			param = stockTrading.getQuantityParameters();
			quantityCombo = new RoundComboBox(bgColor);
			quantityCombo.setMaximumSize(new Dimension(80, 17));
			quantityCombo.setPreferredSize(new Dimension(80, 17));
			quantityCombo.setEditor(new MyBasicComboBoxEditor());
			visQtyFieldRender = (JTextField) quantityCombo.getEditor().getEditorComponent();
			visQtyFieldRender.setEditable(false);
			visQtyFieldRender.getCaret().setVisible(false);
			visQtyFieldRender.setBackground(Color.white);
			
			quantityCombo.addItem("none");
			visQtyFieldRender.addFocusListener(new FocusAdapter() {
				/**
				 * @see java.awt.event.FocusAdapter#focusLost(java.awt.event.FocusEvent)
				 */
				public void focusLost(FocusEvent e) {
					String str = visQtyFieldRender.getText();
					if (visQtyFieldRender.isEditable() && str != null
							&& str.trim().length() != 0) {
						String num = null;
						try {
							Number n = application.getNumberFormat().parse(str);
							num = application.getNumberFormat().format(n);
						} catch (Exception ex) {
							num = str;
						}
						visQtyFieldRender.setText(num);

					}
				}

				public void focusGain(FocusEvent e) {
					System.out.println(" render focusGain ");
				}
			});

			for (int i = 0; i < param.length; i++) {
				String s = application.getResourceString(param[i]);
				quantityCombo.addItem(s != null ? s : param[i]);
			}
			quantityCombo.setSelectedItem("none");
			quantityCombo.setEditable(true);
			if (visualizedQtyActionListener == null) {
				visualizedQtyActionListener = new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						int index = quantityCombo.getSelectedIndex();
						String qta[] = stockTrading.getQuantityParameters();
						JTextField render = (JTextField) quantityCombo.getEditor()
								.getEditorComponent();
						// Index 0 is "none"; for any i above 0 the listener checks parameter i-1,
						// and only "VIS" makes the editor writable and focused.
						if (index > 0 && qta != null && qta.length >= index - 1) {
							String param = stockTrading.getQuantityParameters()[index - 1];
							if (param != null && param.equals("VIS")) {
								render.getCaret().setVisible(true);
								render.setEditable(true);
								render.requestFocus();
								render.selectAll();
							} else {
								render.setEditable(false);
								render.setBackground(Color.white);
								render.getCaret().setVisible(false);
							}
						} else if (index != -1) {
							render.setEditable(false);
							render.setBackground(Color.white);
							render.getCaret().setVisible(false);
						}
					}
				};
			}
			quantityCombo.addActionListener(visualizedQtyActionListener);
		}
		quantityCombo.setFont(df);
		dim = quantityCombo.getPreferredSize();
		quantityCombo.setPreferredSize(new Dimension(dim.width, 17));

		// validity
		param = stockTrading == null ? null : stockTrading.getTimeParameters();
		if (param != null) {
			validityCombo = new RoundComboBox(bgColor);
			for (int i = 0; i < param.length; i++) {
				String s = application.getResourceString(param[i]);
				validityCombo.addItem(s != null ? s : param[i]);
			}
			/* add listener to fix validity/priceField values */
			validityActionListener = new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					String validityParam = stockTrading.getTimeParameters()[validityCombo
							.getSelectedIndex()];
					if (validityParam != null) {
						// VSC, VAC, VSS, VSA and ESP take no date; EDF fills the date captured as
						// tomorrow, and VSD fills today. trade then requires a date for VSD and
						// EDF and refuses one for every other code.
						if (validityParam.equals("VSC") || validityParam.equals("VAC")
								|| validityParam.equals("VSS") || validityParam.equals("VSA")
								|| validityParam.equals("ESP")) {
							validityField.setText("");
						} else if (validityParam.equals("EDF")) {
							validityField.setDate(tomorrow);
						} else if (validityParam.equals("VSD")) {
							validityField.setDate(today);
						}
					}
				}
			};
			validityCombo.addActionListener(validityActionListener);
		} else {
			validityCombo = new RoundComboBox(new String[]{" "}, bgColor);
		}
		validityCombo.setFont(df);
		dim = validityCombo.getPreferredSize();
		validityCombo.setPreferredSize(new Dimension(dim.width, 17));

		// conditional
		if (stockTrading != null) {
			if (stockTrading.getConditionalParameters() != null) {
				// fill condition values
				param = stockTrading.getConditionalParameters();
				conditionalCombo = new RoundComboBox(bgColor, new RoundComboBoxColorRender(param));
				conditionalCombo.addItem("none");
				for (int i = 0; i < param.length; i++) {
					String s = application.getResourceString(param[i]);
					conditionalCombo.addItem(s != null ? s : param[i]);
				}
				conditionalCombo.setSelectedItem("none");
			}
			/**
			 * add listener if "none" is selected clear the condition text
			 * field
			 */
			if (conditionActionListener == null) {
				conditionActionListener = new ActionListener() {
					public void actionPerformed(ActionEvent e) {

						if (conditionalCombo.getSelectedItem().equals("none"))
							conditionField.setText("");
					}
				};
			}
			conditionalCombo.addActionListener(conditionActionListener);
		} else {
			conditionalCombo = new RoundComboBox(new String[]{" "}, bgColor);
		}
		conditionalCombo.setFont(df);
		dim = conditionalCombo.getPreferredSize();
		conditionalCombo.setPreferredSize(new Dimension(dim.width, 17));

		String negStr = application.getResourceString("NEG_LABEL");
		// Index 0 is the plain negotiation label and index 1 adds TAH. trade and tradeAdvanced
		// send "2" for index 1 and "0" otherwise.
		tahCombo = new RoundComboBox(new String[]{negStr, negStr + "+TAH"}, bgColor);
		tahCombo.setFont(df);
		dim = tahCombo.getPreferredSize();
		tahCombo.setPreferredSize(new Dimension(dim.width, 17));

		// Disabled until a symbol is known. Toggling it swaps the condition list between
		// market-conditional and ordinary conditional parameters. While it is checked, take and
		// stop are cleared and read-only.
		condizCheck = new JCheckBox("a mercato");
		condizCheck.setFont(df);
		condizCheck.setBackground(bgColor);
		if (stockSymbol == null) {
			condizCheck.setEnabled(false);
		}
		condizCheck.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The listener is removed first, so refilling the combo does not fire it. It is
				// re-added only when a parameter list exists.
				conditionalCombo.removeActionListener(conditionActionListener);
				conditionalCombo.removeAllItems();

				if (condizCheck.isSelected()) {
					takeField.setText("");
					takeField.setEditable(false);
					stopField.setText("");
					stopField.setEditable(false);
					if (stockTrading == null || stockTrading.getMktConditionalParameters() == null) {
						conditionalCombo.addItem("none");
					} else {
						String param[] = stockTrading.getMktConditionalParameters();
						conditionalCombo.addItem("none");
						for (int i = 0; i < param.length; i++) {
							String s = application.getResourceString(param[i]);
							conditionalCombo.addItem(s != null ? s : param[i]);
						}
						conditionalCombo.setSelectedItem("none");
						conditionalCombo.addActionListener(conditionActionListener);
					}
				} else {
					takeField.setEditable(true);
					stopField.setEditable(true);
					if (stockTrading == null || stockTrading.getConditionalParameters() == null) {
						conditionalCombo.addItem("none");
					} else {
						String param[] = stockTrading.getConditionalParameters();
						conditionalCombo.addItem("none");
						for (int i = 0; i < param.length; i++) {
							String s = application.getResourceString(param[i]);
							conditionalCombo.addItem(s != null ? s : param[i]);
						}
						conditionalCombo.setSelectedItem("none");
						conditionalCombo.addActionListener(conditionActionListener);
					}
				}
				conditionalCombo.setFont(df);
			}
		});

		param = stockTrading == null ? null : stockTrading.getAccounts();
		accountsId = param;
		dossierType = stockTrading == null ? null : stockTrading.getAccountsType();

		// accounts
		if (param != null) {
			String desc[] = application.getUserManager().getDescFromTradeIds(param);
			accountI = new AccountCombo(desc, bgColor);
			String service = (String) (stockInfoData.getRowData(0).getFieldValue(17));
			String defaultAccount = null;
			// With no remembered account, the default comes from the user setup. The derivatives
			// default is used when field 17 of the stock record is "F" and a derivatives default
			// exists.
			if (lastSelectedAccount == null) {
				String dfAcc = application.getUserSetup().getDefaultAccountDer();
				if (dfAcc != null && service != null && service.equalsIgnoreCase("F")) {
					defaultAccount = dfAcc;
				} else {
					defaultAccount = application.getUserSetup().getDefaultAccount();
				}
				accountI.setSelectedItem(application.getUserManager().getDescFromAccountId(
						defaultAccount));
			} else {
				// The remembered account is tried first. If the combo does not contain it, the
				// service-based default is used instead. The remembered value is then cleared, so
				// later rebuilds go straight to the defaults.
				accountI.setSelectedItem(lastSelectedAccount);
				String checkAccount = (String) accountI.getSelectedItem();
				if (checkAccount == null || !checkAccount.equals(lastSelectedAccount)) {
					if (service != null && service.equalsIgnoreCase("F")) {
						defaultAccount = application.getUserSetup().getDefaultAccountDer();
					} else {
						defaultAccount = application.getUserSetup().getDefaultAccount();
					}
					accountI.setSelectedItem(application.getUserManager().getDescFromAccountId(
							defaultAccount));
				}
				lastSelectedAccount = null;
			}
		
			// The dispo label appears in the times-and-sales corner only when the selected
			// account's dossier type is TYPE_1, TYPE_2 or TYPE_3.
			int i = accountI.getSelectedIndex();
			if (dossierType != null && dossierType.length > 0 && (dossierType[i].equals("TYPE_1")
					|| dossierType[i].equals("TYPE_2") || dossierType[i].equals("TYPE_3"))) {
				timesAndSalesPanel.setCorner(dispoLabel);
			} else {
				timesAndSalesPanel.resetCorner();
			}
			accountI.getComponent().setMaximumSize(new Dimension(80, 17));
			accountI.getComponent().setPreferredSize(new Dimension(80, 17));
			if (accountI.getItemCount() == 0) {
				accountI.addItem("none");
			}
			accountActionListener = new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// clear portfoglio when account change
					portafoglioListner.initPortfoglio();
					int i = accountI.getSelectedIndex();
					if (dossierType[i].equals("TYPE_1") || dossierType[i].equals("TYPE_2")
							|| dossierType[i].equals("TYPE_3")) {
						timesAndSalesPanel.setCorner(dispoLabel);
					} else {
						timesAndSalesPanel.resetCorner();
					}
				}
			};
			((JComboBox) accountI.getComponent()).addActionListener(accountActionListener);
		} else {
			accountI = new AccountCombo(new String[]{"none"}, bgColor);
		}
		accountI.getComponent().setFont(df);

		dim = accountI.getComponent().getPreferredSize();
		accountI.getComponent().setPreferredSize(new Dimension(dim.width, 17));
	}

    /**
     * Builds the reduced order panel on a SpringLayout grid. Rows: symbol, quantity and price
     * labels with two blanks; the search panel, quantity and price spinners, the price combo and
     * the transfer button or a blank; then delete, buy, sell, the close pair and the
     * condition/expand pair. It always creates a new expand button with the "espandi" icon.
     */
    protected JPanel createReductPanel(boolean createFields) {

        if (createFields) {
            createTextFields();
            createCombo();
        }

        simbolo = new JLabel(application.getResourceString("SYMBOL_LABEL"),
                JLabel.CENTER);
        simbolo.setBackground(bgColor);
        simbolo.setForeground(fgColor);
        simbolo.setFont(df);

        quantita = new JLabel(
                application.getResourceString("LONG_QTA_LABEL"),
                JLabel.CENTER);
        quantita.setBackground(bgColor);
        quantita.setForeground(fgColor);
        quantita.setFont(df);

        prezzo = new JLabel(
                application.getResourceString("LONG_PZO_LABEL"),
                JLabel.CENTER);
        prezzo.setBackground(bgColor);
        prezzo.setForeground(fgColor);
        prezzo.setFont(df);

        reductBuyPanel = GraphicUtil.createPanelWithInsets(
                new Insets(1, 1, 1, 1));
        reductBuyPanel.setBackground(bgColor);
        reductBuyPanel.setBorder(BorderFactory.createEmptyBorder());
        reductBuyPanel.setLayout(new BorderLayout(0, 0));
        reductBuyPanel.add(BorderLayout.CENTER, buyButton);

        expButton = new JButton();
        Action expandAction = new ExpandReduxAction();
        expButton.setActionCommand("expand");
        expButton.addActionListener(expandAction);
        expButton.setIcon(application.getImage("espandi"));
        expButton.setMargin(new Insets(0, 0, 0, 0));
        expButton.setBackground(bgColor);
        expButton.setBorder(BorderFactory.createEmptyBorder());

        reductSellPanel = GraphicUtil.createPanelWithInsets(
                new Insets(1, 1, 1, 1));
        reductSellPanel.setBackground(bgColor);
        reductSellPanel.setBorder(BorderFactory.createEmptyBorder());
        reductSellPanel.setLayout(new BorderLayout(0, 0));
        reductSellPanel.add(BorderLayout.CENTER, sellButton);

        panel2 = GraphicUtil.createPanelWithInsets(new Insets(0, 0, 0, 0));
        panel2.setBackground(bgColor);
        SpringLayout layout2 = new SpringLayout();
        panel2.setLayout(layout2);
        panel2.add(btnCond);
        panel2.add(expButton);
        GraphicUtil.makeSpringCompactGrid(panel2, 1, 2, 0, 0, 3, 3);

        JLabel empty = new JLabel("");
        empty.setBackground(bgColor);

        close = GraphicUtil.createPanelWithInsets(new Insets(1, 0, 1, 0));
        close.setBackground(bgColor);
        close.setLayout(new BorderLayout(0, 0));
        close.add(BorderLayout.WEST, btnCloseEoc);
        close.add(BorderLayout.CENTER, empty);
        close.add(BorderLayout.EAST, btnCloseLdp);

        JPanel panel = GraphicUtil.createPanelWithInsets(new Insets(0, 0, 0, 0));
        panel.setBackground(bgColor);
        SpringLayout layout = new SpringLayout();
        panel.setLayout(layout);

        // 3 rows x 5 columns: labels, input fields, action buttons
        panel.add(simbolo);
        panel.add(quantita);
        panel.add(prezzo);
        panel.add(new JLabel());
        panel.add(new JLabel());
        panel.add(saerchCondPanel);
        panel.add(snfQuantity);
        panel.add(snfPrice);
        panel.add(priceCombo);

        if (hasGiroTitoli()) {
            panel.add(btnGirTit);
        } else {
            panel.add(new JLabel());
        }

        panel.add(btnDeleteOrders);
        panel.add(reductBuyPanel);
        panel.add(reductSellPanel);
        panel.add(close);
        panel.add(panel2);

        GraphicUtil.makeSpringCompactGrid(panel, 3, 5, 0, 0, 3, 3);

        return panel;
    }
    /**
     * Creates the order buttons once; the panels only place them. The delete-all button runs
     * deleteAllOrders on a new thread instead of on the event thread.
     */
    protected void createButtons() {
        btnDeleteOrders = new JButton();
        btnDeleteOrders.setIcon(application.getImage("revocaOrdiniMed"));
        btnDeleteOrders.setMargin(new Insets(0, 0, 0, 0));
        btnDeleteOrders.setBackground(bgColor);
        btnDeleteOrders.setBorder(BorderFactory.createEmptyBorder());

        btnDeleteOrders.addActionListener(new java.awt.event.ActionListener() {

            @Override
            public void actionPerformed(java.awt.event.ActionEvent e) {
                java.lang.Runnable runnable = new Runnable() {

                    @Override
                    public void run() {
                        deleteAllOrders();
                    }
                };
                new Thread(runnable).start();
            }
        });

        btnDeleteOrders.setToolTipText(application.getResourceString("DELETE_ORDERS_LABEL"));

        Font bold = new Font(df.getName(), Font.BOLD, df.getSize());

        buyButton = new JButton(application.getResourceString("ACQUISTA_LABEL"));
        buyButton.setMargin(new Insets(0, 0, 0, 0));
        buyButton.setBackground(bidBGColor);
        buyButton.setForeground(bidFGColor);
        buyButton.setFont(bold);
        buyButton.setOpaque(true);

        RoundButtonUI ui = (RoundButtonUI) RoundButtonUI.createUI(buyButton);
        ui.setOutBorderColor(bgColor);
        ui.setMidleColor(bidBGColor.brighter().brighter());
        buyButton.setUI(ui);

        buyButton.setBorder(BorderFactory.createEmptyBorder());

        buyButton.addMouseListener(new java.awt.event.MouseAdapter() {

            @Override
            public void mousePressed(MouseEvent e) {
                // With the order confirmation message off, every press trades, including each
                // press of a double click. With it on, only a press with click count 1 trades.
                if (!application.getUserSetup().getShowOrderEntryMsg()) {
                    if (LoggingService.getDefaultLogger().isLoggingDebug())
                        LoggingService.getDefaultLogger().logDebug(this," mousePressed ---> " + "trade(true)");
                    trade(true);
                } else {
                    if (e.getClickCount() == 1) {
                        trade(true);
                    }
                }
            }
        });

        sellButton = new JButton(application.getResourceString("SELL_LABEL"));
        sellButton.setBackground(askBGColor);
        sellButton.setForeground(askFGColor);
        sellButton.setFont(bold);
        sellButton.setMargin(new Insets(0, 0, 0, 0));

        ui = (RoundButtonUI) RoundButtonUI.createUI(buyButton);
        ui.setOutBorderColor(bgColor);
        ui.setMidleColor(askBGColor.brighter().brighter());
        sellButton.setUI(ui);

        sellButton.setBorder(BorderFactory.createEmptyBorder());

        sellButton.addMouseListener(new java.awt.event.MouseAdapter() {

            @Override
            public void mousePressed(MouseEvent e) {
                if (!application.getUserSetup().getShowOrderEntryMsg()) {
                    trade(false);
                } else {
                    if (e.getClickCount() == 1) {
                        trade(false);
                    }
                }
            }
        });

        btnCloseEoc = new JButton(application.getResourceString("CAM"));
        btnCloseEoc.setMargin(new Insets(0, 0, 0, 0));
        btnCloseEoc.setBackground(grayBtnColor);
        btnCloseEoc.setForeground(menuColor);
        btnCloseEoc.setFont(bold);
        btnCloseEoc.setOpaque(true);

        ui = (RoundButtonUI) RoundButtonUI.createUI(btnCloseEoc);
        ui.setOutBorderColor(bgColor);
        ui.setMidleColor(Color.white);
        btnCloseEoc.setUI(ui);

        btnCloseEoc.setBorder(BorderFactory.createEmptyBorder());
        // Both close buttons are 32 pixels plus the application font size wide and 17 high.
        btnCloseEoc.setPreferredSize(new Dimension(32 + application.getFontSize().intValue(), 17));

        btnCloseEoc.addActionListener(new java.awt.event.ActionListener() {

            @Override
            public void actionPerformed(java.awt.event.ActionEvent e) {
                closePosition(false);
            }
        });

        btnCloseEoc.setToolTipText(application.getResourceString("CAM_LABEL"));

        btnCloseLdp = new JButton(application.getResourceString("CAP"));
        btnCloseLdp.setMargin(new Insets(0, 0, 0, 0));
        btnCloseLdp.setBackground(grayBtnColor);
        btnCloseLdp.setForeground(menuColor);
        btnCloseLdp.setFont(bold);
        btnCloseLdp.setOpaque(true);

        ui = (RoundButtonUI) RoundButtonUI.createUI(btnCloseLdp);
        ui.setOutBorderColor(bgColor);
        ui.setMidleColor(Color.white);
        btnCloseLdp.setUI(ui);

        btnCloseLdp.setBorder(BorderFactory.createEmptyBorder());
        btnCloseLdp.setPreferredSize(new Dimension(32 + application.getFontSize().intValue(), 17));

        btnCloseLdp.addActionListener(new java.awt.event.ActionListener() {

            @Override
            public void actionPerformed(java.awt.event.ActionEvent e) {
                // The price-close button needs a non-zero price in the field. The other close
                // button calls closePosition(false), which sends no price.
                Number priceNum = priceField.getNumber();
                if (priceNum == null || priceNum.doubleValue() == 0) {
                    String text = application.getResourceStringParameter("BAD_FORMAT_WARNING", priceField.getName());
                    application.showMessageDialog(text);
                } else {
                    closePosition(true);
                }
            }
        });
        btnCloseLdp.setToolTipText(application.getResourceString("CAP_LABEL"));

        // conditional orders
        btnCond = new JButton();
        btnCond.setIcon(application.getImage("stoploss"));

        btnCond.setMargin(new Insets(0, 0, 0, 0));

        btnCond.setBackground(bgColor);
        btnCond.setBorder(BorderFactory.createEmptyBorder());

        btnCond.addActionListener(new java.awt.event.ActionListener() {

            @Override
            public void actionPerformed(java.awt.event.ActionEvent e) {
                // Opens the conditional-order strategy window for the instrument, seeded with the
                // last price or with null when no instrument is loaded.
                DeatchOrdersStrategyWindow strategyWindow = null;
                strategyWindow = new DeatchOrdersStrategyWindow("conditional", application);

                strategyWindow.setInstrumentId(stockInstrumentId);
                strategyWindow.setPrice(stockInstrumentId == null ? null : getLastPrice(stockInstrumentId));
                strategyWindow.actionPerformed(e);
            }
        });

        btnCond.setToolTipText(application.getResourceString("conditionalLabel"));

        btnGirTit = new JButton(
                application.getResourceString("GIRO_TIT"));
        btnGirTit.setMargin(new Insets(0, 0, 0, 0));
        btnGirTit.setBackground(grayBtnColor);
        btnGirTit.setForeground(menuColor);
        btnGirTit.setFont(bold);
        btnGirTit.setOpaque(true);

        ui = (RoundButtonUI) RoundButtonUI.createUI(btnGirTit);
        ui.setOutBorderColor(bgColor);
        ui.setMidleColor(Color.white);
        btnGirTit.setUI(ui);

        btnGirTit.setBorder(BorderFactory.createEmptyBorder());
        btnGirTit.setPreferredSize(new Dimension(25, 17));

        btnGirTit.addActionListener(new java.awt.event.ActionListener() {

            @Override
            public void actionPerformed(java.awt.event.ActionEvent e) {

                giroTitoli();
            }
        });

        btnGirTit.setToolTipText(
                application.getResourceString("GIRO_TIT_LABEL"));

    }

    /**
     * Builds tLateral over lateralUpperData and fills its value cells from the stock record:
     * fields 19 and 41 in row 0, 29 and 43 in row 1, 25 and 24 in row 2. These are the same fields
     * updateLateralInfoTable writes on each quote. With no data every value cell shows "--".
     */
    protected JPanel createLateralInfoPanel() {

        TableModel tableModel;

        tableModel = new AbstractTableModel() {

            @Override
            public String getColumnName(int column) {
                return "";
            }

            @Override
            public int getRowCount() {
                return lateralUpperData.length;
            }

            @Override
            public int getColumnCount() {
                return lateralUpperData[0].length;
            }

            @Override
            public Object getValueAt(int row, int col) {
                return lateralUpperData[row][col];
            }

            @Override
            public boolean isCellEditable(int row, int column) {
                return false;
            }

            @Override
            public void setValueAt(Object value, int row, int col) {
                // only the value columns are writable; labels stay fixed
                if (col == 1 || col == 3) {
                    if (value != null) {
                        lateralUpperData[row][col] = value;
                    } else {
                        lateralUpperData[row][col] = "--";
                    }
                }
            }
        }
                ;

        tLateral = new JTable(tableModel);

        tLateral.setBackground(
                (rowColors != null && rowColors[0] != null) ? rowColors[0]
                        : bookBGColor);
        tLateral.setForeground(bookFGColor);
        tLateral.setFont(bookContentFont);
        (tLateral).setRowHeight((bookContentFont).getSize() + 4);
        tLateral.setGridColor(bgColor);

        tLateral.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        tLateral.getColumnModel().getColumn(0).setPreferredWidth(30);
        tLateral.getColumnModel().getColumn(1).setPreferredWidth(59);
        tLateral.getColumnModel().getColumn(2).setPreferredWidth(30);
        tLateral.getColumnModel().getColumn(3).setPreferredWidth(59);

        javax.swing.table.DefaultTableCellRenderer render = new DefaultTableCellRenderer() {

           @Override
            public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {


                setFont(bookContentFont);

                if (column == 0 || column == 2) {

                    setBackground(bgColor);
                    setForeground(fgColor);
                } else {
                    setBackground(
                            (rowColors != null && rowColors[0] != null)
                                    ? rowColors[0] : bookBGColor);
                    setForeground(bookFGColor);
                }

                // Cell (1,3) uses the two-decimal format; every other number in this table uses
                // four decimals.
                if (column == 3 && row == 1) {
                    setValue2digit(value);
                } else {
                    setValue(value);
                }

                return this;
            }

            protected void setValue2digit(Object value) {

                if (value == null) {
                    setText("--");
                } else if (value instanceof Number) {
                    setText(decimal2digitFormat.format((Number) value));
                } else {
                    setText(value.toString());
                }

            }

            @Override
            protected void setValue(Object value) {

                if (value == null) {
                    setText("--");
                } else if (value instanceof Number) {
                    setText(decimal4digitFormat.format((Number) value));
                } else if (value instanceof String) {
                    setText((String) value);
                } else if (value instanceof ImageIcon) {
                    setText("");
                    setIcon((ImageIcon) value);
                } else if (value instanceof java.awt.Image) {
                    value = new ImageIcon((java.awt.Image) value);
                    setText("");
                    setIcon((ImageIcon) value);
                } else {
                    setText(value.toString());
                }
            }
        }
                ;
        render.setHorizontalAlignment(SwingConstants.LEFT);

        tLateral.getColumnModel().getColumn(0).setCellRenderer(render);
        tLateral.getColumnModel().getColumn(1).setCellRenderer(render);
        tLateral.getColumnModel().getColumn(2).setCellRenderer(render);
        tLateral.getColumnModel().getColumn(3).setCellRenderer(render);

        if (tUpperBookDataSource.getDataSource() != null) {
            Object rif = getStockFieldValue(19);

            Object ape = getStockFieldValue(41);

            Object max = getStockFieldValue(25);
            Object min = getStockFieldValue(24);


            Object vol = getStockFieldValue(29);

            Object varTh = getStockFieldValue(43);


            tableModel.setValueAt(rif, 0, 1);
            tableModel.setValueAt(ape, 0, 3);

            tableModel.setValueAt(vol, 1, 1);
            tableModel.setValueAt(varTh, 1, 3);

            tableModel.setValueAt(max, 2, 1);
            tableModel.setValueAt(min, 2, 3);
        } else {
            tableModel.setValueAt(null, 0, 1);
            tableModel.setValueAt(null, 0, 3);

            tableModel.setValueAt(null, 1, 1);
            tableModel.setValueAt(null, 1, 3);

            tableModel.setValueAt(null, 2, 1);
            tableModel.setValueAt(null, 2, 3);
        }

        tLateral.addMouseListener(stockPopupListener);

        lateralInfoPanel = GraphicUtil.createPanelWithInsets(new Insets(0, 0, 0, 0)
        );
        lateralInfoPanel.setLayout(new BorderLayout(0, 0));
        lateralInfoPanel.add(BorderLayout.CENTER, tLateral);
        return lateralInfoPanel;
    }

    /**
     * Returns false only when a cell of a showing internal window is covered, according to the
     * application's z-order check. Tables not inside a showing InternalWindow always count as
     * visible. Callers always write the model and use this only to skip repaint events.
     */
    protected boolean isCellVisible(JTable t, int row, int col) {
        Container c = t.getFocusCycleRootAncestor();
        if (c != null && c instanceof InternalWindow && c.isShowing()) {
            // translate the cell rectangle to screen coordinates to check it is not covered
            Rectangle visRect = t.getCellRect(row, col, false);
            Point p = t.getLocationOnScreen();
            Point p2 = visRect.getLocation();
            Point p3 = new Point(p.x + p2.x, p.y + p2.y);
            Rectangle absoluteVisRect =
                    new Rectangle(p3.x, p3.y, visRect.width, visRect.height);
            return application.checkZOrder((InternalWindow) c, absoluteVisRect);
        } else {
            return true;
        }
    }

    /**
     * Writes quote fields into row 0 of tUpperInfo: field 22 to column 1, 27 (trend sign) to
     * column 2, 26 to column 3 and 40 to column 5. A single-cell change event is fired only for
     * visible cells. Null fields are skipped, so a partial update keeps the older values. A null
     * record resets these cells to "--".
     */
    protected void updateUpperInfoTable(DataI data) {
        if (data != null) {
            Object pzo = (data.getFieldValue(22));
            Object vPer = (data.getFieldValue(26));
            Object qta = (data.getFieldValue(40));
            Object tr = (data.getFieldValue(27));

            Object last = pzo;

            // This block runs at most once. It is entered only while the quantity field is
            // updateable, and the flag is cleared at its end whatever the outcome.
            if (last != null && quantityField.isUpdateable() && (last instanceof Number)) {
                Number num = quantityField.getNumber();
                // Update the Order Entry quantity only if the existing quantity is zero
                if (num != null && num.intValue() == 0) {
                    Number def = application.getUserSetup().getContervalue(stockSymbol);
                    if (def != null && def.intValue() != 0) {
                        // Example: a countervalue of 5000 and a first quote of 12.5 set the
                        // quantity to 400 and the price to 12.5.
                        def = new Integer((int) (def.intValue() / ((Number) last).doubleValue()));
                        quantityField.setNumber(def);
                        // on the first quote the order price is set as well
                        priceField.setNumber((Number) last);
                    }
                }
                quantityField.setUpdateable(false);
            }


            if (pzo != null) {
                tUpperInfo.getModel().setValueAt(pzo, 0, 1);
                if (isCellVisible(tUpperInfo, 0, 1)) {
                    tUpperInfo.tableChanged(
                            new TableModelEvent(tUpperInfo.getModel(), 0, 0, 1));
                }
            }
            if (tr != null) {
                tUpperInfo.getModel().setValueAt(tr, 0, 2);
                if (isCellVisible(tUpperInfo, 0, 2)) {
                    tUpperInfo.tableChanged(
                            new TableModelEvent(tUpperInfo.getModel(), 0, 0, 2));
                }
            }
            if (vPer != null) {
                tUpperInfo.getModel().setValueAt(vPer, 0, 3);
                if (isCellVisible(tUpperInfo, 0, 3)) {
                    tUpperInfo.tableChanged(
                            new TableModelEvent(tUpperInfo.getModel(), 0, 0, 3));

                }
            }

            if (qta != null) {
                tUpperInfo.getModel().setValueAt(qta, 0, 5);
                if (isCellVisible(tUpperInfo, 0, 5)) {
                    tUpperInfo.tableChanged(
                            new TableModelEvent(tUpperInfo.getModel(), 0, 0, 5));
                }
            }

        } else {
            tUpperInfo.getModel().setValueAt(null, 0, 1);
            tUpperInfo.getModel().setValueAt(null, 0, 2);
            tUpperInfo.getModel().setValueAt(null, 0, 3);
            tUpperInfo.getModel().setValueAt(null, 0, 5);
            tUpperInfo.setValueAt("--", 0, 6);
            tUpperInfo.tableChanged(new TableModelEvent(tUpperInfo.getModel()));
        }


    }

    /**
     * Quote-time counterpart of createLateralInfoPanel: non-null fields overwrite their cells. The
     * theoretical variation is always read from the stored record through getStockFieldValue(43),
     * never from the incoming update.
     */
    protected void updateLateralInfoTable(DataI data) {
        if (data != null) {
            Object rif = data.getFieldValue(19);
            Object ape = data.getFieldValue(41);
            Object max = data.getFieldValue(25);
            Object min = data.getFieldValue(24);
            Object vol = data.getFieldValue(29);
            Number prc = (Number) data.getFieldValue(22);
            Object thVar = getStockFieldValue(43);

            if (rif != null) {
                tLateral.getModel().setValueAt(rif, 0, 1);
                if (isCellVisible(tLateral, 0, 1))
                    tLateral.tableChanged(new TableModelEvent(tUpperInfo.getModel(), 0, 0, 1));
            }
            if (ape != null) {
                tLateral.getModel().setValueAt(ape, 0, 3);
                if (isCellVisible(tLateral, 0, 3))
                    tLateral.tableChanged(new TableModelEvent(tUpperInfo.getModel(), 0, 0, 3));
            }
            if (max != null) {
                tLateral.getModel().setValueAt(max, 2, 1);
                if (isCellVisible(tLateral, 2, 1))
                    tLateral.tableChanged(new TableModelEvent(tUpperInfo.getModel(), 2, 2, 1));
            }
            if (min != null) {
                tLateral.getModel().setValueAt(min, 2, 3);
                if (isCellVisible(tLateral, 2, 3))
                    tLateral.tableChanged(new TableModelEvent(tUpperInfo.getModel(), 2, 2, 3));
            }
            if (vol != null) {
                tLateral.getModel().setValueAt(vol, 1, 1);
                if (isCellVisible(tLateral, 1, 1))
                    tLateral.tableChanged(new TableModelEvent(tUpperInfo.getModel(), 1, 1, 1));
            }
            if (thVar != null) {
                tLateral.getModel().setValueAt(thVar, 1, 3);
                if (isCellVisible(tLateral, 1, 3))
                    tLateral.tableChanged(new TableModelEvent(tUpperInfo.getModel(), 1, 1, 3));
            }

        } else {
            tLateral.getModel().setValueAt(null, 0, 1);
            tLateral.getModel().setValueAt(null, 0, 3);
            tLateral.getModel().setValueAt(null, 2, 1);
            tLateral.getModel().setValueAt(null, 2, 3);
            tLateral.getModel().setValueAt(null, 1, 1);
            tLateral.getModel().setValueAt(null, 1, 3);
            tLateral.tableChanged(new TableModelEvent(tLateral.getModel()));
        }
    }

    /**
     * Builds the one-row upper book once; later calls only wrap the existing table in a new panel.
     * It must run after tBook exists, because it shares tBook's column model so both tables keep
     * the same column order and widths. Its highlighter monitors the book table format's columns.
     * A 20-row book gets the tab strip above it.
     */
    protected JComponent createUpperBookTable() {
        if (tUpperBook == null) {
            if (tUpperBookTableformat == null)
                tUpperBookTableformat = application.getTableFormat("UpperBook");
            tUpperBookDataSource = new TableDataSource(tUpperBookTableformat, application.getDataFormat("Stock"), application, 6);
            tUpperBook = new BookDragSourceTable(tUpperBookDataSource, tUpperBookTableformat, true, CustomTableCellRenderer.NO_SELECTION, false, new ActionTemplate[]{modifyOrder});
            ((BookDragSourceTable) tUpperBook).setOrderEntry(this);
            tUpperBook.setUI(new BookTableUI());
            tUpperBook.setRowHeight(bookContentFont.getSize() + 4);
            tUpperBook.setBackground(rowColors != null && rowColors[0] != null ? rowColors[0] : bookBGColor);
            tUpperBook.setForeground(bookFGColor);
            tUpperBook.setDimensionFont(bookContentFont);
            tUpperBook.setColumnModel(tBook.getColumnModel());
            tUpperBook.setGridColor(gridColorUp);
            tUpperBook.setBorder(BorderFactory.createMatteBorder(1, 0, 0, 0, bgColor));
            upperBookRender = new CustomTableCellRenderer(tUpperBookTableformat, 4, CustomTableCellRenderer.NO_SELECTION, application);
            upperBookRender.leftPadding = true;
            tUpperBook.setDefaultQTRender(upperBookRender);
            tUpperBook.addMouseListener(bookPopupListener);

            upperBookDataChangeHighlighter = new TableDataChangeHighlighter(this, tUpperBook, tBookTableFormat.getMonitoredColums());
            upperBookDataChangeHighlighter.setEnabled(application.getHighlighterStatus());
            upperBookDataChangeHighlighter.setMonocromatic(application.getHighlighterMonocromatic());
            upperBookDataChangeHighlighter.setColors(new Color(application.getUserSetup().getMonoColor()), new Color(application.getUserSetup().getBiColor1()), new Color(application.getUserSetup().getBiColor2()));

            tUpperBookDataSource.setTable(tUpperBook);
            tUpperBookDataSource.setData(stockInfoData);
        }
        JPanel panel = GraphicUtil.createPanelWithInsets();
        panel.setLayout(new BorderLayout(0, 0));
        panel.setBackground(bgColor);
        panel.add("Center", tUpperBook);
        if (rowsNum == 20) {
            panel.add("North", this.createUpToolbar());
        }
        return panel;
    }

    /**
     * Adds the "Book 20" and "Order Book" tabs, selects the one named by selectedTabName and draws
     * the border under it.
     */
    protected JComponent createUpToolbar() {
        upToolbar = GraphicUtil.createPanelWithInsets(new Insets(0, 0, 1, 0));
        upToolbar.setLayout(new BoxLayout(upToolbar, 0));
        upToolbar.setBackground(bgColor);
        String[] names = new String[]{book20TabName, orderBookTabName};
        for (int i = 0; i < names.length; i++) {
            JComponent t = createToolbarButton(names[i]);
            upToolbar.add(t);
            t.addMouseListener(tabSelectionListener);
            if (t.getName().equals(selectedTabName)) {
                ((GradientTabLabel) t).setSelected(true);
                t.setForeground(fgColor);
                selectedTab = t;
            } else
                t.setForeground(deselTabColor);
        }
        createRelativeBorder();
        return upToolbar;
    }

    protected JComponent createToolbarButton(String tabName) {
        JLabel b = new GradientTabLabel("  " + tabName + "  ", true, GraphicUtil.getLightColor(bgColor, 50), Color.white);
        b.setFont(df);
        b.setOpaque(true);
        b.setName(tabName);
        b.setBackground(bgColor);
        return b;
    }

    protected void createRelativeBorder() {
        RelativeBottomBorder border = new RelativeBottomBorder(0, 1, 0, Color.white, selectedTab);
        upToolbar.setBorder(border);
    }

    /**
     * Creates the info strip with fixed column widths summing to 215 pixels and no auto resize.
     * Row 0 shows price, trend, percent change, quantity and the Op/Qr code. Row 1 shows average
     * cost, position quantity, P/L and Cw; the portfolio listener fills these.
     */
    protected JPanel createUpperInfoTable() {
        tUpperInfo = new JTable(new UpperInfoTableModel());
        tUpperInfo.setAutoResizeMode(0);
        tUpperInfo.setBackground(rowColors != null && rowColors[0] != null ? rowColors[0] : bookBGColor);
        tUpperInfo.setForeground(bookFGColor);
        tUpperInfo.setFont(bookContentFont);
        tUpperInfo.setRowHeight(bookContentFont.getSize() + 4);
        tUpperInfo.setGridColor(bgColor);
        tUpperInfo.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

        tUpperInfo.getColumnModel().getColumn(0).setPreferredWidth(25);
        tUpperInfo.getColumnModel().getColumn(1).setPreferredWidth(47);
        tUpperInfo.getColumnModel().getColumn(2).setPreferredWidth(18);
        tUpperInfo.getColumnModel().getColumn(3).setPreferredWidth(40);
        tUpperInfo.getColumnModel().getColumn(4).setPreferredWidth(20);
        tUpperInfo.getColumnModel().getColumn(5).setPreferredWidth(50);
        tUpperInfo.getColumnModel().getColumn(6).setPreferredWidth(15);

        UpperInfoTableCellRender render = new UpperInfoTableCellRender();

        tUpperInfo.getColumnModel().getColumn(0).setCellRenderer(render);
        tUpperInfo.getColumnModel().getColumn(1).setCellRenderer(render);
        tUpperInfo.getColumnModel().getColumn(2).setCellRenderer(render);
        tUpperInfo.getColumnModel().getColumn(3).setCellRenderer(render);
        tUpperInfo.getColumnModel().getColumn(4).setCellRenderer(render);
        tUpperInfo.getColumnModel().getColumn(5).setCellRenderer(render);
        tUpperInfo.getColumnModel().getColumn(6).setCellRenderer(render);

        // On the first build the upper book source does not exist yet, because createMainPanel
        // creates this strip before the book panel. The placeholders are therefore used at that
        // point.
        if (tUpperBookDataSource != null && tUpperBookDataSource.getDataSource() != null) {
            Object pzo = getStockFieldValue(22);
            Object vper = getStockFieldValue(26);
            Object qta = getStockFieldValue(40);
            Object tr = getStockFieldValue(27);
            tUpperInfo.getModel().setValueAt(pzo, 0, 1);
            tUpperInfo.getModel().setValueAt(tr, 0, 2);
            tUpperInfo.getModel().setValueAt(vper, 0, 3);
            tUpperInfo.getModel().setValueAt(qta, 0, 5);
        } else {
            tUpperInfo.getModel().setValueAt(null, 0, 1);
            tUpperInfo.getModel().setValueAt(null, 0, 2);
            tUpperInfo.getModel().setValueAt(null, 0, 3);
            tUpperInfo.getModel().setValueAt(null, 0, 5);
            tUpperInfo.getModel().setValueAt(null, 0, 6);
        }

        tUpperInfo.getModel().setValueAt(null, 1, 1);
        tUpperInfo.getModel().setValueAt(null, 1, 3);
        tUpperInfo.getModel().setValueAt(null, 1, 5);
        tUpperInfo.getModel().setValueAt(null, 1, 6);

        tUpperInfo.addMouseListener(stockPopupListener);
        tUpperInfo.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseReleased(MouseEvent e) {
                // A click in column 6: row 0 with "Qr" sends a quote request, and any other row 0
                // value opens the search window with argument 4, the instrument and the last
                // price. Row 1 opens the chart only when it shows "Cw".
                if (stockInstrumentId != null && SwingUtilities.isLeftMouseButton(e)) {
                    Point p = e.getPoint();
                    int col = tUpperInfo.columnAtPoint(p);
                    int row = tUpperInfo.rowAtPoint(p);
                    if (row >= 0 && col == 6) {
                        tUpperInfo.clearSelection();
                        if (stockInstrumentId != null) {
                            if (row == 0) {
                                if ("Qr".equals(tUpperInfo.getValueAt(0, 6)))
                                    application.getOrderEntryManager().quoteRequest(stockInstrumentId);
                                else {
                                    DetachInternalWindowAction a = new DetachInternalWindowAction("serch", application, SearchTabsWindow.class, new Class[]{Application.class, int.class, String.class, Double.class});
                                    a.setConstructorParameters(new Object[]{application, 4, stockInstrumentId, getLastPrice(stockInstrumentId)});
                                    a.actionPerformed(null);
                                }
                            } else if ("Cw".equals(tUpperInfo.getValueAt(1, 6))) {
                                DetachInternalWindowAction a = new DetachInternalWindowAction("Graphic Tool", application, IWChartWindow.class, new Class[]{Application.class, String.class});
                                a.setConstructorParameters(new Object[]{application, stockInstrumentId});
                                a.actionPerformed(null);
                            }
                            tBook.clearSelection();
                        }
                    }
                }
            }
        });

        upperInfoPanel = null;
        upperInfoPanel = GraphicUtil.createPanelWithInsets(new Insets(1, 0, 1, 0));
        upperInfoPanel.setBackground(bgColor);
        upperInfoPanel.setLayout(new BorderLayout(0, 0));
        upperInfoPanel.add("Center", tUpperInfo);
        return upperInfoPanel;
    }

    /**
     * Builds the depth book once: data source, cell renderer, header renderer and highlighter,
     * then a panel with the header and table, the upper book above and the optional quantity bar
     * below. priceToMktOrder and orderListners are created here, so order updates cannot be
     * processed before this method runs.
     */
    protected JPanel createBookTablePanel() {
        if (tBook == null) {
            if (tBookTableFormat == null)
                tBookTableFormat = application.getTableFormat("Book");
            tBookDataSource = new TableDataSource(tBookTableFormat, application.getDataFormat("BookRow"), application);
            tBook = new BookDragSourceTable(tBookDataSource, tBookTableFormat, false, CustomTableCellRenderer.ALLOW_SELECTION, false, new ActionTemplate[]{modifyOrder});
            ((BookDragSourceTable) tBook).setOrderEntry(this);
            tBook.setUI(new BookTableUI());
            tBook.setRowHeight(bookContentFont.getSize() + 4);
            tBookDataSource.setData(bookData);
            bidAskRender = new BookTableCellRenderer(tBookTableFormat, 4, this, this, application, enableHeavyQuantityRelative,  bidBGColor, askBGColor, rowColors, rowsNum);
            bidAskRender.setHeaderColor(colorFlag);
            bidAskRender.leftPadding = true;
            priceToMktOrder = new Hashtable<>();
            orderListners = new OrderUpdateListners();
            tBook.setDefaultQTRender(bidAskRender);
            tBook.setBackground(bookBGColor);
            tBook.setForeground(bookFGColor);
            tBook.setDimensionFont(bookContentFont);
            tBook.setAutoResizeMode(2);
            tBook.addMouseListener(bookPopupListener);

            BookHeaderRenderer render = new BookHeaderRenderer(bidBGColor, bidFGColor, bidFont, askBGColor, askFGColor, askFont, bgColor, bidAskRender.getBookBackground(tBook.getBackground(), 6));
            tBook.getTableHeader().setDefaultRenderer(render);
            tBook.getTableHeader().setBackground(Color.decode("0x18416A"));
            tBook.getTableHeader().setForeground(Color.white);

            tBook.setGridColor(gridColor);
            tBookDataSource.setTable(tBook);

            bookDataChangeHighlighter = new TableDataChangeHighlighter(this, tBook, tBookTableFormat.getMonitoredColums());
            bookDataChangeHighlighter.setEnabled(application.getHighlighterStatus());
            bookDataChangeHighlighter.setMonocromatic(application.getHighlighterMonocromatic());
            bookDataChangeHighlighter.setColors(new Color(application.getUserSetup().getMonoColor()), new Color(application.getUserSetup().getBiColor1()), new Color(application.getUserSetup().getBiColor2()));

            tBookDataSource.setData(bookData);
            // On the first build the bar does not exist yet, so this update is skipped; the bar is
            // created further down.
            if ((enableHeavyQuantity || enableHeavyQuantityRelative) && quantityHeavyComponent != null) {
                quantityHeavyComponent.update(bookData);
            }
            bookPanel = null;
            bookPanel = GraphicUtil.createPanelWithInsets(new Insets(0, 0, 0, 0));
            bookPanel.setLayout(new BorderLayout(0, 0));
            bookPanel.setBackground(bgColor);
            JPanel p = GraphicUtil.createPanelWithInsets(new Insets(0, 0, 0, 0));
            p.setLayout(new BorderLayout(0, 0));
            p.add("North", tBook.getTableHeader());
            p.add("Center", tBook);
            bookPanel.add("Center", p);
            JComponent b = createUpperBookTable();
            bookPanel.add("North", b);

            if (enableHeavyQuantity) {
                quantityHeavyComponent = new QuantityHeavyComponent(6, bidBGColor, askBGColor, Color.black, rowsNum, application.getIntegerFormat());
                quantityHeavyComponent.setSize(new Dimension(tBook.getPreferredSize().width, 1));
                quantityHeavyComponent.setBackground(tBook.getBackground());
                quantityHeavyComponent.setBorder(BorderFactory.createMatteBorder(1, 0, 0, 0, bgColor));
                bookPanel.add("South", quantityHeavyComponent);
            }

            // restore the saved column order
            if (columnsPosition != null && columnsPosition.length == 6) {
                Hashtable def = application.getDefaultBookColumnPos();
                for (int i = 0; i < columnsPosition.length; i++) {
                    // Each saved name maps to a model index through the default positions table,
                    // and that column moves to view position i. Example: if the first saved name
                    // has model index 3, the column now shown at convertColumnIndexToView(3) moves
                    // to position 0.
                    int modelPos = ((Integer) def.get(columnsPosition[i])).intValue();
                    int viewPos = tBook.convertColumnIndexToView(modelPos);
                    tBook.moveColumn(viewPos, i);
                }
            }

            // Widths are applied by column model position, which after the moves above is view
            // order.
            if (columnsSizes != null && columnsSizes.length == 6) {
                for (int j = 0; j < columnsSizes.length; j++) {
                    tBook.getColumnModel().getColumn(j).setPreferredWidth(columnsSizes[j]);
                }

            }
        }
        return bookPanel;
    }

    /**
     * Builds the title as time, phase, symbol and name separated by " - ". The phase is left out
     * when null, and a "*" prefix is added when field 47 of the stock record is zero. Example:
     * time 09:30:15, phase P and symbol ABC give " 09:30:15 - P - ABC - <name>".
     */
    protected void setFrameTitle(String symbol, String stockName, Number time, String phase) {
        if (symbol == null)
            symbol = " --";
        if (stockName == null)
            stockName = "--";
        Date d = (time == null ? null : new Date(time.longValue()));
        String stime = d == null ? " --" : timeFormat.format(d);
        Number rKey = (Number) getStockFieldValue(47);
        if (phase != null)
            if (rKey != null && rKey.doubleValue() == 0)
                setTitle(" *" + stime + " - " + phase + " - " + symbol + " - " + stockName);
            else
                setTitle(" " + stime + " - " + phase + " - " + symbol + " - " + stockName);
        else if (rKey != null && rKey.doubleValue() == 0)
            setTitle(" *" + stime + " - " + symbol + " - " + stockName);
        else
            setTitle(" " + stime + " - " + symbol + " - " + stockName);
    }

    /**
     * Same format, built from the stored record: time from field 23, phase from 49, symbol from 1
     * and name from 6. With no record the title is " Book".
     */
    protected void setFrameTitle() {
        if (stockInfoData != null) {
            String symbol = (String) getStockFieldValue(1);
            String stockName = (String) getStockFieldValue(6);
            Number rKey = (Number) getStockFieldValue(47);
            if (symbol == null)
                symbol = " --";
            if (stockName == null)
                stockName = "--";
            Number lDate = (Number) getStockFieldValue(23);
            String phase = (String) getStockFieldValue(49);
            Date d = (lDate == null ? null : new Date(lDate.longValue()));
            String time = d == null ? " --" : timeFormat.format(d);
            if (phase != null)
                if (rKey != null && rKey.doubleValue() == 0)
                    setTitle(" *" + time + " - " + phase + " - " + symbol + " - " + stockName);
                else
                    setTitle(" " + time + " - " + phase + " - " + symbol + " - " + stockName);
            else if (rKey != null && rKey.doubleValue() == 0)
                setTitle(" *" + time + " - " + symbol + " - " + stockName);
            else
                setTitle(" " + time + " - " + symbol + " - " + stockName);
        } else
            setTitle(" Book");
    }

    /**
     * Marks a linked window with a 2-pixel top border in the link colour. undoLinkWindow puts an
     * empty 2-pixel border in its place, so the layout height does not change.
     */
    @Override
    public void linkWindow(Color c) {
        mainExternalPanel.setBorder(BorderFactory.createMatteBorder(2, 0, 0, 0, c));
    }

	public void undoLinkWindow() {
		mainExternalPanel.setBorder(BorderFactory.createEmptyBorder(2, 0, 0, 0));

	};

	/**
	 * Toggles updateType between 1 and 2. With an instrument loaded it does this on a new thread,
	 * between unsubscribing and resubscribing the book listener, and clears the book in between,
	 * so the new subscription picks up the new type through getSubscribeType.
	 */
	protected void switchBook() {

		if (stockInstrumentId != null) {
			Runnable runnable = new Runnable() {

				public void run() {

					bookDataChangeHighlighter.stop();
					application.getBookManager().unsubscribe(stockInstrumentId, bookUpdateListener);
					if (updateType == 1)
						updateType = 2;
					else
						updateType = 1;
					tBookDataSource.setData(emptyBook);
					if (quantityHeavyComponent != null) {
						quantityHeavyComponent.update((TableDataI) null);
					}
					application.getBookManager().subscribe(stockInstrumentId, bookUpdateListener);

					bookDataChangeHighlighter.start();
				}
			};
			new Thread(runnable).start();
		} else if (updateType == 1) {
			updateType = 2;
		} else {
			updateType = 1;
		}
	}

	/**
	 * Loads the given instrument into the window, unless it is already shown.
	 * 
	 * @param instrumentId
	 */
	public void addItem(String instrumentId ) {
 
        
		// Ids starting with "$" are refused with the forex warning.
		if(!instrumentId.startsWith("$")) {
    
			if(stockInstrumentId != null && instrumentId.equals(stockInstrumentId)) {
				return;
			}
    
  
    
			// Everything from the first '|' on is dropped; for example "ABC|1" becomes "ABC".
			for (int i = 0; i < instrumentId.length(); i++) {
				if (instrumentId.charAt(i) == '|') {
					instrumentId = instrumentId.substring(0, i);
					break;
				}
			}
    
    
			final String istId = instrumentId;
			addItemRunnable = new Runnable() {
				public void run() {
					setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
					TableDataI data = null;
					String error = null;
					if (istId != null) {
						data = application.getStockAnagManager().getStocksFromInstrumentIds(
								new String[] { istId });
						// A record whose field 17 is "I" is not loaded; its field 1 goes into the
						// CODE4 warning instead.
						String sso = (String) data.getRowData(0).getFieldValue(17);
						if(sso.equalsIgnoreCase("I")) {
    					   error =  (String) data.getRowData(0).getFieldValue(1);
						}
						
					}
					if(error == null){
    					tBookDataSource.setData(emptyBook);
    					tUpperInfo.setValueAt(null, 0, 1);
    					tUpperInfo.setValueAt(null, 0, 3);
    					tUpperInfo.setValueAt(null, 0, 5);
    					tUpperInfo.setValueAt(null, 0, 6);
    					setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
    					refresh(istId, data);
    					setCursor(Cursor.getDefaultCursor());
    				}else{
    					application.showMessageDialog(application.
                                getResourceStringParameter(
                                        "CODE4_WARNING", 
                                        error));
    				}
					setCursor(Cursor.getDefaultCursor());
				}
			};
    
			// Only one load runs at a time: a new request is dropped while a previous addItem or
			// refresh worker is still alive.
			if ((addItemSW != null && addItemSW.isAlive())
					|| (refreshSW != null && refreshSW.isAlive())) {
				System.out.println(" stop add Item ");
				return;
			}
    
			addItemSW = new SwingWorker() {
				public Object construct() {
					addItemRunnable.run();
					return new Object();
				}
			};
			addItemSW.start();

		}else{
			application.showMessageDialog(
                    application.getResourceString(
                        "FOREX_WARNING"));
		}
 
	}

    /**
     * This method loads the anagrafica of the instrument in the background,
     *  then starts {@link #refresh(String, TableDataI)}.
     */
    public void preRefresh(String instrumentId) {
        
        InternalWindowSwingWorker<TableDataI,Object> worker=new InternalWindowSwingWorker<TableDataI, Object>() {
            protected TableDataI doInBackground() throws Exception {
                TableDataI anag=null;
                // A null id yields a null record, and refresh with a null id then empties the
                // window.
                if (instrumentId != null) {
                    anag = application.getStockAnagManager().getStocksFromInstrumentIds( new String[] { instrumentId });
                }
                return anag;
            }
            @Override
            protected void doAfter() {
               try {
                    TableDataI anag=get();
                    refresh(instrumentId, anag);
                } catch (InterruptedException e1) {LoggingService.getDefaultLogger().logError(this,e1);
                } catch (ExecutionException e1) {LoggingService.getDefaultLogger().logError(this,e1);}               
            }            
        };
        worker.executeEhanced(this);     
    }
	
    /**
     * Switches the window to instrumentId, or empties it when that is null. With an id it disables
     * the window, stops the highlighters and clears the info through frameListener. It cancels the
     * old subscriptions on a thread, installs the new record and tick decoder, and sets the
     * Op/Qr/Cw markers. One worker then subscribes quotes, book and orders; another rebuilds
     * fields and combos, then swaps in a new order panel.
     */
    public void refresh(String instrumentId,TableDataI anag) {
         
		if (instrumentId != null) {

			setEnabled(false);

			bookDataChangeHighlighter.stop();
			upperBookDataChangeHighlighter.stop();
			frameListener.update(null);

			// unsubscription of the current instrument
			if (stockInstrumentId != null) {
				// The old id is copied into a final local, because the unsubscribe thread may run
				// after stockInstrumentId has already changed below.
				final String instrId = new String(stockInstrumentId);
				Runnable unsubscribeRun = new Runnable() {
					public void run() {
						application.getStockInfoManager().unsubscribe(instrId, tUpperBookDataSource);
						application.getStockInfoManager().unsubscribe(instrId, frameListener);
						application.getBookManager().unsubscribe(instrId, bookUpdateListener);
					}

				};
				application.getOrderManager().removeListner(orderListners);
				new Thread(unsubscribeRun).start();

			}
			// creation of the new data
			if(anag==null)
			    stockInfoData = application.getStockAnagManager().getStocksFromInstrumentIds(new String[] { instrumentId });
			else
			    stockInfoData=anag;
           
			if (stockInfoData != null) {

	            // Field 37 of the anagraphic row selects the tick map used by the price tick
	            // decoder.
	            DataI anagData=application.getStockAnagManager().getRowAnagFromInstrumentId(instrumentId);
                String priceformatCode = (String)anagData.getFieldValue(37);
				
				priceTickDecoder = new DynamicTickDecoder(application.getStockAnagManager().getTickMap(priceformatCode),application.getClockManager(),anagData,application.getStockAnagManager().getTickExceptions());
 
				
				// symbol for orders subscription
				String symbol = (String) stockInfoData.getRowData(0).getFieldValue(1);

				if (symbol != null) {
					this.stockSymbol = symbol;
					symbolField.setText(stockSymbol);

				}
				// label change Op / Cw for warrants
				String type = (String) stockInfoData.getRowDataField(0, 15);
				// Option types get "Qr" in row 0. Any other known type except the CW type gets
				// "Op" and "Cw". CW instruments, and records with no type, show "--" in both
				// cells.
				if (type != null && (type.equals(""+application.getStockAnagManager().MIBO_OPTION_TYPE)|| type.equals(""+application.getStockAnagManager().STOCK_OPTION_TYPE))) {
					tUpperInfo.setValueAt("Qr", 0, 6);
					tUpperInfo.setValueAt("--", 1, 6);
				} else {
					if (type != null && !type.equals(application.getStockAnagManager().CW_TYPE_STRING)) {
						tUpperInfo.setValueAt("Op", 0, 6);
						tUpperInfo.setValueAt("Cw", 1, 6);
					} else {
						tUpperInfo.setValueAt("--", 0, 6);
						tUpperInfo.setValueAt("--", 1, 6);
					}
				}
				

			} else {
				stockInfoData = null;
				stockSymbol = null;
				symbolField.setText("");
			}

			if ( timesAndSalesPanel != null)
				 timesAndSalesPanel.addItem(instrumentId);

			tUpperBookDataSource.setData(stockInfoData);

			if ( stockInfoData != null) {
				DecimalFormat df =  application.getDecimalMinDigitFormat(stockInfoData.getRowData(0));
				upperBookRender.setDecimalMinDigitFormat(df);
				bidAskRender.setDecimalMinDigitFormat(df);
			}

			// heavy operation, executed in a swingworker

			if (stockInfoData != null) {

				if (instrumentId != null) {
					final String isid = instrumentId;
					final String symb = stockSymbol;
					final String mkt = (String) stockInfoData.getRowDataField(0, 4); 
					// Runs inside refreshSW. subscribeAndGet returns the current prices, which are
					// pushed into the upper book and the frame listener at once. Then the book is
					// subscribed, and the symbol's orders are searched and subscribed. A failed
					// search leaves ordersData null and priceToMktOrder empty.
					refreshRunnable = new Runnable() {
						public void run() {
							ArrayData prices = application.getStockInfoManager().subscribeAndGet(isid, tUpperBookDataSource);
							application.getStockInfoManager().subscribeAndGet(isid, frameListener); // update listener
							tUpperBookDataSource.update(prices, 0);
							frameListener.update(prices, 0);
							
							application.getBookManager().subscribe(isid, bookUpdateListener);

							// orders subscription
							if (symb != null) {
								OrdersFilterData filter = new OrdersFilterData(symb, null, null, null);

								try {
									TableDataI orders = application.getOrderManager().search(filter);
									ordersData = (UpdatableTableData) orders;
									orderListners.createHashtables();
									application.getOrderManager().subscribeOrders(orderListners, filter);
									if (orders != null)
										tBook.setForeground(bookFGColor);
								} catch (Exception e) {
									
									e.printStackTrace();
									ordersData = null;
									orderListners.createHashtables();
								} 
							}

						}
					};

				}
				tBookDataSource.setData(emptyBook);
				if (quantityHeavyComponent != null) {
					quantityHeavyComponent.update((TableDataI) null);
				}
	
				if (instrumentId != null) {

					refreshSW = new SwingWorker() {
						public Object construct() {
							refreshRunnable.run();
							return new Object();
						}
					};
					refreshSW.start();
				}

			}
			// Assigned only now, after the unsubscribe task has captured the previous id.
			this.stockInstrumentId = instrumentId;

		

			comboRunnable = new Runnable() {
				public void run() {
					JPanel oldpanel;
					// status 1 rebuilds the south panel; any other value rebuilds the reduced
					// panel. It runs from finished(), after construct has built the text fields
					// and combo when stock data is present.
					if (status == 1) {
						oldpanel = southPanel;
						southPanel = createSouthPanel(false);
						orderEntryPanel.remove(oldpanel);
						orderEntryPanel.add(BorderLayout.CENTER, southPanel);
					} else {
						oldpanel = reductPanel;
						reductPanel = createReductPanel(false);
						orderEntryPanel.remove(oldpanel);
						oldpanel = null;
						orderEntryPanel.add(BorderLayout.CENTER, reductPanel);
					}
					mainPanel.add(BorderLayout.SOUTH, orderEntryPanel);
					revalidate();
				}

			};

			// construct runs off the event thread. It rebuilds fields and combos when a record
			// exists, subscribes the portfolio once per window and recomputes the position row.
			// finished then runs comboRunnable to swap the panel.
			SwingWorker comboWorker = new SwingWorker() {
				public Object construct() {
					if (stockInfoData != null) {
						createTextFields();
						createCombo();
					}
					// portfoglio subscription, only if not already subscribed

					if (!portafoglioListner.isSubcribed()) {
						application.getPortafoglioManager().subscribePortfoglio(portafoglioListner);
						portafoglioListner.setSubscribed(true);
					}

					portafoglioListner.initPortfoglio();
					return new Object();
				}
				public void finished() {
					comboRunnable.run(); 
				}

			};

			comboWorker.start();

			setFrameTitle();

			// Keeps the inherited parameters string in the "<id>|<status>" form set by the
			// constructor.
			parameters = "" + instrumentId + "|" + status;
			bookDataChangeHighlighter.start();
			upperBookDataChangeHighlighter.start();
			initDropTarget(this);
			setEnabled(true);
		} else {

			// emptying window

			bookDataChangeHighlighter.stop();
			upperBookDataChangeHighlighter.stop();

			// For a null id: the instrument is cleared, the highlighters stop, bookData gets fresh
			// numbered blank rows and the title falls back to its defaults.
			stockInstrumentId = null;
			ArrayData[] emptyData = new ArrayData[rowsNum];
			for (int i = 0; i < emptyData.length; i++)
				emptyData[i] = new ArrayData(3, new Object[] { null, new Long(i + 1), null, null, null, null, null, null, new Long(i + 1),
						new Long(i + 1) });
			bookData = new UpdatableTableData(3, emptyData);
			setFrameTitle();

		}

	}
    
    /**
     * Creates the helper behind the kid button from this frame's UI. It must exist before
     * createCombo runs.
     */
    private void caricaKidButton(){
       kidUtility = new KidUtility(this.getUI(), this.application);
    }

	/**
	 * Collects orders at the clicked row's price whose side matches sign and whose status is PND
	 * or ACM. Returns that Vector when at least one matches, and Integer 0 otherwise, including
	 * when no data or instrument is loaded. BigDecimal prices become Double first, since
	 * Double.equals never matches a BigDecimal.
	 */
	protected Object getModifyOrder(int col, int row, String sign) {
		TableDataI dataSource = ((TableDataSource) tBook.getModel()).getDataSource();
		if (dataSource == null || stockInstrumentId == null)
			return Integer.valueOf(0);
		Double price = null;
		if (col <= 2)
			price = (Double) dataSource.getRowData(row).getFieldValue(3);
		else
			price = (Double) dataSource.getRowData(row).getFieldValue(6);
		Vector orders = new Vector();

		for (int i = 0; ordersData != null && i < ordersData.getRowCount(); i++) {
			DataI data = ordersData.getRowData(i);
			Number prc = (Number) data.getFieldValue(9);
			if (prc instanceof BigDecimal)
				prc = new Double(prc.doubleValue());
			if (prc != null) {
				if (prc != null && prc.equals(price)) {
					orders.addElement(data);
				}
			}
		}

		if (orders.size() != 0) {
			Vector<DataI> ordersVector = new Vector<DataI>();
			DataI temp = null;
			String status;
			String sign1;
			for (int i = 0; i < orders.size(); i++) {
				temp = (DataI) orders.elementAt(i);
				status = (String) temp.getFieldValue(15);
				sign1 = (String) temp.getFieldValue(3);
				// The side in field 3 is trimmed and compared ignoring case, so "c " matches "C".
				if (status != null
						&& sign.equalsIgnoreCase(sign1.trim())
						&& (status.equals("PND") || status
								.equals("ACM"))) {
					ordersVector.add(temp);
				}
			}
			if (ordersVector.size() == 0) {
				return Integer.valueOf(0);
			} else {
				return ordersVector;
			}

		} else {
			if (price != null)
				return Integer.valueOf(0);
			else
				return Integer.valueOf(0);
		}

	}

	/**
	 * Controlla se sul prezzo cliccato esistono ordini e nel caso sia un solo
	 * ordine fa comparire il dialog adatto altrimenti visualizza un messaggio
	 * opportuno.
	 * <p>
	 * Con piu ordini sono validi quelli con stato PND o ACM e cancel
	 * status assente, NOR o REJ.
	 */
	protected void checkModifyOrder(int col, int row) {
		TableDataI dataSource = ((TableDataSource) tBook.getModel()).getDataSource();
		if (dataSource == null || stockInstrumentId == null)
			return;
		String sign = col <= 2 ? "+" : "-";
		Double price = null;
		if (col <= 2)
			price = (Double) dataSource.getRowData(row).getFieldValue(3);
		else
			price = (Double) dataSource.getRowData(row).getFieldValue(6);
		Vector orders = new Vector();

		for (int i = 0; ordersData != null && i < ordersData.getRowCount(); i++) {
			DataI data = ordersData.getRowData(i);
			Number prc = (Number) data.getFieldValue(9);
			if (prc instanceof BigDecimal)
				prc = new Double(prc.doubleValue());
			if (prc != null) {
				if (prc != null && prc.equals(price)) {
					orders.addElement(data);
				}
			}
		}


		if (orders.size() == 0) {
			if (price != null)
				application.showMessageDialog(getResourceString("MODIFY2_WARANING"),"INFO");
		} else {
			String text = null;
			// A single order at the price goes straight to modifyOrder, which runs its own status
			// and cancel checks.
			if (orders.size() == 1) {
				// only one order
				modifyOrder((DataI) orders.elementAt(0));
			} else {

				// more than one order

				Vector<DataI> ordersMulti = new Vector<DataI>();
				StringBuffer ordersBuffer = new StringBuffer();
				int count = 0;
				int j = -1;
				DataI temp = null;
				for (int i = 0; i < orders.size(); i++) {
					temp = (DataI) orders.elementAt(i);
						String status = (String) temp.getFieldValue(15);

						// accepted order states: PND and ACM

						if (status != null && (status.equals("PND") || status.equals("ACM"))) {
							String cancelStatus = (String) temp.getFieldValue(16);

							// the order can be used with no cancel status
							// or with cancel status NOR or REJ

							if (cancelStatus == null || cancelStatus.equals("NOR") || cancelStatus.equals("REJ")) {
								DataI order = (DataI) orders.elementAt(i);
								ordersMulti.add(order);
								Number pzo = (Number) order.getFieldValue(9);

								// description of the valid orders
								String qtaStr = application.getResourceString("LOWER_QTA_LABEL");
								String prcStr = application.getResourceString("LOWER_PZO_LABEL");
								String ecoStr = application.getResourceString("ECO");
								String str = "" + order.getFieldValue(1) + " (" + qtaStr + "="
										+ order.getFieldValue(11) + " " + prcStr + "=" + (pzo == null ? ecoStr : new Double(pzo.doubleValue())) + "), ";
								ordersBuffer.append(str);
								count++;
								j = i;
							}
						}
				}

				if (count == 0) {

					// no order to modify/cancel

					application.showMessageDialog(getResourceString("MODIFY0_WARANING"),"INFO");
				} else {
					// With multiple modification enabled, every eligible order opens its modify
					// window. Otherwise one eligible order is modified, and two or more produce a
					// message listing their numbers, quantities and prices.
					if (application.getUserSetup().isModMultipla()) {
						for (int i = 0; i < ordersMulti.size(); i++) {
							modifyOrder((DataI) ordersMulti.elementAt(i));
						}
					}

					else if (count == 1) {
						modifyOrder((DataI) orders.elementAt(j));
					}

					else {

						// warn the user that there are multiple orders to
						// modify/delete

						String ordersStr = ordersBuffer.toString();
						text = application.getResourceStringParameter("MODIFY1_WARANING", ordersStr.substring(0, ordersStr.length() - 1));
						application.showMessageDialog(text,"INFO", new Dimension(240,90));
					}
				}
			}

		}

	}

	protected void modifyOrder(DataI order) {
		modifyOrder(order,null,null);
	}

	/**
	 * Checks and then modifies an order. Only PND or ACM orders with no cancel pending (cancel
	 * status absent, NOR or REJ) and a real price (not ECO, not null) pass. Without a new price it
	 * opens SmallOrderEntryWindow to edit the order. With one, it sends the change directly, using
	 * the remaining quantity and an optional quantity delta. Field 38 equal to "1" routes it
	 * through modMktOrder.
	 */
	@Override
	public void modifyOrder(DataI order, Double newPrice, Integer deltaQty) {
  	boolean modMkt = false;
  	if (order == null)
  		return ;
  	// Both timing values are read at the start and are passed along with the request to the order
  	// entry manager.
  	Long click_time = application.getPerfomanceManager().getServerTime();
  	Long rt = application.getPerfomanceManager().getLastRoundTrip();
		String status = (String) order.getFieldValue(15);
		String flag = (String) order.getFieldValue(38);
		if (flag!= null && flag.equals("1"))
			modMkt = true;
		else 
			modMkt= false;
		if (status == null || !(status.equals("PND") || status.equals("ACM"))) {
    	application.showMessageDialog(application.getResourceString("MODIFY_RESTRICT_WARNING"), null, new Dimension(200, 90));
		} else {
			String cancelStatus = (String) order.getFieldValue(16);
			if (cancelStatus != null && !cancelStatus.equals("NOR") && !cancelStatus.equals("REJ")) {
	    	Object pzo = order.getFieldValue(9);
	    	String qtaStr = application.getResourceString("LOWER_QTA_LABEL");
	    	String prcStr = application.getResourceString("LOWER_PZO_LABEL");
	    	String ecoStr = application.getResourceString("ECO");
	    	String str = "" + order.getFieldValue(1) + " (" + qtaStr + "=" + order.getFieldValue(11) + " " + prcStr + "=" + (pzo==null?ecoStr:application.getDecimal4digitFormat().format(pzo)) + ")";		
	    	application.showMessageDialog(application.getResourceStringParameter("MODIFY3_WARANING",str), null, new Dimension(240, 90));
			} else {
	    	Number orderPrice = (Number) order.getFieldValue(9);
	    	String priceParam = (String) order.getFieldValue(19);
	    	// if the order has been placed at "best price" you can not modify the order.
	    	// the order can be modified only if it is placed at the specific price
	    	if ( (priceParam != null && priceParam.equals("ECO")) || orderPrice == null) {
	    		application.showMessageDialog(application.getResourceString("BEST_MODIFY_WARNING"), null, new Dimension(200, 90));
	    	} else {
	    		if (newPrice == null) {

          // apre la eseguibile perchè deve modificare l'ordine
          // e passo nel costruttore dell'ordine da modificare
            
          Point location = getLocation();
          // The edit window opens just right of this window, or 172 pixels left of its left edge
          // when it would pass the external frame's width.
          if ((location.x + getWidth() + 172) > application.getExternalFrame().getWidth())
            location.x -= 172;
          else
            location.x += getWidth();

          Number price = (newPrice==null?(Number)order.getFieldValue(9):newPrice);
          Number orderQty = (Number) order.getFieldValue(11);          
          Number exeQty = (Number) order.getFieldValue(12);
          // For an order not flagged as market, the window gets the unfilled quantity; for example
          // 1000 ordered and 300 executed give 700. Market-flagged orders pass the full ordered
          // quantity.
          long quantity = 0;
          if (orderQty != null) {
            if (exeQty != null && !modMkt) {
              quantity = (orderQty.longValue() - exeQty.longValue());
            } else {
              quantity = orderQty.longValue();
            }
          }

					DetachInternalWindowAction detachAction = new DetachInternalWindowAction("modify", application, SmallOrderEntryWindow.class,
        							new Class[] {Application.class, String.class, String.class, double.class, long.class, String.class, String[].class, DataI.class, boolean.class, JInternalFrame.class});
	      	detachAction.setConstructorParameters(new Object[] { application, (String) order.getFieldValue(4), 
	      							(String) order.getFieldValue(3), 
	      							(price==null)?0.0:price.doubleValue(), 
	      							quantity, 
	      							(String) order.getFieldValue(24), 
	      							null, order, modMkt, this});
	        	detachAction.setPoint(new Point(location.x, location.y+20));
	        	detachAction.actionPerformed(null);
      	} else {
        	//  creo una shared object che conterrà tutti i dati necessari al server per modificare l'ordine
      		Number qta = (Number) order.getFieldValue(11);
          // The new price and the original ordered quantity go through the same price and
          // countervalue warnings as a new order, and a refusal cancels the modification.
          if (checkWarning(newPrice, qta.doubleValue()) == false)
          	return;
        	Object time = order.getFieldValue(13);
        	Number trPrice = (Number) order.getFieldValue(21);
        	String account = (String) order.getFieldValue(24);
        	// An account code of DERVT_TR is sent as USUAL_TR.
        	if (account.equals("DERVT_TR")) {
        		account = "USUAL_TR"; 	
        	}
      		// Se l'ordine è parzialmente eseguito qta deve essere la quantità rimanente
        	if (status.equals("PND")) {
          	Number exeQta = (Number) order.getFieldValue(12);
          	if(exeQta!=null){
            	if(qta!=null){
              	qta=new Long(qta.longValue() - exeQta.longValue());
      					}
      				}
        	}        
        	// Example: 700 remaining and a delta of -200 send 500; a delta of -700 or less is
        	// refused with a message. The result is kept as a Double, and longValue is taken when
        	// the request is built.
        	if(qta!=null && qta.longValue()!=0){
        		if(deltaQty!=null && deltaQty.intValue()!=0 && (qta.longValue()+deltaQty.longValue()>0)){
        			qta=new Double(qta.longValue()+deltaQty.longValue());
        		}else if(deltaQty!=null && deltaQty.intValue()!=0 && (qta.longValue()+deltaQty.longValue()<=0)){
        			application.showMessageDialog("\"Delta quantit\u00ef\u00bf\u00bd\" superiore o uguale alla quantit\u00ef\u00bf\u00bd dell'ordine originario.", null, new Dimension(200, 90));
        			return;
        		}
        	
        		// Field 13 may hold milliseconds as a Number or already a Date; both become a Date
        		// for the request.
        		OrderEntryVerify verifyOrder = new OrderEntryVerify(stockInstrumentId, (String) order.getFieldValue(3),
										        qta.longValue(), newPrice.doubleValue(), (time==null)?null:((time instanceof Number)?new Date(((Number) time).longValue()):(Date) time), (String) order.getFieldValue(18), (String) order.getFieldValue(19), 
										        (String) order.getFieldValue(20), null, 0L, (trPrice==null)?0.0:trPrice.doubleValue(),
										        (String) order.getFieldValue(22), account, "DEFLT");
	  				verifyOrder.setNote((String) order.getFieldValue(39));
	        if (flag!= null && flag.equals("1"))
	        	application.getOrderEntryManager().modMktOrder(verifyOrder, (Number)order.getFieldValue(0), newPrice,qta , this, application.getStockAnagManager().getRowAnagFromInstrumentId(stockInstrumentId), click_time, rt);
	        else
	        	application.getOrderEntryManager().modifyOrder(verifyOrder, (Number)order.getFieldValue(0), this, application.getStockAnagManager().getRowAnagFromInstrumentId(stockInstrumentId), click_time, rt);
        
        	}
      	}
      }
    }
  }
	}
	
  /**
   * Returns the level number stored in field 8 of the book row, or the row index when that field
   * is empty; the ask version reads field 9.
   */
  @Override
  public int getOrderBookBidLevelForeground(int row) {
  	Number level = (Number) tBookDataSource.getDataSource().getRowDataField(row, 8);
  	return level != null?level.intValue():row;
  }
  @Override
  public int getOrderBookAskLevelForeground(int row) {
  	Number level = (Number) tBookDataSource.getDataSource().getRowDataField(row, 9);
    return level != null?level.intValue():row;
  }
  /**
   * Renumbers price levels for the type-2 book. Walking down the rows, the bid level rises by one
   * each time the bid price falls and the ask level each time the ask price rises. Missing prices
   * are taken from the book already shown. Fields 4 and 7 receive the levels; before that, fields
   * 8 and 9 get the old 4 and 7 unless they hold -1. Example: bids 10.0, 10.0, 9.9 give levels 1,
   * 1, 2.
   */
  private TableDataI calulateLevels(ArrayTableData data) {
    TableDataI sourceData = tBookDataSource.getDataSource();
		Number pBidPrice = null, pAskPrice = null;
  	int pBidL, pAskL;
  	pBidL = pAskL = 1;
  	for (int  i = 0; i < data.getRowCount(); i++) {
			Number bidPrice = (Number) data.getRowDataField(i, 3);
			if (bidPrice == null && sourceData != null)
				bidPrice = (Number) sourceData.getRowDataField(i, 3);
			Number askPrice = (Number) data.getRowDataField(i, 6);
			if (askPrice == null && sourceData != null)
        askPrice = (Number) sourceData.getRowDataField(i, 6);
  		if (i != 0) {
    		if (bidPrice != null && pBidPrice != null && bidPrice.doubleValue() < pBidPrice.doubleValue())
    			pBidL++;
    		if (askPrice != null && pAskPrice != null && askPrice.doubleValue() > pAskPrice.doubleValue())
    			pAskL++;
      }
			Number bidLevel = (Number) data.getRowDataField(i, 8);
			Number askLevel = (Number) data.getRowDataField(i, 9);
      if (bidLevel != null && bidLevel.intValue() != -1)
        data.setRowDataField(i, 8, (Number) data.getRowDataField(i, 4));
      if (askLevel != null && askLevel.intValue() != -1)
        data.setRowDataField(i, 9, (Number) data.getRowDataField(i, 7));
  		data.setRowDataField(i, 4, new Long(pBidL));
  		data.setRowDataField(i, 7, new Long(pAskL));
  		pBidPrice = bidPrice;
  		pAskPrice = askPrice;
  	}
  	return data;
  }

  /**
   * For type-2 books, marks a bid row when the remaining quantity of own buy orders at that price,
   * added order by order, equals the book quantity in field 2 of that row. It then returns {red,
   * quantity}; otherwise it returns an empty pair. Example: remaining 200 then 300 against a book
   * quantity of 500 match after the second order. Other book types use getPriceForeground.
   */
  @Override
  public Object[] getBidPriceForeground(Object price, int rowNum) {
    if (updateType != 2 )
      return getPriceForeground(price);

    Object[] values = new Object[2];
    if (price != null) {
      try {
        Vector<Number> v = priceToMktOrder.get(price);
        if (v == null || v.size() == 0)
          return values;
        int qta = 0;
        boolean found = false;
        for (int i = 0; ((found == false) && i < v.size()); i++) {
          int row = ordersData.getRowNum(orderListners.ordersDataFormat, v.get(i));

          if (row >= 0) {
            DataI o = ordersData.getRowData(row);
            String sign = (String) o.getFieldValue(3);
            if (sign != null && sign.equals("C")) {
              Number q = (Number) o.getFieldValue(11);
              Number qe = (Number) o.getFieldValue(12);
              if (q != null)
                qta += (q.intValue() - ((qe != null)?qe.intValue():0));
              if (bookData != null) {
                Number bookQta = (Number) bookData.getRowDataField(rowNum, 2);
                if (bookQta != null && qta == bookQta.intValue()) {
                  values[0] = red;
                  values[1] = "" + qta;
                  found = true;
                }
                System.out.println(">>>>> getBidPriceForeground price = " + price + " rowNum = " + rowNum + " qta = + " + qta + " bookQta = " + bookQta + " o = " + o);
              }
            }
          }
        }
        return values;
      } catch (Exception e) {
        e.printStackTrace();
        return values;
      }
    }
    return null;
  }

  /**
   * Ask-side counterpart: sell orders ("V") are compared against the book quantity in field 5 of
   * the row.
   */
  @Override
  public Object[] getAskPriceForeground(Object price, int rowNum) {
    if (updateType != 2 )
      return getPriceForeground(price);

    Object[] values = new Object[2];
    if (price != null) {
      try {
        Vector<Number> v = priceToMktOrder.get(price);
        if (v == null || v.size() == 0)
          return values;
        int qta = 0;
        boolean found = false;
        for (int i = 0; ((found == false) && i < v.size()); i++) {
          int row = ordersData.getRowNum(orderListners.ordersDataFormat, v.get(i));

          if (row >= 0) {
            DataI o = ordersData.getRowData(row);
            String sign = (String) o.getFieldValue(3);
            if (sign != null && sign.equals("V")) {
              Number q = (Number) o.getFieldValue(11);
              Number qe = (Number) o.getFieldValue(12);
              if (q != null)
                qta += (q.intValue() - ((qe != null)?qe.intValue():0));
              if (bookData != null) {
                Number bookQta = (Number) bookData.getRowDataField(rowNum, 5);
                if (bookQta != null && qta == bookQta.intValue()) {
                  values[0] = red;
                  values[1] = "" + qta;
                  found = true;
                }
              }
            }
          }
        }
        return values;
      } catch (Exception e) {
        e.printStackTrace();
        return values;
      }
    }
    return null;
  }

  /**
   * Sums the remaining quantity of every own order at the price, so 300 and 200 remaining give
   * "500" in element 1. The colour comes from the first order found: red for a buy and green for a
   * sell, the pex colour when it is partly executed, and the plain book colour when the live or
   * pex flags call for it. An empty pair means no own orders; null means no price.
   */
  @Override
  public Object[] getPriceForeground(Object price) {
    Object[] values = new Object[2];
   
    if (price != null) {
      try {
        Vector<Number> v = priceToMktOrder.get(price);
        if (v == null || v.size() == 0)
          return values;
        int qta = 0;
        for (int i = 0; i < v.size() ; i++) {
          int row = ordersData.getRowNum(orderListners.ordersDataFormat, v.get(i));
          
          if (row >= 0) {
            DataI o = ordersData.getRowData(row);
            String sign = (String) o.getFieldValue(3);
            Number q = (Number) o.getFieldValue(11);
            Number qe = (Number) o.getFieldValue(12);
          
            if (q != null)
              qta += (q.intValue() - ((qe != null)?qe.intValue():0));

            if (values[0] == null && sign.equals("C") ) {
              if (qe != null && qe.intValue() > 0)
                values[0] = ((pexOrdersFlag == true || liveOrdersFlag == true)?bookFGColor:pexOrdColorFg);
              else
                values[0] = ((liveOrdersFlag == true)?bookFGColor:red);
            } else if (values[0] == null) {
              if (qe != null && qe.intValue() > 0)
                values[0] = ((pexOrdersFlag == false)?pexOrdColorFg:bookFGColor);
              else
                values[0] = ((liveOrdersFlag==true || liveOrdersFlag==true)?bookFGColor:green);
            }
          }
        }
        if (values[0] != null && qta != 0)
          values[1] = "" + qta;
        
        return values;
      } catch (Exception e) {
        e.printStackTrace();
        return values;
      }
    }
    return null;
  }

  /**
   * Background counterpart of getPriceForeground. A partly executed first order gets the pex
   * background when pexOrdersFlag is on. Otherwise a buy gets redBg and a sell greenBg, but only
   * with liveOrdersFlag; in every other case the colour is null, meaning no special background.
   */
  @Override
  public Object[] getPriceBackground(Object price) {
    Object[] values = new Object[2];
    
    if (price != null) {
      try {
        Vector<Number> v = priceToMktOrder.get(price);
        if (v == null || v.size() == 0)
          return values;
        int qta = 0;
        for (int i = 0; i < v.size() ; i++) {
          int row = ordersData.getRowNum(orderListners.ordersDataFormat, v.get(i));
          if (row >= 0) {
            DataI o = ordersData.getRowData(row);
            String sign = (String) o.getFieldValue(3);
              Number q = (Number) o.getFieldValue(11);
            Number qe = (Number) o.getFieldValue(12);
            if (q != null)
              qta += (q.intValue() - ((qe != null)?qe.intValue():0));
          
            if (values[0] == null && sign.equals("C") ) {
              if ((pexOrdersFlag == true) && qe != null && qe.intValue() > 0)
              	values[0] = pexOrdColorBg;
              else
                values[0] = (liveOrdersFlag==true)?redBg:null;
            } else if (values[0] == null) {
              if ((pexOrdersFlag == true) && qe != null && qe.intValue() > 0)
                values[0] = pexOrdColorBg;
              else
                values[0] = (liveOrdersFlag==true)?greenBg:null;
            }
          }
        }
        if (values[0] != null && qta != 0)
          values[1] = "" + qta;
        return values;
      } catch (Exception e) {
        e.printStackTrace();
        return values;
      }
    }
    return null;
  }
  
  /**
   * Cancels own orders at the price of the clicked row. It keeps only orders whose field 14 is 1
   * and whose status is not WAI, and collects their ids and numbers. With the cancel message on,
   * the user must confirm a dialog that lists the order numbers. No match shows the MODIFY2
   * message.
   */
  public void deleteOrdersOnPrice(int col, int row) {
  	if (row >= 0 || col == 0 || col == 5) {
		  TableDataI dataSource = ((TableDataSource) tBook.getModel()).getDataSource();
			if (dataSource != null && stockInstrumentId != null) {
				String sign = "";
				if (col <= 2) {
					sign = "+";
				} else {
					sign = "-";
				}
	    	Double price = null;
	    	if (col <= 2)
	      	price = (Double) dataSource.getRowData(row).getFieldValue(3);
	    	else
	      	price = (Double) dataSource.getRowData(row).getFieldValue(6);
        
        Vector ordersId = new Vector();
        Vector ordersNum = new Vector();
		  	for (int i = 0; (ordersData != null) && (i < ordersData.getRowCount()); i++) {
		    	DataI data = ordersData.getRowData(i);
		    	Number prc = (Number) data.getFieldValue(9);
          Number allowCancel = (Number) data.getFieldValue(14);
          String status = (String) data.getFieldValue(15);
          if (prc instanceof BigDecimal)
            prc = new Double(prc.doubleValue());
		    	if ((prc != null && prc.equals(price) && allowCancel.longValue() == 1L) && (status == null || !status.equals("WAI"))){
              ordersId.addElement(data.getFieldValue(0));
              ordersNum.addElement(data.getFieldValue(1));
          }
        }
        if (ordersId.size() != 0) {
        	boolean result = true;
        	if (application.getUserSetup().getShowCancelMsg()) {
          	String text = null;
						if (ordersId.size() == 1) {
							text = application.getResourceStringParameter("DELETE_ORDER1_WARNING", ordersNum.get(0));
						} else {
							StringBuffer ordersBuffer = new StringBuffer();
							for (int i = 0; i < ordersNum.size(); i++)
								ordersBuffer.append(ordersNum.elementAt(i) + ",");
							String ordersStr = ordersBuffer.toString();
							text = application.getResourceStringParameter("DELETE_ORDER2_WARNING", ordersStr.substring(0, ordersStr.length() - 1));
						}
						// ask for confirmation before deleting the orders
            result = application.showCancelOrderDialog(text, getResourceString("UPPER_DELETE_ORDER"), null);
          } 
        	if (result) {
          	application.getOrderEntryManager().deleteOrders((Number[]) ordersId.toArray(new Number[ordersId.size()]));
          }
        } else {
        	if (price != null)
  	      	application.showMessageDialog(application.getResourceString("MODIFY2_WARANING"), "INFO");
        }
      }
		}
	}

  /**
   * Asks the order entry manager to cancel this instrument's orders before the window closes,
   * after an optional confirmation. Nothing happens when no instrument is loaded.
   */
  public void deleteStockBeforeClose() throws Exception {
    if (stockInstrumentId != null) {
    	boolean result = true;
      if (application.getUserSetup().getShowCancelMsg()) {
				String sym = (String) getStockFieldValue(1);
        result = application.showCancelOrderDialog(application.getResourceStringParameter("DELETE_STOCK_OR_WARNING", sym),  getResourceString("UPPER_DELETE_ORDER"), new Dimension(220, 70));
      }
      if (result) {
      	application.getOrderEntryManager().deleteStockBeforeClose(stockInstrumentId);
      }
    }
  }
  /**
   * Same confirmation as deleteStockBeforeClose, followed by deleteStockOrders for the loaded
   * instrument. The confirmation shows field 1 of the stock record.
   */
  @Override
  public void deleteAllOrders() {
  	if (stockInstrumentId != null) {
  		boolean result = true;
    	if (application.getUserSetup().getShowCancelMsg()) {
				String sym = (String) getStockFieldValue(1);
        result = application.showCancelOrderDialog(application.getResourceStringParameter("DELETE_STOCK_OR_WARNING", sym),  getResourceString("UPPER_DELETE_ORDER"), new Dimension(220, 70));
      }
      if (result) {
      	application.getOrderEntryManager().deleteStockOrders(stockInstrumentId);
      }
  	}
  }
    
    /**
     * Reads the form, checks every field and the combinations of codes, and then hands one order
     * to the order entry manager, or spawns tradeAdvanced when stop or take is filled. Problems
     * are raised as ApplicationException codes, which the catch block turns into messages. The
     * thread running tradeAdvanced gets a priority one above normal.
     */
    public void trade(final boolean buy)
    {
      try
      {
      	
      	Long click_time = application.getPerfomanceManager().getServerTime();
      	Long rt = application.getPerfomanceManager().getLastRoundTrip();
      	
    	if ((stockInstrumentId != null) && (stockTrading != null))
    	{
	        long quantity = 0;
	        double price = 0;
	        double trigPrice = 0;
	        Date validity = null;
	        
	        // check throws ApplicationException on empty or invalid input, which ends the trade at
	        // the catch block.
	        quantityField.check() ;
            quantity = quantityField.getNumber().longValue() ;
	        
            // Disabled fields are skipped and keep their zero or null defaults.
            if (priceField.isEnabled())
		    {		        
		        priceField.check() ;
		        price = priceField.getNumber() == null ? 0 : priceField.getNumber().doubleValue() ;
		        
		        //check sulla percentuale di warning sul prezzo
		        if (!checkWarning(price, quantity)) return;
		    }      
		    
		    if (validityField.isEnabled())
			{
		        validityField.check() ;
			    validity = validityField.getDate() ;
			}
            
            if (conditionField.isEnabled())
    		{
    		    conditionField.check();
    		    Number prc = conditionField.getNumber();
    		    if (prc != null) trigPrice = prc.doubleValue();
    		}
            
            String quantityParameter = null;
            int index = quantityCombo.getSelectedIndex();
            
            int visQuantity = 0;
            
            // Index 0 is "none", so parameter index-1 applies. Index -1 (typed text with no item)
            // or "VIS" means the editor text is the visible quantity.
            if (index > 0) quantityParameter = stockTrading.getQuantityParameters()[index - 1] ;
            
            //caso in cui visQty è stato scritto dall'utente ed è selezionato
            if (index < 0 || (quantityParameter != null && quantityParameter.equals("VIS")))
            {
                quantityParameter = null;
                try
                {
                    visQuantity = application.getNumberFormat()
                                .parse(quantityCombo.getEditor().getItem().toString()).intValue();
                }
                catch (Exception ex)
                {
                    visQuantity = 0;
                    throw new ApplicationException(668012L, new Object[] {application.getResourceString("VIS_QUANTITY_LABEL")});
                }
            }
		    
		    // Every price code except ECO and MTL needs a non-zero price, and ECO and MTL must not
		    // have one.
		    String priceParameter = stockTrading.getPriceParameters()[priceCombo.getSelectedIndex()] ;
            
            if (!priceParameter.equals("ECO") && !priceParameter.equals("MTL") && price == 0)
            {
                ApplicationException exception = new ApplicationException(666908L, new Object[] {application.getResourceString("LONG_PZO_LABEL")});
                throw exception;
            }

            if (priceParameter.equals("ECO") && price != 0)
            {
                throw new ApplicationException(666909L, new Object[] {application.getResourceString("LONG_PZO_LABEL")});
            }

            if (priceParameter.equals("MTL") && price != 0)
            {
                throw new ApplicationException(666909L, new Object[] {application.getResourceString("LONG_PZO_LABEL")});
            }
            
            // A date must be given for VSD and EDF and must be empty for every other validity
            // code.
            String timeParameter = stockTrading.getTimeParameters()[validityCombo.getSelectedIndex()] ;
            
            if (
                (timeParameter.equals("VSD") || timeParameter.equals("EDF"))
                  &&
                (validity == null)
               )
            {
                ApplicationException exception = new ApplicationException(667021L);
                throw exception;
            }
            
            if (
                (!(timeParameter.equals("VSD") || timeParameter.equals("EDF")))
                  &&
                (validity != null)
               )
            {
                ApplicationException exception = new ApplicationException(667021L);
                throw exception;
            }
            
            String trigPriceParameter = null;
            
            index = conditionalCombo.getSelectedIndex();
            
            // Index 0 of the condition combo is "none". The condition code is taken from the
            // market list when condizCheck is selected, and from the ordinary list otherwise.
            if (index != 0)
            {
                if (condizCheck.isSelected())
                {
                    trigPriceParameter = stockTrading.getMktConditionalParameters()[index - 1] ;
                }
                else
                {
                    trigPriceParameter = stockTrading.getConditionalParameters()[index - 1] ;
                }
            }
            
            String tradeAccountParameter = null;

            if (accountsId != null && accountsId.length != 0 && accountI.getSelectedIndex() >= 0)
            {
                tradeAccountParameter = accountsId[accountI.getSelectedIndex()];
            }

            //
            // Messaggio di errore che compare in caso di tentativo di acquisto/vendita 
            // di uno strumento a cui non è stato attribuito un conto/portafoglio
            //
            if (tradeAccountParameter == null)
            {
                ApplicationException exception = new ApplicationException(667029L);
                throw exception;
            }
            
            //
            // Getting StopPrice and TakeProfit to manage
            // Advanced Trading when orders placed (OEV).
            //
            stopField.check();
            takeField.check();
            
            Number stopPrice = stopField.getNumber();
            Number takePrice = takeField.getNumber();
            
            //
            // Getting the note that accompanies the advanced operation Order.
            //
            String selectedNote = null;
            
            if (noteCombo != null)
            {
	        	String note = (String) noteCombo.getEditor().getItem();
	        	note = note != null ? note.trim() : null;
	        	
	        	if (note != null && !(note.length() == 0) && !note.equals("none"))
	        		selectedNote = note;
            }

            //
            // Advanced Trading is not permitted when the trigPriceParameter of the
            // Order are SMK..., ASM..., or BDM... and the user has set a value for
            // StopPrice OR a value for TakeProfit.
            //
            if (trigPriceParameter != null && (trigPriceParameter.startsWith("SMK") || trigPriceParameter.startsWith("ASM") || trigPriceParameter.startsWith("BDM")))
            {
            	if (stopPrice != null || takePrice != null)
                    throw new ApplicationException(666019L);
            }
            
            // 
            // Advanced Trading is not permitted when the user has set a value for
            // visQuantity AND a value for StopPrice OR a value for TakeProfit.
			//
            if (visQuantity != 0 && (stopPrice != null || takePrice != null))
            {
                throw new ApplicationException(668013L);
            }
            
            if (LoggingService.getDefaultLogger().isLoggingDebug())
            	LoggingService.getDefaultLogger().logDebug(this, " ho raccolto informazioni creo verifyOrder");
            
            //
            // Check if the quantityParameter is defined and
            // is different from none, and the PriceParameter id defined
            // and is equal to MTL.
            //
            if (quantityParameter != null && priceParameter != null && !quantityParameter.equals("none") && priceParameter.equals("MTL"))
            	throw new ApplicationException(668016L);

            //
            // Remap quantityParameter for IOC and FOK orders.
            //
            if (quantityParameter != null)
	            switch (quantityParameter)
	            {
	            case "IOC":
	            	quantityParameter = "EOC";
	            	break;
	            case "FOK":
	            	quantityParameter = "TON";
	            	break;
            }

            // Declared final so the Runnable below can capture it for tradeAdvanced.
            final OrderEntryVerify verifyOrder;
            
            //
            // If a note has been inserted, add it as parameter for the constructor.
            //
            if (selectedNote != null)
            	verifyOrder = new OrderEntryVerify(stockInstrumentId, buy ? "C" : "V", quantity, 
                        price, validity, quantityParameter, priceParameter, timeParameter, null, visQuantity, trigPrice, trigPriceParameter, tradeAccountParameter, null, null, selectedNote, null, null, null, "DEFLT");
            else
            	verifyOrder = new OrderEntryVerify(stockInstrumentId, buy ? "C" : "V", quantity, 
                        price, validity, quantityParameter, priceParameter, timeParameter, null, visQuantity, trigPrice, trigPriceParameter, tradeAccountParameter, "DEFLT");
            
            // Refuses a trigger code without a trigger price and a trigger price without a code.
            checkParameters(verifyOrder);
            
            if  (stopPrice == null && takePrice == null )
        	{
        		//
        		// Senza condizione e con tahCombo non sulla prima voce
        		// viene mostrato un messaggio di attenzione.
        		//
        		if (trigPriceParameter == null && tahCombo.getSelectedIndex() != 0)
        		{
                    application.showMessageDialog(application.getResourceString("COND40_WARNING"), getResourceString("WARNING_LABEL"), new Dimension(200, 90));            			
        		}
        		else
        		{
        			String tah = null;
        			
        			// Index 1 of tahCombo is sent as "2" and any other index as "0".
        			if (tahCombo.getSelectedIndex() == 1)
        				tah = "2";
        			else
        				tah = "0";
        		
                	application.getOrderEntryManager().trade(verifyOrder, this, stockInfoData.getRowData(0), tah, click_time, rt);
        		}
        	}
            //
            // Condizione "STP" non ammessa con StopPrice o TakeProfit.
            //
            else if (trigPriceParameter != null && trigPriceParameter.equals("STP"))
            {
            	application.showMessageDialog(application.getResourceString("COND39_WARNING"), getResourceString("WARNING_LABEL"), new Dimension(200, 90));
            }
            else
            {
            	Runnable runnable = new Runnable()
    			{
    				public void run() 
    				{
    					tradeAdvanced(verifyOrder, stopPrice, takePrice);
        			}
    			};

    	        Thread th = new Thread(runnable);	
    	        th.setPriority(Thread.NORM_PRIORITY + 1);		
    	        th.start();
            }            
    	}
    	else if(stockTrading == null)
    	{
    	   application.showMessageDialog(getResourceString("CODE2_WARNING")) ;
    	}
	  }
	  catch (ApplicationException e)
	  {
        // Codes 666908, 666907 and 666903 report a bad format for the field named in the first
        // parameter. 668012 and 668013 reopen the visible-quantity editor. Other known codes map
        // to fixed messages, and all the rest go to handleException.
        String text = null;
	      if (e.getErrorCode() == 666908L
              ||
              e.getErrorCode() == 666907L
              ||
              e.getErrorCode() == 666903L
            )
	      {
	          text = application.getResourceStringParameter("BAD_FORMAT_WARNING", e.getErrorParameters()[0]) ;
	          application.showMessageDialog(text) ;
	      }
          // Adv. trading per OEV con visQuantity specificato.
		  else if (e.getErrorCode() == 668013L
				  	||
				  e.getErrorCode() == 668012L)
		  {
			  JTextField render = (JTextField) quantityCombo.getEditor().getEditorComponent();
			  render.getCaret().setVisible(true);
			  render.setEditable(true);
			  render.requestFocus();
			  render.selectAll();

			  if (e.getErrorCode() == 668013L)
			  {
				  application.showMessageDialog(application.getResourceString("VIS_QTY_WARNING"), "WARNING", new Dimension(200, 90));
			  }
		      else
		      {
		    	  application.showMessageDialog(application.getResourceStringParameter("BAD_FORMAT_WARNING", e.getErrorParameters()[0]));		    	  
		      }
		  }
          // Invalid Price
          else if (e.getErrorCode() == 666909L)
          {
              text= getResourceString("PRC2_WARNING") ;
              application.showMessageDialog(text) ;
          }
          else if (e.getErrorCode() == 666900L)
          {
              text = getResourceString("DATE6_WARNING") ;
              application.showMessageDialog(text) ;
          }
          else if (e.getErrorCode() == 666902L)
          {
              text = getResourceString("DATE7_WARNING") ;
              application.showMessageDialog(text) ;
          } 
          else if (e.getErrorCode() == 668016L)
          {
        	  application.showMessageDialog(application.getResourceString("MTL_NOT_COMPATIBLE_WARNING"), getResourceString("WARNING_LABEL"), new Dimension(300, 90));
          }
	      else
	      {
	    	  application.handleException(e);
	      }
      }
    }

  //
    // Questo metodo viene chiamato da trade solo se nessuna delle eccezioni di business logic
    // è stata lanciata.
    //
    public void tradeAdvanced(OrderEntryVerify oev, Number stopPrice, Number takePrice)
    {
    	// Builds up to three orders: the parent, plus a stop child and/or a take child. Each child
    	// is for the parent's quantity at best price (ECO), with trigger codes TRD0 and TRD1
    	// swapped by side and linkage "BKCON". With both prices the stop must sit on the correct
    	// side of the take, or COND38 is shown. The verified results are then linked under the
    	// parent and stored as a group.
    	if (LoggingService.getDefaultLogger().isLoggingDebug())
    		LoggingService.getDefaultLogger().logDebug(this, " chiamata tradeAdvanced ");
    			  
    	Long click_time = application.getPerfomanceManager().getServerTime();
    	Long rt = application.getPerfomanceManager().getLastRoundTrip();

    	OrderEntryVerify[] verifyArray = null;
        
        boolean buy = oev.getSign() != "C" ? true : false;
        String sign = buy ? "C" : "V";
        String qtaParam = null;

        //
        // Advanced Trading with a value for both StopPrice and TakePrice.
        //
        if (stopPrice != null && takePrice != null)
        {
        	// Example with buy false: stop 9.5 and take 10.5 pass, while stop 10.5 and take 9.5
        	// are refused.
        	if ((!buy && (stopPrice.doubleValue() >= takePrice.doubleValue()))
                  ||
                  (buy && (stopPrice.doubleValue() <= takePrice.doubleValue()))
                )
            {
        		application.showMessageDialog(application.getResourceString("COND38_WARNING"));
                return;
            }

            //
            // Ordine padre + 2 ordini stoploss
            //
            verifyArray = new OrderEntryVerify[3];
            verifyArray[0] = oev; //ordine padre

            //
            // Definisco il primo ordine StopPrice (il Trigger =  user_StopPrice)
            //
            verifyArray[1] = new OrderEntryVerify(oev.getInstrumentId(), sign, oev.getOrderQuantity(),
            		0, oev.getValidity(), qtaParam, "ECO", oev.getValidityParameter(),
            		oev.getQuantityLimit(), 0, stopPrice.doubleValue(), buy ? "TRD0" : "TRD1", oev.getTradeAccountCod(),
                    oev.getTriggerInstrumentId(), null, null, null, null, "0", "BKCON");

            //
            // Definisco il secondo ordine TakeProfit (il Trigger =  user_TakeProfit)
            //
            verifyArray[2] = new OrderEntryVerify(oev.getInstrumentId(), sign, oev.getOrderQuantity(),
            		0, oev.getValidity(), qtaParam, "ECO", oev.getValidityParameter(),
            		oev.getQuantityLimit(), 0, takePrice.doubleValue(), buy ? "TRD1" : "TRD0", oev.getTradeAccountCod(),
                    oev.getTriggerInstrumentId(), null, null, null, null, "0", "BKCON");
        }
        else if (stopPrice != null)
        {
            //
            // Advanced Trading with a value for StopPrice and without value for TakePrice.
            //
            verifyArray = new OrderEntryVerify[2];
            verifyArray[0] = oev; //ordine padre

            //
            // Definisco il primo ordine StopPrice (il Trigger =  user_StopPrice)
            //
            verifyArray[1] = new OrderEntryVerify(oev.getInstrumentId(), sign, oev.getOrderQuantity(),
            		0, oev.getValidity(), qtaParam, "ECO", oev.getValidityParameter(),
            		oev.getQuantityLimit(), 0, stopPrice.doubleValue(), buy ? "TRD0" : "TRD1", oev.getTradeAccountCod(),
                    oev.getTriggerInstrumentId(), null, null, null, null, "0", "BKCON");
        }
        else if (takePrice != null)
        {
            //
            // Advanced Trading without value for StopPrice and with a value for TakePrice.
            //
            verifyArray = new OrderEntryVerify[2];
            verifyArray[0] = oev; //ordine padre

            //
            // Definisco il secondo ordine TakeProfit (il Trigger =  user_TakeProfit)
            //
            verifyArray[1] = new OrderEntryVerify(oev.getInstrumentId(), sign, oev.getOrderQuantity(),
            		0, oev.getValidity(), qtaParam, "ECO", oev.getValidityParameter(),
            		oev.getQuantityLimit(), 0, takePrice.doubleValue(), buy ? "TRD1" : "TRD0", oev.getTradeAccountCod(),
                    oev.getTriggerInstrumentId(), null, null, null, null, "0", "BKCON");
        }
        // SE L'UTENTE NON HA MESSO ALCUN PREZZO DI TRIGGER
        else if (takePrice == null && stopPrice == null)
        {
        	verifyArray = new OrderEntryVerify[1];
            verifyArray[0] = oev; //ordine padre
        }
        
        String tah = null;
		
		if (tahCombo.getSelectedIndex() == 1)
			tah = "2";
		else
			tah = "0";
        
        //
        // Mando il campione di ordini
        //
        VerifyOrderResult[] results =
                application.getOrderEntryManager().verifyMultipleOrders(this, stockInfoData.getRowData(0), verifyArray, tah, click_time, rt);

        if (results != null)
        {
	        //
	        // results contiene tutti gli ordini verificati, inseriamo nel DB solo gli ordini verificati
	    	Number fatherNum = results[0].getOrderId();
	        // Each row is {order id, parent id}. Row 0 holds the parent, with a null parent id,
	        // and the alias is the condition info or "<symbol> <date>".
	        Number[][] orderNums = new Number[results.length][2];
	
	        orderNums[0][0] = fatherNum;
	
	        for (int i = 1; i < results.length; i++)
	        {
	            orderNums[i][0] = results[i].getOrderId();
	            orderNums[i][1] = fatherNum;
	            
	        }
	
	        Date d = new java.util.Date(System.currentTimeMillis());
	        String date = application.getMonthTimeFormat().format(d);
	        
	        String alias = null;
	        if (oev.getConditionalInfo() != null)
	            alias = oev.getConditionalInfo();
	        else
	            alias =
	                    "" + stockInfoData.getRowData(0).getFieldValue(1) + " " +
	                    date;
	        application.getOrderEntryManager().insertMultipleOrders(orderNums,alias);
        }
    }

    /**
     * Sends a position close from a worker. With ldp the price field must pass its check and its
     * price is sent; otherwise the price is 0. The request carries side "C", zero quantity and the
     * selected account. Exceptions thrown in the background reach handleException in doAfter,
     * through the ExecutionException's cause.
     */
    public void closePosition(final boolean ldp)
    {
  	  InternalWindowSwingWorker worker = new InternalWindowSwingWorker<Boolean, Object>()
  	  {
  		  @Override
  		  protected Boolean doInBackground() throws Exception
  		  {
    		Long click_time = application.getPerfomanceManager().getServerTime();
        	Long rt = application.getPerfomanceManager().getLastRoundTrip();
        	      
  		    if ((stockInstrumentId != null) && (stockTrading != null))
  		    {
  		        Number priceNum = null;
  		        
  		    	if(ldp)
  		    	{
  	              priceField.check();
  	      		  priceNum = priceField.getNumber();
    		    }
  		    
  		        long quantity = 0;
  		        double price =  priceNum == null ? 0 : priceNum.doubleValue() ;
  		        double trigPrice = 0;
		        Date validity = null;
		        
		        // Passing quantity 0 makes checkWarning run only the price-distance check and skip
		        // the countervalue check.
		        if (!checkWarning(price, 0))
		        	return false;
		        
		        String tradeAccountParameter = null;
		        
		        if (accountsId != null && accountsId.length != 0 && accountI.getSelectedIndex() >= 0)
		        {
		            tradeAccountParameter = accountsId[accountI.getSelectedIndex()];
		        }
		        
		        //
		        // Messaggio di errore che compare in caso di tentativo di acquisto/vendita 
		        // di uno strumento a cui non è stato attribuito un conto
		        //
		        if (tradeAccountParameter == null)
		        {
		            ApplicationException exception = new ApplicationException(667029L);
		            throw exception;
		        }

		        OrderEntryVerify verifyOrder = new OrderEntryVerify(stockInstrumentId, "C", quantity, 
		                price, validity, null, null, null, null, 0L, trigPrice, null, tradeAccountParameter, "DEFLT");
		        
		        checkParameters(verifyOrder);
    		
  		        DataI anag = application.getStockAnagManager().getRowAnagFromInstrumentId(stockInstrumentId);
  		        
  		        application.getOrderEntryManager().closePosition(verifyOrder, anag, tradeAccountParameter, OrderEntryWindow.this, click_time, rt);
  		    }
  		    return true;
  	      }

  		  @Override
          protected void doAfter()
  		  {
  	      	      	
  			  if ((stockInstrumentId != null) && (stockTrading != null))
  			  {
  				  try
  				  {
  					  Boolean b = get();
  				  }
  				  catch (InterruptedException ie)
  				  {
  					  LoggingService.getDefaultLogger().logError(this, ie); 
  				  } 
  				  catch (ExecutionException ee)
  				  {
  					  if (ee.getCause() instanceof Exception)
  					  {
  						  application.handleException((Exception) ee.getCause());
  					  }
  					  else
  					  {
  						  LoggingService.getDefaultLogger().logError(this, ee);						
  					  }
  				  }
  			  }
  			  else if(stockTrading == null)
  			  {
  				  application.showMessageDialog(getResourceString("CODE2_WARNING")) ;
  			  }                      
  		  }
  	  };
  	  
  	  worker.executeEhanced(this);        
       
    }
    
    /**
     * Opens the giro titoli window for the selected account, passing instrument, field 3 of the
     * stock record, account, position quantity and this frame. Without an account it shows CODE2.
     */
    private void giroTitoli()
    {
    	String account = getAccount();
    	
    	if (account == null)
    	{
    		application.showMessageDialog(application.getResourceString("CODE2_WARNING"));    		
    	}
    	else
    	{
	    	detachGiroTitoliWindow.setConstructorParameters(new Object[] {
	    			application
		            , stockInstrumentId
		            , stockInfoData.getRowDataField(0, 3)
		            , getAccount()
		            , getQty()
		            , this});
	    	detachGiroTitoliWindow.actionPerformed(null);
    	}
    }
    
    /**
     * True only when field 18 of the stock record, trimmed, equals "1"; false when no record is
     * loaded.
     */
    private boolean hasGiroTitoli()
    {
    	if (stockInfoData != null)
    	{
    		String gt = (String) stockInfoData.getRowDataField(0, 18);
    		return gt != null && gt.trim().equals("1");
    	}
    	
    	return false;
    }
    
    /**
     * Asks for confirmation when an order looks unusual, and returns false if the user declines.
     * It checks the percentage distance from the last price first, then, if still accepted, the
     * countervalue. Example: last 10.00, order 10.60, threshold 5% give |0.6/10|*100 = 6 ≥ 5, so
     * the dialog appears. Countervalue is price × quantity × coefficient (field 8, default 1), or
     * quantity × coefficient when the underlying (field 11) is a currency future.
     */
    private boolean checkWarning(double orderPrice, double orderQuantity)
    {
    	boolean result = true;
    	
    	if (orderPrice != 0) 
    	{    		
    		Number warningPercPrice = application.getUserSetup().getPercPriceWarning();
    		 
    		if (warningPercPrice != null)
    		{
    			Number lastPrice = getLastPrice(stockInstrumentId);
    			
    			if (lastPrice != null)
    			{
    				double wp = warningPercPrice.doubleValue();
    				double last = lastPrice.doubleValue();
    				
    				double perc = Math.abs(((orderPrice - last) / last) * 100.0);
    				if (perc >= wp)
    				{            
    					result = application.showOptionDialog(OrderEntryWindow.this, application.getResourceString("PERC_PRICE_WARNING") + " " + decimal2digitFormat.format(perc) + "%", application.getResourceString("WARNING_LABEL"));	 
    				}
    			}
    		}
    	}
    	
    	if (result && orderQuantity != 0)
    	{
			Number warningControval =  application.getUserSetup().getcontrovalWarning();
				
			if (warningControval != null)
			{
				double wc = warningControval.doubleValue();

				double controval = 0;
				
				Number c = (Number) getStockFieldValue(8);
				String undName = (String) getStockFieldValue(11);

				//
				// Coefficiente dello strumento, 1 se non definito.
				//
	    		double coeff = c != null ? c.doubleValue() : 1;
	    		
	    		// With no order price, the countervalue uses the last price instead. When that is
	    		// also unknown, no countervalue warning is shown.
	    		if (orderPrice == 0)
					{	
		    			Number lastPrice = getLastPrice(stockInstrumentId);
		    			
		    			if (lastPrice != null)
		    			{
		    				double last = lastPrice.doubleValue();
		    			
		    				if (undName != null && application.getStockAnagManager().getCurrenciesFut().contains(undName.trim()))
		    					controval = orderQuantity * coeff;
		    				else
		    					controval = (last * orderQuantity) * coeff;
		    				
							if (controval >= wc)
								result = application.showOptionDialog(OrderEntryWindow.this, application.getResourceString("CONTROVAL_WARNING") + " " + decimal2digitFormat.format(wc), application.getResourceString("WARNING_LABEL"));
		    			}	 
					}
					else
					{
			    		if (orderPrice != 0)
			    		{
		    				if (undName != null && application.getStockAnagManager().getCurrenciesFut().contains(undName.trim()))
		    					controval = orderQuantity * coeff;
		    				else
		    					controval = (orderPrice * orderQuantity) * coeff;
		    				
			    			
		    				if (controval >= wc)
								result = application.showOptionDialog(OrderEntryWindow.this, application.getResourceString("CONTROVAL_WARNING") + " " + decimal2digitFormat.format(wc), application.getResourceString("WARNING_LABEL"));
			    		}
					}
    		}
    	}	
    	
    	return result;
    }
    
    /**
     * A trigger code needs a non-zero trigger price (error 668007), and a non-zero trigger price
     * needs a code (error 668006).
     */
    private void checkParameters(OrderEntryVerify verifyOrder) throws ApplicationException
    {
        ApplicationException exception = null;

        double trigPrice = verifyOrder.getTriggerPrice();
        String trigPriceParameter = verifyOrder.getTriggerType();

        if ((trigPriceParameter != null) &&
            (trigPrice == 0))
        {
            //
            //  Trigger price not set
            //
            exception = new ApplicationException(668007L);
            throw exception;
        }

        if ((trigPriceParameter == null) && (trigPrice != 0))
        {
            //
            //  Trigger type not set
            //
            exception = new ApplicationException(668006L);
            throw exception;
        }
    }

	/**
	 * Switches between the reduced and expanded order panels. It saves the current size under the
	 * layout being left, and rebuilds the incoming panel without recreating the fields. For a
	 * non-maximizable window the height comes from the incoming layout's saved size, or from the
	 * preferred height the first time; the width stays the same.
	 */
	public void actionExpandRedux() {

		if (status == 1)
			status = 0;

		else
			status = 1;

		parameters = stockInstrumentId + "|" + status;

		invalidate();

		Dimension d = getSize();

		if (status == 1) {

			reduxDimension = getSize();

			orderEntryPanel.remove(reductPanel);

			southPanel = createSouthPanel(false);
			orderEntryPanel.add("South", southPanel);
			mainPanel.add("South", orderEntryPanel);

		} else {

			expandedDimension = getSize();

			orderEntryPanel.remove(southPanel);

			reductPanel = createReductPanel(false);
			orderEntryPanel.add("South", reductPanel);
			mainPanel.add("South", orderEntryPanel);
		}

		if (!isMaximizable())
			if (status == 0 && reduxDimension != null)
				setSize(new Dimension(d.width, reduxDimension.height));

			else if (status == 1 && expandedDimension != null)
				setSize(new Dimension(d.width, expandedDimension.height));

			else
				setSize(d.width, getPreferredSize().height);

		initDropTarget(this);
		validate();

	}

	/**
	 * Accepts digits and '.' only. The NumberTransformer has the price, bid and ask shortcuts off
	 * and the KM shortcut on.
	 */
	public NumberField createIntegerField(int size) {

		NumberField numberField = new RoundNumberFieldSpecialized(application.getIntegerFormat(), size, null, "0123456789.", new NumberTransformer('p', 'b', 'a', false, false, false, true), bgColor, true);

		numberField.setInvalidColor(Color.lightGray);

		return numberField;

	}

	/**
	 * Accepts digits, '.' and ','. The price, bid and ask shortcuts are on, triggered by the
	 * letters 'p', 'b' and 'a', and the KM shortcut is off.
	 */
	public NumberField createNumberField(int size) {

		NumberField numberField = new RoundNumberFieldSpecialized(decimal4digitFormat, size, null, "0123456789.,", new NumberTransformer('p', 'b', 'a', true, true, true, false), bgColor, true);

		numberField.setInvalidColor(Color.lightGray);

		return numberField;

	}

	/**
	 * Date field with the "gg/mm/aa" mask, accepting digits and '/'.
	 */
	public DateField createDateField(int size) {

		DateField dateField = new RoundDateField(dateFormat, size, "0123456789/", "gg/mm/aa", bgColor);

		dateField.setInvalidColor(Color.lightGray);

		return dateField;

	}

	/**
	 * Reads a field of row 0 of the upper book data, which holds the current stock record. Returns
	 * null before an instrument loads, or when the source or its data is missing.
	 */
	public Object getStockFieldValue(int fieldIndex) {

		if (tUpperBookDataSource != null) {

			TableDataI tableData = tUpperBookDataSource.getDataSource();

			return tableData != null ? tableData.getRowDataField(0, fieldIndex) : null;

		}
		return null;
	}

	/**
	 * Re-reads the template graphics, or the global ones when the template is missing, and pushes
	 * colours and fonts to the tables, header, renderer and buttons. If the heavy-quantity options
	 * changed, the bar is added or removed; otherwise only its colours are updated. A
	 * non-maximizable window is resized to its preferred size, with the divider at 58%.
	 */
	@Override
	public void reloadGraphics() {

		TableGraphics[] tgArray = null;

		if (bookTemplateName != null) {

			tgArray=application.getFontsColors().getBookTemplate(bookTemplateName);

			if (tgArray != null) {

				this.tableGraphicsBook = (BookTableGraphic) tgArray[0];
				this.tableGraphicsCtr = tgArray[1];

			}

		}

		if (tgArray == null) {

			this.tableGraphicsBook = (BookTableGraphic) application.getFontsColors().getTableGraphic("Book");
			this.tableGraphicsCtr = application.getFontsColors().getTableGraphic("Contract");

		}

		bookBGColor = tableGraphicsBook.getCBG();
		bookFGColor = tableGraphicsBook.getCFG();

		bidBGColor = tableGraphicsBook.getBidBG();
		bidFGColor = tableGraphicsBook.getBidFG();

		askBGColor = tableGraphicsBook.getAskBG();
		askFGColor = tableGraphicsBook.getAskFG();

		ctrContentFont = tableGraphicsCtr.getCFont();
		bookContentFont = tableGraphicsBook.getCFont();

		bidFont = tableGraphicsBook.getBidFont();
		askFont = tableGraphicsBook.getAskFont();
		((BookHeaderRenderer)tBook.getTableHeader().getDefaultRenderer()).setColorsAndFonts(bidBGColor, bidFGColor, bidFont, askBGColor, askFGColor, askFont);

		colorFlag=tableGraphicsBook.getColorFlag();
		bidAskRender.setHeaderColor(colorFlag);
		rowColors = tableGraphicsBook.getRowColors();
		bidAskRender.setRowColors(rowColors);

		liveOrdersFlag = tableGraphicsBook.getLiveOrdersFlag();
		pexOrdersFlag = tableGraphicsBook.getPexOrdersFlag();

		if (timesAndSalesPanel != null) {

			timesAndSalesPanel.reloadGraphics();
			timesAndSalesPanel.setPreferredSize(new Dimension(timesAndSalesPanel.getPreferredSize().width, tBook.getPreferredSize().height));

		}

		tBook.setBackground(bookBGColor);
		tBook.setForeground(bookFGColor);

		tBook.getTableHeader().setBackground(bidBGColor);
		tBook.getTableHeader().setForeground(bidFGColor);
		bidAskRender.setColors(  bidBGColor, askBGColor);

		tBook.setDimensionFont(bookContentFont);
		tBook.setRowHeight(bookContentFont.getSize() + 4);
		tBook.getTableHeader().setFont(bidFont);

		tUpperBook.setBackground(rowColors != null && rowColors[0] != null ? rowColors[0] : bookBGColor);
		tUpperBook.setForeground(bookFGColor);
		tUpperBook.setDimensionFont(bookContentFont);
		tUpperBook.setFont(bookContentFont);
		tUpperBook.setRowHeight(bookContentFont.getSize() + 4);
		tLateral.setFont(bookContentFont);
		tLateral.setRowHeight(bookContentFont.getSize() + 4);
		tUpperInfo.setFont(bookContentFont);
		tUpperInfo.setRowHeight(bookContentFont.getSize() + 4);

		tLateral.setBackground(rowColors != null && rowColors[0] != null ? rowColors[0] : bookBGColor);
		tLateral.setForeground(bookFGColor);

		buyButton.setBackground(bidBGColor);
		((RoundButtonUI) buyButton.getUI()).setMidleColor(bidBGColor.brighter().brighter());
		buyButton.setForeground(bidFGColor);

		sellButton.setBackground(askBGColor);
		((RoundButtonUI) sellButton.getUI()).setMidleColor(askBGColor.brighter().brighter());
		sellButton.setForeground(askFGColor);
		
		tBook.invalidate();
		tBook.revalidate();
		tBook.repaint();

		boolean quantityflag = tableGraphicsBook.getHeavyQuantity();
		boolean quantityflagRelative = tableGraphicsBook.getHeavyQuantityRelative();

		if (quantityflag != enableHeavyQuantity || quantityflagRelative != enableHeavyQuantityRelative) {

			enableHeavyQuantity = quantityflag;
			enableHeavyQuantityRelative = quantityflagRelative;

			if (quantityflag) showQuantityHeavy();
			else
				hideQuantityHeavy();

		} else if (quantityHeavyComponent != null)
			quantityHeavyComponent.setColors(bidBGColor, askBGColor);

	
		if (!isMaximizable()) {

			setSize(getPreferredSize().width, getPreferredSize().height);
			Double width = getPreferredSize().width *0.58;
			splitPane.setDividerLocation(width.intValue());
			
		}

	}

	/**
	 * Creates a new six-column bar sized to the book's width, attaches it under the book and feeds
	 * it the current book data at once.
	 */
	protected void showQuantityHeavy() {

		quantityHeavyComponent = new QuantityHeavyComponent(6, bidBGColor, askBGColor, Color.black, 
				rowsNum, application.getIntegerFormat());

		quantityHeavyComponent.setSize(new Dimension(tBook.getPreferredSize().width,  1));
		quantityHeavyComponent.setBackground(tBook.getBackground());
		bookPanel.add("South", quantityHeavyComponent);
		quantityHeavyComponent.update(tBookDataSource.getDataSource());

		bidAskRender.setShowQuantity(enableHeavyQuantityRelative);

	}

	protected void hideQuantityHeavy() {

		// The component (if it was ever shown) is fed null data once it is removed from the panel.
		if (quantityHeavyComponent != null) {
			bookPanel.remove(quantityHeavyComponent);

			quantityHeavyComponent.update((TableDataI) null);
		}

		bidAskRender.setShowQuantity(enableHeavyQuantityRelative);

	}

	/**
	 * Applies a changed quantity step from the user setup to the quantity spinner, when one exists
	 * and an instrument is loaded.
	 */
	public void reloadQuantityIncrement() {

		if (snfQuantity != null && stockInstrumentId != null) {

			Number added = application.getUserSetup().getAddedQuantity(stockInfoData.getRowData(0));

			if (added != null) snfQuantity.setIncrement(added);

		}

	}

	/**
	 * Returns the six column names in view order, joined by '|'. The name of model column i is
	 * placed at its current view index; with the first two columns swapped, the result starts with
	 * model column 1's name.
	 */
	@Override
	public String getColumnsName() {
		Enumeration e = tBook.getColumnModel().getColumns();
		String temp[] = new String[6];

		int i = 0;
		while (e.hasMoreElements()) {
			TableColumn tc = (TableColumn) e.nextElement();
			ColumnFormat cf = tBookTableFormat.getColumn(i);

			int visibleCol = tBook.convertColumnIndexToView(i);
			temp[visibleCol] = cf.getColumnName();
			i++;
		}
		StringBuffer sb = new StringBuffer();
		sb.append(temp[0]);
		for (int j = 1; j < temp.length; j++) {
			sb.append("|");
			sb.append(temp[j]);
		}
		return sb.toString();
	}

	/**
	 * Returns the widths in column model order, which is view order, joined by '|'; for example
	 * "60|50|40|40|50|60".
	 */
	@Override
	public String getColumnsSize() {
		Enumeration e = tBook.getColumnModel().getColumns();
		int temp[] = new int[6];

		int i = 0;
		while (e.hasMoreElements()) {
			TableColumn tc = (TableColumn) e.nextElement();
			int size = tc.getWidth();
			temp[i] = size;
			i++;
		}
		StringBuffer sb = new StringBuffer();
		sb.append(temp[0]);
		for (int j = 1; j < temp.length; j++) {
			sb.append("|");
			sb.append(temp[j]);
		}
		return sb.toString();
	}

	/**
	 * Serializes the state that getSavedParameters reads back:
	 * instrument|status|toolbar|template|rows|account id, with "0" when there are no accounts.
	 * Example: "ABC|1|true|default_book|5|X1".
	 */
	@Override
	public String getParameters() {
		return parameters = 
				"" + stockInstrumentId + "|" + status + "|" + isToolbarOn + "|" + bookTemplateName + "|" + rowsNum+"|"+
				(accountsId != null && accountsId.length > 0 ? accountsId[accountI.getSelectedIndex()] : "0");
	}

	/**
	 * Stops the search consumer. With an instrument loaded, it stops the highlighters and cancels
	 * the quote, book, portfolio and order subscriptions on a separate thread, closing the
	 * times-and-sales panel there. With no instrument, that panel is closed directly.
	 */
	@Override
	public void onClose() {

		if (consumer != null) consumer.setStop(true);

		if (stockInstrumentId != null) {

			bookDataChangeHighlighter.stop();
			upperBookDataChangeHighlighter.stop();

			final String unsubscribedStock = new String(stockInstrumentId);

			// unsubscriptions are done off the calling thread
			Runnable runnable = new Runnable() {

				@Override
				public void run() {

					application.getStockInfoManager().unsubscribe(unsubscribedStock, tUpperBookDataSource);
					application.getStockInfoManager().unsubscribe(unsubscribedStock, frameListener);
					application.getBookManager().unsubscribe(unsubscribedStock, bookUpdateListener);

					application.getPortafoglioManager().removeListener(portafoglioListner);
					application.getOrderManager().removeListner(orderListners);

					if (timesAndSalesPanel != null) timesAndSalesPanel.onClose();

				}

			};

			new Thread(runnable).start();

		}

		if (timesAndSalesPanel != null && stockInstrumentId == null) timesAndSalesPanel.onClose();

		((CopyTable) tUpperBook).onClose();
		((CopyTable) tBook).onClose();

		if (searcher != null) searcher.close();
		if (listTooltip != null) listTooltip.close();

		application.getWindowsManager().removeAndCloseSplashWindow(this);

	}

	/**
	 * Replaces both highlighters, detaching the old ones first. The new ones get the enable flag,
	 * the mono setting and the user's three colours.
	 */
	@Override
	public void setHighlighterEnabled(boolean flag, boolean mono) {

		if (bookDataChangeHighlighter != null) { bookDataChangeHighlighter.stop(); bookDataChangeHighlighter.removeAslistner(); }
		bookDataChangeHighlighter = new TableDataChangeHighlighter(this, tBook,
				tBookTableFormat.getMonitoredColums());
		if (upperBookDataChangeHighlighter != null) { upperBookDataChangeHighlighter.stop(); upperBookDataChangeHighlighter.removeAslistner(); }
		upperBookDataChangeHighlighter = new TableDataChangeHighlighter(this, tUpperBook, tBookTableFormat.getMonitoredColums());

		bookDataChangeHighlighter.setEnabled(flag);
		bookDataChangeHighlighter.setMonocromatic(mono);

		upperBookDataChangeHighlighter.setEnabled(flag);
		upperBookDataChangeHighlighter.setMonocromatic(mono);

		UserSetup userSetup = application.getUserSetup();

		bookDataChangeHighlighter.setColors(
				new Color(userSetup.getMonoColor()),
				new Color(userSetup.getBiColor1()),
				new Color(userSetup.getBiColor2()));

		upperBookDataChangeHighlighter.setColors(
				new Color(userSetup.getMonoColor()),
				new Color(userSetup.getBiColor1()),
				new Color(userSetup.getBiColor2()));

	}

	@Override
	public String getHelpName() {

		return "book_compravendita_(b_c).htm";

	}

	public String getResourceString(String txt) {
		return application.getResourceString(txt);
	}

	@Override
	public String getBookTemplateName() {
		return bookTemplateName;
	}
	
	@Override
	public String getInstrumentId() {
		return stockInstrumentId;
	}

	@Override
	public TableGraphics[] getTemplateTableGraphics() {
		return new TableGraphics[] { (BookTableGraphic) tableGraphicsBook.clone(), (TableGraphics) tableGraphicsCtr.clone() };
	}

	/**
	 * Returns field 22 of the stock record only when its field 0 equals the given id. A zero price
	 * is returned as null, so callers treat it as "no price".
	 */
	public Number getLastPrice(String instrument) {

		Number price = null;
		if (stockInstrumentId != null) {
			TableDataI stocks = tUpperBookDataSource.getDataSource();
			if (stocks != null) {
				DataI row = stocks.getRowData(0);
				if (row != null && stocks.getRowData(0).getFieldValue(0).equals(instrument))
					price = (Number) stocks.getRowData(0).getFieldValue(22);
			}
		}

		return price == null || price.doubleValue() != 0 ? price : null;
	}

	/**
	 * Returns field 34 of the stock record, or the best bid in field 3 of book row 0 when that is
	 * missing or zero. A zero result is returned as null.
	 */
	@Override
	public Number getBidPrice() {

		Number price = null;
		if (stockInstrumentId != null) {
			TableDataI stocks = tUpperBookDataSource.getDataSource();
			if (stocks != null) {
				DataI row = stocks.getRowData(0);
				if (row != null && stockInstrumentId.equals(stocks.getRowData(0).getFieldValue(0))) {
					price = (Number) stocks.getRowData(0).getFieldValue(34);
					if (price == null || price.doubleValue() == 0)
						if (tBookDataSource.getDataSource() != null) price = (Number) tBookDataSource.getDataSource().getRowData(0).getFieldValue(3);
				}
			}
		}

		return price == null || price.doubleValue() != 0 ? price : null;
	}

	/**
	 * Returns field 37 of the stock record, or the best ask in field 6 of book row 0 when that is
	 * missing or zero. A zero result is returned as null.
	 */
	@Override
	public Number getAskPrice() {

		Number price = null;
		if (stockInstrumentId != null) {
			TableDataI stocks = tUpperBookDataSource.getDataSource();
			if (stocks != null) {
				DataI row = stocks.getRowData(0);
				if (row != null && stockInstrumentId.equals(stocks.getRowData(0).getFieldValue(0))) {
					price = (Number) stocks.getRowData(0).getFieldValue(37);
					if (price == null || price.doubleValue() == 0)
						if (tBookDataSource.getDataSource() != null) price = (Number) tBookDataSource.getDataSource().getRowData(0).getFieldValue(6);
				}
			}
		}

		return price == null || price.doubleValue() != 0 ? price : null;
	}

	/**
	 * Returns the average cost shown in cell (1,1) of the info strip, or null when no instrument
	 * is loaded or the value is zero.
	 */
	@Override
	public Number getPmcPrice() {

		Number price = null;
		if (stockInstrumentId != null) {
			Object value = tUpperInfo.getValueAt(1, 1);
			if (value != null && value instanceof Number) price = (Number) value;
		}

		return price == null || price.doubleValue() != 0 ? price : null;
	}

	/**
	 * Returns the position quantity from cell (1,3), or 0 when it is not a number.
	 */
	@Override
	public Number getPFQuantity() {

		Number quantity = null;
		if (stockInstrumentId != null) {

			Object value = tUpperInfo.getValueAt(1, 3);

			if (value != null && value instanceof Number) quantity = (Number) value;

		}

		return quantity != null ? quantity : new Double(0);

	}

	/**
	 * Maximizability follows the requested state. After leaving maximized mode the window is
	 * validated and returned to its preferred size.
	 */
	@Override
	public void setMaximum(boolean b) throws PropertyVetoException {

		if (b)
			setMaximizable(true);
		else
			setMaximizable(false);

		super.setMaximum(b);

		if (!b) {
			validate();
			setSize(getPreferredSize().width, getPreferredSize().height);
		}

	}

	@Override
	public boolean isValidWindow() {

		return true;

	}

	/**
	 * With the toolbar shown, it either hides it when no hot key remains visible, or swaps in a
	 * newly built panel at the same window size. With the toolbar hidden, it only rebuilds an
	 * existing panel for later use.
	 */
	public void reloadHotKeysToolbar() {

		if (isToolbarOn) {

			HotKeysInfos hotKeysInfos = application.getHotKeysInfos();

			if (hotKeysInfos.getVisibleCount() == 0) {

				hideShowHotKeysToolbar();

				toolbarPanel = createHotKeysToolbar();

			} else {

				Dimension dim = getSize();
				getContentPane().remove(toolbarPanel);
				toolbarPanel = createHotKeysToolbar();
				getContentPane().add("South", toolbarPanel);
				initDropTarget(toolbarPanel);
				setSize(dim);
			}

		} else if (toolbarPanel != null) toolbarPanel = createHotKeysToolbar();

	}

	/**
	 * Adds or removes the hot-key toolbar and resizes the window by its height. If no hot key is
	 * visible and the toolbar is hidden, it shows a warning instead.
	 */
	public void hideShowHotKeysToolbar() {

		if (application.getHotKeysInfos().getVisibleCount() == 0 && !isToolbarOn) application.showMessageDialog(application.getResourceString("HOTKEY_MISSIMG_WARNING"));

		else {

			Dimension dim = getSize();
			int add = 0;

			if (isToolbarOn) {

				add = toolbarPanel.getSize().height;

				getContentPane().remove(toolbarPanel);

				setSize(dim.width, dim.height - add);

				if (status == 0 && expandedDimension != null) expandedDimension.height = expandedDimension.height - add;
				if (status == 1 && reduxDimension != null) reduxDimension.height = reduxDimension.height - add;

			} else {

				if (toolbarPanel == null) {

					toolbarPanel = createHotKeysToolbar();
					initDropTarget(toolbarPanel);
				}

				getContentPane().add("South", toolbarPanel);

				add = toolbarPanel.getPreferredSize().height;

				setSize(dim.width, dim.height + add);

				if (status == 0 && expandedDimension != null) expandedDimension.height = expandedDimension.height + add;
				if (status == 1 && reduxDimension != null) reduxDimension.height = reduxDimension.height + add;

			}

			isToolbarOn = !isToolbarOn;

		}

	}

//--------------------------------------------------------------------------------------
    
    static public Object [] getDefaultParameters() {
        return new Object [] {null,null,new Integer(5),new Integer (0), new Boolean(false), null, null, null, null, null};
    }

    static public Class [] getConstructorParamClasses() {
        return new Class [] {Application.class, String.class, Integer.class, Integer.TYPE,            Boolean.TYPE,            String.class, Number.class, String[].class, int[].class, String.class};
        //                       0               1              2              3                         4                        5              6                 7                 8                  9
    }
    
    /**
     * Parses the string written by getParameters: position 0 instrument ("null" becomes null), 1
     * status, 2 toolbar, 3 template, 4 rows, 5 account. Missing trailing positions keep their
     * defaults, and the portfolio quantity is always null here.
     */
    static public Object [] getSavedParameters(WindowInfo windowInfo, Application appl) {
        String instrument = null;
        int status  = 0;
        boolean showToolbar = false;
        String [] columns = null;
        int [] columnsSize = null;
    	String account = null;
    	String template = null;
        int rows_num = 5;
        if (windowInfo != null) {
            String [] array = windowInfo.createArrayParameters();
            if (array != null && array[0] != null)
                instrument = array[0].equals("null") ? null : array[0];
            if (array != null && array[1] != null)
                status = new Integer(array[1]).intValue();
            if (array != null && array.length > 2 && array[2] != null)
                showToolbar = new Boolean(array[2]).booleanValue();
            if (array != null && array.length > 3 && array[3] != null)
            	template = array[3];
            if (array != null && array.length > 4 && array[4] != null)
            	rows_num = Integer.parseInt(array[4]);
            if (array != null && array.length > 5 && array[5] != null)
                account = array[5];
            columns = windowInfo.createArrayColumns();
            columnsSize = windowInfo.createArrayColumnsSize();
        }
        return new Object [] {appl,instrument,new Integer(rows_num),new Integer(status),new Boolean(showToolbar), account, null, columns, columnsSize, template};
                //  0                1       2                         3                 4                      5            6                 7                 8                  9
    }
    
	// listener FOR UPDATE OF the orders data of the window
    public class OrderUpdateListners implements UpdateListener {
        /**
         * Order data format used for key lookups in ordersData, and by the foreground and
         * background methods to find the rows of ids in priceToMktOrder.
         */
        public DataFormat ordersDataFormat;
        public OrderUpdateListners () {
			ordersDataFormat = application.getDataFormat("Order");
        }
        
    	public boolean isValidListener() {
            return isValidWindow();
        }

        /**
         * Merges an order update into ordersData and keeps priceToMktOrder in step. Stored
         * terminal statuses (TEX, PEX, NEX, RJM) and a stored ACC cancel status win over incoming
         * ones. With a price and modification status ACM, the id leaves its old bucket; terminal
         * orders leave theirs; PND and ACM orders join their price's bucket once. The book
         * repaints on any change. Returns the row, or -1.
         */
        public int update(DataI dataUpdate, int keyIndex) {
            int pos = -1;
            if (ordersData != null && dataUpdate != null) {
                Object key = dataUpdate.getFieldValue(keyIndex);
                if (key != null) {
                	pos = ordersData.getRowNum(ordersDataFormat,key, keyIndex);
	                if (pos != -1) {
	                	
	                	String st = (String)ordersData.getRowData(pos).getFieldValue(15);
	                	if (st!= null && (st.equals("TEX") || st.equals("PEX") || st.equals("NEX") || st.equals("RJM")))
	                		dataUpdate.setFieldValue(15, st);
	                	
	                	String canc = (String)ordersData.getRowData(pos).getFieldValue(16);
	                	if (canc!= null && canc.equals("ACC"))
	                		dataUpdate.setFieldValue(16, canc);
	
	                	int row = ordersData.updateRowData(ordersDataFormat, key,dataUpdate, keyIndex);
	                	
	                	
                		boolean repaint = false;
	                	if (row >= 0) {
	                		Number orderId = (Number)dataUpdate.getFieldValue(0);
	                		String status = (String)dataUpdate.getFieldValue(15);
	                		String modStatus = (String)dataUpdate.getFieldValue(37);
	                		

	                		Number p = (Number)dataUpdate.getFieldValue(9);
	                		if (p != null && modStatus != null && modStatus.equals("ACM")) {
	                			boolean found = false;
	                			Double oldPrc;
	                			
	                			for (Enumeration<Double> enumeration = priceToMktOrder.keys(); !found && enumeration.hasMoreElements(); ) {
	                				oldPrc = (Double)enumeration.nextElement();
	                				Vector<Number> vector = priceToMktOrder.get(oldPrc);
	                				if (vector != null) {
	                		    		found = vector.removeElement(orderId);
	                		    		if (status == null) 
		                					status = (String)ordersData.getRowData(row).getFieldValue(15);
	                		    		repaint = true;
	                	    		}
	                			}
	                		}
	                		
	                		if (p == null)
	                			p = (Number)ordersData.getRowData(row).getFieldValue(9);
	                		if (p != null && status != null && (status.equals("TEX") || status.equals("PEX") || status.equals("NEX") || status.equals("RJM"))) {
	                			Double ordPrice = new Double(p.doubleValue());
	                			Vector<Number> vector = priceToMktOrder.get(ordPrice);
	                			if (vector != null) {
	                    			vector.removeElement(orderId);
	    		            		repaint = true;
	                			}
	                		}
	                		
	                		if (p != null && status != null && (status.equals("PND") || status.equals("ACM"))) {
	                			Double ordPrice = new Double(p.doubleValue());
	                    		Vector<Number> vector = priceToMktOrder.get(ordPrice);
	                    		if (vector == null) {
	                        		vector = new Vector<Number>();
	                        		vector.add(orderId);
	                        		priceToMktOrder.put(ordPrice,vector);
		    		            	repaint = true;
	                    		}
	                    		else {
	                        		if (vector.contains(orderId) == false)
	                        			vector.add(orderId);
		    		            	repaint = true;
	                    		}
	                		}
	                	}
		    		    
		    		    if (repaint)
		    		    	tBook.repaint();
	      
	                }
            	}
            }
            return pos;
        }
        
        /**
         * New orders with a non-zero price and status PND or ACM are added to their price bucket.
         * ordersData itself is created by the first insert.
         */
        public void insertRow(DataI data) {
            if (ordersData != null) 
                ordersData.insertRowData(ordersDataFormat,true,data);
            else {
            	ordersData = new UpdatableTableData(7, new ArrayData[]{(ArrayData)data});
            }
            
        	Number p = (Number)data.getFieldValue(9);
        	boolean repaint = false;
        	
        	if (p != null && p.doubleValue() != 0) {
        		String status = (String)data.getFieldValue(15);
        		if (status != null && (status.equals("PND") || status.equals("ACM"))) {
        			Double ordPrice = new Double(p.doubleValue());
        			Number orderId = (Number)data.getFieldValue(0);
            		Vector<Number> vector = priceToMktOrder.get(ordPrice);
            		if (vector == null) {
                		vector = new Vector<Number>();
                		vector.add(orderId);
                		priceToMktOrder.put(ordPrice,vector);
                		repaint = true;
            		}
            		else {
                		vector.add(orderId);
		            	repaint = true;
            		}
        		}
        	}
            
        	if (repaint && tBook != null) {
            	tBook.repaint();
            	tBook.revalidate();
        	}
        	
        }
        
        /**
         * Returns true only when every row in the batch was found and merged.
         */
        public boolean update(TableDataI data) {
            boolean result = true;
            for (int i=0; i<data.getRowCount(); i++) {
                int pos = update(data.getRowData(i),0);
                result = result && pos >= 0;
            }
            return result;
        }
        
        /**
         * Rebuilds priceToMktOrder from ordersData, grouping PND and ACM orders by their price as
         * a Double. It must run after ordersData is replaced, as refresh does.
         */
        public void createHashtables() { 
        	priceToMktOrder.clear();
        	boolean repaint = false;
    		
            for (int i=0; ordersData != null && i<ordersData.getRowCount(); i++) {
                DataI o = ordersData.getRowData(i);
        		
        		String status = (String)o.getFieldValue(15);
        		if (status != null && (status.equals("PND") || status.equals("ACM"))) {
            		Number p = (Number)o.getFieldValue(9);
            		if (p != null) {
            			Double ordPrice = new Double(p.doubleValue());
            			Number orderId = (Number)o.getFieldValue(0);
	            		Vector<Number> vector = priceToMktOrder.get(ordPrice);
	            		if (vector == null) {
	                		vector = new Vector<Number>();
	                		priceToMktOrder.put(ordPrice,vector);
	                		vector.add(orderId);
		            		repaint = true;
	            		}
	            		else {
	                		vector.add(orderId);
		            		repaint = true;
	            		}       			
            		}
        		}
			}
            
        	if (repaint && tBook != null) {
	        	tBook.repaint();
	    		tBook.revalidate();
        	}
        }
    }

    /**
     * Keeps row 1 of tUpperInfo (average cost, quantity, P/L) for the loaded instrument and the
     * selected account. It works from portafoglioData and from the quote updates forwarded by
     * FrameListener.
     */
    public class PortafoglioUpdateListner implements UpdateListener {
        public DataFormat portafoglioDataFormat;
		public boolean subscribed = false;
		public DataI pfRowData = null;
        
        public PortafoglioUpdateListner () {
			portafoglioDataFormat = application.getDataFormat("Portafoglio");
        }
        
        public boolean isSubcribed() {
			return subscribed;
        }
        
        /**
         * Reloads the shared portfolio table along with the flag, so the listener works on the
         * manager's current data.
         */
        public void setSubscribed(boolean flag) {
			portafoglioData = (UpdatableTableData)application.getPortafoglioManager().getAllPortafoglioData();
			subscribed = flag;
        }
        
        public boolean isValidListener() {
        	return isValidWindow();
        }
        
        /**
         * Updates or inserts the row. The display is refreshed only when the row's instrument
         * (field 2) and account (field 1) match this window.
         */
        public int update(DataI dataUpdate, int keyIndex) {
            int row = -1;
            if (portafoglioData != null && dataUpdate != null) {
                Object key = dataUpdate.getFieldValue(keyIndex);
                String instrumentId = (String)dataUpdate.getFieldValue(2);
                String pfAccount = (String)dataUpdate.getFieldValue(1);
                if (key != null && instrumentId != null) {
                	row = portafoglioData.getRowNum(portafoglioDataFormat, key,keyIndex);
	                if (row != -1) {
	                    int i = portafoglioData.updateRowData(portafoglioDataFormat, key,dataUpdate,keyIndex);
		                if (instrumentId.equals(stockInstrumentId) && pfAccount != null && pfAccount.equals(getAccount()))
		                    updatePortafoglio(portafoglioData.getRowData(i), 9);
	                }
                }
                if (row == -1 && instrumentId != null) {
               		insertRow(dataUpdate);
	                if (instrumentId.equals(stockInstrumentId) && pfAccount != null && pfAccount.equals(getAccount()))
	                    updatePortafoglio(dataUpdate, 9);
                }
            }
            return row;
        }
        
        public void insertRow(DataI data) {
            if (portafoglioData != null)
                portafoglioData.insertRowData(portafoglioDataFormat,true,data);
            else
            	portafoglioData = new UpdatableTableData(9, new ArrayData[]{(ArrayData)data});
        }
        
        public boolean update(TableDataI data) {
            boolean result = true;
            for (int i=0; i<data.getRowCount(); i++) {
                int row = update(data.getRowData(i),0);
                result = result && row > 0;
            }
            return result;
        }
        
        /**
         * Returns the id of the selected account. An empty id, or no selection, gives null.
         */
        public String getAccount() {
        	String account = null;
        	if (accountI != null) {
	            int j = accountI.getSelectedIndex();
	            if (j >= 0 && accountsId != null && accountsId.length != 0) {
	            	account = accountsId[j];
	                if (account.length() == 0)
		                account = null;
	            } 
        	}
        	return account;
        }
        
        /**
         * Finds the portfolio row for this instrument and account, then shows cost (field 4),
         * quantity (field 3) and P/L = (last − cost) × quantity × coefficient. When the last price
         * is missing, field 41 of the stock record is used. Example: last 10.5, cost 10, quantity
         * 200, coefficient 1 give 100. A zero or missing price gives P/L 0.
         */
        public void initPortfoglio() {
            if (tUpperInfo != null) {
            	String account = getAccount();
            	if (account != null) {
            		boolean found = false;
            		DataI rowData = null;
            		for (int i=0; portafoglioData != null && !found && i<portafoglioData.getRowCount(); i++) {
            			rowData = portafoglioData.getRowData(i);
            			String instrument = (String)rowData.getFieldValue(2);
            			String pfAccont = (String)rowData.getFieldValue(1);
        				if (instrument != null && pfAccont != null && instrument.equals(stockInstrumentId) && pfAccont.equals(account))
        					found = true;
            		}
            		if (found) {
                   		pfRowData = rowData;
                   		
                    	Object obj = rowData.getFieldValue(4);
                        Number num = obj instanceof Number ? (Number)obj : null;
                        Number pmc = num;
                        obj = getStockFieldValue(8);
                        num = obj instanceof Number ? (Number)obj : null;
                        double coef = num == null ? 1 : num.doubleValue();                    
                        obj = rowData.getFieldValue(3);
                        num = obj instanceof Number ? (Number)obj : null;
                        Number qty = num;
                        num = getLastPrice((String)pfRowData.getFieldValue(2));
                        if (num == null)
                        	num = (Number)getStockFieldValue(41);
                        double plNum = num == null || num.doubleValue() == 0 ? 0 : ((num.doubleValue() - pmc.doubleValue()) * qty.intValue()) * coef;
                    	
                        tUpperInfo.setValueAt(pmc, 1, 1);
                        tUpperInfo.setValueAt(qty, 1, 3);
                        tUpperInfo.setValueAt(new Double(plNum), 1, 5);
            		}
            		else {
            			tUpperInfo.setValueAt(null, 1, 1);
            			tUpperInfo.setValueAt(null, 1, 3);
            			tUpperInfo.setValueAt(null, 1, 5);
                   		pfRowData = null;
            		}
            	}
            	else {
            		tUpperInfo.setValueAt(null, 1, 1);
            		tUpperInfo.setValueAt(null, 1, 3);
            		tUpperInfo.setValueAt(null, 1, 5);
               		pfRowData = null;
            	}
            	
            	tUpperInfo.tableChanged(new TableModelEvent((javax.swing.table.TableModel)tUpperInfo.getModel())); 
            }
       	}
        
    	public void clearPortafolio() {
    		pfRowData = null;
    		tUpperInfo.setValueAt(null, 1, 1);
    		tUpperInfo.setValueAt(null, 1, 3);
    		tUpperInfo.setValueAt(null, 1, 5);
	    	tUpperInfo.tableChanged(new TableModelEvent((javax.swing.table.TableModel)tUpperInfo.getModel())); 
    	}

        /**
         * dfNid 9 means a portfolio row: it becomes pfRowData and is displayed. dfNid 5 means a
         * stock quote for the held instrument: the price (field 22, else last price, else field
         * 41) goes into field 19 of pfRowData and the P/L is recomputed.
         */
        public void updatePortafoglio(DataI rowData, int dfNid) {
            if (dfNid == 9) {
                pfRowData = rowData;    
                if (rowData == null) {
                	tUpperInfo.setValueAt(null, 1, 1);
                	tUpperInfo.setValueAt(null, 1, 3);
                	tUpperInfo.setValueAt(null, 1, 5);
                }
                else {
                   	pfRowData = rowData;
                	
                	Object obj = rowData.getFieldValue(4);
                	Number num = obj instanceof Number ? (Number)obj : null;
                    Number pmc = num;
                    obj = getStockFieldValue(8);
                    num = obj instanceof Number ? (Number)obj : null;
                    double coef = num == null ? 1 : num.doubleValue();                    
                	obj = rowData.getFieldValue(3);
                    num = obj instanceof Number ? (Number)obj : null;
                	Number qty = num;	
                	num = getLastPrice((String)pfRowData.getFieldValue(2));
                    if (num == null)
                    	num = (Number)getStockFieldValue(41);
                    
                    double plNum = num == null || num.doubleValue() == 0 ? 0 : ((num.doubleValue() - pmc.doubleValue()) * qty.intValue()) * coef;
                        
                	tUpperInfo.setValueAt(pmc, 1, 1);
                	tUpperInfo.setValueAt(qty, 1, 3);
                	tUpperInfo.setValueAt(new Double(plNum), 1, 5);
	                tUpperInfo.tableChanged(new TableModelEvent((javax.swing.table.TableModel)tUpperInfo.getModel())); 
                }
            }
            else if (dfNid == 5 && rowData != null && pfRowData != null) {
                String instrId = (String)rowData.getFieldValue(0);
                if (instrId != null && instrId.equals(pfRowData.getFieldValue(2))) {
                    Number num = (Number)rowData.getFieldValue(22);
                    if (num == null)
                    	num = getLastPrice(instrId);
                    if (num == null)
                   		num = (Number)rowData.getFieldValue(41);
                    if (num == null)
                   		num = (Number)getStockFieldValue(41);
                    
                    Number pfLast = (Number)tUpperInfo.getValueAt(1, 5);
                    
                    if (num != null && num.equals(pfLast) == false) {
                        pfRowData.setFieldValue(19,num);

                        Number price = num;
                    	Object obj = pfRowData.getFieldValue(4);
                        num = obj instanceof Number ? (Number)obj : null;
                        Number pmc = num;
                        obj = getStockFieldValue(8);
                        num = obj instanceof Number ? (Number)obj : null;
                        double coef = num == null ? 1 : num.doubleValue();                    
                    	obj = pfRowData.getFieldValue(3);
                        num = obj instanceof Number ? (Number)obj : null;
                    	Number qty = num;	
                        // aggiorna valori e repaint del portafoglio
                    	double plNum = price == null || price.doubleValue() == 0 ? 0 : ((price.doubleValue() - pmc.doubleValue()) * qty.doubleValue()) * coef;
                            
                    	tUpperInfo.setValueAt(pmc, 1, 1);
                    	tUpperInfo.setValueAt(qty, 1, 3);
                        tUpperInfo.setValueAt(new Double(plNum), 1, 5);
    	                tUpperInfo.tableChanged(new TableModelEvent((javax.swing.table.TableModel)tUpperInfo.getModel())); 
                    }
                }
            }
        }
    }

	/**
	 * Opens the font and colour chooser for the times-and-sales part. It keeps its own template
	 * name, which ReloadTemplatesAction updates.
	 */
	public class ConfContractAction extends ActionTemplate {
		String bookTemplateName = "default_book";
		
		public ConfContractAction(String actionName, String templateName, Application appl) {
			super(actionName, appl);
			bookTemplateName = templateName;
		}
		
		public void actionPerformed (ActionEvent event) {
			DetachSingleInternalWindowAction detachAction = new DetachSingleInternalWindowAction(
						"Fonts Colors Contract", application,  
						FontsColorsContractChooserWindow.class, 
						new Class [] {Application.class, TableGraphics.class, BookTableGraphic.class, String.class, String.class, String.class },
						"Book"+bookTemplateName);
			detachAction.setConstructorParameters(new Object [] {application, tableGraphicsCtr, tableGraphicsBook, "Contract", "Book", bookTemplateName});
			detachAction.setPoint(new Point(0,0));
			detachAction.actionPerformed(event);
		}
		
		public void setBookTemplateName(String templateName) {
			bookTemplateName = templateName;
		}
	}

    public int getRowsNum(){
        return rowsNum;
    }


    public ActionListener getHotKeyActionListener(HotKey hk){
        return new HotKeyActionListener (application, this, hk);
    }

    public String getAccount(){
        return portafoglioListner.getAccount();
    }

    public Number getLastPrice() { return getLastPrice(stockInstrumentId); }
    public Number getTick() { return (Number) stockInfoData.getRowData(0).getFieldValue(9) ; }

    public DynamicTickDecoder getDynamicTickDecoder() { return priceTickDecoder; }

    public Number getDefaultQtyFromAnag() { return application.getUserSetup().getDefultQuantity(stockInfoData.getRowData(0)); }

    public String getMarket() { return (String) getStockFieldValue(4); }

    public String getStockInstrumentId() { return stockInstrumentId; }

    /**
     * Position quantity from cell (1,3); "--" or null give 0.
     */
    public Number getQty(){
        Object qty = tUpperInfo.getValueAt(1, 3);
        return (qty != null && !qty.equals("--")) ? (Number) qty : new Double(0.);
    }

    public boolean isTradable(){ return (stockInstrumentId != null) && (stockTrading != null); }

    /**
     * Sends a sell at SellPrc and a buy at BuyPrc for the same quantity and account, both with
     * validity VSC, in a single multiTrade call.
     */
    public void verifyAndInsertTwoOrders(final long qty, final Double SellPrc, final Double BuyPrc,final String account) {
        Long click_time = this.application.getPerfomanceManager().getServerTime();
        Long rt = this.application.getPerfomanceManager().getLastRoundTrip();

            OrderEntryVerify oevSell = new OrderEntryVerify(this.stockInstrumentId,
                    HotKey.SELL_SIGN,
                    qty,
                    SellPrc.doubleValue(),
                    null,
                    null,
                    null,
                    "VSC",
                    null,
                    0L,
                    0d,
                    null,
                    account, "DEFLT");
            OrderEntryVerify oevBuy = new OrderEntryVerify(this.stockInstrumentId,
                     HotKey.BUY_SIGN,
                    qty,
                    BuyPrc.doubleValue(),
                    null,
                    null,
                    null,
                    "VSC",
                    null,
                    0L,
                    0d,
                    null,
                    account, "DEFLT");
            application.getOrderEntryManager().multiTrade(new OrderEntryVerify[]{oevSell, oevBuy}, this, new DataI[]{ stockInfoData.getRowData(0), stockInfoData.getRowData(0) },click_time,rt);
    }//verifyAndInsertTwoOrders

    /**
     * Without an XML condition it sends one order after the warning check, refusing a trigger code
     * that has no trigger price (error 668014). With a condition it verifies the order as a
     * dynamic order, then links the resulting orders under the first one.
     */
    public void verifyAndInsertOrders(final String xmlCondition,
			                final String sign, final long qty, final double prc,
			                final String qtyParam, final String priceParam, final double trigPrc,
			                final String trigParam, final String tradeAccountParameter) {
	try{
       Long click_time = this.application.getPerfomanceManager().getServerTime();
       Long rt = this.application.getPerfomanceManager().getLastRoundTrip();
       if (! checkWarning(prc, qty)) { return; } //if
	if(xmlCondition==null){
        // a trigger parameter without a trigger price is not accepted
        if ( ( trigParam != null ) && ( trigPrc == 0.0 ) )
        	throw new ApplicationException(668014L, new Object[] { getResourceString("DC_triggerPrice") });
            OrderEntryVerify oev = new OrderEntryVerify(this.stockInstrumentId,
                sign,
                qty,
                prc,
                null,
                 qtyParam,
                 priceParam,
                "VSC",
                null,
                0L,
                trigPrc,
                trigParam,
                tradeAccountParameter,
                "DEFLT");
           application.getOrderEntryManager().trade(oev, this, stockInfoData.getRowData(0),click_time,rt);
        }else{
		OrderEntryVerify oev = new OrderEntryVerify(this.stockInstrumentId,
			                sign,
			                qty,
			                prc,
			                null,
                        qtyParam,
                        priceParam,
                        "VSC",
                        null,
                        0L,
                        0d,
                        null,
                        tradeAccountParameter,
                        this.stockInstrumentId,
                        xmlCondition,
                        null,
                        null,
                        null,
                        "0",
                         "DEFLT");
			DataI anag = application.getStockAnagManager().getRowAnagFromInstrumentId(this.stockInstrumentId);
			VerifyOrderResult[] results = application.getOrderEntryManager().verifyMultipleDynamicOrders(this, anag, new OrderEntryVerify[]{oev},"0",false,click_time,rt);
			if ( results != null ) {
			    // the first order is the father of all the following ones
			    Number fatherNum = results[0].getOrderId();
			    Number [][]orderNums = new Number[results.length][2];
			    orderNums[0][0] = fatherNum;
			    for ( int i = 1 ; i < results.length ; i ++ ) {
			        orderNums[i][0] = results[i].getOrderId();
			        orderNums[i][1] = fatherNum;
			    } //for
			    Date d = new Date(System.currentTimeMillis());
			    String date = application.getMonthTimeFormat().format(d);
			    String alias = ""+anag.getFieldValue(1) + " " + date;
			    application.getOrderEntryManager().insertMultipleOrders(orderNums, alias);
			} //if
          }//else
        
        }catch(Exception ex) {
            if ( ! ( ex instanceof ApplicationException) )
            {
                application.handleException(ex);
                return;
            } //if

            ApplicationException ae = (ApplicationException)ex;
            if ( ae.getErrorCode() == 668014L )
            {
            	 application.showMessageDialog("Undefined: " + ((ApplicationException)ex).getErrorParameters()[0]);
            	
            } //if
            else if ( ae.getErrorCode() == 668015L)
            {
                 application.showMessageDialog("Malformat: " + ((ApplicationException)ex).getErrorParameters()[0]);
                
            } //else if

        } //catch
        
    }

    /**
     * Receives book snapshots and row updates. For type-2 books the levels are recomputed before
     * the source is updated, and the quantity bar is fed whenever it is enabled.
     */
    public class OeBookUpdateListener implements BookUpdateListener
    {
        public boolean update(TableDataI data) {
            if(updateType==2)data=calulateLevels((ArrayTableData)data);
            boolean result = tBookDataSource.update(data);
            if(enableHeavyQuantity) quantityHeavyComponent.update(data);
            
            return result;
        } //update

        public int update(DataI dataUpdate, int keyIndex) {
            int result = tBookDataSource.update(dataUpdate, keyIndex);
            if(enableHeavyQuantity)  quantityHeavyComponent.update(dataUpdate);
            return result;
        } //update

        public void insertRow(DataI data)
        {
        	tBookDataSource.insertRow(data);
        } //insertRow

		public boolean isValidListener() {
			return tBookDataSource.isValidListener();
		}
		
		public int getSubscribeType(){
			// the 5-row book always uses subscribe type 0
		if(rowsNum==5)return 0;
            return updateType;
		}
    } //class OeBookUpdateListener
    /**
     * Gives the number fields the current last, bid and ask prices and the tick, plus the shortcut
     * letters and flags chosen in createIntegerField and createNumberField.
     */
    public class NumberTransformer implements NumberTransformerI{

        private char charPrice;
        private char charBid;
        private char charAsk;
        private boolean priceShortcut;
        private boolean bidShortcut;
        private boolean askShortcut;
        private boolean isKMShortcutOn;
        
        public NumberTransformer(char p, char b, char a, boolean priceShortcut, boolean bidShortcut, boolean askShortcut, boolean isKMShortcutOn)
        {
            charPrice=p;
            charBid=b;
            charAsk=a;
            this.priceShortcut=priceShortcut;
            this.bidShortcut=bidShortcut;
            this.askShortcut=askShortcut;
            this.isKMShortcutOn=isKMShortcutOn;

        }
        public Number getPrice() { return getLastPrice(stockInstrumentId); }
        public Number getBid() {  return getBidPrice(); }

        public Number getAsk() {  return getAskPrice(); }
        public Number getTick() {
            if(stockInfoData!=null) return (Number) stockInfoData.getRowData(0).getFieldValue(9) ;
            else return null;
            }

        public DynamicTickDecoder getDynamicTickDecoder() { return priceTickDecoder; }
        public char getCharOfPrice() {  return charPrice; }
        public char getCharOfBid() { return charBid; }
        public char getCharOfAsk() {  return charAsk; }

        public void setCharOfPrice(char c) { charPrice = c; }
        public void setCharOfBid(char c) { charBid = c; }
        public void setCharOfAsk(char c) {  charAsk = c; }
        
        public boolean isAskShortcutOn() {  return askShortcut; }

        public boolean isBidShortcutOn() {  return bidShortcut; }

        public boolean isPriceShortcutOn() { return priceShortcut; }
        
        public boolean isKMShortcutOn() { return isKMShortcutOn; }
        
    }

    /**
     * F7 action. When modification is allowed, it takes the selected cell from the table that
     * fired it (falling back to the upper book when nothing is selected) or from the popup's
     * invoker, converts the column to the model index and runs checkModifyOrder.
     */
    public class ActionModifyOrder extends ActionTemplate {
        public ActionModifyOrder(String s){super(s, null);
            keyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_F7, 0);
        }
        public void actionPerformed(ActionEvent e) {
            if(!(application.getDisableModifyOrder())){
	            if (stockInstrumentId ==  null || tBook == null)
	            	return;
	            int col = 0; int row = 0;
	            // from the keyboard: use the table selection, falling back to the upper book
	            if (e.getSource() instanceof CopyTable) {
		            col = ((CopyTable)e.getSource()).getSelectedColumn();
		            row = ((CopyTable)e.getSource()).getSelectedRow();
		            if ((row<0) && (col<0)) {
			            col = tUpperBook.getSelectedColumn();
			            row = tUpperBook.getSelectedRow();
		            }
	            } else {
		            col = ((Table)bookPopup.getInvoker()).getSelectedColumn();
		            row = ((Table)bookPopup.getInvoker()).getSelectedRow();
	            }
            
	            if((row<0) || (col<0)){
	            	application.showMessageDialog(
	                        getResourceString("MODIFY4_WARANING"),
	                        getResourceString("MODIFY_LABEL"), new Dimension(220,70));
	                return;
	            }
	            col = tBook.convertColumnIndexToModel(col);
	            checkModifyOrder(col,row);
            }else{
                application.showMessageDialog(
                        getResourceString("MOD_DISABLE_WARNING"),
                        getResourceString("MODIFY_LABEL"), new Dimension(220,70));
            }
        } //actionPerformed
    } //ActionModifyOrder
/**
 * Works only for markets MTA, MCW and DER (field 4 of the stock record). It opens the all-ticks
 * window beside this one, passing the symbol.
 */
public class AllTicksAction extends ActionTemplate {
    public AllTicksAction(String pname) {

        super(pname, OrderEntryWindow.this.application);
        keyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_W, InputEvent.CTRL_MASK);
    } //AllTicksAction
    public void actionPerformed(ActionEvent e) {

        String mkt = (String)getStockFieldValue(4);

        if ( mkt == null || !(mkt.equals("MTA") || mkt.equals("MCW") || mkt.equals("DER")) ) {
           application.showMessageDialog(getResourceString("ALLTICK_WARNING"), null, new Dimension(220, 90));
            return;
        } //if

        Point p2 = getLocation();

        // place the ticks window beside this one, or on its left when it would not fit
        if ( p2.x + getWidth() + 193 >
            application.getExternalFrame().getWidth() )

            p2.x -= 193;
        else
            p2.x += getWidth();

        detachAllTickAction.setPoint(p2);
        detachAllTickAction.setConstructorParameters
            (new Object[] { application, (String)getStockFieldValue(1), Boolean.valueOf(false)});

        detachAllTickAction.actionPerformed(null);

    } //actionPerformed
} //class AllTicksAction
public class AddToNotesAction extends ActionTemplate {

    public AddToNotesAction(String s) { super(s, OrderEntryWindow.this.application); }
    public void actionPerformed(ActionEvent e) {

        NoteAddRemoveDialog dialog = new NoteAddRemoveDialog(application, OrderEntryWindow.this);
        dialog.setVisible(true);

    } //actionPerformed
} //AddToNotesAction
/**
 * Fills itself with the template names each time it opens and empties itself when closed, so new
 * templates appear without rebuilding the popup. Null names are skipped.
 */
public class TemplatesBookMenu extends JMenu{
    public TemplatesBookMenu(String n) {
        super(n);
        addMenuListener(new MenuListener() {

            public void menuCanceled(MenuEvent e) {    }

            public void menuDeselected(MenuEvent e) {
                removeAll();
            }

            public void menuSelected(MenuEvent e) {
                String names[] = application.getFontsColors().getBookTemplateNames ();

                for(int i = 0; i < names.length; i++){
                    if ( names[i] == null ) continue;

                    JMenuItem mi = new JMenuItem(names[i]);

                    mi.setBackground   (popupBgColor);
                    mi.setForeground(menuColor);
                    mi.setFont(df);

                    ActionTemplate a= new ReloadTemplatesAction(names[i],i);
                    mi.setAction     (a);
                    add(mi);
                }//For
            }//MenuSelected
        });
    }//constructor
}//TemplatesBookMenu
/**
 * Switches to the chosen template: stores its name, tells the times-and-sales panel, retitles both
 * settings menus and updates both chooser actions. It reloads the graphics only when the template
 * exists.
 */
public class ReloadTemplatesAction extends ActionTemplate{

    int index=0;
    public ReloadTemplatesAction(String n, int i) { super(n, OrderEntryWindow.this.application); index=i;}
    public void actionPerformed(ActionEvent e) {
        TableGraphics [] tgArray=application.getFontsColors().getBookTemplate(name);
        bookTemplateName = name;

        timesAndSalesPanel.setBookTemplate(bookTemplateName);
        settingsMenu.setText(setupStr + " " + bookTemplateName);
        settingsMenu2.setText(setupStr + " " + bookTemplateName);
        confBookAction.setBookTemplateName(bookTemplateName);
        confContractAction.setBookTemplateName(bookTemplateName);

        if(tgArray!=null) reloadGraphics();

    }//actionPerformed
}//ReloadTemplatesAction

  /**
   * Stock quote listener. Each update refreshes the title, the suspension marker, the lateral and
   * upper info, and the portfolio P/L. It repaints the book when the market-maker ask (field 60)
   * or bid (field 58) price changes.
   */
  public class FrameListener implements UpdateListener {
	Number volume = null;
	double prcMMAskOld;
	double prcMMBidOld;

	public boolean update(TableDataI data) {
		if (data == null) {
			if (tLateral != null)
				updateLateralInfoTable(null);
			updateUpperInfoTable(null);
        } else {
        	for (int i = 0; data != null && i < data.getRowCount(); i++) {
                update(data.getRowData(i), -1);
        	}
        }

        return true;
    }

    public void insertRow(DataI data) {}
    public boolean isValidListener() {
      	return isValidWindow();
    }

	public int update(DataI dataUpdate, int type) {
	   	if (dataUpdate != null) {
	   		Object obj = dataUpdate.getFieldValue(23);
	   		Object phase = dataUpdate.getFieldValue(49);

	   		// The title is rebuilt only when a time or a phase arrives. The missing one of the two
	   		// is taken from the stored record.
	   		if ((obj != null) ||  (phase != null)) {
	   			if (obj == null)
	   				obj = getStockFieldValue(23);
	   			if (phase == null)
	   				phase = getStockFieldValue(49);
	   				setFrameTitle(stockSymbol, (String)getStockFieldValue(6),
	   					(Number)obj, (String)phase);
	   		}

	   		Object susp = dataUpdate.getFieldValue(48);
	   		if ((susp != null) && (susp.toString().trim().equals("S"))) {
          timesAndSalesPanel.addSuspended((Number)getStockFieldValue(23));
	   		}

	   		if (tLateral != null)
	   			updateLateralInfoTable(dataUpdate);
	   		updateUpperInfoTable(dataUpdate);

	   		if(portafoglioListner.pfRowData != null)
			portafoglioListner.updatePortafoglio(dataUpdate, 5);

	   		Number prcMMAsk = (Number) dataUpdate.getFieldValue(60);
	   		Number prcMMBid = (Number) dataUpdate.getFieldValue(58);
	   		if (prcMMAsk != null && (prcMMAsk.doubleValue() != prcMMAskOld)) {
	   			prcMMAskOld = prcMMAsk.doubleValue();
	   			tBook.repaint();        
	   			tBook.revalidate();
	   		} else {
	   			if (prcMMBid != null && (prcMMBid.doubleValue() != prcMMBidOld)) {
	   				prcMMBidOld = prcMMBid.doubleValue();
	   				tBook.repaint();
	   				tBook.revalidate();
	   			}
	   		}
	    }

    	return 0;
    }
  }

  /**
   * Two fixed rows of seven cells. Labels sit in columns 0 and 4, plus "Q" at row 1 column 2.
   * setValueAt writes any cell and turns null into "--".
   */
  public class UpperInfoTableModel extends AbstractTableModel {
    public Object[][] upperInfoData;

    public UpperInfoTableModel() {
	String prcStr = application.getResourceString("LOWER_PZO_LABEL");
	String qtaStr = application.getResourceString("LOWER_QTA_LABEL");
	String pmcStr = application.getResourceString("PMC_LABEL");
	String plStr = application.getResourceString("PL_LABEL");

	Object rows[][] = { {prcStr, "--", "--", "--", qtaStr, "--", "--"},
	                 { pmcStr, "--", "Q", "--", plStr, "--", "--"}};
	upperInfoData = rows;
    }

    public String getColumnName(int column) {
	return "";
    }

    public int getRowCount() { return 2; }

    public int getColumnCount() {
	return upperInfoData[0].length;
    }

    public Object getValueAt(int row, int col) {
	return upperInfoData[row][col];
    }

    public boolean isCellEditable(int row, int column) {
	return false;
    }


    public void setValueAt(Object value, int row, int col) {
	if (value != null) {
	    upperInfoData[row][col] = value;
	}else {
	    upperInfoData[row][col] = "--";
	}
    }
  }

  /**
   * Gives label cells the window colours. The change percent at (0,3) and the P/L at (1,5) turn
   * red when negative and green otherwise. The trend sign becomes an arrow icon, and Op, Qr and Cw
   * become icons with tooltips.
   */
  public class UpperInfoTableCellRender extends DefaultTableCellRenderer {
    ImageIcon trUp = application.getImage("trendUp");
    ImageIcon trDw = application.getImage("trendDown");
    ImageIcon trInv = application.getImage("trendInv");
    ImageIcon opImage = ("4".equals(application.getSkin())||("5".equals(application.getSkin())) ? application.getImage("opImageNew") :  application.getImage("opImage") );
    ImageIcon cwImage = ("4".equals(application.getSkin())||("5".equals(application.getSkin())) ? application.getImage("cwImageNew") : application.getImage("cwImage") );
    ImageIcon qrImage = application.getImage("quoteRequest");
    String cwTooltip = application.getResourceString("Cw_TOOLTIP_LABEL");

    public Component getTableCellRendererComponent(JTable table, Object
           value, boolean isSelected, boolean hasFocus, int row, int column) {
      setFont(bookContentFont);

      if ((column == 0) || (column == 4) || (column == 6) || ((column == 2) && (row == 1))) {
          setBackground(bgColor);
          setForeground(fgColor);
	  } else {
          setBackground(rowColors != null && rowColors[0] != null ? rowColors[0] : bookBGColor);
          setForeground(bookFGColor);
      }

      if ((((column == 3) && (row == 0)) || ((column == 5) && (row == 1))) &&
                               (value != null) && (value instanceof Number)) {
          double d = ((Number)value).doubleValue();
          if (d < 0.0)
		setForeground(red);
          else
		setForeground(green);
      }

      if ((value != null) && (row == 0) && (column == 2)) {
          if (value.equals("+"))
	    value = trUp;
	  else if (value.equals("-"))
	    value = trDw;
	  else
	    value = trInv;
      }

      if ((column == 6) && (row == 0) && (("Op".equals(value) || ("Qr".equals(value))))) {
          setToolTipText(getResourceString(value + "_TOOLTIP_LABEL"));

          if ("Op".equals(value))
            value = opImage;
          else
            value = qrImage;
      } else if ((column == 6) && (row == 1) && (("Cw".equals(value)))) {
          setToolTipText(cwTooltip);
          value = cwImage;

      } else {
          setToolTipText(null);
      }

      setValue(value, row, column);

      return this;
    }

    /**
     * Number formats: (1,1) uses four decimals and the other row-1 cells two; (0,3) uses two
     * decimals followed by "%", and the other row-0 cells four.
     */
    protected void setValue(Object value, int row, int column) {
      setIcon(null);

      if (value == null) {
        setText("--");
        setHorizontalAlignment(SwingConstants.LEFT);
      } else if (value instanceof Number) {
	if (row == 1) {
	    if (column == 1)
	        setText(decimal4digitFormat.format(value));
	    else
                setText(decimal2digitFormat.format(value));
	} else {
	    if (column == 3)
                setText(decimal2digitFormat.format(value)+"%");
	    else
	        setText(decimal4digitFormat.format(value));
        }

        setHorizontalAlignment(SwingConstants.RIGHT);
      } else if (value instanceof String) {
        setText((String)value);
        setHorizontalAlignment(SwingConstants.LEFT);
      } else if (value instanceof ImageIcon) {
        setText("");
        setIcon((ImageIcon)value);
        setHorizontalAlignment(SwingConstants.CENTER);
      } else if (value instanceof Image){
        value = new ImageIcon((Image)value);
        setText("");
        setIcon((ImageIcon)value);
        setHorizontalAlignment(SwingConstants.CENTER);
      } else {
        setText(value.toString());
        setHorizontalAlignment(SwingConstants.RIGHT);
      }

    }
  }

  /**
   * Every UI assigned to the frame is replaced with QtInternalFrameUIKid, so look-and-feel updates
   * keep the custom frame UI.
   */
  public void setUI(InternalFrameUI ui)
  {
    super.setUI(new QtInternalFrameUIKid(this));
  }

  /**
   * Filters ordersData by side: all, sell or buy. With toModify only ACM and PND orders qualify;
   * otherwise ACM, ACS, PND, REQ and, when waitOrders is set, WAI.
   */
  public Vector getAllOrdersOnMarket(int sign, boolean waitOrders, boolean toModify) {
	  Vector orders = new Vector();
	  if (sign == HotKey.ALL_ORDERS) {
		  for (int i = 0; (ordersData != null) && (i < ordersData.getRowCount()); i++) {
			  DataI data = ordersData.getRowData(i);
			  String status = (String)data.getFieldValue(15);
			  if (toModify) {
				  if (status.equals("ACM") || status.equals("PND"))
					  orders.add(data);
			  } else if (status.equals("ACM") || status.equals("ACS") || status.equals("PND") || status.equals("REQ") ||
					  (status.equals("WAI") && waitOrders))
				  orders.add(data);
		  }
	  } else if (sign == HotKey.SALE_ORDERS) {
		  for (int i = 0; (ordersData != null) && (i < ordersData.getRowCount()); i++) {
			  DataI data = ordersData.getRowData(i);
			  String orderSign = (String)data.getFieldValue(3);
			  String status = (String)data.getFieldValue(15);
			  if (orderSign.equals(HotKey.SELL_SIGN) && toModify) {
				  if (status.equals("ACM") || status.equals("PND"))
					  orders.add(data);
			  } else if (orderSign.equals(HotKey.SELL_SIGN) && (status.equals("ACM") || status.equals("ACS") || status.equals("PND") || status.equals("REQ") ||
					  (status.equals("WAI") && waitOrders))) {
				  orders.add(data);
			  }
		  }
	  } else if (sign == HotKey.PURCHASE_ORDERS) {
		  for (int i = 0; (ordersData != null) && (i < ordersData.getRowCount()); i++) {
			  DataI data = ordersData.getRowData(i);
			  String orderSign = (String)data.getFieldValue(3);
			  String status = (String)data.getFieldValue(15);
			  if (orderSign.equals(HotKey.BUY_SIGN) && toModify) {
				  if (status.equals("ACM") || status.equals("PND"))
					  orders.add(data);
			  } else if (orderSign.equals(HotKey.BUY_SIGN) && (status.equals("ACM") || status.equals("ACS") || status.equals("PND") || status.equals("REQ") ||
					  (status.equals("WAI") && waitOrders)))
				  orders.add(data);
		  }
	  }
	  return orders;
  }

	@Override
	public Number getMaxPrice() {
		return null;
	}

	@Override
	public Number getMinPrice() {
		return null;
	}

	/**
	 * Draws a border only when field 56 of the stock record is "1". In type-2 books it borders
	 * rows whose bid level (field 8) is -1; otherwise it borders the row whose price equals the
	 * positive bid in field 58.
	 */
	@Override
	public Boolean getBidPriceBorder(Object price, int row) {
		String flagMM = (String) tUpperBookDataSource.getDataSource().getRowDataField(0, 56);
		if (flagMM != null) {
			if (flagMM.equals("1")) {
				if (updateType == 2) {
					Number bookL = (Number) tBookDataSource.getDataSource().getRowDataField(row, 8);
					if (bookL.intValue() == -1)
						return true;
				} else {
					if (price != null && (price instanceof Number)) {
						// mm bid price
						Number mmbidPrice = (Number) tUpperBookDataSource.getDataSource().getRowDataField(0, 58);
						if (mmbidPrice != null && mmbidPrice.doubleValue() > 0
								&& mmbidPrice.doubleValue() == ((Number) price).doubleValue())
							return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * Ask counterpart: uses level field 9 of the book row in type-2 books, and the price in field
	 * 60 of the stock record otherwise.
	 */
	@Override
	public Boolean getAskPriceBorder(Object price, int row) {
		String flagMM = (String) tUpperBookDataSource.getDataSource().getRowDataField(0, 56);
		// field 56 is the market maker flag ("1" for a market maker)
		if (flagMM != null) {
			if (flagMM.equals("1")) {
				if (updateType == 2) {
					Number bookL = (Number) tBookDataSource.getDataSource().getRowDataField(row, 9);
					if (bookL.intValue() == -1)
						return true;
				} else {
					if (price != null && (price instanceof Number)) {
						// mm ask price
						Number mmaskPrice = (Number) tUpperBookDataSource.getDataSource().getRowDataField(0, 60);
						if (mmaskPrice != null && mmaskPrice.doubleValue() > 0
								&& mmaskPrice.doubleValue() == ((Number) price).doubleValue())
							return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * Re-reads the application colours and reapplies them to the panels, tables, tabs, buttons,
	 * fields and combos after a layout or skin change, then revalidates. The round buttons get new
	 * UI instances carrying the new outer colour.
	 */
	@Override
	public void reloadLayoutKid() {
		super.reloadLayoutKid();
		bgColor = application.getBackgroundColor();
		gridColor = application.getGridBookColor();
		gridColorUp = application.getGridBookColorUp();
		fgColor = application.getForegroundColor();
		deselTabColor = application.getDeselTabColor();
		popupBgColor = application.getConfBackgroundColor();
		getContentPane().setBackground(bgColor);
		mainPanel.setBackground(bgColor);
		mainExternalPanel.setBackground(bgColor);
		orderEntryPanel.setBackground(bgColor);
		if (reductPanel != null)
			reductPanel.setBackground(bgColor);
		splitPane.setBackground(bgColor);
		centralPanel.setBackground(bgColor);
		if (sPanel != null)
			sPanel.setBackground(bgColor);
		if (isIstitutional) {
			if (southNotePanel != null)
				southNotePanel.setBackground(bgColor);
			contractPanel.setBackground(bgColor);
			if (noteL != null)
				noteL.setForeground(fgColor);
		}

		if (southBuyPanel != null)
			southBuyPanel.setBackground(bgColor);
		if (southSellPanel != null)
			southSellPanel.setBackground(bgColor);

		if (reductBuyPanel != null)
			reductBuyPanel.setBackground(bgColor);
		if (reductSellPanel != null)
			reductSellPanel.setBackground(bgColor);
		if (reductSellPanel != null)
			panel2.setBackground(bgColor);

		if (quantityHeavyComponent != null)
			quantityHeavyComponent.setBorder(BorderFactory.createMatteBorder(1, 0, 0, 0, bgColor));

		// lateral book
		tLateral.setGridColor(bgColor);
		tUpperInfo.setGridColor(bgColor);
		upperInfoPanel.setBackground(bgColor);
		// mid book
		tBook.setGridColor(gridColor);
		tUpperBook.setGridColor(gridColorUp);
		tUpperBook.setBorder(BorderFactory.createMatteBorder(1, 0, 0, 0, bgColor));
		Component[] comps;
		if (upToolbar != null) {
			comps = upToolbar.getComponents();
			for (int i = 0; i < comps.length; i++) {
				comps[i].setBackground(bgColor);
				if (comps[i] instanceof GradientTabLabel)
					((GradientTabLabel) comps[i]).setBorderColor(GraphicUtil.getLightColor(bgColor, 50));
				if (((GradientTabLabel) comps[i]).isSelected())
					((GradientTabLabel) comps[i]).setForeground(fgColor);
				else
					((GradientTabLabel) comps[i]).setForeground(deselTabColor);
			}
			upToolbar.setBackground(bgColor);
		}
		if (hotKeyExternalPanel != null)
			hotKeyExternalPanel.setBackground(bgColor);
		bookPanel.setBackground(bgColor);
		if (empty != null)
			empty.setBackground(bgColor);
		if (close != null)
			close.setBackground(bgColor);
		RoundButtonUI ui = (RoundButtonUI) RoundButtonUI.createUI(buyButton);
		ui.setOutBorderColor(bgColor);
		ui.setMidleColor(bidBGColor.brighter().brighter());
		buyButton.setUI(ui);
		if (openNoteWindowB != null) {
			ui = (RoundButtonUI) RoundButtonUI.createUI(openNoteWindowB);
			ui.setOutBorderColor(bgColor);
			ui.setMidleColor(Color.white);
			openNoteWindowB.setUI(ui);
		}

		ui = (RoundButtonUI) RoundButtonUI.createUI(sellButton);
		ui.setOutBorderColor(bgColor);
		ui.setMidleColor(askBGColor.brighter().brighter());
		sellButton.setUI(ui);

		ui = (RoundButtonUI) RoundButtonUI.createUI(btnCloseLdp);
		ui.setOutBorderColor(bgColor);
		ui.setMidleColor(Color.white);
		btnCloseLdp.setUI(ui);

		ui = (RoundButtonUI) RoundButtonUI.createUI(btnCloseEoc);
		ui.setOutBorderColor(bgColor);
		ui.setMidleColor(Color.white);
		btnCloseEoc.setUI(ui);

		ui = (RoundButtonUI) RoundButtonUI.createUI(btnCond);
		ui.setOutBorderColor(bgColor);
		ui.setMidleColor(Color.white);
		btnCond.setUI(ui);
		btnCond.setBackground(bgColor);

		// labels
		simbolo.setForeground(fgColor);
		quantita.setForeground(fgColor);
		prezzo.setForeground(fgColor);
		if (validita != null)
			validita.setForeground(fgColor);
		if (condizione != null)
			condizione.setForeground(fgColor);
		// FIELDS

		snfPrice.setRightOutborderColor(bgColor);
		snfPrice.setLeftOutborderColor(bgColor);

		snfQuantity.setRightOutborderColor(bgColor);
		snfQuantity.setLeftOutborderColor(bgColor);

		snfCondition.setRightOutborderColor(bgColor);
		snfCondition.setLeftOutborderColor(bgColor);

		snfTake.setRightOutborderColor(bgColor);
		snfTake.setLeftOutborderColor(bgColor);

		snfStop.setRightOutborderColor(bgColor);
		snfStop.setLeftOutborderColor(bgColor);

		((RoundComboBox) priceCombo).setOutlineBackground(bgColor);
		((RoundComboBox) quantityCombo).setOutlineBackground(bgColor);
		((RoundComboBox) validityCombo).setOutlineBackground(bgColor);
		((RoundComboBox) conditionalCombo).setOutlineBackground(bgColor);
		((RoundComboBox) tahCombo).setOutlineBackground(bgColor);
		if (noteCombo != null)
			noteCombo.setOutlineBackground(bgColor);
		// BUTTONS
		searchButton.setBackground(bgColor);

		saerchCondPanel.setBackground(bgColor);
		if (southPanel != null)
			southPanel.setBackground(bgColor);
		((RoundDateField) validityField).setOutBorderColor(bgColor);
		symbolField.setOutBorderColor(bgColor);
		((RoundComboBox) accountI.getComponent()).setOutlineBackground(bgColor);

		btnDeleteOrders.setBackground(bgColor);
		expButton.setBackground(bgColor);
		if (expandPanel != null)
			expandPanel.setBackground(bgColor);

		lateralPanel.setBackground(bgColor);
		contractPanel.setBackground(bgColor);

		timesAndSalesPanel.setBackground(bgColor);
		timesAndSalesPanel.reloadLayout();

		if (toolbarPanel != null) {
			((HotKeyExternalPanel) toolbarPanel).reloadLayout();
		}

		invalidate();
		validate();
	}

	/**
	 * Saves the chosen click option (0 price, 1 price and volume, 2 price and sum) in the user
	 * setup. It then pushes the option to every open OrderEntryWindow, so all their radio groups
	 * agree.
	 */
	public class BookClickRadioListener extends ActionTemplate {
		JRadioButtonMenuItem radioB;

		public BookClickRadioListener(Application appl, JRadioButtonMenuItem radioB) {
			super("BookClickRadioListener", appl);
			this.radioB = radioB;

		}

		@Override
		public void actionPerformed(ActionEvent e) {
			int choose = 0;
			if (radioB == menuRadioItem2 || radioB == stockMenuRadioItem2)
				choose = 1;
			else if (radioB == menuRadioItem3 || radioB == stockMenuRadioItem3)
				choose = 2;
			application.getUserSetup().setBookClickOption(choose);
			application.writeUserSetup();
			Vector<JInternalFrame> vector = application.getWindowsManager().getAllWindows();
			int i;
			Object frame;
			for (i = 0; i < vector.size(); i++) {
				frame = vector.elementAt(i);
				if (frame instanceof OrderEntryWindow)
					((OrderEntryWindow) frame).setBookClickRadio(choose);
			}
		}
	}

	public void setBookClickRadio(int choose) {
		if (choose == 0) {
			menuRadioItem1.setSelected(true);
			stockMenuRadioItem1.setSelected(true);
		} else if (choose == 1) {
			menuRadioItem2.setSelected(true);
			stockMenuRadioItem2.setSelected(true);
		} else {
			menuRadioItem3.setSelected(true);
			stockMenuRadioItem3.setSelected(true);
		}
	}

	// opens the small order window for the table that invoked the book popup
	public class ActionInsertOrder extends ActionTemplate {
		public ActionInsertOrder(String name) {
			super(name, null);
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			if (tBook != null) {
				Table table = (Table) bookPopup.getInvoker();
				boolean isBook = false;
				table.getSelectedColumn();
				table.getSelectedRow();
				// Data format nid 3 marks the book rows, as opposed to the upper book's stock row.
				if (((TableDataSource) table.getModel()).getDataFormat().getNid().intValue() == 3) {
					isBook = true;
				}
				actionOpenSmallWindow(table, isBook);
			}

		}

	}

	/**
	 * Opens SmallOrderEntryWindow prefilled from the selected cell: the side, the price from the
	 * book row or from the stock record's bid and ask fields, and the quantity. The quantity comes
	 * from the quantity field in the expanded layout, or from the user default otherwise. Nothing
	 * opens without a selected row, an instrument or trading parameters, or while the account
	 * combo shows "none".
	 */
	protected void actionOpenSmallWindow(JTable table, boolean isBook) {
		String side;
		int col = table.getSelectedColumn();
		int row = table.getSelectedRow();
		int modelCol = table.convertColumnIndexToModel(col);
		if (row < 0)
			return;
		TableDataI dataSource = ((TableDataSource) table.getModel()).getDataSource();
		if (dataSource == null || stockInstrumentId == null)
			return;
		if (modelCol <= 2)
			side = "-"; // BID
		else
			side = "+"; // ASK
		Number price = null;
		Number quantity = null;
		if (quantityField != null && status == 1) {
			quantity = quantityField.getNumber();
		} else {
			TableDataI tableData = tUpperBookDataSource.getDataSource();
			if (tableData != null) {
				DataI data = tableData.getRowData(0);
				quantity = application.getUserSetup().getDefultQuantity(data);
			}
		}
		if (modelCol <= 2) { /* bid */
			if (isBook)
				price = (Number) ((TableDataI) dataSource).getRowData(row).getFieldValue(3);
			else
				price = (Number) getStockFieldValue(34);
		} else {
			if (isBook)
				price = (Number) ((TableDataI) dataSource).getRowData(row).getFieldValue(6);
			else
				price = (Number) getStockFieldValue(37);
		}
		double priceValue = (price == null) ? 0 : price.doubleValue();
		// A missing or negative quantity is sent as 0.
		long qty = (quantity == null || quantity.intValue() < 0) ? 0 : quantity.longValue();
		if (stockTrading == null || !stockInstrumentId.equals(stockTrading.getInstrumentId())) {
			stockTrading = application.getOrderEntryManager().getStockTrading(stockInstrumentId);
		}

		// place the small window beside this one, or to its left when there is no room
		Point location = getLocation();
		if (location.x + getWidth() + 172 > application.getExternalFrame().getWidth())
			location.x -= 172;
		else
			location.x += getWidth();

		if (stockTrading != null) {
			String account = (String) accountI.getSelectedItem();
			if (!account.equals("none")) {
				DetachInternalWindowAction action = new DetachInternalWindowAction("addOrder", application,
					SmallOrderEntryWindow.class,
					new Class[] { Application.class, String.class, String.class, double.class, long.class,
						String.class, String[].class, DataI.class, boolean.class, JInternalFrame.class });
				action.setConstructorParameters(
					new Object[] { application, stockInstrumentId, side, priceValue, qty, account,
						stockTrading.getAccounts(), null, false, this });
				action.setPoint(new Point(location.x, location.y + 20));
				action.actionPerformed(null);
			}
		}
	}

	/**
	 * Copies a clicked price into each field the user has configured, shifted by that field's tick
	 * count; zero prices are ignored. Example: +2 configured for take profit and a price of 10.00
	 * with a 0.01 tick fill 10.02.
	 */
	private void setPriceFields(Number price) {
		if (price.doubleValue() != 0) {
			UserSetup userSetup = application.getUserSetup();
			if (userSetup.getExecutionPriceField() != null) {
				int val = userSetup.getExecutionPriceField().intValue();
				Number p = computePriceValue(price, val);
				priceField.setText(decimal4digitFormat.format(p));
			}
			if (userSetup.getTriggerPriceField() != null) {
				int val = userSetup.getTriggerPriceField().intValue();
				Number p = computePriceValue(price, val);
				conditionField.setText(decimal4digitFormat.format(p));
			}
			if (userSetup.getTakeProfitField() != null) {
				int val = userSetup.getTakeProfitField().intValue();
				Number p = computePriceValue(price, val);
				takeField.setText(decimal4digitFormat.format(p));
			}
			if (userSetup.getStopLossField() != null) {
				int val = userSetup.getStopLossField().intValue();
				Number p = computePriceValue(price, val);
				stopField.setText(decimal4digitFormat.format(p));
			}
		}
	}

	/**
	 * Moves price by tickCount ticks, decoding the tick at every step. Upward steps look up the
	 * tick at the result plus the previous tick, downward steps the tick at the current result. A
	 * missing tick falls back to field 9 of the stock record, and the result is returned as a
	 * Double.
	 */
	private Number computePriceValue(Number price, int tickCount) {
		BigDecimal tick0 = (BigDecimal) stockInfoData.getRowData(0).getFieldValue(9);
		int count = Math.abs(tickCount);
		BigDecimal tick = tick0;
		BigDecimal result = DynamicTickDecoder.numberToBigDecimal(price);
		for (int i = 0; i < count; i++) {
			if (tickCount > 0) {
				// the tick can change with the price, so it is decoded for the next value
				tick = priceTickDecoder.findDinamicTick(
					new Double(result.doubleValue() + (tick == null ? tick0.doubleValue() : tick.doubleValue())));
				result = result.add((tick == null ? tick0 : tick));
			} else {
				tick = priceTickDecoder.findDinamicTick(result);
				result = result.subtract((tick == null ? tick0 : tick));
			}
		}
		return result.doubleValue();
	}

	/**
	 * Shows condition items whose code starts with SMK, ASM or BDM in blue. Item i maps to code
	 * i-1, because index 0 is "none". These are the codes that trade refuses when stop or take is
	 * also set.
	 */
	public class RoundComboBoxColorRender extends RoundComboBoxRender {
		String[] condParam = null;

		public RoundComboBoxColorRender(String[] param) {
			condParam = param;
		}

		@Override
		public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected,
				boolean cellHasFocus) {
			if (isSelected) {
				setBackground(list.getSelectionBackground());
				setForeground(list.getSelectionForeground());
			} else {
				if (index > 0 && condParam != null && index <= condParam.length
						&& (condParam[index - 1].startsWith("SMK") || condParam[index - 1].startsWith("ASM")
								|| condParam[index - 1].startsWith("BDM")))

					setForeground(Color.blue);
				else
					setForeground(list.getForeground());
				setBackground(list.getBackground());
			}
			setFont(list.getFont());
			if (value instanceof Icon)
				setIcon((Icon) value);
			else {
				setText((value == null) ? "" : value.toString());
			}

			roundLableUI.setCurrentIndex(index);
			return this;
		}
	}
}
