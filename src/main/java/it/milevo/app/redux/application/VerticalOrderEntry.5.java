package it.milevo.app.redux.application;

import it.milevo.app.redux.application.bean.HotKeysInfos;
import it.milevo.app.redux.application.bean.StockTrading;
import it.milevo.app.redux.application.sharedobject.ApplicationException;
import it.milevo.app.redux.awt.NumberField;
import it.milevo.app.redux.awt.RoundComboBox;
import it.milevo.app.redux.awt.RoundTextField;
import it.milevo.app.redux.data.DataFormat;
import it.milevo.app.redux.data.DataI;
import it.milevo.app.redux.data.UpdatableTableData;
import it.milevo.app.redux.sharedobjects.OrderEntryVerify;
import it.milevo.app.redux.util.HotKeyI;
import it.milevo.app.redux.util.VerticalOEntry;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.Date;
import java.util.Hashtable;
import java.util.Vector;
import javax.swing.JPanel;

/**
 * Order entry for the vertical book
 */
public class VerticalOrderEntry extends InternalWindowDropTarget implements VerticalOEntry, HotKeyI {

    /**
     * Offsets chosen by ticksCombo index: index 0 is +10 ticks, index 10 is 0 and index 20 is -10,
     * so the combo must list exactly 21 entries in this order.
     */
    protected int[] ticksVal = {10, 9, 8, 7, 6, 5, 4, 3, 2, 1, 0, -1, -2, -3, -4, -5, -6, -7, -8, -9, -10};

    protected DataI anag = null;

    protected String stockInstrumentId = null;

    protected UpdatableTableData normalBook;

    /* CAMPI ORDINI PER LA FUZIONE COL BOOK */
	protected DataFormat orderDF;

	protected JPanel orderEntryPanel;

	protected JPanel hotKeysPanel;

	protected JPanel south;

	protected UpdatableTableData ordersData;

	protected Hashtable priceToMktOrder;

	protected Hashtable priceToWaitOrder;

	protected DecimalFormat decimalMinDigitFormat;

	protected NumberField quantityField;

	protected RoundTextField symbolField;

	protected RoundComboBox accountCombo;

	protected String[] accountsId;

	protected StockTrading stockTrading;

	protected RoundComboBox priceParCombo;

	protected RoundComboBox ticksCombo;

	protected Color red;

	protected Color green;

	protected boolean isHotKeyToolbarOn;

	protected int status = 0;

    protected String ldpString;

