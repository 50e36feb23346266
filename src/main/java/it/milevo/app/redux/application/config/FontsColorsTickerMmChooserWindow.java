/*
 * Configures fonts and colours for a ticker of maximum and minimum alerts, adding one editable
 * foreground colour per alert kind to the inherited table settings. The two kinds are the
 * localized MAX and MIN strings in alertDescriptions. alertColor maps each kind to its current
 * colour and initAlertColor to its starting one, while the combo box index picks which entry the
 * swatch label and colour button act on. The preview table writes those same strings into its
 * alert column, so CellRenderer colours each alert cell by looking its text up in alertColor.
 * setColor dispatches on a command string to update local colours, swatches and the preview, and
 * confirm stores both alert colours before the inherited confirm runs.
 */
package it.milevo.app.redux.application.config;

import it.milevo.app.redux.application.Application;
import it.milevo.app.redux.application.bean.BookTableGraphic;
import it.milevo.app.redux.application.bean.TableGraphics;
import it.milevo.app.redux.application.bean.TickerMmTableGraphic;
import it.milevo.app.redux.awt.GraphicUtil;
import it.milevo.app.redux.awt.RoundComboBox;
import it.milevo.app.redux.awt.ui.RoundBigLabelUI;
import it.milevo.app.redux.table.HeaderGradientTableCellRender;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Hashtable;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.border.LineBorder;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableModel;

/**
 * FontsColorsChooser per Ticker Max/Min
 * 
 * 
 */
public class FontsColorsTickerMmChooserWindow extends FontsColorsChooserWindow {

	// gestisce il TableGraphics per il Ticker Max/Min
	protected TickerMmTableGraphic TMmTg;

	/**
	 * Selects MAX (index 0) or MIN (index 1); the selected index is used directly as a position in
	 * alertDescriptions.
	 */
	protected RoundComboBox MaxMinCombo;

	protected JLabel lblAlert;
	protected JButton btnColor5;
	protected JLabel lblAlertFG;

	// Get initial settings
	protected Hashtable<String, Color> alertColor;
	/**
	 * Keeps the colours found when the window opened so Reset can restore them, while alertColor
	 * above holds the user's edits.
	 */
	protected Hashtable<String, Color> initAlertColor;

	// Definisce le diverse tipologie di alert
	protected String[] alertDescriptions;
	/**
	 * Starting alert colours read from the graphic, replaced by the class defaults when the
	 * graphic stores none.
	 */
	protected Color initMaxFgColor, initMinFgColor;

	/**
	 * Serves both as the colour button's command string and as the preview column title that the
	 * renderer matches on.
	 */
	protected String ALERT_LABEL;
	private String MAX, MIN;

	// Default settings Max/Min
	static final Color defaultMaxFgColor = Color.decode("0x1EAA00");
	/**
	 * Fallback alert colours, used when the graphic stores none and by the ResetDefault branch.
	 */
	static final Color defaultMinFgColor = Color.decode("0xA30000");

	public FontsColorsTickerMmChooserWindow(Application application,
			TableGraphics tg, String tgName, String wName) {
		// As in the other chooser windows, wName goes third and tgName last, with null between
		// them.
		super(application, tg, wName, null, tgName);

		String title = application.getResourceString("tickerMaxMinLabel");
		setTitle(title + " - "
				+ application.getResourceString("FONT_AND_COLOR_LABEL"));
	}

