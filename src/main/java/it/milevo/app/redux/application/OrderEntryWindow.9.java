package it.milevo.app.redux.application;

import it.milevo.app.redux.application.action.ActionTemplate;
import it.milevo.app.redux.application.bean.OrdersFilterData;
import it.milevo.app.redux.application.panel.ExternalContract;
import it.milevo.app.redux.application.panel.QuantityHeavyComponent;
import it.milevo.app.redux.awt.RoundTextField;
import it.milevo.app.redux.data.ArrayData;
import it.milevo.app.redux.data.DataI;
import it.milevo.app.redux.data.TableDataI;
import it.milevo.app.redux.data.UpdatableTableData;
import it.milevo.app.redux.table.BookTableCellRenderer;
import it.milevo.app.redux.table.CustomTableCellRenderer;
import it.milevo.app.redux.table.Table;
import it.milevo.app.redux.table.TableDataChangeHighlighter;
import it.milevo.app.redux.table.TableDataSource;
import it.milevo.app.redux.table.UpdateListener;
import it.milevo.app.redux.util.DynamicTickDecoder;
import it.milevo.app.redux.util.HotKeyI;
import it.milevo.app.redux.util.OrderBookI;
import it.milevo.app.redux.util.OrderEntry;
import it.milevo.app.redux.util.SwingWorker;
import it.milevo.util.logging.LoggingService;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.Vector;
import java.util.concurrent.ExecutionException;
import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JTable;

public class OrderEntryWindow extends InternalWindowDropTarget implements OrderEntry, HotKeyI,OrderBookI {
	private int status = 0;

	private int rowsNum = 5;

	protected Font df;

	protected Color bookFGColor;
	protected ExternalContract timesAndSalesPanel;
	protected JTable tUpperInfo;
	protected Table tBook;

	protected QuantityHeavyComponent quantityHeavyComponent;
	protected TableDataSource tUpperBookDataSource;
	protected TableDataSource tBookDataSource;
	protected int updateType = 1;
	protected TableDataI emptyBook;

	protected TableDataI bookData;
	protected TableDataI stockInfoData;
	protected UpdatableTableData ordersData;
	protected String stockInstrumentId;
	protected String stockSymbol;
	protected RoundTextField symbolField;

	protected DynamicTickDecoder priceTickDecoder;
	
	protected JPanel mainPanel;
	protected JPanel mainExternalPanel;

	protected JPanel orderEntryPanel;
	protected JPanel reductPanel;
	protected JPanel southPanel;
	protected TableDataChangeHighlighter bookDataChangeHighlighter;
	protected TableDataChangeHighlighter upperBookDataChangeHighlighter;
	protected UpdateListener frameListener;
	protected BookTableCellRenderer bidAskRender;
	protected CustomTableCellRenderer upperBookRender;

	protected OrderUpdateListners orderListners;
	protected PortafoglioUpdateListner portafoglioListner;
	protected OeBookUpdateListener bookUpdateListener;
	protected ActionTemplate modifyOrder;

	private SwingWorker addItemSW;
	private SwingWorker refreshSW;

	private Runnable refreshRunnable;
	private Runnable comboRunnable;
	private Runnable addItemRunnable;

	private KidUtility kidUtility = null;

	public void undoLinkWindow() {
		mainExternalPanel.setBorder(BorderFactory.createEmptyBorder(2, 0, 0, 0));

	};

	/**
	 * Toggles updateType between 1 and 2. With an instrument loaded, the book is unsubscribed and
	 * subscribed again on a separate thread so that later updates follow the new type.
	 * Highlighting stops during the swap and the book is emptied.
	 */
	protected void switchBook() {

		if (stockInstrumentId != null) {
			Runnable runnable = new Runnable() {

				public void run() {

					bookDataChangeHighlighter.stop();
					application.getBookManager().unsubscribe(stockInstrumentId, bookUpdateListener);
					if (updateType == 1)
						updateType = 2;
					else
						updateType = 1;
					tBookDataSource.setData(emptyBook);
					if (quantityHeavyComponent != null) {
						quantityHeavyComponent.update((TableDataI) null);
					}
					application.getBookManager().subscribe(stockInstrumentId, bookUpdateListener);

					bookDataChangeHighlighter.start();
				}
			};
			new Thread(runnable).start();
		} else if (updateType == 1) {
			updateType = 2;
		} else {
			updateType = 1;
		}
	}

