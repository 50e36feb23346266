package it.milevo.app.redux.application.panel;

import it.milevo.app.redux.application.Application;
import it.milevo.app.redux.application.bean.StockTrading;
import it.milevo.app.redux.application.sharedobject.ApplicationException;
import it.milevo.app.redux.awt.GraphicUtil;
import it.milevo.app.redux.awt.NumberField;
import it.milevo.app.redux.awt.RoundComboBox;
import it.milevo.app.redux.awt.RoundDateField;
import it.milevo.app.redux.awt.RoundNumberField;
import it.milevo.app.redux.awt.RoundNumberFieldSpecialized;
import it.milevo.app.redux.awt.RoundTextField;
import it.milevo.app.redux.awt.tree.DynamicTree;
import it.milevo.app.redux.awt.tree.OrderTreeNode;
import it.milevo.app.redux.data.DataI;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;
import java.util.Vector;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeNode;

/**
 * Entry panel for a conditional order, with an optional stop loss and take profit placed as its
 * children in the order tree. The type constants are the order types stored on OrderTreeNode.
 */
public class ConditionalOrdersPanel extends ExtractPanel {

	// TYPE
	protected int ORDER_TYPE = 0;
	protected int TAKE_PROFIT_TYPE = 1;
	protected int STOP_LOSS_TYPE = 2;

	protected String ORDER_NAME = "ORDER";
	protected String TAKE_PROFIT_NAME = "TAKE PROFIT";
	protected String STOP_LOSS_NAME = "STOP LOSS";
	/**
	 * These prefixes are stripped from field names when a format error is shown, so they must
	 * match how the fields are named.
	 */
	protected String TAKE_PROFIT_PREFIX = "Take profit";
	protected String STOP_LOSS_PREFIX = "Stop loss";
	protected String ORDER_PREFIX = "ORDER";

	/**
	 * A button carrying this name is in modify mode rather than insert mode; clearModify restores
	 * the type names.
	 */
	protected String MODIFY_ACTION_NAME = "modify";

	protected Color	bgColor1;
	// colore
	protected Color compFgColor;
	protected Color fgColor;
	protected Color redColor = Color.decode("0xCC3300");
	
	protected Font df;

	protected JPanel conditionalPanelSl;

	protected Application application;

	protected DynamicTree dynamicTree;
	
	protected String stockInstrumentId;

	protected DataI anag;

	protected StockTrading stockTrading;

	//lista di condizioni
	protected Vector actualTPConditions ;
	/**
	 * These point at condMinParam, condMaxParam or the take profit list, and their order must
	 * match the matching combo's items.
	 */
	protected Vector actualSLConditions ;

	//lista di condizioni
	protected Vector condOrderParam;
	protected Vector condMinParam;
	protected Vector condMaxParam;

	// nodo in modifica
	protected OrderTreeNode modifyOrderNode;

	protected RoundDateField timeField;

	// ORDER
	protected RoundComboBox conditionalCombo;
	protected RoundNumberField conditionPrcField;
	protected RoundTextField conditionItem;
	protected RoundComboBox signCombo;

	protected RoundNumberFieldSpecialized quantityField;
	protected RoundComboBox quantityCombo;
	protected RoundNumberField priceField;
	protected RoundComboBox priceCombo;

	// STOP LOSS
	protected RoundComboBox slConditionalCombo;
	protected RoundNumberField slConditionPrcField;
	protected RoundTextField slConditionItem;

	protected RoundNumberFieldSpecialized slQuantityField;
	protected RoundComboBox slQuantityCombo;
	protected RoundNumberField slPriceField;
	protected RoundComboBox slPriceCombo;

	protected JLabel slSign;

	//TAKE PROFIT
	protected RoundComboBox tpConditionalCombo;
	protected RoundNumberField tpConditionPrcField;
	protected RoundTextField tpConditionItem;

	protected RoundNumberFieldSpecialized tpQuantityField;
	protected RoundComboBox tpQuantityCombo;
	protected RoundNumberField tpPriceField;
	protected RoundComboBox tpPriceCombo;

	// add
	protected JButton orderAddBtn;
	protected JButton slAddBtn;
	protected JButton tpAddBtn;

	// label
	protected JLabel orderLabel;
	protected JLabel slOrderLabel;
	protected JLabel tpOrderLabel;


	protected ModifyNodeAction modifyNodeAction;
	
