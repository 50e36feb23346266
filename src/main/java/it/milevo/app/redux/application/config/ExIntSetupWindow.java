/*
 * Builds an internal setup window that shows four boolean options of the application's shared
 * UserSetup as checkboxes and writes the user's choices back. The constructor builds the content
 * through createExternalIPanel, which creates the checkboxes pre-ticked from userSetup and stacks
 * them above the button row from createButtonPanel. OK runs submit and then closes, Apply runs
 * submit and keeps the window open, and Cancel closes without saving. submit copies every checkbox
 * state into the same userSetup object read at construction and hands it to
 * application.writeUserSetup. The static helpers supply the constructor's parameter types and
 * argument arrays.
 */
package it.milevo.app.redux.application.config;

import it.milevo.app.redux.application.Application;
import it.milevo.app.redux.application.InternalWindow;
import it.milevo.app.redux.application.bean.UserSetup;
import it.milevo.app.redux.application.bean.WindowInfo;
import it.milevo.app.redux.awt.GraphicUtil;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JLayeredPane;
import javax.swing.JPanel;
import javax.swing.border.LineBorder;

/**
 * <p>Description: raccoglie la configurazione dell'interfaccia esterna, dalla voce di menu setup</p>
 */
@SuppressWarnings("serial")
public class ExIntSetupWindow extends InternalWindow {

	/**
	 * Field initializers run after the superclass constructor returns, so they read application as
	 * set by then; userSetup is the object later modified and saved by submit.
	 */
	protected UserSetup userSetup = application.getUserSetup();
	/**
	 * bg1 is only an alias of bgColor, so both background names give the same color; fgColor stays
	 * null until the constructor assigns it.
	 */
	protected Color bgColor = application.getConfBackgroundColor(),
					bg1 = bgColor,
					fgColor;
	/**
	 * bold keeps the default font's name and size and changes only the style.
	 */
	protected Font df = application.getDefaultFont(),
					bold = new Font(df.getName(),Font.BOLD,df.getSize());
	protected JCheckBox passConfirmCheck, noExternalInterfaceCheck;
	protected JCheckBox ipCheck,accountCheck;


	public ExIntSetupWindow(Application appl) {
        super(appl, "exIntSetup", "",
                appl.getResourceString("setupLabel") + ": " +
                appl.getResourceString("externalLabel"), true, true, true, true);
        // Must run before createExternalIPanel, since every checkbox takes fgColor as its
        // foreground.
        fgColor = application.getConfForegroundColor();
        getContentPane().setLayout(new BorderLayout(0, 0));
        getContentPane().setBackground(bg1);
	    getContentPane().add("Center", createExternalIPanel());
	    // The palette layer keeps this window above frames on the default layer of the layered
	    // pane.
	    setLayer(JLayeredPane.PALETTE_LAYER);
	    // Sizes the window to the preferred sizes of the nested panels, so it must come after the
	    // content is added.
	    pack();
    }


    protected JPanel createExternalIPanel(){
	    // Each checkbox starts from the matching userSetup flag, so the window reflects the saved
	    // state when opened.
	    passConfirmCheck = new JCheckBox(application.getResourceString("ASK_PASSWORD"),userSetup.isPassConfirmCheck());
	    passConfirmCheck.setBackground(bgColor);
	    passConfirmCheck.setForeground(fgColor);
	    passConfirmCheck.setFont(bold);
	    noExternalInterfaceCheck = new JCheckBox(application.getResourceString("NOT_INITIALIZE_EXTERNAL_INTERFACE"),userSetup.isNoExternalInterfaceCheck());
	    noExternalInterfaceCheck.setBackground(bgColor);
	    noExternalInterfaceCheck.setForeground(fgColor);
	    noExternalInterfaceCheck.setFont(bold);
	    ipCheck=new JCheckBox(application.getResourceString("ACCESS_BY_LOCALHOST_ONLY_ALLOWED"),userSetup.isIpCheck());
	    ipCheck.setBackground(bgColor);
	    ipCheck.setForeground(fgColor);
	    ipCheck.setFont(bold);
	    accountCheck=new JCheckBox(application.getResourceString("ALLOW_DOSSIER_VIA_SOCKET"),userSetup.isAccountCheck());
	    accountCheck.setBackground(bgColor);
	    accountCheck.setForeground(fgColor);
	    accountCheck.setFont(bold);

	    JPanel southPanel = GraphicUtil.createPanelWithInsets(new Insets(0, 0, 0, 0));
	    southPanel.setBackground(bgColor);
	    southPanel.setLayout(new BorderLayout(0, 0));

	    JPanel panel = GraphicUtil.createPanelWithInsets(new Insets(3, 3, 3, 3));
	    panel.setBackground(bgColor);
	    panel.setBorder(BorderFactory.createCompoundBorder(
	    	      new LineBorder(application.getConfLine1Color(), 1),
	    	      new LineBorder(application.getConfLine2Color(), 1)));
	    // Four rows and one column give each checkbox a row of equal height, in the same order as
	    // added below.
	    panel.setLayout(new GridLayout(4,1));
	    panel.add(passConfirmCheck);
	    panel.add(noExternalInterfaceCheck);
	    panel.add(ipCheck);
	    panel.add(accountCheck);

	    JPanel panel3 = GraphicUtil.createPanelWithInsets(new Insets(0, 0, 0, 0));
	    panel3.setLayout(new BorderLayout(0, 0));
	    panel3.setBackground(bgColor);
	    panel3.add("North", panel);
	    panel3.add("South", southPanel);

	    // The empty label takes the Center slot, so the options stay at the top and the buttons at
	    // the bottom when the window grows.
	    JLabel empty = new JLabel("");
	    empty.setBackground(bgColor);
	    JPanel panel2 = GraphicUtil.createPanelWithInsets(new Insets(3, 5, 5, 5));
	    panel2.setLayout(new BorderLayout(0, 0));
	    panel2.setBackground(bg1);
	    panel2.add("North", panel3);
	    panel2.add("Center", empty);
	    panel2.add("South", createButtonPanel());

	    JPanel panel1 = GraphicUtil.createPanelWithInsets(new Insets(5, 5, 5, 5));
	    panel1.setBackground(bg1);
	    panel1.setLayout(new GridLayout(1, 1));
	    panel1.add(panel2);
	    return panel1;
    }

