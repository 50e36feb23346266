/*
 * Serves order rows as a tree table whose columns come from the "IstOrder" table format. Each node
 * is an OrderTreeTableNode over an ArrayData row. A row's children are the rows listed in the
 * orders Hashtable under that row's field 0. Children are rebuilt as new node objects on every
 * lookup, so getChildCount, getChild and isLeaf each repeat the Hashtable lookup. Column 0 shows
 * field 1, and each other column evaluates the Expression bound to its name.
 */
package it.milevo.app.redux.awt.tree;

import it.milevo.app.redux.application.Application;
import it.milevo.app.redux.data.ArrayData;
import it.milevo.app.redux.table.tableformat.EmptyValue;
import it.milevo.app.redux.table.tableformat.Expression;
import it.milevo.app.redux.table.tableformat.TableFormat;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class OrdersIstTreeTableModel extends AbstractTreeTableModel {
	private String[] cNames = null;

	protected Class[] cTypes;

	protected Application application;

	protected Hashtable orders = null;

	protected ArrayData anag;
	
	/**
	 * Keyed by column name; if a name appears twice, only the last Expression put is kept.
	 */
	protected Hashtable<String, Expression> expressions;
	protected Vector<String> visColNames;

	public OrdersIstTreeTableModel(ArrayData rootNode,
			TreeTableNodeI[] startegies, Hashtable result, ArrayData anag,
			Application appl) {
		// The first root has no tick size; setOrders replaces it with a root whose tick comes from
		// anag.
		super(new OrderTreeTableNode(rootNode, null, appl
				.getDecimal4digitFormat(), appl.getVsoTimeFormat(), appl
				.getMonthTimeFormat(), appl));

		orders = result;
		this.anag = anag;
		this.application = appl;
		
		TableFormat tableFormat = application.getTableFormat("IstOrder");
		visColNames = tableFormat.getColumnsName();
		this.expressions = new Hashtable<String, Expression>();
		cNames = new String [visColNames.size()];
		cTypes = new Class [visColNames.size()];
		
		for (int i = 0; i < visColNames.size(); i++){
			// Column 0 is typed TreeTableModel, which marks it as the tree column; the other
			// columns are shown as strings.
			if (i == 0)
				cTypes[i] = TreeTableModel.class;
			else
				cTypes[i] = String.class;
			cNames[i] = application.getResourceString("DC_"+visColNames.elementAt(i));
			
			Expression expression = tableFormat.getColumnByName(visColNames.elementAt(i)).getCellValueExp();
			expression.init(application, "Order");
			expressions.put(visColNames.elementAt(i), expression);
		}
	}

	public void setOrders(Hashtable t, ArrayData rootNode, ArrayData a) {
		// The tick size is field 9 of anag, or 1.0 when anag is null; the child nodes built in
		// getChildren follow the same rule.
		root = new OrderTreeTableNode(rootNode, a == null ? new Double(1.0)
				: (Number) a.getFieldValue(9), application
				.getDecimal4digitFormat(), application.getVsoTimeFormat(),
				application.getMonthTimeFormat(), application);
		orders = t;
		anag = a;
	}

	public ArrayData getData(Object node) {
		TreeTableNodeI orderNode = (TreeTableNodeI) node;
		return orderNode.getData();
	}

	protected Object[] getChildren(Object node) {
		TreeTableNodeI fileNode = (TreeTableNodeI) node;

		// A null result means no children: there is no orders table, the node has no row, or no
		// non-empty Vector is stored under the row's field 0.
		if (orders == null) {
			return null;
		}
		if (fileNode.getData() == null) {
			return null;
		}

		Object num = fileNode.getData().getFieldValue(0);
		Vector vect = (Vector) orders.get(num);

		if (vect == null || vect.size() == 0)
			return null;

		TreeTableNodeI[] children = new TreeTableNodeI[vect.size()];
		for (int i = 0; i < vect.size(); i++) {
			children[i] = new OrderTreeTableNode((ArrayData) (vect
					.elementAt(i)), (anag != null ? (Number) anag.getFieldValue(9) : Integer.valueOf(1)),
					application.getDecimal4digitFormat(), application
							.getVsoTimeFormat(), application
							.getMonthTimeFormat(), application);
		}
		return children;
	}

	// The TreeModel interface
	public int getChildCount(Object node) {
		Object[] children = getChildren(node);
		return (children == null) ? 0 : children.length;
	}

	public Object getChild(Object node, int i) {
		// The children are rebuilt on each call, so repeated calls return different node objects
		// for the same row; i must be below getChildCount.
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
			} else if (column < 0) {
				o = order;
			    }
			else {
				// evaluate the expression bound to the column's name
				Enumeration e = expressions.keys();
				while (e.hasMoreElements()){
					String key = (String)e.nextElement();
					if (visColNames.elementAt(column).equals(key)){
						o = expressions.get(key).evaluate(order);
						// An empty value shows as "--" on a leaf row and as a blank on a row that
						// has children.
						if (o != null && o instanceof EmptyValue)
							if (isLeaf(node)) 
								o = "--";
							else 
								o = "";
					}
				}
			
			}
		} catch (SecurityException e) {
			return null;
		}
		return (o == null) ? "" : o;
	}
	
	public Vector<String> getVisColNames(){
		return this.visColNames;
	}

}
