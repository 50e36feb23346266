package it.milevo.app.redux.application;
import it.milevo.app.redux.application.bean.HotKey;
import it.milevo.app.redux.application.panel.ExternalContract;
import it.milevo.app.redux.awt.RoundComboBox;
import it.milevo.app.redux.awt.ui.QtInternalFrameUIKid;
import it.milevo.app.redux.data.DataI;
import it.milevo.app.redux.data.TableDataI;
import it.milevo.app.redux.data.UpdatableTableData;
import it.milevo.app.redux.table.Table;
import it.milevo.app.redux.table.UpdateListener;
import it.milevo.app.redux.util.AccountI;
import it.milevo.app.redux.util.HotKeyI;
import it.milevo.app.redux.util.OrderBookI;
import it.milevo.app.redux.util.OrderEntry;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Image;
import java.text.DecimalFormat;
import java.util.Vector;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.plaf.InternalFrameUI;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;

public class OrderEntryWindow extends InternalWindowDropTarget
 implements OrderEntry, HotKeyI, OrderBookI {
	protected DecimalFormat decimal2digitFormat;
	protected DecimalFormat decimal4digitFormat;
	private int status = 0;
	
	protected Color red = Color.decode("0xA30000");
	protected Color green = Color.decode("0x1EAA00"); 
  protected Color bgColor;
  protected Color fgColor;
  protected Color bookBGColor;
  protected Color bookFGColor;
  protected Color[] rowColors;
  protected Font bookContentFont;
  protected ExternalContract timesAndSalesPanel;
  protected Table tBook;
  protected JTable tLateral;
  protected UpdatableTableData ordersData;
  protected String stockSymbol;
  protected PortafoglioUpdateListner portafoglioListner;

  public class FrameListener implements UpdateListener {
	Number volume = null;
	double prcMMAskOld;
	double prcMMBidOld;

	/**
	 * A null table clears both info tables. Otherwise every row is replayed through the row update
	 * with type -1.
	 */
	public boolean update(TableDataI data) {
		if (data == null) {
			if (tLateral != null)
				updateLateralInfoTable(null);
			updateUpperInfoTable(null);
        } else {
        	for (int i = 0; data != null && i < data.getRowCount(); i++) {
                update(data.getRowData(i), -1);
        	}
        }

        return true;
    }

    public void insertRow(DataI data) {}
    public boolean isValidListener() {
      	return isValidWindow();
    }

	/**
	 * Handles one row update. It never fails and always returns 0, whatever the type.
	 */
	public int update(DataI dataUpdate, int type) {
	   	if (dataUpdate != null) {
	   		Object obj = dataUpdate.getFieldValue(23);
	   		Object phase = dataUpdate.getFieldValue(49);

	   		// The title is rebuilt only when field 23 or field 49 changes. A missing one is taken
	   		// from the stock's current values, so setFrameTitle always gets both.
	   		if ((obj != null) ||  (phase != null)) {
	   			if (obj == null)
	   				obj = getStockFieldValue(23);
	   			if (phase == null)
	   				phase = getStockFieldValue(49);
	   				setFrameTitle(stockSymbol, (String)getStockFieldValue(6),
	   					(Number)obj, (String)phase);
	   		}

	   		Object susp = dataUpdate.getFieldValue(48);
	   		// A trimmed field 48 of "S" adds a suspended entry to the times and sales panel. It
	   		// uses the stock's stored field 23, not the one in this update.
	   		if ((susp != null) && (susp.toString().trim().equals("S"))) {
          timesAndSalesPanel.addSuspended((Number)getStockFieldValue(23));
	   		}

	   		if (tLateral != null)
	   			updateLateralInfoTable(dataUpdate);
	   		updateUpperInfoTable(dataUpdate);

	   		if(portafoglioListner.pfRowData != null)
			portafoglioListner.updatePortafoglio(dataUpdate, 5);

	   		// The book is redrawn only when a market maker price differs from the last one seen.
	   		// The bid is checked only when the ask did not trigger a redraw, so its remembered
	   		// value can lag. Both remembered values start at 0.0, so a first price of 0 never
	   		// triggers a redraw.
	   		Number prcMMAsk = (Number) dataUpdate.getFieldValue(60);
	   		Number prcMMBid = (Number) dataUpdate.getFieldValue(58);
	   		if (prcMMAsk != null && (prcMMAsk.doubleValue() != prcMMAskOld)) {
	   			prcMMAskOld = prcMMAsk.doubleValue();
	   			tBook.repaint();        
	   			tBook.revalidate();
	   		} else {
	   			if (prcMMBid != null && (prcMMBid.doubleValue() != prcMMBidOld)) {
	   				prcMMBidOld = prcMMBid.doubleValue();
	   				tBook.repaint();
	   				tBook.revalidate();
	   			}
	   		}
	    }

    	return 0;
    }
  }

  /**
   * Two fixed rows of seven cells. Columns 0 and 4, plus row 1 column 2, hold labels. "--" marks a
   * value not received yet.
   */
  public class UpperInfoTableModel extends AbstractTableModel {
    public Object[][] upperInfoData;

    public UpperInfoTableModel() {
	String prcStr = application.getResourceString("LOWER_PZO_LABEL");
	String qtaStr = application.getResourceString("LOWER_QTA_LABEL");
	String pmcStr = application.getResourceString("PMC_LABEL");
	String plStr = application.getResourceString("PL_LABEL");

	Object rows[][] = { {prcStr, "--", "--", "--", qtaStr, "--", "--"},
	                 { pmcStr, "--", "Q", "--", plStr, "--", "--"}};
	upperInfoData = rows;
    }

    public String getColumnName(int column) {
	return "";
    }

    public int getRowCount() { return 2; }

    public int getColumnCount() {
	return upperInfoData[0].length;
    }

    public Object getValueAt(int row, int col) {
	return upperInfoData[row][col];
    }

    public boolean isCellEditable(int row, int column) {
	return false;
    }


    /**
     * A null value is stored as the "--" placeholder, so a cell is never left null.
     */
    public void setValueAt(Object value, int row, int col) {
	if (value != null) {
	    upperInfoData[row][col] = value;
	}else {
	    upperInfoData[row][col] = "--";
	}
    }
  }

  public class UpperInfoTableCellRender extends DefaultTableCellRenderer {
    ImageIcon trUp = application.getImage("trendUp");
    ImageIcon trDw = application.getImage("trendDown");
    ImageIcon trInv = application.getImage("trendInv");
    ImageIcon opImage = ("4".equals(application.getSkin())||("5".equals(application.getSkin())) ? application.getImage("opImageNew") :  application.getImage("opImage") );
    ImageIcon cwImage = ("4".equals(application.getSkin())||("5".equals(application.getSkin())) ? application.getImage("cwImageNew") : application.getImage("cwImage") );
    ImageIcon qrImage = application.getImage("quoteRequest");
    String cwTooltip = application.getResourceString("Cw_TOOLTIP_LABEL");

    public Component getTableCellRendererComponent(JTable table, Object
           value, boolean isSelected, boolean hasFocus, int row, int column) {
      setFont(bookContentFont);

      // Label cells take the frame colours. Value cells take the first row colour when one is set,
      // otherwise the book background.
      if ((column == 0) || (column == 4) || (column == 6) || ((column == 2) && (row == 1))) {
          setBackground(bgColor);
          setForeground(fgColor);
	  } else {
          setBackground(rowColors != null && rowColors[0] != null ? rowColors[0] : bookBGColor);
          setForeground(bookFGColor);
      }

      // The cells at row 0 column 3 and row 1 column 5 show a sign. Negative numbers are red; zero
      // and positive numbers are green.
      if ((((column == 3) && (row == 0)) || ((column == 5) && (row == 1))) &&
                               (value != null) && (value instanceof Number)) {
          double d = ((Number)value).doubleValue();
          if (d < 0.0)
		setForeground(red);
          else
		setForeground(green);
      }

      // The trend cell maps "+" to the up icon and "-" to the down icon. Any other non-null value
      // gets the third icon.
      if ((value != null) && (row == 0) && (column == 2)) {
          if (value.equals("+"))
	    value = trUp;
	  else if (value.equals("-"))
	    value = trDw;
	  else
	    value = trInv;
      }

      // Codes in column 6 become icons with tooltips. The tooltip is cleared in every other case
      // because this renderer is reused for each cell.
      if ((column == 6) && (row == 0) && (("Op".equals(value) || ("Qr".equals(value))))) {
          setToolTipText(getResourceString(value + "_TOOLTIP_LABEL"));

          if ("Op".equals(value))
            value = opImage;
          else
            value = qrImage;
      } else if ((column == 6) && (row == 1) && (("Cw".equals(value)))) {
          setToolTipText(cwTooltip);
          value = cwImage;

      } else {
          setToolTipText(null);
      }

      setValue(value, row, column);

      return this;
    }

    protected void setValue(Object value, int row, int column) {
      // The icon is cleared first so a reused renderer does not keep the previous cell's image.
      setIcon(null);

      if (value == null) {
        setText("--");
        setHorizontalAlignment(SwingConstants.LEFT);
      } else if (value instanceof Number) {
	// Row 1 column 1 and row 0 values other than column 3 use four decimals. Other row 1 values
	// use two. Row 0 column 3 uses two decimals plus "%".
	if (row == 1) {
	    if (column == 1)
	        setText(decimal4digitFormat.format(value));
	    else
                setText(decimal2digitFormat.format(value));
	} else {
	    if (column == 3)
                setText(decimal2digitFormat.format(value)+"%");
	    else
	        setText(decimal4digitFormat.format(value));
        }

        setHorizontalAlignment(SwingConstants.RIGHT);
      } else if (value instanceof String) {
        setText((String)value);
        setHorizontalAlignment(SwingConstants.LEFT);
      } else if (value instanceof ImageIcon) {
        setText("");
        setIcon((ImageIcon)value);
        setHorizontalAlignment(SwingConstants.CENTER);
      } else if (value instanceof Image){
        value = new ImageIcon((Image)value);
        setText("");
        setIcon((ImageIcon)value);
        setHorizontalAlignment(SwingConstants.CENTER);
      } else {
        setText(value.toString());
        setHorizontalAlignment(SwingConstants.RIGHT);
      }

    }
  }

  public class AccountCombo implements AccountI {
    RoundComboBox combo;

    public AccountCombo(String[] desc, Color bg) {
      combo = new RoundComboBox(desc, bg);
    }

    public void setSelectedItem(Object item) {
      combo.setSelectedItem(item);
    }

    public Object getSelectedItem() {
      return combo.getSelectedItem();
    }

    public int getSelectedIndex() {
      return combo.getSelectedIndex();
    }

    public int getItemCount() {
      return combo.getItemCount();
    }

    public void addItem(Object item) {
      combo.addItem(item);
    }


    public JComponent getComponent() {
      return combo;
    }
  }

  /**
   * The given UI is ignored, and this frame always installs QtInternalFrameUIKid, even when the
   * look and feel is updated.
   */
  public void setUI(InternalFrameUI ui)
  {
    super.setUI(new QtInternalFrameUIKid(this));
  }

  /**
   * Collects order rows by side, using field 3 for the sign and field 15 for the status. With
   * toModify, only ACM and PND qualify. Otherwise ACM, ACS, PND and REQ qualify, plus WAI when
   * waitOrders is set. An unknown sign or missing order data gives an empty Vector.
   */
  public Vector getAllOrdersOnMarket(int sign, boolean waitOrders, boolean toModify) {
	  Vector orders = new Vector();
	  if (sign == HotKey.ALL_ORDERS) {
		  for (int i = 0; (ordersData != null) && (i < ordersData.getRowCount()); i++) {
			  DataI data = ordersData.getRowData(i);
			  String status = (String)data.getFieldValue(15);
			  if (toModify) {
				  if (status.equals("ACM") || status.equals("PND"))
					  orders.add(data);
			  } else if (status.equals("ACM") || status.equals("ACS") || status.equals("PND") || status.equals("REQ") ||
					  (status.equals("WAI") && waitOrders))
				  orders.add(data);
		  }
	  } else if (sign == HotKey.SALE_ORDERS) {
		  for (int i = 0; (ordersData != null) && (i < ordersData.getRowCount()); i++) {
			  DataI data = ordersData.getRowData(i);
			  String orderSign = (String)data.getFieldValue(3);
			  String status = (String)data.getFieldValue(15);
			  if (orderSign.equals(HotKey.SELL_SIGN) && toModify) {
				  if (status.equals("ACM") || status.equals("PND"))
					  orders.add(data);
			  } else if (orderSign.equals(HotKey.SELL_SIGN) && (status.equals("ACM") || status.equals("ACS") || status.equals("PND") || status.equals("REQ") ||
					  (status.equals("WAI") && waitOrders))) {
				  orders.add(data);
			  }
		  }
	  } else if (sign == HotKey.PURCHASE_ORDERS) {
		  for (int i = 0; (ordersData != null) && (i < ordersData.getRowCount()); i++) {
			  DataI data = ordersData.getRowData(i);
			  String orderSign = (String)data.getFieldValue(3);
			  String status = (String)data.getFieldValue(15);
			  if (orderSign.equals(HotKey.BUY_SIGN) && toModify) {
				  if (status.equals("ACM") || status.equals("PND"))
					  orders.add(data);
			  } else if (orderSign.equals(HotKey.BUY_SIGN) && (status.equals("ACM") || status.equals("ACS") || status.equals("PND") || status.equals("REQ") ||
					  (status.equals("WAI") && waitOrders)))
				  orders.add(data);
		  }
	  }
	  return orders;
  }
}
