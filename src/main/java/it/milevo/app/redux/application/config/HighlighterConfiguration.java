/*
 * Shows an internal window where the user turns the value highlighter on or off, chooses a
 * two-color or one-color scheme, and picks each color through a modal color chooser. The
 * constructor copies colors, font and user setup from the Application and then builds the form
 * with createMainPanel, which calls createButtonPanel. The form's state lives in the radio buttons
 * and in the background colors of the three swatch labels. confirm reads that state back into the
 * UserSetup, has the application write it and passes the new status to the application. The color
 * buttons go through ActionColorListener to showColorChooser, which opens only while Enable is
 * selected.
 */
package it.milevo.app.redux.application.config;

import it.milevo.app.redux.application.Application;
import it.milevo.app.redux.application.bean.UserSetup;
import it.milevo.app.redux.awt.GraphicUtil;
import it.milevo.app.redux.awt.RoundInternalFrameBorder;
import it.milevo.app.redux.awt.ui.QtInternalFrameUI;
import it.milevo.app.redux.awt.ui.RoundBigLabelUI;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JDialog;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.SwingConstants;
import javax.swing.border.LineBorder;
import javax.swing.colorchooser.AbstractColorChooserPanel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.InternalFrameAdapter;
import javax.swing.event.InternalFrameEvent;
import javax.swing.plaf.InternalFrameUI;

/**
 * This window allows the user to manage the configuration of the highlighter.
 */
public class HighlighterConfiguration extends JInternalFrame {

    /**
     * Supplies colors, fonts, images, resource strings, the user setup and the windows manager to
     * every part of this window.
     */
    protected Application application;
    protected JRadioButton enableRB;
    protected JRadioButton disableRB;
    protected JRadioButton redGreenRB;
    protected JRadioButton yellowRB;
    /**
     * Initial states passed in by the caller; highlighterON decides which of Enable/Disable starts
     * selected, while the final scheme radio is decided by the user setup in createMainPanel.
     */
    protected boolean highlighterON, monocromatic;
    /**
     * bg1 and darkWhite are both set to the configured background in the constructor, so all three
     * colors start equal.
     */
    protected Color bg, bg1, fg;
    protected Font df;
    /**
     * The three swatch labels act as the model for the colors: their background is what the
     * chooser edits and what confirm saves.
     */
    protected JLabel bicolorIncreaseLbl;
    protected JLabel bicolorDecreaseLbl;
    protected JLabel monocolorLbl;
    protected JButton btnColor, btnColor1, btnColor2;
    protected UserSetup userSetup;
    /**
     * Passed to each RoundBigLabelUI of the swatch labels.
     */
    protected Color darkWhite;

    /**
     * Every field read by createMainPanel (bg, bg1, fg, df, darkWhite, userSetup) must be assigned
     * before the call that builds the content pane further down.
     */
    public HighlighterConfiguration(Application appl, boolean hglON, boolean mono) {
        this.application = appl;
        this.highlighterON = hglON;
        this.monocromatic = mono;
        this.bg = application.getConfBackgroundColor();
        this.bg1 = this.bg;
        this.darkWhite = this.bg;
        this.fg = application.getConfForegroundColor();
        this.df = application.getDefaultFont();
        
        setClosable(true);
        setIconifiable(true);
        setMaximizable(true);
        setResizable(true);
        
        setFrameIcon(application.getImage("smallicon"));
        setName("Highlighter");
        setTitle(appl.getResourceString("highlighterLbl"));
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        
        // Must be set before createMainPanel runs, since the form reads the saved scheme and
        // colors from it.
        userSetup = application.getUserSetup();
        
        // Keeps the application's list of iconified windows in step: iconifying registers and
        // hides the frame, deiconifying unregisters and shows it, and closing while iconified
        // unregisters it before handing the frame to the windows manager.
        addInternalFrameListener(new InternalFrameAdapter() {
	    public void internalFrameClosed(InternalFrameEvent e) {
                if (isIcon)
                    application.removeIconifiedWindow(HighlighterConfiguration.this);
                close();
	    }
            
            public void internalFrameIconified(InternalFrameEvent e) {
                application.addIconifiedWindow(HighlighterConfiguration.this);
                hide();
                
            }
	    public void internalFrameDeiconified(InternalFrameEvent e) {
                application.removeIconifiedWindow(HighlighterConfiguration.this);
                show();
            }
	});
        
        getContentPane().add(createMainPanel());
        getContentPane().setBackground(bg1);
        // The frame background gets alpha 0, so what shows is the content pane painted with bg1
        // and the rounded white border.
        setBorder(new RoundInternalFrameBorder(java.awt.Color.white, 1));
        setBackground(new Color(0.0f, 0.0f, 0.0f, 0.0f));
        pack();
    }
    
