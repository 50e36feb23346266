package it.milevo.app.redux.application;

import it.milevo.app.redux.application.action.ActionTemplate;
import it.milevo.app.redux.application.action.CheckDetachInternalWindowAction;
import it.milevo.app.redux.application.action.CloseAction;
import it.milevo.app.redux.application.action.DetachInternalWindowAction;
import it.milevo.app.redux.application.action.DetachSingleInternalWindowAction;
import it.milevo.app.redux.application.bean.ITtradingInfo;
import it.milevo.app.redux.application.bean.OrdersFilterData;
import it.milevo.app.redux.application.config.ColumnsChooserWindow;
import it.milevo.app.redux.application.config.FCBookOeBarChooserWindow;
import it.milevo.app.redux.application.config.HotKeysConfigurationWindow;
import it.milevo.app.redux.application.config.VerticalMatrixOptionsWindow;
import it.milevo.app.redux.application.panel.QuantityHeavyComponent;
import it.milevo.app.redux.awt.GraphicUtil;
import it.milevo.app.redux.awt.MySeparator;
import it.milevo.app.redux.awt.ui.GradientScrollBarUI;
import it.milevo.app.redux.data.DataFormat;
import it.milevo.app.redux.data.DataI;
import it.milevo.app.redux.data.UpdatableTableData;
import it.milevo.app.redux.table.BookVerticalCellRenderer;
import it.milevo.app.redux.table.CustomTableCellRenderer;
import it.milevo.app.redux.table.Table;
import it.milevo.app.redux.table.VerticalDataSouce;
import it.milevo.app.redux.table.tableformat.TableFormat;
import it.milevo.app.redux.util.HotKeyI;
import it.milevo.app.redux.util.PopupListener;
import it.milevo.app.redux.util.VerticalOEntry;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.plaf.ScrollBarUI;

/**
 * Vertical book window: a book table under a stock row table, with an optional heavy quantity
 * strip and order entry bar. It also serves as the VerticalOEntry and HotKeyI for its renderers
 * and hot keys.
 */
public class VerticalMatrixWindow extends InternalWindowDropTarget implements VerticalOEntry, HotKeyI {
	/**
	 * Passed to the bid/ask renderer as the row count; calculateSize never sizes for more than 30.
	 */
	protected int ROW_NUM = 30;
	protected Table tBook;
	protected Table tStockPF;
	protected DataI anag;
	protected TableFormat tBookTableFormat;
	protected TableFormat tStockPFTableFormat;
	protected VerticalDataSouce tableDataSource;
	protected String stockInstrumentId = null;
	protected DataFormat bookVertDF;
	protected BookVerticalCellRenderer bidAskRender;
	protected UpdatableTableData normalBook;
	protected VerticalUpdateListener bookListener;
	protected OrderUpdateListners orderListners;
	protected QuantityHeavyComponent quantityHeavyComponent;
	
	protected boolean isStockPFVisible = true;
	protected boolean isOeBarVisible = true;
	protected boolean isHeavyQuantityVisible = true;
	
	protected JScrollPane scrollPane;
	protected JPanel bookPanel;
	protected javax.swing.JPopupMenu popup;
	protected PopupListener popupListener;
	protected javax.swing.JCheckBoxMenuItem memuCheck;
	protected javax.swing.JCheckBoxMenuItem memuCheckI;
	protected DetachInternalWindowAction contractAction;
	protected CheckDetachInternalWindowAction tickByTickAction;
	protected CheckDetachInternalWindowAction iwChartAction;
	protected CheckDetachInternalWindowAction itChartAction;
	protected CheckDetachInternalWindowAction itTradingChartAction;
	
	protected CheckDetachInternalWindowAction detachOrderEntry;
	protected DetachInternalWindowAction bookToLiveOrders;
	protected CheckDetachInternalWindowAction bookToOEAction;
	
