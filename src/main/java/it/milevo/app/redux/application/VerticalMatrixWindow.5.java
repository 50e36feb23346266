package it.milevo.app.redux.application;
import it.milevo.app.redux.application.action.DetachInternalWindowAction;
import it.milevo.app.redux.application.bean.StockTrading;
import it.milevo.app.redux.application.dialog.InsertSymbolDialog;
import it.milevo.app.redux.awt.NumberField;
import it.milevo.app.redux.awt.RoundComboBox;
import it.milevo.app.redux.data.ArrayData;
import it.milevo.app.redux.data.DataI;
import it.milevo.app.redux.data.TableDataI;
import it.milevo.app.redux.data.UpdatableTableData;
import it.milevo.app.redux.table.Table;
import it.milevo.app.redux.table.TableDataSource;
import it.milevo.app.redux.table.VerticalDataSouce;
import it.milevo.app.redux.table.tableformat.TableFormat;
import it.milevo.app.redux.util.HotKeyI;
import it.milevo.app.redux.util.VerticalOEntry;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionAdapter;
import java.awt.event.MouseMotionListener;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.Vector;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.table.TableColumnModel;

public class VerticalMatrixWindow extends InternalWindowDropTarget implements
		VerticalOEntry, HotKeyI {

	protected int ROW_NUM = 30;
	protected Table tBook;
	protected Table tStockPF;
	
	protected DataI anag;

	protected TableFormat tStockPFTableFormat;

	protected VerticalDataSouce tableDataSource;

	protected TableDataSource tStockPFDataSource;

	/**
	 * Indexed by the book row that was clicked; a null or zero entry marks a row with no price.
	 */
	protected BigDecimal[] pricesNum;

	protected String stockInstrumentId = null;


	
	protected RoundComboBox accountCombo;
	protected NumberField quantityField;
	
	protected StockTrading stockTrading;
	protected JScrollPane p;

	/**
	 * -1 in both means no modify click is pending.
	 */
	protected int lastSelCol = -1;
	protected int lastSelRow = -1;

	
	protected MouseListener stockPfListener;
	protected MouseListener bookTradingMouseListener;
	protected MouseListener bookHeaderMouseListener;
	protected MouseMotionListener bookMouseMotion;
	protected KeyListener keyListener;
	protected FocusListener focusListener;
	protected MouseAdapter bookMouseEntered;
	protected boolean enteredFlag = false;
	protected DecimalFormat decimalMinDigitFormat;
	
	protected void createMouseListeners(){
		this.stockPfListener = new MouseAdapter() {

			public void mouseReleased(MouseEvent e) {
				if (SwingUtilities.isLeftMouseButton(e)) {
					Point p = e.getPoint();
					int col = tStockPF.columnAtPoint(p);
					int row = tStockPF.rowAtPoint(p);
					TableDataI dataSource = null;
					
					dataSource = tStockPFDataSource.getDataSource();
									
										
					if (dataSource != null) {
						if (row >= 0) {
							int modelColumn = tStockPF
									.convertColumnIndexToModel(col);
							// The column and row are converted to model indexes because the view
							// order of the portfolio table can differ from the data order.
							int modelRow = tStockPF.convertViewRowToModel(row);
							
							String columnName = "";
							if (modelColumn > -1) {
								columnName = tStockPFTableFormat.getColumn(
										modelColumn).getColumnName();
							}
							
							if (columnName.equals("cw")) {
								
								String instrumentId = (String) dataSource.getRowData(modelRow).getFieldValue(2);	
								
								DetachInternalWindowAction action = new DetachInternalWindowAction("Graphic Tool",application,IWChartWindow.class,new Class[]{Application.class,String.class});
								action.setConstructorParameters(new Object[]{application,stockInstrumentId});
								action.actionPerformed(null);
								
							} else if (columnName.equals("op")) {
									String instrumentId = (String) dataSource.getRowData(modelRow).getFieldValue(2);
									DetachInternalWindowAction action = new DetachInternalWindowAction("serch",application,SearchTabsWindow.class,new Class[]{Application.class,int.class,String.class});	
									action.setConstructorParameters(new Object[]{application,4,stockInstrumentId});
									action.actionPerformed(null);
							} else if (columnName.equals("dispoTitolo")) {
								int n =accountCombo.getSelectedIndex();
								if (stockTrading != null) {
									String dossier = stockTrading
											.getAccounts()[n];
									String type = stockTrading
											.getAccountsType()[n];
									if (dossier != null && type != null && 
											(type.equals("TYPE_1") || type.equals("TYPE_2") || type.equals("TYPE_3"))) {
										DetachInternalWindowAction action = new DetachInternalWindowAction("DispoTitoli",application,DispoTitoloWindow.class,new Class[]{Application.class,String.class,String.class,String.class});	
										action.setConstructorParameters(new Object[]{application,stockInstrumentId,dossier,type});
										// The new window opens at this window's right edge, 20
										// pixels lower.
										Point p2 = getLocation();
										int width = getWidth();
										p2.x += width;
										action.setPoint(new Point(p2.x, p2.y + 20));
										action.actionPerformed(null);				
									} else {
										application.showMessageDialog(application
												.getResourceString("DOMINIO_WARNING"));
									}
								}
							} else if (columnName.equals("quantity")) {
								Object obj = dataSource.getRowData(modelRow)
										.getFieldValue(31);
								if (obj instanceof Number) {
									Number qta = (Number) obj;
									if (quantityField != null) {
										// The field always shows the absolute quantity, so a short
										// position fills in as a positive number.
										quantityField.setText(application
												.getDecimal4digitFormat()
												.format(Math.abs(qta
														.longValue())));
									}
								}
							}
						}
					}

				}
			}
		};

//*************Trading************

		
		this.bookTradingMouseListener = new MouseAdapter() {

			// Orders armed by the first click of a move; null when none are armed.
			Vector<DataI> selectedOrders;
			
			public void mouseReleased(MouseEvent e) { 
								if (stockInstrumentId == null ) {
					return;
				}
				// Only single clicks act; a double click is ignored here.
				if (e.getClickCount()==1) {
					int col = tBook.columnAtPoint(e.getPoint());
					int row = tBook.rowAtPoint(e.getPoint());

					boolean enableMouseModify = application.getUserSetup()
					.getEnableMouseModify();
					if (col >= 0 && row >= 0) {
						if (enableMouseModify
								&& col == tableDataSource.PRICE_TF_COL_INDEX) {
								
							// A second click in the same price column on another row moves the
							// armed orders to that row's price; clicking the armed row again
							// re-arms instead.
							if (lastSelCol == col && lastSelRow != row) {
								if (application.getUserSetup()
										.isModMultipla()) {
									if (selectedOrders != null
											&& selectedOrders.size() > 0) {
										String price = (String) tableDataSource
										.getDataSource()
										.getRowDataField(row, 2);
										try {
											// Field 2 holds the price as text, so it is parsed
											// back with the same format that wrote it; a parse
											// failure is printed and no order changes.
											Number p = decimalMinDigitFormat
											.parse(price);
											if (p != null) {
												Double prc = null;
												if (p instanceof Double) {
													prc = (Double) p;
												} else {
													prc = new Double(
															p
															.doubleValue());
												}
												for (int i = 0; i < selectedOrders.size(); i++) {
													modifyOrder(selectedOrders.get(i),prc, null);
												}
											}
										} catch (Exception ex) {
											ex.printStackTrace();
										}
									}
								} else {
									if(selectedOrders != null) {
										if(selectedOrders.size() > 1)
											application.showMessageDialog(application.getResourceString("MUCH_MOD_ORDER_WARNING"),"INFO",new Dimension(200,90));
										else {
											String price = (String) tableDataSource
											.getDataSource()
											.getRowDataField(row, 2);
											try {
												Number p = decimalMinDigitFormat.parse(price);
												if (p != null) {
													Double prc = null;
													if (p instanceof Double) {
														prc = (Double) p;
													} else {
														prc = new Double(p.doubleValue());
													}
													modifyOrder(selectedOrders.get(0),prc, null);
												}
											} catch (Exception ex) {
												ex.printStackTrace();
											}
										}
									}
								}
								// The pending move is cleared after the second click whatever the
								// outcome, so a third click starts over.
								lastSelCol = -1;
								lastSelRow = -1;
								selectedOrders = null;
							} else {
								String price = (String) tableDataSource
								.getDataSource().getRowDataField(row,2);
								// The result is either a Vector of orders at this price, which
								// arms a move with those orders, or a Number count; a count above
								// one arms the cell without orders, and anything else clears the
								// selection.
								Object result = getModifyOrder(price);
								if (result instanceof Vector) {
									Vector<DataI> orders = (Vector<DataI>) result;
									lastSelCol = col;
									lastSelRow = row;
									selectedOrders = orders;

								} else {
									int c = ((Number) result).intValue();
									if (c > 1) {
										lastSelCol = col;
										lastSelRow = row;
									} else {
										lastSelCol = -1;
										lastSelRow = -1;
									}
									selectedOrders = null;
								}
							}
						} else {
							// Any click outside the price column, or with mouse modify disabled,
							// cancels a pending move.
							lastSelCol = -1;
							lastSelRow = -1;
							selectedOrders = null;
						}
						if (col == tableDataSource.QTY_BID_TF_COL_INDEX
								|| col == tableDataSource.QTY_ASK_TF_COL_INDEX) {
							// Rows whose price is null or zero are empty placeholders and never
							// trade.
							Number priceNum = pricesNum[row];
							if (priceNum != null
									&& priceNum.doubleValue() != 0) {
								// The default quantity is truncated to int before it widens to
								// long.
								long qty = application.getUserSetup()
								.getDefultQuantityFromAnag(anag)
								.intValue();
								// Left click passes the price in the first price argument and
								// right click in the second; the side comes from whether the bid
								// column was clicked.
								if (SwingUtilities.isLeftMouseButton(e)) {

									trade(
											col == tableDataSource.QTY_BID_TF_COL_INDEX,
											priceNum.doubleValue(), 0, qty,col);

								} else if (SwingUtilities
										.isRightMouseButton(e)) {

									trade(
											col == tableDataSource.QTY_BID_TF_COL_INDEX,
											0, priceNum.doubleValue(), qty,col);
								}
							}
						}
						// Flattens the position in portfolio row 0, field 31: a negative quantity
						// is bought back at its absolute size, a positive one is sold.
						if (col == tableDataSource.PL_TF_COL_INDEX) {
							if (SwingUtilities.isLeftMouseButton(e)) {			
								Number priceNum = pricesNum[row];
								if (priceNum != null) {
									Number qty = (Number) tStockPFDataSource
									.getDataSource()
									.getRowDataField(0, 31);
									if (qty!=null && qty.intValue() != 0) {
										int quantity = qty.intValue();
										boolean buy = false;
										if(quantity < 0) {
											buy = true;
											quantity = 0 - quantity;
										}	
											trade(buy,priceNum.doubleValue(), 0, quantity,col);
										
									}					
								}
							}						
						} else if (col == tableDataSource.ORDERS_TF_COL_INDEX) {
							if (SwingUtilities.isLeftMouseButton(e)) {
								String p = (String) tableDataSource
								.getDataSource().getRowDataField(
										row, 2);
								if(p!=null) {
									deleteOrdersOnPrice(p);
								}
							}
						}


					}
				}
			}
		};
		
		this.bookMouseMotion = new MouseMotionAdapter() {
			public void mouseMoved(MouseEvent e) {
				if (stockInstrumentId == null) {
					return;
				}
				Point p = e.getPoint();
				int col = ((Table) e.getSource()).columnAtPoint(p);
				int row = tBook.rowAtPoint(e.getPoint());
				if (row >= 0
						&& col == tableDataSource.QTY_BID_TF_COL_INDEX
						|| col == tableDataSource.PRICE_TF_COL_INDEX
						|| col == tableDataSource.QTY_ASK_TF_COL_INDEX
						|| col == tableDataSource.ORDERS_TF_COL_INDEX
						) {
					
						if (lastSelCol > -1 && lastSelCol > -1 && lastSelCol == col ) {
							if(application.getUserSetup().isModMultipla()){
								setCursor(application.getMultiModifyCursor());
							} else {
								setCursor(application.getModifyCursor());
							}
						} else {
								setCursor(Cursor
										.getPredefinedCursor(Cursor.HAND_CURSOR));

							}
					
				} else {
					setCursor(Cursor.getDefaultCursor());
				}

			}

			public void mouseExited(MouseEvent e) {
				setCursor(Cursor.getDefaultCursor());
			}

		};
		
		this.bookMouseEntered = new MouseAdapter() {			
			
			@Override
			public void mouseEntered(MouseEvent e) {
				enteredFlag = true;
			}
			
			@Override
			public void mouseExited(MouseEvent e) {
				enteredFlag = false;
			}
		};
		
		this.bookHeaderMouseListener = new MouseAdapter() { 
			
			public void mouseClicked(MouseEvent e) {
				if(stockInstrumentId != null) {
					TableColumnModel columnModel = tBook
					.getColumnModel();
					int col = columnModel.getColumnIndexAtX(e.getX());

					// A header click deletes all orders for the orders column, only "C" orders for
					// the bid column and only "V" orders for the ask column, and recenters on the
					// price column.
					if (col == tableDataSource.ORDERS_TF_COL_INDEX) {
						deleteAllOrders(null);
					} else if (col == tableDataSource.QTY_BID_TF_COL_INDEX) {
						deleteAllOrders("C");
					} else if (col == tableDataSource.QTY_ASK_TF_COL_INDEX) {
						deleteAllOrders("V");
					} else if (col == tableDataSource.PRICE_TF_COL_INDEX) {
						centerPrice();
					}
				}
			}
		};

		this.keyListener = new KeyAdapter() {

			public void keyPressed(KeyEvent e) {

				// The mask test fires for any key code that has all the bits of 0x7B set, not only
				// for a code equal to 0x7B.
				if ((e.getKeyCode() & 0x7B) == 0x7B) {

					InsertSymbolDialog dialog = new InsertSymbolDialog(
							application, application.getExternalFrame(),
							VerticalMatrixWindow.this);
					dialog.pack();
					// Center the dialog on this window, kept inside the scroller bounds
					Point p1 = getLocationOnScreen();
					Point p2 = application.scroller.getLocationOnScreen();
					Dimension dim1 = getSize();
					Dimension dim2 = dialog.getSize();
					Dimension dim3 = application.scroller.getSize();
					int xd = p1.x + (dim1.width / 2 - dim2.width / 2);
					int yd = p1.y + (dim1.height / 2 - dim2.height / 2);

					if (xd < p2.x) {
						if (yd > p2.y + dim3.height - dim2.height) {
							dialog.setLocation(p2.x, p2.y + dim3.height
									- dim2.height);
						} else {
							dialog.setLocation(p2.x, yd);
						}
					} else if (xd > p2.x + dim3.width - dim2.width) {
						if (yd > p2.y + dim3.height - dim2.height) {
							dialog.setLocation(p2.x + dim3.width
									- dim2.width, p2.y + dim3.height
									- dim2.height);
						} else {
							dialog.setLocation(p2.x + dim3.width
									- dim2.width, yd);
						}
					} else if (yd > p2.y + dim3.height - dim2.height) {
						dialog.setLocation(xd, p2.y + dim3.height
								- dim2.height);
					} else {
						dialog.setLocation(xd, yd);
					}

					dialog.setVisible(true);

					String id = dialog.getInstrumentId();

					dialog.onClose();

					// A chosen instrument id wins; otherwise the typed text is resolved as a
					// symbol.
					if (id != null) {

						addItem(id);

					} else {
						String text = dialog.getText();
						updateBySymbol(text);
					}
					tBook.getFont();
				}
			}
		};
		
		
		
		this.focusListener = new FocusAdapter() {

			public void focusGained(FocusEvent e) {
				// Focus given to the window is passed straight to the book table.
				tBook.requestFocusInWindow();
			}
		};

	}
	
	/**
	 * Blank text does nothing; an unknown symbol warns with CODE5_WARNING, the instrument already
	 * shown is skipped, and a service field (17) that is null or "I" warns with CODE4_WARNING.
	 */
	private void updateBySymbol(String text) {
		if(text==null || text.trim().length() == 0) return;
		text = text.trim();
	
		String instId = application.getStockAnagManager()
				.getInstrumentIdFromSymbol(text);
		if (instId != null) {
			if (stockInstrumentId == null
					|| (!instId.equals(stockInstrumentId))) {
				DataI an = application
						.getStockAnagManager()
						.getRowAnagFromInstrumentId(
								instId);

				String service = (String)an.getFieldValue(17);
				if (service==null || service.equalsIgnoreCase("I")) {
					application
							.showMessageDialog(application
									.getResourceStringParameter(
											"CODE4_WARNING", text));

				} else {
					addItem(instId);
				}
			}
		} else {
			application
					.showMessageDialog(application
							.getResourceStringParameter(
									"CODE5_WARNING", text ));
		}
	}

	/**
	 * Builds ROW_NUM blank rows with a zero price and resets every entry of pricesNum to zero, so
	 * pricesNum must hold at least ROW_NUM entries.
	 */
	public UpdatableTableData getEmptyData() {
		ArrayData [] array = new ArrayData [ROW_NUM];
		for(int i=0 ; i<ROW_NUM; i++) {
			array[i] = new ArrayData(20,new Object[9]);
		}
		UpdatableTableData data = new UpdatableTableData(20,array);
		for (int i = 0; i < data.getRowCount(); i++) {   
			pricesNum[i]= new BigDecimal("0");
			String p = decimalMinDigitFormat.format(0L);
			// Field 2 stores the price as formatted text; the click handlers read it back from
			// there.
			data.setRowDataField(i, 2, p);	
		}
		return data;
	}
	
	
}
