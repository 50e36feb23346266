/*
 * Builds an internal window where the user loads one instrument, composes a tree of linked orders
 * and sends the whole tree at once. Plain orders sit under the tree root, and take-profit and
 * stop-loss orders sit under a plain order. The left side has three parts: an upper bar (symbol,
 * validity, session, account), a vertical toolbar that opens an entry panel for the chosen order
 * type, and a send button. The right side is a DynamicTree of OrderTreeNodes. The entry panel's
 * fields are checked into OrderTreeNodes and added to the tree. Sending walks the tree, checks the
 * sign and condition rules, verifies all orders with the order-entry manager, then inserts them
 * with their links. Shared fields carry the state between these steps: the loaded instrument, its
 * trading parameters, and the open panel's order type and father node.
 */
package it.milevo.app.redux.application;

import it.milevo.app.redux.application.action.DetachInternalWindowAction;
import it.milevo.app.redux.application.bean.StockTrading;
import it.milevo.app.redux.application.sharedobject.ApplicationException;
import it.milevo.app.redux.awt.DateField;
import it.milevo.app.redux.awt.GraphicUtil;
import it.milevo.app.redux.awt.NumberField;
import it.milevo.app.redux.awt.SpinNumberField;
import it.milevo.app.redux.awt.tree.DynamicTree;
import it.milevo.app.redux.awt.tree.OrderTreeNode;
import it.milevo.app.redux.awt.tree.TreeCellRendererDelegator;
import it.milevo.app.redux.data.DataI;
import it.milevo.app.redux.sharedobjects.OrderEntryVerify;
import it.milevo.app.redux.sharedobjects.VerifyOrderResult;
import it.milevo.app.redux.util.DynamicTickDecoder;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Objects;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;
import javax.swing.border.BevelBorder;
import javax.swing.border.EtchedBorder;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeNode;

/**
 * Extends InternalWindowDropTarget and uses its inherited dropListner, accetableAction and
 * initDropTarget. Instruments dropped as strings load the window, while drops on the condition row
 * set the trigger instrument instead.
 */
public class ConditionalOrdersWindow extends InternalWindowDropTarget {
    
    /**
     * Order type codes, stored in and compared against OrderTreeNode.getOrderType(): 0 is a plain
     * order, 1 a take profit and 2 a stop loss. Each toolbar button passes one of them to
     * performOrder, and the add handler, checkNodeSelection, checkNodeInsert and
     * checkBrothersCondition all branch on them.
     */
    protected int ORDER_TYPE = 0;
    protected int TAKE_PROFIT_TYPE = 1;
    protected int STOP_LOOS_TYPE = 2;
    
    protected Color bgColor,fgColor, redColor,greenColor;
    protected Font df;
    protected DynamicTree dynamicTree;
    protected JPanel orderEntryPanel,conditionalPanel, mainPanel;
    protected JToolBar toolbar;
    protected JSplitPane splitPane;
    protected JPanel upperPanel, buttonPanel;
    /**
     * Id of the loaded instrument, null until addItem accepts one. The toolbar buttons,
     * checkNodeSelection, checkNodeInsert and both field-check methods stop while it is null.
     */
    protected String stockInstrumentId;
    /**
     * Data row of the loaded instrument, read by field index: 1 is read as the symbol, 6 as the
     * window title, 9 as the spin step for prices and triggers, 17 is compared with "I" in
     * addItem, and 37 selects the tick map.
     */
    protected DataI anag;    
    /**
     * Trading parameters of the loaded instrument. addItem fills the time and account combos one
     * item per array entry, in order. Selected combo indexes are therefore turned back into codes
     * by indexing the same arrays.
     */
    protected StockTrading stockTrading;
    /**
     * Order type of the entry panel on screen, or -1 when none is open. checkNodeSelection asks
     * before discarding a panel when it is not negative. The add handler reads it at click time to
     * choose the new node's type and name.
     */
    protected int actualOrderType = -1;
    /**
     * Node the open entry panel belongs to: the father when adding a child, the node itself when
     * editing a child, null for root-level panels. checkNodeInsert asks for confirmation when the
     * tree selection no longer equals it.
     */
    protected OrderTreeNode oldSelectedNode;
    /**
     * Condition codes of the loaded instrument, rebuilt by addItem. condOrderParam holds every
     * code that starts with TRD; condMaxParam holds those containing '0' and condMinParam the
     * rest. actualConditions points at the list that filled conditionalCombo. The field checks
     * compare it by identity with condOrderParam to know whether the combo starts with a none
     * entry.
     */
    protected Vector actualConditions, condOrderParam, condMinParam, condMaxParam;
    /**
     * Node being edited, or null. The modify button's listener reads this field when clicked
     * instead of capturing a node, so the single listener serves every edit.
     */
    protected OrderTreeNode modifyOrderNode;
    protected JTextField symbolField;
    protected JComboBox timeCombo;
    protected DateField timeField;
    protected JComboBox tahCombo, accountsCombo, conditionalCombo;
    protected NumberField conditionPrcField;
    protected SpinNumberField snfConditionPrc;
    protected JTextField coditionItem;
    protected JComboBox signCombo;
    protected NumberField quantityField;
    protected SpinNumberField snfQuantity;
    protected JComboBox quantityCombo;
    protected NumberField priceField;
    protected SpinNumberField snfPrice;
    protected JComboBox priceCombo;
    protected JButton modifyBtn, addBtn, goBtn, lenteBtn;
    protected JLabel line;
    protected DecimalFormat decimalFormat;
    /**
     * Kept in a field so creteUpperPanel and addItem can detach it before rebuilding or refilling
     * timeCombo.
     */
    protected ActionListener timeActionListener = null;
    /**
     * Rebuilt in addItem for each instrument from the tick map chosen by field 37. Passed to the
     * trigger and price spin fields, not to the quantity spinner.
     */
    protected DynamicTickDecoder dynamicTickDecoder;
    protected TreeCellRendererDelegator rendererDelegator;
    /**
     * True when the loaded instrument has at least one TRD condition code. When false, the toolbar
     * buttons show a warning instead of opening a panel.
     */
    protected boolean isConditional = false;
    /**
     * Drop listener for the condition row. initComponentChildren installs it on conditionalPanel
     * and everything inside it.
     */
    protected DTConditionalListener conditionalDropListner = null;
    
    /**
     * Both are computed once in the constructor. today is timeField's minimum date and the VSD
     * time code's date; tomorrow is what the EDF time code puts into timeField.
     */
    protected Date today, tomorrow;
    protected Color bgToolbar;
    protected Color[] dark = new Color[3];
    protected int selectedIndex = 0;
    protected String[] tabsNames;
    
    /**
     * Reads colours, font and decimal format from the application, builds the tree, then builds
     * the left-hand main panel and places both in a horizontal split pane. Drop targets are
     * installed last.
     */
    public ConditionalOrdersWindow(Application appl) {
        super(appl, "Ordini Condizionati", "","Ordini Condizionati", true, true, true, true);
        
        today = new Date(System.currentTimeMillis());
        // 24*60*60*1000 = 86,400,000 ms, so tomorrow is one day after the construction instant, at
        // the same time of day.
        tomorrow = new Date(today.getTime() + (24*60*60*1000));
        
        application = appl;
        
        bgColor = application.getBackgroundColor();
        fgColor = application.getForegroundColor();
        df = application.getDefaultFont();
        // Red and green are decoded from the application's graphic strings; red is the send
        // button's background.
        redColor = Color.decode(application.getGraphicString("red_color"));
        greenColor = Color.decode(application.getGraphicString("green_color"));
        decimalFormat = appl.getDecimal4digitFormat();
        
        // Two labels read from resources by key; the tab labels are not used anywhere else in this
        // class.
        tabsNames = new String[]{
            application.getResourceString("conditionalLabel"),
            application.getResourceString("DYNAMIC_ORDERS_LABEL")
        };
        
        // Builds dynamicTree and rendererDelegator before the split pane takes the tree as its
        // right component.
        createTree();
        
        splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
        splitPane.setRightComponent(dynamicTree);
        
        mainPanel = createMainPanel();
        splitPane.setLeftComponent(mainPanel);
        
        // The left side keeps at least 450 px at construction. The later panel rebuilds lower this
        // to 405 px.
        Dimension minimumSize = new Dimension(450, 50);
        mainPanel.setMinimumSize(minimumSize);
        
        minimumSize = new Dimension(50, 50);
        dynamicTree.setMinimumSize(minimumSize);
        
        // With the divider at 400 px of a preferred 670 px width, about 270 px are left for the
        // tree.
        splitPane.setDividerLocation(400);
        splitPane.setPreferredSize(new Dimension(670, 300));
        
        getContentPane().setLayout(new java.awt.BorderLayout(0,0));
        getContentPane().add("Center", splitPane);
        
        // initComponentChildren passes this listener to new DropTargets, so it is created before
        // any drop-target setup runs.
        conditionalDropListner = new DTConditionalListener();
        
        initDropTarget(this);
    }
    
    /**
     * Assembles the initial left side: upperPanel on top, toolbar on the west, an entry panel, and
     * buttonPanel below the entry panel. upperPanel, toolbar and buttonPanel are kept in fields.
     * addOrderPanel, addModifyOrderPanel and removeOrderPanel reuse them when they rebuild
     * mainPanel, so this method must have run before any of them.
     */
    public JPanel createMainPanel(){
        mainPanel = new JPanel();
        mainPanel.setLayout(new java.awt.BorderLayout(0,0));
        mainPanel.setBackground(bgColor);
        
        JPanel panel = new JPanel();
        panel.setBackground(bgColor);
        panel.setLayout(new java.awt.BorderLayout());
        
        JPanel panel2 = GraphicUtil.createPanelWithInsets(new Insets(0,0,0,0));
        panel2.setLayout(new java.awt.BorderLayout(0,0));
        // No instrument is loaded yet, so stockTrading is null and createOrderPanel builds only
        // the empty filler. It still sets actualOrderType to 0; addItem resets it to -1 once an
        // instrument is accepted.
        panel2.add("Center", createOrderPanel(ORDER_TYPE, null));
        panel2.add("South", createButtonPanel());
        
        panel.add("Center", panel2);
        panel.add("West", createToolbar());
        
        mainPanel.setLayout(new BorderLayout());
        mainPanel.add("North", creteUpperPanel());
        mainPanel.add("Center", panel);
        
        return mainPanel;
    }
    
