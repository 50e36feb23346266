// Stand-in for ATG Dynamo's pages (JHTML/JSP, compiled by the host into servlets): a page whose
// whole work is handing the request to a handler method (request, response) of a component, such
// as the reports' pages calling ReportHome.handleReport. Configured per page: component, handler, and
// hostParameter: a parameter the page sets to this host's address as the request reached it (scheme://name:port).
package atg.servlet;

import java.io.IOException;

import javax.servlet.ServletException;

public class PageServlet extends DynamoServlet {

	private Object component;
	private String handler;
	private String hostParameter;

	public void service(DynamoHttpServletRequest pRequest, DynamoHttpServletResponse pResponse)
			throws ServletException, IOException {
		if (hostParameter != null)
			pRequest.setParameter(hostParameter, pRequest.getScheme() + "://" + pRequest.getServerName() + ":" + pRequest.getServerPort());
		try {
			component.getClass().getMethod(handler, DynamoHttpServletRequest.class, DynamoHttpServletResponse.class)
					.invoke(component, pRequest, pResponse);
		} catch (ReflectiveOperationException e) {
			throw new ServletException(handler + " of " + component, e);
		}
	}

	public Object getComponent() {
		return component;
	}

	public void setComponent(Object pComponent) {
		component = pComponent;
	}

	public String getHandler() {
		return handler;
	}

	public void setHandler(String pHandler) {
		handler = pHandler;
	}

	public void setHostParameter(String pHostParameter) {
		hostParameter = pHostParameter;
	}
}
