/*
 * Lets one HashMap be used through both the legacy Dictionary API and the Map interface. Every
 * method forwards to coreHashMap, so the class adds no locking of its own and follows HashMap
 * rules, including acceptance of null keys and values. keys() and elements() adapt the HashMap
 * iterators to Enumeration, and getCoreHashMap exposes the live map, so changes made through
 * either side are seen by the other.
 */
package it.milevo.util;

import java.io.Serializable;
import java.util.Collection;
import java.util.Dictionary;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/** 
 * Replacement of the standard {@link java.util.Hashtable} 
 * keeping {@link java.util.Map} interface and <code>get(), put() </code> methods
 * of the old <code>Dictionary</code> by wrapping of an underlying {@link java.util.HashMap Map}.
 * <p>
 * It provides an unsynchronized Collection 
 * object instead of the Hashtable, which is synchronized.
 * <p>
 * Since this class uses an HashMap as its internal repository
 * it requires to be synchronized externally when multi-thread access is expected
 * on it.
 * <p>
 * It provides getter methods to access the HashMap encapsulated data.
 * <p>
 * It adds the <code>putAll()</code> method which allows to populate it
 * with the values of a {@link java.util.Map}.
 * In addition, <code>HashMapDictionary</code> it provides some additional methods mirroring the
 * underlying HashMap methods: <code>getCoreHashMap, isEmpty, containsKey, containsValue, values,
 * keySet, entrySet, clone, toString</code>.
 * <p>
 * @see java.util.HashMap
 * 
 */
