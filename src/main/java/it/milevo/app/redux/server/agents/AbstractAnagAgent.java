/*
 * Contract returning objects for an array of numeric ids; failures raise IWException.
 */
package it.milevo.app.redux.server.agents;

import it.milevo.util.IWException;

public interface AbstractAnagAgent 
	{
	public Object[] getAnag (Number[] idAnagList)
		throws IWException;
	}
