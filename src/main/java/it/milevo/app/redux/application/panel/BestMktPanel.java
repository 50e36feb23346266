/*
 * A Swing panel that pages through a read-only three-column table of ISIN code, best market and
 * other market, filled from the application's stock manager by page number and an optional ISIN
 * filter. The constructor takes colors from either the application's initial settings or its
 * current layout, and takes table fonts and colors from TableGraphics, falling back to the
 * application font and layout colors when a value is null. It then builds the message and search
 * area at the top. In dialog mode it loads data at once; otherwise it shows a placeholder row and
 * calls refresh. refresh runs loadData in a background worker and, when done, rebuilds the table
 * and the pagination bar. Page state lives in selectedPage, selectedInterval and numPages; page
 * labels and arrows change it and call refresh again.
 */
package it.milevo.app.redux.application.panel;

import it.milevo.app.redux.application.Application;
import it.milevo.app.redux.application.InternalWindowSwingWorker;
import it.milevo.app.redux.application.bean.TableGraphics;
import it.milevo.app.redux.awt.GraphicUtil;
import it.milevo.app.redux.awt.RoundTextField;
import it.milevo.app.redux.awt.ui.GradientScrollBarUI;
import it.milevo.app.redux.awt.ui.RoundButtonUI;
import it.milevo.app.redux.table.HeaderGradientTableCellRender;
import it.milevo.app.redux.table.OddEvenTable;
import it.milevo.app.redux.table.TextAreaRenderer;
import it.milevo.util.logging.LoggingService;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Dictionary;
import java.util.concurrent.ExecutionException;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextPane;
import javax.swing.border.LineBorder;
import javax.swing.event.TableModelListener;
import javax.swing.plaf.ScrollBarUI;
import javax.swing.table.TableModel;
import javax.swing.text.Document;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyleContext;

public class BestMktPanel extends JPanel {

    protected Application application;
    protected BestMktTable table;

    protected JScrollPane tableScrollPane;
    protected JPanel filterPanel; // ISIN SEARCH BUTTON
    protected JPanel messagePanel; // MESSAGE PANEL
    protected JPanel mainPanel; // AREA MESSAGGI E FILTRO
    protected JTextPane textPane;
    protected JPanel paginationPanel; // PANNELLO PAGINAZIONE

    protected int selectedPage = 0; // NUMERO DI PAGINA SELEZIONATA
    protected int numPages = 1; // NUMERO TOTALE DI PAGINE
    protected JLabel pagineLab;
    /**
     * Index of the block of INTERVALLO_PAG page links shown in the bar; block k covers zero-based
     * pages k*5 to k*5+4.
     */
    protected int selectedInterval = 0;
    private static final int INTERVALLO_PAG = 5;
    /**
     * Only UP_COMMAND is actually compared in changePageInterval; any other string moves the block
     * down.
     */
    private static final String DOWN_COMMAND = "DOWN";
    private static final String UP_COMMAND = "UP";

    protected JLabel lblIsin;
    protected RoundTextField isinField;
    protected JButton btnSearch;

    /**
     * Shared by the ISIN field's Enter key and the search button, so both start a search from the
     * first page.
     */
    private ActionListener searchActionListner;

    /**
     * Never updated in place: each load builds a new model, and a new table is created around it.
     */
    private BestMktTableModel tableModel;

    //COLORI GENERALI
    // sfondo desktop
    private Color deskColor;
 // colore sfondo
    private Color bgColor;
    /**
     * Background of the message text pane, its scroll viewport and the panel around it.
     */
    private Color bg1;
    // colore del font generale
    private Color fgColor;
 // colore sfondo per la tabella conflict close
    private Color bgConfColor;
    protected Color confFgColor;
    protected Color compFgColor;

    //FONT
    // font per i minori dimensione e minore spessore del font generale
    protected Font sf;
    // font standard applicazione
    private Font fontApp;
    // font header tabella
    protected Font headerFont;

