/*
 * Builds a setup window where the user picks a toolbar icon set, a layout style and a background
 * GIF, and can open a preview frame showing the choice. The constructor reads the user's setup,
 * fonts and colors and fills the GIF name list before building the panel, because the panel code
 * reads all of them. The icon and layout combo listeners only update the preview once it exists.
 * The chosen GIF is kept in backgroundGifIconSelected, which the GIF combo listener sets. On OK,
 * submit stores the icon type and layout style and writes the setup, then the selected GIF is
 * applied and the window closes.
 */
package it.milevo.app.redux.application.config;

import it.milevo.app.redux.application.Application;
import it.milevo.app.redux.application.InternalWindow;
import it.milevo.app.redux.application.LayoutFrame;
import it.milevo.app.redux.application.action.OpenGifAction;
import it.milevo.app.redux.application.bean.UserSetup;
import it.milevo.app.redux.application.bean.WindowInfo;
import it.milevo.app.redux.awt.GraphicUtil;
import it.milevo.app.redux.awt.RoundComboBox;
import it.milevo.app.redux.awt.RoundTextField;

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
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.StringTokenizer;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.EtchedBorder;

public class LayoutSetupWindow extends InternalWindow
{
	protected UserSetup userSetup;
	protected Color bgColor, fgColor;
	protected Font df, bold;

	protected RoundComboBox iconsCombo, layoutCombo, backgroundGifCombo;
	protected RoundTextField gifBrowsePath;
	protected ImageIcon backgroundGifIconSelected;
	protected ActionListener gifListener;
	protected LayoutFrame preview;
	/**
	 * Filled by createGifsName: index 0 is always "none", followed by the names from the resource
	 * string.
	 */
	private String[] gifs = null;

	/**
	 * Order matters: the selected index plus one is used as the icon type number, so "WindowsXP"
	 * at index 1 becomes type 2.
	 */
	private String[] iconsTypes 	= { "WindowsClassic", "WindowsXP", "RealWorld", "QTClassic"};
	/**
	 * Each name is also used to build the "ColorBg_" resource key read when the layout selection
	 * changes.
	 */
	private String[] layoutStyles 	= { "WindowsClassic", "WindowsXP", "QTClassic", "TradingMachine", "Menta"};

	public static final String OPEN_GIF = "openGif";

	public LayoutSetupWindow(Application appl)
	{
		super(appl,"layoutSetup","",appl.getResourceString("setupLabel")+": "+appl.getResourceString("DEFAULT_LAYOUT_LABEL"),true,true,true,true);

		userSetup = application.getUserSetup();
		
		// Must run before createLayoutPanel, which builds the GIF combo from gifs and loops over
		// it.
		createGifsName();
		
		// These must be set before createLayoutPanel, which reads them for every component.
		bgColor		= application.getConfBackgroundColor();
		df			= application.getDefaultFont();
		// Bold variant of the default font, keeping its name and size.
		bold		= new Font(df.getName(),Font.BOLD,df.getSize());
		fgColor		= application.getConfForegroundColor();

		getContentPane().setLayout(new BorderLayout(0,0));
		getContentPane().setBackground(bgColor);
		getContentPane().add("Center",createLayoutPanel());

		pack();
	}

