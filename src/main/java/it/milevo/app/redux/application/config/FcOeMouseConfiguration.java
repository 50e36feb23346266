/*
 * Mouse tab panel with three mutually exclusive radio buttons that map to the strings
 * MOUSE_CLOSE_POS, MOUSE_DELETE_ORD and MOUSE_ORD_COND stored on the template's BookFcInfo. The
 * constructor reads the stored type, defaulting to MOUSE_CLOSE_POS, builds the radio panel and a
 * Save/Cancel bar, then selects the matching button. Save writes the selection back and then runs
 * the owning window's confirm(), which writes it again together with the other tabs. Cancel closes
 * the owning window without saving.
 */
package it.milevo.app.redux.application.config;

import it.milevo.app.redux.application.bean.BookFcInfo;
import it.milevo.app.redux.awt.GraphicUtil;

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
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.border.LineBorder;

public class FcOeMouseConfiguration extends GraphicUtil.JPanelWithInsets
{
	protected BookFcInfo bfcInfo;
	protected FcOeConfigurationWindow configuration;
	/**
	 * The ButtonGroup built in createMainPanel keeps at most one of these selected at a time.
	 */
	protected JRadioButton closePRadioB, deleteOrdLevelRadioB,orderConditionRadioB;
	/**
	 * Read only when the panel is built; confirmMouseConf writes to bfcInfo and leaves this field
	 * unchanged.
	 */
	protected String mouseType;
	protected Color bg, bg1, bg2, fgConf;
	protected Font df, boldFont;
	
	

	public FcOeMouseConfiguration(FcOeConfigurationWindow config, BookFcInfo info)
	{
		
		configuration = config;
		bfcInfo = info;
		df = configuration.getApplication().getDefaultFont();

		bg = configuration.getApplication().getConfBackgroundColor();
		// Both alternate backgrounds start equal to the configuration background.
		bg1 = bg;
		bg2 = bg;
		fgConf = configuration.getApplication().getConfForegroundColor();

		// Bold variant with the same family and size as the default font, used for the section
		// heading.
		boldFont = new Font(df.getName(),Font.BOLD, df.getSize());
		
		//carico i valori gia contenuti nei file di settaggio
		String type  =  info.getMouseType();
		// A null stored type falls back to the close-position action.
		mouseType = (type != null) ? type : "MOUSE_CLOSE_POS";
				
		setInsets(new Insets(5, 3, 0, 3));
		setLayout(new BorderLayout(0, 0));

		JPanel empty = new JPanel();
		empty.setBackground(bg);
		setBackground(bg);

		// createMainPanel must run before loadConfiguration, because it creates the radio buttons
		// that loadConfiguration selects.
		add("Center", createMainPanel());
		add("South", createButtonPanel());
		
		loadConfiguration();
	}

	protected JPanel createMainPanel()
	{
		ButtonGroup group = new ButtonGroup();
		
		// This initial selection is provisional; loadConfiguration sets the final one from
		// mouseType.
		closePRadioB = new JRadioButton(configuration.getApplication().getResourceString("CLOSE_POSITION_LABEL"), true);
		closePRadioB.setBackground(bg1);
		closePRadioB.setForeground(fgConf);
		
		deleteOrdLevelRadioB = new JRadioButton(configuration.getApplication().getResourceString("DELETE_ORD_LEV_LABEL"), false);
		deleteOrdLevelRadioB.setBackground(bg1);
		deleteOrdLevelRadioB.setForeground(fgConf);
		
		orderConditionRadioB = new JRadioButton(configuration.getApplication().getResourceString("ENTER_ORD_COND_LABEL"), false);
		orderConditionRadioB.setBackground(bg1);
		orderConditionRadioB.setForeground(fgConf);

		group.add(closePRadioB);
		group.add(deleteOrdLevelRadioB);
		group.add(orderConditionRadioB);
		
		JLabel label = new JLabel(configuration.getApplication().getResourceString("MOUSE_TADING_SETUP_LABEL"));
		label.setBackground(bg1);
		label.setForeground(fgConf);
		label.setFont(boldFont);
		
		JLabel label2 = new JLabel(configuration.getApplication().getResourceString("MOUSE_DX_SETUP_LABEL") + ":");
		label2.setBackground(bg1);
		label2.setForeground(fgConf);
		label2.setFont(df);

		JPanel radioPanel = GraphicUtil.createPanelWithInsets(new Insets(5, 5, 5, 5));
		radioPanel.setBorder(BorderFactory.createCompoundBorder(new LineBorder( configuration.getApplication().getConfLine1Color(), 1),  
				 new LineBorder( configuration.getApplication().getConfLine2Color(), 1)));

		GridBagLayout gbl = new GridBagLayout();
		GridBagConstraints gbc = new GridBagConstraints();
		radioPanel.setLayout(gbl);		
		radioPanel.setBackground(bg1);

		// Grid rows: row 0 holds the heading with a weightx 1 filler at column 2 taking spare
		// width, row 1 the sub-label, rows 2 to 4 the radio buttons, and row 5 a weighty 1 filler
		// that pushes everything to the top.
		gbc.insets = new Insets(12, 5, 0, 12);
		gbc.fill = GridBagConstraints.NONE;
		gbc.anchor = GridBagConstraints.WEST;
		gbc.weightx = 0.0;
		gbc.weighty = 0.0;
		GraphicUtil.gblAdd(radioPanel, label, gbc, 0,0, 1,1);
		gbc.weightx = 1.0;
		GraphicUtil.gblAdd(radioPanel, new JLabel(), gbc, 2, 0, 1,1);
			
		gbc.weightx = 0.0;
		
		gbc.insets = new Insets(12, 10, 5, 2);
		GraphicUtil.gblAdd(radioPanel, label2, gbc, 0,1, 1,1);

		gbc.insets = new Insets(2, 15, 0, 2);
		GraphicUtil.gblAdd(radioPanel, closePRadioB, gbc, 0,2, 1,1);
		GraphicUtil.gblAdd(radioPanel, deleteOrdLevelRadioB, gbc, 0,3, 1,1);
		GraphicUtil.gblAdd(radioPanel, orderConditionRadioB, gbc, 0,4, 1,1);
		
		gbc.weighty = 1.0;
		GraphicUtil.gblAdd(radioPanel, new JLabel(), gbc, 0,5, 1,1);

		return radioPanel;
	}

