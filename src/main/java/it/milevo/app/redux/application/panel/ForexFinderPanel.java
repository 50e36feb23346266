/*
 * Shows every forex instrument in a sortable table and opens related windows for the chosen
 * instrument, either by double-clicking or from a right-click menu. The constructor reads colors
 * and fonts from the Application, builds the popup menu, then the table, and then starts a thread
 * to fill the table. The popup menu must exist first because the table setup attaches
 * popupListener and popup. Each time the menu opens, its show override copies the current
 * selection into the window-opening actions. reloadGraphics and reloadLayout apply style changes
 * later, and reloadGraphics resizes the owner window using oldFontSize, which is first set during
 * table creation.
 */
package it.milevo.app.redux.application.panel;

import it.milevo.app.redux.application.Application;
import it.milevo.app.redux.application.ForexOrderEntryWindow;
import it.milevo.app.redux.application.IWChartWindow;
import it.milevo.app.redux.application.InternalWindow;
import it.milevo.app.redux.application.TickByTickWindow;
import it.milevo.app.redux.application.action.ActionTemplate;
import it.milevo.app.redux.application.action.CheckDetachInternalWindowAction;
import it.milevo.app.redux.application.action.CloseAction;
import it.milevo.app.redux.application.action.CopyTextAction;
import it.milevo.app.redux.application.action.DetachInternalWindowAction;
import it.milevo.app.redux.application.action.DetachSingleInternalWindowAction;
import it.milevo.app.redux.application.bean.TableGraphics;
import it.milevo.app.redux.application.config.FontsColorsChooserWindow;
import it.milevo.app.redux.application.config.ForexWatchlistEditor;
import it.milevo.app.redux.awt.MySeparator;
import it.milevo.app.redux.awt.ui.GradientScrollBarUI;
import it.milevo.app.redux.data.DataFormat;
import it.milevo.app.redux.data.TableDataI;
import it.milevo.app.redux.table.CustomTableCellRenderer;
import it.milevo.app.redux.table.DragSourceTable;
import it.milevo.app.redux.table.ForexDragSourceTable;
import it.milevo.app.redux.table.HeaderGradientTableCellRender;
import it.milevo.app.redux.table.TableDataSource;
import it.milevo.app.redux.table.TableModelSorter;
import it.milevo.app.redux.table.tableformat.TableFormat;
import it.milevo.app.redux.util.PopupListener;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.plaf.ScrollBarUI;

public class ForexFinderPanel extends JPanel {

	protected Color bgColor;
	protected Color deskColor;
	protected Color confBgColor;
	protected Color confFgColor;
	/**
	 * Default font, used only for the popup menu items.
	 */
	protected Font df;

	protected DragSourceTable table;
	protected TableGraphics tableGraphics;
	protected Color tableBGColor;
	protected Color tableODDBGColor;
	protected Color tableFGColor;
	protected Color tableODDFGColor;
	protected Color headerBGColor;
	protected Color headerMiddleBGColor;
	protected Color headerFGColor;
	protected Font contentFont;
	protected Font headerFont;
	
	/**
	 * Column layout for the table; the double-click handler also uses it to turn a model column
	 * index into a column name.
	 */
	protected TableFormat tf;
	protected DataFormat dataFormat;

	/**
	 * Sorting model behind the table; every handler here checks getDataSource() for null before
	 * reading rows.
	 */
	protected TableDataSource tableDataSource;
	
	/**
	 * Content font size at the last resize; reloadGraphics scales the window by the change from
	 * this value and then overwrites it.
	 */
	protected int oldFontSize;

	protected PopupListener popupListener;
	protected JPopupMenu popup;

	protected CloseAction closeAction;
	/**
	 * These three actions get their constructor parameters just before they run, from the popup's
	 * show override or the double-click handler.
	 */
	protected CheckDetachInternalWindowAction openForexOrderEntry;
	protected CheckDetachInternalWindowAction openTickByTick;
	protected CheckDetachInternalWindowAction iwChartAction;
	protected AddToWatchlistAction addToWatchlistAction;

