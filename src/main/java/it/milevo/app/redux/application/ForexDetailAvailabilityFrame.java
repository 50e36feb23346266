/*
 * Shows a small window with the forex availability figures of one account chosen in a combo box:
 * available amount, potential loss, margin and realised P/L. The constructor builds a top bar with
 * the combo, a refresh button and a print button, then a borderless two-column table. It then
 * calls refreshTable, which fetches the chosen account's dictionary through the user manager in a
 * worker and fills the shared DefaultTableModel when the worker finishes. The combo, the refresh
 * button and the popup item all go through refresh, which retitles the window and reloads the
 * table; reloadLayout rebuilds the top bar after a theme change and then refreshes.
 */
package it.milevo.app.redux.application;

import it.milevo.app.redux.application.action.ActionTemplate;
import it.milevo.app.redux.application.action.PrintAction;
import it.milevo.app.redux.awt.GraphicUtil;
import it.milevo.app.redux.awt.RoundComboBox;
import it.milevo.app.redux.awt.ui.GradientScrollBarUI;
import it.milevo.app.redux.util.DetailAvailabilityI;
import it.milevo.app.redux.util.PopupListener;
import it.milevo.app.redux.util.StringPrinterI;
import it.milevo.app.redux.util.TablePrinterI;
import it.milevo.util.logging.LoggingService;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.concurrent.ExecutionException;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.border.LineBorder;
import javax.swing.event.TableModelListener;
import javax.swing.plaf.ScrollBarUI;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableModel;

public class ForexDetailAvailabilityFrame extends JFrame implements DetailAvailabilityI
{
	protected Application application;
	protected JScrollPane scrollPane;
	protected JTable table;
	protected DefaultTableModel model;
	protected RoundComboBox accountsCombo;
	protected JButton printButton;
	/**
	 * Account ids from the user manager. When this is null or empty, the combo shows a single
	 * "none" item and no lookup is made. Otherwise its order matches the combo's items, which
	 * refreshTable relies on when it maps the selected index back to an id.
	 */
	protected String[] forexAccounts;

	protected JPopupMenu popup;
	protected PopupListener popupListener;

	protected Color bgColor, bgColor1, bgColor2, bgConfColor, fgColor, fgConfColor, compFgColor;
	protected Font df;
	protected JPanel utilPane;

	protected JPanel panel1;

	public ForexDetailAvailabilityFrame(Application appl)
	{
		this.application = appl;
		forexAccounts = application.getUserManager().getForexAccounts();
		bgColor = application.getBackgroundColor();
		bgColor1 = application.getBackground1Color();
		bgColor2 = application.getBackground2Color();
		fgColor = application.getForegroundColor();
		fgConfColor = application.getConfForegroundColor();
		compFgColor = application.getComponentsForegroundColor();
		df = application.getDefaultFont();
		getContentPane().setLayout(new BorderLayout(0, 0));
		// The top bar must be built before the title is set below, because the title reads
		// accountsCombo, which createUtilPanel creates.
		utilPane = createUtilPanel();
		getContentPane().add("North", utilPane);
		createScrollPanel();

		setPreferredSize(new Dimension(400, 174));
		setIconImage(application.getImage("forex_smallicon").getImage());

		setTitle(application.getResourceString("RIEP_AVAILABILITY_LABEL") + " Forex" + " - " + accountsCombo.getSelectedItem());
		//Popup windows
		popup = new JPopupMenu();
		popupListener = new PopupListener(popup);
		createPopupMenu();
		addMouseListener(popupListener);
		table.addMouseListener(popupListener);

		//print button
		printButton.addActionListener(new PrintAction(application, this, application
			.getResourceString("printLabel"), new TablePrinter(), application.getResourceString("RIEP_AVAILABILITY_LABEL"),
			new FirstStringPrinter(), null, false, null, 400));

		addWindowListener(new WindowAdapter()
		{
			@Override
			public void windowClosing(WindowEvent e)
			{
				// Lets the windows manager close the child windows registered under this frame.
				application.getWindowsManager().closeChildren(ForexDetailAvailabilityFrame.this);
			}
		});
		// The first load starts only once all components exist; the table stays empty until the
		// worker finishes.
		refreshTable();
	}

