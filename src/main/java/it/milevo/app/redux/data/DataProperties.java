package it.milevo.app.redux.data;

import it.milevo.app.redux.misc.ReadOnlyPropertiesI;

/**
 * Un Dataset gestito come un oggetto che implementa ReadOnlyPropertiesI
 * @see ReadOnlyPropertiesI
 */
public class DataProperties implements ReadOnlyPropertiesI {
	private DataI data;
	private DataFormatI dataFormat;
	
	public DataProperties(DataI data, DataFormatI dataFormat) {
	    this.data = data;
	    this.dataFormat = dataFormat;
	}
	public Object getProperty(String name) {
		// A name not in the format makes getFieldIndex return null, and intValue then throws
		// NullPointerException.
		return data.getFieldValue(dataFormat.getFieldIndex(name).intValue());
	}
}
