package it.milevo.app.redux.application;

import it.milevo.app.redux.application.bean.BookVerticalInfo;
import it.milevo.app.redux.application.bean.StockTrading;
import it.milevo.app.redux.application.panel.ExternalContract;
import it.milevo.app.redux.application.sharedobject.ApplicationException;
import it.milevo.app.redux.awt.RoundComboBox;
import it.milevo.app.redux.data.ArrayData;
import it.milevo.app.redux.data.DataFormat;
import it.milevo.app.redux.data.DataI;
import it.milevo.app.redux.data.DataTranscriber;
import it.milevo.app.redux.data.TableDataI;
import it.milevo.app.redux.data.UpdatableTableData;
import it.milevo.app.redux.sharedobjects.OrderEntryVerify;
import it.milevo.app.redux.table.StockPFUpdateListener;
import it.milevo.app.redux.table.Table;
import it.milevo.app.redux.table.TableDataSource;
import it.milevo.app.redux.table.UpdateListener;
import it.milevo.app.redux.table.VerticalDataSouce;
import it.milevo.app.redux.util.DynamicTickDecoder;
import it.milevo.app.redux.util.HotKeyI;
import it.milevo.app.redux.util.VerticalOEntry;
import java.awt.Color;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;
import javax.swing.JScrollPane;

public class VerticalMatrixWindow extends InternalWindowDropTarget implements VerticalOEntry, HotKeyI {
	
	/**
	 * Last formatted price per book level: row 0 is bid, row 1 is ask, column is level - 1. Levels
	 * must be 1 to 20.
	 */
	protected String[][] prices = new String[2][20];
	/**
	 * Maps the priceField selection to a tick offset: index 0 is +10 ticks, index 10 is 0 and
	 * index 20 is -10.
	 */
	protected int[] ticksVal = {10, 9, 8, 7, 6, 5, 4, 3, 2, 1, 0, -1, -2, -3, -4, -5, -6, -7, -8, -9, -10};
	protected Table tBook;
	protected DataI anag;
	protected VerticalDataSouce tableDataSource;
	protected TableDataSource tStockPFDataSource;
	protected String stockInstrumentId = null;
	protected UpdatableTableData normalBook;
	protected UpdatableTableData ordersData;
	protected StockPFUpdateListener stockPFUpdateListener;
	protected ExternalContract contractPanel;
	protected RoundComboBox accountCombo;
	protected RoundComboBox priceField;
	protected DynamicTickDecoder dynamicTickDecoder;
	protected BookVerticalInfo bookVerticalInfo;
	protected StockTrading stockTrading;
	protected JScrollPane p;
	/**
	 * Maps a formatted order price to a Vector of order ids. Keys come from decimalMinDigitFormat,
	 * so a price only matches if it is formatted the same way everywhere.
	 */
	protected Hashtable priceToMktOrder;
	/**
	 * Same shape as priceToMktOrder, keyed by trigger price and holding only orders with status
	 * WAI.
	 */
	protected Hashtable priceToWaitOrder;
	
	protected Color bookBGColor;
	protected Number rKey;
	protected DecimalFormat decimalMinDigitFormat;

	public class OrderUpdateListners implements UpdateListener {
		public DataFormat ordersDataFormat;

		public OrderUpdateListners() {
			ordersDataFormat = application.getDataFormat("Order");
		}

		public boolean isValidListener() {
			return true;
		}

