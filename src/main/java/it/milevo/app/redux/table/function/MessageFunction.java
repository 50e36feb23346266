package it.milevo.app.redux.table.function;

import it.milevo.app.redux.table.tableformat.EmptyValue;

import java.util.MissingResourceException;

/**
 * Builds a message from the resource bundle: for each argument the key is
 * the parameter at the same position followed by the argument value.
 * Without arguments the first parameter is used as key.
 */
public class MessageFunction extends Function
{
  public Object execute(Object argument)
  {
    Object ret=null;
    String str="";
    // A parameter must exist at each element position because it supplies that element's key
    // prefix.
    if (argument!=null)
    {
      Object[] array=(Object[])argument;
      for (int i=0; i<array.length; i++)
      {
        String val=null;
        if (array[i]!=null)
        {
          if (array[i] instanceof String)
            val=((String)array[i]).trim().replace(' ', '_');
          else
            val=String.valueOf(array[i]);
          // A missing key adds nothing, so messages found for other elements still appear.
          str+=this.getMessage(this.getMessageParameter(i)+val);
        }
      }
    }
    else	//lo prende dal properties
      str=this.getMessage(this.getMessageParameter(0));
    // If every key is missing, the result is an empty value.
    if (str.length()!=0)
      ret=str;
    if (ret==null)
      return new EmptyValue(EMPTY_VALUE);
    else
      return ret;
  }

  /**
   * Retrieve message.
   * @param msgName the message id.
   * @return the message or an empty string.
   */
  protected String getMessage(String msgName)
  {
    String msg=null;
    try
    {
      msg=this.getApplication().getResourseBundle().getString(msgName);	//appena entra in questa funzione provo a decodificare il messaggio
    }
    catch (MissingResourceException e)
    {
      msg=null;
    }
    // Never null: a missing key becomes the empty string.
    return (msg==null) ? "" : msg;
  }

  /**
   * Retrieve function return type.
   * @return function return type.
   */
  protected String getReturnType()
    {return ((String)this.getParameter(0));}

  /**
   * Retrieve message parameter prefix.
   * @return message parameter prefix.
   */
  protected String getMessageParameter(int i)
    {return ((String)this.getParameter(i));}
}
