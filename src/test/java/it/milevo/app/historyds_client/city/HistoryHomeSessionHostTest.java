package it.milevo.app.historyds_client.city;

import static org.junit.Assert.assertTrue;

import it.milevo.app.redux.server.TestHost;
import it.milevo.net.app.IWDynamoProxyImpl;
import it.milevo.util.historydatastore.HistoryRequest;

import java.util.Calendar;
import java.util.Date;

import org.junit.Test;

/**
 * The tick history the tick-by-tick chart asks (HistoryHome.getFromArr over the charting servlet, as the client's
 * HistoryAgent), at whatever hour the host runs: it holds the ticks of the market's last session (09:00-17:30 local
 * time), the whole session once it is closed, and no tick of the hours the market is closed.
 */
public class HistoryHomeSessionHostTest {

	@Test
	public void servesTheLastSessionsTicks() throws Exception {
		TestHost host = TestHost.start();
		try {
			IWDynamoProxyImpl proxy = host.proxy();
			Object[][][] ticks = (Object[][][]) proxy.callRemoteMethod("/it/milevo/app/historyds_client/city/HistoryHome",
					"getFromArr", new Object[] { new HistoryRequest[] { new HistoryRequest("296001", 0, "priceTBT", null),
							new HistoryRequest("296002", 0, "priceTBT", null) }, new Long(0), Boolean.FALSE, Boolean.FALSE });
			long now = System.currentTimeMillis();
			Calendar c = Calendar.getInstance();
			c.setTimeInMillis(now);
			c.set(Calendar.HOUR_OF_DAY, 9);
			c.set(Calendar.MINUTE, 0);
			c.set(Calendar.SECOND, 0);
			c.set(Calendar.MILLISECOND, 0);
			if (c.getTimeInMillis() > now)
				c.add(Calendar.DATE, -1);
			long open = c.getTimeInMillis();
			c.set(Calendar.HOUR_OF_DAY, 17);
			c.set(Calendar.MINUTE, 30);
			long close = c.getTimeInMillis();
			for (int i = 0; i < ticks.length; i++) {
				Object[][] rows = ticks[i];
				assertTrue(rows.length > 0);
				long first = ((Long) rows[0][1]).longValue(), last = ((Long) rows[rows.length - 1][1]).longValue();
				for (int j = 0; j < rows.length; j++) {
					long t = ((Long) rows[j][1]).longValue();
					assertTrue(new Date(t) + " outside the session of " + new Date(open), t >= open && t <= Math.min(close, now));
					assertTrue(((Double) rows[j][2]).doubleValue() > 0);
				}
				assertTrue(new Date(first).toString(), first < open + 5 * 60000);
				assertTrue(new Date(last).toString(), now < close || last > close - 5 * 60000);
			}
		} finally {
			host.stop();
		}
	}
}
