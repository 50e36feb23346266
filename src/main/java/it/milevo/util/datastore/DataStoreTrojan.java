/*
 * Reaches into a wrapped table's internals by casting it to concrete table classes. Each getter
 * throws ClassCastException if the table is not of that class. The attribute getters read metadata
 * fields directly.
 */
package it.milevo.util.datastore;

import java.util.Dictionary;
import java.util.Vector;

public class DataStoreTrojan {
    
    DataTable dataTable;

    public DataStoreTrojan () {
        
    }

    public void setDataTable(DataTable dataTable) {
        this.dataTable=dataTable;
    }
    
    public DataStoreTrojan (DataTable dataTable) {
        this.dataTable=dataTable;
    }
    
    /**
     * Requires a DataTableImpl, whose channel groups field is read directly.
     */
    public ChannelsGroups getChannelsGroups() {
        return (((DataTableImpl)dataTable).channelsGroups);
    }
	

	public Vector getAllUpdatesChannel () {
		return (((DataTableImpl)dataTable).getAllUpdatesChannel());
	}

    /**
     * Both cache getters require a CachedDataTable.
     */
    public Dictionary getLiveCache() {
        return (((CachedDataTable)dataTable).getLiveCache());
    }


    public Dictionary getTimedCache() {
        return (((CachedDataTable)dataTable).getTimedCache());
    }

    public Dictionary getAttributes() {
        return (this.dataTable.getTableMetaData().attributes);
    }
    
    /**
     * The column position is narrowed to a byte before the metadata lookup.
     */
    public Dictionary getColumnAttributes(int index) {
        return (this.dataTable.getTableMetaData().getColumnMetaData((byte)index).attributes);
    }
}
