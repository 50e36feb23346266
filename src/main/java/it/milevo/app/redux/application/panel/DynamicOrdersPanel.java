package it.milevo.app.redux.application.panel;

import it.milevo.app.redux.application.Application;
import it.milevo.app.redux.application.InternalWindowDropTarget;
import it.milevo.app.redux.application.InternalWindowSwingWorker;
import it.milevo.app.redux.application.KidUtility;
import it.milevo.app.redux.application.SearchTabsWindow;
import it.milevo.app.redux.application.action.DetachInternalWindowAction;
import it.milevo.app.redux.application.bean.StockTrading;
import it.milevo.app.redux.application.bean.StrategiesTemplates;
import it.milevo.app.redux.application.bean.StrategyInfo;
import it.milevo.app.redux.application.dialog.DynamicOrderDataHelper;
import it.milevo.app.redux.application.dialog.DynamicOrdersList;
import it.milevo.app.redux.application.manager.StockAnagManager;
import it.milevo.app.redux.application.sharedobject.ApplicationException;
import it.milevo.app.redux.awt.GraphicUtil;
import it.milevo.app.redux.awt.ListTooltip;
import it.milevo.app.redux.awt.RoundComboBox;
import it.milevo.app.redux.awt.RoundNumberField;
import it.milevo.app.redux.awt.RoundTextField;
import it.milevo.app.redux.awt.SpinNumberField;
import it.milevo.app.redux.awt.tree.DynamicTree;
import it.milevo.app.redux.awt.tree.DynamicTreeNode;
import it.milevo.app.redux.awt.tree.OrderTreeNode;
import it.milevo.app.redux.awt.tree.TreeCellRendererDelegator;
import it.milevo.app.redux.awt.ui.RoundButtonUI;
import it.milevo.app.redux.data.DataI;
import it.milevo.app.redux.misc.ClientLuceneSearcher;
import it.milevo.app.redux.sharedobjects.OrderEntryVerify;
import it.milevo.app.redux.sharedobjects.VerifyOrderResult;
import it.milevo.app.redux.util.DynamicTickDecoder;
import it.milevo.app.redux.util.LastRequestConsumer;
import it.milevo.app.redux.util.LuceneSearchWorker;
import it.milevo.util.logging.LoggingService;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Objects;
import java.util.Vector;
import java.util.concurrent.ExecutionException;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;
import javax.swing.border.EtchedBorder;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeNode;

/**
 * 
 * Panel for the entry of dynamic and conditional orders.
 * It is possible to use a multidynamic order and create a tree of dependent orders,
 * these orders are inserted in a local DynamicTree.
 * 
 * Each instance of this class has: <br>
 * <ul>
 * <li> A text field to select and show the stock symbol.
 * <li> A combo and a text field to specify the validity of the order and a combo for the account.
 * <li> A toolbar to choose between strategies, dynamic orders and simple orders.
 * <li> The fields of the condition, of the dynamic adjustments and of the order.
 * <li> A field for the strategy name and a button to send the orders.
 * </ul>
 */

public class DynamicOrdersPanel extends ExtractPanel {

  // Conditions Type
  public String BUY_SIGN;
  public String SELL_SIGN;
  public String MAX_DYN_SIGN;
  public String MIN_DYN_SIGN;
  public String NONE;
  public String VSO;
  // Descriptions of the predefined strategies
  public String[] predefinedOrderDesc;

  // Default strategy

  public static int HELP_SIMPLEX_DYNAMIC_BUY = 0;
  public static int HELP_SIMPLEX_DYNAMIC_SELL = 1;
  public static int HELP_DYNAMIC_AND_STOP_BUY = 2;
  public static int HELP_DYNAMIC_AND_STOP_SELL = 3;
  public static int HELP_MULTIDYNAMIC_AND_STOP_BUY = 4;
  public static int HELP_MULTIDYNAMIC_AND_STOP_SELL = 5;

  // Collar Daily
  public static int HELP_ORDER_COL_DYNAMIC_BUY = 6;
  public static int HELP_ORDER_COL_DYNAMIC_SELL = 7;
  public static int HELP_ORDER_COL_DYNAMIC_AND_STOP_BUY = 8;
  public static int HELP_ORDER_COL_DYNAMIC_AND_STOP_SELL = 9;
  public static int HELP_ORDER_COL_MULTIDYNAMIC_AND_STOP_BUY = 10;
  public static int HELP_ORDER_COL_MULTIDYNAMIC_AND_STOP_SELL = 11;

  // Double Collar
  public static int HELP_DOUBLE_ORDERS_COL_DYNAMIC = 12;
  public static int HELP_DOUBLE_ORDERS_COL_DYNAMIC_AND_STOP = 13;
  public static int HELP_DOUBLE_ORDERS_COL_MULTIDYNAMIC_AND_STOP = 14;

  // Dynamic Order Types

  public static int DYNAMIC_ORDER_TYPE = 3;
  /**
   * These type values are compared with getOrderType() of the tree nodes and stored in
   * actualOrderType, where -1 means no panel is open.
   */
  public static int ORDER_TYPE = 0;

  // Background and Foreground colors and font
  protected Color bgColor;
  protected Color bgColor1;
  protected Color bgColor2;
  protected Color fgColor;
  protected Color fgColor1;
  protected Color redColor = Color.decode("0xCC3300");
  protected Color greenColor = Color.decode("0x009900");
  protected Font df;

  // The application
  protected Application application;

  // The internal frame
  protected InternalWindowDropTarget frame;

  // The dynamic tree where the actual orders are saved
  protected DynamicTree dynamicTree;

  // The main container
  protected JPanel orderEntryPanel;

  // The principal panel with all functions of an
  // Order entry system
  protected JPanel mainPanel;

  // The toolbar for the dynamic and multiple order
  protected JToolBar toolbar;

  // Split-pane component of SplitPane
  protected JSplitPane splitPane;

  protected JPanel upperPanel;

  protected JPanel buttonPanel;

  protected JPanel panelButton;

  protected JLabel empty;

  protected JPanel saerchCondPanel;

  protected JButton buttonLente;

  protected JPanel centerPanel;

  protected JPanel condPanel;

  // The center panel that contain all other elements
  protected JPanel panel2Center;

  protected JPanel panel2C;

  // The order panel
  protected JPanel ordPanel;

  // The panel to contains all lables and combo
  // to del with observed conditions
  protected JPanel panel4Ocp;
  protected JPanel panel4;

  // include orderPanelOcp, orderPanel and conditionalPanel
  protected JPanel orderPanelOcp;

  // includes all lables and combo to order entry
  protected JPanel orderPanel;

  // includes all lables and combo about conditions
  protected JPanel conditionalPanel;
  protected JPanel conditionalPanelCcp;
  // include a condition with two adjustment
  protected JPanel multiCondPanel;

  // include dynamic conditions
  protected JPanel multiconditionalPanel;
  protected JPanel panel2Ocp;

  // the stock id displayed in the order entry panel
  protected String stockInstrumentId;

  // the stock anag and last price
  protected DataI anag;
  protected Number lastPrice;

  // the stock trading with relative params.
  protected StockTrading stockTrading;

  // The types of an actual order
  protected int actualOrderType = -1;

  // The last node selected for a Dynamic tree
  protected OrderTreeNode oldSelectedNode;

  // Parameters for the conditional order combo
  // and to check the possible soluzions
  protected Vector actualConditions;
  /**
   * actualConditions always refers to one of these vectors itself. checkOrderParam and
   * checkModifyOrderParam compare it with == to decide how a combo index maps to a condition code,
   * so assigning a copy would select the wrong mapping.
   */
  protected Vector condOrderParam;
  protected Vector condMinParam;
  protected Vector condMaxParam;
  protected Vector condMinNoneParam;
  protected Vector condMaxNoneParam;
  protected String[] dynamicConditions;
  protected String[] dynamicMaxConditions;
  protected String[] dynamicMinConditions;

  // Reference to the node that we want to modify
  protected OrderTreeNode modifyOrderNode;

  // the text file to specified the stock symbol
  protected RoundTextField symbolField;

  // Tooltip-list used during the search of symbol
  // and the relative consumer thread
  protected ListTooltip listTooltip;
  protected LastRequestConsumer consumer;
  protected ClientLuceneSearcher searcher;

  // The strategy name field
  protected RoundTextField nameField;

  // Time validity combo and field, account selection
  protected RoundComboBox timeCombo;
  protected RoundTextField timeField;
  protected RoundComboBox accountsCombo;

  // The three components of a conditional order
  protected RoundComboBox conditionalCombo;
  protected RoundNumberField conditionPrcField;
  protected SpinNumberField snfConditionPrc;
  protected RoundTextField coditionItem;

  // The four components of an order
  protected RoundComboBox signCombo;
  protected RoundNumberField quantityField;
  protected SpinNumberField snfQuantity;
  protected RoundComboBox quantityCombo;
  protected RoundNumberField priceField;
  protected SpinNumberField snfPrice;
  protected RoundComboBox priceCombo;

  // The six components of a dynamic order
  protected RoundComboBox dynamicCombo;
  protected RoundNumberField ticks1Field;
  protected SpinNumberField snfTicks1;
  protected RoundNumberField ticks2Field;
  protected SpinNumberField snfTicks2;
  protected RoundNumberField priceLimitField;
  protected SpinNumberField snfPriceLimit;
  protected DynamicTickDecoder priceTickDecoder;

  // The labels of the conditional and order part
  private JLabel lblName;
  private JLabel negLabel;
  private JLabel orderTypeLbl;
  private JLabel qta;
  private JLabel pzo;
  private JLabel findLbl;
  private JLabel correction1Lbl;
  private JLabel correction2Lbl;
  private JLabel tick1Lbl;
  private JLabel tick2Lbl;
  private JLabel overLbl;
  private JLabel lblIf;

  // The buttons of toolbar
  private JButton helpBtn;
  private JButton orderBtn;
  private JButton dynamicBtn;

  // The element of a dynamic order
  protected JCheckBox checkBox; // Force to Mkt condition
  protected JButton modifyBtn; // Modify the selected node
  protected JButton addBtn; // Add a new order to the selected branch
  protected JButton cancelBtn; // Cancel the order entry
  protected JButton goBtn; // Send the orders of the tree
  protected JButton lenteBtn; // Opens the search window

  // Line separator between the conditional and order part of the panel
  protected JLabel line;
  protected JLabel line2;

  // Decimal formatter for prices
  protected DecimalFormat decimalFormat;

  protected ActionListener timeActionListener = null;

  protected ModifyNodeAction modifyNodeAction;

  protected PrintTreeAction printTreeAction;

  protected boolean isConditional = false;

  protected DynamicOrdersList dynamicOrdersList;

  // Delegator to select the color and the delegate depending
  // on the Node type inserted in the dynamic tree
  protected TreeCellRendererDelegator rendererDelegator;

  // Calendar informations
  protected Date today = new Date(System.currentTimeMillis());
  /**
   * 86,400,000 ms = 24 × 60 × 60 × 1000, that is one day after today.
   */
  protected Date tomorrow = new Date(today.getTime() + 86400000);
  protected SimpleDateFormat timeFormat = null;
  protected Date maximumVsoTime = null;

  protected String panelName;
  protected String negStr;
  protected String searchStr;
  protected String overStr;
  protected String adjStr;

  private KidUtility kidUtility = null ;


  // -------------------------------------------------------------------
  // -------------------------------------------------------------------
  // Constructors
  // -------------------------------------------------------------------
  // -------------------------------------------------------------------

  /**
   *  Create an uninitialized DynamicOrdersPanel
   * @param appl the application
   * @param f the relative frame
   */
  public DynamicOrdersPanel(Application appl, InternalWindowDropTarget f) {
  } // DynamicOrdersPanel



  /**
   *  Create a DynamicOrdersPanel
   * @param appl the application
   * @param f the relative frame
   * @param kidUtility the KID utility
   */
  public DynamicOrdersPanel(Application appl, InternalWindowDropTarget f, KidUtility kidUtility) {

    // Save the applicaton
    // and some basic Look-and-Feel objects
    application = appl;
    // application is stored first because initialization and every panel builder read from it.
    frame = f;

    bgColor = application.getBackgroundColor();
    bgColor1 = application.getBackground1Color();
    bgColor2 = application.getBackground2Color();
    fgColor = application.getForegroundColor();
    fgColor1 = Color.BLACK;
    df = application.getDefaultFont();
    decimalFormat = appl.getDecimal4digitFormat();
    timeFormat = appl.getVsoTimeFormat();

    this.kidUtility = kidUtility;

    // Setup general containers and components
    initialization();

    // Create a new dynamic tree
    createTree();

    // Create dinamic order panel
    splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
    // The tree exists before the split pane because it is the right component, and
    // rendererDelegator is needed by the order panels.
    splitPane.setRightComponent(dynamicTree);
    // At construction stockTrading is null, so the order area holds only filler until an
    // instrument is loaded.
    mainPanel = createMainPanel();
    splitPane.setLeftComponent(mainPanel);
    // set a minimum size for order and conditional panel
    Dimension minimumSize = new Dimension(450, 50);
    mainPanel.setMinimumSize(minimumSize);
    minimumSize = new Dimension(50, 50);
    dynamicTree.setMinimumSize(minimumSize);
    splitPane.setDividerLocation(400);
    splitPane.setPreferredSize(new java.awt.Dimension(670, 300));

    // set the layout and add the split pane
    this.setLayout(new BorderLayout(0, 0));
    this.add("Center", splitPane);

    // Add a mouse listener to test clicked nodes
    dynamicTree.addMouseListenerToTree(new TreeListener());

    // set this object as a potential drop target
    // for the inter-frame-dd mechanism
    f.initDropTarget(this);
  } // DynamicOrdersPanel

  /*
   *  Set the last price for predefined Bid and Ask.
   */
  public void setLastPrice(Number prc) {
    // lastPrice pre-fills the price, trigger and limit fields of new orders. Null leaves them
    // empty.
    lastPrice = prc;
  } // setLastPrice


 /*
 * Return the last price for predefined Bid and Ask.
 */
public Number getLastPrice() {
    return lastPrice;
}

  /**
   *  Setup general containers and components
   */
  private void initialization() {
    
    // Default strings relative to the strategies conditions
    panelName = application.getResourceString("DYNAMIC_ORDERS_LABEL");
    negStr = application.getResourceString("NEG_LABEL");
    overStr = application.getResourceString("OVER_LABEL");
    searchStr = application.getResourceString("SERCH_LABEL");
    adjStr = application.getResourceString("SHORT_ADJ_STRING");
    BUY_SIGN = application.getResourceString("BUY_LABEL");
    SELL_SIGN = application.getResourceString("SELL_LABEL");
    MAX_DYN_SIGN = application.getResourceString("MAX_REL_LABEL");
    MIN_DYN_SIGN = application.getResourceString("MIN_REL_LABEL");
    // Top-level dynamic orders offer both searches, while children offer only the one matching
    // their father's sign.
    dynamicConditions = new String[] { MAX_DYN_SIGN, MIN_DYN_SIGN };
    dynamicMaxConditions = new String[] { MAX_DYN_SIGN };
    dynamicMinConditions = new String[] { MIN_DYN_SIGN };
    // NONE is a fixed text with a trailing space, not a resource. It is compared with equals
    // against combo entries, as in treeParse.
    NONE = "none ";
    VSO = application.getResourceString("VSO_LONG_LABEL");

    // Initialize predefined order descriptions
    predefinedOrderDesc = new String[] { application.getResourceString("DYN_DESC0_LABEL"),
                                         application.getResourceString("DYN_DESC1_LABEL"),
                                         application.getResourceString("DYN_DESC2_LABEL"),
                                         application.getResourceString("DYN_DESC3_LABEL"),
                                         application.getResourceString("DYN_DESC4_LABEL"),
                                         application.getResourceString("DYN_DESC5_LABEL"),
                                         application.getResourceString("DYN_DESC6_LABEL"),
                                         application.getResourceString("DYN_DESC7_LABEL"),
                                         application.getResourceString("DYN_DESC8_LABEL"),
                                         application.getResourceString("DYN_DESC9_LABEL"),
                                         application.getResourceString("DYN_DESC10_LABEL"),
                                         application.getResourceString("DYN_DESC11_LABEL"),
                                         application.getResourceString("DYN_DESC12_LABEL"),
                                         application.getResourceString("DYN_DESC13_LABEL"),
                                         application.getResourceString("DYN_DESC14_LABEL") 
                                       };
  } // initialization


  /**
   * Creates the main panel.
   *
   * @return the JPanel
   */
  public JPanel createMainPanel() {

    mainPanel = new JPanel();
    mainPanel.setLayout(new BorderLayout(0, 0));
    mainPanel.setBackground(bgColor1);

    // Create the central panel
    centerPanel = new JPanel();
    centerPanel.setBackground(bgColor1);
    centerPanel.setLayout(new BorderLayout());

    // Create the panel with the order and the button
    panel2Center = GraphicUtil.createPanelWithInsets(new Insets(0, 0, 0, 0));
    panel2Center.setLayout(new BorderLayout(0, 0));

    // Create the order panel, the toolbar and the button panel
    // and add it to the center panel
    // per default the order panel is for a dynamic operation
    panel2Center.add("Center", createOrderPanel(DYNAMIC_ORDER_TYPE, null));
    panel2Center.add("South", createButtonPanel());
    panel2Center.setBackground(bgColor1);
    // add the panel
    centerPanel.add("Center", panel2Center);

    // Create the toolbar
    centerPanel.add("West", createToolbar());
    centerPanel.setBackground(bgColor1);

    // Add the symbol, validity and account fields
    mainPanel.setLayout(new BorderLayout());
    mainPanel.add("North", creteUpperPanel());

    // Add new dynamic order panel
    mainPanel.add("Center", centerPanel);

    return mainPanel;
  } // createMainPanel



  /**
   *  Get the button panel with the Submit button and
   *  an optional field of the name of the strategy
   *
   * @return the JPanel
   */
  protected JPanel createButtonPanel() {

    panelButton = GraphicUtil.createPanelWithInsets(new Insets(1, 1, 1, 1));
    panelButton.setBackground(bgColor);
    panelButton.setBorder(BorderFactory.createLineBorder(fgColor, 1));

    String inputStr = application.getResourceString("ENTER_LABEL");
    Font bold = new Font(df.getName(), Font.BOLD, df.getSize());
    goBtn = new JButton(inputStr);
    goBtn.setMargin(new Insets(0, 0, 0, 0));
    goBtn.setBackground(java.awt.Color.decode("0x900e13"));
    goBtn.setForeground(java.awt.Color.white);
    goBtn.setFont(bold);
    goBtn.setOpaque(true);
    RoundButtonUI ui = (RoundButtonUI)RoundButtonUI.createUI(goBtn);
    ui.setOutBorderColor(bgColor);
    ui.setMidleColor(java.awt.Color.decode("0xe85a42"));
    goBtn.setUI(ui);
    goBtn.setBorder(BorderFactory.createEmptyBorder());
    goBtn.setPreferredSize(new java.awt.Dimension(87, 17));
    goBtn.addMouseListener(new java.awt.event.MouseAdapter() {
          public void mouseReleased(java.awt.event.MouseEvent e) {
            // Only a single click acts, and only while the button is enabled, so clicks during a
            // send are ignored.
            if (e.getClickCount() == 1&&goBtn.isEnabled()) {
              // treeParse runs on its own thread so the event thread stays free during the server
              // calls. treeParse is synchronized, so overlapping runs wait for each other.
              Runnable runnable = new Runnable() {
                    public void run() {
                      // Send the orders of the tree if an instrument is selected
                      DynamicOrdersPanel.this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                      if (stockInstrumentId == null) {
                        application.showMessageDialog(application.getResourceString("COND6_WARNING"));
                      } else {
                        // The button is disabled during the send to block a second send of the
                        // same tree.
                        goBtn.setEnabled(false);
                        // Start and order method
                        treeParse();
                        goBtn.setEnabled(true);
                        DynamicOrdersPanel.this.setCursor(Cursor.getDefaultCursor());
                      } // else
                    }
                  };

              (new Thread(runnable)).start();
            } // if
          } // mouseReleased
        }); // addMouseListener

    empty = new JLabel(" ");
    empty.setBackground(bgColor);
    lblName = new JLabel(application.getResourceString("STRATEGY_NAME_LABEL"));
    lblName.setFont(df);
    lblName.setForeground(fgColor);
    nameField = new RoundTextField("", 13, bgColor);
    nameField.setFont(df);
    nameField.setPreferredSize(new java.awt.Dimension(nameField.getPreferredSize().width, 17));

    GridBagLayout gbl = new GridBagLayout();
    GridBagConstraints gbc = new GridBagConstraints();
    panelButton.setLayout(gbl);
    gbc.insets = new Insets(2, 2, 2, 2);
    gbc.fill = GridBagConstraints.NONE;
    gbc.anchor = GridBagConstraints.WEST;
    GraphicUtil.gblAdd(panelButton, lblName, gbc, 0, 0, 1, 1);
    GraphicUtil.gblAdd(panelButton, nameField, gbc, 1, 0, 1, 1);
    gbc.weightx = 1.0;
    GraphicUtil.gblAdd(panelButton, empty, gbc, 2, 0, 1, 1);
    gbc.insets = new Insets(2, 0, 2, 3);
    gbc.weightx = 0.0;
    GraphicUtil.gblAdd(panelButton, goBtn, gbc, 3, 0, 1, 1);
    buttonPanel = GraphicUtil.createPanelWithInsets(new Insets(2, 2, 2, 2));
    buttonPanel.setBackground(bgColor1);
    buttonPanel.setLayout(new BorderLayout(0, 0));
    buttonPanel.add("Center", panelButton);

    return buttonPanel;
  } // createButtonPanel



