/*
 * Edits the contents font and three contents colours (even-row background, odd-row background,
 * foreground) of one TableGraphics, previewing each change live on a small sample table. The
 * constructor copies the current values into init* snapshots and matching local* working fields.
 * The combos, colour buttons and colour dialogs change only the local* fields, the swatch labels
 * and the preview, whose cell renderer reads the local* fields every time it paints. confirm
 * writes the local* values back into the TableGraphics and asks the application to reload
 * "AllTicks"; Reset goes back to the snapshots and ResetDefault goes back to the application's
 * default "AllTicks" settings.
 */
package it.milevo.app.redux.application.config;

import it.milevo.app.redux.application.Application;
import it.milevo.app.redux.application.InternalWindow;
import it.milevo.app.redux.application.action.ActionTemplate;
import it.milevo.app.redux.application.action.CloseAction;
import it.milevo.app.redux.application.bean.TableGraphics;
import it.milevo.app.redux.awt.GraphicUtil;
import it.milevo.app.redux.awt.RoundComboBox;
import it.milevo.app.redux.awt.ui.RoundBigLabelUI;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GraphicsEnvironment;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JLayeredPane;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.border.LineBorder;
import javax.swing.colorchooser.AbstractColorChooserPanel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableModel;

public class FontsColorsTBTChooserWindow extends InternalWindow {
	
	/**
	 * Target settings object: it is read when the window is built or reloaded, and written only by
	 * confirm.
	 */
	protected TableGraphics tableGraphics;
	protected RoundComboBox fontNameCombo;
	protected RoundComboBox fontSizeCombo;
	protected JButton btnColor1;
	protected JButton btnColor2;
	protected JButton btnColor3;
	protected JLabel lblFG;
	protected JLabel lblEven;
	protected JLabel lblOdd;

	/**
	 * The init* fields are the values at construction or at the last reload, and Reset returns to
	 * them; the local* fields hold pending edits that the renderer paints and confirm saves.
	 */
	protected Color initEvenColor;
	protected Color initOddColor;
	protected Color initFgColor;
	protected Color localEvenColor;
	protected Color localOddColor;
	protected Color localFgColor;
	protected Font initFont;
	protected Font localFont;
	protected JTable table;
	/**
	 * The constructor makes bg1 and darkWhite the same colour as bg, the configured background.
	 */
	protected Color bg, bg1, fg;
	protected Font df, bold;
	protected ActionTemplate closeAction;
	/**
	 * These three strings are both the command keys that setColor and detachColorChooser compare
	 * with equals and the colour dialog titles; if two of them held the same text, the first
	 * matching branch would always win.
	 */
	protected String CONTENT_EVEN;
	protected String CONTENT_ODD;
	protected String CONTENT_FG;
	protected String CONTENT_SIZE = "Contents Font Size";
	protected final String CONTENT_NAME = "Contents Font Name";

	/**
	 * visualizeFont and setColor treat these two keys as reset requests; visualizeFont rebuilds
	 * the font from the combos for any other key.
	 */
	protected final String RESET_COMAND = "Reset";

	protected final String RESET_DEFAULT_COMAND = "ResetDefault";
	/**
	 * A style of 0 is Font.PLAIN, so any font built from the combos loses bold or italic.
	 */
	protected final int STYLE = 0;
	/**
	 * Offers the sizes 8 to 26 inclusive, 19 entries in all.
	 */
	protected Integer[] fontSizes = new Integer[] { new Integer(8), new Integer(9), new Integer(10), new Integer(11),
			new Integer(12), new Integer(13), new Integer(14), new Integer(15), new Integer(16), new Integer(17),
			new Integer(18), new Integer(19), new Integer(20), new Integer(21), new Integer(22), new Integer(23),
			new Integer(24), new Integer(25), new Integer(26) };
	protected Color darkWhite;

