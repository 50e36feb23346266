package it.milevo.app.redux.application;
import it.milevo.app.redux.application.bean.OrdersFilterData;
import it.milevo.app.redux.application.bean.StockTrading;
import it.milevo.app.redux.application.bean.WindowInfo;
import it.milevo.app.redux.application.panel.ExternalContract;
import it.milevo.app.redux.awt.GraphicUtil;
import it.milevo.app.redux.awt.ListTooltip;
import it.milevo.app.redux.data.DataI;
import it.milevo.app.redux.data.TableDataI;
import it.milevo.app.redux.data.UpdatableTableData;
import it.milevo.app.redux.misc.ClientLuceneSearcher;
import it.milevo.app.redux.table.StockPFUpdateListener;
import it.milevo.app.redux.table.Table;
import it.milevo.app.redux.table.TableDataChangeHighlighter;
import it.milevo.app.redux.table.TableDataSource;
import it.milevo.app.redux.table.VerticalDataSouce;
import it.milevo.app.redux.util.DynamicTickDecoder;
import it.milevo.app.redux.util.HotKeyI;
import it.milevo.app.redux.util.PopupListener;
import it.milevo.app.redux.util.VerticalOEntry;
import it.milevo.util.logging.LoggingService;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.text.DecimalFormat;
import java.util.Hashtable;
import java.util.concurrent.ExecutionException;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class VerticalMatrixWindow extends InternalWindowDropTarget implements VerticalOEntry, HotKeyI {
	protected int ROW_NUM = 30;
	protected Table tBook;
	protected DataI anag;
	protected VerticalDataSouce tableDataSource;
	protected TableDataSource tStockPFDataSource;
	protected TableDataChangeHighlighter stockPFDataChangeHighlighter;
	protected TableDataI stockPFInfoData;
	protected String stockInstrumentId = null;
	protected String stockSymbol = null;
	protected UpdatableTableData normalBook;
	protected UpdatableTableData ordersData;
	protected VerticalUpdateListener bookListener;
	protected StockPFUpdateListener stockPFUpdateListener;
	protected OrderUpdateListners orderListners;
	protected ExternalContract contractPanel;
	protected JPanel toolbar;
	protected ListTooltip listTooltip;
	protected ClientLuceneSearcher searcher;
	protected DynamicTickDecoder dynamicTickDecoder;
	// Flags to store the contract panel visibility
	protected boolean isContractPanelVisible = true;
	protected boolean isStockPFVisible = true;
	protected boolean isOeBarVisible = true;
	/**
	 * Set from the stock trading conditional parameters "SMK", "SMK0" and "SMK1" in addItem.
	 */
	protected boolean sMKfound = false;
	protected boolean sMK0found = false;
	protected boolean sMK1found = false;
	protected StockTrading stockTrading;
	protected JScrollPane scrollPane;
	protected JPanel bookPanel;
	protected JPanel stockPFPanel;
	protected JPanel south;
	protected JPanel toolbarSouthPanel;
	/**
	 * Both tables are cleared each time the instrument changes.
	 */
	protected Hashtable priceToMktOrder;
	protected Hashtable priceToWaitOrder;
	protected PopupListener popupListener;
	protected Color bookBGColor;
	protected Color bookFGColor;
	protected boolean isHotKeyToolbarOn;
	protected DecimalFormat decimalMinDigitFormat;
	private GraphicUtil.JPanelWithInsets orderEntryPanel;
	private KidUtility kidUtility = null;
	
	@Override
	public void addItem(final String instrumentId) {
		// Lookups run in doInBackground; every Swing change is made in doAfter.
		InternalWindowSwingWorker<Boolean, Object> worker = new InternalWindowSwingWorker<Boolean, Object>() {
			DataI an = null;
			StockTrading stockT = null;
			@Override
			protected Boolean doInBackground() throws Exception {
				// Ids starting with "$" are not looked up; doAfter shows FOREX_WARNING for them.
				if(!instrumentId.startsWith("$")){
					// the instrument id may carry a "|"-separated suffix
					String instId = instrumentId;	
					// Only the part before the first '|' is used for the lookups; "ABC|X" becomes
					// "ABC", and an id with no '|' is kept whole.
					for (int i = 0; i < instrumentId.length(); i++) {
						if(instrumentId.charAt(i) == '|'){
							instId = instrumentId.substring(0, i);
							break;
						}		
					}
					an = application.getStockAnagManager().getRowAnagFromInstrumentId(instId);
					stockT = application.getOrderEntryManager().getStockTrading(instId);					
				}
				return true ;				
			}
			@Override
			protected void doAfter() {
				if(!instrumentId.startsWith("$")){			
					if (an != null) {			
						String service = (String) an.getFieldValue(17);
						// A null service, or "I" in any case, does not rebuild the window and
						// shows CODE4_WARNING with field 1 instead.
						if ((service != null) && (!service.equalsIgnoreCase("I"))) {
							refresh(instrumentId, an, stockT);
							// The size is read before the panels are rebuilt and restored after
							// revalidate, so the relayout does not resize the window.
							Dimension dim = getSize();
							// Panels are removed before being added again in the new layout, so no
							// component is added twice.
							getContentPane().remove(stockPFPanel);
							getContentPane().remove(bookPanel);
							getContentPane().remove(south);
							getContentPane().setBackground(bookBGColor);
							getContentPane().setLayout(new BorderLayout(0, 0));
							if (isStockPFVisible) {
								getContentPane().add("North", stockPFPanel);
							}
							getContentPane().add("Center", createMatrixTablePanel(false));
							if (isContractPanelVisible) {
								getContentPane().add("East", contractPanel);
								// The contract panel shares the book's vertical scrollbar only
								// when ROW_NUM is 30 or less.
								if (ROW_NUM<=30){
									contractPanel.setVerticalScrollBar(scrollPane.getVerticalScrollBar());
								}
							}
							// The old toolbar and order entry panel are taken out before they are
							// rebuilt, so south does not end up with two of each.
							south.remove(toolbarSouthPanel);
							south.remove(orderEntryPanel);
							createOEBar();
							toolbarSouthPanel = createHotKeysToolbar();
							if (isHotKeyToolbarOn)
								south.add("South", toolbarSouthPanel);
							if (isOeBarVisible) {
								south.add("Center", orderEntryPanel);
								toolbar.addMouseListener(popupListener);
							}
							getContentPane().add("South", south);
							revalidate();
							setSize(dim);
						}
						else {
							application.showMessageDialog(application.getResourceStringParameter("CODE4_WARNING", an.getFieldValue(1)));
						}
						tBook.requestFocusInWindow();
					} 
					// These flags are only ever set to true here, never cleared, so a value found
					// for one instrument stays set for later ones.
					if(stockT != null) {
						String[] parameters = stockT.getConditionalParameters();
						if(parameters != null) {
							for (int i = 0; i < parameters.length; i++) {
								if(parameters[i] != null && parameters[i].equals("SMK"))
									sMKfound = true;
								if(parameters[i] != null && parameters[i].equals("SMK0"))
									sMK0found = true;
								if(parameters[i] != null && parameters[i].equals("SMK1"))
									sMK1found =  true;
							}
						}
					}
				}
				else{
					application.showMessageDialog(application.getResourceString("FOREX_WARNING"));
				}					
			}
		};
		worker.executeEhanced(this);
	}
	
	protected void refresh(String instrumentId, DataI data, StockTrading stockT) {
		if (instrumentId != null) {
			stockPFDataChangeHighlighter.stop();			
			if(data != null) {
				anag = data;
				
				String name = (String) anag.getFieldValue(6);
				
				setFrameTitle(name);
								
				decimalMinDigitFormat=  application.getDecimalMinDigitFormat(anag);
				String priceformatCode = (String) anag.getFieldValue(37);
				dynamicTickDecoder = new DynamicTickDecoder(application.getStockAnagManager().getTickMap(priceformatCode), application.getClockManager(), anag, application.getStockAnagManager().getTickExceptions());
				tableDataSource.setData(getEmptyData());
				bookListener.needReset = true;
				ordersData = null;
				priceToMktOrder.clear();
				priceToWaitOrder.clear();		
				stockTrading = stockT;
				if(stockTrading != null && stockTrading.getKeylong() != null) {
					String flagServizio = (String) anag.getFieldValue(17);
					String isinCode = (String) anag.getFieldValue(3);
					kidUtility.setIsinCode(isinCode);
					kidUtility.getKidButt().setVisible(true);
					kidUtility.setKeyLong(stockTrading.getKeylong());
					kidUtility.setKeyShort(stockTrading.getKeyshort());
					kidUtility.settingFlagDerivato(flagServizio);
				}else {
					kidUtility.getKidButt().setVisible(false);
				}
				// The old id is captured here because stockInstrumentId is overwritten right after
				// the thread starts, so the thread must unsubscribe from this value and not from
				// the field.
				final String oldInstrument = stockInstrumentId ;
				final String newInstrument = instrumentId ;
				Runnable runnable = new Runnable() {
					@Override
					public void run() {
						// On the first instrument there is nothing to unsubscribe, so the reset of
						// the info data and of the book is skipped too.
						if(oldInstrument != null) {
							application.getBookManager().unsubscribe(oldInstrument, bookListener);
							System.out.println(">>> VerticalMatrixWindow unsubscribe() oldInstrument = "+oldInstrument);
							application.getStockInfoManager().unsubscribe(oldInstrument, stockPFUpdateListener);
							application.getPortafoglioManager().removeListener(stockPFUpdateListener);
							application.getOrderManager().removeListner(orderListners);						
							stockPFInfoData = new UpdatableTableData(17, new Object[1][44]);
							stockPFInfoData.setRowDataField(0, 2, newInstrument);
							tStockPFDataSource.setData(stockPFInfoData);
							stockPFUpdateListener.initPortfoglio();							
							// Each of the 20 rows is replaced by a 10-element array; row i carries
							// i+1 in columns 1, 8 and 9, so row 0 holds 1 and row 19 holds 20.
							Object[][] emptyData = new Object[20][8];
							for (int i = 0; i < 20; i++) emptyData[i] = new Object[] { null, new Long(i + 1), null, null, null, null, null, null, new Long(i + 1), new Long(i + 1) };
							normalBook = new UpdatableTableData(3, emptyData);
						}	
						application.getBookManager().subscribe(newInstrument, bookListener);
						// The snapshot returned here is passed to update() only after the data
						// source has been reset, so the first values land in the fresh table.
						DataI price = application.getStockInfoManager().subscribeAndGet(newInstrument, stockPFUpdateListener);
						application.getPortafoglioManager().subscribePortfoglio(stockPFUpdateListener);
						stockPFDataChangeHighlighter.start();
						stockPFInfoData = new UpdatableTableData(17, new Object[1][44]);
						stockPFInfoData.setRowDataField(0, 2, newInstrument);
						tStockPFDataSource.setData(stockPFInfoData);
						stockPFUpdateListener.initPortfoglio();
						stockPFUpdateListener.update(price, 0);
						// Contract panel
						if (contractPanel != null) {
							contractPanel.addItem(newInstrument);
						}
						// END Contract panel
						String symbol = (String) anag.getFieldValue(1);
						// Orders are filtered by symbol alone, taken from field 1 of the record.
						OrdersFilterData filter = new OrdersFilterData(symbol, null, null, null);
						try {
							TableDataI t = application.getOrderManager().search(filter);
							ordersData = (UpdatableTableData) t;
							// The listener's tables are built before subscribing, so they exist
							// before any order update can arrive.
							orderListners.createHashtables();
							application.getOrderManager().subscribeOrders(orderListners, filter);
							// The book's foreground color is applied only when the search returned
							// a table.
							if (t != null)
								tBook.setForeground(bookFGColor);
							
						} catch (Exception e) {
							e.printStackTrace();
						}	
						// This runs on the background thread and replaces the stockTrading value
						// set earlier in refresh.
						stockTrading = application.getOrderEntryManager().getStockTrading(newInstrument);						
					}
				};
				// Subscriptions run on a plain thread, off the Swing event thread;
				// stockInstrumentId and stockSymbol below are updated at once, before the thread
				// has finished.
				new Thread(runnable).start();
				stockInstrumentId = instrumentId;
				stockSymbol = (String) anag.getFieldValue(1);				
			}
		}
	}
	
	/**
	 * Same sequence as refresh, but all of it runs inside the worker, and stockInstrumentId
	 * changes only after the new subscriptions succeed; the title is set later in doAfter.
	 */
	protected void refreshSW(final String instrumentId) {
		InternalWindowSwingWorker<TableDataI,Object> worker = new InternalWindowSwingWorker<TableDataI,Object>(){
			DataI data = null; 
			@Override
			protected void doBefore() {
				if (instrumentId != null)
				stockPFDataChangeHighlighter.stop();	
			}

			@Override
			protected TableDataI doInBackground() throws Exception {
				TableDataI orders = null;
				if (instrumentId != null) {
					data = application.getStockAnagManager().getRowAnagFromInstrumentId(instrumentId);
					if(data != null) {
						anag = data;
						decimalMinDigitFormat=  application.getDecimalMinDigitFormat(anag);

						String priceformatCode = (String) anag.getFieldValue(37);
						dynamicTickDecoder = new DynamicTickDecoder(application.getStockAnagManager().getTickMap(priceformatCode), application.getClockManager(), anag, application.getStockAnagManager().getTickExceptions());
						tableDataSource.setData(getEmptyData());
						bookListener.needReset = true;
						ordersData = null;
						priceToMktOrder.clear();
						priceToWaitOrder.clear();
						
						if(stockInstrumentId != null) {
							application.getBookManager().unsubscribe(stockInstrumentId, bookListener);
							application.getStockInfoManager().unsubscribe(stockInstrumentId, stockPFUpdateListener);
							application.getPortafoglioManager().removeListener(stockPFUpdateListener);
							application.getOrderManager().removeListner(orderListners);						
							stockPFInfoData = new UpdatableTableData(17, new Object[1][44]);
							stockPFInfoData.setRowDataField(0, 2, instrumentId);
							tStockPFDataSource.setData(stockPFInfoData);
							stockPFUpdateListener.initPortfoglio();							
							Object[][] emptyData = new Object[20][8];
							for (int i = 0; i < 20; i++) emptyData[i] = new Object[] { null, new Long(i + 1), null, null, null, null, null, null, new Long(i + 1), new Long(i + 1) };
							normalBook = new UpdatableTableData(3, emptyData);
						}
					
						application.getBookManager().subscribe(instrumentId, bookListener);
						DataI price = application.getStockInfoManager().subscribeAndGet(instrumentId, stockPFUpdateListener);					
						application.getPortafoglioManager().subscribePortfoglio(stockPFUpdateListener);				
						stockPFDataChangeHighlighter.start();
						stockPFInfoData = new UpdatableTableData(17, new Object[1][44]);
						stockPFInfoData.setRowDataField(0, 2, instrumentId);
						tStockPFDataSource.setData(stockPFInfoData);
						stockPFUpdateListener.initPortfoglio();
						stockPFUpdateListener.update(price, 0);
						
						
						String symbol = (String) anag.getFieldValue(1);
						OrdersFilterData filter = new OrdersFilterData(symbol, null, null, null);
						try {
							orders = application.getOrderManager().search(filter);
							ordersData = (UpdatableTableData) orders;
							orderListners.createHashtables();
							application.getOrderManager().subscribeOrders(orderListners, filter);					
						} catch (Exception e) {
							e.printStackTrace();
						}
						stockTrading = application.getOrderEntryManager().getStockTrading(instrumentId);
						stockInstrumentId = instrumentId;
						stockSymbol = (String) anag.getFieldValue(1);
					}
				}
				return orders;
			}
			@Override
			protected void doAfter() {		
				try {
		    		// Null when the id or its record is null or the order search failed; in that
		    		// case the foreground color is left as it is.
		    		TableDataI orders = get();
		    		if(orders != null)
						tBook.setForeground(bookFGColor);
				} catch (InterruptedException e) {
					LoggingService.getDefaultLogger().logError(this, e);
				} catch (ExecutionException e) {
					LoggingService.getDefaultLogger().logError(this, e);
				}
				if(data != null) {
					String name = (String) anag.getFieldValue(6);
					setFrameTitle(name);
				}	
			}			
		};
		worker.executeEhanced(this);
	}
	
	/**
	 * A null name is shown as "--"; the title always starts with a space.
	 */
	protected void setFrameTitle(String stockName) {
		if (stockName == null) 
			stockName = "--";
		
		setTitle(" " + stockName);
	}
	
	@Override
	public void onClose() {
		// Unsubscribing happens only if an instrument was ever shown, on its own thread; the
		// searcher, the tooltip and the table format are handled in every case.
		if(stockInstrumentId != null) {
			stockPFDataChangeHighlighter.stop();			
			Runnable runnable = new Runnable() {
				@Override
				public void run() {
					application.getBookManager().unsubscribe(stockInstrumentId, bookListener);
					application.getStockInfoManager().unsubscribe(stockInstrumentId, stockPFUpdateListener);
					application.getPortafoglioManager().removeListener(stockPFUpdateListener);
					application.getOrderManager().removeListner(orderListners);
					if (contractPanel != null) {
						contractPanel.onClose();
					}
				}
			};
			new Thread(runnable).start();
		}	
		if (searcher != null) {
			searcher.close();
		}
		if (listTooltip != null) listTooltip.close();
		saveClientTableFormat();		
	}
	
	/**
	 * Same order and types as getConstructorParamClasses: application, instrument id, two flags.
	 */
	public static Object[] getDefaultParameters() {
		return new Object[] { null, null, false, false };
	}
	
	public static Class[] getConstructorParamClasses() {
		return new Class[] { Application.class, String.class, boolean.class, boolean.class };
	}
	
	/**
	 * The result follows the order of getConstructorParamClasses; a stored "null" becomes a null
	 * id, and a missing or unparsable flag is false, since only "true" in any case parses to true.
	 */
	public static Object[] getSavedParameters(WindowInfo windowInfo, Application appl) {
		String instrumentId = null;
		boolean automaticCenter = false;
		boolean automaticCenterI = false;
		if (windowInfo != null) {
			String[] array = windowInfo.createArrayParameters();
			if ((array != null) && (array[0] != null)) {
				instrumentId = array[0].equals("null")?null:array[0];
			}
			if ((array != null) && (array.length > 1) && (array[1] != null)) {
				automaticCenter = new Boolean(array[1]).booleanValue();
			}
			if ((array != null) && (array.length > 2) && (array[2] != null)) {
				automaticCenterI = new Boolean(array[2]).booleanValue();
			}
		}
		return new Object[] { appl, instrumentId, automaticCenter, automaticCenterI };
	}
}