	protected void initParameter() {
		// Runs the inherited setup first because the code below uses inherited values such as fg,
		// bold, font and tableGraphics; tableGraphics must be a TickerMmTableGraphic or the cast
		// below throws ClassCastException.
		super.initParameter();

		MAX = application.getResourceString("MAX_LBL");
		MIN = application.getResourceString("MIN_LBL");

		// Index order matters: position 0 is MAX and position 1 is MIN, matching the combo
		// entries, confirm and both reset branches. If the two resource strings were equal, the
		// maps would hold a single key and both kinds would share one colour.
		alertDescriptions = new String[] { MAX, MIN };

		// Prendo il TableGraphic per il Ticker Max/Min
		TMmTg = (TickerMmTableGraphic) tableGraphics;

		ALERT_LABEL = application.getResourceString("ALERT_LABEL");

		lblAlert = new JLabel(ALERT_LABEL + ":");
		lblAlert.setForeground(fg);
		lblAlert.setFont(bold);

		lblAlertFG = new JLabel(" FG ");
		lblAlertFG.setOpaque(true);

		// colori iniziali per Max/Min
		initMaxFgColor = TMmTg.getMaxFG();
		// Substituting the defaults also keeps the Hashtable puts below from throwing, since
		// Hashtable rejects null values.
		if (initMaxFgColor == null)
			initMaxFgColor = defaultMaxFgColor;
		initMinFgColor = TMmTg.getMinFG();
		if (initMinFgColor == null)
			initMinFgColor = defaultMinFgColor;

		initAlertColor = new Hashtable<String, Color>();
		initAlertColor.put(MAX, initMaxFgColor);
		initAlertColor.put(MIN, initMinFgColor);

		// colori correnti
		alertColor = new Hashtable<String, Color>();
		// Both maps start with the same colours; only alertColor changes as the user edits.
		alertColor.put(MAX, initMaxFgColor);
		alertColor.put(MIN, initMinFgColor);

		// The swatch starts on MAX, which is the combo's default first item.
		lblAlertFG.setBackground(alertColor.get(alertDescriptions[0]));

		RoundBigLabelUI uilblAlertFG = new RoundBigLabelUI(darkWhite);
		lblAlertFG.setUI(uilblAlertFG);
		lblAlertFG.setForeground(checkColor(lblAlertFG.getBackground()));
		lblAlertFG.setFont(font);
		lblAlertFG.setSize(new Dimension(30, 25));
		lblAlertFG.setPreferredSize(new Dimension(30, 25));

		ImageIcon image = application.getImage("coloriOff");
		btnColor5 = new JButton(image);
		btnColor5.setMargin(new Insets(0, 0, 0, 0));
		btnColor5.setBorder(BorderFactory.createEmptyBorder());
		// The button carries ALERT_LABEL as its command, the string that detachColorChooser and
		// setColor recognise for the alert colour.
		btnColor5.addActionListener(new ActionColorListener(ALERT_LABEL));

		// combo per i tipi di status, default = primo elemento
		MaxMinCombo = new RoundComboBox(alertDescriptions, bg1);

		MaxMinCombo.setFont(font);
		MaxMinCombo.setPreferredSize(new Dimension(MaxMinCombo
				.getPreferredSize().width + 3, 17));

		// When the combo selection changes, the swatch shows the selected kind's current colour,
		// and its text colour is recomputed from that background through checkColor.
		MaxMinCombo.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {

				int i = MaxMinCombo.getSelectedIndex();

				lblAlertFG.setBackground(alertColor.get(alertDescriptions[i]));
				lblAlertFG.setForeground(checkColor(lblAlertFG.getBackground()));
			}
		});
	}

	// crea il grafico con il combobox in aggiunta
	protected JPanel createGraphicPanel() {
		// Keeps the inherited panel in the centre and adds an alert row beneath it, made of a
		// title label above the combo and swatch.
		JPanel panel1 = super.createGraphicPanel();

		JPanel panel = GraphicUtil
				.createPanelWithInsets(new Insets(2, 2, 2, 2));
		GridBagLayout gbl = new GridBagLayout();
		GridBagConstraints gbc = new GridBagConstraints();

		panel.setLayout(gbl);
		panel.setBackground(bg1);
		panel.setBorder(BorderFactory.createCompoundBorder(new LineBorder(
				application.getConfLine1Color(), 1), new LineBorder(
				application.getConfLine2Color(), 1)));

		JPanel pStatusFG = createColorsButtonPanel(lblAlertFG, btnColor5);

		// add Max/Min
		gbc.fill = GridBagConstraints.NONE;
		gbc.weightx = 0;
		gbc.anchor = GridBagConstraints.WEST;
		gbc.insets = new Insets(3, 1, 3, 0);
		GraphicUtil.gblAdd(panel, MaxMinCombo, gbc, 0, 0, 1, 1);

		// add pStatusFG
		int s = 106 + wMax - MaxMinCombo.getPreferredSize().width;
		gbc.insets = new Insets(3, s, 3, 3);
		GraphicUtil.gblAdd(panel, pStatusFG, gbc, 1, 0, 1, 1);

		gbc.weightx = 1;
		// An empty filler with weightx 1 takes the spare width, so the combo and swatch stay at
		// the left.
		GraphicUtil.gblAdd(panel, new JLabel(""), gbc, 2, 0, 1, 1);

		JPanel statusPanel = GraphicUtil.createPanelWithInsets(new Insets(0, 5,
				2, 5));
		statusPanel.setLayout(new BorderLayout(0, 0));
		statusPanel.setBackground(background);

		statusPanel.add("North", lblAlert);
		statusPanel.add("Center", panel);

		JPanel graphicPanel = GraphicUtil
				.createPanelWithInsets(new Insets(0, 0, 0, 0));
		graphicPanel.setLayout(new BorderLayout(0, 0));
		graphicPanel.setBackground(background);

		graphicPanel.add("Center", panel1);
		graphicPanel.add("South", statusPanel);

		return graphicPanel;
	}

	// metodo per chiamare l'opportuna ColorChooser
	public void detachColorChooser(String comand) {
		Color color;

		// Picks the colour the chooser starts from: the current local value for the command, the
		// selected alert kind's colour for ALERT_LABEL, or white for any unrecognised command.
		if (comand.equals(CONTENT_BG_LABEL)) {
			color = localBgColor;
		} else if (comand.equals(CONTENT_FG_LABEL)) {
			color = localFgColor;
		} else if (comand.equals(HEADER_BG_LABEL)) {
			color = localHBgColor;
		} else if (comand.equals(HEADER_FG_LABEL)) {
			color = localHFgColor;
		} else if (comand.equals(ODD_FG_LABEL)) {
			color = localOddFgColor;
		} else if (comand.equals(ALERT_LABEL)) {
			int index = MaxMinCombo.getSelectedIndex();
			color = (Color) alertColor.get(alertDescriptions[index]);
		} else if (comand.equals(ODD_BG_LABEL)) {
			color = localBgOddColor;
		} else {
			color = Color.white;
		}

		showColorChooser(comand, color);
	}

	// Prende in input il colore scelto dalla colorChooser e lo applica al
	// comando scelto
	public void setColor(Color color, String comand) {
		// Each colour branch updates the local value, the matching swatch label (its text colour
		// derived through checkColor), and the preview table.
		if (comand.equals("SetDefaultLayout")) {
			super.setColor(color, comand);
		}

		else if (comand.equals(CONTENT_BG_LABEL)) {
			// Applica il colore di background alla tabella
			localBgColor = color;
			table.setBackground(color);
			lblEven.setBackground(color);
			lblEven.setForeground(checkColor(color));
		} else if (comand.equals(ODD_BG_LABEL)) {
			// Applica il colore di background alla tabella
			localBgOddColor = color;
			// The table background stays the even colour; odd rows get their colour from the
			// renderer.
			table.setBackground(localBgColor);
			lblOdd.setBackground(color);
			lblOdd.setForeground(checkColor(color));
		} else if (comand.equals(CONTENT_FG_LABEL)) {
			// Applica il colore di foreground al testo della tabella
			localFgColor = color;
			table.setForeground(color);
			lblFG.setBackground(color);
			lblFG.setForeground(checkColor(color));

		} else if (comand.equals(ODD_FG_LABEL)) {
			// Applica il colore di foreground alle righe dispari della tabella
			localOddFgColor = color;

			table.setForeground(color);
			lblOddFG.setBackground(color);
			lblOddFG.setForeground(checkColor(color));
		} else if (comand.equals(HEADER_BG_LABEL)) {
			localHBgColor = color;
			// The header's middle colour is the picked colour brightened three times, stored so
			// confirm saves it.
			localMiddleHBgColor = color.brighter().brighter().brighter();
			table.getTableHeader().setDefaultRenderer(
					new HeaderGradientTableCellRender(0, background, color
							.brighter().brighter().brighter()));
			table.getTableHeader().setBackground(color);
			table.setGridColor(color);
			lblHBG.setBackground(color);
			lblHBG.setForeground(checkColor(color));
		} else if (comand.equals(HEADER_FG_LABEL)) {
			localHFgColor = color;
			table.getTableHeader().setForeground(color);
			lblHFG.setBackground(color);
			lblHFG.setForeground(checkColor(color));

		} else if (comand.equals(ALERT_LABEL)) { // nuovi ALERT_LABEL
			lblAlertFG.setBackground(color);
			lblAlertFG.setForeground(checkColor(color));
			int index = MaxMinCombo.getSelectedIndex();
			// Stores the colour only for the kind currently selected; the repaint lets the
			// renderer show it in the preview's alert column.
			alertColor.put(alertDescriptions[index], color);
			table.repaint();

		} else if (comand.equals("Reset")) {
			localBgColor = initBgColor;
			table.setBackground(initBgColor);
			lblEven.setBackground(initBgColor);
			lblEven.setForeground(checkColor(initBgColor));
			localBgOddColor = initBgOddColor;
			lblOdd.setBackground(initBgOddColor);
			lblOdd.setForeground(checkColor(initBgOddColor));

			localFgColor = initFgColor;
			localOddFgColor = initOddFgColor;
			table.setForeground(initFgColor);
			lblFG.setBackground(initFgColor);
			lblFG.setForeground(checkColor(initFgColor));
			lblOddFG.setBackground(initOddFgColor);
			lblOddFG.setForeground(checkColor(initOddFgColor));

			localHBgColor = initHBgColor;
			localMiddleHBgColor = initMiddleHBgColor;
			table.getTableHeader().setDefaultRenderer(
					new HeaderGradientTableCellRender(0, background,
							initMiddleHBgColor));
			table.getTableHeader().setBackground(initHBgColor);
			table.setGridColor(initHBgColor);
			lblHBG.setBackground(initHBgColor);
			lblHBG.setForeground(checkColor(initHBgColor));

			localHFgColor = initHFgColor;
			table.getTableHeader().setForeground(initHFgColor);
			lblHFG.setBackground(initHFgColor);
			lblHFG.setForeground(checkColor(initHFgColor));

			// reset Max/Min
			bookBg = initBookBg;

			// The swatch takes the selected kind's initial colour, then both map entries go back
			// to their initial values.
			int index = MaxMinCombo.getSelectedIndex();
			Color c = (Color) initAlertColor.get(alertDescriptions[index]);
			lblAlertFG.setBackground(c);
			lblAlertFG.setForeground(checkColor(c));
			alertColor.put(alertDescriptions[0], initMaxFgColor);
			alertColor.put(alertDescriptions[1], initMinFgColor);
			table.repaint();

		} else if (comand.equals("ResetDefault")) {

			// The application's default graphic for windowName must exist and be a
			// TickerMmTableGraphic: a null entry throws NullPointerException and another type
			// throws ClassCastException.
			TickerMmTableGraphic defaultTableGraphics = (TickerMmTableGraphic) application
					.getDefaultFontsColors().getTableGraphic(windowName);

			localBgColor = defaultTableGraphics.getCBG();
			table.setBackground(localBgColor);
			lblEven.setBackground(localBgColor);
			lblEven.setForeground(checkColor(localBgColor));

			localBgOddColor = defaultTableGraphics.getOddBG();
			lblOdd.setBackground(localBgOddColor);
			lblOdd.setForeground(checkColor(localBgOddColor));

			localFgColor = defaultTableGraphics.getCFG();

			table.setForeground(localFgColor);
			lblFG.setBackground(localFgColor);
			lblFG.setForeground(checkColor(localFgColor));

			localOddFgColor = defaultTableGraphics.getOddFG();

			lblOddFG.setBackground(localOddFgColor);
			lblOddFG.setForeground(checkColor(localOddFgColor));

			localHBgColor = defaultTableGraphics.getHBG();
			localMiddleHBgColor = defaultTableGraphics.getMiddleHBG();

			table.getTableHeader().setDefaultRenderer(
					new HeaderGradientTableCellRender(0, localHBgColor,
							localMiddleHBgColor));
			table.getTableHeader().setBackground(localHBgColor);
			table.setGridColor(localHBgColor);
			lblHBG.setBackground(localHBgColor);
			lblHBG.setForeground(checkColor(localHBgColor));

			localHFgColor = defaultTableGraphics.getHFG();
			table.getTableHeader().setForeground(localHFgColor);
			lblHFG.setBackground(localHFgColor);
			lblHFG.setForeground(checkColor(localHFgColor));

			// colori predefiniti tipi alerts
			alertColor.put(alertDescriptions[0], defaultMaxFgColor);
			// Alert colours return to the class constants, not to values read from the default
			// graphic.
			alertColor.put(alertDescriptions[1], defaultMinFgColor);

			int index = MaxMinCombo.getSelectedIndex();
			Color c = (Color) alertColor.get(alertDescriptions[index]);
			lblAlertFG.setBackground(c);
			lblAlertFG.setForeground(checkColor(c));
			table.repaint();

			// The default graphic registered as Book must likewise exist and be a
			// BookTableGraphic.
			bookBg = ((BookTableGraphic) application.getDefaultFontsColors()
					.getTableGraphic("Book")).getCBG();
		}
	}

	// Crea la preview Table
	protected void createPrewievTable() {
		// preview data
		// DATE_LABEL HOUR_LABEL SYMBOL_LABEL ALERT_LABEL LONG_PZO_LABEL
		// CC_marketId
		final Object[][] data = {
				{
						"13/07/2011",
						"11:30",
						"FIA.MI",
						alertDescriptions[0],
						"7.50",
						"MTA" },
				{ "13/07/2011", "11:20", "ENEI.MI", alertDescriptions[1],
						"4.50", "MTA" },
				{
						"13/07/2011",
						"11:16",
						"CRDI.MI",
						alertDescriptions[0],
						"1.50",
						"MTA" },
				{
						"13/07/2011",
						"11:00",
						"MDBI.MI",
						alertDescriptions[1],
						"6.50",
						"MTA" } };

		// The alert cells above hold the alertDescriptions strings, which are alertColor's keys,
		// so initParameter must have run first or reading that array throws NullPointerException.
		// The alert column's title comes from the same resource key as the ALERT_LABEL field,
		// which is how CellRenderer finds that column.
		final Object[] names = {
				application.getResourceString("DATE_LABEL"),
				application.getResourceString("HOUR_LABEL"),
				application.getResourceString("SYMBOL_LABEL"),
				application.getResourceString("ALERT_LABEL"),
				application.getResourceString("LONG_PZO_LABEL"),
				application.getResourceString("CC_marketId") };

		final TableModel tableModel = new AbstractTableModel() {
			public String getColumnName(int column) {
				return names[column].toString();
			}

			public int getRowCount() {
				return data.length;
			}

			public int getColumnCount() {
				return names.length;
			}

			public Object getValueAt(int row, int col) {
				return data[row][col];
			}

			public boolean isCellEditable(int row, int column) {
				return false;
			}

			public void setValueAt(Object value, int row, int col) {
			}

			public Class getColumnClass(int column) {
				return String.class;
			}

		};
		table = new JTable(tableModel);
		table.setBackground(localBgColor);
		table.setForeground(localFgColor);
		table.setFont(localCFont);

		// The header gradient uses the window background and the initial middle colour, and the
		// grid lines take the current header background.
		table.getTableHeader().setDefaultRenderer(
				new HeaderGradientTableCellRender(0, background,
						initMiddleHBgColor));
		table.getTableHeader().setBackground(localHBgColor);
		table.getTableHeader().setForeground(localHFgColor);
		table.getTableHeader().setFont(initHFont);
		table.getTableHeader().setBorder(
				BorderFactory.createMatteBorder(1, 1, 0, 1, Color.white));
		table.setGridColor(localHBgColor);

		table.setBorder(BorderFactory
				.createLineBorder(application.getConfLine2Color()));

		// Il renderer colora la colonna Alert con il colore del tipo di alert
		// e colora le righe pari/dispari
		table.setDefaultRenderer(String.class, new CellRenderer());
	}

	// set dei parametri quando si preme Confirm
	protected void confirm() {

		// TMmTg is the same object as tableGraphics, so the two alert colours land in the graphic
		// the inherited confirm then works with.
		TMmTg.setMaxFG(alertColor.get(alertDescriptions[0]));
		TMmTg.setMinFG(alertColor.get(alertDescriptions[1]));

		super.confirm();
	}

	/**
	 * Paints alternating row backgrounds on every cell; alert cells take their text colour from
	 * the colour mapped to the cell's text, and other columns take the even or odd text colour.
	 */
	public class CellRenderer extends DefaultTableCellRenderer {
		public Component getTableCellRendererComponent(JTable table,
				Object value, boolean isSelected, boolean hasFocus, int row,
				int column) {

			if (isSelected) {
				super.setForeground(table.getSelectionForeground());
				super.setBackground(table.getSelectionBackground());
			}

			// Solo colonna alert
			int visCol = table.convertColumnIndexToModel(column);
			// Compares the model's column name, so the alert column is still found if the view
			// reorders columns.
			if (table.getModel().getColumnName(visCol)
					.equals(ALERT_LABEL)) {
				setBackground(getRowBackground(row));

				Color t = alertColor.get(value);

				setForeground(alertColor.get(value));
			} else {
				// Se le altre colonne, gestisco solo il background per righe
				// spari
				setBackground(getRowBackground(row));
				if (row % 2 == 1) {
					setForeground(localOddFgColor);
				} else {
					setForeground(localFgColor);
				}

			}

			setFont(table.getFont());

			if (hasFocus) {
				setBorder(UIManager.getBorder("Table.focusCellHighlightBorder"));
				if (table.isCellEditable(row, column)) {
					super.setForeground(UIManager
							.getColor("Table.focusCellForeground"));
					super.setBackground(UIManager
							.getColor("Table.focusCellBackground"));
				}
			} else {
				setBorder(noFocusBorder);
			}

			// The cast holds because every preview value is a String.
			setText((String) value);

			return this;
		}

		/**
		 * Odd rows use localBgOddColor and even rows localBgColor, read on each paint so edits
		 * show after a repaint.
		 */
		protected Color getRowBackground(int row) {
			if (row % 2 == 1) {
				return localBgOddColor;
			} else {
				return localBgColor;
			}
		}
	}

	/**
	 * One null per constructor parameter, four in all.
	 */
	public static Object[] getDefaultParameters() {
		return new Object[] { null, null, null, null };
	}

	/**
	 * Parameter types listed in the same order as the public constructor's parameters.
	 */
	public static Class[] getConstructorParamClasses() {
		return new Class[] { Application.class, TableGraphics.class,
				String.class, String.class };
	}

}
