/*
 * Picks a value by argument count: one element is returned as is; otherwise the second is returned
 * when the first is non-null and non-empty, else the third only when exactly three are given.
 */
package it.milevo.app.redux.table.function;

import it.milevo.app.redux.table.tableformat.EmptyValue;

public class NotNullFunction extends Function
{
  public Object execute(Object argument)
  {
    Object ret=null;
    Object[] array=(Object[])argument;
    if (array.length==0)
      ret=null;
    else
      if (array.length==1)
        ret=array[0];
      else
        if (array[0]!=null && !(array[0] instanceof EmptyValue))
          ret=array[1];
        else
          if (array.length==3)
            ret=array[2];
          else
            ret=null;
    if (ret==null)
      return new EmptyValue(EMPTY_VALUE);
    else
      return ret;
  }
}
