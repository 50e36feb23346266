/*
 * Turns a bean's editable properties into rows of a two-column table whose value cells are live
 * editor components. Introspection builds one row for each property that has a getter, a setter, a
 * usable PropertyEditor and a non-null value, and stores a copy of the value with the editor and
 * its component. wasModified copies an editor's current value into its row, flushData writes row
 * values back through the setters, and synchData reloads rows and editors from the bean. The
 * renderer and cell editor return each row's own component, so edits act on the PropertyEditor
 * instead of going through setValueAt.
 */
package it.milevo.app.charting.application.configuration;

import it.milevo.util.logging.LoggingService;

import java.awt.Component;
import java.beans.BeanInfo;
import java.beans.Beans;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyDescriptor;
import java.beans.PropertyEditor;
import java.beans.PropertyEditorManager;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;

import javax.swing.AbstractCellEditor;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

public class PropertyBeanData extends AbstractTableModel implements BeanChangedListener {
    Object bean;
    /**
     * Rows in table order. Each row holds the value being edited, which may differ from the bean
     * until flushData runs.
     */
    private java.util.List values;
    private ConfigErrorHandler errorHandler;

    public static final ColumnData columns[] = {
            new ColumnData( "Property", 100, JLabel.LEFT ),
            new ColumnData( "Value", 100, JLabel.RIGHT )
    };
    public static final int COL_PROPERTY = 0;
    public static final int COL_VALUE    = 1;

    /**
     * A second set of rows, built alongside values with the same contents at load time; flushData
     * looks it up by the same index.
     */
    private java.util.List syncValues;

    public PropertyBeanData(Object bean) {
        this.bean = bean;
        values = new ArrayList();
        syncValues = new ArrayList();
        loadBeanInfo();
    }

    public Object getBean() {
        return bean;
    }

    void loadBeanInfo() {
        PropertyDescriptor[] properties = null;
        try {
            BeanInfo bi = Introspector.getBeanInfo(bean.getClass());
            properties = bi.getPropertyDescriptors();
        }
        catch (IntrospectionException ex) {
            LoggingService.getDefaultLogger().logDebug(this,"PropertyBeanData: Couldn't introspect");
            return;
        }

        // One adaptor bound to this model is shared by every editor registered below.
        IWEditedAdaptor adaptor = new IWEditedAdaptor(this);

        properties = sortProperties(properties);

        for (int i = 0; i < properties.length; i++) {

            if (properties[i].isHidden() || properties[i].isExpert()) {
                continue;
            }

            String name = properties[i].getDisplayName();
            Class type = properties[i].getPropertyType();
            Method getter = properties[i].getReadMethod();
            Method setter = properties[i].getWriteMethod();

            // Read-only and write-only properties are skipped, because a row must both show the
            // current value and write it back.
            if (getter == null || setter == null) {
                continue;
            }

            Component view = null;
            Object value = null;
            PropertyEditor editor = null;
            try {
                Object args[] = new Object[0];
                value = getter.invoke(bean, args);
                // When the value is Cloneable the row keeps a clone, so the row and the bean do
                // not share one mutable object.
                value = tryToCopy( value );

                // An editor class named on the descriptor takes priority. The type-based lookup
                // runs only when that class is absent or cannot be instantiated.
                Class pec = properties[i].getPropertyEditorClass();
                if (pec != null) {
                    try {
                        editor = (PropertyEditor) pec.newInstance();
                    }
                    catch ( Exception ex ) {
                        ex.printStackTrace();
                    }
                }
                if (editor == null) {
                    editor = PropertyEditorManager.findEditor(type);
                }
                if (editor == null) {
                    String getterClass =  properties[i].getReadMethod().getDeclaringClass().getName();
                    // indexOf returning 0 means the declaring class name starts with "java.", so
                    // skips of platform properties are not logged. For example, a getter declared
                    // in java.awt.Component stays silent.
                    if (getterClass.indexOf("java.") != 0) {
                        LoggingService.getDefaultLogger().logDebug(this,"Warning: Can't find public property editor for property " + name + ".  Skipping.");
                    }
                    continue;
                }

                if (value == null) {
                    String getterClass =  properties[i].getReadMethod().getDeclaringClass().getName();
                    if (getterClass.indexOf("java.") != 0) {
                        LoggingService.getDefaultLogger().logDebug(this,"Warning: Property " + name + " has null initial value.  Skipping.");
                    }
                    continue;
                }

                // The value is set before the adaptor is attached, so this initial value is not
                // reported as a change.
                editor.setValue(value);
                editor.addPropertyChangeListener(adaptor);

                // A null view means no display form fits this editor, and the property gets no
                // row.
                view = getViewForEditor(editor, properties[i]);
                if (view == null) {
                    LoggingService.getDefaultLogger().logDebug(this,"Warning: Property " + name + " has non-displayabale editor.  Skipping.");
                    continue;
                }
            }
            catch (InvocationTargetException ex) {
                // The getter itself threw: its own exception is logged and printed, and the
                // property is skipped.
                LoggingService.getDefaultLogger().logDebug(this,"Skipping property " + name
                        + " ; exception on target: " + ex.getTargetException());
                ex.getTargetException().printStackTrace();
                continue;
            }
            catch (Exception ex) {
                LoggingService.getDefaultLogger().logDebug(this,"Skipping property " + name
                        + " ; exception: " + ex);
                ex.printStackTrace();
                continue;
            }
            // Two separate BeanData objects with identical contents go into values and syncValues.
            values.add(new BeanData(name, value, editor, view, properties[i]));
            syncValues.add(new BeanData(name, value, editor, view, properties[i]));
        }
    }

