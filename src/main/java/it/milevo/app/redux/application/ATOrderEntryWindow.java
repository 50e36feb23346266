/*
 * Swing internal window for entering technical-analysis conditional orders on one instrument of a
 * chart window. Values picked on the chart arrive through write, the ATOrdersWriter entry point
 * registered with the chart's framedChart, and fill the first empty visible parameter field; a
 * popup of chart functions offers the same per field. Three flags, status, condStatus1 and
 * condStatus2, decide whether one order or a linked pair is shown and whether each condition block
 * has one or two comparisons; the toggle actions rebuild panels around lazily created, reused
 * components so typed values survive. trade validates the form, turns the fields into condition
 * XML through getXmlConditions, verifies one or two orders and inserts them under a strategy
 * alias.
 */
package it.milevo.app.redux.application;

import it.milevo.app.charting.application.ATOrdersWriter;
import it.milevo.app.redux.application.bean.StockTrading;
import it.milevo.app.redux.application.sharedobject.ApplicationException;
import it.milevo.app.redux.awt.GraphicUtil;
import it.milevo.app.redux.awt.RoundComboBox;
import it.milevo.app.redux.awt.RoundNumberField;
import it.milevo.app.redux.awt.RoundTextField;
import it.milevo.app.redux.awt.SpinNumberField;
import it.milevo.app.redux.awt.ui.RoundButtonUI;
import it.milevo.app.redux.data.DataI;
import it.milevo.app.redux.sharedobjects.OrderEntryVerify;
import it.milevo.app.redux.sharedobjects.VerifyOrderResult;
import it.milevo.app.redux.util.DynamicTickDecoder;
import it.milevo.app.tradingsystem.conditions.Condition;
import it.milevo.app.tradingsystem.conditions.ConditionGroup;
import it.milevo.app.tradingsystem.conditions.XmlConditionsTools;
import it.milevo.app.tradingsystem.historical.HistoricalConditionHelper;
import it.milevo.app.tradingsystem.historical.TechIndicatorCondition;
import it.milevo.util.JNLPUtil;
import it.milevo.util.bro.BrowserLauncher;
import it.milevo.util.logging.LoggingService;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.net.MalformedURLException;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTextField;
import javax.swing.plaf.basic.BasicComboBoxRenderer;

public class ATOrderEntryWindow extends InternalWindow implements ATOrdersWriter {

    /**
     * Placeholder item put into the validity and account combos when they would otherwise be
     * empty; trade compares the selected item with it by equals and stops with a warning instead
     * of sending an order.
     */
    public final String EMPTY_ITEM = "none";

    /**
     * Localized label of the second validity choice, read once in the constructor; it is added to
     * timeCombo as an item and the time combo listener compares the selection with it by equals,
     * so both uses must see this same string.
     */
    public String VSO ;


    //
    // Static states
    //

    public static final int EXPAND_STATUS = 1;

    /**
     * Values of status, condStatus1 and condStatus2: REDUX_STATUS (0) selects the single layout,
     * EXPAND_STATUS (1) the double one. The constructor starts all three reduced.
     */
    public static final int REDUX_STATUS = 0;

    //
    // Protected common members
    //

    protected IWChartWindow ownerChart;

    protected Color red;

    protected Color green;

    protected Color bgColor;

    protected Color bg1;

    protected Color confBgColor;

    protected Color fgColor;

    protected Color confFgColor;

    protected Font df;

    protected String instrumentId;

    /**
     * Instrument record looked up from instrumentId. Its numbered fields are read throughout: 37
     * selects the tick map, 6 goes into the title, 9 is the price spinner step and drives write's
     * formatting, 18 feeds the VSO time limit and 1 starts the default alias.
     */
    protected DataI anag;

    /**
     * Trading parameters for the instrument; may be null, in which case the combos keep only
     * placeholder or blank items and trade stops at its first check with CODE2_WARNING.
     */
    protected StockTrading stockTrading;


    /**
     * Strategy name typed by the user; created once in createExpandPanel and reused on every
     * rebuild, so its text survives expand and collapse. When left blank, trade builds a default
     * alias instead.
     */
    protected RoundTextField nameField;

    //
    // Protected common GUI items
    //

    protected RoundTextField param1Field;

    /**
     * Fields 1 and 2 are compared by conditionCombo1, 3 and 4 by conditionCombo2 (first order), 5
     * and 6 by conditionCombo3, 7 and 8 by conditionCombo4 (second order). Each field is created
     * the first time a panel needs it, so it stays null until its block has been shown once.
     */
    protected RoundTextField param2Field;

    protected RoundTextField param3Field;

    protected RoundTextField param4Field;

    protected RoundTextField param5Field;

    protected RoundTextField param6Field;

    protected RoundTextField param7Field;

    protected RoundTextField param8Field;

    /**
     * One button per parameter field, each opening the shared listPopup with itself as invoker;
     * MenuActionListener uses that identity to decide which field receives the chosen item.
     */
    protected JButton list1Btn;

    protected JButton list2Btn;

    protected JButton list3Btn;

    protected JButton list4Btn;

    protected JButton list5Btn;

    protected JButton list6Btn;

    protected JButton list7Btn;

    protected JButton list8Btn;

    protected JButton helpButton;

    /**
     * Toggle buttons recreated with each panel build: 1 and 2 switch the first condition block, 3
     * and 4 the second, and 5 the whole window between one order and two.
     */
    protected JButton expButton1;

    protected JButton expButton2;

    protected JButton expButton3;

    protected JButton expButton4;

    protected JButton expButton5;

    /**
     * Time text for the VSO validity. The time combo listener fills or clears it, trade parses it
     * with the VSO format, and it must be blank when the first validity item is selected.
     */
    protected RoundTextField timeField;

    protected RoundNumberField priceField;

    protected SpinNumberField snfPrice;

    protected RoundNumberField quantityField;

    protected SpinNumberField snfQuantity;

    protected RoundNumberField priceField2;

    protected SpinNumberField snfPrice2;

    /**
     * Shared by both price spinners; built in the constructor from the tick map chosen by anag
     * field 37, the clock manager and the tick exceptions.
     */
    protected DynamicTickDecoder dynamicTickDecoder;

    /**
     * Items follow getPriceParameters in the same order with no blank entry, so trade reads the
     * price parameter at the selected index directly.
     */
    protected RoundComboBox priceCombo;

    /**
     * Its first item is a blank string, so selected index i maps to entry i - 1 of
     * getNoVisQuantityParameters and index 0 means no quantity parameter at all.
     */
    protected RoundComboBox quantityCombo;

    protected RoundComboBox priceCombo2;

    protected RoundComboBox timeCombo;

    protected RoundComboBox conditionCombo1;

    protected RoundComboBox conditionCombo2;

    protected RoundComboBox conditionCombo3;

    protected RoundComboBox conditionCombo4;

    /**
     * Holds account descriptions in the same order as accountsId; trade uses the selected index
     * straight into getAccounts, so the two orders must stay aligned.
     */
    protected RoundComboBox accountCombo;

    protected RoundComboBox signCombo;

    /**
     * Index 0 (AND) makes the first block's two comparisons an AND group and index 1 an OR group;
     * operatorCombo2 does the same for the second block.
     */
    protected RoundComboBox operatorCombo;

    protected RoundComboBox operatorCombo2;

    /**
     * Read-only side shown for the second order, kept opposite to signCombo: index 0 in signCombo
     * shows sellStr here, index 1 shows buyStr. Recreated by every createMainPanel2 call and null
     * before the first expand.
     */
    protected JLabel signLabel;

    protected String[] accountsId;

    /**
     * One popup shared by all eight list buttons; its items are rebuilt each time it opens.
     */
    protected JPopupMenu listPopup;

    protected String buyStr;

    protected String sellStr;


    protected JButton goBtn;

    protected JButton btnCancel;

    protected JButton btnReset;

    protected JPanel centralPanel;

    protected JPanel conditionalPanel;

    protected JPanel centralPanel2;

    protected JPanel conditionalPanel2;

    protected JPanel accountPanel;

    protected JPanel upperPanel;

    protected JPanel orderPanel;

    protected JPanel orderPanel2;

    protected JPanel ordineAtPanel;

    protected JPanel ordineAtPanel2;

    protected JPanel ordineAtPanel3;


    protected JPanel expandPanel;

    protected JPanel pName;

    protected JPanel buttonPanel;

    protected JPanel mainPanel;



    //
    //  Protected members
    //

    protected Date today;

    protected Date tomorrow;

    /**
     * Whether the first order's condition has two comparisons. It picks the panel
     * createCentralPanel builds, lets write fill fields 3 and 4, and makes getXmlConditions(0)
     * require them.
     */
    protected int condStatus1;

    /**
     * Same as condStatus1 for the second order's block; actionExpandRedux resets it to reduced
     * whenever the second order is hidden.
     */
    protected int condStatus2;

    /**
     * Whether the second, linked order is shown; trade sizes its verify array as 2 or 1 from it
     * and write may fill fields 5 to 8 only while it is expanded.
     */
    protected int status;

    /**
     * Builds the TechIndicatorCondition objects from parameter text, frame and comparison symbol
     * in getXmlConditions.
     */
    protected HistoricalConditionHelper xmlHelper;

    /**
     * Number format taken from the instrument record; write uses it for values with a fractional
     * step, checkIsaNumber to parse and reformat typed numbers.
     */
    protected NumberFormat decimalFormat;


    /**
     * Builds the window for one instrument of a chart. Order matters: data, colours and the tick
     * decoder are read before any panel is built because the builders use them, and the window
     * registers itself as the chart's writer only after createMainPanel has created param1Field
     * and param2Field, which write reads directly.
     */
    public ATOrderEntryWindow(final Application appl, IWChartWindow chart, String instrument) {

        super(appl, "ATOrderEntryWindow", "", "Ordine Analisi Tecnica", true, true, false, true);

        //
        //  Init
        //

        ownerChart = chart;
        instrumentId = instrument;
        stockTrading = appl.getOrderEntryManager().getStockTrading(instrumentId);
        anag = appl.getStockAnagManager().getRowAnagFromInstrumentId(instrumentId);

        bgColor = appl.getBackgroundColor();
        bg1 = appl.getBackground1Color();
        confBgColor = appl.getConfBackgroundColor();
        fgColor = appl.getForegroundColor();
        confFgColor = appl.getConfForegroundColor();
        df = appl.getDefaultFont();

        xmlHelper = new HistoricalConditionHelper();

        //
        //  Code
        //

        red = Color.decode(application.getGraphicString("red_color"));
        green = Color.decode(application.getGraphicString("green_color"));

        // Field 37 of the record is read as a String and selects the tick map handed to the
        // decoder.
        String priceformatCode = (String) anag.getFieldValue(37);

        dynamicTickDecoder = new DynamicTickDecoder(application.getStockAnagManager().getTickMap(priceformatCode), application.getClockManager(),
                anag, application.getStockAnagManager().getTickExceptions());


        today = appl.getTodayDate();
        // One day later: 24*60*60*1000 = 86,400,000 milliseconds added to today's time.
        tomorrow = new Date((today.getTime() + (24*60*60*1000)));


        decimalFormat = application.getNumberFormatFromAnag(anag);



        // Read once so the validity combo item and the listener's comparison use the identical
        // string.
        VSO = application.getResourceString("VSO_LONG_LABEL");


        // All three flags start reduced, so the first layout is one order with one comparison.
        status = REDUX_STATUS ;

        condStatus1 = REDUX_STATUS ;

        condStatus2 = REDUX_STATUS ;

        buyStr = application.getResourceString("BUY_LABEL");

        sellStr = application.getResourceString("SELL_LABEL");

        // Popup

        listPopup = new JPopupMenu() {
            // Rebuilding the items on every show means the chart's current function list appears,
            // and each item listener is bound to the button that opened the popup this time.
            public void show(java.awt.Component invoker, int x, int y) {
                createPopupMenu(invoker);
                super.show(invoker, x, y);
            }
        };


        //
        //  Panel creation
        //

        getContentPane().setBackground(bg1);
        getContentPane().setLayout(new BorderLayout(5, 0));
        // The centre component is the one actionExpandRedux later removes and replaces; the top
        // strip and the button row are built once and never swapped.
        getContentPane().add("North", createUpperPanel());
        getContentPane().add("Center", createMainPanel());
        getContentPane().add("South", createButtonsPanel());

        setTitle(application.getResourceString("NODE_AT_ORDER_LABEL") + " - " + anag.getFieldValue(6));

        // Registered last, after the parameter fields exist, so values sent by the chart can be
        // written immediately.
        chart.framedChart.setATOrdersWriter(this);

        pack();
    }




    /**
     *
     * @param invoker java.awt.Component
     */
    protected void createPopupMenu(java.awt.Component invoker) {

        // Clearing first stops items from earlier openings piling up. LAST is always the first
        // entry, followed by one entry per chart function, or none when getFunctionsList returns
        // null.
        listPopup.removeAll();
        JMenuItem m = new JMenuItem("LAST");
        m.setFont(df);
        m.setForeground(confFgColor);
        m.setBackground(confBgColor);

        // Each listener captures the invoker, which its constructor turns into the target field.
        m.addActionListener(new MenuActionListener(invoker, "LAST"));
        listPopup.add(m);

        String[] array = ownerChart.getFunctionsList();

        for (int i = 0; array != null && i < array.length; i++) {
            m = new JMenuItem(array[i]);
            m.setFont(df);
            m.setForeground(confFgColor);
            m.setBackground(confBgColor);
            m.addActionListener(new MenuActionListener(invoker, array[i]));
            listPopup.add(m);
        }

    }






