/*
 * Builds and shows a modal confirmation dialog for an order made of several legs, then reports
 * whether the user accepted it. The constructor fills a read-only three-column table, a row of
 * buttons and a styled warning pane. Header rows come from the first leg, and each leg then adds
 * its own rows. The warning pane lists the message ids collected from every verify result. Rows
 * for legs that carry conditional info get a marker in the third column, and their row index maps
 * through two hashtables to the leg and its trigger symbol. Clicking that marker renders the leg's
 * condition XML through getStringsConditions into readable lines. After the modal dialog closes,
 * the caller reads insertOrder() to learn whether submit or cancel ended it.
 */
package it.milevo.app.redux.application.dialog;

import it.milevo.app.redux.application.Application;
import it.milevo.app.redux.awt.GraphicUtil;
import it.milevo.app.redux.awt.ui.GradientScrollBarUI;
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

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.util.Date;
import java.util.Hashtable;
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
import javax.swing.UIManager;
import javax.swing.border.EtchedBorder;
import javax.swing.event.TableModelEvent;
import javax.swing.plaf.ScrollBarUI;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableModel;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyleContext;

/**
 * Dialog for multilegs advanced strategies confirmation.<br>
 *
 */
public class OEMultiConfirmationDialog extends JDialog {

	/**
	 * Text shown in the value column when a leg's gross consideration is null.
	 */
	protected static final String EMPTY_VALUE = " - ";
	/**
	 * Marker stored in the third column of condition rows. ImageRenderer draws the info icon in
	 * its place, and the table's mouse listener compares clicked cells against it to open the
	 * condition text.
	 */
	protected final String DYNAMIC_CONDITION = "DYNAMIC_COND";
	protected String newline = "\n";

	/**
	 * Resource labels loaded in the constructor before createConfirmationTable runs, which reads
	 * them. They are null until then.
	 */
	protected String ORDER_NUMBER = null;
	protected String QUANTITY = null;

	protected JTable tOrderInfo;
	protected TableModel tableModel;
	protected JButton btnSubmit, btnCancel,	btnPrint;
	private Color bgColor;
	private Color fgColor;
	protected Application application;
	protected JPanel mainPanel;
	protected JScrollPane warningsPanel;
	protected JPanel tablePanel;
	protected JTextPane textPane;
	protected ImageRenderer render;
	protected DataI stockAnag;
	
	/**
	 * Parallel arrays in which index i of orderEntryVerify belongs to result i. Element 0 of each
	 * supplies the header rows (validity, quantity, phase, account, local currency), so both must
	 * be non-empty.
	 */
	protected OrderEntryVerify[] orderEntryVerify;
	protected VerifyOrderResult[] orderEntryVerifyResult;
	
	protected DateFormat dateFormat;
	protected DecimalFormat decimalFormat;
	/**
	 * When equal to "2", the VSC validity text gets a "+TAH" suffix inside its parentheses.
	 */
	protected String tahFlag = null;
	
	/**
	 * Stays false unless actionSubmit runs. Closing the window or pressing cancel leaves it false.
	 */
	protected boolean insertOrder = false;
	
