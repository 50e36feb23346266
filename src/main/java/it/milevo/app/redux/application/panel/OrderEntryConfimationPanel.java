/*
 * Builds and shows a modal-style order confirmation panel over the application's external frame.
 * The constructor fills a three-column read-only table from the order request and its verification
 * result, and adds Buy/Sell, Cancel and Print buttons. It adds a scrolling warnings pane only when
 * the result carries message ids, then installs a transparent glass pane that hosts this panel and
 * swallows mouse events so the frame beneath cannot be used. Submit and Cancel hide both panes;
 * Submit also records the choice and passes the result to the OrderEntryManager.
 * createButtonsPanel must run before createWarningsInfo, because it sets the sign that the warning
 * header reads.
 */
package it.milevo.app.redux.application.panel;

import it.milevo.app.redux.application.Application;
import it.milevo.app.redux.application.constant.QTConstant;
import it.milevo.app.redux.application.manager.OrderEntryManager;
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
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextPane;
import javax.swing.border.EtchedBorder;
import javax.swing.event.MouseInputAdapter;
import javax.swing.event.TableModelEvent;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableModel;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyleContext;

/**
 * Close-position results (VerifyClosePositionResult) take priority over the request for sign,
 * quantity and validity meaning; all other values come from the request and the generic result.
 */
public class OrderEntryConfimationPanel extends JPanel {

	protected static final String EMPTY_VALUE = " - ";
	/**
	 * Appended to every warning message so each one ends its own paragraph in the text pane.
	 */
	protected String newline = "\n";
	protected JTable tOrderInfo;
	protected JButton btnSubmit;
	protected JButton btnCancel;
	protected JButton btnPrint;
	/**
	 * Background and foreground come from the application's confirmation colours and are reused by
	 * the table, button row and text pane.
	 */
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
	protected OrderEntryManager orderEntryManager;
	protected DateFormat dateFormat;
	protected DecimalFormat decimalFormat;
	/**
	 * Starts as the CONFIRM_LABEL resource, then createButtonsPanel replaces it with the order's
	 * sign code; the value "C" selects buy labels and colours.
	 */
	protected String sign;
	/**
	 * Becomes true only in actionSubmit; it is read through insertOrder().
	 */
	protected boolean insertOrder = false;
	/**
	 * Transparent overlay set as the external frame's glass pane; hiding it releases the frame
	 * again.
	 */
	private JPanel glass;
	protected RoundButtonUI ui;

	/**
	 * The construction order matters: sign is set while the buttons are built, and the preferred
	 * size is read only after all content is added.
	 */
	public OrderEntryConfimationPanel(OrderEntryManager oem,
			Application application, DataI stockAnag,
			OrderEntryVerify orderEntryVerify,
			VerifyOrderResult orderEntryVerifyResult, Point point) {
		this.orderEntryManager = oem;
		bgColor = application.getConfBackgroundColor();
		fgColor = application.getConfForegroundColor();
		setBackground(bgColor);
		this.application = application;
		this.stockAnag = stockAnag;
		this.orderEntryVerify = orderEntryVerify;
		this.orderEntryVerifyResult = orderEntryVerifyResult;
		decimalFormat = application.getDecimal4digitFormat();
		dateFormat = application.getDateFormat();
		sign = application.getResourceString("CONFIRM_LABEL");
		mainPanel = GraphicUtil
				.createPanelWithInsets(new Insets(5, 5, 5, 5));
		mainPanel.setBackground(bgColor);
		mainPanel.setLayout(new BorderLayout(5, 5));
		tablePanel = createConfirmationTable();
		mainPanel.add("Center", tablePanel);
		mainPanel.add("South",createButtonsPanel());
		
		setBackground(bgColor);
		setLayout(new BorderLayout());
		add("Center",mainPanel);

		
		// The warnings pane is created only when the first id is non-null; createTextPane then
		// iterates over every id in the array.
		String[] messagges = orderEntryVerifyResult.getMessagesIds();
		if(messagges!=null && messagges.length!=0 && messagges[0]!=null){
			warningsPanel = createWarningsInfo();
			add("South", warningsPanel);			
		}
		
		setBorder(BorderFactory.createCompoundBorder(BorderFactory
				.createRaisedBevelBorder(), BorderFactory
				.createLoweredBevelBorder()));
		
		glass = new JPanel();
		glass.setOpaque(false);

		// swallows mouse events so the frame below the glass pane is blocked
		MouseInputAdapter adapter = new MouseInputAdapter() {};
		glass.addMouseListener(adapter);
		glass.addMouseMotionListener(adapter);
		
		// Must follow the add calls above, because it sizes the panel from getPreferredSize.
		setGlassLayout(point);
		
		application.getExternalFrame().getRootPane().setGlassPane(glass);
		glass.setVisible(true);
	}