	/**
	 * Costruttore.
	 * @param appl Riferimento all'applicazione.
	 */
	public FontsColorsTBTChooserWindow(Application appl, TableGraphics tg) {
		super(appl, "FontsColorsTBT", "", appl.getResourceString("AllTicksLabel") + " - " + appl.getResourceString("FONT_AND_COLOR_LABEL"), true, true,
				true, true);
		tableGraphics = tg;
		bg = application.getConfBackgroundColor();
		bg1 = bg;
		darkWhite = bg;
		fg = application.getConfForegroundColor();
		df = application.getDefaultFont();
		bold = new Font(df.getFontName(), Font.BOLD, df.getSize());

		closeAction = new CloseAction(application.getResourceString("CLOSE_LABEL"), application, this);
		
		// The working copies start equal to the snapshot, so the preview first shows the settings
		// as they are now.
		initEvenColor = tg.getCBG();
		initOddColor = tg.getOddBG();
		initFgColor = tg.getCFG();
		initFont = tg.getCFont();

		localEvenColor = initEvenColor;
		localOddColor = initOddColor;
		localFgColor = initFgColor;
		localFont = initFont;
		CONTENT_EVEN =  application.getResourceString("EVEN_ROWS_LABEL");
		CONTENT_ODD = application.getResourceString("ODD_ROWS_LABEL");
		CONTENT_FG = "Foreground ";

		// This order is needed: initParameter creates the labels, combos and buttons that
		// createGraphicPanel lays out, and createPrewievTable creates the table that
		// createMainPanel adds to its panel.
		initParameter();
		createPrewievTable();
		JPanel mainPanel = createMainPanel();

		setLayout(new BorderLayout(0, 0));
		add("Center", mainPanel);
		add("South", createButtonPanel());
		// PALETTE_LAYER sits above the default layer of a JLayeredPane, so this window stays in
		// front of ordinary internal frames.
		setLayer(JLayeredPane.PALETTE_LAYER);
		pack();
	}

	protected JPanel createMainPanel() {
		JPanel buttonPanel = createMidleButtonPanel();
		JPanel graphicPanel = createGraphicPanel();

		// This bordered block holds the preview table, with 100 px of side insets, and has the
		// Reset and Default buttons under it.
		JPanel panel2 = GraphicUtil.createPanelWithInsets(new Insets(10, 100, 10, 100));
		panel2.setBorder(BorderFactory.createCompoundBorder(new LineBorder(application.getConfLine1Color(), 1),
				new LineBorder(application.getConfLine2Color(), 1)));
		panel2.setLayout(new BorderLayout(0, 4));
		panel2.setBackground(bg);
		panel2.add("Center", table);
		panel2.add("South", buttonPanel);

		JPanel mainPanel = GraphicUtil.createPanelWithInsets(new Insets(5, 5, 5, 5));
		mainPanel.setLayout(new BorderLayout(0, 5));
		mainPanel.setBackground(bg1);
		mainPanel.add("Center", panel2);
		mainPanel.add("North", graphicPanel);

		return mainPanel;
	}

