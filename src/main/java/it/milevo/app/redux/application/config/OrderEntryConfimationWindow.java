/*
 * Shows a confirmation window for a single order. reset stores the order request and shows a
 * placeholder table while verification runs. setOrderEntryVerifyResult then swaps in the filled
 * table, the Submit/Cancel/Print buttons and an optional warnings pane, and wires the listeners
 * and a global Enter-key dispatcher. Submit, Cancel and closing the frame record a decision in
 * result under the shared sync lock, and getResult blocks its caller until that happens. Submit
 * also hands the verified result to the OrderEntryManager according to insertType. getInstance
 * keeps one static window and reuses it through reset whenever it is not visible.
 */
package it.milevo.app.redux.application.config;

import it.milevo.app.redux.application.Application;
import it.milevo.app.redux.application.InternalWindow;
import it.milevo.app.redux.application.constant.QTConstant;
import it.milevo.app.redux.application.manager.OrderEntryManager;
import it.milevo.app.redux.awt.GraphicUtil;
import it.milevo.app.redux.awt.RoundInternalFrameBorder;
import it.milevo.app.redux.awt.ui.QtInternalFrameUI;
import it.milevo.app.redux.awt.ui.RoundButtonUI;
import it.milevo.app.redux.data.DataI;
import it.milevo.app.redux.sharedobjects.ModifyOrderResult;
import it.milevo.app.redux.sharedobjects.OrderEntryVerify;
import it.milevo.app.redux.sharedobjects.VerifyClosePositionResult;
import it.milevo.app.redux.sharedobjects.VerifyOrderResult;
import it.milevo.util.logging.LoggingService;

import java.awt.AWTException;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.KeyEventDispatcher;
import java.awt.KeyboardFocusManager;
import java.awt.Point;
import java.awt.Robot;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextPane;
import javax.swing.border.EtchedBorder;
import javax.swing.event.InternalFrameAdapter;
import javax.swing.event.InternalFrameEvent;
import javax.swing.event.TableModelEvent;
import javax.swing.plaf.InternalFrameUI;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableModel;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyleContext;

public class OrderEntryConfimationWindow extends InternalWindow implements OrderEntryConfimationI {
    /**
     * Starts at 0. reset sets it to 1 after the one-time frame setup and setOrderEntryVerifyResult
     * sets it to 2. Only the test against 0 in reset reads it, so it decides whether the frame
     * decoration and mainPanel are built or only cleared.
     */
    byte initialized = 0;

    /**
     * Operation codes stored in insertType. reset maps any other incoming value to INSERT_ORDER,
     * so insertType always holds one of these four.
     */
    public static final int INSERT_ORDER = 0;
    public static final int MODIFY_ORDER = 1;
    public static final int MOD_MKT_ORDER = 2;
    public static final int SHOW_ORDER = 3;

    /**
     * Placeholder written in the estimated stop countervalue cell when that value is null.
     */
    protected static final String EMPTY_VALUE = " - ";

    protected String newline = "\n";

    protected JTable tOrderInfo;
    protected JButton btnSubmit;
    protected JButton btnCancel;
    protected JButton btnPrint;
    
    private Color bgColor;
    private Color fgColor;

    protected Application application;

    protected JPanel mainPanel;
    protected JScrollPane warningsPanel;
    protected JPanel tablePanel;
    protected JTextPane textPane;

    protected DataI stockAnag;

    protected OrderEntryVerify orderEntryVerify;

    protected VerifyOrderResult orderEntryVerifyResult;

    protected OrderEntryManager orderEntryManager;

    protected DateFormat dateFormat;
    protected DecimalFormat decimalFormat;
    protected DecimalFormat decimal5digitFormat;

    /**
     * reset fills it with the CONFIRM_LABEL text, but createButtonsPanel overwrites it with the
     * order's sign code. Because setOrderEntryVerifyResult builds the buttons before the warnings,
     * createTextPane compares the sign code, not the label, with "C".
     */
    protected String sign;

    protected Number orderId;

    /**
     * One of the four operation constants. actionSubmit uses it to choose which manager call
     * receives the verified result.
     */
    protected int insertType;

    /**
     * Used only in the validity row for VSC orders: null adds nothing, "2" adds " (NEG+TAH)" and
     * any other value adds " (NEG)", with the NEG part taken from the resource text.
     */
    protected String tahFlag;

    /**
     * Null while the user has not decided. It is written under sync: true by a SHOW_ORDER submit
     * and false by cancel or close, and getResult polls it.
     */
    protected Boolean result = null;
    /**
     * Round button UI installed on the submit button; createButtonsPanel sets its middle colour to
     * the buy or sell colour.
     */
    protected RoundButtonUI ui;

    /**
     * Same as the shorter constructor, but fills the window at once with the verification outcome
     * instead of leaving the placeholder table.
     */
    public OrderEntryConfimationWindow(OrderEntryManager oem, Application appl, DataI stockAnag,
            OrderEntryVerify orderEntryVerify, VerifyOrderResult orderEntryVerifyResult, Number orderId,
            int insertType, String tahFlag) {
        this(oem, appl, stockAnag, orderEntryVerify, orderId, insertType, tahFlag);
        setOrderEntryVerifyResult(orderEntryVerifyResult);
    }

    public OrderEntryConfimationWindow(OrderEntryManager oem, Application appl, DataI stockAnag,
            OrderEntryVerify orderEntryVerify, Number orderId, int insertType, String tahFlag) {
        // Creates the internal frame titled "Conferma Ordine" and then delegates all state setup
        // to reset, which getInstance also calls when it reuses the shared window.
        super(appl, null, null, "Conferma Ordine", false, true, false, false);
        reset(oem, appl, stockAnag, orderEntryVerify, orderId, insertType, tahFlag);
    }

