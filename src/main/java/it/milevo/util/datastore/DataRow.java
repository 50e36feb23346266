/*
 * Holds one row of a DataTable in two forms. The working form is the transient _values and _cols
 * arrays: one slot per table column plus a flag saying whether that column is present. The compact
 * form is values plus colsIndex: the present values in column order, with a null colsIndex meaning
 * every column is present. recalc builds the compact form from the working form. getValues and
 * getColumnsIndex call it when values is null, and both writeObject methods call it before
 * writing. merge writes into the working form and clears the compact form, so the next read
 * rebuilds it.
 */
package it.milevo.util.datastore;

import it.milevo.io.IWObjectInputStream;
import it.milevo.io.IWObjectOutputStream;
import it.milevo.util.IWException;
import it.milevo.util.IWSerializableObject;
import it.milevo.util.Mergeable;
import it.milevo.util.logging.LoggingService;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.lang.reflect.Array;

public class DataRow implements Mergeable,Serializable ,IWSerializableObject {
	/**
	 * Transient, so neither serialization path writes it; resetDataRow is the way to attach a
	 * table again.
	 */
	private transient DataTable dataTable;
	
	/**
	 * Column positions of the entries in values, index for index; positions are stored as bytes.
	 */
	private byte[] colsIndex;
	
	private Object[] keysValues;
	
	private Object[] values;
	
	private boolean async;

	/**
	 * Working-form presence flags, one per table column; set only by the constructors, merge and
	 * addTimestamp.
	 */
	private transient boolean[] _cols;
	
	private transient Object[] _values;
	
	private transient ColumnMetaData[] colsMetaData;
    
	public DataRow() {
	}

    /**
     * Validates the partial input, then spreads it into full-width working arrays. Example: with 5
     * columns, colsIndex {1,3} and values {a,b} give _values {null,a,null,b,null} and _cols
     * {f,t,f,t,f}. The compact fields stay null until recalc runs.
     */
    public DataRow(DataTable dataTable, Object[] keysValues, byte[] colsIndex, Object[] values) throws IWException {
        if (colsIndex==null || values==null || dataTable==null || colsIndex.length!=values.length || keysValues==null || dataTable.getTableMetaData().getColumnsMetaData(colsIndex) == null) {
            IWException iwe=new IWException("Errore nella creazione del DataRowDictionary [1]",111001);
            internalLogError(iwe);
            throw iwe;
        }
        this._values = new Object[dataTable.getTableMetaData().getColumnsCount()]; 
        this._cols = new boolean[this._values.length]; 
        this.keysValues = keysValues;
        this.dataTable=dataTable;
        for (int i = 0; i<colsIndex.length; i++) {
            this._values[colsIndex[i]]=values[i];
            this._cols[colsIndex[i]]=true;
        }
    }

    public DataRow(DataTable dataTable,  Object[] values) throws IWException {
        this(dataTable, values, false);
    }

    /**
     * Full-row form: values needs exactly one entry per column, and the key values are picked out
     * of it by the table's key positions. Example: key positions {0,2} and values {k1,x,k2} give
     * keysValues {k1,k2}.
     */
    public DataRow(DataTable dataTable,  Object[] values, boolean async) throws IWException {
        if (dataTable==null || values==null || values.length!=dataTable.getTableMetaData().getColumnsMetaData().length) {
                IWException iwe=new IWException("Errore nella creazione del DataRowDictionary [2]",111001);
                internalLogError(iwe);
                throw iwe;
        }
        byte[] dummy=dataTable.getTableMetaData().getDataTableKeysIndex();
        Object[] dummyKeysValues=new Object[dummy.length];
        for (int i = 0; i<dummy.length; i++) {
            dummyKeysValues[i]=values[dummy[i]];
        }
        keysValues = dummyKeysValues;
        this.dataTable=dataTable;
        this._values = new Object[values.length]; 
        this._cols = new boolean[values.length];
        for (int i = 0; i<_cols.length; i++) {
            this._values[i]=values[i];
            this._cols[i]=true;
        }
        this.async=async;
    }

    /**
     * Counts only the compact form, so it is 0 while values is still null, even if the working
     * arrays hold data.
     */
    public int size() {
        return values==null ? 0 : this.values.length;
    }
    
    public boolean isEmpty() {
        return values==null || values.length==0;
    }

    
    public boolean isAsync() {
        return this.async;
    }
                                                                                          
	/**
	 * Clears both row forms and the cached metadata but keeps keysValues, so a later merge can
	 * refill the row under the same keys.
	 */
	public void resetDataRow(DataTable dataTable) {
		this.colsMetaData=null;
		this.dataTable=dataTable;
		this._cols=null;
		this._values=null;
		this.values=null;
		this.colsIndex=null;
        this.async=false;
	}
	
	
	/**
	 * Copies the other row's compact form into this row's working arrays; a value for a column
	 * already present is overwritten. A null index on the other row means full width, so
	 * _values.length entries are read from newValues. Nulling values and colsIndex forces recalc
	 * before the next read or write.
	 */
	public void merge(Object mergeWithObject) {
		if (!canMergeWith(mergeWithObject, true)) return;
		DataRow mergeMe=(DataRow) mergeWithObject;
		Object[] newValues=mergeMe.getValues();
		byte[] newColsIndex=mergeMe.getColumnsIndex();
		if (newValues==null) return;
		if (_values==null) {
			_values=new Object[dataTable.getTableMetaData().getColumnsCount()];
			_cols=new boolean[_values.length];
		}
		// Drops the stale compact form so that getValues and writeObject rebuild it from the
		// merged working arrays.
		values=null;
		colsIndex=null;
		if (newColsIndex==null) {
			for (int i=0; i<_values.length; i++) {
				_values[i]=newValues[i];
				_cols[i]=true;
			}
		}
		else {
			for (int i=0; i<newColsIndex.length; i++) {
				_values[newColsIndex[i]]=newValues[i];
				_cols[newColsIndex[i]]=true;
			}
		}
	}

