package it.milevo.app.redux.application;

import it.milevo.app.redux.application.bean.BookFcInfo;
import it.milevo.app.redux.application.bean.BookTableGraphic;
import it.milevo.app.redux.application.bean.BookVerticalInfo;
import it.milevo.app.redux.application.panel.ExternalContract;
import it.milevo.app.redux.application.panel.QuantityHeavyComponent;
import it.milevo.app.redux.awt.GraphicUtil;
import it.milevo.app.redux.awt.ui.GradientScrollBarUI;
import it.milevo.app.redux.data.DataFormat;
import it.milevo.app.redux.data.TableDataI;
import it.milevo.app.redux.data.UpdatableTableData;
import it.milevo.app.redux.table.BookHeaderRenderer;
import it.milevo.app.redux.table.BookVerticalCellRenderer;
import it.milevo.app.redux.table.Table;
import it.milevo.app.redux.table.TableDataChangeHighlighter;
import it.milevo.app.redux.table.VerticalDataSouce;
import it.milevo.app.redux.table.tableformat.ClientTableFormat;
import it.milevo.app.redux.table.tableformat.ColumnFormat;
import it.milevo.app.redux.table.tableformat.TableFormat;
import it.milevo.app.redux.util.HotKeyI;
import it.milevo.app.redux.util.PopupListener;
import it.milevo.app.redux.util.VerticalOEntry;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Point;
import java.awt.event.FocusListener;
import java.awt.event.KeyListener;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.Enumeration;
import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.border.Border;
import javax.swing.plaf.ScrollBarUI;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumn;

