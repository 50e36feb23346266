/*
 * Hosts one framed chart from the charting system inside an owner frame and keeps it tied to a
 * single instrument: either a stock id, or a forex id written with a leading "$". The constructor,
 * addItem, reloadPreferedChart and applyTemplate look the instrument up in the stock or forex
 * registry, push chart properties into the FramedChart and call startGraphic, which starts the
 * chart on a new thread. When the charting system reports series through notifySeriesReceived, a
 * task on the event thread installs the drop target and rebuilds the right-click and save popups.
 * getParameters turns the chart state into a string. The favourite-chart and template actions
 * store that string and later feed it back through reloadPreferedChart or applyTemplate. onClose
 * removes the listeners, empties the popups and destroys the chart.
 */
package it.milevo.app.redux.application.panel;

import it.milevo.app.charting.application.ChartingLifeCycleManager;
import it.milevo.app.charting.application.ChartingListener;
import it.milevo.app.charting.application.ChartingSystem;
import it.milevo.app.charting.application.guiframed.FramedChart;
import it.milevo.app.redux.application.Application;
import it.milevo.app.redux.application.ExternalFrameDropTarget;
import it.milevo.app.redux.application.SearchTabsWindow;
import it.milevo.app.redux.application.action.ActionTemplate;
import it.milevo.app.redux.application.action.DetachInternalWindowAction;
import it.milevo.app.redux.application.action.ExportImageAction;
import it.milevo.app.redux.application.action.ImagePrintAction;
import it.milevo.app.redux.application.dialog.PreferedIWChartsDialog;
import it.milevo.app.redux.awt.GraphicUtil;
import it.milevo.app.redux.awt.MySeparator;
import it.milevo.app.redux.awt.RoundTextField;
import it.milevo.app.redux.data.DataI;
import it.milevo.app.redux.misc.ObjectToStringConverter;
import it.milevo.app.redux.util.PopupListener;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Hashtable;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

public class IWChartPanel extends ExtractPanel implements ChartingListener 
{
	/**
	 * Key under which parameter tables carry the instrument id; a forex id is stored under this
	 * key too, prefixed with "$".
	 */
	protected static String STOCK_INSTRUMENT_ID_PARAM = "STOCK_INSTRUMENT_ID";
	protected static String SHOW_TOOLBAR_PARAM = "SHOW_TOOLBAR";
	/**
	 * Key for the panel size that getParameters saves and that reloadPreferedChart and
	 * applyTemplate apply to the owner frame.
	 */
	protected static String PREFERED_DIMENSION_ID_PARAM = "PREFERED_DIMENSION";
	protected Color bgColor;
	protected Color confBgColor;
	protected Color fgColor;
	protected Font df;
	/**
	 * Built in initPopupListener, so both popups stay null until series first arrive through
	 * notifySeriesReceived.
	 */
	protected JPopupMenu popup;
	protected JPopupMenu savePopup;
	protected JButton btnSave;
	
	protected PopupListener popupListener;
	/**
	 * Stock ids are kept as given and forex ids without their "$", which is added back whenever
	 * the id is passed on or saved. When both are set, the stock id wins in getParameters and the
	 * stock record wins in the title.
	 */
	protected String stockInstrumentId;
	protected String forexInstrumentId;
	protected ChartingLifeCycleManager chartManager;
	protected FramedChart framedChart;
	/**
	 * Registry records for the current stock and forex instrument; setFrameTitle and getTitle read
	 * the stock record first and fall back to the forex one.
	 */
	protected DataI anag;
	protected DataI forexAnag;
	
	protected ActionTemplate showAction;
	protected ActionTemplate saveAction;
	protected ActionTemplate openOrderEntry;
	protected ActionTemplate searchAction;
	
	protected boolean showToolbar=true;
	protected JTextField symbolField;
	/**
	 * Name of the favourite chart last loaded. It is appended to the title and, when non-null,
	 * enables saveAction. addItem clears it when the instrument changes.
	 */
	protected String lastPreferedIWChartName = null;
	protected Application application;
	/**
	 * Must be an ExternalFrameDropTarget, because titles and drop targets are set through a cast
	 * to that type.
	 */
	protected Container ownerFrame;
	/**
	 * Size read from the last parameter table given to applyTemplate or reloadPreferedChart;
	 * getDimension returns it.
	 */
	protected Dimension dimension;
	protected String hideToolbarStr;
	protected String showToolbarStr;
	protected String saveStr;
	