	protected JPanel createButtonPanel()
	{
		JPanel buttonPanel = GraphicUtil.createPanelWithInsets(new Insets(5, 0, 5, 0));
		buttonPanel.setBackground(bg);

		JButton btnOk = GraphicUtil.createGradientTextButton(df, configuration.getApplication().getResourceString("SAVE_LABEL"), bg);
		// Width grows with the font size, so a font size of 12 gives an 85 by 18 button.
		btnOk.setPreferredSize(new Dimension(73 + configuration.getApplication().getFontSize().intValue(), 18));
		btnOk.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The mouse type is written here even if the options tab later rejects the save,
				// since confirm() skips its own mouse write only in that case.
				confirmMouseConf();
				configuration.confirm();
				
			}
		});


		JButton btnCancel = GraphicUtil.createGradientTextButton(df,  configuration.getApplication().getResourceString("CANCEL_BTN_LABEL"), bg);
		btnCancel.setPreferredSize(new Dimension(73 + configuration.getApplication().getFontSize().intValue(), 18));
		
		btnCancel.addActionListener(
			new ActionListener() {
				public void actionPerformed(ActionEvent e) {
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
		// Weightx 1 empty labels at both ends share the spare width, keeping the two buttons
		// centered.
		GraphicUtil.gblAdd(buttonPanel, new JLabel(""), gbc, 0,0, 1,1);
		gbc.anchor = GridBagConstraints.CENTER;
		gbc.weightx = 0.0;
		GraphicUtil.gblAdd(buttonPanel, btnOk, gbc, 1,0, 1,1);
		GraphicUtil.gblAdd(buttonPanel, btnCancel, gbc, 2,0, 1,1);
		gbc.weightx = 1.0;
		gbc.anchor = GridBagConstraints.WEST;
		GraphicUtil.gblAdd(buttonPanel, new JLabel(""), gbc, 4,0, 1,1);
		return buttonPanel;
	}
	
	
	protected void loadConfiguration()
	{

		// Any stored string other than the two checked here selects the close-position button.
		if ( mouseType.equals("MOUSE_DELETE_ORD") )
		{
			closePRadioB.setSelected(false);
			deleteOrdLevelRadioB.setSelected(true);
			orderConditionRadioB.setSelected(false);
		}else if ( mouseType.equals("MOUSE_ORD_COND"))
		{
			closePRadioB.setSelected(false);
			deleteOrdLevelRadioB.setSelected(false);
			orderConditionRadioB.setSelected(true);
		}else{
			//default
			closePRadioB.setSelected(true);
			deleteOrdLevelRadioB.setSelected(false);
			orderConditionRadioB.setSelected(false);
		}

	}
	
	
	protected void confirmMouseConf(){
		
		// Whenever neither of the other two buttons is selected, MOUSE_CLOSE_POS is written.
		if ( deleteOrdLevelRadioB.isSelected() )
			bfcInfo.setMouseType("MOUSE_DELETE_ORD");
		else if ( orderConditionRadioB.isSelected() )
			bfcInfo.setMouseType("MOUSE_ORD_COND");
		else
			bfcInfo.setMouseType("MOUSE_CLOSE_POS");

	}

	protected void close()
	{
		// Cancel closes the whole configuration window, including a visible preview, and applies
		// none of the pending changes.
		configuration.close();
	}
	
	
}
