/*
 * Builds a modeless dialog that places a linked stop-loss and take-profit pair on one portfolio
 * position and sends both orders together. The constructor reads the portfolio row and the
 * instrument's data row, then splits the conditional parameters into two lists. It then assembles
 * the upper validity/TAH/account strip, the stop-loss form, the take-profit form and a warning
 * text. The two order builders fill shared fields, such as the condition lists, the input fields
 * and isBuyOrder, which actionSubmit reads later, so every panel must exist before OK is pressed.
 * actionSubmit validates each form and builds two OrderEntryVerify records, which
 * checkBrothersCondition cross-checks. It then has the order-entry manager verify them and inserts
 * them as a pair whose ids refer to each other.
 */
package it.milevo.app.redux.application.dialog;

import it.milevo.app.redux.application.Application;
import it.milevo.app.redux.application.SearchTabsWindow;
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
import java.awt.Dialog;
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
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextPane;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyleContext;

/**
 * State is filled in stages: the constructor sets the data references and condition lists, the
 * panel builders create the input fields and isBuyOrder, and actionSubmit only reads them, so
 * subclasses overriding a builder must still create every field actionSubmit uses.
 */
public class TakeProfitStopLossDialog extends JDialog {

	protected Color red = Color.decode("0xCC3300");
	protected Color green = Color.decode("0x009900");

	protected Color bgColor, bgColor1, fgColor, fgConfColor;
	protected Font df;
	
	/**
	 * Instrument id read from field 2 of the portfolio row; both orders are placed on it, and
	 * actionSubmit shows CODE2_WARNING instead of sending when it is null.
	 */
	protected String instrumentId;

	protected Application application;
	/**
	 * Data row looked up from instrumentId; the dialog reads its field 1 as the symbol, field 6
	 * for the title, field 9 as the spin increment and field 37 as the price format code.
	 */
	protected DataI anag;
	/**
	 * Portfolio row for the position: field 1 is read as the account id, field 2 as the instrument
	 * id and field 3 as the signed quantity whose sign picks long or short handling.
	 */
	protected DataI porfoglioRow;
	protected StockTrading stockTrading;
	
	/**
	 * Overwritten by createStopLossOrderPanel from the position sign (negative quantity means buy)
	 * and then used as the side of both orders, so its starting value only matters if that panel
	 * is never built.
	 */
	protected boolean isBuyOrder=true;
	
	/**
	 * Filled once in the constructor; the order builders choose between them by position sign, so
	 * for a long position the stop takes the min list and the take the max list, and for a short
	 * one the reverse.
	 */
	protected Vector condMinParam, condMaxParam;
	/**
	 * References one of the two lists; its element order matches the stop combo's items, so
	 * actionSubmit maps the combo's selected index straight back to the condition code.
	 */
	protected Vector stopConditions;
	/**
	 * Same role as stopConditions for the take-profit combo, always the opposite list from the
	 * stop.
	 */
	protected Vector takeConditions;
	
	protected RoundComboBox		conditionalStopCombo;
	protected RoundComboBox		conditionalTakeCombo;
	protected RoundNumberField	conditionStopPrcField;
	protected SpinNumberField 	snfStopConditionPrc;
	protected RoundNumberField	conditionTakePrcField;
	protected SpinNumberField 	snfTakeConditionPrc;
	/**
	 * Holds the symbol of the instrument whose price triggers the stop; it starts with this
	 * instrument's symbol and is resolved back to a data row on submit.
	 */
	protected RoundTextField	coditionStopItem;
	protected RoundTextField	coditionTakeItem;
	
	/**
	 * Read-only take-profit quantity; it copies quantitaStop whenever that field loses focus with
	 * a valid value, because both orders are sent with the stop quantity.
	 */
	protected JLabel quantityTake;
	protected JLabel signStop;
	
	protected RoundNumberField	quantitaStop;
	protected JLabel quantityTakeField;
	
	/**
	 * Both combos start with an empty item, so index 0 means no quantity parameter and index k
	 * maps to getNoVisQuantityParameters()[k-1].
	 */
	protected RoundComboBox		quantityStopCombo;
	protected RoundComboBox		quantityTakeCombo;
	
	protected RoundNumberField	priceStopField;
	protected SpinNumberField 	snfStopPrice;
	protected RoundComboBox		priceStopCombo;
	
	protected RoundNumberField	priceTakeField;
	protected SpinNumberField 	snfTakePrice;
	protected RoundComboBox		priceTakeCombo;
	
	/**
	 * Built from the tick map chosen by the instrument's price format code; the condition spinners
	 * and the take-price spinner step with it.
	 */
	protected DynamicTickDecoder priceTickDecoder;
	protected RoundComboBox timeCombo;
	protected RoundDateField timeField;
	/**
	 * Holds two items, negStr and negStr plus "+TAH"; on submit the first maps to tah code "0" and
	 * the other to "2".
	 */
	protected RoundComboBox tahCombo;
	protected JLabel accountLabel;
	/**
	 * Set only when the portfolio row's account is one of the trading accounts; otherwise it stays
	 * null and submit shows CODE2_WARNING.
	 */
	protected String accountId;
	
	/**
	 * Fixed when the dialog is created; it is the minimum date of timeField and the date VSD puts
	 * in it.
	 */
	protected Date today = new Date(System.currentTimeMillis());
    /**
     * One day later: 1000*60*60*24 = 86,400,000 ms added to today, put into timeField when EDF is
     * selected.
     */
    protected Date tomorrow = new Date(today.getTime()+(1000*60*60*24));
  
	protected DecimalFormat decimalFormat;
	/**
	 * Localised NEG_LABEL text; it is the first tahCombo item and also the value compared on
	 * submit to choose the tah code.
	 */
	protected String negStr;
	
	/**
	 * A dialog to handle take profit and stop loss. It lets to fill in an "if" conditional form and two 
	 * simple order forms. The two orders are submitted to the server together.
	 * @param appl	Application Object Reference
	 * @param pf    DataI - the row portfolio containing the instrument for this instance 
	 * @param st    Stock Trading
	 */
	public TakeProfitStopLossDialog(Application appl, DataI pf, StockTrading st) {
		// The dialog is owned by the application's external frame.
		super(appl.getExternalFrame());
		
		application = appl;
		porfoglioRow = pf;
		
		// The instrument id and its data row must be known before any panel is built, since every
		// builder reads anag.
		instrumentId = (String) porfoglioRow.getFieldValue(2);
		anag=appl.getStockAnagManager().getRowAnagFromInstrumentId(instrumentId);
		
		bgColor = appl.getBackgroundColor();
		bgColor1 = appl.getBackground1Color();
		fgColor = appl.getForegroundColor();
		fgConfColor = appl.getConfForegroundColor();
		df = appl.getDefaultFont();
		stockTrading = st;
		
		// The application's four-digit decimal format is shared by the price fields and the
		// initial quantity text.
		decimalFormat = appl.getDecimal4digitFormat();
		
        String priceformatCode = (String) anag.getFieldValue(37);
        // The tick map is selected by the instrument's field 37 code; together with the clock
        // manager and the tick exceptions it lets spinners step in instrument-specific ticks.
        priceTickDecoder = new DynamicTickDecoder(application.getStockAnagManager().getTickMap(priceformatCode),
        		application.getClockManager(), anag, application.getStockAnagManager().getTickExceptions());
        
        // Kept in a field because the TAH combo is built with it and actionSubmit compares the
        // selection against it.
        negStr=application.getResourceString("NEG_LABEL");
        
        // preparing the "if" conditions lists: parameters containing '0' are "max" conditions
        String []conditionParam = stockTrading.getConditionalParameters();
        // Parameters beginning with STP or SMK are dropped; each remaining code goes to exactly
        // one list. A null parameter array leaves both lists empty, and the conditional combos
        // then show no items.
        condMinParam = new Vector();
        condMaxParam = new Vector();
        for(int i = 0 ; conditionParam != null && i < conditionParam.length; i++ ){
        	if(conditionParam[i].startsWith("STP") || conditionParam[i].startsWith("SMK")) continue;
        	if(conditionParam[i].indexOf('0') >= 0) {
        		condMaxParam.add(conditionParam[i]);
        	} else {
        		condMinParam.add(conditionParam[i]);
        	}
        }

		// building content of the dialog
		JComponent component = createCentralPanel();
		// The content pane has the central form in the centre and the OK/Cancel row at the bottom,
		// with a 5-pixel horizontal gap.
		getContentPane().setBackground(bgColor);
		getContentPane().setLayout(new BorderLayout(5, 0));
		getContentPane().add("Center", component);
		getContentPane().add("South", createButtonsPanel());
		
		// The title appends field 6 of the instrument row.
		setTitle("TakeProfit & StopLoss - "+anag.getFieldValue(6));
    	setResizable(true);
    	// MODELESS lets the user keep working in other windows; Cancel and a successful insert
    	// only hide the dialog.
    	setModalityType(Dialog.ModalityType.MODELESS );
    	setSize(320,425);
    	// Sized to 320x425 before centring, so centring uses the final size.
    	GraphicUtil.centerInsideScreen(this);
	}
	
