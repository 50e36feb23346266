package it.milevo.app.redux.table.function;

import it.milevo.app.redux.table.tableformat.EmptyValue;

import javax.swing.ImageIcon;

public class ImageFunction extends Function
{

  private Object obj = null;

  public Object execute(Object argument)
  {
    // Once an image is found it is cached in obj and returned on every later call whose
    // argument has a non-empty first element.
    if (obj == null || !(argument instanceof Object[]) || ((Object[])argument).length==0 ||
        ((Object[])argument)[0] instanceof EmptyValue)
    {
  Object ret=null;
  Object array[]=null;
  if (argument!=null && (argument instanceof Object[]))
    array=(Object[])argument;
  if (parameters!=null &&
      array!=null && array.length!=0 &&
      !(array[0] instanceof EmptyValue))
  {
    String imgName=null;
    if (parameters instanceof String[])
      imgName=((String[])parameters)[0];
    else if (parameters instanceof Object[])
      imgName=((Object[])parameters)[0].toString();
    if (imgName!=null)
    {
      ImageIcon image=this.getApplication().getImage(imgName);
      if (image!=null)
        ret=image;
    }
  }
  // A failed lookup is not cached, so it is retried on the next call.
  if (ret==null)
    return new EmptyValue(EMPTY_VALUE);
  else
    obj = ret;
    }
    return obj;
  }
}
