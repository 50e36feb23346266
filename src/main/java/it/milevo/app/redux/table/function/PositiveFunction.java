/*
 * Picks the second argument when the first, a Number, is zero or more and the third when it is
 * negative; any other shape of input gives an EmptyValue.
 */
package it.milevo.app.redux.table.function;

import it.milevo.app.redux.table.tableformat.EmptyValue;

public class PositiveFunction extends Function {

  public PositiveFunction() {
  }

  public Object execute(Object arguments)  {
	Object result= null;
	Object[] args= (Object[])arguments;
	if ((args.length==3)&&(args[0] instanceof Number)) {	
	  Number value = (Number)args[0];
	  if (value == null) {
		result= new EmptyValue(" --");
	  }  
	  else if (value.doubleValue()>=0) {
		// Zero counts as non-negative: 0 returns args[1], while -0.5 returns args[2].
		result= args[1];
	  }  
	  else {  
		result= args[2];
	   }
	  return result;
	}
	result= new EmptyValue(" --");
    return result;
	}
}