	/**
	 * Creating the master panel, pretty simple: just a BorderLayout with two commands forms in 
	 * upper and lower sections and a text panel followed with warning statements
	 * @return    JPanel - The master panel containing all contained and more
	 */
	protected JPanel createCentralPanel() {
		// Nested BorderLayouts: the central panel stacks stop form, OR label and take form; the
		// main panel puts the upper strip on top, that stack in the middle and the warning text at
		// the bottom.
		JPanel centerPanel = GraphicUtil.createPanelWithInsets(new Insets(0, 0, 0, 0));
		centerPanel.setBackground(bgColor1);
		
		JLabel orLabel = new JLabel(application.getResourceString("OR_UPPER_LABEL"));
		orLabel.setForeground(fgColor);
		// The OR label uses the default font bold and 2 points larger.
		orLabel.setFont(new Font(df.getName(),Font.BOLD,df.getSize()+2));
		orLabel.setHorizontalAlignment(JLabel.CENTER);
		
		centerPanel.setLayout(new BorderLayout(0,0));
		// The stop builder must run before the take builder, because it sets isBuyOrder and
		// creates quantitaStop, whose focus listener writes into quantityTake, created by the take
		// builder.
		centerPanel.add("North",createStopLossOrderPanel());
		centerPanel.add("Center",orLabel);
		centerPanel.add("South",createTakeProfitOrderPanel());
		

		JPanel mainPanel = GraphicUtil.createPanelWithInsets(new Insets(0, 0, 0, 0));
		
		mainPanel.setBackground(bgColor1);
		mainPanel.setLayout( new BorderLayout(0,5));
		// The validity, TAH and account strip goes on top although it is built after the order
		// panels; nothing in it depends on them.
		mainPanel.add("North", createUpperPanel());
		mainPanel.add("Center", centerPanel);
		
		// The warning text pane sits below both forms.
		mainPanel.add("South",createTextPane());
	    
		return mainPanel;
	}
	
	
	/**
	 * Time settings panel. This panel is in the upper  section, and contains validity, account and tah specifications.
	 * @return    JPanel - master panel for time settings and informations
	 */
	protected JPanel createUpperPanel(){
		// creating validity panel components
		timeCombo = new RoundComboBox(bgColor);
		// Items follow getTimeParameters in the same order, each translated when a resource string
		// exists; the listener and actionSubmit rely on that order to map the selected index back
		// to a code.
		timeCombo.setForeground(fgConfColor);
		timeCombo.setFont(df);
		String []timeParam = stockTrading.getTimeParameters();
        if( timeParam != null && timeParam.length > 0 ) {
        	for(int i=0; i<timeParam.length; i++) {
        		String temp = application.getResourceString(timeParam[i]);
        		timeCombo.addItem(temp != null ? temp : timeParam[i]);
        	}
        }
       // Height 17 is used for every input in the dialog so rows line up; 3 extra pixels of width
       // keep the widest item readable.
       timeCombo.setPreferredSize(new Dimension(timeCombo.getPreferredSize().width+3,17));
       
       // Sets or clears the validity date depending on the selected time parameter
       ActionListener timeActionListener=new ActionListener(){
       	public void actionPerformed(ActionEvent e) {
       		// Guarded because the code array can be null or empty, in which case the combo has no
       		// items and nothing changes.
       		if(stockTrading!=null) {
   				String []timeArray = stockTrading.getTimeParameters();
   				if( timeArray != null && timeArray.length > 0 ) {
   					// The selected index maps back to its code; the five codes VSC, VAC, VSS, VSA
   					// and ESP clear the date, EDF sets tomorrow, VSD sets today, and any other
   					// code leaves the date as typed.
   					String timeParam =  stockTrading.getTimeParameters()[timeCombo.getSelectedIndex()];

   					if(timeParam!=null){
   						if(timeParam.equals("VSC") || timeParam.equals("VAC") ||
   								timeParam.equals("VSS") || timeParam.equals("VSA") ||
   								timeParam.equals("ESP")) {
   							timeField.setText("");
   						} else if(timeParam.equals("EDF")) {
   							timeField.setDate(tomorrow);
   						} else if(timeParam.equals("VSD")) {
   							timeField.setDate(today);
   						}
   					}
   				}
   			}
       	}
       };
       // Attached only after the items are added, so adding them during construction never runs
       // the listener while timeField is still null.
       timeCombo.addActionListener(timeActionListener);

       // Formatted with the application date format, accepting only digits and '/' in 8 columns;
       // empty is allowed so the clearing codes leave a valid field, and today is the earliest
       // accepted date.
       timeField = new RoundDateField(application.getDateFormat(), 8, "0123456789/", "gg/mm/aa", bgColor);
       timeField.setInvalidColor(Color.lightGray);        
       timeField.setMinimumDate(today);      
       timeField.setAllowEmpty(true);
       timeField.setForeground(fgConfColor);
       timeField.setFont(df);	       	   
       timeField.setPreferredSize(new Dimension(timeField.getPreferredSize().width,17));
       
       // creating TAH panel components
       tahCombo = new RoundComboBox(new String[]{negStr,negStr+"+TAH"},bgColor);
       tahCombo.setForeground(fgConfColor);
       tahCombo.setFont(df);
       tahCombo.setPreferredSize(new Dimension(tahCombo.getPreferredSize().width+3,17));
       
       // creating select account panel components
       // getting the account from the portfolio row and matching it with the stock trading accounts
       String pfaccountId = (String) porfoglioRow.getFieldValue(1);
       // extracting the stock trading accounts      
       String []accounts = stockTrading.getAccounts();
       String description="none";
       if(accounts != null && accounts.length > 0){          
			// searching the portfolio account inside stock-trading accounts
			boolean found = false;
			for( int i=0; i < accounts.length ; i++ ){
			    // Null entries in the accounts array are skipped rather than compared.
			    if( accounts[i] != null && accounts[i].equals(pfaccountId) ){
			    	found = true;
			    	break;
			    }
			}
			if(found){
				accountId = pfaccountId;
				// The user manager supplies the readable description for the matched account.
				description=application.getUserManager().getDescFromAccountId(accountId);
			}
       }
       accountLabel=new JLabel(description);
       accountLabel.setAlignmentX(JLabel.LEFT_ALIGNMENT);
       accountLabel.setFont(df);
       accountLabel.setForeground(fgColor);
      
       JPanel panel=GraphicUtil.createPanelWithInsets(new Insets(1, 1, 1, 1));
	   panel.setBackground(bgColor);
	   panel.setBorder(BorderFactory.createLineBorder(fgColor,1));
	   GridBagLayout gbl = new GridBagLayout();
	   GridBagConstraints gbc = new GridBagConstraints();

	   panel.setLayout(gbl);
	   // ========== Put Validity Panel ===================
	   // Customize insets.
	   gbc.fill = GridBagConstraints.NONE;
	   // weightx is set to 1.0 and then reset to 0.0 before any add, so all four controls keep
	   // their preferred size and are grouped together.
	   gbc.weightx = 1.0;
	   gbc.anchor=GridBagConstraints.WEST;
	   gbc.insets = new Insets(2, 0, 2, 3);
	   gbc.weightx = 0.0;
	   
       // All four controls sit in row 0, columns 0 to 3: time code, date, TAH choice and account.
       GraphicUtil.gblAdd(panel, timeCombo, gbc,0,0,1,1);
       GraphicUtil.gblAdd(panel, timeField, gbc,1,0,1,1);
       GraphicUtil.gblAdd(panel, tahCombo, gbc,2,0,1,1);
       GraphicUtil.gblAdd(panel, accountLabel, gbc,3,0,1,1);

       // The bordered strip is wrapped in an outer panel of the lighter background so the border
       // shows a small margin.
       JPanel upperPanel = GraphicUtil.createPanelWithInsets(new Insets(1, 1, 2, 2));
       upperPanel.setBackground(bgColor1);
	   upperPanel.setLayout(new BorderLayout(0,0));
	   upperPanel.add("Center",panel);

       return upperPanel;
       
	}
	
