/*
 * Shows a modal confirmation dialog for a forex order. A read-only three-column table lists the
 * instrument, order number, quantity, price, an optional trigger condition and the account, read
 * from the instrument record, the order request and the verification result passed in. Below the
 * table sit submit, cancel and print buttons; submit and cancel both hide the dialog and set the
 * insertOrder flag, which insertOrder() exposes. reload puts new order data into the same
 * instance, rebuilding the table and recolouring the submit button. A sign of "C" selects the buy
 * wording and colours, and any other sign selects sell.
 */
package it.milevo.app.redux.application.dialog;

import it.milevo.app.redux.application.Application;
import it.milevo.app.redux.application.bean.ForexOrderEntryVerify;
import it.milevo.app.redux.application.bean.VerifyForexOrderResult;
import it.milevo.app.redux.application.constant.QTConstant;
import it.milevo.app.redux.awt.GraphicUtil;
import it.milevo.app.redux.awt.ui.RoundButtonUI;
import it.milevo.app.redux.data.DataI;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JInternalFrame;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JTextPane;
import javax.swing.event.TableModelEvent;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableModel;

public class ForexOrderEntryConfirmationDialog extends JDialog {
	protected final static String EMPTY_VALUE = " - ";
	protected String newline = "\n";
	protected JTable tOrderInfo;
	protected JButton btnSubmit;
	protected JButton btnCancel;
	protected JButton btnPrint;
	private Color bgColor;
	private Color fgColor;

	protected Application application;
	protected JPanel mainPanel;
	protected JPanel tablePanel;
	protected JTextPane textPane;
	protected DataI forexAnag;
	protected ForexOrderEntryVerify orderEntryVerify;
	protected VerifyForexOrderResult orderEntryVerifyResult;
	protected DateFormat dateFormat;
	protected DecimalFormat decimalFormat;
	/**
	 * Starts as the CONFIRM_LABEL resource text and is replaced by the order's sign only in
	 * reload; createButtonsPanel reads the sign from the order request instead of this field.
	 */
	protected String sign;
	/**
	 * Stays false until the submit button is pressed; cancelling or closing the window sets it
	 * back to false.
	 */
	protected boolean insertOrder = false;

	/**
	 * Kept as a field so reload can change the middle colour of the same button UI without
	 * building the buttons again.
	 */
	protected RoundButtonUI ui;

	public ForexOrderEntryConfirmationDialog(JInternalFrame frame, final Application application, DataI forexAnag, ForexOrderEntryVerify orderEntryVerify, VerifyForexOrderResult orderEntryVerifyResult) {

		// The dialog is modal and owned by the application's external frame; the title given here
		// is replaced twice before the dialog is shown.
		super(application.getExternalFrame(), "Conferma Ordine Forex", true);

		// The background and foreground colours are read once here and applied to the panels,
		// table and buttons built below.
		this.bgColor = application.getConfBackgroundColor();
		this.fgColor = application.getConfForegroundColor();

		setBackground(this.bgColor);

		this.application = application;
		this.forexAnag = forexAnag;
		this.orderEntryVerify = orderEntryVerify;
		this.orderEntryVerifyResult = orderEntryVerifyResult;

		decimalFormat = application.getDecimal4digitFormat();
		dateFormat = application.getDateFormat();
		sign = application.getResourceString("CONFIRM_LABEL");

		// Closing the window goes through actionCancel, so dismissing with the window's close
		// control counts the same as pressing cancel.
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				actionCancel();
			}

