/*
 * Lists the names of the application's book templates and lets the user delete them one at a time,
 * as a panel inside the configuration window passed to the constructor. The constructor fills the
 * list model once from getTemplatesNames and places the list above a panel holding a Remove
 * button. Pressing Remove runs removeTemplatesFromList, which deletes the selected name from the
 * templates object, has the application write that object, and only then drops the row from the
 * list.
 */
package it.milevo.app.redux.application.config;

import it.milevo.app.redux.application.bean.BookFcTemplates;
import it.milevo.app.redux.awt.GraphicUtil;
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
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.border.EtchedBorder;
import javax.swing.border.LineBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.plaf.ScrollBarUI;

public class FcBookTemplateRemover extends GraphicUtil.JPanelWithInsets implements ListSelectionListener{

	protected BookFcTemplates templates;
	protected FcOeConfigurationWindow configuration;
	protected JList list;
	private DefaultListModel listModel;
	private JScrollPane listScrollPane;
	protected Color bg, bg1, bgConf;
	protected Font df;

	public FcBookTemplateRemover(FcOeConfigurationWindow configurationWindow){
		configuration = configurationWindow;
		// The panel, the scroll pane and the button all take the configuration background.
		bgConf = configuration.getApplication().getConfBackgroundColor();
		bg = bgConf;
		bg1 = bgConf;
		df = configuration.getApplication().getDefaultFont();
		
		templates = configuration.getApplication().getBookFcTemplates();
		String names[] = templates.getTemplatesNames();
		listModel = new DefaultListModel();
		for(int i=0; i<names.length; i++) listModel.addElement(names[i]);
		
		list = new JList(listModel);
		list.setFont(df);
		list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		// Preselects the first name so Remove can act without a prior click.
		list.setSelectedIndex(0);
		list.addListSelectionListener(this);
		
		listScrollPane = new JScrollPane(list);
		listScrollPane.setBackground(bg1);
		listScrollPane.getHorizontalScrollBar().setUI((ScrollBarUI) GradientScrollBarUI.createUI(listScrollPane.getHorizontalScrollBar(),bgConf));
		listScrollPane.getVerticalScrollBar().setUI((ScrollBarUI) GradientScrollBarUI.createUI(listScrollPane.getVerticalScrollBar(),bgConf));
		listScrollPane.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
		listScrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
		listScrollPane.setBorder(BorderFactory.createCompoundBorder(new LineBorder(configuration.getApplication().getConfLine1Color(),1), new LineBorder(configuration.getApplication().getConfLine2Color(),1)));

		setInsets(new Insets(5,5,0,5));
		setBackground(bg);
		setLayout(new BorderLayout(0,4));
		add("Center",listScrollPane);
		add("South",createButtonPanel());
	}

	protected JPanel createButtonPanel(){
		JPanel buttonPanel = GraphicUtil.createPanelWithInsets(new Insets(5,0,5,0));
		buttonPanel.setBackground(bg);
		JButton btnRemove = GraphicUtil.createGradientTextButton(df, configuration.getApplication().getResourceString("REMOVE_LABEL"),bg);
		// Width grows with the configured font size; a size of 12 gives 73+12 = 85 pixels, and the
		// height stays 18.
		btnRemove.setPreferredSize(new Dimension(73+(configuration.getApplication().getFontSize().intValue()),18));
		btnRemove.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				removeTemplatesFromList();
			}
		});
		//Grid Bag
		GridBagLayout gbl = new GridBagLayout();
		GridBagConstraints gbc = new GridBagConstraints();
		buttonPanel.setLayout(gbl);
		gbc.insets = new Insets(0,0,0,15);
		gbc.fill = gbc.NONE;
		gbc.weightx = 1.0f;
		gbc.anchor = gbc.EAST;
		// Empty labels with weightx 1 in columns 0 and 2 share the spare width equally, while the
		// button in column 1 has weight 0, which keeps it centred; gbc is reused, so its 15-pixel
		// right inset applies to all three cells.
		GraphicUtil.gblAdd(buttonPanel,new JLabel(""),gbc,0,0,1,1);
		gbc.anchor = gbc.CENTER;
		gbc.weightx = 0.0f;
		GraphicUtil.gblAdd(buttonPanel,btnRemove,gbc,1,0,1,1);
		gbc.weightx = 1.0f;
		gbc.anchor = gbc.WEST;
		GraphicUtil.gblAdd(buttonPanel,new JLabel(""),gbc,2,0,1,1);
		return buttonPanel;
	}


	protected void removeTemplatesFromList(){
		// at least one template is always kept
		if(listModel.size()>1){
			// With no selected row (index -1) nothing happens. For example, with two templates and
			// index 1 selected, the second name is removed and one remains, so further presses do
			// nothing.
			int selectedIndex = list.getSelectedIndex();
			if(selectedIndex>=0){
				String name = (String)listModel.getElementAt(selectedIndex);
				// The stored templates are changed first, so if removeTemplate throws, the row is
				// not removed from the list.
				removeTemplate(name);
				listModel.remove(selectedIndex);
			}
		}
	}


	protected void removeTemplate(String name){
		// Every single removal writes the whole templates object back through the application.
		templates.removeTemplate(name);
		configuration.getApplication().writeBookFcTemplate(templates);
	}


	public void setSelectedValue(Object value) {
		// Passing true scrolls the selected entry into view.
		list.setSelectedValue(value,true);
	}

	/**
	 * Selection changes need no handling here, because removal reads the selection only when the
	 * button is pressed.
	 */
	public void valueChanged(ListSelectionEvent e) {}

	public void close() {
		// Closing is handed to the owning configuration window.
		configuration.close();
	}


}
