/*
 * Contract for reading order information, either for one order number or for an array of them.
 */
package it.milevo.app.redux.server.agents;

import it.milevo.util.IWException;

public interface AbstractOrderAgent 
	{
	public Object[] getOrderInfos (Number[] orders_num) throws IWException;
	public Object[] getOrderInfo (Number order_num)
	   throws IWException;
	}
