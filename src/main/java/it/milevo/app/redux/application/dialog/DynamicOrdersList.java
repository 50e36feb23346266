/*
 * A non-modal dialog lists the descriptions supplied by the DynamicOrdersPanel in a two-column
 * table, with an info icon in column 0 and word-wrapped text in column 1. A single click on an
 * icon cell opens a separate frame that shows an HTML page chosen by the row index. A double click
 * on a text cell, or OK with a row selected, opens a DynamicOrdersHelp dialog for that row. When
 * that dialog returns nodes, they are handed to the panel through addHelpNodes and this dialog
 * hides. The table model reads the shared decriptions and info fields, so both must be set before
 * the table is built.
 */
package it.milevo.app.redux.application.dialog;

import it.milevo.app.redux.application.Application;
import it.milevo.app.redux.application.panel.DynamicOrdersPanel;
import it.milevo.app.redux.awt.GraphicUtil;
import it.milevo.app.redux.awt.tree.OrderTreeNode;
import it.milevo.app.redux.awt.ui.GradientScrollBarUI;
import it.milevo.app.redux.table.HeaderTableCellRenderer;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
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
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.net.URL;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextPane;
import javax.swing.ListSelectionModel;
import javax.swing.UIManager;
import javax.swing.plaf.ScrollBarUI;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;

/**
 * DynamicOrdersList is a dialog popupped from <CODE> DynamicOrdersPanel</CODE> and contains dynamics order list from which you can choose to populate the dynamic orders list with helping
 * info.
 * 
 */