	public IWChartPanel(Application appl, Hashtable parameters, Container owner) 
	{	
		application = appl;
		ownerFrame = owner;
		bgColor = appl.getGTColor();
		confBgColor = appl.getConfBackgroundColor();
		fgColor = appl.getConfForegroundColor();
		df = appl.getDefaultFont();

		hideToolbarStr = application.getResourceString("HIDE_TOOLBAR_LABEL");
		showToolbarStr = application.getResourceString("SHOW_TOOLBAR_LABEL");
		saveStr = application.getResourceString("SAVE_LABEL");
		
		// These action instances are later reused by createPopupMenu in both popups, so their name
		// and enabled state are shared.
		saveAction = this.new SavePreferedAction(saveStr);	
		showAction = this.new ShowAction("");	
		openOrderEntry = this.new ActionOpenOrderEntry(application.getResourceString("OPEN_LABEL")+" "+application.getResourceString("BOOK_LABEL"));
		searchAction = new DetachInternalWindowAction(application.getResourceString("SERCH_LABEL"), application, SearchTabsWindow.class, new Class[]{Application.class});
		((DetachInternalWindowAction)searchAction).setConstructorParameters(new Object[]{application});
		
		
		// A "$" prefix selects the forex registry; for example "$ABC" gives forexInstrumentId
		// "ABC". A missing id, or the text "null", leaves both ids unset.
		String instrumentId = (String)parameters.get(STOCK_INSTRUMENT_ID_PARAM);
		if (instrumentId != null && !instrumentId.trim().equals("null") && !instrumentId.startsWith("$"))
		{
			stockInstrumentId=instrumentId;
		}
		else 
		if (instrumentId != null && !instrumentId.trim().equals("null") && instrumentId.startsWith("$"))
		{
			forexInstrumentId=instrumentId.substring(1);
		}
		
		// Any failure while building the chart or looking up the instrument goes to the
		// application's exception handler, which leaves the panel without a started chart.
		try 
		{
			// The listener is registered before anything starts, so notifySeriesReceived can reach
			// this panel once data arrives.
			this.chartManager = ChartingSystem.getInstance().getFramedGraphic();
			chartManager.setChartingListener(this);
			this.framedChart = (FramedChart)(Object)chartManager.getChartComponent().getPanel();			
		  	framedChart.setToolbarBackground(this.bgColor);
			framedChart.setConfColor(confBgColor);
		  	setLayout(new BorderLayout(0, 0));
		  	add("Center", framedChart);
		  	// Must run after framedChart is assigned, since the buttons are added to its toolbar.
		  	this.createExternalButtons();
				  	   
		  	if(stockInstrumentId!=null)
		  	{
		  		DataI anagrafica = application.getStockAnagManager().getRowAnagFromInstrumentId(stockInstrumentId);
		  		// If the stock record is missing or fails checkMarket, anag stays null and the
		  		// chart is not started, although stockInstrumentId keeps the id.
		  		if(anagrafica!=null && checkMarket(anagrafica))
		  		{
		  			anag = anagrafica;
		  			framedChart.setNewProperty(parameters);
		  			this.startGraphic(stockInstrumentId);		  		
		  		}
		  	}
		  	else if(forexInstrumentId!=null)
		  	{
		  		forexAnag = application.getForexAnagManager().getRowAnagFromInstrumentId(forexInstrumentId);
		  		// An unknown forex id is dropped, so later refreshes and getParameters ignore it.
		  		if(forexAnag!=null)
		  		{
		  			framedChart.setNewProperty(parameters);
		  			this.startGraphic("$"+forexInstrumentId);
		  		}
		  		else
		  			forexInstrumentId=null;
		  	}
		  	else 
		  	{
		  		stockInstrumentId = null;
		  		forexInstrumentId = null;
		  		anag = null; 
		  		forexAnag = null;
		  	}
		  	
		  	// A missing flag counts as false, so the toolbar is hidden unless the table holds
		  	// Boolean.TRUE, whatever the field's initial value.
		  	Boolean boo = (Boolean)parameters.get(SHOW_TOOLBAR_PARAM);
		  	this	.showToolbarAction(boo!=null && boo.booleanValue());
		  	
		  	// The title needs a resolved record; without one the owner frame keeps its current
		  	// title.
		  	if(anag!=null || forexAnag!=null)
		  	{
		  		setFrameTitle();
		  	}
		  	
			
		} 
		catch(Exception e) 
		{
			application.handleException(e);
		}
	}
	
	/**
	 * Builds the controls added to the chart's toolbar in this order: save, refresh, book, and a
	 * panel holding the symbol field and the search button.
	 */
	protected void createExternalButtons()
	{
	  	
	  	JButton btnBook = new JButton(application.getImage("bookSmall"));
	  	btnBook.setMargin(new Insets(0,0,0,0));
		btnBook.setBackground(bgColor);
		btnBook.setBorder(BorderFactory.createEmptyBorder());
		btnBook.setToolTipText(application.getResourceString("OPEN_LABEL")+" book");
		btnBook.addActionListener(new ActionListener() 
		{	
			public void actionPerformed(ActionEvent e)
			{
				openOrderEntry.actionPerformed(e);
		
			}
		});
		
		JButton btnSearch = new JButton(application.getImage("lenteSmall"));
	  	btnSearch.setMargin(new Insets(0,0,0,0));
		btnSearch.setBorder(BorderFactory.createEmptyBorder(0,0,0,0));
		btnSearch.setBackground(bgColor);
		// The button gets its own search action instead of sharing searchAction, which the popup
		// menu uses.
		DetachInternalWindowAction detachSearchAction = new DetachInternalWindowAction("cerca", application, SearchTabsWindow.class, new Class[]{Application.class});
		detachSearchAction.setConstructorParameters(new Object[]{application});			
		btnSearch.addActionListener(detachSearchAction);
		btnSearch.setToolTipText(application.getResourceString("SERCH_LABEL"));
		
		this.symbolField = new RoundTextField("", 6, this.bgColor);
		this.symbolField.setFont(df);
		// Pressing Enter in the symbol field turns the typed symbol into an instrument id through
		// the stock registry. An unknown symbol shows a warning containing the typed text. A
		// symbol that maps to the current stock id does nothing.
		this.symbolField.addActionListener(new ActionListener(){ public void actionPerformed(ActionEvent e)
			{ 			
				String instId = application.getStockAnagManager().getInstrumentIdFromSymbol(e.getActionCommand());
				if(instId!=null) {
					if(IWChartPanel.this.stockInstrumentId==null || !instId.equals(IWChartPanel.this.stockInstrumentId)) {
						application.getStockAnagManager().getRowAnagFromInstrumentId (instId);
						// The wait cursor covers only addItem itself; the chart start it triggers
						// runs on a separate thread and may still be loading when the cursor is
						// reset.
						IWChartPanel.this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
						IWChartPanel.this.addItem(instId);
						IWChartPanel.this.setCursor(Cursor.getDefaultCursor());
					}
					
				} else {
					application.showMessageDialog(application.getResourceStringParameter("CODE3_WARNING",e.getActionCommand()));
				}
				
			
			} 
		} );
		
		JPanel panel = GraphicUtil.createPanelWithInsets(new Insets(2,0,2,0));
		panel.setBackground(bgColor);
		panel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		panel.add(symbolField);
		panel.add(btnSearch);
	  	JButton btnRefresh = new JButton(application.getImage("refreshFund"));
	  	btnRefresh.setMargin(new Insets(0,0,0,0));
		btnRefresh.setBorder(BorderFactory.createEmptyBorder(0,0,0,0));
		btnRefresh.setBackground(bgColor);
		btnRefresh.addActionListener(new ActionListener() 
		{	
			public void actionPerformed(ActionEvent e)
			{
				// Passing the current stock id makes addItem restart the same chart; with no stock
				// id, addItem falls back to the forex id.
				addItem(stockInstrumentId);
			}
		});	
		btnRefresh.setToolTipText(application.getResourceString("REFRESH_LABEL"));
		
		
	  	this.btnSave = new JButton(application.getImage("disco"));
	  	btnSave.setMargin(new Insets(0,0,0,0));
		btnSave.setBorder(BorderFactory.createEmptyBorder(0,0,0,0));
		btnSave.setBackground(bgColor);
		btnSave.addMouseListener(new MouseAdapter()
		{
			public void mousePressed(MouseEvent e) 
			{
				// Shows the save popup at the point of the press; savePopup is assigned in
				// initPopupListener.
				savePopup.show(btnSave, e.getPoint().x, e.getPoint().y);
			}
		});
		framedChart.addToolBarComponenet(this.btnSave);
		framedChart.addToolBarComponenet(btnRefresh);
		framedChart.addToolBarComponenet(btnBook);
		framedChart.addToolBarComponenet(panel);
	}
	
