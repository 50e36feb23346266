/*
 * Holds the saved layout of one window: its name, size, screen position, icon state, and three "|"
 * separated strings for parameters, column names and column widths. The create methods split those
 * strings into arrays on demand, so the setters store raw text and parsing happens only when an
 * array is asked for. Linked windows form a nested list of the same type.
 */
package it.milevo.app.redux.application.bean;

import java.awt.Dimension;
import java.util.StringTokenizer;
import java.util.Vector;

public class WindowInfo {
	protected String windowName = null;
	protected Dimension dimension = null;
	protected String parameters = null;
	protected String columnsName = null;
	protected String columnsSize = null;
	protected int x;
	protected int y;
	protected boolean isIcon = false;
	protected Vector<WindowInfo> linkedWindows;

public  WindowInfo() {
	super();
}

/**
 * Splits parameters on "|". StringTokenizer skips empty tokens, so "a||b" gives {"a", "b"}. Null
 * parameters, or a string of only separators such as "||", give null rather than an empty array.
 */
public String[] createArrayParameters(){	
	String[] stringArray = null;
	if ( parameters != null ) {
		StringTokenizer st = new StringTokenizer(parameters,"|",false);
		int count = st.countTokens();
		if ( count != 0 )
	        stringArray = new String[count];
	    for(int i=0;i<count;i++){
    		String param = (String)st.nextElement();
    		stringArray[i] = param;
	    }
 	}
 	return stringArray;
}

/**
 * Splits the parameters on "*" instead of "|".
 */
public String[] createITChartArrayParameters(){	
	String[] stringArray = null;
	if ( parameters != null ) {
		// The empty, separator-only and null cases behave exactly as in createArrayParameters,
		// only with "*" as the separator.
		StringTokenizer st = new StringTokenizer(parameters,"*",false);
		int count = st.countTokens();
		if ( count != 0 )
	        stringArray = new String[count];
	    for(int i=0;i<count;i++){
    		String param = (String)st.nextElement();
    		stringArray[i] = param;
	    }
 	}
 	return stringArray;
}

/**
 * Same splitting as createArrayParameters, applied to columnsName, with the same null result for
 * null or separator-only input.
 */
public String[] createArrayColumns(){	
	String[] stringArray = null;
	if ( columnsName != null ) {
		StringTokenizer st = new StringTokenizer(columnsName,"|",false);
		int count = st.countTokens();
		if ( count != 0 )
	        stringArray = new String[count];
	    for(int i=0;i<count;i++){
    		String param = (String)st.nextElement();
    		stringArray[i] = param;
	    }
 	}
 	return stringArray;
}

/**
 * The widths string is parsed independently of columnsName, so nothing here checks that the two
 * arrays have the same length.
 */
public int[] createArrayColumnsSize(){	
	int[] sizeArray = null;
	if ( columnsSize != null ) {
		StringTokenizer st = new StringTokenizer(columnsSize,"|",false);
		int count = st.countTokens();
		if ( count != 0 )
	        sizeArray = new int[count];
	    for(int i=0;i<count;i++){
    		String param = (String)st.nextElement();
            // Integer.decode also reads hex, so "0x1F" gives 31, and it treats a leading zero as
            // octal, so "010" becomes 8. A non-numeric width throws NumberFormatException out of
            // this method.
            sizeArray[i] = Integer.decode(param).intValue();
	    }
 	}
 	return sizeArray;
}

/**
 * @param newColumnsSize java.lang.String
 */
public void setColumnsSize(String newColumnsSize) {
	columnsSize = newColumnsSize;
}

/**
 * @return java.lang.String
 */
public java.lang.String getColumnsSize() {
	return columnsSize;
}

/**
 * @param newDimension java.awt.Dimension
 */
public void setDimension(Dimension newDimension) {
	dimension = newDimension;
}

/**
 * @return java.awt.Dimension
 */
public Dimension getDimension() {
	return dimension;
}

/**
 * @param newIsIcon boolean
 */
public void setIsIcon(boolean newIsIcon) {
	isIcon = newIsIcon;
}

/**
 * @return boolean
 */
public boolean IsIcon() {
	return isIcon;
}

/**
 * @param newColumnsName java.lang.String
 */
public void setColumnsName(String newColumnsName) {
	columnsName = newColumnsName;
}

/**
 * @return java.lang.String
 */
public java.lang.String getColumnsName() {
	return columnsName;
}

/**
 * @param newParameters java.lang.String
 */
public void setParameters(String newParameters) {
	parameters = newParameters;
}

/**
 * @return java.lang.String
 */
public java.lang.String getParameters() {
	return parameters;
}

/**
 * @param newWindowName java.lang.String
 */
public void setWindowName(String newWindowName) {
	windowName = newWindowName;
}

/**
 * @return java.lang.String
 */
public java.lang.String getWindowName() {
	return windowName;
}

/**
 * @param newX int
 */
public void setX(int newX) {
	x = newX;
}

/**
 * @return int
 */
public int getX() {
	return x;
}

/**
 * @param newY int
 */
public void setY(int newY) {
	y = newY;
}

/**
 * @return int
 */
public int getY() {
	return y;
}

public void addLinkedWindow(WindowInfo lw) {
	// The list is created on first use, so getLinkedWindows returns null until a window is added
	// or a list is set.
	if (linkedWindows == null) {
		linkedWindows = new Vector<WindowInfo>();
	}
	linkedWindows.add(lw);
}

/**
 * @param newLinkedWindows java.util.Vector
 */
public void setLinkedWindows(Vector<WindowInfo> newLinkedWindows) {
	linkedWindows = newLinkedWindows;
}

/**
 * @return java.util.Vector
 */
public Vector<WindowInfo> getLinkedWindows() {
	return linkedWindows;
}
}
