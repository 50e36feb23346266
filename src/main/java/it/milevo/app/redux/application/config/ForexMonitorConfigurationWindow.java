/*
 * An internal configuration frame where the user picks how many rows and columns of order-entry
 * windows to show, by pressing and dragging over a 5-by-6 grid of blank, non-editable cells. The
 * constructor builds the grid and buttons, then reads the current layout size from the application
 * and highlights it. The mouse listener rewrites the shared numberOfRows and numberOfColumns
 * fields, and the OK and Apply listeners read them. They hand the size to the application only
 * when rows times columns falls between 2 and 9. All closing goes through close(), which passes
 * the frame to the application's windows manager.
 */
package it.milevo.app.redux.application.config;

import it.milevo.app.redux.application.Application;
import it.milevo.app.redux.application.InternalWindow;
import it.milevo.app.redux.application.bean.BookTableGraphic;
import it.milevo.app.redux.application.bean.DatiMacroTableGraphic;
import it.milevo.app.redux.application.bean.PFTableGraphic;
import it.milevo.app.redux.application.bean.TableGraphics;
import it.milevo.app.redux.awt.GraphicUtil;
import it.milevo.app.redux.awt.RoundInternalFrameBorder;
import it.milevo.app.redux.awt.ui.QtInternalFrameUI;
import it.milevo.app.redux.table.tableformat.TableFormat;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Hashtable;

import javax.swing.JButton;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.border.LineBorder;
import javax.swing.event.InternalFrameAdapter;
import javax.swing.event.InternalFrameEvent;
import javax.swing.plaf.InternalFrameUI;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.JTableHeader;

