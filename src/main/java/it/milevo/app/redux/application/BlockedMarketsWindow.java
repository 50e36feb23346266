/*
 * Builds a read-only window listing markets that are blocked for the user and also appear in the
 * delayed-markets list, each shown with its symbol and a description. The blocked list is read
 * once in the constructor and turned into a fixed array of rows held by a simple table model. The
 * static methods provide the constructor signature and the arguments for rebuilding the window,
 * here always a single Application. reloadLayout reapplies theme colours to the existing table
 * without rebuilding its rows.
 */
package it.milevo.app.redux.application;

import it.milevo.app.redux.application.bean.WindowInfo;
import it.milevo.app.redux.awt.GraphicUtil;
import it.milevo.app.redux.awt.ui.GradientScrollBarUI;
import it.milevo.app.redux.table.HeaderGradientTableCellRender;
import it.milevo.app.redux.table.HeaderTableCellRenderer;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.event.TableModelListener;
import javax.swing.plaf.ScrollBarUI;
import javax.swing.table.TableModel;

public class BlockedMarketsWindow extends InternalWindow
{
  // ids

  protected String[] market;
  protected String[] delayedMarket;

  // ui components

  private Color deskColor;
  private Color bgColor;
  private Color bgColor2;
  private Color bg1;
  private Color fgColor;
  private Color bgConfColor;
  private Color fgConfColor;
  private Font font;
  protected JTable table;
  protected JPanel panel;
  protected String mercato;
  protected String descrizione;

  public BlockedMarketsWindow(Application application) 
  {
    super(application,"BlockedMarkets","",application.getResourceString("mercatiLabel"),true,true,false,true);

    deskColor	= application.getDesk2BackgroundColor();
    bgColor 	= application.getBackgroundColor();
    bgColor2 	= application.getBackground2Color();
    bg1 	= application.getBackground1Color();
    fgColor 	= application.getForegroundColor();
    bgConfColor = application.getConfBackgroundColor();
    fgConfColor = application.getConfForegroundColor();
    font	= application.getDefaultFont();
    // Must be set before createBlockedMarketsTable runs, since that method loops over market.
    market = application.getUserManager().getBlockedMarkets ();

    JScrollPane scroll = new JScrollPane(createBlockedMarketsTable ());

    // Both scroll bars get the configuration background gradient so they match the table colours.
    scroll.getHorizontalScrollBar ().setUI((ScrollBarUI)GradientScrollBarUI.createUI(scroll.getHorizontalScrollBar(),bgConfColor));
    scroll.getVerticalScrollBar ().setUI((ScrollBarUI)GradientScrollBarUI.createUI(scroll.getVerticalScrollBar(),bgConfColor));
    scroll.setBorder(BorderFactory.createEmptyBorder());
    scroll.setBackground(bgConfColor);

    getContentPane().setLayout(new BorderLayout(0,0));
    getContentPane().add(scroll, BorderLayout.CENTER);

    pack();
  }
  
  /**
   * Keeps each blocked market that appears in the delayed list. Its description comes from the
   * "MKT_" resource string when one exists, or otherwise from column 1 of the first getAllMarket
   * row whose column 0 equals the code. Example: blocked {A, B, C} and delayed {B, C} give two
   * rows, B and C.
   */
  public JPanel createBlockedMarketsTable()
  {
    delayedMarket = application.getStockAnagManager().getDelayedMarketsList();
    String[][]temp = application.getStockAnagManager().getAllMarket();
    // Sized for the worst case where every blocked market is kept; num counts the rows actually
    // filled.
    String[] sigla = new String[market.length];
    String[] descrizione = new String[market.length];
    int num = 0;

    for (int i=0; i < market.length; i++)
    {
      for (int j=0; j < delayedMarket.length; j++)
      {
        if(market[i].equals(delayedMarket[j]))
        {
          // num grows only when a description is found, so a market with no resource string and no
          // getAllMarket row is overwritten by the next match or dropped.
          sigla[num] = market[i];

          if (application.getResourceString ("MKT_"+market[i]) == null)
          {
            // only the first matching market description is used
            for (int k=0; k < temp.length; k++)
            {
              if(market[i].equals(temp[k][0]))
              {
                 descrizione[num++] = temp[k][1];
                 break;
              }
            }
          }
          else
            descrizione[num++] = application.getResourceString ("MKT_"+market[i]);
        } 
      }
    }

    // Copies only the num filled entries, so the model has no empty rows.
    Object[][] celle = new Object[num][2];

    for(int i = 0 ; i < num; i++)
    {
      celle[i][0] = sigla[i];
      celle[i][1] = descrizione[i];
    } 

    BlockedMarketsTableModel tableModel = new BlockedMarketsTableModel(celle);
    table = new JTable(tableModel);

    table.getColumnModel().getColumn(0).setPreferredWidth(70);
    table.getColumnModel().getColumn(1).setPreferredWidth(110);

    // Disabling the table blocks selection and editing; the model also refuses edits.
    table.setEnabled(false);

    table.setForeground(fgConfColor);
    table.setBackground(bgConfColor);

    HeaderTableCellRenderer render = new HeaderGradientTableCellRender(0,deskColor,bgColor2);
    table.getTableHeader().setDefaultRenderer(render);
    table.getTableHeader().setBackground(deskColor);
    table.getTableHeader().setForeground(fgColor);
    table.getTableHeader().setReorderingAllowed(false);
    table.getTableHeader().setResizingAllowed(false);
    table.getTableHeader().setFont(font);
    table.getTableHeader().setBorder(BorderFactory.createMatteBorder(1,0,1,0,deskColor));
    // The row height follows the font so larger fonts are not clipped; a 12pt font gives 18-pixel
    // rows.
    table.setRowHeight(font.getSize() + 6);
    table.setGridColor(bg1);

    panel = GraphicUtil.createPanelWithInsets(new Insets(0,0,0,0));
    panel.setLayout (new BorderLayout(0,0));
    panel.setBackground(bgColor);
    panel.add("Center",table);
    // The table sits in a plain panel rather than directly in the scroll pane, so its header has
    // to be added by hand to stay visible.
    panel.add("North",table.getTableHeader());

    return panel;
  }