	/**
	 * Applies a saved template's chart properties, size and toolbar flag to the instrument already
	 * shown; any instrument id in the table is ignored.
	 */
	public void applyTemplate(Hashtable parameters)
	{
		dimension = (Dimension)parameters.get(PREFERED_DIMENSION_ID_PARAM);			
		try 
		{
			// With neither id set nothing is restarted, but the toolbar flag and the title are
			// still applied.
			if(stockInstrumentId!=null)
		  	{
		  		if(dimension!=null)
		  			ownerFrame.setSize(dimension);
		  		framedChart.setNewProperty(parameters,true);
		  		this.startGraphic(stockInstrumentId);
		  	}
		  	else if(forexInstrumentId!=null)
		  	{
		  		if(dimension!=null)
		  			ownerFrame.setSize(dimension);
		  		framedChart.setNewProperty(parameters,true);
		  		this.startGraphic("$"+forexInstrumentId);
		  	}
		  	
		  	Boolean boo = (Boolean)parameters.get(SHOW_TOOLBAR_PARAM);
		  	this	.showToolbarAction(boo!=null && boo.booleanValue());
		  	
		  	if(anag!=null || forexAnag!=null)
		  	{
		  		setFrameTitle();
		  	}

		}
		catch (Exception e)
		{
			application.handleException(e);
		}
	}
	
	/**
	 * Switches to the instrument stored in a favourite chart and restores its properties and size.
	 * If the table holds no usable id, the current ids stay and the current instrument is reloaded
	 * with the new properties.
	 */
	public void reloadPreferedChart(Hashtable parameters)
	{
		String instrumentId = ((String)parameters.get(STOCK_INSTRUMENT_ID_PARAM));
		System.out.println("reloadPreferedChart instrumentId = "+instrumentId);
				
		dimension = (Dimension)parameters.get(PREFERED_DIMENSION_ID_PARAM);
		
		
		// Choosing one kind clears the other kind's id and record, so the title and getParameters
		// follow the new instrument.
		if (instrumentId != null && !instrumentId.trim().equals("null") && !instrumentId.startsWith("$"))
		{
			stockInstrumentId=instrumentId;
			forexInstrumentId=null;
			forexAnag=null;
		}
		else if (instrumentId != null && !instrumentId.trim().equals("null") && instrumentId.startsWith("$"))
		{
			forexInstrumentId=instrumentId.substring(1);
			stockInstrumentId=null;
			anag=null;
		}
		
		try
		{
		  	if(stockInstrumentId!=null)
		  	{
		  		DataI anagrafica = application.getStockAnagManager().getRowAnagFromInstrumentId(stockInstrumentId);
		  		// The stored size is applied to the owner frame only here, after the stock record
		  		// passes the check; the forex branch leaves the frame size unchanged.
		  		if(anagrafica!=null && checkMarket(anagrafica))
		  		{
		  			anag = anagrafica;
		  			if(dimension!=null)
		  				ownerFrame.setSize(dimension);
		  			framedChart.setNewProperty(parameters);
		  			startGraphic(stockInstrumentId);
		  		}
		  		else {
		  			// A stock id that no longer resolves, or whose record fails checkMarket, is
		  			// dropped together with its record.
		  			stockInstrumentId = null;
		  			anag = null;
		  		}
		  		
		  	}
		  	else 
		  	if(forexInstrumentId!=null)
		  	{
		  		forexAnag = application.getForexAnagManager().getRowAnagFromInstrumentId(forexInstrumentId);
		  		if(forexAnag!=null)
		  		{
		  			framedChart.setNewProperty(parameters);
		  			startGraphic("$"+forexInstrumentId);
		  		}
		  		else {
		  			forexInstrumentId=null;
		  		}
		  	}
		  	
		  	Boolean boo = (Boolean)parameters.get(SHOW_TOOLBAR_PARAM);
		  	this	.showToolbarAction(boo!=null && boo.booleanValue());
		  	
		  	
		  	if(anag!=null || forexAnag!=null)
		  	{
		  		setFrameTitle();
		  	}
		}
		catch(Exception e)
		{
			application.handleException(e);
		}
	}
	