    ///////////////////////////////////////////////////////////////////////////////////
    // Stop Loss Order Panel ///////////////////////////////////////////
    ///////////////////////////////////////////////////////////////////////////////////
    protected JPanel createStopLossOrderPanel(){
       JPanel orderEntryPanel = GraphicUtil.createPanelWithInsets(new Insets(0, 0, 0, 0));
       orderEntryPanel.setLayout(new BorderLayout(0,0));

       // Without a trading object the method returns an empty panel, and every stop field and
       // isBuyOrder stay as they were.
       if(stockTrading != null) {  
          // Field 3 of the portfolio row is the signed position quantity; intValue drops any
          // fraction.
          int pfQta=((Number)porfoglioRow.getFieldValue(3)).intValue();

          stopConditions=null;
          // A negative quantity (short) takes the max conditions for the stop, zero or positive
          // takes the min conditions; for example -100 selects condMaxParam.
          if(pfQta<0) {
        	  stopConditions=condMaxParam;
          } else {
        	 stopConditions=condMinParam;
          }
     	  conditionalStopCombo = new RoundComboBox(bgColor);
          conditionalStopCombo.setForeground(fgConfColor);
          conditionalStopCombo.setFont(df);
          
	 	  conditionalStopCombo.setBorder(BorderFactory.createEtchedBorder(1));

          // A null list leaves the combo empty; entries without a resource string are shown as the
          // raw code.
          for(int i=0; stopConditions != null && i<stopConditions.size() ; i++) {
              String desc = application.getResourceString((String)stopConditions.elementAt(i));
              conditionalStopCombo.addItem(desc != null ? desc : stopConditions.elementAt(i));
          }
          conditionalStopCombo.setPreferredSize(new Dimension(conditionalStopCombo.getPreferredSize().width+3,17));

		  // Accepts digits, dot and comma in 6 columns; it may be empty, in which case submit
		  // reads a trigger price of 0, and its minimum is 0.
		  conditionStopPrcField = new RoundNumberField(decimalFormat, 6, "0123456789.,", bgColor,false);
	      conditionStopPrcField.setAllowEmpty(true);        
	      conditionStopPrcField.setInvalidColor(Color.lightGray);
	      conditionStopPrcField.setMinimumNumber(new Integer(0));
	      conditionStopPrcField.setForeground(fgConfColor);
	      conditionStopPrcField.setFont(df);	       
	      conditionStopPrcField.setPreferredSize(new Dimension(conditionStopPrcField.getPreferredSize().width,17));
	       
	      // The spin step defaults to 1 and is replaced by field 9 of the instrument row when that
	      // row exists.
	      Number increment = new Integer(1);        
	      if(anag!=null){
	    	  increment = (Number) anag.getFieldValue(9);
	      }
	      // The spinner wraps the condition price field and steps it with the increment and the
	      // tick decoder.
	      snfStopConditionPrc = new SpinNumberField(conditionStopPrcField, increment, priceTickDecoder, Color.lightGray,4, bgColor);
	      
	      // *** Search button
	      JButton lenteBtn = new JButton(application.getImage("lenteSmall"));
	      lenteBtn.setMargin(new Insets(0,0,0,0));
	      lenteBtn.setBorder(BorderFactory.createEmptyBorder());
	      lenteBtn.setBackground(bgColor);
	      DetachInternalWindowAction searchAction = 
	        new DetachInternalWindowAction("cerca", application, SearchTabsWindow.class, new Class[]{Application.class});	
	      searchAction.setConstructorParameters(new Object[]{application});	
	      lenteBtn.addActionListener(searchAction);

	      
	      // Typed symbol of the trigger instrument; it starts with field 1 of this instrument's
	      // row, so by default the stop triggers on its own instrument.
	      coditionStopItem = new RoundTextField(6, bgColor);
	      coditionStopItem.setForeground(fgConfColor);
	      coditionStopItem.setFont(df);	 
	      coditionStopItem.setPreferredSize(new Dimension(coditionStopItem.getPreferredSize().width,17));
	      
	      if(anag!=null) {
	    	  coditionStopItem.setText((String) anag.getFieldValue(1));
	      }
	      
	      // The IF label is followed by two spaces and a colon.
	      JLabel lblIf = new JLabel(application.getResourceString("IF_LABEL")+"  : ");
	      lblIf.setForeground(fgColor);
	      lblIf.setFont(df);
	      
	      JPanel conditionalPanel = GraphicUtil.createPanelWithInsets(new Insets(3, 0, 3, 3));
	      conditionalPanel.setBackground(bgColor);
	      
	      GridBagLayout gbl = new GridBagLayout();
	      GridBagConstraints gbc = new GridBagConstraints();
       
	      conditionalPanel.setLayout(gbl);
	      // ========== IF ===================
	      // Customize insets.
	      gbc.insets = new Insets(3, 0, 3, 3);
	      gbc.fill = GridBagConstraints.NONE;
	      gbc.weightx = 0.0;
	      gbc.anchor=GridBagConstraints.WEST;
		
	      // Row 0 of the conditional strip holds IF label, condition combo, price spinner, symbol
	      // field and search button in columns 0 to 4.
	      GraphicUtil.gblAdd(conditionalPanel, lblIf, gbc,0,0,1,1);
	      gbc.insets = new Insets(3, 0, 3, 5);
	      GraphicUtil.gblAdd(conditionalPanel, conditionalStopCombo, gbc,1,0,1,1);
	      GraphicUtil.gblAdd(conditionalPanel, snfStopConditionPrc, gbc,2,0,1,1);
	      gbc.insets = new Insets(3, 0, 3, 1);
	      GraphicUtil.gblAdd(conditionalPanel, coditionStopItem, gbc,3,0,1,1);
	      GraphicUtil.gblAdd(conditionalPanel, lenteBtn, gbc,4,0,1,1);
	      
	      
	      // An empty label whose 2-pixel bottom matte border, painted with the horizontalLine
	      // image, separates the condition from the order fields.
	      JLabel line = new JLabel("");
	      ImageIcon image = application.getImage("horizontalLine");
	      line.setBorder(BorderFactory.createMatteBorder(0,0,2,0,image));
	      
	      // ======  BUY & SELL PANEL
	      String strSign = null;
	      // Zero or positive quantity means the position is closed with a sell, labelled in green;
	      // negative means it is bought back, labelled in red; isBuyOrder records the choice for
	      // both orders.
	      if(pfQta>=0) {
	    	 String temp = application.getResourceString("SELL_LABEL");
	    	 strSign = "<html><font face=arial color=#009900>"+temp+"</font>";
    		 isBuyOrder=false;
	      } else {
	    	  String temp = application.getResourceString("BUY_LABEL");
	    	  strSign = "<html><font face=arial color=#CC3300>"+temp+"</font>";
	    	  isBuyOrder=true;
	      }
	      signStop = new JLabel(strSign); 

		  // +++++++++++ QUANTITA'
		  String q = decimalFormat.format(Math.abs(pfQta));
		   
		   // Starts with the absolute position size formatted with decimalFormat, for example -250
		   // yields the text for 250. It parses with the integer format, accepts digits, comma and
		   // dot, must not be empty and has a minimum of 1.
		   quantitaStop = new RoundNumberField(application.getIntegerFormat(), 6, "1234567890,.", bgColor,true);
		   quantitaStop.setName(application.getResourceString("LONG_QTA_LABEL"));
		   quantitaStop.setPreferredSize(new Dimension(quantitaStop.getPreferredSize().width,17));
		   quantitaStop.setText(q);
		   quantitaStop.setForeground(fgConfColor);
		   quantitaStop.setMinimumNumber(new Double(1));
		   quantitaStop.setAllowMinimumNumber(true);
		   quantitaStop.setAllowEmpty(false);
		   quantitaStop.setFont(df);
		    
		   // keeps the take profit quantity aligned with the stop loss one
		   quantitaStop.addFocusListener(new FocusListener() {
                public void focusGained(FocusEvent e) {
                }
                
                // The value is validated first and only a valid text is copied to quantityTake.
                // Format errors 666908, 666907 and 666903 show BAD_FORMAT_WARNING with the error's
                // first parameter, and any other failure goes to handleException.
                public void focusLost(FocusEvent e) {
                	try {
                		quantitaStop.check();
                		quantityTake.setText(quantitaStop.getText());
                	} catch(ApplicationException ex){
                		String text = null;
                		if(ex.getErrorCode() == 666908 || ex.getErrorCode() == 666907 || ex.getErrorCode() == 666903){
                			text = application.getResourceStringParameter("BAD_FORMAT_WARNING", ex.getErrorParameters()[0]);
                			application.showMessageDialog(text, application.getResourceString("WARNING_LABEL"));
                		} else  application.handleException(ex);
                	}
                }
             });     

		   // The leading empty item is what makes index 0 mean no quantity parameter in
		   // actionSubmit.
		   quantityStopCombo = new RoundComboBox(new String[]{""}, bgColor);
		   quantityStopCombo.setFont(df);
		   String []items = stockTrading.getNoVisQuantityParameters();
		   for(int i=0; items != null && i<items.length ; i++) {
		       String desc = application.getResourceString(items[i]);
		       quantityStopCombo.addItem(desc != null ? desc : items[i]);
		   }
		   quantityStopCombo.setForeground(fgConfColor);
		   quantityStopCombo.setPreferredSize(new Dimension(quantityStopCombo.getPreferredSize().width+3,17));
		 
	       // ****************
		   // *** Prezzo Field
		   priceStopField = new RoundNumberField(decimalFormat, 6, "1234567890,.", bgColor,false);
		   priceStopField.setName(application.getResourceString("PZO_LABEL"));
		   priceStopField.setAllowEmpty(true);        
		   priceStopField.setForeground(fgConfColor);
		   priceStopField.setFont(df);	       
		   priceStopField.setPreferredSize(new Dimension(priceStopField.getPreferredSize().width,17));

		   increment = new Integer(1);        
		   if(anag!=null){
			   increment = (Number) anag.getFieldValue(9);
		   }
		   // Spinner for the stop price, stepping by the same increment as the condition price.
		   snfStopPrice = new SpinNumberField(priceStopField, increment, Color.lightGray,4, bgColor);    
		   
		   // *** Prezzo Combo
		   items = stockTrading.getPriceParameters();
		   priceStopCombo = new RoundComboBox(bgColor);
		   priceStopCombo.setForeground(fgConfColor);
		   priceStopCombo.setFont(df);
	       for(int i=0; items != null && i<items.length ; i++) {
	           String desc = application.getResourceString(items[i]);	           
	           priceStopCombo.addItem(desc != null ? desc : items[i]);	           
	       }
	       priceStopCombo.setPreferredSize(new Dimension(priceStopCombo.getPreferredSize().width+3,17));
	       // Preselects the localised LDP entry.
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
		   // ========== SIGN ===================
		   // Customize fields insets.
		   gbc.insets = new Insets(3, 0, 3, 3);
		   gbc.fill = GridBagConstraints.NONE;
		   gbc.weightx = 0.0;
		   gbc.anchor=GridBagConstraints.WEST;
		   // The insets are replaced before use; the side label gets extra bottom and right
		   // padding to separate it from the fields.
		   gbc.insets = new Insets(3, 0, 8, 10);
		   GraphicUtil.gblAdd(orderPanel, signStop, gbc,0,0,1,1);
		   // ========== QTA ===================
	       // Customize label inset to gather all the elements.
		   gbc.insets = new Insets(3, 0, 3, 5);
		   // Row 0 holds the quantity label, field and combo; row 1 holds the price label, spinner
		   // and combo in the same columns.
		   GraphicUtil.gblAdd(orderPanel, qta, gbc,1,0,1,1);// Row = 0; Column = 1
		   GraphicUtil.gblAdd(orderPanel, quantitaStop, gbc,2,0,1,1);// Row = 0;Column = 2
		   GraphicUtil.gblAdd(orderPanel, quantityStopCombo, gbc,3,0,1,1);// Row = 0;Column = 3
		   // ========== PZO ===================
		   GraphicUtil.gblAdd(orderPanel, pzo, gbc,1,1,1,1);// Row = 1; Column = 1
		   GraphicUtil.gblAdd(orderPanel, snfStopPrice, gbc,2,1,1,1);// Row = 1; Column = 2 
		   GraphicUtil.gblAdd(orderPanel, priceStopCombo, gbc,3,1,1,1);// Row = 1; Column = 3
		      
	       // Condition strip, separator line and order fields are stacked and framed by a 1-pixel
	       // line border.
	       JPanel panel3 =GraphicUtil.createPanelWithInsets(new Insets(1, 1, 1, 1));
	       panel3.setLayout(new BorderLayout(0,0));   
	       panel3.add("North", conditionalPanel);
	       panel3.add("Center", line);
	       panel3.add("South", orderPanel);
	       panel3.setBorder(BorderFactory.createLineBorder(fgColor,1));

	       JPanel panel4 =GraphicUtil.createPanelWithInsets(new Insets(2, 2, 2, 2));
	       panel4.setLayout(new BorderLayout(0,2));    
	       // The heading label carries the stoploss icon above the framed form.
	       ImageIcon labelImage = application.getImage("stoploss");
		   JLabel orderTypeLbl=new JLabel("STOP LOSS");  
		   orderTypeLbl.setIcon(labelImage);
		   orderTypeLbl.setForeground(fgColor);

	       panel4.add("North",orderTypeLbl);
	       panel4.add("Center", panel3);
	       panel4.setBackground(bgColor1);
	       
	       orderEntryPanel.add("Center",panel4);
	 	}
	       
        return orderEntryPanel;

    }	   

	
	
