/*
 * Maps a chart view-type byte to the column layout used for that view. Types 0 and 3 give price
 * and time, 2 gives volume and time, and 1 gives volume, low, high, open, close and time. Every
 * call builds a new array.
 */
package it.milevo.app.charting.server.data;

import it.milevo.app.charting.data.Column;

public class ColumnsFactory {
	
	public static Column[] getColumns(byte viewType) {
		
		Column[] cols = null;
		
			switch (viewType) {
				case 0: 
					cols = new Column[] {	
						new Column("PRICE", 0, 0),
						new Column("TIME", 1, -1)
					};
					break;
				case 2:
					cols = new Column[] {	
						new Column("VOLUME", 0, 4),
						new Column("TIME", 1, -1)
					};
					break;
				case 1:
					cols = new Column[] {	
						new Column("VOLUME", 0, 4),
						new Column("LOW", 1, 2),
						new Column("HIGH", 2, 1),
						new Column("OPEN", 3, 3),
						new Column("CLOSE", 4, 0),
						new Column("TIME", 5, -1)
					};
					break;
				case 3:
					cols = new Column[] {	
						new Column("PRICE", 0, 0),
						new Column("TIME", 1, -1)
					};
					break;
				default:
					// Because every other value throws, the method never returns null.
					throw new IllegalArgumentException("Invalid viewType : " + viewType);
			}
		
		return cols;
	}
}