  /**
   *  Returns today's date with the hours and minutes of the given date.
   *
   * @param date the date with the time to use
   *
   * @return the date.
   */
  protected Date adjustDate(Date date) {

    // The format's own calendar is used, so the result is in that format's time zone. This call
    // changes that calendar's state.
    Calendar calendar = timeFormat.getCalendar();

    // The date part comes from today, which is fixed when the panel is created, not at each call.
    calendar.setTime(today);

    // Example: a parsed 17:20 becomes 17:20:00.000 on the day held in today.
    calendar.set(Calendar.HOUR_OF_DAY, date.getHours());
    calendar.set(Calendar.MINUTE, date.getMinutes());
    calendar.set(Calendar.SECOND, 0);
    calendar.set(Calendar.MILLISECOND, 0);

    return calendar.getTime();
  } // adjustDate



  /**
   * Search symbol.
   *
   * @param e the action event
   */
  protected void doSearchSymbol(ActionEvent e) {

    InternalWindowSwingWorker<Void, Object> worker =
      new InternalWindowSwingWorker<Void, Object>() {

        String instrumentId;
        String symbol;


        @Override
        protected void doBefore() {

          // A selection in the search tooltip takes precedence over the typed text.
          if (listTooltip != null) {
            instrumentId = listTooltip.getSelectedDatum();
            listTooltip.setVisible(false);
          }

          if (instrumentId == null) {
            symbol = symbolField.getText();

            // The typed symbol is trimmed and upper-cased before the lookup, while a blank text
            // leaves nothing to look up.
            if ((symbol != null) && (symbol.trim().length() != 0)) {
              symbol = symbol.trim().toUpperCase();
            } // if
          } // if
        } // doBefore


        @Override
        protected Void doInBackground() throws Exception {

          // The symbol lookup runs off the event thread.
          if ((symbol != null) && (symbol.trim().length() != 0)) {
            instrumentId = application.getStockAnagManager()
              .getInstrumentIdFromSymbol(symbol);
          } // if

          return null;
        } // doInBackground


        @Override
        protected void doAfter() {

          if (instrumentId != null) {
            addItem(instrumentId);
            // The divider is widened once an instrument is found.
            splitPane.setDividerLocation(410);
          } else {
            application.showMessageDialog(
              application.getResourceStringParameter("CODE1_WARNING",
                symbolField.getText()),
              application.getResourceString("WARNING_LABEL"));
            // A failed lookup also clears the strategy name.
            nameField.setText("");
          } // else
     

          timeField.requestFocus();
          symbolField.requestFocus();
        } // doAfter

      };
    worker.executeEhanced();
  } // doSearchSymbol



  /**
   *  Get the upper panel with a field to select the stock,
   *  the validity combo and field and the account combo
   *
   * @return the JPanel
   */
  protected JPanel creteUpperPanel() {

    symbolField = new RoundTextField(10, bgColor);
    symbolField.setFont(df);
    symbolField.setPreferredSize(new java.awt.Dimension(symbolField.getPreferredSize().width, 17));
    symbolField.addActionListener(new ActionListener() {

      public void actionPerformed(ActionEvent e) {
        doSearchSymbol(e);
      } // actionPerformed
    });
    // Incremental search is used only when both the user setup and the anag manager enable it.
    if (application.getUserSetup().isLuceneSearchIsSelected()
        && application.getStockAnagManager().isOptSearchActive()) {

      int luceneSearchLevel =
        application.getStockAnagManager().getLuceneSearchLevel();
      
      // Close a previous search tooltip
      if( listTooltip != null )  {
    	  listTooltip.close();  
      }
      
      listTooltip =
        new ListTooltip(application.getExternalFrame(), application,
                        symbolField);
      listTooltip.setInternalFrame(frame);

      consumer =
        new LastRequestConsumer(new LuceneSearchWorker(application,
                                                       listTooltip));
      // The consumer works on its own thread and receives requests from keyReleased.
      new Thread(consumer).start();

      // A client searcher is created only at the client search level. Otherwise requests go
      // through the consumer.
      if (luceneSearchLevel == StockAnagManager.LUCENE_CLIENT_SEARCH) {
        searcher = new ClientLuceneSearcher(listTooltip,
                                            application.getStockAnagManager()
                                              .getIndexPath(), "symbol",
                                            application.getUserManager()
                                              .getLocalMarkets(),
                                            application.getUserManager()
                                              .getBlockedMarkets(),
                                            application.getUserSetup());
      } // if

      symbolField.addKeyListener(new KeyAdapter() {

          public void keyPressed(KeyEvent e) {

            // The tooltip opens on the first key press while it is hidden.
            if (!listTooltip.isVisible()&&application.getUserSetup()
                  .isLuceneSearchIsSelected()) {
              listTooltip.updateToolTip(0, 0);
              listTooltip.setVisible(true);
            } // if
         
          } // keyPressed


          public void keyReleased(KeyEvent e) {

            // Empty text hides the list instead of searching.
            if ((symbolField.getText() == null)
                || (symbolField.getText().trim().length() == 0)) {

              if (listTooltip.isVisible()) {
                listTooltip.setVisible(false);
              } // if
            } else {

              // The arrow keys move the list selection and do not start a search.
              if (e.getKeyCode() == KeyEvent.VK_DOWN) {
                listTooltip.selectionDown();
              } else if (e.getKeyCode() == KeyEvent.VK_UP) {
                listTooltip.selectionUp();
              } else if (application.getUserSetup()
                  .isLuceneSearchIsSelected()) {

                if (searcher != null) {
                  searcher.optimazeSearch(symbolField.getText());
                } else {

                  // The consumer is created on first use when none exists.
                  if (consumer == null) {
                    consumer = new LastRequestConsumer(
                      new LuceneSearchWorker(application, listTooltip));
                    (new Thread(consumer)).start();
                  } // if

                  // Each request pairs the typed text with the field to search.
                  consumer.add(new String[] {
                      symbolField.getText(), "instrumentid"
                    });
                } // else
              } // if
            } // else
       
          } // keyReleased
        }); // addKeyListener
    } // if

    saerchCondPanel = GraphicUtil.createPanelWithInsets(new Insets(1, 1, 1, 1));
    saerchCondPanel.setBackground(bgColor);
    saerchCondPanel.setLayout(new BorderLayout(2, 0));

    buttonLente = new JButton(application.getImage("lenteSmall"));
    buttonLente.setMargin(new Insets(0, 0, 0, 0));
    buttonLente.setBorder(BorderFactory.createEmptyBorder());
    DetachInternalWindowAction searchAction = new DetachInternalWindowAction("cerca",
        application, SearchTabsWindow.class, new Class[] { Application.class });
    searchAction.setConstructorParameters(new Object[] { application });
    buttonLente.setActionCommand("search");
    buttonLente.addActionListener(searchAction);
    buttonLente.setBackground(bgColor);

    saerchCondPanel.add("West", symbolField);
    saerchCondPanel.add("Center", buttonLente);

    // Create a combo to select the account to use for the entry
    // and the combo and field to specified the order validity
    if ((timeActionListener != null) && (timeCombo != null)) {
      timeCombo.removeActionListener(timeActionListener);
    } // if

    // The combo holds only NONE until an instrument's time parameters are loaded.
    timeCombo = new RoundComboBox(new String[] { NONE }, bgColor);

    timeCombo.setFont(df);
    timeActionListener = new ActionListener() {

        public void actionPerformed(ActionEvent e) {

          // Nothing happens until trading data for an instrument is loaded.
          if (stockTrading != null) {

            String param = (String)timeCombo.getSelectedItem();

            if ((param != null) && param.equals(VSO)) {

              try {

                // scheduled closure time of the instrument
                Number dateVso = (Number)anag.getFieldValue(18);

                // Without a closure time in field 18, the fallback time 17:20 is used on today's
                // date.
                if (dateVso == null) {

                  Date d = timeFormat.parse("17:20");
                  maximumVsoTime = adjustDate(d);
                  timeField.setText(timeFormat.format(maximumVsoTime));
                } else { // else

                  maximumVsoTime = adjustDate(new Date(dateVso.longValue()));
                  timeField.setText(timeFormat.format(maximumVsoTime));
                } // else
              } catch (Exception ex) {
                // Parse and field errors are only printed, and the time field keeps its text.
                ex.printStackTrace();
              } // catch
            } else {
              // Any choice other than VSO clears the time field.
              timeField.setText("");
            } // else
          } // if
        }
      };
    timeCombo.addActionListener(timeActionListener);
    timeCombo.setPreferredSize(new java.awt.Dimension(65, 17));
    timeField = new RoundTextField("", 6, bgColor);
    timeField.setFont(df);
    timeField.setPreferredSize(new java.awt.Dimension(timeField
        .getPreferredSize().width, 17));

    negLabel = new JLabel(negStr);
    negLabel.setForeground(fgColor);
    negLabel.setFont(df);
    accountsCombo = new RoundComboBox(new String[] { NONE },  bgColor);
    accountsCombo.setFont(df);
    accountsCombo.setPreferredSize(new java.awt.Dimension(90, 17));

    condPanel = GraphicUtil.createPanelWithInsets(new Insets(1, 1, 1, 1));
    condPanel.setBackground(bgColor);
    condPanel.setBorder(BorderFactory.createLineBorder(fgColor, 1));

    // Build the layout
    GridBagLayout gbl = new GridBagLayout();
    GridBagConstraints gbc = new GridBagConstraints();
    condPanel.setLayout(gbl);
    gbc.insets = new Insets(2, 0, 2, 8);
    gbc.fill = GridBagConstraints.NONE;
    gbc.weightx = 1.0;
    gbc.anchor = GridBagConstraints.WEST;
    GraphicUtil.gblAdd(condPanel, saerchCondPanel, gbc, 0, 0, 1, 1);

    gbc.insets = new Insets(2, 0, 2, 3);
    gbc.weightx = 0.0;
    GraphicUtil.gblAdd(condPanel, timeCombo, gbc, 1, 0, 1, 1);

    GraphicUtil.gblAdd(condPanel, timeField, gbc, 2, 0, 1, 1);
    gbc.insets = new Insets(2, 3, 2, 6);
    GraphicUtil.gblAdd(condPanel, negLabel, gbc, 3, 0, 1, 1);
    gbc.insets = new Insets(2, 0, 2, 3);

    GraphicUtil.gblAdd(condPanel, accountsCombo, gbc, 4, 0, 1, 1);

    upperPanel = GraphicUtil.createPanelWithInsets(new Insets(2, 2, 2, 2));
    upperPanel.setBackground(bgColor1);
    upperPanel.setLayout(new BorderLayout(0, 0));
    upperPanel.add("Center", condPanel);

    return upperPanel;
  } // creteUpperPanel



  /**
   * Creates the vertical toolbar with the strategy, dynamic and order buttons.
   *
   * @return the toolbar
   */
  public JToolBar createToolbar() {

    toolbar = new JToolBar();
    toolbar.setBackground(bgColor2);

    // Create the dynamic order button
    // and its default listener
    String temp = application.getResourceString("DYNAMC_BUT_LABEL");
    // German labels get 2 padding spaces instead of 6, and this padding widens the button before
    // the widths are equalized.
    String emptyStr = (application.getResourceString("APPLICATION_LANGUAGE")
                                  .equals("DE")) ? "  "
                                                 : "      ";
    dynamicBtn = new JButton(temp + emptyStr, application.getImage("dinamico")) {

        public float getAlignmentY() {
          return 0.5f;
        }
    };

    dynamicBtn.setForeground(fgColor);
    dynamicBtn.setBorder(BorderFactory.createEmptyBorder());
    dynamicBtn.setBackground(bgColor2);
    dynamicBtn.setRequestFocusEnabled(false);
    dynamicBtn.setMargin(new Insets(1, 0, 0, 0));

    Font f = new Font("Dialog", Font.BOLD, 10);
    dynamicBtn.setFont(f);
    dynamicBtn.addActionListener(new ActionListener() {

        public void actionPerformed(ActionEvent e) {

          // Dynamic and plain orders need an instrument that offers at least one condition.
          if (stockInstrumentId == null) {
            application.showMessageDialog(application.getResourceString("COND6_WARNING"));
          } else if (!isConditional) {
            application.showMessageDialog(application.getResourceString("COND1_WARNING"),
                                 null, new Dimension(200, 100));
          } else {
            performOrder(DYNAMIC_ORDER_TYPE);
            helpBtn.setBackground(bgColor2);
            orderBtn.setBackground(bgColor2);
            dynamicBtn.setBackground(bgColor1);
          } // else
        }
      });

    // Add the normal order button and its listener
    String txt = application.getResourceString("ORDINE_LABEL");
    orderBtn = new JButton(txt + "          ",
                           application.getImage("ordine")) {

        public float getAlignmentY() {
          return 0.5f;
        }
    };

    orderBtn.setForeground(fgColor);
    orderBtn.setBorder(BorderFactory.createEmptyBorder());
    orderBtn.setBackground(bgColor2);
    orderBtn.setRequestFocusEnabled(false);
    orderBtn.setMargin(new Insets(1, 0, 0, 0));
    orderBtn.setFont(f);
    orderBtn.addActionListener(new ActionListener() {

        public void actionPerformed(ActionEvent e) {

          if (stockInstrumentId == null) {
            application.showMessageDialog(application.getResourceString("COND6_WARNING"));
          } else if (!isConditional) {
            application.showMessageDialog(application.getResourceString("COND1_WARNING"),
                                 null, new Dimension(200, 100));
          } else {
            performOrder(ORDER_TYPE);
            helpBtn.setBackground(bgColor2);
            orderBtn.setBackground(bgColor1);
            dynamicBtn.setBackground(bgColor2);
          } // else
        }
      });

    // Add the help(and predefined strategy) button and its listener
    txt = application.getResourceString("STRATEGY_LABEL");
    helpBtn = new JButton(txt + "   ", application.getImage("strategie")) {

        public float getAlignmentY() {
          return 0.5f;
        }
    };

    helpBtn.setForeground(fgColor);
    helpBtn.setRequestFocusEnabled(false);
    helpBtn.setMargin(new Insets(1, 0, 0, 0));
    helpBtn.setFont(f);
    helpBtn.setBorder(BorderFactory.createEmptyBorder());
    helpBtn.setBackground(bgColor2);
    helpBtn.addActionListener(new ActionListener() {

        public void actionPerformed(ActionEvent e) {

          if (stockInstrumentId == null) {
            application.showMessageDialog(application.getResourceString("COND6_WARNING"));
          } else {

            // Only one strategy list is shown at a time.
            if (dynamicOrdersList != null) {
              dynamicOrdersList.setVisible(false);
            } // if
            
            dynamicOrdersList = new DynamicOrdersList(application,
                DynamicOrdersPanel.this);
            dynamicOrdersList.setVisible(true);

            helpBtn.setBackground(bgColor1);
            orderBtn.setBackground(bgColor2);
            dynamicBtn.setBackground(bgColor2);
          } // else
        }
      });

    // the buttons have all the same size
    // and are stacked together in the toolbar
    int maxw = Math.max(orderBtn.getPreferredSize().width,
                        dynamicBtn.getPreferredSize().width);
    // All three buttons get the widest preferred width, with a fixed height of 25.
    maxw = Math.max(maxw, helpBtn.getPreferredSize().width);
    orderBtn.setMinimumSize(new Dimension(maxw, 25));
    dynamicBtn.setMinimumSize(new Dimension(maxw, 25));
    helpBtn.setMinimumSize(new Dimension(maxw, 25));
    orderBtn.setMaximumSize(new Dimension(maxw, 25));
    dynamicBtn.setMaximumSize(new Dimension(maxw, 25));
    helpBtn.setMaximumSize(new Dimension(maxw, 25));
    orderBtn.setPreferredSize(new Dimension(maxw, 25));
    dynamicBtn.setPreferredSize(new Dimension(maxw, 25));
    helpBtn.setPreferredSize(new Dimension(maxw, 25));

    toolbar.setOrientation(SwingConstants.VERTICAL);
    toolbar.add(Box.createVerticalStrut(10));
    toolbar.add(helpBtn);
    toolbar.add(Box.createVerticalStrut(10));
    toolbar.add(dynamicBtn);
    toolbar.add(Box.createVerticalStrut(10));
    toolbar.add(orderBtn);
    toolbar.add(Box.createVerticalGlue());
    toolbar.setFloatable(false);

    return toolbar;
  } // createToolbar



  /**
   *  Create the tree and its actions
   */
  public void createTree() {

    // Create the renderers delegator
    Icon icon1 = application.getImage("ordine");
    Icon icon2 = application.getImage("dinamico");
    rendererDelegator = new TreeCellRendererDelegator(application, icon1, icon2);

    // Create the listener actions and text
    modifyNodeAction = new ModifyNodeAction(application.getResourceString("MOD_NODE_LABEL"));
    printTreeAction = new PrintTreeAction(application.getResourceString("PRINT_TREE_LABEL"));

    // Create a new tree model
    dynamicTree = new DynamicTree(
      rendererDelegator,
      0,
      modifyNodeAction,
      printTreeAction,
      application.getResourceString("REMOVE_ALL_LABEL"),
      application.getResourceString("REMOVE_ORDER_LABEL"),
      application.getConfBackgroundColor(),
      application.getConfForegroundColor(),
      df
    );
  } // createTree