    ///////////////////////////////////////////////////////////////////////////////////
    // Take Profit Order Panel ///////////////////////////////////////////
    ///////////////////////////////////////////////////////////////////////////////////
    protected JPanel createTakeProfitOrderPanel(){
       JPanel orderEntryPanel = GraphicUtil.createPanelWithInsets(new Insets(0, 0, 0, 0));
       orderEntryPanel.setLayout(new BorderLayout(0,0));

       // Without a trading object an empty panel is returned and none of the take fields are
       // created.
       if(stockTrading != null) {    	   
          int pfQta=((Number)porfoglioRow.getFieldValue(3)).intValue();

          takeConditions=null;
          // A negative quantity takes the min conditions for the take and zero or positive takes
          // the max ones, so the take combo always lists the opposite family from the stop combo.
          if(pfQta<0) {
        	  takeConditions=condMinParam;
          } else {
         	 takeConditions=condMaxParam;
          }

     	  conditionalTakeCombo = new RoundComboBox(bgColor);
          conditionalTakeCombo.setForeground(fgConfColor);
          conditionalTakeCombo.setFont(df);

          for(int i=0; takeConditions != null && i<takeConditions.size() ; i++) {
              String desc = application.getResourceString((String)takeConditions.elementAt(i));
              conditionalTakeCombo.addItem(desc != null ? desc : takeConditions.elementAt(i));
          }
          conditionalTakeCombo.setPreferredSize(new Dimension(conditionalTakeCombo.getPreferredSize().width+3,17));
		  // Same rules as the stop condition field: digits, dot and comma, may be empty, minimum
		  // 0.
		  conditionTakePrcField = new RoundNumberField(decimalFormat, 6, "0123456789.,", bgColor,false);
	      conditionTakePrcField.setAllowEmpty(true);        
	      conditionTakePrcField.setInvalidColor(Color.lightGray);
	      conditionTakePrcField.setMinimumNumber(new Integer(0));
	      conditionTakePrcField.setForeground(fgConfColor);
	      conditionTakePrcField.setFont(df);	       
	      conditionTakePrcField.setPreferredSize(new Dimension(conditionTakePrcField.getPreferredSize().width,17));
	       
	      Number increment = new Integer(1);        
	      if(anag!=null){
	    	  increment = (Number) anag.getFieldValue(9);
	      }
	      // Spinner for the take condition price, stepping with the instrument increment and the
	      // tick decoder.
	      snfTakeConditionPrc = new SpinNumberField(conditionTakePrcField, increment, priceTickDecoder, Color.lightGray,4, bgColor);
	      
	      // *** Search button
	      JButton lenteBtn = new JButton(application.getImage("lenteSmall"));
	      lenteBtn.setMargin(new Insets(0,0,0,0));
	      lenteBtn.setBorder(BorderFactory.createEmptyBorder());
	      lenteBtn.setBackground(bgColor);
	      
	      // A separate search action is built for this button, configured like the stop form's
	      // one.
	      DetachInternalWindowAction searchAction = 
	        new DetachInternalWindowAction("cerca", application, SearchTabsWindow.class, new Class[]{Application.class});	
	      searchAction.setConstructorParameters(new Object[]{application});	
	      lenteBtn.addActionListener(searchAction);

	      // Starts with this instrument's symbol; submit resolves it to the trigger instrument of
	      // the take order.
	      coditionTakeItem = new RoundTextField(6, bgColor);
	      coditionTakeItem.setForeground(fgConfColor);
	      coditionTakeItem.setFont(df);	 

	      coditionTakeItem.setBorder(BorderFactory.createEtchedBorder(1));
	      if(anag!=null) {
	    	  coditionTakeItem.setText((String) anag.getFieldValue(1));
	      }
	      
	      JLabel lblIf = new JLabel(application.getResourceString("IF_LABEL")+"  : ");
	      lblIf.setForeground(fgColor);
	      lblIf.setFont(df);
	      
	      JPanel conditionalPanel = GraphicUtil.createPanelWithInsets(new Insets(3, 0, 3, 3));
	      conditionalPanel.setBackground(bgColor);
	      
	      GridBagLayout gbl = new GridBagLayout();
	      GridBagConstraints gbc = new GridBagConstraints();
       
	      conditionalPanel.setLayout(gbl);
	      // ========== IF ===================
	      // Customize insets.
	      gbc.insets = new Insets(3, 0, 3, 3);
	      gbc.fill = GridBagConstraints.NONE;
	      gbc.weightx = 0.0;
	      gbc.anchor=GridBagConstraints.WEST;
		
	      GraphicUtil.gblAdd(conditionalPanel, lblIf, gbc,0,0,1,1);
	      gbc.insets = new Insets(3, 0, 3, 5);
	      GraphicUtil.gblAdd(conditionalPanel, conditionalTakeCombo, gbc,1,0,1,1);
	      GraphicUtil.gblAdd(conditionalPanel, snfTakeConditionPrc, gbc,2,0,1,1);
	      gbc.insets = new Insets(3, 0, 3, 1);
	      GraphicUtil.gblAdd(conditionalPanel, coditionTakeItem, gbc,3,0,1,1);
	      GraphicUtil.gblAdd(conditionalPanel, lenteBtn, gbc,4,0,1,1);
	      
	      
	      JLabel line = new JLabel("");
	      ImageIcon image = application.getImage("horizontalLine");
	      line.setBorder(BorderFactory.createMatteBorder(0,0,2,0,image));
	      
	      // ======  BUY & SELL PANEL
	      String strSign = null;
	      // The side label is chosen by the same rule as the stop form; isBuyOrder is not changed
	      // here, since the stop builder already set it.
	      if(pfQta>=0) {
	    	 String temp = application.getResourceString("SELL_LABEL");
	    	 strSign = "<html><font face=arial color=#009900>"+temp+"</font>";
	      } else {
	    	  String temp = application.getResourceString("BUY_LABEL");
	    	  strSign = "<html><font face=arial color=#CC3300>"+temp+"</font>";
	      }
	      JLabel sign = new JLabel(strSign); 

		  // +++++++++++ QUANTITA'
		  String q = decimalFormat.format(Math.abs(pfQta));

		  // Shows the absolute position size in the default font 2 points larger; it cannot be
		  // edited and only changes when quantitaStop loses focus.
		  quantityTake = new JLabel(q);
		  quantityTake.setBackground(bgColor);
		  quantityTake.setForeground(fgColor);
		  quantityTake.setFont(new Font(df.getName(),df.getStyle(),df.getSize()+2));
		   
		  // Leading empty item so index 0 means no quantity parameter, as in the stop form.
		  quantityTakeCombo = new RoundComboBox(new String[]{""}, bgColor);
		  quantityTakeCombo.setFont(df);
		  quantityTakeCombo.setBorder(BorderFactory.createEtchedBorder(1));

		  String []items = stockTrading.getNoVisQuantityParameters();
		  for(int i=0; items != null && i<items.length ; i++) {
		      String desc = application.getResourceString(items[i]);
		      quantityTakeCombo.addItem(desc != null ? desc : items[i]);
		  }
		  quantityTakeCombo.setForeground(fgConfColor);
		  quantityTakeCombo.setPreferredSize(new Dimension(quantityTakeCombo.getPreferredSize().width+3,17));
		 
	       // ****************
		   // *** Prezzo Field
		   priceTakeField = new RoundNumberField(decimalFormat, 6, "1234567890,.", bgColor,false);
		   priceTakeField.setName(application.getResourceString("LOWER_PZO_LABEL"));
		   priceTakeField.setAllowEmpty(true);        
		   priceTakeField.setForeground(fgConfColor);
		   priceTakeField.setFont(df);	       
		   priceTakeField.setPreferredSize(new Dimension(priceTakeField.getPreferredSize().width,17));

		   increment = new Integer(1);        
		   if(anag!=null){
			   increment = (Number) anag.getFieldValue(9);
		   }
		   // Unlike the stop price spinner, this one is also given the tick decoder.
		   snfTakePrice = new SpinNumberField(priceTakeField, increment, priceTickDecoder, Color.lightGray,4, bgColor);    
		   
		   // *** Prezzo Combo
		   items = stockTrading.getPriceParameters();
		   priceTakeCombo = new RoundComboBox(bgColor);
		   priceTakeCombo.setForeground(fgConfColor);
		   priceTakeCombo.setFont(df);
	       for(int i=0; items != null && i<items.length ; i++) {
	           String desc = application.getResourceString(items[i]);	           
	           priceTakeCombo.addItem(desc != null ? desc : items[i]);	           
	       }
	       priceTakeCombo.setPreferredSize(new Dimension(priceTakeCombo.getPreferredSize().width+3,17));
	       // Preselects the localised LDP entry, as in the stop form.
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
		   // ========== SIGN ===================
		   // Customize insets.
		   gbc.insets = new Insets(3, 0, 3, 3);
		   gbc.fill = GridBagConstraints.NONE;
		   gbc.weightx = 0.0;
		   gbc.anchor=GridBagConstraints.WEST;
		   gbc.insets = new Insets(3, 0, 8, 10);
		   // Same two-row grid as the stop form, with the read-only quantity label in place of an
		   // editable field.
		   GraphicUtil.gblAdd(orderPanel, sign, gbc,0,0,1,1);
		   // ========== QTA ===================
		   // Customize label inset to gather all the elements.
		   gbc.insets = new Insets(3, 0, 3, 5);
		   GraphicUtil.gblAdd(orderPanel, qta, gbc,1,0,1,1);// Row = 0; Column = 1
		   GraphicUtil.gblAdd(orderPanel, quantityTake, gbc,2,0,1,1);// Row = 0;Column = 2
		   GraphicUtil.gblAdd(orderPanel, quantityTakeCombo, gbc,3,0,1,1);// Row = 0;Column = 3
		   // ========== PZO ===================
		   GraphicUtil.gblAdd(orderPanel, pzo, gbc,1,1,1,1);// Row = 1; Column = 1
		   GraphicUtil.gblAdd(orderPanel, snfTakePrice, gbc,2,1,1,1);// Row = 1; Column = 2 
		   GraphicUtil.gblAdd(orderPanel, priceTakeCombo, gbc,3,1,1,1);// Row = 1; Column = 3
	       
	       
	       JPanel panel3 =GraphicUtil.createPanelWithInsets(new Insets(1, 1, 1, 1));
	       panel3.setLayout(new BorderLayout(0,0));   
	       panel3.add("North", conditionalPanel);
	       panel3.add("Center", line);
	       panel3.add("South", orderPanel);
	       panel3.setBorder(BorderFactory.createLineBorder(fgColor,1));

	       JPanel panel4 =GraphicUtil.createPanelWithInsets(new Insets(2, 2, 2, 2));
	       panel4.setLayout(new BorderLayout(0,2));    
	       // The heading carries the takeprofit icon.
	       ImageIcon labelImage = application.getImage("takeprofit");
		   JLabel orderTypeLbl=new JLabel("TAKE PROFIT");  
		   orderTypeLbl.setIcon(labelImage);
		   orderTypeLbl.setForeground(fgColor);

	       panel4.add("North",orderTypeLbl);
	       panel4.add("Center", panel3);
	       panel4.setBackground(bgColor1);
	       
	       orderEntryPanel.add("Center",panel4);
	 	}
	       
        return orderEntryPanel;

    }	