public class VerticalMatrixWindow
        
        extends InternalWindowDropTarget implements
                VerticalOEntry,
                HotKeyI {

    /**
     * Compared with 30 wherever the contract panel's scrollbar is linked to the book's.
     */
    protected int ROW_NUM = 30;

    protected Table tBook;
    protected Table tStockPF;
    protected TableFormat tBookTableFormat;
    protected TableFormat tStockPFTableFormat;
    protected VerticalDataSouce tableDataSource;
    protected TableDataChangeHighlighter stockPFDataChangeHighlighter;
    protected String stockInstrumentId = null;
    protected DataFormat bookRowDF;
    protected BookVerticalCellRenderer bidAskRender;

//visual contract
    protected UpdatableTableData normalBook;
    protected QuantityHeavyComponent quantityHeavyComponent;

    protected ExternalContract contractPanel; // keep a reference to the contract panel
    protected JPanel toolbar;
    protected boolean isContractPanelVisible = true; // flag for show/hide Contract
    protected boolean isBookHederVisible = true;
    protected boolean isStockPFHederVisible = true;
    protected boolean isContractHederVisible = true;
    protected boolean isStockPFVisible = true;
    protected boolean isOeBarVisible = true;
    protected boolean isHeavyQuantityVisible = true;
    protected BookVerticalInfo bookVerticalInfo;
    protected JScrollPane scrollPane;
    protected JPanel bookPanel;
    protected JPanel stockPFPanel;
    protected JPanel south;
    protected PopupListener popupListener;
    protected MouseListener bookTradingMouseListener;
    protected MouseListener bookHeaderMouseListener;
    protected MouseListener stockPfListener;
    protected MouseMotionListener bookMouseMotion;
    protected KeyListener keyListener;
    protected FocusListener focusListener;

    protected BookTableGraphic tableGraphicsBook;

    protected Color bookBGColor; // book/stock Portfolio background color
    protected Color bookFGColor; // book/stock Portfolio forground color
    protected Color bidBGColor; // book/stock Portfolio bid zone background color
    protected Color bidFGColor; // book/stock Portfolio bid zone forground color
    protected Color askBGColor; // book/stock Portfolio ask zone background color
    protected Color askFGColor; // book/stock Portfolio ask zone forground color
    protected Font bookContentFont; // Book content font
    protected Font askFont;
    protected Font bidFont;
    protected boolean viewLastPrice; // flag indicanting if vertical book should draw the last price
    protected boolean viewMaxMin; // flag indicanting if vertical book should show the max/min prices
    protected boolean viewColumnColor;
    protected boolean viewHeader;
    
    // font size used to scale the window width when the font changes
    protected int oldFontSize;

    
    protected boolean automaticCenter2 = false;
    protected boolean automaticCenterI = false;    
    
    private GraphicUtil.JPanelWithInsets orderEntryPanel;

    /**
     * Saves column order per table by mapping each model index i to its view position. Book widths
     * are always saved as 0. Stock portfolio widths are taken from the view only when the window
     * is not maximized, and are 0 otherwise.
     */
    public void saveClientTableFormat() {

        ClientTableFormat ctf = new ClientTableFormat();
        Enumeration e = tBook.getColumnModel().getColumns();
        int i = 0;
        while (e.hasMoreElements()) {
            TableColumn tc = (TableColumn) e.nextElement();
            ColumnFormat cf = tBookTableFormat.getColumn(i);
            int visibleCol = tBook.convertColumnIndexToView(i);
            ctf.setVisibleColumnInfo(cf.getColumnName(), 0,
                    visibleCol);
            i++;
        }

        tBookTableFormat.merge(ctf);

        ctf = new ClientTableFormat();
        e = tStockPF.getColumnModel().getColumns();
        i = 0;
        while (e.hasMoreElements()) {
            TableColumn tc = (TableColumn) e.nextElement();
            ColumnFormat cf = tStockPFTableFormat.getColumn(i);
            int visibleCol = tStockPF.convertColumnIndexToView(i);
            int w = 0;
            if (!isMaximum()) {
                // The column model is in view order, so view index visibleCol is the column at
                // model index i.
                w = tStockPF.getColumnModel().getColumn(visibleCol).getWidth();
                cf.setColumnWidth(1, w);
            } else {
                w = 0;
            }
            ctf.setVisibleColumnInfo(cf.getColumnName(), w,
                    visibleCol);
            i++;
        }
        tStockPFTableFormat.merge(ctf);
    }

    /**
     * Returns null while the contract panel is hidden, so callers must handle null.
     */
    public ClientTableFormat getContractFcClientTableFormat() {
        if (isContractPanelVisible) {
            return contractPanel.getContractFcClientTableFormat();
        } else {
            return null;
        }

    }

    /**
     * reloadTableFormat - method help reload TF
     */
    @Override
    public void reloadTableFormat() {

        // The size is captured before rebuilding, because swapping panels changes the layout.
        // setSize(dim) restores it after each swap.
        Dimension dim = getSize();
        JComponent oldComp = stockPFPanel;
        createStockPFTable(true);
        if (isStockPFVisible) {
            getContentPane().remove(oldComp);
            getContentPane().add("North", stockPFPanel);
            tStockPF.addMouseListener(popupListener);
            tStockPF.addMouseListener(stockPfListener);
            setSize(dim);
        }

        //setup book
        oldComp = bookPanel;
        createMatrixTablePanel(true);

        //setup listeners
        tBook.addMouseMotionListener(bookMouseMotion);
        tBook.addMouseListener(bookTradingMouseListener);
        tBook.getTableHeader().addMouseListener(bookHeaderMouseListener);
        tBook.addKeyListener(keyListener);
        tBook.addFocusListener(focusListener);
        if (isContractPanelVisible && contractPanel != null) {
            contractPanel.addKeyListener(keyListener);
        }

        getContentPane().remove(oldComp);
        getContentPane().add("Center", bookPanel);
        setSize(dim);

        getContentPane().remove(oldComp);
        getContentPane().add("North", stockPFPanel);

        // The new book scroll pane's scrollbar is shared again with the contract panel, under the
        // same ROW_NUM limit used elsewhere.
        if (isContractPanelVisible && ROW_NUM <= 30) {
            contractPanel.setVerticalScrollBar(scrollPane.getVerticalScrollBar());
        }

        setSize(dim);

        // The drop target is registered on the rebuilt panels so drops keep working.
        initDropTarget(stockPFPanel);
        initDropTarget(bookPanel);

        refreshSW(stockInstrumentId);
    }

    public void reloadBookOption() {

        // This is computed before any toggle. It is true when the contract panel is hidden but now
        // wanted. addRemoveContractPanel below then builds it at the configured width, so the
        // width check that follows is skipped for that panel.
        boolean stop = (!isContractPanelVisible) && bookVerticalInfo.getShowContract();

        getSize();
        if (isContractHederVisible != bookVerticalInfo.getShowContractHeader()) {
            addRemoveContractHeader();
        }
        if (isContractPanelVisible != bookVerticalInfo.getShowContract()) {
            addRemoveContractPanel();
        }
        if (isOeBarVisible != bookVerticalInfo.getShowOeBar()) {
            addRemoveOeBar();
        }
        if (isHeavyQuantityVisible != bookVerticalInfo.getShowHeavyQuantity()) {
            addRemoveHeavyQuantity();
        }
        if (isStockPFVisible != bookVerticalInfo.getShowStockPF()) {
            addRemoveStockPF();
        }
        if (isContractPanelVisible && !stop) {
            int cw = bookVerticalInfo.getContractWidth();
            // The contract panel is rebuilt only when its width differs from the setting. The old
            // panel is removed and closed before being replaced. Popup, key listener and the
            // instrument are attached again to the new one.
            if (contractPanel.getDimension().width != cw) {
                Dimension prefSize = contractPanel.getPreferredSize();
                getContentPane().remove(contractPanel);
                contractPanel.onClose();
                contractPanel = new ExternalContract(application, stockInstrumentId, null, this, false, bookVerticalInfo);
                contractPanel.setPreferredSize(new Dimension(cw, prefSize.height));
                contractPanel.addItem(stockInstrumentId);
                // The contract panel borrows the book's vertical scrollbar only while ROW_NUM is
                // at most 30, so both scroll together.
                if (ROW_NUM <= 30) {
                    contractPanel.setVerticalScrollBar(scrollPane.getVerticalScrollBar());
                }
                getContentPane().add("East", contractPanel);

                Component[] children = contractPanel.getComponents();
                addPopupToChildren(children);
                contractPanel.addKeyListener(keyListener);
            }
        }
    }

    /**
     * The order entry panel is detached and reattached only when the bar is visible. When hidden,
     * the rebuilt panel stays unattached until addRemoveOeBar adds it.
     */
    public void reloadToolbar() {
        Dimension d = getSize();
        if (isOeBarVisible) {
            south.remove(orderEntryPanel);
        }
        createOEBar();
        if (isOeBarVisible) {
            south.add("Center", orderEntryPanel);
            toolbar.addMouseListener(popupListener);
        }
        setSize(d);
    }

    /**
     * The window height shrinks or grows by the bar's height so the book area keeps its size. The
     * flag is flipped inside each branch.
     */
    public void addRemoveOeBar() {
        Dimension d = getSize();
        if (isOeBarVisible) {
            south.remove(orderEntryPanel);

            isOeBarVisible = !isOeBarVisible;
            setSize(d.width, d.height - toolbar.getPreferredSize().height);

            revalidate();

        } else {
            south.add("Center", orderEntryPanel);

            setSize(d.width, d.height + (orderEntryPanel.getPreferredSize().height));
            isOeBarVisible = !isOeBarVisible;

            revalidate();

        }
    }

    public void addRemoveHeavyQuantity() {
        Dimension d = getSize();
        // The flag is flipped first, so the branch below acts on the new state.
        isHeavyQuantityVisible = !isHeavyQuantityVisible;
        if (isHeavyQuantityVisible) {
            showQuantityHeavy();
            setSize(d.width, d.height + quantityHeavyComponent.getPreferredSize().height);
        } else {
            hideQuantityHeavy();
            // The component is still referenced after removal, so its preferred height can still
            // be read here.
            setSize(d.width, d.height - quantityHeavyComponent.getPreferredSize().height);
        }
    }

    public void addRemoveStockPF() {
        Dimension d = getSize();
        if (isStockPFVisible) {
            isStockPFVisible = false;
            getContentPane().remove(stockPFPanel);
            // The height removed or added is the stock table's rows plus its header, counted only
            // when the header is visible.
            int h = tStockPF.getPreferredSize().height
                    + (isStockPFHederVisible ? tStockPF.getTableHeader().getPreferredSize().height : 0);
            setSize(d.width, d.height - h);
        } else {
            isStockPFVisible = true;
            getContentPane().add("North", stockPFPanel);
            int h = tStockPF.getPreferredSize().height
                    + (isStockPFHederVisible ? tStockPF.getTableHeader().getPreferredSize().height : 0);
            setSize(d.width, d.height + h);
        }
    }

    public void addRemoveContractHeader() {

        // Without a contract panel nothing changes, including the flag. A later reloadBookOption
        // will try the toggle again.
        if (contractPanel != null) {

            Dimension d = getSize();
            isContractHederVisible = !isContractHederVisible;
            contractPanel.addRemoveTableHeader(isContractHederVisible);

            invalidate();
            revalidate();

            // The window keeps its size. Only the contract table header is added or removed inside
            // it.
            setSize(d);
        }
    }

    public void addRemoveContractPanel() {

        Dimension d = getSize();
        if (isContractPanelVisible) {
            isContractPanelVisible = false;
            getContentPane().remove(contractPanel);
            contractPanel.onClose();
            setSize(d.width - bookVerticalInfo.getContractWidth(), d.height);
            // Set to null so that showing it again builds a new panel, since this one has been
            // closed.
            contractPanel = null;
            // The old scrollbar was shared with the contract panel, so the book gets a fresh one
            // of its own.
            if (ROW_NUM <= 30) {
                scrollPane.setVerticalScrollBar(scrollPane.createVerticalScrollBar());
            }
        } else {
            isContractPanelVisible = true;
            if (contractPanel == null) {

                BookFcInfo info = bookVerticalInfo;
                contractPanel = new ExternalContract(application, stockInstrumentId, null, this, false, info);

                // setting right size
                int height = tBook.getPreferredSize().height
                        + (isBookHederVisible ? tBook.getTableHeader().getPreferredSize().height : 0);

                contractPanel.setPreferredSize(new Dimension(bookVerticalInfo.getContractWidth(), height));
                // register popup to table
                Component[] children = contractPanel.getComponents();
                addPopupToChildren(children);
                contractPanel.addKeyListener(keyListener);
            }
            if (stockInstrumentId != null) {
                contractPanel.addItem(stockInstrumentId);
            }
            getContentPane().add("East", contractPanel);
            if (ROW_NUM <= 30) {
                contractPanel.setVerticalScrollBar(scrollPane.getVerticalScrollBar());
            }
            // The window widens by the contract width, mirroring the shrink when it is hidden, so
            // the book area keeps its size.
            setSize(d.width + bookVerticalInfo.getContractWidth(), d.height);
        }
    }

    /**
     * Adds the popup listener to every component in the tree, recursing into containers. bookPanel
     * and everything under it are skipped. A null array is ignored.
     */
    protected void addPopupToChildren(Component[] components) {

        for (int i = 0; components != null && i < components.length; i++) {
            if (components[i] != bookPanel) {

                if (components[i] instanceof JComponent) {
                    JComponent comp = (JComponent) (components[i]);
                    comp.addMouseListener(popupListener);
                }
                if (components[i] instanceof Container) {

                    Component[] children = ((Container) components[i]).getComponents();
                    addPopupToChildren(children);

                }
            }
        }
    }

    /**
     * reload ON-FLY's colors and font
     */
    @Override
    public void reloadGraphics() {

        Dimension dim = getSize();

        // Visibility options are applied with the current bookVerticalInfo before it is replaced
        // from the application.
        reloadBookOption();

        bookVerticalInfo = application.getBookVerticalInfo();

        tableGraphicsBook = bookVerticalInfo.getBookTableGraphic();
        bookBGColor = tableGraphicsBook.getCBG();
        bookFGColor = tableGraphicsBook.getCFG();
        bidBGColor = tableGraphicsBook.getBidBG();
        bidFGColor = tableGraphicsBook.getBidFG();
        askBGColor = tableGraphicsBook.getAskBG();
        askFGColor = tableGraphicsBook.getAskFG();
        bookContentFont = tableGraphicsBook.getCFont();
        viewColumnColor = tableGraphicsBook.getVerticalColomnColor();
        viewLastPrice = tableGraphicsBook.getVLastPrice();
        viewMaxMin = tableGraphicsBook.getVMaxMin();
        viewHeader = bookVerticalInfo.getShowBookHeader();

        // With the header hidden, both fonts become size 0 in the current bid font's name, so
        // header text takes no room. askFont then shares the same Font object.
        if (!viewHeader) {
            bidFont = new Font(bidFont.getName(), Font.PLAIN, 0);
            askFont = bidFont;
        } else {
            bidFont = tableGraphicsBook.getBidFont();
            askFont = tableGraphicsBook.getAskFont();
        }
        ((BookVerticalHeaderRenderer) tBook.getTableHeader().getDefaultRenderer()).setColorsAndFonts(bidBGColor, bidFGColor,
                bidFont, askBGColor, askFGColor, askFont);

        tableDataSource.setBidAskColor(bidBGColor, askBGColor);
        tableDataSource.setEmptyColor(bookBGColor);
        
        tableDataSource.setQtaColorFlag(viewColumnColor);
        
        tBook.setBackground(bookBGColor);
        tBook.setForeground(bookFGColor);

        tBook.getTableHeader().setBackground(bidBGColor);
        tBook.getTableHeader().setForeground(bidFGColor);

        bidAskRender.setColors(bidBGColor, askBGColor); // set the colors too
        tBook.setDimensionFont(bookContentFont);
        // Book rows are the font size plus 4 px, and stock portfolio rows plus 2 px. With a
        // 12-point font that gives 16 and 14.
        tBook.setRowHeight(bookContentFont.getSize() + 4);
        // for correct layout
        tBook.getTableHeader().setFont(bookContentFont);
        tBook.setGridColor(Color.darkGray);

        tStockPF.setBackground(bookBGColor);
        tStockPF.setForeground(bookFGColor);
        tStockPF.setFont(bookContentFont);
        tStockPF.setRowHeight(bookContentFont.getSize() + 2);
        tStockPF.getTableHeader().setFont(bookContentFont);
        tStockPF.getTableHeader().setVisible(
                bookVerticalInfo.getShowBookHeader());

        getContentPane().setBackground(bookBGColor);
        bookPanel.setBackground(bookBGColor);
        scrollPane.getVerticalScrollBar().setUI(
                (ScrollBarUI) GradientScrollBarUI.createUI(scrollPane.getVerticalScrollBar(), bookBGColor));

        scrollPane.getViewport().setBackground(bookBGColor);
        scrollPane.setBackground(bookBGColor);
        if (quantityHeavyComponent != null) {
            quantityHeavyComponent.setColors(bidBGColor, askBGColor);
        }
        // The settings are stored back into the application before the contract panel reloads its
        // graphics.
        if (contractPanel != null) {
            bookVerticalInfo.setBookTableGraphic(tableGraphicsBook);
            application.setBookVerticalInfo(bookVerticalInfo);
            contractPanel.reloadGraphics();
        }
        
        // When not maximized, the width scales by the font size ratio and the height comes from
        // calculateSize(). For example, 300 px wide with oldFontSize 12 and a new size of 14 gives
        // 300 * 14 / 12 = 350. The division is in double, so oldFontSize must be nonzero to get a
        // usable width.
        if (!isMaximum()) {
            Dimension d = calculateSize();
            Double w
                    = dim.getWidth()
                    * tableGraphicsBook.getCFont().getSize() / oldFontSize;
            dim = new Dimension(w.intValue(), d.height);
        }
        // This is updated only after scaling, so the next reload scales from this font size, not
        // the first one.
        oldFontSize = bookContentFont.getSize();
        setSize(dim);
    }

    /**
     * A new component is created on every show. Its width follows the book's preferred width. It
     * is filled from normalBook at once, and the renderer is told to show quantities.
     */
    protected void showQuantityHeavy() {
        int sScrollGap = 20;
        quantityHeavyComponent = new QuantityHeavyComponent(6, bidBGColor,
                askBGColor, bidAskRender.getBookBackground(tBook.getBackground(), 7),
                sScrollGap, application.getIntegerFormat());
        quantityHeavyComponent.setSize(new Dimension(
                tBook.getPreferredSize().width, 1));
        quantityHeavyComponent.setBackground(tBook.getBackground());
        bookPanel.add("South", quantityHeavyComponent);

        quantityHeavyComponent.update(normalBook);
        bidAskRender.setShowQuantity(true);
    }

    protected void hideQuantityHeavy() {
        bookPanel.remove(quantityHeavyComponent);
        // The cast selects the TableDataI overload for the null argument.
        quantityHeavyComponent.update((TableDataI) null);
        bidAskRender.setShowQuantity(false);
    }

    @Override
    public void setHighlighterEnabled(boolean flag, boolean mono) {
        // A new highlighter replaces any previous one on each call.
        stockPFDataChangeHighlighter = new TableDataChangeHighlighter(this, tStockPF, tStockPFTableFormat.getMonitoredColums());
        stockPFDataChangeHighlighter.setEnabled(flag);
        stockPFDataChangeHighlighter.setMonocromatic(mono);
        stockPFDataChangeHighlighter.setColors(new Color(application.getUserSetup().getMonoColor()), new Color(application.getUserSetup().getBiColor1()), new Color(application.getUserSetup().getBiColor2()));
    }

    @Override
    public String getParameters() {

        // Format is "id|center2|centerI", e.g. "X|true|false". A null instrument id yields the
        // text "null". The result is also stored in parameters.
        return parameters = stockInstrumentId + "|" + this.automaticCenter2+ "|" + this.automaticCenterI;

    }

    @Override
    public String getHelpName() {
        return "";
    }

    /**
     * One renderer instance serves every header cell. isButton and ligthColor therefore hold the
     * values from the most recent call, and the gradient getters rely on them.
     */
    public class BookVerticalHeaderRenderer extends BookHeaderRenderer {

        Color gridColor; // grid line color of the non-button header cells
        String deleteOrderStr;
        boolean isButton = false;
        Color ligthColor;

        public BookVerticalHeaderRenderer(Color bidBGColor, Color bidFGColor, Font bidFont, Color askBGColor, Color askFGColor,
                Font askFont, Color bg, Color cGrigColor) {
            super(bidBGColor, bidFGColor, bidFont, askBGColor, askFGColor, askFont, bg, cGrigColor);
            gridColor = Color.darkGray;
            deleteOrderStr = application.getResourceString("LOWER_DELETE_ORDERS");
        }

        @Override
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {

            if (table != null) {
                JTableHeader header = table.getTableHeader();
                if (header != null) {
                    setForeground(header.getForeground());
                    // The bid and ask quantity columns take their side's colors. All other columns
                    // use gray with the central grid color.
                    if (column == tableDataSource.QTY_BID_TF_COL_INDEX) {
                        setBackground(bidBGColor);
                        ligthColor = GraphicUtil.getLightColorNew(bidBGColor, 50);
                        setForeground(bidFGColor);
                        setFont(bookContentFont);
                        setToolTipText(deleteOrderStr + " bid");
                    } else if (column == tableDataSource.QTY_ASK_TF_COL_INDEX) {
                        setBackground(askBGColor);
                        setForeground(askFGColor);
                        ligthColor = GraphicUtil.getLightColorNew(askBGColor, 50);
                        setFont(bookContentFont);
                        setToolTipText(deleteOrderStr + " ask");
                    } else {
                        setBackground(Color.gray);
                        ligthColor = GraphicUtil.getLightColorNew(Color.gray, 50);
                        setForeground(centralGridColor);
                        setFont(bookContentFont);
                        if (column == tableDataSource.ORDERS_TF_COL_INDEX) {
                            setToolTipText(deleteOrderStr);
                        } else if (column == tableDataSource.PRICE_TF_COL_INDEX) {
                            setToolTipText(value.toString());
                        } else {
                            setToolTipText("");
                        }
                    }

                    Border outside = null;
                    // Orders, price and both quantity columns look like buttons: a light top-left
                    // edge and a darker bottom-right edge. Other columns get only a bottom and
                    // right grid line.
                    if (column == tableDataSource.ORDERS_TF_COL_INDEX
                            || column == tableDataSource.PRICE_TF_COL_INDEX
                            || column == tableDataSource.QTY_ASK_TF_COL_INDEX
                            || column == tableDataSource.QTY_BID_TF_COL_INDEX) {
                        outside = BorderFactory.createCompoundBorder(
                                BorderFactory.createMatteBorder(1, 1, 0, 0, ligthColor),
                                BorderFactory.createMatteBorder(0, 0, 1, 1,
                                GraphicUtil.getDarkColor(getBackground(), 90)));
                        isButton = true;
                    } else {
                        outside = BorderFactory.createCompoundBorder(
                                BorderFactory.createEmptyBorder(1, 1, 0, 0),
                                BorderFactory.createMatteBorder(0, 0, 1, 1, gridColor)
                                );
                        isButton = false;
                    }

                    // An extra empty pixel below the outer border sits under every header cell.
                    setBorder(BorderFactory.createCompoundBorder(outside, BorderFactory.createEmptyBorder(0, 0, 1, 0)));

                }
            }
            setText(value == null ? "" : value.toString());
            return this;
        }

        @Override
        public Color getColor1() {
            return getBackground();
        }

        @Override
        public Color getColor2() {
            // Button cells blend from the background to the lighter color over the top half. Plain
            // cells blend to dark gray over the full height.
            return isButton ? ligthColor : Color.DARK_GRAY;
        }

        @Override
        public Point getPoint1() {
            return new Point(0, 0);
        }

        @Override
        public Point getPoint2() {
            return isButton ? new Point(0, getHeight() / 2) : new Point(0, getHeight());
        }
    }

    /**
     * Each row is passed on with the key field index from bookRowDF. Empty data changes nothing.
     */
    public void updateBook(TableDataI data) {

        for (int i = 0; i < data.getRowCount(); i++) {
            updateBook(data.getRowData(i), bookRowDF.getKeyFieldIndex());
        }
    }

}