	protected String buyStr;
	protected String sellStr;

	// popola la combo delle condizioni STOP LOSS
	protected void fillSLConditionalCombo() {
				
		// The stop loss condition list depends on the side. Index 1 uses condMaxParam; any other
		// index uses condMinParam. Call this again whenever signCombo changes.
		int index = signCombo.getSelectedIndex();
		if(index == 1)
			actualSLConditions = condMaxParam;
		else
			actualSLConditions = condMinParam;
		
		if(conditionalPanelSl != null)
			conditionalPanelSl.remove(slConditionalCombo);

		// The combo is rebuilt rather than refilled because its item list changes with the side.
		// The old instance was removed from the panel above, and the new one goes back into column
		// 3, row 0.
		slConditionalCombo = new RoundComboBox(bgColor1);
		slConditionalCombo.setForeground(compFgColor);
		slConditionalCombo.setFont(df);
		
		slConditionalCombo.setName(STOP_LOSS_NAME);
		
		slConditionalCombo.addActionListener(new ActionListener() {
		    public void actionPerformed(ActionEvent e) {
		    	createSLLabel();
		    }
		});

		if(conditionalPanelSl != null) {
			GridBagConstraints gbc = new GridBagConstraints();
			gbc.insets = new Insets(3,0,3,5);
			gbc.fill = GridBagConstraints.NONE;
			gbc.weightx = 0;
			gbc.anchor = GridBagConstraints.WEST;
			GraphicUtil.gblAdd(conditionalPanelSl, slConditionalCombo, gbc, 3, 0, 1, 1);
		}

		if(stockTrading != null)
		{			
			for(int i=0; actualSLConditions != null && i<actualSLConditions.size(); i++)
			{
				// Items are looked up as "LBL_OE_" plus the code. If there is no translation, the
				// raw code is shown, so combo positions still line up with actualSLConditions.
				String desc = application.getResourceString("LBL_OE_"+(String)actualSLConditions.elementAt(i));
				slConditionalCombo.addItem(desc != null ? desc:actualSLConditions.elementAt(i));
			}

		}
		else
			slConditionalCombo.addItem("none ");

		slConditionalCombo.setPreferredSize(new Dimension(slConditionalCombo.getPreferredSize().width+3,17));

		if(slSign == null)
			slSign = new JLabel(index == 0 ? "<html><font size=-2 face=arial color=#009900><b>"+sellStr+"</b></font>" : "<html><font size=-2 face=arial color=#CC3300><b>"+buyStr+"</b></font>");
		else
			slSign.setText(index == 0 ? "<html><font size=-2 face=arial color=#009900>"+sellStr+"</font>":"<html><font size=-2 face=arial color=#CC3300>"+buyStr+"</font>");
	}


	protected void modifyOrder(TreeNode node) 
	{
		// Resets all three buttons first, so only the branch chosen below is left in modify mode.
		clearModify();

		TreeNode parent = node.getParent();
		OrderTreeNode child = (OrderTreeNode)node;
		modifyOrderNode = child;
		if(node != null && parent != null)
		{
			// il padre è un ordine: il nodo è uno stop loss o un take profit
			if(parent instanceof OrderTreeNode) 
			{
				OrderTreeNode father = (OrderTreeNode)parent;
				// cerco il fratello
				OrderTreeNode brother = null;
				Enumeration e = father.children();
				while(e.hasMoreElements())
				{
					 OrderTreeNode temp = (OrderTreeNode)e.nextElement();
					 // non è una foglia e non è lo stesso tipo di nodo
					 if(!temp.isLeaf() && temp.getOrderType() != child.getOrderType())
					 	brother = temp;
				}				
				
				if(child.getOrderType() == STOP_LOSS_TYPE)
				{
					slAddBtn.setName(MODIFY_ACTION_NAME);
					slAddBtn.setForeground(redColor);
					slOrderLabel.setForeground(redColor);
					// The parent order's fields are filled as well, so the form shows the whole
					// hierarchy being modified.
					modifyHierarchy(STOP_LOSS_TYPE, father, child, null);
				}
				else
				{
					tpAddBtn.setName(MODIFY_ACTION_NAME);
					tpAddBtn.setForeground(redColor);
					tpOrderLabel.setForeground(redColor);
					modifyHierarchy(TAKE_PROFIT_TYPE, father, null, child);
				}
					
			}
			else
			{
				orderAddBtn.setName(MODIFY_ACTION_NAME);
				orderAddBtn.setForeground(redColor);
				orderLabel.setForeground(redColor);
				modifyHierarchy(ORDER_TYPE, child, null, null);
			}
		}
	}


