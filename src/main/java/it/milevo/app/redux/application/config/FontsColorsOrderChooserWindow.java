/*
 * Configures fonts and colors for an order table preview, adding one extra color per order status
 * to the base chooser. initParameter builds a working copy of the application's status-to-color
 * table and an indexed list of status keys and labels. The combo box, the FG swatch, the status
 * color command and the preview renderer all address that list by the same index. Color edits
 * arrive through setColor, keyed by a command string, and update local fields and the preview
 * table at once. They reach the application only when confirm writes them back and reloads the
 * named window's graphics. createPrewievTable needs initParameter to have run first, because its
 * rows and header read statusDescriptions and STATUS_LABEL.
 */
package it.milevo.app.redux.application.config;

import it.milevo.app.redux.application.Application;
import it.milevo.app.redux.application.bean.BookTableGraphic;
import it.milevo.app.redux.application.bean.FontsColors;
import it.milevo.app.redux.application.bean.TableGraphics;
import it.milevo.app.redux.awt.GraphicUtil;
import it.milevo.app.redux.awt.RoundComboBox;
import it.milevo.app.redux.awt.ui.RoundBigLabelUI;
import it.milevo.app.redux.table.HeaderGradientTableCellRender;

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
import javax.swing.border.LineBorder;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableModel;

public class FontsColorsOrderChooserWindow extends FontsColorsChooserWindow
{
    protected RoundComboBox  orderStatusCombo;
    protected JLabel lblOrderStatus;
    protected JButton btnColor5;
    protected JLabel lblOSFG; 
    /**
     * Working copy mapping each status key to its Color, filled by getOrderStatusColor; edits land
     * here and reach the application only in confirm.
     */
    protected Hashtable orderStatusColor;
    /**
     * Display labels for the combo box, in the same order as the rows of statusDescriptions, so a
     * combo index is also a row index.
     */
    protected String[] description;
    /**
     * One row per status: column 0 is the key used in orderStatusColor and in the preview data,
     * column 1 its display label.
     */
    protected String[][] statusDescriptions;
    
    /**
     * Besides being the label text, this value is the command string that detachColorChooser and
     * setColor match for status colors.
     */
    protected String ORDER_STATUS_LABEL;
    /**
     * Header of the preview's status column; CellRenderer finds that column by comparing header
     * names with this text, so no other header may equal it.
     */
    protected String STATUS_LABEL;
    
    public FontsColorsOrderChooserWindow(Application application, TableGraphics tg, String tgName, String wName)
    {
        // The window name goes to the superclass before the table graphics name, the reverse of
        // this constructor's order for those two strings.
        super(application, tg, wName, null, tgName);
        String title = "";
        // Only "Order" and "OrderForex" get a prefix; any other name leaves title empty, so the
        // window title then starts with " - ".
        if(wName.equals("Order"))
          title = application.getResourceString("ordiniLabel");
        else if(wName.equals("OrderForex"))
          title = application.getResourceString("forexOrderLabel");
        setTitle(title +" - "+ application.getResourceString("FONT_AND_COLOR_LABEL"));
    }