	protected Application application;
	protected InternalWindow ownerFrame;

	/**
	 * Opens the fonts and colors chooser for the "Cerca" table graphics; reloadGraphics refreshes
	 * its parameters so the chooser gets the current TableGraphics object.
	 */
	protected DetachSingleInternalWindowAction confAction;

	public ForexFinderPanel(Application appl, InternalWindow owner) {
		
		application = appl;
		ownerFrame = owner;

		bgColor = application.getBackgroundColor();
		deskColor = application.getDeskBackgroundColor();
		confBgColor = application.getConfBackgroundColor();
		confFgColor = application.getConfForegroundColor();
		df = application.getDefaultFont();

		// The "Cerca" key is also used by confAction and reloadGraphics, so all three work on the
		// same style settings.
		tableGraphics = application.getFontsColors().getTableGraphic("Cerca");
		headerMiddleBGColor = tableGraphics.getMiddleHBG();

		// Must come before createForexFinderTable, which registers popupListener on the table and
		// adds popup to it.
		createPopupMenu();

		tf = application.getTableFormat("ForexAnag");
		dataFormat = application.getDataFormat("Forex");
		createForexFinderTable();

		// load all forex instruments in the background
		Runnable runnable = new Runnable() {
			public void run() {
				// The constructor does not wait for this load, so the table can be shown and
				// clicked before data arrives.
				tableDataSource.setData(application.getForexAnagManager().searchAllForex());
			}
		};
		Thread thread = new Thread(runnable);
		thread.start();
	}

	protected void createForexFinderTable() {
		// One object serves as both the table model and the sorter; view rows are converted to
		// model rows through it.
		tableDataSource = new TableModelSorter(tf, dataFormat, application);
		table = new ForexDragSourceTable(tableDataSource, tf, true, CustomTableCellRenderer.ALLOW_SELECTION, true);
		((ForexDragSourceTable)table).setDragParameters(21, 0);
		((TableModelSorter)tableDataSource).addMouseListenerToHeaderInTable(table);

		table.setOddBgRowColor(tableGraphics.getOddBG());
		table.setForeground(tableGraphics.getCFG());
		table.setOddFgRowColor(tableGraphics.getOddFG());
		table.setBackground(tableGraphics.getCBG());
		table.setFont(tableGraphics.getCFont());

		// Stores the starting font size for the proportional window scaling in reloadGraphics.
		oldFontSize = tableGraphics.getCFont().getSize();

		// Row height is the font size plus 3, so a 12-point font gives 15-pixel rows.
		table.setRowHeight(tableGraphics.getCFont().getSize() + 3);
		table.getTableHeader().setBackground(tableGraphics.getHBG());
		table.getTableHeader().setForeground(tableGraphics.getHFG());
		table.getTableHeader().setFont(tableGraphics.getHFont());

		table.getTableHeader().setDefaultRenderer(new HeaderGradientTableCellRender(SwingConstants.CENTER, bgColor, headerMiddleBGColor));
		// The first column header is left-aligned and the default renderer centers the others;
		// reloadGraphics sets both up again the same way.
		table.getColumnModel().getColumn(0).setHeaderRenderer(new HeaderGradientTableCellRender(SwingConstants.LEFT, bgColor, headerMiddleBGColor));
		table.getTableHeader().setBorder(BorderFactory.createMatteBorder(1, 0, 0, 0, deskColor));
		table.addMouseListener(popupListener);
		table.setGridColor(tableGraphics.getHBG());

		// double click on symbol or name opens the forex order entry
		table.addMouseListener(new MouseAdapter() {
			// Acts only on a left-button release with a click count of 2 over the "symbol" or
			// "name" column. View indexes are converted to model indexes because sorting reorders
			// the rows the user sees.
			public void mouseReleased(MouseEvent e) {

				if(SwingUtilities.isLeftMouseButton(e)) {
					Point p = e.getPoint();
					int col = table.columnAtPoint(p);
					int row = table.rowAtPoint(p); 

					TableDataI dataSource = tableDataSource.getDataSource();
					if(dataSource != null && row >= 0) {
						int modelColumn = table.convertColumnIndexToModel(col);
						int modelRow = table.convertViewRowToModel(row);
						// Stays empty when the click falls outside every column (col -1), so the
						// name checks below simply fail.
						String columnName = "";
						if(modelColumn > -1) {
							columnName = tf.getColumn(modelColumn).getColumnName();
						}
						if(columnName.equals("symbol") 
								|| columnName.equals("name")) {
							if(e.getClickCount() == 2) {
								// Field 0 of the model row is the instrument id; unlike the popup
								// path, it is passed here without the "$" prefix.
								String instrumentId = (String)dataSource.getRowData(modelRow).getFieldValue(0);
								if(instrumentId != null) {
									Object [] params = {application, instrumentId};
									openForexOrderEntry.setConstructorParameters(params);
									openForexOrderEntry.actionPerformed(null);
								} 
							}
						}
					}   
				}
			}
		});

		// Adds the popup menu to the table's component tree.
		table.add(popup);

		JScrollPane pane = new JScrollPane(table);
		pane.getVerticalScrollBar().setUI((ScrollBarUI)GradientScrollBarUI.createUI(pane.getVerticalScrollBar(),confBgColor));		

		pane.setBorder(BorderFactory.createEmptyBorder());
		pane.setBackground(confBgColor);
		pane.getViewport().setBackground(bgColor);
		// The scroll pane starts at the owner window's preferred size, so the table fills the
		// window.
		pane.setPreferredSize(ownerFrame.getPreferredSize());

		setBorder(BorderFactory.createEmptyBorder());
		setLayout(new BorderLayout());
		add(pane,BorderLayout.CENTER);
	}