	protected ActionTemplate showHotKeyToolbarAction;
	protected DetachSingleInternalWindowAction confAction;
	protected DetachSingleInternalWindowAction columnAction;
	protected DetachSingleInternalWindowAction columnBookAction;
	protected DetachSingleInternalWindowAction oeBarAction;
	
	//colori generali
	protected Color bgColor;
	protected Color confBgColor;
	protected Color confFgColor;
	protected Font df;
	
	//colori setting(da impostazioni)
	protected Color bookBGColor;
	protected Color bookFGColor;
	//Bid/Ask Colors
	protected Color bidBGColor;
	protected Color bidFGColor;
	protected Color askBGColor;
	protected Color askFGColor;
	//textarea content
	protected Font bookContentFont;
	protected Font askFont;
	protected Font bidFont;
	//book setting preference
	protected boolean viewLastPrice;
	protected boolean viewColumnColor;
	protected boolean viewHeader;
	
	protected boolean isHotKeyToolbarOn;
	/**
	 * Never both true: each toggle action clears the other.
	 */
	protected boolean automaticCenter2=false;
	protected boolean automaticCenterI=false;
	
	private GraphicUtil.JPanelWithInsets orderEntryPanel;

	/**
	 * Call this only after tStockPF, tBook, bookContentFont and the detach actions exist, because
	 * show() dereferences all of them. The popup is reachable only through tStockPF's mouse
	 * listener, added last.
	 */
	protected void createPopupMenu(){
		
		
		showHotKeyToolbarAction = new ShowToolbarAction("toolbar");
		popup = new javax.swing.JPopupMenu() {
			// Every action is reconfigured on each show, because stockInstrumentId can change
			// after the menu is built. While it is null, the instrument actions are disabled.
			public void show(Component invoker, int x, int y) {
				
				String hideToolbarStr = application.getResourceString("HIDE_HOTKEYS_LABEL");
				String showToolbarStr = application.getResourceString("SHOW_HOTKEYS_LABEL");
				
				if (isHotKeyToolbarOn){
					showHotKeyToolbarAction.setName(hideToolbarStr);
				}else{
					showHotKeyToolbarAction.setName(showToolbarStr);
				}
				
				// Detached windows open beside this one: to the right when it fits in the external
				// frame, otherwise 193 px left of this window's own x. For example, with x=600,
				// width 400 and frame width 1100, 600+400+193=1193 overflows, so p2.x becomes 407.
				Point p2=VerticalMatrixWindow.this.getLocation();
				if((p2.x+getWidth()+193)>application.getExternalFrame().getWidth()){
					p2.x-= 193;
				}else{
					p2.x+= getWidth();
				}
				
				//Book To Order
				Object params[]={application,stockInstrumentId, new Integer(5), 0,false,null,null,null,null,null};
				detachOrderEntry.setConstructorParameters(params);
				detachOrderEntry.setPoint(p2);
				detachOrderEntry.setEnabled((stockInstrumentId!=null));
				
				//Grafico IW
				params = new Object[]{application,stockInstrumentId};
				iwChartAction.setConstructorParameters(params);
				iwChartAction.setEnabled((stockInstrumentId!=null));
				
				//Grafico From Book
				itChartAction.setConstructorParameters(new Object[]{application,new String[]{stockInstrumentId,null}});
				itChartAction.setEnabled((stockInstrumentId!=null));
				
				//Grafico from Settings
				ITtradingInfo iTTInfo = new ITtradingInfo();
				iTTInfo.setInstrumentId(stockInstrumentId);
				iTTInfo.setFrequency(3);
				iTTInfo.setForex(false);
				itTradingChartAction.setConstructorParameters(new Object[]{application,iTTInfo});
				itTradingChartAction.setEnabled((stockInstrumentId!=null));
				
				//Tick By Tick
				tickByTickAction.setConstructorParameters(params);
				tickByTickAction.setEnabled((stockInstrumentId!=null));
				
				//Dettaglio contratto
				params = new Object[]{application, 6, new Object[]{stockInstrumentId, null}, null, null};
				contractAction.setConstructorParameters(params);
				contractAction.setPoint(p2);
				contractAction.setEnabled((stockInstrumentId!=null));
				
				//Verso Live Orders
				params = new Object[]{application, 7, new Object[]{stockInstrumentId}, null, null};
				bookToLiveOrders.setConstructorParameters(params);
				bookToLiveOrders.setPoint(p2);
				bookToLiveOrders.setEnabled((stockInstrumentId!=null));
				bookToLiveOrders.setEnabled((stockInstrumentId!=null));
				//Verso Order Entry
				params = new Object[]{application, ExtractWindow.ORDER_ENTRY_NID, new Object[]{stockInstrumentId, new Integer(0), new Integer(1)}, null, null};
				bookToOEAction.setConstructorParameters(params);
				bookToOEAction.setPoint(p2);
				bookToOEAction.setEnabled((stockInstrumentId!=null));
				
				Dimension dim = popup.getPreferredSize();
				Point loc = VerticalMatrixWindow.this.getLocation();
				// Extra vertical space is the stock row table, the book header and one text line
				// plus 4. If the popup would pass the desktop bottom, y is raised by the overflow;
				// for example, cy=900 against a height of 800 lifts it by 100. If it would pass
				// the right edge, it opens to the left by its own width.
				int other = tStockPF.getSize().height + tBook.getTableHeader().getSize().height + bookContentFont.getSize()+4;//height text
				int cy = y + dim.height +loc.y + other;
				int cx = x + dim.width + loc.x;
				java.awt.Dimension tot = application.getDesktopPaneDimension() ;
				boolean flagy =( tot.height >= cy);
				boolean flagx =( tot.width >= cx);
				if(!flagy){
					y-=(cy-tot.height);
				}
				if(!flagx){
					x-=dim.width;
				}
				super.show(invoker, x,y);
			}
			};
		popupListener = new PopupListener(popup);
		
		String settingStr = application.getResourceString("SETTINGS_LABEL");
		JMenu settingsMenu = new JMenu(settingStr+"...");
		settingsMenu.setBackground(confBgColor);
		settingsMenu.setForeground(confFgColor);
		settingsMenu.setFont(df);		
		confAction = new DetachSingleInternalWindowAction(application.getResourceString("FONT_AND_COLOR_LABEL")+"/"+application.getResourceString("OPTIONS_LABEL"), application, VerticalMatrixOptionsWindow.class,null);
		confAction.setConstructorParameters(new Object[]{application});
		confAction.setPoint(new Point(0,0));
		JMenuItem configuraItem = new JMenuItem(confAction);
		configuraItem.setBackground(confBgColor);
		configuraItem.setForeground(confFgColor);
		configuraItem.setFont(df);
		settingsMenu.add(configuraItem);		
		columnAction = new DetachSingleInternalWindowAction(application.getResourceString("COLUMNS_LABEL"), application, ColumnsChooserWindow.class,null,"VerticalMatrixStock");
		columnAction.setConstructorParameters(new Object[]{application, "VerticalMatrix", "VerticalMatrixStock", tStockPFTableFormat,application.getDataFormat("StockPortafoglio"),null });
		columnAction.setPoint(new Point(0,0));
		JMenuItem columnChooserItem = new JMenuItem(columnAction);
		columnChooserItem.setBackground(confBgColor);
		columnChooserItem.setForeground(confFgColor);
		columnChooserItem.setFont(df);
		settingsMenu.add(columnChooserItem);
		columnBookAction = new DetachSingleInternalWindowAction(application.getResourceString("COLUMNS_LABEL")+" "+application.getResourceString("BOOK_LABEL"), application, ColumnsChooserWindow.class,null,"VerticalMatrix");
		columnBookAction.setConstructorParameters(new Object[]{application, "VerticalMatrix", "VerticalMatrix", tBookTableFormat,application.getDataFormat("VerticalMatrix"),null });
		columnBookAction.setPoint(new Point(0,0));
		JMenuItem columnBookChooserItem = new JMenuItem(columnBookAction);
		columnBookChooserItem.setBackground(confBgColor);
		columnBookChooserItem.setForeground(confFgColor);
		columnBookChooserItem.setFont(df);
		settingsMenu.add(columnBookChooserItem);		
		oeBarAction  =new DetachSingleInternalWindowAction(application.getResourceString("ORDER_ENTRY_BAR_LABEL"), application, FCBookOeBarChooserWindow.class,null,"VerticalMatrix");
		oeBarAction.setConstructorParameters(new Object[]{application, "VerticalMatrix","",application.getBookVerticalInfo()});
		oeBarAction.setPoint(new Point(0,0));
		JMenuItem oeBarChooserItem = new JMenuItem(oeBarAction);
		oeBarChooserItem.setBackground(confBgColor);
		oeBarChooserItem.setForeground(confFgColor);
		oeBarChooserItem.setFont(df);
		settingsMenu.add(oeBarChooserItem);		
		popup.add(settingsMenu);
		popup.add(createSubMenu());
		
		// Self center and smart self center exclude each other. Toggling one always clears the
		// other flag and its check box.
		AbstractAction ax=new AbstractAction(){
			public void actionPerformed(ActionEvent e) {
					automaticCenter2=!automaticCenter2;
					memuCheck.setState(automaticCenter2);
					memuCheckI.setState(false);
					automaticCenterI=false;//togliamo smartAutomatic
			}};
		//riposiziona	
		String temp=application.getResourceString("SELF_CENTER_LABEL");
		memuCheck=new javax.swing.JCheckBoxMenuItem(temp);
		memuCheck.setActionCommand(temp);
		memuCheck.addActionListener(ax);
		memuCheck.setBackground(confBgColor);
		memuCheck.setForeground(confFgColor);
		memuCheck.setFont(df);
		memuCheck.setState(automaticCenter2);
		popup.add(memuCheck);
		
		AbstractAction axI=new AbstractAction(){
			public void actionPerformed(ActionEvent e) {
					automaticCenterI=!automaticCenterI;
					memuCheckI.setState(automaticCenterI);
					memuCheck.setState(false);
					automaticCenter2=false;//togliamo self center semplice
			}};
		//riposiziona	
		temp=application.getResourceString("SMART_SELF_CENTER_LABEL");
		memuCheckI=new javax.swing.JCheckBoxMenuItem(temp);
		memuCheckI.setActionCommand(temp);
		memuCheckI.addActionListener(axI);
		memuCheckI.setBackground(confBgColor);
		memuCheckI.setForeground(confFgColor);
		memuCheckI.setFont(df);
		memuCheckI.setState(automaticCenterI);
		popup.add(memuCheckI);
		
		popup.add(new MySeparator(confBgColor));
		JMenuItem menuItem = new JMenuItem(showHotKeyToolbarAction);
		menuItem.setBackground(confBgColor);
		menuItem.setForeground(confFgColor);
		menuItem.setFont(df);

		popup.add(menuItem);
		
		DetachSingleInternalWindowAction setupHotKeys = new DetachSingleInternalWindowAction(application.getResourceString("ADD_REMOVE_HOTKEYS_LABEL"),
				application, HotKeysConfigurationWindow.class, new Class[]{Application.class});
		
		setupHotKeys.setConstructorParameters(new Object[] { application });
		setupHotKeys.setPoint(new Point(0,0));
		menuItem = new JMenuItem(setupHotKeys);
		menuItem.setBackground(confBgColor);
		menuItem.setForeground(confFgColor);
		menuItem.setFont(df);
		popup.add(menuItem);
		
		popup.add(new MySeparator(confBgColor));
		ActionTemplate closeAction = new CloseAction(application.getResourceString("CLOSE_LABEL"), application, this);
		menuItem = new JMenuItem(closeAction);
		menuItem.setBackground(confBgColor);
		menuItem.setForeground(confFgColor);
		menuItem.setFont(df);
		popup.add(menuItem);
	
	tStockPF.addMouseListener(popupListener);
}
	
