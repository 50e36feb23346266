package it.milevo.app.redux.application;
import it.milevo.app.redux.application.bean.StockTrading;
import it.milevo.app.redux.application.panel.ExternalContract;
import it.milevo.app.redux.awt.DateField;
import it.milevo.app.redux.awt.NumberField;
import it.milevo.app.redux.awt.RoundComboBox;
import it.milevo.app.redux.awt.RoundTextField;
import it.milevo.app.redux.data.TableDataI;
import it.milevo.app.redux.util.AccountI;
import it.milevo.app.redux.util.HotKeyI;
import it.milevo.app.redux.util.OrderBookI;
import it.milevo.app.redux.util.OrderEntry;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.util.Date;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.plaf.basic.BasicComboBoxEditor;

public class OrderEntryWindow extends InternalWindowDropTarget implements OrderEntry, HotKeyI, OrderBookI {
	protected Date today = new Date(System.currentTimeMillis());
	/**
	 * This is a fixed 86,400,000 ms (24 * 60 * 60 * 1000) after the construction time. Both dates
	 * are set once per window and are never refreshed.
	 */
	protected Date tomorrow = new Date(today.getTime() + 24 * 60 * 60 * 1000);

	protected Color bgColor;
	protected Font df;
	protected ExternalContract timesAndSalesPanel;
	protected JCheckBox condizCheck;
	protected TableDataI stockInfoData;
	protected StockTrading stockTrading;
	protected String stockInstrumentId;
	protected String stockSymbol;
	protected JTextField visQtyFieldRender;

	protected NumberField priceField;
	protected DateField validityField;
	protected NumberField conditionField;
	protected NumberField takeField;
	protected NumberField stopField;
	protected JComboBox priceCombo;
	protected JComboBox quantityCombo;
	protected JComboBox validityCombo;
	protected JComboBox conditionalCombo;
	protected JComboBox tahCombo;
	protected AccountI accountI;
	protected String accountsId[];
	protected String dossierType[];
	protected String lastSelectedAccount;

	protected ActionListener visualizedQtyActionListener;

	protected JLabel dispoLabel;

	protected PortafoglioUpdateListner portafoglioListner;

	protected ActionListener priceActionListener;
	protected ActionListener validityActionListener;
	protected ActionListener accountActionListener;
	protected ActionListener conditionActionListener;

	private KidUtility kidUtility = null;

	public class MyBasicComboBoxEditor extends BasicComboBoxEditor {
		String t = null;

		public MyBasicComboBoxEditor() {
			editor = new RoundTextField("", 5, bgColor);
			((RoundTextField) editor).setRoundRight(false);
			t = application.getResourceString("VIS");
		}

		/**
		 * @see javax.swing.plaf.basic.BasicComboBoxEditor#setItem(java.lang.Object)
		 */
		public void setItem(Object anObject) {
			// For a null item or the localized "VIS" label, the editor shows the user's visible
			// quantity for the instrument in row 0 instead of the label text.
			if (anObject != null && !anObject.equals(t)) {
				editor.setText(anObject.toString());
			} else {
				editor.setText(String.valueOf(application.getUserSetup().getVisQuantity(
						stockInfoData.getRowData(0))));
			}
		}

		/**
		 * ignore focus lost
		 * 
		 * @param e FocusEvent
		 */
		public void focusLost(FocusEvent e) {

		}
	}

	public class AccountCombo implements AccountI {
		RoundComboBox combo;

		/**
		 * @param desc
		 * @param bg
		 */
		public AccountCombo(String desc[], Color bg) {
			this.combo = new RoundComboBox(desc, bg);
		}

		/**
		 * @see it.milevo.app.redux.util.AccountI#setSelectedItem(java.lang.Object)
		 */
		public void setSelectedItem(Object item) {
			combo.setSelectedItem(item);
		}

