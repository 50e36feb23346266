/*
 * Shows the instruments listed by the stock registry's index composition in a sortable, draggable
 * table whose values update live. The constructor loads this window's table graphics, builds the
 * table through createMainPanel and createTable, fills it through refresh, and only then builds
 * the popup menu and attaches its listener. refresh loads the rows and subscribes them to live
 * updates on a background thread; onClose unsubscribes the same symbols from the same data source.
 * The popup enables its TickByTick and Graphic Tool entries only when a row is selected, and
 * passes that row's id to the window each one opens. reloadGraphics and reloadLayout reapply
 * colours, fonts and size after a settings change.
 */
package it.milevo.app.redux.application;

import it.milevo.app.redux.application.action.ActionTemplate;
import it.milevo.app.redux.application.action.CheckDetachInternalWindowAction;
import it.milevo.app.redux.application.action.CloseAction;
import it.milevo.app.redux.application.action.CopyTextAction;
import it.milevo.app.redux.application.bean.TableGraphics;
import it.milevo.app.redux.application.bean.WindowInfo;
import it.milevo.app.redux.awt.GraphicUtil;
import it.milevo.app.redux.awt.MySeparator;
import it.milevo.app.redux.awt.ui.GradientScrollBarUI;
import it.milevo.app.redux.data.ArrayData;
import it.milevo.app.redux.data.DataFormat;
import it.milevo.app.redux.data.TableDataI;
import it.milevo.app.redux.table.CustomTableCellRenderer;
import it.milevo.app.redux.table.DragSourceTable;
import it.milevo.app.redux.table.HeaderGradientTableCellRender;
import it.milevo.app.redux.table.Table;
import it.milevo.app.redux.table.TableDataChangeHighlighter;
import it.milevo.app.redux.table.TableDataSource;
import it.milevo.app.redux.table.TableModelSorter;
import it.milevo.app.redux.table.tableformat.TableFormat;
import it.milevo.app.redux.util.PopupListener;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.MouseListener;

import javax.swing.BorderFactory;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;
import javax.swing.plaf.ScrollBarUI;

/**
 * mostra la tabella nome indice/valore.
 */
public class IndicesWindow extends InternalWindow {

    protected Table table;
    protected TableFormat tableFormat;
    protected DataFormat dataFormat;
    protected TableDataI emptyData; // contiene i dati vuoti da mostrare nella
    // tabella in catena.

    /**
     * model di table
     */
    protected TableDataSource tableDataSource;

    /**
     * utility per la scartatina dei dati da watchlist
     */
    protected TableDataChangeHighlighter dataChangeHighlighter;


    /**
     * mini panel new - riflettore (attivo/inattivo)
     */
    protected JPanel searchPanel;

    /**
     * panel di sfondo nella finestra.
     */
    protected JPanel mainPanel;

    /**
     * il pannello scrollabile con la tabella.
     */
    protected JScrollPane tableScrollPane;

    /**
     * l'oggetto che contiene i dati grafici come colori e fonts.
     */
    protected TableGraphics tableGraphics;

    /*
     * colori della tabella
     */
    protected Color tableBGColor;
    protected Color tableODDBGColor;
    protected Color tableFGColor;
    protected Color tableOddFgColor;
    protected Color headerBGColor;
    protected Color headerMiddleBGColor;
    protected Color headerFGColor;

    /*
     * fonts utilizzati per la tabella
     */
    protected Font contentFont;
    protected Font headerFont;

    // Colori della finestra
    protected Color bgColor = application.getBackgroundColor();
    protected Color bgConfColor = application.getConfBackgroundColor();
    protected Color fgColor = application.getConfForegroundColor();
    protected Font font = application.getDefaultFont();

    /**
     * Content font size that the current window size was computed for; reloadGraphics scales the
     * window by the ratio of the new size to this value and then updates it.
     */
    protected int oldFontSize;

    /**
     * Insieme dei simboli che compongono l'indice.
     */
    protected String[] composition;

