/*
 * Keeps timestamped values in an access-ordered LinkedHashMap. Each value is wrapped with the time
 * of its put, reads compare that time with expirationTime, and the map's removeEldestEntry hook
 * evicts the least recently used key once maxSize is exceeded. Every public method locks the
 * cache, and size, keys and elements purge expired entries before they answer.
 */
package it.milevo.util.cache;

import java.util.Collections;
import java.util.Dictionary;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Vector;

/**
 * Cache di oggetti con scadenza e, se indicata, dimensione massima.
 * <p>
 * Un oggetto messo in cache scade expirationTime millisecondi dopo il put: da allora get e
 * containsKey non lo trovano piu'. Con expirationTime &lt;= 0 gli oggetti non scadono.
 * Con una dimensione massima, il put oltre il limite toglie l'oggetto usato meno di recente.
 * <p>
 * E' un Dictionary sincronizzato, che non accetta chiavi o valori null.
 */
public class LRUCache extends Dictionary implements Cache {

	private final long expirationTime;
	private final int maxSize;
	private final LinkedHashMap map;

	/**
	 * Pairs a value with the time of its put. Putting the same key again creates a new Entry,
	 * which restarts the expiry.
	 */
	private static class Entry {
		final Object value;
		final long time;

		Entry(Object value, long time) {
			this.value = value;
			this.time = time;
		}
	}

	/** A cache with no size limit. */
	public LRUCache(long expirationTime) {
		this(-1, expirationTime);
	}

	/** A cache of at most maxSize objects (no limit when maxSize &lt;= 0). */
	public LRUCache(int maxSize, long expirationTime) {
		this.maxSize = maxSize;
		this.expirationTime = expirationTime;
		// The third argument, true, orders the map by access, so get and put move a key to the end
		// and the eldest key is the least recently used. With maxSize 2, put a, put b, get a, put
		// c evicts b.
		this.map = new LinkedHashMap(16, 0.75f, true) {
			protected boolean removeEldestEntry(Map.Entry eldest) {
				return LRUCache.this.maxSize > 0 && size() > LRUCache.this.maxSize;
			}
		};
	}

	private boolean isExpired(Entry e, long now) {
		// With expirationTime 1000 and a put at time 5000, the entry is still served at 5999 and
		// counts as expired from 6000 on.
		return expirationTime > 0 && now - e.time >= expirationTime;
	}

	/** Drops the expired objects. */
	private void purge() {
		if (expirationTime <= 0)
			return;
		long now = System.currentTimeMillis();
		for (Iterator it = map.values().iterator(); it.hasNext();) {
			if (isExpired((Entry) it.next(), now))
				it.remove();
		}
	}

	public synchronized Object get(Object key) {
		Entry e = (Entry) map.get(key);
		if (e == null)
			return null;
		// Expired entries are removed here one at a time, as reads find them; purge removes them
		// in bulk only for size, keys and elements.
		if (isExpired(e, System.currentTimeMillis())) {
			map.remove(key);
			return null;
		}
		return e.value;
	}

	public synchronized boolean containsKey(Object key) {
		// Values are never null, so a non-null get means a live entry, and going through get also
		// drops an expired one.
		return get(key) != null;
	}

	public synchronized Object put(Object key, Object value) {
		if (key == null || value == null)
			throw new NullPointerException();
		Entry old = (Entry) map.put(key, new Entry(value, System.currentTimeMillis()));
		return old == null ? null : old.value;
	}

	public synchronized Object remove(Object key) {
		Entry old = (Entry) map.remove(key);
		return old == null ? null : old.value;
	}

	public synchronized void clear() {
		map.clear();
	}

	public synchronized int size() {
		purge();
		return map.size();
	}

	public synchronized boolean isEmpty() {
		return size() == 0;
	}

	public synchronized Enumeration keys() {
		purge();
		return Collections.enumeration(new Vector(map.keySet()));
	}

	public synchronized Enumeration elements() {
		purge();
		Vector v = new Vector(map.size());
		for (Iterator it = map.values().iterator(); it.hasNext();)
			v.addElement(((Entry) it.next()).value);
		return v.elements();
	}
}