	/**
	 * Buttons lower section panel. Contains the OK and CANCEL buttons and their associated action listeners.
	 * OK Listener calls actionSubmit method that executes all controls and verifications, prepares data vector 
	 * to send to server, does its job and finally receives notifications of success or failure.
	 * @return   JPanel - Buttons master panel.
	 */
	protected JPanel createButtonsPanel() {
		
		JButton btnSubmit = GraphicUtil.createGradientTextButton(df,application.getResourceString("OK_BTN_LABEL"), bgColor1);
		// Width grows with the font size, for example font size 12 gives 73+12 = 85 pixels; height
		// is 18.
		btnSubmit.setPreferredSize(new Dimension(73 + application.getFontSize().intValue(), 18));
		JButton btnCancel = GraphicUtil.createGradientTextButton(df,application.getResourceString("CANCEL_BTN_LABEL"), bgColor1);
		btnCancel.setPreferredSize(new Dimension(73 + application.getFontSize().intValue(), 18));

		// Manage the click on submit button
		btnSubmit.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Runs the full validation and sending path; the dialog hides itself only once the
				// pair is inserted.
				actionSubmit();
			}
		});
		
		btnCancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Only hides the dialog; the fields keep their contents.
				setVisible(false);
			}
		});
		
		btnSubmit.requestFocus();
		
		JPanel panel = new JPanel();
		GridBagLayout gbl = new GridBagLayout();
		GridBagConstraints gbc = new GridBagConstraints();
		panel.setLayout(gbl);
		gbc.fill = GridBagConstraints.NONE;
		double weightxL=0.0;
		double weightxR=0.0;
		gbc.insets = new Insets(0, 5, 0, 0);
		weightxL=1.0;
		weightxR = 0.0;
		// weightxL is applied but then overwritten by weightxR = 0.0 before any add, so both
		// buttons have zero weight and GridBagLayout centres them next to each other.
		gbc.weightx = weightxL;
		panel.setBackground(bgColor1);
	
		gbc.weightx = weightxR;
		panel.add(btnSubmit, gbc);
		panel.add(btnCancel, gbc);
		
		return panel;
	}
	
	
   private JPanel createTextPane() {
        // Read-only text pane holding the two warning texts.
        JTextPane textPane = new JTextPane();
        textPane.setForeground(fgColor);
        Style def = StyleContext.getDefaultStyleContext().getStyle(StyleContext.DEFAULT_STYLE);
        // "regular" inherits from the default style; "small" and "small2" inherit from it and
        // differ only in size.
        Style regular = textPane.addStyle("regular", def);
        StyleConstants.setFontFamily(def, "SansSerif");
        Style s = textPane.addStyle("small", regular);
        // First warning: 11 point, indented 20.
        StyleConstants.setFontSize(s, 11);      
        StyleConstants.setLeftIndent(s, 20);
        Style s2 = textPane.addStyle("small2", regular);
        // Second warning: 9 point, same 20 indent.
        StyleConstants.setFontSize(s2, 9);
        StyleConstants.setLeftIndent(s2, 20);
        String[] initString = new String[2];
        String[] initStyles = new String[2];
        initString[0] = application.getResourceString("TP_SL_WARNING1");
        initStyles[0]="small";
        initString[1] = application.getResourceString("TP_SL_WARNING2");
        initStyles[1]="small2";
        Document doc = textPane.getDocument();
        try {
            // Each text is appended at the document end, so they appear in array order; a null
            // resource string is skipped.
            for (int i = 0; i < initString.length; i++) {
                if (initString[i] != null) {
                    doc.insertString(doc.getLength(), initString[i],
                            textPane.getStyle(initStyles[i]));
                }
            }
        } 
        catch (BadLocationException ble) {
            // An insertion failure only prints a message; the pane is still shown with whatever
            // text was inserted.
            System.err.println("Couldn't insert initial text.");
        }        
        textPane.setBackground(bgColor);
        textPane.setEditable(false);
        // Caret at 0 so the pane shows the start of the text.
        textPane.setCaretPosition(0);        
		textPane.setBorder(BorderFactory.createLineBorder(fgColor,1));

        JPanel panel=GraphicUtil.createPanelWithInsets(new Insets(1,4,5,3));
   		panel.setBackground(bgColor1);
   		panel.setLayout(new BorderLayout(0,0));
   		panel.add("Center", textPane);

        return panel;
    }
	

	/**
	 * Action executed when OK button is pushed. It proceeds to all checks on fields relations and validation,
	 * then verifies both orders and inserts them as a linked pair. 
	 *
	 */
	protected void actionSubmit(){
		
		// collecting and checking data from all fields in submitting form .....
	
		try {
			// Server time and last round trip are taken before any validation and passed to
			// verifyMultipleOrders, so they refer to the moment OK was clicked.
			Long click_time = application.getPerfomanceManager().getServerTime();
			Long rt = application.getPerfomanceManager().getLastRoundTrip();

			// Index 0 holds the stop order and index 1 the take order; checkBrothersCondition
			// relies on that order.
			OrderEntryVerify verifyArray [] = new OrderEntryVerify[2];

			// common data
            Date validity = timeField.getDate();

		    // The validity date is read before timeField.check() runs below; the time combo index
		    // maps back to its code through getTimeParameters.
		    int index = timeCombo.getSelectedIndex();
		    String validityParam = stockTrading.getTimeParameters()[index];
		    
		    // Instrument, trading object and account must all be known; otherwise nothing is
		    // validated and CODE2_WARNING is shown.
		    if(instrumentId != null && stockTrading != null && accountId != null) {	            
				// Now the data must be verified
				int quantity = 0;
	        	double priceStop = 0;
	        	double trigPriceStop = 0;
			
	        	// Each check() throws an ApplicationException on bad input, which aborts the whole
	        	// submit and is translated in the catch below.
	        	quantitaStop.check();
		        quantity = quantitaStop.getNumber().intValue();

				priceStopField.check();
		        // An empty price becomes 0.0, which the price-type rules below treat as no price.
		        priceStop = priceStopField.getNumber()==null ? 0.0 : priceStopField.getNumber().doubleValue();
		        
		        // data validazione
		        timeField.check(); 
		        
		        // triggering parameters
		        conditionStopPrcField.check(); 
		       	        
		        // An empty condition price leaves trigPriceStop at 0.
		        Number prc = conditionStopPrcField.getNumber();
		        if(prc!=null){
		    	   	trigPriceStop=prc.doubleValue();
		        }
		        
		    	// The index maps into stopConditions because the combo was filled from that list
		    	// in the same order.
		    	index = conditionalStopCombo.getSelectedIndex();
		    	String trigStopDBParameter = (String)stopConditions.elementAt(index);
		    		    
			    // check triggering parameters
		    	if(trigStopDBParameter!=null&&trigPriceStop==0){
		        	// Condition and trigger price must come together: a chosen condition with
		        	// price 0 raises 668007, and a price without a condition raises 668006; both
		        	// codes reach handleException.
		        	ApplicationException e=new ApplicationException(668007);
		        	throw e;	    		
		    	}
		    	if(trigStopDBParameter == null && trigPriceStop != 0){
		        	ApplicationException e=new ApplicationException(668006);
		        	throw e;	    		
		    	}
		    		
			    String temp = coditionStopItem.getText();
			    DataI trigAnag = null;	        
				if(temp != null && temp.length() > 0) {
					// The symbol is trimmed and upper-cased before lookup, so " abc " is looked up
					// as "ABC"; an empty field uses this instrument's own row.
					trigAnag = application.getStockAnagManager().getRowAnagFromSymbol(temp.trim().toUpperCase());
				} else {
					trigAnag=anag;
				}	
				if(trigAnag==null){
		        	// An unknown symbol raises 666702 carrying the typed text, shown as
		        	// CODE3_WARNING.
		        	ApplicationException e=new ApplicationException(666702,new   Object[]{ temp });
		        	throw e;	    		
				}
				
				
				String trigStopSymbol=(String)trigAnag.getFieldValue(1);
				// Field 0 of the trigger row is its instrument id; the order carries it and
				// checkBrothersCondition compares it between the two orders.
				String trigStopInstrument=(String)trigAnag.getFieldValue(0);
		    	
		    	// managing the QuantityStopCombo and transforming its item into a corresponding DB parameter
		    	// it's possible to not select a particular item
		    	String quantityStopParameter = null;
		    	index = quantityStopCombo.getSelectedIndex();		    	
		    	// Index 0 is the blank item and leaves the parameter null; index 2, for example,
		    	// selects getNoVisQuantityParameters()[1].
		    	if(index != 0) {
		    		quantityStopParameter = stockTrading.getNoVisQuantityParameters()[index - 1];
		    	}
		    	
		    	// The price combo index maps directly into getPriceParameters.
		    	String priceStopParameter = stockTrading.getPriceParameters()[priceStopCombo.getSelectedIndex()];
		            
		    	// ECO and MTL must have no price and every other price type needs a non-zero
		    	// price. For example, MTL with 10.5 raises 666909, shown as PRC2_WARNING, and any
		    	// other type with an empty price raises 666908, shown as BAD_FORMAT_WARNING with
		    	// "Prezzo".
		    	if(!priceStopParameter.equals("ECO") && !priceStopParameter.equals("MTL") && priceStop == 0){
		    		ApplicationException exception = new ApplicationException(666908,new Object[]{"Prezzo"});
		    	    throw exception;
		    	}
		    	if(priceStopParameter.equals("ECO") && priceStop != 0){
		    		ApplicationException exception = new ApplicationException(666909,new Object[]{"Prezzo"});
		    	    throw exception;
		    	}
		    	if(priceStopParameter.equals("MTL") && priceStop != 0){
		    		ApplicationException exception = new ApplicationException(666909,new Object[]{"Prezzo"});
		    	    throw exception;
		    	}
		    	// MTL cannot be combined with a quantity parameter; a null, empty or "none"
		    	// parameter passes, and anything else raises 668016, shown as
		    	// MTL_NOT_COMPATIBLE_WARNING.
		    	if(quantityStopParameter!= null && !quantityStopParameter.equals("")
		    		&& !quantityStopParameter.equals("none") && priceStopParameter.equals("MTL")){
		    		throw new ApplicationException(668016);
		    	}
		    	// Side code "V" for sell and "C" for buy, taken from isBuyOrder; the take order
		    	// reuses it.
		    	String sign="V";
		    	if(isBuyOrder) {
		    		sign="C";
		    	}
		    	
		        // The stop order carries the instrument, side, quantity and price, the shared
		        // validity, the chosen quantity and price parameters, the trigger price and
		        // condition code, the account and the trigger instrument, with fixed values for
		        // the rest.
		        verifyArray[0] = new OrderEntryVerify(instrumentId,sign,quantity,priceStop,
		        		validity,quantityStopParameter,priceStopParameter,validityParam,null,
		        		0,trigPriceStop,trigStopDBParameter,accountId,trigStopInstrument,null,
		        		null,null,null,"0","PFCON");
		    	
	        	
	        	
	        	// The take form goes through the same checks as the stop form, except that it has
	        	// no quantity of its own.
	        	double priceTake = 0;
	        	double trigPriceTake = 0;
			
				
				priceTakeField.check();
		        priceTake = priceTakeField.getNumber()==null ? 0.0 : priceTakeField.getNumber().doubleValue();
		        
		        // 2 - triggering parameters
		        conditionTakePrcField.check(); 
		       	        
		        prc = conditionTakePrcField.getNumber();
		        if(prc!=null){
		        	trigPriceTake=prc.doubleValue();
		        }
		        
		    	index = conditionalTakeCombo.getSelectedIndex();
		    	// The index maps into takeConditions, the list the take combo was filled from.
		    	String trigTakeDBParameter = (String)takeConditions.elementAt(index);
		    		    
			    // check triggering parameters
		    	if(trigTakeDBParameter!=null&&trigPriceTake==0){
		        	// Same pairing rule as the stop: condition without price raises 668007 and
		        	// price without condition raises 668006.
		        	ApplicationException e=new ApplicationException(668007);
		        	throw e;	    		
		    	}
		    	if(trigTakeDBParameter == null && trigPriceTake != 0){
		        	ApplicationException e=new ApplicationException(668006);
		        	throw e;	    		
		    	}
		    		
			    temp = coditionTakeItem.getText();
			    DataI trigAnagTake = null;	        
				if(temp != null && temp.length() > 0) {
					// Same trimming and upper-casing as for the stop trigger; empty falls back to
					// this instrument.
					trigAnagTake = application.getStockAnagManager().getRowAnagFromSymbol(temp.trim().toUpperCase());
				} else {
					trigAnagTake=anag;
				}	
				if(trigAnagTake==null){
		        	ApplicationException e=new ApplicationException(666702,new   Object[]{ temp });
		        	throw e;	    		
				}
				
				// Only the instrument id of the take trigger is kept for the order.
				String trigTakeInstrument=(String)trigAnagTake.getFieldValue(0);
		    	
		    	// managing the QuantityTakeCombo and transforming its item into a corresponding DB parameter
		    	// it's possible to not select a particular item
		    	String quantityTakeParameter = null;
		    	index = quantityTakeCombo.getSelectedIndex();		    	
		    	if(index != 0) {
		    		// Same offset: index k selects getNoVisQuantityParameters()[k-1].
		    		quantityTakeParameter = stockTrading.getNoVisQuantityParameters()[index - 1];
		    	}
		    	
		    	String priceTakeParameter = stockTrading.getPriceParameters()[priceTakeCombo.getSelectedIndex()];
		        
		    	// Same price-type rules as for the stop order, with the same error codes.
		    	if(!priceTakeParameter.equals("ECO") && !priceTakeParameter.equals("MTL") && priceTake == 0){
		    		ApplicationException exception = new ApplicationException(666908,new Object[]{"Prezzo"});
		    	    throw exception;
		    	}
		    	if(priceTakeParameter.equals("ECO") && priceTake != 0){
		    		ApplicationException exception = new ApplicationException(666909,new Object[]{"Prezzo"});
		    	    throw exception;
		    	}
		    	if(priceTakeParameter.equals("MTL") && priceTake != 0){
		    		ApplicationException exception = new ApplicationException(666909,new Object[]{"Prezzo"});
		    	    throw exception;
		    	}
		    	// MTL with a real quantity parameter raises 668016 here too.
		    	if(quantityTakeParameter!= null && !quantityTakeParameter.equals("")
		    		&& !quantityTakeParameter.equals("none") && priceTakeParameter.equals("MTL")){
		    		throw new ApplicationException(668016);
		    	}

		        // The take order reuses the stop quantity and side, so both orders cover the same
		        // position size.
		        verifyArray[1] = new OrderEntryVerify(instrumentId,sign,quantity,priceTake,
		        		validity,quantityTakeParameter,priceTakeParameter,validityParam,null,
		        		0,trigPriceTake,trigTakeDBParameter,accountId,trigTakeInstrument,null,
		        		null,null,null,"0","PFCON");
			
				//
				// Checking brother orders conditions
				//

		        if(checkBrothersCondition(verifyArray)){ 
		            // The first TAH item (negStr) sends "0" and the other item sends "2".
		            String  tah = "0";
		            if(tahCombo.getSelectedItem().equals(negStr)) {
		            	tah = "0";
		            } else {
		            	tah = "2";
		            }
		             
		            // Both records are verified in one call together with the instrument row, the
		            // tah code and the click timing captured at the start.
		            VerifyOrderResult [] results = application.getOrderEntryManager().verifyMultipleOrders(null,anag,
		            		verifyArray,tah,click_time,rt);
		            
		            // A null result skips insertion and leaves the dialog open.
		            if(results != null){
		    	            	
		    	       	    /* orderNums[][]: for each order, its own id and the negated id of the matching order
		    	       	      
		    	                      |primaria|matching
		    	            ordine 1	   id1	      -id2
		    	            ordine 2	   id2	      -id1
		    	            
		    	            */

		    	               Number orderNums [][] = new Number[results.length][2]; 
		    	               // Each row pairs an order id with the negated id of its partner;
		    	               // for ids 501 and 502 the rows are {501, -502} and {502, -501}. At
		    	               // least two results are needed.
		    	               orderNums[0][0] = results[0].getOrderId();
		    	               orderNums[0][1] =  new Long(results[1].getOrderId().longValue()*-1);
		    	               orderNums[1][0] = results[1].getOrderId();
		    	               orderNums[1][1] =  new Long(results[0].getOrderId().longValue()*-1);
		    	               
		    	               Date d=new Date(System.currentTimeMillis());
		    	               String date = application.getMonthTimeFormat().format(d);
		    	               // The alias is the instrument symbol, a space and the current time
		    	               // in the application's month-time format.
		    	               String alias = "" + anag.getFieldValue(1) + " " + date;
		    	               
		    	               // The dialog hides only when the manager reports the pair inserted;
		    	               // otherwise it stays open for another attempt.
		    	               boolean insert = application.getOrderEntryManager().insertMultipleOrders(orderNums,alias);
		    	               if(insert){
		    	            	   setVisible(false);
		    	               }
		            }
		        }

		    } else {
			    // Reached when the instrument, the trading object or the account is missing.
			    application.showMessageDialog(application.getResourceString("CODE2_WARNING"), application.getResourceString("WARNING_LABEL"));
			}	              
		        
		} catch(ApplicationException e) {
			String text = null;
			// Known codes become localised warnings: 666908, 666907 and 666903 use the first error
			// parameter in BAD_FORMAT_WARNING; 666909 shows PRC2, 666900 DATE6, 666902 DATE7,
			// 666702 CODE3 with the typed symbol, and 668016 shows MTL_NOT_COMPATIBLE in a 300x90
			// box. Any other code, including 668006 and 668007, goes to handleException.
			if(e.getErrorCode() == 666908 || e.getErrorCode() == 666907 || e.getErrorCode() == 666903){
				text = application.getResourceStringParameter("BAD_FORMAT_WARNING", e.getErrorParameters()[0]);
				application.showMessageDialog(text, application.getResourceString("WARNING_LABEL"));
			} else if(e.getErrorCode() == 666909){
				text = application.getResourceString("PRC2_WARNING");
				application.showMessageDialog(text, application.getResourceString("WARNING_LABEL"));
			} else if(e.getErrorCode() == 666900){
				text = application.getResourceString("DATE6_WARNING");
				application.showMessageDialog(text, application.getResourceString("WARNING_LABEL"));
			} else if(e.getErrorCode() == 666902){
				text = application.getResourceString("DATE7_WARNING");
				application.showMessageDialog(text, application.getResourceString("WARNING_LABEL"));
			} else if(e.getErrorCode() == 666702){
				text = application.getResourceStringParameter("CODE3_WARNING", e.getErrorParameters()[0]);
				application.showMessageDialog(text, application.getResourceString("WARNING_LABEL"));
			} else if(e.getErrorCode() == 668016) {
	        	application.showMessageDialog(
	        			application.getResourceString("MTL_NOT_COMPATIBLE_WARNING"), 
	        			application.getResourceString("WARNING_LABEL"),new Dimension(300,90));
	        } else
	            application.handleException(e);
		}		
	        
	}

		/**
		 * Ensures that inserted fields contain coherent and compatible values, returns true if test is passed, false if not.
		 * @param verifyArray    OrderEntryVerify[] - data vector containing both stop loss and take profit forms.
		 * @return    boolean - false on failure (not matching conditions), true if test is passed.
		 * 
		 */
		protected boolean checkBrothersCondition(OrderEntryVerify verifyArray[]){
			// Relies on index 0 being the stop and index 1 the take. The checks run in order and
			// stop at the first failure, each showing its own warning: both trigger types set,
			// same trigger instrument, same three-character prefix, then opposite directions with
			// consistent prices.
			String dBparamStop=verifyArray[0].getTriggerType();
			String dBparamTake=verifyArray[1].getTriggerType();
			// A missing condition on either order shows COND2_WARNING.
			if(dBparamStop==null||dBparamTake==null) {
				application.showMessageDialog(application.getResourceString("COND2_WARNING"), 
							application.getResourceString("WARNING_LABEL"));
				return false;
			}
			// The trigger instruments are compared ignoring case; a mismatch shows COND3_WARNING
			// in a 220x80 box.
			if(!verifyArray[0].getTriggerInstrumentId().equalsIgnoreCase(verifyArray[1].getTriggerInstrumentId())) {
				application.showMessageDialog(application.getResourceString("COND3_WARNING"), 
							application.getResourceString("WARNING_LABEL"),new Dimension(220,80));
				return false;
			}
			
			// Both condition codes must share their first three characters, otherwise
			// COND4_WARNING is shown.
			String temp1=dBparamStop.substring(0, 3);
			String temp2=dBparamTake.substring(0, 3);
				
			if(!temp1.equals(temp2)) {
				application.showMessageDialog(application.getResourceString("COND4_WARNING"), 
							application.getResourceString("WARNING_LABEL"));
				return false;
			}
			
			double maxCodition=0.;
			double minCodition=0.;
			boolean errorSign=false;
			// A stop code containing '0' needs a take code containing '1', and the take trigger
			// must be strictly below the stop trigger; for example, stop 12.0 with take 10.0
			// passes.
			if(dBparamStop.indexOf('0')>=0) {
				if(dBparamTake.indexOf('1')>=0) {
					maxCodition=verifyArray[0].getTriggerPrice();
					minCodition=verifyArray[1].getTriggerPrice();
					if(!(minCodition<maxCodition)) errorSign=true;
					else  return true;
				} else {
					errorSign=true;
				}
			} else if(dBparamStop.indexOf('1')>=0)  {
				if(dBparamTake.indexOf('0')>=0) {
					minCodition=verifyArray[0].getTriggerPrice();
					maxCodition=verifyArray[1].getTriggerPrice();
					if(!(minCodition<maxCodition)) errorSign=true;
					else return true;
				} else {
					errorSign=true;
				}
			}
			// Any direction or price failure shows COND5_WARNING; a stop code with neither digit
			// leaves errorSign false and reaches the final true.
			if(errorSign) {
				application.showMessageDialog(application.getResourceString("COND5_WARNING"), 
							application.getResourceString("WARNING_LABEL"));
					return false;
			}
			return true;
			
		}

}