    /**
     * Any UI other than a QtInternalFrameUI, for instance one installed by a look-and-feel update,
     * is replaced by a new QtInternalFrameUI bound to this frame.
     */
    public void setUI(InternalFrameUI ui) {
        if (ui instanceof QtInternalFrameUI) {
            super.setUI (ui);
        }
        else {
            super.setUI (new QtInternalFrameUI(this));
        }
    }
    
    /**
     * Create and return the main panel of the window
     */
    protected JPanel createMainPanel() {
        // Same family and size as the default font, only bold.
        Font bold = new Font(df.getFontName(), Font.BOLD, df.getSize());
        // "Enable" option
        enableRB = new JRadioButton(application.getResourceString("ENABLE_HLIGHT_LABEL"));
        enableRB.setSelected(highlighterON);
        enableRB.setFont(bold);
        enableRB.setBackground(bg);
        enableRB.setForeground(fg);
        // "Disable" option
        disableRB = new JRadioButton(application.getResourceString("DISABLE_HLIGHT_LABEL"));
        disableRB.setFont(bold);
        disableRB.setBackground(bg);
        disableRB.setForeground(fg);
        // The selection is set before the listener below is added; otherwise the listener would
        // fire while redGreenRB and yellowRB are still null.
        disableRB.setSelected(!highlighterON);
        // One listener on Disable is enough because the group makes Enable and Disable exclusive:
        // Disable losing the selection (Enable picked) enables both scheme radios, and Disable
        // gaining it disables them.
        disableRB.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent e) {
        	JRadioButton rb = (JRadioButton)e.getItem();
                if (rb.isEnabled()) {
                    boolean flag = (e.getStateChange() == ItemEvent.DESELECTED);
                    redGreenRB.setEnabled(flag);
                    yellowRB.setEnabled(flag);
                }
            }
        });
        // group the 2 types of highlighter
        ButtonGroup group = new ButtonGroup();
        group.add(enableRB);
        group.add(disableRB);
        // bi-color option
        redGreenRB = new JRadioButton(application.getResourceString("TWO_COLOR_LBL") + ":");
        redGreenRB.setSelected(!monocromatic);
        redGreenRB.setBackground(bg);
        redGreenRB.setFont(bold);
        redGreenRB.setForeground(fg);
        // mono-color option
        yellowRB = new JRadioButton(application.getResourceString("MONO_COLOR_LBL") + ":");
        yellowRB.setSelected(monocromatic);
        yellowRB.setBackground(bg);
        yellowRB.setForeground(fg);
        yellowRB.setFont(bold);
        // the 2 options depend on the selection of "enable/disable"
        redGreenRB.setEnabled(enableRB.isSelected());
        yellowRB.setEnabled(enableRB.isSelected());
        redGreenRB.setHorizontalAlignment(SwingConstants.LEFT);
        yellowRB.setHorizontalAlignment(SwingConstants.LEFT);
        // the checked option depends on user setup ...
        if (userSetup.isMonocromaticHighlighter()) {
            yellowRB.setSelected(true);
        }
        else {
            redGreenRB.setSelected(true);
        }
        // headers of the color columns
        JLabel decreaseValues = new JLabel(application.getResourceString("DECREASE_VALUES"));
        JLabel increaseValues = new JLabel(application.getResourceString("INCREASE_VALUES"));
        decreaseValues.setFont(bold);
        increaseValues.setFont(bold);
        decreaseValues.setForeground(fg);
        increaseValues.setForeground(fg);
        // bi-color label - increase values
        bicolorIncreaseLbl = new JLabel();
        bicolorIncreaseLbl.setOpaque(true);
        RoundBigLabelUI bicolorIncreaseUi = new RoundBigLabelUI(darkWhite);
        bicolorIncreaseLbl.setUI(bicolorIncreaseUi);
        bicolorIncreaseLbl.setFont(df);
        // Both the size and the preferred size are set to 30x25; layout managers use the preferred
        // size.
        bicolorIncreaseLbl.setSize(new Dimension(30, 25));
        bicolorIncreaseLbl.setPreferredSize(new Dimension(30, 25));
        
        // bi-color label - decrease values
        bicolorDecreaseLbl = new JLabel();
        bicolorDecreaseLbl.setOpaque(true);
        RoundBigLabelUI bicolorDecreaseUi = new RoundBigLabelUI(darkWhite);
        bicolorDecreaseLbl.setUI(bicolorDecreaseUi);
        bicolorDecreaseLbl.setFont(df);
        bicolorDecreaseLbl.setSize(new Dimension(30, 25));
        bicolorDecreaseLbl.setPreferredSize(new Dimension(30, 25));
        
        // mono-color label
        monocolorLbl = new JLabel();
        monocolorLbl.setOpaque(true);
        RoundBigLabelUI monocolorUi = new RoundBigLabelUI(darkWhite);
        monocolorLbl.setUI(monocolorUi);
        monocolorLbl.setFont(df);
        monocolorLbl.setSize(new Dimension(30, 25));
        monocolorLbl.setPreferredSize(new Dimension(30, 25));
        
        // Saved colors are ints; new Color(int) uses only the low 24 RGB bits, so the swatches
        // always start opaque.
        bicolorIncreaseLbl.setBackground(new java.awt.Color(userSetup.getBiColor1()));
        bicolorDecreaseLbl.setBackground(new java.awt.Color(userSetup.getBiColor2()));
        monocolorLbl.setBackground(new java.awt.Color(userSetup.getMonoColor()));
        
        // buttons to modify colors (popping up a color chooser)
        ImageIcon image = application.getImage("coloriOff");
        btnColor = new JButton(image);
        btnColor.setMargin(new Insets(0, 0, 0, 0));
        btnColor.setBorder(BorderFactory.createEmptyBorder());
        btnColor.setBackground(bg);
        // Each button binds a swatch to the scheme radio that is selected when the user presses OK
        // in the chooser: both two-color swatches bind to redGreenRB, the single-color swatch to
        // yellowRB.
        btnColor.addActionListener(new ActionColorListener(bicolorIncreaseLbl, redGreenRB));
        btnColor1 = new JButton(image);
        btnColor1.setMargin(new Insets(0, 0, 0, 0));
        btnColor1.setBorder(BorderFactory.createEmptyBorder());
        btnColor1.setBackground(bg);
        btnColor1.addActionListener(new ActionColorListener(bicolorDecreaseLbl, redGreenRB));
        btnColor2 = new JButton(image);
        btnColor2.setMargin(new Insets(0, 0, 0, 0));
        btnColor2.setBorder(BorderFactory.createEmptyBorder());
        btnColor2.setBackground(bg);
        btnColor2.addActionListener(new ActionColorListener(monocolorLbl, yellowRB));
        // let the form reflect the user setup ...
        if (disableRB.isSelected()) {
            redGreenRB.setEnabled(false);
            yellowRB.setEnabled(false);
        }
        JPanel smallColorPanel = GraphicUtil.createPanelWithInsets();
        smallColorPanel.add(bicolorIncreaseLbl);
        smallColorPanel.add(btnColor);
        
        JPanel smallColorPanel1 = GraphicUtil.createPanelWithInsets();
        smallColorPanel1.add(bicolorDecreaseLbl);
        smallColorPanel1.add(btnColor1);
        
        JPanel smallColorPanel2 = GraphicUtil.createPanelWithInsets();
        smallColorPanel2.add(monocolorLbl);
        smallColorPanel2.add(btnColor2);
        
        smallColorPanel.setBackground(bg);
        smallColorPanel1.setBackground(bg);
        smallColorPanel2.setBackground(bg);
        
        // group highlighter type
        ButtonGroup group2 = new ButtonGroup();
        group2.add(redGreenRB);
        group2.add(yellowRB);
        
        // create "enable/disable" area
        JPanel upPanel = GraphicUtil.createPanelWithInsets(new Insets(5, 5, 0, 5));
        upPanel.setLayout(new java.awt.BorderLayout(3, 3));
        upPanel.setBackground(bg);
        upPanel.setAlignmentX(Component.LEFT_ALIGNMENT);
        
        JPanel disPanel = GraphicUtil.createPanelWithInsets(new Insets(0, 0, 0, 0));
        JPanel enaPanel = GraphicUtil.createPanelWithInsets(new Insets(0, 0, 0, 0));
        disPanel.setOpaque(false);
        enaPanel.setOpaque(false);
        
        // One GridBagLayout instance serves both rows; in each row the radio has weightx 0 and an
        // empty label with weightx 1 takes the spare width, so the radio stays at the left edge.
        GridBagLayout panelLayout = new GridBagLayout();
        disPanel.setLayout(panelLayout);
        enaPanel.setLayout(panelLayout);
        
        GridBagConstraints panelConstraints = new GridBagConstraints();
        panelConstraints.anchor = GridBagConstraints.WEST;
        panelConstraints.weightx = 0;
        GraphicUtil.gblAdd(disPanel, disableRB, panelConstraints, 0, 0, 1, 1);
        panelConstraints.weightx = 1;
        GraphicUtil.gblAdd(disPanel, new JLabel(), panelConstraints, 1, 0, 1, 1);
        
        panelConstraints.weightx = 0;
        GraphicUtil.gblAdd(enaPanel, enableRB, panelConstraints, 0, 0, 1, 1);
        panelConstraints.weightx = 1;
        GraphicUtil.gblAdd(enaPanel, new JLabel(), panelConstraints, 1, 0, 1, 1);
        
        // Disable sits above Enable.
        upPanel.add(BorderLayout.NORTH, disPanel);
        upPanel.add(BorderLayout.CENTER, enaPanel);
        
        // create "2-colors / mono-color" area
        JPanel downPanel = GraphicUtil.createPanelWithInsets(new Insets(3, 25, 3, 5));
        GridBagLayout gbl = new GridBagLayout();
        GridBagConstraints gbc = new GridBagConstraints();
        downPanel.setLayout(gbl);
        downPanel.setBackground(bg);
        
        // add headers
        GraphicUtil.gblAdd(downPanel, decreaseValues, gbc, 1, 0, 1, 1);
        GraphicUtil.gblAdd(downPanel, increaseValues, gbc, 2, 0, 1, 1);
        gbc.anchor = GridBagConstraints.WEST;
        GraphicUtil.gblAdd(downPanel, redGreenRB, gbc, 0, 1, 1, 1);
        
        gbc.anchor = GridBagConstraints.CENTER;
        // The 5 px insets apply only to the two-color swatch panels and are reset to zero before
        // the next row.
        gbc.insets = new Insets(5, 5, 5, 5);
        GraphicUtil.gblAdd(downPanel, smallColorPanel, gbc, 2, 1, 1, 1);
        GraphicUtil.gblAdd(downPanel, smallColorPanel1, gbc, 1, 1, 1, 1);
        
        gbc.insets = new Insets(0, 0, 0, 0);
        gbc.anchor = GridBagConstraints.WEST;
        GraphicUtil.gblAdd(downPanel, yellowRB, gbc, 0, 2, 1, 1);
        
        gbc.anchor = GridBagConstraints.CENTER;
        GraphicUtil.gblAdd(downPanel, smallColorPanel2, gbc, 1, 2, 1, 1);
        gbc.insets = new Insets(0, 0, 0, 0);
        // create main panel containing "enable/disable" form and "2-colors / monocolor" form
        JPanel panel = GraphicUtil.createPanelWithInsets(new Insets(5, 5, 5, 20));
        panel.setLayout(new java.awt.BorderLayout(0, 0));
        panel.setBackground(bg);
        // Two one-pixel lines in the two configured line colors frame the form.
        panel.setBorder(BorderFactory.createCompoundBorder(
            new LineBorder(application.getConfLine1Color(), 1),
            new LineBorder(application.getConfLine2Color(), 1))
        );
        panel.add(BorderLayout.CENTER, upPanel);
        panel.add(BorderLayout.SOUTH, downPanel);
        // create complete form adding to the previous panel several button (ok, cancel, etc)
        JPanel mp = GraphicUtil.createPanelWithInsets(new Insets(5, 7, 3, 7));
        mp.setBackground(bg1);
        mp.setLayout(new BorderLayout(0, 0));
        mp.add(BorderLayout.CENTER, panel);
        // The OK/Apply/Cancel row goes under the form, on bg1 like the outer panel.
        mp.add(BorderLayout.SOUTH, createButtonPanel());
        return mp;
    }
    
    /**
     * Create and return the panel of the buttons ('OK', 'Cancel', etc)
     */
    protected JPanel createButtonPanel() {
        JButton btnOk = GraphicUtil.createGradientTextButton(df, application.getResourceString("OK_BTN_LABEL"), bg1);
        // Width grows with the font size: a font size of 12 gives 73 + 12 = 85 px by 18 px.
        btnOk.setPreferredSize(new Dimension(73 + application.getFontSize().intValue(), 18));
        btnOk.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // OK saves and closes, Apply only saves, and Cancel closes without saving, so
                // color edits kept in the swatches are dropped with the window.
                confirm();
                close();
            }
        });
        JButton btnApply = GraphicUtil.createGradientTextButton(df, application.getResourceString("APPLY_BTN_LABEL"), bg1);
        btnApply.setPreferredSize(new Dimension(73 + application.getFontSize().intValue(), 18));
        btnApply.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                confirm();
            }
        });
        JButton btnCancel = GraphicUtil.createGradientTextButton(df, application.getResourceString("CANCEL_BTN_LABEL"), bg1);
        btnCancel.setPreferredSize(new Dimension(73 + application.getFontSize().intValue(), 18));
        btnCancel.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                close();
            }
        });
        JPanel bp = GraphicUtil.createPanelWithInsets(new Insets(5, 0, 0, 0));
        GridBagLayout gbl = new GridBagLayout();
        GridBagConstraints gbc = new GridBagConstraints();
        bp.setLayout(gbl);
        bp.setBackground(bg1);
        gbc.insets = new Insets(0, 3, 5, 3);
        gbc.fill = GridBagConstraints.NONE;
        gbc.anchor = GridBagConstraints.CENTER;
        gbc.weightx = 0;
        // The buttons take columns 1 to 3 of a single row in OK, Apply, Cancel order.
        GraphicUtil.gblAdd(bp, btnOk,  gbc, 1, 0, 1, 1);
        GraphicUtil.gblAdd(bp, btnApply, gbc, 2, 0, 1, 1);
        GraphicUtil.gblAdd(bp, btnCancel, gbc, 3, 0, 1, 1);
        return bp;
    }
    
    /**
     * Capture form data and save it in the user setup
     */
    public void confirm() {
        userSetup.setHighlighterEnabled(enableRB.isSelected());
        userSetup.setMonocromaticHighlighter(yellowRB.isSelected());
        userSetup.setBiColor2(bicolorDecreaseLbl.getBackground().getRGB());
        userSetup.setBiColor1(bicolorIncreaseLbl.getBackground().getRGB());
        userSetup.setMonoColor(monocolorLbl.getBackground().getRGB());
        
        application.writeUserSetup(application.getUserSetup());
        application.changeHighlighterStatus(enableRB.isSelected(), yellowRB.isSelected());
    }
    
    public void close() {
        // Closing goes through the application's windows manager rather than through the frame
        // directly.
        application.getWindowsManager().close(this);
    }

    /**
     * When the user presses one of the buttons to change colors,
     * this actionPerformed() is executed
     */
    public class ActionColorListener implements ActionListener {

        /**
         * Swatch to edit and radio to select when the chooser is confirmed; both are fixed when
         * the button is built.
         */
        protected JLabel label;
        protected JRadioButton radioB;
        
        public ActionColorListener(JLabel label, JRadioButton radioB) {
            this.label = label;
            this.radioB = radioB;
        }
        
        /**
         * Every press opens a fresh chooser for the bound swatch.
         */
        public void actionPerformed(ActionEvent e) {
            showColorChooser(label, radioB);
        }
    }

    /**
     * This method is called when the user presses one of the buttons to change colors
     * It pops a new separate window to choose the color
     */
    protected void showColorChooser(final JLabel label, final JRadioButton radioB) {
        // While Disable is selected a color button press does nothing.
        if (enableRB.isSelected()) {
            final JColorChooser tcc = new JColorChooser();
            tcc.setBackground(bg);
            tcc.setFont(df);
            // Kept so Cancel can undo the live preview made by the change listener below.
            final Color oldColor = label.getBackground();
            tcc.setColor(oldColor);
            final JLabel targetLabel = label;
            final JRadioButton radioFinal = radioB;
            // The empty JPanel set further down is the one that stays, so the chooser shows no
            // visible preview.
            tcc.setPreviewPanel(null);
            // Updates the swatch live on every selection change, before OK or Cancel, so the
            // swatch itself serves as the preview.
            tcc.getSelectionModel().addChangeListener(new ChangeListener() {
                public void stateChanged(ChangeEvent e) {
                    Color newColor = tcc.getColor();
                    targetLabel.setBackground(newColor);
                    // pick a readable foreground according to the background brightness
                    if ((newColor.getRed() + newColor.getGreen() + newColor.getBlue()) < 350) {
                        targetLabel.setForeground(java.awt.Color.WHITE);
                    }
                    else
                        targetLabel.setForeground(java.awt.Color.BLACK);
                }
            });
            tcc.setBorder(BorderFactory.createTitledBorder("Backgound"));
            tcc.setPreviewPanel(new JPanel());
            // on 'ok' select the radio button
            ActionListener okListner = new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    // Confirming a color also switches the scheme to the radio bound to that
                    // swatch; Enable/Disable is left alone.
                    tcc.setVisible(false);  
                    radioFinal.setSelected(true);
                }
            };
            // on 'cancel' discard changes
            ActionListener cancelListner = new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    tcc.setVisible(false);  
                    // Restores the color that was on the swatch before the chooser opened, undoing
                    // the live updates.
                    targetLabel.setBackground(oldColor);
                }
            };
            AbstractColorChooserPanel [] panels = tcc.getChooserPanels();
            // Drops the third chooser panel from the list returned by the chooser.
            tcc.removeChooserPanel(panels[2]);
            // The dialog is modal and owned by the application's outer frame, so show() blocks
            // until the user picks OK or Cancel.
            JDialog dialog = JColorChooser.createDialog(application.getExternalFrame(), "Background", true, tcc, okListner, cancelListner);
            dialog.setBackground(bg);
            dialog.setFont(df);
            dialog.show();
        }
    }
}
