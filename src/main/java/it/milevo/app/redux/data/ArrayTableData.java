/*
 * Holds a table as an array of ArrayData rows that all carry the same format id. Row and cell
 * reads and writes go straight to the row at that index. The two clone methods differ only in how
 * each row is copied.
 */
package it.milevo.app.redux.data;

/*
 * @see TableDataI
 */

public class ArrayTableData implements TableDataI {

	protected int dataFormatId;

	protected ArrayData[] data;

	/**
	 * Each Object[] row is wrapped, not copied, so setRowDataField writes into the caller's
	 * arrays. Rows get no DataFormatI, so their toString prints field indices rather than names.
	 */
	public ArrayTableData(int dataFormatId, Object[][] array) {

		this.dataFormatId = dataFormatId;

		data = new ArrayData[array.length];

		for (int i = 0; i < array.length; i++)
			data[i] = new ArrayData(dataFormatId, array[i]);

	}

	public ArrayTableData(int dataFormatId, ArrayData[] arrayData) {

		this.dataFormatId = dataFormatId;

		data = arrayData;

	}

	public int getDataFormatId() {
		return dataFormatId;
	}

	public int getRowCount() {
		return data.length;
	}

	public DataI getRowData(int rowIndex) {
		return data[rowIndex];
	}

	public boolean isValidRow(int index) {
		return index < data.length;
	}

	public Object getRowDataField(int rowIndex, int fieldIndex) {
		return data[rowIndex].getFieldValue(fieldIndex);
	}

	public void setRowDataField(int rowIndex, int fieldIndex, Object o) {
		data[rowIndex].setFieldValue(fieldIndex, o);
	}

	public ArrayData[] getData() {
		return data;
	}

	public String toString() {
		StringBuffer buffer = new StringBuffer("TABLEDATAARRAY:\n");
		for (int i = 0; i < data.length; i++) {
			buffer.append(i + ":\n");
					Object[] dataField = data[i].getData();
					for (int j = 0; j < dataField.length; j++) {
				buffer.append("\tfieldIndex:" + j + " value=" + dataField[j]
				                                                 + "\n");
			}
		}
		return buffer.toString();
	}

	/*
	 * (non Javadoc)
	 * 
	 * @see java.lang.Object#clone()
	 */
	public Object clone() {
		Object newO = null;
		try {
			newO = super.clone();
			((ArrayTableData) newO).dataFormatId = dataFormatId;
			((ArrayTableData) newO).data = new ArrayData[data.length];
			// Rows use ArrayData.clone, which gives each row a new array that shares the field
			// values with this table.
			for (int i = 0; i < data.length; i++) {
				((ArrayTableData) newO).data[i] = (ArrayData) data[i].clone();
			}
		} catch (CloneNotSupportedException e) {
			// cannot happen
		}
		return newO;
	}

	/*
	 * (non Javadoc)
	 * 
	 * @see it.milevo.app.redux.data.TableDataI#clone2()
	 */
	public Object clone2() {
		Object newO = null;
		try {
			newO = super.clone();
			((ArrayTableData) newO).dataFormatId = dataFormatId;
			((ArrayTableData) newO).data = new ArrayData[data.length];
			// Rows use ArrayData.clone2, which rebuilds String, BigDecimal, Double, Integer and
			// Long values as new objects and shares any other value.
			for (int i = 0; i < data.length; i++) {
				((ArrayTableData) newO).data[i] = (ArrayData) data[i].clone2();
			}
		} catch (CloneNotSupportedException e) {
			// cannot happen
		}
		return newO;
	}

}
