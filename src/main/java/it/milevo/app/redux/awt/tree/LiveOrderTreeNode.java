/*
 * Extends the order tree node with a live order's state: status, DB status and cancel status
 * strings, an order id and number, and an array of dynamic condition strings. The constructor
 * passes the shared order fields to OrderTreeNode and stores the rest, and the string fields can
 * later be read and replaced.
 */
package it.milevo.app.redux.awt.tree;

import javax.swing.tree.TreeModel;

public class LiveOrderTreeNode extends OrderTreeNode {
	protected String status = null;
	protected String cancelStatus = null;
	protected String statusDB = null;
	/**
	 * Kept by reference, so the caller's array and this node's array are the same object.
	 */
	protected String[] dynamicConditions = null;

	public LiveOrderTreeNode(Object userObj,
			TreeModel model,
			int        ordType,
			String     trigerParam,
			String     trigerDBParam,
			Double     trigerPrice,
			String     trigerSymbol,
			String     trigerInstrument,
			String     sign,
			Integer quantity,
			String     quantityParam,
			Double     price,
			String     priceParam,
			String     status,
			String     statusDB,
			String     cancelStatus,
			Number     orderId,
			Number     orderNum,
			String[]   dynConditions ) { 
		super(userObj, model, ordType,
			  trigerParam, trigerDBParam, trigerPrice, trigerSymbol, trigerInstrument,
			  sign, quantity, quantityParam, price, priceParam);

		this.status = status;
		this.statusDB = statusDB;
		this.cancelStatus = cancelStatus;
		// orderId and orderNum are inherited from OrderTreeNode, and this class sets them only
		// here, with no setter.
		this.orderId = orderId;
		this.orderNum = orderNum;
		this.dynamicConditions = dynConditions;
	}

	public void setCancelStatus(String param) {
		cancelStatus = param;
	}

	public void setStatus(String param) {
		status = param;
	}

	public void setStatusDB(String param) {
		statusDB = param;
	}

	public String getCancelStatus() {
		return cancelStatus;
	}

	public String getStatus() {
		return status;
	}

	public String getStatusDB() {
		return statusDB;
	}

	public String[] getDynamicConditions() {
		return dynamicConditions;
	}

	public void setDynamicConditions(String[] conditions) {
		dynamicConditions = conditions;
	}

}
