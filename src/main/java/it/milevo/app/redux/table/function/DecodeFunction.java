package it.milevo.app.redux.table.function;

import it.milevo.app.redux.table.tableformat.EmptyValue;

import java.util.MissingResourceException;

public class DecodeFunction extends Function
{
  public Object execute(Object argument)
  {
    Object ret=null;
    String msgName;
    // The key comes from the first parameter; the argument is ignored. A key equal to EMPTY_VALUE
    // gives an empty value.
    if (parameters!=null)
    {
      if (parameters instanceof Object[])
        msgName=((Object[])parameters)[0].toString();
      else
        msgName=null;

      // Controllare se questo controllo può servirci, o se ritorniamo solo .toString()
      if (msgName==null || msgName.toString().equals(EMPTY_VALUE))
        msgName=null;

      String msg=null;
      if (msgName!=null)
      {
        try
        {
          msg=this.getApplication().getResourseBundle().getString(msgName);	//appena entra in questa funzione provo a decodificare il messaggio
        }
        catch (MissingResourceException e)
        {
          msg=null;
          System.out.println(" DecodeFunction missing "+msgName);
        }
        // A missing key falls back to the key text itself.
        ret=(msg==null) ? msgName : msg;
      }
    }
    if (ret==null)
      return new EmptyValue(EMPTY_VALUE);
    else
      return ret;
  }
}