		/**
		 * Il metodo deve restituire -1 se la chiave non compare nella tabella
		 * altrimenti la posizione del dato nella tabella
		 * 
		 */
		public synchronized int update(DataI dataUpdate, int keyIndex) {
			int pos = -1;
			if (ordersData != null && dataUpdate != null) {
				Object key = dataUpdate.getFieldValue(keyIndex);
				if (key != null) {
					// eseguire l'update automatico
					pos = ordersData.getRowNum(ordersDataFormat, key, keyIndex);
					if (pos != -1) {
						boolean repaint = false;
						Number orderId = null, ordPrice = null, trigPrice = null;
						String modStatus = null, status = null, canc = null;
						orderId = (Number) dataUpdate.getFieldValue(0);
						modStatus = (String) dataUpdate.getFieldValue(37);
						ordPrice = (Number) dataUpdate.getFieldValue(9);
						status = (String) dataUpdate.getFieldValue(15);
						// On an ACM update with a new price, the order id is taken out of the
						// first vector that holds it, which is its old price, before it is added
						// again under the new price below.
						if (ordPrice!=null && modStatus != null && modStatus.equals("ACM")) {
							boolean found = false;
							Vector vector;
							Object oldPrc;
							// si deve cancellare vecchio prezzo...
							Enumeration enumumeration = priceToMktOrder.keys();
							while (!found && enumumeration.hasMoreElements()) {
								oldPrc = enumumeration.nextElement();
								vector = (Vector) priceToMktOrder.get(oldPrc);
								if (vector != null) {
									found = vector.removeElement(orderId);
									if(status==null)
										status =(String)ordersData.getRowData(pos).getFieldValue(15);
									repaint = true;
								}
							}
						}
						// se il campo manca si usa il valore gia' presente
						if(ordPrice==null)
							ordPrice =(Number)ordersData.getRowDataField(pos,9);
						String pzo=null;
						// A zero or missing price leaves pzo null, so the order is left out of
						// priceToMktOrder.
						if(ordPrice != null && ordPrice.doubleValue()!=0)
							pzo=decimalMinDigitFormat.format(ordPrice.doubleValue());
						trigPrice = (Number) dataUpdate.getFieldValue(21);
						// se il campo manca si usa il valore gia' presente
						if(trigPrice==null)
							trigPrice =(Number)ordersData.getRowDataField(pos,21);
						String trigPzo=null;
						if(trigPrice != null && trigPrice.doubleValue()!=0)
							trigPzo=decimalMinDigitFormat.format(trigPrice.doubleValue());
						// When the stored row already has status TEX, PEX, NEX or RJM, that status
						// is copied into the incoming update, so updateRowData keeps it in
						// ordersData. The local status read above still holds the incoming value
						// and drives the price maps below.
						String st=(String)ordersData.getRowDataField(pos,15);
						if(st!=null && ( st.equals("TEX") || st.equals("PEX") || st.equals("NEX") || st.equals("RJM"))) {
							dataUpdate.setFieldValue(15,st);
						}
						// A stored cancel field of ACC is carried into the update the same way, so
						// a later update cannot overwrite it.
						canc=(String)ordersData.getRowDataField(pos,16);
						if(canc!=null && canc.equals("ACC")) {
							dataUpdate.setFieldValue(16,canc);
						}
						ordersData.updateRowData(ordersDataFormat, key, dataUpdate, keyIndex);
						if (pzo != null && status != null && (status.equals("TEX") || status.equals("PEX") || status.equals("NEX") || status.equals("RJM"))) {
							Vector vector = (Vector) priceToMktOrder.get(pzo);
							if (vector != null) {
								vector.removeElement(orderId);
								repaint = true;
							}
						}
						if (pzo != null && status != null && (status.equals("PND") || status.equals("ACM"))) {
							Vector vector = (Vector) priceToMktOrder.get(pzo);
							if (vector == null) {
								vector = new Vector();
								vector.add(orderId);
								priceToMktOrder.put(pzo, vector);
								repaint = true;
							} else if (vector != null) {
								if (!vector.contains(orderId))
								vector.add(orderId);
								repaint = true;
							}
						}
						if (trigPzo!=null && status!=null && status.equals("WAI")) {
							Vector vector = (Vector) priceToWaitOrder.get(trigPzo);
							if (vector == null) {
								vector = new Vector();
								vector.add(orderId);
								priceToWaitOrder.put(trigPzo, vector);
								repaint = true;
							} else if (vector != null) {
								if (!vector.contains(orderId))
									vector.add(orderId);
								repaint = true;
							}
						} else if(trigPzo != null && status!=null) {
							Vector vector = (Vector) priceToWaitOrder.get(trigPzo);
							if (vector != null) {
								vector.removeElement(orderId);
								repaint = true;
							}
						}
						if (repaint && tBook!=null) {
							tBook.repaint();
							tBook.revalidate();
						}
					}
				}
			}
			return pos;
		}

