/*
 * Shows a narrow palette window without a title bar that lists background choices: a solid-color
 * swatch, thumbnails of default wallpapers named in a resource string, and image files the user
 * added, plus buttons to add, delete and close. loadExistingWallpapers reads the default names and
 * the user's saved file list into defaultImageIcon and hashtable. createMainPanel turns those into
 * the shared buttons array, and revalidateButtons lays the array out in one GridBagLayout column.
 * Slot 0 of buttons is the swatch, slots 1 to numOfDefButtons-1 are defaults, and hashtable key k
 * is the button at numOfDefButtons+k, with numOfButtons, numOfPerButtons and selectedButton kept
 * in step. Clicking a button applies it through ChangeLogoBackground and saves the choice in the
 * user setup, while adding or removing a file edits array, table and counters together, then lays
 * the column out again and rewrites the saved list.
 */
package it.milevo.app.redux.application;

import it.milevo.app.redux.application.action.ActionTemplate;
import it.milevo.app.redux.application.action.DetachInternalWindowAction;
import it.milevo.app.redux.application.constant.QTConstant;
import it.milevo.app.redux.awt.GradientJPanel;
import it.milevo.app.redux.awt.GraphicUtil;
import it.milevo.app.redux.util.PopupListener;
import it.milevo.app.redux.util.ReduxFileFilter;
import it.milevo.util.logging.LoggingService;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.MediaTracker;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.image.BufferedImage;
import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JLayeredPane;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.border.LineBorder;
import javax.swing.colorchooser.AbstractColorChooserPanel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.plaf.basic.BasicInternalFrameUI;

/**
 * loadExistingWallpapers must run before createMainPanel, since the panel reads the
 * defaultImageIcon, hashtable and counters that it fills.
 */
@SuppressWarnings("unchecked")
public class ImagesToolbalWindow extends InternalWindow {

	/**
	 * Thumbnail size in pixels that default and user wallpaper images are scaled to for their
	 * buttons.
	 */
	protected static final int BUTTONS_W = 38;
	protected static final int BUTTONS_H = 30;
	/**
	 * Total button slots including the swatch at index 0; it sizes the buttons array and caps
	 * defaults plus user files, e.g. with 3 defaults (numOfDefButtons 4) at most 3 user files fit.
	 */
	public static final int MAX_WALLPAPERS = 7; 

	protected Color bgColor;
	protected Color bgColor1;
	protected Color fgColor;
	protected Font font;

	protected Color startColor;
	protected Color endColor;

	protected String layoutVersion;
	protected GradientJPanel mainPanel;
	protected JPopupMenu popup;

	protected PopupListener popupListener;

	protected PositionMouseListener positionMouseListener;

	/**
	 * Full-size icons of the default wallpapers in resource order; icon i belongs to buttons[i+1].
	 */
	protected Vector<ImageIcon> defaultImageIcon;

	/**
	 * Count of filled button slots including the swatch, kept equal to numOfDefButtons +
	 * numOfPerButtons; revalidateButtons places buttons[1] to buttons[numOfButtons-1].
	 */
	protected int numOfButtons;
	/**
	 * Default wallpaper count plus one for the swatch, so it is also the array index of the first
	 * user wallpaper.
	 */
	protected int numOfDefButtons;
	/**
	 * User wallpaper count, kept equal to hashtable.size() by loading, adding and removing.
	 */
	protected int numOfPerButtons;

	protected JButton apri;

	protected JButton deleteWallpaperB;

	protected JLabel dummyLabel1;
	protected JLabel dummyLabel2;

	/**
	 * Array index of the current choice; ButtonsMouseListener leaves that button's white border
	 * alone, and RemoveLogoBackground deletes that slot.
	 */
	protected int selectedButton;

	/**
	 * Filled from index 0 upward; unused slots are null, which changeBorder and the listener loop
	 * in createMainPanel skip.
	 */
	protected JButton[] buttons;

	/**
	 * Default wallpaper names, one per token, with an extra last slot that stays null; entry i
	 * names the image on buttons[i+1].
	 */
	protected String[] defWwallpapers;
	protected JButton closeButton;
	protected JButton openColorChooser;

	protected Color uniformColor;

	protected JLabel puntini1 ;
	protected JLabel puntini2 ;

	protected JPanel panel;

	/**
	 * User wallpaper buttons keyed 0 to numOfPerButtons-1; key k is also the button at
	 * buttons[numOfDefButtons+k], and updateUserSetup saves from this table.
	 */
	protected Hashtable<Integer, JButtonWallpaper> hashtable;

	/**
	 * When true getLocationPoint returns a fixed point instead of docking the window at the right
	 * edge.
	 */
	protected boolean loadPosition;


