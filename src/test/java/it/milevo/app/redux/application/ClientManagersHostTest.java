/*
 * Logs one Application into a TestHost once for the whole class and runs each test through that
 * same client, so the alarm map, user setup and order cache carry over between tests. The
 * Application subclass writes each master alarm into a queue instead of showing a dialog, and the
 * test thread waits on that queue. Other tests call the client's managers directly: stock search,
 * order search and its cache, market phases, and the ranking window's price subscriptions. The
 * subscriptions are read back from the text that printUpdateListeners gives.
 */
package it.milevo.app.redux.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import it.milevo.app.redux.application.bean.ClientStockSearchData;
import it.milevo.app.redux.application.bean.MasterAlarmCondition;
import it.milevo.app.redux.application.bean.OrdersFilterData;
import it.milevo.app.redux.application.bean.Phase;
import it.milevo.app.redux.application.dialog.MasterAlarmDialog;
import it.milevo.app.redux.application.manager.OrderManager;
import it.milevo.app.redux.application.manager.StockAnagManager;
import it.milevo.app.redux.data.ArrayTableData;
import it.milevo.app.redux.server.TestHost;
import it.milevo.net.app.IWDynamoProxyImpl;

import java.applet.AudioClip;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.math.BigDecimal;
import java.util.Dictionary;
import java.util.LinkedHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The client's managers on the seed, a master (mrossi, profile redux.clientSubView=MST) logged in through the host
 * built from src/main/config (needs a display: run under Xvfb).
 */
public class ClientManagersHostTest {

	private static TestHost server;
	private static Application app;
	/**
	 * Filled from whichever thread raises the alarm and polled by the test thread, so a blocking
	 * queue is used; each entry is the dossier, a space, and the order number.
	 */
	private static final LinkedBlockingQueue<String> alarms = new LinkedBlockingQueue<String>();

	@BeforeClass
	public static void startHostAndLogin() throws Exception {
		// The profile carries two settings, the server messages channel and the client's sub view.
		server = TestHost.startForClient("alfabeto/AlfabetoService.properties",
				"profile=redux.serverMessagesChannel=40,redux.clientSubView=MST");
		// The Application is built and logged in on the event dispatch thread, and the result is
		// kept for every test.
		SwingUtilities.invokeAndWait(() -> {
			app = TestHost.login(new Application(new JFrame()) {
				// Replaces the dialog with a record that the test can wait for.
				public void showMasterAlarmDialog(MasterAlarmCondition condition, Number orderNum) {
					alarms.add(condition.getDossier() + " " + orderNum);
				}
			});
		});
	}

	@AfterClass
	public static void stopHost() {
		server.stop();
	}

	/** Allarmi master: the order of his slave (lneri, dossier 1003-01) waiting for approval raises the dossier's alarm. */
	@Test
	public void slavesOrderWaitingForApprovalRaisesTheMastersAlarm() throws Exception {
		// The dossier is given an alarm entry before the order is sent, so the order reaching the
		// client finds it.
		app.getInitializationInfo().getMasterAllarmsInfo().put("1003-01", "1003-01|none|true");
		// A second session on the same host for another user places the order.
		IWDynamoProxyImpl slave = server.login("lneri");
		String orderHome = "/it/milevo/app/redux/city/OrderHome";
		// verifyOrder_0 returns a dictionary whose ORDER_ID is passed to insertOrderAdvanced_0 and
		// whose ORDER_NUMBER the alarm must carry.
		Dictionary order = (Dictionary) slave.callRemoteMethod(orderHome, "verifyOrder_0", new Object[] { "1003", "296002", "C",
				new BigDecimal("10"), new BigDecimal("3.85"), null, null, "LIM", "VSC", null, null, "1003-01", null, null, "0", "DEFLT" });
		slave.callRemoteMethod(orderHome, "insertOrderAdvanced_0", new Object[] { "1003", order.get("ORDER_ID"), null });
		// poll waits up to 20 s and returns null on timeout, which fails the comparison.
		assertEquals("1003-01 " + order.get("ORDER_NUMBER"), alarms.poll(20, TimeUnit.SECONDS));
	}

