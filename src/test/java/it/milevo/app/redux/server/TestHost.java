/*
 * Builds a Nucleus from src/main/config plus a temporary localconfig, and holds the calls that the
 * host tests share. start picks a free port, writes the settings as files and checks that /Initial
 * resolves. startForClient adds the endpoint settings and the client's system properties. The
 * login helpers sign in either a Swing client or an IWDynamoProxyImpl session, while find and
 * assertRefused support the assertions. Each TestHost is stopped through its Nucleus.
 */
package it.milevo.app.redux.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import atg.nucleus.Nucleus;

import it.milevo.app.redux.application.Application;
import it.milevo.app.redux.server.jsonobjects.AlfabetoLoginResponse;

import it.milevo.net.app.IWDynamoProxyImpl;
import it.milevo.util.IWException;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.function.Predicate;

import javax.swing.JDialog;
import javax.swing.Timer;

/**
 * The host of the host tests: the Nucleus built from src/main/config and a temporary localconfig
 * holding httpPort=<a free port> and the given settings, with /Initial (the HTTP server) started.
 * <p>
 * Settings: a "component/Path.properties" argument names a file of the localconfig, the arguments
 * after it are its lines; "localhost:8840" in a line becomes localhost:<port>, e.g.
 * {@code TestHost.start("it/milevo/app/redux/city/D4LoginManagement.properties",
 * "endpointCheckD4=http://localhost:8840/alfabeto/checkD4")}. System properties the settings read
 * (enableJMS, poolCount, ...) are set by the test before start.
 */
public class TestHost {

	/** The path of IWDynamoServlet. */
	public static final String SERVLET = "/IWDynamoReduxServlet.dyn";

	private final int port;
	private final Nucleus nucleus;

	private TestHost(int pPort, Nucleus pNucleus) {
		port = pPort;
		nucleus = pNucleus;
	}

	public static TestHost start(String... settings) throws Exception {
		int port;
		try (ServerSocket s = new ServerSocket(0)) {
			port = s.getLocalPort();
		}
		File localConfig = Files.createTempDirectory("localconfig").toFile();
		// The first target file is always the dynamo Configuration that holds the port, so any
		// plain lines given before a file name are appended there.
		File file = new File(localConfig, "atg/dynamo/Configuration.properties");
		write(file, "httpPort=" + port);
		for (String s : settings) {
			// An argument is taken as a file name only if it ends in .properties and contains no
			// '='. Every later line goes into that file until the next file name.
			if (s.endsWith(".properties") && s.indexOf('=') < 0)
				file = new File(localConfig, s);
			else
				write(file, s.replace("localhost:8840", "localhost:" + port));
		}
		// The localconfig comes after src/main/config on the path, so its settings layer over the
		// main configuration.
		Nucleus nucleus = new Nucleus("src/main/config" + File.pathSeparator + localConfig.getPath());
		assertNotNull(nucleus.resolveName("/Initial"));
		return new TestHost(port, nucleus);
	}

	/**
	 * The host for a client of this JVM: the Alfabeto endpoints on its port, then the given settings; the client's
	 * redux.* properties and a new user.home; the login's messages (no browser, no chart key) closed as the user would.
	 */
	public static TestHost startForClient(String... settings) throws Exception {
		String alfabeto = "http://localhost:8840/alfabeto/";
		// The component file name sits at index 0, the three endpoint lines follow it, and the
		// caller's settings come after them. A caller's list that starts with a file name opens a
		// new file, while plain lines would land in that same component file.
		String[] all = new String[settings.length + 4];
		all[0] = "it/milevo/app/redux/city/FideuramHome.properties";
		all[1] = "endpointDeviceAuthorization=" + alfabeto + "device_authorization";
		all[2] = "endpointToken=" + alfabeto + "token";
		all[3] = "endpointIntrospect=" + alfabeto + "introspect";
		System.arraycopy(settings, 0, all, 4, settings.length);
		TestHost host = start(all);
		System.setProperty("user.home", Files.createTempDirectory("home").toString());
		for (String p : new String[] { "host", "pingHost" })
			System.setProperty("redux." + p, host.url(""));
		System.setProperty("redux.home", "/");
		System.setProperty("redux.sessionName", "JSESSIONID");
		System.setProperty("redux.QTConf", host.url("/alfabeto/QTLoginServlet?MOCKED=N"));
		// Every 300 ms, any showing modal dialog is disposed. No reference to the timer is kept
		// and it is never stopped, so it keeps running for the rest of the JVM.
		new Timer(300, e -> {
			for (Window w : Window.getWindows())
				if (w instanceof JDialog && w.isShowing() && ((JDialog) w).isModal())
					w.dispose();
		}).start();
		return host;
	}