	/**
	 * Maps an Integer table row index of a condition row to that leg's OrderEntryVerify. The mouse
	 * listener looks it up by the clicked row.
	 */
	protected Hashtable conditionalInfoTable = new Hashtable();
	/**
	 * Shares the same row-index keys as conditionalInfoTable and holds the trigger symbol for that
	 * row.
	 */
	protected Hashtable trigSymbolsTable = new Hashtable();
	/**
	 * Required constructor
	 */
	public OEMultiConfirmationDialog(JInternalFrame frame, Application application, DataI stockAnag, 
					OrderEntryVerify[] orderEntryVerify,
					VerifyOrderResult[] orderEntryVerifyResult, String tahFlag) {
		// The dialog is modal and owned by the application's external frame, so showing it blocks
		// the caller until it is hidden.
		super(application.getExternalFrame(), "Conferma Ordine", true);
		bgColor = application.getConfBackgroundColor();
		fgColor = application.getConfForegroundColor();
		setBackground(bgColor);
		this.application = application;		
		this.stockAnag = stockAnag;
		this.orderEntryVerify = orderEntryVerify;
		this.orderEntryVerifyResult = orderEntryVerifyResult;
		decimalFormat = application.getDecimal4digitFormat();
		dateFormat = application.getDateFormat();
		ORDER_NUMBER = application.getResourceString("CC_orderNumber");
		QUANTITY = application.getResourceString("LONG_QTA_LABEL");
		this.tahFlag = tahFlag;
		//some listeners to ensure that some componets get the focus
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				actionCancel();
			}
			public void windowOpened(WindowEvent e) {
				// Gives the submit button focus as soon as the dialog appears.
				btnSubmit.requestFocus();
			}
		});
		addFocusListener(new FocusAdapter() {
			// Whenever the dialog itself gains focus, focus is passed on to the submit button.
			public void focusGained(FocusEvent e) {
				btnSubmit.requestFocus();
			}
		});
	  	//the general panel 
		mainPanel = GraphicUtil.createPanelWithInsets(new Insets(5, 5, 5, 5));
		mainPanel.setBackground(bgColor);
		mainPanel.setLayout(new BorderLayout(5, 5));
		//the conferma table
	    tablePanel = createConfirmationTable();
	    mainPanel.add("Center", tablePanel);
	    //the submit cancel buttons		
		mainPanel.add("South", createButtonsPanel());
		getContentPane().setBackground(bgColor);			    
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add("Center", mainPanel);
		//some errors/checks/constraints info and warnings	
		Vector messagges = new Vector();
		for(int i = 0; i < orderEntryVerifyResult.length; i++) {
			String[] msgs = orderEntryVerifyResult[i].getMessagesIds();
			for(int j = 0;  msgs != null && j < msgs.length; j++) if(msgs[j] != null) messagges.add(msgs[j]);
		}
		warningsPanel = createWarningsInfo(messagges);
		// The warnings sit below mainPanel, which holds the table and the buttons.
		getContentPane().add("South", warningsPanel);
	    // Packing before centering means the centering uses the final preferred size.
	    pack();
		//centering 
		GraphicUtil.centerInsideScreen(this);	
	}
	/**
	 * The confirmation table
	 *@return	JPanel the GUI rendering.	 
	 */
	protected JPanel createConfirmationTable() {
		// When the first leg's local currency differs from stockCurrency, price and stop rows show
		// stockCurrency in the third column. Otherwise they show the local currency. The gross
		// consideration row always shows the local currency.
		String localCurrency = orderEntryVerifyResult[0].getLocalCurrency();
		String stockCurrency = (String) stockAnag.getFieldValue(7);
		boolean visualizeExchangeRate = !localCurrency.equals(stockCurrency);
		//the title
		String heading = application.getResourceString("CONFIRM_STRTEGY");
		setTitle(heading);
		//the order defs
		String lblStock = application.getResourceString("DC_name");
		String lblValidity = application.getResourceString("VALIDITY_FORMAT_LABEL");
		String lblValidityVso = application.getResourceString("VALIDITY_FORMAT1_LABEL");
		String lblQuantity = QUANTITY;
		String lblPrice = application.getResourceString("LONG_PZO_LABEL") + " " + stockCurrency;
		String lblLocalPrice = application.getResourceString("LONG_PZO_LABEL") + " " + localCurrency;
		String lblPhase = application.getResourceString("DC_orderPhaseId");
		String lblOperat = application.getResourceString("DC_tradeAccountCod");
		String lblAccount = application.getUserManager().getDescFromAccountId(orderEntryVerify[0].getTradeAccountCod());
		if(lblAccount == null) lblAccount = orderEntryVerify[0].getTradeAccountCod();
		Vector rowsData = new Vector();	
		// Always equals the number of rows added so far, so its value before an addRow is that
		// row's table index. Each addRow must be followed by count++, or the conditionalInfoTable
		// keys stop matching the rows that are clicked.
		int count = 0;
		//the row's version
		addRow(rowsData, new Object[] {lblStock, stockAnag.getFieldValue(6), ""});	
		count++;
		Object rowValue = null;
		Object date = orderEntryVerify[0].getValidity();
		String param = orderEntryVerify[0].getValidityParameter();
		String val = null;
		// Validity has four cases. A set date shows the formatted date plus the parameter. With no
		// date and parameter "VSC", a VSO date shows the VSO label and time. With "VSC" and no VSO
		// date, the text is VSC with "(NEG)" or "(NEG+TAH)" when tahFlag is "2". Any other
		// parameter is shown as is, or as empty text when null.
		if(date == null) {
			if(param != null && param.equals("VSC")) {
				Date d = orderEntryVerify[0].getVsoDate();
				if(d == null) {
					val = lblValidity;
					String neg = application.getResourceString("NEG_LABEL");
					String tahStr = tahFlag != null && tahFlag.equals("2") ? 
									" (" + neg + "+TAH)" : " (" + neg + ")";
					rowValue = application.getResourceString("VSC") + tahStr;
				} else {
					val = lblValidityVso;
					rowValue = application.getResourceString("VSO") + " " + application.getVsoTimeFormat().format(d);
				}
			} else {
				val = lblValidity;
				rowValue = param == null ? "" : param;
			}
		} else {
			val = lblValidity;
			rowValue = dateFormat.format(date) + " " + (param == null ? "" : param);
		}		
		addRow(rowsData, new Object[] {val, rowValue, ""});
		count++;
		param = orderEntryVerify[0].getQuantityParameter();
		// The first leg's quantity followed by its quantity parameter, or by a trailing space
		// alone when the parameter is null.
		rowValue =  orderEntryVerify[0].getOrderQuantity() + " " + (param == null ? "" : param);
		addRow(rowsData, new Object[] {lblQuantity, rowValue, ""});
		count++;
		// The phase text comes from a resource key built as "ID_PH_" plus the first result's phase
		// id.
		addRow(rowsData, new Object[] {lblPhase, application.getResourceString("ID_PH_" + orderEntryVerifyResult[0].getPhaseId()), ""});
		count++;
		addRow(rowsData, new Object[] {lblOperat, lblAccount, ""});
		count++;	
		// One block of rows per result. Index i also reads orderEntryVerify, so that array needs
		// at least as many elements as the results.
		for(int i = 0; i < orderEntryVerifyResult.length; i++) {		
			//the order, its side and price
			addRow(rowsData, new Object[] {ORDER_NUMBER, orderEntryVerifyResult[i].getOrderNumber(), ""});
			count++;
			Object price = null;
			// Price text selection: parameter "ECO" gives the ECO label. A zero price gives the
			// market-price label. Otherwise the text is " a " plus the formatted price, with " -
			// IST" appended when the parameter is IST in any letter case.
			if(orderEntryVerify[i].getPriceParameter() != null && orderEntryVerify[i].getPriceParameter().equals("ECO")) 
				price = application.getResourceString("ECO");
			else {
				if(orderEntryVerify[i].getOrderPrice() == 0) {
					price = application.getResourceString("MARKET_PRICE_LABEL");
				} else { // IST parameter + lowerprice
					String priceParam = orderEntryVerify[i].getPriceParameter();
					if(priceParam != null && priceParam.equalsIgnoreCase("IST")) 
						price = " a " + decimalFormat.format(orderEntryVerify[i].getOrderPrice()) + " -  IST";
					else
						price = " a " + decimalFormat.format(orderEntryVerify[i].getOrderPrice());
				}
			}
			// Sign "C" selects the buy label, and any other sign selects the sell label.
			String sign = orderEntryVerify[i].getSign().equals("C") ? 
							application.getResourceString("LOWER_BUY_LABEL") : application.getResourceString("LOWER_SELL_LABEL");
			addRow(rowsData, new Object[] {application.getResourceString("ORDER_DESC_LABEL"), sign + " " + price,
										   visualizeExchangeRate ? stockCurrency : localCurrency});
			count++;
			//the triggering instruments
			String trpType = orderEntryVerify[i].getTriggerType();
			double trpPrice = orderEntryVerify[i].getTriggerPrice();			
			if(trpType != null && trpType.equals("STP") && trpPrice != 0) {
				//first triggering stops
				addRow(rowsData, new Object[] {application.getResourceString("STOP_ORDER_NUM_LABEL"), orderEntryVerifyResult[i].getStopNumber(), ""});
				count++;
				rowValue = decimalFormat.format(trpPrice);
				// The stop label is the opposite side of the leg. A "C" (buy) leg shows the
				// sell-stop label, and any other leg shows the buy-stop label.
				addRow(rowsData, new Object[] {
					orderEntryVerify[i].getSign().equals("C") ? 
												application.getResourceString("STOP_ORDER_SELL_LABEL") : 
												application.getResourceString("STOP_ORDER_BUY_LABEL"),
					rowValue, visualizeExchangeRate ? stockCurrency : localCurrency});
				count++;	
				// The estimated stop countervalue is the trigger price times the order quantity.
				// For example 10.5 × 200 = 2100, before any quantity parameter is applied.
				rowValue = new Double(trpPrice * orderEntryVerify[i].getOrderQuantity());//vedere il quantity parameter!
				addRow(rowsData, new Object[] {application.getResourceString("STOP_CVALUE_EXTIMATED"), 
							rowValue == null ? EMPTY_VALUE : decimalFormat.format(((Number)rowValue).doubleValue()),
							visualizeExchangeRate ? stockCurrency : localCurrency});			
				count++;
			} else if(trpType != null && trpPrice != 0) {
					// The trigger symbol is field 1 of the instrument's record from the stock anag
					// manager. It stays null when there is no instrument id or no record, and the
					// label then has no parentheses.
					String trigInstrument =  orderEntryVerify[i].getTriggerInstrumentId();	
					String trigSymbol = null;	
					if(trigInstrument != null) {
						DataI trigAnag = application.getStockAnagManager().getRowAnagFromInstrumentId(trigInstrument);
						if(trigAnag != null) trigSymbol = (String) trigAnag.getFieldValue(1);		
					}				
					String trpValue = application.getResourceString("ID_OS_" + trpType) + " " + decimalFormat.format(trpPrice);					
					String condStr = application.getResourceString("CONDITION_LABEL"); 
					addRow(rowsData, new Object[] {condStr + (trigSymbol == null ? "" : " (" + trigSymbol + ")"),
									trpValue, visualizeExchangeRate ? stockCurrency : localCurrency});				
					count++;								
			} else if (orderEntryVerify[i].getConditionalInfo() != null) {
						String trigInstrument =  orderEntryVerify[i].getTriggerInstrumentId();	
						String trigSymbol = null;	
						if(trigInstrument != null) {
							DataI trigAnag = application.getStockAnagManager().getRowAnagFromInstrumentId(trigInstrument);
							if(trigAnag != null) trigSymbol = (String) trigAnag.getFieldValue(1);		
						}					
						// Taken before the row below is added, so the key is exactly the index of
						// the condition row that carries the marker.
						Number row =  new Integer(count);
						conditionalInfoTable.put(row, orderEntryVerify[i]);
						trigSymbolsTable.put(row, trigSymbol);
						String condStr = application.getResourceString("CONDITION_LABEL");
						String dynStr = application.getResourceString("DINAMICA_LABEL");	
						addRow(rowsData, new Object[] {condStr + (trigSymbol == null ? "" : " (" + trigSymbol + ")"),
									dynStr, DYNAMIC_CONDITION});				
						count++;
						String flag = orderEntryVerify[i].getForcingFlag();
						// A forcing flag of "1" adds an extra row with the formatted VSO time, or
						// empty text when no date is set.
						if(flag != null && flag.equals("1")) {
							Date d = orderEntryVerify[i].getVsoDate();
							addRow(rowsData, new Object[] { application.getResourceString("FORCE_TO_MKT2_LABEL") + " ", 
												(d != null ? application.getVsoTimeFormat().format(d) : ""), ""});
							count++;				
						}
			}
			// Closes each leg's block. A null gross consideration shows EMPTY_VALUE, and the
			// currency is always local.
			rowValue = orderEntryVerifyResult[i].getGrossConsideration();
			rowValue = rowValue == null ? EMPTY_VALUE : decimalFormat.format(((Number)rowValue).doubleValue());
			addRow(rowsData, new Object[] {application.getResourceString("COUNTVALUE_EXTIMATED"), rowValue, localCurrency});
			count++;					
		}
		//the table model
		final Vector tmData = rowsData;
		// The model reads straight from rowsData, where each row is a three-element Vector built
		// by addRow. Column names are empty and no cell is editable.
		tableModel = new AbstractTableModel() {
				Vector data = tmData;
				public String getColumnName(int column) {return "";}
				public int getRowCount(){return data.size();}
				public int getColumnCount(){return 3;}
				public Object getValueAt(int row, int column){
					return ((Vector)data.elementAt(row)).elementAt(column);}
				public boolean isCellEditable(int row, int column){
					return false;}
				// Only reached by code that writes values, since isCellEditable is false for every
				// cell. It updates the row Vector in place and notifies listeners of that one
				// cell.
				public void setValueAt(Object value, int row, int column) {
					((Vector)data.elementAt(row)).setElementAt(value, column);
					fireTableCellUpdated(row, column);}
		};
		//a custom renderer to have only one column displaying images
		render = new ImageRenderer();
		//the JTable
		tOrderInfo = new JTable(tableModel){
			// Every cell of the third column goes through the shared ImageRenderer, whatever the
			// row.
			public TableCellRenderer getCellRenderer(int row, int column){
					if(column == 2) return render;
					else return super.getCellRenderer(row, column);
			}		
		};
	    tOrderInfo.setAutoCreateColumnsFromModel(true);
	    // Firing a structure-changed event with autoCreateColumnsFromModel set builds the three
	    // columns now. The width settings below depend on getColumn(2) existing.
	    tOrderInfo.tableChanged(new TableModelEvent(tOrderInfo.getModel()));
		tOrderInfo.setBackground(bgColor);
		tOrderInfo.setForeground(fgColor);
	    //smaller font and rows when there are more than two legs
	    Font f = null;
	    // With more than two legs, the font is one point smaller and rows one pixel shorter to fit
	    // the longer table. The font is bold in both cases.
	    if(orderEntryVerifyResult.length > 2)	{
	    	f = new Font(tOrderInfo.getFont().getName(), Font.BOLD, tOrderInfo.getFont().getSize() - 1);
	    	tOrderInfo.setRowHeight(tOrderInfo.getRowHeight() - 1);
	    	}
	    else  f = new Font(tOrderInfo.getFont().getName(), Font.BOLD, tOrderInfo.getFont().getSize());	    	
	    tOrderInfo.setFont(f);
		//setting the behavior of the jtable		
		tOrderInfo.setRowSelectionAllowed (false);
		tOrderInfo.setColumnSelectionAllowed(false);
		tOrderInfo.setShowGrid(false);
		tOrderInfo.getTableHeader().setResizingAllowed(false);
		tOrderInfo.getTableHeader().setReorderingAllowed(false);
	    tOrderInfo.getColumnModel().getColumn(0).setPreferredWidth(200);
	    tOrderInfo.getColumnModel().getColumn(1).setPreferredWidth(200);
	    tOrderInfo.getColumnModel().getColumn(2).setPreferredWidth(40);
		//the mouse listener to show the dynamic conditions info
	    tOrderInfo.addMouseListener(new MouseAdapter() {
	    	public void mouseReleased(MouseEvent e) {
	    		// A release over a marker cell in the third column looks up the leg and symbol by
	    		// row index. It joins each condition line with a newline, adds the forcing text
	    		// when the flag is "1", and shows the result in a 210×120 message dialog.
	    		Point p = e.getPoint();
	    		int col =  tOrderInfo.columnAtPoint(p);
	    		int row = tOrderInfo.rowAtPoint(p);
	    		if(col == 2) {// image
	    			Object value = tableModel.getValueAt(row, col);
	    			if(value.equals(DYNAMIC_CONDITION)) {
	    			    Integer k =  new Integer(row);
	    			    OrderEntryVerify oev = (OrderEntryVerify) conditionalInfoTable.get(k);
	    			    String info = oev.getConditionalInfo();
	    			    String trigSymbol = (String) trigSymbolsTable.get(k);	
	    			    String[] result = getStringsConditions(info, trigSymbol);	    			    	    			   
	    			    StringBuffer sb = new StringBuffer();
	    			    for(int i = 0; i < result.length; i++) {
	    			    	sb.append(result[i] + "\n");
	    			    }
	    			    if(oev.getForcingFlag() != null && oev.getForcingFlag().equals("1")) {
	    			    	String temp = null;
	    			    	Date d = oev.getVsoDate();
	    			    	// Without a VSO date, a generic force-to-market text is shown. With a
	    			    	// date, the label is followed by the formatted time.
	    			    	if(d == null) sb.append(application.getResourceString("FORCE_TO_MKT3_LABEL"));
	    			    	else {
								temp = application.getResourceString("FORCE_TO_MKT2_LABEL");
								sb.append(temp + " " + application.getVsoTimeFormat().format(d));
	    			    	}
	    			    }
	    			     application.showMessageDialog(sb.toString(), application.getResourceString("DYNAMIC_COND_LABEL"),
	    			     								new Dimension(210, 120));
	    			}
	    			}
	    	}
	    	});
	    // The table goes straight into the panel without a scroll pane. No header is shown, and
	    // pack sizes the dialog to fit every row.
	    JPanel p = GraphicUtil.createPanelWithInsets(new Insets(1, 1, 1, 1));
	    p.setBackground(bgColor);
	    p.setLayout(new BorderLayout(0, 0));
	    p.add("Center", tOrderInfo);	    
		return p;	
	}
	/**
	 * Rendering the buttons.
	 */	
	protected JPanel createButtonsPanel() {
		String inputStr = application.getResourceString("ENTER_LABEL");
		// The submit label reuses ENTER_LABEL, which the warning text built in createTextPane also
		// names.
		Font bold = new Font("Sans Serif", Font.BOLD, application.getDefaultFont().getSize());
		btnSubmit = new JButton(inputStr);
		btnSubmit.setMargin(new Insets(0, 0, 0, 0));
		btnSubmit.setBackground(Color.decode("0x900e13"));
		btnSubmit.setForeground(Color.white);
		btnSubmit.setFont(bold);		
		btnSubmit.setOpaque(true);	
		RoundButtonUI ui = (RoundButtonUI) RoundButtonUI.createUI(btnSubmit);
		ui.setOutBorderColor(bgColor);
		ui.setMidleColor(Color.decode("0xe85a42"));
		btnSubmit.setUI(ui);
		btnSubmit.setBorder(BorderFactory.createEmptyBorder());
		// All three buttons are 73 pixels plus the font size wide and 18 high. For example, font
		// size 12 gives 85×18.
		btnSubmit.setPreferredSize(new Dimension(73 + application.getFontSize().intValue(), 18));		
		btnCancel = GraphicUtil.createGradientTextButton(application.getDefaultFont(), 
									application.getResourceString("CANCEL_BTN_LABEL"), bgColor);	
		btnCancel.setPreferredSize(new Dimension(73 + application.getFontSize().intValue(), 18));
		btnPrint = GraphicUtil.createGradientTextButton(application.getDefaultFont(), 
									application.getResourceString("printLabel"), bgColor);	
		btnPrint.setPreferredSize(new Dimension(73 + application.getFontSize().intValue(), 18));
		// Each button delegates to its action method, so subclasses can change behaviour by
		// overriding actionSubmit, actionPrint or actionCancel.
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
		// Focus is requested again from the window listener once the dialog opens.
		btnSubmit.requestFocus();
		JPanel panel = new JPanel();
		GridBagLayout gbl = new GridBagLayout();			
		GridBagConstraints gbc = new GridBagConstraints();		
		panel.setLayout(gbl);
		// The three buttons share one constraint object with no fill, zero weight and a 5-pixel
		// left inset, so they sit in a single row in the order they are added.
		gbc.fill = GridBagConstraints.NONE;
		double weightxL = 0;
		double weightxR = 0;
		gbc.insets = new Insets(0, 5, 0, 0);
		weightxL = 1;
		weightxR = 0;
		gbc.weightx = 0;			
		panel.setBackground(bgColor);		
		panel.add(btnSubmit, gbc);		
		panel.add(btnCancel, gbc);		
		panel.add(btnPrint, gbc);					
		return panel;
	}
	/**
	 * The warnings
	 */
	protected JScrollPane createWarningsInfo(Vector messages) {
		// Kept in the textPane field so subclasses can reach the warning text after construction.
		textPane = createTextPane(messages);
		JScrollPane scrollPane = new JScrollPane(textPane);
		scrollPane.setPreferredSize(new Dimension(350, 80));
		scrollPane.setMinimumSize(new Dimension(10, 10));
		scrollPane.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));		
		textPane.setEditable(false);	
	    // Putting the caret at the start keeps the view scrolled to the top after the text is
	    // inserted.
	    textPane.setCaretPosition(0);
	    scrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
	    scrollPane.getVerticalScrollBar().setUI((ScrollBarUI)
				GradientScrollBarUI.createUI(scrollPane.getVerticalScrollBar(), bgColor));		
	    return scrollPane;	
	}	
	/**
	 * Create the textpane and initialize it.
	 */
	private JTextPane createTextPane(Vector messages) {
		JTextPane textPane = new JTextPane();
		textPane.setAutoscrolls(false);
		textPane.setBackground(bgColor);
		textPane.setForeground(fgColor);		
		// Three header slots (bold warning, icon, acceptance text) plus an icon/text pair per
		// message. For example, two messages give seven slots: 0 bold, 1 icon, 2 small, 3 icon, 4
		// text, 5 icon, 6 text.
		String[] initString = new String[messages.size()*2 + 3];
		String[] initStyles = new String[messages.size()*2 + 3];
		int j = 3;
		String inputStr = application.getResourceString("ENTER_LABEL");
		initString[0] = application.getResourceStringParameter("CONFIRMATION_WARNING", inputStr);
		initStyles[0] = "bold";
		initString[1] = " ";
		initStyles[1] = "icon";
		initString[2] = application.getResourceString("ACCEPT_CONDITON") + "\n";
		initStyles[2] = "small";			
		for(int i = 0; i < messages.size(); i++) {
			initString[j] = " ";
			initStyles[j] = "icon";
			j++;
			// Each message id is tried as a resource key. When the lookup returns null, the raw id
			// is shown instead.
			String s =  application.getResourceString((String)messages.elementAt(i));
			String text = s != null ? s : (String)messages.elementAt(i);
			initString[j] = " " + text + newline;
			initStyles[j] = "small"; 			
			j++;
		}
		initStylesForTextPane(textPane);
		Document doc = textPane.getDocument();
        try {
            for (int i = 0; i < initString.length; i++)
			if(initString[i] != null) doc.insertString(doc.getLength(), initString[i], textPane.getStyle(initStyles[i]));}
        catch (BadLocationException ble) {System.err.println("Couldn't insert initial text.");}	
		return textPane;
	}
	/**
	 * Initializes the styles of the text pane.
	 */
	protected void initStylesForTextPane(JTextPane textPane) {
       // Initialize some styles.
        Style def = StyleContext.getDefaultStyleContext().
                        getStyle(StyleContext.DEFAULT_STYLE);
        // The names "bold", "small" and "icon" must match the names placed in initStyles by
        // createTextPane. All three derive from "regular".
        Style regular = textPane.addStyle("regular", def);
        // The font family is set on the shared default style after "regular" is created from it.
        // Because "regular" inherits from that default, it still picks up the family.
        StyleConstants.setFontFamily(def, "SansSerif");
        Style s = textPane.addStyle("bold", regular);
        StyleConstants.setBold(s, true);        
        s = textPane.addStyle("small", regular);
        StyleConstants.setFontSize(s, 10);
        StyleConstants.setLeftIndent(s, 20);    
        s = textPane.addStyle("icon", regular);
        // A single space inserted with this style is drawn as the info image, which produces the
        // icon before each message.
        StyleConstants.setAlignment(s, StyleConstants.ALIGN_CENTER);
        ImageIcon image = application.getImage("info");
        StyleConstants.setIcon(s, image);                 
	}
	/**
	 * //OK on submit.
	 */
	protected void actionSubmit() {
		// Setting the flag before hiding matters, because hiding ends the modal wait and the
		// caller then reads insertOrder().
		insertOrder = true;
		hide();		
	};
	/**
	 * Prints the dialog.
	 */	
	protected void actionPrint() {
		// Delegates to GraphicUtil with the external frame and this dialog.
		GraphicUtil.print(application.getExternalFrame(), this);
	}
	/**
	 * //NO on submit.
	 */
	protected void actionCancel() {
		// Hides the dialog with the flag cleared, which also covers closing through the window.
		insertOrder = false;
		setVisible(false);
	}	
	/**
	 * If the order is sent or not.
	 */
	public boolean insertOrder(){
		// Meaningful only after the dialog has been hidden. It returns the value set by the last
		// submit or cancel.
		return insertOrder;
	}
	/**
	 * Utils
	 */
	protected int rowIndex = 0;
	/**
	 * Copies the array entries in order into a new Vector and appends it as one row. Callers
	 * always pass three entries, matching the model's column count.
	 */
	protected void addRow(Vector rowsData, Object[] objects) {	
		Vector row = new Vector();
		for(int i = 0; i < objects.length; i++) row.addElement(objects[i]);
		rowsData.addElement(row);
		
	}
	/**
	 * Returns the strings that describe the conditions.
	 * @return	String[] the strings.
	 */
	public String[] getStringsConditions(String info, String trigSymbol) {
		// Parses the leg's condition XML into its root group, and each child becomes one output
		// string at the same index. Null is returned when parsing throws, or when there is no
		// group or no children.
		Condition[] conditions = null;
		ConditionGroup group = null;
		try {
			group = XmlConditionsTools.getRootConditionGroup(info);
			if(group != null) conditions = group.getChildren();
		} catch(Exception ex)	{
			ex.printStackTrace();
			return null;
		}
		if(conditions == null) return null;
		String[] conStr = new String[conditions.length];
		// Deltas are converted to ticks using this value, with 1 when it is null. Division and
		// then truncation to an int give whole ticks. For example, a delta of 1.0 with a tick of
		// 0.25 gives 4.
		Number tick = (Number) stockAnag.getFieldValue(9);
		if(tick == null) tick = new Integer(1);
		for(int j =0; j < conditions.length; j++) {
			// A fixed stop reads as the IF label, the translated price type, the condition type,
			// the fixed level and the trigger symbol in parentheses.
			if(conditions[j] instanceof FixedStopCondition) {
				FixedStopCondition c = (FixedStopCondition) conditions[j];
				String temp = c.getType();
				conStr[j] = application.getResourceString("IF_LABEL") 
							+ " " + application.getResourceString(c.getPriceType()) + " " + temp
						+  " " + c.getFixedPriceLevel() + " (" + trigSymbol + ")";
			}
			else if(conditions[j] instanceof DynamicStopCondition) {
				DynamicStopCondition c = (DynamicStopCondition) conditions[j];					
				double delta =  c.getDelta();	
				delta = (int)(delta / tick.doubleValue());
				// The sign of the tick delta chooses between the max and min labels. The min
				// branch shows the absolute value, so a delta of -0.75 with a tick of 0.25 shows
				// the min label with 3 ticks.
				if(delta >= 0) {
					conStr[j] = application.getResourceString("FIND_MAX_REL_LONG_LABEL") 
								+ " " + (int)delta + " ticks";
					} else { 
						conStr[j] = application.getResourceString("FIND_MIN_REL_LONG_LABEL") 
								+ " " +  Math.abs(delta)  + " ticks";
					}
				}
			else if(conditions[j] instanceof MultiDynamicStopCondition) {
				MultiDynamicStopCondition c = (MultiDynamicStopCondition) conditions[j];
				double deltaA =  	c.getDeltaA();
				double deltaB =  	c.getDeltaB();
				// Level B is shown after the OVER label, and deltaB in ticks after the adjustment
				// label. The sign of deltaA alone picks the max or min wording, and both deltas
				// are shown as absolute values in the min case.
				double over = c.getFixedPriceLevelB();				
				deltaA = (int) (deltaA / tick.doubleValue());					
				deltaB = (int) (deltaB / tick.doubleValue());	
				if(deltaA >= 0) {				
					conStr[j] = application.getResourceString("FIND_MAX_REL_LONG_LABEL") 
					    		+ " " + (int)deltaA + " ticks,\n" + application.getResourceString("OVER_LABEL")
					    		+ " " + over + " " + application.getResourceString("ADJUSTATMENT_LABEL") + " " + (int)deltaB;
				} else {
					conStr[j] = application.getResourceString("FIND_MIN_REL_LONG_LABEL") 
							+ " " + Math.abs((int) deltaA) + " ticks,\n" + application.getResourceString("OVER_LABEL")
							+ " " + over + " " + application.getResourceString("ADJUSTATMENT_LABEL") + " " + Math.abs((int) deltaB);
				}
			}
			else if(conditions[j] instanceof TechIndicatorCondition) {
			    TechIndicatorCondition c = (TechIndicatorCondition)conditions[j];
			    // When there are several conditions, only the first indicator string gets the
			    // group's joiner, AND or OR. Later strings are the bare condition text.
			    if(j == 0 && conditions.length > 1) conStr[j] = c.getConditionString() + (group.isANDGroup() ? " AND " : " OR ");
			    else conStr[j] = c.getConditionString(); 
			    } 
		}
		return conStr;
	}
	/**
	 * Inner class to implement a custom renderer for the JTable
	 */
	public class ImageRenderer extends DefaultTableCellRenderer {
	
		/**
		 * The info image is loaded once per renderer and reused for every marker cell.
		 */
		ImageIcon icon = application.getImage("info");
		
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
            	boolean hasFocus, int row, int column) {
            // These colour and border steps follow DefaultTableCellRenderer so that ordinary cells
            // look as they would without this renderer.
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
            // One component is reused for every cell, so the icon is cleared first. Otherwise a
            // marker cell's icon would carry over to the next cell drawn.
            setIcon(null);
            if(value.equals(DYNAMIC_CONDITION)) {
            	setText("");
            	setIcon(icon);
            }
            else super.setValue(value);
            // The cell is opaque only when its background differs from an opaque table's
            // background, so matching cells let the table paint behind them.
            Color back = getBackground();
            boolean colorMatch = (back != null) && back.equals(table.getBackground()) && table.isOpaque();
            setOpaque(!colorMatch);                
            return this;
        }
    }
	
}
