/*
 * Internal Swing window that shows a rolling table of instruments whose updates carry a new
 * maximum or minimum. The constructor reads colors, fonts and table graphics from the Application,
 * builds the table through createTable, then registers a TickerListener with the ticker max/min
 * manager through reloadFilterList. That call needs tableDataSouce, so createTable must run first.
 * Each accepted update goes through TickerListener.update into tickerData and is then pushed to
 * the table data source. A popup menu and a left double-click open settings, copy and order entry
 * windows, and onClose saves the filter and unsubscribes the listener.
 */
package it.milevo.app.redux.application;

import it.milevo.app.redux.application.action.ActionTemplate;
import it.milevo.app.redux.application.action.CheckDetachInternalWindowAction;
import it.milevo.app.redux.application.action.CloseAction;
import it.milevo.app.redux.application.action.CopyLinkAction;
import it.milevo.app.redux.application.action.DetachSingleInternalWindowAction;
import it.milevo.app.redux.application.bean.TickerMmTableGraphic;
import it.milevo.app.redux.application.bean.WindowInfo;
import it.milevo.app.redux.application.config.FontsColorsTickerMmChooserWindow;
import it.milevo.app.redux.application.config.TickerMinMaxMktFilterWindow;
import it.milevo.app.redux.awt.MySeparator;
import it.milevo.app.redux.awt.ui.GradientScrollBarUI;
import it.milevo.app.redux.data.DataFormat;
import it.milevo.app.redux.data.DataI;
import it.milevo.app.redux.data.TableDataI;
import it.milevo.app.redux.data.UpdatableTableData;
import it.milevo.app.redux.table.CopyTable;
import it.milevo.app.redux.table.CustomTableCellRenderer;
import it.milevo.app.redux.table.HeaderGradientTableCellRender;
import it.milevo.app.redux.table.Table;
import it.milevo.app.redux.table.TableDataSource;
import it.milevo.app.redux.table.UpdateListener;
import it.milevo.app.redux.table.tableformat.ColumnFormat;
import it.milevo.app.redux.table.tableformat.RenderConstantList;
import it.milevo.app.redux.table.tableformat.TableFormat;
import it.milevo.app.redux.util.OrderEntry;
import it.milevo.app.redux.util.PopupListener;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.plaf.ScrollBarUI;

public class TickerMinMaxWindow extends InternalWindow
{

    /**
     * Row count handed to getEmptyTicker only the first time reloadFilterList runs; after that the
     * cached emptyTicker keeps its size, so changing this field later has no effect on the table.
     */
    public int ROW_NUM = 50;
    /**
     * Localized labels read in the constructor; the renderer compares Alert cell values against
     * them to choose the max or min foreground color.
     */
    private String MAX;
    private String MIN;
    protected Application application;
    protected Table table;
    protected TableDataSource tableDataSouce;
    protected TableFormat tableFormat;
    protected DataFormat dataFormat;
    /**
     * Live table data that TickerListener inserts rows into; reloadFilterList replaces it with a
     * fresh clone of emptyTicker.
     */
    protected UpdatableTableData tickerData;
    /**
     * Template created once, on the first reloadFilterList, and cloned on every reload rather than
     * being handed to the table directly.
     */
    protected TableDataI emptyTicker;
    protected TickerListener tickerListener;
    protected JPopupMenu popup;
    protected PopupListener popupListener;
    protected JPanel mainPanel;
    protected JScrollPane scrollPane;
    protected Color bgColor;
    protected Color confBgColor;
    protected Color fgColor;
    protected Color confFgColor;
    protected Font df;
    protected TickerMmTableGraphic tableGraphics;
    protected Color contentBGColor;
    protected Color contentOddBGColor;
    protected Color contentFGColor;
    protected Color contentOddFGColor;
    protected Color headerBGColor;
    protected Color headerMiddleBGColor;
    protected Color headerFGColor;
    protected Font contentFont;
    protected Font headerFont;
    /**
     * Content font size at the last layout; reloadGraphics divides by it to scale the window in
     * proportion to a font change.
     */
    protected int oldFontSize;

    protected CheckDetachInternalWindowAction detachOrderEntry;
    protected DetachSingleInternalWindowAction confAction;
    protected DetachSingleInternalWindowAction mktFilterAction;
    protected CopyTextAction copyAction;

