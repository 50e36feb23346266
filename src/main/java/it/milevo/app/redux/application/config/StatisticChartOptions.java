/*
 * Lets the user pick three chart colours (background, axis and plot line) for a StatisticsWindow
 * and push them to its TickByTickChart. The constructor copies the owner's current colours into
 * working fields, then builds a colour grid and an OK/Apply/Cancel row. Each small button opens a
 * modal JColorChooser whose selection changes go straight through setColor into the working fields
 * and the swatch labels. The chart and owner only see the new colours when confirm runs, and
 * closing always goes through the application's windows manager.
 */
package it.milevo.app.redux.application.config;

import it.milevo.app.charting.application.gui.TickByTickChart;
import it.milevo.app.redux.application.Application;
import it.milevo.app.redux.application.StatisticsWindow;
import it.milevo.app.redux.application.bean.WindowInfo;
import it.milevo.app.redux.awt.GraphicUtil;
import it.milevo.app.redux.awt.RoundInternalFrameBorder;
import it.milevo.app.redux.awt.ui.QtInternalFrameUI;
import it.milevo.app.redux.awt.ui.RoundBigLabelUI;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Hashtable;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JDialog;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JLayeredPane;
import javax.swing.JPanel;
import javax.swing.border.LineBorder;
import javax.swing.colorchooser.AbstractColorChooserPanel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.InternalFrameAdapter;
import javax.swing.event.InternalFrameEvent;
import javax.swing.plaf.InternalFrameUI;

/**
 * Internal frame kept on the palette layer; iconifying it hides the frame and registers it with
 * the application instead of showing a desktop icon.
 */
public class StatisticChartOptions extends JInternalFrame {

	protected StatisticsWindow owner;

	protected Application application;

	protected JLabel lblBG, lblAxis, lblPlot;
	protected JLabel lblColorBG,lblColorAxis,lblColorPlot;
	protected JButton btnColorBG, btnColorAxis, btnColorPlot;

	protected Font df, bold;

	/**
	 * bgColor, axisColor and plotColor are the working colours edited by the choosers; fg, bg and
	 * bg1 are theme colours read from the application configuration.
	 */
	protected Color fg, bg,bg1, bgColor,axisColor, plotColor;

	/**
	 * AXIS, PLOT and CONTENT_BG serve as command keys: each button's ActionColorListener carries
	 * one, detachColorChooser and setColor compare it with equals, and it becomes the chooser's
	 * border and dialog title.
	 */
	protected final String AXIS = "Axis";
	protected final String PLOT = "Plot";


	protected final String CONTENT_BG = "Background";
	protected Color darkWhite;

	public StatisticChartOptions(Application appl, StatisticsWindow owner) {
		super();
		application = appl;
		this.owner = owner;

		// bg1 and darkWhite alias the configured background, so every panel and the rounded swatch
		// UIs share one colour.
		bg = application.getConfBackgroundColor();
		bg1 = bg;
		darkWhite = bg;
		fg = application.getConfForegroundColor();
		df = application.getDefaultFont();
		bold = new Font(df.getFontName(), Font.BOLD, df.getSize());


		setClosable(true);
		setIconifiable(true);
		setMaximizable(true);

		setResizable(true);

		setFrameIcon(application.getImage("smallicon"));
		setName("StatisticChartOptions");
		setTitle(application.getResourceString("rankingLabel")+" - "+application.getResourceString("CHART_LBL"));
		setDefaultCloseOperation(JInternalFrame.DISPOSE_ON_CLOSE);
		// On close the frame drops itself from the iconified list if it is iconified; iconify and
		// deiconify keep that list in step and hide or show the frame.
		addInternalFrameListener(new InternalFrameAdapter() {
			@Override
			public void internalFrameClosed(InternalFrameEvent e) {
				if (isIcon) {
					application.removeIconifiedWindow(StatisticChartOptions.this);
				}
				close();
			}

			@Override
			public void internalFrameIconified(InternalFrameEvent e) {
				application.addIconifiedWindow(StatisticChartOptions.this);
				hide();
			}

			@Override
			public void internalFrameDeiconified(InternalFrameEvent e) {
				application.removeIconifiedWindow(StatisticChartOptions.this);
				show();
			}
		});

		
		// These must be read before createColorPanel, because the swatch labels take their
		// backgrounds from these fields.
		bgColor = owner.getBgColorChart();
		axisColor = owner.getAxisColor();
		plotColor = owner.getPlotColor();
		
		// The tiny size is only a starting value; pack at the end resizes the frame to the
		// preferred size of its panels.
		setSize(new Dimension(20,20));
		setLayout(new BorderLayout(0, 0));

		JPanel finalPanel = GraphicUtil.createPanelWithInsets(new Insets(5,5,5,5));
		finalPanel.setBackground(bg);
		finalPanel.setLayout(new BorderLayout(0, 0));
		finalPanel.add("Center", createColorPanel());
		JPanel empty = new JPanel();
		empty.setBackground(bg);

		add("North", finalPanel);
		add("Center", empty);
		add("South", createButtonPanel());

		setBorder(new RoundInternalFrameBorder(Color.white, 1));
		// An alpha of zero leaves the frame background fully transparent around the rounded
		// border.
		setBackground(new Color(0.0f, 0.0f, 0.0f, 0.0f));
		setLayer(JLayeredPane.PALETTE_LAYER);
		pack();
	}