    /**
     * @see it.milevo.app.charting.application.ATOrdersWriter#write(java.lang.Object)
     */
    public void write(Object value) {
        // Null values are ignored, without even moving the window to the front. Numbers are
        // formatted by anag field 9: when its long value is at least 1 the number is truncated, so
        // 12.7 becomes "12"; a field value of 0.5 has long value 0, so decimalFormat formats the
        // number instead.
        if (value != null) {
            String text = null;
            if (value instanceof Number) {
                Number num = (Number) value;
                Number tick = (Number) anag.getFieldValue(9);
                if (tick != null && tick.longValue() >= 1) {
                    text = "" + num.longValue();
                } else {
                    text = "" + decimalFormat.format(num.doubleValue());
                }
            } else if (value instanceof String) {
                text = (String) value;
            } else {
                text = value.toString();
            }
            // if free first use it
            if (param1Field.getText() == null || param1Field.getText().trim().length() == 0) {
                param1Field.setText(text);
                // Caret at 0 keeps the start of a long value visible in the narrow field.
                param1Field.setCaretPosition(0);
            } else {
                if (param2Field.getText() == null || param2Field.getText().trim().length() == 0) {
                    param2Field.setText(text);
                    param2Field.setCaretPosition(0);
                } else {// second use free other fields (double condition)
                    // Example: in the initial layout with fields 1 and 2 filled, a third value
                    // reaches only branches whose flags are all reduced, so no field changes.
                    if (condStatus1 == EXPAND_STATUS && (param3Field.getText() == null || param3Field.getText().trim().length() == 0)) {
                        param3Field.setText(text);
                        param3Field.setCaretPosition(0);
                    } else {
                        if (condStatus1 == EXPAND_STATUS && (param4Field.getText() == null || param4Field.getText().trim().length() == 0)) {
                            param4Field.setText(text);
                            param4Field.setCaretPosition(0);
                        } else {// exist double collector
                            if (status == EXPAND_STATUS && (param5Field.getText() == null || param5Field.getText().trim().length() == 0)) {
                                param5Field.setText(text);
                                param5Field.setCaretPosition(0);
                            } else {
                                if (status == EXPAND_STATUS && (param6Field.getText() == null || param6Field.getText().trim().length() == 0)) {
                                    param6Field.setText(text);
                                    param6Field.setCaretPosition(0);
                                } else {// exist double collector and condition section
                                    if (status == EXPAND_STATUS && condStatus2 == EXPAND_STATUS
                                            && (param7Field.getText() == null || param7Field.getText().trim().length() == 0)) {
                                        param7Field.setText(text);
                                        param7Field.setCaretPosition(0);
                                    } else {
                                        if (status == EXPAND_STATUS && condStatus2 == EXPAND_STATUS
                                                && (param8Field.getText() == null || param8Field.getText().trim().length() == 0)) {
                                            param8Field.setText(text);
                                            param8Field.setCaretPosition(0);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
            // Runs for every non-null value, including one that found no free field.
            moveToFront();
        }
    }




    /**
     * Method createCentralPanel
     *
     * @return JPanel
     */
    protected JPanel createCentralPanel() {
        // Builds the first order's box: condition block on top, a separator, then the side,
        // quantity and price grid. Sign, quantity and price components are created only on the
        // first call and reused, so a rebuild after a toggle keeps their values; adding a reused
        // component to the new panel moves it out of the old one, since a Swing component has one
        // parent.
        centralPanel = GraphicUtil.createPanelWithInsets(new Insets(5, 5, 5, 3));
        centralPanel.setBackground(bgColor);
        centralPanel.setLayout(new BorderLayout(0, 0));

        // Index 0 shows buyStr and index 1 sellStr; trade maps index 0 to sign "C" and anything
        // else to "V". The listener keeps signLabel, present only once the second order was shown,
        // on the opposite side.
        if (signCombo == null) {
            // Sign
            String buy = "<html><font size=-2 face=arial color=#CC3300>" + buyStr + "</font>";
            String sell = "<html><font size=-2 face=arial color=#009900>" + sellStr + "</font>";
            signCombo = new RoundComboBox(new Object[] {buy, sell}, bgColor);
            signCombo.setFont(df);
            signCombo.setPreferredSize(new Dimension(signCombo.getPreferredSize().width + 3, 17));

            signCombo.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    if (signLabel != null) {
                        if (signCombo.getSelectedIndex() == 0) {
                            signLabel.setText(sellStr);
                            signLabel.setForeground(green);

                        } else {
                            signLabel.setText(buyStr);
                            signLabel.setForeground(red);

                        }

                    }
                }
            });

        }

        if (quantityField == null) {
            // Quantita'
            quantityField = new RoundNumberField(application.getNumberFormat(), 8, "1234567890,.", bgColor, false);
            quantityField.setName(application.getResourceString("LONG_QTA_LABEL"));
            quantityField.setMinimumNumber(new Double(0));
            quantityField.setAllowMinimumNumber(false);
            quantityField.setAllowEmpty(false);
            // Starts from the user setup's default quantity for the instrument.
            quantityField.setNumber(application.getUserSetup().getDefultQuantityFromAnag(anag));
            quantityField.setForeground(confFgColor);
            quantityField.setFont(df);
            quantityField.setBorder(BorderFactory.createEtchedBorder(1));
           
            // Spin step defaults to 1 and is replaced by the user setup's added quantity when the
            // instrument record exists.
            Number increment = new Integer(1);
            if (anag != null) {
                increment = application.getUserSetup().getAddedQuantityFromAnag(anag);
            }
            snfQuantity = new SpinNumberField(quantityField, increment, Color.lightGray, 4, bgColor);
        }

        if (quantityCombo == null) {
            // Quantita' Non Visual
            quantityCombo = new RoundComboBox(new String[]{""}, bgColor);
            quantityCombo.setForeground(confFgColor);
            quantityCombo.setFont(df);
            String[] items = stockTrading == null ? null : stockTrading.getNoVisQuantityParameters();
            // Each code is shown by its localized text, or the code itself when no resource
            // exists, keeping the order of getNoVisQuantityParameters.
            for (int i = 0; items != null && i < items.length; i++) {
                String desc = application.getResourceString(items[i]);
                quantityCombo.addItem(desc != null ? desc : items[i]);
            }
            quantityCombo.setPreferredSize(new Dimension(quantityCombo.getPreferredSize().width + 3, 17));
        }

        if (priceField == null) {
            // Prezzo
            priceField = new RoundNumberField(application.getDecimal4digitFormat(), 8, "1234567890,.", bgColor, false);
            priceField.setName(application.getResourceString("LONG_PZO_LABEL"));
            priceField.setAllowEmpty(true);
            priceField.setForeground(confFgColor);
            priceField.setFont(df);
            priceField.setPreferredSize(new Dimension(priceField.getPreferredSize().width, 17));
           
            Number increment = new Integer(1);
            if (anag != null) {
                // Spinner step is anag field 9 when the record exists, otherwise 1; the dynamic
                // tick decoder is also passed to the spinner.
                increment = (Number) anag.getFieldValue(9);
            }
            snfPrice = new SpinNumberField(priceField, increment, dynamicTickDecoder, Color.lightGray, 4, bgColor);


            // Prezzo
            String[] items = stockTrading == null ? null : stockTrading.getPriceParameters();
            priceCombo = new RoundComboBox(bgColor);
            for (int i = 0; items != null && i < items.length; i++) {
                String desc = application.getResourceString(items[i]);
                priceCombo.addItem(desc != null ? desc : items[i]);
            }
            priceCombo.setForeground(confFgColor);
            priceCombo.setFont(df);
            priceCombo.setPreferredSize(new Dimension(priceCombo.getPreferredSize().width + 3, 17));
            // Preselects the localized LDP entry, matched by its display text.
            priceCombo.setSelectedItem(application.getResourceString("LDP"));

        }

        JLabel qta = new JLabel(application.getResourceString("LOWER_QTA_LABEL"));
        qta.setBackground(bgColor);
        qta.setFont(df);
        qta.setForeground(fgColor);

        JLabel pzo = new JLabel(application.getResourceString("LOWER_PZO_LABEL"));
        pzo.setBackground(bgColor);
        pzo.setForeground(fgColor);
        pzo.setFont(df);

        // Quantita' e Prezzo
        orderPanel = GraphicUtil.createPanelWithInsets(new Insets(2, 0, 0, 0));
        orderPanel.setBackground(bgColor);

        GridBagLayout gbl = new GridBagLayout();
        GridBagConstraints gbc = new GridBagConstraints();
        orderPanel.setLayout(gbl);

        gbc.weightx = 0.0;
        gbc.anchor = GridBagConstraints.WEST;
        gbc.insets = new Insets(3, 0, 3, 5);

        // Grid: row 0 holds side, quantity label, quantity spinner and quantity parameter; row 1
        // leaves column 0 empty and holds price label, spinner and price parameter, so the price
        // aligns under the quantity.
        GraphicUtil.gblAdd(orderPanel, signCombo, gbc, 0, 0, 1, 1);

        GraphicUtil.gblAdd(orderPanel, qta, gbc, 1, 0, 1, 1);
        GraphicUtil.gblAdd(orderPanel, snfQuantity, gbc, 2, 0, 1, 1);
        GraphicUtil.gblAdd(orderPanel, quantityCombo, gbc, 3, 0, 1, 1);

        GraphicUtil.gblAdd(orderPanel, pzo, gbc, 1, 1, 1, 1);
        GraphicUtil.gblAdd(orderPanel, snfPrice, gbc, 2, 1, 1, 1);
        GraphicUtil.gblAdd(orderPanel, priceCombo, gbc, 3, 1, 1, 1);

        JLabel line = new JLabel("");
        ImageIcon image = application.getImage("horizontalLine");
        line.setBorder(BorderFactory.createMatteBorder(0, 0, 2, 0, image));
        centralPanel.setLayout(new BorderLayout(0, 0));

        // Choosing by condStatus1 here lets a whole-window toggle keep the first block's single or
        // double state.
        if (condStatus1 == EXPAND_STATUS) {
            centralPanel.add(BorderLayout.NORTH, createDoubleConditionalPanel());
        } else {
            centralPanel.add(BorderLayout.NORTH, createConditionalPanel());// COLLECTOR AND CONDITION
        }
        centralPanel.add(BorderLayout.CENTER, line);
        centralPanel.add(BorderLayout.SOUTH, orderPanel);
        centralPanel.setBorder(BorderFactory.createLineBorder(fgColor, 1));

        return centralPanel;
    }






    /**
     * @return javax.swing.JPanel
     */
    protected JPanel createMainPanel() {

        // Panel carrello
        createCentralPanel();

        // Ordine AT
        ordineAtPanel = GraphicUtil.createPanelWithInsets(new Insets(2, 2, 2, 2));
        // Collapsed layout: titled box around centralPanel on top, an empty label filling the
        // centre, and the name and expand strip at the bottom. createCentralPanel must run first
        // since it sets centralPanel. mainPanel is reassigned here, which actionExpandRedux relies
        // on when it next removes the current one.
        ordineAtPanel.setLayout(new BorderLayout(0, 2));
        JLabel orderTypeLbl = new JLabel(application.getResourceString("ORD_AT_LABEL"));
        orderTypeLbl.setIcon(application.getImage("ordineAt"));
        orderTypeLbl.setForeground(fgColor);
        ordineAtPanel.add(BorderLayout.NORTH, orderTypeLbl);
        ordineAtPanel.add(BorderLayout.CENTER, centralPanel);
        ordineAtPanel.setBackground(bg1);

        mainPanel = GraphicUtil.createPanelWithInsets(new Insets(0, 0, 0, 0));
        mainPanel.setLayout(new BorderLayout(0,0));
        mainPanel.setBackground(bgColor);
        
        mainPanel.add(BorderLayout.NORTH, ordineAtPanel);

        // nothing in collector side
        mainPanel.add(BorderLayout.CENTER, new JLabel());

        // let space for ATName and logic for expand
        mainPanel.add(BorderLayout.SOUTH, createExpandPanel());

        return mainPanel;
    }

    
    
    /**
     * Method createExpandPanel
     *
     * @return JPanel
     */
    protected JPanel createExpandPanel() {

        // Rebuilt on every layout change: the icon follows status, riduci when expanded and
        // espandi when reduced, and a fresh ExpandReduxAction is attached each time.
        expButton5 = null;
        if (status == EXPAND_STATUS) {
            expButton5 = new JButton(application.getImage("riduci"));
        } else {
            expButton5 = new JButton(application.getImage("espandi"));
        }
        expButton5.setMargin(new Insets(0, 0, 0, 0));
        expButton5.setBackground(bg1);
        expButton5.setBorder(BorderFactory.createEmptyBorder());
        Action a = new ExpandReduxAction();
        expButton5.addActionListener(a);

        // General panel
        expandPanel = GraphicUtil.createPanelWithInsets(new Insets(2, 2, 2, 2));
        expandPanel.setLayout(new BorderLayout(0,0));
        expandPanel.setBackground(bg1);
        expandPanel.add(BorderLayout.EAST, expButton5);
        // Invisible spacing panel
        expandPanel.add(BorderLayout.CENTER, new JLabel());

        // Name panel
        pName = GraphicUtil.createPanelWithInsets(new Insets(0, 3, 0, 0));
        // Created once; later builds reuse it so the strategy name survives layout changes.
        if (nameField == null) {
            nameField = new RoundTextField("", 15, bg1);
            nameField.setFont(df);
            nameField.setForeground(confFgColor);
            nameField.setPreferredSize(new Dimension(nameField.getPreferredSize().width, 17));
        }

        JLabel label = new JLabel(application.getResourceString("CC_strategyName"));
        label.setFont(df);
        label.setForeground(fgColor);
        pName.setLayout(new BorderLayout(5, 0));
        pName.setBackground(bg1);
        pName.add(BorderLayout.WEST, label);
        pName.add(BorderLayout.CENTER, nameField);
        expandPanel.add(BorderLayout.WEST, pName);


        return expandPanel;
    }

    
    /**
     * Method createExpandMainPanel
     *
     * @return JPanel
     */
    protected JPanel createExpandMainPanel() {

        // Ordine AT
        ordineAtPanel2 = GraphicUtil.createPanelWithInsets(new Insets(2, 2, 2, 2));
        // Expanded layout: first order's box on top, the second order's box in the centre and the
        // name strip at the bottom. createCentralPanel is called here, before createMainPanel2,
        // because the latter reads signCombo's selection to label the second order's side.
        ordineAtPanel2.setLayout(new BorderLayout(0, 2));
        JLabel orderTypeLbl = new JLabel(application.getResourceString("ORD_AT_PRINC_LABEL"));
        orderTypeLbl.setIcon(application.getImage("ordineAt"));
        orderTypeLbl.setForeground(fgColor);
        ordineAtPanel2.add(BorderLayout.NORTH, orderTypeLbl);
        ordineAtPanel2.add(BorderLayout.CENTER, createCentralPanel());

        ordineAtPanel2.setBackground(bg1);

        mainPanel = GraphicUtil.createPanelWithInsets(new Insets(0, 0, 0, 0));
        mainPanel.setLayout(new BorderLayout(0,0));
        mainPanel.setBackground(bgColor);
       
        mainPanel.add(BorderLayout.CENTER, createMainPanel2());

        // let space for ATName and logic for expand
        mainPanel.add(BorderLayout.SOUTH, createExpandPanel());

        mainPanel.add(BorderLayout.NORTH, ordineAtPanel2);

        return mainPanel;
    }



    /**
     * Method createMainPanel2
     *
     * @return JPanel
     */
    protected JPanel createMainPanel2() {
        // Second order's box has no quantity row, since trade sends it with the first order's
        // quantity, quantity parameter and account; it shows only side label, price and price
        // parameter. Its condition block always starts single, which matches condStatus2 because
        // actionExpandRedux resets it on collapse.
        centralPanel2 = GraphicUtil.createPanelWithInsets(new Insets(5, 5, 5, 3));
        centralPanel2.setBackground(bgColor);
        centralPanel2.setLayout(new BorderLayout(0, 0));


        // Side label is the opposite of the first order: signCombo index 0 gives sellStr,
        // otherwise buyStr.
        if (signCombo.getSelectedIndex() == 0) { //Vendita
            signLabel = new JLabel(sellStr);
            signLabel.setForeground(green);
        } else {
            signLabel = new JLabel(buyStr);
            signLabel.setForeground(red);
        }

        // Created once with the same settings as priceField and the same shared tick decoder, so
        // its value survives later expand and collapse.
        if (priceField2 == null) {
            // Prezzo
            priceField2 = new RoundNumberField(application.getDecimal4digitFormat(), 8, "1234567890,.", bgColor, false);
            priceField2.setName(application.getResourceString("LONG_PZO_LABEL"));
            priceField2.setAllowEmpty(true);
            priceField2.setForeground(confFgColor);
            priceField2.setFont(df);
            priceField2.setPreferredSize(new Dimension(priceField2.getPreferredSize().width, 17));
           
            Number increment = new Integer(1);
            if (anag != null) {
                increment = (Number) anag.getFieldValue(9);
            }
            snfPrice2 = new SpinNumberField(priceField2, increment, dynamicTickDecoder, Color.lightGray, 4, bgColor);


            // Prezzo
            String[] items = stockTrading == null ? null : stockTrading.getPriceParameters();
            priceCombo2 = new RoundComboBox(bgColor);
            for (int i = 0; items != null && i < items.length; i++) {
                String desc = application.getResourceString(items[i]);
                priceCombo2.addItem(desc != null ? desc : items[i]);
            }
            priceCombo2.setForeground(confFgColor);
            priceCombo2.setFont(df);
            priceCombo2.setPreferredSize(new Dimension(priceCombo2.getPreferredSize().width + 3, 17));
            priceCombo2.setSelectedItem(application.getResourceString("LDP"));

        }

        JLabel qta = new JLabel(application.getResourceString("LOWER_QTA_LABEL"));
        qta.setBackground(bgColor);
        qta.setFont(df);
        qta.setForeground(fgColor);

        JLabel pzo = new JLabel(application.getResourceString("LOWER_PZO_LABEL"));
        pzo.setBackground(bgColor);
        pzo.setForeground(fgColor);
        pzo.setFont(df);

        // Quantita' e Prezzo
        orderPanel2 = GraphicUtil.createPanelWithInsets(new Insets(2, 0, 0, 0));
        orderPanel2.setBackground(bgColor);

        GridBagLayout gbl = new GridBagLayout();
        GridBagConstraints gbc = new GridBagConstraints();
        orderPanel2.setLayout(gbl);

        gbc.insets = new Insets(3, 0, 3, 3);
        gbc.fill = GridBagConstraints.NONE;
        gbc.weightx = 0.0;
        gbc.anchor = GridBagConstraints.WEST;

        gbc.insets = new Insets(3, 0, 3, 10);
        // Single row: side label, price label, price spinner and price parameter; the wider right
        // gap separates the side from the price.
        GraphicUtil.gblAdd(orderPanel2, signLabel, gbc, 0, 0, 1, 1);

        gbc.insets = new Insets(3, 0, 3, 5);
        GraphicUtil.gblAdd(orderPanel2, pzo, gbc, 1, 0, 1, 1);
        GraphicUtil.gblAdd(orderPanel2, snfPrice2, gbc, 2, 0, 1, 1);
        GraphicUtil.gblAdd(orderPanel2, priceCombo2, gbc, 3, 0, 1, 1);

        JLabel line = new JLabel("");
        ImageIcon image = application.getImage("horizontalLine");
        line.setBorder(BorderFactory.createMatteBorder(0, 0, 2, 0, image));
        centralPanel2.setLayout(new BorderLayout(0, 0));
        // Built single here; only actionExpandReduxCondition2 swaps it for the double block.
        centralPanel2.add(BorderLayout.NORTH, createConditionalPanel2());
        centralPanel2.add(BorderLayout.CENTER, line);
        centralPanel2.add(BorderLayout.SOUTH, orderPanel2);
        centralPanel2.setBorder(BorderFactory.createLineBorder(fgColor, 1));

        ordineAtPanel3 = GraphicUtil.createPanelWithInsets(new Insets(2, 2, 2, 2));
        ordineAtPanel3.setLayout(new BorderLayout(0, 2));
        JLabel orderTypeLbl = new JLabel(application.getResourceString("ORD_AT_COLL_LABEL"));
        orderTypeLbl.setIcon(application.getImage("ordineAt"));
        orderTypeLbl.setForeground(fgColor);
        ordineAtPanel3.add(BorderLayout.NORTH, orderTypeLbl);
        ordineAtPanel3.add(BorderLayout.CENTER, centralPanel2);

        ordineAtPanel3.setBackground(bg1);

        return ordineAtPanel3;
    }




    /**
     * Method createConditionalPanel
     *
     * @return JPanel
     */
    protected JPanel createConditionalPanel() {

        // Single-comparison block for the first order: label, field 1 and its list button,
        // comparison combo, field 2 and its list button, and the toggle in columns 0 to 6 of one
        // row. Fields, buttons and conditionCombo1 are created once and shared with
        // createDoubleConditionalPanel, which uses the same null checks.
        if (param1Field == null) {
            // Parameter 1
            param1Field = new RoundTextField("", 11, bgColor);
            param1Field.setFont(df);
            param1Field.setForeground(confFgColor);
            param1Field.setPreferredSize(new Dimension(param1Field.getPreferredSize().width, 17));
            // Reformats numeric text when the field loses focus.
            param1Field.addFocusListener(new NumberFocusListener(param1Field));

            // List button
            list1Btn = new JButton(" ... ");
            list1Btn.setFont(df);
            list1Btn.setMargin(new Insets(0, 0, 0, 0));
            list1Btn.setBackground(bgColor);
            list1Btn.setForeground(fgColor);
            list1Btn.setBorder(BorderFactory.createEtchedBorder(1));

            list1Btn.addMouseListener(new MouseAdapter() {
                public void mousePressed(MouseEvent e) {
                    // Passing this button as invoker is how a chosen popup item reaches field 1.
                    listPopup.show(list1Btn, e.getX(), e.getY());
                }
            });

        }

        if (param2Field == null) {
            // Parameter 2
            param2Field = new RoundTextField("", 11, bgColor);
            param2Field.setFont(df);
            param2Field.setForeground(confFgColor);
            param2Field.setPreferredSize(new Dimension(param2Field.getPreferredSize().width, 17));
            param2Field.addFocusListener(new NumberFocusListener(param2Field));

            // List button
            list2Btn = new JButton(" ... ");
            list2Btn.setFont(df);
            list2Btn.setMargin(new Insets(0, 0, 0, 0));
            list2Btn.setBackground(bgColor);
            list2Btn.setForeground(fgColor);
            list2Btn.setBorder(BorderFactory.createEtchedBorder(1));

            list2Btn.addMouseListener(new MouseAdapter() {
                public void mousePressed(MouseEvent e) {
                    listPopup.show(list2Btn, e.getX(), e.getY());
                }
            });
        }

        if (conditionCombo1 == null) {
            // Condizioni
            conditionCombo1 = new RoundComboBox(new String[] {">=", "<=", "=", ">", "<"}, bgColor);
            conditionCombo1.setFont(df);
            conditionCombo1.setForeground(confFgColor);
            conditionCombo1.setPreferredSize(new Dimension(conditionCombo1.getPreferredSize().width + 6, 17));

            // Centring applies only when the look and feel supplies a BasicComboBoxRenderer.
            if (conditionCombo1.getRenderer() instanceof BasicComboBoxRenderer) {
                ((BasicComboBoxRenderer) conditionCombo1.getRenderer()).setHorizontalAlignment(BasicComboBoxRenderer.CENTER);
            }
        }

        JLabel lblIf = new JLabel(application.getResourceString("IF_LABEL") + "  : ");
        lblIf.setForeground(fgColor);
        lblIf.setFont(df);

        // Condizioni
        expButton1 = new JButton(application.getImage("espandi"));
        expButton1.setMargin(new Insets(0, 0, 0, 0));
        Action a = new ExpandReduxConditionAction(1);
        expButton1.addActionListener(a);
        expButton1.setBackground(bgColor);
        expButton1.setBorder(BorderFactory.createEmptyBorder());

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
        gbc.insets = new Insets(3, 0, 3, 1);
        // A 1 pixel right gap keeps each field close to its list button.
        GraphicUtil.gblAdd(conditionalPanel, param1Field, gbc, 1, 0, 1, 1);
        gbc.insets = new Insets(3, 0, 4, 5);
        GraphicUtil.gblAdd(conditionalPanel, list1Btn, gbc, 2, 0, 1, 1);

        gbc.insets = new Insets(3, 0, 3, 5);
        GraphicUtil.gblAdd(conditionalPanel, conditionCombo1, gbc, 3, 0, 1, 1);

        gbc.insets = new Insets(3, 0, 3, 1);
        GraphicUtil.gblAdd(conditionalPanel, param2Field, gbc, 4, 0, 1, 1);
        gbc.insets = new Insets(3, 0, 4, 1);
        GraphicUtil.gblAdd(conditionalPanel, list2Btn, gbc, 5, 0, 1, 1);
        gbc.insets = new Insets(3, 0, 2, 5);
        GraphicUtil.gblAdd(conditionalPanel, expButton1, gbc, 6, 0, 1, 1);

        return conditionalPanel;
    }


    /**
     * Method createDoubleConditionalPanel
     *
     * @return JPanel
     */
    protected JPanel createDoubleConditionalPanel() {

        // Two-comparison block for the first order: rows 0 and 2 hold fields 1-2 and 3-4 with
        // their comparison combos, and row 1 puts the AND/OR combo in column 3, between the two
        // comparison combos. Fields 3 and 4 are kept after a collapse, so their text returns on
        // the next expand.
        if (param1Field == null) {
            // Parameter 1
            param1Field = new RoundTextField("", 11, bgColor);
            param1Field.setFont(df);
            param1Field.setForeground(confFgColor);
            param1Field.setPreferredSize(new Dimension(param1Field.getPreferredSize().width, 17));
            param1Field.addFocusListener(new NumberFocusListener(param1Field));

            // List button
            list1Btn = new JButton(" ... ");
            list1Btn.setMargin(new Insets(0, 0, 0, 0));
            list1Btn.setBackground(bgColor);
            list1Btn.setForeground(fgColor);
            list1Btn.setFont(df);
            list1Btn.setBorder(BorderFactory.createEtchedBorder(1));

            list1Btn.addMouseListener(new MouseAdapter() {
                public void mousePressed(MouseEvent e) {
                    listPopup.show(list1Btn, e.getX(), e.getY());
                }
            });

        }

        if (param2Field == null) {
            // Parameter 2
            param2Field = new RoundTextField("", 11, bgColor);
            param2Field.setFont(df);
            param2Field.setForeground(confFgColor);
            param2Field.setPreferredSize(new Dimension(param2Field.getPreferredSize().width, 17));
            param2Field.addFocusListener(new NumberFocusListener(param2Field));

            // List button
            list2Btn = new JButton(" ... ");
            list2Btn.setMargin(new Insets(0, 0, 0, 0));
            list2Btn.setBackground(bgColor);
            list2Btn.setForeground(fgColor);
            list2Btn.setFont(df);
            list2Btn.setBorder(BorderFactory.createEtchedBorder(1));

            list2Btn.addMouseListener(new MouseAdapter() {
                public void mousePressed(MouseEvent e) {
                    listPopup.show(list2Btn, e.getX(), e.getY());
                }
            });

        }

        if (conditionCombo1 == null) {
            // Condizioni
            conditionCombo1 = new RoundComboBox(new String[] {">=", "<=", "=", ">", "<"}, bgColor);
            conditionCombo1.setFont(df);
            conditionCombo1.setForeground(confFgColor);
            conditionCombo1.setPreferredSize(new Dimension(conditionCombo1.getPreferredSize().width + 6, 17));

            // Align center
            if (conditionCombo1.getRenderer() instanceof BasicComboBoxRenderer) {
                ((BasicComboBoxRenderer) conditionCombo1.getRenderer()).setHorizontalAlignment(BasicComboBoxRenderer.CENTER);
            }
        }

        // Parameter 3
        if (param3Field == null) {
            // Parameter 3
            param3Field = new RoundTextField("", 11, bgColor);
            param3Field.setFont(df);
            param3Field.setForeground(confFgColor);
            param3Field.setPreferredSize(new Dimension(param3Field.getPreferredSize().width, 17));
            param3Field.addFocusListener(new NumberFocusListener(param3Field));

            // List button
            list3Btn = new JButton(" ... ");
            list3Btn.setMargin(new Insets(0, 0, 0, 0));
            list3Btn.setBackground(bgColor);
            list3Btn.setForeground(fgColor);
            list3Btn.setFont(df);
            list3Btn.setBorder(BorderFactory.createEtchedBorder(1));

            list3Btn.addMouseListener(new MouseAdapter() {
                public void mousePressed(MouseEvent e) {
                    listPopup.show(list3Btn, e.getX(), e.getY());
                }
            });

        }

        // Parameter 4
        if (param4Field == null) {
            // Parameter 4
            param4Field = new RoundTextField("", 11, bgColor);
            param4Field.setFont(df);
            param4Field.setForeground(confFgColor);
            param4Field.setPreferredSize(new Dimension(param4Field.getPreferredSize().width, 17));
            param4Field.addFocusListener(new NumberFocusListener(param4Field));

            // List button
            list4Btn = new JButton(" ... ");
            list4Btn.setMargin(new Insets(0, 0, 0, 0));
            list4Btn.setBackground(bgColor);
            list4Btn.setForeground(fgColor);
            list4Btn.setFont(df);
            list4Btn.setBorder(BorderFactory.createEtchedBorder(1));

            list4Btn.addMouseListener(new MouseAdapter() {
                public void mousePressed(MouseEvent e) {
                    listPopup.show(list4Btn, e.getX(), e.getY());
                }
            });

        }
        // Condizioni
        if (conditionCombo2 == null) {
            // Condizioni
            conditionCombo2 = new RoundComboBox(new String[] {">=", "<=", "=", ">", "<"}, bgColor);
            conditionCombo2.setFont(df);
            conditionCombo2.setForeground(confFgColor);
            conditionCombo2.setPreferredSize(new Dimension(conditionCombo2.getPreferredSize().width + 6, 17));

            // Align center
            if (conditionCombo2.getRenderer() instanceof BasicComboBoxRenderer) {
                ((BasicComboBoxRenderer) conditionCombo2.getRenderer()).setHorizontalAlignment(BasicComboBoxRenderer.CENTER);
            }
        }

        if (operatorCombo == null) {
            // Condizioni
            operatorCombo = new RoundComboBox(new String[] {"AND", "OR"}, bgColor);
            // Plain style (0) one point smaller than the default font.
            operatorCombo.setFont(new Font(df.getName(), 0, df.getSize() - 1));
            operatorCombo.setForeground(confFgColor);
            operatorCombo.setPreferredSize(new Dimension(operatorCombo.getPreferredSize().width + 3, 17));
        }

        JLabel lblIf1 = new JLabel(application.getResourceString("IF_LABEL") + "  : ");
        lblIf1.setForeground(fgColor);
        lblIf1.setFont(df);

        JLabel lblIf2 = new JLabel(application.getResourceString("IF_LABEL") + "  : ");
        lblIf2.setForeground(fgColor);
        lblIf2.setFont(df);

        // Bottom Expand
        expButton2 = new JButton(application.getImage("riduci"));
        expButton2.setMargin(new Insets(0, 0, 0, 0));
        // Bound to type 1 like expButton1, so pressing it collapses the first block again.
        Action a = new ExpandReduxConditionAction(1);
        expButton2.addActionListener(a);
        expButton2.setBackground(bgColor);
        expButton2.setBorder(BorderFactory.createEmptyBorder());

        conditionalPanel = GraphicUtil.createPanelWithInsets(new Insets(3, 0, 3, 3));
        conditionalPanel.setBackground(bgColor);

        GridBagLayout gbl = new GridBagLayout();
        GridBagConstraints gbc = new GridBagConstraints();
        conditionalPanel.setLayout(gbl);

        gbc.insets = new Insets(3, 0, 3, 3);
        gbc.fill = GridBagConstraints.NONE;
        gbc.weightx = 0.0;
        gbc.anchor = GridBagConstraints.WEST;

        //   0,0                1,0          2,0         3,0                4,0          5,0         6,0
        // If     [Parameter 1  ]  [...] [Combo]  [Parameter 2  ]  [...] [Button UP]
        //                                 [   Operator Combo   ]
        //   If     [Parameter 3  ]  [...] [Combo]  [Parameter 4  ]  [...] [Button up ]



        GraphicUtil.gblAdd(conditionalPanel, lblIf1, gbc, 0, 0, 1, 1);

        gbc.insets = new Insets(3, 0, 3, 1);
        GraphicUtil.gblAdd(conditionalPanel, param1Field, gbc, 1, 0, 1, 1);

        gbc.insets = new Insets(3, 0, 4, 5);
        GraphicUtil.gblAdd(conditionalPanel, list1Btn, gbc, 2, 0, 1, 1);

        gbc.insets = new Insets(3, 0, 3, 5);
        GraphicUtil.gblAdd(conditionalPanel, conditionCombo1, gbc, 3, 0, 1, 1);

        gbc.insets = new Insets(3, 0, 3, 1);
        GraphicUtil.gblAdd(conditionalPanel, param2Field, gbc, 4, 0, 1, 1);

        gbc.insets = new Insets(3, 0, 4, 1);
        GraphicUtil.gblAdd(conditionalPanel, list2Btn, gbc, 5, 0, 1, 1);


        gbc.insets = new Insets(0, 0, 3, 0);
        // Zero top and side insets keep the operator combo tight between the two comparison rows.
        GraphicUtil.gblAdd(conditionalPanel, operatorCombo, gbc, 3, 1, 1, 1);


        gbc.insets = new Insets(0, 0, 3, 3);
        GraphicUtil.gblAdd(conditionalPanel, lblIf2, gbc, 0, 2, 1, 1);

        gbc.insets = new Insets(3, 0, 3, 1);
        GraphicUtil.gblAdd(conditionalPanel, param3Field, gbc, 1, 2, 1, 1);

        gbc.insets = new Insets(3, 0, 4, 5);
        GraphicUtil.gblAdd(conditionalPanel, list3Btn, gbc, 2, 2, 1, 1);

        gbc.insets = new Insets(3, 0, 3, 5);
        GraphicUtil.gblAdd(conditionalPanel, conditionCombo2, gbc, 3, 2, 1, 1);

        gbc.insets = new Insets(3, 0, 3, 1);
        GraphicUtil.gblAdd(conditionalPanel, param4Field, gbc, 4, 2, 1, 1);

        gbc.insets = new Insets(3, 0, 4, 1);
        GraphicUtil.gblAdd(conditionalPanel, list4Btn, gbc, 5, 2, 1, 1);



        gbc.insets = new Insets(3, 0, 2, 1);
        GraphicUtil.gblAdd(conditionalPanel, expButton2, gbc, 6, 2, 1, 1);

        return conditionalPanel;
    }




    /**
     * Method createDoubleConditionalPanel2
     *
     * @return JPanel
     */
    protected JPanel createDoubleConditionalPanel2() {

        // Same layout as createDoubleConditionalPanel for the second order, using fields 5 to 8,
        // conditionCombo3 and 4, operatorCombo2 and expButton3. Components are shared with
        // createConditionalPanel2 through matching null checks; only actionExpandReduxCondition2
        // calls this method.
        if (param5Field == null) {
            // Parameter 1
            param5Field = new RoundTextField("", 11, bgColor);
            param5Field.setFont(df);
            param5Field.setForeground(confFgColor);
            param5Field.setPreferredSize(new Dimension(param5Field.getPreferredSize().width, 17));
            param5Field.addFocusListener(new NumberFocusListener(param5Field));

            // List button
            list5Btn = new JButton(" ... ");
            list5Btn.setFont(df);
            list5Btn.setMargin(new Insets(0, 0, 0, 0));
            list5Btn.setBackground(bgColor);
            list5Btn.setForeground(fgColor);
            list5Btn.setBorder(BorderFactory.createEtchedBorder(1));
            list5Btn.addMouseListener(new MouseAdapter() {
                public void mousePressed(MouseEvent e) {
                    listPopup.show(list5Btn, e.getX(), e.getY());
                }
            });
        }

        if (param6Field == null) {
            // Parameter 2
            param6Field = new RoundTextField("", 11, bgColor);
            param6Field.setFont(df);
            param6Field.setForeground(confFgColor);
            param6Field.setPreferredSize(new Dimension(param6Field.getPreferredSize().width, 17));
            param6Field.addFocusListener(new NumberFocusListener(param6Field));

            // List button
            list6Btn = new JButton(" ... ");
            list6Btn.setFont(df);
            list6Btn.setMargin(new Insets(0, 0, 0, 0));
            list6Btn.setBackground(bgColor);
            list6Btn.setForeground(fgColor);
            list6Btn.setBorder(BorderFactory.createEtchedBorder(1));
            list6Btn.addMouseListener(new MouseAdapter() {
                public void mousePressed(MouseEvent e) {
                    listPopup.show(list6Btn, e.getX(), e.getY());
                }
            });
        }
        if (conditionCombo3 == null) {
            // Condizioni
            conditionCombo3 = new RoundComboBox(new String[] {">=", "<=", "=", ">", "<"}, bgColor);
            conditionCombo3.setFont(df);
            conditionCombo3.setForeground(confFgColor);
            conditionCombo3.setPreferredSize(new Dimension(conditionCombo3.getPreferredSize().width + 6, 17));

            // Align center
            if (conditionCombo3.getRenderer() instanceof BasicComboBoxRenderer) {
                ((BasicComboBoxRenderer) conditionCombo3.getRenderer()).setHorizontalAlignment(BasicComboBoxRenderer.CENTER);
            }
        }

        // Parameter 3
        if (param7Field == null) {
            // Parameter 3
            param7Field = new RoundTextField("", 11, bgColor);
            param7Field.setFont(df);
            param7Field.setForeground(confFgColor);
            param7Field.setPreferredSize(new Dimension(param7Field.getPreferredSize().width, 17));
            param7Field.addFocusListener(new NumberFocusListener(param7Field));

            // List button
            list7Btn = new JButton(" ... ");
            list7Btn.setFont(df);
            list7Btn.setMargin(new Insets(0, 0, 0, 0));
            list7Btn.setBackground(bgColor);
            list7Btn.setForeground(fgColor);
            list7Btn.setBorder(BorderFactory.createEtchedBorder(1));
            list7Btn.addMouseListener(new MouseAdapter() {
                public void mousePressed(MouseEvent e) {
                    listPopup.show(list7Btn, e.getX(), e.getY());
                }
            });
        }

        // Parameter 4
        if (param8Field == null) {
            // Parameter 4
            param8Field = new RoundTextField("", 11, bgColor);
            param8Field.setFont(df);
            param8Field.setForeground(confFgColor);
            param8Field.setPreferredSize(new Dimension(param8Field.getPreferredSize().width, 17));
            param8Field.addFocusListener(new NumberFocusListener(param8Field));

            // List button
            list8Btn = new JButton(" ... ");
            list8Btn.setFont(df);
            list8Btn.setMargin(new Insets(0, 0, 0, 0));
            list8Btn.setBackground(bgColor);
            list8Btn.setForeground(fgColor);
            list8Btn.setBorder(BorderFactory.createEtchedBorder(1));
            list8Btn.addMouseListener(new MouseAdapter() {
                public void mousePressed(MouseEvent e) {
                    listPopup.show(list8Btn, e.getX(), e.getY());
                }
            });
        }
        // Condizioni
        if (conditionCombo4 == null) {
            // Condizioni
            conditionCombo4 = new RoundComboBox(new String[] {">=", "<=", "=", ">", "<"}, bgColor);
            conditionCombo4.setFont(df);
            conditionCombo4.setForeground(confFgColor);
            conditionCombo4.setPreferredSize(new Dimension(conditionCombo4.getPreferredSize().width + 6, 17));

            // Align center
            if (conditionCombo4.getRenderer() instanceof BasicComboBoxRenderer) {
                ((BasicComboBoxRenderer) conditionCombo4.getRenderer()).setHorizontalAlignment(BasicComboBoxRenderer.CENTER);
            }
        }

        if (operatorCombo2 == null) {
            // Condizioni
            operatorCombo2 = new RoundComboBox(new String[] {"AND", "OR"}, bgColor);
            operatorCombo2.setFont(new Font(df.getName(), 0, df.getSize() - 1));
            operatorCombo2.setForeground(confFgColor);
            operatorCombo2.setPreferredSize(new Dimension(operatorCombo2.getPreferredSize().width + 3, 17));
        }


        JLabel lblIf1 = new JLabel(application.getResourceString("IF_LABEL") + "  : ");
        lblIf1.setForeground(fgColor);
        lblIf1.setFont(df);

        JLabel lblIf2 = new JLabel(application.getResourceString("IF_LABEL") + "  : ");
        lblIf2.setForeground(fgColor);
        lblIf2.setFont(df);

        // Bottom Expand
        expButton3 = new JButton(application.getImage("riduci"));
        expButton3.setMargin(new Insets(0, 0, 0, 0));
        // Type 2 routes the press to actionExpandReduxCondition2.
        Action a = new ExpandReduxConditionAction(2);
        expButton3.addActionListener(a);
        expButton3.setBackground(bgColor);
        expButton3.setBorder(BorderFactory.createEmptyBorder());

        conditionalPanel2 = GraphicUtil.createPanelWithInsets(new Insets(3, 0, 3, 3));
        conditionalPanel2.setBackground(bgColor);

        GridBagLayout gbl = new GridBagLayout();
        GridBagConstraints gbc = new GridBagConstraints();
        conditionalPanel2.setLayout(gbl);

        gbc.insets = new Insets(3, 0, 3, 3);
        gbc.fill = GridBagConstraints.NONE;
        gbc.weightx = 0.0;
        gbc.anchor = GridBagConstraints.WEST;

        GraphicUtil.gblAdd(conditionalPanel2, lblIf1, gbc, 0, 0, 1, 1);

        gbc.insets = new Insets(3, 0, 3, 1);
        GraphicUtil.gblAdd(conditionalPanel2, param5Field, gbc, 1, 0, 1, 1);

        gbc.insets = new Insets(3, 0, 4, 5);
        GraphicUtil.gblAdd(conditionalPanel2, list5Btn, gbc, 2, 0, 1, 1);

        gbc.insets = new Insets(3, 0, 3, 5);
        GraphicUtil.gblAdd(conditionalPanel2, conditionCombo3, gbc, 3, 0, 1, 1);

        gbc.insets = new Insets(3, 0, 3, 1);
        GraphicUtil.gblAdd(conditionalPanel2, param6Field, gbc, 4, 0, 1, 1);

        gbc.insets = new Insets(3, 0, 4, 1);
        GraphicUtil.gblAdd(conditionalPanel2, list6Btn, gbc, 5, 0, 1, 1);



        gbc.insets = new Insets(0, 0, 3, 0);
        GraphicUtil.gblAdd(conditionalPanel2, operatorCombo2, gbc, 3, 1, 1, 1);




        gbc.insets = new Insets(0, 0, 3, 3);
        GraphicUtil.gblAdd(conditionalPanel2, lblIf2, gbc, 0, 2, 1, 1);

        gbc.insets = new Insets(3, 0, 3, 1);
        GraphicUtil.gblAdd(conditionalPanel2, param7Field, gbc, 1, 2, 1, 1);

        gbc.insets = new Insets(3, 0, 4, 5);
        GraphicUtil.gblAdd(conditionalPanel2, list7Btn, gbc, 2, 2, 1, 1);

        gbc.insets = new Insets(3, 0, 3, 5);
        GraphicUtil.gblAdd(conditionalPanel2, conditionCombo4, gbc, 3, 2, 1, 1);

        gbc.insets = new Insets(3, 0, 3, 1);
        GraphicUtil.gblAdd(conditionalPanel2, param8Field, gbc, 4, 2, 1, 1);

        gbc.insets = new Insets(3, 0, 4, 1);
        GraphicUtil.gblAdd(conditionalPanel2, list8Btn, gbc, 5, 2, 1, 1);



        gbc.insets = new Insets(3, 0, 2, 1);
        GraphicUtil.gblAdd(conditionalPanel2, expButton3, gbc, 6, 2, 1, 1);

        return conditionalPanel2;
    }

    
    
    /**
     * Method createConditionalPanel2
     *
     * @return JPanel
     */
    protected JPanel createConditionalPanel2() {

        // Single-comparison block for the second order with fields 5 and 6 and conditionCombo3; it
        // creates them only when createDoubleConditionalPanel2 has not already done so.
        if (param5Field == null) {
            // Parameter 1
            param5Field = new RoundTextField("", 11, bgColor);
            param5Field.setFont(df);
            param5Field.setForeground(confFgColor);
            param5Field.setPreferredSize(new Dimension(param5Field.getPreferredSize().width, 17));
            param5Field.addFocusListener(new NumberFocusListener(param5Field));

            // List button
            list5Btn = new JButton(" ... ");
            list5Btn.setFont(df);
            list5Btn.setMargin(new Insets(0, 0, 0, 0));
            list5Btn.setBackground(bgColor);
            list5Btn.setForeground(fgColor);
            list5Btn.setBorder(BorderFactory.createEtchedBorder(1));
            list5Btn.addMouseListener(new MouseAdapter() {
                public void mousePressed(MouseEvent e) {
                    listPopup.show(list5Btn, e.getX(), e.getY());
                }
            });
        }

        if (param6Field == null) {
            // Parameter 2
            param6Field = new RoundTextField("", 11, bgColor);
            param6Field.setFont(df);
            param6Field.setForeground(confFgColor);
            param6Field.setPreferredSize(new Dimension(param6Field.getPreferredSize().width, 17));
            param6Field.addFocusListener(new NumberFocusListener(param6Field));

            // List button
            list6Btn = new JButton(" ... ");
            list6Btn.setFont(df);
            list6Btn.setMargin(new Insets(0, 0, 0, 0));
            list6Btn.setBackground(bgColor);
            list6Btn.setForeground(fgColor);
            list6Btn.setBorder(BorderFactory.createEtchedBorder(1));
            list6Btn.addMouseListener(new MouseAdapter() {
                public void mousePressed(MouseEvent e) {
                    listPopup.show(list6Btn, e.getX(), e.getY());
                }
            });
        }

        if (conditionCombo3 == null) {
            // Condizioni
            conditionCombo3 = new RoundComboBox(new String[] {">=", "<=", "=", ">", "<"}, bgColor);
            conditionCombo3.setFont(df);
            conditionCombo3.setForeground(confFgColor);
            conditionCombo3.setPreferredSize(new Dimension(conditionCombo3.getPreferredSize().width + 6, 17));

            // Align center
            if (conditionCombo3.getRenderer() instanceof BasicComboBoxRenderer) {
                ((BasicComboBoxRenderer) conditionCombo3.getRenderer()).setHorizontalAlignment(BasicComboBoxRenderer.CENTER);
            }
        }

        JLabel lblIf = new JLabel(application.getResourceString("IF_LABEL") + "  : ");
        lblIf.setForeground(fgColor);
        lblIf.setFont(df);

        // Condizioni
        expButton4 = new JButton(application.getImage("espandi"));
        expButton4.setMargin(new Insets(0, 0, 0, 0));
        // Type 2 expands the second order's block.
        Action a = new ExpandReduxConditionAction(2);
        expButton4.addActionListener(a);
        expButton4.setBackground(bgColor);
        expButton4.setBorder(BorderFactory.createEmptyBorder());

        conditionalPanel2 = GraphicUtil.createPanelWithInsets(new Insets(3, 0, 3, 3));
        conditionalPanel2.setBackground(bgColor);

        GridBagLayout gbl = new GridBagLayout();
        GridBagConstraints gbc = new GridBagConstraints();
        conditionalPanel2.setLayout(gbl);

        gbc.insets = new Insets(3, 0, 3, 3);
        gbc.fill = GridBagConstraints.NONE;
        gbc.weightx = 0.0;
        gbc.anchor = GridBagConstraints.WEST;

        GraphicUtil.gblAdd(conditionalPanel2, lblIf, gbc, 0, 0, 1, 1);

        gbc.insets = new Insets(3, 0, 3, 1);
        GraphicUtil.gblAdd(conditionalPanel2, param5Field, gbc, 1, 0, 1, 1);

        gbc.insets = new Insets(3, 0, 4, 5);
        GraphicUtil.gblAdd(conditionalPanel2, list5Btn, gbc, 2, 0, 1, 1);

        gbc.insets = new Insets(3, 0, 3, 5);
        GraphicUtil.gblAdd(conditionalPanel2, conditionCombo3, gbc, 3, 0, 1, 1);

        gbc.insets = new Insets(3, 0, 3, 1);
        GraphicUtil.gblAdd(conditionalPanel2, param6Field, gbc, 4, 0, 1, 1);

        gbc.insets = new Insets(3, 0, 4, 1);
        GraphicUtil.gblAdd(conditionalPanel2, list6Btn, gbc, 5, 0, 1, 1);

        gbc.insets = new Insets(3, 0, 2, 1);
        GraphicUtil.gblAdd(conditionalPanel2, expButton4, gbc, 6, 0, 1, 1);

        return conditionalPanel2;
    }


    /**
     * Method createUpperPanel
     *
     * @return JPanel
     */
    protected JPanel createUpperPanel() {

        // Validita'
        timeCombo = new RoundComboBox(bgColor);
        timeCombo.setForeground(confFgColor);
        timeCombo.setFont(df);

        //
        // Test solo VSC
        //

        String[] timeParam = stockTrading == null ? null : stockTrading.getTimeParameters();

        if (timeParam != null && timeParam.length > 0) {

            boolean found = false ;

            // Stops at the first VSC entry.
            for ( int i = 0 ; found== false && i < timeParam.length ;  i++ ) {                
                found = timeParam[i].equals("VSC");
            }


            if (found == true ) {

                // Order is fixed: index 0 is VSC and index 1 is VSO; trade treats index 0 as the
                // choice that must have no time.
                timeCombo.addItem(application.getResourceString("VSC"));
                timeCombo.addItem(VSO);

            }

        }

        if ( timeCombo.getItemCount() == 0 ) {
            timeCombo.addItem(EMPTY_ITEM);
        } else {
            // Added after the items, so filling the combo fires nothing. Choosing VSO sets
            // maximumVsoTime to today at the time from anag field 18, or 17:20 when that field is
            // null, and shows it in timeField; any other choice clears timeField.
            timeCombo.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    if (stockTrading != null) {
                        // VSO
                        String param = (String) timeCombo.getSelectedItem();
                        if (param != null && param.equals(VSO)) {

                            try {

                                // Field 18 is read as milliseconds. Example: a value whose hours
                                // and minutes are 16:45 becomes today at 16:45:00.000 through
                                // adjustDate and is shown in the VSO format.
                                Number dateVso = (Number)anag.getFieldValue(18);

                                if (dateVso == null ) {

                                    Date d = application.getVsoTimeFormat().parse("17:20");

                                    maximumVsoTime = adjustDate(d);
                                    timeField.setText(application.getVsoTimeFormat().format(maximumVsoTime));

                                } else {       

                                    maximumVsoTime = adjustDate(new Date(dateVso.longValue()));
                                    timeField.setText(application.getVsoTimeFormat().format(maximumVsoTime));

                                }

                            } catch (Exception ex) {
                                // On failure the trace is printed and timeField keeps its previous
                                // text.
                                ex.printStackTrace();
                            }
                        } else {
                            timeField.setText("");
                        }
                    }
                }
            });

        }

        timeCombo.setPreferredSize(new Dimension(timeCombo.getPreferredSize().width + 3, 17));

        // VSO
        timeField = new RoundTextField("", 6, bgColor);
        timeField.setForeground(confFgColor);
        timeField.setFont(df);
        timeField.setPreferredSize(new Dimension(timeField.getPreferredSize().width, 17));

        // Combo conti
        accountsId = stockTrading == null ? null : stockTrading.getAccounts();
        // Descriptions come from the user manager for each trade id and the default account is
        // preselected by its description; with no accounts the combo ends up holding EMPTY_ITEM
        // only.
        if (accountsId != null) {
            String desc[] = application.getUserManager().getDescFromTradeIds(accountsId);
            accountCombo = new RoundComboBox(desc, bgColor);
            String defaultAccount = application.getUserSetup().getDefaultAccount();
            accountCombo.setSelectedItem(application.getUserManager().getDescFromAccountId(defaultAccount));
        } else {
            accountCombo = new RoundComboBox(bgColor);
        }

        accountCombo.setMaximumSize(new Dimension(80, 17));
        accountCombo.setMaximumSize(new Dimension(90, 17));

        if (accountCombo.getItemCount() == 0) {
            accountCombo.addItem(EMPTY_ITEM);
        }

        accountCombo.setFont(df);
        accountCombo.setForeground(confFgColor);
        accountCombo.setPreferredSize(new Dimension(accountCombo.getPreferredSize().width + 3, 17));

        // Help
        helpButton = new JButton(application.getImage("info"));
        helpButton.setMargin(new Insets(0, 0, 0, 0));
        helpButton.setBackground(bgColor);
        helpButton.setBorder(BorderFactory.createEmptyBorder());

        // Help Listener
        helpButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                showHelp();
            }
        });

