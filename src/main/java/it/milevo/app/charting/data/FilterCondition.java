/*
 * Decides whether one value of the named column passes a filter.
 */
package it.milevo.app.charting.data;

public interface FilterCondition {
    public String getColumnName();
    public boolean match(double val);
}