    //COLORI PIU' SPECIFICI
    // colore sfondo riga dispari tabella
    protected Color tableOddColor;
  // colore font riga dispari tabella
    protected Color tableOddFgColor;
    /**
     * Used as the table's own background, so even rows show it; it falls back to bgColor like the
     * other table colors.
     */
    protected Color tableEvenColor;
     // colore del font di tutta la tabella
    protected Color tableFGColor;
   // font tabella
    protected Font contentFont;
    // colore sfondo dell'header della tabella
    protected Color headerBGColor;
 // colore gradiente header della tabella
    protected Color headerMiddleBGColor;
 // colore font dell'header
    protected Color headerFGColor;

    /**
     * Text for every cell of the single placeholder row shown before the first asynchronous load
     * finishes.
     */
    private static final String EMPTY_VALUE = " - ";

    /**
     * flagDialog chooses both the color source (initial colors versus current layout colors) and
     * whether data is loaded synchronously here or through refresh.
     */
    public BestMktPanel(Application appl, final boolean flagDialog,
            TableGraphics tableGraphics) {
        application = appl;
        if (flagDialog) {
            deskColor = application.getInitDeskColor();
            bgColor = application.getInitBgColor();
            bg1 = application.getInitBg1Color();
            fgColor = application.getInitFgColor();
            bgConfColor = application.getConfBackgroundColor(); // colore sfondo tabella conf close
        }
        // Layout dell'applicazione
        else {
            deskColor = application.getDeskBackgroundColor();
            bgColor = application.getBackgroundColor();
            bg1 = application.getBackground1Color();
            fgColor = application.getForegroundColor();
            bgConfColor = application.getConfBackgroundColor(); // colore sfondo tabella conf close
        }

        // sf is one point smaller than the application font; for example, size 12 gives 11, and it
        // is used for the ISIN field.
        fontApp = application.getDefaultFont(); // font standard dell'applicazione
        sf = new Font(fontApp.getName(), fontApp.getStyle(),
                fontApp.getSize() - 1);

        // Every TableGraphics value from here on follows the same rule: null means use fontApp,
        // bgColor or fgColor. headerMiddleBGColor is the only one taken with no fallback.
        headerFont = tableGraphics.getHFont();
        if (headerFont == null) {
            headerFont = fontApp;

        }
        contentFont = tableGraphics.getCFont();
        if (contentFont == null) {
            contentFont = fontApp;
        }

        // Colori della tabella
        headerBGColor = tableGraphics.getHBG();
        if (headerBGColor == null) {
            headerBGColor = bgColor;

        }

        // colore font dell'header
        headerFGColor = tableGraphics.getHFG();
        if (headerFGColor == null) {
            headerFGColor = fgColor;

        }

        // colore sfondo della riga dispari tabella
        tableOddColor = tableGraphics.getOddBG();
        if (tableOddColor == null) {
            tableOddColor = bgColor;

        }

        // colore font della riga dispari tabella
        tableOddFgColor = tableGraphics.getOddFG();
        if (tableOddFgColor == null) {
            tableOddFgColor = fgColor;

        }
        tableEvenColor = tableGraphics.getCBG();
        if (tableEvenColor == null) {
            tableEvenColor = bgColor;
        }

        tableFGColor = tableGraphics.getCFG();
        if (tableFGColor == null) {
            tableFGColor = fgColor;
        }

        // colore gradiente header della tabella
        headerMiddleBGColor = tableGraphics.getMiddleHBG();

        // numPages sets how many page links the pagination bar offers, unless the placeholder-row
        // rule in createPaginationPanel forces a single page.
        numPages = application.getStockAnagManager().getCountCiBiPriips("NUM_MKT_BEST");

        searchActionListner = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // A new search always restarts at page 0 of block 0, so results of an earlier page
                // are not reused with a new filter.
                selectedPage = 0;
                selectedInterval = 0;
                Runnable runnable = new Runnable() {
                    public void run() {

                        refresh();
                    }
                };
                // refresh is started from a new thread; the query itself then runs inside the
                // worker that refresh creates.
                new Thread(runnable).start();
            }
        };

        // This must follow the assignment of searchActionListner, which it attaches to the field
        // and the button, and must precede createSearchPanel, which lays out the components it
        // creates.
        createFilterComponenet();

        mainPanel = GraphicUtil.createPanelWithInsets(new Insets(5, 5, 5, 5));
        mainPanel.setBackground(deskColor);
        mainPanel.setLayout(new BorderLayout(5, 5));

        // CREO PANNELLO DEI MESSAGGI
        messagePanel = createMessagePanel();

        mainPanel.add("North", messagePanel);

        // CREO PANNELLO CONTENENTE ISIN SEARCH FIELD E PULSANTE SEARCH
        filterPanel = createSearchPanel();
        mainPanel.add("Center", filterPanel);

        setLayout(new BorderLayout(0, 0));
        add("North", mainPanel);

        // Dialog mode loads page 0 unfiltered on the calling thread. Because refresh is not used,
        // the pagination bar is built directly here.
        if (flagDialog) {
            Object celle[][] = loadData(null);
            if (celle == null) {
                // A null result becomes a 0x3 array, so the model still reports three columns with
                // no rows.
                celle = new Object[0][3];
            }
            tableModel = new BestMktTableModel(celle);
            add("Center", createBestMktTable());
            createPaginationPanel();
        } else {
            // INIZIO CON TABELLA VUOTA
            Object celle[][] = new Object[1][3];
            celle[0][0] = EMPTY_VALUE;
            celle[0][1] = EMPTY_VALUE;
            celle[0][2] = EMPTY_VALUE;

            tableModel = new BestMktTableModel(celle);
            add("Center", createBestMktTable());

            refresh();
        }
    }

    /**
     * creaizone dei componenti degli elementi del pannello in alto contenente isin field e ricerca
     */
    private void createFilterComponenet() {
        lblIsin = new JLabel("Isin");
        lblIsin.setForeground(fgColor);
        lblIsin.setFont(fontApp);
        // The field is nine columns wide; its height is then forced to 17 px while its computed
        // preferred width is kept.
        isinField = new RoundTextField(9, deskColor);
        isinField.setFont(sf);
        isinField.setForeground(compFgColor);
        isinField.addActionListener(searchActionListner);
        // ridimensione il campo di ricerca
        isinField.setPreferredSize(new Dimension(
                isinField.getPreferredSize().width, 17));

        btnSearch = GraphicUtil.createGradientTextButton(fontApp,
                application.getResourceString("SERCH_LABEL"), deskColor);
        // The button width grows with the application font size; for example, size 12 gives 73+12
        // = 85 px by 18 px.
        btnSearch.setPreferredSize(new Dimension(
                73 + application.getFontSize().intValue(),
                18));
        btnSearch.addActionListener(searchActionListner);

    }

    /**
     * Crea il pannello contenente i messaggi informativi.
     *
     * @return il pannello dei messaggi
     */
    protected JPanel createMessagePanel() {
        // Builds a read-only text pane holding the localized info text inside a bordered panel
        // with a scroll pane whose bars are restyled.
        textPane = new JTextPane();
        textPane.setBackground(bg1);
        textPane.setForeground(fgColor);
        textPane.setFont(fontApp);
        textPane.setEditable(false);

        Document doc = textPane.getDocument();
        // The "regular" style derives from the default style and adds center alignment; the info
        // text is inserted with it.
        Style s = StyleContext.getDefaultStyleContext().getStyle(
                StyleContext.DEFAULT_STYLE);
        // Aggiungo lo stile regular
        Style regular = textPane.addStyle("regular", s);
        StyleConstants.setAlignment(regular, StyleConstants.ALIGN_CENTER);
        try {
            // inserisco del testo in doc centrato
            doc.insertString(doc.getLength(), application.getResourceString("BEST_MKT_INFO_TEXT"),
                    textPane.getStyle("regular"));
        } catch (Exception e) {
            // If the insertion fails, the error is only logged and the panel is still returned,
            // with no text.
            LoggingService.getDefaultLogger().logError(this, e);
        }

        JPanel p = GraphicUtil.createPanelWithInsets(new Insets(3, 3, 3, 3));
        p.setBackground(bg1);
        p.setBorder(BorderFactory.createCompoundBorder(
                new LineBorder(Color.decode("0x909090"), 1), new LineBorder(
                Color.white, 1)));
        p.setLayout(new BorderLayout(0, 0));

        JScrollPane textScrollPane = new JScrollPane(textPane);

        // ridefinisco la grafica delle barre di scorrimento
        textScrollPane.getVerticalScrollBar().setUI(
                (ScrollBarUI) GradientScrollBarUI.createUI(textScrollPane.getVerticalScrollBar(),
                bgColor));

        textScrollPane.getHorizontalScrollBar().setUI(
                (ScrollBarUI) GradientScrollBarUI.createUI(textScrollPane.getHorizontalScrollBar(),
                bgColor));
        textScrollPane.setBorder(BorderFactory.createEmptyBorder());
        textScrollPane.setBackground(bg1);

        textScrollPane.setPreferredSize(new Dimension(200, 100));

        // colore sfondo scrollpane del textpane
        textScrollPane.getViewport().setBackground(bg1);

        p.add("Center", textScrollPane);

        return p;
    } // end createMessagePanel

    /**
     * crea il pannello che contiene isinField e il pulsante search. crea gli elementi del pannello ( isin field e search button)
     *
     * @return il pannello di ricerca
     */
    protected JPanel createSearchPanel() {
        // Lays out the label, field and button that createFilterComponenet created, so that method
        // must have run first.
        JPanel panel = new JPanel();

        GridBagLayout gbl = new GridBagLayout();
        GridBagConstraints gbc = new GridBagConstraints();

        panel.setLayout(gbl);

        gbc.fill = GridBagConstraints.NONE;
        gbc.weightx = 0.0;
        gbc.anchor = GridBagConstraints.WEST; // ALLINEAMENTO SINISTRA
        gbc.insets = new Insets(0, 5, 1, 5); // abbiniamo label e field
        GraphicUtil.gblAdd(panel, lblIsin, gbc, 1, 0, 1, 1);

        gbc.insets = new Insets(0, 5, 1, 5);
        GraphicUtil.gblAdd(panel, isinField, gbc, 1, 1, 1, 1);

        gbc.insets = new Insets(0, 3, 1, 5);
        // weightx is raised to 1.0 only before the button is added, and fill stays NONE with a
        // WEST anchor, so the components keep their preferred sizes.
        gbc.weightx = 1.0;
        GraphicUtil.gblAdd(panel, btnSearch, gbc, 3, 1, 2, 1);

        panel.setBackground(deskColor);

        return panel;

    }

    /**
     * Each call builds a brand new table on the current tableModel and style fields and replaces
     * table and tableScrollPane; callers remove the old scroll pane before adding the returned
     * one.
     */
    public JScrollPane createBestMktTable() {
        table = new BestMktTable(tableModel);
        table.setBackground(tableEvenColor);
        table.setOddBgRowColor(tableOddColor); // colore di sfondo per la riga dispari
        table.setForeground(tableFGColor);
        table.setOddFgRowColor(tableOddFgColor);
        table.setFont(contentFont);
        table.getTableHeader().setDefaultRenderer(
                new HeaderGradientTableCellRender(
                JLabel.CENTER, bgColor, headerMiddleBGColor));

        table.setGridColor(headerBGColor);
        table.getTableHeader().setBackground(headerBGColor);
        table.getTableHeader().setForeground(headerFGColor);

        table.getTableHeader().setFont(headerFont);

        // Columns 0 and 1 are capped at 90 and 120 px, and AUTO_RESIZE_LAST_COLUMN gives any extra
        // width to column 2.
        table.getColumnModel().getColumn(0).setPreferredWidth(90);
        table.getColumnModel().getColumn(0).setMaxWidth(90);

        table.getColumnModel().getColumn(1).setPreferredWidth(120);
        table.getColumnModel().getColumn(1).setMaxWidth(120);

        table.setAutoResizeMode(JTable.AUTO_RESIZE_LAST_COLUMN);
        table.setCellSelectionEnabled(true);
        table.getTableHeader().setEnabled(false);
        // Row height follows the application font; for example, size 12 gives 20-px rows.
        table.setRowHeight(fontApp.getSize() + 8);

        // A single TextAreaRenderer instance renders all three columns.
        TextAreaRenderer renderer = new TextAreaRenderer();
        table.getColumnModel().getColumn(0).setCellRenderer(renderer);
        table.getColumnModel().getColumn(1).setCellRenderer(renderer);
        table.getColumnModel().getColumn(2).setCellRenderer(renderer);

        tableScrollPane = new JScrollPane(table);
        // Both scroll bars take bgConfColor, while the viewport shows bgColor in the area below
        // the last row.
        tableScrollPane.getVerticalScrollBar().setUI(
                (ScrollBarUI) GradientScrollBarUI.createUI(tableScrollPane.getVerticalScrollBar(),
                bgConfColor));
        tableScrollPane.getHorizontalScrollBar().setUI(
                (ScrollBarUI) GradientScrollBarUI.createUI(tableScrollPane.getHorizontalScrollBar(),
                bgConfColor));
        tableScrollPane.setBorder(BorderFactory.createEmptyBorder());
        tableScrollPane.setBackground(bgConfColor);
        tableScrollPane.getViewport().setBackground(bgColor);

        return tableScrollPane;
    }

    /**
     * The model has three fixed, read-only String columns. rowCount is fixed at construction from
     * the array length, so the array must not be swapped afterwards.
     */
    public class BestMktTableModel implements TableModel {

        protected Object[][] data;
        protected int rowCount;

        public BestMktTableModel(Object[][] data) {
            this.data = data;
            rowCount = data.length;
        }

        public int getRowCount() {
            return rowCount;
        }

        /**
         * Any index other than 0 or 1 gets the third column's name.
         */
        public String getColumnName(int columnIndex) {
            if (columnIndex == 0) {
                // codice isin
                return application.getResourceString("CC_isin_confl");
            } else if (columnIndex == 1) {
                // mercato best
                return application.getResourceString("CC_Best_mkt");
            } else {
                return application.getResourceString("CC_IS_mkt");
            }
        }

        // number of columns of the table
        public int getColumnCount() {
            return 3;
        }

        public Class getColumnClass(int columnIndex) {
            return String.class;
        }

        /**
         * Every row must hold at least three entries; a cell may be null when the source
         * dictionary lacked that key.
         */
        public Object getValueAt(int rowIndex, int columnIndex) {
            return data[rowIndex][columnIndex];
        }

        /**
         * Writes are ignored; together with isCellEditable returning false, the table cannot
         * change the data.
         */
        public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
        }

        public boolean isCellEditable(int rowIndex, int columnIndex) {
            return false;
        }

        /**
         * Listener registration does nothing, so the model never fires change events; new data
         * reaches the screen only through a new model and table.
         */
        public void addTableModelListener(TableModelListener l) {
        }

        public void removeTableModelListener(TableModelListener l) {
        }
    }

    /**
     * Reloads the current page in a worker and swaps in a new table and pagination bar;
     * changePage, changePageInterval, the search listener and the constructor all go through it.
     */
    protected void refresh() {
        InternalWindowSwingWorker<Object[][], Object> worker = new InternalWindowSwingWorker<Object[][], Object>() {

            @Override
            protected Object[][] doInBackground() throws Exception {
                // The wait cursor is set before the query and reset only after a non-null result
                // has been displayed.
                BestMktPanel.this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                String isin = null;
                // A text that is empty or only spaces means no filter (null); otherwise the text
                // is passed untrimmed.
                String s = BestMktPanel.this.isinField.getText();
                if (s != null && s.trim().length() > 0) {
                    isin = s;
                }
                Object celle[][] = loadData(isin);

                return celle;
            }

            @Override
            protected void doAfter() {
                try {
                    Object celle[][] = get();
                    // A null result leaves the current table and pagination bar unchanged.
                    if (celle != null) {
                        // The old scroll pane is removed before the new one is added to Center,
                        // since createBestMktTable overwrites the tableScrollPane reference.
                        BestMktPanel.this.remove(tableScrollPane);
                        BestMktPanel.this.tableModel = new BestMktTableModel(celle);
                        BestMktPanel.this.add("Center", createBestMktTable());
                        BestMktPanel.this.revalidate();
                        // The bar is rebuilt after the model changes because the one-page rule
                        // depends on the new row count.
                        createPaginationPanel();
                        BestMktPanel.this.setCursor(Cursor.getDefaultCursor());
                    }
                } catch (InterruptedException ex) {
                    LoggingService.getDefaultLogger().logError(this, ex);
                } catch (ExecutionException ex) {
                    LoggingService.getDefaultLogger().logError(this, ex);
                }

            }
        };
        worker.executeEhanced();
    }

    /**
     * Queries one page (selectedPage) with an optional ISIN and maps each dictionary to a row by
     * its keys. For example, two dictionaries give a 2x3 array; a null reply gives null, and an
     * empty reply gives a 0x3 array.
     */
    private Object[][] loadData(String isin) {
        Dictionary<String, String>[] data = application.getStockAnagManager().getBestMkt(isin, selectedPage);
        Object celle[][] = null;
        if (data != null) {
            celle = new Object[data.length][3];
            for (int i = 0; i < data.length; i++) {
                celle[i][0] = data[i].get("ISINCODE");
                celle[i][1] = data[i].get("MKT_BEST");
                celle[i][2] = data[i].get("MKT_OTHER");
            }
        }
        return celle;
    }

    /**
     * Reapplies TableGraphics with the same null fallbacks as the constructor, using the current
     * fontApp and layout colors. It then rebuilds the table around the existing model, so the data
     * stays, and rebuilds the pagination bar.
     */
    public void reloadGraphics(TableGraphics tableGraphics) {
        headerFont = tableGraphics.getHFont();
        if (headerFont == null) {
            headerFont = fontApp;
        }
        contentFont = tableGraphics.getCFont();
        if (contentFont == null) {
            contentFont = fontApp;

        }
        headerBGColor = tableGraphics.getHBG();
        if (headerBGColor == null) {
            headerBGColor = bgColor;

        }
        headerFGColor = tableGraphics.getHFG();
        if (headerFGColor == null) {
            headerFGColor = fgColor;

        }
        tableOddColor = tableGraphics.getOddBG();
        if (tableOddColor == null) {
            tableOddColor = bgColor;
        }
        tableOddFgColor = tableGraphics.getOddFG();
        if (tableOddFgColor == null) {
            tableOddFgColor = fgColor;

        }
        tableEvenColor = tableGraphics.getCBG();
        if (tableEvenColor == null) {
            tableEvenColor = bgColor;

        }
        tableFGColor = tableGraphics.getCFG();
        if (tableFGColor == null) {
            tableFGColor = fgColor;

        }
        headerMiddleBGColor = tableGraphics.getMiddleHBG();
        remove(tableScrollPane);
        add("Center", createBestMktTable());
        createPaginationPanel();
        revalidate();
    }

    /**
     * ricarica i colori del layout
     */
    public void reloadLayout() {

        // Always reads the current layout colors, never the initial dialog colors, and restyles
        // existing components in place; the table and pagination bar keep their colors until
        // reloadGraphics rebuilds them.
        deskColor = application.getDeskBackgroundColor();
        bgColor = application.getBackgroundColor();
        bg1 = application.getBackground1Color();
        fgColor = application.getForegroundColor();
        bgConfColor = application.getConfBackgroundColor(); // colore sfondo tabella conf close

        fontApp = application.getDefaultFont(); // font standard dell'applicazione
        sf = new Font(fontApp.getName(), fontApp.getStyle(),
                fontApp.getSize() - 1);

        // colore sfondo del panel generale
        mainPanel.setBackground(deskColor);


        // definisco il colore del message panel
        textPane.setBackground(bg1);
        textPane.setForeground(fgColor);

        messagePanel.setBackground(bg1);

        lblIsin.setForeground(fgColor);

        isinField.setOutBorderColor(deskColor);

        // riassegno colore font dei compontenti
        isinField.setForeground(compFgColor);

        // colore sfondo del pannello del filtro
        filterPanel.setBackground(deskColor);

        tableScrollPane.getViewport().setBackground(bgColor);

        // il colore del midle del button
        RoundButtonUI ui = (RoundButtonUI) RoundButtonUI.createUI(btnSearch);
        // A new RoundButtonUI gets a desk-colored outer border and a white middle and is then
        // installed on the button.
        ui.setOutBorderColor(deskColor);
        ui.setMidleColor(Color.white);
        btnSearch.setUI(ui);

        invalidate();
        validate();

    }

    /**
     * tabella con colori distinti per le righe dispari
     */
    public class BestMktTable extends JTable implements OddEvenTable {

        /**
         * Null until set; the getters then fall back to the table's own colors.
         */
        protected Color oddBgRowColor;
        protected Color oddFgRowColor;

        public BestMktTable(TableModel model) {
            super(model);

        }

        /**
         * On first read with no color set, the current background is stored as the odd-row color,
         * so later background changes do not reach odd rows.
         */
        public Color getOddBgRowColor() {
            if (oddBgRowColor != null) {
                return oddBgRowColor;

            } else {
                Color oddBg = getBackground();
                setOddBgRowColor(oddBg);
                return oddBg;
            }
        }

        public void setOddBgRowColor(Color oddColor) {
            oddBgRowColor = oddColor;
        }

        public Color getOddFgRowColor() {
            if (oddFgRowColor != null) {
                return oddFgRowColor;

            } else {
                Color oddBg = getForeground();
                setOddFgRowColor(oddBg);
                return oddBg;
            }
        }

        public void setOddFgRowColor(Color oddFgColor) {
            oddFgRowColor = oddFgColor;
        }
    }

    /**
     * crea il pannello di paginazione
     */
    private void createPaginationPanel() {
        // The previous bar is removed first, so repeated calls leave exactly one bar in South.
        if (paginationPanel != null) {
            remove(paginationPanel);
        }

        paginationPanel = GraphicUtil.createGradientPanel(headerBGColor,
                headerMiddleBGColor, 3);

        GridBagLayout gbl = new GridBagLayout();
        GridBagConstraints gbc = new GridBagConstraints();

        paginationPanel.setLayout(gbl);

        gbc.insets = new Insets(0, 3, 1, 3);

        gbc.anchor = GridBagConstraints.EAST; // ALLINEAMENTO DESTRA

        // Only the "Pages" label gets weightx 1.0 with an EAST anchor, so it sits at the right of
        // its wide cell and the page links follow it.
        gbc.weightx = 1.0;

        Font bold = new Font(fontApp.getName(), Font.BOLD, fontApp.getSize());
        pagineLab = new JLabel(application.getResourceString("PAGES_LABEL") + " ");
        pagineLab.setForeground(headerFGColor);
        pagineLab.setFont(bold);
        GraphicUtil.gblAdd(paginationPanel, pagineLab, gbc, 0, 0, 1, 1);
        gbc.weightx = 0.0;
        gbc.fill = GridBagConstraints.NONE;
        // i starts at the first page of the current block; for example, selectedInterval 2 gives i
        // = 10.
        int i = (selectedInterval * INTERVALLO_PAG);
        int lenght = 0;
        // With at most one row on the first page the bar shows only page 1, whatever numPages
        // says. The one-row placeholder table therefore always gets a single page.
        if (tableModel.getRowCount() <= 1 && selectedPage == 0) {
            selectedPage = 0;
            lenght = 1;

        } else {
            lenght = numPages;
        }

        int j = 0;

        // "<" appears only from the second block on, since i is at least 5 only when
        // selectedInterval is 1 or more.
        if (i >= INTERVALLO_PAG) {
            JLabel downLabel = new JLabel("<");
            downLabel.setForeground(headerFGColor);
            downLabel.setFont(bold);
            // Every label goes in column j+2, and j counts the labels already placed, so each
            // label takes the next column.
            GraphicUtil.gblAdd(paginationPanel, downLabel, gbc, j + 2, 0, 1, 1);

            downLabel.addMouseListener(new MouseAdapter() {

                public void mouseReleased(MouseEvent e) {
                    Object o = e.getSource();
                    if (o instanceof JLabel) {
                        if (e.getClickCount() == 1) {
                            changePageInterval(DOWN_COMMAND);
                        }
                    }

                }
            });
            j++;

        }
        // Adds the pages of the current block that exist. For example, with numPages 12 and
        // interval 2, only labels "11" and "12" are added and the loop stops with i = 12.
        for (; i < lenght && (selectedInterval * INTERVALLO_PAG) <= i && i < ((selectedInterval + 1) * INTERVALLO_PAG); i++) {
            //** Setto il Label con il n di pagina.

            JLabel l = new JLabel("" + (i + 1));

            // COLORO LE PAGINE, UTILIZZANDO IL ROSSO PER L'INDICAZIONE DI QUELLA
            // SELEZIONATA E IL COLORE DELL'HEADER PER LE ALTRE...
            if (i == selectedPage) {
                // The selected page is drawn in red; the others use the header text color.
                l.setForeground(Color.red);
                l.setBorder(BorderFactory.createEmptyBorder());
            } else {
                l.setForeground(headerFGColor);
            }
            // Applico il font con qualche personalizzazione
            l.setFont(bold);
            //** Aggiungo l al pannello di paginazione
            GraphicUtil.gblAdd(paginationPanel, l, gbc, j + 2, 0, 1, 1);

            l.addMouseListener(new MouseAdapter() {

                public void mouseReleased(MouseEvent e) {
                    Object o = e.getSource();
                    if (o instanceof JLabel) {
                        JLabel label = (JLabel) o;
                        String text = label.getText().trim();
                        // A label shows page i+1, so the parsed number minus 1 gives the
                        // zero-based page. Unlike the arrows, this listener does not check the
                        // click count.
                        int p = Integer.parseInt(text);

                        changePage(p - 1);
                    }

                }
            });
            j++;

        }

        // ">" appears when the loop stopped at the end of a block while pages remain. For example,
        // numPages 12 at interval 0 stops at i = 5, so it shows; numPages 10 at interval 1 ends at
        // i = 10, so it does not.
        if (i < lenght) {
            JLabel upLabel = new JLabel(">");
            upLabel.setForeground(headerFGColor);
            upLabel.setFont(bold);
            GraphicUtil.gblAdd(paginationPanel, upLabel, gbc, j + 2, 0, 1, 1);

            upLabel.addMouseListener(new MouseAdapter() {

                public void mouseReleased(MouseEvent e) {
                    Object o = e.getSource();
                    if (o instanceof JLabel) {
                        if (e.getClickCount() == 1) {
                            changePageInterval(UP_COMMAND);
                        }
                    }

                }
            });

        }

        add("South", paginationPanel);

        validate();
        repaint();
    }

    /**
     * Setta la pagina selezionata e label relativi.
     */
    public void changePage(int page) {
        // Applico cambiamento di pagina (se c'è realmente!)
        if (selectedPage != page) {
            // Clicking the page already shown does nothing. The interval is not changed, because
            // clickable pages always lie in the current block.
            selectedPage = page;
            refresh();
        }
    }

    /**
     * Moves one block up or down and selects that block's first page; for example, UP from
     * interval 0 gives interval 1 and page 5, shown as "6". It always triggers a refresh.
     */
    private void changePageInterval(String verso) {

        if (verso.equals(UP_COMMAND)) {
            selectedInterval++;
            selectedPage = selectedInterval * INTERVALLO_PAG; // PRIMA PAGINA DELL'INTERVALLO
            refresh();
        } else {
            selectedInterval--;
            selectedPage = selectedInterval * INTERVALLO_PAG; // PRIMA PAGINA DELL'INTERVALLO
            refresh();
        }
    }
}
