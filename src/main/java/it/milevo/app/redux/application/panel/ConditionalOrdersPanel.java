/*
 * Lets a user pick one tradable instrument, by typed symbol, search suggestion or drop, and then
 * build a tree of conditional orders for it: main orders under the root, with stop-loss and
 * take-profit legs beneath them. getInstrumentInfo loads the instrument's anag row and trading
 * parameters on a background worker, then rebuilds the form so every combo reflects them. Until
 * that succeeds, stockInstrumentId stays null and the add, modify and go paths stop early. Each
 * row's add button checks its fields through checkOrderParam, or through checkModifyOrderParam
 * when the button is in modify mode, and puts the resulting OrderTreeNode into the DynamicTree.
 * The go button runs treeParse on its own thread: it walks the tree, checks signs and sibling
 * conditions, verifies every order in one server call and then inserts them linked by order id.
 * Combo positions are what tie the form to the trading arrays, so each combo's item order must
 * match the array it was filled from.
 */
package it.milevo.app.redux.application.panel;

import it.milevo.app.redux.application.Application;
import it.milevo.app.redux.application.InternalWindowDropTarget;
import it.milevo.app.redux.application.KidUtility;
import it.milevo.app.redux.application.bean.StockTrading;
import it.milevo.app.redux.awt.GraphicUtil;
import it.milevo.app.redux.awt.ListTooltip;
import it.milevo.app.redux.awt.RoundComboBox;
import it.milevo.app.redux.awt.RoundDateField;
import it.milevo.app.redux.awt.RoundNumberField;
import it.milevo.app.redux.awt.RoundNumberFieldSpecialized;
import it.milevo.app.redux.awt.RoundTextField;
import it.milevo.app.redux.awt.ShiftedRelativeBottomBorder;
import it.milevo.app.redux.awt.SpinNumberField;
import it.milevo.app.redux.awt.TabLabel;
import it.milevo.app.redux.awt.tree.DynamicTree;
import it.milevo.app.redux.awt.tree.OrderTreeNode;
import it.milevo.app.redux.awt.tree.TreeCellRendererDelegator;
import it.milevo.app.redux.awt.ui.GradientScrollBarUI;
import it.milevo.app.redux.data.DataI;
import it.milevo.app.redux.misc.ClientLuceneSearcher;
import it.milevo.app.redux.util.DynamicTickDecoder;
import it.milevo.app.redux.util.LastRequestConsumer;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.text.DecimalFormat;
import java.util.Date;
import java.util.Hashtable;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;
import javax.swing.plaf.ScrollBarUI;
import it.milevo.app.redux.application.InternalWindowSwingWorker;
import it.milevo.app.redux.application.SearchTabsWindow;
import it.milevo.app.redux.application.action.DetachInternalWindowAction;
import it.milevo.app.redux.application.manager.StockAnagManager;
import it.milevo.app.redux.application.sharedobject.ApplicationException;
import it.milevo.app.redux.awt.ui.RoundButtonUI;
import it.milevo.app.redux.util.LuceneSearchWorker;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import javax.swing.Icon;
import java.awt.Graphics;
import java.util.Vector;
import javax.swing.Box;
import javax.swing.ImageIcon;
import it.milevo.app.redux.awt.NumberField;
import java.util.Enumeration;
import javax.swing.JComboBox;
import javax.swing.JTextField;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeNode;
import it.milevo.app.redux.application.bean.StrategiesTemplates;
import it.milevo.app.redux.application.bean.StrategyInfo;
import it.milevo.app.redux.sharedobjects.OrderEntryVerify;
import it.milevo.app.redux.sharedobjects.VerifyOrderResult;
import it.milevo.app.redux.util.NumberTransformerI;
import it.milevo.util.logging.LoggingService;
import java.util.concurrent.ExecutionException;

/**
 * Conditional-order panel with a search row on top (symbol, time, date, negotiation, account), a
 * tree of order nodes, and a bottom row with the strategy name and a go button that parses the
 * tree.
 *
 * Panel for composing an order with its stop loss and take profit legs. Each leg has a one-line
 * summary label, and the split pane divider is widened so the summary fits.
 *
 * This panel builds the take-profit part of a conditional order: a condition row (item, condition,
 * trigger price) above an order row (sign, quantity, price).
 *
 * Entry panel for a conditional order, with an optional stop loss and take profit placed as its
 * children in the order tree. The type constants are the order types stored on OrderTreeNode.
 *
 * Refreshes the colours and borders of the panel's components when the layout is reloaded, and
 * provides accessors for the kid utility and the stock trading bean.
 */
public class ConditionalOrdersPanel extends ExtractPanel {

    /**
     * The same text, trailing space included, is the placeholder item placed in the time, account,
     * condition, quantity and price combos. treeParse compares the selected account against this
     * exact spelling, so changing it in one place and not the others would let a placeholder
     * account through.
     */
    public final String EMPTY_ITEM = "none ";
    // simboli utilizzati per differenziare gli ordini
    // TYPE
    protected int ORDER_TYPE = 0;
    /**
     * These order type codes are plain instance fields rather than static constants, so they are
     * set in declaration order. actualOrderType further down copies STOP_LOSS_TYPE in its
     * initializer and gets 2 only because this line runs first. The same numbers are stored on
     * every OrderTreeNode and compared in modifyOrder, checkBrothersCondition and both validators.
     */
    protected int TAKE_PROFIT_TYPE = 1;
    protected int STOP_LOSS_TYPE = 2;
    /**
     * clearModify writes this name onto orderAddBtn. Any name other than MODIFY_ACTION_NAME sends
     * that button down the insert path. It has the same text as ORDER_PREFIX.
     */
    protected String ORDER_NAME = "ORDER";
    //define general properties
    /**
     * Specify the types of orders as a String: take profit and stop loss
     */
    protected String TAKE_PROFIT_NAME = "TAKE PROFIT";
    /**
     * The upper-case names label the toolbar tabs and are what clearModify writes onto slAddBtn
     * and tpAddBtn. slConditionalCombo is also named with STOP_LOSS_NAME, which does not start
     * with STOP_LOSS_PREFIX because startsWith is case-sensitive. That combo therefore refreshes
     * its summary through its own listener rather than through the shared ones.
     */
    protected String STOP_LOSS_NAME = "STOP LOSS";
    /**
     * Component names begin with one of these prefixes so the shared focusListener, comboListener
     * and mouseListener know which summary label to rebuild. checkOrderParam's error handler
     * strips the same prefix from a field name before showing it in a warning.
     */
    protected String TAKE_PROFIT_PREFIX = "Take profit";
    protected String STOP_LOSS_PREFIX = "Stop loss";
    protected String ORDER_PREFIX = "ORDER";
    /**
     * The add buttons carry their mode in their component name. modifyOrder sets this value and
     * clearModify replaces it, and each button's listener reads getName() to choose between
     * rewriting modifyOrderNode and inserting a new node.
     */
    protected String MODIFY_ACTION_NAME = "modify";
    // colori utilizzati
    protected Color bgColor; // main color
    protected Color bgColor1; // selected
    protected Color bgColor2; // unselected
    // colore
    protected Color compFgColor; // Foreground color for panel components
    protected Color fgColor;
    /**
     * Foreground for the add button and summary label of the row being modified. clearModify puts
     * fgColor back on all three rows.
     */
    protected Color redColor = Color.decode("0xCC3300");
    protected Color greenColor = Color.decode("0x009900");
    // font utilizzati
    protected Font df;
    /**
     * Bold variant of df with the same face and size, built in the constructor. It is used for the
     * go button, the tab labels and orderTypeLbl.
     */
    protected Font bold;
    /**
     * Scroll pane around the tree built in the constructor. reloadLayout restyles its two scroll
     * bars with the current bgColor.
     */
    protected javax.swing.JScrollPane sp;
    //MAIN Panel
    protected javax.swing.JPanel panelButtons;
    protected javax.swing.JPanel rightPanel;
    protected javax.swing.JPanel saerchCondPanel;
    protected javax.swing.JPanel panel;
    // pannelli
    protected javax.swing.JPanel conditionalPanel;
    protected javax.swing.JPanel panel4;
    protected javax.swing.JPanel orderPanelTp;
    protected javax.swing.JPanel conditionalPanelTp;
    protected javax.swing.JPanel conditionalPanelSl;
    protected javax.swing.JPanel orderPanelSl;
    protected javax.swing.JButton buttonS;
    //store the button defining the order type
    //panel Top Tab
    protected TabLabel t1;
    /**
     * t1 is the stop-loss tab and t2 the take-profit tab. Both are made in createToolbar and
     * recoloured by reloadLayout.
     */
    protected TabLabel t2;
    // label
    protected javax.swing.JLabel lblIf1;
    protected javax.swing.JLabel lblIf2;
    protected javax.swing.JLabel lblIf3;
    protected javax.swing.JLabel orderTypeLbl;
    //store general purpouse application reference
    // riferimento all'applicazione
    // riferimento alla classe principale
    protected Application application;
    /**
     * Internal window hosting the panel. The constructor, changeChildPanel and removeOrderPanel
     * reset its size to 650 by 355 after the layout changes. removeOrderPanel also registers the
     * rebuilt strategy panel as the window's drop target.
     */
    protected InternalWindowDropTarget frame;
    // riferimento all'albero dinamico
    protected DynamicTree dynamicTree;
    // pannello per l'inserimento di un ordine
    //Order Entry
    protected javax.swing.JPanel orderEntryPanel;
    protected javax.swing.JPanel mainPanel;
    /**
     * childPanel shows one of slChildPanel or tpChildPanel at a time. Both are kept built, so
     * switching tabs, filling a modified leg, or recolouring in reloadLayout always finds their
     * fields.
     */
    protected javax.swing.JPanel slChildPanel;
    protected javax.swing.JPanel tpChildPanel;
    protected javax.swing.JPanel childPanel;
    //get the splitPane hosting this
    protected javax.swing.JSplitPane splitPane;
    protected javax.swing.JPanel upperPanel;
    protected javax.swing.JPanel buttonPanel;
    protected javax.swing.JPanel strategyPanel;
    protected javax.swing.JPanel panel3Tp;
    protected javax.swing.JPanel orderMiddlePanel;
    protected javax.swing.JPanel panel3Order;
    /**
     * Null until getInstrumentInfo accepts an instrument. While it is null, the modify action, the
     * add checks and the go button show COND6_WARNING instead of acting, and a drop loads a new
     * instrument instead of filling the condition symbols.
     */
    protected String stockInstrumentId;
    //the anag data of the financial item for which the order is for
    // dati relativi al titolo di riferimento
    protected DataI anag;
    /**
     * Set through setLastPrice. It prefills the condition and price fields only when a row is
     * built with no node to modify, so a new value does not reach rows already on screen until the
     * form is rebuilt.
     */
    protected Number lastPrice;
    //store the stockTrading structure defining items cqparacteristic and market position
    protected StockTrading stockTrading;
    /**
     * Leg tab currently shown. It starts as stop loss to match t1 being selected in createToolbar,
     * and changeChildPanel flips it between the two leg types.
     */
    protected int actualOrderType = STOP_LOSS_TYPE;
    //store the actual stop loss and take profit conditions
    //lista di condizioni
    protected java.util.Vector actualTPConditions;
    /**
     * These point at either condMaxParam or condMinParam, chosen from the main order's sign by the
     * fill methods. Leg condition combos have no placeholder item, so a leg combo's selected index
     * is used directly as an index into these vectors.
     */
    protected java.util.Vector actualSLConditions;
    //store the parameter of a specific stock trading for conditions
    // parametri relativi agli ordini
    //lista di condizioni
    protected java.util.Vector condOrderParam;
    /**
     * Filled by getInstrumentInfo from stockTrading's conditional parameters. Codes starting with
     * STP, SMK, BDM or ASM are left out. Every other code goes into condOrderParam, and also into
     * condMaxParam when it contains the character '0', otherwise into condMinParam.
     * conditionalCombo lists condOrderParam after a placeholder, so its index i maps to element
     * i-1.
     */
    protected java.util.Vector condMinParam;
    protected java.util.Vector condMaxParam;
    // informazioni utilizzate per la modifica di un nodo
    // nodo in modifica
    protected OrderTreeNode modifyOrderNode;
    protected RoundTextField symbolField;
    /**
     * Suggestion popup under symbolField. It is created only when Lucene search is both selected
     * in the user setup and reported active by the anag manager. doSearchSymbol prefers its
     * selected entry over the typed text.
     */
    protected ListTooltip listTooltip;
    /**
     * Background consumer of search requests. It is fed from symbolField key releases whenever no
     * client-side searcher exists.
     */
    protected LastRequestConsumer consumer;
    /**
     * Client-side searcher, created only for the LUCENE_CLIENT_SEARCH level. When it exists, key
     * releases search through it instead of through consumer, and onClose closes it.
     */
    protected ClientLuceneSearcher searcher;
    protected JLabel lblName;
    protected RoundTextField nameField;
    /**
     * Items come from stockTrading.getTimeParameters in the same order. The selected index
     * therefore picks the code that timeActionListener and treeParse read.
     */
    protected RoundComboBox timeCombo;
    /**
     * Validity date. Empty is allowed because treeParse requires a date only for the VSD and EDF
     * codes and refuses one for every other code.
     */
    protected RoundDateField timeField;
    /**
     * Negotiation choice. treeParse sends "0" when the plain negStr item is selected and "2" when
     * the item with the TAH suffix is selected.
     */
    protected RoundComboBox tahCombo;
    /**
     * Account descriptions are added in the order of stockTrading.getAccounts. treeParse relies on
     * that order to map the selected index back to the account id.
     */
    protected RoundComboBox accountsCombo;
    //define the conditions for the main order to trigger
    // ORDER
    protected RoundComboBox conditionalCombo;
    protected RoundNumberField conditionPrcField;
    protected SpinNumberField snfConditionPrc;
    //this field contain the price of the item which the conditional order is for
    protected RoundTextField conditionItem;
    //***define main order properties
    //defines if the order is a buy or a sell
    protected RoundComboBox signCombo;
    //defines the quantity to sell to
    protected RoundNumberFieldSpecialized quantityField;
    protected SpinNumberField snfQuantity;
    protected RoundComboBox quantityCombo;
    //set the price for the main order
    protected RoundNumberField priceField;
    protected SpinNumberField snfPrice;
    protected RoundComboBox priceCombo;
    // aggiustatore del prezzo dinamico
    protected DynamicTickDecoder priceTickDecoder;
    //***define stop loss properties
    //define the conditions for the stop loss order to trigger
    // pannello ordine STOP LOSS
    // STOP LOSS
    protected RoundComboBox slConditionalCombo;
    protected RoundNumberField slConditionPrcField;
    protected SpinNumberField slSnfConditionPrc;
    //this field contain the price of the item which the conditional order is for
    protected RoundTextField slConditionItem;
    //defines the quantity to sell or buy to
    protected RoundNumberFieldSpecialized slQuantityField;
    protected SpinNumberField slSnfQuantity;
    //second panel
    protected RoundComboBox slQuantityCombo;
    //set the loss price for the stop loss
    protected RoundNumberField slPriceField;
    protected SpinNumberField slSnfPrice;
    protected RoundComboBox slPriceCombo;
    /**
     * Read-only sign of the stop-loss leg, always shown as the side opposite the main order.
     * fillSLConditionalCombo sets its text each time the main sign changes.
     */
    protected JLabel slSign;
    //***define take profit properties
    //define the conditions for the take profit order to trigger
    //TAKE PROFIT
    protected RoundComboBox tpConditionalCombo;
    protected RoundNumberField tpConditionPrcField;
    protected SpinNumberField tpSnfConditionPrc;
    //this field contain the price of the item which the conditional order is for
    protected RoundTextField tpConditionItem;
    //defines the quantity to sell or buy to
    protected RoundNumberFieldSpecialized tpQuantityField;
    protected SpinNumberField tpSnfQuantity;
    protected RoundComboBox tpQuantityCombo;
    //set the profit price for the take profit
    protected RoundNumberField tpPriceField;
    protected SpinNumberField tpSnfPrice;
    protected RoundComboBox tpPriceCombo;
    /**
     * Read-only sign of the take-profit leg, set by fillTPConditionalCombo to the side opposite
     * the main order.
     */
    protected JLabel tpSign;
    protected javax.swing.JButton modifyBtn;
    // bottoni del pannello
    // add
    protected JButton orderAddBtn;
    protected JButton modifyBtn0;
    protected JButton modifyBtn1;
    protected JButton slAddBtn;
    protected JButton tpAddBtn;
    /**
     * Submits the whole tree through treeParse on a background thread. It is disabled while a
     * submission is running.
     */
    protected JButton goBtn;
    protected JButton cancelBtn;
    /**
     * One search button per condition row, each created only once. Each opens SearchTabsWindow
     * through a DetachInternalWindowAction.
     */
    protected javax.swing.JButton lenteBtn;
    protected javax.swing.JButton lenteBtn0;
    protected javax.swing.JButton lenteBtn1;
    protected JLabel line;
    // righe orizzontali
    protected JLabel line0;
    /**
     * Separator images between the condition and order rows. Each is created once and reused
     * across rebuilds.
     */
    protected JLabel line1;
    //define the summary labels of the orders
    // label
    protected JLabel orderLabel;
    /**
     * Summary labels are created by the first create*Label call and only re-texted afterwards.
     * Panels that already hold them stay valid across later calls.
     */
    protected JLabel slOrderLabel;
    protected JLabel tpOrderLabel;
    /**
     * Four-digit decimal format from the application, shared by the condition price and price
     * fields.
     */
    protected DecimalFormat decimalFormat;
    // Action Listener del campo TIME quando viene selezionato un'item
    protected ActionListener timeActionListener = null;
    // listener del componente
    protected FocusListener focusListener;
    /**
     * These three listeners do the same routing by component name prefix. Components with no name,
     * or with a name that starts with none of the prefixes, are ignored.
     */
    protected ActionListener comboListener;
    protected MouseListener mouseListener;
    /**
     * Both actions are handed to DynamicTree for its node menu. clearModify sets modifyNodeAction
     * to null, and loadTemplate recreates it when it finds it null.
     */
    protected ModifyNodeAction modifyNodeAction;
    protected PrintTreeAction printTreeAction;
    // renderer dei nodi
    protected TreeCellRendererDelegator rendererDelegator;
    /**
     * Set by getInstrumentInfo to whether any usable conditional parameter was loaded. When it is
     * false after a successful load, COND1_WARNING is shown.
     */
    protected boolean isConditional = false;
    protected String panelName;
    protected String negStr;
    // valori utilizzati nella combo
    protected String buyStr;
    /**
     * Node signs are compared to buyStr ignoring case. A buy node is recognised in modifyHierarchy
     * and treeParse only when its stored sign, taken from LOWER_BUY_LABEL, equals BUY_LABEL apart
     * from case.
     */
    protected String sellStr;
    //define where to listen to triggers
    protected MouseAdapter tabSelectionListener;
    /**
     * Holds the two leg tabs. It is built once in createStrategyPanel and kept when the form is
     * rebuilt.
     */
    protected JToolBar toolbar;
    /**
     * The tab drawn as selected. tabSelectionListener moves it, and relativeBorder follows it.
     */
    protected TabLabel selectedTab;
    protected ShiftedRelativeBottomBorder relativeBorder;
    /**
     * Tab labels keyed by the unpadded tab name, filled by createTabButton.
     */
    protected Hashtable tabs = new Hashtable();
    protected Color bgToolbar;
    /**
     * Three progressively darker shades of bgColor, darkened by 50, 90 and 140, passed to every
     * TabLabel.
     */
    protected Color[] dark = new Color[3];
    protected int selectedIndex = 0;
    protected String[] tabsNames;
    /**
     * Captured once when the panel is built. timeField's minimum date and the dates
     * timeActionListener writes are all taken from this value.
     */
    protected Date today = new Date(System.currentTimeMillis());
    /**
     * 24 * 60 * 60 * 1000 is 86,400,000 ms, so this is exactly one day after today. It is used
     * when the EDF time code is selected.
     */
    protected Date tomorrow = new Date(today.getTime() + 24 * 60 * 60 * 1000);
    /**
     * Holder of the kid button. getInstrumentInfo shows the button and passes it the instrument's
     * codes when trading data with a keylong exist, and hides it otherwise.
     */
    private KidUtility kidUtility = null;

    /**
     * Print action handed to the tree's menu. It prints the tree component through
     * GraphicUtil.print, using the application's external frame as owner.
     */
    public class PrintTreeAction extends AbstractAction {

        public PrintTreeAction(String name) {
            super(name);
        }

        /**
         * putValue on Action.NAME fires a property change, so menu items built from this action
         * pick up the new text.
         */
        public void setName(String newName) {
            this.putValue(Action.NAME, newName);
        }

        public void actionPerformed(java.awt.event.ActionEvent ae) {
            // The clip is widened before printing and cleared afterwards, so later painting of the
            // tree is not limited to the print area.
            // print the tree with a clip area slightly larger than the tree, then reset the clip
            dynamicTree.getGraphics().setClip(10, 10, dynamicTree.getWidth() + 10, dynamicTree.getHeight() + 10);
            GraphicUtil.print(application.getExternalFrame(), dynamicTree);
            dynamicTree.getGraphics().setClip(null);
        }

    }

    /**
     * Node-menu action that loads the selected tree node back into the form for editing.
     */
    public class ModifyNodeAction extends AbstractAction {

        public ModifyNodeAction(String name) {
            super(name);
        }

        public void setName(String newName) {
            this.putValue(Action.NAME, newName);
        }

        public void actionPerformed(java.awt.event.ActionEvent ae) {
            // Modifying needs a selected instrument. Without one, only a warning is shown and the
            // tree selection is left untouched.
            // Modifying a node needs a chosen instrument; otherwise only a warning is shown.
            // Orders can only be modified once a stock instrument is loaded.
            if (stockInstrumentId == null) {
                application.showMessageDialog(application.getResourceString("COND6_WARNING"));
                return;
            }
            // modifyOrder clears any earlier modification before it fills the form from this node.
            modifyOrder(dynamicTree.getSelectedOrderNode());
        }
    }