  // --------------------------------------------------------------------------
  // Creation of the tree panels
  // --------------------------------------------------------------------------
 /**
   * Create a panel for the entry of a child order.
   *
   * @param orderType the type of the order (Order or Dynamic)
   * @param father the parent of the order
   * @param modifyNode null if this is a new order and not the modification
   *	of an existing one
   *
   * @return the JPanel
   */
  protected JPanel createOrderChildPanel(int orderType, OrderTreeNode father, OrderTreeNode modifyNode) {

    // Save the variable to know what order we are inserting
    actualOrderType = orderType;
    // The Modify button's listener is created only once and reads this field, not the parameter,
    // so it always acts on the node of the panel currently shown.
    modifyOrderNode = modifyNode;

    // save the last order node if there's one
    // in order to test a change in the insertion node
    if (modifyNode != null) {
      // When editing, the edited node itself counts as the selection to compare in
      // checkNodeInsert.
      oldSelectedNode = modifyNode;
    } else {
      oldSelectedNode = father;
    } // if

    orderEntryPanel = GraphicUtil.createPanelWithInsets(new Insets(0, 0, 0, 0));
    orderEntryPanel.setLayout(new BorderLayout(0, 0));

    // Create order panel only if trading data is available
    if (stockTrading != null) {

      // Get the possible brother node where we want to insert the child
      OrderTreeNode brother = null;

        // The brother is the last order child of father other than the node being edited. Example:
        // father with orders A and B gives B as brother for a new child and when editing A.
        Enumeration e = father.children();

        while (e.hasMoreElements()) {

          OrderTreeNode temp = (OrderTreeNode)e.nextElement();

          // Leaf rows are not orders, so they are never taken as brothers.
          if (!temp.isLeaf()&&((modifyNode == null) ||!modifyNode.equals(temp))) {
            brother = temp;
          } // if
        } // while

      // Create the two main parts: the upper part is the condition,
      // the lower part is the order entry.
      JPanel conditionalPanel = null;
      actualConditions = null;

      // A dynamic child gets the multi-dynamic panel. A plain child gets the child condition panel
      // with ORDER_TYPE, whose list has no NONE entry, so a trigger is required.
      if (orderType == DYNAMIC_ORDER_TYPE) {
        conditionalPanel = createMultiDinamicPanel((DynamicTreeNode) modifyNode,
                                                   father, brother);
      } else {
        conditionalPanel = createChildConditionalPanel(ORDER_TYPE,
                                                       modifyNode, father, brother);
      } // else

      if (line == null) {
        line = new JLabel("");
        ImageIcon image = application.getImage("horizontalLine");
        line.setBorder(BorderFactory.createMatteBorder(0, 0, 2, 0, image));
      } // if

      // Create the buy sell  combo (if not exist) and modify
      // his selection depending of the father
      if (signCombo == null) {
        // The signCombo is created once and reused by both panel kinds. This method disables it,
        // and createOrderPanel enables it again.
        String buy = "<html><font size=-2 face=arial color=#CC3300>" +  BUY_SIGN + "</font>";
        String sell = "<html><font size=-2 face=arial color=#009900>" + SELL_SIGN + "</font>";
        signCombo = new RoundComboBox(new Object[] { buy, sell}, bgColor);
        signCombo.setPreferredSize(new java.awt.Dimension(signCombo.getPreferredSize().width + 3, 17));
      } // if

      if (father != null) {

        // the child has the opposite sign of the father
        int index = 0;

        if (father.getSign().equalsIgnoreCase(BUY_SIGN)) {
          index = 1;
        } else {
          index = 0;
        } // else

        signCombo.setSelectedIndex(index);
        // Locked so the child cannot take the father's sign, which checkHierarchy would refuse.
        signCombo.setEnabled(false);
      } else {
        signCombo.setSelectedIndex(0);
      } // else

      // Create the quantity field and spin component
      // and the optional combo for quantity parameter
      quantityField = new RoundNumberField(application.getDecimal2digitFormat(), 6, "1234567890,.", bgColor, false);
      quantityField.setName(application.getResourceString("LONG_QTA_LABEL"));
      quantityField.setMinimumNumber(new Double(0));
      quantityField.setAllowMinimumNumber(false);
      quantityField.setAllowEmpty(false);
      quantityField.setInvalidColor(Color.lightGray);
      quantityField.setFont(df);
      quantityField.setPreferredSize(new java.awt.Dimension(quantityField.getPreferredSize().width, 17));

      Number increment = new Integer(1);

      // the default value is the father quantity or the user default
      if (father != null) {
        // A child always trades the father's quantity, and the field is locked.
        quantityField.setNumber(father.getQuantity());
        quantityField.setEnabled(false);
      } else if (anag != null) {
        quantityField.setNumber(application.getUserSetup().getDefultQuantityFromAnag(anag));
        increment = application.getUserSetup().getAddedQuantityFromAnag(anag);
      } // if

      // create the spin component
      snfQuantity = new SpinNumberField(quantityField, increment, 
        java.awt.Color.lightGray, 4, bgColor);
      snfQuantity.setEnabled(quantityField.isEnabled());

      // Create the quantity combo with the supported
      // quantity parameters
      quantityCombo = new RoundComboBox(new String[] { "" }, bgColor);
      quantityCombo.setFont(df);
      String items[] = stockTrading.getNoVisQuantityParameters();

      // These entries follow the empty first item, so combo index i+1 shows items[i].
      // checkOrderParam relies on this when it subtracts one.
      for (int i = 0; (items != null) && (i < items.length); i++) {

        String desc = application.getResourceString(items[i]);
        quantityCombo.addItem((desc != null) ? desc : items[i]);
      } // while

      // The node stores the parameter code, while the combo shows its resource text. The code is
      // translated before selecting it, and left raw when no resource exists.
      if ((modifyNode != null) && (modifyNode.getQuantityParam() != null)) {

        String desc = application.getResourceString(modifyNode.getQuantityParam());
        desc = (desc != null) ? desc : modifyNode.getQuantityParam();
        quantityCombo.setSelectedItem(desc);
      } // if

      quantityCombo.setPreferredSize(new java.awt.Dimension(quantityCombo.getPreferredSize().width + 3, 17));

      // Create the price field (to specified the order price)
      // and the optional combo around the price variable
      priceField = new RoundNumberField(decimalFormat, 6, "1234567890,.", bgColor, false);
      priceField.setName(application.getResourceString("LONG_PZO_LABEL"));

      // It is possible to insert a price not filled
      priceField.setAllowEmpty(true);

      // the price is a positive values with minimum 0 that is not acceptable
      priceField.setMinimumNumber(new Double(0));
      priceField.setAllowMinimumNumber(false);
      priceField.setInvalidColor(Color.lightGray);

      priceField.setFont(df);
      priceField.setPreferredSize(new java.awt.Dimension(priceField.getPreferredSize().width, 17));

      // A stored price of 0 counts as no price. New orders start from lastPrice, while an edited
      // order with price 0 keeps an empty field.
      if ((modifyNode != null) && (modifyNode.getPrice() != null) && (modifyNode.getPrice().doubleValue() != 0)) {

        Number num = modifyNode.getPrice();

        if ((num != null) && (num.doubleValue() != 0)) {
          priceField.setNumber(num);
        } // if
      } else if ((lastPrice != null) && (modifyNode == null)) {
        priceField.setNumber(lastPrice);
      } // else


      increment = new Integer(1);

      // Once an instrument is loaded, its tick size replaces the step of 1, and the spin field
      // also uses priceTickDecoder.
      if (anag != null) {
        // minimum tick size
        increment = (Number) anag.getFieldValue(9);
      } // if

      // Create the spin component
      snfPrice = new SpinNumberField(priceField, increment, priceTickDecoder, java.awt.Color.lightGray, 4, bgColor);

      // get the price parameters and select modify if there's one
      items = stockTrading.getPriceParameters();

      // priceCombo is reused between child panels, so it is emptied first to avoid duplicate
      // entries.
      if (priceCombo == null) {
        priceCombo = new RoundComboBox(bgColor);
        priceCombo.setForeground(fgColor1);
        priceCombo.setFont(df);
      } else {
        priceCombo.removeAllItems();
      } // else

      for (int i = 0; (items != null) && (i < items.length); i++) {

        String desc = application.getResourceString(items[i]);
        priceCombo.addItem((desc != null) ? desc : items[i]);
      } // for

      if ((modifyNode != null) && (modifyNode.getPriceParam() != null)) {

        String desc = application.getResourceString(modifyNode.getPriceParam());
        desc = (desc != null) ? desc : modifyNode.getPriceParam();
        priceCombo.setSelectedItem(desc);
      } else {
        // The default is the resource text for LDP. If that text is not among the items, the
        // selection does not change.
        priceCombo.setSelectedItem(application.getResourceString("LDP"));
      } // else

      priceCombo.setPreferredSize(new java.awt.Dimension(priceCombo.getPreferredSize().width + 3, 17));

      JButton performBtn = null;

      // Create cancel button if is not allready defined
      if (cancelBtn == null) {
        createCancelButton();
      } // if

      // Create the Modify / Add button (if not exist);
      // the listener depends on the type of operation we need to perform
      if (modifyNode != null)

        {

        // modifyBtn is created once and keeps its single listener for all later panels.
        if (modifyBtn == null) {
          modifyBtn = GraphicUtil.createGradientTextButton(df, application.getResourceString("MODIFY_LABEL"), bgColor);
          modifyBtn.setPreferredSize(new java.awt.Dimension(73 +
                application.getFontSize().intValue(), 18));
          modifyBtn.addActionListener(new ActionListener() {

              public void actionPerformed(ActionEvent e) {

                OrderTreeNode node =
                  checkModifyOrderParam(modifyOrderNode);

                if (node != null) {
                  dynamicTree.modifyNode(node);

                  removeOrderPanel();

                  actualOrderType = -1;
                  oldSelectedNode = null;
                  modifyOrderNode = null;
                } // if
              }
            });
        } // if

        performBtn = modifyBtn;
      } else {

        // addBtn and its listener are created by whichever of this method and createOrderPanel
        // runs first, and the other's handler is never installed. The two handlers differ only in
        // that this one also clears actualConditions.
        if (addBtn == null) {
          addBtn = GraphicUtil.createGradientTextButton(df, application.getResourceString("ADD_LABEL"), bgColor);
          addBtn.setPreferredSize(new java.awt.Dimension(73 + application.getFontSize().intValue(), 18));
          addBtn.addActionListener(new ActionListener() {

              public void actionPerformed(ActionEvent e) {

                String orderName = null;
                int orderType = -1;

                // The order type is read from the field because the same button serves every later
                // panel.
                if (actualOrderType == ORDER_TYPE) {
                  orderName = rendererDelegator.ORDER_NAME;
                  orderType = ORDER_TYPE;
                } else {
                  orderName = rendererDelegator.DYNAMIC_ORDER_NAME;
                  orderType = DYNAMIC_ORDER_TYPE;
                } // if

                // Verify if we can insert the node in the tree
                if (checkNodeInsert()) {

                  OrderTreeNode node = checkOrderParam(orderName,
                                                       orderType);

                  if (node != null) {
                    dynamicTree.addOrderNode(node);
                    removeOrderPanel();

                    actualOrderType = -1;
                    oldSelectedNode = null;
                    // State is reset so the next panel starts clean and checkNodeSelection skips
                    // the discard question.
                    actualConditions = null;
                  } // if
                } // if
              }
            });
        } // if

        performBtn = addBtn;
      } // else

      qta = new JLabel(application.getResourceString("LOWER_QTA_LABEL"));
      qta.setBackground(bgColor);
      qta.setForeground(fgColor);
      qta.setFont(df);
      pzo = new JLabel(application.getResourceString("LOWER_PZO_LABEL"));
      pzo.setBackground(bgColor);
      pzo.setForeground(fgColor);
      pzo.setFont(df);


      // Create a new order panel
      orderPanelOcp = GraphicUtil.createPanelWithInsets(new Insets(2, 0, 0, 0));

      orderPanelOcp.setBackground(bgColor);

      // Build the layout
      GridBagLayout gbl = new GridBagLayout();
      GridBagConstraints gbc = new GridBagConstraints();
      orderPanelOcp.setLayout(gbl);
      gbc.insets = new Insets(3, 0, 3, 3);
      gbc.fill = GridBagConstraints.NONE;
      gbc.weightx = 0.0;
      gbc.anchor = GridBagConstraints.WEST;
      gbc.insets = new Insets(3, 0, 3, 5);
      GraphicUtil.gblAdd(orderPanelOcp, signCombo, gbc, 0, 0, 1, 1);
      GraphicUtil.gblAdd(orderPanelOcp, qta, gbc, 1, 0, 1, 1);
      GraphicUtil.gblAdd(orderPanelOcp, snfQuantity, gbc, 2, 0, 1, 1);
      GraphicUtil.gblAdd(orderPanelOcp, quantityCombo, gbc, 3, 0, 1, 1);
      GraphicUtil.gblAdd(orderPanelOcp, pzo, gbc, 1, 1, 1, 1);
      GraphicUtil.gblAdd(orderPanelOcp, snfPrice, gbc, 2, 1, 1, 1);
      GraphicUtil.gblAdd(orderPanelOcp, priceCombo, gbc, 3, 1, 1, 1);
      GraphicUtil.gblAdd(orderPanelOcp, cancelBtn, gbc, 0, 2, 1, 1);
      GraphicUtil.gblAdd(orderPanelOcp, performBtn, gbc, 3, 2, 1, 1);

      // The three main panels
      JPanel panel3 =
        GraphicUtil.createPanelWithInsets(new Insets(1, 1, 1, 1));
      panel3.setLayout(new BorderLayout(0, 0));
      panel3.add("North", conditionalPanel);
      panel3.add("Center", line);
      panel3.add("South", orderPanelOcp);

      panel3.setBorder(BorderFactory.createLineBorder(fgColor1, 1));

      // Add the order type
      panel4Ocp = GraphicUtil.createPanelWithInsets(new Insets(2, 2, 2, 2));
      panel4Ocp.setLayout(new BorderLayout(0, 2));
      String labelString = null;
      ImageIcon labelImage = null;


      if (orderType == ORDER_TYPE) {
        labelString = rendererDelegator.ORDER_NAME;
        labelImage = application.getImage("ordine");
      } else {
        labelString = rendererDelegator.DYNAMIC_ORDER_NAME;
        labelImage = application.getImage("dinamico");
      } // if

      orderTypeLbl = new JLabel(labelString);
      orderTypeLbl.setIcon(labelImage);
      orderTypeLbl.setForeground(fgColor);
      panel4Ocp.add("North", orderTypeLbl);
      panel4Ocp.add("Center", panel3);

      panel4Ocp.setBackground(bgColor1);
      orderEntryPanel.add("North", panel4Ocp);
    } // if

    panel2Ocp = new JPanel();
    panel2Ocp.setBackground(bgColor1);
    orderEntryPanel.add("Center", panel2Ocp);
    orderEntryPanel.setBackground(bgColor1);

    return orderEntryPanel;
  } // createOrderChildPanel


  /**
   * Crea la scelta Condizionale in caso di un figlio singolo.
   *
   * @return the conditional panel
   */
  protected JPanel createChildConditionalPanel(int type,
                                               OrderTreeNode modifyNode,
                                               OrderTreeNode father,
                                               OrderTreeNode brother) {

    // Configure the actual combo parameters
    // depending on the order type and the father
    if (type == ORDER_TYPE) {

      // Setup the component depending on the parent BUY/SELL property
      if (father.getSign().equalsIgnoreCase(BUY_SIGN)) {
        // A plain child of a buy father gets the conditions without '0' (min), and a child of a
        // sell father gets those with '0' (max).
        actualConditions = condMinParam;
      } else {
        actualConditions = condMaxParam;
      } // else
    } else if (type == DYNAMIC_ORDER_TYPE) {

      // Setup the component depending on the parent BUY/SELL property;
      // without a brother NONE is also a valid condition
      if (father.getSign().equalsIgnoreCase(BUY_SIGN)) {
        // With a brother, NONE is not offered, so the second child must carry a trigger for
        // checkBrothersCondition.
        actualConditions = (brother == null) ? condMaxNoneParam : condMaxParam;
      } else {
        actualConditions = (brother == null) ? condMinNoneParam : condMinParam;
      } // else
    } else {
      // Any other type uses condOrderParam, which here has no leading NONE entry.
      actualConditions = condOrderParam;
    } // else


    // Find the condition parameters and
    // add them to the order combo
    if (conditionalCombo == null) {
      conditionalCombo = new RoundComboBox(bgColor);

      conditionalCombo.setForeground(fgColor1);
      conditionalCombo.setFont(df);
      conditionalCombo.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
    } else {
      // The combo is reused, so its old items are removed before refilling.
      conditionalCombo.removeAllItems();
    } // else

    for (int i = 0; (actualConditions != null) && (i < actualConditions.size());
           i++) {

      // The combo shows resource texts, or the raw code when no text exists. Its order must match
      // actualConditions for the index mapping in checkOrderParam.
      String desc = application.getResourceString((String) actualConditions.elementAt(i));
      conditionalCombo.addItem((desc != null) ? desc : actualConditions.elementAt(i));
    } // while


    // Setup the working condition
    if ((modifyNode != null) && (modifyNode.getTrigerParam() != null)) {
      // The stored trigger is selected by its text. For a dynamic node without one, dynSign1 is
      // tried instead.
      conditionalCombo.setSelectedItem(modifyNode.getTrigerParam());
    } // if
    else if ((modifyNode != null) && (modifyNode instanceof DynamicTreeNode)) {

        String p = ((DynamicTreeNode) modifyNode).getDynSign1();

        if (p != null) {
          conditionalCombo.setSelectedItem(p);
        } // if

    }

    // Create the trigger price field and the relative combo
    conditionPrcField = new RoundNumberField(decimalFormat, 6, "0123456789.,", bgColor, false);

    conditionPrcField.setName(application.getResourceString("TRIG_PRICE_LABEL"));
    conditionPrcField.setAllowEmpty(true);
    conditionPrcField.setInvalidColor(Color.lightGray);
    conditionPrcField.setMinimumNumber(new Integer(0));
    conditionPrcField.setAllowMinimumNumber(false);
    conditionPrcField.setForeground(fgColor1);
    conditionPrcField.setFont(df);
    conditionPrcField.setPreferredSize(new java.awt.Dimension(conditionPrcField.getPreferredSize().width, 17));

    // The trigger price is taken from the stored price, then from a dynamic node's dynLimit1, and
    // finally from lastPrice for a new order.
    if ((modifyNode != null) && (modifyNode.getTrigerPrice() != null) &&
          (modifyNode.getTrigerPrice().doubleValue() != 0)) {
      conditionPrcField.setNumber(modifyNode.getTrigerPrice());
    } else if ((modifyNode != null) &&
          (modifyNode instanceof DynamicTreeNode)) {

        Number p = ((DynamicTreeNode) modifyNode).getDynLimit1();

        if ((p != null) && (p.doubleValue() != 0)) {
          conditionPrcField.setNumber(p);
        } // if

    } else if ((lastPrice != null) && (modifyNode == null)) {
      conditionPrcField.setNumber(lastPrice);
    } // else

    Number increment = new Integer(1);

    if (anag != null) {
      // minimum tick size
      increment = (Number) anag.getFieldValue(9);
    } // if

    // Create the spin component
    snfConditionPrc = new SpinNumberField(conditionPrcField, increment, priceTickDecoder,
                                          java.awt.Color.lightGray, 4, bgColor);

    // Create the field and button to specified the instrument
    // of the condition
    if (lenteBtn == null) {
      lenteBtn = new JButton(application.getImage("lenteSmall"));
      lenteBtn.setMargin(new Insets(0, 0, 0, 0));
      lenteBtn.setBorder(BorderFactory.createEmptyBorder());
      lenteBtn.setBackground(bgColor);

      DetachInternalWindowAction searchAction = new DetachInternalWindowAction("cerca",
          application, SearchTabsWindow.class,
          new Class[] { Application.class });
      searchAction.setConstructorParameters(new Object[] { application });
      lenteBtn.addActionListener(searchAction);
    } // if
    coditionItem = new RoundTextField(6, bgColor);
    coditionItem.setForeground(fgColor1);
    coditionItem.setFont(df);
    coditionItem.setPreferredSize(new java.awt.Dimension(coditionItem.getPreferredSize().width, 17));

    // A brother fixes the symbol of the condition
    if (brother != null) {
      // The brother fixes the condition instrument so both triggers match, as
      // checkBrothersCondition requires.
      coditionItem.setText(brother.getTrigerSymbol());

      // The field stays locked for a new child, and for an edit when the father has more than two
      // children.
      if ((modifyNode == null) || (father.getChildCount() > 2)) {
        coditionItem.setEnabled(false);
      } // if
    } else if ((modifyNode != null) && (modifyNode.getTrigerSymbol() != null)) {
      coditionItem.setText(modifyNode.getTrigerSymbol());
    } else if (anag != null) {
      // symbol
      coditionItem.setText((String) anag.getFieldValue(1));
    } // else

    // Add the IF label and all element to the conditional panel
    lblIf = new JLabel(application.getResourceString("IF_LABEL") + ": ");
    lblIf.setForeground(fgColor);
    lblIf.setFont(df);
    conditionalPanelCcp = GraphicUtil.createPanelWithInsets(new Insets(3, 0, 3, 3));

    conditionalPanelCcp.setBackground(bgColor);

    GridBagLayout gbl = new GridBagLayout();
    GridBagConstraints gbc = new GridBagConstraints();
    conditionalPanelCcp.setLayout(gbl);
    gbc.insets = new Insets(3, 0, 3, 3);
    gbc.fill = GridBagConstraints.NONE;
    gbc.weightx = 0.0;
    gbc.anchor = GridBagConstraints.WEST;
    GraphicUtil.gblAdd(conditionalPanelCcp, lblIf, gbc, 0, 0, 1, 1);
    gbc.insets = new Insets(3, 0, 3, 5);
    GraphicUtil.gblAdd(conditionalPanelCcp, conditionalCombo, gbc, 1, 0, 1, 1);
    GraphicUtil.gblAdd(conditionalPanelCcp, snfConditionPrc, gbc, 2, 0, 1, 1);
    gbc.insets = new Insets(3, 0, 3, 1);

    GraphicUtil.gblAdd(conditionalPanelCcp, coditionItem, gbc, 3, 0, 1, 1);
    GraphicUtil.gblAdd(conditionalPanelCcp, lenteBtn, gbc, 4, 0, 1, 1);

    return conditionalPanelCcp;
  } // createChildConditionalPanel


