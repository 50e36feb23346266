/*
 * Shows the current user's account and dossier rows from UserManager.loadSlaves in a table where
 * only the check column can be edited, and sends changed flags back through updateSlaves. loadData
 * copies each row into dataSource and records its loaded flag in checkFlag. The flag is shown as
 * one of two label strings, and checkHT maps the label back to 0 or 1 when saving. Save sends only
 * the rows whose flag differs from the loaded one and then reloads; the popup's Refresh item also
 * reloads. The table model reads and writes dataSource directly and fires no events, so every
 * reload is followed by a tableChanged call.
 */
package it.milevo.app.redux.application.config;

import it.milevo.app.redux.application.Application;
import it.milevo.app.redux.application.InternalWindow;
import it.milevo.app.redux.application.action.ActionTemplate;
import it.milevo.app.redux.application.action.CloseAction;
import it.milevo.app.redux.application.manager.UserManager;
import it.milevo.app.redux.awt.GraphicUtil;
import it.milevo.app.redux.awt.MySeparator;
import it.milevo.app.redux.awt.ui.GradientScrollBarUI;
import it.milevo.app.redux.awt.ui.RoundButtonUI;
import it.milevo.app.redux.awt.ui.RoundComboBoxUI;
import it.milevo.app.redux.table.HeaderGradientTableCellRender;
import it.milevo.app.redux.table.TableDataSource;
import it.milevo.app.redux.util.PopupListener;
import it.milevo.util.IWException;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.Timestamp;
import java.util.Date;
import java.util.Dictionary;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.DefaultCellEditor;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JLayeredPane;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.LineBorder;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.plaf.ScrollBarUI;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;

public class MasterSetupWindow extends InternalWindow {
	
	/**
	 * Raw rows as returned by loadSlaves, each keyed by names such as "TO_CHECK" and "ID_ACCESSO";
	 * dataSource holds the table's copy of them.
	 */
	protected Dictionary<String, Object>[] data;
	
	protected UserManager userManager;
	
	protected JLabel nameLbl;
	
	protected Color bgColor;
	protected Color bg1;
	protected Color bg2;
	protected Color fgColor;
	protected Font df;
	protected Font bold;
	
	protected Color confBgColor;
    protected Color confFgColor;
    
	protected JPanel tablePanel;
	protected JPanel mainPanel;
	protected JPanel buttonPanel;
	protected JScrollPane tableScrollPane;
	protected JTable table;
	protected TableDataSource tableDataSource;
	protected JButton btnOk;
	protected JButton btnCancel;
	protected JPopupMenu popup;
	protected PopupListener popupListener;
	protected ActionTemplate closeAction;
	protected ActionTemplate refreshAction;
	
	/**
	 * The two flag labels, indexed by flag value: position 0 is the inactive label and position 1
	 * the active one; loadData indexes it with TO_CHECK.
	 */
	protected String[] check;
	/**
	 * Reverse of check: maps each label string back to 0 or 1, so the label picked in the combo
	 * becomes the number sent on save.
	 */
	protected Hashtable<String, Number> checkHT;
	/**
	 * Flag values as loaded, keyed by the row index as a string ("0", "1", ...), and rebuilt on
	 * every loadData so they stay aligned with dataSource rows.
	 */
	protected Hashtable<String, Number> checkFlag;
	/**
	 * Seven cells per row, in the order of the *_COLUMN constants; the model reads it and writes
	 * edits straight into it.
	 */
	protected Object[][] dataSource;
	/**
	 * Six header labels, one per visible column; its length sets the model's column count, so the
	 * seventh cell (the access id) is never displayed.
	 */
	final Object[] names;
	
	
 	/**
 	 * These serve as both model and view indexes, because createTable turns off column reordering;
 	 * ID_ACCESS_COLUMN has no header and lives only in dataSource.
 	 */
 	public static final int ALIAS_CC_COLUMN     = 0;
 	public static final int CC_COLUMN           = 1;
 	public static final int ALIAS_DOSSIER_COLUMN = 2;
 	public static final int DOSSIER_COLUMN      = 3;
 	public static final int TO_CHECK_COLUMN    = 4;
 	public static final int DATA_COLUMN         = 5;
 	public static final int ID_ACCESS_COLUMN    = 6;
	
	/**
	 * The same string is both the combo item the user sees and the key in checkHT, so the two can
	 * never disagree. Field initializers run after the super constructor returns, so application
	 * must already be set by then.
	 */
	public String attivoLabel=  "<html><b><font size=-1.5 face=arial color=#009900>"+this.application.getResourceString("ATTIVO_LABEL") + "</font></b>";
	