	private static final long serialVersionUID = 1L;

	/**
	 * Builds in a fixed order: wallpaper lists and counters first, then the colors and layout
	 * setting the panel reads, then the panel, popup and mouse listeners.
	 */
	public ImagesToolbalWindow(Application appl, boolean loadPosition)
	{
		super(appl, "ImagesToolbar", null, appl.getResourceString("ImagesToolbarLabel"),
				true, true, false, false);

		this.loadPosition=loadPosition;

		bgColor = application.getBackgroundColor();
		bgColor1 = application.getBackground1Color();

		buttons = new JButton[MAX_WALLPAPERS];
		// The +1 counts the swatch, e.g. 3 defaults and 2 existing user files return 5 and give
		// numOfButtons 6.
		numOfButtons = loadExistingWallpapers() + 1;

		dummyLabel1 = new JLabel();
		dummyLabel2 = new JLabel();

		// A failing read of the saved color falls back to black for the swatch.
		try {
			uniformColor = new Color(appl.getUserSetup().getUniformColor());
		} catch (Exception e) {
			uniformColor = Color.BLACK;
		}

		selectedButton = 0;
		font = appl.getDefaultFont();

		this.layoutVersion = appl.getUserSetup().getLayout();

		startColor = appl.getBackgroundColor();
		endColor = appl.getBackground1Color();
		mainPanel = createMainPanel(startColor, endColor);
		add(mainPanel);

		// Kept in the desktop's palette layer with a fixed 50 by 500 size and a fully transparent
		// background.
		setLayer(JLayeredPane.PALETTE_LAYER);
		setSize(new Dimension(50, 500));
		setPreferredSize(new Dimension(50, 500));
		setBorder(new LineBorder(Color.decode("#929292"),1,true));
		setBackground(new Color(0.0f,0.0f,0.0f,0.0f));

		createPopupMenu();
		addMouseListener(popupListener);

		((BasicInternalFrameUI) this.getUI()).setNorthPane(null);

		// With the title pane removed just above, press and release on this listener is how the
		// window is moved.
		positionMouseListener=new PositionMouseListener();
		addMouseListener(positionMouseListener);

		setVisible(true);
		setResizable(false);
	}

	/**
	 * Returns how many wallpaper buttons, not counting the swatch, can be shown: every default
	 * name plus user files that still exist, capped so the total fits MAX_WALLPAPERS. Example:
	 * defaults "a;b;c" give numOfDefButtons 4, so of saved "x|y|z|w" only x, y and z are checked;
	 * if y is missing, x gets key 0, z key 1, numOfPerButtons drops from 3 to 2 and the result is
	 * 5.
	 */
	public int loadExistingWallpapers(){

		int res = 0;

		String names = application.getResourceString("BACKGROUND_GIF_DEFAULT");
		StringTokenizer st = new StringTokenizer(names,";");
		// The +1 counts the swatch at index 0, so numOfDefButtons is the index of the first user
		// slot.
		numOfDefButtons = st.countTokens() +1;
		defWwallpapers = new String[st.countTokens()+1];
		defaultImageIcon = new Vector();

		int i=0;
		while(st.hasMoreElements())
		{
			defWwallpapers[i] = st.nextToken();
			i++;
		}

		// Only its length is used, to load one icon per default name.
		ImageIcon[] defImage = new ImageIcon[i];

		for (int j = 0; j < defImage.length ; j++) 	defaultImageIcon.add(application.getImage(defWwallpapers[j]));

		res += defaultImageIcon.size();

		names = application.getUserSetup().getPersonalizedGifNames();
		numOfPerButtons = 0;

		// With no saved list the table is still created empty, so later code reads it without a
		// null check.
		if (names != null) {	
			st = new StringTokenizer(names,"|");
			String wallpapers [] = new String[st.countTokens()];
			// Starts at the capped count and is lowered once per missing file below, so it ends
			// equal to the table size.
			numOfPerButtons = Math.min(st.countTokens(), MAX_WALLPAPERS - numOfDefButtons);
			hashtable = new Hashtable<Integer, JButtonWallpaper>();

			i=0;
			while(st.hasMoreElements()) wallpapers[i++] = st.nextToken();

			// j is the next free key, so existing files get consecutive keys
			int j=0;
			for (int w=0;w<Math.min(wallpapers.length, MAX_WALLPAPERS - numOfDefButtons);w++) {

				try {

					File file = new File(wallpapers[w]);

					// A missing file takes no key, so keys stay consecutive, and the next save
					// through updateUserSetup leaves it out.
					if (file.exists()) {

						ImageIcon imageIcon = new ImageIcon(file.toURL());
						hashtable.put(j, new JButtonWallpaper(new File(wallpapers[w])));
						j++;
					} else {

						numOfButtons--;
						numOfPerButtons--;
					}

				} catch (MalformedURLException e) {

					e.printStackTrace();
				}
			}

			res += hashtable.size();
		} else hashtable = new Hashtable<Integer, JButtonWallpaper>();

		return res;

	}