	/**
	 * Loads the given instrument into the window, unless it is already shown.
	 * 
	 * @param instrumentId
	 */
	public void addItem(String instrumentId ) {
 
        
		// Instrument ids starting with "$" are never loaded here; the user only gets the
		// FOREX_WARNING message.
		if(!instrumentId.startsWith("$")) {
    
			// Re-adding the instrument already shown returns at once, so no unsubscribe or
			// resubscribe happens.
			if(stockInstrumentId != null && instrumentId.equals(stockInstrumentId)) {
				return;
			}
    
  
    
			// Drops everything from the first '|' onwards, so a saved parameter string such as
			// "ABC|1" (see the parameters value built in refresh) loads as "ABC".
			for (int i = 0; i < instrumentId.length(); i++) {
				if (instrumentId.charAt(i) == '|') {
					instrumentId = instrumentId.substring(0, i);
					break;
				}
			}
    
    
			final String istId = instrumentId;
			addItemRunnable = new Runnable() {
				public void run() {
					setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
					TableDataI data = null;
					String error = null;
					if (istId != null) {
						data = application.getStockAnagManager().getStocksFromInstrumentIds(
								new String[] { istId });
						// Row 0 of the lookup must exist with a non-null field 17. When it is "I"
						// (any case), the text in field 1 is shown as the warning and the
						// instrument is not loaded.
						String sso = (String) data.getRowData(0).getFieldValue(17);
						if(sso.equalsIgnoreCase("I")) {
    					   error =  (String) data.getRowData(0).getFieldValue(1);
						}
						
					}
					if(error == null){
    					// Blanks the book and the upper info cells before the reload, so values
    					// from the previous instrument are not shown while the new data is
    					// fetched.
    					tBookDataSource.setData(emptyBook);
    					tUpperInfo.setValueAt(null, 0, 1);
    					tUpperInfo.setValueAt(null, 0, 3);
    					tUpperInfo.setValueAt(null, 0, 5);
    					tUpperInfo.setValueAt(null, 0, 6);
    					setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
    					refresh(istId, data);
    					setCursor(Cursor.getDefaultCursor());
    				}else{
    					application.showMessageDialog(application.
                                getResourceStringParameter(
                                        "CODE4_WARNING", 
                                        error));
    				}
					setCursor(Cursor.getDefaultCursor());
				}
			};
    
			// A request that arrives while an add or refresh worker is still running is dropped,
			// not queued. The user has to add the instrument again.
			if ((addItemSW != null && addItemSW.isAlive())
					|| (refreshSW != null && refreshSW.isAlive())) {
				System.out.println(" stop add Item ");
				return;
			}
    
			addItemSW = new SwingWorker() {
				public Object construct() {
					addItemRunnable.run();
					return new Object();
				}
			};
			addItemSW.start();

		}else{
			application.showMessageDialog(
                    application.getResourceString(
                        "FOREX_WARNING"));
		}
 
	}

    /**
     * This method loads the anagrafica of the instrument in the background,
     *  then starts {@link #refresh(String, TableDataI)}.
     */
    public void preRefresh(String instrumentId) {
        
        InternalWindowSwingWorker<TableDataI,Object> worker=new InternalWindowSwingWorker<TableDataI, Object>() {
            protected TableDataI doInBackground() throws Exception {
                TableDataI anag=null;
                if (instrumentId != null) {
                    anag = application.getStockAnagManager().getStocksFromInstrumentIds( new String[] { instrumentId });
                }
                return anag;
            }
            @Override
            protected void doAfter() {
               try {
                    TableDataI anag=get();
                    refresh(instrumentId, anag);
                } catch (InterruptedException e1) {LoggingService.getDefaultLogger().logError(this,e1);
                } catch (ExecutionException e1) {LoggingService.getDefaultLogger().logError(this,e1);}               
            }            
        };
        worker.executeEhanced(this);     
    }
	