	/**
	 * Rebuilds both popups and attaches a single new PopupListener to every component under the
	 * owner frame. ChartingCallBack calls it on the event thread each time series arrive.
	 */
	public void initPopupListener()
	{
		JPopupMenu popupTemp = new JPopupMenu()
		{
			// Labels and enabled states are refreshed on every show, so they match the toolbar
			// state, the stock id and the favourite name at that moment.
			public void show(Component invoker, int x, int y) 
			{	
				if (showToolbar)
					showAction.setName(hideToolbarStr);
				else 
					showAction.setName(showToolbarStr);
								
				openOrderEntry.setEnabled(stockInstrumentId!=null);
				
				// Saving needs a favourite name to find the entry to overwrite, so with no name
				// the item is disabled and shows only the plain label.
				if(lastPreferedIWChartName==null)
				{
					saveAction.setName(saveStr);
					saveAction.setEnabled(false);
				}
				else
				{
					saveAction.setName(saveStr+" "+lastPreferedIWChartName);
					saveAction.setEnabled(true);
				}
				
				
				    	
		    	try { 
		    		super.show(invoker, x, y); 
		    	} catch (Exception e) {  e.printStackTrace(); }
   		}
		};
		
		JPopupMenu savePopupTemp = new JPopupMenu()
		{
			public void show(Component invoker, int x, int y) 
			{	
				if(lastPreferedIWChartName==null)
				{
					saveAction.setName(saveStr);
					saveAction.setEnabled(false);
				}
				else
				{
					saveAction.setName(saveStr+" "+lastPreferedIWChartName);
					saveAction.setEnabled(true);
				}
				try { 
		    		super.show(invoker, x, y); 
		    	} catch (Exception e) {  e.printStackTrace(); }
   		}
		};
		
		this.createPopupMenu(popupTemp,savePopupTemp);
    	this.popup = popupTemp;
    	this.savePopup = savePopupTemp;
    	// The old listener must be removed while popupListener still refers to it, because the
    	// next line replaces the field. Without this step each series arrival would stack one more
    	// listener on every component.
    	if(this.popupListener!=null)
    		removePopupToChildren(ownerFrame);
    	this.popupListener = new PopupListener(popup);
		Component[] children = ownerFrame.getComponents ();			
		addPopupToChildren (children);
	}
	
	/**
	 * Walks the component tree depth first and adds the listener to each JComponent, treating a
	 * null array as empty. Every Container, and so every JComponent, is also descended into.
	 */
	public void addPopupToChildren (Component[] components)
	{
		for (int i=0;(components != null) && (i < components.length) ;i++)
		{
			if (components[i] instanceof JComponent)
			{
				JComponent comp = (JComponent)components[i];
				comp.addMouseListener(popupListener);
			}
			if(components[i] instanceof Container)
			{
				Component[] children = ((Container)components[i]).getComponents ();			
				addPopupToChildren (children);
			}
		}
	}
	
