/*
 * A Swing panel where the user picks which book columns are visible and in what order, then saves,
 * previews or cancels. Each side is a DNDColumnsList whose DefaultListModel holds display labels.
 * Its internalItem vector holds the matching column names at the same indexes, and every move or
 * reorder updates both together. The visible list is seeded from tableFormat's column order. The
 * hidden list gets every other column from getAllColumn(). Preview and configureTableFormat
 * rebuild a ClientTableFormat from the visible names, in order, for the preview window or for
 * tableFormat and bfcInfo.
 */
package it.milevo.app.redux.application.config;

import it.milevo.app.redux.application.FCOrderEntryWindow;
import it.milevo.app.redux.application.bean.BookFcInfo;
import it.milevo.app.redux.awt.GraphicUtil;
import it.milevo.app.redux.awt.ui.GradientScrollBarUI;
import it.milevo.app.redux.data.DataFormat;
import it.milevo.app.redux.table.tableformat.ClientTableFormat;
import it.milevo.app.redux.table.tableformat.ColumnFormat;
import it.milevo.app.redux.table.tableformat.TableFormat;
import it.milevo.util.logging.LoggingService;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.MissingResourceException;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.border.EtchedBorder;
import javax.swing.border.LineBorder;
import javax.swing.plaf.ScrollBarUI;

/**
 * Relies on the configuration window for colours, font, images, resource strings, the preview
 * window, and the confirm and close actions.
 */
public class FcOeBookColumnsChooser extends GraphicUtil.JPanelWithInsets {

	/**
	 * Prepended to a column name to form its resource key for the display label, e.g. "CC_" +
	 * name.
	 */
	protected final String PREFIX = "CC_";
  protected DataFormat dataFormat;
	protected TableFormat tableFormat;
	protected FcOeConfigurationWindow configurationWindow;
	protected String tableFormatName;
	/**
	 * sourceList is the hidden-columns list on the left and targetList is the visible-columns list
	 * on the right.
	 */
	protected DNDColumnsList sourceList, targetList;
	/**
	 * Models shown by the two lists; index i of each model always pairs with index i of the same
	 * list's internalItem.
	 */
	protected DefaultListModel targetModel, sourceModel;
  /**
   * Receives the ClientTableFormat built by configureTableFormat; apply falls back to a clone of
   * it when the preview has no book info yet.
   */
  protected BookFcInfo bfcInfo;

  protected String typeName =null;

  /**
   * bg and bgConf start as the same configuration background colour, and bg1 is set to it as well.
   */
  protected Color bg, bg1, bgConf;
	protected Color fg;
	protected Font df;