public class DynamicOrdersList extends JDialog
{
    protected Application application;  
    protected DynamicOrdersPanel dynamicOrderPanel;  
    /**
     * Alternating row backgrounds, both derived from the application background: even rows use
     * bgColor and odd rows use bgColor2.
     */
    protected Color bgColor;
    protected Color bgColor2;
    protected Color fgColor;
    /**
     * Base font for the dialog; the table uses it two points larger and sizes its rows at its size
     * plus 8.
     */
    protected Font df;
    /**
     * Icon returned by the model for every row of column 0; the local JLabel named info in the
     * constructor is a different object.
     */
    protected ImageIcon info;
    protected JTable selectionTable;
    /**
     * Documentation frame from the most recent icon click, or null before any click; each new
     * click replaces it.
     */
    protected JFrame frameDoc;
    /**
     * One table row per element; the array length is the model's row count.
     */
    protected String[] decriptions;

public DynamicOrdersList(Application appl, DynamicOrdersPanel window)
  {
    // Owned by the application's external frame and non-modal (false); the title given here is
    // later replaced by the DYNAMIC_LIST_LABEL resource.
    super(appl.getExternalFrame(), "Aiuto alla compilazione", false);
    
    application = appl;
    dynamicOrderPanel = window;
    bgColor = GraphicUtil.getLightColor(appl.getBackgroundColor(), 115);
    bgColor2 = GraphicUtil.getLightColor(appl.getBackgroundColor(), 95);
    fgColor = appl.getForegroundColor();
    df = appl.getDefaultFont();
    
    // Must be assigned before the TableModel is created on the next lines, because getRowCount
    // reads this array.
    decriptions = dynamicOrderPanel.getDescription();
    dynamicOrderPanel.getLastPrice();
   
    info = application.getImage("info");
    selectionTable = new JTable(new TableModel());
    selectionTable.setBackground(bgColor);
    selectionTable.setForeground(fgColor);
    selectionTable.setAutoResizeMode(JTable.AUTO_RESIZE_LAST_COLUMN);
    selectionTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    selectionTable.setFont(new Font(df.getName(), Font.PLAIN, df.getSize() + 2));
    selectionTable.getTableHeader().setDefaultRenderer(new HeaderTableCellRenderer(0, bgColor));
    selectionTable.setShowGrid(false);
    selectionTable.setIntercellSpacing(new Dimension(0, 0));
    selectionTable.setBorder(BorderFactory.createEmptyBorder());

    // Column 0 renderer: paints the selection colours or the alternating row colours, then shows
    // an icon when the value is an ImageIcon and text otherwise.
    DefaultTableCellRenderer render = new DefaultTableCellRenderer()
    {
      public Component getTableCellRendererComponent(JTable table, Object value,
                                                            boolean isSelected, boolean hasFocus, int row, int column)
      {
        if (isSelected) {
           setBackground(selectionTable.getSelectionBackground());
           setForeground(selectionTable.getSelectionForeground());
        }
        else {
           // For example, row 0 gets bgColor and row 1 gets bgColor2.
           boolean isOddRow = (row % 2)==1;           
           if (isOddRow)
            setBackground(bgColor2);
           else
            setBackground(bgColor);
            
           setForeground(fgColor);
           }
           setFont(selectionTable.getFont());
           
           if( value instanceof ImageIcon ) {
               setText("");
               setIcon((ImageIcon)value);
            }
            else {
               setIcon(null);
               setText((String)value);
            }       

        this.setToolTipText(application.getResourceString("STRATEGY_DESC_LABEL"));
        return this;        
      }
    };

    // Column 1 uses TextAreaRenderer, which wraps text and can change each row's height while
    // painting.
    selectionTable.getColumnModel().getColumn(1).setCellRenderer(new TextAreaRenderer());
    selectionTable.getColumnModel().getColumn(0).setCellRenderer(render);
    // Preferred widths of 15 and 425 give nearly all the width to the description;
    // AUTO_RESIZE_LAST_COLUMN absorbs any difference in column 1.
    selectionTable.getColumnModel().getColumn(0).setPreferredWidth(15);
    selectionTable.getColumnModel().getColumn(1).setPreferredWidth(425);
    selectionTable.setRowHeight(df.getSize() + 8);
    selectionTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    selectionTable.getTableHeader().setResizingAllowed(false);
    selectionTable.getTableHeader().setReorderingAllowed(false);
    selectionTable.addMouseListener(new MouseAdapter() {
      public void mouseEntered(MouseEvent e)
      {
         // setCursor here resolves to the enclosing dialog, so the hand cursor applies to the
         // whole dialog while the pointer is over the table.
         setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
      }

      public void mouseExited(MouseEvent e)
      {
        setCursor(Cursor.getDefaultCursor());
        
       }

      public void mousePressed(MouseEvent e)
      {
       // Reads the table's current selection rather than the point of the mouse event.
       int row = selectionTable.getSelectedRow();
       int col = selectionTable.getSelectedColumn();
       // A double click only acts on the description column, and a single click only on the icon
       // column; other combinations do nothing.
       if (e.getClickCount()==2) {
         if (col == 1 && row >= 0) {
            showDynamicOrdersHelp(row, (String)selectionTable.getValueAt(row, 1));
            }
         }
        else
        if (e.getClickCount()==1) {
       	  if (row >= 0 && col == 0) {
            // The previous frame is hidden, not disposed, before a new one replaces it in
            // frameDoc.
            if (frameDoc != null)
               frameDoc.setVisible(false);                       			
            frameDoc = new JFrame("Info - "+(String)selectionTable.getValueAt(row, 1));
            frameDoc.setIconImage(application.getImage("frameSmallicon").getImage());
            frameDoc.getContentPane().setLayout(new BorderLayout(0,0));
            // The row index selects which help page is loaded.
            JScrollPane scroll = new JScrollPane(createDocumentationTextPane(row));
       	    scroll.getViewport().setBackground(bgColor);
	        scroll.getVerticalScrollBar().setUI( (ScrollBarUI)GradientScrollBarUI.createUI(scroll.getVerticalScrollBar(), bgColor));
	        scroll.setBorder(BorderFactory.createEmptyBorder());        	
            frameDoc.getContentPane().add("Center", scroll);
            frameDoc.setSize(440, 600);
            frameDoc.show();           			
            }
         }
      }
    });

    JScrollPane scollpane = new JScrollPane(selectionTable);
     
    scollpane.getViewport().setBackground(bgColor);
    scollpane.getVerticalScrollBar().setUI( (ScrollBarUI) GradientScrollBarUI.createUI(scollpane.getVerticalScrollBar(), bgColor));
    scollpane.setBorder(BorderFactory.createEmptyBorder());
    // Header label above the table, which shadows the info icon field inside the constructor.
    JLabel info = new JLabel(application.getResourceString("STRATEGY_DESC_LABEL"));
    info.setBackground(bgColor);
    info.setForeground(fgColor);
    info.setFont(new Font("Dialog", Font.BOLD, 12));
    getContentPane().setBackground(bgColor);
    getContentPane().setLayout(new BorderLayout(0,2));
    getContentPane().add("North", info);
    getContentPane().add("Center", scollpane);    
    getContentPane().add("South", createButtonsPanel());
    // Hides the documentation frame only when the window system asks to close; onClose does the
    // same for outside callers.
    addWindowListener(new WindowAdapter() {
      public void windowClosing(WindowEvent e)
      {
        if (frameDoc != null )
         if (frameDoc.isVisible())
          frameDoc.setVisible(false);        
      }
    });
    
    setSize(484, 334);

    setTitle(application.getResourceString("DYNAMIC_LIST_LABEL"));
    
    GraphicUtil.centerInsideScreen(this);
 } 
  
