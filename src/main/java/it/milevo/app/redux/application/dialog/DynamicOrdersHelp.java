/*
 * Modal Swing dialog that helps build dynamic order strategies for one instrument and hands the
 * resulting order tree nodes back to its caller. The constructor picks a form for the strategy
 * type through createCentralPanel. The form builders create quantity, price and tick fields and
 * store each one in a field chosen by side index: 1 for the first or only side, 2 for the second
 * side of a double strategy, and stop3/stop4 for closing stops. On OK, actionSubmit reads back
 * only the fields that the chosen form created and builds the nodes, either directly or through
 * DynamicOrderDataHelper. The dialog hides only when nodes were produced, so a caller that shows
 * it, and is blocked because it is modal, then reads getResult, which is null unless a submit
 * succeeded.
 */
package it.milevo.app.redux.application.dialog;

import it.milevo.app.redux.application.Application;
import it.milevo.app.redux.application.panel.DynamicOrdersPanel;
import it.milevo.app.redux.application.sharedobject.ApplicationException;
import it.milevo.app.redux.awt.GraphicUtil;
import it.milevo.app.redux.awt.RoundNumberField;
import it.milevo.app.redux.awt.SpinNumberField;
import it.milevo.app.redux.awt.tree.DynamicTreeNode;
import it.milevo.app.redux.awt.tree.OrderTreeNode;
import it.milevo.app.redux.data.DataI;
import it.milevo.app.redux.util.DynamicTickDecoder;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Dialog whose state is split between building and submitting: the builders fill the protected
 * field slots, and actionSubmit later reads the same slots, so the two must agree on which index
 * each form uses.
 */
public class DynamicOrdersHelp extends JDialog {

	/**
	 * Used by createQuantityPanel: a buy caption is drawn in this colour and a sell caption in the
	 * green below.
	 */
	protected Color red = Color.decode("0xCC3300");
	protected Color green = Color.decode("0x009900");
	/**
	 * Filled in the constructor with a "none" entry followed by the last-price ">=" and "<="
	 * captions.
	 */
	protected String[] trigDesc;
	protected Color bgColor, fgColor, compFgColor;
	protected Font df;
	protected String instrumentId;
	protected Number lastPrice;
	protected Application application;
	protected DataI anag;
	/**
	 * Quantity fields for side 1 and side 2, set by createQuantityPanel and read by every submit
	 * path.
	 */
	protected RoundNumberField ord1quantityField, ord2quantityField;
	/**
	 * Stop price fields: 1 and 2 are the entry stops of side 1 and side 2, and 3 and 4 are the
	 * closing stops that the close-with-stop forms build with index+2.
	 */
	protected RoundNumberField stop1priceField, stop2priceField,stop3priceField, stop4priceField;
	/**
	 * Trailing fields of side 1: the first trailing price and ticks come from stopConditionDyn and
	 * createDynamicCondition, and the second pair comes from createMultidynamicCondition.
	 */
	protected RoundNumberField din1stop1priceField, din1ticks1Field, din1stop2priceField, din1ticks2Field;
	/**
	 * Same trailing fields as the row above, for side 2 of the double strategies.
	 */
	protected RoundNumberField din2stop1priceField, din2ticks1Field, din2stop2priceField, din2ticks2Field;
	
	/**
	 * Force-to-market box for each side; it is taken from createDynamicCondition when that builder
	 * adds one, otherwise from createMultidynamicCondition.
	 */
	protected JCheckBox checkBox1, checkBox2;
	/**
	 * Strategy constant from DynamicOrdersPanel; it selects the form, the window size and the
	 * submit branch.
	 */
	protected int stategyType;
	/**
	 * Nodes built by the last successful submit; null until then and reset to null when a submit
	 * fails with an ApplicationException.
	 */
	protected OrderTreeNode[] results = null;
	/**
	 * Passed unchanged as the quantity parameter of every node built here.
	 */
	protected String qtaParameter = null;
	protected String buyStr, sellStr, lastPrcStr, searchStr, adjStr, MAX_REL, MIN_REL;
	protected String DYNAMIC_ORDER_NAME;
	protected String ORDER_NAME;
	
    /**
     * The colours, font and resource strings are loaded before createCentralPanel because every
     * builder reads df, bgColor, fgColor and the label strings; building the form earlier would
     * find them null.
     */
    public DynamicOrdersHelp(int type,String value, JDialog owner, Application appl, String instument, Number price) {
    	super( appl.getExternalFrame(), "Aiuto alla compilazione", true );
    	application= appl;
    	
    	instrumentId= instument;
    	lastPrice= price;
    	
    	// The lookup may return null; the builders check anag before reading it, and in that case
    	// they fall back to increment 1 and a null format code.
    	anag = appl.getStockAnagManager().getRowAnagFromInstrumentId( instrumentId );

    	DYNAMIC_ORDER_NAME = appl.getResourceString( "NODE_DYNAMIC_LABEL" );
    	ORDER_NAME = appl.getResourceString( "NODE_ORDER_LABEL" );
    	
    	lastPrcStr = application.getResourceString("LAST_PRC_LABEL");
    	// The first entry is the literal "none"; the other two reuse the last-price caption with a
    	// comparison sign.
    	trigDesc = new String[]{"none", lastPrcStr + " >=", lastPrcStr + " <="};
    	buyStr = application.getResourceString("LOWER_BUY_LABEL");
    	sellStr = application.getResourceString("LOWER_SELL_LABEL");
    	searchStr = application.getResourceString("SERCH_LABEL");
    	adjStr = application.getResourceString( "SHORT_ADJ_STRING" );
    	MAX_REL = application.getResourceString( "MAX_REL_LABEL" );
    	MIN_REL = application.getResourceString( "MIN_REL_LABEL" );

    	stategyType= type;
    	
		bgColor= appl.getBackgroundColor();
    	fgColor= appl.getForegroundColor();
    	compFgColor= appl.getComponentsForegroundColor();
    	df= appl.getDefaultFont();

    	JComponent component= createCentralPanel( stategyType );
    	
    	// The caller's text is shown bold in white inside an HTML label at the top of the dialog.
    	JLabel label= new JLabel(
    			"<html>\n"+
    			"<font color=#ffffff face=dialog size=-1><b>"+ value + "</b></font>"
    		);

    	// The top edge of the form gets a 2-pixel border painted with the "horizontalLine" image,
    	// separating it from the header label.
    	component.setBorder( BorderFactory.createMatteBorder( 2, 0, 0, 0, application.getImage("horizontalLine") ) );
    	
		getContentPane().setBackground( bgColor );
    	getContentPane().setLayout( new BorderLayout( 5, 0 ) );
		// Uses the string-constraint form of add, so "North", "Center" and "South" are
		// BorderLayout region names.
		getContentPane().add( "North", label );
    	getContentPane().add( "Center", component );
    	getContentPane().add( "South", createButtonsPanel() );

    	setResizable( true );

    	// Window sizes follow the form heights: for example the simplex forms get 300x190, while
    	// the double forms, which place two columns side by side, get 600 pixels of width.
    	if( stategyType == DynamicOrdersPanel.HELP_SIMPLEX_DYNAMIC_BUY || stategyType == DynamicOrdersPanel.HELP_SIMPLEX_DYNAMIC_SELL) {
    		setSize(300, 190);
    	}
    	else if( stategyType == DynamicOrdersPanel.HELP_DYNAMIC_AND_STOP_BUY|| stategyType == DynamicOrdersPanel.HELP_DYNAMIC_AND_STOP_SELL) {
    		setSize(300, 240);
    	}else if( stategyType == DynamicOrdersPanel.HELP_MULTIDYNAMIC_AND_STOP_BUY|| stategyType == DynamicOrdersPanel.HELP_MULTIDYNAMIC_AND_STOP_SELL){
			// When the application language resource is "DE", the multidynamic form is made 20
			// pixels wider (320 instead of 300).
			String language= application.getResourceString("APPLICATION_LANGUAGE");
			if(language!=null && language.equals("DE"))	setSize(320, 290);
    		else setSize(300, 290);
    	}else if( stategyType == DynamicOrdersPanel.HELP_ORDER_COL_DYNAMIC_BUY|| stategyType == DynamicOrdersPanel.HELP_ORDER_COL_DYNAMIC_SELL) { 
    		setSize(300, 240);
    	}else if( stategyType == DynamicOrdersPanel.HELP_ORDER_COL_DYNAMIC_AND_STOP_BUY|| stategyType == DynamicOrdersPanel.HELP_ORDER_COL_DYNAMIC_AND_STOP_SELL){ 
    		setSize(300, 350);
    	} 
    	else if( stategyType == DynamicOrdersPanel.HELP_ORDER_COL_MULTIDYNAMIC_AND_STOP_BUY|| stategyType == DynamicOrdersPanel.HELP_ORDER_COL_MULTIDYNAMIC_AND_STOP_SELL){	
			// Same language check for the close-with-multidynamic form, which grows from 300 to
			// 310 pixels for "DE".
			String language= application.getResourceString("APPLICATION_LANGUAGE");
			if(language!=null && language.equals("DE"))	setSize(310, 400);
    		else setSize(300, 400);
		}else if( stategyType == DynamicOrdersPanel.HELP_DOUBLE_ORDERS_COL_DYNAMIC){
    		setSize(600, 240); 
		}else if( stategyType == DynamicOrdersPanel.HELP_DOUBLE_ORDERS_COL_DYNAMIC_AND_STOP){
    		setSize(600, 340); 
		}else if( stategyType == DynamicOrdersPanel.HELP_DOUBLE_ORDERS_COL_MULTIDYNAMIC_AND_STOP){
    		setSize(600, 400); 
    	} else{
    		setResizable( true );
    		setSize(580, 380); 
    	}
    	
    	// This title replaces the fixed title passed to the JDialog constructor.
    	setTitle( application.getResourceString("DYNAMIC_LIST_LABEL") );
    	GraphicUtil.centerInsideScreen( this );
    }
    
