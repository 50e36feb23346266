/*
 * Builds a setup window where the user edits default order quantities for each market and personal
 * quantities for each instrument symbol, then saves them into the application's UserSetup. Both
 * tables are filled from UserSetup when the window is built and act as a working copy until OK or
 * Apply runs submit, which reads every row back, persists the setup and asks open order windows to
 * reload their quantity increments. The plus buttons check the input fields and write one row into
 * the matching table model. A check box disables the whole central panel, and its state is saved
 * together with the quantities. Deleting an instrument row is the one edit that changes UserSetup
 * at once rather than on submit.
 */
package it.milevo.app.redux.application.config;

import it.milevo.app.redux.application.Application;
import it.milevo.app.redux.application.ExtractWindow;
import it.milevo.app.redux.application.InternalWindow;
import it.milevo.app.redux.application.OrderEntryWindow;
import it.milevo.app.redux.application.bean.UserSetup;
import it.milevo.app.redux.application.bean.WindowInfo;
import it.milevo.app.redux.application.panel.ExternalOrderEntry;
import it.milevo.app.redux.application.panel.ExtractPanel;
import it.milevo.app.redux.application.sharedobject.ApplicationException;
import it.milevo.app.redux.awt.GraphicUtil;
import it.milevo.app.redux.awt.NumberField;
import it.milevo.app.redux.awt.RoundComboBox;
import it.milevo.app.redux.awt.RoundNumberField;
import it.milevo.app.redux.awt.RoundTextField;
import it.milevo.app.redux.awt.ui.GradientScrollBarUI;
import it.milevo.app.redux.data.DataI;
import it.milevo.app.redux.table.HeaderGradientTableCellRender;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.text.ParseException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JLayeredPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.border.LineBorder;
import javax.swing.plaf.ScrollBarUI;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableModel;

/**
 * The fields hold the input widgets and both JTables so that the button listeners, the table
 * models, the renderers and submit all work on the same objects. The tables are assigned inside
 * the create methods, so they exist only after the constructor has built the content pane.
 */
public class QuantitySetupWindow extends InternalWindow
{

    /**
     * Field initializers run after the superclass constructor returns, so they read the inherited
     * application as it stands at that point. userSetup is the application's own object: submit
     * and the delete click change it in place, and writeUserSetup persists it.
     */
    protected UserSetup userSetup = application.getUserSetup();

    protected java.awt.Color fgColor;

    protected java.awt.Color bgColor = application.getConfBackgroundColor();
    /**
     * bg2 starts out equal to bgColor, and both are passed to each header renderer as its two
     * colors.
     */
    protected java.awt.Color bg2 = bgColor;

    protected java.awt.Font df = application.getDefaultFont();
    /**
     * This is a bold copy of the default font at the same size, used for every caption label and
     * for the check box.
     */
    protected java.awt.Font bold=new java.awt.Font(df.getName(), java.awt.Font.BOLD, df.getSize());

    // market
    protected JTable tableMarketDefinedQuantity;

    protected RoundComboBox marketsCombo;

    protected RoundNumberField marketQtyField;
    protected RoundNumberField marketAddedField;
    protected RoundNumberField marketQtyDisplayedField;
    /**
     * This is the row count of the market table. createMarketTable fills exactly this many rows,
     * one for each combo item and in the same order, so the plus button's search always finds a
     * row for the selected market.
     */
    public static final int TABLE_MARKET_DEFINE_QUANTITY_ROW_NUMBER=4;
    // instrument
    protected RoundNumberField instrumentQtyField;
    protected RoundNumberField instrumentCtrValField;
    protected RoundNumberField instrumentAddedField;
    protected RoundTextField instrumentCode;

    protected JTable tableInstrumentDefinedQuantity;
    protected RoundNumberField instrumentDisplayedField;
    /**
     * This is the fixed capacity of the instrument table. Rows beyond the loaded symbols start as
     * all-null rows. When every row holds some other symbol, the plus button writes nothing.
     */
    public static final int TABLE_INSTRUMENT_DEFINE_QUANTITY_ROW_NUMBER=50;

    /**
     * These localized captions are read once in the constructor. Besides labelling columns and
     * fields, they become the field names, and the instrument warning inserts those names into its
     * message.
     */
    private String DEFAULT_QTY_LABEL;
    private String CTRVAL_LABEL;
    private String ADDED_QTY_LABEL;
    private String CASH_LABEL;
    private String DER_LABEL;
    private String BOUND_LABEL;
    private String CW_LABEL;
    private String SYMBOL_LABEL;
    private String DISPLAYED_QTY_LABEL;
    private String CHECK_QTY_LABEL;

    private javax.swing.JPanel centralPanel;
    
    /**
     * This is true while the check box is ticked, and then the central panel stays disabled. It
     * starts from UserSetup.isCheckQty and only goes back into UserSetup when submit calls
     * setCheckQty.
     */
    boolean isSelected;
    
    public QuantitySetupWindow(Application appl)
    {
        // The caption strings have to be resolved before createAddedQtyPanel runs, because the
        // builders read them when they create the labels, the field names and the table columns.
        super(appl, "formatoDatiSetup", "", appl.getResourceString("setupLabel") + ": " +
        	appl.getResourceString("QUANTITY_TAB_LABEL"), true, true, true, true);

        this.fgColor=application.getConfForegroundColor();

        this.DEFAULT_QTY_LABEL = application.getResourceString("DEFAULT_QTY_LABEL");
        this.CTRVAL_LABEL = application.getResourceString("DC_countervalue");
        this.ADDED_QTY_LABEL = application.getResourceString("ADDED_QTY_LABEL");
        this.CASH_LABEL = application.getResourceString("CASH_LABEL");
        this.DER_LABEL = application.getResourceString("DER_LABEL");
        this.BOUND_LABEL = application.getResourceString("BOUND_LABEL");
        this.CW_LABEL = application.getResourceString("CW_LABEL");
        this.SYMBOL_LABEL = application.getResourceString("SYMBOL_LABEL");
        this.DISPLAYED_QTY_LABEL = application.getResourceString("DC_visQuantity");
        this.CHECK_QTY_LABEL = application.getResourceString("CHECK_QTY_LABEL");
        this.isSelected = userSetup.isCheckQty();
        
        this.getContentPane().setLayout(new java.awt.BorderLayout(0, 0));
        this.getContentPane().setBackground(bgColor);
        // createAddedQtyPanel assigns centralPanel as a side effect, so it must run before the
        // setEnabledAll call below, which would otherwise be given null.
        this.getContentPane().add( java.awt.BorderLayout.CENTER, createAddedQtyPanel());
        
        this.setLayer(JLayeredPane.PALETTE_LAYER);
        // This applies the stored check box state. When the saved flag is true, both quantity
        // sections open disabled, which matches the ticked box.
        setEnabledAll(centralPanel,!isSelected);
        this.pack();
    }

    /**
     * Stacks the check box row (NORTH), the two quantity sections (CENTER) and the button row
     * (SOUTH) inside a 5-pixel-inset panel. That panel is then wrapped in a one-cell GridLayout
     * panel with its own 5-pixel insets, so the content sits 10 pixels from the frame edge.
     */
    public javax.swing.JPanel createAddedQtyPanel()
    {
    	javax.swing.JPanel innerPanel = GraphicUtil.createPanelWithInsets( new java.awt.Insets(5, 5, 5, 5) );

    	innerPanel.setLayout(new java.awt.BorderLayout(0, 0));
    	innerPanel.setBackground(bgColor);
    	innerPanel.add( java.awt.BorderLayout.NORTH, createDefaultQuantity());
    	// The central panel is kept in a field because the check box listener and the constructor
    	// both need it to enable or disable everything inside it.
    	centralPanel=createCentralPanel();
    	innerPanel.add( java.awt.BorderLayout.CENTER, centralPanel);

        innerPanel.add( java.awt.BorderLayout.SOUTH, createButtonPanel());
        
    	javax.swing.JPanel outerPanel = GraphicUtil.createPanelWithInsets( new java.awt.Insets(5, 5, 5, 5) );
        outerPanel.setBackground(bgColor);
        outerPanel.setLayout(new java.awt.GridLayout(1, 1));

        outerPanel.add(innerPanel);

        return outerPanel;
    }
    