	/**
	 * Places this panel on the glass pane at its preferred size. On a single screen it is the
	 * middle of three columns, and the weighted empty labels on either side take the spare width.
	 * On a double screen the frame is split into a grid of panel-sized cells, and the panel goes
	 * into the cell containing a point derived from the caller's point.
	 */
	private void setGlassLayout(Point point) {
		Dimension d = getPreferredSize();
		setSize(d);
		setMaximumSize(d);
		GridBagLayout gbl = new GridBagLayout();
		GridBagConstraints gbc = new GridBagConstraints();
		
		glass.setLayout(gbl);
		if (application.isDoubleScreen()) {
			int w = d.width;
			int h = d.height;
			// Adds half of the panel's dimensions to the caller's point; the sum is the probe
			// point used for both the row search and the column search.
			Point p = new Point(point.x + (h / 2), point.y + (w / 2));
			Dimension d2 = application.getExternalFrame().getSize();
			// Integer division gives whole cells only. For example, a 1000x800 frame with a
			// 420x200 panel gives cols = 2 and rows = 4; a panel larger than the frame in either
			// direction gives 0, and the loops below then add nothing.
			int cols = d2.width/w ;
			int rows = d2.height/h ;
			System.out.println("w = "+w+" h = "+h+ " d2 = "+d2+" rows = "+rows+" cols = "+cols+ " p = "+p+" point = "+point);
			int i = 0;
			int row = 0;
			// A non-positive p.y leaves row at 0.
			if(p.y>0){
					boolean found = false;
					int row_ = 0;
					// The walk steps one panel height at a time while the next cell still fits
					// inside the frame. With h = 200, height = 800 and p.y = 450, the probes are i
					// = 0 and i = 200, then i = 400 matches, giving row 2. With p.y = 700 the loop
					// stops at i = 600 without a match, and the fallback picks the last row, 3.
					while (((i + h) < d2.height) && !found) {
						System.out.println(" i = "+row+" height("+i+")<=p.y("+p.y+") = "+(i <= p.y)+" height("+i+")+h("+h+")>p.y("+p.y+") "+((h + h) > p.y));
						if ((i <= p.y) && ((i + h) > p.y)) {
							found = true;
							row_ = row;
						}
						i += h;
						row++;
					}
					if(!found){
						row_ = rows-1;
					}
					row = row_;
			}
			System.out.println("found  i = "+i+" row = "+row);
			
			int j = 0;
			int col = 0;
			// Same search along the width; a non-positive p.x leaves col at 0, and a point beyond
			// the last full cell falls back to cols - 1.
			if(p.x>0){
				boolean found = false;
				int col_ = 0;

				while (((j + w) < d2.width) && !found) {
					if ((j <= p.x) && ((j + w) > p.x)) {
						found = true;
						col_ = col;
					}
					j += w;
					col++;
				}
				if(!found){
					col_ = cols-1;
				}
				col = col_;
			}
			System.out.println("found  i = "+j+" col = "+col);
			gbc.insets = new Insets(1, 1, 1, 1);
			for (int r = 0; r < rows; r++) {
				for (int c = 0; c < cols; c++) {
					// The chosen cell gets zero weight and no fill, so the panel keeps its
					// preferred size. Every other cell gets a weighted label with a red border and
					// its coordinates, and those labels absorb the leftover space.
					if(r==row && c ==col){
						gbc.fill = GridBagConstraints.NONE;
						gbc.weightx = 0;
						gbc.weighty = 0;
						GraphicUtil.gblAdd(glass, this, gbc, c, r, 1, 1);						
					}else{
						JLabel l = new JLabel("row = "+r+" col = "+c);	
						l.setForeground(Color.red);
						l.setBorder(BorderFactory.createLineBorder(Color.red));
						gbc.fill = GridBagConstraints.BOTH;
						gbc.weightx = 1;
						gbc.weighty = 1;
						gbc.anchor = GridBagConstraints.CENTER;						
						GraphicUtil.gblAdd(glass, l, gbc, c, r, 1, 1);						
					}
				}
			}
		}
		else{
			// The anchor is CENTER and weighty is 1, so the panel is also centred vertically in
			// the glass pane.
			gbc.insets = new Insets(3, 2, 0, 2);
			gbc.fill = GridBagConstraints.BOTH;
			gbc.weightx = 1;
			gbc.weighty = 1;
			gbc.anchor = GridBagConstraints.CENTER;
			GraphicUtil.gblAdd(glass, new JLabel(), gbc, 0, 0, 1, 1);
			gbc.fill = GridBagConstraints.NONE;
			gbc.weightx = 0;
			gbc.weighty = 0;
			GraphicUtil.gblAdd(glass, this, gbc, 1, 0, 1, 1);
			gbc.fill = GridBagConstraints.BOTH;
			gbc.weightx = 1;
			gbc.weighty = 1;
			GraphicUtil.gblAdd(glass, new JLabel(), gbc, 2, 0, 1, 1);
		}

	}