    /**
     * Creates a new ConditionalOrdersPanel object.
     */
    public ConditionalOrdersPanel(Application appl, InternalWindowDropTarget f, KidUtility kidUtility) {
        // Colours, fonts and localized labels are read first because every builder called below
        // uses them.
        application = appl;
        frame = f;
        bgColor = application.getBackgroundColor();
        bgColor1 = application.getBackground1Color();
        bgColor2 = application.getBackground2Color();
        fgColor = application.getForegroundColor();
        compFgColor = application.getComponentsForegroundColor();
        df = application.getDefaultFont();
        bold = new Font(df.getName(), Font.BOLD, df.getSize());
        decimalFormat = appl.getDecimal4digitFormat();
        this.kidUtility = kidUtility;
        panelName = application.getResourceString("conditionalLabel");
        negStr = application.getResourceString("NEG_LABEL");
        buyStr = application.getResourceString("BUY_LABEL");
        sellStr = application.getResourceString("SELL_LABEL");
        tabsNames = new String[]{STOP_LOSS_NAME, TAKE_PROFIT_NAME};
        bgToolbar = new Color(206, 206, 206);
        dark[0] = GraphicUtil.getDarkColor(bgColor, 50);
        dark[1] = GraphicUtil.getDarkColor(bgColor, 90);
        dark[2] = GraphicUtil.getDarkColor(bgColor, 140);
        // Listeners must exist before the panels are built, since the builders attach them to
        // fields. The tree must exist before the scroll pane that wraps it.
        createListeners();
        createTree();
        splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
        sp = new JScrollPane(dynamicTree);
        sp.getHorizontalScrollBar().setUI((ScrollBarUI) GradientScrollBarUI.createUI(sp.getHorizontalScrollBar(), bgColor));
        sp.getVerticalScrollBar().setUI((ScrollBarUI) GradientScrollBarUI.createUI(sp.getVerticalScrollBar(), bgColor));
        sp.setBorder(BorderFactory.createEmptyBorder());
        rightPanel = GraphicUtil.createPanelWithInsets();
        rightPanel.setLayout(new BorderLayout(0, 0));
        rightPanel.add("Center", sp);
        // The south strip holds the strategy name field and the go button.
        rightPanel.add("South", createButtonPanel());
        splitPane.setRightComponent(rightPanel);
        // createMainPanel also builds the main order block and both leg panels through
        // createStrategyPanel.
        mainPanel = createMainPanel();
        splitPane.setLeftComponent(mainPanel);
        // 410 matches mainPanel's preferred width. The summary label methods may push the divider
        // further right when a summary line is wider.
        splitPane.setDividerLocation(410);
        setLayout(new BorderLayout(0, 0));
        add("Center", splitPane);
        // 650 by 355 is the size that every form rebuild restores.
        frame.setSize(new java.awt.Dimension(650, 355));
        frame.setPreferredSize(new java.awt.Dimension(650, 355));
    }

    /**
     * Only rows built after this call are prefilled with the new price.
     */
    public void setLastPrice(Number prc) {
        lastPrice = prc;
    }

    protected void createListeners() {
        // A left release on the tab that is not selected marks it selected, restores the old tab's
        // unselected look and moves relativeBorder onto it. With two tabs, clicking the other one
        // always means a switch, so changeChildPanel can simply toggle.
        tabSelectionListener = new MouseAdapter() {
            public void mouseReleased(MouseEvent e) {

                if (SwingUtilities.isLeftMouseButton(e)) {
                    JComponent b = (JComponent) e.getSource();
                    if (b != null) {
                        if (b != selectedTab) {
                            ((TabLabel) b).setSelected(true);
                            b.setBackground(bgColor1);
                            b.setForeground(fgColor);
                            if (selectedTab != null) {
                                selectedTab.setSelected(false);
                                selectedTab.setBackground(bgColor2);
                                selectedTab.setForeground(fgColor);
                                selectedTab.setBorder(BorderFactory.createMatteBorder(1, 1, 0, 1, bgColor2));
                            }

                            selectedTab = (TabLabel) b;
                            selectedTab.setBorder(BorderFactory.createMatteBorder(1, 1, 0, 1,
                                    new Color(200, 200, 200)));
                            relativeBorder.setComponent(selectedTab);
                            changeChildPanel();
                        }
                    }
                }
            }
        };

        // Rebuilds the summary of the row that owns the field once the user leaves it.
        // ORDER_PREFIX is tested first, and every test is case-sensitive.
        focusListener = new FocusListener() {
            public void focusGained(FocusEvent e) {
            }

            public void focusLost(FocusEvent e) {
                Object source = e.getSource();
                String name = source instanceof JComponent ? ((JComponent) source).getName() : null;
                if (name != null) {
                    if (name.startsWith(ORDER_PREFIX)) {
                        createOrderLabel();
                    } else if (name.startsWith(TAKE_PROFIT_PREFIX)) {
                        createTPLabel();
                    } else if (name.startsWith(STOP_LOSS_PREFIX)) {
                        createSLLabel();
                    }
                }
            }
        };

        // Same routing for combo selections and for Enter in text fields that registered this
        // listener.
        comboListener = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                Object source = e.getSource();
                String name = source instanceof JComponent ? ((JComponent) source).getName() : null;
                if (name != null) {
                    if (name.startsWith(ORDER_PREFIX)) {
                        createOrderLabel();
                    } else if (name.startsWith(TAKE_PROFIT_PREFIX)) {
                        createTPLabel();
                    } else if (name.startsWith(STOP_LOSS_PREFIX)) {
                        createSLLabel();
                    }
                }
            }
        };

        // Same routing for mouse releases on the spin fields, which the builders register together
        // with their row prefix.
        mouseListener = new MouseAdapter() {
            public void mouseReleased(MouseEvent e) {
                Object source = e.getSource();
                String name = source instanceof JComponent ? ((JComponent) source).getName() : null;
                if (name != null) {
                    if (name.startsWith(ORDER_PREFIX)) {
                        createOrderLabel();
                    } else if (name.startsWith(TAKE_PROFIT_PREFIX)) {
                        createTPLabel();
                    } else if (name.startsWith(STOP_LOSS_PREFIX)) {
                        createSLLabel();
                    }
                }
            }
        };
    }

    /**
     * Stacks the search row on top of the strategy block. It is called only from the constructor;
     * removeOrderPanel rebuilds only the strategy block.
     */
    public JPanel createMainPanel() {
        mainPanel = new JPanel();
        mainPanel.setLayout(new BorderLayout(0, 0));
        mainPanel.setBackground(bgColor2);
        mainPanel.setLayout(new BorderLayout());
        mainPanel.add("North", creteUpperPanel());
        mainPanel.add("Center", createStrategyPanel());

        mainPanel.setPreferredSize(new java.awt.Dimension(410, 300));
        return mainPanel;
    }

    /**
     * Builds the main order block with the leg tabs and the visible leg panel below it. It is
     * called both from createMainPanel and from every rebuild.
     */
    protected JPanel createStrategyPanel() {
        strategyPanel = GraphicUtil.createPanelWithInsets();
        strategyPanel.setLayout(new BorderLayout(0, 0));
        strategyPanel.setOpaque(false);
        // createOrderPanel must run first: the leg builders read signCombo, copy quantityField's
        // text and measure with orderLabel's font. Passing null also clears modifyOrderNode.
        strategyPanel.add("Center", createOrderPanel(null));
        childPanel = GraphicUtil.createPanelWithInsets();
        childPanel.setBackground(bgColor2);
        childPanel.setLayout(new BorderLayout(0, 0));
        // The toolbar is built once and kept across rebuilds, so the selected tab survives.
        // actualOrderType is kept too, and the branch below shows the matching leg again.
        if (toolbar == null) {
            toolbar = createToolbar();
        }
        JPanel toolbarContainer = new JPanel();
        GridBagLayout gbl = new GridBagLayout();
        GridBagConstraints gbc = new GridBagConstraints();
        toolbarContainer.setLayout(gbl);
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.anchor = GridBagConstraints.WEST;
        toolbarContainer.setOpaque(false);
        // 4-pixel spacers on each side have weight 0, so the toolbar in the middle takes all the
        // extra width.
        JLabel dummyLabel1 = new JLabel();
        JLabel dummyLabel2 = new JLabel();

        dummyLabel1.setPreferredSize(new java.awt.Dimension(4, 1));
        dummyLabel2.setPreferredSize(new java.awt.Dimension(4, 1));

        gbc.weightx = 0.0;
        GraphicUtil.gblAdd(toolbarContainer, dummyLabel1, gbc, 0, 0, 1, 1);

        gbc.weightx = 1.0;
        GraphicUtil.gblAdd(toolbarContainer, toolbar, gbc, 1, 0, 1, 1);

        gbc.weightx = 0.0;
        GraphicUtil.gblAdd(toolbarContainer, dummyLabel2, gbc, 2, 0, 1, 1);
        childPanel.add("North", toolbarContainer);

        // both child panels are built; only the active one is shown
        if (actualOrderType == STOP_LOSS_TYPE) {
            childPanel.add("Center", createSLOrderChildPanel(null));
            createTPOrderChildPanel(null);
        } else {
            createSLOrderChildPanel(null);
            childPanel.add("Center", createTPOrderChildPanel(null));
        }
        strategyPanel.add("South", childPanel);
        return strategyPanel;
    }

    /**
     * Toggles on actualOrderType rather than on the clicked tab. Both leg panels normally exist,
     * so the fallbacks build one only if it is missing.
     */
    protected void changeChildPanel() {
        if (actualOrderType == TAKE_PROFIT_TYPE) {
            childPanel.remove(tpChildPanel);
            childPanel.add("Center", slChildPanel != null ? slChildPanel : createSLOrderChildPanel(null));
            actualOrderType = STOP_LOSS_TYPE;
        } else {
            childPanel.remove(slChildPanel);
            childPanel.add("Center", tpChildPanel != null ? tpChildPanel : createTPOrderChildPanel(null));
            actualOrderType = TAKE_PROFIT_TYPE;
        }
        frame.setSize(new java.awt.Dimension(650, 355));
        frame.setPreferredSize(new java.awt.Dimension(650, 355));
    }

	/**
	 * Builds the bottom strip: the strategy name label, a stretching name field and the go button.
	 */
	protected JPanel createButtonPanel() {
		panelButtons = GraphicUtil.createPanelWithInsets(new Insets(1, 1, 1, 1));
		panelButtons.setBackground(bgColor);
		panelButtons.setBorder(BorderFactory.createLineBorder(fgColor, 1));

		String inputStr = application.getResourceString("ENTER_LABEL");
		goBtn = new JButton(inputStr);
		goBtn.setMargin(new Insets(0, 0, 0, 0));
		goBtn.setBackground(Color.decode("0x900e13"));
		goBtn.setForeground(Color.white);
		goBtn.setFont(bold);
		goBtn.setOpaque(true);
		RoundButtonUI ui = (RoundButtonUI) RoundButtonUI.createUI(goBtn);
		ui.setOutBorderColor(bgColor);
		ui.setMidleColor(Color.decode("0xe85a42"));
		goBtn.setUI(ui);
		goBtn.setBorder(BorderFactory.createEmptyBorder());
		goBtn.setPreferredSize(new Dimension(65, 17));
		// Only a single mouse release on an enabled button submits. A double click reports
		// clickCount 2 and is ignored, and keyboard activation is not handled by this listener.
		goBtn.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseReleased(final MouseEvent e) {
				if (e.getClickCount() == 1 && goBtn.isEnabled()) {
					// The submission runs on a new thread so the server calls inside treeParse do
					// not block the event thread. The button is disabled around treeParse so a
					// second release cannot start another run, and treeParse is also synchronized.
					Runnable runnable = new Runnable() {
						@Override
						public void run() {
							setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
							if (stockInstrumentId == null) {
								application.showMessageDialog(
									application.getResourceString("COND6_WARNING")
								);
							} else {
								goBtn.setEnabled(false);
								try {
									treeParse();
								} catch (ApplicationException e) {
									String text = null;
									// Two specific error codes get date warnings. Every other
									// failure, including the codes treeParse throws for validity
									// and account, goes to handleException.
									if (e.getErrorCode() == 666900L) {
										text = application.getResourceString("DATE6_WARNING");
										application.showMessageDialog(text);
									} else if (e.getErrorCode() == 666902L) {
										text = application.getResourceString("DATE7_WARNING");
										application.showMessageDialog(text);
									} else {
										application.handleException(e);
									}
								}
								// Re-enabled whether treeParse returned normally or failed with an
								// ApplicationException.
								goBtn.setEnabled(true);
							}
							setCursor(Cursor.getDefaultCursor());
						}
					};
					new Thread(runnable).start();
				}
			}
		});

		lblName = new JLabel(application.getResourceString("STRATEGY_NAME_LABEL"));
		lblName.setFont(df);
		lblName.setForeground(fgColor);

		// Optional strategy alias. treeParse uses it trimmed, or builds one from the symbol and
		// the current time, and refuses aliases longer than 30 characters.
		nameField = new RoundTextField("", 8, bgColor);
		nameField.setFont(df);
		nameField.setForeground(compFgColor);
		nameField.setPreferredSize(new Dimension(nameField.getPreferredSize().width, 17));

		GridBagLayout gbl = new GridBagLayout();
		GridBagConstraints gbc = new GridBagConstraints();
		panelButtons.setLayout(gbl);
		gbc.insets = new Insets(2, 3, 2, 2);
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.anchor = GridBagConstraints.WEST;

		GraphicUtil.gblAdd(panelButtons, lblName, gbc, 0, 0, 1, 1);
		gbc.weightx = 1;
		GraphicUtil.gblAdd(panelButtons, nameField, gbc, 1, 0, 1, 1);
		gbc.weightx = 0;
		GraphicUtil.gblAdd(panelButtons, goBtn, gbc, 2, 0, 1, 1);

		buttonPanel = GraphicUtil.createPanelWithInsets(new Insets(2, 2, 2, 2));
		buttonPanel.setBackground(bgColor);
		buttonPanel.setLayout(new BorderLayout(0, 0));
		buttonPanel.add(BorderLayout.CENTER, panelButtons);

		return buttonPanel;
	}

	/**
	 * Resolves the symbol row to an instrument id in three worker steps: read the input on the
	 * event thread, look up the symbol in the background, then load or warn. A suggestion selected
	 * in the popup skips the lookup entirely.
	 */
	protected void doSearchSymbol(final ActionEvent e) {
		InternalWindowSwingWorker<Void, Object> worker = new InternalWindowSwingWorker<Void, Object>() {

			String instrumentId;
			String symbol;

			@Override
			protected void doBefore() {
				// A suggestion picked in the popup wins: its id is used and the popup is hidden.
				if (listTooltip != null) {
					instrumentId = listTooltip.getSelectedDatum();
					listTooltip.setVisible(false);
				}
				// Without a suggestion, the typed text is trimmed and upper-cased, so " abc "
				// becomes "ABC". Blank text is left as it is and never reaches the lookup.
				if (instrumentId == null) {
					symbol = symbolField.getText();

					if (symbol != null && symbol.trim().length() != 0) {
						symbol = symbol.trim().toUpperCase();
					}
				}
			}

			@Override
			protected Void doInBackground() throws Exception {
				// The symbol lookup runs off the event thread, and only when doBefore found no
				// suggestion.
				if (symbol != null && symbol.trim().length() != 0) {
					instrumentId = application.getStockAnagManager().getInstrumentIdFromSymbol(symbol);
				}

				return null;
			}

			@Override
			protected void doAfter() {
				// A found id goes through addItem, which may ask before discarding the current
				// tree. The divider is reset to 410 afterwards.
				if (instrumentId != null) {
					addItem(instrumentId);
					splitPane.setDividerLocation(410);
				} else {
					application.showMessageDialog(
						application.getResourceStringParameter("CODE1_WARNING", symbolField.getText()),
						application.getResourceString("WARNING_LABEL")
					);
					nameField.setText(""); // clean text field
				}
				// Focus ends up on symbolField after the call.
				timeField.requestFocus();
				symbolField.requestFocus();
			}
		};
		worker.executeEhanced();
	}

	/**
	 * Builds the top row: symbol field with search button, time combo, validity date, negotiation
	 * combo and account combo. Search suggestions are wired only when Lucene search is selected in
	 * the user setup and reported active by the anag manager.
	 */
	protected JPanel creteUpperPanel() {
		symbolField = new RoundTextField(7, bgColor);
		symbolField.setFont(df);
		symbolField.setForeground(compFgColor);
		symbolField.setPreferredSize(new Dimension(symbolField.getPreferredSize().width, 17));
		symbolField.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				doSearchSymbol(e);
			}
		});

		// if a lucene search access exists
		if (application.getUserSetup().isLuceneSearchIsSelected()
			&& application.getStockAnagManager().isOptSearchActive()) {

			// Only the client level creates a local searcher. Other levels leave searcher null, so
			// key releases go through consumer instead.
			int luceneSearchLevel = application.getStockAnagManager().getLuceneSearchLevel();

			// create the suggestion tooltip
			if (listTooltip != null) {
				listTooltip.close();
			}
			// Any earlier popup is closed before a new one is bound to symbolField and to the
			// internal frame.
			listTooltip = new ListTooltip(application.getExternalFrame(), application, symbolField);
			listTooltip.setInternalFrame(frame);

			if (luceneSearchLevel == StockAnagManager.LUCENE_CLIENT_SEARCH) {
				searcher = new ClientLuceneSearcher(
					listTooltip,
					application.getStockAnagManager().getIndexPath(),
					"symbol",
					application.getUserManager().getLocalMarkets(),
					application.getUserManager().getBlockedMarkets(), application.getUserSetup()
				);
			}

			// The consumer thread is started here even when a client searcher also exists.
			consumer = new LastRequestConsumer(new LuceneSearchWorker(application, listTooltip));
			new Thread(consumer).start();

			// listen for key pressing on symbol field
			symbolField.addKeyListener(new KeyAdapter() {
				@Override
				public void keyPressed(KeyEvent e) {
					// The first key press shows the popup if it is hidden and suggestions are
					// still selected in the user setup.
					if (!listTooltip.isVisible() && application.getUserSetup().isLuceneSearchIsSelected()) {
						// show tooltip
						listTooltip.updateToolTip(0, 0);
						listTooltip.setVisible(true);
					}
				}
				@Override
				public void keyReleased(KeyEvent e) {
					// An empty field hides the popup, the arrow keys move its selection, and any
					// other key starts a search with the current text.
					if (symbolField.getText() == null || symbolField.getText().trim().length() == 0) {
						if (listTooltip.isVisible()) {
							listTooltip.setVisible(false);
						}
					} else {
						if (e.getKeyCode() == KeyEvent.VK_DOWN) {
							// selection down
							listTooltip.selectionDown();
						} else if (e.getKeyCode() == KeyEvent.VK_UP) {
							// selection up
							listTooltip.selectionUp();
						} else if (application.getUserSetup().isLuceneSearchIsSelected()) {
							// search on client side
							if (searcher != null) {
								searcher.optimazeSearch(symbolField.getText());
							} else { // search through the search worker
								// The consumer is created and started on demand if it is missing.
								if (consumer == null) {
									consumer = new LastRequestConsumer(new LuceneSearchWorker(application, listTooltip));
									new Thread(consumer).start();
								}
								// Each request pairs the current text with "instrumentid".
								consumer.add(new String[] {
									symbolField.getText(), "instrumentid"
								});
							}
						}
					}
				}
			});
		}

		saerchCondPanel = GraphicUtil.createPanelWithInsets(new Insets(1, 1, 1, 1));
		saerchCondPanel.setBackground(bgColor);
		saerchCondPanel.setLayout(new BorderLayout(2, 0));

		// Magnifier button that opens SearchTabsWindow, constructed with the application as its
		// only argument.
		buttonS = new JButton(application.getImage("lenteSmall"));
		buttonS.setMargin(new Insets(0, 0, 0, 0));

		buttonS.setBorder(BorderFactory.createEmptyBorder());

		DetachInternalWindowAction a = new DetachInternalWindowAction(
				"cerca",
				application,
				SearchTabsWindow.class,
				new Class[] { Application.class }
			);
		a.setConstructorParameters(new Object[] { application });

		buttonS.setActionCommand("search");
		buttonS.addActionListener(a);

		buttonS.setBackground(bgColor);

		saerchCondPanel.add(BorderLayout.WEST, symbolField);
		saerchCondPanel.add(BorderLayout.CENTER, buttonS);

		// if the listener has already been added to the time combo, it is removed to be redefined
		if (timeActionListener != null && timeCombo != null) {
			timeCombo.removeActionListener(timeActionListener);
		}

		// time of market
		timeCombo = new RoundComboBox(new String[] { "none " }, bgColor);
		timeCombo.setForeground(compFgColor);
		timeCombo.setFont(df);
		// Maps the selected time index into getTimeParameters. The five codes in the first test
		// empty the date, the next two branches set a preset date, and any other code leaves the
		// date as it is. The index is only valid because timeCombo is filled from the same array
		// in the same order.
		timeActionListener = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (stockTrading != null) {
					String[] timeArray = stockTrading.getTimeParameters();
					if (timeArray != null && timeArray.length > 0) {
						String timeParam = stockTrading.getTimeParameters()[timeCombo.getSelectedIndex()];
						if (timeParam != null) {
							if (timeParam.equals("VSC")
								|| timeParam.equals("VAC")
								|| timeParam.equals("VSS")
								|| timeParam.equals("VSA")
								|| timeParam.equals("ESP")) {
								timeField.setText("");
							} else if (timeParam.equals("EDF")) {
								// the date is tomorrow date
								timeField.setDate(tomorrow);
							} else if (timeParam.equals("VSD")) {
								// the date is today date
								timeField.setDate(today);
							}
						}
					}
				}
			}
		};
		timeCombo.addActionListener(timeActionListener);
		timeCombo.setPreferredSize(new Dimension(timeCombo.getPreferredSize().width + 3, 17));

		// negotiation date
		timeField = new RoundDateField(application.getDateFormat(), 6, "0123456789/", "gg/mm/aa", bgColor);
		timeField.setInvalidColor(Color.lightGray);
		timeField.setMinimumDate(today);
		timeField.setAllowEmpty(true);
		timeField.setForeground(compFgColor);
		timeField.setFont(df);
		timeField.setPreferredSize(new Dimension(timeField.getPreferredSize().width, 17));

		// negotiation, optionally with TAH
		tahCombo = new RoundComboBox(new String[] { negStr, negStr + "+TAH" }, bgColor);
		tahCombo.setForeground(compFgColor);
		tahCombo.setFont(new Font(df.getName(), df.getStyle(), df.getSize() - 1));
		tahCombo.setPreferredSize(new Dimension(tahCombo.getPreferredSize().width + 3, 17));

		// accounts
		accountsCombo = new RoundComboBox(new String[] { "none " }, bgColor);
		accountsCombo.setForeground(compFgColor);
		accountsCombo.setFont(new Font(df.getName(), df.getStyle(), df.getSize() - 1));
		accountsCombo.setPreferredSize(new Dimension(90, 17));

		panel = GraphicUtil.createPanelWithInsets(new Insets(1, 1, 1, 1));
		panel.setBackground(bgColor);
		panel.setBorder(BorderFactory.createLineBorder(fgColor, 1));

		GridBagLayout gbl = new GridBagLayout();
		GridBagConstraints gbc = new GridBagConstraints();
		panel.setLayout(gbl);
		gbc.insets = new Insets(2, 0, 2, 3);
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.weightx = 0;
		gbc.anchor = GridBagConstraints.WEST;

		GraphicUtil.gblAdd(panel, saerchCondPanel, gbc, 0, 0, 1, 1);
		GraphicUtil.gblAdd(panel, timeCombo, gbc, 1, 0, 1, 1);
		GraphicUtil.gblAdd(panel, timeField, gbc, 2, 0, 1, 1);
		GraphicUtil.gblAdd(panel, tahCombo, gbc, 3, 0, 1, 1);
		GraphicUtil.gblAdd(panel, accountsCombo, gbc, 4, 0, 1, 1);

		// An empty label with weight 1 takes the spare width, so the controls stay packed on the
		// left.
		gbc.weightx = 1;
		GraphicUtil.gblAdd(panel, new JLabel(""), gbc, 5, 0, 1, 1);

		upperPanel = GraphicUtil.createPanelWithInsets(new Insets(2, 2, 2, 2));
		upperPanel.setBackground(bgColor1);
		upperPanel.setLayout(new BorderLayout(0, 0));
		upperPanel.add(BorderLayout.CENTER, panel);

		return upperPanel;
	}

	/**
	 * The renderer receives the icons named ordine, takeprofit and stoploss, and draws tree nodes
	 * with them.
	 */
	public void createTree() {
		Icon icon1 = application.getImage("ordine");
		Icon icon2 = application.getImage("takeprofit");
		Icon icon3 = application.getImage("stoploss");
		rendererDelegator = new TreeCellRendererDelegator(application, icon1, icon2, icon3);

		modifyNodeAction = new ModifyNodeAction(application.getResourceString("MOD_NODE_LABEL"));
		printTreeAction = new PrintTreeAction(application.getResourceString("PRINT_TREE_LABEL"));

		// The tree gets both actions for its node menu, the two remove labels, and the
		// configuration colours and default font.
		dynamicTree = new DynamicTree(
			rendererDelegator,
			23,
			modifyNodeAction,
			printTreeAction,
			application.getResourceString("REMOVE_ALL_LABEL"),
			application.getResourceString("REMOVE_ORDER_LABEL"),
			application.getConfBackgroundColor(),
			application.getConfForegroundColor(),
			df
		);
	}


	/**
	 * Builds the tab strip with stop loss on the left, already selected, and take profit beside
	 * it.
	 */
	protected JToolBar createToolbar() {
		toolbar=new JToolBar();
		toolbar.setBackground(bgColor2);
		toolbar.setAlignmentY(toolbar.BOTTOM_ALIGNMENT);
		t1=createTabButton("STOP LOSS",application.getImage("stoploss16"));
		t1.setBorder( BorderFactory.createMatteBorder(1,1,0,1,new Color(200,200,200)));
		toolbar.add(t1);
		t1.addMouseListener(tabSelectionListener);
		t1.setName(STOP_LOSS_NAME);
		// t1 starts selected, which matches actualOrderType's stop-loss default.
		t1.setSelected(true);
		t1.setBackground(bgColor1);
		t1.setForeground(fgColor);
		selectedTab=t1;
		// The toolbar's bottom border is drawn relative to the selected tab. tabSelectionListener
		// and reloadLayout move it onto whichever tab is selected.
		relativeBorder=new ShiftedRelativeBottomBorder(0,1,0,new Color(200,200,200),t1,4,0,bgColor1);
		toolbar.setBorder(relativeBorder );
		t2=createTabButton(TAKE_PROFIT_NAME,application.getImage("takeprofit"));
		toolbar.add(t2);
		t2.addMouseListener(tabSelectionListener);
		t2.setName(TAKE_PROFIT_NAME);
		t2.setBackground(bgColor2);
		t2.setForeground(fgColor);
		t2.setBorder( BorderFactory.createMatteBorder(1,1,0,1,bgColor2));

		// Glue keeps the tabs at the left, and setFloatable(false) keeps the toolbar from being
		// dragged out.
		toolbar.add(Box.createHorizontalGlue());
		toolbar.setFloatable(false);
		return toolbar;

	}
	/**
	* Create the tab button, sets the defaults and colors.
	* @param tabname the tab name opf the bar
	* @param icon the icon to be set as icon in the tab
	*/
	protected TabLabel createTabButton(String tabname,Icon icon) {
		// The visible text pads the name with two spaces on each side, while the map key is the
		// bare name. A repeated name replaces the earlier map entry.
		String name2=null;
		name2=tabname;
		TabLabel b=new TabLabel("  "+name2+"  ",true,dark,bgColor,icon);
		b.setFont(bold);
		b.setOpaque(true);
		tabs.put(tabname,b);
		return b;
	}
