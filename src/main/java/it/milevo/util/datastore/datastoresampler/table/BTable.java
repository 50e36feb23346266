/*
 * An AWT Canvas that draws a grid of values into an offscreen image, which paint only copies to
 * the screen. In the cell geometry, row 0 is the header of captions, so data row r lives at
 * cellsBounds[r + 1]. Setting values grows the values and blinkStates arrays through getRowValues,
 * gives each changed cell the blink level blinkColorSize and redraws just those cells. A daemon
 * BTableBlinker thread, started by calculate, lowers those levels every blinkInterval ms, so each
 * changed cell's border fades back to the background colour. Rows can also be reached by string
 * ids, which rowIds keeps in step with values.
 */
package it.milevo.util.datastore.datastoresampler.table;

import it.milevo.util.logging.LoggingService;

import java.awt.AWTEvent;
import java.awt.Canvas;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.event.ComponentEvent;
import java.util.Vector;

public class BTable extends Canvas {

  /**
   * Null until the first resetBuffer; reset() nulls it so that the next paint rebuilds everything.
   */
  private Image imgOffScreen; // Buffer offscreen
  private Graphics gOffScreen; //Contesto grafico dell'immagine

  // table default format
  BColumnFormat[] emptyTableColumnsFormat = {new BColumnFormat("empty", "#EMPTY#", "empty table", BColumnFormat.CENTER)};

  // table format(s)
  BColumnFormat[] columnsFormats = emptyTableColumnsFormat;

  // table value(s)
  Object[][] values = new Object[0][];

  // table color(s)
  int[][] blinkStates = new int[0][];
  Color backgroundColor = Color.white;
  Color fontColor = Color.black;
  /**
   * Position i holds the id of row i or null; getRowValues keeps it the same size as values.
   */
  Vector rowIds = new Vector();

  // table geometry
  int tableWidth = 300;
  int tableHeight = 0;
  /**
   * Has one more row than values because index 0 is the header row.
   */
  Rectangle[][] cellsBounds;

  // text format
  int inset = 3;
  /**
   * Distance in pixels from the cell's bottom edge up to the text baseline.
   */
  int verticalInset = 5;

  // table settings
  boolean autoResize = true;
  /**
   * Read by the blinker's loop condition; once it is cleared the thread ends, and calculate starts
   * a new one after it is set again.
   */
  boolean blinkEnabled = true;
  long blinkInterval = 300; // milliseconds
  /**
   * Starting level of a changed cell, lowered by one on each interval; 5 levels at 300 ms fade out
   * in about 1.5 s.
   */
  int blinkColorSize = 5;

  // internal
  Font headerFont;
  Thread blinkThread;

  public BTable(BColumnFormat[] columnsFormats) {
    super();
    this.columnsFormats = columnsFormats;
  }

  public BTable() {
    super();
  }

  /**
   * Redraws the whole buffer: the outer frame, a line at each row top and column left except the
   * first, then every caption and every data row. While the canvas is not displayable, createImage
   * returns null, so no buffer exists and updateCell skips drawing.
   */
  private void resetBuffer() {
    if (gOffScreen != null) {
      gOffScreen.dispose();
    }
    imgOffScreen = createImage(getTableWidth(), getTableHeigth());
    if (imgOffScreen == null) {
      gOffScreen = null;
      return;
    }
    gOffScreen = imgOffScreen.getGraphics();
    // Cell bounds must exist before any line is drawn; calculate builds them, and it also redraws
    // the buffer itself before returning here.
    if (cellsBounds == null) {
      calculate();
    }
    gOffScreen.drawRect(0, 0, getTableWidth() - 1, getTableHeigth() - 1);

    // Starting at 1 skips y 0, which the frame already covers; with 20 px rows the lines fall at y
    // 20, 40, and so on.
    for (int i = 1; i < cellsBounds.length; i++) {
      gOffScreen.drawLine(0, cellsBounds[i][0].y, getTableWidth(), cellsBounds[i][0].y);
    }

    for (int i = 1; i < cellsBounds[0].length; i++) {
      gOffScreen.drawLine(cellsBounds[0][i].x, 0, cellsBounds[0][i].x, getTableHeigth());
    }

//Caption(s)
    for (int j = 0; j < columnsFormats.length; j++) {
      updateHeader(gOffScreen, j);
    }
//Value(s)
    for (int i = 0; i < values.length; i++) {
      // getRowValues can jump ahead, so creating row 3 on an empty table leaves rows 0 to 2 null,
      // and those rows are skipped.
      for (int j = 0; values[i] != null && j < values[i/* row */].length /* col */; j++) {
        updateCell(gOffScreen, i, j);
      }
    }
  }

