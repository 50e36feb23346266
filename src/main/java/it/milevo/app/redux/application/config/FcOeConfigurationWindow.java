/*
 * Builds an internal frame that edits one book template's settings through tabbed panels. Each
 * panel receives this window and the template's BookFcInfo, which is looked up by name. Saving
 * goes through confirm(), which applies the column, book, bar and mouse tabs only when the options
 * tab accepts its input. A preview order-entry window is created on demand and reused while it
 * stays visible. close() shuts that preview before asking the windows manager to close this frame,
 * and iconify events keep the application's iconified-window list in step with the frame.
 */
package it.milevo.app.redux.application.config;

import it.milevo.app.redux.application.Application;
import it.milevo.app.redux.application.FCOrderEntryWindow;
import it.milevo.app.redux.application.InternalWindow;
import it.milevo.app.redux.application.action.DetachInternalWindowAction;
import it.milevo.app.redux.application.bean.BookFcInfo;
import it.milevo.app.redux.application.bean.BookTableGraphic;
import it.milevo.app.redux.application.bean.DatiMacroTableGraphic;
import it.milevo.app.redux.application.bean.PFTableGraphic;
import it.milevo.app.redux.application.bean.TableGraphics;
import it.milevo.app.redux.awt.RoundInternalFrameBorder;
import it.milevo.app.redux.awt.ui.QtInternalFrameUI;
import it.milevo.app.redux.table.tableformat.TableFormat;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.util.Hashtable;

import javax.swing.JInternalFrame;
import javax.swing.JTabbedPane;
import javax.swing.event.InternalFrameAdapter;
import javax.swing.event.InternalFrameEvent;
import javax.swing.plaf.InternalFrameUI;

