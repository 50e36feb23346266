/*
 * Builds a column-chooser panel with two lists: hidden columns on the left (source) and visible
 * columns on the right (target). In each list, the DefaultListModel holds the displayed labels,
 * and the list's internalItem vector holds the column names at the same indices, so every move or
 * reorder must change both in step. The constructor and reload fill the target list from the table
 * format's columns in order. They fill the source list with every other column whose label is not
 * already shown. Buttons move entries between the lists, reorder the visible list, preview the
 * layout (apply), save through the configuration window, or close it. apply and
 * configureTableFormat both turn the target's name order into a ClientTableFormat.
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

public class FcOeColumnsChooser extends GraphicUtil.JPanelWithInsets {
	/**
	 * Resource-key prefix for column labels: the label for column "X" is looked up under "CC_X",
	 * and the bare column name is used when no label is found.
	 */
	protected final String PREFIX = "CC_";

	protected DataFormat dataFormat;

	protected TableFormat tableFormat;

	protected FcOeConfigurationWindow configurationWindow;

	protected String tableFormatName;

	/**
	 * Left-hand list of hidden columns; its internalItem vector holds column names that match
	 * sourceModel's labels index by index.
	 */
	protected DNDColumnsList sourceList;

	/**
	 * Right-hand list of visible columns, kept in the order they will be displayed; internalItem
	 * holds the names that match targetModel's labels.
	 */
	protected DNDColumnsList targetList;

	protected DefaultListModel targetModel;

	protected DefaultListModel sourceModel;

	protected BookFcInfo bfcInfo;

	protected String typeName = null;

	protected Color bg;

	protected Color bg1;

	protected Color bgConf;

	protected Color fg;

	protected Font df;

	/**
	 * Colours and the font are read from the application before any list or panel is built,
	 * because the panel builders below use the bg, bg1, fg and df fields.
	 */
	public FcOeColumnsChooser(final FcOeConfigurationWindow configuration, final String tableFormatName, TableFormat tableFormat, String typeName, BookFcInfo bookInfo) {
		super();
		this.configurationWindow = configuration;
		this.tableFormatName = tableFormatName;

		this.typeName = typeName;
		this.bfcInfo = bookInfo;

        bgConf = configuration.getApplication().getConfBackgroundColor();

		bg = bgConf;

		bg1 = bgConf;

        fg = configuration.getApplication().getConfForegroundColor();
		df = configuration.getApplication().getDefaultFont();
		this.tableFormat = tableFormat;

		String title = "IwFcBook";
		// All columns the table format knows, keyed by column name; the source list is derived
		// from these keys minus the ones already visible.
		Hashtable column = tableFormat.getAllColumn();

		targetList = new DNDColumnsList(1, column.size());

		targetList.setFont(df);
		targetModel = new DefaultListModel();
		new Vector();
		if (tableFormat != null) {
			// Visible columns are taken in the table format's own column order, so the target list
			// starts out showing the current layout.
			for (int i = 0; i < tableFormat.getColumnCount(); i++) {
				String itemName = tableFormat.getColumn(i).getColumnName();

				if (itemName != null) {
					String label = configurationWindow.getApplication().getResourceString(PREFIX + itemName);
					targetModel.addElement(label != null ? label : itemName);
					// The column name goes into internalItem at the same index as its label, which
					// is what lets later code map a selected label back to its column.
					targetList.internalItem.addElement(itemName);
				}
			}
		}
		else
		{
			targetModel.addElement("Target Item1");
			targetModel.addElement("Target Item2");
			targetModel.addElement("Target Item3");
			targetModel.addElement("Target Item4");
		}

		JPanel targetPanel = getListPanel(targetList, configuration.getApplication().getResourceString("VISIBLE_COL_LABEL"), targetModel);
		// The up/down buttons sit east of the visible list, so only the target list can be
		// reordered from this panel.
		targetPanel.add("East", createEastButtonPanel());
        targetPanel.setBackground(bg1);


		sourceList = new DNDColumnsList(0, column.size()-1);

		sourceList.setFont(df);
		sourceModel = new DefaultListModel();
		new Vector();
		if (column != null) {
			// Hashtable key enumeration has no defined order, so the hidden list's initial order
			// does not follow the table's column order.
			Enumeration names = column.keys();
			while (names.hasMoreElements()) {
				String itemName = (String)names.nextElement();
				String str = null;
				try {
					// A missing resource key may surface as MissingResourceException; it is caught
					// so that one unlabeled column does not abort building the panel.
					str = configurationWindow.getApplication().getResourceString(PREFIX + itemName);
				} catch (MissingResourceException ex) {
					// no label available: the column name is used instead
				}
				if (str == null && itemName != null)
					str = itemName;
				// Exclusion compares displayed labels, not column names, so a column is hidden
				// from the left list whenever its label already appears on the right.
				if (str != null && !targetModel.contains(str)) {
					sourceModel.addElement(str);
					sourceList.internalItem.addElement(itemName);
				}
			}
		}
		else
		{
			sourceModel.addElement("Source Item1");
			sourceModel.addElement("Source Item2");
			sourceModel.addElement("Source Item3");
			sourceModel.addElement("Source Item4");
		}

		JPanel sourcePanel= getListPanel(sourceList, configuration.getApplication().getResourceString("HIDDEN_COL_LABEL"), sourceModel);
        sourcePanel.setBackground(bg1);
		JPanel centralButtonPanel = createCentralButtonPanel();
		sourcePanel.add("East", centralButtonPanel);
		JPanel listPanel = GraphicUtil.createPanelWithInsets(new Insets(0, 0, 4, 0));
		listPanel.setBackground(bg1);
		listPanel.setLayout(new BoxLayout(listPanel, BoxLayout.X_AXIS));
		listPanel.add(sourcePanel);
		listPanel.add(targetPanel);
		// The width available to the two lists is the combined preferred width minus the central
		// arrow buttons, e.g. 400 - 40 = 360.
		Dimension dim =
			new Dimension(
				listPanel.getPreferredSize().width - centralButtonPanel.getPreferredSize().width,
				listPanel.getPreferredSize().height);
		// Each half gets width/2 - 2; with 360 that is 178, and the next two lines give source 183
		// and target 173, so the two sides share the width unevenly.
		Dimension dim2 = new Dimension(dim.width / 2 - 2, sourcePanel.getPreferredSize().height);
		sourcePanel.setPreferredSize(new Dimension(dim2.width + 5, dim2.height));
		targetPanel.setPreferredSize(new Dimension(dim2.width-5, dim2.height));

		JPanel centerPanel = GraphicUtil.createPanelWithInsets(new Insets(5, 5, 5, 5));

		// Two one-pixel line borders in the configured colours, nested, frame the pair of lists.
		centerPanel.setBorder(
			BorderFactory.createCompoundBorder(
				new LineBorder(configuration.getApplication().getConfLine1Color(), 1),
				new LineBorder(configuration.getApplication().getConfLine2Color(), 1)));

		centerPanel.setBackground(bg1);

		centerPanel.setLayout(new BorderLayout());
		centerPanel.add(listPanel);
		
		setInsets(new Insets(5, 5, 0, 5));
		setBackground(bg);
		setLayout(new BorderLayout(0, 0));
		add("Center", centerPanel);
		add("South", createButtonPanel());        
        
	}

	/**
	 * Builds the left/right arrow column placed between the lists; moveleft returns the selected
	 * visible column to the hidden list, and moveright does the reverse.
	 */
	protected JPanel createCentralButtonPanel() {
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

		JPanel buttonPanel = GraphicUtil.createPanelWithInsets(new Insets(0, 0, 0, 0));
		GridBagLayout gbl = new GridBagLayout();
		GridBagConstraints gbc = new GridBagConstraints();
		buttonPanel.setLayout(gbl);
		buttonPanel.setBackground(bg1);

		gbc.insets = new Insets(0, 4, 0, 4);
		gbc.fill = GridBagConstraints.NONE;

		gbc.anchor = GridBagConstraints.NORTH;
		gbc.weightx = 1;
		gbc.weighty = 1;

		// Empty labels with weighty 1 above and below absorb the spare height, so the two arrow
		// buttons (weighty 0) stay vertically centred.
		GraphicUtil.gblAdd(buttonPanel, new JLabel(), gbc, 0, 0, 1, 1);

		gbc.anchor = GridBagConstraints.CENTER;
		gbc.weighty = 0;
		GraphicUtil.gblAdd(buttonPanel, btnMoveLeft, gbc, 0, 1, 1, 1);
		GraphicUtil.gblAdd(buttonPanel, btnMoveRight, gbc, 0, 2, 1, 1);
		gbc.weighty = 1;
		GraphicUtil.gblAdd(buttonPanel, new JLabel(), gbc, 0, 3, 1, 1);
		return buttonPanel;
	}

	/**
	 * Builds the up/down arrows for reordering the visible list, using the same glue layout as the
	 * central panel but with narrower side insets.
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

		JPanel buttonPanel = GraphicUtil.createPanelWithInsets(new Insets(0, 0, 0, 0));
		GridBagLayout gbl = new GridBagLayout();
		GridBagConstraints gbc = new GridBagConstraints();
		buttonPanel.setLayout(gbl);
		buttonPanel.setBackground(bg1);
		gbc.insets = new Insets(0, 2, 0, 2);
		gbc.fill = GridBagConstraints.NONE;

		gbc.anchor = GridBagConstraints.NORTH;
		gbc.weightx = 1;
		gbc.weighty = 1;

		GraphicUtil.gblAdd(buttonPanel, new JLabel(), gbc, 0, 0, 1, 1);

		gbc.anchor = GridBagConstraints.CENTER;
		gbc.weighty = 0;
		GraphicUtil.gblAdd(buttonPanel, btnUpTarget, gbc, 0, 1, 1, 1);
		GraphicUtil.gblAdd(buttonPanel, btnDownTarget, gbc, 0, 2, 1, 1);
		gbc.weighty = 1;
		GraphicUtil.gblAdd(buttonPanel, new JLabel(), gbc, 0, 3, 1, 1);
		return buttonPanel;
	}

	/**
	 * Bottom row with Save, Preview and Cancel: Save delegates to the configuration window's
	 * confirm, Preview runs apply, and Cancel runs close.
	 */
	protected JPanel createButtonPanel() {
		JPanel buttonPanel = GraphicUtil.createPanelWithInsets(new Insets(5, 0, 5, 0));

		buttonPanel.setBackground(bg);

		JButton btnPreview = GraphicUtil.createGradientTextButton(df, configurationWindow.getApplication().getResourceString("ANTEPRIMA_LABEL"), bg);
		// Button width grows with the application font size, e.g. font size 12 gives 85 pixels, so
		// larger text still fits; the height stays fixed at 18.
		btnPreview.setPreferredSize(new Dimension(73 +  configurationWindow.getApplication().getFontSize().intValue(), 18));
		btnPreview.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {

				apply();
			}
		});

		JButton btnOk = GraphicUtil.createGradientTextButton(df, configurationWindow.getApplication().getResourceString("SAVE_LABEL"), bg);
		btnOk.setPreferredSize(new Dimension(73 +  configurationWindow.getApplication().getFontSize().intValue(), 18));
		btnOk.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
                configurationWindow.confirm();
			}
		});

		JButton btnCancel = GraphicUtil.createGradientTextButton(df, configurationWindow.getApplication().getResourceString("CANCEL_BTN_LABEL"), bg);
		btnCancel.setPreferredSize(new Dimension(73 +  configurationWindow.getApplication().getFontSize().intValue(), 18));
		btnCancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				close();
			}
		});

		GridBagLayout gbl = new GridBagLayout();
		GridBagConstraints gbc = new GridBagConstraints();
		buttonPanel.setLayout(gbl);
		gbc.insets = new Insets(0, 0, 0, 15);
		gbc.fill = GridBagConstraints.NONE;
		gbc.weightx = 1;
		// *** Add horizontal glue
		gbc.anchor = GridBagConstraints.EAST;
		// Empty labels with weightx 1 at both ends split the spare width, which centres the three
		// buttons between them.
		GraphicUtil.gblAdd(buttonPanel, new JLabel(""), gbc, 0, 0, 1, 1);

		gbc.anchor = GridBagConstraints.CENTER;
		gbc.weightx = 0;
		GraphicUtil.gblAdd(buttonPanel, btnOk, gbc, 1, 0, 1, 1);
		GraphicUtil.gblAdd(buttonPanel, btnPreview, gbc, 2, 0, 1, 1);
		// The last button gets no right inset, so the 15-pixel gap appears only between buttons.
		gbc.insets = new Insets(0, 0, 0, 0);
		GraphicUtil.gblAdd(buttonPanel, btnCancel, gbc, 3, 0, 1, 1);
		gbc.weightx = 1;
		gbc.anchor = GridBagConstraints.WEST;
		GraphicUtil.gblAdd(buttonPanel, new JLabel(""), gbc, 4, 0, 1, 1);
		return buttonPanel;
	}

	/**
	 * Moves the selected hidden column into the visible list. Its label and its internal name are
	 * read at the same index before anything changes.
	 */
	protected void moveLeftToRight() {
		int i = sourceList.getSelectedIndex();
		if (i >= 0) {
			Object selected = sourceList.getSelectedValue();
            Object intSelected = sourceList.internalItem.get(i);
			// Removal from the source side runs only when the target's addElement returns true,
			// and the target is then scrolled to its last row.
			if (targetList.addElement(selected,intSelected)) {
				targetList.scrollRectToVisible(targetList.getCellBounds(targetList.internalItem.size()-1, targetList.internalItem.size()-1));
				sourceList.removeElement();
			}
		}
	}

	/**
	 * Mirror of moveLeftToRight: it returns the selected visible column to the hidden list, with
	 * the same add-then-remove order.
	 */
	protected void moveRightToLeft() {
		int i = targetList.getSelectedIndex();
		if (i >= 0) {
			Object selected = targetList.getSelectedValue();
            Object intSelected = targetList.internalItem.get(i);
			if (sourceList.addElement(selected, intSelected)) {
				sourceList.scrollRectToVisible(sourceList.getCellBounds(sourceList.internalItem.size()-1, sourceList.internalItem.size()-1));
				targetList.removeElement();
			}
		}
	}

    
	/**
	 * Cancel only asks the configuration window to close; nothing built in this panel is applied.
	 */
	protected void close() {

        configurationWindow.close();
    }


	/**
	 * Wraps a list in a scroll pane with gradient scroll bars and a bold title above it; it also
	 * installs the given model on the list, so callers pass the model they will go on to mutate.
	 */
	private JPanel getListPanel(DNDColumnsList list, String labelName, DefaultListModel listModel) {


		JPanel listPanel = GraphicUtil.createPanelWithInsets(new Insets(0, 0, 0, 0));
		listPanel.setBackground(bg);
		
        JScrollPane scrollPane = new JScrollPane(list);
        scrollPane.getHorizontalScrollBar().setUI((ScrollBarUI)GradientScrollBarUI.createUI(scrollPane.getHorizontalScrollBar(), bgConf));
        scrollPane.getVerticalScrollBar().setUI((ScrollBarUI)GradientScrollBarUI.createUI(scrollPane.getVerticalScrollBar(), bgConf));

		scrollPane.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));

		list.setModel(listModel);
		JLabel nameListName = new JLabel(labelName);
		nameListName.setBackground(bg);
		nameListName.setForeground(fg);
        nameListName.setFont(new Font(df.getName(), Font.BOLD, df.getSize()));
		listPanel.setLayout(new BorderLayout());
		listPanel.add(nameListName, BorderLayout.NORTH);
		listPanel.add(scrollPane,BorderLayout.CENTER);
		return listPanel;
	}

	/**
	 * Moves the selected hidden entry one row up by removing it and reinserting it at i - 1 in
	 * both the model and internalItem; index 0 is left alone.
	 */
	protected void sourceItemUp() {
		int i = sourceList.getSelectedIndex();
		if (i > 0) {
			Object value = sourceList.getSelectedValue();
            Object item = sourceList.internalItem.get(i);
			sourceModel.remove(i);
            sourceList.internalItem.remove(i);
			sourceModel.insertElementAt(value, i - 1);
            sourceList.internalItem.insertElementAt(item, i - 1);
			sourceList.setSelectedIndex(i - 1);
			sourceList.scrollRectToVisible(sourceList.getCellBounds(i - 1, i - 1));
		}
	}

	protected void sourceItemDown() {

		int i = sourceList.getSelectedIndex();
		// The guard stops the last row from moving down; with 5 entries, index 3 moves to 4, while
		// index 4 or no selection (-1) does nothing.
		if (i >= 0 && i < sourceModel.size() - 1) {
			Object value = sourceList.getSelectedValue();
            Object item = sourceList.internalItem.get(i);
			sourceModel.remove(i);
            sourceList.internalItem.remove(i);
			sourceModel.insertElementAt(value, i + 1);
            sourceList.internalItem.insertElementAt(item, i + 1);
			sourceList.setSelectedIndex(i + 1);
			sourceList.scrollRectToVisible(sourceList.getCellBounds(i + 1, i + 1));
		}
	}

	/**
	 * Same removal and reinsert as sourceItemUp, applied to the visible list, so the selection and
	 * the column names follow the moved label.
	 */
	protected void targetItemUp() {
		int i = targetList.getSelectedIndex();
		if (i > 0) {
			Object value = targetList.getSelectedValue();
            Object item = targetList.internalItem.get(i);
			targetModel.remove(i);
            targetList.internalItem.remove(i);
			targetModel.insertElementAt(value, i - 1);
            targetList.internalItem.insertElementAt(item, i - 1);
			targetList.setSelectedIndex(i - 1);
			targetList.scrollRectToVisible(targetList.getCellBounds(i - 1, i - 1));
		}
	}

	protected void targetItemDown() {

		int i = targetList.getSelectedIndex();
		// With 5 visible entries, only indices 0 to 3 pass this check, so the bottom column cannot
		// be pushed past the end.
		if (i >= 0 && i < targetModel.size() - 1) {
			Object value = targetList.getSelectedValue();
            Object item = targetList.internalItem.get(i);
			targetModel.remove(i);
            targetList.internalItem.remove(i);
			targetModel.insertElementAt(value, i + 1);
            targetList.internalItem.insertElementAt(item, i + 1);
			targetList.setSelectedIndex(i + 1);
			targetList.scrollRectToVisible(targetList.getCellBounds(i + 1, i + 1));
		}
	}    

    /**
     * Builds a ClientTableFormat from the visible names in list order and merges it into
     * tableFormat. It stores the same object in bfcInfo and, only when reload is true, asks the
     * configuration window to apply the format under tableFormatName.
     */
    protected void configureTableFormat(boolean reload) {
        ClientTableFormat ctf = new ClientTableFormat();

        for (int i = 0; i < targetList.internalItem.size(); i++) {
            String name = (String)targetList.internalItem.get(i);
            ColumnFormat column = tableFormat.getColumnByName(name);
            if (column != null) {
                // A column with no stored pixel width is recorded with -1.
                Integer witdh = column.getColumnPixelWidth();
                int w = -1;
                if (witdh != null) w = witdh.intValue();
                ctf.setVisibleColumnInfo(name, w);
            } else if (LoggingService.getDefaultLogger().isLoggingError() == true) {
                LoggingService.getDefaultLogger().logError(this,"Column non Found : name = " + name);
            }
        }

        tableFormat.merge(ctf);
        bfcInfo.setStockPFClientTableFormat(ctf);
        if (reload == true) configurationWindow.configureTableFormat(tableFormatName, tableFormat);
    }

    /**
     * Preview path: it builds the same visible-column format as configureTableFormat, but applies
     * it to the preview window's book info rather than to tableFormat or bfcInfo.
     */
    protected void apply() {
        FCOrderEntryWindow p = (FCOrderEntryWindow)configurationWindow.getPreview();
        BookFcInfo preInfo = p.getBookInfoPreview();
        // The preview window is shown before its book info is replaced, and it is reloaded again
        // at the end with the new format.
        p.show();
        if (preInfo == null)
        {
            // With no preview info yet, the format is applied to bfcInfo.clone(), so this method
            // never calls the setter on bfcInfo itself.
            preInfo = (BookFcInfo)bfcInfo.clone();
        }
        ClientTableFormat ctf = new ClientTableFormat();
        for (int i = 0; i < targetList.internalItem.size(); i++) {
            String name = (String)targetList.internalItem.get(i);
            ColumnFormat column = tableFormat.getColumnByName(name); 
            if (column != null) {
                Integer witdh = column.getColumnPixelWidth();
                int w = -1;
                if (witdh != null) w = witdh.intValue();
                ctf.setVisibleColumnInfo(name, w);
            } else {
                if (LoggingService.getDefaultLogger().isLoggingError() == true) LoggingService.getDefaultLogger().logError(this,"Column non Found : name = " + name);
            }
        }
        preInfo.setStockPFClientTableFormat(ctf);
        ((FCOrderEntryWindow)configurationWindow.getPreview()).reloadBookInfoPreview(preInfo);

    }
    
    /**
     * Rebuilds both lists from tableFormat's current state. Both models and both internalItem
     * vectors are cleared first, so no stale label or name stays in either list.
     */
    public void reload() {

        targetModel.removeAllElements();
		targetList.internalItem.removeAllElements();
        if (tableFormat != null) {
            for (int i = 0; i < tableFormat.getColumnCount(); i++) {
				String itemName =  tableFormat.getColumn(i).getColumnName();

				if (itemName != null) {
					String label = configurationWindow.getApplication().getResourceString(PREFIX + itemName);
					targetModel.addElement(label != null ? label : itemName);
					targetList.internalItem.addElement(itemName);
				}

            }
        }    else
        {
            targetModel.addElement("Target Item1");
            targetModel.addElement("Target Item2");
            targetModel.addElement("Target Item3");
            targetModel.addElement("Target Item4");
        }
        // The hidden list is computed after the visible list is rebuilt, because the exclusion
        // test reads targetModel.
        Hashtable column = tableFormat.getAllColumn();


        sourceModel.removeAllElements();
		sourceList.internalItem.removeAllElements();
        if (column != null) {
            Enumeration names = column.keys();
            while (names.hasMoreElements()) {
                String itemName = (String)names.nextElement();
                String str = null;
                try {
                    str = configurationWindow.getApplication().getResourceString(PREFIX + itemName);
                } catch (MissingResourceException ex) {
                    // no label available: the column is left out
                }
                // Unlike the constructor, there is no fallback to the column name here, so a
                // column whose label lookup gives null or throws is not listed as hidden.
                if (str != null && !targetModel.contains(str)) {
                    sourceModel.addElement(str);
                    sourceList.internalItem.addElement(itemName);
                }
            }
        } else
        {
            sourceModel.addElement("Source Item1");
            sourceModel.addElement("Source Item2");
            sourceModel.addElement("Source Item3");
            sourceModel.addElement("Source Item4");
        }


    }

}
