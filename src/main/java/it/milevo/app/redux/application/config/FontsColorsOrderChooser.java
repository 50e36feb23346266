/*
 * Extends the inherited table fonts-and-colors chooser with a color setting for each order status.
 * initParameter reads the status-to-color map from the configuration and builds parallel arrays of
 * codes and display texts, where row i matches combo index i. createGraphicPanel adds a row under
 * the inherited panel holding the status combo, a color swatch and a button. The preview table
 * shows a status column colored from the same map, and setColor changes either that map or the
 * local table colors, depending on a command string. confirm pushes a copy of the map, plus the
 * local colors and fonts, back to the configuration and then asks it to reload the window's
 * graphics.
 */
package it.milevo.app.redux.application.config;

import it.milevo.app.redux.application.bean.BookTableGraphic;
import it.milevo.app.redux.application.bean.TableGraphics;
import it.milevo.app.redux.awt.GraphicUtil;
import it.milevo.app.redux.awt.RoundComboBox;
import it.milevo.app.redux.table.HeaderTableCellRenderer;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableModel;

/**
 * Command strings such as ORDER_STATUS_LABEL are resource texts, so one string both labels a
 * control and selects the branch taken in detachColorChooser and setColor.
 */
public class FontsColorsOrderChooser extends FontsColorsChooser
{
    protected RoundComboBox orderStatusCombo;
    protected JLabel lblOrderStatus;
    protected JButton btnColor5;
    protected JLabel lblOSFG;

    /**
     * Maps each status code (String key) to its Color. The preview renderer, the swatch and
     * confirm all read this same reference, and Reset replaces it.
     */
    protected Hashtable orderStatusColor;
    /**
     * Display texts shown in the combo, in the key order the Hashtable enumeration produced. Index
     * i here is index i in statusDescriptions.
     */
    protected String[] description;
    /**
     * Row i holds the code and its display text. The combo's selected index is used directly as
     * the row, so both arrays must be filled together and never reordered.
     */
    protected String[][] statusDescriptions;
    /**
     * Resource text that serves as the label beside the combo and as the color command for order
     * statuses.
     */
    protected String ORDER_STATUS_LABEL;
    /**
     * Header text of the preview's status column. CellRenderer finds that column by comparing
     * header names with this value.
     */
    protected String STATUS_LABEL;

    /**
     * Passes wName before tgName to the parent constructor, with null between them.
     */
    public FontsColorsOrderChooser(AbstractConfigurationWindow configurationWindow, TableGraphics tg, String tgName, String wName)
    {
        super(configurationWindow, tg, wName, null, tgName);
    }

