// Stand-in for the history server's HistoryHome (another server, not in the tree), as the client's
// HistoryAgent calls it through IWDynamoServlet: the tick history of an instrument (templates
// priceTBT, bidTBT, askTBT) from the ticks the Vhayu history stand-in has recorded. A row is
// {row id, time (ms), value}; the row id is the tick's place in the instrument's history.
// calcBwOption and futureValues ask for computed time frames, which tick rows don't have.
package it.milevo.app.historyds_client.city;

import com.vhayu.server.VhayuHistoryServer;

import it.milevo.util.historydatastore.HistoryRequest;

import java.util.List;

public class HistoryHome {

	private VhayuHistoryServer historyServer;

	/** The rows of the request's instrument and template from a time to another (ms) */
	private Object[][] rows(HistoryRequest req, long from, long to) {
		String ric = historyServer.getRic(req.getInstrumentId());
		if (ric == null)
			return new Object[0][];
		int field = "bidTBT".equals(req.getHistoryTemplateId()) ? 3 : "askTBT".equals(req.getHistoryTemplateId()) ? 4 : 1;
		List ticks = historyServer.ticks(ric, Long.MIN_VALUE, Long.MAX_VALUE);
		List out = new java.util.ArrayList();
		for (int i = 0; i < ticks.size(); i++) {
			double[] t = (double[]) ticks.get(i);
			if (t[0] >= from && t[0] <= to && !Double.isNaN(t[field]))
				out.add(new Object[] { new Long(i), new Long((long) t[0]), new Double(t[field]) });
		}
		return (Object[][]) out.toArray(new Object[out.size()][]);
	}

	public Object[] get(HistoryRequest req, long rowId) {
		Object[][] all = rows(req, Long.MIN_VALUE, Long.MAX_VALUE);
		for (int i = 0; i < all.length; i++)
			if (((Long) all[i][0]).longValue() == rowId)
				return all[i];
		return null;
	}

	public Object[][] multipleGet(HistoryRequest req, long[] rowIds) {
		Object[][] out = new Object[rowIds.length][];
		for (int i = 0; i < rowIds.length; i++)
			out[i] = get(req, rowIds[i]);
		return out;
	}

	public Object[][] getLast(HistoryRequest req, int rowCount, boolean calcBwOption, boolean futureValues) {
		Object[][] all = rows(req, Long.MIN_VALUE, Long.MAX_VALUE);
		int n = Math.min(rowCount, all.length);
		Object[][] out = new Object[n][];
		System.arraycopy(all, all.length - n, out, 0, n);
		return out;
	}

	public Object[][] getFrom(HistoryRequest req, long tsInizio, boolean calcBwOption, boolean futureValues) {
		return rows(req, tsInizio, Long.MAX_VALUE);
	}

	public Object[][] getByDate(HistoryRequest req, long tsInizio, long tsFine, boolean calcBwOption, boolean futureValues) {
		return rows(req, tsInizio, tsFine);
	}

	public Object[][][] getLastArr(HistoryRequest[] reqs, int rowCount, boolean calcBwOption, boolean futureValues) {
		Object[][][] out = new Object[reqs.length][][];
		for (int i = 0; i < reqs.length; i++)
			out[i] = getLast(reqs[i], rowCount, calcBwOption, futureValues);
		return out;
	}

	public Object[][][] getFromArr(HistoryRequest[] reqs, long tsInizio, boolean calcBwOption, boolean futureValues) {
		Object[][][] out = new Object[reqs.length][][];
		for (int i = 0; i < reqs.length; i++)
			out[i] = getFrom(reqs[i], tsInizio, calcBwOption, futureValues);
		return out;
	}

	public Object[][][] getByDateArr(HistoryRequest[] reqs, long tsInizio, long tsFine, boolean calcBwOption, boolean futureValues) {
		Object[][][] out = new Object[reqs.length][][];
		for (int i = 0; i < reqs.length; i++)
			out[i] = getByDate(reqs[i], tsInizio, tsFine, calcBwOption, futureValues);
		return out;
	}

	public void setHistoryServer(VhayuHistoryServer historyServer) {
		this.historyServer = historyServer;
	}
}