    /**
     * Maps each strategy constant to a builder. The single-side forms always use index 1, so their
     * fields land in the side-1 slots that actionSubmit reads for those strategies.
     */
    protected JComponent createCentralPanel( int type ) {
    	if( type == DynamicOrdersPanel.HELP_SIMPLEX_DYNAMIC_BUY ) {
    		return dynamicSymplexPanel( true );
    	}else if( type == DynamicOrdersPanel.HELP_SIMPLEX_DYNAMIC_SELL ) {
    		return dynamicSymplexPanel( false );
    	}else if( type == DynamicOrdersPanel.HELP_DYNAMIC_AND_STOP_BUY ) {
    		return dynamicStopPanel( true );
    	}else if( type == DynamicOrdersPanel.HELP_DYNAMIC_AND_STOP_SELL ) {
    		return dynamicStopPanel( false );
    	}else if( type == DynamicOrdersPanel.HELP_MULTIDYNAMIC_AND_STOP_BUY ) {
       		return multidynamicStopPanel( true );
       	}else if( type == DynamicOrdersPanel.HELP_MULTIDYNAMIC_AND_STOP_SELL ) {
       		return multidynamicStopPanel( false );
       	}else if( type == DynamicOrdersPanel.HELP_ORDER_COL_DYNAMIC_BUY ) {
    		// The close-position forms take a side flag for the opening order; the closing part is
    		// built inside them with the opposite side.
    		return orderAndCloseDynamic( true ,1);
    	}else if( type == DynamicOrdersPanel.HELP_ORDER_COL_DYNAMIC_SELL ) {
    		return orderAndCloseDynamic( false,1 );
    	}else if( type == DynamicOrdersPanel.HELP_ORDER_COL_DYNAMIC_AND_STOP_BUY ) {
    		return orderAndCloseDynamicStop( true,1 );
    	}else if( type == DynamicOrdersPanel.HELP_ORDER_COL_DYNAMIC_AND_STOP_SELL ) {
    		return orderAndCloseDynamicStop( false,1 );
    	}else if( type == DynamicOrdersPanel.HELP_ORDER_COL_MULTIDYNAMIC_AND_STOP_BUY ) {
    		return orderAndCloseMultidynamicStop( true,1 );
    	}else if( type == DynamicOrdersPanel.HELP_ORDER_COL_MULTIDYNAMIC_AND_STOP_SELL ) {
    		return orderAndCloseMultidynamicStop( false,1 );
    	}else if( type == DynamicOrdersPanel.HELP_DOUBLE_ORDERS_COL_DYNAMIC||type == DynamicOrdersPanel.HELP_DOUBLE_ORDERS_COL_DYNAMIC_AND_STOP||type == DynamicOrdersPanel.HELP_DOUBLE_ORDERS_COL_MULTIDYNAMIC_AND_STOP ) {
    		return doubleOrderAndCloseDynamic( type );
    	}else {
    		// Unknown strategy values get a white panel that holds only a text label, and no input
    		// fields.
    		JPanel p= GraphicUtil.createPanelWithInsets( new Insets( 0, 0, 0, 0 ) );
    		
    		p.add( new JLabel( "Panello centrale " ) );
    		p.setBackground( Color.white );
    		return p;
    	}
	}
    
    
    /**
     * Builds the buy form with index 1 and the sell form with index 2, so the two columns fill
     * different field slots and submit can read both sides.
     */
    protected JComponent doubleOrderAndCloseDynamic( int type ) {
    	JPanel panel= GraphicUtil.createPanelWithInsets( new Insets( 2, 5, 0, 0 ) );
    	panel.setBackground( bgColor );

    	JPanel p1=null, p2= null;
    	// The branches mirror the three double constants that createCentralPanel sends here; each
    	// side uses the single-side form of the matching kind.
    	if(type == DynamicOrdersPanel.HELP_DOUBLE_ORDERS_COL_DYNAMIC) {
    		 p1 = orderAndCloseDynamic( true, 1 );
    		 p2= orderAndCloseDynamic( false, 2 );
    	}else if( type == DynamicOrdersPanel.HELP_DOUBLE_ORDERS_COL_DYNAMIC_AND_STOP ) {
    		p1 = orderAndCloseDynamicStop( true, 1 );
    		p2= orderAndCloseDynamicStop( false, 2 );
    	}else if( type == DynamicOrdersPanel.HELP_DOUBLE_ORDERS_COL_MULTIDYNAMIC_AND_STOP ) {
    		p1 = orderAndCloseMultidynamicStop( true, 1 );
    		p2= orderAndCloseMultidynamicStop( false, 2 );
    	}
    	
    	// Bold "OR" caption placed at the top of the centre column between the two forms.
    	JLabel or= new JLabel( application.getResourceString("OR_UPPER_LABEL") ); 
     	or.setFont(  new Font( df.getName(), Font.BOLD, df.getSize() ) );
     	or.setForeground( fgColor );
     	
     	JPanel emptyPanel= GraphicUtil.createPanelWithInsets( new Insets( 2, 5, 0, 0 ) );
     	emptyPanel.setBackground( bgColor );
     	// Two 1-pixel lines on the left and on the right, grey outside and white inside, draw a
     	// divider around the centre column.
     	emptyPanel.setBorder( BorderFactory.createCompoundBorder(BorderFactory.createMatteBorder(0, 1, 0, 1, Color.decode("0xA5AFB9")),BorderFactory.createMatteBorder(0, 1, 0, 1, Color.white))) ;
     	
     	JLabel empty= new JLabel( "" );
     	empty.setBackground(bgColor);
     	emptyPanel.setLayout(new BorderLayout(0,0));
     	emptyPanel.add("North",or);
     	emptyPanel.add("Center",empty);

     	panel.setLayout(new BorderLayout(5,0));
     	// Buy side on the west, divider in the centre, sell side on the east, with 5 pixels of
     	// horizontal gap.
     	panel.add("West",p1);
     	panel.add("Center",emptyPanel);
     	panel.add("East",p2);
     	
    	return panel;
	}
	/**
	 * Simplest form: a quantity row over a trailing condition with a force-to-market box, all for
	 * side 1.
	 */
	private JPanel dynamicSymplexPanel( boolean buy ) {
    	JPanel orderPanel= createQuantityPanel( buy, 1 );
     	JPanel dynPanel= createDynamicCondition( buy, 1, true );
    	
     	JPanel panel= GraphicUtil.createPanelWithInsets( new Insets( 4, 0, 0, 0 ) );
     	panel.setBackground( bgColor );
     	panel.setLayout(new BorderLayout(0,0));
     	panel.add("North",orderPanel);
     	panel.add("Center",dynPanel);
     	
		return panel;
	}
    
