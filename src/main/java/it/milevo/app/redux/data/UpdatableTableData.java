/*
 * Holds a table of ArrayData rows and edits it in place. Rows are located by a key, either in the
 * format's key field or in a column the caller chooses, and are then merged, overwritten, cleared,
 * inserted or removed. Lookups scan the rows top to bottom and return the first match or -1, and
 * each edit method returns that row index so callers can tell whether a row was hit. Inserts and
 * removals replace the row array with a new one of the adjusted length. The key field's column is
 * cached in keyIndex after the first lookup.
 */
package it.milevo.app.redux.data;

public class UpdatableTableData extends ArrayTableData implements UpdatableTableDataI {
    /**
     * Column of the format's key field, or -1 while it is not yet resolved; it is not serialized.
     */
    protected transient int keyIndex = -1;

    private void readObject(java.io.ObjectInputStream in) throws java.io.IOException, ClassNotFoundException {
        in.defaultReadObject();
        // A transient int would come back as 0, which is a real column, so it is reset to -1 to
        // make getKeyIndex resolve it again.
        keyIndex = -1;
    }

    public UpdatableTableData(int dataFormatId,Object[][] data) {
        super(dataFormatId,data);
    }

    public UpdatableTableData(int dataFormatId,ArrayData[] data) {
        super(dataFormatId,data);
    }
    public UpdatableTableData(int dataFormatId,ArrayData[] data, int noUpdateIndex){
      super(dataFormatId,data);
    }
    
    public UpdatableTableData(ArrayTableData data) {
        this(data.getDataFormatId(),data.getData());
    }

    /**
     * Replaces the whole row object at a position; a null array or a position at or past the end
     * leaves the table unchanged.
     */
    public synchronized void updateByRow(ArrayData rowDataUpdate,int row){
      if (data != null && data.length>row)
        this.data[row] = rowDataUpdate;
    }


    /**
     * Merges by key field: only non-null values from the update are copied, so a null means keep
     * the current value. For example, an update of [null, 5, null] changes field 1 only. Returns
     * the row index, or -1 if no row matched, in which case nothing is written.
     */
    public synchronized int updateRowData(DataFormatI dataFormat,Object key,DataI rowDataUpdate){
      int index = getRowNum(dataFormat,key);
      if (index != -1) {
          int fieldCount = rowDataUpdate.getFieldCount();
          for (int f = 0;f<fieldCount;f++) {
             Object obj = rowDataUpdate.getFieldValue(f);
             if(obj != null)
              data[index].setFieldValue(f,obj);
          }
      }
      return index;
    }

    /**
     * Same merge as updateRowData, but at a row the caller already knows, with no lookup; -1 is
     * skipped and returned.
     */
    public synchronized int updateRowDataByIndex(DataFormatI dataFormat,Object key,DataI rowDataUpdate,int rowNum){
      int index = rowNum;
      if (index != -1) {
          int fieldCount = rowDataUpdate.getFieldCount();
          for (int f = 0;f<fieldCount;f++) {
             Object obj = rowDataUpdate.getFieldValue(f);
             if(obj != null)
              data[index].setFieldValue(f,obj);
          }
      }
      return index;
    }
    /**
     * Like the column-keyed merge, but field noUpdatebleIndex is never written, even when the
     * update has a value there.
     */
    public synchronized int updateNoIndexRowData(DataFormatI dataFormat,Object key,DataI rowDataUpdate,int otherIndexKey,int noUpdatebleIndex){
      int index = getRowNum(dataFormat,key,otherIndexKey);
      if (index != -1) {
          int fieldCount = rowDataUpdate.getFieldCount();
          for (int f = 0;f<fieldCount;f++) {
             if (f != noUpdatebleIndex) {
                 Object obj = rowDataUpdate.getFieldValue(f);
                 if(obj != null)
                  data[index].setFieldValue(f,obj);

             }
          }
      }
      return index;

    }
    /**
     * Merge variant that finds the row by matching key against column otherIndexKey instead of the
     * key field.
     */
    public synchronized int updateRowData(DataFormatI dataFormat,Object key,DataI rowDataUpdate,int otherIndexKey){
        int index = getRowNum(dataFormat,key,otherIndexKey);
        if (index != -1) {
            int fieldCount = rowDataUpdate.getFieldCount();
            for (int f = 0;f<fieldCount;f++) {
                Object obj = rowDataUpdate.getFieldValue(f);
                if(obj != null)
                   data[index].setFieldValue(f,obj);
            }
        }
        return index;
    }
    /**
     * Stores the given object itself as the matched row instead of copying its fields, so later
     * changes to rowDataUpdate show in the table; it must be an ArrayData or the cast fails.
     */
    public synchronized int writeRowData(DataFormatI dataFormat,Object key,DataI rowDataUpdate){
        int index = getRowNum(dataFormat,key);
        if (index != -1)
          data[index] = (ArrayData)rowDataUpdate;

        return index;
    }
    public synchronized int writeRowData(DataFormatI dataFormat,Object key,DataI rowDataUpdate,int otherIndexKey){
        int index = getRowNum(dataFormat,key,otherIndexKey);
        if (index != -1)
          data[index] = (ArrayData)rowDataUpdate;
        return index;
    }
    /**
     * The reverse of the merge: each field that is null in rowDataUpdate is set to null in the
     * matched row, and non-null fields are left alone. With [null, 5, null], fields 0 and 2 are
     * cleared.
     */
    public synchronized int clear(DataFormatI dataFormat,Object key,DataI rowDataUpdate){
      int index = getRowNum(dataFormat,key);
      if (index != -1) {
          int fieldCount = rowDataUpdate.getFieldCount();
          for (int f = 0;f<fieldCount;f++) {
               Object obj = rowDataUpdate.getFieldValue(f);
               if(obj == null)
                data[index].setFieldValue(f,null);
          }
      }
      return index;
    }
    
