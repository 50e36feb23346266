/*
 * Shows a read-only table of rates for one date inside an internal window, with an optional filter
 * strip holding a date field and a search button. The constructor picks a default date, builds the
 * strip and the popup menu, then fills the centre with a panel from createSwapParamTable. That
 * method fetches Dictionary rows for the date from the basket manager, sorts them by their "TIPO -
 * PERIODO_GG" key and wraps them in SwapWindowTableModel. Each search replaces the centre scroll
 * pane with a new table, and fitWindow resizes the window unless a fixed dimension was given.
 * Filter visibility is saved through getParameters as "1" or "0" and read back by the constructor,
 * whose argument order the static helpers repeat.
 */
package it.milevo.app.redux.application;

import it.milevo.app.redux.application.action.ActionTemplate;
import it.milevo.app.redux.application.bean.WindowInfo;
import it.milevo.app.redux.awt.GraphicUtil;
import it.milevo.app.redux.awt.RoundDateField;
import it.milevo.app.redux.awt.ui.GradientScrollBarUI;
import it.milevo.app.redux.awt.ui.RoundButtonUI;
import it.milevo.app.redux.table.HeaderGradientTableCellRender;
import it.milevo.app.redux.table.HeaderTableCellRenderer;
import it.milevo.app.redux.util.PopupListener;
import it.milevo.app.redux.util.QuickSort;
import it.milevo.app.redux.util.Sortable;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Dictionary;
import java.util.GregorianCalendar;
import java.util.Locale;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.event.TableModelListener;
import javax.swing.plaf.ScrollBarUI;
import javax.swing.table.TableModel;

public class SwapWindow extends InternalWindow {

    /**
     * Upper bound on the height that fitWindow gives the window.
     */
    public static final int MAX_HEIGHT = 800;

    /**
     * Rows from the last retrieveTassi call, replaced by each createSwapParamTable call; null when
     * the basket manager returns nothing.
     */
    protected Dictionary[] data;

    private Color deskColor;

    private Color bgColor;

    private Color bg2, bg1;

    private Color confBgColor, fgColor, confFgColor;

    private Font font;

    private JPanel tassiPanel;

    private JTable table;

    private JPopupMenu popup;

    private PopupListener popupListener;

    private JScrollPane scroll;

    /**
     * True while tassiPanel is in the content pane; flipped by hideFilterPanel and written out by
     * getParameters.
     */
    private boolean showFilter = true;

    private ActionTemplate hideAction;

    private JPanel formPanel;

    private RoundDateField dateField;

    private JLabel dateLbl;

    /**
     * When non-null, the window keeps its size and fitWindow does nothing.
     */
    protected Dimension dimension;

    protected String parameters;

    protected JButton searchButton;

    /**
     * Constructor
     */
    public SwapWindow(Application application, Dimension dimension, String parameters) {
        super(application, "Swap", "", application.getResourceString("swapWindowLabel"), true, true, false, true);

        // proprietà generali
        bgColor = application.getBackgroundColor();
        bg2 = application.getBackground2Color();
        bg1 = application.getBackground1Color();
        confBgColor = application.getConfBackgroundColor();
        fgColor = application.getForegroundColor();
        confFgColor = application.getConfForegroundColor();
        font = application.getDefaultFont();
        deskColor = application.getDesk2BackgroundColor();

        this.dimension = dimension;
        this.parameters = parameters;
        // Only the exact string "0" hides the filter; null or any other value keeps it shown.
        if (parameters != null && parameters.equals("0")) showFilter = false;

        // Runs after showFilter is settled because the menu's first label depends on it, and
        // before any table is built because createSwapParamTable attaches popupListener.
        createPopupMenu();
        this.addMouseListener(popupListener);

        Font nameFont = new Font(font.getName(), Font.BOLD, font.getSize());

        tassiPanel = GraphicUtil.createPanelWithInsets(new Insets(3, 2, 3, 0));
        tassiPanel.setBackground(bgColor);

        dateLbl = new JLabel(application.getResourceString("DATE_LABEL") + " (dd/mm/yyyy):");
        dateLbl.setFont(nameFont);
        dateLbl.setForeground(fgColor);

        SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.ITALIAN);
        dateField = new RoundDateField(dateFormat, 10, "1234567890/", "dd/mm/yyyy", bgColor);
        dateField.setFont(font);
        dateField.setPreferredSize(new Dimension(dateField.getPreferredSize().width, 17));
        dateField.setAllowEmpty(false);
        dateField.setInvalidColor(Color.red);