        //
        // Contents
        //

        accountPanel = GraphicUtil.createPanelWithInsets(new Insets(1, 1, 1, 1));
        accountPanel.setBackground(bgColor);
        accountPanel.setBorder(BorderFactory.createLineBorder(fgColor, 1));

        // Validity, time and account sit left with no weight; the help button takes weightx 1.0
        // and an EAST anchor, so it stays at the right edge.
        GridBagLayout gbl = new GridBagLayout();
        GridBagConstraints gbc = new GridBagConstraints();
        accountPanel.setLayout(gbl);

        gbc.fill = GridBagConstraints.NONE;
        gbc.anchor = GridBagConstraints.WEST;
        gbc.insets = new Insets(2, 5, 2, 3);

        gbc.weightx = 0.0;
        GraphicUtil.gblAdd(accountPanel, timeCombo, gbc, 0, 0, 1, 1);

        gbc.insets = new Insets(2, 2, 2, 3);
        GraphicUtil.gblAdd(accountPanel, timeField, gbc, 1, 0, 1,1);
        GraphicUtil.gblAdd(accountPanel, accountCombo, gbc, 2, 0, 1, 1);

        gbc.weightx = 1.0;
        gbc.anchor = GridBagConstraints.EAST;
        GraphicUtil.gblAdd(accountPanel, helpButton, gbc, 3, 0, 1, 1);