		/**
		 * @see it.milevo.app.redux.util.AccountI#getSelectedItem()
		 */
		public Object getSelectedItem() {
			return combo.getSelectedItem();
		}

		/**
		 * @see it.milevo.app.redux.util.AccountI#getSelectedIndex()
		 */
		public int getSelectedIndex() {
			return combo.getSelectedIndex();
		}

		/**
		 * @see it.milevo.app.redux.util.AccountI#getItemCount()
		 */
		public int getItemCount() {
			return combo.getItemCount();
		}

		/**
		 * @see it.milevo.app.redux.util.AccountI#addItem(java.lang.Object)
		 */
		public void addItem(Object item) {
			combo.addItem(item);
		}

		/**
		 * @see it.milevo.app.redux.util.AccountI#getComponent()
		 */
		public JComponent getComponent() {
			return combo;
		}
	}

	/**
	 * Create the Combo using Stock Trading Parameters
	 */
	protected void createCombo() {
		// Without an instrument id, stockTrading keeps whatever value it already held.
		if (stockInstrumentId != null) {
			stockTrading = application.getOrderEntryManager().getStockTrading(stockInstrumentId);
		}

		// field 17: service type
		String tipoServizio = (String) (stockInfoData.getRowData(0).getFieldValue(17));

		// kidUtility is dereferenced in both branches, so it must be assigned before createCombo
		// runs.
		if (stockTrading != null && stockTrading.getKeylong() != null) {

			// field 3: ISIN code
			String isinCode = (String) stockInfoData.getRowDataField(0, 3);
			kidUtility.setIsinCode(isinCode);
			kidUtility.getKidButt().setVisible(true);
			kidUtility.setKeyLong(stockTrading.getKeylong());
			kidUtility.setKeyShort(stockTrading.getKeyshort());
			kidUtility.settingFlagDerivato(tipoServizio);
		} else {
			kidUtility.getKidButt().setVisible(false);
		}

		String param[] = stockTrading == null ? null : stockTrading.getPriceParameters();
		if (param != null) {
			String defaultString = application.getResourceString("LDP");
			priceCombo = new RoundComboBox(bgColor);
			for (int i = 0; i < param.length; i++) {
				String s = application.getResourceString(param[i]);
				priceCombo.addItem(s != null ? s : param[i]);
			}
			priceCombo.setSelectedItem(defaultString);
			/*
			 * add action listener to fix price/quantit fields
			 */
			priceActionListener = new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// This relies on the combo items being added in the same order as
					// getPriceParameters(). The labels shown are localized, so the raw code is
					// looked up by index instead of by label.
					String priceParam = stockTrading
							.getPriceParameters()[priceCombo.getSelectedIndex()];
					if (priceParam != null) {
						// the priceParam is the same for all Lang
						if (priceParam.equals("LDP")) {
							// do not change the price if already filled
							if (priceField.getNumber() == null) {
								Number price = (Number) getStockFieldValue(22);
								priceField.setNumber(price);
							}
						} else if (priceParam.equals("ECO") || priceParam.equals("MTL")) {
							// These two price codes clear the price instead of filling it.
							priceField.setText("");
						}
					}
				}
			};
			priceCombo.addActionListener(priceActionListener);
		} else {
			// With no parameters each combo holds a single blank item. All combos are forced to a
			// height of 17.
			priceCombo = new RoundComboBox(new String[]{" "}, bgColor);
		}
		priceCombo.setFont(df);
		Dimension dim = priceCombo.getPreferredSize();
		priceCombo.setPreferredSize(new Dimension(dim.width, 17));

		// quantity
		if (stockTrading == null || stockTrading.getQuantityParameters() == null) {
			quantityCombo = new RoundComboBox(new String[]{" "}, bgColor);
		} else {

			param = stockTrading.getQuantityParameters();
			quantityCombo = new RoundComboBox(bgColor);
			quantityCombo.setMaximumSize(new Dimension(80, 17));
			quantityCombo.setPreferredSize(new Dimension(80, 17));
			quantityCombo.setEditor(new MyBasicComboBoxEditor());
			// The editor installed above supplies the text field. It stays read-only with a hidden
			// caret until a "VIS" entry is chosen.
			visQtyFieldRender = (JTextField) quantityCombo.getEditor().getEditorComponent();
			visQtyFieldRender.setEditable(false);
			visQtyFieldRender.getCaret().setVisible(false);
			visQtyFieldRender.setBackground(Color.white);
			
			// "none" sits at index 0, so every quantity parameter is shifted by one. The listener
			// below maps a selected index back to getQuantityParameters()[index - 1].
			quantityCombo.addItem("none");
			visQtyFieldRender.addFocusListener(new FocusAdapter() {
				/**
				 * @see java.awt.event.FocusAdapter#focusLost(java.awt.event.FocusEvent)
				 */
				public void focusLost(FocusEvent e) {
					String str = visQtyFieldRender.getText();
					// The text is reformatted only when the field is editable and not blank. Text
					// that does not parse is put back unchanged.
					if (visQtyFieldRender.isEditable() && str != null
							&& str.trim().length() != 0) {
						String num = null;
						try {
							Number n = application.getNumberFormat().parse(str);
							num = application.getNumberFormat().format(n);
						} catch (Exception ex) {
							num = str;
						}
						visQtyFieldRender.setText(num);

					}
				}

				public void focusGain(FocusEvent e) {
					System.out.println(" render focusGain ");
				}
			});

			for (int i = 0; i < param.length; i++) {
				String s = application.getResourceString(param[i]);
				quantityCombo.addItem(s != null ? s : param[i]);
			}
			quantityCombo.setSelectedItem("none");
			// The combo must be editable so its editor text is shown. Typing is still blocked by
			// the read-only text field.
			quantityCombo.setEditable(true);
			// The listener is built once and reused for every rebuilt quantity combo.
			if (visualizedQtyActionListener == null) {
				visualizedQtyActionListener = new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						int index = quantityCombo.getSelectedIndex();
						String qta[] = stockTrading.getQuantityParameters();
						JTextField render = (JTextField) quantityCombo.getEditor()
								.getEditorComponent();
						// Index 0 ("none") and index -1 (no selection) both leave the field
						// read-only.
						if (index > 0 && qta != null && qta.length >= index - 1) {
							String param = stockTrading.getQuantityParameters()[index - 1];
							if (param != null && param.equals("VIS")) {
								render.getCaret().setVisible(true);
								render.setEditable(true);
								render.requestFocus();
								render.selectAll();
							} else {
								render.setEditable(false);
								render.setBackground(Color.white);
								render.getCaret().setVisible(false);
							}
						} else if (index != -1) {
							render.setEditable(false);
							render.setBackground(Color.white);
							render.getCaret().setVisible(false);
						}
					}
				};
			}
			quantityCombo.addActionListener(visualizedQtyActionListener);
		}
		quantityCombo.setFont(df);
		dim = quantityCombo.getPreferredSize();
		quantityCombo.setPreferredSize(new Dimension(dim.width, 17));

		// validity
		param = stockTrading == null ? null : stockTrading.getTimeParameters();
		if (param != null) {
			validityCombo = new RoundComboBox(bgColor);
			for (int i = 0; i < param.length; i++) {
				String s = application.getResourceString(param[i]);
				validityCombo.addItem(s != null ? s : param[i]);
			}
			/* add listener to fix validity/priceField values */
			validityActionListener = new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					String validityParam = stockTrading.getTimeParameters()[validityCombo
							.getSelectedIndex()];
					if (validityParam != null) {
						if (validityParam.equals("VSC") || validityParam.equals("VAC")
								|| validityParam.equals("VSS") || validityParam.equals("VSA")
								|| validityParam.equals("ESP")) {
							// These codes clear the date, "EDF" sets the date built at
							// construction plus one day, and "VSD" sets today's date.
							validityField.setText("");
						} else if (validityParam.equals("EDF")) {
							validityField.setDate(tomorrow);
						} else if (validityParam.equals("VSD")) {
							validityField.setDate(today);
						}
					}
				}
			};
			validityCombo.addActionListener(validityActionListener);
		} else {
			validityCombo = new RoundComboBox(new String[]{" "}, bgColor);
		}
		validityCombo.setFont(df);
		dim = validityCombo.getPreferredSize();
		validityCombo.setPreferredSize(new Dimension(dim.width, 17));

		// conditional
		if (stockTrading != null) {
			if (stockTrading.getConditionalParameters() != null) {
				// fill condition values
				param = stockTrading.getConditionalParameters();
				conditionalCombo = new RoundComboBox(bgColor, new RoundComboBoxColorRender(param));
				conditionalCombo.addItem("none");
				for (int i = 0; i < param.length; i++) {
					String s = application.getResourceString(param[i]);
					conditionalCombo.addItem(s != null ? s : param[i]);
				}
				conditionalCombo.setSelectedItem("none");
			}
			/**
			 * add listener if "none" is selected clear the condition text
			 * field
			 */
			if (conditionActionListener == null) {
				conditionActionListener = new ActionListener() {
					public void actionPerformed(ActionEvent e) {

						// This compares with the literal "none" item, which is never localized.
						if (conditionalCombo.getSelectedItem().equals("none"))
							conditionField.setText("");
					}
				};
			}
			conditionalCombo.addActionListener(conditionActionListener);
		} else {
			conditionalCombo = new RoundComboBox(new String[]{" "}, bgColor);
		}
		conditionalCombo.setFont(df);
		dim = conditionalCombo.getPreferredSize();
		conditionalCombo.setPreferredSize(new Dimension(dim.width, 17));

		String negStr = application.getResourceString("NEG_LABEL");
		tahCombo = new RoundComboBox(new String[]{negStr, negStr + "+TAH"}, bgColor);
		tahCombo.setFont(df);
		dim = tahCombo.getPreferredSize();
		tahCombo.setPreferredSize(new Dimension(dim.width, 17));

		condizCheck = new JCheckBox("a mercato");
		condizCheck.setFont(df);
		condizCheck.setBackground(bgColor);
		// Without a symbol the market checkbox cannot be used.
		if (stockSymbol == null) {
			condizCheck.setEnabled(false);
		}
		condizCheck.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The listener is detached before the list is cleared and refilled, so rebuilding
				// the items never fires it and wipes conditionField. It is attached again only
				// when a parameter list exists.
				conditionalCombo.removeActionListener(conditionActionListener);
				conditionalCombo.removeAllItems();

				// "a mercato" clears and locks take and stop and switches the list to the market
				// conditional parameters. Unchecking unlocks them and restores the regular list.
				if (condizCheck.isSelected()) {
					takeField.setText("");
					takeField.setEditable(false);
					stopField.setText("");
					stopField.setEditable(false);
					if (stockTrading == null || stockTrading.getMktConditionalParameters() == null) {
						conditionalCombo.addItem("none");
					} else {
						String param[] = stockTrading.getMktConditionalParameters();
						conditionalCombo.addItem("none");
						for (int i = 0; i < param.length; i++) {
							String s = application.getResourceString(param[i]);
							conditionalCombo.addItem(s != null ? s : param[i]);
						}
						conditionalCombo.setSelectedItem("none");
						conditionalCombo.addActionListener(conditionActionListener);
					}
				} else {
					takeField.setEditable(true);
					stopField.setEditable(true);
					if (stockTrading == null || stockTrading.getConditionalParameters() == null) {
						conditionalCombo.addItem("none");
					} else {
						String param[] = stockTrading.getConditionalParameters();
						conditionalCombo.addItem("none");
						for (int i = 0; i < param.length; i++) {
							String s = application.getResourceString(param[i]);
							conditionalCombo.addItem(s != null ? s : param[i]);
						}
						conditionalCombo.setSelectedItem("none");
						conditionalCombo.addActionListener(conditionActionListener);
					}
				}
				conditionalCombo.setFont(df);
			}
		});

		param = stockTrading == null ? null : stockTrading.getAccounts();
		// accountsId and dossierType are index-aligned with the account combo items.
		// dossierType[i] is read with the combo's selected index.
		accountsId = param;
		dossierType = stockTrading == null ? null : stockTrading.getAccountsType();

		// accounts
		if (param != null) {
			String desc[] = application.getUserManager().getDescFromTradeIds(param);
			accountI = new AccountCombo(desc, bgColor);
			String service = (String) (stockInfoData.getRowData(0).getFieldValue(17));
			String defaultAccount = null;
			if (lastSelectedAccount == null) {
				String dfAcc = application.getUserSetup().getDefaultAccountDer();
				// Service "F" prefers the derivative default account, but only when one is
				// configured. Otherwise the general default is used.
				if (dfAcc != null && service != null && service.equalsIgnoreCase("F")) {
					defaultAccount = dfAcc;
				} else {
					defaultAccount = application.getUserSetup().getDefaultAccount();
				}
				accountI.setSelectedItem(application.getUserManager().getDescFromAccountId(
						defaultAccount));
			} else {
				accountI.setSelectedItem(lastSelectedAccount);
				String checkAccount = (String) accountI.getSelectedItem();
				// setSelectedItem leaves the old selection when the item is not in the list.
				// Comparing the result detects a remembered account that this instrument no longer
				// offers.
				if (checkAccount == null || !checkAccount.equals(lastSelectedAccount)) {
					if (service != null && service.equalsIgnoreCase("F")) {
						defaultAccount = application.getUserSetup().getDefaultAccountDer();
					} else {
						defaultAccount = application.getUserSetup().getDefaultAccount();
					}
					accountI.setSelectedItem(application.getUserManager().getDescFromAccountId(
							defaultAccount));
				}
				// lastSelectedAccount is used for one rebuild only and then cleared, so the next
				// call falls back to the configured default.
				lastSelectedAccount = null;
			}
		
			int i = accountI.getSelectedIndex();
			// Dossier types TYPE_1, TYPE_2 and TYPE_3 show dispoLabel in the panel corner. Any
			// other type removes it.
			if (dossierType != null && dossierType.length > 0 && (dossierType[i].equals("TYPE_1")
					|| dossierType[i].equals("TYPE_2") || dossierType[i].equals("TYPE_3"))) {
				timesAndSalesPanel.setCorner(dispoLabel);
			} else {
				timesAndSalesPanel.resetCorner();
			}
			accountI.getComponent().setMaximumSize(new Dimension(80, 17));
			accountI.getComponent().setPreferredSize(new Dimension(80, 17));
			// An empty account list still gets a "none" item so the combo is never empty.
			if (accountI.getItemCount() == 0) {
				accountI.addItem("none");
			}
			accountActionListener = new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// clear portfoglio when account change
					portafoglioListner.initPortfoglio();
					int i = accountI.getSelectedIndex();
					if (dossierType[i].equals("TYPE_1") || dossierType[i].equals("TYPE_2")
							|| dossierType[i].equals("TYPE_3")) {
						timesAndSalesPanel.setCorner(dispoLabel);
					} else {
						timesAndSalesPanel.resetCorner();
					}
				}
			};
			((JComboBox) accountI.getComponent()).addActionListener(accountActionListener);
		} else {
			// Without accounts there is no listener, and selection changes do nothing.
			accountI = new AccountCombo(new String[]{"none"}, bgColor);
		}
		accountI.getComponent().setFont(df);

		dim = accountI.getComponent().getPreferredSize();
		accountI.getComponent().setPreferredSize(new Dimension(dim.width, 17));
	}

}