        Calendar local = new GregorianCalendar();
        // The weekday that sets the offset is read from the clock manager's server time.
        local.setTimeInMillis(application.getClockManager().getServerTime());

        // One day in milliseconds; on Sunday it becomes two days and on Monday three, so both go
        // back to Friday, while Tuesday to Saturday go back one day.
        long offsetInMillis = 86400000L;

        if (local.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) {
            offsetInMillis *= 2;
        } else if (local.get(Calendar.DAY_OF_WEEK) == Calendar.MONDAY) {
            offsetInMillis *= 3;
        }

        // The offset is subtracted from the local system clock, and that day is turned into the
        // field text.
        local.setTimeInMillis(System.currentTimeMillis() - offsetInMillis); // TODO Giorni non lavorativi
        // Day and month are padded to two digits; day 5 becomes "05", and Calendar.MONTH value 2
        // becomes "03" because that field counts from zero.
        String text = ("" + local.get(Calendar.DAY_OF_MONTH)).length() == 2 ? "" + local.get(Calendar.DAY_OF_MONTH) : "0" + "" + local.get(Calendar.DAY_OF_MONTH);
        text += "/";
        text += ("" + (local.get(Calendar.MONTH) + 1)).length() == 2 ? "" + (local.get(Calendar.MONTH) + 1) : "0" + (local.get(Calendar.MONTH) + 1);
        text += "/";
        text += "" + local.get(Calendar.YEAR);

        dateField.setText(text);
        setTitle(application.getResourceString("swapWindowLabel") + " - " + text);

        searchButton = GraphicUtil.createGradientTextButton(font, application.getResourceString("cercaLabel"), bgColor);

        // Being the default button lets Enter in the date field start a search.
        getRootPane().setDefaultButton(searchButton);

        Font bold = new Font(font.getName(), Font.BOLD, font.getSize());
        searchButton.setFont(bold);

        RoundButtonUI ui = (RoundButtonUI) RoundButtonUI.createUI(searchButton);
        ui.setOutBorderColor(bgColor);
        ui.setMidleColor(Color.white);
        searchButton.setUI(ui);

        searchButton.setPreferredSize(new Dimension(50, 17));

