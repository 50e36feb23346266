package it.milevo.app.redux.table.function;

public class DelayFunction extends Function
{
  public Object execute(Object argument)
  {
    Object ret=null;
    // The argument must be an array of at least two elements. A zero first element prefixes the
    // second with an asterisk.
    Object[] array=(Object[])argument;
    if (array[0]!=null && (array[0] instanceof Number))
    {
      if (((Number)array[0]).doubleValue()==0.0) //è un titolo in ritardo
        ret="*"+array[1]; // ritarda
      else //è un titolo in tempo reale
        ret=array[1]; // visualizza il prezzo cosi' com'è arrivato
    }
    else
      ret=array[1]; // visualizza il prezzo cosi' com'è arrivato
    // This can return null rather than an EmptyValue.
    return ret;
  }
}
