// Stand-in for com.reuters.sfc.realtime.general.RTRecord (Reuters SFC, not served by any registry):
// the image of one symbol, holding the requested fields that the record service was given, and
// calling back the clients added to it on every change.
package com.reuters.sfc.realtime.general;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class RTRecord {

	private final String symbol;
	private final String[] requested;
	private final Hashtable fields = new Hashtable();
	private final Vector order = new Vector();
	private Vector updated = new Vector();
	private final Vector clients = new Vector();
	private boolean active;
	private boolean stale;
	private final Runnable onLastDrop;

	/**
	 * @param requested names of the fields kept (null keeps all)
	 * @param onLastDrop run when the last client is dropped
	 */
	public RTRecord(String symbol, String[] requested, boolean active, Runnable onLastDrop) {
		this.symbol = symbol;
		this.requested = requested;
		this.active = active;
		this.onLastDrop = onLastDrop;
	}

	public String symbol() {
		return symbol;
	}

	public synchronized boolean active() {
		return active;
	}

	public synchronized boolean stale() {
		return stale;
	}

	public synchronized boolean hasData() {
		return !fields.isEmpty();
	}

	public void addClient(RTRecordClient client) {
		if (!clients.contains(client))
			clients.addElement(client);
	}

	public void dropClient(RTRecordClient client) {
		clients.removeElement(client);
		if (clients.isEmpty() && onLastDrop != null)
			onLastDrop.run();
	}

	/** Every field the record holds, in the order they first arrived. */
	public synchronized Enumeration elements() {
		Vector v = new Vector();
		for (int i = 0; i < order.size(); i++)
			v.addElement(fields.get(order.elementAt(i)));
		return v.elements();
	}

	/** The fields changed by the last update. */
	public synchronized Enumeration updatedElements() {
		return ((Vector) updated.clone()).elements();
	}

	public synchronized RTField field(int fid) {
		for (int i = 0; i < order.size(); i++) {
			RTField f = (RTField) fields.get(order.elementAt(i));
			if (f.fid() == fid)
				return f;
		}
		return null;
	}

	public boolean hasField(int fid) {
		return field(fid) != null;
	}

	public synchronized RTField fieldByName(String name) {
		return (RTField) fields.get(name);
	}

	/**
	 * Keeps the requested ones among the given fields; returns true when any was kept.
	 */
	public synchronized boolean apply(RTField[] given) {
		Vector changed = new Vector();
		for (int i = 0; i < given.length; i++) {
			RTField f = given[i];
			if (f == null || !isRequested(f.name()))
				continue;
			if (!fields.containsKey(f.name()))
				order.addElement(f.name());
			fields.put(f.name(), f);
			changed.addElement(f);
		}
		if (!changed.isEmpty())
			updated = changed;
		return !changed.isEmpty();
	}

	private boolean isRequested(String name) {
		if (requested == null)
			return true;
		for (int i = 0; i < requested.length; i++)
			if (name.equals(requested[i]))
				return true;
		return false;
	}

	/**
	 * Hands the given fields to the record and calls its clients back: the first image as a
	 * sync, later ones as a completed update.
	 */
	public void publish(RTField[] given) {
		boolean first = !hasData();
		if (!apply(given))
			return;
		RTRecordClient[] cs = clientsNow();
		for (int i = 0; i < cs.length; i++) {
			if (first)
				cs[i].processRecordSync(this);
			else
				cs[i].processUpdateComplete(this);
		}
	}

	public void setStale(boolean newStale) {
		synchronized (this) {
			if (stale == newStale)
				return;
			stale = newStale;
		}
		RTRecordClient[] cs = clientsNow();
		for (int i = 0; i < cs.length; i++) {
			if (newStale)
				cs[i].processRecordStale(this);
			else
				cs[i].processRecordNotStale(this);
		}
	}

	public void setInactive() {
		synchronized (this) {
			if (!active)
				return;
			active = false;
		}
		RTRecordClient[] cs = clientsNow();
		for (int i = 0; i < cs.length; i++)
			cs[i].processRecordInactive(this);
	}

	private RTRecordClient[] clientsNow() {
		return (RTRecordClient[]) clients.toArray(new RTRecordClient[0]);
	}
}
