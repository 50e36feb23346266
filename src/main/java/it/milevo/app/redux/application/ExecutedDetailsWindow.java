/*
 * Shows the execution details of one order, passed in as an ArrayTableData, in a table placed
 * without a scroll pane and titled with the order's symbol and number. The constructor builds the
 * table through createDetailTable and packs the window around it. onClose shows nextFocusWindow
 * again when one was given.
 */
package it.milevo.app.redux.application;

import it.milevo.app.redux.application.bean.WindowInfo;
import it.milevo.app.redux.awt.GraphicUtil;
import it.milevo.app.redux.data.ArrayTableData;
import it.milevo.app.redux.table.CustomTableCellRenderer;
import it.milevo.app.redux.table.HeaderTableCellRenderer;
import it.milevo.app.redux.table.Table;
import it.milevo.app.redux.table.TableDataSource;
import it.milevo.app.redux.table.tableformat.TableFormat;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;

public class ExecutedDetailsWindow
		extends InternalWindow {
	protected ArrayTableData executedDetail = null;
	/**
	 * Window shown again when this one closes; null means there is none.
	 */
	protected JInternalFrame nextFocusWindow = null;
	private Color bgColor;
	private Color fgColor;
	private Font df;


	public ExecutedDetailsWindow(Application application, ArrayTableData detail, String symbol, long orderNum, JInternalFrame nextFocusWindow) {
		super(application, "ExecutedDetails", "", "", true, true, false, true);
		this.nextFocusWindow = nextFocusWindow;
		executedDetail = detail;
		bgColor = application.getConfBackgroundColor();
		fgColor = application.getConfForegroundColor();
		df = application.getDefaultFont();
		JLabel emptyLbl = new JLabel("");
		emptyLbl.setBackground(bgColor);
		JPanel panel1 = GraphicUtil.createPanelWithInsets(new Insets(0, 0, 3, 0));
		panel1.setBackground(bgColor);
		panel1.setLayout(new BorderLayout(0, 0));
		panel1.add("Center", createDetailTable());
		getContentPane().add(panel1);
		// For example, the EXE_DETAIL_LABEL text followed by " ABC - 1234" for symbol ABC and
		// order 1234.
		String title = application.getResourceString("EXE_DETAIL_LABEL") + " " + symbol + " - " + orderNum;
		setTitle(title);
		// pack sizes the window to fit every row, since the table is not scrolled.
		pack();
	}


	protected JPanel createDetailTable() {
		TableFormat tableFormat = application.getTableFormat("ExecutedDetails");
		TableDataSource tableDataSource = new TableDataSource(tableFormat, application.getDataFormat("ExecutedDetails"), application);
		JTable table = new Table(tableDataSource, tableFormat, true, CustomTableCellRenderer.ALLOW_SELECTION, true);
		// Links the data source to the table before setData fills it.
		tableDataSource.setTable(table);
		HeaderTableCellRenderer render = new HeaderTableCellRenderer(0, bgColor);
		table.setBackground(bgColor);
		table.setForeground(fgColor);
		table.getTableHeader().setDefaultRenderer(render);
		table.getTableHeader().setBackground(fgColor);
		table.getTableHeader().setForeground(Color.white);
		// Columns cannot be dragged into another order.
		table.getTableHeader().setReorderingAllowed(false);
		table.getTableHeader().setFont(df);
		table.getTableHeader().setBorder(BorderFactory.createMatteBorder(1, 1, 0, 1, Color.white));
		table.setRowHeight(df.getSize() + 3);
		// Grid lines use a darker shade of the background.
		table.setGridColor(GraphicUtil.getDarkColor(bgColor, 90));
		table.setBorder(BorderFactory.createLineBorder(Color.white));
		tableDataSource.setData(executedDetail);
		JPanel panel = GraphicUtil.createPanelWithInsets(new Insets(0, 0, 0, 0));
		panel.setLayout(new BorderLayout(0, 0));
		panel.add("Center", table);
		// Without a JScrollPane the header is not placed automatically, so it is added above the
		// table here.
		panel.add("North", table.getTableHeader());
		return panel;
	}


	public void onClose() {
		if(nextFocusWindow != null){
			// show makes the saved window visible and brings it to the front.
			nextFocusWindow.show();
		}
	}

	public String getHelpName() {
        return null;
    }


	public void reloadGraphics() {
	}


	/**
	 * Maximize requests are ignored, so the window keeps its packed size.
	 */
	public void setMaximum(boolean b) {
	}


	public void setHighlighterEnabled(boolean flag, boolean mono) {
		//do nothing
	}

	public static Object[] getDefaultParameters() {
		return new Object[] {null, null, null, null, null};
	}


	public static Class[] getConstructorParamClasses() {
		// Long.TYPE matches the constructor's primitive long order number.
		return new Class[] {Application.class, ArrayTableData.class, String.class, Long.TYPE, JInternalFrame.class};
	}


	public static Object[] getSavedParameters(WindowInfo windowInfo, Application appl) {
		// Only the application is restored. Detail, symbol and focus window come back null, and
		// the order number comes back as 0.
		return new Object[] {appl, null, null, Long.valueOf(0L), null};
	}
}
