package it.milevo.app.redux.application;

import it.milevo.app.redux.application.action.ActionTemplate;
import it.milevo.app.redux.application.action.DeatchOrdersStrategyWindow;
import it.milevo.app.redux.awt.GraphicUtil;
import it.milevo.app.redux.awt.NumberField;
import it.milevo.app.redux.awt.SpinNumberField;
import it.milevo.app.redux.awt.ui.RoundButtonUI;
import it.milevo.app.redux.data.DataI;
import it.milevo.app.redux.table.TableDataSource;
import it.milevo.app.redux.util.HotKeyI;
import it.milevo.app.redux.util.OrderBookI;
import it.milevo.app.redux.util.OrderEntry;
import it.milevo.util.logging.LoggingService;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.text.DecimalFormat;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SpringLayout;
import javax.swing.SwingConstants;
import javax.swing.event.TableModelEvent;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableModel;

/**
 * Order-entry window for one instrument: buy/sell buttons, quantity and price fields, a compact
 * info table and the position-closing and conditional-order buttons. The UI is built in pieces by
 * the create methods below, and quote updates arrive through updateUpperInfoTable.
 */
public class OrderEntryWindow extends InternalWindowDropTarget implements OrderEntry, HotKeyI,
        OrderBookI {

    protected DecimalFormat decimal2digitFormat;
    protected DecimalFormat decimal4digitFormat;
    protected Color grayBtnColor = Color.decode("0x969696");
    protected Color bgColor;
    protected Color fgColor;
    protected Color menuColor;
    protected Font df;
    protected Color bookBGColor;
    protected Color bookFGColor;
    protected Color bidBGColor;
    protected Color bidFGColor;
    protected Color askBGColor;
    protected Color askFGColor;
    protected Color rowColors[];
    protected Font bookContentFont;
    protected JTable tUpperInfo;
    protected JTable tLateral;
    protected Object[][] lateralUpperData;
    protected TableDataSource tUpperBookDataSource;
    protected String stockInstrumentId;
    protected String stockSymbol;
    protected NumberField priceField;
    protected SpinNumberField snfPrice;
    protected NumberField quantityField;
    protected SpinNumberField snfQuantity;
    protected JComboBox priceCombo;
    protected JPanel close;
    protected JButton buyButton;
    protected JButton sellButton;
    protected JButton btnCloseLdp;
    protected JButton btnCloseEoc;
    protected JButton btnDeleteOrders;
    protected JButton btnCond;
    protected JButton btnGirTit;
    protected JLabel simbolo;
    protected JLabel quantita;
    protected JLabel prezzo;
    protected JButton expButton;
    protected JPanel saerchCondPanel;
    protected JPanel lateralInfoPanel;
    protected MouseListener stockPopupListener;
    protected ActionTemplate deleteAllOrders;

    /**
     * Routes the expand button's click to actionExpandRedux, so subclasses can change the
     * behaviour by overriding that method.
     */
    public class ExpandReduxAction extends AbstractAction {

        public ExpandReduxAction() {
            super("ExpandRedux");
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            actionExpandRedux();
        }
    }
    protected JPanel reductSellPanel;
    protected JPanel reductBuyPanel;
    protected JPanel panel2;

    /**
     * Builds the reduced order panel. createButtons must already have run, and saerchCondPanel
     * must already be set. Otherwise the button and panel fields are still null and adding them
     * fails. Pass createFields as false only when the text fields and the combo already exist.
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

        // The empty centre label takes up the spare width, which keeps the two close buttons at
        // the left and right edges.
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
        // The placeholder labels keep the count at exactly 15 components, as the 3 x 5 grid
        // expects. Removing one shifts every later component into the wrong cell.
        panel.add(new JLabel());
        panel.add(new JLabel());
        panel.add(saerchCondPanel);
        panel.add(snfQuantity);
        panel.add(snfPrice);
        panel.add(priceCombo);

        // The grid needs a component in this cell either way, so an empty label takes the slot
        // when there is no giro-titoli button.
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
     * Creates every button used by the panels, so it must run before createReductPanel. df,
     * bgColor and the bid/ask colours must already be set, because they are read here.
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
                // Deleting orders runs on its own thread so the Swing event thread is not blocked
                // while it works.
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
                // Without the order-entry message, every press trades, including each press of a
                // double click. With the message shown, only the first press of a click sequence
                // trades, so a double click sends one order.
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
        // Width grows with the configured font size so the label still fits. For example, font
        // size 12 gives 44 x 17.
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
                Number priceNum = priceField.getNumber();
                // Closing with a price needs a non-zero price. A missing or zero price only shows
                // the format warning and closes nothing.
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
                DeatchOrdersStrategyWindow strategyWindow = null;
                strategyWindow = new DeatchOrdersStrategyWindow("conditional", application);

                strategyWindow.setInstrumentId(stockInstrumentId);
                // With no instrument selected, the strategy window gets a null price instead of a
                // lookup.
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
     * Builds the side info table. The model reads its size from lateralUpperData, so that array
     * needs at least one row. It also needs at least 4 columns, because columns 0 to 3 are
     * configured below.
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
                // Cells are never edited by the user. Values only come in through setValueAt,
                // called from this class.
                return false;
            }

            @Override
            public void setValueAt(Object value, int row, int col) {
                // only the value columns are writable; labels stay fixed
                if (col == 1 || col == 3) {
                    // A null value is stored as "--", so the table never holds null in a value
                    // column.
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

                // Columns 0 and 2 are drawn in the window colours and columns 1 and 3 in the book
                // colours.
                if (column == 0 || column == 2) {

                    setBackground(bgColor);
                    setForeground(fgColor);
                } else {
                    setBackground(
                            (rowColors != null && rowColors[0] != null)
                                    ? rowColors[0] : bookBGColor);
                    setForeground(bookFGColor);
                }

                // Row 1, column 3 holds varTh and is formatted with 2 decimals. Every other number
                // uses 4.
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

        // Without a data source, every value cell is filled with null, which the model stores as
        // "--".
        if (tUpperBookDataSource.getDataSource() != null) {
            Object rif = getStockFieldValue(19);

            Object ape = getStockFieldValue(41);

            Object max = getStockFieldValue(25);
            Object min = getStockFieldValue(24);


            Object vol = getStockFieldValue(29);

            Object varTh = getStockFieldValue(43);


            // The values go in pairs across each row: rif/ape, then vol/varTh, then max/min.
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
     * Reports whether a cell is on screen and not covered by another internal window. The check
     * only runs when the table sits in a showing InternalWindow, because getLocationOnScreen needs
     * a showing component. In any other case it answers true.
     */
    protected boolean isCellVisible(JTable t, int row, int col) {
        Container c = t.getFocusCycleRootAncestor();
        if (c != null && c instanceof InternalWindow && c.isShowing()) {
            // translate the cell rectangle to screen coordinates to check it is not covered
            Rectangle visRect = t.getCellRect(row, col, false);
            Point p = t.getLocationOnScreen();
            Point p2 = visRect.getLocation();
            // Cell offset plus table origin gives screen coordinates. For example, a table at
            // (100, 200) with the cell at (30, 16) gives (130, 216).
            Point p3 = new Point(p.x + p2.x, p.y + p2.y);
            Rectangle absoluteVisRect =
                    new Rectangle(p3.x, p3.y, visRect.width, visRect.height);
            return application.checkZOrder((InternalWindow) c, absoluteVisRect);
        } else {
            return true;
        }
    }

    /**
     * Applies a quote update to the upper info table. A null update clears the value cells to
     * their empty state.
     */
    protected void updateUpperInfoTable(DataI data) {
        if (data != null) {
            Object pzo = (data.getFieldValue(22));
            Object vPer = (data.getFieldValue(26));
            Object qta = (data.getFieldValue(40));
            Object tr = (data.getFieldValue(27));

            Object last = pzo;

            // This block runs for the first numeric quote only. After it, the quantity field is
            // marked not updateable, so later quotes never overwrite the quantity or the price.
            if (last != null && quantityField.isUpdateable() && (last instanceof Number)) {
                Number num = quantityField.getNumber();
                // Update the Order Entry quantity only if the existing quantity is zero
                if (num != null && num.intValue() == 0) {
                    Number def = application.getUserSetup().getContervalue(stockSymbol);
                    if (def != null && def.intValue() != 0) {
                        // Quantity is the configured countervalue divided by the last price,
                        // truncated to a whole number. For example, 1000 / 3.2 = 312.5, which
                        // gives 312. If the configured value is zero or missing, both fields are
                        // left unchanged.
                        def = new Integer((int) (def.intValue() / ((Number) last).doubleValue()));
                        quantityField.setNumber(def);
                        // on the first quote the order price is set as well
                        priceField.setNumber((Number) last);
                    }
                }
                quantityField.setUpdateable(false);
            }


            if (pzo != null) {
                // The model value is always stored. A repaint event is only fired when the cell is
                // visible, and the stored value shows on the next repaint.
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
            // Unlike the other cells, column 6 is cleared through the JTable, so the column index
            // is taken as a view index. A single whole-table event then repaints everything.
            tUpperInfo.setValueAt("--", 0, 6);
            tUpperInfo.tableChanged(new TableModelEvent(tUpperInfo.getModel()));
        }


    }
}
