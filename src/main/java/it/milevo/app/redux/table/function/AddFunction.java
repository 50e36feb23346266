/*
 * Sums the numeric elements of an argument array into a Double, requiring the first element to be
 * a number and silently skipping later nulls and non-numbers.
 */
package it.milevo.app.redux.table.function;

import it.milevo.app.redux.table.tableformat.EmptyValue;

public class AddFunction extends Function
{
  public Object execute(Object argument)
  {
    Object ret = null;
    if (argument instanceof Object[])
    {
      Object[] objectList = (Object[])argument;
      if (objectList.length == 0)
        return new EmptyValue(EMPTY_VALUE);
      else
      {
        if ( objectList[0] == null || objectList[0] instanceof EmptyValue ||
             !(objectList[0] instanceof Number) )
          return new EmptyValue(EMPTY_VALUE);
        else
          for (int i = 0; i < objectList.length; i++)
          {
            if (objectList[i] != null && objectList[i] instanceof Number)
            {
              // With one element the original Number comes back unchanged; e.g. [2, null, 3.5]
              // gives Double 5.5 because the null is skipped.
              if (i == 0)
                ret = (Number)objectList[i];
              else
                ret = new Double(((Number)ret).doubleValue() + ((Number)objectList[i]).doubleValue());
            }
          }
      }
    }
    return ret == null ? new EmptyValue(EMPTY_VALUE) : ret;
  }
}