    protected void initParameter()
    {
        super.initParameter();
        orderStatusColor = getOrderStatusColor();
        // Hashtable keys come in no defined order, so the index order is fixed here once and both
        // arrays below share it.
        Enumeration keys = orderStatusColor.keys();
        description = new String[orderStatusColor.size()];
        statusDescriptions = new String[orderStatusColor.size()][2];
        for(int i=0; keys.hasMoreElements();i++) {
            String xmlKey = (String)keys.nextElement();
            String desc = application.getResourceString("ID_OS_"+xmlKey);
            // A missing resource falls back to the raw key: a key X with no ID_OS_X entry shows as
            // X.
            description[i] = (desc!=null?desc:xmlKey);
            statusDescriptions[i][0] = xmlKey;
            statusDescriptions[i][1] = description[i];
        }
        
        STATUS_LABEL = application.getResourceString("STATUS_LABEL");
        ORDER_STATUS_LABEL = application.getResourceString("ORDER_STATUS_LABEL");
        
        lblOrderStatus = new JLabel(ORDER_STATUS_LABEL);
        lblOrderStatus.setForeground(fg);
        lblOrderStatus.setFont(bold);
        
        lblOSFG = new JLabel(" FG ");
        lblOSFG.setOpaque(true);
        // Shows the first status's color, matching the combo's initial selection; an empty status
        // table would fail here with an index error.
        lblOSFG.setBackground((Color)orderStatusColor.get(statusDescriptions[0][0]));        
        RoundBigLabelUI uiLblOSFG = new RoundBigLabelUI(darkWhite);
        lblOSFG.setUI(uiLblOSFG);
        lblOSFG.setForeground(checkColor(lblOSFG.getBackground()));
        lblOSFG.setFont(font);        
        lblOSFG.setSize(new Dimension(30,25));
        lblOSFG.setPreferredSize(new Dimension(30,25));
        
        ImageIcon image = application.getImage("coloriOff");
        btnColor5 = new JButton(image);
        btnColor5.setMargin(new Insets(0,0,0,0));
        btnColor5.setBorder(BorderFactory.createEmptyBorder());
        // The listener is tagged with ORDER_STATUS_LABEL, the command that detachColorChooser and
        // setColor handle for status colors.
        btnColor5.addActionListener(new ActionColorListener(ORDER_STATUS_LABEL));

        orderStatusCombo = new RoundComboBox(description, bg1);
        orderStatusCombo.setFont(font);
        // Keeps the combo's natural width plus 3 pixels but fixes its height at 17.
        orderStatusCombo.setPreferredSize(new Dimension(orderStatusCombo.getPreferredSize().width+3,17));
        orderStatusCombo.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // The selected index is also the statusDescriptions row, because both arrays were
                // filled in the same loop.
                int i = orderStatusCombo.getSelectedIndex();
                lblOSFG.setBackground((Color)orderStatusColor.get(statusDescriptions[i][0]));
                lblOSFG.setForeground(checkColor(lblOSFG.getBackground()));
            }
        });
    }

    protected JPanel createGraphicPanel()
    {
        // The inherited panel stays on top, and the status row built below is placed under it.
        JPanel basePanel = super.createGraphicPanel();
        
        JPanel panel = GraphicUtil.createPanelWithInsets(new Insets(2,2,2,2));
        GridBagLayout gbl = new GridBagLayout();
        GridBagConstraints gbc = new GridBagConstraints();
        panel.setLayout(gbl);
        panel.setBackground(bg1);
        // Double border: an outer line in the first configured line color around an inner line in
        // the second.
        panel.setBorder(BorderFactory.createCompoundBorder(new LineBorder(application.getConfLine1Color(), 1), new LineBorder(application.getConfLine2Color(), 1)));

        JPanel pStatusFG = createColorsButtonPanel(lblOSFG, btnColor5);
        gbc.fill = GridBagConstraints.NONE;
        gbc.weightx = 0;
        gbc.anchor = GridBagConstraints.WEST;
        
        gbc.insets = new Insets(3,1,3,0);
        GraphicUtil.gblAdd(panel, orderStatusCombo, gbc, 0, 0, 1, 1);
        // Left inset that puts the swatch at a fixed column whatever the combo width: with wMax 80
        // and a 120-pixel combo the inset is 66, and 1 + 120 + 66 = 187, which is 107 + wMax for
        // any combo width.
        int statusLeft = 106+wMax-orderStatusCombo.getPreferredSize().width;
        gbc.insets = new Insets(3,statusLeft,3,3);
        GraphicUtil.gblAdd(panel, pStatusFG, gbc, 1, 0, 1, 1);
        gbc.weightx = 1;
        // An empty label with weight 1 takes the spare width, so the combo and swatch stay at the
        // left.
        GraphicUtil.gblAdd(panel, new JLabel(""), gbc, 2, 0, 1, 1);
        
        JPanel statusPanel = GraphicUtil.createPanelWithInsets(new Insets(0,5,2,5));
        statusPanel.setLayout(new BorderLayout(0,0));
        statusPanel.setBackground(background);
        statusPanel.add(BorderLayout.NORTH, lblOrderStatus);
        statusPanel.add(BorderLayout.CENTER, panel);
        
        JPanel graphicPanel = GraphicUtil.createPanelWithInsets(new Insets(0,0,0,0));
        graphicPanel.setLayout(new BorderLayout(0,0));
        graphicPanel.setBackground(background);
        graphicPanel.add(BorderLayout.CENTER, basePanel);
        graphicPanel.add(BorderLayout.SOUTH, statusPanel);
        
        return graphicPanel;
    }
    
    public void detachColorChooser(String comand)
    {
        Color color;
        // Each branch picks the current color for the command, so the chooser opens showing it; an
        // unknown command opens with white.
        if(comand.equals(CONTENT_BG_LABEL)) color = localBgColor;
        else if(comand.equals(CONTENT_FG_LABEL))  color = localFgColor;
        else if(comand.equals(HEADER_BG_LABEL)) color = localHBgColor;
        else if(comand.equals(HEADER_FG_LABEL)) color = localHFgColor;
        else if(comand.equals(ODD_FG_LABEL))  color = localOddFgColor;
        else if(comand.equals(ORDER_STATUS_LABEL)) {
          int index = orderStatusCombo.getSelectedIndex(); 
          // For the status command, the starting color is that of the status now selected in the
          // combo.
          color = (Color)orderStatusColor.get(statusDescriptions[index][0]);
        }
        else if(comand.equals(ODD_BG_LABEL))  color = localBgOddColor;
        else color=Color.white;
        
        showColorChooser(comand, color);
    }
    
    public void setColor(Color color, String comand)  
    {
        // Routes by command string; a command that matches no branch changes nothing.
        if(comand.equals("SetDefaultLayout")) {
            super.setColor(color, comand);
        }
        else if(comand.equals(CONTENT_BG_LABEL))
        { 
            localBgColor = color;
            table.setBackground(color);
            lblEven.setBackground(color);
            lblEven.setForeground(checkColor(color));
        }
        else if(comand.equals(ODD_BG_LABEL))
        { 
            localBgOddColor = color;
            // The table background stays the even-row color; odd rows get their color from
            // CellRenderer, which reads localBgOddColor on each paint.
            table.setBackground(localBgColor);
            lblOdd.setBackground(color);
            lblOdd.setForeground(checkColor(color));
        }
        else if(comand.equals(CONTENT_FG_LABEL))
        { 
            localFgColor = color;
            table.setForeground(color);
            lblFG.setBackground(color);
            lblFG.setForeground(checkColor(color));
        }
        else if(comand.equals(ODD_FG_LABEL))
        { 
            localOddFgColor = color;
            table.setForeground(color);
            lblOddFG.setBackground(color);
            lblOddFG.setForeground(checkColor(color));
        }
        else if(comand.equals(HEADER_BG_LABEL)) 
        { 
            localHBgColor = color;
            // The middle header color is the chosen color made brighter three times, and it is
            // what confirm saves as the middle header background.
            localMiddleHBgColor = color.brighter().brighter().brighter();
            table.getTableHeader().setDefaultRenderer(new HeaderGradientTableCellRender(0, background, color.brighter().brighter().brighter()));
            table.getTableHeader().setBackground(color);
            table.setGridColor(color);
            lblHBG.setBackground(color);
            lblHBG.setForeground(checkColor(color));
        }
        else if(comand.equals(HEADER_FG_LABEL)) 
        { 
            localHFgColor = color;
            table.getTableHeader().setForeground(color);
            lblHFG.setBackground(color);
            lblHFG.setForeground(checkColor(color));
        }
        
        else if(comand.equals(ORDER_STATUS_LABEL))
        {
            lblOSFG.setBackground(color);
            lblOSFG.setForeground(checkColor(color));
            int index = orderStatusCombo.getSelectedIndex();
            // Stores the color under the selected status key in the working copy only; repaint
            // lets CellRenderer show the new color at once.
            orderStatusColor.put(statusDescriptions[index][0], color);
            table.repaint();
        }
        
        
        else if(comand.equals("Reset")) 
        {
            // Restores the values the window opened with from the init fields; the order-status
            // colors are not among the values restored here.
            localBgColor = initBgColor;
            table.setBackground(initBgColor);
            lblEven.setBackground(initBgColor);
            lblEven.setForeground(checkColor(initBgColor));
            
            localBgOddColor = initBgOddColor;
            lblOdd.setBackground(initBgOddColor);
            lblOdd.setForeground(checkColor(initBgOddColor));
            
            localFgColor = initFgColor;
            localOddFgColor = initOddFgColor;
            
            table.setForeground(initFgColor);
            lblFG.setBackground(initFgColor);
            lblFG.setForeground(checkColor(initFgColor));
            
            lblOddFG.setBackground(initOddFgColor);
            lblOddFG.setForeground(checkColor(initOddFgColor));
            
            localHBgColor = initHBgColor;            
            localMiddleHBgColor = initMiddleHBgColor;
            table.getTableHeader().setDefaultRenderer(new HeaderGradientTableCellRender(0, background, initMiddleHBgColor));
            table.getTableHeader().setBackground(initHBgColor);
            table.setGridColor(initHBgColor);
            lblHBG.setBackground(initHBgColor);
            lblHBG.setForeground(checkColor(initHBgColor));
            
            localHFgColor = initHFgColor;            
            table.getTableHeader().setForeground(initHFgColor);
            lblHFG.setBackground(initHFgColor);
            lblHFG.setForeground(checkColor(initHFgColor));
        
            bookBg = initBookBg;
        }
        else if(comand.equals("ResetDefault")) 
        {
            // Takes the default table graphics registered under this window's name in the
            // application's default fonts and colors.
            TableGraphics defaultTableGraphics = application.getDefaultFontsColors().getTableGraphic(windowName);
            
            localBgColor = defaultTableGraphics.getCBG();
            table.setBackground(localBgColor);
            lblEven.setBackground(localBgColor);
            lblEven.setForeground(checkColor(localBgColor));
            
            localBgOddColor = defaultTableGraphics.getOddBG();
            lblOdd.setBackground(localBgOddColor);
            lblOdd.setForeground(checkColor(localBgOddColor));
            
            localFgColor = defaultTableGraphics.getCFG();
            table.setForeground(localFgColor);
            lblFG.setBackground(localFgColor);
            lblFG.setForeground(checkColor(localFgColor));
            
            localOddFgColor = defaultTableGraphics.getOddFG();
            lblOddFG.setBackground(localOddFgColor);
            lblOddFG.setForeground(checkColor(localOddFgColor));
            
            localHBgColor = defaultTableGraphics.getHBG();            
            localMiddleHBgColor = defaultTableGraphics.getMiddleHBG();            
            table.getTableHeader().setDefaultRenderer(new HeaderGradientTableCellRender(0, localHBgColor, localMiddleHBgColor));
            table.getTableHeader().setBackground(localHBgColor); 
            table.setGridColor(localHBgColor);
            lblHBG.setBackground(localHBgColor);
            lblHBG.setForeground(checkColor(localHBgColor));
            
            localHFgColor = defaultTableGraphics.getHFG();            
            table.getTableHeader().setForeground(localHFgColor);
            lblHFG.setBackground(localHFgColor);
            lblHFG.setForeground(checkColor(localHFgColor));
            
            // The book background comes from the default "Book" entry, which this code casts to
            // BookTableGraphic.
            bookBg = ((BookTableGraphic)application.getDefaultFontsColors().getTableGraphic("Book")).getCBG();
        }
    }    

    protected void createPrewievTable()
    {
        // Ten sample rows whose last column holds a status key, so statusDescriptions needs at
        // least ten rows; with fewer, this initializer throws an index error.
        Object data[][] = {
            {"FIA.MI", "2", "10.5", "11:30", statusDescriptions[0][0]},
            {"TIT.MI", "5", "10.5", "11:30", statusDescriptions[1][0]},
            {"OLIV.MI", "1", "10.5", "11:30", statusDescriptions[2][0]},
            {"GASI.MI", "3", "10.5", "11:30", statusDescriptions[3][0]},
            {"FIA.MI", "3", "10.5", "11:30", statusDescriptions[4][0]},
            {"GASI.MI", "2", "10.5", "11:30", statusDescriptions[5][0]},
            {"OLIV.MI", "3", "10.5", "11:30", statusDescriptions[6][0]},
            {"GASI.MI", "3", "10.5", "11:30", statusDescriptions[7][0]},
            {"FIA.MI", "2", "10.5", "11:30", statusDescriptions[8][0]},
            {"TIT.MI", "5", "10.5", "11:30", statusDescriptions[9][0]}
        };
        
        final Object names[] = { application.getResourceString("RIC_LABEL"), application.getResourceString("QTA_LABEL"), application.getResourceString("PZO_LABEL"), application.getResourceString("TIME_LABEL"), STATUS_LABEL};
        
        // Read-only model: no cell is editable and setValueAt ignores its value; every column
        // reports String, so the String renderer set below covers all cells.
        TableModel tableModel = new AbstractTableModel() {

            public String getColumnName(int column) { return names[column].toString(); }
            public int getRowCount() { return data.length; }
            public int getColumnCount() { return names.length; }
            public Object getValueAt(int row, int col) { return data[row][col]; }
            public boolean isCellEditable(int row, int column) { return false; }
            public void setValueAt(Object value, int row, int col) { }
            public Class getColumnClass(int column) { return String.class ;}
        };

        table = new JTable(tableModel);
        table.setBackground(localBgColor);
        table.setForeground(localFgColor);
        table.setFont(localCFont);
        table.getTableHeader().setDefaultRenderer(new HeaderGradientTableCellRender(0, background, initMiddleHBgColor));
        table.getTableHeader().setBackground(localHBgColor);        
        table.getTableHeader().setForeground(localHFgColor);        
        table.getTableHeader().setFont(initHFont);
        table.getTableHeader().setBorder(BorderFactory.createMatteBorder(1,1,0,1,Color.white));
        table.setGridColor(localHBgColor);  
        table.setBorder(BorderFactory.createLineBorder(application.getConfLine2Color()));
        // CellRenderer reads row and status colors from the local fields on every paint, so later
        // setColor calls show after a repaint.
        table.setDefaultRenderer(String.class, new CellRenderer());        
    }    
    
    protected void confirm()
    {
        // The status table and every table graphics value are written first; reloadGraphic runs
        // last, so the window it reloads sees all of them.
        setOrderStatusColor(orderStatusColor);
        tableGraphics.setCBG(localBgColor);
        tableGraphics.setOddBG(localBgOddColor);
        tableGraphics.setCFG(localFgColor);
        tableGraphics.setOddFG(localOddFgColor);
        tableGraphics.setHBG(localHBgColor);
        tableGraphics.setMiddleHBG(localMiddleHBgColor);
        tableGraphics.setHFG(localHFgColor);        
        tableGraphics.setCFont(localCFont);
        tableGraphics.setHFont(localHFont);
        application.reloadGraphic(windowName, null);
    }
    
    /**
     * Paints preview cells: row parity picks background and text colors, and the status column
     * shows each key's color and localized label.
     */
    public class CellRenderer extends DefaultTableCellRenderer
    {
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) 
        {
            if(isSelected)
            {
                super.setForeground(table.getSelectionForeground());
                super.setBackground(table.getSelectionBackground());
            }
            
            
            // The header name is read through the model index, so the status column is still found
            // if the columns are reordered.
            int visCol = table.convertColumnIndexToModel(column);
            if (table.getModel().getColumnName(visCol).equals(STATUS_LABEL)) {
                setBackground(getRowBackground(row));
                // Here value is a status key, such as the first row's statusDescriptions[0][0]; it
                // selects the text color and is then replaced by its ID_OS_ label for display.
                Color statusColor = (Color)orderStatusColor.get(value);
                setForeground((Color)orderStatusColor.get(value));
                value = application.getResourceString("ID_OS_"+value); 
            }
            else {
                setBackground(getRowBackground(row));
                // Odd rows use the odd text color and even rows the normal one: row 3 gives 3 % 2
                // == 1, so it uses localOddFgColor.
                if(row % 2 == 1) setForeground(localOddFgColor);
                else setForeground(localFgColor);
            }
            
            setFont(table.getFont());
            
            // The focus border comes from the look and feel; the focus colors apply only to
            // editable cells, and this model has none.
            if (hasFocus) {
                setBorder( UIManager.getBorder("Table.focusCellHighlightBorder") );
                if (table.isCellEditable(row, column)) {
                    super.setForeground( UIManager.getColor("Table.focusCellForeground") );
                    super.setBackground( UIManager.getColor("Table.focusCellBackground") );
                }
            } else {
                setBorder(noFocusBorder);
            }
            
            // The cast needs value to be a String, either the model's text or the resource label
            // put in its place above.
            setText((String)value);
            return this;
        }

        protected Color getRowBackground (int row ) {
            // Rows 1, 3 and 5 take the odd background; rows 0, 2 and 4 take the normal one.
            if( row%2 == 1) return localBgOddColor;
            return localBgColor;
        }
    }   
    
    /**
     * Builds a separate table so that edits in this window leave the application's table unchanged
     * until confirm; each Color is rebuilt from getRGB with the one-argument constructor, which
     * makes it fully opaque.
     */
    public Hashtable getOrderStatusColor()
    {
        FontsColors fc = application.getFontsColors();
        Hashtable originalHt = fc.getOrderStatusColor();
        Hashtable newHt = new Hashtable();
        Enumeration keys = originalHt.keys();
        for(;keys.hasMoreElements();) {
            String key = (String)keys.nextElement();
            newHt.put(new String(key), new Color(((Color)originalHt.get(key)).getRGB()));
        }
        return newHt;
    }
    
    public void setOrderStatusColor(Hashtable orderStatusColor)
    {
        // Hands the working status table to the application's FontsColors.
        application.getFontsColors().setOrderStatusColors(orderStatusColor);
    }
    
    /**
     * One null for each of the constructor's four parameters.
     */
    public static Object[] getDefaultParameters() { return (new Object[] { null, null, null, null}); }
    
    /**
     * The constructor's parameter types, in the order the public constructor declares them.
     */
    public static Class[] getConstructorParamClasses() { return new Class[] { Application.class , TableGraphics.class, String.class, String.class}; }
}