	/**
	 * Mirror of addPopupToChildren, but it takes the root container instead of its child array.
	 * Components that never had the listener are unaffected, since removeMouseListener ignores
	 * listeners that are not registered.
	 */
	protected void removePopupToChildren(Container component)
	{
		Component[] components = component.getComponents();
		for(int i=0; components!=null && i<components.length; i++)
		{
			if (components[i] instanceof JComponent)
			{
				JComponent comp = (JComponent)components[i];
				comp.removeMouseListener(popupListener);
			}

			if(components[i] instanceof Container)
			{
				this.removePopupToChildren((Container)components[i]);
			}
		}		
	}
	/**
	 * Fills the main popup with every item and the save popup with the favourite, template and
	 * save subset. Action instances such as saveAction and defaultTemplateAction are shared by
	 * both popups, so renaming or enabling one changes both items. Each JMenu is created twice,
	 * because a Swing component can sit in only one parent.
	 */
	protected void createPopupMenu(JPopupMenu popupTemp,JPopupMenu savePopupTemp )
	{
		if (showToolbar)
			showAction.setName(hideToolbarStr);
		else 
			showAction.setName(showToolbarStr);

		JMenuItem menuItem = new JMenuItem(showAction);
		menuItem.setBackground(confBgColor);
		menuItem.setForeground(fgColor);
		menuItem.setFont(df);
		popupTemp.add(menuItem);
		
		menuItem = new JMenuItem(openOrderEntry);
		menuItem.setBackground(confBgColor);
		menuItem.setForeground(fgColor);
		menuItem.setFont(df);
		popupTemp.add(menuItem);
		
		ActionTemplate refreshAction = new ActionTemplate(application.getResourceString("REFRESH_LABEL"), application)
		{
			public void actionPerformed(ActionEvent e) 
			{
				addItem(stockInstrumentId);
			}
		};
		menuItem = new JMenuItem(refreshAction);
		menuItem.setBackground(confBgColor);
		menuItem.setForeground(fgColor);
		menuItem.setFont(df);
		popupTemp.add(menuItem);
		
		menuItem = new JMenuItem(searchAction);
		menuItem.setBackground(confBgColor);
		menuItem.setForeground(fgColor);
		menuItem.setFont(df);
		popupTemp.add(menuItem);
		
		popupTemp.add(new MySeparator(confBgColor));
		
		// Opens the chart's own indicator popup at a fixed position inside the owner frame.
		ActionTemplate showMenuItem = new ActionShowIndicatorMenu(application.getResourceString("SHOW_INDIC_MENU_LABEL"));
		menuItem = new JMenuItem(showMenuItem);
		menuItem.setBackground(confBgColor);
		menuItem.setForeground(fgColor);
		menuItem.setFont(df);
		popupTemp.add(menuItem);
		
		popupTemp.add(new MySeparator(confBgColor));
		
		// Favourite-list submenu; its items are rebuilt each time it opens.
		menuItem = new PreferedChartsMenu(application.getResourceString("FAVORITES_CHARTS_LABEL"));
		menuItem.setBackground(confBgColor);
		menuItem.setForeground(fgColor);
		menuItem.setFont(df);
		popupTemp.add(menuItem);
		
		menuItem = new JMenuItem(saveAction);
		menuItem.setBackground(confBgColor);
		menuItem.setForeground(fgColor);
		menuItem.setFont(df);
		popupTemp.add(menuItem);
		
		ActionTemplate addPrefered = new AddToPreferedAction(application.getResourceString("ADD_REMOVE_CHART_LABEL"));
		menuItem = new JMenuItem(addPrefered);
		menuItem.setBackground(confBgColor);
		menuItem.setForeground(fgColor);
		menuItem.setFont(df);
		popupTemp.add(menuItem);
		
		popupTemp.add(new MySeparator(confBgColor));	
		
		menuItem = new TemplatesChartsMenu(application.getResourceString("FAVORITES_TEMP_LABEL"));
		menuItem.setBackground(confBgColor);
		menuItem.setForeground(fgColor);
		menuItem.setFont(df);
		popupTemp.add(menuItem);
		
		ActionTemplate defaultTemplateAction = new DefaultTemplateAction(application.getResourceString("SAVE_AS_DEFAULT_LABEL"));		
		menuItem = new JMenuItem(defaultTemplateAction);
		menuItem.setBackground(confBgColor);
		menuItem.setForeground(fgColor);
		menuItem.setFont(df);
		popupTemp.add(menuItem);
		
		ActionTemplate addTemplate = new AddToTemplatesAction(application.getResourceString("SAVE_REMOVE_TEMP_LABEL"));
		menuItem = new JMenuItem(addTemplate);
		menuItem.setBackground(confBgColor);
		menuItem.setForeground(fgColor);
		menuItem.setFont(df);
		popupTemp.add(menuItem);
		
		popupTemp.add(new MySeparator(confBgColor));
		
		
		menuItem = new PreferedChartsMenu(application.getResourceString("FAVORITES_CHARTS_LABEL"));
		menuItem.setBackground(confBgColor);
		menuItem.setForeground(fgColor);
		menuItem.setFont(df);
		savePopupTemp.add(menuItem);
		
		menuItem = new JMenuItem(saveAction);
		menuItem.setBackground(confBgColor);
		menuItem.setForeground(fgColor);
		menuItem.setFont(df);
		savePopupTemp.add(menuItem);
		
		menuItem = new JMenuItem(addPrefered);
		menuItem.setBackground(confBgColor);
		menuItem.setForeground(fgColor);
		menuItem.setFont(df);
		savePopupTemp.add(menuItem);
		
		savePopupTemp.add(new MySeparator(confBgColor));	
		
		menuItem = new TemplatesChartsMenu(application.getResourceString("FAVORITES_TEMP_LABEL"));
		menuItem.setBackground(confBgColor);
		menuItem.setForeground(fgColor);
		menuItem.setFont(df);
		savePopupTemp.add(menuItem);
		
				
		menuItem = new JMenuItem(defaultTemplateAction);
		menuItem.setBackground(confBgColor);
		menuItem.setForeground(fgColor);
		menuItem.setFont(df);
		savePopupTemp.add(menuItem);
		
		menuItem = new JMenuItem(addTemplate);
		menuItem.setBackground(confBgColor);
		menuItem.setForeground(fgColor);
		menuItem.setFont(df);
		savePopupTemp.add(menuItem);
		
		savePopupTemp.add(new MySeparator(confBgColor));
		JMenu exportImageMenu = new JMenu(application.getResourceString("EXPORT_IMAGE_LABEL"));
		exportImageMenu.setBackground(confBgColor);
		exportImageMenu.setForeground(fgColor);
		
		ExportImageAction exportAction1 = new ExportImageAction(application,framedChart,application.getResourceString("COLORS_LABEL"), false);
		menuItem = new JMenuItem(exportAction1);
		menuItem.setBackground(confBgColor);
		menuItem.setForeground(fgColor);
		menuItem.setFont(df);
		exportImageMenu.add(menuItem);
		
		ExportImageAction exportAction2 = new ExportImageAction(application,framedChart,application.getResourceString("B&W_LABEL") ,true);
		menuItem = new JMenuItem(exportAction2);
		menuItem.setBackground(confBgColor);
		menuItem.setForeground(fgColor);
		menuItem.setFont(df);
		exportImageMenu.add(menuItem);
		
		// The export and print submenus go only into the main popup.
		popupTemp.add(exportImageMenu);
		
		
		JMenu printImageMenu = new JMenu(application.getResourceString("printLabel"));
		printImageMenu.setBackground(confBgColor);
		printImageMenu.setForeground(fgColor);
		
		// getTitle is read here, so print jobs use the title that was current when the popups were
		// last rebuilt.
		ImagePrintAction imagePrintAction1 = new ImagePrintAction(application,framedChart, application.getResourceString("COLORS_LABEL"), true, getTitle(), false);
		menuItem = new JMenuItem(imagePrintAction1);
		menuItem.setBackground(confBgColor);
		menuItem.setForeground(fgColor);
		menuItem.setFont(df);
		printImageMenu.add(menuItem);
		
		ImagePrintAction imagePrintAction2 = new ImagePrintAction(application,framedChart,application.getResourceString("B&W_LABEL"), true, getTitle(), true);
		menuItem = new JMenuItem(imagePrintAction2);
		menuItem.setBackground(confBgColor);
		menuItem.setForeground(fgColor);
		menuItem.setFont(df);
		printImageMenu.add(menuItem);
		
		popupTemp.add(printImageMenu);
								
		
	}
	
	/**
	 * Loads or refreshes the chart for an instrument id, using "$" to pick the forex registry. A
	 * null id means the current forex instrument if there is one; otherwise nothing happens. The
	 * same id as the current one restarts the chart. A new id replaces the stored id and record,
	 * restarts the chart and updates the title. An id that fails the lookup, or a stock record
	 * that fails checkMarket, leaves everything unchanged.
	 */
	public void addItem(String instrumentId)
	  {
			try
			{
			  	if(instrumentId==null && forexInstrumentId!=null)
			  		instrumentId="$"+forexInstrumentId;
			  	if(instrumentId==null)
			  		return;
			  	// Any id other than the current stock id clears the favourite name. A forex id
			  	// still carries its "$" at this point, so it never matches and always clears the
			  	// name.
			  	if(instrumentId==null || !instrumentId.equals(stockInstrumentId))
			  		lastPreferedIWChartName = null;
			  	
			  	if(!instrumentId.startsWith("$"))
			  	{
			  		// strip anything after the first '|'
			  		for(int i=0; i<instrumentId.length(); i++)
			  		{
			  			if(instrumentId.charAt(i)=='|')
			  			{
			  				// For example "123|X" becomes "123"; an id without '|' is left whole.
			  				instrumentId=instrumentId.substring(0, i);
			
			  				break;
			  			}
			  		}
			  		DataI anagrafica = application.getStockAnagManager().getRowAnagFromInstrumentId(instrumentId);
			  		if(instrumentId!=null && anagrafica!=null && checkMarket(anagrafica))
				  	{
			  			if(stockInstrumentId!=null && stockInstrumentId.equals(instrumentId))
			  			{
			  				// startGraphic(null) makes chartManager use its no-argument
			  				// startGraphic for the instrument already loaded.
			  				if(stockInstrumentId!=null)
			  					startGraphic(null);
			  			}
			  			else
			  			{
			  				// Switching to a stock does not clear the forex id or record; anag
			  				// takes precedence over them in the title, and stockInstrumentId does
			  				// in getParameters.
			  				stockInstrumentId= instrumentId;
			  				anag = anagrafica;
			  				startGraphic(stockInstrumentId);
			  				setFrameTitle();
			  			}
				  	}
			  	}
			  	else
			  	{
			  		instrumentId=instrumentId.substring(1);
			  		DataI anagrafica = application.getForexAnagManager().getRowAnagFromInstrumentId(instrumentId);
			  		if(instrumentId!=null && anagrafica!=null)
				  	{
			  			if(forexInstrumentId!=null && forexInstrumentId.equals(instrumentId))
			  			{
			  				if(forexInstrumentId!=null)
			  					startGraphic("$"+forexInstrumentId);
			  			}
			  			else
			  			{
			  				forexInstrumentId=instrumentId;
			  				forexAnag = anagrafica;
			  				// Switching to forex clears the stock side, which would otherwise take
			  				// precedence in the title and the saved parameters.
			  				stockInstrumentId=null;
			  				anag=null;
			  				startGraphic("$"+instrumentId);
			  				setFrameTitle();
			  			}
				  	}
			  	}
			}
			catch(Exception e)
			{
				application.handleException(e);
			}
	  }
	