	public class ShowToolbarAction extends ActionTemplate{
		
		public ShowToolbarAction(String name) {
			super(name,null);
		}
		
		@Override
		public void actionPerformed(ActionEvent e) {
			VerticalMatrixWindow.this.hideShowHotKeysToolbar();
			}
		
	}

	/**
	 * Height is built from the visible parts: heavy quantity strip, book rows capped at 30,
	 * header, stock table and order entry bar. Missing or hidden parts count as 0. For example, 30
	 * rows at font size 12 give 30*17=510. Width falls back to a fixed 350 when the stock table is
	 * hidden.
	 */
	protected Dimension calculateSize(){
		int rows = Math.min(30, ROW_NUM);
		int h = (quantityHeavyComponent == null?0:quantityHeavyComponent.getPreferredSize().height) + rows*(bookContentFont.getSize() + 5) + (viewHeader?bidFont.getSize()*2:0)+ (isStockPFVisible?tStockPF.getPreferredSize().height:0) + (orderEntryPanel !=null && isOeBarVisible?orderEntryPanel.getPreferredSize().height:0);
		return new Dimension((isStockPFVisible?getPreferredSize().width:350),h);
	}	
	
	/**
	 * With reloadTf false and a table already built, only the scroll pane and panel are rebuilt
	 * around the existing tBook. A reload re-reads the "VerticalMatrix" format and replaces the
	 * table and data source.
	 */
	protected JComponent createMatrixTablePanel(boolean reloadTf){
		if (tBook == null || reloadTf) {//costruzione sia al primo giro che nel caso di cambiamenti Settings
			// Listeners are detached before the table they feed is replaced. On the first build
			// nothing is subscribed yet, so this is skipped.
			if(reloadTf && stockInstrumentId!=null){
				application.getBookManager().unsubscribe(stockInstrumentId, bookListener);
				application.getOrderManager().removeListner(orderListners);
			}
			if(tBookTableFormat==null || reloadTf){
				tBookTableFormat = application.getTableFormat("VerticalMatrix");
			}
			//dataSource	
			tableDataSource = new VerticalDataSouce(tBookTableFormat, bookVertDF, application, this , bidBGColor, askBGColor,bookBGColor, Color.blue, viewColumnColor, false){
					
					public Color getBackground(int row, int column, Color color, boolean hasFocus) { 
						Color result = null;
						if (dataSource != null) {
							DataI rowData = (DataI)dataSource.getRowData(row);
							if (rowData != null) {
								String last=ownerFrame.getLastPriceString();
								String pzo=((String)rowData.getFieldValue(2));//Price.
								// The price cell turns blue only when not focused, last price
								// display is on, and the cell text equals the last price string
								// exactly. Both strings must share the same formatting to match.
								if (!hasFocus && column == PRICE_TF_COL_INDEX && VerticalMatrixWindow.this.viewLastPrice && pzo!=null && last!=null && pzo.equals(last))
									result=Color.blue;
								else if (column == QTY_ASK_TF_COL_INDEX && VerticalMatrixWindow.this.viewColumnColor) 
									result = askColor;
								else if (column == QTY_BID_TF_COL_INDEX && VerticalMatrixWindow.this.viewColumnColor) 
									result = bidColor;
								else if (column == PL_TF_COL_INDEX) 
									result = color;
								else 
									result = emptyColor;
							}
						}
						// With no data source or row, the table's own background is used.
						if (result == null) {
							result = table.getBackground();
						}
						return  result; 
					} 
				};
			tBook = new Table(tableDataSource,tBookTableFormat,false,CustomTableCellRenderer.NO_SELECTION,false);
			tBook.getTableHeader().setReorderingAllowed(false);//non e possibile spostare i campi
			tableDataSource.setData(getEmptyData());
			// On the first call quantityHeavyComponent is still null, so only a component from an
			// earlier call is updated here.
			if (isHeavyQuantityVisible && quantityHeavyComponent != null)	quantityHeavyComponent.update(normalBook);
			
			//col bid/ask
			bidAskRender = new BookVerticalCellRenderer(tBookTableFormat, 0, this, application,true, ROW_NUM, bidBGColor ,askBGColor);
			tBook.setDefaultQTRender(bidAskRender);
			tBook.setBackground(bookBGColor);
			tBook.setForeground(bookFGColor);
			
			tBook.setFont(bookContentFont);
			// Row height is font size + 4, while calculateSize budgets font size + 5 per row.
			tBook.setRowHeight(bookContentFont.getSize() + 4);
			
			tBook.setAutoResizeMode(JTable.AUTO_RESIZE_SUBSEQUENT_COLUMNS);
			// 0 is ListSelectionModel.SINGLE_SELECTION.
			tBook.setSelectionMode(0);
			
			//renderer da associare all'header
			BookVerticalHeaderRenderer render = new BookVerticalHeaderRenderer(bidBGColor,bidFGColor,bidFont,askBGColor,askFGColor,askFont, (bgColor),bidAskRender.getBookBackground(tBook.getBackground(), 6));
			render.setHorizontalAlignment(SwingConstants.CENTER);
			tBook.getTableHeader().setDefaultRenderer(render);
			
			tBook.setGridColor(Color.darkGray);
			
			tableDataSource.setTable(tBook);
			
			// Subscriptions resume only after tableDataSource.setTable, so updates reach the new
			// table. anag must be set whenever stockInstrumentId is, since its field 1 is the
			// order filter symbol.
			if (reloadTf && stockInstrumentId!=null){
				String symbol = (String)anag.getFieldValue(1);
				application.getBookManager().subscribe(stockInstrumentId, bookListener);
				application.getOrderManager().subscribeOrders(orderListners,new OrdersFilterData(symbol,null,null,null));
			}
		}

		scrollPane = new JScrollPane(tBook);
		// The fixed 250 px is only the scroll pane's preferred height; the window height comes
		// from calculateSize.
		scrollPane.setPreferredSize(new Dimension(tBook.getPreferredSize().width,250));
		
		// scrollbar colored with the book background
		scrollPane.getVerticalScrollBar().setUI((javax.swing.plaf.ScrollBarUI)GradientScrollBarUI.createUI(scrollPane.getVerticalScrollBar(),bookBGColor));
		

		scrollPane.setBorder(BorderFactory.createEmptyBorder());
		scrollPane.setBackground(bookBGColor);
		scrollPane.getViewport().setBackground(bookBGColor);
		scrollPane.setBackground(bookBGColor);
		
		bookPanel = GraphicUtil.createPanelWithInsets(new Insets(0,0,0,0));
		bookPanel.setBackground(bookBGColor);
		bookPanel.setLayout(new BorderLayout(0,0));
		bookPanel.add("Center", scrollPane);
		
		if ( isHeavyQuantityVisible) {
			// A new strip is created on every call; this is the one calculateSize measures. It
			// relies on bidAskRender, which the first call always sets.
			quantityHeavyComponent = new QuantityHeavyComponent(6,bidBGColor ,askBGColor, bidAskRender.getBookBackground(tBook.getBackground(), 7), 20, application.getIntegerFormat());
		 // Only the width matters here. In the South slot, BorderLayout lays it out at its
		 // preferred height.
		 quantityHeavyComponent.setSize(new Dimension(tBook.getPreferredSize().width, 1));
		 quantityHeavyComponent.setBackground(tBook.getBackground());
		 quantityHeavyComponent.setBorder(BorderFactory.createMatteBorder(1,0,0,1,bgColor));
		 bookPanel.add("South", quantityHeavyComponent);
		}
		return bookPanel;
	}
	
	
}