    /**
     * Builds the top row, which holds only the check box, placed west in a GridBag cell with
     * weight 1.0.
     */
    public javax.swing.JPanel createDefaultQuantity() {
    	javax.swing.JPanel panel = GraphicUtil.createPanelWithInsets( new java.awt.Insets(0, 0, 3, 0) );

        panel.setBackground(bgColor);

        java.awt.GridBagLayout gbl = new java.awt.GridBagLayout();

        panel.setLayout(gbl);

        java.awt.GridBagConstraints gbc = new java.awt.GridBagConstraints();

        gbc.insets = new java.awt.Insets(3, 3, 0, 3);
        gbc.fill = java.awt.GridBagConstraints.NONE;
        gbc.anchor = java.awt.GridBagConstraints.WEST;
        gbc.weightx = 1.0;

        JCheckBox checkQtyDefault=new JCheckBox(CHECK_QTY_LABEL);
        checkQtyDefault.setSelected(isSelected);
        checkQtyDefault.setBackground(bgColor);
        checkQtyDefault.setForeground(fgColor);
        checkQtyDefault.setFont(bold);
        // Ticking the box disables every component under centralPanel, and clearing it re-enables
        // them. The flag changes only here; UserSetup sees it only when submit runs, so Cancel
        // discards the change.
        checkQtyDefault.addItemListener( new ItemListener() {
        	public void itemStateChanged(ItemEvent e) 
            {
            	if ( e.getStateChange() == ItemEvent.SELECTED){
            		setEnabledAll(centralPanel,false);
            		isSelected=true;
            	}
            	else{
            		setEnabledAll(centralPanel,true);
            		isSelected=false;
            	}
            	QuantitySetupWindow.this.repaint();
            }
        } );
        GraphicUtil.gblAdd(panel,checkQtyDefault , gbc,0, 0, 1, 1);

        return panel;
     }
    
    
    
    /**
     * Walks the component tree depth first: it sets the flag on each child and then recurses into
     * that child. Every Swing component is a Container, so labels, fields, buttons, tables and
     * scroll bars inside nested panels are all reached. The container passed in is itself left
     * unchanged, and an empty container ends the recursion.
     */
    public void setEnabledAll(Container container,boolean enabled) {
    	Component[] components = container.getComponents();
	        if ( components.length > 0 ){
	        	for( Component component : components ){        
	        		component.setEnabled(enabled);
	        		if( component instanceof Container )
	        			setEnabledAll((Container)component,enabled);
	        	}
	        }
	        
    }
    /**
     * Places the market section above the instrument section in a vertical BoxLayout. This is the
     * panel that the check box enables and disables as a whole.
     */
    public javax.swing.JPanel createCentralPanel()
    {
    	javax.swing.JPanel panel = GraphicUtil.createPanelWithInsets( new java.awt.Insets(0, 0, 0, 0) );

        panel.setBackground(bgColor);
    	panel.setLayout(new javax.swing.BoxLayout(panel, javax.swing.BoxLayout.Y_AXIS));
    	panel.add(createMarketQuantity());
    	panel.add(createInstrumentQuantity());
    	return panel;
    }

