/*
 * Shows a read-only two-column table of currency and interest-rate pairs fetched from the
 * application's forex order-entry manager, under a bold title label. The constructor copies the
 * application's colors and font into fields, builds the title panel and calls
 * createSwapParamTable. That method loads the dictionaries in a worker, and in doAfter builds the
 * table, wraps it in a scroll pane, adds it to the center of the content pane and packs the
 * window. The data and table fields stay null until that load finishes, so reloadLayout restyles
 * the table only once it exists. The static helpers supply the constructor's parameter classes and
 * arguments.
 */
package it.milevo.app.redux.application;

import it.milevo.app.redux.application.bean.WindowInfo;
import it.milevo.app.redux.awt.GraphicUtil;
import it.milevo.app.redux.awt.ui.GradientScrollBarUI;
import it.milevo.app.redux.table.HeaderGradientTableCellRender;
import it.milevo.app.redux.table.HeaderTableCellRenderer;
import it.milevo.util.IWException;
import it.milevo.util.logging.LoggingService;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.Dictionary;
import java.util.concurrent.ExecutionException;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.event.TableModelListener;
import javax.swing.plaf.ScrollBarUI;
import javax.swing.table.TableModel;

public class SwapParameterWindow extends InternalWindow {


	/**
	 * Rows as fetched: each dictionary is read for its "DIVISA" and "TASSO_INTERESSE" entries.
	 * Null until a load assigns it.
	 */
	protected Dictionary[] data;

	private Color deskColor;
	private Color bgColor;
	private Color bg2;
	private Color bg1;
	private Color confBgColor;
	private Color fgColor;
	private Color confFgColor;
	private Font font;
	private JPanel tassiPanel;
	protected JScrollPane scroll;
	private JTable table;
	private JLabel tassiLbl;


	public SwapParameterWindow(Application application) {
		super(application, "SwapParameter", "", application.getResourceString("tassiLabel"), true, true, false, true);

		deskColor = application.getDesk2BackgroundColor();
		bgColor = application.getBackgroundColor();
		bg2 = application.getBackground2Color();
		bg1 = application.getBackground1Color();
		confBgColor = application.getConfBackgroundColor();
		fgColor = application.getForegroundColor();
		confFgColor = application.getConfForegroundColor();
		font = application.getDefaultFont();

		// devo aggiungere pannello superiore con label: TASSI
		tassiLbl = new JLabel(application.getResourceString("TASSI_LABEL"));
		tassiLbl.setBackground(bgColor);
		tassiLbl.setForeground(fgColor);
		// Bold variant of the default font, keeping its family and size.
		Font nameFont = new Font(font.getName(), Font.BOLD, font.getSize());
		tassiLbl.setFont(nameFont);

		tassiPanel = GraphicUtil.createPanelWithInsets(new Insets(3, 2, 3, 0));
		tassiPanel.setBackground(bgColor);
		GridBagLayout gbl = new GridBagLayout();
		GridBagConstraints gbc = new GridBagConstraints();
		tassiPanel.setLayout(gbl);

		// The title gets weightx 0 and a WEST anchor. The empty label added below with weightx 1
		// gives the column the spare width, and the title stays at the left edge.
		gbc.weightx = 0;
		gbc.anchor = GridBagConstraints.WEST;
		GraphicUtil.gblAdd(tassiPanel, tassiLbl, gbc, 0, 0, 1, 1);

		gbc.weightx = 1;

		GraphicUtil.gblAdd(tassiPanel, new JLabel(""), gbc, 0, 1, 1, 1);

		setFrameIcon(application.getImage("forex_smallicon"));

		// Only the title panel is added here. The table's scroll pane is added to CENTER later, by
		// the worker's doAfter.
		createSwapParamTable();

		getContentPane().setLayout(new BorderLayout(0, 0));
		getContentPane().add("North", tassiPanel);
	}