    public TickerMinMaxWindow(Application appl)
    {
        super(appl, "TickerMaxMin", "", "TickerMaxMin", true, true, true, true);
        application = appl;

        bgColor = application.getBackgroundColor();
        confBgColor = application.getConfBackgroundColor();
        fgColor = application.getForegroundColor();
        confFgColor = application.getConfForegroundColor();
        df = application.getDefaultFont();

        MAX = application.getResourceString("MAX_LBL");
        MIN = application.getResourceString("MIN_LBL");

        dataFormat = application.getDataFormat("TickerMaxMin");
        tableFormat = application.getTableFormat("TickerMaxMin");
        // The user's font and color settings may have no entry for this window; in that case a
        // clone of the default entry is registered so that later lookups, including the one in
        // reloadGraphics, find it.
        tableGraphics = (TickerMmTableGraphic) application.getFontsColors().getTableGraphic("TickerMaxMin");
        if (tableGraphics == null)
        {
            tableGraphics = (TickerMmTableGraphic) application.getDefaultFontsColors().getTableGraphic("TickerMaxMin").clone();
            application.getFontsColors().addTableGraphic("TickerMaxMin", tableGraphics);
        }
        // Created before reloadFilterList, which passes this listener to the manager.
        tickerListener = new TickerListener();

        //win per creare nuovo book
        int b = application.getUserManager().getMaxNumberOfBook();
        detachOrderEntry = new CheckDetachInternalWindowAction(application.getResourceString("BOOK_LABEL"),
                application, OrderEntryWindow.class, null, OrderEntry.class, b,
                application.getResourceStringParameter("BOOK_NUMBER_WARNING", Integer.valueOf(b)));

        //create table
        createTable();

        //Inizializziamo le liste utente a tickerMaxMinManager..
        reloadFilterList(application.getTickerMaxMinManager().getTickerListNames());

        // Before the popup appears, the window manager is asked to remove and close any splash
        // window tied to this window.
        popup = new JPopupMenu()
        {
            @Override
            public void show(Component invoker, int x, int y)
            {
                application.getWindowsManager().removeAndCloseSplashWindow(TickerMinMaxWindow.this);
                super.show(invoker, x, y);
            }
        };
        popupListener = new PopupListener(popup);
        createPopupMenu();
        // The popup listener sits on the table, so the table becomes the popup invoker, which
        // CopyTextAction casts to CopyTable.
        table.addMouseListener(this.popupListener);

        table.addMouseListener(new MouseAdapter()
        {

            @Override
            public void mousePressed(MouseEvent e)
            {
                // Only a left double-click on an existing row acts; rowAtPoint returns -1 below
                // the last row, and a missing data source is skipped too.
                if (SwingUtilities.isLeftMouseButton(e))
                {
                    Point p = e.getPoint();
                    int row = table.rowAtPoint(p);
                    TableDataI dataSource = tableDataSouce.getDataSource();
                    if (row >= 0 && dataSource != null)
                    {
                        // The view row is converted to a model row so the right record is read
                        // when the view order differs from the model.
                        int modelRow = table.convertViewRowToModel(row);
                        if (e.getClickCount() == 2)
                        {
                            // Column 0 of the model row holds the instrument id used to open the
                            // order entry window; a null id opens nothing.
                            String instrumentId = (String) dataSource.getRowData(modelRow).getFieldValue(0);
                            if (instrumentId != null)
                            {

                                Object params[] =
                                {
                                    application, instrumentId, new Integer(5), 0, false, null, null, null, null, null
                                };
                                // The parameter array is reset on every double-click so each
                                // opened window receives the clicked instrument.
                                detachOrderEntry.setConstructorParameters(params);
                                detachOrderEntry.perform();
                            }
                        }
                    }
                }
            }
        });

        getContentPane().add(scrollPane);

        pack();
        setTitle(application.getResourceString("TICKERMMTITLE_LBL"));
    }

