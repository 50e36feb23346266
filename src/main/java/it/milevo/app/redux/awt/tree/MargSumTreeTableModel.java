/*
 * Builds a three-level margins tree table from a margins summary: a root row, a portfolio group
 * row and a live-orders group row, and under each group one row per record of its table. The
 * constructor and setData read both tables, choose the portfolio label from the account's domain
 * id, and call initializeRoot. initializeRoot sums fields 5, 6 and 8 of each table into per-group
 * totals and writes their sum into the root row. getChildren decides a node's level from its
 * description, builds that level's nodes once and caches them until setData clears the cache. Cell
 * values come from the column expressions that initialize prepares once.
 */
package it.milevo.app.redux.awt.tree;

import it.milevo.app.redux.application.Application;
import it.milevo.app.redux.application.bean.MarginsSummary;
import it.milevo.app.redux.data.ArrayData;
import it.milevo.app.redux.data.ArrayTableData;
import it.milevo.app.redux.data.DataFormat;
import it.milevo.app.redux.table.tableformat.ColumnFormat;
import it.milevo.app.redux.table.tableformat.Expression;
import it.milevo.app.redux.table.tableformat.TableFormat;

import javax.swing.ImageIcon;

public class MargSumTreeTableModel extends AbstractTreeTableModel
{
	/**
	 * Returned by getValueAt when evaluating a cell throws SecurityException.
	 */
	public static final String EMPTY_VALUE = " --";
	/**
	 * Returned by getColumnName in place of a text name when the header expression yields an
	 * ImageIcon.
	 */
	public static final String IMAGEICON = "IMAGEICON";

	protected Application 		application;
	protected ArrayTableData  	pfData;
	protected ArrayTableData  	orderData;
	protected TableFormat 		tableFormat;
	protected DataFormat		dataFormat;
	/**
	 * Index of the field that holds each row's description, which nodes display and getChildren
	 * compares against the three labels.
	 */
	protected int				descriptioIndex;
	/**
	 * Indexed by column; a slot stays null when the column has no such expression, and getValueAt
	 * then returns an empty string for that column.
	 */
	protected Expression[]		cellValuesExp;
	protected Expression[]		fgValuesExp;
	
	/**
	 * Cached children arrays, where null means not built yet; an empty or missing table also
	 * leaves its cache null, so that group is checked again on every call.
	 */
	protected TreeTableNodeI[]  rootChildren = null;
	protected TreeTableNodeI[]  pfChildren = null;
	protected TreeTableNodeI[]  orderChildren = null;

	/**
	 * Totals set by initializeRoot, with o for orders and pf for portfolio; getChildren copies
	 * them into the two group rows.
	 */
	private 	double oMarg = 0;
	private 	double oMargOver = 0;
	private 	double oPl = 0;
	private 	double pfMarg = 0;
	private 	double pfMargOver = 0;
	private 	double pfPl = 0;
	private	    String dominio;
	private final String rootDesc;
	private final String ordDesc;
	private      String pfDesc;


	/**
	 * Create a MargSumTreeTableModel based on the margins summary with the given TableFormat and DataFormat.
	 */
	public MargSumTreeTableModel(Application appl, MargSumTreeTableNode root, MarginsSummary ms, TableFormat tf, DataFormat dataFormat, int descriptioIndex)
	{
		super(root);
		this.application 	 = appl;
		this.pfData 		 = ms.getPortafoglio();
		this.orderData 		 = ms.getOrders();
		this.tableFormat 	 = tf;
		this.dataFormat      = dataFormat;
		this.descriptioIndex = descriptioIndex;
		this.dominio         = ms.getAccountInfo() != null ? ms.getAccountInfo().getDominioId() : null;
		this.rootDesc        = application.getResourceString("PORTFOLIO_LABEL");
		this.ordDesc         = application.getResourceString("LIVE_ORD_LABEL");
		
		// Domain id "2" selects the cash label and any other id selects the futures label; without
		// account info the fixed text "Cash/Futures" is used.
		if (dominio == null)
			pfDesc = "Cash/Futures";
		else
			pfDesc = dominio.equals("2") ? application.getResourceString("CASH_LABEL") : application.getResourceString("FUTURE_LABEL");

		// initialize must run before rows are read, and initializeRoot needs the root that super
		// has already stored.
		this.initialize();
		this.initializeRoot();
	}

