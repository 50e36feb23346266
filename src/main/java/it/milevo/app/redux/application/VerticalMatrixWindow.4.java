package it.milevo.app.redux.application;
import it.milevo.app.redux.application.action.DeatchOrdersStrategyWindow;
import it.milevo.app.redux.application.action.DetachInternalWindowAction;
import it.milevo.app.redux.application.bean.StockTrading;
import it.milevo.app.redux.application.constant.QTConstant;
import it.milevo.app.redux.application.manager.StockAnagManager;
import it.milevo.app.redux.awt.ListTooltip;
import it.milevo.app.redux.awt.NumberField;
import it.milevo.app.redux.awt.RoundComboBox;
import it.milevo.app.redux.awt.RoundNumberFieldSpecialized;
import it.milevo.app.redux.awt.RoundTextField;
import it.milevo.app.redux.awt.SpinNumberField;
import it.milevo.app.redux.awt.ui.RoundButtonUI;
import it.milevo.app.redux.data.DataI;
import it.milevo.app.redux.misc.ClientLuceneSearcher;
import it.milevo.app.redux.util.HotKeyI;
import it.milevo.app.redux.util.LastRequestConsumer;
import it.milevo.app.redux.util.LuceneSearchWorker;
import it.milevo.app.redux.util.VerticalOEntry;
import it.milevo.util.logging.LoggingService;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.concurrent.ExecutionException;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;

public class VerticalMatrixWindow extends InternalWindowDropTarget implements VerticalOEntry, HotKeyI {

	protected DataI anag;

	protected String stockInstrumentId = null;

	protected String stockSymbol = null;

	protected JButton btnCloseEoc;

	protected JButton btnCloseLdp;

	protected JButton btnBuy;

	protected JButton btnSell;

	protected JButton btnCanc;

	protected JButton btnCond;

	protected JButton btnSearch;

	protected RoundComboBox priceCombo;

	protected RoundComboBox  accountCombo;

	protected RoundComboBox priceField;

	protected NumberField quantityField;

	protected SpinNumberField snfQuantity;

	protected RoundTextField symbolField;

	protected ListTooltip listTooltip;

	protected LastRequestConsumer consumer;

	protected ClientLuceneSearcher searcher;

	protected StockTrading stockTrading;

	protected Color confFgColor;

	protected Font df;

