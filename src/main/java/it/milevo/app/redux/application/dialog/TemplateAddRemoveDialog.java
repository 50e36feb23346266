/*
 * Abstract modal dialog for managing a list of names: the list sits in the centre, a column of
 * icon buttons on the right and a name field with an add button at the bottom. The constructor
 * first calls setTemplates with the caller's parameter, then builds the panels, so a subclass
 * loads its data and sets configAction or configActionContract before the button column is built.
 * The buttons and the add button call the abstract hooks, and subclasses read list, listModel and
 * newNameField inside those hooks to apply changes.
 */
package it.milevo.app.redux.application.dialog;

import it.milevo.app.redux.application.Application;
import it.milevo.app.redux.application.action.ActionTemplate;
import it.milevo.app.redux.awt.GraphicUtil;
import it.milevo.app.redux.awt.RoundTextField;
import it.milevo.app.redux.awt.ui.GradientScrollBarUI;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.border.LineBorder;
import javax.swing.plaf.ScrollBarUI;

public abstract class TemplateAddRemoveDialog extends JDialog {

	/**
	 * bg, bg1 and bgConf all get the configured background colour in the constructor; bg colours
	 * the list area, bg1 the outer and bottom panels, bgConf the scroll bar.
	 */
	private Color bg;
	private Color bg1;
	private Color bgConf;
	private Color fg;
	private Font df;
	protected Application application;
	
	/**
	 * list and listModel are created in createListPanel and newNameField in createSouthPanel, so
	 * they stay null until the constructor has built those panels.
	 */
	protected JList list;
	protected RoundTextField newNameField;
	protected DefaultListModel listModel;
	protected JScrollPane listScrollPane;
	protected JComponent ownerWindow;
	/**
	 * A non-null value here, set during setTemplates, adds a configuration button;
	 * configActionContract adds a second one only when configAction is also set.
	 */
	protected ActionTemplate configAction;
	protected ActionTemplate configActionContract;
	
	
	/**
	 * The dialog is modal and owned by the application's external frame.
	 */
	public TemplateAddRemoveDialog(Application appl, JComponent owner, Object param) {
		super(appl.getExternalFrame(),true);
		application = appl;
		bgConf = application.getConfBackgroundColor();
		bg =bgConf;
		bg1 = bgConf;
		fg = application.getConfForegroundColor();
		df = application.getDefaultFont();
		
		ownerWindow = owner;
		// This runs inside the superclass constructor, before the subclass's own field
		// initializers, so a subclass field set here must not also have an initializer or that
		// initializer will overwrite it.
		setTemplates(param);
		
		JPanel centralPanel = GraphicUtil.createPanelWithInsets(new Insets(5, 5, 5, 5));
		centralPanel.setLayout(new BorderLayout(0, 0));
		centralPanel.setBackground(bg);
		centralPanel.add(BorderLayout.CENTER, createListPanel());
		centralPanel.add(BorderLayout.EAST, createEastPanel());
		centralPanel.setBorder(BorderFactory.createCompoundBorder(
				new LineBorder(application.getConfLine1Color(), 1),
				new LineBorder(application.getConfLine2Color(), 1)
				));
		
		JPanel mainPanel = GraphicUtil.createPanelWithInsets(new Insets(5, 5, 5, 5));
		mainPanel.setLayout(new BorderLayout(0, 0));
		mainPanel.setBackground(bg1);
		
		mainPanel.add(BorderLayout.SOUTH,createSouthPanel());		
		mainPanel.add(BorderLayout.CENTER,centralPanel);
		
		getContentPane().add(mainPanel);
		setTitle(getTitleName());
		// pack gives the dialog its preferred size before it is centred on screen.
		pack();
		GraphicUtil.centerInsideScreen(this);
	}

	/**
	 * Null entries are skipped, so names {"A", null, "B"} give a two-row list with "A" selected;
	 * for an empty list, setSelectedIndex(0) is out of range and leaves nothing selected.
	 */
	protected JScrollPane createListPanel() {
		// Elenco dei Templates
		String[] names = getListNames();
		
		listModel = new DefaultListModel<>();
		for (int i=0;i<names.length;i++) {
			if (names[i]!=null) listModel.addElement(names[i]);
		}
		
		list = new JList<String>(listModel);
		list.setFont(df);
		list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		list.setSelectedIndex(0);
		listScrollPane = new JScrollPane(list);
		listScrollPane.setBackground(bg);
		listScrollPane.setBorder(BorderFactory.createEmptyBorder());
		// The gradient scroll bar UI is tinted with the configured background colour.
		listScrollPane.getVerticalScrollBar().setUI(
				(ScrollBarUI) GradientScrollBarUI.createUI(listScrollPane.getVerticalScrollBar(), bgConf));
		JLabel listName = new JLabel(getListTitle());

		listName.setForeground(fg);
		listName.setBackground(bg);
		listName.setOpaque(true);
		listName.setBorder(BorderFactory.createMatteBorder(0, 0, 1, 0, bg));
		listName.setBorder(BorderFactory.createMatteBorder(0, 0, 1, 0, bg));
		listName.setFont(new Font(df.getName(),Font.BOLD,df.getSize()));
		// As the column header view, the bold title stays fixed above the list while the rows
		// scroll.
		listScrollPane.setColumnHeaderView(listName);		
		return listScrollPane;
	}
	