    public void reset(OrderEntryManager oem, Application appl, DataI stockAnag, OrderEntryVerify orderEntryVerify,
            Number orderId, int insertType, String tahFlag) {
        // Enables the status bar so the in-progress message set at the end of this method is
        // visible; setOrderEntryVerifyResult turns it off again.
        setStatusBarEnabled(true);

        if (mainPanel != null) {
            // Drops the previous table and buttons panel when the window is reused. The warnings
            // pane sits on the frame itself rather than in mainPanel, so it stays until the next
            // setOrderEntryVerifyResult.
            mainPanel.removeAll();
        }

        this.orderEntryManager = oem;
        this.orderId = orderId;

        // se l'operazione e' di mofica prezzo
        if (insertType == MODIFY_ORDER) {
            this.insertType = MODIFY_ORDER;
        } else if (insertType == MOD_MKT_ORDER) {
            this.insertType = MOD_MKT_ORDER;
        } else if (insertType == SHOW_ORDER) {
            this.insertType = SHOW_ORDER;
        } else {
            this.insertType = INSERT_ORDER;
        }

        this.application = appl;
        
        bgColor = application.getConfBackgroundColor();
        fgColor = application.getConfForegroundColor();

        this.stockAnag = stockAnag;
        this.orderEntryVerify = orderEntryVerify;
        this.decimalFormat = application.getDecimal4digitFormat();
        this.decimal5digitFormat = application.getDecimal5digitFormat();
        this.dateFormat = application.getDateFormat();
        this.tahFlag = tahFlag;

        // First call only: installs the border, icon and close behaviour and creates mainPanel.
        // Later calls instead clear the previous verification result and reset result under sync,
        // so a new getResult waits for a fresh decision.
        if (initialized == 0) {
            this.sign = application.getResourceString("CONFIRM_LABEL");
            setDefaultCloseOperation(DISPOSE_ON_CLOSE);

            setFrameIcon(application.getImage("frameSmallicon"));

            setBorder(new RoundInternalFrameBorder(Color.white, 1));
            // Alpha 0, so the frame paints no background of its own behind the round border.
            setBackground(new Color(0, 0, 0, 0));

            mainPanel = GraphicUtil.createPanelWithInsets(new Insets(5, 5, 5, 5));
            mainPanel.setBackground(bgColor);
            mainPanel.setLayout(new BorderLayout(5, 5));
            add("Center", mainPanel);
            initialized = 1;
        } else {
            orderEntryVerifyResult = null;
            synchronized (sync) {
                result = null;
            }
        }

        if (tablePanel != null) {
            mainPanel.remove(tablePanel);
        }

        // Placeholder rows with blank values, shown until setOrderEntryVerifyResult supplies the
        // verified data.
        tablePanel = createEmptyConfirmationTable();
        mainPanel.add("Center", tablePanel);

        getStatusBar().setMessage(application.getResourceString("OPERAZIONE_IN_CORSO"));
     
        // The frame cannot be closed while verification is pending; setOrderEntryVerifyResult
        // re-enables closing once the buttons exist.
        setClosable(false);
        setResizable(true);
    }

    /**
     * Precondition: reset has run, so mainPanel exists, and the argument is not null. It replaces
     * the table, adds the buttons, adds or removes the warnings pane, registers listeners, resizes
     * the frame and installs the Enter-key dispatcher once.
     */
    public void setOrderEntryVerifyResult(VerifyOrderResult orderEntryVerifyResult) {
        this.orderEntryVerifyResult = orderEntryVerifyResult;

        if (tablePanel != null) {
            mainPanel.remove(tablePanel);
        }

        tablePanel = createConfirmationTable();
        mainPanel.add("Center", tablePanel);
        // The buttons panel must be built before createWarningsInfo, because it sets sign to the
        // order's sign code, which createTextPane reads.
        mainPanel.add("South", createButtonsPanel());

        String[] messagges = orderEntryVerifyResult.getMessagesIds();
        // Warnings appear only when the first id is non-null. Null entries are dropped from the
        // vector, so {"CR", null} yields ["CR"] and a 225-pixel-high pane. A null or empty array,
        // or a null first id, removes any old pane instead.
        if (messagges != null && messagges.length != 0 && messagges[0] != null) {
            Vector msgVector = new Vector();
            for (int j = 0; messagges != null && j < messagges.length; j++) {
                if (messagges[j] != null) {
                    msgVector.add(messagges[j]);
                }
            }

            if (warningsPanel != null) {
                this.remove(warningsPanel);
            }
            warningsPanel = createWarningsInfo(msgVector);
            this.add("South", warningsPanel);
        } else if (warningsPanel != null) {
            this.remove(warningsPanel);
            warningsPanel = null;
        }

        // Closing the frame routes through actionCancel, so a thread blocked in getResult receives
        // false unless a decision was already stored. Opening and activation focus the submit
        // button or move the pointer onto it.
        this.addInternalFrameListener(new InternalFrameAdapter(){
           @Override
        public void internalFrameClosed(InternalFrameEvent e) {
               actionCancel();
           } 
           @Override
        public void internalFrameOpened(InternalFrameEvent e) {
               btnSubmit.requestFocus();
           }
           @Override
        public void internalFrameActivated(InternalFrameEvent e) {
              // Runs only when the user setup asks for pointer redirection, and only while the
              // submit button is on screen, since getLocationOnScreen needs a showing component.
              if (application.getUserSetup().getRidirezMouse()) {
                 if ((btnSubmit != null) && (btnSubmit.isShowing())) {
                     int res;
                     try {
                         // Target is 20 px right of and 5 px below the button's top-left corner.
                         // For resolutions other than 96 dpi the coordinates are divided by res/96
                         // as a percentage. For example, at 120 dpi x=480 becomes 480/125*100 =
                         // 384; unlisted resolutions keep the raw coordinates.
                         res = Toolkit.getDefaultToolkit().getScreenResolution();
                         double moveX = btnSubmit.getLocationOnScreen().x + 20;
                         double moveY = btnSubmit.getLocationOnScreen().y + 5;
                         Robot robot = new Robot();
                         Point init = new Point();
                         // A default Point is (0,0), so the pointer first jumps to the screen
                         // origin before the final move.
                         robot.mouseMove(init.x, init.y);
                         if (res != 96) {
                             if (res == 120) {
                                 moveX = (moveX / 125) * 100;
                                 moveY = (moveY / 125) * 100;
                             } else if (res == 144) {
                                 moveX = (moveX / 150) * 100;
                                 moveY = (moveY / 150) * 100;
                             } else if (res == 168) {
                                 moveX = (moveX / 175) * 100;
                                 moveY = (moveY / 175) * 100;
                             }
                         }                         
                         // intValue truncates, so 384.8 becomes 384.
                         robot.mouseMove(new Double(moveX).intValue(), new Double(moveY).intValue());
                     } catch (AWTException ex) {
                         ex.printStackTrace();
                     }
                 }
              }
             
           }
        });
        // Any focus given to the frame itself is passed on to the submit button, which is also
        // what the Enter dispatcher and the pointer move aim at.
        this.addFocusListener(new FocusAdapter(){
            @Override
         public void focusGained(FocusEvent e) {
                btnSubmit.requestFocus();
            }
        });
        initialized = 2;

        // Sizing to the preferred size after the table, buttons and warnings are in place lets the
        // frame grow or shrink to the new content on every call.
        setSize(getPreferredSize());
        setClosable(true);
        setStatusBarEnabled(false);

        // Forces layout now so the submit button's on-screen position is current for the pointer
        // move below.
        super.invalidate();
        super.validate();
        // Same pointer move as the activation listener, for the case where the result arrives
        // while the frame is already showing and active.
        if (application.getUserSetup().getRidirezMouse()) {
            if ((btnSubmit != null) && (btnSubmit.isShowing())) {
                int res;
                try {
                    res = Toolkit.getDefaultToolkit().getScreenResolution();
                    double moveX = btnSubmit.getLocationOnScreen().x + 20;
                    double moveY = btnSubmit.getLocationOnScreen().y + 5;
                    Robot robot = new Robot();
                    Point init = new Point();
                    robot.mouseMove(init.x, init.y);
                    if (res != 96) {
                        if (res == 120) {
                            moveX = (moveX / 125) * 100;
                            moveY = (moveY / 125) * 100;
                        } else if (res == 144) {
                            moveX = (moveX / 150) * 100;
                            moveY = (moveY / 150) * 100;
                        } else if (res == 168) {
                            moveX = (moveX / 175) * 100;
                            moveY = (moveY / 175) * 100;
                        }
                    }                    
                    robot.mouseMove(new Double(moveX).intValue(), new Double(moveY).intValue());
                } catch (AWTException ex) {
                    ex.printStackTrace();
                }
            }
        }
        
        // CONFERMA ORDINE TRAMITE INVIO
        // dispatcher KeyEvent per tastiera
        KeyboardFocusManager manager = KeyboardFocusManager.getCurrentKeyboardFocusManager();
        // Guarded by null so each window instance registers at most one dispatcher with the global
        // KeyboardFocusManager, even when setOrderEntryVerifyResult runs again after reset.
        if (myDispatcher == null) {
                    if (LoggingService.getDefaultLogger().isLoggingDebug()) {
                                        LoggingService.getDefaultLogger().logDebug(this, "CONFERMA ORDINE TRAMITE TASTO INVIO - Adding a KeyEvent Dispatcher");
                    }
                    myDispatcher = new MyDispatcher();
                  manager.addKeyEventDispatcher(myDispatcher);
        }
        
        
    }

