package it.milevo.app.redux.application;

/**
 *
 * class OrderEntryAllLevels - An OrderEntryWindow with all levels
 *
 */
public class OrderEntryAllLevelsWindow extends OrderEntryWindow {

	//constructor(application, instrumentId, rows, expandStatus, showToolbar, pfaccount, quantity, columns, columnsSize, templateName)
	public static Object[] getDefaultParameters() {
		// Defaults are 20 rows, expand status 0 and no toolbar. Rows is boxed because the
		// constructor takes an Integer.
		return new Object[]{null,null,new Integer(20),0,false,null,null,null,null,null};
	}

	public OrderEntryAllLevelsWindow(Application application, String instrumentId, Integer rows, int expandStatus, boolean showToolbar, String pfaccount, Number quantity, String[] columns, int[] columnsSize, String templateName) {
		// Everything is inherited from OrderEntryWindow; only the type differs.
		super(application, instrumentId, rows, expandStatus, showToolbar, pfaccount, quantity, columns, columnsSize, templateName);

	}
}
