/*
 * Starts a host whose uriGetAliasRsa setting is overridden, logs in, and asks createOtp for a
 * code. The code the customer would receive is read straight from TB_OTP. A wrong code is then
 * refused and the stored one accepted. The host is stopped in finally, even when an assertion
 * fails.
 */
package it.milevo.app.redux.server.city;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import it.milevo.app.redux.server.TestHost;
import it.milevo.net.app.IWDynamoProxyImpl;
import it.milevo.util.IWException;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;

import org.junit.Test;

/**
 * The login's OTP as the client's OtpSmsDialog calls it: UserHome.createOtp and checkOtp over IWDynamoServlet, the
 * middle tier's RSA alias asked first (its stand-in in the sign-in service), the code kept by the database's
 * PKG_TR_OTP, where the test reads the SMS the customer receives.
 */
public class UserHomeOtpHostTest {

	private static final String USER_HOME = "/it/milevo/app/redux/city/UserHome";

	@Test
	public void aWrongOtpIsRefusedAndTheSentOneAccepted() throws Exception {
		TestHost host = TestHost.start("it/milevo/app/redux/city/MiddleTierServices.properties",
				"uriGetAliasRsa=http://localhost:8840/alfabeto/getAliasRsa");
		try {
			IWDynamoProxyImpl proxy = host.login("mrossi");
			// createOtp and checkOtp both take these two values; 500101 is also the ID_ACCESSO the
			// query below filters on.
			Object[] user = { "7001001", Long.valueOf(500101) };

			String prefix = (String) proxy.callRemoteMethod(USER_HOME, "createOtp", user);
			// The prefix is three capital letters and a hyphen, and the full code must start with
			// it.
			assertTrue(prefix, prefix.matches("[A-Z]{3}-"));
			String sms;
			try (Connection c = DriverManager.getConnection("jdbc:bankdb:redux");
					ResultSet rs = c.createStatement().executeQuery("SELECT OTP FROM TB_OTP WHERE ID_ACCESSO = 500101")) {
				rs.next();
				sms = rs.getString(1);
			}
			assertTrue(sms.startsWith(prefix));

			try {
				// Keeps the real prefix but changes the rest, so only the code part is wrong.
				proxy.callRemoteMethod(USER_HOME, "checkOtp", new Object[] { user[0], user[1], prefix + "000000x" });
				fail("a wrong OTP passed");
			} catch (IWException e) {
				// The proxy wraps the server's IWException, so the code 667038 is read from the
				// wrapped exception.
				assertEquals(667038, ((IWException) e.getWrappedException()).getCode());
			}
			assertEquals(Boolean.TRUE, proxy.callRemoteMethod(USER_HOME, "checkOtp", new Object[] { user[0], user[1], sms }));
		} finally {
			host.stop();
		}
	}
}