	/**
	 * Sends a new order for the current instrument. A price of 0 means the price parameter comes
	 * from priceParCombo, and a non-zero trigPrice makes it a triggered order. Every check that
	 * fails returns without sending anything.
	 */
	public void trade(boolean buy, double price, double trigPrice) {
		try {
			// Click time and round trip are read before any check, so the timing handed to the
			// order manager starts at the user's action.
			Long click_time = application.getPerfomanceManager().getServerTime();
			Long rt = application.getPerfomanceManager().getLastRoundTrip();
			if (stockInstrumentId != null && stockTrading != null) {
				long quantity = 0;
				Date validity = null;

				// check() runs before getNumber(). Any ApplicationException raised here goes to
				// the catch below.
				quantityField.check();
				quantity = quantityField.getNumber().longValue();

				String tradeAccountParameter = null;
				// The account comes from the combo's selected index, so the combo items must stay
				// in the same order as accountsId. If no account is found, error 667029 is raised.
				if (accountsId != null && accountsId.length != 0)
					tradeAccountParameter = accountsId[accountCombo
							.getSelectedIndex()];
				if (tradeAccountParameter == null) {
					ApplicationException exception = new ApplicationException(
							667029L);
					throw exception;
				}

				String trigParam = null;
				// A trigger price of 0 means there is no trigger. TRD0 is used for a buy and TRD1
				// for a sell.
				if (trigPrice != 0) {
					if (buy) {
						trigParam = "TRD0";
					} else {
						trigParam = "TRD1";
					}
				}

				String priceParam = null;
				// An explicit price is always sent as LDP. Only a zero price makes the code read
				// the combo.
				if (price != 0) {
					priceParam = "LDP";
				} else {
					Object selectedPriceParam = priceParCombo.getSelectedItem();
					// Price is trigger plus tick size (anag field 9) times the selected offset.
					// Example: trigger 5.00, tick 0.01, index 7 (+3) gives 5.03.
					if (selectedPriceParam.equals(ldpString)) {
						priceParam = "LDP";
						Number tick = (Number) anag
								.getFieldValue(9);
						price = trigPrice + tick.doubleValue()
								* ticksVal[ticksCombo.getSelectedIndex()];
					} else if (selectedPriceParam.equals("ECO")) {
						priceParam = "ECO";
					} else if (selectedPriceParam.equals("MTL")) {
						priceParam = "MTL";
					} else {
						// An unknown combo item is only logged. priceParam stays null and the
						// order still goes on.
						System.err
								.println("ERRORE: Parametro di prezzo inesistente: "
										+ selectedPriceParam);
					}
				}

				String qtaParam = null;
				// controllo del prezzo di trigger rispetto all'ultimo prezzo e al book
				if (trigParam != null && buy) {
					Number last = getLastPrice();
					Number bidPrice = (Number) normalBook.getRowDataField(0,
							3);
					double bidP = 0;
					double lastP = 0;
					if (bidPrice != null)
						bidP = bidPrice.doubleValue();
					if (last != null)
						lastP = last.doubleValue();

					if (bidP != 0 && lastP != 0)
						if (trigPrice <= lastP || trigPrice < bidP) {
							application
									.showMessageDialog(
											getResourceString("SPREAD_BOOK_WARNING"),
											null, new Dimension(200, 120));
							return;
						}
				} else if (trigParam != null && !buy) {
					Number last = getLastPrice();
					Number askPrice = (Number) normalBook.getRowDataField(0,
							6);
					double askP = 0;
					double lastP = 0;
					if (askPrice != null)
						askP = askPrice.doubleValue();
					if (last != null)
						lastP = last.doubleValue();

					if (askP != 0 && lastP != 0)
						if (trigPrice >= lastP || trigPrice > askP) {
							application
									.showMessageDialog(
											getResourceString("SPREAD_BOOK_WARNING"),
											null, new Dimension(200, 120));
							return;
						}
				}

				if (!checkWarning(price, quantity))
					return;
				OrderEntryVerify verifyOrder = new OrderEntryVerify(
						stockInstrumentId, buy ? "C" : "V", quantity, price,
						null, qtaParam, priceParam, "VSC", null, 0, trigPrice,
						trigParam, tradeAccountParameter, "VERT");

				// The last argument pair carries the timing. The confirmation flag is set only
				// when DOM is disabled.
				application.getOrderEntryManager().tradeOther(verifyOrder, this, anag,
						!application.getUserSetup().getEnableDom(), 
						click_time, rt);

			} else {
				// With a null instrument id and a non-null stockTrading, nothing is shown.
				if (stockTrading == null) {
					application.showMessageDialog(
							getResourceString("CODE2_WARNING"));
				}
			}

		} catch (ApplicationException e) {
			String text = null;
			// These three codes are shown as a format warning using the first error parameter. All
			// other codes go to the generic handler.
			if (e.getErrorCode() == 666908L
					|| e.getErrorCode() == 666907L
					|| e.getErrorCode() == 666903L) {
				text = application.getResourceStringParameter(
						"BAD_FORMAT_WARNING", e.getErrorParameters()[0]);
				application.showMessageDialog(text);
			} else {
				application.handleException(e);
			}
		}

	}

	    @Override
	    public Object[] getBidPriceForeground(Object price, int row) {
	        return getPriceForeground(price);
	    }

	    @Override
	    public Object[] getAskPriceForeground(Object price, int row) {
	        return getPriceForeground(price);
	    }