	public String disattivoLabel=  "<html><b><font size=-1.5 face=arial color=#CC3300>"+this.application.getResourceString("DISATTIVO_LABEL") + "</font></b>";
	// Costruttore

 	public MasterSetupWindow(Application application) {
 		super(application, "MasterSetup", "", "", true, true, true, true);
 		
 		// Assigned before createTable runs, because the table model reads names to build its
 		// columns.
 		names = new Object[]{
 				application.getResourceString("ACCOUNT_ALIAS_LABEL"),
 				application.getResourceString("ACCOUNT_NUM_LABEL"),
 				application.getResourceString("DOSSIER_ALIAS_LABEL"),
 				application.getResourceString("DOSSIER_NUM_LABEL"),
 				application.getResourceString("CHECK_OPER_LABEL"),
 				application.getResourceString("LAST_MOD_LABEL")
 		};
 		
 		userManager = application.getUserManager();
        confBgColor = application.getConfBackgroundColor();
        confFgColor = application.getConfForegroundColor();
        
        // All three backgrounds start from the configuration colour; reloadLayout later replaces
        // them with the application's general colours.
        bgColor = confBgColor;
        bg1 = confBgColor;
        bg2 = confBgColor;
        df = application.getDefaultFont();
        bold = new Font(df.getName(), Font.BOLD, df.getSize());
        fgColor = confFgColor;
        
        // refreshAction must exist before createPopupMenu wraps it in a menu item, and
        // popupListener must exist before createTable attaches it.
        refreshAction = new RefreshAction(application.getResourceString("REFRESH_LABEL"));
        popup = new JPopupMenu();
        popupListener = new PopupListener(popup);
        createPopupMenu();
        
        nameLbl = new JLabel(userManager.getName() + " " + userManager.getLastName());
        nameLbl.setFont(bold);
        nameLbl.setForeground(fgColor);
        nameLbl.setBackground(bg1);
        
        // Pannello della tabella
        tablePanel = GraphicUtil.createPanelWithInsets(new Insets(5, 5, 5, 5));
        tablePanel.setLayout(new BorderLayout(0, 0));
        tablePanel.add("North", nameLbl);
        tablePanel.add("Center", createTable());
        tablePanel.setBackground(bg1);
        tablePanel.setBorder(
            BorderFactory.createCompoundBorder(
                new LineBorder(application.getConfLine1Color(), 1),
                new LineBorder(application.getConfLine2Color(), 1))
            );
        
        mainPanel = GraphicUtil.createPanelWithInsets(new Insets(5, 5, 5, 5));
        mainPanel.setLayout(new BorderLayout(0, 0));
        mainPanel.add("Center", tablePanel);
        mainPanel.add("South", createButtonPanel());
        mainPanel.setBackground(bgColor);
        
        // Layout Finestra Principale
        getContentPane().setLayout(new BorderLayout(0, 0));
        getContentPane().add("Center", mainPanel);

        // The palette layer keeps this window above frames on the default layer of the same
        // layered pane.
        setLayer(JLayeredPane.PALETTE_LAYER);
        
        setTitle(application.getResourceString("impostazioniMasterLabel") + ": " + application.getResourceString("CC_approveFlag"));
        pack();
    }
 	
 	protected void createPopupMenu() {
        // Menu order is refresh, separator, close; the close item gets an accelerator only when
        // CloseAction supplies a keystroke.
        JMenuItem menuItem = new JMenuItem(refreshAction);
        menuItem.setBackground(confBgColor);
        menuItem.setForeground(confFgColor);
        menuItem.setFont(df);
        popup.add(menuItem);
        popup.add(new MySeparator(confBgColor));
        closeAction = new CloseAction(application.getResourceString("CLOSE_LABEL"), application, this);
        menuItem = new JMenuItem(closeAction);
        KeyStroke keyStroke = closeAction.getKeyStroke();
        if (keyStroke != null)
            menuItem.setAccelerator(keyStroke);
        menuItem.setBackground(confBgColor);
        menuItem.setForeground(confFgColor);
        menuItem.setFont(df);
        popup.add(menuItem);
    }
 	
