/*
 * Shows an internal window for choosing and ordering the columns of a table format: the left list
 * holds hidden columns, and the right list holds visible ones in the order they will be applied.
 * Each list shows labels from resource keys made of PREFIX plus the column name, while its
 * internalItem keeps the raw names at the same indices, so every move and reorder edits both
 * together. Visibility-2 columns are shown bracketed on the right, and the move buttons never send
 * them back. OK and Apply turn the right list into a ClientTableFormat and hand it to the
 * application; OK and Cancel close the window.
 */
package it.milevo.app.redux.application.config;

import it.milevo.app.redux.application.Application;
import it.milevo.app.redux.application.InternalWindow;
import it.milevo.app.redux.application.action.ActionTemplate;
import it.milevo.app.redux.application.action.CloseAction;
import it.milevo.app.redux.awt.GraphicUtil;
import it.milevo.app.redux.awt.ui.GradientScrollBarUI;
import it.milevo.app.redux.data.DataFormat;
import it.milevo.app.redux.table.tableformat.ClientTableFormat;
import it.milevo.app.redux.table.tableformat.ColumnFormat;
import it.milevo.app.redux.table.tableformat.TableFormat;
import it.milevo.app.redux.util.QuickSort;
import it.milevo.app.redux.util.Sortable;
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
import javax.swing.border.LineBorder;
import javax.swing.plaf.ScrollBarUI;

/**
 * The constructor takes six arguments, whose types getConstructorParamClasses lists in order.
 * Construction builds the whole UI, so both lists are filled before the window is first shown.
 */
public class ColumnsChooserWindow extends InternalWindow  {
	
	/**
	 * Prefix of the resource keys that map a column name to its label, so a column named Qty is
	 * looked up as CC_Qty; when no label comes back, the raw name is shown instead.
	 */
	protected final String PREFIX = "CC_";
	
