/*
 * Computes a position's percentage performance from last price, average load price and quantity,
 * returning a Double or an EmptyValue placeholder.
 */
package it.milevo.app.redux.table.function;

import it.milevo.app.redux.table.tableformat.EmptyValue;

public class ProfLossPercetageFunction extends Function {

  public ProfLossPercetageFunction() {
  }
  
/**
 * Calcola la performance % della posizione:
 *      (lastprc / pmc - 1) * segno(pfqty) * 100
 * @param arguments (lastprc,pmc,pfqty) 
 * @return Double -> Perfomance% della posizione oppure un valore vuoto
 */
  public Object execute(Object arguments)  {
	Object result= null;
	if ((arguments instanceof Object[]) ) {
		Object[] args= (Object[])arguments;
        // An empty array falls through with result still null and becomes an EmptyValue at the
        // end, while one or two arguments return the placeholder at once.
        if (args.length!=0) {
          if (args.length < 3) return new EmptyValue(" --");
          Object one = args[0];
          Object two = args[1];
          Object three = args[2];
          if ((one!=null) && (!(one instanceof EmptyValue))   // last price
              &&(one instanceof Number)
              &&(two!=null) && (!(two instanceof EmptyValue)) // pmc
              &&(two instanceof Number)
              &&(three!=null) && (!(three instanceof EmptyValue)) // pfqty
              &&(three instanceof Number)) 
          {
            Number lastPrc = (Number)one;
            Number pmc = (Number)two;
            Number pfQty = (Number)three;
            // A zero quantity has no sign to apply, so it returns the placeholder rather than
            // reaching the division by the quantity's absolute value below.
            if(pfQty.longValue() == 0 ) return new EmptyValue(" --");
            double temp = (lastPrc.doubleValue() / pmc.doubleValue()) -1;
            // Quantity divided by its absolute value is +1 or -1, flipping the sign for negative
            // quantities: last 110, pmc 100, qty -5 gives (1.1 - 1) * -1 * 100 = -10.0.
            double temp2 = temp * (pfQty.intValue()/ Math.abs(pfQty.intValue()));
            result = new Double(temp2*100);
          }
          else {
            result= new EmptyValue(" --");
          }
        }  
    }
	if (result==null) result= new EmptyValue(" --");
    return result;
	}
}
