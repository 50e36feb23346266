/*
 * Carries the outcome of an order modification. The superclass constructor fills the inherited
 * verification fields from the same dictionary, and this class adds only the modification id read
 * under MOD_ID. toString prints the inherited order fields together with that id as a multi-line
 * block for debugging.
 */
package it.milevo.app.redux.sharedobjects;

import it.milevo.util.DataTools;

import java.util.Dictionary;

/**
 * Result of an order modification.
 */
public class ModifyOrderResult extends VerifyOrderResult {

    /**
     * Dictionary key of the modification id. The value stored under it must be a Number, or the
     * constructor's cast fails.
     */
    private static final String MOD_ID = "MOD_ID";   // type=NUMBER

    protected Number modId;

    ///////////////////////////////////
    // constructors

    public ModifyOrderResult ( Dictionary dict ) {
        super ( dict );

        // Runs after super, so the inherited fields are already set. A missing key leaves modId
        // null, because casting null succeeds.
        this.modId = ( Number ) dict.get ( MOD_ID );
    }

    ///////////////////////////////////
    // accessors and mutators

    public Number getModId () {
        return modId;
    }

    ///////////////////////////////////
    // debug utils

    public String toString () {
        String result;

        // Puts each field on its own line under the class name and a rule. A null field prints as
        // "null".
        result = getClass().getName() + "\n" +
                "==================================\n" +
                "Order Id: " + orderId + "\n" +
                "Order Number: " + orderNumber + "\n" +
                "Modify Id: " + modId + "\n" +
                "Stop Number: " + stopNumber + "\n" +
                "Messages Ids: " + DataTools.arrayToString ( messagesIds ) + "\n" +
                "Pahse Id: " + phaseId + "\n" +
                "Local Currency: " + localCurrency + "\n" +
                "Exchange Rate: " + exchangeRate + "\n" +
                "Gross Consideration: " + grossConsideration + "\n" +
                "Show Confirmation: " + showConfirmation + "\n" +
                "Show Order Number: " + showOrderNumber + "\n" +
                "Err Code: " + errCode + "\n";

        return result;
    }

}
