/*
 * Builds the same news preview as the pane version, but for a standalone settings window built
 * from an Application, which it also gives a title. The constructor sizes the four columns from
 * the table's preferred width after the parent constructor returns. createPrewievTable builds a
 * read-only four-row sample with a gradient header and no horizontal grid lines. Two static
 * methods describe the constructor's parameter types and default arguments, position by position.
 */
package it.milevo.app.redux.application.config;

import it.milevo.app.redux.application.Application;
import it.milevo.app.redux.application.bean.TableGraphics;
import it.milevo.app.redux.awt.GraphicUtil;
import it.milevo.app.redux.table.HeaderGradientTableCellRender;

import java.awt.Component;
import java.awt.Dimension;

import javax.swing.BorderFactory;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableModel;

public class FontsColorsNewsChooserWindow extends FontsColorsChooserWindow {

    public FontsColorsNewsChooserWindow(Application application, TableGraphics tg, String tgName, String windowName) {
        super(application, tg, windowName, null, tgName);
        //Set the customized preferred width for the column
        Dimension dim = table.getPreferredSize();
        // Uses the same 30 + 70 + 30 split as the pane version, so the title column gets the
        // preferred width minus 130, e.g. 400 gives 270.
        table.getColumnModel().getColumn(0).setPreferredWidth(30);
        table.getColumnModel().getColumn(1).setPreferredWidth(70);
        table.getColumnModel().getColumn(2).setPreferredWidth(30);
        table.getColumnModel().getColumn(3).setPreferredWidth(dim.width - 130);

        // The title puts a fixed "News - " in front of the localized font-and-color label.
        setTitle("News - " + application.getResourceString("FONT_AND_COLOR_LABEL"));
    }


    protected void createPrewievTable() {
        // Every cell is a String, matching getColumnClass and the cast in the renderer.
        Object[][] data = new String[][]{
                {" --", " 29/11 11:31 ", "DJ", " *DJ Swiss Nov KOF Indicator At 1.73"},
                {" --", " 29/11 11:21 ", "DJ", " *DJ ECB's Stark: Econ More Robust Than In Previous Upswings"},
                {" --", " 29/11 11:20 ", "DJ", " *DJ ECB's Stark: Euro-Zone Liquidity Still Considerable"},
                {" --", " 29/11 11:19 ", "DJ", " *DJ ECB's Stark: Euro Level Is One Of Many Policy Factors"}};
        final String[] names = new String[]{application.getResourceString("DC_filename"),
                application.getResourceString("DATE_TIME_LABEL"),
                application.getResourceString("DC_providerCod"),
                application.getResourceString("TITLE_LABEL")};

        // The model is read-only: no cell is editable and setValueAt discards the value.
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
        // Grid lines take the initial header background, and only vertical ones are drawn.
        table.setGridColor(initHBgColor);
        table.setShowHorizontalLines(false);
        // The header gradient runs from the window background to localMiddleHBgColor. The header
        // border's top and sides use a lighter shade of the background.
        table.getTableHeader().setDefaultRenderer(new HeaderGradientTableCellRender(0, background, localMiddleHBgColor));
        table.getTableHeader().setBackground(initHBgColor);
        table.getTableHeader().setForeground(initHFgColor);
        table.getTableHeader().setFont(initHFont);
        table.getTableHeader().setBorder(BorderFactory.createMatteBorder(1, 1, 0, 1, GraphicUtil.getLightColor(background, 60)));
        table.setBorder(BorderFactory.createLineBorder(application.getConfLine2Color()));

        table.setDefaultRenderer(String.class, new DefaultTableCellRenderer() {
            public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
                setFont(localCFont);
                // Unlike the pane version, striping follows parity: rows 1 and 3 take the odd
                // colors, rows 0 and 2 the normal ones. Colors are read at paint time, so changed
                // local values show on the next repaint.
                if (row % 2 == 1) {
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

    /**
     * Holds four nulls, one per constructor parameter, in the same order as
     * getConstructorParamClasses.
     */
    public static Object[] getDefaultParameters() {
        return new Object[]{null, null, null, null};
    }

    /**
     * The types are listed in constructor order, so a change to the constructor's signature means
     * updating both this array and getDefaultParameters.
     */
    public static Class[] getConstructorParamClasses() {
        return new Class[]{Application.class, TableGraphics.class, String.class, String.class};
    }
}