	public void createSwapParamTable() {
		InternalWindowSwingWorker<Dictionary[], Object> worker = new InternalWindowSwingWorker<Dictionary[], Object>() {

			// Created with the worker and wrapped in the scroll pane even when loading fails, so
			// the window then shows an empty area.
			JPanel panel = GraphicUtil.createPanelWithInsets(new Insets(0, 0, 0, 0));


			@Override
			protected Dictionary[] doInBackground() throws Exception {
				// Sets the shared field as well as returning it; doAfter builds the rows from the
				// field.
				data = application.getForexOrderEntryManager().getParametriSwap();
				return data;
			}


			@Override
			protected void doAfter() {
				try {
					// get() rethrows a failure from doInBackground as ExecutionException. That is
					// logged below, and the empty panel is still shown.
					Dictionary[] d = get();
					if (data != null) {
						// One row per dictionary: column 0 is its DIVISA value and column 1 its
						// TASSO_INTERESSE value. For example, three dictionaries give a 3×2 array.
						// A missing key gives a null cell.
						Object[][] celle = new Object[data.length][2];
						for (int i = 0; i < data.length; i++) {
							celle[i][0] = data[i].get("DIVISA");
							celle[i][1] = data[i].get("TASSO_INTERESSE");
						}
						SwapParameterTableModel tableModel = new SwapParameterTableModel(celle);
						// creo la tabella
						table = new JTable(tableModel);

						table.getColumnModel().getColumn(0).setPreferredWidth(70);
						table.getColumnModel().getColumn(1).setPreferredWidth(110);
						// Disabling the table blocks selection and editing. The model also refuses
						// edits.
						table.setEnabled(false);

						table.setForeground(confFgColor);
						table.setBackground(confBgColor);
						// setto gli altri parametri della tabella (colori ,
						// font , etc...)
						HeaderTableCellRenderer render = new HeaderGradientTableCellRender(0,
								deskColor, bg2);

						// The header gets a gradient renderer built from the desk and background-2
						// colors, plus a fixed order and fixed widths.
						table.getTableHeader().setDefaultRenderer(render);
						table.getTableHeader().setBackground(deskColor);
						table.getTableHeader().setForeground(fgColor);
						table.getTableHeader().setReorderingAllowed(false);
						table.getTableHeader().setResizingAllowed(false);
						table.getTableHeader().setFont(font);
						table.getTableHeader().setBorder(
								BorderFactory.createMatteBorder(1, 0, 1, 0, deskColor));
						// Row height follows the font, e.g. a 12-point font gives 18-pixel rows.
						table.setRowHeight(font.getSize() + 6);
						table.setGridColor(bg1);
						table.setBorder(BorderFactory.createLineBorder(Color.white));
						// imposto il pannello che conterra la tabella
						panel.setLayout(new BorderLayout(0, 0));
						// The table sits directly in this panel, not as a scroll pane's viewport
						// view. JTable installs its header only in that viewport case, so the
						// header is added North by hand.
						panel.setBackground(bgColor);
						// aggiungo la tabella al pannello
						panel.add("Center", table);
						// aggiungo l'intestazione della tabella
						panel.add("North", table.getTableHeader());

					}
				} catch (InterruptedException e1) {
					LoggingService.getDefaultLogger().logError(this, e1);
				} catch (ExecutionException e1) {
					LoggingService.getDefaultLogger().logError(this, e1);
				}
				// aggiungo lo scroll pane alla finestra
				scroll = new JScrollPane(panel);
				// Both scroll bars get the gradient UI tinted with the configuration background
				// color.
				scroll.getHorizontalScrollBar().setUI(
						(ScrollBarUI)GradientScrollBarUI.createUI(scroll.getHorizontalScrollBar(), confBgColor));
				scroll.getVerticalScrollBar().setUI(
						(ScrollBarUI)GradientScrollBarUI.createUI(scroll.getVerticalScrollBar(), confBgColor));
				scroll.setBorder(BorderFactory.createEmptyBorder());
				getContentPane().add(scroll, BorderLayout.CENTER);
				// pack resizes the window to the table's preferred size now that the table has
				// arrived.
				pack();
			}
		};
		worker.executeEhanced(this);
	}

	/**
	 * Synchronous variant that builds the same panel on the calling thread and returns it without
	 * adding it anywhere. An IWException is printed and leaves data as it was; if data is null,
	 * the panel comes back empty.
	 */
	public JPanel createSwapParamTable_old() {
		JPanel panel = GraphicUtil.createPanelWithInsets(new Insets(0, 0, 0, 0));
		// prendo i parametri swap
		try {
			data = application.getForexOrderEntryManager().getParametriSwap();
		} catch (IWException e) {
			e.printStackTrace();
		}
		if (data != null) {
			Object[][] celle = new Object[data.length][2];
			for (int i = 0; i < data.length; i++) {
				celle[i][0] = data[i].get("DIVISA");
				celle[i][1] = data[i].get("TASSO_INTERESSE");
			}
			SwapParameterTableModel tableModel = new SwapParameterTableModel(celle);
			// creo la tabella
			table = new JTable(tableModel);

			table.getColumnModel().getColumn(0).setPreferredWidth(70);
			table.getColumnModel().getColumn(1).setPreferredWidth(110);
			table.setEnabled(false);

			table.setForeground(confFgColor);
			table.setBackground(confBgColor);
			// setto gli altri parametri della tabella (colori , font , etc...)
			HeaderTableCellRenderer render = new HeaderGradientTableCellRender(0, deskColor, bg2);

			table.getTableHeader().setDefaultRenderer(render);
			table.getTableHeader().setBackground(deskColor);
			table.getTableHeader().setForeground(fgColor);
			table.getTableHeader().setReorderingAllowed(false);
			table.getTableHeader().setResizingAllowed(false);
			table.getTableHeader().setFont(font);
			table.getTableHeader().setBorder(BorderFactory.createMatteBorder(1, 0, 1, 0, deskColor));
			table.setRowHeight(font.getSize() + 6);
			table.setGridColor(bg1);
			table.setBorder(BorderFactory.createLineBorder(Color.white));
			// imposto il pannello che conterra la tabella
			panel.setLayout(new BorderLayout(0, 0));
			panel.setBackground(bgColor);
			// aggiungo la tabella al pannello
			panel.add("Center", table);
			// aggiungo l'intestazione della tabella
			panel.add("North", table.getTableHeader());
		}

		return panel;

	}


