// Stand-in for ATG Dynamo (atg.servlet.sessiontracking.SessionDataService): the Nucleus side of
// one HTTP session. It holds the session-scoped components and stops them when the session ends.
package atg.servlet.sessiontracking;

import atg.naming.NameContext;
import atg.nucleus.Nucleus;
import atg.nucleus.Service;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpSession;
import javax.servlet.http.HttpSessionBindingEvent;
import javax.servlet.http.HttpSessionBindingListener;

public class SessionDataService implements NameContext, HttpSessionBindingListener {

	/** Name of the HttpSession attribute that holds this object. */
	public static final String SESSION_ATTRIBUTE = "atg.servlet.sessiontracking.SessionDataService";

	private final Nucleus nucleus;
	private final HttpSession session;
	private final Map<String, Object> components = new HashMap<String, Object>();
	private volatile boolean valid = true;

	public SessionDataService(Nucleus pNucleus, HttpSession pSession) {
		nucleus = pNucleus;
		session = pSession;
	}

	/** The session's data, created and bound to the session on first use. */
	public static SessionDataService getSessionData(Nucleus pNucleus, HttpSession pSession) {
		synchronized (pSession) {
			SessionDataService data = (SessionDataService) pSession.getAttribute(SESSION_ATTRIBUTE);
			if (data == null) {
				data = new SessionDataService(pNucleus, pSession);
				pSession.setAttribute(SESSION_ATTRIBUTE, data);
			}
			return data;
		}
	}

	/** The components of this session by absolute name; callers synchronize on the map. */
	public Map<String, Object> getComponents() {
		return components;
	}

	public NameContext getNameContext() {
		return nucleus;
	}

	public String getId() {
		return session.getId();
	}

	public long getLastAccessedTime() {
		try {
			return session.getLastAccessedTime();
		} catch (IllegalStateException e) {
			return 0;
		}
	}

	public boolean isValid() {
		return valid;
	}

	public void invalidate() {
		try {
			session.invalidate();
		} catch (IllegalStateException e) {
			// already invalid
		}
		valid = false;
	}

	public void valueBound(HttpSessionBindingEvent pEvent) {
	}

	/** The session ended: its components are stopped and dropped. */
	public void valueUnbound(HttpSessionBindingEvent pEvent) {
		valid = false;
		List<Object> toStop;
		synchronized (components) {
			toStop = new ArrayList<Object>(components.values());
			components.clear();
		}
		for (Object component : toStop) {
			if (component instanceof Service) {
				try {
					((Service) component).stopService();
				} catch (Exception e) {
					nucleus.logWarning("stopping a session component of " + session.getId() + ": " + e);
				}
			}
		}
	}
}
