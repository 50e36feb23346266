/*
 * Returns the percentage change of argument element 0 relative to element 1, or the empty value
 * for fewer than two elements or a null, empty or non-numeric operand.
 */
package it.milevo.app.redux.table.function;

import it.milevo.app.redux.table.tableformat.EmptyValue;

public class PercentageFunction extends Function
{
  public Object execute(Object argument)
  {
    Object ret=null;
    if (argument instanceof Object[])
    {
      Object[] objectList = (Object[])argument;
      if (objectList.length!=0)
      {
        if (objectList.length < 2)
          return new EmptyValue(EMPTY_VALUE);
        else
        {
          Object obj = objectList[0];
          Object obj1 = objectList[1];
          if ( obj == null || obj instanceof EmptyValue || !(obj instanceof Number) ||
               obj1 == null || obj1 instanceof EmptyValue || !(obj1 instanceof Number) )
            return new EmptyValue(EMPTY_VALUE);
          else
          {
            // Elements past index 1 are ignored.
            Number last= ((Number)objectList[0]);
            Number rif = ((Number)objectList[1]);
            // e.g. last 105 and reference 100 give (1.05 - 1) × 100, about 5.0 after double
            // rounding.
            double temp = (last.doubleValue()/rif.doubleValue())-1;
            ret=new Double(temp*100);
          }
        }
      }
    }
    return ret==null ? new EmptyValue(EMPTY_VALUE) : ret;
  }
}