  /**
   * Copies as many values as both arrays hold, so 5 values into a 3-column row copies 3. Every
   * column of the row then blinks, not only the copied ones.
   */
  public void setRowValues(int rowIndex, Object[] rowValues) {
    Object[] cachedRowValues = getRowValues(rowIndex, true);
    System.arraycopy(rowValues, 0, cachedRowValues, 0,
                     rowValues.length > cachedRowValues.length ?
                     cachedRowValues.length :
                     rowValues.length);
    // "highlight" (blink by repainting) all just changed cell(s)
    for (int i = 0; i < blinkStates[rowIndex].length; i++) {
      blinkStates[rowIndex][i] = blinkColorSize;
    }
    updateRow(rowIndex);
  }

  /**
   * cols[i] names the column that receives rowValues[i]; only the listed cells blink and are
   * redrawn.
   */
  public void setRowValues(int rowIndex, int[] cols, Object[] rowValues) {
    Object[] cachedRowValues = getRowValues(rowIndex, true);
    for (int i = 0; i < cols.length; i++) {
      cachedRowValues[cols[i]] = rowValues[i];
      blinkStates[rowIndex][cols[i]] = blinkColorSize;
      updateCell(rowIndex, cols[i]);
    }
  }

  /**
   * The same as the int[] form, with the column indexes given as bytes.
   */
  public void setRowValues(int rowIndex, byte[] cols, Object[] rowValues) {
    Object[] cachedRowValues = getRowValues(rowIndex, true);
    for (int i = 0; i < cols.length; i++) {
      cachedRowValues[cols[i]] = rowValues[i];
      blinkStates[rowIndex][cols[i]] = blinkColorSize;
      updateCell(rowIndex, cols[i]);
    }
  }

  public void setRowValues(int rowIndex, int colIndex, Object value) {
    Object[] cachedRowValues = getRowValues(rowIndex, true);
    cachedRowValues[colIndex] = value;
    blinkStates[rowIndex][colIndex] = blinkColorSize;
    updateCell(rowIndex, colIndex);
  }

  /**
   * Grows values and blinkStates to rowIndex + 1 rows when needed, or returns null when create is
   * false. Every row gets a blink array, but only the requested row gets a value array. The growth
   * then recomputes the geometry, redraws the buffer and starts a blinker if none is running.
   */
  public Object[] getRowValues(int rowIndex, boolean create) {
    // True when the index lies past the last row, as index 2 does with 2 rows.
    if (rowIndex + 1 > values.length) {
      if (create) {
        synchronized (values) {
          Object[][] newValues = new Object[rowIndex + 1][];
          int[][] newBlinkStates = new int[rowIndex + 1][];
          // Vector.setSize pads with nulls, so getRowIndex can then store the id at the new index.
          rowIds.setSize(rowIndex + 1);
          // Transfer existing data to new tables
          System.arraycopy(values, 0, newValues, 0, values.length);
          // Copies values.length entries because blinkStates always has as many rows as values.
          System.arraycopy(blinkStates, 0, newBlinkStates, 0, values.length);
          //Create new row
          newValues[rowIndex] = new Object[columnsFormats.length];
          //create missing blink state(s)
          for (int i = 0; i < newBlinkStates.length; i++) {
            if (newBlinkStates[i] == null) {
              newBlinkStates[i] = new int[columnsFormats.length];
            }
          }
          // Both arrays are swapped in only after they are fully built.
          this.values = newValues;
          this.blinkStates = newBlinkStates;
          //recalculate everything
          calculate();
          //update rowIndex
          updateRow(rowIndex);
          repaint();
        }
        return values[rowIndex];
      }
      else {
        return null;
      }
    }
    else {
      return values[rowIndex];
    }
  }

  public int getRowIndex(String rowId) {
    return getRowIndex(rowId, false);
  }

  /**
   * With create set, an unknown id gets a new row at index values.length; the third distinct id on
   * a two-row table becomes row 2. Without create, the method returns -1 from Vector.indexOf.
   */
  public int getRowIndex(String rowId, boolean create) {
    if (rowId == null) {
      new NullPointerException();
    }
    // Vector.indexOf compares with equals, so equal strings map to the same row.
    int index = rowIds.indexOf(rowId);
    if (index < 0 && create) {
      index = values.length;
      //create the row
      getRowValues(index, true);
      //store idetifier
      rowIds.setElementAt(rowId, index);
    }
    return index;
  }