		public void insertRow(DataI data) {
			boolean repaint = false;
			if (ordersData != null) {
				ordersData.insertRowData(ordersDataFormat, true, data);
			} else {
				// The first inserted row creates the table when none exists yet.
				ordersData = new UpdatableTableData(7, new ArrayData[] { (ArrayData) data });
			}
			Number ordPrice = null, trigPrice = null;
			String status = null;
			ordPrice = (Number) data.getFieldValue(9);
			status = (String) data.getFieldValue(15);
			trigPrice = (Number) data.getFieldValue(21);
			if (ordPrice!=null && ordPrice.doubleValue()!=0) {
				String pzo = decimalMinDigitFormat.format(ordPrice.doubleValue());
				if (status != null && (status.equals("PND") || status.equals("ACM"))) {
					Number orderId = (Number) data.getFieldValue(0);
					Vector vector = (Vector) priceToMktOrder.get(pzo);
					if (vector == null) {
						vector = new Vector();
						vector.add(orderId);
						priceToMktOrder.put(pzo, vector);
						repaint = true;
					} else if (vector != null) {
						vector.add(orderId);
						repaint = true;
					}
					
				}
			}
			if (trigPrice!=null && trigPrice.doubleValue()!=0 && status!=null && status.equals("WAI")) {
				String pzo = decimalMinDigitFormat.format(trigPrice.doubleValue());
				// registro per la spunta stop
				Number orderId = (Number) data.getFieldValue(0);
				Vector vector = (Vector) priceToWaitOrder.get(pzo);
				if (vector == null) {
					vector = new Vector();
					vector.add(orderId);
					priceToWaitOrder.put(pzo, vector);
					repaint = true;
				} else if (vector != null) {
					if (!vector.contains(orderId))
						vector.add(orderId);
					repaint = true;
				}
				
			}
			if (repaint && tBook!=null) {
				tBook.repaint();
				tBook.revalidate();
			}
		}

		public boolean update(TableDataI data) {
			boolean result = true;

			// Always looks rows up by key index 0. An empty table gives true.
			for (int i = 0; i < data.getRowCount(); i++) {
				int pos = update(data.getRowData(i), 0);
				result = result && (pos > 0);
			}

			return result;
		}

		/**
		 * Rebuilds both maps from ordersData. PND and ACM orders go under their order price, and
		 * WAI orders under their trigger price.
		 */
		public void createHashtables() {
			priceToMktOrder.clear();
			priceToWaitOrder.clear();
			Number ordPrice = null, ordTrigPrice = null;
			String status = null;
			boolean repaint = false;
			for (int i = 0; ordersData !=null && i < ordersData.getRowCount(); i++) {
				status = (String) ordersData.getRowDataField(i, 15);

				if (status != null && (status.equals("PND") || status.equals("ACM"))) {
					ordPrice = (Number) ordersData.getRowDataField(i, 9);
					if (ordPrice != null) {
						Number orderId = (Number) ordersData.getRowDataField(i, 0);
						String pzo = decimalMinDigitFormat.format(ordPrice.doubleValue());
						Vector vector = (Vector) priceToMktOrder.get(pzo);
						if (vector == null) {
							vector = new Vector();
							priceToMktOrder.put(pzo, vector);
							vector.add(orderId);
							repaint = true;
						} else if (vector != null) {
							vector.add(orderId);
							repaint = true;
						}
					}
				} else if (status != null && status.equals("WAI")) {
					ordTrigPrice = (Number) ordersData.getRowDataField(i, 21);
					if (ordTrigPrice != null) {
						Number orderId = (Number) ordersData.getRowDataField(i, 0);
						String pzo = decimalMinDigitFormat.format(ordTrigPrice.doubleValue());
						// registro per la spunta stop
						Vector vector = (Vector) priceToWaitOrder.get(pzo);
						if (vector == null) {
							vector = new Vector();
							priceToWaitOrder.put(pzo, vector);
							vector.add(orderId);
							repaint = true;
						} else if (vector != null) {
							if (!vector.contains(orderId))
								vector.add(orderId);
							repaint = true;
						}
					}
				}
			}
			if (repaint && tBook!=null) {
				tBook.repaint();
				tBook.revalidate();
			}
		}
	}

