/*
 * Check box bound to a Boolean PropertyEditor, pushing each state change back to the editor.
 */
package it.milevo.app.charting.application.configuration;

import java.beans.PropertyEditor;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class IWPropertyCheckBox extends JCheckBox implements ChangeListener { 

    PropertyEditor editor;
    
        
    public IWPropertyCheckBox(PropertyEditor pe) {        
        this.editor = pe;
        setOpaque(false);
        Boolean value = (Boolean) pe.getValue();
        setBorder(BorderFactory.createEmptyBorder());
        // A null editor value fails on unboxing here. The listener is added only afterwards, so
        // the initial selection is not written back.
        setSelected(value);        
        addChangeListener(this);
    }   
    
    public void stateChanged(ChangeEvent e) {        
        editor.setValue(new Boolean(isSelected()));
    }
 
 
}
