// Stand-in for com.reuters.sfc.realtime.impl.srcside.broker.BrokerRTRecordService (Reuters SFC,
// not served by any registry). The real one connects to a Reuters broker; this one is an
// in-process broker: what a publisher gives it through publish/setStale/setInactive is kept as the
// last image of each symbol and handed to the records that the project's clients opened on it.
package com.reuters.sfc.realtime.impl.srcside.broker;

import com.reuters.sfc.realtime.general.RTField;
import com.reuters.sfc.realtime.general.RTRecord;
import com.reuters.utility.ObjectId;

import java.util.Hashtable;
import java.util.Vector;

public class BrokerRTRecordService {

	private final ObjectId context;
	private final String serviceName;
	private final String hostName;
	private final int port;
	private boolean enabled;
	/** symbol -> Vector of the RTRecord opened on it */
	private final Hashtable records = new Hashtable();
	/** symbol -> Vector of the last field given for each name */
	private final Hashtable images = new Hashtable();

	public BrokerRTRecordService(ObjectId context, String serviceName, String hostName, int port, int connections) {
		this.context = context;
		this.serviceName = serviceName;
		this.hostName = hostName;
		this.port = port;
	}

	public synchronized boolean isEnabled() {
		return enabled;
	}

	public synchronized void enable() {
		enabled = true;
	}

	/** Every open record becomes inactive. */
	public void disable() {
		synchronized (this) {
			enabled = false;
		}
		RTRecord[] all = allRecords();
		for (int i = 0; i < all.length; i++)
			all[i].setInactive();
	}

	/**
	 * Opens a record on the symbol holding the given fields, filled with the last image the
	 * service was given. A disabled service gives an inactive record.
	 */
	public RTRecord rtRecord(final String symbol, String[] fieldNames) {
		final RTRecord[] holder = new RTRecord[1];
		RTRecord record = new RTRecord(symbol, fieldNames, isEnabled(), new Runnable() {
			public void run() {
				remove(symbol, holder[0]);
			}
		});
		holder[0] = record;
		synchronized (this) {
			Vector image = (Vector) images.get(symbol);
			if (image != null)
				record.apply((RTField[]) image.toArray(new RTField[0]));
			if (record.active()) {
				Vector v = (Vector) records.get(symbol);
				if (v == null)
					records.put(symbol, v = new Vector());
				v.addElement(record);
			}
		}
		return record;
	}

	/** Gives the service new values of fields of a symbol; the records open on it call back their clients. */
	public void publish(String symbol, RTField[] fields) {
		RTRecord[] rs;
		synchronized (this) {
			Vector image = (Vector) images.get(symbol);
			if (image == null)
				images.put(symbol, image = new Vector());
			for (int i = 0; i < fields.length; i++) {
				for (int j = 0; j < image.size(); j++) {
					if (((RTField) image.elementAt(j)).name().equals(fields[i].name())) {
						image.removeElementAt(j);
						break;
					}
				}
				image.addElement(fields[i]);
			}
			rs = recordsOf(symbol);
		}
		for (int i = 0; i < rs.length; i++)
			rs[i].publish(fields);
	}

	public void setStale(String symbol, boolean stale) {
		RTRecord[] rs = recordsOf(symbol);
		for (int i = 0; i < rs.length; i++)
			rs[i].setStale(stale);
	}

	/** The symbol is no longer served: its records become inactive. */
	public void setInactive(String symbol) {
		RTRecord[] rs;
		synchronized (this) {
			rs = recordsOf(symbol);
			images.remove(symbol);
		}
		for (int i = 0; i < rs.length; i++)
			rs[i].setInactive();
	}

	private synchronized RTRecord[] recordsOf(String symbol) {
		Vector v = (Vector) records.get(symbol);
		return v == null ? new RTRecord[0] : (RTRecord[]) v.toArray(new RTRecord[0]);
	}

	private synchronized RTRecord[] allRecords() {
		Vector all = new Vector();
		for (java.util.Enumeration e = records.elements(); e.hasMoreElements();)
			all.addAll((Vector) e.nextElement());
		return (RTRecord[]) all.toArray(new RTRecord[0]);
	}

	private synchronized void remove(String symbol, RTRecord record) {
		Vector v = (Vector) records.get(symbol);
		if (v != null) {
			v.removeElement(record);
			if (v.isEmpty())
				records.remove(symbol);
		}
	}

	public String toString() {
		return context + "/" + serviceName + "@" + hostName + ":" + port;
	}
}
