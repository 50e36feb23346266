/*
 * Reads an order id and order number out of a Dictionary under two fixed keys; an absent key
 * leaves the field null, and a value that is not a Number throws ClassCastException.
 */
package it.milevo.app.redux.application.bean;

import java.util.Dictionary;

public class VerifyForexOrderResult {

    private static final String ORDER_NUMBER = "ORDER_NUMBER";
    private static final String ORDER_ID = "ORDER_ID";
    
    protected Number orderId;
    
    protected Number orderNumber;
    
    public VerifyForexOrderResult(Dictionary dict) {
        orderId = (Number) dict.get(ORDER_ID);
        orderNumber = (Number) dict.get(ORDER_NUMBER);
    }

    public Number getOrderId() {
        return orderId;
    }

    public Number getOrderNumber() {
        return orderNumber;
    }
    
}