	/**
	 * Builds both lists, then the layout; the visible list must be filled first because the hidden
	 * list is filtered against targetModel's labels.
	 */
	public FcOeBookColumnsChooser(FcOeConfigurationWindow configuration, String tableFormatName, TableFormat tableFormat,String typeName, BookFcInfo bookInfo) {
		configurationWindow = configuration;
		this.tableFormatName = tableFormatName;
    this.typeName = typeName;
    this.bfcInfo = bookInfo;
	  bg = bgConf = configuration.getApplication().getConfBackgroundColor();
		bg1 = bgConf;
		fg = configuration.getApplication().getConfForegroundColor();
		df = configuration.getApplication().getDefaultFont();
		this.tableFormat = tableFormat;
    String title = "IwFcBook";
    // Holds every column name as a key; its size is also passed to both DNDColumnsList
    // constructors.
    Hashtable column = tableFormat.getAllColumn();
		// Lista colonne visibili
		targetList = new DNDColumnsList(1, column.size());
		targetList.setFont(df);
		targetModel = new DefaultListModel();
		Vector targetItem = new Vector();
		// Without a table format, four fixed placeholder entries are shown and no internal names
		// are recorded.
		if (tableFormat != null) {
			for (int i = 0; i < tableFormat.getColumnCount(); i++) {
				String itemName = tableFormat.getColumn(i).getColumnName();
				if (itemName != null) {
					// The visible list follows tableFormat's column order. Columns with a null
					// name are skipped. Without a resource label the internal name is shown, as in
					// the hidden list.
					String label = configurationWindow.getApplication().getResourceString(PREFIX + itemName);
					targetModel.addElement(label != null ? label : itemName);
					targetList.internalItem.addElement(itemName);
				}
			}
		} else {
			targetModel.addElement("Target Item1");
			targetModel.addElement("Target Item2");
			targetModel.addElement("Target Item3");
			targetModel.addElement("Target Item4");
		}
		// The up/down buttons sit on the east side of the visible list, so reordering applies only
		// to visible columns.
		JPanel targetPanel = getListPanel(targetList, configuration.getApplication().getResourceString("VISIBLE_COL_LABEL"), targetModel);
		targetPanel.add(BorderLayout.EAST, createEastButtonPanel());
		targetPanel.setBackground(bg1);

		// Lista colonne nascoste
		sourceList = new DNDColumnsList(0, column.size() - 1);
		sourceList.setFont(df);
		sourceModel = new DefaultListModel();
		Vector sourceItem = new Vector();
		// Hidden entries come out in Hashtable key enumeration order, which is not the order of
		// the columns in tableFormat.
		if (column != null) {
			for (Enumeration names = column.keys(); names.hasMoreElements();) {
				String itemName = (String) names.nextElement();
				String str = null;
				try {
					str = configurationWindow.getApplication().getResourceString(PREFIX + itemName);
				} catch (MissingResourceException mre) {
				}
				// Senza risorsa si usa il nome interno della colonna
				if (str == null && itemName != null)
					str = itemName;
				// Membership is checked by display label, not internal name, so a column whose
				// label equals a visible one is left out of the hidden list.
				if (str != null && targetModel.contains(str) == false) {
					sourceModel.addElement(str);
					sourceList.internalItem.addElement(itemName);
				}

			}
		} else {
			sourceModel.addElement("Source Item1");
			sourceModel.addElement("Source Item2");
			sourceModel.addElement("Source Item3");
			sourceModel.addElement("Source Item4");
		}
		JPanel sourcePanel = getListPanel(sourceList, configuration.getApplication().getResourceString("HIDDEN_COL_LABEL"), sourceModel);
		sourcePanel.setBackground(bg1);
		JPanel centralButtonPanel = createCentralButtonPanel();
		sourcePanel.add(BorderLayout.EAST, centralButtonPanel);

		JPanel listPanel = GraphicUtil.createPanelWithInsets(new Insets(0, 0, 4, 0));
		listPanel.setBackground(bg1);
		listPanel.setLayout(new BoxLayout(listPanel, BoxLayout.X_AXIS));

		listPanel.add(sourcePanel);
		listPanel.add(targetPanel);
		// Splits the row width left over after the move buttons between the two lists, giving the
		// hidden side 10 pixels more. For example, a 400-pixel row with 40-pixel buttons gives 360
		// and 178, so the hidden side gets 183 and the visible side 173, both at the hidden
		// panel's preferred height.
		Dimension dim = new Dimension(listPanel.getPreferredSize().width - centralButtonPanel.getPreferredSize().width, listPanel.getPreferredSize().height);
		Dimension dim2 = new Dimension((dim.width / 2) - 2, sourcePanel.getPreferredSize().height);
		sourcePanel.setPreferredSize(new Dimension(dim2.width + 5, dim2.height));
		targetPanel.setPreferredSize(new Dimension(dim2.width - 5, dim2.height));

		JPanel centralPanel = GraphicUtil.createPanelWithInsets(new Insets(5, 5, 5, 5));
		centralPanel.setLayout(new BorderLayout());
		centralPanel.setBackground(bg1);
		centralPanel.setBorder(BorderFactory.createCompoundBorder(new LineBorder(configuration.getApplication().getConfLine1Color(), 1),
		new LineBorder(configuration.getApplication().getConfLine2Color(), 1)));
		centralPanel.add(BorderLayout.CENTER, listPanel);

		setInsets(new Insets(5, 5, 0, 5));
		setBackground(bg);
		setLayout(new BorderLayout(0, 0));
		add(BorderLayout.CENTER, centralPanel);
		add(BorderLayout.SOUTH, createButtonPanel());
	}

