/*
 * Computes a bond countervalue from seven arguments: a price, three numeric factors and three
 * optional adjustments. The empty value comes back when the count is not seven, a required value
 * is not numeric or the price is not positive.
 */
package it.milevo.app.redux.table.function;

import it.milevo.app.redux.table.tableformat.EmptyValue;

public class CtvBondFunction extends Function
{
  public Object execute(Object argument)
  {
    Object ret=null;
    if (argument instanceof Object[])
    {
      Object[] objectList=(Object[])argument;
      if (objectList.length==7)
      // controlla che prezzo e fattori siano tutti numerici
        if (objectList[0] != null && !(objectList[0] instanceof EmptyValue) && objectList[0] instanceof Number &&
            objectList[1] != null && !(objectList[1] instanceof EmptyValue) && objectList[1] instanceof Number &&
            objectList[2] != null && !(objectList[2] instanceof EmptyValue) && objectList[2] instanceof Number &&
            objectList[3] != null && !(objectList[3] instanceof EmptyValue) && objectList[3] instanceof Number)
        {
          double price=((Number)objectList[0]).doubleValue();
          if (price>0) // se il prezzo e' > 0 si considerano rateo e ritenute, se presenti
          {
            double rateo=0;
            double ritenutaRateo=0;
            double ritenutaScarto=0;
            // Indices 4 to 6 default to 0 when null, empty or not numbers, so they never block the
            // result.
            if (objectList[4] != null && !(objectList[4] instanceof EmptyValue) && objectList[4] instanceof Number)
              rateo=((Number)objectList[4]).doubleValue();
            if (objectList[5] != null && !(objectList[5] instanceof EmptyValue) && objectList[5] instanceof Number)
              ritenutaRateo=((Number)objectList[5]).doubleValue();
            if (objectList[6] != null && !(objectList[6] instanceof EmptyValue) && objectList[6] instanceof Number)
              ritenutaScarto=((Number)objectList[6]).doubleValue();

            // Price times factor 1, plus index 4, minus indices 5 and 6, is then scaled by factors
            // 2 and 3; e.g. price 100, factor 0.01, index 4 = 0.5, others 0, factors 1000 and 1
            // give (1 + 0.5) × 1000 = 1500.
            Double res=price*((Number)objectList[1]).doubleValue()+rateo-ritenutaRateo-ritenutaScarto;
            double ctv=res*((Number)objectList[2]).doubleValue()*((Number)objectList[3]).doubleValue();
            ret=new Double(ctv);
          }
          else // se il prezzo e' <= 0 allora vuol dire che esso non e' disponibile per questo titolo
            ret=null;
        }
    }
    return ret==null ? new EmptyValue(EMPTY_VALUE) : ret;
  }

}
