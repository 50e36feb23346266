/*
 * Wraps one ArrayData row as a tree-table node whose description, text form and equality all come
 * from the row's description field, and stores the child count that the model records.
 */
package it.milevo.app.redux.awt.tree;

import it.milevo.app.redux.data.ArrayData;

public class MargSumTreeTableNode implements TreeTableNodeI
{
	private ArrayData data;
	private int descriptioIndex;
	private Integer childrenCount;
	
	/**
	 * MargSumTreeTableNode constructor.
	 */
	public MargSumTreeTableNode(ArrayData data, int descriptioIndex)
	{
		this.data = data;
		this.descriptioIndex = descriptioIndex;
	}

	@Override
	public String toString() {
		return getDescription();
	}

	public ArrayData getData()
	{
		return data;
	}

	public String getDescription()
	{
		// A node without data reads as "--"; the field is cast to String, so it must hold text or
		// null.
		return data != null ? (String)data.getFieldValue(descriptioIndex) : "--";
	}

	public Integer getChildrenCount() {
		return childrenCount;
	}

	public void setChildrenCount(Integer childrenCount) {
		this.childrenCount = childrenCount;
	}

	@Override
	public boolean equals(Object obj) {
		// Nodes with the same description text are equal even when they wrap different rows.
		return this.toString().equals(obj.toString());
	}
	
}
