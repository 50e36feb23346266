/*
 * Renders header cells with the header's colors and font, an optional per-column tooltip from the
 * TableFormat, and a one-pixel grid line on the right edge. Each call restyles the same label,
 * shows an icon or text depending on the value's type, and ends with the protected setBorder(row,
 * col) hook. Subclasses override that hook to draw other borders.
 */
package it.milevo.app.redux.table;

import it.milevo.app.redux.table.tableformat.ColumnFormat;
import it.milevo.app.redux.table.tableformat.TableFormat;

import java.awt.Color;
import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;

/**
 * Render the header table cell.
 * It set colors,fonts,border.
 *
 */
public class HeaderTableCellRenderer extends DefaultTableCellRenderer {
    protected  int alignment;
    protected Color gridColor   = null;
    /**
     * May be null, and then tooltips are left untouched.
     */
    protected TableFormat tableFormat;

    public HeaderTableCellRenderer(int alig, Color gridColor) {
        this(null, alig, gridColor);
    }

    public HeaderTableCellRenderer(TableFormat tf, int alig, Color gridColor) {
        super();
        tableFormat = tf;
        alignment = alig;
        setHorizontalAlignment(alignment);
        this.gridColor = gridColor;
    }
    public void setGridColor(Color gridColor) {
        this.gridColor = gridColor;
    }

    public Component getTableCellRendererComponent(JTable table,
            Object value, boolean isSelected, boolean hasFocus,
            int row, int column) {

        if (table != null) {
            JTableHeader header = table.getTableHeader();
            if (header != null) {
                setForeground(header.getForeground());
                setBackground(header.getBackground());
                setFont(header.getFont());
            }
        }

        if (tableFormat != null) {
            // The view column is converted to its model index, so a moved column still finds its
            // own format. The tooltip expression is evaluated with a null argument, and its result
            // must be a String.
            ColumnFormat columnFormat = (ColumnFormat)tableFormat.getColumn(table.convertColumnIndexToModel(column));
            if (columnFormat.getHeaderTooltipExp() != null) {
                Object obj = columnFormat.getHeaderTooltipExp().evaluate(null);
                setToolTipText((String) obj);
            }
            else
                setToolTipText(null);
        }
        // Icon headers get a white foreground and background and no text; any other value clears
        // the icon and shows its text, or "" for null.
        if (value instanceof ImageIcon) {
            setForeground(Color.white);
            setBackground(Color.white);
            this.setText("");
            this.setIcon((ImageIcon)value);
        }
        else {
            this.setIcon(null);
            this.setText((value == null) ? "" : value.toString());
        }
        setBorder(row, column);
        return this;
    }
    /**
     * @param row and
     * @param col are not used.
     */
    protected void setBorder(int row, int col) {
        // Draws only a one-pixel right edge in gridColor, which may be null after
        // setGridColor(null).
        setBorder(BorderFactory.createMatteBorder(0, 0, 0, 1, gridColor));
    }
}