/**
	* A strip label containing data of the order.
*/
	protected JLabel createOrderLabel() {
		StringBuffer sb=null;
		if(stockTrading!=null ) {
			sb=new StringBuffer();
			int idx=conditionalCombo.getSelectedIndex();
			if(idx>0) {
				sb.append("IF ");
				if(condOrderParam!=null) {
					// Index 0 is the placeholder, so combo index idx maps to condOrderParam
					// element idx-1.
					String param=(String)condOrderParam.get(idx-1);
					sb.append(application.getResourceString("SEM_LAB_"+param));
				}
				sb.append(" [");
				sb.append(conditionItem.getText());
				sb.append("] ");
				sb.append(conditionPrcField.getText());
				sb.append(" THEN ");
			}
			idx=signCombo.getSelectedIndex();
			// For the main order, index 0 is buy and index 1 is sell.
			sb.append((signCombo.getSelectedIndex()==0)?"BUY ":"SELL ");
			sb.append(quantityField.getText());
			sb.append( " ");
			sb.append(quantityCombo.getSelectedItem());
			sb.append ( " [");
			if(anag!=null) sb.append (anag.getFieldValue(1));
			else sb.append (" symbol ");
			sb.append("] ");
			sb.append(priceField.getText());
			sb.append( " ");
			idx=priceCombo.getSelectedIndex();
			if(stockTrading!=null && idx >=0) {
				String[] prcParam=stockTrading.getPriceParameters();
				// Price combo positions map straight into getPriceParameters. The shown word comes
				// from the SEM_LAB_ resource for that code.
				sb.append(application.getResourceString("SEM_LAB_"+prcParam[idx]) );
			}
		}
		// The first call creates the label. Later calls only change its text, so the label already
		// placed in the panel stays the same object.
		if(orderLabel==null) {
			orderLabel=new JLabel((sb==null)?"":sb.toString());
			orderLabel.setFont(df);
			orderLabel.setForeground(fgColor);
		}
		else {
			if(sb!=null) {
				String text=sb.toString();
				// Width is measured from the text's bytes in the platform default charset, using
				// the label's font.
				byte[] array=text.getBytes();
				Graphics g=application.getExternalFrame().getGraphics();
				g.setFont(orderLabel.getFont());

				int w=g.getFontMetrics().bytesWidth(array,0,array.length);

				int w2=splitPane.getDividerLocation();
				// The divider only ever moves right. With text 400 px wide and the divider at 410,
				// 400+10+31 = 441 >= 410, so it moves to 400+10+35 = 445. Text 300 px wide gives
				// 341 and leaves it alone. A non-positive location is skipped.
				if(w2>0) if(w+10+31>=w2) splitPane.setDividerLocation(w+10+35);
			}

			orderLabel.setText((sb==null)?"":sb.toString());
		}
		return orderLabel;
	}

	/**
	 * Create a trading order summary strip label for a stop loss order.
	 */
	protected JLabel createSLLabel() {
		// Same shape as the main summary, except the leg combo has no placeholder. Any selected
		// index of 0 or more adds the IF part and indexes actualSLConditions directly.
		StringBuffer sb=null;
		if(stockTrading!=null ) {
			sb=new StringBuffer();
			int idx=slConditionalCombo.getSelectedIndex();
			if(idx>=0) {
				sb.append("IF ");
				if(actualSLConditions!=null) {
					String param=(String)actualSLConditions.get(idx);
					sb.append(application.getResourceString("SEM_LAB_"+param));
				}
				sb.append(" [");
				sb.append(slConditionItem.getText());
				sb.append("] ");
				sb.append(slConditionPrcField.getText());
				sb.append(" THEN ");
			}
			// The leg takes the opposite side: a main sell (index 1) makes the stop loss a BUY.
			sb.append((signCombo.getSelectedIndex()==1)?"BUY ":"SELL ");
			sb.append(slQuantityField.getText());
			sb.append( " ");
			sb.append(slQuantityCombo.getSelectedItem());
			sb.append ( " [");
			if(anag!=null) sb.append (anag.getFieldValue(1));
			else sb.append (" symbol ");
			sb.append("] ");
			sb.append(slPriceField.getText());
			sb.append( " ");
			idx=slPriceCombo.getSelectedIndex();
			if(stockTrading!=null && idx >=0) {
				String[] prcParam=stockTrading.getPriceParameters();
				sb.append(application.getResourceString("SEM_LAB_"+prcParam[idx]) );
			}
		}
		if(slOrderLabel==null) {
			slOrderLabel=new JLabel((sb==null)?"":sb.toString());
			slOrderLabel.setFont(df);
			slOrderLabel.setForeground(fgColor);

		}
		else {
			if(sb!=null) {
				String text=sb.toString();
				byte[] array=text.getBytes();
				Graphics g=application.getExternalFrame().getGraphics();
				// Measured with orderLabel's font, which is df just like this label's. orderLabel
				// already exists because createOrderPanel runs before the leg builders.
				g.setFont(orderLabel.getFont());
				int w=g.getFontMetrics().bytesWidth(array,0,array.length);
				int w2=splitPane.getDividerLocation();
				if(w2>0) if(w+10+31>=w2) splitPane.setDividerLocation(w+10+35);
			}
			slOrderLabel.setText((sb==null)?"":sb.toString());
		}
		return slOrderLabel;
	}

	/**
	 * Create a summary label for a take profit order.
	 */

	protected JLabel createTPLabel() {
		// Take-profit counterpart of createSLLabel. It indexes actualTPConditions directly and
		// reads the tp row's fields.
		StringBuffer sb=null;
		if(stockTrading!=null ) {
			sb=new StringBuffer();
			int idx=tpConditionalCombo.getSelectedIndex();
			if(idx>=0) {
				sb.append("IF ");
				if(actualTPConditions!=null) {
					String param=(String)actualTPConditions.get(idx);
					sb.append(application.getResourceString("SEM_LAB_"+param));
				}

				sb.append(" [");
				sb.append(tpConditionItem.getText());
				sb.append("] ");
				sb.append(tpConditionPrcField.getText());
				sb.append(" THEN ");
			}
			// As for the stop loss, a main sell (index 1) makes this leg a BUY.
			sb.append((signCombo.getSelectedIndex()==1)?"BUY ":"SELL ");
			sb.append(tpQuantityField.getText());
			sb.append( " ");
			sb.append(tpQuantityCombo.getSelectedItem());
			sb.append ( " [");
			if(anag!=null) sb.append (anag.getFieldValue(1));
			else sb.append (" symbol ");
			sb.append("] ");
			sb.append(tpPriceField.getText());
			sb.append( " ");
			idx=tpPriceCombo.getSelectedIndex();
			if(stockTrading!=null && idx >=0) {
				String[] prcParam=stockTrading.getPriceParameters();
				sb.append(application.getResourceString("SEM_LAB_"+prcParam[idx]) );
			}
		}
		if(tpOrderLabel==null) {
			tpOrderLabel=new JLabel((sb==null)?"":sb.toString());
			tpOrderLabel.setFont(df);
			tpOrderLabel.setForeground(fgColor);

		}
		else {
			if(sb!=null) {
				String text=sb.toString();
				byte[] array=text.getBytes();

				Graphics g=application.getExternalFrame().getGraphics();
				g.setFont(orderLabel.getFont());

				int w=g.getFontMetrics().bytesWidth(array,0,array.length);

				int w2=splitPane.getDividerLocation();
				if(w2>0) if(w+10+31>=w2) splitPane.setDividerLocation(w+10+35);
			}
			tpOrderLabel.setText((sb==null)?"":sb.toString());
		}
		return tpOrderLabel;
	}

/**
 * Crea il pannello per l'inserimento di un nuovo ordine
 */	
