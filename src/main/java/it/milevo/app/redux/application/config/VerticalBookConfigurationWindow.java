/*
 * Builds a tabbed configuration frame for the vertical book view with four tabs: fonts and
 * colours, the book's columns, the stock table's columns, and the order-entry bar. confirm commits
 * the options and bar tabs, then reloads the toolbar of every open VerticalMatrixWindow. The
 * column choosers report back through configureTableFormat, which stores each table format under
 * this window's configName. Iconifying and closing are tracked in the application's list of
 * iconified windows, and closing also unregisters the frame from the windows manager.
 */
package it.milevo.app.redux.application.config;

import it.milevo.app.redux.application.Application;
import it.milevo.app.redux.application.InternalWindow;
import it.milevo.app.redux.application.VerticalMatrixWindow;
import it.milevo.app.redux.application.bean.BookTableGraphic;
import it.milevo.app.redux.application.bean.DatiMacroTableGraphic;
import it.milevo.app.redux.application.bean.PFTableGraphic;
import it.milevo.app.redux.application.bean.TableGraphics;
import it.milevo.app.redux.awt.RoundInternalFrameBorder;
import it.milevo.app.redux.awt.ui.QtInternalFrameUI;
import it.milevo.app.redux.table.tableformat.TableFormat;

import java.awt.Color;
import java.awt.Font;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JInternalFrame;
import javax.swing.JTabbedPane;
import javax.swing.event.InternalFrameAdapter;
import javax.swing.event.InternalFrameEvent;
import javax.swing.plaf.InternalFrameUI;

