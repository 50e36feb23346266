/*
 * Shows a property editor's tags in a combo box and writes each selected tag back to the editor as
 * text.
 */
package it.milevo.app.charting.application.configuration;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.PropertyEditor;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;

public class IWPropertySelector extends JComboBox implements ItemListener {
    PropertyEditor editor;

    public IWPropertySelector(PropertyEditor pe) {
        editor = pe;
        String[] tags = editor.getTags();
        for (int i=0; i<tags.length; i++) {
            addItem(tags[i]);
        }
        setBorder(BorderFactory.createEmptyBorder());
        // Index 0 is selected first, so a tag is still shown when the editor's text matches none
        // of the tags. The listener is added afterwards, so this setup never writes to the editor.
        setSelectedIndex(0);
        setSelectedItem(editor.getAsText());
        addItemListener(this);
    }

    public void itemStateChanged(ItemEvent evt) {
        String s = (String)getSelectedItem();
        editor.setAsText(s);
    }
}