    /**
     * Any UI other than QtInternalFrameUI, including one set by a look-and-feel update, is
     * replaced by a new QtInternalFrameUI for this frame.
     */
    @Override
   public void setUI(InternalFrameUI ui) {
        if (ui instanceof QtInternalFrameUI) {
            // If this is a <code>QtInternalUi</code> keep it, other wise set our one.
            super.setUI(ui);
        } else {
            super.setUI(new QtInternalFrameUI(this));
        }
    }

    // sezione di creazione dell'oggetto contenitore dei dati dell'esito verify

    protected JPanel createEmptyConfirmationTable() {
        // localCurrency is fixed to null here, so visualizeExchangeRate is false and no
        // exchange-rate row is added. Currency cells that would show the local currency are null.
        // The rows follow the order of createConfirmationTable with most values blank.
        String localCurrency = null;
        String stockCurrency = (String) stockAnag.getFieldValue(7);

        boolean visualizeExchangeRate = localCurrency == null ? false : !localCurrency.equals(stockCurrency);

        String heading = application.getResourceString("OPERAZIONE_IN_CORSO");

        setTitle(heading);

        String lblStock = application.getResourceString("DC_name");
        String lblOrderNum = application.getResourceString("CC_orderNumber");
        String lblValidity = application.getResourceString("VALIDITY_FORMAT_LABEL");
        String lblQuantity = application.getResourceString("LONG_QTA_LABEL");
        String lblExchangeRate = application.getResourceString("EXCHANGE_RATE_LABEL");
        String lblPrice = application.getResourceString("LONG_PZO_LABEL") + " " + stockCurrency;
        String lblLocalPrice = application.getResourceString("LONG_PZO_LABEL") + " " + localCurrency;
        String lblRateo = application.getResourceString("CC_rateoLordoMktEur");
        String lblRitenutaRateo = application.getResourceString("RITENUTA_RATEO");
        String lblRitenutaScarto = application.getResourceString("RITENUTA_SCARTO");
        String lblCoeffIndic = application.getResourceString("CC_coeffIndic");
        String lblGross = application.getResourceString("COUNTVALUE_EXTIMATED");
        String lblPhase = application.getResourceString("DC_orderPhaseId");
        String lblOperat = application.getResourceString("DC_tradeAccountCod");
        // Account description for the request's trade account, shown in the last row.
        String lblAccount = application.getUserManager().getDescFromAccountId(orderEntryVerify.getTradeAccountCod());

        Vector rowsData = new Vector();
        int count = 0;

        // Only the instrument name from stockAnag and the price, trigger and account rows carry
        // values; order number, validity, quantity, gross and phase are blank until the real table
        // is built.
        addRow(rowsData, new Object[] { lblStock, stockAnag.getFieldValue(6), "" });
        count++;

        addRow(rowsData, new Object[] { lblOrderNum, "", "" });

        count++;

        Object rowValue = null;
        Object date = orderEntryVerify.getValidity();
        String param = orderEntryVerify.getValidityParameter();

        addRow(rowsData, new Object[] { lblValidity, "", "" });
        count++;

        addRow(rowsData, new Object[] { lblQuantity, "", "" });
        count++;

        // aggiunta la riga della quantità visibile
        if (orderEntryVerify.getVisQuantity() != 0) {
            rowValue = new Long(orderEntryVerify.getVisQuantity());
            addRow(rowsData,
                    new Object[] { application.getResourceString("VIS_QUANTITY_LABEL"), rowValue, "" });
            count++;
        }

        // Price text: ECO parameter gives the ECO label, price 0.0 gives the market-price label,
        // IST gives the formatted price plus " -  IST", and anything else becomes a Double
        // formatted below. For example, 12.5 is formatted with the format from
        // getDecimal4digitFormat.
        if (orderEntryVerify.getPriceParameter() != null && orderEntryVerify.getPriceParameter().equals("ECO")) {
            rowValue = application.getResourceString("ECO");
        } else if (orderEntryVerify.getOrderPrice() == 0.0) {
            rowValue = application.getResourceString("MARKET_PRICE_LABEL");
        } else {
            String priceParam = orderEntryVerify.getPriceParameter();
            // manage IST price
            if (priceParam != null && priceParam.equalsIgnoreCase("IST")) {
                rowValue = "" + decimalFormat.format(orderEntryVerify.getOrderPrice()) + " -  IST";
            } else {
                rowValue = new Double(orderEntryVerify.getOrderPrice());
            }

        }

        if (rowValue instanceof Number) {
            rowValue = decimalFormat.format(((Number) rowValue).doubleValue());
        }
        addRow(rowsData,
                new Object[] { lblPrice, rowValue == null ? "" : rowValue,
                        visualizeExchangeRate ? stockCurrency : localCurrency });
        count++;

        if (visualizeExchangeRate) {
            addRow(rowsData, new Object[] { lblExchangeRate, "", localCurrency + "/" + stockCurrency });
            count++;
        }

        count++;
        addRow(rowsData, new Object[] { lblGross, "", localCurrency });

        String trpType = orderEntryVerify.getTriggerType();
        double trpPrice = orderEntryVerify.getTriggerPrice();
        // "STP" with a non-zero trigger price adds three rows: stop number, stop price and
        // estimated stop countervalue. The countervalue is trigger price times order quantity, for
        // example 10.0 * 200 = 2000.0.
        if (trpType != null && trpType.equals("STP") && trpPrice != 0) // Stop Order
        {
            addRow(rowsData, new Object[] { application.getResourceString("STOP_ORDER_NUM_LABEL"), "",
                    "" });
            count++;
            rowValue = decimalFormat.format(trpPrice);
            addRow(rowsData,
                    new Object[] { "", rowValue, visualizeExchangeRate ? stockCurrency : localCurrency });

            count++;
            rowValue = new Double(trpPrice * orderEntryVerify.getOrderQuantity());
            addRow(rowsData,
                    new Object[] { application.getResourceString("STOP_CVALUE_EXTIMATED"),
                            rowValue == null ? EMPTY_VALUE
                                    : decimalFormat.format(((Number) rowValue).doubleValue()),
                            visualizeExchangeRate ? stockCurrency : localCurrency });
            count++;
        } else if (trpType != null && trpPrice != 0) // Market/Limit If Touched or Trigger
        {
            // Other trigger types with a non-zero price add one condition row. Its label gets the
            // trigger instrument's field 1 in parentheses when that instrument is found, and its
            // value is the "ID_OS_" + type text followed by the formatted price.
            String trigInstrument = orderEntryVerify.getTriggerInstrumentId();

            String trigSymbol = null;
            if (trigInstrument != null) {
                DataI trigAnag = application.getStockAnagManager().getRowAnagFromInstrumentId(trigInstrument);
                if (trigAnag != null) {
                    trigSymbol = (String) trigAnag.getFieldValue(1);
                }
            }

            String trpValue = application.getResourceString("ID_OS_" + trpType) + " "
                    + decimalFormat.format(trpPrice);
            String condStr = application.getResourceString("CONDITION_LABEL");

            addRow(rowsData, new Object[] { condStr + (trigSymbol == null ? "" : " (" + trigSymbol + ")"), trpValue,
                    visualizeExchangeRate ? stockCurrency : localCurrency });
            count++;
        }

        addRow(rowsData, new Object[] { lblPhase, "", "" });
        count++;
        addRow(rowsData, new Object[] { lblOperat, lblAccount, "" });
        count++;

        // Final copy so the anonymous model can capture the row vector. Each row must hold three
        // entries, because getValueAt reads columns 0 to 2 directly.
        final Vector tmData = rowsData;
        // Three unnamed, read-only columns backed by the row vectors. setValueAt still writes into
        // the vector and fires a cell update, so code can change values in place.
        TableModel tm = new AbstractTableModel() {
            Vector data = tmData;

            @Override
        public String getColumnName(int column) {
                return "";
            }

            @Override
        public int getRowCount() {
                return data.size();
            }

            @Override
        public int getColumnCount() {
                return 3;
            }

            @Override
        public Object getValueAt(int row, int column) {
                return ((Vector) data.elementAt(row)).elementAt(column);
            }

            @Override
        public boolean isCellEditable(int row, int column) {
                return false;
            }

            @Override
        public void setValueAt(Object value, int row, int column) {
                ((Vector) data.elementAt(row)).setElementAt(value, column);
                fireTableCellUpdated(row, column);
            }

        };

        tOrderInfo = new JTable(tm);
        tOrderInfo.setAutoCreateColumnsFromModel(true);
        // Rebuilds the column model from the table model before the column widths below are set.
        tOrderInfo.tableChanged(new TableModelEvent(tOrderInfo.getModel()));
        tOrderInfo.setBackground(bgColor);
        tOrderInfo.setForeground(fgColor);
        Font f = new Font(tOrderInfo.getFont().getName(), Font.BOLD, tOrderInfo.getFont().getSize());
        tOrderInfo.setFont(f);
        tOrderInfo.setRowSelectionAllowed(false);
        tOrderInfo.setColumnSelectionAllowed(false);
        tOrderInfo.setShowGrid(false);
        tOrderInfo.getTableHeader().setReorderingAllowed(false);

        // impostazione valori delle 3 colonne
        tOrderInfo.getColumnModel().getColumn(0).setPreferredWidth(190);
        tOrderInfo.getColumnModel().getColumn(1).setPreferredWidth(170);
        tOrderInfo.getColumnModel().getColumn(2).setPreferredWidth(60);

        JPanel p = GraphicUtil.createPanelWithInsets(new Insets(1, 1, 1, 1));
        p.setBackground(bgColor);
        p.setLayout(new BorderLayout(0, 0));
        // The table is added directly rather than inside a JScrollPane, so its header is not
        // displayed and every row is laid out at full height.
        p.add("Center", tOrderInfo);

        return p;
    }