    public synchronized int clear(DataFormatI dataFormat,Object key,DataI rowDataUpdate,int otherIndexKey){
      int index = getRowNum(dataFormat,key,otherIndexKey);
      if (index != -1) {
          int fieldCount = rowDataUpdate.getFieldCount();
          for (int f = 0;f<fieldCount;f++) {
               Object obj = rowDataUpdate.getFieldValue(f);
               if(obj == null)
                data[index].setFieldValue(f,null);
          }
      }
      return index;
    }
    /**
     * Clears by the same null pattern at a known row index, skipping -1.
     */
    public synchronized int clearByIndex(DataFormatI dataFormat,int index,DataI rowDataUpdate){
         if (index != -1) {
             int fieldCount = rowDataUpdate.getFieldCount();
             for (int f = 0;f<fieldCount;f++) {
                  Object obj = rowDataUpdate.getFieldValue(f);
                  if(obj == null)
                   data[index].setFieldValue(f,null);
             }
         }
         return index;
    }
    /*additional method to insert a row*/
    public synchronized int insertRowData(DataFormatI dataFormat,int index,Object key,DataI rowData) {
        // With 3 rows and index 1, the new row goes to slot 1, old row 0 stays at 0, and old rows
        // 1 and 2 move to 2 and 3. index must be between 0 and the row count.
        ArrayData[] newData = new ArrayData[data.length+1];
        newData[index] = (ArrayData)rowData;
        System.arraycopy(data,0,newData,0,index);
        System.arraycopy(data,index,newData,index+1,data.length-index);
        data = newData;
        return index;
    }
    public synchronized int insertRowData(DataFormatI dataFormat,boolean upper,DataI rowData) {
        ArrayData[] newData = new ArrayData[data.length+1];
        // upper puts the row first and shifts all the others down one; otherwise the row is
        // appended at the old length.
        int index = upper?0: data.length;
        newData[index] = (ArrayData)rowData;
        if (upper)
          System.arraycopy(data,0,newData,1,data.length);
        else
          System.arraycopy(data,0,newData,0,data.length);
        data = newData;
        return index;
    }
    
    /*inserts a row at the top and drops the last one, keeping the array size*/
    public synchronized int insertAndRemoveRowData(DataFormatI dataFormat,DataI rowData) {
        // The array keeps its length: with 3 rows, the new row goes to slot 0, old rows 0 and 1
        // move to 1 and 2, and old row 2 is dropped.
        ArrayData[] newData = new ArrayData[data.length];
        newData[0] = (ArrayData)rowData;
        System.arraycopy(data,0,newData,1,data.length-1);
        data = newData;
        return 0;
    }
    public synchronized int removeRowData(DataFormatI dataFormat,Object key) {
        int index = getRowNum(dataFormat,key);
        if (index != -1) {
            // With 4 rows and a match at 1, old row 0 stays, and old rows 2 and 3 move to 1 and 2.
            ArrayData[] newData = new ArrayData[data.length-1];
            System.arraycopy(data,0,newData,0,index);
            System.arraycopy(data,index+1,newData,index,data.length-index-1);
            data = newData;
        }
        return index;
    }
    public int getRowNum(DataFormatI dataFormat,Object key,int otherIndexKey){
      int index = -1;
      int i = 0;
      // Scans from the top and stops at the first row whose otherIndexKey column equals key; key
      // must be non-null, since equals is called on it. If the loop runs off the end, i equals the
      // length and -1 is returned.
      for (i = 0;i<data.length;i++) {
         if (key.equals(data[i].getFieldValue(otherIndexKey)))
            break;
      }
      if (i<data.length)
          index = i;
      return index;
    }
    public int getRowNum(DataFormatI dataFormat,Object key) {
        int index = -1;
        int keyIndex = getKeyIndex(dataFormat);
        int i;
        // Same first-match scan as the column version, using the cached key column.
        for (i = 0;i<data.length && !key.equals(data[i].getFieldValue(keyIndex));i++);
        if (i<data.length)
            index = i;
        return index;
    }
    protected int getKeyIndex(DataFormatI dataFormat) {
        // Resolved once, from the first format passed in; later calls reuse it whatever format
        // they pass.
        if (keyIndex == -1)
         keyIndex = dataFormat.getFieldIndex(dataFormat.getKeyFieldName());
        return keyIndex;
    }

}