			// Keyboard focus moves to the submit button when the dialog opens and again whenever
			// the dialog itself gains focus.
			public void windowOpened(WindowEvent e) {
				btnSubmit.requestFocus();
			}
		});

		addFocusListener(new FocusAdapter() {
			public void focusGained(FocusEvent e) {
				btnSubmit.requestFocus();
			}
		});

		mainPanel = GraphicUtil.createPanelWithInsets(new Insets(5, 5, 5, 5));
		mainPanel.setBackground(this.bgColor);
		mainPanel.setLayout(new BorderLayout(5, 5));

		// The table and button builders both read orderEntryVerify and application, so the field
		// assignments above must come first.
		tablePanel = createConfirmationTable();

		mainPanel.add("Center", tablePanel);
		mainPanel.add("South", createButtonsPanel());
		getContentPane().setBackground(this.bgColor);
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add("Center", mainPanel);

		// pack sizes the window from the preferred column widths and button sizes, and centering
		// then uses that packed size.
		pack();

		// createConfirmationTable has already set a buy or sell heading as the title; this
		// overwrites it with the generic one, while reload keeps the heading.
		setTitle(application.getResourceString("ORDER_CONFIRM_LABEL"));

		GraphicUtil.centerInsideScreen(this);
	}

	public void reload(DataI forexAnag, ForexOrderEntryVerify orderEntryVerify, VerifyForexOrderResult orderEntryVerifyResult) {
		this.forexAnag = forexAnag;
		this.orderEntryVerify = orderEntryVerify;
		this.orderEntryVerifyResult = orderEntryVerifyResult;

		// The old table panel is removed so that only the rebuilt panel remains in the main panel.
		mainPanel.remove(tablePanel);
		tablePanel = createConfirmationTable();

		mainPanel.add("Center", tablePanel);
		// The submit button is reused, so its text and colours are set again with the same
		// buy/sell choice that createButtonsPanel makes.
		sign = orderEntryVerify.getSign();
		btnSubmit.setText(sign.equals("C") ? application.getResourceString("ACQUISTA_LABEL") : application.getResourceString("SELL_LABEL"));
		if (sign.equals("C")) {
			btnSubmit.setBackground(Color.decode(application.getGraphicString("ColorBuyButton")));
			ui.setMidleColor(Color.decode(application.getGraphicString("ColorMiddleBuyButton")));
		} else {
			btnSubmit.setBackground(Color.decode(application.getGraphicString("ColorSellButton")));
			ui.setMidleColor(Color.decode(application.getGraphicString("ColorMiddleSellButton")));
		}
		// The window is packed again because the new table can have a different row count, for
		// example when the condition row appears or disappears.
		pack();
		GraphicUtil.centerInsideScreen(this);
	}

	/**
	 * Builds the rows as three-element vectors (label, value, unit) and wraps them in a read-only
	 * table inside a panel; field 1 of forexAnag is the symbol, field 2 the currency and field 8
	 * the fallback name.
	 */
	protected JPanel createConfirmationTable() {
		String stockCurrency = (String) forexAnag.getFieldValue(2);
		boolean isBuyOrder = orderEntryVerify.getSign().equals("C");
		String heading = isBuyOrder ? application.getResourceString("CONFIRM_BUY_ORD_LABEL") : application.getResourceString("CONFIRM_SELL_ORD_LABEL");
		setTitle(heading);

		String lblStock = application.getResourceString("DC_name");
		String lblOrderNum = application.getResourceString("CC_orderNumber");
		String lblQuantity = application.getResourceString("LONG_QTA_LABEL");
		String lblPrice = application.getResourceString("LONG_PZO_LABEL") + " " + stockCurrency;
		String lblOperat = application.getResourceString("DC_tradeAccountCod");
		
		String lblAccount = orderEntryVerify.getForexAccountCode();

		Vector rowsData = new Vector();
		int count = 0;

		String name = (String) forexAnag.getFieldValue(8);
		String symbol = (String) forexAnag.getFieldValue(1);
		// The symbol is used as a resource key; when the lookup returns null, the name from field
		// 8 is shown instead.
		String nameTradotto = application.getResourceString(symbol);
		
		String forexName = (nameTradotto != null ? nameTradotto : name);

		//// STOCK
		addRow(rowsData, new Object[] { lblStock, forexName, "" });
		count++;
		
		//// ORDER NUMBER
		addRow(rowsData, new Object[] { lblOrderNum, orderEntryVerifyResult.getOrderNumber(), "" });
		count++;

		//// QUANTITA'
		String param = orderEntryVerify.getQuantityParameter();
		// A null quantity parameter leaves a trailing space, so a quantity of 1000 shows as "1000
		// ".
		Object rowValue = orderEntryVerify.getQuantity() + " " + (param == null ? "" : param);
		addRow(rowsData, new Object[] { lblQuantity, rowValue, "" });
		count++;

		//// INTERO IMPORTO
		if (orderEntryVerify.getPriceParameter() != null && orderEntryVerify.getPriceParameter().equals("MER")) {
			rowValue = application.getResourceString("MER");
		} else {
			if (orderEntryVerify.getPrice() != null && orderEntryVerify.getPrice() != 0) {
				String priceParam = orderEntryVerify.getPriceParameter();
				if (priceParam != null && priceParam.equalsIgnoreCase("IST")) {
					rowValue = "" + decimalFormat.format(orderEntryVerify.getPrice()) + " -  IST";
				} else {
					rowValue = orderEntryVerify.getPrice();
				}
			} else {
				rowValue = application.getResourceString("MARKET_PRICE_LABEL");
			}
		}

		// format the number with the application's decimal format
		if (rowValue != null && rowValue instanceof Number) {
			rowValue = decimalFormat.format(((Number) rowValue).doubleValue());
		}
		addRow(rowsData, new Object[] { lblPrice, rowValue == null ? "" : rowValue, stockCurrency });
		count++;

		//// CONDIZIONE AGGIUNTIVA
		String trpType = orderEntryVerify.getTriggerType();
		Double trpPrice = orderEntryVerify.getTriggerPrice();

		if (trpType != null && trpPrice != null) {

			String trigSymbol = (String) forexAnag.getFieldValue(1);
			String trpValue = application.getResourceString("ID_OS_" + trpType) + " " + decimalFormat.format(trpPrice);

			String condStr = application.getResourceString("CONDITION_LABEL");

			// The condition label gets the symbol in parentheses when field 1 is not null.
			addRow(rowsData, new Object[] { condStr + (trigSymbol == null ? "" : " (" + trigSymbol + ")"), trpValue, stockCurrency });
			count++;
		}

		//// ENTRY ACCOUNT
		addRow(rowsData, new Object[] { lblOperat, lblAccount, "" });
		count++;

		final Vector tmData = rowsData;
		// The model shows the row vectors with a fixed three columns and empty headers. Every
		// addRow call above passes three values, so getValueAt never indexes past the end of a
		// row. Cells are not editable, but setValueAt still replaces a value and fires an update.
		TableModel tm = new AbstractTableModel() {
			Vector data = tmData;

			public String getColumnName(int column) {
				return "";
			}

			public int getRowCount() {
				return data.size();
			}

			public int getColumnCount() {
				return 3;
			}

			public Object getValueAt(int row, int column) {
				return ((Vector) (data.elementAt(row))).elementAt(column);
			}

			public boolean isCellEditable(int row, int column) {
				return false;
			}

			public void setValueAt(Object value, int row, int column) {
				((Vector) (data.elementAt(row))).setElementAt(value, column);
				fireTableCellUpdated(row, column);
			}
		};

		
		tOrderInfo = new JTable(tm);
		tOrderInfo.setAutoCreateColumnsFromModel(true);
		// A model-wide change event makes the table rebuild its columns from the model, because
		// automatic column creation is switched on just before.
		tOrderInfo.tableChanged(new TableModelEvent(tOrderInfo.getModel()));
		tOrderInfo.setBackground(this.bgColor);
		tOrderInfo.setForeground(this.fgColor);

		Font f = new Font(tOrderInfo.getFont().getName(), java.awt.Font.BOLD, tOrderInfo.getFont().getSize());
		tOrderInfo.setFont(f);

		tOrderInfo.setRowSelectionAllowed(false);
		tOrderInfo.setColumnSelectionAllowed(false);
		tOrderInfo.setShowGrid(false);

		tOrderInfo.getTableHeader().setResizingAllowed(false);
		tOrderInfo.getTableHeader().setReorderingAllowed(false);

		// The column widths are 190 for the label, 170 for the value and 60 for the currency.
		tOrderInfo.getColumnModel().getColumn(0).setPreferredWidth(190);
		tOrderInfo.getColumnModel().getColumn(1).setPreferredWidth(170);
		tOrderInfo.getColumnModel().getColumn(2).setPreferredWidth(60);

		JPanel p = GraphicUtil.createPanelWithInsets(new Insets(1, 1, 1, 1));
		p.setBackground(this.bgColor);
		p.setLayout(new BorderLayout(0, 0));
		// The table is added straight to the panel rather than inside a scroll pane, so no header
		// row is shown.
		p.add("Center", tOrderInfo);

		return p;
	}

	/**
	 * Creates the three buttons and lays them out in a single row; the submit button gets a
	 * RoundButtonUI coloured for buy or sell.
	 */
	protected JPanel createButtonsPanel() {
		String sign = orderEntryVerify.getSign();

		btnSubmit = new JButton(sign.equals("C") ? application.getResourceString("ACQUISTA_LABEL") : application.getResourceString("SELL_LABEL"));
		Font bold = new Font("Sans Serif", Font.BOLD, application.getDefaultFont().getSize());
		btnSubmit.setMargin(new Insets(0, 0, 0, 0));
		btnSubmit.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
		btnSubmit.setForeground(Color.white);
		btnSubmit.setFont(bold);
		btnSubmit.setOpaque(true);
		// The UI is stored in the ui field before it is installed, so reload can later change its
		// middle colour.
		ui = (RoundButtonUI) RoundButtonUI.createUI(btnSubmit);
		ui.setOutBorderColor(QTConstant.TRASPARENCY);

		if (sign.equals("C")) {
			// The colours come from graphic setting strings decoded with Color.decode, so those
			// settings must hold colour codes that Color.decode accepts.
			btnSubmit.setBackground(Color.decode(application.getGraphicString("ColorBuyButton")));
			ui.setMidleColor(Color.decode(application.getGraphicString("ColorMiddleBuyButton")));
		} else {
			btnSubmit.setBackground(Color.decode(application.getGraphicString("ColorSellButton")));
			ui.setMidleColor(Color.decode(application.getGraphicString("ColorMiddleSellButton")));
		}
		btnSubmit.setUI(ui);
		// All three buttons are 73 plus the font size wide and 18 high; for example, a font size
		// of 12 gives 85 by 18.
		btnSubmit.setPreferredSize(new Dimension(73 + application.getFontSize(), 18));

		btnCancel = GraphicUtil.createGradientTextButton(application.getDefaultFont(), application.getResourceString("CANCEL_BTN_LABEL"), this.bgColor);
		btnCancel.setPreferredSize(new Dimension(73 + application.getFontSize(), 18));
		btnPrint = GraphicUtil.createGradientTextButton(application.getDefaultFont(), application.getResourceString("printLabel"), this.bgColor);
		btnPrint.setPreferredSize(new Dimension(73 + application.getFontSize(), 18));

		btnSubmit.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				actionSubmit();
			}
		});

		btnCancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				actionCancel();
			}
		});

		btnPrint.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				actionPrint();
			}
		});

		btnSubmit.requestFocus();

		JPanel panel = new JPanel();
		GridBagLayout gbl = new GridBagLayout();
		GridBagConstraints gbc = new GridBagConstraints();

		panel.setLayout(gbl);

		// With default grid positions, each add places the next button to the right of the
		// previous one, with a 5-pixel left inset and no extra width given to any of them.
		gbc.fill = GridBagConstraints.NONE;
		double weightxL = 0.0; // weightx for a component in the LEFT column
		double weightxR = 0.0; // weightx for a component in the RIGHT column
		gbc.insets = new Insets(0, 5, 0, 0);
		weightxL = 1.0;
		weightxR = 0.0;
		gbc.weightx = 0.0;

		panel.setBackground(this.bgColor);
		panel.add(btnSubmit, gbc);
		panel.add(btnCancel, gbc);
		panel.add(btnPrint, gbc);

		return panel;
	}

	/**
	 * Hiding the modal dialog ends the wait in the call that showed it, after the flag has been
	 * set.
	 */
	protected void actionSubmit() {
		insertOrder = true;
		setVisible(false);
	}

	protected void actionPrint() {
		GraphicUtil.print(application.getExternalFrame(), this);
	}

	protected void actionCancel() {
		insertOrder = false;
		setVisible(false);
	}

	/**
	 * Returns true only when the last way out of the dialog was the submit button.
	 */
	public boolean insertOrder() {
		return insertOrder;
	}

	/**
	 * Copies the array into a Vector because the table model reads and writes each row by column
	 * index through Vector methods.
	 */
	protected void addRow(Vector rowsData, Object[] objects) {
		Vector row = new Vector();
		for (int i = 0; i < objects.length; i++) {
			row.addElement(objects[i]);
		}

		rowsData.addElement(row);
	}

}