	/**
	 * Toggles the toolbar; ShowAction calls it, and the popup swaps that action's label between
	 * the hide and show text to match.
	 */
	protected void showToolbarAction()
	{
		showToolbar = !showToolbar;
		framedChart.setToolbarVisible(showToolbar);
	}
	
	protected void showToolbarAction(boolean p)
	{
		showToolbar = p;
		framedChart.setToolbarVisible(p);
	}
	
	/**
	 * Accepts a record whose field 17 equals "I" or whose field 4 is non-null; field 17 is
	 * dereferenced, so it must be non-null.
	 */
	protected boolean checkMarket(DataI anagrafica)
	{
		String service = (String)anagrafica.getFieldValue(17);
		String mkt = ((String)anagrafica.getFieldValue(4));
		return (service.equals("I") || mkt != null);
	}
	/**
	 * Same test applied to the current stock record; with no stock record it returns true.
	 */
	protected boolean checkMarket()
	{
		if(anag!=null)
		{
			String service = (String)anag.getFieldValue(17);
			String mkt = ((String)anag.getFieldValue(4));
			return (service.equals("I") || mkt != null);
		}
		return true;
	}
	
	/**
	 * Produces the string stored for favourites, templates and the default template. It holds the
	 * chart's property table plus the instrument id, the panel's current size and the toolbar
	 * flag, converted by ObjectToStringConverter. A forex id is written back with "$", so
	 * reloading picks the forex registry. With no instrument, only the properties and the toolbar
	 * flag are written.
	 */
	public String getParameters()
	{	
		Hashtable hashtable = framedChart.getNewProperty();
		// A null table from the chart is replaced with an empty one, so the toolbar flag is still
		// saved.
		if(hashtable==null)
			hashtable = new Hashtable();
		if (stockInstrumentId!=null)	
		{	
			hashtable.put(STOCK_INSTRUMENT_ID_PARAM, stockInstrumentId);
			hashtable.put(PREFERED_DIMENSION_ID_PARAM, this.getSize());
		}
		else if (forexInstrumentId!=null)	
		{	
			hashtable.put(STOCK_INSTRUMENT_ID_PARAM, "$"+forexInstrumentId);
			hashtable.put(PREFERED_DIMENSION_ID_PARAM, this.getSize());
		}
		// The flag is written on every save, so each reload sets the toolbar state explicitly.
		hashtable.put(SHOW_TOOLBAR_PARAM, new Boolean(showToolbar));
		return ObjectToStringConverter.objectToString(hashtable);
	}

	public String getHelpName()
	{
		return "";
	}
	
	public void setHighlighterEnabled(boolean flag, boolean mono)
	{}
	
	public boolean reloadGraphics()
	{return true;}
	
	/**
	 * Removes the popup listener from this panel's components, empties both popups, then stops and
	 * destroys the chart. destroy runs in finally, so the chart component is released even when
	 * onStop fails; framedChart is null afterwards.
	 */
	public void onClose()
	{	
		removePopupToChildren(this);
		// popup and savePopup are assigned together in initPopupListener, so checking one covers
		// both.
		if(popup!=null)
		{
			popup.removeAll();
			savePopup.removeAll();
		}
		saveAction=null;

		if(chartManager != null)
		{
			try 
			{
				chartManager.onStop();
			} 
			catch(Exception e) 
			{
				application.handleException(e);

			} 
			finally
			{
				chartManager.getChartComponent().destroy();
				framedChart = null;
			}
		}
	}
  
  /**
   * Stores the favourite name and at once updates the owner frame title to include it.
   */
  public void setLastPreferedIWChartName(String name)
  {
  	lastPreferedIWChartName = name;
  	setFrameTitle();
  }
  public String getLastPreferedIWChartName()
  {
  	return lastPreferedIWChartName;
  }
  
  /**
   * Builds the owner frame title from the stock record's field 6, or else from the forex record's
   * field 8. An asterisk follows "IWGT-" when the user manager reports the stock as delayed, and "
   * - " plus the favourite name follows when a name is set. For example, name "ABC" with favourite
   * "Week" and delay gives "IWGT-*ABC - Week"; forex titles never carry the asterisk. Field 1 of
   * the record is also put into the symbol field.
   */
  protected void setFrameTitle()
  {
    	
		if(anag!=null)
		{
			String name = (String)anag.getFieldValue(6);
	      boolean flag = application.getUserManager().isDelayed((String) anag.getFieldValue(0));
	      if(lastPreferedIWChartName!=null)
	      {
	        	if(flag)
		    		((ExternalFrameDropTarget)ownerFrame).setTitle("IWGT-*"+name+" - "+lastPreferedIWChartName);
		    	else
		    		((ExternalFrameDropTarget)ownerFrame).setTitle("IWGT-"+name+" - "+lastPreferedIWChartName);
	      }
	      else
	      {
	        	if(flag)
		    		((ExternalFrameDropTarget)ownerFrame).setTitle("IWGT-*"+name);
		    	else
		    		((ExternalFrameDropTarget)ownerFrame).setTitle("IWGT-"+name);
	      }
	      symbolField.setText((String)anag.getFieldValue(1));
		}
	    	
	    	
		else  if(forexAnag!=null)
		{
			String name = (String)forexAnag.getFieldValue(8);
	      if(lastPreferedIWChartName!=null)
	      {
	      	((ExternalFrameDropTarget)ownerFrame).setTitle("IWGT-"+name+" - "+lastPreferedIWChartName);
	      }
	      else
	      {
	        	((ExternalFrameDropTarget)ownerFrame).setTitle("IWGT-"+name);
	      }
		  symbolField.setText((String)forexAnag.getFieldValue(1));
		}    	
	}
	  