  protected JPanel createButtonsPanel()
  {      
    JButton btnSubmit = GraphicUtil.createGradientTextButton(df, application.getResourceString("OK_BTN_LABEL"), bgColor);
    // Button width grows with the application font size; for example, a font size of 12 gives 85
    // by 18 pixels.
    btnSubmit.setPreferredSize(new Dimension(73+application.getFontSize().intValue(), 18));
    JButton btnCancel = GraphicUtil.createGradientTextButton(df, application.getResourceString("CANCEL_BTN_LABEL"), bgColor);
    btnCancel.setPreferredSize(new Dimension(73+application.getFontSize().intValue(), 18));
    
    btnSubmit.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        actionSubmit();
      }
    });

    btnCancel.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        DynamicOrdersList.this.setVisible(false);
      }
    });

    btnSubmit.requestFocus();
    JPanel panel = new JPanel();
    GridBagLayout gbl = new GridBagLayout();
    GridBagConstraints gbc = new GridBagConstraints();
    panel.setLayout(gbl);
    gbc.fill = GridBagConstraints.NONE;
    double weightxL = 0.0;
    double weightxR = 0.0;

    // A 5-pixel left inset separates the two buttons, which GridBagLayout places side by side.
    gbc.insets = new Insets(0, 5, 0, 0);

    weightxL = 1.0;
    weightxR = 0.0;
    gbc.weightx = 0.0 ;
    panel.setBackground(bgColor);
    panel.add(btnSubmit, gbc);
    panel.add(btnCancel, gbc);
    
    return panel;
  }  
  
  /**
   * Same outcome as a double click on a description, but works from any selected column; does
   * nothing when no row is selected.
   */
  protected void actionSubmit()
  {
    int index = selectionTable.getSelectedRow();
    if(index >= 0)
         showDynamicOrdersHelp(index, (String)selectionTable.getValueAt(index, 1));
  }
  
 public void onClose()
  {
   if(frameDoc != null)
	  frameDoc.setVisible(false);
  }
  
 
 //Method used for loading files HTML with DynamicOrders documentation help 
 private JTextPane createDocumentationTextPane(int row)
 {   
     // Looks up the resource key DYNAMIC_HELP followed by the row, so row 2 uses DYNAMIC_HELP2.
     JTextPane textPane = new JTextPane(); 
     URL htmlUrl = null;     
     try { 
      if (application != null)
          htmlUrl = application.getResource("DYNAMIC_HELP" + row);        
      // If application is null, htmlUrl stays null and setPage throws; any exception here is
      // printed and an empty, read-only pane is still returned.
      textPane.setPage(htmlUrl);  
     }
     catch (Exception e) {
      e.printStackTrace();
      System.err.println("Attempted to read a bad URL: "+htmlUrl);
     } 

     textPane.setEditable(false);

  return textPane;
 } 
  
  
 /**
  * type is the table row index; the panel also supplies the instrument id and last price to the
  * help dialog.
  */
 protected void showDynamicOrdersHelp(int type, String value)
  {
    DynamicOrdersHelp dialog = new DynamicOrdersHelp(type, value, this, application, dynamicOrderPanel.getInstrumentId(), dynamicOrderPanel.getLastPrice());
    dialog.show();
    
    OrderTreeNode[] nodes = dialog.getResult();
    
    // A null result leaves this dialog open so another row can be tried.
    if(nodes != null)
    {
    	
      dynamicOrderPanel.addHelpNodes(type, nodes);
      setVisible(false);
    }
  }
  
 /**
  * Renders descriptions as a word-wrapped JTextArea and resizes the row to fit the estimated
  * number of lines.
  */
 public class TextAreaRenderer extends JTextArea implements TableCellRenderer
 {
  public TextAreaRenderer() {
    setLineWrap(true);
    setWrapStyleWord(true);
  }

  public Component getTableCellRendererComponent(JTable jTable, Object obj, 
                                                 boolean isSelected, boolean hasFocus, int row, int column) {
    if (isSelected) {
                super.setForeground(jTable.getSelectionForeground());        
                super.setBackground(jTable.getSelectionBackground());                
            }
            else {
        boolean isOddRow = (row % 2)==1;           
         if (isOddRow)
          setBackground(bgColor2);
         else
          setBackground(bgColor);
            
        setForeground(fgColor);
           }        
           setFont(jTable.getFont());
           
    // Draws the look-and-feel focus border on the focused cell; this model never reports a cell as
    // editable.
    if (hasFocus) {
      setBorder(UIManager.getBorder("Table.focusCellHighlightBorder"));
      if (jTable.isCellEditable(row, column)) {
                super.setForeground(UIManager.getColor("Table.focusCellForeground"));        
                super.setBackground(UIManager.getColor("Table.focusCellBackground"));        
            }
    } else {
      setBorder(BorderFactory.createEmptyBorder(0,0,0,0));
    }
 
      // Estimates wrapped lines as length × 5.7 / column width + 1; for example, 150 characters in
      // a 425-pixel column gives 855 / 425 = 2, so 3 lines.
      int length = obj.toString().length();
      int pixel  = jTable.getColumnModel().getColumn(column).getWidth();
     int rows   = (int) (((double)length * 5.7)/(double)pixel)+1;    
     if (rows >= 1) {
      // Each line is the table font size plus 8 pixels, so a one-line description ends up 2 pixels
      // taller than the base row height set from df.
      int height_wanted = (jTable.getFont().getSize()+8)*rows;
      // Sets the height only when it differs, so repainting a row that is already the right size
      // does not resize it again.
      if (height_wanted != jTable.getRowHeight(row))
          jTable.setRowHeight(row, height_wanted);
     }            
  
    setText(obj.toString());
    return this;
  }
 };

 /**
  * Read-only model with two untitled columns: the shared info icon and the matching entry of
  * decriptions.
  */
 public class TableModel extends AbstractTableModel
 {
  public String getColumnName(int column)
    {
      return "";
    }
    
    public int getRowCount() {
      return decriptions.length;
    }
    public int getColumnCount() { return 2; } 
    
 public Object getValueAt(int row, int col) {       
      if (col == 0)      
       return info;      
      else
       return decriptions[row];     
    } 
    
   public boolean isCellEditable(int row, int column)
    {
      return false;
    }  

   /**
    * Ignores edits, which matches isCellEditable always returning false.
    */
   public void setValueAt(Object value, int row, int col) {}
 }
 
}
