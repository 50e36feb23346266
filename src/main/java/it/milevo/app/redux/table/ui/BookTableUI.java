/*
 * Paints the table through BasicTableUI, then draws a two-pixel vertical line over it to the right
 * of one view column; a negative separatorColumn picks that column from the column count at each
 * paint.
 */
package it.milevo.app.redux.table.ui;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;

import javax.swing.JComponent;
import javax.swing.plaf.basic.BasicTableUI;

/**
 * UI delle tabelle del book: oltre alla tabella normale disegna una linea verticale doppia che
 * separa il lato denaro dal lato lettera, a destra della colonna (della vista) data; senza
 * colonna, dopo la meta' delle colonne.
 */
public class BookTableUI extends BasicTableUI {

	protected int separatorColumn;

	public BookTableUI() {
		this(-1);
	}

	public BookTableUI(int separatorColumn) {
		super();
		this.separatorColumn = separatorColumn;
	}

	public void paint(Graphics g, JComponent c) {
		// A table outside a scroll pane (the books) has the last row of a partial repaint left out by
		// BasicTableUI (it paints one row less, as when printing): the clip reaches one row further
		// down, so the rows of the clip are painted.
		Rectangle clip = g.getClipBounds();
		if (clip != null)
			g.setClip(clip.x, clip.y, clip.width, clip.height + table.getRowHeight());
		super.paint(g, c);
		int columnCount = table.getColumnCount();
		// With no column given, six columns give column 2, so the line falls between the third and
		// the fourth; five columns give column 1.
		int column = separatorColumn >= 0 ? separatorColumn : (columnCount / 2) - 1;
		// No line after the last column, which would lie on the table's edge, and none on an empty
		// table.
		if (column < 0 || column >= columnCount - 1 || table.getRowCount() == 0)
			return;
		Rectangle cell = table.getCellRect(0, column, true);
		int x = cell.x + cell.width - 1;
		Color grid = table.getGridColor();
		g.setColor(grid != null ? grid : Color.gray);
		int height = table.getRowCount() * table.getRowHeight();
		// The two pixels are x-1 and x, the last pixel column of the cell; the height covers all
		// rows or the whole component, whichever is taller.
		g.fillRect(x - 1, 0, 2, Math.max(height, table.getHeight()));
	}
}
