/*
 * Builds the news preview table for a font-and-color settings pane and sizes its columns. The
 * constructor lets the parent class set up the pane, then reads the finished table's preferred
 * width to size the four columns. createPrewievTable supplies a read-only model of four fixed
 * sample rows and a renderer that reads the pane's current local font and colors on every paint,
 * so choices made in the pane appear on the next repaint.
 */
package it.milevo.app.redux.application.config;

import it.milevo.app.redux.application.bean.TableGraphics;
import it.milevo.app.redux.awt.GraphicUtil;
import it.milevo.app.redux.table.HeaderTableCellRenderer;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;

import javax.swing.BorderFactory;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableModel;

public class FontsColorsNewsChooser extends FontsColorsChooser {

    public FontsColorsNewsChooser(ConfigurationWindow configurationWindow, TableGraphics tg, String tgName, String windowName) {
        super(configurationWindow, tg, windowName, null, tgName);

        //Set the customized preferred width for the column
        Dimension dim = table.getPreferredSize();
        // Relies on table already existing when super returns, or getPreferredSize would fail. The
        // three fixed widths add up to 130, so the last column takes the rest: a preferred width
        // of 400 gives the title column 270.
        table.getColumnModel().getColumn(0).setPreferredWidth(30);
        table.getColumnModel().getColumn(1).setPreferredWidth(70);
        table.getColumnModel().getColumn(2).setPreferredWidth(30);
        table.getColumnModel().getColumn(3).setPreferredWidth(dim.width - 130);
    }

    protected void createPrewievTable() {
        // Every cell is a String, which the (String) cast in the renderer depends on.
        Object[][] data = new String[][]{
                {" --", " 29/11 11:31 ", "DJ", " *DJ Swiss Nov KOF Indicator At 1.73"},
                {" --", " 29/11 11:21 ", "DJ", " *DJ ECB's Stark: Econ More Robust Than In Previous Upswings"},
                {" --", " 29/11 11:20 ", "DJ", " *DJ ECB's Stark: Euro-Zone Liquidity Still Considerable"},
                {" --", " 29/11 11:19 ", "DJ", " *DJ ECB's Stark: Euro Level Is One Of Many Policy Factors"}};
        // Header names come from resource keys, so they follow the application's language, and
        // their count sets the column count.
        final String[] names = new String[]{configuration.getApplication().getResourceString("DC_filename"),
                configuration.getApplication().getResourceString("DATE_TIME_LABEL"),
                configuration.getApplication().getResourceString("DC_providerCod"),
                configuration.getApplication().getResourceString("TITLE_LABEL")};
        // Every cell reports non-editable and setValueAt discards values, so the sample rows
        // cannot change. getColumnClass returns String for each column, so the String renderer set
        // below draws all of them.
        TableModel tableModel = new AbstractTableModel() {
            public String getColumnName(int column) {
                return names[column];
            }

            public int getRowCount() {
                return data.length;
            }

            public int getColumnCount() {
                return names.length;
            }

            public Object getValueAt(int row, int col) {
                return data[row][col];
            }

            public boolean isCellEditable(int row, int column) {
                return false;
            }

            public void setValueAt(Object value, int row, int col) {
            }

            public Class getColumnClass(int column) {
                return java.lang.String.class;
            }
        };

        table = new JTable(tableModel);
        table.setGridColor(background);
        // The header uses its own renderer built on the pane background, and its colors and font
        // start from the initial values, not the local ones.
        table.getTableHeader().setDefaultRenderer(new HeaderTableCellRenderer(0, background));
        table.getTableHeader().setBackground(initHBgColor);
        table.getTableHeader().setForeground(initHFgColor);
        table.getTableHeader().setFont(initHFont);
        table.getTableHeader().setBorder(BorderFactory.createMatteBorder(1, 1, 0, 1, Color.white));
        table.setBorder(BorderFactory.createLineBorder(GraphicUtil.getDarkColor(background, 90)));

        // Rows 0 and 2 take the odd colors and rows 1 and 3 the normal ones. isSelected and
        // hasFocus are ignored, so a clicked row keeps its colors.
        table.setDefaultRenderer(String.class, new DefaultTableCellRenderer() {
            public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
                setFont(localCFont);
                if (row == 0 || row == 2) {
                    setForeground(localOddFgColor);
                    setBackground(localBgOddColor);
                } else {
                    setForeground(localFgColor);
                    setBackground(localBgColor);
                }
                if (column == 0) {
                    setAlignmentX(LEFT_ALIGNMENT);
                }
                setText((String) value);
                return this;
            }
        });
    }
}
