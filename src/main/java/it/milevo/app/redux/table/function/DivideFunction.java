/*
 * Divides argument element 0 by element 1 as doubles, returning the empty value for fewer than two
 * elements or when either operand is null, empty or not a number.
 */
package it.milevo.app.redux.table.function;

import it.milevo.app.redux.table.tableformat.EmptyValue;

public class DivideFunction extends Function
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
          // Elements past index 1 are ignored; e.g. [9, 2, 5] gives Double 4.5.
          Object obj = objectList[0];
          Object obj1 = objectList[1];
          if ( obj == null || obj instanceof EmptyValue || !(obj instanceof Number) ||
               obj1 == null || obj1 instanceof EmptyValue || !(obj1 instanceof Number) )
            return new EmptyValue(EMPTY_VALUE);
          else
          {
            // A zero denominator gives an empty value.
            if ( ((Number)objectList[1]).doubleValue()==0)
              return new EmptyValue(EMPTY_VALUE);
            else
              ret=new Double(((Number)objectList[0]).doubleValue()/((Number)objectList[1]).doubleValue());
          }
        }
      }
    }
    // An empty array also leads here with ret null and yields the empty value.
    return ret==null ? new EmptyValue(EMPTY_VALUE) : ret;
  }
}
