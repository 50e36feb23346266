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

public class ConditionalOrdersPanel extends ExtractPanel {

    /**
     * Compared as a literal string, so the trailing space is part of the value.
     */
    public final String EMPTY_ITEM = "none ";
    protected int ORDER_TYPE = 0;
    protected int TAKE_PROFIT_TYPE = 1;
    protected int STOP_LOSS_TYPE = 2;
    protected String ORDER_NAME = "ORDER";
    protected String TAKE_PROFIT_NAME = "TAKE PROFIT";
    protected String STOP_LOSS_NAME = "STOP LOSS";
    protected String TAKE_PROFIT_PREFIX = "Take profit";
    protected String STOP_LOSS_PREFIX = "Stop loss";
    protected String ORDER_PREFIX = "ORDER";
    protected String MODIFY_ACTION_NAME = "modify";
    protected Color bgColor; // main color
    protected Color bgColor1; // selected
    protected Color bgColor2; // unselected
    protected Color compFgColor; // Foreground color for panel components
    protected Color fgColor;
    protected Color redColor = Color.decode("0xCC3300");
    protected Color greenColor = Color.decode("0x009900");
    protected Font df;
    protected Font bold;
    protected javax.swing.JScrollPane sp;
    protected javax.swing.JPanel panelButtons;
    protected javax.swing.JPanel rightPanel;
    protected javax.swing.JPanel saerchCondPanel;
    protected javax.swing.JPanel panel;
    protected javax.swing.JPanel conditionalPanel;
    protected javax.swing.JPanel panel4;
    protected javax.swing.JPanel orderPanelTp;
    protected javax.swing.JPanel conditionalPanelTp;
    protected javax.swing.JPanel conditionalPanelSl;
    protected javax.swing.JPanel orderPanelSl;
    protected javax.swing.JButton buttonS;
    protected TabLabel t1;
    protected TabLabel t2;
    protected javax.swing.JLabel lblIf1;
    protected javax.swing.JLabel lblIf2;
    protected javax.swing.JLabel lblIf3;
    protected javax.swing.JLabel orderTypeLbl;
    protected Application application;
    protected InternalWindowDropTarget frame;
    protected DynamicTree dynamicTree;
    protected javax.swing.JPanel orderEntryPanel;
    protected javax.swing.JPanel mainPanel;
    protected javax.swing.JPanel slChildPanel;
    protected javax.swing.JPanel tpChildPanel;
    protected javax.swing.JPanel childPanel;
    protected javax.swing.JSplitPane splitPane;
    protected javax.swing.JPanel upperPanel;
    protected javax.swing.JPanel buttonPanel;
    protected javax.swing.JPanel strategyPanel;
    protected javax.swing.JPanel panel3Tp;
    protected javax.swing.JPanel orderMiddlePanel;
    protected javax.swing.JPanel panel3Order;
    protected String stockInstrumentId;
    protected DataI anag;
    protected Number lastPrice;
    protected StockTrading stockTrading;
    /**
     * Starts on stop loss, so the stop-loss child panel is shown first. This matches
     * STOP_LOSS_NAME being first in tabsNames.
     */
    protected int actualOrderType = STOP_LOSS_TYPE;
    protected java.util.Vector actualTPConditions;
    protected java.util.Vector actualSLConditions;
    protected java.util.Vector condOrderParam;
    protected java.util.Vector condMinParam;
    protected java.util.Vector condMaxParam;
    protected OrderTreeNode modifyOrderNode;
    protected RoundTextField symbolField;
    protected ListTooltip listTooltip;
    protected LastRequestConsumer consumer;
    protected ClientLuceneSearcher searcher;
    protected JLabel lblName;
    protected RoundTextField nameField;
    protected RoundComboBox timeCombo;
    protected RoundDateField timeField;
    protected RoundComboBox tahCombo;
    protected RoundComboBox accountsCombo;
    protected RoundComboBox conditionalCombo;
    protected RoundNumberField conditionPrcField;
    protected SpinNumberField snfConditionPrc;
    protected RoundTextField conditionItem;
    protected RoundComboBox signCombo;
    protected RoundNumberFieldSpecialized quantityField;
    protected SpinNumberField snfQuantity;
    protected RoundComboBox quantityCombo;
    protected RoundNumberField priceField;
    protected SpinNumberField snfPrice;
    protected RoundComboBox priceCombo;
    protected DynamicTickDecoder priceTickDecoder;
    protected RoundComboBox slConditionalCombo;
    protected RoundNumberField slConditionPrcField;
    protected SpinNumberField slSnfConditionPrc;
    protected RoundTextField slConditionItem;
    protected RoundNumberFieldSpecialized slQuantityField;
    protected SpinNumberField slSnfQuantity;
    protected RoundComboBox slQuantityCombo;
    protected RoundNumberField slPriceField;
    protected SpinNumberField slSnfPrice;
    protected RoundComboBox slPriceCombo;
    protected JLabel slSign;
    protected RoundComboBox tpConditionalCombo;
    protected RoundNumberField tpConditionPrcField;
    protected SpinNumberField tpSnfConditionPrc;
    protected RoundTextField tpConditionItem;
    protected RoundNumberFieldSpecialized tpQuantityField;
    protected SpinNumberField tpSnfQuantity;
    protected RoundComboBox tpQuantityCombo;
    protected RoundNumberField tpPriceField;
    protected SpinNumberField tpSnfPrice;
    protected RoundComboBox tpPriceCombo;
    protected JLabel tpSign;
    protected javax.swing.JButton modifyBtn;
    protected JButton orderAddBtn;
    protected JButton modifyBtn0;
    protected JButton modifyBtn1;
    protected JButton slAddBtn;
    protected JButton tpAddBtn;
    protected JButton goBtn;
    protected JButton cancelBtn;
    protected javax.swing.JButton lenteBtn;
    protected javax.swing.JButton lenteBtn0;
    protected javax.swing.JButton lenteBtn1;
    protected JLabel line;
    protected JLabel line0;
    protected JLabel line1;
    protected JLabel orderLabel;
    protected JLabel slOrderLabel;
    protected JLabel tpOrderLabel;
    protected DecimalFormat decimalFormat;
    protected ActionListener timeActionListener = null;
    protected FocusListener focusListener;
    protected ActionListener comboListener;
    protected MouseListener mouseListener;
    protected ModifyNodeAction modifyNodeAction;
    protected PrintTreeAction printTreeAction;
    protected TreeCellRendererDelegator rendererDelegator;
    protected boolean isConditional = false;
    protected String panelName;
    protected String negStr;
    protected String buyStr;
    protected String sellStr;
    protected MouseAdapter tabSelectionListener;
    protected JToolBar toolbar;
    protected TabLabel selectedTab;
    protected ShiftedRelativeBottomBorder relativeBorder;
    protected Hashtable tabs = new Hashtable();
    protected Color bgToolbar;
    protected Color[] dark = new Color[3];
    protected int selectedIndex = 0;
    protected String[] tabsNames;
    protected Date today = new Date(System.currentTimeMillis());
    /**
     * 24 * 60 * 60 * 1000 = 86,400,000 ms, one day, which fits in an int without overflow. Both
     * dates are fixed when the panel is created, so they go stale if it stays open past midnight.
     * tomorrow is exactly 24 hours later, not the start of the next day.
     */
    protected Date tomorrow = new Date(today.getTime() + 24 * 60 * 60 * 1000);
    private KidUtility kidUtility = null;

