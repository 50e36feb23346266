/*
 * Builds an internal window for choosing one of six colour themes, previewing each and applying it
 * to tables, to the desktop background, or to both. The constructor first snapshots the live table
 * graphics, the watchlist graphics and the ticker colours, then builds a toolbar of six tabs above
 * a main panel. Clicking a tab changes selected_version and rebuilds the main panel. Every colour,
 * icon and resource key is then looked up with that version as its suffix. The image buttons call
 * confirmWindow, confirmBackground or both (confirm), while Reset writes the snapshot and the
 * starting layout back.
 */
package it.milevo.app.redux.application.config;

import it.milevo.app.redux.application.Application;
import it.milevo.app.redux.application.InternalWindow;
import it.milevo.app.redux.application.NewLayoutFrame;
import it.milevo.app.redux.application.action.ActionTemplate;
import it.milevo.app.redux.application.action.CloseAction;
import it.milevo.app.redux.application.bean.BookTableGraphic;
import it.milevo.app.redux.application.bean.DatiMacroTableGraphic;
import it.milevo.app.redux.application.bean.FontsColors;
import it.milevo.app.redux.application.bean.PFTableGraphic;
import it.milevo.app.redux.application.bean.TableGraphics;
import it.milevo.app.redux.application.bean.TickerMmTableGraphic;
import it.milevo.app.redux.application.bean.UserSetup;
import it.milevo.app.redux.awt.GradientTabLabel;
import it.milevo.app.redux.awt.GraphicUtil;
import it.milevo.app.redux.awt.ShiftedRelativeBottomBorder;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JLayeredPane;
import javax.swing.JPanel;
import javax.swing.SpringLayout;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

/**
 * Finestra di dialogo per la selezione del tema grafico.
 */

public class SkinConfigurationWindow extends InternalWindow
{

	// Default Color
	public static final String Layout_1 = "Black";
	public static final String Layout_2 = "Gold";
	public static final String Layout_3 = "Green";
	public static final String Layout_4 = "Blue";
	public static final String Layout_5 = "Gray";
	public static final String Layout_6 = "New";

	// Skins defines.
	public static final String BLACK_NAME = "BLACK";
	public static final String BLUE_NAME = "BLUE";
	public static final String GREEN_NAME = "GREEN";
	public static final String ORANGE_NAME = "ORANGE";
	public static final String GRAY_NAME = "CLASSIC";
	public static final String GRAY2_NAME = "GRAY";
	/**
	 * The NUM values are the selected_version codes and match the suffixes of the bgColor0_N and
	 * bgColor2_N fields: BLACK uses suffix 0, ORANGE 1, GREEN 2, BLUE 3, the tab labelled CLASSIC
	 * 4, and the tab labelled GRAY 5.
	 */
	public static final int BLACK_NUM = 0;
	public static final int ORANGE_NUM = 1;
	public static final int GREEN_NUM = 2;
	public static final int BLUE_NUM = 3;
	public static final int GRAY_NUM = 4;
	public static final int GRAY2_NUM = 5;
	protected Color bgColor, fgColor;
	protected Font df, bold;
	protected FontsColors fc;
	/**
	 * Snapshot of every table graphic held by fc, keyed as in fc, taken before any theme is
	 * applied so that resetTableFontsColors can put it back.
	 */
	protected Hashtable<String, TableGraphics> initTableFontsColors;
	protected Color iwTickerBG1, iwTickerFG1, iwTickerBG2, iwTickerFG2, iwTickerBG3, iwTickerFG3;
	/**
	 * Snapshot of the per-watchlist graphics, keyed by watchlist name; watchlists whose graphic
	 * was null at opening have no entry.
	 */
	protected Hashtable<String, TableGraphics> initWatchlistTG;
	protected TableGraphics tableGraphics;
	protected TableGraphics tGOptions;
	protected TableGraphics tGContract;
	protected BookTableGraphic bookTg;
	protected DatiMacroTableGraphic dmTg;
	protected TickerMmTableGraphic tMmTg;
	protected PFTableGraphic pfTg;
	protected MouseAdapter tabSelectionListener;
	protected JPanel toolbar;
	protected GradientTabLabel selectedTab;
	/**
	 * Current theme code, 0 to 5. As an int field it starts at 0, so the window always opens on
	 * the BLACK tab and colours whatever layout the user currently has.
	 */
	int selected_version;
	protected ShiftedRelativeBottomBorder relativeBorder;
	/**
	 * Tabs keyed by their unpadded name; filled by createTabButton.
	 */
	protected Hashtable<String, GradientTabLabel> tabs = new Hashtable<String, GradientTabLabel>();
	protected ActionTemplate closeAction;
	protected UserSetup userSetup;
	/**
	 * Layout code the user had when the window opened; resetTableFontsColors restores it.
	 */
	protected String init_version;
	protected NewLayoutFrame preview;
	protected boolean isCheck;
	/**
	 * Base desktop colour of each theme, decoded from the ColorDeskBackground_N graphic strings;
	 * the last digit is the theme code.
	 */
	protected Color bgColor0_0, bgColor0_1, bgColor0_2, bgColor0_3, bgColor0_4, bgColor0_5;
	/**
	 * Lighter variants of the base colours, one per theme, used as the toolbar background and as
	 * the first colour of the main panel gradient.
	 */
	protected Color bgColor2_0, bgColor2_1, bgColor2_2, bgColor2_3, bgColor2_4, bgColor2_5;
	private JButton btnOk, btnCancel, btnAll, btnWindow, btnBackground;
	private GraphicUtil.JPanelWithInsets containerPanel;
	private GraphicUtil.GradientPanel mainPanel;