    public void refresh(String instrumentId,TableDataI anag) {
         
		if (instrumentId != null) {

			// The window stays disabled until the new subscriptions and panels have been started
			// below.
			setEnabled(false);

			bookDataChangeHighlighter.stop();
			upperBookDataChangeHighlighter.stop();
			frameListener.update(null);

			// unsubscription of the current instrument
			if (stockInstrumentId != null) {
				// The old id is copied before stockInstrumentId is overwritten further down. The
				// background unsubscribe therefore targets the previous instrument even though it
				// runs later.
				final String instrId = new String(stockInstrumentId);
				Runnable unsubscribeRun = new Runnable() {
					public void run() {
						application.getStockInfoManager().unsubscribe(instrId, tUpperBookDataSource);
						application.getStockInfoManager().unsubscribe(instrId, frameListener);
						application.getBookManager().unsubscribe(instrId, bookUpdateListener);
						application.getOrderManager().removeListner(orderListners);
					}

				};
				new Thread(unsubscribeRun).start();

			}
			// creation of the new data
			if(anag==null)
			    stockInfoData = application.getStockAnagManager().getStocksFromInstrumentIds(new String[] { instrumentId });
			else
			    stockInfoData=anag;
           
			if (stockInfoData != null) {

	            DataI anagData=application.getStockAnagManager().getRowAnagFromInstrumentId(instrumentId);
                // Field 37 of the anag row selects the tick map the price decoder uses. anagData
                // must not be null here.
                String priceformatCode = (String)anagData.getFieldValue(37);
				
				priceTickDecoder = new DynamicTickDecoder(application.getStockAnagManager().getTickMap(priceformatCode),application.getClockManager(),anagData,application.getStockAnagManager().getTickExceptions());
 
				
				// symbol for orders subscription
				String symbol = (String) stockInfoData.getRowData(0).getFieldValue(1);

				if (symbol != null) {
					this.stockSymbol = symbol;
					symbolField.setText(stockSymbol);

				}
				// label change Op / Cw for warrants
				String type = (String) stockInfoData.getRowDataField(0, 15);
				// Option types show "Qr"/"--". Other non-null types that are not CW show
				// "Op"/"Cw". CW or a null type shows "--" in both rows.
				if (type != null && (type.equals(""+application.getStockAnagManager().MIBO_OPTION_TYPE)|| type.equals(""+application.getStockAnagManager().STOCK_OPTION_TYPE))) {
					tUpperInfo.setValueAt("Qr", 0, 6);
					tUpperInfo.setValueAt("--", 1, 6);
				} else {
					if (type != null && !type.equals(application.getStockAnagManager().CW_TYPE_STRING)) {
						tUpperInfo.setValueAt("Op", 0, 6);
						tUpperInfo.setValueAt("Cw", 1, 6);
					} else {
						tUpperInfo.setValueAt("--", 0, 6);
						tUpperInfo.setValueAt("--", 1, 6);
					}
				}
				

			} else {
				// With no anag data the symbol is cleared, and no subscriptions or orders are
				// started for this instrument.
				stockInfoData = null;
				stockSymbol = null;
				symbolField.setText("");
			}

			if ( timesAndSalesPanel != null)
				 timesAndSalesPanel.addItem(instrumentId);

			tUpperBookDataSource.setData(stockInfoData);

			if ( stockInfoData != null) {
				DecimalFormat df =  application.getDecimalMinDigitFormat(stockInfoData.getRowData(0));
				upperBookRender.setDecimalMinDigitFormat(df);
				bidAskRender.setDecimalMinDigitFormat(df);
			}

			// heavy operation, executed in a swingworker

			if (stockInfoData != null) {

				// instrumentId has already been checked as non-null at the top, so this check and
				// the one below always pass.
				if (instrumentId != null) {
					final String isid = instrumentId;
					final String symb = stockSymbol;
					final String mkt = (String) stockInfoData.getRowDataField(0, 4); 
					refreshRunnable = new Runnable() {
						public void run() {
							// The snapshot returned on subscription is pushed to both listeners as
							// row 0, so they show prices before the first live update arrives.
							ArrayData prices = application.getStockInfoManager().subscribeAndGet(isid, tUpperBookDataSource);
							application.getStockInfoManager().subscribeAndGet(isid, frameListener); // update listener
							tUpperBookDataSource.update(prices, 0);
							frameListener.update(prices, 0);
							
							application.getBookManager().subscribe(isid, bookUpdateListener);

							// orders subscription
							if (symb != null) {
								OrdersFilterData filter = new OrdersFilterData(symb, null, null, null);

								try {
									TableDataI orders = application.getOrderManager().search(filter);
									// The order search result must be an UpdatableTableData,
									// because getModifyOrder and checkModifyOrder read ordersData.
									ordersData = (UpdatableTableData) orders;
									// The listener tables are reset before subscribing, so updates
									// for the new symbol do not mix with those of the previous
									// one.
									orderListners.createHashtables();
									application.getOrderManager().subscribeOrders(orderListners, filter);
									if (orders != null)
										tBook.setForeground(bookFGColor);
								} catch (Exception e) {
									
									e.printStackTrace();
								} 
							}

						}
					};

				}
				tBookDataSource.setData(emptyBook);
				if (quantityHeavyComponent != null) {
					quantityHeavyComponent.update((TableDataI) null);
				}
	
				if (instrumentId != null) {

					// refreshSW is kept in a field so that addItem can tell that a refresh is
					// still running.
					refreshSW = new SwingWorker() {
						public Object construct() {
							refreshRunnable.run();
							return new Object();
						}
					};
					refreshSW.start();
				}

			}
			this.stockInstrumentId = instrumentId;

		

			comboRunnable = new Runnable() {
				public void run() {
					JPanel oldpanel;
					// status 1 rebuilds the south panel; any other value rebuilds the reduced
					// panel. It runs from finished(), after construct has built the text fields
					// and combo.
					if (status == 1) {
						oldpanel = southPanel;
						southPanel = createSouthPanel(false);
						orderEntryPanel.remove(oldpanel);
						orderEntryPanel.add(BorderLayout.CENTER, southPanel);
					} else {
						oldpanel = reductPanel;
						reductPanel = createReductPanel(false);
						orderEntryPanel.remove(oldpanel);
						oldpanel = null;
						orderEntryPanel.add(BorderLayout.CENTER, reductPanel);
					}
					mainPanel.add(BorderLayout.SOUTH, orderEntryPanel);
					revalidate();
				}

			};

			SwingWorker comboWorker = new SwingWorker() {
				public Object construct() {
					createTextFields();
					createCombo();
					// portfoglio subscription, only if not already subscribed

					if (!portafoglioListner.isSubcribed()) {
						application.getPortafoglioManager().subscribePortfoglio(portafoglioListner);
						portafoglioListner.setSubscribed(true);
					}

					portafoglioListner.initPortfoglio();
					return new Object();
				}
				public void finished() {
					comboRunnable.run(); 
				}

			};

			comboWorker.start();

			setFrameTitle();

			// Stored as "id|status", for example "ABC|1". addItem strips the part after '|'.
			parameters = "" + instrumentId + "|" + status;
			bookDataChangeHighlighter.start();
			upperBookDataChangeHighlighter.start();
			initDropTarget(this);
			setEnabled(true);
		} else {

			// emptying window

			bookDataChangeHighlighter.stop();
			upperBookDataChangeHighlighter.stop();

			stockInstrumentId = null;
			// Placeholder rows for the empty window. Row i gets i+1 in fields 1, 8 and 9, so 5
			// rows are numbered 1 to 5.
			ArrayData[] emptyData = new ArrayData[rowsNum];
			for (int i = 0; i < emptyData.length; i++)
				emptyData[i] = new ArrayData(3, new Object[] { null, new Long(i + 1), null, null, null, null, null, null, new Long(i + 1),
						new Long(i + 1) });
			bookData = new UpdatableTableData(3, emptyData);
			setFrameTitle();

		}

	}
    