    /**
     * Builds the popup in this order: a Settings submenu holding the font/color and market filter
     * entries, copy link, copy text, a separator, and close. Each item gets the configuration
     * colors and the default font.
     */
    protected void createPopupMenu()
    {
        JMenu menu;
        JMenuItem menuItem;
        KeyStroke keyStroke;

        String settingsStr = application.getResourceString("SETTINGS_LABEL");

        menu = new JMenu(settingsStr + "...");
        menu.setBackground(confBgColor);
        menu.setForeground(confFgColor);
        menu.setFont(df);

        // Pannello font colori
        confAction = new DetachSingleInternalWindowAction(application.getResourceString("FONT_AND_COLOR_LABEL"),
                application, FontsColorsTickerMmChooserWindow.class, null);
        // The parameters carry the current tableGraphics instance; reloadGraphics sets them again
        // because it may swap that instance.
        confAction.setConstructorParameters(new Object[]
        {
            application, tableGraphics, "TickerMaxMin", "TickerMaxMin"
        });
        confAction.setPoint(new Point(0, 0));
        menuItem = new JMenuItem(confAction);
        menuItem.setBackground(confBgColor);
        menuItem.setForeground(confFgColor);
        menuItem.setFont(df);
        menu.add(menuItem);

        mktFilterAction = new DetachSingleInternalWindowAction("Filtro Panieri", application,
                TickerMinMaxMktFilterWindow.class, null);
        mktFilterAction.setConstructorParameters(new Object[]
        {
            application, this
        });
        mktFilterAction.setPoint(new Point(0, 0));
        menuItem = new JMenuItem(mktFilterAction);
        menuItem.setBackground(confBgColor);
        menuItem.setForeground(confFgColor);
        menuItem.setFont(df);
        menu.add(menuItem);

        popup.add(menu);

        ActionTemplate a = new CopyLinkAction(popup, true);
        menuItem = new JMenuItem(a);
        keyStroke = a.getKeyStroke();
        // An accelerator is set only when the action defines a key stroke.
        if (keyStroke != null)
        {
            menuItem.setAccelerator(keyStroke);
        }
        menuItem.setBackground(confBgColor);
        menuItem.setForeground(confFgColor);
        menuItem.setFont(df);
        popup.add(menuItem);

        // add copy to clipboard
        copyAction = new CopyTextAction(application.getResourceString("COPY_TEXT_LABEL"));
        JMenuItem copy = new JMenuItem(copyAction);
        // Copy text has a fixed Ctrl+C accelerator rather than one supplied by the action.
        copy.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_C, InputEvent.CTRL_MASK));
        copy.setBackground(confBgColor);
        copy.setForeground(confFgColor);
        copy.setFont(application.getDefaultFont());
        popup.add(copy);

        popup.add(new MySeparator(confBgColor));

        CloseAction closeAction = new CloseAction(application.getResourceString("CLOSE_LABEL"), application, this);
        menuItem = new JMenuItem(closeAction);
        keyStroke = closeAction.getKeyStroke();
        if (keyStroke != null)
        {
            menuItem.setAccelerator(keyStroke);
        }
        menuItem.setBackground(confBgColor);
        menuItem.setForeground(confFgColor);
        menuItem.setFont(df);
        popup.add(menuItem);
    }

    /**
     * Wires the data source and table to each other, installs right-, left- and center-aligned
     * renderers, and applies colors and fonts from tableGraphics. Row height is font size plus 3,
     * so a 12-point content font gives 15-pixel rows.
     */
    protected void createTable()
    {

        tableDataSouce = new TableDataSource(tableFormat, dataFormat, application);
        table = new CopyTable(tableDataSouce, tableFormat,
                false, CustomTableCellRenderer.ALLOW_SELECTION, true);
        tableDataSouce.setTable(table);

        TickerMaxMinTableCellRender rightRender =
                new TickerMaxMinTableCellRender(tableFormat, SwingConstants.RIGHT, CustomTableCellRenderer.ALLOW_SELECTION,
                application);
        TickerMaxMinTableCellRender leftRender =
                new TickerMaxMinTableCellRender(tableFormat, SwingConstants.LEFT, CustomTableCellRenderer.ALLOW_SELECTION,
                application);
        TickerMaxMinTableCellRender centerRender =
                new TickerMaxMinTableCellRender(tableFormat, SwingConstants.CENTER, CustomTableCellRenderer.ALLOW_SELECTION,
                application);
        table.setRenders(rightRender, leftRender, centerRender);

        table.setOddBgRowColor(tableGraphics.getOddBG());
        table.setForeground(tableGraphics.getCFG());
        table.setOddFgRowColor(tableGraphics.getOddFG());
        table.setBackground(tableGraphics.getCBG());
        table.setFont(tableGraphics.getCFont());
        // Initial baseline for the proportional resize in reloadGraphics.
        this.oldFontSize = tableGraphics.getCFont().getSize();
        table.setRowHeight(tableGraphics.getCFont().getSize() + 3);
        table.getTableHeader().setBackground(tableGraphics.getHBG());
        table.getTableHeader().setForeground(tableGraphics.getHFG());
        table.getTableHeader().setFont(tableGraphics.getHFont());
        // Header cells are drawn with a gradient between the application background and the middle
        // header color.
        table.getTableHeader().setDefaultRenderer(new HeaderGradientTableCellRender(SwingConstants.CENTER, bgColor, tableGraphics.getMiddleHBG()));
        table.setGridColor(tableGraphics.getHBG());


        scrollPane = new JScrollPane();
        this.setLayout(new BorderLayout(0, 0));
        this.add("Center", scrollPane);

        scrollPane.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        scrollPane.setViewportView(table);
        // With no horizontal scroll bar, columns must fit the viewport width; only the vertical
        // bar gets the gradient UI.
        scrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);

        // Specifichiamo il rendering della scrollbar
        scrollPane.getVerticalScrollBar().setUI(
                (ScrollBarUI) GradientScrollBarUI.createUI(scrollPane.getVerticalScrollBar(), confBgColor));
        scrollPane.setBackground(confBgColor);
        scrollPane.getViewport().setBackground(confBgColor);
    }

    /* (non-Javadoc)
     * @see it.milevo.app.redux.application.InternalWindow#onClose()
     */
    @Override
    public void onClose()
    {
        // The filter is saved first, then the listener is unsubscribed so that no further updates
        // reach the closed window.
        application.writeIwTickerMaxMinFilter();
        application.getTickerMaxMinManager().unSubscribeAll(tickerListener);
    }

    //carico la lista e riparto da un ticker vuoto..
    public void reloadFilterList(String[] list)
    {
        // The manager loads the chosen lists and registers the listener, then the table is
        // restarted from an empty ticker.
        application.getTickerMaxMinManager().loadFilterList(list, tickerListener);
        if (emptyTicker == null)
        {
            emptyTicker = application.getTickerMaxMinManager().getEmptyTicker(this.ROW_NUM);
        }
        // The table gets a clone, so rows inserted later go into tickerData and leave the
        // emptyTicker template as it was.
        tickerData = (UpdatableTableData) emptyTicker.clone();
        tableDataSouce.setData(tickerData);
    }

    /**
     * @see it.milevo.app.redux.application.InternalWindow#reloadGraphics()
     */
    @Override
    public void reloadGraphics()
    {
        // Reapplies the settings in the same way as createTable, this time from the graphics entry
        // that is now registered.
        tableGraphics = (TickerMmTableGraphic) application.getFontsColors().getTableGraphic("TickerMaxMin");
        table.setOddBgRowColor(tableGraphics.getOddBG());
        table.setForeground(tableGraphics.getCFG());
        table.setOddFgRowColor(tableGraphics.getOddFG());
        table.setBackground(tableGraphics.getCBG());
        table.setFont(tableGraphics.getCFont());
        table.getTableHeader().setDefaultRenderer(new HeaderGradientTableCellRender(SwingConstants.CENTER, bgColor, tableGraphics.getMiddleHBG()));
        table.getTableHeader().setBackground(tableGraphics.getHBG());
        table.getTableHeader().setForeground(tableGraphics.getHFG());
        table.getTableHeader().setFont(tableGraphics.getHFont());
        table.setRowHeight(tableGraphics.getCFont().getSize() + 3);
        table.setGridColor(tableGraphics.getHBG());

        confAction.setConstructorParameters(new Object[]
                {
                    application, tableGraphics, "TickerMaxMin", "TickerMaxMin"
                });

        //resize della finestra
        if (!this.isMaximum())
        {
            Dimension oldDimension = this.getSize();
            Double h = oldDimension.getHeight() * table.getFont().getSize() / oldFontSize;
            Double w = oldDimension.getWidth() * table.getFont().getSize() / oldFontSize;
            this.setSize(new Dimension(w.intValue(), h.intValue()));
        }
        // The baseline is updated only after the resize, so the next change scales from the new
        // size.
        oldFontSize = tableGraphics.getCFont().getSize();
    }

    /**
     * @see it.milevo.app.redux.application.InternalWindow#reloadLayout()
     */
    @Override
    public void reloadLayout()
    {
        // Refreshes the cached background and foreground colors, then invalidate and validate
        // force a new layout.
        super.reloadLayout();

        bgColor = application.getBackgroundColor();
        fgColor = application.getForegroundColor();
        invalidate();
        validate();

    }

    /* (non-Javadoc)
     * @see it.milevo.app.redux.application.InternalWindow#setHighlighterEnabled(boolean, boolean)
     */
    @Override
    public void setHighlighterEnabled(boolean flag, boolean mono)
    {


    }

    /* (non-Javadoc)
     * @see it.milevo.app.redux.application.InternalWindow#getHelpName()
     */
    @Override
    public String getHelpName()
    {
        // Null here means the window has no help page name.
        return null;
    }

    /**
     * Used by reflective window creation: the single constructor argument is an Application.
     */
    public static Class[] getConstructorParamClasses()
    {
        return new Class[]
                {
                    Application.class
                };
    }

    public static Object[] getDefaultParameters()
    {
        // The single default argument is null, one slot per entry of getConstructorParamClasses.
        return new Object[]
                {
                    null
                };
    }

    public static Object[] getSavedParameters(WindowInfo windowInfo, Application appl)
    {
        // Restoring a saved window ignores windowInfo and needs only the application.
        return new Object[]
                {
                    appl
                };
    }

    /* (non-Javadoc)
     * @see it.milevo.app.redux.application.InternalWindow#getParameters()
     */
    @Override
    public String getParameters()
    {
        // Null here means the window saves no parameters of its own; getSavedParameters likewise
        // rebuilds it from the application alone.
        return null;
    }

    public String[] getTickerListNames()
    {
        return application.getTickerMaxMinManager().getTickerListNames();

    }

    // ---------------- Table Cell Renderer ----------------
    public class TickerMaxMinTableCellRender extends CustomTableCellRenderer
    {

        public TickerMaxMinTableCellRender(TableFormat tf, int alignment, int selection,
                Application appl)
        {
            super(tf, alignment, selection, appl);
        }

        /**
         * Background priority: selection colors, then highlighter colors for columns that
         * highlight changes, then the column's background expression, then the row color.
         * Foreground follows the row unless the column is Alert.
         */
        @Override
        public Component getTableCellRendererComponent(JTable table, Object value,
                boolean isSelected, boolean hasFocus, int row, int column)
        {

            // Column formats are kept by model index, so the view column is converted before the
            // format is looked up.
            int visCol = table.convertColumnIndexToModel(column);
            String name = this.tableFormat.getColumn(visCol).getColumnName();
            boolean isAlertColumn = name.equals("Alert");

            if (isSelected && selectionPolicy == ALLOW_SELECTION)
            {
                super.setForeground(table.getSelectionForeground());
                super.setBackground(table.getSelectionBackground());
            } else
            {
                ColumnFormat columnFormat = this.tableFormat.getColumn(visCol);
                // Change highlighting applies only when the column requests it and the table is a
                // Table with an enabled highlighter; the row color is the base passed to
                // Table.getBackground.
                if (columnFormat.getHighlightDataChanges() && table instanceof Table
                        && ((Table) table).getHighlighter() != null
                        && ((Table) table).getHighlighter().isEnabled())
                {
                    Color color = getRowBackground(row, table);
                    color = ((Table) table).getBackground(color, row, column);
                    this.setBackground(color);
                } else if (columnFormat.getBgColorExp() != null)
                {
                    // The background expression is evaluated with a null argument, so it cannot
                    // depend on the cell value.
                    this.setBackground((Color) columnFormat.getBgColorExp().evaluate(null));
                } else
                {

                    this.setBackground(getRowBackground(row, table));
                }

                if (isAlertColumn)
                {
                    Color alertFg = null;
                    // Alert values are compared with the localized MAX_LBL and MIN_LBL strings
                    // read in the constructor. A null Alert value or any other text falls back
                    // to the row foreground.
                    if (value != null && value.equals(MAX))
                    {
                        alertFg = tableGraphics.getMaxFG();
                    } else if (value != null && value.equals(MIN))
                    {
                        alertFg = tableGraphics.getMinFG();
                    }

                    this.setForeground(alertFg != null ? alertFg : getRowForeground(row, table));
                } else
                {
                    this.setForeground(getRowForeground(row, table));
                }
            }

            // The font is taken from the table each time, so a font change from reloadGraphics
            // reaches every cell.
            this.setFont(table.getFont());

            // A focused cell gets the focus border; the focus colors replace the earlier choice
            // only when the cell is editable.
            if (hasFocus)
            {
                setBorder(UIManager.getBorder("Table.focusCellHighlightBorder"));
                if (table.isCellEditable(row, column))
                {
                    super.setForeground(UIManager.getColor("Table.focusCellForeground"));
                    super.setBackground(UIManager.getColor("Table.focusCellBackground"));
                }
            } else
            {
                setBorder(noFocusBorder);
            }
            // The renderer is reused for every cell, so any icon is cleared before the value is
            // formatted.
            setIcon(null);
            ColumnFormat columnFormat = this.tableFormat.getColumn(visCol);
            // The column's renderer number picks date, long time or short time formatting; any
            // other number uses the generic rendered value.
            if (columnFormat.getRendererNum().intValue() == RenderConstantList.DATE_RENDERER_NUM)
                setDate(value);
            else if (columnFormat.getRendererNum().intValue() == RenderConstantList.LONG_TIME_RENDERER_NUM)
                setLongTime(value);
            else if (columnFormat.getRendererNum().intValue() == RenderConstantList.SHORT_TIME_RENDERER_NUM)
                setShortTime(value);
            else
                setRenderedValue(columnFormat, value);

            Color back = this.getBackground();
            // The cell turns transparent only when its background equals an opaque table's
            // background, letting the table paint it; any other color keeps the cell opaque.
            boolean colorMatch = (back != null) && back.equals(table.getBackground())
                    && table.isOpaque();
            this.setOpaque(!colorMatch);

            return this;
        }
    }

    /**
     * CopyTextAction
     */
    public class CopyTextAction extends AbstractAction
    {

        // -----------------------------------------
        /**
         * CopyTextAction Constructor
         */
        public CopyTextAction(String name)
        {
            super(name);
        } // end of CopyTextAction()

        // -----------------------------------------
        /**
         * actionPerformed
         */
        @Override
        public void actionPerformed(ActionEvent e)
        {

            // The invoker is the table, because the popup listener is attached only to it.
            CopyTable table = (CopyTable) popup.getInvoker();
            table.copyTextSelectionToClipBoard();

        } // end of actionPerformed

    }

    /**
     * TickerListener
     */
    public class TickerListener implements UpdateListener
    {

        /* (non-Javadoc)
         * @see it.milevo.app.redux.table.UpdateListener#update(it.milevo.app.redux.data.TableDataI)
         */
        @Override
        public boolean update(TableDataI data)
        {
            // Whole-table updates are accepted without changing the window's data.
            return true;
        }

        /* (non-Javadoc)
         * @see it.milevo.app.redux.table.UpdateListener#update(it.milevo.app.redux.data.DataI, int)
         */
        @Override
        public int update(DataI dataUpdate, int keyIndex)
        {

            // Reads fields by position: 0 name, 1 time, 2 price, 6 traded, 4 max and 3 min. Only
            // updates that carry a time and at least one of max or min enter the table.
            if (dataUpdate != null)
            {
                Object securityName = dataUpdate.getFieldValue(0);
                Object time = dataUpdate.getFieldValue(1);
                Object price = dataUpdate.getFieldValue(2);
                Object trattato = dataUpdate.getFieldValue(6);
                Object maxValue = dataUpdate.getFieldValue(4);
                Object minValue = dataUpdate.getFieldValue(3);

                if (time != null && (maxValue != null || minValue != null))
                {
                    // Field 5 gets the max when present, otherwise the min; for max 10.5 and min
                    // null, field 5 becomes 10.5.
                    if (maxValue != null)
                    {
                        dataUpdate.setFieldValue(5, maxValue);
                    } else if (minValue != null)
                    {
                        dataUpdate.setFieldValue(5, minValue);
                    }

                    // The row is added to tickerData and the same data is then handed back to the
                    // data source so the table shows it.
                    tickerData.insertAndRemoveRowData(dataFormat, dataUpdate);
                    tableDataSouce.setDataSimple(tickerData);

                }
            }
            // Returns 0 whether or not a row was inserted.
            return 0;
        }

        /* (non-Javadoc)
         * @see it.milevo.app.redux.table.UpdateListener#insertRow(it.milevo.app.redux.data.DataI)
         */
        @Override
        public void insertRow(DataI data)
        {
        }

        /* (non-Javadoc)
         * @see it.milevo.app.redux.table.UpdateListener#isValidListener()
         */
        @Override
        public boolean isValidListener()
        {
            // Always reports itself as valid.
            return true;
        }

    }
}

/* end of TickerMinMaxWindow */
