/*
 * Names a column of series data and records its index and a referenced column number; findColumn
 * looks a column up by name in an array of them.
 */
package it.milevo.app.charting.data;

import java.io.Serializable;

public class Column implements Serializable {
    private String name;
    private int refCol;
    private int index;

    /**
     * Scans the array linearly and returns the first column whose name equals the argument
     * exactly, or null when none matches or the array is empty.
     */
    public static Column findColumn(Column[] cols, String name) {
        for (int ii = 0; ii < cols.length; ii++) {
            if (cols[ii].getName().equals(name)) return cols[ii];
        }

        return null;
    }

    public Column(String name, int index, int refCol) {
        this.name = name;
        this.refCol = refCol;
        this.index = index;
    }

    public String getName() {
        return name;
    }

    public int getReferredValue() {
        return refCol;
    }

    public int getIndex() {
        return index;
    }

    public String toString() {
        return "it.milevo.app.charting.data.Column{" +
                "name='" + name + '\'' +
                ", refCol=" + refCol +
                ", index=" + index +
                '}';
    }
}
