/*
 * Concatenates the argument elements into one string behind an optional prefix taken from the
 * function parameters, formatting numbers with the application's two-digit decimal format.
 * setParameters must run before execute, since it stores that format.
 */
package it.milevo.app.redux.table.function;

import it.milevo.app.redux.application.Application;
import it.milevo.app.redux.table.tableformat.EmptyValue;

import java.text.DecimalFormat;

public class AppendFunction extends Function
{
  protected DecimalFormat decimalFormat;

  public void setParameters(Object parameters,Object localParameters)
  {
    this.parameters=parameters;
    this.localParameters=localParameters;
    // localParameters must be the Application itself here, not an Object[] wrapper, or this cast
    // fails.
    this.decimalFormat=((Application)localParameters).getDecimal2digitFormat();
  }

  public Object execute(Object argument)
  {
    Object ret=null;
    String str="";
    String val;
    if (argument!=null)
    {
      Object[] array=(Object[])argument;
      // The str != null condition ends the loop at the first null element, which then makes the
      // whole result empty.
      for (int i=0; str!=null && i<array.length; i++)
      {
        val=null;
        if (array[i]!=null && !array[0].equals(null))
        {
          if (array[i] instanceof String)
            val=(String)array[i];
          else if (array[i] instanceof Number)
            val=this.decimalFormat.format((Number)array[i]);
          else
            val=String.valueOf(array[i]);
          str+=val;
        }
        else
          str=null;
      }
    }
    // An all-empty concatenation also gives the empty value; e.g. parameters {"Tot: "} with
    // arguments {"A","B"} give "Tot: AB".
    if (str==null || str.length()==0)
      ret=null;
    else
      if (this.parameters==null)
        ret=str;
      else if (this.parameters instanceof Object[])
        ret=((Object[])this.parameters)[0]+str;
      else
        ret=this.parameters+str;
    if (ret==null)
      return new EmptyValue(EMPTY_VALUE);
    else
      return ret;
  }
}
