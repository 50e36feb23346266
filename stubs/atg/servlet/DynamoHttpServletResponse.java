// Stand-in for ATG Dynamo (atg.servlet.DynamoHttpServletResponse): the HTTP response as Dynamo hands
// it to its servlets. Writes go straight to the container's stream, so a flush reaches the client.
package atg.servlet;

import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpServletResponseWrapper;

public class DynamoHttpServletResponse extends HttpServletResponseWrapper {

	public DynamoHttpServletResponse(HttpServletResponse pResponse) {
		super(pResponse);
	}
}
