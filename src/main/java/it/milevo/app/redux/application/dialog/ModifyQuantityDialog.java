/*
 * Asks the user for a decimal quantity multiplier in a modal dialog and returns it through
 * getNumber. The text field starts at "1" and is wrapped in a SpinNumberField next to an OK
 * button. Pressing Enter in the field and clicking OK both run the same InviaAction, which checks
 * the field and hides the dialog only when the check passes. When the check fails it shows a
 * warning instead and leaves the dialog open so the user can correct the value.
 */
package it.milevo.app.redux.application.dialog;

import it.milevo.app.redux.application.Application;
import it.milevo.app.redux.application.sharedobject.ApplicationException;
import it.milevo.app.redux.awt.GraphicUtil;
import it.milevo.app.redux.awt.RoundNumberField;
import it.milevo.app.redux.awt.SpinNumberField;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 *
 * Dialog che permette la modifica della quantita'
 *
 **/
public class ModifyQuantityDialog extends JDialog {
    protected Application application;
    protected RoundNumberField moltiplField;
    protected JButton okButt;
    protected SpinNumberField snfMolt;
    protected JLabel label;
    protected JPanel panel;
    protected ActionListener invia;
    private Color bgColor;
    private Color fgColor;

    public ModifyQuantityDialog( Application appl, Frame source) {
        super(source, appl.getResourceString("MODIFICA_QTA"), true );
        application = appl;
        bgColor = appl.getConfBackgroundColor();
        fgColor = appl.getConfForegroundColor();
        setResizable(false);
        setBackground(bgColor);
        // setting actions when close
        setDefaultCloseOperation ( JDialog.DISPOSE_ON_CLOSE );
        // Shared by the text field and the OK button, so both routes go through the same check.
        invia = new InviaAction();
        //ettichetta moltiplicatore
        label = new JLabel(application.getResourceString("MOLTIPLICA_LABEL"));
        label.setBackground(bgColor);
        label.setForeground(fgColor);
        label.setOpaque(true);
        //campo di testo moltiplicatore
        moltiplField = new RoundNumberField(application.getDecimal4digitFormat(), 9, "0123456789,.", bgColor, false);
        moltiplField.setPreferredSize(new Dimension(moltiplField.getPreferredSize().width, 17));
        moltiplField.setName(application.getResourceString("MOLTIPLICA_LABEL"));
        moltiplField.setAllowEmpty(true);
        moltiplField.setMinimumNumber(new Integer(0));
        moltiplField.setAllowMinimumNumber(false);
        // Starting at "1" means a plain confirm returns a multiplier of one.
        moltiplField.setText("1");
        //campo di testo e bottoni di modifica moltiplicatore
        snfMolt = new SpinNumberField(moltiplField, new Double(0.5), Color.lightGray, 4, bgColor);
        // Enter in the field confirms like the OK button.
        moltiplField.addActionListener(invia);
        //bottone di conferma moltiplicatore
        okButt = GraphicUtil.createGradientTextButton(application.getDefaultFont(),
                                                      application.getResourceString("OK_BTN_LABEL"),
                                                      bgColor);
        okButt.setPreferredSize(new Dimension(20, 17));
        okButt.addActionListener(invia);
        //pannello che raccogle tutto
        panel = new JPanel();
        panel.setBackground(bgColor);
        GridBagLayout gbl = new GridBagLayout();
        GridBagConstraints gbc = new GridBagConstraints();
        panel.setLayout(gbl);
        //posizione label
        gbc.weightx = 0;
        gbc.anchor = GridBagConstraints.WEST;
        gbc.insets = new Insets(3, 1, 3, 2);
        GraphicUtil.gblAdd(panel, label, gbc, 1, 0, 1, 1);
        //asse moltiplicatore
        GraphicUtil.gblAdd(panel,
                           snfMolt,
                           gbc,
                           2,
                           0,
                           1,
                           1);
        //bottone di conferma
        gbc.insets = new Insets (3, 5, 3, 2 );
        GraphicUtil.gblAdd(panel,
                           okButt,
                           gbc,
                           3,
                           0,
                           1,
                           1);

        // The dialog content pane uses BorderLayout, so the single row of controls sits at the
        // top.
        add("North", panel);
    }

    /**
     * Read after the modal dialog returns. Closing by the window frame disposes the dialog without
     * running the check, so the value may not have been checked.
     */
    public Number getNumber() {
        return moltiplField.getNumber();
    }

    /**
     * Runs the field's check and hides the dialog only when it passes, which releases the caller
     * blocked in setVisible(true).
     */
    class InviaAction
        implements ActionListener {
        public void actionPerformed(ActionEvent e) {
            try {
                //controllo il formato e nasconde la finestra
                moltiplField.check();
                setVisible(false);
            } catch (ApplicationException ex) {
                String text = null;
                // These three codes give one shared format warning, built with the first error
                // parameter; code 666909 has its own warning; any other code goes to the
                // application's general exception handler. In every failure case the dialog stays
                // visible.
                if ((ex.getErrorCode() == 666908L) ||
                    (ex.getErrorCode() == 666907L) ||
                    (ex.getErrorCode() == 666903L)) {
                    text = application.getResourceStringParameter("BAD_FORMAT_WARNING", ex.getErrorParameters()[0]);
                    application.showMessageDialog(text);
                } else if (ex.getErrorCode() == 666909L) {
                    text = application.getResourceString("PRC2_WARNING");
                    application.showMessageDialog(text);
                } else
                    application.handleException(ex);
            }
        }
    }
}
