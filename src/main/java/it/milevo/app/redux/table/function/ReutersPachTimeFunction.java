/*
 * Selects which of two values to show depending on an application-wide flag and on whether the
 * first argument appears in the configured parameter list.
 */
package it.milevo.app.redux.table.function;

import it.milevo.app.redux.application.Application;
import it.milevo.app.redux.table.tableformat.EmptyValue;

public class ReutersPachTimeFunction extends Function {

  public ReutersPachTimeFunction() {
  }

  public Object execute(Object arguments)  {
	Object result= null;
	Object[] args=null;
	Object[] params=null;
	
	// A lone String argument is wrapped so it can be read as args[0], the key looked up below.
	if (arguments instanceof String) args = new Object[] {arguments};  
	else args= (Object[])arguments;
	
	// localParameters and parameters are inherited from Function; with the flag on, a key found
	// among the parameters yields args[1] and one not found yields args[2], and with it off
	// args[1] is used directly.
	if (((Application)localParameters).useReutersPach()) {
	  if (parameters instanceof String) params = new Object[] {parameters};  
	  else params= (Object[])parameters;
	  int i;
	  for (i=0;i!=params.length;i++) {
	    if (params[i].equals(args[0])) break;
	    }
	  if (i!=params.length) result= args.length>1 ? args[1] : null;  
	  else result= args.length>2 ? args[2] : null;
	  }
	else {
		  result= args.length>1 ? args[1] : null;
	}
	// A selected argument that is missing leaves result null, shown as an EmptyValue.
	if (result==null) result= new EmptyValue(" --");
	return result;  
  }
}