	/**
	 * Builds the button column: swatch and color chooser share one row panel, defaults take
	 * indices 1 onward, user files follow from hashtable in key order, and each non-null button
	 * gets a ButtonsMouseListener carrying its index. The add and delete actions keep gbc6 so they
	 * can call revalidateButtons again; mainPanel is assigned as well as returned.
	 */
	public GradientJPanel createMainPanel(Color startColor, Color endColor) {

		GridBagLayout gbl6 = new GridBagLayout();
		GridBagConstraints gbc6 = new GridBagConstraints();
		gbc6.weighty=0.0;
		gbc6.insets = new Insets(4,1,4,1);

		mainPanel = new GradientJPanel(0, 0,
				endColor, 50, 0, startColor, false);
		mainPanel.setForeground(fgColor);

		add(mainPanel);

		mainPanel.setLayout(gbl6);

		puntini1 = new JLabel(".........");
		puntini1.setForeground(QTConstant.TRASPARENCY);
		puntini1.setBorder(BorderFactory.createMatteBorder(10, 0, 0, 0, application.getImage("toolbarOriz")));

		// The swatch is a 19 by 24 image filled pixel by pixel with the saved uniform color.
		BufferedImage bufferedImage = new BufferedImage(19, 24, BufferedImage.TYPE_INT_RGB);
		int color = uniformColor.getRGB();
		for (int j = 0; j < bufferedImage.getWidth(); j++) {
			for (int h = 0; h < bufferedImage.getHeight(); h++) {
				bufferedImage.setRGB(j, h, color);
			}
		}
		buttons[0] = new JButton(new ImageIcon(bufferedImage));
		buttons[0].setBorder(new LineBorder(Color.BLACK,1));
		buttons[0].setMargin(new Insets(0,0,0,0));
		// Index 0 selects the uniform color, so ChangeLogoBackground ignores the icon passed here.
		buttons[0].addActionListener(new ChangeLogoBackground("", application,defaultImageIcon.get(0),buttons[0],0));
		buttons[0].setBackground(Color.BLACK);

		gbc6.anchor=GridBagConstraints.EAST;
		gbc6.anchor=GridBagConstraints.WEST;

		openColorChooser = new JButton(application.getImage("openWallpaperColorChooser"));
		openColorChooser.setBorder(new LineBorder(Color.DARK_GRAY,1));
		openColorChooser.setMargin(new Insets(0,0,0,0));
		openColorChooser.setBackground(Color.BLACK);

		// Holds the swatch and chooser button side by side, so buttons[0] is laid out through this
		// panel and not by the loop in revalidateButtons.
		panel = new JPanel(); 
		panel.setOpaque(false);
		panel.add(buttons[0]);
		panel.add(openColorChooser);

		gbc6.anchor=GridBagConstraints.CENTER;
		openColorChooser.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				showColorChooser();
			}
		});


		int i=1;

		// The loop ends with i equal to numOfDefButtons, the first user slot used below.
		for(; i<defaultImageIcon.size()+1; i++) {

			buttons[i] = new JButton(new ImageIcon(defaultImageIcon.get(i-1).getImage().
					getScaledInstance(BUTTONS_W, BUTTONS_H, BufferedImage.SCALE_SMOOTH)));
			buttons[i].setBorder(new LineBorder(Color.BLACK,1));
			buttons[i].setMargin(new Insets(0,0,0,0));
			buttons[i].addActionListener(new ChangeLogoBackground("", application,defaultImageIcon.get(i-1),buttons[i],i));
			buttons[i].setBackground(application.getDesk2BackgroundColor());
		}

		for (int k = 0; k < hashtable.size(); k++) {	
			// User key k lands at buttons[numOfDefButtons+k], the mapping RemoveLogoBackground
			// relies on when it shifts entries.
			buttons[k+i] = hashtable.get(k);
			buttons[k+i].setBorder(new LineBorder(Color.BLACK,1));
			buttons[k+i].setMargin(new Insets(0,0,0,0));
			try {
				// getImageIcon loads the full-size file, so a click applies the image unscaled
				// while the button shows the thumbnail.
				buttons[k+i].addActionListener(new ChangeLogoBackground("", application, hashtable.get(k).getImageIcon() ,buttons[k+i],k+i));
			} catch (MalformedURLException e) {
				e.printStackTrace();
			}
			buttons[k+i].setBackground(application.getDesk2BackgroundColor());

		}

		int last = buttons.length-2;
		apri = new JButton(application.getImage("apriWallpaper"));
		apri.setBorder(BorderFactory.createEmptyBorder(0,0,0,0));
		apri.setMargin(new Insets(0,0,0,0));
		apri.setOpaque(false);
		apri.setFocusPainted(false);

		deleteWallpaperB = new JButton(application.getImage("deleteWallpaper_new"));
		deleteWallpaperB.setOpaque(false);
		deleteWallpaperB.setBorder(BorderFactory.createEmptyBorder(0,0,0,0));
		deleteWallpaperB.setMargin(new Insets(0,0,0,0));
		deleteWallpaperB.setFocusPainted(false);

		apri.addActionListener(new OpenAndChangeLogoBackground("", application, gbc6));
		deleteWallpaperB.addActionListener(new RemoveLogoBackground("", application, gbc6));

		gbc6.weighty = 1.0;

		gbc6.weighty = 0.0;
		// Each index given here must equal the button's array slot; RemoveLogoBackground updates
		// them through setIndex after a deletion.
		for (int q = 0; q < buttons.length; q++) {
			if (buttons[q] != null) {
				buttons[q].addMouseListener(new ButtonsMouseListener(buttons[q],q));
			}
		}

		gbc6.weighty = 1.0;
		gbc6.weighty = 0.0;

		closeButton = new JButton(application.getImage("chiudi"));
		closeButton.setOpaque(false);
		closeButton.setBorder(BorderFactory.createEmptyBorder(0,0,0,0));
		closeButton.setMargin(new Insets(0,0,0,0));
		closeButton.addActionListener(new CloseToolbarAction(application.getResourceString("CLOSE_LABEL"), application));

		closeButton.setFocusPainted(false);

		puntini2 = new JLabel(".........");
		puntini2.setForeground(QTConstant.TRASPARENCY);
		puntini2.setBorder(BorderFactory.createMatteBorder(0, 0, 7, 0, application.getImage("toolbarOriz")));

		// Every component placed there must exist before this call, since it lays them all out in
		// one pass.
		revalidateButtons(gbc6);

		revalidate();

		return mainPanel;
	}

	/**
	 * When shown on an InternalWindow the popup first closes any splash window tied to this
	 * window; its only item closes the toolbar.
	 */
	private void createPopupMenu() {
		String[] params = new String[1];
		popup = new JPopupMenu() {
			public void show(Component invoker, int x, int y) {
				if(invoker instanceof InternalWindow){
					application.getWindowsManager().removeAndCloseSplashWindow(ImagesToolbalWindow.this);
				}
				super.show(invoker, x, y);
			}
		};
		popupListener = new PopupListener(popup);

		CloseToolbarAction closeAction = new CloseToolbarAction(application.getResourceString("CLOSE_LABEL"), application);
		JMenuItem menuItem = new JMenuItem(closeAction);
		menuItem.setBackground(bgColor);
		menuItem.setForeground(fgColor);
		menuItem.setFont(font);
		popup.add(menuItem);
	}

	public String getHelpName() {
		return null;
	}

	/**
	 * Saves the whole user setup, including wallpaper choices made through the button actions.
	 */
	public void onClose(){
		// Save user preferences
		application.writeUserSetup(application.getUserSetup());
	}

	public void reloadGraphics(){
	}

	/**
	 * Rebuilds the whole panel, and with it every button and listener, from the current
	 * application colors.
	 */
	public void reloadLayout(){
		bgColor = application.getBackgroundColor();
		bgColor1 = application.getBackground1Color();

		remove(mainPanel);
		invalidate();

		mainPanel = createMainPanel(bgColor, bgColor1);

		validate();
		add(mainPanel);

	}

	public void setHighlighterEnabled(boolean flag, boolean mono) {

	}

	/**
	 * Hides the window and hands it to the windows manager before closing it; a failure from
	 * setClosed is only printed.
	 */
	public void close()
	{
		this.setVisible(false);
		application.getWindowsManager().close(ImagesToolbalWindow.this);

		try {
			this.setClosed(true);
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public class CloseToolbarAction extends ActionTemplate
	{
		public CloseToolbarAction(String name, Application application)
		{
			super(name, application);
		}

		public void actionPerformed(ActionEvent e)
		{
			close();
		}
	}

	/**
	 * Hover feedback for one button: gray border on enter, black on exit, except on the selected
	 * button, whose white border changeBorder set.
	 */
	public class ButtonsMouseListener implements MouseListener {

		protected JButton butt;
		protected int index;

		public ButtonsMouseListener(JButton butt, int index) {
			this.butt=butt;
			this.index=index;
		}

		public void setIndex(int index) {
			this.index = index;
		}

		public void mouseMoved(MouseEvent e) {
		}

		public void mouseClicked(MouseEvent e) {
		}

		public void mouseEntered(MouseEvent e) {

			ImagesToolbalWindow.this.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));

			if (selectedButton != index) {
				butt.setBorder(new LineBorder(Color.GRAY, 1));
			}
		}

		public void mouseExited(MouseEvent e) {

			ImagesToolbalWindow.this.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));

			if (selectedButton != index) {
				butt.setBorder(new LineBorder(Color.BLACK, 1));
			}
		}

		public void mousePressed(MouseEvent e) {
		}

		public void mouseReleased(MouseEvent e) {
		}
	}

	/**
	 * Moves the window: the press point is stored, and on release the window shifts by the
	 * distance the pointer moved, with no update during the drag.
	 */
	public class PositionMouseListener implements MouseListener{

		/**
		 * Press point in the window's own coordinates.
		 */
		protected int startX,startY;

		public PositionMouseListener(){	

		}

		public void mouseMoved(MouseEvent e) {
			ImagesToolbalWindow.this.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		}

		public void mouseClicked(MouseEvent e) {
		}

		public void mouseEntered(MouseEvent e) {
			ImagesToolbalWindow.this.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		}

		public void mouseExited(MouseEvent e) {
			ImagesToolbalWindow.this.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
		}

		public void mousePressed(MouseEvent e) {
			ImagesToolbalWindow.this.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
			startX=e.getPoint().x;
			startY=e.getPoint().y;
		}

		/**
		 * Example: window at (100,200), press at (10,5), release at (40,25) give newX 140 and newY
		 * 225, so the new location is (130,220), a move of (30,20).
		 */
		public void mouseReleased(MouseEvent e) {
			Point digitalCPanel=ImagesToolbalWindow.this.getLocation();

			int newX=e.getX()+(int)(digitalCPanel.getX());
			int newY=e.getY()+(int)(digitalCPanel.getY());

			ImagesToolbalWindow.this.setLocation(newX-startX, newY-startY);
			ImagesToolbalWindow.this.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
		}
	}

	/**
	 * Applies one button's choice: num 0 means the uniform color, any other value an image; num
	 * must track the button's array slot, which RemoveLogoBackground keeps current through setNum.
	 */
	public class ChangeLogoBackground extends ActionTemplate {

		private static final long serialVersionUID = 1L;

		private ImageIcon image;
		protected JButton button;
		protected int num;

		public ChangeLogoBackground(String name, Application appl, ImageIcon image, JButton button, int num)
		{
			super(name, appl);
			this.image = image;
			this.button = button;
			this.num = num;
		}

		public void actionPerformed(ActionEvent e)
		{
			selectedButton = num;

			// The uniform color is saved and switched on here, while the image branch switches it
			// off through updateUserSetup.
			if (num == 0) {
				application.setBackgroundGif(null,uniformColor);
				application.getUserSetup().setUniformColor(uniformColor.getRGB());
				application.getUserSetup().setUniformBackgroundON(true);

			} else {

				application.setBackgroundGif(image,null);
				// User files are saved by path and may be deleted; defaults are saved by resource
				// name at num-1, because defWwallpapers has no swatch entry.
				if (button instanceof ImagesToolbalWindow.JButtonWallpaper) {

					application.getUserSetup().setBackgroundGifName(((JButtonWallpaper) button).getFileString());
					deleteWallpaperB.setEnabled(true);
				} else {
					application.getUserSetup().setBackgroundGifName(defWwallpapers[selectedButton-1]);
				}

				updateUserSetup();	
			}

			changeBorder(button);
		}

		public void setNum(int i) {
			num = i;
		}

	}

	/**
	 * Opens a modal color dialog; each change in the chooser at once repaints the swatch and
	 * applies the color as background, but the user setup records it only when OK is pressed.
	 */
	protected void showColorChooser() {
		final JColorChooser tcc = new JColorChooser();
		tcc.setBackground(bgColor);
		tcc.setFont(font);

		tcc.setPreviewPanel(null);

		tcc.getSelectionModel().addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent e) {

				Color newColor = tcc.getColor();

				BufferedImage image = new BufferedImage(19, 24, BufferedImage.TYPE_INT_RGB);
				int rgb = newColor.getRGB();
				for (int x = 0; x < image.getWidth(); x++) {
					for (int y = 0; y < image.getHeight(); y++) {
						image.setRGB(x, y, rgb);
					}
				}

				buttons[0].setIcon(new ImageIcon(image));

				uniformColor = new Color(rgb);
				application.setBackgroundGif(null,uniformColor);
				changeBorder(buttons[0]);

			}

		});

		tcc.setBorder(BorderFactory.createTitledBorder("Backgound"));

		// An empty JPanel as preview leaves no preview area in the dialog.
		tcc.setPreviewPanel(new JPanel());

		ActionListener okListner = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				tcc.setVisible(false);

				application.getUserSetup().setUniformColor(uniformColor.getRGB());
				application.getUserSetup().setUniformBackgroundON(true);
			}
		};

		ActionListener cancelListner = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				tcc.setVisible(false);
			}
		};

		// Removes the chooser panel at index 2, which needs at least three panels present.
		AbstractColorChooserPanel objs[] = tcc.getChooserPanels();
		tcc.removeChooserPanel(objs[2]);

		JDialog dialog = JColorChooser.createDialog(
				application.getExternalFrame(),
				"Background",
				true,
				tcc,
				okListner,
				cancelListner);
		dialog.setBackground(bgColor);
		dialog.setFont(font);
		// Blocks here until OK or Cancel, since the dialog is modal.
		dialog.show();

	}

	/**
	 * Resets every existing button to a black border and marks the given one white, the border
	 * ButtonsMouseListener leaves untouched on hover.
	 */
	public void changeBorder(JButton button) {

		for (int i = 0; i < buttons.length; i++) {
			if (buttons[i] != null)	buttons[i].setBorder(new LineBorder(Color.BLACK,1));
		}

		button.setBorder(new LineBorder(Color.WHITE,1));

	}

	/**
	 * Places everything in one column by grid row: top dots, open button, a stretching filler, the
	 * swatch panel, buttons[1] to buttons[numOfButtons-1], a second filler, delete, close and
	 * bottom dots. The two fillers get weighty 1.0 and share the spare height, so the button group
	 * sits between them.
	 */
	public void revalidateButtons(GridBagConstraints gbc6) {

		mainPanel.removeAll();
		gbc6.weighty=0.0;
		GraphicUtil.gblAdd(mainPanel, puntini1, gbc6, 0, 0, 1, 1);

		GraphicUtil.gblAdd(mainPanel, apri, gbc6, 0, 1, 1, 1);

		gbc6.weighty=1.0;

		GraphicUtil.gblAdd(mainPanel, dummyLabel1, gbc6, 0, 2, 1, 1);

		gbc6.weighty=0.0;
		GraphicUtil.gblAdd(mainPanel, panel, gbc6, 0, 3, 1, 1);

		int j;
		// Button j-3 goes in row j+1, so row 4 stays empty; with numOfButtons 6, buttons 1 to 5
		// take rows 5 to 9 and the loop leaves j at 9.
		for (j = 4; j < numOfButtons+3; j++) { 
			GraphicUtil.gblAdd(mainPanel, buttons[j-3], gbc6, 0, j+1, 1, 1);
		}

		// Jumps past the used rows, e.g. 9+6+1 gives row 16 for the filler and 17 to 19 for
		// delete, close and dots; empty GridBagLayout rows take no height, so only the order
		// counts.
		j=j+numOfButtons+1;

		gbc6.weighty = 1.0;

		GraphicUtil.gblAdd(mainPanel, dummyLabel2, gbc6, 0, j++, 1, 1);

		gbc6.weighty=0.0;
		GraphicUtil.gblAdd(mainPanel, deleteWallpaperB, gbc6,0,j++,1,1);

		GraphicUtil.gblAdd(mainPanel, closeButton, gbc6, 0, j++, 1, 1);
		GraphicUtil.gblAdd(mainPanel, puntini2, gbc6, 0, j, 1, 1);

		mainPanel.revalidate();
		mainPanel.repaint();
	}

	/**
	 * Adds a user wallpaper file in the next free slot, refused with a warning once numOfButtons
	 * reaches MAX_WALLPAPERS.
	 */
	public class OpenAndChangeLogoBackground extends ActionTemplate {

		/**
		 * Limits the file chooser to png, jpeg, jpg and gif names.
		 */
		private ReduxFileFilter gifFilter = new ReduxFileFilter();
		private GridBagConstraints gbc6;
		private static final long serialVersionUID = 1L;

		public OpenAndChangeLogoBackground(String name, Application appl, GridBagConstraints gbc6) {

			super(name, appl);
			gifFilter.addExtension("png");
			gifFilter.addExtension("jpeg");
			gifFilter.addExtension("jpg");
			gifFilter.addExtension("gif");
			this.gbc6 = gbc6;
		}

		public void actionPerformed(ActionEvent e) {

			if (numOfButtons < MAX_WALLPAPERS) {

				JFileChooser fileChooser = new JFileChooser();

				fileChooser.setDialogTitle(application.getResourceString("OPEN_LABEL"));	
				fileChooser.setDialogType(JFileChooser.OPEN_DIALOG);
				fileChooser.setFileFilter(gifFilter);				
				int option = fileChooser.showOpenDialog(ImagesToolbalWindow.this);

				if (option == JFileChooser.APPROVE_OPTION) {

					File file = fileChooser.getSelectedFile();

					if(file != null) {		
						URL url;
						try{url = file.toURL();
						}catch(MalformedURLException urlEx)	{
							url = null;
							urlEx.printStackTrace();
						}

						if (url != null) {

							// Records the file as the current background before it is known to
							// load.
							application.getUserSetup().setBackgroundGifName(url.getPath());	

							ImageIcon image = null;

							// ImageIcon waits for the file to load before returning, so the load
							// status below tells whether the image could be decoded.
							image = new ImageIcon(url);

							if (image != null) {
								if (image.getImageLoadStatus() == MediaTracker.COMPLETE) {

									application.setBackgroundGif(image,null);;

									JButtonWallpaper butt = null;
									try {
										butt = new JButtonWallpaper(file);
										butt.setBorder(new LineBorder(Color.BLACK,1));
										butt.setMargin(new Insets(0,0,0,0));
										butt.setBackground(Color.BLACK);
										// The new button's index is
										// numOfDefButtons+numOfPerButtons, read before the counter
										// grows.
										butt.addActionListener(new ChangeLogoBackground("", application,image,butt,numOfPerButtons+numOfDefButtons));
									} catch (MalformedURLException e2) {
										e2.printStackTrace();
									}

									buttons[numOfPerButtons + numOfDefButtons] = butt;

									buttons[numOfPerButtons+numOfDefButtons].addMouseListener(
											new ButtonsMouseListener(buttons[numOfPerButtons+numOfDefButtons], numOfPerButtons+numOfDefButtons));

									// Example: with 4 default slots and 1 user file the new button
									// goes to buttons[5] and key 1, then numOfPerButtons becomes 2
									// and numOfButtons 6.
									hashtable.put(numOfPerButtons, butt);

									// The pre-increment keeps both counters in step with the table
									// size and the filled array slots.
									numOfButtons= ++numOfPerButtons + numOfDefButtons;

									revalidateButtons(gbc6);

									changeBorder(butt);

									updateUserSetup();	

								}
							}
						}

						// selectedButton becomes numOfButtons-1, the last filled slot, which after
						// a successful add is the new button.
						deleteWallpaperB.setEnabled(true);
						selectedButton = numOfButtons-1;

					} else {
						if (LoggingService.getDefaultLogger().isLoggingDebug()) {
							LoggingService.getDefaultLogger().logDebug(this, "Open Gif " + "command cancelled by user.\n");
						}
					}

				}

			}else{
				detachOptionsMessageWindow(application.getResourceString("MAX_GIF_WARNING"),
						application.getResourceString("WARNING_LABEL"),"OK");
			}
		}

	}

	/**
	 * Deletes the selected user wallpaper; defaults and the swatch are refused with a warning.
	 */
	public class RemoveLogoBackground extends ActionTemplate {

		private GridBagConstraints gbc6;

		private static final long serialVersionUID = 1L;

		public RemoveLogoBackground(String name, Application appl, GridBagConstraints gbc6){
			super(name,appl);
			this.gbc6=gbc6;
		}

		public void actionPerformed(ActionEvent e) {

			if (buttons[selectedButton] instanceof JButtonWallpaper) {

				// The key of the selected button is its slot minus numOfDefButtons.
				hashtable.remove(selectedButton-numOfDefButtons);
				numOfButtons--;
				numOfPerButtons--;

				mainPanel.remove(buttons[selectedButton]);

				// Copies every other slot in order, closing the gap; the freed last slot stays
				// null.
				JButton[] buttonstmp = new JButton[MAX_WALLPAPERS];

				int h=0;
				for (int i = 0; i < buttons.length; i++) {
					if (i!=selectedButton)
						buttonstmp[h++]=buttons[i];
				}

				buttons = buttonstmp;
				// Example: 4 default slots, user keys 0 to 2 in slots 4 to 6, slot 5 selected: key
				// 1 is removed, the counter drops to 2, the array becomes slots 0 to 4, old 6,
				// null, and the loop below moves key 2 to key 1 and sets its action num and hover
				// index to 5.
				int numToDelete = selectedButton-numOfDefButtons ;
				// shift the following wallpapers down by one and update their indexes
				for (int i = numToDelete; i < numOfPerButtons; i++) {
					hashtable.put(i, hashtable.get(i+1));
					ActionListener aL = hashtable.get(i).getActionListeners()[0];
					((ChangeLogoBackground)aL).setNum(i+numOfDefButtons);

					MouseListener[] mouseListeners = buttons[i+numOfDefButtons].getMouseListeners();
					for (int j = 0; j < mouseListeners.length; j++) {
						if (mouseListeners[j] instanceof ButtonsMouseListener) {
							ButtonsMouseListener buttonListener = (ButtonsMouseListener)mouseListeners[j];
							buttonListener.setIndex(i+numOfDefButtons);
						}
					}  
				}

				// Drops the last key, now a duplicate of the entry moved down to the key before
				// it.
				hashtable.remove(numOfPerButtons);

				revalidateButtons(gbc6);		
				// Saves the shortened list, then fires the action of the button just before the
				// removed slot, which selects it and applies its background; that is the last
				// default when the first user file was removed.
				updateUserSetup();		

				((ChangeLogoBackground)buttons[numToDelete+numOfDefButtons-1].getActionListeners()[0]).actionPerformed(null);

				// selectedButton now points at that button, so delete is enabled here only if it
				// is a user wallpaper.
				if (buttons[selectedButton] instanceof JButtonWallpaper) deleteWallpaperB.setEnabled(true);
			} else {
				detachOptionsMessageWindow(application.getResourceString("DEFAULT_GIF_WARNING"),
						application.getResourceString("WARNING_LABEL"),"OK");
			}
		}
	}

	/**
	 * Saves each user file path followed by "|", e.g. two files give "a.png|b.png|", in the
	 * table's enumeration order; the StringTokenizer in loadExistingWallpapers skips the trailing
	 * empty token. Also switches the uniform color off.
	 */
	public void updateUserSetup() {
		Enumeration en = hashtable.elements();
		String toSave = "";
		while ( en.hasMoreElements() ) {
			toSave+= ((JButtonWallpaper) en.nextElement()).getFileString() + "|";
		}
		application.getUserSetup().setPersonalizedGifNames(toSave);
		application.getUserSetup().setUniformBackgroundON(false);	
	}

	/**
	 * Docks the window 2 pixels from the desktop's right edge, centered vertically but at least 5
	 * pixels from the top; a 1000 by 800 desktop and a 50 by 500 window give (948, 150).
	 */
	public Point getLocationPoint(){
		if(loadPosition){
			return new Point(-10, -10);
		}else{
			return new Point(application.getDesktopPane().getSize().width-getSize().width-2,
					Math.max((application.getDesktopPane().getSize().height/2) - getSize().height/2, 5));
		}
	}

	/**
	 * Button for a user file: shows a 38 by 30 thumbnail and keeps the File so the path can be
	 * saved and the full image reloaded.
	 */
	public class JButtonWallpaper extends JButton {

		String imageIconFile;
		File file;

		public JButtonWallpaper(File file) throws MalformedURLException {
			super(new ImageIcon(new ImageIcon(file.toURL()).getImage().getScaledInstance(BUTTONS_W, BUTTONS_H, BufferedImage.SCALE_SMOOTH)));
			this.file = file;
		}
		public String getFileString() {
			return this.file.toString();
		}
		/**
		 * Loads a new full-size icon from the file on each call.
		 */
		public ImageIcon getImageIcon() throws MalformedURLException {
			return new ImageIcon(file.toURL());
		}
		public ImageIcon getSmallImageIcon() throws MalformedURLException {
			return new ImageIcon(new ImageIcon(file.toURL()).getImage().getScaledInstance(BUTTONS_W, BUTTONS_H, BufferedImage.SCALE_SMOOTH));
		}

	}

	/**
	 * Shows a centered message window, built by reflection on the event dispatch thread; nothing
	 * is shown while the main frame is minimized.
	 */
	public void detachOptionsMessageWindow(String message, String title, String type) {

		if (application.getExternalFrame().getState() != Frame.ICONIFIED){

			// The listed constructor types must match the parameter array below in order and
			// count.
			DetachInternalWindowAction action = new DetachInternalWindowAction("IWBankMessage",
					application,
					OptionsMessageWindow.class,
					new Class[] { Application.class, String.class, String.class, JInternalFrame.class, boolean.class, String.class }
			);

			action.setConstructorParameters(new Object[] { application, message, title,ImagesToolbalWindow.this,true,type });
			action.setLocaleOnCenter(true);
			action.setAlwaysOnDispachThread(true);
			action.actionPerformed(null);
		}
	}
}