	/**
	 * Any UI other than QtInternalFrameUI, including one installed by a look-and-feel update, is
	 * replaced with a QtInternalFrameUI bound to this frame.
	 */
	public void setUI(InternalFrameUI ui){
		if(ui instanceof QtInternalFrameUI){
			super.setUI(ui);
		} else{
			super.setUI(new QtInternalFrameUI(this));
		}
	}

	/**
	 * Lays out rows 2 to 4, with the caption in column 0 and the swatch-plus-button panel in
	 * column 1; the empty label at column 6 with weightx 1 takes the spare width so the rows stay
	 * packed to the left.
	 */
	public JPanel createColorPanel(){
		JPanel colorPanel = GraphicUtil.createPanelWithInsets(new Insets(5,5,5,5));
		colorPanel.setBackground(bg1);
		colorPanel.setBorder(BorderFactory.createCompoundBorder(new LineBorder(application.getConfLine1Color(),1),new LineBorder(application.getConfLine2Color(),1)));

		lblAxis = new JLabel(application.getResourceString("AXIS_COLOR"));
		lblAxis.setFont(bold);
		lblAxis.setForeground(fg);
		lblAxis.setBackground(bg1);

		lblPlot = new JLabel(application.getResourceString("LINE_COLOR"));
		lblPlot.setFont(bold);
		lblPlot.setForeground(fg);
		lblPlot.setBackground(bg1);

		
		lblBG = new JLabel(application.getResourceString("BACKGROUND_LABEL")+":");
		lblBG.setFont(bold);
		lblBG.setForeground(fg);
		lblBG.setBackground(bg1);

		// A single icon instance is shared by all three chooser buttons.
		ImageIcon image = application.getImage("coloriOff");
		btnColorBG = new JButton(image);
		btnColorBG.setMargin(new Insets(0, 0, 0, 0));
		btnColorBG.setBorder(BorderFactory.createEmptyBorder());
		btnColorBG.addActionListener(new ActionColorListener(CONTENT_BG));

		btnColorAxis = new JButton(image);
		btnColorAxis.setMargin(new Insets(0, 0, 0, 0));
		btnColorAxis.setBorder(BorderFactory.createEmptyBorder());
		btnColorAxis.addActionListener(new ActionColorListener(AXIS));

		btnColorPlot = new JButton(image);
		btnColorPlot.setMargin(new Insets(0, 0, 0, 0));
		btnColorPlot.setBorder(BorderFactory.createEmptyBorder());
		btnColorPlot.addActionListener(new ActionColorListener(PLOT));

		// Only the background swatch carries visible text, so it is the only one whose foreground
		// setColor adjusts for contrast.
		lblColorBG = new JLabel(" BG ");
		lblColorBG.setOpaque(true);
		lblColorBG.setBackground(bgColor);
		RoundBigLabelUI uiLblBG = new RoundBigLabelUI(darkWhite);
		lblColorBG.setUI(uiLblBG);
		lblColorBG.setFont(df);
		lblColorBG.setSize(new Dimension(30, 25));
		lblColorBG.setPreferredSize(new Dimension(30, 25));

		lblColorAxis = new JLabel("       ");
		lblColorAxis.setOpaque(true);
		lblColorAxis.setBackground(axisColor);
		RoundBigLabelUI uiLblAxis = new RoundBigLabelUI(darkWhite);
		lblColorAxis.setUI(uiLblAxis);
		lblColorAxis.setFont(df);
		lblColorAxis.setSize(new Dimension(30, 25));
		lblColorAxis.setPreferredSize(new Dimension(30, 25));

		lblColorPlot = new JLabel("       ");
		lblColorPlot.setOpaque(true);
		lblColorPlot.setBackground(plotColor);
		RoundBigLabelUI uiLblPlot = new RoundBigLabelUI(darkWhite);
		lblColorPlot.setUI(uiLblPlot);
		lblColorPlot.setFont(df);
		lblColorPlot.setSize(new Dimension(30, 25));
		lblColorPlot.setPreferredSize(new Dimension(30, 25));


		GridBagLayout gbl = new GridBagLayout();
		GridBagConstraints gbc = new GridBagConstraints();
		colorPanel.setLayout(gbl);
		gbc.insets = new Insets(0, 3, 3, 9);
		gbc.fill = GridBagConstraints.NONE;
		gbc.weightx = 0.0;
		gbc.anchor = GridBagConstraints.WEST;

		JPanel pBG = createColorsButtonPanel(lblColorBG,btnColorBG);
		JPanel pAxis = createColorsButtonPanel(lblColorAxis,btnColorAxis);
		JPanel pPlot = createColorsButtonPanel(lblColorPlot,btnColorPlot);

		GraphicUtil.gblAdd(colorPanel, lblBG, gbc, 0, 2, 1, 1);
		GraphicUtil.gblAdd(colorPanel, pBG, gbc, 1, 2, 1, 1);
		GraphicUtil.gblAdd(colorPanel, lblAxis, gbc, 0, 3, 1, 1);
		GraphicUtil.gblAdd(colorPanel, pAxis, gbc, 1, 3, 1, 1);
		GraphicUtil.gblAdd(colorPanel, lblPlot, gbc, 0, 4, 1, 1);
		GraphicUtil.gblAdd(colorPanel, pPlot, gbc, 1, 4, 1, 1);

		gbc.weightx = 1.0;
 		GraphicUtil.gblAdd(colorPanel, new JLabel(""), gbc, 6, 2, 1, 1);


		return colorPanel;
	}