    private void caricaKidButton(){
       kidUtility = new KidUtility(this.getUI(), this.application);
    }

	/**
	 * Returns the Vector of orders for the clicked price and side, or Integer 0 when there are
	 * none. Columns up to 2 read the price from field 3 and the rest from field 6.
	 */
	protected Object getModifyOrder(int col, int row, String sign) {
		TableDataI dataSource = ((TableDataSource) tBook.getModel()).getDataSource();
		if (dataSource == null || stockInstrumentId == null)
			return Integer.valueOf(0);
		Double price = null;
		if (col <= 2)
			price = (Double) dataSource.getRowData(row).getFieldValue(3);
		else
			price = (Double) dataSource.getRowData(row).getFieldValue(6);
		Vector orders = new Vector();

		for (int i = 0; ordersData != null && i < ordersData.getRowCount(); i++) {
			DataI data = ordersData.getRowData(i);
			Number prc = (Number) data.getFieldValue(9);
			// Double.equals is false for a BigDecimal, so BigDecimal prices are converted first. A
			// BigDecimal 1.25 then matches a book price of 1.25. Any Number type other than Double
			// or BigDecimal never matches.
			if (prc instanceof BigDecimal)
				prc = new Double(prc.doubleValue());
			if (prc != null) {
				if (prc != null && prc.equals(price)) {
					orders.addElement(data);
				}
			}
		}

		if (orders.size() != 0) {
			Vector<DataI> ordersVector = new Vector<DataI>();
			DataI temp = null;
			String status;
			String sign1;
			for (int i = 0; i < orders.size(); i++) {
				temp = (DataI) orders.elementAt(i);
				status = (String) temp.getFieldValue(15);
				sign1 = (String) temp.getFieldValue(3);
				// The side must match case-insensitively after trimming, and field 3 must be
				// non-null. Only PND and ACM orders are returned.
				if (status != null
						&& sign.equalsIgnoreCase(sign1.trim())
						&& (status.equals("PND") || status
								.equals("ACM"))) {
					ordersVector.add(temp);
				}
			}
			if (ordersVector.size() == 0) {
				return Integer.valueOf(0);
			} else {
				return ordersVector;
			}

		} else {
			if (price != null)
				return Integer.valueOf(0);
			else
				return Integer.valueOf(0);
		}

	}

