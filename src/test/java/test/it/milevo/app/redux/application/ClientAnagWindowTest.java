/*
 * Before each test, sets the redux.* system properties plus redux.language, then builds an
 * Application and a ClientAnagWindow bound to it. The only test checks the static
 * getDefaultParameters result and is ignored as a graphical-component test.
 */
package test.it.milevo.app.redux.application;

import it.milevo.app.redux.application.Application;
import it.milevo.app.redux.application.ClientAnagWindow;

import javax.swing.JFrame;

import org.junit.Assert;
import org.junit.Before;
import org.junit.Ignore;
import org.junit.Test;

public class ClientAnagWindowTest {

	ClientAnagWindow c;
	Application a;
	final JFrame j = new JFrame();

	@Before
	public void setUp() throws Exception {
		System.setProperty("redux.host",
				"http://test-host-a.example:8080/QTR_WLSSVR");
		System.setProperty("redux.iwDynamoServletPath", "/IWDynamoServlet");
		System.setProperty("redux.home", "");
		System.setProperty("redux.wideComm.host",
				"http://test-host-b.example:8080/QTR_WLSSVR");
		System.setProperty("redux.pingHost",
				"http://test-host-a.example:8080/QTR_WLSSVR");
		System.setProperty("redux.sessionName", "JSESSIONID");
		// Set before either object is constructed, like the other properties above.
		System.setProperty("redux.language", "IT");
		a = new Application(j);
		// The window is given the Application built on the line above, so these two constructions
		// must stay in this order.
		c = new ClientAnagWindow(a);
	}

	@Test
	@Ignore("Test componente grafico non eseguibile")
	public void testGetDefaultParameters() {
		// With null as the expected array, assertArrayEquals passes only when the returned array
		// is also null.
		Assert.assertArrayEquals(null, ClientAnagWindow.getDefaultParameters());
	}

}
