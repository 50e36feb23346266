/*
 * Builds a configuration frame with two tabs, one for adding and one for removing hot keys. Each
 * tab's panel is constructed with this frame as its owner. confirm() is the commit step: it finds
 * every open window of five order-entry and matrix classes, asks each one to reload its hot-key
 * toolbar, then has the application write the hot-key data. The internal-frame listener keeps the
 * application's iconified-window list in step with iconify, deiconify and close. close() clears
 * the isNew flag and hands the frame to the windows manager.
 */
package it.milevo.app.redux.application.config;

import it.milevo.app.redux.application.Application;
import it.milevo.app.redux.application.FCOrderEntryWindow;
import it.milevo.app.redux.application.InternalWindow;
import it.milevo.app.redux.application.OrderEntryMonitorWindow;
import it.milevo.app.redux.application.OrderEntryWindow;
import it.milevo.app.redux.application.VerticalMatrixWindow;
import it.milevo.app.redux.application.VerticalOrderEntry;
import it.milevo.app.redux.application.bean.BookTableGraphic;
import it.milevo.app.redux.application.bean.DatiMacroTableGraphic;
import it.milevo.app.redux.application.bean.PFTableGraphic;
import it.milevo.app.redux.application.bean.TableGraphics;
import it.milevo.app.redux.awt.RoundInternalFrameBorder;
import it.milevo.app.redux.awt.ui.QtInternalFrameUI;
import it.milevo.app.redux.table.tableformat.TableFormat;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JInternalFrame;
import javax.swing.JTabbedPane;
import javax.swing.event.InternalFrameAdapter;
import javax.swing.event.InternalFrameEvent;
import javax.swing.plaf.InternalFrameUI;

public class HotKeysConfigurationWindow extends JInternalFrame implements AbstractConfigurationWindow
{
	/**
	 * Supplies colours, fonts, resource strings, images and the windows manager, and receives the
	 * iconify events and the final write in confirm().
	 */
	protected Application application;

	protected JTabbedPane tabbedPane;

	/**
	 * Starts true and turns false only in close(); isNewWindow() reports it.
	 */
	protected boolean isNew = true;

	public HotKeysConfigurationWindow(Application appl)
	{
		application = appl;
		Color bg = application.getConfBackgroundColor();
		Font font = application.getDefaultFont();

		setClosable(true);
		setIconifiable(true);
		setMaximizable (true);
		setResizable(true);
		setFrameIcon(application.getImage("smallicon"));
		// The name joins the localized settings label with the fixed suffix " Hot Keys", while the
		// title set further down comes from a separate resource string.
		setName(application.getResourceString("SETTINGS_LABEL") + " Hot Keys");

		tabbedPane = new JTabbedPane ();
		tabbedPane.setBackground(bg);
		tabbedPane.setForeground(application.getConfForegroundColor());

		tabbedPane.addTab(application.getResourceString("ADD_HOTKEYS_TAB"), new HotKeysOptions(this));
		tabbedPane.addTab(application.getResourceString("REMOVE_HOTKEYS_TAB"), new HotKeysRemover(this));
		tabbedPane.setFont(font);
		// Each tab's background is set explicitly; with the two tabs added above, the loop runs
		// for indexes 0 and 1.
		int tabcount = tabbedPane.getTabCount();
		for(int i=0; i<tabcount; i++)
			tabbedPane.setBackgroundAt(i, bg);

		tabbedPane.setSelectedIndex(0);

		getContentPane().setLayout(new BorderLayout (0,0));
		getContentPane().add("Center", tabbedPane);
		getContentPane().setBackground(bg);
		setTitle(application.getResourceString("ADD_REMOVE_HOTKEYS_LABEL"));

		setDefaultCloseOperation(JInternalFrame.DISPOSE_ON_CLOSE);

		// The frame is added to the application's iconified list on iconify, and removed on
		// deiconify or when it is closed while still iconified.
		addInternalFrameListener(new InternalFrameAdapter()
		{
			public void internalFrameClosed(InternalFrameEvent e)
			{
				// isIcon is the inherited JInternalFrame flag; without this check, a frame closed
				// while minimized would stay in the application's list.
				if(isIcon)
					application.removeIconifiedWindow(HotKeysConfigurationWindow.this);

				close();
			}
			public void internalFrameIconified(InternalFrameEvent e)
			{
				application.addIconifiedWindow(HotKeysConfigurationWindow.this);
				// The frame itself is hidden while iconified and shown again on deiconify.
				hide();
			}
			public void internalFrameDeiconified(InternalFrameEvent e)
			{
				application.removeIconifiedWindow(HotKeysConfigurationWindow.this);
				show();
			}
		});

		setBorder(new RoundInternalFrameBorder(Color.white,1));
		// Alpha 0 makes the frame's own background fully transparent behind the rounded white
		// 1-pixel border.
		setBackground(new Color(0,0,0,0));

		// The same 520x400 size is used as both the preferred and the current size, so layout and
		// the first display agree.
		Dimension dim = new Dimension(520, 400);
		setPreferredSize(dim);
		setSize(dim);
	}