	/**
	 * The window's constructor. Order matters here: the snapshot is taken before the working
	 * clones are made and before any button can change the live graphics.
	 */
	public SkinConfigurationWindow(Application application, TableGraphics tg, BookTableGraphic bTg, Boolean flag)
	{
		super(application, "LayoutConfiguration", "", "Skin", false, true, false, true);

		bgColor = application.getConfBackgroundColor();
		fgColor = application.getConfForegroundColor();

		// Color.decode throws if a ColorDeskBackground_N string is missing (null) or is not a
		// decimal, hex or octal number, so all six keys must be present.
		bgColor0_0 = Color.decode(application.getGraphicString("ColorDeskBackground_0"));
		bgColor0_1 = Color.decode(application.getGraphicString("ColorDeskBackground_1"));
		bgColor0_2 = Color.decode(application.getGraphicString("ColorDeskBackground_2"));
		bgColor0_3 = Color.decode(application.getGraphicString("ColorDeskBackground_3"));
		bgColor0_4 = Color.decode(application.getGraphicString("ColorDeskBackground_4"));
		bgColor0_5 = Color.decode(application.getGraphicString("ColorDeskBackground_5"));
		bgColor2_0 = GraphicUtil.getLightColor(bgColor0_0, 90);
		bgColor2_1 = GraphicUtil.getLightColor(bgColor0_1, 90);
		bgColor2_2 = GraphicUtil.getLightColor(bgColor0_2, 90);
		bgColor2_3 = GraphicUtil.getLightColor(bgColor0_3, 90);
		bgColor2_4 = GraphicUtil.getLightColor(bgColor0_4, 90);
		bgColor2_5 = GraphicUtil.getLightColor(bgColor0_5, 90);

		df = application.getDefaultFont();
		// Same family and size as the default font, only bold; used for the tab and button
		// captions.
		bold = new Font(df.getName(), Font.BOLD, df.getSize());
		isCheck = flag;
		userSetup = application.getUserSetup();
		fc = application.getFontsColors();
		// Must run before anything edits fc or the watchlists, otherwise Reset would restore
		// already-changed values.
		saveInitTableFontsColors();

		init_version = userSetup.getLayout();

		// Working copies: laodTableGraphics edits these clones, so the live graphics in fc stay
		// unchanged until confirmWindow hands them over. Each cast throws ClassCastException if
		// the stored graphic is not of the expected subtype.
		bookTg = (BookTableGraphic) fc.getTableGraphic("Book").clone();
		tGOptions = (TableGraphics) fc.getTableGraphic("OptionsObserver").clone();
		tGContract = (TableGraphics) fc.getTableGraphic("Contract").clone();
		dmTg = (DatiMacroTableGraphic) fc.getTableGraphic("DatiMacro").clone();
		tMmTg = (TickerMmTableGraphic) fc.getTableGraphic("TickerMaxMin").clone();
		pfTg = (PFTableGraphic) fc.getTableGraphic("Portafoglio").clone();
		// A fresh, empty graphic that laodTableGraphics fills first; the other working copies take
		// their header colours and fonts from it.
		tableGraphics = new TableGraphics();

		closeAction = new CloseAction(application.getResourceString("CLOSE_LABEL"), application, this);

		// The toolbar goes North and the main panel Center. The tab listener later swaps only the
		// Center child.
		containerPanel = GraphicUtil.createPanelWithInsets();
		this.containerPanel.setBackground(this.bgColor);
		this.containerPanel.setLayout(new BorderLayout(0, 0));
		this.containerPanel.add("North", this.createToolbar());

		this.containerPanel.add("Center", this.createMainPanel());

		this.setLayout(new BorderLayout(0, 0));
		this.add("Center", this.containerPanel);
		// Palette layer sits above the default layer of a JLayeredPane, so the window stays over
		// ordinary frames.
		this.setLayer(JLayeredPane.PALETTE_LAYER);

		this.setPreferredSize(new Dimension(320, 200));
		this.setSize(new Dimension(320, 200));
	}