	/**
	 * Buttons are built once and the same instance is returned on later calls, while the price,
	 * quantity, symbol and price-parameter fields are rebuilt on every call and replace the stored
	 * field. An unknown name returns null, and a null name throws.
	 */
	protected JComponent createOEComponents(String compName) {
		JComponent comp = null;

		if (compName.equals("BuyBtn")) {

			if (btnBuy == null) {
				Font bold = new Font("Sans Serif", Font.BOLD, df.getSize());
				btnBuy = new JButton(application.getResourceString("ACQ"));
				btnBuy.setMargin(new Insets(0, 0, 0, 0));
				btnBuy.setBackground(Color.decode(application.getGraphicString("ColorBuyButton")));
				btnBuy.setForeground(Color.white);
				btnBuy.setFont(bold);
				btnBuy.setOpaque(true);

				RoundButtonUI ui = (RoundButtonUI) RoundButtonUI.createUI(btnBuy);
				ui.setOutBorderColor(QTConstant.TRASPARENCY);
				ui.setMidleColor(Color.decode(application.getGraphicString("ColorMiddleBuyButton")));
				btnBuy.setUI(ui);

				btnBuy.setBorder(BorderFactory.createEmptyBorder());
				btnBuy.setPreferredSize(new Dimension(32, 18));
				btnBuy.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						trade(true);
					}
				});
			}
			comp = btnBuy; 
		}

		else if (compName.equals("SellBtn")) {
			if (btnSell == null) {
				Font bold = new Font("Sans Serif", Font.BOLD, df.getSize());

				btnSell = new JButton(application.getResourceString("VEN"));
				btnSell.setMargin(new Insets(0, 0, 0, 0));
				btnSell.setBackground(Color.decode(application.getGraphicString("ColorSellButton")));
				btnSell.setForeground(Color.white);
				btnSell.setFont(bold);
				btnSell.setOpaque(true);

				RoundButtonUI ui = (RoundButtonUI) RoundButtonUI.createUI(btnSell);
				ui.setOutBorderColor(QTConstant.TRASPARENCY);
				ui.setMidleColor(Color.decode(application.getGraphicString("ColorMiddleSellButton")));
				btnSell.setUI(ui);

				btnSell.setBorder(BorderFactory.createEmptyBorder());
				btnSell.setPreferredSize(new Dimension(32, 18));
				btnSell.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						trade(false);
					}
				});
			}
			comp = btnSell;
		} 

		else if (compName.equals("CamBtn")) {
			if (btnCloseEoc == null) {
				Font bold = new Font(df.getName(), Font.BOLD, df.getSize());

				btnCloseEoc = new JButton(application.getResourceString("CAM"));
				btnCloseEoc.setMargin(new Insets(0, 0, 0, 0));
				btnCloseEoc.setBackground(Color.darkGray);
				btnCloseEoc.setForeground(confFgColor);
				btnCloseEoc.setFont(bold);
				btnCloseEoc.setOpaque(true);

				RoundButtonUI ui = (RoundButtonUI) RoundButtonUI.createUI(btnCloseEoc);
				ui.setOutBorderColor(QTConstant.TRASPARENCY);
				ui.setMidleColor(Color.white);
				btnCloseEoc.setUI(ui);

				btnCloseEoc.setBorder(BorderFactory.createEmptyBorder());
				btnCloseEoc.setPreferredSize(new Dimension(32, 17));
				btnCloseEoc.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						closePosition(false);
					}
				});
				btnCloseEoc.setToolTipText(application.getResourceString("CAM_LABEL"));
			}
			comp = btnCloseEoc;
		} 

		else if (compName.equals("CapBtn")) {
			if (btnCloseLdp == null) {
				Font bold = new Font(df.getName(), Font.BOLD, df.getSize());
				btnCloseLdp = new JButton(application.getResourceString("CAP"));
				btnCloseLdp.setMargin(new Insets(0, 0, 0, 0));
				btnCloseLdp.setBackground(Color.darkGray);
				btnCloseLdp.setForeground(confFgColor);
				btnCloseLdp.setFont(bold);
				btnCloseLdp.setOpaque(true);

				RoundButtonUI ui = (RoundButtonUI) RoundButtonUI.createUI(btnCloseLdp);
				ui.setOutBorderColor(QTConstant.TRASPARENCY);
				ui.setMidleColor(Color.white);
				btnCloseLdp.setUI(ui);

				btnCloseLdp.setBorder(BorderFactory.createEmptyBorder());
				btnCloseLdp.setPreferredSize(new Dimension(32, 17));
				btnCloseLdp.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						closePosition(true);
					}
				});
				btnCloseLdp.setToolTipText(application.getResourceString("CAP_LABEL"));
			}
			comp = btnCloseLdp;
		} 

		else if (compName.equals("CancBtn")) {

			if (btnCanc == null) {
				btnCanc = new JButton();
				btnCanc.setIcon(application.getImage("revocaOrdiniSmall"));
				btnCanc.setMargin(new Insets(0, 0, 0, 0));
				btnCanc.setOpaque(false);
				btnCanc.setBorder(BorderFactory.createEmptyBorder());
				btnCanc.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						deleteAllOrders(null);
					}
				});
				btnCanc.setToolTipText(application.getResourceString("DELETE_ORDERS_LABEL"));
			}
			comp = btnCanc;
		} 

		else if (compName.equals("CondBtn")) {
			if (btnCond == null) {
				btnCond = new JButton();
				btnCond.setIcon(application.getImage("stoploss"));
				btnCond.setMargin(new Insets(0, 0, 0, 0));
				btnCond.setBackground(QTConstant.TRASPARENCY);
				btnCond.setBorder(BorderFactory.createEmptyBorder());
				btnCond.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						// The price is read when the button is clicked, not when it is built.
						Number prc = getLastPrice();
						DeatchOrdersStrategyWindow a = new DeatchOrdersStrategyWindow("conditional", application);
						a.setInstrumentId(stockInstrumentId);
						a.setPrice(prc);
						a.actionPerformed(e);
					}
				});
				btnCond.setToolTipText(application.getResourceString("conditionalLabel"));
			}
			comp = btnCond;
		} 
		
		else if (compName.equals("SearchBtn")) {
			if (btnSearch == null) {
				btnSearch = new JButton();
				btnSearch.setIcon(application.getImage("lenteSmall"));
				btnSearch.setMargin(new Insets(0, 0, 0, 0));
				btnSearch.setBackground(QTConstant.TRASPARENCY);
				btnSearch.setBorder(BorderFactory.createEmptyBorder());
				DetachInternalWindowAction a = 
					new DetachInternalWindowAction("cerca",application,SearchTabsWindow.class, new Class [] {Application.class});
				// These arguments must match the Class array passed to the action above.
				a.setConstructorParameters(new Object[] {application});
				btnSearch.addActionListener(a);
				btnSearch.setToolTipText(application.getResourceString("cercaLabel"));
			}
			comp = btnSearch;
		}

		else if (compName.equals("PzoField")) {
			priceField = new RoundComboBox(ticksDesc, QTConstant.TRASPARENCY);
			priceField.setFont(df);
			priceField.setPreferredSize(new Dimension(priceField.getPreferredSize().width + 3, 17));
			priceField.setMaximumSize(new Dimension(50, 17));
			priceField.setSelectedItem("0 tick");
			priceField.setToolTipText(application.getResourceString("BAR_PzoField"));
			comp = priceField;
		}

		else if (compName.equals("QtyField")) {
			quantityField = createIntegerField(6);
			quantityField.setName(application.getResourceString("LONG_QTA_LABEL"));
			quantityField.setMinimumNumber(new Double(0));
			// Zero is set as the minimum but excluded, so a valid quantity must be greater than
			// zero.
			quantityField.setAllowMinimumNumber(false);
			quantityField.setAllowEmpty(false);

			// Only a default that is exactly zero as an int makes the field updateable, so a price
			// can fill it in later through updateQuantityField.
			Number def = application.getUserSetup().getDefultQuantityFromAnag(anag);
			if (def != null && def.intValue() == 0)
				quantityField.setUpdateable(true);

			quantityField.setNumber(def);

			// With no default the field stays empty and shows the lower-case label as placeholder
			// text.
			if (quantityField.isEmpty())
				quantityField.setText(application.getResourceString("LOWER_QTA_LABEL"));

			quantityField.setPreferredSize(new Dimension(20, 17));
			quantityField.setMaximumSize(new Dimension(50, 17));
			quantityField.setFont(df);

			Number added = application.getUserSetup().getAddedQuantityFromAnag(anag);
			snfQuantity = new SpinNumberField(quantityField,added,Color.lightGray,4,QTConstant.TRASPARENCY);
			comp = snfQuantity;
		}

		else if (compName.equals("SymbField")) {
			symbolField = new RoundTextField("", 6, QTConstant.TRASPARENCY);
			symbolField.setFont(df);

			if (anag != null)
				symbolField.setText((String) anag.getFieldValue(1));
			else
				symbolField.setText(application.getResourceString("SYMBOL_LABEL"));

			symbolField.setPreferredSize(new Dimension(symbolField.getPreferredSize().width, 17));
			symbolField.setMaximumSize(new Dimension(50, 17));

			symbolField.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					doSearchSymbol (e) ;					
				}
			});

			comp = symbolField;

			if (application.getUserSetup().isLuceneSearchIsSelected() && application.getStockAnagManager().isOptSearchActive()) {

				int luceneSearchLevel = application.getStockAnagManager().getLuceneSearchLevel();

				// Any popup from an earlier build is closed before it is replaced, so it does not
				// stay attached to a discarded field.
				if (listTooltip != null)
					listTooltip.close();

				listTooltip = new ListTooltip(application.getExternalFrame(),application, symbolField);
				listTooltip.setInternalFrame(this);

				// Every rebuild starts a new consumer thread.
				consumer = new LastRequestConsumer(new LuceneSearchWorker(application, listTooltip));
				new Thread (consumer).start();

				// With client-side search, keystrokes go to the local searcher. Otherwise they are
				// queued to the consumer.
				if (luceneSearchLevel==StockAnagManager.LUCENE_CLIENT_SEARCH) {
					searcher = new ClientLuceneSearcher (
							listTooltip, application.getStockAnagManager ().getIndexPath (),"instrumentid", application.getUserManager ().getLocalMarkets (),
							application.getUserManager ().getBlockedMarkets (), application.getUserSetup ());
				}

				symbolField.addKeyListener(new KeyAdapter() {
					public void keyPressed(KeyEvent e) {
						if (listTooltip.isVisible() == false && application.getUserSetup().isLuceneSearchIsSelected()) {
							listTooltip.updateToolTip(0, 0);
							listTooltip.setVisible(true);
						}
					}

					public void keyReleased(KeyEvent e) {
						// Clearing the text hides the suggestions instead of searching on an empty
						// string.
						if (symbolField.getText() == null || symbolField.getText().trim().length() == 0) {
							if (listTooltip.isVisible() && application.getUserSetup().isLuceneSearchIsSelected())
								listTooltip.setVisible(false);
						} 

						else {
							// Arrow keys only move the highlighted suggestion and never start a
							// new search.
							if (e.getKeyCode() == KeyEvent.VK_DOWN) {
								listTooltip.selectionDown();
							}
							else if (e.getKeyCode() == KeyEvent.VK_UP) {
								listTooltip.selectionUp();
							}
							else if (application.getUserSetup().isLuceneSearchIsSelected()) {
								if (searcher!=null) {
									searcher.optimazeSearch(symbolField.getText());
								}
								else {
									consumer.add(new String[] { symbolField.getText(), "instrumentid" });
								}
							}
						}
					}
				});
			}
		}

		else if (compName.equals("PzoCombo")) {
			// With no trading bean the combo holds a single "none" entry, and the listener below
			// does nothing.
			String[] param = (stockTrading == null) ? new String[] { "none" } : stockTrading.getPriceParameters();
			String defaultString = application.getResourceString("SMALL_LDP");

			priceCombo = new RoundComboBox(QTConstant.TRASPARENCY);
			priceCombo.setFont(df);

			for (int i = 0; i < param.length; ++i) {
				// Falls back to the raw parameter code when no "SMALL_" resource exists for it.
				String s = application.getResourceString("SMALL_" + param[i]);
				priceCombo.addItem((s != null) ? s : param[i]);
			}

			priceCombo.setPreferredSize(new Dimension(priceCombo.getPreferredSize().width + 3, 17));
			priceCombo.setMaximumSize(new Dimension(50, 17));
			priceCombo.setSelectedItem(defaultString);

			ActionListener priceComboListener = new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					if (stockTrading != null) {
						// This assumes the combo items are in the same order as
						// getPriceParameters().
						String priceParam = stockTrading.getPriceParameters()[priceCombo.getSelectedIndex()];

						if (priceField != null && priceParam != null)
							if (priceParam.equals("ECO") || priceParam.equals("MTL")) {
								priceField.setEnabled(false);
								priceField.setSelectedItem("0 tick");
							}
							else
								priceField.setEnabled(true);
					}
				}
			};

			priceCombo.addActionListener(priceComboListener);
			priceCombo.setToolTipText(application.getResourceString("PRAMETERS_LABEL") + " " + application.getResourceString("LONG_PZO_LABEL"));
			comp = priceCombo;

		}

		else if (compName.equals("AccountCombo")) {
			// Never built here. It returns whatever accountCombo currently holds, which may be
			// null.
			comp = accountCombo;
		}

		return comp;
	}

	/**
	 * Resolves the typed symbol or the highlighted suggestion to an instrument and loads it,
	 * unless it is the one already shown.
	 */
	protected void doSearchSymbol(final ActionEvent e) {
		InternalWindowSwingWorker <DataI,Object> worker = new InternalWindowSwingWorker <DataI,Object> () {
			
			String instId = null;
			String symbol = null;
			
			protected void doBefore () {
				// A highlighted suggestion takes priority over the typed text. The popup is hidden
				// either way before the background lookup starts.
				if (listTooltip==null) {
					symbol = e.getActionCommand().trim();
				}
				else {
					instId = listTooltip.getSelectedDatum ();
					if (instId==null) {
						symbol = e.getActionCommand().trim();
					}
					listTooltip.setVisible(false);
				}
			}

			protected DataI doInBackground() throws Exception {
				
				if (instId==null) {
					instId = application.getStockAnagManager().getInstrumentIdFromSymbol(symbol);
				}
				
				// Returning null for the current instrument skips a pointless reload. doAfter
				// repeats this test, so it then does nothing but move focus.
				if (instId != null && (stockInstrumentId == null || !instId.equals(stockInstrumentId))) {
					return application.getStockAnagManager().getRowAnagFromInstrumentId(instId);
				}
				else {
					return null;
				}
			}
			
			protected void doAfter() {
				if (instId != null) {
					if (stockInstrumentId == null || !instId.equals(stockInstrumentId)) {
						DataI anag = null;
						String service = null;
						
						try {
							anag = get ();
							if (anag!=null) {
								// Field 17 of the row decides acceptance. A missing row, a failed
								// lookup or the value "I" all lead to the CODE4 warning below.
								service = ((String)anag.getFieldValue(17));
							}
						} 
						catch (InterruptedException e1) {
							LoggingService.getDefaultLogger().logError(this, e1);
						} 
						catch (ExecutionException e1) {
							LoggingService.getDefaultLogger().logError(this, e1);
						}
						
						if (service != null && !service.equalsIgnoreCase("I")) {
							// Taken from the action command even when the instrument came from the
							// suggestion list.
							stockSymbol = e.getActionCommand().toUpperCase();
							// The wait cursor covers only addItem, which runs on the calling
							// thread.
							VerticalMatrixWindow.this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
							addItem(instId);
							VerticalMatrixWindow.this.setCursor(Cursor.getDefaultCursor());
						} 
						else {
							application.showMessageDialog(application.getResourceStringParameter("CODE4_WARNING", e.getActionCommand())); 							
						}
					}						
				} 
				else {
					// Reached when neither a suggestion nor a symbol lookup produced an instrument
					// id.
					application.showMessageDialog(application.getResourceStringParameter("CODE5_WARNING", e.getActionCommand())); 
				}
				// Focus moves on in every outcome, including warnings.
				symbolField.transferFocus();
			}
		}; 
		
		worker.executeEhanced(this);		
	}
	
	// Number fields
	public NumberField createNumberField(int size) {
		// Decimal entry accepts both '.' and ',' as typed characters. The integer variant below
		// omits ','.
		NumberField numberField = new RoundNumberFieldSpecialized(application.getDecimal4digitFormat(), size, null, "0123456789.,",
				new NumberTransformer('p', 'b', 'a', true, true, true, false), QTConstant.TRASPARENCY,false);

		numberField.setInvalidColor(Color.lightGray);

		return numberField;
	}

	public NumberField createIntegerField(int size) {
		NumberField numberField = new RoundNumberFieldSpecialized(application.getIntegerFormat(), size, null, "0123456789.",
				new NumberTransformer('p', 'b', 'a', false, false, false, true), QTConstant.TRASPARENCY,false);

		numberField.setInvalidColor(Color.lightGray);

		return numberField;
	}
	
	/**
	 * Fills the quantity only when it is empty or zero, from the configured countervalue divided
	 * by the price, truncated toward zero. For example, countervalue 10000 at price 2.5 gives
	 * 4000, and at price 3 gives 3333. It requires anag to be set in that case.
	 */
	protected void updateQuantityField(Number price) {
		if (quantityField == null)
			return;
		
		Number q = quantityField.getNumber();

		if (q == null || q.intValue() == 0) {
			Number ctr = application.getUserSetup().getContervalue((String)anag.getFieldValue(1));
			
			// A zero or missing countervalue or a non-positive price leaves the quantity as it is,
			// so there is no division by zero.
			if (ctr != null && ctr.intValue() != 0 && price.doubleValue() > 0)
				quantityField.setNumber(new Integer((int) (ctr.intValue() / price.doubleValue())));
		}
		// Runs on every call, including the early-fill case, so later price updates never
		// overwrite the quantity again.
		quantityField.setUpdateable(false);
	}
}
