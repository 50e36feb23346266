/*
 * Swing internal window for defining, listing, removing and editing alarms on stock and forex
 * instruments, and for firing them as market updates arrive. Each alarm is an AllarmCondition held
 * in three structures that must stay in step: listModel holds its display string, positions holds
 * the object at the same index, and instrument groups the conditions by instrument id, with forex
 * ids prefixed by "$". Adding an active condition subscribes allarmListener to the instrument's
 * feed when no other active condition has done so, and removal unsubscribes once no active
 * condition remains. Each update is checked on a new thread, which shows the alarm dialog and may
 * play the chosen sound. Custom WAV sounds sit beside built-in names in allAllarmSoundMap and are
 * saved to the user setup.
 */
package it.milevo.app.redux.application;

import it.milevo.app.redux.application.action.DetachInternalWindowAction;
import it.milevo.app.redux.application.bean.AllarmCondition;
import it.milevo.app.redux.application.bean.UserSetup;
import it.milevo.app.redux.application.config.SmallAllarmSetupWindow;
import it.milevo.app.redux.application.sharedobject.ApplicationException;
import it.milevo.app.redux.awt.GraphicUtil;
import it.milevo.app.redux.awt.RoundComboBox;
import it.milevo.app.redux.awt.RoundNumberField;
import it.milevo.app.redux.awt.RoundTextField;
import it.milevo.app.redux.awt.ui.GradientScrollBarUI;
import it.milevo.app.redux.awt.ui.RoundButtonUI;
import it.milevo.app.redux.data.DataI;
import it.milevo.app.redux.data.TableDataI;
import it.milevo.app.redux.table.UpdateListener;
import it.milevo.app.redux.util.ReduxFileFilter;
import it.milevo.util.logging.LoggingService;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.net.MalformedURLException;
import java.text.DecimalFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.concurrent.ExecutionException;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.border.LineBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.plaf.ScrollBarUI;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyleContext;

public class AllarmConditionWindow extends InternalWindowDropTarget implements ListSelectionListener
{
    /**
     * Indexes of typeCombo's items in their order (price, percent change, volume, bid, ask). The
     * selected index is stored as the condition's type, and the check threads use it to pick which
     * update field to read.
     */
    protected static final int PRICE_TYPE = 0;
    protected static final int VAR_TYPE = 1;
    protected static final int VOLUME_TYPE = 2;
    protected static final int BID_TYPE = 3;
    protected static final int ASK_TYPE = 4;
    /**
     * Indexes of condCombo's items: 0 is ">=" and 1 is "<=". The selected index is stored as the
     * condition's sign.
     */
    protected static final int GRATER_THEN = 0;
    protected static final int SMALLER_THEN = 1;
    /**
     * Indexes matching colorCombo's item order (red, white, green, yellow, blue, pink). The
     * selected index is stored with setColor.
     */
    protected static final int RED_COL = 0;
    protected static final int WHITE_COL = 1;
    protected static final int GREEN_COL = 2;
    protected static final int YELLOW_COL = 3;
    protected static final int BLUE_COL = 4;
    protected static final int PINK_COL = 5;
    protected static final int STOCK = 0;
    protected static final int FOREX = 1;
    protected int instrumentType;
    protected Font font;
    protected Color bgColor;
    protected Color bgColor1;

    protected Color bgColor2;
    protected Color bgConfColor;
    protected Color fg;
    protected Color compFg;

    protected Application application;
    protected UserSetup userSetup;
    protected DecimalFormat decimal4DigitFormat;

    private DefaultListModel listModel;
    private JScrollPane listScrollPane;
    protected JButton btnAdd;
    protected JButton btnRemove;
    protected JButton btnModify;

    protected JList list;
    protected JPanel listPanel;
    protected JPanel panel;
    protected JPanel buttonPanel;
    protected JPanel southPanel;
    protected JPanel mainPanel;

    protected JButton btnOk;
    protected RoundTextField symbolField;
    protected RoundComboBox typeCombo;
    protected RoundComboBox condCombo;
    protected RoundNumberField numberField;
    protected RoundComboBox soundCombo;
    protected JButton openSound;
    protected JButton deleteSound;
    protected RoundComboBox colorCombo;
    protected JCheckBox suspendedCheck;
    protected JCheckBox loopSound;
    protected JPanel searchPanel;
    protected JPanel conditionPanel;
    protected JPanel soundPanel;
    protected JPanel colorPanel;
    protected JPanel iconeApriCancella;
    protected JPanel lastPanel;
    protected JButton searchButton;
    protected JLabel addNewAllarmLbl;
    protected JLabel symbolLabel;
    protected JLabel paramLabel;
    protected JLabel soundLabel;
    protected JLabel colorLabel;
    /**
     * Maps a sound name to its WAV file. NONE and built-in sounds map to null and are played by
     * name. Sounds added with the open button map to their File and are played from disk. Within
     * each of these groups, the LinkedHashMap's insertion order sets the combo order built by
     * createWavsName.
     */
    public LinkedHashMap<String, File> allAllarmSoundMap = new LinkedHashMap<String, File>();
    /**
     * Name meaning no sound. createWavsName puts it first in the combo, so a selected sound index
     * above 0 means a real sound.
     */
    public final static String NONE = "none";

    /**
     * Registry row of the instrument last resolved from the symbol field, one for stocks and one
     * for forex. After a successful lookup at most one of the two is non-null, and which one
     * decides whether the next alarm is built as a stock or a forex condition. Field 0 is compared
     * with a newly resolved id to skip a repeat lookup, and field 1 is written back into the
     * symbol field.
     */
    protected DataI anag = null;
    protected DataI anagForex = null;

    /**
     * Maps an instrument id to the Vector of its AllarmCondition objects; forex ids carry a
     * leading "$". AllarmListener looks conditions up here for each update. The add and remove
     * methods consult it to decide when to subscribe or unsubscribe.
     */
    protected Hashtable instrument = new Hashtable();
    /**
     * AllarmCondition objects in the same order as listModel's strings, so a list index selects
     * the object at the same position. Every add and remove changes both.
     */
    protected Vector positions = new Vector();

    /**
     * One listener registered with both the stock and the forex feeds for every subscribed
     * instrument. The same instance is passed to unsubscribe to detach it.
     */
    protected UpdateListener allarmListener = new AllarmListener();

    protected String prcStr;
    protected String varPerStr;
    protected String volStr;
    protected String bidStr;
    protected String askStr;

    /**
     * Upper bound on listModel's size, enforced by every add path. It is set once in the
     * constructor and is at least 50.
     */
    protected int maxAllarmNum;

    /**
     * Preferred height in pixels of both the Remove/Modify bar and the Close bar.
     */
    protected final int buttonsPanelHight = 40;

    /**
     * Reads colours and formats from the application, sets the alarm limit, builds the UI and then
     * replays allarmsInfo. Each string is parsed by AllarmCondition.setParameters and appended
     * through addAllarm(AllarmCondition), so restored alarms pass the same limit and duplicate
     * checks and subscribe to feeds like new ones. A null allarmsInfo gives an empty list. The
     * labels and listModel are created before the replay because each condition is built with the
     * labels and added to listModel.
     */
    public AllarmConditionWindow(Application appl, String[] allarmsInfo)
    {
        super(appl, "AllarmCondition", "", "", true, true, false, true);
        application = appl;
        userSetup = application.getUserSetup();
        decimal4DigitFormat = appl.getDecimal4digitFormat();
        font = application.getDefaultFont();
        bgColor = appl.getBackgroundColor();
        bgColor1 = appl.getBackground1Color();
        bgColor2 = appl.getBackground2Color();
        bgConfColor = appl.getConfBackgroundColor();
        fg = application.getForegroundColor();
        compFg = application.getComponentsForegroundColor();

        String property = System.getProperties().getProperty("redux.maximumAllarmConditions");
        if (LoggingService.getDefaultLogger().isLoggingInfo())
            LoggingService.getDefaultLogger().logInfo(this, " maximumAllarmConditions = " + property);

        // The property can raise the limit but never lower it below 50. "120" gives 120 and "30"
        // gives 50. A non-numeric value such as "abc" makes the Integer constructor throw, which
        // also falls back to 50. A missing or blank property gives 50.
        if (property != null && property.trim().length() > 0)
        {
            try
            {
                maxAllarmNum = new Integer(property);
                if (maxAllarmNum < 50) // Allarmi minimi obbligatori!
                    maxAllarmNum = 50;
            }
            catch (Exception e)
            {
                e.printStackTrace();
                maxAllarmNum = 50;
            }
        }
        else
            maxAllarmNum = 50;

        prcStr = application.getResourceString("LONG_PZO_LABEL");
        varPerStr = application.getResourceString("VAR_PERC_LABEL");
        volStr = application.getResourceString("CC_volume");

        askStr = application.getResourceString("PZO_ASK");
        bidStr = application.getResourceString("PZO_BID");

        listModel = new DefaultListModel();
        list = new JList(listModel);
        list.setFont(font);
        list.setForeground(compFg);
        list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        list.setSelectedIndex(0);
        list.addListSelectionListener(this);

        listScrollPane = new JScrollPane(list);
        listScrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
        listScrollPane.getVerticalScrollBar().setUI((ScrollBarUI) GradientScrollBarUI.createUI(listScrollPane.getVerticalScrollBar(), bgConfColor));

        listScrollPane.setBackground(bgColor1);

        getContentPane().setBackground(bgColor1);
        getContentPane().add(createMainPanel());
        initDropTarget(this);

        for (int i = 0; allarmsInfo != null && i < allarmsInfo.length; i++)
        {
            AllarmCondition ac = new AllarmCondition(prcStr, varPerStr, volStr, bidStr, askStr);
            ac.setParameters(allarmsInfo[i]);
            addAllarm(ac);
        }

        setTitle(application.getResourceString("allarmiLabel"));
        setPreferredSize(new Dimension(800, 470));
    }

