/*
 * Builds an internal settings window for trade alarms: a sound chooser for each of four order
 * events, notification channel checkboxes (popup, email, SMS, fax), a PND exclusion box and two
 * numeric warning thresholds. The constructor first loads the user setup and the user manager's
 * channel data into fields. Then createWavsName fills allSoundMap, and only after that does
 * createAllarmPanel build every control from those fields, so this order of calls is required. The
 * open, delete and test listeners share allSoundMap and soundCombos to keep the four sound lists
 * identical. submit copies the controls back into the UserSetup and writes it, and it pushes the
 * channel choice on a separate thread through updChannelsOn.
 */
package it.milevo.app.redux.application.config;

import it.milevo.app.redux.application.Application;
import it.milevo.app.redux.application.InternalWindow;
import it.milevo.app.redux.application.bean.UserSetup;
import it.milevo.app.redux.application.bean.WindowInfo;
import it.milevo.app.redux.application.sharedobject.ApplicationException;
import it.milevo.app.redux.awt.GraphicUtil;
import it.milevo.app.redux.awt.RoundComboBox;
import it.milevo.app.redux.awt.RoundNumberField;
import it.milevo.app.redux.util.ReduxFileFilter;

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
import java.io.File;
import java.net.MalformedURLException;
import java.util.Dictionary;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.StringTokenizer;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JLayeredPane;
import javax.swing.JPanel;
import javax.swing.border.LineBorder;

/**
 * Besides the instance UI, the static getDefaultParameters, getConstructorParamClasses and
 * getSavedParameters describe how to build this window from its single Application argument.
 */
public class AllarmSetupWindow extends InternalWindow {

    /**
     * Channel letters searched for in the customer's active-channel string. updChannelsOn writes
     * the same letters as literals, so a change here must be matched there.
     */
    public static final String EMAIL_SYMBOL = "E";

    public static final String SMS_SYMBOL = "S";

    public static final String FAX_SYMBOL = "F";

    /**
     * The application's setup object; only submit changes it, and submit then writes it back
     * through the application.
     */
    protected UserSetup userSetup;

    protected Color bgColor;

    protected Color bgColor1;

    protected Color bgColor2;

    protected Color fgColor;

    protected Font df;

    protected Font bold;

    protected RoundComboBox allarmOnTrade;

    protected RoundComboBox executedSound;

    protected RoundComboBox allarmOnPartialTrade;

    protected RoundComboBox allarmOnRJBTrade;

    /**
     * The four sound combos in the order allarmOnTrade, executedSound, allarmOnPartialTrade,
     * allarmOnRJBTrade. The open and delete listeners walk this array so that an added or removed
     * sound appears in, or disappears from, every list at once.
     */
    protected RoundComboBox soundCombos[];
    
    /**
     * Maps a sound name to its file. none and the built-in names map to null; sounds picked by the
     * user map to their File. Insertion order (none, user sounds, built-ins) drives the order of
     * the combo items. A null value is what marks a name as built-in for the delete and test
     * listeners.
     */
    protected LinkedHashMap<String, File> allSoundMap = new LinkedHashMap<String, File>();

    protected RoundNumberField controvalField;

    protected RoundNumberField percentField;

    protected JCheckBox warning1Check;

    protected JCheckBox warning2Check;

    protected JCheckBox liveOrdersCheck;

    protected JCheckBox excludePNDCheck;

    /**
     * Greyed together with warning1Check whenever the percentage warning is off.
     */
    protected JLabel percentegeLbl;

    /**
     * The Enabled flags say whether a channel may be used at all and decide whether its checkbox
     * can be clicked. The matching On flags below say whether the customer has the channel active
     * and set its initial tick.
     */
    protected boolean emailAlertsEnabled = false;

    protected boolean smsAlertsEnabled = false;

    protected boolean faxAlertsEnabled = false;

    /**
     * Set from the letters found in getCustomerChannelAlerts, but applied to a checkbox only when
     * its channel is also enabled.
     */
    protected boolean emailAlertsOn = false;

    protected boolean smsAlertsOn = false;

    protected boolean faxAlertsOn = false;

    protected boolean pndFlag = false;
    
    protected JCheckBox popupCheck;

    protected JCheckBox emailCheck;

    protected JCheckBox smsCheck;

    protected JCheckBox faxCheck;

    /**
     * True only when the application language is IT. Otherwise the SMS checkbox is never added to
     * the panel and updChannelsOn never sends S.
     */
    protected boolean smsEnabled = false;

    /**
     * First item of every sound combo. Selecting it means no sound, and testSoundListener plays
     * nothing for it.
     */
    public static final String NONE = "none";