	protected JPanel createLayoutPanel()
	{
		final JLabel toolbarLabel;
		final JLabel layoutLabel;
		final JLabel gifLab;
		final JLabel chooseGifLabel;
		final JLabel info1;
		final JLabel info2;
		final JLabel empty;
		final JPanel gridPanel;
		final JPanel infoPanel;
		final JPanel panel;
		final JPanel panelChooseGif;
		final JButton previewButton;

		iconsCombo  = new RoundComboBox(iconsTypes,bgColor);
		iconsCombo.setFont(df);
		iconsCombo.setForeground(fgColor);
		// Widens the preferred width by 3 pixels and fixes the height at 17 to match the other
		// rounded fields.
		iconsCombo.setPreferredSize(new Dimension(iconsCombo.getPreferredSize().width+3,17));
		iconsCombo.setSelectedItem(userSetup.getIconsName());

		layoutCombo = new RoundComboBox(layoutStyles,bgColor);
		layoutCombo.setFont(df);
		layoutCombo.setPreferredSize(new Dimension(layoutCombo.getPreferredSize().width+3,17));
		layoutCombo.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
		layoutCombo.setSelectedItem(userSetup.getLayoutStyle());

		// Before the preview is opened nothing happens here; the current selection is read when
		// the preview is created and again in submit.
		iconsCombo.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				if(preview != null)
				{
					preview.changeToolbar(iconsCombo.getSelectedIndex() + 1);
					preview.toFront();
				}
			}
		});
		layoutCombo.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				if(preview != null)
				{
					// The key joins the selected style name, e.g. "Menta" gives "ColorBg_Menta",
					// and Color.decode parses the resource value as a color.
					Color c = Color.decode(application.getGraphicString("ColorBg_" + layoutCombo.getSelectedItem()));
					preview.changeBackgroundColor(c);
					preview.toFront();
				}
			}
		});

		toolbarLabel= new JLabel("Toolbar");
		toolbarLabel.setFont(bold);
		toolbarLabel.setForeground(fgColor);
		layoutLabel = new JLabel("Layout");
		layoutLabel.setFont(bold);
		layoutLabel.setForeground(fgColor);

		gridPanel = GraphicUtil.createPanelWithInsets(new Insets(3,3,3,3));
		GridBagLayout      gbl = new GridBagLayout();
		GridBagConstraints gbc = new GridBagConstraints();
		gridPanel.setLayout(gbl);
		gridPanel.setBackground(bgColor);

		gbc.insets    = new Insets(5,2,5,0);
		gbc.fill      = GridBagConstraints.NONE;
		gbc.anchor = GridBagConstraints.WEST;
		gbc.weightx   = 1.0;
		gbc.weighty   = 0.0;
		GraphicUtil.gblAdd(gridPanel, layoutLabel, gbc, 0, 0, 1, 1);
		GraphicUtil.gblAdd(gridPanel, layoutCombo, gbc, 1, 0, 1, 1);
		
		gifLab = new JLabel(application.getResourceString("BACKGROUND_GIF_COMBO_LABEL"));
		gifLab.setBackground(bgColor);
		gifLab.setForeground(fgColor);
		gifLab.setFont(bold);
		
		backgroundGifCombo = new RoundComboBox(gifs,bgColor);
		backgroundGifCombo.setPreferredSize(new Dimension(backgroundGifCombo.getPreferredSize().width+3,17));
		backgroundGifCombo.setFont(df);
		// The listener is added only afterwards, so this initial selection does not run
		// gifListener, and backgroundGifIconSelected stays unset until a selection event occurs.
		backgroundGifCombo.setSelectedItem(userSetup.getBackgroundGifName());

		gifListener = new ActionListener(){
			public void actionPerformed(ActionEvent e)
			{
				// Picking a built-in GIF replaces the selected icon, records the name in the setup
				// and clears the browse field, so that field only shows a browsed path.
				setBackgroundGifIconSelected(application.getBackgroundGif((String) backgroundGifCombo.getSelectedItem()));
				userSetup.setBackgroundGifName((String) backgroundGifCombo.getSelectedItem());
				gifBrowsePath.setText("");
			}
		};
		backgroundGifCombo.addActionListener(gifListener);
		
		GraphicUtil.gblAdd(gridPanel,gifLab,gbc,0,1,1,1);
		GraphicUtil.gblAdd(gridPanel,backgroundGifCombo,gbc,1,1,1,1);

		chooseGifLabel = new JLabel(application.getResourceString("BACKGROUND_GIF_BROWSE_LABEL"));
		chooseGifLabel.setBackground(bgColor);
		chooseGifLabel.setForeground(fgColor);
		chooseGifLabel.setFont(bold);

		// The browse field starts with the saved GIF name only when it is not one of the built-in
		// names; e.g. a saved "none" gives an empty field, while a saved file path is shown.
		String gifBrowsePathStart = userSetup.getBackgroundGifName();

		for(int i = 0; i < gifs.length; i++)
		{
			if(gifs[i].equals(gifBrowsePathStart))
			{
				gifBrowsePathStart = "";
			}
		}
		
		// 14 columns wide, with its height then fixed at 17 like the combos.
		gifBrowsePath = new RoundTextField(gifBrowsePathStart,14,bgColor);
		gifBrowsePath.setPreferredSize(new Dimension(gifBrowsePath.getPreferredSize().width,17));
		gifBrowsePath.setFont(df);

		JButton browseButton = new JButton(application.getImage("apri"));
		browseButton.setMargin(new Insets(0,0,0,0));
		browseButton.setForeground(fgColor);
		browseButton.setBorder(BorderFactory.createEmptyBorder());
		browseButton.setBackground(bgColor);
		browseButton.setFont(df);

		// The action obtained by key is cast to OpenGifAction and given this window's path field,
		// GIF combo and the window itself before it is attached to the browse button.
		OpenGifAction action = (OpenGifAction) application.getAction(OPEN_GIF);
		action.setGifBrowsePath(gifBrowsePath);
		action.setBackgroundGifCombo(backgroundGifCombo);
		action.setLayotSetupWindow(this);
		browseButton.addActionListener(action);

		panelChooseGif = new JPanel(new BorderLayout());

		panelChooseGif.add("West", gifBrowsePath);
		panelChooseGif.add("East", browseButton);

		GraphicUtil.gblAdd(gridPanel,chooseGifLabel,gbc,0,2,1,1);
		GraphicUtil.gblAdd(gridPanel,panelChooseGif,gbc,1,2,1,1);

		previewButton= GraphicUtil.createGradientTextButton(df,application.getResourceString("ANTEPRIMA_LABEL"),bgColor);
		// Width grows with the font size, e.g. a size of 12 gives 73 + 12 = 85 pixels.
		previewButton.setPreferredSize(new Dimension(73 + application.getFontSize().intValue(),18));
		previewButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				// The preview is created only once; closing it only hides it, so later presses
				// reuse the same frame.
				if(preview == null)
				{
					int type	= iconsCombo.getSelectedIndex() + 1;
					
					// l'ImageIcon backgroundGifIconSelected indica non solo il default che è stato selezionato
					// se è stata scelta una gif qualunque, è lei stessa ad essere inserita. In questo modo non
					// è necessaria un'ulteriore campo: basta modificare l'icona.
					
					preview	= new LayoutFrame(application, type, (String) layoutCombo.getSelectedItem(), backgroundGifIconSelected);
					preview.setSize(new Dimension(400,150));
					preview.addWindowListener(new WindowAdapter()
					{
						public void windowClosing(WindowEvent e)
						{
							// Hiding rather than disposing keeps the preview reference usable for
							// later presses and for the combo listeners.
							preview.setVisible(false);
						}
					});
				}

				// Set on every press so a GIF chosen after the preview was created is shown.
				preview.setLogoLabelIcon(backgroundGifIconSelected);
				preview.show();
			}
		});
		// A larger top inset separates the preview row, and the empty label fills the first column
		// so the button lines up under the combos.
		gbc.insets = new Insets(20, 0, 5, 0);
		GraphicUtil.gblAdd(gridPanel, new JLabel(""), gbc, 0, 3, 1, 1);
		GraphicUtil.gblAdd(gridPanel, previewButton, gbc, 1, 3, 1, 1);

		infoPanel = GraphicUtil.createPanelWithInsets(new Insets(10,5,0,0));
		infoPanel.setLayout(new BorderLayout(0,0));
		infoPanel.setBackground(bgColor);

		info1= new JLabel(application.getResourceString("LAYOUT_CHANGE1_WARNING"));
		info1.setBackground(bgColor);
		info1.setForeground(fgColor);
		info1.setFont(bold);
		info2= new JLabel(application.getResourceString("LAYOUT_CHANGE2_WARNING"));
		info2.setBackground(bgColor);
		info2.setForeground(fgColor);
		info2.setFont(bold);
		empty= new JLabel("");
		empty.setBackground(bgColor);
		
		// This GridBagLayout replaces the BorderLayout set on infoPanel just above.
		gbl = new GridBagLayout();
		gbc = new GridBagConstraints();
		infoPanel.setLayout(gbl);
		gbc.insets    = new Insets(0,0,0,0);
		gbc.fill      = GridBagConstraints.NONE;
		gbc.anchor = GridBagConstraints.WEST;
		gbc.weightx   = 1.0;
		gbc.weighty   = 0.0;
		GraphicUtil.gblAdd(infoPanel,info1,gbc,0,0,1,1);
		GraphicUtil.gblAdd(infoPanel,info2,gbc,0,1,1,1);
		// Only the empty label gets vertical weight, so it takes the spare height and keeps the
		// two warning lines at the top.
		gbc.weighty   = 1.0;
		GraphicUtil.gblAdd(infoPanel,empty,gbc,0,3,1,1);

		panel = GraphicUtil.createPanelWithInsets(new Insets(3,3,3,3));
		panel.setLayout(new BorderLayout(5,5));
		panel.setBackground(bgColor);
		panel.add("North",gridPanel);
		panel.add("Center",infoPanel);
		panel.add("South",createLayoutButtonPanel());
		panel.setBorder(BorderFactory.createLineBorder(fgColor));

		final JPanel outerPanel = GraphicUtil.createPanelWithInsets(new Insets(5,5,5,5));
		outerPanel.setBackground(bgColor);
		// A 1x1 grid makes the bordered panel fill all of the outer panel's space.
		outerPanel.setLayout(new GridLayout(1,1));
		outerPanel.add(panel);
		return outerPanel;
	}

	public JPanel createLayoutButtonPanel()
	{
		final JButton btnOk;
		final JButton btnCancel;
		final JPanel panel;

		btnOk= GraphicUtil.createGradientTextButton(df,application.getResourceString("OK_BTN_LABEL"),bgColor);
		btnOk.setPreferredSize(new Dimension(73 + application.getFontSize().intValue(),18));
		btnOk.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				// The wait cursor is shown only while submit runs, and the default cursor is
				// restored before the GIF is applied.
				setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
				boolean submit = submit();
				setCursor(Cursor.getDefaultCursor());
				
				// Runs whatever submit returned, passing the currently selected icon, which may
				// still be unset if no GIF selection event occurred.
				application.setBackgroundGif(backgroundGifIconSelected, null);
				
				if(submit)
					close();
			}
		});
		btnCancel= GraphicUtil.createGradientTextButton(df,application.getResourceString("CANCEL_BTN_LABEL"),bgColor);
		btnCancel.setPreferredSize(new Dimension(73 + application.getFontSize().intValue(),18));
		btnCancel.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				close();
			}
		});

		panel = GraphicUtil.createPanelWithInsets(new Insets(10,10,0,0));
		panel.setBackground(bgColor);
		GridBagLayout      gbl = new GridBagLayout();
		GridBagConstraints gbc = new GridBagConstraints();
		panel.setLayout(gbl);

		gbc.anchor  = GridBagConstraints.EAST;
		gbc.insets    = new Insets(5,5,3,5);
		gbc.weightx   = 0.0;

		GraphicUtil.gblAdd(panel,btnOk,gbc,0,0,1,1);
		GraphicUtil.gblAdd(panel,btnCancel,gbc,1,0,1,1);

		return panel;
	}

	public ImageIcon getBackgroundGifIconSelected()
	{
		return backgroundGifIconSelected;
	}

	public void setBackgroundGifIconSelected(ImageIcon i)
	{
		backgroundGifIconSelected = i;
	}
	
	/**
	 * Splits the resource string on ";", e.g. "a.gif;b.gif" gives {"none", "a.gif", "b.gif"};
	 * StringTokenizer skips empty tokens, so "a;;b" also yields two names.
	 */
	protected void createGifsName()
	{
		String names = application.getResourceString("BACKGROUND_GIF_DEFAULT");
		
		StringTokenizer st = new StringTokenizer(names, ";");
		
		// One extra slot is reserved for the leading "none" entry, so the loop below starts at
		// index 1.
		gifs = new String[st.countTokens() + 1];
		gifs[0] = "none";

		for(int i = 1; st.hasMoreElements(); i++)
		{
			gifs[i] = st.nextToken();
		}
	}
	
	/**
	 * Stores the icon type as index plus one and the layout style name, applies the style and
	 * persists the setup; in this code it always returns true.
	 */
	public boolean submit()
	{
		boolean submit = true;

		userSetup.setNewIconsType(iconsCombo.getSelectedIndex()+1);
		userSetup.setNewLayoutStyle((String)layoutCombo.getSelectedItem());
		application.setLayoutStyle(userSetup, (String) layoutCombo.getSelectedItem());

		application.writeUserSetup(userSetup);

		return submit;
	}

	/**
	 * Hides the preview so it does not stay open, removes this window from the windows manager,
	 * then closes the internal frame.
	 */
	public void close()
	{
		if(preview != null)
		{
			preview.setVisible(false);
		}
		application.getWindowsManager().close(this);
		try
		{
			// setClosed can throw if the close is vetoed; the exception is printed and the window
			// has already been removed from the manager.
			setClosed(true);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * The graphics-reload and highlighter hooks below do nothing for this window.
	 */
	public void reloadGraphics()
	{
	}
	public void setHighlighterEnabled(boolean flag, boolean mono)
	{
	}
	/**
	 * Supplies a single null argument in the slot of the constructor's Application parameter.
	 */
	public static Object[] getDefaultParameters()
	{
		return new Object[] { null };
	}

	/**
	 * Describes the one constructor parameter, an Application.
	 */
	public static Class[] getConstructorParamClasses()
	{
		return new Class[] { Application.class };
	}

	/**
	 * The saved window info is ignored; the window is rebuilt from the Application alone.
	 */
	public static Object[] getSavedParameters(WindowInfo windowInfo, Application appl)
	{
		return new Object[] { appl };
	}

	/**
	 * No help page name is given for this window.
	 */
	public String getHelpName()
	{
		return null;
	}
	/**
	 * No extra work is done when the window closes.
	 */
	public void onClose()
	{
	}
}
