/*
 * Before each test, sets the redux.* system properties, builds an Application on a new JFrame and
 * then calls its static main. The only test, a delegated login check, is ignored because it needs
 * the graphical component.
 */
package test.it.milevo.app.redux.application;

import it.milevo.app.redux.application.Application;

import javax.swing.JFrame;

import org.junit.Assert;
import org.junit.Before;
import org.junit.Ignore;
import org.junit.Test;

public class ApplicationTest {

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
		a = new Application(j);
		// Passes null rather than an empty argument array. Because it sits in the @Before method,
		// it runs again before every test.
		Application.main(null);

	}

	@Test
	@Ignore("Test componente grafico non eseguibile")
	public void testLoginDelega() {
		Assert.assertTrue(a.loginDelega("1234567890", "44110055", "12345678"));
	}

}
