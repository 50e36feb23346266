// Stand-in for ATG Dynamo (atg.servlet.pipeline.PipelineableServletImpl): one servlet of a request
// pipeline, which hands the request on to its nextServlet.
package atg.servlet.pipeline;

import atg.nucleus.GenericService;
import atg.servlet.DynamoHttpServletRequest;
import atg.servlet.DynamoHttpServletResponse;
import atg.servlet.DynamoServlet;

import java.io.IOException;

import javax.servlet.ServletException;

public class PipelineableServletImpl extends GenericService {

	private Object nextServlet;

	public Object getNextServlet() {
		return nextServlet;
	}

	public void setNextServlet(Object pNextServlet) {
		nextServlet = pNextServlet;
	}

	public void service(DynamoHttpServletRequest pRequest, DynamoHttpServletResponse pResponse)
			throws IOException, ServletException {
		passRequest(pRequest, pResponse);
	}

	public void passRequest(DynamoHttpServletRequest pRequest, DynamoHttpServletResponse pResponse)
			throws IOException, ServletException {
		// This stub forwards only to these two types and silently drops the request for any other
		// next servlet, whereas ATG passes it to any Servlet.
		if (nextServlet instanceof PipelineableServletImpl)
			((PipelineableServletImpl) nextServlet).service(pRequest, pResponse);
		else if (nextServlet instanceof DynamoServlet)
			((DynamoServlet) nextServlet).service(pRequest, pResponse);
	}
}
