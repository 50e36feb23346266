package it.milevo.app.redux.application.panel;

import it.milevo.app.redux.application.Application;
import it.milevo.app.redux.application.SearchTabsWindow;
import it.milevo.app.redux.application.action.DetachInternalWindowAction;
import it.milevo.app.redux.application.bean.StockTrading;
import it.milevo.app.redux.awt.GraphicUtil;
import it.milevo.app.redux.awt.RoundComboBox;
import it.milevo.app.redux.awt.RoundNumberField;
import it.milevo.app.redux.awt.RoundNumberFieldSpecialized;
import it.milevo.app.redux.awt.RoundTextField;
import it.milevo.app.redux.awt.SpinNumberField;
import it.milevo.app.redux.awt.tree.DynamicTree;
import it.milevo.app.redux.awt.tree.OrderTreeNode;
import it.milevo.app.redux.awt.tree.TreeCellRendererDelegator;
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
import java.awt.event.FocusListener;
import java.awt.event.MouseListener;
import java.text.DecimalFormat;
import java.util.Vector;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class ConditionalOrdersPanel extends ExtractPanel {

	// simboli utilizzati per differenziare gli ordini
	protected int ORDER_TYPE = 0;
	protected String ORDER_NAME = "ORDER";
	protected String STOP_LOSS_PREFIX = "Stop loss";
	protected String ORDER_PREFIX = "ORDER";
	protected String MODIFY_ACTION_NAME = "modify";
	
	// colori utilizzati
	protected Color bgColor;
	protected Color bgColor1;
	protected Color bgColor2;
	protected Color compFgColor;
	protected Color fgColor;
	
	// font utilizzati
	protected Font df;
	protected Font bold;

	// pannelli
	protected JPanel conditionalPanel;	
	protected JPanel panel4;
	
	// label
	protected JLabel lblIf1;
	protected JLabel orderTypeLbl;
		
	// riferimento all'applicazione
	protected Application application;
	
	// riferimento all'albero dinamico
	protected DynamicTree dynamicTree;
	
	// pannello per l'inserimento di un ordine
	protected JPanel orderEntryPanel;
	protected JPanel orderMiddlePanel;
	protected JPanel panel3Order;
	
	// dati relativi al titolo di riferimento
	protected DataI anag;
	protected Number lastPrice;
	protected StockTrading stockTrading;	
	
	// parametri relativi agli ordini
	protected Vector condOrderParam;

	// informazioni utilizzate per la modifica di un nodo
	protected OrderTreeNode modifyOrderNode;

	protected RoundComboBox conditionalCombo;
	protected RoundNumberField conditionPrcField;
	protected SpinNumberField snfConditionPrc;	
	protected RoundTextField conditionItem; 
	protected RoundComboBox signCombo;
	protected RoundNumberFieldSpecialized quantityField;
	protected SpinNumberField snfQuantity;
	protected RoundComboBox quantityCombo;
	protected RoundNumberField priceField;
	protected SpinNumberField snfPrice;	
	protected RoundComboBox priceCombo;

	// aggiustatore del prezzo dinamico
	protected DynamicTickDecoder priceTickDecoder;	
		
	// bottoni del pannello
	protected JButton orderAddBtn;
	protected JButton cancelBtn;
	protected JButton lenteBtn;
	
	protected JLabel line;
	
	protected DecimalFormat decimalFormat;

	// listener del componente
	protected FocusListener focusListener;
	protected ActionListener comboListener;
    protected MouseListener mouseListener;
    
    // renderer dei nodi
    protected TreeCellRendererDelegator rendererDelegator; 

	// valori utilizzati nella combo
	protected String buyStr;
	protected String sellStr;

/**
 * Crea il pannello per l'inserimento di un nuovo ordine
 */	
protected JPanel createOrderPanel(OrderTreeNode modifyNode){

    // memorizza l'ordine di partenza
	modifyOrderNode = modifyNode;  
	
	orderEntryPanel = GraphicUtil.createPanelWithInsets(new Insets(0,0,0,0));
	orderEntryPanel.setBackground(bgColor1);

	orderEntryPanel.setLayout(new BorderLayout(0,2)); 
    
	conditionalCombo = new RoundComboBox(new String[] {"none "},bgColor);
	conditionalCombo.setForeground(compFgColor);
	conditionalCombo.setFont(df);
	conditionalCombo.setName(ORDER_PREFIX);
	// Clears the constructor's item and re-adds "none " so it always sits at index 0. Each
	// condOrderParam entry i then sits at index i+1, shown by its "LBL_OE_" resource or its raw
	// value.
	conditionalCombo.removeAllItems();
	conditionalCombo.addItem("none ");
	for(int i=0;(condOrderParam!=null && i<condOrderParam.size());++i){
		String desc = application.getResourceString("LBL_OE_"+(String)this.condOrderParam.elementAt(i));
		conditionalCombo.addItem(desc != null?desc:this.condOrderParam.elementAt(i));
	}
	conditionalCombo.addActionListener(comboListener);	
	// The width is taken after all items are added, so it fits the longest one. The height is
	// fixed at 17 like the other fields.
	conditionalCombo.setPreferredSize(
			new Dimension(conditionalCombo.getPreferredSize().width+3,17)
	); 
	
	conditionPrcField= new RoundNumberField(decimalFormat,6,"0123456789.,",bgColor, false);
	conditionPrcField.setAllowEmpty(true);
	conditionPrcField.setInvalidColor(Color.lightGray);			
	conditionPrcField.setMinimumNumber(new Integer(0));
	conditionPrcField.setForeground(compFgColor);
	conditionPrcField.setFont(df);
	conditionPrcField.setName(ORDER_PREFIX);
	conditionPrcField.setPreferredSize(new Dimension(conditionPrcField.getPreferredSize().width,17));
	// predispone i dati per la modifica dell'ordine
	if(modifyNode!=null){		
		if(modifyNode.getTrigerParam()!=null){
			// Selects the raw trigger parameter. The items are the translated descriptions, except
			// where no resource was found.
			conditionalCombo.setSelectedItem(modifyNode.getTrigerParam());		
		}
		if(modifyNode.getTrigerPrice()!=null){
		    conditionPrcField.setNumber(modifyNode.getTrigerPrice());
		}
		
	}
	else if(lastPrice!=null && modifyNode==null){
        conditionPrcField.setNumber(lastPrice);
	}	
	conditionPrcField.addFocusListener(focusListener);
	// The step is 1 unless anag is present. In that case field 9 of anag is used for both the
	// condition price and the limit price.
	Number increment = new Integer(1);
	if(anag!=null){
		increment = (Number)anag.getFieldValue(9);
	}
	
	snfConditionPrc = new SpinNumberField(conditionPrcField,increment,priceTickDecoder,Color.lightGray,4,bgColor);
	snfConditionPrc.addMouseListener(mouseListener,ORDER_PREFIX);
    // Created only once and reused on later calls, so the search action is never added twice.
    if(lenteBtn==null){
		lenteBtn = new JButton(application.getImage("lenteSmall"));
		
		lenteBtn.setMargin(new Insets(0,0,0,0));
		lenteBtn.setBorder(BorderFactory.createEmptyBorder());
		lenteBtn.setBackground(bgColor);   
		// azione per la ricerca dei titoli
		DetachInternalWindowAction searchAction = new DetachInternalWindowAction(
				"cerca",
				application, 
				SearchTabsWindow.class,
				new Class[]{Application.class});
		// These arguments must match the constructor signature given above (one Application).
		searchAction.setConstructorParameters(new Object[]{application});
		lenteBtn.addActionListener(searchAction);
	}	
	conditionItem = new RoundTextField(6,bgColor);
	conditionItem.setName(ORDER_PREFIX);
	// A symbol stored on the edited order takes priority over field 1 of anag.
	if(modifyNode!=null && modifyNode.getTrigerSymbol()!=null){
		conditionItem.setText(modifyNode.getTrigerSymbol());
	}
	else if(anag!=null){
		conditionItem.setText((String)anag.getFieldValue(1));
	}	
	
	conditionItem.setForeground(compFgColor);
	conditionItem.setFont(df);	
	conditionItem.setPreferredSize(new Dimension(conditionItem.getPreferredSize().width,17));
	conditionItem.addFocusListener(focusListener);
	
	lblIf1 = new JLabel (application.getResourceString("CONDITION_LABEL")+": ");
	lblIf1.setForeground(fgColor);
	lblIf1.setFont(df);
	
    conditionalPanel = GraphicUtil.createPanelWithInsets(new Insets(3,0,3,3)); 
	conditionalPanel.setBackground(bgColor);
    GridBagLayout gbl = new GridBagLayout();
    GridBagConstraints gbc = new GridBagConstraints();
    conditionalPanel.setLayout(gbl);    
    gbc.insets = new Insets(3,0,3,5);
    gbc.fill = GridBagConstraints.NONE;           
    gbc.weightx = 0.0;    
    gbc.anchor = GridBagConstraints.WEST;	
	GraphicUtil.gblAdd(conditionalPanel, lblIf1, gbc, 0, 0, 1, 1);
	gbc.insets = new Insets(3, 0, 3, 1);	
    GraphicUtil.gblAdd(conditionalPanel, conditionItem, gbc, 1, 0, 1, 1);
	gbc.insets = new Insets(3, 0, 3, 10);
    GraphicUtil.gblAdd(conditionalPanel, lenteBtn, gbc, 2, 0, 1, 1);
    GraphicUtil.gblAdd(conditionalPanel, conditionalCombo, gbc, 3, 0, 1, 1);
    GraphicUtil.gblAdd(conditionalPanel, snfConditionPrc, gbc, 4, 0, 1, 1);

	// The separator is built once and reused across calls.
	if(line==null){
		line = new JLabel("");
		line.setBackground(new Color(70, 70, 70));
		ImageIcon image = application.getImage("horizontalLine");
		line.setBorder(BorderFactory.createMatteBorder(0, 0, 2, 0, image));
	}
	
	int comboIndex = 0;
	if(modifyNode!=null){
		// When editing an order, getSign() must not be null. Only sellStr, in any case, selects
		// index 1; every other value falls back to buy.
		comboIndex = modifyNode.getSign().equalsIgnoreCase(sellStr)?1:0;
	}				
	// The items are HTML strings, so they never equal buyStr or sellStr. The side is set and read
	// by index: 0 is buy, 1 is sell.
	String buy = "<html><font size=-2 face=arial color=#CC3300><b>"+buyStr+"</b></font>";
	String sell = "<html><font size=-2 face=arial color=#009900><b>"+sellStr+"</b></font>";
	// aggiunta combo
	signCombo = new RoundComboBox(new Object[] {buy,sell},bgColor);
	signCombo.setFont(df);
	signCombo.setPreferredSize(
			new Dimension(signCombo.getPreferredSize().width+3,17)
	);
	// The listener is registered before the first selection. The initial setSelectedIndex can then
	// refill both fillSLConditionalCombo and fillTPConditionalCombo lists and the order label, as
	// a user change would.
	signCombo.addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent e) {
			fillSLConditionalCombo();
			fillTPConditionalCombo();
			createOrderLabel();
		}
	});
	signCombo.setSelectedIndex(comboIndex);			
	
	quantityField= new RoundNumberFieldSpecialized(application.getDecimal2digitFormat(),6,null,"1234567890,.",
			new NumberTransformer('p','b','a',false,false,false,true),bgColor, false);
	quantityField.setName(ORDER_PREFIX+application.getResourceString("LONG_QTA_LABEL"));
	// Quantity cannot be empty and has a lower bound of 0, with setAllowMinimumNumber(false).
	quantityField.setMinimumNumber(new Double(0));
	quantityField.setAllowMinimumNumber(false);				
	quantityField.setAllowEmpty(false);
	// The placeholder remains only when neither an edited quantity nor an anag default is set
	// below.
	quantityField.setText(application.getResourceString("LOWER_QTA_LABEL"));
	
	// predispone i dati per la modifica dell'ordine
	if(modifyNode!=null && modifyNode.getQuantity()!=null){
		quantityField.setNumber(modifyNode.getQuantity());
		// The quantity of an order with more than one child node cannot be changed from here.
		if(modifyNode.getChildCount()>1 ){
			quantityField.setEnabled(false);
		}			
	}
	else if(anag!=null){
		quantityField.setNumber(application.getUserSetup().getDefultQuantityFromAnag(anag));
	}
	quantityField.setForeground(compFgColor);
	quantityField.setFont(df);
	quantityField.setPreferredSize(new Dimension(quantityField.getPreferredSize().width,17));
	quantityField.addFocusListener(focusListener);
	// The quantity step is 1 without anag; otherwise it comes from the user setup for this anag.
	increment = new Integer(1);			
	if(anag!=null){
		increment = application.getUserSetup().getAddedQuantityFromAnag(anag);		
	}	
	snfQuantity = new SpinNumberField(quantityField,increment,Color.lightGray,4,bgColor);
	snfQuantity.addMouseListener(mouseListener,ORDER_PREFIX);
	
	quantityCombo = new RoundComboBox(new String[] {""},bgColor);

	quantityCombo.setFont(df);
	quantityCombo.setForeground(compFgColor);
	quantityCombo.setName(STOP_LOSS_PREFIX);
	

	if(stockTrading!=null){
		String[] items = stockTrading.getNoVisQuantityParameters();
		for(int i=0;(items!=null && i<items.length);++i){
			String desc = application.getResourceString(items[i]);
			quantityCombo.addItem(desc != null?desc:items[i]);
		}
	}
	else{
		quantityCombo.removeAllItems();
		quantityCombo.addItem("none ");
	}
	quantityCombo.setPreferredSize(
			new Dimension(quantityCombo.getPreferredSize().width+3,17)
	);
	// Keeps the combo from being left with no selectable item.
	if(quantityCombo.getItemCount()==0){
		quantityCombo.addItem("none ");
	}
	
	if(modifyNode!=null && modifyNode.getQuantityParam()!=null){
		quantityCombo.setSelectedItem(modifyNode.getQuantityParam());
	}
	quantityCombo.addActionListener(comboListener);
	priceField = new RoundNumberField(decimalFormat,6,"1234567890,.",bgColor, false);
	priceField.setName(ORDER_PREFIX+application.getResourceString("LONG_PZO_LABEL"));
	// Empty is allowed because choosing price positions 0 or 2 clears this field.
	priceField.setAllowEmpty(true);
	priceField.setForeground(compFgColor);
	priceField.setFont(df);
	priceField.setText(application.getResourceString("LOWER_PZO_LABEL"));
	priceField.setPreferredSize(new Dimension(priceField.getPreferredSize().width,17));
	// predispone i dati per la modifica dell'ordine
	if(modifyNode!=null && modifyNode.getPrice()!=null){
		priceField.setNumber(modifyNode.getPrice());
	}
	else if(lastPrice!=null && modifyNode==null){
        priceField.setNumber(lastPrice);
	}	
	
	increment = new Integer(1);
	if(anag!=null){
		increment = (Number)anag.getFieldValue(9);
	}
	priceField.addFocusListener(focusListener);
	
	snfPrice = new SpinNumberField(priceField,increment,priceTickDecoder,Color.lightGray,4,bgColor);
	snfPrice.addMouseListener(mouseListener,ORDER_PREFIX);
	
	String[] items = null;
	if(stockTrading!=null){
		items = stockTrading.getPriceParameters();
	}
	priceCombo = new RoundComboBox(bgColor);
	for(int i=0;(items!=null && i<items.length);++i){
		String desc = application.getResourceString(items[i]);
		priceCombo.addItem(desc != null?desc:items[i]);
	}
	if(priceCombo.getItemCount()==0){
		priceCombo.addItem("none ");
	}
	priceCombo.setForeground(compFgColor);
	priceCombo.setFont(df);
	priceCombo.setPreferredSize(
			new Dimension(priceCombo.getPreferredSize().width+3,17)
	);	
	priceCombo.setName(ORDER_PREFIX);
	priceCombo.addActionListener(comboListener);
	priceCombo.addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent e) {
			// Positions 0 and 2 of the price combo blank the price. Any other choice puts the
			// price placeholder back if the field is empty. This depends on the order returned by
			// getPriceParameters.
			if( priceCombo.getSelectedIndex()==0 || priceCombo.getSelectedIndex()==2){
				priceField.setText("");
			}
			else{
				if(priceField.getText()==null || priceField.getText().trim().length()==0){
					priceField.setText(application.getResourceString("LOWER_PZO_LABEL"));
				}
			}
		}
	});

	
	if(modifyNode!=null && modifyNode.getPriceParam()!=null){
		// The combo holds translated descriptions, so the stored parameter is translated before
		// selecting it. The raw parameter is used when no resource exists, matching how the items
		// were added.
		String desc = application.getResourceString(modifyNode.getPriceParam()); 
		desc = (desc!=null)?desc:modifyNode.getPriceParam();
		priceCombo.setSelectedItem(desc);
	}
	else{
		// New orders default to the item shown for the "LDP" resource.
		priceCombo.setSelectedItem(application.getResourceString("LDP"));	
	}

	if(cancelBtn==null){
		createCancelButton();
	}	

	if(orderAddBtn==null){
		orderAddBtn = new JButton(application.getImage("pulsFrecce"));
		orderAddBtn.setMargin(new Insets(0,0,0,0));
		orderAddBtn.setBorder(BorderFactory.createEmptyBorder());
		orderAddBtn.setForeground(fgColor);
		orderAddBtn.setOpaque(false);
		orderAddBtn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The button's name picks the path. With MODIFY_ACTION_NAME the stored node is
				// modified, and the form is cleared only when checkModifyOrderParam returns a
				// node. Otherwise it is cleared whenever checkNodeInsert passes, even if no node
				// was built.
				if(orderAddBtn.getName()!=null 
						&& orderAddBtn.getName().equals(MODIFY_ACTION_NAME)){
					OrderTreeNode node = checkModifyOrderParam(modifyOrderNode);
					if(node!=null){
						dynamicTree.modifyNode(node);				
						clearModify();			
					}
				}
				else{
					if(checkNodeInsert(ORDER_TYPE)){
						OrderTreeNode node = checkOrderParam(rendererDelegator.ORDER_NAME,ORDER_TYPE);
						if(node!=null){
							dynamicTree.addOrderNode(node);						
						}
					
						clearModify();
					}					
				}				
			}
		}); 					
	}
	
	orderMiddlePanel = GraphicUtil.createPanelWithInsets(new Insets(2,0,0,0));
	orderMiddlePanel.setBackground(bgColor);
    gbl = new GridBagLayout();
    gbc = new GridBagConstraints();
    orderMiddlePanel.setLayout(gbl);    
    gbc.insets = new Insets(3,0,3,3);
    gbc.fill = GridBagConstraints.NONE;           
    gbc.weightx = 1.0;    
    gbc.anchor = GridBagConstraints.WEST;	

    gbc.insets = new Insets(3,3,3,5);
    GraphicUtil.gblAdd(orderMiddlePanel, signCombo, gbc, 0, 0, 1, 1);
    gbc.insets = new Insets(3,0,3,5);
    GraphicUtil.gblAdd(orderMiddlePanel, snfQuantity, gbc, 1, 0, 1, 1);
    GraphicUtil.gblAdd(orderMiddlePanel, quantityCombo, gbc, 2, 0, 1, 1);
    GraphicUtil.gblAdd(orderMiddlePanel, snfPrice, gbc, 3, 0, 1, 1);
    GraphicUtil.gblAdd(orderMiddlePanel, priceCombo, gbc, 4, 0, 1, 1);
    gbc.insets = new Insets(3,3,3,5);
    // The order label spans the five columns of the first row. The add button sits in the sixth
    // column, on the same row as the label.
    GraphicUtil.gblAdd(orderMiddlePanel, createOrderLabel(), gbc, 0, 1, 5, 1);
    gbc.insets = new Insets(3,0,3,5);         
    GraphicUtil.gblAdd(orderMiddlePanel, orderAddBtn, gbc, 5, 1, 1, 1);             

	panel3Order = GraphicUtil.createPanelWithInsets(new Insets(1,1,1,1));
	panel3Order.setLayout(new BorderLayout(0,2));
    panel3Order.setBackground(bgColor);
	panel3Order.add(BorderLayout.NORTH,conditionalPanel);
	panel3Order.add(BorderLayout.CENTER,line);
	panel3Order.add(BorderLayout.SOUTH,orderMiddlePanel);
	panel3Order.setBorder(BorderFactory.createLineBorder(fgColor,1));		
	
	panel4 = GraphicUtil.createPanelWithInsets(new Insets(2,2,2,2));
    
    // label orders and icon        
    panel4.setLayout(new BorderLayout(0,2));
    panel4.setBackground(bgColor1);
    String labelString = rendererDelegator.ORDER_NAME; 
	ImageIcon labelImage = application.getImage("ordine");
	
	orderTypeLbl = new JLabel(labelString);
	orderTypeLbl.setFont(bold);
	orderTypeLbl.setIcon(labelImage);	
	orderTypeLbl.setForeground(fgColor);
	 
    panel4.add(BorderLayout.NORTH,orderTypeLbl);
    panel4.add(BorderLayout.CENTER,panel3Order);
    panel4.setBackground(bgColor1);
	
	orderEntryPanel.add(BorderLayout.NORTH,panel4);
	// An empty filler takes the CENTER area, so panel4 keeps its preferred height at the top.
	orderEntryPanel.add(BorderLayout.CENTER,new JLabel());
	// Outer 7-pixel bottom band in bgColor2, with a 2-pixel grey line inside it, separating this
	// entry panel from what follows.
	orderEntryPanel.setBorder(
			BorderFactory.createCompoundBorder(
					BorderFactory.createMatteBorder(0, 0, 7, 0, bgColor2),
					BorderFactory.createMatteBorder(0, 0, 2, 0, new Color(200,200,200))
		 )
	);
	return orderEntryPanel;

}

}
