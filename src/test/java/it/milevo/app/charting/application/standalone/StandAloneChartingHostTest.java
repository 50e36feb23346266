/*
 * Runs StandAloneCharting against a TestHost started from access-validator properties with
 * validation off, and drives it through actionPerformed with command strings as its buttons would.
 * Each test first points four system properties at the host, then builds the client and opens a
 * session. The tests check that the session takes the server's time zone, that a second
 * ChartingSystem.webInit leaves no extra clock thread running, and that a framed chart's panel is
 * put in its frame on the event dispatch thread. The default time zone, the system properties and
 * the AWT listener are process-wide, so every test restores or removes what it changed, and stops
 * the host in finally.
 */
package it.milevo.app.charting.application.standalone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import it.milevo.app.charting.application.ChartConfiguration;
import it.milevo.app.charting.application.ChartingSystem;
import it.milevo.app.charting.application.util.MainService;
import it.milevo.app.redux.server.TestHost;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.AWTEventListener;
import java.awt.event.ActionEvent;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * StandAloneCharting's session on the host built from src/main/config (access checks off, as README
 * starts it): like the client at login it takes the server's zone, which the markets' hours are in.
 */
public class StandAloneChartingHostTest {

	@Test
	public void openingASessionTakesTheServersZone() throws Exception {
		// The second argument sets the validator off over the loaded properties.
		TestHost host = TestHost.start("it/milevo/app/redux/datastore/ReduxAccessValidator.properties", "validatorEnabled=false");
		TimeZone machine = TimeZone.getDefault();
		StandAloneCharting charting = null;
		try {
			// Set before StandAloneCharting is built, so the client reaches this host and no other
			// server.
			System.setProperty("charting.transactUrl", host.url("/"));
			System.setProperty("charting.dynamoUrl", host.url(TestHost.SERVLET));
			System.setProperty("charting.dynamoUrl2", host.url(TestHost.SERVLET));
			System.setProperty("charting.commServerUrl", host.url("/WideCommReduxServlet.dyn"));
			// Starting from UTC means the later check for Europe/Rome can only pass if opening the
			// session changed the zone.
			TimeZone.setDefault(TimeZone.getTimeZone("UTC")); // a machine in another zone
			charting = new StandAloneCharting();
			charting.actionPerformed(new ActionEvent(charting, ActionEvent.ACTION_PERFORMED, "OPEN_SESSION"));
			assertEquals("Europe/Rome", TimeZone.getDefault().getID());
		} finally {
			// The default zone is process-wide and the session changes it, so it is put back for
			// later tests.
			TimeZone.setDefault(machine);
			if (charting != null)
				charting.dispose();
			host.stop();
		}
	}

	/** the clock threads of the charting systems built so far that still run */
	static int runningClocks() {
		// Threads are matched on the end of their class name and counted only while alive, so
		// clocks of any system built earlier in the same process are counted too.
		int n = 0;
		for (Thread t : Thread.getAllStackTraces().keySet())
			if (t.getClass().getName().endsWith("ClockManager$PrimeThread") && t.isAlive())
				n++;
		return n;
	}