	/**
	 * Builds a one-column GridBag of icon buttons: remove always at row 0, the config button at
	 * row 1 only when configAction is set, and the second config button at row 2 only when both
	 * actions are set.
	 */
	protected JPanel createEastPanel() {

		// Create button panels
		JButton btnRemove = new JButton(application.getImage("deleteOrder"));
		btnRemove.setToolTipText("Remove");
		btnRemove.setMargin(new Insets(0, 0, 0, 0));
		btnRemove.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
		btnRemove.setBackground(bg);
		btnRemove.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				removeFromTemplate();
			}
		});
		
		// The top inset is the font size plus 4 pixels, e.g. 16 for a 12-point font.
		JPanel buttonPanel1 = GraphicUtil.createPanelWithInsets(new Insets(df.getSize()+4, 0, 0, 0));
		GridBagLayout gbl = new GridBagLayout();
		GridBagConstraints gbc = new GridBagConstraints();
		buttonPanel1.setLayout(gbl);
		buttonPanel1.setBackground(bg);
		
		gbc.insets = new Insets(0, 2, 0, 2);
		gbc.fill = GridBagConstraints.NONE;
		gbc.anchor = GridBagConstraints.NORTH;
		gbc.weightx = 0;
		gbc.weighty = 0;
		GraphicUtil.gblAdd(buttonPanel1, btnRemove, gbc, 0, 0, 1, 1);
		if (configAction!=null) {
			JButton btnConfig = new JButton(application.getImage("fontsColor"));
			btnConfig.setToolTipText(application.getResourceString("default_bookLabel"));
			btnConfig.setMargin(new Insets(0, 0, 0, 0));
			btnConfig.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
			btnConfig.setBackground(bg);
			btnConfig.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					configAction(e);
				}
			});
			gbc.insets = new Insets(8, 2, 0, 2);
			GraphicUtil.gblAdd(buttonPanel1, btnConfig, gbc, 0, 1, 1, 1);	
			if (configActionContract!=null) {
				JButton btnConfig2 = new JButton(application.getImage("fontsColor"));
				String s=application.getResourceString("SETTINGS_LABEL")+" "+application.getResourceString("TIME_SALES_LABEL");
				btnConfig2.setToolTipText(s);
				btnConfig2.setMargin(new Insets(0, 0, 0, 0));
				btnConfig2.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
				btnConfig2.setBackground(bg);
				btnConfig2.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						configActionContract(e);
					}
				});
				gbc.insets = new Insets(8, 3, 0, 2);
				GraphicUtil.gblAdd(buttonPanel1, btnConfig2, gbc, 0, 2, 1, 1);
			}
			// The empty label with weighty 1 takes all spare height, which keeps the buttons
			// packed at the top; GridBagLayout ignores the empty row 2 when the second button is
			// absent.
			gbc.weighty = 1;
			GraphicUtil.gblAdd(buttonPanel1, new JLabel(), gbc, 0, 3, 1, 1);
		} else {
			gbc.weighty = 1;
			GraphicUtil.gblAdd(buttonPanel1, new JLabel(), gbc, 0, 1, 1, 1);
		}
		return buttonPanel1;
	}

	/**
	 * Lays out the name field and the add button in one row; the add button calls addToTemplate,
	 * which reads newNameField.
	 */
	protected JPanel createSouthPanel() {
		// Aggiunta template
		newNameField = new RoundTextField(14,bg1);
		newNameField.setFont(df);
		// Keeps the width computed for 14 columns but forces the height to 17 pixels.
		newNameField.setPreferredSize(new Dimension(newNameField.getPreferredSize().width,17));
		JButton btnAdd = GraphicUtil.createGradientTextButton(
				df,
				application.getResourceString("ADD_LABEL"), 
				bg1);
		// The button width grows with the font size, e.g. 84 pixels for size 11.
		btnAdd.setPreferredSize(new Dimension(73 + application.getFontSize(), 18));
		btnAdd.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				addToTemplate();
			}
		});
		JPanel addPanel = GraphicUtil.createPanelWithInsets(new Insets(5, 0, 0, 0));
		GridBagLayout gbl = new GridBagLayout();
		GridBagConstraints gbc = new GridBagConstraints();
		addPanel.setLayout(gbl);
		addPanel.setBackground(bg1);
		
		gbc.insets = new Insets(0, 0, 2, 2);
		gbc.anchor = GridBagConstraints.EAST;
		gbc.weightx = 0;
		GraphicUtil.gblAdd(addPanel, newNameField, gbc, 0, 0, 1, 1);
		gbc.insets = new Insets(0, 0, 2, 0);
		GraphicUtil.gblAdd(addPanel, btnAdd, gbc, 1, 0, 1, 1);
		gbc.anchor = GridBagConstraints.WEST;
		gbc.weightx = 1;
		// The filler in column 2 takes all extra width, so the field and button stay at the left.
		GraphicUtil.gblAdd(addPanel, new JLabel(), gbc, 2, 0, 1, 1);
		return addPanel;
	}
	
	/**
	 * Empty by default; a subclass overrides this and also sets configAction, because the button
	 * only appears when that field is non-null.
	 */
	protected void configAction(ActionEvent e) {
	}
	
	protected void configActionContract(ActionEvent e) {
	}
	
	/**
	 * Receives the constructor's param before any component exists, so it must not touch list,
	 * listModel or newNameField.
	 */
	protected abstract void setTemplates(Object param);
	
	protected abstract String getTitleName();
	
	/**
	 * Called once while the list is built; later changes have to be made through listModel.
	 */
	protected abstract String[] getListNames();
	
	protected abstract void addToTemplate(); 
	
	protected abstract void removeFromTemplate();
	
	protected abstract String getListTitle();

}
