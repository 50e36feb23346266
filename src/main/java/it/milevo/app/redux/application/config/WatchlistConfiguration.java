/*
 * Provides the watchlist settings panel: a hidden list and a visible list of watchlist names side
 * by side, and below them the instruments of whichever watchlist was last clicked. Edits are
 * staged inside the panel. Item orders go into tempWatchlist through saveSortedRows, deletions go
 * into removedWatchlists, and list membership lives in the two list models. changeConfiguration
 * then writes all of them into the shared WatchlistsCompositions and reloads every open
 * WatchlistWindow. Renaming differs and writes to the store at once. The inner RowsList keeps
 * display strings in its model and instrument IDs in a parallel internalItem vector, and the item
 * methods keep the two in step.
 */
package it.milevo.app.redux.application.config;

import it.milevo.app.redux.application.Application;
import it.milevo.app.redux.application.SearchTabsWindow;
import it.milevo.app.redux.application.WatchlistWindow;
import it.milevo.app.redux.application.action.DetachInternalWindowAction;
import it.milevo.app.redux.application.bean.TableGraphics;
import it.milevo.app.redux.application.bean.WatchlistsCompositions;
import it.milevo.app.redux.application.dialog.RenameWatchlistDialog;
import it.milevo.app.redux.awt.GraphicUtil;
import it.milevo.app.redux.awt.RoundTextField;
import it.milevo.app.redux.awt.ui.GradientScrollBarUI;
import it.milevo.app.redux.data.DataI;
import it.milevo.app.redux.data.TableDataI;
import it.milevo.app.redux.table.tableformat.ClientTableFormat;
import it.milevo.util.logging.LoggingService;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FileDialog;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.plaf.ScrollBarUI;

/**
 * The ListSelectionListener contract is met by an empty valueChanged; reactions to selection come
 * from the mouse listeners added in the constructor.
 */
public class WatchlistConfiguration extends GraphicUtil.JPanelWithInsets implements ListSelectionListener
{
	/**
	 * Shared watchlist store taken from the application; it is read when lists are shown and
	 * written by changeConfiguration and by the two rename methods.
	 */
	protected WatchlistsCompositions			wlc;
	protected ConfigurationWindow				configuration;
	protected RoundTextField					newWlNameField;
	protected JButton							btnAddWL, btnRemoveWL, btnImportWL, btnSaveWL, btnRenameWL;
	protected RoundTextField					newItemNameField;
	protected JButton							btnAddItem, btnRemoveItem;
	/**
	 * The left list holds hidden watchlist names and the right list the visible ones; this class
	 * keeps each list's model and its internalItem vector in the same order with the same names.
	 */
	protected DNDColumnsList					sourceList, targetList;
	protected DefaultListModel					targetModel, sourceModel;
	/**
	 * Shows the instruments of one watchlist: itemModel holds "symbol - name" strings for display,
	 * and itemList.internalItem holds the instrument IDs at the same indices.
	 */
	protected RowsList							itemList;
	protected DefaultListModel					itemModel;
	/**
	 * Names deleted in this panel but not yet removed from the store; changeConfiguration consumes
	 * it and empties it.
	 */
	protected Vector							removedWatchlists;
	/**
	 * Pending compositions keyed by watchlist name, each a String[] of instrument IDs. An entry
	 * overrides the store's composition when a list is shown, renamed or applied. It is filled by
	 * saveSortedRows and by import.
	 */
	protected Hashtable							tempWatchlist;
	protected JLabel							lblWatchlistName;
	protected JPanel							centralButtonPanel;
	protected Color								bg;
	protected Font								df;
	/**
	 * Last WatchlistEditor opened by a double click; it is closed before another one opens and
	 * when the panel closes.
	 */
	protected WatchlistEditor					editor;
	protected DetachInternalWindowAction		showWlEditorAction;
	/**
	 * Created on the first import or export and then reused by both.
	 */
	protected FileDialog						fileDialog;
	protected ColumnsChooser					columnsChooser;
	protected FontsColorsChooser				fontsColorsChooser;

	/**
	 * Reads colours, font and the store from the application before building the sub-panels,
	 * because every create method uses bg, df and wlc. The mouse listeners are attached after
	 * createCentralPanel, since that call is what creates targetList and sourceList.
	 */
	public WatchlistConfiguration(ConfigurationWindow configurationWindow, FontsColorsChooser fcc, ColumnsChooser cc)
	{
		configuration = configurationWindow;
		bg = configuration.getApplication().getConfBackgroundColor();
		df = configuration.getApplication().getDefaultFont();
		wlc = configuration.getApplication().getWatchlistsCompositions();
		tempWatchlist = new Hashtable();
		removedWatchlists = new Vector();
		fontsColorsChooser = fcc;
		columnsChooser = cc;
		setInsets(new Insets(0, 3, 0, 3));
		setBackground(bg);
		JPanel pannone = GraphicUtil.createPanelWithInsets(new Insets(0, 0, 0, 0));
		pannone.setBackground(bg);
		pannone.setLayout(new BorderLayout(0, 0));
		pannone.add("Center", createCentralPanel());
		pannone.add("South", createSouthPanel());
		setLayout(new BorderLayout(0, 0));
		add("Center", pannone);
		add("South", createButtonPanel());
		// The parameter types listed here must match the three values passed through
		// setConstructorParameters before each perform: the application, a watchlist name and this
		// panel.
		showWlEditorAction = new DetachInternalWindowAction("WatchlistEditor", configuration.getApplication(), WatchlistEditor.class, new Class[] {Application.class, String.class, WatchlistConfiguration.class});
		targetList.addMouseListener(new MouseAdapter()
		{
			public void mouseClicked(MouseEvent e)
			{
				// Any click on the visible list clears the hidden list's selection. The remove and
				// rename buttons try the visible list first, so they then act on the list clicked
				// last.
				sourceList.clearSelection();
				if (e.getClickCount() == 2)
				{
					// Only one editor is kept: an open or iconified one is closed before a new one
					// is created for the double-clicked name.
					if (editor != null && (editor.isVisible() || editor.isIcon())) editor.close();
					showWlEditorAction.setConstructorParameters(new Object[] {configuration.getApplication(), (String) targetList.getSelectedValue(), WatchlistConfiguration.this});
					Point p = getLocation();
					// Places the editor just right of this panel, level with its top edge; for a
					// panel at (20, 40) that is 500 wide, the point is (520, 40).
					showWlEditorAction.setPoint(new Point(p.x + getSize().width, p.y));
					editor = (WatchlistEditor) showWlEditorAction.perform();
				}
				else
				{
					// A single click loads the clicked watchlist's instruments; when the click
					// left nothing selected, getSelectedValue is null and nothing is loaded.
					String wlName = (String) targetList.getSelectedValue();
					if (wlName != null) showItems(wlName);
				}
			}
		});
		sourceList.addMouseListener(new MouseAdapter()
		{
			public void mouseClicked(MouseEvent e)
			{
				if (e.getClickCount() == 2)
				{
					// Same editor handling as on the visible list, here for a hidden watchlist.
					if (editor != null && (editor.isVisible() || editor.isIcon())) editor.close();
					showWlEditorAction.setConstructorParameters(new Object[] {configuration.getApplication(), (String) sourceList.getSelectedValue(), WatchlistConfiguration.this});
					Point p = getLocation();
					showWlEditorAction.setPoint(new Point(p.x + getSize().width, p.y));
					editor = (WatchlistEditor) showWlEditorAction.perform();
				}
				else
				{
					// Clears the visible list's selection so that removal and rename fall through
					// to this list.
					targetList.clearSelection();
					String wlName = (String) sourceList.getSelectedValue();
					if (wlName != null) showItems(wlName);
				}
			}

			public void mouseEntered(MouseEvent e)
			{
			}

			public void mouseExited(MouseEvent e)
			{
			}
		});
	}