  /**
   * Adds 10 px of width to the table's own size.
   */
  public Dimension getPreferredSize() {
    return new Dimension(getTableWidth() + 10, getTableHeigth());
  }

  /**
   * Builds the buffer on the first paint, then copies it at the origin.
   */
  public void paint(Graphics g) {
    if (g == null) {
      return;
    }
    if (imgOffScreen == null) {
      resetBuffer();
    }
    g.drawImage(imgOffScreen, 0, 0, null);
  }

  protected void updateRow(int row) {
    for (int i = 0; i < columnsFormats.length; i++) {
      updateCell(row, i);
    }
  }

  protected void updateColumn(int col) {
    for (int i = 0; i < values.length; i++) {
      updateCell(i, col);
    }
  }

  protected void bongolito() {

  }

  /**
   * Draws into the buffer, then asks for a repaint of only this cell's rectangle; data row 0 sits
   * at cellsBounds[1].
   */
  protected void updateCell(int row, int col) {
    updateCell(gOffScreen, row, col);
    super.repaint(cellsBounds[row + 1][col].x,
                  cellsBounds[row + 1][col].y,
                  cellsBounds[row + 1][col].width,
                  cellsBounds[row + 1][col].height);

  }

  /**
   * Canvas.update would first fill the canvas with the background colour; calling paint directly
   * copies the buffer over the old pixels instead.
   */
  public void update(Graphics g) {
    paint(g);
  }

  /**
   * Level 0 gives the background colour. A fresh level (at or above blinkColorSize) keeps red at
   * 255 and divides green and blue by the level; lower levels keep green at 255 and divide red and
   * blue. On white with size 5: level 5 gives (255,51,51), level 2 gives (127,255,127), and level
   * 1 gives white.
   */
  public Color getStateColor(int row, int col) {
    int fadeIndex = blinkStates[row][col];
    if (fadeIndex == 0) {
      return backgroundColor;
    }
    else {

      int fullScale = 128;
      int red = backgroundColor.getRed();
      int green = backgroundColor.getGreen();
      int blue = backgroundColor.getBlue();
      if (fadeIndex >= blinkColorSize) {
        green = green / fadeIndex;
        red = 255;
      }
      else {
        red = red / fadeIndex;
        green = 255;
      }
      blue = blue / fadeIndex;
      return new Color(red, green, blue);
    }
  }

  /**
   * Formats the value, picks an x offset from the alignment, draws a border in the blink colour,
   * clears the inner area and draws the text at verticalInset above the cell bottom. It returns at
   * once while no buffer exists.
   */
  protected void updateCell(Graphics g, int row, int col) {
    if (g == null) {
      return;
    }

    Object value = values[row][col];
    if ( (columnsFormats[col]).formatter != null) {
      value = (columnsFormats[col]).formatter.toString(value);
    }

    // The text goes through a copy clipped to the inner area, so long values are cut at the cell
    // edge; the border is drawn on g outside that clip.
    Graphics g2 = g.create();
    try {
      g2.clipRect(cellsBounds[row + 1][col].x + inset,
                  cellsBounds[row + 1][col].y + inset,
                  cellsBounds[row + 1][col].width - 2 * inset,
                  cellsBounds[row + 1][col].height - 2 * inset);
    }
    catch (Exception e) {
      LoggingService.getDefaultLogger().logError(this, "[" + (row + 1) + "][" + col + "]" + cellsBounds[row + 1][col]);
      e.printStackTrace();
    }
    int cw = cellsBounds[row + 1][col].width - 2 * inset;
    int sw;
    if (value instanceof String) {
      sw = g.getFontMetrics().stringWidth( (String) value);
    }
    else {
      sw = g.getFontMetrics().stringWidth("" + value);
    }
    // Capping at the inner width makes an overlong right-aligned value start at the left inset:
    // 100 - 94 - 3 = 3 for a 100 px cell.
    if (sw > cw) {
      sw = cw;
    }
    int offset = 0;

    int algn = BColumnFormat.AUTO;
    algn = columnsFormats[col].getAlignment();
    if (algn == BColumnFormat.AUTO && value != null) {
      if (value instanceof String) {
        algn = BColumnFormat.LEFT;
      }
      else {
        algn = BColumnFormat.RIGHT;
      }
    }

//Field alignment
    if (algn == BColumnFormat.RIGHT) {
      // For a 100 px cell, 40 px of text and an inset of 3, the offset is 57, so the text ends 3
      // px before the right edge.
      offset = cellsBounds[row + 1][col].width - sw - inset;
    }
    else if (algn == BColumnFormat.CENTER) {
      // With the same numbers, (100 - 40 - 6) / 2 + 3 gives an offset of 30.
      offset = (cellsBounds[row + 1][col].width - sw - 2 * inset) / 2 + inset;
    }
    else {
      offset = inset;
    }

//Draw cell border
    g.setColor(getStateColor(row, col));
    // The border sits 2 px inside the grid lines; at level 0 it takes the background colour and so
    // disappears.
    g.drawRect(cellsBounds[row + 1][col].x + 2,
               cellsBounds[row + 1][col].y + 2,
               cellsBounds[row + 1][col].width - 4,
               cellsBounds[row + 1][col].height - 4);

    // Fills from the inset inward, which erases the old text without touching the border 2 px in.
    g2.setColor(backgroundColor);
    g2.fillRect(cellsBounds[row + 1][col].x + inset,
                cellsBounds[row + 1][col].y + inset,
                cellsBounds[row + 1][col].width - 2 * inset,
                cellsBounds[row + 1][col].height - 2 * inset);
    g2.setColor(fontColor);

    if (value instanceof String) {
      String text = (String) value;
      g2.drawString(text, cellsBounds[row + 1][col].x + offset, cellsBounds[row + 1][col].y + cellsBounds[row + 1][col].height - verticalInset);
    }
    else {
      String text = "" + value;
      g2.drawString(text, cellsBounds[row + 1][col].x + offset, cellsBounds[row + 1][col].y + cellsBounds[row + 1][col].height - verticalInset);
    }

    g2.dispose();
  }

