package it.milevo.app.redux.application;

import it.milevo.app.redux.application.action.ActionTemplate;
import it.milevo.app.redux.application.action.DetachInternalWindowAction;
import it.milevo.app.redux.application.panel.QuantityHeavyComponent;
import it.milevo.app.redux.awt.GradientTabLabel;
import it.milevo.app.redux.awt.GraphicUtil;
import it.milevo.app.redux.awt.RelativeBottomBorder;
import it.milevo.app.redux.data.DataI;
import it.milevo.app.redux.data.TableDataI;
import it.milevo.app.redux.table.BookDragSourceTable;
import it.milevo.app.redux.table.BookHeaderRenderer;
import it.milevo.app.redux.table.BookTableCellRenderer;
import it.milevo.app.redux.table.CustomTableCellRenderer;
import it.milevo.app.redux.table.Table;
import it.milevo.app.redux.table.TableDataChangeHighlighter;
import it.milevo.app.redux.table.TableDataSource;
import it.milevo.app.redux.table.tableformat.TableFormat;
import it.milevo.app.redux.table.ui.BookTableUI;
import it.milevo.app.redux.util.HotKeyI;
import it.milevo.app.redux.util.OrderBookI;
import it.milevo.app.redux.util.OrderEntry;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.text.DateFormat;
import java.util.Date;
import java.util.Hashtable;
import java.util.Vector;
import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.TableModelEvent;

/**
 * Internal window built around one instrument: an info strip, a one-row upper book, the book table
 * and an optional quantity bar below it. The book parts are built once and reused by later calls.
 */
public class OrderEntryWindow extends InternalWindowDropTarget implements OrderEntry, HotKeyI, OrderBookI {
    protected DateFormat timeFormat;
    /**
     * Saved view order of the book columns by name. It is applied only when it holds exactly 6
     * entries.
     */
    private String[] columnsPosition = null;
    /**
     * Saved preferred widths by view index. They are applied only when there are exactly 6.
     */
    private int[] columnsSizes = null;
    /**
     * Book depth. Only the value 20 adds the tab toolbar above the upper book.
     */
    private int rowsNum = 5;

    protected Color bgColor;
    protected Color gridColor;
    protected Color gridColorUp;
    protected Color deselTabColor;
    protected Color fgColor;
    protected Font df;
    protected Color bookBGColor;
    protected Color bookFGColor;
    protected Color bidBGColor;
    protected Color bidFGColor;
    protected Color askBGColor;
    protected Color askFGColor;
    protected Color[] rowColors;
    protected Font bookContentFont;
    protected Font bidFont;
    protected Font askFont;
    protected boolean colorFlag;
    protected JTable tUpperInfo;
    protected Table tUpperBook;
    protected Table tBook;
    protected JTable tLateral;
    protected QuantityHeavyComponent quantityHeavyComponent;

    protected TableDataSource tUpperBookDataSource;
    protected TableDataSource tBookDataSource;
    protected TableFormat tUpperBookTableformat;
    protected TableFormat tBookTableFormat;
    protected JPanel upToolbar;
    protected JComponent selectedTab;
    protected String selectedTabName;
    protected String book20TabName;
    protected String orderBookTabName;

    protected TableDataI bookData;
    protected TableDataI stockInfoData;
    protected String stockInstrumentId;

    protected JPanel mainExternalPanel;
    protected JPanel bookPanel;
    protected JPanel upperInfoPanel;

    protected TableDataChangeHighlighter bookDataChangeHighlighter;
    protected TableDataChangeHighlighter upperBookDataChangeHighlighter;
    protected BookTableCellRenderer bidAskRender;
    protected CustomTableCellRenderer upperBookRender;
    protected OrderUpdateListners orderListners;
    protected Hashtable<Double, Vector<Number>> priceToMktOrder;

    protected MouseListener bookPopupListener;
    protected MouseListener stockPopupListener;
    protected MouseListener tabSelectionListener;
    protected ActionTemplate modifyOrder;

    protected boolean enableHeavyQuantity = true;
    protected boolean enableHeavyQuantityRelative = true;

