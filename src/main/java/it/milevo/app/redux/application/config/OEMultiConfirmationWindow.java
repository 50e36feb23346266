/*
 * Shows an internal confirmation frame for one or more orders and reports whether the user
 * confirmed them. The constructor builds three parts: a read-only three-column table, a row of
 * Submit/Cancel/Print buttons, and a warnings pane filled from the message ids of every
 * VerifyOrderResult. The table's shared rows come from element 0 of the input arrays, and its
 * per-order rows come from each result. actionSubmit, actionCancel and the ENTER-key dispatcher
 * set the shared Boolean result under the sync lock, unregister the dispatcher and close the
 * frame. getResult blocks another thread until that value exists. Rows for dynamic conditions are
 * remembered by table row index, so a click on their icon can parse the condition XML and show it
 * in a dialog.
 */
package it.milevo.app.redux.application.config;

import it.milevo.app.redux.application.Application;
import it.milevo.app.redux.awt.GraphicUtil;
import it.milevo.app.redux.awt.RoundInternalFrameBorder;
import it.milevo.app.redux.awt.ui.QtInternalFrameUI;
import it.milevo.app.redux.awt.ui.RoundButtonUI;
import it.milevo.app.redux.data.DataI;
import it.milevo.app.redux.sharedobjects.OrderEntryVerify;
import it.milevo.app.redux.sharedobjects.VerifyOrderResult;
import it.milevo.app.tradingsystem.conditions.Condition;
import it.milevo.app.tradingsystem.conditions.ConditionGroup;
import it.milevo.app.tradingsystem.conditions.DynamicStopCondition;
import it.milevo.app.tradingsystem.conditions.FixedStopCondition;
import it.milevo.app.tradingsystem.conditions.MultiDynamicStopCondition;
import it.milevo.app.tradingsystem.conditions.XmlConditionsTools;
import it.milevo.app.tradingsystem.historical.TechIndicatorCondition;
import it.milevo.util.logging.LoggingService;

import java.awt.AWTException;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.KeyEventDispatcher;
import java.awt.KeyboardFocusManager;
import java.awt.Point;
import java.awt.Robot;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.util.Date;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JInternalFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextPane;
import javax.swing.ScrollPaneConstants;
import javax.swing.UIManager;
import javax.swing.border.EtchedBorder;
import javax.swing.event.InternalFrameAdapter;
import javax.swing.event.InternalFrameEvent;
import javax.swing.event.TableModelEvent;
import javax.swing.plaf.InternalFrameUI;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableModel;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyleContext;