public class VerticalBookConfigurationWindow extends JInternalFrame
									implements AbstractConfigurationWindow {

	protected Application application;

	protected JTabbedPane tabbedPane;

	/**
	 * Acts as the frame's name (getName returns it) and as the key under which table formats are
	 * configured.
	 */
	protected String configName;

	protected VerticalMatrixOptions options;

	protected ColumnsChooser columnsChooserPanel, columnsChooserPanel1;

	protected FCBookOeBarChooser barChooserPanel;


	protected String FONT_AND_COLOR_LABEL;
	protected String CHANGE_COLUMNS_LABEL;
	protected String ORDER_ENTRY_BAR_LABEL;
	protected String BOOK_LABEL;

	public VerticalBookConfigurationWindow(Application appl, String configName) {

		application = appl;
		this.configName = configName;

		FONT_AND_COLOR_LABEL 	= application.getResourceString("FONT_AND_COLOR_LABEL");
		CHANGE_COLUMNS_LABEL 	= application.getResourceString("CHANGE_COLUMNS_LABEL");
		ORDER_ENTRY_BAR_LABEL 	= application.getResourceString("ORDER_ENTRY_BAR_LABEL");
		BOOK_LABEL        		= application.getResourceString("BOOK_LABEL");


		Color background = application.getConfBackgroundColor();
		Font 	 font 	   = application.getDefaultFont();

		setClosable(true);
		setIconifiable(true);
		setMaximizable(true);
		setResizable(true);
		setName(configName);

		setFrameIcon(application.getImage("smallicon"));

		tabbedPane = new JTabbedPane();

		setTitle(application.getResourceString("confVerticalMatrixLabel"));

		// The options panel holds this window as its owner, and confirm calls back into it.
		options =  new VerticalMatrixOptions(this) ;
		tabbedPane.addTab(FONT_AND_COLOR_LABEL, options);

		// This chooser uses configName, while the next one uses the fixed name
		// "VerticalMatrixStock" with the StockPortafoglio data format.
		columnsChooserPanel = new ColumnsChooser(this,
		                      					 configName,
		                      					 application.getTableFormat("VerticalMatrix"),
		                      					 application.getDataFormat("VerticalMatrix"),
		                      					 null);

		tabbedPane.addTab(CHANGE_COLUMNS_LABEL + " "+ BOOK_LABEL, columnsChooserPanel);

		columnsChooserPanel1 = new ColumnsChooser(this,
				                      			  "VerticalMatrixStock",
				                      			   application.getTableFormat("VerticalMatrixStock"),
				                      			   application.getDataFormat("StockPortafoglio"),
				                      			   null);

		tabbedPane.addTab(CHANGE_COLUMNS_LABEL, columnsChooserPanel1);

		// The bar chooser starts from the application's vertical book info; confirm writes its
		// result back through configureOeBar.
		barChooserPanel = new FCBookOeBarChooser(this,application.getBookVerticalInfo());
		tabbedPane.addTab(ORDER_ENTRY_BAR_LABEL, barChooserPanel);

		getContentPane().add(tabbedPane);
 		getContentPane().setBackground(background);
		setDefaultCloseOperation(JInternalFrame.DISPOSE_ON_CLOSE);

		addInternalFrameListener(new InternalFrameAdapter() {
			public void internalFrameClosed(InternalFrameEvent e) {
				// A window closed while iconified is first removed from the application's
				// iconified list, so the list does not keep a closed frame.
				if (isIcon)
					application.removeIconifiedWindow(VerticalBookConfigurationWindow.this);
				close();
			}
			public void internalFrameIconified(InternalFrameEvent e) {
				// The frame is hidden after it is registered as iconified, and shown again on
				// deiconify after it is removed from that list.
				application.addIconifiedWindow(VerticalBookConfigurationWindow.this);
				hide();
			}

			public void internalFrameDeiconified(InternalFrameEvent e) {
				application.removeIconifiedWindow(VerticalBookConfigurationWindow.this);
				show();
			}
		});
		tabbedPane.setFont(font);
		int tabcount = tabbedPane.getTabCount();
		for (int i = 0; i < tabcount; ++i) {
			tabbedPane.setBackgroundAt(i, background);
		}
		setBorder(new RoundInternalFrameBorder(Color.white, 1));
		// The fully transparent background combined with the rounded white border makes the area
		// outside the rounded outline see-through.
		setBackground(new Color(0.0f, 0.0f, 0.0f, 0.0f));

		pack();
	}

	/**
	 * Any look-and-feel UI that is not a QtInternalFrameUI is replaced, so the frame always keeps
	 * that custom UI.
	 */
	public void setUI(javax.swing.plaf.InternalFrameUI ui) {
		if (ui instanceof QtInternalFrameUI)
			super.setUI(ui);
		else
			super.setUI(new QtInternalFrameUI(this));
	}

	/**
	 * The columns tabs are not called here; they apply their changes through configureTableFormat.
	 */
	public void confirm() {
		options.confirm();
		barChooserPanel.configureOeBar();
		// Every open VerticalMatrixWindow is found by class name, so the changed bar appears in
		// each one.
		Vector windows = application.getWindowsManager().getWindowByClass(VerticalMatrixWindow.class.getName());
		for(int i=0; i<windows.size(); i++)
			((VerticalMatrixWindow)windows.elementAt(i)).reloadToolbar();
	}

	public Application getApplication() {
		return application;
	}

	public InternalWindow getPreview() {
	   	return null;
	}

	public void reloadAllGraphic(TableGraphics tableGraphics, BookTableGraphic btg, PFTableGraphic pfTg, DatiMacroTableGraphic dmTg) {
	}

	public void close() {
		application.getWindowsManager().close(this);
	}

	public Hashtable getOrderStatusColor() {
		return null;
	}

	public void setOrderStatusColor(Hashtable orderStatusColor) {
	}

	public void configureTableFormat(String tableFormatName, TableFormat tableFormat) {
	   application.configureTableFormat(configName, tableFormatName, tableFormat, null);
	}

	public boolean checkInitialization(String key) {

	   return false;
	}

	public void reloadGraphic(String graphicName, String graphicType) {
		application.reloadGraphic(graphicName, graphicType);
	}

	/**
	 * Returns the configuration name instead of the component name set in the constructor.
	 */
	public String getName() {

    	return getConfigName();
   	}

   	public String getConfigName() {

    	return configName;
   	}

	public String[] getQTColors() {

		return null;
	}
}