	protected JPanel createGraphicPanel() {
		
		JLabel lblFontName = new JLabel(application.getResourceString("FONTS_LABEL"));
		lblFontName.setFont(bold);
		lblFontName.setBackground(bg);
		lblFontName.setForeground(fg);
		

		JLabel lblFontSize = new JLabel(application.getResourceString("SIZE_LABEL"));
		lblFontSize.setFont(bold);
		lblFontSize.setBackground(bg);
		lblFontSize.setForeground(fg);
		

		JLabel lblFGColors = new JLabel(application.getResourceString("FOREGROUND_LABEL"));
		lblFGColors.setFont(bold);
		lblFGColors.setBackground(bg);
		lblFGColors.setForeground(fg);

		JLabel lblHeader = new JLabel(application.getResourceString("CONTENTS_LABEL") + ":");
		lblHeader.setBackground(bg);
		lblHeader.setForeground(fg);
		lblHeader.setFont(bold);
		
		JLabel lblRow = new JLabel(application.getResourceString("ROWS_LABEL") + ":");
		lblRow.setBackground(bg);
		lblRow.setForeground(fg);
		lblRow.setFont(bold);

		// Pads the right inset of the shorter of the "Contents:" and "Rows:" labels so that the
		// controls after both start at the same x. Example: header 60 px and rows 40 px gives w1 =
		// 60 + 3 - 40 = 23 while w2 stays 3, so both labels plus their insets measure 63 px.
		FontMetrics fm = application.getGraphics().getFontMetrics(bold);
		int w1 = 3;
		int w2 = 3;
		int wr = fm.stringWidth(lblRow.getText());
		int wh = fm.stringWidth(lblHeader.getText());
		if (wh > wr) {
			w1 = fm.stringWidth(lblHeader.getText()) + 3 - fm.stringWidth(lblRow.getText());
		} else {
			w2 = fm.stringWidth(lblRow.getText()) + 3 - fm.stringWidth(lblHeader.getText());
		}

		JPanel panel = GraphicUtil.createPanelWithInsets(new Insets(0, 0, 0, 0));
		GridBagLayout gbl = new GridBagLayout();
		GridBagConstraints gbc = new GridBagConstraints();
		panel.setLayout(gbl);
		panel.setBackground(bg);

			// Top grid: row 0 holds the column titles in columns 1 to 3, and row 1 holds the
			// "Contents:" label, the two combos and the foreground swatch. The last empty label
			// has weightx 1 and takes the spare width, which keeps the controls to the left.
			JPanel pFG = createColorsButtonPanel(lblFG, btnColor2);
			gbc.insets = new Insets(0, 3, 3, 3);
			gbc.fill = GridBagConstraints.NONE;
			gbc.weightx = 0;

			GraphicUtil.gblAdd(panel, lblFontName, gbc, 1, 0, 1, 1);
			GraphicUtil.gblAdd(panel, lblFontSize, gbc, 2, 0, 1, 1);
			GraphicUtil.gblAdd(panel, lblFGColors, gbc, 3, 0, 1, 1);

			gbc.insets = new Insets(0, 3, 3, w2);
			gbc.anchor = GridBagConstraints.WEST;
			GraphicUtil.gblAdd(panel, lblHeader, gbc, 0, 1, 1, 1);

			gbc.insets = new Insets(0, 3, 3, 3);
			GraphicUtil.gblAdd(panel, fontNameCombo, gbc, 1, 1, 1, 1);
			GraphicUtil.gblAdd(panel, fontSizeCombo, gbc, 2, 1, 1, 1);
			GraphicUtil.gblAdd(panel, pFG, gbc, 3, 1, 1, 1);
			gbc.weightx = 1;
			GraphicUtil.gblAdd(panel, new JLabel(), gbc, 4, 1, 1, 1);

		JLabel lblEvenRow = new JLabel(application.getResourceString("ODD_ROWS0_LABEL"));
		lblEvenRow.setBackground(bg);
		lblEvenRow.setForeground(fg);
		lblEvenRow.setFont(df);

		JLabel lblOddRow = new JLabel(application.getResourceString("EVEN_ROWS0_LABEL"));
		lblOddRow.setBackground(bg);
		lblOddRow.setFont(df);
		lblOddRow.setForeground(fg);

		JPanel pEvenBG = createColorsButtonPanel(lblEven, btnColor1);
		JPanel pOddBG = createColorsButtonPanel(lblOdd, btnColor3);
		// Pannello in basso

		JPanel panelDown = GraphicUtil.createPanelWithInsets(new Insets(0, 0, 5, 0));
		gbl = new GridBagLayout();
		gbc = new GridBagConstraints();
		panelDown.setLayout(gbl);
		panelDown.setBackground(bg);

		// Lower grid row: the "Rows:" label padded by w1, then two caption and swatch pairs, then
		// an empty label that takes the spare width.
		gbc.insets = new Insets(5, 3, 3, w1);
		gbc.fill = GridBagConstraints.NONE;
		gbc.anchor = GridBagConstraints.WEST;
		gbc.weightx = 0;
		GraphicUtil.gblAdd(panelDown, lblRow, gbc, 0, 0, 1, 1);

		gbc.insets = new Insets(5, 3, 3, 3);
		GraphicUtil.gblAdd(panelDown, lblEvenRow, gbc, 1, 0, 1, 1);
		GraphicUtil.gblAdd(panelDown, pEvenBG, gbc, 2, 0, 1, 1);
		GraphicUtil.gblAdd(panelDown, lblOddRow, gbc, 3, 0, 1, 1);
		GraphicUtil.gblAdd(panelDown, pOddBG, gbc, 4, 0, 1, 1);
		gbc.weightx = 1;
		GraphicUtil.gblAdd(panelDown, new JLabel(), gbc, 5, 0, 1, 1);

		// Unisco le due parti in un unico riquadro con bordo

		JPanel panel2 = GraphicUtil.createPanelWithInsets(new Insets(5, 5, 5, 5));
		panel2.setBackground(bg);
		panel2.setBorder(BorderFactory.createCompoundBorder(new LineBorder(application.getConfLine1Color(), 1),
				new LineBorder(application.getConfLine2Color(), 1)));

		panel2.setLayout(new BorderLayout(0, 0));
		panel2.add("North", panel);
		panel2.add("South", panelDown);
		return panel2;
	}

