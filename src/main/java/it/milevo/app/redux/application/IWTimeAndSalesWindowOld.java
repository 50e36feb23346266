/*
 * Shows a live time-and-sales table for one instrument inside an internal window, with a
 * newest-first row for each trade and each quote change. refresh resolves the instrument and
 * checks its market. It then starts RefreshRunnable, which subscribes PriceListener, replays the
 * stored history through PriceUpdateConsumer and starts the consumer thread. Live updates are
 * queued by PriceListener and turned into trade or bid/ask rows by PriceUpdateConsumer, which puts
 * each row on top of the shared timeAndSalesData vector on the event thread. The table model and
 * the renderer read that vector. Columns come from the "TimeAndSales" TableFormat, whose visible
 * columns also decide which kinds of rows are built. Closing stops the consumer, unsubscribes and
 * saves the column layout.
 */
package it.milevo.app.redux.application;

import it.milevo.app.redux.application.action.ActionTemplate;
import it.milevo.app.redux.application.action.CloseAction;
import it.milevo.app.redux.application.bean.TableGraphics;
import it.milevo.app.redux.awt.GraphicUtil;
import it.milevo.app.redux.awt.MySeparator;
import it.milevo.app.redux.data.ArrayData;
import it.milevo.app.redux.data.DataFormat;
import it.milevo.app.redux.data.DataI;
import it.milevo.app.redux.data.TableDataI;
import it.milevo.app.redux.table.HeaderTableCellRenderer;
import it.milevo.app.redux.table.TableColumnlListener;
import it.milevo.app.redux.table.UpdateListener;
import it.milevo.app.redux.table.tableformat.ClientTableFormat;
import it.milevo.app.redux.table.tableformat.ColumnFormat;
import it.milevo.app.redux.table.tableformat.TableFormat;
import it.milevo.app.redux.util.PopupListener;
import it.milevo.app.redux.util.ReduxRegionalFormatUtil;
import it.milevo.app.redux.util.UpdatesConsumer;
import it.milevo.app.redux.util.UpdatesWorker;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Image;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.util.Date;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableModel;

