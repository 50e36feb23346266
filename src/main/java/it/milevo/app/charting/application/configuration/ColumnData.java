/*
 * Plain holder of one table column's settings, read directly through its public fields and set
 * only by the constructor.
 */
package it.milevo.app.charting.application.configuration;

/**
 * Title, width and horizontal alignment of a column of the property table.
 */
public class ColumnData {
    public String m_title;
    public int m_width;
    public int m_alignment;

    public ColumnData(String title, int width, int alignment) {
        m_title = title;
        m_width = width;
        m_alignment = alignment;
    }
}