    /**
     * menu popup.
     */
    protected JPopupMenu popup;
    protected MouseListener popupListener;
    /**
     * Both actions are limited to the user's maximum number of book windows; their constructor
     * arguments are replaced every time the popup is shown.
     */
    protected CheckDetachInternalWindowAction tickByTickAction;
    protected CheckDetachInternalWindowAction iwChartAction;
    protected ActionTemplate closeAction;

    public IndicesWindow(Application appl) {
        super(appl, "Indices" , null, "Indices", true, true, true, true);
        dataFormat = application.getDataFormat("Stock");
        composition = application.getStockAnagManager().getIndicesComposition();
        tableGraphics = application.getWatchlistsCompositions().getWLTableGraphics("Indices");
        // With no graphics stored under "Indices", a clone of the "Watchlist" table graphics is
        // stored there, so later lookups, here or in reloadGraphics, find it instead of creating
        // another.
        if(tableGraphics == null){
            tableGraphics = (TableGraphics)application.getFontsColors().getTableGraphic("Watchlist").clone();
            application.getWatchlistsCompositions().setWLTableGraphics("Indices",tableGraphics);
        }
        tableBGColor = tableGraphics.getCBG();
        tableODDBGColor = tableGraphics.getOddBG();
        tableFGColor = tableGraphics.getCFG();
        tableOddFgColor = tableGraphics.getOddFG();
        headerBGColor = tableGraphics.getHBG();
        headerMiddleBGColor = tableGraphics.getMiddleHBG();
        headerFGColor = tableGraphics.getHFG();
        contentFont = tableGraphics.getCFont();
        headerFont = tableGraphics.getHFont();
        // Baseline for the proportional resize done in reloadGraphics.
        oldFontSize = contentFont.getSize();

        // The same limit is used as the instance cap and inside the warning text; both actions
        // share the TBT_NUMBER_WARNING resource and differ only in the label passed in.
        int max = application.getUserManager().getMaxNumberOfBook();
        tickByTickAction = new CheckDetachInternalWindowAction("TickByTick",application,
        		TickByTickWindow.class,new Class[]{Application.class, String.class},TickByTickWindow.class,max,
        		application.getResourceStringMultiParameter("TBT_NUMBER_WARNING",new Object[]{max,"TickByTick"}));

        iwChartAction = new CheckDetachInternalWindowAction("Graphic Tool",application,
        		IWChartWindow.class,new Class[]{Application.class, String.class},IWChartWindow.class,max,
        		application.getResourceStringMultiParameter("TBT_NUMBER_WARNING",new Object[]{max,"Graphic Tools"}));

        // The show override updates the state of the two actions and moves the menu so it stays
        // inside the desktop pane before it is displayed.
        popup = new JPopupMenu(){
            public void show(Component invoker, int x, int y) {
                Table t = table;
                int row = t.getSelectedRow();
                TableDataI data = tableDataSource.getDataSource();
                // getSelectedRow returns -1 when nothing is selected, so enable is false both with
                // no selection and with no data loaded.
                boolean enable = row >= 0 && data != null;
                String instrumentId = null;
                if(enable){
                   // The sorter can reorder rows, so the view index is converted to a model index
                   // before reading from the data source; column 0 of that model row is the
                   // instrument id, the String argument of the target constructors.
                   row = t.convertViewRowToModel(t.getSelectedRow());
                   instrumentId  = (String)tableDataSource.getDataSource().getRowDataField(row,0);
                }

                tickByTickAction.setEnabled(enable);
                // With no selection the id stays null, but the actions are disabled, so the null
                // argument is not used to open a window.
                Object params[] = new Object[]{application,instrumentId};
                iwChartAction.setConstructorParameters(params);
                tickByTickAction.setConstructorParameters(params);
                iwChartAction.setEnabled(enable);
                tickByTickAction.setEnabled(enable);

                // cy and cx estimate the popup's bottom-right corner in desktop coordinates.
                // Example: y=200, popup height 120, window at y=400, header 20 gives cy=740; with
                // a desktop 700 high, y becomes 200-40=160, lifting the menu by the overflow.
                // Horizontally, the menu is instead moved left by its full width so it opens to
                // the left of the click.
                Dimension dim = IndicesWindow.this.popup.getPreferredSize();
                Point loc = IndicesWindow.this.getLocation();
                int cy = y + dim.height + loc.y + table.getTableHeader().getSize().height;
                int cx = x + dim.width + loc.x;

                Dimension tot = application.getDesktopPaneDimension();//JDestkPane

                boolean flagy = tot.height >= cy;
                boolean flagx = tot.width >= cx;

                if(!flagy)
                y = y - (cy - tot.height);
                if(!flagx)//apro a sinistra
                x = x - dim.width;
                super.show(invoker, x, y);
            }
        };

        popupListener = new PopupListener(popup);
        // Order matters: createMainPanel creates table, tableDataSource and dataChangeHighlighter,
        // which refresh and the popup listener use.
        getContentPane().add(createMainPanel());
        refresh();
        createPopupMenus();
        table.addMouseListener(popupListener);
        setTitle(application.getResourceString("indicesLabel"));
        // The height is the row count times the row height plus a fixed 39 pixels. Example: 10
        // rows with a 12 pt font (row height 15) give 189. The width scales 244 by font size/10,
        // so 12 pt gives 292.8, truncated to 292.
        int tableHeight = table.getRowCount()*table.getRowHeight() + 39;
        if(!isMaximum()){
            double factor = (double)table.getFont().getSize()/10;
            Double w = (244*factor);
            setSize(new Dimension(w.intValue(), tableHeight));
        }
    }

