/*
 * Shows a read-only, paged table of ISIN codes, names and conflict-of-interest descriptions, with
 * an information text, a clickable label that opens a document URL, and an ISIN search filter
 * above it. The constructor picks colours by mode, builds the filter components and then the
 * panels that lay them out, and fills the table either at once or through refresh. refresh reads
 * the ISIN field and selectedPage, calls loadData on a worker, then swaps in a new model, table
 * and pagination bar. Page labels call changePage, which stores the page and refreshes again.
 * reloadGraphics and reloadLayout reapply styling to components that already exist.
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
import it.milevo.util.JNLPUtil;
import it.milevo.util.bro.BrowserLauncher;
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
import java.net.MalformedURLException;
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

/**
 * Panel whose centre holds the table's scroll pane and whose south holds the pagination bar; both
 * are removed and re-added whenever data or table styling changes.
 */
public class ConflittoInteressiPanel extends JPanel {

    protected Application application;
    protected CITable table;
    protected JScrollPane tableScrollPane;
    protected JPanel filterPanel;
    protected JPanel messagePanel;
    protected JPanel mainPanel;
    protected JTextPane textPane;
    protected JPanel infoPanel;
    protected JLabel lblInfoText;
    protected JPanel paginationPanel;
    /**
     * Zero-based index of the page being shown; page labels display it plus one, and every search
     * resets it to 0.
     */
    protected int selectedPage = 0;
    /**
     * Count of page labels to draw, fetched once in the constructor; a new search does not fetch
     * it again.
     */
    protected int numPages = 1;
    protected JLabel pagineLab;
    protected JLabel lblIsin;
    protected RoundTextField isinField;
    protected JButton btnSearch;
    private ActionListener searchActionListner;

    private CITableModel tableModel;
    private Color deskColor;
    private Color bgColor;
    private Color bg1;
    private Color fgColor;
    private Color bgConfColor;
    protected Color confFgColor;
    protected Color compFgColor;
    protected Font sf;
    private Font font;
    protected Color tableOddColor;
    protected Color tableOddFgColor;
    protected Color tableEvenColor;
    protected Color tableFGColor;
    protected Font contentFont;
    protected Color headerBGColor;
    protected Color headerMiddleBGColor;
    protected Color headerFGColor;
    protected Font headerFont;
    /**
     * Text for each of the three cells of the single placeholder row shown before the first
     * refresh in non-dialog mode.
     */
    private static final String EMPTY_VALUE = " - ";

    public ConflittoInteressiPanel(Application appl, boolean flagDialog, TableGraphics tableGraphics) {

        application = appl;

        // The dialog mode uses the application's initial colours and the other mode its current
        // ones; bgConfColor comes from the same getter in both modes.
        if (flagDialog) {
            deskColor = application.getInitDeskColor();
            bgColor = application.getInitBgColor();
            bg1 = application.getInitBg1Color();
            fgColor = application.getInitFgColor();
            bgConfColor = application.getConfBackgroundColor();
        } else {
            deskColor = application.getDeskBackgroundColor();
            bgColor = application.getBackgroundColor();
            bg1 = application.getBackground1Color();
            fgColor = application.getForegroundColor();
            bgConfColor = application.getConfBackgroundColor();
        }
        font = application.getDefaultFont();
        // One point smaller than the default font and used for the ISIN field, e.g. a 12-point
        // default gives 11.
        sf = new Font(font.getName(), font.getStyle(), font.getSize() - 1);


        // Each table style falls back to the panel's font, background or foreground when
        // TableGraphics returns null; the middle header colour has no fallback and is passed on as
        // it is.
        headerFont = tableGraphics.getHFont();
        if (headerFont == null) {
            headerFont = font;
        }

        contentFont = tableGraphics.getCFont();
        if (contentFont == null) {
            contentFont = font;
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


        numPages = application.getStockAnagManager().getCountCiBiPriips("NUM_CI");

        // Shared by the ISIN field (Enter) and the search button. It resets to page 0 so a new
        // filter starts from the first page, then calls refresh from a new thread.
        searchActionListner = new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                selectedPage = 0;
                Runnable runnable = new Runnable() {

                    @Override
                    public void run() {
                        refresh();
                    }
                };
                new Thread(runnable).start();
            }
        };
        // Has to run after the listener is built, because it attaches that listener, and before
        // createSearchPanel, which lays out the label, field and button created here.
        createFilterComponenet();