	/**
	 * Builds the row vectors in a fixed order (stock, order number, validity, quantity, optional
	 * rows, price, exchange rate, gross value, trigger rows, phase, account) and wraps them in a
	 * non-editable three-column table. Column 0 holds the label, column 1 the value and column 2 a
	 * currency or "".
	 */
	protected JPanel createConfirmationTable() {
		String localCurrency = orderEntryVerifyResult.getLocalCurrency();
		String stockCurrency = (String) stockAnag.getFieldValue(7) ;
		// The exchange-rate row is shown only when the local currency is known and differs from
		// the stock's. For example, local EUR with stock USD gives true, while a null local
		// currency gives false.
		boolean visualizeExchangeRate = localCurrency==null?false:!localCurrency.equals(stockCurrency);

		boolean isBuyOrder = true;
		if (orderEntryVerifyResult instanceof VerifyClosePositionResult) {
			isBuyOrder = ((VerifyClosePositionResult)orderEntryVerifyResult).getSign().equals("C");
		}else{
			isBuyOrder = orderEntryVerify.getSign().equals("C");
		}
		String heading = isBuyOrder?application.getResourceString("CONFIRM_BUY_ORD_LABEL"):
			application.getResourceString("CONFIRM_SELL_ORD_LABEL");

		String lblStock = application.getResourceString("DC_name");
		String lblOrderNum = application.getResourceString("CC_orderNumber");
		String lblValidity = application.getResourceString("VALIDITY_FORMAT_LABEL");
		String lblQuantity = application.getResourceString("LONG_QTA_LABEL");
		String lblExchangeRate = application.getResourceString("EXCHANGE_RATE_LABEL");
		String lblPrice = new StringBuffer().append(application.getResourceString("LONG_PZO_LABEL")).append(" ").append(stockCurrency).toString();
		String lblLocalPrice = new StringBuffer().append(application.getResourceString("LONG_PZO_LABEL")).append(" ").append(localCurrency).toString();
		String lblGross = application.getResourceString("COUNTVALUE_EXTIMATED");
		String lblPhase = application.getResourceString("DC_orderPhaseId");
		String lblOperat = application.getResourceString("DC_tradeAccountCod");
		String lblAccount = application.getUserManager().getDescFromAccountId(orderEntryVerify.getTradeAccountCod());

		Vector rowsData = new Vector();
		int count = 0;
		
		addRow(rowsData,new Object[] { lblStock, stockAnag.getFieldValue(6), ""});
		count++;

		addRow(rowsData,new Object[] { lblOrderNum, orderEntryVerifyResult.getOrderNumber(), ""});
		count++;

		Object rowValue = null;
		Object date  = orderEntryVerify.getValidity();
		String param =orderEntryVerify.getValidityParameter();
		//Se e' una posizione chiusa, il significato e' VSC
		if(orderEntryVerifyResult instanceof VerifyClosePositionResult){
			param = "VSC";
		}
		// With no validity date, "VSC" becomes the VSC text plus a suffix. The suffix is " (tah)"
		// in the TAH phase, "(NEG+TAH)" on MTA/MCW when a trigger type is set, and otherwise
		// "(NEG)". Any other parameter is shown as-is, with null shown as "". With a date, the
		// text is the formatted date followed by the parameter.
		if (date == null) {
			if (param != null && param.equals("VSC")) {
				String phId = orderEntryVerifyResult.getPhaseId();
				String mkt = (String) stockAnag.getFieldValue(4);

				String trigType = orderEntryVerify.getTriggerType();
				if (phId != null && phId.equals("TAH")) {
					rowValue = new StringBuffer().append(application.getResourceString("VSC")).append(" (tah)").toString();
				} else if (mkt!=null && trigType != null
						&& (mkt.equals("MTA") || mkt.equals("MCW"))) {
					rowValue = new StringBuffer().append(application.getResourceString("VSC")).append(" (").append(application.getResourceString("NEG_LABEL")).append("+TAH)").toString();
				} else {
					rowValue = new StringBuffer().append(application.getResourceString("VSC")).append(" (").append(application.getResourceString("NEG_LABEL")).append(")").toString();
				}
			} else {
				rowValue = param==null?"":param;
			}
		} else {
			rowValue = dateFormat.format(date) + " "+(param==null?"":param);
		}

		addRow(rowsData,new Object[] { lblValidity, rowValue, ""});
		count++;

		param = orderEntryVerify.getQuantityParameter();
		//Se e' una posizione chiusa, la quantita' viene dalla risposta
		if(orderEntryVerifyResult instanceof VerifyClosePositionResult){
			// For a close position the quantity comes from the result, not from the request; the
			// quantity parameter is appended in both cases.
			rowValue = ((VerifyClosePositionResult)orderEntryVerifyResult).getQuantity()+" "+(param==null?"":param);
		}else{
			rowValue = orderEntryVerify.getOrderQuantity() + " "+(param==null?"":param);
		}
		addRow(rowsData,new Object[] { lblQuantity, rowValue, ""});
		count++;

			// A visible-quantity row appears only when that quantity is non-zero.
			if (orderEntryVerify.getVisQuantity() != 0) {
				rowValue = new Long(orderEntryVerify.getVisQuantity());
				addRow(rowsData,new Object[] { application.getResourceString("VIS_QUANTITY_LABEL"), rowValue, ""});
				count++;
			}
		
		// ECO takes priority; otherwise a price of 0 shows the market-price label. A non-zero IST
		// price is formatted with a " -  IST" suffix, and any other price stays a Double until the
		// Number check below formats it.
		if (orderEntryVerify.getPriceParameter()!=null && orderEntryVerify.getPriceParameter().equals("ECO")) {
			rowValue = application.getResourceString("ECO");
		} else if (orderEntryVerify.getOrderPrice() == 0) {
			rowValue = application.getResourceString("MARKET_PRICE_LABEL");
		} else {
			String priceParam = orderEntryVerify.getPriceParameter();
			if(priceParam!=null && priceParam.equalsIgnoreCase("IST")){
				rowValue = new StringBuffer().append("").append(decimalFormat.format(orderEntryVerify.getOrderPrice())).append(" -  IST").toString();
			}else{
				rowValue = new Double(orderEntryVerify.getOrderPrice());
			}
		}
		
		if(rowValue instanceof Number){
			rowValue = decimalFormat.format(((Number)rowValue).doubleValue());			
		}
		
		addRow(rowsData,
				new Object[] { 
					lblPrice, 
					rowValue==null?"":rowValue,
					visualizeExchangeRate?stockCurrency:localCurrency });
		count++;

		if(visualizeExchangeRate){
			rowValue = decimalFormat.format(orderEntryVerifyResult.getExchangeRate());
			addRow(rowsData,
					new Object[] { 
					lblExchangeRate,
					rowValue,
					new StringBuffer().append(localCurrency).append("/").append(stockCurrency).toString() });
			count++;
		}

		rowValue = orderEntryVerifyResult.getGrossConsideration();
		// A null gross consideration shows " - "; any other value is cast to Number before
		// formatting.
		rowValue = rowValue==null?" - ":decimalFormat.format(((Number)rowValue).doubleValue());

		addRow(rowsData,
				new Object[] { 
					lblGross, 
					rowValue,
					localCurrency });
		count++;
		
		String trpType = orderEntryVerify.getTriggerType();
		double trpPrice = orderEntryVerify.getTriggerPrice();

		// A stop order with a non-zero trigger price adds three rows: the stop number, the stop
		// price and its estimated value. The stop price label is the opposite side of the order,
		// so a buy order shows the sell label.
		if (trpType != null && trpType.equals("STP") && trpPrice != 0) {
			addRow(rowsData,new Object[] {
					application.getResourceString("STOP_ORDER_NUM_LABEL"), 
					orderEntryVerifyResult.getStopNumber(), 
					""});
			count++;

			rowValue = decimalFormat.format(trpPrice);
			addRow(rowsData,new Object[] {
					isBuyOrder?application.getResourceString("STOP_ORDER_SELL_LABEL"):
						application.getResourceString("STOP_ORDER_BUY_LABEL"),
					rowValue,
					visualizeExchangeRate?stockCurrency:localCurrency });
			count++;

			// The estimated value always uses the request's order quantity, even for close
			// positions. For example, 10.5 × 200 gives 2100.
			rowValue = new Double(trpPrice * orderEntryVerify.getOrderQuantity());

			rowValue = rowValue==null?" - ":decimalFormat.format(((Number)rowValue).doubleValue());

			addRow(rowsData,new Object[] {
					application.getResourceString("STOP_CVALUE_EXTIMATED"),
					rowValue,
					visualizeExchangeRate?stockCurrency:localCurrency });
			count++;
		} else if (trpType != null && trpPrice != 0) {
			String trigInstrument = orderEntryVerify.getTriggerInstrumentId() ;
			String trigSymbol = null ;
			if ( trigInstrument != null )
			{
				DataI trigAnag = application.getStockAnagManager().getRowAnagFromInstrumentId(trigInstrument) ;
				if ( trigAnag != null )
					trigSymbol = (String)trigAnag.getFieldValue( 1 ) ;
			}

			String trpValue =
				new StringBuffer()
				.append(application.getResourceString(new StringBuffer().append("ID_OS_").append(trpType).toString())).append(" ").append(decimalFormat.format(trpPrice))
				.toString() ;
			String condStr = application.getResourceString("CONDITION_LABEL");
			addRow(rowsData,new Object[] {
					new StringBuffer().append(condStr).append((trigSymbol==null?"":new StringBuffer().append(" (").append(trigSymbol).append(")").toString())).toString(), 
					trpValue, 
					visualizeExchangeRate?stockCurrency:localCurrency });
			count++;
		}

		
		// The phase text is looked up under "ID_PH_" plus the result's phase id.
		addRow(rowsData,new Object[] { lblPhase, application.getResourceString(new StringBuffer().append("ID_PH_").append(orderEntryVerifyResult.getPhaseId()).toString()), ""});
		count++;
		
		addRow(rowsData,new Object[] { lblOperat, lblAccount, ""});
		count++;


		final Vector tmData = rowsData;
		// The model reads straight from the row vectors, so every row added must have exactly
		// three elements to match getColumnCount. setValueAt writes into the same vectors and
		// notifies the table.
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

		tOrderInfo = new JTable(tm);
		tOrderInfo.setAutoCreateColumnsFromModel(true);

		// Forces the table to rebuild its columns from the model before the widths below are
		// applied.
		tOrderInfo.tableChanged(new TableModelEvent(tOrderInfo.getModel()));

		tOrderInfo.setBackground(bgColor);

		tOrderInfo.setForeground(fgColor);

		Font f = new Font(tOrderInfo.getFont().getName(), Font.BOLD, tOrderInfo
				.getFont().getSize());
		tOrderInfo.setFont(f);

		tOrderInfo.setRowSelectionAllowed(false);
		tOrderInfo.setColumnSelectionAllowed(false);
		tOrderInfo.setShowGrid(false);
		tOrderInfo.getTableHeader().setResizingAllowed(false);
		tOrderInfo.getTableHeader().setReorderingAllowed(false);

		{
			// The preferred widths of 190, 170 and 60 pixels set the label, value and currency
			// columns and so drive the panel's preferred width.
			tOrderInfo.getColumnModel().getColumn(0).setPreferredWidth(190);
			tOrderInfo.getColumnModel().getColumn(1).setPreferredWidth(170);
			tOrderInfo.getColumnModel().getColumn(2).setPreferredWidth(60);
		}

		JPanel p = GraphicUtil.createPanelWithInsets(new Insets(1, 1, 1, 1));
		p.setBackground(bgColor);
		p.setLayout(new BorderLayout(0, 0));
		// The table is added directly rather than inside a scroll pane, so no header is displayed
		// and the panel's height follows the number of rows.
		p.add("Center", tOrderInfo);

		
		return p;
	}

