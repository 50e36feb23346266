// Stand-in for the Vhayu tick-history server (an outside server that can't be had). A Nucleus
// component that holds the history of the seeded instruments and forex crosses: the daily and
// five-minute bars of the data file beside it (history.csv, RIC;period;date;open;high;low;close;
// volume), and the ticks of the live price tables. The stand-in's prices move at any hour, while a
// market's tick history holds its sessions: each instrument starts with the ticks of the last
// session (SESSION_OPEN-SESSION_CLOSE, local time, up to now), laid from the five-minute bars of the
// file's last day, and only the live ticks inside a session are recorded (forex: at any hour).
// It answers on a TCP port of this machine the query scripts that com.vhayu.sdk.VhayuClientAPI
// sends (the TCL files of the chart translators: only their "set name value" lines are read), and
// the HistoryHome stand-in through ticks().
package com.vhayu.server;

import atg.nucleus.GenericService;
import atg.nucleus.ServiceException;

import it.milevo.app.charting.server.data.MarketsInfosRepository;
import it.milevo.util.datastore.DataTable;
import it.milevo.util.datastore.DataTableListener;
import it.milevo.util.datastore.TableMetaData;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class VhayuHistoryServer extends GenericService {

	/** 100-ns ticks from 1601 to 1970 */
	static final long VH_EPOCH = 116444736000000000L;
	static final long MINUTE = 60 * 1000L;
	/** hour and minute of the market's session, as the charts' market calendar */
	static final int[] SESSION_OPEN = { 9, 0 }, SESSION_CLOSE = { 17, 30 };

	/** 0 takes any free port */
	private int port;
	private String historyFile;
	private MarketsInfosRepository marketsInfosRepository;
	private DataTable tickerDataTable, stockAnagDataTable, forexPriceDataTable, forexAnagDataTable;
	private String[] stockIds = new String[0], forexIds = new String[0];

	/** RIC -> daily bars (day start ms -> o,h,l,c,v) */
	private final Map daily = new HashMap();
	/** RIC -> five-minute bars (end ms -> o,h,l,c,v) */
	private final Map intraday = new HashMap();
	/** RIC -> recorded ticks (time, last, volume, bid, ask) */
	private final Map ticks = new HashMap();
	/** instrument id -> RIC of the recorded instruments */
	private final Hashtable rics = new Hashtable();

	private ServerSocket serverSocket;
	private final List recorders = new ArrayList();

	public void doStartService() throws ServiceException {
		try {
			loadHistory();
			serverSocket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
		} catch (IOException e) {
			throw new ServiceException(e);
		}
		Thread acceptor = new Thread("VhayuHistoryServer:" + port) {
			public void run() {
				while (!serverSocket.isClosed()) {
					try {
						final Socket s = serverSocket.accept();
						new Thread("VhayuHistoryServer client") {
							public void run() {
								serve(s);
							}
						}.start();
					} catch (IOException e) {
						if (!serverSocket.isClosed())
							logError(e);
					}
				}
			}
		};
		acceptor.setDaemon(true);
		acceptor.start();
		record(tickerDataTable, stockAnagDataTable, "6", stockIds, false);
		record(forexPriceDataTable, forexAnagDataTable, "0", forexIds, true);
		logInfo("Vhayu history stand-in on port " + serverSocket.getLocalPort() + ": " + daily.size() + " instruments from " + historyFile);
	}

	public void doStopService() throws ServiceException {
		try {
			serverSocket.close();
		} catch (IOException e) {
			// closing
		}
		for (Iterator it = recorders.iterator(); it.hasNext();) {
			Object[] r = (Object[]) it.next();
			try {
				((DataTable) r[0]).unsubscribe((DataTableListener) r[1]);
			} catch (Exception e) {
				logError(e);
			}
		}
		recorders.clear();
	}

	private void loadHistory() throws IOException {
		SimpleDateFormat day = new SimpleDateFormat("yyyyMMdd");
		SimpleDateFormat minute = new SimpleDateFormat("yyyyMMdd HH:mm");
		BufferedReader in = new BufferedReader(new FileReader(historyFile));
		try {
			String line;
			while ((line = in.readLine()) != null) {
				if (line.startsWith("#") || line.trim().length() == 0)
					continue;
				String[] f = line.split(";");
				double[] bar = new double[5];
				for (int i = 0; i < 5; i++)
					bar[i] = Double.parseDouble(f[3 + i]);
				boolean isDaily = f[1].equals("D");
				long time = (isDaily ? day : minute).parse(f[2]).getTime();
				series(isDaily ? daily : intraday, f[0]).put(new Long(time), bar);
			}
		} catch (ParseException e) {
			throw new IOException(e.getMessage());
		} finally {
			in.close();
		}
	}

	private static TreeMap series(Map m, String ric) {
		TreeMap t = (TreeMap) m.get(ric);
		if (t == null)
			m.put(ric, t = new TreeMap());
		return t;
	}

	// ------------------------------------------------------------------ recording of the live feed

	/**
	 * Subscribes the instruments ids on the live table; each update of the last price (or of bid
	 * and ask for forex, priced at their middle) is kept as a tick of the instrument's RIC, read
	 * from the anag table (the feeder code, or the forex symbol through the forex codes).
	 */
	private void record(DataTable live, DataTable anag, String symbolColumn, String[] ids, final boolean forex) {
		if (live == null || anag == null || ids.length == 0)
			return;
		try {
			if (!live.isStarted())
				live.startDataTable();
			if (!anag.isStarted())
				anag.startDataTable();
			byte[] col = new byte[] { anag.getTableMetaData().getColumnIndex(symbolColumn), anag.getTableMetaData().getColumnIndex("106") };
			for (int i = 0; i < ids.length; i++) {
				Object[] anagRow = anag.get(new Object[] { ids[i] }, col);
				Object symbol = anagRow[0];
				if (symbol == null)
					continue;
				String ric = symbol.toString();
				if (ric.startsWith("/"))
					ric = ric.substring(1);
				rics.put(ids[i], forex ? marketsInfosRepository.getForexRoutersCode(ric) : ric);
				if (!forex)
					seedSession(ric, anagRow[1] instanceof Number ? ((Number) anagRow[1]).doubleValue() : 0, System.currentTimeMillis());
			}
			final TableMetaData md = live.getTableMetaData();
			final byte time = md.getColumnIndex("40"), last = md.getColumnIndex("42"), vol = md.getColumnIndex("58"),
					bid = md.getColumnIndex("10"), ask = md.getColumnIndex("15");
			DataTableListener listener = new DataTableListener() {
				public void update(DataTable table, Object[] keys) {
					try {
						Object[] row = table.get(keys);
						String ric = (String) rics.get(String.valueOf(keys[0]));
						if (ric == null || row == null)
							return;
						double b = num(row, bid), a = num(row, ask);
						double price = forex ? (b + a) / 2 : num(row, last);
						if (Double.isNaN(price) || price <= 0)
							return;
						double t = num(row, time);
						double v = num(row, vol);
						long when = Double.isNaN(t) ? System.currentTimeMillis() : (long) t;
						if (forex || when <= lastSession(when)[1])
							addTick(ric, when, price, Double.isNaN(v) ? 0 : v, b, a);
					} catch (Exception e) {
						logError(e);
					}
				}

				public void update(DataTable table, Object[] keys, byte[] columns, Object[] values) {
					update(table, keys);
				}

				public void update(DataTable table, Object[] keys, byte column, Object value) {
					update(table, keys);
				}

				public void asyncUpdate(DataTable table, Object[] keys) {
				}
			};
			for (Iterator it = rics.keySet().iterator(); it.hasNext();)
				live.subscribe(new Object[] { it.next() }, listener);
			recorders.add(new Object[] { live, listener });
		} catch (Exception e) {
			logError("live ticks of " + live + " not recorded", e);
		}
	}

	private static double num(Object[] row, byte col) {
		if (col < 0 || !(row[col] instanceof Number))
			return row != null && col >= 0 && row[col] instanceof java.util.Date ? ((java.util.Date) row[col]).getTime() : Double.NaN;
		return ((Number) row[col]).doubleValue();
	}

	synchronized void addTick(String ric, long time, double last, double volume, double bid, double ask) {
		List l = (List) ticks.get(ric);
		if (l == null)
			ticks.put(ric, l = new ArrayList());
		l.add(new double[] { time, last, volume, bid, ask });
	}

	/** The session (open, close ms) that opened last at or before the time: the day's, or before its open the day before's */
	static long[] lastSession(long time) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(time);
		at(c, SESSION_OPEN);
		if (c.getTimeInMillis() > time)
			c.add(Calendar.DATE, -1);
		long open = c.getTimeInMillis();
		at(c, SESSION_CLOSE);
		return new long[] { open, c.getTimeInMillis() };
	}

	private static void at(Calendar c, int[] hourMinute) {
		c.set(Calendar.HOUR_OF_DAY, hourMinute[0]);
		c.set(Calendar.MINUTE, hourMinute[1]);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
	}

	/**
	 * Adds the ticks of the last session up to now: each five-minute bar of the file's last day,
	 * at the same time of the session's day, gives four ticks (open, high, low, close) one minute
	 * apart from the bar's start, with bid and ask a tick away.
	 */
	synchronized void seedSession(String ric, double tick, long now) {
		TreeMap five = (TreeMap) intraday.get(ric);
		if (five == null || five.isEmpty())
			return;
		long[] session = lastSession(now);
		long lastDay = dayStart(((Long) five.lastKey()).longValue() - 1);
		Calendar bar = Calendar.getInstance(), c = Calendar.getInstance();
		for (Iterator it = five.tailMap(new Long(lastDay + 1)).entrySet().iterator(); it.hasNext();) {
			Map.Entry e = (Map.Entry) it.next();
			double[] b = (double[]) e.getValue();
			bar.setTimeInMillis(((Long) e.getKey()).longValue());
			c.setTimeInMillis(session[0]);
			at(c, new int[] { bar.get(Calendar.HOUR_OF_DAY), bar.get(Calendar.MINUTE) });
			for (int k = 0; k < 4; k++) {
				long t = c.getTimeInMillis() - (5 - k) * MINUTE;
				if (t >= session[0] && t <= Math.min(now, session[1]))
					addTick(ric, t, b[k], Math.round(b[4] / 4), b[k] - tick, b[k] + tick);
			}
		}
	}

	// ------------------------------------------------------------------ queries

	private void serve(Socket s) {
		try {
			DataInputStream in = new DataInputStream(s.getInputStream());
			DataOutputStream out = new DataOutputStream(s.getOutputStream());
			while (true) {
				byte[] script = new byte[in.readInt()];
				in.readFully(script);
				String answer;
				try {
					answer = query(new String(script, "UTF-8"));
				} catch (Exception e) {
					answer = "TBError " + e.getMessage();
				}
				byte[] b = answer.getBytes("UTF-8");
				out.writeInt(b.length);
				out.write(b);
				out.flush();
			}
		} catch (IOException e) {
			// the client closed the connection
		} finally {
			try {
				s.close();
			} catch (IOException e) {
				// closed
			}
		}
	}

	private static final Pattern SET = Pattern.compile("^\\s*set\\s+(\\w+)\\s+(.*?)\\s*$", Pattern.MULTILINE);

	/**
	 * Answers one query script: the ticks (time;price;volume[;ask;bid]) of the Trade and Quote
	 * records, or the bars (end time;open;close;high;low;volume) of the other records, of one
	 * symbol between two times, the last maxbars of them, times as Vhayu times.
	 */
	public String query(String script) throws ParseException {
		Hashtable vars = new Hashtable();
		Matcher m = SET.matcher(script);
		while (m.find()) {
			String v = m.group(2);
			if (v.length() > 1 && v.startsWith("\"") && v.endsWith("\""))
				v = v.substring(1, v.length() - 1).replaceAll("\\\\(.)", "$1");
			vars.put(m.group(1), v);
		}
		String symbol = (String) vars.get("symbol"), record = (String) vars.get("record");
		if (symbol == null || record == null || vars.get("from") == null || vars.get("to") == null)
			return "TBError symbol, record, from and to are required";
		SimpleDateFormat f = new SimpleDateFormat("yyyyMMdd HH:mm:ss");
		long from = f.parse((String) vars.get("from")).getTime(), to = f.parse((String) vars.get("to")).getTime();
		int max = vars.get("maxbars") == null ? Integer.MAX_VALUE : Integer.parseInt((String) vars.get("maxbars"));
		List lines = new ArrayList();
		if (record.equals("Trade") || record.equals("Quote")) {
			boolean askBid = "1".equals(vars.get("askbid"));
			List t = ticks(symbol, from, to);
			for (Iterator it = t.iterator(); it.hasNext();) {
				double[] k = (double[]) it.next();
				String line = vh((long) k[0]) + ";" + k[1] + ";" + (long) k[2];
				if (askBid && !Double.isNaN(k[3]) && !Double.isNaN(k[4]))
					line += ";" + k[4] + ";" + k[3];
				lines.add(line);
			}
		} else {
			TreeMap bars = bars(symbol, record);
			for (Iterator it = bars.subMap(new Long(from), new Long(to + 1)).entrySet().iterator(); it.hasNext();) {
				Map.Entry e = (Map.Entry) it.next();
				double[] b = (double[]) e.getValue();
				lines.add(vh(((Long) e.getKey()).longValue()) + ";" + b[0] + ";" + b[3] + ";" + b[1] + ";" + b[2] + ";" + (long) b[4]);
			}
		}
		StringBuffer sb = new StringBuffer();
		for (int i = Math.max(0, lines.size() - max); i < lines.size(); i++)
			sb.append(lines.get(i)).append('\n');
		return sb.toString();
	}

	private static long vh(long ms) {
		return ms * 10000 + VH_EPOCH;
	}

	/** The recorded ticks of a RIC between two times (ms, both included) */
	public synchronized List ticks(String ric, long from, long to) {
		List out = new ArrayList();
		List l = (List) ticks.get(ric);
		for (int i = 0; l != null && i < l.size(); i++) {
			double[] k = (double[]) l.get(i);
			if (k[0] >= from && k[0] <= to)
				out.add(k);
		}
		return out;
	}

	/** The RIC recorded for an instrument id, null when the instrument is not recorded */
	public String getRic(String instrumentId) {
		return (String) rics.get(instrumentId);
	}

	/**
	 * The bars of a record ("5MinTradeBar", "1DayQuoteBar", ...) by their end time: minutes from
	 * the five-minute bars (when the minutes are a multiple of five) and the ticks; days from the
	 * daily bars, and from the finer data of the days with no daily bar; weeks and months from the
	 * days.
	 */
	synchronized TreeMap bars(String ric, String record) {
		Matcher m = Pattern.compile("^(\\d+)(Min|Day|Week|Month)").matcher(record);
		if (!m.find())
			throw new IllegalArgumentException("unknown record " + record);
		int n = Integer.parseInt(m.group(1));
		String unit = m.group(2);
		TreeMap out = new TreeMap();
		if (unit.equals("Min")) {
			TreeMap five = (TreeMap) intraday.get(ric);
			if (five != null && n % 5 == 0)
				for (Iterator it = five.entrySet().iterator(); it.hasNext();) {
					Map.Entry e = (Map.Entry) it.next();
					add(out, minuteEnd(((Long) e.getKey()).longValue() - 1, n), (double[]) e.getValue());
				}
			List l = (List) ticks.get(ric);
			for (int i = 0; l != null && i < l.size(); i++) {
				double[] k = (double[]) l.get(i);
				add(out, minuteEnd((long) k[0], n), new double[] { k[1], k[1], k[1], k[1], k[2] });
			}
			return out;
		}
		TreeMap days = new TreeMap();
		TreeMap d = (TreeMap) daily.get(ric);
		if (d != null)
			days.putAll(d);
		TreeMap finer = bars(ric, "5Min");
		for (Iterator it = finer.entrySet().iterator(); it.hasNext();) {
			Map.Entry e = (Map.Entry) it.next();
			Long day = new Long(dayStart(((Long) e.getKey()).longValue() - 1));
			if (d == null || !d.containsKey(day))
				add(days, day, (double[]) e.getValue());
		}
		Calendar c = Calendar.getInstance();
		for (Iterator it = days.entrySet().iterator(); it.hasNext();) {
			Map.Entry e = (Map.Entry) it.next();
			c.setTimeInMillis(((Long) e.getKey()).longValue());
			if (unit.equals("Day")) {
				c.set(Calendar.HOUR_OF_DAY, 23);
				c.set(Calendar.MINUTE, 59);
				c.set(Calendar.SECOND, 59);
			} else if (unit.equals("Week")) {
				do
					c.add(Calendar.DATE, 1);
				while (c.get(Calendar.DAY_OF_WEEK) != Calendar.MONDAY);
			} else {
				c.set(Calendar.DAY_OF_MONTH, 1);
				c.add(Calendar.MONTH, 1);
			}
			add(out, new Long(c.getTimeInMillis()), (double[]) e.getValue());
		}
		return out;
	}

	/** The end of the n-minute bar (from local midnight) holding the time */
	private static Long minuteEnd(long time, int n) {
		long start = dayStart(time);
		return new Long(start + ((time - start) / (n * MINUTE) + 1) * n * MINUTE);
	}

	private static long dayStart(long time) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(time);
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c.getTimeInMillis();
	}

	/** Merges a bar (o,h,l,c,v), later in time than the ones merged before, into a bucket */
	private static void add(TreeMap out, Long key, double[] bar) {
		double[] b = (double[]) out.get(key);
		if (b == null)
			out.put(key, bar.clone());
		else {
			b[1] = Math.max(b[1], bar[1]);
			b[2] = Math.min(b[2], bar[2]);
			b[3] = bar[3];
			b[4] += bar[4];
		}
	}

	// ------------------------------------------------------------------ settings

	public void setPort(int port) {
		this.port = port;
	}

	/** The address of this server, for the chart agents' server pool */
	public String[] getServerPool() {
		return new String[] { "localhost:" + serverSocket.getLocalPort() };
	}

	public void setHistoryFile(String historyFile) {
		this.historyFile = historyFile;
	}

	public void setMarketsInfosRepository(MarketsInfosRepository marketsInfosRepository) {
		this.marketsInfosRepository = marketsInfosRepository;
	}

	public void setTickerDataTable(DataTable tickerDataTable) {
		this.tickerDataTable = tickerDataTable;
	}

	public void setStockAnagDataTable(DataTable stockAnagDataTable) {
		this.stockAnagDataTable = stockAnagDataTable;
	}

	public void setForexPriceDataTable(DataTable forexPriceDataTable) {
		this.forexPriceDataTable = forexPriceDataTable;
	}

	public void setForexAnagDataTable(DataTable forexAnagDataTable) {
		this.forexAnagDataTable = forexAnagDataTable;
	}

	public void setStockIds(String[] stockIds) {
		this.stockIds = stockIds;
	}

	public void setForexIds(String[] forexIds) {
		this.forexIds = forexIds;
	}
}
