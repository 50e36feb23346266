/*
 * Holds a list of OrderBasket entries, which starts empty and grows through addOrderBasket.
 */
package it.milevo.app.redux.application.bean;

import java.util.ArrayList;

public class OrdersBasketGroup {

	protected ArrayList ordersBasket;

	public OrdersBasketGroup(){
		ordersBasket=new ArrayList();
	}	

	/**
	 * @return the ordersBasket
	 */
	public ArrayList getOrdersBasket() {
		return ordersBasket;
	}


	/**
	 * @param ordersBasket the ordersBasket to set
	 */
	public void setOrdersBasket(ArrayList ordersBasket) {
		// Replaces the list that addOrderBasket appends to; a null list makes the next add throw
		// NullPointerException.
		this.ordersBasket = ordersBasket;
	}

	public void addOrderBasket(OrderBasket orderBasket) {
		ordersBasket.add(orderBasket);
	}	
}
