/*
 * Shows a resizable window with a two-level expandable summary of availability figures for one of
 * the user's accounts, picked from a combo box at the top. Loading runs on a background thread
 * that turns the fetched summaries into row arrays, then hands them to CreateTableThread on the
 * event thread, which rebuilds the table, its row heights and its scroll pane; a request counter
 * drops loads overtaken by a newer one. The row levels (0, 1, 2) and the marginH map are shared by
 * the height setup, the click handler that toggles children and the renderer that draws gaps,
 * icons and hidden rows. Collapsing shrinks child rows to one white pixel instead of removing
 * them, and fitWindow sizes the frame to the summed row heights.
 */
package it.milevo.app.redux.application;

import it.milevo.app.redux.application.action.ActionTemplate;
import it.milevo.app.redux.application.action.PrintAction;
import it.milevo.app.redux.application.bean.AccountInfo;
import it.milevo.app.redux.awt.GraphicUtil;
import it.milevo.app.redux.awt.RoundComboBox;
import it.milevo.app.redux.awt.ui.GradientScrollBarUI;
import it.milevo.app.redux.sharedobjects.AvailabilitySummary;
import it.milevo.app.redux.util.DetailAvailabilityI;
import it.milevo.app.redux.util.PopupListener;
import it.milevo.app.redux.util.StringPrinterI;
import it.milevo.app.redux.util.TablePrinterI;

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
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.text.DecimalFormat;
import java.util.Hashtable;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.ToolTipManager;
import javax.swing.border.LineBorder;
import javax.swing.plaf.ScrollBarUI;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

/**
 * The frame holds a single account view at a time; refresh(int) switches account through the combo
 * box and reloadLayout repaints with the application's current colours.
 */
public class DetailAvailabilityFrame extends JFrame implements DetailAvailabilityI {
    protected Color bgColor;
    protected Color fgColor;
    protected Color bgColor1;
    protected Color bgColor2;
    protected Color fgConfColor;
    protected Color bgConfColor;
    protected Application application;
    protected String accountId;
    protected AccountInfo[] accountInfo;
    protected RoundComboBox accountsCombo;
    protected int countParam = 0;
    protected String host;
    protected JScrollPane scrollPane;
    protected JPopupMenu popup;
    protected PopupListener popupListener;
    protected JTable table;
    /**
     * Maps a level-1 row index to the pixels taken from its height while its children are
     * collapsed, with 0 meaning expanded. It outlives table rebuilds, so a refresh keeps the
     * expansion state, and is replaced with an empty map when another account is picked.
     */
    protected Hashtable<Integer, Integer> marginH;
    protected Dimension dim;
    protected JButton printButton;
    protected JPanel utilPanel;
    protected JPanel panel1;
    protected JLabel labelAvalability;
    protected JLabel empty;
    final Font boldFont = new Font("Arial", Font.BOLD, 11);
    final Font italicFont = new Font("Arial", Font.ITALIC, 10);
    /**
     * Extra top gap above a row: 5 pixels when the row above is level 0, 1 otherwise. The renderer
     * paints the same amount as a matte border, so the gap is added to the height and filled by
     * the border.
     */
    final static int BIG_BORDER_H = 5;
    final static int BIG_BORDER_T = 1;
    /**
     * Base height of level-0 and level-1 rows; expanded level-2 rows use CELL_H_lvl2 and collapsed
     * ones a single pixel.
     */
    final static int CELL_H = 30;
    final static int CELL_H_lvl2 = 18;
    final static int CELL_WITH_BORDER_H = 35;
    protected int numberOfLevel2 = 0;
    /**
     * Markers for what the last toggle in the click handler did to a group's children.
     */
    final static String EXPANSION = "EXPANSION";
    final static String COLLAPSE = "COLLAPSE";
    /**
     * Tree level of each table row, indexed like the data rows and rebuilt with each table.
     */
    protected int[] levels;
    /**
     * While true, the height setup collapses every level-1 group; it turns false after a build and
     * true again on an account change.
     */
    protected boolean isFirstTime = true;
    /**
     * When set, the scroll bar is hidden during a click and the frame is resized to the rows
     * afterwards.
     */
    protected boolean autofit = true;
    MouseAdapter mouseAdapter;
    /**
     * Generation counter for loads: each createScrollPanel call takes the next number, and only
     * the load whose number is still current may install its table.
     */
    private int scrollPanelRequest = 0;