	public void closePosition_old(boolean ldp) {
		try {
			// Click time and round trip are read before any checks or dialogs run.
			Long click_time = application.getPerfomanceManager().getServerTime();
			Long rt = application.getPerfomanceManager().getLastRoundTrip();
			if (stockInstrumentId != null && stockTrading != null) {
				Number priceNum = null;

				if (ldp) {
					// Verifica se il campo prezzo fa parte della barra
					boolean tickVarIsPresent = false;
					String[] bar = bookVerticalInfo.getOeBarComposition();
					for (int i = 0; i < bar.length; i++) {
						if (bar[i].equals("PzoField")) {
							tickVarIsPresent = true;
							break;
						}
					}
					
					if (priceField != null && priceField.isVisible() && tickVarIsPresent && getLastPrice() != null) {
						if (round(getLastPrice().doubleValue(), 9) > 0) {
							BigDecimal tick0 = ((BigDecimal) anag.getFieldValue(9));
							int tickCount = ticksVal[priceField.getSelectedIndex()];
							int count = Math.abs(tickCount);
							BigDecimal tick = tick0;
							Number p = getLastPrice();
							BigDecimal result = DynamicTickDecoder.numberToBigDecimal(p);
							// Each step uses the dynamic tick found at the next price when going
							// up, or at the current price when going down. If no tick is found,
							// the tick from anag field 9 is used. With a last price of 10.00, a
							// flat tick of 0.01 and selection index 8 (+2), the price is 10.02.
							// With index 13 (-3) it is 9.97.
							for (int i = 0; i < count; i++) {
								if (tickCount > 0) {
									tick = dynamicTickDecoder.findDinamicTick(new Double(result.doubleValue()
											+ (tick == null ? tick0.doubleValue() : tick.doubleValue())));
									result = result.add(tick == null ? tick0 : tick);
								} else {
									tick = dynamicTickDecoder.findDinamicTick(result);
									result = result.subtract(tick == null ? tick0 : tick);
								}
							}
							priceNum = result.doubleValue();
							System.out.println(">>>>>>>>>>>>> closePosition priceNum = " + priceNum);
						} else
							priceNum = null;
					} else
						priceNum = null;
				}

				// A derived price is required when ldp is set. It is missing if PzoField is not in
				// the bar, priceField is hidden or the last price is not above zero. In that case
				// error 666908 is shown as a format warning.
				if (ldp && priceNum == null) {
					ApplicationException exception = new ApplicationException(666908L,
							new Object[] { application.getResourceString("LONG_PZO_LABEL") });
					throw exception;
				}

				long quantity = 0;
				double price = priceNum == null? 0 : round(priceNum.doubleValue(),9);
				double trigPrice = 0;
				Date validity = null;

				// If checkWarning returns false, the method returns with no message.
				if (!checkWarning(price, 0))
					return;

				String tradeAccountParameter = stockPFUpdateListener.getAccount();
				
				// With no account, error 667029 goes to handleException and no order is sent.
				if(tradeAccountParameter==null) {
					ApplicationException exception = new ApplicationException(667029L);
					throw exception;
				}

				OrderEntryVerify verifyOrder = new OrderEntryVerify(stockInstrumentId, "C", quantity, price, validity,
						null, null, null, null, 0, trigPrice, null, tradeAccountParameter, "FCOE");

				application.getOrderEntryManager().closePosition( verifyOrder, anag, tradeAccountParameter, this, click_time, rt);
			} else if (stockTrading == null) {
				application.showMessageDialog(application.getResourceString("CODE2_WARNING"));
			}
		} catch (Exception e) {
			if (e instanceof ApplicationException) {
				ApplicationException ae = (ApplicationException) e;
				if (ae.getErrorCode() == 666908L) {
					String text = application.getResourceStringParameter("BAD_FORMAT_WARNING", ae.getErrorParameters()[0]);
					application.showMessageDialog(text);
				} else
					application.handleException(e);
			} else
				application.handleException(e);
		}
	}

	/**
	 * Each input row becomes two rows. The bid row keeps level L, and the ask row gets level L +
	 * 20, so level 3 gives rows 3 and 23. Bid quantity and count go in columns 5 and 6, ask ones
	 * in columns 3 and 4.
	 */
	protected TableDataI convertBookToVertical(TableDataI book) {
		final int lenBook = 20;
		ArrayData[] array = new ArrayData[book.getRowCount() * 2];
		int j = 0;
		String value = null;
		for (int i = 0; i < book.getRowCount(); i++) {
			// lato bid
			Number level = (Number) book.getRowDataField(i, 1);
			Number bidPrice = (Number) book.getRowDataField(i, 3);
			Number bidNum = (Number) book.getRowDataField(i, 4);
			Number bidQta = (Number) book.getRowDataField(i, 2);
			value = null;
			// Missing count or quantity is filled from normalBook row level - 1 only when the
			// price is present. A missing price reuses the cached one for that level, which may
			// still be null.
			if (bidPrice != null) {
				value = decimalMinDigitFormat.format(bidPrice.doubleValue());
				prices[0][level.intValue() - 1] = value;
				// se il campo manca si usa il valore del book normale
				if(bidNum == null)
					bidNum =(Number)normalBook.getRowDataField(level.intValue() -1,4);
				if(bidQta == null)
					bidQta =(Number)normalBook.getRowDataField(level.intValue() -1,2);
			} else
				value = prices[0][level.intValue() - 1];
			ArrayData bid = new ArrayData(lenBook, new Object[] { book.getRowDataField(i, 0), level, value, null, null, bidQta, bidNum, null });
			array[j] = bid;
			j++;

			// lato ask
			Number askQta = (Number) book.getRowDataField(i, 5);
			Number askNum = (Number) book.getRowDataField(i, 7);
			Number askPrice = (Number) book.getRowDataField(i, 6);
			value = null;
			if (askPrice != null) {
				value = decimalMinDigitFormat.format(askPrice.doubleValue());
				prices[1][level.intValue() - 1] = value;
				// se il campo manca si usa il valore del book normale
				if(askNum == null)
					askNum =(Number)normalBook.getRowDataField(level.intValue() -1,7);
				if(askQta == null)
					askQta =(Number)normalBook.getRowDataField(level.intValue() -1,5);
			} else
				value = prices[1][level.intValue() - 1];
			level = new Long(level.intValue() + lenBook);
			ArrayData ask = new ArrayData(lenBook, new Object[] { book.getRowDataField(i, 0), level, value, askQta, askNum, null, null, null });
			array[j] = ask;
			j++;
		}
		UpdatableTableData vert = new UpdatableTableData(lenBook, array);
		return vert;
	}

