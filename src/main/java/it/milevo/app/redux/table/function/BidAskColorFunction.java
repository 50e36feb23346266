package it.milevo.app.redux.table.function;

import it.milevo.app.redux.table.tableformat.EmptyValue;

// Funzione usata nelle tabelle BID/ASK per settare il colore delle cifre dell'ultimo prezzo in base al trend
public class BidAskColorFunction extends Function
{
  public Object execute(Object argument)
  {
    if (argument!=null)
    {
      Object arg=((Object[])argument)[0];
      // An EmptyValue yields null here, not an EmptyValue.
      if (arg instanceof EmptyValue)
        return null;
      else
      if (arg!=null)
      {
        // The argument must be a String. "+" maps to green and "-" to red; any other sign gives
        // null.
        String trend=(String)arg;
        if (trend.equals("+"))
          return "green";
        else
        if (trend.equals("-"))
          return "red";
        else
        if (trend.equals("=") || trend.equals("0"))
          return null;
      }
    }
    return null;
  }
}