	@Override
	public Object[] getPriceForeground(Object price) {
		Object[] values = new Object[2];
		if (price != null && price instanceof String) {
			String p = (String) price;
			try {

				Vector v = (Vector) priceToMktOrder.get(p);
				if (v != null && v.size() != 0) {
					for (int i = 0; i < v.size(); i++) {
						int row = ordersData.getRowNum(orderDF, v.get(i));
						if (row >= 0) {
							String sign = (String) ordersData.getRowDataField(
									row, 3); // C, V
							if (sign.equals("C")) {
								values[0] = red;
								return values;
							} else {
								values[0] = green;
								return values;
							}

						}
					}
					return values;
				} else {
					return values;
				}
			} catch (Exception e) {
				e.printStackTrace();
				return values;
			}
		} else
			return null;
	}

	 /**
	  * Cancels every cancellable order whose limit or trigger price equals p. If p fails to parse,
	  * nothing happens.
	  */
	 public void deleteOrdersOnPrice(String p) {
	        Double price = null;
	        try {
	            price = new Double(decimalMinDigitFormat.parse(p).doubleValue());
	        } catch (Exception e) {
	            e.printStackTrace();
	        }
	        if (price != null) {
	            Vector ordersId = new Vector();
	            Vector ordersNum = new Vector();
	            for (int i = 0; ordersData != null && i < ordersData.getRowCount(); i++) {
	                Number prc = (Number) ordersData.getRowDataField(i,
	                        9);
	                Number trigPrice = (Number) ordersData.getRowDataField(i,
	                        21);
	                Number allowCancel = (Number) ordersData.getRowDataField(i,
	                        14);
	                String status = (String) ordersData.getRowDataField(i,
	                        15);
	                // BigDecimal values are converted to Double because Double.equals never
	                // matches a BigDecimal. Matching is exact, so p must parse to the same double
	                // as the stored price.
	                if (prc != null && prc instanceof BigDecimal) {
	                    prc = new Double(prc.doubleValue());
	                }
	                if (trigPrice != null && trigPrice instanceof BigDecimal) {
	                    trigPrice = new Double(trigPrice.doubleValue());
	                }
	                // Limit-price matches exclude orders in WAI status. Trigger-price matches do
	                // not. Either way, field 14 must equal 1.
	                if (prc != null && prc.equals(price)
	                        && allowCancel.longValue() == 1
	                        && (status == null || !status.equals("WAI"))) {
	                    ordersId.addElement(ordersData.getRowDataField(i,
	                            0));
	                    ordersNum.addElement(ordersData.getRowDataField(i,
	                            1));
	                } else if (trigPrice != null && trigPrice.equals(price)
	                        && allowCancel.longValue() == 1) {
	                    ordersId.addElement(ordersData.getRowDataField(i,
	                            0));
	                    ordersNum.addElement(ordersData.getRowDataField(i,
	                            1));
	                }
	            }
	            if (ordersId.size() != 0) {
	                boolean result = true;
	                // A confirmation is asked when cancel messages are enabled or DOM is off.
	                if (application.getUserSetup().getShowCancelMsg() || !application.getUserSetup().getEnableDom()) {
	                    String text = null;
	                    if (ordersId.size() == 1) {
	                        text = application.getResourceStringParameter(
	                                "DELETE_ORDER1_WARNING",
	                                ordersNum.get(0));
	                    } else {
	                        StringBuffer ordersBuffer = new StringBuffer();
	                        for (int i = 0; i < ordersNum.size(); i++) {
	                            ordersBuffer.append(ordersNum.elementAt(i) + ",");
	                        }
	                        // The trailing comma is cut, so orders 12 and 15 show as "12,15".
	                        String ordersStr = ordersBuffer.toString();
	                        text = application.getResourceStringParameter(
	                                "DELETE_ORDER2_WARNING",
	                                ordersStr.substring(0, ordersStr.length() - 1));
	                    }
	                    result = application.showCancelOrderDialog(text,
	                            getResourceString("UPPER_DELETE_ORDER"), null);
	                }
	                if (result)
	                	application.getOrderEntryManager().deleteOrders(
	                            (Number[]) ordersId.toArray(new Number[ordersId
	                                    .size()]));
	            } else
	                if (price != null) {
	                    application
	                            .showMessageDialog(
	                                    getResourceString("MODIFY2_WARANING"),
	                                    "INFO");
	                }
	        }
	    }

