// Stand-in for ATG Dynamo (atg.server.http.HttpRequestServer): the host's HTTP server, here an
// embedded Jetty 9.4. Each entry of servletMap (URL path=component path) serves a DynamoServlet (or
// pipeline servlet) component; any other path answers with the file of documentRoot at that path
// (the host's documents, such as the news feeds and the macro data) or else OK, and opens the HTTP
// session (the "ping" URL that gives the client its session cookie). Session-scoped components
// follow the HTTP session.
package atg.server.http;

import atg.nucleus.GenericService;
import atg.nucleus.Nucleus;
import atg.nucleus.ServiceException;
import atg.servlet.DynamoHttpServletRequest;
import atg.servlet.DynamoHttpServletResponse;
import atg.servlet.DynamoServlet;
import atg.servlet.pipeline.PipelineableServletImpl;
import atg.servlet.sessiontracking.SessionDataService;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Properties;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;

public class HttpRequestServer extends GenericService {

	private String hostName = "localhost";
	private int port = 8840;
	private String sessionCookieName = "JSESSIONID";
	private int sessionTimeout = 1800;
	private long idleTimeout = 300000;
	private Properties servletMap = new Properties();
	private String documentRoot;

	private Server server;

	public void doStartService() throws ServiceException {
		try {
			server = new Server();
			// on stop, a request still running (a push stream) is interrupted after a second
			server.setStopTimeout(1000);
			ServerConnector connector = new ServerConnector(server);
			connector.setHost(hostName);
			connector.setPort(port);
			connector.setIdleTimeout(idleTimeout);
			server.addConnector(connector);

			ServletContextHandler context = new ServletContextHandler(ServletContextHandler.SESSIONS);
			context.setContextPath("/");
			context.getSessionHandler().getSessionCookieConfig().setName(sessionCookieName);
			context.getSessionHandler().setMaxInactiveInterval(sessionTimeout);
			for (String url : servletMap.stringPropertyNames())
				context.addServlet(new ServletHolder(new ComponentServlet(servletMap.getProperty(url).trim())), url.trim());
			context.addServlet(new ServletHolder(new SessionServlet()), "/");
			server.setHandler(context);
			server.start();
			port = connector.getLocalPort();
			logInfo("HTTP server on " + hostName + ":" + port + " serving " + servletMap);
		} catch (Exception e) {
			throw new ServiceException("cannot start the HTTP server on port " + port, e);
		}
	}

	public void doStopService() throws ServiceException {
		try {
			if (server != null)
				server.stop();
		} catch (Exception e) {
			throw new ServiceException(e);
		}
	}

	/** The session data of the request's HTTP session, which is opened if needed. */
	private SessionDataService sessionData(HttpServletRequest pRequest) {
		return SessionDataService.getSessionData(getNucleus(), pRequest.getSession(true));
	}

	/** Hands each request to the component at its path, resolved in the request's session. */
	private class ComponentServlet extends HttpServlet {
		private final String componentPath;

		ComponentServlet(String pComponentPath) {
			componentPath = pComponentPath;
		}

		protected void service(HttpServletRequest pRequest, HttpServletResponse pResponse)
				throws ServletException, IOException {
			DynamoHttpServletRequest request = new DynamoHttpServletRequest(pRequest, getNucleus(),
					sessionData(pRequest));
			DynamoHttpServletResponse response = new DynamoHttpServletResponse(pResponse);
			Object servlet = request.resolveName(componentPath, true);
			// the request's thread goes back to the pool under its own name (the tuner, which marks
			// the threads it follows by name, then counts the request as done)
			String threadName = Thread.currentThread().getName();
			try {
				if (servlet instanceof DynamoServlet)
					((DynamoServlet) servlet).service(request, response);
				else if (servlet instanceof PipelineableServletImpl)
					((PipelineableServletImpl) servlet).service(request, response);
				else
					pResponse.sendError(HttpServletResponse.SC_NOT_FOUND, "no servlet component " + componentPath);
			} finally {
				Thread.currentThread().setName(threadName);
			}
		}
	}

	/** Any other path: opens the session and answers the document at that path, or OK. */
	private class SessionServlet extends HttpServlet {
		protected void doGet(HttpServletRequest pRequest, HttpServletResponse pResponse) throws IOException {
			sessionData(pRequest);
			File root = documentRoot == null ? null : new File(documentRoot).getCanonicalFile();
			File document = root == null ? null : new File(root, pRequest.getRequestURI()).getCanonicalFile();
			if (document != null && document.isFile()) {
				pResponse.setContentType(getServletContext().getMimeType(document.getName()));
				Files.copy(document.toPath(), pResponse.getOutputStream());
				return;
			}
			pResponse.setContentType("text/plain");
			pResponse.getOutputStream().write("OK".getBytes());
		}

		protected void doPost(HttpServletRequest pRequest, HttpServletResponse pResponse) throws IOException {
			doGet(pRequest, pResponse);
		}
	}

	public String getHostName() {
		return hostName;
	}

	public void setHostName(String pHostName) {
		hostName = pHostName;
	}

	/** The port: the one set, or once started the one the server listens on. */
	public int getPort() {
		return port;
	}

	public void setPort(int pPort) {
		port = pPort;
	}

	public String getSessionCookieName() {
		return sessionCookieName;
	}

	public void setSessionCookieName(String pSessionCookieName) {
		sessionCookieName = pSessionCookieName;
	}

	public int getSessionTimeout() {
		return sessionTimeout;
	}

	/** Seconds of inactivity after which a session ends. */
	public void setSessionTimeout(int pSessionTimeout) {
		sessionTimeout = pSessionTimeout;
	}

	public long getIdleTimeout() {
		return idleTimeout;
	}

	/** Milliseconds a connection may stay silent (the push stream writes its pings within). */
	public void setIdleTimeout(long pIdleTimeout) {
		idleTimeout = pIdleTimeout;
	}

	public Properties getServletMap() {
		return servletMap;
	}

	public void setServletMap(Properties pServletMap) {
		servletMap = pServletMap;
	}

	public String getDocumentRoot() {
		return documentRoot;
	}

	/** The directory of the documents served at the other paths. */
	public void setDocumentRoot(String pDocumentRoot) {
		documentRoot = pDocumentRoot;
	}
}
