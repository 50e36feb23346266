// Stand-in for com.reuters.sfc.realtime.impl.srcside.broker.BrokerRTRecordService (Reuters SFC,
// not served by any registry). The real one connects to a Reuters broker; this one is an
// in-process broker: what a publisher gives it through publish/setStale/setInactive is kept as the
// last image of each symbol and handed to the records that the project's clients opened on it.
// The services of this machine's programs built on the same host and port share what is published:
// the first one listens there (the broker), the others connect to it; the broker hands each newcomer
// the last images and passes what any of them is given on to the others.
// Run on its own it is the feed's publisher: java ...BrokerRTRecordService host port, then one line
// a symbol on the standard input: SYMBOL NAME=value ... (numbers are prices, other values text).
package com.reuters.sfc.realtime.impl.srcside.broker;

import com.reuters.sfc.realtime.general.RTField;
import com.reuters.sfc.realtime.general.RTRecord;
import com.reuters.utility.ObjectId;

import com.reuters.sfc.realtime.general.RTPriceField;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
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
	/** socket -> ObjectOutputStream of the other programs' services joined to this one */
	private final Hashtable peers = new Hashtable();
	private ServerSocket broker;

	public BrokerRTRecordService(ObjectId context, String serviceName, String hostName, int port, int connections) {
		this.context = context;
		this.serviceName = serviceName;
		this.hostName = hostName;
		this.port = port;
		if (hostName != null)
			join();
	}

	/** Listens on host:port as the broker, or connects to the one listening there; alone if neither. */
	private void join() {
		try {
			broker = new ServerSocket(port, 50, InetAddress.getByName(hostName));
			thread(new Runnable() {
				public void run() {
					try {
						while (true) {
							Socket s = broker.accept();
							ObjectOutputStream out = link(s);
							synchronized (BrokerRTRecordService.this) {
								synchronized (out) {
									for (java.util.Enumeration e = images.keys(); e.hasMoreElements();) {
										String symbol = (String) e.nextElement();
										out.writeObject(new Object[] { "publish", symbol,
												((Vector) images.get(symbol)).toArray(new RTField[0]) });
									}
									out.flush();
								}
							}
						}
					} catch (IOException closed) {
					}
				}
			});
		} catch (IOException inUse) {
			try {
				link(new Socket(hostName, port));
			} catch (IOException noBroker) {
			}
		}
	}

	private ObjectOutputStream link(final Socket s) throws IOException {
		final ObjectOutputStream out = new ObjectOutputStream(s.getOutputStream());
		out.flush();
		peers.put(s, out);
		thread(new Runnable() {
			public void run() {
				try {
					ObjectInputStream in = new ObjectInputStream(s.getInputStream());
					while (true) {
						Object[] m = (Object[]) in.readObject();
						if ("publish".equals(m[0]))
							publishHere((String) m[1], (RTField[]) m[2]);
						else if ("stale".equals(m[0]))
							setStaleHere((String) m[1], ((Boolean) m[2]).booleanValue());
						else
							setInactiveHere((String) m[1]);
						send(m, s);
					}
				} catch (Exception closed) {
					peers.remove(s);
				}
			}
		});
		return out;
	}

	/** Passes a change on to the joined services but the one it came from. */
	private void send(Object[] message, Socket from) {
		Socket[] all = (Socket[]) peers.keySet().toArray(new Socket[0]);
		for (int i = 0; i < all.length; i++) {
			ObjectOutputStream out = (ObjectOutputStream) peers.get(all[i]);
			if (all[i] == from || out == null)
				continue;
			try {
				synchronized (out) {
					out.writeObject(message);
					out.reset();
					out.flush();
				}
			} catch (IOException e) {
				peers.remove(all[i]);
			}
		}
	}

	/** The links' threads keep the program running, as the feed's connection does. */
	private static void thread(Runnable r) {
		new Thread(r, "reuters-broker").start();
	}

	public synchronized boolean isEnabled() {
		return enabled;
	}

	public synchronized void enable() {
		enabled = true;
	}

	/** Every open record becomes inactive; the links to the other services close. */
	public void disable() {
		synchronized (this) {
			enabled = false;
		}
		try {
			if (broker != null)
				broker.close();
			Socket[] all = (Socket[]) peers.keySet().toArray(new Socket[0]);
			for (int i = 0; i < all.length; i++)
				all[i].close();
		} catch (IOException e) {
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
		publishHere(symbol, fields);
		send(new Object[] { "publish", symbol, fields }, null);
	}

	private void publishHere(String symbol, RTField[] fields) {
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
		setStaleHere(symbol, stale);
		send(new Object[] { "stale", symbol, Boolean.valueOf(stale) }, null);
	}

	private void setStaleHere(String symbol, boolean stale) {
		RTRecord[] rs = recordsOf(symbol);
		for (int i = 0; i < rs.length; i++)
			rs[i].setStale(stale);
	}

	/** The symbol is no longer served: its records become inactive. */
	public void setInactive(String symbol) {
		setInactiveHere(symbol);
		send(new Object[] { "inactive", symbol, null }, null);
	}

	private void setInactiveHere(String symbol) {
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

	public static void main(String[] args) throws IOException {
		BrokerRTRecordService service = new BrokerRTRecordService(new ObjectId("publisher"), "IDN", args[0],
				Integer.parseInt(args[1]), 1);
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		for (String line; (line = in.readLine()) != null;) {
			String[] words = line.trim().split("\\s+");
			if (words.length < 2)
				continue;
			RTField[] fields = new RTField[words.length - 1];
			for (int i = 1; i < words.length; i++) {
				String name = words[i].substring(0, Math.max(0, words[i].indexOf('=')));
				String value = words[i].substring(name.length() + 1);
				try {
					fields[i - 1] = new RTPriceField(name, 0, Double.parseDouble(value));
				} catch (NumberFormatException text) {
					fields[i - 1] = new RTField(name, 0, value);
				}
			}
			service.publish(words[0], fields);
		}
	}
}