    /**
     * Builds the left side: the alarm list with its scroll bar, above a bar holding Modify and
     * Remove. The condition editor from createConditionPanel goes to the east. listScrollPane must
     * exist first, since it is placed directly.
     */
    public JPanel createMainPanel()
    {
        listPanel = GraphicUtil.createPanelWithInsets(new Insets(0, 0, 0, 0));
        listPanel.setLayout(new BorderLayout(0, 0));
        listPanel.setBackground(bgColor1);

        btnRemove = GraphicUtil.createGradientTextButton(font, application.getResourceString("REMOVE_LABEL"), bgColor1);
        btnRemove.setPreferredSize(new Dimension(73 + application.getFontSize().intValue(), 18));
        btnRemove.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                removeAllarm();
            }
        });

        btnModify = GraphicUtil.createGradientTextButton(font, application.getResourceString("MODIFY_LABEL"), bgColor1);
        btnModify.setPreferredSize(new Dimension(73 + application.getFontSize().intValue(), 18));
        btnModify.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                modifyAllarm();
            }
        });

        buttonPanel = GraphicUtil.createPanelWithInsets(new Insets(0, 0, 0, 0));

        GridBagLayout gbl = new GridBagLayout();
        GridBagConstraints gbc = new GridBagConstraints();
        buttonPanel.setLayout(gbl);
        buttonPanel.setBackground(bgColor1);

        gbc.insets = new Insets(0, 0, 0, 5);
        gbc.fill = GridBagConstraints.NONE;
        gbc.weightx = 0;
        gbc.anchor = GridBagConstraints.WEST;
        gbc.insets = new Insets(0, 3, 0, 3);
        // Remove is placed in grid column 1 and Modify in column 0, so Modify shows on the left
        // even though Remove is added first.
        GraphicUtil.gblAdd(buttonPanel, btnRemove, gbc, 1, 0, 1, 1);
        gbc.insets = new Insets(0, 5, 0, 0);
        GraphicUtil.gblAdd(buttonPanel, btnModify, gbc, 0, 0, 1, 1);

        listPanel.add("Center", listScrollPane);
        listPanel.add("South", buttonPanel);

        mainPanel = GraphicUtil.createPanelWithInsets(new Insets(0, 0, 0, 0));
        mainPanel.setLayout(new BorderLayout(0, 0));
        mainPanel.setBackground(bgColor1);

        mainPanel.add("Center", listPanel);
        mainPanel.add("East", createConditionPanel());
        // Only the height counts here. The bar sits in BorderLayout's south, which stretches it to
        // the container width, and getWidth() is still zero before layout.
        buttonPanel.setPreferredSize(new Dimension(buttonPanel.getWidth(), buttonsPanelHight));

        return mainPanel;
    }

    /**
     * Opens the edit window for the selected alarm. The registry lookup runs in doInBackground.
     * When nothing is selected, getAllarm returns null and no window opens. The "$" prefix of the
     * stored instrument id picks the forex registry, and it is stripped before that lookup.
     */
    protected void modifyAllarm()
    {
        InternalWindowSwingWorker<AllarmCondition, Object> worker = new InternalWindowSwingWorker<AllarmCondition, Object>()
        {

            // Constructor argument for the edit window. It is filled in doInBackground and read in
            // doAfter after get() has returned.
            Object param = null;

            @Override
            protected AllarmCondition doInBackground() throws Exception
            {
                DataI anagrafica = null;

                AllarmCondition ac = getAllarm();
                if (ac != null)
                {
                    String id = ac.getInstrumentId();
                    if (!id.startsWith("$"))
                    {
                        anagrafica = application.getStockAnagManager().getRowAnagFromInstrumentId(id);
                        anag = anagrafica;
                        // Ten values in this order: display symbol (registry field 1), type index,
                        // sign index, reference value formatted by decimal4DigitFormat, wav name,
                        // colour index, loop flag, suspended flag, selected list index, and the
                        // condition itself.
                        param = new Object[] { anag.getFieldValue(1), ac.getTypeCondition(), ac.getSignCondition(), decimal4DigitFormat.format(ac.getReferenceValue()), ac.getWavName(), ac.getColorIndex(), ac.isLoopSound(), ac.isSuspended(), getAllarmIndex(), ac };
                    }
                    else
                    {
                        anagrafica = application.getForexAnagManager().getRowAnagFromInstrumentId(id.substring(1));
                        anagForex = anagrafica;
                        param = new Object[] { anagForex.getFieldValue(1), ac.getTypeCondition(), ac.getSignCondition(), decimal4DigitFormat.format(ac.getReferenceValue()), ac.getWavName(), ac.getColorIndex(), ac.isLoopSound(), ac.isSuspended(), getAllarmIndex(), ac };

                    }
                }
                return ac;
            }

            @Override
            protected void doAfter()
            {
                AllarmCondition ac = null;
                try
                {
                    ac = get();
                }
                catch (InterruptedException e1)
                {
                    LoggingService.getDefaultLogger().logError(this, e1);
                }
                catch (ExecutionException e1)
                {
                    LoggingService.getDefaultLogger().logError(this, e1);
                }
                if (ac != null)
                {
                    // If get() is interrupted or fails, ac stays null and nothing opens. Otherwise
                    // a SmallAllarmSetupWindow is built from the application, this window and
                    // param, and placed 20 pixels right of and below this window's location.
                    Point p2 = getLocation();
                    DetachInternalWindowAction detachAction = new DetachInternalWindowAction("modifyAllarm", application, SmallAllarmSetupWindow.class, new Class[] { Application.class, AllarmConditionWindow.class, Object[].class });
                    detachAction.setConstructorParameters(new Object[] { application, AllarmConditionWindow.this, param });
                    detachAction.setPoint(new Point((int) p2.x + 20, (int) p2.y + 20));
                    detachAction.actionPerformed(null);
                }
            }
        };
        worker.executeEhanced(this);
    }

    /**
     * Builds the bar holding the Close button. Its height matches the list's button bar through
     * buttonsPanelHight.
     */
    private JPanel createButtonPanel()
    {
        btnOk = GraphicUtil.createGradientTextButton(font, application.getResourceString("CLOSE_LABEL"), bgColor1);
        btnOk.setPreferredSize(new Dimension(73 + application.getFontSize().intValue(), 18));
        btnOk.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                // close() writes the user setup first. The current sound map is passed to
                // setAllarmSoundMap only after that.
                close();
                userSetup.setAllarmSoundMap(allAllarmSoundMap);
            }
        });

        southPanel = GraphicUtil.createPanelWithInsets(new Insets(0, 0, 0, 0));
        southPanel.setBackground(bgColor1);

        GridBagLayout gbl = new GridBagLayout();
        GridBagConstraints gbc = new GridBagConstraints();
        southPanel.setLayout(gbl);

        gbc.anchor = GridBagConstraints.CENTER;
        gbc.insets = new Insets(0, 5, 0, 5);
        gbc.weightx = 0;
        GraphicUtil.gblAdd(southPanel, btnOk, gbc, 0, 0, 1, 1);

        southPanel.setPreferredSize(new Dimension(southPanel.getWidth(), buttonsPanelHight));
        return southPanel;
    }

    /**
     * Builds the bordered editor on the right as a GridBag of label/control rows: title, symbol
     * with search, type/sign/number, sound label and combo, open/delete/loop icons, colour with
     * the suspended box, and the Add button. The Close bar goes below it.
     * createConditionComponents must run first, because these rows place the panels it creates.
     */
    protected JPanel createConditionPanel()
    {
        JPanel eastPanel = GraphicUtil.createPanelWithInsets(new Insets(7, 7, 0, 7));
        eastPanel.setOpaque(false);
        eastPanel.setLayout(new BorderLayout());

        btnAdd = GraphicUtil.createGradientTextButton(font, "< " + application.getResourceString("ADD_LABEL"), bgColor);
        btnAdd.setPreferredSize(new Dimension(100 + application.getFontSize().intValue(), 18));
        btnAdd.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                addAllarm();
            }
        });

        createConditionComponents();

        panel = GraphicUtil.createPanelWithInsets(new Insets(0, 0, 0, 0));
        GridBagLayout gbl = new GridBagLayout();
        GridBagConstraints gbc = new GridBagConstraints();
        panel.setLayout(gbl);
        panel.setBackground(bgColor);
        panel.setBorder(BorderFactory.createCompoundBorder(new LineBorder(application.getConfLine1Color(), 1), new LineBorder(application.getConfLine2Color(), 1)));

        gbc.fill = GridBagConstraints.NONE;
        gbc.weightx = 0;
        gbc.anchor = GridBagConstraints.WEST;

        addNewAllarmLbl = new JLabel(application.getResourceString("NEW_ALLARM"));
        addNewAllarmLbl.setFont(new Font(font.getName(), Font.BOLD, font.getSize()));
        addNewAllarmLbl.setForeground(fg);
        gbc.insets = new Insets(0, 2, 0, 2);
        GraphicUtil.gblAdd(panel, addNewAllarmLbl, gbc, 0, 0, 2, 1);

        gbc.insets = new Insets(3, 2, 3, 2);
        symbolLabel = new JLabel(application.getResourceString("SYMBOL_LABEL") + ":");
        symbolLabel.setFont(font);
        symbolLabel.setForeground(fg);
        GraphicUtil.gblAdd(panel, symbolLabel, gbc, 0, 1, 1, 1);
        symbolLabel.setOpaque(false);

        GraphicUtil.gblAdd(panel, searchPanel, gbc, 1, 1, 1, 1);

        paramLabel = new JLabel(application.getResourceString("PRAMETERS_LABEL") + ":");
        paramLabel.setForeground(fg);
        paramLabel.setFont(font);
        GraphicUtil.gblAdd(panel, paramLabel, gbc, 0, 2, 1, 1);
        paramLabel.setOpaque(false);

        GraphicUtil.gblAdd(panel, conditionPanel, gbc, 1, 2, 1, 1);

        gbc.insets = new Insets(3, 2, 0, 2);
        GraphicUtil.gblAdd(panel, soundPanel, gbc, 0, 3, 1, 1);
        GraphicUtil.gblAdd(panel, soundCombo, gbc, 1, 3, 1, 1);

        gbc.insets = new Insets(0, 2, 0, 2);
        GraphicUtil.gblAdd(panel, iconeApriCancella, gbc, 1, 4, 1, 1);

        gbc.insets = new Insets(0, 2, 0, 2);
        GraphicUtil.gblAdd(panel, colorPanel, gbc, 0, 5, 1, 1);
        GraphicUtil.gblAdd(panel, lastPanel, gbc, 1, 5, 1, 1);

        GraphicUtil.gblAdd(panel, btnAdd, gbc, 0, 6, 1, 1);
        
        // Fixed preferred size of the editor box. The list in BorderLayout's centre takes the rest
        // of the window's width.
        panel.setPreferredSize(new Dimension(500, 380));
        eastPanel.add("Center", panel);
        eastPanel.add("South", createButtonPanel());

        return eastPanel;
    }

    /**
     * Creates the editor's controls and the small panels that group them. The fields set here are
     * placed by createConditionPanel and later read by addAllarm and reloadLayout.
     */
    private void createConditionComponents()
    {
        symbolField = new RoundTextField(10, bgColor);
        symbolField.setFont(font);
        symbolField.setForeground(compFg);
        symbolField.setPreferredSize(new Dimension(symbolField.getPreferredSize().width, 17));
        symbolField.setName(application.getResourceString("SYMBOL_LABEL"));

        searchButton = new JButton(application.getImage("lenteSmall"));
        searchButton.setMargin(new Insets(0, 0, 0, 0));

        searchButton.setBorder(BorderFactory.createEmptyBorder());
        searchButton.setActionCommand("search");
        searchButton.setFocusPainted(false);

        // The magnifier button opens a SearchTabsWindow as a detached internal window, built with
        // the application as its only constructor argument.
        DetachInternalWindowAction searchAction = new DetachInternalWindowAction(application.getResourceString("SERCH_LABEL"), application, SearchTabsWindow.class, new Class[] { Application.class });
        searchAction.setConstructorParameters(new Object[] { application });

        searchButton.setBackground(bgColor);
        searchButton.addActionListener(searchAction);

        searchPanel = GraphicUtil.createPanelWithInsets(new Insets(0, 0, 0, 0));
        searchPanel.setLayout(new BorderLayout(0, 0));

        searchPanel.add("Center", symbolField);
        searchPanel.add("East", searchButton);
        searchPanel.setBackground(bgColor);

        // The items follow the PRICE_TYPE..ASK_TYPE order, so getSelectedIndex() can be stored
        // directly as the condition type.
        typeCombo = new RoundComboBox(new String[] { prcStr, varPerStr, volStr, bidStr, askStr }, bgColor);
        typeCombo.setFont(font);
        typeCombo.setForeground(compFg);
        typeCombo.setPreferredSize(new Dimension(typeCombo.getPreferredSize().width + 3, 17));

        condCombo = new RoundComboBox(new String[] { ">=", "<=" }, bgColor);
        condCombo.setFont(font);
        condCombo.setForeground(compFg);
        condCombo.setPreferredSize(new Dimension(condCombo.getPreferredSize().width + 3, 17));
        typeCombo.setOpaque(false);

        // Accepts only digits, comma, dot and minus in eight columns and formats with
        // decimal4DigitFormat. addAllarm runs check() on it before reading getNumber().
        numberField = new RoundNumberField(decimal4DigitFormat, 8, "0123456789,.-", bgColor, true);
        numberField.setName(application.getResourceString("PRAMETERS_LABEL"));
        numberField.setFont(font);
        numberField.setForeground(compFg);
        numberField.setPreferredSize(new Dimension(numberField.getPreferredSize().width, 17));
        numberField.setAllowEmpty(false);

        conditionPanel = GraphicUtil.createPanelWithInsets(new Insets(0, 0, 0, 0));
        conditionPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 1, 1));

        conditionPanel.setBackground(bgColor);
        conditionPanel.add(typeCombo);
        conditionPanel.add(condCombo);
        conditionPanel.add(numberField);

        openSound = new JButton(application.getImage("apri"));
        openSound.setMargin(new Insets(0, 0, 0, 0));
        openSound.setForeground(fg);
        openSound.setBorder(BorderFactory.createEmptyBorder());
        openSound.setOpaque(false);
        openSound.setFocusPainted(false);

        deleteSound = new JButton(application.getImage("deleteOrder"));
        deleteSound.setMargin(new Insets(0, 0, 0, 0));
        deleteSound.setForeground(fg);
        deleteSound.setBorder(BorderFactory.createEmptyBorder());
        deleteSound.setOpaque(false);
        deleteSound.setFocusPainted(false);

        iconeApriCancella = new JPanel(new FlowLayout(FlowLayout.LEFT));
        iconeApriCancella.setForeground(fg);
        iconeApriCancella.setBorder(BorderFactory.createEmptyBorder());
        iconeApriCancella.add(openSound);

        iconeApriCancella.add(deleteSound);
        iconeApriCancella.setOpaque(false);

        // soundCombo must exist before createWavsName runs, because that method does nothing while
        // soundCombo is null.
        soundCombo = new RoundComboBox(bgColor);
        createWavsName();

        soundCombo.setPreferredSize(new Dimension(140, 17));
        soundCombo.setFont(font);
        soundCombo.setForeground(compFg);
        // A selection change plays the chosen sound as a preview. The open and delete buttons add
        // or remove custom WAV entries in the same combo.
        soundCombo.addActionListener(new testSoundListener(soundCombo));
        deleteSound.addActionListener(new deleteSoundListener(soundCombo));
        openSound.addActionListener(new openSoundListener(soundCombo));
        soundCombo.setOpaque(false);
        openSound.setOpaque(false);

        loopSound = new JCheckBox("Loop", false);
        loopSound.setFont(font);
        loopSound.setForeground(fg);
        loopSound.setBackground(bgColor1);
        loopSound.setOpaque(false);

        soundLabel = new JLabel(application.getResourceString("SOUND_LABEL") + ":");
        soundLabel.setFont(font);
        soundLabel.setBackground(bgColor1);
        soundLabel.setForeground(fg);
        soundPanel = GraphicUtil.createPanelWithInsets(new Insets(0, 0, 0, 0));
        soundPanel.setOpaque(false);
        iconeApriCancella.add(loopSound);

        GridBagLayout gbl = new GridBagLayout();
        GridBagConstraints gbc = new GridBagConstraints();
        soundPanel.setLayout(gbl);

        gbc.insets = new Insets(0, 0, 0, 0);
        gbc.fill = GridBagConstraints.NONE;
        gbc.weightx = 0;
        gbc.anchor = GridBagConstraints.WEST;
        GraphicUtil.gblAdd(soundPanel, soundLabel, gbc, 0, 0, 1, 1);

        colorCombo = new RoundComboBox(new String[] { application.getResourceString("RED_LABEL"), application.getResourceString("WHITE_LABEL"), application.getResourceString("GREEN_LABEL"), application.getResourceString("YELLOW_LABEL"), application.getResourceString("BLU_LABEL"), application.getResourceString("PINK_LABEL") }, bgColor);
        colorCombo.setFont(font);
        colorCombo.setForeground(compFg);
        colorCombo.setPreferredSize(new Dimension(colorCombo.getPreferredSize().width, 17));

        colorPanel = GraphicUtil.createPanelWithInsets(new Insets(0, 0, 0, 0));
        colorPanel.setLayout(new BorderLayout(5, 0));
        colorPanel.setOpaque(false);
        colorLabel = new JLabel(application.getResourceString("COLOR_LABEL") + ":");
        colorLabel.setFont(font);
        colorLabel.setOpaque(false);
        colorLabel.setForeground(fg);
        colorPanel.add("West", colorLabel);

        suspendedCheck = new JCheckBox(application.getResourceString("suspendedCheckLbl"), false);
        suspendedCheck.setForeground(fg);
        suspendedCheck.setOpaque(false);

        lastPanel = new JPanel(new FlowLayout());
        lastPanel.setOpaque(false);
        lastPanel.add(colorCombo);
        lastPanel.add(suspendedCheck);
    }

    /**
     * Rebuilds allAllarmSoundMap and the sound combo. Entries are put in this order: NONE, then
     * the custom sounds saved in the user setup, then the built-in names from the WAVS_NAME
     * resource, split on ';'. A built-in name equal to a saved name overwrites its File with null.
     */
    public void createWavsName()
    {
        if(soundCombo != null)
        {
            allAllarmSoundMap.put(NONE, null);

            if(application.getUserSetup().getAllarmSoundMap() != null)
                allAllarmSoundMap.putAll(application.getUserSetup().getAllarmSoundMap());
                
            String names = application.getResourceString("WAVS_NAME");
            StringTokenizer st = new StringTokenizer(names, ";");

            for (; st.hasMoreElements();)
                allAllarmSoundMap.put(st.nextToken(), null);

            // The combo lists NONE first, then each entry that has a file, then the other names,
            // each group in map order. Example: map {none=null, a.wav=File, beep=null, b.wav=File}
            // gives [none, a.wav, b.wav, beep]. NONE has a null value, so the second loop skips it
            // to avoid listing it twice, and the array, sized to the map, is filled exactly.
            Object[] wavs = new Object[allAllarmSoundMap.keySet().size()];
            int cont = 0;
            Object[] key = allAllarmSoundMap.keySet().toArray();
            wavs[cont++] = NONE;
            for(int i=0; i<key.length; i++)
            {
                if (allAllarmSoundMap.get(key[i]) != null)
                    wavs[cont++] = key[i];
            }
            for(int i=0; i<key.length; i++)
            {
                if (allAllarmSoundMap.get(key[i]) == null && !key[i].equals(NONE))
                    wavs[cont++] = key[i];
            }
            
            // The combo is cleared at once but refilled later on the event thread. Right after
            // this method returns, the combo can still be empty.
            soundCombo.removeAllItems();
            try
            {
                SwingUtilities.invokeLater(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        for(int i=0; i<wavs.length; i++) 
                            soundCombo.addItem(wavs[i]);
                    }
                });
            }
            catch (Exception e)
            {
                LoggingService.getDefaultLogger().logError(this, e);
            }
        }
    }

    /**
     * Adds an alarm from the editor's fields. doInBackground checks the limit and the symbol,
     * throwing ApplicationException codes that doAfter turns into messages, and resolves the
     * symbol against the stock registry first and the forex registry second. doAfter then builds
     * the AllarmCondition, rejects duplicates, updates listModel, positions and instrument
     * together, and subscribes when needed.
     */
    protected void addAllarm()
    {
        InternalWindowSwingWorker<Boolean, Object> worker = new InternalWindowSwingWorker<Boolean, Object>()
        {
            @Override
            protected Boolean doInBackground() throws Exception
            {
                Boolean flag = false;
                // The limit is checked first, so a full list reports the limit even when the
                // symbol is also empty.
                if (listModel.getSize() >= maxAllarmNum)
                {
                    ApplicationException exception = new ApplicationException(666910L);
                    throw exception;
                }
                String symbol = symbolField.getText();
                if (symbol == null || symbol.length() == 0)
                {
                    ApplicationException exception = new ApplicationException(666909L);
                    throw exception;
                }
                // A symbol known to both registries is treated as a stock.
                String instId = application.getStockAnagManager().getInstrumentIdFromSymbol(symbolField.getText());
                if (instId != null)
                {
                    // The registry row is fetched only when the id differs from the cached row's
                    // field 0. The symbol field is then rewritten with the row's field 1, so it
                    // shows the registry's form of the symbol. Clearing anagForex marks the alarm
                    // as a stock one.
                    if (anag == null || !instId.equals(anag.getFieldValue(0)))
                    {
                        DataI anagrafica = application.getStockAnagManager().getRowAnagFromInstrumentId(instId);
                        anag = anagrafica;
                        symbolField.setText((String) anag.getFieldValue(1));
                    }
                    anagForex = null;
                    flag = true;
                }
                else
                {
                    if (application.getForexAnagManager().getInstrumentIdFromSymbol(symbolField.getText()) != null)
                    {
                        instId = application.getForexAnagManager().getInstrumentIdFromSymbol(symbolField.getText());
                        if (anagForex == null || !instId.equals(anagForex.getFieldValue(0)))
                        {
                            DataI anagrafica = application.getForexAnagManager().getRowAnagFromInstrumentId(instId);
                            anagForex = anagrafica;
                            symbolField.setText((String) anagForex.getFieldValue(1));
                        }
                        anag = null;
                        flag = true;
                    }
                    else
                    {
                        flag = false;
                    }
                }
                return flag;
            }

            @Override
            protected void doAfter()
            {
                StringBuffer condition = null;
                AllarmCondition allarmCondition = null;
                try
                {
                    Boolean flag = get();
                    // false means neither registry knows the symbol. Both cached rows are cleared
                    // so that no stale instrument is reused.
                    if (!flag)
                    {
                        anag = null;
                        anagForex = null;
                        application.showMessageDialog(application.getResourceStringParameter("CODE5_WARNING", symbolField.getText()), application.getResourceString("WARNING_LABEL"));
                        return;
                    }
                }
                catch (InterruptedException e)
                {
                    LoggingService.getDefaultLogger().logError(this, e);
                }
                catch (ExecutionException e)
                {
                    // Only the two codes thrown above get their own message. The empty-symbol code
                    // names the field through symbolField.getName(), and the limit code shows
                    // maxAllarmNum. Other ApplicationException codes and other exceptions go to
                    // handleException. Causes that are not Exceptions are only logged. Each of
                    // these stops the add.
                    if (e.getCause() instanceof Exception)
                    {
                        if (e.getCause() instanceof ApplicationException)
                        {
                            ApplicationException ae = (ApplicationException) e.getCause();
                            if (ae.getErrorCode() == 666909)
                            {
                                String text = application.getResourceStringParameter("NO_EMPTY_FIELD_WARNING", symbolField.getName());
                                application.showMessageDialog(text);
                            }
                            else if (ae.getErrorCode() == 666910)
                            {
                                String text = application.getResourceStringParameter("TOO_MUCH_ITEMS2_WARNING", maxAllarmNum);
                                application.showMessageDialog(text);
                            }
                            else
                            {
                                application.handleException(e);
                            }
                        }
                        else
                        {
                            application.handleException(e);
                        }
                    }
                    else
                    {
                        LoggingService.getDefaultLogger().logError(this, e);
                    }
                    return;
                }

                // A forex instrument id gets a leading "$", which later code tests to choose the
                // forex feed and registry. The display name comes from field 6 of a stock row and
                // from field 8 of a forex row.
                allarmCondition = new AllarmCondition(prcStr, varPerStr, volStr, bidStr, askStr);
                if (anag != null)
                {
                    allarmCondition.setInstrumentId((String) anag.getFieldValue(0));
                    allarmCondition.setStockName((String) anag.getFieldValue(6));
                }
                else if (anagForex != null)
                {
                    // Forex alarms are limited to the bid and ask types, the only two that
                    // CheckForexAllarmCondition reads.
                    if (typeCombo.getSelectedIndex() != BID_TYPE && typeCombo.getSelectedIndex() != ASK_TYPE)
                    {
                        anag = null;
                        anagForex = null;
                        application.showMessageDialog(application.getResourceString("BID_ASK_FX_WARNING"));
                        return;
                    }
                    allarmCondition.setInstrumentId("$" + (String) anagForex.getFieldValue(0));
                    allarmCondition.setStockName((String) anagForex.getFieldValue(8));
                }

                // The display string is the name, the type label, the sign and the number, plus
                // the suspended label in brackets when set. For example, a stock named X with
                // price, ">=" and 12.5 gives "X " + prcStr + " >= " followed by 12.5 as formatted
                // by decimal4DigitFormat.
                condition = new StringBuffer(allarmCondition.getStockName());
                condition.append(" ");

                // Index 2 (volume) falls to the final else. The order matches typeCombo's items.
                int index = typeCombo.getSelectedIndex();
                if (index == 0)
                    condition.append(prcStr + " ");
                else if (index == 1)
                    condition.append(varPerStr + " ");
                else if (index == 3)
                    condition.append(bidStr + " ");
                else if (index == 4)
                    condition.append(askStr + " ");
                else
                    condition.append(volStr + " ");
                allarmCondition.setTypeCondition(index);

                index = condCombo.getSelectedIndex();
                if (index == 0)
                    condition.append(">= ");
                else
                    condition.append("<= ");
                allarmCondition.setSignCondition(index);

                // The type and sign are already copied when the number is validated, but an
                // invalid value returns before anything is added, so the half-built condition is
                // dropped. The listed codes give a format warning naming the first error
                // parameter. Any other code goes to handleException.
                try
                {
                    numberField.check();
                }
                catch (ApplicationException e)
                {
                    String text = null;

                    if (e.getErrorCode() == 666908 || e.getErrorCode() == 666907 || e.getErrorCode() == 666909 || e.getErrorCode() == 666903)
                    {
                        application.showMessageDialog(application.getResourceStringParameter("BAD_FORMAT_WARNING", e.getErrorParameters()[0]), application.getResourceString("WARNING_LABEL"));
                    }
                    else
                    {
                        application.handleException(e);
                    }
                    return;
                }

                double number = numberField.getNumber().doubleValue();

                String strNumber = decimal4DigitFormat.format(number);
                condition.append(strNumber);
                allarmCondition.setReferenceValue(number);

                allarmCondition.setColor(colorCombo.getSelectedIndex());
                allarmCondition.setSuspended(suspendedCheck.isSelected());

                // Index 0 is NONE. A sound, and with it the loop flag, is recorded only when a
                // real sound is chosen.
                if (soundCombo.getSelectedIndex() > 0)
                {
                    allarmCondition.setWavName((String) soundCombo.getSelectedItem());
                    allarmCondition.setLoopSound(loopSound.isSelected());
                }
                if (suspendedCheck.isSelected())
                    condition.append("  (" + application.getResourceString("suspendedCheckLbl") + ")");

                // The full display string, suspended label included, is stored as the condition's
                // text. allarmIndexOf then compares with AllarmCondition.equals. On a match, the
                // warning shows the existing index and nothing is added.
                allarmCondition.setStringCondition(condition.toString());
                int i = allarmIndexOf(allarmCondition);
                if (i >= 0)
                {
                    application.showMessageDialog(application.getResourceStringParameter("ALERT_WARNING", new Integer(i)), application.getResourceString("WARNING_LABEL"), new Dimension(200, 80));
                    return;
                }

                // The size is read before adding, so the status is raised only when the list goes
                // from zero to one alarm.
                int size = listModel.getSize();
                listModel.addElement(condition.toString());
                if (size == 0)
                    application.notifyAllarmStatus(true);

                // The condition is appended to positions right after listModel, which keeps the
                // two index-aligned.
                Vector temp = (Vector) instrument.get(allarmCondition.getInstrumentId());
                positions.addElement(allarmCondition);

                final AllarmCondition ac = allarmCondition;
                // First condition for this instrument: a new Vector is registered. Unless the
                // condition is suspended, the feed is subscribed on a separate new thread rather
                // than the current one. The "$" prefix picks the forex feed and is stripped before
                // subscribing.
                if (temp == null)
                {
                    temp = new Vector();
                    temp.add(allarmCondition);
                    instrument.put(allarmCondition.getInstrumentId(), temp);

                    if (!allarmCondition.isSuspended())
                    {
                        Runnable runnable = new Runnable()
                        {
                            public void run()
                            {
                                if (!ac.getInstrumentId().startsWith("$"))
                                    application.getStockInfoManager().subscribeStock(ac.getInstrumentId(), allarmListener);
                                else
                                    application.getForexAnagManager().subscribeForex(ac.getInstrumentId().substring(1), allarmListener);
                            }
                        };
                        new Thread(runnable).start();
                    }
                }
                else
                {
                    // Known instrument: its conditions are scanned before the new one is added. A
                    // subscription is made only when the new condition is active and none of the
                    // others is. Example: existing [suspended, suspended] plus an active one
                    // subscribes; existing [active] does not, because the feed is already
                    // attached.
                    Enumeration en = temp.elements();
                    if (!allarmCondition.isSuspended())
                    {
                        boolean noSuscription = true;
                        while (en.hasMoreElements())
                        {
                            if (!((AllarmCondition) en.nextElement()).isSuspended())
                            {
                                noSuscription = false;
                                break;
                            }
                        }
                        if (noSuscription)
                        {
                            Runnable runnable = new Runnable()
                            {
                                public void run()
                                {
                                    if (!ac.getInstrumentId().startsWith("$"))
                                        application.getStockInfoManager().subscribeStock(ac.getInstrumentId(), allarmListener);
                                    else
                                        application.getForexAnagManager().subscribeForex(ac.getInstrumentId().substring(1), allarmListener);
                                }
                            };
                            new Thread(runnable).start();
                        }
                    }
                    temp.add(allarmCondition);
                }

                application.flushInitializationInfo();
            }
        };
        worker.executeEhanced(this);

    }

    /**
     * Same steps as addAllarm() but run synchronously on the calling thread: lookup, validation,
     * duplicate check, and list and map updates. The feed subscription is made inline instead of
     * on a new thread. The limit message here also carries the WARNING_LABEL title.
     */
    protected void addAllarm_old()
    {

        if (listModel.getSize() >= maxAllarmNum)
        {
            application.showMessageDialog(application.getResourceStringParameter("TOO_MUCH_ITEMS2_WARNING", new Integer(maxAllarmNum)), application.getResourceString("WARNING_LABEL"));
            return;
        }

        String symbol = null;
        String instId = null;
        DataI anagrafica = null;
        StringBuffer condition = null;
        AllarmCondition allarmCondition = null;

        symbol = symbolField.getText();

        if (symbol == null || symbol.length() == 0)
        {
            application.showMessageDialog(application.getResourceStringParameter("NO_EMPTY_FIELD_WARNING", symbolField.getName()), application.getResourceString("WARNING_LABEL"));
            return;
        }

        instId = application.getStockAnagManager().getInstrumentIdFromSymbol(symbolField.getText());
        if (instId != null)
        {
            if (anag == null || !instId.equals(anag.getFieldValue(0)))
            {
                anagrafica = application.getStockAnagManager().getRowAnagFromInstrumentId(instId);
                anag = anagrafica;
                symbolField.setText((String) anag.getFieldValue(1));
            }
            anagForex = null;
        }
        else
        {
            if (application.getForexAnagManager().getInstrumentIdFromSymbol(symbolField.getText()) != null)
            {
                instId = application.getForexAnagManager().getInstrumentIdFromSymbol(symbolField.getText());
                if (anagForex == null || !instId.equals(anagForex.getFieldValue(0)))
                {
                    anagrafica = application.getForexAnagManager().getRowAnagFromInstrumentId(instId);
                    anagForex = anagrafica;
                    symbolField.setText((String) anagForex.getFieldValue(1));
                }
                anag = null;
            }
            else
            {
                anag = null;
                anagForex = null;
                application.showMessageDialog(application.getResourceStringParameter("CODE5_WARNING", symbol), application.getResourceString("WARNING_LABEL"));
                return;
            }
        }

        allarmCondition = new AllarmCondition(prcStr, varPerStr, volStr, bidStr, askStr);
        if (anag != null)
        {
            allarmCondition.setInstrumentId((String) anag.getFieldValue(0));
            allarmCondition.setStockName((String) anag.getFieldValue(6));
        }
        else if (anagForex != null)
        {
            if (typeCombo.getSelectedIndex() != BID_TYPE && typeCombo.getSelectedIndex() != ASK_TYPE)
            {
                anag = null;
                anagForex = null;
                application.showMessageDialog(application.getResourceString("BID_ASK_FX_WARNING"));
                return;
            }
            allarmCondition.setInstrumentId("$" + (String) anagForex.getFieldValue(0));
            allarmCondition.setStockName((String) anagForex.getFieldValue(8));
        }

        condition = new StringBuffer(allarmCondition.getStockName());
        condition.append(" ");

        int index = typeCombo.getSelectedIndex();
        if (index == 0)
            condition.append(prcStr + " ");
        else if (index == 1)
            condition.append(varPerStr + " ");
        else if (index == 3)
            condition.append(bidStr + " ");
        else if (index == 4)
            condition.append(askStr + " ");
        else
            condition.append(volStr + " ");
        allarmCondition.setTypeCondition(index);

        index = condCombo.getSelectedIndex();
        if (index == 0)
            condition.append(">= ");
        else
            condition.append("<= ");
        allarmCondition.setSignCondition(index);

        try
        {
            numberField.check();
        }
        catch (ApplicationException e)
        {
            String text = null;

            if (e.getErrorCode() == 666908 || e.getErrorCode() == 666907 || e.getErrorCode() == 666909 || e.getErrorCode() == 666903)
            {
                application.showMessageDialog(application.getResourceStringParameter("BAD_FORMAT_WARNING", e.getErrorParameters()[0]), application.getResourceString("WARNING_LABEL"));
            }
            else
            {
                application.handleException(e);
            }
            return;
        }

        double number = numberField.getNumber().doubleValue();

        String strNumber = decimal4DigitFormat.format(number);
        condition.append(strNumber);
        allarmCondition.setReferenceValue(number);

        allarmCondition.setColor(colorCombo.getSelectedIndex());

        allarmCondition.setSuspended(suspendedCheck.isSelected());
        if (soundCombo.getSelectedIndex() > 0)
        {
            allarmCondition.setWavName((String) soundCombo.getSelectedItem());
            allarmCondition.setLoopSound(loopSound.isSelected());
        }
        if (suspendedCheck.isSelected())
            condition.append("  (" + application.getResourceString("suspendedCheckLbl") + ")");

        allarmCondition.setStringCondition(condition.toString());
        int i = allarmIndexOf(allarmCondition);
        if (i >= 0)
        {
            application.showMessageDialog(application.getResourceStringParameter("ALERT_WARNING", new Integer(i)), application.getResourceString("WARNING_LABEL"), new Dimension(200, 80));
            return;
        }

        int size = listModel.getSize();
        listModel.addElement(condition.toString());
        if (size == 0)
        {
            application.notifyAllarmStatus(true);
        }
        Vector temp = (Vector) instrument.get(allarmCondition.getInstrumentId());
        positions.addElement(allarmCondition);
        if (temp == null)
        {
            temp = new Vector();
            temp.add(allarmCondition);
            instrument.put(allarmCondition.getInstrumentId(), temp);
            if (!allarmCondition.isSuspended())
            {
                if (!allarmCondition.getInstrumentId().startsWith("$"))
                    application.getStockInfoManager().subscribeStock(allarmCondition.getInstrumentId(), allarmListener);
                else
                    application.getForexAnagManager().subscribeForex(allarmCondition.getInstrumentId().substring(1), allarmListener);
            }

        }
        else
        {
            Enumeration en = temp.elements();
            if (!allarmCondition.isSuspended())
            {
                boolean noSuscription = true;
                while (en.hasMoreElements())
                {
                    if (!((AllarmCondition) en.nextElement()).isSuspended())
                    {
                        noSuscription = false;
                        break;
                    }
                }
                if (noSuscription)
                {
                    if (!allarmCondition.getInstrumentId().startsWith("$"))
                        application.getStockInfoManager().subscribeStock(allarmCondition.getInstrumentId(), allarmListener);
                    else
                        application.getForexAnagManager().subscribeForex(allarmCondition.getInstrumentId().substring(1), allarmListener);
                }
            }
            temp.add(allarmCondition);
        }

        application.flushInitializationInfo();

    }

    /**
     * Validates a candidate alarm from another window's values without changing any state. It
     * shows a message and returns false at the first failure. The checks run in this order:
     * number, symbol, then instrument id. A forex instrument also needs the bid or ask type. A
     * stock instrument with a valid number and symbol returns true at once.
     */
    public boolean isAValidNewAllarm(String symbol, int indexTypeCombo, RoundNumberField numberFieldInMethod, String instId, boolean isForex)
    {
        try
        {
            numberFieldInMethod.check();
        }
        catch (ApplicationException e)
        {
            String text = null;

            if (e.getErrorCode() == 666908 || e.getErrorCode() == 666907 || e.getErrorCode() == 666909 || e.getErrorCode() == 666903)
                application.showMessageDialog(application.getResourceStringParameter("BAD_FORMAT_WARNING", e.getErrorParameters()[0]), application.getResourceString("WARNING_LABEL"));
            else
                application.handleException(e);

            return false;
        }

        if (symbol == null || symbol.length() == 0)
        {
            application.showMessageDialog(application.getResourceStringParameter("NO_EMPTY_FIELD_WARNING", symbol), application.getResourceString("WARNING_LABEL"));
            return false;
        }

        if (instId != null)
        {
            if (!isForex)
                return true;

            if (indexTypeCombo != BID_TYPE && indexTypeCombo != ASK_TYPE)
            {
                application.showMessageDialog(application.getResourceString("BID_ASK_FX_WARNING"));
                return false;
            }
            return true;
        }
        application.showMessageDialog(application.getResourceStringParameter("CODE5_WARNING", symbol), application.getResourceString("WARNING_LABEL"));
        return false;
    }

    /**
     * Adds an alarm from values passed by the caller rather than this window's fields, inserting
     * it at index in both listModel and positions. The caller passes the resolved instId and
     * registry row. isForex decides whether the row becomes anag or anagForex, which replaces the
     * window's cached selection. Returns true only when the alarm was added.
     */
    public boolean addAllarm(String symbol, int indexTypeCombo, int indexCond, RoundNumberField numberFieldInMethod, int indexSoundCombo, boolean loopEnabled, int indexColor, boolean suspended, int index, String instId, DataI anagrafica, boolean isForex)
    {
        if (listModel.getSize() >= maxAllarmNum)
        {
            application.showMessageDialog(application.getResourceStringParameter("TOO_MUCH_ITEMS2_WARNING", new Integer(maxAllarmNum)), application.getResourceString("WARNING_LABEL"));
            return false;
        }

        StringBuffer condition = null;
        AllarmCondition allarmCondition = null;

        if (symbol == null || symbol.length() == 0)
        {
            application.showMessageDialog(application.getResourceStringParameter("NO_EMPTY_FIELD_WARNING", symbol), application.getResourceString("WARNING_LABEL"));
            return false;
        }

        // instId is only tested for null. The condition's id is taken from the row's field 0, with
        // "$" added for forex.
        if (instId != null)
        {
            if (isForex)
            {
                anag = null;
                anagForex = anagrafica;
            }
            else
            {
                anag = anagrafica;
                anagForex = null;
            }
        }
        else
        {
            anag = null;
            anagForex = null;
            application.showMessageDialog(application.getResourceStringParameter("CODE5_WARNING", symbol), application.getResourceString("WARNING_LABEL"));
            return false;
        }

        allarmCondition = new AllarmCondition(prcStr, varPerStr, volStr, bidStr, askStr);
        if (anag != null)
        {
            allarmCondition.setInstrumentId((String) anag.getFieldValue(0));
            allarmCondition.setStockName((String) anag.getFieldValue(6));
        }
        else if (anagForex != null)
        {
            allarmCondition.setInstrumentId("$" + (String) anagForex.getFieldValue(0));
            allarmCondition.setStockName((String) anagForex.getFieldValue(8));
        }

        condition = new StringBuffer(allarmCondition.getStockName());
        condition.append(" ");

        int ind = indexTypeCombo;
        if (ind == 0)
            condition.append(prcStr + " ");
        else if (ind == 1)
            condition.append(varPerStr + " ");
        else if (ind == 3)
            condition.append(bidStr + " ");
        else if (ind == 4)
            condition.append(askStr + " ");
        else
            condition.append(volStr + " ");
        allarmCondition.setTypeCondition(ind);

        ind = indexCond;
        if (ind == 0)
            condition.append(">= ");
        else
            condition.append("<= ");
        allarmCondition.setSignCondition(ind);

        try
        {
            numberFieldInMethod.check();
        }
        catch (ApplicationException e)
        {
            String text = null;

            if (e.getErrorCode() == 666908 || e.getErrorCode() == 666907 || e.getErrorCode() == 666909 || e.getErrorCode() == 666903)
                application.showMessageDialog(application.getResourceStringParameter("BAD_FORMAT_WARNING", e.getErrorParameters()[0]), application.getResourceString("WARNING_LABEL"));
            else
                application.handleException(e);

            return false;
        }

        double number = numberFieldInMethod.getNumber().doubleValue();

        String strNumber = decimal4DigitFormat.format(number);
        condition.append(strNumber);
        allarmCondition.setReferenceValue(number);

        allarmCondition.setColor(indexColor);

        allarmCondition.setSuspended(suspended);
        if (indexSoundCombo > 0)
        {
            // indexSoundCombo is resolved against this window's own soundCombo, so it must refer
            // to that combo's current item order.
            allarmCondition.setWavName((String) soundCombo.getItemAt(indexSoundCombo));
            allarmCondition.setLoopSound(loopEnabled);
        }
        if (suspended)
            condition.append("  (" + application.getResourceString("suspendedCheckLbl") + ")");

        allarmCondition.setStringCondition(condition.toString());
        int i = allarmIndexOf(allarmCondition);
        if (i >= 0)
        {
            application.showMessageDialog(application.getResourceStringParameter("ALERT_WARNING", new Integer(i)), application.getResourceString("WARNING_LABEL"), new Dimension(200, 80));
            return false;
        }

        int size = listModel.getSize();
        // index must lie between 0 and the current size, since insertElementAt throws otherwise.
        // The same index is used for positions below, which keeps the two aligned.
        listModel.insertElementAt(condition.toString(), index);
        if (size == 0)
        {
            application.notifyAllarmStatus(true);
        }
        Vector temp = (Vector) instrument.get(allarmCondition.getInstrumentId());
        positions.insertElementAt(allarmCondition, index);

        final AllarmCondition ac = allarmCondition;
        if (temp == null)
        {
            temp = new Vector();
            temp.add(allarmCondition);
            instrument.put(allarmCondition.getInstrumentId(), temp);
            if (!allarmCondition.isSuspended())
            {
                Runnable runnable = new Runnable()
                {
                    public void run()
                    {
                        if (!ac.getInstrumentId().startsWith("$"))
                            application.getStockInfoManager().subscribeStock(ac.getInstrumentId(), allarmListener);
                        else
                            application.getForexAnagManager().subscribeForex(ac.getInstrumentId().substring(1), allarmListener);
                    }
                };
                new Thread(runnable).start();
            }

        }
        else
        {
            Enumeration en = temp.elements();
            if (!allarmCondition.isSuspended())
            {
                boolean noSuscription = true;
                while (en.hasMoreElements())
                {
                    if (!((AllarmCondition) en.nextElement()).isSuspended())
                    {
                        noSuscription = false;
                        break;
                    }
                }
                if (noSuscription)
                {
                    Runnable runnable = new Runnable()
                    {
                        public void run()
                        {
                            if (!ac.getInstrumentId().startsWith("$"))
                                application.getStockInfoManager().subscribeStock(ac.getInstrumentId(), allarmListener);
                            else
                                application.getForexAnagManager().subscribeForex(ac.getInstrumentId().substring(1), allarmListener);
                        }
                    };
                    new Thread(runnable).start();
                }
            }
            temp.add(allarmCondition);
        }

        application.flushInitializationInfo();

        return true;
    }

    /**
     * Linear scan of positions using AllarmCondition.equals. Returns the first matching index, or
     * -1.
     */
    public int allarmIndexOf(AllarmCondition allarmCondition)
    {
        boolean found = false;
        int i;
        for (i = 0; i < positions.size(); i++)
        {
            AllarmCondition ac = (AllarmCondition) positions.elementAt(i);
            found = ac.equals(allarmCondition);
            if (found)
                break;
        }
        if (found)
            return i;
        return -1;
    }

    /**
     * Appends at the end. The constructor uses this to replay stored alarms.
     */
    public void addAllarm(AllarmCondition allarmCondition)
    {
        addAllarm(allarmCondition, -1);
    }

    /**
     * Adds a condition that is already built. A negative indexToInsert appends; any other value
     * inserts at that index. The limit and duplicate checks only show a warning and return. Unlike
     * the worker-based add paths, the subscription is made synchronously on the calling thread,
     * and flushInitializationInfo is not called.
     */
    public void addAllarm(AllarmCondition allarmCondition, int indexToInsert)
    {
        if (listModel.getSize() >= maxAllarmNum)
        {
            application.showMessageDialog(application.getResourceStringParameter("TOO_MUCH_ITEMS2_WARNING", new Integer(maxAllarmNum)), application.getResourceString("WARNING_LABEL"));
            return;
        }

        int i = allarmIndexOf(allarmCondition);
        if (i >= 0)
        {
            application.showMessageDialog(application.getResourceStringParameter("ALERT_WARNING", new Integer(i)), application.getResourceString("WARNING_LABEL"), new Dimension(200, 80));
            return;
        }

        int size = listModel.size();

        // The list shows getStringCondition(), with the suspended label appended when the
        // condition is suspended.
        if (indexToInsert >= 0)
            listModel.insertElementAt(allarmCondition.getStringCondition() + (allarmCondition.isSuspended() ? "  (" + application.getResourceString("suspendedCheckLbl") + ")" : ""), indexToInsert);
        else
            listModel.addElement(allarmCondition.getStringCondition() + (allarmCondition.isSuspended() ? "  (" + application.getResourceString("suspendedCheckLbl") + ")" : ""));

        if (size == 0)
        {
            application.notifyAllarmStatus(true);
        }

        Vector temp = (Vector) instrument.get(allarmCondition.getInstrumentId());

        if (indexToInsert >= 0)
            positions.insertElementAt(allarmCondition, indexToInsert);
        else
            positions.addElement(allarmCondition);

        if (temp == null)
        {
            temp = new Vector();
            temp.add(allarmCondition);
            instrument.put(allarmCondition.getInstrumentId(), temp);
            if (!allarmCondition.isSuspended())
            {
                if (!allarmCondition.getInstrumentId().startsWith("$"))
                    application.getStockInfoManager().subscribeStock(allarmCondition.getInstrumentId(), allarmListener);
                else
                    application.getForexAnagManager().subscribeForex(allarmCondition.getInstrumentId().substring(1), allarmListener);
            }
        }
        else
        {
            Enumeration en = temp.elements();
            if (!allarmCondition.isSuspended())
            {
                boolean noSuscription = true;
                while (en.hasMoreElements())
                {
                    if (!((AllarmCondition) en.nextElement()).isSuspended())
                    {
                        noSuscription = false;
                        break;
                    }
                }
                if (noSuscription)
                {
                    if (!allarmCondition.getInstrumentId().startsWith("$"))
                        application.getStockInfoManager().subscribeStock(allarmCondition.getInstrumentId(), allarmListener);
                    else
                        application.getForexAnagManager().subscribeForex(allarmCondition.getInstrumentId().substring(1), allarmListener);
                }
            }
            temp.add(allarmCondition);
        }
    }

    /**
     * Returns the selected alarm from positions, or null when nothing is selected (index -1).
     */
    protected AllarmCondition getAllarm()
    {
        AllarmCondition ac = null;
        int index = list.getSelectedIndex();
        if (index >= 0)
            ac = (AllarmCondition) positions.get(index);
        return ac;
    }

    public int getAllarmIndex()
    {
        return list.getSelectedIndex();
    }

    public AllarmCondition removeAllarm()
    {
        return removeAllarm(-1);
    }

    /**
     * Removes the alarm at ind, or the selected one when ind is negative. With no selection
     * nothing changes and null is returned. The condition first leaves positions and its
     * instrument Vector. Then the feed is detached if no active condition remains. Last, its
     * string leaves listModel, and the alarm status is lowered if the list becomes empty.
     */
    public AllarmCondition removeAllarm(int ind)
    {

        AllarmCondition ac = null;
        int index;
        if (ind < 0)
            index = list.getSelectedIndex();
        else
            index = ind;

        if (index >= 0)
        {
            ac = (AllarmCondition) positions.get(index);
            positions.removeElementAt(index);
            Vector temp = (Vector) instrument.get(ac.getInstrumentId());
            if (temp != null)
                temp.removeElement(ac);

            // No conditions are left for this instrument, so the feed is detached. The "$" prefix
            // chooses the forex manager.
            if (temp == null || temp.size() == 0)
            {
                if (!ac.getInstrumentId().startsWith("$"))
                    application.getStockInfoManager().unsubscribe(ac.getInstrumentId(), allarmListener);
                else
                    application.getForexAnagManager().unsubscribeForex(ac.getInstrumentId().substring(1), allarmListener);
            }
            else
            {
                // Other conditions remain. If none of them is active, the instrument's entry is
                // removed from the map and the feed is detached. Example: removing the only active
                // condition while a suspended one remains drops the map entry and unsubscribes. If
                // another active condition remains, nothing is detached.
                Enumeration en = temp.elements();
                boolean doNoUnsubscribe = true;
                while (en.hasMoreElements())
                {
                    AllarmCondition a = (AllarmCondition) en.nextElement();
                    if (!a.isSuspended() && !a.equals(ac))
                    {
                        doNoUnsubscribe = false;
                        break;
                    }
                }
                if (doNoUnsubscribe)
                {
                    instrument.remove(ac.getInstrumentId());
                    if (!ac.getInstrumentId().startsWith("$"))
                        application.getStockInfoManager().unsubscribe(ac.getInstrumentId(), allarmListener);
                    else
                        application.getForexAnagManager().unsubscribeForex(ac.getInstrumentId().substring(1), allarmListener);
                }
            }

            // The list row goes last, after the map and subscription updates. The status is
            // lowered only when the list becomes empty.
            listModel.removeElementAt(index);
            if (listModel.size() == 0)
            {
                application.notifyAllarmStatus(false);
            }
            application.flushInitializationInfo();
        }
        return ac;
    }

    /**
     * Removes the first alarm equal to ac by selecting its row and calling removeAllarm(), so the
     * list selection changes as a side effect. Returns the index where it was found. When nothing
     * matches, the loop runs to the end and the result is positions.size(), for example 3 for a
     * three-alarm list.
     */
    public int removeAllarm(AllarmCondition ac)
    {
        int i;
        for (i = 0; i < positions.size(); i++)
        {
            AllarmCondition ac2 = (AllarmCondition) positions.get(i);
            if (ac2.equals(ac))
            {
                list.setSelectedIndex(i);
                removeAllarm();
                break;
            }
        }
        return i;
    }

    /**
     * Builds the text for the alarm dialog on a red background: the ALERT_TRUE_LABEL text with the
     * current short time, a blank line, then the condition's display string in bold 12 point.
     */
    protected JTextPane createAllarmTextPane(AllarmCondition ac)
    {
        JTextPane textPane = new JTextPane();
        textPane.setBackground(Color.red);

        Style def = StyleContext.getDefaultStyleContext().getStyle(StyleContext.DEFAULT_STYLE);
        Style regular = textPane.addStyle("regular", def);
        // The family is set on the shared default style after "regular" was derived from it.
        // Styles resolve through their parent, so both "regular" and "bold" pick it up.
        StyleConstants.setFontFamily(def, "SansSerif");

        Style s = textPane.addStyle("bold", regular);
        StyleConstants.setFontSize(s, 12);
        StyleConstants.setBold(s, true);

        String[] initString = new String[3];
        String[] initStyles = new String[3];

        String time = application.getShortTimeFormat().format(new Date(System.currentTimeMillis()));
        initString[0] = application.getResourceString("ALERT_TRUE_LABEL") + " (" + time + "):\n";
        initStyles[0] = "regular";

        initString[1] = "\n";
        initStyles[1] = "bold";

        initString[2] = ac.getStringCondition();
        initStyles[2] = "bold";

        Document doc = textPane.getDocument();
        try
        {
            for (int i = 0; i < initString.length; i++)
            {
                if (initString[i] != null)
                    doc.insertString(doc.getLength(), initString[i], textPane.getStyle(initStyles[i]));
            }
        }
        catch (BadLocationException ble)
        {
            System.err.println("Couldn't insert initial text.");
        }

        return textPane;
    }

    /**
     * Fills the symbol field from an instrument id and caches the registry row. A following Add
     * then finds the id equal to the cached field 0 and skips the lookup. Ids starting with "$"
     * are forex; all others are stocks. A null id is ignored.
     */
    @Override
    public void addItem(String instrumentId)
    {
        if (instrumentId == null)
            return;

        if (!instrumentId.startsWith("$"))
        {
            // A stock id may carry extra text after a '|'. Only the part before the first '|' is
            // used, so "ABC|1" becomes "ABC".
            for (int i = 0; i < instrumentId.length(); i++)
            {
                if (instrumentId.charAt(i) == '|')
                {
                    instrumentId = instrumentId.substring(0, i);
                    break;
                }
            }

            DataI anagrafica = application.getStockAnagManager().getRowAnagFromInstrumentId(instrumentId);
            anagForex = null;
            anag = anagrafica;
            symbolField.setText((String) anag.getFieldValue(1));
        }
        else
        {
            instrumentId = instrumentId.substring(1);
            DataI anagraficaForex = application.getForexAnagManager().getRowAnagFromInstrumentId(instrumentId);

            anag = null;
            anagForex = anagraficaForex;
            symbolField.setText((String) anagForex.getFieldValue(1));
        }

    }

    /**
     * Serialises each alarm with getParameters, in list order. The constructor takes this array
     * and rebuilds the alarms through setParameters.
     */
    public String[] getAllarmsInfo()
    {
        String[] allarmsInfo = new String[positions.size()];
        for (int i = 0; i < positions.size(); i++)
            allarmsInfo[i] = ((AllarmCondition) positions.elementAt(i)).getParameters();
        return allarmsInfo;
    }

    /**
     * Hides the window, removes it from the window manager, saves the user setup, then closes the
     * internal frame. A veto or other failure while closing is printed and otherwise ignored.
     */
    public void close()
    {
        setVisible(false);
        application.getWindowsManager().close(this);

        //save user setup.
        application.writeUserSetup(application.getUserSetup());

        try
        {
            setClosed(true);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Nothing to do here: getAllarm, getAllarmIndex and removeAllarm read the selection when they
     * need it.
     */
    public void valueChanged(ListSelectionEvent e)
    {

    }

    @Override
    public String getHelpName()
    {
        return "";
    }

    @Override
    public void setHighlighterEnabled(boolean flag, boolean mono)
    {

    }

    @Override
    public void reloadGraphics()
    {
    }

    @Override
    public void onClose()
    {
    }

    // Inner classes *********************************************************

    public class AllarmListener implements UpdateListener
    {
        public boolean update(TableDataI data)
        {
            return true;
        }

        /**
         * Routes a feed update to the conditions of its instrument. Format 5 updates are looked up
         * by field 0 as a stock id; format 21 updates by "$" plus field 0 as a forex id. An update
         * is acted on only if one of the fields the checks read is present. Each matching update
         * starts a new thread, so this callback returns at once, always with 0.
         */
        public int update(DataI dataUpdate, int keyIndex)
        {
            // Fields 22, 26, 29, 34 and 37 are the ones CheckAllarmCondition reads for the price,
            // percent change, volume, bid and ask types.
            if (dataUpdate.getDataFormatId() == 5)
            {
                if (dataUpdate.getFieldValue(22) != null || dataUpdate.getFieldValue(29) != null || dataUpdate.getFieldValue(26) != null || dataUpdate.getFieldValue(34) != null || dataUpdate.getFieldValue(37) != null)
                {
                    String instrumentId = (String) dataUpdate.getFieldValue(0);
                    final Vector conditions = (Vector) instrument.get(instrumentId);
                    if (null != conditions && conditions.size() != 0)
                    {
                        new Thread(new CheckAllarmCondition(conditions, dataUpdate)).start();
                    }
                    else
                    {
                        System.out.println("vector ---> " + conditions);
                        System.out.println("ERRORE Allarmi sottoscrizione vuota");
                    }

                }
            }
            else if (dataUpdate.getDataFormatId() == 21)
            {
                // Fields 9 and 12 are the ones CheckForexAllarmCondition reads for the bid and ask
                // types.
                if (dataUpdate.getFieldValue(9) != null || dataUpdate.getFieldValue(12) != null)
                {
                    String instrumentId = (String) dataUpdate.getFieldValue(0);
                    final Vector conditions = (Vector) instrument.get("$" + instrumentId);
                    if (null != conditions && conditions.size() != 0)
                    {
                        new Thread(new CheckForexAllarmCondition(conditions, dataUpdate)).start();
                    }
                    else
                    {
                        System.out.println("vector ---> " + conditions);
                        System.out.println("ERRORE Allarmi sottoscrizione vuota");
                    }

                }
            }

            return 0;
        }

        public void insertRow(DataI data)
        {
        }

        public boolean isValidListener()
        {
            return true;
        }
    }

    /**
     * Checks one stock update against every condition of its instrument, on its own thread. The
     * Vector is the live one from the instrument map, so its size is re-read at each loop step.
     */
    public class CheckAllarmCondition implements Runnable
    {

        private Vector conditions;
        private DataI prices;

        public CheckAllarmCondition(Vector cond, DataI prcs)
        {
            conditions = cond;
            prices = prcs;
        }

        public void run()
        {
            for (int i = 0; i < conditions.size(); i++)
            {
                AllarmCondition ac = (AllarmCondition) conditions.get(i);
                // A condition whose dialog is already shown is skipped, so it fires once until
                // something clears that flag. A condition whose field is absent from this update
                // is skipped too.
                if (ac.isDialogShown())
                    continue;
                Number value = null;
                // The field is chosen by type: price 22, percent change 26, bid 34, ask 37, volume
                // 29.
                if (ac.getTypeCondition() == PRICE_TYPE)
                    value = (Number) prices.getFieldValue(22);
                else if (ac.getTypeCondition() == VAR_TYPE)
                    value = (Number) prices.getFieldValue(26);
                else if (ac.getTypeCondition() == BID_TYPE)
                    value = (Number) prices.getFieldValue(34);
                else if (ac.getTypeCondition() == ASK_TYPE)
                    value = (Number) prices.getFieldValue(37);
                if (ac.getTypeCondition() == VOLUME_TYPE)
                    value = (Number) prices.getFieldValue(29);
                if (value == null)
                    continue;

                // The shown flag is set before the sound and dialog, so later updates skip this
                // condition.
                boolean boom = ac.check(value.doubleValue());
                if (boom)
                {
                    ac.setDialogShown(true);
                    // A sound is played here only when it is not a loop sound and not NONE. A
                    // custom sound plays from its file if the file still exists; otherwise a
                    // warning is shown. A built-in sound (null in the map) plays by name.
                    if (ac.getWavName() != null && !ac.isLoopSound() && !ac.getWavName().equals(NONE))
                    {
                        File f = allAllarmSoundMap.get(ac.getWavName());
                        if(f != null)
                        {
                            try
                            {
                                if(f.exists())
                                    application.testSound(f.toURL());
                                else
                                    application.showMessageDialog(application.getResourceString("NO_SOUND_FILE_WARNING"));
                            }
                            catch (MalformedURLException e1)
                            {
                                e1.printStackTrace();
                            }
                        }
                        else
                            application.testSound(ac.getWavName());
                    }
                    // The dialog is shown for each fired condition, whether or not a sound was
                    // played. The sound map is passed along with the condition.
                    application.showAllarmDialog(AllarmConditionWindow.this, ac, createAllarmTextPane(ac), ac.getStockName(), new Dimension(220, 90), allAllarmSoundMap);
                }
            }
        }
    }

    /**
     * Forex counterpart of CheckAllarmCondition, with the same firing, sound and dialog steps.
     * Only bid (field 9) and ask (field 12) conditions can get a value; any other type is skipped.
     */
    public class CheckForexAllarmCondition implements Runnable
    {

        private Vector conditions;
        private DataI prices;

        public CheckForexAllarmCondition(Vector cond, DataI prcs)
        {
            conditions = cond;
            prices = prcs;
        }

        public void run()
        {
            for (int i = 0; i < conditions.size(); i++)
            {
                AllarmCondition ac = (AllarmCondition) conditions.get(i);
                if (ac.isDialogShown())
                    continue;
                Number value = null;
                if (ac.getTypeCondition() == BID_TYPE)
                    value = (Number) prices.getFieldValue(9);
                else if (ac.getTypeCondition() == ASK_TYPE)
                    value = (Number) prices.getFieldValue(12);
                if (value == null)
                    continue;

                boolean boom = ac.check(value.doubleValue());
                if (boom)
                {
                    ac.setDialogShown(true);
                    if (ac.getWavName() != null && !ac.isLoopSound() && !ac.getWavName().equals(NONE))
                    {
                        File f = allAllarmSoundMap.get(ac.getWavName());
                        if(f != null)
                        {
                            try
                            {
                                if(f.exists())
                                    application.testSound(f.toURL());
                                else
                                    application.showMessageDialog(application.getResourceString("NO_SOUND_FILE_WARNING"));
                            }
                            catch (MalformedURLException e1)
                            {
                                e1.printStackTrace();
                            }
                        }
                        else
                            application.testSound(ac.getWavName());
                    }
                    application.showAllarmDialog(AllarmConditionWindow.this, ac, createAllarmTextPane(ac), ac.getStockName(), new Dimension(220, 90), allAllarmSoundMap);
                }
            }
        }
    }

    /**
     * Adds a custom WAV chosen in a file dialog to the combo and to allAllarmSoundMap, then stores
     * the map in the user setup.
     */
    public class openSoundListener implements ActionListener 
    {
        JComboBox jComboBox;

        public openSoundListener(JComboBox jComboBox) 
        {
            this.jComboBox = jComboBox;
        }

        public void actionPerformed(ActionEvent e)
        {
            JFileChooser chooser = new JFileChooser();
            ReduxFileFilter filter = new ReduxFileFilter();
            filter.addExtension("wav");
            filter.setDescription("WAVE");
            chooser.setFileFilter(filter);

            int option = chooser.showOpenDialog(AllarmConditionWindow.this);
            if(option == JFileChooser.APPROVE_OPTION) 
            {
                File file = chooser.getSelectedFile();
                // The name must end in ".wav" after trimming. The test is case-sensitive, so
                // "BEEP.WAV" is refused.
                if(!file.getName().trim().endsWith(".wav"))
                    application.showMessageDialog(application.getResourceString("ONLY_WAVE_ALLOWED_WARNING"));
                else
                {
                    String nameInCombo = null;
                    nameInCombo = file.getName();
                    // Only a name already bound to a file is refused. A name equal to a built-in
                    // sound (mapped to null) passes, and its map entry gets the file.
                    if (allAllarmSoundMap.get(nameInCombo) != null)
                        application.showMessageDialog(application.getResourceString("SOUND_NAME_ALREADY_WARNING"));
                    else 
                    {
                        // The new name is inserted at index 1, right after NONE. Selecting it
                        // fires the combo's action listener, so the new sound is previewed.
                        soundCombo.insertItemAt(nameInCombo,1);
                        File f = chooser.getSelectedFile();
                        allAllarmSoundMap.put(nameInCombo, f);
                        jComboBox.setSelectedIndex(1);
                        application.getUserSetup().setSoundMap(allAllarmSoundMap);
                    }
                }
            }
        }
    }

    /**
     * Removes the selected custom sound from the combo and the map, then stores the map in the
     * user setup.
     */
    public class deleteSoundListener implements ActionListener 
    {
        JComboBox jComboBox;

        public deleteSoundListener(JComboBox jComboBox) 
        {
            this.jComboBox = jComboBox;
        }

        public void actionPerformed(ActionEvent e)
        {
            // Only entries bound to a file can be deleted; NONE and built-in sounds map to null
            // and get DEFAULT_SOUND_WARNING. A sound used by any alarm is kept, because
            // isAnErasableSound is called with no exempt name.
            if (allAllarmSoundMap.get((String)jComboBox.getSelectedItem()) != null)
            {
                String toDelete = (String) jComboBox.getSelectedItem();
                if(isAnErasableSound(toDelete,null))
                {
                    // toDelete is the selected item, so the selection moves to the first entry
                    // before the item is removed.
                    if(((String)soundCombo.getSelectedItem()).equals(toDelete))
                        soundCombo.setSelectedIndex(0);
                    soundCombo.removeItem(toDelete);

                    allAllarmSoundMap.remove(toDelete);
                    application.getUserSetup().setSoundMap(allAllarmSoundMap);
                }
                else
                    application.showMessageDialog(application.getResourceString("ALLARMS_WARNING"));
            }
            else
            {
                application.showMessageDialog(application.getResourceString("DEFAULT_SOUND_WARNING"));
            }
        }
    }

    public boolean isAnErasableSound( String toDelete, String wavOfThis)
    {
        // A sound can be erased only if no alarm uses it, apart from a single use equal to wavOfThis
        boolean firstTime = true;
        for (int i=0; i<positions.size(); i++)
        {
            if(toDelete.equals(((AllarmCondition)positions.elementAt(i)).getWavName()))
            {
                // Only the first match can be exempted. Example: with toDelete and wavOfThis both
                // "a.wav" and two alarms using it, the first match clears firstTime and the second
                // returns false. With wavOfThis null, any use returns false.
                if(firstTime && toDelete.equals(wavOfThis))
                {
                    firstTime = false;
                }
                else
                    return false;
            }
        }

        return true;
    }

    /**
     * Previews the selected sound each time the combo fires an action. NONE and an empty selection
     * play nothing.
     */
    public class testSoundListener implements ActionListener 
    {
        JComboBox jComboBox; 

        public testSoundListener(JComboBox jComboBox) 
        {
            this.jComboBox = jComboBox;
        }

        public void actionPerformed(ActionEvent e) 
        {
            if(jComboBox != null && jComboBox.getSelectedItem() != null && !jComboBox.getSelectedItem().equals(NONE))
            {
                // A mapped file plays from disk if it still exists; otherwise a warning is shown.
                // A name with no file is a built-in sound and plays by name.
                File f = allAllarmSoundMap.get((String)jComboBox.getSelectedItem());
                if(f != null)
                {
                    try
                    {
                        if(f.exists())
                            application.testSound(f.toURL());
                        else
                            application.showMessageDialog(application.getResourceString("NO_SOUND_FILE_WARNING"));
                    }
                    catch (MalformedURLException e1)
                    {
                        e1.printStackTrace();
                    }
                }
                else
                    application.testSound((String)jComboBox.getSelectedItem());
            }
        }
    }

    @Override
    public String getWindowFamilyName()
    {
        return null;
    }
    
    /**
     * Re-applies the application's current colours: panel and control backgrounds, label colours,
     * and a new RoundButtonUI for each button, built with the new border colour. Buttons in the
     * editor use bgColor for their outer border; those on the list and Close bars use bgColor1,
     * matching the panels they sit on.
     */
    @Override
    public void reloadLayout()
    {
        super.reloadLayout();
        
        bgColor = application.getBackgroundColor();
        bgColor1 = application.getBackground1Color();
        bgColor2 = application.getBackground2Color();
        fg = application.getForegroundColor();
        
        panel.setBackground(bgColor);
        panel.setBorder(BorderFactory.createCompoundBorder(new LineBorder(application.getConfLine1Color(), 1), new LineBorder(application.getConfLine2Color(), 1)));
        symbolField.setOutBorderColor(bgColor);
        typeCombo.setOutlineBackground(bgColor);
        condCombo.setOutlineBackground(bgColor);
        numberField.setOutBorderColor(bgColor);
        soundCombo.setOutlineBackground(bgColor);
        colorCombo.setOutlineBackground(bgColor);
        suspendedCheck.setBackground(bgColor);
        loopSound.setBackground(bgColor);
        addNewAllarmLbl.setForeground(fg);
        symbolLabel.setForeground(fg);
        paramLabel.setForeground(fg);
        soundLabel.setForeground(fg);
        colorLabel.setForeground(fg);
        suspendedCheck.setForeground(fg);
        loopSound.setForeground(fg);
        
        deleteSound.setBackground(Color.decode("0x969696"));
        RoundButtonUI deleteSoundUi = (RoundButtonUI) RoundButtonUI.createUI(deleteSound);
        deleteSoundUi.setOutBorderColor(bgColor);
        deleteSoundUi.setMidleColor(Color.white);
        deleteSound.setUI(deleteSoundUi);
        
        openSound.setBackground(Color.decode("0x969696"));
        RoundButtonUI openSoundUi = (RoundButtonUI) RoundButtonUI.createUI(openSound);
        openSoundUi.setOutBorderColor(bgColor);
        openSoundUi.setMidleColor(Color.white);
        openSound.setUI(openSoundUi);
        
        searchButton.setBackground(bgColor);
        southPanel.setBackground(bgColor1);
        numberField.setOutBorderColor(bgColor);
        listPanel.setBackground(bgColor1);
        buttonPanel.setBackground(bgColor1);
        mainPanel.setBackground(bgColor1);
        
        btnOk.setBackground(Color.decode("0x969696"));
        RoundButtonUI btnOkUi = (RoundButtonUI) RoundButtonUI.createUI(btnOk);
        btnOkUi.setOutBorderColor(bgColor1);
        btnOkUi.setMidleColor(Color.white);
        btnOk.setUI(btnOkUi);
        
        btnAdd.setBackground(Color.decode("0x969696"));
        RoundButtonUI btnAddUi = (RoundButtonUI) RoundButtonUI.createUI(btnAdd);
        btnAddUi.setOutBorderColor(bgColor);
        btnAddUi.setMidleColor(Color.white);
        btnAdd.setUI(btnAddUi);

        btnRemove.setBackground(Color.decode("0x969696"));
        RoundButtonUI btnRemoveUi = (RoundButtonUI) RoundButtonUI.createUI(btnRemove);
        btnRemoveUi.setOutBorderColor(bgColor1);
        btnRemoveUi.setMidleColor(Color.white);
        btnRemove.setUI(btnRemoveUi);

        btnModify.setBackground(Color.decode("0x969696"));
        RoundButtonUI btnModifyUi = (RoundButtonUI) RoundButtonUI.createUI(btnModify);
        btnModifyUi.setOutBorderColor(bgColor1);
        btnModifyUi.setMidleColor(Color.white);
        btnModify.setUI(btnModifyUi);

        typeCombo.setOutlineBackground(bgColor);
        condCombo.setOutlineBackground(bgColor);
        conditionPanel.setBackground(bgColor);
        
        listScrollPane.getVerticalScrollBar().setUI((ScrollBarUI) GradientScrollBarUI.createUI(listScrollPane.getVerticalScrollBar(), bgColor1));
    }
    
    @Override
    public void dispose()
    {
        super.originalDispose();
    }
}
