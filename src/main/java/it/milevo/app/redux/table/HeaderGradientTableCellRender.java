/*
 * Header renderer whose background is painted as a gradient by GradientLabelUI, with light top and
 * left edges and dark bottom and right edges. The UI reads getColor1/getColor2 and
 * getPoint1/getPoint2, which run from the header background at the top to the light color at half
 * the cell height. getTableCellRendererComponent recomputes the dark edge color from the
 * background after the inherited render, which itself ends by calling the setBorder(row, col)
 * override here.
 */
package it.milevo.app.redux.table;

import it.milevo.app.redux.awt.GradientComponent;
import it.milevo.app.redux.awt.GraphicUtil;
import it.milevo.app.redux.awt.ui.GradientLabelUI;
import it.milevo.app.redux.table.tableformat.TableFormat;

import java.awt.Color;
import java.awt.Component;
import java.awt.Point;

import javax.swing.BorderFactory;
import javax.swing.JTable;
import javax.swing.border.Border;

/**
 * A table header cell render with a gradient bg color.
 */

public class HeaderGradientTableCellRender extends HeaderTableCellRenderer implements GradientComponent {
	protected Color ligthColor   = null;
    protected Color dark         = null;

	public HeaderGradientTableCellRender(int alig, Color gridColor, Color light) {
		this(null, alig, gridColor, light);
	}

	public HeaderGradientTableCellRender(TableFormat tf, int alig, Color gridColor, Color light) {
		super(tf, alig, gridColor);
		setUI(GradientLabelUI.createUI(this));
		ligthColor = light;
	}

public Component getTableCellRendererComponent(
	JTable table, Object value,
	boolean isSelected, boolean hasFocus, int row, int column) {

	Component c = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);

	dark = GraphicUtil.getDarkColor(getBackground(), 90);

	return c;
}

	/**
	 * Reports opaque for every cell, whatever setOpaque was given.
	 */
	public boolean isOpaque() {
		return true;
	}
	/**
	 * @param row and
	 * @param col are not used.
	 */
	protected void setBorder(int row, int col) {
		// One-pixel light top and left lines and one-pixel dark bottom and right lines, wrapped in
		// one more empty pixel at the bottom.
		Border inside = BorderFactory.createCompoundBorder(	BorderFactory.createMatteBorder(1, 1, 0, 0, ligthColor),
												BorderFactory.createMatteBorder(0, 0, 1, 1, dark));
		setBorder(BorderFactory.createCompoundBorder(inside, BorderFactory.createEmptyBorder(0, 0, 1, 0)));
	}

	@Override
	public Color getColor1() {
		return getBackground();
	}

	@Override
	public Color getColor2() {
		return ligthColor;
	}

	@Override
	public Point getPoint1() {
		return new Point(0, 0);
	}

	@Override
	public Point getPoint2() {
		// The gradient ends halfway down, for example at y = 10 for a 20-pixel-high cell.
		return new Point(0, getHeight() / 2);
	}
}