public class OEMultiConfirmationWindow extends JInternalFrame implements
		OrderEntryConfimationI {

	protected static final String EMPTY_VALUE = " - ";
	/**
	 * Marker stored in column 2 of dynamic-condition rows. ImageRenderer draws it as the info
	 * icon, and the table's mouse listener matches on it to open the condition details.
	 */
	protected final String DYNAMIC_CONDITION = "DYNAMIC_COND";

	protected String newline = "\n";

	protected String ORDER_NUMBER;
	protected String QUANTITY;

	protected JTable tOrderInfo;
	protected javax.swing.table.TableModel tableModel;

	protected JButton btnSubmit;
	protected JButton btnCancel;
	protected JButton btnPrint;

	private Color bgColor;
	private Color fgColor;

	protected Application application;
	protected JPanel mainPanel;
	protected JScrollPane warningsPanel;
	protected JPanel tablePanel;
	protected JTextPane textPane;
	protected ImageRenderer render;

	protected DataI stockAnag;
	protected OrderEntryVerify[] orderEntryVerify;
	protected VerifyOrderResult[] orderEntryVerifyResult;

	protected DateFormat dateFormat;
	protected DecimalFormat decimalFormat;
	protected DecimalFormat decimal5digitFormat;
	protected String tahFlag = null;

	/**
	 * Stays null until the user chooses. true means submitted and false means cancelled or closed.
	 * It is written and waited on under sync.
	 */
	protected Boolean result = null;

	// submits the order with the ENTER key
	private MyDispatcher myDispatcher;

	/**
	 * Both tables are keyed by the table row index of a dynamic-condition row. That index is the
	 * value of count when the row is added, and it matches the row's position only because every
	 * addRow call is followed by count++.
	 */
	protected Hashtable<Number, OrderEntryVerify> conditionalInfoTable = new Hashtable<Number, OrderEntryVerify>();
	protected Hashtable<Number, String> trigSymbolsTable = new Hashtable<Number, String>();

	public OEMultiConfirmationWindow(Application appl, DataI stockAnag,
			OrderEntryVerify[] orderEntryVerify,
			VerifyOrderResult[] orderEntryVerifyResult, String tahFlag) {

		// Title, then resizable and closable set to true, and maximizable and iconifiable set to
		// false.
		super("Conferma Ordine", true, true, false, false);

		application = appl;
		bgColor = application.getConfBackgroundColor();
		fgColor = application.getConfForegroundColor();

		this.stockAnag = stockAnag;
		this.orderEntryVerify = orderEntryVerify;
		this.orderEntryVerifyResult = orderEntryVerifyResult;

		decimalFormat = application.getDecimal4digitFormat();
		decimal5digitFormat = application.getDecimal5digitFormat();
		dateFormat = application.getDateFormat();

		ORDER_NUMBER = application.getResourceString("CC_orderNumber");
		QUANTITY = application.getResourceString("LONG_QTA_LABEL");

		this.tahFlag = tahFlag;

		// Disposing the frame fires internalFrameClosed, which routes a window close through
		// actionCancel. If a submit already set result to true, it stays true, because
		// actionCancel only writes a null result.
		setDefaultCloseOperation(JInternalFrame.DISPOSE_ON_CLOSE);

		addInternalFrameListener(new InternalFrameAdapter() {
			public void internalFrameClosed(InternalFrameEvent e) {
				actionCancel();
			}

			public void internalFrameOpened(InternalFrameEvent e) {
				btnSubmit.requestFocus();
			}

			public void internalFrameActivated(InternalFrameEvent e) {
				// When the user setup asks for it, the pointer is moved onto the submit button
				// each time the frame is activated.
				if (application.getUserSetup().getRidirezMouse()) {
					try {
						int res = Toolkit.getDefaultToolkit()
								.getScreenResolution();
						// Points 20 px right and 5 px down from the button's top-left corner on
						// screen, so the pointer lands inside the button.
						double moveX = btnSubmit.getLocationOnScreen().x + 20;
						double moveY = btnSubmit.getLocationOnScreen().y + 5;
						Robot robot = new Robot();
						Point init = new Point();
						// A new Point is (0,0), so the pointer first jumps to the screen origin
						// before the final move.
						robot.mouseMove(init.x, init.y);

						// scale the position for screens not at 96 dpi
						if (res != 96) {
							// Divides the position by the display scale for 120, 144 and 168 dpi.
							// For example, 120 dpi with moveX 520 gives 520/125*100 = 416. Any
							// other resolution is used unscaled.
							if (res == 120) {
								moveX = (moveX / 125) * 100;
								moveY = (moveY / 125) * 100;
							} else if (res == 144) {
								moveX = (moveX / 150) * 100;
								moveY = (moveY / 150) * 100;
							} else if (res == 168) {
								moveX = (moveX / 175) * 100;
								moveY = (moveY / 175) * 100;
							}
						}
						robot.mouseMove(Double.valueOf(moveX).intValue(),
								Double.valueOf(moveY).intValue());
					} catch (AWTException ex) {
						ex.printStackTrace();
					}

				}
			}
		});
		addFocusListener(new FocusAdapter() {
			public void focusGained(FocusEvent e) {
				btnSubmit.requestFocus();
			}
		});

		setFrameIcon(appl.getImage("frameSmallicon"));
		setBorder(new RoundInternalFrameBorder(Color.white, 1));
		setBackground(new Color(0, 0, 0, 0));

		mainPanel = GraphicUtil
				.createPanelWithInsets(new Insets(5, 5, 5, 5));
		mainPanel.setBackground(bgColor);
		mainPanel.setLayout(new BorderLayout(5, 5));

		tablePanel = createConfirmationTable();
		mainPanel.add("Center", tablePanel);
		mainPanel.add("South", createButtonsPanel());

		getContentPane().setLayout(new BorderLayout());
		getContentPane().add("Center", mainPanel);

		// Collects message ids from every order result in order. Null arrays and null ids are
		// skipped, and duplicates are kept.
		Vector messagges = new Vector();
		for (int i = 0; i < orderEntryVerifyResult.length; i++) {
			String[] msgs = orderEntryVerifyResult[i].getMessagesIds();
			for (int j = 0; msgs != null && j < msgs.length; j++) {
				if (msgs[j] != null) {
					messagges.add(msgs[j]);
				}
			}
		}

		warningsPanel = createWarningsInfo(messagges);
		getContentPane().add("South", warningsPanel);

		pack();

		KeyboardFocusManager manager = KeyboardFocusManager
				.getCurrentKeyboardFocusManager();
		// Registers a global dispatcher so ENTER can submit. actionSubmit and actionCancel remove
		// it again, and until then it sees key events for the whole application.
		if (myDispatcher == null) {
			if (LoggingService.getDefaultLogger().isLoggingInfo()) {
				LoggingService
						.getDefaultLogger()
						.logInfo(
								this,
								"CR CONFERMA ORDINE TRAMITE TASTO INVIO - Adding a KeyEvent Dispatcher");
			}
			myDispatcher = new MyDispatcher();
			manager.addKeyEventDispatcher(myDispatcher);
		}

	}

	/**
	 * Swing calls setUI during construction and on look-and-feel updates. Any UI other than a
	 * QtInternalFrameUI is replaced by a new one, so the frame always keeps that look.
	 */
	public void setUI(InternalFrameUI ui) {
		if (ui instanceof QtInternalFrameUI) {
			super.setUI(ui);
		} else {
			super.setUI(new QtInternalFrameUI(this));
		}
	}

	/**
	 * Builds the rows into a Vector of three-element Vectors: label, value, and currency or
	 * marker. The shared rows use index 0 of both input arrays. The per-order rows index
	 * orderEntryVerify by the same i as orderEntryVerifyResult, so it must have at least as many
	 * elements.
	 */
	protected JPanel createConfirmationTable() {
		/*
		 * orderEntryVerifyResult - information about order(s) orderEntryVerify -
		 * global information about order(s), same for each order (account,
		 * trader, ...)
		 */
		String localCurrency = orderEntryVerifyResult[0].getLocalCurrency();
		// Field 7 of the instrument data is compared with the local currency of the first result.
		// When they differ, price rows show the instrument currency in column 2 instead of the
		// local one.
		String stockCurrency = (String) stockAnag.getFieldValue(7);
		boolean visualizeExchangeRate = !(localCurrency
				.equals(stockCurrency));

		String heading = application.getResourceString("CONFIRM_STRTEGY");

		setTitle(heading);
		// table label
		String lblStock = application.getResourceString("DC_name");
		String lblValidity = application
				.getResourceString("VALIDITY_FORMAT_LABEL");
		String lblValidityVso = application
				.getResourceString("VALIDITY_FORMAT1_LABEL");
		String lblQuantity = QUANTITY;
		String lblPrice = application.getResourceString("LONG_PZO_LABEL")
				+ " " + stockCurrency;
		String lblLocalPrice = application.getResourceString("LONG_PZO_LABEL")
				+ " " + localCurrency;

		String lblRateo = application.getResourceString("CC_rateoLordoMktEur");
		String lblRitenutaRateo = application.getResourceString("RITENUTA_RATEO");
		String lblRitenutaScarto = application.getResourceString("RITENUTA_SCARTO");
		String lblCoeffIndic = application.getResourceString("CC_coeffIndic");

		String lblPhase = application.getResourceString("DC_orderPhaseId");
		String lblOperat = application.getResourceString("DC_tradeAccountCod");
		String lblAccount = application.getUserManager()
				.getDescFromAccountId(
						orderEntryVerify[0].getTradeAccountCod());

		if (lblAccount == null)
			lblAccount = orderEntryVerify[0].getTradeAccountCod();

		// fill table data
		Vector rowsData = new Vector();
		int count = 0;
		// riempio tabella dei dati

		addRow(rowsData, new Object[] { lblStock, stockAnag.getFieldValue(6),
				"" });
		count++;

		// riempio data validita'
		Object rowValue = null;
		Object date = orderEntryVerify[0].getValidity();
		String param = orderEntryVerify[0].getValidityParameter();

		String val = null;

		// There are three validity cases. A "VSC" parameter without a date shows the VSC text with
		// a NEG suffix, plus "+TAH" when tahFlag is "2". A "VSC" parameter with a VSO date uses
		// the VSO label and time format. An explicit validity date is formatted and followed by
		// the parameter.
		if (date == null) {
			if (param != null && param.equals("VSC")) {

				Date d = orderEntryVerify[0].getVsoDate();
				if (d == null) {
					val = lblValidity;
					String neg = application.getResourceString("NEG_LABEL");

					String tahStr = (tahFlag != null && tahFlag.equals("2")) ? " (" + neg + "+TAH)"
							: " (" + neg + ")";
					rowValue = application.getResourceString("VSC") + tahStr;
				} else {
					val = lblValidityVso;
					rowValue = application.getResourceString("VSO") + " "
							+ application.getVsoTimeFormat().format(d);
				}
			} else {
				val = lblValidity;
				rowValue = (param == null ? "" : param);
			}

		} else {
			val = lblValidity;
			rowValue = dateFormat.format(date) + " "
					+ (param == null ? "" : param);
		}

		addRow(rowsData, new Object[] { val, rowValue, "" });
		count++;

		// riempio quantita'
		param = orderEntryVerify[0].getQuantityParameter();
		rowValue = orderEntryVerify[0].getOrderQuantity() + " "
				+ (param == null ? "" : param);

		addRow(rowsData, new Object[] { lblQuantity, rowValue, "" });
		count++;

		// riempio fase
		addRow(rowsData, new Object[] {
				lblPhase,
				application.getResourceString("ID_PH_"
						+ orderEntryVerifyResult[0].getPhaseId()), "" });
		count++;

		// riempio operativita
		addRow(rowsData, new Object[] { lblOperat, lblAccount, "" });
		count++;

		// The accrual, tax and coefficient rows are added only for stock type values "2", "3" or
		// "4" in field 15.
		String stockType = (String) stockAnag.getFieldValue(15);

		if (stockType != null
				&& (stockType.equals("2") || stockType.equals("3") || stockType
						.equals("4"))) {

			// riempio rateo
			rowValue = orderEntryVerifyResult[0].getRateoLordo();
			if (rowValue != null) {
				rowValue = decimal5digitFormat.format(((Number) rowValue)
						.doubleValue());
				addRow(rowsData, new Object[] { lblRateo, rowValue,
						localCurrency });
				count++;
			}

			// riempio imposta rateo
			rowValue = orderEntryVerifyResult[0].getImpostaRateo();
			// The tax rows are left out when the user group type is "P", compared without regard
			// to case.
			if (rowValue != null && 
					!application.getUserManager().getTipoGruppo().equalsIgnoreCase("P")) {
				rowValue = decimal5digitFormat.format(((Number) rowValue)
						.doubleValue());
				addRow(rowsData, new Object[] { lblRitenutaRateo, rowValue,
						localCurrency });
				count++;
			}

			// riempio imposta scarto
			rowValue = orderEntryVerifyResult[0].getImpostaScarto();
			if (rowValue != null && 
					!application.getUserManager().getTipoGruppo().equalsIgnoreCase("P")) {
				rowValue = decimal5digitFormat.format(((Number) rowValue)
						.doubleValue());
				addRow(rowsData, new Object[] { lblRitenutaScarto, rowValue,
						localCurrency });
				count++;
			}

			// riempio coeff indic.
			rowValue = orderEntryVerifyResult[0].getCoeffIndic();
			// The coefficient row is shown only when the value differs from exactly 1.0.
			if (rowValue != null && ((Number) rowValue).doubleValue() != 1.0) {
				rowValue = decimalFormat.format(((Number) rowValue)
						.doubleValue());
				addRow(rowsData, new Object[] { lblCoeffIndic, rowValue, "" });
				count++;
			}
		}

		// Each order gets its number, description and estimated gross value, plus trigger rows
		// chosen by the first matching case below.
		for (int i = 0; i < orderEntryVerifyResult.length; i++) {
			addRow(rowsData, new Object[] { ORDER_NUMBER,
					orderEntryVerifyResult[i].getOrderNumber(), "" });
			count++;

			// riempio prezzo

			Object price = null;
			// The price text is chosen in this order. An "ECO" parameter wins, then an order price
			// of 0.0 shows the market-price label, otherwise " a " plus the 4-digit formatted
			// price, with " -  IST" appended for an "IST" parameter.
			if (orderEntryVerify[i].getPriceParameter() != null
					&& orderEntryVerify[i].getPriceParameter().equals("ECO"))
				price = application.getResourceString("ECO");
			else if (orderEntryVerify[i].getOrderPrice() == 0.0)
				price = application.getResourceString("MARKET_PRICE_LABEL");
			else {
				String priceParam = orderEntryVerify[i].getPriceParameter();

				if (priceParam != null && priceParam.equalsIgnoreCase("IST"))
					price = " a "
							+ decimalFormat.format(orderEntryVerify[i]
									.getOrderPrice()) + " -  IST";
				else
					price = " a "
							+ decimalFormat.format(orderEntryVerify[i]
									.getOrderPrice());

			}
			// Sign "C" selects the buy label, and any other sign the sell label.
			String sign = orderEntryVerify[i].getSign().equals("C") ? application
					.getResourceString("LOWER_BUY_LABEL")
					: application.getResourceString("LOWER_SELL_LABEL");

			addRow(rowsData, new Object[] {
					application.getResourceString("ORDER_DESC_LABEL"),
					sign + " " + price,
									visualizeExchangeRate ? stockCurrency
											: localCurrency });
			count++;

			// Caso: PRICE TRIGGER

			String trpType = orderEntryVerify[i].getTriggerType();
			double trpPrice = orderEntryVerify[i].getTriggerPrice();

			// A stop trigger needs type "STP" and a nonzero trigger price, and adds three rows:
			// stop number, stop level and estimated value. The side label is the opposite of the
			// order sign, so a buy order shows the sell-stop label.
			if (trpType != null && trpType.equals("STP") && trpPrice != 0.0) {
				// riempio stop vari
				addRow(rowsData, new Object[] {
						application
								.getResourceString("STOP_ORDER_NUM_LABEL"),
						orderEntryVerifyResult[i].getStopNumber(), "" });
				count++;
				rowValue = decimalFormat.format(trpPrice);

				addRow(
						rowsData,
						new Object[] {
								orderEntryVerify[i].getSign().equals("C") ? application
										.getResourceString("STOP_ORDER_SELL_LABEL")
										: application
												.getResourceString("STOP_ORDER_BUY_LABEL"),
								rowValue,
										visualizeExchangeRate ? stockCurrency
												: localCurrency });
				count++;

				// The estimated stop value is the trigger price times the quantity. For example,
				// 10.0 × 200 gives 2000.0, formatted with five digits.
				rowValue = new Double(
						trpPrice * orderEntryVerify[i].getOrderQuantity());

				addRow(
						rowsData,
						new Object[] {
								application
										.getResourceString("STOP_CVALUE_EXTIMATED"),
								rowValue == null ? EMPTY_VALUE
										: decimal5digitFormat
												.format(((Number) rowValue)
														.doubleValue()),
										visualizeExchangeRate ? stockCurrency
												: localCurrency });
				count++;

				// Caso: ALTRO TRIGGER
			} else if (trpType != null && trpPrice != 0.0) {
				// riempio condizioni
				String trigInstrument = orderEntryVerify[i]
						.getTriggerInstrumentId();
				String trigSymbol = null;

				if (trigInstrument != null) {
					DataI trigAnag = (application.getStockAnagManager())
							.getRowAnagFromInstrumentId(trigInstrument);
					if (trigAnag != null) {
						trigSymbol = (String) trigAnag.getFieldValue(1);
					}
				}

				String trpValue = application.getResourceString("ID_OS_"
						+ trpType)
						+ " " + decimalFormat.format(trpPrice);
				String condStr = application.getResourceString("CONDITION_LABEL");

				addRow(
						rowsData,
						new Object[] {
								condStr
										+ (trigSymbol == null ? ""
												: " (" + trigSymbol + ")"),
								trpValue,
										visualizeExchangeRate ? stockCurrency
												: localCurrency });
				count++;

				// Caso: DYNAMIC CONDITION TRIGGER
			} else if (orderEntryVerify[i].getConditionalInfo() != null) {
				String trigInstrument = orderEntryVerify[i]
						.getTriggerInstrumentId();
				String trigSymbol = null;

				if (trigInstrument != null) {
					DataI trigAnag = (application.getStockAnagManager())
							.getRowAnagFromInstrumentId(trigInstrument);
					if (trigAnag != null) {
						trigSymbol = (String) trigAnag.getFieldValue(1);
					}
				}
				// Uses count before the row is added, which is exactly that row's future index in
				// the model.
				Number row = new Integer(count);
				conditionalInfoTable.put(row, orderEntryVerify[i]);
				trigSymbolsTable.put(row, trigSymbol);
				String condStr = application.getResourceString("CONDITION_LABEL");
				String dynStr = application.getResourceString("DINAMICA_LABEL");

				addRow(
						rowsData,
						new Object[] {
								condStr
										+ (trigSymbol == null ? ""
												: " (" + trigSymbol + ")"),
								dynStr, DYNAMIC_CONDITION });
				count++;

				String flag = orderEntryVerify[i].getForcingFlag();

				// Forcing flag "1" adds a row with the forcing label and the VSO time, or an empty
				// value when there is no VSO date.
				if (flag != null && flag.equals("1")) {
					Date d = orderEntryVerify[i].getVsoDate();
					addRow(rowsData, new Object[] {
							(application
									.getResourceString("FORCE_TO_MKT2_LABEL") + " "),
							d != null ? application.getVsoTimeFormat().format(
									d)
									: "", "" });
					count++;
				}
			}

			/*
			 * riempio controvalore lordo di mercato
			 */
			rowValue = orderEntryVerifyResult[i].getGrossConsideration();
			// A missing gross value is shown as EMPTY_VALUE rather than a number.
			rowValue = (rowValue == null) ? EMPTY_VALUE : decimal5digitFormat
					.format(((Number) rowValue).doubleValue());
			addRow(
					rowsData,
					new Object[] {
							application
									.getResourceString("COUNTVALUE_EXTIMATED"),
							rowValue, localCurrency });
			count++;

		}

		final Vector tmData = rowsData;

		// Wraps the collected rows in a model with three unnamed columns. All cells report
		// non-editable, so setValueAt is reached only through code.
		tableModel = new AbstractTableModel() {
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
				return ((Vector) data.elementAt(row)).elementAt(column);
			}

			public boolean isCellEditable(int row, int column) {
				return false;
			}

			public void setValueAt(Object value, int row, int column) {
				((Vector) data.elementAt(row)).setElementAt(value, column);
				fireTableCellUpdated(row, column);
			}
		};

		render = new ImageRenderer();
		// Column 2 always uses the shared ImageRenderer, so both currency texts and the
		// dynamic-condition marker go through it.
		tOrderInfo = new JTable(tableModel) {
			public TableCellRenderer getCellRenderer(int row, int column) {
				if (column == 2)
					return render;
				return super.getCellRenderer(row, column);
			}
		};

		tOrderInfo.setAutoCreateColumnsFromModel(true);
		// A full-structure change event rebuilds the columns from the model, so the three columns
		// exist before their widths are set below.
		tOrderInfo.tableChanged(new TableModelEvent(tOrderInfo.getModel()));

		tOrderInfo.setBackground(bgColor);
		tOrderInfo.setForeground(fgColor);

		Font f = null;
		// With more than two orders, the bold font is one point smaller and each row one pixel
		// lower, to keep the longer table compact.
		if (orderEntryVerifyResult.length > 2) {
			f = new Font(tOrderInfo.getFont().getName(), Font.BOLD,
					tOrderInfo.getFont().getSize() - 1);
			tOrderInfo.setRowHeight(tOrderInfo.getRowHeight() - 1);
		} else {
			f = new Font(tOrderInfo.getFont().getName(), Font.BOLD,
					tOrderInfo.getFont().getSize());
		}

		tOrderInfo.setFont(f);
		tOrderInfo.setRowSelectionAllowed(false);
		tOrderInfo.setColumnSelectionAllowed(false);
		tOrderInfo.setShowGrid(false);
		tOrderInfo.getTableHeader().setResizingAllowed(false);
		tOrderInfo.getTableHeader().setReorderingAllowed(false);

		tOrderInfo.getColumnModel().getColumn(0).setPreferredWidth(200);
		tOrderInfo.getColumnModel().getColumn(1).setPreferredWidth(200);
		tOrderInfo.getColumnModel().getColumn(2).setPreferredWidth(40);

		tOrderInfo.addMouseListener(new MouseAdapter() {
			public void mouseReleased(MouseEvent e) {
				Point p = e.getPoint();
				int col = tOrderInfo.columnAtPoint(p);
				int row = tOrderInfo.rowAtPoint(p);

				// Only column 2 cells holding the marker react. The row index is used directly as
				// the key because the table is neither sorted nor filtered.
				if (col == 2) {
					Object value = tableModel.getValueAt(row, col);

					if (value.equals(DYNAMIC_CONDITION)) {
						Integer k = new Integer(row);
						OrderEntryVerify oev = conditionalInfoTable.get(k);
						String info = oev.getConditionalInfo();
						String trigSymbol = trigSymbolsTable.get(k);

						String[] result = getStringsConditions(info, trigSymbol);
						StringBuffer sb = new StringBuffer();

						for (int i = 0; i < result.length; i++)
							sb.append(result[i] + "\n");

						// The dialog text is the parsed conditions, one per line. With forcing
						// flag "1" it also gets the time label plus the VSO time, or a different
						// label when there is no date.
						if (oev.getForcingFlag() != null
								&& oev.getForcingFlag().equals("1")) {
							Date d = oev.getVsoDate();
							if (d == null)
								sb
										.append(application
												.getResourceString("FORCE_TO_MKT3_LABEL"));
							else {
								String temp = application
										.getResourceString("FORCE_TO_MKT2_LABEL");
								sb
										.append(temp
												+ " "
												+ application
														.getVsoTimeFormat()
														.format(d));
							}

						}

						application.showMessageDialog(sb.toString(),
										application
												.getResourceString("DYNAMIC_COND_LABEL"),
								new Dimension(210, 120));
					}
				}
			}
		});

		JPanel p = GraphicUtil.createPanelWithInsets(new Insets(1, 1, 1, 1));
		p.setBackground(bgColor);
		p.setLayout(new BorderLayout(0, 0));
		p.add("Center", tOrderInfo);
		return p;
	}

	/**
	 * Creates the three buttons with the same size, 73 plus the application font size by 18
	 * pixels. For example, font size 12 gives 85×18. Each button is wired to its action method and
	 * laid out left to right in a GridBag row.
	 */
	protected JPanel createButtonsPanel() {

		String inputStr = application.getResourceString("ENTER_LABEL");

		Font bold = new Font("Sans Serif", Font.BOLD, application
				.getDefaultFont().getSize());

		btnSubmit = new JButton(inputStr);
		btnSubmit.setMargin(new Insets(0, 0, 0, 0));
		btnSubmit.setBackground(Color.decode("0x900e13"));
		btnSubmit.setForeground(Color.white);
		btnSubmit.setFont(bold);
		btnSubmit.setOpaque(true);

		// The submit button gets a round UI with its own colours, so it stands out from the two
		// gradient buttons.
		RoundButtonUI ui = (RoundButtonUI) RoundButtonUI.createUI(btnSubmit);
		ui.setOutBorderColor(bgColor);
		ui.setMidleColor(Color.decode("0xe85a42"));
		btnSubmit.setUI(ui);

		btnSubmit.setBorder(BorderFactory.createEmptyBorder());
		btnSubmit.setPreferredSize(new Dimension(73 + application.getFontSize().intValue(), 18));

		btnCancel = GraphicUtil.createGradientTextButton(application
				.getDefaultFont(), application
				.getResourceString("CANCEL_BTN_LABEL"), bgColor);

		btnCancel.setPreferredSize(new Dimension(73 + application.getFontSize().intValue(), 18));

		btnPrint = GraphicUtil.createGradientTextButton(application
				.getDefaultFont(), application
				.getResourceString("printLabel"), bgColor);

		btnPrint.setPreferredSize(new Dimension(73 + application.getFontSize().intValue(), 18));

		btnSubmit.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				actionSubmit();
			}
		});

		btnPrint.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				actionPrint();
			}
		});

		btnCancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				actionCancel();
			}
		});

		btnSubmit.requestFocus();

		JPanel panel = new JPanel();

		GridBagLayout gbl = new GridBagLayout();
		GridBagConstraints gbc = new GridBagConstraints();
		panel.setLayout(gbl);
		gbc.fill = GridBagConstraints.NONE;
		gbc.insets = new Insets(0, 5, 0, 0);
		gbc.weightx = 0;
		panel.setBackground(bgColor);

		panel.add(btnSubmit, gbc);
		panel.add(btnCancel, gbc);
		panel.add(btnPrint, gbc);

		return panel;
	}

	/**
	 * Wraps the warnings text in a 350×80 pane with a vertical scrollbar that is always shown. The
	 * caret goes to 0 so the first lines are visible when the frame opens.
	 */
	protected JScrollPane createWarningsInfo(Vector messages) {
		textPane = createTextPane(messages);
		JScrollPane scrollPane = new JScrollPane(textPane);
		scrollPane.setPreferredSize(new Dimension(350, 80));
		scrollPane.setMinimumSize(new Dimension(10, 10));
		scrollPane.setBorder(BorderFactory.createEtchedBorder(
				EtchedBorder.LOWERED));
		textPane.setEditable(false);
		textPane.setCaretPosition(0);
		scrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
		return scrollPane;
	}

	private JTextPane createTextPane(Vector messages) {

		JTextPane textPane = new JTextPane();
		textPane.setAutoscrolls(false);
		textPane.setBackground(bgColor);
		textPane.setForeground(fgColor);
		// Three header entries plus one icon entry and one text entry per message. For example,
		// two messages need 2*2+3 = 7 slots.
		String[] initString = new String[(messages.size() * 2) + 3];
		String[] initStyles = new String[(messages.size() * 2) + 3];

		int j = 3;

		String inputStr = application.getResourceString("ENTER_LABEL");
		initString[0] = application
				.getResourceStringParameter("CONFIRMATION_WARNING", inputStr);
		initStyles[0] = "bold";
		initString[1] = " ";
		initStyles[1] = "icon";
		initString[2] = (application
				.getResourceString("ACCEPT_CONDITON") + "\n");
		initStyles[2] = "small";

		for (int i = 0; i < messages.size(); i++) {
			initString[j] = " ";
			initStyles[j] = "icon";
			j++;

			String s = application
					.getResourceString((String) messages.elementAt(i));

			// A message id with no resource string is shown as the raw id.
			String text = (s != null ? s : ((String) messages.elementAt(i)));

			initString[j] = " " + text + newline;
			initStyles[j] = "small";

			j++;
		}

		// Set up the styles.
		initStylesForTextPane(textPane);

		// Insert the initial text into the text pane.
		Document doc = textPane.getDocument();
		try {
			for (int i = 0; i < initString.length; i++) {
				if (initString[i] != null) {
					doc.insertString(doc.getLength(), initString[i], textPane
							.getStyle(initStyles[i]));
				}
			}
		} catch (BadLocationException ble) {
			System.err.println("Couldn't insert initial text.");
		}
		return textPane;
	}

	/**
	 * Creates the named styles "regular", "bold", "small" and "icon" that createTextPane refers
	 * to. "regular" inherits from the default style, and the other three inherit from "regular".
	 */
	protected void initStylesForTextPane(JTextPane textPane) {
		// Initialize some styles.
		Style def = StyleContext.getDefaultStyleContext().getStyle(
				StyleContext.DEFAULT_STYLE);

		Style regular = textPane.addStyle("regular", def);
		// Sets the family on the shared default style. "regular" and the styles built on it
		// resolve the family through that parent.
		StyleConstants.setFontFamily(def, "SansSerif");

		Style s = textPane.addStyle("bold", regular);
		StyleConstants.setBold(s, true);

		s = textPane.addStyle("small", regular);
		StyleConstants.setFontSize(s, 10);
		StyleConstants.setLeftIndent(s, 20f);

		s = textPane.addStyle("icon", regular);
		StyleConstants.setAlignment(s, StyleConstants.ALIGN_CENTER);
		ImageIcon image = application.getImage("info");
		StyleConstants.setIcon(s, image);
	}

	/**
	 * Lock and condition object shared by the two action methods and getResult. It guards every
	 * write to result and wakes the waiting thread.
	 */
	private Object sync = new Object();

	protected void actionSubmit() {
		synchronized (sync) {
			// The result is set and waiters are woken before the frame is closed, so a thread
			// blocked in getResult can proceed.
			result = new Boolean(true);
			sync.notifyAll();
		}

		KeyboardFocusManager.getCurrentKeyboardFocusManager()
				.removeKeyEventDispatcher(myDispatcher);
		setVisible(false);
		application.getWindowsManager().close(this);
	}

	protected void actionPrint() {
		GraphicUtil.print(application.getExternalFrame(), this);
	}

	protected void actionCancel() {

		KeyboardFocusManager.getCurrentKeyboardFocusManager()
				.removeKeyEventDispatcher(myDispatcher);
		setVisible(false);
		application.getWindowsManager().close(this);

		// Checks again under the lock, so a submit that already set true is never overwritten with
		// false. For example, submit, then the close event, then actionCancel still leaves true.
		if (result == null) {
			synchronized (sync) {
				if (result == null) {
					result = new Boolean(false);
					sync.notifyAll();
				}
			}
		}
	}

	/**
	 * Operazione di tipo blocking in attesa che l'utente prema INVIA/ANNULLA
	 */
	public Boolean getResult() {
		// Polls every 100 ms while holding sync, and wait releases the lock so the action methods
		// can set the value. An interrupt is printed and the wait continues. Called on the event
		// dispatch thread, it would block the very button and key handlers it waits for.
		synchronized (sync) {
			while (result == null) {
				try {
					sync.wait(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			return result;
		}
	}

	protected int rowIndex = 0;

	/**
	 * Copies the array into a new Vector row and appends it. The model reads three columns, so
	 * each array needs three elements.
	 */
	protected void addRow(Vector rowsData, Object[] objects) {
		Vector row = new Vector();

		for (int i = 0; i < objects.length; i++) {
			row.addElement(objects[i]);

		}
		rowsData.addElement(row);
	}

	/**
	 * Parses the XML into a root group and describes each child condition as one string in the
	 * same order. It returns null when parsing throws or yields no group or no children. A
	 * condition of a type not handled below leaves its slot null.
	 */
	public String[] getStringsConditions(String info, String trigSymbol) {
		Condition[] conditions = null;
		ConditionGroup group = null;

		try {
			group = XmlConditionsTools.getRootConditionGroup(info);

			if (group != null) {
				conditions = group.getChildren();
			}

		} catch (Exception ex) {
			ex.printStackTrace();

			return null;
		}

		if (conditions == null)
			return null;

		String[] conStr = new String[conditions.length];

		// Field 15 is type and field 9 is the tick size used to convert deltas into ticks. A
		// missing tick size counts as 1.
		Number tick = (Number) stockAnag.getFieldValue(9);

		if (tick == null)
			tick = new Integer(1);

		for (int j = 0; j < conditions.length; j++) {
			if (conditions[j] instanceof FixedStopCondition) {
				FixedStopCondition c = (FixedStopCondition) conditions[j];

				String temp = c.getType();

				// A fixed stop reads as the IF label, the price-type resource, the condition type,
				// the fixed level and the trigger symbol in brackets.
				conStr[j] = application.getResourceString("IF_LABEL")
						+ " "
						+ application.getResourceString(c.getPriceType())
						+ " " + temp + " " + c.getFixedPriceLevel() + " ("
						+ trigSymbol + ")";

			} else if (conditions[j] instanceof DynamicStopCondition) {
				DynamicStopCondition c = (DynamicStopCondition) conditions[j];

				double delta = c.getDelta();
				// Converts the delta to whole ticks by truncating toward zero. For example, delta
				// 7.5 with tick 2 gives 3.75, then 3. A delta of -7.5 gives -3, which is shown
				// with the minimum label as "3.0 ticks" because the double is printed.
				delta = (int) (delta / tick.doubleValue());

				if (delta >= 0)
					conStr[j] = application
							.getResourceString("FIND_MAX_REL_LONG_LABEL")
							+ " " + (int) delta + " ticks";
				else
					conStr[j] = application
							.getResourceString("FIND_MIN_REL_LONG_LABEL")
							+ " " + Math.abs(delta) + " ticks";

			} else if (conditions[j] instanceof MultiDynamicStopCondition) {
				MultiDynamicStopCondition c = (MultiDynamicStopCondition) conditions[j];

				double deltaA = c.getDeltaA();
				double deltaB = c.getDeltaB();
				double over = c.getFixedPriceLevelB();

				// Both deltas are truncated to ticks the same way. Only the sign of deltaA chooses
				// between the maximum and minimum wording, and the minimum branch prints both as
				// absolute values.
				deltaA = (int) (deltaA / tick.doubleValue());
				deltaB = (int) (deltaB / tick.doubleValue());

				if (deltaA >= 0) {
					conStr[j] = application
							.getResourceString("FIND_MAX_REL_LONG_LABEL")
							+ " "
							+ (int) deltaA
							+ " ticks,\n"
							+ application.getResourceString("OVER_LABEL")
							+ " " + over + " "
							+ application.getResourceString("ADJUSTATMENT_LABEL")
							+ " " + (int) deltaB;
				} else {
					conStr[j] = application
							.getResourceString("FIND_MIN_REL_LONG_LABEL")
							+ " "
							+ Math.abs((int) deltaA)
							+ " ticks,\n"
							+ application.getResourceString("OVER_LABEL")
							+ " " + over + " "
							+ application.getResourceString("ADJUSTATMENT_LABEL")
							+ " " + Math.abs((int) deltaB);
				}

			} else if (conditions[j] instanceof TechIndicatorCondition) {
				TechIndicatorCondition c = (TechIndicatorCondition) conditions[j];

				// When there are several conditions, only the first technical-indicator string
				// gets the group's AND or OR joiner appended.
				if (j == 0 && conditions.length > 1)
					conStr[j] = c.getConditionString()
							+ (group.isANDGroup() ? " AND " : " OR ");

				else
					conStr[j] = c.getConditionString();

			}
		}

		return conStr;
	}

	/**
	 * Renders column 2. A cell holding the marker shows only the info icon, and any other value is
	 * shown as text. The icon is cleared on every call because the same component instance is
	 * reused for all cells.
	 */
	public class ImageRenderer extends DefaultTableCellRenderer {
		ImageIcon icon = application.getImage("info");

		public Component getTableCellRendererComponent(JTable table,
				Object value, boolean isSelected, boolean hasFocus, int row,
				int column) {

			if (isSelected) {
				super.setForeground(table.getSelectionForeground());
				super.setBackground(table.getSelectionBackground());
			} else {
				super.setForeground(table.getForeground());
				super.setBackground(table.getBackground());
			}

			setFont(table.getFont());
			if (hasFocus) {
				setBorder(UIManager.getBorder("Table.focusCellHighlightBorder"));
				if (table.isCellEditable(row, column)) {
					super.setForeground(UIManager.getColor("Table.focusCellForeground"));
					super.setBackground(UIManager.getColor("Table.focusCellBackground"));
				}
			} else {
				setBorder(noFocusBorder);
			}

			setIcon(null);

			// dynamic condition cells show only the info icon
			if (value.equals(DYNAMIC_CONDITION)) {
				setText("");
				setIcon(icon);
			} else
				super.setValue(value);

			// Paints its own background only when it differs from an opaque table's background.
			Color back = getBackground();
			boolean colorMatch = (back != null) && back.equals(table.getBackground()) && table.isOpaque();
			setOpaque(!colorMatch);
			return this;
		}

	}

	// submits the order when ENTER is pressed, if enabled in the user setup
	private class MyDispatcher implements KeyEventDispatcher {
		public MyDispatcher() {
		}

		/**
		 * Only an ENTER key press counts. It submits when the user setup enables the key and the
		 * submit button is currently showing, and only logs when the setup flag is off. Returning
		 * false lets every event continue through normal dispatch.
		 */
		public boolean dispatchKeyEvent(KeyEvent e) {

			if (e.getID() == KeyEvent.KEY_PRESSED) {

				if (e.getKeyCode() == KeyEvent.VK_ENTER) {

					if ((application.getUserSetup().isBuyKey()
									&& btnSubmit != null && btnSubmit.isShowing())) {
						if (LoggingService.getDefaultLogger().isLoggingInfo()) {
							LoggingService.getDefaultLogger().logInfo(this,
									"Order MULTI confirmed using ENTER KEY");
						}
						actionSubmit();
					} else if (!application.getUserSetup().isBuyKey()) {
						if (LoggingService.getDefaultLogger().isLoggingInfo()) {
							LoggingService
									.getDefaultLogger()
									.logInfo(
											this,
											"ENTER Key pressed but FLAG BUY KEY not set in"
													+ "Preferences in MULTI order use case");
						}
					}
				}
			}
			return false;
		}
	}

}