public class FcOeConfigurationWindow extends JInternalFrame implements
		AbstractConfigurationWindow {
	protected Application application;
	protected JTabbedPane tabbedPane;
	protected String configName;
	protected String id;
	protected String helpName;
	protected FcOeColumnsChooser columnsChooser;
	protected FcOeBookColumnsChooser bookColumnsChooser;
	protected FCBookOeBarChooser barChooser;
	protected FcBookOptions bookOptions;
	protected FcOeMouseConfiguration mouseConfig;
	protected FCOrderEntryWindow preview;

	protected BookFcInfo info;

	public FcOeConfigurationWindow(Application appl, String configName,
			String templateName) {
		super();

		application = appl;
		this.configName = configName;
		// This one template object is passed to the options, column, bar and mouse tabs and to the
		// preview.
		info = application.getBookFcTemplates()
				.getTemplate(templateName);
		Color background = application.getConfBackgroundColor();
		Font font = application.getDefaultFont();

		setClosable(true);
		setIconifiable(true);
		setMaximizable(true);
		setResizable(true);
		setFrameIcon(application.getImage("smallicon"));
		setName(templateName);

		tabbedPane = new JTabbedPane();
		tabbedPane.setBackground(background);
		tabbedPane.setForeground(application.getConfForegroundColor());

		setTitle(application.getResourceString("IWFC_SETTINGS_LABEL")
				+ " - " + templateName);

		bookOptions = new FcBookOptions(this, info);
		tabbedPane.addTab("Options", bookOptions);
		tabbedPane.setSelectedIndex(0);

		
		// Both column choosers get configName + templateName as their key, so config "cfgA" and
		// template "T1" give "cfgAT1".
		columnsChooser = new FcOeColumnsChooser(this,
				configName + templateName, application.getStockPfTableFormat(templateName),
						templateName, info);
		tabbedPane.addTab(application.getResourceString("CHANGE_COLUMNS_LABEL"), columnsChooser);

		bookColumnsChooser = new FcOeBookColumnsChooser(this, configName + templateName,
				application.getBookFcTableFormat(templateName), templateName, info);
		tabbedPane.addTab(application.getResourceString("BOOK_LABEL"), bookColumnsChooser);
		
		barChooser = new FCBookOeBarChooser(this, info);
		tabbedPane.addTab(application.getResourceString("ORDER_ENTRY_BAR_LABEL"),barChooser);

		tabbedPane.addTab(application.getResourceString("REMOVE_TEMPLATES"), new  FcBookTemplateRemover(this));

		
		mouseConfig = new FcOeMouseConfiguration(this, info);
		tabbedPane.addTab("Mouse", mouseConfig);

		getContentPane().add(tabbedPane);
		getContentPane().setBackground(background);
		setDefaultCloseOperation(JInternalFrame.DISPOSE_ON_CLOSE);

		addInternalFrameListener(new InternalFrameAdapter() {
		public void internalFrameClosed(InternalFrameEvent e) {
				// The frame is removed from the iconified list only if it was iconified when
				// closed, matching the add done in internalFrameIconified.
				if (isIcon) {
					application.removeIconifiedWindow(FcOeConfigurationWindow.this);
				}
				// Closing from the title bar also runs close(), so a visible preview is shut and
				// the windows manager is notified.
				close();
			}
			
			public void internalFrameIconified(InternalFrameEvent e) {
				application.addIconifiedWindow(FcOeConfigurationWindow.this);
				// Once the application has recorded the frame as iconified, it is hidden;
				// deiconifying reverses both steps in the same order.
				hide();
			}
			
			public void internalFrameDeiconified(InternalFrameEvent e) {
				application.removeIconifiedWindow(FcOeConfigurationWindow.this);
				show();
			}
		});

		tabbedPane.setFont(font);
		int tabcount = tabbedPane.getTabCount();
		// The count is read after all six tabs are added, so every tab gets the configuration
		// background.
		for (int i = 0; i < tabcount; i++)
			tabbedPane.setBackgroundAt(i, background);

		// Set InternalFrame borders and background
		setBorder(new RoundInternalFrameBorder(Color.white, 1));
		// Alpha 0 makes the frame's own background fully transparent.
		setBackground( new Color(0.0f,0.0f,0.0f,0.0f));
		
		pack();
	}
	
	/**
	 * Any UI other than QtInternalFrameUI is replaced by a new one, so a look-and-feel refresh
	 * cannot swap out the Qt frame UI.
	 */
	public void setUI(InternalFrameUI ui)
	{
		if (ui instanceof QtInternalFrameUI)
			super.setUI(ui); 
		else
			super.setUI(new QtInternalFrameUI(this));
	}
	
	/**
	 * Returns null when no preview exists or it is hidden, so callers must handle null.
	 */
	public Dimension getPreviewDimension()
	{	
		if (preview!=null && preview.isVisible())
		{
			return preview.getSize();
		}
		else
		{
			return null;
		}

	}
	
	/**
	 * Unlike getPreview, this never creates or shows a preview; it only returns one that is
	 * already visible.
	 */
	public FCOrderEntryWindow getPreviewNoShow()
	{	
		if (preview!=null && preview.isVisible())
		{
			return preview;
		}
		else
		{
			return null;
		}

	}

	/**
	 * A missing or hidden preview is replaced by a new window built through the detach action with
	 * (application, null, info, true); a visible one is just shown again and returned.
	 */
	public InternalWindow getPreview()
	{
		if (preview == null || !preview.isVisible())
		{
			DetachInternalWindowAction a = new DetachInternalWindowAction(
					"FCBookPreview", application,
					FCOrderEntryWindow.class, null );
			
			a.setConstructorParameters(new Object[] { application, null, info, true });
			preview = (FCOrderEntryWindow) a.perform();
		}
		else	
		{
			preview.show();
		}
		
		return preview;		
	}
	
	public void setSelectedTab(int index) {
		tabbedPane.setSelectedIndex(index);
	}

	public void configureTableFormat(String tableFormatName, TableFormat tableFormat) {
		application.configureTableFormat(configName, tableFormatName, tableFormat, null);
	}

	public Application getApplication() {
		return application;
	}

	public String getHelpName() {
		return helpName;
	}

	/**
	 * If the options tab rejects its input, nothing else is saved; stock-table columns are applied
	 * with false and book columns with true, in that order.
	 */
	public void confirm() {
		if (bookOptions.confirm()){
		columnsChooser.configureTableFormat(false );
		bookColumnsChooser.configureTableFormat(true);
		barChooser.configureOeBar();
		mouseConfig.confirmMouseConf();
		}

	}

	public void close() {	
		// Only a visible preview is closed; if setClosed throws, the trace is printed and this
		// frame still closes.
		if (preview!=null && preview.isVisible())
		{
			try {
				preview.setClosed(true);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}

		application.getWindowsManager().close(this);
	}

	public boolean checkInitialization(String name) {
		return false;
	}

	public void reloadAllGraphic(TableGraphics tableGraphics, BookTableGraphic btg,PFTableGraphic pfTg, DatiMacroTableGraphic dmTg) {
	}

	public void reloadGraphic(String type, String name) {
	}

	public String[] getQTColors() {
		return null;
	}

	public Hashtable getOrderStatusColor() {
		return null;
	}

	public void setOrderStatusColor(Hashtable orderStatusColor) {

	}

}