    /**
     * Order matters here. userSetup must be set before createWavsName reads its sound map, and the
     * channel flags, colours and fonts must be ready before createAllarmPanel reads them.
     */
    public AllarmSetupWindow(Application appl) {
        super(appl, "allarmSetup", "", appl.getResourceString("setupLabel")
                + ": " + appl.getResourceString("ALLARMS_TAB_LABEL"), true,
                true, true, true);

        userSetup = application.getUserSetup();
        // The null check comes first, so a missing language leaves SMS hidden instead of failing.
        if (application.getLanguage() != null
                && application.getLanguage().equals("IT")) {
            smsEnabled = true;
        }

        // Must run before createAllarmPanel, whose combos are built from allSoundMap.
        createWavsName();

        // Verifico lo stato del check all'apertura della setup

        Dictionary[] channelsEnabled = application.getUserManager().getChannelAlerts();
        String channelsOn = application.getUserManager().getCustomerChannelAlerts();

        // Each dictionary describes one channel by its CHANNEL letter. A CHANNEL_ENABLED value
        // starting with 1, for example "1" or "10", marks the channel enabled; a null value or any
        // other start leaves the flag false.
        if (channelsEnabled != null) {
            for (int i = 0; i < channelsEnabled.length; i++) {
                if (channelsEnabled[i].get("CHANNEL").equals("E")) { // legge se abilitato o no EMAIL
                    if (channelsEnabled[i].get("CHANNEL_ENABLED") != null && ((String)channelsEnabled[i].get("CHANNEL_ENABLED")).startsWith("1")) {
                        emailAlertsEnabled = true;
                    }
                } else if (channelsEnabled[i].get("CHANNEL").equals("S")){ // legge se abilitato o no SMS
                    if (channelsEnabled[i].get("CHANNEL_ENABLED") != null && ((String)channelsEnabled[i].get("CHANNEL_ENABLED")).startsWith("1")) {
                        smsAlertsEnabled = true;
                    }
                } else if (channelsEnabled[i].get("CHANNEL").equals("F")) { // legge se abilitato o no FAX

                    if (channelsEnabled[i].get("CHANNEL_ENABLED") != null && ((String)channelsEnabled[i].get("CHANNEL_ENABLED")).startsWith("1")) {
                        faxAlertsEnabled = true;
                    }
                }
            }
        }
        // The active channels come as one string of letters. For example, "EF" turns email and fax
        // on and leaves SMS off. A null or empty string leaves all three off.
        if (channelsOn != null) {
            if (!channelsOn.equals("")) {
                if (channelsOn.contains(EMAIL_SYMBOL))
                    emailAlertsOn = true;
                if (channelsOn.contains(SMS_SYMBOL))
                    smsAlertsOn = true;
                if (channelsOn.contains(FAX_SYMBOL))
                    faxAlertsOn = true;
            }
        }

        bgColor = appl.getConfBackgroundColor();
        // Both alternative background colours get the same configured colour.
        bgColor1 = bgColor;
        bgColor2 = bgColor;
        df = application.getDefaultFont();
        // Bold variant of the default font, used for the section titles.
        bold = new Font(df.getName(), Font.BOLD, df.getSize());
        fgColor = appl.getConfForegroundColor();

        getContentPane().setLayout(new BorderLayout(0, 0));
        getContentPane().setBackground(bgColor1);

        getContentPane().add("Center", createAllarmPanel());

        // Puts the window on the palette layer of its layered pane, above the default layer used
        // by ordinary internal frames.
        setLayer(JLayeredPane.PALETTE_LAYER);

        // Sizes the window to the preferred size of the assembled panel.
        pack();
    }

