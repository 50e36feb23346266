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

/**
 * This panel builds the take-profit part of a conditional order: a condition row (item, condition,
 * trigger price) above an order row (sign, quantity, price).
 */
public class ConditionalOrdersPanel extends ExtractPanel{
	protected int TAKE_PROFIT_TYPE=1;
	protected String TAKE_PROFIT_NAME="TAKE PROFIT";
	protected String TAKE_PROFIT_PREFIX="Take profit";
	protected String MODIFY_ACTION_NAME="modify";
	protected Color bgColor1;
	protected Color bgColor2;
	protected Color compFgColor;
	protected Color fgColor;
	protected Font df;
	protected JPanel orderPanelTp;
	protected JPanel conditionalPanelTp;
	protected JLabel lblIf3;
	protected Application application;
	protected DynamicTree dynamicTree;
	protected JPanel tpChildPanel;
	protected JPanel panel3Tp;
	protected DataI anag;
	protected Number lastPrice;
	protected StockTrading stockTrading;
	protected Vector actualTPConditions;
	protected Vector condMinParam;
	protected Vector condMaxParam;
	protected OrderTreeNode modifyOrderNode;
	protected RoundComboBox signCombo;
	protected RoundNumberFieldSpecialized quantityField;
	protected DynamicTickDecoder priceTickDecoder;
	protected RoundComboBox tpConditionalCombo;
	protected RoundNumberField tpConditionPrcField;
	protected SpinNumberField tpSnfConditionPrc;
	protected RoundTextField tpConditionItem;
	protected RoundNumberFieldSpecialized tpQuantityField;
	protected SpinNumberField tpSnfQuantity;
	protected RoundComboBox tpQuantityCombo;
	protected RoundNumberField tpPriceField;
	protected SpinNumberField tpSnfPrice;
	protected RoundComboBox tpPriceCombo;
	protected JLabel tpSign;
	protected JButton tpAddBtn;
	protected JButton cancelBtn;
	protected JButton lenteBtn1;
	protected JLabel line1;
	protected DecimalFormat decimalFormat;
	protected FocusListener focusListener;
	protected ActionListener comboListener;
	protected MouseListener mouseListener;
	protected TreeCellRendererDelegator rendererDelegator;
	
	protected String buyStr;
	protected String sellStr;
	
