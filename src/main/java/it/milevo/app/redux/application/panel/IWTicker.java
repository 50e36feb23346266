/*
 * Builds a panel with one scrolling row for each enabled ticker entry, with arrow buttons on
 * either side of each row that step that row's speed between 0 and 7. A single popup menu is
 * shared by every row. It offers settings windows and, when the owner is not a JFrame, also offers
 * export to an external frame, a caption-bar toggle and close. The constructor creates the popup
 * first, then the rows in init, then the grid in createMainPanel. reloadGraphics repeats the last
 * two steps after unsubscribing the old rows, and onClose unsubscribes them for good.
 */
package it.milevo.app.redux.application.panel;

import it.milevo.app.redux.application.Application;
import it.milevo.app.redux.application.ExternalFrameDropTarget;
import it.milevo.app.redux.application.ExtractWindow;
import it.milevo.app.redux.application.action.ActionTemplate;
import it.milevo.app.redux.application.action.CloseAction;
import it.milevo.app.redux.application.action.DetachSingleInternalWindowAction;
import it.milevo.app.redux.application.action.IWTickerAction;
import it.milevo.app.redux.application.bean.IWTickerInfo;
import it.milevo.app.redux.application.config.IWTickerContentWindow;
import it.milevo.app.redux.application.config.IWTickerOptionsWindow;
import it.milevo.app.redux.awt.GraphicUtil;
import it.milevo.app.redux.awt.MySeparator;
import it.milevo.app.redux.awt.TextButton;
import it.milevo.app.redux.awt.ui.ArrowButtonUI;
import it.milevo.app.redux.util.PopupListener;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyVetoException;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;

/**
 * It represents the panel in which all the IWTicker information are shown
 */
public class IWTicker extends ExtractPanel {

	/** the <code>Application</code> object to which IWTicker refers */
	protected Application application;
	
	/** the main panel */
	protected JPanel mainPanel;
	
	/** the panel list */
	protected JPanel[] panels;
	
	/** the buttons list on the left */
	protected TextButton[] buttonsLeft;
	
	/** the buttons list on the right */
	protected TextButton[] buttonsRight;
	
	/** the ticker rows list */
	protected IWTickerRow[] iWTickerRows;
	
	/** The IWTicker info list */
	protected IWTickerInfo[] allIwTickerInfos;
	
	/** the list of visible iwticker */
	protected IWTickerInfo[] iwTickerInfos;
	
	/** the buttons names */
	protected String[] buttonsActionName;
	
	/** the popup menu */
	protected JPopupMenu popup;
	
	/** the popup-listener */
	protected PopupListener popupListener;
	
	/** the frame */
	protected JFrame frame = null;
	
	/** the background color */
	protected Color bgColor;
	
	/** the background color of the 'settings' menu */
	protected Color confBgColor;
	
	/** the foreground color of the 'settings' menu */
	protected Color confFgColor;
	
	/** the standard font */
	protected Font df;
	
	/** the component owner */
	protected Component owner;
	
	/** indicates if the iwticker is a caption */
	protected boolean iscaption;
	
	/** the contents action */
	protected DetachSingleInternalWindowAction contentAction;
	
	/** the options action */
	protected DetachSingleInternalWindowAction optionsAction;
	
	/**
	 * Constructor
	 *
	 * @param appl the <code>Application</code> object to which the iwticker refers
	 * @param window the owner component
	 * @param iscaption <code>true</code> if the IWTicker is a caption
	 */
	public IWTicker(Application appl, Component window, boolean iscaption) {
		application = appl;
		bgColor = application.getBackgroundColor();
		confBgColor = application.getConfBackgroundColor();
		confFgColor = application.getConfForegroundColor();
		application.getDefaultFont();
		owner = window;
		this.iscaption = iscaption;
		// create the popup menu
		createPopupMenu();		
		// init must run after createPopupMenu, because every row it builds gets popupListener and
		// popup attached.
		init();
		// createMainPanel reads iWTickerRows and iwTickerInfos, so it depends on init having
		// filled them.
		mainPanel = createMainPanel();
		setLayout(new BorderLayout(0,0));
		add("Center",mainPanel);
	}
	
	/**
	 * @see javax.swing.JComponent#getInsets()
	 */
	public Insets getInsets() { return new Insets(0,0,0,0); }
	