	/** The client's login as the login dialog's OK makes it (Alfabeto, user, host), then the desktop's start. */
	public static <A extends Application> A login(A app) {
		// The steps run in the order the login dialog uses: get the device code, poll with it,
		// check the user, log in with the same device code, then start the desktop. Every boolean
		// step must succeed.
		AlfabetoLoginResponse login = app.checkLoginAlfabeto();
		assertTrue(app.pollingAlfabetoBoolean(login.getDeviceCode(), null));
		assertTrue(app.checkUsernameCorrectBoolean(true));
		assertTrue(app.applicationLoginAction(null, login.getDeviceCode(), true));
		app.afterLoginInitialization(false);
		return app;
	}

	/** The first component of the class inside c, at any depth, that matches; null if none */
	public static <T extends Component> T find(Container c, Class<T> cls, Predicate<? super T> matches) {
		// The search is depth-first: a matching child wins over anything inside it, and a child
		// container is searched fully before its later siblings.
		for (Component child : c.getComponents()) {
			if (cls.isInstance(child) && matches.test(cls.cast(child)))
				return cls.cast(child);
			if (child instanceof Container) {
				T found = find((Container) child, cls, matches);
				if (found != null)
					return found;
			}
		}
		return null;
	}

	private static void write(File file, String line) throws Exception {
		// Parent directories are created for nested component paths. CREATE together with APPEND
		// means the first line creates the file and later lines are added to it, each ending in a
		// newline.
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), (line + "\n").getBytes(StandardCharsets.ISO_8859_1), StandardOpenOption.CREATE,
				StandardOpenOption.APPEND);
	}

	public int port() {
		return port;
	}

	/** http://localhost:port + path */
	public String url(String path) {
		return "http://localhost:" + port + path;
	}

	/** A client of IWDynamoServlet, its session made by the first call. */
	public IWDynamoProxyImpl proxy() throws IWException {
		// The session cookie name JSESSIONID is the same one that startForClient sets in
		// redux.sessionName.
		return new IWDynamoProxyImpl(url(SERVLET), "JSESSIONID", null);
	}

	/** A client of IWDynamoServlet whose session has logged in as the user (see {@link #login(IWDynamoProxyImpl, String)}). */
	public IWDynamoProxyImpl login(String username) throws IWException {
		IWDynamoProxyImpl proxy = proxy();
		login(proxy, username);
		return proxy;
	}

	/** UserHome.login of a seeded user (password redux2026, call id QT) on the client's session. */
	public static Object login(IWDynamoProxyImpl proxy, String username) throws IWException {
		// The eight arguments follow UserHome.login's order: user, the seeded password, call id,
		// and then nulls and "0" strings for the rest.
		return proxy.callRemoteMethod("/it/milevo/app/redux/city/UserHome", "login",
				new Object[] { username, "redux2026", "QT", null, null, "0", "0", null });
	}

	/** A call to the host that may be refused. */
	public interface Call {
		Object run() throws IWException;
	}

	/** The servlet wraps a home's exception as 113508; the home's own code travels inside it. */
	public static void assertRefused(Call call, int code) {
		try {
			call.run();
			fail("not refused");
		} catch (IWException e) {
			// Both codes are checked: the outer code for the servlet's wrap, and the inner code
			// for the home's own refusal.
			assertEquals(113508, e.getCode());
			assertEquals(code, ((IWException) e.getWrappedException()).getCode());
		}
	}

	public Nucleus nucleus() {
		return nucleus;
	}

	public void stop() {
		nucleus.stopService();
	}
}