    /**
     * Order matters here: createUtilPanel must run before createScrollPanel, because the loader
     * reads accountInfo and accountsCombo, and before the title, which shows the selected account.
     */
    public DetailAvailabilityFrame(Application appl, String account) {

        application = appl;
        bgColor = application.getBackgroundColor();
        bgColor1 = application.getBackground1Color();
        bgColor2 = application.getBackground2Color();
        bgConfColor = application.getConfBackgroundColor();
        fgColor = application.getForegroundColor();
        fgConfColor = application.getConfForegroundColor();

        host = (String)System.getProperties().get("redux.availabilityDetailsUrl");
        accountId = account;
        
        getContentPane().setLayout(new BorderLayout(0, 0));


        
        utilPanel = createUtilPanel();
        getContentPane().add("North", utilPanel);

        // Starts the asynchronous load; the table appears later on the event thread.
        createScrollPanel(true);
        setIconImage(application.getImage("frameSmallicon").getImage());
        setTitle(application.getResourceString("RIEP_AVAILABILITY_LABEL") + " - " + accountsCombo.getSelectedItem());

        popup = new JPopupMenu();
        popupListener = new PopupListener(popup);
        createPopupMenu();
        addMouseListener(popupListener);
        setResizable(true);

        // The toolbar button and the popup's print item get the same kind of printer objects,
        // which read the table and heading at print time.
        printButton.addActionListener(new PrintAction(application,
                                                      this,
                                                      application.getResourceString("printLabel"),
                                                      new TablePrinter(),
                                                      application.getResourceString("RIEP_AVAILABILITY_LABEL"),
                                                      new FirstStringPrinter(),
                                                      null,
                                                      false,
                                                      null,
                                                      400));

        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                // On closing, the application's windows manager is asked to close the children of
                // this frame.
                application.getWindowsManager().closeChildren(DetailAvailabilityFrame.this);
            }
        });

    }

    /**
     * Fetches the summaries for the selected account off the event thread and builds one row array
     * each: column 0 the indented label, column 1 the value of a level-2 row, column 2 the value
     * of any other row, column 3 the help key. The table is then built by CreateTableThread
     * through invokeLater, only when no newer request was made meanwhile.
     */
    private void createScrollPanel(boolean resize) {
        final boolean resizeF = resize;
        // Taken on the caller's thread before the worker starts, so a second call made during the
        // fetch bumps the counter and this load's result is dropped.
        final int request = ++scrollPanelRequest;
        Thread t = new Thread() {
            public void run() {

                // The combo index is read inside the worker, so it reflects the selection when the
                // thread runs.
                String account = accountInfo[accountsCombo.getSelectedIndex()].getAccountId();

                AvailabilitySummary[] availabilitySummary = application.getUserManager().getAvailabilitySummary(account);
                // A null result is treated as an empty list, giving an empty table.
                if (availabilitySummary == null)
                    availabilitySummary = new AvailabilitySummary[0];
                final Object[][] data = new Object[availabilitySummary.length][4];
                numberOfLevel2 = 0;
                if (availabilitySummary != null) {
                    for (int i = 0; i < availabilitySummary.length; i++) {

                        if (availabilitySummary[i].getTreeLevel().intValue() == 2)
                            numberOfLevel2++;
                        String id = availabilitySummary[i].getId();
                        // Level-2 labels get 18 leading spaces and every other level 2, so
                        // children show indented under their group.
                        if (availabilitySummary[i].getTreeLevel().intValue() == 2)
                            data[i][0] = "                  " +
                            application.getResourceString(id);
                        else if (availabilitySummary[i].getTreeLevel().intValue() == 1)
                            data[i][0] = "  " + application.getResourceString(id);
                        else
                            data[i][0] = "  " + application.getResourceString(id);
                        // Level-2 values go into column 1 and the rest into column 2, placing
                        // child figures in their own column left of the totals.
                        int valueColumn = 2;
                        if (availabilitySummary[i].getTreeLevel().intValue() == 2)
                            valueColumn = 1;

                        // A numeric value is stored as a Double for the renderer to format;
                        // otherwise a text value is looked up as a resource key plus a trailing
                        // space, and with neither the cell stays null and renders empty.
                        Number value = availabilitySummary[i].getValue();
                        if (value != null)
                            data[i][valueColumn] = new Double(value.doubleValue());
                        else {
                            String stringValue = availabilitySummary[i].getValueString();
                            if (stringValue != null)
                                data[i][valueColumn] = application.getResourceString(stringValue) + " ";
                            else
                                data[i][valueColumn] = null;
                        }

                        // The help key stays in column 3, which the three-column model drops, and
                        // is read back from this array for the tooltip; a row with help gets a "
                        // (?)" marker on its label.
                        data[i][3] = availabilitySummary[i].getHelp();
                        if (data[i][3] != null)
                            data[i][0] = data[i][0] + " (?)";
                    }
                }
                final CreateTableThread create = new CreateTableThread(data, availabilitySummary, resizeF);
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        // Runs on the event thread, where the counter is compared, so a stale load
                        // is discarded here.
                        if (request == scrollPanelRequest)
                            create.run();
                    }
                });

            }

        };
        t.start();
    }


    /**
     * Though it implements Runnable, it is run on the event thread by createScrollPanel; it
     * replaces the table and scroll pane with ones built from the given rows and levels.
     */
    public class CreateTableThread implements Runnable {
        Object[][] data;
        AvailabilitySummary[] availabilitySummary;
        boolean resize;
        public CreateTableThread(Object[][] data, AvailabilitySummary[] availabilitySummary, boolean resize) {
            this.data = data;
            this.availabilitySummary = availabilitySummary;
            this.resize = resize;

        }

        public void run() {

            // Three unnamed columns; the header is later squeezed to zero height.
            String[] columnNames = {"", "", ""};

            if (scrollPane != null && table != null) {
                scrollPane.remove(table);
            }
            table = new JTable(data, columnNames) {

                // Gives rows that carry a help key a tooltip from that key, setting a 100 ms
                // initial delay on the shared tooltip manager.
                public Component prepareRenderer(final TableCellRenderer renderer,
                                                 final int rowIndex, final int vColIndex) {
                    final Component c = super.prepareRenderer(renderer, rowIndex, vColIndex);
                    if (c instanceof JComponent && data[rowIndex][3] != null) {
                        final JComponent jc = (JComponent)c;
                        jc.setToolTipText(application.getResourceString((String)data[rowIndex][3]));
                        ToolTipManager.sharedInstance().setInitialDelay(100);
                    }
                    return c;
                }


            };

// Created on first use only, so expansion state carries over between rebuilds of the same account.
if (marginH == null)
            marginH = new Hashtable<Integer, Integer>();

            table.setForeground(fgConfColor);
            table.setBackground(Color.white);

            table.setShowVerticalLines(false);
            table.setShowHorizontalLines(false);
            table.setIntercellSpacing(new Dimension(0, 0));

            table.setGridColor(bgColor);

            // Read-only model that receives the rows; setDataVector fits each row to the three
            // column names.
            final DefaultTableModel model = new DefaultTableModel() {
                public boolean isCellEditable(int row, int column) {
                    return false;//This causes all cells to be not editable
                }
            };


            levels = new int[availabilitySummary.length];
            // lev points at this build's array, so the click handler keeps the levels of its own
            // table even after a later rebuild assigns a new array to the field.
            final int[] lev = levels;
            for (int i = 0; i < levels.length; i++) {
                levels[i] = availabilitySummary[i].getTreeLevel().intValue();

            }

            MyTableCellRenderer renderer = new MyTableCellRenderer(levels);

            table.setDefaultRenderer(Object.class, renderer);


            model.setDataVector(data, columnNames);
            table.setModel(model);


            // Removing from the frame goes to its content pane, taking out the previous pane
            // before the new one is added as Center.
            if (scrollPane != null)
                remove(scrollPane);
            scrollPane = new JScrollPane(table);

            JTableHeader th = table.getTableHeader();
            th.setReorderingAllowed(false);
            th.setResizingAllowed(false);
            // A zero preferred size hides the header while the table keeps it.
            th.setPreferredSize(new Dimension(0, 0));


            scrollPane.getViewport().setBackground(bgColor1);

            scrollPane.getVerticalScrollBar().setUI((ScrollBarUI)GradientScrollBarUI.createUI(scrollPane.getVerticalScrollBar(),
                                                                                              bgColor));

            // Nested borders from outside in: a 7-pixel bgColor band, a one-pixel lightened
            // bgColor2 line, a one-pixel bgColor2 line and a 7-pixel bgColor1 band.
            scrollPane.setBorder(BorderFactory.createCompoundBorder(new LineBorder(bgColor, 7),
                                                                    BorderFactory.createCompoundBorder(BorderFactory.createCompoundBorder(new LineBorder(GraphicUtil.getLightColor(bgColor2,
                                                                                10),
                                                                                1),
                                                                                                                                         new LineBorder(bgColor2,
                                                                                                                                                        1)),
                                                                                                       new LineBorder(bgColor1,
                                                                                                                      7))));
            getContentPane().add("Center", scrollPane);


            // The popup listener is attached to the table too, so the menu opens over the rows as
            // well as over the frame.
            table.addMouseListener(popupListener);
            table.removeMouseListener(mouseAdapter);
            mouseAdapter = new MouseAdapter() {
                // A left click on a level-1 row flips every level-2 row right after it between one
                // pixel and CELL_H_lvl2; clicks on other rows do nothing beyond the scroll-bar
                // change.
                public void mousePressed(MouseEvent e) {
                    int rowOfClick = getRowFromPointY(e.getPoint().y);
                    // With autofit the vertical scroll bar is turned off before heights change,
                    // and fitWindow afterwards sizes the frame to the rows.
                    if (autofit)
                        scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_NEVER);
                    if (rowOfClick >= 0 && SwingUtilities.isLeftMouseButton(e)) {
                        if (lev[rowOfClick] == 1) {
                            int i = rowOfClick;
                            String isAnExpansion = "";
                            int cont = 0;
                            // Walks the consecutive level-2 rows under the clicked group; cont
                            // ends as their count and isAnExpansion records what the last toggle
                            // did.
                            while (i + 1 < lev.length && lev[++i] == 2) {
                                cont++;
                                if (table.getRowHeight(i) > 1) {
                                    table.setRowHeight(i, 1);
                                    isAnExpansion = COLLAPSE;
                                } else {
                                    table.setRowHeight(i, CELL_H_lvl2);
                                    isAnExpansion = EXPANSION;
                                }
                            }
                            // Expanding grows the group row by cont and clears its margin;
                            // collapsing shrinks it by cont and stores cont in marginH, which the
                            // renderer draws as a white top border. E.g. a 30-pixel group with 3
                            // children collapses to 27 plus three 1-pixel rows, still 30 in total,
                            // and expanding brings it back to 30 plus three 18-pixel rows.
                            if (isAnExpansion.equals(EXPANSION)) {
                                table.setRowHeight(rowOfClick,
                                                   table.getRowHeight(rowOfClick) + cont);
                                marginH.put(new Integer(rowOfClick), 0);
                            } else if (isAnExpansion.equals(COLLAPSE)) {
                                table.setRowHeight(rowOfClick,
                                                   table.getRowHeight(rowOfClick) - cont);
                                marginH.put(new Integer(rowOfClick), cont);

                            }
                            if (autofit)
                                fitWindow();
                        }
                    }
                }
            };
            table.addMouseListener(mouseAdapter);
            // Sets every row height of the new table from levels and marginH.
            for (int i = 0; i < lev.length; i++) {
                Integer margI = marginH.get(new Integer(i));

                if (levels[i] == 1) {
                    // After the first build a group stays expanded when its margin is absent or 0,
                    // with CELL_H plus the gap for the row above.
                    if (isFirstTime == false && (margI == null || margI.intValue() == 0)) {
                        table.setRowHeight(i,
                                           CELL_H + (i == 0 ? 0 : levels[i - 1] == 0 ?
                                                     BIG_BORDER_H : BIG_BORDER_T));
                        marginH.put(new Integer(i), 0);
                    } else {
                        // On the first build, or when the group was collapsed, its height loses
                        // one pixel per child, at most 10, and that amount is stored as its
                        // margin. E.g. a group at row 3 after a level-0 row with 4 children gets
                        // 30 + 5 - 4 = 31 and margin 4.
                        table.setRowHeight(i,
                                           CELL_H + (i == 0 ? 0 : levels[i - 1] == 0 ?
                                                     BIG_BORDER_H : BIG_BORDER_T) -
                                           (howMany1PixRowBelow(i) > 10 ? 10 : howMany1PixRowBelow(i)));

                        marginH.put(new Integer(i),
                                    howMany1PixRowBelow(i) > 10 ? 10 : howMany1PixRowBelow(i));
                    }

                } else if (levels[i] == 0) {
                    // Level-0 rows have no children, so they always get CELL_H plus the gap.
                    table.setRowHeight(i,
                                       CELL_H + (i == 0 ? 0 : levels[i - 1] == 0 ?
                                                 BIG_BORDER_H : BIG_BORDER_T));


                } else if (levels[i] == 2) {
                    // find the level 1 row this row belongs to
                    int temp = i - 1;
                    // Walks up to the owning level-1 row, whose margin was stored earlier in this
                    // same loop; each level-2 row is expected to have a level-1 row somewhere
                    // above it.
                    while (levels[temp] != 1) {
                        temp--;
                    }
                    // Children show at CELL_H_lvl2 only when their group's margin is 0, otherwise
                    // they stay at one pixel.
                    if (marginH.get(new Integer(temp)).intValue() == 0) {
                        table.setRowHeight(i, CELL_H_lvl2);
                    } else {

                        table.setRowHeight(i, 1);
                    }
                }

            }
            // Restores the scroll bar that the click handler may have turned off.
            if (autofit)
                scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
            isFirstTime = false;
            // Column 0 is packed with no margin and the two value columns with 3 pixels on each
            // side.
            packColumn(table, 0, 0);
            packColumn(table, 1, 3);
            packColumn(table, 2, 3);
            invalidate();
            validate();

            fitWindow();
        }
    }


    /**
     * Sets the height to the sum of all row heights plus 108 pixels for toolbar, borders and
     * frame; the width is kept unless under 400, then it becomes 600. E.g. rows of 30, 31, 1, 1, 1
     * and 1 sum to 65, giving a height of 173.
     */
    public void fitWindow() {
        int count = 0;
        for (int j = 0; j < table.getRowCount(); j++) {
            count += table.getRowHeight(j);
        }
        setSize(new Dimension(getSize().width < 400 ? 600 : getSize().width,
                              count + 108));
    }

    /**
     * Maps a y coordinate in the table to a row by adding heights until they reach y, then
     * stepping back over 1-pixel rows so a click on a collapsed strip lands on its group row. E.g.
     * heights 30, 31, 1, 1 and y 62: the sum reaches 62 with row at 3, row 2 is one pixel so it
     * steps back once, and 1 is returned.
     */
    public int getRowFromPointY(int y) {
        int row = 0;
        int count = 0;

        while (count < y) {
            count += (int)table.getRowHeight(row++);
        }
        while (table.getRowHeight(row - 1) == 1) {
            row--;
        }
        return row - 1;
    }


    /**
     * Builds each cell as a new JLabel, so the selection and focus colours prepared by the
     * superclass call are not shown; levels and marginH decide font, gap border, icon and hidden
     * rows.
     */
    class MyTableCellRenderer extends DefaultTableCellRenderer {
        int[] levels;
        ImageIcon collapse;
        ImageIcon expande;

        public MyTableCellRenderer(int[] levels) {
            super();
            this.levels = levels;
            collapse = application.getImage("collapseA");
            expande = application.getImage("expandeA");
        }


        public Component getTableCellRendererComponent(JTable table, Object value,
                                                       boolean isSelected,
                                                       boolean hasFocus, int row,
                                                       int column) {
            super.getTableCellRendererComponent(table, value, isSelected,
                                                hasFocus, row, column);
            JLabel label = new JLabel("");

            if (value != null) {
                if (value instanceof Number) {
                    // Numbers use the application's decimal format with a trailing space before
                    // the right edge.
                    DecimalFormat dF = application.getDecimalMin2digitFormat();

                    label.setText(dF.format(((Number)value).doubleValue()) + 
                                  " ");
                } else {
                    label.setText(value.toString());
                }
            }



            label.setForeground(fgConfColor);

            // Levels 0 and 1 are bold, children italic.
            if (levels[row] != 2)
                label.setFont(boldFont);
            else
                label.setFont(italicFont);


            // Rows other than level 2 get their top gap as a bgColor1 matte border of the same 5
            // or 1 pixels added to their height, so the gap shows as a band between groups.
            if (levels[row] != 2) {
                if (row != 0) {

                    // When a margin is stored, a white top border of that many pixels, capped at
                    // 10, sits inside the gap border.
                    if (marginH.get(new Integer(row)) != null) {
                        label.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createMatteBorder((levels[row -
                                                                                                                 1] ==
                                                                                                           0 ?
                                                                                                           BIG_BORDER_H :
                                                                                                           BIG_BORDER_T),
                                                                                                          0,
                                                                                                          0,
                                                                                                          0,
                                                                                                          bgColor1),
                                                                           BorderFactory.createMatteBorder((marginH.get(new Integer(row)).intValue() >
                                                                                                            10 ?
                                                                                                            10 :
                                                                                                            marginH.get(new Integer(row)).intValue()),
                                                                                                           0,
                                                                                                           0,
                                                                                                           0,
                                                                                                           Color.white)));
                    } else {
                        label.setBorder(BorderFactory.createMatteBorder((levels[row -
                                                                                1] ==
                                                                          0 ?
                                                                          BIG_BORDER_H :
                                                                          BIG_BORDER_T),
                                                                         0,
                                                                         0,
                                                                         0,
                                                                         bgColor1));
                    }
                } else {
                    // Row 0 has no gap; it only gets the white margin border, with no cap.
                    if (marginH.get(new Integer(row)) != null) {
                        label.setBorder(BorderFactory.createMatteBorder((marginH.get(new Integer(row)).intValue()),
                                                                        0,
                                                                        0,
                                                                        0,
                                                                        Color.white));
                    }
                }
            }
            // In column 0 a group with children shows the expand icon when its first child is one
            // pixel high and the collapse icon otherwise; a group without children gets 13 spaces
            // so its text lines up with the rows that have icons.
            if (levels[row] == 1 && column == 0) {
                if (row + 1 < levels.length && levels[row + 1] == 2) {
                    if (table.getRowHeight(row + 1) <= 1) {
                        label.setIcon(expande);

                    } else {
                        label.setIcon(collapse);

                    }
                } else {

                    label.setText("             " + label.getText());
                }
            }

            // One-pixel rows are painted all white, so collapsed children show only as a thin
            // white strip.
            if (table.getRowHeight(row) <= 1) {
                label.setForeground(Color.white);
                label.setOpaque(true);
                label.setBackground(Color.white);
            }
            if (column == 1 || column == 2) {
                label.setHorizontalAlignment(SwingConstants.RIGHT);
            }

            return label;

        }


    }


    /**
     * Counts the consecutive level-2 rows right after row, stopping at the end of the table or of
     * levels, without looking at their heights. E.g. levels 0, 1, 2, 2, 2, 1 and row 1 give 3.
     */
    public int howMany1PixRowBelow(int row) {
        int i = 0;
        while (table.getRowCount() >= row + 1 && levels.length > row + 1 &&
               levels[row+1] == 2) {

            i++;
            row++;
        }
        return i;
    }


    /**
     * Builds the right-click menu with a refresh item and a print item, both styled with the
     * config colours and the default font.
     */
    protected void createPopupMenu() {
        JMenuItem menuItem =
            new JMenuItem(new RefreshAction(application.getResourceString("REFRESH_LABEL"),
                                            application));
        menuItem.setBackground(bgConfColor);
        menuItem.setForeground(fgConfColor);
        menuItem.setFont(application.getDefaultFont());
        popup.add(menuItem);
        menuItem = new JMenuItem(new PrintAction(application,
                                                 this,
                                                 application.getResourceString("printLabel"),
                                                 new TablePrinter(),
                                                 application.getResourceString("RIEP_AVAILABILITY_LABEL"),
                                                 new FirstStringPrinter(),
                                                 null,
                                                 false,
                                                 null,
                                                 400));
        menuItem.setBackground(bgConfColor);
        menuItem.setForeground(fgConfColor);
        menuItem.setFont(application.getDefaultFont());
        popup.add(menuItem);

    }

    /**
     * Loads the account list into accountInfo and builds the combo box, refresh and print buttons
     * and currency label; the loader indexes accountInfo by the combo's selected index, so both
     * come from the same array in the same order.
     */
    protected JPanel createUtilPanel() {
        accountInfo =
                application.getUserManager().getAvailabilityMultiAccounts();
        String[] accountsDesc = new String[accountInfo.length];

        int selected = 0;
        for (int i = 0; i < accountInfo.length; i++) {
            String d = accountInfo[i].getAccountDescriptionId();
            // The description id is shown when present, else the account id; the entry whose
            // description id equals accountId is selected, falling back to index 0.
            accountsDesc[i] = d != null ? d : accountInfo[i].getAccountId();
            if (d != null && d.equals(accountId)) {
                selected = i;
            }
        }

        accountsCombo = new RoundComboBox(accountsDesc, bgColor);
        accountsCombo.setSelectedIndex(selected);
        accountsCombo.setPreferredSize(new Dimension(accountsCombo.getPreferredSize().width +
                                                     3, 17));

        Font f =
                new Font(accountsCombo.getFont().getName(), accountsCombo.getFont().getStyle(),
                         accountsCombo.getFont().getSize() - 1);
        accountsCombo.setFont(f);
        accountsCombo.setForeground(fgConfColor);

        accountsCombo.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Changing account resets isFirstTime and marginH, so the new account opens with
                // every group collapsed.
                isFirstTime = true;
                marginH = new Hashtable<Integer, Integer>();
                refresh(true);
            }
        });


        labelAvalability =
                new JLabel(application.getResourceString("AVAILABILITY_LABEL"));
        labelAvalability.setBackground(bgColor);
        labelAvalability.setForeground(application.getForegroundColor());
        f = labelAvalability.getFont();
        Font fb = new Font(f.getName(), Font.BOLD, f.getSize());
        labelAvalability.setFont(fb);

        JButton refreshFund =
                new JButton(application.getImage("refreshFund"));
        refreshFund.setMargin(new Insets(0, 0, 0, 0));
        refreshFund.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        refreshFund.setOpaque(false);
        refreshFund.addActionListener(new RefreshAction(application.getResourceString("REFRESH_LABEL"),
                                                        application));
        printButton =
                new JButton(new ImageIcon(application.getResource("stampaSmall")));
        printButton.setMargin(new Insets(0, 0, 0, 0));
        printButton.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        printButton.setOpaque(false);

        empty = new JLabel(" ");
        empty.setBackground(bgColor);
        panel1 =
                GraphicUtil.createPanelWithInsets(new Insets(10, 0, 0, 0));
        panel1.setBackground(bgColor);
        GridBagLayout gbl = new GridBagLayout();
        GridBagConstraints gbc = new GridBagConstraints();
        panel1.setLayout(gbl);
        JLabel dummyLabel = new JLabel();
        dummyLabel.setSize(new Dimension(4, 1));

        // First row: a stretching empty label on the left pushes the title, combo and buttons
        // right, and the dummy label closes the row. The second row holds the currency label
        // across all six cells, anchored east.
        gbc.insets = new Insets(0, 10, 0, 10);
        gbc.fill = GridBagConstraints.NONE;
        gbc.weightx = 1;
        gbc.anchor = GridBagConstraints.WEST;
        GraphicUtil.gblAdd(panel1, empty, gbc, 0, 0, 1, 1);
        gbc.weightx = 0;
        gbc.insets = new Insets(0, 3, 0, 3);
        GraphicUtil.gblAdd(panel1, labelAvalability, gbc, 1, 0, 1, 1);
        GraphicUtil.gblAdd(panel1, accountsCombo, gbc, 2, 0, 1, 1);
        GraphicUtil.gblAdd(panel1, refreshFund, gbc, 3, 0, 1, 1);
        GraphicUtil.gblAdd(panel1, printButton, gbc, 4, 0, 1, 1);
        GraphicUtil.gblAdd(panel1, dummyLabel, gbc, 5, 0, 1, 1);
        gbc.weightx = 1;

        gbc.anchor = GridBagConstraints.EAST;
        JLabel eurCurrency = new JLabel(application.getResourceString("EURO_CURR") + " ");
        eurCurrency.setBorder(BorderFactory.createMatteBorder(4, 0, 0, 0,
                                                bgColor));
        eurCurrency.setForeground(fgColor);
        eurCurrency.setAlignmentX(JLabel.RIGHT_ALIGNMENT);
        GraphicUtil.gblAdd(panel1,
                           eurCurrency,
                           gbc, 0, 1, 6, 1);



        return panel1;
    }

    /**
     * Selecting an index goes through the combo box, whose action listener resets the expansion
     * state and reloads.
     */
    public void refresh(int accountIndex) {
        accountsCombo.setSelectedIndex(accountIndex);
    }

    /**
     * Sostituisce lo scrollPane.
     */
    protected void refresh(boolean resize) {
        // Keeps the current size to restore after revalidation.
        Dimension d = getSize();

        setTitle(application.getResourceString("RIEP_AVAILABILITY_LABEL") + " - " +
                 accountsCombo.getSelectedItem());

        // createScrollPanel returns at once, so scrollPane still holds the current pane here; the
        // new pane is swapped in later by CreateTableThread, which also resizes the frame.
        JComponent oldComp = scrollPane;
        createScrollPanel(resize);
        if (oldComp != null) {
            getContentPane().remove(oldComp);
        }
        getContentPane().add("Center", scrollPane);

        validate();
        setSize(d);
    }


    /**
     * Reloads the selected account keeping the expansion state, since marginH and isFirstTime are
     * left as they are.
     */
    class RefreshAction extends ActionTemplate {
        public RefreshAction(String name, Application appl) {
            super(name, appl);
        }

        public void actionPerformed(ActionEvent e) {
            refresh(false);
        }
    }


    /**
     * Heading for printouts: the availability label followed by the selected account.
     */
    class FirstStringPrinter implements StringPrinterI {
        public String getValue() {
            return application.getResourceString("AVAILABILITY_LABEL") + " " +
                    accountsCombo.getSelectedItem();
        }
    }

    /**
     * Hands the print action whichever table is current at print time, with no frozen part.
     */
    class TablePrinter implements TablePrinterI {
        public JTable getValue() {
            return table;
        }

        public JTable getFreezeValue() {
            return null;
        }
    }

    /**
     * Ridefinisce i colori del layout, provocando
     * il ridisegno dei componenti.
     */
    public void reloadLayout() {
        // Rereads every colour from the application before the panels are rebuilt with them.
        bgColor = application.getBackgroundColor();
        bgColor1 = application.getBackground1Color();
        bgColor2 = application.getBackground2Color();
        fgColor = application.getForegroundColor();
        fgConfColor = application.getConfForegroundColor();
        bgConfColor = application.getConfBackgroundColor();

        getContentPane().remove(utilPanel);


        // The panel is built anew, which refetches the accounts, creates a new combo with the
        // accountId entry selected and a new print button that needs its print listener again.
        utilPanel = createUtilPanel();
        printButton.addActionListener(new PrintAction(application, this, application.getResourceString("printLabel"),
                                                      new TablePrinter(), application.getResourceString("RIEP_AVAILABILITY_LABEL"),
                                                      new FirstStringPrinter(), null, false, null, 400));
        getContentPane().add("North", utilPanel);
        getContentPane().setBackground(bgColor);
        accountsCombo.setOutlineBackground(bgColor);
        accountsCombo.setForeground(fgConfColor);
        labelAvalability.setBackground(bgColor);
        panel1.setBackground(bgColor);
        empty.setBackground(bgColor);
        utilPanel.setBackground(bgColor);
        // Recolours the direct children of the util panel; labels and the combo get fgColor.
        int count = utilPanel.getComponentCount();
        for (int i = 0; i < count; i++) {
            Component c = utilPanel.getComponent(i);
            c.setBackground(bgColor);
            if (c instanceof JLabel ||
                c instanceof RoundComboBox) {
                c.setForeground(fgColor);
            }
        }
        invalidate();
        validate();
        // Reloads the table so its borders and renderer pick up the new colours.
        refresh(false);

    }

    /**
     * Sets a column's preferred width to the widest of its header and every cell as rendered, plus
     * margin on each side. E.g. a widest cell of 120 with margin 3 gives 126.
     */
    public void packColumn(JTable table, int vColIndex, int margin) {
        DefaultTableColumnModel colModel = (DefaultTableColumnModel)table.getColumnModel();
        TableColumn col = colModel.getColumn(vColIndex);
        int width = 0;

        // Get width of column header
        TableCellRenderer renderer = col.getHeaderRenderer();
        if (renderer == null) {
            renderer = table.getTableHeader().getDefaultRenderer();
        }
        Component comp =
                renderer.getTableCellRendererComponent(table, col.getHeaderValue(),
                                                       false, false, 0, 0);
        width = comp.getPreferredSize().width;


        // Get maximum width of column data
        for (int r = 0; r < table.getRowCount(); r++) {
            // Uses the table's own renderer per cell, here MyTableCellRenderer, so padding spaces,
            // fonts and icons all count toward the width.
            renderer = table.getCellRenderer(r, vColIndex);
            comp =
                    renderer.getTableCellRendererComponent(table, table.getValueAt(r,
                                    vColIndex),
                                                           false, false, r,
                                                           vColIndex);
            width = Math.max(width, comp.getPreferredSize().width);
        }

        // Add margin
        width += 2 * margin;

        // Set the width
        col.setPreferredWidth(width);
    }

}