  /**
   * Create a panel for the observation of the condition
   * that triggers a conditioned order.
   *
   * @param modifyNode null if this is a new order and not the modification
   *	of an existing one
   *
   * @return the JPanel
   */
  protected JPanel createConditionalPanel(OrderTreeNode modifyNode) {

    // Find the condition parameters and
    // add them to the order combo
    if (conditionalCombo == null) {
      // NONE is always the first entry here, which is why checkOrderParam subtracts one when
      // actualConditions is condOrderParam.
      conditionalCombo = new RoundComboBox(new String[] { NONE }, bgColor);
      conditionalCombo.setForeground(fgColor1);
      conditionalCombo.setFont(df);
      conditionalCombo.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
    } else {
      conditionalCombo.removeAllItems();
      conditionalCombo.addItem(NONE);
    } // else

    for (int i = 0; (actualConditions != null) && (i < actualConditions.size());
           i++) {

      String desc = application.getResourceString((String) actualConditions.elementAt(i));
      conditionalCombo.addItem((desc != null) ? desc : actualConditions.elementAt(i));
    } // while
    conditionalCombo.setPreferredSize(new java.awt.Dimension(conditionalCombo.getPreferredSize().width + 3, 17));


    // Create the trigger price field and the relative combo
    conditionPrcField = new RoundNumberField(decimalFormat, 6, "0123456789.,", bgColor, false);

    conditionPrcField.setName(application.getResourceString("TRIG_PRICE_LABEL"));
    conditionPrcField.setAllowEmpty(true);
    conditionPrcField.setInvalidColor(Color.lightGray);
    conditionPrcField.setMinimumNumber(new Integer(0));
    conditionPrcField.setAllowMinimumNumber(false);

    conditionPrcField.setForeground(fgColor1);
    conditionPrcField.setFont(df);
    conditionPrcField.setPreferredSize(new java.awt.Dimension(conditionPrcField.getPreferredSize().width, 17));

    if (modifyNode != null) {

      if (modifyNode.getTrigerParam() != null) {
        conditionalCombo.setSelectedItem(modifyNode.getTrigerParam());
      } // if

      if ((modifyNode.getTrigerPrice() != null) &&
            (modifyNode.getTrigerPrice().doubleValue() != 0)) {
        conditionPrcField.setNumber(modifyNode.getTrigerPrice());
      } // if

      // For a dynamic node, dynLimit1 overrides the plain trigger price.
      if (modifyNode instanceof DynamicTreeNode) {

        Number p = ((DynamicTreeNode) modifyNode).getDynLimit1();

        if ((p != null) && (p.doubleValue() != 0)) {
          conditionPrcField.setNumber(((DynamicTreeNode) modifyNode).getDynLimit1());
        } // if
      } // if
    } else if ((lastPrice != null) && (modifyNode == null)) {
      conditionPrcField.setNumber(lastPrice);
    } // else

    Number increment = new Integer(1);

    if (anag != null) {
      // minimum tick size
      increment = (Number) anag.getFieldValue(9);
    } // if

    // Create the spin component
    snfConditionPrc = new SpinNumberField(conditionPrcField, increment, 
      priceTickDecoder, java.awt.Color.lightGray, 4, bgColor);

    // Create the field and button to specified the instrument
    // of the condition
    if (lenteBtn == null) {
      lenteBtn = new JButton(application.getImage("lenteSmall"));
      lenteBtn.setMargin(new Insets(0, 0, 0, 0));
      lenteBtn.setBorder(BorderFactory.createEmptyBorder());
      lenteBtn.setBackground(bgColor);

      DetachInternalWindowAction searchAction =
        new DetachInternalWindowAction("cerca", application,
                                       SearchTabsWindow.class,
                                       new Class[] { Application.class });
      searchAction.setConstructorParameters(new Object[] { application });
      lenteBtn.addActionListener(searchAction);
    } // if

    coditionItem = new RoundTextField(6, bgColor);

    if ((modifyNode != null) && (modifyNode.getTrigerSymbol() != null)) {
      coditionItem.setText(modifyNode.getTrigerSymbol());
    } else if (anag != null) {
      // symbol
      coditionItem.setText((String) anag.getFieldValue(1));
    } // else

    coditionItem.setForeground(fgColor1);
    coditionItem.setFont(df);
    coditionItem.setPreferredSize(new java.awt.Dimension(coditionItem.getPreferredSize().width, 17));

    // Add the IF label and all element to the conditional panel
    lblIf = new JLabel(application.getResourceString("IF_LABEL") + ": ");
    lblIf.setForeground(fgColor);
    lblIf.setFont(df);
    conditionalPanel = GraphicUtil.createPanelWithInsets(new Insets(3, 0, 3, 3));

    conditionalPanel.setBackground(bgColor);

    GridBagLayout gbl = new GridBagLayout();
    GridBagConstraints gbc = new GridBagConstraints();
    conditionalPanel.setLayout(gbl);
    gbc.insets = new Insets(3, 0, 3, 3);
    gbc.fill = GridBagConstraints.NONE;
    gbc.weightx = 0.0;
    gbc.anchor = GridBagConstraints.WEST;
    GraphicUtil.gblAdd(conditionalPanel, lblIf, gbc, 0, 0, 1, 1);
    gbc.insets = new Insets(3, 0, 3, 5);
    GraphicUtil.gblAdd(conditionalPanel, conditionalCombo, gbc, 1, 0, 1, 1);
    GraphicUtil.gblAdd(conditionalPanel, snfConditionPrc, gbc, 2, 0, 1, 1);
    gbc.insets = new Insets(3, 0, 3, 1);

    GraphicUtil.gblAdd(conditionalPanel, coditionItem, gbc, 3, 0, 1, 1);
    GraphicUtil.gblAdd(conditionalPanel, lenteBtn, gbc, 4, 0, 1, 1);

    return conditionalPanel;
  } // createConditionalPanel


  protected JPanel createMultiDinamicPanel(DynamicTreeNode modifyNode, OrderTreeNode father, OrderTreeNode brother) {

    // Create a conditional panel for father null
    // or a child conditional panel otherwise
    JPanel conditionalPanel = null;

    // A top-level dynamic order gets the panel with a leading NONE entry, while a child gets the
    // brother-aware child panel.
    if (father == null) {
      conditionalPanel = createConditionalPanel(modifyNode);
    } else {
      conditionalPanel = createChildConditionalPanel(DYNAMIC_ORDER_TYPE, modifyNode, father, brother);
    } // else

    // Create the separator line
    if (line2 == null) {
      line2 = new JLabel("");

      ImageIcon image = application.getImage("horizontalLine");
      line2.setBorder(BorderFactory.createMatteBorder(0, 0, 2, 0, image));
    } // if

    // Create all finding conditions labels
    findLbl = new JLabel(searchStr + ":");
    findLbl.setBackground(bgColor);
    findLbl.setForeground(fgColor);
    findLbl.setFont(df);
    correction1Lbl = new JLabel(application.getResourceString("ADJUSTATMENT_LABEL"));
    correction1Lbl.setBackground(bgColor);
    correction1Lbl.setForeground(fgColor);
    correction1Lbl.setFont(df);
    correction2Lbl = new JLabel(application.getResourceString("ADJUSTATMENT_LABEL"));
    correction2Lbl.setBackground(bgColor);
    correction2Lbl.setForeground(fgColor);
    correction2Lbl.setFont(df);
    tick1Lbl = new JLabel("tick");
    tick1Lbl.setBackground(bgColor);
    tick1Lbl.setForeground(fgColor);
    tick1Lbl.setFont(df);
    tick2Lbl = new JLabel("tick");
    tick2Lbl.setBackground(bgColor);
    tick2Lbl.setForeground(fgColor);
    tick2Lbl.setFont(df);
    overLbl = new JLabel(overStr + " " + application.getResourceString("LOWER_PZO_LABEL"));
    overLbl.setBackground(bgColor);
    overLbl.setForeground(fgColor);
    overLbl.setFont(df);

    // Create the dynamic conditions combo
    // depending on the father sign
    String[] dynCond = null;

    if (father == null) {
      dynCond = dynamicConditions; // Visualizza tutto
    } else if (father.getSign().equalsIgnoreCase(BUY_SIGN)) {
      dynCond = dynamicMaxConditions; // Visualizza solo il massimo
    } else {
      dynCond = dynamicMinConditions; // Visualizza solo il minimo
    } // else


    // Add the dynamic conditions to the combo
    if (dynamicCombo == null) {
      dynamicCombo = new RoundComboBox(dynCond, bgColor);
      dynamicCombo.setForeground(fgColor1);
      dynamicCombo.setFont(df);
    } else {

      dynamicCombo.removeAllItems();

      for (int i = 0; i < dynCond.length; i++) {
        dynamicCombo.addItem(dynCond[i]);
      } // for
    } // else

    // If we modify the dynamic node select an item if present
    if (modifyNode != null) {

      // Any find type other than FIND_MAX_TYPE selects the min condition.
      int temp = modifyNode.getFindType();

      if (temp == DynamicTreeNode.FIND_MAX_TYPE) {
        dynamicCombo.setSelectedItem(MAX_DYN_SIGN);
      } else {
        dynamicCombo.setSelectedItem(MIN_DYN_SIGN);
      } // else
    } // if

    dynamicCombo.setPreferredSize(new java.awt.Dimension(dynamicCombo.getPreferredSize().width + 3, 17));

    // Create the field to specified the number of ticks of the first adjustment
    ticks1Field = new RoundNumberField(application.getDecimal4digitFormat(), 4, "1234567890", bgColor, false);
    ticks1Field.setName("tick1");
    ticks1Field.setMinimumNumber(new Double(0));
    ticks1Field.setAllowMinimumNumber(false);
    ticks1Field.setAllowEmpty(true);
    ticks1Field.setInvalidColor(Color.lightGray);
    ticks1Field.setForeground(fgColor1);
    ticks1Field.setFont(df);
    // Both tick fields accept digits only and start at 1. Zero is refused when the order is
    // checked.
    ticks1Field.setNumber(new Integer(1));
    ticks1Field.setPreferredSize(new java.awt.Dimension(ticks1Field.getPreferredSize().width, 17));

    Number increment = new Integer(1);


    // Create the field to specified the number of ticks of the second adjustment
    snfTicks1 = new SpinNumberField(ticks1Field, increment,  java.awt.Color.lightGray, 4, bgColor);
    ticks2Field = new RoundNumberField(application.getDecimal4digitFormat(), 4, "1234567890", bgColor, false);
    ticks2Field.setName("tick1");
    ticks2Field.setMinimumNumber(new Double(0));
    ticks2Field.setAllowMinimumNumber(false);
    ticks2Field.setAllowEmpty(true);
    ticks2Field.setInvalidColor(Color.lightGray);
    ticks2Field.setForeground(fgColor1);
    ticks2Field.setFont(df);
    ticks2Field.setNumber(new Integer(1));
    ticks2Field.setPreferredSize(new java.awt.Dimension(ticks2Field.getPreferredSize().width, 17));

    snfTicks2 = 
      new SpinNumberField(ticks2Field, increment, java.awt.Color.lightGray, 4, bgColor);

    // Create the field to specified the price of the second adjustment
    priceLimitField = new RoundNumberField(decimalFormat, 6,"1234567890,.", bgColor, false);
    // The int 2 is appended as text, so the field name ends in "2".
    priceLimitField.setName(application.getResourceString("LIMIT_PRC_LABEL") + 2);
    priceLimitField.setAllowEmpty(true);
    priceLimitField.setMinimumNumber(new Double(0));
    priceLimitField.setAllowMinimumNumber(false);
    priceLimitField.setInvalidColor(Color.lightGray);
    priceLimitField.setForeground(fgColor1);
    priceLimitField.setFont(df);
    priceLimitField.setPreferredSize(new java.awt.Dimension(priceLimitField.getPreferredSize().width + 3, 17));

    increment = new Integer(1);

    if (anag != null) {
      // minimum tick size
      increment = (Number) anag.getFieldValue(9);
    } // if

    // Create the spin component
    snfPriceLimit = new SpinNumberField(priceLimitField, increment, priceTickDecoder,
                                        java.awt.Color.lightGray, 4, bgColor);

    // Setup the information in the modify node
    if (modifyNode != null) {

      if (modifyNode.getDynTicks1() != null) {
        ticks1Field.setNumber(modifyNode.getDynTicks1());
      } // if

      if (modifyNode.getDynTicks2() != null) {
        ticks2Field.setNumber(modifyNode.getDynTicks2());
      } // if

      if (modifyNode.getDynLimit2() != null) {
        priceLimitField.setNumber(modifyNode.getDynLimit2());
      } // if

    } // if
    else if ((lastPrice != null) && (modifyNode == null)) {
      // With lastPrice set, a new dynamic order starts with the second adjustment active. Since
      // both tick fields start at 1 and tick 2 must be lower, the entry is refused until tick 1 is
      // raised or the limit is cleared.
      priceLimitField.setNumber(lastPrice);
    } // else

    // Create the check-button for force order submission with market price
    checkBox = new JCheckBox(application.getResourceString("FORCE_TO_MKT_LABEL"));

    checkBox.setForeground(fgColor);
    checkBox.setBackground(bgColor);

    checkBox.setFont(df);

    if (modifyNode != null) {
      // The force-to-market flag is restored only when editing. A new order starts unchecked.
      checkBox.setSelected(modifyNode.getForceToMkt());
    } //if

    // Create a new conditional panel
    multiCondPanel = GraphicUtil.createPanelWithInsets(new Insets(0, 0, 0, 0));

    multiCondPanel.setBackground(bgColor);

    // Build the layout
    GridBagLayout gbl = new GridBagLayout();
    GridBagConstraints gbc = new GridBagConstraints();
    multiCondPanel.setLayout(gbl);

    gbc.insets = new Insets(3, 2, 3, 3);
    gbc.fill = GridBagConstraints.NONE;
    gbc.weightx = 0;
    gbc.anchor = GridBagConstraints.WEST;
    GraphicUtil.gblAdd(multiCondPanel, findLbl, gbc, 0, 0, 1, 1);
    gbc.insets = new Insets(3, 0, 3, 3);
    GraphicUtil.gblAdd(multiCondPanel, dynamicCombo, gbc, 1, 0, 1, 1);
    GraphicUtil.gblAdd(multiCondPanel, correction1Lbl, gbc, 2, 0, 1, 1);
    GraphicUtil.gblAdd(multiCondPanel, snfTicks1, gbc, 3, 0, 1, 1);
    GraphicUtil.gblAdd(multiCondPanel, tick1Lbl, gbc, 4, 0, 1, 1);

    gbc.insets = new Insets(3, 2, 3, 3);
    GraphicUtil.gblAdd(multiCondPanel, overLbl, gbc, 0, 1, 1, 1);
    gbc.insets = new Insets(3, 0, 3, 3);

    GraphicUtil.gblAdd(multiCondPanel, snfPriceLimit, gbc, 1, 1, 1, 1);
    GraphicUtil.gblAdd(multiCondPanel, correction2Lbl, gbc, 2, 1, 1, 1);
    GraphicUtil.gblAdd(multiCondPanel, snfTicks2, gbc, 3, 1, 1, 1);
    GraphicUtil.gblAdd(multiCondPanel, tick2Lbl, gbc, 4, 1, 1, 1);

    GraphicUtil.gblAdd(multiCondPanel, checkBox, gbc, 0, 2, 3, 1);   
    
    // The the three main part in a simple panel
    multiconditionalPanel = GraphicUtil.createPanelWithInsets(new Insets(0, 0, 0, 0));

    multiconditionalPanel.setBackground(bgColor);
    multiconditionalPanel.setLayout(new BorderLayout(0, 0));
    multiconditionalPanel.add("Center", line2);
    multiconditionalPanel.add("North", conditionalPanel);
    multiconditionalPanel.add("South", multiCondPanel);

    return multiconditionalPanel;
  } // createMultiDinamicPanel



  /**
   * Create a panel for the entry of a simple order or multiDynamic order
   * (these orders are the level one node in the dynamic tree)
   *
   * @param orderType the type of the order (Order or Dynamic)
   * @param modifyNode null if this is a new order and not the modification
   *	of an existing one
   *
   * @return the JPanel
   */
  protected JPanel createOrderPanel(int orderType,
                                    OrderTreeNode modifyNode) {

    // Save the variable to know what order we are inserting
    actualOrderType = orderType;
    // As in the child panel, the shared buttons read these fields instead of the parameters.
    modifyOrderNode = modifyNode;

    // save the last node for comparison with the new
    oldSelectedNode = null;

    orderEntryPanel = GraphicUtil.createPanelWithInsets(new Insets(0, 0, 0, 0));
    orderEntryPanel.setLayout(new BorderLayout(0, 0));

    // Create order panel only if trading data is available
    if (stockTrading != null) {

      // Create the upper panel with the conditional part
      JPanel conditionalPanel = null;
      // condOrderParam pairs with the leading NONE entry of createConditionalPanel.
      actualConditions = condOrderParam;

      if (orderType == DYNAMIC_ORDER_TYPE) {
        conditionalPanel = createMultiDinamicPanel((DynamicTreeNode) modifyNode, null, null);
      } else {
        conditionalPanel = createConditionalPanel(modifyNode);
      } // else

      if (line == null) {
        line = new JLabel("");
        ImageIcon image = application.getImage("horizontalLine");
        line.setBorder(BorderFactory.createMatteBorder(0, 0, 2, 0, image));
      } // if

      // Create the buy sell  combo (if not exist); if this is a modify
      // the combo is set by the value of the node
      int comboIndex = 0;

      if (modifyNode != null) {
        // Index 1 is the sell entry, and every other sign selects buy.
        comboIndex = (modifyNode.getSign().equalsIgnoreCase(SELL_SIGN) ? 1 : 0);
      } // if

      if (signCombo == null) {
        String buy = "<html><font size=-2 face=arial color=#CC3300>" +  BUY_SIGN + "</font>";
        String sell = "<html><font size=-2 face=arial color=#009900>" + SELL_SIGN + "</font>";
        signCombo = new RoundComboBox(new Object[] { buy, sell }, bgColor);
        signCombo.setFont(df);
      } else {
        // Re-enabled because a child panel leaves the shared combo disabled.
        signCombo.setEnabled(true);
      } // else

      signCombo.setSelectedIndex(comboIndex);

      // Create quantity field, spin field and combo

      quantityField = new RoundNumberField(application.getDecimal2digitFormat(), 6, "1234567890,.", bgColor, false);

      quantityField.setName(application.getResourceString("LONG_QTA_LABEL"));
      quantityField.setMinimumNumber(new Double(0));
      quantityField.setAllowMinimumNumber(false);
      quantityField.setAllowEmpty(false);
      quantityField.setInvalidColor(Color.lightGray);

      if ((modifyNode != null) && (modifyNode.getQuantity() != null)) {

        quantityField.setNumber(modifyNode.getQuantity());

        // The quantity is locked when the edited node has more than one child.
        if (modifyNode.getChildCount() > 1) {
          quantityField.setEnabled(false);
        } // if
      } else if (anag != null) {
        quantityField.setNumber(application.getUserSetup().getDefultQuantityFromAnag(anag));
      } // if

      quantityField.setForeground(fgColor1);
      quantityField.setFont(df);
      quantityField.setPreferredSize(new java.awt.Dimension(quantityField.getPreferredSize().width, 17));


      Number increment = new Integer(1);

      if (anag != null) {
        // The quantity spin step comes from the user setup for this instrument.
        increment = application.getUserSetup().getAddedQuantityFromAnag(anag);
      } // if

      // Create the spin component
      snfQuantity = new SpinNumberField(quantityField, increment, 
        java.awt.Color.lightGray, 4, bgColor);


      String items[];

      if (quantityCombo == null) {
        quantityCombo = new RoundComboBox(new String[] { "" }, bgColor);
        quantityCombo.setForeground(fgColor1);
        quantityCombo.setFont(df);
      } else {
        // The reused combo is refilled, and the empty first entry is restored for the index-1
        // mapping.
        quantityCombo.removeAllItems();
        quantityCombo.addItem("");
      } // else

      items = stockTrading.getNoVisQuantityParameters();

      for (int i = 0; (items != null) && (i < items.length); i++) {

        String desc = application.getResourceString(items[i]);
        quantityCombo.addItem((desc != null) ? desc : items[i]);
      } // while

      if ((modifyNode != null) && (modifyNode.getQuantityParam() != null)) {
        String desc = application.getResourceString(modifyNode.getQuantityParam());
        quantityCombo.setSelectedItem((desc != null) ? desc : modifyNode.getQuantityParam());
      } // if

      quantityCombo.setPreferredSize(new java.awt.Dimension(quantityCombo.getPreferredSize().width + 3, 17));

      priceField = new RoundNumberField(decimalFormat, 6, "1234567890,.", bgColor, false);

      priceField.setName(application.getResourceString("LONG_PZO_LABEL"));

      // It is possible to insert a price not filled
      priceField.setAllowEmpty(true);

      // the price is a positive values with minimum 0 that is not acceptable
      priceField.setMinimumNumber(new Double(0));
      priceField.setAllowMinimumNumber(false);
      priceField.setInvalidColor(Color.lightGray);
      priceField.setForeground(fgColor1);
      priceField.setFont(df);
      priceField.setPreferredSize(new java.awt.Dimension(priceField.getPreferredSize().width, 17));

      if ((modifyNode != null) && (modifyNode.getPrice() != null) && (modifyNode.getPrice().doubleValue() != 0)) {
        priceField.setNumber(modifyNode.getPrice());
      } else if ((lastPrice != null) && (modifyNode == null)) {
        priceField.setNumber(lastPrice);
      } // else

      increment = new Integer(1);

      if (anag != null) {
        // minimum tick size
        increment = (Number) anag.getFieldValue(9);
      } // if

      snfPrice = new SpinNumberField(priceField, increment, priceTickDecoder,
                                     java.awt.Color.lightGray, 4, bgColor);

      items = stockTrading.getPriceParameters();

      priceCombo = new RoundComboBox(bgColor);

      for (int i = 0; (items != null) && (i < items.length); i++) {

        String desc = application.getResourceString(items[i]);
        priceCombo.addItem((desc != null) ? desc : items[i]);
      } // for

      priceCombo.setForeground(fgColor1);
      priceCombo.setFont(df);
      priceCombo.setPreferredSize(new java.awt.Dimension(priceCombo.getPreferredSize().width + 3, 17));

      if ((modifyNode != null) && (modifyNode.getPriceParam() != null)) {

        String desc = application.getResourceString(modifyNode.getPriceParam());
        desc = (desc != null) ? desc : modifyNode.getPriceParam();
        priceCombo.setSelectedItem(desc);
      } else {
        priceCombo.setSelectedItem(application.getResourceString("LDP"));
      } // else

      JButton performBtn = null;

      // Create cancel button if is not already defined
      if (cancelBtn == null) {
        createCancelButton();
      } // if

      // Create the Modify / Add button (if not exist);
      // the listener depends on the type of operation we need to perform
      if (modifyNode != null) {

        if (modifyBtn == null) {
          modifyBtn = GraphicUtil.createGradientTextButton(df, application.getResourceString("MODIFY_LABEL"), bgColor);
          modifyBtn.setPreferredSize(new java.awt.Dimension(73 +
                application.getFontSize().intValue(), 18));
          modifyBtn.addActionListener(new ActionListener() {

              public void actionPerformed(ActionEvent e) {

                OrderTreeNode node =
                  checkModifyOrderParam(modifyOrderNode);

                if (node != null) {
                  dynamicTree.modifyNode(node);

                  removeOrderPanel();

                  actualOrderType = -1;
                  oldSelectedNode = null;
                  modifyOrderNode = null;
                } // if
              }
            });
        } // if

        performBtn = modifyBtn;
      } else {

        // See the Add button in createOrderChildPanel: only the first method to run installs the
        // listener.
        if (addBtn == null) {
          addBtn = GraphicUtil.createGradientTextButton(df, application.getResourceString("ADD_LABEL"), bgColor);
          addBtn.setPreferredSize(new java.awt.Dimension(73 +
                application.getFontSize().intValue(), 18));
          addBtn.addActionListener(new ActionListener() {

              public void actionPerformed(ActionEvent e) {

                String orderName = null;
                int orderType = 0;

                if (actualOrderType == ORDER_TYPE) {
                  orderName = rendererDelegator.ORDER_NAME;
                  orderType = ORDER_TYPE;
                } else {
                  orderName = rendererDelegator.DYNAMIC_ORDER_NAME;
                  orderType = DYNAMIC_ORDER_TYPE;
                } // if

                // Verify if we can insert the node in the tree
                if (checkNodeInsert()) {

                  OrderTreeNode node = checkOrderParam(orderName,
                                                       orderType);

                  if (node != null) {
                    dynamicTree.addOrderNode(node);
                    removeOrderPanel();

                    actualOrderType = -1;
                    oldSelectedNode = null;
                  } // if
                } // if
              }
            });
        } // if

        performBtn = addBtn;
      } // else

      // The labels of quantity and price
      qta = new JLabel(application.getResourceString("LOWER_QTA_LABEL"));
      qta.setBackground(bgColor);
      qta.setFont(df);
      qta.setForeground(fgColor);
      pzo = new JLabel(application.getResourceString("LOWER_PZO_LABEL"));
      pzo.setBackground(bgColor);
      pzo.setForeground(fgColor);
      pzo.setFont(df);

      // The lower panel of the order conditions
      orderPanel = GraphicUtil.createPanelWithInsets(new Insets(2, 0, 0, 0));
      orderPanel.setBackground(bgColor);

      GridBagLayout gbl = new GridBagLayout();
      GridBagConstraints gbc = new GridBagConstraints();
      orderPanel.setLayout(gbl);
      gbc.insets = new Insets(3, 0, 3, 3);
      gbc.fill = GridBagConstraints.NONE;
      gbc.weightx = 0.0;
      gbc.anchor = GridBagConstraints.WEST;
      gbc.insets = new Insets(3, 0, 3, 5);
      GraphicUtil.gblAdd(orderPanel, signCombo, gbc, 0, 0, 1, 1);
      GraphicUtil.gblAdd(orderPanel, qta, gbc, 1, 0, 1, 1);
      GraphicUtil.gblAdd(orderPanel, snfQuantity, gbc, 2, 0, 1, 1);
      GraphicUtil.gblAdd(orderPanel, quantityCombo, gbc, 3, 0, 1, 1);
      GraphicUtil.gblAdd(orderPanel, pzo, gbc, 1, 1, 1, 1);
      GraphicUtil.gblAdd(orderPanel, snfPrice, gbc, 2, 1, 1, 1);
      GraphicUtil.gblAdd(orderPanel, priceCombo, gbc, 3, 1, 1, 1);
      GraphicUtil.gblAdd(orderPanel, cancelBtn, gbc, 0, 2, 1, 1);

      GraphicUtil.gblAdd(orderPanel, performBtn, gbc, 3, 2, 1, 1);


      // The three main panels
      JPanel panel3 =
        GraphicUtil.createPanelWithInsets(new Insets(1, 1, 1, 1));
      panel3.setLayout(new BorderLayout(0, 0));
      panel3.setBackground(bgColor1);
      panel3.add("North", conditionalPanel);
      panel3.add("Center", line);
      panel3.add("South", orderPanel);

      panel3.setBorder(BorderFactory.createLineBorder(fgColor, 1));
      panel4 = GraphicUtil.createPanelWithInsets(new Insets(2, 2, 2, 2));
      panel4.setLayout(new BorderLayout(0, 2));

      String labelString = null;
      ImageIcon labelImage = null;


      if (orderType == DYNAMIC_ORDER_TYPE) {
        labelString = rendererDelegator.DYNAMIC_ORDER_NAME;
        labelImage = application.getImage("dinamico");
      } else if (orderType == ORDER_TYPE) {
        labelString = rendererDelegator.ORDER_NAME;
        labelImage = application.getImage("ordine");
      } // else if

      orderTypeLbl = new JLabel(labelString);
      orderTypeLbl.setIcon(labelImage);
      orderTypeLbl.setForeground(fgColor);
      panel4.add("North", orderTypeLbl);
      panel4.add("Center", panel3);

      panel4.setBackground(bgColor1);
      orderEntryPanel.add("North", panel4);
    } // if

    panel2C = new JPanel();

    panel2C.setBackground(bgColor1);
    orderEntryPanel.add("Center", panel2C);
    orderEntryPanel.setBackground(bgColor1);

    return orderEntryPanel;
  } // createOrderPanel



