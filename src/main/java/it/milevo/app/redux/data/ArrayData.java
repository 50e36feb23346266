package it.milevo.app.redux.data;

import java.math.BigDecimal;

/**
 * Dati generici
 */
public class ArrayData implements DataI {
	/**
	 * Identificativo del formato dati
	 */
	protected int dataFormatId;
	/**
	 * Numero dei campi
	 */
	protected int fieldCount;
	/**
	 * Dati
	 */
	protected Object[] data;
	
	/**
	 * Null when built with the two-argument constructor; toString then prints field indexes
	 * instead of names.
	 */
	DataFormatI dataFormat;

	/**
	 * Creazione da identificativo di formato e dati
	 */
	public ArrayData(int dataFormatId, Object[] data, DataFormatI dataFormat) {
		this.dataFormat = dataFormat;
		this.dataFormatId = dataFormatId;
		this.data = data;
		// The array is kept by reference, not copied. A null array throws NullPointerException
		// here.
		this.fieldCount = data.length;
	}

	public ArrayData(int dataFormatId, Object[] data) {
		this.dataFormatId = dataFormatId;
		this.data = data;
		this.fieldCount = data.length;
	}

	/**
	 * Recupero del valore del campo indicato
	 */
	public Object getFieldValue(int fieldIndex) {
		// No bounds check; an index outside the array throws ArrayIndexOutOfBoundsException.
		return data[fieldIndex];
	}

	/**
	 * Impostazione del valore di un campo
	 */
	public void setFieldValue(int fieldIndex, Object obj) {
		// Stores the object as is, with no type check against the format.
		data[fieldIndex] = obj;
	}

	/**
	 * Recupero del numero di campi
	 */
	public int getFieldCount() {
		// Reads the array length, not fieldCount.
		return data.length;
	}

	/**
	 * Recupero dell'identificativo del formato
	 */
	public int getDataFormatId() {
		return dataFormatId;
	}

	/**
	 * Recupero dati
	 */
	public Object[] getData() {
		// Returns the internal array, so writes to it change this object.
		return data;
	}

	/*
	 * Clone profondo di Object
	 */
	public Object clone2() {
		Object newO = null;
		try {
			// ArrayData is Cloneable through DataI, so the catch below is not reached.
			newO = super.clone();
			// new reference data needs.
			((ArrayData) newO).data = new Object[data.length];
			for (int i = 0; i < data.length; i++) {
				if (data[i] == null) {
					((ArrayData) newO).data[i] = null;
				} else if (data[i] instanceof String) {
					((ArrayData) newO).data[i] = new String(data[i].toString());
				} else if (data[i] instanceof BigDecimal) {
					((ArrayData) newO).data[i] =  new BigDecimal(data[i].toString());
				} else if (data[i] instanceof Double) {
					((ArrayData) newO).data[i] =  new Double(((Number) data[i]).doubleValue());
				} else if (data[i] instanceof Integer) {
					((ArrayData) newO).data[i] =  new Integer(((Number) data[i]).intValue());
				} else if (data[i] instanceof Long) {
					((ArrayData) newO).data[i] =  new Long(((Number) data[i]).longValue());
				} else {
					((ArrayData) newO).data[i] = data[i];
				}
			}
		} catch (CloneNotSupportedException e) {
			// cannot happen
		}
		return newO;
	}

	/*
	 * (non Javadoc)
	 * @see java.lang.Object#clone()
	 * Clone superficiale di Object
	 */
	public Object clone() {
		Object newO = null;
		try {
			// Gives a new array holding the same element objects as this one.
			newO = super.clone();
			// new reference data needs.
			((ArrayData) newO).data = new Object[data.length];
			System.arraycopy(data, 0, ((ArrayData) newO).data, 0, data.length);
		} catch (CloneNotSupportedException e) {
			// cannot happen
		}
		return newO;
	}

	public void setDataFormat(DataFormat dataFormat) {
		this.dataFormat = dataFormat;
	}
	
	public String toString() {
		StringBuffer sb = new StringBuffer();
		if (dataFormat == null) {
			for (int i = 0; i < data.length; i++) {
				sb.append(" " + i + " - " + data[i] + " |");
			}
		} else {
			for (int i = 0; i < data.length; i++) {
				// A format with fewer fields than data throws here; a null name falls back to the
				// index.
				String name = dataFormat.getFieldName(i);
				if (name != null) {
					sb.append(" " + name + " - " + data[i] + " |");				
				} else {
					sb.append(" " + i + " - " + data[i] + " |");				
				}
			}
		}
		sb.append("\n");
		return sb.toString();
	}
}
