/*
 * Maps the argument to an image. It builds a text key from the argument, finds it among the
 * reference values in the first half of the function parameters, and loads the image named at the
 * same position in the second half through the application; an unmatched key gives the empty
 * value.
 */
package it.milevo.app.redux.table.function;

import it.milevo.app.redux.table.tableformat.EmptyValue;

import javax.swing.ImageIcon;

public class ImageDecodeFunction extends Function
{
  public Object execute(Object argument)
  {
    Object ret = null;
    String string = null;
    String rc = null;

    if (argument != null)
    {
      StringBuffer value = new StringBuffer();

      if (argument instanceof String)
        value.append((String)argument);
      else
      {
        // A non-String argument must be an Object[]; null and EmptyValue elements add nothing, so
        // [null, "B"] builds the key "B".
        Object[] list = (Object[])argument;
        for (int i = 0; i < list.length; i++)
          if (list[i] != null && !(list[i] instanceof EmptyValue))
          {
            if (list[i] instanceof String)
              value.append((String)list[i]);
            else
            if (list[i] instanceof Double)
              value.append(((Double)list[i]).doubleValue());
            else
            if (list[i] instanceof Long)
              value.append(((Long)list[i]).longValue());
            else
            {
              value.append(list[i].toString());
            }
          }
      }

      int i;
      int count = getReferenceValueCount();

      // Linear search where the first equal reference value wins; i == count afterwards means no
      // match.
      for (i = 0; i < count; i++)
      {
        rc = getReferenceValue(i);
        if (rc.equals(value.toString())) break;
      }
      if (i < count)
      {
        // e.g. parameters {"A","B","a.gif","b.gif"}: count is 2, key "B" stops at i = 1 and reads
        // the name at index 3, "b.gif".
        string = getString(i);

        ImageIcon image = this.getApplication().getImage(string);

        ret = image;
      }
      else
      {
        string = "";
        ret = null;
      }
    }

    return ret == null ? new EmptyValue(EMPTY_VALUE) : ret;
  }

  protected String getReturnType()
  {
    if (parameters instanceof String[])
      return ((String[])parameters)[0];
    else
    if (parameters instanceof Object[])
      return (String)((Object[])parameters)[0];
    else
    return null;
  }

  /**
   * Parameters must be an array; with an odd length the count rounds down, so 5 entries give 2 and
   * the last entry is never read.
   */
  protected int getReferenceValueCount()
  {
    if (parameters instanceof String[])
      return ((String[])parameters).length / 2;
    else
      return ((Object[])parameters).length / 2;
  }

  protected String getReferenceValue(int index)
  {
    if (parameters instanceof String[])
      return ((String[])parameters)[index];
    else
    if (parameters instanceof Object[])
      return (String)((Object[])parameters)[index];
    else
      return null;
  }

  protected String getString(int index)
  {
    if (parameters instanceof String[])
      return ((String[])parameters)[getReferenceValueCount() + index];
    else
    if (parameters instanceof Object[])
      return (String)((Object[])parameters)[getReferenceValueCount() + index];
    else
      return null;
  }
}