    /**
     * Opening order with its stop, then a closing section on the opposite side made of a closing
     * stop or a first trailing condition plus a second trailing condition. The force box comes
     * from the multidynamic part because createDynamicCondition is called here without one.
     */
    protected JPanel orderAndCloseMultidynamicStop( boolean buy, int index ) {
    	JPanel orderPanel= createQuantityPanel( buy, index );
    	JPanel stopPanel= stopCondition( buy, index);
     	// index+2 sends the closing stop to stop3 for side 1 and to stop4 for side 2, which is
     	// where getOrderCloseDynamicStopParam looks for it.
     	JPanel stopPanel3= stopCondition( !buy,index+2 );
     	// The closing conditions use !buy because closing a buy position is a sell, and the
     	// reverse.
     	JPanel dynStop1Panel= stopConditionDyn( !buy,index);
     	JPanel dynPanel= createDynamicCondition( !buy, index, false );
		JPanel multidynPanel = createMultidynamicCondition(index) ;
     	JPanel panel= GraphicUtil.createPanelWithInsets( new Insets( 4, 0, 0, 0 ) );
     	panel.setBackground( bgColor );
    	// Caption side is the opposite of the opening order, matching the closing fields below.
    	String temp = buy ? sellStr : buyStr;
     	JLabel closeLabel= new JLabel( application.getResourceString("AND_CLOSE_POS_LABEL") +" ("+ temp + ") " + application.getResourceString("UPPER_IF_LABEL")+" :" );
     	closeLabel.setFont(  new Font( df.getName(), Font.BOLD, df.getSize() ) );
     	closeLabel.setForeground( fgColor );
     	
     	JLabel or= new JLabel( application.getResourceString("OR_UPPER_LABEL") +" "+ application.getResourceString("UPPER_IF_LABEL") );
    	or.setFont(  new Font( df.getName(), Font.BOLD, df.getSize() ) );
    	or.setForeground( fgColor );
    	
     	GridBagLayout gbl= new GridBagLayout();
     	GridBagConstraints gbc= new GridBagConstraints();
     	panel.setLayout( gbl );
		
		// The same constraints object is reused for every row, so an inset changed here applies to
		// all later rows until it is set again.
		gbc.insets= new Insets( 0, 0, 0, 0 );
		gbc.fill= GridBagConstraints.NONE;
		gbc.weightx= 0.0;
		gbc.anchor= GridBagConstraints.WEST;
     	GraphicUtil.gblAdd( panel, orderPanel, gbc, 0, 0, 1, 1 );
     	GraphicUtil.gblAdd( panel, stopPanel, gbc, 0, 1, 1, 1 );
    	gbc.insets= new Insets( 5, 3, 5, 0 );
     	GraphicUtil.gblAdd( panel, closeLabel, gbc, 0, 2, 1, 1 );
     	GraphicUtil.gblAdd( panel, stopPanel3, gbc, 0, 3, 1, 1 );
    	// The "OR" caption is indented 10 pixels more than the surrounding rows (13 against 3).
    	gbc.insets= new Insets( 5, 13, 5, 0 );
     	GraphicUtil.gblAdd( panel, or, gbc, 0, 4, 1, 1 );
     	gbc.insets= new Insets( 5, 3, 5, 0 );
     	GraphicUtil.gblAdd( panel, dynStop1Panel, gbc, 0, 5, 1, 1 );
     	GraphicUtil.gblAdd( panel, dynPanel, gbc, 0, 6, 1, 1 );
     	GraphicUtil.gblAdd( panel, multidynPanel, gbc, 0, 7, 1, 1 );
    	return panel;
	}
    
    /**
     * Same layout as the multidynamic close form without the second trailing condition; here the
     * force box belongs to the trailing condition (addCheck true).
     */
    protected JPanel orderAndCloseDynamicStop( boolean buy, int index) {
    	JPanel orderPanel= createQuantityPanel( buy, index);	
    	JPanel stopPanel= stopCondition( buy,index );
     	JPanel stopPanel3= stopCondition( !buy,index+2 );
     	JPanel dynStop1Panel= stopConditionDyn( !buy,index );
     	JPanel dynPanel= createDynamicCondition( !buy, index, true );
    	JPanel panel= GraphicUtil.createPanelWithInsets( new Insets( 4, 0, 0, 0 ) );
     	panel.setBackground( bgColor );
     	String temp = buy ? sellStr : buyStr;
     	JLabel closeLabel= new JLabel( application.getResourceString("AND_CLOSE_POS_LABEL") +" ("+ temp + ") " + application.getResourceString("UPPER_IF_LABEL")+" :" );
     	closeLabel.setFont(  new Font( df.getName(), Font.BOLD, df.getSize() ) );
     	closeLabel.setForeground( fgColor );
     	
     	JLabel or= new JLabel( application.getResourceString("OR_UPPER_LABEL") +" "+ application.getResourceString("UPPER_IF_LABEL") );
    	or.setFont(  new Font( df.getName(), Font.BOLD, df.getSize() ) );
    	or.setForeground( fgColor );
    	
     	GridBagLayout gbl= new GridBagLayout();
     	GridBagConstraints gbc= new GridBagConstraints();
     	panel.setLayout( gbl );
		
		gbc.insets= new Insets( 0, 0, 0, 0 );
		gbc.fill= GridBagConstraints.NONE;
		gbc.weightx= 0.0;
		gbc.anchor= GridBagConstraints.WEST;
     	GraphicUtil.gblAdd( panel, orderPanel, gbc, 0, 0, 1, 1 );
     	GraphicUtil.gblAdd( panel, stopPanel, gbc, 0, 1, 1, 1 );
    	gbc.insets= new Insets( 5, 3, 5, 0 );
     	GraphicUtil.gblAdd( panel, closeLabel, gbc, 0, 2, 1, 1 );
     	GraphicUtil.gblAdd( panel, stopPanel3, gbc, 0, 3, 1, 1 );
    	gbc.insets= new Insets( 5, 13, 5, 0 );
     	GraphicUtil.gblAdd( panel, or, gbc, 0, 4, 1, 1 );
     	gbc.insets= new Insets( 5, 3, 5, 0 );
     	GraphicUtil.gblAdd( panel, dynStop1Panel, gbc, 0, 5, 1, 1 );
     	GraphicUtil.gblAdd( panel, dynPanel, gbc, 0, 6, 1, 1 );
     	
    	return panel;
	}
    
    /**
     * Opening order with a trigger stop, followed by a trailing close on the opposite side; this
     * is the form read by getOrderCloseDynamicParam.
     */
    protected JPanel orderAndCloseDynamic( boolean buy, int index ) {
    	JPanel orderPanel= createQuantityPanel( buy, index);	
    	// Index 1 or 2 stores the trigger field in stop1 or stop2, the slot
    	// getOrderCloseDynamicParam reads.
    	JPanel stopPanel= stopCondition( buy, true, index );
     	JPanel dynPanel= createDynamicCondition( !buy, index, true );
     	
     	JPanel panel= GraphicUtil.createPanelWithInsets( new Insets( 4, 0, 0, 0 ) );
     	panel.setBackground( bgColor );
     	String temp = buy ? sellStr : buyStr;
     	JLabel closeLabel= new JLabel( application.getResourceString("AND_CLOSE_POS_LABEL") +" ("+ temp + ") "+ application.getResourceString("UPPER_IF_LABEL")+" :" );
     	closeLabel.setFont(  new Font( df.getName(), Font.BOLD, df.getSize() ) );
     	closeLabel.setForeground( fgColor );

     	GridBagLayout gbl= new GridBagLayout();
     	GridBagConstraints gbc= new GridBagConstraints();
     	panel.setLayout( gbl );
		
		gbc.insets= new Insets( 0, 0, 0, 0 );
		gbc.fill= GridBagConstraints.NONE;
		gbc.weightx= 0.0;
		gbc.anchor= GridBagConstraints.WEST;
     	GraphicUtil.gblAdd( panel, orderPanel, gbc, 0, 0, 1, 1 );
     	GraphicUtil.gblAdd( panel, stopPanel, gbc, 0, 1, 1, 1 );
    	gbc.insets= new Insets( 5, 3, 5, 0 );
     	GraphicUtil.gblAdd( panel, closeLabel, gbc, 0, 2, 1, 1 );
    	// Insets go back to zero so the trailing panel lines up with the rows above the caption.
    	gbc.insets= new Insets( 0, 0, 0, 0 );
     	GraphicUtil.gblAdd( panel, dynPanel, gbc, 0, 3, 1, 1 );
     	
    	return panel;
	}
	/**
	 * Single-side form in which the stop, the trailing price and the trailing ticks all belong to
	 * the same side as the order, unlike the close forms.
	 */
	private JPanel dynamicStopPanel( boolean buy ) {
    	JPanel orderPanel= createQuantityPanel( buy, 1 );
    	JPanel stopPanel1= stopCondition( buy,1 );
     	JPanel stopPanel2= stopConditionDyn( buy,1 );
     	JPanel dynPanel= createDynamicCondition( buy, 1, true );
     	
     	JLabel or= new JLabel( application.getResourceString("OR_UPPER_LABEL") +" "+ application.getResourceString("UPPER_IF_LABEL") );
    	or.setFont(  new Font( df.getName(), Font.BOLD, df.getSize() ) );
    	or.setForeground( fgColor );
    	
     	JPanel p= GraphicUtil.createPanelWithInsets( new Insets( 4, 0, 0, 0 ) );
     	p.setBackground( bgColor );

     	GridBagLayout gbl= new GridBagLayout();
     	GridBagConstraints gbc= new GridBagConstraints();
     	p.setLayout( gbl );
		
		gbc.insets= new Insets( 0, 0, 0, 0 );
		gbc.fill= GridBagConstraints.NONE;
		gbc.weightx= 0.0;
		gbc.anchor= GridBagConstraints.WEST;
     	GraphicUtil.gblAdd( p, orderPanel, gbc, 0, 0, 1, 1 );
     	GraphicUtil.gblAdd( p, stopPanel1, gbc, 0, 1, 1, 1 );
    	gbc.insets= new Insets( 5, 3, 5, 0 );
     	GraphicUtil.gblAdd( p, or, gbc, 0, 2, 1, 1 );
    	gbc.insets= new Insets( 0, 0, 0, 0 );
     	GraphicUtil.gblAdd( p, stopPanel2, gbc, 0, 3, 1, 1 );
     	GraphicUtil.gblAdd( p, dynPanel, gbc, 0, 4, 1, 1 );
     	
    	return p;
	}

