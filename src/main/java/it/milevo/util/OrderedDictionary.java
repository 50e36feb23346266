package it.milevo.util;

import it.milevo.util.logging.LoggingService;

import java.io.Serializable;
import java.util.Dictionary;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 *	A Dictionary which differs from Hashtable, HashMap, IdentityHashMap, TreeMap,
 *	etc. because you can use and explore it by keeping a proper ordering of objects. This is of
 *	course very helpful if you make use of it as a Tree representation: in this way, you can
 *	do something like:
 *		OrderedDictionary myTree = new OrderedDictionary();
 *		...
 *		OrderedDictionary mySubTree = (OrderedDictionary) myTree.get("MyKey);
 *		if (mySubTree == null) {
 *			mySubTree = new OrderedDictionary();
 *			myTree.put("MyKey", mySubTree);
 *			}
 */
public class OrderedDictionary extends Dictionary implements Serializable{
	private static final long serialVersionUID = 6012594815701020109L;
	Dictionary wrappedDictionary;
	Vector orderV;
	/**
	 * With acceptNullValue, a null value is kept as a key in orderV with no entry in
	 * wrappedDictionary. get returns null for it and keys() still lists it.
	 */
	boolean acceptNullValue;
	
	public OrderedDictionary() {
		wrappedDictionary = new Hashtable();
		orderV = new Vector();
	}

	/**
	 *	Creates a new OrderedDictionary accepting passed value
	 */	
	public OrderedDictionary (boolean acceptNullValue) {
		this();
		this.acceptNullValue = acceptNullValue;
	}
	
	/**
	 *	Creates a new OrderedDictionary which stores its entries in a new instance
	 *	of the passed dictionary's class
	 */	
	public OrderedDictionary (boolean acceptNullValue, Dictionary dictionaryType)
	{
		this.acceptNullValue = acceptNullValue;
		if (dictionaryType==null)
		{
		    wrappedDictionary = new Hashtable();
		}
		else
		{
			try
			{
				// dictionaryType supplies only its class, and its entries are not copied. The
				// class needs a public no-argument constructor, or Hashtable is used instead.
				wrappedDictionary = (Dictionary) dictionaryType.getClass().getConstructor(null).newInstance(null);
			}
			catch (Exception ex)
			{
				LoggingService.getDefaultLogger().logError(this,"Error in dictionaryType: will use default implementation!");
				LoggingService.getDefaultLogger().logError(this,ex.getMessage());
				wrappedDictionary = new Hashtable();
			}
		}
		orderV = new Vector();
	}

	public int size()
	{
		return orderV.size();
	}

	public boolean isEmpty()
	{
		return orderV.isEmpty();
	}

	public Object get (Object key) {
		return wrappedDictionary.get(key);
	}

	public Object put (Object key, Object value) {
		// Null values are refused unless acceptNullValue was set.
		if (value == null && !acceptNullValue)
			throw new NullPointerException();
        	Object old;
		if (value == null) {
			old=wrappedDictionary.remove(key);
		}
		else {
			old=wrappedDictionary.put(key, value);
		}

        // The key is appended only when it is not already listed, so overwriting keeps the
        // key's original position.
        if (old == null && !orderV.contains(key))
                orderV.addElement (key);

		return old;
	}

	public Object remove (Object key) {
		Object result = wrappedDictionary.remove(key);
		// Vector.remove removes only the first occurrence of the key.
		orderV.remove (key);
		return result;
	}
	
	/**
	 *	This returns the object with the given index in the order they were
	 * put.
	 *
	 * @param	objectIndex	The index of the value to return (depending on the order the values have been put)
	 * @return	The object with the given index, or null if a not-existing index has been passed
	 */
	public Object get (int objectIndex) {
		// An out-of-range index gives null here, while keyAt and elementAt throw
		// ArrayIndexOutOfBoundsException.
		if (objectIndex < 0 || objectIndex >= orderV.size())
			return null;
		else
			return get (orderV.elementAt(objectIndex));
	}

	/**
	 *	Returns the keys in the order they have been put. elements() is
	 * implemented in a way which retains keys()'s ordering.
	 */
	public Enumeration keys()
	{
		return orderV.elements();
	}

	public Enumeration elements()
	{
		return new Enumeration()
		{
			// Values follow keys() order and are looked up at iteration time.
			Enumeration keysEnum = keys();

			public boolean hasMoreElements()
			{
				return keysEnum.hasMoreElements();
			}

			public Object nextElement()
			{
				return get(keysEnum.nextElement());
			}
		};
	}
	
	public String toString () {
		StringBuffer buffer = new StringBuffer();
		buffer.append ("OrderedDictionary: {");
		for (int i=0;i<orderV.size();i++) {
			buffer.append (i + ": [ " + orderV.elementAt(i) + " => " +
				wrappedDictionary.get(orderV.elementAt(i)) + " ]");
			if (i<orderV.size()-1)
				buffer.append (", ");
		}
		buffer.append ('}');
		return buffer.toString();
	}
	
	/**
	 *	Returns the key at the ith position of the registered entry list
	 */
	public Object keyAt (int i) {
		return orderV.elementAt(i);
	}
	
	/**
	 *	Returns the value stored at the ith position of the registered entry list
	 */
	public Object elementAt (int i) {
		return wrappedDictionary.get(orderV.elementAt(i));
	}
	
	/**
	 *	Returns a clone of this
	 */
	public Object clone () {
		
		// The clone copies entries by put in key order, so it keeps the same ordering. Values are
		// shared, not copied.
		OrderedDictionary cloneOD = new OrderedDictionary (acceptNullValue, wrappedDictionary);
		Enumeration e = keys();
		while (e.hasMoreElements()) {
			Object key = e.nextElement();
			cloneOD.put (key, wrappedDictionary.get(key));
		}
		return cloneOD;
	}

	/**
	 * Expected keys: A, C, D, P, E. Values: A, CCC, DDD, null, EEE. A keeps index 0 after being
	 * overwritten, and P stays listed with a null value.
	 */
	public static void main (String args[]) {
		OrderedDictionary order = new OrderedDictionary(true);

		order.put ("A","AAA");
		order.put ("B","BBB");
		order.put ("C","CCC");
		order.put ("A","A");
		order.put ("D","DDD");
		order.put ("B",null);
		order.put ("P",null);
		order.remove ("B");
		order.put ("E","EEE");
		LoggingService.getDefaultLogger().logDebug(OrderedDictionary.class,""+order);
		LoggingService.getDefaultLogger().logDebug(OrderedDictionary.class,""+order.clone());
		Enumeration e = order.keys();
		while (e.hasMoreElements())
			LoggingService.getDefaultLogger().logDebug(OrderedDictionary.class,""+e.nextElement());

		LoggingService.getDefaultLogger().logDebug(OrderedDictionary.class,"\n=============\n");
		Enumeration e1 = order.elements();
		while (e1.hasMoreElements())
			LoggingService.getDefaultLogger().logDebug(OrderedDictionary.class,""+e1.nextElement());
		
		}
}