public class HashMapDictionary extends Dictionary 
	implements Cloneable, Serializable, Map{
	/**
	 * Never null after construction: every constructor assigns a map, and the HashMap constructor
	 * substitutes an empty one for null.
	 */
	HashMap coreHashMap = null;


	/**
	 * Constructor for HashMapDictionary.
	 */
	public HashMapDictionary() {
		super();
		coreHashMap = new HashMap();
	}

	/**
	 * Creates a new, empty HashMap with the specified initial capacity and default load factor.
	 */
	public HashMapDictionary(int initialCapacity) {
		super();
		coreHashMap = new HashMap(initialCapacity);
	}

	/**
	 * Creates a new, empty HashMap with the specified initial capacity and load factor.
	 */
	public HashMapDictionary(int initialCapacity, float loadFactor) {
		super();
		coreHashMap = new HashMap(initialCapacity, loadFactor);
	}

	/**
	 * Creates a new HashMap with the same mappings as the specified Map.
	 */
	public HashMapDictionary(Map t) {
		super();
		// The given map is copied, so later changes to t do not reach this dictionary; a null t
		// makes the HashMap copy constructor throw NullPointerException.
		coreHashMap = new HashMap(t);
	}

	/**
	* HashMapDictionary constructor.
	*
    * <p> Wraps the given HashMap, or a new empty one if it is null
	*/
	public HashMapDictionary(HashMap hm) {
		super();
		if (hm == null)
			hm = new HashMap();
		// The map is wrapped, not copied, so the caller keeps sharing it. Overload choice follows
		// the static type: a HashMap held in a Map variable goes to the copying constructor, while
		// one typed as HashMap is shared.
		coreHashMap = hm;
	}

	/**
	 * Returns the value to which the specified key is mapped in this map.
	 * 
	 * @param key Object
	 * 
	 * @see java.util.Map
	 */
	public Object get(Object key) {
		return coreHashMap.get(key);
	}
	
	/**
	 * Tests if the map is empty.
	 * 
	 * @return A boolean, <code>true</code> if the map is empty; 
	 *             <code>false</code> otherwise. 
	 *
	 * @see java.util.Map	 */
	public boolean isEmpty() {
		return coreHashMap.isEmpty();
	}
	

	/**
	 * Maps the specified <code>key</code> to the specified 
	 * <code>value</code> in this map.
	 * 
	 * @param key Object
	 * @param value Object
	 */
	public Object put(Object key, Object value) {
		// Dictionary and Map declare get, put, remove, size and isEmpty with the same signatures,
		// so each single method here serves both types; put returns the previous value or null.
		return coreHashMap.put(key, value);
	}
	
	/**
	 * Removes the key (and its corresponding value) from this map.
	 * 
	 * @param key Object
	 * 
	 * @return Object, or <code>null</code> if the key did not have a 
	 *            value.
	 * 
	 * @see java.util.Map
	 */
	public Object remove(Object key) {
		return coreHashMap.remove(key);
	}
	
	/**
	 * Returns the number of keys in this map.
	 * 
	 * @return An int, the number of keys in the map.
	 * 
	 * @see java.util.Map
	 */
	public int size() {
		return coreHashMap.size();
	}

	/**
	 * Getter method which provides access to the <code>Map</code>
	 * core instance.
	 * <code>HashMap</code>
	 */
	public HashMap getCoreHashMap() {
		// Returns the wrapped instance itself, so writes to it bypass this class and change the
		// dictionary directly.
		return coreHashMap;
	}

	/**
	 * Clears the map.
	 * <code>HashMap</code>
	 */
	public void clear() {
		coreHashMap.clear();
	}


	//*************** OBSOLETE METHODS *****************************

	/**
	 * Returns an enumeration of the keys in this map.
	 * Use the <code>HashMap</code> keySet 
	 * method to return a 'collection view' (<code>Set</code>) instead.
	 * 
	 * @returns Enumeration
	 * 
	 * @see java.util.HashMap
	 */
	public Enumeration keys() {
		return new Enumeration() {
			// The iterator is created once per call and is fail-fast: a structural change to the
			// map while enumerating makes nextElement throw ConcurrentModificationException, and
			// nextElement after the last key throws NoSuchElementException.
			private Iterator myIterator = 
				coreHashMap.keySet().iterator();	
			public boolean hasMoreElements() {
				return myIterator.hasNext();
			}		
			public Object nextElement() {
				return myIterator.next();
			}		
		};
	}

	/**
	 * Returns an enumeration of the values contained in the map.
	 * Use the values method on the <code>HashMap</code> to return a 'collection view' 
	 * instead.
	 * 
	 * @returns Enumeration 
	 * 
	 * @see java.util.HashMap
	 */
	public Enumeration elements() {
			return new Enumeration() {
			// Works like keys(), over the values view; enumeration order follows HashMap iteration
			// order, not insertion order.
			private Iterator myIterator = 
				coreHashMap.values().iterator();	
			public boolean hasMoreElements() {
				return myIterator.hasNext();
			}		
			public Object nextElement() {
				return myIterator.next();
			}		
		};
	}

	//***************************************************************
	
	
	/**
	 * Tests if the specified object is a key in this map.
	 * @param key Object
	 * @return A boolean, <code>true</code> if the specified object is 
	 *             a key in this map; <code>false</code> otherwise. 
	 * 
	 * @see java.util.HashMap
	 */
	public boolean containsKey(Object key) {
		return coreHashMap.containsKey(key);
	}

	
	/**
	 * Returns true if some object at the map is mapped to the 
	 * specified value.
	 * 
	 * @param value Object
	 * @return boolean
	 * 
	 * @see java.util.HashMap
	 */
	public boolean containsValue(Object value) {
		return coreHashMap.containsValue(value);
	}
	
	/**
	 * Returns a set (<code>Set</code>) view of all the entries in this map.
	 * 
	 * @return Set
	 * 
	 * @see java.util.HashMap
	 */
	public Set entrySet() {
		// The returned sets and collections are live views backed by coreHashMap, so removals
		// through them change this dictionary.
		return coreHashMap.entrySet();
	}
	
	/**
	 * Returns a set (<code>Set</code>) view of all the keys in this map.
	 * 
	 * @return Set
	 * @see java.util.HashMap
	 */
	public Set keySet() {
		return coreHashMap.keySet();
	}
		
	/**
	 * Returns a collection view of all the values in this map.
	 * 
	 * @return Collection
	 * 
	 * @see java.util.HashMap
	 */
	public Collection values() {
		return coreHashMap.values();
	}
	
	/**
	 * Copies all of the mappings from the specified map to 
	 * this one. These mappings replace any mappings that 
	 * this map had for any of the keys currently in the specified map.
	 * 
	 * @param t Map
	 * @see java.util.HashMap
	 */
	public void putAll(Map t) {
		// Entries from t replace existing ones with equal keys: {a=1} after putAll({a=2, b=3})
		// holds a=2 and b=3.
		coreHashMap.putAll(t);
	}

	/**
	 * Returns a shallow copy of this HashMapDictionary. 
	 * (The keys and values themselves are not cloned.) 
	 * 
	 * @param t Map, not used
	 * @see java.util.HashMap
	 */
	public Object clone(Map t) {
		// The parameter is ignored; taking it makes this an overload instead of an override of
		// Object.clone(). The copy gets its own HashMap, so adding or removing entries in either
		// dictionary does not affect the other, but keys and values are the same objects.
		return new HashMapDictionary((HashMap)coreHashMap.clone());
	}
	
	/**
	 * Returns a string representation of this map. 
	 * 
	 * The string representation consists of a list of key-value 
	 * mappings in the order returned by the map's iterator enclosed 
	 * in curly brackets ("{}"). 
	 * Adjacent mappings are separated by the characters 
	 * ", " (comma and space). 
	 * Each key-value mapping is rendered as the key 
	 * followed by an equals sign ("=") followed by the associated value.
	 * 
	 * @return String
	 * @see java.util.HashMap
	 */
	public String toString() {
		return coreHashMap.toString();
	}
	
}