        mainPanel = GraphicUtil.createPanelWithInsets(new Insets(5, 5, 5, 5));
        mainPanel.setBackground(deskColor);
        mainPanel.setLayout(new BorderLayout(5, 5));

        messagePanel = createMessagePanel();
        mainPanel.add(BorderLayout.NORTH, messagePanel);
        filterPanel = createSearchPanel();
        mainPanel.add(BorderLayout.CENTER, filterPanel);

        setLayout(new BorderLayout(0, 0));
        add(BorderLayout.NORTH, mainPanel);

        if (flagDialog) {

            Object[][] celle = loadData(null);
            if (celle == null) {
                celle = new Object[0][3];
            }
            tableModel = new CITableModel(celle);
            add(BorderLayout.CENTER, createConflittoInteressiTable());
            createPaginationPanel();
        } else {
            Object[][] celle = new Object[1][3];

            celle[0][0] = EMPTY_VALUE;
            celle[0][1] = EMPTY_VALUE;
            celle[0][2] = EMPTY_VALUE;

            tableModel = new CITableModel(celle);
            add(BorderLayout.CENTER, createConflittoInteressiTable());
            refresh();
        }

    }

    private void createFilterComponenet() {
        lblIsin = new JLabel("Isin");
        lblIsin.setForeground(fgColor);
        lblIsin.setFont(font);
        isinField = new RoundTextField(9, deskColor);
        isinField.setFont(sf);
        isinField.setForeground(compFgColor);
        isinField.addActionListener(searchActionListner);
        // Keeps the width that comes from the 9-column size and fixes the height at 17 pixels so
        // the field lines up with the button.
        isinField.setPreferredSize(new Dimension(isinField.getPreferredSize().width, 17));

        btnSearch = GraphicUtil.createGradientTextButton(font,
                application.getResourceString("SERCH_LABEL"), deskColor);
        // Button width grows with the font size: a size of 12 gives 73 + 12 = 85 pixels.
        btnSearch.setPreferredSize(
                new Dimension(73 + application.getFontSize().intValue(), 18));
        btnSearch.addActionListener(searchActionListner);

    }

    protected JPanel createMessagePanel() {
        textPane = new JTextPane();
        textPane.setBackground(bg1);
        textPane.setForeground(fgColor);
        textPane.setEditable(false);
        Document doc = textPane.getDocument();
        // Derives a centred paragraph style from the default style so the inserted information
        // text is centred.
        Style def = StyleContext.getDefaultStyleContext().getStyle(StyleContext.DEFAULT_STYLE);
        Style regular = textPane.addStyle("regular", def);
        StyleConstants.setAlignment(regular, StyleConstants.ALIGN_CENTER);
        try {
            doc.insertString(doc.getLength(), application.getResourceString("CONFL_INT_INFO_TEXT"),
                    textPane.getStyle("regular"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Held in a final local so the mouse listener below can read it when the label is clicked.
        final String pdfUrl = application.getGraphicString("confl_int_url");
        lblInfoText = new JLabel();
        lblInfoText.setBackground(bg1);
        lblInfoText.setForeground(fgColor);
        lblInfoText.setFont(font);
        lblInfoText.setText(application.getResourceString("CONFL_INT_INFO_PDF"));
        lblInfoText.addMouseListener(new MouseAdapter() {

            @Override
            public void mouseClicked(MouseEvent e) {

                try {
                    // Tries JNLPUtil.showURL first and falls back to BrowserLauncher only when
                    // that returns false; a failure in the fallback or a MalformedURLException
                    // shows an error dialog and logs the exception.
                    if (!JNLPUtil.showURL(pdfUrl)) {
                        try {
                            BrowserLauncher.openURL(pdfUrl);
                        } catch (Exception ioe) {
                            application.showMessageDialog("Impossibile avviare il browser: \n" + pdfUrl, "Errore!");
                            LoggingService.getDefaultLogger().logError(this, ioe);
                        }
                    }
                } catch (MalformedURLException me) {
                    application.showMessageDialog("Impossibile avviare il browser: \n" + pdfUrl, "Errore!");
                    LoggingService.getDefaultLogger().logError(this, me);
                }

            }
        });
        // The negative top inset pulls the link label up, closer to the text pane above it.
        infoPanel = GraphicUtil.createPanelWithInsets(new Insets(-4, 3, 0, 0));
        infoPanel.setBackground(bg1);
        infoPanel.setLayout(new BorderLayout(0, 0));
        infoPanel.add(BorderLayout.CENTER, lblInfoText);

        JPanel messageWrapper = GraphicUtil.createPanelWithInsets(new Insets(3, 3, 3, 3));
        messageWrapper.setBackground(bg1);
        // Two 1-pixel borders: grey outside, white inside.
        messageWrapper.setBorder(BorderFactory.createCompoundBorder(new LineBorder(Color.decode("0x909090"), 1),
                new LineBorder(Color.white, 1)));
        messageWrapper.setLayout(new BorderLayout(0, 0));
        messageWrapper.add(BorderLayout.CENTER, textPane);
        messageWrapper.add(BorderLayout.SOUTH, infoPanel);

        return messageWrapper;

    }

    protected JPanel createSearchPanel() {


        JPanel panel = new JPanel();
        GridBagLayout gbl = new GridBagLayout();
        GridBagConstraints gbc = new GridBagConstraints();

        panel.setLayout(gbl);

        gbc.fill = GridBagConstraints.NONE;
        gbc.weightx = 0.0D;
        gbc.anchor = GridBagConstraints.WEST;
        gbc.insets = new Insets(0, 5, 1, 5);
        GraphicUtil.gblAdd(panel, lblIsin, gbc, 1, 0, 1, 1);

        gbc.insets = new Insets(0, 5, 1, 5);
        GraphicUtil.gblAdd(panel, isinField, gbc, 1, 1, 1, 1);
        gbc.insets = new Insets(0, 3, 1, 5);
        // The button is added with weightx 1.0 while the label and field use 0.0.
        gbc.weightx = 1.0;
        GraphicUtil.gblAdd(panel, btnSearch, gbc, 3, 1, 2, 1);

        panel.setBackground(deskColor);

        return panel;
    }

    public JScrollPane createConflittoInteressiTable() {

        // Builds a new table and scroll pane on each call and overwrites table and
        // tableScrollPane, so callers remove the old tableScrollPane from the panel before calling
        // this.
        table = new CITable(tableModel);
        table.setBackground(tableEvenColor);
        table.setOddBgRowColor(tableOddColor);
        table.setForeground(tableFGColor);
        table.setOddFgRowColor(tableOddFgColor);
        table.setFont(contentFont);

        table.getTableHeader().setDefaultRenderer(new HeaderGradientTableCellRender(0, bgColor,
                headerMiddleBGColor));
        table.setGridColor(headerBGColor);
        table.getTableHeader().setBackground(headerBGColor);
        table.getTableHeader().setForeground(headerFGColor);
        table.getTableHeader().setFont(headerFont);
        // The first two columns are capped at 90 and 120 pixels; with AUTO_RESIZE_LAST_COLUMN the
        // description column takes the rest of the width.
        table.getColumnModel().getColumn(0).setPreferredWidth(90);
        table.getColumnModel().getColumn(0).setMaxWidth(90);
        table.getColumnModel().getColumn(1).setPreferredWidth(120);
        table.getColumnModel().getColumn(1).setMaxWidth(120);

        table.setAutoResizeMode(JTable.AUTO_RESIZE_LAST_COLUMN);
        table.setCellSelectionEnabled(true);
        table.getTableHeader().setEnabled(false);
        // Row height follows the panel font, not contentFont: a 12-point font gives 20-pixel rows.
        table.setRowHeight(font.getSize() + 8);

        TextAreaRenderer renderer = new TextAreaRenderer();

        table.getColumnModel().getColumn(0).setCellRenderer(renderer);
        table.getColumnModel().getColumn(1).setCellRenderer(renderer);
        table.getColumnModel().getColumn(2).setCellRenderer(renderer);


        tableScrollPane = new JScrollPane(table);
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
     * Read-only model over a fixed array. It ignores listeners and fires no change events, so the
     * panel shows new data by building a new model and table instead of updating this one.
     */
    public class CITableModel implements TableModel {

        protected Object[][] data;
        protected int rowCount;

        public CITableModel(Object[][] data) {
            this.data = data;
            // The row count is taken from the array once; callers always pass a non-null array,
            // e.g. the 0x3 array used when loadData returns null.
            this.rowCount = data.length;
        }

        @Override
        public int getRowCount() {
            return rowCount;
        }

        @Override
        public String getColumnName(int colIndex) {

            // Column titles come from resource keys; any index other than 0 or 1 gets the
            // conflict-of-interest title.
            if (colIndex == 0) {
                return application.getResourceString("CC_isin_confl");
            } else if (colIndex == 1) {
                return application.getResourceString("CC_name");
            } else {
                return application.getResourceString("CC_confl_int");

            }
        }

        @Override
        public int getColumnCount() {
            return 3;
        }

        @Override
        public Class getColumnClass(int colIndex) {
            return String.class;
        }

        @Override
        public Object getValueAt(int rowIndex, int colIndex) {
            // Reads straight from the array with no bounds check; rows always hold the three
            // values that loadData or the constructor fill in.
            return data[rowIndex][colIndex];
        }

        @Override
        public void setValueAt(Object aValue, int rowIndex, int colIndex) {
        }

        @Override
        public boolean isCellEditable(int rowIndex, int colIndex) {
            return false;
        }

        @Override
        public void addTableModelListener(TableModelListener l) {
        }

        @Override
        public void removeTableModelListener(TableModelListener l) {
        }
    }

    /**
     * Reloads the current page for the text in the ISIN field and rebuilds the table and
     * pagination from the result.
     */
    protected void refresh() {

        InternalWindowSwingWorker<Object[][], Object> worker = new InternalWindowSwingWorker<Object[][], Object>() {

            @Override
            protected Object[][] doInBackground() throws
                    Exception {
                // The wait cursor set here is restored to the default only after a non-null result
                // has been installed in doAfter.
                ConflittoInteressiPanel.this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                String isin = null;
                String text = isinField.getText();
                // Blank or all-space text means no filter (null); other text is passed untrimmed,
                // so "  " becomes null while " IT1" keeps its leading space.
                if (text != null && text.trim().length() > 0) {
                    isin = text;
                }
                Object[][] celle = loadData(isin);
                return celle;
            }

            @Override
            protected void doAfter() {
                try {
                    // Returns the array built in doInBackground; when it is null the old table and
                    // pagination stay as they are.
                    Object[][] data = get();
                    if (data != null) {
                        // The old scroll pane must be removed before createConflittoInteressiTable
                        // replaces the tableScrollPane reference. Pagination is rebuilt after the
                        // new model is set because it reads the model's row count.
                        ConflittoInteressiPanel.this.remove(tableScrollPane);
                        tableModel = new CITableModel(data);
                        ConflittoInteressiPanel.this.add(BorderLayout.CENTER, createConflittoInteressiTable());
                        ConflittoInteressiPanel.this.revalidate();
                        createPaginationPanel();
                        ConflittoInteressiPanel.this.setCursor(Cursor.getDefaultCursor());

                    }
                } catch (InterruptedException e1) {
                    LoggingService.getDefaultLogger().logError(this, e1);
                } catch (ExecutionException e1) {
                    LoggingService.getDefaultLogger().logError(this, e1);
                }

            }
        };

        worker.executeEhanced();

    }

    private Object[][] loadData(String isin) {
        // Asks the stock manager for one page of rows, filtered by isin when that is not null.
        Dictionary<String, String>[] data = application.getStockAnagManager().getConflittoInteresse(isin,selectedPage);
        Object[][] celle = null;
        if (data != null) {
            // Each dictionary becomes one row of ISIN code, name and description. A null result
            // from the manager makes the method return null, and an empty result returns an empty
            // array.
            celle = new Object[data.length][3];
            for (int i = 0; i < data.length; i++) {
                celle[i][0] = data[i].get("ISINCODE");
                celle[i][1] = data[i].get("NAME");
                // The CODCONF code is used as a resource key. When no resource string exists for
                // it the raw code is shown, e.g. a code with no entry appears as it is in the
                // third column.
                String codConf = application.getResourceString(data[i].get("CODCONF")) != null ? application.getResourceString(data[i].get(
                        "CODCONF")) : data[i].get("CODCONF");
                celle[i][2] = codConf;

            }
        }
        return celle;

    }

    /**
     * Recomputes the table styles with the same null fallbacks as the constructor, then rebuilds
     * the table around the existing tableModel, so the data and selected page stay the same and
     * only the look changes.
     */
    public void reloadGraphics(TableGraphics tableGraphics) {


        headerFont = tableGraphics.getHFont();
        if (headerFont == null) {
            headerFont = font;
        }
        contentFont = tableGraphics.getCFont();
        if (contentFont == null) {
            contentFont = font;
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

        // tableScrollPane must already exist here, which holds once the constructor has run in
        // either mode.
        remove(tableScrollPane);
        add(BorderLayout.CENTER, createConflittoInteressiTable());
        createPaginationPanel();
        revalidate();


    }

    /**
     * Reapplies the application's current colours and fonts to the message, filter and viewport
     * components in place, without rebuilding the table or its pagination bar.
     */
    public void reloadLayout() {

        deskColor = application.getDeskBackgroundColor();
        bgColor = application.getBackgroundColor();
        bg1 = application.getBackground1Color();
        fgColor = application.getForegroundColor();
        bgConfColor = application.getConfBackgroundColor();

        font = application.getDefaultFont();
        sf = new Font(font.getName(), font.getStyle(), font.getSize() - 1);


        mainPanel.setBackground(deskColor);


        textPane.setBackground(bg1);
        textPane.setForeground(fgColor);
        lblInfoText.setBackground(bg1);
        infoPanel.setBackground(bg1);
        lblInfoText.setForeground(fgColor);
        messagePanel.setBackground(bg1);

        lblIsin.setForeground(fgColor);
        isinField.setOutBorderColor(deskColor);
        isinField.setForeground(compFgColor);
        filterPanel.setBackground(deskColor);

        tableScrollPane.getViewport().setBackground(bgColor);

        // A new round button UI is created on each call so its border takes the current desk
        // colour and its middle colour is white.
        RoundButtonUI ui = (RoundButtonUI) RoundButtonUI.createUI(btnSearch);
        ui.setOutBorderColor(deskColor);
        ui.setMidleColor(Color.white);

        btnSearch.setUI(ui);

        // invalidate followed by validate lays the panel out again after the colour and UI
        // changes.
        invalidate();
        validate();


    }

    /**
     * Table that exposes separate background and foreground colours for odd rows through
     * OddEvenTable.
     */
    public class CITable extends JTable implements OddEvenTable {

        protected Color oddBgRowColor;
        protected Color oddFgRowColor;

        public CITable(TableModel model) {
            super(model);
        }

        @Override
        public Color getOddBgRowColor() {
            // When no odd background has been set, the first call stores the table's current
            // background and returns it. Later background changes then no longer reach odd rows.
            if (oddBgRowColor != null) {
                return oddBgRowColor;
            }
            Color oddBg = CITable.this.getBackground();
            setOddBgRowColor(oddBg);
            return oddBg;
        }

        @Override
        public void setOddBgRowColor(Color oddColor) {
            oddBgRowColor = oddColor;
        }

        @Override
        public Color getOddFgRowColor() {
            // Same lazy default as the background getter, using the table's current foreground.
            if (oddFgRowColor != null) {
                return oddFgRowColor;
            }
            Color oddBg = CITable.this.getForeground();
            setOddFgRowColor(oddBg);
            return oddBg;
        }

        @Override
        public void setOddFgRowColor(Color oddFgColor) {
            oddFgRowColor = oddFgColor;
        }
    }

    /**
     * Replaces any previous pagination bar with a new gradient bar that has a bold pages caption
     * and one clickable number label per page.
     */
    private void createPaginationPanel() {
        // Removing the old bar first keeps only one bar in the panel's south area across repeated
        // refreshes.
        if (paginationPanel != null) {
            remove(paginationPanel);
        }
        paginationPanel = GraphicUtil.createGradientPanel(headerBGColor,
                headerMiddleBGColor, 3);
        GridBagLayout gbl = new GridBagLayout();
        GridBagConstraints gbc = new GridBagConstraints();
        paginationPanel.setLayout(gbl);

        gbc.insets = new Insets(0, 3, 1, 3);
        gbc.anchor = GridBagConstraints.EAST;
        gbc.weightx = 1.0;
        Font bold = new Font(font.getName(), Font.BOLD, font.getSize());
        pagineLab = new JLabel(application.getResourceString("PAGES_LABEL") + " ");
        pagineLab.setForeground(headerFGColor);
        pagineLab.setFont(bold);
        GraphicUtil.gblAdd(paginationPanel, pagineLab, gbc, 0, 0, 1, 1);
        gbc.weightx = 0;
        gbc.fill = GridBagConstraints.NONE;
        int i = 0;
        int pageCount = 0;
        // a result of at most one row on the first page is shown as a single page
        if (tableModel.getRowCount() <= 1 && selectedPage == 0) {
            selectedPage = 0;
            pageCount = 1;
        } else {
            // Otherwise one label is drawn for each of numPages pages, whatever the row count of
            // the current page; with numPages 3 the labels read 1, 2 and 3.
            pageCount = numPages;
        }
        for (i = 0; i < pageCount; i++) {
            JLabel pageLabel = new JLabel("" + (i + 1));
            // The label for the selected page is drawn in red; the others use the header
            // foreground colour.
            if (i == selectedPage) {
                pageLabel.setForeground(Color.red);
                pageLabel.setBorder(BorderFactory.createEmptyBorder());
            } else {
                pageLabel.setForeground(headerFGColor);
            }
            pageLabel.setFont(bold);
            GraphicUtil.gblAdd(paginationPanel, pageLabel, gbc, i + 2, 0, 1, 1);
            pageLabel.addMouseListener(new MouseAdapter() {

                @Override
                public void mouseReleased(MouseEvent e) {
                    Object source = e.getSource();
                    if (source instanceof JLabel) {
                        JLabel label = (JLabel) source;
                        String text = label.getText().trim();
                        // The label text is always a page number from i + 1, so parsing it and
                        // subtracting one gives back the zero-based index i passed to changePage.
                        int pageNumber = Integer.parseInt(text);
                        changePage(pageNumber - 1);

                    }


                }
            });
        }
        add(BorderLayout.SOUTH, paginationPanel);
        validate();
        repaint();
    }

    /**
     * Does nothing when the requested page is already shown, so clicking the current page triggers
     * no reload. Otherwise it stores the page and reloads it through refresh, keeping any text in
     * the ISIN field as the filter.
     */
    public void changePage(int page) {
        if (selectedPage != page) {
            selectedPage = page;
            refresh();
        }

    }
}