	/**
	 * Like dynamicStopPanel, but it adds the second trailing condition, which supplies the force
	 * box instead of the first trailing condition.
	 */
	private JPanel multidynamicStopPanel( boolean buy ) {
    	JPanel orderPanel= createQuantityPanel( buy, 1 );
    	JPanel stopPanel1= stopCondition( buy,1 );
     	JPanel stopPanel2= stopConditionDyn( buy,1 );
     	JPanel dynPanel= createDynamicCondition( buy, 1, false );
     	JPanel multiPanel = createMultidynamicCondition( 1 );
		
     	JLabel or= new JLabel( application.getResourceString("OR_UPPER_LABEL") +" "+ application.getResourceString("UPPER_IF_LABEL") );
    	or.setFont(  new Font( df.getName(), Font.BOLD, df.getSize() ) );
    	or.setForeground( fgColor );
    	
     	JPanel p= GraphicUtil.createPanelWithInsets( new Insets( 4, 0, 0, 0 ) );
     	p.setBackground( bgColor );

     	GridBagLayout gbl= new GridBagLayout();
     	GridBagConstraints gbc= new GridBagConstraints();
     	p.setLayout( gbl );
		
		gbc.insets= new Insets( 0, 0, 0, 0 );
		gbc.fill= GridBagConstraints.NONE;
		gbc.weightx= 0.0;
		gbc.anchor= GridBagConstraints.WEST;
     	GraphicUtil.gblAdd( p, orderPanel, gbc, 0, 0, 1, 1 );
     	GraphicUtil.gblAdd( p, stopPanel1, gbc, 0, 1, 1, 1 );
    	gbc.insets= new Insets( 5, 3, 5, 0 );
     	GraphicUtil.gblAdd( p, or, gbc, 0, 2, 1, 1 );
    	gbc.insets= new Insets( 0, 0, 0, 0 );
     	GraphicUtil.gblAdd( p, stopPanel2, gbc, 0, 3, 1, 1 );
     	GraphicUtil.gblAdd( p, dynPanel, gbc, 0, 4, 1, 1 );
     	GraphicUtil.gblAdd( p, multiPanel, gbc, 0, 5, 1, 1 );
     	
    	return p;
	}
    
    /**
     * Convenience overload that passes false for useCombo.
     */
    protected JPanel stopCondition( boolean buy, int index ) {
    	return stopCondition(buy,false, index);
    }
    
    /**
     * Builds one row "last price >=/<= [price spinner]" and stores its price field in the stop
     * slot chosen by index.
     */
    protected JPanel stopCondition( boolean buy, boolean useCombo, int index ) {
    	
		// Price entry in the application's 4-decimal format that accepts digits, comma and dot.
		final RoundNumberField priceField= new RoundNumberField( application.getDecimal4digitFormat(),6, "1234567890,.", bgColor, false );
    	priceField.setName( application.getResourceString("LONG_PZO_LABEL") );
    	priceField.setAllowEmpty( false );
    	priceField.setMinimumNumber( new Double(0.0) );
    	priceField.setAllowMinimumNumber( false );
    	priceField.setInvalidColor( Color.red );
    	priceField.setForeground( compFgColor );
		priceField.setFont( df );
		// Only the height is pinned to 17 pixels; the width stays at the field's own preferred
		// width.
		priceField.setPreferredSize( new Dimension(priceField.getPreferredSize().width, 17));
    	priceField.setFont( df );
		// The field starts at the last price when one was given; otherwise it is left unset.
		if(lastPrice != null) priceField.setNumber(lastPrice);
    	
    	// Default step of 1 is used when the instrument record is missing.
    	Number increment= new Integer(1);
		String priceformatCode= null;
    	if( anag != null ) {     
			// field 9 holds the tick increment, field 37 the price format code
   			increment= (Number)anag.getFieldValue( 9 );
			priceformatCode= (String)anag.getFieldValue( 37 );
		}
		// The decoder gets the tick map for the instrument's price format code and the manager's
		// tick exceptions, and the spinner steps the price with it.
		DynamicTickDecoder dynamicTickDecorer= new DynamicTickDecoder( application.getStockAnagManager().getTickMap( priceformatCode ), null, anag, application.getStockAnagManager().getTickExceptions() );
		SpinNumberField snfPrice= new SpinNumberField( priceField, increment, dynamicTickDecorer, Color.lightGray, 4, bgColor );
    	
		JLabel label1= null;
		// A buy stop reads "last price >=" and a sell stop "last price <="; stopConditionDyn uses
		// the opposite signs.
		if(buy) {
			label1= new JLabel( lastPrcStr  + " >=" );
		}else {
			label1= new JLabel( lastPrcStr + " <=" );
		}
		label1.setFont( df );
		label1.setForeground( fgColor );
				
		JPanel p= GraphicUtil.createPanelWithInsets( new Insets( 0, 0, 0, 0 ) );
     	p.setBackground( bgColor );
     	
     	GridBagLayout gbl= new GridBagLayout();
     	GridBagConstraints gbc= new GridBagConstraints();
     	p.setLayout( gbl );
		
		// The label is indented 20 pixels, and the blank label in column 2 takes all extra width
		// (weightx 1), which keeps the row packed to the left.
		gbc.insets= new Insets( 3, 20, 0, 3 );
		gbc.fill= GridBagConstraints.NONE;
		gbc.weightx= 0.0;
		gbc.anchor= GridBagConstraints.WEST;
     	GraphicUtil.gblAdd( p, label1, gbc, 0, 0, 1, 1 );
    	gbc.insets= new Insets( 3, 3, 0, 5 );
		GraphicUtil.gblAdd( p, snfPrice, gbc, 1, 0, 1, 1 );
		gbc.weightx= 1.0;
		GraphicUtil.gblAdd( p, new JLabel(""), gbc, 2, 0, 1, 1 );
		// Index 1, 2 and 3 map to their slots; every other value, 4 included, lands in stop4.
		if(index == 1)
			 stop1priceField= priceField;
		else if(index == 2)
			 stop2priceField= priceField;
		else if(index == 3)
			stop3priceField= priceField;
		else
			stop4priceField= priceField;
     	return p;
    }
    
