/*
 * Builds a modal dialog that shows an order number and lets the user edit that order's note in a
 * single text field. Pressing Enter in the field or clicking OK copies the field's text into
 * newNote and hides the dialog. Cancel disposes it instead and leaves newNote unset. The caller
 * reads the result through getText once the modal show returns. The constructor neither packs nor
 * shows the dialog; the caller does both.
 */
package it.milevo.app.redux.application.dialog;

import it.milevo.app.redux.application.Application;
import it.milevo.app.redux.application.action.ActionTemplate;
import it.milevo.app.redux.awt.GraphicUtil;
import it.milevo.app.redux.awt.RoundTextField;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class ChangeNoteDialog extends JDialog
{
	protected Application                 application;
	protected RoundTextField          textField;
	protected JButton                 okButt;
	protected JButton                 cancelButt;
	protected JLabel                 label_nota;
	protected JLabel                 label_order;
	protected JLabel                 label_numOrder;
	protected JPanel                  panel;
	protected ActionTemplate      searchAction;
	private Color bgColor;
	/**
	 * Stays null unless Enter or OK was used, so null means the edit was abandoned.
	 */
	protected String newNote = null;
	
	public ChangeNoteDialog(Application appl, Frame source, String nota, Number orderNum)
	{      
	super(source, "Cambia Nota", true);
	this.application = appl;  
	this.bgColor = appl.getConfBackgroundColor();
	setResizable(false);
	setBackground(bgColor);
	// Closing from the title bar disposes the dialog without touching newNote, so it acts like
	// Cancel.
	setDefaultCloseOperation(DISPOSE_ON_CLOSE);
	
	this.label_order = new JLabel(application.getResourceString("SHORT_ORD_NUM_LABEL") + " :");
	this.label_order.setBackground(bgColor);        
	Font df = application.getDefaultFont();
	Font bold = new Font(df.getName(),Font.BOLD,df.getSize());
	this.label_order.setFont(bold);
	this.label_order.setOpaque(true);  

	// String concatenation turns a null orderNum into the text "null" instead of throwing.
	this.label_numOrder = new JLabel(""+orderNum);
	this.label_numOrder.setBackground(bgColor);
	this.label_numOrder.setFont(bold);
	this.label_numOrder.setOpaque(true);    
	
	this.label_nota = new JLabel(application.getResourceString("DC_note") + " :");
	this.label_nota.setBackground(bgColor);
	this.label_nota.setFont(bold);
	this.label_nota.setOpaque(true);    
	
	this.textField = new RoundTextField(15, bgColor);
	this.textField.setText(nota);
	// Keeps the width computed from the 15 columns but forces the height to 17 pixels.
	this.textField.setPreferredSize(new Dimension(textField.getPreferredSize().width, 17));
	
	// Enter in the field does the same as the OK button.
	this.textField.addActionListener(
		new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
			newNote = textField.getText();
			// Hiding rather than disposing ends the modal wait in the caller while the dialog
			// object stays valid for getText.
			setVisible(false);
			}
		}
	);
	
	this.okButt = GraphicUtil.createGradientTextButton(application.getDefaultFont(),
					   application.getResourceString("OK_BTN_LABEL"),
					   bgColor);
	// The width grows with the font size, so a size of 12 gives an 85 by 18 pixel button.
	this.okButt.setPreferredSize(new Dimension(73 + application.getFontSize().intValue(), 18));
	this.okButt.addActionListener
		(
			new ActionListener()
			{
			public void actionPerformed(ActionEvent e)
			{
				newNote= textField.getText();
				setVisible(false);
			}
			}
		);
	this.cancelButt = GraphicUtil.createGradientTextButton(application.getDefaultFont(),
						   application.getResourceString("CANCEL_BTN_LABEL"),
						   bgColor);
	this.cancelButt.setPreferredSize(new Dimension(73 + application.getFontSize().intValue(), 18));
	this.cancelButt.addActionListener
		(
			new ActionListener()
			{
			public void actionPerformed(ActionEvent e)
			{
				// Disposes without storing the text, so getText keeps returning null.
				dispose();
			}
			}
		);

	panel = new JPanel();
	panel.setBackground(bgColor);
	GridBagLayout gbl = new GridBagLayout();     
	GridBagConstraints gbc = new GridBagConstraints();
	panel.setLayout(gbl); 

	gbc.weightx = 0;
	gbc.anchor = GridBagConstraints.WEST;
	gbc.insets = new Insets(3,1,3,3);
	// The same constraints object is reused, so the insets set above apply to both cells until
	// reassigned.
	GraphicUtil.gblAdd(panel, label_order,      gbc, 1, 0, 1, 1);
	GraphicUtil.gblAdd(panel, label_numOrder,      gbc, 2, 0, 1, 1);    

	
	gbc.insets = new Insets(3,1,5,3);
	GraphicUtil.gblAdd(panel, label_nota,      gbc, 1, 1, 1, 1);  
	GraphicUtil.gblAdd(panel, textField,      gbc, 2, 1, 1, 1);
	
	ImageIcon image = application.getImage("horizontalLine");
	JPanel buttonPanel1 = GraphicUtil.createPanelWithInsets(new Insets(6, 3, 6, 3));
	buttonPanel1.setBackground(bgColor);
	gbl = new GridBagLayout();
	gbc = new GridBagConstraints();
	buttonPanel1.setLayout(gbl);
	gbc.insets = new Insets(3, 3, 0, 3);
	gbc.fill = GridBagConstraints.NONE;
	gbc.weightx = 0;
	gbc.anchor = GridBagConstraints.CENTER;
	gbc.weightx = 0;
	GraphicUtil.gblAdd(buttonPanel1, okButt, gbc, 0, 0, 1, 1);
	GraphicUtil.gblAdd(buttonPanel1, cancelButt, gbc, 1, 0, 1, 1);
	// A 2 pixel top border tiled from the horizontalLine image separates the buttons from the
	// fields.
	buttonPanel1.setBorder(BorderFactory.createMatteBorder(2, 0, 0, 0, image));
	add(BorderLayout.NORTH,panel);
	add(BorderLayout.SOUTH,buttonPanel1);
	}
	
	/**
	 * Returns the accepted note, or null after Cancel or a window close.
	 */
	public String getText() {
	return newNote;
	}
}