    /**
     * clone is looked up with getDeclaredMethod on the runtime class, so it is found only when
     * that class itself declares clone. Otherwise the exception is printed and the original
     * reference is returned. setAccessible lets a protected clone be called.
     */
    private Object tryToCopy( Object value ) {
        Object tmpVal = value;
        if (value instanceof Cloneable) {
            try {
                Method cloneMethod = value.getClass().getDeclaredMethod("clone");
                cloneMethod.setAccessible(true);
                tmpVal = cloneMethod.invoke(value);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return tmpVal;
    }

    public void setErrorHandler(ConfigErrorHandler errorHandler) {
        this.errorHandler = errorHandler;
    }

    /**
     * The checks run in order and the first match wins: a Boolean value gets a check box, a
     * paintable editor with a custom editor gets a canvas, tags give a combo box, text gives a
     * text field, and any other non-null value gives a nested button. For example, an editor with
     * both tags and text yields a combo box. null means no check matched.
     */
    private Component getViewForEditor(PropertyEditor editor, PropertyDescriptor propDesc) {
        Component view = null;

        if (editor.getValue() instanceof Boolean){
            return  new IWPropertyCheckBox(editor);
        }
        if ( editor.isPaintable() && editor.supportsCustomEditor()){
            view = new IWPropertyCanvas(editor);
        } else if ( editor.getTags() != null ) {
            view = new IWPropertySelector(editor);
        }else if ( editor.getAsText() != null ) {
            view = new IWPropertyText(editor);
        } else if ( editor.getValue() != null ) {
            view = new IWPropertyNested(editor.getValue(), editor, propDesc.getDisplayName());
            // The nested button gets its own adaptor on the editor, next to the model's.
            IWEditedAdaptor adaptor = new IWEditedAdaptor((IWPropertyNested)view);
            editor.addPropertyChangeListener(adaptor);
        }
        return view;
    }

    private PropertyDescriptor[] sortProperties(PropertyDescriptor[] properties) {
        // Insertion sort by short description: each descriptor goes before the first listed one it
        // compares less than or equal to, or at the end. A null or empty description goes to the
        // front. For example, inputs "b", "a", "" give "", "a", "b", and equal descriptions end up
        // in reverse input order.
        java.util.List sortedList = new ArrayList(properties.length);
        for (int ii = 0; ii < properties.length; ii++) {
            int index = -1;
            for (int jj = 0; jj < sortedList.size(); jj++) {
                PropertyDescriptor desc = (PropertyDescriptor) sortedList.get(jj);
                String shortDescription = properties[ii].getShortDescription();
                if (shortDescription == null ||
                        shortDescription.equals("") ||
                        shortDescription.compareTo(desc.getShortDescription()) <= 0) {
                    index = jj;
                    break;
                }
            }
            if (index >= 0) {
                sortedList.add(index, properties[ii]);
            }
            else {
                sortedList.add(properties[ii]);
            }
        }

        return (PropertyDescriptor[])
                ((PropertyDescriptor[]) sortedList.toArray(new PropertyDescriptor[0]));
    }


    public int getRowCount() {
        return values == null ? 0 : values.size();
    }

    public int getColumnCount() {
        return columns.length;
    }

    public String getColumnName(int column) {
        return columns[column].m_title;
    }

    public Object getValueAt(int rowIndex, int columnIndex) {
        if (values == null || rowIndex < 0 || rowIndex >= getRowCount())
            return "";
        BeanData row = (BeanData)values.get(rowIndex);
        switch (columnIndex) {
            case COL_PROPERTY:
                return row.getProperty();
            case COL_VALUE:
                // The raw value object is returned; the renderer ignores it and shows the row's
                // component instead.
                return row.getValue();
        }
        return "";
    }

    public boolean isCellEditable(int rowIndex, int columnIndex) {
        return columnIndex == COL_VALUE;
    }

    /**
     * Rows are matched by editor identity, and the editor's current value replaces the row's
     * value; the bean itself is not written here. When the bean is a Component, it is repainted.
     */
    public void wasModified(PropertyChangeEvent evt) {
        if (evt.getSource() instanceof PropertyEditor) {
            PropertyEditor editor = (PropertyEditor)evt.getSource();
            for (int i=0; i<values.size(); i++) {
                BeanData tmpBeanData = (BeanData)values.get(i);
                if (tmpBeanData.getEditor() == editor) {
                    Object value = editor.getValue();
                    tmpBeanData.setValue(value);
                }
            }
        }

        if ( Beans.isInstanceOf(bean,Component.class))
           ((Component) Beans.getInstanceOf(bean,Component.class)).repaint();
    }

    /**
     * Reloads each row from its getter, copied as at load time. A getter that throws leaves the
     * row and its editor holding null. The editor value is then reset and the row's component
     * repainted.
     */
    private void synchData(){
        for (int i=0; i<values.size(); i++) {
            BeanData tmpBeanData = (BeanData)values.get(i);
            Object o;
            try{
                Method getter = tmpBeanData.getDescriptor().getReadMethod();
                Object args[] = new Object[0];
                o = getter.invoke(bean, args);
                o = tryToCopy( o );
            }catch (Exception ex){
                o = null;
            }
            tmpBeanData.setValue(o);
            if (tmpBeanData.getEditor()!=null) {
                tmpBeanData.getEditor().setValue(o);
                if (tmpBeanData.getView()!=null){
                    tmpBeanData.getView().repaint();
                }
            }
        }
    }

    public BeanTableCellRenderer getCellRenderer(){
        return new BeanTableCellRenderer();
    }

    public BeanTableCellEditor getCellEditor(){
        return new BeanTableCellEditor();
    }

    /**
     * Writes rows to the bean through their setters. A setter that throws
     * (InvocationTargetException) goes to the error handler, whose answer becomes the result; with
     * no handler, or for other exceptions, success is left as it was. synchData always runs last,
     * so the rows then show what the bean actually holds.
     */
    public boolean flushData(){
        boolean success = true;
        for (int i=0; i<values.size(); i++) {
            BeanData tmpBeanData = (BeanData)values.get(i);
            if ( tmpBeanData.equals( syncValues.get(i) ) )
                continue;
            PropertyDescriptor property = tmpBeanData.getDescriptor();
            Method setter = property.getWriteMethod();
            try {
                Object args[] = {tmpBeanData.getValue()};
                setter.invoke(bean, args);
            }
            catch (InvocationTargetException ex) {
               if(errorHandler != null) {
                   success = errorHandler.handleError(ex, property);
               }
            }
            catch (Exception ex) {
            }
        }
        synchData();
        return success;
    }

    /**
     * Refreshes row values from the getters without copying them and without touching editors or
     * components. A null getter result keeps the old value, and failures are only logged.
     */
    public void loadData(){
        for (int i=0; i<values.size(); i++) {
            BeanData beanData = (BeanData)values.get(i);
            try {
                Object args[] = new Object[0];
                Object value = beanData.getDescriptor().getReadMethod().invoke(bean, args);
                if (value != null){
                    beanData.setValue(value);
                }
            }catch (Exception ex){
                LoggingService.getDefaultLogger().logDebug(this,"Skipping property " + beanData.getProperty() + " ; exception: " + ex);
                ex.printStackTrace();
            }
        }
    }

    class BeanTableCellRenderer implements TableCellRenderer {
        /**
         * The value argument is not used. Column 1 returns the row's own component, the same
         * instance the cell editor hands out, so rendering and editing share one component; column
         * 0 gets a new blank label.
         */
        public Component getTableCellRendererComponent( JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column ) {
            Component comp = null;
            if (column == 0) {
                comp = new JLabel();
            } else {
                BeanData data = (BeanData) values.get(row);
                comp = data.getView();
            }
            if (hasFocus) {
                // When the cell has focus, the component is asked for focus so that keyboard input
                // reaches it.
                comp.requestFocus();
            }
            return comp;
        }
    }

    class BeanTableCellEditor extends AbstractCellEditor implements TableCellEditor {
        /**
         * Returns null because edits travel through each row's PropertyEditor.
         * AbstractTableModel's setValueAt does nothing, so this null is discarded when editing
         * stops.
         */
        public Object getCellEditorValue() {
            return null;
        }

        public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
            if (column == 0) {
                return new JLabel();
            } else {
                BeanData data = (BeanData) values.get(row);
                return data.getView();
            }
        }
    }

    /**
     * One table row: the display name, the value being edited, its PropertyEditor, the component
     * shown for it, and the descriptor whose getter and setter load and flush it.
     */
    class BeanData {
        private String property;
        private Object value;
        private PropertyEditor editor;
        private Component view;
        private PropertyDescriptor descriptor;

        public BeanData(String property, Object value, PropertyEditor editor, Component view, PropertyDescriptor descriptor) {
            this.property = property;
            this.editor = editor;
            this.view = view;
            this.descriptor = descriptor;
            this.value  = value;
        }

        public String getProperty() {
            return property;
        }

        public void setProperty(String property) {
            this.property = property;
        }

        public Object getValue() {
            return value;
        }

        public void setValue(Object value) {
            this.value = value;
        }

        public PropertyEditor getEditor() {
            return editor;
        }

        public void setEditor(PropertyEditor editor) {
            this.editor = editor;
        }

        public Component getView() {
            return view;
        }

        public void setView(Component view) {
            this.view = view;
        }

        public PropertyDescriptor getDescriptor() {
            return descriptor;
        }

        public void setDescriptor(PropertyDescriptor descriptor) {
            this.descriptor = descriptor;
        }
    }
}