    protected void initParameter()
    {
        // Runs the parent setup before the status controls below are built from configuration,
        // background and font.
        super.initParameter();

        orderStatusColor = configuration.getOrderStatusColor();
        Enumeration keys = orderStatusColor.keys();
        // Both arrays are sized from the map. At least one status is needed, because the initial
        // swatch color reads statusDescriptions[0].
        description = new String[orderStatusColor.size()];
        statusDescriptions = new String[orderStatusColor.size()][2];
        // The index advances once per key, so each key lands in the same slot of both arrays.
        for (int i = 0; keys.hasMoreElements(); i++)
        {
            String code = (String) keys.nextElement();
            String desc = configuration.getApplication().getResourceString("ID_OS_" + code);
            // Falls back to the raw code when no resource text exists. For example, a code C with
            // no ID_OS_C entry is shown as C.
            description[i] = desc != null ? desc : code;
            statusDescriptions[i][0] = code;
            statusDescriptions[i][1] = description[i];
        }
        STATUS_LABEL = configuration.getApplication().getResourceString("STATUS_LABEL");
        ORDER_STATUS_LABEL = configuration.getApplication().getResourceString("ORDER_STATUS_LABEL");

        lblOrderStatus = new JLabel(ORDER_STATUS_LABEL);
        lblOSFG = new JLabel(" FG ");
        lblOSFG.setOpaque(true);
        lblOSFG.setBackground(background);
        lblOSFG.setFont(font);
        // Replaces the background set just above with the color of the first status, which matches
        // the first combo entry.
        lblOSFG.setBackground((Color) orderStatusColor.get(statusDescriptions[0][0]));
        lblOSFG.setMinimumSize(new Dimension(3, 3));
        lblOSFG.setBorder(BorderFactory.createLineBorder(Color.black));

        ImageIcon image = configuration.getApplication().getImage("colori");
        btnColor5 = new JButton(image);
        btnColor5.setMargin(new Insets(0, 0, 0, 0));
        btnColor5.setBorder(BorderFactory.createEmptyBorder());
        btnColor5.setBackground(background);
        // The listener receives the same command string that detachColorChooser and setColor test
        // for the order-status branch.
        btnColor5.addActionListener(new ActionColorListener(ORDER_STATUS_LABEL));

        orderStatusCombo = new RoundComboBox(description, background);
        orderStatusCombo.setFont(font);
        orderStatusCombo.setPreferredSize(new Dimension(orderStatusCombo.getPreferredSize().width + 3, 17));
        orderStatusCombo.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                // The selected index addresses statusDescriptions directly, because both arrays
                // share the same order.
                int i = orderStatusCombo.getSelectedIndex();
                lblOSFG.setBackground((Color) orderStatusColor.get(statusDescriptions[i][0]));
            }
        });
    }

    /**
     * Keeps the parent's panel in the center and places the order-status row south of it.
     */
    protected JPanel createGraphicPanel()
    {
        //panel originale
        JPanel contentPanel = super.createGraphicPanel();

        JPanel panel = GraphicUtil.createPanelWithInsets(new Insets(0, 0, 0, 0));
        GridBagLayout gbl = new GridBagLayout();
        GridBagConstraints gbc = new GridBagConstraints();
        panel.setLayout(gbl);
        panel.setBackground(background);

        // Columns are label 0, combo 1, swatch 2 and button 3. A weightx of 0 keeps them at their
        // natural size, anchored to the left.
        gbc.insets = new Insets(5, 3, 5, 2);
        gbc.fill = GridBagConstraints.NONE;
        gbc.weightx = 0.0;
        gbc.anchor = GridBagConstraints.WEST;

        GraphicUtil.gblAdd(panel, lblOrderStatus, gbc, 0, 0, 1, 1);
        // The 40-pixel right inset separates the combo from the swatch.
        gbc.insets = new Insets(5, 3, 5, 40);
        GraphicUtil.gblAdd(panel, orderStatusCombo, gbc, 1, 0, 1, 1);

        gbc.insets = new Insets(5, 3, 5, 3);
        GraphicUtil.gblAdd(panel, lblOSFG, gbc, 2, 0, 1, 1);//Color
        GraphicUtil.gblAdd(panel, btnColor5, gbc, 3, 0, 1, 1);//Color button

        // The empty filler label absorbs all extra width, which keeps the controls packed to the
        // left.
        gbc.weightx = 1.0;
        GraphicUtil.gblAdd(panel, new JLabel(""), gbc, 4, 0, 2, 1);

        ImageIcon image = configuration.getApplication().getImage("horizontalLine");
        // Draws a 2-pixel bottom rule tiled from the image.
        panel.setBorder(BorderFactory.createMatteBorder(0, 0, 2, 0, image));

        JPanel graphicPanel = GraphicUtil.createPanelWithInsets(new Insets(0, 0, 0, 0));
        graphicPanel.setLayout(new BorderLayout(0, 0));
        graphicPanel.setBackground(background);
        graphicPanel.add("Center", contentPanel);
        graphicPanel.add("South", panel);

        return graphicPanel;
    }

    /**
     * Looks up the current color for the command and opens the inherited chooser with it. Unknown
     * commands start from white.
     */
    public void detachColorChooser(String comand)
    {
        Color color;
        if (comand.equals(CONTENT_BG_LABEL))
            color = localBgColor;
        else if (comand.equals(CONTENT_FG_LABEL))
            color = localFgColor;
        else if (comand.equals(HEADER_BG_LABEL))
            color = localHBgColor;
        else if (comand.equals(HEADER_FG_LABEL))
            color = localHFgColor;
        else if (comand.equals(ODD_FG_LABEL))
            color = localOddFgColor;
        else if (comand.equals(ORDER_STATUS_LABEL))
        {
            // For statuses, the start color is the one stored for the currently selected status
            // code.
            int index = orderStatusCombo.getSelectedIndex();
            color = (Color) orderStatusColor.get(statusDescriptions[index][0]);
        }
        else if (comand.equals(ODD_BG_LABEL))
            color = localBgOddColor;
        else
            color = Color.white;
        showColorChooser(comand, color);
    }

    /**
     * Applies a chosen color to the local state and the preview according to the command. Reset
     * and ResetDefault ignore the color argument.
     */
    public void setColor(Color color, String comand)
    {
        if (comand.equals("SetDefaultLayout"))
            super.setColor(color, comand);
        else if (comand.equals(CONTENT_BG_LABEL))
        {
            localBgColor = color;
            table.setBackground(color);
            lblEven.setBackground(color);
        }
        else if (comand.equals(ODD_BG_LABEL))
        {
            localBgOddColor = color;
            // Odd rows are painted by CellRenderer from localBgOddColor, so the table background
            // stays the even-row color.
            table.setBackground(localBgColor);
            lblOdd.setBackground(color);
        }
        else if (comand.equals(CONTENT_FG_LABEL))
        {
            localFgColor = color;
            table.setForeground(color);
            lblFG.setBackground(color);
        }
        else if (comand.equals(ODD_FG_LABEL))
        {
            localOddFgColor = color;
            table.setForeground(color);
            lblOddFG.setBackground(color);
        }
        else if (comand.equals(HEADER_BG_LABEL))
        {
            localHBgColor = color;
            table.getTableHeader().setBackground(color);
            lblHBG.setBackground(color);
        }
        else if (comand.equals(HEADER_FG_LABEL))
        {
            localHFgColor = color;
            table.getTableHeader().setForeground(color);
            lblHFG.setBackground(color);
        }
        else if (comand.equals(ORDER_STATUS_LABEL))
        {
            lblOSFG.setBackground(color);
            int index = orderStatusCombo.getSelectedIndex();
            // This updates the chooser's own copy of the map. confirm() later hands a copy of it
            // to the configuration window.
            orderStatusColor.put(statusDescriptions[index][0], color);
            // The repaint makes CellRenderer read the updated map when drawing the status column.
            table.repaint();
        }
        else if (comand.equals("Reset"))
        {
            // Restores every local color from its init value and the book background from
            // initBookBg.
            localBgColor = initBgColor;
            table.setBackground(initBgColor);
            lblEven.setBackground(initBgColor);
            localBgOddColor = initBgOddColor;
            lblOdd.setBackground(initBgOddColor);
            localFgColor = initFgColor;
            localOddFgColor = initOddFgColor;
            table.setForeground(initFgColor);
            lblFG.setBackground(initFgColor);
            lblOddFG.setBackground(initOddFgColor);
            localHBgColor = initHBgColor;
            table.getTableHeader().setBackground(initHBgColor);
            lblHBG.setBackground(initHBgColor);
            localHFgColor = initHFgColor;
            table.getTableHeader().setForeground(initHFgColor);
            lblHFG.setBackground(initHFgColor);
            bookBg = initBookBg;
            // Replaces the map reference with the one the configuration returns, then resyncs the
            // swatch to the selected status.
            orderStatusColor = configuration.getOrderStatusColor();
            lblOSFG.setBackground((Color) orderStatusColor.get(statusDescriptions[orderStatusCombo.getSelectedIndex()][0]));
            table.repaint();
        }
        else if (comand.equals("ResetDefault"))
        {
            // le table graphics ottenute dai valori di default salvati nella configurazione
            TableGraphics defaultTableGraphics =
                    configuration.getApplication().getDefaultFontsColors().getTableGraphic(windowName);
            // Each local color is taken from the saved default table graphics for windowName.
            localBgColor = defaultTableGraphics.getCBG();
            table.setBackground(localBgColor);
            lblEven.setBackground(localBgColor);
            localBgOddColor = defaultTableGraphics.getOddBG();
            lblOdd.setBackground(localBgOddColor);
            localFgColor = defaultTableGraphics.getCFG();
            table.setForeground(localFgColor);
            lblFG.setBackground(localFgColor);
            localOddFgColor = defaultTableGraphics.getOddFG();
            lblOddFG.setBackground(localOddFgColor);
            localHBgColor = defaultTableGraphics.getHBG();
            table.getTableHeader().setBackground(localHBgColor);
            lblHBG.setBackground(localHBgColor);
            localHFgColor = defaultTableGraphics.getHFG();
            table.getTableHeader().setForeground(localHFgColor);
            lblHFG.setBackground(localHFgColor);


            // sfondo per il libro
            bookBg = ((BookTableGraphic) configuration.getApplication().getDefaultFontsColors().getTableGraphic("Book")).getCBG();
        }
    }

    protected void createPrewievTable()
    {
        // The sample rows use statusDescriptions[0] through [9], so the map must hold at least ten
        // status codes. Status cells hold codes, which are translated to display text at render
        // time.
        final Object[][] data = {
                {"FIA.MI", "2", "10.5", "11:30", statusDescriptions[0][0]},
                {"TIT.MI", "5", "10.5", "11:30", statusDescriptions[1][0]},
                {"OLIV.MI", "1", "10.5", "11:30", statusDescriptions[2][0]},
                {"GASI.MI", "3", "10.5", "11:30", statusDescriptions[3][0]},
                {"FIA.MI", "3", "10.5", "11:30", statusDescriptions[4][0]},
                {"GASI.MI", "2", "10.5", "11:30", statusDescriptions[5][0]},
                {"OLIV.MI", "3", "10.5", "11:30", statusDescriptions[6][0]},
                {"GASI.MI", "3", "10.5", "11:30", statusDescriptions[7][0]},
                {"FIA.MI", "2", "10.5", "11:30", statusDescriptions[8][0]},
                {"TIT.MI", "5", "10.5", "11:30", statusDescriptions[9][0]}};

        final Object[] names = {
                configuration.getApplication().getResourceString("RIC_LABEL"),
                configuration.getApplication().getResourceString("QTA_LABEL"),
                configuration.getApplication().getResourceString("PZO_LABEL"),
                configuration.getApplication().getResourceString("TIME_LABEL"),
                STATUS_LABEL
        };

        // Read-only model over the fixed arrays. setValueAt ignores its input, and every column
        // reports String, so the String renderer below handles all cells.
        TableModel tableModel = new AbstractTableModel()
        {
            public String getColumnName(int column)
            {
                return names[column].toString();
            }

            public int getRowCount()
            {
                return data.length;
            }

            public int getColumnCount()
            {
                return names.length;
            }

            public Object getValueAt(int row, int col)
            {
                return data[row][col];
            }

            public boolean isCellEditable(int row, int column)
            {
                return false;
            }

            public void setValueAt(Object value, int row, int col)
            {
            }

            public Class getColumnClass(int column)
            {
                return String.class;
            }
        };

        table = new JTable(tableModel);
        table.setBackground(localBgColor);
        table.setForeground(localFgColor);
        table.setFont(localCFont);
        table.getTableHeader().setDefaultRenderer(new HeaderTableCellRenderer(0, background));
        table.getTableHeader().setBackground(localHBgColor);
        table.getTableHeader().setForeground(localHFgColor);
        table.getTableHeader().setFont(initHFont);
        table.getTableHeader().setBorder(BorderFactory.createMatteBorder(1, 1, 0, 1, Color.white));
        table.setGridColor(background);
        table.setBorder(BorderFactory.createLineBorder(Color.white));
        // Registered for String.class, which covers every column because getColumnClass always
        // returns String.
        table.setDefaultRenderer(String.class, new CellRenderer());
    }

    protected void confirm()
    {
        // Only these two window types receive the status colors. Each gets a new Hashtable with
        // the same keys and Color objects, so later puts on this chooser's map do not change
        // theirs.
        if (configuration instanceof ForexConfigurationWindow)
            ((ForexConfigurationWindow) configuration).setOrderStatusColor(new Hashtable(orderStatusColor));
        else if (configuration instanceof ConfigurationWindow)
            ((ConfigurationWindow) configuration).setOrderStatusColor(new Hashtable(orderStatusColor));

        // Copies the local colors and fonts into the TableGraphics before the reload below reads
        // them.
        tableGraphics.setCBG(localBgColor);
        tableGraphics.setOddBG(localBgOddColor);
        tableGraphics.setCFG(localFgColor);
        tableGraphics.setOddFG(localOddFgColor);
        tableGraphics.setHBG(localHBgColor);
        tableGraphics.setHFG(localHFgColor);
        tableGraphics.setCFont(localCFont);
        tableGraphics.setHFont(localHFont);

        // The reload comes last so the window rebuilds from the values just stored.
        configuration.reloadGraphic(windowName, null);
    }

    /**
     * Paints preview cells with alternating row colors. Status cells also get the status color and
     * translated text.
     */
    public class CellRenderer extends DefaultTableCellRenderer
    {
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
        {
            if (isSelected)
            {
                super.setForeground(table.getSelectionForeground());
                super.setBackground(table.getSelectionBackground());
            }

            // The status column is found by its header text, so it still matches after the user
            // moves columns.
            int visCol = table.convertColumnIndexToModel(column);
            if (table.getModel().getColumnName(visCol).equals(STATUS_LABEL))
            {
                setBackground(getRowBackground(row));
                // Here value is a status code. It keys the color map and is then swapped for its
                // ID_OS_ resource text.
                Color statusColor = (Color) orderStatusColor.get(value);
                setForeground((Color) orderStatusColor.get(value));
                value = configuration.getApplication().getResourceString("ID_OS_" + value);
            }
            else
            {
                setBackground(getRowBackground(row));
                // For example, row 3 is odd and uses localOddFgColor, while row 2 uses
                // localFgColor.
                if (row % 2 == 1)
                    setForeground(localOddFgColor);
                else
                    setForeground(localFgColor);
            }

            setFont(table.getFont());
            if (hasFocus)
            {
                setBorder(UIManager.getBorder("Table.focusCellHighlightBorder"));
                // The model reports no editable cells, so focus only changes the border.
                if (table.isCellEditable(row, column))
                {
                    super.setForeground(UIManager.getColor("Table.focusCellForeground"));
                    super.setBackground(UIManager.getColor("Table.focusCellBackground"));
                }
            }
            else
                setBorder(noFocusBorder);
            setText((String) value);
            return this;
        }

        /**
         * Odd rows such as 1 and 3 get localBgOddColor, and even rows get localBgColor.
         */
        protected Color getRowBackground(int row)
        {
            if (row % 2 == 1)
                return localBgOddColor;
            return localBgColor;
        }
    }
}