    /**
     * panel above: default quantities
     *
     */
    public javax.swing.JPanel createMarketQuantity()
    {
    	// The quantity and added-quantity fields are set with allowEmpty false. The
    	// displayed-quantity field allows empty input, and the plus button sets it to 1 when it is
    	// left empty.
    	marketQtyField = new RoundNumberField( application.getDecimal2digitFormat(), 6, "0123456789", bgColor, true);
        marketQtyField.setPreferredSize(new java.awt.Dimension(marketQtyField.getPreferredSize().width, 17));
    	marketQtyField.setFont(df);
    	marketQtyField.setName(DEFAULT_QTY_LABEL);
        marketQtyField.setAllowEmpty(false);
        marketQtyField.setMinimumNumber(new Integer(0));
        marketQtyField.setAllowMinimumNumber( false );
        marketQtyField.setText("");
        
        marketAddedField = new RoundNumberField( application.getDecimal2digitFormat(), 6, "0123456789", bgColor, true);
        marketAddedField.setPreferredSize(new java.awt.Dimension(marketAddedField.getPreferredSize().width, 17));
    	marketAddedField.setFont(df);
        marketAddedField.setName(ADDED_QTY_LABEL);
        marketAddedField.setAllowEmpty(false);
        marketAddedField.setMinimumNumber(new Integer(0));
        marketAddedField.setAllowMinimumNumber(false);
        marketAddedField.setText("");
        
        marketQtyDisplayedField = new RoundNumberField( application.getDecimal2digitFormat(), 6, "0123456789", bgColor, true);
        marketQtyDisplayedField.setPreferredSize(new java.awt.Dimension(marketQtyDisplayedField.getPreferredSize().width+3, 17));
    	marketQtyDisplayedField.setFont(df);
        marketQtyDisplayedField.setName(DISPLAYED_QTY_LABEL);
        marketQtyDisplayedField.setAllowEmpty(true);
        marketQtyDisplayedField.setMinimumNumber(new Integer(0));
        marketQtyDisplayedField.setAllowMinimumNumber(false);
        marketQtyDisplayedField.setText("");
    	
    	// This plus button copies the three market fields into the table row of the market
    	// selected in the combo. It only edits the table; UserSetup changes later, in submit.
    	JButton okButton = new JButton( application.getImage("buttPiu") );
        okButton.setMargin(new Insets(0,0,0,0));
        okButton.setBorder(BorderFactory.createEmptyBorder());
        okButton.setForeground(fgColor);
        okButton.setBackground(bgColor);
        okButton.setFont(new java.awt.Font(df.getName(), java.awt.Font.BOLD, df.getSize()+1));
        okButton.setMaximumSize(new Dimension(20, 15));
    	okButton.addActionListener(
    	    new ActionListener()
    	    {
    		    // Validates the three fields first, then scans for the target row: the first row
    		    // whose market cell is null or equals the combo item. With the four labels loaded
    		    // by createMarketTable, picking the second combo item (the DER_LABEL string) stops
    		    // the scan at row 1, and that row's three quantity cells are overwritten.
    		    public void actionPerformed(ActionEvent e)
    		    {
    			    try
    			    {
    				    //ora controllo se il dato cui il min pezzi si riferisce
    				    //è già presente nella tabella
    			        marketQtyField.check();
    			        marketAddedField.check();
    			        marketQtyDisplayedField.check();
    			        boolean found=false;
    			        int i=0;
    			        int rowTarget=0;
    			        while (!found&&i<TABLE_MARKET_DEFINE_QUANTITY_ROW_NUMBER)
    			        {
    			            //se la riga contiene un dato della tabella
    			            if (tableMarketDefinedQuantity.getModel().getValueAt(i,0)==null||
    			            	marketsCombo.getSelectedItem().equals(tableMarketDefinedQuantity.getModel().getValueAt(i,0)))
    			            {
    			                rowTarget=i;
    			                found=true;
    			            }
    			            else
								i++;
    					}
    			        // An empty displayed field is set to 1 after the checks and before the row
    			        // is written, so the model later reads 1 from the field's text.
    			        Number qdNum= marketQtyDisplayedField.getNumber();
    		            if (qdNum==null){
    		            	marketQtyDisplayedField.setNumber(new Long(1));
    		            }
    			        // i reaches the row count only when no row matched the selected market; in
    			        // that case the table is left unchanged.
    			        if (i<TABLE_MARKET_DEFINE_QUANTITY_ROW_NUMBER)
    			        {
    			            //viene cancellata l'eventuale vecchia occorrenza
    			            //e aggiunta quella nuova
    			            	tableMarketDefinedQuantity.setValueAt(marketsCombo.getSelectedItem(),rowTarget,0);
        				        // The field objects themselves are passed, not their numbers. The
        				        // market model stores text only for String or NumberField values:
        				        // it checks a NumberField again and keeps its text, so every
        				        // market cell holds a string that submit later parses.
        				        tableMarketDefinedQuantity.setValueAt(marketQtyField,rowTarget,1);
        				        tableMarketDefinedQuantity.setValueAt(marketAddedField,rowTarget,2);
        				        tableMarketDefinedQuantity.setValueAt(marketQtyDisplayedField,rowTarget,3);
    			        }
    		        }
    			    catch (NumberFormatException ex)
    			    {
    			        // A NumberFormatException raised by any check shows the integer warning.
    			        // The table is not changed, because the writes come after all three
    			        // checks.
    			        application.showMessageDialog( application.getResourceString("INTEGER_FIELD_WARNING"),
    			            application.getResourceString("WARNING_LABEL"));
    			    }
    			    catch (ApplicationException ex)
    			    {
    			    	String text= null;
    				    // Three listed error codes produce the bad-format message built from the
    				    // first error parameter. Code -1 produces the CODE1_WARNING message with
    				    // that parameter, and any other code goes to application.handleException.
    				    // The instrument listener and the market table model use the same
    				    // dispatch.
    				    if (ex.getErrorCode() == 666908L || ex.getErrorCode() == 666907L || ex.getErrorCode() == 666903L)
    				    {
    	        			text = application.getResourceStringParameter("BAD_FORMAT_WARNING", ex.getErrorParameters()[0]);
    	        			application.showMessageDialog(text, application.getResourceString("WARNING_LABEL"),new Dimension(250,90));
    				    }
    				    else if (ex.getErrorCode() == -1L)
    				    {     
    				        text = application.getResourceStringParameter("CODE1_WARNING", ex.getErrorParameters()[0]);
    	        			application.showMessageDialog(text, application.getResourceString("WARNING_LABEL"),new Dimension(250,90));						        
    				    }
    				    else
    						//errore generico
    	        			application.handleException(ex);
    			    }
    		    }
    	    }
    	); 

        // Create panel and add label
        javax.swing.JPanel panel = GraphicUtil.createPanelWithInsets( new java.awt.Insets(0, 0, 3, 0) );

        panel.setBackground(bgColor);

        java.awt.GridBagLayout gbl = new java.awt.GridBagLayout();

        panel.setLayout(gbl);

        java.awt.GridBagConstraints gbc = new java.awt.GridBagConstraints();

        gbc.insets = new java.awt.Insets(3, 3, 0, 3);
        gbc.fill = java.awt.GridBagConstraints.NONE;
    	gbc.anchor = java.awt.GridBagConstraints.WEST;

    	
        JLabel lblMarket = new JLabel( application.getResourceString("CC_marketId") );
        lblMarket.setBackground(bgColor);
        lblMarket.setForeground(fgColor);
        lblMarket.setFont( bold );
        JLabel lblDefault = new JLabel(DEFAULT_QTY_LABEL);
        lblDefault.setBackground(bgColor);
        lblDefault.setForeground(fgColor);
        lblDefault.setFont( bold );
        JLabel lblAdded = new JLabel(ADDED_QTY_LABEL);
        lblAdded.setBackground(bgColor);
        lblAdded.setForeground(fgColor);
        lblAdded.setFont( bold );
        JLabel lblDisplayed= new JLabel(DISPLAYED_QTY_LABEL);
        lblDisplayed.setBackground(bgColor);
        lblDisplayed.setForeground(fgColor);
        lblDisplayed.setFont( bold );

        String[] markets = {application.getResourceString("CASH_LABEL") ,application.getResourceString("DER_LABEL")	,
        		application.getResourceString("BOUND_LABEL"),application.getResourceString("CW_LABEL")} ;
        // The combo items are the same four resource strings, in the same order, as column 0 of
        // the market table. That is what lets the plus button match a row with equals.
        marketsCombo = new RoundComboBox(markets, bgColor);
        marketsCombo.setPreferredSize(new Dimension(marketsCombo.getPreferredSize().width+3,17));
        marketsCombo.setFont(df);

        // The displayed-quantity column gets weight 1.0 in the caption row, and an empty label in
        // column 4 of the field row also takes weight. Spare width therefore goes to those
        // columns, and the plus button stays at the far right.
        gbc.weightx=0.0;
        gbc.anchor=java.awt.GridBagConstraints.CENTER;
        GraphicUtil.gblAdd(panel,lblMarket , gbc,0, 0, 1, 1);
        GraphicUtil.gblAdd(panel,lblDefault , gbc,1, 0, 1, 1);
        GraphicUtil.gblAdd(panel,lblAdded , gbc,2, 0, 1, 1);
        gbc.weightx=1.0;
        GraphicUtil.gblAdd(panel,lblDisplayed , gbc,3, 0, 1, 1);
        gbc.weightx=0.0;
        
        GraphicUtil.gblAdd(panel,marketsCombo ,gbc, 0, 1, 1, 1);
        GraphicUtil.gblAdd(panel,marketQtyField ,gbc, 1, 1, 1, 1);
        GraphicUtil.gblAdd(panel,marketAddedField ,gbc, 2, 1, 1, 1);
        GraphicUtil.gblAdd(panel,marketQtyDisplayedField ,gbc, 3, 1, 1, 1);
        gbc.weightx=1.0;
        GraphicUtil.gblAdd(panel,new JLabel() , gbc,4, 1, 1, 1);
        gbc.weightx=0.0;
        GraphicUtil.gblAdd(panel,okButton , gbc,5, 1, 1, 1);
        
        gbc.weightx=0.0;
        // createMarketTable assigns tableMarketDefinedQuantity while building the table. The plus
        // listener and submit both read that field, so it is set before either can run.
        JScrollPane jScrollPane=new JScrollPane(this.createMarketTable());
        jScrollPane.setBorder(new LineBorder(Color.decode("#808080"),1));
        jScrollPane.setPreferredSize(new java.awt.Dimension(300, 75));
        jScrollPane.setMinimumSize(new java.awt.Dimension(300, 75));
        jScrollPane.setBackground(bgColor);
        jScrollPane.getVerticalScrollBar().setUI((ScrollBarUI) GradientScrollBarUI.createUI(jScrollPane.getVerticalScrollBar(), bgColor));
        
        // Create panel and add label
        javax.swing.JPanel containerPanel = GraphicUtil.createPanelWithInsets( new java.awt.Insets(0, 0, 0, 0) );
        containerPanel.setBackground(bgColor);
        containerPanel.setLayout(new java.awt.BorderLayout(0, 0));
        containerPanel.add(java.awt.BorderLayout.CENTER,jScrollPane);
        containerPanel.add(java.awt.BorderLayout.NORTH,panel);
        return containerPanel;
    }
    
    
    
