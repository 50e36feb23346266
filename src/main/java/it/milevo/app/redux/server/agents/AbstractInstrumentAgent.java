/*
 * Contract for checking an instrument against a market id and a timeout id, and for reading two
 * parameter dictionaries; each call may throw IWException.
 */
package it.milevo.app.redux.server.agents;

import it.milevo.util.IWException;

public interface AbstractInstrumentAgent 
	{
	public String instrumentVerification( String instrument, Number marketId, Number timeOutShopID)
	   throws IWException;

	public java.util.Dictionary getTimsParametriMap()
		throws IWException;

	public java.util.Dictionary getCensusOnDemandMktMap()
		throws IWException;
	}
