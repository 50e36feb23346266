/*
 * Builds a settings frame for the IW ticker with two tabs: a font-and-colour options panel and a
 * content panel. Both panels are created with this window as their owner and are kept in fields.
 * confirm() applies the options panel, then the content panel, then has the application write the
 * ticker data, so the saved state includes both panels' edits. Iconify, deiconify and close events
 * keep the application's iconified-window list in step, and close() passes the frame to the
 * windows manager.
 */
package it.milevo.app.redux.application.config;

import it.milevo.app.redux.application.Application;
import it.milevo.app.redux.application.InternalWindow;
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

import javax.swing.JInternalFrame;
import javax.swing.JTabbedPane;
import javax.swing.event.InternalFrameAdapter;
import javax.swing.event.InternalFrameEvent;
import javax.swing.plaf.InternalFrameUI;

public class IWTickerConfigurationWindow extends JInternalFrame implements AbstractConfigurationWindow
{
	protected Application application;
	
	protected JTabbedPane tabbedPane;
	
	protected IWTickerOptions options;
	protected IWTickerContent content;
	/**
	 * The localized label is read once in the constructor and used as the first tab's title;
	 * despite the constant-style name, it is an instance field set for each window.
	 */
	protected String FONT_AND_COLOR_LABEL;
	
	public IWTickerConfigurationWindow(Application appl)
	{
		application = appl;
		FONT_AND_COLOR_LABEL = application.getResourceString("FONT_AND_COLOR_LABEL");
		Color background = application.getConfBackgroundColor();
		Font font = application.getDefaultFont();
		
		setClosable(true);
		setIconifiable(true);
		setMaximizable (true);
		setResizable(true);
		// The panels are created before the tabbed pane and kept in fields, so confirm() can call
		// them later.
		options = new IWTickerOptions(this);
		content = new IWTickerContent(this);
		setFrameIcon(application.getImage("smallicon"));
		setName(application.getResourceString("SETTINGS_LABEL") + " " + application.getResourceString("IWTICKER_LABEL"));
		setTitle(application.getResourceString("SETTINGS_LABEL") + " " + application.getResourceString("IWTICKER_LABEL"));
		tabbedPane = new JTabbedPane ();
		tabbedPane.addTab(FONT_AND_COLOR_LABEL, options);
		tabbedPane.addTab(application.getResourceString("CHANGE_CONTENT_LABEL"), content);
		// No constraint is given, so the content pane's default BorderLayout places the tabbed
		// pane in the center.
		getContentPane().add(tabbedPane);
		getContentPane().setBackground(background);
		setDefaultCloseOperation(JInternalFrame.DISPOSE_ON_CLOSE);
		
		addInternalFrameListener(new InternalFrameAdapter()
				                 {
			public void internalFrameClosed(InternalFrameEvent e)
			{
				// The window is removed from the iconified list only when it is closed while still
				// iconified.
				if(isIcon) application.removeIconifiedWindow(IWTickerConfigurationWindow.this);
				
				close();
			}
			public void internalFrameIconified(InternalFrameEvent e)
			{
				application.addIconifiedWindow(IWTickerConfigurationWindow.this);
				hide();
			}
			public void internalFrameDeiconified(InternalFrameEvent e)
			{
				application.removeIconifiedWindow(IWTickerConfigurationWindow.this);
				show();
			}
				});
		
		// The font and each tab's background are applied after both tabs exist; the loop covers
		// tab indexes 0 and 1.
		tabbedPane.setFont(font);
		int tabcount = tabbedPane.getTabCount();
		for(int i=0; i<tabcount; i++)
			tabbedPane.setBackgroundAt(i, background);
		
		setBorder(new RoundInternalFrameBorder(Color.white,1));
		// Alpha 0 gives the frame a fully transparent background behind the rounded white border.
		setBackground(new Color(0,0,0,0));
		// Only the current size, 538x305, is set; no preferred size is given.
		setSize(538,305);
	}
	
	/**
	 * Always uses the Qt-style internal frame UI.
	 */
	public void setUI(InternalFrameUI ui)
	{
		if(ui instanceof QtInternalFrameUI) super.setUI(ui);
		else super.setUI(new QtInternalFrameUI(this));
	}
	
	
	public void confirm()
	{
		// Order matters here: both panels apply their edits before writeIwTickerInfo saves them.
		options.confirm();
		content.confirm();
		application.writeIwTickerInfo();
	}
	
	public Application getApplication()
	{
		return application;
	}
	public InternalWindow getPreview()
	{
		// No preview exists, so null is returned; the table-format, graphic and colour hooks below
		// do nothing or return null or false.
		return null;
	}
	public void close()
	{
		// The closed listener also calls this method after the frame is disposed.
		application.getWindowsManager().close(this);
	}
	
	public void configureTableFormat(String s, TableFormat tf)
	{}
	
	public boolean checkInitialization(String tabName)
	{
		return false;
	}
	
	public void reloadGraphic(String selectedTabName, String varName) {
	}
	
	public void reloadContent(String tabName)
	{
		// Passes the tab name through to the application unchanged.
		application.reloadContent(tabName);
	}
	
	public String[] getQTColors()
	{
		return null;
	}
	
	public void reloadAllGraphic(TableGraphics tableGraphics, BookTableGraphic btg, PFTableGraphic pfTg, DatiMacroTableGraphic dmTg) {
		
	}

	public Hashtable getOrderStatusColor() {
		return null;
	}

	public void setOrderStatusColor(Hashtable orderStatusColor) {
		
	}
	
}