	/**
	 * Initialization
	 */
	public void init() {
		// Two passes over the same array: the first counts enabled entries so both arrays can be
		// sized exactly, and the second fills them in original order. For example, entries
		// [enabled, disabled, enabled] give count 2, with slots 0 and 1 taken from entries 0 and
		// 2.
		allIwTickerInfos = application.getIWTickerInfo();
		int count = 0;
		for (int i = 0; i < allIwTickerInfos.length; i++) {
			if (allIwTickerInfos[i].isEnable()) {
				count++;
			}
		}
		iWTickerRows = new IWTickerRow[count];
		iwTickerInfos = new IWTickerInfo[count];
		int j = 0;
		for (int i = 0; i < allIwTickerInfos.length; i++) {
			if (allIwTickerInfos[i].isEnable()) {
				iwTickerInfos[j] = allIwTickerInfos[i];
				iWTickerRows[j] = new IWTickerRow(application, iwTickerInfos[j]);
				// Every row shares the one listener and popup built in createPopupMenu, so
				// right-clicking any row opens the same menu.
				iWTickerRows[j].addMouseListener(popupListener);
				iWTickerRows[j].add(popup);
				j++;
			}
		}
	}
	
	/**
	 * Creates the main panel
	 *
	 * @return the main panel
	 */
	public JPanel createMainPanel() {
		mainPanel = GraphicUtil.createPanelWithInsets();
		mainPanel.setBackground(bgColor);
		SpeedButtonListener speedButtonListener = new SpeedButtonListener();
		ArrowButtonUI uiUp = new ArrowButtonUI(3, 1, confBgColor);
		ArrowButtonUI uiDown = new ArrowButtonUI(2, 1, confBgColor);
		// One grid row per visible entry in a single column. With no enabled entries this is
		// GridLayout(0, 1), which AWT accepts, and the panel stays empty.
		mainPanel.setLayout(new GridLayout(iwTickerInfos.length, 1));
		panels = new JPanel[iWTickerRows.length];
		buttonsLeft = new TextButton[iWTickerRows.length];
		buttonsRight = new TextButton[iWTickerRows.length];
		for(int i = 0; i < iWTickerRows.length; i++) {
			panels[i] = new JPanel();
			// The right-hand button uses the up arrow UI but sends DECREASE, and the left-hand one
			// uses the down arrow but sends INCREASE; SpeedButtonListener acts on the command
			// only.
			buttonsRight[i] = new TextButton("", uiUp);
			// The row index is stored as the button name so SpeedButtonListener can parse it back
			// and find the matching row.
			buttonsRight[i].setName("" + i);
			buttonsRight[i].setActionCommand("DECREASE");
			buttonsRight[i].addMouseListener(speedButtonListener);
			buttonsLeft[i] = new TextButton("", uiDown);
			buttonsLeft[i].setName("" + i);
			buttonsLeft[i].addMouseListener(speedButtonListener);
			buttonsLeft[i].setActionCommand("INCREASE");
			// This panel replaces the one created at the top of the loop; it holds the left
			// button, the row and the right button side by side.
			panels[i] = GraphicUtil.createPanelWithInsets(new Insets(0,0,0,0));
			panels[i].setLayout(new BorderLayout());
			panels[i].setBackground(bgColor);
			panels[i].add(buttonsLeft[i], "West");
			panels[i].add(iWTickerRows[i], "Center");
			panels[i].add(buttonsRight[i], "East");
			mainPanel.add(panels[i]);
		}
		mainPanel.setBorder(BorderFactory.createEmptyBorder());
		return mainPanel;
	}
	