public class ForexMonitorConfigurationWindow extends JInternalFrame implements
		AbstractConfigurationWindow {

	/**
	 * Bounds on rows times columns, checked by both okListener and applyListener; for example
	 * 3x3=9 passes while 2x5=10 is rejected.
	 */
	protected final int MAX_NUMBER_OF_ORDER_ENTRIES = 9;
	protected final int MIN_NUMBER_OF_ORDER_ENTRIES = 2;
	
	protected Application application;
	protected String configName;
	
	protected JTable table;
	protected JLabel rowsCols;

	/**
	 * The currently chosen size: set from the saved composition at the end of the constructor,
	 * rewritten by MouseList on every press and release, and read when OK or Apply is clicked.
	 */
	protected int numberOfRows;
	protected int numberOfColumns;
	
	protected Color bgColor;
	protected Color bgColor1;
	protected Color fgColor;

	
	/**
	 * ROW_HEIGTH is used both as the table's row height and as the divisor that turns a mouse y
	 * coordinate into a row index, so the two stay in step.
	 */
	final int ROW_HEIGTH = 20;
	final int MAX_NUMBER_OF_ROWS = 5;
	final int MAX_NUMBER_OF_COLUMNS = 6;
	
	public ForexMonitorConfigurationWindow(Application a, String n, String frameName) {
		application = a;
		configName = n;

		bgColor = application.getConfBackgroundColor();
		bgColor1 = bgColor;
		fgColor = application.getConfForegroundColor();

		JPanel forexConfig;
		Font f = application.getDefaultFont();
    	Font f1 = new Font(f.getName(),Font.BOLD,f.getSize());

		setClosable(true);
		setIconifiable(true);
		setMaximizable(true);
		setResizable(true);
		setFrameIcon(application.getImage("smallicon"));
		setName(frameName);
		
		forexConfig = GraphicUtil.createPanelWithInsets(new Insets(10,10,10,10));
		forexConfig.setBackground(bgColor);
    	setBackground(bgColor);
		
        
	    
		forexConfig.setLayout(new BorderLayout());

		// Create the spreadsheet
		table = new JTable(MAX_NUMBER_OF_ROWS, MAX_NUMBER_OF_COLUMNS);
		table.setBackground(new Color(200,200,200));
		JScrollPane sin = new JScrollPane(table);
		sin.setBorder(new LineBorder(Color.black,5));
        
        sin.getViewport().setBackground(bgColor);
        sin.setBackground(bgColor);
        table.setColumnSelectionAllowed(true);
        table.setRowSelectionAllowed(true);
        table.setGridColor(Color.black);
        table.setSelectionBackground(Color.decode("#ffea06"));
        JTableHeader th = table.getTableHeader();
		th.setReorderingAllowed(false);
        th.setResizingAllowed(false);
        // A zero preferred size hides the column header, leaving only the bare grid of cells.
        th.setPreferredSize(new Dimension(0,0));
        // Cells are not editable
        DefaultTableModel model = new DefaultTableModel() {
          public boolean isCellEditable(int row, int column)
              { return false; }
        };
      // Fill the grid with empty cells
      String cells[][] = new String[MAX_NUMBER_OF_ROWS][MAX_NUMBER_OF_COLUMNS];
      // The header array holds only nulls; it only supplies the column count to setDataVector.
      String ch[] = new String[MAX_NUMBER_OF_COLUMNS];
      for ( int i = 0; i < MAX_NUMBER_OF_ROWS; i++ ) {
        for( int j = 0; j < MAX_NUMBER_OF_COLUMNS; j++ ) {
          cells[i][j] = "";
        }
      }
      model.setDataVector(cells, ch);

      table.setModel(model);
      
      // Panel holding the spreadsheet
	JPanel forexInsTPN = GraphicUtil.createPanelWithInsets(new Insets(10,10,10,10));
	forexInsTPN.setLayout(new BorderLayout());
	forexInsTPN.setBackground(bgColor1);
	forexInsTPN.setBorder(new LineBorder(Color.white,1));
	JLabel forexInsT = new JLabel(application.getResourceString("ROWS_COLUMNS_CONFIGURATION"));
	forexInsT.setForeground(fgColor);
	forexInsT.setFont(f1);
	forexInsTPN.add("North",forexInsT);
    forexInsTPN.add("Center",sin);
    add("Center",forexInsTPN);
    
    // The selection flags are set a second time here after layout; this repeats the earlier calls
    // with the same values.
    sin.setSize(table.getSize());
    table.setColumnSelectionAllowed(true);
    table.setRowSelectionAllowed(true);

    rowsCols = new JLabel(application.getResourceString("ROWS_LABEL") + ": 0 - " + application.getResourceString("COLUMNS_LABEL") + ": 0");
	rowsCols.setForeground(fgColor);
	rowsCols.setFont(f1);
    
    JPanel buttonsP = new JPanel();
    JButton okB = GraphicUtil.createGradientTextButton(f,application.getResourceString("OK_BTN_LABEL"),bgColor);
    okB.setPreferredSize(new Dimension(73+application.getFontSize().intValue(),18));
    JButton applyB = GraphicUtil.createGradientTextButton(f,application.getResourceString("APPLY_BTN_LABEL"),bgColor);
    applyB.setPreferredSize(new Dimension(73+application.getFontSize().intValue(),18));

    JButton cancelB = GraphicUtil.createGradientTextButton(f,application.getResourceString("CANCEL_BTN_LABEL"),bgColor);
    cancelB.setPreferredSize(new Dimension(73+application.getFontSize().intValue(),18));

    okB.addActionListener(new okListener());
    cancelB.addActionListener(new cancelListener());
    applyB.addActionListener(new applyListener());

	JPanel buttonsPSouth = new JPanel();
	JPanel buttonsPNorth = new JPanel();
    buttonsPNorth.setBackground(bgColor);
    buttonsPSouth.setBackground(bgColor);
    buttonsP.setLayout(new GridLayout(2,1));
    buttonsP.add(buttonsPNorth);
    buttonsP.add(buttonsPSouth);
    buttonsPNorth.add(rowsCols);
    buttonsPSouth.add(okB);
    buttonsPSouth.add(applyB);
    buttonsPSouth.add(cancelB);
	buttonsP.setBackground(bgColor);
    forexConfig.add(buttonsP,"South");
    forexConfig.add(forexInsTPN,"Center");
	
	// The last two arguments are the fields' values at this point, still zero, and the MouseList
	// constructor ignores them.
	table.addMouseListener(new MouseList(table,rowsCols,numberOfRows,numberOfColumns));
    table.setFocusable(false);
    table.setRowHeight(ROW_HEIGTH);
        
    setVisible(true);
    setResizable(false);
    addInternalFrameListener(new InternalFrameAdapter() {
			public void internalFrameClosed(InternalFrameEvent event) {
				// A frame closed while iconified is still in the application's iconified list, so
				// it is taken out before close() hands the frame to the windows manager.
				if (isIcon)
					application.removeIconifiedWindow(ForexMonitorConfigurationWindow.this);
				close(); 
				
			}
			public void internalFrameIconified(InternalFrameEvent event){
				// Iconifying registers the frame with the application and hides it, and
				// deiconifying reverses both steps.
				application.addIconifiedWindow(ForexMonitorConfigurationWindow.this);
				hide();
			}
			public void internalFrameDeiconified(InternalFrameEvent event){
				application.removeIconifiedWindow(ForexMonitorConfigurationWindow.this);
				show();
			}
			
	    });

	// pack() at the end of the constructor uses this preferred size, so the frame opens at 300 by
	// 243 pixels.
	setPreferredSize(new Dimension(300, 239 + 2 + 2));
	getRootPane().setDefaultButton(okB);
	
	setDefaultCloseOperation(DISPOSE_ON_CLOSE);
	setTitle(application.getResourceString("confOEMLabel"));
	getContentPane().add(forexConfig);
	getContentPane().setVisible(true);
	// The saved instrument composition is a two-dimensional array; its row count and the length of
	// its first row give the starting size. It must have at least one row, because the column
	// count is read from index 0.
	numberOfRows = application.getForexOrderEntryInfo().getInstrumentsComposition().length;
	numberOfColumns = application.getForexOrderEntryInfo().getInstrumentsComposition()[0].length;
	rowsCols.setText(application.getResourceString("ROWS_LABEL") + ": " + numberOfRows + " - " + application.getResourceString("COLUMNS_LABEL")	 + ": " + numberOfColumns);
	// With extend set to true, each call stretches the selection to cell (i,j), so the saved
	// rows-by-columns block starts out highlighted.
	for (int i = 0; i < numberOfRows; i++)
		for (int j = 0; j < numberOfColumns; j++) 
			table.changeSelection(i,j,false,true);
	setBorder(new RoundInternalFrameBorder(Color.white,1));
	setOpaque(false); 
	setFrameIcon(application.getImage("forex_smallicon"));  
	pack(); 
	
	
	}

	/**
	 * Any other UI, such as the one a look-and-feel installs through updateUI, is swapped for a
	 * QtInternalFrameUI, so the frame keeps its custom decoration.
	 */
	@Override
	public void setUI(InternalFrameUI ui) {
		if (ui instanceof QtInternalFrameUI)
			super.setUI(ui);
		else
			super.setUI(new QtInternalFrameUI(this));
	}

	class okListener implements ActionListener {
		
		public void actionPerformed(ActionEvent event) {
			// numberOfRows and numberOfColumns are counts here, because mouseReleased always adds
			// one to the cell indices. A 1x1 choice (product 1) or a 2x5 choice (product 10) shows
			// a warning and leaves the frame open.
			if (numberOfRows * numberOfColumns > MAX_NUMBER_OF_ORDER_ENTRIES) {
				application.showMessageDialog(
						application.getResourceString("TOO_MUCH_ORDER_ENTRIES"),
						application.getResourceString("WARNING_LABEL"),
						new Dimension(240, 90));
			} else if (numberOfRows * numberOfColumns
					< MIN_NUMBER_OF_ORDER_ENTRIES) {
				application.showMessageDialog(
						application
								.getResourceString("MORE_ORDER_ENTRIES_NEEDED"),
						application.getResourceString("WARNING_LABEL"),
						new Dimension(240, 90));
			} else {
				// Only a valid size reaches the application, and only then does OK close the
				// window.
				application.setNumberOfOrderEntryWindows(numberOfRows,
						numberOfColumns);
				close();
			}
		}
	}

	/**
	 * Runs the same checks as okListener, but keeps the window open after applying, so the user
	 * can try another size.
	 */
	class applyListener implements ActionListener {
		
		public void actionPerformed(ActionEvent event) {
			if (numberOfRows * numberOfColumns > MAX_NUMBER_OF_ORDER_ENTRIES) {
				application.showMessageDialog(
						application.getResourceString("TOO_MUCH_ORDER_ENTRIES"),
						application.getResourceString("WARNING_LABEL"),
						new Dimension(240, 90));
			} else if (numberOfRows * numberOfColumns
					< MIN_NUMBER_OF_ORDER_ENTRIES) {
				application
						.showMessageDialog(
								application
										.getResourceString("MORE_ORDER_ENTRIES_NEEDED"),
								application.getResourceString("WARNING_LABEL"),
								new Dimension(240, 90));
			} else {
				application.setNumberOfOrderEntryWindows(numberOfRows,
						numberOfColumns);
			}
		}
	}

	class cancelListener implements ActionListener {
		
		public void actionPerformed(ActionEvent event) {
			// Closes without calling setNumberOfOrderEntryWindows, so a size picked in the grid
			// since the last Apply is dropped.
			table.clearSelection();
			close();
		}
	}

	/**
	 * Turns mouse positions on the table into cell indices by integer division: a press at x=100,
	 * y=45 gives column 100/46=2 and row 45/20=2, shown as 3 rows and 3 columns.
	 */
	class MouseList extends MouseAdapter {

		JTable table;
		JLabel rowsCols;
		int xPressed;
		int yPressed;
		int xReleased;
		int yReleased;
		int columLength;
		
		public MouseList(JTable t, JLabel rc, int r, int col) {
			table=t;
			rowsCols=rc;
			// A fixed width of 46 pixels is assumed for every column; the column widths are never
			// set to match it.
			columLength = 46;
		}
		
		public void mousePressed(MouseEvent event){
			xPressed = event.getX()/columLength;
			yPressed = event.getY()/ROW_HEIGTH;
			rowsCols.setText(application.getResourceString("ROWS_LABEL") + ": " + (yPressed+1) + " " + application.getResourceString("COLUMNS_LABEL") + ": " + (xPressed+1));
			table.changeSelection(0,0,false,true);
			// These are zero-based indices for now. mouseReleased overwrites both fields in either
			// branch, adding one.
			numberOfRows = yPressed;
			numberOfColumns = xPressed;
		}
	
		public void mouseReleased(MouseEvent event){
			xReleased = event.getX()/columLength;
			yReleased = event.getY()/ROW_HEIGTH;
			int x, y;
			// Both branches end up with the larger of the press and release index on each axis.
			// Pressing at column 1, row 3 and releasing at column 4, row 2 gives x=4, y=3, so 4
			// rows by 5 columns.
			if (xReleased <= xPressed && yReleased <= yPressed) {
				table.changeSelection(0,0,false,true);
				rowsCols.setText(application.getResourceString("ROWS_LABEL") + ": " + (yPressed+1) + " " + application.getResourceString("COLUMNS_LABEL") + ": " + (xPressed+1));
				numberOfRows = yPressed+1;
				numberOfColumns = xPressed+1;
			}
			else {
				if (xReleased > xPressed)
					x=xReleased;
				else
					x=xPressed;
				if (yReleased > yPressed)
					y=yReleased;
				else
					y=yPressed;
				// The first call reaches the far corner (y,x), and the second extends back to the
				// top-left cell, so the highlight runs from (0,0) to the chosen corner.
				table.changeSelection(y,x,true,true);
				table.changeSelection(0,0,false,true);
				rowsCols.setText(application.getResourceString("ROWS_LABEL") + ": " + (y+1) + " " + application.getResourceString("COLUMNS_LABEL") + ": " + (x+1));
				numberOfRows = y+1;
				numberOfColumns = x+1;
			}
		}
	}
	
	/**
	 * Closing is left to the application's windows manager. The frame listener's closed event, OK
	 * and Cancel all end up here.
	 */
	public void close() {
		application.getWindowsManager().close(this);
	}
	
	public static Object[] getDefaultParameters()
	{
		// The three entries line up with getConstructorParamClasses and the constructor's
		// (Application, String, String) signature. The application slot is null, and the same name
		// fills both the config name and the frame name.
		return new Object[] { null, "ForexMonitorConfigurationWindow", "ForexMonitorConfigurationWindow"};
	}

	public static Class[] getConstructorParamClasses()
	{
		return new Class[] { Application.class, String.class, String.class };
	}
	
	public String getConfigName()
	{
		return configName;
	}
	
	@Override
	public boolean checkInitialization(String storedValue) {
		return false;
	}
	
	@Override
	public void configureTableFormat(String componentName, TableFormat tableFormat) {
	}
	
	@Override
	public void confirm() {
	}
	
	@Override
	public Application getApplication() {
		return application;
	}
	
	@Override
	public InternalWindow getPreview() {
		return null;
	}
	
	@Override
	public void reloadGraphic(String nomeTemplate, String valoreTemplate) {
		// Passes the template name and value straight to the application; the other interface
		// methods from here on do nothing or return false or null.
		application.reloadGraphic(nomeTemplate, valoreTemplate);
	}
	
	@Override
	public String[] getQTColors() {
		return null;
	}
	
	@Override
	public void reloadAllGraphic(TableGraphics tg, BookTableGraphic bookTg, PFTableGraphic pfTg, DatiMacroTableGraphic dmTg) {
	}

	@Override
	public Hashtable getOrderStatusColor() {
		return null;
	}
	
	@Override
	public void setOrderStatusColor(Hashtable orderStatusColor) {
	}
}
