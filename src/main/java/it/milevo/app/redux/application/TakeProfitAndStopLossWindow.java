/*
 * Builds an internal window that creates a linked stop-loss and take-profit order pair for one
 * portfolio row, then verifies them and groups them. The constructor reads the row's instrument
 * and quantity, looks up its instrument record, splits the trading conditions into two lists, and
 * only then builds the panels. The panel builders fill the shared fields that actionSubmit later
 * reads. The sign of the row's quantity decides which condition list each leg gets and whether
 * both legs buy or sell. Pressing OK runs actionSubmit on a new thread: it validates both legs,
 * checks them against each other, sends them together for verification and, when that succeeds,
 * records the two order ids as one group and closes the window.
 */
package it.milevo.app.redux.application;

import it.milevo.app.redux.application.action.DetachInternalWindowAction;
import it.milevo.app.redux.application.bean.StockTrading;
import it.milevo.app.redux.application.sharedobject.ApplicationException;
import it.milevo.app.redux.awt.GraphicUtil;
import it.milevo.app.redux.awt.RoundComboBox;
import it.milevo.app.redux.awt.RoundDateField;
import it.milevo.app.redux.awt.RoundNumberField;
import it.milevo.app.redux.awt.RoundTextField;
import it.milevo.app.redux.awt.SpinNumberField;
import it.milevo.app.redux.data.DataI;
import it.milevo.app.redux.sharedobjects.OrderEntryVerify;
import it.milevo.app.redux.sharedobjects.VerifyOrderResult;
import it.milevo.app.redux.util.DynamicTickDecoder;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.text.DecimalFormat;
import java.util.Date;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;
import javax.swing.border.EtchedBorder;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyleContext;

public class TakeProfitAndStopLossWindow extends InternalWindow {
	
	protected Color 						red, green, bgColor, bgColor1, fgColor, fgConfColor;
	protected Font 							df;
	protected String 						instrumentId;
	protected DataI 						anag, porfoglioRow;
	protected StockTrading 					stockTrading;
	/**
	 * Starts as true but is always overwritten in createStopLossOrderPanel: false for a zero or
	 * positive portfolio quantity, true for a negative one. actionSubmit turns it into the "C"/"V"
	 * sign for both legs.
	 */
	protected boolean 						isBuyOrder = true;
	/**
	 * The constructor splits the trading conditions into condMinParam and condMaxParam.
	 * stopConditions and takeConditions each point at one of those two lists, and they always get
	 * opposite ones. Their element order matches the order of the items in the stop and take
	 * condition combos, which actionSubmit relies on when it maps a selected index back to a
	 * condition code.
	 */
	protected Vector<String> 				condMinParam, condMaxParam, stopConditions, takeConditions;
	protected RoundComboBox 				conditionalStopCombo, conditionalTakeCombo, timeCombo, tahCombo;
	protected RoundNumberField 				conditionStopPrcField, priceStopField, quantitaStop, conditionTakePrcField, priceTakeField;
	protected SpinNumberField				snfStopConditionPrc, snfStopPrice, snfTakeConditionPrc, snfTakePrice;
	protected RoundDateField 				timeField;
	protected RoundTextField 				coditionStopItem, coditionTakeItem;
	protected JLabel 						signStop, quantityTake, quantityTakeField, accountLabel;
	protected RoundComboBox 				quantityStopCombo, quantityTakeCombo, priceStopCombo, priceTakeCombo;
	protected DynamicTickDecoder 			dynamicTickDecoder;
	/**
	 * Stays null unless the portfolio row's account is among the trading accounts. With a null
	 * value, actionSubmit shows CODE2_WARNING instead of building any order.
	 */
	protected String 						accountId;
	/**
	 * Both dates are computed once, when the window is built. tomorrow adds 24 * 3,600,000 =
	 * 86,400,000 ms, which is one day.
	 */
	protected Date 							today = new Date(System.currentTimeMillis());
	protected Date 							tomorrow = new Date(today.getTime()+24*3600000);
	protected DecimalFormat 				decimalFormat;
	protected String 						negStr;
	private JButton btnSubmit;

	/**
	 * Window construction: the fields read by the panel builders (row, instrument record, colours,
	 * formats, tick decoder and condition lists) are set first, because createCentralPanel reads
	 * them while it builds the components.
	 */
	public TakeProfitAndStopLossWindow(Application appl, DataI pf, StockTrading st) {
		super(appl, "TakeProfit & StopLoss", "", "TakeProfit & StopLoss", true, true, false, false);
		application = appl;
		porfoglioRow = pf;
		//Strumento riga portafoglio
		instrumentId = (String)porfoglioRow.getFieldValue(2);
		// The instrument record found here supplies the price-format code, the tick increment, the
		// symbol and the title. It is also the fallback trigger instrument when a condition item
		// field is left empty.
		anag = appl.getStockAnagManager().getRowAnagFromInstrumentId(instrumentId);
		bgColor = appl.getBackgroundColor();
		bgColor1 = appl.getBackground1Color();
		fgColor = appl.getForegroundColor();
		fgConfColor = appl.getConfForegroundColor();
		df = appl.getDefaultFont();
		// Color.decode accepts decimal, octal or hex (# or 0x) integer strings. It throws
		// NumberFormatException for any other string, which would abort construction.
		red = Color.decode(application.getGraphicString("red_color"));
		green = Color.decode(application.getGraphicString("green_color"));
		stockTrading = st;
		decimalFormat = appl.getDecimal4digitFormat();
		
		// The price-format code picks the tick map for the decoder. The spin fields later use the
		// decoder to step their prices.
		String priceformatCode    = (String)anag.getFieldValue(37);
		dynamicTickDecoder 		  = new DynamicTickDecoder(application.getStockAnagManager().getTickMap(priceformatCode),
				application.getClockManager(), anag, application.getStockAnagManager().getTickExceptions());
		
		negStr = application.getResourceString("NEG_LABEL");
		//Riempimento dei vettori delle condizioni
		String[] conditionParam = stockTrading.getConditionalParameters();
		condMinParam = new Vector<String>();
		condMaxParam = new Vector<String>();
		for(int i=0; ((conditionParam != null) && (i<conditionParam.length)); i++) {
			if((!conditionParam[i].startsWith("STP")) && (!conditionParam[i].startsWith("SMK"))) {
				if(conditionParam[i].indexOf('0') >= 0)
					//Prezzo sotto l'ultimo
					condMaxParam.add(conditionParam[i]);
				else
					//Prezzo sopra l'ultimo
					condMinParam.add(conditionParam[i]);
			}
		}
		// createCentralPanel must run after the condition lists are filled, because the stop and
		// take panels read condMinParam and condMaxParam to fill their combos.
		JComponent component = createCentralPanel();
		getContentPane().setBackground(bgColor);
		getContentPane().setLayout(new BorderLayout(5, 0));
		getContentPane().add("Center", component);
		getContentPane().add("South", createButtonsPanel());
		setTitle("TakeProfit & StopLoss - " + anag.getFieldValue(6));
		setPreferredSize(new Dimension(320, 425));	}
	
