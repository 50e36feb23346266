/*
 * Declares merging another object in, with a compatibility test.
 */
package it.milevo.util;

public interface Mergeable
	{
	public void merge (Object o);
	public boolean canMergeWith (Object o);
	}
