package it.milevo.app.redux.table.function;

import it.milevo.app.redux.table.tableformat.EmptyValue;

public class ForexConverterFunction extends Function
{
  public Object execute(Object argument)
  {
    Object ret = null;
    if (argument instanceof Object[])
    {
      Object[] objectList = (Object[])argument;
      // Exactly three numeric arguments are needed: the price, then the bid and ask of the rate.
      if (objectList.length == 3)
        // controlla che se prezzo/cambio/cambio  sia tutto ok
        if ( objectList[0] != null && !(objectList[0] instanceof EmptyValue) && objectList[0] instanceof Number &&
             objectList[1] != null && !(objectList[1] instanceof EmptyValue) && objectList[1] instanceof Number &&
             objectList[2] != null && !(objectList[2] instanceof EmptyValue) && objectList[2] instanceof Number )
          {
            double price = ((Number)objectList[0]).doubleValue();
            // calcoliamo la media tra bid e ask dei cambi e dividiamo il prezzo ottenendo il ctv finale della valuta
            double exchange = (((Number)objectList[1]).doubleValue() + ((Number)objectList[2]).doubleValue())/2;
            // A zero mean rate is not divided by. E.g. price 110 with rates 1.09 and 1.11 gives
            // about 100.
            if (exchange!=0)
              ret = new Double(price / exchange);
            else
              ret = null;
          }
      }
    // Invalid input gives null here, not an EmptyValue.
    return ret;
  }
}
