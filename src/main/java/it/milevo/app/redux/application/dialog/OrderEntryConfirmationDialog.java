/*
 * Shows a modal confirmation dialog that summarises an order as a three-column table (label,
 * value, currency), built from the order request, its verification result and a stock record.
 * Below the table it adds an optional warnings pane and a row of Submit, Cancel and Print buttons.
 * The constructor builds the table first, then the buttons panel, then the warnings. The buttons
 * panel sets `sign`, `btnSubmit` and `ui`, which the warnings text and `reload` rely on
 * afterwards. The caller shows the dialog, and once it hides reads `insertOrder()`. Submit leaves
 * that flag true; Cancel or closing the window leaves it false.
 */
package it.milevo.app.redux.application.dialog;

import it.milevo.app.redux.application.Application;
import it.milevo.app.redux.application.constant.QTConstant;
import it.milevo.app.redux.awt.GraphicUtil;
import it.milevo.app.redux.awt.ui.RoundButtonUI;
import it.milevo.app.redux.data.DataI;
import it.milevo.app.redux.sharedobjects.OrderEntryVerify;
import it.milevo.app.redux.sharedobjects.VerifyClosePositionResult;
import it.milevo.app.redux.sharedobjects.VerifyOrderResult;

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
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JInternalFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextPane;
import javax.swing.ScrollPaneConstants;
import javax.swing.border.EtchedBorder;
import javax.swing.event.TableModelEvent;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableModel;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyleContext;

public class OrderEntryConfirmationDialog extends JDialog{

	/**
	 * Shown in the value column when the gross consideration is null.
	 */
	protected static final String EMPTY_VALUE=" - ";

	/**
	 * Appended after each warning message, so every message starts on its own line in the text
	 * pane.
	 */
	protected String newline = "\n";

	protected JTable tOrderInfo;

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

	protected DataI stockAnag;
	protected OrderEntryVerify orderEntryVerify;
	protected VerifyOrderResult orderEntryVerifyResult;
	protected DateFormat dateFormat;
	protected DecimalFormat decimalFormat;
	protected String sign;

	/**
	 * Outcome read by the caller after the dialog hides; it stays false until Submit is pressed.
	 */
	protected boolean insertOrder=false;
	/**
	 * When this equals "2", the VSC validity text gets "+TAH" inside its parenthesis.
	 */
	protected String tahFlag;

	/**
	 * Kept as a field so `reload` can change the submit button's middle colour without building a
	 * new UI.
	 */
	protected RoundButtonUI ui; 

	/**
	 * @param frame parent frame
	 * @param application application
	 * @param stockAnag stock anag row
	 * @param orderEntryVerify collected data
	 */
	public OrderEntryConfirmationDialog(JInternalFrame frame, Application application, DataI stockAnag, OrderEntryVerify orderEntryVerify, VerifyOrderResult orderEntryVerifyResult, String tahFlag){

		// Modal, so `setVisible(true)` blocks the caller until `actionSubmit` or `actionCancel`
		// hides the dialog.
		super(application.getExternalFrame(),"Conferma Ordine",true);
		bgColor=application.getConfBackgroundColor();
		fgColor=application.getConfForegroundColor();
		this.setBackground(bgColor);

		this.application=application;
		this.stockAnag=stockAnag;
		this.orderEntryVerify=orderEntryVerify;
		this.orderEntryVerifyResult=orderEntryVerifyResult;
		this.decimalFormat = application.getDecimal4digitFormat();
		this.dateFormat=application.getDateFormat();
		// Only a placeholder: `createButtonsPanel` overwrites it with the order sign before
		// `createTextPane` reads it.
		this.sign = application.getResourceString("CONFIRM_LABEL");
		this.tahFlag=tahFlag;

		// Closing the window counts as a cancel, so `insertOrder` ends up false.
		addWindowListener(new WindowAdapter(){
			public void windowClosing(WindowEvent e){
				actionCancel();
			}
			public void windowOpened(WindowEvent e){
				btnSubmit.requestFocus();
			}
		});
		// Whenever the dialog itself takes focus, focus is passed on to the submit button.
		addFocusListener(new FocusAdapter(){
			public void focusGained(FocusEvent e){
				btnSubmit.requestFocus();
			}
		});

		mainPanel = GraphicUtil.createPanelWithInsets(new Insets(5,5,5,5));
		mainPanel.setBackground(bgColor);
		mainPanel.setLayout(new BorderLayout(5,5));

		// The table works out its own buy/sell flag, so it can be built before `sign` is set by
		// the buttons panel on the next lines.
		tablePanel = createConfirmationTable();

		mainPanel.add("Center",tablePanel);
		mainPanel.add("South",createButtonsPanel());

		this.getContentPane().setBackground(bgColor);
		this.getContentPane().setLayout(new BorderLayout());
		this.getContentPane().add("Center",mainPanel);

		// The warnings pane is added only when the first message id is non-null; it reads `sign`,
		// which `createButtonsPanel` has already set.
		String[] messagges = orderEntryVerifyResult.getMessagesIds();
		if (messagges!= null && messagges.length!=0 && messagges[0]!=null){
			warningsPanel = createWarningsInfo();
			this.getContentPane().add("South",warningsPanel);
		}

		// Packing after every part is added sizes the dialog to fit the table, the buttons and any
		// warnings; it is then centred.
		this.pack();
		this.setTitle(application.getResourceString("ORDER_CONFIRM_LABEL"));
		GraphicUtil.centerInsideScreen(this);
	}