	// Tabella dei conti e dossier
    protected JScrollPane createTable() {
    	// check and checkHT must be filled before loadData, which turns each TO_CHECK number into
    	// a label through check.
    	checkHT = new Hashtable<String, Number>();
    	checkHT.put(disattivoLabel, 0);
    	checkHT.put(attivoLabel, 1);
    	
    	check = new String[]{
    			disattivoLabel,
    			attivoLabel
    	};
    	
    	loadData();

        TableModel tableModel = new MasterSetupTableModel();
        table = new JTable(tableModel);
        // Keeping view indexes equal to model indexes is what lets the renderer compare column
        // with TO_CHECK_COLUMN and DATA_COLUMN and index dataSource directly.
        table.getTableHeader().setReorderingAllowed(false);
        table.setFont(application.getDefaultFont());
        // Row height is the font size plus 7; for example, a 12-point font gives 19-pixel rows.
        table.setRowHeight(application.getDefaultFont().getSize() + 7);
        table.setBackground(Color.lightGray);
        table.setForeground(Color.black);
        table.setGridColor(Color.black);
        table.setBorder(BorderFactory.createMatteBorder(0, 0, 1, 0, Color.white));
        table.getTableHeader().setDefaultRenderer(new HeaderGradientTableCellRender(0, bgColor, bg2));
        table.getTableHeader().setBackground(bgColor);
        table.getTableHeader().setForeground(fgColor);
        table.getTableHeader().setFont(df);
        table.getTableHeader().setBorder(BorderFactory.createMatteBorder(1, 0, 0, 0, Color.white));
        table.getColumnModel().getColumn(0).setPreferredWidth(80);
        table.getColumnModel().getColumn(1).setPreferredWidth(70);
        table.getColumnModel().getColumn(2).setPreferredWidth(80);
        table.getColumnModel().getColumn(3).setPreferredWidth(70);
        table.getColumnModel().getColumn(4).setPreferredWidth(90);
        table.getColumnModel().getColumn(5).setPreferredWidth(110);
        
       
        // One renderer instance serves columns 0 to 5. It reads dataSource by row and column
        // rather than using the value argument, and formats the timestamp column.
        DefaultTableCellRenderer renderCol = new DefaultTableCellRenderer() {
        	public Component getTableCellRendererComponent(
        			JTable table, Object value ,boolean isSelected ,boolean hasFocus, int row,
        			int column) {

        		setFont(table.getFont());
        		setBackground(Color.lightGray);
        		setForeground(Color.black);
        		
        		if(column == TO_CHECK_COLUMN || column == DATA_COLUMN)
        			setHorizontalAlignment(SwingConstants.CENTER);
        		else
        			setHorizontalAlignment(SwingConstants.LEFT);
        		
        		// Null cells render empty. The last-change cell must hold a Timestamp and is shown
        		// as time, " - ", then date, using the application's formats. Other values get a
        		// leading space.
        		if (dataSource[row][column] != null){
        			if(column == DATA_COLUMN){
                		Long t = ((Timestamp)dataSource[row][column]).getTime();
                		Date d = new Date(t);
                		String date = application.getDateFormat().format(d);
                		String time = application.getLongTimeFormat().format(d);
                		setText(time + " - " + date);
        			}else
        				setText(" " + dataSource[row][column].toString());
        		}else
        			setText("");

        		setBorder(BorderFactory.createEmptyBorder());

        		return this;
        	}
        };
        
        table.getColumnModel().getColumn(0).setCellRenderer(renderCol);
        table.getColumnModel().getColumn(1).setCellRenderer(renderCol);
        table.getColumnModel().getColumn(2).setCellRenderer(renderCol);
        table.getColumnModel().getColumn(3).setCellRenderer(renderCol);
        table.getColumnModel().getColumn(4).setCellRenderer(renderCol);
        table.getColumnModel().getColumn(5).setCellRenderer(renderCol);
        
        // Column 4 swaps the shared renderer set just above for a combo renderer and a combo
        // editor built on the same check labels, so an edit stores a label string back into
        // dataSource.
        TableColumn col = table.getColumnModel().getColumn(4);
		JComboBox combo = new MyComboBox(check);
		col.setCellEditor(new MyComboBoxEditor(combo));
		MyComboBoxRenderer signCombo = new MyComboBoxRenderer(check);
		((JLabel)signCombo.getRenderer()).setHorizontalAlignment(SwingConstants.CENTER);
		col.setCellRenderer(signCombo);
            
        tableScrollPane = new JScrollPane(table);
        tableScrollPane.setMinimumSize(new Dimension(200, 20));
        tableScrollPane.getViewport().setBackground(bg1);
        // The vertical scroll bar gets a gradient UI in bg1; reloadLayout rebuilds it the same way
        // after colours change.
        tableScrollPane.getVerticalScrollBar().setUI(
            (ScrollBarUI)GradientScrollBarUI.createUI(
                tableScrollPane.getVerticalScrollBar(),
                bg1)
            );
        tableScrollPane.setBackground(bg1);
        tableScrollPane.setBorder(BorderFactory.createEmptyBorder());
        // Attaching the listener to the scroll pane as well lets the popup open over the empty
        // viewport area below the last row.
        tableScrollPane.addMouseListener(popupListener);
        table.addMouseListener(popupListener);
        return tableScrollPane;
    }
	
