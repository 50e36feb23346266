/*
 * Shows the user's name, a read-only table of their cash, stock and forex accounts and, when there
 * is one, delegate information, in an internal window. The constructor reads colors, font and
 * account data from the Application and its UserManager. It then nests the name panel and table
 * panel in panel1, puts panel1 and the optional delegate panel in panel2, puts panel2 in panel3,
 * and packs. The inner table model flattens the three account sources into one row sequence, with
 * a header row before each group, and the inner renderer draws those header rows bold on bg1.
 * reloadLayout re-reads the colors and applies them to the components already built.
 */
package it.milevo.app.redux.application;

import it.milevo.app.redux.application.bean.WindowInfo;
import it.milevo.app.redux.application.manager.UserManager;
import it.milevo.app.redux.awt.GraphicUtil;
import it.milevo.app.redux.data.ArrayTableData;
import it.milevo.app.redux.data.DataI;
import it.milevo.app.redux.table.HeaderGradientTableCellRender;
import it.milevo.app.redux.table.HeaderTableCellRenderer;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableModel;

public class ClientAnagWindow extends InternalWindow
{

    /**
     * Row data read by the table model: field 0 is the account number, field 1 a type id looked up
     * as a resource key, and field 2 the value shown in the currency column.
     */
    protected ArrayTableData cashAccountsInfo;
    protected ArrayTableData stockAccountsInfo;
    protected UserManager userManager;
    /**
     * Account numbers listed under the forex header; when null or empty, the model leaves out the
     * whole forex group, header included.
     */
    protected String[] forexAccounts;
    protected static final String EMPTY_VALUE = " - ";

    protected JTable tAccountInfo;
    private Color deskColor;
    private Color bgColor;
    private Color bg1;
    private Color bg2;
    private Color fgColor;
    /**
     * Colors for ordinary (non-header) table rows, read by the renderer each time it paints.
     */
    private Color bgConfColor;
    private Color fgConfColor;
    private Font font;

    protected JLabel nameLbl;
    protected JLabel deleationLbl;
    protected JPanel namePanel;
    protected JPanel deleationPanel;
    protected JPanel panel1;
    protected JPanel panel2;
    protected JPanel panel3;
    protected JPanel panel;

    public ClientAnagWindow(Application application)
    {
        super(application, "ClientAnag", "", application.getResourceString("anagraficaLabel"), true, true, false, true);
        deskColor = application.getDesk2BackgroundColor();
        bgColor = application.getBackgroundColor();
        bg1 = application.getBackground1Color();
        bg2 = application.getBackground2Color();
        fgColor = application.getForegroundColor();
        bgConfColor = application.getConfBackgroundColor();
        fgConfColor = application.getConfForegroundColor();
        font = application.getDefaultFont();
        userManager = application.getUserManager();
        // The model is built from these references and registers no listeners, so the table
        // receives no change events after construction.
        cashAccountsInfo = userManager.getCashMultiAccounts();
        stockAccountsInfo = userManager.getStockMultiAccounts();
        forexAccounts = application.getUserManager().getForexAccounts();
        // set panel name
        Font nameFont;
        nameLbl = new JLabel(userManager.getName() + " " + userManager.getLastName());
        nameLbl.setBackground(bgColor);
        nameLbl.setForeground(fgColor);
        // Bold variant of the default font, reused below for the delegate title label.
        nameFont = new Font(font.getName(), Font.BOLD, font.getSize());
        nameLbl.setFont(nameFont);
        namePanel = GraphicUtil.createPanelWithInsets(new Insets(3, 2, 3, 0));
        namePanel.setBackground(bgColor);
        GridBagLayout gbl = new GridBagLayout();
        GridBagConstraints gbc = new GridBagConstraints();
        namePanel.setLayout(gbl);
        gbc.weightx = 0.0;
        gbc.anchor = GridBagConstraints.WEST;
        GraphicUtil.gblAdd(namePanel, nameLbl, gbc, 0, 0, 1, 1);
        // The empty label with weight 1.0 takes the spare horizontal space, which keeps the name
        // label at its natural width against the west edge.
        gbc.weightx = 1.0;
        GraphicUtil.gblAdd(namePanel, new JLabel(""), gbc, 0, 1, 1, 1);

        panel1 = GraphicUtil.createPanelWithInsets(new Insets(0, 0, 0, 0));
        panel1.setBackground(bgColor);
        panel1.setLayout(new BorderLayout(0, 0));
        panel1.add(BorderLayout.NORTH, namePanel);
        // Must come after the account fields above are set, because the table model reads them,
        // including forexAccounts, while it is being built.
        panel1.add(BorderLayout.CENTER, createAccountInfoTable());
        // set panel delegati
        deleationLbl = new JLabel(application.getResourceString("delegatiLabel"));
        deleationLbl.setBackground(bgColor);
        deleationLbl.setForeground(fgColor);
        deleationLbl.setFont(nameFont);
        deleationPanel = GraphicUtil.createPanelWithInsets(new Insets(3, 2, 3, 0));
        deleationPanel.setBackground(bgColor);
        GridBagLayout gbl2 = new GridBagLayout();
        GridBagConstraints gbc2 = new GridBagConstraints();
        deleationPanel.setLayout(gbl2);
        gbc2.weightx = 0.0;
        gbc2.anchor = GridBagConstraints.WEST;
        GraphicUtil.gblAdd(deleationPanel, deleationLbl, gbc2, 0, 0, 1, 1);
        gbc2.weightx = 1.0;
        String infoDelegato = userManager.getInfoDelegato();
        // The field is reassigned here, so after construction deleationLbl refers to the label
        // holding the delegate info, not the title label.
        deleationLbl = new JLabel(infoDelegato);
        deleationLbl.setBackground(bgColor);
        deleationLbl.setForeground(fgColor);
        GraphicUtil.gblAdd(deleationPanel, deleationLbl, gbc2, 0, 1, 1, 1);
        gbc2.weightx = 2.0;
        GraphicUtil.gblAdd(deleationPanel, new JLabel(""), gbc2, 0, 1, 1, 1);
        // metto tutti i pannelli nella finestra senza border
        panel2 = GraphicUtil.createPanelWithInsets(new Insets(0, 0, 0, 0));
        panel2.setLayout(new BorderLayout(0, 0));
        panel2.setBackground(bgColor);
        panel2.add(BorderLayout.NORTH, panel1);
        // The delegate panel is always built but only added when there is non-empty delegate info;
        // otherwise panel1 alone fills panel2.
        if (infoDelegato != null && infoDelegato.length() > 0)
        {
            panel2.add(BorderLayout.CENTER, deleationPanel);
        }
        panel3 = GraphicUtil.createPanelWithInsets(new Insets(0, 0, 0, 0));
        panel3.setLayout(new BorderLayout(0, 0));
        panel3.setBackground(bgColor);
        panel3.add(BorderLayout.CENTER, panel2);

        this.getContentPane().add(panel3);
        // Sizes the window to the preferred sizes of the nested panels and the table, since no
        // explicit size is set.
        this.pack();
    }

