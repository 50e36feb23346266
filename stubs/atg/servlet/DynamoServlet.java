// Stand-in for ATG Dynamo (atg.servlet.DynamoServlet): a Nucleus component that serves HTTP requests.
package atg.servlet;

import atg.nucleus.GenericService;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletResponse;

public class DynamoServlet extends GenericService {

	/** Dispatches on the HTTP method: GET and HEAD to doGet, POST to doPost. */
	public void service(DynamoHttpServletRequest pRequest, DynamoHttpServletResponse pResponse)
			throws ServletException, IOException {
		String method = pRequest.getMethod();
		if ("POST".equals(method))
			doPost(pRequest, pResponse);
		else if ("GET".equals(method) || "HEAD".equals(method))
			doGet(pRequest, pResponse);
		else
			pResponse.sendError(HttpServletResponse.SC_METHOD_NOT_ALLOWED);
	}

	protected void doGet(DynamoHttpServletRequest pRequest, DynamoHttpServletResponse pResponse)
			throws ServletException, IOException {
		pResponse.sendError(HttpServletResponse.SC_METHOD_NOT_ALLOWED);
	}

	protected void doPost(DynamoHttpServletRequest pRequest, DynamoHttpServletResponse pResponse)
			throws ServletException, IOException {
		pResponse.sendError(HttpServletResponse.SC_METHOD_NOT_ALLOWED);
	}
}
