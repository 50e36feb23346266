// Stand-in for javax.jnlp.ServiceManager (Java Web Start API, not served by any registry). Java Web
// Start is gone from the JDK; the basic service hands on to java.awt.Desktop, and no other service
// is available.
package javax.jnlp;

import java.awt.Desktop;
import java.net.URL;

public class ServiceManager {

	public static Object lookup(String name) throws UnavailableServiceException {
		// Java Web Start offers other JNLP services too; here only BasicService, through
		// java.awt.Desktop.
		if (!"javax.jnlp.BasicService".equals(name) || !Desktop.isDesktopSupported()
				|| !Desktop.getDesktop().isSupported(Desktop.Action.BROWSE))
			throw new UnavailableServiceException(name);
		return new BasicService() {
			public boolean showDocument(URL url) {
				try {
					Desktop.getDesktop().browse(url.toURI());
					return true;
				} catch (Exception e) {
					return false;
				}
			}
		};
	}
}