	/**
	 * Builds the take-profit panel. A non-null modifyNode supplies the prefilled values; otherwise
	 * they come from lastPrice, anag and the main order fields. Each call returns new panels and
	 * fields, but the buttons and line1 are kept.
	 */
	protected JPanel createTPOrderChildPanel(OrderTreeNode modifyNode){
		modifyOrderNode=modifyNode;
		
		/***
		 * comboNode 
		 */
		//Campi per la combo della condizione
		fillTPConditionalCombo();
		if(modifyNode!=null&&modifyNode.getTrigerParam()!=null){
			//Viene settata la condizione del nodo da modificare
			tpConditionalCombo.setSelectedItem(modifyNode.getTrigerParam());
		}
		
		//Campo per il limite della condizione
		tpConditionPrcField=new RoundNumberField(decimalFormat,6,"0123456789.,",this.bgColor1,false);
		tpConditionPrcField.setAllowEmpty(true);
		tpConditionPrcField.setInvalidColor(Color.lightGray);
		tpConditionPrcField.setMinimumNumber(new Integer(0));
		tpConditionPrcField.setForeground(compFgColor);
		tpConditionPrcField.setFont(df);
		tpConditionPrcField.setName(TAKE_PROFIT_PREFIX);
		tpConditionPrcField.setPreferredSize(new Dimension(tpConditionPrcField.getPreferredSize().width, 17));
		// A node being modified keeps its own trigger price, and lastPrice prefills only a new
		// order. A modified node without a trigger price therefore leaves the field empty, which
		// setAllowEmpty(true) accepts.
		if(modifyNode!=null&&modifyNode.getTrigerPrice()!=null){
			//	Viene settato il prezzo novisualizzato nel nodo da modificare
			tpConditionPrcField.setNumber(modifyNode.getTrigerPrice());
		} else if(lastPrice!=null&&modifyNode==null){
			//	Viene settato l' ultimo prezzo della caption nel campo
			tpConditionPrcField.setNumber(lastPrice);
		}
		tpConditionPrcField.addFocusListener(focusListener);
		
		//	Snf per la condizione
		Number increment=new Integer(1);
		if(anag!=null){
			// Without anag the spin step stays at 1.
			increment=(Number)anag.getFieldValue(9);
		}
		tpSnfConditionPrc=new SpinNumberField(tpConditionPrcField,increment,priceTickDecoder,Color.lightGray,4,this.bgColor1);
		tpSnfConditionPrc.addMouseListener(mouseListener, TAKE_PROFIT_PREFIX);
		
		//	Lente di ricerca
		if(lenteBtn1==null){
			lenteBtn1=new JButton(application.getImage("lenteSmall"));
			lenteBtn1.setMargin(new java.awt.Insets(0,0,0,0));
			lenteBtn1.setBorder(BorderFactory.createEmptyBorder());
			lenteBtn1.setBackground(bgColor1);
			DetachInternalWindowAction detachAction=new DetachInternalWindowAction("cerca",application,SearchTabsWindow.class,new Class[]{Application.class});
			detachAction.setConstructorParameters(new Object[]{application});
			lenteBtn1.addActionListener(detachAction);
		}
		//	Campo di testo per l' item della condizione
		tpConditionItem=new RoundTextField(6,this.bgColor1);
		tpConditionItem.setForeground(compFgColor);
		tpConditionItem.setFont(df);
		tpConditionItem.setName(TAKE_PROFIT_PREFIX);
		tpConditionItem.setPreferredSize(new Dimension(tpConditionItem.getPreferredSize().width, 17));
		if(modifyNode!=null&&modifyNode.getTrigerSymbol()!=null){
			// Viene rieseguito il set del nome del titolo precedentemente impostato
			tpConditionItem.setText(modifyNode.getTrigerSymbol());
		} 
		else if(anag!=null){
			// Without a symbol from a modified node, the item defaults to field 1 of anag.
			tpConditionItem.setText((String)anag.getFieldValue(1));
		} 
		tpConditionItem.addActionListener(comboListener);
//		Panel che raccoglie i componenti della condizione
		lblIf3=new JLabel(application.getResourceString("CONDITION_LABEL")+": ");
		lblIf3.setForeground(fgColor);
		lblIf3.setFont(df);
		conditionalPanelTp=GraphicUtil.createPanelWithInsets(new Insets(3,3,3,3));
		conditionalPanelTp.setBackground(bgColor1);
		GridBagLayout gbl=new GridBagLayout();
		GridBagConstraints gbc=new GridBagConstraints();
		conditionalPanelTp.setLayout(gbl);
		gbc.insets=new java.awt.Insets(3,0,3,5);
		gbc.fill = GridBagConstraints.NONE;
		gbc.weightx=0.0;
		gbc.anchor=GridBagConstraints.WEST;
		GraphicUtil.gblAdd(conditionalPanelTp,lblIf3,gbc,0,0,1,1);
		gbc.insets=new java.awt.Insets(3,0,3,1);
		GraphicUtil.gblAdd(conditionalPanelTp,tpConditionItem,gbc,1,0,1,1);
		gbc.insets=new java.awt.Insets(3,0,3,10);
		GraphicUtil.gblAdd(conditionalPanelTp,lenteBtn1,gbc,2,0,1,1);
		GraphicUtil.gblAdd(conditionalPanelTp,tpConditionalCombo,gbc,3,0,1,1);
		GraphicUtil.gblAdd(conditionalPanelTp,tpSnfConditionPrc,gbc,4,0,1,1);

		/**
		 * orderNOde
		 */
		// Linea di divisione
		if(line1==null){
			line1=new JLabel("");
			line1.setBackground(bgColor2);
			ImageIcon image=application.getImage("horizontalLine");
			line1.setBorder(BorderFactory.createMatteBorder(0,0,2,0,image));
		}
		//	Campi dell' ordine
		// 		quantita
		tpQuantityField=new RoundNumberFieldSpecialized(application.getDecimal4digitFormat(),6,null,"1234567890,.",new NumberTransformer('p','b','a',false,false,false,true),this.bgColor1,false);
		tpQuantityField.setName(application.getResourceString("LONG_QTA_LABEL"));
		tpQuantityField.setMinimumNumber(new Double(0));
		tpQuantityField.setAllowMinimumNumber(false);
		tpQuantityField.setAllowEmpty(false);
		tpQuantityField.setForeground(compFgColor);
		tpQuantityField.setFont(df);
		tpQuantityField.setPreferredSize(new Dimension(tpQuantityField.getPreferredSize().width, 17));
		// Viene ereditato il valore precedentemente inserito nell'altro orderNode
		increment=new Integer(1);
		// The quantity is copied as text from quantityField, so both orders match. In that case
		// the spin step stays 1, and the added quantity from anag is used only when quantityField
		// is null.
		if(quantityField!=null){
			tpQuantityField.setText(quantityField.getText());
		} else if(anag!=null){
			tpQuantityField.setNumber(application.getUserSetup().getDefultQuantityFromAnag(anag));
			increment=application.getUserSetup().getAddedQuantityFromAnag(anag);
		}
		tpQuantityField.addFocusListener(focusListener);
		tpSnfQuantity=new SpinNumberField(tpQuantityField,increment,Color.lightGray,4,this.bgColor1);
		tpSnfQuantity.addMouseListener(mouseListener, TAKE_PROFIT_PREFIX);
		//		Combo di selezione
		tpQuantityCombo=new RoundComboBox(new String[]{""},this.bgColor1);
		tpQuantityCombo.setFont(df);
		tpQuantityCombo.setForeground(compFgColor);
		tpQuantityCombo.setName(TAKE_PROFIT_PREFIX);
		String[] items =null;
		if(stockTrading!=null){
			items = stockTrading.getNoVisQuantityParameters();
			for(int i=0;items!=null&&i<items.length;i++){
				String desc=application.getResourceString(items[i]);
				tpQuantityCombo.addItem(desc!=null?desc:items[i]);
			}
		} else {
			tpQuantityCombo.removeAllItems();
			tpQuantityCombo.addItem("none ");
		}
		//	 Se l' ordine è in modify si seleziona la voce precedentemente scelta corretta
		if(modifyNode!=null&&modifyNode.getQuantityParam()!=null){
			// This uses the same translation-or-key fallback as the fill loop, so the text
			// selected matches an item that was added.
			String desc=application.getResourceString(modifyNode.getQuantityParam());
			desc=desc!=null?desc:modifyNode.getQuantityParam();
			tpQuantityCombo.setSelectedItem(desc);
		}
		tpQuantityCombo.addActionListener(comboListener);
		tpQuantityCombo.setPreferredSize(new Dimension(tpQuantityCombo.getPreferredSize().width+3, 17));
		//	 prezzo
		tpPriceField=new RoundNumberField(decimalFormat,6,"1234567890,.",this.bgColor1,false);
		tpPriceField.setName(TAKE_PROFIT_PREFIX+application.getResourceString("LONG_PZO_LABEL"));
		tpPriceField.setAllowEmpty(true);
		tpPriceField.setForeground(compFgColor);
		tpPriceField.setFont(df);
		tpPriceField.setPreferredSize(new Dimension(tpPriceField.getPreferredSize().width, 17));
		// The same rule applies as for the trigger price, but when neither value exists the field
		// shows the price placeholder text instead of staying empty.
		if(modifyNode!=null&&modifyNode.getPrice()!=null){
//			Viene settato il prezzo novisualizzato nel nodo da modificare
			tpPriceField.setNumber(modifyNode.getPrice());
		} else if(lastPrice!=null&&modifyNode==null){
//			Viene settato l' ultimo prezzo della caption nel campo
			tpPriceField.setNumber(lastPrice);
		} else {
			tpPriceField.setText(application.getResourceString("LOWER_PZO_LABEL"));
		}
		tpPriceField.addFocusListener(focusListener);
		
		increment=new Integer(1);
		if(anag!=null){
			increment=(Number)anag.getFieldValue(9);
		}
		tpSnfPrice=new SpinNumberField(tpPriceField,increment,priceTickDecoder,Color.lightGray,4,this.bgColor1);
		tpSnfPrice.addMouseListener(mouseListener, TAKE_PROFIT_PREFIX);
		//		Combo di selezione
		items=null;
		if(stockTrading!=null){
			items = stockTrading.getPriceParameters();
		} 
		tpPriceCombo=new RoundComboBox(this.bgColor1);
		tpPriceCombo.setForeground(compFgColor);
		tpPriceCombo.setFont(df);
		tpPriceCombo.setName(TAKE_PROFIT_PREFIX);
		for(int i=0;items!=null&&i<items.length;i++){
			String desc=application.getResourceString(items[i]);
			tpPriceCombo.addItem(desc!=null?desc:items[i]);	
		}
		//		 Se l' ordine è in modify si seleziona la voce precedentemente scelta corretta
		if(modifyNode!=null&&modifyNode.getPriceParam()!=null){
			String desc=application.getResourceString(modifyNode.getPriceParam());
			desc=desc!=null?desc:modifyNode.getPriceParam();
			tpPriceCombo.setSelectedItem(desc);
		}
		else
			tpPriceCombo.setSelectedItem(application.getResourceString("LDP"));
		// "none " is added only after the selection attempts, and only when no price parameter was
		// added.
		if(tpPriceCombo.getItemCount()==0)
			tpPriceCombo.addItem("none ");
			
		tpPriceCombo.addActionListener(comboListener);
		// il listener rimuove l'eventuale valore nel campo prezzo se si seleziona una condizione che non lo prevede
		tpPriceCombo.addActionListener(new  ActionListener(){
			public void actionPerformed(ActionEvent e){
				if((tpPriceCombo.getSelectedIndex()==0
						||tpPriceCombo.getSelectedIndex()==2 ))
						tpPriceField.setText("");
					else
						if(tpPriceField.getText()==null || tpPriceField.getText().trim().length()==0)
							tpPriceField.setText(application.getResourceString("LOWER_PZO_LABEL"));
			}
		});
		tpPriceCombo.setPreferredSize(new Dimension(tpPriceCombo.getPreferredSize().width+3, 17));
		//	 Pulsante Cancel
		if(cancelBtn==null){
			createCancelButton();
		}
		//	 Pulsante Add
		if(tpAddBtn==null){
			tpAddBtn=new JButton(application.getImage("pulsFrecce"));
			tpAddBtn.setMargin(new java.awt.Insets(0,0,0,0));
			tpAddBtn.setBorder(BorderFactory.createEmptyBorder());
			tpAddBtn.setForeground(fgColor);
			tpAddBtn.setBackground(this.bgColor1);
			tpAddBtn.addActionListener(
					new ActionListener(){
						public void actionPerformed(ActionEvent e){
							// This reads the field modifyOrderNode, not the method argument,
							// because the button is built once and reused by later calls. In
							// modify mode the form is cleared only when checkModifyOrderParam
							// returns a node, so a rejected change stays editable. In add mode it
							// is cleared either way.
							if(tpAddBtn.getName()!=null&&tpAddBtn.getName().equals(MODIFY_ACTION_NAME)){
								//	Modifica un nodo
								OrderTreeNode node=checkModifyOrderParam(modifyOrderNode);
								if(node!=null){
									dynamicTree.modifyNode(node);
									clearModify();
								}
								
							} else {
								if(checkNodeInsert(TAKE_PROFIT_TYPE)){//aggiunge un nuovo nodo
									OrderTreeNode node=checkOrderParam(rendererDelegator.TAKE_PROFIT_NAME,TAKE_PROFIT_TYPE);
									if(node!=null){
										dynamicTree.addOrderNode(node);
									}
								}
								clearModify();
							}
						}
					}
				);
		}
		
		//		Panel che raccoglie i componenti dell' ordine
		orderPanelTp=GraphicUtil.createPanelWithInsets(new Insets(2,0,0,0));
		orderPanelTp.setBackground(this.bgColor1);
		gbl=new GridBagLayout();
		gbc=new GridBagConstraints();
		orderPanelTp.setLayout(gbl);
		gbc.insets=new java.awt.Insets(3,0,3,3);
		gbc.fill = GridBagConstraints.NONE;
		gbc.anchor=GridBagConstraints.CENTER;
		//			Campi sul segno dell'ordine
		//		Segno ordine
		
		gbc.insets=new java.awt.Insets(3,0,3,5);
		gbc.weightx=1.0;
		GraphicUtil.gblAdd(orderPanelTp,tpSign,gbc,0,0,1,1);
		
		gbc.weightx=0.0;
		GraphicUtil.gblAdd(orderPanelTp,tpSnfQuantity,gbc,1,0,1,1);
		
		
		GraphicUtil.gblAdd(orderPanelTp,tpQuantityCombo,gbc,2,0,1,1);
		
		GraphicUtil.gblAdd(orderPanelTp,tpSnfPrice,gbc,3,0,1,1);
		
		GraphicUtil.gblAdd(orderPanelTp,tpPriceCombo,gbc,4,0,1,1);
		//		 MemoRizza Ordine
		gbc.weightx=1.0;
		
		gbc.anchor=GridBagConstraints.WEST;
		gbc.insets=new java.awt.Insets(3,3,3,5);
		// The order label spans the five field columns of row 1, which leaves column 5 for the add
		// button.
		GraphicUtil.gblAdd(orderPanelTp,createTPLabel(),gbc,0,1,5,1);
		//		Pulsanti
		gbc.weightx=0.0;
		gbc.insets=new java.awt.Insets(3,0,3,5);
		
		GraphicUtil.gblAdd(orderPanelTp,tpAddBtn,gbc,5,1,1,1);
		
		//		Panel principale
		panel3Tp=GraphicUtil.createPanelWithInsets(new Insets(0,1,1,1));
		panel3Tp.setLayout(new BorderLayout(0,0));
		panel3Tp.add(BorderLayout.NORTH,conditionalPanelTp);
		panel3Tp.add(BorderLayout.CENTER,line1);
		panel3Tp.add(BorderLayout.SOUTH,orderPanelTp);
		panel3Tp.setBorder(BorderFactory.createMatteBorder(0,1,1,1,new Color(200,200,200)));
		panel3Tp.setBackground(this.bgColor2);
		
		//		Panel esterno con insets
		tpChildPanel=GraphicUtil.createPanelWithInsets(new Insets(0,4,4,4));
		tpChildPanel.setLayout(new BorderLayout(0,0));
		tpChildPanel.setBackground(this.bgColor2);
		tpChildPanel.add(BorderLayout.CENTER,panel3Tp);

		return tpChildPanel;
		
	}
	
	
	