	  @Override
	  public Number getPlRowValue(int row) {
	        return null;
	    }

	    @Override
	    public String getOrdersStatus(DataI rowData) {
	        String waitOrder = getWaitOrders(rowData);
	        String price = (String) rowData.getFieldValue(2);
	        try {
	            Vector v = (Vector) priceToMktOrder.get(price);
	            if (v != null && v.size() != 0) {
	                int qta = 0;
	                for (int i = 0; i < v.size(); i++) {
	                    int row = ordersData.getRowNum(orderDF, v.get(i));
	                    if (row >= 0) {
	                        int q1 = 0;
	                        Number q = (Number) ordersData.getRowDataField(row,
	                                11);
	                        if (q != null)
	                            q1 = q.intValue();
	                        q = (Number) ordersData.getRowDataField(row,
	                                12);
	                        if (q != null)
	                            q1 -= q.intValue();
	                        qta += q1;
	                    }

	                }
	                String orderString = (v.size() > 1) ? "" + qta + "*"
	                        : "" + qta;
	                return waitOrder == null ? orderString : waitOrder + "-"
	                        + orderString;
	            } else
	                return waitOrder == null ? " --" : waitOrder;
	        } catch (Exception e) {
	            e.printStackTrace();
	            return null;
	        }
	    }

