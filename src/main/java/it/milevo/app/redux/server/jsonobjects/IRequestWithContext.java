/*
 * Contract for request objects whose Context list can be read and replaced.
 */
package it.milevo.app.redux.server.jsonobjects;

import java.util.List;

public interface IRequestWithContext {

	public List<Context> getContext();
	public void setContext(List<Context> context);
}
