/*
 * Configures fonts and colours for a time-and-sales table. It supplies a fixed four-row preview
 * table whose header and cells are painted from the inherited local colour and font fields. On
 * confirm it copies those local values into the shared TableGraphics, registers it if the
 * application has none under the window name, and asks the application to reload graphics for that
 * window. The constructor sizes the preview columns and sets the title after the superclass
 * constructor returns.
 */
package it.milevo.app.redux.application.config;

import it.milevo.app.redux.application.Application;
import it.milevo.app.redux.application.bean.TableGraphics;
import it.milevo.app.redux.awt.GraphicUtil;
import it.milevo.app.redux.table.HeaderGradientTableCellRender;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableModel;

/**
 * FontsColorsChooser per Time&Sales
 * 
 * 
 */
public class FontsColorsTSChooserWindow extends FontsColorsChooserWindow {

	public FontsColorsTSChooserWindow(Application application,
			TableGraphics tg, String tgName, String windowName) {
		// The name arguments reach the superclass in a different order from this constructor's
		// own: windowName third, then null, then tgName last.
		super(application, tg, windowName, null, tgName);

		Dimension dim = table.getPreferredSize();
		int w = (int) ((dim.getWidth() - 100) / 5);
		// The first column (trade time) gets 104 pixels and the six remaining columns get 59 each,
		// 458 in total.
		table.getColumnModel().getColumn(0).setPreferredWidth(100 + 4);
		table.getColumnModel().getColumn(1).setPreferredWidth(59);
		table.getColumnModel().getColumn(2).setPreferredWidth(59);
		table.getColumnModel().getColumn(3).setPreferredWidth(59);
		table.getColumnModel().getColumn(4).setPreferredWidth(59);
		table.getColumnModel().getColumn(5).setPreferredWidth(59);
		table.getColumnModel().getColumn(6).setPreferredWidth(59);

		setTitle(application.getResourceString("timeAndsalesLabel") + " - "
				+ application.getResourceString("FONT_AND_COLOR_LABEL"));
	}

	protected void createPrewievTable() {
		// Preview Table

		// preview data
		final Object[][] data = {
				{ "15:45:20", "13.91", "18,478", "", "", "", "" },
				{ "", "", "", "2712", "13.91", "13.92", "1000" },
				{ "15:45:06", "13.91", "3000", "", "", "", "" },
				{ "", "", "", "18478", "13.91", "13.92", "1000" } };

		// The preview rows above alternate between trade rows, which fill time, price and
		// quantity, and quote rows, which fill bid quantity, bid, ask and ask quantity, so both
		// the even and the odd colours show.
		final String[] names = {
				application.getResourceString("DC_lastTradeDateTime"),
				application.getResourceString("DC_lastPrice"),
				application.getResourceString("DC_lastQuantity"),
				application.getResourceString("DC_bidQuantity1"),
				application.getResourceString("DC_bidPrice1"),
				application.getResourceString("DC_askPrice1"),
				application.getResourceString("DC_askQuantity1") };

		// Read-only model over the fixed arrays: cells are never editable, setValueAt ignores
		// writes, and every column reports String so the String renderer below handles all cells.
		final TableModel tableModel = new AbstractTableModel() {
			public String getColumnName(int column) {
				return names[column];
			}

			public int getRowCount() {
				return data.length;
			}

			public int getColumnCount() {
				return names.length;
			}

			public Object getValueAt(int row, int col) {
				return data[row][col];
			}

			public boolean isCellEditable(int row, int column) {
				return false;
			}

			public void setValueAt(Object value, int row, int col) {
			}

			public Class getColumnClass(int column) {
				return String.class;
			}

		};
		table = new JTable(tableModel);
		table.getTableHeader().setPreferredSize(
				new Dimension(400 + 26, table.getTableHeader()
						.getPreferredSize().height));
		table.setPreferredSize(new Dimension(400 + 26, table
				.getPreferredSize().height));

		// When the even and odd backgrounds differ, the grid takes the initial header background;
		// when they are equal, it takes that shared background.
		Color c = (localBgColor.getRGB() != localBgOddColor.getRGB()) ? initHBgColor
				: localBgColor;
		table.setGridColor(c);

		table.getTableHeader().setDefaultRenderer(
				new HeaderGradientTableCellRender(0,
						c, initMiddleHBgColor));

		table.getTableHeader().setBackground(initHBgColor);
		table.getTableHeader().setForeground(initHFgColor);
		table.getTableHeader().setFont(initHFont);
		table.getTableHeader().setBorder(
				BorderFactory.createMatteBorder(1, 1, 0, 1,
						GraphicUtil.getLightColor(background, 60)));
		table.setBorder(BorderFactory
				.createLineBorder(application.getConfLine2Color()));

		table.setDefaultRenderer(String.class, new DefaultTableCellRenderer() {
			public Component getTableCellRendererComponent(JTable table,
					Object value, boolean isSelected, boolean hasFocus,
					int row, int column) {

				setFont(localCFont);

				// Odd rows (1 and 3 of the four) use the odd colours, and rows 0 and 2 use the
				// even colours.
				if (row % 2 == 1) {
					setBackground(localBgOddColor);
					setForeground(localOddFgColor);
				} else {
					setBackground(localBgColor);
					setForeground(localFgColor);
				}

				if (column == 0)
					setAlignmentX(JLabel.LEFT_ALIGNMENT);

				// The cast holds because every model value is a String.
				setText((String) value);

				return this;
			}
		});

	}

	protected void confirm() {

		tableGraphics.setCBG(localBgColor);
		tableGraphics.setOddBG(localBgOddColor);
		tableGraphics.setCFG(localFgColor);
		tableGraphics.setOddFG(localOddFgColor);

		tableGraphics.setHBG(localHBgColor);
		tableGraphics.setMiddleHBG(localMiddleHBgColor);
		tableGraphics.setHFG(localHFgColor);

		tableGraphics.setCFont(localCFont);
		tableGraphics.setHFont(localHFont);

		// Registers tableGraphics under windowName only when no entry exists yet; an existing
		// entry is left in place, and the reload is requested either way.
		TableGraphics tg = application.getFontsColors().getTableGraphic(windowName);
		if (tg == null)
			application.getFontsColors().addTableGraphic(windowName,
					tableGraphics);

		application.reloadGraphic(windowName, watchListName);
	}

	/**
	 * Parameter types listed in the same order as the public constructor's parameters.
	 */
	public static Class[] getConstructorParamClasses() {
		return new Class[] { Application.class, TableGraphics.class,
				String.class, String.class };
	}

}
