/*
 * Renders the header cells of a two-sided book table, giving each column either the bid or the ask
 * background, foreground and font. Without a TableFormat the model column index decides: columns 0
 * to 2 are bid and the rest are ask. With one, the column name decides. Each render call sets
 * ligthColor, which the top and left border lines and getColor2 then read, so getColor2 reflects
 * the most recent cell painted. getColor(modelColumn) applies the same side rule to return a much
 * paler background, which the book cell renderer takes from the table header.
 */
package it.milevo.app.redux.table;

import it.milevo.app.redux.awt.GradientComponent;
import it.milevo.app.redux.awt.GraphicUtil;
import it.milevo.app.redux.awt.ui.GradientLabelUI;
import it.milevo.app.redux.table.tableformat.ColumnFormat;
import it.milevo.app.redux.table.tableformat.TableFormat;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Point;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.border.Border;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;

public class BookHeaderRenderer extends DefaultTableCellRenderer
    implements GradientComponent {
  protected Color bidBGColor;
  protected Color bidFGColor;
  protected Font bidFont;

  protected Color askBGColor;
  protected Color askFGColor;
  protected Font askFont;

  protected Color centralGridColor = Color.gray;
  protected Color background;
  protected TableFormat tableFormat;
  /**
   * Bid background passed twice through Color.brighter(); it is recomputed by both the constructor
   * and setColorsAndFonts.
   */
  Color bidLigthColor;
  Color askLigthColor;
  /**
   * Light color chosen by the last render call; it stays null until a cell has been rendered for a
   * table with a header.
   */
  Color ligthColor = null;

  public BookHeaderRenderer(Color bidBGColor, Color bidFGColor, Font bidFont,
                            Color askBGColor, Color askFGColor, Font askFont,
                            Color bg, Color cGrigColor) {
    this(bidBGColor, bidFGColor, bidFont, askBGColor, askFGColor, askFont, bg, cGrigColor, null);
  }

  /**
   * Both background colors must be non-null, because brighter() is called on them here. A null
   * cGrigColor keeps the gray default, and a null tf selects the column-index rule.
   */
  public BookHeaderRenderer(Color bidBGColor, Color bidFGColor, Font bidFont,
                            Color askBGColor, Color askFGColor, Font askFont,
                            Color bg, Color cGrigColor, TableFormat tf) {
    this.bidBGColor = bidBGColor;
    this.bidFGColor = bidFGColor;
    this.bidFont = bidFont;
    this.askBGColor = askBGColor;
    this.askFGColor = askFGColor;
    this.askFont = askFont;

    if (cGrigColor != null) {
      centralGridColor = cGrigColor;
    }
    background = bg;

    bidLigthColor = bidBGColor.brighter().brighter();
    askLigthColor = askBGColor.brighter().brighter();

    tableFormat = tf;
    setHorizontalAlignment(JLabel.CENTER);

    // Per far disegnare i gradienti alla riga principale
    setUI(GradientLabelUI.createUI(this));
  }

  public Component getTableCellRendererComponent(JTable table, Object value,
                                                 boolean isSelected,
                                                 boolean hasFocus, int row,
                                                 int column) {
    // When the table or its header is null, the colors and font from the previous call stay in
    // place and only the text and border change.
    if (table != null) {
      JTableHeader header = table.getTableHeader();
      if (header != null) {
        // col rappresenta le colonne veri della model non della view
        int c = table.convertColumnIndexToModel(column);
        // Example: model column 2 takes the bid colors and model column 3 takes the ask colors.
        if (tableFormat == null) {
          if (c < 3) {
            setBackground(bidBGColor);
            setForeground(bidFGColor);
            setFont(bidFont);
            ligthColor = bidLigthColor;
          }
          else {
            setBackground(askBGColor);
            setForeground(askFGColor);
            setFont(askFont);
            ligthColor = askLigthColor;
          }
        }
        else {
          int col = table.convertColumnIndexToModel(column);
          ColumnFormat columnFormat = tableFormat.getColumn(col);
          String columnName = columnFormat.getColumnName();

          // Se è una bid o buy usa i colori bid
          if(columnName.indexOf("bid") >= 0 || columnName.equals("buy")) {
            setBackground(bidBGColor);
            setForeground(bidFGColor);
            setFont(bidFont);
            ligthColor = bidLigthColor;
          }
          else {
            setBackground(askBGColor);
            setForeground(askFGColor);
            setFont(askFont);
            ligthColor = askLigthColor;
          }
        }
      }
    }
    setText( (value == null) ? "" : value.toString());
    // Colore degli angoli
    Color dark = GraphicUtil.getDarkColor(getBackground(), 90);
    // Draws one-pixel light lines on the top and left edges and one-pixel dark lines on the bottom
    // and right. The outer empty border adds one more pixel of bottom padding. A new border is
    // built on every call.
    Border outside = BorderFactory.createCompoundBorder(BorderFactory.
        createMatteBorder(1, 1, 0, 0, ligthColor),
        BorderFactory.createMatteBorder(0, 0, 1, 1, dark));
    setBorder(BorderFactory.createCompoundBorder(outside,
        BorderFactory.createEmptyBorder(0, 0, 1, 0)));

    return this;
  }

  /**
   * Uses the same bid/ask rule as rendering, then adds 150 to each channel of the chosen
   * background and clamps at 255. For example (0,100,200) becomes (150,250,255).
   */
  public Color getColor(int modelColumn) {
    Color color = null;
    if (tableFormat == null) {
      if (modelColumn < 3)
        color = bidBGColor;
      else
        color = askBGColor;
    }
    else {
      ColumnFormat columnFormat = tableFormat.getColumn(modelColumn);
      String columnName = columnFormat.getColumnName();

      // Se è una bid o buy usa i colori bid
      if(columnName.indexOf("bid") >= 0 || columnName.equals("buy"))
        color = bidBGColor;
      else
        color = askBGColor;
    }

    // Si schiarisce il colore
    int blue = color.getBlue() + 150;
    if (blue > 255)
      blue = 255;
    int red = color.getRed() + 150;
    if (red > 255)
      red = 255;
    int green = color.getGreen() + 150;
    if (green > 255)
      green = 255;

    return new Color(red, green, blue);
  }

  /**
   * Leaves the grid color, background and table format unchanged. The new values appear on the
   * next render call.
   */
  public void setColorsAndFonts(Color bidBGColor, Color bidFGColor, Font bidFont,
                                Color askBGColor, Color askFGColor, Font askFont) {

    this.bidBGColor = bidBGColor;
    this.bidFGColor = bidFGColor;
    this.bidFont = bidFont;
    this.askBGColor = askBGColor;
    this.askFGColor = askFGColor;
    this.askFont = askFont;

    bidLigthColor = bidBGColor.brighter().brighter();
    askLigthColor = askBGColor.brighter().brighter();

  }

  public Color getColor1() {
    return getBackground();
  }

  public Color getColor2() {
    return ligthColor;
  }

  /**
   * Together with getPoint2, this defines a gradient from the background at the top to the light
   * color at half the cell height.
   */
  public Point getPoint1() {
    return new Point(0, 0);
  }

  public Point getPoint2() {
    return new Point(0, getHeight()/2);
  }
}
