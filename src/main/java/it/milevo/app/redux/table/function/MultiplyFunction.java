/*
 * Multiplies all argument elements as doubles, returning the empty value as soon as any element is
 * null, empty or not a number.
 */
package it.milevo.app.redux.table.function;

import it.milevo.app.redux.table.tableformat.EmptyValue;

public class MultiplyFunction extends Function
{
  public Object execute(Object argument)
  {
    Object ret=null;
    if (argument instanceof Object[])
    {
      Object[] objectList = (Object[])argument;
      if (objectList.length!=0)
      {
        // A single element returns that Number unchanged; e.g. [2, 3, 0.5] gives Double 3.0.
        for (int i = 0; i < objectList.length; i++)
        {
          if ( objectList[i] == null || objectList[i] instanceof EmptyValue ||
               !(objectList[i] instanceof Number) )
            return new EmptyValue(EMPTY_VALUE);
          else
            if (i == 0)
              ret=(Number)objectList[i];
            else
              ret=new Double(((Number)ret).doubleValue()*((Number)objectList[i]).doubleValue());
        }
      }
    }
    return ret==null ? new EmptyValue(EMPTY_VALUE) : ret;
  }
}