    // sezione di creazione dell'oggetto contenitore dei dati dell'esito verify

    protected JPanel createConfirmationTable() {
        // Requires orderEntryVerifyResult and orderEntryVerify to be set. The local currency comes
        // from the verification result, so the exchange-rate row appears only when it is non-null
        // and differs from the stock currency.
        String localCurrency = orderEntryVerifyResult.getLocalCurrency();
        String stockCurrency = (String) stockAnag.getFieldValue(7);

        boolean visualizeExchangeRate = localCurrency == null ? false : !localCurrency.equals(stockCurrency);

        boolean isBuyOrder = true;

        // A close-position result carries its own sign and overrides the request's; sign "C"
        // selects the buy heading and anything else the sell heading.
        if (orderEntryVerifyResult instanceof VerifyClosePositionResult) {
            isBuyOrder = ((VerifyClosePositionResult) orderEntryVerifyResult).getSign().equals("C");
        } else {
            isBuyOrder = orderEntryVerify.getSign().equals("C");
        }

        String heading = isBuyOrder ? application.getResourceString("CONFIRM_BUY_ORD_LABEL") : application
                .getResourceString("CONFIRM_SELL_ORD_LABEL");

        setTitle(heading);

        String lblStock = application.getResourceString("DC_name");
        String lblOrderNum = application.getResourceString("CC_orderNumber");
        String lblValidity = application.getResourceString("VALIDITY_FORMAT_LABEL");
        String lblQuantity = application.getResourceString("LONG_QTA_LABEL");
        String lblExchangeRate = application.getResourceString("EXCHANGE_RATE_LABEL");
        String lblPrice = application.getResourceString("LONG_PZO_LABEL") + " " + stockCurrency;
        String lblLocalPrice = application.getResourceString("LONG_PZO_LABEL") + " " + localCurrency;
        String lblGross = application.getResourceString("COUNTVALUE_EXTIMATED");
        String lblRateo = application.getResourceString("CC_rateoLordoMktEur");
        String lblRitenutaRateo = application.getResourceString("RITENUTA_RATEO");
        String lblRitenutaScarto = application.getResourceString("RITENUTA_SCARTO");
        String lblCoeffIndic = application.getResourceString("CC_coeffIndic");
        String lblPhase = application.getResourceString("DC_orderPhaseId");
        String lblOperat = application.getResourceString("DC_tradeAccountCod");
        String lblAccount = application.getUserManager().getDescFromAccountId(orderEntryVerify.getTradeAccountCod());

        Vector rowsData = new Vector();
        int count = 0;

        addRow(rowsData, new Object[] { lblStock, stockAnag.getFieldValue(6), "" });
        count++;

        addRow(rowsData, new Object[] { lblOrderNum, orderEntryVerifyResult.getOrderNumber(), "" });
        count++;

        // set the label - in case of validity=day, option choosed
        Object rowValue = null;
        Object date = orderEntryVerify.getValidity();
        String param = orderEntryVerify.getValidityParameter();

        // Close-position confirmations always show the VSC validity, whatever the request says.
        if (orderEntryVerifyResult instanceof VerifyClosePositionResult) {
            param = "VSC";
        }

        // Validity text: with no date, VSC gives the VSC label plus the tahFlag suffix, and other
        // parameters are shown as they are (null shows as ""). With a date, the text is the
        // formatted date, a space and the parameter, e.g. a date with param null gives the date
        // followed by one space.
        if (date == null) {
            if (param != null && param.equals("VSC")) {

                rowValue = application.getResourceString("VSC");
                String neg = application.getResourceString("NEG_LABEL");
                String tah = null;
                if (tahFlag == null) {
                    tah = "";
                } else {
                    if (tahFlag.equals("2")) {
                        tah = " (" + neg + "+TAH)";
                    } else {
                        tah = " (" + neg + ")";
                    }
                }

                rowValue = application.getResourceString("VSC") + tah;

            } else {
                rowValue = param == null ? "" : param;
            }
        } else {
            rowValue = dateFormat.format(date) + " " + (param == null ? "" : param);
        }

        addRow(rowsData, new Object[] { lblValidity, rowValue, "" });
        count++;

        param = orderEntryVerify.getQuantityParameter();

        // Quantity plus its parameter; for example 100 with a null parameter displays "100 ".
        // Close-position results use their own quantity instead of the request's.
        if (orderEntryVerifyResult instanceof VerifyClosePositionResult) {
            rowValue = ((VerifyClosePositionResult) orderEntryVerifyResult).getQuantity() + " "
                    + (param == null ? "" : param);
        } else {
            rowValue = orderEntryVerify.getOrderQuantity() + " " + (param == null ? "" : param);
        }

        addRow(rowsData, new Object[] { lblQuantity, rowValue, "" });
        count++;

        // aggiunta la riga della quantità visibile
        if (orderEntryVerify.getVisQuantity() != 0) {
            rowValue = new Long(orderEntryVerify.getVisQuantity());
            addRow(rowsData,
                    new Object[] { application.getResourceString("VIS_QUANTITY_LABEL"), rowValue, "" });
            count++;
        }

        if (orderEntryVerify.getPriceParameter() != null && orderEntryVerify.getPriceParameter().equals("ECO")) {
            rowValue = application.getResourceString("ECO");
        } else if (orderEntryVerify.getOrderPrice() == 0.0) {
            rowValue = application.getResourceString("MARKET_PRICE_LABEL");
        } else {
            String priceParam = orderEntryVerify.getPriceParameter();
            // manage IST price
            if (priceParam != null && priceParam.equalsIgnoreCase("IST")) {
                rowValue = "" + decimalFormat.format(orderEntryVerify.getOrderPrice()) + " -  IST";
            } else {
                rowValue = new Double(orderEntryVerify.getOrderPrice());
            }
        }

        if (rowValue instanceof Number) {
            rowValue = decimalFormat.format(((Number) rowValue).doubleValue());
        }
        addRow(rowsData,
                new Object[] { lblPrice, rowValue == null ? "" : rowValue,
                        visualizeExchangeRate ? stockCurrency : localCurrency });
        count++;

        if (visualizeExchangeRate) {
            // Rate shown as local/stock currency, formatted with the 4-digit format.
            rowValue = decimalFormat.format(orderEntryVerifyResult.getExchangeRate());
            addRow(rowsData, new Object[] { lblExchangeRate, rowValue, localCurrency + "/" + stockCurrency });
            count++;
        }

        // Extra rows only for stock type codes "2", "3" and "4". The rateo uses the 5-digit
        // format, the two withholding rows are hidden for group type "P" (any case), and the
        // coefficient row is hidden when the value is exactly 1.
        String stockType = (String) stockAnag.getFieldValue(15);
        if (stockType != null && (stockType.equals("2") || stockType.equals("3") || stockType.equals("4"))) {

            rowValue = orderEntryVerifyResult.getRateoLordo();
            if (rowValue != null) {
                rowValue = decimal5digitFormat.format(((Number) rowValue).doubleValue());
                addRow(rowsData, new Object[] { lblRateo, (rowValue), localCurrency });
                count++;
            }

            rowValue = orderEntryVerifyResult.getImpostaRateo();
            if (rowValue != null && !("P".equalsIgnoreCase(application.getUserManager().getTipoGruppo()))) {
                rowValue = decimal5digitFormat.format(((Number) rowValue).doubleValue());
                addRow(rowsData, new Object[] { lblRitenutaRateo, (rowValue), localCurrency });
                count++;
            }

            rowValue = orderEntryVerifyResult.getImpostaScarto();
            if (rowValue != null && !("P".equalsIgnoreCase(application.getUserManager().getTipoGruppo()))) {
                rowValue = decimal5digitFormat.format(((Number) rowValue).doubleValue());
                addRow(rowsData, new Object[] { lblRitenutaScarto, (rowValue), localCurrency });
                count++;
            }

            rowValue = orderEntryVerifyResult.getCoeffIndic();
            if (rowValue != null && ((Number) rowValue).doubleValue() != 1) {
                rowValue = decimalFormat.format(((Number) rowValue).doubleValue());
                addRow(rowsData, new Object[] { lblCoeffIndic, (rowValue), "" });
                count++;
            }
        }

        // A null gross consideration shows " - "; otherwise it uses the 5-digit format with the
        // local currency.
        rowValue = orderEntryVerifyResult.getGrossConsideration();
        rowValue = rowValue == null ? " - " : decimal5digitFormat.format(((Number) rowValue).doubleValue());
        addRow(rowsData, new Object[] { lblGross, (rowValue), localCurrency });

        count++;

        String trpType = orderEntryVerify.getTriggerType();
        double trpPrice = orderEntryVerify.getTriggerPrice();
        if (trpType != null && trpType.equals("STP") && trpPrice != 0) // Stop Order
        {
            addRow(rowsData, new Object[] { application.getResourceString("STOP_ORDER_NUM_LABEL"),
                    orderEntryVerifyResult.getStopNumber(), "" });
            count++;
            rowValue = decimalFormat.format(trpPrice);
            // A buy order labels the stop price with STOP_ORDER_SELL_LABEL and a sell order with
            // STOP_ORDER_BUY_LABEL.
            addRow(rowsData, new Object[] {
                    isBuyOrder ? application.getResourceString("STOP_ORDER_SELL_LABEL")
                            : application.getResourceString("STOP_ORDER_BUY_LABEL"), rowValue,
                    visualizeExchangeRate ? stockCurrency : localCurrency });

            count++;
            rowValue = new Double(trpPrice * orderEntryVerify.getOrderQuantity());
            addRow(rowsData,
                    new Object[] { application.getResourceString("STOP_CVALUE_EXTIMATED"),
                            rowValue == null ? " - " : decimalFormat.format(((Number) rowValue).doubleValue()),
                            visualizeExchangeRate ? stockCurrency : localCurrency });
            count++;
        } else if (trpType != null && trpPrice != 0) // Market/Limit If Touched or Trigger
        {
            String trigInstrument = orderEntryVerify.getTriggerInstrumentId();

            String trigSymbol = null;
            if (trigInstrument != null) {
                DataI trigAnag = application.getStockAnagManager().getRowAnagFromInstrumentId(trigInstrument);
                if (trigAnag != null) {
                    trigSymbol = (String) trigAnag.getFieldValue(1);
                }
            }
            String trpValue = application.getResourceString("ID_OS_" + trpType) + " "
                    + decimalFormat.format(trpPrice);
            String condStr = application.getResourceString("CONDITION_LABEL");

            addRow(rowsData, new Object[] { condStr + (trigSymbol == null ? "" : " (" + trigSymbol + ")"), trpValue,
                    visualizeExchangeRate ? stockCurrency : localCurrency });
            count++;
        }

        addRow(rowsData, new Object[] { lblPhase,
                application.getResourceString("ID_PH_" + orderEntryVerifyResult.getPhaseId()), "" });
        count++;
        addRow(rowsData, new Object[] { lblOperat, lblAccount, "" });
        count++;

        final Vector tmData = rowsData;
        TableModel tm = new AbstractTableModel() {
            Vector data = tmData;

            @Override
        public String getColumnName(int column) {
                return "";
            }

            @Override
        public int getRowCount() {
                return data.size();
            }

            @Override
        public int getColumnCount() {
                return 3;
            }

            @Override
        public Object getValueAt(int row, int column) {
                return ((Vector) data.elementAt(row)).elementAt(column);
            }

            @Override
        public boolean isCellEditable(int row, int column) {
                return false;
            }

            @Override
        public void setValueAt(Object value, int row, int column) {
                ((Vector) data.elementAt(row)).setElementAt(value, column);
                fireTableCellUpdated(row, column);
            }

        };

        tOrderInfo = new JTable(tm);
        tOrderInfo.setAutoCreateColumnsFromModel(true);
        tOrderInfo.tableChanged(new TableModelEvent(tOrderInfo.getModel()));
        tOrderInfo.setBackground(bgColor);
        tOrderInfo.setForeground(fgColor);
        Font f = new Font(tOrderInfo.getFont().getName(), Font.BOLD, tOrderInfo.getFont().getSize());
        tOrderInfo.setFont(f);
        tOrderInfo.setRowSelectionAllowed(false);
        tOrderInfo.setColumnSelectionAllowed(false);
        tOrderInfo.setShowGrid(false);
        // Unlike the placeholder table, column resizing from the header is also disabled here.
        tOrderInfo.getTableHeader().setResizingAllowed(false);
        tOrderInfo.getTableHeader().setReorderingAllowed(false);

        // impostazione valori delle 3 colonne
        tOrderInfo.getColumnModel().getColumn(0).setPreferredWidth(190);
        tOrderInfo.getColumnModel().getColumn(1).setPreferredWidth(170);
        tOrderInfo.getColumnModel().getColumn(2).setPreferredWidth(60);

        JPanel p = GraphicUtil.createPanelWithInsets(new Insets(1, 1, 1, 1));
        p.setBackground(bgColor);
        p.setLayout(new BorderLayout(0, 0));
        p.add("Center", tOrderInfo);

        return p;
    }