	/**
	 * Stacks three parts: the validity/account row, then the stop panel, the OR label and the take
	 * panel, then the warning text. The stop panel is built before the take panel, so isBuyOrder
	 * is already set when the take panel is built.
	 */
	protected JPanel createCentralPanel() {
		JPanel p = GraphicUtil.createPanelWithInsets(new Insets(0,0,0,0));
		p.setBackground(bgColor1);
		JLabel orLabel = new JLabel(application.getResourceString("OR_UPPER_LABEL"));
		orLabel.setForeground(fgColor);
		orLabel.setFont(new Font(df.getName(), Font.BOLD, df.getSize()+2));
		orLabel.setHorizontalAlignment(JLabel.CENTER);
		p.setLayout(new BorderLayout(0, 0));
		p.add("North", createStopLossOrderPanel());
		p.add("Center", orLabel);
		p.add("South", createTakeProfitOrderPanel());
		
		JPanel p2 = GraphicUtil.createPanelWithInsets(new Insets(0,0,0,0));
		p2.setBackground(bgColor1);
		p2.setLayout(new BorderLayout(0, 5));
		
		p2.add("North", createUpperPanel());
		p2.add("Center", p);
		p2.add("South", createTextPane());
		
		//Il panel p2 comprende 3 sottopannelli
		return p2;
	}