/**
 * 
 * Internal Window Time And Sales
 *
 */
	 public class IWTimeAndSalesWindowOld extends InternalWindowDropTarget  
	 {

	        protected Color				bgColor;
	        protected Color				fgColor;
	        protected Font				df;
	        protected Color				ctrBGColor, ctrOddBGColor, ctrFGColor;
	        protected Color				ctrHBGColor, ctrHFGColor;
	        protected Font				ctrContentFont;
	        protected Font				ctrHeaderFont;
	        /**
	         * Colours and fonts for the table, taken from the user's "TimeAndSales" settings or,
	         * when those are absent, from a clone of the defaults, so that later changes do not
	         * touch the shared default object.
	         */
	        protected TableGraphics		tableGraphicsCtr;
	        /**
	         * Created in createPopupMenu; the popup's show override renames it before every
	         * display, so it must exist before the first right-click.
	         */
	        protected AddRemoveHeaderAction addRemoveHeaderAction;
	        protected TableFormat		tableFormat;
	        protected DataFormat		stockDataFormat;
	        /**
	         * Rebuilt by reloadTableFormat, so other code must read the field each time rather
	         * than keep its own reference.
	         */
	        protected TimeAndSalesTable	table;
	        protected HeaderTableCellRenderer headerRender;
	        protected TimeAndSalesTableModel tableModel;
	        protected PriceListener		priceListener;      
	        protected DecimalFormat		minDecimalFormat;
	        protected DateFormat		timeFormat;
	        protected JList				itemList;
	        protected DefaultListModel	itemModel;
	        /**
	         * consumer, priceUpdateConsumer and threadConsumer are created together in
	         * RefreshRunnable.run before the subscription, so PriceListener callbacks always find
	         * them set for the current instrument.
	         */
	        protected UpdatesConsumer	consumer;
	        protected PriceUpdateConsumer priceUpdateConsumer;
	        protected Thread			threadConsumer;
	        /**
	         * Thread that unsubscribes the previous instrument; RefreshRunnable joins it before
	         * subscribing the new one.
	         */
	        protected Thread			unsubscribeThread;
	        protected Runnable			refreshRunnable;
	        /**
	         * Id of the instrument being shown, or null when none is shown; it is set only after
	         * the market check in refresh passes.
	         */
	        protected String			stockInstrumentId;
	        /**
	         * Row objects with the newest at index 0, or null before the first row and after
	         * clear. Rows are added only on the event thread by insertRowOnTop.
	         */
	        protected Vector			timeAndSalesData;
	        protected DataI				anag;
	        protected JPopupMenu		popup;
	        protected PopupListener		popupListener;
	        protected JPanel			utilPanel = null;
	        protected JScrollPane		scrollPane;
	        protected boolean			showHeader = true;
	        /**
	         * Trend colours for the price and quantity cells: green for an up-tick ("+") and red
	         * for a down-tick ("-").
	         */
	        protected Color				red;
	        protected Color				green;

	        /**
	         * Set by chekVisibleRows from the visible columns; PriceUpdateConsumer builds bid/ask
	         * rows only when viewBidAsk is true and trade rows only when viewPrc is true.
	         */
	        boolean viewBidAsk = false;
	        boolean viewPrc    = false;

	        public IWTimeAndSalesWindowOld(Application appl, String instrumentId, boolean showHeader)
	        {
	            // The four boolean flags go unchanged to the InternalWindowDropTarget constructor.
	            super(appl, "TimeAndSales", "", "TimeAndSales", true, true, true, true);
	            this.showHeader = showHeader;
	            bgColor = application.getBackgroundColor();
	            fgColor = application.getForegroundColor();
	            df      = application.getDefaultFont();

	            // The graphic strings must be in a form Color.decode accepts, or the window cannot
	            // be built.
	            red   = Color.decode(application.getGraphicString("red_color"));
	            green = Color.decode(application.getGraphicString("green_color"));

	            stockDataFormat  = application.getDataFormat("Contract");
	            tableFormat      = application.getTableFormat("TimeAndSales");

	            tableGraphicsCtr = application.getFontsColors().getTableGraphic("TimeAndSales");

	            if (tableGraphicsCtr == null)
	            {
	                tableGraphicsCtr = (TableGraphics) application.getDefaultFontsColors().getTableGraphic("TimeAndSales").clone();
	            }

	            ctrBGColor = tableGraphicsCtr.getCBG();
	            ctrOddBGColor = tableGraphicsCtr.getOddBG();
	            ctrFGColor = tableGraphicsCtr.getCFG();

	            ctrHBGColor = tableGraphicsCtr.getHBG();
	            ctrHFGColor = tableGraphicsCtr.getHFG();

	            ctrContentFont = tableGraphicsCtr.getCFont();
	            ctrHeaderFont = tableGraphicsCtr.getHFont();

	            priceListener = new PriceListener();

	            // The table and scroll pane must exist before the popup below, because its show
	            // override reads scrollPane and table.
	            createMainPanel();

	            popup = new JPopupMenu()
	            {
	                // Keeps the popup inside the desktop pane. cy estimates the popup's bottom
	                // edge in desktop coordinates: click y plus popup height plus window y plus
	                // header height, minus how far the table is scrolled. For example, if the
	                // desktop is 600 high and cy is 650, y is moved up by 50. If the right edge
	                // would pass the desktop width, the popup opens to the left of the click by
	                // its full width.
	                public void show(Component invoker, int x, int y)
	                {
	                    // The label is refreshed on every show, so it always matches the current
	                    // header state, including after addRemoveTableHeader is called directly.
	                    addRemoveHeaderAction.setName(IWTimeAndSalesWindowOld.this.showHeader?application.getResourceString("HIDE_HEADER_LABEL"):application.getResourceString("SHOW_HEADER_LABEL"));
	                    Dimension dim = popup.getPreferredSize();

	                    Point loc = getLocation();

	                    // NB per accedere a menu voce primo
	                    // deve scrollare se spostato
	                    int scrollVert = scrollPane.getVerticalScrollBar().getValue();

	                    int cy   = y + dim.height + loc.y + table.getTableHeader().getSize().height - scrollVert;

	                    int cx = x + dim.width + loc.x;

	                    Dimension tot = application.getDesktopPaneDimension();

	                    boolean flagy = tot.height >= cy;
	                    boolean flagx = tot.width  >= cx;

	                    if (!flagy)y -= cy - tot.height;
	                    if (!flagx)x -=  dim.width;

	                    super.show(invoker, x, y);
	                }
	            };

	            popupListener = new PopupListener(popup);

	            createPopupMenu();

	            table.addMouseListener(popupListener);
	            // The listener is added to the scroll pane as well as the table, so a right-click
	            // on the empty area below the last row also opens the menu.
	            scrollPane.addMouseListener(popupListener);

	            initDropTarget(this);

	            // The starting width is the sum of the preferred column widths that
	            // TimeAndSalesTable computed; the height is fixed at 400.
	            Dimension d = new Dimension(table.getTotalWitdh(), 400);

	            setSize(d);

	            // The instrument is loaded last, once the table, popup and drop target all exist.
	            if (instrumentId != null)refresh(instrumentId);
	        }

	        /**
	         * Both flags are reset first, so that after a format reload a column that is now
	         * hidden no longer enables its kind of row. A null tableFormat leaves both false. Any
	         * visible column whose name starts with "bid" or "ask" enables quote rows; only
	         * lastPrice or lastQuantity enable trade rows.
	         */
	        private void chekVisibleRows()
	        {
	            viewPrc    = false;
	            viewBidAsk = false;

	            for (int i = 0; tableFormat != null && i < tableFormat.getColumnCount(); i++)
	            {
	                ColumnFormat column = tableFormat.getColumn(i);
	                String cName = column.getColumnName();
	                viewPrc = viewPrc || (column.isVisible() && (cName.equals("lastPrice") || cName.equals("lastQuantity")));
	                viewBidAsk = viewBidAsk || (column.isVisible() && (cName.startsWith("bid")||cName.startsWith("ask")));
	            }
	        }

	        /**
	         * Wraps the table in a borderless scroll pane filling the window centre.
	         * reloadTableFormat repeats these steps when it rebuilds the table.
	         */
	        protected void createMainPanel()
	        {
	            createTable();

	            scrollPane = new JScrollPane();

	            scrollPane.setBorder(BorderFactory.createEmptyBorder());
	            scrollPane.setViewportView(table);
	            scrollPane.getViewport().setBackground(ctrBGColor);
	            scrollPane.setBackground(bgColor);
	            setBackground(bgColor);
	            scrollPane.getVerticalScrollBar().setBackground(bgColor);
	            getContentPane().setLayout(new BorderLayout(0, 0));
	            getContentPane().add("Center", scrollPane);
	        }

	        /**
	         * Builds the model and the table from the current tableFormat, recomputes the row-kind
	         * flags and gives every column the same TimeAndSalesRender. The column model listener
	         * passes column changes back to tableFormat.
	         */
	        protected void createTable()
	        {
	            tableModel      = new TimeAndSalesTableModel();
	            table           = new TimeAndSalesTable(tableModel);

	            chekVisibleRows();

	            TableColumnlListener tcl = new TableColumnlListener(tableFormat, table);    
	            table.getColumnModel().addColumnModelListener(tcl);

	            TimeAndSalesRender render = new TimeAndSalesRender();

	            for (int i = 0; i < table.getColumnModel().getColumnCount(); i++)
	            {
	                table.getColumnModel().getColumn(i).setCellRenderer(render);
	            }
	            table.setBackground(ctrBGColor);
	            table.setForeground(ctrFGColor);
	            table.setFont(ctrContentFont);
	            // With striped rows (odd background differs from the normal one), the grid is
	            // drawn darker than the window background. Without stripes it takes the cell
	            // background, so it does not show.
	            Color gridColor = ((ctrOddBGColor.getRGB()!=ctrBGColor.getRGB())?GraphicUtil.getDarkColor(bgColor,90):ctrBGColor);
	            table.setGridColor(gridColor);
	            // The row height follows the content font, for example a 12-point font gives
	            // 16-pixel rows.
	            table.setRowHeight(ctrContentFont.getSize() + 4);

	            table.setAutoResizeMode(JTable.AUTO_RESIZE_SUBSEQUENT_COLUMNS);
	            table.getTableHeader().setBackground(ctrHBGColor);
	            table.getTableHeader().setForeground(ctrHFGColor);
	            table.getTableHeader().setFont(ctrHeaderFont);
	            headerRender = new HeaderTableCellRenderer(JLabel.LEFT, gridColor);

	            table.getTableHeader().setDefaultRenderer(headerRender);
	        }

	        /**
	         * Switches the window to a new instrument. A null id only clears stockInstrumentId and
	         * leaves any running subscription and rows in place. When an instrument is already
	         * shown, its consumer is stopped and interrupted, the unsubscribe runs on its own
	         * thread, and the rows are cleared before the new lookup.
	         */
	        protected void refresh(String instrumentId)
	        {
	            if (instrumentId != null)
	            {
	                if (stockInstrumentId != null)
	                {
	                    if (threadConsumer.isAlive())
	                    {
	                        consumer.setStop(true);
	                        threadConsumer.interrupt();

	                    }
	                    String instrId = new String(stockInstrumentId);
	                    Runnable unsubscribeRun = new Runnable()
	                    {

	                        public void run()
	                        {
	                            application.getTickerPriceManager().unsubscribe(instrId, priceListener);
	                        }
	                    };

	                    // The refresh thread waits for it before subscribing again.
	                    unsubscribeThread = new Thread(unsubscribeRun);
	                    unsubscribeThread.start();
	                    tableModel.clear();
	                }

	                String marketId = null;

	                anag = application.getStockAnagManager().getRowAnagFromInstrumentId(instrumentId);

	                // The argument is tried first as an instrument id and then as a symbol. A
	                // symbol is replaced by the instrument id in field 0 of the record it finds,
	                // so the subscription and stockInstrumentId always use the id.
	                if (anag == null)
	                {
	                    anag = application.getStockAnagManager().getRowAnagFromSymbol(instrumentId);

	                    if (anag != null)
	                        instrumentId = (String) anag.getFieldValue(0);
	                }

	                if (anag != null)
	                    marketId = (String) anag.getFieldValue(4);

	                // Only instruments whose field 4 equals one of these two market codes get a
	                // feed. For any other instrument, or an unknown one, the window shows the
	                // warning and keeps no instrument.
	                if (marketId != null && (marketId.equals("MTA") || marketId.equals("MCW")))
	                {
	                    setTitle("Time and Sales - " + anag.getFieldValue(6));

	                    // The number and time formats are replaced for each instrument, and the
	                    // renderer reads them for every cell, so redrawn rows use the new
	                    // instrument's digits.
	                    minDecimalFormat = application.getDecimalMinDigitFormat(anag);
	                    timeFormat = application.getLongTimeFormat();

	                    stockInstrumentId  = instrumentId;
	                    refreshRunnable = new RefreshRunnable(instrumentId);
	                    // The subscription and the history load run off the event thread; rows
	                    // reach the table later through insertRowOnTop.
	                    new Thread(refreshRunnable).start();
	                }
	                else
	                {
	                    setTitle("Time and Sales");
	                    stockInstrumentId = null;
	                    application.showMessageDialog(application.getResourceString("TIME_SALES_WARNING"), null, new Dimension(220, 90));
	                }
	            }
	            else
	            {
	                stockInstrumentId = null;
	            }
	        }

	        /**
	         * Builds the context menu: settings, separator, header toggle, copy selected, copy
	         * all, separator, close. Settings and close also get their shortcut keys as
	         * accelerators when their actions define one.
	         */
	        protected void createPopupMenu()
	        {
	            String           actionName;
	            ActionTemplate   action     = null;
	            JMenuItem        menuItem;
	            KeyStroke        keyStroke;
	      
	            // The settings entry reuses the application-wide "confTimeAndSales" command, so
	            // its behaviour is defined there, not in this window.
	            action   = (ActionTemplate) application.commands.get("confTimeAndSales");
	            actionName = application.getResourceString("SETTINGS_LABEL");
	            menuItem = new JMenuItem(actionName);
	            menuItem.setActionCommand(actionName);
	            menuItem.addActionListener(action);
	            keyStroke = action.getKeyStroke();

	            if ( keyStroke != null )
	            {
	                menuItem.setAccelerator(keyStroke);
	            }

	            menuItem.setBackground(bgColor);
	            menuItem.setForeground(fgColor);
	            menuItem.setFont(df);
	            popup.add(menuItem);
	            	           
	            popup.add(new MySeparator(bgColor));

	            addRemoveHeaderAction = new AddRemoveHeaderAction(application.getResourceString("HIDE_HEADER_LABEL"));
	            menuItem = new JMenuItem( addRemoveHeaderAction );
	            menuItem.setBackground(bgColor);
	            menuItem.setForeground(fgColor);
	            menuItem.setFont(df);
	            popup.add(menuItem);

	            actionName = application.getResourceString("COPY_SELECTED_LABEL");
	            action     = new CopyAction(actionName, false);
	            menuItem = new JMenuItem(action);
	            menuItem.setBackground(bgColor);
	            menuItem.setForeground(fgColor);
	            menuItem.setFont(df);
	            popup.add(menuItem);

	            actionName = application.getResourceString("COPY_ALL_LABEL");
	            action     = new CopyAction(actionName, true);
	            menuItem = new JMenuItem(action);
	            menuItem.setBackground(bgColor);
	            menuItem.setForeground(fgColor);
	            menuItem.setFont(df);
	            popup.add(menuItem);
	            popup.add(new MySeparator(bgColor));


	            CloseAction closeAction = new CloseAction(application.getResourceString("CLOSE_LABEL"), application, this);
	            menuItem = new JMenuItem(closeAction);
	            keyStroke = closeAction.getKeyStroke();
	            if ( keyStroke != null )
	            {                    
	                 menuItem.setAccelerator(keyStroke);
	            }
	            menuItem.setBackground(bgColor);
	            menuItem.setForeground(fgColor);
	            menuItem.setFont(df);
	            popup.add(menuItem);
	        }

	        /**
	         * Records each column in on-screen order, mapping each view position to its model
	         * column so that reordered columns are saved in their displayed order. The width saved
	         * is the format's configured pixel width, or -1 when it has none. The result is then
	         * merged back into the shared tableFormat.
	         */
	        protected void saveTableFormat()
	        {
	            ClientTableFormat ctf = new ClientTableFormat();
	            int               count   = tableModel.getColumnCount();

	            for (int i = 0; i < count; i++)
	            {
	                int modelIndex = table.convertColumnIndexToModel(i);
	                ColumnFormat column = tableFormat.getColumn(modelIndex);

	                if (column != null)
	                {
	                    Integer witdh = column.getColumnPixelWidth();
	                    int w = -1;

	                    if (witdh != null)
	                        w = witdh.intValue();

	                    ctf.setVisibleColumnInfo(column.getColumnName(), w);
	                    w = table.getColumnModel().getColumn(modelIndex).getWidth();
	                }
	            }

	            tableFormat.merge(ctf);
	        }

	        /**
	         * Only the column header viewport of the scroll pane is hidden; the table keeps its
	         * header. showHeader feeds the popup label and getParameters.
	         */
	        public void addRemoveTableHeader(boolean visible)
	        {
	            scrollPane.getColumnHeader().setVisible(visible);
	            showHeader = visible;
	        }

	        /**
	         * Drop or open entry point. Nothing happens when the id is already shown. Ids starting
	         * with "$" give the warning instead. Otherwise everything from the first '|' on is
	         * cut, so "ABC|X" loads "ABC" and "ABC" loads unchanged.
	         */
	        public void addItem(String instrumentId)
	        {
	            if (  stockInstrumentId == null || !stockInstrumentId.equals(instrumentId) )
	            {
	            if (!instrumentId.startsWith("$"))
	            {
	                for (int i = 0; i < instrumentId.length(); i++)

	                    if (instrumentId.charAt(i) == '|')
	                    {
	                        instrumentId = instrumentId.substring(0, i);

	                        break;
	                    }

	                refresh(instrumentId);

	                return;
	            }

	            // Show a warning message
	            application.showMessageDialog(application.getResourceString("TIME_SALES_WARNING"), null, new Dimension(220, 90));
	           }
	        }

	        /**
	         * Applies the current colours and fonts to the existing table without rebuilding it.
	         * The header renderer gets the new grid colour too, so the header grid matches the
	         * cell grid.
	         */
	        public void reloadGraphics()
	        {
	            tableGraphicsCtr = application.getFontsColors().getTableGraphic("TimeAndSales");

	            if (tableGraphicsCtr == null)
	                tableGraphicsCtr = (TableGraphics) application.getDefaultFontsColors().getTableGraphic("TimeAndSales").clone();

	            ctrBGColor = tableGraphicsCtr.getCBG();
	            ctrOddBGColor = tableGraphicsCtr.getOddBG();
	            ctrFGColor = tableGraphicsCtr.getCFG();

	            ctrHBGColor = tableGraphicsCtr.getHBG();
	            ctrHFGColor = tableGraphicsCtr.getHFG();
	            ctrContentFont = tableGraphicsCtr.getCFont();
	            ctrHeaderFont = tableGraphicsCtr.getHFont();

	            table.setBackground(ctrBGColor);
	            table.setForeground(ctrFGColor);
	            table.setFont(ctrContentFont);
	            Color gridColor = ((ctrOddBGColor.getRGB()!=ctrBGColor.getRGB())?GraphicUtil.getDarkColor(bgColor,90):ctrBGColor);

	            table.setGridColor(gridColor);
	            table.setRowHeight(ctrContentFont.getSize() + 4);
	            table.getTableHeader().setBackground(ctrHBGColor);
	            table.getTableHeader().setForeground(ctrHFGColor);
	            table.getTableHeader().setFont(ctrHeaderFont);
	            headerRender.setGridColor(gridColor);

	            scrollPane.setBackground(ctrBGColor);
	        }

	        /**
	         * Rebuilds the table after a column format change. The listeners are removed and the
	         * consumer stopped first, so that no rows arrive while the old table is being dropped.
	         * The window size is kept across the rebuild. The popup listener and drop target are
	         * attached again because the table and scroll pane are new objects. The final refresh
	         * goes through the switching path: it unsubscribes, clears the rows and subscribes
	         * again with fresh history.
	         */
	        public void reloadTableFormat()
	        {
	            if (stockInstrumentId != null)
	            {
	                application.getStockInfoManager().removeUpdateListner(stockInstrumentId, priceListener);
	                application.getTickerPriceManager().removeUpdateListner(stockInstrumentId, priceListener);
	            }

	            if (threadConsumer != null && threadConsumer.isAlive())
	            {
	                consumer.setStop(true);
	                threadConsumer.interrupt();
	            }

	            tableFormat = application.getTableFormat("TimeAndSales");

	            chekVisibleRows();

	            Dimension dim = getSize();

	            getContentPane().remove(scrollPane);

	            createTable();

	            scrollPane = new JScrollPane();

	            scrollPane.setBorder(BorderFactory.createEmptyBorder());
	            scrollPane.setViewportView(table);
	            scrollPane.getViewport().setBackground(ctrBGColor);
	            scrollPane.setBackground(bgColor);
	            setBackground(bgColor);
	            scrollPane.getVerticalScrollBar().setBackground(bgColor);
	            getContentPane().setLayout(new BorderLayout(0, 0));
	            getContentPane().add("Center", scrollPane);
	            table.addMouseListener(popupListener);
	            scrollPane.addMouseListener(popupListener);
	            initDropTarget(this);

	            setSize(dim);

	            if (stockInstrumentId != null)
	                refresh(stockInstrumentId);
	        }

	        public String getParameters()
	        {
	            // Saved form "id|1" or "id|0", where the digit is the header state. With no
	            // instrument, string concatenation writes "null" as the id.
	            return (this.parameters = "" + stockInstrumentId + "|" + (showHeader ? "1" : "0"));
	        }

	        /**
	         * Stops the consumer, unsubscribes on a separate thread and then saves the column
	         * layout; the layout is saved even when no instrument is shown.
	         */
	        public void onClose()
	        {
	            if (stockInstrumentId != null)
	            {
	                if (threadConsumer.isAlive())
	                {
	                    consumer.setStop(true);
	                    threadConsumer.interrupt();
	                }
	                
	                String instrId = new String(stockInstrumentId);
	                Runnable unsubscribeRun = new Runnable()
	                {

	                    public void run()
	                    {
	                        application.getTickerPriceManager().unsubscribe(instrId, priceListener);
	                    }
	                };

	                new Thread(unsubscribeRun).start();            
	            }

	            saveTableFormat();
	        }

	        /**
	         * Renders every cell: selection colours, trend colours for the price and quantity
	         * columns, alternating row backgrounds, and formatting of times and decimals.
	         */
	        public class TimeAndSalesRender extends DefaultTableCellRenderer
	        {

	            public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int viewColumn)
	            {
	                int modelColumn = table.convertColumnIndexToModel(viewColumn);

	                if (isSelected)
	                {
	                    super.setForeground(table.getSelectionForeground());

	                    super.setBackground(table.getSelectionBackground());
	                }
	                else
	                {
	                    // The row index is used directly as the vector index, so this relies on
	                    // table rows and vector entries being in the same order. Field 5 holds the
	                    // trend mark that PriceUpdateConsumer stores on trade rows.
	                    if (timeAndSalesData != null && (modelColumn == tableModel.getLastPriceColumn() || modelColumn == tableModel.getQtaColumn()))
	                    {
	                        DataI d = (DataI) timeAndSalesData.get(row);
	                        String trend = (d)!=null?(String) d.getFieldValue(5):null;

	                        if (trend != null && trend.equals("+"))
	                            super.setForeground(green);
	                        else if (trend != null && trend.equals("-"))
	                            super.setForeground(red);
	                        else
	                            super.setForeground(table.getForeground());
	                    }
	                    else
	                    {
	                        super.setForeground(table.getForeground());
	                    }

	                    // Odd rows (1, 3, 5...) use the odd-row background, which gives the
	                    // stripes when the two colours differ.
	                    if (row % 2 == 1)
	                    {
	                        setBackground(ctrOddBGColor);
	                    }
	                    else
	                    {
	                        setBackground(ctrBGColor);
	                    }
	                }

	                setFont(table.getFont());

	                if (hasFocus)
	                {
	                    setBorder(UIManager.getBorder("Table.focusCellHighlightBorder"));
	                }
	                else
	                {
	                    setBorder(noFocusBorder);
	                }

	                // Time fields hold epoch milliseconds as a Long. Turning them into a Date lets
	                // setValue format them with the instrument's time format.
	                if (modelColumn == tableModel.getTimeColumn() && value != null)
	                {
	                    value = new Date(((Long) value).longValue());
	                }

	                setValue(value);

	                return this;
	            }

	            /**
	             * Doubles use the instrument's minimum-digit format. Other numbers, such as Long
	             * quantities, fall back to toString.
	             */
	            protected void setValue(Object value)
	            {
	                if (value == null)
	                {
	                    setText("");
	                }
	                else if (value instanceof Date)
	                {
	                    setText(timeFormat.format((Date) value));
	                }
	                else if (value instanceof Double)
	                {
	                    setText(minDecimalFormat.format(((Double) value).doubleValue()));
	                }
	                else
	                    setText(value.toString());
	            }
	        }

	        /**
	         * Maps each format column to a fixed field of the row objects: time 2, last price 3,
	         * last quantity 4, bid quantity 7, bid price 8, ask price 9, ask quantity 10. Any
	         * other column name keeps the array's default 0 and so reads field 0. The three
	         * special column indices stay -1 when their column is absent.
	         */
	        public class TimeAndSalesTableModel extends AbstractTableModel
	        {

	            protected int[]				modelToDataIndeces;
	            protected int				timeColumn = -1;
	            protected int				lastPriceColumn = -1;
	            protected int				lastQtaColumn = -1;


	            public TimeAndSalesTableModel()
	            {
	                int count = tableFormat.getColumnCount();
	                modelToDataIndeces = new int[count];
	                for (int i = 0; i < count; i++)
	                {
	                    String columnName = tableFormat.getColumn(i).getColumnName();
	                    if (columnName.equals("lastTradeDateTime"))
	                    {
	                        modelToDataIndeces[i] = 2;
	                        timeColumn = i;
	                    }
	                    else if (columnName.equals("lastPrice"))
	                    {
	                        modelToDataIndeces[i] = 3;
	                        lastPriceColumn = i;
	                    }
	                    else if (columnName.equals("lastQuantity"))
	                    {
	                        modelToDataIndeces[i] = 4;
	                        lastQtaColumn = i;
	                    }
	                    else if (columnName.equals("bidQuantity1"))
	                    {
	                        modelToDataIndeces[i] = 7;
	                    }
	                    else if (columnName.equals("bidPrice1"))
	                    {
	                        modelToDataIndeces[i] = 8;
	                    }
	                    else if (columnName.equals("askPrice1"))
	                    {
	                        modelToDataIndeces[i] = 9;
	                    }
	                    else if (columnName.equals("askQuantity1"))
	                    {
	                        modelToDataIndeces[i] = 10;
	                    }
	                }
	            }

	            public int getTimeColumn()
	            {
	                return timeColumn;
	            }
	            public int getLastPriceColumn()
	            {
	                return lastPriceColumn;
	            }

	            public int getQtaColumn()
	            {
	                return lastQtaColumn;
	            }

	            public String getColumnName(int column)
	            {
	                String columnName = tableFormat.getColumn(column).getColumnName();
	                String localizedName = null;
	                if (columnName != null)
	                {
	                    localizedName = application.getResourceString("DC_" + columnName);
	                }
	                return (localizedName != null ? localizedName : columnName);
	            }

	            /**
	             * Returns 1 while there is no data, so the table shows one row. getValueAt returns
	             * null for it, and the renderer draws that as an empty row.
	             */
	            public int getRowCount()
				{
	                return (timeAndSalesData == null ? 1 : timeAndSalesData.size());
	            }

	            public int getColumnCount()
	            {
	                return tableFormat.getColumnCount();
	            }

	            public Object getValueAt(int row, int col)
	            {
	                if (timeAndSalesData == null)
	                    return null;
	                DataI data = (DataI) timeAndSalesData.elementAt(row);
	                Object obj = data.getFieldValue(modelToDataIndeces[col]);
	                return obj;
	            }

	            /**
	             * Setting the vector to null, not just emptying it, puts the model back into the
	             * one-empty-row state, and insertRowOnTop will create a new vector.
	             */
	            public void clear()
	            {
	                if (timeAndSalesData != null)
	                {
	                    timeAndSalesData.removeAllElements();
	                    timeAndSalesData = null;
	                    fireTableDataChanged();
	                }
	            }

	            public boolean isCellEditable(int row, int column)
	            {
	                return false;
	            }

	            public void setValueAt(Object value, int row, int col)
	            {
	            }
	        }

	        /**
	         * Table whose preferred column widths come from the format and which can copy rows to
	         * the system clipboard as tab-separated text.
	         */
	        public class TimeAndSalesTable extends JTable
	        {

	            /**
	             * Text copied for cells that have no value or hold an image.
	             */
	            protected String			EMPTY_VALUE = " --";
	            protected String			NEWLINE     = "\n";
	            protected String			TAB         = "\t";
	            int							totalWitdh  = 0;

	            public TimeAndSalesTable(TableModel tm)
	            {
	                super(tm);

	                int widthType, w;
	                ColumnFormat columnFormat;

	                for (int index = 0; index < tableFormat.getColumnCount(); index++)
	                {
	                    columnFormat = tableFormat.getColumn(index);
	                    widthType = columnFormat.getWidthType();

	                    // Width type 0 counts characters at 10 pixels each, so 8 characters give
	                    // 80 pixels. Type 1 is already in pixels. Any other type leaves the
	                    // default width and adds nothing to totalWitdh.
	                    if (widthType == 0)
	                    {
	                        w = columnFormat.getColumnCharWidth();
	                        getColumnModel().getColumn(index).setPreferredWidth(w * 10);
	                        totalWitdh += w * 10;
	                    }
	                    else if (widthType == 1)
	                    {
	                        w = columnFormat.getColumnPixelWidth();
	                        getColumnModel().getColumn(index).setPreferredWidth(w);
	                        totalWitdh += w;
	                    }
	                }
	            }

	            public int getTotalWitdh()
	            {
	                return totalWitdh;
	            }

	            /**
	             * Copies either the selected rows or every model row. Columns follow the on-screen
	             * order, because each view position is mapped to its model column. Cells are
	             * separated by tabs and each row ends with a newline, so two columns give
	             * "a<TAB>b" and a newline. With no data, copying all gives one row of " --" cells
	             * because of the placeholder row. The clipboard is set only when something was
	             * written, and a NullPointerException anywhere in the copy gives a beep instead.
	             */
	            public void copyTextToClipBoard(boolean copyAll)
	            {
	                try
	                {
	                    int[]      rows    = null;
	                    int[]      cols    = null;
	                    TableModel tds     = getModel();
	                    StringBuffer      buffer  = new StringBuffer();
	                    if (!copyAll)
	                    {
	                        rows = getSelectedRows();
	                    }
	                    else
	                    {
	                        int rowCount = tds.getRowCount();
	                        rows = new int[rowCount];
	                        for (int i = 0; i < rowCount; i++)
	                        {
	                            rows[i] = i;
	                        }
	                    }
	                    int columnCount = tds.getColumnCount();
	                    cols = new int[columnCount];
	                    for (int j = 0; j < columnCount; j++)
	                        cols[j] = j;

	                    if ( (rows != null) && (rows.length > 0) &&
	                            (cols != null) && (cols.length > 0) )
	                    {
	                        for ( int i = 0; i < rows.length; i++ )
	                        {
	                            for ( int j = 0; j < cols.length; j++ )
	                            {
	                                int col = convertColumnIndexToModel(cols[j]);
	                                int row = rows[i];
	                                Object value = getModel().getValueAt(row, col);
	                                String copy_value = null;
	                                if ( (value == null)||
	                                        (value instanceof Image)||
	                                        (value instanceof ImageIcon))
	                                {
	                                    copy_value = EMPTY_VALUE;
	                                }
	                                else
	                                {
	                                    copy_value = valueToUserFormat(value,col);
	                                }
	                                if ( copy_value != null )
	                                {
	                                    buffer.append(copy_value);
	                                    if ( j == cols.length - 1 )
	                                    {
	                                        buffer.append(NEWLINE);
	                                    }
	                                    else
	                                    {
	                                        buffer.append(TAB);
	                                    }
	                                }
	                            }
	                        }
	                    }
	                    if ( buffer.length() != 0 )
	                    {
	                        StringSelection  string_selection  =
	                                    new StringSelection( buffer.toString() );
	                        Clipboard        clip_board        =
	                            Toolkit.getDefaultToolkit().getSystemClipboard();
	                        clip_board.setContents( string_selection, string_selection );
	                    }

	                }
	                catch ( NullPointerException e )
	                {
	                    Toolkit.getDefaultToolkit().beep();
	                }
	            }

	            /**
	             * Converts a cell value to text for the clipboard:
	             * numbers in the time column as time, other numbers as decimals.
	             */
	            public String valueToUserFormat(Object value, int col)
	            {
	                String          result      =   null;
	                if ( value == null )
	                {
	                    result  = EMPTY_VALUE;
	                }
	                else if (value instanceof Number)
	                {
	                    // The time column holds epoch milliseconds, so it is shown as a time in
	                    // the regional format rather than as a large decimal number.
	                    if ( col == tableModel.getTimeColumn() )
	                    {
	                        Date d = new Date((((Number) value).longValue()));
	                        result =  ReduxRegionalFormatUtil.getTimeFormat().format(d);
	                    }
	                    else
	                    {
	                        result =  ReduxRegionalFormatUtil.getDecimalFormat().format(value);
	                    }
	                }
	                else if ( value instanceof String )
	                {
	                    result  = (String)value;
	                }
	                else
	                {
	                    result = value.toString();
	                }
	                return result;
	            }
	        }

	        
	        /**
	         * Ignores both flags; the window offers no highlighting.
	         */
	        public void setHighlighterEnabled(boolean flag, boolean mono)
	        {

	        }
	        public String getHelpName()
	        {
	            return "";
	        }

	        /**
	         * Rows are added and announced on the event thread, where the table reads and clears them.
	         */
	        private void insertRowOnTop(final DataI row)
	        {
	            // Each call puts the row at index 0, so the newest row is always on top. If one
	            // update produces a trade row and then a quote row, the quote row ends up above
	            // the trade row.
	            SwingUtilities.invokeLater(new Runnable()
	            {
	                public void run()
	                {
	                    if (timeAndSalesData == null)
	                        timeAndSalesData = new Vector();

	                    timeAndSalesData.add(0, row);
	                    tableModel.fireTableRowsInserted(0, 0);
	                }
	            });
	        }
	        
	        /**
	         * Turns raw updates into display rows and remembers the last price, trend, time and
	         * the last bid/ask values between calls. Both the history replay and the consumer
	         * thread call it, one after the other, never at the same time.
	         */
	        public class PriceUpdateConsumer implements UpdatesWorker
	        {

	            Number lastAskPrc = null;
	            Number lastBidPrc = null;
	            Number lastAskQta = null;
	            Number lastBidQta = null;
	            Object lastTrend  = null;
	            Number lastPrice  = null;
	            Number lastPrcTime= null;

	            public void update(DataI dataUpdate)
	            {
	                if (dataUpdate != null)
	                {
	                    if (viewPrc)
	                    {
	                        Object time = dataUpdate.getFieldValue(2);
	                        Number prc  = (Number) dataUpdate.getFieldValue(3);
	                        Number qta  = (Number) dataUpdate.getFieldValue(4);
	                        Object trend = null;

	                        // An update without a traded quantity, or with zero, gives no trade
	                        // row. A trade without a price reuses the last known price.
	                        if (qta == null || qta.longValue() == 0)
	                        {
	                            prc = null;
	                        }
	                        else
	                            prc = (prc == null) ? lastPrice : prc;

	                        // Trend compared with the previous trade: higher gives "+", lower
	                        // gives "-", and an equal price keeps the previous mark. For example,
	                        // 10.0 then 10.5 gives "+", 10.5 again stays "+", and 10.2 gives "-".
	                        // The first trade has no previous price, so it has no mark until a
	                        // change is seen.
	                        if (prc != null && lastPrice != null)
	                        {
	                            if (prc.doubleValue() == lastPrice.doubleValue())
	                            {
	                                trend = lastTrend;
	                            }
	                            else if (prc.doubleValue() > lastPrice.doubleValue())
	                            {
	                                trend = "+";
	                            }
	                            else
	                                trend = "-";
	                        }

	                        if (prc != null)
	                        {
	                            lastPrice = prc;
	                            if (trend != null)
	                                lastTrend = trend;

	                            // Field indices up to 11 are used, which fits the 13 value slots.
	                            DataI prcData = new ArrayData(6, new Object[13]);

	                            if (time != null)
	                            {
	                                lastPrcTime = (Number) time;
	                            }
	                            else time = lastPrcTime;

	                            prcData.setFieldValue(3, prc);
	                            prcData.setFieldValue(4, qta);
	                            prcData.setFieldValue(2, time);
	                            prcData.setFieldValue(5, lastTrend);

	                            insertRowOnTop(prcData);
	                        }
	                    }
	                    if (viewBidAsk)
	                        {
	                        Number askPrc = (Number) dataUpdate.getFieldValue(9);
	                        Number bidPrc = (Number) dataUpdate.getFieldValue(8);
	                        Number askQta = (Number) dataUpdate.getFieldValue(10);
	                        Number bidQta = (Number) dataUpdate.getFieldValue(7);

	                        Number bidAskTime = (Number) dataUpdate.getFieldValue(11);

	                        // Each side is merged with its last known value, so an update that
	                        // changes only the ask still shows the last bid.
	                        if (askPrc != null || bidPrc != null || askQta != null || bidQta != null)
	                        {
	                            DataI bidAskData = new ArrayData(6, new Object[13]);

	                            lastAskPrc = (askPrc != null) ? askPrc : lastAskPrc;
	                            lastBidPrc = (bidPrc != null) ? bidPrc : lastBidPrc;
	                            lastAskQta = (askQta != null) ? askQta : lastAskQta;
	                            lastBidQta = (bidQta != null) ? bidQta : lastBidQta;

	                            // Both sides are written only when bid is strictly below ask, for
	                            // example bid 9.9 and ask 10.1. With equal or crossed prices, or
	                            // when either price is unknown, neither side is written and the
	                            // row carries only the time.
	                            if (lastBidPrc != null && lastAskPrc != null && lastBidPrc.doubleValue() < lastAskPrc.doubleValue())
	                            {
	                                bidAskData.setFieldValue(9, lastAskPrc);
	                                bidAskData.setFieldValue(10, lastAskQta);
	                            }

	                            if (lastAskPrc != null && lastBidPrc != null && lastAskPrc.doubleValue() > lastBidPrc.doubleValue())
	                            {
	                                bidAskData.setFieldValue(8, lastBidPrc);
	                                bidAskData.setFieldValue(7, lastBidQta);
	                            }

	                            bidAskData.setFieldValue(2, bidAskTime);

	                            insertRowOnTop(bidAskData);
	                        }
	                    }
	                }
	            }
	        }

	        /**
	         * Listener registered with the price manager. update only queues the data; the
	         * consumer thread does the work off the caller's thread.
	         */
	        public class PriceListener implements UpdateListener
	        {

	            public int update(DataI dataUpdate, int keyIndex)
	            {
	                consumer.add(dataUpdate);

	                // Interrupting the thread while it is alive wakes it if it is blocked in a
	                // sleep or wait, so the queued update is handled at once.
	                if (threadConsumer.isAlive())
	                    threadConsumer.interrupt();

	                return 0;
	            }

	            public void insertRow(DataI data)
	            {
	            }

	            public boolean isValidListener()
				{
	                return true;
	            }

	            public boolean update(TableDataI data)
	            {
	                return true;
	            }
	        }

	        public class AddRemoveHeaderAction extends ActionTemplate
	        {

	            public AddRemoveHeaderAction(String name)
	            {
	                super(name, IWTimeAndSalesWindowOld.this.application);
	            }

	            public void actionPerformed(ActionEvent event)
	            {
	                addRemoveTableHeader(!showHeader);
	            }
	        }

	        public class CopyAction extends ActionTemplate
	        {

	            boolean copyAll = false;

	            public CopyAction(String actionName, boolean all)
	            {
	                super(actionName, null);
	                copyAll = all;
	            }

	            public void actionPerformed(ActionEvent e)
	            {
	                table.copyTextToClipBoard(copyAll);
	            }
	        }

	        /**
	         * Subscribes to one instrument, replays its stored history into rows and then starts
	         * the live consumer, all off the event thread.
	         */
	        public class RefreshRunnable implements Runnable
	        {

	            protected String isid;

	            public RefreshRunnable(String instrumentId)
	            {
	                isid = instrumentId;
	            }

	            public void run()
	            {

	                // The consumer objects are created before subscribing, so PriceListener can
	                // queue updates as soon as it is registered. Those updates wait in the queue
	                // until the thread is started after the replay.
	                priceUpdateConsumer = new PriceUpdateConsumer();
	                consumer = new UpdatesConsumer(priceUpdateConsumer, 0, 10000);
	                threadConsumer = new Thread(consumer);

	                Thread previousUnsubscribe = unsubscribeThread;
	                if (previousUnsubscribe != null)
	                {
	                    try
	                    {
	                        // Joining the previous unsubscribe keeps it from running after this
	                        // subscription, since both use the same priceListener. If the join is
	                        // interrupted, the interrupt flag is restored and the subscription
	                        // goes ahead.
	                        previousUnsubscribe.join();
	                    }
	                    catch (InterruptedException e)
	                    {
	                        Thread.currentThread().interrupt();
	                    }
	                }
	                application.getTickerPriceManager().subscribeStock(isid, priceListener);

	                Object[][] result = application.getStockInfoManager().getLastHistory(isid);

	                for (int i = 0; result != null && i < result.length; i++)
	                {
	                    if (result[i] != null)
	                    {
	                        // Column 0 of each history row is its type. "P" rows carry time, price
	                        // and quantity in columns 1 to 3. Other rows carry time, price and
	                        // quantity in columns 1 to 3 as well, going to the bid fields for "B"
	                        // and to the ask fields for any other type.
	                        String type = (String) result[i][0];
	                        DataI data;

	                        if (type.equals("P"))
	                        {
	                            data = new ArrayData(6, new Object[13]);

	                            data.setFieldValue(2, result[i][1]);
	                            data.setFieldValue(3, result[i][2]);
	                            data.setFieldValue(4, result[i][3]);

	                            // History goes through the same consumer as live data, so trend
	                            // marks and last-known bid/ask values carry on from history into
	                            // live updates.
	                            priceUpdateConsumer.update(data);
	                        }
	                        else
	                        {
	                            data = new ArrayData(6, new Object[13]);

	                            data.setFieldValue(1, isid);

	                            if (type.equals("B"))
	                            {
	                                data.setFieldValue(7, result[i][3]);
	                                data.setFieldValue(8, result[i][2]);
	                            }
	                            else
	                            {
	                                data.setFieldValue(10, result[i][3]);
	                                data.setFieldValue(9, result[i][2]);
	                            }

	                            data.setFieldValue(11, result[i][1]);

	                            priceUpdateConsumer.update(data);
	                        }
	                    }
	                }

	                // Started only after the replay, so live rows always come after the history
	                // rows and appear above them.
	                threadConsumer.start();
	            }
	        }
	    }