  /**
   * Open a modify panel for the modification of an order.
   *
   * @param node the node that has to be modified
   */
  protected void modifyOrder(TreeNode node) {

    TreeNode parent = node.getParent();
    OrderTreeNode child = (OrderTreeNode) node;

    if ((node != null) && (parent != null)) {

      // A node under another order is edited in the child panel, with its sign and quantity bound
      // to the father. A node under the root is edited in the top-level panel.
      if (parent instanceof OrderTreeNode) {

        OrderTreeNode father = (OrderTreeNode) parent;
        addModifyOrderPanel(child, father);
      } else {
        addModifyOrderPanel(child, null);
      } // else
    } // if
  } // modifyOrder



  /**
   *   Check if we can insert an order as selected in the type (order o dynamic).
   *   If this is possible than open the correct panel to perform the operation
   *   with the selected parent if needed
   *
   * @param type the order type
   */
  protected void performOrder(int type) {

    DefaultMutableTreeNode node = checkNodeSelection(type);

    if (node != null) {

      // A selected order node becomes the father of the new order. The root or no selection gives
      // a top-level order.
      if (node instanceof OrderTreeNode) {
        addOrderPanel(type, (OrderTreeNode) node);
      } else {
        addOrderPanel(type, null);
      } // else
    } // if
  } // performOrder



  /**
   * Check if we can insert or modify the tree
   * because the instrument is selected and the tree and orderPanel are in a usable state
   *
   * @param type the order type (dynamic of simplex)
   *
   * @return the node to use (null if we can't)
   */
  protected DefaultMutableTreeNode checkNodeSelection(int type) {

    // Verify if there is an istrument selected
    if (stockInstrumentId == null) {

      application.showMessageDialog(application.getResourceString("COND6_WARNING"),
                           null, new Dimension(200, 80));

      return null;
    } // if

    // A dynamic node can not have children
    DefaultMutableTreeNode node = dynamicTree.getSelectedOrderNode();

    // This check, together with initOrdersTable, keeps dynamic nodes from ever becoming fathers.
    if (node instanceof DynamicTreeNode) {

      application.showMessageDialog(application.getResourceString("COND22_WARNING"),
                           null, new Dimension(220, 80));

      return null;
    } // if

    // If the order panel is opened ask the user if
    // he want to remove it (and cancel his progression)
    if (actualOrderType < 0) {
      // actualOrderType is negative exactly when no order panel is open. Only an open panel needs
      // the discard confirmation.
      return node;
    } // if

    boolean result = application.showOptionDialog(this,
                                      application.getResourceString("COND9_WARNING"),
                                      application.getResourceString("WARNING_LABEL"), 
                                      new Dimension(220, 80));

    if (result) {
      return node;
    } else {
      return null;
    } // else
  } // checkNodeSelection


  protected boolean checkNodeInsert() {
    
    // Verify if there is an istrument selected
    if (stockInstrumentId == null) {

      application.showMessageDialog(application.getResourceString("COND6_WARNING"),
                           null, new Dimension(200, 80));

      return false;
    } // if

    // Verify the depth of the selected node and if it changed
    DefaultMutableTreeNode node = dynamicTree.getSelectedOrderNode();
    OrderTreeNode node1 = null;
    boolean enableOrderType = true;

    if ((node != null) && (node instanceof OrderTreeNode)) {

      node1 = (OrderTreeNode) node;
      enableOrderType = false;
    } // if

    // Level 0 is the root and level 1 a top-level order. Selecting anything deeper is refused, so
    // new orders land at most on level 2.
    int depth = node.getLevel();

    if (depth > 1) {

      application.showMessageDialog(application.getResourceString("COND10_WARNING"),
                           null, new Dimension(200, 80));

      return false;
    } // if

    // oldSelectedNode is the node the open panel was built for. If the selection moved to another
    // order since then, the user must confirm inserting under the new one.
    if ((node1 != null) && (!node1.equals(oldSelectedNode))) {

      boolean result = application.showOptionDialog(
                           this,
                           application.getResourceString("COND11_WARNING"),
                           application.getResourceString("WARNING_LABEL"),
                           new Dimension(300, 100));

      if (!result) { 
        return false;
      }
    } // if
    
    // Count the children of the selected node
    Enumeration e = node.children();
    int count = 0;

    while (e.hasMoreElements()) {

      count++;
      e.nextElement();
    } // while

    // All children are counted, leaf rows included. The root takes at most 2 and an order node at
    // most 3, so a third child under the root is refused.
    int limit = 3;

    if (node.isRoot()) {
      limit = 2;
    } // if

    if (count >= limit) {

      application.showMessageDialog(application.getResourceString("COND12_WARNING"), 
                           null, new Dimension(200, 80));

      return false;
    } // if

    return true;
  } // checkNodeInsert


  /**
   * Check if all parameters are selected and create the node.
   *
   * @param orderName the node name
   * @param orderType the order type
   *
   * @return the new node or null
   */
  public OrderTreeNode checkOrderParam(String orderName, int orderType) {

    OrderTreeNode result = null;

    try {

      if ((stockInstrumentId == null) || (stockTrading == null)) {
        return null;
      } // if

      int quantity = 0;
      double price = 0;
      double trigPrice = 0;

      // Check quantity
      quantityField.check();
      // intValue drops the fraction, so a quantity of 10.75 becomes 10.
      quantity = quantityField.getNumber().intValue();

      // Check all the price present and enabled
      if (priceField.isEnabled()) {

        // A disabled price field is not read and the price stays 0.
        priceField.check();
        price = (priceField.getNumber() == null) ? 0
                                                 : priceField.getNumber()
                                                   .doubleValue();
      } // if

      // A disabled trigger price field is not read, and a blank one counts as 0.
      if (conditionPrcField.isEnabled()) {

        conditionPrcField.check();

        Number prc = conditionPrcField.getNumber();

        if (prc != null) {
          trigPrice = prc.doubleValue();
        } // if
      } // if

      // Find the trigger parameters
      // Symbol, instruments, type and params
      String trigParameter = null;
      String trigDBParameter = null;
      int index = conditionalCombo.getSelectedIndex();

      // The combo built by createConditionalPanel starts with NONE, which is not in
      // condOrderParam. Combo index i therefore maps to element i-1. Example: combo [none, A, B]
      // with B selected (index 2) gives condOrderParam[1] = B. Index 0 means no trigger.
      if (actualConditions == condOrderParam) {

        if (index != 0) {

          trigParameter = (String) conditionalCombo.getSelectedItem();

          trigDBParameter = (String) actualConditions.elementAt(index - 1);
        } // if
      } else if ((actualConditions == condMaxNoneParam) ||
                   (actualConditions == condMinNoneParam)) {

        // The None vectors already hold NONE at position 0, so the combo index maps to the same
        // element. Index 0 still means no trigger.
        if (index != 0) {

          trigParameter = (String) conditionalCombo.getSelectedItem();
          trigDBParameter = (String) actualConditions.elementAt(index);
        } // if
      } else {

        // The plain Min and Max vectors hold no NONE entry, so a trigger is always taken. This is
        // the case for a child that has a brother and for a plain child order.
        trigParameter = (String) conditionalCombo.getSelectedItem();

        trigDBParameter = (String) actualConditions.elementAt(index);
      } // else

      // The trigger condition and the trigger price must be given together or both left out. A
      // condition with price 0 and a price without a condition are both refused.
      if ((trigParameter != null) && (trigPrice == 0)) {
        throw new ApplicationException(668007L);
      } else if ((trigParameter == null) && (trigPrice != 0)) {
        throw new ApplicationException(668006L);
      } // if

      String temp = coditionItem.getText();
      DataI trigAnag = null;

      // An empty condition symbol means the trigger is on the panel's own instrument.
      if ((temp != null) && (temp.length() > 0)) {

        trigAnag = application.getStockAnagManager().getRowAnagFromSymbol(
          temp.trim().toUpperCase());
      } else {
        trigAnag = anag;
      } // else

      // The typed condition symbol could not be resolved. The text is passed on so the warning can
      // show it.
      if (trigAnag == null) {
        throw new ApplicationException(666702L,
          new Object[] { temp });
      } // if

      // symbol and instrument id
      String trigSymbol =
        (String) trigAnag.getFieldValue(1);
      String trigInstrument =
        (String) trigAnag.getFieldValue(0);

      // Find the quantity and price parameters
      String quantityParameter = null;
      index = quantityCombo.getSelectedIndex();

      // The quantity combo starts with an empty entry meaning "no parameter", so combo index i
      // maps to getNoVisQuantityParameters()[i-1].
      if (index != 0) {
        quantityParameter =
          stockTrading.getNoVisQuantityParameters()[index - 1];
      } // if

      // The price combo has no leading entry, so its index maps directly into
      // getPriceParameters(). Both must keep the same order.
      String priceParameter =
        stockTrading.getPriceParameters()[priceCombo.getSelectedIndex()];

      // ECO and MTL require the price to be left at 0, and every other price parameter requires a
      // non-zero price. Example: MTL with price 10 is refused with 666909, and LDP with no price
      // with 666908.
      if (!priceParameter.equals("ECO") && !priceParameter.equals("MTL") &&
            (price == 0)) {
        throw new ApplicationException(666908L, new Object[] { application.getResourceString("LONG_PZO_LABEL")});
      } // if 

      if (priceParameter.equals("ECO") && (price != 0)) {
        throw new ApplicationException(666909L, new Object[] { application.getResourceString("LONG_PZO_LABEL")});
      } // if 

      if (priceParameter.equals("MTL") && (price != 0)) {
        throw new ApplicationException(666909L, new Object[] { application.getResourceString("LONG_PZO_LABEL")});
      } // if 

      // se la quantity param e non none allora
      // il price param deve essere diverso da MTL
      if ((quantityParameter != null) &&
          !quantityParameter.equals("") && 
          !quantityParameter.equals("none") &&
          priceParameter.equals("MTL")) {
        throw new ApplicationException(668016L);        
      } // if

      // Combo index 0 is the buy entry and index 1 the sell entry, as built in the panel methods.
      String sign = (signCombo.getSelectedIndex() == 0) ? BUY_SIGN
                                                        : SELL_SIGN;

      // A plain order stops here, and none of the dynamic fields are read.
      if (orderType == ORDER_TYPE) {
        return new OrderTreeNode(orderName, dynamicTree.getModel(),
                                 orderType, trigParameter, 
                                 trigDBParameter, new Double(trigPrice),
                                 trigSymbol, trigInstrument, sign,
                                 new Integer(quantity), quantityParameter,
                                 new Double(price), priceParameter);
      } // if

      String selectDynCond = (String) dynamicCombo.getSelectedItem();

      // A null selection means the dynamic combo has no entries.
      if (selectDynCond == null) {
        throw new ApplicationException(668008L, new Object[] {"dynamic condition"});
      } // if

      String[] dynamicConds = null;
      int findType = -1;
      String dynSign1 = trigDBParameter;
      Double dynLimit1 = new Double(trigPrice);
      Double dynTicks1 = null;
      String dynSign2 = null;
      Double dynLimit2 = null;
      Double dynTicks2 = null;

      // Check the first adjustment information
      ticks1Field.check();

      double tickNum = (ticks1Field.getNumber() == null) ? 0
                                                         : ticks1Field
                                                           .getNumber()
                                                           .doubleValue();

      // A blank first tick field counts as 0 and is refused. At least one tick of adjustment is
      // required.
      if (tickNum == 0) {
        throw new ApplicationException(666908L,
          new Object[] { application.getResourceString("ADJUSTATMENT_LABEL") + 1 });        
      } // if

      // The descriptions read like "<searchStr> <condition> <adjStr>5 ticks". dynamicConds[1]
      // stays null when there is no second adjustment. The tick field takes digits only, so the
      // int cast does not lose a fraction.
      dynamicConds = new String[2];
      dynamicConds[0] = searchStr + " " + selectDynCond + " " + adjStr + (int) tickNum +
        " ticks";

      if (selectDynCond.equals(MAX_DYN_SIGN)) {
        findType = DynamicTreeNode.FIND_MAX_TYPE;
      } else {
        findType = DynamicTreeNode.FIND_MIN_TYPE;
      } // if

      boolean force = checkBox.isSelected(); // Force to Mkt condition
      dynTicks1 = new Double(tickNum);

      // Check the second adjustment: its ticks must be
      // fewer than the ticks of the first
      priceLimitField.check();

      double priceLimit =
        (priceLimitField.getNumber() == null) ? 0
                                              : priceLimitField.getNumber()
                                                .doubleValue();

      // A blank or zero price limit disables the second adjustment, and ticks2Field is then not
      // checked.
      if (priceLimit != 0) {

        ticks2Field.check();

        double ticksNum2 = (ticks2Field.getNumber() == null) ? 0
                                                             : ticks2Field
                                                               .getNumber()
                                                               .doubleValue();

        if (ticksNum2 == 0) {
          throw new ApplicationException(666908L,
            new Object[] { application.getResourceString("ADJUSTATMENT_LABEL") + 2 });        
        } // if

        // Example: tick 1 = 5 with tick 2 = 3 is accepted, while 5 with 5 or 5 with 6 is refused.
        if (ticksNum2 >= tickNum) {
          throw new ApplicationException(666906L, new Object[] {""});          
        } // if

        dynamicConds[1] = overStr + " " + priceLimit + " " + adjStr + (int) ticksNum2 +
          " ticks";
        // The second adjustment reuses the sign of the first.
        dynSign2 = dynSign1;
        dynLimit2 = new Double(priceLimit);
        dynTicks2 = new Double(ticksNum2);
      }

      // A dynamic node gets null for the plain trigger code and price. Its trigger lives in
      // dynSign1 and dynLimit1, and dynLimit1 is 0.0 when no trigger was set.
      return new DynamicTreeNode(orderName, dynamicTree.getModel(),
                                 orderType, trigParameter,
                                 null, null, trigSymbol,
                                 trigInstrument, sign,
                                 new Integer(quantity),
                                 quantityParameter, new Double(price),
                                 priceParameter, dynamicConds, findType,
                                 dynSign1, dynLimit1, dynTicks1, dynSign2,
                                 dynLimit2, dynTicks2, force);
    } // try
    catch (ApplicationException e) {

      String text = null;

      // These codes carry the field name as their first parameter, which BAD_FORMAT_WARNING shows.
      // Codes not listed here, including 668006 and 668007, go to handleException.
      if ((e.getErrorCode() == 666908L) ||
            (e.getErrorCode() == 666907L) ||
            (e.getErrorCode() == 666905L) ||
            (e.getErrorCode() == 666903L)) {
        text = application.getResourceStringParameter("BAD_FORMAT_WARNING", 
          e.getErrorParameters()[0]);
        application.showMessageDialog(text);
      } // if
      else if (e.getErrorCode() == 666906L) {
        text = application.getResourceStringMultiParameter("COND23_WARNING",
          new Object[] { "tick 2", "tick 1" });
        application.showMessageDialog(text);
      } // else if
      else if (e.getErrorCode() == 666909L) {
        text = application.getResourceString("PRC2_WARNING");
        application.showMessageDialog(text);
      } // else if
      else if (e.getErrorCode() == 666900L) {
        text = application.getResourceString("DATE6_WARNING");
        application.showMessageDialog(text);
      } // else if
      else if (e.getErrorCode() == 666902L) {
        text = application.getResourceString("DATE7_WARNING");
        application.showMessageDialog(text);
      } // else if
      else if (e.getErrorCode() == 668008L) {
        text = application.getResourceString("COND24_WARNING");
        application.showMessageDialog(text);
      } // else if
      else if (e.getErrorCode() == 666702L) {
        text = application.getResourceStringParameter("CODE1_WARNING",
            e.getErrorParameters()[0]);
        application.showMessageDialog(text);
      } // else if
      else if (e.getErrorCode() == 668016L) {
        application.showMessageDialog(application.getResourceString("MTL_NOT_COMPATIBLE_WARNING"),
                                      application.getResourceString("WARNING_LABEL"),
                                      new Dimension(300, 90));
      } // else if
      else {
        application.handleException(e);
      } // else

      // Null tells the Add handler to keep the panel open and leave the tree unchanged.
      return null;
    } // catch
  } // checkOrderParam


