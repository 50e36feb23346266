package it.milevo.app.redux.application;

import it.milevo.app.redux.application.bean.StockTrading;
import it.milevo.app.redux.application.sharedobject.ApplicationException;
import it.milevo.app.redux.awt.NumberField;
import it.milevo.app.redux.data.DataI;
import it.milevo.app.redux.data.UpdatableTableData;
import it.milevo.app.redux.sharedobjects.OrderEntryVerify;
import it.milevo.app.redux.table.Table;
import it.milevo.app.redux.table.TableDataChangeHighlighter;
import it.milevo.app.redux.table.tableformat.TableFormat;
import it.milevo.app.redux.util.HotKeyI;
import it.milevo.app.redux.util.OrderEntry;
import it.milevo.util.logging.LoggingService;
import java.awt.Color;
import java.awt.Dimension;
import java.util.Date;
import java.util.TreeMap;
import java.util.Vector;
import java.util.concurrent.ExecutionException;
import javax.swing.JButton;
import javax.swing.JComboBox;

/**
 * Order entry window bound to one stock (stockInstrumentId): it shows its book, sends trades and
 * close-position orders, and deletes orders by price or all at once.
 */
public class FCOrderEntryWindow extends InternalWindowDropTarget implements OrderEntry, HotKeyI {
	
	protected Color bookBGColor;
	protected JButton btnFrzBtn;

	protected JComboBox priceCombo;
	protected JComboBox quantityCombo;

	protected NumberField priceField;
	protected NumberField quantityField;
	
	/*
	 * BOOK
	 */
	protected Table tBook;
	protected Table tStockPF;
	
	protected FcBookUpdateListener bookUpdateListener;
	protected TableFormat tBookFcTableFormat;
    protected TableFormat tStockPFTableFormat;
	
	protected UpdatableTableData ordersData;
	protected DataI anag;
	
	/**
	 * Each price maps to a Vector of order keys that are looked up in ordersData; getOrderOnBook
	 * uses the last key in the Vector.
	 */
	protected TreeMap priceToMktOrder; //mappa che associa ad un prezzo la lista di Id ordini
	protected String stockInstrumentId;
	protected String stockSymbol;
	protected TableDataChangeHighlighter bookDataChangeHighlighter;
    protected TableDataChangeHighlighter stockPFDataChangeHighlighter;
	
	protected OrderUpdateListners orderListners;
	protected StockTrading stockTrading;
	
	protected boolean subscriptionOn=false;
	
	/*
	 * Natural order deletion on price
	 */
	public void deleteOrdersOnPrice(Object price) {
		System.out.println("deleteOrdersOnPrice---->price="+price);
		Vector <Number>ordersId = new Vector<Number>();
		Vector <Number>ordersNum = new Vector<Number>();
		if (price != null) {
			Vector v = (Vector)priceToMktOrder.get( price);
			if (v != null && v.size() > 0) {
				/*
				 * search the ids of orders in v
				 */
				for (int i = 0; i < v.size(); i++) {
					// Keys that have no row in ordersData are skipped silently.
					int row = ordersData.getRowNum(orderListners.ordersDataFormat, v.get(i));					
					if (row >= 0) {
						DataI data = ordersData.getRowData(row);
						if (data != null) {
							// Field 0 (the id) is what gets deleted, while field 1 is the number
							// shown to the user.
							ordersId.addElement((Number)data.getFieldValue(0));
							ordersNum.addElement((Number)data.getFieldValue(1));							
						}
					}
				}
				if (ordersId.size() != 0) {
					/*
					 * when the user setup asks for it, the orders are deleted
					 * only after the user confirms the cancel dialog
					 */
					boolean result = true;
					if (application.getUserSetup().getShowCancelMsg()) {
						String text = null;
						if (ordersId.size() == 1) {
							text = application.getResourceStringParameter("DELETE_ORDER1_WARNING", ordersNum.get(0));
						}
						else {
							// Builds "12,15," and then drops the trailing comma. This branch is
							// reached only with two or more orders, so the substring is never
							// empty.
							StringBuffer ordersBuffer = new StringBuffer();
							for (int i=0; i < ordersNum.size(); i++) {
								ordersBuffer.append(ordersNum.elementAt(i)+",");
							}
							String ordersStr = ordersBuffer.toString();
							text = application.getResourceStringParameter("DELETE_ORDER2_WARNING", ordersStr.substring(0,ordersStr.length()-1));
						}
						result = application.showCancelOrderDialog(text, application.getResourceString("UPPER_DELETE_ORDER"), null);
					}
					if (result) {
						application.getOrderEntryManager().deleteOrders((Number[])ordersId.toArray(new Number[ordersId.size()]));
					}
				}
				
			}
		}
		else {
			if (price != null) {
				application.showMessageDialog(application.getResourceString("MODIFY2_WARANING"), "INFO");
			}
		}
	}
	
