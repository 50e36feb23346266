package it.milevo.app.redux.util;

/**
 * Description: Compare two strings ignoring case; null is less than any string
 */

public class StringComparer implements Sortable {

	public StringComparer() {
	}

	
	/**
	 * Both arguments must be Strings or null, otherwise the casts throw ClassCastException.
	 */
	public long compare(Object obj1, Object obj2) {

		String name1 = (String) obj1;
		String name2 = (String) obj2;

        if (name1 == null) {
        	if (name2 == null) {
        		// both names are null - return equal 
				return EQUAL;
        	}        	
        	else 
				return LESS_THAN; // name1 is less than name2;
        }
        else // name1 is not null  
        	if (name2 == null) {
				return GREATER_THAN; // name1 > name2
        	}
        	else  {// both names are not null
				// Returns the raw compareToIgnoreCase difference, not just -1/0/1. For example,
				// "a" vs "C" gives -2.
				return name1.compareToIgnoreCase(name2);
        	}
	}

}