	/**
	 * Sets sign from the close-position result or from the request; the button text, the button
	 * colours and later the warning header all depend on it.
	 */
	protected JPanel createButtonsPanel() {
		if (orderEntryVerifyResult instanceof VerifyClosePositionResult){
			sign = ((VerifyClosePositionResult)orderEntryVerifyResult).getSign();
		}
		else
			sign = orderEntryVerify.getSign();

		btnSubmit = new JButton(sign.equals("C")?application.getResourceString("ACQUISTA_LABEL"):application.getResourceString("SELL_LABEL"));
		Font bold = new Font("Sans Serif", Font.BOLD, application.getDefaultFont().getSize());
		btnSubmit.setMargin(new Insets(0, 0, 0, 0));
		btnSubmit.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
		btnSubmit.setForeground(Color.white);
		btnSubmit.setFont(bold);
		btnSubmit.setOpaque(true);

		// The round UI draws the submit button. Its base and middle colours are decoded from
		// graphic settings strings, and a string that Color.decode cannot parse throws
		// NumberFormatException.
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
		// All three buttons share the same size: 18 pixels high and 73 pixels wide plus the
		// configured font size.
		btnSubmit.setPreferredSize(new Dimension(73+application.getFontSize().intValue(), 18));

		btnCancel=GraphicUtil.createGradientTextButton(application.getDefaultFont(), application.getResourceString("CANCEL_BTN_LABEL"), bgColor);
		btnCancel.setPreferredSize(new Dimension(73+application.getFontSize().intValue(), 18));

		btnPrint=GraphicUtil.createGradientTextButton(application.getDefaultFont(), application.getResourceString("printLabel"), bgColor);
		btnPrint.setPreferredSize(new Dimension(73+application.getFontSize().intValue(), 18));
		
		btnSubmit.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Each listener only delegates, so subclasses can change behaviour by overriding
				// the protected action methods.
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
		gbc.fill = GridBagConstraints.NONE;

		double weightxL = 0;
		double weightxR = 0;
		
		gbc.insets = new Insets(0, 5, 0, 0);
		weightxL = 1;
		weightxR = 0;
		gbc.weightx = 0;
		panel.setBackground(bgColor);
		
		// With default gridx/gridy the buttons are placed left to right in one row, each with a
		// 5-pixel left inset.
		panel.add(btnSubmit,gbc);
		panel.add(btnCancel,gbc);
		panel.add(btnPrint,gbc);

		return panel;

	}