	public void setUI(InternalFrameUI ui) 
	{
		// Any other delegate, such as one a look-and-feel update installs, is replaced by a new
		// QtInternalFrameUI bound to this frame.
		if(ui instanceof QtInternalFrameUI)
			super.setUI(ui);
		else
			super.setUI(new QtInternalFrameUI(this));
	}

	/********** METODI DELL'INTERFACCIA ABSTRACTCONFIGURATIONWINDOW *******************/

	public void confirm()
	{
		// Windows are looked up by fully qualified class name, and each element is cast to that
		// class. The null check in each loop condition skips the reload when the lookup returns
		// nothing.
		Vector<JInternalFrame> vect = application.getWindowsManager().getWindowByClass("it.milevo.app.redux.application.OrderEntryWindow");

		for(int i = 0; vect != null && i<vect.size() ; i++)		
			((OrderEntryWindow)vect.elementAt(i)).reloadHotKeysToolbar();

		Vector<JInternalFrame> vect1 = application.getWindowsManager().getWindowByClass("it.milevo.app.redux.application.OrderEntryMonitorWindow");

		for(int i = 0; vect1 != null && i<vect1.size() ; i++)		
			((OrderEntryMonitorWindow)vect1.elementAt(i)).reloadHotKeysToolbar();

		Vector<JInternalFrame> vect2 = application.getWindowsManager().getWindowByClass("it.milevo.app.redux.application.VerticalMatrixWindow");

		for(int i = 0; vect2 != null && i<vect2.size(); i++)		
			((VerticalMatrixWindow)vect2.elementAt(i)).reloadHotKeysToolbar();

		Vector<JInternalFrame> vect3 = application.getWindowsManager().getWindowByClass("it.milevo.app.redux.application.VerticalOrderEntry");

		for(int i = 0; vect3 != null && i<vect3.size(); i++)		
			((VerticalOrderEntry)vect3.elementAt(i)).reloadHotKeysToolbar();

		Vector<JInternalFrame> vect4 = application.getWindowsManager().getWindowByClass("it.milevo.app.redux.application.FCOrderEntryWindow");

		for(int i = 0; vect4 != null && i<vect4.size(); i++)		
			((FCOrderEntryWindow)vect4.elementAt(i)).reloadHotKeysToolbar();

		// This runs after every toolbar reload, so the hot keys are written once per confirm.
		application.writeHotKeysInfos();
	}

	public Application getApplication()
	{
		return application;
	}
	public InternalWindow getPreview()
	{
		// This configuration has no preview window, so null is returned; the table-format, graphic
		// and colour hooks below likewise do nothing or return null or false.
		return null;
	}
	public boolean isNewWindow()
	{
		return isNew;
	}
	public void close()
	{
		// The flag is cleared before the hand-off, so isNewWindow() reports false from then on.
		isNew = false;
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
