/*
 * Renders cells of an order-book table with bid and ask sides, choosing background, alignment,
 * borders and formatted text for each cell. The constructor maps known column names to model
 * indices and sizes the per-row arrays to rowsNum. getTableCellRendererComponent then uses those
 * indices to pick out price cells, quantity bars and min/max price outlines. The background comes
 * from the header renderer, a cycled list of row colours or the table background;
 * getBookBackground darkens it per row when no row colours exist, and a price colour from the
 * OrderEntry overrides it. Quantity cells feed running bid and ask totals that the two inner
 * border classes read to scale their bars, so the totals only reflect cells already rendered.
 */
package it.milevo.app.redux.table;

import it.milevo.app.redux.application.Application;
import it.milevo.app.redux.table.tableformat.ColumnFormat;
import it.milevo.app.redux.table.tableformat.RenderConstantList;
import it.milevo.app.redux.table.tableformat.TableFormat;
import it.milevo.app.redux.util.OrderEntry;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.CompoundBorder;
import javax.swing.border.MatteBorder;

public class BookFCTableCellRenderer extends CustomTableCellRenderer {
	protected final String BID_NUMBER_COL_NAME = "bidNumber";
	protected final String BUY_COL_NAME = "buy";
	protected final String BID_QTY_COL_NAME = "bidQuantity";
	protected final String BID_PRC_COL_NAME = "bidPrice";
	protected final String ASK_PRC_COL_NAME = "askPrice";
	protected final String ASK_QTY_COL_NAME = "askQuantity";
	protected final String ASK_NUMBER_COL_NAME = "askNumber";
	protected final String SELL_COL_NAME = "sell";
	protected final String BID_VWAP_COL_NAME = "bidVWap";
	protected final String BID_CUMQTY_COL_NAME = "bidCumQty";
	protected final String ASK_VWAP_COL_NAME = "askVWap";
	protected final String ASK_CUMQTY_COL_NAME = "askCumQty";

	protected int BID_NUMBER_COL_NUM = -1;
	protected int BUY_COL_NUM = -1;
	protected int BID_QTY_COL_NUM = -1;
	protected int BID_PRC_COL_NUM = -1;
	protected int ASK_PRC_COL_NUM = -1;
	protected int ASK_QTY_COL_NUM = -1;
	protected int ASK_NUMBER_COL_NUM = -1;
	protected int SELL_COL_NUM = -1;
	protected int BID_VWAP_COL_NUM = -1;
	protected int BID_CUMQTY_COL_NUM = -1;
	protected int ASK_VWAP_COL_NUM = -1;
	protected int ASK_CUMQTY_COL_NUM = -1;

	protected Color bidColor = null;
	protected Color askColor = null;

	/**
	 * Holds one colour per book row. When rowColors[0] is null, the renderer falls back to the
	 * table background shaded per row.
	 */
	protected Color rowColors[];

	/**
	 * Holds the last quantity rendered for each row; together with totalBid and totalAsk this
	 * keeps a running sum, so a row's change is applied as new minus old.
	 */
	protected int bidQuantity[];
	protected int totalBid=0;
	protected int askQuantity[];
	protected int totalAsk=0;
	QuantityAskHeavyBorder askBorders[];
	QuantityBidHeavyBorder bidBorders[];

	protected OrderEntry source;

	protected boolean isHeaderColor = false;
	protected boolean showQuantity=false;

	protected int rowsNum = 5;

	protected Color red;
	protected Color green;

