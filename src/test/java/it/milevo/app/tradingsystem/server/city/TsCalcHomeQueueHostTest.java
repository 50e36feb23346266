package it.milevo.app.tradingsystem.server.city;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import atg.nucleus.Nucleus;

import it.milevo.net.app.IWDynamoClientUtil;
import it.milevo.net.app.IWDynamoProxyImpl;

import java.io.File;
import java.io.FileWriter;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * An AT order's monitor as the database hands it to TsCalcHome: inserted by the procedure, read from the TSCALC
 * queue, fired on the live price, its event saved in batch over the JNDI data source jdbc/QT_OWNER.
 */
public class TsCalcHomeQueueHostTest {

	private Nucleus nucleus;
	private String home;

	@Before
	public void startHost() throws Exception {
		int port;
		try (ServerSocket s = new ServerSocket(0)) {
			port = s.getLocalPort();
		}
		File localConfig = Files.createTempDirectory("localconfig").toFile();
		File conf = new File(localConfig, "atg/dynamo/Configuration.properties");
		conf.getParentFile().mkdirs();
		try (FileWriter w = new FileWriter(conf)) {
			w.write("httpPort=" + port + "\n");
		}
		// AlCalcHome's pool, as the server's command line gives it
		System.setProperty("poolCount", "1");
		System.setProperty("poolZeroBasedIndex", "0");
		nucleus = new Nucleus("src/main/config" + File.pathSeparator + localConfig.getPath());
		assertNotNull(nucleus.resolveName("/Initial"));
		home = "http://localhost:" + port;
	}

	@After
	public void stopHost() {
		nucleus.stopService();
	}

	@Test
	public void anOrdersMonitorFromTheQueueFiresAndItsEventIsSaved() throws Exception {
		String session = IWDynamoClientUtil.getDynamoNewSessionId(home + "/", "JSESSIONID");
		IWDynamoProxyImpl proxy = new IWDynamoProxyImpl(home + "/IWDynamoReduxServlet.dyn", "JSESSIONID", session);
		String conditions = "<xml><ConditionGroup type=\"AND\"><property name=\"instrumentIds\" value=\"296001\" isArray=\"true\" />"
				+ "<Condition class=\"it.milevo.app.tradingsystem.conditions.FixedStopCondition\" trueOnceTrueAlways=\"true\">"
				+ "<property name=\"fixedPriceLevel\" value=\"1\" ObjectType=\"java.lang.Double\" isPrimitive=\"true\"/>"
				+ "<property name=\"type\" value=\"&gt;\" /></Condition></ConditionGroup></xml>";
		proxy.callRemoteMethod("/it/milevo/app/tradingsystem/city/TsCalcHome", "dbByPass_AddTsCalcMonitor",
				new Object[] { "8001", conditions, null, null });
		String status = null;
		try (Connection c = DriverManager.getConnection("jdbc:bankdb:redux")) {
			for (int i = 0; i < 40 && status == null; i++) {
				Thread.sleep(500);
				try (ResultSet r = c.createStatement().executeQuery("SELECT STATUS FROM TB_TSCALC_EVENT WHERE ID_ORDER = '8001' AND STATUS = '1'")) {
					status = r.next() ? r.getString(1) : null;
				}
			}
		}
		assertEquals("the monitor fired on ENI's live price and its event was saved", "1", status);
	}
}
