/*
 * Indexes baskets in several Hashtables. addBasket records a basket's id, its exchange's id, the
 * exchange's list of basket names, and the basket's codes parsed from a '|'-separated composition
 * string; setInstruemntForBasket stores instrument ids in a separate table. The getters return the
 * live tables, so changes made by callers show in this object, and the setters replace whole
 * tables. Basket names are enumerated from the codes table, so a basket given only instrument ids
 * is not listed.
 */
package it.milevo.app.redux.sharedobjects;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

public class BasketsComposition implements Serializable {
	
	protected Hashtable basketNameToRtkCodes     = new Hashtable();
	protected Hashtable basketNameToBasketId     = new Hashtable();
	protected Hashtable exchangeToBasketsName    = new Hashtable();
	protected Hashtable exchangeToExchangeId     = new Hashtable();
	protected Hashtable basketNameToInstrumentsId = new Hashtable();
	
	public void addBasket(String basketName, String basketId, String exchangeName, String exchangeId, String composition) {
		// The non-short-circuit & evaluates every test. All five arguments must be non-null,
		// otherwise the call does nothing and reports nothing.
		if (basketName != null & basketId != null & exchangeId != null & exchangeName != null & composition != null) {
			basketNameToBasketId.put(basketName, basketId);		// Assoc. BasketName --> BasketId
			// The first id seen for an exchange is kept; a later call with another id for the same
			// exchange name leaves it unchanged.
			if (!exchangeToExchangeId.containsKey(exchangeName)) {
				exchangeToExchangeId.put(exchangeName, exchangeId);		// Assoc. Exchange name --> Exchange Id			
			}
			
			// Tutti i BasketsName della stessa borsa
			Vector vector = (Vector)exchangeToBasketsName.get(exchangeName);		// Assoc. exchange name --> Basket names
			if (vector == null) {
				vector = new Vector();
				exchangeToBasketsName.put(exchangeName, vector);
			}			
			// Adding the same basket twice appends its name twice to the exchange's list, while
			// the other tables simply overwrite their entries.
			vector.add(basketName);
			
			setRtkCodes(basketName,composition);
		}
	}
	
	private void setRtkCodes(String basketName,String param) {	        
		int       i = 0;
		// StringTokenizer skips empty tokens and each code is trimmed, so " A ||B|" gives
		// {"A","B"} and an empty string gives an empty array.
		StringTokenizer st = new StringTokenizer(param,"|");
		String[]  array = new String[st.countTokens()];		 
        while (st.hasMoreElements()) {
            String element = st.nextToken();
            if (element != null) array[i] = element.trim();
            i++;
        }
  		basketNameToRtkCodes.put(basketName, array);
	}
	
	public String[] getRtkCodesComposition(String watchlistName) {
		Object obj = basketNameToRtkCodes.get(watchlistName);               // Get watchlist's rtk codes by watchlist name
		// An unknown name yields an empty array rather than null.
		return (obj == null? new String[0] : (String[])obj);
	 }
	 
	public Enumeration getBasketsNames() {
		return basketNameToRtkCodes.keys();
	}
	
	public void setInstruemntForBasket(String basketName, String[] instrumentsId) {
		if (basketName !=null) {			
			// A null id array is stored as an empty array, while a null basket name is ignored.
			basketNameToInstrumentsId.put(basketName, (instrumentsId !=null ? instrumentsId : new String[0]));
		}		
	}
	
	public String[] getBasketCompositions(String basketName) {
		// Unlike getRtkCodesComposition, this returns null for a basket whose instrument ids were
		// never set.
		return (String[])basketNameToInstrumentsId.get(basketName);
	}

	public Hashtable getRtkCodesComposition() {
		return basketNameToRtkCodes;
	}
	
	/**
	 * @return Returns the basketNameToRtkCodes.
	 */
	public Hashtable getBasketNameToRtkCodes() {
		return basketNameToRtkCodes;
	}
	/**
	 * @param basketNameToRtkCodes The basketNameToRtkCodes to set.
	 */
	public void setBasketNameToRtkCodes(Hashtable basketNameToRtkCodes) {
		this.basketNameToRtkCodes = basketNameToRtkCodes;
	}
	/**
	 * @return Returns the basketNameToBasketId.
	 */
	public Hashtable getBasketNameToBasketId() {
		return basketNameToBasketId;
	}
	/**
	 * @param basketNameToBasketId The basketNameToBasketId to set.
	 */
	public void setBasketNameToBasketId(Hashtable basketNameToBasketId) {
		this.basketNameToBasketId = basketNameToBasketId;
	}
	/**
	 * @return Returns the exchangeToBaskets.
	 */
	public Hashtable getExchangeToBasketsName() {
		return exchangeToBasketsName;
	}
	/**
	 * @param exchangeToBaskets The exchangeToBaskets to set.
	 */
	public void setExchangeToBasketsName(Hashtable exchangeToBaskets) {
		this.exchangeToBasketsName = exchangeToBaskets;
	}
	/**
	 * @return Returns the exchangeToExchangeId.
	 */
	public Hashtable getExchangeToExchangeId() {
		return exchangeToExchangeId;
	}
	/**
	 * @param exchangeToExchangeId The exchangeToExchangeId to set.
	 */
	public void setExchangeToExchangeId(Hashtable exchangeToExchangeId) {
		this.exchangeToExchangeId = exchangeToExchangeId;
	}
	/**
	 * @return Returns the basketNameToInstrumentsId.
	 */
	public Hashtable getBasketNameToInstrumentsId() {
		return basketNameToInstrumentsId;
	}
}
