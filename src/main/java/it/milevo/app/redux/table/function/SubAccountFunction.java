/*
 * Turns an account string into a nine-character code made of "00" and its last seven characters,
 * e.g. "AB1234567" gives "001234567".
 */
package it.milevo.app.redux.table.function;

import it.milevo.app.redux.table.tableformat.EmptyValue;

public class SubAccountFunction extends Function {

  public SubAccountFunction() {
  }
  
  public Object execute(Object arguments)  {
	if (arguments==null)
	  return new EmptyValue(" --");
	Object arg= ((Object[])arguments)[0];
	if (arg instanceof EmptyValue) return arg;
	if (arg==null) return new EmptyValue(" --");
	// The value must be a String of at least seven characters; EmptyValue and null inputs were
	// handled above.
	String s= (String)arg;
	return "00"+s.substring(s.length()-7, s.length());
	}
}