	/**
	 * Starts the chart on a new thread, so the calling thread is not held while the charting
	 * system loads. A null id restarts the current instrument through the no-argument call. After
	 * a successful start the drop target is installed again, and failures go to the application
	 * handler. Each call starts its own thread, with no ordering between calls.
	 */
	public void startGraphic(String instrumentId)
	{
		final String inst =instrumentId;
		Runnable startRunnable = new Runnable()
		{
					
			public void run()
			{					
				try 
				{
					if(inst!=null)
						chartManager.startGraphic(inst);					
					else
						chartManager.startGraphic();
					((ExternalFrameDropTarget)ownerFrame).initDropTarget(ownerFrame);
				} 
				catch (Exception e) 
				{
					application.handleException(e);
				} 					
			}
				
		};	
		
		Thread startThread = new Thread(startRunnable);
		startThread.start();
		
		
	}
	
	/**
	 * The Swing work is posted to the event thread with invokeLater instead of running on the
	 * caller's thread.
	 */
	public void notifySeriesReceived()
	{
	    SwingUtilities.invokeLater(new ChartingCallBack());
	}

	public class ChartingCallBack implements Runnable
	{
		public void run()
		{
			// Skips the work when no chart manager was obtained in the constructor.
			if(chartManager!=null)
			{				
				((ExternalFrameDropTarget)ownerFrame).initDropTarget(ownerFrame);
				initPopupListener();
				setVisible(true);
			}
		}
	}
	
	
	/**
	 * Builds the same text as setFrameTitle but returns it instead of applying it; returns null
	 * when neither record is set.
	 */
	public String getTitle() 
	{
		String txt=null;
		if(anag!=null)
		{
			String name = (String)anag.getFieldValue(6);
		   boolean flag = application.getUserManager().isDelayed((String)anag.getFieldValue(0));
		   if(lastPreferedIWChartName!=null)
		   {
		        if(flag)
		        	txt="IWGT-*"+name+" - "+lastPreferedIWChartName;
		        else
		        	txt="IWGT-"+name+" - "+lastPreferedIWChartName;
		   }
		   else
		   {
		        if(flag)
		        	txt="IWGT-*"+name;
		        else
		        	txt="IWGT-"+name;
		   } 
		 }
		    	
		    	
		else  if(forexAnag!=null)
		{
			String name = (String)forexAnag.getFieldValue(8);
		   if(lastPreferedIWChartName!=null)
		   {
		        	txt="IWGT-"+name+" - "+lastPreferedIWChartName;
		   }
		   else
		   {
		        	txt="IWGT-"+name;
		   }
		}
		return txt;
	}

	public Dimension getDimension() {
		return dimension;
	}
	
   /**
    * Popup action that toggles the toolbar through showToolbarAction.
    */
   public class ShowAction
   extends ActionTemplate
   {
      public ShowAction(String name)
      {
      	super(name, IWChartPanel.this.application);
      }
      
      public void actionPerformed(ActionEvent e)
      {
      	showToolbarAction();
      }
   }
   /**
    * Opens an order-entry frame for the current stock and registers it with the windows manager.
    * With only a forex instrument it does nothing, and the popup disables it in that case.
    */
   public class ActionOpenOrderEntry
  	extends ActionTemplate
  {
  		public ActionOpenOrderEntry(String name)
  	  {
  	   super(name, null);
  	  } 
    public void actionPerformed(ActionEvent e)
    {	
      	
      if( stockInstrumentId != null)
      {
			JFrame frame = new ExternalFrameDropTarget(application, new String[] {stockInstrumentId,"0","1","default_book"}, ExternalFrameDropTarget.ORDER_ENTRY_NID); 
    				application.getWindowsManager().addChildren(frame);
    			frame.pack();
    			frame.setVisible(true);
      }
     
      
    }
  }
   /**
    * Submenu of favourite charts. It is rebuilt from the application each time it opens and
    * emptied when it closes, so it always shows the current list.
    */
   public class PreferedChartsMenu
 	extends JMenu
 {	
 	public PreferedChartsMenu(String name)
 	{
 	   super(name);
 	   addMenuListener(new MenuListener()
	   {
 	    	public void menuCanceled(MenuEvent e) 
 	    	{}	    	
 	    	public void menuDeselected(MenuEvent e) 
 	    	{
 	    		removeAll();
 	    	}			
 	    	public void menuSelected(MenuEvent e)   
 	    	{
 	    		String[] names = application.getPreferedIWChartsName();	
	    		for(int i=0; i<names.length; i++)
	    		{
	    			// Null slots are skipped but the loop index is still passed on, so each action
	    			// reads its matching slot; for names {"A", null, "B"} the items point at slots
	    			// 0 and 2.
	    			if(names[i]!=null)
	    			{
	        			JMenuItem mi = new JMenuItem(names[i]);
	        			mi.setBackground(confBgColor);
	        			mi.setForeground(fgColor);
	        			mi.setFont(df);
	        			ActionTemplate a = new ReloadPreferdAction(names[i],i);
	        			mi.setAction(a);
	        			add(mi);
	    			}	    		 			
	    		}
 	    	}     	
         });
 	}
 }
 
