/*
 * Performs the same concatenation as the two-digit variant, but numbers use the application's
 * four-digit decimal format and null elements are skipped instead of discarding the whole result.
 */
package it.milevo.app.redux.table.function;

import it.milevo.app.redux.application.Application;
import it.milevo.app.redux.table.tableformat.EmptyValue;

import java.text.DecimalFormat;

public class AppendFunction4Digit extends Function
{
  protected DecimalFormat decimalFormat;

  public void setParameters(Object parameters,Object localParameters)
  {
    this.parameters=parameters;
    this.localParameters=localParameters;
    // Requires localParameters to be the Application itself; execute depends on the format stored
    // here.
    this.decimalFormat=((Application)localParameters).getDecimal4digitFormat();
  }

  public Object execute(Object argument)
  {
    Object ret=null;
    String str="";
    String val;
    if (argument!=null)
    {
      Object[] array=(Object[])argument;
      for (int i=0; i<array.length; i++)
      {
        val=null;
        if (array[i]!=null)
          {
            if (array[i] instanceof String)
              val=(String)array[i];
            else if (array[i] instanceof Number)
              val=this.decimalFormat.format((Number)array[i]);
            else
              val=String.valueOf(array[i]);
            str+=val;
          }
      }
    }
    // A null parameter counts as no prefix; e.g. arguments {null,"x"} with null parameters give
    // "x", while only null elements give the empty value.
    if (str.length()!=0)
    {
      if (this.parameters instanceof Object[])
        ret=((Object[])this.parameters)[0]+str;
      else
        ret=(this.parameters!=null?this.parameters:"")+str;
    }
    if (ret==null)
      return new EmptyValue(EMPTY_VALUE);
    else
      return ret;
  }
}
