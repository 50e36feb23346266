package it.milevo.app.redux.util;

/**
 * Description: Used to tell that instance is sortable
 */

public interface Sortable {

    /**
     * The constants follow compare's sign convention. Callers should test the sign, since
     * implementations may return other magnitudes.
     */
    public final static long LESS_THAN = -1;
    public final static long EQUAL = 0;
    public final static long GREATER_THAN = 1;
    
	/** 
	 * @param o1 is the first element to compare
	 * @param o2 is the second element to compare
	 * @return <0 if o1 < o2, 0 if o1 == o2, >0 if o1 > o2
	 */
	public long compare(Object o1, Object o2);
}