        //
        // Outer panel
        //

        upperPanel = GraphicUtil.createPanelWithInsets(new Insets(2, 2, 2, 2));
        upperPanel.setBackground(bg1);
        upperPanel.setLayout(new BorderLayout(0, 0));
        upperPanel.add(BorderLayout.CENTER, accountPanel);

        return upperPanel;
    }
   


    /**
     * @return javax.swing.JPanel
     */
    protected JPanel createButtonsPanel() {

        String inputStr = application.getResourceString("ENTER_LABEL");

        Font bold = new Font("Sans Serif", Font.BOLD, application.getDefaultFont().getSize());

        goBtn = new JButton(inputStr);
        goBtn.setMargin(new Insets(0, 0, 0, 0));
        goBtn.setBackground(Color.decode("0x900e13"));
        goBtn.setForeground(Color.white);
        goBtn.setFont(bold);
        goBtn.setOpaque(true);

        RoundButtonUI ui = (RoundButtonUI)RoundButtonUI.createUI(goBtn);
        ui.setOutBorderColor(bg1);
        ui.setMidleColor(Color.decode("0xe85a42"));
        goBtn.setUI(ui);

        goBtn.setBorder(BorderFactory.createEmptyBorder());

        // Width is 73 plus the font size, so font size 11 gives 84 x 18; reset and cancel use the
        // same size.
        goBtn.setPreferredSize(new Dimension(73 + application.getFontSize().intValue(), 18));


        // Acts on a single-click release only while enabled. trade runs on a new thread so the
        // window keeps responding; the button stays disabled with a wait cursor until trade
        // returns, which stops a repeated click sending a second order meanwhile. trade reports
        // its exceptions itself, so the re-enable lines still run after such a failure.
        goBtn.addMouseListener(new MouseAdapter() {


            public void mouseReleased(MouseEvent e) {
                if (e.getClickCount() == 1) {
                    if (goBtn.isEnabled() == true) {
                        Runnable runnable = new Runnable() {
                            public void run() {

                                setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                                goBtn.setEnabled(false);

                                trade();

                                goBtn.setEnabled(true);
                                setCursor(Cursor.getDefaultCursor());
                            }
                        };
                        Thread thread = new Thread(runnable);
                        thread.start();
                    }
                }
            }
        });



        btnCancel = GraphicUtil.createGradientTextButton(df,application.getResourceString("CANCEL_BTN_LABEL"),bg1);
        btnCancel.setPreferredSize(new Dimension(73 + application.getFontSize().intValue(), 18));

        btnCancel.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                setVisible(false);
            }
        });


        btnReset = GraphicUtil.createGradientTextButton(df,application.getResourceString("RESET_BTN_LABEL"), bg1);
        btnReset.setPreferredSize(new Dimension(73 + application.getFontSize().intValue(), 18));

        btnReset.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Clears only the condition fields and the name; see reset.
                reset();
            }
        });

        goBtn.requestFocus();

        buttonPanel = new JPanel();
        GridBagLayout gbl = new GridBagLayout();
        GridBagConstraints gbc = new GridBagConstraints();
        buttonPanel.setLayout(gbl);

        // All three buttons share one constraints object with the default relative position, so
        // GridBagLayout places them left to right in the order they are added.
        gbc.fill = GridBagConstraints.NONE;
        double weightxL = 0.0;
        double weightxR = 0.0;
        gbc.insets = new Insets(3, 5, 0, 0);

        weightxL = 1.0;
        weightxR = 0.0;
        gbc.weightx = 0.0;

        buttonPanel.setBackground(bg1);

        buttonPanel.add(goBtn, gbc);
        buttonPanel.add(btnReset, gbc);
        buttonPanel.add(btnCancel, gbc);

        return buttonPanel;
    }




    protected void reset() {
        // Quantity, price, side, validity and account keep their values. Fields 3 and 4, 5 and 6,
        // 7 and 8 are each created together in one builder call, so one null check per pair covers
        // both.
        param1Field.setText("");
        param2Field.setText("");
        if (param3Field != null) {
            param3Field.setText("");
            param4Field.setText("");
        }
        if (param5Field != null) {
            param5Field.setText("");
            param6Field.setText("");
        }
        if (param7Field != null) {
            param7Field.setText("");
            param8Field.setText("");
        }

        nameField.setText("");

    }







    /**
     * Method trade
     */
    public void trade() {
        // Server time and last round trip are read before any validation and passed with the
        // verification request.
        Long time = application.getPerfomanceManager().getServerTime();
        Long rt = application.getPerfomanceManager().getLastRoundTrip();
        try {

            if (stockTrading == null) {
                application.showMessageDialog(application.getResourceString("CODE2_WARNING"));
                return;
            }

            // Gestione strategyName
            String alias = nameField.getText();
            if (alias != null && alias.trim().length() != 0) {
                alias = alias.trim();
            } else {
                Date d = new java.util.Date(System.currentTimeMillis());
                String date = application.getMonthTimeFormat().format(d);
                alias = "" + anag.getFieldValue(1) + " " + date;
            }

            if (alias.length() > 30) {
                application.showMessageDialog(application.getResourceString("COND15_WARNING"));
                return;
            }

            OrderEntryVerify[] verifyArray = null;

            // One slot per visible order; the second is filled only while status is expanded.
            if (status == EXPAND_STATUS) {

                verifyArray = new OrderEntryVerify[2];
            } else {                    
                verifyArray = new OrderEntryVerify[1];
            }


           

            if (timeCombo.getItemCount() == 0) {
                application.showMessageDialog("Errore ");
                return;
            }
            String validityParam = null;
            // EMPTY_ITEM here means no validity was offered for the instrument.
            if (timeCombo.getSelectedItem().equals(EMPTY_ITEM)) {

                application.showMessageDialog(application.getResourceString("CODE2_WARNING"));
                return;

            }

            
            // Solo VSC
            validityParam = "VSC" ;
            // Validity sent is always VSC; a VSO order is carried by the vso date instead.
            // Non-blank timeField text is parsed with the VSO format and moved onto today by
            // adjustDate; unparsable text shows COND25_WARNING and stops.
            Date vso = null;
            try {
                String text = timeField.getText();
                if (text != null && text.trim().length() != 0) {

                    Date d = application.getVsoTimeFormat().parse(text);
                    vso = adjustDate(d);// adjust date
                }
            } catch (Exception e) {
                application.showMessageDialog(application.getResourceString("COND25_WARNING"));
                return;
            }
            // Index 0 with a time, or any other index without one, is refused. Example: choosing
            // VSO fills timeField, so clearing it by hand before pressing enter hits the second
            // rule.
            if (vso != null && (timeCombo.getSelectedIndex() == 0)) {//  VSC vs VSO
                application.showMessageDialog(application.getResourceString("COND26_WARNING"));
                return;
            }
            if (vso == null && (timeCombo.getSelectedIndex() != 0)) {//  VSC vs VSO
                application.showMessageDialog(application.getResourceString("COND27_WARNING"));
                return;
            }
            // A time later than maximumVsoTime is refused with that limit in the message; while
            // maximumVsoTime is still null, before VSO was ever chosen, this check is skipped.
            if (vso != null) {
                if (maximumVsoTime != null && vso.after(maximumVsoTime)) {
                    String maxStr = (maximumVsoTime == null ? "17:20" : application.getVsoTimeFormat().format(maximumVsoTime));
                    application.showMessageDialog(application.getResourceStringMultiParameter("COND28_WARNING", new Object[] {maxStr}));
                    return;
                }
            }

            String selectedAccount = (String) accountCombo.getSelectedItem();
            if (selectedAccount.equals(EMPTY_ITEM)) {

                application.handleException(new ApplicationException(667029L));
                return;
            } else {
                // Combo index i gives getAccounts()[i], because accountCombo was built from
                // descriptions of that same array.
                int index = accountCombo.getSelectedIndex();
                // Array id conti
                String account = stockTrading.getAccounts()[index];
                
                String quantityParameter = null;
                index = quantityCombo.getSelectedIndex();
                // Index 0 is the blank item, so index 2 reads entry 1 of
                // getNoVisQuantityParameters.
                if (index != 0) {
                    quantityParameter = stockTrading.getNoVisQuantityParameters()[index - 1];
                }

                new TechIndicatorCondition();
                // Condition fields are validated before quantity and price, so a blank condition
                // field is the first error reported, through code 666908.
                String xmlCondition = getXmlConditions(0);




                // Quantita'
                int quantity = 0;

                double price = 0;

                // check() comes before getNumber so invalid quantity text is rejected before being
                // read.
                quantityField.check();

                quantity = quantityField.getNumber().intValue();

                priceField.check();
                // An empty price field becomes 0.0.
                price = (priceField.getNumber() == null) ? 0.0 : priceField.getNumber().doubleValue();

                index = priceCombo.getSelectedIndex();
                String priceParam = stockTrading.getPriceParameters()[index];

                // Any price parameter other than ECO and MTL needs a non-zero price (666908); ECO
                // and MTL need a zero price (666909); MTL also cannot combine with a quantity
                // parameter (668016). Example: ECO with price 10.5 throws 666909, shown as
                // PRC2_WARNING.
                if (!priceParam.equals("ECO") && !priceParam.equals("MTL") && price == 0.0) { // prezzo non puo' essere 0
                    ApplicationException exception = new ApplicationException(666908L, new Object[] {application.getResourceString("LONG_PZO_LABEL")});
                    throw exception;
                }

                if (priceParam.equals("ECO") && price != 0.0) { // se a mercato aperto il prezzo deve essere 0
                    ApplicationException exception = new ApplicationException(666909L, new Object[] {application.getResourceString("LONG_PZO_LABEL")});
                    throw exception;
                }
                
                if (priceParam.equals("MTL") && price != 0.0) { // se a mercato aperto il prezzo deve essere 0
                    ApplicationException exception = new ApplicationException(666909L, new Object[] {application.getResourceString("LONG_PZO_LABEL")});
                    throw exception;
                }
                
                // MTL Accepted with quantity mandatory field evaluated client side
                if (quantityParameter != null && !quantityParameter.equals("") && !quantityParameter.equals(EMPTY_ITEM) && priceParam.equals("MTL")) {
                     throw new ApplicationException(668016L);
                }
                
                // Index 0, shown as buyStr, maps to "C"; any other index to "V".
                String sign = (signCombo.getSelectedIndex() == 0 ? "C" : "V");

                // First order: instrument, side, quantity, price, quantity and price parameters,
                // validity, account, condition XML and vso date, with fixed values in the
                // remaining slots.
                verifyArray[0] = new OrderEntryVerify(instrumentId, sign, quantity, price, null, quantityParameter, priceParam, validityParam,
                        null, 0L, 0.0, null, account, instrumentId, xmlCondition, null, null,
                        vso, "0","ATCON");


                if (status == EXPAND_STATUS) {

                    // Second order shares quantity, quantity parameter, account, validity and vso
                    // date with the first, with its own condition XML, price and price parameter
                    // under the same price rules.
                    String xmlCondition2 = getXmlConditions(1);

                    double price2 = 0;

                  
                    priceField2.check();
                    price2 = (priceField2.getNumber() == null) ? 0.0 : priceField2.getNumber().doubleValue();

                    index = priceCombo2.getSelectedIndex();
                    String priceParam2 = stockTrading.getPriceParameters()[index];

                    if (!priceParam2.equals("ECO") && !priceParam2.equals("MTL") && price2 == 0.0) { // prezzo non puo' essere 0
                        ApplicationException exception = new ApplicationException(666908L, new Object[] {application.getResourceString("LONG_PZO_LABEL")});
                        throw exception;
                    }

                    if (priceParam2.equals("ECO") && price2 != 0.0) { // se a mercato aperto il prezzo deve essere 0
                        ApplicationException exception = new ApplicationException(666909L, new Object[] {application.getResourceString("LONG_PZO_LABEL")});
                        throw exception;
                    }
                    
                    if (priceParam2.equals("MTL") && price2 != 0.0) { // se a mercato aperto il prezzo deve essere 0
                        ApplicationException exception = new ApplicationException(666909L, new Object[] {application.getResourceString("LONG_PZO_LABEL")});
                        throw exception;
                    }
                    
                    // MTL Accepted with quantity mandatory field evaluated client side
                    if (quantityParameter != null && !quantityParameter.equals("") && !quantityParameter.equals(EMPTY_ITEM) && priceParam2.equals("MTL")) {
                         throw new ApplicationException(668016L);
                    }
                    
                    // "C" becomes "V" and "V" becomes "C", matching what signLabel shows.
                    String sign2 = (sign.equals("C") ? "V" : "C");

                    verifyArray[1] = new OrderEntryVerify(instrumentId, sign2, quantity, price2, null, quantityParameter, priceParam2, validityParam,
                            null, 0L, 0.0, null, account, instrumentId, xmlCondition2, null, null,
                            vso, "0","ATCON");

                }

                String tah = "0";

                VerifyOrderResult[] results = application.getOrderEntryManager().verifyMultipleDynamicOrders(this, anag, verifyArray, tah, true, time, rt);

                if (results != null) {

                    // Each row holds an order id and the id it depends on: the first depends on
                    // none, the second on the first. Example with ids 101 and 102: rows {101,
                    // null} and {102, 101}.
                    Number[][] orderNums = new Number[results.length][2];
                    orderNums[0][0] = results[0].getOrderId();
                    orderNums[0][1] = null;

                    if (results.length == 2) {
                        orderNums[1][0] = results[1].getOrderId();
                        orderNums[1][1] = results[0].getOrderId();
                    }


                    // Fields are cleared only when the insert reports success, so a failed insert
                    // leaves the form for another attempt.
                    boolean insert = application.getOrderEntryManager().insertMultipleDynamicOrders(orderNums, alias);
                    if (insert) {
                        reset();
                    }
                }
            }

        } catch (Exception e) {
           
            // Codes thrown in this class reach here: 666908 from blank condition fields or a zero
            // price shows BAD_FORMAT_WARNING with its first parameter, 666909 from a non-zero ECO
            // or MTL price shows PRC2_WARNING, 668016 the MTL warning. The other listed codes get
            // their own dialogs, and anything else goes to handleException.
            if (e instanceof ApplicationException) {
                ApplicationException ex = (ApplicationException) e;
                String text = null;
                if (ex.getErrorCode() == 666903L) {
                    text = application.getResourceStringParameter("BAD_FORMAT_WARNING", ex.getErrorParameters()[0]);
                    application.showMessageDialog(text, null, new Dimension(240, 90));
                } else {
                    if (ex.getErrorCode() == 666908L) {
                        text = application.getResourceStringParameter("BAD_FORMAT_WARNING", ex.getErrorParameters()[0]);
                        application.showMessageDialog(text, null, new Dimension(240, 90));
                    } else {
                        if (ex.getErrorCode() == 666909L) {
                            text = application.getResourceString("PRC2_WARNING");
                            application.showMessageDialog(text);
                        } else {
                            if (ex.getErrorCode() == 666900L) {
                                text = application.getResourceString("DATE6_WARNING");
                                application.showMessageDialog(text);
                            } else {
                                if (ex.getErrorCode() == 666902L) {
                                    text = application.getResourceString("DATE7_WARNING");
                                    application.showMessageDialog(text);
                                } else {
                                    if (ex.getErrorCode() == 666702L) {
                                        text = application.getResourceStringParameter("CODE1_WARNING", ex.getErrorParameters()[0]);
                                        application.showMessageDialog(text);
                                    } else {
                                        // MTL error
                                        if (ex.getErrorCode() == 668016L) {
                                            application.showMessageDialog(application.getResourceString("MTL_NOT_COMPATIBLE_WARNING"), application.getResourceString("WARNING_LABEL"), new Dimension(300,90));
                                        } else {
                                             application.handleException(e);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            } else {

                // The exception message is shown as the dialog text; other exceptions go to
                // handleException.
                if (e instanceof IllegalArgumentException) {
                    String p = ((IllegalArgumentException) e).getMessage();

                    application.showMessageDialog(p);

                } else {
                    application.handleException(e);
                }
            }
        }
    }




    /**
     * Method checkIsaNumber
     *
     * @param textField JTextField
     */
    protected void checkIsaNumber(JTextField textField) {
        // Runs on focus loss. Text whose first non-space character is not a digit, such as a
        // function name picked from the popup, is left as typed. Otherwise it is parsed with
        // decimalFormat and written back in that format; parse reads from the start, so trailing
        // characters it cannot use are dropped, and a failed parse clears the field.
        String text = textField.getText();
        if (text != null && text.trim().length() != 0) {
            text = text.trim();
            if (Character.isDigit(text.charAt(0))) {
                Number n = null;
                try {
                    n = decimalFormat.parse(text);
                } catch (ParseException e) {
                    e.printStackTrace();
                    n = null;
                }
                textField.setText(n != null ? decimalFormat.format(n) : "");
            }
        }
    }


    /**
     * Method getXmlConditions
     *
     * @param index int
     * @return String
     */
    protected String getXmlConditions(int index) throws ApplicationException {
        // Index 0 reads fields 1 to 4 with conditionCombo1, conditionCombo2 and operatorCombo;
        // index 1 reads fields 5 to 8 with conditionCombo3, conditionCombo4 and operatorCombo2;
        // any other index returns null. A blank required field throws 666908 whose parameter names
        // the block and position, 1 to 4.
        String result = null;
        if (index == 0) {
            String param1 = param1Field.getText();
            if (param1 == null || param1.trim().length() == 0) {
                throw new ApplicationException(666908L, new Object[] {application.getResourceStringParameter("AT_ORDER_PARM_NAME1", "1")});
            }
            String param2 = param2Field.getText();
            if (param2 == null || param2.trim().length() == 0) {
                throw new ApplicationException(666908L, new Object[] {application.getResourceStringParameter("AT_ORDER_PARM_NAME1", "2")});
            }

            String param3 = null;
            String param4 = null;

            // Fields 3 and 4 are read only while expanded; otherwise they stay null and the group
            // holds one condition.
            if (condStatus1 == EXPAND_STATUS) {
                param3 = param3Field.getText();
                if (param3 == null || param3.trim().length() == 0) {
                    throw new ApplicationException(666908L, new Object[] {application.getResourceStringParameter("AT_ORDER_PARM_NAME1", "3")});
                }
                param4 = param4Field.getText();
                if (param4 == null || param4.trim().length() == 0) {
                    throw new ApplicationException(666908L, new Object[] {application.getResourceStringParameter("AT_ORDER_PARM_NAME1", "4")});
                }
            }

            // The chart's selected frame is passed to each condition built for this order.
            byte f = ownerChart.getFrameSelected();

            TechIndicatorCondition techCondition1 = xmlHelper.getTechIndicatorCondition(instrumentId, f, param1, (String) conditionCombo1.getSelectedItem(), param2);
            techCondition1.getLeftXMLValue();
            techCondition1.setTrueOnceTrueAlways(false);
            ConditionGroup group = null;

            // One condition when param3 is null, otherwise two combined with AND when
            // operatorCombo index is 0 and OR otherwise. The conditions and the group are all set
            // with trueOnceTrueAlways false.
            if (param3 == null) {// simple
                group = new ConditionGroup(new Condition[] {techCondition1});
            } else {// complex
                TechIndicatorCondition techCondition2 = xmlHelper.getTechIndicatorCondition(instrumentId, f, param3, (String) conditionCombo2.getSelectedItem(), param4);
                techCondition2.setTrueOnceTrueAlways(false);
                group = new ConditionGroup(new Condition[] {techCondition1, techCondition2});
                group.setANDGroup(operatorCombo.getSelectedIndex() == 0);
            }

            // The group is tied to this instrument before being serialized to XML.
            group.setInstrumentIds(new String[] {instrumentId});
            group.setTrueOnceTrueAlways(false);

            result = XmlConditionsTools.getXmlInfos(group, null, null);

        } else if (index == 1) {// condition 2

            String param5 = param5Field.getText();
            if (param5 == null || param5.trim().length() == 0) {
                throw new ApplicationException(666908L, new Object[] {application.getResourceStringParameter("AT_ORDER_PARM_NAME2", "1")});
            }
            String param6 = param6Field.getText();
            if (param6 == null || param6.trim().length() == 0) {
                throw new ApplicationException(666908L, new Object[] {application.getResourceStringParameter("AT_ORDER_PARM_NAME2", "2")});
            }

            String param7 = null;
            String param8 = null;

            // Same rule as the first block: fields 7 and 8 are required only when condStatus2 is
            // expanded.
            if (condStatus2 == EXPAND_STATUS) {
                param7 = param7Field.getText();
                if (param7 == null || param7.trim().length() == 0) {
                    throw new ApplicationException(666908L, new Object[] {application.getResourceStringParameter("AT_ORDER_PARM_NAME2", "3")});
                }
                param8 = param8Field.getText();
                if (param8 == null || param8.trim().length() == 0) {
                    throw new ApplicationException(666908L, new Object[] {application.getResourceStringParameter("AT_ORDER_PARM_NAME2", "4")});
                }
            }

            byte f = ownerChart.getFrameSelected();

            TechIndicatorCondition techCondition1 = xmlHelper.getTechIndicatorCondition(instrumentId, f, param5, (String) conditionCombo3.getSelectedItem(), param6);
            techCondition1.setTrueOnceTrueAlways(false);
            ConditionGroup group = null;

            if (param7 == null) {
                group = new ConditionGroup(new Condition[] {techCondition1});
            } else {
                TechIndicatorCondition techCondition2 = xmlHelper.getTechIndicatorCondition(instrumentId, f, param7, (String) conditionCombo4.getSelectedItem(), param8);
                techCondition2.setTrueOnceTrueAlways(false);
                group = new ConditionGroup(new Condition[] {techCondition1, techCondition2});
                // AND when operatorCombo2 index is 0, OR otherwise.
                group.setANDGroup(operatorCombo2.getSelectedIndex() == 0);
            }

            group.setInstrumentIds(new String[] {instrumentId});
            group.setTrueOnceTrueAlways(false);

            result = XmlConditionsTools.getXmlInfos(group, null, null);
        }

        return result;
    }




    /**
     * Method actionExpandReduxCondition1
     */
    public void actionExpandReduxCondition1() {
        // Flips condStatus1 and swaps the first order's condition block to match.
        if (condStatus1 == EXPAND_STATUS) {
            condStatus1 = REDUX_STATUS;
        } else {
            condStatus1 = EXPAND_STATUS;
        }

        invalidate();

        if (condStatus1 == EXPAND_STATUS) {
            // The old block is removed through conditionalPanel before the create call, because
            // the create method reassigns that field to the new block; reversing the order would
            // leave the old block in place.
            centralPanel.remove(conditionalPanel);
            centralPanel.add(BorderLayout.NORTH, createDoubleConditionalPanel());

        } else {
            centralPanel.remove(conditionalPanel);
            centralPanel.add(BorderLayout.NORTH, createConditionalPanel());
        }
        // Non-maximizable windows are resized to the new preferred size so the larger or smaller
        // block fits; validate then lays out once.
        if (!isMaximizable()) {
            setSize(getPreferredSize().width, getPreferredSize().height);
        }
        validate();
    }




    /**
     * Method actionExpandReduxCondition2
     */
    public void actionExpandReduxCondition2() {
        // Same toggle for the second order's block; only reached from buttons inside
        // centralPanel2, which exists only while status is expanded.
        if (condStatus2 == EXPAND_STATUS) {
            condStatus2 = REDUX_STATUS;
        } else {
            condStatus2 = EXPAND_STATUS;
        }

        invalidate();

        if (condStatus2 == EXPAND_STATUS) {
            centralPanel2.remove(conditionalPanel2);
            centralPanel2.add(BorderLayout.NORTH, createDoubleConditionalPanel2());

        } else {
            centralPanel2.remove(conditionalPanel2);
            centralPanel2.add(BorderLayout.NORTH, createConditionalPanel2());
        }
        if (!isMaximizable()) {
            setSize(getPreferredSize().width, getPreferredSize().height);
        }
        validate();

    }




    /**
     * Method actionExpandRedux
     */
    public void actionExpandRedux() {
        if (status == EXPAND_STATUS) {
            status = REDUX_STATUS;

            // condition two was open
            condStatus2 = REDUX_STATUS;

        } else {
            status = EXPAND_STATUS;
        }

        invalidate();

        if (status == EXPAND_STATUS) {
            // mainPanel is removed before the create call replaces the field. condStatus1 is kept,
            // and createCentralPanel uses it to rebuild the first block as it was.
            getContentPane().remove(mainPanel);
            getContentPane().add(BorderLayout.CENTER, createExpandMainPanel());

        } else {
            getContentPane().remove(mainPanel);
            getContentPane().add(BorderLayout.CENTER, createMainPanel());
        }
        if (!isMaximizable()) {
            setSize(getPreferredSize().width, getPreferredSize().height);
        }
        validate();

    }




    /**
     * Method onClose
     */
    public void onClose() {
        // Detaching the writer stops the chart sending values to a closed window; the chart is
        // then told to drop its order entry.
        ownerChart.framedChart.setATOrdersWriter(null);
        ownerChart.removeAtOrderEntry();                     
    }





    /**
     * Action shared by expand buttons 1 to 4: typeCondition 1 toggles the first order's block, any
     * other value the second's.
     */
    public class ExpandReduxConditionAction extends AbstractAction {

        // 1 first condition panel, otherwise second condition panel
        int typeCondition;

        public ExpandReduxConditionAction(int p) {
            super("ExpandRedux");
            typeCondition = p;
        }




        /**
         * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
         */
        public void actionPerformed(ActionEvent e) {
            if (typeCondition == 1) {
                actionExpandReduxCondition1();
            } else {
                actionExpandReduxCondition2();
            }
        }
    }




    /**
     * Bound to expButton5; toggles between one order and two.
     */
    public class ExpandReduxAction extends AbstractAction {

        public ExpandReduxAction() {
            super("ExpandRedux");
        }




        /**
         * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
         */
        public void actionPerformed(ActionEvent e) {
            actionExpandRedux();
        }
    }




    /**
     * Method getHelpName
     *
     * @return String
     */
    public String getHelpName() {
        // File name that showHelp appends after the help folder.
        return "ORDINI_CONDIZIONATI_DI_ANALISI_TECNICA.htm";
    }




    /**
     * Method setHighlighterEnabled
     *
     * @param flag boolean
     * @param doRepaint boolean
     */
    public void setHighlighterEnabled(boolean flag, boolean doRepaint) {}
   
    
    

    /**
     * Method reloadGraphics
     */
    public void reloadGraphics() {} 


    /**
     * Binds a popup item to the field beside the button that opened the popup. The field is
     * resolved once in the constructor, which stays current because createPopupMenu builds new
     * listeners on every show; choosing the item replaces the field text and shows its start.
     */
    public class MenuActionListener implements ActionListener {

        private JTextField field;

        private String text;

        public MenuActionListener(java.awt.Component invoker, String s) {
            text = s;
            // Compared by identity against the current button fields.
            if (invoker == list1Btn) {
                field = param1Field;
            } else if (invoker == list2Btn) {
                field = param2Field;
            } else if (invoker == list3Btn) {
                field = param3Field;
            } else if (invoker == list4Btn) {
                field = param4Field;
            } else if (invoker == list5Btn) {
                field = param5Field;
            } else if (invoker == list6Btn) {
                field = param6Field;
            } else if (invoker == list7Btn) {
                field = param7Field;
            } else if (invoker == list8Btn) {
                field = param8Field;
            }
        }




        /**
         * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
         */
        public void actionPerformed(ActionEvent e) {
            field.setText(text);
            field.setCaretPosition(0);
        }
    }




    /**
     * Only focus loss acts: the field's text goes through checkIsaNumber.
     */
    public class NumberFocusListener implements FocusListener {

        private JTextField textfield;

        public NumberFocusListener(JTextField tf) {
            textfield = tf;
        }




        /**
         * @see java.awt.event.FocusListener#focusGained(java.awt.event.FocusEvent)
         */
        public void focusGained(FocusEvent e) {}




        /**
         * @see java.awt.event.FocusListener#focusLost(java.awt.event.FocusEvent)
         */
        public void focusLost(FocusEvent e) {
            checkIsaNumber(textfield);
        }
    }
    
    /**
     * Latest VSO time allowed today; set by the validity combo listener when VSO is chosen and
     * read by trade, null until then.
     */
    protected Date maximumVsoTime = null;
    
    /**
     * Keeps only hour and minute from date and places them on today's date with seconds and
     * milliseconds zeroed. Example: a parsed 17:20 becomes today at 17:20:00.000, so trade
     * compares times of the same day.
     */
    protected Date adjustDate(Date date) {
        // Uses the VSO format's calendar, so the result follows that format's time zone.
        Calendar calendar = application.getVsoTimeFormat().getCalendar();
        calendar.setTime(today);
        calendar.set(Calendar.HOUR_OF_DAY,date.getHours());
        calendar.set(Calendar.MINUTE,date.getMinutes());
        calendar.set(Calendar.SECOND,0);
        calendar.set(Calendar.MILLISECOND,0);
        return calendar.getTime();
    }



    
    protected void showHelp() {
        // Help address is the host property plus the home property, a slash added when neither
        // slash nor backslash ends it, then "help/" and getHelpName. Example: host "A" and home
        // "B" give "AB/help/" followed by the name. JNLPUtil is tried first and the browser
        // launcher only when it returns false.
        String host = (String) System.getProperties().get("redux.host");
        String home = (String) System.getProperties().get("redux.home");
        String helpUrl = host + home;
        if (!helpUrl.endsWith("\\") && !helpUrl.endsWith("/")) helpUrl += "/";
        helpUrl += "help/" + getHelpName();
        try {
            boolean showted = JNLPUtil.showURL(helpUrl);
            if (!showted) {
                try {
                    BrowserLauncher.openURL(helpUrl);
                } catch (Exception ioe) {
                    // On either failure the dialog shows application.getHelpUrl() and the error is
                    // logged.
                    application.showMessageDialog("Impossibile avviare il browser: \n" + application.getHelpUrl(), "Errore!");
                    LoggingService.getDefaultLogger().logError(this, ioe);
                }
            }
        } catch (MalformedURLException me) {
            application.showMessageDialog("Impossibile avviare il browser: \n" + application.getHelpUrl(), "Errore!");
            LoggingService.getDefaultLogger().logError(this, me);
        }
    }
    
    
    /**
    * Method reloadLayout
    *
    */
    public void reloadLayout() {
         // Re-reads the two background colours after the parent reloads and applies them to every
         // part. Parts created lazily or only in expanded layouts are null-checked; the first
         // order's panels always exist after construction. Round button UIs are recreated with the
         // new outer colour.
         super.reloadLayout();
    
         bgColor = application.getBackgroundColor();
         bg1 = application.getBackground1Color();
         
         centralPanel.setBackground(bgColor);
         
         if ( centralPanel2 != null ) {
            centralPanel2.setBackground(bgColor);
        }
         mainPanel.setBackground(bgColor);
       
         conditionalPanel.setBackground(bgColor);
         
         if ( conditionalPanel2 != null ) {
        
            conditionalPanel2.setBackground(bgColor);
        }
         
         accountPanel.setBackground(bgColor);
         upperPanel.setBackground(bgColor);
         orderPanel.setBackground(bgColor);
         if (orderPanel2 != null) {
            orderPanel2.setBackground(bgColor);
         }
         ordineAtPanel.setBackground(bg1);
         
         if ( ordineAtPanel2 != null ) {
            ordineAtPanel2.setBackground(bg1);
        }
        
        if ( ordineAtPanel3 != null ) {
            ordineAtPanel3.setBackground(bg1);
        }
        
        expandPanel.setBackground(bg1);
        pName.setBackground(bg1);
        buttonPanel.setBackground(bg1);
        
        RoundButtonUI ui1 = (RoundButtonUI) RoundButtonUI.createUI(goBtn);
        ui1.setOutBorderColor(bg1 );
        ui1.setMidleColor(Color.decode("0xe85a42"));
        goBtn.setUI(ui1);
        
        RoundButtonUI ui2 = (RoundButtonUI) RoundButtonUI.createUI(btnCancel);
        ui2.setOutBorderColor(bg1 );
        // Reset and cancel get a white middle colour; go keeps its own.
        ui2.setMidleColor(Color.white);
        btnCancel.setUI(ui2);
        
        RoundButtonUI ui3 = (RoundButtonUI) RoundButtonUI.createUI(btnReset);
        ui3.setOutBorderColor(bg1 );
        ui3.setMidleColor(Color.white);
        btnReset.setUI(ui3);
        
        accountCombo.setOutlineBackground(bgColor);        
        timeCombo.setOutlineBackground(bgColor);
        timeField.setOutBorderColor(bgColor);
        helpButton.setBackground(bgColor);
        if (expButton1 != null) {
            expButton1.setBackground(bgColor);
        }
        if (expButton2 != null) {
            expButton2.setBackground(bgColor);
        }
        if (expButton3 != null) {
            expButton3.setBackground(bgColor);
        }
        if (expButton4 != null) {
            expButton4.setBackground(bgColor);
        }
        if (expButton5 != null) {
            expButton5.setBackground(bg1);
        }
        if (signCombo != null) {
            signCombo.setOutlineBackground(bgColor);
        }
        if (quantityField != null) {
            quantityField.setOutBorderColor(bgColor);
            // Quantity spinner and combo are created together with quantityField, so one check
            // covers all three.
            snfQuantity.setRightOutborderColor(bgColor);
            quantityCombo.setOutlineBackground(bgColor);
        }
        if (priceField != null) {
            priceField.setOutBorderColor(bgColor);
            snfPrice.setRightOutborderColor(bgColor);
            priceCombo.setOutlineBackground(bgColor);
        }
        if (priceField2 != null) {
            priceField2.setOutBorderColor(bgColor);
            snfPrice2.setRightOutborderColor(bgColor);
            priceCombo2.setOutlineBackground(bgColor);
        } 
        if (param1Field != null) {
            param1Field.setOutBorderColor(bgColor);
            list1Btn.setBackground(bgColor);
        } 
        if (param2Field != null) {
            param2Field.setOutBorderColor(bgColor);
            list2Btn.setBackground(bgColor);
        } 
        if (param3Field != null) {
            param3Field.setOutBorderColor(bgColor);
            list3Btn.setBackground(bgColor);
        }
        if (param4Field != null) {
            param4Field.setOutBorderColor(bgColor);
            list4Btn.setBackground(bgColor);
        }
        if (param5Field != null) {
            param5Field.setOutBorderColor(bgColor);
            list5Btn.setBackground(bgColor);
        }
        if (param6Field != null) {
            param6Field.setOutBorderColor(bgColor);
            list6Btn.setBackground(bgColor);
        }
        if (param7Field != null) {
            param7Field.setOutBorderColor(bgColor);
            list7Btn.setBackground(bgColor);
        }
        if (param8Field != null) {
            param8Field.setOutBorderColor(bgColor);
            list8Btn.setBackground(bgColor);
        }
        if (conditionCombo1 != null) {
            conditionCombo1.setOutlineBackground(bgColor);
        }
        if (conditionCombo2 != null) {
            conditionCombo2.setOutlineBackground(bgColor);
        }
        if (conditionCombo3 != null) {
            conditionCombo3.setOutlineBackground(bgColor);
        }
        if (conditionCombo4 != null) {
            conditionCombo4.setOutlineBackground(bgColor);
        }
        if (operatorCombo != null) {
            operatorCombo.setOutlineBackground(bgColor);
        }
        if (operatorCombo2 != null) {
            operatorCombo2.setOutlineBackground(bgColor);
        }
        if (nameField != null) {
            // The name field sits on the bg1 strip, so it takes bg1 rather than bgColor.
            nameField.setOutBorderColor(bg1);
        }
        
        // Lays out once after all colour changes.
        invalidate();
        this.validate();
    }






}