	// Creo il pannello con i bottoni per la gestione delle colonne
	protected JPanel createCentralButtonPanel() {
		// The two move buttons sit on the hidden list's east edge, which puts them between the
		// lists. The left arrow sends the selected visible column to the hidden list, and the
		// right arrow does the reverse.
		JButton btnMoveLeft = new JButton(configurationWindow.getApplication().getImage("moveleft"));
		btnMoveLeft.setMargin(new Insets(0, 0, 0, 0));
		btnMoveLeft.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
		btnMoveLeft.setBackground(bg1);
		btnMoveLeft.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				moveRightToLeft();
			}
		});

		JButton btnMoveRight = new JButton(configurationWindow.getApplication().getImage("moveright"));
		btnMoveRight.setMargin(new Insets(0, 0, 0, 0));
		btnMoveRight.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
		btnMoveRight.setBackground(bg1);
		btnMoveRight.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				moveLeftToRight();
			}
		});

		JPanel buttonPanel1 = GraphicUtil.createPanelWithInsets(new Insets(0, 0, 0, 0));
		GridBagLayout gbl = new GridBagLayout();
		GridBagConstraints gbc = new GridBagConstraints();
		buttonPanel1.setLayout(gbl);
		buttonPanel1.setBackground(bg1);
		gbc.insets = new Insets(0, 4, 0, 4);
		gbc.fill = GridBagConstraints.NONE;
		gbc.anchor = GridBagConstraints.NORTH;
		gbc.weightx = 1;
		gbc.weighty = 1;
		// Empty labels with weighty 1 in rows 0 and 3 soak up the spare height, so the two buttons
		// in rows 1 and 2 stay vertically centred.
		GraphicUtil.gblAdd(buttonPanel1, new JLabel(), gbc, 0, 0, 1, 1);
		gbc.anchor = GridBagConstraints.CENTER;
		gbc.weighty = 0;
		GraphicUtil.gblAdd(buttonPanel1, btnMoveLeft, gbc, 0, 1, 1, 1);
		GraphicUtil.gblAdd(buttonPanel1, btnMoveRight, gbc, 0, 2, 1, 1);
		gbc.weighty = 1;
		GraphicUtil.gblAdd(buttonPanel1, new JLabel(), gbc, 0, 3, 1, 1);
		return buttonPanel1;
	}

	/**
	 * Same vertical-centring grid as the central panel, with 2-pixel side insets; the buttons
	 * reorder only the visible list.
	 */
	protected JPanel createEastButtonPanel() {
		JButton btnUpTarget = new JButton(configurationWindow.getApplication().getImage("moveup"));
		btnUpTarget.setMargin(new Insets(0, 0, 0, 0));
		btnUpTarget.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
		btnUpTarget.setBackground(bg1);
		btnUpTarget.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				targetItemUp();
			}
		});

		JButton btnDownTarget = new JButton(configurationWindow.getApplication().getImage("movedown"));
		btnDownTarget.setMargin(new Insets(0, 0, 0, 0));
		btnDownTarget.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
		btnDownTarget.setBackground(bg1);
		btnDownTarget.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				targetItemDown();
			}
		});

		JPanel buttonPanel1 = GraphicUtil.createPanelWithInsets(new Insets(0, 0, 0, 0));
		GridBagLayout gbl = new GridBagLayout();
		GridBagConstraints gbc = new GridBagConstraints();
		buttonPanel1.setLayout(gbl);
		buttonPanel1.setBackground(bg1);
		gbc.insets = new Insets(0, 2, 0, 2);
		gbc.fill = GridBagConstraints.NONE;
		gbc.anchor = GridBagConstraints.NORTH;
		gbc.weightx = 1;
		gbc.weighty = 1;
		GraphicUtil.gblAdd(buttonPanel1, new JLabel(), gbc, 0, 0, 1, 1);
		gbc.anchor = GridBagConstraints.CENTER;
		gbc.weighty = 0;
		GraphicUtil.gblAdd(buttonPanel1, btnUpTarget, gbc, 0, 1, 1, 1);
		GraphicUtil.gblAdd(buttonPanel1, btnDownTarget, gbc, 0, 2, 1, 1);
		gbc.weighty = 1;
		GraphicUtil.gblAdd(buttonPanel1, new JLabel(), gbc, 0, 3, 1, 1);
		return buttonPanel1;
	}

	/**
	 * Lays out Save, Preview and Cancel in that order, centred by weighted empty labels in columns
	 * 0 and 4. Save delegates to the configuration window's confirm and Cancel to its close.
	 */
	protected JPanel createButtonPanel() {
		JPanel buttonPanel = GraphicUtil.createPanelWithInsets(new Insets(5, 0, 5, 0));
		buttonPanel.setBackground(bg);

		JButton btnPreview = GraphicUtil.createGradientTextButton(df, configurationWindow.getApplication().getResourceString("ANTEPRIMA_LABEL"), bg);
		// Button width grows with the application font size, e.g. 73 + 12 = 85 pixels for size 12;
		// the height is fixed at 18.
		btnPreview.setPreferredSize(new Dimension(73 + configurationWindow.getApplication().getFontSize().intValue(), 18));
		btnPreview.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				apply();
			}
		});

		JButton btnOk = GraphicUtil.createGradientTextButton(df, configurationWindow.getApplication().getResourceString("SAVE_LABEL"), bg);
		btnOk.setPreferredSize(new Dimension(73 + configurationWindow.getApplication().getFontSize().intValue(), 18));
		btnOk.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				configurationWindow.confirm();
			}
		});
		JButton btnCancel = GraphicUtil.createGradientTextButton(df, configurationWindow.getApplication().getResourceString("CANCEL_BTN_LABEL"), bg);
		btnCancel.setPreferredSize(new Dimension(73 + configurationWindow.getApplication().getFontSize().intValue(), 18));
		btnCancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				close();
			}
		});

		// Aggiunta al pannello
		GridBagLayout gbl = new GridBagLayout();
		GridBagConstraints gbc = new GridBagConstraints();
		buttonPanel.setLayout(gbl);
		// A 15-pixel right gap follows Save and Preview; it is reset to zero before Cancel so the
		// last button has no trailing gap.
		gbc.insets = new Insets(0, 0, 0, 15);
		gbc.fill = GridBagConstraints.NONE; gbc.weightx = 1;
		gbc.anchor = GridBagConstraints.EAST;
		GraphicUtil.gblAdd(buttonPanel, new JLabel(""), gbc, 0, 0, 1, 1);

		gbc.anchor = GridBagConstraints.CENTER;
		gbc.weightx = 0;
		GraphicUtil.gblAdd(buttonPanel, btnOk, gbc, 1, 0, 1, 1);
		GraphicUtil.gblAdd(buttonPanel, btnPreview, gbc, 2, 0, 1, 1);
		gbc.insets = new Insets(0, 0, 0, 0);
		GraphicUtil.gblAdd(buttonPanel, btnCancel, gbc, 3, 0, 1, 1);
		gbc.weightx = 1;
		gbc.anchor = GridBagConstraints.WEST;
		GraphicUtil.gblAdd(buttonPanel, new JLabel(""), gbc, 4, 0, 1, 1);

		return buttonPanel;
	}

	/**
	 * Does nothing without a selection. The label and internal name are read at the same index so
	 * the pair stays matched in the target list.
	 */
	protected void moveLeftToRight() {
		int i = sourceList.getSelectedIndex();
		if (i >= 0) {
			Object selected = sourceList.getSelectedValue();
			Object intSelected = sourceList.internalItem.get(i);
			// The entry is removed from the source and the view scrolled only when addElement
			// reports success; otherwise the source keeps it.
			if (targetList.addElement(selected, intSelected)) {
				targetList.scrollRectToVisible(targetList.getCellBounds(targetList.internalItem.size() - 1, targetList.internalItem.size() - 1));
				sourceList.removeElement();
			}
		}
	}

	/**
	 * Mirror of moveLeftToRight: the selected visible column goes back to the hidden list, removed
	 * from the target only when the add succeeds.
	 */
	protected void moveRightToLeft() {
		int i = targetList.getSelectedIndex();
		if (i >= 0) {
			Object selected = targetList.getSelectedValue();
			Object intSelected = targetList.internalItem.get(i);
			if (sourceList.addElement(selected, intSelected)) {
				sourceList.scrollRectToVisible(sourceList.getCellBounds(sourceList.internalItem.size() - 1, sourceList.internalItem.size() - 1));
				targetList.removeElement();
			}

		}
	}

	protected void close() {
		configurationWindow.close();
	}

	/**
	 * Sets the given model on the list, wraps it in a scroll pane with gradient scroll bars in the
	 * configuration colour, and puts a bold label above it.
	 */
	private JPanel getListPanel(DNDColumnsList list, String labelName, DefaultListModel listModel) {
		JPanel listPanel = GraphicUtil.createPanelWithInsets(new Insets(0, 0, 0, 0));
		listPanel.setBackground(bg1);
		JScrollPane scrollPane = new JScrollPane(list);
		scrollPane.getHorizontalScrollBar().setUI((ScrollBarUI) GradientScrollBarUI.createUI(scrollPane.getHorizontalScrollBar(), bgConf));
		scrollPane.getVerticalScrollBar().setUI((ScrollBarUI) GradientScrollBarUI.createUI(scrollPane.getVerticalScrollBar(), bgConf));
		scrollPane.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
		list.setModel(listModel);
		JLabel nameListName = new JLabel(labelName);
		nameListName.setBackground(bg1);
		nameListName.setForeground(fg);
		nameListName.setFont(new Font(df.getName(), Font.BOLD, df.getSize()));
		listPanel.setLayout(new BorderLayout());
		listPanel.add(BorderLayout.NORTH, nameListName);
		listPanel.add(BorderLayout.CENTER, scrollPane);
		return listPanel;
	}

	/**
	 * Swaps the selected hidden entry with the one above by removing and reinserting it in both
	 * the model and internalItem. For example, index 2 moves to 1 and the selection follows; index
	 * 0 is left alone.
	 */
	protected void sourceItemUp() {
		int i = sourceList.getSelectedIndex();
		if (i > 0) {
			Object obj1 = sourceList.getSelectedValue();
			Object item1 = sourceList.internalItem.get(i);
			// Removal happens before insertion, so after removing index i the target slot i - 1 is
			// still valid in both structures.
			sourceModel.remove(i);
			sourceList.internalItem.remove(i);
			sourceModel.insertElementAt(obj1, i - 1);
			sourceList.internalItem.insertElementAt(item1, i - 1);
			sourceList.setSelectedIndex(i - 1);
			sourceList.scrollRectToVisible(sourceList.getCellBounds(i - 1, i - 1));

		}
	}

	/**
	 * Moves the selected hidden entry one row down; the last row and an empty selection (-1) fail
	 * the guard and are ignored.
	 */
	protected void sourceItemDown() {
		int i = sourceList.getSelectedIndex();
		if ((i >= 0) && (i < sourceModel.size() - 1)) {
			Object obj1 = sourceList.getSelectedValue();
			Object item1 = sourceList.internalItem.get(i);
			sourceModel.remove(i);
			sourceList.internalItem.remove(i);
			sourceModel.insertElementAt(obj1, i + 1);
			sourceList.internalItem.insertElementAt(item1, i + 1);
			sourceList.setSelectedIndex(i + 1);
			sourceList.scrollRectToVisible(sourceList.getCellBounds(i + 1, i + 1));

		}
	}

	/**
	 * Same remove-then-insert swap as sourceItemUp, applied to the visible list, whose order
	 * becomes the column order in the built format.
	 */
	protected void targetItemUp() {
		int i = targetList.getSelectedIndex();
		if (i > 0) {
			Object obj1 = targetList.getSelectedValue();
			Object item1 = targetList.internalItem.get(i);

			targetModel.remove(i);
			targetList.internalItem.remove(i);

			targetModel.insertElementAt(obj1, i - 1);
			targetList.internalItem.insertElementAt(item1, i - 1);
			targetList.setSelectedIndex(i - 1);
			targetList.scrollRectToVisible(targetList.getCellBounds(i - 1, i - 1));

		}
	}

	/**
	 * With three visible columns only indexes 0 and 1 can move down, since the guard requires i <
	 * size - 1.
	 */
	protected void targetItemDown() {
		int i = targetList.getSelectedIndex();
		if ((i >= 0) && (i < targetModel.size() - 1)) {
			Object obj1 = targetList.getSelectedValue();
			Object item1 = targetList.internalItem.get(i);
			targetModel.remove(i);
			targetList.internalItem.remove(i);
			targetModel.insertElementAt(obj1, i + 1);
			targetList.internalItem.insertElementAt(item1, i + 1);
			targetList.setSelectedIndex(i + 1);
			targetList.scrollRectToVisible(targetList.getCellBounds(i + 1, i + 1));

		}
	}

	/**
	 * Builds a ClientTableFormat from the visible internal names in list order, merges it into
	 * tableFormat and stores it on bfcInfo. When reload is true, it hands the merged format to the
	 * configuration window under tableFormatName.
	 */
	protected void configureTableFormat(boolean reload) {
		ClientTableFormat ctf = new ClientTableFormat();
		String name = null;
		ColumnFormat column = null;
		// Configura la dimensione delle colonne
		for (int i = 0; i < targetList.internalItem.size(); i++) {
			name = (String) targetList.internalItem.get(i);
			column = tableFormat.getColumnByName(name);
			if (column != null) {
				// Recupera la larghezza della colonna, viene aggiunta al formato
				Integer witdh = column.getColumnPixelWidth();
				// A column whose pixel width is null is recorded with -1.
				int w = -1;
				if (witdh != null) {
					w = witdh.intValue();
				}
				ctf.setVisibleColumnInfo(name, w);
			} else {
				if (LoggingService.getDefaultLogger().isLoggingError()) {
					LoggingService.getDefaultLogger().logError(this, "Column non Found : name = " + name);
				}
			}
		}
		// The merge happens before bfcInfo is updated and before any reload, so the configuration
		// window receives the already merged tableFormat.
		tableFormat.merge(ctf);

    bfcInfo.setBookFcClientTableFormat(ctf);

		// Applica il formato colonne tramite la finestra di configurazione
		if (reload) {
			configurationWindow.configureTableFormat(tableFormatName, tableFormat);
		}
	}

	/**
	 * Summary : Mostra l'anteprima del book con le colonne visibili selezionate
	 *
	 */
	protected void apply() {
		// Shows the visible selection in the preview window without merging it into tableFormat or
		// touching this panel's bfcInfo. The cast assumes the preview window is an
		// FCOrderEntryWindow.
		FCOrderEntryWindow p =( FCOrderEntryWindow)configurationWindow.getPreview();
    BookFcInfo preInfo = p.getBookInfoPreview();
		p.show();
    // The first preview starts from a clone of bfcInfo; later previews reuse the info the preview
    // window already holds.
    if (preInfo == null) preInfo = (BookFcInfo)bfcInfo.clone();
    String name = null;
		ColumnFormat column = null;
    // Configura la dimensione delle colonne
		ClientTableFormat ctf = new ClientTableFormat();
		// Same column-width loop as configureTableFormat: list order is kept, widths default to -1
		// and unknown names are only logged.
		for (int i = 0; i < targetList.internalItem.size(); i++) {
			name = (String) targetList.internalItem.get(i);
			column = tableFormat.getColumnByName(name);
			if (column != null) {
				// Recupera la larghezza della colonna, viene aggiunta al formato
				Integer witdh = column.getColumnPixelWidth();
				int w = -1;
				if (witdh != null) {
					w = witdh.intValue();
				}
				ctf.setVisibleColumnInfo(name, w);
			} else {
				if (LoggingService.getDefaultLogger().isLoggingError()) {
					LoggingService.getDefaultLogger().logError(this, "Column non Found : name = " + name);
				}
			}
		}
    // The new format replaces whatever format the preview info held before it is reloaded into the
    // preview.
    preInfo.setBookFcClientTableFormat(ctf);
    ((FCOrderEntryWindow)configurationWindow.getPreview()).reloadBookInfoPreview(preInfo);
	}

	/**
	 * Summary: Ricarica le listbox con le colonne visibili e quelle non visibili
	 */
	public void reload() {
    // Rebuilds both lists from the current tableFormat, discarding any unsaved moves; each model
    // and its internalItem are cleared together so indexes stay paired.
    targetModel.removeAllElements();
		targetList.internalItem.removeAllElements();
    if (tableFormat != null) {
			for (int i = 0; i < tableFormat.getColumnCount(); i++) {
				String itemName = tableFormat.getColumn(i).getColumnName();

				if (itemName != null) {
					String label = configurationWindow.getApplication().getResourceString(PREFIX + itemName);
					targetModel.addElement(label != null ? label : itemName);
					targetList.internalItem.addElement(itemName);
				}
			}
		} else {
			targetModel.addElement("Target Item1");
			targetModel.addElement("Target Item2");
			targetModel.addElement("Target Item3");
			targetModel.addElement("Target Item4");
		}

    // Read after the visible list is rebuilt because the hidden-list filter compares against
    // targetModel.
    Hashtable column = tableFormat.getAllColumn();
    sourceModel.removeAllElements();
		sourceList.internalItem.removeAllElements();
		if (column != null) {
			for (Enumeration names = column.keys(); names.hasMoreElements();) {
				String itemName = (String) names.nextElement();
				String str = null;
				try {
					str = configurationWindow.getApplication().getResourceString(PREFIX + itemName);
				} catch (MissingResourceException mre) {
				}
				// Here only columns whose resource lookup gives a non-null label are listed as
				// hidden; the internal name is not used as a fallback label.
				if (str != null && targetModel.contains(str) == false) {
					sourceModel.addElement(str);
					sourceList.internalItem.addElement(itemName);
				}
			}
		} else {
			sourceModel.addElement("Source Item1");
			sourceModel.addElement("Source Item2");
			sourceModel.addElement("Source Item3");
			sourceModel.addElement("Source Item4");
		}


	}

	/**
	 * Maps the table format name to a window class name: "Order" matches only with exact case,
	 * "watchlist" and "Portafoglio" match ignoring case, and any other name gives null.
	 */
	private String getWindowClassName() {
		String windowClassName = null;
		if (tableFormatName.equals("Order")) {
			windowClassName = "it.milevo.app.redux.application.OrdersWindow";
		} else if (tableFormatName.equalsIgnoreCase("watchlist")) {
			windowClassName = "it.milevo.app.redux.application.WatchlistWindow";
		} else if (tableFormatName.equalsIgnoreCase("Portafoglio")) {
			windowClassName = "it.milevo.app.redux.application.PortafoglioWindow";
		}

		return windowClassName;
	}

}
