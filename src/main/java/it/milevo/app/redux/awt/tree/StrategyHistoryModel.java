/*
 * Shows order rows as a four-column tree table: name, description, status and a localized cancel
 * status. Children are the rows stored in the orders Hashtable under the parent row's field 0.
 * They are wrapped in new OrderTreeTableNode objects on each call, so the child count, child and
 * leaf queries each repeat the lookup. setOrders swaps in a new root, orders table and anag row
 * together.
 */
package it.milevo.app.redux.awt.tree;

import it.milevo.app.redux.application.Application;
import it.milevo.app.redux.data.ArrayData;

import java.util.Hashtable;
import java.util.Vector;

public class StrategyHistoryModel extends AbstractTreeTableModel implements TreeTableModel
{
	private String[] cNames = null;
	/**
	 * Column 0 is the tree column; the other columns are shown as strings.
	 */
	protected static Class[] cTypes = { TreeTableModel.class, String.class, String.class, String.class, String.class  };
	protected Application application;
	protected Hashtable orders = null;
	protected ArrayData anag;

    public StrategyHistoryModel(ArrayData rootNode, TreeTableNodeI[] startegies, Hashtable result, ArrayData anag, Application appl) {
        super(new OrderTreeTableNode(rootNode, null, appl.getDecimal4digitFormat(), appl.getVsoTimeFormat(), appl.getMonthTimeFormat(), appl));
        
        orders = result;
        this.anag = anag;
        this.application = appl;
        
        // The headers are localized resource strings, in the same order in which getValueAt serves
        // the columns.
        cNames = new String[]{application .getResourceString("CC_strategies"),application .getResourceString("CC_name"),application .getResourceString("STATUS_LABEL"),application .getResourceString("CC_cancelStatusId") }; 
    }
    

    public void setOrders(Hashtable t, ArrayData rootNode,  ArrayData a){
    	// The root's tick size is anag field 9, or 1.0 when there is no anag.
    	root = new OrderTreeTableNode(rootNode, a==null?new Double(1.0):(Number)a.getFieldValue(9),application.getDecimal4digitFormat(), application.getVsoTimeFormat(), application.getMonthTimeFormat(), application);
    	orders = t;
    	anag = a;
    }
    
    public ArrayData getData(Object node){
    	TreeTableNodeI orderNode = (TreeTableNodeI)node;
    	return orderNode.getData();
    }
    
    protected Object[] getChildren(Object node){
    	TreeTableNodeI fileNode = (TreeTableNodeI)node;
	    
    	if (orders == null)
	    	return null;
	    if (fileNode.getData() == null)
	    	return null;
	    
	    Object num = fileNode.getData().getFieldValue(0);
	    Vector vect = (Vector )orders.get(num);
	    if (vect == null || vect.size() == 0) return null;
	    
	    TreeTableNodeI[] children = new TreeTableNodeI[vect.size()];
	    for (int i = 0; i < vect.size(); i++){
	    		// Each child gets anag field 9 as its tick size, or 1 when anag is null.
	    		children[i] = new OrderTreeTableNode((ArrayData)(vect.elementAt(i)), (anag != null ? (Number)anag.getFieldValue(9) : Integer.valueOf(1)), application.getDecimal4digitFormat(), application.getVsoTimeFormat(), application.getMonthTimeFormat(), application);
	    }
	    return children;
    	}
    
    
    // The TreeModel interface
    public int getChildCount(Object node) {
    	Object[] children = getChildren(node);
        return (children == null) ? 0 : children.length;
    	}

    /**
     * i must be below getChildCount; the children array is rebuilt on each call.
     */
    public Object getChild(Object node, int i) {
        return getChildren(node)[i];
    	}

    public boolean isLeaf(Object node) {
        return (getChildCount(node) <= 0);
    	}
    
    public int getColumnCount() {
    	return cNames.length;
    	}

    public String getColumnName(int column) {
    	return cNames[column];
    	}

    public Class getColumnClass(int column) {
    	return cTypes[column];
    	}
    
    public Object getValueAt(Object node, int column) {
	    ArrayData order = getData(node);
	    Object o = null;
	    try {
	        if (column == 0) {
		    	o = order.getFieldValue(1);
	    } else if (column == 1){
	    	// The description is the node's cached getDescription text.
	    	o = ((TreeTableNodeI)node).getDescription();
	    } else if ( column == 2){
	    	o = order.getFieldValue(15); //status
	    } else if (column == 3){
	    	o = order.getFieldValue(16);
	    	if (o!=null){
	    		// A cancel status value v is shown as the resource for "ID_CS_" + v, or " --" when
	    		// that lookup returns null; a null value gives an empty cell.
	    		String desc = application.getResourceString("ID_CS_"+o.toString()); //cancelStatusId
	    		if (desc!= null)
	    			o=desc;
	    		else
	    			o=" --";
	    	}
	    }
	    	else if (column < 0) 
	    		o = order;
	    } 
	    catch (SecurityException e) {
			// A SecurityException while reading the row yields null instead of a cell value.
			return null;
		}
	    return (o == null) ? "" : o;
    	} 
    }