	/**
	 * Rebuilds tpConditionalCombo for the current order sign and updates tpSign. signCombo must
	 * already exist.
	 */
	protected void fillTPConditionalCombo(){
		// Index 0 picks condMaxParam and the sell label. Every other index, including -1 when
		// nothing is selected, picks condMinParam and the buy label.
		int index=signCombo.getSelectedIndex();

		if(index==0)
			actualTPConditions=condMaxParam;
		else
			actualTPConditions=condMinParam;
		
		// On the first call conditionalPanelTp is still null, so createTPOrderChildPanel places
		// the combo at column 3. On later calls the old combo is swapped out of the same cell.
		if(conditionalPanelTp!=null)
			conditionalPanelTp.remove(tpConditionalCombo);
		tpConditionalCombo=new RoundComboBox(this.bgColor1);
		tpConditionalCombo.setForeground(compFgColor);
		tpConditionalCombo.setFont(df);
		tpConditionalCombo.setName(TAKE_PROFIT_PREFIX);
		tpConditionalCombo.addActionListener(
			new ActionListener(){
				public void actionPerformed(ActionEvent e){
					createTPLabel();
				}
			}
		);
		
		if(conditionalPanelTp!=null){
			GridBagConstraints gbc=new GridBagConstraints();
			gbc.insets=new java.awt.Insets(3,0,3,5);
			gbc.fill = GridBagConstraints.NONE;
			gbc.weightx=0.0;
			gbc.anchor=GridBagConstraints.WEST;
			GraphicUtil.gblAdd(conditionalPanelTp,tpConditionalCombo,gbc,3,0,1,1);
		}
		
		if(stockTrading!=null)
			for(int i=0;actualTPConditions!=null&&i<actualTPConditions.size();i++){
				// Condition keys are looked up with the "LBL_OE_" prefix. The raw key is shown
				// when no resource exists.
				String desc=application.getResourceString("LBL_OE_"+ (String)actualTPConditions.elementAt(i));
				tpConditionalCombo.addItem(desc!=null?desc:actualTPConditions.elementAt(i));	
			}
		else
			tpConditionalCombo.addItem("none ");	
		tpConditionalCombo.setPreferredSize(new Dimension(tpConditionalCombo.getPreferredSize().width+3, 17));
		// Reusing tpSign updates the label already laid out in orderPanelTp rather than making one
		// that is never added.
		if(tpSign==null)
			tpSign=new JLabel(index==0 ?"<html><font size=-2 face=arial color=#009900><b>"+sellStr+"</b></font>":"<html><font size=-2 face=arial color=#CC3300><b>"+buyStr+"</b></font>");
		else
			tpSign.setText(index==0 ?"<html><font size=-2 face=arial color=#009900><b>"+sellStr+"</b></font>":"<html><font size=-2 face=arial color=#CC3300><b>"+buyStr+"</b></font>");
	}

}
