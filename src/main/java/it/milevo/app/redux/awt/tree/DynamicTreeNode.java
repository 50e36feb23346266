/*
 * Extends the order tree node with a dynamic order's settings: two sets of sign, limit and ticks
 * values, an array of condition strings, a find type and a force-to-market flag. The constructor
 * hands the shared order fields to OrderTreeNode and then stores these settings, which plain
 * getters and setters read and replace. clone carries the same settings onto a copy that is
 * detached from any tree.
 */
package it.milevo.app.redux.awt.tree;

import javax.swing.tree.TreeModel;

public class DynamicTreeNode extends OrderTreeNode {
	/**
	 * The two values defined for findType; setFindType accepts any int, so nothing here restricts
	 * the field to these two.
	 */
	static public int FIND_MAX_TYPE = 0;
	static public int FIND_MIN_TYPE = 1;

	protected String dynSign1, dynSign2;
	protected Double dynLimit1, dynTicks1;
	protected Double dynLimit2, dynTicks2;
	protected boolean forceToMkt;
	/**
	 * Held by reference: the constructor, setter, getter and clone all pass the same array, so
	 * changing its elements from outside also changes this node.
	 */
	protected String[] dynamicConditions;
	protected int findType;

	public DynamicTreeNode(Object userObj,
						   TreeModel model,
						   int           ordType,
						   String        trigerParam,
						   String        trigerDBParam,
						   Double        trigerPrice,
						   String        trigerSymbol,
						   String        trigerInstrument,
						   String        sign,
						   Integer       quantity,
						   String        quantityParam,
						   Double        price,
						   String        priceParam,
						   String[]      dynConditions,
						   int 	  		 finder,
						   String  		 dynSign1,
						   Double  		 dynLimit1,
						   Double  	     dynTicks1,
						   String  		 dynSign2,
						   Double   	 dynLimit2,
						   Double   	 dynTicks2,
						   boolean       force
					)
	{
		// The order fields are set by OrderTreeNode first, and the dynamic fields are set on this
		// node afterwards.
		super(userObj, model, ordType,
			  trigerParam, trigerDBParam, trigerPrice, trigerSymbol, trigerInstrument,
			  sign, quantity, quantityParam, price, priceParam);

		// These fields are cleared and then overwritten with the arguments below, so each one ends
		// equal to its argument, null included.
		this.dynSign1 = null;
		this.dynLimit1 = null;
		this.dynTicks1 = null;
		this.dynSign2 = null;
		this.dynLimit2 = null;
		this.dynTicks2 = null;

		dynamicConditions = dynConditions;
		findType = finder;

		this.dynSign1 = dynSign1;
		this.dynLimit1 = dynLimit1;
		this.dynTicks1 = dynTicks1;
		this.dynSign2 = dynSign2;
		this.dynLimit2 = dynLimit2;
		this.dynTicks2 = dynTicks2;
		forceToMkt = force;
	}

	public void setDynSign1(String sign) {
		dynSign1 = sign;
	}

	public String getDynSign1() {
		return dynSign1;
	}

	public void setDynLimit1(Double limit) {
		dynLimit1 = limit;
	}

	public Double getDynLimit1() {
		return dynLimit1;
	}

	public void setDynTicks1(Double ticks) {
		dynTicks1 = ticks;
	}

	public Double getDynTicks1() {
		return dynTicks1;
	}

	public void setDynSign2(String sign) {
		dynSign2 = sign;
	}

	public String getDynSign2() {
		return dynSign2;
	}

	public void setDynLimit2(Double limit) {
		dynLimit2 = limit;
	}

	public Double getDynLimit2() {
		return dynLimit2;
	}

	public void setDynTicks2(Double ticks) {
		dynTicks2 = ticks;
	}

	public Double getDynTicks2() {
		return dynTicks2;
	}

	public void setDynamicConditions(String[] conditions) {
		dynamicConditions = conditions;
	}

	public String[] getDynamicConditions() {
		return dynamicConditions;
	}

	public void setFindType(int type) {
		findType = type;
	}

	public int getFindType() {
		return findType;
	}

	public void setForceToMkt(boolean force) {
		forceToMkt = force;
	}

	public boolean getForceToMkt() {
		return forceToMkt;
	}

	public Object clone() {
		DynamicTreeNode newNode = null;
		newNode = (DynamicTreeNode)super.clone();
		// super.clone copies the fields; clearing children and parent leaves the copy with no
		// children and no place in a tree, while the dynamic fields below are copied by reference.
		newNode.children = null;
		newNode.parent = null;
		newNode.dynamicConditions = dynamicConditions;
		newNode.findType = findType;
		newNode.dynSign1 = dynSign1;
		newNode.dynLimit1 = dynLimit1;
		newNode.dynTicks1 = dynTicks1;
		newNode.dynSign2 = dynSign2;
		newNode.dynLimit2 = dynLimit2;
		newNode.dynTicks2 = dynTicks2;
		newNode.forceToMkt = forceToMkt;
		return newNode;
	}
}