	/**
	 * Returns "(W)" when wait orders exist at the row's price (field 2), otherwise null.
	 */
	public String getWaitOrders(DataI rowData) {
		String price = (String) rowData.getFieldValue(2);
		try {
			Vector v = (Vector) priceToWaitOrder.get(price);
			if (v == null || v.size() == 0)
				return null;
			return "(W)";
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	 /**
	  * Sends a buy-side request with quantity and price 0. The anag passed on is looked up again
	  * from the instrument id, not the field. Every exception goes to the generic handler.
	  */
	 public void closePosition() {
	        try {
	        	Long click_time = application.getPerfomanceManager().getServerTime();
	        	Long rt = application.getPerfomanceManager().getLastRoundTrip();
	            if (stockInstrumentId != null && stockTrading != null) {
	                long quantity = 0;
	                double price = 0;
	                double trigPrice = 0;
	                Date validity = null;

	                String tradeAccountParameter = null;
	                if (accountsId != null && accountsId.length != 0) {
	                    tradeAccountParameter = accountsId[accountCombo
	                            .getSelectedIndex()];
	                }
	                if (tradeAccountParameter == null) {
	                    ApplicationException exception = new ApplicationException(
	                            667029L);
	                    throw exception;
	                }
	                if (!checkWarning(price, 0.0))
	                    return;
	                OrderEntryVerify verifyOrder = new OrderEntryVerify(
	                        stockInstrumentId, "C", quantity, price, validity,
	                        null, null, null, null, 0, trigPrice, null,
	                        tradeAccountParameter, "VERT");
	                DataI anag = application.getStockAnagManager().getRowAnagFromInstrumentId(
	                        stockInstrumentId);

	                application.getOrderEntryManager().closePosition(verifyOrder, anag, tradeAccountParameter,
	                		this, click_time, rt);
	            } else {
	                if (stockTrading == null) {
	                    application.showMessageDialog(
	                            getResourceString("CODE2_WARNING"));
	                }
	            }
	        } catch (Exception e) {
	            application.handleException(e);
	        }

	    }

	protected void modifyOrder(DataI order) {
		modifyOrder(order,null,null);
	}

	@Override
	public void modifyOrder(DataI order, Double price, Integer deltaQty) {
		if (order != null) {
			Long click_time = application.getPerfomanceManager().getServerTime();
			Long rt = application.getPerfomanceManager().getLastRoundTrip();
			String status = (String) order.getFieldValue(15);
			if (status!=null && 
					(status.equals("PND") ||
							status.equals("ACM")) ) { // PND, ACM
				String cancelStatus = (String) order.getFieldValue(16);
				if(cancelStatus==null ||
						(cancelStatus.equals("NOR") || cancelStatus.equals("REJ")) ) {
					Number orderPrice = (Number) order
							.getFieldValue(9);
					String priceParam = (String) order
							.getFieldValue(19);
					if ((priceParam!=null && 
							(priceParam.equals("ECO") || priceParam.equals("MTL"))) ||
							orderPrice == null) {
						application.showMessageDialog(application
								.getResourceString("BEST_MODIFY_WARNING"),
								null, new Dimension(200, 90));
						return;
					}

					Object time = order.getFieldValue(13);
					Number trPrice = (Number)  order
					.getFieldValue(21);
					String account = (String) order
					.getFieldValue(24);
					// DERVT_TR orders are resent on the USUAL_TR account.
					if (account.equals("DERVT_TR"))
						account = "USUAL_TR";

					Number qta = (Number) order
							.getFieldValue(11);

					String flag = (String)order.getFieldValue(38);

					// For PND orders with flag null or "0", the quantity becomes the residual: 100
					// ordered and 40 executed gives 60.
					if ((flag==null || flag.equals("0"))&& status.equals("PND")) {
						Number exeQta = (Number) order.getFieldValue(12);
						if(exeQta!=null &&qta!=null) {
							qta = new Long(qta.longValue()-exeQta.longValue());
						}
					}

					if(!checkWarning(price,qta.doubleValue()))
	                    return;

					if(qta==null || qta.longValue() == 0) {
						return;
					} else if(deltaQty!=null&&deltaQty.intValue()!=0 && (qta.longValue()+deltaQty.longValue())>0){
						qta = new Double(qta.longValue()+deltaQty.longValue());
					} else if(deltaQty!=null&&deltaQty.intValue()!=0 && (qta.longValue()+deltaQty.longValue())<=0) {
						application.showMessageDialog("\"Delta quantit\u00ef\u00bf\u00bd\" superiore o uguale alla quantit\u00ef\u00bf\u00bd dell'ordine originario.", null, new Dimension(200, 90));
						return;
					}

					OrderEntryVerify verifyOrder = new OrderEntryVerify(
							stockInstrumentId,(String) order
							.getFieldValue(3), qta
							.longValue(), price.doubleValue(), 
							time == null?null:(time instanceof Number)?new Date(((Number)time).longValue()):(Date)time,
							(String) order
							.getFieldValue(18),priceParam,
							(String) order
							.getFieldValue(20), null, 0,
							trPrice==null?0:trPrice.doubleValue(), (String) order
							.getFieldValue(22), account,
							"VERT");
					verifyOrder
							.setNote((String) order
									.getFieldValue(39));
					// Flag "1" orders go through the market-order path, which also receives price
					// and quantity.
					if(flag!=null && flag.equals("1"))
						application.getOrderEntryManager().modMktOrderOther(verifyOrder,
							(Number) order
							.getFieldValue(0), price, qta, this,
							application.getStockAnagManager().getRowAnagFromInstrumentId(stockInstrumentId),
							!application.getUserSetup().getEnableDom(), click_time, rt);
					else
						application.getOrderEntryManager().modifyOrderOther(verifyOrder,
							(Number) order
							.getFieldValue(0), this,
							application.getStockAnagManager().getRowAnagFromInstrumentId(stockInstrumentId),
							!application.getUserSetup().getEnableDom(),
							click_time, rt);

				} else {
					Object pzo = order.getFieldValue(9);
					String qtaStr = application.getResourceString("LOWER_QTA_LABEL");
					String prcStr = application.getResourceString("LOWER_PZO_LABEL");
					String ecoStr = application.getResourceString("ECO");
					String str = "" + order.getFieldValue(1) + " (" + qtaStr + "="
							+ order.getFieldValue(11) + " " + prcStr + "="
							+ (pzo == null ? ecoStr : application.getDecimal4digitFormat().format(pzo))
							+ ")";
					application.showMessageDialog(application
		                    .getResourceStringParameter("MODIFY3_WARANING", str)
		                                    , null, new Dimension(240,90));
				} 
			} else {
				application.showMessageDialog(application
	                    .getResourceString("MODIFY_RESTRICT_WARNING")
	                                    , null, new Dimension(200,90));
			}
		}
	}

	/**
	 * Returns the order row only when exactly one market order sits at the price and is found in
	 * ordersData. Otherwise it returns an Integer count, 0 when none is found or the row is
	 * missing, so callers must test the type.
	 */
	protected Object getModifyOrder(String price) {
		Vector v = (Vector) priceToMktOrder.get(price);
		if (v != null && v.size() > 0) {
			if (v.size() == 1)// C'è un solo ordine a mercato: lo modifico
			{
				Number orderId = (Number) v.get(0);
				int r = ordersData.getRowNum(orderDF, orderId);
				DataI order = ordersData.getRowData(r);
				if (order != null)
					return order;
				else
					return new Integer(0);
			} else
				// Ci sono più ordini sul book a questo prezzo: ne restituisco il numero
				return new Integer(v.size());
		} else
			return new Integer(0);
	}

	@Override
	public void deleteAllOrders() {
        if (stockInstrumentId != null) {
            boolean result = true;
            if (application.getUserSetup().getShowCancelMsg()) {
                String sym = (String) anag
                        .getFieldValue(1);
                result = application.showCancelOrderDialog(application
                        .getResourceStringParameter("DELETE_STOCK_OR_WARNING",
                                sym), getResourceString("UPPER_DELETE_ORDER"),
                        new Dimension(220, 70));
            }
            if (result)
                application.getOrderEntryManager().deleteStockOrders(stockInstrumentId);
        }
    }

	/**
	 * Rejects instruments starting with "$", and those whose service (field 17) is null or "I".
	 * Otherwise it reloads the window and rebuilds the order entry panel.
	 */
	@Override
	public void addItem(String instrumantId) {
		// gli strumenti che iniziano con "$" sono forex
		if (!instrumantId.startsWith("$")) {
			DataI an = application.getStockAnagManager().getRowAnagFromInstrumentId(instrumantId);
			String service = (String) an.getFieldValue(17);
			if (service != null && !service.equalsIgnoreCase("I")) {
				setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
				symbolField.setText("");
				refresh(instrumantId);
				getSize();
				// ricreo il pannello di order entry per il nuovo strumento
				south.remove(orderEntryPanel);
				// status 0 selects the reduced panel, any other value the expanded one.
				if (status == 0)
					orderEntryPanel = createReductOrderEntryPanel(true);
				else
					orderEntryPanel = createExpandOrderEntryPanel(true);
				// The drop target is set on the new panel before it is added, so drops keep
				// working after the rebuild.
				initDropTarget(orderEntryPanel);
				south.add(BorderLayout.CENTER, orderEntryPanel);
				revalidate();
				setCursor(Cursor.getDefaultCursor());
			} else {
				application.showMessageDialog(application
						.getResourceStringParameter("CODE4_WARNING", an.getFieldValue(1)));
			}
		} else {
			application.showMessageDialog(application
					.getResourceString("FOREX_WARNING"));
		}
	}

	public void reloadHotKeysToolbar() {
        if (isHotKeyToolbarOn) { // la toolbar è visibile quindi la ricreo
            HotKeysInfos hotKeysInfos = application.getHotKeysInfos();
            // With no visible keys the toolbar is hidden. The panel is still recreated but not
            // added.
            if (hotKeysInfos.getVisibleCount() == 0) { // nessun tasto visibile
                // ma la toolbar è attiva
                // => la tolgo
                hideShowHotKeysToolbar();
                hotKeysPanel = createHotKeysToolbar();
            } else {
                // The size is saved before swapping panels and restored after, so the window keeps
                // its size.
                Dimension dim = getSize();

                south.remove(hotKeysPanel);
                hotKeysPanel = createHotKeysToolbar();
                south.add(BorderLayout.SOUTH, hotKeysPanel);
                initDropTarget(hotKeysPanel);
                setSize(dim);
            }
        } else if (hotKeysPanel != null)
            hotKeysPanel = createHotKeysToolbar();
    }
}