	// Pannello con bottoni (Salva, Annulla)
    protected JPanel createButtonPanel() {
        buttonPanel = GraphicUtil.createPanelWithInsets(new Insets(10, 0, 5, 0));
        buttonPanel.setBackground(bgColor);
        
        btnOk = GraphicUtil.createGradientTextButton(df, application.getResourceString("SAVE_LABEL"), bgColor);
        // Width is 20 + 53 + font size; for example, font size 12 gives 85 by 18 pixels. Both
        // buttons use the same size.
        btnOk.setPreferredSize(new Dimension(20 + 53 +  application.getFontSize().intValue(), 18));
        btnOk.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
            	// The table reloads only when something was sent; when no row changed, it keeps
            	// showing the edited values.
            	boolean b = updateSlaves();
            	if(b)
            		refresh();
            }
        });

        btnCancel = GraphicUtil.createGradientTextButton(df, application.getResourceString("CANCEL_BTN_LABEL"), bgColor);
        btnCancel.setPreferredSize(new Dimension(20 + 53 +  application.getFontSize().intValue(), 18));
        btnCancel.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                close();
            }
        });
        
        // Empty labels in grid columns 0 and 4 take all the extra width (weightx 1), which keeps
        // the two buttons centred with a 15-pixel gap after Save; grid column 2 stays empty.
        GridBagLayout gbl = new GridBagLayout();
        GridBagConstraints gbc = new GridBagConstraints();
        buttonPanel.setLayout(gbl);
        gbc.fill = GridBagConstraints.NONE;
        gbc.weightx = 1.;
        gbc.anchor = GridBagConstraints.EAST;
        GraphicUtil.gblAdd(buttonPanel, new JLabel(""), gbc, 0, 0, 1, 1);
        gbc.anchor = GridBagConstraints.CENTER;
        gbc.weightx = 0.;
        gbc.insets = new Insets(0, 0, 0, 15);
        GraphicUtil.gblAdd(buttonPanel, btnOk, gbc, 1, 0, 1, 1);
        gbc.insets = new Insets(0, 0, 0, 0);
        GraphicUtil.gblAdd(buttonPanel, btnCancel, gbc, 3, 0, 1, 1);
        gbc.weightx = 1.;
        gbc.anchor = GridBagConstraints.WEST;
        GraphicUtil.gblAdd(buttonPanel, new JLabel(""), gbc, 4, 0, 1, 1);
        
        return buttonPanel;
    }
	
    /**
     * Builds one {id, dossier, flag} entry for each row whose current flag differs from the flag
     * loaded for that row. Returns true once a save was attempted, including when the call
     * threw and the exception was handled. Returns false when no row changed.
     */
    private boolean updateSlaves(){
    	Vector<Object[]> param = new Vector<Object[]>();
    	for(int row = 0; row < table.getRowCount(); row++){
			// Trace: a row loaded with TO_CHECK 1 shows the active label. If the user picks the
			// inactive label, checkHT gives 0 and checkFlag gives 1 for that row, so {id, dossier,
			// 0} is queued.
			Object[] values = (Object[])dataSource[row];
			Object[] obj = new Object[3];
			// Indexes 6, 3 and 4 are ID_ACCESS_COLUMN, DOSSIER_COLUMN and TO_CHECK_COLUMN.
			Number id = (Number)values[6];
			String dossier = (String)values[3];
			Number flag = checkHT.get(values[4]);
			// checkFlag is keyed by row index, so each row is compared with the flag it was
			// loaded with.
			Number flagToCheck = checkFlag.get(String.valueOf(row));
			if((flag.intValue() != flagToCheck.intValue()) && (id != null) && (dossier !=null) && (flag!=null)){
				obj[0] = id;
				obj[1] = dossier;
				obj[2] = flag;
				param.add(obj);
			}
		}
    	
    	if(param.size()>0){
    		try {
    			userManager.updateSlaves(param);
    		}  catch (IWException e) {
    			application.handleException(e);
            }
    		return true;
    	}
    	return false;
    }
    
    private void loadData(){
    	checkFlag = new Hashtable<String, Number>();
    	// Starting from an empty array means that a null result or a failed load leaves the table
    	// with no rows rather than stale ones.
    	dataSource = new Object[0][7];
    	
    	try {
            setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            data = userManager.loadSlaves();
            if(data != null){
            	dataSource = new Object[data.length][7];
            	for (int i=0; i<data.length; i++) {
            		dataSource[i][0] = data[i].get("ALIAS_CC");
            		dataSource[i][1] = data[i].get("CC");
            		dataSource[i][2] = data[i].get("ALIAS_DOSSIER");
            		dataSource[i][3] = data[i].get("DOSSIER");
            		// TO_CHECK must be 0 or 1, the only valid indexes into check.
            		dataSource[i][4] = check[((Number)data[i].get("TO_CHECK")).intValue()];
            		dataSource[i][5] = data[i].get("DATA");
            		dataSource[i][6] = data[i].get("ID_ACCESSO");
            		// Hashtable rejects null values, so TO_CHECK must be non-null here.
            		checkFlag.put(String.valueOf(i),(Number) data[i].get("TO_CHECK"));
            	}
            }
        }  catch (IWException e) {
            application.handleException(e);
        } finally {
            // The finally block restores the cursor even when loadSlaves throws.
            setCursor(Cursor.getDefaultCursor());
        }
    	
    }
    
    private void refresh(){
    	// loadData replaces dataSource and checkFlag with new objects. The model reads the field
    	// on every call, so it sees the new rows without being rebuilt.
    	loadData();
    	// The model never notifies listeners, so the table is told directly that all rows
    	// changed, then repainted to show the reloaded values.
    	table.tableChanged(new TableModelEvent(table.getModel()));
    	table.repaint();
    }
	
 	public void reloadLayout() {
        super.reloadLayout();
        // Replaces the configuration colours chosen in the constructor with the application's
        // general colours, then applies them to each component that was built with the old values.
        bgColor = application.getBackgroundColor();
        bg1 = application.getBackground1Color();
        bg2 = application.getBackground2Color();

        fgColor = application.getForegroundColor();
        nameLbl.setBackground(bg1);
        nameLbl.setForeground(fgColor);
        tablePanel.setBackground(bg1);
        tablePanel.setBorder(
            BorderFactory.createCompoundBorder(
                new LineBorder(application.getConfLine1Color(), 1),
                new LineBorder(application.getConfLine2Color(), 1))
            );
        mainPanel.setBackground(bgColor);
        buttonPanel.setBackground(bgColor);
        tableScrollPane.getViewport().setBackground(bg1);
        tableScrollPane.getVerticalScrollBar().setUI(
                (ScrollBarUI)GradientScrollBarUI.createUI(
                    tableScrollPane.getVerticalScrollBar(),
                    bg1)
                );
        tableScrollPane.setBackground(bg1);
        table.getTableHeader().setDefaultRenderer(new HeaderGradientTableCellRender(0, bgColor, bg2));
        table.getTableHeader().setBackground(bgColor);
        table.getTableHeader().setForeground(fgColor);
        
        // Each button gets a fresh RoundButtonUI with the outer border in bgColor and a white
        // middle; invalidate and validate then lay out the window again.
        RoundButtonUI ui = (RoundButtonUI)RoundButtonUI.createUI(btnOk);
        ui.setOutBorderColor(bgColor);
        ui.setMidleColor(Color.white);
        btnOk.setUI(ui);
        RoundButtonUI ui2 = (RoundButtonUI)RoundButtonUI.createUI(btnCancel);
        ui2.setOutBorderColor(bgColor);
        ui2.setMidleColor(Color.white);
        btnCancel.setUI(ui2);
        invalidate();
        validate();
    }
 	
	 // Valori predefiniti di default
    public static Object[] getDefaultParameters() {
        return new Object[] { null };
    }
    
    public static Class[] getConstructorParamClasses() {
        return new Class[] { Application.class };
    }
	
 	public void close() {
        try {
            // Any exception from setClosed, such as a veto, is printed and swallowed, so the
            // Cancel handler never throws.
            setClosed(true);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
 	
 	public void onClose() {
    }
 	
 	public void reloadGraphics() {
    }
 	
 	public void setHighlighterEnabled(boolean flag, boolean mono) {
    }
 	
 	public String getHelpName() {
        return null;
    }
 	
 	public class RefreshAction extends ActionTemplate {

        public RefreshAction(String name) {
            super(name, null);
        }

        /**
         * invokeLater queues the reload to run after the current event finishes, instead of
         * running it inside the action.
         */
        public void actionPerformed(ActionEvent e) {
        	Runnable runnable = new Runnable() {
                public void run() {
                    refresh();
                }
            };
            SwingUtilities.invokeLater(runnable);
        }
    }
    
    /**
     * A view over the outer dataSource and names that keeps no rows of its own. Listener
     * registration is ignored, so it never fires change events.
     */
    public class MasterSetupTableModel implements TableModel {

        protected int rowCount;

        public MasterSetupTableModel() {
            rowCount = dataSource.length;
        }

        public int getRowCount() {
            return dataSource.length;
        }

        public void addTableModelListener(
            TableModelListener l) {
        }

        public Class getColumnClass(int columnIndex) {
            return String.class;
        }

        public int getColumnCount() {
            return names.length;
        }

        public String getColumnName(int columnIndex) {
            return names[columnIndex].toString();
        }

        public Object getValueAt(int rowIndex, int columnIndex) {
            return dataSource[rowIndex][columnIndex];
        }

        /**
         * Only the flag column opens an editor; every other column is read-only.
         */
        public boolean isCellEditable(int rowIndex, int columnIndex) {
            if (columnIndex == TO_CHECK_COLUMN)
                return true;
            else
                return false;
        }

        public void removeTableModelListener(
            TableModelListener l) {
        }

        public void setValueAt(Object aValue, int rowIndex,
            int columnIndex) {
            ((Object[])dataSource[rowIndex])[columnIndex] = aValue;
        }

    }
    
    /**
     * The combo used while editing a flag: white with a rounded UI, list items centred, and the
     * selected item drawn in the table's selection colours.
     */
    public class MyComboBox extends JComboBox {
  		public MyComboBox(Object[] array) {
  			super(array);
  			setFont(application.getDefaultFont());
  			setBorder(BorderFactory.createLoweredBevelBorder());
  			setForeground(Color.black);
  			setBackground(Color.white);

  			RoundComboBoxUI ui = (RoundComboBoxUI) RoundComboBoxUI.createUI(this);
  			ui.setOutBackgroung(Color.white);
  			setUI(ui);
  			setRenderer(new DefaultListCellRenderer() {
  				public Component getListCellRendererComponent(JList list, Object value,
            		  int index, boolean isSelected, boolean cellHasFocus) {
            		  Component c = super.getListCellRendererComponent(list, value, index,
                     	isSelected, cellHasFocus);
            		  if (isSelected) {
                      	c.setBackground(table.getSelectionBackground());
                      	c.setForeground(table.getSelectionForeground());
                  	  }
            		  setHorizontalAlignment(SwingConstants.CENTER);
            		  return c;
            	  }
            	  });
  		}

  		public Insets getInsets() {
  			return new Insets(1, 0, 1, 0);
  		}
  	}

  	/**
  	 * A single instance paints every cell in column 4. Each call selects that cell's label and
  	 * returns the same component.
  	 */
  	public class MyComboBoxRenderer extends JComboBox implements
  			TableCellRenderer {
  		
  		private Insets insets = new Insets(2, 0, 2, 1);
  		private RoundComboBoxUI ui;

  		public MyComboBoxRenderer(String[] items) {
  			super(items);
  			setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
  			ui = (RoundComboBoxUI) RoundComboBoxUI.createUI(this);
			ui.setOutBackgroung(bgColor);
  			setUI(ui);
  			setBorder(BorderFactory.createRaisedBevelBorder());
  		}

  		public Insets getInsets() {
  			return insets;
  		}

  		public Component getTableCellRendererComponent(JTable table,
  				Object value, boolean isSelected, boolean hasFocus, int row,
  				int column) {

  			setFont(table.getFont());
  			setBackground(Color.lightGray);
  			// The outer background is reset to light grey on every paint so it matches the other
  			// cells, even though the constructor set it to bgColor.
  			ui.setOutBackgroung(Color.lightGray);
  			setForeground(Color.black);
  			setSelectedItem(value);
  			return this;
  		}
  	}

  	public class MyComboBoxEditor extends DefaultCellEditor {
  		public MyComboBoxEditor(JComboBox combo) {
  			super(combo);
  			// A single click on a flag cell opens the combo.
  			clickCountToStart = 1;
  		}
  	}

  	
}