    /**
     * Builds the whole content: the sound section, the notification section, the warning
     * thresholds and the button row, stacked with BorderLayouts. It also creates the fields that
     * submit and updChannelsOn read later, so those methods assume this method has already run.
     */
    protected JPanel createAllarmPanel() {

        JLabel executionLab = new JLabel(
                application.getResourceString("EXEC_SOUND_LABEL"));
        executionLab.setBackground(bgColor1);
        executionLab.setForeground(fgColor);
        executionLab.setFont(bold);

        JLabel onTradeLab = new JLabel(
                application.getResourceString("TRADE_SOUND_LABEL"));
        onTradeLab.setBackground(bgColor1);
        onTradeLab.setForeground(fgColor);
        onTradeLab.setFont(bold);

        JLabel partialExecutionLab = new JLabel(
                application.getResourceString("PARTIAL_EXEC_SOUND_LABEL"));
        partialExecutionLab.setBackground(bgColor1);
        partialExecutionLab.setForeground(fgColor);
        partialExecutionLab.setFont(bold);

        JLabel rJBLab = new JLabel(
                application.getResourceString("RJB_SOUND_LABEL"));
        rJBLab.setBackground(bgColor1);
        rJBLab.setForeground(fgColor);
        rJBLab.setFont(bold);

        JLabel execLab = new JLabel(
                application.getResourceString("SOUND_LABEL"));
        execLab.setBackground(bgColor1);
        execLab.setForeground(fgColor);
        execLab.setFont(bold);

        JLabel tradeLab = new JLabel(
                application.getResourceString("SOUND_LABEL"));
        tradeLab.setBackground(bgColor1);
        tradeLab.setForeground(fgColor);
        tradeLab.setFont(bold);

        JLabel partialExecutionChooseLab = new JLabel(
                application.getResourceString("SOUND_LABEL"));
        partialExecutionChooseLab.setBackground(bgColor1);
        partialExecutionChooseLab.setForeground(fgColor);
        partialExecutionChooseLab.setFont(bold);

        JLabel rjbLab = new JLabel(
                application.getResourceString("SOUND_LABEL"));
        rjbLab.setBackground(bgColor1);
        rjbLab.setForeground(fgColor);
        rjbLab.setFont(bold);

        JLabel disconnectLab = new JLabel(
                application.getResourceString("SOUND_LABEL"));
        disconnectLab.setBackground(bgColor1);
        disconnectLab.setForeground(fgColor);
        disconnectLab.setFont(bold);

        // Open buttons add a .wav file to every combo, and delete buttons remove a user-added
        // sound. Each numbered pair is bound to one combo further down.
        JButton openSound1 = new JButton(application.getImage("apri"));
        openSound1.setMargin(new Insets(0, 0, 0, 0));
        openSound1.setForeground(fgColor);
        openSound1.setBorder(BorderFactory.createEmptyBorder());
        openSound1.setOpaque(false);

        JButton deleteSound1 = new JButton(
                application.getImage("deleteOrder"));
        deleteSound1.setMargin(new Insets(0, 0, 0, 0));
        deleteSound1.setForeground(fgColor);
        deleteSound1.setBorder(BorderFactory.createEmptyBorder());
        deleteSound1.setOpaque(false);

        JButton openSound2 = new JButton(application.getImage("apri"));
        openSound2.setMargin(new Insets(0, 0, 0, 0));
        openSound2.setForeground(fgColor);
        openSound2.setBorder(BorderFactory.createEmptyBorder());
        openSound2.setOpaque(false);

        JButton deleteSound2 = new JButton(
                application.getImage("deleteOrder"));
        deleteSound2.setMargin(new Insets(0, 0, 0, 0));
        deleteSound2.setForeground(fgColor);
        deleteSound2.setBorder(BorderFactory.createEmptyBorder());
        deleteSound2.setOpaque(false);

        JButton openSound3 = new JButton(application.getImage("apri"));
        openSound3.setMargin(new Insets(0, 0, 0, 0));
        openSound3.setForeground(fgColor);
        openSound3.setBorder(BorderFactory.createEmptyBorder());
        openSound3.setOpaque(false);

        JButton deleteSound3 = new JButton(
                application.getImage("deleteOrder"));
        deleteSound3.setMargin(new Insets(0, 0, 0, 0));
        deleteSound3.setForeground(fgColor);
        deleteSound3.setBorder(BorderFactory.createEmptyBorder());
        deleteSound3.setOpaque(false);

        JButton openSound4 = new JButton(application.getImage("apri"));
        openSound4.setMargin(new Insets(0, 0, 0, 0));
        openSound4.setForeground(fgColor);
        openSound4.setBorder(BorderFactory.createEmptyBorder());
        openSound4.setOpaque(false);

        JButton deleteSound4 = new JButton(
                application.getImage("deleteOrder"));
        deleteSound4.setMargin(new Insets(0, 0, 0, 0));
        deleteSound4.setForeground(fgColor);
        deleteSound4.setBorder(BorderFactory.createEmptyBorder());
        deleteSound4.setOpaque(false);

        JButton openSound5 = new JButton(application.getImage("apri"));
        openSound5.setMargin(new Insets(0, 0, 0, 0));
        openSound5.setForeground(fgColor);
        openSound5.setBorder(BorderFactory.createEmptyBorder());
        openSound5.setOpaque(false);

        JButton deleteSound5 = new JButton(
                application.getImage("deleteOrder"));
        deleteSound5.setMargin(new Insets(0, 0, 0, 0));
        deleteSound5.setForeground(fgColor);
        deleteSound5.setBorder(BorderFactory.createEmptyBorder());
        deleteSound5.setOpaque(false);
        
        // Starts ticked from the user manager's stored flag. submit writes the flag back there,
        // and updChannelsOn turns the box into T or P.
        excludePNDCheck = new JCheckBox(application
                .getResourceString("NO_PEX_CHECK_LBL"),application.getUserManager().isNoPndFlag());
        excludePNDCheck.setFont(df);
        excludePNDCheck.setBackground(bgColor);
        excludePNDCheck.setForeground(fgColor);
        
        popupCheck = new JCheckBox(application
                .getResourceString("POPUP_LBL"),userSetup.isPopupExeCheck());
        popupCheck.setFont(df);
        popupCheck.setBackground(bgColor);
        popupCheck.setForeground(fgColor);

        // A channel that is not enabled stays greyed out and unticked, whatever the customer's
        // active letters say.
        emailCheck = new JCheckBox(application
                .getResourceString("EMAIL_CHECK"));
        emailCheck.setEnabled(emailAlertsEnabled);
        if (emailAlertsEnabled) {
            emailCheck.setSelected(emailAlertsOn);
        }
        emailCheck.setFont(df);
        emailCheck.setBackground(bgColor);
        emailCheck.setForeground(fgColor);

        smsCheck = new JCheckBox(application.getResourceString("SMS_CHECK"));
        smsCheck.setEnabled(smsAlertsEnabled);
        if (smsAlertsEnabled) {
            smsCheck.setSelected(smsAlertsOn);
        }
        smsCheck.setFont(df);
        smsCheck.setBackground(bgColor);
        smsCheck.setForeground(fgColor);

        faxCheck = new JCheckBox(application.getResourceString("FAX_CHECK"));
        faxCheck.setEnabled(faxAlertsEnabled);
        if (faxAlertsEnabled) {
            faxCheck.setSelected(faxAlertsOn);
        }
        faxCheck.setFont(df);
        faxCheck.setBackground(bgColor);
        faxCheck.setForeground(fgColor);

        JLabel notifyLbl = new JLabel(application
                .getResourceString("NOTIFY_EXE_LBL") + ":");
        notifyLbl.setFont(bold);
        notifyLbl.setBackground(bgColor);
        notifyLbl.setForeground(fgColor);

        // The array is sized to the whole map because none is itself a key. For a map none->null,
        // a.wav->File, bell->null it ends up holding exactly none, a.wav, bell.
        Object wavs[] = new Object[allSoundMap.keySet().size()];
        int cont = 0;
        Object[] key = (Object[])allSoundMap.keySet().toArray();
        // none always comes first, so index 0 of each combo means no sound; the delete listener
        // relies on this.
        wavs[cont++] =  NONE;
        
        // User-added sounds (those with a non-null File) follow none. This matches slot 1, where
        // openSoundListener inserts new sounds.
        for (int i = 0; i < key.length; i++) {
            if (allSoundMap.get(key[i]) != null) {
                wavs[cont++] = key[i];
            }            
        }        
        
        // Built-in names (those with a null File) come last. none is skipped here because it is
        // already in slot 0.
        for (int i = 0; i < key.length; i++) {
            if (allSoundMap.get(key[i]) == null && !key[i].equals(NONE)) {
                wavs[cont++] = key[i];
            }
        }        
             
        executedSound = new RoundComboBox((Object[]) wavs, bgColor1);
        executedSound.setFont(df);
        executedSound.setSelectedItem(userSetup.getExecutedWavName());
        executedSound.setPreferredSize(new Dimension(140, 17));

        allarmOnTrade = new RoundComboBox((Object[]) wavs, bgColor1);
        allarmOnTrade.setFont(df);
        allarmOnTrade.setSelectedItem(userSetup.getOnTradeWavName());
        allarmOnTrade.setPreferredSize(executedSound.getPreferredSize());

        allarmOnPartialTrade = new RoundComboBox(wavs, bgColor1);
        allarmOnPartialTrade.setFont(df);
        allarmOnPartialTrade
                .setSelectedItem(userSetup.getOnPartialTradeWavName());
        allarmOnPartialTrade.setPreferredSize(executedSound
                .getPreferredSize());

        allarmOnRJBTrade = new RoundComboBox(wavs, bgColor1);
        allarmOnRJBTrade.setFont(df);
        allarmOnRJBTrade.setSelectedItem(userSetup.getOnRJBTradeWavName());
        allarmOnRJBTrade.setPreferredSize(executedSound.getPreferredSize());
        
        // Built only after all four combos exist, because the listeners created below index into
        // it.
        soundCombos = new RoundComboBox[] { allarmOnTrade, executedSound, allarmOnPartialTrade, allarmOnRJBTrade};

        executedSound.setOpaque(false);
        allarmOnTrade.setOpaque(false);
        allarmOnPartialTrade.setOpaque(false);
        allarmOnRJBTrade.setOpaque(false);

        // Rows are bound by number: pair 1 to executedSound, pair 2 to allarmOnTrade, pair 3 to
        // the partial-trade combo and pair 4 to the RJB combo.
        openSound1.addActionListener(new openSoundListener(executedSound));
        openSound2.addActionListener(new openSoundListener(allarmOnTrade));
        openSound3.addActionListener(new openSoundListener(allarmOnPartialTrade));
        openSound4.addActionListener(new openSoundListener(allarmOnRJBTrade));
        deleteSound1.addActionListener(new deleteSoundListener(executedSound));
        deleteSound2.addActionListener(new deleteSoundListener(allarmOnTrade));
        deleteSound3
                .addActionListener(new deleteSoundListener(allarmOnPartialTrade));
        deleteSound4
                .addActionListener(new deleteSoundListener(allarmOnRJBTrade));

        // Test listeners are added after the initial setSelectedItem calls, so opening the window
        // plays nothing. Later selection changes, including those made by the open and delete
        // listeners, do play the chosen sound.
        allarmOnRJBTrade.addActionListener(new testSoundListener(allarmOnRJBTrade));
        allarmOnPartialTrade.addActionListener(new testSoundListener(allarmOnPartialTrade));
        allarmOnTrade.addActionListener(new testSoundListener(allarmOnTrade));        
        executedSound.addActionListener(new testSoundListener(executedSound));

        // Gradiente principali ----------------------------------------------
        JPanel allarmPanel = GraphicUtil.createPanelWithInsets(new Insets(10,
                10, 10, 10));
        allarmPanel.setBackground(bgColor);
        allarmPanel
                .setBorder(BorderFactory.createCompoundBorder(new LineBorder(
                        application.getConfLine1Color(), 1), new LineBorder(
                        application.getConfLine2Color(), 1)));
        
        JPanel panelSound1 = GraphicUtil.createPanelWithInsets(new Insets(0, 0,
                0, 0));
        JPanel checkSmsEmanilPanel = GraphicUtil.createPanelWithInsets(new Insets(0, 0,
                0, 0));
        JPanel panelPNDCheck = GraphicUtil.createPanelWithInsets(new Insets(0, 0,
                0, 0));
        JPanel panelSound2 = GraphicUtil.createPanelWithInsets(new Insets(0, 0,
                0, 0));
        JPanel panelSound3 = GraphicUtil.createPanelWithInsets(new Insets(0, 0,
                0, 0));
        JPanel panelSound4 = GraphicUtil.createPanelWithInsets(new Insets(0, 0,
                0, 0));

        panelSound1.setOpaque(false);
        panelSound2.setOpaque(false);
        panelSound3.setOpaque(false);
        panelSound4.setOpaque(false);
        checkSmsEmanilPanel.setOpaque(false);
        panelPNDCheck.setOpaque(false);
        
        panelSound1.add(execLab);
        panelSound1.add(executedSound);
        panelSound1.add(openSound1);
        panelSound1.add(deleteSound1);
        
        panelSound2.add(tradeLab);
        panelSound2.add(allarmOnTrade);
        panelSound2.add(openSound2);
        panelSound2.add(deleteSound2);
        
        panelSound3.add(partialExecutionChooseLab);
        panelSound3.add(allarmOnPartialTrade);
        panelSound3.add(openSound3);
        panelSound3.add(deleteSound3);
        
        panelSound4.add(rjbLab);
        panelSound4.add(allarmOnRJBTrade);
        panelSound4.add(openSound4);
        panelSound4.add(deleteSound4);
        
        // Each heading goes in a WEST-anchored row with weightx 1, and its sound row goes in the
        // next row, EAST-anchored with weightx 0. So the headings sit on rows 0, 2, 4 and 6 and
        // the choosers on rows 1, 3, 5 and 7.
        GridBagLayout gbl = new GridBagLayout();
        GridBagConstraints gbc = new GridBagConstraints();
        allarmPanel.setLayout(gbl);

        gbc.anchor = GridBagConstraints.WEST;
        gbc.insets = new Insets(0, 3, 0, 10);
        gbc.weightx = 1.0;
        GraphicUtil.gblAdd(allarmPanel, executionLab, gbc, 0, 0, 1, 1);
        gbc.insets = new Insets(0, 0, 0, 3);
        gbc.weightx = 0;
        gbc.anchor = GridBagConstraints.EAST;
        GraphicUtil.gblAdd(allarmPanel, panelSound1, gbc, 0, 1, 1, 1);
        gbc.anchor = GridBagConstraints.WEST;
        gbc.insets = new Insets(0, 3, 0, 10);
        gbc.weightx = 1.0;
        GraphicUtil.gblAdd(allarmPanel, onTradeLab, gbc, 0, 2, 1, 1);
        gbc.insets = new Insets(0, 0, 0, 3);
        gbc.weightx = 0;
        gbc.anchor = GridBagConstraints.EAST;
        GraphicUtil.gblAdd(allarmPanel, panelSound2, gbc, 0, 3, 1, 1);
        gbc.anchor = GridBagConstraints.WEST;
        gbc.insets = new Insets(0, 3, 0, 10);
        gbc.weightx = 1.0;
        GraphicUtil.gblAdd(allarmPanel, partialExecutionLab, gbc, 0, 4, 1, 1);
        gbc.insets = new Insets(0, 0, 0, 3);
        gbc.weightx = 0;
        gbc.anchor = GridBagConstraints.EAST;
        GraphicUtil.gblAdd(allarmPanel, panelSound3, gbc, 0, 5, 1, 1);
        gbc.anchor = GridBagConstraints.WEST;
        gbc.insets = new Insets(0, 3, 0, 10);
        gbc.weightx = 1.0;
        GraphicUtil.gblAdd(allarmPanel, rJBLab, gbc, 0, 6, 1, 1);
        gbc.insets = new Insets(0, 0, 0, 3);
        gbc.weightx = 0;
        gbc.anchor = GridBagConstraints.EAST;
        GraphicUtil.gblAdd(allarmPanel, panelSound4, gbc, 0, 7, 1, 1);
        

        JPanel allarmPanel2 = GraphicUtil.createPanelWithInsets(new Insets(10,
                10, 10, 10));
        allarmPanel2.setBackground(bgColor);
        allarmPanel2
                .setBorder(BorderFactory.createCompoundBorder(new LineBorder(
                        application.getConfLine1Color(), 1), new LineBorder(
                        application.getConfLine2Color(), 1)));
        
        checkSmsEmanilPanel.add(popupCheck);
        checkSmsEmanilPanel.add(emailCheck);
        // SMS is offered only when smsEnabled is true; otherwise the checkbox exists but is never
        // shown.
        if (smsEnabled) {
            checkSmsEmanilPanel.add(smsCheck);
        }
        checkSmsEmanilPanel.add(faxCheck);
        panelPNDCheck.add(excludePNDCheck);

        // The same GridBagLayout instance also lays out this second panel. gbc is reset field by
        // field before each add because its values carry over from the previous add.
        allarmPanel2.setLayout(gbl);

        gbc.anchor = GridBagConstraints.WEST;
        gbc.insets = new Insets(0, 3, 0, 10);
        gbc.weightx = 1.0;
        GraphicUtil.gblAdd(allarmPanel2, notifyLbl, gbc, 0, 0, 1, 1);
        gbc.weightx = 0;
        gbc.insets = new Insets(3, 10, 0, 3);
        GraphicUtil.gblAdd(allarmPanel2, checkSmsEmanilPanel, gbc, 0, 1, 1, 1);
        
        gbc.insets = new Insets(0, 10, 0, 3);
        GraphicUtil.gblAdd(allarmPanel2, panelPNDCheck, gbc, 0, 2, 1, 1);

        JPanel emptyPanel = new JPanel();
        emptyPanel.setBackground(bgColor1);

        JPanel allarmPanel3 = GraphicUtil.createPanelWithInsets(new Insets(0,
                0, 0, 0));
        allarmPanel3.setLayout(new BorderLayout(10, 0));
        allarmPanel3.setBackground(bgColor1);
        // The empty centre panel takes any extra height between the sound section and the
        // notification section.
        allarmPanel3.add("North", allarmPanel);
        allarmPanel3.add("Center", emptyPanel);
        allarmPanel3.add("South", allarmPanel2);
        
        // fine gradiente principale ------------------------------------------
        
        // gradiente prezzo warning
       
        JLabel l1 = new JLabel(application
                .getResourceString("PERC0_PRICE_WARNING"));

        l1.setFont(bold);
        l1.setForeground(fgColor);

        JLabel l3 = new JLabel(application
                .getResourceString("PERC0_PRICE_WARNING"));

        l3.setFont(bold);
        l3.setForeground(fgColor);

        JLabel l2 = new JLabel(application
                .getResourceString("PERC1_PRICE_WARNING"));

        l2.setFont(df);
        l2.setForeground(fgColor);

        // A null stored value means the warning is off: the checkbox is unticked and greyed, and
        // the field is disabled and shows 0.
        Number percPriceWarning = userSetup.getPercPriceWarning();

        warning1Check = new JCheckBox(application
                .getResourceString("PERC_PRICE_WARNING"));
        warning1Check.setFont(df);
        warning1Check.setSelected(percPriceWarning != null);
        warning1Check.setBackground(bgColor1);
        warning1Check.setForeground((percPriceWarning != null) ? fgColor
                : Color.gray);
        // Ticking or unticking only toggles the field and greys the labels. The value itself is
        // checked and stored by submit.
        warning1Check.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {

                boolean enable = warning1Check.isSelected();
                percentField.setEnabled(enable);
                warning1Check.setForeground(enable ? fgColor : Color.gray);
                percentegeLbl.setForeground(enable ? fgColor : Color.gray);

            }
        });

        percentField = new RoundNumberField(application
                .getDecimal2digitFormat(), 6, "0123456789", bgColor1, true);

        percentField.setPreferredSize(new Dimension(percentField
                .getPreferredSize().width, 17));
        percentField.setName("Price Warning");
        percentField.setFont(df);
        percentField.setAllowEmpty(false);
        percentField.setMinimumNumber(new Integer(0));
        percentField.setAllowMinimumNumber(false);
        // Falls back to 0, so a disabled field still shows a number.
        percentField.setNumber((percPriceWarning != null) ? percPriceWarning
                : new Double(0));
        percentField.setEnabled(percPriceWarning != null);

        percentegeLbl = new JLabel("%");
        percentegeLbl.setForeground((percPriceWarning != null) ? fgColor
                : Color.gray);

        Number controvalWarning = userSetup.getcontrovalWarning();

        // The asterisk points to the note in lNota, placed in the row under this one.
        warning2Check = new JCheckBox(application
                .getResourceString("CONTROVAL_WARNING")
                + "*");
        warning2Check.setFont(df);
        warning2Check.setSelected(controvalWarning != null);
        warning2Check.setBackground(bgColor1);
        warning2Check.setForeground((controvalWarning != null) ? fgColor
                : Color.gray);
        warning2Check.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {

                boolean enable = warning2Check.isSelected();
                controvalField.setEnabled(enable);
                warning2Check.setForeground(enable ? fgColor : Color.gray);

            }
        });
        JLabel lNota = new JLabel(application
                .getResourceString("NOTA_CONTROVAL_WARNING"));
        lNota.setFont(df);
        lNota.setForeground(fgColor);

        controvalField = new RoundNumberField(application
                .getDecimal2digitFormat(), 6, "0123456789", bgColor1, true);
        controvalField.setPreferredSize(new Dimension(controvalField
                .getPreferredSize().width, 17));
        controvalField.setName("Controvalore Warning");
        controvalField.setFont(df);
        controvalField.setAllowEmpty(false);
        controvalField.setMinimumNumber(new Integer(0));
        controvalField.setAllowMinimumNumber(false);
        controvalField.setNumber((controvalWarning != null) ? controvalWarning
                : new Double(0));
        controvalField.setEnabled(controvalWarning != null);

        liveOrdersCheck = new JCheckBox(application
                .getResourceString("LIVE_ORDERS_WARNING"), userSetup
                .isLiveOrdersCheck());
        liveOrdersCheck.setFont(df);
        liveOrdersCheck.setForeground(fgColor);
        liveOrdersCheck.setBackground(bgColor1);

        // COSTRUZIONE PANNELLO ////////////////////////////////////////////

        JPanel warningPanel = GraphicUtil.createPanelWithInsets(new Insets(0,
                0, 0, 0));
        warningPanel.setBackground(bgColor1);

        gbl = new GridBagLayout();
        gbc = new GridBagConstraints();
        warningPanel.setLayout(gbl);

        // Grid plan: headings l1 and l2 in row 0, the percentage row in row 1, the controvalField
        // row in row 2 with its note in row 3, heading l3 in row 4 and live orders in row 5. The
        // empty label in column 4 (weightx 1) pushes the fields left, and the one in row 6
        // (weighty 1) pushes everything up.
        gbc.anchor = GridBagConstraints.WEST;
        gbc.insets = new Insets(10, 3, 0, 3);
        gbc.weightx = 0;
        gbc.weighty = 0;
        GraphicUtil.gblAdd(warningPanel, l1, gbc, 0, 0, 1, 1);
        GraphicUtil.gblAdd(warningPanel, l2, gbc, 1, 0, 1, 1);

        gbc.insets = new Insets(10, 3, 0, 10);
        GraphicUtil.gblAdd(warningPanel, new JLabel(), gbc, 1, 0, 1, 1);

        gbc.weightx = 0;
        gbc.insets = new Insets(5, 8, 0, 3);
        // gridwidth 2 lets the checkbox span columns 0 and 1, so the number field starts in column
        // 2.
        GraphicUtil.gblAdd(warningPanel, warning1Check, gbc, 0, 1, 2, 1);

        gbc.insets = new Insets(5, 3, 0, 3);
        GraphicUtil.gblAdd(warningPanel, percentField, gbc, 2, 1, 1, 1);
        GraphicUtil.gblAdd(warningPanel, percentegeLbl, gbc, 3, 1, 1, 1);

        gbc.weightx = 1;
        GraphicUtil.gblAdd(warningPanel, new JLabel(), gbc, 4, 1, 1, 1);

        gbc.weightx = 0;
        gbc.insets = new Insets(5, 8, 0, 3);
        GraphicUtil.gblAdd(warningPanel, warning2Check, gbc, 0, 2, 2, 1);

        gbc.insets = new Insets(5, 3, 0, 3);
        GraphicUtil.gblAdd(warningPanel, controvalField, gbc, 2, 2, 1, 1);
        gbc.insets = new Insets(5, 10, 0, 3);
        GraphicUtil.gblAdd(warningPanel, lNota, gbc, 0, 3, 2, 1);

        gbc.insets = new Insets(10, 3, 0, 3);
        GraphicUtil.gblAdd(warningPanel, l3, gbc, 0, 4, 1, 1);

        gbc.insets = new Insets(5, 8, 0, 3);
        GraphicUtil.gblAdd(warningPanel, liveOrdersCheck, gbc, 0, 5, 2, 1);

        gbc.weighty = 1;
        GraphicUtil.gblAdd(warningPanel, new JLabel(), gbc, 0, 6, 4, 1);

        // PANEL TOTALE
        
        JPanel panel2 = GraphicUtil.createPanelWithInsets(new Insets(5, 5,
                5, 5));
        panel2.setLayout(new BorderLayout(0, 0));
        panel2.setBackground(bgColor1);
        panel2.add("North", allarmPanel3);               
        panel2.add("Center", warningPanel);
        panel2.add("South", createButtonPanel());

        JPanel panel1 = GraphicUtil.createPanelWithInsets(new Insets(5, 5,
                5, 5));
        panel1.setBackground(bgColor1);
        panel1.setLayout(new GridLayout(1, 1));
        panel1.add(panel2);

        return panel1;
    }


    /**
     * Encodes the ticked channels as letters in the fixed order E, F, S; for example, email and
     * SMS ticked gives "ES", and nothing ticked gives an empty string. The PND box becomes T when
     * ticked or P when not. Both values are then sent through the user manager. submit runs this
     * on its own thread.
     */
    public void updChannelsOn() {

        String channels = new String();
        if (emailCheck.isSelected()) {
            channels += "E";
        }
        if (faxCheck.isSelected()) {
            channels += "F";
        }
        // Without smsEnabled the SMS box is hidden and S is never sent, even if the customer had
        // SMS active before.
        if (smsEnabled) {
            if (smsCheck.isSelected()) {
                channels += "S";
            }
        }

        String flag;
        if (excludePNDCheck.isSelected()) {
            flag = "T";
        } else {
            flag = "P";
        }
        application.getUserManager().addUpdChannelAlerts(channels, flag);
    }

    /**
     * OK saves and closes only when submit returns true. Apply saves and keeps the window open
     * whatever the result. Cancel closes without saving. Each button's width grows with the font
     * size: a size of 12 gives 73 + 12 = 85 pixels.
     */
    public JPanel createButtonPanel() {
        JButton btnOk = GraphicUtil.createGradientTextButton(df, application
                .getResourceString("OK_BTN_LABEL"), bgColor1);
        btnOk.setPreferredSize(new Dimension(
                73 + application.getFontSize().intValue(), 18));
        btnOk.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                // The wait cursor covers only the synchronous part of submit. The channel update
                // that submit starts on another thread may still be running when the cursor is
                // reset.
                setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                final boolean submit = submit();
                setCursor(Cursor.getDefaultCursor());

                // A false result means a threshold failed its check, so the window stays open and
                // the value can be corrected.
                if (submit) {
                    close();
                }

            }
        });

        JButton btnCancel = GraphicUtil.createGradientTextButton(df,
                application.getResourceString("CANCEL_BTN_LABEL"), bgColor1);
        btnCancel
                .setPreferredSize(new Dimension(
                        73 + application.getFontSize().intValue(), 18));
        btnCancel.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                close();
            }
        });

        JButton btnApply = GraphicUtil.createGradientTextButton(df,
                application.getResourceString("APPLY_BTN_LABEL"), bgColor1);
        btnApply
                .setPreferredSize(new Dimension(
                        73 + application.getFontSize().intValue(), 18));
        btnApply.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                // The result is ignored here. A failed threshold keeps its old stored value while
                // everything else is saved.
                submit();
            }
        });

        JPanel panel = GraphicUtil.createPanelWithInsets(new Insets(10, 10, 0,
                0));
        panel.setBackground(bgColor1);

        GridBagLayout gbl = new GridBagLayout();
        GridBagConstraints gbc = new GridBagConstraints();
        panel.setLayout(gbl);

        gbc.anchor = GridBagConstraints.EAST;
        gbc.insets = new Insets(5, 5, 3, 5);
        gbc.weightx = 0;
        GraphicUtil.gblAdd(panel, btnOk, gbc, 0, 0, 1, 1);
        GraphicUtil.gblAdd(panel, btnApply, gbc, 1, 0, 1, 1);
        GraphicUtil.gblAdd(panel, btnCancel, gbc, 2, 0, 1, 1);
        return panel;
    }
    
    /**
     * Removes the selected user-added sound from all four combos and from allSoundMap. Built-in
     * names and none have a null file and cannot be deleted; trying shows DEFAULT_SOUND_WARNING
     * instead.
     */
    public class deleteSoundListener implements ActionListener {

        RoundComboBox roundComboBox;

        public deleteSoundListener(RoundComboBox roundComboBox) {
            this.roundComboBox = roundComboBox;
        }

        public void actionPerformed(ActionEvent e) {
            if (allSoundMap.get((String)roundComboBox.getSelectedItem()) != null) {
                String toDelete = (String) roundComboBox.getSelectedItem();
                for (int i = 0; i < soundCombos.length; i++) {
                    // Any combo showing the sound is first moved to index 0 (none), so removing
                    // the item never leaves a combo on a deleted sound. This selection change
                    // fires the test listener, which plays nothing for none.
                    if (((String) soundCombos[i].getSelectedItem())
                            .equals(toDelete)) {
                        soundCombos[i].setSelectedIndex(0);
                    }
                    soundCombos[i].removeItem(toDelete);
                }
                // The sound leaves the map last. The next submit stores the reduced map in the
                // user setup.
                allSoundMap.remove(toDelete);
            } else {
                application
                        .showMessageDialog(application
                                .getResourceString("DEFAULT_SOUND_WARNING"));
            }

        }

    }

    /**
     * Lets the user pick a .wav file. Its file name is added to every combo just after none and to
     * allSoundMap, and it is then selected in the combo whose open button was pressed.
     */
    public class openSoundListener implements ActionListener {

        RoundComboBox roundComboBox;

        public openSoundListener(RoundComboBox roundComboBox) {
            this.roundComboBox = roundComboBox;

        }

        public void actionPerformed(ActionEvent e) {
            JFileChooser chooser = new JFileChooser();

            ReduxFileFilter filter = new ReduxFileFilter();
            filter.addExtension("wav");
            filter.setDescription("WAVE");
            chooser.setFileFilter(filter);

            int option = chooser.showOpenDialog(AllarmSetupWindow.this);

            if (option == JFileChooser.APPROVE_OPTION) {
                File file = chooser.getSelectedFile();

                // The name is checked again after the dialog closes. The check is case-sensitive
                // and ignores surrounding spaces: "song.wav" passes, while "SONG.WAV" is refused
                // with ONLY_WAVE_ALLOWED_WARNING.
                if (file.getName().trim().endsWith(".wav")) {

                    String nameInCombo = null;

                    nameInCombo = file.getName();

                    // Sounds are keyed by file name alone. So once a user sound with some name is
                    // stored, a second file with that name from another folder is refused.
                    if (allSoundMap.get(nameInCombo) != null) {
                        application
                                .showMessageDialog(application
                                        .getResourceString("SOUND_NAME_ALREADY_WARNING"));
                    } else {
                        for (int i = 0; i < soundCombos.length; i++) {
                            // Index 1 keeps new user sounds right after none, the same place
                            // createAllarmPanel puts them.
                            soundCombos[i].insertItemAt(nameInCombo, 1);
                        }
                        File f = chooser.getSelectedFile();
                        allSoundMap.put(nameInCombo, f);
                        // Selecting the new sound fires testSoundListener, so it plays at once.
                        roundComboBox.setSelectedIndex(1);
                    }
                } else {
                    application
                            .showMessageDialog(application
                                    .getResourceString("ONLY_WAVE_ALLOWED_WARNING"));
                }

            }
        }
    }

    /**
     * Plays a combo's new selection. A user-added sound is played through its file URL if the file
     * still exists, a built-in name is played by name, and none is not played at all.
     */
    public class testSoundListener implements ActionListener {

        RoundComboBox roundComboBox;

        public testSoundListener(RoundComboBox roundComboBox) {
            this.roundComboBox = roundComboBox;

        }

        public void actionPerformed(ActionEvent e) {
            if (!(roundComboBox.getSelectedItem()).equals(NONE)) {
                File f = (File) allSoundMap.get((String) roundComboBox
                        .getSelectedItem());
                if (f != null) {
                    try {
                        // A file that has gone missing shows NO_SOUND_FILE_WARNING, but its name
                        // stays in the list.
                        if (f.exists()) {
                            application.testSound(f.toURL());
                        } else {
                            application
                                    .showMessageDialog(application
                                            .getResourceString("NO_SOUND_FILE_WARNING"));
                        }
                    } catch (MalformedURLException e1) {
                        e1.printStackTrace();
                    }
                } else {
                    // A null file means a built-in name, which the application plays by that name.
                    application.testSound((String) roundComboBox
                            .getSelectedItem());
                }
            }
        }
    }
    
    
    /**
     * Fills allSoundMap in the order none, the user's saved sounds, then the built-in names from
     * the semicolon-separated WAVS_NAME resource; for example, "a;b" gives keys a and b with null
     * files. A LinkedHashMap keeps a key's first position when the key is put again. So a built-in
     * name that is also a saved key stays in the user position, but its file becomes null.
     */
    protected void createWavsName() {
        
        String names = application.getResourceString("WAVS_NAME");
        StringTokenizer st = new StringTokenizer(names, ";");
        LinkedHashMap<String, File> userSetupAllSoundMap = userSetup.getSoundMap();

        allSoundMap.put(NONE, null);
        if (userSetupAllSoundMap != null) {
            Iterator it = userSetupAllSoundMap.keySet().iterator();
            while (it.hasNext()) {
                String k = (String) it.next();                
                allSoundMap.put(k, (File) userSetupAllSoundMap.get(k));
            }
        }
        
        while (st.hasMoreElements()) {
            allSoundMap.put(st.nextToken(), null);
        }

       
    }

    

    /**
     * Copies every control into userSetup and writes it with writeUserSetup, even when a threshold
     * fails. Returns false if either threshold fails its check, and in that case the failing
     * threshold keeps its previous stored value. The channel update runs on a new thread and is
     * not awaited.
     */
    public boolean submit() {
        boolean submit = true;

        Runnable runnable = new Runnable() {

            public void run() {
                updChannelsOn();
            }
        };

        // Started first and never joined, so submit returns without waiting for the channel
        // update.
        new Thread(runnable).start();
        
        application.getUserManager().setNoPndFlag(excludePNDCheck.isSelected());
        
        userSetup.setExecutedWavName((String) executedSound.getSelectedItem());

        userSetup.setPopupExeCheck(popupCheck.isSelected());
        
        userSetup.setOnTradeWavName((String) allarmOnTrade.getSelectedItem());

        userSetup.setOnPartialTradeWavName((String) allarmOnPartialTrade
                .getSelectedItem());

        userSetup.setOnRJBTradeWavName((String) allarmOnRJBTrade
                .getSelectedItem());

        // Stores the live map, including none and the built-in names with null files.
        userSetup.setSoundMap(allSoundMap);
        userSetup.setLiveOrdersCheck(liveOrdersCheck.isSelected());

        // An unticked warning is stored as null, which createAllarmPanel reads as off the next
        // time the window opens.
        if (warning1Check.isSelected()) {
            try {
                percentField.check();
                Number num = percentField.getNumber();
                userSetup.setPercPriceWarning(num);
                submit = true;
            } catch (ApplicationException ex2) {
                submit = false;
                String text = null;
                // Only these three error codes show BAD_FORMAT_WARNING, filled with the
                // exception's first parameter. Any other code fails the save without a message.
                if (ex2.getErrorCode() == 666908L
                        || ex2.getErrorCode() == 666907L
                        || ex2.getErrorCode() == 666903L) {
                    text = application.getResourceStringParameter(
                            "BAD_FORMAT_WARNING", ex2.getErrorParameters()[0]);
                    application.showMessageDialog(text, application
                            .getResourceString("WARNING_LABEL"), new Dimension(
                            250, 90));
                }
            }

        } else {
            userSetup.setPercPriceWarning(null);
        }

        // This block never sets submit back to true, so a failure in the first threshold still
        // makes the result false.
        if (warning2Check.isSelected()) {
            try {
                controvalField.check();
                Number numb = controvalField.getNumber();
                userSetup.setControvalWarning(numb);
            } catch (ApplicationException e) {
                submit = false;
                String text = null;
                if (e.getErrorCode() == 666908L
                        || e.getErrorCode() == 666907L
                        || e.getErrorCode() == 666903L) {
                    text = application.getResourceStringParameter(
                            "BAD_FORMAT_WARNING", e.getErrorParameters()[0]);
                    application.showMessageDialog(text, application
                            .getResourceString("WARNING_LABEL"), new Dimension(
                            250, 90));
                }
            }
        } else {
            userSetup.setControvalWarning(null);
        }

        // Written even when submit is false, so the sounds, flags and any valid threshold are
        // saved.
        application.writeUserSetup(userSetup);

        return submit;
    }

    /**
     * Any exception from setClosed is printed, and the window then stays open.
     */
    public void close() {
        try {
            setClosed(true);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Does nothing. Because userSetup is changed only in submit, closing without submitting leaves
     * the stored setup as it was.
     */
    public void onClose() {
    }

    /**
     * Returns one null element, matching the constructor's single Application parameter.
     */
    public static Object[] getDefaultParameters() {
        return new Object[] { null };
    }

    /**
     * Matches the constructor's only parameter type.
     */
    public static Class[] getConstructorParamClasses() {
        return new Class[] { Application.class };
    }

    /**
     * windowInfo is not read; the window is rebuilt from appl alone, and its controls reload from
     * the user setup.
     */
    public static Object[] getSavedParameters(WindowInfo windowInfo,
            Application appl) {
        return new Object[] { appl };
    }

    /**
     * No help topic is named for this window.
     */
    public String getHelpName() {
        return null;
    }

    /**
     * No graphics are cached beyond construction, so there is nothing to reload here.
     */
    public void reloadGraphics() {
    }

    public void setHighlighterEnabled(boolean flag, boolean mono) {
    }

}
