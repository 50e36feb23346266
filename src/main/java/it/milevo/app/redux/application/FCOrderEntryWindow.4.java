package it.milevo.app.redux.application;
import it.milevo.app.redux.application.action.DeatchOrdersStrategyWindow;
import it.milevo.app.redux.application.action.DetachInternalWindowAction;
import it.milevo.app.redux.application.bean.StockTrading;
import it.milevo.app.redux.application.constant.QTConstant;
import it.milevo.app.redux.application.manager.StockAnagManager;
import it.milevo.app.redux.awt.ListTooltip;
import it.milevo.app.redux.awt.NumberField;
import it.milevo.app.redux.awt.RoundComboBox;
import it.milevo.app.redux.awt.RoundTextField;
import it.milevo.app.redux.awt.SpinNumberField;
import it.milevo.app.redux.awt.ui.RoundButtonUI;
import it.milevo.app.redux.data.DataI;
import it.milevo.app.redux.misc.ClientLuceneSearcher;
import it.milevo.app.redux.util.DynamicTickDecoder;
import it.milevo.app.redux.util.HotKeyI;
import it.milevo.app.redux.util.LastRequestConsumer;
import it.milevo.app.redux.util.LuceneSearchWorker;
import it.milevo.app.redux.util.OrderEntry;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JTextField;
import javax.swing.plaf.basic.BasicComboBoxEditor;

/**
 * Internal window that builds the order entry controls on demand by component name. It handles
 * buy, sell, close-position, freeze, cancel-all and conditional orders for a single instrument.
 */
public class FCOrderEntryWindow extends InternalWindowDropTarget implements OrderEntry, HotKeyI {

	/**
	 * May be null. The price and quantity combos then fall back to a placeholder or an empty
	 * parameter list.
	 */
	protected StockTrading stockTrading;

	protected Color confFgColor;
	protected Font df;
	protected JButton btnCloseEoc, btnFrzBtn, btnCloseLdp, btnBuy, btnSell, btnCanc,
			btnCond, btnSearch;
	protected JComboBox priceCombo, accountCombo;
	protected RoundComboBox tickCombo;
	protected JComboBox quantityCombo;
	protected JTextField visQtyFieldRender;
	protected NumberField priceField, quantityField;
	protected SpinNumberField snfPrice, snfQuantity;
	protected JTextField symbolField;
	protected ListTooltip listTooltip;
	protected LastRequestConsumer consumer;
	protected ClientLuceneSearcher searcher;
	protected DynamicTickDecoder dynamicTickDecoder;
	protected DataI anag;
	protected String stockInstrumentId;

