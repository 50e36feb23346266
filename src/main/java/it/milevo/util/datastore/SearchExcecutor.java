/*
 * Runs a named search over a live cache and a time cache, and reports which search names it
 * handles.
 */
package it.milevo.util.datastore;

import java.util.Dictionary;

public interface SearchExcecutor {

	 public Object[][] search (String searchName,Object[] searchParams,Dictionary liveCache,Dictionary timeCache,TableMetaData tableMetaData);
	 public boolean 	 handleSearchType(String searchType);
}