	protected void createPopupMenu() {
		popup = new JPopupMenu(){
			// Reads the table's current selection, not the point that was clicked. With no
			// selection or no data, it disables the chart and tick-by-tick items and leaves order
			// entry as it was. Otherwise it builds "$" + id from field 0, for example "$X" for id
			// "X", and gives it to all three actions. super.show is always called, so the menu
			// appears in both cases.
			public void show(Component invoker, int x, int y){

				if(invoker instanceof JTable){
					JTable t = (JTable)invoker;
					int row = t.getSelectedRow();
					int viewCol = t.getSelectedColumn();
					if(viewCol < 0 || row < 0 || tableDataSource.getDataSource() == null) {
						iwChartAction.setEnabled(false);
						openTickByTick.setEnabled(false);
					} else
					{
						// Converts through the data source rather than the table; the model row is
						// then used to index getDataSource().
						row = tableDataSource.convertViewRowToModel(t.getSelectedRow());
						String instrumentId = "$" + (String)tableDataSource.getDataSource().getRowData(row).getFieldValue(0);
						Object [] params = {application, instrumentId};
						iwChartAction.setConstructorParameters(params);
						openTickByTick.setConstructorParameters(params);
						iwChartAction.setEnabled(true);
						openTickByTick.setEnabled(true);
						openForexOrderEntry.setConstructorParameters(params);
						openForexOrderEntry.setEnabled(true);
					}
				}

				super.show(invoker, x, y);
			}
		};

		// Shows popup on the platform's popup trigger; createForexFinderTable attaches it to the
		// table.
		popupListener = new PopupListener(popup);

		JMenuItem menuItem;
		String openLabel = application.getResourceString("OPEN_LABEL");

		String compra_vendi = application.getResourceString("reductBookLabel");
		// Limit on open order-entry windows; the action receives the limit and a warning text
		// built from it and "ForexOrderEntry".
		int max = application.getUserManager().getMaxNumberOfForexOrderEntry();
		openForexOrderEntry = new CheckDetachInternalWindowAction(
				openLabel + " " + compra_vendi , application ,
				ForexOrderEntryWindow.class, null , ForexOrderEntryWindow.class, max,
				application.getResourceStringMultiParameter("TBT_NUMBER_WARNING", new  Object[]{new Integer(max),"ForexOrderEntry"}));
		menuItem = new JMenuItem(openForexOrderEntry);
		menuItem.setBackground(confBgColor);
		menuItem.setForeground(confFgColor);
		menuItem.setFont(df);
		popup.add(menuItem);

		String tickByTickLabel = openLabel + " " + application.getResourceString("tickByTickLabel");
		// max is reassigned to the book limit, and iwChartAction below reuses it, so chart windows
		// share the tick-by-tick limit.
		max = application.getUserManager().getMaxNumberOfBook();
		openTickByTick = new CheckDetachInternalWindowAction(
				tickByTickLabel, application, TickByTickWindow.class,
				new Class[]{Application.class, String.class}, TickByTickWindow.class, max,
				application.getResourceStringMultiParameter("TBT_NUMBER_WARNING",new Object[]{new Integer(max),"TickByTick"}));
		menuItem = new JMenuItem(openTickByTick);
		menuItem.setBackground(confBgColor);
		menuItem.setForeground(confFgColor);
		menuItem.setFont(df);
		popup.add(menuItem);	

		iwChartAction = new CheckDetachInternalWindowAction(
				openLabel + " Graphic Tool", 
				application, IWChartWindow.class, new Class[]{Application.class, String.class}, IWChartWindow.class, max,
				application.getResourceStringMultiParameter("TBT_NUMBER_WARNING",new Object[]{new Integer(max),"Graphic Tools"}));
		menuItem = new JMenuItem(iwChartAction);
		menuItem.setBackground(confBgColor);
		menuItem.setForeground(confFgColor);
		menuItem.setFont(df);
		popup.add(menuItem);

		addToWatchlistAction = new AddToWatchlistAction(
				application.getResourceString("ADD_TO_LABEL") + " Forex-Watchlist", application);
		menuItem = new JMenuItem(addToWatchlistAction);
		menuItem.setBackground(confBgColor);
		menuItem.setForeground(confFgColor);
		menuItem.setFont(df);
		popup.add(menuItem);

		popup.add(new MySeparator(confBgColor));

		confAction = new DetachSingleInternalWindowAction(
				application.getResourceString("FONT_AND_COLOR_LABEL"), application,
				FontsColorsChooserWindow.class,null, "Cerca");

		// Arguments for the chooser window: the application, the current tableGraphics and the
		// "Cerca" key.
		confAction.setConstructorParameters(new Object[]{application, tableGraphics, "Cerca", null , "Cerca"});
		// The chooser opens at point (0,0).
		confAction.setPoint(new Point(0,0));
		JMenuItem configuraItem = new JMenuItem(confAction);
		configuraItem.setBackground(confBgColor);
		configuraItem.setForeground(confFgColor);
		configuraItem.setFont(df);
		popup.add(configuraItem);
		
		popup.add(new MySeparator(confBgColor));

		// The copy action receives the popup menu itself.
		ActionTemplate a = new CopyTextAction(popup, application);
		menuItem = new JMenuItem(a);
		// The accelerator is set only when the action provides a keystroke; the close item below
		// follows the same rule.
		KeyStroke keyStroke = a.getKeyStroke();
		if(keyStroke != null) {
			menuItem.setAccelerator(keyStroke);
		}
		menuItem.setBackground(confBgColor);
		menuItem.setForeground(confFgColor);
		menuItem.setFont(df);
		popup.add(menuItem);

		popup.add(new MySeparator(confBgColor));

		// The close action is bound to ownerFrame, the window that holds this panel.
		closeAction = new CloseAction(application.getResourceString("CLOSE_LABEL"), application, ownerFrame);
		menuItem = new JMenuItem(closeAction);
		keyStroke = closeAction.getKeyStroke();
		if(keyStroke != null) {
			menuItem.setAccelerator(keyStroke);
		}
		menuItem.setBackground(confBgColor);
		menuItem.setForeground(confFgColor);
		menuItem.setFont(df);
		popup.add(menuItem);
	}

