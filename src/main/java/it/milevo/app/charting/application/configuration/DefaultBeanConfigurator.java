/*
 * Builds a JTable editor over a PropertyBeanData model for one bean, with one column per
 * PropertyBeanData.columns entry, and wraps it in a transparent scroll pane. init must run before
 * flush, getComponent or setConfigErrorHandler, since those use the model and container it
 * creates. flush hands the edits to the bean through the model and returns the model's result.
 */
package it.milevo.app.charting.application.configuration;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

public class DefaultBeanConfigurator implements BeanConfigurator {

    private JTable propertyTable;

    private JComponent container;

    private PropertyBeanData beanData;

    public DefaultBeanConfigurator() {


    }

    public void init(Object bean, Color background) {

        beanData = new PropertyBeanData(bean);
        propertyTable = new JTable();

        //initialize table
        propertyTable.setAutoCreateColumnsFromModel(false);
        propertyTable.setModel(beanData);
        propertyTable.setOpaque(false);

        propertyTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        for ( int k = 0; k < PropertyBeanData.columns.length; k++ )
        {
            TableCellRenderer renderer;
            // Column 1 uses the model's own renderer; every other column gets a plain text
            // renderer with the alignment from its column definition.
            if (k == 1) {
                renderer = beanData.getCellRenderer();
            }
            else {
                DefaultTableCellRenderer textRenderer =
                new DefaultTableCellRenderer();
                textRenderer.setHorizontalAlignment(
                PropertyBeanData.columns[k].m_alignment);
                renderer = textRenderer;
                textRenderer.setOpaque(false);

            }
            TableCellEditor editor = null;
           // Both branches take the model's cell editor, so every column gets the same editor.
           if (k == 1)
            editor = beanData.getCellEditor();
           else
               editor = beanData.getCellEditor();

           // The column is bound to model index k, with the width from its column definition.
           TableColumn column = new TableColumn( k,
               PropertyBeanData.columns[k].m_width, renderer, editor);
               propertyTable.addColumn( column );
               propertyTable.setBackground(background);

        }
        propertyTable.setRowHeight(20);
        propertyTable.setFont(new Font("Dialog", Font.PLAIN, 11));
        JTableHeader header = propertyTable.getTableHeader();
        header.setUpdateTableInRealTime(false);
        header.setBackground(Color.decode("0x18416A"));
        header.setForeground(Color.white);
        header.setFont(propertyTable.getFont());
        header.setDefaultRenderer(new HeaderTableCellRenderer());
        propertyTable.getTableHeader().setReorderingAllowed(false);
        JScrollPane pane = new JScrollPane(propertyTable);
        pane.setBorder(BorderFactory.createEmptyBorder());
        pane.getViewport().setOpaque(false);

        container = pane;
        // Width 100 is only a preference. The height fits all rows plus the header and a 30 pixel
        // margin: 5 rows of 20 and a 20 pixel header give 150.
        container.setPreferredSize(new Dimension(100, propertyTable.getPreferredSize().height + header.getPreferredSize().height + 30));

    }

    public void load() {

    }

    public boolean flush() {
      return beanData.flushData();
    }

    public JComponent getComponent() {
        return container;
    }


    public void setConfigErrorHandler(ConfigErrorHandler errorHandler) {
        // Throws NullPointerException if called before init, because the model does not exist yet.
        this.beanData.setErrorHandler(errorHandler);
    }


   /**
    * Header renderer that copies the header's colors and font on each call, draws transparent,
    * centered and without border, and shows null as empty text.
    */
   public static class HeaderTableCellRenderer extends DefaultTableCellRenderer {
       public HeaderTableCellRenderer() {
           setHorizontalAlignment(SwingConstants.CENTER);
       }

       public Component getTableCellRendererComponent(JTable t, Object value, boolean arg2, boolean arg3, int arg4, int arg5) {
           if (t != null) {
               JTableHeader hdr = t.getTableHeader();
               if ( hdr != null ) {
                       setForeground(hdr.getForeground());
                       setBackground(hdr.getBackground());
                       setFont(hdr.getFont());
               }
           }
           setOpaque(false);
           setText((value == null) ? "" : value.toString());
           setBorder(BorderFactory.createEmptyBorder());


           return this;
       }
   }
}