    /**
     * Builds the send row: a blank label on the left and the red send button, inside a lowered
     * bevel, on the right. The result is kept in buttonPanel for reuse.
     */
    protected JPanel createButtonPanel(){
        JPanel panel = GraphicUtil.createPanelWithInsets(new Insets(1,1,1,1));
        
        panel.setBackground(bgColor);
        panel.setBorder(BorderFactory.createLineBorder(fgColor,1));
        
        // The spaces in the label widen the button. Its font is one point smaller than the default
        // button font.
        goBtn = new JButton("         INVIA         ");
        goBtn.setBackground(redColor);
        goBtn.setForeground(Color.white);
        goBtn.setMargin(new Insets(0,0,0,0));
        goBtn.setBorder(BorderFactory.createLineBorder(bgColor,2));
        Font f = goBtn.getFont();
        goBtn.setFont(new Font(f.getName(), f.getStyle(), f.getSize()-1));
        // Uses a mouse listener instead of an action listener. It acts only on single-click
        // releases while the button is enabled, so a release on a disabled button during a send
        // does nothing.
        goBtn.addMouseListener( new MouseAdapter(){
            public void mouseReleased(MouseEvent e){
                if( e.getClickCount()==1 && goBtn.isEnabled()){
                    // treeParse runs on a new thread, so the event thread stays free while orders
                    // are verified and inserted. The button is disabled and the wait cursor shown
                    // until treeParse returns. The finally block restores both even if treeParse
                    // throws. treeParse is synchronized, so a second send started meanwhile waits
                    // for the first.
                    Runnable runnable = new Runnable(){
                        public void run(){
                            setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                            goBtn.setEnabled(false);
                            try{
                                treeParse();
                            }finally{
                                goBtn.setEnabled(true);
                                setCursor(Cursor.getDefaultCursor());
                            }
                        }
                    };
                    
                    Thread thread = new Thread(runnable);
                    thread.start();
                }
            }
        });
        
        JPanel goPanel = GraphicUtil.createPanelWithInsets(new Insets(1,1,1,1));
        goPanel.setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED));
        goPanel.setLayout(new BorderLayout(0,0));
        goPanel.add("Center", goBtn);
        
        JLabel l1 = new JLabel(" ");
        l1.setBackground(bgColor);
        
        GridBagLayout gbl = new GridBagLayout();
        GridBagConstraints gbc = new GridBagConstraints();
        
        panel.setLayout(gbl);
        
        gbc.insets = new Insets(2,0,2,10);
        gbc.fill = gbc.NONE;
        // weightx 1.0 lets the blank label take all spare width, which pushes the send button
        // (weight 0) to the right edge.
        gbc.weightx = 1.0;
        gbc.anchor = gbc.WEST;
        GraphicUtil.gblAdd(panel, l1,  gbc, 0,0,1,1);
        
        gbc.insets = new Insets(2,0,2,3);
        gbc.weightx = 0.0;
        GraphicUtil.gblAdd(panel , goPanel,gbc, 1,0,1,1);
        
        buttonPanel = GraphicUtil.createPanelWithInsets(new Insets(2,2,2,2));
        buttonPanel.setBackground(bgColor);
        buttonPanel.setLayout(new BorderLayout(0,0));
        buttonPanel.add("Center", panel);
        
        return buttonPanel;
    }
    
    /**
     * Builds the top bar as one GridBag row: symbol field with search button, time combo, date
     * field, session combo and account combo. The time and account combos hold a single none item
     * until addItem fills them for an instrument.
     */
    protected JPanel creteUpperPanel(){
        symbolField = new JTextField(10);
        symbolField.setFont(df);
        symbolField.setForeground(fgColor);
        symbolField.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
        // never narrower than it prefers, as the project's own fields (Field)
        symbolField.setMinimumSize(symbolField.getPreferredSize());
        // On Enter, the trimmed, upper-cased symbol is looked up. A known symbol loads through
        // addItem, an unknown one shows an error, and an empty field is ignored.
        symbolField.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent e){
                String symbol = symbolField.getText();
                if(symbol == null || symbol.trim().length() == 0) return;
                symbol = symbol.trim().toUpperCase();
                
                String instrumentId = application.getStockAnagManager().getInstrumentIdFromSymbol(symbol);
                if(instrumentId!= null){
                    addItem(instrumentId);
                }else{
                    application.showMessageDialog("Non esite una strumento con simbolo \"" + symbol + "\"", "ERRORE");
                }
                
                timeField.requestFocus();
                symbolField.requestFocus();
                
            }
        });
        
        JPanel saerchCondPanel = GraphicUtil.createPanelWithInsets(new Insets(1,1,1,1));
        saerchCondPanel.setBackground(bgColor);
        saerchCondPanel.setLayout(new BorderLayout(2,0));
        
        JButton button = new JButton(application.getImage("lenteSmall"));
        button.setMargin(new Insets(0,0,0,0));
        button.setBorder(BorderFactory.createEmptyBorder());
        
        // The search button opens SearchTabsWindow through DetachInternalWindowAction. The action
        // receives the parameter types {Application} and the application as the argument value.
        DetachInternalWindowAction searchAction = new DetachInternalWindowAction("cerca", application, SearchTabsWindow.class, new Class[]{Application.class});
        searchAction.setConstructorParameters(new Object[]{application});
        button.setActionCommand("search");
        button.addActionListener(searchAction);
        
        button.setBackground(bgColor);
        
        saerchCondPanel.add("Center", symbolField);
        saerchCondPanel.add("East", button);
        
        // If the upper panel is built again, the listener is first detached from the old combo.
        if(timeActionListener != null && timeCombo != null){
            timeCombo.removeActionListener(timeActionListener);
        }
        
        // Starts with a single none entry; addItem replaces it with the instrument's time codes.
        timeCombo = new JComboBox(new String[]{"none"});
        timeCombo.setForeground(fgColor);
        timeCombo.setFont(df);
        timeCombo.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
        // Maps the selected time code to the date field. VSC, VAC, VSS, VSA and ESP clear the
        // date, EDF sets tomorrow, VSD sets today, and any other code leaves the date unchanged.
        // The combo index is used directly on getTimeParameters(), which holds because addItem
        // adds one item per code in array order.
        timeActionListener = new ActionListener(){
            public void actionPerformed(ActionEvent e){
                if(stockTrading != null){
                    String[] timeArray = stockTrading.getTimeParameters();
                    // Returns early when the instrument has no time codes, so an empty array is
                    // never indexed.
                    if(timeArray == null || timeArray.length == 0) return;
                    String timeParam =  stockTrading.getTimeParameters()[timeCombo.getSelectedIndex()];
                    if(timeParam != null){
                        if(timeParam.equals("VSC") || timeParam.equals("VAC") || timeParam.equals("VSS") || timeParam.equals("VSA") || timeParam.equals("ESP")){
                            timeField.setText("");
                        }else if(timeParam.equals("EDF")){
                            timeField.setDate(tomorrow);
                        }else if(timeParam.equals("VSD")){
                            timeField.setDate(today);
                        }
                    }
                }
            }
        };
        
        timeCombo.addActionListener(timeActionListener);
        
        // Date entry that accepts only digits and '/' in the application's date format. It may be
        // empty and rejects dates before today.
        timeField = new DateField(application.getDateFormat(), 8, "0123456789/", "gg/mm/aa");
        timeField.setInvalidColor(Color.lightGray);
        timeField.setMinimumDate(today);
        timeField.setAllowEmpty(true);
        timeField.setForeground(fgColor);
        timeField.setFont(df);
        timeField.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
        
        // Session choice. treeParse sends "0" when NEG is selected and "2" otherwise.
        tahCombo = new JComboBox(new String[]{"NEG", "NEG+TAH"});
        tahCombo.setForeground(fgColor);
        tahCombo.setFont(df);
        tahCombo.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
        
        // Starts with a single none entry; addItem fills it with account descriptions, one per
        // trading account, in array order.
        accountsCombo = new JComboBox(new String[]{"none"});
        accountsCombo.setForeground(fgColor);
        accountsCombo.setFont(df);
        accountsCombo.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
        
        JPanel panel = GraphicUtil.createPanelWithInsets(new Insets(1,1,1,1));
        panel.setBackground(bgColor);
        panel.setBorder(BorderFactory.createLineBorder(fgColor,1));
        
        GridBagLayout gbl = new GridBagLayout();
        GridBagConstraints gbc = new GridBagConstraints();
        
        panel.setLayout(gbl);
        
        // The search group takes the spare width (weightx 1.0), while the following controls keep
        // their preferred sizes.
        gbc.insets = new Insets(2,0,2,8);
        gbc.fill = gbc.NONE;
        gbc.weightx = 1.0;
        gbc.anchor = gbc.WEST;
        GraphicUtil.gblAdd(panel, saerchCondPanel,  gbc, 0,0,1,1);
        
        gbc.insets = new Insets(2,0,2,3);
        gbc.weightx = 0.0;
        GraphicUtil.gblAdd(panel , timeCombo,gbc, 1,0,1,1);
        GraphicUtil.gblAdd(panel , timeField,gbc, 2,0,1,1);
        GraphicUtil.gblAdd(panel , tahCombo,gbc, 3,0,1,1);
        GraphicUtil.gblAdd(panel , accountsCombo,gbc, 4,0,1,1);
        
        // Kept in a field because every later rebuild of mainPanel places this same panel at the
        // top.
        upperPanel = GraphicUtil.createPanelWithInsets(new Insets(2,2,2,2));
        upperPanel.setBackground(bgColor);
        upperPanel.setLayout(new BorderLayout(0,0));
        upperPanel.add("Center", panel);
        
        return upperPanel;
    }
    
    
    /**
     * Builds a vertical, non-floating toolbar with three buttons (order, take profit, stop loss),
     * separated by 10 px struts, with glue below. Each button checks that an instrument is loaded
     * and that it supports conditions before calling performOrder with its type.
     */
    public JToolBar createToolbar() {
        toolbar = new JToolBar();
        JButton slBtn = new JButton("STOP LOSS   ",application.getImage("stoploss")){
            // Each button reports a vertical alignment of 0.5, which centres it in the toolbar's
            // box layout.
            public float getAlignmentY() { return 0.5f; }
        };
        
        slBtn.setForeground(fgColor);
        slBtn.setRequestFocusEnabled(false);
        slBtn.setMargin(new Insets(1,0,1,0));
        // The three toolbar buttons share a font two points smaller than the default button font.
        Font f1 = slBtn.getFont();
        Font f = new Font(f1.getName(), f1.getStyle(), f1.getSize()-2);
        slBtn.setFont(f);
        slBtn.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // The checks run in this order: no instrument gives a selection prompt, and an
                // instrument without TRD codes gives a warning. Only then does performOrder run.
                if(stockInstrumentId == null){
                    application.showMessageDialog("Selezionare prima uno strumento", "ATTENZIONE");
                }else if(!isConditional){
                    application.showMessageDialog("Non \u00c3\u00a8 possibile inserire delle strategie di ordini condizionati sul titolo selezionato",
                    "ATTENZIONE", new Dimension(200,100));
                }
                else{
                    performOrder(STOP_LOOS_TYPE);
                }
            }
        });
        
        JButton tpBtn = new JButton("TAKE PROFIT",application.getImage("takeprofit")){
            public float getAlignmentY() { return 0.5f; }
        };
        tpBtn.setForeground(fgColor);
        tpBtn.setRequestFocusEnabled(false);
        tpBtn.setMargin(new Insets(1,0,1,0));
        tpBtn.setFont(f);
        tpBtn.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                if(stockInstrumentId == null){
                    application.showMessageDialog("Selezionare prima uno strumento", "ATTENZIONE");
                }else if(!isConditional){
                    application.showMessageDialog("Non \u00c3\u00a8 possibile inserire delle strategie di ordini condizionati sul titolo selezionato",
                    "ATTENZIONE", new Dimension(200,100));
                }
                else{
                    performOrder(TAKE_PROFIT_TYPE);
                }
            }
        });
        
        JButton orderBtn = new JButton("ORDINE          ",application.getImage("ordine")){
            public float getAlignmentY() { return 0.5f; }
        };
        orderBtn.setForeground(fgColor);
        orderBtn.setRequestFocusEnabled(false);
        orderBtn.setMargin(new Insets(1,0,1,0));
        orderBtn.setFont(f);
        orderBtn.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                if(stockInstrumentId == null){
                    application.showMessageDialog("Selezionare prima uno strumento", "ATTENZIONE");
                }else if(!isConditional){
                    application.showMessageDialog("Non \u00c3\u00a8 possibile inserire delle strategie di ordini condizionati sul titolo selezionato",
                    "ATTENZIONE", new Dimension(200,100));
                }
                else{
                    performOrder(ORDER_TYPE);
                }
            }
        });

        //Lets make all buttons the same size.
        int maxw = Math.max(orderBtn.getPreferredSize().width, slBtn.getPreferredSize().width);
        maxw = Math.max(maxw, tpBtn.getPreferredSize().width);
        
        orderBtn.setMinimumSize(new Dimension(maxw, orderBtn.getPreferredSize().height));
        slBtn.setMinimumSize(new Dimension(maxw, slBtn.getPreferredSize().height));
        tpBtn.setMaximumSize(new Dimension(maxw, tpBtn.getPreferredSize().height));

        orderBtn.setMaximumSize(new Dimension(maxw, orderBtn.getPreferredSize().height));
        slBtn.setMaximumSize(new Dimension(maxw, slBtn.getPreferredSize().height));
        tpBtn.setMaximumSize(new Dimension(maxw, tpBtn.getPreferredSize().height));

        // Vertical orientation stacks the buttons. The glue added last keeps them at the top when
        // the toolbar is taller.
        toolbar.setOrientation(SwingConstants.VERTICAL);
        
        toolbar.add(Box.createVerticalStrut(10));

        toolbar.add(orderBtn);
        
        toolbar.add(Box.createVerticalStrut(10));

        toolbar.add(tpBtn);
            
        toolbar.add(Box.createVerticalStrut(10));

        toolbar.add(slBtn);

        toolbar.add(Box.createVerticalGlue());

        toolbar.setFloatable(false);

        return toolbar;
    }

    /**
     * Creates the renderer with the order, take-profit and stop-loss icons, and the tree with the
     * modify and print actions and the two remove labels. ModifyNodeAction leads back into
     * modifyOrder, and PrintTreeAction prints the tree.
     */
    public void createTree(){
        Icon icon1 = application.getImage("ordine");
        Icon icon2 = application.getImage("takeprofit");
        Icon icon3 = application.getImage("stoploss");
        
        rendererDelegator = new TreeCellRendererDelegator(application,icon1, icon2, icon3);
        
        ModifyNodeAction modifyNodeAction = new ModifyNodeAction("Modifica Ordine");
        PrintTreeAction printTreeAction = new PrintTreeAction("Stampa albero");
        dynamicTree = new DynamicTree(rendererDelegator, 23, 
                                    modifyNodeAction, 
                                    printTreeAction,
                                    application.getResourceString("REMOVE_ALL_LABEL"),
                                    application.getResourceString("REMOVE_ORDER_LABEL"),
                                    bgColor, 
                                    fgColor, 
                                    df);
    }
    
    /**
     * Builds the entry panel for a take profit or stop loss under father, or for editing such a
     * child (modifyNode). The condition list depends on father's sign and the order type. The sign
     * is locked to the opposite of father's, and the quantity is copied from father and locked.
     * With no trading data loaded, only an empty filler is built. The fields it creates replace
     * the shared references that checkOrderParam and checkModifyOrderParam read.
     */
    protected JPanel createOrderChildPanel(int orderType, OrderTreeNode father, OrderTreeNode modifyNode){
        actualOrderType = orderType;
        modifyOrderNode = modifyNode;
        // oldSelectedNode becomes the edited node, or father when adding; checkNodeInsert later
        // compares the tree selection against it.
        if(modifyNode != null){
            oldSelectedNode = modifyNode;
        }else{
            oldSelectedNode = father;
        }
        
        orderEntryPanel = GraphicUtil.createPanelWithInsets(new Insets(0,0,0,0));
        orderEntryPanel.setLayout(new java.awt.BorderLayout(0,0));
        
        if(stockTrading != null){
            //recupero il secondo figlio:
            OrderTreeNode brother = null;
            
            // brother ends up as the last non-leaf child of father, that is, an order already
            // linked to it. Its trigger symbol is reused below, matching checkBrothersCondition's
            // rule that linked siblings share a trigger instrument.
            Enumeration e = father.children();
            while(e.hasMoreElements()){
                OrderTreeNode temp = (OrderTreeNode)e.nextElement();
                if(!temp.isLeaf()){
                    brother = temp;
                }
            }
            
            actualConditions = null;
            // A take profit under a "compra" father or a stop loss under a "vendi" father uses
            // condMaxParam (codes containing '0'); the other two pairings use condMinParam. For
            // example, a stop loss under a "compra" order lists condMinParam.
            if(    (orderType == TAKE_PROFIT_TYPE && father.getSign().equalsIgnoreCase("compra")) 
                || (orderType == STOP_LOOS_TYPE && father.getSign().equalsIgnoreCase("vendi"))){
                    actualConditions =  condMaxParam;
                }else{
                    actualConditions =  condMinParam;
                }

            // The combo is created once and refilled for later panels. Here it gets no none entry,
            // so its index maps directly onto actualConditions.
            if(conditionalCombo == null){
                conditionalCombo = new JComboBox();
                conditionalCombo.setForeground(fgColor);
                conditionalCombo.setFont(df);
                conditionalCombo.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
            }else{
                conditionalCombo.removeAllItems();
            }
            
            for(int i=0; actualConditions != null && i<actualConditions.size(); i++){
                
                // Each code is shown by its resource text when one exists, otherwise as the raw
                // code.
                String desc = application.getResourceString((String)actualConditions.elementAt(i));
                conditionalCombo.addItem((desc != null? desc : actualConditions.elementAt(i)));
            }
            
            // Selects by the stored trigger text. The field checks store the displayed item there,
            // not the code.
            if(modifyNode != null && modifyNode.getTrigerParam() != null){
                conditionalCombo.setSelectedItem(modifyNode.getTrigerParam());
            }
            
            // Trigger price field: digits and separators only, may be empty, minimum 0, shown
            // light grey when invalid.
            conditionPrcField = new NumberField(decimalFormat, 9, "0123456789.," );
            conditionPrcField.setAllowEmpty(true);
            conditionPrcField.setInvalidColor(Color.lightGray);
            conditionPrcField.setMinimumNumber(new Integer(0));
            conditionPrcField.setForeground(fgColor);
            conditionPrcField.setFont(df);
            conditionPrcField.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));

            if(modifyNode != null && modifyNode.getTrigerPrice() != null){
                conditionPrcField.setNumber(modifyNode.getTrigerPrice());
            }
            // The spin step is 1 unless an instrument row is loaded, in which case field 9 of that
            // row is used.
            Number increment = new Integer(1);
            
            if(anag != null){
                increment = (Number)anag.getFieldValue(9);
            }
            
            snfConditionPrc = new SpinNumberField(conditionPrcField, increment, dynamicTickDecoder, Color.lightGray, 1);
            
            // Created once and shared with createOrderPanel, so its search action is the one set
            // by whichever builder runs first.
            if(lenteBtn == null){
                lenteBtn = new JButton(application.getImage("lenteSmall"));
                lenteBtn.setMargin(new Insets(0,0,0,0));
                lenteBtn.setBorder(BorderFactory.createEmptyBorder());
                lenteBtn.setBackground(bgColor);
                DetachInternalWindowAction searchAction = new DetachInternalWindowAction("cerca", application, SearchTabsWindow.class, null);
                searchAction.setConstructorParameters(new Object[]{application});
                lenteBtn.addActionListener(searchAction);
            }
            
            coditionItem = new JTextField(6);
            coditionItem.setForeground(fgColor);
            coditionItem.setFont(df);
            coditionItem.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
            // When a linked brother exists, its trigger symbol is copied. The field stays editable
            // only when a child is being edited and father has at most two children. Otherwise the
            // edited node's symbol is used, or else field 1 of the loaded instrument.
            if(brother != null){
                coditionItem.setText(brother.getTrigerSymbol());
                if(modifyNode == null || father.getChildCount() > 2) coditionItem.setEnabled(false);
                
            }else if(modifyNode != null && modifyNode.getTrigerSymbol() != null){
                coditionItem.setText(modifyNode.getTrigerSymbol());
            }else if(anag != null){
                coditionItem.setText((String)anag.getFieldValue(1));
            }
            JLabel lblIf = new JLabel("Se  : ");
            lblIf.setForeground(fgColor);
            lblIf.setFont(df);
            
            // Condition row: label, condition combo, trigger spinner, trigger symbol field and
            // search button, left-aligned with no stretching.
            conditionalPanel = GraphicUtil.createPanelWithInsets(new Insets(3,0,3,3));
            conditionalPanel.setBackground(bgColor);
            
            GridBagLayout gbl = new GridBagLayout();
            GridBagConstraints gbc = new GridBagConstraints();
            
            conditionalPanel.setLayout(gbl);
            
            gbc.insets = new Insets(3,0,3,3);
            gbc.fill = gbc.NONE;
            gbc.weightx = 0.0;
            gbc.anchor = gbc.WEST;
            GraphicUtil.gblAdd(conditionalPanel, lblIf,  gbc, 0,0,1,1);
            
            gbc.insets = new Insets(3,0,3,5);
            GraphicUtil.gblAdd(conditionalPanel, conditionalCombo,  gbc, 1,0,1,1);
            GraphicUtil.gblAdd(conditionalPanel, snfConditionPrc,  gbc, 2,0,1,1);

            gbc.insets = new Insets(3,0,3,1);
            GraphicUtil.gblAdd(conditionalPanel, coditionItem,  gbc, 3,0,1,1);
            GraphicUtil.gblAdd(conditionalPanel, lenteBtn,  gbc, 4,0,1,1);
            
            // The separator between the condition row and the order grid is created once and
            // reused by both builders.
            if(line == null){
                line = new JLabel("");
                ImageIcon image = application.getImage("horizontalLine");
                
                line.setBorder(BorderFactory.createMatteBorder(0,0,2,0, image));
            }
            
            // Items are HTML strings, so the rest of the code reads the sign from the combo index:
            // 0 is COMPRA and 1 is VENDI.
            if(signCombo == null){
                String buy = "<html><font size=-2 face=arial color=#CC3300>COMPRA</font>";
                String sell = "<html><font size=-2 face=arial color=#009900>VENDI</font>";
                signCombo = new JComboBox(new Object[]{buy, sell});
                
            }
            
            // father's sign is mirrored: "compra" selects index 1 (VENDI), anything else selects
            // index 0 (COMPRA), and the combo is locked.
            if(father != null){
                int index = 0;
                if(father.getSign().equalsIgnoreCase("compra")){
                    index = 1;
                }else{
                    index = 0;
                }
                signCombo.setSelectedIndex(index);
                signCombo.setEnabled(false);
            }else{
                signCombo.setSelectedIndex(0);
            }
            
            // Quantity field: may not be empty, minimum 0 with the minimum itself marked as not
            // allowed, digits and separators only.
            quantityField = new NumberField(application.getDecimal2digitFormat(), 6, "1234567890,." );
            quantityField.setName("Quantit\u00c3\u00a0");
            quantityField.setMinimumNumber(new Double(0));
            quantityField.setAllowMinimumNumber(false);
            quantityField.setAllowEmpty(false);
            quantityField.setForeground(fgColor);
            quantityField.setFont(df);
            quantityField.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
            
            increment = new Integer(1);
            // Under a father, the quantity is copied from father and locked, and the spin step
            // stays 1. Without a father, the user's default quantity and step for the instrument
            // are used.
            if(father != null){
                quantityField.setNumber(father.getQuantity());
                quantityField.setEnabled(false);
            }else if(anag != null){
                quantityField.setNumber(application.getUserSetup().getDefultQuantityFromAnag(anag));
                increment = application.getUserSetup().getAddedQuantityFromAnag(anag);
            }
            
            // The quantity spinner has no tick decoder and is enabled or disabled together with
            // its field.
            snfQuantity = new SpinNumberField(quantityField, increment, null, Color.lightGray, 1);
            snfQuantity.setEnabled(quantityField.isEnabled());
            
            // A fresh combo with a blank first item. Index 0 means no quantity parameter, and
            // index i maps to getNoVisQuantityParameters()[i-1] in the field checks.
            quantityCombo = new JComboBox(new String[]{""});
            
            quantityCombo.setFont(df);
            quantityCombo.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
            
            String[] items = stockTrading.getNoVisQuantityParameters();
            for(int i=0; items != null && i<items.length; i++){
                String desc = application.getResourceString(items[i]);
                quantityCombo.addItem((desc != null? desc : items[i]));
            }
            quantityCombo.setForeground(fgColor);
            if(modifyNode != null && modifyNode.getQuantityParam() != null){
                String desc = application.getResourceString(modifyNode.getQuantityParam());
                desc = (desc != null? desc : modifyNode.getQuantityParam());
                quantityCombo.setSelectedItem(desc);
            }
            
            priceField = new NumberField(decimalFormat, 9, "1234567890,." );
            priceField.setName("Prezzo");
            priceField.setAllowEmpty(true);
            priceField.setForeground(fgColor);
            priceField.setFont(df);
            priceField.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
            
            if(modifyNode != null && modifyNode.getPrice() != null){
                priceField.setNumber(modifyNode.getPrice());
            }
            
            increment = new Integer(1);
            if(anag != null){
                increment = (Number)anag.getFieldValue(9);
            }
            snfPrice = new SpinNumberField(priceField, increment, dynamicTickDecoder, Color.lightGray, 1);
            
            // The price combo is one-to-one with getPriceParameters(), so its index is used
            // directly. The default selection is the display text "Limite Pzo", which takes effect
            // only if an item with that exact text exists.
            items = stockTrading.getPriceParameters();
            if(priceCombo == null){
                priceCombo = new JComboBox();
                priceCombo.setForeground(fgColor);
                priceCombo.setFont(df);
                priceCombo.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
            }else{
                priceCombo.removeAllItems();
            }
            for(int i=0; items != null && i<items.length; i++){
                String desc = application.getResourceString(items[i]);
                priceCombo.addItem((desc != null? desc : items[i]));
            }
            
            if(modifyNode != null && modifyNode.getPriceParam() != null){
                String desc = application.getResourceString(modifyNode.getPriceParam());
                desc = (desc != null? desc : modifyNode.getPriceParam());
                priceCombo.setSelectedItem(desc);
            }else{
                priceCombo.setSelectedItem("Limite Pzo");
            }
            
            // modifyBtn and addBtn are each created once with a single listener and then reused by
            // both builders. Their listeners read shared fields (modifyOrderNode, actualOrderType)
            // at click time, so they act on whichever panel is shown.
            JButton performBtn = null;
            
            if(modifyNode != null){
                if(modifyBtn == null){
                    modifyBtn = new JButton("   Modifica >>   ");
                    modifyBtn.setMargin(new Insets(1,10,5,10));
                    modifyBtn.setBorder(BorderFactory.createEtchedBorder());
                    modifyBtn.setForeground(fgColor);
                    modifyBtn.setBackground(bgColor);
                    modifyBtn.addActionListener(new ActionListener(){
                        public void actionPerformed(ActionEvent e){
                            // On a valid edit, the node is updated in place, the tree refreshes
                            // it, and the entry panel is closed with the panel state reset.
                            OrderTreeNode node = checkModifyOrderParam(modifyOrderNode);
                            if(node != null){
                                dynamicTree.modifyNode(node);
                                removeOrderPanel();
                                actualOrderType = -1;
                                oldSelectedNode = null;
                                modifyOrderNode = null;
                            }
                        }
                    });
                }
                performBtn = modifyBtn;
            }else{
                if(addBtn == null){
                    addBtn = new JButton("   Aggiungi >>   ");
                    addBtn.setMargin(new Insets(1,10,5,10));
                    addBtn.setBorder(BorderFactory.createEtchedBorder());
                    addBtn.setForeground(fgColor);
                    addBtn.setBackground(bgColor);
                    addBtn.addActionListener(new ActionListener(){
                        public void actionPerformed(ActionEvent e){
                            // The type and display name come from actualOrderType at click time.
                            // checkNodeInsert checks the tree selection first, then the fields are
                            // turned into a node, and only a non-null node is added.
                            String orderName = null;
                            int orderType = 0;
                            if(actualOrderType == STOP_LOOS_TYPE){
                                orderName = rendererDelegator.STOP_LOSS_NAME;
                                orderType = STOP_LOOS_TYPE;
                            }else if(actualOrderType == TAKE_PROFIT_TYPE){
                                orderName = rendererDelegator.TAKE_PROFIT_NAME;
                                orderType = TAKE_PROFIT_TYPE;
                            }else{
                                orderName = rendererDelegator.ORDER_NAME;
                                orderType = ORDER_TYPE;
                            }
                            
                            if(checkNodeInsert(orderType)){
                                OrderTreeNode node = checkOrderParam(orderName, orderType);
                                if(node != null){
                                    dynamicTree.addOrderNode(node);
                                    removeOrderPanel();
                                    actualOrderType = -1;
                                    oldSelectedNode = null;
                                    actualConditions = null;
                                }
                            }
                        }
                    });
                }
                performBtn = addBtn;
            }
            
            JLabel qta = new JLabel("Qta");
            qta.setBackground(bgColor);
            qta.setForeground(fgColor);
            qta.setFont(df);
            
            JLabel pzo = new JLabel("Pzo");
            pzo.setBackground(bgColor);
            pzo.setForeground(fgColor);
            pzo.setFont(df);
            
            // Order grid: sign, Qta label, quantity spinner and quantity combo on row 0; Pzo
            // label, price spinner and price combo on row 1; the add or modify button under the
            // combos on row 2.
            JPanel orderPanel = GraphicUtil.createPanelWithInsets(new Insets(2,0,0,0));
            orderPanel.setBackground(bgColor);
            
            gbl = new GridBagLayout();
            gbc = new GridBagConstraints();
            
            orderPanel.setLayout(gbl);
            
            gbc.insets = new Insets(3,0,3,3);
            gbc.fill = gbc.NONE;
            gbc.weightx = 0.0;
            gbc.anchor = gbc.WEST;
            
            gbc.insets = new Insets(3,0,3,5);
            GraphicUtil.gblAdd(orderPanel, signCombo,  gbc, 0,0,1,1);
            GraphicUtil.gblAdd(orderPanel, qta,  gbc, 1,0,1,1);
            GraphicUtil.gblAdd(orderPanel, snfQuantity,  gbc, 2,0,1,1);
            GraphicUtil.gblAdd(orderPanel, quantityCombo,  gbc, 3,0,1,1);
            GraphicUtil.gblAdd(orderPanel, pzo,  gbc, 1,1,1,1);
            GraphicUtil.gblAdd(orderPanel, snfPrice,  gbc, 2,1,1,1);
            GraphicUtil.gblAdd(orderPanel, priceCombo,  gbc, 3,1,1,1);
            GraphicUtil.gblAdd(orderPanel, performBtn,  gbc, 3,2,1,1);
            
            // Stacks the condition row, the separator and the order grid inside a one-pixel line
            // border.
            JPanel panel3 = GraphicUtil.createPanelWithInsets(new Insets(1,1,1,1));
            panel3.setLayout(new BorderLayout(0,0));
            panel3.add("North", conditionalPanel);
            panel3.add("Center", line);
            panel3.add("South", orderPanel);
            
            panel3.setBorder(BorderFactory.createLineBorder(fgColor,1));

            JPanel panel4 = GraphicUtil.createPanelWithInsets(new Insets(2,2,2,2));
            panel4.setLayout(new BorderLayout(0,2));
            
            // The heading's text and icon follow the order type, using the renderer's names so
            // they match the tree.
            String labelString = null;
            ImageIcon labelImage = null;
            if(orderType == STOP_LOOS_TYPE){
                labelString = rendererDelegator.STOP_LOSS_NAME;
                labelImage = application.getImage("stoploss");
                
            }else if(orderType == TAKE_PROFIT_TYPE){
                labelString = rendererDelegator.TAKE_PROFIT_NAME;
                labelImage = application.getImage("takeprofit");
            }else{
                labelString = rendererDelegator.ORDER_NAME;
                labelImage = application.getImage("ordine");
            }
            
            JLabel orderTypeLbl = new JLabel(labelString);
            orderTypeLbl.setIcon(labelImage);
            orderTypeLbl.setForeground(fgColor);
            panel4.add("North", orderTypeLbl);
            panel4.add("Center", panel3);
            panel4.setBackground(bgColor);
            
            // The form goes at the top; the filler in the centre takes the remaining height.
            orderEntryPanel.add("North",panel4);
        }
        
        JPanel panel2 = new JPanel();
        panel2.setBackground(bgColor);
        orderEntryPanel.add("Center",panel2);
        
        return orderEntryPanel;
    }
    
    /**
     * Builds the entry panel for a root-level order, or for editing one when modifyNode is given.
     * It lists every TRD code after a leading none entry and lets the user choose the sign. The
     * quantity is taken from the edited node or from the user's default. With no trading data,
     * only the filler is built, but actualOrderType and modifyOrderNode are still set.
     */
    protected JPanel createOrderPanel(int orderType, OrderTreeNode modifyNode){
        actualOrderType = orderType;
        modifyOrderNode = modifyNode;
        oldSelectedNode = null;
        
        orderEntryPanel = GraphicUtil.createPanelWithInsets(new Insets(0,0,0,0));
        orderEntryPanel.setLayout(new java.awt.BorderLayout(0,0));
        
        if(stockTrading != null){
            // Identity with condOrderParam tells the field checks to subtract 1 for the none
            // entry. For example, combo index 3 picks condOrderParam element 2, and index 0 means
            // no condition.
            actualConditions =  condOrderParam;
            if(conditionalCombo == null){
                conditionalCombo = new JComboBox(new String[]{"none"});
                conditionalCombo.setForeground(fgColor);
                conditionalCombo.setFont(df);
                conditionalCombo.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
            }else{
                conditionalCombo.removeAllItems();
                conditionalCombo.addItem("none");
            }
            
            for(int i=0; actualConditions != null && i<actualConditions.size(); i++){
                
                String desc = application.getResourceString((String)actualConditions.elementAt(i));
                conditionalCombo.addItem((desc != null? desc : actualConditions.elementAt(i)));
            }
            
            conditionPrcField = new NumberField(decimalFormat, 9, "0123456789.," );
            conditionPrcField.setAllowEmpty(true);
            conditionPrcField.setInvalidColor(Color.lightGray);
            conditionPrcField.setMinimumNumber(new Integer(0));
            conditionPrcField.setForeground(fgColor);
            conditionPrcField.setFont(df);
            conditionPrcField.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
            
            // Restores the edited node's condition text and trigger price, when present.
            if(modifyNode != null){
                if(modifyNode.getTrigerParam() != null){
                    conditionalCombo.setSelectedItem(modifyNode.getTrigerParam());
                }
                
                if(modifyNode.getTrigerPrice() != null){
                    conditionPrcField.setNumber(modifyNode.getTrigerPrice());
                }
            }
            
            Number increment = new Integer(1);
            if(anag != null){
                increment = (Number)anag.getFieldValue(9);
            }
            snfConditionPrc = new SpinNumberField(conditionPrcField, increment, dynamicTickDecoder, Color.lightGray, 1);
            
            if(lenteBtn == null){
                lenteBtn = new JButton(application.getImage("lenteSmall"));
                lenteBtn.setMargin(new Insets(0,0,0,0));
                lenteBtn.setBorder(BorderFactory.createEmptyBorder());
                lenteBtn.setBackground(bgColor);
                DetachInternalWindowAction searchAction = new DetachInternalWindowAction("cerca", application, SearchTabsWindow.class, new Class[]{Application.class});
                searchAction.setConstructorParameters(new Object[]{application});
                lenteBtn.addActionListener(searchAction);
            }
            
            // The trigger symbol comes from the edited node if it has one, otherwise from field 1
            // of the loaded instrument.
            coditionItem = new JTextField(6);
            if(modifyNode != null && modifyNode.getTrigerSymbol() != null){
                coditionItem.setText(modifyNode.getTrigerSymbol());
            }else if(anag != null){
                coditionItem.setText((String)anag.getFieldValue(1));
            }
            coditionItem.setForeground(fgColor);
            coditionItem.setFont(df);
            coditionItem.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
            
            JLabel lblIf = new JLabel("Se  : ");
            lblIf.setForeground(fgColor);
            lblIf.setFont(df);
            
            conditionalPanel = GraphicUtil.createPanelWithInsets(new Insets(3,0,3,3));
            conditionalPanel.setBackground(bgColor);
            
            GridBagLayout gbl = new GridBagLayout();
            GridBagConstraints gbc = new GridBagConstraints();
            
            conditionalPanel.setLayout(gbl);
            
            gbc.insets = new Insets(3,0,3,3);
            gbc.fill = gbc.NONE;
            gbc.weightx = 0.0;
            gbc.anchor = gbc.WEST;
            GraphicUtil.gblAdd(conditionalPanel, lblIf,  gbc, 0,0,1,1);
            
            gbc.insets = new Insets(3,0,3,5);
            GraphicUtil.gblAdd(conditionalPanel, conditionalCombo,  gbc, 1,0,1,1);
            GraphicUtil.gblAdd(conditionalPanel, snfConditionPrc,  gbc, 2,0,1,1);
            
            gbc.insets = new Insets(3,0,3,1);
            GraphicUtil.gblAdd(conditionalPanel, coditionItem,  gbc, 3,0,1,1);
            GraphicUtil.gblAdd(conditionalPanel, lenteBtn,  gbc, 4,0,1,1);
            
            if(line == null){
                line = new JLabel("");
                ImageIcon image = application.getImage("horizontalLine");
                
                line.setBorder(BorderFactory.createMatteBorder(0,0,2,0, image));
            }
            
            // Editing a "vendi" order selects index 1. Anything else, including every new order,
            // selects COMPRA at index 0.
            int comboIndex = 0;
            if(modifyNode != null ){
                
                comboIndex =  (modifyNode.getSign().equalsIgnoreCase("vendi")? 1 : 0);
            }
            if(signCombo == null){
                String buy = "<html><font size=-2 face=arial color=#CC3300>COMPRA</font>";
                String sell = "<html><font size=-2 face=arial color=#009900>VENDI</font>";
                signCombo = new JComboBox(new Object[]{buy, sell});
                signCombo.setFont(df);
                signCombo.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
            }else{
                // Re-enabled because the child builder locks the shared combo.
                signCombo.setEnabled(true);
            }
            
            signCombo.setSelectedIndex(comboIndex);
            
            quantityField = new NumberField(application.getDecimal2digitFormat(), 6, "1234567890,." );
            quantityField.setName("Quantit\u00c3\u00a0");
            quantityField.setMinimumNumber(new Double(0));
            quantityField.setAllowMinimumNumber(false);
            quantityField.setAllowEmpty(false);
            // The quantity is locked when the edited order has more than one child; otherwise it
            // stays editable.
            if(modifyNode != null && modifyNode.getQuantity() != null){
                quantityField.setNumber(modifyNode.getQuantity());
                if(modifyNode.getChildCount() > 1) quantityField.setEnabled(false);
            }else if(anag != null){
                quantityField.setNumber(application.getUserSetup().getDefultQuantityFromAnag(anag));
            }
            
            quantityField.setForeground(fgColor);
            quantityField.setFont(df);
            quantityField.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
            
            increment = new Integer(1);
            if(anag != null){
                increment = application.getUserSetup().getAddedQuantityFromAnag(anag);
            }
            
            snfQuantity = new SpinNumberField(quantityField, increment, null, Color.lightGray, 1);
            
            // The shared combo is refilled with the blank first item, so index 0 keeps meaning no
            // quantity parameter.
            if(quantityCombo == null){
                quantityCombo = new JComboBox(new String[]{""});
                quantityCombo.setForeground(fgColor);
                quantityCombo.setFont(df);
                quantityCombo.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
            }else{
                quantityCombo.removeAllItems();
                quantityCombo.addItem("");
            }
            
            String[] items = stockTrading.getNoVisQuantityParameters();
            for(int i=0; items != null && i<items.length; i++){
                String desc = application.getResourceString(items[i]);
                quantityCombo.addItem((desc != null? desc : items[i]));
            }
            
            if(modifyNode != null && modifyNode.getQuantityParam() != null){
                String desc = application.getResourceString(modifyNode.getQuantityParam());
                desc = (desc != null? desc : modifyNode.getQuantityParam());
                quantityCombo.setSelectedItem(desc);
            }
            
            priceField = new NumberField(decimalFormat, 9,"1234567890,." );
            priceField.setName("Prezzo");
            priceField.setAllowEmpty(true);
            priceField.setForeground(fgColor);
            priceField.setFont(df);
            priceField.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
            
            if(modifyNode != null && modifyNode.getPrice() != null){
                priceField.setNumber(modifyNode.getPrice());
            }
            
            increment = new Integer(1);
            if(anag != null){
                increment = (Number)anag.getFieldValue(9);
            }
            snfPrice = new SpinNumberField(priceField, increment, dynamicTickDecoder, Color.lightGray, 1);
            
            items = stockTrading.getPriceParameters();
            // A new combo is created here each time rather than refilled, and the field now points
            // at it, which is the one the field checks read.
            priceCombo = new JComboBox();
            for(int i=0; items != null && i<items.length; i++){
                String desc = application.getResourceString(items[i]);
                priceCombo.addItem((desc != null? desc : items[i]));
            }
            priceCombo.setForeground(fgColor);
            priceCombo.setFont(df);
            priceCombo.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
            
            if(modifyNode != null && modifyNode.getPriceParam() != null){
                String desc = application.getResourceString(modifyNode.getPriceParam());
                desc = (desc != null? desc : modifyNode.getPriceParam());
                priceCombo.setSelectedItem(desc);
            }else{
                priceCombo.setSelectedItem("Limite Pzo");
            }
            
            JButton performBtn = null;
            
            if(modifyNode != null){
                if(modifyBtn == null){
                    modifyBtn = new JButton("   Modifica >>   ");
                    modifyBtn.setMargin(new Insets(1,10,5,10));
                    modifyBtn.setBorder(BorderFactory.createEtchedBorder());
                    modifyBtn.setForeground(fgColor);
                    modifyBtn.setBackground(bgColor);
                    modifyBtn.addActionListener(new ActionListener(){
                        public void actionPerformed(ActionEvent e){
                            OrderTreeNode node = checkModifyOrderParam(modifyOrderNode);
                            if(node != null){
                                dynamicTree.modifyNode(node);
                                removeOrderPanel();
                                actualOrderType = -1;
                                oldSelectedNode = null;
                                modifyOrderNode = null;
                            }
                        }
                    });
                }
                performBtn = modifyBtn;
            }else{
                if(addBtn == null){
                    addBtn = new JButton("   Aggiungi >>   ");
                    addBtn.setMargin(new Insets(1,10,5,10));
                    addBtn.setBorder(BorderFactory.createEtchedBorder());
                    addBtn.setForeground(fgColor);
                    addBtn.setBackground(bgColor);
                    addBtn.addActionListener(new ActionListener(){
                        public void actionPerformed(ActionEvent e){
                            String orderName = null;
                            int orderType = 0;
                            if(actualOrderType == STOP_LOOS_TYPE){
                                orderName = rendererDelegator.STOP_LOSS_NAME;
                                orderType = STOP_LOOS_TYPE;
                            }else if(actualOrderType == TAKE_PROFIT_TYPE){
                                orderName = rendererDelegator.TAKE_PROFIT_NAME;
                                orderType = TAKE_PROFIT_TYPE;
                            }else{
                                orderName = rendererDelegator.ORDER_NAME;
                                orderType = ORDER_TYPE;
                            }
                            
                            if(checkNodeInsert(orderType)){
                                OrderTreeNode node = checkOrderParam(orderName, orderType);
                                if(node != null){
                                    dynamicTree.addOrderNode(node);
                                    removeOrderPanel();
                                    actualOrderType = -1;
                                    oldSelectedNode = null;
                                }
                            }
                        }
                    });
                }
                performBtn = addBtn;
            }
            
            JLabel qta = new JLabel("Qta");
            qta.setBackground(bgColor);
            qta.setFont(df);
            qta.setForeground(fgColor);
            
            JLabel pzo = new JLabel("Pzo");
            pzo.setBackground(bgColor);
            pzo.setForeground(fgColor);
            pzo.setFont(df);
            
            JPanel orderPanel = GraphicUtil.createPanelWithInsets(new Insets(2,0,0,0));
            orderPanel.setBackground(bgColor);
            
            gbl = new GridBagLayout();
            gbc = new GridBagConstraints();
            
            orderPanel.setLayout(gbl);
            
            gbc.insets = new Insets(3,0,3,3);
            gbc.fill = gbc.NONE;
            gbc.weightx = 0.0;
            gbc.anchor = gbc.WEST;
            
            gbc.insets = new Insets(3,0,3,5);
            GraphicUtil.gblAdd(orderPanel, signCombo,  gbc, 0,0,1,1);
            GraphicUtil.gblAdd(orderPanel, qta,  gbc, 1,0,1,1);
            GraphicUtil.gblAdd(orderPanel, snfQuantity,  gbc, 2,0,1,1);
            GraphicUtil.gblAdd(orderPanel, quantityCombo,  gbc, 3,0,1,1);
            GraphicUtil.gblAdd(orderPanel, pzo,  gbc, 1,1,1,1);
            GraphicUtil.gblAdd(orderPanel, snfPrice,  gbc, 2,1,1,1);
            GraphicUtil.gblAdd(orderPanel, priceCombo,  gbc, 3,1,1,1);
            GraphicUtil.gblAdd(orderPanel, performBtn,  gbc, 3,2,1,1);
            
            JPanel panel3 = GraphicUtil.createPanelWithInsets(new Insets(1,1,1,1));
            panel3.setLayout(new BorderLayout(0,0));
            panel3.add("North", conditionalPanel);
            
            panel3.add("Center", line);
            panel3.add("South", orderPanel);
            
            panel3.setBorder(BorderFactory.createLineBorder(fgColor,1));

            JPanel panel4 = GraphicUtil.createPanelWithInsets(new Insets(2,2,2,2));
            panel4.setLayout(new BorderLayout(0,2));
            
            String labelString = null;
            ImageIcon labelImage = null;
            if(orderType == STOP_LOOS_TYPE){
                labelString = rendererDelegator.STOP_LOSS_NAME;
                labelImage = application.getImage("stoploss");
                
            }else if(orderType == TAKE_PROFIT_TYPE){
                labelString = rendererDelegator.TAKE_PROFIT_NAME;
                labelImage = application.getImage("takeprofit");
            }else{
                labelString = rendererDelegator.ORDER_NAME;
                labelImage = application.getImage("ordine");
            }
            
            JLabel orderTypeLbl = new JLabel(labelString);
            orderTypeLbl.setIcon(labelImage);
            orderTypeLbl.setForeground(fgColor);
            panel4.add("North", orderTypeLbl);
            panel4.add("Center", panel3);
            panel4.setBackground(bgColor);
            
            orderEntryPanel.add("North",panel4);
        }
        
        JPanel panel2 = new JPanel();
        panel2.setBackground(bgColor);
        orderEntryPanel.add("Center",panel2);
        
        return orderEntryPanel;
    }
    
    /**
     * Opens the edit panel for a tree node. A node whose parent is an OrderTreeNode is edited as a
     * child of that father; a node with any other parent is edited as a root-level order. A null
     * node or a node without a parent does nothing. The cast runs before the checks, so node must
     * be an OrderTreeNode or null.
     */
    protected void modifyOrder(TreeNode node){
        TreeNode parent = (node != null ? node.getParent() : null);
        OrderTreeNode child = (OrderTreeNode)node;
        
        if(node != null && parent != null){
            if(parent instanceof OrderTreeNode){
                OrderTreeNode father = (OrderTreeNode)parent;
                
                addModifyOrderPanel(child, father);
                
            }else{
                addModifyOrderPanel(child, null);
            }
        }
    }
    
    /**
     * Opens the entry panel for type once checkNodeSelection returns a node. A selected
     * OrderTreeNode becomes the father; any other returned node gives a root-level panel.
     */
    protected void performOrder(int type){
        DefaultMutableTreeNode node = checkNodeSelection(type);
        
        if(node != null){
            if(node instanceof OrderTreeNode){
                addOrderPanel(type, (OrderTreeNode)node);
                
            }else{
                addOrderPanel(type, null);
            }
        }
    }
    
    /**
     * Decides whether an entry panel for type may open on the current selection, and returns that
     * node or null after telling the user why. A selection that is not an OrderTreeNode counts as
     * the root: only ORDER_TYPE is allowed there, and only take profit or stop loss is allowed
     * under an order. With nothing selected, the method returns null for ORDER_TYPE, so
     * performOrder opens nothing.
     */
    protected DefaultMutableTreeNode checkNodeSelection(int type){
        
        if(stockInstrumentId == null){
            application.showMessageDialog("Selezionare prima uno strumento con il drag & drop", "ATTENZIONE", new Dimension(200,80));
            return null;
        }
        
        DefaultMutableTreeNode node = dynamicTree.getSelectedOrderNode();
        OrderTreeNode node1 = null;
        if(node != null && node instanceof OrderTreeNode){
            node1 = (OrderTreeNode)node;
        }
        
        
        //node indica la root
        boolean enableOrderType = (node1 == null);
        
        if(type == ORDER_TYPE && !enableOrderType){
            application.showMessageDialog("All'ordine selezionato possono essere aggiunti solo un take profit e uno stop loss", "ATTENZIONE", new Dimension(220,80));
            return null;
        }
        
        if(type != ORDER_TYPE && enableOrderType){
            application.showMessageDialog("Alla radice dell'albero possono essere aggiunti solo ordini generici", "ATTENZIONE", new Dimension(220,80));
            return null;
        }
        
        // With no panel open, the node is returned at once. Otherwise the user must confirm
        // discarding the order that is shown but not yet added.
        if(actualOrderType < 0) return node;
        boolean result = application.showOptionDialog(this, "L'ordine visualizzato non \u00c3\u00a8 stato aggiunto all'albero, quindi non verr\u00c3\u00a0 salvato. Vuoi cancellarlo?",
                "ATTENZIONE", new Dimension(220,80));
        
        if(result) return node;
        return null;
    }
    
    /**
     * Rechecks the tree just before a node is added. The instrument must be loaded and the type
     * allowed at the selection, with the same rules as checkNodeSelection. The selection must be
     * at depth 1 or less and be the same father as when the panel opened, unless the user
     * confirms. There must also be room for another child.
     */
    protected boolean checkNodeInsert(int type){
        
        if(stockInstrumentId == null){
            application.showMessageDialog("Selezionare prima uno strumento con il drag & drop", "ATTENZIONE");
            return false;
        }
        
        DefaultMutableTreeNode node = dynamicTree.getSelectedOrderNode();
        OrderTreeNode node1 = null;
        
        if(node != null && node instanceof OrderTreeNode){
            node1 = (OrderTreeNode)node;
        }
        
        boolean enableOrderType = (node1 == null);
        
        if(type == ORDER_TYPE && !enableOrderType){
            application.showMessageDialog("All'ordine selezionato possono essere aggiunti solo un take profit e uno stop loss", "ATTENZIONE", new Dimension(220,80));
            return false;
        }
        
        if(type != ORDER_TYPE && enableOrderType){
            application.showMessageDialog("Alla radice dell'albero possono essere aggiunti solo ordini generici", "ATTENZIONE", new Dimension(220,80));
            return false;
        }
        
        // Depth is counted from the root. Only the root (0) or a top-level order (1) can take
        // children; a node under a take profit would be at depth 3 and is refused.
        int depth = node.getLevel();
        if(depth > 1){
            application.showMessageDialog("La gerarchia degli ordini non pu\u00c3\u00b2 avere pi\u00c3\u00b9 di 2 livelli di profondit\u00c3\u00a0", "ATTENZIONE", new Dimension(200,80));
            
            return false;
        }
        
        // The selection may have changed since the panel opened. Adding under a different order
        // needs the user's confirmation.
        if(node1 != null && !node1.equals(oldSelectedNode)){
            boolean result = application.showOptionDialog(this,
                    "L'ordine principale selezionato non \u00c3\u00a8 quello selezionato inizialmente. Questo pu\u00c3\u00b2 rendere la gerarchia degli ordini non coerente. Vuoi procedere lo stesso?",
                    "ATTENZIONE", new Dimension(300,100));
            if(!result) return false;
        }
        
        // The count includes every child, leaf or not. The limit is 2 at the root and 3 elsewhere,
        // so a root with 2 children refuses a third, and an order with 3 children refuses a
        // fourth.
        int count = 0;
        Enumeration e = node.children();
        while(e.hasMoreElements()){
            count ++;
            e.nextElement();
        }
        
        int limit = 3;
        
        if( node.isRoot()) limit = 2;
        
        if(count < limit){
            return true;
        }
        
        application.showMessageDialog("Non \u00c3\u00a8 possibile collegare pi\u00c3\u00b9 di 2 ordini ad un ordine principale", "ATTENZIONE", new Dimension(200,80));
        
        return false;
    }
    
    
    /**
     * Reads the current entry panel into a new OrderTreeNode named orderName with type orderType,
     * or returns null after showing a message. Field checks and the rules below throw
     * ApplicationException, and the catch maps known codes to messages. The node is not added to
     * the tree here; the add handler does that.
     */
    public OrderTreeNode checkOrderParam(String orderName, int orderType){
        OrderTreeNode result = null;
        try{
            if(stockInstrumentId == null || stockTrading == null){
                return null;
            }
            
            
            int quantity = 0;
            double price = 0;
            double trigPrice = 0;
            
            // check() validates each field against its own limits. Quantity is always read; price,
            // date and trigger are checked only when their fields are enabled. An empty trigger or
            // price counts as 0.
            quantityField.check();
            quantity = quantityField.getNumber().intValue();
            
            if(priceField.isEnabled()){
                priceField.check();
                price = (priceField.getNumber() == null? 0 : priceField.getNumber().doubleValue());
            }
            
            if(timeField.isEnabled()){
                timeField.check();
            }
            
            if(conditionPrcField.isEnabled()){
                conditionPrcField.check();
                Number prc = conditionPrcField.getNumber();
                if(prc != null){
                    trigPrice = prc.doubleValue();
                }
            }
            
            String trigParameter = null;
            String trigDBParameter = null;
            // Maps the combo index to a code. With condOrderParam the first entry is none, so
            // index 0 leaves no condition and index i takes element i-1; the child lists have no
            // none entry and map directly. trigParameter keeps the displayed text and
            // trigDBParameter the code.
            int index = conditionalCombo.getSelectedIndex();
            if(actualConditions == condOrderParam){
                if(index != 0){
                    trigParameter = (String)conditionalCombo.getSelectedItem();
                    trigDBParameter = (String)actualConditions.elementAt(index-1);
                }
            }else{
                trigParameter = (String)conditionalCombo.getSelectedItem();
                trigDBParameter = (String)actualConditions.elementAt(index);
            }
            
            // A condition needs a nonzero trigger price, and a trigger price needs a condition.
            // For example, choosing a condition with an empty price gives 0 and throws 668007.
            if(trigParameter != null && trigPrice == 0){
                ApplicationException exception  = new ApplicationException(668007L);
                
                throw exception;
            }
            
            if(trigParameter == null && trigPrice != 0){
                ApplicationException exception  = new ApplicationException(668006L);
                
                throw exception;
            }
            
            
            // The trigger instrument comes from the symbol typed in the condition row, trimmed and
            // upper-cased; an empty field falls back to the loaded instrument. An unknown symbol
            // throws 666702 with the typed text.
            String temp = coditionItem.getText();
            DataI trigAnag = null;
            if(temp != null && temp.length() > 0){
                trigAnag = application.getStockAnagManager().getRowAnagFromSymbol(temp.trim().toUpperCase());
            }else{
                trigAnag = anag;
            }
            
            if(trigAnag == null){
                ApplicationException exception = new ApplicationException(666702L, new Object[]{temp});
                
                throw exception;
            }
            String trigSymbol = (String)trigAnag.getFieldValue(1);
            String trigInstrument = (String)trigAnag.getFieldValue(0);
            
            String quantityParameter = null;
            // Index 0 is the blank entry (no quantity parameter); index i maps to
            // getNoVisQuantityParameters()[i-1].
            index = quantityCombo.getSelectedIndex();
            if(index != 0){
                quantityParameter = stockTrading.getNoVisQuantityParameters()[index-1];
            }
            
            // Price rules by code: ECO and MTL need a zero price, and every other code needs a
            // nonzero one. MTL also cannot be combined with a quantity code other than empty or
            // "none". For example, MTL with a price of 12.5 throws 666909.
            String priceParameter = stockTrading.getPriceParameters()[priceCombo.getSelectedIndex()];
            
            if(!priceParameter.equals("ECO") && !priceParameter.equals("MTL") && price == 0){
                ApplicationException exception = new ApplicationException(666908L, new Object[]{"Prezzo"});
                
                throw exception;
                
            }
            
            if(priceParameter.equals("ECO") && price != 0){
                ApplicationException exception = new ApplicationException(666909L, new Object[]{"Prezzo"});
                
                throw exception;
                
            }
            
            if(priceParameter.equals("MTL") && price != 0){
                ApplicationException exception = new ApplicationException(666909L, new Object[]{"Prezzo"});
                
                throw exception;
                
            }
            
            if( (quantityParameter != null && !quantityParameter.equals("") && ! quantityParameter.equals("none"))
                && priceParameter.equals("MTL")){
                throw new ApplicationException(668016L);
                
            }
            
            // The sign comes from the combo index: 0 gives "compra", anything else "vendi".
            String sign = (signCombo.getSelectedIndex() == 0? "compra" : "vendi");
            
            return new OrderTreeNode(orderName, dynamicTree.getModel(),
                    orderType,
                    trigParameter,trigDBParameter,new Double(trigPrice),
                    trigSymbol, trigInstrument,
                    sign, new Integer(quantity), quantityParameter,
                    new Double(price), priceParameter );
            
        }catch(ApplicationException e){
            // Codes 666908, 666907 and 666903 produce the message that names the field from the
            // first error parameter. 666909, 666900, 666902, 666702 and 668016 have their own
            // messages. Any other code, including 668006 and 668007 thrown above, goes to
            // handleException.
            String text = null;
            if(e.getErrorCode() != 666908L && e.getErrorCode() != 666907L && e.getErrorCode() != 666903L){
                if(e.getErrorCode() == 666909L){
                    text = "Il parametro di prezzo non e' compatibile con il prezzo";
                    
                    application.showMessageDialog(text, "Errore");
                }else if(e.getErrorCode() == 666900L){
                    text = "Data non corretta, le date accettate sono gg/mm/aa";
                    
                    application.showMessageDialog(text, "Errore");
                    
                }else if(e.getErrorCode() == 666902L){
                    text = "Non e' possibile inserire una data precedente ad oggi";
                    
                    application.showMessageDialog(text, "Errore");
                    
                }else if(e.getErrorCode() == 666702L){
                    text = "Lo strumento " + e.getErrorParameters()[0] + " non esite";
                    
                    application.showMessageDialog(text, "Errore");
                    
                }else if(e.getErrorCode() == 668016L){
                    
                    application.showMessageDialog(application.getResourceString("MTL_NOT_COMPATIBLE_WARNING"),
                                                 application.getResourceString("WARNING_LABEL"), new Dimension(300, 90));
                    
                }else{
                    application.handleException(e);
                }
            }else{
                text = "Nella casella " + e.getErrorParameters()[0] + " devi inserire un valore corretto";
                
                application.showMessageDialog(text, "Errore");
            }
            
        }
        
        return null;
    }
    
    /**
     * Applies the same reading and rules as checkOrderParam, but writes the values into the given
     * node instead of creating one, and returns it. The setters run only after every check has
     * passed, so a failed check leaves the node unchanged and returns null.
     */
    public OrderTreeNode checkModifyOrderParam(OrderTreeNode node){
        
        try{
            if(stockInstrumentId == null || stockTrading == null){
                return null;
            }
            
            
            int quantity = 0;
            double price = 0;
            double trigPrice = 0;
            
            quantityField.check();
            quantity = quantityField.getNumber().intValue();
            
            if(priceField.isEnabled()){
                priceField.check();
                price = (priceField.getNumber() == null? 0 : priceField.getNumber().doubleValue());
            }
            
            if(timeField.isEnabled()){
                timeField.check();
            }
            
            if(conditionPrcField.isEnabled()){
                conditionPrcField.check();
                Number prc = conditionPrcField.getNumber();
                if(prc != null){
                    trigPrice = prc.doubleValue();
                }
            }
            
            String trigParameter = null;
            String trigDBParameter = null;
            int index = conditionalCombo.getSelectedIndex();
            if(actualConditions == condOrderParam){
                if(index != 0){
                    trigParameter = (String)conditionalCombo.getSelectedItem();
                    trigDBParameter = (String)actualConditions.elementAt(index-1);
                }
            }else{
                trigParameter = (String)conditionalCombo.getSelectedItem();
                trigDBParameter = (String)actualConditions.elementAt(index);
            }
            
            if(trigParameter != null && trigPrice == 0){
                ApplicationException exception  = new ApplicationException(668007L);
                
                throw exception;
            }
            
            if(trigParameter == null && trigPrice != 0){
                ApplicationException exception  = new ApplicationException(668006L);
                
                throw exception;
            }
            
            
            String temp = coditionItem.getText();
            DataI trigAnag = null;
            if(temp != null && temp.length() > 0){
                trigAnag = application.getStockAnagManager().getRowAnagFromSymbol(temp.trim().toUpperCase());
            }else{
                trigAnag = anag;
            }
            
            if(trigAnag == null){
                ApplicationException exception = new ApplicationException(666702L, new Object[]{temp});
                
                throw exception;
            }
            String trigSymbol = (String)trigAnag.getFieldValue(1);
            String trigInstrument = (String)trigAnag.getFieldValue(0);
            
            String quantityParameter = null;
            index = quantityCombo.getSelectedIndex();
            if(index != 0){
                quantityParameter = stockTrading.getNoVisQuantityParameters()[index-1];
            }
            
            String priceParameter = stockTrading.getPriceParameters()[priceCombo.getSelectedIndex()];
            
            if(!priceParameter.equals("ECO") && !priceParameter.equals("MTL") && price == 0){
                ApplicationException exception = new ApplicationException(666908L, new Object[]{"Prezzo"});
                
                throw exception;
                
            }
            
            if(priceParameter.equals("ECO") && price != 0){
                ApplicationException exception = new ApplicationException(666909L, new Object[]{"Prezzo"});
                
                throw exception;
                
            }
            
            if(priceParameter.equals("MTL") && price != 0){
                ApplicationException exception = new ApplicationException(666909L, new Object[]{"Prezzo"});
                
                throw exception;
            }
            
            if( (quantityParameter != null && !quantityParameter.equals("") && ! quantityParameter.equals("none"))
                && priceParameter.equals("MTL")){
                throw new ApplicationException(668016L);
                
            }
            
            String sign = (signCombo.getSelectedIndex() == 0? "compra" : "vendi");
            
            // Both the displayed condition text and its code are stored, so a later edit panel can
            // reselect the text while the send step uses the code.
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
            
        }catch(ApplicationException e){
            String text = null;
            if(e.getErrorCode() != 666908L && e.getErrorCode() != 666907L && e.getErrorCode() != 666903L){
                if(e.getErrorCode() == 666909L){
                    text = "Il parametro di prezzo non e' compatibile con il prezzo";
                    
                    application.showMessageDialog(text, "Errore");
                }else if(e.getErrorCode() == 666900L){
                    text = "Data non corretta, le date accettate sono gg/mm/aa";
                    
                    application.showMessageDialog(text, "Errore");
                    
                }else if(e.getErrorCode() == 666902L){
                    text = "Non e' possibile inserire una data precedente ad oggi";
                    
                    application.showMessageDialog(text, "Errore");
                    
                }else if(e.getErrorCode() == 666702L){
                    text = "Lo strumento " + e.getErrorParameters()[0] + " non esite";
                    
                    application.showMessageDialog(text, "Errore");
                }else if(e.getErrorCode() == 668016L){
                    
                    application.showMessageDialog(application.getResourceString("MTL_NOT_COMPATIBLE_WARNING"),
                                                 application.getResourceString("WARNING_LABEL"), new Dimension(300, 90));
                    
                }else{
                    application.handleException(e);
                }
            }else{
                text = "Nella casella " + e.getErrorParameters()[0] + " devi inserire un valore corretto";
                
                application.showMessageDialog(text, "Errore");
            }
            
        }
        
        return null;
    }
    
    /*
     *Initialize objects to send to server
     */
    protected synchronized void treeParse(){
        // A row count of one or less is treated as an empty tree and only shows a message.
        if(dynamicTree.getRowCount() > 1){
            
            // Server time and the last round trip are passed along to the verify call.
            Long time = application.getPerfomanceManager().getServerTime();
            Long rt = application.getPerfomanceManager().getLastRoundTrip();
            
            DefaultMutableTreeNode root = dynamicTree.getRootNode();
            
            Hashtable orders = new Hashtable();
            Vector verifyOrders = new Vector();
            Vector verifyFather = new Vector();
            
            // verifyOrders and verifyFather are filled in step, so index i holds an order and its
            // father (the root for top-level orders).
            initOrdersTable(orders, root, verifyOrders, verifyFather);
            
            if(checkHierarchy(orders, root)){
                OrderEntryVerify verifyArray[] = new OrderEntryVerify[verifyOrders.size()];
                Date validity = timeField.getDate();
                // Combo indexes map straight onto getTimeParameters() and getAccounts() because
                // addItem fills both combos one item per array entry.
                int index = timeCombo.getSelectedIndex();
                String validityParam = stockTrading.getTimeParameters()[index];
                
                index = accountsCombo.getSelectedIndex();
                String account = stockTrading.getAccounts()[index];
                
                for(int i=0; i<verifyOrders.size(); i++){
                    
                    OrderTreeNode node = (OrderTreeNode)verifyOrders.elementAt(i);
                    
                    // Each order is sent for the loaded instrument, with "C" for "compra" and "V"
                    // otherwise, and with the shared validity date and time code. Its trigger
                    // instrument may differ from the loaded instrument.
                    verifyArray[i] = new OrderEntryVerify(stockInstrumentId, (node.getSign().equalsIgnoreCase("compra")? "C" : "V"),
                                                         node.getQuantity().longValue(), node.getPrice().doubleValue(),
                                                         validity , node.getQuantityParam(), node.getPriceParam(),
                                                         validityParam, null, 0L, node.getTrigerPrice().doubleValue(),
                                                         node.getTrigerDBParam(), account, node.getTrigerInstrument(),
                                                         null,null,null,null,"0", "STCON");
                }
                
                String tah = (tahCombo.getSelectedItem().equals("NEG")? "0" : "2");
                
                VerifyOrderResult[] results = application.getOrderEntryManager().verifyMultipleOrders(this,anag, verifyArray, tah, time, rt);
                // results is read in the same order as verifyArray, so result j belongs to
                // verifyOrders element j. A null result ends the send without changing the tree.
                if(results != null){
                    for(int j=0; j<results.length; j++){
                        OrderTreeNode node = (OrderTreeNode)verifyOrders.elementAt(j);
                        node.setOrderId(results[j].getOrderId());
                        node.setOrderNum(results[j].getOrderNumber());
                    }
                    
                    // Each row pairs an order id with its link. For a child, the link is the
                    // father's id. For a top-level order, it is the negated id of the other
                    // top-level order when there are two, and null otherwise. For example,
                    // top-level orders 5 and 7 give rows (5, -7) and (7, -5), and a take profit 9
                    // under 5 gives (9, 5).
                    Number[][] orderNums = new Number[results.length][2];
                    
                    for(int j=0; j<results.length; j++){
                        OrderTreeNode node = (OrderTreeNode)verifyOrders.elementAt(j);
                        Object obj = verifyFather.elementAt(j);
                        if(obj instanceof OrderTreeNode){
                            OrderTreeNode father = (OrderTreeNode)obj;
                            orderNums[j][0] = node.getOrderId();
                            orderNums[j][1] = father.getOrderId();
                            
                        }else{
                            orderNums[j][0] = node.getOrderId();
                            Vector vect = (Vector)orders.get(obj);
                            if(vect.size() > 1){
                                OrderTreeNode node2 = null;
                                if(vect.elementAt(0).equals(node)){
                                    node2 = (OrderTreeNode)vect.elementAt(1);
                                }else{
                                    node2 = (OrderTreeNode)vect.elementAt(0);
                                }
                                orderNums[j][1] = new Long(0-node2.getOrderId().longValue());
                            }else{
                                orderNums[j][1] = null;
                            }
                        }
                    }
                    
                    // The alias is field 1 of the loaded instrument followed by the current time
                    // in the application's month-time format.
                    Date d = new Date(System.currentTimeMillis());
                    String date = application.getMonthTimeFormat().format(d);
                    String alias = ""+anag.getFieldValue(1) +" "+date;
                    boolean insert = application.getOrderEntryManager().insertMultipleOrders(orderNums, alias);
                    
                    // Only a successful insert clears the tree and the open panel; after a failed
                    // one the tree stays and can be sent again.
                    if(insert){
                        dynamicTree.clear();
                        if(actualOrderType != -1){
                            removeOrderPanel();
                            actualOrderType = -1;
                            oldSelectedNode = null;
                            actualConditions = null;
                        }
                    }
                }
            }
        }else{
            application.showMessageDialog("Nell'albero non \u00c3\u00a8 stato inserito nessun ordine", "ATTENZIONE");
        }
    }
    
    /**
     * Depth-first walk from father. Each non-leaf child is taken as an order, appended to
     * verifyOrders with father appended to verifyFather, and then walked in turn; leaf children
     * are skipped. orders maps a node to the vector of its order children and has no entry for a
     * node without any, which checkHierarchy reads as a valid end.
     */
    protected void initOrdersTable(Hashtable orders,DefaultMutableTreeNode father,
                                                Vector verifyOrders, Vector verifyFather){
        
        Enumeration e = father.children();
        Vector vector = new Vector();
        while(e.hasMoreElements()){
            DefaultMutableTreeNode node = (DefaultMutableTreeNode)e.nextElement();
            if(!node.isLeaf()){
                vector.add(node);
                verifyOrders.add(node);
                verifyFather.add(father);
                
                initOrdersTable(orders, node, verifyOrders, verifyFather);
            }
        }
        
        if(vector.size() > 0){
            orders.put(father, vector);
        }
    }
    
    /**
     * Validates orders recursively from father down and returns false after the first message.
     * Each parent may have at most two order children, and each child's sign must differ from an
     * order father's sign. Two siblings must also pass checkBrothersCondition and are both
     * descended into. A single child under an order is accepted without going deeper, while a
     * single child under the root is checked further.
     */
    protected boolean checkHierarchy(Hashtable orders,DefaultMutableTreeNode father){
        Vector children = (Vector)orders.get(father);
        
        if(children == null){
            return true;
        }
        
        if(children != null && children.size() > 1 ){
            if(children.size() > 2){
                application.showMessageDialog("Gli ordini non posssono essere + di 2", "ERRORE");
                return false;
            }
            OrderTreeNode node1 = (OrderTreeNode)children.elementAt(0);
            OrderTreeNode node2 = (OrderTreeNode)children.elementAt(1);
            
            // The sign rule applies only when father is an order; two top-level orders under the
            // root may share a sign.
            if(father instanceof OrderTreeNode){
                OrderTreeNode orderNode = (OrderTreeNode)father;
                String fatherSign = orderNode.getSign();
                
                if(fatherSign.equals(node1.getSign())){
                    application.showMessageDialog("Il segno dell'ordine " + orderNode.getNodeID() + " non \u00c3\u00a8 diverso dal segno dell'ordine "
                    + node1.getNodeID(), "ATTENZIONE");
                    return false;
                }
                if(fatherSign.equals(node2.getSign())){
                    application.showMessageDialog("Il segno dell'ordine " + orderNode.getNodeID() + " non \u00c3\u00a8 diverso dal segno dell'ordine "
                    + node2.getNodeID(), "ATTENZIONE");
                    return false;
                }
            }
            
            if(checkBrothersCondition(node1, node2)){
                boolean result = checkHierarchy(orders,  node1);
                
                return result && checkHierarchy(orders, node2);
            }
            return false;
        }
        
        OrderTreeNode node = (OrderTreeNode)children.elementAt(0);
        if(father instanceof OrderTreeNode){
            OrderTreeNode orderNode = (OrderTreeNode)father;
            String fatherSign = orderNode.getSign();
            
            if(fatherSign.equals(node.getSign())){
                application.showMessageDialog("Il segno dell'ordine " + orderNode.getNodeID() + " non \u00c3\u00a8 diverso dal segno dell'ordine "
                + node.getNodeID(), "ATTENZIONE");
                return false;
            }
            return true;
        }else{
            return checkHierarchy(orders, node);
        }
    }
    
    /**
     * Checks that two orders linked to the same father form a valid pair. They may not be two stop
     * losses or two take profits. Both must be conditioned, on the same trigger instrument, with
     * the same first three characters of condition code. One code must come from each side, with
     * the lower trigger strictly below the upper.
     */
    protected boolean checkBrothersCondition(OrderTreeNode node1, OrderTreeNode node2){
        if( (node1.getOrderType() == STOP_LOOS_TYPE && node2.getOrderType() == STOP_LOOS_TYPE) ||
            (node1.getOrderType() == TAKE_PROFIT_TYPE && node2.getOrderType() == TAKE_PROFIT_TYPE) ){
                
            String typeName = (node1.getOrderType() == STOP_LOOS_TYPE ? "STOP LOSS" : "TAKE PROFIT");
            application.showMessageDialog("Non puoi collegare due " + typeName +" allo stesso ordine", "ATTENZIONE");
            return false;
        }
        
        String dBparam1 = node1.getTrigerDBParam();
        String dBparam2 = node2.getTrigerDBParam();
        
        if(dBparam1 != null && dBparam2 != null){
            
            if(!Objects.equals(node1.getTrigerInstrument(), node2.getTrigerInstrument())){
                application.showMessageDialog("Le condizioni degli ordini " + node1.getNodeID() + " e " + node2.getNodeID() +
                " devono far riferimento allo stesso strumento",
                "ERRORE", new Dimension(220,80));
                return false;
            }
            
            // substring(0,3) requires codes of at least three characters.
            String temp1 = dBparam1.substring(0,3);
            String temp2 = dBparam2.substring(0,3);
            
            if(!temp1.equals(temp2)){
                application.showMessageDialog("Gli ordini " + node1.getNodeID() + " e " + node2.getNodeID() +
                " devono avere lo stesso tipo di condizione",
                "ERRORE");
                return false;
            }
            
            Double maxCodition = null;
            Double minCodition = null;
            boolean errorSign = false;
            
            // A first code containing '0' is the upper trigger and must pair with a second code
            // containing '1', and vice versa. For example, node1 with a '0' code at 12.0 and node2
            // with a '1' code at 10.0 passes, since 10.0 < 12.0. Equal prices or two '0' codes
            // fail. indexOf scans the whole code, so a code holding both digits is read as the '0'
            // side. A first code with neither digit sets no error, and the pair is accepted.
            if( dBparam1.indexOf('0') >= 0){
                if(dBparam2.indexOf('1') >= 0){
                    maxCodition = node1.getTrigerPrice();
                    minCodition = node2.getTrigerPrice();
                    
                    if(minCodition < maxCodition){
                        return true;
                    }
                    
                    errorSign = true;
                    
                }else{
                    errorSign = true;
                }
            }else if( dBparam1.indexOf('1') >= 0){
                
                if(dBparam2.indexOf('0') >= 0){
                    minCodition = node1.getTrigerPrice();
                    maxCodition = node2.getTrigerPrice();
                    
                    if(minCodition < maxCodition){
                        return true;
                    }
                    
                    errorSign = true;
                    
                }else{
                    errorSign = true;
                }
            }
            
            if(errorSign){
                application.showMessageDialog("Gli ordini " + node1.getNodeID() + " e " + node2.getNodeID() +
                " hanno condizioni incompatibili",
                "ERRORE");
                return false;
            }
            
        }else{
            application.showMessageDialog("Gli ordini " + node1.getNodeID() + " e " + node2.getNodeID() +
            " devono essere entrambi condizionati",
            "ERRORE");
            return false;
        }
        
        return true;
    }
    
    /**
     * Replaces the left side with a fresh mainPanel that reuses upperPanel, toolbar and
     * buttonPanel around a new entry panel. The entry panel is root-level when node is null and a
     * child panel under node otherwise. Drop targets are then installed on the new orderEntryPanel
     * and the window is laid out again.
     */
    protected void addOrderPanel(int type, OrderTreeNode node) {
        splitPane.remove(mainPanel);
        
        mainPanel = new JPanel();
        mainPanel.setLayout(new java.awt.BorderLayout(0,0));
        mainPanel.setBackground(bgColor);
        
        JPanel panel = new JPanel();
        panel.setBackground(bgColor);
        panel.setLayout(new java.awt.BorderLayout());
        
        JPanel panel2 = GraphicUtil.createPanelWithInsets(new Insets(0,0,0,0));
        panel2.setLayout(new java.awt.BorderLayout(0,0));
        
        // buttonPanel is added before the entry panel is built; that order only affects the
        // BorderLayout regions, not the result.
        panel2.add("South", buttonPanel);
        if(node == null){
            panel2.add("Center", createOrderPanel(type, null));
        }else{
            panel2.add("Center", createOrderChildPanel(type, node, null));
        }
        
        panel.add("Center", panel2);
        panel.add("West", toolbar);
        
        mainPanel.setLayout(new BorderLayout());
        mainPanel.add("North", upperPanel);
        mainPanel.add("Center", panel);
        
        splitPane.setLeftComponent(mainPanel);
        
        // The minimum width drops to 405 px here, from 450 px at construction.
        Dimension minimumSize = new Dimension(405, 50);
        mainPanel.setMinimumSize(minimumSize);
        
        initDropTarget(orderEntryPanel);
        
        revalidate();
    }
    
    /**
     * Performs the same rebuild as addOrderPanel, but in edit mode. The type comes from the edited
     * child, and father decides between the root-level and child builders.
     */
    protected void addModifyOrderPanel(OrderTreeNode child, OrderTreeNode father) {
        int type = child.getOrderType();
        
        splitPane.remove(mainPanel);
        
        mainPanel = new JPanel();
        mainPanel.setLayout(new java.awt.BorderLayout(0,0));
        mainPanel.setBackground(bgColor);
        
        JPanel panel = new JPanel();
        panel.setBackground(bgColor);
        panel.setLayout(new java.awt.BorderLayout());
        
        JPanel panel2 = GraphicUtil.createPanelWithInsets(new Insets(0,0,0,0));
        panel2.setLayout(new java.awt.BorderLayout(0,0));
        
        panel2.add("South", buttonPanel);
        if(father == null){
            panel2.add("Center", createOrderPanel(type, child));
        }else{
            panel2.add("Center", createOrderChildPanel(type, father, child));
        }
        
        panel.add("Center", panel2);
        panel.add("West", toolbar);
        
        mainPanel.setLayout(new BorderLayout());
        mainPanel.add("North", upperPanel);
        mainPanel.add("Center", panel);
        
        splitPane.setLeftComponent(mainPanel);
        
        Dimension minimumSize = new Dimension(405, 50);
        mainPanel.setMinimumSize(minimumSize);
        
        initDropTarget(orderEntryPanel);
        
        revalidate();
    }
    
    /**
     * Rebuilds the left side with an empty filler in place of the entry panel. Callers reset
     * actualOrderType, oldSelectedNode and the other panel state themselves.
     */
    protected void removeOrderPanel(){
        splitPane.remove(mainPanel);
        
        mainPanel = new JPanel();
        mainPanel.setLayout(new java.awt.BorderLayout(0,0));
        mainPanel.setBackground(bgColor);
        
        JPanel panel = new JPanel();
        panel.setBackground(bgColor);
        panel.setLayout(new java.awt.BorderLayout());
        
        JPanel ordPanel = new JPanel();
        ordPanel.setBackground(bgColor);
        
        JPanel panel2 = GraphicUtil.createPanelWithInsets(new Insets(0,0,0,0));
        panel2.setLayout(new java.awt.BorderLayout(0,0));
        panel2.add("Center", ordPanel);
        panel2.add("South", buttonPanel);
        
        panel.add("Center", panel2);
        panel.add("West", toolbar);
        
        mainPanel.setLayout(new BorderLayout());
        mainPanel.add("North", upperPanel);
        mainPanel.add("Center", panel);
        
        splitPane.setLeftComponent(mainPanel);
        
        Dimension minimumSize = new Dimension(405, 50);
        mainPanel.setMinimumSize(minimumSize);
        
        initDropTarget(orderEntryPanel);
        
        revalidate();
    }
    
    /**
     * Handles a dropped or chosen instrument id while the condition row may be showing. With an
     * instrument already loaded, a known id sets the condition symbol if that field is enabled,
     * and only prints a notice if not. An unknown id, or no loaded instrument, goes to addItem. A
     * known id whose symbol is null changes nothing.
     */
    public void addConditionItem(String instrumentId) {
        String symbol;
        
        if(stockInstrumentId != null){
            
            DataI condData = application.getStockAnagManager().getRowAnagFromInstrumentId(instrumentId);
            
            if(condData != null){
                symbol = (String)condData.getFieldValue(1);
                if(symbol != null ){
                    if(coditionItem.isEnabled()){
                        coditionItem.setText(symbol);
                    }else{
                        System.out.println(" DROP bloccato ");
                    }
                }
            }else{
                addItem(instrumentId);
            }
        }else{
            addItem(instrumentId);
        }
    }
    
    /** Loads the given instrument into the window, clearing the order tree if confirmed. */
    public void addItem(String instrumentId) {
        
        // Loading the instrument that is already loaded does nothing; the id comparison ignores
        // case.
        if(stockInstrumentId != null && stockInstrumentId.equalsIgnoreCase(instrumentId)) return;
        
        // Changing instrument discards the tree after confirmation; declining leaves everything as
        // it was.
        if (dynamicTree.getRowCount() > 1){
            boolean go = application.showOptionDialog(this, "Cambiando strumento verr\u00c3\u00a0 cancellato tutto l\'albero. Continuare?", "ATTENZIONE", new Dimension(200,80));
            if(!go) return;
            
            dynamicTree.clear();
        }
        
        DataI data = application.getStockAnagManager().getRowAnagFromInstrumentId(instrumentId);
        
        String name = null;
        
        boolean showErrorMessage = true;
        
        // An unknown id shows nothing. Field 17 equal to "I" (any case) leaves the current state
        // alone and shows the error dialog.
        if(data != null){
            
            String sso = (String)data.getFieldValue(17);
            
            if(!sso.equalsIgnoreCase("I")){
                actualOrderType = -1;
                oldSelectedNode = null;
                showErrorMessage = false;
                stockInstrumentId = instrumentId;
                anag = data;
                name = (String)anag.getFieldValue(6);
                String symbol = (String)anag.getFieldValue(1);
                setTitle((name == null? "Ordini condizionati" : name));
                symbolField.setText((symbol == null? "" : symbol));
                
                // The tick decoder for the spin fields is built from the tick map chosen by field
                // 37, the clock manager, the row and the tick exceptions.
                String priceformatCode = (String)anag.getFieldValue(37);
                dynamicTickDecoder = new DynamicTickDecoder(application.getStockAnagManager().getTickMap(priceformatCode),
                                                     application.getClockManager(), anag,
                                                     application.getStockAnagManager().getTickExceptions());
                
                // Without trading data, the instrument is still loaded (id, title, symbol), but
                // the account and time combos revert to none and the error is shown.
                stockTrading = application.getOrderEntryManager().getStockTrading(instrumentId);
                
                if(stockTrading != null){
                    String[] accounts = stockTrading.getAccounts();
                    String[] accountsDesc = application.getUserManager().getDescFromTradeIds(accounts);
                    
                    // Accounts are shown by description when the user manager has one, otherwise
                    // by raw id, in the same order as getAccounts().
                    accountsCombo.removeAllItems();
                    if(accounts != null && accounts.length > 0){
                        for(int i=0; i<accounts.length; i++){
                            String temp = accountsDesc[i];
                            accountsCombo.addItem((temp != null? temp : accounts[i]) );
                        }
                    }
                    
                    String[] timeParam = stockTrading.getTimeParameters();
                    
                    // The time listener is detached while the combo is refilled, so selection
                    // changes caused by removeAllItems and addItem do not reach it.
                    timeCombo.removeActionListener(timeActionListener);
                    timeCombo.removeAllItems();
                    
                    if(timeParam != null && timeParam.length > 0){
                        for(int i=0; i<timeParam.length; i++){
                            String temp = application.getResourceString(timeParam[i]);
                            timeCombo.addItem((temp != null? temp : timeParam[i]) );
                        }
                    }
                    
                    timeCombo.addActionListener(timeActionListener);
                    
                    String[] conditionParam = stockTrading.getConditionalParameters();
                    
                    condOrderParam = new Vector();
                    condMinParam = new Vector();
                    condMaxParam = new Vector();
                    
                    // Only codes starting with TRD are kept, and each goes to condMaxParam if it
                    // contains '0', else to condMinParam. For example, codes TRD0 and TRD1 give
                    // condOrderParam [TRD0, TRD1], condMaxParam [TRD0] and condMinParam [TRD1].
                    for(int i=0; conditionParam != null && i<conditionParam.length; i++){
                        
                        if(conditionParam[i].startsWith("TRD")){
                            condOrderParam.add(conditionParam[i]);
                            if(conditionParam[i].indexOf('0') >= 0){
                                condMaxParam.add(conditionParam[i]);
                            }else{
                                condMinParam.add(conditionParam[i]);
                            }
                        }
                    }
                    
                    if(condOrderParam != null && condOrderParam.size() > 0){
                        isConditional = true;
                    }else{
                        isConditional = false;
                    }
                }else{
                    showErrorMessage = true;
                    
                    accountsCombo.removeAllItems();
                    accountsCombo.addItem("none");
                    
                    timeCombo.removeAllItems();
                    timeCombo.addItem("none");
                }
                // Closes any open entry panel. With actualOrderType set to -1 above, no panel
                // built for the previous instrument stays on screen.
                removeOrderPanel();
            }
            
            // Without trading data or a tradable row the error is shown; otherwise a warning
            // appears only when the instrument has no TRD codes.
            if(showErrorMessage) application.showMessageDialog("Il Titolo selezionato non \u00c3\u00a8 negoziabile", "ERRORE");
            else if(!isConditional) application.showMessageDialog("Non \u00c3\u00a8 possibile inserire delle strategie di ordini condizionati sul titolo selezionato",
            "ATTENZIONE", new Dimension(200,100));
        }
    }
    
    /**
     * Walks a component tree and gives each JComponent a new DropTarget. conditionalPanel and all
     * its descendants get conditionalDropListner; every other component gets the inherited
     * dropListner. The match is by identity with the current conditionalPanel, so only the
     * condition row now on screen is treated specially.
     */
    protected void initComponentChildren(Component[] components){
        for(int i=0; components!= null && i<components.length; i++){
            if(components[i] == conditionalPanel){
                if(components[i] instanceof javax.swing.JComponent){
                    JComponent comp = (JComponent)components[i];
                    DropTarget dropTarget = new DropTarget(comp,
                    accetableAction,
                    conditionalDropListner,
                    true);
                    comp.setDropTarget(dropTarget);
                }
                if(components[i] instanceof java.awt.Container){
                    Component[] children = ((java.awt.Container)components[i]).getComponents();
                    initConditionalComponentChildren(children);
                }
                
            }else{
                if(components[i] instanceof javax.swing.JComponent){
                    JComponent comp = (JComponent)components[i];
                    DropTarget dropTarget = new DropTarget(comp,
                    accetableAction,
                    dropListner,
                    true);
                    comp.setDropTarget(dropTarget);
                }
                if(components[i] instanceof java.awt.Container){
                    Component[] children = ((java.awt.Container)components[i]).getComponents();
                    initComponentChildren(children);
                }
            }
        }
    }
    
    /**
     * Installs conditionalDropListner on every JComponent under the condition row, recursing
     * through containers.
     */
    protected void initConditionalComponentChildren(Component[] components){
        for(int i=0; components!= null && i<components.length; i++){
            if(components[i] instanceof javax.swing.JComponent){
                JComponent comp = (JComponent)components[i];
                DropTarget dropTarget = new DropTarget(comp,
                accetableAction,
                conditionalDropListner,
                true);
                comp.setDropTarget(dropTarget);
            }
            if(components[i] instanceof java.awt.Container){
                Component[] children = ((java.awt.Container)components[i]).getComponents();
                initConditionalComponentChildren(children);
            }
        }
    }
    
    public String getHelpName(){
        return null;
    }
    
    public void setHighlighterEnabled(boolean flag, boolean mono){}
    
    public void reloadGraphics() {
    }
    
    public void onClose(){}
    
    /**
     * Drop listener for the condition row. It accepts every drag with the window's acceptable
     * action and, on drop, reads the string flavor as an instrument id.
     */
    public class DTConditionalListener implements DropTargetListener{
        public void dragEnter(DropTargetDragEvent event){
            event.acceptDrag(accetableAction);
        }
        
        public void dragExit(DropTargetEvent event){
        }
        
        public void dragOver(DropTargetDragEvent event){
            event.acceptDrag(accetableAction);
        }
        
        /**
         * Without a loaded instrument, the drop loads the id through addItem; otherwise
         * addConditionItem sets the condition's instrument. Non-string drops are rejected, and
         * read failures print the stack trace and reject the drop. After a completed drop the
         * cursor is restored and the window is shown.
         */
        public void drop(DropTargetDropEvent event){
            try{
                
                Transferable transferable = event.getTransferable();
                
                if(transferable.isDataFlavorSupported(DataFlavor.stringFlavor)){
                    setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                    event.acceptDrop(accetableAction);
                    String s = (String)transferable.getTransferData(DataFlavor.stringFlavor);
                    if(stockInstrumentId == null){
                        addItem(s);
                    }else{
                        addConditionItem(s);
                    }
                    
                    event.getDropTargetContext().dropComplete(true);
                    
                    setCursor(Cursor.getDefaultCursor());
                    show();
                } else{
                    event.rejectDrop();
                }
            } catch(IOException exception){
                exception.printStackTrace();
                System.err.println( "Exception" + exception.getMessage());
                event.rejectDrop();
                
            } catch(UnsupportedFlavorException ufException){
                ufException.printStackTrace();
                System.err.println( "Exception" + ufException.getMessage());
                event.rejectDrop();
            }
        }
        
        public void dropActionChanged(DropTargetDragEvent event){
            event.acceptDrag(accetableAction);
        }
    }
    
    /**
     * Tree action that opens the edit panel for the tree's selected node; setName relabels it
     * through Action.NAME.
     */
    public class ModifyNodeAction extends AbstractAction {
        public ModifyNodeAction(String name) {
            super(name);
        }
        
        public void setName(String newName) {
            putValue(javax.swing.Action.NAME, newName);
        }
        
        public void actionPerformed(ActionEvent e) {
            modifyOrder(dynamicTree.getSelectedOrderNode());
        }
    }
    
    /**
     * Prints the tree component through GraphicUtil.print, with the external frame as owner. A
     * clip offset by 10 px is set on the tree's graphics before printing and cleared afterwards.
     */
    public class PrintTreeAction extends AbstractAction {
        public PrintTreeAction(String name) {
            super(name);
        }
        
        public void setName(String newName) {
            putValue(javax.swing.Action.NAME, newName);
        }
        
        public void actionPerformed(ActionEvent e) {
            dynamicTree.getGraphics().setClip(10,10, dynamicTree.getWidth()+10,dynamicTree.getHeight()+10);
            GraphicUtil.print(application.getExternalFrame(), dynamicTree);
            dynamicTree.getGraphics().setClip(null);
        }
    }
}