	/**
	 * Creates the popup menu
	 */
	protected void createPopupMenu() {
		// The popup and its listener are built once per IWTicker and shared by all rows, including
		// rows rebuilt by reloadGraphics.
		popup = new JPopupMenu();
		popupListener = new PopupListener(popup);
		String settingStr = application.getResourceString("SETTINGS_LABEL");
		// Settings menu
		JMenu settingsMenu = new JMenu(settingStr + "...");
		settingsMenu.setBackground(confBgColor);
		settingsMenu.setForeground(confFgColor);
		settingsMenu.setFont(df);
		optionsAction = new DetachSingleInternalWindowAction(application.getResourceString("FONT_AND_COLOR_LABEL"), application, IWTickerOptionsWindow.class, null);
		optionsAction.setConstructorParameters(new Object[] { application });
		JMenuItem configuraItem = new JMenuItem(optionsAction);
		configuraItem.setBackground(confBgColor);
		configuraItem.setForeground(confFgColor);
		configuraItem.setFont(df);
		settingsMenu.add(configuraItem);
		contentAction = new DetachSingleInternalWindowAction(application.getResourceString("CONTENTS_LABEL"), application, IWTickerContentWindow.class, null);
		contentAction.setConstructorParameters(new Object[] { application });
		JMenuItem configura2Item = new JMenuItem(contentAction);
		configura2Item.setBackground(confBgColor);
		configura2Item.setForeground(confFgColor);
		configura2Item.setFont(df);
		settingsMenu.add(configura2Item);
		popup.add(settingsMenu);
		// The export, caption-bar and close entries are added only for a non-JFrame owner; the
		// cast to ExtractWindow further down requires that such an owner be an ExtractWindow.
		if (!(owner instanceof JFrame)) {
			popup.add(new MySeparator(confBgColor));
			ChildAction ca = new ChildAction(application.getResourceString("EXPORT_LABEL"));
			JMenuItem estraiItem = new JMenuItem(ca);
			estraiItem.setBackground(confBgColor);
			estraiItem.setForeground(confFgColor);
			estraiItem.setFont(df);
			popup.add(estraiItem);
			String addRemove;
			// The label reflects the action the toggle will perform: remove when the ticker
			// already is a caption, add otherwise.
			if(iscaption) {
				addRemove = application.getResourceString("REMOVE_LABEL");
			} else {
				addRemove = application.getResourceString("ADD_LABEL");				
			}
			AbstractAction captionbarAction = new CaptionbarAction(addRemove + " Captionbar");
			JMenuItem mostraCaptionbarItem = new JMenuItem(captionbarAction);
			mostraCaptionbarItem.setBackground(confBgColor);
			mostraCaptionbarItem.setForeground(confFgColor);
			mostraCaptionbarItem.setFont(df);
			popup.add(mostraCaptionbarItem);
			popup.add(new MySeparator(confBgColor));
			CloseAction closeAction = new CloseAction(application.getResourceString("CLOSE_LABEL"), application, (ExtractWindow)owner);
			JMenuItem exitItem = new JMenuItem(closeAction);
			exitItem.setBackground(confBgColor);
			exitItem.setForeground(confFgColor);
			exitItem.setFont(df);
			popup.add(exitItem);
		}		
	}
	
	/**
	 * Changes the speed of a ticker row when its arrow buttons are pressed
	 */
	protected class SpeedButtonListener extends MouseAdapter {
		public void mousePressed(MouseEvent e) {
			// The source button's name carries the row index set in createMainPanel, and its
			// action command picks the direction.
			TextButton source = (TextButton)e.getSource();
			String buttonIndexStr = source.getName();
			String actionName = source.getActionCommand();
			int index = Integer.parseInt(buttonIndexStr);
			// Each press moves the speed one step and clamps it to the range 0 to 7. For example,
			// INCREASE at speed 7 leaves it at 7, and DECREASE at 0 leaves it at 0.
			if(actionName.equals("INCREASE")) {
				if(iWTickerRows[index].speed < 7) {
					iWTickerRows[index].speed++;
				}
			}
			else {
				if(iWTickerRows[index].speed > 0) {
					iWTickerRows[index].speed--;
				}
			}
		}
	}
	
	/**
	 * @see it.milevo.app.redux.application.panel.ExtractPanel#getDimension()
	 */
	public Dimension getDimension() {
		Dimension d = getPreferredDimension();
		// Adds 3 pixels of height without a caption bar and 20 with one. For example, two rows of
		// height 15 give 30, so the result is 33 or 50.
		if(!iscaption) {
			return new Dimension(d.width, d.height + 3);
		}
		else {
			return new Dimension(d.width, d.height + 20);
		}
	}
	
	/**
	 * Returns the preferred dimension
	 *
	 * @return the preferred dimension
	 */
	public Dimension getPreferredDimension() {
		// Height is the sum of the rows' own heights; width comes from the application's scroller
		// size, not from the rows.
		int y = 0;
		for(int i = 0; i < iWTickerRows.length; i++) {
			y += iWTickerRows[i].getDimension().height;
		}
		Dimension d = new Dimension(application.getScrollerSize().width, y);
		return d;
	}
	
	/**
	 * @see it.milevo.app.redux.application.panel.ExtractPanel#onClose()
	 */
	public void onClose() {
		// Each row is unsubscribed so its data feed stops once the panel is closed.
		for(int i = 0; i < iWTickerRows.length; i++) {
			iWTickerRows[i].unsubscribe();
		}
	}
	