	/**
	 * Fixed two-column model over the rows array. Listeners are not recorded, so the model relies
	 * on the rows not changing after the table is built.
	 */
	public class SwapParameterTableModel implements TableModel {
		protected Object[][] data;

		protected int rowCount;


		public SwapParameterTableModel(Object[][] data) {
			this.data = data;
			// The row count is fixed here. A null array throws NullPointerException.
			this.rowCount = data.length;

		}


		@Override
		public int getRowCount() {
			return rowCount;
		}


		@Override
		public String getColumnName(int columnIndex) {
			// ritorno il nome della colonna
			if (columnIndex == 0) {
				// Any index other than 0 gets the rate label.
				return application.getResourceString("CC_currency");
			} else {
				return application.getResourceString("TASSO_LABEL");
			}
		}


		@Override
		public int getColumnCount() {
			return 2;
		}


		/**
		 * Every column reports String, so JTable falls back to its default Object renderer, which
		 * shows each cell's toString.
		 */
		@Override
		public Class getColumnClass(int columnIndex) {
			return String.class;
		}


		/**
		 * Indices outside the array throw ArrayIndexOutOfBoundsException.
		 */
		@Override
		public Object getValueAt(int rowIndex, int columnIndex) {
			// ritorno il contenuto della cella
			return data[rowIndex][columnIndex];
		}


		/**
		 * Writes are ignored, matching isCellEditable returning false.
		 */
		@Override
		public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
		}


		@Override
		public boolean isCellEditable(int rowIndex, int columnIndex) {
			return false;
		}


		@Override
		public void addTableModelListener(TableModelListener l) {
		}


		@Override
		public void removeTableModelListener(TableModelListener l) {
		}
	}


	@Override
	public void reloadGraphics() {
	}


	@Override
	public String getHelpName() {
		return null;
	}


	@Override
	public void setHighlighterEnabled(boolean enabled, boolean enableMono) {
	}


	@Override
	public void reloadLayout() {
		// The superclass runs first, then the colors are re-read. The configuration foreground
		// color and the font keep their constructor values.
		super.reloadLayout();

		deskColor = application.getDesk2BackgroundColor();
		bgColor = application.getBackgroundColor();
		bg2 = application.getBackground2Color();
		bg1 = application.getBackground1Color();
		confBgColor = application.getConfBackgroundColor();
		fgColor = application.getForegroundColor();

		tassiPanel.setBackground(bgColor);
		tassiLbl.setForeground(fgColor);

		// la tabella esiste solo dopo il caricamento dei dati
		if (table != null) {
			// A new renderer is needed because the current one holds the old colors.
			HeaderTableCellRenderer render = new HeaderGradientTableCellRender(0, deskColor, bg2);
			table.getTableHeader().setDefaultRenderer(render);
			table.getTableHeader().setBackground(deskColor);
			table.getTableHeader().setForeground(fgColor);
			table.getTableHeader().setBorder(BorderFactory.createMatteBorder(1, 0, 1, 0, deskColor));
			table.setGridColor(bg1);
			table.setBackground(confBgColor);
		}

		// Forces the layout to be recomputed with the new styling.
		invalidate();
		validate();

	}


	/**
	 * One null element, matching the single constructor parameter.
	 */
	public static Object[] getDefaultParameters() {
		return new Object[] { null };
	}


	public static Class[] getConstructorParamClasses() {
		return new Class[] { Application.class };
	}


	/**
	 * The window is rebuilt from the application alone; the saved window info is not read.
	 */
	public static Object[] getSavedParameters(WindowInfo windowInfo, Application appl) {
		return new Object[] { appl };
	}


	@Override
	public void onClose() {
	}
}