    /**
     * Builds the menu in the order TickByTick, Graphic Tool, separator, copy, separator, close,
     * each item styled with the configuration colours and the default font; accelerators are set
     * only when the action provides a keystroke.
     */
    protected void createPopupMenus() {
        JMenuItem menuI = new JMenuItem(tickByTickAction);
        menuI.setBackground(bgConfColor);
        menuI.setForeground(fgColor);
        menuI.setFont(font);
        popup.add(menuI);

        JMenuItem menuItem = new JMenuItem(iwChartAction);
        menuItem.setBackground(bgConfColor);
        menuItem.setForeground(fgColor);
        menuItem.setFont(font);
        popup.add(menuItem);

        popup.add( new MySeparator(bgConfColor) );

        ActionTemplate copyAction = new CopyTextAction(popup, application);
        menuItem = new JMenuItem(copyAction);
        KeyStroke keyStroke = copyAction.getKeyStroke();
        if(keyStroke != null) menuItem.setAccelerator(keyStroke);
        menuItem.setBackground(bgConfColor);
        menuItem.setForeground(fgColor);
        menuItem.setFont(font);
        popup.add(menuItem);
        popup.add( new MySeparator(bgConfColor) );

        closeAction = new CloseAction(application.getResourceString("CLOSE_LABEL"), application, this);
        menuItem = new JMenuItem(closeAction);
        keyStroke = closeAction.getKeyStroke();
        if(keyStroke != null) menuItem.setAccelerator(keyStroke);
        menuItem.setBackground(bgConfColor);
        menuItem.setForeground(fgColor);
        menuItem.setFont(font);
        popup.add(menuItem);
    }


    protected JPanel createMainPanel() {
        // One-pixel left and right insets frame the table's scroll pane, which fills the centre.
        mainPanel = GraphicUtil.createPanelWithInsets( new Insets(0, 1, 0, 1) );
        mainPanel.setLayout(new BorderLayout(0, 0));
        mainPanel.add("Center", createTable() );
        mainPanel.setBackground(bgColor);
        return mainPanel;
    }