    /**
     * panel below: personal quantities per instrument
     *
     */
    public JPanel createInstrumentQuantity() {

    	// The quantity and countervalue fields allow empty input and the minimum of 0, since one
    	// of the two is expected to stay zero. The added and displayed fields are set with
    	// allowEmpty false and reject the minimum.
    	instrumentCode = new RoundTextField("" , 6,  bgColor);
    	instrumentCode.setPreferredSize(new java.awt.Dimension(instrumentCode.getPreferredSize().width, 17));
    	instrumentQtyField = new RoundNumberField( application.getDecimal2digitFormat(), 6, "0123456789", bgColor, true);
    	instrumentQtyField.setPreferredSize(new java.awt.Dimension(instrumentQtyField.getPreferredSize().width, 17));
    	instrumentQtyField.setFont(df);
    	instrumentQtyField.setName(DEFAULT_QTY_LABEL);
	    instrumentQtyField.setAllowEmpty(true);
	    instrumentQtyField.setMinimumNumber(new Integer(0));
	    instrumentQtyField.setAllowMinimumNumber( true );
	    instrumentQtyField.setText("");
	    
	    instrumentCtrValField = new RoundNumberField( application.getDecimal2digitFormat(), 6, "0123456789", bgColor, true);
    	instrumentCtrValField.setPreferredSize(new java.awt.Dimension(instrumentCtrValField.getPreferredSize().width, 17));
    	instrumentCtrValField.setFont(df);
    	instrumentCtrValField.setName(CTRVAL_LABEL);
    	instrumentCtrValField.setAllowEmpty(true);
    	instrumentCtrValField.setMinimumNumber(new Integer(0));
	    instrumentCtrValField.setAllowMinimumNumber( true );
	    instrumentCtrValField.setText("");
	    
	    instrumentAddedField = new RoundNumberField( application.getDecimal2digitFormat(), 6, "0123456789", bgColor, true);
        instrumentAddedField.setPreferredSize(new java.awt.Dimension(instrumentAddedField.getPreferredSize().width, 17));
    	instrumentAddedField.setFont(df);
        instrumentAddedField.setName(ADDED_QTY_LABEL);
        instrumentAddedField.setAllowEmpty(false);
        instrumentAddedField.setMinimumNumber(new Integer(0));
        instrumentAddedField.setAllowMinimumNumber(false);
        instrumentAddedField.setText("");
        
        instrumentDisplayedField = new RoundNumberField( application.getDecimal2digitFormat(), 6, "0123456789", bgColor, true);
        instrumentDisplayedField.setPreferredSize(new java.awt.Dimension(instrumentDisplayedField.getPreferredSize().width+3, 17));
    	instrumentDisplayedField.setFont(df);
        instrumentDisplayedField.setName(DISPLAYED_QTY_LABEL);
        instrumentDisplayedField.setAllowEmpty(false);
        instrumentDisplayedField.setMinimumNumber(new Integer(0));
        instrumentDisplayedField.setAllowMinimumNumber(false);
        instrumentDisplayedField.setText("");
        
    	
        // This plus button validates the symbol and the four fields, then inserts or replaces that
        // symbol's row in the instrument table. Like the market button, it changes only the table
        // until submit runs.
        JButton okButton = new JButton( application.getImage("buttPiu") );
        okButton.setMargin(new Insets(0,0,0,0));
        okButton.setBorder(BorderFactory.createEmptyBorder());
        okButton.setForeground(fgColor);
        okButton.setBackground(bgColor);
        okButton.setFont(new java.awt.Font(df.getName(), java.awt.Font.BOLD, df.getSize()+1));
        okButton.setMaximumSize(new Dimension(20, 15));

        okButton.addActionListener(
    		new ActionListener()
    		{
    		    // The checks run in order. First the typed code, in upper case, must resolve
    		    // through getStockAnagManager().getRowAnagFromSymbol; if it does not, the
    		    // code-not-found warning is shown. Next, exactly one of quantity and countervalue
    		    // must be nonzero. Then all four fields must pass check(). A row is chosen and
    		    // written only after all of these pass.
    		    public void actionPerformed(ActionEvent e)
    		    {
    		        try
    			    {
    		            DataI anag=application.getStockAnagManager().getRowAnagFromSymbol(instrumentCode.getText().toUpperCase());
    		            if (anag==null)
    		            {
    		            	application.showMessageDialog(application.getResourceStringParameter("CODE1_WARNING", instrumentCode.getText()),application.getResourceString("WARNING_LABEL"));
    		            	return;
    		            }
    		            
    		            Number qty = instrumentQtyField.getNumber();
    		            Number ctrval = instrumentCtrValField.getNumber();
    		            // Empty fields count as 0. Quantity 100 with countervalue 0 passes.
    		            // Quantity 0 with countervalue 0, or quantity 100 with countervalue 5000,
    		            // both stop here with a warning that names the two fields.
    		            int quantity= (qty!=null)?qty.intValue():0;
    		            int countervalue= (ctrval!=null)?ctrval.intValue():0;
    		            
    		            boolean stop=false;
    		            if (quantity==0&&countervalue==0){
    		            	stop=true;
    		            }	
    		            else if (quantity!=0&&countervalue!=0){
    		            	stop=true;
    		            }
    		            
    		            if (stop){
    		            	application.showMessageDialog(application.getResourceStringMultiParameter("USER_SETUP_WARNING", 
    		            			new Object[]{instrumentQtyField.getName(),instrumentCtrValField.getName()}),
    		            			application.getResourceString("WARNING_LABEL"));
    		            	return;
    		            }
    		            
				        instrumentQtyField.check();
				        instrumentCtrValField.check();
				        instrumentAddedField.check();
				        instrumentDisplayedField.check();
    				    //ora controllo se il dato cui il min pezzi si riferisce
    				    //è già presente nella tabella
    			        boolean found=false;
    			        // The scan stops at the first row whose symbol is null or matches ignoring
    			        // case. Filled rows always stay packed at the top: loading fills from row
    			        // 0, adding uses the first free row, and deleting shifts later rows up. An
    			        // existing entry is therefore found before the first empty row and is
    			        // overwritten, not duplicated.
    			        int i=0;
    			        int rowTarget=0;
    			        while (!found&&i<TABLE_INSTRUMENT_DEFINE_QUANTITY_ROW_NUMBER)
    			        {
    			            //se la riga contiene un dato della tabella
    			            if (tableInstrumentDefinedQuantity.getModel().getValueAt(i,0)==null||
    			            	instrumentCode.getText().toUpperCase().equals(((String)tableInstrumentDefinedQuantity.getModel().getValueAt(i,0)).toUpperCase()))
    			            {
    			                rowTarget=i;
    			                found=true;
    			            }
    			            else
								i++;
    					}
    			        // When all 50 rows hold other symbols, i reaches the row count and the
    			        // entry is dropped without a message.
    			        if (i<TABLE_INSTRUMENT_DEFINE_QUANTITY_ROW_NUMBER)
    			        {
    			            //viene cancellata l'eventuale vecchia occorrenza
    			            //e aggiunta quella nuova
    			            	tableInstrumentDefinedQuantity.setValueAt(instrumentCode.getText().toUpperCase(),rowTarget,0);
                                // The symbol is stored upper-cased and the numbers are stored as
                                // the fields return them, with an empty field replaced by Integer
                                // 0. Column 5 is not written, because the model always answers the
                                // delete image for that column.
                                tableInstrumentDefinedQuantity.setValueAt(instrumentQtyField.getNumber()!=null?instrumentQtyField.getNumber():new Integer(0),rowTarget,1);
        				        tableInstrumentDefinedQuantity.setValueAt(instrumentCtrValField.getNumber()!=null?instrumentCtrValField.getNumber():new Integer(0),rowTarget,2);
        				        tableInstrumentDefinedQuantity.setValueAt(instrumentAddedField.getNumber()!=null?instrumentAddedField.getNumber():new Integer(0),rowTarget,3);
        				        tableInstrumentDefinedQuantity.setValueAt(instrumentDisplayedField.getNumber()!=null?instrumentDisplayedField.getNumber():new Integer(0),rowTarget,4);
    			        }
    		        }
    			    catch (NumberFormatException ex)
    			    {
    			        application.showMessageDialog( application.getResourceString("INTEGER_FIELD_WARNING"),
    			            application.getResourceString("WARNING_LABEL"));
    			    }
    			    catch (ApplicationException ex)
    			    {
    			    	String text= null;
    				    if (ex.getErrorCode() == 666908L || ex.getErrorCode() == 666907L || ex.getErrorCode() == 666903L)
    				    {
    	        			text = application.getResourceStringParameter("BAD_FORMAT_WARNING", ex.getErrorParameters()[0]);
    	        			application.showMessageDialog(text, application.getResourceString("WARNING_LABEL"),new Dimension(250,90));
    				    }
    				    else if (ex.getErrorCode() == -1L)
    				    {     
    				        text = application.getResourceStringParameter("CODE1_WARNING", ex.getErrorParameters()[0]);
    	        			application.showMessageDialog(text, application.getResourceString("WARNING_LABEL"),new Dimension(250,90));						        
    				    }
    				    else
    						//errore generico
    	        			application.handleException(ex);
    			    }
    		    }
    	    }
    	); 

        // Create panel and add label
        javax.swing.JPanel panel = GraphicUtil.createPanelWithInsets( new java.awt.Insets(0, 0, 3, 0) );

        panel.setBackground(bgColor);

        java.awt.GridBagLayout gbl = new java.awt.GridBagLayout();

        panel.setLayout(gbl);

        java.awt.GridBagConstraints gbc = new java.awt.GridBagConstraints();

        // This section uses 3-pixel insets on every side, while the market section has no bottom
        // inset, so the instrument field row has a little more space below it.
        gbc.insets = new java.awt.Insets(3, 3, 3, 3);
        gbc.fill = java.awt.GridBagConstraints.NONE;
        gbc.anchor = java.awt.GridBagConstraints.WEST;

        JLabel lblMarket = new JLabel( application.getResourceString("SYMBOL_LABEL") );
        lblMarket.setBackground(bgColor);
        lblMarket.setForeground(fgColor);
        lblMarket.setFont( bold );
        JLabel lblDefault = new JLabel(DEFAULT_QTY_LABEL);
        lblDefault.setBackground(bgColor);
        lblDefault.setForeground(fgColor);
        lblDefault.setFont(bold);
        JLabel lblCtrVal=new JLabel(CTRVAL_LABEL);
        lblCtrVal.setBackground(bgColor);
        lblCtrVal.setForeground(fgColor);
        lblCtrVal.setFont( bold );
        JLabel lblAdded=new JLabel(ADDED_QTY_LABEL);
        lblAdded.setBackground(bgColor);
        lblAdded.setForeground(fgColor);
        lblAdded.setFont( bold );
        JLabel lblDisplayed = new JLabel(DISPLAYED_QTY_LABEL);
        lblDisplayed.setBackground(bgColor);
        lblDisplayed.setForeground(fgColor);
        lblDisplayed.setFont( bold );

        gbc.anchor=java.awt.GridBagConstraints.CENTER;
        gbc.weightx=0.0;
        
        GraphicUtil.gblAdd(panel,lblMarket , gbc,0, 0, 1, 1);
        GraphicUtil.gblAdd(panel,lblDefault , gbc,1, 0, 1, 1);
        GraphicUtil.gblAdd(panel,lblCtrVal , gbc,2, 0, 1, 1);
        GraphicUtil.gblAdd(panel,lblAdded , gbc,3, 0, 1, 1);
        gbc.weightx=1.0;
        GraphicUtil.gblAdd(panel,lblDisplayed , gbc,4, 0, 1, 1);
        gbc.weightx=0.0;
        
        GraphicUtil.gblAdd(panel,instrumentCode ,gbc, 0, 1, 1, 1);
        GraphicUtil.gblAdd(panel,instrumentQtyField ,gbc, 1, 1, 1, 1);
        GraphicUtil.gblAdd(panel,instrumentCtrValField ,gbc, 2, 1, 1, 1);
        GraphicUtil.gblAdd(panel,instrumentAddedField ,gbc, 3, 1, 1, 1);
        GraphicUtil.gblAdd(panel,instrumentDisplayedField ,gbc, 4, 1, 1, 1);
        gbc.weightx=1.0;
        // An empty label in column 5 takes the spare width, which pushes the plus button in column
        // 6 to the right edge, as in the market section.
        GraphicUtil.gblAdd(panel,new JLabel() , gbc,5, 1, 1, 1);
        gbc.weightx=0.0;
        GraphicUtil.gblAdd(panel,okButton , gbc,6, 1, 1, 1);
        
        // createInstrumentTable assigns tableInstrumentDefinedQuantity while building the table.
        // The plus listener, the delete handler and submit all read that field.
        javax.swing.JScrollPane jScrollPane=new JScrollPane(this.createInstrumentTable());
        jScrollPane.setVerticalScrollBarPolicy(javax.swing.JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
        jScrollPane.setBorder(new LineBorder(Color.decode("#808080"),1));
        jScrollPane.setPreferredSize(new java.awt.Dimension(300, 99));
        jScrollPane.setMinimumSize(new java.awt.Dimension(300, 99));
        jScrollPane.setBackground(bgColor);
        jScrollPane.getVerticalScrollBar().setUI((ScrollBarUI) GradientScrollBarUI.createUI(jScrollPane.getVerticalScrollBar(), bgColor));
        
        javax.swing.JPanel containerPanel = GraphicUtil.createPanelWithInsets( new java.awt.Insets(0, 0, 0, 0) );

        containerPanel.setLayout(new java.awt.BorderLayout(0, 0));
        containerPanel.add(java.awt.BorderLayout.NORTH,panel);
        containerPanel.add(java.awt.BorderLayout.CENTER,jScrollPane);

        return containerPanel;
    }
    
    /**
     * Builds a fixed four-row table from UserSetup's values for each market, each turned into text
     * with String.valueOf. The model keeps this String[][]; submit parses it back with the integer
     * format. Cells are not editable in the JTable, so values change only when the plus button
     * calls setValueAt.
     */
    protected JTable createMarketTable()
    {
        // Fill TableModel with user quantities
        String[][] data=new String[TABLE_MARKET_DEFINE_QUANTITY_ROW_NUMBER][];
        data[0]=new String[]{application.getResourceString("CASH_LABEL"), String.valueOf(userSetup.getCashQty()),
        	String.valueOf(userSetup.getAddCashQty()), String.valueOf(userSetup.getDisplayedCashQty())};
        data[1]=new String[]{application.getResourceString("DER_LABEL"), String.valueOf(userSetup.getDerQty()),
        	String.valueOf(userSetup.getAddDerQty()), String.valueOf(userSetup.getDisplayedDerQty())};
        data[2]=new String[]{application.getResourceString("BOUND_LABEL"), String.valueOf(userSetup.getObligQty()),
        	String.valueOf(userSetup.getAddObligQty()), String.valueOf(userSetup.getDisplayedObligQty())};
        data[3]=new String[]{application.getResourceString("CW_LABEL"), String.valueOf(userSetup.getCwQty()),
        	String.valueOf(userSetup.getAddCwQty()), String.valueOf(userSetup.getDisplayedCwQty())};
        
        final Object[] names={application.getResourceString("CC_marketId"), DEFAULT_QTY_LABEL,
        	ADDED_QTY_LABEL, DISPLAYED_QTY_LABEL};
        // The anonymous model reads the captured data and names arrays directly, so its row and
        // column counts are fixed at four each.
        TableModel tableModel=new AbstractTableModel()
		{
            public String getColumnName(int column) {return names[column].toString();}
            public int getRowCount() {return data.length;}
            public int getColumnCount() {return names.length;}
            public Object getValueAt(int row,int col) {return data[row][col];}
            public boolean isCellEditable(int row,int column) { return false; }
            // Accepts only String or NumberField values and ignores anything else. A NumberField
            // is checked again before its text is stored. If that check fails, the same warnings
            // as the button are shown and the cell keeps its old value.
            public void setValueAt(Object value, int row, int col)
            {
		    	try
		    	{
        		    if (value instanceof String)
        		    {        		        
        		        data[row][col] = (String)value;
        		        // updateUI is what makes the table redraw after the array is changed
        		        // directly.
        		        tableMarketDefinedQuantity.updateUI();
        		    }
        		    else if (value instanceof NumberField)
        		    {
		    			((NumberField)value).check();
        		    	data[row][col]=((NumberField)value).getText();
        		        tableMarketDefinedQuantity.updateUI();
        		    }
		    	}
                catch (NumberFormatException ex)
                {
            		application.showMessageDialog(
	            		application.getResourceString("INTEGER_FIELD_WARNING"),
		            	application.getResourceString("WARNING_LABEL"));
                }
                catch (ApplicationException ex)
                {
		            String text = null;
	        		if (ex.getErrorCode() == 666908L || ex.getErrorCode() == 666907L || ex.getErrorCode() == 666903L)
	    			{
	        			text = application.getResourceStringParameter("BAD_FORMAT_WARNING", ex.getErrorParameters()[0]);
	        			application.showMessageDialog(text, application.getResourceString("WARNING_LABEL"),new Dimension(250,90));
		    		}
	        		else if (ex.getErrorCode() == -1L)
	        		{
	        			text = application.getResourceStringParameter("CODE1_WARNING", ex.getErrorParameters()[0]);
	        			application.showMessageDialog(text, application.getResourceString("WARNING_LABEL"),new Dimension(250,90));						        
		    		}
	        		else
						//errore generico
	        			application.handleException(ex);
            	}
            }
        };
        
        tableMarketDefinedQuantity = new JTable(tableModel);
        
        // Set colors and font of user quantities table
        tableMarketDefinedQuantity.setBackground(bgColor);
        tableMarketDefinedQuantity.setForeground(fgColor);
        tableMarketDefinedQuantity.setFont(df);
        tableMarketDefinedQuantity.getTableHeader().setDefaultRenderer(new HeaderGradientTableCellRender(0,bgColor,bg2));
        tableMarketDefinedQuantity.getTableHeader().setBackground(bgColor);
        tableMarketDefinedQuantity.getTableHeader().setForeground(fgColor);
        tableMarketDefinedQuantity.getTableHeader().setFont(new java.awt.Font(df.getName(),java.awt.Font.PLAIN,df.getSize()-1));
        tableMarketDefinedQuantity.setGridColor(bgColor);
        tableMarketDefinedQuantity.setBorder(BorderFactory.createEmptyBorder(0,0,0,0));
        
        // The row height follows the default font size plus 3 pixels, so with a 12-point font each
        // row is 15 pixels tall.
        final int HEIGHT = df.getSize()+3;
        tableMarketDefinedQuantity.setRowHeight(HEIGHT);
        tableMarketDefinedQuantity.getColumnModel().getColumn(0).setPreferredWidth(120);
        tableMarketDefinedQuantity.getColumnModel().getColumn(1).setPreferredWidth(80);
        tableMarketDefinedQuantity.getColumnModel().getColumn(2).setPreferredWidth(80);
        tableMarketDefinedQuantity.getColumnModel().getColumn(3).setPreferredWidth(80);
        
        // Even rows (0, 2) get a lighter shade of bgColor and odd rows (1, 3) get bgColor itself,
        // giving alternating stripes. Values are cast to String, which matches the String[][] data
        // this table holds. The same renderer instance serves all four columns.
        class TextField2RecordRenderer extends DefaultTableCellRenderer
        {
            public Component getTableCellRendererComponent(JTable table, Object value,
                    boolean isSelected, boolean hasFocus, int row, int column)
	        {
	            setForeground(fgColor);
	            setFont(df);
	            if (row%2==1)
    	            setBackground(bgColor);
	            else
	                setBackground(GraphicUtil.getLightColor(bgColor,91));
	            if (column==0)
	                setAlignmentX(LEFT_ALIGNMENT);
                
                setText((String)value);
                setIcon(null);
                return(this);
            }
        }

        DefaultTableCellRenderer render=new TextField2RecordRenderer();
        tableMarketDefinedQuantity.getColumnModel().getColumn(0).setCellRenderer(render);
        tableMarketDefinedQuantity.getColumnModel().getColumn(1).setCellRenderer(render);
        tableMarketDefinedQuantity.getColumnModel().getColumn(2).setCellRenderer(render);
        tableMarketDefinedQuantity.getColumnModel().getColumn(3).setCellRenderer(render);
        
        return tableMarketDefinedQuantity;
    }
    
    
    /**
     * Loads at most 50 personal entries from the UserSetup hashtable. Each value is read as an
     * Integer array with at least four entries. A key whose lookup returns null, or whose record
     * has no symbol in field 1, is skipped without using a row. The displayed symbol comes from
     * field 1 of the record, not from the key. Hashtable enumeration has no fixed order, so row
     * order can change between openings.
     */
    protected JTable createInstrumentTable()
    {
        // Fill TableModel with user quantities
        Object[][] data=new Object[TABLE_INSTRUMENT_DEFINE_QUANTITY_ROW_NUMBER][];
        Hashtable ht=userSetup.getPersonalQuantity();
        Enumeration e=ht.keys();
        //row index
        int i=0;
        while (e.hasMoreElements() && i<TABLE_INSTRUMENT_DEFINE_QUANTITY_ROW_NUMBER)
        {
            Object key=e.nextElement();
            Integer[] array=(java.lang.Integer[]) ht.get(key);
            DataI anag = application.getStockAnagManager().getRowAnagFromSymbol(key.toString());
            if (anag !=null){
	            String symbol=(String)anag.getFieldValue(1);
	            if (symbol!=null){
		            // The sixth cell fills the delete column's slot so that every row has six
		            // entries; the model never reads it, since column 5 always returns the image.
		            data[i]=new Object[]{symbol,array[0],array[1],array[2],array[3],null};
		            i++;
	            }
            }
        }
        // Unused rows get six nulls. This keeps every row the same length, lets the add search
        // stop at a null symbol, and lets submit skip the row.
        while (i<TABLE_INSTRUMENT_DEFINE_QUANTITY_ROW_NUMBER)
        {
            data[i]=new Object[]{null,null,null,null,null,null};
            i++;
        }
        
        final Object[] names={application.getResourceString("SYMBOL_LABEL"),DEFAULT_QTY_LABEL,	CTRVAL_LABEL,ADDED_QTY_LABEL, DISPLAYED_QTY_LABEL,""};
        TableModel tableModel=new AbstractTableModel()
		{
            public String getColumnName(int column) { return names[column].toString(); }
            public int getRowCount() {return data.length; }
            public int getColumnCount() {return names.length; }
            // Column 5 always answers the delete image, whatever the row holds, so even empty rows
            // show the delete icon.
            public Object getValueAt(int row,int col)
            {
                if (col==5)
                    return application.getImage("deleteOrder");
                return(data[row][col]);
            }
            public boolean isCellEditable(int row,int column) { return false; }
            // Stores String and Number values as given and ignores other types. Unlike the market
            // model, it runs no field check here, so callers must validate first, as the plus
            // listener does.
            public void setValueAt(Object value, int row, int col)
            {
        		if (value instanceof String)
        		{
        		    if (value == null)
        		        value=new Integer(0);
        		    data[row][col] = (String)value;
        		    tableInstrumentDefinedQuantity.updateUI();
        		}
        		else if (value instanceof Number)
        		{
            			data[row][col]=value;
        				tableInstrumentDefinedQuantity.updateUI();
        		}
            }
        };
        
        tableInstrumentDefinedQuantity = new JTable(tableModel);
        
        // Set colors and font of user quantities table
        tableInstrumentDefinedQuantity.setBackground(bgColor);
        tableInstrumentDefinedQuantity.setForeground(fgColor);
        tableInstrumentDefinedQuantity.setFont(df);
        tableInstrumentDefinedQuantity.getTableHeader().setDefaultRenderer(new HeaderGradientTableCellRender(0,bgColor,bg2));
        tableInstrumentDefinedQuantity.getTableHeader().setBackground(bgColor);
        tableInstrumentDefinedQuantity.getTableHeader().setForeground(fgColor);
        tableInstrumentDefinedQuantity.getTableHeader().setFont(new java.awt.Font(df.getName(), java.awt.Font.PLAIN, df.getSize()-1));
        tableInstrumentDefinedQuantity.setGridColor(bgColor);
        tableInstrumentDefinedQuantity.setBorder(BorderFactory.createEmptyBorder(0,0,0,0));
        
        final int HEIGHT = df.getSize()+3;
        tableInstrumentDefinedQuantity.setRowHeight(HEIGHT);
        tableInstrumentDefinedQuantity.getColumnModel().getColumn(0).setPreferredWidth(110);
        tableInstrumentDefinedQuantity.getColumnModel().getColumn(1).setPreferredWidth(80);
        tableInstrumentDefinedQuantity.getColumnModel().getColumn(2).setPreferredWidth(80);
        tableInstrumentDefinedQuantity.getColumnModel().getColumn(3).setPreferredWidth(80);
        tableInstrumentDefinedQuantity.getColumnModel().getColumn(4).setPreferredWidth(80);
        tableInstrumentDefinedQuantity.getColumnModel().getColumn(5).setPreferredWidth(20);
		
        class TextField2RecordRenderer extends DefaultTableCellRenderer
        {
            /**
             * Stripes follow the same even and odd rule as the market table. Column 5 shows only
             * the delete icon. A Number cell shows its intValue, so 1500 shows as "1500" and a
             * fractional 12.7 as "12". Null cells take the String branch and show nothing.
             */
            public Component getTableCellRendererComponent(JTable table, Object value,
                    boolean isSelected, boolean hasFocus, int row, int column)
	        {
	            setForeground(fgColor);
	            setFont(df);
	            if (row%2==1)
    	            setBackground(bgColor);
	            else
	                setBackground(GraphicUtil.getLightColor(bgColor,91));
	
	            if (column==0)
	                setAlignmentX(LEFT_ALIGNMENT);
	            //colonna dell'immagine di cancellazione
	            if (column==5)
	            {
	                setIcon(application.getImage("deleteOrder"));
	                setText(null);
	            }
	            else
	            {
	                if (value instanceof Number){
	                	setText("" + ((Number)value).intValue());
	                	setIcon(null);
	                }
	                else {
	                    setText((String)value);
	                    setIcon(null);
	                }
	            }
                return(this);
            }
        }

        DefaultTableCellRenderer render=new TextField2RecordRenderer();
        tableInstrumentDefinedQuantity.getColumnModel().getColumn(0).setCellRenderer(render);
        tableInstrumentDefinedQuantity.getColumnModel().getColumn(1).setCellRenderer(render);
        tableInstrumentDefinedQuantity.getColumnModel().getColumn(2).setCellRenderer(render);
        tableInstrumentDefinedQuantity.getColumnModel().getColumn(3).setCellRenderer(render);
        tableInstrumentDefinedQuantity.getColumnModel().getColumn(4).setCellRenderer(render);
        tableInstrumentDefinedQuantity.getColumnModel().getColumn(5).setCellRenderer(render);
        
        // On a left-button release over column 5, the row is removed from the data array directly,
        // without going through setValueAt. Rows below it move up one and the last row is cleared.
        // For example, deleting row 2 copies rows 3–49 into rows 2–48 and then nulls row 49. This
        // keeps filled rows packed at the top, which the add search relies on.
        tableInstrumentDefinedQuantity.addMouseListener(new java.awt.event.MouseAdapter()
        {
        	public void mouseReleased(java.awt.event.MouseEvent e) {
        		if (SwingUtilities.isLeftMouseButton(e)) {
            		java.awt.Point p=e.getPoint();
            	    //colonna
            	    int col=tableInstrumentDefinedQuantity.columnAtPoint(p);
            	    //riga
            	    int row=tableInstrumentDefinedQuantity.rowAtPoint(p);
            	    //se premo sull'immagine a forma di x
            	    if (col==5)
            	    {
            	        Object  symbol=data[row][0];
            	        //se è l'ultima riga
            	        if (row==TABLE_INSTRUMENT_DEFINE_QUANTITY_ROW_NUMBER-1)
            	        {
            	            //setto a null tutte le colonne dell'ultima riga
            	            for (int i=0;i<6;i++)
            	                data[row][i]=null;
            	        }
            	        //se non è l'ultima riga
            	        else
            	        {
            	            //tutte le righe successive alla riga che prendo
            	            //vengono spostate una riga in su
            	            for (int i=row+1;i<TABLE_INSTRUMENT_DEFINE_QUANTITY_ROW_NUMBER;i++)
            	            {
            	                //colonne della riga
            	                for (int j=0;j<6;j++)
            	                   data[i-1][j]=data[i][j];
            	            }
            	            // e poi viene messa a null tutta l'ultima riga
            	            for (int j=0;j<6;j++)
        	                   data[TABLE_INSTRUMENT_DEFINE_QUANTITY_ROW_NUMBER-1][j]=null;
            	        }
            	        // The symbol is removed from the in-memory UserSetup at once, before OK or
            	        // Apply, so this change is not held back like the table edits. Clicking
            	        // the delete icon on an empty row only shifts nulls and leaves UserSetup
            	        // untouched.
            	        if (symbol!=null)
            	        	userSetup.removePersonalQuantity(symbol);
            	    }
            	}
        	    // Only a repaint follows; the model sends no change event, so the view simply
        	    // redraws from the array that was just changed.
        	    tableInstrumentDefinedQuantity.repaint();
        	}
    	}
        );
        
        return tableInstrumentDefinedQuantity;
    }
    
    
    /**
     * Builds the OK, Apply and Cancel buttons, each 73 pixels plus the application font size wide.
     * They are placed left to right in one GridBag row, anchored east.
     */
    public javax.swing.JPanel createButtonPanel()
    {
        JButton btnOk = GraphicUtil.createGradientTextButton(df, application.getResourceString("OK_BTN_LABEL"), bgColor);
        btnOk.setPreferredSize(new Dimension(73+application.getFontSize().intValue(),18));
        btnOk.addActionListener(new ActionListener()
        {
        	// A wait cursor covers submit, which writes the setup and refreshes other windows. The
        	// window closes only when submit returns true, so a parse failure leaves it open for
        	// correction.
        	public void actionPerformed(ActionEvent e)
        	{
        		setCursor(java.awt.Cursor.getPredefinedCursor(java.awt.Cursor.WAIT_CURSOR));
        		//memorizzo le modifiche
        		boolean submit = submit();
        		setCursor(java.awt.Cursor.getDefaultCursor());
        		//chiudo il tab di setup
        		if(submit)
        			close();
        	}
        }
        );

        JButton btnCancel = GraphicUtil.createGradientTextButton(df, application.getResourceString("CANCEL_BTN_LABEL"), bgColor);
        btnCancel.setPreferredSize(new Dimension(73+application.getFontSize().intValue(),18));
        btnCancel.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                //chiudo il tab di setup senza memorizzare le eventuali modifiche apportate
        	    close();
            }
        }
        );

        JButton btnApply = GraphicUtil.createGradientTextButton(df, application.getResourceString("APPLY_BTN_LABEL"), bgColor);
        btnApply.setPreferredSize(new Dimension(73+application.getFontSize().intValue(),18));
        // Apply runs the same submit but ignores its result, so the window stays open either way.
        btnApply.addActionListener(new ActionListener()
        {
        	public void actionPerformed(ActionEvent e)
        	{
        		//memorizzo le modifiche senza chiudere il tab di setup
        		submit();
        	}
        }
        );

        // Create button panel
        javax.swing.JPanel panel = GraphicUtil.createPanelWithInsets( new java.awt.Insets(10, 10, 0, 0) );
        panel.setBackground(bgColor);
        java.awt.GridBagLayout gbl = new java.awt.GridBagLayout();
        java.awt.GridBagConstraints gbc = new java.awt.GridBagConstraints();
        panel.setLayout(gbl);
        gbc.anchor=java.awt.GridBagConstraints.EAST;
        gbc.insets = new java.awt.Insets(5, 5, 3, 5);
        gbc.weightx=0.0;
        
         
        GraphicUtil.gblAdd(panel, btnOk, gbc, 0, 0, 1, 1);
        GraphicUtil.gblAdd(panel, btnApply, gbc, 1, 0, 1, 1);
        GraphicUtil.gblAdd(panel, btnCancel, gbc, 2, 0, 1, 1);
        return panel;
    }
    
    /**
     * Copies both tables into userSetup, saves it with writeUserSetup, then asks order entry
     * windows and matching extract windows to reload their quantity increments. It returns false
     * only on a ParseException, which skips both the write and the refresh. Setters already called
     * for earlier rows stay applied to the in-memory userSetup.
     */
    public boolean submit()
    {
        boolean submit=true;
    	try
        {
            //memorizzo il tutto nel setup (lo userSetup è quello dell'application)
    		for (int i=0;i<TABLE_MARKET_DEFINE_QUANTITY_ROW_NUMBER;i++)
            {
                // Column 0 of the market table always holds one of the four market labels, and the
                // label text decides which group of three setters receives the row.
                String targetValue=(String)tableMarketDefinedQuantity.getValueAt(i,0);
                if (targetValue!=null)
                {
				    String qty=(String)tableMarketDefinedQuantity.getValueAt(i,1);
				    String addQty=(String)tableMarketDefinedQuantity.getValueAt(i,2);
				    String visQty=(String)tableMarketDefinedQuantity.getValueAt(i,3);
                    if (application.getResourceString("CASH_LABEL").equals(targetValue))
                    {
                    	// The cells hold strings made by String.valueOf or taken from field text.
                    	// getIntegerFormat().parse reads them, and text it cannot parse throws
                    	// ParseException, which ends submit at this row.
                    	userSetup.setCashQty(application.getIntegerFormat().parse(qty).intValue());
                    	userSetup.setAddCashQty(application.getIntegerFormat().parse(addQty).intValue());
                    	userSetup.setDisplayedCashQty(application.getIntegerFormat().parse(visQty).intValue());
                    }
                    else if (application.getResourceString("DER_LABEL").equals(targetValue))
                    {
                    	userSetup.setDerQty(application.getIntegerFormat().parse(qty).intValue());
                    	userSetup.setAddDerQty(application.getIntegerFormat().parse(addQty).intValue());
                    	userSetup.setDisplayedDerQty(application.getIntegerFormat().parse(visQty).intValue());
                    }
                    else if (application.getResourceString("BOUND_LABEL").equals(targetValue))
                    {
                    	userSetup.setObligQty(application.getIntegerFormat().parse(qty).intValue());
                    	userSetup.setAddObligQty(application.getIntegerFormat().parse(addQty).intValue());
                    	userSetup.setDisplayedObligQty(application.getIntegerFormat().parse(visQty).intValue());
                    	
                    }
                    else if (application.getResourceString("CW_LABEL").equals(targetValue))
                    {
                    	userSetup.setCwQty(application.getIntegerFormat().parse(qty).intValue());
                    	userSetup.setAddCwQty(application.getIntegerFormat().parse(addQty).intValue());
                    	userSetup.setDisplayedCwQty(application.getIntegerFormat().parse(visQty).intValue());
                    	
                    }
                }
            }
            for (int i=0;i<TABLE_INSTRUMENT_DEFINE_QUANTITY_ROW_NUMBER;i++)
            {
                //target è il simbolo
                String targetValue=(String)tableInstrumentDefinedQuantity.getValueAt(i,0);
            	// Empty symbol cells, which all-null rows have, are skipped. Each filled row is
            	// looked up again by its upper-cased symbol and saved under the record's field-1
            	// symbol, with its four numeric columns converted to Integer.
            	if (targetValue!=null&&targetValue!=null&&targetValue.length()!=0)
                {
                	DataI anag=application.getStockAnagManager().getRowAnagFromSymbol(targetValue.toUpperCase());
                	String symbol=(String)anag.getFieldValue(1);
                	if (symbol!=null){
	                	userSetup.setPersonalQuantity(symbol,
	                		new Integer(((Number)tableInstrumentDefinedQuantity.getValueAt(i,1)).intValue()),
	                		new Integer(((Number)tableInstrumentDefinedQuantity.getValueAt(i,2)).intValue()),
	                		new Integer(((Number)tableInstrumentDefinedQuantity.getValueAt(i,3)).intValue()),
	                		new Integer(((Number)tableInstrumentDefinedQuantity.getValueAt(i,4)).intValue()));
	                }
                }
            }
                
            // The check box state is stored only here, so Cancel, which skips submit, leaves the
            // saved flag unchanged.
            userSetup.setCheckQty(this.isSelected);
                
            // writeUserSetup runs only after every table row has been copied. A ParseException
            // above jumps past it, so nothing is written for a failed submit.
            application.writeUserSetup(userSetup);
            //ora allineo le strutture dati dell'application con quelle del setup
            
            //QUANTITA' DELLE FINESTRE DI ORDINAMENTO
            //prendo tutte le gestioni ordini
            Vector orderEntryWindows = application.getWindowsManager().getWindowByClass( "it.milevo.app.redux.application.OrderEntryWindow" );
            //in ognuna di queste vado a richiedere il refresh delle modifiche
            for( int i=0; orderEntryWindows!=null && i<orderEntryWindows.size(); i++ )
                ((OrderEntryWindow)orderEntryWindows.elementAt(i)).reloadQuantityIncrement();
            // Among extract windows, only those whose getNid() is -1 are refreshed, and their main
            // panel is handled as an ExternalOrderEntry to reload its increments.
            Vector extractWindows = application.getWindowsManager().getWindowByClass( "it.milevo.app.redux.application.ExtractWindow" );                    
            for( int i=0; extractWindows!=null && i<extractWindows.size(); i++ )
            //Questo if mi consente di aggiornare solo la finestra esterna 
	        if ( ((ExtractWindow)extractWindows.elementAt(i)).getNid()==-1 ){ 
		        ExtractPanel p = ((ExtractWindow)extractWindows.elementAt(i)).getMainPanel();
                ((ExternalOrderEntry)p).reloadQuantityIncrement();
	        }
            //QUANTITA' DELLE FINESTRE DI ORDINAMENTO
        }
        catch (ParseException ex1)
        {
            // Returning false here is what keeps the OK button from closing the window while a
            // value cannot be parsed.
            submit=false;
            //messaggio di errore, il campo quantità non è un numero
            application.showMessageDialog(
            	application.getResourceString("INTEGER_FIELD_WARNING"),
            	application.getResourceString("WARNING_LABEL"));
        }

        return submit;
    }

    /**
     * Closes through setClosed(true). Any exception it raises is caught and its stack trace
     * printed, so the OK and Cancel listeners never see it.
     */
    public void close()
    {
        try
        {
            setClosed(true);
        }
        catch (Exception ex)
        {
        	ex.printStackTrace();
        }
    }

    /**
     * getDefaultParameters returns a one-element array holding null. getConstructorParamClasses
     * matches the single constructor, which takes an Application. getSavedParameters ignores the
     * WindowInfo and returns the given Application.
     */
    public static Object[] getDefaultParameters() { return new Object[]{null};}
    public static Class[] getConstructorParamClasses() { return new Class[]{Application.class};}
    public static Object[] getSavedParameters(WindowInfo windowInfo, Application appl)
    {
        return new Object[]{appl};
    }
    /**
     * These overrides are empty or return null: closing needs no cleanup, there is no help page
     * name, and reloading graphics or highlighting does nothing in this window.
     */
    public void onClose() {}
    public String getHelpName() {return null;}
    public void reloadGraphics(){}
    public void setHighlighterEnabled(boolean b, boolean disabledForAll){}

}