    /**
     * Copies up to six values into fixed cells of the lateral table: row 0 gets rif and ape, row 1
     * gets vol and thVar, and row 2 gets max and min. A null value leaves that cell's previous
     * content in place. A null data clears all six cells and signals a whole-table change.
     */
    protected void updateLateralInfoTable(DataI data) {
        if (data != null) {
            Object rif = data.getFieldValue(19);
            Object ape = data.getFieldValue(41);
            Object max = data.getFieldValue(25);
            Object min = data.getFieldValue(24);
            Object vol = data.getFieldValue(29);
            Number prc = (Number) data.getFieldValue(22);
            // Unlike the others, this value comes from the stock data, not from the passed row.
            Object thVar = getStockFieldValue(43);

            if (rif != null) {
                tLateral.getModel().setValueAt(rif, 0, 1);
                // Only a visible cell is signalled, so hidden cells cause no change event.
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
     * The table is created on the first call only, but a new wrapping panel is returned every
     * time. It requires tBook and tBookTableFormat to exist already, because it shares the book's
     * column model and monitored columns.
     */
    protected JComponent createUpperBookTable() {
        if (tUpperBook == null) {
            if (tUpperBookTableformat == null)
                tUpperBookTableformat = application.getTableFormat("UpperBook");
            tUpperBookDataSource = new TableDataSource(tUpperBookTableformat, application.getDataFormat("Stock"), application, 6);
            tUpperBook = new BookDragSourceTable(tUpperBookDataSource, tUpperBookTableformat, true, CustomTableCellRenderer.NO_SELECTION, false, new ActionTemplate[]{modifyOrder});
            ((BookDragSourceTable) tUpperBook).setOrderEntry(this);
            tUpperBook.setUI(new BookTableUI());
            // Row height follows the font, e.g. a 12 pt font gives 16 px rows.
            tUpperBook.setRowHeight(bookContentFont.getSize() + 4);
            // The first row colour wins when set; otherwise the book background is used.
            tUpperBook.setBackground(rowColors != null && rowColors[0] != null ? rowColors[0] : bookBGColor);
            tUpperBook.setForeground(bookFGColor);
            tUpperBook.setDimensionFont(bookContentFont);
            // Sharing the column model means moving or resizing a book column moves or resizes the
            // upper book column too.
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
     * Builds one tab per name. A tab whose name equals selectedTabName is marked selected and
     * becomes selectedTab; if no name matches, selectedTab keeps its earlier value. Tab names must
     * be non-null.
     */
    protected JComponent createUpToolbar() {
        upToolbar = GraphicUtil.createPanelWithInsets(new Insets(0, 0, 1, 0));
        // Axis 0 lays the tabs out horizontally.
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
        // This must run after the loop, since the border is drawn relative to the selectedTab
        // chosen there.
        createRelativeBorder();
        return upToolbar;
    }

    protected JComponent createToolbarButton(String tabName) {
        // The padding spaces go only into the label text.
        JLabel b = new GradientTabLabel("  " + tabName + "  ", true, GraphicUtil.getLightColor(bgColor, 50), Color.white);
        b.setFont(df);
        b.setOpaque(true);
        // The component name stays unpadded so it can be compared with selectedTabName.
        b.setName(tabName);
        b.setBackground(bgColor);
        return b;
    }

    protected void createRelativeBorder() {
        RelativeBottomBorder border = new RelativeBottomBorder(0, 1, 0, Color.white, selectedTab);
        upToolbar.setBorder(border);
    }

    /**
     * Rebuilds the info strip and its panel on every call. The model must have at least 2 rows and
     * 7 columns.
     */
    protected JPanel createUpperInfoTable() {
        tUpperInfo = new JTable(new UpperInfoTableModel());
        // With auto-resize off, the widths below are absolute: 25+47+18+40+20+50+15 = 215 px in
        // total.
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

        // Stock values are filled in only when the upper book has a data source; otherwise those
        // cells are cleared.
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

        // Row 1 always starts empty.
        tUpperInfo.getModel().setValueAt(null, 1, 1);
        tUpperInfo.getModel().setValueAt(null, 1, 3);
        tUpperInfo.getModel().setValueAt(null, 1, 5);
        tUpperInfo.getModel().setValueAt(null, 1, 6);

        tUpperInfo.addMouseListener(stockPopupListener);
        tUpperInfo.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseReleased(MouseEvent e) {
                // Only a left-button release over column 6 triggers an action.
                if (stockInstrumentId != null && SwingUtilities.isLeftMouseButton(e)) {
                    Point p = e.getPoint();
                    int col = tUpperInfo.columnAtPoint(p);
                    int row = tUpperInfo.rowAtPoint(p);
                    if (row >= 0 && col == 6) {
                        tUpperInfo.clearSelection();
                        if (stockInstrumentId != null) {
                            // In row 0 the cell text picks the action: "Qr" sends a quote request,
                            // and anything else opens the search window. Any other row opens the
                            // chart only when row 1 holds "Cw".
                            if (row == 0) {
                                if ("Qr".equals(tUpperInfo.getValueAt(0, 6)))
                                    application.getOrderEntryManager().quoteRequest(stockInstrumentId);
                                else {
                                    // The value array set below must line up with this type array
                                    // by position: application, 4, the instrument id and the last
                                    // price.
                                    DetachInternalWindowAction a = new DetachInternalWindowAction("serch", application, SearchTabsWindow.class, new Class[]{Application.class, int.class, String.class, Double.class});
                                    a.setConstructorParameters(new Object[]{application, 4, stockInstrumentId, getLastPrice(stockInstrumentId)});
                                    a.actionPerformed(null);
                                }
                            } else if ("Cw".equals(tUpperInfo.getValueAt(1, 6))) {
                                DetachInternalWindowAction a = new DetachInternalWindowAction("Graphic Tool", application, IWChartWindow.class, new Class[]{Application.class, String.class});
                                a.setConstructorParameters(new Object[]{application, stockInstrumentId});
                                a.actionPerformed(null);
                            }
                            // The book selection is cleared after either action.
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
     * Builds the book, upper book, optional quantity bar and panel on the first call; later calls
     * return the same bookPanel. The order matters: tBook must exist before createUpperBookTable,
     * which takes its column model.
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
            // Mode 2 absorbs a width change in the columns after the one being resized.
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
            // Added after tBook is built, so the shared column model already exists. The column
            // restore below therefore reorders the upper book as well.
            JComponent b = createUpperBookTable();
            bookPanel.add("North", b);

            if (enableHeavyQuantity) {
                // The bar is sized to the book's preferred width and is 1 px tall until laid out.
                quantityHeavyComponent = new QuantityHeavyComponent(6, bidBGColor, askBGColor, Color.black, rowsNum, application.getIntegerFormat());
                quantityHeavyComponent.setSize(new Dimension(tBook.getPreferredSize().width, 1));
                quantityHeavyComponent.setBackground(tBook.getBackground());
                quantityHeavyComponent.setBorder(BorderFactory.createMatteBorder(1, 0, 0, 0, bgColor));
                bookPanel.add("South", quantityHeavyComponent);
            }

            // restore the saved column order
            if (columnsPosition != null && columnsPosition.length == 6) {
                // Each saved name is mapped to its model index, that index is found at its current
                // view position, and the column is moved to slot i. For example, if the name at
                // slot 0 maps to model 3 and that column is now viewed at 2, column 2 moves to 0.
                // Slots below i are already fixed and are not touched again. Every saved name must
                // be a key of the default map, because a missing key makes the unboxing throw.
                Hashtable def = application.getDefaultBookColumnPos();
                for (int i = 0; i < columnsPosition.length; i++) {
                    int modelPos = ((Integer) def.get(columnsPosition[i])).intValue();
                    int viewPos = tBook.convertColumnIndexToView(modelPos);
                    tBook.moveColumn(viewPos, i);
                }
            }

            // Widths are applied after reordering, so each one lands on the column at that
            // restored view position.
            if (columnsSizes != null && columnsSizes.length == 6) {
                for (int j = 0; j < columnsSizes.length; j++) {
                    tBook.getColumnModel().getColumn(j).setPreferredWidth(columnsSizes[j]);
                }

            }
        }
        return bookPanel;
    }

    /**
     * Builds a title of the form " [*]time - [phase - ]symbol - name". The time is epoch
     * milliseconds. The star appears only when stock field 47 is present and equal to 0. For
     * example, time 10:15:00, no phase, symbol "ABC", name "Abc" and field 47 = 0 give " *10:15:00
     * - ABC - Abc". A missing symbol shows " --", a missing name "--" and a missing time " --".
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
     * Same title format, with every part read from the stock data. Without stock data the title is
     * just " Book".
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

    @Override
    public void linkWindow(Color c) {
        // This replaces any existing border of the main panel with a 2 px top line in the link
        // colour. mainExternalPanel must already be built.
        mainExternalPanel.setBorder(BorderFactory.createMatteBorder(2, 0, 0, 0, c));
    }

}