	public class VerticalStockPFUpdateListener extends StockPFUpdateListener {

		double prcMMAskOld;
		double prcMMBidOld;
		
		public VerticalStockPFUpdateListener() {
			super(new DataTranscriber(application.getDataFormat("Stock"), application.getDataFormat("StockPortafoglio")), 
					new DataTranscriber(application.getDataFormat("Portafoglio"), application.getDataFormat("StockPortafoglio")));
		}

		public String getAccount() {
			String account = null;
			if (stockTrading != null) {
				if (accountCombo != null && accountCombo.isVisible()) {
					int j = accountCombo.getSelectedIndex();
					// The combo index is used directly into getAccounts(). An empty account string
					// or no selection returns null. A hidden combo falls back to the default
					// account.
					if (j >= 0 && stockTrading.getAccounts() != null && stockTrading.getAccounts().length != 0) {
						account = stockTrading.getAccounts()[j];
						if (account.length() == 0)
							account = null;
					}	
				} else {
					account = application.getUserSetup().getDefaultAccount();
				}
			}	
			return account;
		}

		public TableDataI getAllPortafoglioData() {
			return application.getPortafoglioManager().getAllPortafoglioData();
		}

		public String getStockInstrumentId() {
			return stockInstrumentId;
		}

		public TableDataSource getTableDataSource() {
			return tStockPFDataSource;
		}
		
		public int update(DataI dataUpdate, int keyIndex) {
			int result = super.update(dataUpdate, keyIndex);
			String susp = (String) dataUpdate.getFieldValue(48); 
			Number time = null;
			// rKey keeps its previous value when there is no data source. A zero rKey marks the
			// title with a leading asterisk.
			if (tStockPFDataSource != null && tStockPFDataSource.getDataSource() != null) {
				rKey = (Number) tStockPFDataSource.getDataSource().getRowDataField(0, 36);
				time = (Number) tStockPFDataSource.getDataSource().getRowDataField(0, 11);
			}
			if (contractPanel != null && susp != null && susp.trim().equals("S")) {
				contractPanel.addSuspended(time);
			}
			if (rKey != null && rKey.doubleValue() == 0)
				setFrameTitle("*"+(String) anag.getFieldValue(6));
			else
				setFrameTitle((String) anag.getFieldValue(6));
			Number prcMMAsk = (Number)dataUpdate.getFieldValue(60);
			Number prcMMBid = (Number)dataUpdate.getFieldValue(58);
			
			// Old values start at 0, so a first nonzero price repaints and a price of 0 never
			// does. If both prices change in one update, only the ask is stored; the bid is picked
			// up on a later update that leaves the ask unchanged.
			if (prcMMAsk!=null && prcMMAsk.doubleValue()!=prcMMAskOld) {
				prcMMAskOld = prcMMAsk.doubleValue();
				tBook.repaint();
				tBook.revalidate();
			} else if (prcMMBid!=null && prcMMBid.doubleValue()!=prcMMBidOld) {
				prcMMBidOld = prcMMBid.doubleValue();
				tBook.repaint();
				tBook.revalidate();
			} 
			
			return result;
		}
		
		public void notifyChange() {
			// Change type 1 only recolours the book background. Any other type refreshes the whole
			// table.
			if (getLastChangeType() == 1)
				tBook.setBackground(bookBGColor);
			else
				tableDataSource.fireTableDataChanged();
		}
	}
	
}
