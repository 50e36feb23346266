package it.milevo.app.redux.table.function;

import it.milevo.app.redux.table.tableformat.EmptyValue;

/**
 * Profit & Loss of a position as described below; any input that fails the checks gives the " --"
 * empty value instead of a number.
 */
public class PlFunction extends Function {

/**
 * Calcola il Profit & Loss di una posizione sulla base del prezzo mercato:
 *      P&L = ( Last - Average Price) * Qty = ( a - b) * c
 * dove Last è l'ultimo prezzo disponibile, Average Price il prezzo medio di carico e Qty la quantità della posizione.
 * Con quattro argomenti il risultato viene moltiplicato anche per il quarto argomento (d):
 *      profloss = (a - b) * c * d
 * Con sei argomenti la Last viene convertita con un cambio medio = (ASK+BID)/2 (e, f):
 *      profloss = (a / ((e + f) / 2) - b) * c * d
 * Se il prezzo non è valido (<=0) o gli argomenti non sono numerici si restituisce un valore vuoto.
 */
  public Object execute(Object arguments)  {
	Object result= null;
	if ((arguments instanceof Object[]) ) {
		Object [] args= (Object[])arguments;
		// Three arguments, all non-empty Numbers: last price, average price, quantity. For example
		// (12 - 10) * 100 = 200.
		if ((args.length==3) && (args[0]!=null) && (!(args[0] instanceof EmptyValue)) && (args[0] instanceof Number) && (args[1]!=null) && (!(args[1] instanceof EmptyValue)) && (args[1] instanceof Number) && (args[2]!=null) && (!(args[2] instanceof EmptyValue)) && (args[2] instanceof Number)) {
			//è stato azzerato il prezzo ultimo è nullo
            double price=((Number)args[0]).doubleValue();
			// A last price of zero or below means no price is available, so the result stays null
			// and becomes the empty value at the end.
			if (price > 0) {
				double diff=price - ((Number)args[1]).doubleValue();
				double pl=diff*((Number)args[2]).doubleValue();
				result = new Double(pl);
			}else {
				result =null;
			}
		}
		// Four arguments: the three-argument result is also multiplied by the fourth. For example
		// (12 - 10) * 100 * 0.5 = 100.
		if ((args.length==4) && (args[0]!=null) && (!(args[0] instanceof EmptyValue)) && (args[0] instanceof Number) && (args[1]!=null) && (!(args[1] instanceof EmptyValue)) && (args[1] instanceof Number) && (args[2]!=null) && (!(args[2] instanceof EmptyValue)) && (args[2] instanceof Number)&& (args[3]!=null) && (!(args[3] instanceof EmptyValue)) && (args[3] instanceof Number)) {
			//è stato azzerato il prezzo o ultimo è nullo
            double price=((Number)args[0]).doubleValue();
			if (price > 0) {
				double diff=price - ((Number)args[1]).doubleValue();
				double pl=diff*((Number)args[2]).doubleValue() * ((Number)args[3]).doubleValue() ;
				result = new Double(pl);
			}else {
				result =null;
			}
		}
		if ((args.length==6) && (args[0]!=null) && (!(args[0] instanceof EmptyValue)) && (args[0] instanceof Number) && (args[1]!=null) && (!(args[1] instanceof EmptyValue)) && (args[1] instanceof Number) && (args[2]!=null) && (!(args[2] instanceof EmptyValue)) && (args[2] instanceof Number)&& (args[3]!=null) && (!(args[3] instanceof EmptyValue)) && (args[3] instanceof Number) && (args[4]!=null) && (!(args[4] instanceof EmptyValue)) && (args[4] instanceof Number)&& (args[5]!=null) && (!(args[5] instanceof EmptyValue)) && (args[5] instanceof Number)) {
			//è stato azzerato il prezzo o ultimo è nullo
            double price=((Number)args[0]).doubleValue();
			if (price > 0) {
			       
				// The exchange rate is the midpoint of the fifth and sixth arguments. For example
				// (1.10 + 1.12) / 2 = 1.11, so a last of 111 becomes 100.
				Double exchange = (((Number) args[4]).doubleValue() + ((Number) args[5])
						.doubleValue())/2;
				// Only the last price is converted; the average price is used as given.
				double diff=((price/exchange) - ((Number)args[1]).doubleValue());
				double pl=diff*((Number)args[2]).doubleValue() * ((Number)args[3]).doubleValue() ;
				result = new Double(pl);
			}else {
				result =null;
			}
		}
		
	}
	// Any other argument count, or a non-array input, ends up here as " --".
	if (result==null) result= new EmptyValue(" --");
	
	return result;
	}
}
