/*
 * Looks up the message for the key in argument element 0 in the application's resource bundle,
 * falling back to element 1 when the key is missing.
 */
package it.milevo.app.redux.table.function;

import it.milevo.app.redux.table.tableformat.EmptyValue;

import java.util.MissingResourceException;

public class DecodeParamFunction extends Function
{
  public Object execute(Object argument)
  {
    Object ret=null;
    String msgName;
    String msgNameDefault;
    if (argument!=null)
    {
      if (argument instanceof Object[])
      {
        // The array needs at least two non-null elements, since both are read and converted with
        // toString.
        msgName=((Object[])argument)[0].toString();
        msgNameDefault=((Object[])argument)[1].toString();
      }
      else
      {
        msgName=null;
        msgNameDefault=null;
      }
      String msg=null;
      if (msgName!=null)
      {
        try
        {
          msg=this.getApplication().getResourseBundle().getString(msgName);
        }
        catch (MissingResourceException e)
        {
          msg=null;
          // A missing key is logged to standard output rather than propagated.
          System.out.println("missing "+msgName);
        }
        ret=(msg==null) ? msgNameDefault : msg;
      }
    }
    if (ret==null)
      return new EmptyValue(EMPTY_VALUE);
    else
      return ret;
  }
}