	/**
	 * Wraps the warning text in a pane fixed at 350x80 with an always-visible vertical bar.
	 * Setting the caret to 0 keeps the view at the first line.
	 */
	protected JScrollPane createWarningsInfo() {
		textPane = createTextPane();
		JScrollPane scrollPane = new JScrollPane(textPane);

		scrollPane.setPreferredSize(new Dimension(350, 80));
		scrollPane.setMinimumSize(new Dimension(10, 10));
		scrollPane.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));

		textPane.setEditable(false);
		textPane.setCaretPosition(0);
		scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
		return scrollPane;
	}

	/**
	 * Fills parallel text/style arrays of length 2n+1: slot 0 holds the bold header, then each
	 * message id gets an icon slot and a small-text slot. For example, two ids give [header, icon,
	 * msg1, icon, msg2].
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
		
		String str = sign.equals("C")?application.getResourceString("ACQUISTA_LABEL"):application.getResourceString("SELL_LABEL");
		initString[0] = application.getResourceStringParameter("CONFIRMATION_WARNING",str);
		initStyles[0] = "bold";
		for(int i = 0; i<messageIds.length ; i++){
			initString[j] = " ";
			initStyles[j] = "icon";
			j++;
			String s = application.getResourceString(messageIds[i]);
			// When no resource string exists for an id, the raw id is displayed instead.
			String text = s !=null?s:messageIds[i];
			initString[j] = new StringBuffer().append(" ").append(text).append(newline).toString();
			initStyles[j] = "small";
			j++;
		}

		// The named styles must be registered before getStyle is called below, or the lookups
		// would find no style.
		initStylesForTextPane(textPane);

		Document doc = textPane.getDocument();
		try {
			// Text is appended at the current end of the document, so the array order is the
			// display order.
			for (int i = 0; i < initString.length; i++) {
				if(initString[i]!=null)
					doc.insertString(doc.getLength(), initString[i],
						textPane.getStyle(initStyles[i]));
			}
		} catch (BadLocationException ble) {
			System.err.println("Couldn't insert initial text.");
		}
		return textPane;

	}

	/**
	 * Defines "regular" on top of the default style and derives "bold", "small" (10 pt, indented
	 * 20) and "icon" from it. The icon style makes the single space inserted for it render as the
	 * "info" image.
	 */
	protected void initStylesForTextPane(JTextPane textPane) {
		Style def = StyleContext.getDefaultStyleContext().getStyle(
				StyleContext.DEFAULT_STYLE);

		Style regular = textPane.addStyle("regular", def);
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
	 * Hides the glass pane first so the frame accepts input again, records the choice, and then
	 * hands the verified result and the request's note to the manager.
	 */
	protected void actionSubmit() {
		glass.setVisible(false);
		insertOrder = true;
		setVisible(false);
		orderEntryManager.insertOrder(orderEntryVerifyResult,orderEntryVerify.getNote());
	}

	protected void actionPrint() {
		GraphicUtil.print(application.getExternalFrame(),this);
	}

	/**
	 * Sets the flag to false and hides the panel and glass pane; nothing is sent to the manager.
	 */
	protected void actionCancel() {
		insertOrder = false;
		setVisible(false);
		glass.setVisible(false);
	}

	/**
	 * Returns false until Submit is pressed, and false again after Cancel.
	 */
	public boolean insertOrder() {
		return insertOrder;
	}

	protected int rowIndex = 0;

	/**
	 * Copies the cells into a Vector because the table model reads each row with elementAt.
	 */
	protected void addRow(Vector rowsData, Object[] objects) {

		Vector row = new Vector();
		for (int i = 0; i < objects.length; i++) {
			row.addElement(objects[i]);
		}
		rowsData.addElement(row);
	}


	
}
