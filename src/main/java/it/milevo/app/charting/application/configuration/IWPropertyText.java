/*
 * Edits a property as free text and pushes the field's text into the property editor when the
 * field loses focus or Enter is released.
 */
package it.milevo.app.charting.application.configuration;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.beans.PropertyEditor;

import javax.swing.BorderFactory;
import javax.swing.JTextField;

public class IWPropertyText extends JTextField implements KeyListener, FocusListener {
    private PropertyEditor editor;


    public IWPropertyText(PropertyEditor pe) {
        super(pe.getAsText());
        this.setBorder(BorderFactory.createEmptyBorder());
        editor = pe;
        addKeyListener(this);
        addFocusListener(this);
    }

    /**
     * If the editor rejects the text with IllegalArgumentException, the exception is swallowed.
     * The editor keeps its previous value while the field still shows what was typed.
     */
    protected void updateEditor() {
        try{
            editor.setAsText(this.getText());
        } catch (IllegalArgumentException ex){
        }
    }

    public void focusGained(FocusEvent e) {}

    public void focusLost(FocusEvent e) {
        updateEditor();
    }

    public void keyReleased(KeyEvent e) {
        if (e.getKeyCode() == KeyEvent.VK_ENTER) {
            updateEditor();
        }
    }

    public void keyPressed(KeyEvent e) {}
    public void keyTyped(KeyEvent e) {}
}