	/**
	 * Controlla se sul prezzo cliccato esistono ordini e nel caso sia un solo
	 * ordine fa comparire il dialog adatto altrimenti visualizza un messaggio
	 * opportuno.
	 * <p>
	 * Con piu ordini sono validi quelli con stato PND o ACM e cancel
	 * status assente, NOR o REJ.
	 */
	protected void checkModifyOrder(int col, int row) {
		TableDataI dataSource = ((TableDataSource) tBook.getModel()).getDataSource();
		if (dataSource == null || stockInstrumentId == null)
			return;
		// Columns up to 2 are the "+" side, the others the "-" side.
		String sign = col <= 2 ? "+" : "-";
		Double price = null;
		if (col <= 2)
			price = (Double) dataSource.getRowData(row).getFieldValue(3);
		else
			price = (Double) dataSource.getRowData(row).getFieldValue(6);
		Vector orders = new Vector();

		for (int i = 0; ordersData != null && i < ordersData.getRowCount(); i++) {
			DataI data = ordersData.getRowData(i);
			Number prc = (Number) data.getFieldValue(9);
			if (prc instanceof BigDecimal)
				prc = new Double(prc.doubleValue());
			if (prc != null) {
				if (prc != null && prc.equals(price)) {
					orders.addElement(data);
				}
			}
		}


		if (orders.size() == 0) {
			if (price != null)
				application.showMessageDialog(getResourceString("MODIFY2_WARANING"),"INFO");
		} else {
			String text = null;
			// A single order at the clicked price is opened directly, without the status and
			// cancel-status checks applied when there are several.
			if (orders.size() == 1) {
				// only one order
				modifyOrder((DataI) orders.elementAt(0));
			} else {

				// more than one order

				Vector<DataI> ordersMulti = new Vector<DataI>();
				StringBuffer ordersBuffer = new StringBuffer();
				int count = 0;
				int j = -1;
				DataI temp = null;
				for (int i = 0; i < orders.size(); i++) {
					temp = (DataI) orders.elementAt(i);
						String status = (String) temp.getFieldValue(15);

						// accepted order states: PND and ACM

						if (status != null && (status.equals("PND") || status.equals("ACM"))) {
							String cancelStatus = (String) temp.getFieldValue(16);

							// the order can be used with no cancel status
							// or with cancel status NOR or REJ

							if (cancelStatus == null || cancelStatus.equals("NOR") || cancelStatus.equals("REJ")) {
								DataI order = (DataI) orders.elementAt(i);
								ordersMulti.add(order);
								Number pzo = (Number) order.getFieldValue(9);

								// description of the valid orders
								String qtaStr = application.getResourceString("LOWER_QTA_LABEL");
								String prcStr = application.getResourceString("LOWER_PZO_LABEL");
								String ecoStr = application.getResourceString("ECO");
								String str = "" + order.getFieldValue(1) + " (" + qtaStr + "="
										+ order.getFieldValue(11) + " " + prcStr + "=" + (pzo == null ? ecoStr : new Double(pzo.doubleValue())) + "), ";
								ordersBuffer.append(str);
								count++;
								j = i;
							}
						}
				}

				if (count == 0) {

					// no order to modify/cancel

					application.showMessageDialog(getResourceString("MODIFY0_WARANING"),"INFO");
				} else {
					// With multiple modification enabled in the user setup, every valid order
					// opens its own modify action.
					if (application.getUserSetup().isModMultipla()) {
						for (int i = 0; i < ordersMulti.size(); i++) {
							modifyOrder((DataI) ordersMulti.elementAt(i));
						}
					}

					else if (count == 1) {
						// j holds the index of the last valid order, which is the only one when
						// count is 1.
						modifyOrder((DataI) orders.elementAt(j));
					}

					else {

						// warn the user that there are multiple orders to
						// modify/delete

						String ordersStr = ordersBuffer.toString();
						// count is at least 2 here, so the buffer is not empty and the substring
						// call stays in range.
						text = application.getResourceStringParameter("MODIFY1_WARANING", ordersStr.substring(0, ordersStr.length() - 1));
						application.showMessageDialog(text,"INFO", new Dimension(240,90));
					}
				}
			}

		}

	}

	protected void modifyOrder(DataI order) {
		modifyOrder(order,null,null);
	}


}
