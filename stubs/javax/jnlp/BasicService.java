// Stand-in for javax.jnlp.BasicService (Java Web Start API, not served by any registry): shows a
// document in the user's browser.
package javax.jnlp;

import java.net.URL;

public interface BasicService {

	/**
	 * Only showDocument here; the JNLP BasicService also declares getCodeBase, isOffline and
	 * isWebBrowserSupported.
	 */
	boolean showDocument(URL url);
}
