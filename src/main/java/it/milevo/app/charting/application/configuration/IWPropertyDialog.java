/*
 * Shows a property editor's own component in a modal dialog with a single OK button, placed at the
 * given screen position.
 */
package it.milevo.app.charting.application.configuration;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyEditor;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.WindowConstants;

/**
 * Modal dialog showing the custom editor of a property at (x, y); the editor reports each change
 * itself, OK closes the dialog.
 */
public class IWPropertyDialog extends JDialog implements ActionListener {

    public IWPropertyDialog(Frame frame, PropertyEditor editor, int x, int y) {
        // The dialog is modal, so the setVisible call at the end blocks and the constructor
        // returns only once the dialog is closed.
        super(frame, true);
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(editor.getCustomEditor(), BorderLayout.CENTER);
        JPanel btnPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
        JButton btnOk = new JButton("OK");
        btnOk.addActionListener(this);
        btnPanel.add(btnOk);
        getContentPane().add(btnPanel, BorderLayout.SOUTH);
        // The dialog is sized to the editor's component before it is placed at (x, y) and shown.
        pack();
        setLocation(x, y);
        setVisible(true);
    }

    public void actionPerformed(ActionEvent e) {
        // OK applies nothing itself, because the editor has already stored each change as it was
        // made.
        dispose();
    }
}