	public JPanel createButtonPanel() {
		JPanel buttonPanel = GraphicUtil.createPanelWithInsets(new Insets(8, 0, 5, 0));
		buttonPanel.setBackground(bg1);
		JButton btnOk = GraphicUtil.createGradientTextButton(df, application.getResourceString("OK_BTN_LABEL"), bg1);
		// Button width grows with the application font size, for example 73 + 12 = 85 px at size
		// 12, while the height stays 18 px.
		btnOk.setPreferredSize(new Dimension(73 + application.getFontSize().intValue(), 18));
		btnOk.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// OK saves the pending values before closing, Apply saves without closing, and
				// Cancel only closes, so whatever was last saved stays in effect.
				confirm();
				closeAction.actionPerformed(e);
			}
		});
		JButton btnApply = GraphicUtil.createGradientTextButton(df, application.getResourceString("APPLY_BTN_LABEL"), bg1);
		btnApply.setPreferredSize(new Dimension(73 + application.getFontSize().intValue(), 18));
		btnApply.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				confirm();
			}
		});
		JButton btnCancel = GraphicUtil.createGradientTextButton(df, application.getResourceString("CANCEL_BTN_LABEL"), bg1);
		btnCancel.setPreferredSize(new Dimension(73 + application.getFontSize().intValue(), 18));
		btnCancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				closeAction.actionPerformed(e);
			}
		});

		GridBagLayout gbl = new GridBagLayout();
		GridBagConstraints gbc = new GridBagConstraints();
		buttonPanel.setLayout(gbl);

		gbc.insets = new Insets(0, 0, 0, 15);
		gbc.fill = GridBagConstraints.NONE;
		gbc.weightx = 1;
		gbc.anchor = GridBagConstraints.EAST;
		// Empty labels with weightx 1 at both ends share the spare width, which centres the three
		// buttons; OK and Apply each get a 15 px right gap.
		GraphicUtil.gblAdd(buttonPanel, new JLabel(""), gbc, 0, 0, 1, 1);
		gbc.anchor = GridBagConstraints.CENTER;
		gbc.weightx = 0;
		GraphicUtil.gblAdd(buttonPanel, btnOk, gbc, 1, 0, 1, 1);
		GraphicUtil.gblAdd(buttonPanel, btnApply, gbc, 2, 0, 1, 1);

		gbc.insets = new Insets(0, 0, 0, 0);
		GraphicUtil.gblAdd(buttonPanel, btnCancel, gbc, 3, 0, 1, 1);
		gbc.weightx = 1;
		gbc.anchor = GridBagConstraints.WEST;
		GraphicUtil.gblAdd(buttonPanel, new JLabel(""), gbc, 4, 0, 1, 1);
		return buttonPanel;
	}
	
	protected JPanel createMidleButtonPanel() {
		JButton btnReset = GraphicUtil.createGradientTextButton(df, application.getResourceString("RESET_BTN_LABEL"), bg);
		btnReset.setPreferredSize(new Dimension(73 + application.getFontSize().intValue(), 18));
		btnReset.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				reset();
			}
		});
		JButton btnResetDefault = GraphicUtil.createGradientTextButton(df, application.getResourceString("DEFAULT_BTN_LABEL"), bg);
		btnResetDefault.setPreferredSize(new Dimension(73 + application.getFontSize().intValue(), 18));

		btnResetDefault.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				resetDefault();
			}
		});
		JPanel buttonPanel = GraphicUtil.createPanelWithInsets(new Insets(10, 0, 10, 0));
		GridBagLayout gbl2 = new GridBagLayout();
		GridBagConstraints gbc2 = new GridBagConstraints();
		buttonPanel.setLayout(gbl2);
		buttonPanel.setBackground(bg);
		gbc2.insets = new Insets(0, 3, 3, 3);
		gbc2.fill = GridBagConstraints.NONE;

		gbc2.anchor = GridBagConstraints.CENTER;
		gbc2.weightx = 0;
		GraphicUtil.gblAdd(buttonPanel, btnReset, gbc2, 0, 0, 1, 1);
		GraphicUtil.gblAdd(buttonPanel, btnResetDefault, gbc2, 1, 0, 1, 1);

		return buttonPanel;
	}

	protected void createPrewievTable() {
		// Fixed sample rows that exist only to show the chosen colours and font.
		final String[][] data = { { "11:24", "8.29", "11200" }, { "11:23", "8.28", "1000" },
				{ "11:22", "8.28", "3500" }, { "11:21", "8.27", "10000" }, { "11:20", "8.27", "500" } };
		TableModel tableModel = new AbstractTableModel() {

			// All column names are empty; the table is added straight to a panel with no scroll
			// pane, so JTable shows no header anyway.
			public String getColumnName(int column) {
				return "";
			}

			public int getRowCount() {
				return data.length;
			}

			public int getColumnCount() {
				return 3;
			}

			public Object getValueAt(int row, int col) {
				return data[row][col];
			}

			// The preview is read-only: no cell can be edited, and setValueAt ignores what it is
			// given.
			public boolean isCellEditable(int row, int column) {
				return false;
			}

			public void setValueAt(Object value, int row, int col) {
			}
		};

		table = new JTable(tableModel);
		// The table background is set to the even colour, but every cell is painted by the
		// renderer below, which picks the colour for each row.
		table.setBackground(initEvenColor);
		table.setForeground(initFgColor);
		table.setFont(initFont);
		table.setGridColor(bg);
		// Row height is the font size plus 3, so a 12-point font gives 15 px rows; visualizeFont
		// applies the same rule.
		table.setRowHeight(initFont.getSize() + 3);
		table.setBorder(BorderFactory.createLineBorder(application.getConfLine2Color()));

		table.getColumnModel().getColumn(0).setPreferredWidth(56);
		table.getColumnModel().getColumn(1).setPreferredWidth(62);
		table.getColumnModel().getColumn(2).setPreferredWidth(51);

		DefaultTableCellRenderer render = new DefaultTableCellRenderer() {

			public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
					boolean hasFocus, int row, int column) {

				// Reads the working fields each time a cell is painted, so new choices appear on
				// the next repaint. Selection and focus are ignored, so a selected row looks like
				// any other.
				setForeground(localFgColor);
				setFont(localFont);

				// Row indexes start at zero, so rows 0, 2 and 4 take the even colour and rows 1
				// and 3 take the odd colour.
				if (row % 2 == 1) {
					setBackground(localOddColor);
				} else {
					setBackground(localEvenColor);
				}

				if (column == 0) {
					setAlignmentX(0.0f);
				}
				setText((String) value);

				return this;
			}

		};

		// One renderer object serves all three columns, which works because it sets every property
		// again before it returns itself.
		table.getColumnModel().getColumn(0).setCellRenderer(render);
		table.getColumnModel().getColumn(1).setCellRenderer(render);
		table.getColumnModel().getColumn(2).setCellRenderer(render);

	}

	
	protected void initParameter() {

		// Each swatch label uses the colour it stands for as its background, and checkColor picks
		// black or white text for contrast.
		lblEven = new JLabel(" BG ");
		lblEven.setOpaque(true);
		lblEven.setBackground(localEvenColor);
		lblEven.setForeground(checkColor(localEvenColor));
		RoundBigLabelUI uiLblEven = new RoundBigLabelUI(darkWhite);
		lblEven.setUI(uiLblEven);
		lblEven.setFont(df);
		lblEven.setSize(new Dimension(30, 25));
		lblEven.setPreferredSize(new Dimension(30, 25));

		lblOdd = new JLabel(" BG ");
		lblOdd.setOpaque(true);
		lblOdd.setBackground(localOddColor);
		lblOdd.setForeground(checkColor(localOddColor));
		RoundBigLabelUI uiLblOdd = new RoundBigLabelUI(darkWhite);
		lblOdd.setUI(uiLblOdd);
		lblOdd.setFont(df);
		lblOdd.setSize(new Dimension(30, 25));
		lblOdd.setPreferredSize(new Dimension(30, 25));

		lblFG = new JLabel(" FG ");
		lblFG.setOpaque(true);
		lblFG.setBackground(localFgColor);
		lblFG.setForeground(checkColor(localFgColor));
		RoundBigLabelUI uiLblFG = new RoundBigLabelUI(darkWhite);
		lblFG.setUI(uiLblFG);
		lblFG.setSize(new Dimension(30, 25));
		lblFG.setPreferredSize(new Dimension(30, 25));
		lblFG.setFont(df);

		
		// The name combo lists every font family installed in the local graphics environment and
		// starts on the current font's name.
		fontNameCombo = new RoundComboBox(GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames(), bg);
		fontNameCombo.setSelectedItem(localFont.getName());
		fontNameCombo.setFont(df);
		fontNameCombo.setPreferredSize(new Dimension(fontNameCombo.getPreferredSize().width + 3, 17));

		fontNameCombo.addActionListener(new ActionFontListener(CONTENT_NAME));

		// The size combo holds Integer objects, so selecting a size needs an Integer equal to the
		// font size; visualizeFont casts the selection back to Integer.
		fontSizeCombo = new RoundComboBox(fontSizes, bg);
		fontSizeCombo.setSelectedItem(new Integer(localFont.getSize()));
		fontSizeCombo.setFont(df);
		fontSizeCombo.setPreferredSize(new Dimension((fontSizeCombo.getPreferredSize().width + 3), 17));
		fontSizeCombo.addActionListener(new ActionFontListener(CONTENT_SIZE));

		// All three colour buttons share one icon, and each listener carries the command key for
		// the colour it edits.
		ImageIcon imgColor = application.getImage("coloriOff");

		btnColor1 = new JButton(imgColor);
		btnColor1.setMargin(new Insets(0, 0, 0, 0));
		btnColor1.setBorder(BorderFactory.createEmptyBorder());
		btnColor1.addActionListener(new ActionColorListener(CONTENT_EVEN));
		btnColor1.setBackground(darkWhite);

		btnColor2 = new JButton(imgColor);
		btnColor2.setMargin(new Insets(0, 0, 0, 0));
		btnColor2.setBorder(BorderFactory.createEmptyBorder());
		btnColor2.setBackground(darkWhite);
		btnColor2.addActionListener(new ActionColorListener(CONTENT_FG));

		btnColor3 = new JButton(imgColor);
		btnColor3.setMargin(new Insets(0, 0, 0, 0));
		btnColor3.setBackground(darkWhite);
		btnColor3.setBorder(BorderFactory.createEmptyBorder());
		btnColor3.addActionListener(new ActionColorListener(CONTENT_ODD));
	}
	
	/**
	 * Forwards a combo event to visualizeFont with the key it was created with.
	 */
	public class ActionFontListener implements ActionListener {
		String comand;

		public ActionFontListener(String comandName) {
			comand = comandName;
		}

		public void actionPerformed(ActionEvent e) {
			visualizeFont(comand);
		}
	}

	/**
	 * Any key other than the two reset keys builds a new plain font from both combo selections, so
	 * picking a new name keeps the selected size. Example: a name of "Serif" and a size of 14 give
	 * Font("Serif", PLAIN, 14) and rows 17 px high. Every path then updates the preview's font and
	 * row height.
	 */
	public void visualizeFont(String comand) {
		
		if (!comand.equals(RESET_COMAND) && !comand.equals(RESET_DEFAULT_COMAND)) {
			localFont = new Font((String) fontNameCombo.getSelectedItem(), STYLE, ((Integer) fontSizeCombo.getSelectedItem()).intValue());
		} 
		else {
			if (comand.equals(RESET_COMAND)) {
				// Reset puts back the snapshot font and moves both combos to show its name and
				// size.
				localFont = initFont;
				fontNameCombo.setSelectedItem(initFont.getName());
				fontSizeCombo.setSelectedItem(new Integer(initFont.getSize()));
			} else {
				if (comand.equals(RESET_DEFAULT_COMAND)) {
					
					// ResetDefault reads the "AllTicks" entry of the application's default
					// settings, the same key that confirm reloads.
					TableGraphics defaultTableGraphics = application.getDefaultFontsColors().getTableGraphic("AllTicks");
					String CFontName = defaultTableGraphics.getCFont().getName();
					fontNameCombo.setSelectedItem(CFontName);
					fontSizeCombo.setSelectedItem(new Integer(defaultTableGraphics.getCFont().getSize()));
					localFont = defaultTableGraphics.getCFont();
				}
			}
		}

		table.setFont(localFont);
		table.setRowHeight(localFont.getSize() + 3);
	}

	/**
	 * Opens the colour dialog for the key it was created with.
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
	 * Picks the branch from the command key. Each colour branch updates one working field, its
	 * swatch label and the table-level colour; the odd colour reaches the cells only through the
	 * renderer. The two reset branches ignore the color argument and take their values from the
	 * snapshot or from the defaults. An unknown key changes nothing.
	 */
	public void setColor(Color color, String comand) {
		if (comand.equals(CONTENT_EVEN)) {
			localEvenColor = color;
			table.setBackground(color);
			lblEven.setBackground(color);
			lblEven.setForeground(checkColor(color));
		}

		else if (comand.equals(CONTENT_ODD)) {
			localOddColor = color;
			// The table background stays the even colour; the new odd colour shows when the
			// renderer next paints.
			table.setBackground(localEvenColor);
			lblOdd.setBackground(color);
			lblOdd.setForeground(checkColor(color));
		} else if (comand.equals(CONTENT_FG)) {
			localFgColor = color;
			table.setForeground(color);
			lblFG.setBackground(color);
			lblFG.setForeground(checkColor(color));
		} else if (comand.equals(RESET_COMAND)) {
			localEvenColor = initEvenColor;
			localOddColor = initOddColor;
			table.setBackground(initEvenColor);
			lblEven.setBackground(initEvenColor);
			lblEven.setForeground(checkColor(initEvenColor));
			lblOdd.setBackground(initOddColor);
			lblOdd.setForeground(checkColor(initOddColor));
			localFgColor = initFgColor;
			table.setForeground(initFgColor);
			lblFG.setBackground(initFgColor);
			lblFG.setForeground(checkColor(initFgColor));
		} else if (comand.equals(RESET_DEFAULT_COMAND)) {
			
			TableGraphics defaultTableGraphics = application.getDefaultFontsColors().getTableGraphic("AllTicks");
		   	
		    localEvenColor = defaultTableGraphics.getCBG();
			localOddColor = defaultTableGraphics.getOddBG();
			table.setBackground(localEvenColor);
			lblEven.setBackground(localEvenColor);
			lblEven.setForeground(checkColor(localEvenColor));
			lblOdd.setBackground(localOddColor);
			lblOdd.setForeground(checkColor(localOddColor));
			localFgColor = defaultTableGraphics.getCFG();
			table.setForeground(localFgColor);
			lblFG.setBackground(localFgColor);
			lblFG.setForeground(checkColor(localFgColor));
		}

	}

	/**
	 * Colours first, then font. This changes only the working fields and the preview;
	 * tableGraphics is untouched until confirm.
	 */
	protected void reset() {
		setColor(null, RESET_COMAND);
		visualizeFont(RESET_COMAND);

	}

	protected void resetDefault() {
		setColor(null, RESET_DEFAULT_COMAND);
		visualizeFont(RESET_DEFAULT_COMAND);
	}

	
	/**
	 * Copies the four pending values into the shared TableGraphics and asks the application to
	 * redraw "AllTicks". The snapshot is not updated, so Reset after Apply goes back to the values
	 * from when the window was opened or last reloaded.
	 */
	protected void confirm() {

		tableGraphics.setCBG(localEvenColor);
		tableGraphics.setOddBG(localOddColor);
		tableGraphics.setCFG(localFgColor);
		tableGraphics.setCFont(localFont);
		application.reloadGraphic("AllTicks", null);
	}
	
	/**
	 * Switches to a new target, takes a new snapshot from it, then calls reset to push that
	 * snapshot into the swatches, the combos and the preview.
	 */
	protected void reload(TableGraphics tg) {
		tableGraphics = tg;
		initEvenColor = tg.getCBG();
		initOddColor = tg.getOddBG();
		initFgColor = tg.getCFG();
		initFont = tg.getCFont();

		localEvenColor = initEvenColor;
		localOddColor = initOddColor;
		localFgColor = initFgColor;
		localFont = initFont;
		reset();
	}

	/**
	 * Starts the dialog on the current working colour for the key; an unknown key starts on white.
	 */
	public void detachColorChooser(String comand) {
		Color color;

		if (comand.equals(CONTENT_EVEN)) {
			color = localEvenColor;
		} else if (comand.equals(CONTENT_ODD)) {
			color = localOddColor;
		} else if (comand.equals(CONTENT_FG)) {
			color = localFgColor;
		} else {
			color = Color.white;
		}
		showColorChooser(comand, color);
	}

	/**
	 * Every change in the selection model calls setColor right away, so the preview follows the
	 * dialog as the user moves through it. OK and Cancel therefore only hide the chooser and
	 * repaint; Cancel does not undo what changed while the dialog was open, but Reset does.
	 */
	protected void showColorChooser(final String comand, Color color) {

		final String comandName = comand;
		final JColorChooser tcc = new JColorChooser();
		tcc.setColor(color);
		tcc.setPreviewPanel(null);
		tcc.getSelectionModel().addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
				Color newColor = tcc.getColor();
				setColor(newColor, comandName);
			}
		});
		tcc.setBorder(BorderFactory.createTitledBorder(comandName));
		// The empty JPanel takes the place of the standard preview area, so the dialog shows no
		// preview swatch.
		tcc.setPreviewPanel(new JPanel());
		ActionListener okListner = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				tcc.setVisible(false);
				table.repaint();
			}
		};

		ActionListener cancelListner = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				tcc.setVisible(false);
				table.repaint();
			}
		};
		AbstractColorChooserPanel objs[] = tcc.getChooserPanels();
		// Removes the third panel returned by getChooserPanels; with fewer than three panels this
		// line would throw ArrayIndexOutOfBoundsException.
		tcc.removeChooserPanel(objs[2]);
		// The dialog is modal and owned by the application's outer frame, so show() blocks until
		// it closes.
		JDialog dialog = JColorChooser.createDialog(application.getExternalFrame(), comandName, true, tcc, okListner,
				cancelListner);
		dialog.show();
	}

	/**
	 * Gives white text only when the red, green and blue values are all at most 150, and black
	 * otherwise, including for null. Example: (100, 120, 150) gives white, and (100, 200, 50)
	 * gives black because green is above 150.
	 */
	public Color checkColor(Color color) {
		if (color != null) {
			int red = color.getRed();
			int green = color.getGreen();
			int blue = color.getBlue();
			if (red <= 150 && green <= 150 && blue <= 150) {
				return Color.white;
			}
			return Color.black;
		}
		return Color.black;
	}

	/**
	 * Puts a swatch label and its colour button side by side on a darkWhite background; the window
	 * uses it for the foreground, even-row and odd-row colours.
	 */
	protected JPanel createColorsButtonPanel(JLabel label, JButton btn) {
		JPanel panel = GraphicUtil.createPanelWithInsets(new Insets(0, 0, 0, 0));
		panel.setBackground(darkWhite);

		GridBagLayout gbl = new GridBagLayout();
		GridBagConstraints gbc = new GridBagConstraints();
		panel.setLayout(gbl);

		gbc.insets = new Insets(3, 3, 3, 3);
		gbc.fill = GridBagConstraints.NONE;

		gbc.anchor = GridBagConstraints.WEST;
		gbc.weightx = 0;
		GraphicUtil.gblAdd(panel, label, gbc, 0, 0, 1, 1);
		GraphicUtil.gblAdd(panel, btn, gbc, 1, 0, 1, 1);

		return panel;
	}
	
	/**
	 * These overrides do nothing: closing, help lookup, graphics reload and the highlighter have
	 * no behaviour in this window.
	 */
	public void onClose() {
	}

	public String getHelpName() {
		return null;
	}
	
	public void reloadGraphics() { 	}
	
	public void setHighlighterEnabled(boolean flag, boolean mono) { }
	
	/**
	 * Returns the parameter types of the public constructor, in the same order, Application then
	 * TableGraphics.
	 */
	public static Class[] getConstructorParamClasses() {
		return new Class[] { Application.class, TableGraphics.class };
	}

}