    /**
     * Also sets the tAccountInfo and panel fields that reloadLayout later reuses. The table is not
     * in a scroll pane, so its header is placed manually above it.
     */
    public JPanel createAccountInfoTable()
    {
        AnagClientTableModel tableModel = new AnagClientTableModel(cashAccountsInfo, stockAccountsInfo);
        tAccountInfo = new JTable(tableModel);
        // Header row indices that the renderer draws in bold. With no forex accounts, the forex
        // index equals the row count, so it never matches a displayed row.
        int[] spanIndeces = {tableModel.getCashHeaderRowIndex(), tableModel.getStockHeaderRowIndex(), tableModel.getForexHeaderRowIndex()};
        Font bold = new Font(font.getName(), Font.BOLD, font.getSize());
        // The model reports String for every column, so all cells go through this renderer.
        tAccountInfo.setDefaultRenderer(
                String.class, new AnagClientTableCellRenderer(spanIndeces, bold, font));
        tAccountInfo.setDefaultRenderer(Number.class,
                new AnagClientTableCellRenderer(spanIndeces, bold, tAccountInfo.getFont()));
        // Fixed widths for the type, number and currency columns; resizing and reordering are
        // turned off below, so they stay as set.
        tAccountInfo.getColumnModel().getColumn(0).setPreferredWidth(118);
        tAccountInfo.getColumnModel().getColumn(1).setPreferredWidth(75);
        tAccountInfo.getColumnModel().getColumn(2).setPreferredWidth(50);
        HeaderTableCellRenderer render = new HeaderGradientTableCellRender(0, deskColor, bg2);
        tAccountInfo.getTableHeader().setDefaultRenderer(render);
        tAccountInfo.getTableHeader().setBackground(deskColor);
        tAccountInfo.getTableHeader().setForeground(fgColor);
        tAccountInfo.getTableHeader().setReorderingAllowed(false);
        tAccountInfo.getTableHeader().setResizingAllowed(false);
        tAccountInfo.getTableHeader().setFont(font);
        tAccountInfo.getTableHeader().setBorder(BorderFactory.createMatteBorder(1, 0, 1, 0, deskColor));
        // Six pixels above the font size leaves room for text with some padding in each row.
        tAccountInfo.setRowHeight(font.getSize() + 6);
        tAccountInfo.setGridColor(bg1);
        panel = GraphicUtil.createPanelWithInsets(new Insets(0, 0, 0, 0));
        panel.setLayout(new BorderLayout(0, 0));
        panel.setBackground(bgColor);
        panel.add(BorderLayout.CENTER, tAccountInfo);
        panel.add(BorderLayout.NORTH, tAccountInfo.getTableHeader());

        return panel;
    }