	public boolean canMergeWith(Object mergeWithObject) {
		return canMergeWith(mergeWithObject, false);
	}
	
	/**
	 * Refuses when this row is async, when the other object is null or not a DataRow, or when the
	 * two rows are not on the same table instance (identity compare). It also refuses when the
	 * table metadata disables merging. Only the first group of refusals is logged, and only at
	 * debug level.
	 */
	public boolean canMergeWith(Object mergeWithObject, boolean logIt) {		
        if(async || ( mergeWithObject==null || (!(mergeWithObject instanceof DataRow)) || (dataTable==null ||  dataTable!=((DataRow)mergeWithObject).getDataTable()) )) {
            if (LoggingService.getDefaultLogger().isLoggingDebug()) internalLogDebug("Impossibile eseguire il merge: "+mergeWithObject+"  == "+this);
            return false;
        }
        else {
        	if(dataTable.getTableMetaData()!=null && dataTable.getTableMetaData().isMergingDisabled()) 
        		return false;        		
        }
		return true;
	}

	
    protected void internalLogDebug(String msg) {
        LoggingService.getDefaultLogger().logDebug(this, msg);
    }

    protected void internalLogError(Throwable throwable) {
        LoggingService.getDefaultLogger().logError(this, throwable);
    }

    /**
     * Record layout: one byte async flag, one byte with the colsIndex length (0 leaves it null),
     * that many index bytes, then the key and value arrays. Locking the stream keeps the fields of
     * one record together.
     */
    public void readObject(IWObjectInputStream in) throws IOException, ClassNotFoundException {
        synchronized (in) {
            int cod = in.read();
            if (cod > 0) async = true;
            cod = in.read();
            if (cod > 0) {
                byte[] dummyBs = new byte[cod];
                in.readFully(dummyBs);
                colsIndex = dummyBs;
            }
            keysValues = in.readObjectArray();
            values = in.readObjectArray();
        }
    }
    
    /**
     * Writes the layout readObject expects, refreshing the compact form first when working arrays
     * exist. The index length goes out as a single byte.
     */
    public void writeObject(IWObjectOutputStream out) throws IOException {
        synchronized (out) {
            if (_cols!=null) recalc();
            if (async) out.write(1);
            else out.write(0);
            if (colsIndex==null) out.write(0);
            else {
                out.write(colsIndex.length);
                out.write(colsIndex);
            }
            out.writeObjectArray(keysValues);
            out.writeObjectArray(values);  
        } 
    }        
    

    /**
     * Renders any array as "{a,b,c}" using Array reflection, and returns null for null or
     * non-array input.
     */
    private static String arrayToString(Object obj) {
        if(obj!=null && obj.getClass().isArray()){
            String result="{";
            for(int i=0; i<Array.getLength(obj); i++)        
                result += Array.get(obj, i) + ((i<Array.getLength(obj)-1)?",":"");
            result+="}";
            return result;
        }    
        return null;
    }
    
    /**
     * Standard serialization writes only non-transient fields, so the compact form is rebuilt
     * first to reflect the working arrays.
     */
    private void writeObject(ObjectOutputStream out) throws IOException {
		if (_cols!=null) recalc();
		out.defaultWriteObject();
	}
	
	private void readObject(ObjectInputStream in) throws ClassNotFoundException, IOException {
		in.defaultReadObject();
	}
	
    public DataTable getDataTable() {
        return dataTable;
    }

    /**
     * Packs flagged columns into values. Example: _cols {t,f,t} gives newLen 2, which differs from
     * 3, so colsIndex is {0,2} and values is {_values[0],_values[2]}. When every flag is set,
     * colsIndex becomes null to mean a full row.
     */
    private void recalc() {
		int newLen=0;
		for (int i=0; i<_cols.length; i++)
			if (_cols[i]) newLen++;
		if (newLen==_values.length)
			colsIndex=null;
		else
			colsIndex=new byte[newLen];
		values=new Object[newLen];
		byte k=0;
		for (byte i=0; i<_cols.length; i++) {
			if (_cols[i]) {
				values[k]=_values[i];
				if (colsIndex!=null) colsIndex[k]=i;
				k++;
			}			
		}
	}
    
    /**
     * Stores the current time in milliseconds for column index in both forms. In a full row the
     * index is range-checked; in a partial row it is written only if index appears in colsIndex,
     * searching from the end. An absent column is left unchanged.
     */
    public void addTimestamp(byte index) {
        boolean found=false;
        if (this.getColumnsIndex()==null) {
            if (index<0 || index>=this.values.length) return;
            this.values[index]=new Long(System.currentTimeMillis());
            this._values[index]=this.values[index];
            this._cols[index]=true;
            return;
        }
        for (int j=this.getColumnsIndex().length-1; !found && j>=0; j--) {
            if (this.colsIndex[j]==index) {
                found=true;
                this.values[j]=new Long(System.currentTimeMillis());
                this._values[index]=this.values[j];
                this._cols[index]=true;
            }
        }                   
    }
    

	public Object[] getKeysValues() {
		return keysValues;
	}
	
	/**
	 * Built lazily: a null values means the compact form is stale or was never built.
	 */
	public Object[] getValues() {
		if (values==null) recalc();
		return values;
	}
	
	public byte[] getColumnsIndex() {
		if (values==null) recalc();
		return colsIndex;
	}
	
}