    /**
     * Builds the "last price <=/>= [price] and if" row that precedes a trailing condition, and
     * stores the field as the first trailing price of side 1 or 2.
     */
    protected JPanel stopConditionDyn( boolean buy,int index ) {
    	
		final RoundNumberField priceField= new RoundNumberField( application.getDecimal4digitFormat(),6, "1234567890,.", bgColor, false );
    	priceField.setName( application.getResourceString("LONG_PZO_LABEL") );
    	priceField.setAllowEmpty( false );
    	priceField.setMinimumNumber( new Double(0.0) );
    	priceField.setAllowMinimumNumber( false );
    	priceField.setInvalidColor( Color.red );
    	priceField.setForeground( compFgColor );
    	priceField.setFont( df );
		if(lastPrice != null) priceField.setNumber(lastPrice);
		priceField.setPreferredSize( new Dimension(priceField.getPreferredSize().width, 17));
    	
    	Number increment= new Integer(1);
		String priceformatCode= null;
    	if( anag != null ) {     
   			increment= (Number)anag.getFieldValue( 9 );
			priceformatCode= (String)anag.getFieldValue( 37 );
		}
		DynamicTickDecoder dynamicTickDecorer= new DynamicTickDecoder( application.getStockAnagManager().getTickMap( priceformatCode ), null, anag, application.getStockAnagManager().getTickExceptions() );
		SpinNumberField snfPrice= new SpinNumberField( priceField, increment, dynamicTickDecorer, Color.lightGray, 4, bgColor );
    	
		// Signs are reversed from stopCondition: buy reads "<=" and sell reads ">=".
		JLabel label1= null;
		if(buy) {
			label1= new JLabel( lastPrcStr  + " <= ");
		}else {
			label1= new JLabel( lastPrcStr + " >= ");
		}
		label1.setFont( df );
		label1.setForeground( fgColor );
		
		// The "and if" text in column 2 ties this row to the trailing condition placed below it by
		// the caller.
		JLabel label2=new JLabel( " "+application.getResourceString("AND_IF_LABEL"));
		label2.setFont( df );
		label2.setForeground( fgColor );
		
		JPanel p= GraphicUtil.createPanelWithInsets( new Insets( 0, 0, 0, 0 ) );
     	p.setBackground( bgColor );
     	
     	GridBagLayout gbl= new GridBagLayout();
     	GridBagConstraints gbc= new GridBagConstraints();
     	p.setLayout( gbl );
		
		gbc.insets= new Insets( 3, 20, 0, 3 );
		gbc.fill= GridBagConstraints.NONE;
		gbc.weightx= 0.0;
		gbc.anchor= GridBagConstraints.WEST;
     	GraphicUtil.gblAdd( p, label1, gbc, 0, 0, 1, 1 );
    	gbc.insets= new Insets( 3, 3, 0, 5 );
		GraphicUtil.gblAdd( p, snfPrice, gbc, 1, 0, 1, 1 );
	 	GraphicUtil.gblAdd( p, label2, gbc, 2, 0, 1, 1 );
		gbc.weightx= 1.0;
		GraphicUtil.gblAdd( p, new JLabel(""), gbc, 3, 0, 1, 1 );
		// Index 1 goes to side 1; any other index goes to side 2.
		if(index == 1)
			din1stop1priceField= priceField;
		else
			din2stop1priceField= priceField;
		
      	return p;
    }
    
    
    /**
     * Builds the trailing row "trace min/max, adjust by [n] ticks" and optionally a
     * force-to-market box, then stores them in the slots for the given index.
     */
    protected JPanel createDynamicCondition( boolean buy, int index, boolean addCheck) {
    	JCheckBox checkBox= null;
    	
		// Whole tick count: only digits are accepted, so no decimal separator can be typed.
		RoundNumberField ticksField= new RoundNumberField( application.getDecimal4digitFormat(), 4, "1234567890", bgColor, false );
    	ticksField.setName( "tick1" );
    	ticksField.setMinimumNumber( new Double(0.0) );
    	ticksField.setAllowMinimumNumber( false );
    	ticksField.setAllowEmpty( false );
    	ticksField.setInvalidColor( Color.red );
    	ticksField.setForeground( compFgColor );
    	ticksField.setFont( df );
		ticksField.setMinimumSize(new Dimension(30 ,3));
		ticksField.setPreferredSize( new Dimension(ticksField.getPreferredSize().width, 17));
    	// The tick count starts at 1.
    	ticksField.setNumber( new Integer(1) );
    	
    	Number increment= new Integer(1);
    	// Ticks step by 1 with no tick decoder, unlike the price spinners.
    	SpinNumberField snfTicks= new SpinNumberField( ticksField, increment,  Color.lightGray, 4, bgColor );
    	
		JLabel label1= null;
		
		// A buy-side trailing condition shows the minimum caption and a sell-side one the maximum
		// caption, which matches the FIND_MIN/FIND_MAX choice in actionSubmit.
		if(buy) {
			label1= new JLabel(  application.getResourceString("TRACE_MIN_LABEL") );
		}else {
			label1= new JLabel(  application.getResourceString("TRACE_MAX_LABEL") );
		}
		label1.setFont( df );
		label1.setForeground( fgColor );
				
		JLabel label2= new JLabel(  application.getResourceString("LONG_ADJ_STRING") + " " );
		label2.setFont( df );
		label2.setForeground( fgColor );
		
		JLabel label3= new JLabel( "ticks" );
		label3.setFont( df );
		label3.setForeground( fgColor );
		
		JPanel p= GraphicUtil.createPanelWithInsets( new Insets( 0, 0, 0, 0 ) );
     	p.setBackground( bgColor );
     	
     	GridBagLayout gbl= new GridBagLayout();
     	GridBagConstraints gbc= new GridBagConstraints();
     	p.setLayout( gbl );
		
		gbc.insets= new Insets( 3, 20, 0, 3 );
		gbc.fill= GridBagConstraints.NONE;
		gbc.weightx= 0.0;
		gbc.anchor= GridBagConstraints.WEST;
     	// The caption spans three columns so the label, spinner and "ticks" row below it stay
     	// aligned.
     	GraphicUtil.gblAdd( p, label1, gbc, 0, 0, 3, 1 );
     	gbc.insets= new Insets( 3, 20, 0, 5 );
 	    GraphicUtil.gblAdd( p, label2, gbc, 0, 1, 1, 1 );
    	gbc.insets= new Insets( 3, 3, 0, 5 );
		GraphicUtil.gblAdd( p, snfTicks, gbc, 1, 1, 1, 1 );
		GraphicUtil.gblAdd( p, label3, gbc, 2, 1, 1, 1 );
		gbc.weightx= 1.0;
		GraphicUtil.gblAdd( p, new JLabel(""), gbc, 3, 1, 1, 1 );
		
		// When addCheck is false the force box comes later from createMultidynamicCondition, and
		// the existing checkBox slot is left untouched here.
		if(addCheck)  {
			checkBox= new JCheckBox( application.getResourceString("FORCE_TO_MKT_LABEL") );
			checkBox.setForeground( fgColor );
			checkBox.setBackground( bgColor );
			checkBox.setFont( df );
			gbc.weightx= 0.0;
			gbc.insets= new Insets( 3, 20, 0, 5 );
			// With Italian the box spans two columns, otherwise three.
			if(application.isItalianLanguage())	 
				GraphicUtil.gblAdd( p, checkBox, gbc, 0, 2, 2, 1 );
			else
				GraphicUtil.gblAdd( p, checkBox, gbc, 0, 2, 3, 1 );
		}
		
		// The ticks field is always stored, but the check box slot is only written when a box was
		// created, so an earlier assignment survives.
		if(index == 1){
			din1ticks1Field= ticksField;
			if(checkBox != null)
				 checkBox1 = checkBox;
		}else {
			din2ticks1Field= ticksField;
			 if(checkBox != null)
				 checkBox2 = checkBox;
		}
		
     	return p;
    }
    
