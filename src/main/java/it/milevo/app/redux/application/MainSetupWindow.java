/*
 * Builds and runs the user setup window, an internal frame with six tabs: preferences, alarms,
 * quantities, number formats, layout and external interface. Every control starts from the
 * application's UserSetup when the frame is constructed. Each tab ends in a button row whose OK
 * (and Apply) button carries the tab's title as its component name. submit compares that name
 * against the stored titles, copies only that tab's controls back into UserSetup and persists it.
 * The four sound combos share allSoundMap with the open, delete and test listeners. The two
 * quantity tables keep edits in their own models until the quantity tab is submitted.
 */
package it.milevo.app.redux.application;

import it.milevo.app.redux.application.action.OpenGifAction;
import it.milevo.app.redux.application.bean.UserSetup;
import it.milevo.app.redux.application.bean.WindowInfo;
import it.milevo.app.redux.application.panel.ExternalOrderEntry;
import it.milevo.app.redux.application.panel.ExtractPanel;
import it.milevo.app.redux.application.sharedobject.ApplicationException;
import it.milevo.app.redux.awt.GraphicUtil;
import it.milevo.app.redux.awt.NumberField;
import it.milevo.app.redux.awt.RoundComboBox;
import it.milevo.app.redux.awt.RoundInternalFrameBorder;
import it.milevo.app.redux.awt.RoundNumberField;
import it.milevo.app.redux.awt.RoundTextField;
import it.milevo.app.redux.awt.ui.QtInternalFrameUI;
import it.milevo.app.redux.data.DataI;
import it.milevo.app.redux.table.HeaderTableCellRenderer;
import it.milevo.app.redux.util.ReduxFileFilter;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.net.MalformedURLException;
import java.text.ParseException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.InternalFrameAdapter;
import javax.swing.event.InternalFrameEvent;
import javax.swing.plaf.InternalFrameUI;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableModel;

/**
 * Each tab's controls are kept in fields rather than locals because submit and reload, which run
 * long after the tab was built, must read and reset them.
 */
public class MainSetupWindow extends JInternalFrame
{

	/**
	 * Built by createGifsName before any tab exists, so createLayoutTab can fill the background
	 * combo from it. Index 0 holds NONE and the configured gif names follow.
	 */
	private String[] gifs=null;
	/**
	 * The selected index plus one is the icon type handed to LayoutFrame and to setNewIconsType.
	 * WindowsClassic gives 1 and QTClassic gives 4, so reordering this array changes the stored
	 * types.
	 */
	private String[] iconsTypes = {"WindowsClassic","WindowsXP","RealWorld","QTClassic"};
	/**
	 * Unlike the icon list, the selected string itself is stored, and it is appended to "ColorBg_"
	 * to look up the preview background colour.
	 */
	private String[] layoutStyles = {"WindowsClassic","WindowsXP","QTClassic","TradingMachine","Menta"};
	
	/**
	 * First entry of both the sound lists and the gif list. In allSoundMap it maps to a null file,
	 * and testSoundListener plays nothing while it is selected.
	 */
	public static final String NONE = "none";

	// ------ Colors
	protected Color bgColor;
	protected Color fgColor;

	// ------ Fonts
	protected Font df;
	protected Font bold;

	// ------- Tabbed Panel
	private String PREFERENCE_TAB;
	private String ALLARM_TAB;
	private String QUANTITY_TAB;
	private String FORMAT_TAB;
	private String LAYOUT_TAB;
	private String EXTERNAL_I_TAB;
	private String DEFAULT_QTY_LABEL;
	
	private String CTRVAL_LABEL;
	
	private String ADDED_QTY_LABEL;
	private String CASH_LABEL;
	private String DER_LABEL;
	private String BOUND_LABEL;
	private String CW_LABEL;
	private String SYMBOL_LABEL;
	private String DISPLAYED_QTY_LABEL;

	// ------ Data
	protected Application application;
	/**
	 * Edited in place. Most values are copied in only by submit, but gifListener, the deletion of
	 * a personal quantity row and the external OEM confirmation write to it as soon as the user
	 * acts. Such changes stay in this object even if the window is then cancelled.
	 */
	protected UserSetup userSetup;

	protected JCheckBox showCancelCheck;
	protected JCheckBox showOrderEntryCheck;
	protected JCheckBox showExternalOrderEntryCheck;
	protected JCheckBox enableMouseModifyCheck;
	protected JCheckBox enableDom;
	protected RoundComboBox accountCombo;
	protected JCheckBox hideAvailabilityCheck;
	protected RoundComboBox backgroundGifCombo;
	/**
	 * Shows the path of a background gif picked by browsing. gifListener clears it when a built-in
	 * gif is chosen, and OpenGifAction receives it so it can fill in a browsed path.
	 */
	protected RoundTextField gifBrowsePath;
	/**
	 * The icon most recently picked for the background. The preview frame and the layout OK button
	 * read it; it stays null until gifListener or the setter assigns it.
	 */
	protected ImageIcon backgroundGifIconSelected;
	
	protected JCheckBox passConfirmCheck;
	protected JCheckBox noExternalInterfaceCheck;
	protected JCheckBox ipCheck;

	// ----- Graphic components
	protected RoundComboBox allarmOnTrade;
	protected RoundComboBox executedSound;
	protected RoundComboBox allarmOnPartialTrade;
	protected RoundComboBox allarmOnRJBTrade;
	
	/**
	 * Fixed order: on-trade, executed, partial, RJB. openSoundListener inserts into all four and
	 * deleteSoundListener removes from all four, so each sound list stays identical across combos.
	 */
	protected RoundComboBox [] soundCombos;
	
	/**
	 * Key is the name shown in the sound combos. The value is the chosen file for sounds the user
	 * added, and null for NONE and for built-in sounds, which are played by name. Insertion order
	 * becomes the combo order.
	 */
	protected LinkedHashMap<String, File> allSoundMap = new LinkedHashMap<String, File>();

	protected RoundNumberField controvalField;

	protected RoundNumberField percentField;
	protected JCheckBox warning1Check;
	protected JCheckBox warning2Check;

	protected JLabel percentegeLbl;
	protected RoundComboBox iconsCombo;
	protected RoundComboBox layoutCombo;
	protected ActionListener executedListener;
	protected ActionListener allarmOnTradeListener;
	/**
	 * The single instance attached to backgroundGifCombo, kept so reload can detach it while it
	 * resets the selection.
	 */
	protected ActionListener gifListener;
	protected RoundTextField chartSymField;
	protected RoundComboBox intLocaleCombo;
	protected RoundComboBox extLocaleCombo;
	protected RoundComboBox intDecimalSymbol;
	protected RoundComboBox intThousandSymbol;
	protected RoundComboBox extDecimalSymbol;
	protected RoundComboBox extThousandSymbol;
	protected JPanel externalPanel;
	protected JPanel internalPanel;
	
	/**
	 * Created on the first preview click and reused afterwards. Closing it only hides it, and
	 * close() hides it too.
	 */
	protected LayoutFrame preview;

	/**
	 * Parallel arrays filled from the account rows: position i of accountsDesc is what the combo
	 * shows and position i of accountsIds is what submit saves. The combo index therefore indexes
	 * both.
	 */
	protected String[] accountsDesc;
	protected String[] accountsIds;

	/**
	 * Tab indices follow the order of the add calls in the constructor, 0 preferences through 5
	 * external interface. The colour calls and setSelectedTab rely on that order.
	 */
	protected JTabbedPane tabbedPane;
	
	/**
	 * Key under which the application registers the gif browse action fetched in createLayoutTab.
	 */
	public static final String OPEN_GIF = "openGif";

	// MARKET QUANTITY TABLE
	protected JTable tableMarketDefinedQuantity;

	protected RoundComboBox marketsCombo;
	protected RoundNumberField marketQtyField;
	protected RoundNumberField marketAddedField;
	protected RoundNumberField marketQtyDisplayedField;
	/**
	 * One row per market: cash, derivatives, bonds, CW. createMarketTable fills exactly this many
	 * rows, and the "+" search and submit iterate over this many.
	 */
	public static final int TABLE_MARKET_DEFINE_QUANTITY_ROW_NUMBER = 4;

	// INSTRUMENT QUANTITY TABLE
	protected RoundNumberField instrumentQtyField;
	protected RoundNumberField instrumentCtrValField;
	protected RoundNumberField instrumentAddedField;
	protected RoundTextField instrumentCode;
	protected JTable tableInstrumentDefinedQuantity;
	protected RoundNumberField instrumentDisplayedField;
	/**
	 * Fixed capacity of the personal quantity table. createInstrumentTable stops loading saved
	 * entries at this count, and once all rows hold other codes a new code has nowhere to go.
	 */
	public static final int TABLE_INSTRUMENT_DEFINE_QUANTITY_ROW_NUMBER = 50;

	protected ActionListener allarmOnPartialTradeListener;
	protected ActionListener allarmOnRJBTradeListener;
	protected String browseLabel;

	/**
	 * Builds the whole window eagerly. Resources, fonts, colours and the sound and gif lists are
	 * set up first, then all six tabs, then the frame listeners, border and packing. The order
	 * matters because every tab builder reads these fields while creating its controls.
	 */
	public MainSetupWindow(Application appl)
	{
		application = appl;
		browseLabel = application.getResourceString( "BROWSE_LABEL" );
		bgColor = application.getBackgroundColor();
		userSetup = application.getUserSetup();
		// Must precede the tab builders: createAllarmTab reads allSoundMap and createLayoutTab
		// reads gifs.
		createWavsName();
		createGifsName();
		setClosable(true);
		setIconifiable(true);
		setMaximizable(true);
		setResizable(true);

		// The bold font keeps the default face and size, for example an 11 point default gives an
		// 11 point bold.
		df = application.getDefaultFont();
		bold = new Font(df.getName(), Font.BOLD, df.getSize());

		// Replaces the bgColor read above before any tab is built, so every panel and control uses
		// the configuration colours.
		bgColor = application.getConfBackgroundColor();
		fgColor = application.getConfForegroundColor();

		setFrameIcon(application.getImage("smallicon"));
		String title = application.getResourceString("setupLabel");
		setTitle(title);
		setName(title);

		// Loaded before the tabs because each builder passes its title to the button panel, where
		// it becomes the button name that submit compares.
		PREFERENCE_TAB = application.getResourceString("PREFERENCE_TAB_LABEL");
		ALLARM_TAB = application.getResourceString("ALLARMS_TAB_LABEL");
		QUANTITY_TAB = application.getResourceString("QUANTITY_TAB_LABEL");
		FORMAT_TAB = application.getResourceString("FORMAT_TAB_LABEL");
		LAYOUT_TAB = application.getResourceString("DEFAULT_LAYOUT_LABEL");
		EXTERNAL_I_TAB = application.getResourceString("externalLabel");
		DEFAULT_QTY_LABEL = application.getResourceString("DEFAULT_QTY_LABEL");
		CTRVAL_LABEL = application.getResourceString("DC_countervalue");

		ADDED_QTY_LABEL = application.getResourceString("ADDED_QTY_LABEL");
		CASH_LABEL =  application.getResourceString("CASH_LABEL");
		DER_LABEL =  application.getResourceString("DER_LABEL");
		BOUND_LABEL =  application.getResourceString("BOUND_LABEL");
		CW_LABEL =  application.getResourceString("CW_LABEL");
		SYMBOL_LABEL =  application.getResourceString("SYMBOL_LABEL");
		DISPLAYED_QTY_LABEL = application.getResourceString("DC_visQuantity");

		// The add order fixes indices 0 to 5. The colour calls below and setSelectedTab address
		// tabs by these indices, so a new tab needs its own pair of colour calls.
		tabbedPane = new JTabbedPane();
		tabbedPane.add(PREFERENCE_TAB, createPreferenceTab());
		tabbedPane.add(ALLARM_TAB, createAllarmTab());
		tabbedPane.add(QUANTITY_TAB, createAddedQtyTab());
		tabbedPane.add(FORMAT_TAB, createDataTab());
		tabbedPane.add(LAYOUT_TAB, createLayoutTab());
		tabbedPane.add(EXTERNAL_I_TAB, createExternalITab());

		tabbedPane.setFont(bold);
		
		// Setto background e foreground dei tabs
		tabbedPane.setBackgroundAt( 0, bgColor );
		tabbedPane.setForegroundAt( 0, fgColor );
		tabbedPane.setBackgroundAt( 1, bgColor );
		tabbedPane.setForegroundAt( 1, fgColor );
		tabbedPane.setBackgroundAt( 2, bgColor );
		tabbedPane.setForegroundAt( 2, fgColor );
		tabbedPane.setBackgroundAt( 3, bgColor );
		tabbedPane.setForegroundAt( 3, fgColor );
		tabbedPane.setBackgroundAt( 4, bgColor );
		tabbedPane.setForegroundAt( 4, fgColor );
		tabbedPane.setBackgroundAt( 5, bgColor );
		tabbedPane.setForegroundAt( 5, fgColor );
		
		// A 1x1 GridLayout lets the tabbed pane fill the whole content pane when the frame is
		// resized.
		getContentPane().setLayout(new GridLayout(1, 1));
		getContentPane().add(tabbedPane);
		getContentPane().setBackground( bgColor );


		// Iconifying hides the frame and registers it with the application; deiconifying undoes
		// both. Closing runs close(), first removing the frame from the iconified list if it was
		// closed while iconified.
		addInternalFrameListener(new InternalFrameAdapter()
		{
			public void internalFrameClosed(InternalFrameEvent e)
			{
				// isIcon is the inherited JInternalFrame flag; true means the frame was registered
				// by internalFrameIconified and must be unregistered.
				if (isIcon)
					application.removeIconifiedWindow(MainSetupWindow.this);
				close();
			}

			public void internalFrameIconified(InternalFrameEvent e)
			{
				application.addIconifiedWindow(MainSetupWindow.this);
				hide();
			}

			public void internalFrameDeiconified(InternalFrameEvent e)
			{
				application.removeIconifiedWindow(MainSetupWindow.this);
				show();
			}
		});
		setClosable( true );
	      setBorder( new RoundInternalFrameBorder( Color.white, 1 ) );
	      // Alpha 0 makes the frame background fully transparent so the corners outside
	      // RoundInternalFrameBorder are not painted.
	      setBackground( new Color( 0f, 0f, 0f, 0f ) );
	      // pack runs after all tabs exist, so the frame takes the preferred size of the largest
	      // tab.
	      pack();
	}

	
	/**
	   Sets the UI delegate to the JInternalFrame
	*/
	public void setUI( InternalFrameUI ui ) {
		// Any delegate other than a QtInternalFrameUI, for example one installed by a
		// look-and-feel update, is replaced with a new QtInternalFrameUI bound to this frame, so
		// the frame keeps that delegate.
		if( ui instanceof QtInternalFrameUI ) {
			super.setUI( ui );
		} else {
			super.setUI( new QtInternalFrameUI( this ) );
		}
	}

	/**
	 * Index follows the constructor's add order, for example 1 shows the alarm tab and 5 the
	 * external interface tab; JTabbedPane rejects indices outside 0 to 5.
	 */
	public void setSelectedTab(int index){
		tabbedPane.setSelectedIndex(index);
	}

	// =============================> LAYOUT TAB	