	public BookFCTableCellRenderer(TableFormat tf, int alignment, OrderEntry source, Application appl,
												int rowsNum, boolean showQuantity, Color bid, Color ask, Color rc[]) {
		super(tf, alignment, ALLOW_SELECTION, appl);
		this.source = source;
		decimalMinDigitFormat = appl.getDecimalMinDigitFormat(null);
		this.showQuantity = showQuantity;
		this.rowsNum = rowsNum;
		red  = Color.decode(appl.getGraphicString("red_color"));
		green  = Color.decode(appl.getGraphicString("green_color"));
		bidColor = bid;
		askColor = ask;
		bidQuantity = new int[rowsNum];
		askQuantity = new int[rowsNum];
		askBorders=new QuantityAskHeavyBorder[rowsNum];
		bidBorders=new QuantityBidHeavyBorder[rowsNum];
		// Supplied colours are repeated cyclically to fill rowsNum slots: with two colours and
		// rowsNum 5, the rows get c0, c1, c0, c1, c0. With no colours, every slot stays null.
		if(rc == null || rc.length==0){
			rowColors = new Color[rowsNum];
		}
		else {
			rowColors = new Color[rowsNum];
			int j = 0;
			for(int i=0; i<rowColors.length; i++) {
				rowColors[i] = rc[j];

				if(j==rc.length-1)
					j=0;
				else
					j++;
			}
		}

		//qui fa iterare sulle colonne, trovando quella con nome BID...
		for(int i=0; i<tf.getColumnCount(); i++) {
			// Each recognised column name stores its model index, and null or unknown names are
			// skipped. A name absent from the format keeps -1, which no model index equals, so its
			// special handling never applies.
			String colname = tf.getColumn(i).getColumnName();

			if(colname!=null) {
				if(colname.equals(BID_NUMBER_COL_NAME))
					BID_NUMBER_COL_NUM  = i;
				else if(colname.equals(BUY_COL_NAME))
					BUY_COL_NUM = i;
				else if(colname.equals(BID_QTY_COL_NAME))
					BID_QTY_COL_NUM = i;
				else if(colname.equals(BID_PRC_COL_NAME))
					BID_PRC_COL_NUM = i;
				else if(colname.equals(ASK_PRC_COL_NAME))
					ASK_PRC_COL_NUM = i;
				else if(colname.equals(ASK_QTY_COL_NAME))
					ASK_QTY_COL_NUM = i;
				else if(colname.equals(ASK_NUMBER_COL_NAME))
					ASK_NUMBER_COL_NUM = i;
				else if(colname.equals(SELL_COL_NAME))
					SELL_COL_NUM = i;
				else if(colname.equals(BID_CUMQTY_COL_NAME))
					BID_CUMQTY_COL_NUM = i;
				else if(colname.equals(BID_VWAP_COL_NAME))
					BID_VWAP_COL_NUM = i;
				else if(colname.equals(ASK_CUMQTY_COL_NAME))
					ASK_CUMQTY_COL_NUM = i;
				else if(colname.equals(ASK_VWAP_COL_NAME))
					ASK_VWAP_COL_NUM = i;

			}
		}
	}
	public Component getTableCellRendererComponent(JTable table, Object value,
																 boolean isSelected, boolean hasFocus,
																 int row, int column) {
		
		// The column is converted to model order so the indices found in the constructor still
		// match after the user reorders columns.
		int col = table.convertColumnIndexToModel(column);
		ColumnFormat columnFormat = tableFormat.getColumn(col);
		String colname = columnFormat.getColumnName();
		Color color = null;
		
		BookFcTableDataSource tds = (BookFcTableDataSource)table.getModel();
		// With data-change highlighting active, the base colour is chosen as in the branches below
		// and then passed, with the cell position, to the table's getBackground to get the
		// highlighted colour.
		if (columnFormat.getHighlightDataChanges() &&
			 table instanceof Table && ((Table)table).getHighlighter() != null && 
			 ((Table)table).getHighlighter().isEnabled()) {
			 
			 Color c = null;
			 
			 if (isHeaderColor) {
				 BookHeaderRenderer r = (BookHeaderRenderer)
													((BookHeaderRenderer)table.getTableHeader().getDefaultRenderer());
				 c = r.getColor(col);
			 }
			 else if (rowColors == null || rowColors[0] == null || row >= rowColors.length) {
				 c = table.getBackground();
			 }
			 else
				 c = rowColors[row];
			 
			 color = ((Table)table).getBackground(c,row,column);
		}
	   else if (isHeaderColor) {
		 BookHeaderRenderer r = (BookHeaderRenderer)
		 ((BookHeaderRenderer)table.getTableHeader().getDefaultRenderer());
		 color = r.getColor(col);
	   }
	   else if (rowColors == null || rowColors[0] == null || row >= rowColors.length) {
		 color = table.getBackground();
	   }
		else 
		 color = rowColors[row];
		
		// Price cells use their own value. Other cells look up a price from a fixed field of the
		// same row: one field for columns whose name starts with "b", another for the rest.
		Object price = null;
		if (col == BID_PRC_COL_NUM || col == ASK_PRC_COL_NUM)
			price = value;
		else if (colname.startsWith("b"))
			price = (Number)tds.getDataSource().getRowDataField(row, 3);
		else
			price = (Number)tds.getDataSource().getRowDataField(row, 6);
		
		
		if (colname.startsWith("b")) {


			// The OrderEntry returns a colour and a tooltip for the price. A non-null colour
			// replaces the background and shows the tooltip; otherwise the book shading is used
			// and the tooltip is cleared.
			Object[] valueForeground = source.getPriceForeground(price);

			Color a = (Color) valueForeground[0];
			String toolTipText =(String)valueForeground[1];
			if(a != null ){
				setBackground(a);
				setToolTipText(toolTipText);
			}
			else {
				setBackground(getBookBackground(color, row));
				setToolTipText(null);
			}
		}
		else {

			Object[] valueForeground = source.getPriceForeground(price);

			Color a = (Color) valueForeground[0];
			String toolTipText = (String)valueForeground[1];
			if(a != null){
				setBackground(a);
				setToolTipText(toolTipText);
			}
			else{
				setBackground(getBookBackground(color, row));
				setToolTipText(null);
			}
		}
			
		setForeground(table.getForeground());
		if( col==BUY_COL_NUM || col==SELL_COL_NUM)
	   	setHorizontalAlignment(SwingConstants.CENTER);
		else
		   setHorizontalAlignment(SwingConstants.RIGHT);
		setFont(table.getFont());

		// When quantities are shown, the row's quantity is swapped into the running total (total
		// minus old plus new). The row's cached border is reused with its value updated, so each
		// row keeps one border object; non-numeric values count as 0.
		if(showQuantity && col == BID_QTY_COL_NUM) { 
			int temp=0;
			if(value instanceof Number)
				temp = ((Number)value).intValue();
			totalBid=totalBid-bidQuantity[row]+temp;
			bidQuantity[row] = temp;
			if(bidBorders[row] == null) {
				bidBorders[row]=new QuantityBidHeavyBorder(1,bidColor,temp); 
				setBorder(bidBorders[row]);
			}
			else{
				bidBorders[row].value=temp;
				setBorder(bidBorders[row]);
			}
		}
		else if(showQuantity && col == ASK_QTY_COL_NUM) { 
			int temp=0;
			if(value instanceof Number)
				temp = ((Number)value).intValue();
			totalAsk=totalAsk-askQuantity[row]+temp;
			askQuantity[row] = temp;
			if(askBorders[row] == null) {
				askBorders[row]=new QuantityAskHeavyBorder(1,askColor,temp); 
				setBorder(askBorders[row]);
			}
			else{
				askBorders[row].value=temp;
				setBorder(askBorders[row]);
			}
		}
		else if (hasFocus)
			setBorder(UIManager.getBorder("Table.focusCellHighlightBorder"));	
		else
			setBorder(noFocusBorder);
		
		// Non-zero prices equal to the book maximum get a green outline, and those equal to the
		// minimum get a red one. When the OrderEntry also flags the price level, a blue outline is
		// added inside, or a thicker blue one is used alone. These borders replace the quantity or
		// focus border set above.
		if (value != null && (col == BID_PRC_COL_NUM || col == ASK_PRC_COL_NUM)) {
			double temp = 0;
			if (value instanceof Number)
				temp = ((Number)value).doubleValue();
			Number max = tds.getMaxPrice();
			Number min = tds.getMinPrice();
			
			if (temp!=0) {
				boolean mmLevel = false;
				if (col == BID_PRC_COL_NUM && source.getBidPriceBorder(value, row))
					mmLevel = true;
				else if (col == ASK_PRC_COL_NUM && source.getAskPriceBorder(value, row))
					mmLevel = true;
				
				if (mmLevel) {
					if (max != null && temp == max.doubleValue()) {
						setBorder(new CompoundBorder(BorderFactory.createMatteBorder(1, 1, 1, 1,green),BorderFactory.createMatteBorder(1, 1, 1, 1, Color.BLUE)));
					}
					else if (min != null && temp == min.doubleValue())
						setBorder(new CompoundBorder(BorderFactory.createMatteBorder( 1, 1, 1, 1,red),BorderFactory.createMatteBorder(1, 1, 1, 1, Color.BLUE)));
					else 
						setBorder(BorderFactory.createMatteBorder(2,2,2,2,Color.BLUE));
				}
				else {
					if (max != null && temp == max.doubleValue())
						setBorder(BorderFactory.createMatteBorder(1, 1, 1, 1,green));
					else if (min != null && temp == min.doubleValue())
						setBorder(BorderFactory.createMatteBorder(1, 1, 1, 1,red));
				}
			}
		}
		// Columns with the minimum-digit renderer number use the application's minimum-digit
		// format; all other columns use the column's own renderer.
		if (columnFormat.getRendererNum().intValue() == RenderConstantList.DOUBLE_MIN_DIGIT_RENDERER_NUM)
			setMinDigitValue(value);
		else
			setRenderedValue(columnFormat, value);

		// A cell whose background matches an opaque table is made transparent so the table's own
		// painting shows through; any other colour must be painted by the cell.
		Color back = getBackground();
		boolean colorMatch = (back != null) && back.equals(table.getBackground()) && table.isOpaque();
		setOpaque(!colorMatch);

		return this;
	}
	/**
	 * Only a change of size reallocates. Quantities, borders and totals restart at zero, and the
	 * old row colours are repeated cyclically into the new length, leaving nulls if there were
	 * none.
	 */
	public void setRowsNum(int num) {
		if(rowsNum != num) {
			this.rowsNum = num;
			bidQuantity = new int[rowsNum];
			askQuantity = new int[rowsNum];
			askBorders=new QuantityAskHeavyBorder[rowsNum];
			bidBorders=new QuantityBidHeavyBorder[rowsNum];
			totalBid = 0;
			totalAsk = 0;

			Color old[] = rowColors;
			rowColors = new Color[rowsNum];

			int j = 0;
			for(int i=0; old != null && old.length > 0 && i<rowColors.length; i++) {
				rowColors[i] = old[j];

				if(j==old.length-1)
					j=0;
				else
					j++;
			}
		}
	}
	/**
	 * Darkens each channel by row times a step of 20 for a five-row book, or 4 otherwise; for
	 * example, (200,200,200) at row 2 with five rows gives (160,160,160). A channel that would
	 * leave 0..255 keeps its original value. When row colours are set, the colour is returned
	 * unchanged.
	 */
	public Color getBookBackground(Color color, int row) {
		if(rowColors == null || rowColors[0] == null) {
			int fact = (rowsNum == 5) ? 20 : 4;
			int blue = color.getBlue() - row*fact;
			if (blue<0 || blue>255)
				blue = color.getBlue();
			int red = color.getRed() - row*fact; 
			if (red<0 || red>255)
				red = color.getRed();
			int green = color.getGreen() - row*fact;
			if (green<0 || green>255)
				green = color.getGreen();

			return new Color(red, green, blue);
		}
		else{
			return color;
		}
	}
	public void setHeaderColor(boolean flag) {
		isHeaderColor = flag;
	}
	/**
	 * The array is stored as given; rows past its length fall back to the table background when a
	 * cell is rendered.
	 */
	public void setRowColors(Color rc[]) {
		rowColors = rc;
	}
	public void setShowQuantity(boolean flag) {
		showQuantity = flag;
	}
	public void setColors(Color bid, Color ask) {
		bidColor = bid;
		askColor = ask;
	}
	/**
	 * Paints through the UI delegate first and the border second, so quantity bars and outlines
	 * are drawn over the cell content.
	 */
	public void paint(Graphics g) {
		ui.update(g, this);
		paintBorder(g);
	}
	/**
	 * Draws a right-aligned bottom bar whose width scales with this row's share of totalBid; a
	 * zero value or a null colour draws nothing.
	 */
	public class QuantityBidHeavyBorder extends MatteBorder {
		protected int value=0;
		public QuantityBidHeavyBorder(int bottom,Color matteColor,int val) {
			super(0,0,bottom,0,matteColor);
			value=val;
		}
		public void paintBorder(Component c, Graphics g,int x, int y, int width, int height) {
			Insets insets = getBorderInsets(c);
			Color oldColor = g.getColor();
			g.translate(x, y);
			if(color != null && value!=0) {
				g.setColor(color);
				int w = width - insets.left;
				// Integer division comes before the 2.5 factor: width 100, value 10 and totalBid
				// 50 give 1000/50 = 20, then 50 pixels. A result of 0 is raised to 1 so any
				// non-zero quantity shows.
				int w1 = (int)(w*value/totalBid*2.5);
				if (w1==0)
					w1 = 1;
				int w2 = w - w1;
				g.fillRect(insets.left + w2, height - insets.bottom, w1, insets.bottom);

			}
			g.translate(-x, -y);
			g.setColor(oldColor);
		}
	}
	/**
	 * Draws the same bar as the bid border, but scaled against totalAsk.
	 */
	public class QuantityAskHeavyBorder extends MatteBorder {
		protected int value=0;
		public QuantityAskHeavyBorder(int bottom, Color matteColor, int val) {
			super(0,0,bottom,0,matteColor);
			value=val;
		}
		public void paintBorder(Component c, Graphics g,int x, int y, int width, int height) {
			Insets insets = getBorderInsets(c);
			Color oldColor = g.getColor();
			g.translate(x, y);
			if(color != null && value!=0) {
				g.setColor(color);
				int w = width - insets.left;
				int w1 = (int)(w*value/totalAsk*2.5);
				if (w1==0)
					w1 = 1;
				int w2 = w - w1;
				g.fillRect(insets.left + w2, height - insets.bottom, w1, insets.bottom);

			}
			g.translate(-x, -y);
			g.setColor(oldColor);
		}
	}
}