protected JPanel createOrderPanel(OrderTreeNode modifyNode){

    // memorizza l'ordine di partenza
	modifyOrderNode = modifyNode;  
	
	// Builds the main order block: a condition row, a separator and the order row with its summary
	// and add button. A non-null modifyNode prefills every field from that node, and the argument
	// also replaces modifyOrderNode.
	orderEntryPanel = GraphicUtil.createPanelWithInsets(new Insets(0,0,0,0));
	orderEntryPanel.setBackground(bgColor1);

	orderEntryPanel.setLayout(new BorderLayout(0,2)); 
    
	conditionalCombo = new RoundComboBox(new String[] {"none "},bgColor);
	conditionalCombo.setForeground(compFgColor);
	conditionalCombo.setFont(df);
	conditionalCombo.setName(ORDER_PREFIX);
	// Items are reset so position 0 is always the placeholder and position i+1 shows
	// condOrderParam element i. Each is labelled from its LBL_OE_ resource, or with the raw code
	// when there is none.
	conditionalCombo.removeAllItems();
	conditionalCombo.addItem("none ");
	for(int i=0;(condOrderParam!=null && i<condOrderParam.size());++i){
		String desc = application.getResourceString("LBL_OE_"+(String)this.condOrderParam.elementAt(i));
		conditionalCombo.addItem(desc != null?desc:this.condOrderParam.elementAt(i));
	}
	// The listener is attached after the items are added, so filling the combo does not refresh
	// the summary.
	conditionalCombo.addActionListener(comboListener);	
	conditionalCombo.setPreferredSize(
			new Dimension(conditionalCombo.getPreferredSize().width+3,17)
	); 
	
	// Accepts digits, '.' and ','. Empty means no trigger price, and values below zero are not
	// accepted.
	conditionPrcField= new RoundNumberField(decimalFormat,6,"0123456789.,",bgColor, false);
	conditionPrcField.setAllowEmpty(true);
	conditionPrcField.setInvalidColor(Color.lightGray);			
	conditionPrcField.setMinimumNumber(new Integer(0));
	conditionPrcField.setForeground(compFgColor);
	conditionPrcField.setFont(df);
	conditionPrcField.setName(ORDER_PREFIX);
	conditionPrcField.setPreferredSize(new Dimension(conditionPrcField.getPreferredSize().width,17));
	// predispone i dati per la modifica dell'ordine
	if(modifyNode!=null){		
		if(modifyNode.getTrigerParam()!=null){
			// The node stores the combo's display text as its trigger parameter, so selecting that
			// text brings back the same entry.
			conditionalCombo.setSelectedItem(modifyNode.getTrigerParam());		
		}
		if(modifyNode.getTrigerPrice()!=null){
		    conditionPrcField.setNumber(modifyNode.getTrigerPrice());
		}
		
	}
	else if(lastPrice!=null && modifyNode==null){
        conditionPrcField.setNumber(lastPrice);
	}	
	conditionPrcField.addFocusListener(focusListener);
	Number increment = new Integer(1);
	if(anag!=null){
		// Anag field 9 replaces the default step of 1 for the price spinners.
		increment = (Number)anag.getFieldValue(9);
	}
	
	snfConditionPrc = new SpinNumberField(conditionPrcField,increment,priceTickDecoder,Color.lightGray,4,bgColor);
	snfConditionPrc.addMouseListener(mouseListener,ORDER_PREFIX);
    // Created once; later rebuilds place the same button and its search action into the new row.
    if(lenteBtn==null){
		lenteBtn = new JButton(application.getImage("lenteSmall"));
		
		lenteBtn.setMargin(new Insets(0,0,0,0));
		lenteBtn.setBorder(BorderFactory.createEmptyBorder());
		lenteBtn.setBackground(bgColor);   
		// azione per la ricerca dei titoli
		DetachInternalWindowAction searchAction = new DetachInternalWindowAction(
				"cerca",
				application, 
				SearchTabsWindow.class,
				new Class[]{Application.class});
		searchAction.setConstructorParameters(new Object[]{application});
		lenteBtn.addActionListener(searchAction);
	}	
	conditionItem = new RoundTextField(6,bgColor);
	conditionItem.setName(ORDER_PREFIX);
	// A modified node's trigger symbol wins. Otherwise the loaded instrument's own symbol is the
	// default trigger.
	if(modifyNode!=null && modifyNode.getTrigerSymbol()!=null){
		conditionItem.setText(modifyNode.getTrigerSymbol());
	}
	else if(anag!=null){
		conditionItem.setText((String)anag.getFieldValue(1));
	}	
	
	conditionItem.setForeground(compFgColor);
	conditionItem.setFont(df);	
	conditionItem.setPreferredSize(new Dimension(conditionItem.getPreferredSize().width,17));
	conditionItem.addFocusListener(focusListener);
	
	lblIf1 = new JLabel (application.getResourceString("CONDITION_LABEL")+": ");
	lblIf1.setForeground(fgColor);
	lblIf1.setFont(df);
	
    // Row layout: label, symbol field, search button, condition combo and price spinner,
    // left-aligned with fixed gaps.
    conditionalPanel = GraphicUtil.createPanelWithInsets(new Insets(3,0,3,3)); 
	conditionalPanel.setBackground(bgColor);
    GridBagLayout gbl = new GridBagLayout();
    GridBagConstraints gbc = new GridBagConstraints();
    conditionalPanel.setLayout(gbl);    
    gbc.insets = new Insets(3,0,3,5);
    gbc.fill = GridBagConstraints.NONE;           
    gbc.weightx = 0.0;    
    gbc.anchor = GridBagConstraints.WEST;	
	GraphicUtil.gblAdd(conditionalPanel, lblIf1, gbc, 0, 0, 1, 1);
	gbc.insets = new Insets(3, 0, 3, 1);	
    GraphicUtil.gblAdd(conditionalPanel, conditionItem, gbc, 1, 0, 1, 1);
	gbc.insets = new Insets(3, 0, 3, 10);
    GraphicUtil.gblAdd(conditionalPanel, lenteBtn, gbc, 2, 0, 1, 1);
    GraphicUtil.gblAdd(conditionalPanel, conditionalCombo, gbc, 3, 0, 1, 1);
    GraphicUtil.gblAdd(conditionalPanel, snfConditionPrc, gbc, 4, 0, 1, 1);

	if(line==null){
		line = new JLabel("");
		line.setBackground(new Color(70, 70, 70));
		ImageIcon image = application.getImage("horizontalLine");
		line.setBorder(BorderFactory.createMatteBorder(0, 0, 2, 0, image));
	}
	
	int comboIndex = 0;
	if(modifyNode!=null){
		// A node whose sign equals sellStr, ignoring case, selects sell (1); any other sign
		// selects buy (0).
		comboIndex = modifyNode.getSign().equalsIgnoreCase(sellStr)?1:0;
	}				
	// Items are HTML text. The rest of the code reads only the selected index, never the item
	// text.
	String buy = "<html><font size=-2 face=arial color=#CC3300><b>"+buyStr+"</b></font>";
	String sell = "<html><font size=-2 face=arial color=#009900><b>"+sellStr+"</b></font>";
	// aggiunta combo
	signCombo = new RoundComboBox(new Object[] {buy,sell},bgColor);
	signCombo.setFont(df);
	signCombo.setPreferredSize(
			new Dimension(signCombo.getPreferredSize().width+3,17)
	);
	// A sign change swaps the leg condition lists between condMaxParam and condMinParam, flips the
	// leg sign labels and refreshes the main summary. Because the listener is in place before the
	// initial selection below, any event that selection raises runs it too.
	signCombo.addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent e) {
			fillSLConditionalCombo();
			fillTPConditionalCombo();
			createOrderLabel();
		}
	});
	signCombo.setSelectedIndex(comboIndex);			
	
	// Two-decimal quantity that must be above zero and may not be empty. The NumberTransformer is
	// built with the characters p, b and a, and only its last flag set.
	quantityField= new RoundNumberFieldSpecialized(application.getDecimal2digitFormat(),6,null,"1234567890,.",
			new NumberTransformer('p','b','a',false,false,false,true),bgColor, false);
	quantityField.setName(ORDER_PREFIX+application.getResourceString("LONG_QTA_LABEL"));
	quantityField.setMinimumNumber(new Double(0));
	quantityField.setAllowMinimumNumber(false);				
	quantityField.setAllowEmpty(false);
	// Placeholder text, replaced below by the node's quantity or by the instrument's default
	// quantity when either is available.
	quantityField.setText(application.getResourceString("LOWER_QTA_LABEL"));
	
	// predispone i dati per la modifica dell'ordine
	if(modifyNode!=null && modifyNode.getQuantity()!=null){
		quantityField.setNumber(modifyNode.getQuantity());
		// The quantity is locked when the node being modified has more than one child.
		if(modifyNode.getChildCount()>1 ){
			quantityField.setEnabled(false);
		}			
	}
	else if(anag!=null){
		quantityField.setNumber(application.getUserSetup().getDefultQuantityFromAnag(anag));
	}
	quantityField.setForeground(compFgColor);
	quantityField.setFont(df);
	quantityField.setPreferredSize(new Dimension(quantityField.getPreferredSize().width,17));
	quantityField.addFocusListener(focusListener);
	increment = new Integer(1);			
	if(anag!=null){
		increment = application.getUserSetup().getAddedQuantityFromAnag(anag);		
	}	
	snfQuantity = new SpinNumberField(quantityField,increment,Color.lightGray,4,bgColor);
	snfQuantity.addMouseListener(mouseListener,ORDER_PREFIX);
	
	// The initial empty item stays at position 0, so checkOrderParam maps position i to
	// getNoVisQuantityParameters element i-1, and position 0 to no parameter.
	quantityCombo = new RoundComboBox(new String[] {""},bgColor);

	quantityCombo.setFont(df);
	quantityCombo.setForeground(compFgColor);
	quantityCombo.setName(STOP_LOSS_PREFIX);
	

	if(stockTrading!=null){
		String[] items = stockTrading.getNoVisQuantityParameters();
		for(int i=0;(items!=null && i<items.length);++i){
			String desc = application.getResourceString(items[i]);
			quantityCombo.addItem(desc != null?desc:items[i]);
		}
	}
	else{
		quantityCombo.removeAllItems();
		quantityCombo.addItem("none ");
	}
	quantityCombo.setPreferredSize(
			new Dimension(quantityCombo.getPreferredSize().width+3,17)
	);
	if(quantityCombo.getItemCount()==0){
		quantityCombo.addItem("none ");
	}
	
	// Reselects by localized text, falling back to the raw code, the same way the items were
	// labelled.
	if(modifyNode!=null && modifyNode.getQuantityParam()!=null){
		String desc = application.getResourceString(modifyNode.getQuantityParam());
		quantityCombo.setSelectedItem(desc != null?desc:modifyNode.getQuantityParam());
	}
	quantityCombo.addActionListener(comboListener);
	priceField = new RoundNumberField(decimalFormat,6,"1234567890,.",bgColor, false);
	priceField.setName(ORDER_PREFIX+application.getResourceString("LONG_PZO_LABEL"));
	priceField.setAllowEmpty(true);
	priceField.setForeground(compFgColor);
	priceField.setFont(df);
	priceField.setText(application.getResourceString("LOWER_PZO_LABEL"));
	priceField.setPreferredSize(new Dimension(priceField.getPreferredSize().width,17));
	// predispone i dati per la modifica dell'ordine
	if(modifyNode!=null && modifyNode.getPrice()!=null){
		priceField.setNumber(modifyNode.getPrice());
	}
	else if(lastPrice!=null && modifyNode==null){
        priceField.setNumber(lastPrice);
	}	
	
	increment = new Integer(1);
	if(anag!=null){
		increment = (Number)anag.getFieldValue(9);
	}
	priceField.addFocusListener(focusListener);
	
	snfPrice = new SpinNumberField(priceField,increment,priceTickDecoder,Color.lightGray,4,bgColor);
	snfPrice.addMouseListener(mouseListener,ORDER_PREFIX);
	
	String[] items = null;
	if(stockTrading!=null){
		items = stockTrading.getPriceParameters();
	}
	// Unlike the quantity combo there is no leading blank item, so position i is
	// getPriceParameters element i.
	priceCombo = new RoundComboBox(bgColor);
	for(int i=0;(items!=null && i<items.length);++i){
		String desc = application.getResourceString(items[i]);
		priceCombo.addItem(desc != null?desc:items[i]);
	}
	if(priceCombo.getItemCount()==0){
		priceCombo.addItem("none ");
	}
	priceCombo.setForeground(compFgColor);
	priceCombo.setFont(df);
	priceCombo.setPreferredSize(
			new Dimension(priceCombo.getPreferredSize().width+3,17)
	);	
	priceCombo.setName(ORDER_PREFIX);
	priceCombo.addActionListener(comboListener);
	priceCombo.addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent e) {
			// Positions 0 and 2 take no price value, so the field is emptied. For any other
			// position, an empty field gets the placeholder text back.
			if( priceCombo.getSelectedIndex()==0 || priceCombo.getSelectedIndex()==2){
				priceField.setText("");
			}
			else{
				if(priceField.getText()==null || priceField.getText().trim().length()==0){
					priceField.setText(application.getResourceString("LOWER_PZO_LABEL"));
				}
			}
		}
	});

	
	if(modifyNode!=null && modifyNode.getPriceParam()!=null){
		String desc = application.getResourceString(modifyNode.getPriceParam()); 
		desc = (desc!=null)?desc:modifyNode.getPriceParam();
		priceCombo.setSelectedItem(desc);
	}
	else{
		// Without a node, the item whose text is the LDP resource is preselected.
		priceCombo.setSelectedItem(application.getResourceString("LDP"));	
	}

	if(cancelBtn==null){
		createCancelButton();
	}	

	if(orderAddBtn==null){
		orderAddBtn = new JButton(application.getImage("pulsFrecce"));
		orderAddBtn.setMargin(new Insets(0,0,0,0));
		orderAddBtn.setBorder(BorderFactory.createEmptyBorder());
		orderAddBtn.setForeground(fgColor);
		orderAddBtn.setOpaque(false);
		// In modify mode the form is written back into modifyOrderNode and the tree node is
		// refreshed. Otherwise the selection is checked and a new ORDER_TYPE node is built and
		// added. clearModify runs once the insert checks pass, even if building the node failed.
		orderAddBtn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if(orderAddBtn.getName()!=null 
						&& orderAddBtn.getName().equals(MODIFY_ACTION_NAME)){
					OrderTreeNode node = checkModifyOrderParam(modifyOrderNode);
					if(node!=null){
						dynamicTree.modifyNode(node);				
						clearModify();			
					}
				}
				else{
					if(checkNodeInsert(ORDER_TYPE)){
						OrderTreeNode node = checkOrderParam(rendererDelegator.ORDER_NAME,ORDER_TYPE);
						if(node!=null){
							dynamicTree.addOrderNode(node);						
						}
					
						clearModify();
					}					
				}				
			}
		}); 					
	}
	
	orderMiddlePanel = GraphicUtil.createPanelWithInsets(new Insets(2,0,0,0));
	orderMiddlePanel.setBackground(bgColor);
    gbl = new GridBagLayout();
    gbc = new GridBagConstraints();
    orderMiddlePanel.setLayout(gbl);    
    gbc.insets = new Insets(3,0,3,3);
    gbc.fill = GridBagConstraints.NONE;           
    gbc.weightx = 1.0;    
    gbc.anchor = GridBagConstraints.WEST;	

    gbc.insets = new Insets(3,3,3,5);
    GraphicUtil.gblAdd(orderMiddlePanel, signCombo, gbc, 0, 0, 1, 1);
    gbc.insets = new Insets(3,0,3,5);
    GraphicUtil.gblAdd(orderMiddlePanel, snfQuantity, gbc, 1, 0, 1, 1);
    GraphicUtil.gblAdd(orderMiddlePanel, quantityCombo, gbc, 2, 0, 1, 1);
    GraphicUtil.gblAdd(orderMiddlePanel, snfPrice, gbc, 3, 0, 1, 1);
    GraphicUtil.gblAdd(orderMiddlePanel, priceCombo, gbc, 4, 0, 1, 1);
    gbc.insets = new Insets(3,3,3,5);
    // Row 1: the summary spans the five control columns, and the add button sits in column 5.
    GraphicUtil.gblAdd(orderMiddlePanel, createOrderLabel(), gbc, 0, 1, 5, 1);
    gbc.insets = new Insets(3,0,3,5);         
    GraphicUtil.gblAdd(orderMiddlePanel, orderAddBtn, gbc, 5, 1, 1, 1);             

	panel3Order = GraphicUtil.createPanelWithInsets(new Insets(1,1,1,1));
	panel3Order.setLayout(new BorderLayout(0,2));
    panel3Order.setBackground(bgColor);
	panel3Order.add(BorderLayout.NORTH,conditionalPanel);
	panel3Order.add(BorderLayout.CENTER,line);
	panel3Order.add(BorderLayout.SOUTH,orderMiddlePanel);
	panel3Order.setBorder(BorderFactory.createLineBorder(fgColor,1));		
	
	panel4 = GraphicUtil.createPanelWithInsets(new Insets(2,2,2,2));
    
    // label orders and icon        
    panel4.setLayout(new BorderLayout(0,2));
    panel4.setBackground(bgColor1);
    String labelString = rendererDelegator.ORDER_NAME; 
	ImageIcon labelImage = application.getImage("ordine");
	
	orderTypeLbl = new JLabel(labelString);
	orderTypeLbl.setFont(bold);
	orderTypeLbl.setIcon(labelImage);	
	orderTypeLbl.setForeground(fgColor);
	 
    panel4.add(BorderLayout.NORTH,orderTypeLbl);
    panel4.add(BorderLayout.CENTER,panel3Order);
    panel4.setBackground(bgColor1);
	
	orderEntryPanel.add(BorderLayout.NORTH,panel4);
	orderEntryPanel.add(BorderLayout.CENTER,new JLabel());
	// A 7-pixel bgColor2 gap lies outside a 2-pixel grey bottom line, separating the main block
	// from the leg tabs.
	orderEntryPanel.setBorder(
			BorderFactory.createCompoundBorder(
					BorderFactory.createMatteBorder(0, 0, 7, 0, bgColor2),
					BorderFactory.createMatteBorder(0, 0, 2, 0, new Color(200,200,200))
		 )
	);
	return orderEntryPanel;

}

	/**
	 * Builds the stop-loss leg block shown under the stop-loss tab. It reads signCombo and
	 * quantityField, so createOrderPanel must have run first.
	 */
	protected JPanel createSLOrderChildPanel(OrderTreeNode modifyNode) {

		modifyOrderNode = modifyNode;

		// fillSLConditionalCombo creates a fresh slConditionalCombo from the current sign before
		// the condition row is laid out.
		fillSLConditionalCombo();
		if (modifyNode != null && modifyNode.getTrigerParam() != null)
			slConditionalCombo.setSelectedItem(modifyNode.getTrigerParam());

		// combo condizionata
		slConditionPrcField = new RoundNumberField(decimalFormat, 6, "0123456789.,", bgColor1, false);
		// Same input rules as the main condition price, on the leg background bgColor1.
		slConditionPrcField.setAllowEmpty(true);
		slConditionPrcField.setInvalidColor(Color.lightGray);
		slConditionPrcField.setMinimumNumber(new Integer(0));
		slConditionPrcField.setForeground(compFgColor);
		slConditionPrcField.setFont(df);
		slConditionPrcField.setName(STOP_LOSS_PREFIX);
		slConditionPrcField.addFocusListener(focusListener);
		slConditionPrcField.setPreferredSize(new Dimension(slConditionPrcField.getPreferredSize().width, 17));

		if (modifyNode != null && modifyNode.getTrigerPrice() != null)
			slConditionPrcField.setNumber(modifyNode.getTrigerPrice());
		else if (lastPrice != null && modifyNode == null)
			slConditionPrcField.setNumber(lastPrice);

		Number increment = new Integer(1);
		if (anag != null)
			increment = (Number) anag.getFieldValue(9);

		slSnfConditionPrc = new SpinNumberField(slConditionPrcField, increment, priceTickDecoder, Color.lightGray, 4, bgColor1);
		slSnfConditionPrc.addMouseListener(mouseListener, STOP_LOSS_PREFIX);

		if (lenteBtn0 == null) {
			lenteBtn0 = new JButton(application.getImage("lenteSmall"));
			lenteBtn0.setMargin(new Insets(0, 0, 0, 0));
			lenteBtn0.setBorder(BorderFactory.createEmptyBorder());
			lenteBtn0.setBackground(bgColor1);

			DetachInternalWindowAction a = new DetachInternalWindowAction("cerca", application, SearchTabsWindow.class, new Class[] { Application.class });
			a.setConstructorParameters(new Object[] { application });
			lenteBtn0.addActionListener(a);
		}

		slConditionItem = new RoundTextField(6, bgColor1);
		slConditionItem.setForeground(compFgColor);
		slConditionItem.setFont(df);
		slConditionItem.setName(STOP_LOSS_PREFIX);
		slConditionItem.addFocusListener(focusListener);
		slConditionItem.setPreferredSize(new Dimension(slConditionItem.getPreferredSize().width, 17));

		if (modifyNode != null && modifyNode.getTrigerSymbol() != null)
			slConditionItem.setText(modifyNode.getTrigerSymbol());
		else if (anag != null)
			slConditionItem.setText((String) anag.getFieldValue(1));

		lblIf2 = new JLabel(application.getResourceString("CONDITION_LABEL") + ": ");
		lblIf2.setForeground(fgColor);
		lblIf2.setFont(df);

		conditionalPanelSl = GraphicUtil.createPanelWithInsets(new Insets(3, 3, 3, 3));
		conditionalPanelSl.setBackground(bgColor1);
		GridBagLayout gbl = new GridBagLayout();
		GridBagConstraints gbc = new GridBagConstraints();
		conditionalPanelSl.setLayout(gbl);

		gbc.insets = new Insets(3, 0, 3, 5);
		gbc.fill = GridBagConstraints.NONE;
		gbc.weightx = 0.0;
		gbc.anchor = GridBagConstraints.WEST;

		GraphicUtil.gblAdd(conditionalPanelSl, lblIf2, gbc, 0, 0, 1, 1);
		gbc.insets = new Insets(3, 0, 3, 1);
		GraphicUtil.gblAdd(conditionalPanelSl, slConditionItem, gbc, 1, 0, 1, 1);
		gbc.insets = new Insets(3, 0, 3, 10);
		GraphicUtil.gblAdd(conditionalPanelSl, lenteBtn0, gbc, 2, 0, 1, 1);
		GraphicUtil.gblAdd(conditionalPanelSl, slConditionalCombo, gbc, 3, 0, 1, 1);
		GraphicUtil.gblAdd(conditionalPanelSl, slSnfConditionPrc, gbc, 4, 0, 1, 1);

		if (line0 == null) {
			line0 = new JLabel("");
			line0.setBackground(bgColor);
			ImageIcon image = this.application.getImage("horizontalLine");
			line0.setBorder(BorderFactory.createMatteBorder(0, 0, 2, 0, image));
		}

		// quantita'
		slQuantityField = new RoundNumberFieldSpecialized(this.application.getDecimal2digitFormat(), 6, null, "1234567890,.", new NumberTransformer('p', 'b', 'a', false, false, false, true), bgColor1, false);
		slQuantityField.setName(STOP_LOSS_PREFIX + application.getResourceString("LONG_QTA_LABEL"));
		slQuantityField.setMinimumNumber(new Double(0));
		slQuantityField.setAllowMinimumNumber(false);
		slQuantityField.setAllowEmpty(false);
		slQuantityField.setForeground(compFgColor);
		slQuantityField.setFont(df);
		slQuantityField.setPreferredSize(new Dimension(slQuantityField.getPreferredSize().width, 17));
		slQuantityField.addFocusListener(focusListener);

		increment = new Integer(1);
		// The leg starts with the main order's quantity text. The anag default quantity and its
		// spin step apply only when quantityField is missing.
		if (quantityField != null) {
			slQuantityField.setText(quantityField.getText());

		} else if (anag != null) {
			slQuantityField.setNumber(this.application.getUserSetup().getDefultQuantityFromAnag(anag));
			increment = this.application.getUserSetup().getAddedQuantityFromAnag(anag);
		}

		slSnfQuantity = new SpinNumberField(slQuantityField, increment, Color.lightGray, 4, bgColor1);
		slSnfQuantity.addMouseListener(mouseListener, STOP_LOSS_PREFIX);

		// combo parametri quantita'
		slQuantityCombo = new RoundComboBox(new String[] { "" }, bgColor1);
		// As in the main row, the leading empty item keeps position 0 meaning no quantity
		// parameter.
		slQuantityCombo.setFont(df);
		slQuantityCombo.setForeground(compFgColor);
		slQuantityCombo.setName(STOP_LOSS_PREFIX);

		if (stockTrading != null) {
			String[] items = stockTrading.getNoVisQuantityParameters();
			for (int i = 0; items != null && i < items.length; i++) {
				String desc = this.application.getResourceString(items[i]);
				slQuantityCombo.addItem(desc != null ? desc : items[i]);
			}
		} else {
			slQuantityCombo.removeAllItems();
			slQuantityCombo.addItem("none ");
		}
		slQuantityCombo.addActionListener(comboListener);

		slQuantityCombo.setPreferredSize(new Dimension(slQuantityCombo.getPreferredSize().width + 3, 17));
		if (modifyNode != null && modifyNode.getQuantityParam() != null) {
			String desc = this.application.getResourceString(modifyNode.getQuantityParam());
			desc = desc != null ? desc : modifyNode.getQuantityParam();
			slQuantityCombo.setSelectedItem(desc);
		}

		// prezzo
		slPriceField = new RoundNumberField(decimalFormat, 6, "1234567890,.", bgColor1, false);
		slPriceField.setName(STOP_LOSS_PREFIX + application.getResourceString("LONG_PZO_LABEL"));
		slPriceField.setAllowEmpty(true);
		slPriceField.setForeground(compFgColor);
		slPriceField.setFont(df);
		slPriceField.addFocusListener(focusListener);
		slPriceField.setPreferredSize(new Dimension(slPriceField.getPreferredSize().width, 17));

		// The price is prefilled from the node or the last price, or else set to the placeholder
		// text.
		if (modifyNode != null && modifyNode.getPrice() != null) {
			slPriceField.setNumber(modifyNode.getPrice());
		} else if (lastPrice != null && modifyNode == null)
			slPriceField.setNumber(lastPrice);
		else
			slPriceField.setText(this.application.getResourceString("LOWER_PZO_LABEL"));

		increment = new Integer(1);
		if (anag != null)
			increment = (Number) anag.getFieldValue(9);
		slSnfPrice = new SpinNumberField(slPriceField, increment, priceTickDecoder, Color.lightGray, 4, bgColor1);
		slSnfPrice.addMouseListener(mouseListener, STOP_LOSS_PREFIX);

		// combo parametri prezzi
		String[] items = stockTrading != null ? stockTrading.getPriceParameters() : null;
		// Price positions map straight into getPriceParameters. The LDP default is selected before
		// the placeholder fallback is added.
		slPriceCombo = new RoundComboBox(bgColor1);
		slPriceCombo.setForeground(compFgColor);
		slPriceCombo.setFont(df);
		slPriceCombo.setName(STOP_LOSS_PREFIX);

		for (int i = 0; items != null && i < items.length; i++) {

			String desc = this.application.getResourceString(items[i]);
			slPriceCombo.addItem(desc != null ? desc : items[i]);
		}
		if (modifyNode != null && modifyNode.getPriceParam() != null) {
			String desc = this.application.getResourceString(modifyNode.getPriceParam());
			desc = desc != null ? desc : modifyNode.getPriceParam();
			slPriceCombo.setSelectedItem(desc);
		} else
			slPriceCombo.setSelectedItem(this.application.getResourceString("LDP"));

		if (slPriceCombo.getItemCount() == 0)
			slPriceCombo.addItem("none ");

		slPriceCombo.addActionListener(comboListener);
		slPriceCombo.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				int index = slPriceCombo.getSelectedIndex();
				// the first and third price parameters take no price value
				if (index == 0 || index == 2)
					slPriceField.setText("");
				else if (slPriceField.getText() == null || slPriceField.getText().trim().length() == 0)
					slPriceField.setText(application.getResourceString("LOWER_PZO_LABEL"));
			}
		});
		slPriceCombo.setPreferredSize(new Dimension(slPriceCombo.getPreferredSize().width + 3, 17));

		if (cancelBtn == null)
			createCancelButton();

		if (slAddBtn == null) {
			slAddBtn = new JButton(application.getImage("pulsFrecce"));
			slAddBtn.setMargin(new Insets(0, 0, 0, 0));
			slAddBtn.setBorder(BorderFactory.createEmptyBorder());
			slAddBtn.setForeground(fgColor);
			slAddBtn.setOpaque(false);

			// Same modify and insert switch as the main add button. Here clearModify runs only
			// after checkNodeInsert has passed.
			slAddBtn.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {

					if (slAddBtn.getName() != null && slAddBtn.getName().equals(MODIFY_ACTION_NAME)) {

						OrderTreeNode newOrder = checkModifyOrderParam(modifyOrderNode);
						if (newOrder != null) {
							dynamicTree.modifyNode(newOrder);
							clearModify();
						}
					} else {

						if (checkNodeInsert(STOP_LOSS_TYPE)) {

							OrderTreeNode newOrder = checkOrderParam(rendererDelegator.STOP_LOSS_NAME, STOP_LOSS_TYPE);

							if (newOrder != null)
								dynamicTree.addOrderNode(newOrder);

							clearModify();

						} // fine check parametri inseriti
					} // chiusa else di modifica
				} // chiudo actionPerformed
			}); // chiudo addlistener
		} // chiudo btn add

		orderPanelSl = GraphicUtil.createPanelWithInsets(new Insets(2, 0, 0, 0));
		orderPanelSl.setBackground(bgColor1);
		gbl = new GridBagLayout();
		gbc = new GridBagConstraints();
		orderPanelSl.setLayout(gbl);

		// riga 1
		gbc.insets = new Insets(3, 0, 3, 3);
		gbc.fill = GridBagConstraints.NONE;
		gbc.anchor = GridBagConstraints.CENTER;

		gbc.insets = new Insets(3, 0, 3, 5);
		gbc.weightx = 1.0;
		// The sign label takes the spare width in row 0 while the order controls keep their
		// preferred sizes.
		GraphicUtil.gblAdd(orderPanelSl, slSign, gbc, 0, 0, 1, 1);
		gbc.weightx = 0.0;
		GraphicUtil.gblAdd(orderPanelSl, slSnfQuantity, gbc, 1, 0, 1, 1);
		GraphicUtil.gblAdd(orderPanelSl, slQuantityCombo, gbc, 2, 0, 1, 1);
		GraphicUtil.gblAdd(orderPanelSl, slSnfPrice, gbc, 3, 0, 1, 1);
		GraphicUtil.gblAdd(orderPanelSl, slPriceCombo, gbc, 4, 0, 1, 1);

		// riga 2
		gbc.weightx = 1.0;
		gbc.anchor = GridBagConstraints.WEST;
		gbc.insets = new Insets(3, 3, 3, 5);
		GraphicUtil.gblAdd(orderPanelSl, createSLLabel(), gbc, 0, 1, 5, 1);

		gbc.weightx = 0.0;
		gbc.insets = new Insets(3, 0, 3, 5);
		GraphicUtil.gblAdd(orderPanelSl, slAddBtn, gbc, 5, 1, 1, 1);

		JPanel panel3 = GraphicUtil.createPanelWithInsets(new Insets(0, 1, 1, 1));

		panel3.setLayout(new BorderLayout(0, 0));

		panel3.add("North", conditionalPanelSl);
		panel3.add("Center", line0);
		panel3.add("South", orderPanelSl);

		panel3.setBorder(BorderFactory.createMatteBorder(0, 1, 1, 1, new Color(200, 200, 200)));

		slChildPanel = GraphicUtil.createPanelWithInsets(new Insets(0, 4, 4, 4));
		slChildPanel.setLayout(new BorderLayout(0, 0));
		slChildPanel.setBackground(bgColor2);
		slChildPanel.add("Center", panel3);

		return slChildPanel;
	}
	
	/**
	 * Builds the take-profit leg block. Like the stop-loss builder, it reads signCombo and
	 * quantityField, so createOrderPanel must run first.
	 */
	protected JPanel createTPOrderChildPanel(OrderTreeNode modifyNode){
		modifyOrderNode=modifyNode;
		
		/***
		 * comboNode 
		 */
		//Campi per la combo della condizione
		fillTPConditionalCombo();
		if(modifyNode!=null&&modifyNode.getTrigerParam()!=null){
			//Viene settata la condizione del nodo da modificare
			tpConditionalCombo.setSelectedItem(modifyNode.getTrigerParam());
		}
		
		//Campo per il limite della condizione
		tpConditionPrcField=new RoundNumberField(decimalFormat,6,"0123456789.,",this.bgColor1,false);
		tpConditionPrcField.setAllowEmpty(true);
		tpConditionPrcField.setInvalidColor(Color.lightGray);
		tpConditionPrcField.setMinimumNumber(new Integer(0));
		tpConditionPrcField.setForeground(compFgColor);
		tpConditionPrcField.setFont(df);
		tpConditionPrcField.setName(TAKE_PROFIT_PREFIX);
		tpConditionPrcField.setPreferredSize(new Dimension(tpConditionPrcField.getPreferredSize().width, 17));
		if(modifyNode!=null&&modifyNode.getTrigerPrice()!=null){
			//	Viene settato il prezzo novisualizzato nel nodo da modificare
			tpConditionPrcField.setNumber(modifyNode.getTrigerPrice());
		} else if(lastPrice!=null&&modifyNode==null){
			//	Viene settato l' ultimo prezzo della caption nel campo
			tpConditionPrcField.setNumber(lastPrice);
		}
		tpConditionPrcField.addFocusListener(focusListener);
		
		//	Snf per la condizione
		Number increment=new Integer(1);
		if(anag!=null){
			increment=(Number)anag.getFieldValue(9);
		}
		tpSnfConditionPrc=new SpinNumberField(tpConditionPrcField,increment,priceTickDecoder,Color.lightGray,4,this.bgColor1);
		tpSnfConditionPrc.addMouseListener(mouseListener, TAKE_PROFIT_PREFIX);
		
		//	Lente di ricerca
		if(lenteBtn1==null){
			lenteBtn1=new JButton(application.getImage("lenteSmall"));
			lenteBtn1.setMargin(new java.awt.Insets(0,0,0,0));
			lenteBtn1.setBorder(BorderFactory.createEmptyBorder());
			lenteBtn1.setBackground(bgColor1);
			DetachInternalWindowAction detachAction=new DetachInternalWindowAction("cerca",application,SearchTabsWindow.class,new Class[]{Application.class});
			detachAction.setConstructorParameters(new Object[]{application});
			lenteBtn1.addActionListener(detachAction);
		}
		//	Campo di testo per l' item della condizione
		tpConditionItem=new RoundTextField(6,this.bgColor1);
		tpConditionItem.setForeground(compFgColor);
		tpConditionItem.setFont(df);
		tpConditionItem.setName(TAKE_PROFIT_PREFIX);
		tpConditionItem.setPreferredSize(new Dimension(tpConditionItem.getPreferredSize().width, 17));
		if(modifyNode!=null&&modifyNode.getTrigerSymbol()!=null){
			// Viene rieseguito il set del nome del titolo precedentemente impostato
			tpConditionItem.setText(modifyNode.getTrigerSymbol());
		} 
		else if(anag!=null){
			tpConditionItem.setText((String)anag.getFieldValue(1));
		} 
		// In this row the condition symbol refreshes the summary on Enter through comboListener,
		// not on focus loss as in the other rows.
		tpConditionItem.addActionListener(comboListener);
//		Panel che raccoglie i componenti della condizione
		lblIf3=new JLabel(application.getResourceString("CONDITION_LABEL")+": ");
		lblIf3.setForeground(fgColor);
		lblIf3.setFont(df);
		conditionalPanelTp=GraphicUtil.createPanelWithInsets(new Insets(3,3,3,3));
		conditionalPanelTp.setBackground(bgColor1);
		GridBagLayout gbl=new GridBagLayout();
		GridBagConstraints gbc=new GridBagConstraints();
		conditionalPanelTp.setLayout(gbl);
		gbc.insets=new java.awt.Insets(3,0,3,5);
		gbc.fill = GridBagConstraints.NONE;
		gbc.weightx=0.0;
		gbc.anchor=GridBagConstraints.WEST;
		GraphicUtil.gblAdd(conditionalPanelTp,lblIf3,gbc,0,0,1,1);
		gbc.insets=new java.awt.Insets(3,0,3,1);
		GraphicUtil.gblAdd(conditionalPanelTp,tpConditionItem,gbc,1,0,1,1);
		gbc.insets=new java.awt.Insets(3,0,3,10);
		GraphicUtil.gblAdd(conditionalPanelTp,lenteBtn1,gbc,2,0,1,1);
		GraphicUtil.gblAdd(conditionalPanelTp,tpConditionalCombo,gbc,3,0,1,1);
		GraphicUtil.gblAdd(conditionalPanelTp,tpSnfConditionPrc,gbc,4,0,1,1);

		/**
		 * orderNOde
		 */
		// Linea di divisione
		if(line1==null){
			line1=new JLabel("");
			line1.setBackground(bgColor2);
			ImageIcon image=application.getImage("horizontalLine");
			line1.setBorder(BorderFactory.createMatteBorder(0,0,2,0,image));
		}
		//	Campi dell' ordine
		// 		quantita
		tpQuantityField=new RoundNumberFieldSpecialized(application.getDecimal4digitFormat(),6,null,"1234567890,.",new NumberTransformer('p','b','a',false,false,false,true),this.bgColor1,false);
		tpQuantityField.setName(application.getResourceString("LONG_QTA_LABEL"));
		tpQuantityField.setMinimumNumber(new Double(0));
		tpQuantityField.setAllowMinimumNumber(false);
		tpQuantityField.setAllowEmpty(false);
		tpQuantityField.setForeground(compFgColor);
		tpQuantityField.setFont(df);
		tpQuantityField.setPreferredSize(new Dimension(tpQuantityField.getPreferredSize().width, 17));
		// Viene ereditato il valore precedentemente inserito nell'altro orderNode
		increment=new Integer(1);
		// Copies the main order's quantity text. The anag default and its spin step are used only
		// when quantityField is missing.
		if(quantityField!=null){
			tpQuantityField.setText(quantityField.getText());
		} else if(anag!=null){
			tpQuantityField.setNumber(application.getUserSetup().getDefultQuantityFromAnag(anag));
			increment=application.getUserSetup().getAddedQuantityFromAnag(anag);
		}
		tpQuantityField.addFocusListener(focusListener);
		tpSnfQuantity=new SpinNumberField(tpQuantityField,increment,Color.lightGray,4,this.bgColor1);
		tpSnfQuantity.addMouseListener(mouseListener, TAKE_PROFIT_PREFIX);
		//		Combo di selezione
		tpQuantityCombo=new RoundComboBox(new String[]{""},this.bgColor1);
		tpQuantityCombo.setFont(df);
		tpQuantityCombo.setForeground(compFgColor);
		tpQuantityCombo.setName(TAKE_PROFIT_PREFIX);
		String[] items =null;
		if(stockTrading!=null){
			items = stockTrading.getNoVisQuantityParameters();
			for(int i=0;items!=null&&i<items.length;i++){
				String desc=application.getResourceString(items[i]);
				tpQuantityCombo.addItem(desc!=null?desc:items[i]);
			}
		} else {
			tpQuantityCombo.removeAllItems();
			tpQuantityCombo.addItem("none ");
		}
		//	 Se l' ordine è in modify si seleziona la voce precedentemente scelta corretta
		if(modifyNode!=null&&modifyNode.getQuantityParam()!=null){
			String desc=application.getResourceString(modifyNode.getQuantityParam());
			desc=desc!=null?desc:modifyNode.getQuantityParam();
			tpQuantityCombo.setSelectedItem(desc);
		}
		tpQuantityCombo.addActionListener(comboListener);
		tpQuantityCombo.setPreferredSize(new Dimension(tpQuantityCombo.getPreferredSize().width+3, 17));
		//	 prezzo
		tpPriceField=new RoundNumberField(decimalFormat,6,"1234567890,.",this.bgColor1,false);
		tpPriceField.setName(TAKE_PROFIT_PREFIX+application.getResourceString("LONG_PZO_LABEL"));
		tpPriceField.setAllowEmpty(true);
		tpPriceField.setForeground(compFgColor);
		tpPriceField.setFont(df);
		tpPriceField.setPreferredSize(new Dimension(tpPriceField.getPreferredSize().width, 17));
		if(modifyNode!=null&&modifyNode.getPrice()!=null){
//			Viene settato il prezzo novisualizzato nel nodo da modificare
			tpPriceField.setNumber(modifyNode.getPrice());
		} else if(lastPrice!=null&&modifyNode==null){
//			Viene settato l' ultimo prezzo della caption nel campo
			tpPriceField.setNumber(lastPrice);
		} else {
			tpPriceField.setText(application.getResourceString("LOWER_PZO_LABEL"));
		}
		tpPriceField.addFocusListener(focusListener);
		
		increment=new Integer(1);
		if(anag!=null){
			increment=(Number)anag.getFieldValue(9);
		}
		tpSnfPrice=new SpinNumberField(tpPriceField,increment,priceTickDecoder,Color.lightGray,4,this.bgColor1);
		tpSnfPrice.addMouseListener(mouseListener, TAKE_PROFIT_PREFIX);
		//		Combo di selezione
		items=null;
		if(stockTrading!=null){
			items = stockTrading.getPriceParameters();
		} 
		tpPriceCombo=new RoundComboBox(this.bgColor1);
		tpPriceCombo.setForeground(compFgColor);
		tpPriceCombo.setFont(df);
		tpPriceCombo.setName(TAKE_PROFIT_PREFIX);
		for(int i=0;items!=null&&i<items.length;i++){
			String desc=application.getResourceString(items[i]);
			tpPriceCombo.addItem(desc!=null?desc:items[i]);	
		}
		//		 Se l' ordine è in modify si seleziona la voce precedentemente scelta corretta
		if(modifyNode!=null&&modifyNode.getPriceParam()!=null){
			String desc=application.getResourceString(modifyNode.getPriceParam());
			desc=desc!=null?desc:modifyNode.getPriceParam();
			tpPriceCombo.setSelectedItem(desc);
		}
		else
			tpPriceCombo.setSelectedItem(application.getResourceString("LDP"));
		if(tpPriceCombo.getItemCount()==0)
			tpPriceCombo.addItem("none ");
			
		tpPriceCombo.addActionListener(comboListener);
		// il listener rimuove l'eventuale valore nel campo prezzo se si seleziona una condizione che non lo prevede
		tpPriceCombo.addActionListener(new  ActionListener(){
			public void actionPerformed(ActionEvent e){
				if((tpPriceCombo.getSelectedIndex()==0
						||tpPriceCombo.getSelectedIndex()==2 ))
						tpPriceField.setText("");
					else
						if(tpPriceField.getText()==null || tpPriceField.getText().trim().length()==0)
							tpPriceField.setText(application.getResourceString("LOWER_PZO_LABEL"));
			}
		});
		tpPriceCombo.setPreferredSize(new Dimension(tpPriceCombo.getPreferredSize().width+3, 17));
		//	 Pulsante Cancel
		if(cancelBtn==null){
			createCancelButton();
		}
		//	 Pulsante Add
		if(tpAddBtn==null){
			tpAddBtn=new JButton(application.getImage("pulsFrecce"));
			tpAddBtn.setMargin(new java.awt.Insets(0,0,0,0));
			tpAddBtn.setBorder(BorderFactory.createEmptyBorder());
			tpAddBtn.setForeground(fgColor);
			tpAddBtn.setBackground(this.bgColor1);
			tpAddBtn.addActionListener(
					new ActionListener(){
						public void actionPerformed(ActionEvent e){
							// Unlike the stop-loss button, clearModify here runs after any insert
							// attempt, whether or not checkNodeInsert passed.
							if(tpAddBtn.getName()!=null&&tpAddBtn.getName().equals(MODIFY_ACTION_NAME)){
								//	Modifica un nodo
								OrderTreeNode node=checkModifyOrderParam(modifyOrderNode);
								if(node!=null){
									dynamicTree.modifyNode(node);
									clearModify();
								}
								
							} else {
								if(checkNodeInsert(TAKE_PROFIT_TYPE)){//aggiunge un nuovo nodo
									OrderTreeNode node=checkOrderParam(rendererDelegator.TAKE_PROFIT_NAME,TAKE_PROFIT_TYPE);
									if(node!=null){
										dynamicTree.addOrderNode(node);
									}
								}
								clearModify();
							}
						}
					}
				);
		}
		
		//		Panel che raccoglie i componenti dell' ordine
		orderPanelTp=GraphicUtil.createPanelWithInsets(new Insets(2,0,0,0));
		orderPanelTp.setBackground(this.bgColor1);
		gbl=new GridBagLayout();
		gbc=new GridBagConstraints();
		orderPanelTp.setLayout(gbl);
		gbc.insets=new java.awt.Insets(3,0,3,3);
		gbc.fill = GridBagConstraints.NONE;
		gbc.anchor=GridBagConstraints.CENTER;
		//			Campi sul segno dell'ordine
		//		Segno ordine
		
		gbc.insets=new java.awt.Insets(3,0,3,5);
		gbc.weightx=1.0;
		GraphicUtil.gblAdd(orderPanelTp,tpSign,gbc,0,0,1,1);
		
		gbc.weightx=0.0;
		GraphicUtil.gblAdd(orderPanelTp,tpSnfQuantity,gbc,1,0,1,1);
		
		
		GraphicUtil.gblAdd(orderPanelTp,tpQuantityCombo,gbc,2,0,1,1);
		
		GraphicUtil.gblAdd(orderPanelTp,tpSnfPrice,gbc,3,0,1,1);
		
		GraphicUtil.gblAdd(orderPanelTp,tpPriceCombo,gbc,4,0,1,1);
		//		 MemoRizza Ordine
		gbc.weightx=1.0;
		
		gbc.anchor=GridBagConstraints.WEST;
		gbc.insets=new java.awt.Insets(3,3,3,5);
		GraphicUtil.gblAdd(orderPanelTp,createTPLabel(),gbc,0,1,5,1);
		//		Pulsanti
		gbc.weightx=0.0;
		gbc.insets=new java.awt.Insets(3,0,3,5);
		
		GraphicUtil.gblAdd(orderPanelTp,tpAddBtn,gbc,5,1,1,1);
		
		//		Panel principale
		panel3Tp=GraphicUtil.createPanelWithInsets(new Insets(0,1,1,1));
		panel3Tp.setLayout(new BorderLayout(0,0));
		panel3Tp.add(BorderLayout.NORTH,conditionalPanelTp);
		panel3Tp.add(BorderLayout.CENTER,line1);
		panel3Tp.add(BorderLayout.SOUTH,orderPanelTp);
		panel3Tp.setBorder(BorderFactory.createMatteBorder(0,1,1,1,new Color(200,200,200)));
		panel3Tp.setBackground(this.bgColor2);
		
		//		Panel esterno con insets
		tpChildPanel=GraphicUtil.createPanelWithInsets(new Insets(0,4,4,4));
		tpChildPanel.setLayout(new BorderLayout(0,0));
		tpChildPanel.setBackground(this.bgColor2);
		tpChildPanel.add(BorderLayout.CENTER,panel3Tp);

		return tpChildPanel;
		
	}
	
	
	
	/**
	 * Rebuilds the take-profit condition combo for the current sign. A main buy (index 0) gets
	 * condMaxParam and a sell gets condMinParam, the reverse of the stop-loss choice. So for a
	 * buy, the take profit offers the codes containing '0' and the stop loss offers the rest.
	 */
	protected void fillTPConditionalCombo(){
		int index=signCombo.getSelectedIndex();

		if(index==0)
			actualTPConditions=condMaxParam;
		else
			actualTPConditions=condMinParam;
		
		// A new combo replaces the old one in grid cell (3,0). Before the first take-profit build,
		// conditionalPanelTp is null and the combo is only stored.
		if(conditionalPanelTp!=null)
			conditionalPanelTp.remove(tpConditionalCombo);
		tpConditionalCombo=new RoundComboBox(this.bgColor1);
		tpConditionalCombo.setForeground(compFgColor);
		tpConditionalCombo.setFont(df);
		tpConditionalCombo.setName(TAKE_PROFIT_PREFIX);
		tpConditionalCombo.addActionListener(
			new ActionListener(){
				public void actionPerformed(ActionEvent e){
					createTPLabel();
				}
			}
		);
		
		if(conditionalPanelTp!=null){
			GridBagConstraints gbc=new GridBagConstraints();
			gbc.insets=new java.awt.Insets(3,0,3,5);
			gbc.fill = GridBagConstraints.NONE;
			gbc.weightx=0.0;
			gbc.anchor=GridBagConstraints.WEST;
			GraphicUtil.gblAdd(conditionalPanelTp,tpConditionalCombo,gbc,3,0,1,1);
		}
		
		// Without trading data the combo holds only the placeholder.
		if(stockTrading!=null)
			for(int i=0;actualTPConditions!=null&&i<actualTPConditions.size();i++){
				String desc=application.getResourceString("LBL_OE_"+ (String)actualTPConditions.elementAt(i));
				tpConditionalCombo.addItem(desc!=null?desc:actualTPConditions.elementAt(i));	
			}
		else
			tpConditionalCombo.addItem("none ");	
		tpConditionalCombo.setPreferredSize(new Dimension(tpConditionalCombo.getPreferredSize().width+3, 17));
		// Created on the first call and only re-texted after that, so the label already in the leg
		// row updates in place.
		if(tpSign==null)
			tpSign=new JLabel(index==0 ?"<html><font size=-2 face=arial color=#009900><b>"+sellStr+"</b></font>":"<html><font size=-2 face=arial color=#CC3300><b>"+buyStr+"</b></font>");
		else
			tpSign.setText(index==0 ?"<html><font size=-2 face=arial color=#009900><b>"+sellStr+"</b></font>":"<html><font size=-2 face=arial color=#CC3300><b>"+buyStr+"</b></font>");
	}

	// popola la combo delle condizioni STOP LOSS
	protected void fillSLConditionalCombo() {
				
		// A main sell (index 1) gives the stop loss condMaxParam, and a main buy gives it
		// condMinParam.
		int index = signCombo.getSelectedIndex();
		if(index == 1)
			actualSLConditions = condMaxParam;
		else
			actualSLConditions = condMinParam;
		
		// The old combo is taken out of grid cell (3,0) so the new one can take its place.
		if(conditionalPanelSl != null)
			conditionalPanelSl.remove(slConditionalCombo);

		slConditionalCombo = new RoundComboBox(bgColor1);
		slConditionalCombo.setForeground(compFgColor);
		slConditionalCombo.setFont(df);
		
		slConditionalCombo.setName(STOP_LOSS_NAME);
		
		slConditionalCombo.addActionListener(new ActionListener() {
		    public void actionPerformed(ActionEvent e) {
		    	createSLLabel();
		    }
		});

		if(conditionalPanelSl != null) {
			GridBagConstraints gbc = new GridBagConstraints();
			gbc.insets = new Insets(3,0,3,5);
			gbc.fill = GridBagConstraints.NONE;
			gbc.weightx = 0;
			gbc.anchor = GridBagConstraints.WEST;
			GraphicUtil.gblAdd(conditionalPanelSl, slConditionalCombo, gbc, 3, 0, 1, 1);
		}

		if(stockTrading != null)
		{			
			for(int i=0; actualSLConditions != null && i<actualSLConditions.size(); i++)
			{
				String desc = application.getResourceString("LBL_OE_"+(String)actualSLConditions.elementAt(i));
				slConditionalCombo.addItem(desc != null ? desc:actualSLConditions.elementAt(i));
			}

		}
		else
			slConditionalCombo.addItem("none ");

		slConditionalCombo.setPreferredSize(new Dimension(slConditionalCombo.getPreferredSize().width+3,17));

		// The sign label is created once and re-texted afterwards, always showing the side
		// opposite the main order.
		if(slSign == null)
			slSign = new JLabel(index == 0 ? "<html><font size=-2 face=arial color=#009900><b>"+sellStr+"</b></font>" : "<html><font size=-2 face=arial color=#CC3300><b>"+buyStr+"</b></font>");
		else
			slSign.setText(index == 0 ? "<html><font size=-2 face=arial color=#009900>"+sellStr+"</font>":"<html><font size=-2 face=arial color=#CC3300>"+buyStr+"</font>");
	}


	/**
	 * Switches one row into modify mode for the given tree node. It marks that row's add button
	 * and summary in redColor and fills the form through modifyHierarchy.
	 */
	protected void modifyOrder(TreeNode node) 
	{
		clearModify();

		TreeNode parent = node.getParent();
		OrderTreeNode child = (OrderTreeNode)node;
		modifyOrderNode = child;
		// A node whose parent is an OrderTreeNode is a leg. A node whose parent is the root is a
		// main order.
		if(node != null && parent != null)
		{
			// il padre è un ordine: il nodo è uno stop loss o un take profit
			if(parent instanceof OrderTreeNode) 
			{
				OrderTreeNode father = (OrderTreeNode)parent;
				// cerco il fratello
				OrderTreeNode brother = null;
				Enumeration e = father.children();
				while(e.hasMoreElements())
				{
					 OrderTreeNode temp = (OrderTreeNode)e.nextElement();
					 // non è una foglia e non è lo stesso tipo di nodo
					 if(!temp.isLeaf() && temp.getOrderType() != child.getOrderType())
					 	brother = temp;
				}				
				
				// For a leg, the parent order fills the main row and the leg fills its own row.
				// The other leg's row keeps whatever it held.
				if(child.getOrderType() == STOP_LOSS_TYPE)
				{
					slAddBtn.setName(MODIFY_ACTION_NAME);
					slAddBtn.setForeground(redColor);
					slOrderLabel.setForeground(redColor);
					modifyHierarchy(STOP_LOSS_TYPE, father, child, null);
				}
				else
				{
					tpAddBtn.setName(MODIFY_ACTION_NAME);
					tpAddBtn.setForeground(redColor);
					tpOrderLabel.setForeground(redColor);
					modifyHierarchy(TAKE_PROFIT_TYPE, father, null, child);
				}
					
			}
			else
			{
				// A main order fills the main row from itself, passed in as father.
				orderAddBtn.setName(MODIFY_ACTION_NAME);
				orderAddBtn.setForeground(redColor);
				orderLabel.setForeground(redColor);
				modifyHierarchy(ORDER_TYPE, child, null, null);
			}
		}
	}


	/**
	 * Copies node data into the form: father into the main row, then sl or tp into its leg row
	 * when given. Combo entries are reselected by display text, using the resource text of a
	 * stored code when one exists.
	 */
	protected void modifyHierarchy(int mofifyType, OrderTreeNode father, OrderTreeNode sl, OrderTreeNode tp) {


		// The sign is set first because signCombo's listener rebuilds both leg condition combos.
		// The leg trigger selections further down then land on the new combos.
		if(father.getSign().equalsIgnoreCase(buyStr))
			signCombo.setSelectedIndex(0);
		else
			signCombo.setSelectedIndex(1);

		if(father.getTrigerSymbol() != null)
			conditionItem.setText(father.getTrigerSymbol());
		else 
			conditionItem.setText("");

		// metto le condizioni dai parametri
		if(father.getTrigerParam() != null)
		{			
			conditionalCombo.setSelectedItem(father.getTrigerParam());
		}
		else
			conditionalCombo.setSelectedIndex(0); 

		// A missing trigger price empties the field.
		if(father.getTrigerPrice() != null) 
			conditionPrcField.setNumber(father.getTrigerPrice());
		else
			conditionPrcField.setText(null);


		//dati quantità
		quantityField.setNumber(father.getQuantity());

		if(father.getQuantityParam() != null)
			quantityCombo.setSelectedItem(application.getResourceString(father.getQuantityParam()) != null ? application.getResourceString(father.getQuantityParam()) : father.getQuantityParam());
		else
			quantityCombo.setSelectedIndex(0); 

		//info prezzo
		priceField.setNumber(father.getPrice());
		priceCombo.setSelectedItem(application.getResourceString(father.getPriceParam()));


		// Only the leg passed in is copied; a null leg leaves its row untouched.
		if(sl != null)
		{
			slConditionItem.setText(sl.getTrigerSymbol());
			slConditionalCombo.setSelectedItem(sl.getTrigerParam());
			slConditionPrcField.setNumber(sl.getTrigerPrice());
			slQuantityField.setNumber(sl.getQuantity());
			if(sl.getQuantityParam() != null)
				slQuantityCombo.setSelectedItem(application.getResourceString(sl.getQuantityParam()) != null ? application.getResourceString(sl.getQuantityParam()) : sl.getQuantityParam());
			else
				slQuantityCombo.setSelectedIndex(0); 
			slPriceField.setNumber(sl.getPrice());
			slPriceCombo.setSelectedItem(application.getResourceString(sl.getPriceParam()));
		}


		if(tp != null)
		{
			tpConditionItem.setText(tp.getTrigerSymbol());
			tpConditionalCombo.setSelectedItem(tp.getTrigerParam());
			tpConditionPrcField.setNumber(tp.getTrigerPrice());
			tpQuantityField.setNumber(tp.getQuantity());
			if(tp.getQuantityParam() != null)
				tpQuantityCombo.setSelectedItem(application.getResourceString(tp.getQuantityParam()) != null ? application.getResourceString(tp.getQuantityParam()) : tp.getQuantityParam());
			else
				tpQuantityCombo.setSelectedIndex(0); 
			tpPriceField.setNumber(tp.getPrice());
			tpPriceCombo.setSelectedItem(application.getResourceString(tp.getPriceParam()));

		}
	}

	/**
	 * Returns all three add buttons to insert mode and restores the normal colours of the buttons
	 * and summaries.
	 */
	protected void clearModify() {
		orderAddBtn.setName(ORDER_NAME);
		orderAddBtn.setForeground(fgColor);
		orderLabel.setForeground(fgColor);	
		slAddBtn.setName(STOP_LOSS_NAME);
		slAddBtn.setForeground(fgColor);
		slOrderLabel.setForeground(fgColor);
		tpAddBtn.setName(TAKE_PROFIT_NAME);
		tpAddBtn.setForeground(fgColor);
		tpOrderLabel.setForeground(fgColor);
		// loadTemplate recreates the action when it finds this null.
		modifyNodeAction = null;
	}

	/** Verifica che la tipologia di inserimento sia coerente con il nodo selezionato e chiede conferma */
	protected DefaultMutableTreeNode checkNodeSelection(int type)
	{
		// Needs a loaded instrument. A main order may be placed only when no OrderTreeNode is
		// selected, and a leg only when one is. After those checks the user confirms, and the
		// selected node, possibly null, is returned.
		if(stockInstrumentId == null)
		{
			application.showMessageDialog(application.getResourceString("COND6_WARNING"),null,new Dimension(200,80));
			return null;							
		}

		DefaultMutableTreeNode node = dynamicTree.getSelectedOrderNode();

		OrderTreeNode node1 = null;
		
		// se il nodo selezioanto è del tipo giusto
		if( node != null && node instanceof OrderTreeNode)
			node1 = (OrderTreeNode)node;
		// può essere selezionato l'instrumento
		
		boolean enableOrderType = node1 == null;

		if(type == ORDER_TYPE && !enableOrderType)
		{
			application.showMessageDialog(application.getResourceString("COND7_WARNING"),null,new Dimension(220,80));
			return null;								
		}

		if(type != ORDER_TYPE && enableOrderType)
		{
			application.showMessageDialog(application.getResourceString("COND8_WARNING"),null,new Dimension(220,80));
			return null;								
		}

		// Declining the confirmation returns null, the same result as a failed check.
		boolean result = application.showOptionDialog(this,application.getResourceString("COND9_WARNING"),application.getResourceString("WARNING_LABEL"), new Dimension(220,80));

		if(!result)
			return null;

		return node;
	}

	/** il nodo selezionato non deve avere profondità maggiore di uno e deve avere posto per un nuovo figlio */
	protected boolean checkNodeInsert(int type)
	{
		// Applies the same selection rules as checkNodeSelection, without asking for confirmation,
		// and then limits tree depth and the number of children.
		if(stockInstrumentId == null)
		{
			application.showMessageDialog(application.getResourceString("COND6_WARNING"));
			return false;							
		}	
		
		DefaultMutableTreeNode node = dynamicTree.getSelectedOrderNode();

		OrderTreeNode node1 = null;
		
		// se il nodo selezioanto è del tipo giusto
		if( node != null && node instanceof OrderTreeNode)
			node1 = (OrderTreeNode)node;
		// può essere selezionato l'instrumento
		
		boolean enableOrderType = node1 == null;

		if(type == ORDER_TYPE && !enableOrderType)
		{
			application.showMessageDialog(application.getResourceString("COND7_WARNING"),null,new Dimension(220,80));
			return false;								
		}

		if(type != ORDER_TYPE && enableOrderType)
		{
			application.showMessageDialog(application.getResourceString("COND8_WARNING"),null,new Dimension(220,80));
			return false;								
		}

		// With nothing selected, the root is the target.
		if(node == null)
			node = dynamicTree.getRootNode();
		int depth = node.getLevel();
		// Levels are root 0, main order 1 and leg 2, so a leg can never take children.
		if(depth > 1)
		{
			application.showMessageDialog(application.getResourceString("COND10_WARNING"),null,new Dimension(200,80));
			return false;				
		}

		// conta i figli del nodo
		Enumeration e = node.children();
		// Every child is counted, leaf or not.
		int count = 0;
		while(e.hasMoreElements())
		{
			count ++;
			e.nextElement();
		}

		// The root takes at most 2 children and an order node at most 3. A root already holding
		// two orders gives count 2, which is not below 2, so the insert is refused with
		// COND12_WARNING.
		int limit = 3;
		if(node.isRoot())
			limit = 2;

		if(count < limit)
			return true;


		application.showMessageDialog(application.getResourceString("COND12_WARNING"),null,new Dimension(200,80));
		return false;	

	}

	/**
	 * Controlla validità parametri grafici e di stock. Ritorna nodo da inserire
	 */
	public OrderTreeNode checkOrderParam(String orderName, int orderType) 
	{	
		// Reads the row for orderType, validates it and builds a new OrderTreeNode. Validation
		// errors become dialogs in the catch block, and the method then returns null.
		OrderTreeNode result = null;

		try
		{
			// Without a loaded instrument or trading data nothing is built and no dialog is shown.
			if(stockInstrumentId == null || stockTrading == null)
				return null;

			// The validity date is checked before the row, so a date error is reported first.
			if(timeField.isEnabled())
				timeField.check();

			int quantity = 0;
			double price = 0;
			double trigPrice = 0;

			/**
			 * Servono delle referenze utili per togliere l'else if  
			 */
			NumberField tQtyFiled = null;
			NumberField tPrcField = null;
			NumberField tCondPrcfield = null;
			JComboBox tCondCombo = null;
			JComboBox tQtyCombo = null;
			JComboBox tPrcCombo = null;
			JTextField tCondItem = null;


			// The three branches pick the widgets of the requested row, so the checks below are
			// written only once.
			if(orderType == ORDER_TYPE)
			{
				tQtyFiled = quantityField; 
				tPrcField = priceField;
				tCondPrcfield = conditionPrcField;
				tCondCombo = conditionalCombo;
				tQtyCombo = quantityCombo;
				tPrcCombo = priceCombo;
				tCondItem = conditionItem;

			}
			else if(orderType == TAKE_PROFIT_TYPE)
			{
				tQtyFiled = tpQuantityField; 
				tPrcField = tpPriceField;
				tCondPrcfield = tpConditionPrcField;
				tCondCombo = tpConditionalCombo;
				tQtyCombo = tpQuantityCombo;
				tPrcCombo = tpPriceCombo;
				tCondItem = tpConditionItem;
			}
			else if(orderType == STOP_LOSS_TYPE)
			{
				tQtyFiled = slQuantityField; 				
				tPrcField = slPriceField;
				tCondPrcfield = slConditionPrcField;
				tCondCombo = slConditionalCombo;
				tQtyCombo = slQuantityCombo;
				tPrcCombo = slPriceCombo;
				tCondItem = slConditionItem;
			}

			// check() reports invalid input with an ApplicationException, which the catch block
			// turns into a message.
			tQtyFiled.check();  
			// Quantity is truncated to an int, so 10.7 becomes 10.
			quantity = tQtyFiled.getNumber().intValue();

			// A disabled price field leaves price at 0.
			if(tPrcField.isEnabled())
			{
				tPrcField.check();
				price = (tPrcField.getNumber() == null)? 0:tPrcField.getNumber().doubleValue();
			}


			if(tCondPrcfield.isEnabled()) 
			{
				tCondPrcfield.check();
				Number prc = tCondPrcfield.getNumber();				
				if(prc != null)
					trigPrice = prc.doubleValue();
			}

			String trigParameter = null;
			String trigDBParameter = null;
			int index = tCondCombo.getSelectedIndex();

			//lo 0 è null
			if(orderType == ORDER_TYPE)
			{
				// In the main row, index 0 is the placeholder and leaves both trigger values null.
				// Index i reads condOrderParam element i-1.
				if(index != 0)
				{
					trigParameter  = (String)tCondCombo.getSelectedItem();
					trigDBParameter = (String)condOrderParam.elementAt(index-1);
				}
			}
			else if(orderType == STOP_LOSS_TYPE)  
			{
				// Leg rows have no placeholder, so a leg always has a trigger parameter and
				// therefore needs a trigger price.
				trigParameter  = (String)tCondCombo.getSelectedItem();
				trigDBParameter = (String)actualSLConditions.elementAt(index);
			}
			else if(orderType == TAKE_PROFIT_TYPE) 
			{
				trigParameter  = (String)tCondCombo.getSelectedItem();
				trigDBParameter = (String)actualTPConditions.elementAt(index);
			}

			// A condition needs a non-zero trigger price, and a trigger price needs a condition. A
			// main order with the placeholder selected and trigger price 10.5 is therefore
			// refused.
			if(trigParameter != null && trigPrice == 0)
			{
				ApplicationException exception = new ApplicationException(668007L);
				throw exception;
			}
			
			//prezzo scelto senza parametri
			if(trigParameter == null && trigPrice != 0)
			{
				ApplicationException exception = new ApplicationException(668006L);
				throw exception;										
			}
							
			
			//SIMBOLO
			String temp = tCondItem.getText();
			DataI trigAnag = null;

			// The trigger symbol is trimmed and upper-cased before lookup. An empty field uses the
			// loaded instrument's own anag row.
			if(temp != null && temp.length() > 0)
			{
				trigAnag = application.getStockAnagManager().getRowAnagFromSymbol(temp.trim().toUpperCase());								
			}
			else
			{
				trigAnag = anag;
			}

			if(trigAnag == null)
			{
				ApplicationException exception = new ApplicationException(666702L, new Object[]{temp});
				throw exception;
			}

			// recupero return delle tabelle
			String trigSymbol = (String)trigAnag.getFieldValue(1);
			String trigInstrument = (String)trigAnag.getFieldValue(0);

			String quantityParameter = null;
			// Position 0 is the blank item and leaves no quantity parameter; position i reads
			// element i-1.
			index = tQtyCombo.getSelectedIndex();
			//lo 0 è null
			if(index != 0)
				quantityParameter = stockTrading.getNoVisQuantityParameters()[index - 1];

			// Price positions index getPriceParameters directly.
			String priceParameter = stockTrading.getPriceParameters()[tPrcCombo.getSelectedIndex()];

			// Every price code other than ECO and MTL needs a non-zero price, while ECO and MTL
			// must carry price 0.
			if(!priceParameter.equals("ECO") && !priceParameter.equals("MTL") && price == 0)
			{
				ApplicationException exception = new ApplicationException(666908L, new Object[]{application.getResourceString("LONG_PZO_LABEL")});
				throw exception;
			}

			// ECO ha un prezzo sbagliato
			if(priceParameter.equals("ECO") && price != 0)
			{
				ApplicationException exception = new ApplicationException(666909L, new Object[]{application.getResourceString("LONG_PZO_LABEL")});
				throw exception;
			}	

			// MTL ha un prezzo sbagliato
			if(priceParameter.equals("MTL") && price != 0)
			{
				ApplicationException exception = new ApplicationException(666909L, new Object[]{application.getResourceString("LONG_PZO_LABEL")});
				throw exception;
			}	
			
			String sign = null;
			// The main order is buy at index 0. Legs take the opposite side, so under a main buy
			// the leg's sign is LOWER_SELL_LABEL.
			if(orderType == ORDER_TYPE)
			{				
				sign = (signCombo.getSelectedIndex() == 0) ? application.getResourceString("LOWER_BUY_LABEL"):application.getResourceString("LOWER_SELL_LABEL");
			}
			else
			{
				sign = (signCombo.getSelectedIndex() == 0) ? application.getResourceString("LOWER_SELL_LABEL"):application.getResourceString("LOWER_BUY_LABEL");
			}
			
			
			// MTL non compatibile con un parametro di quantità
			if(quantityParameter != null && !quantityParameter.equals("") && !quantityParameter.equals("none") 
					&& priceParameter.equals("MTL"))
			{
				// A real quantity parameter, meaning neither empty nor "none", cannot be combined
				// with MTL.
				throw new ApplicationException(668016L);
			}
			
			//costruisco il nodo			
			OrderTreeNode n = new OrderTreeNode(orderName,dynamicTree.getModel(), orderType, trigParameter, trigDBParameter, new Double(trigPrice), trigSymbol, trigInstrument,
					sign, new Integer(quantity), quantityParameter,  new Double(price), priceParameter);

			// The node keeps both the condition's display text and its code: modify reselects the
			// combo by text, while treeParse sends the code.
			return n;
		}
		catch(ApplicationException e)
		{
			String text = null;
			// questo e il controllo sul prezzo
			if(e.getErrorCode() == 666908 || e.getErrorCode() == 666907 ||  e.getErrorCode() == 666903)
			{
				// The error parameter is a field name. A leading row prefix is removed when more
				// text follows it, so a name made of "Stop loss" plus the quantity label shows
				// just the quantity label, while a name equal to the prefix is shown whole.
				String nameToVisualize = (String)e.getErrorParameters()[0];

				if(nameToVisualize.startsWith(ORDER_PREFIX) && ORDER_PREFIX.length() != nameToVisualize.length())
					nameToVisualize = nameToVisualize.substring(ORDER_PREFIX.length(),nameToVisualize.length());
				else if(nameToVisualize.startsWith(STOP_LOSS_PREFIX) && STOP_LOSS_PREFIX.length() != nameToVisualize.length())
					nameToVisualize = nameToVisualize.substring(STOP_LOSS_PREFIX.length(),nameToVisualize.length());
				else if(nameToVisualize.startsWith(TAKE_PROFIT_PREFIX) && TAKE_PROFIT_PREFIX.length() != nameToVisualize.length())
					nameToVisualize = nameToVisualize.substring(TAKE_PROFIT_PREFIX.length(),nameToVisualize.length());


				text = application.getResourceStringParameter("BAD_FORMAT_WARNING",nameToVisualize);

				application.showMessageDialog(text);

			}
			else if(e.getErrorCode() == 666909)
			{
				text = application.getResourceString("PRC2_WARNING");
				application.showMessageDialog(text);
			}

			else if(e.getErrorCode() == 666900)
			{
				text = application.getResourceString("DATE6_WARNING");
				application.showMessageDialog(text);
			}

			else if(e.getErrorCode() == 666902)
			{
				text = application.getResourceString("DATE7_WARNING");
				application.showMessageDialog(text);
			}

			else if(e.getErrorCode() == 666702)
			{
				// For an unknown symbol, the typed text is placed into the message.
				text = application.getResourceStringParameter("CODE1_WARNING",e.getErrorParameters()[0]);
				application.showMessageDialog(text);
			}
			else if(e.getErrorCode() == 668016)
			{
				application.showMessageDialog(application.getResourceString("MTL_NOT_COMPATIBLE_WARNING"),
						application.getResourceString("WARNING_LABEL"),new Dimension(300,90));
			}
			else
				application.handleException(e);

		}	


		return null;
	}

    /**
     * check parameters for add/modify orders
     */
    public OrderTreeNode checkModifyOrderParam(OrderTreeNode node)
    {
        try
        {
            // Runs the same checks as checkOrderParam, but takes the row from the node's own type
            // and writes the values into that node, which is then returned. Every throw comes
            // before the first setter, so a failed check leaves the node unchanged.
            if (stockInstrumentId == null || stockTrading == null)
            {
                return null;
            }

            int quantity = 0;
            double price = 0;
            double trigPrice = 0.0;

            int orderType = node.getOrderType();
            NumberField tQtyFiled = null;
            NumberField tPrcField = null;
            NumberField tCondPrcfield = null;
            JComboBox tCondCombo = null;
            JComboBox tQtyCombo = null;
            JComboBox tPrcCombo = null;
            JTextField tCondItem = null;

            if (orderType == ORDER_TYPE)
            {
                tQtyFiled = quantityField;
                tPrcField = priceField;
                tCondPrcfield = conditionPrcField;
                tCondCombo = conditionalCombo;
                tQtyCombo = quantityCombo;
                tPrcCombo = priceCombo;
                tCondItem = conditionItem;
            }
            else if (orderType == TAKE_PROFIT_TYPE)
            {
                tQtyFiled = tpQuantityField;
                tPrcField = tpPriceField;
                tCondPrcfield = tpConditionPrcField;
                tCondCombo = tpConditionalCombo;
                tQtyCombo = tpQuantityCombo;
                tPrcCombo = tpPriceCombo;
                tCondItem = tpConditionItem;
            }
            else if (orderType == STOP_LOSS_TYPE)
            {
                tQtyFiled = slQuantityField;
                tPrcField = slPriceField;
                tCondPrcfield = slConditionPrcField;
                tCondCombo = slConditionalCombo;
                tQtyCombo = slQuantityCombo;
                tPrcCombo = slPriceCombo;
                tCondItem = slConditionItem;
            }

            // check of the quantity
            tQtyFiled.check();
            quantity = (int)tQtyFiled.getNumber().intValue();

            if (tPrcField.isEnabled())
            {
                tPrcField.check();
                price = tPrcField.getNumber() == null ? 0.0 : tPrcField.getNumber().doubleValue();
            }

            // Here the date is checked after quantity and price, so the first error reported can
            // differ from checkOrderParam's.
            if (timeField.isEnabled())
            {
                timeField.check();
            }

            if (tCondPrcfield.isEnabled())
            {
                tCondPrcfield.check();

                Number prc = tCondPrcfield.getNumber();
                if (prc != null)
                {
                    trigPrice = prc.doubleValue();
                }
            }

            // check triggering condition
            String trigParameter = null;
            String trigDBParameter = null;
            int index = tCondCombo.getSelectedIndex();

            if (orderType == ORDER_TYPE)
            {
                if (index != 0)
                {
                    trigParameter = (String)tCondCombo.getSelectedItem();
                    trigDBParameter = (String)condOrderParam.elementAt(index - 1);
                }
            }
            else if (orderType == STOP_LOSS_TYPE)
            {
                trigParameter = (String)tCondCombo.getSelectedItem();
                trigDBParameter = (String)actualSLConditions.elementAt(index);
            }
            else if (orderType == TAKE_PROFIT_TYPE)
            {
                trigParameter = (String)tCondCombo.getSelectedItem();
                trigDBParameter = (String)actualTPConditions.elementAt(index);
            }

            if (trigParameter != null && trigPrice == 0.0)
            {
                // errore, prezzo di trigger non
                // specificato
                ApplicationException exception = new ApplicationException(668007L);
                throw exception;
            }

            if (trigParameter == null && trigPrice != 0.0)
            {
                // errore, indicato un prezzo di
                // trigger, ma non una condizione
                // di trigger
                ApplicationException exception = new ApplicationException(668006L);
                throw exception;
            }

            String temp = tCondItem.getText();
            DataI trigAnag = null;
            if (temp != null && temp.length() > 0)
            {
                trigAnag = application.getStockAnagManager().getRowAnagFromSymbol(temp.trim().toUpperCase());
            }
            else
            {
                trigAnag = anag;
            }

            if (trigAnag == null)
            {
                ApplicationException exception = new ApplicationException(666702L, new Object[]
                { temp });
                throw exception;
            }

            String trigSymbol = (String)trigAnag.getFieldValue(1);
            String trigInstrument = (String)trigAnag.getFieldValue(0);

            // check quantity parameter
            String quantityParameter = null;

            index = tQtyCombo.getSelectedIndex();
            // Any position above 0 maps to element index-1; positions 0 and -1 leave no parameter.
            if (index > 0)
            {
                quantityParameter = stockTrading.getNoVisQuantityParameters()[index - 1];
            }

            // check parameter of price
            String priceParameter = stockTrading.getPriceParameters()[tPrcCombo.getSelectedIndex()];

            if (!priceParameter.equals("ECO") && !priceParameter.equals("MTL") && price == 0.0)
            {
                // inserire prezzo
                ApplicationException exception = new ApplicationException(666908L, new Object[]
                { application.getResourceString("LONG_PZO_LABEL") });
                throw exception;
            }

            if (priceParameter.equals("ECO") && price != 0)
            {
                // in caso di esecuzione al
                // prezzo di mercato non inserire
                // prezzo
                ApplicationException exception = new ApplicationException(666909L, new Object[]
                { application.getResourceString("LONG_PZO_LABEL") });
                throw exception;
            }

            if (priceParameter.equals("MTL") && price != 0)
            {
                // in caso di esecuzione al
                // prezzo di mercato non inserire
                // prezzo
                ApplicationException exception = new ApplicationException(666909L, new Object[]
                { application.getResourceString("LONG_PZO_LABEL") });
                throw exception;
            }

            if (quantityParameter != null && !quantityParameter.equals("") && !quantityParameter.equals("none") && priceParameter.equals("MTL"))
            {
                throw new ApplicationException(668016L);
            }

            String sign = null;
            if (orderType == ORDER_TYPE)
            {
                sign = signCombo.getSelectedIndex() == 0 ? application.getResourceString("LOWER_BUY_LABEL") : application
                        .getResourceString("LOWER_SELL_LABEL");
            }
            else
            {
                // For legs, a main sell (index 1) makes the leg a buy, the same outcome as
                // checkOrderParam's test.
                sign = signCombo.getSelectedIndex() == 1 ? application.getResourceString("LOWER_BUY_LABEL") : application
                        .getResourceString("LOWER_SELL_LABEL");
            }

            // impostazioni attributi dei nodi
            node.setTrigerParam(trigParameter);
            node.setTrigerDBParam(trigDBParameter);
            node.setTrigerPrice(new Double(trigPrice));
            node.setTrigerSymbol(trigSymbol);
            node.setTrigerInstrument(trigInstrument);
            node.setSign(sign);
            node.setQuantity(new Integer(quantity));
            node.setQuantityParam(quantityParameter);
            node.setPrice(new Double(price));
            node.setPriceParam(priceParameter);

            return node;
            // nodo da inserire, oppure rimpiazzare modificato
        }
        catch (ApplicationException e)
        {
            String text = null;
            // Format errors show the field name as reported, with no prefix removed. The other
            // codes mirror checkOrderParam but use CODE3_WARNING for an unknown symbol, and every
            // dialog has the WARNING_LABEL title.
            if (e.getErrorCode() != 666908L && e.getErrorCode() != 666907L && e.getErrorCode() != 666903L)
            {
                if (e.getErrorCode() == 666909L)
                {
                    text = application.getResourceString("PRC2_WARNING");
                    application.showMessageDialog(text, application.getResourceString("WARNING_LABEL"));
                }
                else if (e.getErrorCode() == 666900L)
                {
                    text = application.getResourceString("DATE6_WARNING");
                    application.showMessageDialog(text, application.getResourceString("WARNING_LABEL"));
                }
                else if (e.getErrorCode() == 666902L)
                {
                    text = application.getResourceString("DATE7_WARNING");
                    application.showMessageDialog(text, application.getResourceString("WARNING_LABEL"));
                }
                else if (e.getErrorCode() == 666702L)
                {
                    // , isin code presumibilmente
                    // non corretto
                    text = application.getResourceStringParameter("CODE3_WARNING", e.getErrorParameters()[0]);
                    application.showMessageDialog(text, application.getResourceString("WARNING_LABEL"));
                }
                else if (e.getErrorCode() == 668016L)
                {
                    application.showMessageDialog(application.getResourceString("MTL_NOT_COMPATIBLE_WARNING"),
                                                  application.getResourceString("WARNING_LABEL"), new Dimension(300, 90));
                }
                else
                {
                    application.handleException(e);
                }
            }
            else
            {
                text = application.getResourceStringParameter("BAD_FORMAT_WARNING", e.getErrorParameters()[0]);
                application.showMessageDialog(text, application.getResourceString("WARNING_LABEL"));
            }

            return null;
        }
    }

    /**
     * Replaces the tree with one built from a saved strategy root and rebuilds the right side
     * around it, including a new button panel. The frame keeps the size it had before.
     */
    public void loadTemplate(StrategyInfo si)
    {
        Dimension d = frame.getSize();
        // clearModify may have set the action to null, and the new tree needs one for its node
        // menu.
        if (modifyNodeAction == null)
        {
            modifyNodeAction = new ModifyNodeAction(application.getResourceString("MOD_NODE_LABEL"));
        }
        DynamicTree provaTree = new DynamicTree(rendererDelegator, 23, modifyNodeAction, printTreeAction, application
            .getResourceString("REMOVE_ALL_LABEL"), application.getResourceString("REMOVE_ORDER_LABEL"), bgColor, fgColor, df, si
            .getStrategyRoot());
        splitPane.remove(dynamicTree);
        dynamicTree = provaTree;
        JScrollPane sp = new JScrollPane(dynamicTree);
        sp.getHorizontalScrollBar().setUI((ScrollBarUI)GradientScrollBarUI.createUI(sp.getHorizontalScrollBar(), bgColor));
        sp.getVerticalScrollBar().setUI((ScrollBarUI)GradientScrollBarUI.createUI(sp.getVerticalScrollBar(), bgColor));
        sp.setBorder(BorderFactory.createEmptyBorder());
        JPanel rightPanel = GraphicUtil.createPanelWithInsets();
        rightPanel.setLayout(new BorderLayout(0, 0));
        rightPanel.add("Center", sp);
        rightPanel.add("South", createButtonPanel());
        splitPane.setRightComponent(rightPanel);
        frame.setSize(d);
    }

    public StrategyInfo getTemplateParameters(String name)
    {
        // Returns a static strategy holding the live tree root when the tree has more than its
        // root row and passes checkHierarchy. Otherwise it returns null, showing COND13_WARNING
        // when the tree is empty.
        StrategyInfo strategyInfo = null;
        if (dynamicTree.getRowCount() > 1)
        {
            DefaultMutableTreeNode root = (DefaultMutableTreeNode)dynamicTree.getRootNode();

            Hashtable orders = new Hashtable();
            Vector verifyOrders = new Vector();
            Vector verifyFather = new Vector();
            initOrdersTable(orders, root, verifyOrders, verifyFather);

            if (checkHierarchy(orders, root))
            {
                strategyInfo = new StrategyInfo(StrategiesTemplates.STATIC_STR, name);
                strategyInfo.setStrategyRoot((DefaultMutableTreeNode)dynamicTree.getRootNode());
            }
        }
        else
        {
            application.showMessageDialog(application.getResourceString("COND13_WARNING"));
        }
        return strategyInfo;
    }

    protected synchronized void treeParse()
        throws ApplicationException
    {
        // More than one row means at least one order sits under the root.
        if (dynamicTree.getRowCount() > 1)
        {
            // Server time and the last round trip are read at submit time and passed to
            // verifyMultipleOrders.
            Long click_time = (Long)application.getPerfomanceManager().getServerTime();
            Long rt = (Long)application.getPerfomanceManager().getLastRoundTrip();

            String alias = nameField.getText();
            // The default alias is the symbol followed by a space and the current time in the
            // month-time format.
            if (alias == null || alias.trim().length() == 0)
            {
                Date d = new Date(System.currentTimeMillis());
                String date = application.getMonthTimeFormat().format(d);
                alias = "" + anag.getFieldValue(1) + " " + date;
            }
            else
            {
                alias = alias.trim();
            }

            // An alias over 30 characters stops the submission with a warning before any tree
            // check.
            if (alias.length() > 30)
            {
                application.showMessageDialog(application.getResourceString("COND15_WARNING"));
                return;
            }

            DefaultMutableTreeNode root = (DefaultMutableTreeNode)dynamicTree.getRootNode();

            Hashtable orders = new Hashtable();
            Vector verifyOrders = new Vector();
            Vector verifyFather = new Vector();
            // One depth-first walk fills orders, verifyOrders and verifyFather together.
            initOrdersTable(orders, root, verifyOrders, verifyFather);

            if (checkHierarchy(orders, root))
            {
                OrderEntryVerify[] verifyArray = new OrderEntryVerify[verifyOrders.size()];

                // controllo data di validita'
                timeField.check();
                // timeField.check() has already run, so a malformed date fails before this read.
                Date validity = timeField.getDate();

                int index = timeCombo.getSelectedIndex();
                String validityParam = stockTrading.getTimeParameters()[index];

                // VSD and EDF need a date, and every other time code must have none. Both
                // violations raise the same error code.
                if (validityParam.equals("VSD") || validityParam.equals("EDF"))
                {
                    if (validity == null)
                    {
                        ApplicationException exception = new ApplicationException(667021L);
                        throw exception;
                    }
                }
                else if (!validityParam.equals("VSD") && !validityParam.equals("EDF"))
                {
                    if (validity != null)
                    {
                        ApplicationException exception = new ApplicationException(667021L);
                        throw exception;
                    }
                }

                // controllo conto
                String selectedAccount = (String)accountsCombo.getSelectedItem();
                // The placeholder account means nothing was loaded or chosen, and submission
                // stops.
                if (selectedAccount.equals("none "))
                {
                    throw new ApplicationException(667029L);
                }

                index = accountsCombo.getSelectedIndex();
                // Account descriptions were added in getAccounts order, so the combo index picks
                // the matching account id.
                String account = stockTrading.getAccounts()[index];

                for (int i = 0; i < verifyOrders.size(); i++)
                {
                    OrderTreeNode node = (OrderTreeNode)verifyOrders.elementAt(i);
                    // One request per order, in walk order. The sign is "C" when the node's sign
                    // equals buyStr ignoring case and "V" otherwise. The remaining values come
                    // from the node, the validity date and code, and the selected account.
                    verifyArray[i] = new OrderEntryVerify(stockInstrumentId, node.getSign().equalsIgnoreCase(buyStr) ? "C" : "V", node
                        .getQuantity().longValue(), node.getPrice().doubleValue(), validity, node.getQuantityParam(), node
                        .getPriceParam(), validityParam, null, 0L, node.getTrigerPrice().doubleValue(), node.getTrigerDBParam(),
                                                          account, node.getTrigerInstrument(), null, null, null, null, "0", "STCON");
                }

                // "0" for plain negotiation, "2" for the TAH item.
                String tah = tahCombo.getSelectedItem().equals(negStr) ? "0" : "2";
                VerifyOrderResult[] results = application.getOrderEntryManager().verifyMultipleOrders(frame, anag, verifyArray, tah,
                                                                                                     click_time, rt);
                // results are read as being in verifyOrders order, so position j fills node j's
                // order id and order number.
                if (results != null)
                {
                    // riempio i numeri di ordine e i number_id nei nodi
                    for (int j = 0; j < results.length; j++)
                    {
                        OrderTreeNode node = (OrderTreeNode)verifyOrders.elementAt(j);
                        node.setOrderId(results[j].getOrderId());
                        node.setOrderNum(results[j].getOrderNumber());
                    }

                    // With orders A (id 11) and B (id 12) under the root and stop loss S (id 13)
                    // under A, verifyOrders is A, S, B and the pairs are [11, -12], [13, 11] and
                    // [12, -11]. A lone top-level order gets [id, null].
                    Number[][] orderNums = new Number[results.length][2];
                    for (int j = 0; j < results.length; j++)
                    {
                        OrderTreeNode node = (OrderTreeNode)verifyOrders.elementAt(j);
                        Object obj = verifyFather.elementAt(j);

                        if (obj instanceof OrderTreeNode)
                        {
                            // father
                            OrderTreeNode father = (OrderTreeNode)obj;
                            orderNums[j][0] = node.getOrderId();
                            orderNums[j][1] = father.getOrderId();
                        }
                        else
                        {
                            // father == root!
                            orderNums[j][0] = node.getOrderId();
                            // cerco il nodo fratello
                            Vector vect = (Vector)orders.get(obj);
                            if (vect.size() > 1)
                            {
                                OrderTreeNode node2 = null;
                                if (vect.elementAt(0).equals(node))
                                {
                                    node2 = (OrderTreeNode)vect.elementAt(1);
                                }
                                else
                                {
                                    node2 = (OrderTreeNode)vect.elementAt(0);
                                }
                                // fratello
                                orderNums[j][1] = new Long(0 - node2.getOrderId().longValue());
                            }
                            else
                            {
                                orderNums[j][1] = null;
                            }
                        }
                    }

                    // The tree is cleared only when the insert reports success.
                    boolean insert = application.getOrderEntryManager().insertMultipleOrders(orderNums, alias);
                    if (insert)
                    {
                        dynamicTree.clear();
                    }
                }
            }
        }
        else
        {
            application.showMessageDialog(application.getResourceString("COND13_WARNING"));
        }
    }

    /**
     * Walks the tree depth-first. For root with children A (holding S and T) and B, verifyOrders
     * becomes A, S, T, B, verifyFather becomes root, A, A, root, and orders maps A to [S, T] and
     * root to [A, B].
     */
    protected void initOrdersTable(Hashtable orders, DefaultMutableTreeNode father, Vector verifyOrders, Vector verifyFather)
    {
        Enumeration e = father.children();

        Vector vector = new Vector();
        while (e.hasMoreElements())
        {
            DefaultMutableTreeNode node = (DefaultMutableTreeNode)e.nextElement();
            // Leaf children are not treated as orders and are skipped.
            if (!node.isLeaf())
            {
                // children nodes
                vector.add(node);
                verifyOrders.add(node);
                verifyFather.add(father);
                initOrdersTable(orders, node, verifyOrders, verifyFather);
            }
        }

        if (vector.size() > 0)
        {
            // A father is entered only when it has at least one order child, after its subtree has
            // been walked.
            orders.put(father, vector);
        }
    }

    /**
     * Checks each father's order children recursively. There may be at most two, each must differ
     * in sign from an order father, and two siblings must pass checkBrothersCondition.
     */
    protected boolean checkHierarchy(Hashtable orders, DefaultMutableTreeNode father)
    {
        Vector children = (Vector)orders.get(father);

        if (children == null)
        {
            return true;
        }
        else if (children != null && children.size() > 1)
        {
            // More than two order children under one father stops the check.
            if (children.size() > 2)
            {
                // has max 2 children
                application.showMessageDialog(application.getResourceString("COND12_WARNING"));
                return false;
            }

            OrderTreeNode node1 = (OrderTreeNode)children.elementAt(0);
            OrderTreeNode node2 = (OrderTreeNode)children.elementAt(1);

            // Signs are compared with case-sensitive equals, so a leg must carry a different
            // stored sign string from its parent.
            if (father instanceof OrderTreeNode)
            {
                OrderTreeNode orderNode = (OrderTreeNode)father;
                String fatherSign = orderNode.getSign();
                if (fatherSign.equals(node1.getSign()))
                {
                    // La gerarchia non \u00E8 corretta: l'ordine ID[{0}] non
                    // pu\u00F2 essere eseguito dopo che \u00E8 stato eseguito
                    // l'ordine ID[{1}].
                    application.showMessageDialog(application.getResourceStringMultiParameter("COND14_WARNING", new Object[]
                    { orderNode.getNodeID(), node1.getNodeID() }));
                    return false;
                }

                if (fatherSign.equals(node2.getSign()))
                {
                    // La gerarchia non \u00E8 corretta: l'ordine ID[{0}] non
                    // pu\u00F2 essere eseguito dopo che \u00E8 stato eseguito
                    // l'ordine ID[{1}].
                    application.showMessageDialog(application.getResourceStringMultiParameter("COND14_WARNING", new Object[]
                    { orderNode.getNodeID(), node2.getNodeID() }));
                    return false;
                }
            }

            // Top-level siblings under the root skip the sign test but still go through this
            // pairing check.
            if (!checkBrothersCondition(node1, node2))
            {
                return false;
            }

            return checkHierarchy(orders, node1) && checkHierarchy(orders, node2);
        }
        else
        {
            // With a single child under an order, only the sign is checked and the child is not
            // descended into. Under the root, the child is checked recursively.
            OrderTreeNode node = (OrderTreeNode)children.elementAt(0);
            if (father instanceof OrderTreeNode)
            {
                OrderTreeNode orderNode = (OrderTreeNode)father;
                String fatherSign = orderNode.getSign();
                if (fatherSign.equals(node.getSign()))
                {
                    // La gerarchia non \u00E8 corretta: l'ordine ID[{0}] non
                    // pu\u00F2 essere eseguito dopo che \u00E8 stato eseguito
                    // l'ordine ID[{1}].
                    application.showMessageDialog(application.getResourceStringMultiParameter("COND14_WARNING", new Object[]
                    { orderNode.getNodeID(), node.getNodeID() }));
                    return false;
                }
                else
                {
                    return true;
                }
            }
            else
            {
                return checkHierarchy(orders, node);
            }
        }

    }

  /**
   * Two siblings must be of different leg types, both have condition codes, share the trigger
   * instrument and the first three code characters, and pair a code containing '0' with one
   * containing '1'. The '0' code's trigger price must be the higher of the two.
   */
  protected boolean checkBrothersCondition( OrderTreeNode brotherNode1, 
    OrderTreeNode brotherNode2) {
    if ( (brotherNode1.getOrderType() == STOP_LOSS_TYPE && 
         brotherNode2.getOrderType() == STOP_LOSS_TYPE) ||
         (brotherNode1.getOrderType() == TAKE_PROFIT_TYPE && 
          brotherNode2.getOrderType() == TAKE_PROFIT_TYPE) ) {
      String typeName = 
        brotherNode1.getOrderType() == STOP_LOSS_TYPE ? "STOP LOSS" : "TAKE PROFIT";
      application.showMessageDialog(application.
        getResourceStringParameter("COND16_WARNING", typeName));
      return false;
    }
    // Codes are needed for both nodes; a main order placed without a condition has none and fails
    // here.
    String dBparam1 = (String) brotherNode1.getTrigerDBParam();
    String dBparam2 = (String) brotherNode2.getTrigerDBParam();

    if (dBparam1 == null || dBparam2 == null) {
      application.showMessageDialog(application.
        getResourceStringMultiParameter("COND17_WARNING", new Object[]{
                                        brotherNode1.getNodeID(), brotherNode2.getNodeID()}));
      return false;
    }

    // Trigger instruments are compared null-safely: two nulls match, and one null against a value
    // does not.
    if (brotherNode1.getTrigerInstrument() == null ? brotherNode2.getTrigerInstrument() != null :
        !brotherNode1.getTrigerInstrument().equals(brotherNode2.getTrigerInstrument())) {
      application.showMessageDialog(application.getResourceStringMultiParameter(
        "COND18_WARNING", new Object[]{brotherNode1.getNodeID(),
        brotherNode2.getNodeID()}), null, new Dimension(220, 80));
      return false;
    }

    // Codes shorter than three characters cannot take part in this comparison.
    String temp1 = dBparam1.substring(0, 3);
    String temp2 = dBparam2.substring(0, 3);

    if (!temp1.equals(temp2)) {
      application.showMessageDialog(application.getResourceStringMultiParameter("COND19_WARNING",new Object[]{
        brotherNode1.getNodeID(),
        brotherNode2.getNodeID()}));
      return false;
    } else {
      Double maxCodition = null;
      Double minCodition = null;
      boolean errorSign = false;
      // A code containing '0' with trigger 105 paired with one containing '1' with trigger 95
      // passes, because 95 < 105. Triggers of 95 and 95 fail with COND20_WARNING.
      if (dBparam1.indexOf('0') >= 0) {
        if (dBparam2.indexOf('1') >= 0) {
          maxCodition = brotherNode1.getTrigerPrice();
          minCodition = brotherNode2.getTrigerPrice();
          if (minCodition < maxCodition) {
            return true;
          }
          else
          {
            errorSign = true;
          }
        } else {
          errorSign = true;
        }

      } else if (dBparam1.indexOf('1') >= 0) {
          if (dBparam2.indexOf('0') >= 0) {
            minCodition = brotherNode1.getTrigerPrice();
            maxCodition = brotherNode2.getTrigerPrice();
            if (minCodition < maxCodition) {
              return true;
            } else {
              errorSign = true;
            }
          } else {
            errorSign = true;
          }
      }

      // If the first code contains neither '0' nor '1', errorSign stays false and the pair is
      // accepted.
      if (errorSign) {
        application.showMessageDialog(application.getResourceStringMultiParameter(
          "COND20_WARNING", new Object[]{brotherNode1.getNodeID(),
          brotherNode2.getNodeID()}));
        return false;
      }

      return true;
    }
  }

  // Ricrea il pannello della strategia al posto di quello corrente
  protected void removeOrderPanel()
  {
    // Removes every listener from the outgoing signCombo before createStrategyPanel builds its
    // replacement.
    ActionListener[] array = signCombo.getActionListeners();
    for (int i=0; i<array.length; i++) {
          signCombo.removeActionListener(array[i]);
    }
    // The left side keeps its current size as the preferred size of the rebuilt form.
    Dimension d = mainPanel.getSize();
    splitPane.remove(mainPanel);
    mainPanel.remove(strategyPanel);
    mainPanel.add("Center",	createStrategyPanel());
    mainPanel.setPreferredSize(d);
    splitPane.setLeftComponent(mainPanel);
    // The new strategy panel replaces the old one as the drop target, so drops keep landing on the
    // visible form.
    frame.initDropTarget(strategyPanel);
    //Settiamo la dimensione della Frame
    frame.setSize(new Dimension(650,355));

  }


  /**
   * With an instrument loaded, a dropped instrument found in the anag becomes the trigger symbol
   * of all three rows. One not found replaces the loaded instrument through addItem, as does any
   * drop while no instrument is loaded.
   */
  public void addConditionItem(String instrumentId)
  {
    // Verifichiamo se il pannello fa riferimento ad uno strumento Stock
    if (stockInstrumentId != null)
    {
      DataI condData = application.getStockAnagManager().getRowAnagFromInstrumentId(instrumentId);
      if (condData != null)
      {
        String symbol = (String) condData.getFieldValue(1);
        if (symbol != null)
        {
          // The symbols change only while the main condition field is enabled; otherwise a line is
          // printed to standard output and nothing else happens.
          if(conditionItem.isEnabled())
          {
            conditionItem.setText(symbol);
            slConditionItem.setText(symbol);
            tpConditionItem.setText(symbol);
          }
          else
          {
            System.out.println(" DROP bloccato ");
          }
        }
      }
      else
      {
        // Se non č un'istrumento Stock lo aggiungiamo come nuovo strumento
        addItem(instrumentId);
      }
    }
    else
    {
      // Se il panel non fa riferimento ad uno strumento stock,
      // aggiungiamo lo strumento dropppato
      addItem(instrumentId);
    }
  }

  /**
   * Entry point for drops on the window: with no instrument it loads one, otherwise it fills the
   * condition symbols.
   */
  public void drop(String instrumentId)
  {
    if(stockInstrumentId == null)
    {
      // drop di un nuovo strumento
      addItem(instrumentId);
    }
    else
    {
      // drop in conditionItem
      addConditionItem(instrumentId);
    }   
  }  

  /**
   * Loads the instrument in two steps. The background step fetches the anag row, trading data, kid
   * button settings and tick decoder. doAfter commits the panel state, refills the top combos and
   * condition vectors, and rebuilds the form.
   */
  protected void getInstrumentInfo(final String instrumentId)
  {
   InternalWindowSwingWorker<DataI, Object> worker = 
      new InternalWindowSwingWorker<DataI, Object> () {
      
      boolean stockFlag = false;
      
        protected DataI doInBackground() throws Exception {
          DataI data = application.getStockAnagManager().getRowAnagFromInstrumentId(instrumentId);
          if (data != null)
          {
            //Vediamo se si tratta di uno strumento Stock
            String sso = (String)data.getFieldValue(17);
            // Any row whose field 17 is not "I" is handled here as tradable. Only then are
            // stockTrading, the kid button and priceTickDecoder set up.
            if (!sso.equalsIgnoreCase("I"))
            {
              stockFlag = true;
              stockTrading = 
                application.getOrderEntryManager().getStockTrading(instrumentId);
           
            // The kid button is hidden when there are no trading data or no keylong. Otherwise it
            // receives anag field 3, both keys and field 17.
            if ( stockTrading == null || stockTrading.getKeylong() == null)
            {
              kidUtility.getKidButt().setVisible(false);
            }
            else
            {
              String isinCode = (String) data.getFieldValue(3);
              kidUtility.setIsinCode(isinCode);
              kidUtility.getKidButt().setVisible(true);
              kidUtility.setKeyLong(stockTrading.getKeylong());
              kidUtility.setKeyShort(stockTrading.getKeyshort());
              kidUtility.settingFlagDerivato(sso);
            }
            
            // Field 37 selects the tick map that drives price spinner steps.
            String priceformatCode = (String) data.getFieldValue(37);
            priceTickDecoder =
              new DynamicTickDecoder(
              application.getStockAnagManager().getTickMap(priceformatCode),
              application.getClockManager(), data,
              application.getStockAnagManager().getTickExceptions());
              }
          }
          return data;
        }
        
        protected void doAfter() {
          try {
            DataI data = get();
            // A null lookup shows no message at all. A non-tradable result, or a tradable one
            // without trading data, shows CODE2_WARNING.
            boolean showErrorMessage = true;
            if (data != null) 
            {
              if(stockFlag)
              {
                showErrorMessage = false;
                // The anag row is read by index: 0 is the instrument id used as trigger
                // instrument, 1 the symbol, 6 the name in the title, 9 the price spin step, 17 the
                // value tested against "I" and "F".
                stockInstrumentId = instrumentId;
                anag = data;
                String name = (String) anag.getFieldValue(6);
                String symbol = (String) anag.getFieldValue(1);
                frame.setTitle(name == null ? panelName : panelName + " - " + name);
                symbolField.setText(symbol == null?"":symbol);

                // Carichiamo la lista degli account di trading
                if (stockTrading != null) {
                  // Each account shows its description when one exists, else its id. The combo
                  // order matches getAccounts, which treeParse relies on.
                  String[] accounts = stockTrading.getAccounts();
                  String[] accountsDesc = 
                    application.getUserManager().getDescFromTradeIds(accounts);
                  accountsCombo.removeAllItems();
                  if (accounts != null && accounts.length > 0) {
                    for (int i = 0; i < accountsDesc.length; i++) {
                      String temp = accountsDesc[i];
                      accountsCombo.addItem(temp != null ? temp : accounts[i]);
                    }
                    String service = null;
                    if (anag != null) {
                        service = (String) anag.getFieldValue(17);
                    }                      
                    String defaultAccount = null;
                    String dfAcc = application.getUserSetup().getDefaultAccountDer();
                    // The derivative default account is used when it is set and field 17 is "F";
                    // otherwise the general default account is used. The combo is then matched by
                    // that account's description.
                    if (dfAcc != null && service != null && service.equalsIgnoreCase("F")) {
                        defaultAccount = dfAcc;
                    }else
                        defaultAccount = application.getUserSetup().getDefaultAccount();
                      accountsCombo.setSelectedItem(application.getUserManager().getDescFromAccountId(defaultAccount));
                  }
                  else
                    accountsCombo.addItem("none ");

                  // Carichiamo la lista dei tempi ammessi
                  String[] timeParam = stockTrading.getTimeParameters();
                  // The time listener is detached while the items change, so it does not run on a
                  // half-filled combo.
                  timeCombo.removeActionListener(timeActionListener);
                  timeCombo.removeAllItems();
                  if (timeParam != null && timeParam.length > 0) {
                    for (int i = 0; i < timeParam.length;i++)
                    {
                      String temp = application.getResourceString(timeParam[i]);
                      timeCombo.addItem(temp != null ? temp : timeParam[i]);
                    }
                  }

                  timeCombo.addActionListener(timeActionListener);

                  // Carichiamo la lista dei segni per il pannello conditionItem
                  String[] conditionParam = stockTrading.getConditionalParameters();
                  condOrderParam = new Vector();
                  condMinParam = new Vector();
                  condMaxParam = new Vector();
                  // A code containing '0' lands in condOrderParam and condMaxParam; any other kept
                  // code lands in condOrderParam and condMinParam.
                  for (int i = 0; conditionParam != null && i < conditionParam.length; i++)
                    if( !(conditionParam[i].startsWith("STP") ||
                          conditionParam[i].startsWith("SMK") ||
                          conditionParam[i].startsWith("BDM") || 
                          conditionParam[i].startsWith("ASM")))
                    {
                      condOrderParam.add(conditionParam[i]);
                      if (conditionParam[i].indexOf('0') >= 0)
                      {
                        condMaxParam.add(conditionParam[i]);
                      }
                      else
                      {
                        condMinParam.add(conditionParam[i]);
                      }
                    }
                  // An empty condOrderParam leaves the order non-conditional, which triggers
                  // COND1_WARNING below.
                  if(condOrderParam != null && condOrderParam.size() > 0)
                    isConditional = true;
                  else
                    isConditional = false;
                }
                else
                {
                  showErrorMessage = true;
                  accountsCombo.removeAllItems();
                  accountsCombo.addItem("none ");
                  timeCombo.removeAllItems();
                  timeCombo.addItem("none ");
                }
                // The form is rebuilt so every combo is refilled from the new parameters. This
                // also clears modifyOrderNode.
                removeOrderPanel();
              }
              if(showErrorMessage)
                application.showMessageDialog(application.getResourceString("CODE2_WARNING"));
              else if(!isConditional)
                application.showMessageDialog(application.getResourceString("COND1_WARNING"), 
                                              null, new Dimension(200,100));
            }
          }
          catch (InterruptedException e)
          {
            // Worker failures are only logged; the panel keeps its previous state.
            LoggingService.getDefaultLogger().logError(this, e);
          }
          catch (ExecutionException e)
          {
            LoggingService.getDefaultLogger().logError(this, e);
          }
        }
    };
    worker.executeEhanced();
  }

  // Metodo per l'aggiunta dello strumento
  public void addItem(String instrumentId) {
    // Anything after the first '|' is dropped, so "12345|ABC" becomes "12345".
    for (int i = 0; i < instrumentId.length(); i++) {
      if (instrumentId.charAt(i) == '|') {
        instrumentId = instrumentId.substring(0, i);
        break;
      }
    }

    // The divider is reset before any early return below.
    splitPane.setDividerLocation(401);    
    // Loading the same instrument again, compared ignoring case, changes nothing.
    if (stockInstrumentId != null && stockInstrumentId.equalsIgnoreCase(instrumentId))
      return;

    // A non-empty tree is cleared only after the user confirms; declining keeps both the tree and
    // the current instrument.
    if(dynamicTree.getRowCount() > 1)
    {
      boolean go = application.showOptionDialog(this, 
        application.getResourceString("COND21_WARNING"), 
        application.getResourceString("WARNING_LABEL"),
        new Dimension(200,80));
      if(!go)
        return;            
      dynamicTree.clear();
    }
    // Any row left in modify mode returns to insert mode before the new instrument loads.
    clearModify();

    // Ids starting with '$' are refused with FOREX_WARNING and never loaded.
    if(!instrumentId.startsWith("$"))
    {
      getInstrumentInfo(instrumentId);
    }
    else
    {
      application.showMessageDialog(application.getResourceString("FOREX_WARNING"));
    }
  }


  /**
   * Width grows with the application font size: 73 plus the size, so 85 for size 12. Pressing it
   * rebuilds the form and drops any node in modification.
   */
  protected void createCancelButton() {
    cancelBtn = GraphicUtil.createGradientTextButton(df, 
                                                     application.getResourceString("CANCEL_BTN_LABEL"), 
                                                     bgColor);
    cancelBtn.setPreferredSize(new Dimension(73 + 
                                             application.getFontSize().intValue(), 
                                             18));
    cancelBtn.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          removeOrderPanel();
          modifyOrderNode = null;
        }
      });
  }

  /**
   * No help page is linked to this panel.
   */
  public String getHelpName() {
    return null;
  }

  /**
   * Highlighting has no effect on this panel; the call does nothing.
   */
  public void setHighlighterEnabled(boolean flag, boolean mono) {
  }

  /**
   * Reports success without redrawing anything; colour refresh happens in reloadLayout.
   */
  public boolean reloadGraphics() {
    return true;
  }

  /**
   * Releases the search resources that creteUpperPanel created.
   */
  public void onClose() {
    if (searcher != null)
      searcher.close();
    if (listTooltip != null)
      listTooltip.close();
  }


  /**
   * The panel contributes an empty parameter string.
   */
  public String getParameters() {
    return "";
  }

  /**
   * Matches the title set on the frame when an instrument loads: the panel name alone, or the name
   * plus anag field 6.
   */
  public String getTitle() {
    return (anag == null ? panelName : panelName + " - " + anag.getFieldValue(6));
  }

  public Dimension getDimension() {
    return getPreferredSize();
  }

  /**
   * Gives the quantity fields their shortcut characters and flags only. It holds no market data,
   * so price, bid, ask, tick and the tick decoder are always null.
   */
  public class NumberTransformer implements NumberTransformerI {
    /**
     * Every caller here passes 'p', 'b' and 'a' with only isShortcutOn set to true.
     */
    public NumberTransformer(char p, char b, char a, boolean pCh, boolean bCh, boolean aCh, boolean isShortcutOn) {
      charPrice = p;
      charBid = b;
      charAsk = a;
      priceShortcut = pCh;
      bidShortcut = bCh;
      askShortcut = aCh;
      isKMShortcutOn=isShortcutOn;
    }

    // NumberTransformerI
    public Number getPrice() {
      return null;
    }

    public Number getBid() {
      return null;
    }

    public Number getAsk() {
      return null;
    }

    public Number getTick() {
      return null;
    }

    public DynamicTickDecoder getDynamicTickDecoder() {
      return null;
    }

    public char getCharOfPrice() {
      return charPrice;
    }

    public char getCharOfBid() {
      return charBid;
    }

    public char getCharOfAsk() {
      return charAsk;
    }

    public void setCharOfPrice(char charPrice) {
      this.charPrice = charPrice;
    }

    public void setCharOfBid(char charBid) {
      this.charBid = charBid;
    }

    public void setCharOfAsk(char charAsk) {
      this.charAsk = charAsk;
    }

    public boolean isAskShortcutOn() {
      return askShortcut;
    }

    public boolean isBidShortcutOn() {
      return bidShortcut;
    }

    public boolean isPriceShortcutOn() {
      return priceShortcut;
    }

   
    public boolean isKMShortcutOn() {
     return isKMShortcutOn;
    }
    
    private char charPrice;
    private char charBid;
    private char charAsk;
    private boolean priceShortcut;
    private boolean bidShortcut;
    private boolean askShortcut;
    private boolean isKMShortcutOn;
    
  }

	/**
	 * Re-reads the four theme colours and reapplies them to every component the builders made. It
	 * expects the whole form to exist, which the constructor ensures. compFgColor and the fonts
	 * keep their earlier values.
	 */
	@Override
	public void reloadLayout() {
		super.reloadLayout();
		bgColor = application.getBackgroundColor();
		bgColor1 = application.getBackground1Color();
		bgColor2 = application.getBackground2Color();
		fgColor = application.getForegroundColor();


		//sp
		sp.getHorizontalScrollBar().setUI((ScrollBarUI) GradientScrollBarUI.createUI(sp.getHorizontalScrollBar(), bgColor));
		sp.getVerticalScrollBar().setUI((ScrollBarUI) GradientScrollBarUI.createUI(sp.getVerticalScrollBar(), bgColor));

		//label colours
		orderLabel.setForeground(fgColor);
		slOrderLabel.setForeground(fgColor);
		tpOrderLabel.setForeground(fgColor);
		lblIf1.setForeground(fgColor);
		lblIf2.setForeground(fgColor);
		lblIf3.setForeground(fgColor);
		orderTypeLbl.setForeground(fgColor);
		lblName.setForeground(fgColor);
		panelButtons.setBorder(BorderFactory.createLineBorder(fgColor,1));

		//panels
		rightPanel.setBackground(bgColor);
		panelButtons.setBackground(bgColor);
		buttonPanel.setBackground(bgColor);
		saerchCondPanel.setBackground(bgColor);
		conditionalPanel.setBackground(bgColor);
		mainPanel.setBackground(bgColor2);
		childPanel.setBackground(bgColor2);
		slChildPanel.setBackground(bgColor2);
		tpChildPanel.setBackground(bgColor2);
		panel3Tp.setBackground(bgColor2);
		upperPanel.setBackground(bgColor1);
		panel4.setBackground(bgColor1);
		// These tab colours are overwritten by the tab block further down.
		t1.setBackground(bgColor1);
		t2.setBackground(bgColor1);
		toolbar.setBackground(bgColor2);
		selectedTab.setBackground(bgColor2);
		orderPanelTp.setBackground(bgColor1);
		line1.setBackground(bgColor2);
		line0.setBackground(bgColor2);
		conditionalPanelTp.setBackground(bgColor1);
		conditionalPanelSl.setBackground(bgColor1);
		orderPanelSl.setBackground(bgColor1);
		orderAddBtn.setBackground(bgColor);
		slAddBtn.setBackground(bgColor1);
		tpAddBtn.setBackground(bgColor1);
		cancelBtn.setBackground(bgColor);
		lenteBtn.setBackground(bgColor);
		lenteBtn0.setBackground(bgColor1);
		lenteBtn1.setBackground(bgColor1);

		//GoButton
    	goBtn.setBackground(Color.decode("0x900e13"));
    	goBtn.setForeground(Color.white);
		// A fresh RoundButtonUI is needed to pick up the new bgColor for the button's outer
		// border.
		RoundButtonUI ui = (RoundButtonUI) RoundButtonUI.createUI(goBtn);
		ui.setOutBorderColor(bgColor);
		ui.setMidleColor(Color.decode("0xe85a42"));
		goBtn.setUI(ui);

		//Textfield
		nameField.setOutBorderColor(bgColor);
		symbolField.setOutBorderColor(bgColor);
		conditionItem.setOutBorderColor(bgColor1);
		slConditionItem.setOutBorderColor(bgColor1);
		tpConditionItem.setOutBorderColor(bgColor1);

		//roundcomboboxes
		timeCombo.setOutlineBackground(bgColor);
		tahCombo.setOutlineBackground(bgColor);
		accountsCombo.setOutlineBackground(bgColor);
		conditionalCombo.setOutlineBackground(bgColor);
		signCombo .setOutlineBackground(bgColor);
		quantityCombo.setOutlineBackground(bgColor);
		slQuantityCombo.setOutlineBackground(bgColor);
		priceCombo.setOutlineBackground(bgColor);
		slConditionalCombo.setOutlineBackground(bgColor);

		//orderPanel
		orderEntryPanel.setBackground(bgColor1);
		orderEntryPanel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createMatteBorder(0,0,7,0,bgColor2),BorderFactory.createMatteBorder(0,0,2,0,new Color(200,200,200))));
		orderMiddlePanel.setBackground(bgColor);
		panel3Order.setBackground(bgColor);

		quantityCombo.setOutlineBackground(bgColor);
		priceCombo.setOutlineBackground(bgColor);

		//ordrPanelTp
		conditionItem.setOutBorderColor(bgColor);
		slConditionalCombo.setOutlineBackground(bgColor1);
		tpConditionalCombo.setOutlineBackground(bgColor1);
		tpQuantityCombo.setOutlineBackground(bgColor1);
		tpPriceCombo.setOutlineBackground(bgColor1);
		tpConditionItem.setOutBorderColor(bgColor1);
		slQuantityCombo.setOutlineBackground(bgColor1);
		slPriceCombo.setOutlineBackground(bgColor1);


		//Spin number fields
		slSnfPrice.setRightOutborderColor(bgColor);
		slSnfPrice.setLeftOutborderColor(bgColor);
		snfConditionPrc.setRightOutborderColor(bgColor);
		snfConditionPrc.setLeftOutborderColor(bgColor);
		snfQuantity.setRightOutborderColor(bgColor);
		snfQuantity.setLeftOutborderColor(bgColor);
		snfPrice.setRightOutborderColor(bgColor);
		snfPrice.setLeftOutborderColor(bgColor);
		slSnfConditionPrc.setRightOutborderColor(bgColor);
		slSnfConditionPrc.setLeftOutborderColor(bgColor);
		slSnfQuantity.setRightOutborderColor(bgColor);
		slSnfQuantity.setLeftOutborderColor(bgColor);
		quantityField.setOutBorderColor(bgColor);
		slQuantityField.setOutBorderColor(bgColor1);
		timeField.setOutBorderColor(bgColor);

		tpSnfQuantity.setRightOutborderColor(bgColor1);
		tpSnfQuantity.setLeftOutborderColor(bgColor1);
		tpSnfPrice.setRightOutborderColor(bgColor1);
		tpSnfPrice.setLeftOutborderColor(bgColor1);
		slSnfQuantity.setRightOutborderColor(bgColor1);
		slSnfQuantity.setLeftOutborderColor(bgColor1);
		slSnfPrice.setRightOutborderColor(bgColor1);
		slSnfPrice.setLeftOutborderColor(bgColor1);

		tpSnfConditionPrc.setLeftOutborderColor(bgColor1);
		tpSnfConditionPrc.setRightOutborderColor(bgColor1);
		slSnfConditionPrc.setLeftOutborderColor(bgColor1);
		slSnfConditionPrc.setRightOutborderColor(bgColor1);

		//tabs
		buttonS.setBackground(bgColor);
		panel.setBackground(bgColor);
		// Both tabs get the unselected look first. The selected one is then restyled, and a new
		// relativeBorder is attached to it.
		t2.setBackground(bgColor2);
		t2.setForeground(fgColor);
		t2.setBorder(BorderFactory.createMatteBorder(1, 1, 0,1,bgColor2));
		t1.setBackground(bgColor2);
		t1.setForeground(fgColor);
		t1.setBorder(BorderFactory.createMatteBorder(1, 1, 0,1,bgColor2));
		if(selectedTab!=null) {
			selectedTab.setBackground(bgColor1);
			selectedTab.setForeground(fgColor);
			selectedTab.setBorder(BorderFactory.createMatteBorder(1, 1, 0,1,new Color(200,200,200)));
			relativeBorder = new ShiftedRelativeBottomBorder(0,1,0,new Color(200,200,200),selectedTab,4,0,bgColor1);
			toolbar.setBorder(relativeBorder);
		}
		conditionPrcField.setOutBorderColor(bgColor);
		priceField.setOutBorderColor(bgColor);
		slConditionPrcField.setOutBorderColor(bgColor1);
		slPriceField.setOutBorderColor(bgColor1);
		tpConditionPrcField.setOutBorderColor(bgColor1);
		tpPriceField.setOutBorderColor(bgColor1);


		// invalidate followed by validate lays the panel out again with the new borders.
		invalidate();
		validate();
	}

	/**
	 * Null until an instrument has been loaded by getInstrumentInfo.
	 */
	public String getInstrumentId() {
		return stockInstrumentId;
	}

	/**
	 * Returns the kid utility that getInstrumentInfo updates for each tradable instrument.
	 */
	public KidUtility getKidUtility() {
		return kidUtility;
	}

	public void setKidUtility(KidUtility kidUtility) {
		this.kidUtility = kidUtility;
	}

	public StockTrading getStockTrading() {
		return stockTrading;
	}

	/**
	 * Replaces the trading data without refilling any combo. Combos change only when an instrument
	 * is loaded or the form is rebuilt, so positions may not line up with the new arrays until
	 * then.
	 */
	public void setStockTrading(StockTrading stockTrading) {
		this.stockTrading = stockTrading;
	}
}