	protected JPanel createUpperPanel() {
		timeCombo = new RoundComboBox(bgColor);
		timeCombo.setForeground(fgConfColor); 
		timeCombo.setFont(df);
		// One combo item is added per time parameter, in order. The combo index therefore lines up
		// with getTimeParameters() both in the listener and in actionSubmit.
		String[] timeParam = stockTrading.getTimeParameters();
		if(timeParam != null && timeParam.length>0) {
			for(int i=0; i<timeParam.length; i++) {
				String temp = application.getResourceString(timeParam[i]);
				timeCombo.addItem(temp != null ? temp : timeParam[i]);
			}
		}
		timeCombo.setPreferredSize(new Dimension(timeCombo.getPreferredSize().width+3,17));


		// Sets the validity date field to match the chosen time code: five codes clear the date,
		// "EDF" sets tomorrow, "VSD" sets today, and any other code leaves the field as it is. The
		// listener is registered only after the items are added, so filling the combo does not
		// call it while timeField is still null.
		ActionListener timeActionListener = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if(stockTrading != null) {
					String[] timeArray = stockTrading.getTimeParameters();
					if(timeArray != null && timeArray.length>0) {
						String timeParam = stockTrading.getTimeParameters()[timeCombo.getSelectedIndex()];
						if(timeParam != null)  {
							if(timeParam.equals("VSC") || timeParam.equals("VAC")
									|| timeParam.equals("VSS") || timeParam.equals("VSA")
									|| timeParam.equals("ESP"))
								timeField.setText("");
							else if(timeParam.equals("EDF"))
								timeField.setDate(tomorrow);
							else if(timeParam.equals("VSD"))
								timeField.setDate(today);
						}
					}
				}
			}
		};
		timeCombo.addActionListener(timeActionListener);
		// The date field accepts digits and '/', rejects dates before today and may be left empty.
		// actionSubmit calls check() on it and passes getDate() to both legs.
		timeField = new RoundDateField(application.getDateFormat(), 8, "0123456789/", "gg/mm/aa", bgColor);
		timeField.setInvalidColor(Color.lightGray);
		timeField.setMinimumDate(today);
		timeField.setAllowEmpty(true);
		timeField.setForeground(fgConfColor);
		timeField.setFont(df);
		timeField.setPreferredSize(new Dimension(timeField.getPreferredSize().width, 17));

		// Two choices. actionSubmit sends "0" when the first item (the plain NEG label) is
		// selected and "2" for the "+TAH" item.
		tahCombo = new RoundComboBox(new String[]{negStr, negStr+"+TAH"}, bgColor);
		tahCombo.setForeground(fgConfColor);
		tahCombo.setFont(df);
		tahCombo.setPreferredSize(new Dimension(tahCombo.getPreferredSize().width+3,17));

		//	Controllo per vedere se sono dipendente di una sim. In tal caso ottengo 
		//	il conto associato.
		String pfaccountId = (String)porfoglioRow.getFieldValue(1);
		String[] accounts = stockTrading.getAccounts();
		String description = "none";
		if(accounts != null && accounts.length>0) {
			boolean found = false;
			for(int i=0; i<accounts.length; i++) {
				//Ricerco fra gli account validi quello 
				//corrispondente al pfaccountId.
				if(accounts[i] != null && accounts[i].equals(pfaccountId)) {
					found = true;
					break;
				}
			}
			if(found) {
				accountId = pfaccountId;
				description = application.getUserManager().getDescFromAccountId(accountId);
			}
		}	

		accountLabel = new JLabel(description);
		accountLabel.setAlignmentX(JLabel.LEFT_ALIGNMENT);
		accountLabel.setFont(df);
		accountLabel.setForeground(fgColor);

		//Creo il pannello per il time(validità) del TakeProfit&StopLoss
		JPanel panel = GraphicUtil.createPanelWithInsets(new Insets(1,1,1,1));
		panel.setBackground(bgColor);
		panel.setBorder(BorderFactory.createLineBorder(fgColor, 1));
		GridBagLayout gbl = new GridBagLayout();
		GridBagConstraints gbc = new GridBagConstraints();
		panel.setLayout(gbl);
		gbc.fill = GridBagConstraints.NONE;
		gbc.weightx = 1;
		gbc.anchor = GridBagConstraints.WEST;
		gbc.insets = new Insets(2, 0, 2, 3);
		gbc.weightx = 0.0;
		GraphicUtil.gblAdd(panel, timeCombo, gbc, 0,0, 1, 1);
		GraphicUtil.gblAdd(panel, timeField, gbc, 1,0, 1, 1);
		GraphicUtil.gblAdd(panel, tahCombo, gbc, 2,0, 1, 1);
		GraphicUtil.gblAdd(panel, accountLabel, gbc, 3,0, 1, 1);
		JPanel upperPanel = GraphicUtil.createPanelWithInsets(new Insets(1,1,2,2));
		upperPanel.setBackground(bgColor1);
		upperPanel.setLayout(new BorderLayout(0, 0));
		upperPanel.add("Center", panel);
		return upperPanel;
	}

	/**
	 * Builds the stop-loss block: a condition row (condition combo, spin price, trigger symbol,
	 * search button), a separator, and a row with quantity and price. It also sets isBuyOrder. If
	 * stockTrading is null, it returns an empty panel and leaves every stop field null.
	 */
	protected JPanel createStopLossOrderPanel() {
		JPanel orderEntryPanel  = GraphicUtil.createPanelWithInsets(new Insets(0,0,0,0));
		orderEntryPanel .setLayout(new BorderLayout(0, 0));
		if(stockTrading != null) {
			//Riga 1 - condizioni di attivazione Stop Loss
			int pfQta = ((Number)porfoglioRow.getFieldValue(3)).intValue();
			stopConditions = null;
			if(pfQta < 0)
				stopConditions = condMaxParam;
			else
				stopConditions = condMinParam;
			
			conditionalStopCombo = new RoundComboBox(bgColor);
			conditionalStopCombo.setForeground(fgConfColor); 
			conditionalStopCombo.setFont(df);
			conditionalStopCombo.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
			for(int i=0; ((stopConditions != null) && (i<stopConditions.size())); i++) {
				String desc = application.getResourceString(stopConditions.elementAt(i));
				conditionalStopCombo.addItem(desc != null ? desc : stopConditions.elementAt(i));
			}
			conditionalStopCombo.setPreferredSize(new Dimension(conditionalStopCombo.getPreferredSize().width+3,17));

			conditionStopPrcField = new RoundNumberField(decimalFormat, 6, "0123456789.,", bgColor, false);
			conditionStopPrcField.setAllowEmpty(true);
			conditionStopPrcField.setInvalidColor(Color.lightGray);
			conditionStopPrcField.setMinimumNumber(new Integer(0));
			conditionStopPrcField.setForeground(fgConfColor);
			conditionStopPrcField.setFont(df);
			conditionStopPrcField.setPreferredSize(new Dimension(conditionStopPrcField.getPreferredSize().width ,17));

			// The step comes from field 9 of the instrument record, with 1 used only when there is
			// no record.
			Number increment = new Integer(1);
			if(anag != null)//-->tick
				increment = (Number)anag.getFieldValue(9);
			snfStopConditionPrc = new SpinNumberField(conditionStopPrcField, increment, dynamicTickDecoder, Color.lightGray, 4, bgColor);
			
			JButton lenteBtn= new JButton(application.getImage("lenteSmall"));
			lenteBtn.setMargin(new Insets(0, 0, 0, 0));
			lenteBtn.setBorder(BorderFactory.createEmptyBorder());
			lenteBtn.setBackground(bgColor); 
			// Each press opens the search window, built from the SearchTabsWindow class with the
			// application as its single constructor argument.
			DetachInternalWindowAction detachAction = new DetachInternalWindowAction("cerca", application, SearchTabsWindow.class, new Class[]{Application.class});
			detachAction.setConstructorParameters(new Object[] {application});
			lenteBtn.addActionListener(detachAction);
			
			coditionStopItem =  new RoundTextField(6,bgColor);
			coditionStopItem.setForeground(fgConfColor);
			coditionStopItem.setFont(df);
			coditionStopItem.setPreferredSize(new Dimension(coditionStopItem.getPreferredSize().width, 17));
			// Pre-filled with the instrument's symbol. actionSubmit looks up whatever text is here
			// as a symbol, so clearing the field makes the trigger fall back to the row's own
			// instrument.
			if(anag != null)
				coditionStopItem.setText((String)anag.getFieldValue(1));

			JLabel lblIf = new JLabel(application.getResourceString("IF_LABEL")+"  : ");
			lblIf.setForeground(fgColor);
			lblIf.setFont(df);
			
			JPanel conditionalPanel = GraphicUtil.createPanelWithInsets(new Insets(3,0,3,3));
			conditionalPanel.setBackground(bgColor);
			GridBagLayout gbl = new GridBagLayout();
			GridBagConstraints gbc = new GridBagConstraints();
			conditionalPanel.setLayout(gbl);
			
			gbc.insets = new Insets(3, 0, 3, 3);
			gbc.fill = GridBagConstraints.NONE;
			gbc.weightx = 0.0;
			gbc.anchor = GridBagConstraints.WEST;
			
			GraphicUtil.gblAdd(conditionalPanel, lblIf, gbc, 0, 0, 1, 1);
			gbc.insets = new Insets(3, 0, 3, 5);
			GraphicUtil.gblAdd(conditionalPanel, conditionalStopCombo, gbc, 1, 0, 1, 1);
			GraphicUtil.gblAdd(conditionalPanel, snfStopConditionPrc, gbc, 2, 0, 1, 1);
			gbc.insets = new Insets(3, 0, 3, 1);
			GraphicUtil.gblAdd(conditionalPanel, coditionStopItem, gbc, 3, 0, 1, 1);
			GraphicUtil.gblAdd(conditionalPanel, lenteBtn, gbc, 4, 0, 1, 1);

			//Riga 2 - Linea di separazione
			JLabel line = new JLabel("");
			ImageIcon image = application.getImage("horizontalLine");
			line.setBorder(BorderFactory.createMatteBorder(0, 0, 2, 0, image));

			//Riga 3 - qta+pzo 
			
			//	Se la quantità presente a portafoglio è negativa (short position)
			//	creo un ordine di acquisto.
			String strSign = null;
			// Example: a portfolio quantity of -200 gives a red BUY label, sets isBuyOrder to true
			// and shows 200 as the quantity. A quantity of 150 gives a green SELL label and sets
			// isBuyOrder to false.
			if(pfQta >= 0) {
				String temp = application.getResourceString("SELL_LABEL");
				strSign = "<html><font face=arial color=#009900>"+temp+"</font>";
				isBuyOrder = false;
			}
			else {
				String temp = application.getResourceString("BUY_LABEL");
				strSign = "<html><font face=arial color=#CC3300>"+temp+"</font>";
				isBuyOrder = true;
			}
				
			signStop = new JLabel(strSign);

			String q = decimalFormat.format(Math.abs(pfQta));
			// This field must hold a number greater than zero (the minimum 0 itself is not
			// allowed), and it may not be empty. Its value becomes the quantity of both the stop
			// and the take orders.
			quantitaStop = new RoundNumberField(application.getIntegerFormat(), 6, "1234567890,.", bgColor, true);
			quantitaStop.setName(application.getResourceString("LONG_QTA_LABEL"));
			quantitaStop.setPreferredSize(new Dimension(quantitaStop.getPreferredSize().width, 17));
			quantitaStop.setText(q); 
			quantitaStop.setForeground(fgConfColor);
			quantitaStop.setMinimumNumber(new Double(0));
			quantitaStop.setAllowMinimumNumber(false);
			quantitaStop.setAllowEmpty(false);
			quantitaStop.setFont(df);
			
			// When the field loses focus, it is validated and its text is copied to the take
			// quantity label, so both legs always show the same quantity. quantityTake is created
			// later, in the take panel, but this listener only runs on focus events after
			// construction.
			quantitaStop.addFocusListener(new FocusListener() {
				public void focusGained(FocusEvent e) {
				}
				public void focusLost(FocusEvent e) {
					try {
						quantitaStop.check();
						quantityTake.setText(quantitaStop.getText());
					} catch (ApplicationException e1) {
						String text = null;
						// These three codes show BAD_FORMAT_WARNING filled with the first error
						// parameter. Any other code goes to the general exception handler.
						if(e1.getErrorCode() == 666908 || e1.getErrorCode() == 666907
								|| e1.getErrorCode() == 666903) {
							text = application.getResourceStringParameter("BAD_FORMAT_WARNING", e1.getErrorParameters()[0]);
							application.showMessageDialog(text, application.getResourceString("WARNING_LABEL"));
						} 
						else
							application.handleException(e1);					
					}
				}
			});
			
			// The blank first item means "no quantity type". actionSubmit maps index 0 to null and
			// index n to getNoVisQuantityParameters()[n-1]; for example, index 2 maps to element
			// 1.
			quantityStopCombo = new RoundComboBox(new String[]{""}, bgColor);
			quantityStopCombo.setFont(df);
			String[] items = stockTrading.getNoVisQuantityParameters();
			for(int i=0; (items != null) && (i<items.length); i++) {
				String desc = application.getResourceString(items[i]);
				quantityStopCombo.addItem(desc != null ? desc : items[i]);
			}
			quantityStopCombo.setForeground(fgConfColor); 
			quantityStopCombo.setPreferredSize(new Dimension(quantityStopCombo.getPreferredSize().width+3, 17));

			//Campo prezzo
			priceStopField = new RoundNumberField(decimalFormat, 6, "1234567890,.", bgColor, false);
			priceStopField.setName(application.getResourceString("PZO_LABEL"));
			priceStopField.setAllowEmpty(true);
			priceStopField.setForeground(fgConfColor);
			priceStopField.setFont(df);
			priceStopField.setPreferredSize(new Dimension(priceStopField.getPreferredSize().width, 17));
			
			increment = new Integer(1);
			if(anag != null)//-->tick
				increment = (Number)anag.getFieldValue(9);
			snfStopPrice = new SpinNumberField(priceStopField, increment, dynamicTickDecoder, Color.lightGray, 4, bgColor);
			

			// The price combo gets one item per price parameter, in order, so actionSubmit can use
			// the selected index directly on getPriceParameters().
			items = stockTrading.getPriceParameters();
			priceStopCombo = new RoundComboBox(bgColor);
			priceStopCombo.setForeground(fgConfColor);
			priceStopCombo.setFont(df);
			for(int i=0; ((items != null) && (i<items.length)); i++) {
				String desc = application.getResourceString(items[i]);
				priceStopCombo.addItem(desc != null ? desc : items[i]);
			}
			priceStopCombo.setPreferredSize(new Dimension(priceStopCombo.getPreferredSize().width+3, 17));
			// The default selection is made by matching the localized label for "LDP", not the
			// code itself.
			priceStopCombo.setSelectedItem(application.getResourceString("LDP"));
			
			JLabel qta = new JLabel(application.getResourceString("LOWER_QTA_LABEL"));
			qta.setBackground(bgColor);
			qta.setForeground(fgColor);
			qta.setFont(df);
			
			JLabel pzo = new JLabel(application.getResourceString("LOWER_PZO_LABEL"));
			pzo.setBackground(bgColor);
			pzo.setForeground(fgColor);
			pzo.setFont(df);

			JPanel orderPanel = GraphicUtil.createPanelWithInsets(new Insets(2, 0, 0, 0));
			orderPanel.setBackground(bgColor);
			gbl = new GridBagLayout();
			gbc = new GridBagConstraints();
			orderPanel.setLayout(gbl);
			gbc.insets = new Insets(3, 0, 3, 3);
			gbc.fill = GridBagConstraints.NONE;
			gbc.weightx = 0.0;
			gbc.anchor = GridBagConstraints.WEST;
			
			gbc.insets = new Insets(3, 0, 8, 10);
			GraphicUtil.gblAdd(orderPanel, signStop, gbc, 0, 0, 1, 1);
			gbc.insets = new Insets(3, 0, 3, 5);

			GraphicUtil.gblAdd(orderPanel, qta, gbc, 1, 0, 1, 1);
			GraphicUtil.gblAdd(orderPanel, quantitaStop, gbc, 2, 0, 1, 1);
			GraphicUtil.gblAdd(orderPanel, quantityStopCombo, gbc, 3, 0, 1, 1);
			GraphicUtil.gblAdd(orderPanel, pzo, gbc, 1, 1, 1, 1);

			GraphicUtil.gblAdd(orderPanel, snfStopPrice, gbc, 2, 1, 1, 1);
			GraphicUtil.gblAdd(orderPanel, priceStopCombo, gbc, 3, 1, 1, 1);

			JPanel panel3 = GraphicUtil.createPanelWithInsets(new Insets(1, 1, 1, 1));
			panel3.setLayout(new BorderLayout(0, 0));
			panel3.add("North", conditionalPanel);
			panel3.add("Center", line );
			panel3.add("South", orderPanel);
			panel3.setBorder(BorderFactory.createLineBorder(fgColor, 1));

			JPanel panel4 = GraphicUtil.createPanelWithInsets(new Insets(2, 2, 2, 2));
			panel4.setLayout(new BorderLayout(0, 2));
			
			ImageIcon labelImage = application.getImage("stoploss");
			JLabel orderTypeLbl = new JLabel("STOP LOSS");

			orderTypeLbl.setIcon(labelImage);
			orderTypeLbl.setForeground(fgColor);
			panel4.add("North", orderTypeLbl);
			panel4.add("Center", panel3);
			panel4.setBackground(bgColor1);

			orderEntryPanel .add("Center", panel4);
		}
		return orderEntryPanel ;
	}

	/**
	 * Builds the take-profit block in the same layout as the stop block. It takes the opposite
	 * condition list and shows the quantity as a read-only label. The sign label is computed here
	 * again from the same quantity, so it matches the stop label. It does not touch isBuyOrder.
	 */
	protected JPanel createTakeProfitOrderPanel() {
		JPanel orderEntryPanel  = GraphicUtil.createPanelWithInsets(new Insets(0,0,0,0));
		orderEntryPanel .setLayout(new BorderLayout(0, 0));
		if(stockTrading != null) {
			//Riga 1 - condizioni
			int pfQta = ((Number)porfoglioRow.getFieldValue(3)).intValue();
			takeConditions = null;
			// This is the inverse of the stop selection: a negative quantity takes condMinParam,
			// and zero or a positive quantity takes condMaxParam.
			if(pfQta < 0)
				takeConditions = condMinParam;
			else
				takeConditions = condMaxParam;
			conditionalTakeCombo = new RoundComboBox(bgColor);
			conditionalTakeCombo.setForeground(fgConfColor);
			conditionalTakeCombo.setFont(df);
			for(int i=0; ((takeConditions != null) && (i<takeConditions.size())); i++) {
				String desc = application.getResourceString(takeConditions.elementAt(i));
				conditionalTakeCombo.addItem(desc != null ? desc : takeConditions.elementAt(i));
			}
			conditionalTakeCombo.setPreferredSize(new Dimension(conditionalTakeCombo.getPreferredSize().width+3,17));

			conditionTakePrcField = new RoundNumberField(decimalFormat, 6, "0123456789.,", bgColor, false);
			conditionTakePrcField.setAllowEmpty(true);
			conditionTakePrcField.setInvalidColor(Color.lightGray);
			conditionTakePrcField.setMinimumNumber(new Integer(0));
			conditionTakePrcField.setForeground(fgConfColor);
			conditionTakePrcField.setFont(df);
			conditionTakePrcField.setPreferredSize(new Dimension(conditionTakePrcField.getPreferredSize().width, 17));

			Number increment = new Integer(1);
			if(anag != null)//-->tick
				increment = (Number)anag.getFieldValue(9);
			snfTakeConditionPrc = new SpinNumberField(conditionTakePrcField,increment, dynamicTickDecoder, Color.lightGray, 4, bgColor);

			JButton lenteBtn= new JButton(application.getImage("lenteSmall"));
			lenteBtn.setMargin(new Insets(0, 0, 0, 0));
			lenteBtn.setBorder(BorderFactory.createEmptyBorder());
			lenteBtn.setBackground(bgColor); 
			DetachInternalWindowAction detachAction = new DetachInternalWindowAction("cerca", application, SearchTabsWindow.class, new Class[]{Application.class});
			detachAction.setConstructorParameters(new Object[] {application});
			lenteBtn.addActionListener(detachAction);
			
			coditionTakeItem =  new RoundTextField(6,bgColor);
			coditionTakeItem.setForeground(fgConfColor);
			coditionTakeItem.setFont(df);
			coditionTakeItem.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
			if(anag != null)
				coditionTakeItem.setText((String)anag.getFieldValue(1));

			JLabel lblIf = new JLabel(application.getResourceString("IF_LABEL")+"  : ");
			lblIf.setForeground(fgColor);
			lblIf.setFont(df);
			
			JPanel conditionalPanel = GraphicUtil.createPanelWithInsets(new Insets(3,0,3,3));
			conditionalPanel.setBackground(bgColor);
			GridBagLayout gbl = new GridBagLayout();
			GridBagConstraints gbc = new GridBagConstraints();
			conditionalPanel.setLayout(gbl);
			
			gbc.insets = new Insets(3, 0, 3, 3);
			gbc.fill = GridBagConstraints.NONE;
			gbc.weightx = 0.0;
			gbc.anchor = GridBagConstraints.WEST;
			GraphicUtil.gblAdd(conditionalPanel, lblIf, gbc, 0, 0, 1, 1);
			gbc.insets = new Insets(3, 0, 3, 5);
			GraphicUtil.gblAdd(conditionalPanel, conditionalTakeCombo, gbc, 1, 0, 1, 1);
			GraphicUtil.gblAdd(conditionalPanel, snfTakeConditionPrc, gbc, 2, 0, 1, 1);
			gbc.insets = new Insets(3, 0, 3, 1);
			GraphicUtil.gblAdd(conditionalPanel, coditionTakeItem, gbc, 3, 0, 1, 1);
			GraphicUtil.gblAdd(conditionalPanel, lenteBtn, gbc, 4, 0, 1, 1);


			//Riga 2 - Linea di separazione

			JLabel line = new JLabel("");
			ImageIcon image = application.getImage("horizontalLine");
			line.setBorder(BorderFactory.createMatteBorder(0, 0, 2, 0, image));

			//Riga 3 - qta+pzo 
			//	Se la quantità presente a portafoglio è negativa (short position)
			//	creo un ordine di acquisto.
			String strSign = null;

			// Only the displayed label is set here. The order sign sent for this leg comes from
			// isBuyOrder, which the stop panel sets.
			if(pfQta >= 0) {
				String temp = application.getResourceString("SELL_LABEL");
				strSign = "<html><font face=arial color=#009900>"+temp+"</font>";
			}
			else {
				String temp = application.getResourceString("BUY_LABEL");
				strSign = "<html><font face=arial color=#CC3300>"+temp+"</font>";
			}
			JLabel sign = new JLabel(strSign);			
			String q = decimalFormat.format(Math.abs(pfQta));
			// The take quantity is a plain label. It starts as the absolute portfolio quantity and
			// later follows the stop quantity field through that field's focus listener. It is
			// never read when the orders are built.
			quantityTake = new JLabel(q);
			quantityTake.setBackground(bgColor);
			quantityTake.setForeground(fgColor);
			quantityTake.setFont(new Font(df.getName(), df.getStyle(), df.getSize()+2));

			// This combo has the same blank first item and the same index-minus-one mapping as the
			// stop quantity combo.
			quantityTakeCombo = new RoundComboBox(new String[]{""}, bgColor);
			quantityTakeCombo.setFont(df);
			quantityTakeCombo.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
			String[] items = stockTrading.getNoVisQuantityParameters();
			for(int i=0; (items != null) && (i<items.length); i++) {
				String desc = application.getResourceString(items[i]);
				quantityTakeCombo.addItem(desc != null ? desc : items[i]);
			}
			quantityTakeCombo.setForeground(fgConfColor); 
			quantityTakeCombo.setPreferredSize(new Dimension(quantityTakeCombo.getPreferredSize().width+3, 17));

			//Campo prezzo 
			priceTakeField = new RoundNumberField(decimalFormat, 6, "1234567890,.", bgColor, false);
			priceTakeField.setName(application.getResourceString("LOWER_PZO_LABEL"));
			priceTakeField.setAllowEmpty(true);
			priceTakeField.setForeground(fgConfColor);
			priceTakeField.setFont(df);
			priceTakeField.setPreferredSize(new Dimension(priceTakeField.getPreferredSize().width, 17));
			
			increment = new Integer(1);
			if(anag != null)//-->tick
				increment = (Number)anag.getFieldValue(9);
			snfTakePrice = new SpinNumberField(priceTakeField, increment, dynamicTickDecoder, Color.lightGray, 4, bgColor);
			

			items = stockTrading.getPriceParameters();
			priceTakeCombo = new RoundComboBox(bgColor);
			priceTakeCombo.setForeground(fgConfColor);
			priceTakeCombo.setFont(df);
			for(int i=0; ((items != null) && (i<items.length)); i++) {
				String desc = application.getResourceString(items[i]);
				priceTakeCombo.addItem(desc != null ? desc : items[i]);
			}
			priceTakeCombo.setPreferredSize(new Dimension(priceTakeCombo.getPreferredSize().width+3, 17));
			// The take price defaults to the same localized "LDP" label as the stop price.
			priceTakeCombo.setSelectedItem(application.getResourceString("LDP"));
			
			JLabel qta = new JLabel(application.getResourceString("LOWER_QTA_LABEL"));
			qta.setBackground(bgColor);
			qta.setForeground(fgColor);
			qta.setFont(df);
			
			JLabel pzo = new JLabel(application.getResourceString("LOWER_PZO_LABEL"));
			pzo.setBackground(bgColor);
			pzo.setForeground(fgColor);
			pzo.setFont(df);
			
			JPanel orderPanel = GraphicUtil.createPanelWithInsets(new Insets(2, 0, 0, 0));
			orderPanel.setBackground(bgColor);
			gbl = new GridBagLayout();
			gbc = new GridBagConstraints();
			orderPanel.setLayout(gbl);
			gbc.insets = new Insets(3, 0, 3, 3);
			gbc.fill = GridBagConstraints.NONE;
			gbc.weightx = 0.0;
			gbc.anchor = GridBagConstraints.WEST;
			
			gbc.insets = new Insets(3, 0, 8, 10);
			GraphicUtil.gblAdd(orderPanel, sign, gbc, 0, 0, 1, 1);
			gbc.insets = new Insets(3, 0, 3, 5);
			GraphicUtil.gblAdd(orderPanel, qta, gbc, 1, 0, 1, 1);
			GraphicUtil.gblAdd(orderPanel, quantityTake, gbc, 2, 0, 1, 1);
			GraphicUtil.gblAdd(orderPanel, quantityTakeCombo, gbc, 3, 0, 1, 1);
			GraphicUtil.gblAdd(orderPanel, pzo, gbc, 1, 1, 1, 1);
			
			GraphicUtil.gblAdd(orderPanel, snfTakePrice, gbc, 2, 1, 1, 1);
			GraphicUtil.gblAdd(orderPanel, priceTakeCombo, gbc, 3, 1, 1, 1);
			JPanel panel3 = GraphicUtil.createPanelWithInsets(new Insets(1, 1, 1, 1));
			panel3.setLayout(new BorderLayout(0, 0));

			panel3.add("North", conditionalPanel);
			panel3.add("Center", line );
			panel3.add("South", orderPanel);
			panel3.setBorder(BorderFactory.createLineBorder(fgColor, 1));
			JPanel panel4 = GraphicUtil.createPanelWithInsets(new Insets(2, 2, 2, 2));
			panel4.setLayout(new BorderLayout(0, 2));
			ImageIcon labelImage = application.getImage("takeprofit");
			JLabel orderTypeLbl = new JLabel("TAKE PROFIT");
			orderTypeLbl.setIcon(labelImage);
			orderTypeLbl.setForeground(fgColor);
			panel4.add("North", orderTypeLbl);
			panel4.add("Center", panel3);
			panel4.setBackground(bgColor1);

			orderEntryPanel.add("Center", panel4);
		}
		return orderEntryPanel;

	}

	/**
	 * OK starts a background submission and Cancel closes the window. Both buttons get the same
	 * size: 73 plus the application font size in width, 18 in height.
	 */
	protected JPanel createButtonsPanel() {
		btnSubmit = GraphicUtil.createGradientTextButton(df, application.getResourceString("OK_BTN_LABEL"),bgColor1);
		btnSubmit.setPreferredSize(new Dimension(73+application.getFontSize().intValue(),18));
		
		JButton btnCancel = GraphicUtil.createGradientTextButton(df, application.getResourceString("CANCEL_BTN_LABEL"),bgColor1);
		btnCancel.setPreferredSize(new Dimension(73+application.getFontSize().intValue(),18));

		btnSubmit.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {

				// The submission runs off the event thread. The button is disabled here, before the
				// next click is handled, so a second click cannot start another submission, and
				// the wait cursor shows until actionSubmit returns.
				setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
				btnSubmit.setEnabled(false);
				Runnable runnable = new Runnable() {
					public void run() {
						actionSubmit();
						// Re-enabling the button and restoring the cursor are queued on the event
						// thread after actionSubmit returns, whatever its outcome, since
						// actionSubmit catches its own ApplicationException.
						SwingUtilities.invokeLater(new Runnable() {
							public void run() {
								btnSubmit.setEnabled(true);
								setCursor(Cursor.getDefaultCursor());
							}
						});
					}
				};
				new Thread(runnable).start();
			}
		});
		
		btnCancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				try {
					// setClosed may throw, for example if closing is vetoed. The exception is only
					// printed and the window stays open.
					setClosed(true);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		});
		
		btnSubmit.requestFocus();
		
		JPanel panel = new JPanel();
		GridBagLayout gbl = new GridBagLayout();
		GridBagConstraints gbc = new GridBagConstraints();
		panel.setLayout(gbl);
		gbc.fill = GridBagConstraints.NONE;
		double weightxL=0, weightxR=0;
		gbc.insets = new Insets(0, 5, 0, 0);
		weightxL=1;
		weightxR=0;
		gbc.weightx = 0;
		panel.setBackground(bgColor1);
		// Both buttons use the same constraints with no grid position, so GridBagLayout places
		// them side by side in one row.
		panel.add(btnSubmit, gbc);		
		panel.add(btnCancel, gbc);
		return panel;		
	}
	
	/**
	 * Builds a read-only text pane with two warning texts: the first at size 11, the second at
	 * size 9, both indented by 20. A resource string that is missing (null) is skipped, not
	 * inserted.
	 */
	private JPanel createTextPane() {
		JTextPane textPane= new JTextPane();
		textPane.setForeground(fgColor);
		Style def = StyleContext.getDefaultStyleContext().getStyle(StyleContext.DEFAULT_STYLE);
		// "small" and "small2" both derive from "regular", which derives from the default style,
		// so they inherit its SansSerif family and override only the size and the indent.
		Style regular = textPane.addStyle("regular", def);
		StyleConstants.setFontFamily(def, "SansSerif");
		Style s1 = textPane.addStyle("small", regular);
		StyleConstants.setFontSize(s1, 11);
		StyleConstants.setLeftIndent(s1, 20.0f);
		Style s2 = textPane.addStyle("small2", regular);
		StyleConstants.setFontSize(s2, 9);
		StyleConstants.setLeftIndent(s2, 20.0f);
		String [] initString = new String[2];
		String [] initStyles = new String[2];
		initString[0] = application.getResourceString("TP_SL_WARNING1");
		initStyles[0] = "small";
		initString[1] = application.getResourceString("TP_SL_WARNING2");
		initStyles[1] = "small2";
		Document doc = textPane.getDocument();
        try {
            for (int i=0; i < initString.length; i++) {
                if (initString[i] != null) {
                    // Each string is appended at the current document length, so the two warnings
                    // keep their order.
                    doc.insertString(doc.getLength(), initString[i],
                                     textPane.getStyle(initStyles[i]));
                }
            }
        } catch (BadLocationException ble) {
            System.err.println("Couldn't insert initial text.");
        }
        textPane.setBackground(bgColor);
		textPane.setEditable(false);
		textPane.setCaretPosition(0);
		textPane.setBorder(BorderFactory.createLineBorder(fgColor, 1));
		
		JPanel p = GraphicUtil.createPanelWithInsets(new Insets(1,4,5,3));
		p.setBackground(bgColor1);
		p.setLayout(new BorderLayout(0, 0));
		p.add("Center", textPane);
		return p;
	}
	
	/**
	 * Validates the stop leg and then the take leg, builds one OrderEntryVerify for each, and
	 * sends both only if checkBrothersCondition accepts the pair. The first failed check throws an
	 * ApplicationException, so nothing is sent. The catch block turns known error codes into
	 * warning dialogs.
	 */
	protected void actionSubmit() {
		try {
			
			//Orario server e ultimo round trip al momento dell'invio.
			Long click_time = application.getPerfomanceManager().getServerTime();
			Long rt = application.getPerfomanceManager().getLastRoundTrip();

			// Slot 0 holds the stop leg and slot 1 the take leg. checkBrothersCondition and the
			// pairing of order ids both depend on this order.
			OrderEntryVerify[] verifyArray = new OrderEntryVerify[2];
			
			//												STOP LOSS ORDER							//
			/////////////////////////////////////////////////////////////////////////////////////////
			Date validity = timeField.getDate();

			
			//Controllo che i parametri di ordine siano presenti.
			int index = timeCombo.getSelectedIndex();
			String validityParam = stockTrading.getTimeParameters()[index];
			String tah = "";
			// Without a matched account (accountId null), no checks run and only the CODE2_WARNING
			// dialog appears.
			if(instrumentId != null && stockTrading != null && accountId != null) {
				//Controllo la quantità
				int quantity = 0;
				double priceStop = 0;
				double trigPriceStop = 0;
				
				// Checks run in this order: quantity, stop price, date, stop condition price. The
				// first invalid field throws, and the user sees only that one error.
				quantitaStop.check();
				quantity = quantitaStop.getNumber().intValue();

				//Controllo il prezzo
				priceStopField.check();
				// An empty price field becomes 0. The price-type checks below then decide whether
				// 0 is allowed.
				priceStop = (priceStopField.getNumber() == null) ? 0 : priceStopField.getNumber().doubleValue();
				timeField.check();

				//	Prezzo della condizione: resta 0 se non indicato.
				conditionStopPrcField.check();
				Number prc = conditionStopPrcField.getNumber();
				if(prc != null)
					trigPriceStop = prc.doubleValue();

				index = conditionalStopCombo.getSelectedIndex();
				//Parametro del trigger (DB) per le condizioni 
				String trigStopDBParameter = stopConditions.elementAt(index);

				//Se ho un trigPriceStop definito,
				//devo avere un trigger non nullo.
				if(trigStopDBParameter != null && trigPriceStop==0) {
					ApplicationException exception = new ApplicationException(668007L);
					throw exception;
				}
				else if(trigStopDBParameter == null && trigPriceStop!=0) {
					ApplicationException exception = new ApplicationException(668006L);
					throw exception;
				}

				//Ottengo l'anagrafica nel caso di condizioni 
				//sulla quantità particolati. L'anagrafica
				//può anche contenere strumenti di indici.
				String temp = coditionStopItem.getText();
				DataI trigAnag = null;
				if(temp != null && temp.length()>0)
					trigAnag = application.getStockAnagManager().getRowAnagFromSymbol(temp.trim().toUpperCase());
				else
					trigAnag = anag;
				//Se non ho trovato l'anagrafica
				//solleva eccezione.
				if(trigAnag == null) {
					ApplicationException exception = new ApplicationException(666702L, new Object[] {temp});
					throw exception;
				}

				String trigStopSymbol = (String)trigAnag.getFieldValue(1);
				String trigStopInstrument = (String)trigAnag.getFieldValue(0);

				//Parametro (DB) quantityType 
				String quantityStopParameter = null;
				// Index 0 is the blank item and leaves the quantity type null.
				index = quantityStopCombo.getSelectedIndex();
				if(index != 0)
					quantityStopParameter = stockTrading.getNoVisQuantityParameters()[index-1];
				//Parametro (DB) pricetype
				String priceStopParameter = stockTrading.getPriceParameters()[priceStopCombo.getSelectedIndex()];

				//	Se il prezzo è zero e non c'è null 
				//	parametro prezzo (il cui valore non può essere zero) solleva  eccezione.
				if((!priceStopParameter.equals("ECO")) && (!priceStopParameter.equals("MTL")) && (priceStop==0)){
					ApplicationException exception = new ApplicationException(666908L, new Object[]{"Prezzo"});
					throw exception;
				}
				else if(priceStopParameter.equals("ECO") && priceStop!=0) {
					ApplicationException exception = new ApplicationException(666909L, new Object[]{"Prezzo"});
					throw exception;
				}
				else if(priceStopParameter.equals("MTL") && priceStop!=0) {
					ApplicationException exception = new ApplicationException(666909L, new Object[]{"Prezzo"});
					throw exception;
				}
				//	Se quantityType diverso da none e il parametro prezzo 
				//	è MTL, allora solleva eccezione
				if((quantityStopParameter != null) && (!quantityStopParameter.equals("")) && (!quantityStopParameter.equals("none")) && priceStopParameter.equals("MTL"))
					throw new ApplicationException(668016L);
				
				// One sign serves both legs: "C" when isBuyOrder is true, "V" otherwise.
				String sign = isBuyOrder ? "C" : "V";
				
				// Stop leg: the row's instrument and account, the shared quantity and validity,
				// and the stop price, price type, quantity type and trigger (price, condition code
				// and trigger instrument).
				verifyArray[0] = new OrderEntryVerify(instrumentId, sign,
						quantity, priceStop, validity, quantityStopParameter,
						priceStopParameter, validityParam, null, 
						0, trigPriceStop, trigStopDBParameter, accountId, 
						trigStopInstrument, null, null, 
						null, null, "0", "PFCON");

				//												TAKE PROFIT ORDER							//
				/////////////////////////////////////////////////////////////////////////////////////////


				double priceTake = 0;
				double trigPriceTake = 0;
				
				//Controllo il prezzo
				priceTakeField.check();
				priceTake = (priceTakeField.getNumber() == null) ? 0 : priceTakeField.getNumber().doubleValue();

				//	Prezzo della condizione: resta 0 se non indicato.
				conditionTakePrcField.check();
				prc = conditionTakePrcField.getNumber();
				if(prc != null)
					trigPriceTake = prc.doubleValue();

				index = conditionalTakeCombo.getSelectedIndex();
				//Parametro del trigger (DB) per le condizioni 
				String trigTakeDBParameter = takeConditions.elementAt(index);

				//Se ho un trigPriceTake definito,
				//devo avere un trigger non nullo.
				if(trigTakeDBParameter != null && trigPriceTake==0) {
					ApplicationException exception = new ApplicationException(668007L);
					throw exception;
				}
				else if(trigTakeDBParameter == null && trigPriceTake!=0) {
					ApplicationException exception = new ApplicationException(668006L);
					throw exception;
				}

				//Ottengo l'anagrafica nel caso di condizioni 
				//sulla quantità particolati. L'anagrafica
				//può anche contenere strumenti di indici.
				temp = coditionTakeItem.getText();
				DataI trigAnagTake = null;
				if(temp != null && temp.length()>0)
					trigAnagTake = application.getStockAnagManager().getRowAnagFromSymbol(temp.trim().toUpperCase());
				else
					trigAnagTake = anag;
				//Se non ho trovato l'anagrafica
				//solleva eccezione.
				if(trigAnagTake == null) {
					ApplicationException exception = new ApplicationException(666702L, new Object[] {temp});
					throw exception;
				}
				String trigTakeInstrument = (String)trigAnagTake.getFieldValue(0);

				//Parametro (DB) quantityType 
				String quantityTakeParameter = null;
				index = quantityTakeCombo.getSelectedIndex();
				if(index != 0)
					quantityTakeParameter = stockTrading.getNoVisQuantityParameters()[index-1];

				//Parametro (DB) pricetype
				String priceTakeParameter = stockTrading.getPriceParameters()[priceTakeCombo.getSelectedIndex()];

				//	Se il prezzo è zero e non c'è null 
				//	parametro prezzo (il cui valore non può essere zero) solleva  eccezione.
				if((!priceTakeParameter.equals("ECO")) && (!priceTakeParameter.equals("MTL")) && (priceTake==0)){
					ApplicationException exception = new ApplicationException(666908L, new Object[]{"Prezzo"});
					throw exception;
				}
				else if(priceTakeParameter.equals("ECO") && priceTake!=0) {
					ApplicationException exception = new ApplicationException(666909L, new Object[]{"Prezzo"});
					throw exception;
				}
				else if(priceTakeParameter.equals("MTL") && priceTake!=0) {
					ApplicationException exception = new ApplicationException(666909L, new Object[]{"Prezzo"});
					throw exception;
				}
				//	Se quantityType diverso da none e il parametro prezzo 
				//	è MTL, allora solleva eccezione
				if((quantityTakeParameter != null) && (!quantityTakeParameter.equals("")) && (!quantityTakeParameter.equals("none")) && priceTakeParameter.equals("MTL"))
					throw new ApplicationException(668016L);
				
				// The take leg reuses the stop leg's sign and quantity, so both orders cover the
				// same amount in the same direction and differ only in price, types and trigger.
				verifyArray[1] = new OrderEntryVerify(instrumentId, sign,
						quantity, priceTake, validity, quantityTakeParameter,
						priceTakeParameter, validityParam, null, 
						0, trigPriceTake, trigTakeDBParameter, accountId, 
						trigTakeInstrument, null, null, 
						null, null, "0", "PFCON");

				// If the pair is rejected, checkBrothersCondition has already shown a warning, and
				// nothing is sent or closed.
				if(checkBrothersCondition(verifyArray)) {
					tah = tahCombo.getSelectedItem().equals(negStr) ? "0" : "2";
					VerifyOrderResult[] results = 
						application.getOrderEntryManager().verifyMultipleOrders(null, anag, 
								verifyArray, tah, click_time, rt);
					if(results != null) {
						// Each row pairs one order's id with the other order's id made negative.
						// For example, results with ids 120 (stop) and 121 (take) give {120, -121}
						// and {121, -120}.
						Number[][] orderNums = new Number[results.length][2];
						orderNums[0][0] = results[0].getOrderId();
						orderNums[0][1] = new Long(results[1].getOrderId().longValue()*-1);
						
						orderNums[1][0] = results[1].getOrderId();
						orderNums[1][1] = new Long(results[0].getOrderId().longValue()*-1);
						Date d = new Date(System.currentTimeMillis());
						String date = application.getMonthTimeFormat().format(d);
						// The group alias is the instrument symbol followed by the current time,
						// formatted with the application's month-time format.
						String alias = "" + anag.getFieldValue(1) + " " + date;
						boolean insert = application.getOrderEntryManager().insertMultipleOrders(orderNums, alias);//Bisogna creare il gruppo di ordini per ottenere l'id gruppo
						// The window closes only when the group insert reports success. Otherwise
						// it stays open and the button is re-enabled.
						if(insert) {
							try {
								setClosed(true);
							} catch (Exception ex) {
								ex.printStackTrace();
							}
						}
					}
				}
			}
			else {
				application.showMessageDialog(application.getResourceString("CODE2_WARNING"), application.getResourceString("WARNING_LABEL"));
			}
		}catch (ApplicationException e1) {
			// Known codes get a specific warning: 666908/666907/666903 use BAD_FORMAT_WARNING with
			// the first parameter, 666909 uses PRC2_WARNING, 666900 and 666902 use date warnings,
			// 666702 uses CODE3_WARNING with the symbol, and 668016 uses the MTL warning. Any
			// other code goes to handleException.
			String text = null;
			
			if(e1.getErrorCode() == 666908 || e1.getErrorCode() == 666907
					|| e1.getErrorCode() == 666903) {
				text = application.getResourceStringParameter("BAD_FORMAT_WARNING", e1.getErrorParameters()[0]);
				application.showMessageDialog(text, application.getResourceString("WARNING_LABEL"));
			} 
			else if(e1.getErrorCode() == 666909) {
				text = application.getResourceString("PRC2_WARNING");
				application.showMessageDialog(text, application.getResourceString("WARNING_LABEL"));
			}
			else if(e1.getErrorCode() == 666900) {
				text = application.getResourceString("DATE6_WARNING");
				application.showMessageDialog(text, application.getResourceString("WARNING_LABEL"));
			}
			else if(e1.getErrorCode() == 666902) {
				text = application.getResourceString("DATE7_WARNING");
				application.showMessageDialog(text, application.getResourceString("WARNING_LABEL"));
			}
			else if(e1.getErrorCode() == 666702) {
				text = application.getResourceStringParameter("CODE3_WARNING", e1.getErrorParameters()[0]);
				application.showMessageDialog(text, application.getResourceString("WARNING_LABEL"));
			}
			else if(e1.getErrorCode() == 668016) {
				application.showMessageDialog(application.getResourceString("MTL_NOT_COMPATIBLE_WARNING")
						, application.getResourceString("WARNING_LABEL"), new Dimension(300,90));
			}
			else
				application.handleException(e1);
		}
	}

	/**
	 * Accepts the stop/take pair only if both have a condition, both trigger on the same
	 * instrument (ignoring case), and both condition codes share their first three characters. The
	 * trigger prices must then be ordered as the branches below require. Each rejection shows its
	 * own warning and returns false.
	 */
	protected boolean checkBrothersCondition(OrderEntryVerify[] verifyArray) {
		//Controllo che le condizioni di fratelli.
		//Impedisco le vendite short a TakeProfit minori dello
		//StopLoss e purché gli strumenti siano uguali.
		
		//Controllo il trigger
		String dBparamStop = verifyArray[0].getTriggerType();
		String dBparamTake = verifyArray[1].getTriggerType();
		// If either leg has no condition code, the pair is rejected with COND2_WARNING.
		if(dBparamStop != null && dBparamTake != null) {
			if(!verifyArray[0].getTriggerInstrumentId().equalsIgnoreCase(verifyArray[1].getTriggerInstrumentId())) {
				application.showMessageDialog(application.getResourceString("COND3_WARNING"), application.getResourceString("WARNING_LABEL"),new Dimension(220, 80));				
				return false;
			}
			//Tipo di trigger di StopLoss
			String temp1 = dBparamStop.substring(0,3);
			//Tipo di trigger di TakeProfit
			String temp2 = dBparamTake.substring(0,3);
			if(!temp1.equals(temp2)) {
				application.showMessageDialog(application.getResourceString("COND4_WARNING"), application.getResourceString("WARNING_LABEL"));				
				return false;
			}
			double maxCodition = 0;
			double minCodition = 0;
			boolean errorSign = false;
			// The '0' test comes first, so a stop code that contains both '0' and '1' is handled
			// here. The take code must then contain '1', and the take trigger price must be
			// strictly below the stop's. For example, a stop at 10.5 and a take at 9.8 pass, while
			// equal prices are rejected with COND5_WARNING.
			if(dBparamStop.indexOf('0')>=0) {	
				//	Se la condizione dello StopLoss è quella di vendere sotto il prezzo
				//	dannoto(tipo='003'), allora il take può essere solo sopra ==> tipo 101.
				if(dBparamTake.indexOf('1') >= 0) {
					//Vendo allo scoperto(ShortSell)
					maxCodition = verifyArray[0].getTriggerPrice();
					minCodition = verifyArray[1].getTriggerPrice();
					if(minCodition<maxCodition)
						return true;
					errorSign = true;
				}
				else 
					errorSign = true;
			}
			else if(dBparamStop.indexOf('1')>=0) {
				if(dBparamTake.indexOf('0') >= 0) {
					minCodition = verifyArray[0].getTriggerPrice();
					maxCodition = verifyArray[1].getTriggerPrice();
					if(minCodition<maxCodition)
						return true;
					else
						errorSign = true;
				}
				else 
					errorSign = true;
			}
			if(errorSign) {
				application.showMessageDialog(application.getResourceString("COND5_WARNING"), application.getResourceString("WARNING_LABEL"));
				return false;
			}
		}
		else {
			application.showMessageDialog(application.getResourceString("COND2_WARNING"), application.getResourceString("WARNING_LABEL"));
			return false;
		}
		// Reached only when the stop code contains neither '0' nor '1'. The pair is then accepted
		// without any price comparison.
		return true;
	}

	/**
	 * This override does nothing, so highlighting changes have no effect on this window.
	 */
	@Override
	public void setHighlighterEnabled(boolean flag, boolean mono) {
		
	}
	
	/**
	 * Closing needs no cleanup here, because this window registers nothing outside its own
	 * components.
	 */
	@Override
	public void onClose() {
		
	}

	@Override
	public void reloadGraphics() {
		
	}

	/**
	 * Returns null, so this window has no help name.
	 */
	@Override
	public String getHelpName() {
		return null;
	}
}