    protected JScrollPane createTable() {
        tableFormat = application.getTableFormat("Indices");
        // TableModelSorter is both the table model and the sorter; the header mouse listener
        // registered below lets header clicks sort the rows.
        tableDataSource = new TableModelSorter(tableFormat, dataFormat, application);  // modella i dati
        table = new DragSourceTable( tableDataSource, tableFormat, true, CustomTableCellRenderer.ALLOW_SELECTION, true); 
        ((DragSourceTable)table).setDragParameters(5,0);
       {
    	   ((TableModelSorter)tableDataSource).addMouseListenerToHeaderInTable(table);
       }

        // utility per la scartatina dei dati da watchlist
        dataChangeHighlighter = new TableDataChangeHighlighter(this, table, tableFormat.getMonitoredColums());
        dataChangeHighlighter.setEnabled(application.getHighlighterStatus());
        dataChangeHighlighter.setMonocromatic(application.getHighlighterMonocromatic());
        dataChangeHighlighter.setColors(new Color(application.getUserSetup().getMonoColor()), new Color(application.getUserSetup().getBiColor1()), new Color(application.getUserSetup().getBiColor2()));

        // Options for table' settings
        table.setBackground(tableBGColor);
        table.setOddBgRowColor(tableODDBGColor);
        table.setForeground(tableFGColor);
        table.setOddFgRowColor(tableOddFgColor);
        table.setFont(contentFont);
        // Row height is always the content font size plus 3; reloadGraphics applies the same rule,
        // so the size calculations stay consistent.
        table.setRowHeight(contentFont.getSize() + 3);
        table.getTableHeader().setDefaultRenderer( new HeaderGradientTableCellRender(0, bgColor, headerMiddleBGColor));

        table.getTableHeader().setBorder(BorderFactory.createMatteBorder(1,1,0,1,Color.white));
        table.setGridColor(headerBGColor);
        table.getTableHeader().setBackground(headerBGColor);
        table.getTableHeader().setForeground(headerFGColor);
        table.getTableHeader().setFont(headerFont);

        tableDataSource.setTable(table);
        tableScrollPane = new JScrollPane(table);
        tableScrollPane.getHorizontalScrollBar().setUI((ScrollBarUI)GradientScrollBarUI.createUI(tableScrollPane.getHorizontalScrollBar(),bgConfColor));
        tableScrollPane.getVerticalScrollBar().setUI((ScrollBarUI)GradientScrollBarUI.createUI(tableScrollPane.getVerticalScrollBar(),bgConfColor));
        tableScrollPane.setBorder(BorderFactory.createEmptyBorder());
        tableScrollPane.getViewport().setBackground(bgColor);
        tableScrollPane.setBackground(bgConfColor);
        // The table starts empty; refresh supplies the real rows.
        tableDataSource.setData(null);
        return tableScrollPane;
    }

    /**
     * A null or empty composition gives null data and an empty table. Otherwise the rows are
     * fetched synchronously, while the live subscription and the re-validation run on a new thread
     * so the caller does not wait for them.
     */
    public void refresh(){
        final TableDataI data;
        if(composition == null || composition.length == 0){
            data = null;
        }else{
            ArrayData arrayData[] = new ArrayData[composition.length];
            data = application.getStockAnagManager().getStocksFromInstrumentIds(composition);
        }
        tableDataSource.setData(data);
        Runnable runnable = new Runnable(){
            public void run(){
                application.getStockInfoManager().subscribeStocks(composition,tableDataSource);
                IndicesWindow.this.validate();
            }
        };
        new Thread(runnable).start();
        // The highlighter is started after the data is in place.
        dataChangeHighlighter.start();
    }

    public String getParameters(){
        return getName();
    }

    /**
     * The old highlighter is stopped and detached before it is replaced, so only one reacts to
     * table changes; the colours are reread from the user setup on each call.
     */
    public void setHighlighterEnabled(boolean flag, boolean mono) {
        if(dataChangeHighlighter != null){ dataChangeHighlighter.stop(); dataChangeHighlighter.removeAslistner(); }
        dataChangeHighlighter = new TableDataChangeHighlighter(this, table, tableFormat.getMonitoredColums());
        dataChangeHighlighter.setEnabled(flag);
        dataChangeHighlighter.setMonocromatic(mono);
        dataChangeHighlighter.setColors(new Color(application.getUserSetup().getMonoColor()), new Color(application.getUserSetup().getBiColor1()), new Color(application.getUserSetup().getBiColor2()));
        dataChangeHighlighter.start();
    }