	/** Allarmi master with a sound file the user added: the alarm takes that file. */
	@Test
	public void aMastersAlarmTakesTheSoundFileTheUserAdded() throws Exception {
		File wav = File.createTempFile("allarme", ".wav");
		wav.deleteOnExit();
		// 800 frames at 8000 Hz, 8 bits, mono make 0.1 s of sound, enough for a readable WAVE
		// file.
		AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(new byte[800]), new AudioFormat(8000, 8, 1, true, false), 800),
				AudioFileFormat.Type.WAVE, wav);
		LinkedHashMap<String, File> sounds = new LinkedHashMap<String, File>();
		sounds.put("allarme", wav);
		// The map key matches the sound name given to the alarm condition below.
		app.getUserSetup().setAllarmSoundMap(sounds);
		final AudioClip[] clip = new AudioClip[1];
		SwingUtilities.invokeAndWait(() -> {
			// The instance initializer runs after MasterAlarmDialog's constructor, so audioClip is
			// already set when it is read, and actionCancel then closes the dialog.
			new MasterAlarmDialog(app, null, new MasterAlarmCondition("1003-01", "allarme", true), 1, null) {
				{
					clip[0] = audioClip;
					actionCancel();
				}
			};
		});
		assertNotNull(clip[0]);
	}

	/** Cerca's Italian futures tab: the client's futures type on the place the tab sends (DER) finds FIB. */
	@Test
	public void italianFuturesAreFoundUnderTheClientsFuturesType() throws Exception {
		StockAnagManager anag = app.getStockAnagManager();
		ClientStockSearchData search = new ClientStockSearchData();
		search.setPlace("DER");
		// The first entry of the first futures type is used with the place DER.
		search.setType(anag.getFuturesTypes()[0][0]);
		ArrayTableData found = anag.search(search);
		assertEquals(1, found.getRowCount());
		// Exactly one row must come back, and its field 0 must be that instrument id.
		assertEquals("296200", found.getRowData(0).getFieldValue(0));
	}

	/** Ordini filtered on Vendita alone: the unfiltered list the window takes from the manager's cache keeps the purchases. */
	@Test
	public void aSearchOnTheSignAloneLeavesTheCachedOrdersWhole() throws Exception {
		OrderManager orders = app.getOrderManager();
		// Waits up to 100 * 100 ms = 10 s for the order cache to be filled after login.
		for (int i = 0; i < 100 && orders.getCachedOrders() == null; i++)
			Thread.sleep(100);
		// Only the last two filter fields are set; the last is the sign.
		orders.search(new OrdersFilterData(null, null, null, null, null, "11110", "V"));
		boolean purchase = false;
		// A row with C in field 3 still in the cache shows the search did not replace the cache
		// with its filtered rows.
		for (int i = 0; i < orders.getCachedOrders().getRowCount(); i++)
			purchase |= "C".equals(orders.getCachedOrders().getRowData(i).getFieldValue(3));
		assertTrue("the cache lost the purchases", purchase);
	}

	/** Caratteristiche strumento: the market phases match ENI's segment as the client reads both. */
	@Test
	public void phasesMatchTheInstrumentsSegment() throws Exception {
		StockAnagManager anag = app.getStockAnagManager();
		// Field 26 of the instrument's row is read as its segment.
		String segment = (String) anag.getRowAnagFromInstrumentId("296001").getFieldValue(26);
		int matching = 0;
		for (Phase phase : anag.getAnagPhaseList())
			if (phase.matchPhaseKey(segment, ""))
				matching++;
		// At least three phases must match; the message reports the segment and the count if they
		// do not.
		assertTrue(segment + ": " + matching, matching >= 3);
	}

	/** Ranking: refreshed on another group, the window drops the price subscriptions of the rows it showed before. */
	@Test
	public void rankingRefreshedOnAnotherGroupDropsThePricesOfTheRowsBefore() throws Exception {
		final RankingWindow[] ranking = new RankingWindow[1];
		SwingUtilities.invokeAndWait(() -> {
			// The window is built and refreshed on the event dispatch thread.
			ranking[0] = new RankingWindow(app, false, null);
			ranking[0].refresh();
		});
		// Waits up to 200 * 100 ms = 20 s for field 6 of row 1 to be filled, then 1 s more for the
		// subscriptions to settle.
		for (int i = 0; i < 200 && ranking[0].tableDataSource.getDataSource().getRowData(1).getFieldValue(6) == null; i++)
			Thread.sleep(100);
		Thread.sleep(1000);
		assertTrue(listens(ranking[0].pricesListener, "296001"));
		SwingUtilities.invokeAndWait(() -> {
			// Choosing another group and refreshing must drop the listener from both instruments
			// shown before.
			ranking[0].groupCombo.setSelectedIndex(1);
			ranking[0].refresh();
		});
		Thread.sleep(1000);
		assertFalse(listens(ranking[0].pricesListener, "296001") || listens(ranking[0].pricesListener, "296002"));
	}

	private static boolean listens(Object listener, String instrumentId) {
		// Splits the dump on its tab, "--" and count separator; an item starting with the
		// instrument id and " --" and containing the listener's toString counts as a subscription,
		// so this depends on that text format.
		for (String item : app.getStockInfoManager().printUpdateListeners().split("\t -- \\(\\d+\\)"))
			if (item.startsWith(instrumentId + " --") && item.contains(listener.toString()))
				return true;
		return false;
	}
}