  /**
   * Draws the caption in bold in the header row, clipped only at the side insets. The area is not
   * cleared first, so the method relies on resetBuffer drawing onto a fresh image.
   */
  protected void updateHeader(Graphics g, int col) {
    String caption = (columnsFormats[col]).getCaption();

    Graphics g2 = g.create();
    try {
      g2.clipRect(cellsBounds[0][col].x + inset,
                  cellsBounds[0][col].y,
                  cellsBounds[0][col].width - 2 * inset,
                  cellsBounds[0][col].height);
    }
    catch (Exception e) {
      e.printStackTrace();
    }
    int cw = cellsBounds[0][col].width - 2 * inset;
    int sw;
    sw = g.getFontMetrics().stringWidth(caption);
    if (sw > cw) {
      sw = cw;
    }
    int offset = 0;
//Field alignment
    int algn = columnsFormats[col].getHeaderAlignment();
    if (algn == BColumnFormat.RIGHT) {
      offset = cellsBounds[0][col].width - sw - inset;
    }
    else if (algn == BColumnFormat.CENTER) {
      offset = (cellsBounds[0][col].width - sw - 2 * inset) / 2 + inset;
    }
    else {
      offset = inset;
    }

    // Derived once from the buffer's current font and reused afterwards; reset() leaves it in
    // place.
    if (headerFont == null) {
      headerFont = new Font(g2.getFont().getName(), Font.BOLD, g2.getFont().getSize());
    }
    g2.setFont(headerFont);
    g2.drawString(caption, cellsBounds[0][col].x + offset,
                  cellsBounds[0][col].y + cellsBounds[0][col].height - verticalInset);
    g2.dispose();
  }

  /**
   * Rebuilds the cell geometry as a header row plus one row per value row, laid out left to right
   * with equal column widths and fixed row heights. It then redraws the buffer and starts a daemon
   * blinker if none is alive and blinking is on. With 3 columns and 2 rows, each cell is 100 by 20
   * px and the rows start at y 0, 20 and 40.
   */
  public void calculate() {
    if (values == null) {
      values = new Object[][] {
          new Object[0]};
    }

    int th = getTableHeigth();

    cellsBounds = new Rectangle[values.length + 1][columnsFormats.length];
    for (int i = 0; i < cellsBounds.length; i++) {
      for (int j = 0; j < cellsBounds[i].length; j++) {
        cellsBounds[i][j] = new Rectangle();
      }
    }

    int y = 0;
    for (int i = 0; i < cellsBounds.length; i++) {
      int rheight = getRowHeight(i);
      int x = 0;
      for (int j = 0; j < cellsBounds[i].length; j++) {
        int cwidth = getColumnWidth(j);
        cellsBounds[i] [j].setBounds(x, y, cwidth, rheight);
        x += cwidth;
      }
      y += rheight;
    }
    resetBuffer();

    if ( (blinkThread == null || !blinkThread.isAlive()) && blinkEnabled) {
      blinkThread = new BTableBlinker();
      blinkThread.setDaemon(true);
      LoggingService.getDefaultLogger().logDebug(this, "1==10==5");
      blinkThread.start();
    }
  }