	/**
	 * Collects field 0 of each selected row, after view-to-model conversion, and opens a
	 * ForexWatchlistEditor with that array. If nothing is selected, the array is empty; if there
	 * is no data source, nothing opens.
	 */
	public class AddToWatchlistAction extends ActionTemplate {
		public AddToWatchlistAction(String name, Application application) {
			super(name, application);
		}

		public void actionPerformed(ActionEvent e) {
			TableDataI data = tableDataSource.getDataSource();

			if(data != null) {
				int [] rows = table.getSelectedRows();
				String [] instruments = new String[rows.length];
				for (int i = 0; i < rows.length; i++) {
					int row = table.convertViewRowToModel(rows[i]);
					instruments[i] = (String)data.getRowData(row).getFieldValue(0);
				}
				DetachInternalWindowAction showWlEditorAction = new DetachInternalWindowAction("WatchlistEditor", application, ForexWatchlistEditor.class, new Class[]{Application.class, String[].class});
				showWlEditorAction.setConstructorParameters(new Object[]{application, instruments});
				showWlEditorAction.actionPerformed(null);
			}
		}
	}
	
	/**
	 * Re-reads the "Cerca" TableGraphics and applies it to the table and header. bgColor is still
	 * the value read in the constructor, so the header gradient's outer color does not change
	 * here.
	 */
	public void reloadGraphics() {
		tableGraphics = application.getFontsColors().getTableGraphic("Cerca");
		tableBGColor = tableGraphics.getCBG();
		tableODDBGColor = tableGraphics.getOddBG();
		tableFGColor = tableGraphics.getCFG();
		tableODDFGColor = tableGraphics.getOddFG();
		headerBGColor = tableGraphics.getHBG();
		headerMiddleBGColor = tableGraphics.getMiddleHBG();
		headerFGColor = tableGraphics.getHFG();
		contentFont = tableGraphics.getCFont();
		headerFont = tableGraphics.getHFont();

		table.setBackground(tableBGColor);
		table.setOddBgRowColor(tableODDBGColor);
		table.setForeground(tableFGColor);
		table.setOddFgRowColor(tableODDFGColor);
		table.getTableHeader().setDefaultRenderer(new HeaderGradientTableCellRender(SwingConstants.CENTER,bgColor,headerMiddleBGColor));
		table.getColumnModel().getColumn(0).setHeaderRenderer(new HeaderGradientTableCellRender(SwingConstants.LEFT,bgColor,headerMiddleBGColor));
		table.getTableHeader().setBackground(headerBGColor);
		table.getTableHeader().setForeground(headerFGColor);
		table.setFont(contentFont);
		table.setRowHeight(contentFont.getSize() + 3);
		table.getTableHeader().setFont(headerFont);
		table.setGridColor(headerBGColor);

		// Keeps the chooser pointed at the newly loaded TableGraphics object.
		confAction.setConstructorParameters(
				new Object[]{application, tableGraphics, "Cerca", null, "Cerca"});

		// scale the window by 5% per point of font size change
		if(!ownerFrame.isMaximum()) {
			Dimension oldDimension = ownerFrame.getSize();
			Double h = oldDimension.getHeight() + oldDimension.getHeight() * (contentFont.getSize() - oldFontSize) * 0.05;
			Double w = oldDimension.getWidth() + oldDimension.getWidth() * (contentFont.getSize() - oldFontSize) * 0.05;
			// intValue truncates the fractions.
			ownerFrame.setSize(new Dimension(w.intValue(),h.intValue()));
		}
		// Updated even when the window is maximized, so later scaling starts from this size and
		// the maximized change is not applied afterwards.
		oldFontSize = contentFont.getSize();
	}

	/**
	 * Updates only the header's top border to the current desk background color.
	 */
	public void reloadLayout() {
		deskColor =  application.getDeskBackgroundColor();
		table.getTableHeader().setBorder(BorderFactory.createMatteBorder(1, 0, 0, 0, deskColor));
	}

}
