// Stand-in for the market-data feed of the statistics (the chains of the best and worst instruments of a
// market), which can't be had: the DataRetriever of the STATISTICS table. For a statistic of V_DECODE_BEST_WORST
// it ranks the instruments of the statistic's market in the database stand-in by its filter (VP percentage change,
// VOL volume, CTR countervalue), best or worst as its flag says, and gives the first ten ids.
package bankdb;

import atg.service.resourcepool.JDBCConnectionPool;
import atg.service.resourcepool.MonitoredConnection;
import atg.service.resourcepool.ResourceObject;
import it.milevo.util.IWException;
import it.milevo.util.datastore.impl.pull2push.DataRetriever;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Dictionary;
import java.util.Hashtable;

public class StatisticsFeed implements DataRetriever {

	private static final String RANKED = "SELECT P.ID_INSTRUMENT FROM TB_STOCK_PRICE P"
			+ " JOIN TB_STOCK_ANAG A ON A.ID_INSTRUMENT = P.ID_INSTRUMENT JOIN TB_DECODE_BEST_WORST D ON D.ID_MARKET = A.MARKET_ID"
			+ " WHERE D.ID_STATISTIC = ? ORDER BY CASE WHEN D.FLAG_BEST_WORST = 'W' THEN 1 ELSE -1 END"
			+ " * CASE D.FILTRO WHEN 'VOL' THEN P.VOLUME WHEN 'CTR' THEN P.VOLUME * P.LAST_PRICE"
			+ " ELSE (P.LAST_PRICE - P.CLOSE_PRICE) / P.CLOSE_PRICE END, A.SYMBOL"
			+ " FETCH FIRST 10 ROWS ONLY";

	private JDBCConnectionPool connectionPool;

	public JDBCConnectionPool getConnectionPool() {
		return connectionPool;
	}

	public void setConnectionPool(JDBCConnectionPool pConnectionPool) {
		connectionPool = pConnectionPool;
	}

	public String getUID(Object[] pKeys) throws IWException {
		return pKeys == null || pKeys.length == 0 || pKeys[0] == null ? null : pKeys[0].toString();
	}

	public Object[] getKeys(String pUid) throws IWException {
		return pUid == null ? null : new Object[] { pUid };
	}

	/** One row a statistic: STATISTIC_ID and INSTRUMENT_ID_1..10 (those the market has). */
	public Dictionary[] retrieveMappedElements(Object[][] pKeysArray) throws IWException {
		Dictionary[] result = new Dictionary[pKeysArray.length];
		ResourceObject resource = null;
		try {
			resource = connectionPool.checkOut("StatisticsFeed");
			try (PreparedStatement st = ((MonitoredConnection) resource.getResource()).getWrapped().prepareStatement(RANKED)) {
				for (int i = 0; i < pKeysArray.length; i++) {
					String id = getUID(pKeysArray[i]);
					if (id == null)
						continue;
					Hashtable row = new Hashtable();
					row.put("STATISTIC_ID", id);
					st.setString(1, id);
					try (ResultSet rs = st.executeQuery()) {
						for (int n = 1; rs.next(); n++)
							row.put("INSTRUMENT_ID_" + n, rs.getString(1));
					}
					result[i] = row;
				}
			}
		} catch (Exception e) {
			throw new IWException("StatisticsFeed: " + e.getMessage(), 111000, e);
		} finally {
			if (resource != null)
				connectionPool.checkIn(resource);
		}
		return result;
	}
}