	/**
	 * Builds the top bar and, as a side effect, replaces accountsCombo, printButton and panel1, so
	 * a caller that swaps the bar must re-attach anything hooked to the old printButton, as
	 * reloadLayout does.
	 */
	protected JPanel createUtilPanel()
	{
		//combo of accounts
		accountsCombo = new RoundComboBox(forexAccounts != null && forexAccounts.length != 0 ? forexAccounts : new String[]
			{
				"none"
			}, bgColor);
		// One point smaller than the combo's own font, e.g. 12 becomes 11.
		Font f = new Font(accountsCombo.getFont().getName(), accountsCombo.getFont().getStyle(), accountsCombo.getFont().getSize() - 1);
		accountsCombo.setFont(f);
		accountsCombo.setForeground(compFgColor);
		accountsCombo.setMaximumSize(new Dimension(80, 17));
		accountsCombo.setPreferredSize(new Dimension(80, 17));
		// Every selection change reloads the figures for the newly chosen account.
		accountsCombo.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				refresh();
			}
		});

		JLabel label = new JLabel(application.getResourceString("AVAILABILITY_LABEL"));
		label.setForeground(fgColor);
		Font fb = new Font(df.getName(), Font.BOLD, df.getSize());
		label.setFont(fb);

		JButton refreshFund = new JButton(application.getImage("refreshFund"));
		refreshFund.setMargin(new Insets(0, 0, 0, 0));
		refreshFund.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
		refreshFund.setOpaque(false);
		refreshFund.addActionListener(new RefreshAction(application.getResourceString("REFRESH_LABEL"), application));

		// The print action is attached by the callers, the constructor and reloadLayout, because
		// this method only builds the button.
		printButton = new JButton(new ImageIcon(application.getResource("stampaSmall")));
		printButton.setMargin(new Insets(0, 0, 0, 0));
		printButton.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
		printButton.setOpaque(false);

		JLabel empty = new JLabel(" ");
		empty.setBackground(bgColor);
		panel1 = GraphicUtil.createPanelWithInsets(new Insets(10, 0, 0, 0));
		panel1.setBackground(bgColor);
		GridBagLayout gbl = new GridBagLayout();
		GridBagConstraints gbc = new GridBagConstraints();
		panel1.setLayout(gbl);

		JLabel dummyLabel = new JLabel();
		dummyLabel.setSize(new Dimension(4, 1));

		// The blank label in column 0 takes all spare width through weightx 1, which pushes the
		// label, combo and buttons to the right edge.
		gbc.insets = new Insets(0, 10, 0, 10);
		gbc.fill = GridBagConstraints.NONE;
		gbc.weightx = 1.0;
		gbc.anchor = GridBagConstraints.WEST;
		GraphicUtil.gblAdd(panel1, empty, gbc, 0, 0, 1, 1);

		gbc.weightx = 0.0;
		gbc.insets = new Insets(0, 3, 0, 3);
		GraphicUtil.gblAdd(panel1, label, gbc, 1, 0, 1, 1);
		GraphicUtil.gblAdd(panel1, accountsCombo, gbc, 2, 0, 1, 1);
		GraphicUtil.gblAdd(panel1, refreshFund, gbc, 3, 0, 1, 1);
		GraphicUtil.gblAdd(panel1, printButton, gbc, 4, 0, 1, 1);
		GraphicUtil.gblAdd(panel1, dummyLabel, gbc, 5, 0, 1, 1);
		return panel1;

	}

	/**
	 * The popup mirrors the top bar: one refresh entry and one print entry built with the same
	 * printers and arguments as the print button.
	 */
	protected void createPopupMenu()
	{
		JMenuItem menuItem = new JMenuItem(new RefreshAction(application.getResourceString("REFRESH_LABEL"), application));
		menuItem.setBackground(bgConfColor);
		menuItem.setForeground(fgConfColor);
		menuItem.setFont(application.getDefaultFont());
		popup.add(menuItem);
		String[] columnNames =
		{
			"", ""
		};
		menuItem = new JMenuItem(new PrintAction(application, this, application.getResourceString("printLabel"),
			new TablePrinter(), application.getResourceString("RIEP_AVAILABILITY_LABEL"), new FirstStringPrinter(), null, false,
			null, 400));
		menuItem.setBackground(bgConfColor);
		menuItem.setForeground(fgConfColor);
		menuItem.setFont(application.getDefaultFont());
		popup.add(menuItem);

	}

	/**
	 * Returns at once; the model is rewritten only when the worker completes, so callers such as
	 * refresh still see the old rows right after the call.
	 */
	private void refreshTable()
	{
		InternalWindowSwingWorker<java.util.Dictionary, Object> worker = new InternalWindowSwingWorker<java.util.Dictionary, Object>()
		{
			@SuppressWarnings("rawtypes")
			@Override
			protected java.util.Dictionary doInBackground() throws Exception
			{
				java.util.Dictionary forexAvailabilityAccount = null;
				// With no forex accounts no lookup is made, and null reaches doAfter, where every
				// value shows as " --  ".
				if (forexAccounts != null && forexAccounts.length != 0)
				{
					int index = accountsCombo.getSelectedIndex();
					// The index maps to an id because the combo was filled from forexAccounts in
					// the same order whenever the array is non-empty.
					String accountId = (String) forexAccounts[index];
					forexAvailabilityAccount = application.getUserManager().getForexAvailability(accountId);
				}

				return forexAvailabilityAccount;
			}

			@Override
			protected void doAfter()
			{
				try
				{
					// If doInBackground threw, get() wraps the error in ExecutionException; it is
					// only logged, and the previous rows stay in place.
					java.util.Dictionary forexAvailabilityAccount = get();
					
					// Four fixed rows of label and value, in this order: available amount,
					// potential loss, margin and realised P/L.
					Object[][] description = new Object[4][2];
					
					// A missing dictionary or key gives " --  " instead of a number formatted by
					// the application's decimal format. Value cells get two trailing spaces and
					// labels two leading spaces, so a null amount shows as " --    ".
					Number ammount = forexAvailabilityAccount == null ? null : (Number) forexAvailabilityAccount.get("AVAILABLE_AMOUNT");
					String ammountStr = ammount == null ? " --  " :
						application.getDecimal2digitFormat().format(ammount.doubleValue());
					String titol_ammount = application.getResourceString("AVAILABLE_LABEL");
					description[0][0] = "  " + titol_ammount;
					description[0][1] = ammountStr + "  ";		

					Number pl = forexAvailabilityAccount == null ? null : (Number) forexAvailabilityAccount.get("POTENTIAL_LOSS");
					String plStr = pl == null ? " --  " :
						application.getDecimal2digitFormat().format(pl.doubleValue());
					String titol_pl = application.getResourceString("DC_pl") + ":";
					description[1][0] = "  " + titol_pl;
					description[1][1] = plStr + "  ";		

					Number margine = forexAvailabilityAccount == null ? null : (Number) forexAvailabilityAccount.get("MARGINE");
					String margineStr = margine == null ? " --  " :
						application.getDecimal2digitFormat().format(margine.doubleValue());
					String titol_margine = application.getResourceString("MARGINE_LABEL");
					description[2][0] = "  " + titol_margine;
					description[2][1] = margineStr + "  ";		

					Number pl_r = forexAvailabilityAccount == null ? null : (Number) forexAvailabilityAccount.get("PL_REALISED");
					String pl_rStr = pl_r == null ? " --  " :
						application.getDecimal2digitFormat().format(pl_r.doubleValue());
					String titol_pl_r = application.getResourceString("PL_REALISED_LABEL");
					description[3][0] = "  " + titol_pl_r;
					description[3][1] = pl_rStr + "  ";		
					
					String[] columnNames =
					{
						"", ""
					};
					model.setDataVector(description, columnNames);
					table.setModel(model);
					table.revalidate();

				} catch (InterruptedException e1)
				{
					LoggingService.getDefaultLogger().logError(this, e1);
				} catch (ExecutionException e1)
				{
					LoggingService.getDefaultLogger().logError(this, e1);
				}
			}
		};
		worker.executeEhanced();
	}

	/**
	 * Puts the table, with a read-only model and the custom renderer, inside a scroll pane with
	 * layered line borders in the frame's centre.
	 */
	private void createScrollPanel()
	{
		table = new JTable();
		table.setForeground(fgConfColor);
		table.setBackground(Color.WHITE);
		table.setShowVerticalLines(false);
		table.setIntercellSpacing(new Dimension(0, 0));
		table.setGridColor(bgColor);
		
		// Cells are never editable; the model starts empty and is filled by refreshTable.
		model = new DefaultTableModel()
		{
			@Override
			public boolean isCellEditable(int row, int column)
			{
				return false;
			}
		};

		MyTableCellRenderer renderer = new MyTableCellRenderer();
		table.setDefaultRenderer(Object.class, renderer);
		// Row height follows the application font, e.g. size 11 gives 20-pixel rows.
		table.setRowHeight(application.getFont().getSize() + 9);

		scrollPane = new JScrollPane(table);
		scrollPane.getViewport().setBackground(bgColor1);
		scrollPane.getVerticalScrollBar().setUI(
			(ScrollBarUI) GradientScrollBarUI.createUI(scrollPane.getVerticalScrollBar(), bgColor));
		scrollPane.setBorder(BorderFactory.createCompoundBorder(new LineBorder(bgColor, 7),
			BorderFactory.createCompoundBorder(
				BorderFactory.createCompoundBorder(new LineBorder(GraphicUtil.getLightColor(bgColor2, 10), 1), new LineBorder(
					bgColor2, 1)), new LineBorder(bgColor1, 7))));
		JTableHeader th = table.getTableHeader();
		th.setReorderingAllowed(false);
		th.setResizingAllowed(false);
		// A zero preferred size hides the header row while the header object remains.
		th.setPreferredSize(new Dimension(0, 0));
		getContentPane().add("Center", scrollPane);
		table.addMouseListener(popupListener);
	}

	/**
	 * Draws every cell as a fresh JLabel, and the label set up by the superclass call is
	 * discarded, so selection and focus colours are not shown. For String values, column 0 is bold
	 * 11-point Arial in fgConfColor and other columns are right-aligned; other values get a plain
	 * label.
	 */
	class MyTableCellRenderer extends DefaultTableCellRenderer
	{
		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
			int row, int column)
		{
			super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
			JLabel label = new JLabel(value.toString());
			if (value instanceof String)
			{
				if (column == 0)
				{
					label.setFont(new Font("Arial", Font.BOLD, 11));
					label.setForeground(fgConfColor);
				} else
					label.setHorizontalAlignment(SwingConstants.RIGHT);

				// separator line above every row but the first
				if (row != 0)
					label.setBorder(BorderFactory.createMatteBorder(2, 0, 0, 0, bgColor1));
			}

			return label;
		}
	}

	/**
	 * Keeps the current window size across the relayout by restoring d after validate. The scroll
	 * pane is taken out and put back in the centre while refreshTable fills the model in the
	 * background.
	 */
	protected void refresh()
	{
		Dimension d = getSize();
		setTitle(application.getResourceString("RIEP_AVAILABILITY_LABEL") + " Forex" + " - " + accountsCombo.getSelectedItem());
		JComponent oldComp = scrollPane;
		refreshTable();
		if (oldComp != null)
			getContentPane().remove(oldComp);
		getContentPane().add("Center", scrollPane);
		validate();
		setSize(d);
	}

	/**
	 * Lets the refresh button and the popup item share refresh() through the application's action
	 * base class.
	 */
	class RefreshAction extends ActionTemplate
	{
		public RefreshAction(String name, Application appl)
		{
			super(name, appl);
		}

		public void actionPerformed(ActionEvent e)
		{
			refresh();

		}
	}

	/**
	 * Read-only view over a fixed array. The row count is taken once from the array length, and
	 * there are two String columns with null names. Writes and listener registration are ignored,
	 * so views are never told of changes.
	 */
	public class ForexAvTableModel implements TableModel
	{

		protected Object[][] data;
		protected int rowCount;

		public ForexAvTableModel(Object[][] d)
		{
			this.data = d;
			this.rowCount = d.length;
		}

		@Override
		public int getRowCount()
		{
			return rowCount;
		}

		@Override
		public int getColumnCount()
		{
			return 2;
		}

		@Override
		public Class getColumnClass(int columnIndex)
		{
			return String.class;
		}

		@Override
		public Object getValueAt(int rowIndex, int columnIndex)
		{
			return data[rowIndex][columnIndex];
		}

		@Override
		public void setValueAt(Object aValue, int rowIndex, int columnIndex)
		{

		}

		@Override
		public boolean isCellEditable(int rowIndex, int columnIndex)
		{
			return false;
		}

		@Override
		public void addTableModelListener(TableModelListener l)
		{

		}

		@Override
		public void removeTableModelListener(TableModelListener l)
		{

		}

		@Override
		public String getColumnName(int columnIndex)
		{
			return null;
		}

	}

	/**
	 * Supplies the print heading: the availability label followed by the currently selected
	 * account.
	 */
	class FirstStringPrinter implements StringPrinterI
	{
		public String getValue()
		{
			return application.getResourceString("AVAILABILITY_LABEL") + " "
				+ accountsCombo.getSelectedItem();
		}
	}

	class TablePrinter implements TablePrinterI
	{
		public JTable getValue()
		{
			return table;
		}

		/**
		 * No frozen table part is printed.
		 */
		public JTable getFreezeValue()
		{

			return null;
		}
	}

	/**
	 * Re-reads the theme colours and rebuilds the top bar with them. The new bar has a new combo
	 * and a new print button, so the print listener is attached again here, and the combo starts
	 * at its first account. The scroll pane is removed here and put back by refresh, which also
	 * reloads the figures.
	 */
	public void reloadLayout()
	{
		this.bgColor = application.getBackgroundColor();
		this.bgColor1 = application.getBackground1Color();
		this.bgColor2 = application.getBackground2Color();
		this.fgColor = application.getForegroundColor();
		this.fgConfColor = application.getConfForegroundColor();
		this.bgConfColor = application.getConfBackgroundColor();
		this.getContentPane().remove(utilPane);
		utilPane = createUtilPanel();
		printButton.addActionListener(new PrintAction(application, this, application
			.getResourceString("printLabel"), new TablePrinter(), application.getResourceString("RIEP_AVAILABILITY_LABEL"),
			new FirstStringPrinter(), null, false, null, 400));
		this.getContentPane().add("North", utilPane);
		this.getContentPane().remove(this.scrollPane);
		panel1.setBackground(bgColor);
		accountsCombo.setOutlineBackground(bgColor);
		accountsCombo.setForeground(fgConfColor);
		invalidate();
		validate();
		refresh();
	}
}