  /**
   * Check if all parameters are selected and update the node.
   *
   * @param node the node to modify
   *
   * @return the modified node or null
   */
  public OrderTreeNode checkModifyOrderParam(OrderTreeNode node) {

    try {

      // This runs the same validation as checkOrderParam. The given node is changed only after
      // every check has passed, so a refused edit leaves it as it was.
      if ((stockInstrumentId == null) || (stockTrading == null)) {
        return null;
      } // if

      int quantity = 0;
      double price = 0;
      double trigPrice = 0;

      // Check quantity
      quantityField.check();
      quantity = quantityField.getNumber().intValue();

      // Check all the price present and enabled
      if (priceField.isEnabled()) {

        priceField.check();
        price = (priceField.getNumber() == null) ? 0
                                                 : priceField.getNumber()
                                                   .doubleValue();
      } // if

      if (conditionPrcField.isEnabled()) {

        conditionPrcField.check();

        Number prc = conditionPrcField.getNumber();

        if (prc != null) {
          trigPrice = prc.doubleValue();
        } // if
      } // if

      // Find the trigger parameters
      // Symbol, instruments, type and params
      String trigParameter = null;
      String trigDBParameter = null;
      int index = conditionalCombo.getSelectedIndex();

      if (actualConditions == condOrderParam) {

        if (index != 0) {

          trigParameter = (String) conditionalCombo.getSelectedItem();

          trigDBParameter = (String) actualConditions.elementAt(index - 1);
        } // if
      } else if ((actualConditions == condMaxNoneParam) ||
                   (actualConditions == condMinNoneParam)) {

        if (index != 0) {

          trigParameter = (String) conditionalCombo.getSelectedItem();
          trigDBParameter = (String) actualConditions.elementAt(index);
        } // if
      } else {

        trigParameter = (String) conditionalCombo.getSelectedItem();

        trigDBParameter = (String) actualConditions.elementAt(index);
      } // else

      if ((trigParameter != null) && (trigPrice == 0)) {
        throw new ApplicationException(668007L);
      } else if ((trigParameter == null) && (trigPrice != 0)) {
        throw new ApplicationException(668006L);
      } // if

      String temp = coditionItem.getText();
      DataI trigAnag = null;

      if ((temp != null) && (temp.length() > 0)) {

        trigAnag = application.getStockAnagManager().getRowAnagFromSymbol(
          temp.trim().toUpperCase());
      } else {
        trigAnag = anag;
      } // else

      if (trigAnag == null) {
        throw new ApplicationException(666702L,
          new Object[] { temp });
      } // if

      // symbol and instrument id
      String trigSymbol =
        (String) trigAnag.getFieldValue(1);
      String trigInstrument =
        (String) trigAnag.getFieldValue(0);

      // Find the quantity and price parameters
      String quantityParameter = null;
      index = quantityCombo.getSelectedIndex();

      if (index != 0) {
        quantityParameter =
          stockTrading.getNoVisQuantityParameters()[index - 1];
      } // if

      String priceParameter =
        stockTrading.getPriceParameters()[priceCombo.getSelectedIndex()];

      if (!priceParameter.equals("ECO") && !priceParameter.equals("MTL") &&
            (price == 0)) {
        throw new ApplicationException(666908L ,new Object[] {  application.getResourceString("LONG_PZO_LABEL")});
      } // if

      if (priceParameter.equals("ECO") && (price != 0)) {
        throw new ApplicationException(666909L, new Object[] {application.getResourceString("LONG_PZO_LABEL")});
      } //if

      if (priceParameter.equals("MTL") && (price != 0)) {
        throw new ApplicationException(666909L, new Object[] {application.getResourceString("LONG_PZO_LABEL")});
      } // if 

      if ((quantityParameter != null) &&
          !quantityParameter.equals("") && 
          !quantityParameter.equals("none") &&
          priceParameter.equals("MTL")) {
        throw new ApplicationException(668016L);        
      } // if

      // checks of the dynamic node
      String[] dynamicConds = null;
      Double dynTicks1 = null;
      Double dynLimit2 = null;
      Double dynTicks2 = null;
      int findType = 0;

      // Dynamic fields are read only for a dynamic node. For a plain order they may still hold
      // values from an earlier panel.
      if (node.getOrderType() == DYNAMIC_ORDER_TYPE) {

        // Check the dynamic combo and node
        String selectDynCond = (String) dynamicCombo.getSelectedItem();

        if (selectDynCond != null) {

          // Check the first adjustment information
          ticks1Field.check();

          // A blank first tick field counts as 0 and is refused, as on insertion.
          double tickNum = (ticks1Field.getNumber() == null) ? 0
                                                             : ticks1Field
                                                               .getNumber()
                                                               .doubleValue();

          if (tickNum == 0) {
            throw new ApplicationException(666908L, 
              new Object[] { application.getResourceString("ADJUSTATMENT_LABEL") + 1 });
          } // if

          dynTicks1 = new Double(tickNum);

          dynamicConds = new String[2];

          if (selectDynCond.equalsIgnoreCase(MAX_DYN_SIGN)) {
            findType = DynamicTreeNode.FIND_MAX_TYPE;
          } else {
            findType = DynamicTreeNode.FIND_MIN_TYPE;
          } // if

          dynamicConds[0] = searchStr + " " + selectDynCond + " " + adjStr + (int) tickNum +
            " ticks";

          // Check the second adjustment: its ticks must be
          // fewer than the ticks of the first
          priceLimitField.check();

          double priceLimit =
            (priceLimitField.getNumber() == null) ? 0
                                                  : priceLimitField.getNumber()
                                                  .doubleValue();

          // dynLimit2 is a local value. If the tick checks below throw, nothing reaches the node.
          if (priceLimit != 0) {

            dynLimit2 = new Double(priceLimit);

            ticks2Field.check();

            double ticksNum2 =
              (ticks2Field.getNumber() == null) ? 0
                                                : ticks2Field.getNumber()
                                                  .doubleValue();

            if (ticksNum2 == 0) {
              throw new ApplicationException(666908L, 
                new Object[] {  application.getResourceString("ADJUSTATMENT_LABEL") + 2});
            } // if

            if (ticksNum2 >= tickNum) {
              throw new ApplicationException(666906L,
                new Object[] { "" });
            } // if

            dynTicks2 = new Double(ticksNum2);
            dynamicConds[1] = overStr + " " + priceLimit + " " + adjStr +
              (int) ticksNum2 + " ticks";
          } // if
        } // if
        else if (node.getOrderType() == DYNAMIC_ORDER_TYPE) {
          throw new ApplicationException(
            668008L,
            new Object[] { "dynamic condition" });
        } // else
      } // if

      String sign = (signCombo.getSelectedIndex() == 0) ? BUY_SIGN
                                                        : SELL_SIGN;

      node.setTrigerParam(trigParameter);
      // A dynamic node keeps its trigger in dynSign1 and dynLimit1, so the plain trigger code and
      // price are set to null. A plain order keeps them.
      node.setTrigerDBParam((node.getOrderType() == DYNAMIC_ORDER_TYPE) ? null
                                                                        : 
                            trigDBParameter);
      node.setTrigerPrice((node.getOrderType() 
                            == DYNAMIC_ORDER_TYPE) ? null
                                                                        : new Double(trigPrice));
      node.setTrigerSymbol(trigSymbol);
      node.setTrigerInstrument(trigInstrument);
      node.setSign(sign);
      node.setQuantity(new Integer(quantity));
      node.setQuantityParam(quantityParameter);
      node.setPrice(new Double(price));
      node.setPriceParam(priceParameter);

      // An order type of DYNAMIC_ORDER_TYPE is taken to mean the node is a DynamicTreeNode, and
      // the casts below rely on it. Without a second adjustment, dynLimit2 and dynTicks2 are set
      // back to null.
      if (node.getOrderType() == DYNAMIC_ORDER_TYPE) {

        ((DynamicTreeNode) node).setDynamicConditions(dynamicConds);
        ((DynamicTreeNode) node).setFindType(findType);
        ((DynamicTreeNode) node).setDynSign1(trigDBParameter);
        ((DynamicTreeNode) node).setDynLimit1(new Double(trigPrice));
        ((DynamicTreeNode) node).setDynTicks1(dynTicks1);
        ((DynamicTreeNode) node).setDynSign2(trigDBParameter);
        ((DynamicTreeNode) node).setDynLimit2(dynLimit2);
        ((DynamicTreeNode) node).setDynTicks2(dynTicks2);
        ((DynamicTreeNode) node).setForceToMkt(checkBox.isSelected());
      } // if

      // An edited node is no longer an example, so TreeListener stops opening it on click.
      node.setIsExample(false);

      return node;
    } // try
    catch (ApplicationException e) {

      String text = null;


      if ((e.getErrorCode() == 666908L) ||
            (e.getErrorCode() == 666907L) ||
            (e.getErrorCode() == 666905L) ||
            (e.getErrorCode() == 666903L)) {
        text = application.getResourceStringParameter("BAD_FORMAT_WARNING", 
          e.getErrorParameters()[0]);
        application.showMessageDialog(text);
      } // if
      else if (e.getErrorCode() == 666906L) {
        text = application.getResourceStringMultiParameter("COND23_WARNING",
          new Object[] { "tick 2", "tick 1" });
        application.showMessageDialog(text);
      } // else if
      else if (e.getErrorCode() == 666909L) {
        text = application.getResourceString("PRC2_WARNING");
        application.showMessageDialog(text);
      } // else if
      else if (e.getErrorCode() == 666900L) {
        text = application.getResourceString("DATE6_WARNING");
        application.showMessageDialog(text);
      } // else if
      else if (e.getErrorCode() == 666902L) {
        text = application.getResourceString("DATE7_WARNING");
        application.showMessageDialog(text);
      } // else if
      else if (e.getErrorCode() == 668008L) {
        text = application.getResourceString("COND24_WARNING");
        application.showMessageDialog(text);
      } // else if
      else if (e.getErrorCode() == 666702L) {
        text = application.getResourceStringParameter("CODE1_WARNING",
            e.getErrorParameters()[0]);
        application.showMessageDialog(text);
      } // else if
      else if (e.getErrorCode() == 668016L) {
        application.showMessageDialog(application.getResourceString("MTL_NOT_COMPATIBLE_WARNING"),
                                      application.getResourceString("WARNING_LABEL"),
                                      new Dimension(300, 90));
      } // else if
      else {
        application.handleException(e);
      } // else

      return null;
    } // catch
  } // checkModifyOrderParam



  /**
   * Load order strategy in the Dynamic Tree
   *
   * @param si the strategy to load
   */
  public void loadTemplate(StrategyInfo si) {

    // The frame size is saved and restored around swapping the tree component.
    Dimension d = frame.getSize();
    splitPane.remove(dynamicTree);

    DynamicTree provaTree =
      new DynamicTree(
          rendererDelegator,
          0,
          modifyNodeAction,
          printTreeAction,
          application.getResourceString("REMOVE_ALL_LABEL"),
          application.getResourceString("REMOVE_ORDER_LABEL"),
          application.getConfBackgroundColor(),
          application.getConfForegroundColor(),
          df,
          si.getStrategyRoot());
    // From now on every tree action works on the loaded tree.
    dynamicTree = provaTree;
    splitPane.setRightComponent(provaTree);
    frame.setSize(d);
  } // loadTemplate



  /**
   * Create a strategy object from the current tree.
   *
   * @param name the name of the strategy
   *
   * @return the new strategy object
   */
  public StrategyInfo getTemplateParameters(String name) {

    StrategyInfo strategyInfo = null;

    // Row count above one means the tree holds at least one row besides the root.
    if (dynamicTree.getRowCount() > 1) {

      DefaultMutableTreeNode root = dynamicTree.getRootNode();
      Hashtable orders = new Hashtable();
      Vector verifyOrders = new Vector(); // Di OrderTreeNode
      Vector verifyFather = new Vector(); // Di OrderTreeNode o virtual Root

      // Validation dialogs have already been shown, and the caller receives null.
      if (!initOrdersTable(orders, root, verifyOrders, verifyFather)){
          return null;
      } // if          
      
      if (checkHierarchy(orders, root)) {

        strategyInfo = new StrategyInfo(StrategiesTemplates.DYNAMIC_STR, name);
        // The strategy holds the live root of this tree.
        strategyInfo.setStrategyRoot(dynamicTree.getRootNode());
      } // if
    } // if

    return strategyInfo;
  } // getTemplateParameters



  /**
   * Verifies the orders of the tree, sends them and
   * inserts the strategy with the given name.
   */
  protected synchronized void treeParse() {

    // The tree needs at least one row besides the root, or COND13_WARNING is shown.
    if (dynamicTree.getRowCount() > 1) {

        // Timing data for the order verification
        Long click_time = application.getPerfomanceManager().getServerTime();
        Long rt = application.getPerfomanceManager().getLastRoundTrip(); 
        
        
      // Use the strategy name or build a default one
      // from the symbol and the date
      String alias = nameField.getText();

      // The default alias is the symbol followed by the current time in month-time format.
      if ((alias == null) || (alias.trim().length() == 0)) {

        Date d = new Date(System.currentTimeMillis());
        String date = application.getMonthTimeFormat().format(d);
        alias = ""+anag.getFieldValue(1) + " " + date;
      } else {
        alias = alias.trim();
      } // else

      // Aliases longer than 30 characters are refused, so 31 characters fail.
      if (alias.length() > 30) {
        application.showMessageDialog(application.getResourceString("COND15_WARNING"));

        return;
      } // if

      // Create a hash table of father node (key)
      // - children with children (value)
      DefaultMutableTreeNode root = dynamicTree.getRootNode();
      Hashtable orders = new Hashtable();
      Vector verifyOrders = new Vector(); // Di OrderTreeNode
      Vector verifyFather = new Vector(); // Di OrderTreeNode o virtual Root
      if (!initOrdersTable(orders, root, verifyOrders, verifyFather)) 
        return;
      
      // Verify the relations between fathers, children and brothers
      if (checkHierarchy(orders, root)) {

        // Find the time parameters and account
        String timeParam = (String) timeCombo.getSelectedItem();
        String timeValue = timeField.getText();
        // Any time selection other than the first entry is sent as VSO. When the instrument offers
        // no time parameter the combo holds only NONE, so vso is false.
        boolean vso = (timeCombo.getSelectedIndex() != 0);
        String selectedAccount = (String) accountsCombo.getSelectedItem();

        // NONE is the only entry when the instrument has no accounts, and sending is refused with
        // an error in that case.
        if (selectedAccount.equals(NONE)) {

          application.handleException(new ApplicationException(667029L));

          return;
        } // if

        // accountsCombo was filled in the order of getAccounts(), so the selected index addresses
        // the same account in that array. NONE has already been refused above, so the array is not
        // empty here.
        int index = accountsCombo.getSelectedIndex();
        String account = stockTrading.getAccounts()[index];

        for (int i = 0; i < verifyOrders.size(); i++) {

          OrderTreeNode node = (OrderTreeNode) verifyOrders.elementAt(i);
          // Only orders hanging directly under the root are flagged as fathers. Nested orders get
          // false.
          node.setFather(node.getParent().equals(root));
        } // for

        // Create a new verify array and get the result

        DynamicOrderDataHelper helper = new DynamicOrderDataHelper(application, anag);

        OrderEntryVerify[] verifyArray = helper.getOrderEntryVerifyArray(verifyOrders,
                                                                         timeParam,
                                                                         timeValue,
                                                                         maximumVsoTime,
                                                                         vso,
                                                                         stockInstrumentId,
                                                                         account);

        // A null array means the helper refused the data, and nothing is sent.
        if (verifyArray == null) {
          return;
        } // if

        String tah = "0";
        VerifyOrderResult[] results =
          application.getOrderEntryManager().verifyMultipleDynamicOrders(frame, anag,
                                                                        verifyArray, tah, false, click_time, rt);

        // Create a Number[][] array where
        // the first number is the order id and the second
        // contains the id of the father or the -id of the brother
        if (results != null) {

          // Results are matched to orders by position. results[j] must belong to
          // verifyOrders.elementAt(j), so results.length may not exceed the number of collected
          // orders.
          for (int j = 0; j < results.length; j++) {

            OrderTreeNode node = (OrderTreeNode) verifyOrders.elementAt(j);
            node.setOrderId(results[j].getOrderId());
            node.setOrderNum(results[j].getOrderNumber());
          } // for

          // Each row of orderNums pairs the order id of verifyOrders[j] with a link. For an order
          // under another order the link is the father's order id. For a root-level order that has
          // a brother it is the brother's id negated, so brother 42 is stored as -42. For a
          // root-level order with no brother it is null.
          Number[][] orderNums = new Number[results.length][2];

          for (int j = 0; j < results.length; j++) {

            OrderTreeNode node = (OrderTreeNode) verifyOrders.elementAt(j);
            Object obj = verifyFather.elementAt(j);

            if (obj instanceof OrderTreeNode) {

              OrderTreeNode father = (OrderTreeNode) obj;

              orderNums[j][0] = node.getOrderId(); // orderId
              orderNums[j][1] = father.getOrderId(); // father orderId
            } else  { // root child: link to the brother if any
              
              orderNums[j][0] = node.getOrderId(); // orderId
              // Under the root, orders maps the root to its root-level orders. With two of them,
              // the brother of node is whichever of the two it is not.
              Vector vect = (Vector) orders.get(obj);
              
              if (vect.size() > 1) {

                OrderTreeNode node2 = null;
                if (vect.elementAt(0).equals(node)) {
                  node2 = (OrderTreeNode) vect.elementAt(1);
                } else {
                  node2 = (OrderTreeNode) vect.elementAt(0);
                }

                // The negative sign marks the link as a brother rather than a father. The value is
                // negated as a long, so an id of 7 becomes -7.
                orderNums[j][1] = new Long(0-node2.getOrderId().longValue()); // -brother orderId
                
              } else {
                orderNums[j][1] = null;
              } // else
              
            } // else

          } // for

          // Insert the conditional orders
          boolean insert =
            application.getOrderEntryManager().insertMultipleDynamicOrders(orderNums,
                                                                           alias);

          // The tree is cleared only after a successful insert. On failure it stays as entered.
          if (insert) {
            dynamicTree.clear();

            // Close the open order panel
            if (actualOrderType != -1) {
              removeOrderPanel();
              actualOrderType = -1;
              oldSelectedNode = null;
              actualConditions = null;
            } // if
          } // if
        } // if
      } // if      
      
    } else {
      application.showMessageDialog(application.getResourceString("COND13_WARNING"));
    } // else

  } // treeParse