	/**
	 * Fills the order fields from father and the stop loss or take profit fields from whichever
	 * one is non-null. A null trigger parameter or quantity parameter selects index 0.
	 */
	protected void modifyHierarchy(int mofifyType, OrderTreeNode father, OrderTreeNode sl, OrderTreeNode tp) {


		if(father.getSign().equalsIgnoreCase(buyStr))
			signCombo.setSelectedIndex(0);
		else
			signCombo.setSelectedIndex(1);

		if(father.getTrigerSymbol() != null)
			conditionItem.setText(father.getTrigerSymbol());
		else 
			conditionItem.setText("");

		// metto le condizioni dai parametri
		if(father.getTrigerParam() != null)
		{			
			conditionalCombo.setSelectedItem(father.getTrigerParam());
		}
		else
			conditionalCombo.setSelectedIndex(0); 

		if(father.getTrigerPrice() != null) 
			conditionPrcField.setNumber(father.getTrigerPrice());
		else
			conditionPrcField.setText(null);


		//dati quantità
		quantityField.setNumber(father.getQuantity());

		if(father.getQuantityParam() != null)
			quantityCombo.setSelectedItem(father.getQuantityParam());
		else
			quantityCombo.setSelectedIndex(0); 

		//info prezzo
		priceField.setNumber(father.getPrice());
		// The price combo holds translated labels, so the stored code is translated before it is
		// selected.
		priceCombo.setSelectedItem(application.getResourceString(father.getPriceParam()));


		if(sl != null)
		{
			slConditionItem.setText(sl.getTrigerSymbol());
			slConditionalCombo.setSelectedItem(sl.getTrigerParam());
			slConditionPrcField.setNumber(sl.getTrigerPrice());
			slQuantityField.setNumber(sl.getQuantity());
			if(sl.getQuantityParam() != null)
				slQuantityCombo.setSelectedItem(sl.getQuantityParam());
			else
				slQuantityCombo.setSelectedIndex(0); 
			slPriceField.setNumber(sl.getPrice());
			slPriceCombo.setSelectedItem(application.getResourceString(sl.getPriceParam()));
		}


		if(tp != null)
		{
			tpConditionItem.setText(tp.getTrigerSymbol());
			tpConditionalCombo.setSelectedItem(tp.getTrigerParam());
			tpConditionPrcField.setNumber(tp.getTrigerPrice());
			tpQuantityField.setNumber(tp.getQuantity());
			if(tp.getQuantityParam() != null)
				tpQuantityCombo.setSelectedItem(tp.getQuantityParam());
			else
				tpQuantityCombo.setSelectedIndex(0); 
			tpPriceField.setNumber(tp.getPrice());
			tpPriceCombo.setSelectedItem(application.getResourceString(tp.getPriceParam()));

		}
	}

	/**
	 * Returns every button and label to insert mode and drops any pending modify action.
	 */
	protected void clearModify() {
		orderAddBtn.setName(ORDER_NAME);
		orderAddBtn.setForeground(fgColor);
		orderLabel.setForeground(fgColor);	
		slAddBtn.setName(STOP_LOSS_NAME);
		slAddBtn.setForeground(fgColor);
		slOrderLabel.setForeground(fgColor);
		tpAddBtn.setName(TAKE_PROFIT_NAME);
		tpAddBtn.setForeground(fgColor);
		tpOrderLabel.setForeground(fgColor);
		modifyNodeAction = null;
	}

