/*
 * Renders each cell of the vertical book table, whose model must be a VerticalDataSouce. The
 * constructor maps known column names to indices once, and each render call compares the column
 * against those indices. For each cell it picks a base background, lets the data source decide the
 * final one, then sets foreground, border, text and opacity. The quantity columns also update
 * running bid and ask totals and per-row arrays inherited from the superclass, reusing one border
 * object per row across repaints.
 */
package it.milevo.app.redux.table;

import it.milevo.app.redux.application.Application;
import it.milevo.app.redux.table.tableformat.ColumnFormat;
import it.milevo.app.redux.table.tableformat.RenderConstantList;
import it.milevo.app.redux.table.tableformat.TableFormat;
import it.milevo.app.redux.util.OrderEntry;

import java.awt.Color;
import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.border.CompoundBorder;

/**
 * BookVerticalCellRenderer estende BookTableCellRenderer
 * per personalizzare il renderer della tabella del libro
 * nella visualizzazione VERTICALE.
 */
public class BookVerticalCellRenderer extends BookTableCellRenderer {

    /**
     * indici colonne, recuperati dal nome della colonna
     * all'assegnamento del tableFormat
     */
    int NUM_BID_INDEX = -1;
    /**
     * Each index stays -1 when no column carries the matching name, so the comparison with col
     * never matches and that column gets only generic rendering.
     */
    int QTY_BID_INDEX = -1;
    int PRICE_INDEX = -1;
    int QTY_ASK_INDEX = -1;
    int NUM_ASK_INDEX = -1;
    int ORDERS_INDEX = -1;
    int PL_INDEX = -1;

    /**
     * Costruttore: individua gli indici delle colonne del book
     */
    public BookVerticalCellRenderer(TableFormat tf,
                                    int alignment,
                                    OrderEntry source,
                                    Application appl,
                                    boolean showQuantity,
                                    int rowCont,
                                    Color bidColor,
                                    Color askColor) {

        // The superclass receives a null and takes rowCont last, so its argument order differs
        // from this constructor's parameter order.
        super(tf, alignment, source, appl, showQuantity, bidColor, askColor, null, rowCont);
        // The scan runs once, so per-cell rendering compares ints instead of strings; if two
        // columns share a name, the later index wins.
        for (int i = 0; i < tf.getColumnCount(); i++) {
            String colname = tf.getColumn(i).getColumnName();
            if (colname != null) {
                if (colname.equals("bookNumberBid")) {
                    NUM_BID_INDEX = i;
                } else if (colname.equals("bookQuantityBid")) {
                    QTY_BID_INDEX = i;
                } else if (colname.equals("bookPrice")) {
                    PRICE_INDEX = i;
                } else if (colname.equals("bookQuantityAsk")) {
                    QTY_ASK_INDEX = i;
                } else if (colname.equals("bookNumberAsk")) {
                    NUM_ASK_INDEX = i;
                } else if (colname.equals("bookOrder")) {
                    ORDERS_INDEX = i;
                } else if (colname.equals("bookPl")) {
                    PL_INDEX = i;
                }
            }
        }
    }

