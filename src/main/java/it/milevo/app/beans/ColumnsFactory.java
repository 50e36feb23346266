/*
 * Maps a view type code to a fixed column layout, giving each column a name, a position and -1 as
 * its third argument.
 */
package it.milevo.app.beans;

import it.milevo.app.charting.data.Column;

public class ColumnsFactory {

	public static Column[] getColumns(byte viewType){
		switch (viewType) {
			// Codes 0 and 3 share the same price and time layout.
			case 0:
			case 3:
				return new Column[]{new Column("PRICE", 0, -1), new Column("TIME", 1, -1)};			
			case 1:
				return new Column[]{new Column("VOLUME", 0, -1), new Column("LOW", 1, -1), 
						new Column("HIGH", 2, -1), new Column("OPEN", 3, -1), new Column("CLOSE", 4, -1),
						new Column("TIME", 5, -1)};
			case 2:
				return new Column[]{new Column("VOLUME", 0, -1), new Column("TIME", 1, -1)};
			default:
				// Any code outside 0 to 3 is rejected.
				throw new IllegalArgumentException("Invalid viewType : "+viewType);
		}		
	}
}
