/*
 * Lets the user pick which columns of a book table are visible and in what order, using two lists:
 * hidden columns on the left and visible columns on the right. Each list shows localized labels in
 * its model, while its internalItem vector holds the raw column names at the same indexes. The
 * move and reorder methods change both sides by the same index so the two stay aligned. Save turns
 * the right-hand names into a ClientTableFormat, merges it into the table format, stores it in the
 * book info and asks the application to reconfigure. Preview sends the same format to a separate
 * preview window, working on a copy of the book info.
 */
package it.milevo.app.redux.application.config;

import it.milevo.app.redux.application.Application;
import it.milevo.app.redux.application.FCOrderEntryWindow;
import it.milevo.app.redux.application.InternalWindow;
import it.milevo.app.redux.application.action.ActionTemplate;
import it.milevo.app.redux.application.action.CloseAction;
import it.milevo.app.redux.application.action.DetachInternalWindowAction;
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
import javax.swing.JLayeredPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.border.EtchedBorder;
import javax.swing.border.LineBorder;
import javax.swing.plaf.ScrollBarUI;

public class FcOeColumnsChooserWindow extends InternalWindow
{
	/**
	 * Prepended to a column name to build its resource key: a column named "PRICE" is looked up as
	 * "CC_PRICE".
	 */
	protected final String PREFIX = "CC_"; // prefisso per chiavi di risorsa

	protected DataFormat dataFormat;
    protected TableFormat tableFormat;
    protected String tableFormatName;

    /**
     * Visible order is the order of this list; what gets saved is its internalItem vector, not the
     * labels shown.
     */
    protected DNDColumnsList sourceList; /* lista di sinistra */
    protected DNDColumnsList targetList; /* lista di destra */
	/**
	 * Holds display labels only; the matching raw names live in targetList.internalItem at the
	 * same index.
	 */
	protected DefaultListModel targetModel; /* model della lista di destra */
	protected DefaultListModel sourceModel; /* model della lista di sinistra */
	/**
	 * Receives the saved ClientTableFormat in configureTableFormat; apply works on a clone of it
	 * instead.
	 */
	protected BookFcInfo bfcInfo;

	/**
	 * Created on demand by getPreview and reused while it stays visible.
	 */
	protected FCOrderEntryWindow preview;

	protected ActionTemplate closeAction;
	protected String typeName = null; 
	protected String wName = null;

	// colori
	protected Color bg;
	protected Color bg1;
	protected Color bg2;
	protected Color confBg;
	protected Color fg;
	protected Font df;