	/**
	* Replaces the root and the summary data, dropping the cached children.
	*/
	public void setData(MargSumTreeTableNode root, MarginsSummary ms)
	{
		// The column expressions from initialize are kept; only the data changes, and the cleared
		// caches make getChildren rebuild from the new tables.
		this.root 		  = root;
		this.pfData 	  = ms.getPortafoglio();
		this.orderData 	  = ms.getOrders();
		this.dominio      = ms.getAccountInfo() != null ? ms.getAccountInfo().getDominioId() : null;
		this.rootChildren = null;
		this.pfChildren   = null;
		this.orderChildren= null;
		
		if (dominio == null)
			pfDesc = "Cash/Futures";
		else
			pfDesc = dominio.equals("2") ? application.getResourceString("CASH_LABEL") : application.getResourceString("FUTURE_LABEL");		
		
		this.initializeRoot();
	}
	/**
	 * Sums margin, overnight margin and P/L (fields 5, 6, 8) into the root row.
	 */
	private void initializeRoot()
	{
		// The totals are reset so that a repeated call from setData does not add to the previous
		// totals.
		oMarg = 0;
		oMargOver = 0;
		oPl = 0;
		pfMarg = 0;
		pfMargOver = 0;
		pfPl = 0;

		MargSumTreeTableNode r = (MargSumTreeTableNode)root;
		
		// A null table gives zero iterations, and null fields count as 0; for example, field 8
		// values 10, null and -4 give oPl = 6.
		for (int i=0; orderData != null && i<orderData.getRowCount(); i++) {
			Number pl = (Number)orderData.getRowDataField(i, 8);
			oPl += (pl == null ? 0 : pl).doubleValue();
			
			Number margOver = (Number)orderData.getRowDataField(i, 6);
			oMargOver += (margOver == null ? 0 : margOver).doubleValue();

			Number marg = (Number)orderData.getRowDataField(i, 5);
			oMarg += (marg == null ? 0 : marg).doubleValue();
		}
		
		for (int i=0; pfData != null && i<pfData.getRowCount(); i++) {
			Number pl = (Number)pfData.getRowDataField(i, 8);
			pfPl += (pl == null ? 0 : pl).doubleValue();
			
			Number margOver = (Number)pfData.getRowDataField(i, 6);
			pfMargOver += (margOver == null ? 0 : margOver).doubleValue();

			Number marg = (Number)pfData.getRowDataField(i, 5);
			pfMarg += (marg == null ? 0 : marg).doubleValue();
		}

		// Writes into the root node's own data, e.g. oMarg 100 plus pfMarg 250 gives 350 in field
		// 5.
		ArrayData d = r.getData();
		d.setFieldValue(5, new Double(oMarg+pfMarg));
		d.setFieldValue(6, new Double(oMargOver+pfMargOver));
		d.setFieldValue(8, new Double(oPl+pfPl));
	}
	
	
	/**
	 * Initialize Values
	 */
	private void initialize()
	{
		int columnCount = tableFormat.getColumnCount();
		cellValuesExp = new Expression[columnCount];
		fgValuesExp = new Expression[columnCount];

		String dataFormatId = dataFormat.getId();
		// Every expression of each column is initialised with the application and the data format
		// id, but only the cell-value and foreground expressions are kept; header expressions are
		// fetched again from tableFormat in getColumnName.
		for (int c = 0; c < columnCount; c++)
		{
			ColumnFormat columnFormat = tableFormat.getColumn(c);

			Expression cValueExp = columnFormat.getCellValueExp();
			Expression cHeaderValueExp = columnFormat.getHeaderValueExp();
			Expression cHeaderTooltipExp = columnFormat.getHeaderTooltipExp();
			Expression cFgValueExp = columnFormat.getFgColorExp();
			Expression cTooltipExp = columnFormat.getCellTooltipExp();
			Expression cComandExp = columnFormat.getCommandExp();

			if (cValueExp != null) {
				cValueExp.init(application, dataFormatId);
				cellValuesExp[c] = cValueExp;
			}

			if (cHeaderValueExp != null)
				cHeaderValueExp.init(application, dataFormatId);

			if (cHeaderTooltipExp != null)
				cHeaderTooltipExp.init(application, dataFormatId);

			if (cFgValueExp != null) {
				cFgValueExp.init(application, dataFormatId);
				fgValuesExp[c] = cFgValueExp;
			}

			if (cTooltipExp != null)
				cTooltipExp.init(application, dataFormatId);

			if (cComandExp != null)
				cComandExp.init(application, dataFormatId);
		}
	}
	
	
	public int getColumnCount()
	{
		return tableFormat.getColumnCount();
	}

	public Class getColumnClass(int column)
	{
		// Column 0 reports TreeTableModel.class, so JTreeTable draws it with its tree renderer and
		// editor.
		if (column == 0)
			return TreeTableModel.class;

		return tableFormat.getColumn(column).getColumnClass();
	}

