// Stand-in for ATG Dynamo (atg.servlet.DynamoHttpServletRequest): the HTTP request as Dynamo hands
// it to its servlets, with name resolution in the request's session and the parameter stack.
package atg.servlet;

import atg.nucleus.Nucleus;
import atg.servlet.sessiontracking.SessionDataService;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Dictionary;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;

public class DynamoHttpServletRequest extends HttpServletRequestWrapper {

	/**
	 * The request's parameters, first the HTTP ones, then those set by the servlets; read by
	 * reflection (QTDynamoHttpServletRequestHelper), so it keeps this name and package access.
	 */
	Dictionary mParameterStack = new Hashtable();

	private final Nucleus nucleus;
	private final SessionDataService sessionData;
	private final Map<String, Object> requestComponents = new HashMap<String, Object>();

	public DynamoHttpServletRequest(HttpServletRequest pRequest, Nucleus pNucleus,
			SessionDataService pSessionData) {
		super(pRequest);
		nucleus = pNucleus;
		sessionData = pSessionData;
		for (Enumeration names = pRequest.getParameterNames(); names.hasMoreElements();) {
			String name = (String) names.nextElement();
			String value = pRequest.getParameter(name);
			if (value != null)
				mParameterStack.put(name, value);
		}
	}

	public HttpServletRequest getRequest() {
		return (HttpServletRequest) super.getRequest();
	}

	/** Resolves a component in this request, then its session, then the global scope; creates it. */
	public Object resolveName(String pName) {
		return resolveName(pName, true);
	}

	public Object resolveName(String pName, boolean pCreate) {
		return nucleus.resolveName(pName, pCreate, sessionData, requestComponents);
	}

	public String getParameter(String pName) {
		Object value = mParameterStack.get(pName);
		if (value instanceof String)
			return (String) value;
		return super.getParameter(pName);
	}

	public void setParameter(String pName, Object pValue) {
		if (pValue == null)
			mParameterStack.remove(pName);
		else
			mParameterStack.put(pName, pValue);
	}

	/**
	 * Renders the open parameter pName: its text, set on the request, is written to the response,
	 * each <valueof param="NAME"/> in it replaced by the value of parameter NAME (NAME.KEY: the KEY
	 * of a Dictionary parameter). Returns false when the request holds no such parameter.
	 */
	public boolean serviceParameter(String pName, ServletRequest pRequest, ServletResponse pResponse)
			throws IOException {
		Object value = mParameterStack.get(pName);
		if (value == null)
			return false;
		java.util.regex.Matcher m = java.util.regex.Pattern
				.compile("<valueof param=\"([^\".]+)(?:\\.([^\"]+))?\"\\s*/?>(?:</valueof>)?").matcher(String.valueOf(value));
		StringBuffer text = new StringBuffer();
		while (m.find()) {
			Object v = mParameterStack.get(m.group(1));
			if (m.group(2) != null)
				v = v instanceof Dictionary ? ((Dictionary) v).get(m.group(2)) : null;
			m.appendReplacement(text, java.util.regex.Matcher.quoteReplacement(v == null ? "" : String.valueOf(v)));
		}
		m.appendTail(text);
		OutputStream out = pResponse.getOutputStream();
		out.write(text.toString().getBytes(pResponse.getCharacterEncoding() == null ? "ISO-8859-1"
				: pResponse.getCharacterEncoding()));
		out.flush();
		return true;
	}

	/** The mime type of the requested file, from its extension. */
	public String getMimeType() {
		String uri = getRequestURI();
		if (uri == null)
			return null;
		String type = getServletContext() == null ? null : getServletContext().getMimeType(uri);
		if (type == null)
			type = java.net.URLConnection.guessContentTypeFromName(uri);
		return type;
	}
}