	/** Verifica che la tipologia di inserimento sia coerente con il nodo selezionato e chiede conferma */
	protected DefaultMutableTreeNode checkNodeSelection(int type)
	{
		if(stockInstrumentId == null)
		{
			application.showMessageDialog(application.getResourceString("COND6_WARNING"),null,new Dimension(200,80));
			return null;							
		}

		DefaultMutableTreeNode node = dynamicTree.getSelectedOrderNode();

		OrderTreeNode node1 = null;
		
		// se il nodo selezioanto è del tipo giusto
		if( node != null && node instanceof OrderTreeNode)
			node1 = (OrderTreeNode)node;
		// può essere selezionato l'instrumento
		
		boolean enableOrderType = node1 == null;

		// New orders need the instrument or nothing selected, because any OrderTreeNode selection
		// is rejected. Stop loss and take profit need an order node selected.
		if(type == ORDER_TYPE && !enableOrderType)
		{
			application.showMessageDialog(application.getResourceString("COND7_WARNING"),null,new Dimension(220,80));
			return null;								
		}

		if(type != ORDER_TYPE && enableOrderType)
		{
			application.showMessageDialog(application.getResourceString("COND8_WARNING"),null,new Dimension(220,80));
			return null;								
		}

		// Returns null if the user declines; otherwise it returns the selected node, which can
		// itself be null for ORDER_TYPE.
		boolean result = application.showOptionDialog(this,application.getResourceString("COND9_WARNING"),application.getResourceString("WARNING_LABEL"), new Dimension(220,80));

		if(!result)
			return null;

		return node;
	}

	/** il nodo selezionato non deve avere profondità maggiore di uno e deve avere posto per un nuovo figlio */
	protected boolean checkNodeInsert(int type)
	{
		if(stockInstrumentId == null)
		{
			application.showMessageDialog(application.getResourceString("COND6_WARNING"));
			return false;							
		}	
		
		DefaultMutableTreeNode node = dynamicTree.getSelectedOrderNode();

		OrderTreeNode node1 = null;
		
		// se il nodo selezioanto è del tipo giusto
		if( node != null && node instanceof OrderTreeNode)
			node1 = (OrderTreeNode)node;
		// può essere selezionato l'instrumento
		
		boolean enableOrderType = node1 == null;

		if(type == ORDER_TYPE && !enableOrderType)
		{
			application.showMessageDialog(application.getResourceString("COND7_WARNING"),null,new Dimension(220,80));
			return false;								
		}

		if(type != ORDER_TYPE && enableOrderType)
		{
			application.showMessageDialog(application.getResourceString("COND8_WARNING"),null,new Dimension(220,80));
			return false;								
		}

		// Only the root and its direct children can take a new node.
		int depth = node.getLevel();
		if(depth > 1)
		{
			application.showMessageDialog(application.getResourceString("COND10_WARNING"),null,new Dimension(200,80));
			return false;				
		}

		// conta i figli del nodo
		Enumeration e = node.children();
		int count = 0;
		while(e.hasMoreElements())
		{
			count ++;
			e.nextElement();
		}

		// The root may hold at most 2 children and an order at most 3. For example, a root that
		// already has 2 children is rejected with COND12.
		int limit = 3;
		if(node.isRoot())
			limit = 2;

		if(count < limit)
			return true;


		application.showMessageDialog(application.getResourceString("COND12_WARNING"),null,new Dimension(200,80));
		return false;	

	}