    // sezione di creazione dei buttons

    protected JPanel createButtonsPanel() {
        // Refreshes sign from the close-position result or from the request; "C" gives a
        // buy-labelled, buy-coloured submit button and any other sign the sell version.
        if (orderEntryVerifyResult instanceof VerifyClosePositionResult) {
            sign = ((VerifyClosePositionResult) orderEntryVerifyResult).getSign();
        } else {
            sign = orderEntryVerify.getSign();
        }

        btnSubmit = new JButton(sign.equals("C") ? application.getResourceString("ACQUISTA_LABEL") : application
                .getResourceString("SELL_LABEL"));

        Font bold = new Font("Sans Serif", Font.BOLD, application.getDefaultFont().getSize());

        btnSubmit.setMargin(new Insets(0, 0, 0, 0));
        btnSubmit.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        btnSubmit.setForeground(Color.white);
        btnSubmit.setFont(bold);
        btnSubmit.setOpaque(true);

        ui = (RoundButtonUI) RoundButtonUI.createUI(btnSubmit);
        ui.setOutBorderColor(QTConstant.TRASPARENCY);

        // per buy/sell -dipende da ordine
        if (sign.equals("C")) {
            // Colours come from graphic strings passed to Color.decode, which throws
            // NumberFormatException if the string is not a number.
            btnSubmit.setBackground(Color.decode(application.getGraphicString("ColorBuyButton")));
            ui.setMidleColor(Color.decode(application.getGraphicString("ColorMiddleBuyButton")));
        } else {
            btnSubmit.setBackground(Color.decode(application.getGraphicString("ColorSellButton")));
            ui.setMidleColor(Color.decode(application.getGraphicString("ColorMiddleSellButton")));

        }

        btnSubmit.setUI(ui);

        // All three buttons are 73 pixels plus the font size wide and 18 high; for example font
        // size 12 gives 85 x 18.
        btnSubmit.setPreferredSize(new Dimension(73 + (application.getFontSize().intValue()), 18));

        btnCancel = GraphicUtil.createGradientTextButton(application.getDefaultFont(),
                application.getResourceString("CANCEL_BTN_LABEL"), bgColor);
        btnCancel.setPreferredSize(new Dimension(73 + (application.getFontSize().intValue()), 18));

        btnPrint = GraphicUtil.createGradientTextButton(application.getDefaultFont(),
                application.getResourceString("printLabel"), bgColor);
        btnPrint.setPreferredSize(new Dimension(73 + (application.getFontSize().intValue()), 18));

        // Submit, Cancel and Print run actionSubmit, actionCancel and actionPrint on the event
        // thread.
        btnSubmit.addActionListener(new ActionListener() {
            @Override
        public void actionPerformed(ActionEvent e) {
                actionSubmit();
            }
        });

        btnCancel.addActionListener(new ActionListener() {
            @Override
        public void actionPerformed(ActionEvent e) {
                actionCancel();
            }
        });

        btnPrint.addActionListener(new ActionListener() {
            @Override
        public void actionPerformed(ActionEvent e) {
                actionPrint();
            }
        });

        btnSubmit.requestFocus();

        JPanel panel = new JPanel();
        GridBagLayout gbl = new GridBagLayout();
        GridBagConstraints gbc = new GridBagConstraints();

        panel.setLayout(gbl);

        gbc.fill = GridBagConstraints.NONE;

        double weightxL = 0;
        double weightxR = 0;

        gbc.insets = new Insets(0, 5, 0, 0);
        weightxL = 1.0;
        weightxR = 0.0;

        // With fill NONE and weight 0 the buttons keep their preferred sizes; the shared
        // constraints add them left to right, each with a 5-pixel left inset.
        gbc.weightx = 0.0;

        panel.setBackground(bgColor);

        panel.add(btnSubmit, gbc);
        panel.add(btnCancel, gbc);
        panel.add(btnPrint, gbc);

        return panel;
    }

