package it.milevo.app.redux.table.function;

import it.milevo.app.redux.table.tableformat.EmptyValue;

/**
 * Decodes the first argument: if it equals the i-th function parameter,
 * the argument at position i+1 is returned. Otherwise, when exactly one
 * argument more than the value and the parameters is present, the last
 * argument is returned as default value.
 */
public class MessageDecodeFunction extends Function
{
  public Object execute(Object argument)
  {
    Object ret=null;
    Object[] array=null;
    Object[] params=null;
    if (argument instanceof String)	//argomento di ingresso
      array=new Object[]{argument};
    else
      array=(Object[])argument;
    if (parameters instanceof String)	//parametri di decodifica passati alla funzione
      params=new Object[]{parameters};
    else
      params=(Object[])parameters;
    // The arguments must outnumber the parameters, otherwise the literal empty text is returned.
    if (params.length>=array.length)
      return " --";
    else
    {
      int i=0;
      // Parameters must not be null, since equals is called on them.
      for (i=0;i<params.length && !params[i].equals(array[0]);i++);
      // E.g. params {"A","B"} with arguments {"B","x","y","z"} return "y". With "C" as first
      // argument the default "z" is returned.
      if (i<params.length)	//argomento presente tra i parametri: ritorna l'argomento i+1
        if (i+1<array.length)
          ret=array[i+1];
        else
          ret=" --";
      else if (array.length-params.length==2)
        ret=array[array.length-1]; // l'ultimo parametro deve essere il "valore di default" se esiste
      else
        ret=" --";
    }
    if (ret==null)
      return new EmptyValue(EMPTY_VALUE);
    else
      return ret;
  }
}