	/**
	 * @see it.milevo.app.redux.application.panel.ExtractPanel#getTitle()
	 */
	public String getTitle() { return application.getResourceString("IWTICKER_LABEL"); }

	/**
	 * @see it.milevo.app.redux.application.panel.ExtractPanel#getParameters()
	 */
	public String getParameters() { return "" + iscaption; }

	/**
	 * @see it.milevo.app.redux.application.panel.ExtractPanel#getHelpName()
	 */
	public String getHelpName() { return null; }

	/**
	 * @see it.milevo.app.redux.application.panel.ExtractPanel#addItem(java.lang.String)
	 */
	public void addItem(String instrumentId) {}
	
	/**
	 * @see it.milevo.app.redux.application.panel.ExtractPanel#reloadGraphics()
	 */	
	public boolean reloadGraphics() {
		// The old rows are unsubscribed before init replaces the array; after that no reference to
		// them remains to do so.
		for (int i = 0; i < iWTickerRows.length; i++) {
			iWTickerRows[i].unsubscribe();
		}
		remove(mainPanel);
		init();
		// createMainPanel assigns the mainPanel field itself, so its return value is not needed
		// here.
		createMainPanel();
		setLayout(new BorderLayout(0, 0));
		add("Center", mainPanel);
		// The preferred size is recomputed because the number of enabled rows may have changed.
		setPreferredSize(getPreferredDimension());
		return true;
	}
	
	/**
	 * @see it.milevo.app.redux.application.panel.ExtractPanel#reloadLayout()
	 */		
	public void reloadLayout() {
		// Only background colours are refreshed; rows and arrow buttons keep their current look.
		bgColor = application.getBackgroundColor();
		mainPanel.setBackground(bgColor);
		for(int i = 0; i < panels.length; i++) {
			panels[i].setBackground(bgColor);
		}
	}
	
	/**
	 * @see it.milevo.app.redux.application.panel.ExtractPanel#setHighlighterEnabled(boolean, boolean)
	 */
	public void setHighlighterEnabled(boolean flag, boolean mono) {}
	
	/**
	 * It represents the action used to open up the IWTicker inside an external frame
	 */
	public class ChildAction extends ActionTemplate {
		/**
		 * Constructor
		 *
		 * @param name the name
		 */
		public ChildAction(String name) { super(name, IWTicker.this.application); }
		
		/**
		 * @see it.milevo.app.redux.application.action.ActionTemplate#actionPerformed(java.awt.event.ActionEvent)
		 */
		public void actionPerformed(ActionEvent event) {
			// chiudo eventuali finestre già estratte
			Vector windows = application.getWindowsManager().getWindowByClass(ExtractWindow.class.getName());
			// Each ExtractWindow whose nid is -4 is closed; a veto is printed and the loop goes on
			// to the next window.
			for(int i = 0; i < windows.size(); i++) {
				int nid = ((ExtractWindow)windows.elementAt(i)).getNid();
				if(nid == -4) {
					try {
						((ExtractWindow)windows.elementAt(i)).setClosed(true);
					}
					catch (PropertyVetoException ex) {
						ex.printStackTrace();
					}
				}
			}
			// The frame field is set here and never cleared, so only the first invocation opens an
			// external frame; later ones only do the closing above.
			if(frame == null) {
				// The external frame receives the array of visible entries wrapped in a
				// one-element Object array.
				frame = new ExternalFrameDropTarget(application, new Object[]{ iwTickerInfos }, ExternalFrameDropTarget.IWTICKER_NID);
				application.getWindowsManager().addChildren(frame);
				frame.pack();
				frame.setVisible(true);
			}
		}
	}
	
	/**
	 * It represents the action used to reopen the IWTicker with or without the caption bar
	 */
	public class CaptionbarAction extends AbstractAction {
		/**
		 * Constructor
		 *
		 * @param name the name
		 */
		public CaptionbarAction(String name) { super(name); }
		
		/**
		 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
		 */
		public void actionPerformed(ActionEvent e) {
			// The ticker is reopened rather than changed in place: the owner's location is kept,
			// the owner is closed, and a new IWTicker with the opposite caption flag is opened at
			// the same point.
			if(owner instanceof ExtractWindow) {
				ExtractWindow ownerWindow = (ExtractWindow)owner;
				Point p = ownerWindow.getLocation();
				application.getWindowsManager().close(ownerWindow);
				IWTickerAction iwtickerAction = new IWTickerAction("iwticker", application, !iscaption, p);
				iwtickerAction.actionPerformed(e);
			}
		}
	}
}