    public Component getTableCellRendererComponent(JTable table, Object value,
                                                   boolean isSelected,
                                                   boolean hasFocus, int row,
                                                   int column) {
        Component renderer = null;

        // The view column is used directly as the format index, so reordering columns in the view
        // would pair a cell with the wrong format and flags.
        int col = column;   // nessuna traslazione degli indici sulla tabella permessa (getSelectedColumns... )

        // recupero il formato della colonna
        ColumnFormat columnFormat = tableFormat.getColumn(col);
        // imposto il colore di background della cella

        Color color1 = null;
        // The cast fails with ClassCastException unless the table's model is a VerticalDataSouce.
        VerticalDataSouce dataSource = (VerticalDataSouce) table.getModel();
        // An enabled highlighter wins over the P/L branch, so the P/L column gets the position
        // background only when no highlighter is active; the price and orders columns always skip
        // the highlighter.
        if (col != PRICE_INDEX && col != ORDERS_INDEX
                && table instanceof Table
                && ((Table) table).getHighlighter() != null
                && ((Table) table).getHighlighter().isEnabled()) {
            Color color = table.getBackground();
            color1 = ((Table) table).getBackground(color, row, column);
        } else if (col == PL_INDEX) {
            color1 = dataSource.getPositionBackground(row);
        } else {
            color1 = table.getBackground();
        }
        // Every branch's color still passes through the data source, which also receives the
        // selection state and may replace it.
        setBackground(dataSource.getBackground(row, column, color1, isSelected));

        if (col == PRICE_INDEX) {
            // A null result means the price has no color of its own, so the table foreground is
            // used.
            Color fg = dataSource.getPriceForeground(value);
            if (fg != null)
                setForeground(fg);
            else
                setForeground(table.getForeground());
        } else
            setForeground(table.getForeground());

        // imposto il font
        setFont(table.getFont());

        // bordo della quantità bid: barra proporzionale alla quantità ed eventuale bordo market maker
        if (col == QTY_BID_INDEX) {

            // A null or non-numeric value counts as quantity 0.
            int temp = 0;
            boolean mmLevel = dataSource.getBidPriceBorderFlag(row);

            if (value instanceof Number) {
                Number number = (Number) value;
                temp = number.intValue();
            }

            // The total changes by the difference from the row's last rendered value, so
            // repainting a row does not count it twice: previous 300, new 500 adds 200.
            totalBid = totalBid - bidQuantity[row] + temp;
            bidQuantity[row] = temp;

            // Each row's border is created on first use and then only its value is updated, so
            // repaints reuse the same object.
            if (bidBorders[row] == null)
                bidBorders[row] = new QuantityBidHeavyBorder(1, bidColor, temp);
            else
                bidBorders[row].value = temp;

            // A zero quantity shows neither the bar nor the blue outline, only the selection or
            // no-focus border.
            if (temp != 0) {
                // With showQuantity the bar is combined with a 1px blue outline; without it, the
                // flag alone gives a thicker 2px blue border.
                if (showQuantity && mmLevel) {
                    setBorder(new CompoundBorder(bidBorders[row],
                            BorderFactory.createMatteBorder(1, 1, 1, 1, Color.BLUE)));
                } else if (showQuantity) {
                    setBorder(bidBorders[row]);
                } else if (mmLevel) {
                    setBorder(BorderFactory.createMatteBorder(2, 2, 2, 2, Color.BLUE));
                } else if (isSelected) {
                    // Selection is reached only when neither the bar nor the blue border applies,
                    // so those take priority over the selection highlight.
                    setBorder(UIManager.getBorder("Table.focusCellHighlightBorder"));
                } else {
                    setBorder(noFocusBorder);
                }
            } else if (isSelected) {
                setBorder(UIManager.getBorder("Table.focusCellHighlightBorder"));
            } else {
                setBorder(noFocusBorder);
            }
        }

        // bordo della quantità ask: barra proporzionale alla quantità ed eventuale bordo market maker
        else if (col == QTY_ASK_INDEX) {

            // Mirrors the bid branch using the ask flag, arrays and total.
            int temp = 0;
            boolean mmLevel = dataSource.getAskPriceBorderFlag(row);

            if (value instanceof Number) {
                Number number = (Number) value;
                temp = number.intValue();
            }

            totalAsk = totalAsk - askQuantity[row] + temp;
            askQuantity[row] = temp;

            if (askBorders[row] == null)
                askBorders[row] = new QuantityAskHeavyBorder(1, askColor, temp);
            else
                askBorders[row].value = temp;

            if (temp != 0) {
                if (showQuantity && mmLevel) {
                    setBorder(new CompoundBorder(askBorders[row],
                            BorderFactory.createMatteBorder(1, 1, 1, 1, Color.BLUE)));
                } else if (showQuantity) {
                    setBorder(askBorders[row]);
                } else if (mmLevel) {
                    setBorder(BorderFactory.createMatteBorder(2, 2, 2, 2, Color.BLUE));
                } else if (isSelected) {
                    setBorder(UIManager.getBorder("Table.focusCellHighlightBorder"));
                } else {
                    setBorder(noFocusBorder);
                }
            } else if (isSelected) {
                setBorder(UIManager.getBorder("Table.focusCellHighlightBorder"));
            } else {
                setBorder(noFocusBorder);
            }

        } else {

            // colorazione del bordo
            if (isSelected) {
                // Selection outranks the max and min price outlines; a value matching both strings
                // gets the green outline because it is checked first.
                setBorder(UIManager.getBorder("Table.focusCellHighlightBorder"));
            } else if (value != null && col == PRICE_INDEX && value.equals(dataSource.getMaxPriceString())) {
                setBorder(BorderFactory.createMatteBorder(1, 1, 1, 1, green));
            } else if (value != null && col == PRICE_INDEX && value.equals(dataSource.getMinPriceString())) {
                setBorder(BorderFactory.createMatteBorder(1, 1, 1, 1, red));
            } else {
                setBorder(noFocusBorder);
            }
        }

        // imposto il formato per la visualizzazione del campo
        if (columnFormat.getRendererNum().intValue() == RenderConstantList.DOUBLE_MIN_DIGIT_RENDERER_NUM) {
            // Only the min-digit renderer number takes this path; every other format goes through
            // setRenderedValue.
            setMinDigitValue(value);
        } else {
            setRenderedValue(columnFormat, value);
        }

        // opacità elemento in funzione del colore di sfondo e dell'opacità della tabella
        Color back = getBackground();
        // A cell whose background equals an opaque table's background is made non-opaque; a null
        // background counts as a mismatch and stays opaque.
        boolean colorMatch = (back != null) && (back.equals(table.getBackground())) && table.isOpaque();
        setOpaque(!colorMatch);

        renderer = this;
        // The same instance is returned for every cell, so everything set above holds only until
        // the next call.
        return renderer;
    }

}