	/**
	 * Builds a new main panel for the current selected_version and stores it in mainPanel. It is
	 * called once at construction and again on every tab change, so each call recreates the
	 * buttons and labels as well.
	 */
	public JPanel createMainPanel()
	{
		mainPanel = null;

		// Codes 0 to 3 and 5 pick their own gradient; 4 and any other value fall through to the
		// CLASSIC colours.
		if (selected_version == 0)
			mainPanel = GraphicUtil.createGradientPanel(bgColor2_0, bgColor0_0, SwingConstants.HORIZONTAL);
		else if (selected_version == 1)
			mainPanel = GraphicUtil.createGradientPanel(bgColor2_1, bgColor0_1, SwingConstants.HORIZONTAL);
		else if (selected_version == 2)
			mainPanel = GraphicUtil.createGradientPanel(bgColor2_2, bgColor0_2, SwingConstants.HORIZONTAL);
		else if (selected_version == 3)
			mainPanel = GraphicUtil.createGradientPanel(bgColor2_3, bgColor0_3, SwingConstants.HORIZONTAL);
		else if (selected_version == 5)
			mainPanel = GraphicUtil.createGradientPanel(bgColor2_5, bgColor0_5, SwingConstants.HORIZONTAL);
		else
			mainPanel = GraphicUtil.createGradientPanel(bgColor2_4, bgColor0_4, SwingConstants.HORIZONTAL);

		mainPanel.setFactor(2.0);
		// White lines on the left, bottom and right only, so the panel's outline stays open toward
		// the toolbar above it.
		mainPanel.setBorder(BorderFactory.createMatteBorder(0, 1, 1, 1, Color.white));
		// Both helpers must run before the gblAdd calls below, because they assign the btnOk,
		// btnCancel, btnAll, btnWindow and btnBackground fields placed here.
		createButton();
		createMouseOverButton();

		String temp = null;

		Color foreg = Color.white;

		// Caption under the apply-all button, named after the theme. The two light themes (4 and
		// 5) switch all three captions to black text; a code outside 0 to 5 leaves the caption
		// text null.
		if (selected_version == 0)
			temp = "ALL BLACK";
		else if (selected_version == 1)
			temp = "ALL ORANGE";
		else if (selected_version == 2)
			temp = "ALL GREEN";
		else if (selected_version == 3)
			temp = "ALL BLUE";
		else if (selected_version == 4)
		{
			temp = "ALL CLASSIC";
			foreg = Color.black;
		}
		else if (selected_version == 5)
		{
			temp = "ALL GRAY";
			foreg = Color.black;
		}

		JLabel allLbl = new JLabel(temp);
		allLbl.setForeground(foreg);
		allLbl.setFont(bold);

		JLabel windowLbl = new JLabel("ONLY WINDOW");
		windowLbl.setForeground(foreg);
		windowLbl.setFont(bold);

		JLabel bgLbl = new JLabel("BACKGROUND");
		bgLbl.setForeground(foreg);
		bgLbl.setFont(bold);

		GridBagLayout gbl = new GridBagLayout();
		GridBagConstraints gbc = new GridBagConstraints();

		mainPanel.setLayout(gbl);

		// Three-column grid: row 0 holds the image buttons (all, window, background), row 1 their
		// captions, row 2 OK, an empty spacer and Reset.
		gbc.anchor = GridBagConstraints.CENTER;
		gbc.insets = new Insets(10, 3, 3, 3);
		gbc.weightx = 1;
		GraphicUtil.gblAdd(mainPanel, btnAll, gbc, 0, 0, 1, 1);
		GraphicUtil.gblAdd(mainPanel, btnWindow, gbc, 1, 0, 1, 1);
		GraphicUtil.gblAdd(mainPanel, btnBackground, gbc, 2, 0, 1, 1);

		gbc.insets = new Insets(3, 3, 3, 3);
		GraphicUtil.gblAdd(mainPanel, allLbl, gbc, 0, 1, 1, 1);
		GraphicUtil.gblAdd(mainPanel, windowLbl, gbc, 1, 1, 1, 1);
		GraphicUtil.gblAdd(mainPanel, bgLbl, gbc, 2, 1, 1, 1);

		gbc.insets = new Insets(10, 3, 3, 6);
		// OK gets extra right inset and Reset extra left inset, widening the gap around the empty
		// middle cell; the blank JLabel keeps column 1 occupied in that row.
		GraphicUtil.gblAdd(mainPanel, btnOk, gbc, 0, 2, 1, 1);
		gbc.insets = new Insets(10, 3, 3, 3);
		GraphicUtil.gblAdd(mainPanel, new JLabel(), gbc, 1, 2, 1, 1);
		gbc.insets = new Insets(10, 6, 3, 3);
		GraphicUtil.gblAdd(mainPanel, btnCancel, gbc, 2, 2, 1, 1);

		return mainPanel;
	}

