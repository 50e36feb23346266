package it.milevo.app.redux.table.function;

import it.milevo.app.redux.table.tableformat.EmptyValue;

/**
 * Handles null function. Always return an empty value.
 */
public class EmptyFunction extends Function
{
  public Object execute(Object argument)
  {
    // A new EmptyValue is created on each call, so callers never share one instance.
    return new EmptyValue(EMPTY_VALUE);
  }
}