  /**
   * Works like PreferedChartsMenu, but lists templates and builds ReloadTemplatesAction items.
   */
  public class TemplatesChartsMenu
 	extends JMenu
 {	
 	public TemplatesChartsMenu(String name)
 	{
 	   super(name);
 	   addMenuListener(new MenuListener()
	   {
 	    	public void menuCanceled(MenuEvent e) 
 	    	{}	    	
 	    	public void menuDeselected(MenuEvent e) 
 	    	{
 	    		removeAll();
 	    	}			
 	    	public void menuSelected(MenuEvent e)   
 	    	{
 	    		String[] names = application.getTemplatesIWChartsName();	
 	    		for(int i=0; i<names.length; i++)
 	    		{
 	    			if(names[i]!=null)
 	    			{
 	        			JMenuItem mi = new JMenuItem(names[i]);
 	        			mi.setBackground(confBgColor);
 	        			mi.setForeground(fgColor);
 	        			mi.setFont(df);
 	        			ActionTemplate a = new ReloadTemplatesAction(names[i],i);
 	        			mi.setAction(a);
 	        			add(mi);
 	    			}	    		 			
 	    		}
 	    	}     	
         });
 	}
 }
  
  /**
   * Reloads the favourite chart at a fixed slot, reading the name and parameters from the
   * application when fired rather than when built.
   */
  public class ReloadPreferdAction
	extends ActionTemplate
  {
  	int index=0;
  	public ReloadPreferdAction(String name, int i)
   	{
     super(name, IWChartPanel.this.application);
     index =i;
   	}
    public void actionPerformed(ActionEvent e)
    {		
	    String param = application.getPreferedIWChartsParam()[index];
	    String name = application.getPreferedIWChartsName()[index];
	    // Empty, blank or "null" parameters mean the slot holds nothing to reload.
	    if(param!=null && param.trim().length()!=0 && !param.trim().equalsIgnoreCase("null"))
	    {
	      Hashtable ht = (Hashtable) ObjectToStringConverter.stringToObject(param);
	      // The name is set before reloadPreferedChart, so the title set there includes the
	      // favourite name.
	      lastPreferedIWChartName = application.getPreferedIWChartsName()[index];
	      reloadPreferedChart(ht);
	    }              
    }
  }
  
  /**
   * Applies the template at a fixed slot to the current instrument through applyTemplate; empty,
   * blank or "null" slots are ignored.
   */
  public class ReloadTemplatesAction
	extends ActionTemplate
  {
  	int index=0;
  	public ReloadTemplatesAction(String name, int i)
   	{
     super(name, IWChartPanel.this.application);
     index =i;
   	}
    public void actionPerformed(ActionEvent e)
    {		
	    String param = application.getTemplatesIWChartsParam()[index];
	    if(param!=null && param.trim().length()!=0 && !param.trim().equalsIgnoreCase("null"))
	    {
	      Hashtable ht = (Hashtable) ObjectToStringConverter.stringToObject(param);
	      applyTemplate(ht);
	    }              
    }
  }
  
  public class AddToPreferedAction
	extends ActionTemplate
  {
  	  
  	public AddToPreferedAction(String name)
   	{
     super(name, IWChartPanel.this.application);
   	}
    public void actionPerformed(ActionEvent e)
    {		
    	// AddToTemplatesAction opens the same dialog with false instead of true.
    	PreferedIWChartsDialog dialog = new PreferedIWChartsDialog(application, IWChartPanel.this,new Boolean(true));
    	dialog.setVisible(true);        
    }
  }
public class AddToTemplatesAction
	extends ActionTemplate
  {
  	  
  	public AddToTemplatesAction(String name)
   	{
     super(name, IWChartPanel.this.application);
   	}
    public void actionPerformed(ActionEvent e)
    {		
    	PreferedIWChartsDialog dialog = new PreferedIWChartsDialog(application, IWChartPanel.this,new Boolean(false));
    	dialog.setVisible(true);        
    }
  }
  /**
   * Overwrites the saved parameters of the first favourite whose name equals
   * lastPreferedIWChartName, then writes the array back and flushes. With no match, including a
   * null name, nothing changes.
   */
  public class SavePreferedAction
	extends ActionTemplate
  {
  	  
  	public SavePreferedAction(String name)
   	{
     super(name, IWChartPanel.this.application);
   	}
    public void actionPerformed(ActionEvent e)
    {	
    	int j=-1;
	    String[] iwChartsName = application.getPreferedIWChartsName();
	    String[] iwChartsParam = application.getPreferedIWChartsParam(); 
	    for(int i=0; i<iwChartsName.length; i++)
	    {
	        if(iwChartsName[i]!=null && iwChartsName[i].equals(lastPreferedIWChartName))
	        {
	            j=i;
	            break;
	        }
	    }
	    if(j>=0)
	    {
	        iwChartsParam[j] = getParameters();
	        application.setPreferedIWChartsParam(iwChartsParam);
	        application.flushIWChartInfo();
	    } 
    }
  }
  /**
   * Stores the current chart state as the default template and flushes it.
   */
  public class DefaultTemplateAction
	extends ActionTemplate
  {
  	  
  	public DefaultTemplateAction(String name)
   	{
     super(name, IWChartPanel.this.application);
   	}
    public void actionPerformed(ActionEvent e)
    {
    	String defaultTemplate = getParameters();
		application.setDefaultTemplate(defaultTemplate);
		application.flushIWChartInfo(); 
    }
  }
  
 /**
  * Opens the chart's indicator popup inside the owner frame.
  */
 public class ActionShowIndicatorMenu
 extends ActionTemplate
{
		public ActionShowIndicatorMenu(String name)
	  {
	   super(name, null);
	  } 
  public void actionPerformed(ActionEvent e)
  {	
    	JPopupMenu chartPopup = framedChart.getIndicatorsMenu();
    	
    	int y=0;
    	int x =0;
    	// The popup is placed further from the frame's top-left corner while the toolbar is shown.
    	if(showToolbar)
    	{
    		y=50;
    		x=32;
    	}
    	else
    	{
    		y=22;
    		x=4;
    	}
    	
    	chartPopup.show(ownerFrame, x, y);
    	chartPopup.pack();  
  }
}
}