	protected JPanel createLayoutTab()
	{

		// Builds the layout tab: icon and layout combos that drive the preview frame, the
		// background gif combo with its browse field, a preview button, two warning labels and the
		// OK/Cancel row. Only the OK button saves anything; the combos just update the preview and
		// the selected gif.
		iconsCombo = new RoundComboBox(iconsTypes, bgColor);
		iconsCombo.setFont( df );
		iconsCombo.setForeground( fgColor );
		iconsCombo.setPreferredSize(new Dimension(iconsCombo.getPreferredSize().width + 3, 17));
		// A saved name that is not in iconsTypes leaves the first entry selected, since a
		// non-editable JComboBox ignores unknown items.
		iconsCombo.setSelectedItem(userSetup.getIconsName());

		layoutCombo = new RoundComboBox(layoutStyles, bgColor);
		layoutCombo.setFont( df );
		layoutCombo.setPreferredSize(new Dimension(layoutCombo.getPreferredSize().width + 3, 17));
		layoutCombo.setBorder(BorderFactory.createEtchedBorder(1));
		layoutCombo.setSelectedItem(userSetup.getLayoutStyle());

		// Updates the preview only if it already exists; a later first preview click reads the
		// combo directly.
		iconsCombo.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				if (preview != null)
				{
					// Same index-to-type mapping as submit, for example WindowsXP at index 1
					// becomes toolbar type 2.
					preview.changeToolbar(iconsCombo.getSelectedIndex() + 1);
					preview.toFront();
				}
			}
		});

		layoutCombo.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				if (preview != null)
				{
					// The colour comes from the graphic string keyed "ColorBg_" plus the style,
					// for example "ColorBg_Menta". Color.decode needs that string to be a number
					// such as "#RRGGBB".
					Color c = Color.decode(application.getGraphicString("ColorBg_" + layoutCombo.getSelectedItem()));
					preview.changeBackgroundColor(c);
					preview.toFront();
				}
			}
		});

		JLabel toolbarLabel = new JLabel("Toolbar");
		toolbarLabel.setFont( bold );
		toolbarLabel.setForeground( fgColor );
		
		JLabel layoutLabel = new JLabel("Layout");
		layoutLabel.setFont( bold );
		layoutLabel.setForeground( fgColor );

		JPanel p = GraphicUtil.createPanelWithInsets(new Insets(3, 3, 3, 3));
		GridBagLayout gbl = new GridBagLayout();
		GridBagConstraints gbc = new GridBagConstraints();
		p.setLayout(gbl);
		p.setBackground( bgColor );

		gbc.insets = new Insets(5, 2, 5, 0);
		gbc.fill = GridBagConstraints.NONE;
		gbc.anchor = GridBagConstraints.WEST;
		gbc.weightx = 1.0;
		gbc.weighty = 0.0;

		GraphicUtil.gblAdd(p, layoutLabel, gbc, 0, 0, 1, 1);
		GraphicUtil.gblAdd(p, layoutCombo, gbc, 1, 0, 1, 1);
		
		JLabel gifLab = new JLabel(application.getResourceString( "BACKGROUND_GIF_COMBO_LABEL" ));
		gifLab.setBackground( bgColor );
		gifLab.setForeground( fgColor );
		gifLab.setFont( bold );
			
		// Built from gifs, so entry 0 is NONE. A saved name outside the list leaves NONE selected.
		backgroundGifCombo = new RoundComboBox(gifs, bgColor);
		backgroundGifCombo.setPreferredSize(new Dimension(backgroundGifCombo.getPreferredSize().width + 3, 17));
		backgroundGifCombo.setFont(df);
		backgroundGifCombo.setSelectedItem(userSetup.getBackgroundGifName());
		// A pick loads the icon for the preview and the layout OK button and records the gif name
		// in userSetup at once. It also clears the browse path, since a built-in choice replaces
		// any browsed file.
		gifListener = new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				setBackgroundGifIconSelected(
						application.getBackgroundGif((String) backgroundGifCombo.getSelectedItem())
						);
				userSetup.setBackgroundGifName((String) backgroundGifCombo.getSelectedItem());
				gifBrowsePath.setText("");
				
			}
		};
		backgroundGifCombo.addActionListener(gifListener);

		GraphicUtil.gblAdd(p, gifLab, gbc, 0, 1, 1, 1);
		GraphicUtil.gblAdd(p, backgroundGifCombo, gbc, 1, 1, 1, 1);
		
		JLabel chooseGifLabel = new JLabel(application.getResourceString( "BACKGROUND_GIF_BROWSE_LABEL" ));
		chooseGifLabel.setBackground( bgColor );
		chooseGifLabel.setForeground( fgColor );
		chooseGifLabel.setFont( bold );
		
		// If the saved name is one of the built-in gifs, NONE included, the path field starts
		// empty. Otherwise the saved name is shown there, for example a file chosen earlier by
		// browsing.
		String gifBrowsePathStart = userSetup.getBackgroundGifName();
		for (int i=0;i<gifs.length;i++){
			if (gifs[i].equals(gifBrowsePathStart)){
				gifBrowsePathStart = "";
			}
		}
		
		gifBrowsePath = new RoundTextField(gifBrowsePathStart, 14, bgColor);
		gifBrowsePath.setPreferredSize(new Dimension(gifBrowsePath.getPreferredSize().width, 17));
		gifBrowsePath.setFont(df);
		
		JButton browseButton = new JButton(application.getImage("apri"));
		browseButton.setMargin(new Insets(0, 0, 0, 0));
		browseButton.setForeground(fgColor);
		browseButton.setBorder(BorderFactory.createEmptyBorder());
		browseButton.setBackground(bgColor);
		browseButton.setFont(df);
		// The cast requires the action registered under OPEN_GIF to be an OpenGifAction. Handing
		// it the path field and the combo lets the shared action update this window's controls.
		OpenGifAction action = (OpenGifAction) application.getAction(OPEN_GIF);
		action.setGifBrowsePath(gifBrowsePath);
		action.setBackgroundGifCombo(backgroundGifCombo);
		browseButton.addActionListener(action);
		
		JPanel panelChooseGif = new JPanel(new BorderLayout());
		panelChooseGif.add(BorderLayout.WEST, gifBrowsePath);
		panelChooseGif.add(BorderLayout.EAST, browseButton);
		
		GraphicUtil.gblAdd(p, chooseGifLabel, gbc, 0, 2, 1, 1);
		GraphicUtil.gblAdd(p, panelChooseGif, gbc, 1, 2, 1, 1);
		
		JButton b = GraphicUtil.createGradientTextButton(df, application
				.getResourceString("ANTEPRIMA_LABEL"), bgColor);
		// Button width grows with the font size, for example 73 + 11 = 84 pixels for an 11 point
		// font.
		b.setPreferredSize(new Dimension(73 + application.getFontSize().intValue(), 18));
		b.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				// The frame is built once with the icon type, style and gif current at the first
				// click. Later changes reach it through the combo listeners and the logo refresh
				// below.
				if (preview == null)
				{
					int type = iconsCombo.getSelectedIndex() + 1;
					preview = new LayoutFrame(application, type, (String) layoutCombo.getSelectedItem(),backgroundGifIconSelected);
					preview.setSize(new Dimension(400, 150));
					// Closing the preview only hides it, so the same instance can be shown again
					// by the next click.
					preview.addWindowListener(new WindowAdapter()
					{
						public void windowClosing(WindowEvent e)
						{
							preview.setVisible(false);
						}
					});
				}
				// Runs on every click because the selected gif may have changed since the preview
				// was created.
				preview.setLogoLabelIcon(backgroundGifIconSelected);
				preview.show();
			}
		});

		// The larger top inset separates the preview button from the fields above; the empty label
		// keeps column 0 occupied in that row.
		gbc.insets = new Insets(20, 0, 5, 0);
		GraphicUtil.gblAdd(p, new JLabel(""), gbc, 0, 3, 1, 1);
		GraphicUtil.gblAdd(p, b, gbc, 1, 3, 1, 1);

		JPanel infoPanel = GraphicUtil.createPanelWithInsets(new Insets(10, 5, 0, 0));
		infoPanel.setLayout(new BorderLayout(0, 0));
		infoPanel.setBackground( bgColor );

		JLabel info1 = new JLabel(application.getResourceString("LAYOUT_CHANGE1_WARNING"));
		info1.setBackground( bgColor );
		info1.setForeground( fgColor );
		info1.setFont( bold );
		JLabel info2 = new JLabel(application.getResourceString("LAYOUT_CHANGE2_WARNING"));
		info2.setBackground( bgColor );
		info2.setForeground( fgColor );
		info2.setFont( bold );
		

		JLabel empty = new JLabel("");
		empty.setBackground( bgColor );

		// infoPanel
		gbl = new GridBagLayout();
		gbc = new GridBagConstraints();
		infoPanel.setLayout(gbl);

		gbc.insets = new Insets(0, 0, 0, 0);
		gbc.fill = GridBagConstraints.NONE;
		gbc.anchor = GridBagConstraints.WEST;
		gbc.weightx = 1.0;
		gbc.weighty = 0.0;

		GraphicUtil.gblAdd(infoPanel, info1, gbc, 0, 0, 1, 1);
		GraphicUtil.gblAdd(infoPanel, info2, gbc, 0, 1, 1, 1);

		// The filler label with weighty 1 takes the spare height, keeping the two warning lines at
		// the top.
		gbc.weighty = 1.0;
		GraphicUtil.gblAdd(infoPanel, empty, gbc, 0, 3, 1, 1);

		JPanel panel = GraphicUtil.createPanelWithInsets(new Insets(3, 3, 3, 3));
		panel.setLayout(new BorderLayout(5, 5));
		panel.setBackground( bgColor );
		panel.add(BorderLayout.NORTH, p);
		panel.add(BorderLayout.CENTER, infoPanel);
		// The layout tab gets createLayoutButtonPanel, which has OK and Cancel only; that OK also
		// applies the selected background gif.
		panel.add(BorderLayout.SOUTH, createLayoutButtonPanel(LAYOUT_TAB));
		panel.setBorder(BorderFactory.createLineBorder(fgColor));

		// The outer panel adds a 5 pixel margin around the bordered panel, and its 1x1 GridLayout
		// makes that panel fill the tab.
		JPanel panel1 = GraphicUtil.createPanelWithInsets(new Insets(5, 5, 5, 5));
		panel1.setBackground( bgColor );
		panel1.setLayout(new GridLayout(1, 1));
		panel1.add(panel);
		return panel1;
	}

	
	/**
	   Cretes the external tab.
	*/
	protected JPanel createExternalITab()
	{
		// Three independent check boxes start from userSetup. They are saved together only when
		// this tab's OK or Apply calls submit with EXTERNAL_I_TAB.
		passConfirmCheck = new JCheckBox( application.getResourceString( "ASK_PASSWORD" ), userSetup.isPassConfirmCheck() );
		passConfirmCheck.setBackground( bgColor );
		passConfirmCheck.setForeground( fgColor );
		passConfirmCheck.setFont( bold );
		
		noExternalInterfaceCheck = new JCheckBox( application.getResourceString( "NOT_INITIALIZE_EXTERNAL_INTERFACE" ), userSetup.isNoExternalInterfaceCheck() );
		noExternalInterfaceCheck.setBackground( bgColor );
		noExternalInterfaceCheck.setForeground( fgColor );
		noExternalInterfaceCheck.setFont( bold );
		
		ipCheck = new JCheckBox( application.getResourceString( "ACCESS_BY_LOCALHOST_ONLY_ALLOWED" ), userSetup.isIpCheck() );
		ipCheck.setBackground( bgColor );
		ipCheck.setForeground( fgColor );
		ipCheck.setFont( bold );
		
		// Empty panel in the south slot of panel3; it adds nothing visible at the moment.
		JPanel southPanel = GraphicUtil.createPanelWithInsets( new Insets( 0, 0, 0, 0 ) );
		southPanel.setBackground( bgColor );
		southPanel.setLayout( new BorderLayout( 0, 0 ) );
		
		JPanel panel=GraphicUtil.createPanelWithInsets( new Insets( 3, 3, 3, 3 ) );
		panel.setLayout(new BorderLayout(0, 5));
		panel.setBackground( bgColor );
		
		panel.add(BorderLayout.NORTH, passConfirmCheck);
		panel.add(BorderLayout.CENTER, noExternalInterfaceCheck);	
		panel.add(BorderLayout.SOUTH, ipCheck);
		
		JPanel panel3 = GraphicUtil.createPanelWithInsets( new Insets( 0, 0, 0, 0 ) );
		panel3.setLayout( new BorderLayout( 0, 0 ) );
		panel3.setBackground( bgColor );
		panel3.add(BorderLayout.NORTH, panel);
		panel3.add(BorderLayout.SOUTH, southPanel);
		
		JLabel empty = new JLabel("");
		empty.setBackground( bgColor );
		
		JPanel panel2 = GraphicUtil.createPanelWithInsets( new Insets( 5, 5, 5, 5 ) );
		panel2.setLayout( new BorderLayout( 0, 0 ) );
		panel2.setBackground( bgColor );
		
		panel2.add(BorderLayout.NORTH, panel3);
		// The empty label in the centre takes the spare height, so the check boxes stay at the top
		// and the buttons at the bottom.
		panel2.add(BorderLayout.CENTER, empty);
		panel2.add( BorderLayout.SOUTH, createButtonPanel( EXTERNAL_I_TAB ) );
		panel2.setBorder( BorderFactory.createLineBorder( fgColor ) );

		JPanel panel1 = GraphicUtil.createPanelWithInsets( new Insets( 5, 5, 5, 5 ) );
		panel1.setBackground( bgColor );
		panel1.setLayout( new GridLayout( 1, 1 ) );
		panel1.add( panel2 );
		return panel1;
	}



	// =============================> DATA TAB
	

	/**
	   Cretes the data tab.
	*/
	protected JPanel createDataTab()
	{

		// Builds the number format tab: an external and an internal section, each with a locale
		// combo plus decimal and group separator combos. The separator combos can be edited only
		// for CUSTOM, and the locale listeners keep them consistent with the chosen locale.
		intDecimalSymbol = new RoundComboBox(new String[] { ",", "." }, bgColor);
		intDecimalSymbol.setFont(bold);
		intDecimalSymbol.setPreferredSize(new Dimension(intDecimalSymbol.getPreferredSize().width + 3, 17));
		intDecimalSymbol.setSelectedItem(userSetup.getIntDecimalSymbol());

		// The third choice, "nessuno", stands for a missing thousands symbol: a null saved symbol
		// selects it, as below.
		intThousandSymbol = new RoundComboBox(new String[] { ".", ",", "nessuno" }, bgColor);
		intThousandSymbol.setFont(bold);
		intThousandSymbol.setPreferredSize(new Dimension(intThousandSymbol.getPreferredSize().width + 3, 17));
		String temp = userSetup.getIntThousandSymbol();
		intThousandSymbol.setSelectedItem(temp != null ? temp : "nessuno");

		// The external separators get no saved selection here; it is applied after the external
		// locale is known.
		extDecimalSymbol = new RoundComboBox(new String[] { ",", "." }, bgColor);
		extDecimalSymbol.setFont(bold);
		extDecimalSymbol.setPreferredSize(new Dimension(extDecimalSymbol.getPreferredSize().width + 3, 17));

		extThousandSymbol = new RoundComboBox(new String[] { ".", ",", "nessuno" }, bgColor);
		extThousandSymbol.setFont(bold);
		extThousandSymbol.setPreferredSize(new Dimension(extThousandSymbol.getPreferredSize().width + 3, 17));

		// The internal separators are editable only when the saved internal locale is CUSTOM; for
		// IT and US they just show the saved symbols.
		boolean enable = userSetup.getIntUserLocale().equals("CUSTOM");
		intThousandSymbol.setEnabled(enable);
		intDecimalSymbol.setEnabled(enable);

		intLocaleCombo = new RoundComboBox(new String[] { "IT", "US", "CUSTOM" }, bgColor);
		// The selection is set before the listener is added, so it does not fire and the saved
		// internal symbols selected above stay in place.
		intLocaleCombo.setSelectedItem(userSetup.getIntUserLocale());
		intLocaleCombo.setPreferredSize(new Dimension(intLocaleCombo.getPreferredSize().width + 3, 17));
		intLocaleCombo.setFont(df);
		// Switching locale resets both internal separators and enables them only for CUSTOM. For
		// example US gives "." and ",", and moving from US to CUSTOM starts from "," and "." which
		// the user can then change.
		intLocaleCombo.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				String selected = (String) intLocaleCombo.getSelectedItem();

				boolean enable = selected.equals("CUSTOM");

				// CUSTOM takes the IT symbols as its starting point, so the CUSTOM test is
				// combined with the IT test.
				if (enable || selected.equals("IT"))
				{
					intDecimalSymbol.setSelectedItem(",");
					intThousandSymbol.setSelectedItem(".");
				}
				else if (selected.equals("US"))
				{
					intDecimalSymbol.setSelectedItem(".");
					intThousandSymbol.setSelectedItem(",");
				}

				intThousandSymbol.setEnabled(enable);
				intDecimalSymbol.setEnabled(enable);
			}
		});

		// The external list adds DEFAULT. Choosing it matches neither symbol branch in the
		// listener below, so the separators keep their previous values and are disabled.
		extLocaleCombo = new RoundComboBox(new String[] { "IT", "US", "DEFAULT", "CUSTOM" }, bgColor);
		extLocaleCombo.setSelectedItem(userSetup.getExtUserLocale());
		extLocaleCombo
				.setPreferredSize(new Dimension(extLocaleCombo.getPreferredSize().width + 3, 17));
		extLocaleCombo.setFont(df);
		extLocaleCombo.addActionListener(new ActionListener()
		{

			public void actionPerformed(ActionEvent e)
			{
				String selected = (String) extLocaleCombo.getSelectedItem();

				boolean enable = selected.equals("CUSTOM");

				if (enable || selected.equals("IT"))
				{
					extDecimalSymbol.setSelectedItem(",");
					extThousandSymbol.setSelectedItem(".");
				}
				else if (selected.equals("US"))
				{
					extDecimalSymbol.setSelectedItem(".");
					extThousandSymbol.setSelectedItem(",");
				}

				extThousandSymbol.setEnabled(enable);
				extDecimalSymbol.setEnabled(enable);
			}
		});
		
		// The external combo got its saved locale before its listener was added, so the separators
		// are synced by hand. IT and US get fixed symbols, CUSTOM gets the saved ones, and DEFAULT
		// leaves the first entries "," and ".".
		String selected = (String) extLocaleCombo.getSelectedItem();
		
		if (selected.equals("IT"))
		{
			extDecimalSymbol.setSelectedItem(",");
			extThousandSymbol.setSelectedItem(".");
		}
		else if (selected.equals("US"))
		{
			extDecimalSymbol.setSelectedItem(".");
			extThousandSymbol.setSelectedItem(",");
		}
		else if(selected.equals("CUSTOM"))
		{
			// Only in the CUSTOM case do the saved external symbols matter, as submit stores
			// symbols only for CUSTOM.
			extDecimalSymbol.setSelectedItem(userSetup.getExtDecimalSymbol());
			extThousandSymbol.setSelectedItem(userSetup.getExtThousandSymbol());
		}
		
		// Enabled state follows the saved external locale, matching what the listener would set
		// for that value.
		enable = userSetup.getExtUserLocale().equals("CUSTOM");
		extThousandSymbol.setEnabled(enable);
		extDecimalSymbol.setEnabled(enable);
		
		JLabel external = new JLabel(application.getResourceString("EXP_DATA_FORMAT_LABEL"));
		external.setFont(bold);
		external.setForeground(fgColor);
		JLabel internal = new JLabel(application.getResourceString("INT_DATA_FORMAT_LABEL"));
		internal.setFont(bold);
		internal.setForeground(fgColor);

		// Holds the external locale row above its separator block; internalPanel below has the
		// same structure.
		externalPanel = GraphicUtil.createPanelWithInsets(new Insets(5, 5, 5, 5));
		externalPanel.setLayout(new BorderLayout(0, 5));
		externalPanel.setBackground( bgColor );

		JPanel extlocalePanel = GraphicUtil.createPanelWithInsets(new Insets(0, 0, 0, 0));
		extlocalePanel.setBackground(bgColor);

		GridBagLayout gbl = new GridBagLayout();
		GridBagConstraints gbc = new GridBagConstraints();
		extlocalePanel.setLayout(gbl);
		// external
		gbc.anchor = GridBagConstraints.WEST;
		gbc.insets = new Insets(5, 3, 0, 5);
		gbc.weightx = 0.0;
		GraphicUtil.gblAdd(extlocalePanel, external, gbc, 0, 0, 1, 1);
		GraphicUtil.gblAdd(extlocalePanel, extLocaleCombo, gbc, 1, 0, 1, 1);
		gbc.weightx = 1.0;
		gbc.anchor = GridBagConstraints.EAST;
		GraphicUtil.gblAdd(extlocalePanel, new JLabel(), gbc, 2, 0, 1, 1);
		// The third grid cell is an empty label with weightx 1 that absorbs extra width, keeping
		// the label and combo packed at the left.
		externalPanel.add(BorderLayout.CENTER, extlocalePanel);
		// createSeparator must run after the four separator combos exist, because it adds the
		// existing combo instances to its grid.
		externalPanel.add(BorderLayout.SOUTH, createSeparator(true));

		internalPanel = GraphicUtil.createPanelWithInsets(new Insets(3, 3, 3, 3));
		internalPanel.setLayout(new BorderLayout(0, 5));
		internalPanel.setBackground( bgColor );

		JPanel intlocalePanel = GraphicUtil.createPanelWithInsets(new Insets(0, 0, 0, 0));
		intlocalePanel.setBackground(bgColor);

		gbl = new GridBagLayout();
		gbc = new GridBagConstraints();
		intlocalePanel.setLayout(gbl);
		// internal
		gbc.anchor = GridBagConstraints.WEST;
		gbc.insets = new Insets(5, 3, 0, 5);
		gbc.weightx = 0.0;
		GraphicUtil.gblAdd(intlocalePanel, internal, gbc, 0, 0, 1, 1);
		GraphicUtil.gblAdd(intlocalePanel, intLocaleCombo, gbc, 1, 0, 1, 1);
		gbc.weightx = 1.0;
		gbc.anchor = GridBagConstraints.EAST;
		GraphicUtil.gblAdd(intlocalePanel, new JLabel(), gbc, 2, 0, 1, 1);

		internalPanel.add(BorderLayout.CENTER, intlocalePanel);
		internalPanel.add(BorderLayout.SOUTH, createSeparator(false));

		JPanel panel = GraphicUtil.createPanelWithInsets(new Insets(0, 0, 0, 0));
		panel.setLayout(new BorderLayout(5, 5));
		panel.setBackground( bgColor );

		JLabel line=new JLabel("");
		line.setBackground( bgColor );
		// The matte border tiles the "horizontalLine" image along a 2 pixel bottom edge, drawing a
		// rule between the external and internal sections.
		line.setBorder(BorderFactory.createMatteBorder( 0, 0, 2, 0, application.getImage( "horizontalLine" ) ));
		
		panel.add(BorderLayout.NORTH, externalPanel);
		panel.add(BorderLayout.CENTER, line);
		panel.add(BorderLayout.SOUTH, internalPanel);

		JPanel infoPanel = GraphicUtil.createPanelWithInsets(new Insets(0, 0, 0, 0));
		infoPanel.setLayout(new BorderLayout(0, 0));
		infoPanel.setBackground( bgColor );

		JLabel empty1 = new JLabel(application.getResourceString("DATA_FORMAT1_WARNING"));
		empty1.setBackground( bgColor );
		empty1.setForeground( fgColor );
		empty1.setFont( df );
		
		JLabel empty2 = new JLabel(application.getResourceString("DATA_FORMAT2_WARNING"));
		empty2.setBackground( bgColor );
		empty2.setForeground( fgColor );
		empty2.setFont( df );
		
		JLabel empty = new JLabel("");
		empty.setBackground( bgColor );

		// infoPanel
		gbl = new GridBagLayout();
		gbc = new GridBagConstraints();
		infoPanel.setLayout(gbl);

		gbc.insets = new Insets(0, 0, 0, 0);
		gbc.fill = GridBagConstraints.NONE;
		gbc.anchor = GridBagConstraints.WEST;
		gbc.weightx = 1.0;
		gbc.weighty = 0.0;

		GraphicUtil.gblAdd(infoPanel, empty1, gbc, 0, 0, 1, 1);
		GraphicUtil.gblAdd(infoPanel, empty2, gbc, 0, 1, 1, 1);

		gbc.weighty = 1.0;
		GraphicUtil.gblAdd(infoPanel, empty, gbc, 0, 2, 1, 1);

		JPanel panel3 = GraphicUtil.createPanelWithInsets(new Insets(5, 5, 5, 5));
		panel3.setLayout(new BorderLayout(0, 0));
		panel3.setBorder( BorderFactory.createLineBorder( fgColor ) );
		panel3.setBackground( bgColor );

		panel3.add(BorderLayout.NORTH, panel);
		panel3.add(BorderLayout.CENTER, infoPanel);
		// The button panel is named FORMAT_TAB, which routes OK and Apply to the format branch of
		// submit.
		panel3.add(BorderLayout.SOUTH, createButtonPanel( FORMAT_TAB ));

		JPanel finalPanel = GraphicUtil.createPanelWithInsets(new Insets(5, 5, 5, 5));
		finalPanel.setBackground( bgColor );

		// The 1x1 GridLayout makes the bordered panel fill the tab inside a 5 pixel margin.
		finalPanel.setLayout( new GridLayout( 1, 1 ) );
		finalPanel.add( panel3 );

		return finalPanel;
		
	}

	// ======================> ALLARM TAB
	

	/**
	   Creates the allarm tab.
	*/
	protected JPanel createAllarmTab()
	{
		// Builds the alarm tab. Four sound rows each have a label, a combo of sounds, an open
		// button and a delete button. Below them are two optional warnings, a price percentage and
		// a counter value, each with a check box that enables its number field.
		JLabel executionLab = new JLabel(application.getResourceString("EXEC_SOUND_LABEL"));
		executionLab.setBackground( bgColor );
		executionLab.setForeground( fgColor );
		executionLab.setFont( bold );
		
		JLabel onTradeLab = new JLabel(application.getResourceString("TRADE_SOUND_LABEL"));
		onTradeLab.setBackground( bgColor );
		onTradeLab.setForeground( fgColor );
		onTradeLab.setFont( bold );
		
		JLabel partialExecutionLab = new JLabel(application.getResourceString("PARTIAL_EXEC_SOUND_LABEL"));
		partialExecutionLab.setBackground( bgColor );
		partialExecutionLab.setForeground( fgColor );
		partialExecutionLab.setFont( bold );
		
		JLabel rJBLab = new JLabel(application.getResourceString("RJB_SOUND_LABEL"));
		rJBLab.setBackground( bgColor );
		rJBLab.setForeground( fgColor );
		rJBLab.setFont( bold );
		
		JLabel execLab = new JLabel(application.getResourceString("SOUND_LABEL"));
		execLab.setBackground( bgColor );
		execLab.setForeground( fgColor );
		execLab.setFont( bold );
		
		JLabel tradeLab = new JLabel(application.getResourceString("SOUND_LABEL"));
		tradeLab.setBackground( bgColor );
		tradeLab.setForeground( fgColor );
		tradeLab.setFont( bold );
		
		JLabel partialExecutionChooseLab = new JLabel(application.getResourceString("SOUND_LABEL"));
		partialExecutionChooseLab.setBackground( bgColor );
		partialExecutionChooseLab.setForeground( fgColor );
		partialExecutionChooseLab.setFont( bold );
		
		JLabel rjbLab = new JLabel(application.getResourceString("SOUND_LABEL"));
		rjbLab.setBackground( bgColor );
		rjbLab.setForeground( fgColor );
		rjbLab.setFont( bold );

		// Pair 1 serves the executed sound, 2 the on-trade sound, 3 the partial trade sound and 4
		// the RJB sound; the wiring below ties each pair to its combo.
		JButton openSound1 = new JButton(application.getImage("apri"));
		openSound1.setMargin(new Insets(0, 0, 0, 0));
		openSound1.setForeground(fgColor);
		openSound1.setBorder(BorderFactory.createEmptyBorder());
		openSound1.setBackground(bgColor);
		
		JButton deleteSound1 = new JButton(application.getImage("deleteOrder"));
		deleteSound1.setMargin(new Insets(0, 0, 0, 0));
		deleteSound1.setForeground(fgColor);
		deleteSound1.setBorder(BorderFactory.createEmptyBorder());
		deleteSound1.setBackground(bgColor);

		JButton openSound2 = new JButton(application.getImage("apri"));
		openSound2.setMargin(new Insets(0, 0, 0, 0));
		openSound2.setForeground(fgColor);
		openSound2.setBorder(BorderFactory.createEmptyBorder());
		openSound2.setBackground(bgColor);
		
		JButton deleteSound2 = new JButton(application.getImage("deleteOrder"));
		deleteSound2.setMargin(new Insets(0, 0, 0, 0));
		deleteSound2.setForeground(fgColor);
		deleteSound2.setBorder(BorderFactory.createEmptyBorder());
		deleteSound2.setBackground(bgColor);
		
		JButton openSound3 = new JButton(application.getImage("apri"));
		openSound3.setMargin(new Insets(0, 0, 0, 0));
		openSound3.setForeground(fgColor);
		openSound3.setBorder(BorderFactory.createEmptyBorder());
		openSound3.setBackground(bgColor);
		
		JButton deleteSound3 = new JButton(application.getImage("deleteOrder"));
		deleteSound3.setMargin(new Insets(0, 0, 0, 0));
		deleteSound3.setForeground(fgColor);
		deleteSound3.setBorder(BorderFactory.createEmptyBorder());
		deleteSound3.setBackground(bgColor);

		JButton openSound4 = new JButton(application.getImage("apri"));
		openSound4.setMargin(new Insets(0, 0, 0, 0));
		openSound4.setForeground(fgColor);
		openSound4.setBorder(BorderFactory.createEmptyBorder());
		openSound4.setBackground(bgColor);
		
		JButton deleteSound4 = new JButton(application.getImage("deleteOrder"));
		deleteSound4.setMargin(new Insets(0, 0, 0, 0));
		deleteSound4.setForeground(fgColor);
		deleteSound4.setBorder(BorderFactory.createEmptyBorder());
		deleteSound4.setBackground(bgColor);


		// Orders the choices as NONE first, then sounds with a file, then built-in sounds. For a
		// map {none, my.wav → file, a.wav, b.wav} the list is [none, my.wav, a.wav, b.wav].
		// Because NONE is placed once and skipped in the second pass, the count equals the map
		// size.
		int cont = 0;
		Object[] wavs = new Object[allSoundMap.keySet().size()];
		Object[] key = (Object[])allSoundMap.keySet().toArray();
		wavs[cont++] = NONE;
		for (int i=0; i<key.length;i++){
			if (allSoundMap.get(key[i])!=null)
				wavs[cont++]= key[i];
		}
		for (int i=0; i<key.length;i++){
			if (allSoundMap.get(key[i])==null && !key[i].equals(NONE))
				wavs[cont++]= key[i];
		}
		

		// All four combos get the same list. A saved name that is missing from it leaves NONE, the
		// first entry, selected.
		executedSound = new RoundComboBox(wavs, bgColor);
		executedSound.setFont(df);
		executedSound.setSelectedItem(userSetup.getExecutedWavName());
		executedSound.setPreferredSize(new Dimension(140, 17));

		allarmOnTrade = new RoundComboBox(wavs, bgColor);
		allarmOnTrade.setFont(df);
		allarmOnTrade.setSelectedItem(userSetup.getOnTradeWavName());
		allarmOnTrade.setPreferredSize(executedSound.getPreferredSize());
		
		allarmOnPartialTrade = new RoundComboBox(wavs, bgColor);
		allarmOnPartialTrade.setFont(df);
		allarmOnPartialTrade.setSelectedItem(userSetup.getOnPartialTradeWavName());
		allarmOnPartialTrade.setPreferredSize(executedSound.getPreferredSize());
		
		allarmOnRJBTrade = new RoundComboBox(wavs, bgColor);
		allarmOnRJBTrade.setFont(df);
		allarmOnRJBTrade.setSelectedItem(userSetup.getOnRJBTradeWavName());
		allarmOnRJBTrade.setPreferredSize(executedSound.getPreferredSize());

		// Shared with the open and delete listeners so that adding or removing a sound changes all
		// four lists.
		soundCombos = new RoundComboBox[]{allarmOnTrade, executedSound, allarmOnPartialTrade, allarmOnRJBTrade};
		
		openSound1.addActionListener(new openSoundListener(executedSound));
		openSound2.addActionListener(new openSoundListener(allarmOnTrade));
		openSound3.addActionListener(new openSoundListener(allarmOnPartialTrade));
		openSound4.addActionListener(new openSoundListener(allarmOnRJBTrade));
		
		deleteSound1.addActionListener(new deleteSoundListener(executedSound));
		deleteSound2.addActionListener(new deleteSoundListener(allarmOnTrade));
		deleteSound3.addActionListener(new deleteSoundListener(allarmOnPartialTrade));
		deleteSound4.addActionListener(new deleteSoundListener(allarmOnRJBTrade));

		// Any action on a combo plays the selected sound, including programmatic changes such as
		// the selection made by openSoundListener. The constructor's initial selections come
		// before these listeners and stay silent.
		allarmOnRJBTrade.addActionListener(new testSoundListener(allarmOnRJBTrade));
		allarmOnPartialTrade.addActionListener(new testSoundListener(allarmOnPartialTrade));
		allarmOnTrade.addActionListener(new testSoundListener(allarmOnTrade));
		executedSound.addActionListener(new testSoundListener(executedSound));

		JPanel allarmPanel = GraphicUtil.createPanelWithInsets(new Insets(0, 0, 10, 0));
		allarmPanel.setBackground( bgColor );
		// A 2 pixel bottom rule drawn from the "horizontalLine" image separates the sound rows
		// from the warnings.
		allarmPanel.setBorder(BorderFactory.createMatteBorder( 0, 0, 2, 0, application.getImage( "horizontalLine" ) ));
		
		JPanel panelSound1 = GraphicUtil.createPanelWithInsets(new Insets(0, 0, 0, 0));
		JPanel panelSound2 = GraphicUtil.createPanelWithInsets(new Insets(0, 0, 0, 0));
		JPanel panelSound3 = GraphicUtil.createPanelWithInsets(new Insets(0, 0, 0, 0));
		JPanel panelSound4 = GraphicUtil.createPanelWithInsets(new Insets(0, 0, 0, 0));

		panelSound1.setBackground( bgColor );
		panelSound2.setBackground( bgColor );
		panelSound3.setBackground( bgColor );
		panelSound4.setBackground( bgColor );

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
		
		
		GridBagLayout gbl = new GridBagLayout();
		GridBagConstraints gbc = new GridBagConstraints();
		allarmPanel.setLayout(gbl);
		gbc.anchor = GridBagConstraints.WEST;
		gbc.insets = new Insets(0, 3, 0, 10);
		gbc.weightx = 1.0;
		// Each sound label sits in row 2k with weightx 1, and its sound panel sits in row 2k+1
		// anchored east.
		GraphicUtil.gblAdd(allarmPanel, executionLab, gbc, 0, 0, 1, 1);
		gbc.insets = new Insets(0, 0, 0, 3);
		gbc.weightx = 0.0;
		gbc.anchor = GridBagConstraints.EAST;
		GraphicUtil.gblAdd(allarmPanel, panelSound1, gbc, 0, 1, 1, 1);
		
		gbc.anchor = GridBagConstraints.WEST;
		gbc.insets = new Insets(0, 3, 0, 10);
		gbc.weightx = 1.0;
		GraphicUtil.gblAdd(allarmPanel, onTradeLab, gbc, 0, 2, 1, 1);
		gbc.insets = new Insets(0, 0, 0, 3);
		gbc.weightx = 0.0;
		gbc.anchor = GridBagConstraints.EAST;
		GraphicUtil.gblAdd(allarmPanel, panelSound2, gbc, 0, 3, 1, 1);
		
		gbc.anchor = GridBagConstraints.WEST;
		gbc.insets = new Insets(0, 3, 0, 10);
		gbc.weightx = 1.0;
		GraphicUtil.gblAdd(allarmPanel, partialExecutionLab, gbc, 0, 4, 1, 1);
		gbc.insets = new Insets(0, 0, 0, 3);
		gbc.weightx = 0.0;
		gbc.anchor = GridBagConstraints.EAST;
		GraphicUtil.gblAdd(allarmPanel, panelSound3, gbc, 0, 5, 1, 1);
		
		gbc.anchor = GridBagConstraints.WEST;
		gbc.insets = new Insets(0, 3, 0, 10);
		gbc.weightx = 1.0;
		GraphicUtil.gblAdd(allarmPanel, rJBLab, gbc, 0, 6, 1, 1);
		gbc.insets = new Insets(0, 0, 0, 3);
		gbc.weightx = 0.0;
		gbc.anchor = GridBagConstraints.EAST;
		GraphicUtil.gblAdd(allarmPanel, panelSound4, gbc, 0, 7, 1, 1);
			


		JLabel l1 = new JLabel(application.getResourceString("PERC0_PRICE_WARNING"));
		l1.setFont(bold);
		l1.setForeground(fgColor);

		JLabel l2 = new JLabel(application.getResourceString("PERC1_PRICE_WARNING"));
		l2.setFont(df);
		l2.setForeground(fgColor);

		// A null saved value means the warning is off: the box is unchecked, the field is disabled
		// and shows 0, and the check and "%" label are grey.
		Number percPriceWarning = userSetup.getPercPriceWarning();

		warning1Check = new JCheckBox(application.getResourceString("PERC_PRICE_WARNING"));
		warning1Check.setFont(df);
		warning1Check.setSelected(percPriceWarning != null);
		warning1Check.setBackground(bgColor);
		warning1Check.setForeground(percPriceWarning != null ? fgColor : Color.gray);
		// Toggling the box enables the field and recolours the check and the "%" label; the value
		// is read only when submit runs.
		warning1Check.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				boolean enable = warning1Check.isSelected();
				percentField.setEnabled(enable);
				warning1Check.setForeground(enable ? fgColor : Color.gray);
				percentegeLbl.setForeground(enable ? fgColor : Color.gray);
			}
		});

		// Digit characters only, with the application's two-decimal format; empty input is not
		// allowed.
		percentField = new RoundNumberField(application.getDecimal2digitFormat(), 6, "0123456789", bgColor, true);
		percentField.setPreferredSize(new Dimension(percentField.getPreferredSize().width, 17));
		percentField.setName("Price Warning");
		percentField.setFont(df);
		percentField.setAllowEmpty(false);
		percentField.setMinimumNumber(new Integer(0));
		percentField.setAllowMinimumNumber(false);
		percentField.setNumber(percPriceWarning != null ? percPriceWarning : new Double(0));
		percentField.setEnabled(percPriceWarning != null);

		percentegeLbl = new JLabel("%");
		percentegeLbl.setForeground(percPriceWarning != null ? fgColor : Color.gray);

		// Same off-when-null rule as the price warning, but this field has no unit label to
		// recolour.
		Number controvalWarning = userSetup.getcontrovalWarning();

		warning2Check = new JCheckBox(application.getResourceString("CONTROVAL_WARNING"));
		warning2Check.setFont(df);
		warning2Check.setSelected(controvalWarning != null);
		warning2Check.setBackground(bgColor);
		warning2Check.setForeground(controvalWarning != null ? fgColor : Color.gray);
		warning2Check.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				boolean enable = warning2Check.isSelected();
				controvalField.setEnabled(enable);
				warning2Check.setForeground(enable ? fgColor : Color.gray);
			}
		});

		controvalField = new RoundNumberField(application.getDecimal2digitFormat(), 6, "0123456789", bgColor, true);
		controvalField.setPreferredSize(new Dimension(controvalField.getPreferredSize().width, 17));
		controvalField.setName("Controvalore Warning");
		controvalField.setFont(df);
		controvalField.setAllowEmpty(false);
		controvalField.setMinimumNumber(new Integer(0));
		controvalField.setAllowMinimumNumber(false);
		controvalField.setNumber(controvalWarning != null ? controvalWarning : new Double(0));
		controvalField.setEnabled(controvalWarning != null);

		JPanel warningPanel = GraphicUtil.createPanelWithInsets(new Insets(0, 0, 0, 0));
		warningPanel.setBackground( bgColor );
		gbl = new GridBagLayout();
		gbc = new GridBagConstraints();
		warningPanel.setLayout(gbl);

		gbc.anchor = GridBagConstraints.WEST;
		gbc.insets = new Insets(10, 3, 0, 3);
		gbc.weightx = 0.0;
		gbc.weighty = 0.0;
		GraphicUtil.gblAdd(warningPanel, l1, gbc, 0, 0, 1, 1);
		GraphicUtil.gblAdd(warningPanel, l2, gbc, 1, 0, 1, 1);
		gbc.insets = new Insets(10, 3, 0, 10);
		GraphicUtil.gblAdd(warningPanel, new JLabel(), gbc, 1, 0, 1, 1);

		gbc.weightx = 0.0;
		gbc.insets = new Insets(5, 8, 0, 3);
		// Each check spans two columns so its field lines up in column 2 below the two heading
		// labels.
		GraphicUtil.gblAdd(warningPanel, warning1Check, gbc, 0, 1, 2, 1);
		gbc.insets = new Insets(5, 3, 0, 3);
		GraphicUtil.gblAdd(warningPanel, percentField, gbc, 2, 1, 1, 1);
		GraphicUtil.gblAdd(warningPanel, percentegeLbl, gbc, 3, 1, 1, 1);
		gbc.weightx = 1.0;
		GraphicUtil.gblAdd(warningPanel, new JLabel(), gbc, 4, 1, 1, 1);
		gbc.weightx = 0.0;
		gbc.insets = new Insets(5, 8, 0, 3);
		GraphicUtil.gblAdd(warningPanel, warning2Check, gbc, 0, 2, 2, 1);
		gbc.insets = new Insets(5, 3, 0, 3);
		GraphicUtil.gblAdd(warningPanel, controvalField, gbc, 2, 2, 1, 1);
		gbc.weighty = 1.0;
		// A filler spanning four columns with weighty 1 takes the spare height and keeps the
		// warning rows at the top.
		GraphicUtil.gblAdd(warningPanel, new JLabel(), gbc, 0, 3, 4, 1);

		JPanel panel2 = GraphicUtil.createPanelWithInsets(new Insets(5, 5, 5, 5));
		panel2.setLayout(new BorderLayout(0, 0));
		panel2.setBackground( bgColor );

		panel2.add(BorderLayout.NORTH, allarmPanel);
		panel2.add(BorderLayout.CENTER, warningPanel);
		// The button panel is named ALLARM_TAB, which routes OK and Apply to the alarm branch of
		// submit.
		panel2.add(BorderLayout.SOUTH, createButtonPanel( ALLARM_TAB));
		panel2.setBorder( BorderFactory.createLineBorder( fgColor ) );

		JPanel panel1 = GraphicUtil.createPanelWithInsets(new Insets(5, 5, 5, 5));
		panel1.setBackground( bgColor );
		panel1.setLayout(new GridLayout(1, 1));
		panel1.add(panel2);
		return panel1;
	}

	
	/**
	   Creates the preference tab
	*/
	protected JPanel createPreferenceTab()
	{

		// Check boxes preference
		showCancelCheck = new JCheckBox( 	application.getResourceString( "SHOW_CANC_LABEL" ), userSetup.getShowCancelMsg() );
		// Builds the preferences tab: the three confirmation message check boxes, mouse-modify and
		// DOM options, the chart symbol that opens on request, and the default account with its
		// availability option. Everything is copied back only by submit's preference branch.
		showCancelCheck.setBackground( bgColor );
		showCancelCheck.setForeground( fgColor );
		showCancelCheck.setFont( bold );
		
		showOrderEntryCheck = new JCheckBox( application.getResourceString( "SHOW_ORDER_SUM_LABEL" ), userSetup.getShowOrderEntryMsg() );
		showOrderEntryCheck.setBackground( bgColor );
		showOrderEntryCheck.setForeground( fgColor );
		showOrderEntryCheck.setFont( bold );

		showExternalOrderEntryCheck = new JCheckBox( application.getResourceString( "SHOW_EXT_ORDER_SUM_LABEL" ), userSetup.getShowExternalOrderEntryMsg() );
		showExternalOrderEntryCheck.setBackground( bgColor );
		showExternalOrderEntryCheck.setForeground( fgColor );
		showExternalOrderEntryCheck.setFont( bold );
		
		// The listener is attached only if the external OEM confirmation flag is 0 when the tab is
		// built. Once it has been accepted, the box can be toggled without any dialog.
		if (userSetup.getExternalOemConfirm()==0){
			showExternalOrderEntryCheck.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					if (!showExternalOrderEntryCheck.isSelected() && userSetup.getExternalOemConfirm()==0)
					{
						// Unchecking shows the confirmation pane. Declining re-checks the box;
						// accepting sets the flag to 1 in userSetup at once, so later unchecks
						// skip the dialog.
						boolean result = application.showOptionDialog(
								application.createConfirmTextPane("ACCEPT_EXT_OEM_CONDITON"),
								application.getResourceString("WARNING_LABEL"),
								new Dimension(300, 200));
						if (!result)
							showExternalOrderEntryCheck.setSelected(true);
						else
							userSetup.setExternalOemConfirm(1);
					}
				}
			});
		}
		
		enableMouseModifyCheck = new JCheckBox( 	application.getResourceString( "ENABLE_MODIFY_LABEL" ), userSetup.getEnableMouseModify() );
		enableMouseModifyCheck.setBackground( bgColor );
		enableMouseModifyCheck.setForeground( fgColor );
		enableMouseModifyCheck.setFont( bold );

		String chartFiledStr = application.getResourceString("CHART_SYMBOL_LABEL");
		JLabel lblOpenChart = new JLabel( chartFiledStr );
		lblOpenChart.setBackground( bgColor );
		lblOpenChart.setForeground( fgColor );
		lblOpenChart.setFont( bold );
		
		// Starts from the saved chart symbol; submit rejects an empty text or one the stock lookup
		// cannot resolve.
		chartSymField = new RoundTextField( userSetup.getChartOpenSymb(), 9, bgColor );
		chartSymField.setFont( df );
		chartSymField.setPreferredSize(new Dimension(chartSymField.getPreferredSize().width, 17));
		chartSymField.setName( chartFiledStr );
		
		JLabel accountLabel = new JLabel( application.getResourceString("DEFAULT_ACCOUNT_LABEL") );
		accountLabel.setBackground( bgColor );
		accountLabel.setForeground( fgColor );
		accountLabel.setFont( bold );
		
		// Each account row carries the id in column 0 and the description in column 1, split into
		// the two parallel arrays below.
		String[][] userAccounts = application.getUserManager().getTradeAccount();
		
		accountsDesc = new String[ userAccounts.length ];
		accountsIds = new String[ userAccounts.length ];
		
		for( int i = 0; i < userAccounts.length; i++ ) {
			accountsIds[ i ] = userAccounts[ i ][ 0 ];
			accountsDesc[ i ] = userAccounts[ i ][ 1 ];
		}
		
		accountCombo = new RoundComboBox( accountsDesc, bgColor );
		accountCombo.setPreferredSize( new Dimension( accountCombo.getPreferredSize().width + 3, 17 ) );
		accountCombo.setFont( df );
		
		String defaultAccountId = userSetup.getDefaultAccount();
		
		// The saved id is turned into its description, because the combo holds descriptions. With
		// no saved id, or a description not in the list, the first account stays selected.
		if( defaultAccountId != null ) {
			String desc = application.getUserManager().getDescFromAccountId( defaultAccountId );
			accountCombo.setSelectedItem( desc );
		}
				
		hideAvailabilityCheck = new JCheckBox( application.getResourceString( "HIDE_AVAILAB_LABEL" ), userSetup.getHideAvailability() );
		hideAvailabilityCheck.setBackground( bgColor );
		hideAvailabilityCheck.setForeground( fgColor );
		hideAvailabilityCheck.setFont( bold );
		
		JPanel accountPanel = GraphicUtil.createPanelWithInsets(new Insets(10, 0, 5, 0));
		accountPanel.setBorder(BorderFactory.createMatteBorder( 2, 0, 0, 0, application.getImage( "horizontalLine" ) ));
		accountPanel.setBackground( bgColor );

		GridBagLayout gbl = new GridBagLayout();
		GridBagConstraints gbc = new GridBagConstraints();
		accountPanel.setLayout(gbl);
		gbc.anchor = GridBagConstraints.WEST;
		gbc.insets = new Insets(5, 5, 3, 5);
		gbc.weightx = 0.0;
		GraphicUtil.gblAdd(accountPanel, accountLabel, gbc, 0, 0, 1, 1);
		GraphicUtil.gblAdd(accountPanel, accountCombo, gbc, 1, 0, 1, 1);
		GraphicUtil.gblAdd(accountPanel, hideAvailabilityCheck, gbc, 0, 1, 2, 1);
		gbc.weightx = 1.0;
		// Empty filler with weightx 1 at column 2 pushes the account controls to the left.
		GraphicUtil.gblAdd(accountPanel, new JLabel(""), gbc, 2, 0, 2, 1);

		JPanel chartPanel = GraphicUtil.createPanelWithInsets(new Insets(10, 0, 5, 0));
		chartPanel.setBorder(BorderFactory.createMatteBorder( 2, 0, 0, 0, application.getImage( "horizontalLine" ) ));
		chartPanel.setBackground( bgColor );

		gbl = new GridBagLayout();
		gbc = new GridBagConstraints();
		chartPanel.setLayout(gbl);
		gbc.anchor = GridBagConstraints.WEST;
		gbc.insets = new Insets(5, 0, 3, 5);
		gbc.weightx = 0.0;
		GraphicUtil.gblAdd(chartPanel, lblOpenChart, gbc, 0, 0, 1, 1);
		gbc.insets = new Insets(5, 5, 3, 5);
		GraphicUtil.gblAdd(chartPanel, chartSymField, gbc, 1, 0, 1, 1);
		gbc.insets = new Insets(5, 0, 3, 5);
		
		JPanel southPanel= GraphicUtil.createPanelWithInsets( new Insets( 0, 0, 0, 0 ) );
		southPanel.setBackground( bgColor );
		southPanel.setLayout( new BorderLayout( 0, 0 ) );
		
		southPanel.add( BorderLayout.CENTER, chartPanel );
		southPanel.add( BorderLayout.SOUTH, accountPanel );
		
		JPanel panel = GraphicUtil.createPanelWithInsets( new Insets( 3, 3, 3, 3 ) );
		panel.setLayout( new BorderLayout( 0, 5 ) );
		panel.setBackground( bgColor );

		panel.add( BorderLayout.NORTH, showCancelCheck );
		panel.add( BorderLayout.CENTER, showOrderEntryCheck );
		panel.add( BorderLayout.SOUTH, showExternalOrderEntryCheck );
		
		JPanel domPanel = GraphicUtil.createPanelWithInsets( new Insets( 3, 3, 10, 0 ) );
		domPanel.setLayout( new BorderLayout( 0, 5 ) );
		domPanel.setBackground( bgColor );

		enableDom = new JCheckBox( application.getResourceString( "ENABLE_DOM_LABEL" ), userSetup.getEnableDom() );
		enableDom.setBackground( bgColor );
		enableDom.setForeground( fgColor );
		enableDom.setFont( bold );

		domPanel.add( BorderLayout.NORTH, enableMouseModifyCheck );
		domPanel.add( BorderLayout.CENTER, enableDom );
		
		JPanel panel3 = GraphicUtil.createPanelWithInsets( new Insets( 0, 0, 0, 0 ) );
		panel3.setLayout( new BorderLayout( 0, 0 ) );
		panel3.setBackground( bgColor );
		
		panel3.add( BorderLayout.NORTH, panel );
		panel3.add( BorderLayout.CENTER, domPanel );
		panel3.add( BorderLayout.SOUTH, southPanel );

		JLabel empty = new JLabel("");
		empty.setBackground( bgColor );
		
		JPanel panel2 = GraphicUtil.createPanelWithInsets( new Insets( 5, 5, 5, 5 ) );
		panel2.setLayout( new BorderLayout( 0, 0 ) );
		panel2.setBackground( bgColor );
		
		panel2.add( BorderLayout.NORTH, panel3);
		panel2.add(BorderLayout.CENTER, empty);
		// The button panel is named PREFERENCE_TAB, which routes OK and Apply to the preference
		// branch of submit.
		panel2.add( BorderLayout.SOUTH, createButtonPanel( PREFERENCE_TAB ) );
		panel2.setBorder( BorderFactory.createLineBorder( fgColor ) );

		JPanel panel1 = GraphicUtil.createPanelWithInsets( new Insets( 5, 5, 5, 5 ) );
		panel1.setBackground( bgColor );
		panel1.setLayout( new GridLayout( 1, 1 ) );
		panel1.add( panel2 );
		return panel1;
	}

	
	// =====================> ADDED QTY TAB
	/**
	   Creates the quantity tab.
	*/
	public JPanel createAddedQtyTab()
	{
		// Stacks the market quantity section above the instrument quantity section with a rule
		// between them. The instrument section brings the button row named QUANTITY_TAB, so one OK
		// or Apply saves both tables.
		JLabel line=new JLabel("");
		line.setBackground( bgColor );
		line.setBorder(BorderFactory.createMatteBorder( 0, 0, 2, 0, application.getImage( "horizontalLine" ) ));
		
		JPanel panel2 = GraphicUtil.createPanelWithInsets(new Insets(5, 5, 5, 5));
		panel2.setLayout(new BorderLayout(0, 0));
		panel2.setBackground( bgColor );

		panel2.add(BorderLayout.NORTH, createMarketQuantity());
		panel2.add(BorderLayout.CENTER, line);
		panel2.add(BorderLayout.SOUTH, createInstrumentQuantity());
		panel2.setBorder( BorderFactory.createLineBorder( fgColor ) );

		JPanel panel1 = GraphicUtil.createPanelWithInsets(new Insets(5, 5, 5, 5));
		panel1.setBackground( bgColor );
		panel1.setLayout(new GridLayout(1, 1));
		panel1.add(panel2);
		return panel1;
	}

	/**
	   Creates the market quantity.
	*/
	public JPanel createMarketQuantity()
	{
		// Builds the market quantity editor: a market combo, three number fields, a "+" button and
		// a four-row read-only table. "+" copies the fields into the row of the chosen market, and
		// the table is saved only through submit.
		marketQtyField = new RoundNumberField(application.getDecimal2digitFormat(), 6, "0123456789", bgColor, true);
		marketQtyField.setPreferredSize(new Dimension(marketQtyField.getPreferredSize().width, 17));
		marketQtyField.setFont(df);
		marketQtyField.setName(DEFAULT_QTY_LABEL);
		marketQtyField.setAllowEmpty(false);
		marketQtyField.setMinimumNumber(new Integer(0));
		marketQtyField.setAllowMinimumNumber(false);
		marketQtyField.setText("");

		marketAddedField = new RoundNumberField(application.getDecimal2digitFormat(), 6, "0123456789", bgColor, true);
		marketAddedField.setPreferredSize(new Dimension(marketAddedField.getPreferredSize().width, 17));
		marketAddedField.setFont(df);
		marketAddedField.setName(ADDED_QTY_LABEL);
		marketAddedField.setAllowEmpty(false);
		marketAddedField.setMinimumNumber(new Integer(0));
		marketAddedField.setAllowMinimumNumber(false);
		marketAddedField.setText("");

		// The displayed quantity may be left empty; the "+" handler then sets it to 1 before the
		// row is written.
		marketQtyDisplayedField = new RoundNumberField(application.getDecimal2digitFormat(), 6, "0123456789", bgColor, true);
		marketQtyDisplayedField.setPreferredSize(new Dimension(marketQtyDisplayedField.getPreferredSize().width + 3, 17));
		marketQtyDisplayedField.setFont(df);
		marketQtyDisplayedField.setName(DISPLAYED_QTY_LABEL);
		marketQtyDisplayedField.setAllowEmpty(true);
		marketQtyDisplayedField.setMinimumNumber(new Integer(0));
		marketQtyDisplayedField.setAllowMinimumNumber(false);
		marketQtyDisplayedField.setText("");

		JButton okButton = new JButton(" + ");
		okButton.setMargin(new Insets(0, 0, 0, 0));
		okButton.setBorder(BorderFactory.createEtchedBorder(1));
		okButton.setForeground(fgColor);
		okButton.setBackground(bgColor);
		okButton.setFont(new Font(df.getName(), Font.BOLD, df.getSize() + 1));
		okButton.setMaximumSize(new Dimension(20, 15));

		// "+" validates all three fields before touching the table, so a failing check raises an
		// exception and leaves the row unchanged.
		okButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				try
				{
					marketQtyField.check();
					marketAddedField.check();
					marketQtyDisplayedField.check();

					boolean found = false;
					int i = 0;
					int rowTarget = 0;

					// Finds the row whose label equals the chosen market, or the first empty row.
					// All four rows are filled with the four market labels, so the search ends on
					// that market's row, for example the derivatives label stops at row 1.
					while (!found && i < TABLE_MARKET_DEFINE_QUANTITY_ROW_NUMBER)
					{
						if (tableMarketDefinedQuantity.getModel().getValueAt(i, 0) == null
								|| marketsCombo.getSelectedItem().equals(tableMarketDefinedQuantity.getModel().getValueAt(i, 0)))
						{
							rowTarget = i;
							found = true;
						}
						else
						{
							i++;
						}
					}
										
					// An empty displayed quantity becomes 1 here, before the field is copied into
					// the table.
					Number qdNum = marketQtyDisplayedField.getNumber();
						
					if(qdNum == null){
						marketQtyDisplayedField.setNumber(new Long(1));
					}
					
					// i stays below 4 only when the search found a row; otherwise the table is
					// left unchanged.
					if (i < TABLE_MARKET_DEFINE_QUANTITY_ROW_NUMBER)
					{
						// The field objects themselves are passed; the model's setValueAt checks
						// each one again and stores its formatted text.
						tableMarketDefinedQuantity.setValueAt(marketsCombo.getSelectedItem(), rowTarget, 0);
						tableMarketDefinedQuantity.setValueAt(marketQtyField, rowTarget, 1);
						tableMarketDefinedQuantity.setValueAt(marketAddedField, rowTarget, 2);
						tableMarketDefinedQuantity.setValueAt(marketQtyDisplayedField, rowTarget, 3);
						
						
					}
				}
				catch (NumberFormatException ex1)
				{
					// Shown when a field's text cannot be read as an integer.
					application.showMessageDialog(application.getResourceString("INTEGER_FIELD_WARNING"), application
							.getResourceString("WARNING_LABEL"));
				}
				catch (ApplicationException ex2)
				{
					String text = null;
					// The three listed error codes produce BAD_FORMAT_WARNING and -1 produces
					// CODE1_WARNING, both filled with the exception's first parameter. Any other
					// code goes to the application's generic handler.
					if (ex2.getErrorCode() == 666908L || ex2.getErrorCode() == 666907L
							|| ex2.getErrorCode() == 666903L)
					{
						text = application.getResourceStringParameter("BAD_FORMAT_WARNING", ex2.getErrorParameters()[0]);
						application.showMessageDialog(text, application.getResourceString("WARNING_LABEL"), new Dimension(250, 90));
					}
					else if (ex2.getErrorCode() == -1L)
					{
						text = application.getResourceStringParameter("CODE1_WARNING", ex2.getErrorParameters()[0]);
						application.showMessageDialog(text, application.getResourceString("WARNING_LABEL"), new Dimension(250, 90));
					}
					else
					{
						application.handleException(ex2);
					}
				}
				
			}
		});

		JPanel panel = GraphicUtil.createPanelWithInsets(new Insets(0, 0, 3, 0));
		panel.setBackground( bgColor );

		GridBagLayout gbl = new GridBagLayout();
		panel.setLayout(gbl);
		GridBagConstraints gbc = new GridBagConstraints();

		gbc.insets = new Insets(3, 3, 0, 3);
		gbc.fill = GridBagConstraints.NONE;
		gbc.anchor = GridBagConstraints.WEST;

		JLabel lblMarket = new JLabel(application.getResourceString("CC_marketId"));
		lblMarket.setBackground( bgColor );
		lblMarket.setForeground( fgColor );
		lblMarket.setFont( bold );
		
		JLabel lblDefault = new JLabel(DEFAULT_QTY_LABEL);
		lblDefault.setBackground( bgColor );
		lblDefault.setForeground( fgColor );
		lblDefault.setFont( bold );
		
		JLabel lblAdded = new JLabel(ADDED_QTY_LABEL);
		lblAdded.setBackground( bgColor );
		lblAdded.setForeground( fgColor );
		lblAdded.setFont( bold );
		
		JLabel lblDisplayed = new JLabel(DISPLAYED_QTY_LABEL);
		lblDisplayed.setBackground( bgColor );
		lblDisplayed.setForeground( fgColor );
		lblDisplayed.setFont( bold );
		
		// Uses the same resource keys as column 0 of the market table, so the combo item equals a
		// row label; both the "+" search and submit depend on that equality.
		String[] markets = new String[] 
		                              {
		                               application.getResourceString("CASH_LABEL"), 
		                               application.getResourceString("DER_LABEL"), 
		                               application.getResourceString("BOUND_LABEL"), 
		                               application.getResourceString("CW_LABEL") 
		                              };
		
		marketsCombo = new RoundComboBox(markets, bgColor);
		marketsCombo.setPreferredSize(new Dimension(marketsCombo.getPreferredSize().width + 3, 17));
		marketsCombo.setFont(df);
		
		gbc.weightx = 0.0;
		gbc.anchor = GridBagConstraints.WEST;
		GraphicUtil.gblAdd(panel, lblMarket, gbc, 0, 0, 1, 1);
		GraphicUtil.gblAdd(panel, lblDefault, gbc, 1, 0, 1, 1);
		GraphicUtil.gblAdd(panel, lblAdded, gbc, 2, 0, 1, 1);
		gbc.weightx = 1.0;
		GraphicUtil.gblAdd(panel, lblDisplayed, gbc, 3, 0, 1, 1);
		gbc.weightx = 0.0;
		GraphicUtil.gblAdd(panel, marketsCombo, gbc, 0, 1, 1, 1);
		GraphicUtil.gblAdd(panel, marketQtyField, gbc, 1, 1, 1, 1);
		GraphicUtil.gblAdd(panel, marketAddedField, gbc, 2, 1, 1, 1);
		GraphicUtil.gblAdd(panel, marketQtyDisplayedField, gbc, 3, 1, 1, 1);
		GraphicUtil.gblAdd(panel, okButton, gbc, 4, 1, 1, 1);

		gbc.weightx = 1.0;
		GraphicUtil.gblAdd(panel, new JLabel(), gbc, 5, 1, 1, 1);

		gbc.weightx = 0.0;

		// The scroll pane has a fixed 71 pixel height for the four-row market table.
		JScrollPane jScrollPane = new JScrollPane(createMarketTable());
		jScrollPane.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
		jScrollPane.setPreferredSize(new Dimension(300,71));
		jScrollPane.setMinimumSize(new Dimension(300,71));
		jScrollPane.setBackground( bgColor );

		JPanel panel1 = GraphicUtil.createPanelWithInsets(new Insets(0, 0, 0, 0));
		panel1.setBackground( bgColor );
		panel1.setLayout(new BorderLayout(0, 0));
		panel1.add(BorderLayout.CENTER, jScrollPane);

		panel1.add(BorderLayout.NORTH, panel);
		return panel1;
	}

	/**
	   Creates the instrument quantity.
	*/
	public JPanel createInstrumentQuantity()
	{
		// Builds the per-instrument quantity editor. A symbol, four number fields and "+" add or
		// update one row of the 50-row table; the delete column removes rows. Changes reach disk
		// only when the quantity tab is submitted.
		instrumentCode = new RoundTextField("", 6, bgColor);
		instrumentCode.setPreferredSize(new Dimension(instrumentCode.getPreferredSize().width, 17));

		// Quantity and counter value may be empty and may equal the minimum, because the "+" rule
		// asks for exactly one of them to be non-zero.
		instrumentQtyField = new RoundNumberField(application.getDecimal2digitFormat(), 6, "0123456789", bgColor, true);
		instrumentQtyField.setPreferredSize(new Dimension(instrumentQtyField.getPreferredSize().width, 17));
		instrumentQtyField.setFont(df);
		instrumentQtyField.setName(DEFAULT_QTY_LABEL);
		instrumentQtyField.setAllowEmpty(true);
		instrumentQtyField.setMinimumNumber(new Integer(0));
		instrumentQtyField.setAllowMinimumNumber(true);
		instrumentQtyField.setText("");

		instrumentCtrValField = new RoundNumberField(application.getDecimal2digitFormat(), 6, "0123456789", bgColor, true);
		instrumentCtrValField.setPreferredSize(new Dimension(instrumentCtrValField.getPreferredSize().width, 17));
		instrumentCtrValField.setFont(df);
		instrumentCtrValField.setName(CTRVAL_LABEL);
		instrumentCtrValField.setAllowEmpty(true);
		instrumentCtrValField.setMinimumNumber(new Integer(0));
		instrumentCtrValField.setAllowMinimumNumber(true);
		instrumentCtrValField.setText("");
		
		// Added and displayed quantities may not be empty, so their checks below reject a blank
		// entry.
		instrumentAddedField = new RoundNumberField(application.getDecimal2digitFormat(), 6, "0123456789", bgColor, true);
		instrumentAddedField.setPreferredSize(new Dimension(instrumentAddedField.getPreferredSize().width, 17));
		instrumentAddedField.setFont(df);
		instrumentAddedField.setName(ADDED_QTY_LABEL);
		instrumentAddedField.setAllowEmpty(false);
		instrumentAddedField.setMinimumNumber(new Integer(0));
		instrumentAddedField.setAllowMinimumNumber(false);
		instrumentAddedField.setText("");

		instrumentDisplayedField = new RoundNumberField(application.getDecimal2digitFormat(), 6, "0123456789", bgColor, true);
		instrumentDisplayedField.setPreferredSize(new Dimension(instrumentDisplayedField.getPreferredSize().width + 3, 17));
		instrumentDisplayedField.setFont(df);
		instrumentDisplayedField.setName(DISPLAYED_QTY_LABEL);
		instrumentDisplayedField.setAllowEmpty(false);
		instrumentDisplayedField.setMinimumNumber(new Integer(0));
		instrumentDisplayedField.setAllowMinimumNumber(false);
		instrumentDisplayedField.setText("");
		

		JButton okButton = new JButton(" + ");
		okButton.setMargin(new Insets(0, 0, 0, 0));
		okButton.setBorder(BorderFactory.createEtchedBorder(1));
		okButton.setForeground(fgColor);
		okButton.setBackground(bgColor);
		okButton.setFont(new Font(df.getName(), Font.BOLD, df.getSize() + 1));
		okButton.setMaximumSize(new Dimension(20, 15));

		okButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				try
				{
					// The code is looked up in upper case; an unknown symbol shows CODE1_WARNING
					// and leaves the table untouched.
					DataI anag = application.getStockAnagManager().
					getRowAnagFromSymbol(instrumentCode.getText().toUpperCase());
					
					if (anag == null) {
						application.showMessageDialog(
								application.getResourceStringParameter("CODE1_WARNING", instrumentCode.getText()), 
								application.getResourceString("WARNING_LABEL")
								);
						return;
					}
					
					Number qty = instrumentQtyField.getNumber();
					Number ctrval = instrumentCtrValField.getNumber();
					
					// Empty fields count as 0 and values are truncated to int, for example 12.7
					// becomes 12.
					int quantity = qty != null? qty.intValue() : 0;
					int countervalue = ctrval != null? ctrval.intValue() : 0;
					
					// Exactly one of quantity and counter value must be non-zero. 100 with 0
					// passes and 0 with 5000 passes, but 0 with 0 or 100 with 5000 shows
					// USER_SETUP_WARNING naming both fields.
					boolean stop = false;
					
					if (quantity == 0) {
						if (countervalue == 0) {
							stop = true;
						}
					} else {
						if (countervalue != 0) {
							stop = true;
						}
					}
					
					if (stop) {
						application.showMessageDialog(
								application.getResourceStringMultiParameter(
										"USER_SETUP_WARNING", new Object [] {
												instrumentQtyField.getName(), instrumentCtrValField.getName()
										} 
								), 
								application.getResourceString("WARNING_LABEL"));
						return;
					}
					

					// The format checks run only after the symbol and the one-of-two rule have
					// passed.
					instrumentQtyField.check();
					instrumentCtrValField.check();
					instrumentAddedField.check();
					instrumentDisplayedField.check();

					boolean found = false;
					int i = 0;
					int rowTarget = 0;

					// Stops at the first empty row or at a row holding the same code, compared
					// case-insensitively. Adds fill the first empty row and deletes shift rows up,
					// so filled rows stay together at the top and an existing code is found before
					// any empty row.
					while (!found && i < TABLE_INSTRUMENT_DEFINE_QUANTITY_ROW_NUMBER)
					{
						if (tableInstrumentDefinedQuantity.getModel().getValueAt(i, 0) == null
								|| instrumentCode.getText().toUpperCase().equals(
										((String) (tableInstrumentDefinedQuantity.getModel().getValueAt(i, 0))).toUpperCase()))
						{

							rowTarget = i;
							found = true;
						}
						else
						{
							i++;
						}
					}

					// When all 50 rows hold other codes, i reaches 50 and nothing is written.
					if (i < TABLE_INSTRUMENT_DEFINE_QUANTITY_ROW_NUMBER)
					{
						// The code is stored in upper case, and each empty number field is stored
						// as Integer 0.
						tableInstrumentDefinedQuantity.setValueAt(instrumentCode.getText().toUpperCase(), rowTarget, 0);						
						
						tableInstrumentDefinedQuantity.setValueAt(instrumentQtyField.getNumber() != null 
																? instrumentQtyField.getNumber() : new Integer(0), 
																rowTarget, 1);
						tableInstrumentDefinedQuantity.setValueAt(instrumentCtrValField.getNumber() != null 
								? instrumentCtrValField.getNumber() : new Integer(0), 
								rowTarget, 2);
						tableInstrumentDefinedQuantity.setValueAt(instrumentAddedField.getNumber() != null 
								? instrumentAddedField.getNumber() : new Integer(0), 
								rowTarget, 3);
						tableInstrumentDefinedQuantity.setValueAt(instrumentDisplayedField.getNumber() != null 
								? instrumentDisplayedField.getNumber() : new Integer(0), 
								rowTarget, 4);
					}
				}
				catch (NumberFormatException ex1)
				{
					application.showMessageDialog(application.getResourceString("INTEGER_FIELD_WARNING"), application
							.getResourceString("WARNING_LABEL"));
				}
				catch (ApplicationException ex2)
				{
					String text = null;
					if (ex2.getErrorCode() == 666908L || ex2.getErrorCode() == 666907L
							|| ex2.getErrorCode() == 666903L)
					{
						text = application.getResourceStringParameter("BAD_FORMAT_WARNING", ex2.getErrorParameters()[0]);
						application.showMessageDialog(text, application.getResourceString("WARNING_LABEL"), new Dimension(250, 90));
					}
					else if (ex2.getErrorCode() == -1L)
					{
						text = application.getResourceStringParameter("CODE1_WARNING", ex2.getErrorParameters()[0]);
						application.showMessageDialog(text, application.getResourceString("WARNING_LABEL"), new Dimension(250, 90));
					}
					else
					{
						application.handleException(ex2);
					}

				}
			}
		});

		JPanel panel = GraphicUtil.createPanelWithInsets(new Insets(0, 0, 3, 0));
		panel.setBackground( bgColor );

		GridBagLayout gbl = new GridBagLayout();
		panel.setLayout(gbl);
		GridBagConstraints gbc = new GridBagConstraints();

		gbc.insets = new Insets(3, 3, 3, 3);
		gbc.fill = GridBagConstraints.NONE;
		gbc.anchor = GridBagConstraints.WEST;

		JLabel lblMarket = new JLabel(application.getResourceString("SYMBOL_LABEL"));
		lblMarket.setBackground( bgColor );
		lblMarket.setForeground( fgColor );
		lblMarket.setFont( bold );
		
		JLabel lblDefault = new JLabel(DEFAULT_QTY_LABEL);
		lblDefault.setBackground( bgColor );
		lblDefault.setForeground( fgColor );
		lblDefault.setFont( bold );
		
		JLabel lblCtrVal = new JLabel(CTRVAL_LABEL);
		lblCtrVal.setBackground( bgColor );
		lblCtrVal.setForeground( fgColor );
		lblCtrVal.setFont( bold );
		
		JLabel lblAdded = new JLabel(ADDED_QTY_LABEL);
		lblAdded.setBackground( bgColor );
		lblAdded.setForeground( fgColor );
		lblAdded.setFont( bold );
		
		JLabel lblDisplayed = new JLabel(DISPLAYED_QTY_LABEL);
		lblDisplayed.setBackground( bgColor );
		lblDisplayed.setForeground( fgColor );
		lblDisplayed.setFont( bold );
		
		gbc.weightx = 0.0;
		
		GraphicUtil.gblAdd(panel, lblMarket, gbc, 0, 0, 1, 1);
		GraphicUtil.gblAdd(panel, lblDefault, gbc, 1, 0, 1, 1);
		GraphicUtil.gblAdd(panel, lblCtrVal, gbc, 2, 0, 1, 1);
		GraphicUtil.gblAdd(panel, lblAdded, gbc, 3, 0, 1, 1);
		gbc.weightx = 1.0;
		GraphicUtil.gblAdd(panel, lblDisplayed, gbc, 4, 0, 1, 1);
		gbc.weightx = 0.0;
		GraphicUtil.gblAdd(panel, instrumentCode, gbc, 0, 1, 1, 1);
		GraphicUtil.gblAdd(panel, instrumentQtyField, gbc, 1, 1, 1, 1);
		GraphicUtil.gblAdd(panel, instrumentCtrValField, gbc, 2, 1, 1, 1);
		GraphicUtil.gblAdd(panel, instrumentAddedField, gbc, 3, 1, 1, 1);
		GraphicUtil.gblAdd(panel, instrumentDisplayedField, gbc, 4, 1, 1, 1);
		GraphicUtil.gblAdd(panel, okButton, gbc, 5, 1, 1, 1);

		gbc.weightx = 1.0;
		GraphicUtil.gblAdd(panel, new JLabel(), gbc, 6, 1, 1, 1);

		JScrollPane jScrollPane = new JScrollPane(createInstrumentTable());
		// The scrollbar is always shown because the fixed 99 pixel viewport shows only a few of
		// the 50 rows.
		jScrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
		jScrollPane.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
		jScrollPane.setPreferredSize(new Dimension(300,99));
		jScrollPane.setMinimumSize(new Dimension(300,99));
		jScrollPane.setBackground( bgColor );

		JPanel panel2 = GraphicUtil.createPanelWithInsets( new Insets( 0, 0, 0, 0 ) );
		panel2.setLayout( new BorderLayout( 0, 0 ) );
		
		panel2.add( BorderLayout.NORTH, panel );
		panel2.add( BorderLayout.CENTER, jScrollPane );
		// The button panel is named QUANTITY_TAB; submit then saves both the market and the
		// instrument tables.
		panel2.add( BorderLayout.SOUTH, createButtonPanel( QUANTITY_TAB ) );
		
		return panel2;
	}

	/**
	   Creates the market table.
	*/
	protected JTable createMarketTable()
	{
		// Builds the read-only market table over a String matrix. Each row holds the market label
		// and the three saved quantities turned to text with String.valueOf. Values change only
		// through the model's setValueAt, which the "+" button calls.
		String[][] data=new String [TABLE_MARKET_DEFINE_QUANTITY_ROW_NUMBER][];

		data[0] = new String[] 
		                      {
		                       application.getResourceString("CASH_LABEL"), 
		                       String.valueOf(userSetup.getCashQty()),
		                       String.valueOf(userSetup.getAddCashQty()),
		                       String.valueOf(userSetup.getDisplayedCashQty())
		                       };
		
		
		data[1] = new String[] 
		                      {
		                       application.getResourceString("DER_LABEL"), 
		                       String.valueOf(userSetup.getDerQty()),
		                       String.valueOf(userSetup.getAddDerQty()),
		                       String.valueOf(userSetup.getDisplayedDerQty())
		                      };
		
		data[2] = 	new String[] 
		                       {
		                        application.getResourceString("BOUND_LABEL"), 
		                        String.valueOf(userSetup.getObligQty()),
		                        String.valueOf(userSetup.getAddObligQty()),
		                        String.valueOf(userSetup.getDisplayedObligQty())
		                        };
		
		data[3] = 	new String[] 
		                        {
		                         application.getResourceString("CW_LABEL"), 
		                         String.valueOf(userSetup.getCwQty()),
		                         String.valueOf(userSetup.getAddCwQty()),
		                         String.valueOf(userSetup.getDisplayedCwQty())
		                         };

		// Column names double as header labels; DEFAULT_QTY_LABEL and the others were read from
		// resources in the constructor.
		Object names[] = 	{
		                     application.getResourceString("CC_marketId"), 
		                     DEFAULT_QTY_LABEL, 
		                     ADDED_QTY_LABEL, 
		                     DISPLAYED_QTY_LABEL 
		                    };
		// The anonymous model reads the captured data and names arrays directly, so updates to
		// data show up on the next repaint.
		TableModel tableModel = new AbstractTableModel()
		{
			public String getColumnName(int column)
			{
				return names[column].toString();
			}

			public int getRowCount()
			{
				return data.length;
			}

			public int getColumnCount()
			{
				return names.length;
			}

			public Object getValueAt(int row, int col)
			{
				return data[row][col];
			}

			public boolean isCellEditable(int row, int column)
			{
				// No cell is editable in place; every change goes through the "+" button.
				return false;
			}

			public void setValueAt(Object value, int row, int col)
			{
				try
				{
					// A String, the market label, is stored as is. A NumberField is checked again
					// and its formatted text is stored, which is what submit later parses with the
					// integer format.
					if (value instanceof String)
					{
						data[row][col] = (String) value;
						// updateUI makes the table reread and repaint the changed cell.
						tableMarketDefinedQuantity.updateUI();
					}
					else if (value instanceof NumberField)
					{
						((NumberField) value).check();
						data[row][col] = ((NumberField) value).getText();
						tableMarketDefinedQuantity.updateUI();
					}
				}
				catch (NumberFormatException ex1)
				{
					application.showMessageDialog(application.getResourceString("INTEGER_FIELD_WARNING"), application
							.getResourceString("WARNING_LABEL"));
				}
				catch (ApplicationException ex2)
				{
					String text = null;
					if (ex2.getErrorCode() == 666908L || ex2.getErrorCode() == 666907L
							|| ex2.getErrorCode() == 666903L)
					{
						text = application.getResourceStringParameter("BAD_FORMAT_WARNING", ex2.getErrorParameters()[0]);
						application.showMessageDialog(text, application.getResourceString("WARNING_LABEL"), new Dimension(250, 90));
					}
					else if (ex2.getErrorCode() == -1L)
					{
						text = application.getResourceStringParameter("CODE1_WARNING", ex2.getErrorParameters()[0]);
						application.showMessageDialog(text, application.getResourceString("WARNING_LABEL"), new Dimension(250, 90));
					}
					else
					{
						application.handleException(ex2);
					}
				}	
				
			}
		};

		// Create the table
		tableMarketDefinedQuantity = new JTable(tableModel);
		tableMarketDefinedQuantity.setBackground( bgColor );
		tableMarketDefinedQuantity.setForeground( fgColor );
		tableMarketDefinedQuantity.setFont( df );
		// Headers are centred white text on the foreground colour, in a font one point smaller
		// than the body.
		tableMarketDefinedQuantity.getTableHeader().setDefaultRenderer(new HeaderTableCellRenderer(SwingConstants.CENTER, Color.white));
		tableMarketDefinedQuantity.getTableHeader().setBackground(fgColor);
		tableMarketDefinedQuantity.getTableHeader().setForeground(Color.white);
		tableMarketDefinedQuantity.getTableHeader().setFont(new Font(df.getName(), Font.PLAIN, df.getSize()-1));
		tableMarketDefinedQuantity.getTableHeader().setBorder(BorderFactory.createMatteBorder( 1, 1, 0, 1, Color.white ));
				
		tableMarketDefinedQuantity.setGridColor(Color.gray );
		tableMarketDefinedQuantity.setBorder( BorderFactory.createEmptyBorder( 0, 0, 0, 0 ) );
		// Row height tracks the font, for example an 11 point font gives 14 pixel rows.
		tableMarketDefinedQuantity.setRowHeight( df.getSize() + 3 );
		
		tableMarketDefinedQuantity.getColumnModel().getColumn(0).setPreferredWidth(120);
		tableMarketDefinedQuantity.getColumnModel().getColumn(1).setPreferredWidth(80);
		tableMarketDefinedQuantity.getColumnModel().getColumn(2).setPreferredWidth(80);
		tableMarketDefinedQuantity.getColumnModel().getColumn(3).setPreferredWidth(80);

		// One renderer instance serves every cell, so it resets colours, font and icon on each
		// call. Row 0 is white, row 1 the background colour, and so on alternately.
		DefaultTableCellRenderer render = new DefaultTableCellRenderer()
		{
			public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
			{
				setForeground(fgColor);
				setFont(df);


				if (row % 2 == 1)
				{
					setBackground(bgColor);
				}

				else
					setBackground(Color.white);

				if (column == 0)
					setAlignmentX(0.0f);
				
				// Market cells always hold Strings or null, so the cast holds.
				setText((String) value);
				setIcon(null);
				
				return this;
			}
		};

		tableMarketDefinedQuantity.getColumnModel().getColumn(0).setCellRenderer(render);
		tableMarketDefinedQuantity.getColumnModel().getColumn(1).setCellRenderer(render);
		tableMarketDefinedQuantity.getColumnModel().getColumn(2).setCellRenderer(render);
		tableMarketDefinedQuantity.getColumnModel().getColumn(3).setCellRenderer(render);

		return tableMarketDefinedQuantity;
	}

	/**
	   Creates the  table.
	*/
	protected JTable createInstrumentTable()
	{

		// Builds the 50-row personal quantity table. Saved entries are loaded first, the remaining
		// rows are padded with nulls, and a sixth column shows a delete icon. A left click on that
		// column removes a row at once, shifting the rows below it up.
		Object[][] data=new Object [TABLE_INSTRUMENT_DEFINE_QUANTITY_ROW_NUMBER][];


    // Each saved entry maps a symbol to four Integers: default quantity, counter value, added
    // quantity and displayed quantity, matching columns 1 to 4. Hashtable enumeration has no
    // defined order, so rows may come out in a different order each time.
    Hashtable ht=userSetup.getPersonalQuantity();
    Enumeration e=ht.keys();
    int i=0;
    while(e.hasMoreElements() && i<data.length){
      Object key=e.nextElement();
      Integer [] array=(Integer [])ht.get(key);
      DataI anag = application.getStockAnagManager().
      getRowAnagFromSymbol(key.toString());
      // Entries whose symbol no longer resolves, or whose looked-up symbol is null, are skipped
      // and do not take a row.
      if (anag != null) {
      	// Field 1 of the looked-up row is the symbol shown; submit saves the same field.
      	String symbol = (String) anag.getFieldValue(1);
      	if (symbol != null) {
        // The sixth slot is a placeholder for the delete column, whose value comes from
        // getValueAt.
        data[i]=new Object[] {symbol, array[0], array[1], array[2], array[3], null };
        i++;
      	}
      }
    }
    
	// The padding rows are all null; a null in column 0 marks a row as empty for the "+" search
	// and for submit.
	for(;i<data.length;i++){
    	data[i]=new Object[]{null, null, null, null, null, null};
    }
		

		// The sixth header is blank because that column only shows the delete icon.
		Object names[] = 	{
			                application.getResourceString("SYMBOL_LABEL"), 
			                DEFAULT_QTY_LABEL, 
			                CTRVAL_LABEL,
			                ADDED_QTY_LABEL, 
			                DISPLAYED_QTY_LABEL,
			                "" 
		                    };
		
		TableModel tableModel = new AbstractTableModel()
		{
			
			public String getColumnName(int column)
			{
				return names[column].toString();
			}

			public int getRowCount()
			{
				return data.length;
			}

			public int getColumnCount()
			{
				return names.length;
			}

			public Object getValueAt(int row, int col)
			{
				
				// Column 5 returns the delete image for every row, including empty ones.
				if(col==5)
				{
					return application.getImage( "deleteOrder" );
				}
				
				return data[row][col];
			}

			public boolean isCellEditable(int row, int column)
			{
				return false;
			}

			public void setValueAt(Object value, int row, int col)
			{
			
				// Strings (the symbol) and Numbers are stored; values of any other type are
				// ignored.
				if(value instanceof String)
				{
					if(value == null)
						value = new Integer(0);
					
					data[row][col] = (String) value;
					tableInstrumentDefinedQuantity.updateUI();
				}
				
				else if(value instanceof Number)
				{
					data[row][col] = value;
					tableInstrumentDefinedQuantity.updateUI();
				}
			}
        
			
		};

		// Create the table
		tableInstrumentDefinedQuantity = new JTable(tableModel);
		tableInstrumentDefinedQuantity.setBackground( bgColor );
		tableInstrumentDefinedQuantity.setForeground( fgColor );
		tableInstrumentDefinedQuantity.setFont( df );
		tableInstrumentDefinedQuantity.getTableHeader().setDefaultRenderer(new HeaderTableCellRenderer(SwingConstants.CENTER, Color.white));
		tableInstrumentDefinedQuantity.getTableHeader().setBackground(fgColor);
		tableInstrumentDefinedQuantity.getTableHeader().setForeground(Color.white);
		tableInstrumentDefinedQuantity.getTableHeader().setFont(new Font(df.getName(), Font.PLAIN, df.getSize() - 1));
		tableInstrumentDefinedQuantity.getTableHeader().setBorder(BorderFactory.createMatteBorder(1,1,0,1, Color.white));		
		tableInstrumentDefinedQuantity.setGridColor(Color.gray);
		tableInstrumentDefinedQuantity.setBorder( BorderFactory.createEmptyBorder( 0, 0, 0, 0 ) );
		tableInstrumentDefinedQuantity.setRowHeight( df.getSize() + 3 );

		tableInstrumentDefinedQuantity.getColumnModel().getColumn(0).setPreferredWidth(110);
		tableInstrumentDefinedQuantity.getColumnModel().getColumn(1).setPreferredWidth(80);
		tableInstrumentDefinedQuantity.getColumnModel().getColumn(2).setPreferredWidth(80);
		tableInstrumentDefinedQuantity.getColumnModel().getColumn(3).setPreferredWidth(80);
		tableInstrumentDefinedQuantity.getColumnModel().getColumn(4).setPreferredWidth(80);
		tableInstrumentDefinedQuantity.getColumnModel().getColumn(5).setPreferredWidth(20);
		

		DefaultTableCellRenderer render = new DefaultTableCellRenderer()
		{
			// Column 5 shows only the icon. Numbers are shown truncated, for example 2500.0 as
			// "2500", and null text leaves the cell blank.
			public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
			{
				setForeground(fgColor);
				setFont(df);


				if (row % 2 == 1)
				{
					setBackground(bgColor);
				}

				else
					setBackground(Color.white);

				if (column == 0)
					setAlignmentX(0.0f);
				
				if(column == 5)
				{
					setIcon(application.getImage( "deleteOrder" ));
					setText(null);
				}
				else if(value instanceof Number)
				{
					setText( "" + ((Number)value).intValue());
					setIcon(null);
				}
				else
				{
					setText((String) value);
					setIcon(null);	
				}
				
				return this;
				
			}
		};

		tableInstrumentDefinedQuantity.getColumnModel().getColumn(0).setCellRenderer(render);
		tableInstrumentDefinedQuantity.getColumnModel().getColumn(1).setCellRenderer(render);
		tableInstrumentDefinedQuantity.getColumnModel().getColumn(2).setCellRenderer(render);
		tableInstrumentDefinedQuantity.getColumnModel().getColumn(3).setCellRenderer(render);
		tableInstrumentDefinedQuantity.getColumnModel().getColumn(4).setCellRenderer(render);
		tableInstrumentDefinedQuantity.getColumnModel().getColumn(5).setCellRenderer(render);
		
		// A left-button release over column 5 deletes that row. The rows below move up one and the
		// last row is cleared, so [A, B, C, empty…] with row 1 clicked becomes [A, C, empty…]. The
		// symbol is removed from userSetup's personal quantities at once, but writing to disk
		// waits for submit.
		tableInstrumentDefinedQuantity.addMouseListener(new MouseAdapter()
		{
			public void mouseReleased(MouseEvent e)
			{
				if(SwingUtilities.isLeftMouseButton(e))
				{
					Point p = e.getPoint();
					int col = tableInstrumentDefinedQuantity.columnAtPoint(p);
					int row = tableInstrumentDefinedQuantity.rowAtPoint(p);
					
					if(col == 5)
					{ 
			           // The symbol is saved before the shift, which overwrites this row.
			           Object symbol = data[row][0];
			           // The last row has nothing below it, so it is just cleared.
			           if(row == TABLE_INSTRUMENT_DEFINE_QUANTITY_ROW_NUMBER-1){
			        	   for(int i=0;i<data[0].length;i++){
			        		   data[row][i]= null;
			        	   }
			           }
			           else{
			        	   for (int i = row + 1; i < TABLE_INSTRUMENT_DEFINE_QUANTITY_ROW_NUMBER; i++)
			        	   {
			        		   for(int j =0; j < names.length; j++)
			        		   {
			        			   data[i - 1][j] = data[i][j];
			        		   }
			        	   }
			        	   
			        	   for(int j = 0;	 j < names.length; j++)
			        		   data[TABLE_INSTRUMENT_DEFINE_QUANTITY_ROW_NUMBER-1][j] = null;
			           }
			           
			           // An empty row has a null symbol, so clicking its icon changes nothing in
			           // userSetup.
			           if(symbol != null)
			        	   userSetup.removePersonalQuantity(symbol);
					}
										
				}
				// Repainting after the delete makes the shifted rows visible.
				tableInstrumentDefinedQuantity.repaint();
			}
		});
		return tableInstrumentDefinedQuantity;
	}


	// ============================> BUTTON PANEL

	/**
	   Creates the button panel.
	*/
	public JPanel createLayoutButtonPanel(final String name)
	{

		// OK and Cancel for the layout tab. OK carries the tab title as its name, shows a wait
		// cursor during submit, applies the selected background gif whatever submit returns, and
		// closes only when submit succeeds. Cancel closes without saving.
		JButton btnOk = GraphicUtil.createGradientTextButton(df, application
				.getResourceString("OK_BTN_LABEL"), bgColor);
		btnOk.setPreferredSize(new Dimension(73 + application.getFontSize().intValue(), 18));
		btnOk.setName(name);
		btnOk.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
				boolean submit = submit(((Component) e.getSource()).getName());
				setCursor(Cursor.getDefaultCursor());
				application.setBackgroundGif(backgroundGifIconSelected, null);
				if (submit)
					close();
			}
		});

		JButton btnCancel = GraphicUtil.createGradientTextButton(df, application
				.getResourceString("CANCEL_BTN_LABEL"), bgColor);
		btnCancel.setPreferredSize(new Dimension(73 + application.getFontSize().intValue(), 18));
		btnCancel.addActionListener(new ActionListener()
		{

			public void actionPerformed(ActionEvent e)
			{
				
				close();
			}
		});		

		JPanel panel = GraphicUtil.createPanelWithInsets(new Insets(10, 10, 0, 0));
		panel.setBackground( bgColor );
		
		GridBagLayout gbl = new GridBagLayout();
		GridBagConstraints gbc = new GridBagConstraints();
		
		panel.setLayout(gbl);
		gbc.anchor = GridBagConstraints.EAST;
		gbc.insets = new Insets(5, 5, 3, 5);
		gbc.weightx = 0.0;

		GraphicUtil.gblAdd(panel, btnOk, gbc, 0, 0, 1, 1);
		GraphicUtil.gblAdd(panel, btnCancel, gbc, 1, 0, 1, 1);
		
		return panel;
	}
	
	/**
	   Creates the button panel.
	*/
	public JPanel createButtonPanel(final String name)
	{

		// OK, Apply and Cancel for the other tabs. OK and Apply both carry the tab title so submit
		// knows which tab to save. OK closes on success, Apply keeps the window open, and Cancel
		// closes without saving.
		JButton btnOk = GraphicUtil.createGradientTextButton(df, application
				.getResourceString("OK_BTN_LABEL"), bgColor);
		btnOk.setPreferredSize(new Dimension(73 + application.getFontSize().intValue(), 18));
		btnOk.setName(name);
		btnOk.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
				boolean submit = submit(((Component) e.getSource()).getName());
				setCursor(Cursor.getDefaultCursor());
				if (submit)
					close();
			}
		});

		JButton btnCancel = GraphicUtil.createGradientTextButton(df, application
				.getResourceString("CANCEL_BTN_LABEL"), bgColor);
		btnCancel.setPreferredSize(new Dimension(73 + application.getFontSize().intValue(), 18));
		btnCancel.addActionListener(new ActionListener()
		{

			public void actionPerformed(ActionEvent e)
			{
				
				close();
			}
		});

		JButton btnApply = GraphicUtil.createGradientTextButton(df, application
				.getResourceString("APPLY_BTN_LABEL"), bgColor);
		btnApply.setPreferredSize(new Dimension(73 + application.getFontSize().intValue(), 18));
		btnApply.setName(name);
		btnApply.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				
				// Apply ignores submit's result; submit has already shown any warning itself.
				submit(((Component) e.getSource()).getName());
				
			}
		});
		

		JPanel panel = GraphicUtil.createPanelWithInsets(new Insets(10, 10, 0, 0));
		panel.setBackground( bgColor );
		
		GridBagLayout gbl = new GridBagLayout();
		GridBagConstraints gbc = new GridBagConstraints();
		
		panel.setLayout(gbl);
		gbc.anchor = GridBagConstraints.EAST;
		gbc.insets = new Insets(5, 5, 3, 5);
		gbc.weightx = 0.0;

		GraphicUtil.gblAdd(panel, btnOk, gbc, 0, 0, 1, 1);
		GraphicUtil.gblAdd(panel, btnApply, gbc, 1, 0, 1, 1);
		GraphicUtil.gblAdd(panel, btnCancel, gbc, 2, 0, 1, 1);

		return panel;
	}
	
	/**
	   Creates the separator panel.
	*/

	protected JPanel createSeparator(boolean isExternal)
	{
		// Builds the two separator rows for one section. isExternal picks the external or the
		// internal pair of existing combos, so each pair is placed once, as a Swing component has
		// one parent.
		String decimalSepStr = application.getResourceString("DEC_SEPARATOR_LABEL");
		String groupSepStr = application.getResourceString("GROUP_SEPARATOR_LABEL");

		JLabel decimalLab = new JLabel(decimalSepStr);
		decimalLab.setForeground( fgColor );
		decimalLab.setFont( bold );
		JLabel thousandLab = new JLabel(groupSepStr);
		thousandLab.setForeground( fgColor );
		thousandLab.setFont( bold );

		JPanel panel = GraphicUtil.createPanelWithInsets(new Insets(10, 0, 10, 0));
		panel.setBackground( bgColor );

		GridBagLayout gbl = new GridBagLayout();
		GridBagConstraints gbc = new GridBagConstraints();
		panel.setLayout(gbl);
		gbc.anchor = GridBagConstraints.WEST;
		gbc.insets = new Insets(3, 0, 5, 5);
		gbc.weightx = 0.0;
		GraphicUtil.gblAdd(panel, decimalLab, gbc, 0, 0, 1, 1);
		gbc.weightx = 1.0;
		if (isExternal)
			GraphicUtil.gblAdd(panel, extDecimalSymbol, gbc, 1, 0, 1, 1);
		else
			GraphicUtil.gblAdd(panel, intDecimalSymbol, gbc, 1, 0, 1, 1);

		gbc.weightx = 0.0;
		GraphicUtil.gblAdd(panel, thousandLab, gbc, 0, 1, 1, 1);
		gbc.weightx = 1.0;
		if (isExternal)
			GraphicUtil.gblAdd(panel, extThousandSymbol, gbc, 1, 1, 1, 1);
		else
			GraphicUtil.gblAdd(panel, intThousandSymbol, gbc, 1, 1, 1, 1);

		return panel;
	}

	
	/**
	   Saves the settings of the tab with the given name.
	*/
	public boolean submit(String name)
	{

		// Saves the tab whose title equals name, writes userSetup through the application and
		// returns whether the window may close. It returns false only when a preference, alarm or
		// quantity check fails; a name matching no title does nothing and returns true.
		boolean submit = true;
		
		if (name.equals(LAYOUT_TAB))
		{
			// Stores the icon type as index plus one and the style string, then applies the style
			// before persisting.
			userSetup.setNewIconsType(iconsCombo.getSelectedIndex() + 1);
			userSetup.setNewLayoutStyle((String) layoutCombo.getSelectedItem());
			application.setLayoutStyle(userSetup, (String) layoutCombo.getSelectedItem());
			application.writeUserSetup(userSetup);
		}
		
		else if (name.equals(PREFERENCE_TAB))
		{
			// The chart symbol must be non-blank and resolvable; otherwise a warning is shown and
			// none of this tab's settings are saved.
			String symbol = chartSymField.getText();
			if (symbol != null && symbol.trim().length() != 0 )
			{
				DataI anag = application.getStockAnagManager().getRowAnagFromSymbol(symbol.toUpperCase());
				
				if(anag != null)
				{
					// The looked-up symbol from field 1 is stored rather than the typed text, so a
					// lower-case entry is saved in its looked-up form.
					userSetup.setChartOpenSymb((String) anag.getFieldValue(1));
					// The combo index selects the id from the parallel array filled in
					// createPreferenceTab.
					userSetup.setDefaultAccount( accountsIds[ accountCombo.getSelectedIndex() ] );
					
					boolean hideAvailability = hideAvailabilityCheck.isSelected();
					userSetup.setHideAvailability( hideAvailability );
					
					boolean showOEM = showOrderEntryCheck.isSelected();
					boolean showExtOEM = showExternalOrderEntryCheck.isSelected();
					boolean showCanc = showCancelCheck.isSelected();
					userSetup.setShowCancelMsg(showCanc);
					userSetup.setShowOrderEntryMsg(showOEM);
					userSetup.setShowExternalOrderEntryMsg(showExtOEM);
					userSetup.setEnableMouseModify(enableMouseModifyCheck.isSelected());
					
					try {
					// Sends the order-entry and cancel confirmation choices as "1" or "0". A
					// failure is printed and ignored, so the local save still happens.
					application.getUserManager().setClientConfirmations(
							showOEM ? "1" : "0",showCanc ? "1" : "0");
					} catch (Exception e) { e.printStackTrace(); 
					}
					// Delete-order enabling is set to false on every preference save; no control
					// on this tab shows it.
					userSetup.setEnableDeleteOrders(false);
					userSetup.setEnableDom(enableDom.isSelected());
					application.writeUserSetup(userSetup);
				}
																			
				else
				{
					application.showMessageDialog(application.getResourceStringParameter("CODE1_WARNING", symbol), 
							application.getResourceString("WARNING_LABEL"));
					
					submit = false;
				}
			}
			
			else
			{
				application.showMessageDialog(application.getResourceStringParameter("NO_EMPTY_FIELD_WARNING", chartSymField.getName()),
						application.getResourceString("WARNING_LABEL"));
				
				submit = false;
			}
		}
		
		else if (name.equals(ALLARM_TAB))
		{
			userSetup.setExecutedWavName((String) executedSound.getSelectedItem());
			userSetup.setOnTradeWavName((String) allarmOnTrade.getSelectedItem());
			userSetup.setOnPartialTradeWavName((String) allarmOnPartialTrade.getSelectedItem());
			userSetup.setOnRJBTradeWavName((String) allarmOnRJBTrade.getSelectedItem());
			// The whole sound map is saved, so user-added files are still available the next time
			// the window is built.
			userSetup.setSoundMap(allSoundMap);
			
			// A checked warning is validated and stored; a failed check sets submit to false and
			// shows a message for the three format codes. An unchecked warning is stored as null,
			// which switches it off.
			if (warning1Check.isSelected())
			{
				try
				{
					percentField.check();
					Number num = percentField.getNumber();
					userSetup.setPercPriceWarning(num);
					submit = true;
				}
				catch (ApplicationException ex2)
				{
					submit = false;
					String text = null;				
					if (ex2.getErrorCode() == 666908L || ex2.getErrorCode() == 666907L
							|| ex2.getErrorCode() == 666903L)
					{
						text = application.getResourceStringParameter("BAD_FORMAT_WARNING", ex2.getErrorParameters()[0]);
						application.showMessageDialog(text, application.getResourceString("WARNING_LABEL"), new Dimension(250, 90));
					}
				}
					
			}
			
			else
			{
				userSetup.setPercPriceWarning(null);
			}
			
			if (warning2Check.isSelected())
			{

				try
				{
					controvalField.check();
					Number numb = controvalField.getNumber();
					userSetup.setControvalWarning(numb);
					submit = true;
				}

				catch (ApplicationException e)
				{
					submit = false;
					String text = null;
					if (e.getErrorCode() == 666908L || e.getErrorCode() == 666907L
							|| e.getErrorCode() == 666903L)
					{
						text = application.getResourceStringParameter("BAD_FORMAT_WARNING", e.getErrorParameters()[0]);
						application.showMessageDialog(text, application.getResourceString("WARNING_LABEL"), new Dimension(250, 90));
					}
				}					
			}
			
			else
			{
				userSetup.setControvalWarning(null);
			}
			
			application.writeUserSetup(userSetup);
		}
				
		else if (name.equals(FORMAT_TAB))
		{
			// Symbols are stored only for CUSTOM; other locales pass null and rely on the locale
			// itself.
			String extFormat = (String) extLocaleCombo.getSelectedItem();
			
			if (extFormat.equals("CUSTOM"))
			{
				userSetup.setExtUserLocale(extFormat, 
						(String) extDecimalSymbol.getSelectedItem(),
						(String) extThousandSymbol.getSelectedItem());
			}
			
			else
			{
				userSetup.setExtUserLocale(extFormat, null, null);
			}

			String intFormat = (String) intLocaleCombo.getSelectedItem();
			
			if (intFormat.equals("CUSTOM"))
			{
				userSetup.setIntUserLocale(intFormat, 
						(String) intDecimalSymbol.getSelectedItem(), 
						(String) intThousandSymbol.getSelectedItem());
			}
			
			else
			{
				userSetup.setIntUserLocale(intFormat, null, null);
			}

			// The application recomputes its format properties and decimal formats from the new
			// locales before persisting.
			application.setUserFormatProperties();
			application.reloadDecimalFormat();
			application.writeUserSetup(userSetup);
			
		}
		
		else if (name.equals(QUANTITY_TAB))
		{
			
			try
			{
				// Each market row is matched to its setter by comparing its label with the
				// resource labels, and its text is parsed with the application's integer format.
				for (int i = 0; i < TABLE_MARKET_DEFINE_QUANTITY_ROW_NUMBER; i++)
				{
					String targetValue = (String) tableMarketDefinedQuantity.getValueAt(i, 0);	

					if (targetValue != null)
					{
						String qty = (String) tableMarketDefinedQuantity.getValueAt(i, 1);
						String addQty = (String) tableMarketDefinedQuantity.getValueAt(i, 2);
						String visQty = (String) tableMarketDefinedQuantity.getValueAt(i, 3);
						
						if (application.getResourceString("CASH_LABEL").equals(targetValue))
						{
							userSetup.setCashQty(application.getIntegerFormat().parse(qty).intValue());
							userSetup.setAddCashQty(application.getIntegerFormat().parse(addQty).intValue());
							userSetup.setDisplayedCashQty(application.getIntegerFormat().parse(visQty).intValue());
						}
						else if (application.getResourceString("DER_LABEL").equals(targetValue))
						{
							userSetup.setDerQty(application.getIntegerFormat().parse(qty).intValue());
							userSetup.setAddDerQty(application.getIntegerFormat().parse(addQty).intValue());
							userSetup.setDisplayedDerQty(application.getIntegerFormat().parse(visQty).intValue());
						}
						else if (application.getResourceString("BOUND_LABEL").equals(targetValue))
						{
							userSetup.setObligQty(application.getIntegerFormat().parse( qty).intValue());
							userSetup.setAddObligQty(application.getIntegerFormat().parse( addQty).intValue());
							userSetup.setDisplayedObligQty(application.getIntegerFormat().parse( visQty).intValue());
							
						}
						else if (application.getResourceString("CW_LABEL").equals(targetValue))
						{
							userSetup.setCwQty(application.getIntegerFormat().parse( qty).intValue());
							userSetup.setAddCwQty(application.getIntegerFormat().parse( addQty).intValue());
							userSetup.setDisplayedCwQty(application.getIntegerFormat().parse( visQty).intValue());
						}
					}
				}
					
				// Every non-empty instrument row is looked up again, and its four numbers are
				// saved as Integers under the looked-up symbol.
				for(int i=0; i<TABLE_INSTRUMENT_DEFINE_QUANTITY_ROW_NUMBER;i++){
					
					String targetValue = (String) tableInstrumentDefinedQuantity.getValueAt(i, 0);		
					if (targetValue != null && targetValue != null && targetValue.length() != 0 )
					{
						DataI anag = application.getStockAnagManager().
						getRowAnagFromSymbol(targetValue.toUpperCase());
						String symbol = (String) anag.getFieldValue(1);
				
						if (symbol != null) {
							userSetup.setPersonalQuantity(
									symbol, 
									new Integer(((Number)tableInstrumentDefinedQuantity.getValueAt(i, 1)).intValue()),
									new Integer(((Number)tableInstrumentDefinedQuantity.getValueAt(i, 2)).intValue()),
									new Integer(((Number)tableInstrumentDefinedQuantity.getValueAt(i, 3)).intValue()),
									new Integer(((Number)tableInstrumentDefinedQuantity.getValueAt(i, 4)).intValue())
									);
						}
					}
				}
				
				// Reached only if every row parsed; a ParseException skips the write and the
				// window reloads below.
				application.writeUserSetup(userSetup);
				
				// Open order entry windows, found by class name, reload their quantity increments
				// so new values apply at once.
				Vector windos=application.getWindowsManager().getWindowByClass("it.milevo.app.redux.application.OrderEntryWindow");
				for(int i=0;windos!=null&&i<windos.size();i++)
					((OrderEntryWindow)windos.elementAt(i)).reloadQuantityIncrement();
				
				Vector windos2=application.getWindowsManager().getWindowByClass("it.milevo.app.redux.application.ExtractWindow");
				for(int i=0;windos2!=null&&i<windos2.size();i++)
				{
					// Only extract windows whose nid is -1 are reloaded, and their main panel must
					// be an ExternalOrderEntry for the cast to work.
					if(((ExtractWindow)windos2.elementAt(i)).getNid()==-1)
					{
						ExtractPanel p = ((ExtractWindow)windos2.elementAt(i)).getMainPanel();
						((ExternalOrderEntry)p).reloadQuantityIncrement();
					}
				}

			}
			catch (ParseException ex1)
			{
				// Setters already called for earlier rows stay applied in memory, but nothing is
				// written and the window stays open.
				submit = false;
				application.showMessageDialog(application.getResourceString("INTEGER_FIELD_WARNING"), application
						.getResourceString("WARNING_LABEL"));
			}
		}
		
		else if (name.equals(EXTERNAL_I_TAB))
		{
			userSetup.setNoExternalInterfaceCheck(noExternalInterfaceCheck.isSelected());
			userSetup.setPassConfirmCheck(passConfirmCheck.isSelected());
			userSetup.setIpCheck(ipCheck.isSelected());
			application.writeUserSetup(userSetup);	
		}
		
		return submit;
	}

	/**
	 * Fills allSoundMap in combo order: NONE, then the user's saved sounds with their files, then
	 * the built-in names from WAVS_NAME with null files. For WAVS_NAME "a.wav;b.wav" and one saved
	 * my.wav the map becomes {none, my.wav → file, a.wav, b.wav}.
	 */
	protected void createWavsName()
	{
		String names = application.getResourceString("WAVS_NAME");
		StringTokenizer st = new StringTokenizer(names, ";");
		LinkedHashMap<String, File> userSetupAllSoundMap = userSetup.getSoundMap();
		
		allSoundMap.put(NONE, null);
		
		//inserisco i suoni dell utente
		if (userSetupAllSoundMap!=null){
			// A null saved map simply contributes no user sounds.
			Iterator it1 = (Iterator)userSetupAllSoundMap.keySet().iterator();
			while (it1.hasNext()){
				String k = (String)it1.next();
				allSoundMap.put(k, userSetupAllSoundMap.get(k));
			}
		}
		
		//inserisco i suoni di Default
		while (st.hasMoreElements())
			allSoundMap.put(st.nextToken(), null);
	}

	/**
	 * Splits BACKGROUND_GIF_DEFAULT on ";" behind a leading NONE, for example "a.gif;b.gif" gives
	 * {none, a.gif, b.gif}; an empty resource leaves just {none}.
	 */
	protected void createGifsName()
	{
		String names = application.getResourceString("BACKGROUND_GIF_DEFAULT");
		StringTokenizer st = new StringTokenizer(names, ";");
		// One extra slot is reserved for NONE at index 0.
		gifs = new String[st.countTokens()+1];
		gifs[0]= NONE;
		int i = 1;
		while (st.hasMoreElements()){
			gifs[i] = st.nextToken();
			i++;
		}
	}

	/**
	 * Resets the preference, sound, background and format controls to the current userSetup values
	 * without rebuilding the tabs. The quantity tables, account combo and layout combos are not
	 * touched.
	 */
	public void reload()
	{
		chartSymField.setText(userSetup.getChartOpenSymb());
		showCancelCheck.setSelected(userSetup.getShowCancelMsg());
		showOrderEntryCheck.setSelected(userSetup.getShowOrderEntryMsg());
		showExternalOrderEntryCheck.setSelected(userSetup.getShowExternalOrderEntryMsg());

		executedSound.removeActionListener(executedListener);
		executedSound.setSelectedItem(userSetup.getExecutedWavName());
		executedSound.addActionListener(executedListener);

		allarmOnTrade.removeActionListener(allarmOnTradeListener);
		allarmOnTrade.setSelectedItem(userSetup.getOnTradeWavName());
		allarmOnTrade.addActionListener(allarmOnTradeListener);

		allarmOnPartialTrade.removeActionListener(allarmOnPartialTradeListener);
		allarmOnPartialTrade.setSelectedItem(userSetup.getOnPartialTradeWavName());
		allarmOnPartialTrade.addActionListener(allarmOnPartialTradeListener);
		
		// Detaching gifListener stops the reset from clearing the browse path or rewriting the gif
		// name in userSetup.
		backgroundGifCombo.removeActionListener(gifListener);
		backgroundGifCombo.setSelectedItem(userSetup.getBackgroundGifName());
		backgroundGifCombo.addActionListener(gifListener);

		// This selection fires the external locale listener, which applies its default symbols and
		// enabled state. The lines after it then set the saved CUSTOM symbols.
		extLocaleCombo.setSelectedItem(userSetup.getExtUserLocale());
		
		String selected = (String) extLocaleCombo.getSelectedItem();
		if (selected.equals("IT"))
		{
			extDecimalSymbol.setSelectedItem(",");
			extThousandSymbol.setSelectedItem(".");
		}
		else if (selected.equals("US"))
		{
			extDecimalSymbol.setSelectedItem(".");
			extThousandSymbol.setSelectedItem(",");
		}
		else if (selected.equals("CUSTOM"))
		{
			extDecimalSymbol.setSelectedItem(userSetup.getExtDecimalSymbol());
			extThousandSymbol.setSelectedItem(userSetup.getExtThousandSymbol());
		}
		
		// Enabled state follows the saved external locale, matching what the listener has just
		// set.
		boolean enable = userSetup.getExtUserLocale().equals("CUSTOM");
		extThousandSymbol.setEnabled(enable);
		extDecimalSymbol.setEnabled(enable);
		
		// The internal locale listener fires here and resets the symbols; the next lines put back
		// the saved symbols, with null thousands shown as "nessuno".
		intLocaleCombo.setSelectedItem(userSetup.getIntUserLocale());
		intDecimalSymbol.setSelectedItem(userSetup.getIntDecimalSymbol());
		String temp = userSetup.getIntThousandSymbol();
		intThousandSymbol.setSelectedItem(temp != null ? temp : "nessuno");
	}

	public static Object [] getDefaultParameters()
	{
		// A single null argument, matching the one-parameter constructor.
		return new Object [] { null };
	}

	public static Class [] getConstructorParamClasses()
	{
		// Matches the only constructor, which takes an Application.
		return new Class [] { Application.class };
	}

	public static Object [] getSavedParameters(WindowInfo windowInfo, Application appl)
	{
		// The window info is not used; the window is rebuilt from the application alone.
		return new Object []{ appl};
	}

	// -------------------> CLOSE SETUP WINDOW
	/**
	 Closes this window.
	 */
	public void close()
	{
		// Hides rather than disposes the preview, deregisters this frame from the windows manager,
		// then closes the frame.
		if(preview!=null)
			preview.setVisible(false);
		application.getWindowsManager().close( this );
		try
		{
			// setClosed can be vetoed; any exception is printed and the frame may stay open.
			setClosed(true);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	public ImageIcon getBackgroundGifIconSelected()
	{
		return backgroundGifIconSelected;
	}

	public void setBackgroundGifIconSelected(ImageIcon backgroundGifIconSelected)
	{
		this.backgroundGifIconSelected = backgroundGifIconSelected;
	}
	
	/**
	 * Opens a file chooser for a WAV file and adds it as a new choice shared by all four sound
	 * combos, then selects it in the combo this listener serves.
	 */
	public class openSoundListener implements ActionListener {

		JComboBox jComboBox;
		
		public openSoundListener(JComboBox jComboBox) {
			this.jComboBox = jComboBox;
		}
		
		public void actionPerformed(ActionEvent e) {
			// The chooser filter shows only files with the wav extension.
			JFileChooser chooser = new JFileChooser();
			ReduxFileFilter filter = new ReduxFileFilter();
			filter.addExtension("wav");
			filter.setDescription("WAVE");
			chooser.setFileFilter(filter);
			int option = chooser.showOpenDialog(MainSetupWindow.this);
			if (option==JFileChooser.APPROVE_OPTION){
				File file= chooser.getSelectedFile();
				// The check is case-sensitive, so "alarm.WAV" is refused with
				// ONLY_WAVE_ALLOWED_WARNING.
				if (file.getName().trim().endsWith(".wav")){

					String nameInCombo= null;

					nameInCombo= file.getName();
					// A name already mapped to a user file shows SOUND_NAME_ALREADY_WARNING and
					// changes nothing.
					if ((File)allSoundMap.get(nameInCombo)!=null){
						application.showMessageDialog(application.getResourceString("SOUND_NAME_ALREADY_WARNING"));
					}
					else{
						// Inserting at index 1 keeps NONE first in every combo and puts the newest
						// sound right after it.
						for(int i= 0;i<soundCombos.length;i++){
							soundCombos[i].insertItemAt(nameInCombo,1);

						}
						File f = chooser.getSelectedFile();
						// Registering the file makes deleteSoundListener treat the name as
						// deletable, and makes submit save it.
						allSoundMap.put(nameInCombo, f);
						jComboBox.setSelectedIndex(1); //imposto la scelta che ho fatto
					}
				}
				else 
					application.showMessageDialog(application.getResourceString("ONLY_WAVE_ALLOWED_WARNING"));
			}
		}
	}

	/**
	 * Removes a user-added sound from all four combos and from allSoundMap. Built-in sounds, which
	 * have no file, cannot be deleted.
	 */
	public class deleteSoundListener implements ActionListener {

		JComboBox jComboBox;
		
		public deleteSoundListener(JComboBox jComboBox) {
			this.jComboBox = jComboBox;
		}
		
		public void actionPerformed(ActionEvent e) {

			// Only an entry with a file is user-added. NONE and built-in names map to null and get
			// DEFAULT_SOUND_WARNING instead.
			if ((File)allSoundMap.get((String)jComboBox.getSelectedItem())!=null){
				String toDelete = (String)jComboBox.getSelectedItem();
				for(int i= 0;i<soundCombos.length;i++){
					// A combo currently showing the sound is moved to index 0, NONE, before the
					// item is removed.
					if (((String)soundCombos[i].getSelectedItem()).equals(toDelete))
						soundCombos[i].setSelectedIndex(0);
					soundCombos[i].removeItem(toDelete);
				}

				// Removing the map entry keeps submit from saving the sound again.
				allSoundMap.remove(toDelete);

			}
			else
				application.showMessageDialog(application.getResourceString("DEFAULT_SOUND_WARNING"));
		}
	}

	/**
	 * Plays the sound selected in its combo each time that combo fires an action.
	 */
	public class testSoundListener implements ActionListener {

		JComboBox jComboBox;
		
		public testSoundListener(JComboBox jComboBox) {
			this.jComboBox = jComboBox;
		}
		
		public void actionPerformed(ActionEvent e) {

			// NONE plays nothing. A user file is played from its URL if it still exists, or else
			// NO_SOUND_FILE_WARNING is shown. A built-in sound, mapped to null, is played by name.
			if (!jComboBox.getSelectedItem().equals(NONE)){
				File f =  (File)allSoundMap.get((String)jComboBox.getSelectedItem());
				if (f!=null){
					try{
						if (f.exists())
							application.testSound(f.toURL());
						else
							application.showMessageDialog(application.getResourceString("NO_SOUND_FILE_WARNING"));
					}catch (MalformedURLException e1){
						e1.printStackTrace();	
					}
				}
				else
					application.testSound((String)jComboBox.getSelectedItem());
			}

		}
	}


}