	protected JPanel createToolbar()
	{
		// One shared listener for all six tabs. It reacts only to a left-button release on a tab
		// other than the selected one, so clicking the current tab does not rebuild the panel.
		tabSelectionListener = new MouseAdapter()
		{
			public void mouseReleased(MouseEvent e)
			{
				if (SwingUtilities.isLeftMouseButton(e))
				{
					JComponent b = (JComponent) e.getSource();
					// The source is cast to GradientTabLabel, so the listener must only be
					// attached to tabs. A name matching none of the six constants still moves the
					// border and rebuilds the panel, but leaves selected_version and the toolbar
					// colour unchanged.
					if (b != null && b != selectedTab)
					{
						String name = ((GradientTabLabel) b).getName();
						selectedTab = (GradientTabLabel) b;

						if (name.equals(BLACK_NAME))
						{
							selected_version = BLACK_NUM;
							toolbar.setBackground(bgColor2_0);
						}
						else if (name.equals(BLUE_NAME))
						{
							selected_version = BLUE_NUM;
							toolbar.setBackground(bgColor2_3);
						}
						else if (name.equals(GREEN_NAME))
						{
							selected_version = GREEN_NUM;
							toolbar.setBackground(bgColor2_2);
						}
						else if (name.equals(ORANGE_NAME))
						{
							selected_version = ORANGE_NUM;
							toolbar.setBackground(bgColor2_1);
						}
						else if (name.equals(GRAY_NAME))
						{
							selected_version = GRAY_NUM;
							toolbar.setBackground(bgColor2_4);
						}
						else if (name.equals(GRAY2_NAME))
						{
							selected_version = GRAY2_NUM;
							toolbar.setBackground(bgColor2_5);
						}

						// A new border is built because it is tied to the tab passed in, here the
						// newly selected one.
						relativeBorder = new ShiftedRelativeBottomBorder(0, 1, 0, Color.white, selectedTab, -1, 1);
						toolbar.setBorder(relativeBorder);
						//  Aggiorno il colore
						containerPanel.remove(mainPanel);
						containerPanel.add("Center", createMainPanel());
						containerPanel.invalidate();
						containerPanel.validate();

					}
				}
			}
		};

		toolbar = GraphicUtil.createPanelWithInsets();
		toolbar.setBackground(application.getBackground2Color());

		// Replaces the colour set just above, so the theme-based lighter colour is the one that
		// stays. At construction selected_version is 0, giving bgColor2_0.
		if (selected_version == 0)
			toolbar.setBackground(bgColor2_0);
		else if (selected_version == 1)
			toolbar.setBackground(bgColor2_1);
		else if (selected_version == 2)
			toolbar.setBackground(bgColor2_2);
		else if (selected_version == 3)
			toolbar.setBackground(bgColor2_3);
		else if (selected_version == 5)
			toolbar.setBackground(bgColor2_5);
		else
			toolbar.setBackground(bgColor2_4);

		toolbar.setAlignmentY(JComponent.BOTTOM_ALIGNMENT);
		SpringLayout layout = new SpringLayout();
		toolbar.setLayout(layout);

		GradientTabLabel t;
		// Each tab is filled with its theme's base colour, with white text on dark themes and
		// black text on CLASSIC and GRAY. The setName value is what the listener matches against
		// the NAME constants.
		t = createTabButton(BLACK_NAME);
		t.setPreferredSize(new Dimension(70, 30));
		toolbar.add(t);
		t.setName(BLACK_NAME);
		t.setBackground(bgColor0_0);
		t.setForeground(Color.white);
		t.addMouseListener(tabSelectionListener);
		// BLACK starts as the selected tab, consistent with selected_version starting at 0.
		selectedTab = t;

		relativeBorder = new ShiftedRelativeBottomBorder(0, 1, 0, Color.white, selectedTab, -1, 1);
		toolbar.setBorder(relativeBorder);

		t = createTabButton(BLUE_NAME);
		t.setPreferredSize(new Dimension(70, 30));
		toolbar.add(t);
		t.addMouseListener(tabSelectionListener);
		t.setName(BLUE_NAME);
		t.setBackground(bgColor0_3);
		t.setForeground(Color.white);

		t = createTabButton(GREEN_NAME);
		t.setPreferredSize(new Dimension(70, 30));
		toolbar.add(t);
		t.addMouseListener(tabSelectionListener);
		t.setName(GREEN_NAME);
		t.setBackground(bgColor0_2);
		t.setForeground(Color.white);

		t = createTabButton(ORANGE_NAME);
		t.setPreferredSize(new Dimension(70, 30));
		toolbar.add(t);
		t.addMouseListener(tabSelectionListener);
		t.setName(ORANGE_NAME);
		t.setBackground(bgColor0_1);
		t.setForeground(Color.white);

		t = createTabButton(GRAY_NAME);
		t.setPreferredSize(new Dimension(70, 30));
		toolbar.add(t);
		t.addMouseListener(tabSelectionListener);
		t.setName(GRAY_NAME);
		t.setBackground(bgColor0_4);
		t.setForeground(Color.black);
                
		t = createTabButton(GRAY2_NAME);
		t.setPreferredSize(new Dimension(70, 30));
		toolbar.add(t);
		t.addMouseListener(tabSelectionListener);
		t.setName(GRAY2_NAME);
		t.setBackground(bgColor0_5);
		t.setForeground(Color.black);

		// The 1 and 6 match the single row of six tabs added above.
		GraphicUtil.makeSpringCompactGrid(toolbar, 1, 6, 0, 1, 0, 1);

		return toolbar;
	}