	/**
	 * Reuses an already-built dialog for new order data; it needs `btnSubmit` and `ui` from the
	 * constructor. It swaps the table, relabels and recolours the submit button, and rebuilds the
	 * warnings pane. The title set by `createConfirmationTable` (buy or sell heading) is kept
	 * here, whereas the constructor replaces it afterwards.
	 */
	public void reload(DataI stockAnag, OrderEntryVerify orderEntryVerify, VerifyOrderResult orderEntryVerifyResult){
		this.stockAnag=stockAnag;
		this.orderEntryVerify=orderEntryVerify;
		this.orderEntryVerifyResult=orderEntryVerifyResult;
		this.decimalFormat = application.getDecimal4digitFormat();
		this.dateFormat=application.getDateFormat();

		mainPanel.remove(tablePanel);
		tablePanel=createConfirmationTable();
		mainPanel.add("Center",tablePanel);

		// `sign` must be recomputed before `createWarningsInfo` below, whose heading message names
		// the buy or sell action.
		if (orderEntryVerifyResult instanceof VerifyClosePositionResult){
			sign = ((VerifyClosePositionResult)orderEntryVerifyResult).getSign();
		}
		else {
			sign = orderEntryVerify.getSign();
		}
		btnSubmit.setText(sign.equals("C") ? application.getResourceString("ACQUISTA_LABEL") :
			application.getResourceString("SELL_LABEL"));
		
		if (sign.equals("C")) {
			btnSubmit.setBackground(Color.decode(application.getGraphicString("ColorBuyButton"))); 
			ui.setMidleColor(Color.decode(application.getGraphicString("ColorMiddleBuyButton")));
		} else {
			btnSubmit.setBackground(Color.decode(application.getGraphicString("ColorSellButton"))); 
			ui.setMidleColor(Color.decode(application.getGraphicString("ColorMiddleSellButton")));
		}

		// The old pane is removed first so the South region never keeps a stale warnings pane.
		if (warningsPanel!=null){
			getContentPane().remove(warningsPanel);
		}
		String[] messagges = orderEntryVerifyResult.getMessagesIds();
		// Same emptiness test as the constructor: a null array, an empty array or a null first id
		// means no warnings pane.
		if (messagges== null || messagges.length==0||messagges[0]==null){
			warningsPanel=null;
		}
		else {
			warningsPanel= createWarningsInfo();
			this.getContentPane().add("South",warningsPanel);
		}		
		// Re-packed because the number of rows and the presence of warnings can change the needed
		// size.
		this.pack();
		GraphicUtil.centerInsideScreen(this);
	}  

