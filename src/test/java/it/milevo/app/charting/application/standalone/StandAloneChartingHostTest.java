/*
 * Starts a host with the access validator switched off, points StandAloneCharting at it through
 * system properties, forces the JVM zone to UTC and fires OPEN_SESSION. The session must switch
 * the JVM default zone to Europe/Rome. The finally block restores the machine's zone and releases
 * the window and the host even when the assertion fails.
 */
package it.milevo.app.charting.application.standalone;

import static org.junit.Assert.assertEquals;

import it.milevo.app.redux.server.TestHost;

import java.awt.event.ActionEvent;
import java.util.TimeZone;

import org.junit.Test;

/**
 * StandAloneCharting's session on the host built from src/main/config (access checks off, as README
 * starts it): like the client at login it takes the server's zone, which the markets' hours are in.
 */
public class StandAloneChartingHostTest {

	@Test
	public void openingASessionTakesTheServersZone() throws Exception {
		// The second argument overrides a property of the named validator configuration.
		TestHost host = TestHost.start("it/milevo/app/redux/datastore/ReduxAccessValidator.properties", "validatorEnabled=false");
		TimeZone machine = TimeZone.getDefault();
		StandAloneCharting charting = null;
		try {
			// The URLs are set as system properties before the charting window is created and the
			// session opens.
			System.setProperty("charting.transactUrl", host.url("/"));
			System.setProperty("charting.dynamoUrl", host.url(TestHost.SERVLET));
			System.setProperty("charting.dynamoUrl2", host.url(TestHost.SERVLET));
			System.setProperty("charting.commServerUrl", host.url("/WideCommReduxServlet.dyn"));
			// Starting from UTC means that a Europe/Rome result can only have come from the
			// session.
			TimeZone.setDefault(TimeZone.getTimeZone("UTC")); // a machine in another zone
			charting = new StandAloneCharting();
			charting.actionPerformed(new ActionEvent(charting, ActionEvent.ACTION_PERFORMED, "OPEN_SESSION"));
			assertEquals("Europe/Rome", TimeZone.getDefault().getID());
		} finally {
			// The default zone is global to the JVM, so it is restored to keep it from leaking
			// into later tests.
			TimeZone.setDefault(machine);
			if (charting != null)
				charting.dispose();
			host.stop();
		}
	}
}