    /**
     * Left empty, so calls to maximize this window have no effect.
     */
    public void setMaximum(boolean b)
    {
    }

    public void onClose()
    {
        this.removeListeners(this);
    }

    /**
     * One null element, lining up with the single Application parameter listed by
     * getConstructorParamClasses.
     */
    public static Object[] getDefaultParameters()
    {
        return new Object[]{null};
    }

    public static Class[] getConstructorParamClasses()
    {
        return new Class[]{Application.class};
    }

    public static Object[] getSavedParameters(WindowInfo windowInfo, Application appl)
    {
        // The saved window info is not used; the window is rebuilt from the application alone.
        return new Object[]{appl};
    }

    public String getHelpName()
    {
        return "menu_viste.htm";
    }

    public void setHighlighterEnabled(boolean flag, boolean mono)
    {
    }

    /*  TABLE MODEL */
    public class AnagClientTableModel implements TableModel
    {
        /**
         * Layout, for 2 cash, 3 stock and 1 forex account: row 0 is the cash header, rows 1–2
         * cash, row 3 the stock header, rows 4–6 stock, row 7 the forex header and row 8 forex,
         * for 9 rows in all.
         */
        protected ArrayTableData cashData;
        protected ArrayTableData stockData;
        protected int rowCount;
        protected int cashHeaderRowIndex;
        protected int stockHeaderRowIndex;
        protected int forexHeaderRowIndex;

        /**
         * Counts come from the data sizes plus one header row per group. The forex group is added
         * only when the outer forexAccounts field is non-empty: 2 extra rows without it, 3 with
         * it.
         */
        public AnagClientTableModel(ArrayTableData cashAccounts, ArrayTableData stockAccount)
        {
            cashData = cashAccounts;
            stockData = stockAccount;
            if (forexAccounts == null || forexAccounts.length == 0)
                rowCount = cashData.getRowCount() + stockData.getRowCount() + 2;
            else
                rowCount = cashData.getRowCount() + stockData.getRowCount() + forexAccounts.length + 3;
            cashHeaderRowIndex = 0;
            stockHeaderRowIndex = cashData.getRowCount() + 1;
            forexHeaderRowIndex = cashData.getRowCount() + stockData.getRowCount() + 2;
        }

        public int getCashHeaderRowIndex()
        {
            return cashHeaderRowIndex;
        }

        public int getStockHeaderRowIndex()
        {
            return stockHeaderRowIndex;
        }

        public int getForexHeaderRowIndex()
        {
            return forexHeaderRowIndex;
        }

        public int getRowCount()
        {
            return rowCount;
        }

        /**
         * Column 0 shows the type label, column 1 the number label, and any other index the
         * currency label.
         */
        public String getColumnName(int columnIndex)
        {
            if (columnIndex == 0)
                return application.getResourceString("ACCOUNT_TYPE_LABEL");
            else if (columnIndex == 1)
                return application.getResourceString("ACCOUNT_NUM_LABEL");
            return application.getResourceString("CC_currency");
        }

        public int getColumnCount()
        {
            return 3;
        }

        public Class getColumnClass(int columnIndex)
        {
            return String.class;
        }

        public Object getValueAt(int rowIndex, int columnIndex)
        {
            // Header rows show a dash-prefixed label in column 0 and empty strings elsewhere.
            if (rowIndex == cashHeaderRowIndex)
            {
                if (columnIndex == 0)
                    return "- " + application.getResourceString("CONTO_CORRENTE_LABEL");
                else
                    return "";
            }
            else if (rowIndex == stockHeaderRowIndex)
            {
                if (columnIndex == 0)
                    return "- " + application.getResourceString("CONTO_TITOLI_LABEL");
                else
                    return "";
            }
            DataI data = null;
            if (rowIndex < stockHeaderRowIndex)
            {
                // Cash rows start one after the cash header at row 0, so row 1 maps to data row 0.
                data = cashData.getRowData(rowIndex - 1);
            }
            else if (rowIndex == forexHeaderRowIndex)
            {
                if (columnIndex == 0)
                    return "- " + application.getResourceString("CONTO_FOREX_LABEL");
                else
                    return "";
            }
            else if (rowIndex < forexHeaderRowIndex)
            {
                // Stock rows are offset by their header; with 2 cash rows, row 4 maps to stock
                // data row 4 − 3 − 1 = 0.
                data = stockData.getRowData(rowIndex - stockHeaderRowIndex - 1);
            }
            if (rowIndex < forexHeaderRowIndex)
            {
                if (columnIndex == 0)
                {
                    String id = (String) data.getFieldValue(1);
                    String description = application.getResourceString(id);
                    // Falls back to the raw id when the resource lookup returns null.
                    return (description == null ? id : description);
                }
                else if (columnIndex == 1)
                {
                    String s = (String) data.getFieldValue(0);
                    // Stock rows show only the last seven characters, prefixed by "00". For
                    // example, "123456789012" becomes "006789012". Stock account numbers must
                    // therefore be at least seven characters long.
                    if (rowIndex > stockHeaderRowIndex)
                    {
                        String subs = s.substring(s.length() - 7, s.length());
                        return "00" + subs;
                    }
                    else
                        return s;
                }
                return data.getFieldValue(2);
            }
            else
            {
                if (columnIndex == 0)
                {
                    // Forex rows use a fixed type and a fixed currency ("EUR"), and the account
                    // number comes from forexAccounts, offset past the forex header.
                    return "Forex";
                }
                else if (columnIndex == 1)
                {
                    return forexAccounts[rowIndex - forexHeaderRowIndex - 1];
                }
                else
                {
                    return "EUR";
                }
            }
        }