    /**
     * Builds the second trailing condition: a row "and over price [price]", a row "adjust by [n]
     * ticks", and a force-to-market box, all stored in the second-trailing slots of the given
     * side.
     */
    protected JPanel createMultidynamicCondition( int index) {
		RoundNumberField ticksField= new RoundNumberField( application.getDecimal4digitFormat(), 4, "1234567890", bgColor, false );
    	ticksField.setName( "tick2" );
    	ticksField.setMinimumNumber( new Double(0.0) );
    	ticksField.setAllowMinimumNumber( false );
    	ticksField.setAllowEmpty( false );
    	ticksField.setInvalidColor( Color.red );
    	ticksField.setForeground( compFgColor );
    	ticksField.setFont( df );
		ticksField.setMinimumSize(new Dimension(30 ,3));
		ticksField.setPreferredSize( new Dimension(ticksField.getPreferredSize().width, 17));
    	ticksField.setNumber( new Integer(1) );
    	
    	Number increment= new Integer(1);
    	SpinNumberField snfTicks= new SpinNumberField( ticksField, increment, Color.lightGray, 4, bgColor );
    	
		// Second trailing price, configured like the stop price fields and prefilled with the last
		// price when known.
		RoundNumberField stopPriceField= new RoundNumberField( application.getDecimal4digitFormat(),6, "1234567890,.", bgColor, false );
    	stopPriceField.setName( application.getResourceString("LONG_PZO_LABEL") );
    	stopPriceField.setMinimumNumber( new Double(0.0) );
    	stopPriceField.setAllowMinimumNumber( false );
    	stopPriceField.setAllowEmpty( false );
    	stopPriceField.setInvalidColor( Color.red );
    	stopPriceField.setForeground( compFgColor );
    	stopPriceField.setFont( df );
		if(lastPrice != null) stopPriceField.setNumber(lastPrice);
		stopPriceField.setPreferredSize( new Dimension(stopPriceField.getPreferredSize().width, 17));
    	stopPriceField.setFont( df );
    	
    	// The tick field above stepped by 1; the price spinner uses the instrument's tick
    	// increment when the record is present.
    	increment= new Integer(1);
		String priceformatCode= null;
    	if( anag != null ) {     
   			increment= (Number)anag.getFieldValue( 9 );
			priceformatCode= (String)anag.getFieldValue( 37 );
		}
		DynamicTickDecoder dynamicTickDecorer= new DynamicTickDecoder( application.getStockAnagManager().getTickMap( priceformatCode ), null, anag, application.getStockAnagManager().getTickExceptions() );
		SpinNumberField	snfPrice= new SpinNumberField( stopPriceField, increment, dynamicTickDecorer, Color.lightGray, 4, bgColor );
    	
		JCheckBox checkBox= new JCheckBox( application.getResourceString("FORCE_TO_MKT_LABEL") );
		checkBox.setForeground( fgColor );
		checkBox.setBackground( bgColor );
		checkBox.setFont( df );
		JLabel label1=new JLabel(application.getResourceString("AND_LABEL")+" "+application.getResourceString("OVER_LABEL")+" "+application.getResourceString("LOWER_PZO_LABEL"));
		label1.setFont( df );
		label1.setForeground( fgColor );

		JLabel label2= new JLabel(  application.getResourceString("LONG_ADJ_STRING") + " " );
		label2.setFont( df );
		label2.setForeground( fgColor );
		
		JLabel label3= new JLabel( "ticks" );
		label3.setFont( df );
		label3.setForeground( fgColor );
		
		JPanel p= GraphicUtil.createPanelWithInsets( new Insets( 0, 0, 0, 0 ) );
     	p.setBackground( bgColor );
     	
     	GridBagLayout gbl= new GridBagLayout();
     	GridBagConstraints gbc= new GridBagConstraints();
     	p.setLayout( gbl );
		
		gbc.insets= new Insets( 3, 20, 0, 3 );
		gbc.fill= GridBagConstraints.NONE;
		gbc.weightx= 0.0;
		gbc.anchor= GridBagConstraints.WEST;
     	GraphicUtil.gblAdd( p, label1, gbc, 0, 0, 1, 1 );
    	gbc.insets= new Insets( 3, 3, 0, 5 );
		GraphicUtil.gblAdd( p, snfPrice, gbc, 1, 0, 1, 1 );
		gbc.insets= new Insets( 3, 20, 0, 5 );
		// With Italian the adjust caption spans two columns, which shifts the spinner, the "ticks"
		// label and the filler one column to the right.
		if(application.isItalianLanguage()) { 
			GraphicUtil.gblAdd( p, label2, gbc, 0, 1, 2, 1 );
			gbc.insets= new Insets( 3, 3, 0, 5 );
			GraphicUtil.gblAdd( p, snfTicks, gbc, 2, 1, 1, 1 );
			GraphicUtil.gblAdd( p, label3, gbc, 3, 1, 1, 1 );
			gbc.weightx= 1.0;
			GraphicUtil.gblAdd( p, new JLabel(""), gbc, 4, 1, 1, 1 );
		}else { 
	 	    GraphicUtil.gblAdd( p, label2, gbc, 0, 1, 1, 1 );
			gbc.insets= new Insets( 3, 3, 0, 5 );
			GraphicUtil.gblAdd( p, snfTicks, gbc, 1, 1, 1, 1 );
			GraphicUtil.gblAdd( p, label3, gbc, 2, 1, 1, 1 );
			gbc.weightx= 1.0;
			GraphicUtil.gblAdd( p, new JLabel(""), gbc, 3, 1, 1, 1 );
		}
		gbc.weightx= 0.0;
		gbc.insets= new Insets( 3, 20, 0, 5 );
		// The force box spans three columns under both rows.
		GraphicUtil.gblAdd( p, checkBox, gbc, 0, 2, 3, 1 );
		
		// This always overwrites checkBox1 or checkBox2, so in the multidynamic forms the force
		// value submitted comes from this box.
		if(index == 1) {
			din1ticks2Field= ticksField;
			din1stop2priceField= stopPriceField;
			checkBox1 = checkBox;
		}else {
			din2ticks2Field= ticksField;
			din2stop2priceField= stopPriceField;
			checkBox2 = checkBox;
		}
		
		
     	return p;
    }
    
    
    /**
     * Builds the order row "BUY/SELL [quantity] <instrument field 1> IF" and stores the quantity
     * field for side 1 or 2.
     */
    protected JPanel createQuantityPanel(boolean buy, int index ) {
    	
		// Quantity uses the application's 2-decimal format, though submit later truncates it to an
		// int with intValue.
		RoundNumberField quantityField= new RoundNumberField( application.getDecimal2digitFormat(),6, "1234567890,.", bgColor, false );
    	quantityField.setName( application.getResourceString("LONG_QTA_LABEL") );
    	quantityField.setMinimumNumber( new Double(0.0) );
    	quantityField.setAllowMinimumNumber( false );
    	quantityField.setAllowEmpty( false );
    	quantityField.setInvalidColor( Color.red );
    	// The starting quantity comes from the user setup for this instrument record.
    	quantityField.setNumber(application.getUserSetup().getDefultQuantityFromAnag( anag ) );
   		quantityField.setForeground( compFgColor );
    	quantityField.setFont( df );
		quantityField.setPreferredSize( new Dimension(quantityField.getPreferredSize().width, 17));
    	
    	Number increment= new Integer(1);
		String priceformatCode= null;
    	if( anag != null ) {     
    		// Here the spinner step is the user's configured added quantity, not the price tick
    		// used by the stop rows.
    		increment= application.getUserSetup().getAddedQuantityFromAnag( anag );
			priceformatCode= (String)anag.getFieldValue( 37 );
		}
		DynamicTickDecoder dynamicTickDecorer= new DynamicTickDecoder( application.getStockAnagManager().getTickMap( priceformatCode ), null, anag, application.getStockAnagManager().getTickExceptions() );
		SpinNumberField snfQuantity= new SpinNumberField( quantityField, increment, dynamicTickDecorer, Color.lightGray, 4, bgColor );
    	
		JLabel label1= null;
		// Buy caption in red and sell caption in green, in the bold version of the default font.
		if(buy) {
			label1= new JLabel( application.getResourceString("BUY_LABEL") );
			label1.setForeground( red );

		}else {
			label1= new JLabel( application.getResourceString("SELL_LABEL") );
			label1.setForeground( green );
		}
		label1.setFont(  new Font( df.getName(), Font.BOLD, df.getSize() ) );
	
		// With no instrument record the caption starts with an empty string followed by the spaces
		// and the "IF" text.
		JLabel label2= new JLabel( (anag != null ? anag.getFieldValue( 1 ) : "") + "     "+ application.getResourceString("UPPER_IF_LABEL") );
		label2.setFont( df );
		label2.setForeground( fgColor );
		label2.setFont(  new Font( df.getName(), Font.BOLD, df.getSize() ) );
		

		JPanel p= GraphicUtil.createPanelWithInsets( new Insets( 0, 0, 0, 0 ) );
     	p.setBackground( bgColor );
     	
     	GridBagLayout gbl= new GridBagLayout();
     	GridBagConstraints gbc= new GridBagConstraints();
     	p.setLayout( gbl );
		
		gbc.insets= new Insets( 3, 3, 0, 8 );
		gbc.fill= GridBagConstraints.NONE;
		gbc.weightx= 0.0;
		gbc.anchor= GridBagConstraints.WEST;
		GraphicUtil.gblAdd( p, label1, gbc, 0, 0, 1, 1 );
		gbc.insets= new Insets( 3, 0, 0, 8 );
		GraphicUtil.gblAdd( p, snfQuantity, gbc, 1, 0, 1, 1 );
		GraphicUtil.gblAdd( p, label2, gbc, 2, 0, 1, 1 );
		gbc.weightx= 1.0;
		GraphicUtil.gblAdd( p, new JLabel(""), gbc, 3, 0, 1, 1 );
		
		// Index 1 goes to ord1quantityField; any other index goes to ord2quantityField.
		if(index == 1)
			ord1quantityField= quantityField;
		else
			ord2quantityField= quantityField;
		return p;
    }
    