  /**
   * Check the order and and create the tables of parent and childred
   */
  protected boolean initOrdersTable(Hashtable orders, DefaultMutableTreeNode father, Vector verifyOrders, Vector verifyFather) {

    // The walk is depth-first and adds each order before its own descendants, so a father precedes
    // its children in verifyOrders. verifyFather.elementAt(i) is always the parent of
    // verifyOrders.elementAt(i): an order node, or the root.
    Enumeration e = father.children();
    Vector vector = new Vector();

    while (e.hasMoreElements()) {

      DefaultMutableTreeNode node = (DefaultMutableTreeNode) e.nextElement();
      
      // A dynamic node may hold only leaf rows. An order hanging under it stops the whole walk.
      if( father instanceof DynamicTreeNode &&!node.isLeaf()) {
        
        application.showMessageDialog(application.getResourceString("COND22_WARNING"),
                           null, new Dimension(220, 80));
        
        return false ;
      
      } // if
      
      // A rejected second limit also stops the walk, and the warning has already been shown.
      if (!checkDynamicConditions(node)) {
          return false ;
      } //(!checkDynamicConditions(node)) {

      // Leaf rows are not orders. Only nodes with children are collected and sent.
      if (!node.isLeaf()) {

        vector.add(node);
        verifyOrders.add(node);
        verifyFather.add(father);
        
        // Search for other children
        if (!initOrdersTable(orders, node, verifyOrders, verifyFather)) {
            return false ;
        } //if
        
      } // if
    } // while

    // A father with no order children gets no entry, which checkHierarchy reads as nothing to
    // check.
    if (vector.size() > 0) {
      orders.put(father, vector);
    } // if

    return true ;
    
  } // initOrdersTable

  
  /**
   * Controlla le condizioni dinamiche:
   * se l'ordine e' dinamico e ha due limiti, il secondo limite
   * deve essere maggiore del primo se la condizione termina con "0",
   * minore altrimenti.
   */
  protected boolean checkDynamicConditions(DefaultMutableTreeNode node) {
      
    if (node instanceof DynamicTreeNode) { 
        
        DynamicTreeNode dynamic = (DynamicTreeNode)node;
        
        Double l2 = dynamic.getDynLimit2();
        Double l1 = dynamic.getDynLimit1();
        
        // Without a second limit there is nothing to compare, and the node passes.
        if( l1 != null && l2 != null) {
            boolean go = true ;
            String s1 = dynamic.getDynSign1();
            // Two limits with no condition sign cannot be ordered, so the node is refused.
            if (s1 == null) {
                go = false ;
            } else if (s1.endsWith("0")) {
                // Example: with a sign ending in "0", limit 1 = 10.0 and limit 2 = 10.5 pass, but
                // 9.5 fails. Equal limits fail with either sign.
                go = l2 > l1 ;
            } else {
                go = l2 < l1 ;
            } // else
            
            if (!go) {
                application.showMessageDialog(application.getResourceStringParameter("COND30_WARNING", dynamic.getNodeID()));
            } // if
            
            return  go ;
        } else {
            return true ;
        } // else
    } else {
        return true ;
    }
  } // checkDynamicConditions
  
  
  /**
   * Check that each father has at most two children with children,
   * that the children have the opposite sign of the father
   * and that two brothers have compatible conditions.
   */
  protected boolean checkHierarchy(Hashtable orders, DefaultMutableTreeNode father) {

    Vector children = (Vector) orders.get(father);
    
    // Only fathers with at least one order child have an entry, so a missing entry means the
    // subtree is valid.
    if (children == null) {
      return true ;
    } //if 
      
    if ((children != null) && (children.size() > 1)) {

      // More than two order children under one father is refused.
      if (children.size() > 2) {
        application.showMessageDialog(application.getResourceString("COND12_WARNING"));

        return false;
      } // if

      if (children.size() == 2) {

            OrderTreeNode node1 = (OrderTreeNode) children.elementAt(0);
            OrderTreeNode node2 = (OrderTreeNode) children.elementAt(1);
            
            // The sign rule applies only under an order node. Orders directly under the root may
            // share a sign.
            if (father instanceof OrderTreeNode) {

                OrderTreeNode orderNode = (OrderTreeNode) father;
                String fatherSign = orderNode.getSign() ;
                
                if (fatherSign.equals(node1.getSign())){

                    application.showMessageDialog(application.getResourceStringMultiParameter("COND14_WARNING",
                      new Object[] {  orderNode.getNodeID() , node1.getNodeID()}));

                    return false;
                } else if (fatherSign.equals(node2.getSign())){
                    application.showMessageDialog(application.getResourceStringMultiParameter("COND14_WARNING",
                      new Object[] {  orderNode.getNodeID() , node2.getNodeID()}));

                    return false;
                }
            } // if
            
        // The brother rules (instrument, condition family, prices) are checked before descending.
        if (!checkBrothersCondition(node1, node2)) {
          return false;
        } // if
        
       // Both subtrees must pass as well.
       return  checkHierarchy(orders, node1) &&  checkHierarchy(orders, node2);
        
      } // if
      
    } else {
		// A single child under an order node must have the opposite sign of its father.
		OrderTreeNode node = (OrderTreeNode) children.elementAt(0);
        
        if (father instanceof OrderTreeNode) {

            OrderTreeNode orderNode = (OrderTreeNode) father;
            String fatherSign = orderNode.getSign() ;
            
            if (fatherSign.equals(node.getSign())){

                application.showMessageDialog(application.getResourceStringMultiParameter("COND14_WARNING",
                        new Object[] {  orderNode.getNodeID() , node.getNodeID()}));

                return false;
            }    
        } else {
            // A single order under the root is checked recursively for its own children.
            return checkHierarchy(orders, node);
        } // else
        
    } // else

    return true ;
    
  } // checkHierarchy



  /**
   * Check that the conditions of two brother nodes are compatible.
   *
   * @param node1 the first node
   * @param node2 the second node
   *
   * @return true if the conditions are compatible
   */
  protected boolean checkBrothersCondition(OrderTreeNode node1, OrderTreeNode node2) {

    // Two dynamic brothers are refused. At most one of two brothers may be dynamic.
    if ((node1.getOrderType() == DYNAMIC_ORDER_TYPE) &&
          (node2.getOrderType() == DYNAMIC_ORDER_TYPE)) {
      application.showMessageDialog(application.getResourceString("COND31_WARNING"));

      return false;
    } //if

    String dBparam1 = null;

    if (node1 instanceof DynamicTreeNode) {
      dBparam1 = ((DynamicTreeNode) node1).getDynSign1();
    } // if
    else {
      dBparam1 = node1.getTrigerDBParam();
    } // else

    String dBparam2 = null;

    if (node2 instanceof DynamicTreeNode) {
      dBparam2 = ((DynamicTreeNode) node2).getDynSign1();
    } // if
    else {
      dBparam2 = node2.getTrigerDBParam();
    } // else

    // Both brothers must carry a trigger condition, or COND17 is shown.
    if ((dBparam1 != null) && (dBparam2 != null)) {

      // Both brothers must trigger on the same instrument. This is why createChildConditionalPanel
      // fills a second child's condition symbol from its brother.
      if (!Objects.equals(node1.getTrigerInstrument(), node2.getTrigerInstrument())) {
        application.showMessageDialog(application.getResourceStringMultiParameter("COND18_WARNING",
            new Object[] { node1.getNodeID(), node2.getNodeID() }),
          null, new Dimension(220, 80));

        return false;
      } // if

      // The first three characters of both condition codes must match. A code shorter than three
      // characters makes substring throw StringIndexOutOfBoundsException.
      String temp1 = dBparam1.substring(0, 3);

      String temp2 = dBparam2.substring(0, 3);

      if (!temp1.equals(temp2)) {
        application.showMessageDialog(application.getResourceStringMultiParameter("COND19_WARNING",
            new Object[] { node1.getNodeID(), node2.getNodeID() }));

        return false;
      } // if
      
      // Get the price
      Double maxCodition = null;
      Double minCodition = null;
      boolean errorSign = false;

      // Condition codes containing '0' are the ones loaded into the max lists. One brother must be
      // a '0' code and the other a '1' code. The '0' brother's trigger price must lie above the
      // '1' brother's. Example: '0' at 10.5 with '1' at 9.8 passes, while equal prices or the
      // reverse fail.
      if (dBparam1.indexOf('0') >= 0) {

        if (dBparam2.indexOf('1') >= 0) {

          if (node1 instanceof DynamicTreeNode) {
            maxCodition = ((DynamicTreeNode) node1).getDynLimit1();
          } // if
          else {
            maxCodition = node1.getTrigerPrice();
          } // else

          if (node2 instanceof DynamicTreeNode) {
            minCodition = ((DynamicTreeNode) node2).getDynLimit1();
          } // if 
          else {
            minCodition = node2.getTrigerPrice();
          } //else

          // The comparison unboxes both Double values, so neither trigger price may be null.
          if (minCodition < maxCodition) {
            return true;
          } // if 
          else {
            errorSign = true;
          } //else
          
        } // if
        else {
          errorSign = true;
        } // else

      } // if
      else {

        if (dBparam1.indexOf('1') >= 0) {

          if (dBparam2.indexOf('0') >= 0) {

            if (node1 instanceof DynamicTreeNode) {
              minCodition = ((DynamicTreeNode) node1).getDynLimit1();
            } // if
            else {
              minCodition = node1.getTrigerPrice();
            } //else

            if (node2 instanceof DynamicTreeNode) {
              maxCodition = ((DynamicTreeNode) node2).getDynLimit1();
            } // if
            else {
              maxCodition = node2.getTrigerPrice();
            } // else

            if (minCodition < maxCodition) {
              return true;
            } // if
            else {
              errorSign = true;
            } // else            
            
          } // if
          else {
            errorSign = true;
          } // else
        } // if
      } // else

      if (errorSign) {
        application.showMessageDialog(application.getResourceStringMultiParameter(
            "COND20_WARNING",
            new Object[] { node1.getNodeID(), node2.getNodeID() }));

        return false;
      } // if
    } // if
    else {
      // Reached when either brother has no trigger condition.
      application.showMessageDialog(application.getResourceStringMultiParameter("COND17_WARNING",
          new Object[] { node1.getNodeID(), node2.getNodeID() }));

      return false;
    } //else

    return true;
  } // checkBrothersCondition



  /**
   * Open a panel to add a new order.
   *
   * @param type the order type (dynamic of simplex)
   * @param node the father node or null
   */
  protected void addOrderPanel(int type, OrderTreeNode node) {

    // The left side is rebuilt each time. upperPanel, buttonPanel and toolbar are single
    // instances, and adding them to the new container detaches them from the old one, since a
    // Swing component has one parent.
    splitPane.remove(mainPanel);

    // Create the principal panel
    mainPanel = new JPanel();
    mainPanel.setLayout(new BorderLayout(0, 0));
    mainPanel.setBackground(bgColor1);

    JPanel panel = new JPanel();

    panel.setBackground(bgColor1);
    panel.setLayout(new BorderLayout());
    JPanel panel2 = GraphicUtil.createPanelWithInsets(new Insets(0, 0, 0, 0));
    panel2.setLayout(new BorderLayout(0, 0));
    panel2.add("South", buttonPanel);
    panel2.setBackground(bgColor1);

    if (node == null) {
      panel2.add("Center", createOrderPanel(type, null));
    } else {
      panel2.add("Center", createOrderChildPanel(type, node, null));
    } // else

    // add the panel
    panel.add("Center", panel2);
    panel.add("West", toolbar);

    mainPanel.setLayout(new BorderLayout());
    mainPanel.add("North", upperPanel);
    mainPanel.add("Center", panel);

    splitPane.setLeftComponent(mainPanel);

    // set a minimum size for order and conditional panel
    Dimension minimumSize = new Dimension(405, 50);
    mainPanel.setMinimumSize(minimumSize);
    // The new order panel is registered so instruments can be dropped on it.
    frame.initDropTarget(orderEntryPanel);
    revalidate();
  } // addOrderPanel



  /**
   * Open a modify panel for the modification of an order.
   *
   * @param child the child node (the type is saved here)
   * @param father optional father node
   */
  protected void addModifyOrderPanel(OrderTreeNode child, OrderTreeNode father) {

    // get the order type and delete the old panel
    int type = child.getOrderType();

    splitPane.remove(mainPanel);

    // Create the principal panel
    mainPanel = new JPanel();
    mainPanel.setLayout(new BorderLayout(0, 0));
    mainPanel.setBackground(bgColor1);

    JPanel panel = new JPanel();

    panel.setBackground(bgColor);
    panel.setLayout(new BorderLayout());
    JPanel panel2 = GraphicUtil.createPanelWithInsets(new Insets(0, 0, 0, 0));
    panel2.setLayout(new BorderLayout(0, 0));
    panel2.add("South", buttonPanel);

    if (father == null) {
      panel2.add("Center", createOrderPanel(type, child));
    } else {
      panel2.add("Center", createOrderChildPanel(type, father, child));
    } // else

    panel2.setBackground(bgColor1);
    panel.add("Center", panel2);
    panel.add("West", toolbar);

    mainPanel.setLayout(new BorderLayout());
    mainPanel.add("North", upperPanel);
    mainPanel.add("Center", panel);

    splitPane.setLeftComponent(mainPanel);

    // set a minimum size for order and conditional panel
    Dimension minimumSize = new Dimension(405, 50);
    mainPanel.setMinimumSize(minimumSize);
    frame.initDropTarget(orderEntryPanel);
    revalidate();
  } // addModifyOrderPanel



  /**
   * Replace the order panel with an empty one.
   */
  protected void removeOrderPanel() {

    // This only swaps the panel. Callers reset actualOrderType, oldSelectedNode and
    // modifyOrderNode themselves.
    splitPane.remove(mainPanel);

    // Create the principal panel
    mainPanel = new JPanel();
    mainPanel.setLayout(new BorderLayout(0, 0));
    mainPanel.setBackground(bgColor1);

    JPanel panel = new JPanel();

    panel.setBackground(bgColor);

    panel.setLayout(new BorderLayout());
    ordPanel = new JPanel();

    ordPanel.setBackground(bgColor);
    JPanel panel2 = GraphicUtil.createPanelWithInsets(new Insets(0, 0, 0, 0));
    panel2.setLayout(new BorderLayout(0, 0));

    panel2.add("Center", ordPanel);
    panel2.add("South", buttonPanel);
    panel.add("Center", panel2);

    panel.add("West", toolbar);

    mainPanel.setLayout(new BorderLayout());

    mainPanel.add("North", upperPanel);

    mainPanel.add("Center", panel);

    splitPane.setLeftComponent(mainPanel);

    // set a minimum size for order and conditional panel
    Dimension minimumSize = new Dimension(405, 50);
    mainPanel.setMinimumSize(minimumSize);
    frame.initDropTarget(orderEntryPanel);
    revalidate();
  } // removeOrderPanel


  
  /**
   * Aggiunge il simbolo nel campo condition
   */
  public void addConditionItem(String instrumentId) { 
    
      // Until a main instrument is chosen, a dropped instrument becomes the main one.
      if (stockInstrumentId != null) {
        DataI condData = application.getStockAnagManager().getRowAnagFromInstrumentId(instrumentId);
        
        if (condData != null) {
          // symbol
          String symbol = (String) condData.getFieldValue(1);
      
          if (symbol != null) { 
              
              // A disabled field means a brother fixes the condition symbol, so the drop is
              // ignored.
              if(coditionItem.isEnabled()) {
                coditionItem.setText(symbol);
              } else {
                  // the symbol of the condition is fixed
                  System.out.println( " DROP bloccato " );
              } // else
              
          }
        } else { 
          // An id with no anag row is passed to addItem, which loads it as the main instrument.
          addItem(instrumentId);
        }
      } else { 
        // No instrument yet: the dropped one becomes the main instrument
        addItem(instrumentId);
      }
      
  } // addConditionItem
  
  
  /**
   * Aggiunge una struttura di nodi basata sul tipo di strategia
   */
  
  public void addHelpNodes(int orderType, OrderTreeNode[] nodes) {

    // Templates need a loaded instrument with trading data.
    if ((stockInstrumentId != null) && (stockTrading != null)) {

      // Ask and check the result if the tree row are bigger then one
      if (dynamicTree.getRowCount() > 1) {

        boolean go = application.showOptionDialog(
                         this,
                         application.getResourceString("COND32_WARNING"),
                         application.getResourceString("WARNING_LABEL"),
                         new Dimension(250, 100));

        if (!go) {
          return;
        } // if
      } // if

      // Clear all row
      dynamicTree.clear();

      // Test a simple Dynamic Orders
      if ((orderType == HELP_SIMPLEX_DYNAMIC_BUY) ||
            (orderType == HELP_SIMPLEX_DYNAMIC_SELL)) {

        // Each template node is attached to this tree's model before it is added.
        OrderTreeNode node = nodes[0];
        node.setModel(dynamicTree.getModel());
        dynamicTree.addOrderNode(node);

      } // if
      // Dynamic + Stop
      else if ((orderType == HELP_DYNAMIC_AND_STOP_BUY) ||
                 (orderType == HELP_DYNAMIC_AND_STOP_SELL) ||
                 (orderType == HELP_MULTIDYNAMIC_AND_STOP_BUY) ||
                 (orderType == HELP_MULTIDYNAMIC_AND_STOP_SELL)) {

        nodes[0].setModel(dynamicTree.getModel());
        nodes[1].setModel(dynamicTree.getModel());

        dynamicTree.addOrderNode(nodes[0]);
        // The selected row decides where the next node goes. The indices count the rows produced
        // by earlier additions, so changing a template's node shape shifts them.
        dynamicTree.setSelectionRow(0);
        dynamicTree.addOrderNode(nodes[1]);
      } // if
      // Collar
      else if ((orderType == HELP_ORDER_COL_DYNAMIC_BUY) ||
                 (orderType == HELP_ORDER_COL_DYNAMIC_SELL)) {

        nodes[0].setModel(dynamicTree.getModel());
        nodes[1].setModel(dynamicTree.getModel());

        dynamicTree.addOrderNode(nodes[0]);
        dynamicTree.setSelectionRow(1);
        dynamicTree.addOrderNode(nodes[1]);

      } // if
      // Collar with Stop
      else if ((orderType == HELP_ORDER_COL_DYNAMIC_AND_STOP_BUY) ||
                 (orderType == HELP_ORDER_COL_DYNAMIC_AND_STOP_SELL) ||
                 (orderType == HELP_ORDER_COL_MULTIDYNAMIC_AND_STOP_BUY) ||
                 (orderType == HELP_ORDER_COL_MULTIDYNAMIC_AND_STOP_SELL)) {

        nodes[0].setModel(dynamicTree.getModel());
        nodes[1].setModel(dynamicTree.getModel());
        nodes[2].setModel(dynamicTree.getModel());

        dynamicTree.addOrderNode(nodes[0]);
        dynamicTree.setSelectionRow(1);
        dynamicTree.addOrderNode(nodes[1]);
        dynamicTree.addOrderNode(nodes[2]);
      } // if
      // Double Collar
      else if (orderType == HELP_DOUBLE_ORDERS_COL_DYNAMIC) {

        nodes[0].setModel(dynamicTree.getModel());
        nodes[1].setModel(dynamicTree.getModel());
        nodes[2].setModel(dynamicTree.getModel());
        nodes[3].setModel(dynamicTree.getModel());

        dynamicTree.addOrderNode(nodes[0]);
        // The nodes array must hold 1, 2, 2, 3, 4 or 6 nodes for the simple, stop, collar,
        // collar-with-stop, double-collar and double-collar-with-stop groups.
        dynamicTree.setSelectionRow(1);
        dynamicTree.addOrderNode(nodes[1]);
        dynamicTree.setSelectionRow(0);
        dynamicTree.addOrderNode(nodes[2]);
        dynamicTree.setSelectionRow(5);
        dynamicTree.addOrderNode(nodes[3]);

      } // if
      else if ((orderType == HELP_DOUBLE_ORDERS_COL_DYNAMIC_AND_STOP) ||
                 (orderType == HELP_DOUBLE_ORDERS_COL_MULTIDYNAMIC_AND_STOP)) {

        nodes[0].setModel(dynamicTree.getModel());
        nodes[1].setModel(dynamicTree.getModel());
        nodes[2].setModel(dynamicTree.getModel());
        nodes[3].setModel(dynamicTree.getModel());
        nodes[4].setModel(dynamicTree.getModel());
        nodes[5].setModel(dynamicTree.getModel());

        dynamicTree.addOrderNode(nodes[0]);
        dynamicTree.setSelectionRow(1);
        dynamicTree.addOrderNode(nodes[1]);
        dynamicTree.addOrderNode(nodes[2]);
        dynamicTree.setSelectionRow(0);
        dynamicTree.addOrderNode(nodes[3]);
        dynamicTree.setSelectionRow(7);
        dynamicTree.addOrderNode(nodes[4]);
        dynamicTree.addOrderNode(nodes[5]);

      } // else if
    } // if
  } // addHelpNodes

  /**
   * creates the Cancel button.
   */
  protected void createCancelButton() {

    cancelBtn = GraphicUtil.createGradientTextButton(df, application.getResourceString("CANCEL_BTN_LABEL"), bgColor);
    cancelBtn.setPreferredSize(new java.awt.Dimension(73 + application.getFontSize().intValue(), 18));

    cancelBtn.addActionListener(new ActionListener() {

        public void actionPerformed(ActionEvent e) {
          // Cancel discards the panel's input without touching the tree.
          removeOrderPanel();

          actualOrderType = -1;
          oldSelectedNode = null;
          modifyOrderNode = null;
        }
      });
  } // createCancelButton



  /**
   * Imposta lo strumento principale o quello della condizione
   *
   * @param s the dropped instrument id
   */
  public void drop(String s) {
      
      // The first drop sets the main instrument, and later drops fill the condition symbol.
      if( stockInstrumentId == null ) {
        addItem(s);
      } else {
        addConditionItem(s) ;
      }
  } // drop


