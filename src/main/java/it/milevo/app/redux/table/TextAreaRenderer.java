/*
 * Renders a table cell as a word-wrapping JTextArea and raises the row so all the wrapped text
 * shows; one component serves every cell, so each call resets colors, font and text before
 * measuring.
 */
package it.milevo.app.redux.table;

import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.table.TableCellRenderer;

/**
 * Renderer di testo su piu' righe, a capo sulle parole: la riga della tabella si alza fino a
 * mostrare tutto il testo della cella.
 */
public class TextAreaRenderer extends JTextArea implements TableCellRenderer {

	private static final long serialVersionUID = 1L;

	public TextAreaRenderer() {
		super();
		setLineWrap(true);
		setWrapStyleWord(true);
		setOpaque(true);
		setBorder(BorderFactory.createEmptyBorder(1, 2, 1, 2));
	}

	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
			int row, int column) {
		if (isSelected) {
			setForeground(table.getSelectionForeground());
			setBackground(table.getSelectionBackground());
		} else {
			setForeground(table.getForeground());
			setBackground(table.getBackground());
		}
		setFont(table.getFont());
		setText(value == null ? "" : value.toString());

		int width = table.getColumnModel().getColumn(column).getWidth();
		// Fixing the width to the column's and leaving the height open makes getPreferredSize()
		// report the height the text needs once wrapped at that width.
		setSize(width, Short.MAX_VALUE);
		int height = getPreferredSize().height;
		// The row is only ever raised, never lowered, so it keeps the tallest height any of its
		// cells needed.
		if (height > table.getRowHeight(row))
			table.setRowHeight(row, height);
		return this;
	}
}