	public FcOeColumnsChooserWindow(Application appl, String wName, String tableFormatName, TableFormat tableFormat,String typeName, BookFcInfo bookInfo)
	{
		super(appl, "FcOeColumnsChooser", "", appl.getResourceString("iwFcBookLabel")+" "+typeName+" - "+appl.getResourceString("CHANGE_COLUMNS_LABEL"), true, true, true, true);
		
		this.tableFormatName = tableFormatName;
		this.typeName = typeName;
		this.wName = wName;
		
		// memorizzo il bookInfo
		this.bfcInfo = bookInfo;

        bg = application.getBackgroundColor();
        bg1 = application.getBackground1Color();
        bg2 = application.getBackground2Color();
        confBg = application.getConfBackgroundColor();
        fg = application.getForegroundColor();
        df = application.getDefaultFont();
        this.tableFormat = tableFormat;
        
		closeAction=new CloseAction(application.getResourceString("CLOSE_LABEL"), application,this);

		// Every column the format knows, keyed by column name; the hidden list is built from it by
		// leaving out what is already visible.
		Hashtable column = tableFormat.getAllColumn();

		// creo la lista di destra (target)
		targetList=new DNDColumnsList(ListSelectionModel.SINGLE_INTERVAL_SELECTION, column.size());
		targetList.setFont(df);

		targetModel = new DefaultListModel();
		Vector temp = new Vector();
		if (tableFormat != null)
		{
			// Walks the format's columns in their current order, so the right-hand list opens with
			// the table's existing visible order.
			for (int i=0; i<tableFormat.getColumnCount(); i++)
			{
				String itemName = tableFormat.getColumn(i).getColumnName();
	            if (itemName!= null)
	            {
		            // When no label resource exists, the raw column name is shown instead.
		            String label = application.getResourceString(PREFIX+itemName);
		            targetModel.addElement(label != null ? label : itemName);
		            // The raw name is appended in the same step as the label so index i means the
		            // same column in both vectors.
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
		JPanel targetPanel = getListPanel(targetList,application.getResourceString("VISIBLE_COL_LABEL"),targetModel);
		targetPanel.add("East",createEastButtonPanel());
		targetPanel.setBackground(bg1);

		// creo la lista di sinistra
		sourceList=new DNDColumnsList(ListSelectionModel.SINGLE_SELECTION, column.size()-1);
		sourceList.setFont(df);

		sourceModel = new DefaultListModel();
		temp = new Vector();
		if (column != null)
		{
			// Hashtable key order is unspecified, so the hidden list has no guaranteed order.
			Enumeration names = column.keys();
			while (names.hasMoreElements())
			{
				String itemName = (String)names.nextElement();
				// costruisco un ID : nome colonna con prefisso

				String str = null;
				// A missing resource is swallowed here, and the raw name is used as the label
				// instead.
				try{
				str = application.getResourceString(PREFIX+itemName);
				}catch (MissingResourceException e) {}
				if (str == null&&itemName!=null)
					str = itemName;
				if (str!=null)					
				{
					// The check compares displayed labels, so a column is kept out of the hidden
					// list when its label already appears on the right.
					if (!targetModel.contains(str))
					{
						sourceModel.addElement(str);
						sourceList.internalItem.addElement(itemName);
					}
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

		// creo le liste grafiche
		JPanel sourcePanel = getListPanel(sourceList,application.getResourceString("HIDDEN_COL_LABEL"),sourceModel);
		sourcePanel.setBackground(bg1);

		// creo il pannello con i bottoni centrali (move left/right)
		JPanel centralButtonPanel = createCentralButtonPanel();
		// lo inserisco a est nel pannello di sinistra
		sourcePanel.add("East",centralButtonPanel);

		// creo il pannello delle liste
		JPanel listPanel = GraphicUtil.createPanelWithInsets(new Insets(5,5,5,5));
		listPanel.setBackground(bg1);

		listPanel.setLayout(new BoxLayout(listPanel,BoxLayout.X_AXIS));
		listPanel.add(sourcePanel);

		// inserisco un bordo "doppio" attorno al pannello delle liste
		listPanel.add(targetPanel);
		listPanel.setBorder(BorderFactory.createCompoundBorder(new LineBorder(GraphicUtil.getLightColor(bg,60),1),new LineBorder(GraphicUtil.getLightColor(bg,70),1)));

		// Gives the two list panels an even split of the space left after the arrow column.
		// Example: list width 400 and arrows 30 give 370, then 370/2-2 = 183, so the source gets
		// 188 and the target 178.
		Dimension dim = new Dimension(listPanel.getPreferredSize().width-centralButtonPanel.getPreferredSize().width,listPanel.getPreferredSize().height);
		Dimension dim2 = new Dimension((dim.width/2-2),sourcePanel.getPreferredSize().height);

		sourcePanel.setPreferredSize(new Dimension(dim2.width+5,dim2.height));
		targetPanel.setPreferredSize(new Dimension(dim2.width-5,dim2.height));

		setLayout(new BorderLayout(0,0));
		JPanel internalPanel = GraphicUtil.createPanelWithInsets(new Insets(5,5,0,5));
		internalPanel.setLayout(new BorderLayout());
		internalPanel.setBackground(bg);
		internalPanel.add("Center", listPanel);
		add("Center", internalPanel);
		add("South", createButtonPanel());
		setName(tableFormatName);
		// PALETTE_LAYER places the window above frames on the default layer of the layered pane.
		setLayer(JLayeredPane.PALETTE_LAYER);
		setLocation(0, 0);

		// Height is fixed at 300 pixels, while the width stays whatever the layout asked for.
		setPreferredSize(new Dimension(getPreferredSize().width,300));
		setSize(new Dimension(getPreferredSize().width,300));
		
	}

	/**
	 * Builds the arrow column between the two lists. The left arrow sends the selected visible
	 * column back to the hidden list, and the right arrow does the reverse. Empty labels with
	 * weighty 1 above and below keep the buttons centred vertically.
	 */
	protected JPanel createCentralButtonPanel()
	{
		JButton btnMoveLeft = new JButton(application.getImage("moveleft"));
		btnMoveLeft.setMargin(new Insets(0,0,0,0));
		btnMoveLeft.setBorder(BorderFactory.createEmptyBorder(0,0,0,0));
		btnMoveLeft.setBackground(bg1);
		btnMoveLeft.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
			    moveRightToLeft();
			}
	    });

		JButton btnMoveRight = new JButton(application.getImage("moveright"));
		btnMoveRight.setMargin(new Insets(0,0,0,0));
		btnMoveRight.setBorder(BorderFactory.createEmptyBorder(0,0,0,0));
		btnMoveRight.setBackground(bg1);
		btnMoveRight.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
			    moveLeftToRight();
			}
	    });

		JPanel buttonPanel = GraphicUtil.createPanelWithInsets(new Insets(0,0,0,0));
		GridBagLayout gbl = new GridBagLayout();
		GridBagConstraints gbc = new GridBagConstraints();
		buttonPanel.setLayout(gbl);
		buttonPanel.setBackground(bg1);
		gbc.insets = new Insets(0,4,0,4);
		gbc.fill = GridBagConstraints.NONE;
		gbc.anchor = GridBagConstraints.NORTH;
		gbc.weightx = 1;
		gbc.weighty = 1;
		GraphicUtil.gblAdd(buttonPanel, new JLabel(), gbc, 0, 0, 1, 1);

		gbc.anchor = GridBagConstraints.CENTER;
		gbc.weighty = 0;
		GraphicUtil.gblAdd(buttonPanel, btnMoveLeft, gbc, 0, 1, 1, 1);		
		GraphicUtil.gblAdd(buttonPanel, btnMoveRight, gbc, 0, 2, 1, 1);

		gbc.weighty = 1;
		GraphicUtil.gblAdd(buttonPanel, new JLabel(), gbc, 0, 3, 1, 1);

		return(buttonPanel);
	}

