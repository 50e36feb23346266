/*
 * Returns the mean of the first two argument elements as a Double, or the empty value when either
 * is missing, empty or not a number.
 */
package it.milevo.app.redux.table.function;

import it.milevo.app.redux.table.tableformat.EmptyValue;

public class AverageFuncion extends Function
{
  public Object execute(Object argument)
  {
    Object ret=null;
    if (argument instanceof Object[])
    {
      Object[] objectList = (Object[])argument;
      if (objectList.length!=0)
      {
        if (objectList.length<2)
          return new EmptyValue(EMPTY_VALUE);
        else
        {
          // Only indices 0 and 1 are read; e.g. [10, 15, 99] gives 12.5.
          Object obj = objectList[0];
          Object obj1 = objectList[1];
          if ( obj == null || obj instanceof EmptyValue || !(obj instanceof Number) ||
               obj1 == null || obj1 instanceof EmptyValue || !(obj1 instanceof Number) )
            return new EmptyValue(EMPTY_VALUE);
          else
            ret = new Double((((Number)obj).doubleValue() +((Number)obj1).doubleValue())/2);
        }
      }
    }
    // An empty array leaves ret null and so also yields the empty value.
    return ret==null ? new EmptyValue(EMPTY_VALUE) : ret;
  }
}
