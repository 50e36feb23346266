/*
 * Turns the first argument element, an account id string, into its description through the
 * application's user manager; an EmptyValue passes through unchanged and a missing argument or
 * element yields a new empty value.
 */
package it.milevo.app.redux.table.function;

import it.milevo.app.redux.application.Application;
import it.milevo.app.redux.table.tableformat.EmptyValue;

public class AccountFunction extends Function
{
  public Object execute(Object argument)
  {
    if (argument!=null)
    {
      Object arg = ((Object[])argument)[0];
      if (arg instanceof EmptyValue)
        return arg;
      else
      if (arg!=null)
        return ((Application)getApplication()).getUserManager().getDescFromAccountId((String)arg);
    }
    return new EmptyValue(EMPTY_VALUE);
  }
}