  public static Object[] getDefaultParameters()
  {
    // One null entry, matching the single Application parameter in getConstructorParamClasses.
    return new Object[]
    {
      null
    };
  }

  public static Class[] getConstructorParamClasses()
  {
    return new Class[]
    {
      Application.class
    };
  }

  /**
   * windowInfo is ignored because the window rebuilds its contents from the application's current
   * blocked and delayed lists.
   */
  public static Object[] getSavedParameters(WindowInfo windowInfo, Application appl)
  {
    return new Object[]
    {
      appl
    };
  }

  public void onClose()
  {
    // nothing to do
  }

  public void reloadGraphics()
  {
    // nothing to do
  }

  public void setHighlighterEnabled(boolean flag, boolean mono)
  {
    // not implemented
  }

  public String getHelpName()
  {
    return null;
  }

  /**
   * Fixed two-column model over the rows built once in createBlockedMarketsTable. Listener
   * registration and setValueAt do nothing because the data never changes after construction.
   */
  public class BlockedMarketsTableModel implements TableModel
  {
    protected Object[][] data;
    protected int rowCount;

    public BlockedMarketsTableModel(Object[][] data)
    {
      this.data = data;
      // The row count is cached once, so it always equals the length of the array passed in.
      rowCount = data.length;
    }

    public int getRowCount()
    {
      return rowCount;
    }

    public String getColumnName(int columnIndex)
    {
      // Column 0 is the symbol; any other index gets the name label.
      if(columnIndex == 0)
        return application.getResourceString("DC_symbol");
      else
        return application.getResourceString("CC_name");
    }

    public int getColumnCount()
    {
      return 2;
    }

    public Class getColumnClass(int columnIndex)
    {
      return String.class;
    }

    public Object getValueAt(int rowIndex, int columnIndex)
    {
      return data[rowIndex][columnIndex];
    }

    public void setValueAt(Object aValue, int rowIndex, int columnIndex)
    {
    }

    public boolean isCellEditable(int rowIndex, int columnIndex)
    {
      return false;
    }

    public void addTableModelListener(TableModelListener l)
    {
    }

    public void removeTableModelListener(TableModelListener l)
    {
    }
  }

  /**
   * Refreshes the colours and header renderer after a theme change, then revalidates. fgConfColor,
   * font and the row data are not reloaded.
   */
  public void reloadLayout()
  {
    super.reloadLayout();
    deskColor	= application.getDesk2BackgroundColor();
    bgColor 	= application.getBackgroundColor();
    bgColor2 	= application.getBackground2Color();
    bg1 	= application.getBackground1Color();
    bgConfColor = application.getConfBackgroundColor();
    fgColor 	= application.getForegroundColor();


    table.getTableHeader().setDefaultRenderer(new HeaderGradientTableCellRender(0,deskColor,bgColor2));
    table.getTableHeader().setBackground(deskColor);
    table.getTableHeader().setForeground(fgColor);
    table.getTableHeader().setBorder(BorderFactory.createMatteBorder(1,0,1,0,deskColor));
    table.setGridColor(bg1);
    table.setBackground(bgConfColor);

    panel.setBackground(bgColor);

    invalidate();
    validate();
  }
}