	/**
	 * Builds both name lists, the side buttons and the new-name row. Visible names go on the right
	 * in the store's visible order. Every other non-null name from getWatchlistsNames goes on the
	 * left, skipping names already on the right.
	 */
	protected JPanel createCentralPanel()
	{
		String names[] = wlc.getWatchlistsNames();
		String visibleWl[] = wlc.getVisibleWatchlistName();
		targetList = new DNDColumnsList(1, names.length);
		targetList.setFont(df);
		targetModel = new DefaultListModel();
		Vector itemsVector = new Vector();
		for (int i = 0; i < visibleWl.length; i++)
		{
			targetModel.addElement(visibleWl[i]);
			targetList.internalItem.addElement(visibleWl[i]);
		}
		JPanel targetPanel = getWLListPanel(targetList, configuration.getApplication().getResourceString("VISIBLE_WATCHLIST_LABEL"), targetModel);
		targetPanel.setBackground(bg);
		sourceList = new DNDColumnsList(0, names.length - 1);
		sourceList.setFont(df);
		sourceModel = new DefaultListModel();
		itemsVector = new Vector();
		for (int i = 0; i < names.length; i++)
		{
			String itemName = names[i];
			// contains is checked against the already filled targetModel, which is why the visible
			// list is built first.
			if (itemName != null && (!targetModel.contains(itemName)))
			{
				sourceModel.addElement(itemName);
				sourceList.internalItem.addElement(itemName);
			}
		}
		JPanel sourcePanel = getWLListPanel(sourceList, configuration.getApplication().getResourceString("HIDDEN_WATCHLIST_LABEL"), sourceModel);
		sourcePanel.setBackground(bg);
		centralButtonPanel = createCentralButtonPanel();
		sourcePanel.add("East", centralButtonPanel);
		JPanel listWLPanel = new JPanel();
		listWLPanel.setBackground(bg);
		listWLPanel.setLayout(new BoxLayout(listWLPanel, 0));
		listWLPanel.add(sourcePanel);
		listWLPanel.add(targetPanel);
		btnRemoveWL = new JButton(configuration.getApplication().getImage("deleteOrder"));
		btnRemoveWL.setMargin(new Insets(0, 0, 0, 0));
		btnRemoveWL.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
		btnRemoveWL.setBackground(bg);
		btnRemoveWL.setToolTipText(configuration.getApplication().getResourceString("ROMOVE_WATCHLIST_LABEL"));
		btnRemoveWL.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				// Removal from the hidden list is tried only when the visible-list attempt returns
				// false, meaning no visible entry was selected or just one visible watchlist
				// exists.
				if (!removeWatchlistFromTagetList()) removeWatchlistFromSourceList();
			}
		});
		btnRenameWL = new JButton(configuration.getApplication().getImage("editRow"));
		btnRenameWL.setMargin(new Insets(0, 0, 0, 0));
		btnRenameWL.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
		btnRenameWL.setBackground(bg);
		btnRenameWL.setToolTipText(configuration.getApplication().getResourceString("RENAME_WL_LABEL"));
		btnRenameWL.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				// Same fallback as removal. changeConfiguration runs afterwards in every case, so
				// pressing rename also applies every other pending edit at once.
				if (!renameTagetListWatchlist()) renameSourceListWatchlist();
				changeConfiguration();
			}
		});
		btnImportWL = new JButton(configuration.getApplication().getImage("apri"));
		btnImportWL.setMargin(new Insets(0, 0, 0, 0));
		btnImportWL.setBorder(BorderFactory.createEmptyBorder());
		btnImportWL.setBackground(bg);
		btnImportWL.setToolTipText(configuration.getApplication().getResourceString("ADD_WATCHLIST_LABEL"));
		btnImportWL.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				actionImportWatchlist();
			}
		});
		btnSaveWL = new JButton(configuration.getApplication().getImage("disco"));
		btnSaveWL.setMargin(new Insets(0, 0, 0, 0));
		btnSaveWL.setBorder(BorderFactory.createEmptyBorder());
		btnSaveWL.setBackground(bg);
		btnSaveWL.setToolTipText(configuration.getApplication().getResourceString("SAVE_WATCHLIST_LABEL"));
		btnSaveWL.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				actionExportWatchlist();
			}
		});
		JButton btnUpTarget = new JButton(configuration.getApplication().getImage("moveup"));
		btnUpTarget.setMargin(new Insets(0, 0, 0, 0));
		btnUpTarget.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
		btnUpTarget.setBackground(bg);
		btnUpTarget.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				targetItemUp();
			}
		});
		JButton btnDownTarget = new JButton(configuration.getApplication().getImage("movedown"));
		btnDownTarget.setMargin(new Insets(0, 0, 0, 0));
		btnDownTarget.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
		btnDownTarget.setBackground(bg);
		btnDownTarget.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				targetItemDown();
			}
		});
		JPanel buttonPanel1 = GraphicUtil.createPanelWithInsets(new Insets(df.getSize() + 4, 0, 0, 0));
		GridBagLayout gbl = new GridBagLayout();
		GridBagConstraints gbc = new GridBagConstraints();
		buttonPanel1.setLayout(gbl);
		buttonPanel1.setBackground(bg);
		gbc.insets = new Insets(0, 2, 0, 2);
		gbc.fill = GridBagConstraints.NONE;
		gbc.anchor = GridBagConstraints.NORTH;
		gbc.weightx = 0.0;
		gbc.weighty = 0.0;
		GraphicUtil.gblAdd(buttonPanel1, btnRemoveWL, gbc, 0, 0, 1, 1);
		gbc.insets = new Insets(5, 2, 0, 2);
		GraphicUtil.gblAdd(buttonPanel1, btnRenameWL, gbc, 0, 1, 1, 1);
		GraphicUtil.gblAdd(buttonPanel1, btnImportWL, gbc, 0, 2, 1, 1);
		GraphicUtil.gblAdd(buttonPanel1, btnSaveWL, gbc, 0, 3, 1, 1);
		gbc.insets = new Insets(7, 2, 0, 2);
		GraphicUtil.gblAdd(buttonPanel1, btnUpTarget, gbc, 0, 4, 1, 1);
		gbc.insets = new Insets(1, 2, 0, 2);
		GraphicUtil.gblAdd(buttonPanel1, btnDownTarget, gbc, 0, 5, 1, 1);
		gbc.weighty = 1.0;
		// The empty label with weighty 1 takes the spare height, keeping the buttons packed at the
		// top of the column.
		GraphicUtil.gblAdd(buttonPanel1, new JLabel(), gbc, 0, 6, 1, 1);
		newWlNameField = new RoundTextField(14, bg);
		newWlNameField.setFont(df);
		newWlNameField.setPreferredSize(new Dimension(newWlNameField.getPreferredSize().width, 17));
		btnAddWL = GraphicUtil.createGradientTextButton(df, configuration.getApplication().getResourceString("ADD_LABEL"), bg);
		// The button width grows with the application font size, e.g. 73 + 12 = 85 pixels for size
		// 12.
		btnAddWL.setPreferredSize(new Dimension(73 + configuration.getApplication().getFontSize().intValue(), 18));
		btnAddWL.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				addWatchlistToList();
			}
		});
		// Splits the width left beside the central arrow buttons between the two lists and gives
		// the hidden list 10 pixels more. With 400 preferred width and 40 for the arrows,
		// dim.width is 360 and half minus 2 is 178, so the left list gets 188 and the right one
		// 168.
		Dimension dim = new Dimension(listWLPanel.getPreferredSize().width - centralButtonPanel.getPreferredSize().width, listWLPanel.getPreferredSize().height);
		Dimension dim2 = new Dimension(dim.width / 2 - 2, sourcePanel.getPreferredSize().height);
		sourcePanel.setPreferredSize(new Dimension(dim2.width + 10, dim2.height));
		targetPanel.setPreferredSize(new Dimension(dim2.width - 10, dim2.height));
		JPanel addWLPanel = GraphicUtil.createPanelWithInsets(new Insets(0, 0, 0, 0));
		gbl = new GridBagLayout();
		gbc = new GridBagConstraints();
		addWLPanel.setLayout(gbl);
		addWLPanel.setBackground(bg);
		gbc.insets = new Insets(0, 0, 2, 2);
		gbc.anchor = GridBagConstraints.EAST;
		gbc.weightx = 1.0;
		JLabel empty = new JLabel("");
		// The weighted empty label on the left pushes the name field and the Add button to the
		// right edge.
		GraphicUtil.gblAdd(addWLPanel, empty, gbc, 0, 0, 1, 1);
		gbc.anchor = GridBagConstraints.WEST;
		gbc.weightx = 0.0;
		GraphicUtil.gblAdd(addWLPanel, newWlNameField, gbc, 1, 0, 1, 1);
		gbc.insets = new Insets(0, 0, 2, 0);
		GraphicUtil.gblAdd(addWLPanel, btnAddWL, gbc, 2, 0, 1, 1);
		JPanel p = GraphicUtil.createPanelWithInsets(new Insets(0, 0, 0, 0));
		p.setBackground(bg);
		p.setLayout(new BorderLayout(0, 3));
		p.add("Center", listWLPanel);
		p.add("South", addWLPanel);
		JPanel centerPanel = GraphicUtil.createPanelWithInsets(new Insets(0, 0, 0, 0));
		centerPanel.setBackground(bg);
		centerPanel.setLayout(new BorderLayout(0, 0));
		centerPanel.add("Center", p);
		centerPanel.add("East", buttonPanel1);
		return centerPanel;
	}

	/**
	 * Builds the instrument list for the clicked watchlist. Remove and move buttons sit on the
	 * right, and an add-by-symbol row plus a search button sit below. The watchlist name label is
	 * installed as the scroll pane's column header, so it stays in place while the rows scroll.
	 */
	public JPanel createSouthPanel()
	{
		itemList = new RowsList();
		itemList.setFont(df);
		itemModel = new DefaultListModel();
		JPanel listItemPanel = new JPanel();
		listItemPanel.setBackground(bg);
		JScrollPane scrollPane = new JScrollPane(itemList);
		scrollPane.getHorizontalScrollBar().setUI((ScrollBarUI) GradientScrollBarUI.createUI(scrollPane.getHorizontalScrollBar(), bg));
		scrollPane.getVerticalScrollBar().setUI((ScrollBarUI) GradientScrollBarUI.createUI(scrollPane.getVerticalScrollBar(), bg));
		scrollPane.setBorder(BorderFactory.createEtchedBorder(1));
		scrollPane.setBackground(bg);
		scrollPane.setPreferredSize(new Dimension(scrollPane.getPreferredSize().width, 100));
		itemList.setModel(itemModel);
		btnRemoveItem = new JButton(configuration.getApplication().getImage("deleteOrder"));
		btnRemoveItem.setMargin(new Insets(0, 0, 0, 0));
		btnRemoveItem.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
		btnRemoveItem.setBackground(bg);
		btnRemoveItem.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				removeItemFromList();
			}
		});
		JButton btnUpItem = new JButton(configuration.getApplication().getImage("moveup"));
		btnUpItem.setMargin(new Insets(0, 0, 0, 0));
		btnUpItem.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
		btnUpItem.setBackground(bg);
		btnUpItem.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				itemUp();
			}
		});
		JButton btnDownItem = new JButton(configuration.getApplication().getImage("movedown"));
		btnDownItem.setMargin(new Insets(0, 0, 0, 0));
		btnDownItem.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
		btnDownItem.setBackground(bg);
		btnDownItem.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				itemDown();
			}
		});
		JPanel buttonPanel1 = GraphicUtil.createPanelWithInsets(new Insets(0, 0, 0, 0));
		GridBagLayout gbl = new GridBagLayout();
		GridBagConstraints gbc = new GridBagConstraints();
		buttonPanel1.setLayout(gbl);
		buttonPanel1.setBackground(bg);
		gbc.insets = new Insets(0, 2, 0, 2);
		gbc.fill = GridBagConstraints.NONE;
		gbc.anchor = GridBagConstraints.NORTH;
		gbc.weightx = 0.0;
		gbc.weighty = 0.0;
		GraphicUtil.gblAdd(buttonPanel1, btnRemoveItem, gbc, 0, 0, 1, 1);
		gbc.insets = new Insets(20, 2, 0, 2);
		GraphicUtil.gblAdd(buttonPanel1, btnUpItem, gbc, 0, 1, 1, 1);
		gbc.insets = new Insets(1, 2, 0, 2);
		GraphicUtil.gblAdd(buttonPanel1, btnDownItem, gbc, 0, 2, 1, 1);
		gbc.weighty = 1.0;
		GraphicUtil.gblAdd(buttonPanel1, new JLabel(), gbc, 0, 3, 1, 1);
		newItemNameField = new RoundTextField(14, bg);
		newItemNameField.setFont(df);
		newItemNameField.setPreferredSize(new Dimension(newItemNameField.getPreferredSize().width, 17));
		btnAddItem = GraphicUtil.createGradientTextButton(df, configuration.getApplication().getResourceString("ADD_LABEL"), bg);
		btnAddItem.setPreferredSize(new Dimension(73 + configuration.getApplication().getFontSize().intValue(), 18));
		btnAddItem.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				addItemToList();
			}
		});
		JButton btnSearch = new JButton(configuration.getApplication().getImage("lenteSmall"));
		btnSearch.setMargin(new Insets(0, 0, 0, 0));
		btnSearch.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
		btnSearch.setBackground(bg);
		// The search window opens through its own detach action, constructed with the application
		// as its only argument. Instruments can also reach the list by drag and drop onto
		// RowsList, whose drop handler reads them as instrument ID strings.
		DetachInternalWindowAction searchAction = new DetachInternalWindowAction("cerca", configuration.getApplication(), SearchTabsWindow.class, new Class[] {
			Application.class
		});
		searchAction.setConstructorParameters(new Object[] {configuration.getApplication()});
		btnSearch.addActionListener(searchAction);
		JPanel addItemPanel = GraphicUtil.createPanelWithInsets(new Insets(0, 0, 0, 0));
		gbl = new GridBagLayout();
		gbc = new GridBagConstraints();
		addItemPanel.setLayout(gbl);
		addItemPanel.setBackground(bg);
		gbc.insets = new Insets(0, 0, 5, 2);
		gbc.weightx = 0.0;
		gbc.weighty = 1.0;
		gbc.anchor = GridBagConstraints.EAST;
		GraphicUtil.gblAdd(addItemPanel, newItemNameField, gbc, 0, 0, 1, 1);
		GraphicUtil.gblAdd(addItemPanel, btnAddItem, gbc, 1, 0, 1, 1);
		GraphicUtil.gblAdd(addItemPanel, btnSearch, gbc, 2, 0, 1, 1);
		gbc.anchor = GridBagConstraints.WEST;
		gbc.weightx = 1.0;
		// The weighted label at the far right takes the spare width, keeping the field and buttons
		// at the left.
		GraphicUtil.gblAdd(addItemPanel, new JLabel(""), gbc, 4, 0, 1, 1);
		lblWatchlistName = new JLabel("     ");
		lblWatchlistName.setFont(new Font(df.getName(), Font.BOLD, df.getSize()));
		lblWatchlistName.setBackground(Color.white);
		lblWatchlistName.setOpaque(true);
		lblWatchlistName.setBorder(BorderFactory.createMatteBorder(0, 0, 1, 0, bg));
		scrollPane.setColumnHeaderView(lblWatchlistName);
		JPanel p = GraphicUtil.createPanelWithInsets(new Insets(0, 0, 0, 0));
		p.setBackground(bg);
		p.setLayout(new BorderLayout(0, 3));
		p.add("Center", scrollPane);
		p.add("South", addItemPanel);
		JPanel southPanel = GraphicUtil.createPanelWithInsets(new Insets(0, 0, 0, 0));
		southPanel.setBackground(bg);
		southPanel.setLayout(new BorderLayout(0, 0));
		southPanel.add("Center", p);
		southPanel.add("East", buttonPanel1);
		return southPanel;
	}

	/**
	 * Builds the OK, Apply and Cancel row. OK applies and then closes, Apply only applies, and
	 * Cancel only closes. On Cancel, staged deletions, moves and item orders are not written to
	 * the store, though a rename already was.
	 */
	public JPanel createButtonPanel()
	{
		JPanel buttonPanel = GraphicUtil.createPanelWithInsets(new Insets(8, 0, 5, 0));
		buttonPanel.setBackground(bg);
		JButton btnOk = GraphicUtil.createGradientTextButton(df, configuration.getApplication().getResourceString("OK_BTN_LABEL"), bg);
		btnOk.setPreferredSize(new Dimension(73 + configuration.getApplication().getFontSize().intValue(), 18));
		btnOk.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				changeConfiguration();
				close();
			}
		});
		JButton btnApply = GraphicUtil.createGradientTextButton(df, configuration.getApplication().getResourceString("APPLY_BTN_LABEL"), bg);
		btnApply.setPreferredSize(new Dimension(73 + configuration.getApplication().getFontSize().intValue(), 18));
		btnApply.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				changeConfiguration();
			}
		});
		JButton btnCancel = GraphicUtil.createGradientTextButton(df, configuration.getApplication().getResourceString("CANCEL_BTN_LABEL"), bg);
		btnCancel.setPreferredSize(new Dimension(73 + configuration.getApplication().getFontSize().intValue(), 18));
		btnCancel.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				close();
			}
		});
		GridBagLayout gbl = new GridBagLayout();
		GridBagConstraints gbc = new GridBagConstraints();
		buttonPanel.setLayout(gbl);
		gbc.insets = new Insets(0, 0, 0, 15);
		gbc.fill = GridBagConstraints.NONE;
		gbc.weightx = 1.0;
		gbc.anchor = GridBagConstraints.EAST;
		// Equal-weight empty labels on both sides centre the three buttons horizontally.
		GraphicUtil.gblAdd(buttonPanel, new JLabel(""), gbc, 0, 0, 1, 1);
		gbc.anchor = GridBagConstraints.CENTER;
		gbc.weightx = 0.0;
		GraphicUtil.gblAdd(buttonPanel, btnOk, gbc, 1, 0, 1, 1);
		GraphicUtil.gblAdd(buttonPanel, btnApply, gbc, 2, 0, 1, 1);
		gbc.insets = new Insets(0, 0, 0, 0);
		GraphicUtil.gblAdd(buttonPanel, btnCancel, gbc, 3, 0, 1, 1);
		gbc.weightx = 1.0;
		gbc.anchor = GridBagConstraints.WEST;
		GraphicUtil.gblAdd(buttonPanel, new JLabel(""), gbc, 4, 0, 1, 1);
		ImageIcon image = configuration.getApplication().getImage("horizontalLine");
		buttonPanel.setBorder(BorderFactory.createMatteBorder(2, 0, 0, 0, image));
		return buttonPanel;
	}

	/**
	 * Arranges the four arrow buttons in a two-column grid. Move-all-right spans both columns on
	 * top, the single left and right arrows share the middle row, and move-all-left spans the
	 * bottom. Weighted empty labels above and below centre the group vertically.
	 */
	protected JPanel createCentralButtonPanel()
	{
		JButton btnMoveAllLeft = new JButton(configuration.getApplication().getImage("moveAllLeft"));
		btnMoveAllLeft.setMargin(new Insets(0, 0, 0, 0));
		btnMoveAllLeft.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
		btnMoveAllLeft.setBackground(bg);
		btnMoveAllLeft.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				moveAllToLeft();
			}
		});
		JButton btnMoveLeft = new JButton(configuration.getApplication().getImage("moveleft"));
		btnMoveLeft.setMargin(new Insets(0, 0, 0, 0));
		btnMoveLeft.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
		btnMoveLeft.setBackground(bg);
		btnMoveLeft.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				moveRightToLeft();
			}
		});
		JButton btnMoveRight = new JButton(configuration.getApplication().getImage("moveright"));
		btnMoveRight.setMargin(new Insets(0, 0, 0, 0));
		btnMoveRight.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
		btnMoveRight.setBackground(bg);
		btnMoveRight.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				moveLeftToRight();
			}
		});
		JButton btnMoveAllRight = new JButton(configuration.getApplication().getImage("moveAllRight"));
		btnMoveAllRight.setMargin(new Insets(0, 0, 0, 0));
		btnMoveAllRight.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
		btnMoveAllRight.setBackground(bg);
		btnMoveAllRight.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				moveAllToRight();
			}
		});
		JPanel buttonPanel1 = GraphicUtil.createPanelWithInsets(new Insets(0, 0, 0, 0));
		GridBagLayout gbl = new GridBagLayout();
		GridBagConstraints gbc = new GridBagConstraints();
		buttonPanel1.setLayout(gbl);
		buttonPanel1.setBackground(bg);
		gbc.insets = new Insets(0, 4, 0, 4);
		gbc.fill = GridBagConstraints.NONE;
		gbc.anchor = GridBagConstraints.NORTH;
		gbc.weightx = 1.0;
		gbc.weighty = 1.0;
		GraphicUtil.gblAdd(buttonPanel1, new JLabel(), gbc, 0, 0, 1, 1);
		gbc.anchor = GridBagConstraints.CENTER;
		gbc.weighty = 0.0;
		GraphicUtil.gblAdd(buttonPanel1, btnMoveAllRight, gbc, 0, 1, 2, 1);
		gbc.insets = new Insets(0, 4, 0, 0);
		GraphicUtil.gblAdd(buttonPanel1, btnMoveLeft, gbc, 0, 2, 1, 1);
		gbc.insets = new Insets(0, 0, 0, 4);
		GraphicUtil.gblAdd(buttonPanel1, btnMoveRight, gbc, 1, 2, 1, 1);
		gbc.insets = new Insets(0, 4, 0, 4);
		GraphicUtil.gblAdd(buttonPanel1, btnMoveAllLeft, gbc, 0, 3, 2, 1);
		gbc.weighty = 1.0;
		GraphicUtil.gblAdd(buttonPanel1, new JLabel(), gbc, 0, 4, 1, 1);
		return buttonPanel1;
	}

	/**
	 * Wraps a name list in a scroll pane with gradient scroll bars under a bold header, and
	 * installs on the list the model the caller has already filled.
	 */
	private JPanel getWLListPanel(DNDColumnsList list, String labelName, DefaultListModel listModel)
	{
		JPanel listPanel = GraphicUtil.createPanelWithInsets(new Insets(0, 0, 0, 0));
		listPanel.setBackground(bg);
		JScrollPane scrollPane = new JScrollPane(list);
		scrollPane.getHorizontalScrollBar().setUI((ScrollBarUI) GradientScrollBarUI.createUI(scrollPane.getHorizontalScrollBar(), bg));
		scrollPane.getVerticalScrollBar().setUI((ScrollBarUI) GradientScrollBarUI.createUI(scrollPane.getVerticalScrollBar(), bg));
		scrollPane.setBorder(BorderFactory.createEtchedBorder(1));
		list.setModel(listModel);
		JLabel nameListName = new JLabel(labelName);
		nameListName.setBackground(bg);
		nameListName.setFont(new Font(df.getName(), Font.BOLD, df.getSize()));
		listPanel.setLayout(new BorderLayout());
		listPanel.add(nameListName, "North");
		listPanel.add(scrollPane, "Center");
		return listPanel;
	}

	/**
	 * Switches the lower list to another watchlist. saveSortedRows runs first, while itemList
	 * still names the previous watchlist, so that list's current order is stored in tempWatchlist
	 * before the model is cleared. The composition comes from tempWatchlist when a pending entry
	 * exists and from the store otherwise. The lookup result is read row by row in the same order
	 * as the IDs.
	 */
	protected void showItems(String watchListName)
	{
		saveSortedRows();
		setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		itemModel.removeAllElements();
		itemList.internalItem.removeAllElements();
		lblWatchlistName.setText(watchListName);
		itemList.setWatchListName(watchListName);
		String[] composition = null;
		if (tempWatchlist.containsKey(watchListName)) composition = (String[]) tempWatchlist.get(watchListName);
		else composition = wlc.getComposition(watchListName);
		TableDataI anags = configuration.getApplication().getStockAnagManager().getStocksFromInstrumentIds(composition);
		String symbols[] = new String[composition.length];
		for (int i = 0; i < composition.length; i++)
		{
			DataI data = anags.getRowData(i);
			// Each row shows "symbol - name", e.g. "S1 - Alpha", while internalItem keeps the ID
			// "I1"; with no symbol found, the row reads "I1 - Alpha".
			String name = (String) data.getFieldValue(6);
			String symbol = (String) data.getFieldValue(1);
			// Se non trovo il codice visualizzo direttamente l'InstrumentId
			if (symbol == null) symbol = composition[i];
			itemModel.addElement(symbol + " - " + name);
			itemList.internalItem.addElement(composition[i]);
		}
		setCursor(Cursor.getDefaultCursor());
	}

	/**
	 * Replaces the shown instruments with the given IDs, looked up and displayed as in showItems.
	 * Unlike showItems, it neither saves the previous order nor changes the header label or the
	 * name held by itemList. The IDs therefore count as the items of whichever watchlist was
	 * already shown.
	 */
	public void addItemsList(String[] instrumentsId)
	{
		itemModel.removeAllElements();
		itemList.internalItem.removeAllElements();
		TableDataI anags = configuration.getApplication().getStockAnagManager().getStocksFromInstrumentIds(instrumentsId);
		String symbols[] = new String[anags.getRowCount()];
		for (int i = 0; i < instrumentsId.length; i++)
		{
			DataI data = anags.getRowData(i);
			String name = (String) data.getFieldValue(6);
			String symbol = (String) data.getFieldValue(1);
			// Se non trovo il codice visualizzo direttamente l'InstrumentId
			if (symbol == null) symbol = instrumentsId[i];
			itemModel.addElement(symbol + " - " + name);
			itemList.internalItem.addElement(instrumentsId[i]);
		}
	}

	/**
	 * Moves the selected visible watchlist one place up by swapping it with its neighbour in both
	 * the model and internalItem, so the two stay aligned; an entry at index 2 goes to 1 and stays
	 * selected. Index 0 or no selection (-1) does nothing. The order matters because
	 * changeConfiguration writes visible watchlists in targetModel order.
	 */
	protected void targetItemUp()
	{
		int i = targetList.getSelectedIndex();
		if (i > 0)
		{
			Object selectedValue = targetList.getSelectedValue();
			Object selectedItem = targetList.internalItem.get(i);
			targetModel.remove(i);
			targetList.internalItem.remove(i);
			targetModel.insertElementAt(selectedValue, i - 1);
			targetList.internalItem.insertElementAt(selectedItem, i - 1);
			targetList.setSelectedIndex(i - 1);
			targetList.scrollRectToVisible(targetList.getCellBounds(i - 1, i - 1));
		}
	}

	/**
	 * Mirror of targetItemUp; the bound size - 1 keeps the last entry from moving past the end,
	 * and -1 (no selection) is excluded.
	 */
	protected void targetItemDown()
	{
		int i = targetList.getSelectedIndex();
		if (i >= 0 && i < targetModel.size() - 1)
		{
			Object selectedValue = targetList.getSelectedValue();
			Object selectedItem = targetList.internalItem.get(i);
			targetModel.remove(i);
			targetList.internalItem.remove(i);
			targetModel.insertElementAt(selectedValue, i + 1);
			targetList.internalItem.insertElementAt(selectedItem, i + 1);
			targetList.setSelectedIndex(i + 1);
			targetList.scrollRectToVisible(targetList.getCellBounds(i + 1, i + 1));
		}
	}

	/**
	 * Same swap as targetItemUp, on the instrument list; the new order reaches tempWatchlist only
	 * when saveSortedRows next copies internalItem.
	 */
	protected void itemUp()
	{
		int i = itemList.getSelectedIndex();
		if (i > 0)
		{
			Object selectedValue = itemList.getSelectedValue();
			Object selectedItem = itemList.internalItem.get(i);
			itemModel.remove(i);
			itemList.internalItem.remove(i);
			itemModel.insertElementAt(selectedValue, i - 1);
			itemList.internalItem.insertElementAt(selectedItem, i - 1);
			itemList.setSelectedIndex(i - 1);
			itemList.scrollRectToVisible(itemList.getCellBounds(i - 1, i - 1));
		}
	}

	/**
	 * Mirror of itemUp, moving the selected instrument one place down unless it is already last.
	 */
	protected void itemDown()
	{
		int i = itemList.getSelectedIndex();
		if (i >= 0 && i < itemModel.size() - 1)
		{
			Object selectedValue = itemList.getSelectedValue();
			Object selectedItem = itemList.internalItem.get(i);
			itemModel.remove(i);
			itemList.internalItem.remove(i);
			itemModel.insertElementAt(selectedValue, i + 1);
			itemList.internalItem.insertElementAt(selectedItem, i + 1);
			itemList.setSelectedIndex(i + 1);
			itemList.scrollRectToVisible(itemList.getCellBounds(i + 1, i + 1));
		}
	}

	/**
	 * With nothing selected in the hidden list, moves every hidden watchlist to the visible list;
	 * otherwise it moves only the selected ones. Display values come from the model and names from
	 * internalItem, and the two are handed to addCollection together.
	 */
	protected void moveAllToRight()
	{
		int[] indeces = sourceList.getSelectedIndices();
		if (indeces != null && indeces.length == 0)
		{
			Object[] array = new Object[sourceList.internalItem.size()];
			for (int i = 0; i < sourceList.internalItem.size(); i++)
			{
				Object o = sourceList.getModel().getElementAt(i);
				array[i] = o;
			}
			targetList.addCollection(sourceList.internalItem, array);
			sourceList.removeAllElements();
		}
		else
		{
			Object[] array = new Object[indeces.length];
			Vector vect = new Vector();
			for (int i = 0; indeces != null && i < indeces.length; i++)
			{
				Object o = sourceList.getModel().getElementAt(indeces[i]);
				array[i] = o;
				vect.addElement(sourceList.internalItem.elementAt(indeces[i]));
			}
			targetList.addCollection(vect, array);
			// Removes from the highest selected index down; getSelectedIndices returns ascending
			// order, so each removal leaves the lower indices still to be removed where they were.
			for (int i = indeces.length - 1; i >= 0; i--)
				sourceList.removeElements(indeces[i], indeces[i]);
		}
	}

	/**
	 * With nothing selected, moves every visible watchlist except the first to the hidden list,
	 * since the loop starts at 1, so one always stays visible. With a selection, it moves the
	 * selected ones only when fewer than all visible entries are selected; selecting every entry
	 * moves nothing.
	 */
	protected void moveAllToLeft()
	{
		int[] indeces = targetList.getSelectedIndices();
		if (indeces != null && indeces.length == 0)
		{
			Object[] array = new Object[targetList.internalItem.size()];
			Vector vect = new Vector();
			for (int i = 1; i < targetList.internalItem.size(); i++)
			{
				Object o = targetList.getModel().getElementAt(i);
				array[i - 1] = o;
				vect.addElement(targetList.internalItem.elementAt(i));
			}
			sourceList.addCollection(vect, array);
			targetList.removeElements(1, targetList.internalItem.size() - 1);
		}
		else if (indeces != null && indeces.length < targetList.internalItem.size())
		{
			Object[] array = new Object[indeces.length];
			Vector vect = new Vector();
			for (int i = 0; indeces != null && i < indeces.length; i++)
			{
				Object o = targetList.getModel().getElementAt(indeces[i]);
				array[i] = o;
				vect.addElement(targetList.internalItem.elementAt(indeces[i]));
			}
			sourceList.addCollection(vect, array);
			for (int i = indeces.length - 1; i >= 0; i--)
				targetList.removeElements(indeces[i], indeces[i]);
		}
	}

	/**
	 * Moves the single selected hidden watchlist to the end of the visible list. The source entry
	 * is removed only when targetList.addElement returns true, and the target list scrolls to its
	 * last cell to show the new entry.
	 */
	protected void moveLeftToRight()
	{
		int i = sourceList.getSelectedIndex();
		if (i >= 0)
		{
			Object selected = sourceList.getSelectedValue();
			Object intSelected = sourceList.internalItem.get(i);
			if (targetList.addElement(selected, intSelected))
			{
				targetList.scrollRectToVisible(targetList.getCellBounds(targetList.internalItem.size() - 1, targetList.internalItem.size() - 1));
				sourceList.removeElement();
			}
		}
	}

	/**
	 * Same move in the other direction, from the visible list to the end of the hidden list.
	 */
	protected void moveRightToLeft()
	{
		int i = targetList.getSelectedIndex();
		if (i >= 0)
		{
			Object selected = targetList.getSelectedValue();
			Object intSelected = targetList.internalItem.get(i);
			if (sourceList.addElement(selected, intSelected))
			{
				sourceList.scrollRectToVisible(sourceList.getCellBounds(sourceList.internalItem.size() - 1, sourceList.internalItem.size() - 1));
				targetList.removeElement();
			}
		}
	}

	/**
	 * Deletes the selected visible watchlist after the user confirms. It needs more than one
	 * visible entry, so the last visible watchlist can't be deleted this way. It returns true
	 * whenever a selection exists, even if the user declines, so the button handler does not go on
	 * to the hidden list. Deletion is staged: the name joins removedWatchlists, any pending
	 * composition is dropped, and the store changes only in changeConfiguration.
	 */
	protected boolean removeWatchlistFromTagetList()
	{
		boolean result = false;
		if (targetModel.size() > 1)
		{
			int selectedIndex = targetList.getSelectedIndex();
			if (selectedIndex >= 0)
			{
				String wlName = (String) targetList.internalItem.elementAt(selectedIndex);
				result = true;
				boolean delete = configuration.getApplication().showOptionDialog(configuration, configuration.getApplication().getResourceStringParameter("WL_DELETE_WARNING", wlName), configuration.getApplication().getResourceString("WARNING_LABEL"), new Dimension(200, 80));
				if (delete)
				{
					targetModel.remove(selectedIndex);
					targetList.internalItem.removeElementAt(selectedIndex);
					tempWatchlist.remove(wlName);
					removedWatchlists.add(wlName);
					// Called on both lists as the counterpart of the incrementMaxElementNumber
					// calls made when addWatchlistToList adds a watchlist.
					sourceList.decrementMaxElementNumber();
					targetList.decrementMaxElementNumber();
					// If the deleted watchlist is the one shown below, the item list and its
					// header are emptied.
					if (wlName.equals(itemList.getWatchListName()))
					{
						lblWatchlistName.setText("");
						itemModel.removeAllElements();
						itemList.internalItem.removeAllElements();
					}
				}
			}
		}
		return result;
	}

	/**
	 * Renames the selected visible watchlist through the rename dialog. A null, blank or already
	 * used name returns true, so the handler stops without trying the hidden list. Unlike
	 * deletion, the store changes at once. The composition is written under the new name with the
	 * visible flag set, clones of the table format and graphics and the template name are copied,
	 * and the old name is removed.
	 */
	protected boolean renameTagetListWatchlist()
	{
		boolean result = false;
		if (targetModel.size() > 1)
		{
			int selectedIndex = targetList.getSelectedIndex();
			if (selectedIndex >= 0)
			{
				String wlName = (String) targetList.internalItem.elementAt(selectedIndex);
				String newWLName = openDialog(wlName);
				if (newWLName == null || newWLName.trim().length() == 0 || targetModel.contains(newWLName) || sourceModel.contains(newWLName)) return true;
				saveSortedRows();
				String[] composition = (String[]) tempWatchlist.get(wlName);
				if (composition == null) composition = wlc.getComposition(wlName);
				ClientTableFormat ctfOld = wlc.getClientWLTableFormat(wlName);
				TableGraphics tgOld = wlc.getWLTableGraphics(wlName);
				String tnOld = wlc.getWLTemplatesName(wlName);
				// saveSortedRows just above stores the shown list's order first, so renaming the
				// shown watchlist keeps its unsaved item edits.
				wlc.setWhatcListComposition(newWLName, composition, true);
				// Imposto tutto il resto
				if (ctfOld != null) wlc.setClientWLTableFormat(newWLName, (ClientTableFormat) ctfOld.clone());
				if (tgOld != null) wlc.setWLTableGraphics(newWLName, (TableGraphics) tgOld.clone());
				if (tnOld != null) wlc.setWLTemplatesName(newWLName, tnOld);
				wlc.removeWatchlist(wlName);
				targetModel.remove(selectedIndex);
				targetModel.add(selectedIndex, newWLName);
				targetList.internalItem.removeElementAt(selectedIndex);
				targetList.internalItem.add(selectedIndex, newWLName);
				tempWatchlist.remove(wlName);
				// The old name goes into removedWatchlists so the next changeConfiguration reports
				// it to the open windows as removed; the new name is taken out in case it was
				// deleted earlier in this session.
				removedWatchlists.add(wlName);
				removedWatchlists.remove(newWLName);
				showItems(newWLName);
				// When the font and column choosers are editing the renamed watchlist, they and
				// the window title switch to the new name.
				if (fontsColorsChooser.getWatchListName().equals(wlName))
				{
					fontsColorsChooser.setWatchListName(newWLName);
					columnsChooser.setTypeName(newWLName);
					configuration.setTitle(configuration.getApplication().getResourceString("WL_SETTINGS_LABEL") + " - " + newWLName);
				}
				result = true;
			}
		}
		return result;
	}

	/**
	 * Same rename for the selected hidden watchlist, with no minimum-count check. It also writes
	 * the composition with the visible flag true, but the name stays in the hidden list model, and
	 * changeConfiguration, which the button runs right after, rewrites it as hidden.
	 */
	protected boolean renameSourceListWatchlist()
	{
		boolean result = false;
		int selectedIndex = sourceList.getSelectedIndex();
		if (selectedIndex >= 0)
		{
			String wlName = (String) sourceList.internalItem.elementAt(selectedIndex);
			String newWLName = openDialog(wlName);
			if (newWLName == null || newWLName.trim().length() == 0 || targetModel.contains(newWLName) || sourceModel.contains(newWLName)) return true;
			saveSortedRows();
			String[] composition = (String[]) tempWatchlist.get(wlName);
			if (composition == null) composition = wlc.getComposition(wlName);
			ClientTableFormat ctfOld = wlc.getClientWLTableFormat(wlName);
			TableGraphics tgOld = wlc.getWLTableGraphics(wlName);
			String tnOld = wlc.getWLTemplatesName(wlName);
			wlc.setWhatcListComposition(newWLName, composition, true);
			// Imposto tutto il resto
			if (ctfOld != null) wlc.setClientWLTableFormat(newWLName, (ClientTableFormat) ctfOld.clone());
			if (tgOld != null) wlc.setWLTableGraphics(newWLName, (TableGraphics) tgOld.clone());
			if (tnOld != null) wlc.setWLTemplatesName(newWLName, tnOld);
			wlc.removeWatchlist(wlName);
			sourceModel.remove(selectedIndex);
			sourceModel.add(selectedIndex, newWLName);
			sourceList.internalItem.removeElementAt(selectedIndex);
			sourceList.internalItem.add(selectedIndex, newWLName);
			tempWatchlist.remove(wlName);
			removedWatchlists.add(wlName);
			removedWatchlists.remove(newWLName);
			showItems(newWLName);
			if (fontsColorsChooser.getWatchListName().equals(wlName))
			{
				fontsColorsChooser.setWatchListName(newWLName);
				columnsChooser.setTypeName(newWLName);
				configuration.setTitle(configuration.getApplication().getResourceString("WL_SETTINGS_LABEL") + " - " + newWLName);
			}
			result = true;
		}
		return result;
	}

	/**
	 * Shows the rename dialog centred over this panel, then clamps it to the left, right and
	 * bottom edges of the application's scroller area; the top edge is not clamped. For example, a
	 * 400-wide panel at x 100 and a 200-wide dialog give xd = 100 + 200 - 100 = 200; if the
	 * scroller starts at x 300, the dialog moves to x 300. The text is read once setVisible
	 * returns, and callers treat null or blank as cancel.
	 */
	protected String openDialog(String wlName)
	{
		RenameWatchlistDialog dialog = new RenameWatchlistDialog(configuration.getApplication(), configuration.getApplication().getExternalFrame(), wlName);
		dialog.pack();
		Point p1 = this.getLocationOnScreen();
		Point p2 = configuration.getApplication().scroller.getLocationOnScreen();
		Dimension dim1 = this.getSize();
		Dimension dim2 = dialog.getSize();
		Dimension dim3 = configuration.getApplication().getScrollerSize();
		int xd = p1.x + (dim1.width / 2 - dim2.width / 2);
		int yd = p1.y + (dim1.height / 2 - dim2.height / 2);
		if (xd < p2.x)
		{
			if (yd > p2.y + dim3.height - dim2.height) dialog.setLocation(p2.x, p2.y + dim3.height - dim2.height);
			else dialog.setLocation(p2.x, yd);
		}
		else if (xd > p2.x + dim3.width - dim2.width)
		{
			if (yd > p2.y + dim3.height - dim2.height) dialog.setLocation(p2.x + dim3.width - dim2.width, p2.y + dim3.height - dim2.height);
			else dialog.setLocation(p2.x + dim3.width - dim2.width, yd);
		}
		else
		{
			if (yd > p2.y + dim3.height - dim2.height) dialog.setLocation(xd, p2.y + dim3.height - dim2.height);
			else dialog.setLocation(xd, yd);
		}
		dialog.setVisible(true);
		return dialog.getText();
	}

	/**
	 * Hidden-list counterpart of the visible-list deletion, without the minimum-count check. It
	 * returns true whenever a selection exists, confirmed or not, and stages the deletion the same
	 * way.
	 */
	protected boolean removeWatchlistFromSourceList()
	{
		boolean result = false;
		int selectedIndex = sourceList.getSelectedIndex();
		if (selectedIndex >= 0)
		{
			String wlName = (String) sourceList.internalItem.elementAt(selectedIndex);
			result = true;
			boolean delete = configuration.getApplication().showOptionDialog(configuration, configuration.getApplication().getResourceStringParameter("WL_DELETE_WARNING", wlName), configuration.getApplication().getResourceString("WARNING_LABEL"), new Dimension(200, 80));
			if (delete)
			{
				sourceModel.remove(selectedIndex);
				sourceList.internalItem.removeElementAt(selectedIndex);
				tempWatchlist.remove(wlName);
				removedWatchlists.add(wlName);
				sourceList.decrementMaxElementNumber();
				targetList.decrementMaxElementNumber();
				if (wlName.equals(itemList.getWatchListName()))
				{
					lblWatchlistName.setText("");
					itemModel.removeAllElements();
					itemList.internalItem.removeAllElements();
				}
			}
		}
		return result;
	}

	/**
	 * Removes the selected instrument from both the display model and internalItem; the change is
	 * staged and reaches tempWatchlist at the next saveSortedRows.
	 */
	protected void removeItemFromList()
	{
		int selectedIndex = itemList.getSelectedIndex();
		if (selectedIndex >= 0)
		{
			String instrumentId = (String) itemModel.elementAt(selectedIndex);
			String row = (String) itemList.internalItem.elementAt(selectedIndex);
			itemModel.remove(selectedIndex);
			itemList.internalItem.removeElementAt(selectedIndex);
		}
	}

	/**
	 * Appends a new name to the visible list, ignoring null or blank text and any name already
	 * present in either list, so duplicates are never created. The comparison uses the untrimmed
	 * text, so "A " and "A" count as different names. Nothing is written to the store here; the
	 * name is written to the store only when changeConfiguration runs.
	 */
	protected void addWatchlistToList(String wlName)
	{
		if (wlName != null && wlName.trim().length() != 0)
		{
			if (!targetModel.contains(wlName) && !sourceModel.contains(wlName))
			{
				targetModel.addElement(wlName);
				targetList.internalItem.addElement(wlName);
				targetList.scrollRectToVisible(targetList.getCellBounds(targetModel.size() - 1, targetModel.size() - 1));
				sourceList.incrementMaxElementNumber();
				targetList.incrementMaxElementNumber();
			}
		}
	}

	/**
	 * Reads the name from the text field and leaves the field's text as it is.
	 */
	protected void addWatchlistToList()
	{
		String wlName = newWlNameField.getText();
		addWatchlistToList(wlName);
	}

	/**
	 * Adds an instrument to the shown watchlist by symbol, and does nothing until a watchlist has
	 * been clicked, because itemList's name is null before that. Input is trimmed and upper-cased
	 * for the lookup, so " s1 " is searched as "S1", and blank input does nothing. A found row
	 * supplies the name, the stored symbol and the instrument ID. An ID already in the list is
	 * skipped silently, while an unknown symbol shows a warning.
	 */
	protected void addItemToList()
	{
		if (itemList.getWatchListName() != null)
		{
			String symbol = newItemNameField.getText();
			if (symbol != null)
			{
				symbol = symbol.trim();
				if (symbol.length() == 0) symbol = null;
				else
				{
					DataI anag = configuration.getApplication().getStockAnagManager().getRowAnagFromSymbol(symbol.toUpperCase());
					if (anag != null)
					{
						String name = (String) anag.getFieldValue(6);
						symbol = (String) anag.getFieldValue(1);
						String instrumentId = (String) anag.getFieldValue(0);
						if (!itemList.internalItem.contains(instrumentId))
						{
							itemModel.addElement(symbol + " - " + name);
							itemList.internalItem.addElement(instrumentId);
							itemList.scrollRectToVisible(itemList.getCellBounds(itemList.internalItem.size() - 1, itemList.internalItem.size() - 1));
						}
					}
					else
					{
						configuration.getApplication().showMessageDialog(configuration.getApplication().getResourceStringParameter("CODE1_WARNING", symbol), configuration.getApplication().getResourceString("WARNING_LABEL"));
					}
				}
			}
		}
	}

	/**
	 * Copies the shown watchlist's instrument IDs into a new String[] in display order and stores
	 * it in tempWatchlist under that name, replacing any earlier entry. Because the array is a
	 * copy, later edits to internalItem leave the stored snapshot unchanged. With no watchlist
	 * shown, it does nothing.
	 */
	protected void saveSortedRows()
	{
		String watchListName = itemList.getWatchListName();
		if (watchListName != null)
		{
			Vector instruments = itemList.internalItem;
			String[] array = new String[instruments.size()];
			for (int i = 0; i < instruments.size(); i++)
			{
				array[i] = (String) instruments.get(i);
			}
			tempWatchlist.put(watchListName, array);
		}
	}

	/**
	 * Writes all staged edits to the store and then reloads the open watchlist windows.
	 * tempWatchlist is not cleared, so its entries keep overriding the store on later calls.
	 */
	protected void changeConfiguration()
	{
		// Runs first so the shown list's current order is in tempWatchlist before the loops below
		// read it.
		saveSortedRows();
		// Rimuovo dal WatchlistsCompositions tutte le liste cancellate
		String removedComposition[][] = new String[removedWatchlists.size()][];
		// Each removed name's composition is read from the store before removeWatchlist, so the
		// windows can still be told what was removed.
		String arrayRemovedWl[] = new String[removedWatchlists.size()];
		for (int i = 0; i < removedWatchlists.size(); i++)
		{
			String wlName = (String) removedWatchlists.elementAt(i);
			removedComposition[i] = wlc.getComposition(wlName);
			arrayRemovedWl[i] = wlName;
			wlc.removeWatchlist(wlName);
		}
		// Emptied after use so a later Apply does not remove the same names again.
		removedWatchlists.removeAllElements();
		// Setto nel WatchlistsCompositions tutte le liste, sia quelle elencate a destra che quelle a sinistra
		wlc.getVisibleWL().removeAllElements();
		// The store's visible list is emptied. Every visible name is then written with the flag
		// true in targetModel order, and afterwards every hidden name with false; a pending
		// composition in tempWatchlist wins over the store's.
		for (int i = 0; i < targetModel.size(); i++)
		{
			String wlName = (String) targetModel.get(i);
			String[] composition = (String[]) tempWatchlist.get(wlName);
			if (composition == null) composition = wlc.getComposition(wlName);
			wlc.setWhatcListComposition(wlName, composition, true);
		}
		for (int i = 0; i < sourceModel.size(); i++)
		{
			String wlName = (String) sourceModel.get(i);
			String[] composition = (String[]) tempWatchlist.get(wlName);
			if (composition == null) composition = wlc.getComposition(wlName);
			wlc.setWhatcListComposition(wlName, composition, false);
		}
		// Fornisco tutti i riferimenti alle Watchlist per modificare i dati in esse
		Vector windows = configuration.getApplication().getWindowsManager().getWindowByClass(WatchlistWindow.class.getName());
		// Every open WatchlistWindow gets the updated store plus the removed names and their old
		// compositions, aligned by index in the two arrays.
		for (int i = 0; i < windows.size(); i++)
		{
			WatchlistWindow wl = (WatchlistWindow) windows.elementAt(i);
			wl.reloadAllComposition(wlc, arrayRemovedWl, removedComposition);
		}
	}

	/**
	 * @see javax.swing.event.ListSelectionListener#valueChanged(ListSelectionEvent)
	 */
	public void valueChanged(ListSelectionEvent e)
	{
	}

	/**
	 * Closes an open or iconified editor before the configuration window, so the editor does not
	 * stay open without the panel that created it.
	 */
	public void close()
	{
		if (editor != null && (editor.isVisible() || editor.isIcon())) editor.close();
		configuration.close();
	}

	/**
	 * JList for the instrument rows that also acts as its own drop target. internalItem runs
	 * parallel to the model, holding the instrument ID for each display string. watchListName
	 * names the watchlist whose items are shown and stays null until one is chosen.
	 */
	public class RowsList extends JList implements DropTargetListener
	{
		DropTarget	dropTarget;
		String		watchListName;
		Vector		internalItem	= new Vector();

		public RowsList()
		{
			super();
			// Registers the list as a DropTarget with itself as listener, which routes drag events
			// to the methods below.
			dropTarget = new DropTarget(this, this);
		}

		public void dragEnter(DropTargetDragEvent dtde)
		{
			dtde.getLocation();
			// Every drag entering the list is offered a move action; the content is checked only
			// on drop.
			dtde.acceptDrag(DnDConstants.ACTION_MOVE);
		}

		public void dragExit(DropTargetEvent dte)
		{
		}

		public void dragOver(DropTargetDragEvent dtde)
		{
		}

		/**
		 * Treats a dropped string as an instrument ID. The drop is taken when
		 * getRowAnagFromInstrumentId finds a row for it, a watchlist is shown and the ID is not
		 * yet listed. The row is then appended as "symbol - name" and scrolled into view. A lookup
		 * exception counts as not found, and other flavors or I/O errors reject the drop.
		 */
		public void drop(DropTargetDropEvent event)
		{
			try
			{
				Transferable transferable = event.getTransferable();
				if (transferable.isDataFlavorSupported(DataFlavor.stringFlavor))
				{
					String s = (String) transferable.getTransferData(DataFlavor.stringFlavor);
					DataI anag = null;
					try
					{
						anag = configuration.getApplication().getStockAnagManager().getRowAnagFromInstrumentId(s);
					}
					catch (Exception ex)
					{
						anag = null;
					}
					if (anag != null && watchListName != null && !internalItem.contains(s))
					{
						String ds = anag.getFieldValue(1) + " - " + anag.getFieldValue(6);
						if (addElement(ds, s))
						{
							event.acceptDrop(DnDConstants.ACTION_MOVE);
							scrollRectToVisible(getCellBounds(internalItem.size() - 1, internalItem.size() - 1));
							event.getDropTargetContext().dropComplete(true);
						}
					}
					else
					{
						event.rejectDrop();
					}
				}
				else
				{
					event.rejectDrop();
				}
			}
			catch (IOException exception)
			{
				exception.printStackTrace();
				event.rejectDrop();
			}
			catch (UnsupportedFlavorException ufException)
			{
				ufException.printStackTrace();
				event.rejectDrop();
			}
		}

		public void dropActionChanged(DropTargetDragEvent dtde)
		{
		}

		/**
		 * Appends a display string and its ID together. An ID already present is refused and false
		 * is returned. The cast needs a DefaultListModel, which createSouthPanel installs.
		 */
		public synchronized boolean addElement(Object ds, Object is)
		{
			if (internalItem.contains(is)) return false;
			((DefaultListModel) this.getModel()).addElement(ds.toString());
			internalItem.addElement(is);
			return true;
		}

		/**
		 * Removes the selected entry from both vectors, returning early on an empty model; the
		 * model entry is removed by value, meaning the first equal display string.
		 */
		public synchronized void removeElement()
		{
			if (((DefaultListModel) getModel()).size() <= 0) return;
			internalItem.removeElementAt(this.getSelectedIndex());
			((DefaultListModel) this.getModel()).removeElement(this.getSelectedValue());
		}

		public void setWatchListName(String wlName)
		{
			watchListName = wlName;
		}

		public String getWatchListName()
		{
			return watchListName;
		}
	}

	/**
	 * Saves the selected visible watchlists to an XML file chosen by the user, and does nothing
	 * without a selection in the visible list. It builds a fresh WatchlistsCompositions holding
	 * only those names, each marked visible. Their compositions come from the store, so edits not
	 * yet applied are not part of the file.
	 */
	public void actionExportWatchlist()
	{
		int[] indeces = targetList.getSelectedIndices();
		if (indeces != null && indeces.length > 0)
		{
			WatchlistsCompositions wlc1 = new WatchlistsCompositions(null);
			wlc1.setVersion("0.0");
			for (int i = 0; i < indeces.length; i++)
			{
				String wlname = (String) targetList.internalItem.get(indeces[i]);
				wlc1.setWhatcListComposition(wlname, wlc.getComposition(wlname), true);
			}
			// The file dialog is created once and shared with import.
			if (fileDialog == null) fileDialog = new FileDialog(configuration.getApplication().getExternalFrame());
			fileDialog.setTitle(configuration.getApplication().getResourceString("SAVE_WATCHLIST_LABEL"));
			fileDialog.setMode(FileDialog.SAVE);
			fileDialog.setVisible(true);
			String file = fileDialog.getFile();
			// A null file name means the dialog was cancelled.
			if (file == null) return;
			// Adds the extension when missing: "mylist" becomes "mylist.xml", while "mylist.xml"
			// is kept as is.
			if (!file.endsWith(".xml")) file = file + ".xml";
			String directory = fileDialog.getDirectory();
			if (directory != null)
			{
				File f = new File(directory, file);
				try
				{
					setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
					configuration.getApplication().exportWatchlistCompositions(f, wlc1);
					setCursor(Cursor.getDefaultCursor());
				}
				catch (Exception e)
				{
					e.printStackTrace();
					setCursor(Cursor.getDefaultCursor());
				}
			}
			else if (LoggingService.getDefaultLogger().isLoggingDebug()) LoggingService.getDefaultLogger().logDebug(this, "Open command cancelled by user.\n");
		}
	}

	/**
	 * Loads watchlists from an XML file and stages them. Only the names the file lists as visible
	 * are read. A name already pending or already in the store asks for confirmation before it is
	 * overwritten.
	 */
	public String actionImportWatchlist()
	{
		String resultPath = null;
		if (fileDialog == null) fileDialog = new FileDialog(configuration.getApplication().getExternalFrame());
		fileDialog.setTitle(configuration.getApplication().getResourceString("ADD_WATCHLIST_LABEL"));
		fileDialog.setMode(FileDialog.LOAD);
		fileDialog.setVisible(true);
		String file = fileDialog.getFile();
		String directory = fileDialog.getDirectory();
		if (directory != null && file != null)
		{
			// The extension is appended when absent, so a chosen "data.txt" is opened as
			// "data.txt.xml".
			if (!file.endsWith(".xml")) file = file + ".xml";
			File f = new File(directory, file);
			// The current cursor type is remembered and restored in finally, whether the import
			// succeeds or throws.
			int cursorType = this.getCursor().getType();
			setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			try
			{
				WatchlistsCompositions wlc2 = configuration.getApplication().importWatchlistsCompositions(f);
				if (wlc2 != null)
				{
					String array2[] = wlc2.getVisibleWatchlistName();
					for (int j = 0; array2 != null && j < array2.length; j++)
					{
						boolean go = true;
						if (tempWatchlist.containsKey(array2[j]) || wlc.containsWatchlist(array2[j]))
						{
							go = configuration.getApplication().showOptionDialog(this, "'" + array2[j] + "'. " + configuration.getApplication().getResourceString("OVERWRITE1_WARNING"), configuration.getApplication().getResourceString("WARNING_LABEL"));
						}
						if (go)
						{
							// addWatchlistToList skips a name already listed, but the composition
							// below is still put into tempWatchlist, so a confirmed overwrite
							// replaces that watchlist's items at the next changeConfiguration.
							addWatchlistToList(array2[j]);
							String array[] = wlc2.getComposition(array2[j]);
							if (array != null)
							{
								tempWatchlist.put(array2[j], array);
							}
						}
					}
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			finally
			{
				setCursor(Cursor.getPredefinedCursor(cursorType));
			}
		}
		else if (LoggingService.getDefaultLogger().isLoggingDebug()) LoggingService.getDefaultLogger().logDebug(this, "Open command cancelled by user.\n");
		return resultPath;
	}
}
