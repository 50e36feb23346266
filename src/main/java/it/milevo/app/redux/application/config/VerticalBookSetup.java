/*
 * Builds the settings panel for the vertical book view: a row-count field, a colour swatch for the
 * empty background, and four display checkboxes, above Ok, Apply, Reset and Default buttons. The
 * values are read once from the shared BookTableGraphic into the committed fields and copied into
 * the local fields. The widgets hold the on-screen state. confirm copies the widget state into the
 * local fields, writes it back to the BookTableGraphic and asks the configuration window to reload
 * the VerticalBook graphic. Reset restores the widgets from the committed fields. Default
 * overwrites both sets of fields with fixed values without writing to the graphic.
 */
package it.milevo.app.redux.application.config;

import it.milevo.app.redux.application.bean.BookTableGraphic;
import it.milevo.app.redux.awt.GraphicUtil;
import it.milevo.app.redux.awt.RoundNumberField;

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
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JColorChooser;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.colorchooser.AbstractColorChooserPanel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class VerticalBookSetup extends JPanel
{
	protected ConfigurationWindow configuration;
	protected BookTableGraphic tableGraphics;

	/**
	 * Committed values, loaded from the BookTableGraphic in the constructor; after that only
	 * resetDefault changes them, so Reset returns to them.
	 */
	protected Color emptyBg;
	protected int rowsNumber;
	protected boolean qtaColor;
	protected boolean lastPrice;
	protected boolean maxMin;
	protected boolean levelColor;

	/**
	 * Working copies that confirm fills from the widgets and pushes to the BookTableGraphic;
	 * localEmptyBg also sets the colour the chooser opens on.
	 */
	protected Color localEmptyBg;
	protected int localRowsNumber;
	protected boolean localQtaColor;
	protected boolean localLastPrice;
	protected boolean localMaxMin;
	protected boolean localLevelColor;

	protected RoundNumberField rowsField;
	protected JLabel colorLabel;
	protected JButton btnColor;
	protected JCheckBox qtaColorCheck;
	protected JCheckBox lastPriceCheck;
	protected JCheckBox maxMinCheck;
	protected JCheckBox levelColorCheck;

	/**
	 * Look shared by the widgets: background and font come from the application, and the text
	 * colour is fixed to black.
	 */
	protected Color bg;
	protected Color fg;
	protected Font f;

	public VerticalBookSetup(ConfigurationWindow configurationWindow, BookTableGraphic tg)
	{
		this.configuration = configurationWindow;
		this.f = configuration.getApplication().getDefaultFont();
		this.bg = configuration.getApplication().getBackgroundColor();
		this.fg = Color.black; 

		tableGraphics = tg;
		emptyBg = tg.getEmptyBg();
		rowsNumber = tg.getVerticalRowsNum();
		qtaColor = tg.getVerticalColomnColor();
		lastPrice = tg.getVLastPrice();
		maxMin = tg.getVMaxMin();
		levelColor = tg.getVLevelColor();

		// The local copies start equal to the committed values, so the colour chooser opens on the
		// current background even before any Apply.
		localEmptyBg = emptyBg;
		localRowsNumber = rowsNumber;
		localQtaColor = qtaColor;
		localLastPrice = lastPrice;
		localMaxMin = maxMin;
		localLevelColor = levelColor;

		// The empty centre panel takes the remaining height and draws the horizontal-line image as
		// a 2-pixel bottom border, separating the settings from the buttons.
		setLayout(new BorderLayout(0, 0));
		JPanel empty = new JPanel();
		
		empty.setBackground(bg);
		setBackground(bg);
		
		ImageIcon image = configuration.getApplication().getImage("horizontalLine");
		empty.setBorder(BorderFactory.createMatteBorder(0, 0, 2, 0, image));
		
		add("North", createMainPanel());
		add("Center", empty);
		add("South", createButtonPanel());		
	}

	/**
	 * Lays the widgets out in a grid: the rows label and field on row 0, the background label and
	 * swatch on row 1, then one checkbox per row from 2 to 5 spanning the first two columns; the
	 * two warning labels sit in a separate panel below.
	 */
	protected JPanel createMainPanel()
	{
		ImageIcon image = configuration.getApplication().getImage("colori");
		btnColor = new JButton(image);
		btnColor.setMargin(new Insets(0, 0, 0, 0));
		btnColor.setBorder(BorderFactory.createEmptyBorder());
		btnColor.setBackground(bg);		
		btnColor.addActionListener(new ActionColorListener());
		
		// The swatch label is opaque so its background colour shows; the colour chooser paints
		// into it, and confirm reads the chosen colour back from it.
		colorLabel = new JLabel(" BG ");
		colorLabel.setOpaque(true);
		colorLabel.setBackground(localEmptyBg);
		colorLabel.setFont(f);
		colorLabel.setBorder(BorderFactory.createLineBorder(Color.black));
		colorLabel.setMinimumSize(new Dimension(3, 3));
		
		// The field starts at the committed row count; confirm validates whatever number the field
		// yields.
		rowsField = new RoundNumberField(configuration.getApplication().getIntegerFormat(),8,"0123456789.",bg,true);
		rowsField.setInvalidColor(Color.lightGray);		
		rowsField.setFont(f);
		rowsField.setNumber(new Integer(rowsNumber));

		Font bold = new Font(f.getName(),Font.BOLD,f.getSize());
		qtaColorCheck = new JCheckBox(getResourceString("COL_QTY_COLOR_LABEL"), qtaColor);
		qtaColorCheck.setBackground(bg);
		qtaColorCheck.setFont(bold);
		qtaColorCheck.setHorizontalTextPosition(SwingConstants.RIGHT);
		
		lastPriceCheck = new JCheckBox(getResourceString("SHOW_LAST_LABEL"), lastPrice);
		lastPriceCheck.setBackground(bg);
		lastPriceCheck.setFont(bold);
		lastPriceCheck.setHorizontalTextPosition(SwingConstants.RIGHT);

		maxMinCheck = new JCheckBox(getResourceString("SHOW_MAX_MIN_LABEL"), maxMin);
		maxMinCheck.setBackground(bg);
		maxMinCheck.setFont(bold);
		maxMinCheck.setHorizontalTextPosition(SwingConstants.RIGHT);

		levelColorCheck = new JCheckBox(getResourceString("COLOR_LEVELS_LABEL"), levelColor);
		levelColorCheck.setBackground(bg);
		levelColorCheck.setFont(bold);
		levelColorCheck.setHorizontalTextPosition(SwingConstants.RIGHT);
		
		JLabel label1 =new JLabel(getResourceString("ROWS_NUMBER_LABEL"));
		label1.setFont(bold);
		label1.setBackground(bg);
		label1.setForeground(fg);
		
		GraphicUtil.createPanelWithInsets(new Insets(0,0,0,0));
		
		JLabel label2 = new JLabel(getResourceString("EMPTY_BG_LABEL"));
		
		label2.setFont(bold);
		label2.setBackground(bg);
		label2.setForeground(fg);
		
		JPanel colorPanel = GraphicUtil.createPanelWithInsets(new Insets(0,0,0,0));
		
		colorPanel.setLayout(new BorderLayout(3, 0));
		colorPanel.setBackground(bg);
		colorPanel.add("Center", btnColor);
		colorPanel.add("West", colorLabel);
		
		JPanel panel = GraphicUtil.createPanelWithInsets(new Insets(3, 0, 3, 0));
		
		GridBagLayout gbl = new GridBagLayout();
		GridBagConstraints gbc = new GridBagConstraints();

		panel.setLayout(gbl);
		panel.setBackground(bg);

		gbc.anchor = GridBagConstraints.WEST;

		gbc.insets = new Insets(20, 20, 5, 5);
		gbc.fill = GridBagConstraints.NONE;
		gbc.weightx = 0;
		GraphicUtil.gblAdd(panel, label1, gbc, 0, 0, 1, 1);
		GraphicUtil.gblAdd(panel, rowsField, gbc, 1, 0, 1, 1);
		
		gbc.insets = new Insets(5, 20, 5, 5);
		GraphicUtil.gblAdd(panel, label2, gbc, 0, 1, 1, 1);
		GraphicUtil.gblAdd(panel, colorPanel, gbc, 1, 1, 1, 1);
		
		// This empty label in column 2 has weightx 1, so it takes all spare width and keeps the
		// first two columns against the left edge; weightx stays 1 for the next three checkboxes.
		JLabel emptyLabel = new JLabel("");
		emptyLabel.setBackground(bg);
		gbc.weightx = 1;
		GraphicUtil.gblAdd(panel, emptyLabel, gbc, 2, 1, 1, 1);
		
		GraphicUtil.gblAdd(panel, qtaColorCheck, gbc, 0, 2, 2, 1);
		GraphicUtil.gblAdd(panel, lastPriceCheck, gbc, 0, 3, 2, 1);
		GraphicUtil.gblAdd(panel, maxMinCheck, gbc, 0, 4, 2, 1);	
		gbc.weightx = 0;
		GraphicUtil.gblAdd(panel, levelColorCheck, gbc, 0, 5, 2, 1);
		
		JLabel advice1 = new JLabel(getResourceString("ROWS_NUMBER1_WARNING"));
		JLabel advice2 = new JLabel(getResourceString("ROWS_NUMBER2_WARNING"));
		advice1.setBackground(bg);
		advice1.setFont(f);
		advice2.setBackground(bg);
		advice2.setFont(f);
		
		
		JPanel advicePanel = GraphicUtil.createPanelWithInsets(new Insets(3, 0, 3, 0));
		gbl = new GridBagLayout();
		gbc = new GridBagConstraints();

		advicePanel.setLayout(gbl);
		
		advicePanel.setBackground(bg);

		gbc.anchor = GridBagConstraints.WEST;

		gbc.insets = new Insets(10, 0, 3, 5);
		gbc.fill = GridBagConstraints.NONE;
		gbc.weightx = 0;
		GraphicUtil.gblAdd(advicePanel, advice1, gbc, 0, 0, 1, 1);
		GraphicUtil.gblAdd(advicePanel, advice2, gbc, 0, 1, 1, 1);
		
		JPanel mainPanel = GraphicUtil.createPanelWithInsets(new Insets(0, 0, 0, 0));
		mainPanel.setLayout(new BorderLayout(0, 0));
		mainPanel.add("Center", panel);
		mainPanel.add("South", advicePanel);		

		return mainPanel;
	}	

	/**
	 * Builds a centred row of four buttons in grid columns 1 to 4; each is 73 pixels plus the
	 * application font size wide (85 for size 12) and 18 pixels high.
	 */
	protected JPanel createButtonPanel()
	{
		JButton btnReset = GraphicUtil.createGradientTextButton(f,
			configuration.getApplication().getResourceString("RESET_BTN_LABEL"), bg);
		btnReset.setPreferredSize(new Dimension(73 + configuration.getApplication().getFontSize().intValue(), 18));
		btnReset.addActionListener(new ActionListener() 
		{
			public void actionPerformed(ActionEvent e)
			{
				reset();				
			}
		});

		JButton btnResetDefault = GraphicUtil.createGradientTextButton(f,
				configuration.getApplication().getResourceString("DEFAULT_BTN_LABEL"), bg);
			btnResetDefault.setPreferredSize(new Dimension(73 + configuration.getApplication().getFontSize().intValue(), 18));
			btnResetDefault.addActionListener(new ActionListener() 
			{
				public void actionPerformed(ActionEvent e)
				{
					resetDefault();				
				}
			});
		
		JButton btnApply = GraphicUtil.createGradientTextButton(f,
			configuration.getApplication().getResourceString("APPLY_BTN_LABEL"), bg);		
		btnApply.setPreferredSize(new Dimension(73 + configuration.getApplication().getFontSize().intValue(), 18));
		btnApply.addActionListener(new ActionListener() 
		{
			public void actionPerformed(ActionEvent e)
			{
				confirm();				
			}
		});	
		
		JButton btnOk = GraphicUtil.createGradientTextButton(f,
			configuration.getApplication().getResourceString("OK_BTN_LABEL"), bg);		
		btnOk.setPreferredSize(new Dimension(73 + configuration.getApplication().getFontSize().intValue(), 18));
		// Ok runs the same confirm as Apply and then closes the configuration window.
		btnOk.addActionListener(new ActionListener() 
		{
			public void actionPerformed(ActionEvent e)
			{
				confirm();
				close();
			}
		});	
		
		
		JPanel buttonPanel = GraphicUtil.createPanelWithInsets(new Insets(7, 0, 0, 0));
		GridBagLayout gbl2 = new GridBagLayout();
		GridBagConstraints gbc2 = new GridBagConstraints();
		
		buttonPanel.setLayout(gbl2);		
		buttonPanel.setBackground(bg);
		
		gbc2.insets = new Insets(0, 3, 5, 3);		
		gbc2.fill = GridBagConstraints.NONE;
		
		gbc2.anchor = GridBagConstraints.CENTER;		
		gbc2.weightx = 0;
		GraphicUtil.gblAdd(buttonPanel, btnOk, gbc2, 1, 0, 1, 1);
		GraphicUtil.gblAdd(buttonPanel, btnApply, gbc2, 2, 0, 1, 1);
		GraphicUtil.gblAdd(buttonPanel, btnReset, gbc2, 3, 0, 1, 1);
		GraphicUtil.gblAdd(buttonPanel, btnResetDefault, gbc2, 4, 0, 1, 1);
		
		return buttonPanel;
	}

	/**
	 * Puts the widgets and local fields back to the committed values; because confirm never writes
	 * the committed fields, this returns to the values loaded at construction or set by the last
	 * Default.
	 */
	protected void reset()
	{
		colorLabel.setBackground(emptyBg);
		localEmptyBg = emptyBg;
		localRowsNumber = rowsNumber;
		localQtaColor = qtaColor;
		localLastPrice = lastPrice;
		localMaxMin = maxMin;
		localLevelColor = levelColor;
		qtaColorCheck.setSelected(qtaColor);
		lastPriceCheck.setSelected(lastPrice);
		maxMinCheck.setSelected(maxMin);
		levelColorCheck.setSelected(levelColor);
		rowsField.setNumber(new Integer(rowsNumber));
		colorLabel.repaint();
	}

	/**
	 * Sets fixed defaults: white background, 20 rows and all four options on. Both the committed
	 * and the local fields change, so a later Reset returns here, but nothing reaches the
	 * BookTableGraphic until confirm runs.
	 */
	protected void resetDefault()
	{
		colorLabel.setBackground(Color.white);
		localEmptyBg = Color.white;
		emptyBg = Color.white;
		
		
		
		localRowsNumber = 20;
		rowsNumber = 20;
		rowsField.setNumber(new Integer(rowsNumber));
		colorLabel.repaint();
		
		localQtaColor = true;
		qtaColor = true;
		localLastPrice = true;
		lastPrice = true;
		localMaxMin = true;
		maxMin = true;
		localLevelColor = true;
		levelColor = true;
		
		qtaColorCheck.setSelected(qtaColor);
		lastPriceCheck.setSelected(true);
		maxMinCheck.setSelected(true);
		levelColorCheck.setSelected(true);
	}
	/**
	 * Validates the row count first, then copies the widget state into the local fields, pushes
	 * all six values to the BookTableGraphic and reloads the VerticalBook graphic; an out-of-range
	 * count returns before anything is written.
	 */
	protected void confirm()
	{
		Number num = rowsField.getNumber();
		// When the field yields no number, 20 rows are used.
		if (num == null)
			localRowsNumber = 20;
		else
		{						
			int n = num.intValue();
			// A count outside 20 to 60 shows a warning with those two bounds and stops the whole
			// confirm, so checkbox and colour changes are not applied either.
			if (n < 20 || n > 60)
			{
				configuration.getApplication().showMessageDialog(
					 configuration.getApplication().getResourceStringMultiParameter("TOO_MANY_ROW_WARNING",
					 new Object[] {new Integer(20), new Integer(60)}));
				return;
			}
			// An odd count is rounded up to the next even number and shown in the field, e.g. 35
			// becomes 36; 59 rounds to 60, so the result stays in range.
			if (n %2 == 1)
			{
				n = n + 1;
				rowsField.setNumber(new Integer(n));
			}
			localRowsNumber = n;
		}
	
		// The background is taken from the swatch, not from localEmptyBg, because the chooser
		// writes only to the label.
		localEmptyBg = colorLabel.getBackground();
		localQtaColor = qtaColorCheck.isSelected();
		localLastPrice = lastPriceCheck.isSelected();
		localMaxMin = maxMinCheck.isSelected();
		localLevelColor = levelColorCheck.isSelected();
		
		tableGraphics.setEmptyBg(localEmptyBg);
		tableGraphics.setVerticalRowsNum(localRowsNumber);
		tableGraphics.setVerticalColomnColor(localQtaColor);
		tableGraphics.setVLastPrice(localLastPrice);
		tableGraphics.setVMaxMin(localMaxMin);
		tableGraphics.setVLevelColor(localLevelColor);
		
		configuration.reloadGraphic("VerticalBook");
	}
	
	protected void close()
	{
		configuration.close();
	}
	
	/**
	 * Opens the chooser on the last confirmed background, not on the swatch's current colour.
	 */
	public void detachColorChooser()
	{
		Color color =localEmptyBg;		
    	showColorChooser(color);
	}	
	
	
	/**
	 * Shows a modal colour dialog over the application's external frame. Each change in the
	 * selection model is written straight to the swatch, so the swatch updates as the user picks;
	 * both Ok and Cancel only hide the chooser and repaint the swatch.
	 */
	protected void showColorChooser(Color color)
	{
		final JColorChooser tcc = new JColorChooser();
		tcc.setColor(color);
		tcc.setPreviewPanel(null);
		tcc.getSelectionModel().addChangeListener(new ChangeListener()
		{
			public void stateChanged(ChangeEvent e)
			{
				Color newColor = tcc.getColor();
				colorLabel.setBackground(newColor);
			}
		});
		
		tcc.setBorder(BorderFactory.createTitledBorder("Sfondo vuoto"));

		// An empty panel replaces the default preview area.
		tcc.setPreviewPanel(new JPanel());
		
		ActionListener okListner = new ActionListener()
		{ 
             public void actionPerformed(ActionEvent e) 
             { 
                 tcc.setVisible(false); 
                 colorLabel.repaint();
                 
             } 
		}; 
		ActionListener cancelListner = new ActionListener()
		{ 
             public void actionPerformed(ActionEvent e) 
             { 
                 tcc.setVisible(false); 
                 colorLabel.repaint();
             } 
         };
         	// Removes the chooser panel at index 2, which requires the chooser to hold at least
         	// three panels.
         	AbstractColorChooserPanel[] objs = tcc.getChooserPanels();
         	tcc.removeChooserPanel(objs[2]);         	
         	JDialog dialog = JColorChooser.createDialog(this.configuration.getApplication().getExternalFrame(), "Sfondo vuoto", true, tcc, okListner, cancelListner);
         	// show blocks until the modal dialog is closed.
         	dialog.show();  
	}
	
	protected String getResourceString(String m)
	{
		return configuration.getApplication().getResourceString(m);
	}

	/**
	 * Opens the colour chooser when the palette button is pressed.
	 */
	public class ActionColorListener implements ActionListener
	{		
		public ActionColorListener()
		{}
		public void actionPerformed(ActionEvent e)
		{
				detachColorChooser();
		}
	}
}