	/**
	 * Crea e imposta le componenti della FC order entry
	 */
	protected JComponent createOEComponents(String compName) {
		// The buttons and the tick combo are built once and reused on later calls. The price,
		// quantity and symbol fields and the price and quantity combos are rebuilt on every call,
		// replacing the previous instances. An unknown name returns null.
		JComponent comp = null;

		if (compName.equals("BuyBtn")) {
			if (btnBuy == null) {
				Font bold = new Font(df.getName(), Font.BOLD, df.getSize());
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
				btnBuy.setPreferredSize(new Dimension(32, 17));
				btnBuy.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						trade(true);
					}
				});
			}
			comp = btnBuy;
		}
		else
		if (compName.equals("SellBtn")) {
			if (btnSell == null) {
				Font bold = new Font(df.getName(), Font.BOLD, df.getSize());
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
				btnSell.setPreferredSize(new Dimension(32, 17));
				btnSell.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						trade(false);
					}
				});
			}
			comp = btnSell;
		}
		else
		if (compName.equals("CamBtn")) {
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
		else
		if (compName.equals("FrzBtn")) {
			if (btnFrzBtn == null) {
				Font bold = new Font(df.getName(), Font.BOLD, df.getSize());
				btnFrzBtn = new JButton(application.getResourceString("FreezeShort"));
				btnFrzBtn.setMargin(new Insets(0, 0, 0, 0));
				btnFrzBtn.setBackground(Color.darkGray);
				btnFrzBtn.setForeground(confFgColor);
				btnFrzBtn.setFont(bold);
				btnFrzBtn.setOpaque(true);
				RoundButtonUI ui = (RoundButtonUI) RoundButtonUI.createUI(btnFrzBtn);
				ui.setOutBorderColor(QTConstant.TRASPARENCY);
				ui.setMidleColor(Color.white);
				btnFrzBtn.setUI(ui);
				btnFrzBtn.setBorder(BorderFactory.createEmptyBorder());
				btnFrzBtn.setPreferredSize(new Dimension(32, 17));
				btnFrzBtn.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						freezeBook();
					}
				});
				btnFrzBtn.setToolTipText(application.getResourceString("FRZBTN_TOOLTIP"));
			}
			comp = btnFrzBtn;
		}
		else
		if (compName.equals("CapBtn")) {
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
						Number priceNum = priceField.getNumber();
						// Closing at a price needs a non-null, non-zero price. Otherwise a format
						// warning names the field, using the name set when the price field is
						// built.
						if (priceNum == null || priceNum.doubleValue() == 0) {
							String text = application.getResourceStringParameter("BAD_FORMAT_WARNING", priceField.getName());
							application.showMessageDialog(text);
						} else {
							closePosition(true);
						}
					}
				});
				btnCloseLdp.setToolTipText(application.getResourceString("CAP_LABEL"));
			}
			comp = btnCloseLdp;
		}
		else
		if (compName.equals("CancBtn")) {
			if (btnCanc == null) {
				btnCanc = new JButton();
				btnCanc.setIcon(application.getImage("revocaOrdiniSmall"));
				btnCanc.setMargin(new Insets(0, 0, 0, 0));
				btnCanc.setOpaque(false);
				btnCanc.setBorder(BorderFactory.createEmptyBorder());
				btnCanc.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						deleteAllOrders();
					}
				});
				btnCanc.setToolTipText(application.getResourceString("DELETE_ORDERS_LABEL"));
			}
			comp = btnCanc;
		}
		else
		if (compName.equals("CondBtn")) {
			if (btnCond == null) {
				btnCond = new JButton();
				btnCond.setIcon(application.getImage("stoploss"));
				btnCond.setMargin(new Insets(0, 0, 0, 0));
				btnCond.setBackground(QTConstant.TRASPARENCY);
				btnCond.setBorder(BorderFactory.createEmptyBorder());
				btnCond.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						Number prc = getLastPrice();

						// The conditional order window is seeded with this instrument and the last
						// price, which may be null.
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
		else
		if (compName.equals("SearchBtn")) {
			if (btnSearch == null) {
				btnSearch = new JButton();
				btnSearch.setIcon(application.getImage("lenteSmall"));
				btnSearch.setMargin(new Insets(0, 0, 0, 0));
				btnSearch.setBackground(QTConstant.TRASPARENCY);
				btnSearch.setBorder(BorderFactory.createEmptyBorder());
				DetachInternalWindowAction a = new DetachInternalWindowAction("cerca", application, SearchTabsWindow.class, null);
				a.setConstructorParameters(new Object[] {application});
				btnSearch.addActionListener(a);
				btnSearch.setToolTipText(application.getResourceString("cercaLabel"));
			}
			comp = btnSearch;
		}
		else
		if (compName.equals("PzoField")) {
			// Without anag the spinner steps by 1.0. Otherwise the tick comes from field 9 of
			// anag.
			Number tick = (anag == null) ? new Double(1.0) : (Number) anag.getFieldValue(9);
			priceField = createNumberField(6);
			priceField.setName(application.getResourceString("LONG_PZO_LABEL"));
			snfPrice = new FcBookSpinNumberField(priceField, tick, dynamicTickDecoder, Color.lightGray, application.getResourceString("LOWER_PZO_LABEL"));
			// The price must be greater than 0 but may be left empty. The placeholder label is
			// shown until a price is entered.
			priceField.setMinimumNumber(new Double(0.0));
			priceField.setAllowMinimumNumber(false);
			priceField.setAllowEmpty(true);
			priceField.setFont(df);
			priceField.setBorder(BorderFactory.createEtchedBorder(1));
			priceField.setText(application.getResourceString("LOWER_PZO_LABEL"));
			Dimension dim = priceField.getPreferredSize();
			priceField.setPreferredSize(new Dimension(dim.width, 17));
			comp = snfPrice;
		}
		else
		if (compName.equals("QtyField")) {
			quantityField = createIntegerField(6);
			quantityField.setName(application.getResourceString("LONG_QTA_LABEL"));
			// The quantity must be greater than 0 and may not be empty.
			quantityField.setMinimumNumber(new Double(0.0));
			quantityField.setAllowMinimumNumber(false);
			quantityField.setAllowEmpty(false);
			quantityField.setBorder(BorderFactory.createEtchedBorder(1));
			quantityField.setFont(df);
			Dimension dim = quantityField.getPreferredSize();
			quantityField.setPreferredSize(new Dimension(dim.width, 17));

			Number added = application.getUserSetup().getAddedQuantityFromAnag(anag);
			// When quantityField is updateable, the arrows do not step the quantity. They copy the
			// last price into priceField and recompute the quantity from it, and do nothing when
			// there is no last price. Otherwise they step by the added quantity from the user
			// setup.
			snfQuantity = new SpinNumberField(quantityField, added, Color.lightGray, 4, QTConstant.TRASPARENCY) {
				protected void downPressed() {
					if(quantityField.isUpdateable()) {
						Number prc = getLastPrice();
						if(prc != null) {
							priceField.setNumber(prc);
							updateQuantityField(prc);
						}
					}
					else {
						super.downPressed();
					}
				}
				protected void upPressed() {
					if(quantityField.isUpdateable()) {
						Number prc = getLastPrice();
						if(prc != null) {
							priceField.setNumber(prc);
							updateQuantityField(prc);
						}
					}
					else {
						super.upPressed();
					}
				}
			};
			Number def = application.getUserSetup().getDefultQuantityFromAnag(anag);
			// A default quantity of 0 marks the field updateable, which switches the spinner
			// arrows into the price-driven mode above.
			if(def != null && def.intValue() == 0) {
				quantityField.setUpdateable(true);
			}
			quantityField.setNumber(def);
			// A null default leaves the field empty, so the placeholder label is shown instead.
			if(quantityField.isEmpty())
				quantityField.setText(application.getResourceString("LOWER_QTA_LABEL"));

			comp = snfQuantity;
		}
		else
		if (compName.equals("SymbField")) {
			symbolField = new RoundTextField("", 6, QTConstant.TRASPARENCY);
			symbolField.setFont(df);
			Dimension dim = symbolField.getPreferredSize();
			symbolField.setPreferredSize(new Dimension(dim.width, 17));
			// With anag the field shows field 1 of anag. Otherwise it shows the symbol placeholder
			// label.
			if (anag != null) {
				symbolField.setText((String)anag.getFieldValue(1));
			} else {
				symbolField.setText(application.getResourceString("SYMBOL_LABEL"));
			}
			symbolField.setBorder(null);
			symbolField.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					doSearchSymbol(e);
				}
			});
			comp = symbolField;

			if (application.getUserSetup().isLuceneSearchIsSelected() && application.getStockAnagManager().isOptSearchActive()) {
				int luceneSearchLevel = application.getStockAnagManager().getLuceneSearchLevel();
				// This branch can run again when the symbol field is rebuilt, so the previous
				// tooltip is closed before it is replaced.
				if (listTooltip != null) { listTooltip.close(); }
				listTooltip = new ListTooltip(application.getExternalFrame(), application, symbolField);
				listTooltip.setInternalFrame(this);
				consumer = new LastRequestConsumer(new LuceneSearchWorker(application, listTooltip));
				// The consumer thread is started even when the client searcher below handles the
				// queries. Each rebuild starts another thread.
				new Thread(consumer).start();
				if (luceneSearchLevel == StockAnagManager.LUCENE_CLIENT_SEARCH) {
					searcher = new ClientLuceneSearcher(listTooltip, application.getStockAnagManager().getIndexPath(), "instrumentid", application.getUserManager().getLocalMarkets(), application.getUserManager().getBlockedMarkets(), application.getUserSetup());
				}
				symbolField.addKeyListener(new KeyAdapter(){
					public void keyPressed(KeyEvent e) {
						if (!listTooltip.isVisible() && application.getUserSetup().isLuceneSearchIsSelected()) {
							listTooltip.updateToolTip(0,0);
							listTooltip.setVisible(true);
						}
					}
					public void keyReleased(KeyEvent e) {
						// Blank text hides the suggestions. Up and down move the selection instead
						// of starting a new search.
						if (symbolField.getText() == null || symbolField.getText().trim().length() == 0) {
							if (listTooltip.isVisible()) { listTooltip.setVisible(false); }
						} else {
							if (e.getKeyCode() == KeyEvent.VK_DOWN) {
								listTooltip.selectionDown();
							} else if (e.getKeyCode() == KeyEvent.VK_UP) {
								listTooltip.selectionUp();
							} else if (application.getUserSetup().isLuceneSearchIsSelected()) {
								// At the client search level, queries go to the local
								// ClientLuceneSearcher. Otherwise they are queued on the consumer.
								if (searcher != null) {
									searcher.optimazeSearch(symbolField.getText());
								} else {
									consumer.add(new String[] { symbolField.getText(), "instrumentid"});
								}
							}
						}
					}
				});
			}

		}
		else
		if (compName.equals("PzoCombo")) {

			// Without stockTrading the combo holds a single "none" item. Labels are looked up as
			// "SMALL_" plus the parameter code, falling back to the raw code.
			String[] param = (stockTrading == null) ? new String[] {"none"} : stockTrading.getPriceParameters();
			String defaultString = application.getResourceString("SMALL_LDP");
			priceCombo = new RoundComboBox(QTConstant.TRASPARENCY);
			priceCombo.setFont(df);
			priceCombo.setBorder(BorderFactory.createEtchedBorder(1));

			for (int i=0; i<param.length; i++) {
				String s = application.getResourceString("SMALL_"+param[i]);
				priceCombo.addItem( (s != null) ? s : param[i]);
			}
			// This combo is not editable, so if the default label is not among the items the
			// selection stays unchanged.
			priceCombo.setSelectedItem(defaultString);
			ActionListener priceComboListener = new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					if (stockTrading != null) {
						// The selected index is used directly as an index into
						// getPriceParameters(). The combo items must keep the same order as that
						// array, one item per parameter.
						String priceParam = stockTrading.getPriceParameters()[priceCombo.getSelectedIndex()];
						if (priceField != null && priceParam != null) {
							// For the ECO and MTL parameters, any price already typed is cleared.
							if (priceParam.equals("ECO") || priceParam.equals("MTL")) {
								priceField.setText("");
							}
						}
					}
				}
			};
			priceCombo.addActionListener(priceComboListener);
			priceCombo.setToolTipText(application.getResourceString("PRAMETERS_LABEL")+" "+application.getResourceString("LONG_PZO_LABEL"));
			Dimension dim = priceCombo.getPreferredSize();
			priceCombo.setPreferredSize(new Dimension(dim.width, 17));
			comp = priceCombo;
		}
		else
		if (compName.equals("AccountCombo")) {
			// accountCombo is returned as it is and is not built here.
			comp = accountCombo;
		}
		else
		if (compName.equals("Ticks")) {
			if (tickCombo == null) {
				tickCombo = new RoundComboBox(ticksDesc, QTConstant.TRASPARENCY);
				tickCombo.setFont(df);
				tickCombo.setPreferredSize(new Dimension(tickCombo.getPreferredSize().width+3, 17));
				tickCombo.setMaximumSize(new Dimension(50, 17));
				tickCombo.setSelectedItem("0 tick");
				tickCombo.setToolTipText(application.getResourceString("BAR_Ticks"));
			}
			comp = tickCombo;
		}
		else
		if (compName.equals("QtyCombo")) {

			// Item 0 is always "none", followed by one item per quantity parameter. The
			// visualizedQtyActionListener relies on this offset of one.
			String[] param = (stockTrading == null) ? new String[] {} : stockTrading.getQuantityParameters();
			quantityCombo = new RoundComboBox(QTConstant.TRASPARENCY);
			quantityCombo.setFont(df);
			quantityCombo.setMaximumSize(new Dimension(60, 17));
			quantityCombo.setPreferredSize(new Dimension(60, 17));

			// The custom editor is set before getEditorComponent(), so visQtyFieldRender is that
			// editor's RoundTextField.
			quantityCombo.setEditor(new MyBasicComboBoxEditor());

			// render
			visQtyFieldRender = (JTextField) quantityCombo.getEditor().getEditorComponent();
			visQtyFieldRender.setEditable(false);
			visQtyFieldRender.getCaret().setVisible(false);
			visQtyFieldRender.setBackground(Color.white);

			quantityCombo.addItem("none");

			visQtyFieldRender.addFocusListener(new FocusAdapter(){
				public void focusLost(FocusEvent e) {
					String str = visQtyFieldRender.getText();
					// The text is reformatted only while the editor is editable and not blank. It
					// is parsed and re-formatted with the application number format, and text that
					// fails to parse is kept as typed.
					if(visQtyFieldRender.isEditable() && str != null && str.trim().length() != 0) {
						String num = null;
						try {
							Number n = application.getNumberFormat().parse(str);
							num = application.getNumberFormat().format(n);
						}
						catch (Exception ex) {
							num = str;
						}
						visQtyFieldRender.setText(num);
					}
				}
				public void focusGain(FocusEvent e){
					System.out.println(" render focusGain ");
				}
			});

			for (int i=0; i<param.length; i++) {
				String s = application.getResourceString(param[i]);
				quantityCombo.addItem( (s != null) ? s : param[i]);
			}
			quantityCombo.setSelectedItem("none");
			// The combo is editable, but its text field stays read-only until the VIS parameter is
			// selected.
			quantityCombo.setEditable(true);

			// The listener is built only once and shared by every combo this method creates. It
			// reads the quantityCombo field, so it always acts on the most recently built combo.
			if (visualizedQtyActionListener == null) {
				visualizedQtyActionListener = new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						int index = quantityCombo.getSelectedIndex();
						String[] qtaParams = (stockTrading == null) ? null : stockTrading.getQuantityParameters();
						JTextField render = (JTextField) quantityCombo.getEditor().getEditorComponent();

						// item 0 is "none", so item i maps to quantity parameter i-1
						if(index > 0 && qtaParams != null && qtaParams.length >= index) {
							String param = stockTrading.getQuantityParameters()[index-1];
							if (param != null && param.equals("VIS")) {
								render.getCaret().setVisible(true);
								render.setEditable(true);
								render.requestFocus();
								render.selectAll();
							}
							else {
								render.setEditable(false);
								render.setBackground(Color.white);
								render.getCaret().setVisible(false);
							}
						}
						else
						if(index != -1) {
							render.setEditable(false);
							render.setBackground(Color.white);
							render.getCaret().setVisible(false);
						}
					}
				};
			}
			quantityCombo.addActionListener(visualizedQtyActionListener);

			comp = quantityCombo;
		}

		return comp;
	}

	/**
	 * Created lazily and reused across rebuilds of quantityCombo.
	 */
	protected ActionListener visualizedQtyActionListener;



	/**
	 * Combo editor that shows the visible quantity in place of the VIS label.
	 */
	public class MyBasicComboBoxEditor extends BasicComboBoxEditor {

		String t = null;

		public MyBasicComboBoxEditor() {
			super();
			// Replaces the default editor field with a RoundTextField that is not rounded on the
			// right.
			editor = new RoundTextField("", 5, bgColor);
			((RoundTextField)editor).setRoundRight(false);
			t = application.getResourceString("VIS");
		}

		/**
		 * A null item, or the label of the "VIS" resource, is shown as the user's visible quantity
		 * for row 0 of stockInfoData. Selecting VIS therefore shows a number the user can then
		 * edit. Any other item shows its own text.
		 */
		public void setItem(Object anObject) {
			if(anObject != null && !anObject.equals(t)) {
				editor.setText(anObject.toString());
			}
			else {
				editor.setText(String.valueOf(application.getUserSetup().getVisQuantity(stockInfoData.getRowData(0))));
			}
		};

		public void focusLost(FocusEvent e) {
		}
	};

}