	/**
	 * Builds the rows in a fixed order: stock, order number, validity, quantity, optional visible
	 * quantity, price, optional exchange rate, gross value, optional trigger rows, phase and
	 * account. As a side effect it sets the window title to the buy or sell heading.
	 */
	protected JPanel createConfirmationTable(){
		String localCurrency = orderEntryVerifyResult.getLocalCurrency();
		String stockCurrency = (String)stockAnag.getFieldValue(7);
		// The exchange rate is shown only when the local currency is known and differs from the
		// stock currency in field 7. For example, local EUR and stock USD gives true, and price
		// cells then carry USD.
		boolean visualizeExchangeRate = (localCurrency == null || localCurrency.equals(stockCurrency)) ? false : true;
		boolean isBuyOrder = true;
		
		String heading;
		// Close-position results carry their own sign; "C" means a buy order, anything else a
		// sell.
		if (orderEntryVerifyResult instanceof VerifyClosePositionResult){
			isBuyOrder = ((VerifyClosePositionResult)orderEntryVerifyResult).getSign().equals("C") ;
		}
		else {
			isBuyOrder = orderEntryVerify.getSign().equals("C");
		}
		
		heading = isBuyOrder ? application.getResourceString("CONFIRM_BUY_ORD_LABEL") 
				: application.getResourceString("CONFIRM_SELL_ORD_LABEL");
		
		this.setTitle(heading);

		String lblStock=application.getResourceString("DC_name");
		/*
		 *  Grid columns layout is: col0=description
		 *  col 1=value
		 *  col2=currency
		 */

		String lblOrderNum = application.getResourceString("CC_orderNumber");
		String lblValidity=application.getResourceString("VALIDITY_FORMAT_LABEL");
		String lblQuantity=application.getResourceString("LONG_QTA_LABEL");
		String lblExchangeRate=application.getResourceString("EXCHANGE_RATE_LABEL");
		String lblPrice=application.getResourceString("LONG_PZO_LABEL")+" "+stockCurrency;
		String lblLocalPrice=application.getResourceString("LONG_PZO_LABEL")+" "+localCurrency;
		String lblGross=application.getResourceString("COUNTVALUE_EXTIMATED");
		String lblPhase=application.getResourceString("DC_orderPhaseId");
		String lblOperat=application.getResourceString("DC_tradeAccountCod");
		String lblAccount = application.getUserManager().getDescFromAccountId(orderEntryVerify.getTradeAccountCod());


		Vector tmData = new Vector();
		int count=0;
		Object rowValue = null;

		addRow(tmData,new Object[]{lblStock,stockAnag.getFieldValue(6),""});
		count++;
		rowValue=orderEntryVerifyResult.getOrderNumber();
		addRow(tmData,new Object[]{lblOrderNum,rowValue,""});
		count++;
		
		
		Object date = orderEntryVerify.getValidity();
		String param = orderEntryVerify.getValidityParameter();
		// A close-position result always shows VSC validity, whatever the request's parameter.
		if (orderEntryVerifyResult instanceof VerifyClosePositionResult){
			param = "VSC";
		}

		// With no date, VSC becomes its label plus a parenthesised suffix, and any other parameter
		// is shown as is (null as empty). With a date, the formatted date is followed by the
		// parameter.
		if (date==null){
			String neg;
			if (param!=null && param.equals("VSC")){
				rowValue = application.getResourceString("VSC");
				neg=application.getResourceString("NEG_LABEL");
				// For example, tahFlag "2" yields the VSC label, then " (", the NEG label,
				// "+TAH)"; any other value, or null, omits "+TAH".
				String tahStr = (tahFlag == null || !tahFlag.equals("2"))
						? " (" + neg + ")"
						: " (" + neg + "+TAH)";				
				rowValue=application.getResourceString("VSC")+tahStr;
			}
			else {
				rowValue = (param==null ? "" : param);
			}
		}
		else{
			rowValue = dateFormat.format(date)+" "+(param==null ? "" : param);
		}
		addRow(tmData,new Object[]{lblValidity,rowValue,""});
		count++;

		param = orderEntryVerify.getQuantityParameter();
		// Close positions take the quantity from the result, other orders from the request; the
		// quantity parameter is appended after a space.
		if (orderEntryVerifyResult instanceof VerifyClosePositionResult){
			rowValue = ((VerifyClosePositionResult)orderEntryVerifyResult).getQuantity()+" "+
				(param==null?"":param);
		}
		else {
		rowValue = (orderEntryVerify.getOrderQuantity())+" "+(param==null?"":param);
		}
		addRow(tmData,new Object[]{lblQuantity,rowValue,""});
		count++;


		// The visible quantity row appears only when that quantity is non-zero.
		if (orderEntryVerify.getVisQuantity() != 0){
			rowValue = new Long(orderEntryVerify.getVisQuantity());
			addRow(tmData,new Object[]{application.getResourceString("VIS_QUANTITY_LABEL"),rowValue,""});
			count++;
		}

		// Price selection: ECO gives its label, a zero price gives the market-price label, IST
		// gives the formatted price plus " -  IST", and otherwise the price is kept as a Double.
		if (orderEntryVerify.getPriceParameter() != null && orderEntryVerify.getPriceParameter().equals("ECO")){
			rowValue = application.getResourceString("ECO");
		}
		else {
			if (orderEntryVerify.getOrderPrice()==0){
				rowValue= application.getResourceString("MARKET_PRICE_LABEL");
			}
			else {
				String priceParam = orderEntryVerify.getPriceParameter();
				if (priceParam!=null && priceParam.equalsIgnoreCase("IST")) {
					rowValue = ""+decimalFormat.format(orderEntryVerify.getOrderPrice())+" -  IST";
				} else {
					rowValue = new Double (orderEntryVerify.getOrderPrice());
				}
				
			}
		}
		// Only the plain-price branch produces a Number, which is formatted here with the
		// four-digit decimal format.
		if (rowValue instanceof Number){
			rowValue = decimalFormat.format(((Number)rowValue).doubleValue());
		}

		// The currency column uses the stock currency when an exchange rate is shown; otherwise
		// the local currency.
		addRow(tmData,new  Object[]{lblPrice,rowValue==null?"":rowValue,
				(visualizeExchangeRate?stockCurrency:localCurrency)});
		count++;

		if (visualizeExchangeRate){

			// The exchange rate row is labelled local/stock, for example "EUR/USD".
			rowValue = decimalFormat.format(orderEntryVerifyResult.getExchangeRate());
			addRow(tmData,new Object[]{lblExchangeRate,rowValue,localCurrency+"/"+stockCurrency});
			count++;
		}

		// The gross consideration is cast to Number for formatting; null shows EMPTY_VALUE.
		rowValue = orderEntryVerifyResult.getGrossConsideration();
		rowValue = (rowValue==null ? EMPTY_VALUE : decimalFormat.format(((Number)rowValue).doubleValue()));
		addRow(tmData,new Object[]{lblGross,rowValue,localCurrency});
		count++;

		String trpType=orderEntryVerify.getTriggerType();
		double trpPrice = orderEntryVerify.getTriggerPrice();
		// An STP trigger with a non-zero price adds three rows: the stop number, the stop price
		// and its estimated countervalue. The stop price is labelled with the opposite side, so a
		// buy order shows the sell-stop label.
		if (trpType!=null && trpType.equals("STP") && trpPrice != 0){
			
			addRow(tmData,new Object[]{application.getResourceString("STOP_ORDER_NUM_LABEL"),orderEntryVerifyResult.getStopNumber(),""});
			count++;
			
			rowValue = decimalFormat.format(trpPrice);
			
			addRow(tmData,new Object[]{isBuyOrder?application.getResourceString("STOP_ORDER_SELL_LABEL"):
											application.getResourceString("STOP_ORDER_BUY_LABEL"),
										rowValue,
										(visualizeExchangeRate?stockCurrency:localCurrency)});
			count++;

			
			// The countervalue is trigger price times the request's order quantity, for example
			// 10.5 × 200 = 2100.0, then formatted.
			rowValue = new Double(trpPrice*orderEntryVerify.getOrderQuantity());
			addRow(tmData,new Object[]{application.getResourceString("STOP_CVALUE_EXTIMATED"),(rowValue==null?EMPTY_VALUE:
									decimalFormat.format(((Number)rowValue).doubleValue())),
									(visualizeExchangeRate?stockCurrency:localCurrency)});
			count++;	
			

		}
		else if (trpType!=null && trpPrice != 0){
			String trigInstrument = orderEntryVerify.getTriggerInstrumentId();
			String trigSymbol = null;
			if (trigInstrument!=null){
				DataI trigAnag= application.getStockAnagManager().getRowAnagFromInstrumentId(trigInstrument);
				if (trigAnag!=null){
					trigSymbol=(String)trigAnag.getFieldValue(1);
				}
			}
			String trpValue=application.getResourceString("ID_OS_"+trpType)+" "+
			decimalFormat.format(trpPrice);  
			String condStr = application.getResourceString("CONDITION_LABEL");

			addRow(tmData,new Object[]{condStr+(trigSymbol==null?"":" ("+trigSymbol+")"),trpValue,
					(visualizeExchangeRate?stockCurrency:localCurrency)});

			count++;	

		}
		
		
		// The phase text is looked up with the key "ID_PH_" followed by the phase id.
		addRow(tmData,new Object[]{lblPhase,application.getResourceString("ID_PH_"+orderEntryVerifyResult.getPhaseId()),""});
		count++;
		addRow(tmData,new Object[]{lblOperat,lblAccount,""});
		count++;

		// Read-only model over the row vectors; three columns with blank names, matching the three
		// elements each `addRow` call supplies.
		TableModel tm = new AbstractTableModel(){
			Vector data=tmData;
			public String getColumnName(int column){
				return "";
			}
			public int getRowCount() { return data.size(); }
			public int getColumnCount() { return 3; }
			public Object getValueAt(int row, int column){
				return ((Vector)data.elementAt(row)).elementAt(column);
			}
			public boolean isCellEditable(int row, int column) {return false;}
			public void setValueAt(Object value, int row, int column) {
				((Vector)data.elementAt(row)).setElementAt(value,column);
				fireTableCellUpdated(row, column);
			}
		};
		// The table is placed straight into a panel rather than a scroll pane, so no header is
		// shown and the panel grows with the row count.
		tOrderInfo = new JTable(tm);
		tOrderInfo.setAutoCreateColumnsFromModel(true);
		// Makes the JTable re-query the model for its rows and values.
		tOrderInfo.tableChanged( new TableModelEvent( tOrderInfo.getModel() ) );

		tOrderInfo.setBackground(bgColor);
		tOrderInfo.setForeground(fgColor);
		Font f = new Font(tOrderInfo.getFont().getName(), Font.BOLD, tOrderInfo.getFont().getSize());
		tOrderInfo.setFont(f);

		tOrderInfo.setRowSelectionAllowed(false);
		tOrderInfo.setColumnSelectionAllowed(false);
		tOrderInfo.setShowGrid(false);
		tOrderInfo.getTableHeader().setResizingAllowed(false);
		tOrderInfo.getTableHeader().setReorderingAllowed(false);
		// Preferred widths of 190, 170 and 60 for the label, value and currency columns.
		tOrderInfo.getColumnModel().getColumn(0).setPreferredWidth(190);
		tOrderInfo.getColumnModel().getColumn(1).setPreferredWidth(170);
		tOrderInfo.getColumnModel().getColumn(2).setPreferredWidth(60);

		JPanel p = GraphicUtil.createPanelWithInsets(new Insets(1,1,1,1));
		p.setBackground(bgColor);
		p.setLayout(new BorderLayout(0,0));
		p.add("Center",tOrderInfo);

		return p;

	}


