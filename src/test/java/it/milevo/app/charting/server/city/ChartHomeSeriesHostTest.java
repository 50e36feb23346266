/*
 * One host serves the whole class. Each request goes through the proxy as a remote getSeries call
 * on ChartHome or ForexChartHome, carrying a ChartRequest. Before any series is asked for, a call
 * to the data store's getTableMetaDatas starts the server tables that the homes read. The tests
 * check series length, last close, intraday time order, and the error returned for an id with no
 * record.
 */
package it.milevo.app.charting.server.city;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import it.milevo.app.charting.data.ChartRequest;
import it.milevo.app.charting.data.Column;
import it.milevo.app.charting.data.Series;
import it.milevo.app.redux.server.TestHost;
import it.milevo.net.app.IWDynamoProxyImpl;
import it.milevo.util.IWException;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The charts' history as the charting client asks it: ChartHome over IWDynamoServlet, served by the host built from
 * src/main/config, its Vhayu agent reading the history feed's stand-in.
 */
public class ChartHomeSeriesHostTest {

	/**
	 * Remote path of the component that answers getSeries.
	 */
	private static final String CHART_HOME = "/it/milevo/app/charting/city/ChartHome";

	private static TestHost host;
	private static IWDynamoProxyImpl proxy;

	@BeforeClass
	public static void startHost() throws Exception {
		host = TestHost.start();
		proxy = host.proxy();
		// the session's data store starts the server's tables (the anag among them), as at the client's start
		proxy.callRemoteMethod("/it/milevo/app/redux/datastore/IWDataStoreNetServer", "getTableMetaDatas", new Object[0]);
	}

	@AfterClass
	public static void stopHost() {
		host.stop();
	}

	private static Series series(String instrumentId, byte frequency) throws IWException {
		return series(CHART_HOME, instrumentId, frequency);
	}

	/**
	 * Asks for a framed series of up to 3000 points and casts the remote result to Series.
	 */
	private static Series series(String chartHome, String instrumentId, byte frequency) throws IWException {
		ChartRequest request = new ChartRequest();
		request.setInstrumentId(instrumentId);
		request.setFrequency(frequency);
		request.setViewType(Series.FRAMED);
		request.setMaxPointNumber(3000);
		return (Series) proxy.callRemoteMethod(chartHome, "getSeries", new Object[] { request });
	}

	private static double lastClose(Series s) {
		// Each row of getPointsValues is one bar, so the CLOSE column index is looked up by name
		// and read from the last row.
		int close = Column.findColumn(s.getColumns(), "CLOSE").getIndex();
		return s.getPointsValues()[s.getLength() - 1][close];
	}

	@Test
	public void seriesOfTwoInstrumentsComeFromTheirHistory() throws Exception {
		Series eni = series("296001", Series.DAILY);
		Series isp = series("296002", Series.DAILY);
		// Both daily histories have more than 200 bars.
		assertTrue(eni.getLength() > 200);
		assertTrue(isp.getLength() > 200);
		// the history ends at the anag's close prices, and no two instruments share their bars
		assertEquals(14.2, lastClose(eni), 0.5);
		assertEquals(3.85, lastClose(isp), 0.2);

		// intraday bars of the same history, in time order
		Series fiveMinutes = series("296001", Series.FIVE_MINUTE);
		// The five-minute series must hold at least 300 bars.
		assertTrue(fiveMinutes.getLength() >= 3 * 100);
		int time = Column.findColumn(fiveMinutes.getColumns(), "TIME").getIndex();
		double[][] points = fiveMinutes.getPointsValues();
		// Bar times must rise strictly, with no duplicates or reversals.
		for (int i = 1; i < points.length; i++)
			assertTrue(points[i][time] > points[i - 1][time]);
		// The first step is 5 * 60 * 1000 = 300000 ms.
		assertEquals(5 * 60 * 1000, points[1][time] - points[0][time], 0);
	}

	@Test
	public void forexCrossesComeFromTheirHistory() throws Exception {
		String forexHome = "/it/milevo/app/charting/city/ForexChartHome";
		// Currency ids go to the forex home rather than the default one.
		Series eurUsd = series(forexHome, "900001", Series.DAILY);
		Series usdJpy = series(forexHome, "900003", Series.DAILY);
		assertTrue(eurUsd.getLength() > 200);
		assertEquals(1.085, lastClose(eurUsd), 0.05);
		assertEquals(149.8, lastClose(usdJpy), 3);
	}

	@Test
	public void anUnknownInstrumentGetsTheAgentsError() throws Exception {
		try {
			// The helper rethrows the remote failure as IWException, and the check looks for the
			// code 333100 in its text.
			series("999999", Series.DAILY);
			fail("an instrument with no anag has no series");
		} catch (IWException e) {
			assertTrue(e.toString(), e.toString().contains("333100"));
		}
	}
}
