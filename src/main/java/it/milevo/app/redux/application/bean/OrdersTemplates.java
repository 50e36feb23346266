/*
 * Stores OrdersFilterData templates in a Hashtable under each template's name and returns their
 * names sorted. The sorted name array is computed on first request and kept until addTemplate or
 * removeTemplate clears it.
 */
package it.milevo.app.redux.application.bean;

import it.milevo.app.redux.util.QuickSort;
import it.milevo.app.redux.util.StringComparer;

import java.util.Enumeration;
import java.util.Hashtable;

public class OrdersTemplates {
	protected Hashtable<String, OrdersFilterData> templates = new Hashtable<String, OrdersFilterData>();
	/**
	 * Sorted names cached by getTemplatesNames; set to null by every change to templates.
	 */
	private String[] tamplatesNames;

	public OrdersTemplates() {
		super();
	}

	public void addTemplate(OrdersFilterData ordersFilterData) {
		// A null template name makes Hashtable.put throw NullPointerException, and an existing
		// name is overwritten.
		templates.put(ordersFilterData.getTemplateName(), ordersFilterData);
		tamplatesNames = null;
	}

	public void removeTemplate(String name) {
		templates.remove(name);
		tamplatesNames = null;
	}

	public OrdersFilterData getTemplate(String name) {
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
			for (int j = 0; j < indeces.length; j++) {
				// indeces holds the original positions of keys in sorted order; for keys {Z, M}
				// and indeces {1, 0}, newKeys is {M, Z}.
				newKeys[j] = keys[indeces[j]];
			}
			tamplatesNames = newKeys;
		}
		// Callers share this one array until the cache is cleared.
		return tamplatesNames;
	}

}
