/*
 * Shows a two-column, paged table of ISIN codes, each with a flag saying whether a KID document
 * can be opened, under an information box and a search field that filters by ISIN. The constructor
 * picks the color palette, builds the message and search panels at the top, then either loads the
 * first page at once (dialog mode) or shows a placeholder row and calls refresh. refresh queries
 * the data manager through loadData on a worker, then swaps in a new model, table and scroll pane
 * and rebuilds the pagination bar. The page labels and arrows change selectedPage and
 * selectedInterval and call refresh again. Clicking a flagged cell builds a document URL from
 * system properties and opens it.
 */
package it.milevo.app.redux.application.panel;

import it.milevo.app.redux.application.Application;
import it.milevo.app.redux.application.InternalWindowSwingWorker;
import it.milevo.app.redux.application.bean.TableGraphics;
import it.milevo.app.redux.awt.GraphicUtil;
import it.milevo.app.redux.awt.RoundTextField;
import it.milevo.app.redux.awt.ui.GradientScrollBarUI;
import it.milevo.app.redux.awt.ui.RoundButtonUI;
import it.milevo.app.redux.table.HeaderGradientTableCellRender;
import it.milevo.app.redux.table.OddEvenTable;
import it.milevo.util.JNLPUtil;
import it.milevo.util.bro.BrowserLauncher;
import it.milevo.util.logging.LoggingService;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.net.MalformedURLException;
import java.util.Dictionary;
import java.util.concurrent.ExecutionException;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextPane;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.LineBorder;
import javax.swing.event.TableModelListener;
import javax.swing.plaf.ScrollBarUI;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableModel;
import javax.swing.text.Document;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyleContext;

@SuppressWarnings("serial")
public class PriipsPanel extends JPanel {

	/**
	 * Source of colors, fonts, resource strings, images and the data manager that answers the page
	 * queries.
	 */
	protected Application application;

	/**
	 * Replaced on every createPriipsTable call; remove(tableScrollPane) relies on this field
	 * holding the pane currently shown.
	 */
	protected PripsTable table;
	protected JScrollPane tableScrollPane;

	protected JPanel filterPanel;
	protected JPanel messagePanel;
	protected JPanel mainPanel;
	protected JTextPane textPane;
	protected JPanel paginationPanel;
	/**
	 * Zero-based page index passed to getPriips; selectedInterval is the index of the block of
	 * INTERVALLO_PAG page labels that is shown.
	 */
	protected int selectedPage = 0;
	/**
	 * Read once in the constructor and used as the total page count by createPaginationPanel;
	 * refresh does not update it.
	 */
	protected int numPages = 1;
	protected JLabel pagineLab;
	protected int selectedInterval = 0;
	/**
	 * Page labels per block; for example interval 2 covers page indexes 10 to 14, shown as labels
	 * 11 to 15.
	 */
	private static final int INTERVALLO_PAG = 5;

	private static final String DOWN_COMMAND = "DOWN";
	private static final String UP_COMMAND = "UP";

	// Components for filter
	protected JLabel lblIsin;
	protected JLabel lblInfoText;
	protected RoundTextField isinField;
	protected JButton btnSearch;

	/**
	 * Shared by Enter in the ISIN field and the search button: it resets to the first page and
	 * block, then calls refresh from a new thread.
	 */
	private ActionListener searchActionListner;
	/**
	 * Replaced on every load and read by the mouse handlers and createPaginationPanel through the
	 * table.
	 */
	private PripsTableModel tableModel;

	private Color deskColor;
	private Color bgColor;
	private Color bg1;
	private Color fgColor;
	private Color bgConfColor;
	protected Color confFgColor;
	protected Color compFgColor;
	protected Font sf;
	private Font font;
	protected Color tableOddColor;
	protected Color tableOddFgColor;
	protected Color tableEvenColor;
	protected Color tableFGColor;
	protected Font contentFont;
	protected Color headerBGColor;
	protected Color headerMiddleBGColor;
	protected Color headerFGColor;
	protected Font headerFont;
	protected MouseAdapter tableMouseAdapter;
	protected MouseMotionAdapter tableMouseMotionAdapter;
	/**
	 * Text of both cells in the single row shown when a query returns nothing; the renderer
	 * compares column 0 with it to skip the icon logic.
	 */
	private static final String EMPTY_VALUE = " - ";
	/**
	 * Column 1 value marking rows with a KID document; it drives the icon, the hand cursor and the
	 * click that opens the document.
	 */
	private static final String KID_FLAG = "S";