    public class PrintTreeAction extends AbstractAction {

        public PrintTreeAction(String name) {
            super(name);
        }

        public void setName(String newName) {
            this.putValue(Action.NAME, newName);
        }

        public void actionPerformed(java.awt.event.ActionEvent ae) {
            // The clip is widened before printing and cleared afterwards, so later painting of the
            // tree is not limited to the print area.
            dynamicTree.getGraphics().setClip(10, 10, dynamicTree.getWidth() + 10, dynamicTree.getHeight() + 10);
            GraphicUtil.print(application.getExternalFrame(), dynamicTree);
            dynamicTree.getGraphics().setClip(null);
        }

    }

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
            if (stockInstrumentId == null) {
                application.showMessageDialog(application.getResourceString("COND6_WARNING"));
                return;
            }
            modifyOrder(dynamicTree.getSelectedOrderNode());
        }
    }

    /**
     * Creates a new ConditionalOrdersPanel object.
     */
    public ConditionalOrdersPanel(Application appl, InternalWindowDropTarget f, KidUtility kidUtility) {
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
        // Three progressively darker shades of the background color, from the lightest (50) to the
        // darkest (140).
        dark[0] = GraphicUtil.getDarkColor(bgColor, 50);
        dark[1] = GraphicUtil.getDarkColor(bgColor, 90);
        dark[2] = GraphicUtil.getDarkColor(bgColor, 140);
        // Listeners are created before the tree and panels are built, so their fields are already
        // set when those builders run.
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
        rightPanel.add("South", createButtonPanel());
        splitPane.setRightComponent(rightPanel);
        mainPanel = createMainPanel();
        splitPane.setLeftComponent(mainPanel);
        // 410 matches the preferred width given to the main panel in createMainPanel, so the left
        // side opens at its full width.
        splitPane.setDividerLocation(410);
        setLayout(new BorderLayout(0, 0));
        add("Center", splitPane);
        frame.setSize(new java.awt.Dimension(650, 355));
        frame.setPreferredSize(new java.awt.Dimension(650, 355));
    }

    /**
     * Only stores the price; nothing shown is refreshed here.
     */
    public void setLastPrice(Number prc) {
        lastPrice = prc;
    }

    protected void createListeners() {
        tabSelectionListener = new MouseAdapter() {
            public void mouseReleased(MouseEvent e) {

                // Only a left-button release switches tabs; other buttons are ignored.
                if (SwingUtilities.isLeftMouseButton(e)) {
                    JComponent b = (JComponent) e.getSource();
                    if (b != null) {
                        // Clicking the tab that is already selected does nothing, so
                        // changeChildPanel runs once per real change of tab.
                        if (b != selectedTab) {
                            ((TabLabel) b).setSelected(true);
                            b.setBackground(bgColor1);
                            b.setForeground(fgColor);
                            // On the first click there is no previous tab to restore, so
                            // selectedTab may be null here.
                            if (selectedTab != null) {
                                selectedTab.setSelected(false);
                                selectedTab.setBackground(bgColor2);
                                selectedTab.setForeground(fgColor);
                                selectedTab.setBorder(BorderFactory.createMatteBorder(1, 1, 0, 1, bgColor2));
                            }

                            selectedTab = (TabLabel) b;
                            selectedTab.setBorder(BorderFactory.createMatteBorder(1, 1, 0, 1,
                                    new Color(200, 200, 200)));
                            // The shifted bottom border follows the newly selected tab.
                            relativeBorder.setComponent(selectedTab);
                            changeChildPanel();
                        }
                    }
                }
            }
        };

        focusListener = new FocusListener() {
            public void focusGained(FocusEvent e) {
            }

            // Refreshes the summary label of the section the field belongs to, chosen by the
            // component's name prefix. A component with no name, or a name matching no prefix,
            // triggers nothing. Matching is case-sensitive, so order fields must start with
            // "ORDER" exactly.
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

        // Same name-prefix dispatch as the focus listener, fired when a combo selection changes.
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

        // Same name-prefix dispatch again, fired on mouse release, for example from spin buttons.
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

    protected JPanel createStrategyPanel() {
        strategyPanel = GraphicUtil.createPanelWithInsets();
        strategyPanel.setLayout(new BorderLayout(0, 0));
        strategyPanel.setOpaque(false);
        strategyPanel.add("Center", createOrderPanel(null));
        childPanel = GraphicUtil.createPanelWithInsets();
        childPanel.setBackground(bgColor2);
        childPanel.setLayout(new BorderLayout(0, 0));
        // The toolbar is built only once and reused if this panel is rebuilt.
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
        JLabel dummyLabel1 = new JLabel();
        JLabel dummyLabel2 = new JLabel();

        // 4-pixel spacers on each side; only the toolbar, with weightx 1.0, takes extra width.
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
     * Toggles between the two child panels rather than reading which tab was clicked. This matches
     * the tabs only while there are exactly two of them and the tab listener calls it only when
     * the selection changes. Another tab, or a second call for the same click, would show the
     * wrong panel.
     */
    protected void changeChildPanel() {
        if (actualOrderType == TAKE_PROFIT_TYPE) {
            childPanel.remove(tpChildPanel);
            // A child panel is rebuilt only if its field is still null; otherwise the instance
            // built earlier is reused, so values typed into the hidden panel are kept.
            childPanel.add("Center", slChildPanel != null ? slChildPanel : createSLOrderChildPanel(null));
            actualOrderType = STOP_LOSS_TYPE;
        } else {
            childPanel.remove(slChildPanel);
            childPanel.add("Center", tpChildPanel != null ? tpChildPanel : createTPOrderChildPanel(null));
            actualOrderType = TAKE_PROFIT_TYPE;
        }
        // The frame is reset to the same 650x355 set in the constructor after each swap, so the
        // window keeps its size whichever child panel is showing.
        frame.setSize(new java.awt.Dimension(650, 355));
        frame.setPreferredSize(new java.awt.Dimension(650, 355));
    }

}