	/**
	 * Sets `sign`, `btnSubmit` and `ui` as side effects, which `createTextPane` and `reload`
	 * depend on.
	 */
	protected JPanel createButtonsPanel(){
		if (orderEntryVerifyResult instanceof VerifyClosePositionResult){
			sign = ((VerifyClosePositionResult)orderEntryVerifyResult).getSign();
		}
		else {
			sign = orderEntryVerify.getSign();
		}
		
		btnSubmit = new JButton(sign.equals("C") ? application.getResourceString("ACQUISTA_LABEL") :
			                                         application.getResourceString("SELL_LABEL"));
		
		Font bold = new Font("Sans Serif", Font.BOLD, application.getDefaultFont().getSize());
		btnSubmit.setMargin(new Insets(0, 0, 0, 0)); 
		btnSubmit.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
		btnSubmit.setForeground(Color.white); 
		btnSubmit.setFont(bold);
		btnSubmit.setOpaque(true);
		
		// A RoundButtonUI created for this button and stored, so its middle colour can later
		// follow buy or sell.
		ui = (RoundButtonUI) RoundButtonUI.createUI(btnSubmit); 
		ui.setOutBorderColor(QTConstant.TRASPARENCY);
		if (sign.equals("C")) {
			btnSubmit.setBackground(Color.decode(application.getGraphicString("ColorBuyButton"))); 
			ui.setMidleColor(Color.decode(application.getGraphicString("ColorMiddleBuyButton")));
		} else {
			btnSubmit.setBackground(Color.decode(application.getGraphicString("ColorSellButton"))); 
			ui.setMidleColor(Color.decode(application.getGraphicString("ColorMiddleSellButton")));
		}
		btnSubmit.setUI(ui);

		// The width grows with the font size: 73 plus the size, so size 12 gives 85×18; cancel and
		// print use the same size.
		btnSubmit.setPreferredSize(new Dimension(73+application.getFontSize().intValue(),18)); 
		btnCancel = GraphicUtil.createGradientTextButton(application.getDefaultFont(),application.getResourceString("CANCEL_BTN_LABEL"),bgColor);
		btnCancel.setPreferredSize(new Dimension(73+application.getFontSize().intValue(),18));
		
		btnPrint = GraphicUtil.createGradientTextButton(application.getDefaultFont(),application.getResourceString("printLabel"),bgColor);
		btnPrint.setPreferredSize(new Dimension(73+application.getFontSize().intValue(),18)); 

		btnSubmit.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				actionSubmit();
			}
		});

		btnCancel.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				actionCancel();
			}
		});

		btnPrint.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				actionPrint();
			}
		});

		// Requested before the dialog is visible; the windowOpened listener requests focus again
		// once it shows.
		btnSubmit.requestFocus(); 

		JPanel panel = new JPanel();
		GridBagLayout gbl = new GridBagLayout();
		GridBagConstraints gbc = new GridBagConstraints();
		panel.setLayout(gbl);
		// No fill and zero weights keep each button at its preferred size, with the group centred
		// in the panel.
		gbc.fill = GridBagConstraints.NONE;
		double weightxL=0.0; double weightxR=0.0;
		// A 5-pixel left inset spaces the buttons apart.
		gbc.insets= new Insets(0,5,0,0);
		weightxL=1.0; weightxR=0.0;
		gbc.weightx=0.0;
		panel.setBackground(bgColor);
		
		// Added with default relative positioning, so the three buttons sit in one row in this
		// order.
		panel.add(btnSubmit,gbc);
		panel.add(btnCancel,gbc);
		panel.add(btnPrint,gbc);

		return panel;
	}


	/**
	 * Fixed preferred size of 350×80 with an always-visible vertical scrollbar; the caret is set
	 * to 0 so the view starts at the first line.
	 */
	protected JScrollPane createWarningsInfo(){

		textPane = createTextPane();  
		JScrollPane scrollPane = new JScrollPane(textPane);
		scrollPane.setPreferredSize(new Dimension(350, 80));
		scrollPane.setMinimumSize(new Dimension(10, 10));
		scrollPane.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
		textPane.setEditable(false);
		textPane.setCaretPosition(0);
		scrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);

		return scrollPane;
	}

	/**
	 * Builds parallel text and style arrays of length 2n+1, where n is the number of message ids.
	 * Entry 0 is the bold heading naming the buy or sell action; each message then adds an icon
	 * entry and a small text entry, so 2 messages give 5 entries. Ids with no resource string are
	 * shown as the raw id.
	 */
	private JTextPane createTextPane() {
		JTextPane textPane = new JTextPane();
		textPane.setAutoscrolls(false);
		textPane.setBackground(bgColor);
		textPane.setForeground(fgColor);
		String[] messageIds = orderEntryVerifyResult.getMessagesIds();
		String[] initString = new String[messageIds.length*2+1];
		String[] initStyles = new String[messageIds.length*2+1];
		int j = 1;
		String str = sign.equals("C") ? application.getResourceString("ACQUISTA_LABEL") :
			                                         application.getResourceString("SELL_LABEL");
		initString[0] = application.getResourceStringParameter("CONFIRMATION_WARNING",str);
		initStyles[0] = "bold";
		for (int i = 0; i < messageIds.length; i++){
			//there is an icon for each string.
			initString[j] = " ";
			initStyles[j] = "icon";
			j++;
			String s = application.getResourceString(messageIds[i]);
			String text = (s != null ) ? s : messageIds[i];
			initString[j] = " " + text + newline;
			initStyles[j] = "small";

			j++; 
		}
		// The named styles must be registered before `getStyle` looks them up in the insert loop
		// below.
		initStylesForTextPane(textPane);

		Document doc = textPane.getDocument();
		//try to insert the initial text
		try {
			for (int i=0; i<initString.length; i++) {
				if (initString[i]!=null){
					doc.insertString(doc.getLength(), initString[i], 
							textPane.getStyle(initStyles[i]));
				}
			}
		} catch (BadLocationException ble) {
			// On failure, the text inserted so far stays and the pane is still returned.
			System.err.println("Couldn't insert initial text.");
		}

		return textPane;
	}

	 /**
	 *Define some usefull styles
	 */
	protected void initStylesForTextPane(JTextPane textPane){
		// The bold, small and icon styles all derive from "regular", which derives from the
		// default style, so they inherit its font family.
		Style regular, def = StyleContext.getDefaultStyleContext().getStyle(StyleContext.DEFAULT_STYLE);
		regular = textPane.addStyle("regular", def);
		StyleConstants.setFontFamily(def, "SansSerif");

		Style s = textPane.addStyle("bold", regular);
		StyleConstants.setBold(s, true);

		s = textPane.addStyle("small", regular);
		// Message lines are 10 points and indented by 20.
		StyleConstants.setFontSize(s, 10);
		StyleConstants.setLeftIndent(s, 20);

		// A style carrying an icon renders the one-space entries as the info image before each
		// message.
		s = textPane.addStyle("icon", regular);
		StyleConstants.setAlignment(s, StyleConstants.ALIGN_CENTER);
		ImageIcon image = application.getImage("info");
		StyleConstants.setIcon(s, image);
	}

	/**
	 * Marks the order for insertion and hides the dialog, which returns control to the code that
	 * showed it.
	 */
	protected void actionSubmit(){
		insertOrder=true;
		this.setVisible(false);
	}

	/**
	 * Prints this dialog through GraphicUtil, with the external frame as parent.
	 */
	protected void actionPrint() {
		GraphicUtil.print(application.getExternalFrame(), this);
	}

	protected void actionCancel(){
		insertOrder=false;
		this.setVisible(false);
	}

	public boolean insertOrder(){
		return insertOrder;
	}

	protected int rowIndex=0;
	/**
	 * Copies the cells into a new row vector and appends it; each row should hold three cells to
	 * match the model's column count.
	 */
	protected void addRow(Vector rowsData,Object[] objects){
		Vector row = new Vector();
		for (int i=0;i<objects.length;i++){
			row.addElement(objects[i]);
		}
		rowsData.addElement(row);
	}
}