	protected JPopupMenu popup;

	/**
	 * flagDialog selects the initial palette rather than the regular one. When it is true, the
	 * first page is queried synchronously on the calling thread and pagination is built here.
	 * Otherwise a placeholder table is shown and pagination appears once the refresh worker has
	 * finished. Each TableGraphics value that is null falls back to the default font, bgColor or
	 * fgColor.
	 */
	public PriipsPanel(Application appl, boolean flagDialog, TableGraphics tableGraphics) {
		super();
		application = appl;

		if (flagDialog) {
			deskColor = application.getInitDeskColor();
			bgColor = application.getInitBgColor();
			bg1 = application.getInitBg1Color();
			fgColor = application.getInitFgColor();
			bgConfColor = application.getConfBackgroundColor();
			confFgColor = application.getConfForegroundColor();
		} else {
			deskColor = application.getDeskBackgroundColor();
			bgColor = application.getBackgroundColor();
			bg1 = application.getBackground1Color();
			fgColor = application.getForegroundColor();
			bgConfColor = application.getConfBackgroundColor();
			confFgColor = application.getConfForegroundColor();
		}

		font = application.getDefaultFont();
		// One point smaller than the default font; used for the ISIN field.
		sf = new Font(font.getName(), font.getStyle(), font.getSize() - 1);

		headerFont = tableGraphics.getHFont();
		if (headerFont == null)
			headerFont = font;

		contentFont = tableGraphics.getCFont();
		if (contentFont == null)
			contentFont = font;

		headerBGColor = tableGraphics.getHBG();
		if (headerBGColor == null)
			headerBGColor = bgColor;

		headerFGColor = tableGraphics.getHFG();
		if (headerFGColor == null)
			headerFGColor = fgColor;

		tableOddColor = tableGraphics.getOddBG();
		if (tableOddColor == null)
			tableOddColor = bgColor;

		tableOddFgColor = tableGraphics.getOddFG();
		if (tableOddFgColor == null)
			tableOddFgColor = fgColor;


		tableEvenColor = tableGraphics.getCBG();
		if (tableEvenColor == null)
			tableEvenColor = bgColor;

		tableFGColor = tableGraphics.getCFG();
		if (tableFGColor == null)
			tableFGColor = fgColor;

		// Taken without a fallback, unlike the other table settings.
		headerMiddleBGColor = tableGraphics.getMiddleHBG();

		numPages = application.getStockAnagManager().getCountCiBiPriips("NUM_PRIIPS");
		
		popup = new JPopupMenu();

		searchActionListner = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				selectedPage = 0;
				selectedInterval = 0;
				Runnable runnable = new Runnable() {
					public void run() {
						refresh();
					}
				};
				(new Thread(runnable)).start();
			}
		};

		// Must run after searchActionListner is assigned, because it attaches that listener, and
		// before createSearchPanel, which lays out these components.
		createFilterComponenet();

		mainPanel = GraphicUtil.createPanelWithInsets(new Insets(5, 5, 5, 5));
		mainPanel.setBackground(deskColor);
		mainPanel.setLayout(new BorderLayout(5, 5));

		messagePanel = createMessagePanel();
		mainPanel.add("North", messagePanel);

		filterPanel = createSearchPanel();
		mainPanel.add("Center", filterPanel);

		setLayout(new BorderLayout(0, 0));
		add("North", mainPanel);

		if (flagDialog) {
			Object[][] celle = loadData(null);
			tableModel = new PripsTableModel(celle);
			add("Center", createPriipsTable());
			createPaginationPanel();
		} else {
			Object[][] celle = new Object[1][2];
			celle[0][0] = EMPTY_VALUE;
			celle[0][1] = EMPTY_VALUE;
			tableModel = new PripsTableModel(celle);
			add("Center", createPriipsTable());
			// Asynchronous, so the placeholder row stays visible until the worker delivers the
			// first page.
			refresh();
		}

	}

	// ////////////////////////////////////////////////////////////////////////
	// FILTER COMPONENTS
	// ////////////////////////////////////////////////////////////////////////
	private void createFilterComponenet() {

		lblIsin = new JLabel(application.getResourceString("DC_isincode"));
		lblIsin.setForeground(fgColor);
		lblIsin.setFont(font);
		isinField = new RoundTextField(9, deskColor);
		isinField.setFont(sf);
		isinField.setForeground(compFgColor);
		
		isinField.addActionListener(searchActionListner);
		// Height fixed at 17 pixels (10 * 1.7 truncated); the search button below is 18 pixels
		// high (9 * 2).
		isinField.setPreferredSize(new Dimension(isinField.getPreferredSize().width, (int) (10 * 1.7)));

		btnSearch = GraphicUtil.createGradientTextButton(font, application.getResourceString("SERCH_LABEL"), deskColor);
		// Width grows with the application font size: 73 plus that size, for example 85 for size
		// 12.
		btnSearch.setPreferredSize(new Dimension(73 + application.getFontSize().intValue(), (int) (9 * 2)));
		btnSearch.addActionListener(searchActionListner);

	}

	/**
	 * Built once and reused; createPriipsTable calls this only while tableMouseAdapter is null, so
	 * every rebuilt table gets the same listener instances.
	 */
	protected void createMouseListeners() {
		tableMouseAdapter = new MouseAdapter() {

			public void mouseReleased(MouseEvent e) {
				if (SwingUtilities.isLeftMouseButton(e)) {

					Point p = e.getPoint();
					int col = table.columnAtPoint(p);
					int row = table.rowAtPoint(p);

					// rowAtPoint gives -1 for a click below the last row, which the row >= 0 check
					// skips.
					if (tableModel != null && row >= 0) {

						table.changeSelection(row, col, false, false);

						// Only column 1 opens a document, passing the column 0 ISIN. The
						// placeholder row holds " - " rather than "S", so it opens nothing.
						if (col == 1) {
							String isin = (String) table.getValueAt(row, 0);		
							String pdf = (String) table.getValueAt(row, 1);
							if (pdf.equals(KID_FLAG))
								openPdf(isin);
						}

					}
				}
			}

			public void mouseExited(MouseEvent e) {
				// Restores the cursor when the pointer leaves the table, since mouseMoved only
				// runs inside it.
				setCursor(Cursor.getDefaultCursor());
			}

		};

		tableMouseMotionAdapter = new MouseMotionAdapter() {

			public void mouseMoved(MouseEvent e) {

				Point p = e.getPoint();

				int col = table.columnAtPoint(p);
				int row = table.rowAtPoint(p);

				String pdf = (String) table.getValueAt(row, 1);

				// Hand cursor only over a column 1 cell holding the KID flag.
				if (row >= 0 && col == 1 && pdf.equals(KID_FLAG)) {
					setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
				} else {
					setCursor(Cursor.getDefaultCursor());
				}
			}

		};
	}

	/**
	 * Builds the URL from the redux.host and redux.home system properties, a page name and an ISIN
	 * query parameter. It first tries JNLPUtil.showURL and uses BrowserLauncher only when that
	 * returns false. Any failure shows an error dialog and is logged.
	 */
	private void openPdf(String isin) {
		
		String reduxHost = System.getProperty("redux.host");
		String home = (String) System.getProperties().get("redux.home");
		
		// pagina jsp se l'host contiene QTR_WLSSVR, altrimenti jhtml
		String jhtml = (reduxHost.indexOf("QTR_WLSSVR")>0) ? "kid.jsp" : "kid.jhtml";
		
		// No separators are added, so host and home must carry their own slashes.
		String pdfUrl = reduxHost + home + jhtml + "?ISIN=" + isin;

		try {
			if (!JNLPUtil.showURL(pdfUrl)) {
				try {
					BrowserLauncher.openURL(pdfUrl);
				} catch (Exception ioe) {
					application.showMessageDialog("Impossibile avviare il browser: \n" + pdfUrl, "Errore!");
					LoggingService.getDefaultLogger().logError(this, ioe);
				}
			}
		} catch (MalformedURLException me) {
			application.showMessageDialog("Impossibile avviare il browser: \n" + pdfUrl, "Errore!");
			LoggingService.getDefaultLogger().logError(this, me);
		}
	}
	
	/**
	 * Centered information text from the resource bundle, with a clickable label below it. The
	 * label opens the kid_der_url graphic string using the same JNLP-then-browser fallback as
	 * openPdf.
	 */
	protected JPanel createMessagePanel() {

		textPane = new JTextPane();
		textPane.setBackground(bg1);
		textPane.setForeground(fgColor);
		textPane.setEditable(false);

		Document doc = textPane.getDocument();
		// A style derived from the default is registered as "regular" so that center alignment
		// applies; it is fetched again by that name for the insertion.
		Style s = StyleContext.getDefaultStyleContext().getStyle(StyleContext.DEFAULT_STYLE);
		Style regular = textPane.addStyle("regular", s);
		StyleConstants.setAlignment(regular, StyleConstants.ALIGN_CENTER);
		
		try {
			doc.insertString(doc.getLength(), application
					.getResourceString("PRIIPS_INFO_TEXT"), textPane
					.getStyle("regular"));
		} catch (Exception e) {
			// If insertion fails the trace is printed and the panel is still built, with empty
			// text.
			e.printStackTrace();
		}
		
		// Read once when the panel is built; final so the anonymous listener can capture it.
		final String pdfUrl = application.getGraphicString("kid_der_url");
		
		lblInfoText = new JLabel();
		lblInfoText.setBackground(bg1);
		lblInfoText.setForeground(fgColor);
		lblInfoText.setFont(font);
		lblInfoText.setText(application.getResourceString("PRIIPS_INFO_LINK"));
		lblInfoText.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {				
				try {
					if (!JNLPUtil.showURL(pdfUrl)) {
						try {
							BrowserLauncher.openURL(pdfUrl);
						} catch (Exception ioe) {
							application.showMessageDialog("Impossibile avviare il browser: \n" + pdfUrl, "Errore!");
							LoggingService.getDefaultLogger().logError(this, ioe);
						}
					}
				} catch (MalformedURLException me) {
					application.showMessageDialog("Impossibile avviare il browser: \n" + pdfUrl, "Errore!");
					LoggingService.getDefaultLogger().logError(this, me);
				}
			}
		});

		JPanel p = GraphicUtil.createPanelWithInsets(new Insets(3, 3, 3, 3));
		p.setBackground(bg1);
		// Two one-pixel line borders: a grey outer one and a white inner one.
		p.setBorder(BorderFactory.createCompoundBorder(new LineBorder(Color.decode("0x909090"), 1),
				new LineBorder(Color.white, 1)));

		p.setLayout(new BorderLayout(0, 0));
		p.add("Center", textPane);
		p.add("South", lblInfoText);

		return p;
	}
	
	/**
	 * Places the ISIN label above the field and the search button beside the field. The button's
	 * weightx of 1 gives it the spare width, keeping the group to the left.
	 */
	protected JPanel createSearchPanel() {
		JPanel panel = new JPanel();
		GridBagLayout gbl = new GridBagLayout();
		GridBagConstraints gbc = new GridBagConstraints();

		panel.setLayout(gbl);

		gbc.fill = GridBagConstraints.NONE;
		gbc.weightx = 0;
		gbc.anchor = GridBagConstraints.WEST;
		gbc.insets = new Insets(0, 5, 1, 5);

		GraphicUtil.gblAdd(panel, lblIsin, gbc, 1, 0, 1, 1);
		GraphicUtil.gblAdd(panel, isinField, gbc, 1, 1, 1, 1);

		gbc.insets = new Insets(0, 3, 1, 5);
		gbc.weightx = 1;
		GraphicUtil.gblAdd(panel, btnSearch, gbc, 3, 1, 2, 1);

		panel.setBackground(deskColor);

		return panel;

	}

	/**
	 * Builds a new table on the current tableModel, styles it and attaches the shared mouse
	 * listeners. The new scroll pane is stored in tableScrollPane and returned; callers must
	 * remove the previous pane and add this one.
	 */
	public JScrollPane createPriipsTable() {

		table = new PripsTable(tableModel);

		table.setBackground(tableEvenColor);
		table.setOddBgRowColor(tableOddColor);
		table.setForeground(tableFGColor);
		table.setOddFgRowColor(tableOddFgColor);
		table.setFont(contentFont);
		
		// The header gradient starts from bgColor, not headerBGColor, and ends at
		// headerMiddleBGColor.
		table.getTableHeader().setDefaultRenderer(new HeaderGradientTableCellRender(SwingConstants.CENTER, bgColor, headerMiddleBGColor));
		table.setGridColor(headerBGColor);
		table.getTableHeader().setBackground(headerBGColor);
		table.getTableHeader().setForeground(headerFGColor);
		table.getTableHeader().setFont(headerFont);

		table.getColumnModel().getColumn(0).setPreferredWidth(120);
		table.getColumnModel().getColumn(1).setPreferredWidth(120);
		// Column 1 is capped at 120 pixels; the resize mode adjusts only the last column when the
		// table is resized.
		table.getColumnModel().getColumn(1).setMaxWidth(120);
		
		table.setAutoResizeMode(JTable.AUTO_RESIZE_LAST_COLUMN);
		table.setCellSelectionEnabled(true);
		table.getTableHeader().setEnabled(false);
		// Row height follows the default font, not contentFont: 8 pixels more than its size, for
		// example 20 for size 12.
		table.setRowHeight(font.getSize() + 8);

		MyTableCellRenderer renderer = new MyTableCellRenderer();			
		table.setDefaultRenderer(Object.class, renderer);
		
		if (tableMouseAdapter == null)
			createMouseListeners();
		
		table.addMouseListener(tableMouseAdapter);
		table.addMouseMotionListener(tableMouseMotionAdapter);
       
		tableScrollPane = new JScrollPane(table);

		tableScrollPane.getVerticalScrollBar().setUI((ScrollBarUI) GradientScrollBarUI.createUI(tableScrollPane.getVerticalScrollBar(), bgConfColor));
		tableScrollPane.getHorizontalScrollBar().setUI((ScrollBarUI) GradientScrollBarUI.createUI(tableScrollPane.getHorizontalScrollBar(), bgConfColor));

		tableScrollPane.setBorder(BorderFactory.createEmptyBorder());
		tableScrollPane.setBackground(bgConfColor);
		tableScrollPane.getViewport().setBackground(bgColor);

		return tableScrollPane;
	}

	/**
	 * Read-only model with a fixed two columns and rows. Listener registration is ignored and
	 * setValueAt does nothing, so new data always needs a new model and table.
	 */
	public class PripsTableModel implements TableModel {
		protected Object[][] data;
		protected int rowCount;

		public PripsTableModel(Object[][] data) {
			this.data = data;
			this.rowCount = data.length;
		}

		public int getRowCount() {
			return rowCount;
		}

		/**
		 * Column 1 header shows only ".".
		 */
		public String getColumnName(int columnIndex) {
			if (columnIndex == 0)
				return application.getResourceString("CC_isin_confl");
			else
				return ".";
		}

		public int getColumnCount() {
			return 2;
		}

		public Class getColumnClass(int columnIndex) {
			return String.class;
		}

		public Object getValueAt(int rowIndex, int columnIndex) {
			return data[rowIndex][columnIndex];
		}

		public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
		}

		public boolean isCellEditable(int rowIndex, int columnIndex) {
			return false;
		}

		public void addTableModelListener(TableModelListener l) {
		}

		public void removeTableModelListener(TableModelListener l) {
		}

	}

	/**
	 * Stripes rows by parity and draws column 1 as an icon or a dash, except for rows whose column
	 * 0 is null or the placeholder.
	 */
	class MyTableCellRenderer extends DefaultTableCellRenderer {

		/**
		 * Loaded once per renderer, and so once each time a table is built.
		 */
		ImageIcon icon = application.getImage("pdfSmall");
		
		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {

			// Row 0 is even and row 1 odd. Odd rows use the odd colors, read through OddEvenTable,
			// which PripsTable implements.
			boolean isOddRow = (row % 2 == 1);

			if (isSelected) {
				super.setForeground(table.getSelectionForeground());
				super.setBackground(table.getSelectionBackground());
			} else if (isOddRow) {
				super.setBackground(((OddEvenTable) table).getOddBgRowColor());
				super.setForeground(((OddEvenTable) table).getOddFgRowColor()); 
			} else {
				super.setBackground(table.getBackground());
				super.setForeground(table.getForeground());
			}
			
			setFont(table.getFont());

			//cella della tabella
			setIcon(null);
			// For example, a row with an ISIN and "S" shows the PDF icon with no text, and a row
			// with an ISIN and any other value shows "-". The placeholder row falls to the else
			// branch and shows " - " left-aligned in both columns.
			if (column == 1 && table.getValueAt(row, 0) != null && !table.getValueAt(row, 0).equals(EMPTY_VALUE)) {
				setHorizontalAlignment(SwingConstants.CENTER);
				setText("-");
				if (table.getValueAt(row, 1) != null && table.getValueAt(row, 1).equals(KID_FLAG)) {
					setText("");
					setIcon(icon);
				}
			} else {
				setHorizontalAlignment(SwingConstants.LEFT);
				super.setValue(value);
			}
	        return this;
	    }
	}

	/**
	 * Reads the ISIN field on the worker; blank or whitespace-only text means no filter (null),
	 * and other text is passed untrimmed. The current selectedPage is used, so paging and
	 * searching share this path.
	 */
	protected void refresh() {

		InternalWindowSwingWorker<Object[][], Object> worker = new InternalWindowSwingWorker<Object[][], Object>() {
			@Override
			protected Object[][] doInBackground() throws Exception {

				setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

				String isin = null;
				String s = isinField.getText();
				if (s != null && s.trim().length() > 0)
					isin = s;

				Object[][] celle = loadData(isin);
				return celle;
			}

			// Calls get() for the background result. If get throws, the error is logged and the
			// old table and wait cursor stay as they are.
			protected void doAfter() {
				try {
					Object[][] data = get();

					if (data != null) {
						// The old pane must be removed before the new one is added to Center.
						// Pagination is rebuilt after the model swap because it reads the new row
						// count.
						remove(tableScrollPane);
						tableModel = new PripsTableModel(data);
						add("Center", createPriipsTable());
						revalidate();
						createPaginationPanel();
						setCursor(Cursor.getDefaultCursor());
					}

				} catch (InterruptedException e1) {
					LoggingService.getDefaultLogger().logError(this, e1);
				} catch (ExecutionException e1) {
					LoggingService.getDefaultLogger().logError(this, e1);
				}
			}
		};
		worker.executeEhanced();
	}

	/**
	 * Queries getPriips(isin, selectedPage) and copies each dictionary's CODISIN into column 0 and
	 * SEKIDAV into column 1; for example, three dictionaries give a 3x2 array. A null or empty
	 * result gives one placeholder row, so the array is never null and has at least one row.
	 */
	private Object[][] loadData(String isin) {

		Dictionary<String, String>[] data = application.getStockAnagManager().getPriips(isin, selectedPage);
		Object[][] celle = null;
		if (data != null && data.length > 0) {
			celle = new Object[data.length][2];
			for (int i = 0; i < data.length; i++) {
				celle[i][0] = data[i].get("CODISIN");
				celle[i][1] = data[i].get("SEKIDAV");
			}

		} else {
			celle = new Object[1][2];
			celle[0][0] = EMPTY_VALUE;
			celle[0][1] = EMPTY_VALUE;
		}
		return celle;
	}

	/**
	 * Applies the same null fallbacks as the constructor. It rebuilds the table on the existing
	 * model without a new query, then rebuilds the pagination bar.
	 */
	public void reloadGraphics(TableGraphics tableGraphics) {

		headerFont = tableGraphics.getHFont();
		if (headerFont == null)
			headerFont = font;

		contentFont = tableGraphics.getCFont();
		if (contentFont == null)
			contentFont = font;

		headerBGColor = tableGraphics.getHBG();
		if (headerBGColor == null)
			headerBGColor = bgColor;
		headerFGColor = tableGraphics.getHFG();
		if (headerFGColor == null)
			headerFGColor = fgColor;
		tableOddColor = tableGraphics.getOddBG();
		if (tableOddColor == null)
			tableOddColor = bgColor;
		tableOddFgColor = tableGraphics.getOddFG();
		if (tableOddFgColor == null)
			tableOddFgColor = fgColor;
		tableEvenColor = tableGraphics.getCBG();
		if (tableEvenColor == null)
			tableEvenColor = bgColor;
		tableFGColor = tableGraphics.getCFG();
		if (tableFGColor == null)
			tableFGColor = fgColor;
		headerMiddleBGColor = tableGraphics.getMiddleHBG();

		remove(tableScrollPane);
		add("Center", createPriipsTable());
		createPaginationPanel();
		revalidate();
	}

	/**
	 * Re-reads the regular palette and default font and recolors existing components in place.
	 * Table colors and confFgColor are left as they are.
	 */
	public void reloadLayout() {

		deskColor = application.getDeskBackgroundColor();
		bgColor = application.getBackgroundColor();
		bg1 = application.getBackground1Color();
		fgColor = application.getForegroundColor();
		bgConfColor = application.getConfBackgroundColor();

		font = application.getDefaultFont();
		sf = new Font(font.getName(), font.getStyle(), font.getSize() - 1);

		mainPanel.setBackground(deskColor);
		textPane.setBackground(bg1);
		textPane.setForeground(fgColor);
		messagePanel.setBackground(bg1);
		lblIsin.setForeground(fgColor);
		lblInfoText.setForeground(fgColor);
		isinField.setOutBorderColor(deskColor);
		isinField.setForeground(compFgColor);
		filterPanel.setBackground(deskColor);

		// Replaces the search button's UI with a new RoundButtonUI using deskColor for the outer
		// border and white for the middle color.
		RoundButtonUI ui = (RoundButtonUI) RoundButtonUI.createUI(btnSearch);
		ui.setOutBorderColor(deskColor);
		ui.setMidleColor(Color.white);
		btnSearch.setUI(ui);

		invalidate();
		validate();
	}

	/**
	 * JTable that carries odd-row colors for the renderer. Each getter, if its color is unset,
	 * stores the table's current background or foreground, so later base-color changes do not
	 * reach the odd rows.
	 */
	public class PripsTable extends JTable implements OddEvenTable {

		protected Color oddBgRowColor;
		protected Color oddFgRowColor;
		
		public PripsTable(TableModel model) {
			super(model);
		}

		public Color getOddBgRowColor() {
			if (oddBgRowColor != null)
				return oddBgRowColor;
			Color oddBg = getBackground();	
			setOddBgRowColor(oddBg);
			return oddBg;
		}

		public void setOddBgRowColor(Color oddColor) {
			this.oddBgRowColor = oddColor;
		}

		public Color getOddFgRowColor() {
			if (oddFgRowColor != null)
				return oddFgRowColor;
			Color oddBg = getForeground();
			setOddFgRowColor(oddBg);
			return oddBg;
		}

		public void setOddFgRowColor(Color oddFgColor) {
			this.oddFgRowColor = oddFgColor;
		}
	}
	
	/**
	 * Replaces any previous bar at South. It shows the pages label (anchored east, taking the
	 * spare width), then an optional "<", the page numbers of the current block and an optional
	 * ">", all in one row.
	 */
	private void createPaginationPanel(){
		
		if (paginationPanel != null)
			remove(paginationPanel);
		
		paginationPanel = GraphicUtil.createGradientPanel(headerBGColor, headerMiddleBGColor, 3);
		
		GridBagLayout gbl = new GridBagLayout();
		GridBagConstraints gbc = new GridBagConstraints();
		paginationPanel.setLayout(gbl);

		gbc.insets = new Insets(0, 3, 1, 3);
		gbc.anchor = GridBagConstraints.EAST;
		gbc.weightx = 1.0;

		Font bold = new Font(font.getName(), Font.BOLD, font.getSize());

		pagineLab = new JLabel(application.getResourceString("PAGES_LABEL") + " ");
		pagineLab.setForeground(headerFGColor);
		pagineLab.setFont(bold);

		GraphicUtil.gblAdd(paginationPanel, pagineLab, gbc, 0, 0, 1, 1);

		gbc.weightx = 0;
		gbc.fill = GridBagConstraints.NONE;

		// Index of the first page in the current block; for example, interval 1 starts at 5.
		int i = selectedInterval * INTERVALLO_PAG;
		int j = 0;

		int lenght = 0;
		
		// A result of at most one row on the first page, including the single placeholder row,
		// forces one page. Otherwise numPages, read once in the constructor, sets the length.
		if( tableModel.getRowCount() <= 1 && selectedPage == 0 ){
			selectedPage = 0;
			lenght = 1;
		}else {
			lenght = numPages;
		}
		
		// "<" appears only for blocks after the first.
		if (i >= INTERVALLO_PAG) {
			JLabel downLabel = new JLabel("<");
			downLabel.setForeground(headerFGColor);
			downLabel.setFont(bold);
			GraphicUtil.gblAdd(paginationPanel, downLabel, gbc, j + 2, 0, 1, 1);
			downLabel.addMouseListener(new MouseAdapter() {
				public void mouseReleased(MouseEvent e) {
					Object o = e.getSource();
					if (o instanceof JLabel) {
						changePageInterval(DOWN_COMMAND);
					}
				}
			});

			j++;
		}

		// Stops at the end of the block or at lenght. With numPages 12 and interval 1, labels 6 to
		// 10 are shown and i stops at 10, so ">" follows. With interval 2, labels 11 and 12 are
		// shown, i reaches 12, and no ">" appears.
		for (; i < lenght; i++)
			if ((selectedInterval * INTERVALLO_PAG) <= i && i < (selectedInterval + 1) * INTERVALLO_PAG) {
				JLabel l = new JLabel("" + (i + 1));
				// The current page is drawn in red.
				if (i == selectedPage) {
					l.setForeground(Color.red);
					l.setBorder(BorderFactory.createEmptyBorder());
				} else
					l.setForeground(headerFGColor);
				l.setFont(bold);
				GraphicUtil.gblAdd(paginationPanel, l, gbc, j + 2, 0, 1, 1);
				l.addMouseListener(new MouseAdapter() {
					public void mouseReleased(MouseEvent e) {
						Object o = e.getSource();
						if (o instanceof JLabel) {
							JLabel label = (JLabel) o;
							String text = label.getText().trim();
							// Labels show one-based numbers, so one is subtracted to get the page
							// index.
							int p = Integer.parseInt(text);
							changePage(p - 1);
						}
					}
				});
				j++;
			} else
				break;
		if (i < lenght) {
			JLabel upLabel = new JLabel(">");
			upLabel.setForeground(headerFGColor);
			upLabel.setFont(bold);
			GraphicUtil.gblAdd(paginationPanel, upLabel, gbc, j + 2, 0, 1, 1);
			upLabel.addMouseListener(new MouseAdapter() {
				public void mouseReleased(MouseEvent e) {
					Object o = e.getSource();
					if (o instanceof JLabel) {
						changePageInterval(UP_COMMAND);
					}
				}
			});
		}
		add("South", paginationPanel);
		validate();
		repaint();
	}
	
	/**
	 * Clicking the current page does nothing. Any other page triggers refresh, which reuses
	 * whatever text is in the ISIN field.
	 */
	public void changePage(int page){
		if( selectedPage != page){
			selectedPage = page;
			refresh();
		}
	}
	
	/**
	 * Moving to another block also selects its first page; for example, UP from interval 0 gives
	 * interval 1 and page index 5 (label 6). Any value other than UP_COMMAND moves down.
	 */
	private void changePageInterval(String verso) {
		if (verso.equals(UP_COMMAND)) {
			selectedInterval++;
			selectedPage = selectedInterval * INTERVALLO_PAG;
			refresh();
		} else {
			selectedInterval--;
			selectedPage = selectedInterval * INTERVALLO_PAG;
			refresh();
		}
	}
	
	/**
	 * Action that opens the KID document for one ISIN fixed at construction, printing any
	 * exception thrown by openPdf.
	 */
	private class OpenPdfAction extends AbstractAction {

		private String isinCode = null;
		
		public OpenPdfAction(String label, Icon icon,String isin){
			super(label, icon);			
			this.isinCode = isin;
		}		
		
		public void actionPerformed(ActionEvent e) {
			try {
				openPdf(isinCode);
			} catch (Exception ee) {
				ee.printStackTrace();
			}
		}
	}
	
}