        // Final copies so the anonymous listener can read them.
        final RoundDateField dateFieldFinal = dateField;
        final Application app = application;
        searchButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                Date d = dateFieldFinal.getDate();
                // A null date means the field text did not parse, so the user gets a warning and
                // the table stays as it is.
                if (d != null) {
                    // The old scroll pane has to come out of CENTER before the new one goes in;
                    // validate and repaint show it, then fitWindow resizes around it.
                    SwapWindow.this.getContentPane().remove(scroll);
                    scroll = new JScrollPane(createSwapParamTable(d));
                    scroll.getHorizontalScrollBar().setUI((ScrollBarUI) GradientScrollBarUI.createUI(scroll.getHorizontalScrollBar(), confBgColor));
                    scroll.getVerticalScrollBar().setUI((ScrollBarUI) GradientScrollBarUI.createUI(scroll.getVerticalScrollBar(), confBgColor));
                    scroll.setBorder(BorderFactory.createEmptyBorder());

                    SwapWindow.this.getContentPane().add(scroll, BorderLayout.CENTER);
                    SwapWindow.this.validate();
                    SwapWindow.this.repaint();
                    fitWindow();
                } else {
                    app.showMessageDialog(app.getResourceString("BAD_DATE_WARNING"));
                }
            }
        });

        formPanel = GraphicUtil.createPanelWithInsets(new Insets(2, 2, 2, 2));
        formPanel.setBackground(bgColor);
        formPanel.setLayout(new BorderLayout());

        GridBagLayout gblf = new GridBagLayout();
        GridBagConstraints gbcf = new GridBagConstraints();
        formPanel.setLayout(gblf);
        gbcf.weightx = 0;
        gbcf.anchor = GridBagConstraints.CENTER;
        gbcf.insets = new Insets(0, 2, 0, 2);
        GraphicUtil.gblAdd(formPanel, dateLbl, gbcf, 0, 0, 1, 1);
        GraphicUtil.gblAdd(formPanel, dateField, gbcf, 1, 0, 1, 1);
        GraphicUtil.gblAdd(formPanel, searchButton, gbcf, 2, 0, 1, 1);

        GridBagLayout gbl = new GridBagLayout();
        GridBagConstraints gbc = new GridBagConstraints();

        tassiPanel.setLayout(gbl);
        gbc.weightx = 0;
        gbc.anchor = GridBagConstraints.CENTER;
        GraphicUtil.gblAdd(tassiPanel, formPanel, gbc, 0, 0, 1, 1);

        setFrameIcon(application.getImage("smallicon"));

        // The first table uses the same offset as the field text, so both show the same day.
        scroll = new JScrollPane(createSwapParamTable(new Date(System.currentTimeMillis() - offsetInMillis)));
        scroll.getHorizontalScrollBar().setUI((ScrollBarUI) GradientScrollBarUI.createUI(scroll.getHorizontalScrollBar(), confBgColor));
        scroll.getVerticalScrollBar().setUI((ScrollBarUI) GradientScrollBarUI.createUI(scroll.getVerticalScrollBar(), confBgColor));
        scroll.setBorder(BorderFactory.createEmptyBorder());

        getContentPane().setLayout(new BorderLayout(0, 0));
        // The strip goes in only when showFilter is set; hideFilterPanel adds or removes it later.
        if (showFilter) getContentPane().add(BorderLayout.NORTH, tassiPanel);
        getContentPane().add(scroll, BorderLayout.CENTER);

        fitWindow();
    }

    // adatta la finestra al contenuto solo se non ha una dimensione fissa
    public void fitWindow() {

        // Packs to the preferred size, adds 16 pixels of width, limits the height to MAX_HEIGHT
        // and then to the desktop space below the window's top; with y 100, a desktop 700 high and
        // a packed height of 900, the height becomes 800 and then 600.
        if (dimension == null) {
            pack();
            int y = getLocation().y;

            Dimension dim = getSize();
            dim = new Dimension(dim.width + 16, dim.height);

            if (dim.height > MAX_HEIGHT) {
                dim.height = MAX_HEIGHT;
            }

            if ((application.getDesktopPane() != null) && (y + dim.height) > application.getDesktopPane().getSize().height) {
                dim.height = application.getDesktopPane().getSize().height - y;
            }

            setSize(dim);
        }
    }

    /**
     * costruisce il popupmenu
     */
    private void createPopupMenu() {
        String[] params = new String[1];

        // When the popup opens over an InternalWindow, it first calls removeAndCloseSplashWindow
        // on the windows manager for this window, then shows as usual.
        popup = new JPopupMenu() {

            public void show(Component invoker, int x, int y) {
                if (invoker instanceof InternalWindow) {
                    application.getWindowsManager().removeAndCloseSplashWindow(SwapWindow.this);
                }

                super.show(invoker, x, y);
            }
        };

        // The window, each table and each table header share this one listener, so right-clicks on
        // any of them open the same menu.
        popupListener = new PopupListener(popup);

        // The first label names the action that the current filter state allows.
        if (showFilter) {
            hideAction = new HideFilterAction(application.getResourceString("HIDE_FILTER_LABEL"));
        } else {
            hideAction = new HideFilterAction(application.getResourceString("SHOW_FILTER_LABEL"));
        }
        JMenuItem menuItem = new JMenuItem(hideAction);
        menuItem.setBackground(confBgColor);
        menuItem.setForeground(confFgColor);
        menuItem.setFont(font);
        popup.add(menuItem);

        CloseToolbarAction closeAction = new CloseToolbarAction(application.getResourceString("CLOSE_LABEL"), application);

        menuItem = new JMenuItem(closeAction);
        menuItem.setBackground(confBgColor);
        menuItem.setForeground(confFgColor);
        menuItem.setFont(font);
        popup.add(menuItem);
    }

    /**
     * action collegata all'hide del pannello filtro dati
     */
    public class HideFilterAction extends ActionTemplate {

        public HideFilterAction(String name) {
            super(name, SwapWindow.this.application);
        }

        public void actionPerformed(ActionEvent e) {
            hideFilterPanel();
        }
    }

    public void hideFilterPanel() {
        // The flag flips first, and the branch then follows its new value; the height changes by
        // the strip's last laid-out height and the menu label switches to the opposite action.
        showFilter = !showFilter;
        Dimension dim = getSize();

        if (!showFilter) {
            getContentPane().remove(tassiPanel);
            setSize(new Dimension(dim.width, dim.height - tassiPanel.getHeight()));
            hideAction.setName(application.getResourceString("SHOW_FILTER_LABEL"));
        } else {
            getContentPane().add(BorderLayout.NORTH, tassiPanel);
            setSize(new Dimension(dim.width, dim.height + tassiPanel.getHeight()));
            hideAction.setName(application.getResourceString("HIDE_FILTER_LABEL"));
        }
    }

    /**
     * Returns an index array that QuickSort fills over the whole range 0 to length-1 using
     * tassiComparer; createSwapParamTable reads indices[i] as the source row for sorted row i.
     */
    public static int[] sortData(String[] arrayToSort) {

        int[] indeces = new int[arrayToSort.length];

        QuickSort orderSort = new QuickSort();
        orderSort.sort(arrayToSort, 0, arrayToSort.length - 1, arrayToSort.length, tassiComparer, indeces);

        return indeces;
    }

    /**
     * Plain String.compareTo ordering, so keys sort by character and "10" comes before "9".
     */
    protected static Sortable tassiComparer = new Sortable() {

        public long compare(String s1, String s2) {
            return s1.compareTo(s2);
        }

        public long compare(Object obj, Object obj1) {
            return ((String) obj).compareTo((String) obj1);
        }

    };

    public JPanel createSwapParamTable(Date date) {

        JPanel panel = GraphicUtil.createPanelWithInsets(new Insets(0, 0, 0, 0));
        // When this returns null, an empty panel comes back and the table field still points at
        // the previous table.
        data = application.getBasketManager().retrieveTassi(date);

        if (data != null) {

            // Columns are 0 DATA, 1 "TIPO - PERIODO_GG" and 2 PREZZO; type holds the same key as
            // column 1 and is what gets sorted.
            Object[][] celle = new Object[data.length][3];
            String[] type = new String[data.length];

            for (int i = 0; i < data.length; i++) {
                celle[i][0] = data[i].get("DATA");
                celle[i][2] = data[i].get("PREZZO");
                celle[i][1] = data[i].get("TIPO") + " - " + data[i].get("PERIODO_GG");
                type[i] = data[i].get("TIPO") + " - " + data[i].get("PERIODO_GG");
            }

            // If indices is {2, 0, 1}, sorted row 0 is copied from original row 2, row 1 from row
            // 0 and row 2 from row 1.
            int[] indices = sortData(type);

            Object[][] sortedData = new Object[data.length][3];

            for (int i = 0; i < indices.length; i++) {
                sortedData[i][0] = celle[indices[i]][0];
                sortedData[i][1] = celle[indices[i]][1];
                sortedData[i][2] = celle[indices[i]][2];
            }

            celle = sortedData;

            SwapWindowTableModel tableModel = new SwapWindowTableModel(celle);

            table = new JTable(tableModel);

            table.getColumnModel().getColumn(0).setPreferredWidth(60);
            table.getColumnModel().getColumn(1).setPreferredWidth(150);
            table.getColumnModel().getColumn(2).setPreferredWidth(80);
            // A disabled table ignores selection and clicks but still shows its content.
            table.setEnabled(false);
            table.setForeground(confFgColor);
            table.setBackground(confBgColor);
            table.setFont(font);

            HeaderTableCellRenderer render = new HeaderGradientTableCellRender(SwingConstants.CENTER, deskColor, bg2);

            table.getTableHeader().setDefaultRenderer(render);
            table.getTableHeader().setBackground(deskColor);
            table.getTableHeader().setForeground(fgColor);

            table.getTableHeader().setReorderingAllowed(false);
            table.getTableHeader().setResizingAllowed(true);
            table.getTableHeader().setFont(font);
            table.getTableHeader().setBorder(BorderFactory.createMatteBorder(1, 0, 1, 0, deskColor));

            // Row height tracks the table font, three pixels taller than its size.
            table.setRowHeight(table.getFont().getSize() + 3);
            table.setGridColor(bg1);
            table.setBorder(BorderFactory.createLineBorder(Color.white));

            panel.setLayout(new BorderLayout(0, 0));
            panel.setBackground(bgColor);
            // The table goes straight into this panel, not into its own scroll pane, so its header
            // must be placed at NORTH by hand; the outer scroll pane scrolls both.
            panel.add(BorderLayout.CENTER, table);
            panel.add(BorderLayout.NORTH, table.getTableHeader());

            table.addMouseListener(popupListener);
            table.getTableHeader().addMouseListener(popupListener);

            // The window is fitted again here and once more by the caller after the panel is in
            // place.
            fitWindow();
        }
        return panel;
    }

    /**
     * Ritorna un array di Object con i parametri con i quali default con cui la finestra viene creata nel
     * registro delle finestre
     *
     * @return parametri di default con cui creare la finestra
     */
    public static Object[] getDefaultParameters() {
        // Application, no fixed dimension, and null parameters, which leaves the filter shown.
        Object[] parameters = {null, null, null};
        return parameters;
    }

    /**
     * Same order and types as the constructor's arguments.
     */
    public static Class[] getConstructorParamClasses() {
        Class[] paramClasses = {Application.class, Dimension.class, String.class};
        return paramClasses;
    }

    public static Object[] getSavedParameters(WindowInfo windowInfo, Application appl) {
        // Rebuilds the constructor arguments from a saved WindowInfo, restoring its fixed size and
        // its filter-state string.
        Object[] parameters = {appl, windowInfo.getDimension(), windowInfo.getParameters()};
        return parameters;
    }

    // Guida
    public String getHelpName() {
        // No help topic for this window.
        return null;
    }

    /**
     * action collegata al close
     */
    public class CloseToolbarAction extends ActionTemplate {

        public CloseToolbarAction(String name, Application application) {
            super(name, application);
        }

        public void actionPerformed(ActionEvent e) {
            close();
        }
    }

    /**
     * chiude questa finestra
     */
    public void close() {
        // Hides the window, removes it from the windows manager, then closes the frame; a veto
        // from setClosed is only printed.
        setVisible(false);
        application.getWindowsManager().close(this);
        try {
            this.setClosed(true);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public String getParameters() {
        // Recomputed from showFilter on every call, so the saved value always matches the current
        // filter state.
        parameters = showFilter ? "1" : "0";
        return parameters;
    }

    /**
     * implementazione del TableModel
     */
    public class SwapWindowTableModel implements TableModel {

        /**
         * Rows already in sorted order; this field hides the outer window's data field inside the
         * model.
         */
        protected Object[][] data;

        protected int rowCount;

        public SwapWindowTableModel(Object[][] data) {
            this.data = data;
            this.rowCount = data.length;
        }

        /* (non-Javadoc)
         * @see javax.swing.table.TableModel#getRowCount()
         */
        public int getRowCount() {
            // An empty result still reports one row so that a "--" placeholder row appears.
            return (rowCount == 0) ? 1 : rowCount;
        }

        /* (non-Javadoc)
         * @see javax.swing.table.TableModel#getColumnName(int)
         */
        public String getColumnName(int columnIndex) {

            if (columnIndex == 0) {
                return application.getResourceString("DATE_LABEL");
            } else if (columnIndex == 1) {
                return application.getResourceString("TASSO_LABEL");
            } else {
                // Any index other than 0 and 1 gets the "%" header; only index 2 is used.
                return "%";
            }
        }

        /* (non-Javadoc)
         * @see javax.swing.table.TableModel#getColumnCount()
         */
        public int getColumnCount() {
            return 3;
        }

        /* (non-Javadoc)
         * @see javax.swing.table.TableModel#getColumnClass(int)
         */
        public Class getColumnClass(int columnIndex) {
            return String.class;
        }

        /* (non-Javadoc)
         * @see javax.swing.table.TableModel#getValueAt(int, int)
         */
        public Object getValueAt(int rowIndex, int columnIndex) {

            // Every cell of the placeholder row shows "--" when there is no data.
            if (data != null && rowCount > 0) {

                // Date values are formatted with FORMAT_DATE and a new formatter on each call;
                // anything else is returned as stored.
                if (data[rowIndex][columnIndex] instanceof Date) {
                    Date d = (Date) (data[rowIndex][columnIndex]);
                    SimpleDateFormat dateFormatter = new SimpleDateFormat(FORMAT_DATE);
                    return dateFormatter.format(d);
                } else {
                    return data[rowIndex][columnIndex];
                }
            } else {

                return "--";
            }
        }

        /* (non-Javadoc)
         * @see javax.swing.table.TableModel#setValueAt(java.lang.Object, int, int)
         */
        public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
        }

        /* (non-Javadoc)
         * @see javax.swing.table.TableModel#isCellEditable(int, int)
         */
        public boolean isCellEditable(int rowIndex, int columnIndex) {
            // All cells are read-only, and setValueAt does nothing.
            return false;
        }

        /* (non-Javadoc)
         * @see javax.swing.table.TableModel#addTableModelListener(javax.swing.event.TableModelListener)
         */
        public void addTableModelListener(TableModelListener l) {
        }

        /* (non-Javadoc)
         * @see javax.swing.table.TableModel#removeTableModelListener(javax.swing.event.TableModelListener)
         */
        public void removeTableModelListener(TableModelListener l) {
        }
    }

    /**
     * Reads the theme colors again and reapplies them to the strip, the search button, the date
     * field and, if present, the table.
     */
    public void reloadLayout() {
        super.reloadLayout();

        deskColor = application.getDesk2BackgroundColor();
        bgColor = application.getBackgroundColor();
        bg2 = application.getBackground2Color();
        bg1 = application.getBackground1Color();
        confBgColor = application.getConfBackgroundColor();
        fgColor = application.getForegroundColor();

        // Pannelli

        formPanel.setBackground(bgColor);

        RoundButtonUI ui = (RoundButtonUI) RoundButtonUI.createUI(searchButton);
        ui.setOutBorderColor(bgColor);
        ui.setMidleColor(Color.white);
        searchButton.setUI(ui);

        dateField.setOutBorderColor(bgColor);

        tassiPanel.setBackground(bgColor);

        dateLbl.setForeground(fgColor);

        // Table is null when no date has returned data yet.
        if (table != null) {
            HeaderTableCellRenderer render = new HeaderGradientTableCellRender(SwingConstants.CENTER, deskColor, bg2);

            table.getTableHeader().setDefaultRenderer(render);
            table.getTableHeader().setBackground(deskColor);
            table.getTableHeader().setForeground(fgColor);
            table.getTableHeader().setBorder(BorderFactory.createMatteBorder(1, 0, 1, 0, deskColor));

            table.setGridColor(bg1);
            table.setBackground(confBgColor);
        }

        // Invalidating first makes validate lay out the window again with the new UI and colors.
        invalidate();
        validate();
    }

    public void onClose() {
    }

    public void reloadGraphics() {
    }

    public void setHighlighterEnabled(boolean highlighterEnabled, boolean mono) {
    }

    /**
     * Date pattern for the table's date column, with a two-digit year, unlike the four-digit
     * pattern of the date field.
     */
    public static final String FORMAT_DATE = "dd/MM/yy";

    /**
     * A non-null value stops fitWindow from resizing the window.
     */
    public void setFixedDimension(Dimension dim) {
        this.dimension = dim;
    }
}