	public String getColumnName(int column)
	{
		Object value = null;
		Expression labelExp = tableFormat.getColumn(column).getHeaderValueExp();
		// Header expressions are evaluated with null data because a header has no row.
		if (labelExp != null)
			value = labelExp.evaluate(null);

		if (value instanceof ImageIcon)
			return IMAGEICON;

		value = value != null ? value.toString() : "";
		return (String) value;
	}

	public ArrayData getData(Object node)
	{
		TreeTableNodeI n = (TreeTableNodeI) node;
		return n.getData();
	}

	public Object getValueAt(Object node, int column)
	{

		ArrayData d = getData(node);
		TreeTableNodeI n = (TreeTableNodeI) node;
		Object o;

		try
		{
			o = null;

			// Column 0 gives the node description, a negative column gives the whole row data, and
			// any other column gives its expression result or, with no expression, an empty
			// string.
			if (column == 0)
			{
				o = n.getDescription();
			}
			else if (column < 0)
			{
				o = d;
			}
			else if (cellValuesExp[column] != null)
			{
				o = cellValuesExp[column].evaluate(d);
			}
		}
		catch (SecurityException e)
		{
			return EMPTY_VALUE;
		}

		return o == null ? "" : o;
	}


	/**
	 * Return the children of node.
	 * 
	 * @param node
	 * @return children, never null.
	 */
	protected Object[] getChildren(Object node)
	{
		MargSumTreeTableNode n = (MargSumTreeTableNode) node;
		TreeTableNodeI[] children = null;
		
		// Nodes are told apart only by description text: a node whose description equals one of
		// the three labels gets that label's children, and any other node gets none.
		if (n.getDescription().equals(rootDesc))
		{
			if (this.rootChildren == null) {
				// The two group rows are built from totals that initializeRoot stores, so
				// initializeRoot must have run before this point.
				children = new MargSumTreeTableNode[2];
				// PF
				ArrayData d1 = new ArrayData(dataFormat.getNid().intValue(), new Object[dataFormat.getFieldCount()], dataFormat );

				d1.setFieldValue(descriptioIndex, pfDesc);
				d1.setFieldValue(5, 	new Double(pfMarg));
				d1.setFieldValue(6, 	new Double(pfMargOver));
				d1.setFieldValue(8, 	new Double(pfPl));
				
				children[0] = new MargSumTreeTableNode(d1, this.descriptioIndex);
				// ORDINI
				ArrayData d2 = new ArrayData(dataFormat.getNid().intValue(), new Object[dataFormat.getFieldCount()], dataFormat );
				d2.setFieldValue(descriptioIndex, ordDesc);
				d2.setFieldValue(5, 	new Double(oMarg));
				d2.setFieldValue(6, 	new Double(oMargOver));
				d2.setFieldValue(8, 	new Double(oPl));
				
				children[1] = new MargSumTreeTableNode(d2, this.descriptioIndex);
				
				this.rootChildren = children;
			} else
				children = this.rootChildren;
		}
		else if (n.getDescription().equals(pfDesc))
		{
			if (this.pfChildren == null) {
				// With no records, children stays null, the group becomes a leaf and its cache
				// stays unset.
				if (pfData != null && pfData.getRowCount() > 0)
				{
					children = new MargSumTreeTableNode[pfData.getRowCount()];
					for (int i=0; i<pfData.getRowCount(); i++) {
						children[i] = new MargSumTreeTableNode((ArrayData) pfData.getRowData(i), this.descriptioIndex);
					}
				}
				this.pfChildren = children;
			} else
				children = this.pfChildren;
		}
		else if (n.getDescription().equals(ordDesc))
		{
			if (this.orderChildren == null) {
				if (orderData != null && orderData.getRowCount() > 0)
				{
					children = new MargSumTreeTableNode[orderData.getRowCount()];
					for (int i=0; i<orderData.getRowCount(); i++) {
						children[i] = new MargSumTreeTableNode((ArrayData) orderData.getRowData(i), this.descriptioIndex);
					}
				}
				this.orderChildren = children;
			} else
				children = this.orderChildren;
		}
		
		// Stores the count on the node at every call, 0 for a leaf.
		n.setChildrenCount(children != null ? children.length : 0);
		return children != null ? children : new Object[0];
	}

	
	
	public int getChildCount(Object node)
	{
		// getChildCount, getChild and isLeaf all go through getChildren, so each call also updates
		// the node's stored count; getChild throws for i outside 0 to count-1.
		int count = getChildren(node).length;
		return count;
	}

	public Object getChild(Object node, int i)
	{
		return getChildren(node)[i];
	}

	public boolean isLeaf(Object node)
	{
		boolean b = getChildCount(node) <= 0;
		return b;
	}



}