	/**
	 * Same vertical layout as the central arrows, but the buttons reorder the visible list: they
	 * move its selected item up or down one row.
	 */
	protected JPanel createEastButtonPanel()
	{
		JButton btnUpTarget = new JButton(application.getImage("moveup"));
		btnUpTarget.setMargin(new Insets(0,0,0,0));
		btnUpTarget.setBorder(BorderFactory.createEmptyBorder(0,0,0,0));
		btnUpTarget.setBackground(bg1);
		btnUpTarget.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
			    targetItemUp();
			}
	    });

		JButton btnDownTarget = new JButton(application.getImage("movedown"));
		btnDownTarget.setMargin(new Insets(0,0,0,0));
		btnDownTarget.setBorder(BorderFactory.createEmptyBorder(0,0,0,0));
		btnDownTarget.setBackground(bg1);
		btnDownTarget.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
			    targetItemDown();
			}
	    });

		JPanel buttonPanel = GraphicUtil.createPanelWithInsets(new Insets(0,0,0,0));
		GridBagLayout gbl = new GridBagLayout();
		GridBagConstraints gbc = new GridBagConstraints();
		buttonPanel.setLayout(gbl);
		buttonPanel.setBackground(bg1);
		gbc.insets = new Insets(0,2,0,2);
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

		return(buttonPanel);
	}

	/**
	 * Bottom row with Save, Preview and Cancel, centred by stretchable empty labels at both ends.
	 * Each button is 73 pixels wide plus the font size, so a font size of 12 gives 85.
	 */
	protected JPanel createButtonPanel()
	{
		JPanel buttonPanel = GraphicUtil.createPanelWithInsets(new Insets(5,0,5,0));
		buttonPanel.setBackground(bg);

		JButton btnPreview = GraphicUtil.createGradientTextButton(df,application.getResourceString("ANTEPRIMA_LABEL"),bg);
		btnPreview.setPreferredSize(new Dimension(73+application.getFontSize().intValue(),18));

		btnPreview.addActionListener(new ActionListener() 
		{
			@Override
			public void actionPerformed(ActionEvent e) 
			{
				apply();
			}
		});

		JButton btnOk = GraphicUtil.createGradientTextButton(df,application.getResourceString("SAVE_LABEL"),bg);
		btnOk.setPreferredSize(new Dimension(73+application.getFontSize().intValue(),18));

		btnOk.addActionListener(new ActionListener() 
		{
			@Override
			public void actionPerformed(ActionEvent e) 
			{
				// Save writes the format and triggers the application reload before the window is
				// closed.
				configureTableFormat(true);
				closeAction.actionPerformed(e);
			}
		});
		
		JButton btnCancel = GraphicUtil.createGradientTextButton(df,application.getResourceString("CANCEL_BTN_LABEL"),bg);
		btnCancel.setPreferredSize(new Dimension(73+application.getFontSize().intValue(),18));

		btnCancel.addActionListener(new ActionListener() 
		{
			@Override
			public void actionPerformed(ActionEvent e) 
			{
				// Cancel leaves tableFormat and bfcInfo untouched; it only discards the preview
				// and closes the window.
				closePreview();
				closeAction.actionPerformed(e);
			}
		});

		GridBagLayout gbl = new GridBagLayout();
		GridBagConstraints gbc = new GridBagConstraints();

		buttonPanel.setLayout(gbl);

		gbc.fill = GridBagConstraints.NONE;
		gbc.weightx = 1;
		gbc.anchor = GridBagConstraints.EAST;
		GraphicUtil.gblAdd(buttonPanel, new JLabel(""),gbc, 0, 0, 1, 1);

		gbc.anchor = GridBagConstraints.CENTER;
		gbc.weightx = 0;
		gbc.insets = new Insets(0,0,0,15);
		GraphicUtil.gblAdd(buttonPanel, btnOk,gbc, 1, 0, 1, 1);

		GraphicUtil.gblAdd(buttonPanel, btnPreview,gbc, 2, 0, 1, 1);

		gbc.insets = new Insets(0,0,0,0);
		GraphicUtil.gblAdd(buttonPanel, btnCancel,gbc, 3, 0, 1, 1);

		gbc.weightx = 1;
		gbc.anchor = GridBagConstraints.WEST;
		GraphicUtil.gblAdd(buttonPanel, new JLabel(""),gbc, 4, 0, 1, 1);

		return buttonPanel;
	}
	/**
	 * Reads the label and the raw name at the selected index before anything is removed. The
	 * source row is removed only when the target list accepts the pair, and the target list then
	 * scrolls to its last row. With no selection (index -1) nothing happens.
	 */
	protected void moveLeftToRight()
	{
		int i=sourceList.getSelectedIndex();
		if (i>=0)
		{
			Object selected = sourceList.getSelectedValue();
			Object intSelected = sourceList.internalItem.get(i);
			if (targetList.addElement(selected, intSelected))
			{
			  targetList.scrollRectToVisible(targetList.getCellBounds(targetList.internalItem.size()-1, targetList.internalItem.size()-1));
			  sourceList.removeElement();
			}
		}
	}
	/**
	 * Mirror of moveLeftToRight: returns the selected visible column to the hidden list, removing
	 * it from the right only if the left accepted it.
	 */
	protected void moveRightToLeft()
	{
		int i=targetList.getSelectedIndex();
		if (i>=0)
		{
			Object selected = targetList.getSelectedValue();
			Object intSelected = targetList.internalItem.get(i);
			if (sourceList.addElement(selected, intSelected))
			{
			  sourceList.scrollRectToVisible(sourceList.getCellBounds(sourceList.internalItem.size()-1, sourceList.internalItem.size()-1));
			  targetList.removeElement();
			}
		}
	}
	
	/**
	 * Closes the preview only while it is showing; any failure is printed and otherwise ignored,
	 * so closing the chooser is not interrupted.
	 */
	public void closePreview()
	{
		if (preview!=null && preview.isVisible())
		{
			try
			{
				preview.setClosed(true);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}		
	}
	
	/**
	 * Binds the model to the list, wraps the list in a scroll pane with gradient scroll bars and
	 * an etched border, and puts a bold title above it.
	 */
	private JPanel getListPanel(DNDColumnsList list,String labelName, DefaultListModel listModel)
	{
		JPanel listPanel = GraphicUtil.createPanelWithInsets(new Insets(2,2,2,2));
		listPanel.setBackground(bg1);

		JScrollPane scrollPane = new JScrollPane(list);

		scrollPane.getHorizontalScrollBar().setUI((ScrollBarUI)GradientScrollBarUI.createUI(scrollPane.getHorizontalScrollBar(),confBg));
		scrollPane.getVerticalScrollBar().setUI((ScrollBarUI)GradientScrollBarUI.createUI(scrollPane.getVerticalScrollBar(),confBg));

		scrollPane.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
		list.setModel(listModel);

		JLabel nameListName=new JLabel(labelName);
		nameListName.setBackground(bg1);
		nameListName.setForeground(fg);
		nameListName.setFont(new Font(df.getName(),Font.BOLD,df.getSize()));		
		listPanel.setLayout(new BorderLayout());
		listPanel.add(nameListName,"North");
		listPanel.add(scrollPane,"Center");

		return listPanel;
	}

	/**
	 * Moves the selected hidden item up one row by removing it and reinserting it at i-1 in both
	 * the model and internalItem, and the selection follows it. Example: i = 3 ends at 2. The i >
	 * 0 guard ignores the first row and the no-selection value -1.
	 */
	protected void sourceItemUp()
	{
		int i=sourceList.getSelectedIndex();
		if( i > 0 )
		{
			Object obj1 = sourceList.getSelectedValue();
			Object item1 = sourceList.internalItem.get(i);

			sourceModel.remove(i);
			sourceList.internalItem.remove(i);

			sourceModel.insertElementAt(obj1,i-1);
			sourceList.internalItem.insertElementAt(item1,i-1);
		 	sourceList.setSelectedIndex(i-1);
			sourceList.scrollRectToVisible( sourceList.getCellBounds( i-1, i-1 ) );
		}
	}

	/**
	 * Moves the selected hidden item down one row; the guard skips the last row, an empty list and
	 * no selection.
	 */
	protected void sourceItemDown()
	{
		int i = sourceList.getSelectedIndex();
		if( i >= 0 && i < sourceModel.size()-1 )
		{
			Object obj1 = sourceList.getSelectedValue();
			Object item1 = sourceList.internalItem.get(i);

			sourceModel.remove(i);
			sourceList.internalItem.remove(i);

			sourceModel.insertElementAt(obj1,i+1);
			sourceList.internalItem.insertElementAt(item1,i+1);
			sourceList.setSelectedIndex(i+1);
			sourceList.scrollRectToVisible( sourceList.getCellBounds( i+1, i+1 ) );
		}
	}

	/**
	 * Same remove-and-reinsert swap as sourceItemUp, applied to the visible list; this is what the
	 * up arrow calls.
	 */
	protected void targetItemUp()
	{
		int i=targetList.getSelectedIndex();
		if( i > 0 )
		{
			Object obj1 = targetList.getSelectedValue();
			Object item1 = targetList.internalItem.get(i);

			targetModel.remove(i);
			targetList.internalItem.remove(i);

			targetModel.insertElementAt(obj1,i-1);
			targetList.internalItem.insertElementAt(item1,i-1);
		 	targetList.setSelectedIndex(i-1);
			targetList.scrollRectToVisible( targetList.getCellBounds( i-1, i-1 ) );
		}
	}

	/**
	 * Down counterpart for the visible list. Example: with 5 items, i = 4 is the last row and is
	 * left alone.
	 */
	protected void targetItemDown()
	{
		int i = targetList.getSelectedIndex();
		if( i >= 0 && i < targetModel.size()-1 )
		{
			Object obj1 = targetList.getSelectedValue();
			Object item1 = targetList.internalItem.get(i);

			targetModel.remove(i);
			targetList.internalItem.remove(i);

			targetModel.insertElementAt(obj1,i+1);
			targetList.internalItem.insertElementAt(item1,i+1);
			targetList.setSelectedIndex(i+1);
			targetList.scrollRectToVisible( targetList.getCellBounds( i+1, i+1 ) );
		}
	}

	/**
	 * Builds a ClientTableFormat from the right-hand names in list order, each with the column's
	 * pixel width, or -1 when the column has none. Names the table format cannot resolve are
	 * logged and skipped. The result is merged into tableFormat and stored in bfcInfo. With reload
	 * true, the application reconfigures the named window.
	 */
	protected void configureTableFormat(boolean reload)
	{
		ClientTableFormat ctf = new ClientTableFormat();
		for (int i=0; i<targetList.internalItem.size(); i++)
		{
			String name = (String)targetList.internalItem.get(i);
			ColumnFormat column = tableFormat.getColumnByName(name);
			if (column != null)
			{
				Integer witdh = column.getColumnPixelWidth();
				int w = -1;
				if (witdh != null)
					w = witdh.intValue();
				ctf.setVisibleColumnInfo(name, w);
			}
			else
			{
				if (LoggingService.getDefaultLogger().isLoggingError())
					LoggingService.getDefaultLogger().logError(this,"Column non Found : name = "+name);
			}
		}
		
		tableFormat.merge(ctf);	
		bfcInfo.setStockPFClientTableFormat(ctf);
		
		if (reload)
			application.configureTableFormat(wName,tableFormatName, tableFormat, null);
	}
	
	protected void apply()
	{
		// Creates the preview if needed and brings it forward; its own preview book info is reused
		// across repeated previews.
		FCOrderEntryWindow p = ((FCOrderEntryWindow)getPreview());
		BookFcInfo preInfo = p.getBookInfoPreview();
		p.show();
		if (preInfo==null)
		{
			// With no preview info yet, a clone of bfcInfo is used so that previewing never
			// changes the real book info.
			preInfo = (BookFcInfo)bfcInfo.clone();
		}
		// Builds the same format as configureTableFormat, but it is neither merged into
		// tableFormat nor stored in bfcInfo; it only reaches the preview.
		ClientTableFormat ctf = new ClientTableFormat();
		for (int i=0; i<targetList.internalItem.size(); i++)
		{
			String name = (String)targetList.internalItem.get(i);
			ColumnFormat column = tableFormat.getColumnByName(name);
			if (column != null)
			{
				Integer witdh = column.getColumnPixelWidth();				
				int w = -1;
				if (witdh != null)
					w = witdh.intValue();
				ctf.setVisibleColumnInfo(name, w);
			}
			else
			{
				if (LoggingService.getDefaultLogger().isLoggingError())
					LoggingService.getDefaultLogger().logError(this,"Column non Found : name = "+name);
			}
		}
		preInfo.setStockPFClientTableFormat(ctf);
		((FCOrderEntryWindow)getPreview()).reloadBookInfoPreview(preInfo);		
	}

	/**
	 * Rebuilds both lists from the current table format, clearing each model and its internalItem
	 * vector together to keep indexes aligned.
	 */
	public void reload()
	{
		targetModel.removeAllElements();
		targetList.internalItem.removeAllElements();

		if (tableFormat != null)
		{
			for (int i=0; i<tableFormat.getColumnCount(); i++)
			{
				String itemName = tableFormat.getColumn(i).getColumnName();
	            if (itemName!= null)
	            {
		            // As in the constructor, the label falls back to the raw column name when
		            // there is no resource.
		            String label = application.getResourceString(PREFIX+itemName);
		            targetModel.addElement(label != null ? label : itemName);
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

		Hashtable column = tableFormat.getAllColumn();
		sourceModel.removeAllElements();
		sourceList.internalItem.removeAllElements();

		if (column != null)
		{
			Enumeration names = column.keys();
			while (names.hasMoreElements())
			{
				String itemName = (String)names.nextElement();
				// costruisco un ID : nome colonna con prefisso
				
				String str = null;
				try{
				str = application.getResourceString(PREFIX+itemName);
				}catch (MissingResourceException e) {}		
				// Here a column whose label resource is null is not added to the hidden list at
				// all; the constructor would show its raw name instead.
				if (str !=null)
				{
					if (!targetModel.contains(str))
					{
						sourceModel.addElement(str);
						sourceList.internalItem.addElement(itemName);
					}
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

	}
	
	/**
	 * Returns the open preview when it is visible, showing it again. Otherwise it builds a new
	 * FCOrderEntryWindow through a detach action, passing the application, null, the current
	 * bfcInfo and true as constructor arguments.
	 */
	public InternalWindow getPreview()
	{
		if (preview!=null && preview.isVisible())
		{
			preview.show();
		}
		else
		{
			DetachInternalWindowAction detachAction = new DetachInternalWindowAction("FCBookPreview",application,FCOrderEntryWindow.class,null);
			detachAction.setConstructorParameters(new Object[] {application,null,bfcInfo,true});
			preview = (FCOrderEntryWindow)detachAction.perform();			
		}
		return preview;
	}
	
	@Override
	public String getHelpName()
	{
		return null;
	}

	@Override
	public void reloadGraphics()
	{
	}

	/**
	 * Closing the chooser also closes any open preview, so the preview does not outlive the window
	 * that drives it.
	 */
	@Override
	public void onClose()
	{
		closePreview();
	}
	@Override
	public void setHighlighterEnabled(boolean flag,boolean mono) {
	}
}
