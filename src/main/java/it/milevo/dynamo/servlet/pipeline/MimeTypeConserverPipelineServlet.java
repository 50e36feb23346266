package it.milevo.dynamo.servlet.pipeline;

import atg.servlet.DynamoHttpServletRequest;
import atg.servlet.DynamoHttpServletResponse;
import atg.servlet.pipeline.PipelineableServletImpl;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpUtils;

/**
 * Pipeline servlet that, after the rest of the pipeline has run, sets the content type
 * of the response to the mime type detected for the request.
 *
 */
public class MimeTypeConserverPipelineServlet extends PipelineableServletImpl{

	/**
	 * Pass the request to next in pipe, then set the mimetype response setting the same attribute as request.
	 * If DISABLE_MIMETYPE_OVERRIDING param exists the content type is left unchanged.
	 */
	public void service(DynamoHttpServletRequest request, DynamoHttpServletResponse response)	throws IOException, ServletException{

		if (isLoggingDebug())
			logDebug("Received request for " + HttpUtils.getRequestURL(request));

		// The pipeline runs first, so the type set below overrides whatever later servlets chose.
		// Under the Servlet API it has no effect once the response is committed.
		passRequest(request, response);

		// A null mime type, or any DISABLE_MIMETYPE_OVERRIDING value at all, even an empty one,
		// leaves the content type as it is.
		if(request.getMimeType()!=null && request.getParameter("DISABLE_MIMETYPE_OVERRIDING")==null){
			response.setContentType(request.getMimeType());
		}
	}

}
