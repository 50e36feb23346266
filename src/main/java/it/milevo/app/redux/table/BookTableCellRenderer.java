/*
 * Renders each cell of a bid/ask order book table, choosing a base color from the header's pale
 * column color, from per-row colors or from the table background. The OrderEntry source can then
 * override the background to flash a price, and can set the foreground, tooltip and a blue border
 * on the two price columns. On quantity columns it draws a bar along the bottom edge that is
 * scaled against the running total of that column. Those totals and per-row quantities are updated
 * during rendering and read later by the inner border classes at paint time. The table must be a
 * Table with a TableDataSource model, and its header's default renderer must be a
 * BookHeaderRenderer.
 */
package it.milevo.app.redux.table;

import it.milevo.app.redux.application.Application;
import it.milevo.app.redux.awt.GradientComponent;
import it.milevo.app.redux.table.tableformat.ColumnFormat;
import it.milevo.app.redux.table.tableformat.RenderConstantList;
import it.milevo.app.redux.table.tableformat.TableFormat;
import it.milevo.app.redux.util.OrderBookI;
import it.milevo.app.redux.util.OrderEntry;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Point;

import javax.swing.BorderFactory;
import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.border.MatteBorder;

public class BookTableCellRenderer extends CustomTableCellRenderer
    implements GradientComponent {

  /**
   * These field ids are compared with ColumnFormat.getFieldNid() to recognize the bid/ask price
   * columns and the bid/ask quantity columns.
   */
  protected final int BID_PRC_NID_FIELD = 10;
  protected final int ASK_PRC_NID_FIELD = 15;
  protected final int BID_QTY_NID_FIELD = 20;
  protected final int ASK_QTY_NID_FIELD = 25;
  
  protected Color red;
  protected Color green;
  
  protected Color bidColor = null;
  protected Color askColor = null;

  /**
   * Always holds levelNum entries. It is either all null or filled by cycling through the supplied
   * colors.
   */
  protected Color[] rowColors;

  /**
   * Holds the last quantity rendered for each row. totalBid is kept equal to the sum of this array
   * through incremental updates.
   */
  protected int[] bidQuantity;
  protected int totalBid = 0;

  protected int[] askQuantity;
  protected int totalAsk = 0;

  /**
   * One border per row, created the first time it is needed and then reused with an updated value.
   */
  QuantityAskHeavyBorder[] askBorders;
  QuantityBidHeavyBorder[] bidBorders;

  protected OrderEntry source;
  protected OrderBookI orderBook;

  protected boolean isHeaderColor = false;
  protected boolean showQuantity = false;

  /**
   * Sets the size of every per-row array, so a quantity cell's row must be below this count.
   */
  protected int levelNum = 5;
  
  /**
   * Header-derived color, used as the top color of the gradient.
   */
  protected Color upperColor;

  public BookTableCellRenderer(TableFormat tf, int alignment, OrderEntry source,
                               Application appl, boolean showQuantity, Color bid, Color ask,
                               Color[] rc, int lNum) {
    this(tf, alignment, source, null, appl, showQuantity, bid, ask, rc, lNum);
  }

  public BookTableCellRenderer(TableFormat tf, int alignment, OrderEntry source,
                               OrderBookI orderbook, Application appl, boolean showQuantity, Color bid,
                               Color ask,  Color[] rc, int lNum) {
    super(tf, alignment, ALLOW_SELECTION, appl);

    this.source = source;
    orderBook = orderbook;

    // salvataggio formato
    decimalMinDigitFormat = appl.getDecimalMinDigitFormat(null);
    this.showQuantity = showQuantity;
    levelNum = lNum;

    // Color.decode throws NumberFormatException if the configured string is not a number.
    red = Color.decode(appl.getGraphicString("red_color"));
    green = Color.decode(appl.getGraphicString("green_color"));

    bidQuantity = new int[ levelNum];
    askQuantity = new int[ levelNum];

    askBorders = new QuantityAskHeavyBorder[ levelNum];
    bidBorders = new QuantityBidHeavyBorder[ levelNum];

    bidColor = bid;
    askColor = ask;

    // In alcuni modelli non ci sono i colori per riga
    if(rc == null || rc.length == 0) {
      rowColors = new Color[levelNum];
    } else{
      rowColors = new Color[levelNum];
      int j = 0;
      for(int i=0;i < rowColors.length;i++) {
        rowColors[i] = rc[j];
        if(j == rc.length - 1)
          j = 0;
        else j++;
      }
    }
  }

  public Component getTableCellRendererComponent(JTable table, Object value,
                                                 boolean isSelected,
                                                 boolean hasFocus, int row,
                                                 int column) {

    // col rappresenta le colonne veri della model non della view
    int col = table.convertColumnIndexToModel(column);

    ColumnFormat columnFormat = tableFormat.getColumn(col);
    Color color1 = null;
    
    // The cast fails for any table that is not a Table.
    Table book = (Table)table;
    // Both branches compute the base color the same way. Only the highlight branch then passes it
    // through Table.getBackground(color,row,column).
    if (columnFormat.getHighlightDataChanges() && book.getHighlighter() != null &&
          book.getHighlighter().isEnabled()) {

      Color color = null;
      // Filled once, from whichever column renders first. Only isHeaderColor refreshes it for each
      // column.
      if(upperColor == null) {
        BookHeaderRenderer r = (BookHeaderRenderer)
            table.getTableHeader().getDefaultRenderer();
        upperColor= r.getColor(col);
      }
      if(isHeaderColor) {
        BookHeaderRenderer r = (BookHeaderRenderer)
          table.getTableHeader().getDefaultRenderer();
        color = upperColor = r.getColor(col);
      }
      else if (rowColors != null && rowColors[0] != null &&
          row < rowColors.length) {
        if (orderBook == null) {
          color = rowColors[row];
        }
        else {
          // Model columns 0 to 2 ask the order book for the bid level and the others for the ask
          // level. The level is 1-based, so level 1 selects rowColors[0].
          int level = 0;
          if (col <= 2) {
            level = orderBook.getOrderBookBidLevelForeground(row);
          }
          else {
            level = orderBook.getOrderBookAskLevelForeground(row);
          }

          color = rowColors[level - 1];
        }
      }
      else {
        color = table.getBackground();
      }

      color1 = ( (Table) table).getBackground(color, row, column);
    }
    else {
      if(upperColor == null) {
        BookHeaderRenderer r = (BookHeaderRenderer)
            table.getTableHeader().getDefaultRenderer();
        upperColor= r.getColor(col);
      }
      if(isHeaderColor) {
        BookHeaderRenderer r = (BookHeaderRenderer)
          table.getTableHeader().getDefaultRenderer();
        color1 = upperColor = r.getColor(col);
      }
      else if (rowColors != null && rowColors[0] != null &&
               row < rowColors.length) {
        if (orderBook == null) {
          color1 = rowColors[row];
        }
        else {
          int level = 0;
          if (col <= 2) {
            level = orderBook.getOrderBookBidLevelForeground(row);
          }
          else {
            level = orderBook.getOrderBookAskLevelForeground(row);
          }

          color1 = rowColors[level - 1];
        }
      }
      else {
        color1 = table.getBackground();
      }
    }

    String colname = columnFormat.getColumnName();
    Object price = null;
    // Price columns use their own value. Other columns take the price from model field 3 if their
    // name starts with "b", otherwise from field 6. For example "bidQty" reads field 3.
    if(columnFormat.getFieldNid().intValue() == BID_PRC_NID_FIELD ||
        columnFormat.getFieldNid().intValue() == ASK_PRC_NID_FIELD) {
      price = value;
    }
    else {
      if(colname.startsWith("b")) {
        TableDataSource tds = (TableDataSource) table.getModel();
        price = (Number) tds.getDataSource().getRowDataField(row, 3);
      }
      else {
        TableDataSource tds = (TableDataSource) table.getModel();
        price = (Number) tds.getDataSource().getRowDataField(row, 6);
      }
    }

    // per fare lampeggiare la riga in sel.
    if (isSelected) {
      // Selected cells use the plain table background and skip the flash lookup.
      super.setBackground(table.getBackground());
    }
    else {
      // Controllo lampeggio
      Object[] values = source.getPriceBackground(price);
      Color c = null;
      if (values != null) {
        c = (Color) values[0];
        setBackground( (c != null) ? c : getBookBackground(color1, row));
      }
      else
        setBackground(getBookBackground(color1, row));
    }

    if (columnFormat.getFieldNid().intValue() == BID_PRC_NID_FIELD) {
      // Slot 0 holds the foreground color and slot 1 holds the tooltip. Non-price columns fall
      // back to the table foreground and have no tooltip.
      Object[] values = source.getBidPriceForeground(value, row);
      Color bid = (Color) values[0];
      String tooltipText = (String) values[1];
      setForeground( (bid != null) ? bid : table.getForeground());
      setToolTipText(tooltipText);
    }
    else if (columnFormat.getFieldNid().intValue() == ASK_PRC_NID_FIELD) {
      Object[] values = source.getAskPriceForeground(value, row);
      Color ask = (Color) values[0];
      String tooltipText = (String) values[1];
      setForeground( (ask != null) ? ask : table.getForeground());
      setToolTipText(tooltipText);
    }
    else {
      setForeground(table.getForeground());
      setToolTipText(null);
    }
    setFont(table.getFont());

    if (showQuantity && columnFormat.getFieldNid().intValue() == BID_QTY_NID_FIELD) {
      int temp = 0;
      if(value instanceof Number)
        temp = ((Number)value).intValue();

      // The row's previous quantity is swapped out of the total. Example: row 2 had 100 and the
      // total was 500, so a new value of 150 gives a total of 550. A non-numeric value counts as
      // 0.
      totalBid -= bidQuantity[row];
      totalBid += temp;

      bidQuantity[row] = temp;

      // Only the value of an existing border changes; its bar color stays the one it was created
      // with.
      if (bidBorders[row] == null) {
        bidBorders[row] = new QuantityBidHeavyBorder(1, bidColor, temp);

        setBorder(bidBorders[row]);
      }
      else {
        bidBorders[row].value = temp;

        setBorder(bidBorders[row]);
      }
    }
    else if (showQuantity && columnFormat.getFieldNid().intValue() == ASK_QTY_NID_FIELD) {
      int temp = 0;
      if(value instanceof Number)
        temp = ((Number)value).intValue();

      totalAsk -= askQuantity[row];
      totalAsk += temp;

      askQuantity[row] = temp;

      if (askBorders[row] == null) {
        askBorders[row] = new QuantityAskHeavyBorder(1, askColor, temp);

        setBorder(askBorders[row]);
      }
      else {
        askBorders[row].value = temp;

        setBorder(askBorders[row]);
      }
    }
    else {
      if (hasFocus) {
        setBorder(UIManager.getBorder("Table.focusCellHighlightBorder"));
      }
      else {
        setBorder(noFocusBorder);
      }
    }
    // Controllo priorità: se mi è stato dato un ordine metto un bordo blu
    if (columnFormat.getFieldNid().intValue() == BID_PRC_NID_FIELD &&
        source.getBidPriceBorder(value, row)) {
      setBorder(BorderFactory.createMatteBorder(2, 2, 2, 2, Color.BLUE));
    }
    else if (columnFormat.getFieldNid().intValue() == ASK_PRC_NID_FIELD &&
             source.getAskPriceBorder(value, row)) {
      setBorder(BorderFactory.createMatteBorder(2, 2, 2, 2, Color.BLUE));
    }

    if (columnFormat.getRendererNum().intValue() == RenderConstantList.DOUBLE_MIN_DIGIT_RENDERER_NUM) {
      setMinDigitValue(value);
    }
    else {
      setRenderedValue(columnFormat, value);
    }  

    // The cell is made opaque only when its background differs from an opaque table's background,
    // so matching cells let the table paint through.
    Color back = getBackground();
    boolean colorMatch = (back != null) && back.equals(table.getBackground()) && table.isOpaque();
    setOpaque(! colorMatch);

    return this;
  }

  /**
   * eredita dalla classe padre
   * @return e' lo sfondo dei valori della tabella
   */
  public Color getBookBackground(Color color, int row) {
    //  Se ho il colore lo uso
    if(rowColors != null && rowColors[0] != null)
      return color;

    // Returns color unchanged whenever row colors are set. Otherwise each channel is darkened by
    // row×fact, and a channel that would drop below 0 keeps its original value. Example:
    // (200,200,30) at row 2 with fact 20 gives (160,160,30).
    int fact = (levelNum == 5) ? 20 : 4;

    int blue = color.getBlue() - (row * fact);
    if (blue < 0 || blue > 255)
      blue = color.getBlue();

    int red = color.getRed() - (row * fact);
    if (red < 0 || red > 255)
      red = color.getRed();

    int green = color.getGreen() - (row * fact);
    if (green < 0 || green > 255)
      green = color.getGreen();

    return new Color(red, green, blue);
  }

  /**
   * When true, every cell uses the header's pale color for its column, and upperColor follows the
   * column being rendered.
   */
  public void setHeaderColor(boolean flag) {
    isHeaderColor = flag;
  }

  // Setto i colori per riga
  public void setRowColors(Color[] rc) {
    // When the length differs, rc is cycled into a new levelNum-long array. When it matches, the
    // caller's array itself is stored, so later changes to it show up here.
    if(rowColors == null || rowColors.length != rc.length) {
      rowColors = new Color[levelNum];
      int j = 0;
      for(int i=0;i < rowColors.length;i++) {
        rowColors[i] = rc[j];
        if(j == rc.length - 1)
          j = 0;
        else j++;
      }
    } else {
      rowColors = rc;
    }
  }

  public void setShowQuantity(boolean flag) {
    showQuantity = flag;
  }

  // colori per le barre di quantità
  public void setColors(Color bid, Color ask) {
    // Only borders created after this call use the new colors, because existing per-row borders
    // are reused.
    this.bidColor = bid;
    this.askColor = ask;
  }

  // --- inizio classi
  public class QuantityBidHeavyBorder
      extends MatteBorder {

    /**
     * Quantity of this border's row, rewritten by the renderer before each paint.
     */
    protected int value = 0;


    public QuantityBidHeavyBorder(int bottom, Color matteColor, int val) {
      super(0, 0, bottom, 0, matteColor);
      value = val;
    }

    /**
     * The bar width is computed as (w*value/totalBid) in integer arithmetic, then multiplied by
     * 2.5. Example: w=100, value=40, totalBid=400 gives 10, then 25 px. The bar is right-aligned
     * along the bottom edge and is at least 1 px wide.
     */
    public void paintBorder(Component c, Graphics g, int x, int y, int width,
                            int height) {

      Insets insets = getBorderInsets(c);

      Color oldColor = g.getColor();
      g.translate(x, y);

      if (color != null && value != 0) {
        g.setColor(color);

        // per usare sempre la stessa scala
        int w = width - insets.left;
        int w1 = (int) (w * value / totalBid * 2.5);

        // altrimenti almeno una unita'
        if (w1 == 0)
          w1 = 1;

        // right bar
        int w2 = w - w1;
        g.fillRect(insets.left + w2, height - insets.bottom, w1, insets.bottom);
      }
      g.translate( -x, -y);
      g.setColor(oldColor);

    }
  }

  /**
   * Mirrors the bid border but scales against totalAsk.
   */
  public class QuantityAskHeavyBorder
      extends MatteBorder {

    protected int value = 0;

    public QuantityAskHeavyBorder(int bottom, Color matteColor, int val) {
      super(0, 0, bottom, 0, matteColor);

      value = val;
    }

    public void paintBorder(Component c, Graphics g, int x, int y, int width,
                            int height) {

      Insets insets = getBorderInsets(c);

      Color oldColor = g.getColor();
      g.translate(x, y);

      if (color != null && value != 0) {
        g.setColor(color);

        // per usare sempre la stessa scala
        int w = width - insets.left;
        int w1 = (int) (w * value / totalAsk * 2.5);

        // altrimenti almeno una unita'
        if (w1 == 0)
          w1 = 1;

        // right bar
        int w2 = w - w1;
        g.fillRect(insets.left + w2, height - insets.bottom, w1, insets.bottom);
      }

      g.translate( -x, -y);
      g.setColor(oldColor);
    }
  }

  /**
   * Paints through the UI delegate first, then draws the border on top.
   */
  public void paint(Graphics g) {
    ui.update(g, this);
    paintBorder(g);
  }

  /**
   * With getColor2 and the points below, this forms a gradient from the header color at the top to
   * the cell background at the full cell height.
   */
  public Color getColor1() {
    return upperColor;
  }

  public Color getColor2() {
    return getBackground();
  }

  public Point getPoint1() {
    return new Point(0, 0);
  }

  public Point getPoint2() {
    return new Point(0, getHeight());
  }
}