    // sezione di creazione del panel di warnings

    protected JScrollPane createWarningsInfo(Vector messages) {
        // Text pane in a 350-pixel-wide scroll pane. It is 225 high when the message ids include
        // "CR" and 80 otherwise, with the vertical scroll bar always shown.
        textPane = createTextPane();
        JScrollPane scrollPane = new JScrollPane(textPane);

        int height = messages.contains("CR") ? 225 : 80;
        scrollPane.setPreferredSize(new Dimension(350, height));

        scrollPane.setMinimumSize(new Dimension(10, 10));

        scrollPane.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));

        textPane.setEditable(false);
        // Caret at 0 keeps the view at the first line after the text is inserted.
        textPane.setCaretPosition(0);

        scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);

        return scrollPane;
    }

    // This method is used to populate the text pane, so you can edit the messages to show and add more
    // parameters to the message acording your requirements

    private JTextPane createTextPane() {
        // Builds parallel text and style arrays of length 2n+1, so two ids give five entries. Slot
        // 0 is the bold headline built from CONFIRMATION_WARNING with the buy or sell label; each
        // id then adds an "icon" entry and a "small" text line.
        JTextPane textPane = new JTextPane();
        textPane.setAutoscrolls(false);
        textPane.setBackground(bgColor);
        textPane.setForeground(fgColor);

        String[] messageIds = orderEntryVerifyResult.getMessagesIds();

        String[] initString = new String[messageIds.length * 2 + 1];
        String[] initStyles = new String[messageIds.length * 2 + 1];

        int j = 1;
        String str = sign.equals("C") ? application.getResourceString("ACQUISTA_LABEL") : application
                .getResourceString("SELL_LABEL");
        initString[0] = application.getResourceStringParameter("CONFIRMATION_WARNING", str);
        initStyles[0] = "bold";
        for (int i = 0; i < messageIds.length; i++) {
            initString[j] = " ";
            initStyles[j] = "icon";
            j++;
            // Ids without a resource text are shown as the raw id.
            String s = application.getResourceString(messageIds[i]);
            String text = s != null ? s : messageIds[i];
            initString[j] = " " + text + newline;
            initStyles[j] = "small";
            j++;
        }

        // Styles must exist before insertion, because getStyle looks them up by the names used in
        // initStyles.
        initStylesForTextPane(textPane);

        Document doc = textPane.getDocument();

        try {
            for (int i = 0; i < initString.length; i++) {
                if (initString[i] != null) {
                    // Appends at the document's current end, so entries appear in array order;
                    // null entries are skipped.
                    doc.insertString(doc.getLength(), initString[i], textPane.getStyle(initStyles[i]));
                }
            }
        } catch (BadLocationException ble) {
            LoggingService.getDefaultLogger().logError(this, "Couldn't insert initial text.");
        }

        return textPane;
    }

    /**
     * Defines the "regular", "bold", "small" and "icon" styles that createTextPane refers to by
     * name. The font family is set on the shared default style, which "regular" and all the others
     * inherit.
     */
    protected void initStylesForTextPane(JTextPane textPane) {
        // Initialize some styles.
        Style def = StyleContext.getDefaultStyleContext().getStyle(StyleContext.DEFAULT_STYLE);

        Style regular = textPane.addStyle("regular", def);
        StyleConstants.setFontFamily(def, "SansSerif");

        Style s = textPane.addStyle("bold", regular);
        StyleConstants.setBold(s, true);

        s = textPane.addStyle("small", regular);
        StyleConstants.setFontSize(s, 10);
        StyleConstants.setLeftIndent(s, 20);

        s = textPane.addStyle("icon", regular);
        StyleConstants.setAlignment(s, StyleConstants.ALIGN_CENTER);
        ImageIcon image = application.getImage("info");

        // A style with an icon renders its text as that image, which is why each "icon" entry
        // holds only a single space.
        StyleConstants.setIcon(s, image);
    }

    /**
     * Lock and wait/notify monitor for result, shared by getResult, actionSubmit, actionCancel and
     * reset.
     */
    private Object sync = new Object();

    /**
     * Shared window handed out by getInstance.
     */
    static OrderEntryConfimationWindow oec = null;

    /**
     * Blocks until result is set, waking at least every 100 ms to recheck. The handlers that set
     * result run on the event thread, so calling this from that thread would keep them from ever
     * running. An interrupt is printed and the wait continues.
     */
    public Boolean getResult() {
        synchronized (sync) {
            while (result == null) {
                try {
                    sync.wait(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            return result;
        }
    }

    protected void actionSubmit() {
        // Only SHOW_ORDER stores true and wakes waiters; the other types just hand the result to
        // the manager below.
        if ((insertType == SHOW_ORDER) && (insertType == SHOW_ORDER)) {
            synchronized (sync) {
                result = new Boolean(true);
                sync.notifyAll();
            }
            LoggingService.getDefaultLogger().logDebug(this, "actionSubmit() = " + result);
        }

        // The window is hidden and closed before the manager call, so the manager works with the
        // window already gone.
        setVisible(false);
        this.application.getWindowsManager().close(this);

        // SHOW_ORDER reaches none of these branches. MOD_MKT_ORDER casts the verification result
        // to ModifyOrderResult, which throws ClassCastException for any other type.
        if (insertType == INSERT_ORDER) {
            orderEntryManager.insertOrder(this.orderEntryVerifyResult, orderEntryVerify.getNote());
        } else if (insertType == MODIFY_ORDER) {
            orderEntryManager.modyfyOrder(this.orderEntryVerifyResult, this.orderId);
        } else if (insertType == MOD_MKT_ORDER) {
            orderEntryManager.modifyMktOrder((ModifyOrderResult) this.orderEntryVerifyResult, this.orderId);
        }
    }

    protected void actionPrint() {
        GraphicUtil.print(application.getExternalFrame(), this);
    }

    /**
     * Cancel button and frame close both end here. Only an undecided window gets false, so a true
     * stored by a SHOW_ORDER submit survives a later close event.
     */
    protected void actionCancel() {
        setVisible(false);
        this.application.getWindowsManager().close(this);

        // The check outside the lock only skips locking once a decision exists; the check inside
        // the lock is the one that matters.
        if (result == null) {
            synchronized (sync) {
                if (result == null) {
                    result = new Boolean(false);
                    sync.notifyAll();
                }
            }
        }
    }

    // Singleton
    public static OrderEntryConfimationWindow getInstance(OrderEntryManager oem, Application appl, DataI stockAnag,
            OrderEntryVerify orderEntryVerify, Number orderId, int insertType, String tahFlag) {

        // The first call creates and keeps the shared window. If the shared one is visible, a new,
        // unshared window is returned and a warning is logged; otherwise the shared window is
        // reset and reused. Callers then supply the verification result.
        if (oec == null) {
            oec = new OrderEntryConfimationWindow(oem, appl, stockAnag, orderEntryVerify, orderId, insertType, tahFlag);
            return oec;
        }
        if (oec.isVisible()) {
            LoggingService.getDefaultLogger().logWarning(OrderEntryConfimationWindow.class,
                    "Created new Order Entry Confrimation Window");
            return new OrderEntryConfimationWindow(oem, appl, stockAnag, orderEntryVerify, orderId, insertType, tahFlag);
        }
        oec.reset(oem, appl, stockAnag, orderEntryVerify, orderId, insertType, tahFlag);
        return oec;
    }

    protected int rowIndex = 0;

    /**
     * Copies the array entries into a new Vector and appends it, so later changes to the array do
     * not reach the table.
     */
    protected void addRow(Vector rowsData, Object[] objects) {
        Vector row = new Vector();
        for (int i = 0; i < objects.length; i++) {
            row.addElement(objects[i]);
        }
        rowsData.addElement(row);
    }

    /**
     * Empty implementations: closing logic lives in actionCancel and the frame listener, and
     * getHelpName returns null.
     */
    @Override
    public void onClose() {
    }

    @Override
    public void reloadGraphics() {
    }

    @Override
    public void setHighlighterEnabled(boolean flag, boolean mono) {
    }

    @Override
    public String getHelpName() {
        return null;
    }

   // CONFERMA ORDINE TRAMITE INVIO
    
   private class MyDispatcher implements KeyEventDispatcher {
      
        /**
         * Inner class so it can read btnSubmit, application and call actionSubmit of the enclosing
         * window.
         */
        public MyDispatcher() {
        }
  
      
        /**
         * Sees every key event in the application. Enter submits only when the user setup enables
         * the buy key and this window's submit button is showing. It always returns false, so the
         * event still reaches normal dispatch.
         */
        public boolean dispatchKeyEvent(KeyEvent e) {
            boolean discardEvent = false;

           if (e.getID() == KeyEvent.KEY_PRESSED && e.getKeyCode() == KeyEvent.VK_ENTER) 
            { 
               if ((application.getUserSetup().isBuyKey() == true) && (btnSubmit != null) && (btnSubmit.isShowing())) {
                   if (LoggingService.getDefaultLogger().isLoggingInfo()) {
                                                LoggingService.getDefaultLogger().logInfo(this, "Order confirmed using ENTER KEY");
                   }
                   actionSubmit(); }
               else {
                                     // With the submit button hidden but the setting on, Enter is
                                     // ignored without logging.
                                     if (!application.getUserSetup().isBuyKey()){
                         if (LoggingService.getDefaultLogger().isLoggingInfo()) {
                                                LoggingService.getDefaultLogger().logInfo(this, "ENTER Key pressed but FLAG BUY KEY not set inPreferences"); }}
               }
 
           }
          
           return discardEvent;
        }
    }
   /**
    * Null until setOrderEntryVerifyResult first installs the dispatcher; it stays set afterwards
    * so reuse does not register a second one.
    */
   private MyDispatcher myDispatcher;
}
