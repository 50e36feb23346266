/*
 * Builds string row ids from key arrays and treats two key arrays as equivalent when their ids are
 * equal. The instance version writes "index_value_" for each of the first deapness elements. The
 * static makeKey turns strings, search objects, arrays, enumerations and other objects into ids
 * without that limit.
 */
package it.milevo.util.datastore;

import java.util.Enumeration;

public class SimpleDataFilter  implements DataFilter{
	String id;
	int deapness=0;
	/**
	 * A depth of zero or less falls back to 32 elements.
	 */
	public SimpleDataFilter(String id, int deapness )
	{
		this.id=id;
		if (deapness>0)
			this.deapness = deapness;
		else
			this.deapness = 32;
	}
	/* (non-Javadoc)
	 * @see it.milevo.util.datastore.DataFilter#getId()
	 */
	public String getId() {
		return this.id;
	}

	public String evaluate(Object[] keysValues) {

		return makeKey( keysValues);
	}

	/* (non-Javadoc)
	 * @see it.milevo.util.datastore.DataFilter#isEquivalent(java.lang.String, java.lang.Object[])
	 */
	public boolean isEquivalent(String filterRowId,Object[]keysValues) {
		if (filterRowId == null && keysValues == null)
			return true;
		else if (filterRowId == null  || keysValues == null)
			return false;
		else {
			return filterRowId.equals(this.makeKey(keysValues));
		}
	}

	public boolean isEquivalent(Object[] firstKeysValues, Object[] secondKeysValues) {
		if (firstKeysValues == null && secondKeysValues == null)
			return true;
		else if (firstKeysValues == null  || secondKeysValues == null)
			return false;
		else {
			return this.makeKey(firstKeysValues).equals(this.makeKey(secondKeysValues));
		}
	}

	/**
	 * Yields a single key set, which is the search parameters themselves.
	 */
	public Object[][] getKeys(Object[] searchParams)
	{
		return (new Object[][] { searchParams } );
	}

	/**
	 * Example: {"EUR", 5} gives "0_EUR_1_5_"; with a depth of 1, {"EUR", 5} and {"EUR", 6} both
	 * give "0_EUR_" and so count as equivalent.
	 */
	private String makeKey(Object[] varsArr) {
		if (varsArr == null)
			return null;
		StringBuffer key = new StringBuffer(10);
		for(int i = 0; (i < varsArr.length) && (i < deapness) ; i++)
			key.append(i).append('_').append(varsArr[i]).append('_');
		return key.toString();
	}

	/**
	 * A String is returned unchanged and a DataSearchObject gives its unique identifier; an empty
	 * array gives "", and any other object gives its string form.
	 */
	public static String makeKey(Object vars)
	{
		if (vars == null)
			return null;
		if (vars instanceof String)
			return	(String) vars;
		else if (vars instanceof	DataSearchObject)
			return	((DataSearchObject) vars).getUniqueIdentifier();
		else if (vars.getClass().isArray())
		{
			Object[] varsArr = ((Object[])vars);
			if( varsArr.length == 0)
	            return "";
	        StringBuffer key = new StringBuffer(10);
	        for(int i = 0; i < varsArr.length; i++)
	            key.append(i).append('_').append(varsArr[i]).append('_');
	        return key.toString();
		}
		else if (vars instanceof Enumeration)
		{
			StringBuffer key = new StringBuffer(10);
			int i = 0;
			Enumeration v= (Enumeration) vars;
	        // This consumes the Enumeration, so it cannot be read again after the key is built.
	        while(v.hasMoreElements())
	            key.append(i++).append('_').append(v.nextElement()).append('_');
	        return key.toString();
		}
		else
    		return "" + vars;
	}

}