	/**
	 * Each button is 73 pixels plus the font size wide, e.g. font size 12 gives 85 by 18.
	 */
	protected JPanel createButtonPanel() {
		JButton btnOk = GraphicUtil.createGradientTextButton(df, application
				.getResourceString("OK_BTN_LABEL"), bg);
		btnOk.setPreferredSize(new Dimension(
				73 + application.getFontSize().intValue(), 18));
		btnOk.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// OK applies and then closes; Apply applies and keeps the frame open; Cancel
				// closes without calling confirm, so the chart keeps its previous colours.
				confirm();
				close();
			}
		});

		JButton btnApply = GraphicUtil.createGradientTextButton(df, application
				.getResourceString("APPLY_BTN_LABEL"), bg);
		btnApply.setPreferredSize(new Dimension(
				73 + application.getFontSize().intValue(), 18));
		btnApply.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				confirm();
			}
		});

		JButton btnCancel = GraphicUtil.createGradientTextButton(df, application
				.getResourceString("CANCEL_BTN_LABEL"), bg);
		btnCancel.setPreferredSize(new Dimension(
				73 + application.getFontSize().intValue(), 18));
		btnCancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				close();
			}
		});

		JPanel buttonPanel = GraphicUtil.createPanelWithInsets(new Insets(0, 0,
				0, 0));
		GridBagLayout gbl = new GridBagLayout();
		GridBagConstraints gbc = new GridBagConstraints();
		buttonPanel.setLayout(gbl);
		buttonPanel.setBackground(bg);

		gbc.insets = new Insets(0, 3, 5, 3);
		gbc.fill = GridBagConstraints.NONE;
		gbc.weightx = 1.0;
		gbc.anchor = GridBagConstraints.EAST;

		// The empty labels on both sides have weightx 1 and the buttons 0, so the three buttons
		// stay centred.
		GraphicUtil.gblAdd(buttonPanel, new JLabel(""), gbc, 0, 0, 1, 1);

		gbc.anchor = GridBagConstraints.CENTER;
		gbc.weightx = 0.0;
		GraphicUtil.gblAdd(buttonPanel, btnOk, gbc, 1, 0, 1, 1);
		GraphicUtil.gblAdd(buttonPanel, btnApply, gbc, 2, 0, 1, 1);
		GraphicUtil.gblAdd(buttonPanel, btnCancel, gbc, 3, 0, 1, 1);

		gbc.weightx = 1.0;
		gbc.anchor = GridBagConstraints.WEST;
		GraphicUtil.gblAdd(buttonPanel, new JLabel(""), gbc, 4, 0, 1, 1);

		return buttonPanel;
	}

	/**
	 * Writes the three working colours into the chart's property table under its colour keys,
	 * mirrors them on the owner, and only then hands the table back with setNewProperty.
	 */
	protected void confirm(){
		TickByTickChart tickByTick = owner.getTickByTick();
		Hashtable<String,Object> p = tickByTick.getNewProperty();
		p.put("XGRID_COLOR_PROPERTY",axisColor);
		p.put("PLOT_LAST_COLOR_PROPERTY",plotColor);
		p.put("BACKGROUND_COLOR_PROPERTY",bgColor);

		owner.setAxisColor(axisColor);
		owner.setPlotColor(plotColor);
		owner.setBgColorChart(bgColor);


		tickByTick.setNewProperty(p);
	}

	public void close() {
		application.getWindowsManager().close(this);
	}

	/**
	 * getDefaultParameters, getConstructorParamClasses and getSavedParameters each describe two
	 * constructor arguments, in the order Application, StatisticsWindow; the saved form supplies
	 * the application and a null owner.
	 */
	public static Object[] getDefaultParameters() {
		return new Object[] { null, null };
	}

	public static Class[] getConstructorParamClasses() {
		return new Class[] { Application.class, StatisticsWindow.class };
	}

	public static Object[] getSavedParameters(WindowInfo windowInfo, Application appl) {
		return new Object[] { appl, null };
	}

	/**
	 * Binds one colour button to its command key so a single listener class serves all three
	 * buttons.
	 */
	public class ActionColorListener implements ActionListener {
		String comand;

		public ActionColorListener(String comandName) {
			comand = comandName;
		}

		public void actionPerformed(ActionEvent e) {
			detachColorChooser(comand);
		}
	}

	/**
	 * Starts the chooser from the colour currently held for that key; an unknown key starts from
	 * white.
	 */
	public void detachColorChooser(String comand) {
		Color color;
		if (comand.equals(CONTENT_BG)) {
			color = bgColor;
		} else if (comand.equals(AXIS)) {
			color = axisColor;
		}else if (comand.equals(PLOT)) {
			color = plotColor;
		} else {
			color = Color.white;
		}
		showColorChooser(comand,color);
	}

	/**
	 * The change listener copies every selection into setColor while the dialog is open, so the
	 * swatches update live rather than on OK.
	 */
	protected void showColorChooser(String comand, Color color) {

		// Local copy captured by the anonymous listener below.
		String comandName = comand;
		final JColorChooser tcc = new JColorChooser();
		tcc.setColor(color);
		tcc.setPreviewPanel(null);
		tcc.getSelectionModel().addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
				Color newColor = tcc.getColor();
				setColor(newColor,comandName);
			}
		});


		tcc.setBorder(BorderFactory.createTitledBorder(comandName));
		// Installing an empty panel as the preview replaces the chooser's default preview area.
		tcc.setPreviewPanel(new JPanel());

		// OK and Cancel only hide the chooser; Cancel does not restore the starting colour, since
		// each change was already stored by the listener.
		ActionListener okListner = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				tcc.setVisible(false);
			}
		};
		ActionListener cancelListner = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				tcc.setVisible(false);
			}
		};

    	// Removes the chooser panel at index 2 of the default set, which needs at least three
    	// panels to be present.
    	AbstractColorChooserPanel[] objs = tcc.getChooserPanels();
        tcc.removeChooserPanel(objs[2]);
		// The dialog is modal and parented to the application's external frame, so setVisible
		// blocks until OK or Cancel is pressed.
		JDialog dialog = JColorChooser.createDialog(application.getExternalFrame(),
				comandName, true,tcc,	okListner, cancelListner);
		dialog.setVisible(true);
	}

	/**
	 * Stores the colour in the working field for the key and repaints the matching swatch; an
	 * unknown key changes nothing.
	 */
	public void setColor(Color color,String comand) {
		if (comand.equals(CONTENT_BG)) {
			bgColor = color;
			lblColorBG.setBackground(color);
			lblColorBG.setForeground(checkColor(color));
		}else if (comand.equals(AXIS)) {
			axisColor = color;
			lblColorAxis.setBackground(color);
		}else if (comand.equals(PLOT)) {
			plotColor = color;
			lblColorPlot.setBackground(color);
		} 
	}

	/**
	 * Picks a readable text colour: when all three channels are at most 150 the colour counts as
	 * dark and white is returned, e.g. (100,140,150) gives white, while (200,0,0) gives black;
	 * null also gives black.
	 */
	public Color checkColor(Color color){
		if(color!=null){
			int red = color.getRed();
			int green = color.getGreen();
			int blue = color.getBlue();
			if (red <= 150 && green <= 150 && blue <= 150) {
				return Color.white;
			}else{
				return Color.black;
			}
		}else{
			return Color.black;
		}
	}






	/**
	 * Puts a swatch and its button side by side in one row with 3-pixel insets, on the shared
	 * background colour.
	 */
	protected JPanel createColorsButtonPanel(JLabel label,JButton btn){
		JPanel panel = GraphicUtil.createPanelWithInsets(new Insets(0,0,0,0));
		panel.setBackground(darkWhite);
		GridBagLayout gbl = new GridBagLayout();
		GridBagConstraints gbc = new GridBagConstraints();
		panel.setLayout(gbl);


		gbc.insets = new Insets(3, 3, 3, 3);
		gbc.fill = GridBagConstraints.NONE;
		gbc.anchor = GridBagConstraints.WEST;
		gbc.weightx = 0.0;
		GraphicUtil.gblAdd(panel, label, gbc, 0, 0, 1, 1);
		GraphicUtil.gblAdd(panel, btn, gbc, 1, 0, 1, 1);

		return panel;
	}

}