	public DataI getOrderOnBook(Object price) {
		if (price != null) {
			try {
				Vector v = (Vector)priceToMktOrder.get( price);
				if (v == null || v.size() == 0) return null;
					int row = ordersData.getRowNum(orderListners.ordersDataFormat, v.get( v.size()-1));
					if (row < 0)  return null;
					return ordersData.getRowData(row);
					
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}
		return null;
	}
	
	
	public DataI[] getOrdersOnBook(Object price) {
		if (price != null) {
			try {
				Vector v = (Vector)priceToMktOrder.get( price);
				if (v == null || v.size() == 0) return null;
				// The array has the same length as the key list; a slot stays null when its key
				// has no row.
				DataI []dataArray = new DataI[v.size()];
				for (int i = 0; i < v.size(); i++) {
					int row = ordersData.getRowNum(orderListners.ordersDataFormat, v.get(i));
					if (row >= 0)  
						dataArray[i] = ordersData.getRowData(row);
				}
				return dataArray;
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}
		return null;
	}
	
	public void freezeBook() {
		InternalWindowSwingWorker<Boolean, java.lang.Object> worker = new InternalWindowSwingWorker<Boolean, java.lang.Object>() {
			
			@Override
			protected Boolean doInBackground() throws Exception {
				// The branch uses the state from before the toggle; subscriptionOn flips only in
				// doAfter, after the subscribe or unsubscribe call has run.
				if (subscriptionOn) {
					if (stockInstrumentId != null) {
						application.getBookManager().unsubscribe(stockInstrumentId, bookUpdateListener);
					}
				}
				else {
					if (stockInstrumentId != null) {	
						application.getBookManager().subscribe(stockInstrumentId, bookUpdateListener);
					}
				}
				return true;
			}
			
			@Override
			protected void doAfter() {
				// Unsubscribed (frozen) books get the yellow highlight colours; resubscribed ones
				// get back dark grey and bookBGColor.
				if (subscriptionOn) {
					if (stockInstrumentId != null) {	
						btnFrzBtn.setBackground(Color.decode("#f9c00a") );
						tBook.setBackground(Color.decode("#fff66d"));
					}
				}
				else {
					if (stockInstrumentId != null) {	
						btnFrzBtn.setBackground(Color.darkGray);
						tBook.setBackground(bookBGColor);
					}
				}
				subscriptionOn=!subscriptionOn;
			}
		};
		worker.executeEhanced(this);
	}
	
	/*
	 * CLOSE POSITION
	 */
	public void closePosition(final boolean ldp) {
		
		InternalWindowSwingWorker<Boolean, java.lang.Object> worker = new InternalWindowSwingWorker<Boolean, java.lang.Object>() {
			@Override
			protected Boolean doInBackground() throws Exception {
				Long time = application.getPerfomanceManager().getServerTime();
				Long rt = application.getPerfomanceManager().getLastRoundTrip();
				if (stockInstrumentId != null && stockTrading != null) {
					
					String verb = "C";
					long quantity = 0;
					Number priceNum = null;
					// With ldp the limit price is taken from the price field; otherwise price 0 is
					// sent. The quantity is always 0 and the verb is always "C".
					if (ldp) {
						priceField.check();
						priceNum = priceField.getNumber();
					}
					double price = (priceNum == null ? 0 : priceNum.doubleValue());
					double trigPrice = 0;
					Date validity = null;
					if (!checkWarning(price, 0)) return false;
					String tradeAccountParameter = getAccount();
					if (tradeAccountParameter == null) {
						// A null account is thrown in the background and handled in doAfter
						// through get().
						ApplicationException exception = new ApplicationException(667029l);
						throw exception;
					}
					
					OrderEntryVerify verifyOrder = new OrderEntryVerify(stockInstrumentId, verb, quantity, price, validity, null, null, null, null, 0l, trigPrice, null, tradeAccountParameter, "FCOE");
					application.getOrderEntryManager().closePosition(verifyOrder, anag, tradeAccountParameter, FCOrderEntryWindow.this, time, rt);
					requestFocus();
				
				}
				return true;
			}
			
			
			@Override
			protected void doAfter() {
				if (stockInstrumentId != null && stockTrading != null) {
					try {
						// The result is discarded; get() is called so that exceptions from
						// doInBackground surface as ExecutionException.
						Boolean b = get();
					} catch (InterruptedException e) {
						LoggingService.getDefaultLogger().logError(this, e);
						e.printStackTrace();
					} catch (ExecutionException e) {
						// Exception causes, ApplicationException included, go to handleException;
						// Errors are only logged.
						if (e.getCause() instanceof Exception) {
							application.handleException(e);
						} else {
							LoggingService.getDefaultLogger().logError(this, e);
						}
						e.printStackTrace();
					}
				}
				else {
					if (stockTrading == null) {
						application.showMessageDialog(application.getResourceString("CODE2_WARNING"));
					}
				}
				
			}
			
		};
		worker.executeEhanced(this);
		
	}
	
	/*
	 * TRADE
	 */
	public void trade(boolean buy) {
		try {
			// Server time and last round trip are read before any validation and are passed along
			// with the order.
			Long click_time =application.getPerfomanceManager().getServerTime();
			Long rt =application.getPerfomanceManager().getLastRoundTrip();
			if (stockInstrumentId != null && stockTrading != null) {
					long quantity = 0;
					double price = 0;
					double trigPrice = 0;
					// Without a visible quantity field, the quantity comes from the default for
					// anag, or else from the countervalue divided by the last price, truncated:
					// 10000 / 3.7 = 2702.7 -> 2702.
					if (quantityField == null || !quantityField.isVisible() ) {
						quantity = application.getUserSetup().getDefultQuantityFromAnag(anag).longValue() ;
						if (quantity == 0) { // no default quantity: derive it from the countervalue
							Number prc = getLastPrice();
							Number ctr = application.getUserSetup().getContervalue( (String)anag.getFieldValue(1));
							// If the countervalue or a positive last price is missing, the
							// quantity stays 0 and the order is still built.
							if (ctr != null && ctr.intValue() != 0) {
								if (prc != null && prc.doubleValue() > 0) 
									quantity =  (int) (ctr.intValue()  / prc.doubleValue());
							}
							
						}
					}
					else {
						quantityField.check();
						quantity = quantityField.getNumber().longValue();
					}
					// A hidden or missing price field is reported as a bad-format error naming
					// this window.
					if (priceField == null || !priceField.isVisible()) {
						throw new ApplicationException(666908l, new Object[]{ getName() });
					}	
					priceField.check();
					price = (priceField.getNumber() == null ? 0 : priceField.getNumber().doubleValue());
				String quantityParameter = null;
				int visQuantity = 0;
				if (quantityCombo != null && quantityCombo.isVisible()) {
					int index = quantityCombo.getSelectedIndex();
					// Index 0 of the quantity combo means "no parameter", so list entries are
					// shifted by one against getQuantityParameters().
					if (index > 0) quantityParameter = stockTrading.getQuantityParameters()[index-1];
					// A negative index means the editor holds typed text, which is read as the
					// visible quantity, as is the "VIS" entry; text that does not parse is
					// rejected with 668012.
					if (index < 0 || (quantityParameter != null && quantityParameter.equals("VIS"))) {
						quantityParameter = null;
						try {
							visQuantity = application.getNumberFormat().parse(quantityCombo.getEditor().getItem().toString()).intValue();
						} catch (Exception e) {
							visQuantity = 0;
							throw new ApplicationException(668012l, new Object[]{application.getResourceString("VIS_QUANTITY_LABEL")});
						}
					}
				}
				String priceParameter = null;
				if (priceCombo != null && priceCombo.isVisible() ) {
					// Unlike the quantity combo, price combo indexes map directly onto
					// getPriceParameters().
					priceParameter = stockTrading.getPriceParameters()[priceCombo.getSelectedIndex()];
				} else  {
					priceParameter = "LDP"; 
				}
				// ECO and MTL orders must carry a zero price; every other price parameter needs a
				// non-zero price.
				if (!priceParameter.equals("ECO") && !priceParameter.equals("MTL") && price == 0) {
					ApplicationException exception = new ApplicationException(666908l, new Object[]{ application.getResourceString("LONG_PZO_LABEL") });
					throw exception;
				}
				if (priceParameter.equals("ECO") && price != 0) {
					throw new ApplicationException(666909l, new Object[]{ application.getResourceString("LONG_PZO_LABEL") });
				}
				if (priceParameter.equals("MTL") && price != 0) {
					throw new ApplicationException(666909l, new Object[]{ application.getResourceString("LONG_PZO_LABEL") });
				}
				
				// When checkWarning returns false, the order is dropped without a message.
				if (!checkWarning(price, quantity)) return;
				
				String tradeAccountParameter = getAccount();
				if (tradeAccountParameter == null) {
					ApplicationException exception = new ApplicationException(667029l);
					throw exception;
				}
				
				// MTL may only be combined with the "none" quantity parameter. This check runs
				// before the IOC/FOK translation below, so it sees the names shown in the combo.
				if (quantityParameter != null && priceParameter != null && 
						!quantityParameter.equals("none") && priceParameter.equals("MTL")) {
					throw new ApplicationException(668016l);
				}
				
				// translate the quantity parameter: IOC -> EOC, FOK -> TON
				if (quantityParameter!=null) {
					if (quantityParameter.equals("IOC"))
						quantityParameter="EOC";
					else if  (quantityParameter.equals("FOK"))
						quantityParameter="TON";
				}
				OrderEntryVerify verifyOrder = new OrderEntryVerify(stockInstrumentId, buy ? "C" : "V", quantity, price, null, quantityParameter, priceParameter,"VSC" , null, visQuantity, 0.0, null, tradeAccountParameter, "FCOE");
				application.getOrderEntryManager().trade(verifyOrder,this, anag,click_time,rt);
				requestFocus();
			} else if (stockTrading == null) {
				application.showMessageDialog(application.getResourceString("CODE2_WARNING"));
			}
			
		} catch (ApplicationException e ) {
			String text = null;
			if (e.getErrorCode() == 666908l || e.getErrorCode() == 666907l || e.getErrorCode() == 666903l ) {
				text = application.getResourceStringParameter("BAD_FORMAT_WARNING", e.getErrorParameters()[0]);
				application.showMessageDialog(text);
			} else if (e.getErrorCode() == 666909l) {
				text = application.getResourceString("PRC2_WARNING");
				application.showMessageDialog(text);
			} else if (e.getErrorCode() == 666900l) {
				text = application.getResourceString("DATE6_WARNING");
				application.showMessageDialog(text);
			} else if (e.getErrorCode() == 666902l) {
				text = application.getResourceString("DATE7_WARNING");
				application.showMessageDialog(text);
			} else if (e.getErrorCode() == 668016l) {
				application.showMessageDialog(application.getResourceString("MTL_NOT_COMPATIBLE_WARNING"), application.getResourceString("WARNING_LABEL"), new Dimension(300,90));
			} else {
				application.handleException(e);
			}
		}
	}
	
	
	/*
	 * DELETE ALL ORDERS
	 */
	@Override
	public void deleteAllOrders() {
		// With no instrument set, nothing is deleted and no dialog is shown.
		if (stockInstrumentId != null) {
			boolean result = true;
			if (application.getUserSetup().getShowCancelMsg()) {
				String text = application.getResourceStringParameter("DELETE_STOCK_OR_WARNING", stockSymbol);
				result = application.showCancelOrderDialog(text, application.getResourceString("UPPER_DELETE_ORDERS"), new Dimension(220, 70));
			}
			if (result) {
				application.getOrderEntryManager().deleteStockOrders(stockInstrumentId);
				requestFocus();
			}
		}
	}
	
	
	@Override
	public String getHelpName() {
		return "";
	}
	
	
	/*
	 * change highlighting for the book and the stock portfolio tables
	 */
	@Override
	public void setHighlighterEnabled(boolean flag, boolean mono) {
		// Each call replaces both highlighters with new instances before applying the flags and
		// the user-setup colours.
		bookDataChangeHighlighter = new TableDataChangeHighlighter(this, tBook, tBookFcTableFormat.getMonitoredColums());
        stockPFDataChangeHighlighter =new TableDataChangeHighlighter(this, tStockPF, tStockPFTableFormat.getMonitoredColums());
		bookDataChangeHighlighter.setEnabled(flag);
		bookDataChangeHighlighter.setMonocromatic(mono);
		stockPFDataChangeHighlighter.setEnabled(flag);
		stockPFDataChangeHighlighter.setMonocromatic(mono);	
		
		bookDataChangeHighlighter.setColors(new Color( application.getUserSetup().getMonoColor()),
				new Color(application.getUserSetup().getBiColor1()),
				new Color(application.getUserSetup().getBiColor2()));
		stockPFDataChangeHighlighter.setColors(new Color( application.getUserSetup().getMonoColor()),
				new Color(application.getUserSetup().getBiColor1()),
				new Color(application.getUserSetup().getBiColor2()));
	}
	
	
	@Override
	public void addItem(String instrumantId) {
		// Ids starting with "$" are refused with the forex warning.
		if (!instrumantId.startsWith("$")) {	
			refresh(instrumantId);
		}
		else 
			application.showMessageDialog(application.getResourceString("FOREX_WARNING"));
	}
	
}