	protected DataFormat dataFormat;
	protected TableFormat tableFormat;
	protected String tableFormatName;
	protected String windowName;
	/**
	 * Left-hand list of hidden columns; its internalItem holds raw names parallel to the labels in
	 * sourceModel.
	 */
	protected DNDColumnsList sourceList;
	/**
	 * Right-hand list of visible columns, in the order configureTableFormat applies them; its
	 * internalItem holds raw names parallel to the labels in targetModel.
	 */
	protected DNDColumnsList targetList;
	protected DefaultListModel targetModel;
	protected DefaultListModel sourceModel;
	/**
	 * Used in the title of watchlist windows and, when not null, as the key under which
	 * configureTableFormat stores a per-type client format.
	 */
	protected String typeName=null;
	/**
	 * The constructor sets all three backgrounds to the same configuration color.
	 */
	protected Color bg, bg1, bgConf, fg;
	protected Font df;
	/**
	 * Raw names of visibility-2 columns, filled by createLists; moveRightToLeft and moveAllToLeft
	 * skip any name found here.
	 */
	protected Vector<String> alwaysVisible=new Vector<String>();
  protected ActionTemplate closeAction;
	
	
	public ColumnsChooserWindow (Application application, String windowName, String tableFormatName, TableFormat tableFormat, DataFormat dataFormat, String typeName) {
		// The title passed here is replaced by setTitle further down, once the table-specific
		// label is known.
		super(application, "ColumnChooser", "", tableFormatName + " - " + application.getResourceString("CHANGE_COLUMNS_LABEL") , true, true, true, true);
		
		this.tableFormatName = tableFormatName;
		this.windowName = windowName;
		this.typeName=typeName;
		bgConf = application.getConfBackgroundColor();
		bg = bgConf;
		bg1 = bgConf;
		fg = application.getConfForegroundColor();
		this.df = application.getDefaultFont();
		this.tableFormat = tableFormat;
		int windowHigh=300;
        String title="";
        String title2="";
		// The branches are tested in order and the first match wins. A name matching no branch
		// leaves title empty, so the window reads " - " followed by the change-columns label. For
		// example, Watchlist2 with typeName Main gives the title "Watchlist Main".
		if (tableFormatName.equals("Order")) {
			title = application.getResourceString("ordiniLabel");
		} else if (tableFormatName.equals("Portafoglio")) {
			title=application.getResourceString("portafoglioLabel");
		} else if (tableFormatName.startsWith("Watchlist")) {
			  title = "Watchlist " + typeName;
		} else if (tableFormatName.startsWith("IwFcBook")) {
			title= "IwFcBook";
		} else if (tableFormatName.startsWith("OptionsObserver")) {
			title=application.getResourceString("turboOptionLabel");
		} else if (tableFormatName.startsWith("VerticalMatrix")){
      title="VerticalMatrix";
    } else if (tableFormatName.startsWith("Ranking")){
    	title=application.getResourceString("rankingLabel");
		}else if (tableFormatName.startsWith("OrderEntryMonitor")){
			title=application.getResourceString("mostroLabel");
		} else if (tableFormatName.startsWith("SimulatedPortfolio")){
			title=application.getResourceString("portafoglioSimLabel");
	    } else if (tableFormatName.startsWith("TimeAndSales")){
			title=application.getResourceString("timeAndsalesLabel");
		} 
		
		 else if(tableFormatName.startsWith("OrderForex")) {
			 title=application.getResourceString("forexOrderLabel");
		
		 }
		 
		 else if(tableFormatName.startsWith("PortafoglioForex")) {
			 title=application.getResourceString("forexPorfolioLabel");
    	
		 }
		 else if(tableFormatName.startsWith("ForexOrderEntry")) {
			 title=application.getResourceString("forexOrderEntryLabel");
			 
			 System.out.println("finestra di configurazione  forexOrderEntry");
		 }
		 else if(tableFormatName.startsWith("ForexWatchlist")){
			 title=application.getResourceString("forexWatchlistLabel"); 
		 }
		 
		 // Only the exact name VerticalMatrix gets the book suffix; names that merely start with
		 // it keep the plain title.
		 if(tableFormatName.equals("VerticalMatrix")){
	      title2=" "+application.getResourceString("BOOK_LABEL");
	    }
		 
		setTitle(title + " - " + application.getResourceString("CHANGE_COLUMNS_LABEL")+title2);
		
		// OK and Cancel share this action, so both close the window the same way.
		closeAction = new CloseAction(application.getResourceString("CLOSE_LABEL"), application, this);
		
    	JPanel listPanel=GraphicUtil.createPanelWithInsets(new Insets(5, 5, 5, 5));
    	listPanel.setBackground(bg);
		listPanel.setLayout(new BorderLayout(0, 0));
		// createLists creates and fills both list fields and the models; every later method that
		// reads sourceList, targetList or the models relies on this call having run.
		listPanel.add(BorderLayout.CENTER, createLists());

    JPanel mainPanel = new JPanel();
		mainPanel.setLayout(new BorderLayout(0, 0));
		mainPanel.add(BorderLayout.CENTER, listPanel);
		mainPanel.add(BorderLayout.SOUTH, createButtonPanel());
		mainPanel.setBackground(bg);
		getContentPane().setLayout(new BorderLayout(0, 0));
		getContentPane().add(BorderLayout.CENTER, mainPanel);
		
		setName(tableFormatName);
		// The palette layer keeps the chooser above frames on the default layer of the desktop
		// pane.
		setLayer(JLayeredPane.PALETTE_LAYER);
		
    // Height is fixed at windowHigh (300 px), while width comes from the layout's preferred width;
    // setSize is applied too, so the frame takes this size and not only reports it as preferred.
    setPreferredSize(new Dimension(getPreferredSize().width, windowHigh));
    setSize(new Dimension(getPreferredSize().width, windowHigh));
    
	}
	
  
  
  
  /**
   * Fills the visible list from tableFormat's column order, then fills the hidden list from all
   * known columns sorted by label. It returns a panel with the hidden list on the left and the
   * visible list on the right. A column is kept out of the hidden list when its label is already
   * on the right, so the check compares labels, not names.
   */
  protected JPanel createLists() {
    
    String itemName;
    ColumnFormat c ;
    Hashtable<String, ColumnFormat> column;
    
		column = tableFormat.getAllColumn();
		//BEGIN TARGET LIST
    targetList = new DNDColumnsList(ListSelectionModel.SINGLE_INTERVAL_SELECTION, column.size());
    targetList.setFont(df);
    targetModel = new DefaultListModel();

		//Fill the target list from data
    if(tableFormat != null){
			for (int i = 0; i < tableFormat.getColumnCount(); i++) {
				itemName = tableFormat.getColumn(i).getColumnName();
        // Visibility other than 2 gives a plain label; visibility 2 gives a bracketed label and
        // also records the name in alwaysVisible. Rows with a null name are skipped in both
        // branches.
        if (itemName != null && tableFormat.getColumn(i).getVisibility() != 2) {
					String label = application.getResourceString(PREFIX + itemName);
					targetModel.addElement(label != null ? label : itemName);
					// Added right after its label, so label and name share an index.
					targetList.internalItem.addElement(itemName);
				} else if (itemName != null && tableFormat.getColumn(i).getVisibility() == 2) {
					String dcname = application.getResourceString(PREFIX + itemName);
					// Bracketed entries, too, fall back to the raw name when no label resource
					// exists.
					if (dcname==null) dcname=itemName;
                    
					targetModel.addElement("[ " + dcname + " ]");
					targetList.internalItem.addElement(itemName);
                    alwaysVisible.add(itemName);
				}
			}
    } else {
		targetModel.addElement("Target Item1");
		targetModel.addElement("Target Item2");
		targetModel.addElement("Target Item3");
		targetModel.addElement("Target Item4");
    }
        
		//Creo il pannello con le liste
		JPanel targetPanel = getListPanel(targetList, application.getResourceString("VISIBLE_COL_LABEL"), targetModel);
		targetPanel.setBackground(bg1);
    //Aggiungo i bottoni per muovere l'oggetto selezionato verso l'alto o verso il basso.
		targetPanel.add(BorderLayout.EAST, createButtonEastPanel());
		
		//BEGIN SOURCE LIST
		sourceList = new DNDColumnsList(ListSelectionModel.SINGLE_SELECTION, column.size() - 1);
		sourceList.setFont(df);
		sourceModel = new DefaultListModel();
        Enumeration<String> names0;
		if (column != null) {
			names0 = column.keys();
        
        // Names are ordered by their displayed label, not by the raw key, so the hidden list reads
        // alphabetically in the current language.
        String names[] = getSortedNames(names0);
        for (int i = 0; i < names.length; i++) {
          	      itemName = (String) names[i];
						c = (ColumnFormat) column.get(itemName);
						// Visibility-2 columns never enter the hidden list; they only ever sit on
						// the right.
						if (c.getVisibility() != 2) {
							String str = null;
              // A missing resource is treated like a null label, and the next line falls back to
              // the raw name.
              try {
                str = application.getResourceString(PREFIX + itemName);
              } catch (MissingResourceException e) {}
							if (str == null && itemName != null) str = itemName;
							if (str != null && !targetModel.contains(str)) {
								sourceModel.addElement(str);
								sourceList.internalItem.addElement(itemName);
							}
						}
					}
		} else {
				sourceModel.addElement("Source Item1");
				sourceModel.addElement("Source Item2");
				sourceModel.addElement("Source Item3");
				sourceModel.addElement("Source Item4");
		}
		//Creo il pannello con le liste
		JPanel sourcePanel = getListPanel(sourceList, application.getResourceString("HIDDEN_COL_LABEL"), sourceModel);
		sourcePanel.setBackground(bg1);
    //Aggiungo i bottoni per spostare le colonne tra le due liste.
    JPanel centralButtonPanel = createCentralButtonPanel();
		// The move buttons sit between the two lists, on the east side of the hidden panel.
		sourcePanel.add(BorderLayout.EAST, centralButtonPanel);

		//Creo il pannello che contiene le 2 liste
		JPanel listPanel = GraphicUtil.createPanelWithInsets(new Insets(5, 5, 5, 5));
		listPanel.setBackground(bg1);
		listPanel.setBorder(BorderFactory.createCompoundBorder(
							new LineBorder(application.getConfLine1Color(),1),
							new LineBorder(application.getConfLine2Color(),1)));
        
		// The X_AXIS box puts the panel added first (hidden) on the left and the second (visible)
		// on the right.
		listPanel.setLayout(new BoxLayout(listPanel, BoxLayout.X_AXIS));
		
		listPanel.add(sourcePanel);
		listPanel.add(targetPanel);
		
		// The hidden side is 200 px wide and the visible side 180 px; both take the hidden panel's
		// preferred height, so the lists line up.
		sourcePanel.setPreferredSize(new Dimension(200, sourcePanel.getPreferredSize().height));
		targetPanel.setPreferredSize(new Dimension(180, sourcePanel.getPreferredSize().height));
   
		return listPanel;
	}

