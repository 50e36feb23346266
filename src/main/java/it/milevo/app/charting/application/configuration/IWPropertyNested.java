/*
 * Shows a nested bean property as a small "..." button. Pressing it opens a modal configuration
 * dialog for the held object, and wasModified replaces that object with the editor's current
 * value.
 */
package it.milevo.app.charting.application.configuration;

import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyEditor;

import javax.swing.JButton;
import javax.swing.JOptionPane;

public class IWPropertyNested extends JButton implements ActionListener, BeanChangedListener {
    private static final String text = "...";
    private static final Font font = new Font("DialogInput", Font.PLAIN, 12);
    private Object bean;
    private String desc;
    private PropertyEditor editor;

    public IWPropertyNested(Object bean, PropertyEditor editor, String desc) {
        this.editor = editor;
        this.bean = bean;
        this.desc = desc;
        setText(text);
        setFont(font);
        addActionListener(this);
    }

    public void actionPerformed(ActionEvent e) {
        Frame comp = JOptionPane.getFrameForComponent(getParent());
        // The dialog gets a null background (a default grey when a frame is found), no Apply
        // button and a fixed size. Its returned confirmation is discarded.
        PropertyBeanContainer.showContainter(comp, getParent(), bean, desc, null, false , false);
    }

    public void wasModified(PropertyChangeEvent evt) {
        bean = editor.getValue();
    }
}
