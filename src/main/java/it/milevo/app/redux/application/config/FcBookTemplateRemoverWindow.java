/*
 * Offers the same template removal as a standalone internal window, taking its colours and font
 * from the inherited application field. The constructor loads the template names into a
 * single-selection list, puts it above a centred Remove button, and sizes the frame to 275 by 200
 * on the palette layer. Pressing Remove deletes the selected name from the BookFcTemplates object,
 * writes that object through the application, and then removes the row. The remaining methods
 * satisfy InternalWindow with empty or null bodies.
 */
package it.milevo.app.redux.application.config;

import it.milevo.app.redux.application.Application;
import it.milevo.app.redux.application.InternalWindow;
import it.milevo.app.redux.application.bean.BookFcTemplates;
import it.milevo.app.redux.awt.GraphicUtil;
import it.milevo.app.redux.awt.RoundInternalFrameBorder;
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
import javax.swing.JLayeredPane;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.border.EtchedBorder;
import javax.swing.border.LineBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.plaf.ScrollBarUI;

public class FcBookTemplateRemoverWindow extends InternalWindow implements ListSelectionListener{

	protected BookFcTemplates templates;
	protected JList list;
	private DefaultListModel listModel;
	private JScrollPane listScrollPane;
	/**
	 * These initializers run after the super constructor returns and before the constructor body,
	 * so they read whatever application value InternalWindow's constructor left.
	 */
	protected Color bg = application.getBackgroundColor();
	protected Color bg1 = application.getBackground1Color();
	protected Color bg2 = application.getBackground2Color();
	protected Color confBg = application.getConfBackgroundColor();
	protected Color fg = application.getForegroundColor();
	protected Font df = application.getDefaultFont();

	public FcBookTemplateRemoverWindow(Application appl) {
		// The title joins two resource strings with " - " and appends " Templates".
		super(appl, "FcBookemplateRemover", "", appl.getResourceString("iwFcBookLabel")+" - "+appl.getResourceString("REMOVE_LABEL")+" Templates", true, true, true, true);
		
		templates = application.getBookFcTemplates();
		String names[] = templates.getTemplatesNames();
		listModel = new DefaultListModel();
		for(int i=0; i<names.length; i++) listModel.addElement(names[i]);
		
		list = new JList(listModel);
		list.setFont(df);
		list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		// Preselects the first name so Remove works without clicking a row.
		list.setSelectedIndex(0);
		list.addListSelectionListener(this);
		
		listScrollPane = new JScrollPane(list);
		listScrollPane.setBackground(bg);
		listScrollPane.getHorizontalScrollBar().setUI((ScrollBarUI) GradientScrollBarUI.createUI(listScrollPane.getHorizontalScrollBar(),confBg));
		listScrollPane.getVerticalScrollBar().setUI((ScrollBarUI) GradientScrollBarUI.createUI(listScrollPane.getVerticalScrollBar(),confBg));
		listScrollPane.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
		listScrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
		// The border is two 1-pixel lines, both derived from bg through GraphicUtil.getLightColor
		// with the arguments 60 and 70.
		listScrollPane.setBorder(BorderFactory.createCompoundBorder(new LineBorder(GraphicUtil.getLightColor(bg, 60),1), new LineBorder(GraphicUtil.getLightColor(bg, 70),1)));

		JPanel panel = GraphicUtil.createPanelWithInsets(new Insets(5,5,5,5));
		panel.setLayout(new BorderLayout(0,4));
		panel.add("Center",listScrollPane);
		panel.add("South",createButtonPanel());
		// The inner panel paints bg itself, because the frame's own background is cleared below.
		panel.setBackground(bg);

		setLayout(new BorderLayout(0,0));
		add("Center", panel);

		// Setting the preferred size and the actual size to 275 by 200 gives the window that size
		// at creation.
		setLayer(JLayeredPane.PALETTE_LAYER);
		setPreferredSize(new Dimension(275,200));
		setSize(new Dimension(275,200));
		setBackground(bg);
		setBorder(new RoundInternalFrameBorder(Color.white,2));
		// The last setBackground wins, so the frame background is black with alpha 0, fully
		// transparent, and replaces the bg set two lines earlier.
		setBackground(new Color(0.0f,0.0f,0.0f,0.0f));
	}

	protected JPanel createButtonPanel(){
		JPanel buttonPanel = GraphicUtil.createPanelWithInsets(new Insets(5,0,5,0));
		buttonPanel.setBackground(bg);
		JButton btnRemove = GraphicUtil.createGradientTextButton(df, application.getResourceString("REMOVE_LABEL"),bg);
		// With a font size of 12 the button is 73+12 = 85 pixels wide and 18 high.
		btnRemove.setPreferredSize(new Dimension(73+(application.getFontSize().intValue()),18));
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
		// The weighted empty labels on both sides absorb spare width so the unweighted button
		// stays centred, and the reused gbc gives every cell a 15-pixel right inset.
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
			// A selection of -1 makes the press a no-op. For example, with three names and index 0
			// selected, the first is removed and two remain.
			int selectedIndex = list.getSelectedIndex();
			if(selectedIndex>=0){
				String name = (String)listModel.getElementAt(selectedIndex);
				// The template is removed and persisted before the row goes, so if that step
				// throws, the list keeps the name.
				removeTemplate(name);
				listModel.remove(selectedIndex);
			}
		}
	}


	protected void removeTemplate(String name){
		// Every removal writes the whole templates object back through the application.
		templates.removeTemplate(name);
		application.writeBookFcTemplate(templates);
	}


	public void setSelectedValue(Object value) {
		// The true argument scrolls the chosen entry into view.
		list.setSelectedValue(value,true);
	}

	/**
	 * The selection is read only when Remove is pressed, so changes need no handling.
	 */
	public void valueChanged(ListSelectionEvent e) {}

	public static Class[] getConstructorParamClasses() {
		// Matches the single constructor's parameter list, which is one Application.
		return new Class[] { Application.class };
	}
	
	public void reloadGraphics() {}

	/**
	 * The window has no help name, so null is returned.
	 */
	public String getHelpName(){return null;}

	public void setHighlighterEnabled(boolean flag, boolean mono) 
	{}

	/**
	 * Nothing needs releasing on close, since every change is already written when it is made.
	 */
	public void onClose() 
	{	}

}