    /**
     * Builds the bottom row of OK, Apply and Cancel. OK and Apply apply the columns only when
     * checkInitialization returns false; otherwise they show the loading warning and leave the
     * table format untouched.
     */
    protected JPanel createButtonPanel() {
        JPanel buttonPanel = GraphicUtil.createPanelWithInsets(new Insets(5, 0, 5, 0));
        buttonPanel.setBackground(bg);

        JButton btnOk = GraphicUtil.createGradientTextButton(df,application.getResourceString("OK_BTN_LABEL"),bg);
        // Button width grows with the font size; for example, size 12 gives 73 + 12 = 85 px.
        btnOk.setPreferredSize(new Dimension(73+application.getFontSize().intValue(), 18));
        btnOk.addActionListener(new ActionListener() {
          public void actionPerformed(ActionEvent e) {
			  if (checkInitialization()==false){
                configureTableFormat();
			      // OK closes only after configureTableFormat returns; Apply runs the same step
			      // but leaves the window open for further changes.
			      closeAction.actionPerformed(e);
            }
			  else
			    application.showMessageDialog(application.getResourceString("LOADING_WARNING"));
          }
        });
    
        JButton btnApply = GraphicUtil.createGradientTextButton(df,application.getResourceString("APPLY_BTN_LABEL"),bg);
        btnApply.setPreferredSize(new Dimension(73+application.getFontSize().intValue(), 18));
        btnApply.addActionListener(new ActionListener() {
          public void actionPerformed(ActionEvent e) {
			  if (checkInitialization()==false)
				  configureTableFormat();
			  else
			    application.showMessageDialog(application.getResourceString("LOADING_WARNING"));
          }
        });

        JButton btnCancel = GraphicUtil.createGradientTextButton(df,application.getResourceString("CANCEL_BTN_LABEL"),bg);
        btnCancel.setPreferredSize(new Dimension(73+application.getFontSize().intValue(), 18));
        btnCancel.addActionListener(new ActionListener() {
          public void actionPerformed(ActionEvent e) {
            closeAction.actionPerformed(e);
          }
        });

	    // Empty labels with weightx 1 at both ends share the spare width equally, which centers
	    // the three buttons; OK and Apply each get a 15 px gap on their right.
	    GridBagLayout gbl = new GridBagLayout();
		GridBagConstraints gbc = new GridBagConstraints();
        buttonPanel.setLayout(gbl);

		gbc.fill    = gbc.NONE;
		gbc.weightx = 1.0;
		gbc.anchor  = gbc.EAST;
		GraphicUtil.gblAdd(buttonPanel, new JLabel(""), gbc, 0, 0, 1, 1);

		gbc.anchor  = gbc.CENTER;
		gbc.weightx = 0;
		gbc.insets = new Insets(0,0,0,15);
		GraphicUtil.gblAdd(buttonPanel, btnOk, gbc, 1, 0, 1, 1);
		GraphicUtil.gblAdd(buttonPanel, btnApply, gbc, 2, 0, 1, 1);
    
        gbc.insets = new Insets(0,0,0,0);
		GraphicUtil.gblAdd(buttonPanel, btnCancel, gbc, 3, 0, 1, 1);

		gbc.weightx = 1;
		gbc.anchor  = gbc.WEST;
		GraphicUtil.gblAdd(buttonPanel, new JLabel(""), gbc, 4, 0, 1, 1);

        return buttonPanel;
    }
    