        /**
         * The model is read-only: edits are ignored and no cell is editable.
         */
        public void setValueAt(Object aValue, int rowIndex, int columnIndex)
        {
        }

        public boolean isCellEditable(int rowIndex, int columnIndex)
        {
            return false;
        }

        /**
         * Listeners are not recorded, so the model never signals changes and the table keeps the
         * rows it had at creation.
         */
        public void addTableModelListener(TableModelListener l)
        {
        }

        public void removeTableModelListener(TableModelListener l)
        {
        }
    }
    /* end  TABLE MODEL */

    /* RENDERER */
    public class AnagClientTableCellRenderer extends DefaultTableCellRenderer
    {
        protected int[] spanIndeces;
        protected Font spanFont;

        /**
         * The third font argument is not stored; ordinary rows use the window's font field
         * instead.
         */
        public AnagClientTableCellRenderer(int[] spanRow, Font boldFont, Font font)
        {
            spanIndeces = spanRow;
            spanFont = boldFont;
            this.setHorizontalAlignment(DefaultTableCellRenderer.LEFT);
        }

        /**
         * One renderer instance paints every cell, so each call sets background, foreground, font
         * and border again, to keep one cell's style from carrying over to the next. Selection and
         * focus are ignored, so selected rows look the same as unselected ones.
         */
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
        {
            boolean isSpanRow = false;
            for (int i = 0; i < spanIndeces.length && !isSpanRow; i++)
                if (spanIndeces[i] == row)
                    isSpanRow = true;
            if (isSpanRow)
            {
                this.setBackground(bg1);
                this.setForeground(fgColor);
                this.setFont(spanFont);
            }
            else
            {
                this.setBackground(bgConfColor);
                this.setForeground(fgConfColor);
                this.setFont(font);
            }
            this.setBorder(BorderFactory.createEmptyBorder());
            this.setValue(value);
            return this;
        }

        protected void setValue(Object value)
        {
            // A null value becomes empty text. Other values get a leading space, which gives left
            // padding because the border is empty.
            if (value == null)
                this.setText("");
            else
                this.setText(" " + value.toString());
        }
    }
    /* end RENDERER */

    public void reloadLayout()
    {
        // Requires a completed constructor, since the labels, panels and table are used directly.
        // The renderers read the color fields when they paint, so updating those fields restyles
        // the cells on the next repaint.
        super.reloadLayout();
        deskColor = application.getDesk2BackgroundColor();
        bgColor = application.getBackgroundColor();
        bg1 = application.getBackground1Color();
        bg2 = application.getBackground2Color();
        bgConfColor = application.getConfBackgroundColor();
        fgColor = application.getForegroundColor();

        nameLbl.setBackground(bgColor);
        nameLbl.setForeground(fgColor);
        if (namePanel != null)
        {
            namePanel.setBackground(bgColor);
        }
        panel1.setBackground(bgColor);
        panel2.setBackground(bgColor);
        // A new header renderer is installed because the old one was created with the previous
        // colors.
        tAccountInfo.getTableHeader().setDefaultRenderer(new HeaderGradientTableCellRender(0,
                deskColor, bg2));
        tAccountInfo.getTableHeader().setBackground(deskColor);
        tAccountInfo.getTableHeader().setForeground(fgColor);
        tAccountInfo.getTableHeader().setBorder(BorderFactory.createMatteBorder(1, 0, 1, 0, deskColor));

        panel.setBackground(bgColor);
        tAccountInfo.setGridColor(bg1);
        // Marks the layout invalid and then revalidates it, so the updated components are laid out
        // again.
        this.invalidate();
        this.validate();

    }

    public void reloadGraphics()
    {
    }
}