    /**
     * OK runs actionSubmit, which hides the dialog only on success; Cancel hides it and leaves
     * results unchanged.
     */
    protected JPanel createButtonsPanel() {
    	JButton btnSubmit= GraphicUtil.createGradientTextButton(df, application.getResourceString("OK_BTN_LABEL"), bgColor );
    	// Button width grows with the font size: for font size 12 each button is 85x18 pixels.
    	btnSubmit.setPreferredSize(new Dimension(73+application.getFontSize().intValue(),18));
    	JButton btnCancel= GraphicUtil.createGradientTextButton(df, application.getResourceString("CANCEL_BTN_LABEL"), bgColor );
    	btnCancel.setPreferredSize(new Dimension(73+application.getFontSize().intValue(),18));
    	btnSubmit.addActionListener( new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				actionSubmit();
			}
		});
    	btnCancel.addActionListener( new ActionListener() {
			public void actionPerformed(ActionEvent e) {
			    setVisible( false );
			}
		});

    	btnSubmit.requestFocus();
    	
    	JPanel panel= new JPanel();
    	GridBagLayout gbl= new GridBagLayout();
     	GridBagConstraints gbc= new GridBagConstraints();
     	panel.setLayout( gbl );
     	
    	gbc.fill= GridBagConstraints.NONE;
		double weightxL= 0.0, weightxR= 0.0;
    	gbc.insets= new Insets( 0, 5, 0, 0 );
		weightxL= 1.0;
		weightxR= 0.0;
    	gbc.weightx= 0.0;
    	panel.setBackground(bgColor);
    	// Both buttons are added with relative grid positions, so they sit side by side in one
    	// row; with no weights the row is centred in the panel.
    	panel.add( btnSubmit, gbc );
    	panel.add( btnCancel, gbc );
    	return panel;
    }
    
    /**
     * Reads the fields of the current form, builds the nodes and stores them in results. Missing
     * input shows a warning and leaves the dialog open, and ApplicationExceptions are turned into
     * messages by the catch below.
     */
    protected void actionSubmit() {
		try {
			// Simplex strategies build a single dynamic node inline, without the helper.
			if(stategyType == DynamicOrdersPanel.HELP_SIMPLEX_DYNAMIC_BUY || stategyType == DynamicOrdersPanel.HELP_SIMPLEX_DYNAMIC_SELL ){
				String[] dynamicConds= new String[2];
				int findtype = -1;
				Double dynTicks1 = null; 
				String sign = null;
				
				// A null number after check means the field is empty; the early return skips
				// setVisible, so the dialog stays open.
				din1ticks1Field.check();
				Number t = din1ticks1Field.getNumber();
				if( t == null ) {
					application.showMessageDialog( application.getResourceString("COND33_WARNING") );
					return;
				}
				// The tick count is truncated to an int before it is used in the text and in the
				// node.
				int ticks = t.intValue();
				
				// Buy uses FIND_MIN_TYPE and the minimum caption, sell uses FIND_MAX_TYPE and the
				// maximum caption; for buy with 3 ticks the text is searchStr + " " + MIN_REL + "
				// " + adjStr + "3 ticks".
				if(stategyType == DynamicOrdersPanel.HELP_SIMPLEX_DYNAMIC_BUY) {
					 findtype = DynamicTreeNode.FIND_MIN_TYPE;
					 dynamicConds[0] = searchStr + " "+ MIN_REL + " "+ adjStr + ticks + " ticks";
					 sign = buyStr; 
				}else {
					findtype = DynamicTreeNode.FIND_MAX_TYPE;
					dynamicConds[0] = searchStr + " "+ MAX_REL + " "+ adjStr + ticks+ " ticks";
					sign = sellStr;
				}
					
				dynTicks1= new Double(  ticks  );
	
				ord1quantityField.check();
				Number q= ord1quantityField.getNumber();
				if( q == null ) {
					application.showMessageDialog( application.getResourceString("COND34_WARNING") );
					return;
				}
				// Quantity is truncated with intValue: 10.75 becomes 10.
				int qta= q.intValue();
				
				// The node takes the instrument fields 1 and 0, the side text, the quantity,
				// trailing ticks as a Double, and the force flag from checkBox1; the second
				// condition entry stays null.
				DynamicTreeNode node= new DynamicTreeNode( DYNAMIC_ORDER_NAME, null, DynamicOrdersPanel.DYNAMIC_ORDER_TYPE, null, null, null,
						(String)anag.getFieldValue( 1 ),
						(String)anag.getFieldValue( 0 ), sign, 
						new Integer(qta), qtaParameter, 
						new Double(0.0),"ECO",
						dynamicConds, findtype, null, null, dynTicks1,null, null, null, checkBox1.isSelected() );
				results= new OrderTreeNode[]{ node };
			} else if( stategyType == DynamicOrdersPanel.HELP_DYNAMIC_AND_STOP_BUY || stategyType == DynamicOrdersPanel.HELP_DYNAMIC_AND_STOP_SELL ||
					stategyType == DynamicOrdersPanel.HELP_MULTIDYNAMIC_AND_STOP_BUY || stategyType == DynamicOrdersPanel.HELP_MULTIDYNAMIC_AND_STOP_SELL) { 

				results = getMultiDynamicStopParam(stategyType) ;
			} else if( stategyType == DynamicOrdersPanel.HELP_ORDER_COL_DYNAMIC_BUY || stategyType == DynamicOrdersPanel.HELP_ORDER_COL_DYNAMIC_SELL ) {
				results = getOrderCloseDynamicParam(stategyType,1);
			}else if( stategyType == DynamicOrdersPanel.HELP_ORDER_COL_DYNAMIC_AND_STOP_BUY || stategyType == DynamicOrdersPanel.HELP_ORDER_COL_DYNAMIC_AND_STOP_SELL||
					stategyType == DynamicOrdersPanel.HELP_ORDER_COL_MULTIDYNAMIC_AND_STOP_BUY || stategyType == DynamicOrdersPanel.HELP_ORDER_COL_MULTIDYNAMIC_AND_STOP_SELL ) {
				results = getOrderCloseDynamicStopParam(stategyType,1);
			}else if(stategyType == DynamicOrdersPanel.HELP_DOUBLE_ORDERS_COL_DYNAMIC) {
				OrderTreeNode[] res1=null;
				OrderTreeNode[] res2=null;
				 res1 = getOrderCloseDynamicParam(DynamicOrdersPanel.HELP_ORDER_COL_DYNAMIC_BUY,1);
				 if(res1!= null)
				  res2 = getOrderCloseDynamicParam(DynamicOrdersPanel.HELP_ORDER_COL_DYNAMIC_SELL,2);
				// Both sides must succeed; the four nodes are ordered buy order, buy close, sell
				// order, sell close.
				if(res1!= null && res2!= null)
					results=new OrderTreeNode[]{res1[0],res1[1],res2[0],res2[1]};
			}else if(stategyType == DynamicOrdersPanel.HELP_DOUBLE_ORDERS_COL_DYNAMIC_AND_STOP||stategyType == DynamicOrdersPanel.HELP_DOUBLE_ORDERS_COL_MULTIDYNAMIC_AND_STOP) {
				OrderTreeNode[] res1=null;
				OrderTreeNode[] res2=null;
				if(stategyType == DynamicOrdersPanel.HELP_DOUBLE_ORDERS_COL_DYNAMIC_AND_STOP) {
							res1 = getOrderCloseDynamicStopParam(DynamicOrdersPanel.HELP_ORDER_COL_DYNAMIC_AND_STOP_BUY,1);
							if(res1!= null)
							 res2 = getOrderCloseDynamicStopParam(DynamicOrdersPanel.HELP_ORDER_COL_DYNAMIC_AND_STOP_SELL,2); 
						}
						else { 
							res1 = getOrderCloseDynamicStopParam(DynamicOrdersPanel.HELP_ORDER_COL_MULTIDYNAMIC_AND_STOP_BUY,1);
							if(res1!= null)
							 res2 = getOrderCloseDynamicStopParam(DynamicOrdersPanel.HELP_ORDER_COL_MULTIDYNAMIC_AND_STOP_SELL,2);
						}
					
					if(res1!= null && res2!= null)
						results=new OrderTreeNode[]{res1[0],res1[1],res1[2],res2[0],res2[1],res2[2]};
			}
		} catch (ApplicationException e) {
			String text= null;
			if( e.getErrorCode() == 666908L || e.getErrorCode() == 666907L || e.getErrorCode() == 666903L ) {
				text= application.getResourceStringParameter( "BAD_FORMAT_WARNING", e.getErrorParameters()[0] );
				application.showMessageDialog( text );
			}else if( e.getErrorCode() == 666909L ) {
				text= application.getResourceString("PRC2_WARNING" );
				application.showMessageDialog( text );
			}else if( e.getErrorCode() == 666900L ) {
				text= application.getResourceString("DATE6_WARNING" );
				application.showMessageDialog( text );
			}else if( e.getErrorCode() == 666902L ){
				text= application.getResourceString("DATE7_WARNING");
				application.showMessageDialog( text );
			}else if( e.getErrorCode() == 668008L ) {
				text= application.getResourceString("COND24_WARNING");
				application.showMessageDialog( text );
			}else if( e.getErrorCode() == 666702L ) {
				text= application.getResourceStringParameter("CODE1_WARNING", e.getErrorParameters()[0] );
				application.showMessageDialog( text );
			}else {
				application.handleException( e );
			}
			// Clearing results keeps the dialog open and makes getResult return null.
			results = null;
		}
		// Only a successful build closes the modal dialog, which releases the caller blocked in
		// setVisible.
		if(results != null)
			setVisible( false );
    }
    
	/**
	 * Builds the opening order and its trailing close for one side. It returns null after showing
	 * a warning when the quantity, trigger price or tick count is empty.
	 */
	protected OrderTreeNode[] getOrderCloseDynamicParam(int stategyType , int index) throws ApplicationException  {
		boolean buy;
		// Only the BUY constant counts as buy; any other value, including the double-strategy call
		// with SELL, is treated as sell.
		buy = stategyType == DynamicOrdersPanel.HELP_ORDER_COL_DYNAMIC_BUY;
		String dbTrigParam = null;
		String trigParam = null;
		if(buy) {
			// The raw key is kept for the node's stored trigger parameter, and its resolved text
			// is kept for display.
			dbTrigParam = "TRD0";
			trigParam = application.getResourceString(dbTrigParam);
		}else {
			dbTrigParam = "TRD1";
			trigParam = application.getResourceString(dbTrigParam);
		}
		String sign = buy ? buyStr : sellStr; 	
		
		Number q;
		// Index 1 reads side 1 fields; any other index reads side 2.
		if(index == 1) { 
			ord1quantityField.check();
			q= ord1quantityField.getNumber();
		}else {
			ord2quantityField.check();
			q= ord2quantityField.getNumber();
		}
		if( q == null ) {
			application.showMessageDialog( "Deve essere impostata la quantit\u00c3\u00a0", application.getResourceString("COND34_WARNING") );
			return null;
		}
		int qta= q.intValue();

		Number p;
		if(index == 1) { 
			stop1priceField.check();
			p= stop1priceField.getNumber();
		}else {
			stop2priceField.check();
			p= stop2priceField.getNumber();
		}
		if( p == null ) {
			application.showMessageDialog(application.getResourceString("COND35_WARNING") );
			return null;
		}
		double trigPrice = 0.0;
		if( p != null ) {
			trigPrice = p.doubleValue();
		}
		
		// The opening order triggers at the entered price on the order's own side, with the
		// quantity truncated to an int.
		OrderTreeNode order= new OrderTreeNode( 
				ORDER_NAME, 
				null, 
    			DynamicOrdersPanel.ORDER_TYPE,
    			trigParam, 
    			dbTrigParam, 
    			new Double( trigPrice ),
    			(String)anag.getFieldValue( 1 ),
				(String)anag.getFieldValue( 0 ),
				sign, 
				new Integer(qta), 
    			qtaParameter, 
    			new Double(0.0), 
    			"ECO" );
		
		Number t;
		if(index == 1) {
			din1ticks1Field.check();
			t = din1ticks1Field.getNumber();
		}else {
			din2ticks1Field.check();
			t = din2ticks1Field.getNumber();
		}
		
		if( t == null ) {
			application.showMessageDialog( application.getResourceString("COND33_WARNING") );
			return null;
		}
		int ticks = t.intValue();
		Double dynTicks1= new Double(  ticks  );
		
		// The close looks for the opposite extreme to the simplex case: a buy opening trails the
		// maximum with FIND_MAX_TYPE, a sell opening the minimum.
		String[] dynamicConditions= new String[2];
		dynamicConditions[0] = buy ? searchStr + " "+ MAX_REL + " "+ adjStr +ticks + " ticks" : searchStr + " "+ MIN_REL + " "+ adjStr +ticks + " ticks";
		int findType =  buy ? DynamicTreeNode.FIND_MAX_TYPE : DynamicTreeNode.FIND_MIN_TYPE;
		// The closing node takes the opposite side with the same quantity; for a buy of 10 at 1.25
		// with 2 ticks the close is a sell of 10 trailing by 2.0 ticks.
		sign = buy ? sellStr : buyStr;
		
		// Force flag of the same side, which createDynamicCondition created because this form
		// passes addCheck true.
		boolean force = false;
		if(index == 1)
			force = checkBox1.isSelected();
		else
			force = checkBox2.isSelected();
		
		DynamicTreeNode dyn = new DynamicTreeNode(DYNAMIC_ORDER_NAME, null, 
				DynamicOrdersPanel.DYNAMIC_ORDER_TYPE,null,null, new Double(0.0),
				(String)anag.getFieldValue( 1 ), 
				(String)anag.getFieldValue( 0 ), 
				sign, 
				new Integer( qta ), 
				qtaParameter, 
				new Double(0.0),
				"ECO",
				dynamicConditions,
				findType,null,null,
				dynTicks1,null,null, null,force );
		 // Always two nodes: the opening order first, then the trailing close, the layout that the
		 // double branch of actionSubmit indexes.
		 return new OrderTreeNode[]{order,dyn};
		
	}
	
	/**
	 * Reads the side-1 fields of the dynamic-stop forms and passes the raw numbers to
	 * DynamicOrderDataHelper, which builds the nodes; empty fields are not checked here.
	 */
	protected OrderTreeNode[] getMultiDynamicStopParam(int stategyType) throws ApplicationException  {
		ord1quantityField.check();
		Number qty = ord1quantityField.getNumber();
		stop1priceField.check();
		Number stopTrigPrc = stop1priceField.getNumber();
		
		din1stop1priceField.check();
		Number trail1Prc = din1stop1priceField.getNumber();
		din1ticks1Field.check();
		Number trail1Ticks = din1ticks1Field.getNumber();
		
		Number trail2Prc = null;
		Number trail2Ticks = null;
		// Only the multidynamic forms created the second trailing fields; for the other strategies
		// both values stay null.
		if( stategyType == DynamicOrdersPanel.HELP_MULTIDYNAMIC_AND_STOP_BUY || stategyType == DynamicOrdersPanel.HELP_MULTIDYNAMIC_AND_STOP_SELL ){
			din1stop2priceField.check();
			 trail2Prc = din1stop2priceField.getNumber();
			din1ticks2Field.check();
			 trail2Ticks = din1ticks2Field.getNumber();
		}
		
		boolean forced = checkBox1.isSelected();
		DynamicOrderDataHelper helper = new DynamicOrderDataHelper(application, anag);
		return helper.getOrderTreeNodes(stategyType, qty, stopTrigPrc, trail1Prc, trail1Ticks, trail2Prc ,trail2Ticks, forced);
	}
	
	/**
	 * Reads the close-with-stop fields of one side, choosing each slot by index, and passes them
	 * to the helper with the strategy type.
	 */
	protected OrderTreeNode[] getOrderCloseDynamicStopParam(int stategyType, int index) throws ApplicationException  {
		Number qty = null;
		RoundNumberField qtyField = index == 1 ? ord1quantityField : ord2quantityField;
		qtyField.check();
		qty =  qtyField.getNumber();
		
		Number triggerPrc = null;
		RoundNumberField p1Field = index == 1 ? stop1priceField : stop2priceField;
		p1Field.check();
		triggerPrc = p1Field.getNumber();
		
		Number stopTrigPrc = null;
		// Closing stop built with index+2: stop3 for side 1 and stop4 for side 2.
		RoundNumberField p2Field = index == 1 ? stop3priceField : stop4priceField;
		p2Field.check();
		stopTrigPrc = p2Field.getNumber();
			
		Number trail1Prc = null;
		RoundNumberField p3Field = index == 1 ? din1stop1priceField : din2stop1priceField;
		p3Field.check();
		trail1Prc = p3Field.getNumber();
		
		Number trail1Ticks = null;
		RoundNumberField t1Field = index == 1 ? din1ticks1Field : din2ticks1Field;
		t1Field.check();
		trail1Ticks = t1Field.getNumber();
		
		Number trail2Prc = null;
		Number trail2Ticks = null;
		// Second trailing values are read only for the multidynamic close constants, because only
		// those forms created these fields.
		if( stategyType == DynamicOrdersPanel.HELP_ORDER_COL_MULTIDYNAMIC_AND_STOP_BUY || stategyType == DynamicOrdersPanel.HELP_ORDER_COL_MULTIDYNAMIC_AND_STOP_SELL ){
			RoundNumberField p4Field = index == 1 ? din1stop2priceField : din2stop2priceField;
			p4Field.check();
			 trail2Prc = p4Field.getNumber();
			 RoundNumberField t2Field =  index == 1 ? din1ticks2Field : din2ticks2Field;
			 t2Field.check();
			 trail2Ticks = t2Field.getNumber();
		}
		
		boolean forced = index == 1 ? checkBox1.isSelected() : checkBox2.isSelected();
		DynamicOrderDataHelper helper = new DynamicOrderDataHelper(application, anag);
		// This overload of getOrderTreeNodes also receives Integer 0 and the opening trigger price
		// ahead of the closing stop price.
		return helper.getOrderTreeNodes(stategyType, qty, Integer.valueOf(0), triggerPrc, stopTrigPrc, trail1Prc, trail1Ticks,trail2Prc ,trail2Ticks, forced);
	}
	
	
	/**
	 * Read by the caller after the modal dialog returns; null means no nodes were produced.
	 */
	public OrderTreeNode[] getResult() {
		return results;
	}
    
}