	/**
	 * Controlla validità parametri grafici e di stock. Ritorna nodo da inserire
	 */
	public OrderTreeNode checkOrderParam(String orderName, int orderType) 
	{	
		OrderTreeNode result = null;

		try
		{
			// Returns null without any message when no instrument or stock data is loaded.
			if(stockInstrumentId == null || stockTrading == null)
				return null;

			if(timeField.isEnabled())
				timeField.check();

			int quantity = 0;
			double price = 0;
			double trigPrice = 0;

			/**
			 * Servono delle referenze utili per togliere l'else if  
			 */
			NumberField tQtyFiled = null;
			NumberField tPrcField = null;
			NumberField tCondPrcfield = null;
			JComboBox tCondCombo = null;
			JComboBox tQtyCombo = null;
			JComboBox tPrcCombo = null;
			JTextField tCondItem = null;


			// orderType must be one of the three type constants, or the field references below
			// stay null.
			if(orderType == ORDER_TYPE)
			{
				tQtyFiled = quantityField; 
				tPrcField = priceField;
				tCondPrcfield = conditionPrcField;
				tCondCombo = conditionalCombo;
				tQtyCombo = quantityCombo;
				tPrcCombo = priceCombo;
				tCondItem = conditionItem;

			}
			else if(orderType == TAKE_PROFIT_TYPE)
			{
				tQtyFiled = tpQuantityField; 
				tPrcField = tpPriceField;
				tCondPrcfield = tpConditionPrcField;
				tCondCombo = tpConditionalCombo;
				tQtyCombo = tpQuantityCombo;
				tPrcCombo = tpPriceCombo;
				tCondItem = tpConditionItem;
			}
			else if(orderType == STOP_LOSS_TYPE)
			{
				tQtyFiled = slQuantityField; 				
				tPrcField = slPriceField;
				tCondPrcfield = slConditionPrcField;
				tCondCombo = slConditionalCombo;
				tQtyCombo = slQuantityCombo;
				tPrcCombo = slPriceCombo;
				tCondItem = slConditionItem;
			}

			tQtyFiled.check();  
			quantity = tQtyFiled.getNumber().intValue();

			// A disabled price or trigger price field is not validated and counts as 0.
			if(tPrcField.isEnabled())
			{
				tPrcField.check();
				price = (tPrcField.getNumber() == null)? 0:tPrcField.getNumber().doubleValue();
			}


			if(tCondPrcfield.isEnabled()) 
			{
				tCondPrcfield.check();
				Number prc = tCondPrcfield.getNumber();				
				if(prc != null)
					trigPrice = prc.doubleValue();
			}

			String trigParameter = null;
			String trigDBParameter = null;
			int index = tCondCombo.getSelectedIndex();

			//lo 0 è null
			if(orderType == ORDER_TYPE)
			{
				if(index != 0)
				{
					trigParameter  = (String)tCondCombo.getSelectedItem();
					// Index 0 of the order condition combo means "no condition", so the database
					// code sits one place lower in condOrderParam: combo index 2 reads
					// condOrderParam element 1.
					trigDBParameter = (String)condOrderParam.elementAt(index-1);
				}
			}
			else if(orderType == STOP_LOSS_TYPE)  
			{
				trigParameter  = (String)tCondCombo.getSelectedItem();
				// The stop loss combo has no "none" entry, so its index maps straight into
				// actualSLConditions. This holds only while the combo items are added in the same
				// order as that vector, as fillSLConditionalCombo does.
				trigDBParameter = (String)actualSLConditions.elementAt(index);
			}
			else if(orderType == TAKE_PROFIT_TYPE) 
			{
				trigParameter  = (String)tCondCombo.getSelectedItem();
				trigDBParameter = (String)actualTPConditions.elementAt(index);
			}

			// A condition needs a nonzero trigger price, and a trigger price needs a condition.
			// Stop loss and take profit always take the selected item, so they need a nonzero
			// trigger price.
			if(trigParameter != null && trigPrice == 0)
			{
				ApplicationException exception = new ApplicationException(668007L);
				throw exception;
			}
			
			//prezzo scelto senza parametri
			if(trigParameter == null && trigPrice != 0)
			{
				ApplicationException exception = new ApplicationException(668006L);
				throw exception;										
			}
							
			
			//SIMBOLO
			String temp = tCondItem.getText();
			DataI trigAnag = null;

			// An empty symbol means the condition applies to the panel's own instrument (anag).
			// Otherwise the typed text is trimmed and uppercased before lookup, and an unknown
			// symbol raises 666702 with the text as typed.
			if(temp != null && temp.length() > 0)
			{
				trigAnag = application.getStockAnagManager().getRowAnagFromSymbol(temp.trim().toUpperCase());								
			}
			else
			{
				trigAnag = anag;
			}

			if(trigAnag == null)
			{
				ApplicationException exception = new ApplicationException(666702L, new Object[]{temp});
				throw exception;
			}

			// recupero return delle tabelle
			String trigSymbol = (String)trigAnag.getFieldValue(1);
			String trigInstrument = (String)trigAnag.getFieldValue(0);

			String quantityParameter = null;
			index = tQtyCombo.getSelectedIndex();
			//lo 0 è null
			if(index != 0)
				quantityParameter = stockTrading.getNoVisQuantityParameters()[index - 1];

			// The price combo has no "none" entry, so its index is used directly. The quantity
			// combo, by contrast, is offset by one.
			String priceParameter = stockTrading.getPriceParameters()[tPrcCombo.getSelectedIndex()];

			// ECO and MTL orders must have price 0; every other price parameter needs a nonzero
			// price. Both price errors for ECO and MTL use the same code, 666909.
			if(!priceParameter.equals("ECO") && !priceParameter.equals("MTL") && price == 0)
			{
				ApplicationException exception = new ApplicationException(666908L, new Object[]{application.getResourceString("LONG_PZO_LABEL")});
				throw exception;
			}

			// ECO ha un prezzo sbagliato
			if(priceParameter.equals("ECO") && price != 0)
			{
				ApplicationException exception = new ApplicationException(666909L, new Object[]{application.getResourceString("LONG_PZO_LABEL")});
				throw exception;
			}	

			// MTL ha un prezzo sbagliato
			if(priceParameter.equals("MTL") && price != 0)
			{
				ApplicationException exception = new ApplicationException(666909L, new Object[]{application.getResourceString("LONG_PZO_LABEL")});
				throw exception;
			}	
			
			String sign = null;
			if(orderType == ORDER_TYPE)
			{				
				sign = (signCombo.getSelectedIndex() == 0) ? application.getResourceString("LOWER_BUY_LABEL"):application.getResourceString("LOWER_SELL_LABEL");
			}
			else
			{
				// Stop loss and take profit close the parent order, so their side is the reverse
				// of signCombo: index 0 (a buy order) gives a sell here. This matches the slSign
				// label.
				sign = (signCombo.getSelectedIndex() == 0) ? application.getResourceString("LOWER_SELL_LABEL"):application.getResourceString("LOWER_BUY_LABEL");
			}
			
			
			// MTL non compatibile con un parametro di quantità
			if(quantityParameter != null && !quantityParameter.equals("") && !quantityParameter.equals("none") 
					&& priceParameter.equals("MTL"))
			{
				throw new ApplicationException(668016L);
			}
			
			//costruisco il nodo			
			OrderTreeNode n = new OrderTreeNode(orderName,dynamicTree.getModel(), orderType, trigParameter, trigDBParameter, new Double(trigPrice), trigSymbol, trigInstrument,
					sign, new Integer(quantity), quantityParameter,  new Double(price), priceParameter);

			return n;
		}
		catch(ApplicationException e)
		{
			// Every failure shows a dialog or goes to handleException, and the method then returns
			// null. Callers must treat null as "nothing to insert".
			String text = null;
			// questo e il controllo sul prezzo
			if(e.getErrorCode() == 666908 || e.getErrorCode() == 666907 ||  e.getErrorCode() == 666903)
			{
				String nameToVisualize = (String)e.getErrorParameters()[0];

				// Strips the order-type prefix from the field name, so "Take profit price" shows
				// as " price" with its leading space kept. A name equal to the prefix is left
				// unchanged.
				if(nameToVisualize.startsWith(ORDER_PREFIX) && ORDER_PREFIX.length() != nameToVisualize.length())
					nameToVisualize = nameToVisualize.substring(ORDER_PREFIX.length(),nameToVisualize.length());
				else if(nameToVisualize.startsWith(STOP_LOSS_PREFIX) && STOP_LOSS_PREFIX.length() != nameToVisualize.length())
					nameToVisualize = nameToVisualize.substring(STOP_LOSS_PREFIX.length(),nameToVisualize.length());
				else if(nameToVisualize.startsWith(TAKE_PROFIT_PREFIX) && TAKE_PROFIT_PREFIX.length() != nameToVisualize.length())
					nameToVisualize = nameToVisualize.substring(TAKE_PROFIT_PREFIX.length(),nameToVisualize.length());


				text = application.getResourceStringParameter("BAD_FORMAT_WARNING",nameToVisualize);

				application.showMessageDialog(text);

			}
			else if(e.getErrorCode() == 666909)
			{
				text = application.getResourceString("PRC2_WARNING");
				application.showMessageDialog(text);
			}

			else if(e.getErrorCode() == 666900)
			{
				text = application.getResourceString("DATE6_WARNING");
				application.showMessageDialog(text);
			}

			else if(e.getErrorCode() == 666902)
			{
				text = application.getResourceString("DATE7_WARNING");
				application.showMessageDialog(text);
			}

			else if(e.getErrorCode() == 666702)
			{
				text = application.getResourceStringParameter("CODE1_WARNING",e.getErrorParameters()[0]);
				application.showMessageDialog(text);
			}
			else if(e.getErrorCode() == 668016)
			{
				application.showMessageDialog(application.getResourceString("MTL_NOT_COMPATIBLE_WARNING"),
						application.getResourceString("WARNING_LABEL"),new Dimension(300,90));
			}
			else
				application.handleException(e);

		}	


		return null;
	}				

}