    public JPanel createButtonPanel(){

	    JButton btnOk = GraphicUtil.createGradientTextButton(df,
	                                                         application.
	            getResourceString("OK_BTN_LABEL"),
	            bg1);
	    // Button width grows with the configured font size; for example, a size of 12 gives 85 by
	    // 18 pixels.
	    btnOk.setPreferredSize(new Dimension(73 + application.getFontSize().intValue(), 18));
	    btnOk.addActionListener(new ActionListener() {
	        public void actionPerformed(ActionEvent e) {
	            // The wait cursor covers the save done in submit and is reset before the window
	            // may close.
	            setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
	            // submit always returns true, so OK always closes the window after saving.
	            boolean submit = submit();
	            setCursor(Cursor.getDefaultCursor());
	            if (submit)
	                close();
	        }
	    });

	    JButton btnCancel = GraphicUtil.createGradientTextButton(df,
	            application.
	            getResourceString("CANCEL_BTN_LABEL"),
	            bg1);
	    btnCancel.setPreferredSize(new Dimension(73 +
	            application.getFontSize().intValue(), 18));
	    btnCancel.addActionListener(new ActionListener() {
	        public void actionPerformed(ActionEvent e) {
	            close();
	        }
	    });

	    JButton btnApply = GraphicUtil.createGradientTextButton(df,
	            application.
	            getResourceString("APPLY_BTN_LABEL"),
	            bg1);
	    btnApply.setPreferredSize(new Dimension(73 +
	            application.getFontSize().intValue(), 18));
	    btnApply.addActionListener(new ActionListener() {
	        public void actionPerformed(ActionEvent e) {
	            // Saves without closing, so the user can keep editing.
	            submit();
	        }
	    });


	    JPanel panel = GraphicUtil.createPanelWithInsets(new Insets(5, 10, 0, 0));
	    panel.setBackground(bg1);
	    GridBagLayout gbl = new GridBagLayout();
	    GridBagConstraints gbc = new GridBagConstraints();
	    panel.setLayout(gbl);
	    // With weightx 0 the buttons keep their preferred widths and sit right-aligned, in columns
	    // 0 to 2 as OK, Apply, Cancel.
	    gbc.anchor = GridBagConstraints.EAST;
	    gbc.insets = new Insets(5, 5, 3, 5);
	    gbc.weightx = 0;
	    GraphicUtil.gblAdd(panel, btnOk, gbc, 0, 0, 1, 1);
	    GraphicUtil.gblAdd(panel, btnApply, gbc, 1, 0, 1, 1);
	    GraphicUtil.gblAdd(panel, btnCancel, gbc, 2, 0, 1, 1);

	    return panel;

    }


    public boolean submit() {
        boolean submit = true;
        // The setters take the checkbox states as they are, with no checks, and the whole object
        // is saved in a single writeUserSetup call.
        userSetup.setNoExternalInterfaceCheck(noExternalInterfaceCheck.isSelected());
        userSetup.setPassConfirmCheck(passConfirmCheck.isSelected());
        userSetup.setIpCheck(ipCheck.isSelected());
        userSetup.setAccountCheck(accountCheck.isSelected());
        application.writeUserSetup(userSetup);
        return submit;
    }

    public String getHelpName() {
        return null;
    }

    public void onClose() {

    }

    public void close() {
        try {
            // Any exception from setClosed is printed and swallowed, so a refused close leaves the
            // window open with no other notice.
            setClosed(true);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void reloadGraphics() {
    }


    public void setHighlighterEnabled(boolean flag, boolean mono) {

    }


    /**
     * One null element matches the single Application parameter declared by
     * getConstructorParamClasses.
     */
    public static Object[] getDefaultParameters(){
        return new Object[] {
               null
                   };
    }


    public static Class[] getConstructorParamClasses(){
        return new Class[] {Application.class};
    }

    /**
     * windowInfo is ignored; the window is rebuilt only from the application, since its state
     * comes from userSetup.
     */
    public static Object[] getSavedParameters(WindowInfo windowInfo, Application appl){
        return new Object[] {appl};
    }

}