    /**
     * Removes the window from the application's window manager first, then hides it.
     */
    protected void close() {
        application.getWindowsManager().close(this);
        setVisible(false);
    }

    /**
     * Builds the column of move buttons: move-all-right on top, the single left and right arrows
     * side by side, and move-all-left below. The single arrows act on one selected row; the
     * move-all buttons act on the selected rows, or on the whole list when nothing is selected.
     */
    protected JPanel createCentralButtonPanel() {
        JButton btnMoveLeft  = new JButton(application.getImage("moveleft"));
        JButton btnMoveAllLeft  = new JButton(application.getImage("moveAllLeft"));
        JButton btnMoveAllRight  = new JButton(application.getImage("moveAllRight"));
        JButton btnMoveRight = new JButton(application.getImage("moveright"));
        btnMoveLeft.setMargin(new Insets(0,0,0,0));
		btnMoveLeft.setBorder(BorderFactory.createEmptyBorder(0,0,0,0));
        btnMoveLeft.setBackground(bg1);
        // The left arrow sends the selected visible column back to the hidden list.
        btnMoveLeft.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				moveRightToLeft();
			}
		});

        btnMoveRight.setMargin(new Insets(0,0,0,0));
		btnMoveRight.setBorder(BorderFactory.createEmptyBorder(0,0,0,0));
        btnMoveRight.setBackground(bg1);
        // The right arrow sends the selected hidden column to the visible list.
        btnMoveRight.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				moveLeftToRight();
			}
		});
        
        btnMoveAllLeft.setMargin(new Insets(0,0,0,0));
        btnMoveAllLeft.setBorder(BorderFactory.createEmptyBorder(0,0,0,0)); 
        btnMoveAllLeft.setBackground(bg1);
        btnMoveAllLeft.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				moveAllToLeft();
			}
		});
			
        btnMoveAllRight.setMargin(new Insets(0,0,0,0));
        btnMoveAllRight.setBorder(BorderFactory.createEmptyBorder(0,0,0,0)); 
        btnMoveAllRight.setBackground(bg1);
        btnMoveAllRight.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				moveAllToRight();
			}
		});
        
		JPanel buttonPanel1 = GraphicUtil.createPanelWithInsets(new Insets(0, 0, 0, 0));
 	    GridBagLayout gbl = new GridBagLayout();
		GridBagConstraints gbc = new GridBagConstraints();
        buttonPanel1.setLayout(gbl);
		buttonPanel1.setBackground(bg1);

		// Weighted empty labels above and below (weighty 1) push the buttons to the vertical
		// middle; the two single arrows share row 2, while the other buttons span both columns.
		gbc.insets = new Insets(0,4,0,4);
		gbc.fill    = gbc.NONE;
		gbc.anchor  = gbc.NORTH;
		gbc.weightx = 1.0;
		gbc.weighty = 1.0;
		GraphicUtil.gblAdd(buttonPanel1, new JLabel(), gbc, 0, 0, 2, 1);

		gbc.anchor   = gbc.CENTER;
		gbc.weighty  = 0;
		GraphicUtil.gblAdd(buttonPanel1, btnMoveAllRight, gbc, 0, 1, 2, 1);
        gbc.insets = new Insets(0,4,0,0);
		GraphicUtil.gblAdd(buttonPanel1, btnMoveLeft, gbc, 0, 2, 1, 1);
        gbc.insets = new Insets(0,0,0,4);
		GraphicUtil.gblAdd(buttonPanel1, btnMoveRight, gbc, 1, 2, 1, 1);
        gbc.insets = new Insets(0,4,0,4);
		GraphicUtil.gblAdd(buttonPanel1, btnMoveAllLeft, gbc, 0, 3, 2, 1);

		gbc.weighty  = 1;
		GraphicUtil.gblAdd(buttonPanel1, new JLabel(), gbc, 0, 4, 2, 1);

	    return buttonPanel1;
    }

  
    /**
     * Builds the up and down buttons that reorder the visible list, centered vertically by
     * weighted empty labels in the same way as the move buttons.
     */
    protected JPanel createButtonEastPanel() {
        
      JButton btnUpTarget  = new JButton(application.getImage("moveup"));  
      JButton btnDownTarget = new JButton(application.getImage("movedown")); 
     
      btnUpTarget.setMargin(new Insets(0,0,0,0));
		  btnUpTarget.setBorder(BorderFactory.createEmptyBorder(0,0,0,0));
      btnUpTarget.setBackground(bg1);
      btnUpTarget.addActionListener(new ActionListener() {
			  public void actionPerformed(ActionEvent e) {
				  targetItemUp();
			  }
		  });

      btnDownTarget.setMargin(new Insets(0,0,0,0));
		  btnDownTarget.setBorder(BorderFactory.createEmptyBorder(0,0,0,0));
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

		gbc.insets = new Insets(0,4,0,0);
		gbc.fill    = gbc.NONE;
		gbc.anchor  = gbc.NORTH;
		gbc.weightx = 0.0;
		gbc.weighty = 1.0;
		GraphicUtil.gblAdd(buttonPanel1, new JLabel(), gbc, 0, 0, 1, 1);

		gbc.weighty  = 0;
		gbc.anchor   = gbc.CENTER;
		GraphicUtil.gblAdd(buttonPanel1, btnUpTarget, gbc, 0, 1, 1, 1);
		GraphicUtil.gblAdd(buttonPanel1, btnDownTarget, gbc, 0, 2, 1, 1);

		gbc.weighty  = 1;
		GraphicUtil.gblAdd(buttonPanel1, new JLabel(), gbc, 0, 3, 1, 1);

      return buttonPanel1;
    }

	/**
	 * Attaches listModel to the list and wraps it in a scroll pane with gradient scroll bars,
	 * under a bold title in the default font; callers add their buttons on the returned panel's
	 * east side.
	 */
	protected JPanel getListPanel(DNDColumnsList list, String labelName, DefaultListModel listModel) {
		JPanel listPanel = GraphicUtil.createPanelWithInsets(new Insets(0, 0, 0, 0));
		listPanel.setBackground(bg1);
		
		JScrollPane scrollPane = new JScrollPane(list);
		scrollPane.getHorizontalScrollBar().setUI((ScrollBarUI)GradientScrollBarUI.createUI(scrollPane.getHorizontalScrollBar(),bgConf));
		scrollPane.getVerticalScrollBar().setUI((ScrollBarUI)GradientScrollBarUI.createUI(scrollPane.getVerticalScrollBar(),bgConf));
		scrollPane.setBorder(BorderFactory.createEtchedBorder(1));
		list.setModel(listModel);
		
		JLabel nameListName = new JLabel(labelName);
		nameListName.setBackground(bg1);
		nameListName.setForeground(fg);
		nameListName.setFont(new Font(df.getName(), Font.BOLD, df.getSize()));
        
		listPanel.setLayout(new BorderLayout());
        listPanel.add(nameListName, BorderLayout.NORTH);
		listPanel.add(scrollPane, BorderLayout.CENTER);
				
		return listPanel;
	}
    
	/**
	 * Moves the selected hidden row up by removing it and reinserting it at i-1 in both the model
	 * and internalItem, then reselects it and scrolls it into view. Row 0, or no selection (-1),
	 * does nothing.
	 */
	protected void sourceItemUp() {
		int i = sourceList.getSelectedIndex();
		if (i > 0) {
			Object obj1 = sourceList.getSelectedValue();
			Object item1 = sourceList.internalItem.get(i);
			sourceModel.remove(i);
			sourceList.internalItem.remove(i);
			sourceModel.insertElementAt(obj1, i - 1);
			sourceList.internalItem.insertElementAt(item1, i - 1);
			sourceList.setSelectedIndex(i - 1);
			sourceList.scrollRectToVisible(sourceList.getCellBounds(i - 1, i - 1));
		}
    }

	/**
	 * Mirror of sourceItemUp: the selected row moves to i+1 unless it is already the last row or
	 * nothing is selected.
	 */
	protected void sourceItemDown() {
		int i = sourceList.getSelectedIndex();
		if (i >= 0 && i < sourceModel.size() - 1) {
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
	 * Same swap as sourceItemUp on the visible list; since this order is the one
	 * configureTableFormat records, the column moves one place earlier in the applied order.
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
	 * Moves hidden columns to the visible list: every row when nothing is selected, otherwise only
	 * the selected rows. Labels come from the list model and names from internalItem at the same
	 * indices, so addCollection receives them paired.
	 */
	protected void moveAllToRight() {
		Object[] array;
		Vector vect;
		int[] indeces=sourceList.getSelectedIndices();
		if (indeces!=null && indeces.length==0){
			array=new Object[sourceList.internalItem.size()];
			for (int i=0; i<sourceList.internalItem.size(); i++) {
				Object o = sourceList.getModel().getElementAt(i);  
				array[i]=o;
			}
			// Every row was copied, so the hidden list is emptied in a single step.
			targetList.addCollection(sourceList.internalItem, array);
			sourceList.removeAllElements();
		} else {
			// Labels and names are collected before any removal, so the selected indices still
			// point at the right rows. With rows 1 and 3 selected, row 3 goes first, because
			// removing row 1 first would shift the old row 3 to index 2.
			array=new Object[indeces.length];
			vect=new Vector();
			for (int i=0; indeces!=null && i<indeces.length; i++) {
				Object o = sourceList.getModel().getElementAt(indeces[i]);  
				array[i]=o;
				vect.addElement(sourceList.internalItem.elementAt(indeces[i]));
			}
			targetList.addCollection(vect, array);
			// Each selected row is removed on its own, from the last back, so the removed rows are
			// exactly the moved ones.
			for (int i=indeces.length-1; i>=0; i--)
				sourceList.removeElements(indeces[i], indeces[i]);
		}
	}
	
	/**
	 * Moves visible columns back to the hidden list, skipping any name in alwaysVisible. With
	 * nothing selected, the scan starts at index 1, so the first visible column stays on the
	 * right.
	 */
	protected void moveAllToLeft() {
		Vector itemNameVect;
		Vector descVect;
		int[] indeces=targetList.getSelectedIndices();
		if (indeces!=null && indeces.length==0){
			itemNameVect=new Vector();
			descVect=new Vector();
			for (int i=1; i<targetList.internalItem.size(); i++) {
				Object o = targetList.getModel().getElementAt(i);
				o=targetList.internalItem.elementAt(i);
				if (!alwaysVisible.contains(o))  {
					descVect.add(targetList.getModel().getElementAt(i));
					itemNameVect.addElement(targetList.internalItem.elementAt(i));
				}
			}
			sourceList.addCollection(itemNameVect, descVect);
			// Each moved name is found again with indexOf before removal, so indices shifted by
			// earlier removals do not matter.
			for (int i=0; i<itemNameVect.size(); i++) {
				Object o = itemNameVect.elementAt(i);
				int index=targetList.internalItem.indexOf(o);
				targetList.removeElement(index);					
			}
		} else if (indeces!=null && indeces.length < targetList.internalItem.size()) {
			itemNameVect=new Vector();
			descVect=new Vector();
			for (int i=0; indeces!=null && i<indeces.length; i++) {
				Object o = targetList.getModel().getElementAt(indeces[i]);  
				o=targetList.internalItem.elementAt(indeces[i]);
				if (!alwaysVisible.contains(o)){
					descVect.add(targetList.getModel().getElementAt(indeces[i]));
					itemNameVect.addElement(targetList.internalItem.elementAt(indeces[i]));
				}
			}
			sourceList.addCollection(itemNameVect, descVect);
			for (int i=0; i<itemNameVect.size(); i++) {
				Object o = itemNameVect.elementAt(i);
				int index=targetList.internalItem.indexOf(o);
				targetList.removeElement(index);					
			}
		}
	}
	
	/**
	 * Moves the single selected hidden row to the visible list. The source row is removed only
	 * when targetList.addElement returns true, so a refused add leaves both lists unchanged; after
	 * a successful add, the visible list scrolls to its last row.
	 */
	protected void moveLeftToRight() {
		int i = sourceList.getSelectedIndex();
		if (i >= 0) {
			Object selected = sourceList.getSelectedValue();
			Object intSelected = sourceList.internalItem.get(i);
			if (targetList.addElement(selected, intSelected)) {
				targetList.scrollRectToVisible(targetList.getCellBounds(targetList.internalItem.size()-1, targetList.internalItem.size()-1));
				sourceList.removeElement();
			}
		}
    }
    
	/**
	 * Reverse of moveLeftToRight, refused for any name in alwaysVisible; the hidden list scrolls
	 * to its last row after a successful add.
	 */
	protected void moveRightToLeft() {
		int i = targetList.getSelectedIndex();
		if (i >= 0) {
			Object selected = targetList.getSelectedValue();
			Object intSelected = targetList.internalItem.get(i);
			if (!alwaysVisible.contains(intSelected)){
				if (sourceList.addElement(selected, intSelected)) {
					sourceList.scrollRectToVisible(sourceList.getCellBounds(sourceList.internalItem.size()-1, sourceList.internalItem.size()-1));
					targetList.removeElement();
				}
			}
		}
    }

	/**
	 * Same swap as sourceItemDown on the visible list: the selected column moves one place later
	 * unless it is already last.
	 */
	protected void targetItemDown() {
		int i = targetList.getSelectedIndex();
		if (i >= 0 && i < targetModel.size() - 1) {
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
	 * Turns the visible list into a ClientTableFormat: each name, in list order, is recorded with
	 * the column's current pixel width, or -1 when none is stored. Names missing from tableFormat
	 * are logged and skipped. The result is merged into tableFormat, stored per type for watchlist
	 * and IwFcBook tables when typeName is set, and finally passed to
	 * application.configureTableFormat.
	 */
	protected void configureTableFormat() {
		ClientTableFormat ctf = new ClientTableFormat();
		for (int i=0; i<targetList.internalItem.size(); i++) {
			String name = (String)targetList.internalItem.get(i);
			ColumnFormat cf = tableFormat.getColumnByName(name);
			if (cf!=null) {
				Integer itt = cf.getColumnPixelWidth();
				int w=-1;
				if (itt!=null) {
				  w=itt.intValue();
				}
				ctf.setVisibleColumnInfo(name,w);
			} else if (LoggingService.getDefaultLogger().isLoggingError()) {
				LoggingService.getDefaultLogger().logError(this, "Column non Found : name = " + name);
			}
		}
		// The merge happens before the application call, so the call receives the tableFormat that
		// already holds the new column choice.
		tableFormat.merge(ctf);
   
		if (typeName!=null) {
			// This watchlist test ignores case, unlike the title selection in the constructor,
			// which needs the exact prefix Watchlist.
			if (tableFormatName.toLowerCase().startsWith("watchlist"))
				application.getWatchlistsCompositions().setClientWLTableFormat(typeName, ctf);
			else if (tableFormatName.startsWith("IwFcBook"))
				application.getBookFcTemplates().setStockPFClientTableFormat(typeName, ctf);
		}
		application.configureTableFormat (windowName, tableFormatName, tableFormat, null);
		
    
	}
	
  
    
  /**
   * Delegates to application.checkInitialization with the window class mapped from
   * tableFormatName; a true result makes OK and Apply show the loading warning instead of
   * applying. Table names with no mapped class always give false.
   */
  public boolean checkInitialization(){
      String windowClassName = getWindowClassName();
      if (windowClassName!=null)
        return application.checkInitialization(windowClassName);
      else
        return false;    
  }
  	

	/**
	 * Refills both lists from tableFormat. Unlike createLists, columns with visibility 2 are left
	 * out of both lists, hidden columns without a label are left out, and hidden columns keep
	 * Hashtable order instead of being sorted.
	 */
	public void reload() {	
		String itemName;
		ColumnFormat c ;
		Hashtable column;

		// The model and internalItem are cleared together, so their indices stay paired after the
		// refill.
		targetModel.removeAllElements();
		targetList.internalItem.removeAllElements();
        if(tableFormat != null){
			for (int i = 0; i < tableFormat.getColumnCount(); i++) {
				itemName = tableFormat.getColumn(i).getColumnName();
				if (itemName != null && tableFormat.getColumn(i).getVisibility() != 2) {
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
        
        // Hidden candidates come from all known columns, minus those whose label is already in the
        // visible list.
        column = tableFormat.getAllColumn();
        sourceModel.removeAllElements();
        sourceList.internalItem.removeAllElements();
        if (column != null) {
            Enumeration names = column.keys();
            while (names.hasMoreElements()) {
                itemName = (String) names.nextElement();
                c = (ColumnFormat) column.get(itemName);
                if (c.getVisibility() != 2) {
                    String str = null;
                    try {
                        str = application.getResourceString(PREFIX+itemName);
                    } catch (MissingResourceException e) {
						
					}
                    if (str != null && !targetModel.contains(str)) {
                        sourceModel.addElement(str);
                        sourceList.internalItem.addElement(itemName);
                    }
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
     * Gives both lists the average of their current widths and the hidden list's height; for
     * example, widths of 200 and 180 px become 190 each. It then revalidates the layout.
     */
    protected void adjustDimension() {
      Dimension sourceDim = sourceList.getSize();
      Dimension targetDim = targetList.getSize();
      
      Dimension newDim = new Dimension((sourceDim.width+targetDim.width)/2,
                                        sourceDim.height);
      sourceList.setPreferredSize(newDim);
      targetList.setPreferredSize(newDim);

      sourceList.setSize(newDim);
      targetList.setSize(newDim);
      
      validate();
    }
    
    /**
     * Maps tableFormatName to the window class used by checkInitialization. Order and
     * SimulatedPortfolio need an exact match, watchlist and Portafoglio match ignoring case, and
     * VerticalMatrix matches by prefix; any other name gives null.
     */
    private String getWindowClassName(){
      String windowClassName=null;
      if (tableFormatName.equals("Order")) {
        windowClassName="it.milevo.app.redux.application.OrdersWindow";
			} else if(tableFormatName.equalsIgnoreCase("watchlist")){
        windowClassName="it.milevo.app.redux.application.WatchlistWindow";
      } else if (tableFormatName.equalsIgnoreCase("Portafoglio")) {
        windowClassName="it.milevo.app.redux.application.PortafoglioWindow";
      }  else if(tableFormatName.equals("SimulatedPortfolio"))
        windowClassName="it.milevo.app.redux.application.SimulatedPortfolioWindow";
			else if (tableFormatName.startsWith("VerticalMatrix"))
				windowClassName="it.milevo.app.redux.application.VerticalMatrixWindow";
      return windowClassName;
    }
      
    
	public String getTypeName() {
		return typeName;
	}
	
	public void setTypeName(String typeName) {
		this.typeName = typeName;
	}
	
	public String getHelpName() {
		return null;
	}
	
	public void onClose() {
	}
	
	public static Object[] getDefaultParameters() {
		return new Object[] {null, null, null, null}; 
	} 
    
	/**
	 * Parameter types, listed in the same order as the constructor's arguments.
	 */
	public static Class[] getConstructorParamClasses() {
		return new Class[]{Application.class, String.class, String.class, TableFormat.class, DataFormat.class, String.class};
	}

	public void reloadGraphics() {
	}


	public void setHighlighterEnabled(boolean active,boolean grow_up) {
	
	}
	
	
		/**
		 * Returns the column names ordered by display label. Each label, or the name itself when
		 * no resource exists, goes into copy, with the name at the same index in oldOrder.
		 * QuickSort sorts copy with stringComparer and fills indeces, which is then read as the
		 * original position of each sorted entry. For example, names B and A labelled Zeta and
		 * Alpha give indeces {1, 0} and the result A, B.
		 */
		private String[] getSortedNames(Enumeration<String> names) {
		Vector<String> v = new Vector<String>();
		while (names.hasMoreElements()) {
			String s = (String)names.nextElement();
			v.add(s);
		}
		String[] copy = new String[v.size()];
		String[] oldOrder = new String[v.size()];
		for (int i=0; i<copy.length; i++) {
			String sss = application.getResourceString(PREFIX + (String)v.get(i));			
			copy[i] = (sss==null ? (String)v.get(i) : sss);
			oldOrder[i]= (String)v.get(i);
		}
		QuickSort qs = new QuickSort();
		int[] indeces = new int[copy.length];
		qs.sort(copy, 0, copy.length-1, copy.length, stringComparer, indeces);
		String[] sortNames = new String[copy.length];
		for (int i=0; i<sortNames.length; i++) {
			sortNames[i] = oldOrder[indeces[i]];			
		}
		return sortNames;
	}
	
	/**
	 * Orders strings by String.compareTo and puts null after any non-null value: compare(null,
	 * "a") is 1, compare("a", null) is -1, and two nulls compare as 0.
	 */
	public static Sortable stringComparer = new Sortable() {

		public long compare(Object o1, Object o2) {
			if (o1==null) {
				if (o2==null) return 0;
				return 1; 
			} else if (o2==null) return -1;
			String names1 = (String)o1;
			String names2 = (String)o2;
			return names1.compareTo(names2);
		}
	};
}
