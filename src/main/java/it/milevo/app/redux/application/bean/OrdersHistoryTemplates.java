/*
 * Keeps OrdersHistoryFilterData templates keyed by their template name and serves the names as a
 * sorted array. getTemplatesNames builds that array only when needed and caches it, and
 * addTemplate and removeTemplate drop the cache so the next call rebuilds it from the current
 * keys.
 */
package it.milevo.app.redux.application.bean;

import it.milevo.app.redux.util.QuickSort;
import it.milevo.app.redux.util.StringComparer;

import java.util.Enumeration;
import java.util.Hashtable;

public class OrdersHistoryTemplates {
	protected Hashtable<String, OrdersHistoryFilterData> templates = new Hashtable<String, OrdersHistoryFilterData>();
	/**
	 * Cached result of getTemplatesNames; null means it must be rebuilt.
	 */
	private String[] tamplatesNames;

	public OrdersHistoryTemplates() {
		super();
	}

	public void addTemplate(OrdersHistoryFilterData ordersHFilterData) {
		// Hashtable rejects null keys and values, so a template with a null name throws
		// NullPointerException; a second template with the same name replaces the first.
		templates.put(ordersHFilterData.getTemplateName(), ordersHFilterData);
		tamplatesNames = null;
	}

	public void removeTemplate(String name) {
		templates.remove(name);
		tamplatesNames = null;
	}

	public OrdersHistoryFilterData getTemplate(String name) {
		return templates.get(name);
	}

	public String[] getTemplatesNames() {
		if (tamplatesNames == null) {
			Enumeration<String> e = templates.keys();
			String[] keys = new String[templates.size()];
			int i = 0;
			while (e.hasMoreElements()) {
				keys[i] = e.nextElement();
				i++;
			}
			// ordino per nome del template
			int[] indeces = new int[keys.length];
			QuickSort orderSort = new QuickSort();
			orderSort.sort(keys, 0, keys.length - 1, keys.length,
					new StringComparer(), indeces);
			String[] newKeys = new String[keys.length];
			// The loop reads indeces as the positions of keys in sorted order, e.g. keys {B, A}
			// with indeces {1, 0} gives {A, B}.
			for (int j = 0; j < indeces.length; j++) {
				newKeys[j] = keys[indeces[j]];
			}
			tamplatesNames = newKeys;
		}
		// The cached array itself is returned, so a caller changing its entries changes what later
		// callers see until the next add or remove.
		return tamplatesNames;
	}

}