    /**
     * ricarica le fonts e i colori per questa winoow.
     */
    public void reloadGraphics() {
        // Same lookup-or-clone as in the constructor, so a window opened before any graphics were
        // stored still gets a shared entry.
        tableGraphics = application.getWatchlistsCompositions().getWLTableGraphics("Indices");
        if(tableGraphics == null){
            tableGraphics = (TableGraphics)application.getFontsColors().getTableGraphic("Watchlist").clone();
            application.getWatchlistsCompositions().setWLTableGraphics("Indices",tableGraphics);
        }
        tableBGColor = tableGraphics.getCBG();
        tableODDBGColor = tableGraphics.getOddBG();
        tableFGColor = tableGraphics.getCFG();
        tableOddFgColor = tableGraphics.getOddFG();
        headerBGColor = tableGraphics.getHBG();
        headerMiddleBGColor = tableGraphics.getMiddleHBG();
        headerFGColor = tableGraphics.getHFG();
        contentFont = tableGraphics.getCFont();
        headerFont = tableGraphics.getHFont();
        table.getTableHeader().setDefaultRenderer( new HeaderGradientTableCellRender(0, bgColor, headerMiddleBGColor));
        table.setBackground(tableBGColor);
        table.setOddBgRowColor(tableODDBGColor);
        table.setForeground(tableFGColor);
        table.setOddFgRowColor(tableOddFgColor);
        table.setFont(contentFont);
        table.setRowHeight(contentFont.getSize() + 3);
        table.setGridColor(headerBGColor);
        table.getTableHeader().setBackground(headerBGColor);
        table.getTableHeader().setForeground(headerFGColor);
        table.getTableHeader().setFont(headerFont);
        // Example: a 300x200 window at font 10 with new font 12 gives w=360 and h=240; with 10
        // rows of height 15, tableHeight is 189, so the height is capped at 189. This keeps the
        // window from growing taller than its rows.
        if(!isMaximum()){
            Dimension oldDimension = getSize();
            int tableHeight = table.getRowCount()*table.getRowHeight() + 39;

            Double h = (oldDimension.getHeight()*table.getFont().getSize())/oldFontSize;
            Double w = (oldDimension.getWidth()*table.getFont().getSize())/oldFontSize;
            int finalH = h >tableHeight ? tableHeight : h.intValue();
            setSize(new Dimension(w.intValue(),finalH));
        }
        // Updated after the resize, so the next call scales from the size just applied.
        oldFontSize = contentFont.getSize();
    }

    /**
     * Unsubscribes on a background thread, matching the subscription made in refresh, and then
     * lets the drag table release its own resources.
     */
    public void onClose(){
        Runnable runnable = new Runnable(){
            public void run(){
                application.getStockInfoManager().multipleUnsubscribe(composition,tableDataSource);
            }
        };
        new Thread(runnable).start();
        ((DragSourceTable)table).onClose();
    }

    /**
     * These static methods describe construction: a single default argument, a single Application
     * parameter, and a saved-parameter array holding only the application, ignoring windowInfo.
     */
    public static Object[] getDefaultParameters(){
        Object p[] =  {null};
        return p;
    }

    public static Class[] getConstructorParamClasses(){
        return new Class[]{Application.class};
    }

    public static Object[] getSavedParameters(WindowInfo windowInfo, Application appl){
        return new Object[]{appl};
    }

    public String getHelpName() {
        return null;
    }

    /**
     * reload del layout attuale.
     */
    public void reloadLayout() {
        // Only the window background and the header gradient come from the layout; the table body
        // colours come from tableGraphics and are left to reloadGraphics.
        super.reloadLayout();

        // Read the new layout
        bgColor = application.getBackgroundColor();

        mainPanel.setBackground(bgColor);
        headerMiddleBGColor = tableGraphics.getMiddleHBG();
        table.getTableHeader().setDefaultRenderer( new HeaderGradientTableCellRender(0, bgColor, headerMiddleBGColor));

         tableScrollPane.getViewport().setBackground(bgColor);

         // invalidate followed by validate forces the components to be laid out again with the new
         // colours and renderer.
         invalidate();
         validate();
    }
}
