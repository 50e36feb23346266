/*
 * Subtracts the second numeric argument from the first and returns the difference as a Double,
 * e.g. 10 and 3.5 give 6.5; missing or non-numeric operands give an EmptyValue.
 */
package it.milevo.app.redux.table.function;

import it.milevo.app.redux.table.tableformat.EmptyValue;

public class SubFunction extends Function {

  public SubFunction() {
  }
  
  public Object execute(Object arguments)  {
	Object result= null;
	if ((arguments instanceof Object[]) ) {
		Object[] args= (Object[])arguments;
        // A non-array or empty array leaves result null, which is replaced by the placeholder at
        // the end.
        if (args.length!=0) {
          if (args.length < 2) return new EmptyValue(" --");
          Object one = args[0];
          Object two = args[1];
          if ((one!=null) && (!(one instanceof EmptyValue)) &&(one instanceof Number)&&(two!=null) && (!(two instanceof EmptyValue)) &&(two instanceof Number)) { 
          		result = new Double(((Number)one).doubleValue() - ((Number)two).doubleValue());
          }  
          else {
            result= new EmptyValue(" --");
          }
        }  
    }
	if (result==null) result= new EmptyValue(" --");
    return result;
	}  
}
