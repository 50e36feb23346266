/*
 * Holds the figures of one partial execution of an order and exposes them through getters only. It
 * is built either from a dictionary keyed by the private constants or from explicit values. The
 * dictionary constructor accepts two encodings: an instrument id given as a number becomes its
 * string form, and the execution date may arrive either as a Date or as a number of milliseconds.
 */
package it.milevo.app.redux.sharedobjects;

import java.io.Serializable;
import java.util.Date;
import java.util.Dictionary;

/**
 * Details of a partial execution of an order.
 */
public class PartialExecutedOrderDetails implements Serializable {

   private static final String EXECUTION_DATE = "EXECUTION_DATE";
   /**
    * Instrument ids are read under the same ID_INSTRUMENT key that OrderEntryVerify writes.
    */
   private static final String INSTRUMENT_ID = "ID_INSTRUMENT";
   private static final String PRC = "PRC";
   private static final String CURRENCY = "CURRENCY";
   private static final String QTY = "QTY";
   private static final String EXCHANGE_RATE = "EXCHANGE_RATE";
   private static final String EXECUTION_AMOUNT = "EXECUTION_AMOUNT";
   private static final String COMMISSIONI_EXE = "COMMISSIONI";
   private static final String ORDER_ID = "ORDER_ID";
   
   Number orderId;
   String instrumentId;
   Number price;
   String currency;
   Number quantity;
   Number exchangeRate;
   Number executionAmount;
   /**
    * Milliseconds, as Date.getTime gives them. Stays 0 when the dictionary has no execution date.
    */
   long executionDate;
   Number commissioni;
    
  public PartialExecutedOrderDetails( Dictionary dict)
 {            
 	// A missing key leaves the field null. A present value of the wrong class makes its cast throw
 	// ClassCastException.
 	this.orderId = (Number) dict.get(ORDER_ID);
    // A numeric id such as Integer 1234 becomes "1234". Any other value that is not a String makes
    // the cast below throw ClassCastException.
    Object dummy = dict.get(INSTRUMENT_ID);
    if (dummy !=null && (dummy instanceof Number)){
    	dummy = dummy.toString();
    }
	this.instrumentId = (String) dummy;
 	this.price = (Number) dict.get(PRC);
 	this.quantity = (Number) dict.get(QTY);
 	this.executionAmount = (Number) dict.get(EXECUTION_AMOUNT);
 	this.currency = (String) dict.get (CURRENCY);
 	this.exchangeRate =  (Number) dict.get(EXCHANGE_RATE);
 	this.commissioni = (Number) dict.get (COMMISSIONI_EXE);
 
    // A Date is converted with getTime. Any other non-null value must be a Number and is read as
    // milliseconds through longValue; otherwise the cast throws.
    Object dummyDate = dict.get( EXECUTION_DATE );
	if ( dummyDate != null ) {
        if (dummyDate instanceof Date)
		    this.executionDate = ( ( Date ) dummyDate ).getTime();
        else {
            this.executionDate = ((Number)dummyDate).longValue();
        }
	}
	
 }

 /**
  * Stores the values exactly as given, with no type conversion. executionDate shares the
  * millisecond form that the dictionary constructor produces.
  */
 public PartialExecutedOrderDetails( String instrumentId , Number orderId, long executionDate, Number price, Number quantity, Number executionAmount, String currency, Number exchangeRate, Number commissioni) 
 {        
 	this.instrumentId= instrumentId;
 	this.orderId = orderId;
 	this.executionDate = executionDate;
 	this.price = price;
 	this.quantity = quantity;
 	this.currency = currency;
 	this.exchangeRate = exchangeRate;
 	this.executionAmount = executionAmount;
 	this.commissioni = commissioni;
 }

	
	public String getInstrumentId() {
		return instrumentId;
	}
	
	public Number getOrderId() {
		return orderId;
	}
	
	public Number getPrice() {
		return price;
	}

	public Number getQuantity() {
		return quantity;
	}

	public String getCurrency() {
		return currency;
	}

	public Number getExchangeRate() {
		return exchangeRate;
	}

	public long getExecutionDate() {
		return executionDate;
	}

	public Number getExecutionAmount() {
		return executionAmount;
	}

	public Number getCommissioni() {
		return commissioni;
	}

	public String toString() {
		
		String result = "PartialExecutedOrderDetails { Order Id: [" + orderId +
				"] - Instrument Id: [" + instrumentId +
				"] - Price: [" + price +
				"] - Quantity: [" + quantity+ 
				"] - ExecutionAmount: [" + executionAmount+
				"] - Currency: [" + currency +
				"] - Exchange Rate: [" + exchangeRate +
				"] - Execution Date: [" + executionDate +
				"] Commissioni: [" + commissioni +
				"] " +	
				"}";

		return result;

	}

}