  /**
   * Only sets the flag; a new blinker thread starts at the next calculate.
   */
  public void startBlink() {
    this.blinkEnabled = true;
  }

  /**
   * The running blinker finishes its current wait and pass, then exits, leaving the remaining
   * blink levels as they are.
   */
  public void stopBlink() {
    this.blinkEnabled = false;
  }

  /**
   * The header row plus one row per data row, each 20 px, so 2 data rows give 60 px.
   */
  public int getTableHeigth() {
    int height = 0;
    for (int i = 0; i < (values.length + 1); i++) {
      height += getRowHeight(i);
    }
    return height;
  }

  /**
   * 100 px per column, or 300 px when there are no formats.
   */
  public int getTableWidth() {
    if (columnsFormats == null) {
      return 300;
    }
    return columnsFormats.length * 100;
  }

  /**
   * An equal share found by integer division, so 300 / 3 gives 100.
   */
  public int getColumnWidth(int columnIndex) {
    return getTableWidth() / columnsFormats.length;
  }

  /**
   * Returns 20 for any index, the header row included.
   */
  public int getRowHeight(int columnIndex) {
    return 20;
  }

  protected void processEvent(AWTEvent e) {
    LoggingService.getDefaultLogger().logDebug(this, "" + e);
    super.processEvent(e);
  }

  protected void processComponentEvent(ComponentEvent e) {
    LoggingService.getDefaultLogger().logDebug(this, "" + e);
    super.processComponentEvent(e);
  }

  /**
   * Clears all rows, ids and geometry through reset, so existing data is lost. A null or empty
   * array falls back to the single "#EMPTY#" column.
   */
  public void setColumnsFormats(BColumnFormat[] cFormats) {
    reset();
    if (cFormats == null || cFormats.length == 0) {
      this.columnsFormats = emptyTableColumnsFormat;
    }
    else {
      this.columnsFormats = cFormats;
    }
    repaint();
  }

  public BColumnFormat[] getColumnsFormats() {
    return columnsFormats;
  }

  /**
   * Returns the live array the table draws from.
   */
  public Object[][] getValues() {
    return values;
  }

  public void setBounds(int x, int y, int width, int height) {
    super.setBounds(x, y, width, height);
  }

  /**
   * After this, the next paint rebuilds the geometry and buffer through resetBuffer and calculate.
   * A running blinker keeps going over the new, empty blinkStates.
   */
  public void reset() {
    columnsFormats = emptyTableColumnsFormat;
    values = new Object[0][];
    blinkStates = new int[0][];
    rowIds = new Vector();

    cellsBounds = null;
    imgOffScreen = null;
    if (gOffScreen != null) {
      gOffScreen.dispose();
    }
    gOffScreen = null;
  }

  /**
   * The blinker waits on this monitor between passes, which paces it at blinkInterval ms.
   */
  Object blinkLock = new Object();

  public class BTableBlinker
      extends Thread {

    /**
     * On each pass it lowers every positive level by one and redraws that cell, then waits
     * blinkInterval ms. It reads blinkStates again on every pass, so arrays replaced by growth or
     * reset are picked up. A failed redraw is logged, and the pass goes on.
     */
    public void run() {
      while (BTable.this.blinkEnabled && BTable.this.blinkInterval > 0) {
        for (int i/*row*/ = 0; i < BTable.this.blinkStates.length; i++) {
          for (int j/*col*/ = 0; j < BTable.this.blinkStates[i].length; j++) {
            if (BTable.this.blinkStates[i][j] > 0) {
              BTable.this.blinkStates[i][j]--;
              try {
                updateCell(i, j);
              }
              catch (Exception e) {
                LoggingService.getDefaultLogger().logError(this, e);
              }
            }
          }
        }
        try {
          synchronized (blinkLock) {
            blinkLock.wait(BTable.this.blinkInterval);
          }
        }
        catch (Exception ex) {
        }
      }
    }
  }
}