    /**
     * Loads the anagraphic and trading data of the instrument
     * and updates the panel (the instrumentId if the operation
     * succeeds)
     */
    protected void getInstrumentInfo(String instrumentId) {

        InternalWindowSwingWorker<DataI, Object> worker = new InternalWindowSwingWorker<DataI, Object>() {

            boolean stockFlag = false;
            
            @Override
            protected DataI doInBackground() throws Exception {

                // This runs off the event thread. stockTrading is written here and read in doAfter
                // and by the panels built later.
                DataI data = application.getStockAnagManager().getRowAnagFromInstrumentId(instrumentId);

                if (data != null) {
                    // service id
                    String sso = (String)data.getFieldValue(17);
                    // Instruments with service id "I" skip loading trading data, and doAfter then
                    // shows CODE2_WARNING.
                    if(!sso.equalsIgnoreCase("I")) {
                        
                        stockFlag = true ;
                        stockTrading = application.getOrderEntryManager().getStockTrading(instrumentId);
                        
                        // Show the KID button when the instrument has KID keys
                        if( stockTrading !=null && stockTrading.getKeylong() != null) {
                          
                            String isinCode = (String)data.getFieldValue(3);
                            kidUtility.setIsinCode(isinCode);
                            kidUtility.getKidButt().setVisible(true);
                            kidUtility.setKeyLong(stockTrading.getKeylong());
                            kidUtility.setKeyShort(stockTrading.getKeyshort());
                            kidUtility.settingFlagDerivato(sso);    
                            
                        } else {
                          kidUtility.getKidButt().setVisible(false);
                        } // else()
                        
                        // price format code
                        String priceformatCode = (String) data.getFieldValue(37);
                        // The tick decoder belongs to the instrument. Price spinners created
                        // before this point keep the decoder they were built with.
                        priceTickDecoder = new DynamicTickDecoder(application.getStockAnagManager().getTickMap(priceformatCode),
                                                                  application.getClockManager(),
                                                                        data,
                                                                        application.getStockAnagManager().getTickExceptions());
                    } // if
                } // if

                return data;
            } // doInBackground

       @Override
        protected void doAfter() {

          try {
            // get rethrows failures of doInBackground as ExecutionException, which is only logged.
            DataI data = get();
            boolean showErrorMessage = true;

            // When no anag row was found, no message is shown and the panel keeps its previous
            // instrument.
            if (data != null) {

                if (stockFlag) {

                // The instrument is committed only on this path, and any open panel state is
                // dropped.
                actualOrderType = -1;
                oldSelectedNode = null;
                showErrorMessage = false;
                stockInstrumentId = instrumentId;
                anag = data;
  
                // instrument description and symbol
                String name = (String) anag.getFieldValue(6);
                String symbol = (String) anag.getFieldValue(1);

                frame.setTitle((name == null) ? panelName
                                                        : (panelName + " - " + name));

                // Add the symbol in the field
                symbolField.setText((symbol == null) ? "" : symbol);

                if (stockTrading != null) {

                    String[] accounts = stockTrading.getAccounts();

                    String[] accountsDesc = application.getUserManager()
                                                     .getDescFromTradeIds(accounts);

                    // Add the account codes (if account found)
                    accountsCombo.removeAllItems();

                    if ((accounts != null) && (accounts.length > 0)) {

                        for (int i = 0; i < accountsDesc.length; i++) {
                            String temp = accountsDesc[i];
                            accountsCombo.addItem((temp != null) ? temp
                                                                                  : accounts[i]);
                        } // for
                        
                        String service = null ;
                        if (anag != null) {
                            // service id
                            service = (String) anag.getFieldValue(17);
                        } // if

                        String defaultAccount = null ;
                        String  dfAcc = application.getUserSetup().getDefaultAccountDer();
                        // The derivatives default account is used only for service "F" and only
                        // when it is configured.
                        if (dfAcc != null && service != null && service.equalsIgnoreCase("F")) {
                            defaultAccount = dfAcc ;
                        } else {
                            defaultAccount = application.getUserSetup().getDefaultAccount();                            
                        } //else
                        
                        // The combo holds descriptions, so the default account is selected by its
                        // description.
                        accountsCombo.setSelectedItem(
                            application.getUserManager().getDescFromAccountId(defaultAccount));
                        
                    } else {
                        accountsCombo.addItem(NONE);
                    } // if

                    String[] timeParam = stockTrading.getTimeParameters();

                    // Add the time parameters; if there is one
                    // add the VSO option
                    timeCombo.removeActionListener(timeActionListener);
                    timeCombo.removeAllItems();

                    if ((timeParam != null) && (timeParam.length > 0)) {

                        for (int i = 0; i < timeParam.length; i++) {

                            // Only "VSC" entries are kept, shown by resource text. If any exists,
                            // VSO is appended after them. Otherwise NONE stays alone.
                            if ((timeParam[i] != null) &&
                                timeParam[i].equals("VSC")) {

                                String temp = application.getResourceString(timeParam[i]);
                                timeCombo.addItem((temp != null) ? temp
                                                                         : timeParam[i]);
                            } // if
                        } // for
                    } // if

                    if (timeCombo.getItemCount() == 0) {
                        timeCombo.addItem(NONE);
                    } else {
                        timeCombo.addItem(VSO);
                    } // else

                    timeField.setText("");
                    // The previous instrument's VSO time is cleared.
                    maximumVsoTime = null;

                    timeCombo.addActionListener(timeActionListener);

                    timeCombo.setPreferredSize(new java.awt.Dimension(timeCombo.getPreferredSize().width + 3, 17));

                    // Add the conditional parameter
                    String[] conditionParam = stockTrading.getConditionalParameters();

                    // The vectors are rebuilt for each instrument, and the None variants start
                    // with NONE.
                    condOrderParam = new Vector();
                    condMinParam = new Vector();
                    condMaxParam = new Vector();
                    condMinNoneParam = new Vector();
                    condMaxNoneParam = new Vector();
                    condMinNoneParam.add(NONE);
                    condMaxNoneParam.add(NONE);

                    for (int i = 0; (conditionParam != null) && (i < conditionParam.length); i++) {

                        // Conditions with these prefixes are not offered in this panel.
                        if (!conditionParam[i].startsWith("STP") && 
                            !conditionParam[i].startsWith("SMK") &&
                            !conditionParam[i].startsWith("BDM") &&
                            !conditionParam[i].startsWith("ASM")) {

                            condOrderParam.add(conditionParam[i]);

                            // Codes containing '0' go to the max lists and all others to the min
                            // lists. checkBrothersCondition relies on the same '0'/'1' split.
                            if (conditionParam[i].indexOf('0') >= 0) {
                                condMaxParam.add(conditionParam[i]);
                                condMaxNoneParam.add(conditionParam[i]);
                            } //if
                            else {
                                condMinParam.add(conditionParam[i]);
                                condMinNoneParam.add(conditionParam[i]);
                            } // else
                        }
                    } // for


                    // The instrument supports conditional orders
                    // only if there is at least one condition
                    if ((condOrderParam != null) &&
                        (condOrderParam.size() > 0)) {
                        // Without any offered condition, the toolbar refuses dynamic and plain
                        // orders.
                        isConditional = true;
                    } else {
                        isConditional = false;
                    } // else

                    } else {
                        
                    // No trading data for the instrument
                    showErrorMessage = true;
                    
                    // Without trading data nothing can be sent, so both combos fall back to NONE.
                    accountsCombo.removeAllItems();
                    accountsCombo.addItem(NONE);
                            timeCombo.removeAllItems();
                    timeCombo.addItem(NONE);
                        } //else 

                    // Any open order panel is closed on every load of a tradable instrument.
                    removeOrderPanel();
                } // if()

                if (showErrorMessage) {
                  application.showMessageDialog(application.getResourceString("CODE2_WARNING"));
                } // if
                else if (!isConditional) {
                  application.showMessageDialog(application.getResourceString("COND1_WARNING"), 
                                                null,  new Dimension(200, 100));
                } // else if
              } // if
          } catch (InterruptedException e) {
            LoggingService.getDefaultLogger().logError(this, e);
          } //catch
          catch (ExecutionException e) {
            LoggingService.getDefaultLogger().logError(this, e);
          } // catch
               
          
        } // doAfter

      };
    worker.executeEhanced();
  } // getInstrumentInfo

  
  // -------------------------------------------------------------------
  // -------------------------------------------------------------------
  // ExtractPanel implementations
  // -------------------------------------------------------------------
  // -------------------------------------------------------------------
  /**
   *
   * Set an instrument and update the panel for the specified instrument id
   */
  @Override
  public void addItem(String instrumentId) {

    // Keep only the part before the first '|'
    for (int i = 0; i < instrumentId.length(); i++) {

      // Only the part before the first '|' is kept. Example: "id|extra" becomes "id", and an id
      // without '|' is unchanged.
      if (instrumentId.charAt(i) == '|') {

        instrumentId = instrumentId.substring(0, i);

        break;
      } // if
    } // for

    // Nothing to do if the instrument is unchanged
    if ((stockInstrumentId != null) &&
          stockInstrumentId.equalsIgnoreCase(instrumentId)) {
      return;
    } //in

    // Ask and check the result if the tree row are bigger then one
    if (dynamicTree.getRowCount() > 1) {

      // Loading another instrument discards the tree after confirmation. The tree is cleared
      // before the '$' check, so a refused id still leaves it empty.
      boolean go = application.showOptionDialog(this, application.getResourceString("COND21_WARNING") ,
                                       application.getResourceString("WARNING_LABEL"),
                                       new Dimension(200, 80));

      if (!go) {
        return;
      } // if

      // Clear all row
      dynamicTree.clear();
    } // if

    // Forex instruments are not supported
    if (!instrumentId.startsWith("$")) {
      getInstrumentInfo(instrumentId);
    } else {
      application.showMessageDialog(application.getResourceString("FOREX_WARNING"));
    } // else
  } // addItem


  /**
   * Get the instrumentId
   *
   * @return the instrument id
   */
  public String getInstrumentId() {
    // anag must be loaded. Field 0 is the instrument id, per the comment in checkOrderParam.
    return (String) anag.getFieldValue(0);
  } // getInstrumentId


  /**
   * This method return the parameter needed for a default panel.
   *
   * @return Default parameter of the ADDITEM
   */
  @Override
  public String getParameters() {
    return "";
  } // getParameters


  /**
   * Get help name.
   *
   * @return null or the name of the help page
   */
  @Override
  public String getHelpName() {
    return null;
  } // getHelpName


  /**
   * Returns the panel title with the instrument description.
   *
   * @return the title
   */
  @Override
  public String getTitle() {
    return (anag == null) ? panelName : (panelName + " - " +
    anag.getFieldValue(6));
  } // getTitle


  /**
   * Not used by this panel.
   */
  @Override
  public void setHighlighterEnabled(boolean highligth, boolean bnw) { }


  /**
   * getDimension.
   *
   * @return the preferred size
   */
  @Override
  public Dimension getDimension() {
    return getPreferredSize();
  } // getDimension


  /**
   * Get the descriptions of the predefined strategies.
   *
   * @return the descriptions
   */
  public String[] getDescription() {
    return predefinedOrderDesc;
  } // getDescription


  /**
   * Reload graphic changes.
   *
   * @return boolean true if the reload operation should be propagated in the same container
   */
  @Override
  public boolean reloadGraphics() {
    return true;
  } // reloadGraphics


  /**
   * Releases the strategy list and the search resources.
   */
  @Override
  public void onClose() {

    // The strategy list releases its own resources before being hidden.
    if (dynamicOrdersList != null) {

      dynamicOrdersList.onClose();
      dynamicOrdersList.setVisible(false);
    } // if 
    
    if (searcher != null) {
      searcher.close();
    } // if

    if (listTooltip != null) {
      listTooltip.close();
    } // if 
    
  } // onClose




  // --------------------------------------------------------------------------
  // Command Listener
  // --------------------------------------------------------------------------
  /**
   * ModifyNodeAction.
   */
  public class ModifyNodeAction extends AbstractAction {

    /**
     * ModifyNodeAction.
     *
     * @param name the action name
     */
    public ModifyNodeAction(String name) {
      super(name);
    } // ModifyNodeAction


    /**
     * setName.
     *
     * @param newName the new action name
     */
    public void setName(String newName) {
      putValue(Action.NAME, newName);
    } // setName


    /**
     * Opens the modify panel for the selected node.
     */
    public void actionPerformed(ActionEvent e) {

      if (stockInstrumentId == null) {
        application.showMessageDialog(application.getResourceString("COND6_WARNING"));
      } else {
        modifyOrder(dynamicTree.getSelectedOrderNode());
      } // else
    } // actionPerformed
  } // ModifyNodeAction



  /**
   * PrintTreeAction.
   */
  public class PrintTreeAction extends AbstractAction {

    /**
     * PrintTreeAction.
     *
     * @param name the action name
     */
    public PrintTreeAction(String name) {
      super(name);
    } // PrintTreeAction


    /**
     * setName.
     *
     * @param newName the new action name
     */
    public void setName(String newName) {
      putValue(Action.NAME, newName);
    } // setName


    /**
     * Prints the tree.
     */
    public void actionPerformed(ActionEvent e) {

      // The clip is widened by 10 pixels on each side for printing and reset afterwards.
      dynamicTree.getGraphics().setClip(10, 10, 10 + dynamicTree.getWidth(),
                                        10 + dynamicTree.getHeight());
      GraphicUtil.print(application.getExternalFrame(), dynamicTree);
      dynamicTree.getGraphics().setClip(null);
    } // actionPerformed
  } // PrintTreeAction


  /**
   * Listener of the tree cells.
   */
  public class TreeListener extends MouseAdapter {

    /**
     * mouseReleased.
     */
    public void mouseReleased(MouseEvent e) {

      DefaultMutableTreeNode node = dynamicTree.getSelectedOrderNode();

      if ((node != null) && (node instanceof OrderTreeNode)) {

        OrderTreeNode node1 = (OrderTreeNode) node;

        // An example node opens the modify panel
        // if no other order panel is open
        if (node1.isExample() && (actualOrderType < 0)) {
          // An example node opens for editing on a simple click, but only when no other order
          // panel is open.
          modifyOrder(node1);
        } // if
      } // if
    } // mouseReleased
  } // TreeListener




  /**
   * reloadLayout.
   */
  @Override
  public void reloadLayout() {

    super.reloadLayout();

    // Background and Foreground colors
    bgColor = application.getBackgroundColor();
    bgColor1 = application.getBackground1Color();
    bgColor2 = application.getBackground2Color();
    fgColor = application.getForegroundColor();

    // center panels
    mainPanel.setBackground(bgColor1);
    centerPanel.setBackground(bgColor1);
    panel2Center.setBackground(bgColor1);
    panel2C.setBackground(bgColor1);
    centerPanel.setBackground(bgColor1);

    // Button and upper panels
    panelButton.setBackground(bgColor);
    buttonPanel.setBackground(bgColor1);
    saerchCondPanel.setBackground(bgColor);
    condPanel.setBackground(bgColor);
    upperPanel.setBackground(bgColor1);

    // Order containers
    if (orderEntryPanel != null) {
      // Order panels are created only after an instrument loads, so each one may still be null
      // here.
      orderEntryPanel.setBackground(bgColor1);
    } // if
    if (ordPanel != null) {
      ordPanel.setBackground(bgColor);
    } // if
    if (panel4Ocp != null) {
      panel4Ocp.setBackground(bgColor1);
    } // if 
    if (panel4 != null) {
      panel4.setBackground(bgColor1);
    } // if 
    if (orderPanelOcp != null) {
      orderPanelOcp.setBackground(bgColor);
    } // if 
    if (orderPanel != null) {
      orderPanel.setBackground(bgColor);
    } // if
    if (conditionalPanel != null) {
      conditionalPanel.setBackground(bgColor);
    } // if
    if (conditionalPanelCcp != null) {
      conditionalPanelCcp.setBackground(bgColor);
    } // if
    if (multiCondPanel != null) {
      multiCondPanel.setBackground(bgColor);
    } // if
    
    if (multiconditionalPanel != null) {
      multiconditionalPanel.setBackground(bgColor);
    } // if
    
    if (panel2Ocp != null) {
      panel2Ocp.setBackground(bgColor1);
    } // if

    // change color for labels
    empty.setBackground(bgColor);
    lblName.setForeground(fgColor);
    negLabel.setForeground(fgColor);

    if (qta != null) {
      qta.setForeground(fgColor);
    } // if

    if (pzo != null) {
      pzo.setForeground(fgColor);
    } // if

    if (findLbl != null) {
      findLbl.setForeground(fgColor);
    } // if

    if (correction1Lbl != null) {
      correction1Lbl.setForeground(fgColor);
    } // if

    if (correction2Lbl != null) {
      correction2Lbl.setForeground(fgColor);
    } // if

    if (tick1Lbl != null) {
      tick1Lbl.setForeground(fgColor);
    } // if

    if (tick2Lbl != null) {
      tick2Lbl.setForeground(fgColor);
    } // if

    if (overLbl != null) {
      overLbl.setForeground(fgColor);
    } // if

    if (lblIf != null) {
      lblIf.setForeground(fgColor);
    } // if

    if (orderTypeLbl != null) {
      orderTypeLbl.setForeground(fgColor);
    } // if

    // change color for buttons
    dynamicBtn.setForeground(fgColor);
    orderBtn.setForeground(fgColor);
    helpBtn.setForeground(fgColor);

    nameField.setOutBorderColor(bgColor);
    symbolField.setOutBorderColor(bgColor);
    buttonLente.setBackground(bgColor);
    accountsCombo.setOutlineBackground(bgColor);

    // toolbar
    toolbar.setBackground(bgColor2);
    dynamicBtn.setBackground(bgColor2);
    helpBtn.setBackground(bgColor2);
    orderBtn.setBackground(bgColor2);

    if (lenteBtn != null) {
      lenteBtn.setBackground(bgColor);
    }// if

    // order container components
    nameField.setOutBorderColor(bgColor);
    symbolField.setOutBorderColor(bgColor);

    if (conditionalCombo != null) {
      conditionalCombo.setOutlineBackground(bgColor);
    } // if

    if (snfConditionPrc != null) {
      snfConditionPrc.setRightOutborderColor(bgColor);
      snfConditionPrc.setLeftOutborderColor(bgColor);
    } // if

    if (signCombo != null) {
      signCombo.setOutlineBackground(bgColor);
    } // if

    if (snfQuantity != null) {
      snfQuantity.setRightOutborderColor(bgColor);
      snfQuantity.setLeftOutborderColor(bgColor);
    } // if

    if (quantityCombo != null) {
      quantityCombo.setOutlineBackground(bgColor);
    } // if

    if (snfPrice != null) {
      snfPrice.setRightOutborderColor(bgColor);
      snfPrice.setLeftOutborderColor(bgColor);
    } // if 
    
    if (priceCombo != null) {
      priceCombo.setOutlineBackground(bgColor);
    } // if

    if (timeCombo != null) {
      timeCombo.setOutlineBackground(bgColor);
    } // if
   
    if (timeField != null) {
      timeField.setOutBorderColor(bgColor);
    } // if
    
    if (coditionItem != null) {
      coditionItem.setOutBorderColor(bgColor);
    } // if

    // dynamic components
    if (dynamicCombo != null) {
      dynamicCombo.setOutlineBackground(bgColor);
    } // if
      
      if (snfTicks1 != null) {
          snfTicks1.setRightOutborderColor(bgColor) ;
          snfTicks1.setLeftOutborderColor(bgColor) ;
      } //if
      
      if (snfTicks2 != null) {
          snfTicks2.setRightOutborderColor(bgColor) ;
          snfTicks2.setLeftOutborderColor(bgColor) ;
      } //if
      
      if (snfPriceLimit != null) {
          snfPriceLimit.setRightOutborderColor(bgColor) ;
          snfPriceLimit.setLeftOutborderColor(bgColor) ;
      } //if
    
    if (checkBox != null) {
      checkBox.setBackground(bgColor);
      checkBox.setForeground(fgColor);
    } // if

    // The goBtn UI is recreated so its outer border follows the new background.
    goBtn.setBackground(java.awt.Color.decode("0x900e13"));
    RoundButtonUI ui = (RoundButtonUI)RoundButtonUI.createUI(goBtn);
    ui.setOutBorderColor(bgColor);
    ui.setMidleColor(java.awt.Color.decode("0xe85a42"));
    goBtn.setUI(ui);

    if (modifyBtn != null) {
      ui = (RoundButtonUI)RoundButtonUI.createUI(modifyBtn);
      ui.setOutBorderColor(bgColor);
      ui.setMidleColor(java.awt.Color.white);
      modifyBtn.setUI(ui);
    } // if 

    if (addBtn != null) {
      ui = (RoundButtonUI)RoundButtonUI.createUI(addBtn);
      ui.setOutBorderColor(bgColor);
      ui.setMidleColor(java.awt.Color.white);
      addBtn.setUI(ui);
    } // if

    if (cancelBtn != null) {
      ui = (RoundButtonUI)RoundButtonUI.createUI(cancelBtn);
      ui.setOutBorderColor(bgColor);
      ui.setMidleColor(java.awt.Color.white);
      cancelBtn.setUI(ui);
    } // if
  
    invalidate();
    
    validate();
    
  } // reloadLayout

/**
 * @return Returns the kidUtility.
 */
public KidUtility getKidUtility() {
    return kidUtility;
}
/**
 * @param kidUtility The kidUtility to set.
 */
public void setKidUtility(KidUtility kidUtility) {
    this.kidUtility = kidUtility;
}
/**
 * @return Returns the stockTrading.
 */
public StockTrading getStockTrading() {
  return stockTrading;
}
/**
 * @param stockTrading The stockTrading to set.
 */
public void setStockTrading(StockTrading stockTrading) {
  this.stockTrading = stockTrading;
}
} // DynamicOrdersPanel