	@Test
	public void aSecondWebInitLeavesOneClockRunning() throws Exception {
		TestHost host = TestHost.start("it/milevo/app/redux/datastore/ReduxAccessValidator.properties", "validatorEnabled=false");
		TimeZone machine = TimeZone.getDefault();
		StandAloneCharting charting = null;
		try {
			System.setProperty("charting.transactUrl", host.url("/"));
			System.setProperty("charting.dynamoUrl", host.url(TestHost.SERVLET));
			System.setProperty("charting.dynamoUrl2", host.url(TestHost.SERVLET));
			System.setProperty("charting.commServerUrl", host.url("/WideCommReduxServlet.dyn"));
			charting = new StandAloneCharting();
			charting.actionPerformed(new ActionEvent(charting, ActionEvent.ACTION_PERFORMED, "OPEN_SESSION"));
			// the configuration StandAloneCharting gives ChartingSystem.init
			ChartConfiguration config = new ChartConfiguration();
			config.setDataStore(MainService.getDataStore());
			config.setTickerName("TICKER");
			config.setAnagName("STOCK_ANAG");
			config.setStockPriceName("STOCK_PRICE");
			config.setForexName("FOREX_PRICE");
			config.setForexAnagName("FOREX_ANAG");
			config.setProxy(MainService.getProxy());
			ChartingSystem.webInit(config);
			// The baseline is taken after the first webInit, so it already includes that call's
			// clock.
			int clocks = runningClocks();
			ChartingSystem.webInit(config);
			// Waits up to 30 * 100 ms = 3 s for the count to fall back, since a clock thread that
			// was replaced may end after webInit returns.
			for (int i = 0; i < 30 && runningClocks() > clocks; i++)
				Thread.sleep(100);
			assertEquals(clocks, runningClocks());
		} finally {
			TimeZone.setDefault(machine);
			if (charting != null)
				charting.dispose();
			host.stop();
		}
	}

	@Test
	public void aFramedChartIsBuiltOnTheEventThread() throws Exception {
		TestHost host = TestHost.start("it/milevo/app/redux/datastore/ReduxAccessValidator.properties", "validatorEnabled=false");
		TimeZone machine = TimeZone.getDefault();
		final AtomicBoolean offEventThread = new AtomicBoolean();
		AWTEventListener watcher = new AWTEventListener() {
			// Container events have the container as their source; an add or removal on the
			// ChartFrame's content pane from any thread but the event dispatch thread sets the
			// flag.
			public void eventDispatched(AWTEvent e) {
				// the chart's panel put into the frame
				Component source = (Component) e.getSource();
				Window window = SwingUtilities.getWindowAncestor(source);
				if (window instanceof StandAloneCharting.ChartFrame && ((JFrame) window).getContentPane() == source
						&& !SwingUtilities.isEventDispatchThread())
					offEventThread.set(true);
			}
		};
		StandAloneCharting charting = null;
		Frame chart = null;
		try {
			System.setProperty("charting.transactUrl", host.url("/"));
			System.setProperty("charting.dynamoUrl", host.url(TestHost.SERVLET));
			System.setProperty("charting.dynamoUrl2", host.url(TestHost.SERVLET));
			System.setProperty("charting.commServerUrl", host.url("/WideCommReduxServlet.dyn"));
			// Registered before the session opens, so every container change to a chart frame is
			// seen.
			Toolkit.getDefaultToolkit().addAWTEventListener(watcher, AWTEvent.CONTAINER_EVENT_MASK);
			final StandAloneCharting c = charting = new StandAloneCharting();
			charting.actionPerformed(new ActionEvent(charting, ActionEvent.ACTION_PERFORMED, "OPEN_SESSION"));
			// the user types a symbol and presses "Open new framed chart"
			SwingUtilities.invokeAndWait(new Runnable() {
				public void run() {
					((JTextField) ((JPanel) c.getContentPane().getComponent(1)).getComponent(3)).setText("ENI");
					c.actionPerformed(new ActionEvent(c, ActionEvent.ACTION_PERFORMED, "OPEN_FRAMED_CHART"));
				}
			});
			// Polls up to 200 * 100 ms = 20 s for a ChartFrame that is showing, since the chart
			// can appear after the action returns.
			for (int i = 0; i < 200 && chart == null; i++) {
				Thread.sleep(100);
				for (Frame f : Frame.getFrames())
					if (f instanceof StandAloneCharting.ChartFrame && f.isShowing())
						chart = f;
			}
			assertNotNull(chart);
			assertFalse(offEventThread.get());
		} finally {
			// The toolkit listener is global, so it is removed first, whatever the outcome.
			Toolkit.getDefaultToolkit().removeAWTEventListener(watcher);
			TimeZone.setDefault(machine);
			if (chart != null)
				chart.dispose();
			if (charting != null)
				charting.dispose();
			host.stop();
		}
	}
}
