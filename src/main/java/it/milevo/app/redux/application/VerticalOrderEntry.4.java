package it.milevo.app.redux.application;

import it.milevo.app.redux.application.action.DetachInternalWindowAction;
import it.milevo.app.redux.awt.GraphicUtil;
import it.milevo.app.redux.awt.NumberField;
import it.milevo.app.redux.data.DataI;
import it.milevo.app.redux.data.UpdatableTableData;
import it.milevo.app.redux.table.Table;
import it.milevo.app.redux.table.TableDataChangeHighlighter;
import it.milevo.app.redux.table.tableformat.TableFormat;
import it.milevo.app.redux.util.HotKeyI;
import it.milevo.app.redux.util.VerticalOEntry;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.text.DecimalFormat;
import java.util.Date;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;
import javax.swing.event.TableModelEvent;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableModel;

/**
 * Order entry window built from a one-row info table, a one-row portfolio table and a book table;
 * status switches between the reduced and the expanded layout.
 */
public class VerticalOrderEntry extends InternalWindowDropTarget
implements VerticalOEntry, HotKeyI {

    protected Table tBook;
    protected DataI anag = null;
    protected TableFormat tBookTableFormat;
    protected TableDataChangeHighlighter bookDataChangeHighlighter;
    protected String stockInstrumentId = null;
    protected JPanel upperInfoPanel;
    protected JPanel mainPanel;
    protected JPanel orderEntryPanel;
    protected JPanel lateralPanel;
    protected JPanel south;
    protected UpdatableTableData stockData;

    protected JTable tUpperInfo;
    protected JTable tPortafolio;
    protected String lastPriceString;
    protected String maxPriceString;
    protected String minPriceString;
    protected Object[] upperInfoData;
    protected Object[] portafoglioModelData;
    protected PortafoglioUpdateListner portafoglioListner;
    protected DecimalFormat decimalMinDigitFormat;
    protected NumberField quantityField;

    protected Color red;
    protected Color green;
    protected Color bgColor;
    protected Color fgColor;
    protected Font df;
    protected Font bookContentFont;

    // 0 = reduced view, 1 = expanded view with lateral panel
    protected int status = 0;

    protected JPanel createUpperInfoTable() {

        TableModel tableModel = new AbstractTableModel() {

            public String getColumnName(int column) {
                return "";
            }

            public int getRowCount() {
                return 1;
            }

            public int getColumnCount() {

                // The column count follows the array, which must hold at least 7 entries for the
                // width and renderer setup below.
                return upperInfoData.length;
            }

            public Object getValueAt(int row, int col) {
                return upperInfoData[col];
            }

            public boolean isCellEditable(int row, int column) {
                return false;
            }

            @Override
            public void setValueAt(Object value, int row, int col) {
                // Only columns 1, 2, 4, 5 and 6 accept values; writes to 0 and 3 are ignored, so
                // those keep their initial contents. Null is stored as "--", so the renderer's
                // null branch is reached only through initial data.
                if (col == 1 || col == 2 || col == 4 || col == 5 || col == 6) {
                    if (value != null) {
                        upperInfoData[col] = value;
                    } else {
                        upperInfoData[col] = "--";
                    }
                }
            }
        };
        tUpperInfo = new JTable(tableModel);
        tUpperInfo.setBackground(bgColor);
        tUpperInfo.setForeground(fgColor);
        tUpperInfo.setFont(df);

        // Rows are two pixels taller than the book font, e.g. size 11 gives 13.
        tUpperInfo.setRowHeight(bookContentFont.getSize() + 2);
        tUpperInfo.setGridColor(bgColor);

        tUpperInfo.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

        tUpperInfo.getColumnModel().getColumn(0).setPreferredWidth(24);
        tUpperInfo.getColumnModel().getColumn(1).setPreferredWidth(55);
        tUpperInfo.getColumnModel().getColumn(2).setPreferredWidth(47);
        tUpperInfo.getColumnModel().getColumn(3).setPreferredWidth(20);
        tUpperInfo.getColumnModel().getColumn(4).setPreferredWidth(43);
        tUpperInfo.getColumnModel().getColumn(5).setPreferredWidth(17);
        tUpperInfo.getColumnModel().getColumn(6).setPreferredWidth(17);


        DefaultTableCellRenderer render = new DefaultTableCellRenderer() {

            ImageIcon trUp = application.getImage("trendUp");
            ImageIcon trDw = application.getImage("trendDown");
            ImageIcon trInv = application.getImage("trendInv");
            ImageIcon cwImage = application.getImage("cwImage");
            Border b = BorderFactory.createCompoundBorder(
                    BorderFactory.createMatteBorder(1, 1, 0, 0, Color.white),
                    BorderFactory.createMatteBorder(0, 0, 1, 1, Color.gray));

            public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
                setFont(bookContentFont);
                // Columns 0 and 3 keep the panel background; the value columns are drawn on white.
                if (column != 0 && column != 3) {
                    setBackground(Color.white);
                } else {
                    setBackground(bgColor);
                }
                // A negative change is red; zero or positive is green.
                if (column == 2 && value != null && value instanceof Number) {
                    double d = ((Number) value).doubleValue();
                    if (d < 0) {
                        setForeground(red);
                    } else {
                        setForeground(green);
                    }
                } else {
                    setForeground(fgColor);
                }
                // "+" and "-" map to the up and down icons; any other value, including the "--"
                // placeholder, shows the third icon.
                if (value != null && column == 5) {
                    if (value.equals("+")) {
                        value = trUp;
                    } else if (value.equals("-")) {
                        value = trDw;
                    } else {
                        value = trInv;
                    }
                }
                // The Qr/Cw markers get a raised border and the panel background so the cell reads
                // as a button. Cw is replaced by its icon, while Qr stays as text.
                if (column == 6) {
                    if (tUpperInfo.getValueAt(0, 6).toString().equals("Qr")) {
                        setToolTipText(getResourceString("QUOTE_REQUEST_LABEL"));
                        setBorder(b);
                        setBackground(bgColor);
                    } else if (tUpperInfo.getValueAt(0, 6).toString().equals("Cw")) {
                        setToolTipText(application.getResourceString("Cw_TOOLTIP_LABEL"));
                        value = cwImage;
                        setBorder(b);
                        setBackground(bgColor);
                    } else {
                        setToolTipText(null);
                        setBorder(BorderFactory.createEmptyBorder());
                    }
                } else {
                    setToolTipText(null);
                    setBorder(BorderFactory.createEmptyBorder());
                }

                setValue(value, column);

                return this;
            }

            protected void setValue(Object value, int column) {

                setIcon(null);
                if (value == null) {
                    setText("--");
                } else if (value instanceof Number) {
                    if (column == 2) {
                        // Column 2 is a percentage with two decimals; other numbers use four.
                        setText(application.getDecimal2digitFormat().format(value) + "%");
                    } else {
                        setText(application.getDecimal4digitFormat().format(value));
                    }
                } else if (value instanceof String) {
                    setText((String) value);
                } else if (value instanceof ImageIcon) {
                    setText("");
                    setIcon((ImageIcon) value);
                } else if (value instanceof Image) {
                    value = new ImageIcon((Image) value);
                    setText("");
                    setIcon((ImageIcon) value);
                } else {
                    setText(value.toString());
                }
            }
        };

        tUpperInfo.getColumnModel().getColumn(0).setCellRenderer(render);
        tUpperInfo.getColumnModel().getColumn(1).setCellRenderer(render);
        tUpperInfo.getColumnModel().getColumn(2).setCellRenderer(render);
        tUpperInfo.getColumnModel().getColumn(3).setCellRenderer(render);
        tUpperInfo.getColumnModel().getColumn(4).setCellRenderer(render);
        tUpperInfo.getColumnModel().getColumn(5).setCellRenderer(render);
        tUpperInfo.getColumnModel().getColumn(6).setCellRenderer(render);

        if (stockData != null) {
            Object pzo = getStockFieldValue(22);
            Object vper = getStockFieldValue(26);
            Object qta = getStockFieldValue(40);
            Object tr = getStockFieldValue(27);
            Object max = getStockFieldValue(25);
            Object min = getStockFieldValue(24);
            // pzo is passed straight to DecimalFormat, which accepts only numbers, so a
            // non-numeric value here throws.
            lastPriceString = pzo == null ? null : decimalMinDigitFormat.format(pzo);
            if (max != null && max instanceof Number && (((Number) max).doubleValue() != 0.00)) {
                maxPriceString = decimalMinDigitFormat.format(max);
            }
            if (min != null && min instanceof Number && (((Number) min).doubleValue() != 0.00)) {
                minPriceString = decimalMinDigitFormat.format(min);
            }

            // Columns 3 and 6 are not filled here; column 6 is set by updateUpperInfoTable.
            tableModel.setValueAt(pzo, 0, 1);
            tableModel.setValueAt(vper, 0, 2);
            tableModel.setValueAt(qta, 0, 4);
            tableModel.setValueAt(tr, 0, 5);
        } else {
            lastPriceString = null;
            maxPriceString = null;
            minPriceString = null;
            tableModel.setValueAt(null, 0, 1);
            tableModel.setValueAt(null, 0, 2);
            tableModel.setValueAt(null, 0, 4);
            tableModel.setValueAt(null, 0, 5);
        }

        tUpperInfo.addMouseListener(new MouseAdapter() {

            public void mouseReleased(MouseEvent e) {
                if (stockInstrumentId != null && SwingUtilities.isLeftMouseButton(e)) {
                    Point p = e.getPoint();
                    int col = tUpperInfo.columnAtPoint(p);
                    // Only clicks on column 6 act, and the book selection is cleared for any click
                    // there.
                    if (col == 6) {
                        String c = tUpperInfo.getValueAt(0, 6).toString();
                        if (stockInstrumentId != null && c.equals("Qr")) {
                            application.getOrderEntryManager().quoteRequest(stockInstrumentId);
                        } else if (stockInstrumentId != null && c.equals("Cw")) {
                            // The Class array must match the constructor parameter order and the
                            // values passed below.
                            DetachInternalWindowAction detachAction = new DetachInternalWindowAction("serch",
                                    application,
                                    SearchTabsWindow.class,
                                    new Class[]{Application.class, int.class, String.class});

                            detachAction.setConstructorParameters(new Object[]{application,
                                        2,
                                        stockInstrumentId});
                            detachAction.actionPerformed(null);
                        }
                        tBook.clearSelection();
                    }

                }
            }
        });

        upperInfoPanel = null;
        upperInfoPanel = GraphicUtil.createPanelWithInsets(new Insets(1, 0, 3, 0));
        upperInfoPanel.setBackground(bgColor);

        /*PREPARE TABLE - PORTAFOGLIO*/
        createPortafoglioTable();

        upperInfoPanel.setLayout(new BorderLayout(0, 0));
        upperInfoPanel.add("Center", tUpperInfo);
        upperInfoPanel.add("South", tPortafolio);

        return upperInfoPanel;
    }

    protected void createPortafoglioTable() {

        TableModel tableModel = new AbstractTableModel() {

            public String getColumnName(int column) {
                return "";
            }

            public int getRowCount() {

                return 1;
            }

            public int getColumnCount() {

                return portafoglioModelData.length;
            }

            public Object getValueAt(int row, int col) {
                return portafoglioModelData[col];
            }

            public boolean isCellEditable(int row, int column) {
                return false;
            }

            @Override
            public void setValueAt(Object value, int row, int col) {
                // Only columns 1, 3 and 5 accept values; null becomes "--".
                if (col == 1 || col == 3 || col == 5) {
                    if (value != null) {
                        portafoglioModelData[col] = value;
                    } else {
                        portafoglioModelData[col] = "--";
                    }
                }
            }
        };
        tPortafolio = new JTable(tableModel);
        tPortafolio.setBackground(bgColor);
        tPortafolio.setForeground(fgColor);
        tPortafolio.setFont(df);

        tPortafolio.setRowHeight(bookContentFont.getSize() + 2);
        tPortafolio.setGridColor(bgColor);

        tPortafolio.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

        // Assumes at least 6 portfolio columns; getColumn fails on a shorter array.
        tPortafolio.getColumnModel().getColumn(0).setPreferredWidth(24);
        tPortafolio.getColumnModel().getColumn(1).setPreferredWidth(47);
        tPortafolio.getColumnModel().getColumn(2).setPreferredWidth(4);
        tPortafolio.getColumnModel().getColumn(3).setPreferredWidth(40);
        tPortafolio.getColumnModel().getColumn(4).setPreferredWidth(20);
        tPortafolio.getColumnModel().getColumn(5).setPreferredWidth(77);


        DefaultTableCellRenderer render = new DefaultTableCellRenderer() {

            public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
                setFont(bookContentFont);
                if (column != 0 && column != 2 && column != 4) {
                    setBackground(Color.white);
                } else {
                    setBackground(bgColor);
                }
                // A negative value in column 5 is red; zero or positive is green.
                if (column == 5 && value != null && value instanceof Number) {
                    double d = ((Number) value).doubleValue();
                    if (d < 0) {
                        setForeground(red);
                    } else {
                        setForeground(green);
                    }
                } else {
                    setForeground(fgColor);
                }

                setValue(value, column);
                return this;
            }

            protected void setValue(Object value, int column) {

                setIcon(null);

                if (value == null) {
                    setText("--");
                } else if (value instanceof Number) {
                    // Column 1 uses four decimals; the other numeric columns use two.
                    if (column == 1) {
                        setText(application.getDecimal4digitFormat().format(value));
                    } else {
                        setText(application.getDecimal2digitFormat().format(value));
                    }
                } else if (value instanceof String) {
                    setText((String) value);
                } else if (value instanceof ImageIcon) {
                    setText("");
                    setIcon((ImageIcon) value);
                } else if (value instanceof Image) {
                    value = new ImageIcon((Image) value);
                    setText("");
                    setIcon((ImageIcon) value);
                } else {
                    setText(value.toString());
                }
            }
        };

        tPortafolio.getColumnModel().getColumn(0).setCellRenderer(render);
        tPortafolio.getColumnModel().getColumn(1).setCellRenderer(render);
        tPortafolio.getColumnModel().getColumn(2).setCellRenderer(render);
        tPortafolio.getColumnModel().getColumn(3).setCellRenderer(render);
        tPortafolio.getColumnModel().getColumn(4).setCellRenderer(render);
        tPortafolio.getColumnModel().getColumn(5).setCellRenderer(render);

        // The placeholders are set before the listener initialises, so the value cells show "--"
        // until data arrives.
        tableModel.setValueAt(null, 0, 1);
        tableModel.setValueAt(null, 0, 3);
        tableModel.setValueAt(null, 0, 5);

        portafoglioListner.initPortfoglio();

    }

    /**
     * Builds the title as time, optional phase, then name, with a leading '*' when field 47 equals
     * 0. For example, null name, time and phase with field 47 = 5 give "  -- - --". Field 47 must
     * be a Number and field 49 a String, or the casts fail.
     */
    protected void setFrameTitle(String stockName, Number time) {


        if (stockName == null) {
            stockName = "--";
        }

        Date d = (time == null ? null : new Date(time.longValue()));
        String stime = (d == null ? " --" : application.getLongTimeFormat().format(d));

        Number rKey = (Number) getStockFieldValue(47);

        String phase = (String) getStockFieldValue(49);

        if (phase != null) {
            if (rKey != null && (rKey.doubleValue() == 0)) {
                setTitle(" *" + stime + " - " + phase + " - " + stockName);
            } else {
                setTitle(" " + stime + " - " + phase + " - " + stockName);
            }
        } else if (rKey != null && (rKey.doubleValue() == 0)) {
            setTitle(" *" + stime + " - " + stockName);
        } else {
            setTitle(" " + stime + " - " + stockName);
        }
    }

    /**
     * A null data argument resets the row and the price strings; otherwise null fields leave their
     * cells unchanged.
     */
    protected void updateUpperInfoTable(DataI data) {
        if (data != null) {


            Object pzo = data.getFieldValue(22);
            Object vPer = data.getFieldValue(26);
            Object qta = data.getFieldValue(40);
            Object tr = data.getFieldValue(27);
            data.getFieldValue(29);
            // Max and min come from the stock record, not from the incoming data.
            Object max = getStockFieldValue(25);
            Object min = getStockFieldValue(24);
            Object last = pzo;
            // without a last price, fall back to the reference price
            if (quantityField.isUpdateable() && pzo == null) {
                Object rif = data.getFieldValue(19);
                last = rif;
            }
            if (last != null && quantityField.isUpdateable() && last instanceof Number) {
                Number num = quantityField.getNumber();
                // The default quantity is applied only while the field holds zero; a null number
                // skips it.
                if (num != null && num.intValue() == 0) {
                    // Requires anag to be set and its field 1 to be a String, otherwise the cast
                    // or lookup fails.
                    Number def = application.getUserSetup().getContervalue((String) anag.getFieldValue(1));
                    if (def != null) {
                        if (def.intValue() == 0) {
//this means that default contervalue was not set
                        } else {
                            // The default countervalue becomes a share count by dividing by the
                            // last price and truncating toward zero, e.g. 10000 / 3.0 gives 3333.
                            def = new Integer((int) (def.intValue() / ((Number) last).doubleValue()));
                            quantityField.setNumber(def);
                        }
                    }
                }
                // The default quantity is filled in at most once. The flag drops only after a
                // numeric last price has been seen, even if the field was not zero or no default
                // was set. Until then every update tries again.
                quantityField.setUpdateable(false);
            }
            if (pzo != null) {
                lastPriceString = decimalMinDigitFormat.format(pzo);
                tUpperInfo.getModel().setValueAt(pzo, 0, 1);

            }
            // A zero or non-numeric max/min leaves the previous string in place rather than
            // clearing it.
            if (max != null && max instanceof Number && (((Number) max).doubleValue() != 0.00)) {
                maxPriceString = decimalMinDigitFormat.format(max);
            }
            if (min != null && min instanceof Number && (((Number) min).doubleValue() != 0.00)) {
                minPriceString = decimalMinDigitFormat.format(min);
            }
            if (vPer != null) {
                tUpperInfo.getModel().setValueAt(vPer, 0, 2);
            }
            if (qta != null) {
                tUpperInfo.getModel().setValueAt(qta, 0, 4);
            }
            if (tr != null) {
                tUpperInfo.getModel().setValueAt(tr, 0, 5);
            }


            //QR for StockOption and MiborOption
            String stockO = Integer.toString(application.getStockAnagManager().STOCK_OPTION_TYPE);
            String miboO = Integer.toString(application.getStockAnagManager().MIBO_OPTION_TYPE);
            String cw = application.getStockAnagManager().CW_TYPE_STRING;
            // Field 15 must be non-null. The type constants are ints, so both sides are compared
            // as strings.
            String aIndex = anag.getFieldValue(15).toString();


            // Options get "Qr", the CW type itself gets "--" (no marker), and every other type
            // gets "Cw". The renderer and the click handler act on exactly these two markers.
            if (aIndex.equals(stockO) || aIndex.equals(miboO)) {
                tUpperInfo.setValueAt("Qr", 0, 6);
            } else if (aIndex.equals(cw)) {
                tUpperInfo.setValueAt("--", 0, 6);
            } else {
                tUpperInfo.setValueAt("Cw", 0, 6);
            }


            // The model's setValueAt fires no event, so row 0 is repainted explicitly here.
            // Without it the updated cells would stay stale on screen.
            tUpperInfo.tableChanged(new TableModelEvent(tUpperInfo.getModel(), 0));
        } else {
            tUpperInfo.getModel().setValueAt(null, 0, 1);
            tUpperInfo.getModel().setValueAt(null, 0, 2);
            tUpperInfo.getModel().setValueAt(null, 0, 4);
            tUpperInfo.getModel().setValueAt(null, 0, 5);
            tUpperInfo.setValueAt("--", 0, 6);
            tUpperInfo.tableChanged(new TableModelEvent(tUpperInfo.getModel(), 0));
            lastPriceString = null;
            maxPriceString = null;
            minPriceString = null;
        }
    }

    /**
     * Toggles between reduced and expanded layouts and records the instrument and new status as
     * "id|status", e.g. a null id expanding gives "null|1".
     */
    public void actionExpandRedux() {

        Dimension dim = getSize();


        if (status == 1) {
            status = 0;
        } else {
            status = 1;
        }

        parameters = stockInstrumentId + "|" + status;


        invalidate();


        if (status == 1) {
            // recreate lateral and set window dimension
            mainPanel.remove(south);
            south.remove(orderEntryPanel);
            orderEntryPanel = createExpandOrderEntryPanel(false);
            lateralPanel = createLateralPanel();
            mainPanel.add("South", south);
            south.add("Center", orderEntryPanel);
            mainPanel.add("East", lateralPanel);
            // Expanding widens the window by the new lateral panel's preferred width, e.g. 400 +
            // 150 = 550.
            setSize(dim.width + lateralPanel.getPreferredSize().width, dim.height);
        } else {
            // Collapsing subtracts the lateral panel's actual width, which can differ from the
            // preferred width added on expand. The field keeps the removed panel, and the next
            // expand creates a new one.
            Dimension d2 = lateralPanel.getSize();
            mainPanel.remove(south);
            south.remove(orderEntryPanel);
            mainPanel.remove(lateralPanel);
            orderEntryPanel = createReductOrderEntryPanel(false);
            mainPanel.add("South", south);
            south.add("Center", orderEntryPanel);
            setSize(dim.width - d2.width, dim.height);
        }
        // Runs on the rebuilt component tree, so it must follow the add calls.
        initDropTarget(this);
        validate();
    }


    public String getHelpName() {
        return "";
    }

    public String getResourceString(String txt) {
        return application.getResourceString(txt);
    }

    public void setHighlighterEnabled(boolean flag, boolean mono) {

        // Each call builds a new highlighter and replaces the previous one.
        bookDataChangeHighlighter = new TableDataChangeHighlighter(this, tBook, tBookTableFormat.getMonitoredColums());


        bookDataChangeHighlighter.setEnabled(flag);


        bookDataChangeHighlighter.setMonocromatic(mono);


        // One colour is used in monochrome mode and two in bichromatic mode; all three are read
        // from the user setup.
        bookDataChangeHighlighter.setColors(new Color(application.getUserSetup().getMonoColor()), new Color(application.getUserSetup().getBiColor1()), new Color(application.getUserSetup().getBiColor2()));
    }

}