	/**
	 * Creates a tab labelled with the name padded by two spaces on each side and registers it in
	 * tabs under the unpadded name. A repeated name replaces the earlier map entry.
	 */
	protected GradientTabLabel createTabButton(String tabname)
	{
		String name2 = null;
		name2 = tabname;

		GradientTabLabel b = new GradientTabLabel("  " + name2 + "  ", true, Color.white, Color.white);
		b.setFont(bold);
		b.setNoRound(true);
		b.setBorderColor(Color.white);
		b.setOpaque(true);
		b.setHorizontalAlignment(SwingConstants.CENTER);
		tabs.put(tabname, b);
		return b;
	}

	private void createMouseOverButton()
	{
		// Icon resource names join a prefix, a state and the theme code. For theme 2 the apply-all
		// button uses all_off_2 at rest and all_over_2 and all_on_2 for its hover and pressed
		// images, so every theme needs its own nine icons.
		ImageIcon image = application.loadGraphicImageIcon("all_off_" + selected_version, false);

		btnAll = new JButton(image);
		application.addMouseOverListener(image, application.loadGraphicImageIcon("all_over_" + selected_version, false), application.loadGraphicImageIcon("all_on_" + selected_version, false), btnAll);
		btnAll.setMargin(new Insets(0, 0, 0, 0));
		btnAll.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
		btnAll.setOpaque(false);
		// Apply-all runs both the window and background steps through confirm.
		btnAll.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				confirm();
			}
		});

		image = application.loadGraphicImageIcon("background_off_" + selected_version, false);

		btnBackground = new JButton(image);
		application.addMouseOverListener(image, application.loadGraphicImageIcon("background_over_" + selected_version, false),
				application.loadGraphicImageIcon("background_on_" + selected_version, false), btnBackground);
		btnBackground.setMargin(new Insets(0, 0, 0, 0));
		btnBackground.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
		btnBackground.setOpaque(false);
		btnBackground.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				confirmBackground();
			}
		});

		image = application.loadGraphicImageIcon("window_off_" + selected_version, false);

		btnWindow = new JButton(image);
		application.addMouseOverListener(image, application.loadGraphicImageIcon("window_over_" + selected_version, false), application.loadGraphicImageIcon("window_on_" + selected_version, false), btnWindow);
		btnWindow.setMargin(new Insets(0, 0, 0, 0));
		btnWindow.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
		btnWindow.setOpaque(false);
		btnWindow.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				confirmWindow();
			}
		});
	}

	/**
	 * Creates the OK and Reset text buttons, shaded with the current theme's base colour (codes
	 * other than 0 to 3 and 5 use the CLASSIC colour).
	 */
	public void createButton()
	{
		Color bg = null;

		if (selected_version == 0)
			bg = bgColor0_0;
		else if (selected_version == 1)
			bg = bgColor0_1;
		else if (selected_version == 2)
			bg = bgColor0_2;
		else if (selected_version == 3)
			bg = bgColor0_3;
		else if (selected_version == 5)
			bg = bgColor0_5;
		else
			bg = bgColor0_4;

		btnOk = GraphicUtil.createGradientTextButton(application.getDefaultFont(), application.getResourceString("OK_BTN_LABEL"), bg);
		// Width grows with the font size, e.g. font size 12 gives 73 + 12 = 85 by 18 pixels.
		btnOk.setPreferredSize(new Dimension(73 + application.getFontSize().intValue(), 18));
		btnOk.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				closeAction.actionPerformed(e);
			}
		});
		btnCancel = GraphicUtil.createGradientTextButton(application.getDefaultFont(), application.getResourceString("RESET_BTN_LABEL"), bg);
		btnCancel.setPreferredSize(new Dimension(73 + application.getFontSize().intValue(), 18));
		// Although stored in btnCancel, this is the Reset button: it writes back the snapshot
		// taken at construction and leaves the window open.
		btnCancel.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				resetTableFontsColors();
			}
		});
	}

	/**
	 * Fills the working graphics from the theme's graphic strings, each key ending in
	 * selected_version (for theme 3, "ColorEVEN_3", "HFont_3" and so on). Any missing or
	 * non-numeric colour string makes Color.decode throw, and the remaining setters are then
	 * skipped.
	 */
	private void laodTableGraphics()
	{
		tableGraphics.setCBG(Color.decode(application.getGraphicString("ColorEVEN_" + selected_version)));
		tableGraphics.setOddBG(Color.decode(application.getGraphicString("ColorODD_" + selected_version)));
		tableGraphics.setCFG(Color.decode(application.getGraphicString("ColorCFG_" + selected_version)));
		tableGraphics.setOddFG(Color.decode(application.getGraphicString("ColorOddFG_" + selected_version)));
		tableGraphics.setHBG(Color.decode(application.getGraphicString("ColorHBG_" + selected_version)));
		tableGraphics.setMiddleHBG(Color.decode(application.getGraphicString("ColorMiddleBackground_" + selected_version)));
		tableGraphics.setHFG(Color.decode(application.getGraphicString("ColorHFG_" + selected_version)));
		tableGraphics.setHFont(application.getGraphicString("HFont_" + selected_version), application.getGraphicString("sizeHFont_" + selected_version));
		tableGraphics.setCFont(application.getGraphicString("CFont_" + selected_version), application.getGraphicString("sizeCFont_" + selected_version));

		// Options and Contract tables read their own body colours but take header background,
		// header text colour and both fonts from tableGraphics, so tableGraphics must be filled
		// first.
		tGOptions.setCBG(Color.decode(application.getGraphicString("ColorEVENOpt_" + selected_version)));
		tGOptions.setOddBG(Color.decode(application.getGraphicString("ColorODDOpt_" + selected_version)));
		tGOptions.setCFG(Color.decode(application.getGraphicString("ColorCFGOpt_" + selected_version)));
		tGOptions.setOddFG(Color.decode(application.getGraphicString("ColorCFGOpt_" + selected_version)));
		tGOptions.setHBG(tableGraphics.getHBG());
		tGOptions.setMiddleHBG(Color.decode(application.getGraphicString("ColorMiddleBackground_" + selected_version)));
		tGOptions.setHFG(tableGraphics.getHFG());
		tGOptions.setHFont(tableGraphics.getHFont());
		tGOptions.setCFont(tableGraphics.getCFont());

		tGContract.setCBG(Color.decode(application.getGraphicString("ColorEVENCtr_" + selected_version)));
		tGContract.setOddBG(Color.decode(application.getGraphicString("ColorODDCtr_" + selected_version)));
		tGContract.setCFG(Color.decode(application.getGraphicString("ColorCFGCtr_" + selected_version)));
		tGContract.setOddFG(Color.decode(application.getGraphicString("ColorOddFgCtr_" + selected_version)));
		tGContract.setHBG(tableGraphics.getHBG());
		tGContract.setMiddleHBG(Color.decode(application.getGraphicString("ColorMiddleBackground_" + selected_version)));
		tGContract.setHFG(tableGraphics.getHFG());
		tGContract.setHFont(tableGraphics.getHFont());
		tGContract.setCFont(tableGraphics.getCFont());

		bookTg.setCBG(Color.decode(application.getGraphicString("ColorBookBG_" + selected_version)));
		bookTg.setCFG(Color.decode(application.getGraphicString("ColorBookFg_" + selected_version)));
		// The Book table has its own body colours but reuses the general odd-row colours and
		// header settings.
		bookTg.setOddBG(tableGraphics.getOddBG());
		bookTg.setOddFG(tableGraphics.getOddFG());
		bookTg.setHBG(tableGraphics.getHBG());
		bookTg.setMiddleHBG(Color.decode(application.getGraphicString("ColorMiddleBackground_" + selected_version)));
		bookTg.setHFG(tableGraphics.getHFG());
		bookTg.setHFont(tableGraphics.getHFont());
		bookTg.setCFont(tableGraphics.getCFont());
		// Ask and bid cells use the header font, not the cell font.
		bookTg.setAskFont(tableGraphics.getHFont());
		bookTg.setBidFont(tableGraphics.getHFont());

		dmTg.setTodayBG(Color.decode(application.getGraphicString("ColorToday_" + selected_version)));
		dmTg.setCBG(tableGraphics.getCBG());
		dmTg.setOddBG(tableGraphics.getOddBG());
		dmTg.setCFG(tableGraphics.getCFG());
		dmTg.setOddFG(tableGraphics.getOddFG());
		dmTg.setHBG(tableGraphics.getHBG());
		dmTg.setMiddleHBG(Color.decode(application.getGraphicString("ColorMiddleBackground_" + selected_version)));
		dmTg.setHFG(tableGraphics.getHFG());
		dmTg.setHFont(tableGraphics.getHFont());
		dmTg.setCFont(tableGraphics.getCFont());

		tMmTg.setCBG(tableGraphics.getCBG());
		tMmTg.setOddBG(tableGraphics.getOddBG());
		tMmTg.setCFG(tableGraphics.getCFG());
		tMmTg.setOddFG(tableGraphics.getOddFG());
		tMmTg.setHBG(tableGraphics.getHBG());
		tMmTg.setMiddleHBG(Color.decode(application.getGraphicString("ColorMiddleBackground_" + selected_version)));
		tMmTg.setHFG(tableGraphics.getHFG());
		tMmTg.setHFont(tableGraphics.getHFont());
		tMmTg.setCFont(tableGraphics.getCFont());

		pfTg.setCBG(tableGraphics.getCBG());
		pfTg.setOddBG(tableGraphics.getOddBG());
		pfTg.setCFG(tableGraphics.getCFG());
		pfTg.setOddFG(tableGraphics.getOddFG());
		pfTg.setHBG(tableGraphics.getHBG());
		pfTg.setMiddleHBG(Color.decode(application.getGraphicString("ColorMiddleBackground_" + selected_version)));
		pfTg.setHFG(tableGraphics.getHFG());
		pfTg.setHFont(tableGraphics.getHFont());
		pfTg.setCFont(tableGraphics.getCFont());

		// The three ticker entries alternate: entries 0 and 2 get the even-row colours and entry 1
		// the odd-row colours. These are written straight into the application's live objects, not
		// into copies.
		application.getIWTickerInfo()[0].setCBG(tableGraphics.getCBG());
		application.getIWTickerInfo()[0].setCFG(tableGraphics.getCFG());
		application.getIWTickerInfo()[1].setCBG(tableGraphics.getOddBG());
		application.getIWTickerInfo()[1].setCFG(tableGraphics.getOddFG());
		application.getIWTickerInfo()[2].setCBG(tableGraphics.getCBG());
		application.getIWTickerInfo()[2].setCFG(tableGraphics.getCFG());
	}

	/**
	 * Apply-all: table colours first, then the desktop layout.
	 */
	protected void confirm()
	{
		confirmWindow();
		confirmBackground();
	}

	/**
	 * Applies the current theme to tables only. It loads the colours, stores a clone under
	 * "Watchlist", gives every watchlist the theme, hands all seven working graphics to fc, then
	 * redraws and saves.
	 */
	protected void confirmWindow()
	{
		laodTableGraphics();

		// A clone is stored so later edits of the working tableGraphics do not reach the stored
		// "Watchlist" entry.
		application.getFontsColors().addTableGraphic("Watchlist", (TableGraphics) tableGraphics.clone());
		application.getWatchlistsCompositions().setAllWLTableGraphics(tableGraphics);
		fc.setAllTableGraphics(tableGraphics, tGOptions, tGContract, bookTg, pfTg, dmTg, tMmTg);

		// Redraw happens before saving, and the ticker colours set in laodTableGraphics are saved
		// by writeIwTickerInfo.
		application.reloadAllGraphic();
		application.writeFontsColors();
		application.writeIwTickerInfo();
	}

	/**
	 * Applies only the desktop layout. It converts the theme code to text (5 becomes "5"), applies
	 * it, records it in the user setup and saves that setup.
	 */
	protected void confirmBackground()
	{
		application.setLayoutColors("" + selected_version);
		userSetup.setLayout("" + selected_version);
		application.writeUserSetup(userSetup);
	}

	/**
	 * Takes the snapshot that Reset restores, using clones so later changes to the live graphics
	 * do not alter it.
	 */
	private void saveInitTableFontsColors()
	{
		// Salvo i valori di tutte le watchlist;
		initWatchlistTG = new Hashtable<String, TableGraphics>();
		// Only watchlists with a non-null graphic are recorded, so Reset later leaves the others
		// untouched.
		String[] namesWL = application.getWatchlistsCompositions().getWatchlistsNames();
		for (int i = 0; i < namesWL.length; i++)
		{
			if (application.getWatchlistsCompositions().getWLTableGraphics(namesWL[i]) != null)
				initWatchlistTG.put(namesWL[i], (TableGraphics) application.getWatchlistsCompositions().getWLTableGraphics(namesWL[i]).clone());
		}
		// Salvo i valori di tutte le tabelle cambiate;
		initTableFontsColors = new Hashtable<String, TableGraphics>();
		for (Enumeration<String> e = fc.getTableFontsColors().keys(); e.hasMoreElements();)
		{
			String k = e.nextElement();
			TableGraphics tg2 = (TableGraphics) fc.getTableFontsColors().get(k);
			// Every branch stores a clone under the same key, so each entry is copied whatever its
			// subtype.
			if (tg2 instanceof BookTableGraphic)
			{
				initTableFontsColors.put(k, (TableGraphics) tg2.clone());
			}
			else if (tg2 instanceof PFTableGraphic)
			{
				initTableFontsColors.put(k, (TableGraphics) tg2.clone());
			}
			else if (tg2 instanceof DatiMacroTableGraphic)
			{
				initTableFontsColors.put(k, (TableGraphics) tg2.clone());
			}
			else
			{
				initTableFontsColors.put(k, (TableGraphics) tg2.clone());
			}
		}
		// Archivio colori IWTicker
		iwTickerBG1 = application.getIWTickerInfo()[0].getCBG();
		// Color objects cannot be changed after creation, so keeping these references is enough to
		// restore the six ticker colours later.
		iwTickerFG1 = application.getIWTickerInfo()[0].getCFG();
		iwTickerBG2 = application.getIWTickerInfo()[1].getCBG();
		iwTickerFG2 = application.getIWTickerInfo()[1].getCFG();
		iwTickerBG3 = application.getIWTickerInfo()[2].getCBG();
		iwTickerFG3 = application.getIWTickerInfo()[2].getCFG();
	}

	/**
	 * Writes the snapshot back. Each entry is cloned again, so the snapshot itself is never handed
	 * out and Reset can be used any number of times. Table entries added to fc after opening are
	 * not removed.
	 */
	private void resetTableFontsColors()
	{
		// Ripristino tutte le tabelle cambiate;
		for (Enumeration<String> e = initTableFontsColors.keys(); e.hasMoreElements();)
		{
			// Keys come from the snapshot, so a table that fc held at opening gets its old graphic
			// back even if it was replaced since.
			String k = e.nextElement();
			TableGraphics tg2 = initTableFontsColors.get(k);
			if (tg2 instanceof BookTableGraphic)
			{
				fc.getTableFontsColors().put(k, (TableGraphics) tg2.clone());
			}
			else if (tg2 instanceof PFTableGraphic)
			{
				fc.getTableFontsColors().put(k, (TableGraphics) tg2.clone());
			}
			else if (tg2 instanceof DatiMacroTableGraphic)
			{
				fc.getTableFontsColors().put(k, (TableGraphics) tg2.clone());
			}
			else
			{
				fc.getTableFontsColors().put(k, (TableGraphics) tg2.clone());
			}
		}
		// Ripristino tutte le watchlist;
		for (Enumeration<String> w = initWatchlistTG.keys(); w.hasMoreElements();)
		{
			// Only watchlists recorded at opening are restored; a watchlist created later keeps
			// whatever theme it has.
			String k = w.nextElement();
			TableGraphics tg2 = initWatchlistTG.get(k);
			application.getWatchlistsCompositions().setWLTableGraphics(k, (TableGraphics) tg2.clone());
		}
		// e i colori di IWTicker
		application.getIWTickerInfo()[0].setCBG(iwTickerBG1);
		application.getIWTickerInfo()[0].setCFG(iwTickerFG1);
		application.getIWTickerInfo()[1].setCBG(iwTickerBG2);
		application.getIWTickerInfo()[1].setCFG(iwTickerFG2);
		application.getIWTickerInfo()[2].setCBG(iwTickerBG3);
		application.getIWTickerInfo()[2].setCFG(iwTickerFG3);
		// Aggiorno
		application.reloadAllGraphic();
		// The graphics are redrawn, then saved, as in confirmWindow.
		application.writeFontsColors();
		application.writeIwTickerInfo();
		// Vecchio layout
		application.setLayoutColors(init_version);
		// init_version is the layout read in the constructor, so the desktop returns to its
		// colours at opening even after confirmBackground.
		userSetup.setLayout(init_version);
		application.writeUserSetup(userSetup);
	}

	/**
	 * Does nothing here: each tab change rebuilds the main panel itself.
	 */
	public void reloadGraphics()
	{
	}

	public void setHighlighterEnabled(boolean flag, boolean mono)
	{
	}

	/**
	 * Four entries, in the order of the constructor's parameters: null application and graphics,
	 * and false for the flag.
	 */
	public static Object[] getDefaultParameters()
	{
		return (new Object[] { null, null, null, false });
	}

	/**
	 * Parameter types line up position by position with the constructor's four parameters and with
	 * getDefaultParameters.
	 */
	public static Class[] getConstructorParamClasses()
	{
		return new Class[] { Application.class, TableGraphics.class, BookTableGraphic.class, Boolean.class };
	}

	public String getHelpName()
	{
		return null;
	}

	public void onClose()
	{

	}

}
