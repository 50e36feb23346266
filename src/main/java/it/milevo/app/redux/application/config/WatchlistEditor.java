/*
 * Shows an internal frame where the user edits a watchlist as a semicolon-separated list of
 * symbols. Each constructor loads instrument ids, either given directly or read from the shared
 * compositions store, and turns them into symbols through the stock registry to fill the text
 * area. On OK or Apply, submit parses the text in a background worker and maps each symbol back to
 * an instrument id. It then either hands the ids to a configuration window, rewrites the named
 * watchlist, or creates or merges the watchlist typed into the name field. After storing, it
 * notifies every open WatchlistWindow.
 */
package it.milevo.app.redux.application.config;

import it.milevo.app.redux.application.Application;
import it.milevo.app.redux.application.InternalWindowSwingWorker;
import it.milevo.app.redux.application.WatchlistWindow;
import it.milevo.app.redux.application.bean.WatchlistsCompositions;
import it.milevo.app.redux.application.sharedobject.ApplicationException;
import it.milevo.app.redux.awt.GraphicUtil;
import it.milevo.app.redux.awt.RoundInternalFrameBorder;
import it.milevo.app.redux.awt.ui.GradientScrollBarUI;
import it.milevo.app.redux.awt.ui.QtInternalFrameUI;
import it.milevo.app.redux.data.DataI;
import it.milevo.app.redux.data.TableDataI;
import it.milevo.util.logging.LoggingService;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.concurrent.ExecutionException;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.border.LineBorder;
import javax.swing.event.InternalFrameAdapter;
import javax.swing.event.InternalFrameEvent;
import javax.swing.plaf.InternalFrameUI;
import javax.swing.plaf.ScrollBarUI;

/**
 * The constructor chosen sets the mode: instrument ids with no name, an existing watchlist name,
 * or a name plus a configuration window that receives the result instead of the store.
 */
public class WatchlistEditor extends JInternalFrame {
	/**
	 * Null only through the instrument-id constructor; that makes createLabelPanel add a name
	 * field and makes submit read the target name from it.
	 */
	protected String watchlistName;
	protected Application application;
	protected WatchlistsCompositions wlcs;
	protected JTextArea textArea;
	protected JTextField wlNameField;
	/**
	 * Ids the watchlist held when the editor opened, or the stored ids of an existing list the
	 * user chose to modify; passed to WatchlistWindow.multipleAdd when the target list already
	 * exists.
	 */
	protected String[] oldIsId;
	/**
	 * Filled in step with symbols, index i of each coming from row i of the registry lookup;
	 * createEditor reads only symbols.
	 */
	protected Vector instruments = new Vector();
	protected Vector symbols = new Vector();
	protected JPanel labelPanel;
	protected JPanel buttonPanel;
	protected Color bg;
	protected Color bg1;
	protected Color bg2;
	protected Color fg;
	protected Font df;
	/**
	 * When set, submit forwards the resolved ids to this window and writes nothing to the store.
	 */
	protected WatchlistConfigurationWindow watchlistConfigurationWindow;

	// Costruttore in aggiunta di titoli
	public WatchlistEditor(Application appl, String[] instrumentsId) {
		super();
		application = appl;
		// A null name selects new-watchlist mode.
		watchlistName = null;
		wlcs = application.getWatchlistsCompositions();
		oldIsId = null;
		bg = application.getConfBackgroundColor();
		bg1 = bg;
		bg2 = bg;
		fg = application.getConfForegroundColor();
		df = application.getDefaultFont();
		// inizialization arrays
		TableDataI data = application.getStockAnagManager()
				.getStocksFromInstrumentIds(instrumentsId);
		// Pairs the caller's id at index i with the symbol in column 1 of row i; a null lookup
		// result leaves both vectors empty, so the editor opens blank.
		for (int i = 0; data != null && i < data.getRowCount(); i++) {
			instruments.add(instrumentsId[i]);
			symbols.add(data.getRowData(i).getFieldValue(1));
		}
		// user interface
		setClosable(true);
		setIconifiable(true);
		setMaximizable(true);
		setResizable(true);
		setFrameIcon(application.getImage("smallicon"));
		setTitle(application.getResourceString("ADD_TO_LABEL") + " Watchlist");
		setDefaultCloseOperation(JInternalFrame.DISPOSE_ON_CLOSE);
		// Closing first drops the frame from the application's iconified list if it was minimized,
		// then calls close; iconifying hides the frame and registers it with the application
		// instead of leaving a desktop icon.
		InternalFrameAdapter internalFrameAdapter = new InternalFrameAdapter() {
			public void internalFrameClosed(InternalFrameEvent e) {
				if (isIcon) {
					application.removeIconifiedWindow(WatchlistEditor.this);
				}
				close();
			}

			public void internalFrameIconified(InternalFrameEvent e) {
				application.addIconifiedWindow(WatchlistEditor.this);
				hide();
			}

			public void internalFrameDeiconified(InternalFrameEvent e) {
				application.removeIconifiedWindow(WatchlistEditor.this);
				show();
			}
		};
		addInternalFrameListener(internalFrameAdapter);
		// widgets
		getContentPane().setLayout(new BorderLayout(3, 0));
		getContentPane().setBackground(bg);
		// Must run before the panels are assembled, because the layout below reads the labelPanel
		// and buttonPanel fields rather than the return values.
		createLabelPanel();
		createButtonPanel();
		JPanel centerPanel = GraphicUtil
				.createPanelWithInsets(new Insets(5, 5, 5, 5));
		centerPanel.setBackground(bg1);
		centerPanel
				.setBorder(BorderFactory.createCompoundBorder(new LineBorder(
						application.getConfLine1Color(), 1),
						new LineBorder(application.getConfLine2Color(), 1)));
		centerPanel.setLayout(new BorderLayout(0, 0));
		centerPanel.add("North", labelPanel);
		centerPanel.add("Center", createEditor());
		JPanel bigPanel = GraphicUtil
				.createPanelWithInsets(new Insets(5, 5, 5, 5));
		bigPanel.setBackground(bg);
		bigPanel.setLayout(new BorderLayout(0, 0));
		bigPanel.add("Center", centerPanel);
		bigPanel.add("South", buttonPanel);
		getContentPane().add("Center", bigPanel);
		setBorder(new RoundInternalFrameBorder(Color.white, 1));
		// The background has alpha 0, so areas painted by neither the content nor the round border
		// stay transparent.
		setBackground(new Color(0f, 0f, 0f, 0f));
		// pack sizes the frame from preferred sizes, chiefly the 200x150 scroll pane built by
		// createEditor.
		pack();
		setVisible(true);
	}

	public WatchlistEditor(Application appl, String watchlistName) {
		super();
		this.application = appl;
		this.watchlistName = watchlistName;
		// With no configuration window, submit writes the composition straight to the store and
		// keeps the list's current visibility flag.
		this.watchlistConfigurationWindow = null;
		wlcs = application.getWatchlistsCompositions();
		bg = application.getConfBackgroundColor();
		bg1 = bg;
		bg2 = bg;
		fg = application.getConfForegroundColor();
		df = application.getDefaultFont();
		// inizialization arrays
		String[] instrumentsIds = wlcs.getComposition(watchlistName);
		// Keeps the composition as it was at open time, for multipleAdd after the rewrite.
		oldIsId = instrumentsIds;
		TableDataI data = application.getStockAnagManager()
				.getStocksFromInstrumentIds(instrumentsIds);
		for (int i = 0; data != null && i < data.getRowCount(); i++) {
			instruments.add(data.getRowData(i).getFieldValue(0));
			symbols.add(data.getRowData(i).getFieldValue(1));
		}
		// user interface
		setClosable(true);
		setIconifiable(true);
		setMaximizable(true);
		setResizable(true);
		setFrameIcon(application.getImage("smallicon"));
		setTitle(application.getResourceString("ADD_TO_LABEL") + " "
				+ watchlistName);
		setDefaultCloseOperation(JInternalFrame.DISPOSE_ON_CLOSE);
		InternalFrameAdapter internalFrameAdapter = new InternalFrameAdapter() {
			public void internalFrameClosed(InternalFrameEvent e) {
				if (isIcon) {
					application.removeIconifiedWindow(WatchlistEditor.this);
				}
				close();
			}

			public void internalFrameIconified(InternalFrameEvent e) {
				application.addIconifiedWindow(WatchlistEditor.this);
				hide();
			}

			public void internalFrameDeiconified(InternalFrameEvent e) {
				application.removeIconifiedWindow(WatchlistEditor.this);
				show();
			}
		};
		addInternalFrameListener(internalFrameAdapter);
		// widgets
		getContentPane().setLayout(new BorderLayout(3, 0));
		getContentPane().setBackground(bg);
		createLabelPanel();
		createButtonPanel();
		JPanel centerPanel = GraphicUtil
				.createPanelWithInsets(new Insets(5, 5, 5, 5));
		centerPanel.setBackground(bg1);
		centerPanel
				.setBorder(BorderFactory.createCompoundBorder(new LineBorder(
						application.getConfLine1Color(), 1),
						new LineBorder(application.getConfLine2Color(), 1)));
		centerPanel.setLayout(new BorderLayout(0, 0));
		centerPanel.add("North", labelPanel);
		centerPanel.add("Center", createEditor());
		JPanel bigPanel = GraphicUtil
				.createPanelWithInsets(new Insets(5, 5, 5, 5));
		bigPanel.setBackground(bg);
		bigPanel.setLayout(new BorderLayout(0, 0));
		bigPanel.add("Center", centerPanel);
		bigPanel.add("South", buttonPanel);
		getContentPane().add("Center", bigPanel);
		setBorder(new RoundInternalFrameBorder(Color.white, 1));
		setBackground(new Color(0f, 0f, 0f, 0f));
		pack();
		setVisible(true);
	}

	// Costruttore in aggiunta di watchlist
	public WatchlistEditor(Application appl, String watchlistName,
			WatchlistConfigurationWindow conf) {
		super();
		application = appl;
		this.watchlistName = watchlistName;
		wlcs = application.getWatchlistsCompositions();
		// Set here, so submit only forwards the ids to this window.
		watchlistConfigurationWindow = conf;
		bg = application.getConfBackgroundColor();
		bg1 = bg;
		bg2 = bg;
		fg = application.getConfForegroundColor();
		df = application.getDefaultFont();
		// inizialization arrays
		String[] instrumentsIds = wlcs.getComposition(watchlistName);
		oldIsId = instrumentsIds;
		TableDataI data = application.getStockAnagManager()
				.getStocksFromInstrumentIds(instrumentsIds);
		for (int i = 0; data != null && i < data.getRowCount(); i++) {
			instruments.add(data.getRowData(i).getFieldValue(0));
			symbols.add(data.getRowData(i).getFieldValue(1));
		}
		// user interface
		setClosable(true);
		setIconifiable(true);
		setMaximizable(true);
		setResizable(true);
		setFrameIcon(application.getImage("smallicon"));
		setTitle(application.getResourceString("ADD_TO_LABEL") + " "
				+ watchlistName);
		setDefaultCloseOperation(JInternalFrame.DISPOSE_ON_CLOSE);
		InternalFrameAdapter internalFrameAdapter = new InternalFrameAdapter() {
			public void internalFrameClosed(InternalFrameEvent e) {
				if (isIcon) {
					application.removeIconifiedWindow(WatchlistEditor.this);
				}
				close();
			}

			public void internalFrameIconified(InternalFrameEvent e) {
				application.addIconifiedWindow(WatchlistEditor.this);
				hide();
			}

			public void internalFrameDeiconified(InternalFrameEvent e) {
				application.removeIconifiedWindow(WatchlistEditor.this);
				show();
			}
		};
		addInternalFrameListener(internalFrameAdapter);
		// widgets
		getContentPane().setLayout(new BorderLayout(3, 0));
		getContentPane().setBackground(bg);
		createLabelPanel();
		createButtonPanel();
		JPanel centerPanel = GraphicUtil
				.createPanelWithInsets(new Insets(5, 5, 5, 5));
		centerPanel.setBackground(bg1);
		centerPanel
				.setBorder(BorderFactory.createCompoundBorder(new LineBorder(
						application.getConfLine1Color(), 1),
						new LineBorder(application.getConfLine2Color(), 1)));
		centerPanel.setLayout(new BorderLayout(0, 0));
		centerPanel.add("North", labelPanel);
		centerPanel.add("Center", createEditor());
		JPanel bigPanel = GraphicUtil
				.createPanelWithInsets(new Insets(5, 5, 5, 5));
		bigPanel.setBackground(bg);
		bigPanel.setLayout(new BorderLayout(0, 0));
		bigPanel.add("Center", centerPanel);
		bigPanel.add("South", buttonPanel);
		getContentPane().add("Center", bigPanel);
		setBorder(new RoundInternalFrameBorder(Color.white, 1));
		setBackground(new Color(0f, 0f, 0f, 0f));
		pack();
		setVisible(true);
	}

	/**
	 * Any other UI delegate, including one a look-and-feel update installs, is replaced by a new
	 * QtInternalFrameUI for this frame.
	 */
	public void setUI(InternalFrameUI ui) {
		if (ui instanceof QtInternalFrameUI) {
			super.setUI(ui);
		} else {
			super.setUI(new QtInternalFrameUI(this));
		}
	}

	/**
	 * With a watchlist name, the panel holds only the warning label. Without one, row 0 holds the
	 * label across three columns and row 1 holds the caption and an 8-column name field. An empty
	 * label in column 2 has weightx 1 and takes the spare width, so the field stays on the left.
	 */
	protected JPanel createLabelPanel() {
		JLabel label = new JLabel(
				application.getResourceString("ADD_ITEM_WARNING"));
		label.setForeground(fg);
		label.setBackground(bg1);
		// A bold copy of the default font, shared by the warning label, the caption and the name
		// field.
		Font f = new Font(df.getName(), Font.BOLD, df.getSize());
		label.setFont(f);
		labelPanel = GraphicUtil.createPanelWithInsets(new Insets(3, 5, 3, 5));
		labelPanel.setBackground(bg1);
		if (watchlistName != null) {
			labelPanel.setLayout(new GridLayout(1, 1));
			labelPanel.add(label);
		} else {
			wlNameField = new JTextField(8);
			wlNameField.setFont(f);
			wlNameField.setForeground(Color.black);
			wlNameField.setBorder(BorderFactory.createEtchedBorder(1));
			JLabel wl = new JLabel("Watchlist");
			wl.setBackground(bg1);
			wl.setForeground(fg);
			wl.setFont(f);
			JLabel empty = new JLabel("");
			empty.setBackground(bg1);
			GridBagLayout gbl = new GridBagLayout();
			GridBagConstraints gbc = new GridBagConstraints();
			labelPanel.setLayout(gbl);
			gbc.insets = new Insets(3, 3, 3, 3);
			gbc.fill = GridBagConstraints.NONE;
			gbc.weightx = 0;
			gbc.anchor = GridBagConstraints.WEST;
			GraphicUtil.gblAdd(labelPanel, label, gbc, 0, 0, 3, 1);
			GraphicUtil.gblAdd(labelPanel, wl, gbc, 0, 1, 1, 1);
			GraphicUtil.gblAdd(labelPanel, wlNameField, gbc, 1, 1, 1, 1);
			gbc.weightx = 1;
			GraphicUtil.gblAdd(labelPanel, empty, gbc, 2, 1, 1, 1);
		}
		return labelPanel;
	}

	/**
	 * OK submits and closes, Apply submits and keeps the frame open, and Cancel closes without
	 * storing anything.
	 */
	protected JPanel createButtonPanel() {
		JButton btnCancel = GraphicUtil.createGradientTextButton(df, application
				.getResourceString("CANCEL_BTN_LABEL"), bg);
		// Width grows with the font size: for example, size 12 gives 85x18, the same for all three
		// buttons.
		btnCancel.setPreferredSize(new Dimension(73 + application
				.getFontSize().intValue(), 18));
		btnCancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				close();
			}
		});
		JButton btnOk = GraphicUtil.createGradientTextButton(df, application
				.getResourceString("OK_BTN_LABEL"), bg);
		btnOk.setPreferredSize(new Dimension(73 + application.getFontSize()
				.intValue(), 18));
		btnOk.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				submit(false);
			}
		});
		JButton btnApply = GraphicUtil.createGradientTextButton(df,
				application.getResourceString("APPLY_BTN_LABEL"), bg);
		btnApply.setPreferredSize(new Dimension(73 + application.getFontSize()
				.intValue(), 18));
		btnApply.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				submit(true);
			}
		});
		buttonPanel = GraphicUtil.createPanelWithInsets(
				new Insets(10, 0, 5, 0));
		buttonPanel.setBackground(bg);
		GridBagLayout gbl = new GridBagLayout();
		GridBagConstraints gbc = new GridBagConstraints();
		buttonPanel.setLayout(gbl);
		// A 15-pixel right inset separates OK and Apply from the next button; Cancel gets none.
		gbc.insets = new Insets(0, 0, 0, 15);
		gbc.fill = GridBagConstraints.NONE;
		gbc.weightx = 1;
		gbc.anchor = GridBagConstraints.EAST;
		// Empty labels at columns 0 and 4 both have weightx 1, so they split the spare width and
		// keep the three buttons centred.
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

	/**
	 * Joins the symbols with "; ": for example, ENI and FIAT give "ENI; FIAT; ". The trailing
	 * separator yields a blank final token, which submit skips.
	 */
	protected JScrollPane createEditor() {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < symbols.size(); i++) {
			sb.append(symbols.get(i));
			sb.append("; ");
		}
		textArea = new JTextArea(sb.toString());
		textArea.setLineWrap(true);
		textArea.setWrapStyleWord(true);
		textArea.setFont(df);
		JScrollPane areaScrollPane = new JScrollPane(textArea);
		areaScrollPane.setBorder(BorderFactory.createEtchedBorder(1));
		areaScrollPane.setBackground(bg1);
		areaScrollPane
				.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
		areaScrollPane.getVerticalScrollBar().setUI(
				(ScrollBarUI) GradientScrollBarUI.createUI(areaScrollPane
						.getVerticalScrollBar(), bg1));
		areaScrollPane.setPreferredSize(new Dimension(200, 150));
		return areaScrollPane;
	}

	/**
	 * Parsing runs in doInBackground; storing, dialogs and notifying windows run in doAfter, which
	 * reads the result with get().
	 */
	protected void submit(final boolean flagApply) {
		InternalWindowSwingWorker<Vector, Object> worker = new InternalWindowSwingWorker<Vector, Object>() {
			StringBuffer bad;

			@Override
			protected Vector doInBackground() throws Exception {
				// An empty name in new-watchlist mode throws code 666909; the ExecutionException
				// branch in doAfter turns that code into the WL_NAME_WARNING message.
				if (wlNameField != null && wlNameField.getText().length() == 0) {
					throw new ApplicationException(666909L);
				}
				int lenght = textArea.getDocument().getLength();
				String str = textArea.getDocument().getText(0, lenght);
				// Splits on ';' only, so "eni ; fiat;;" yields ENI and FIAT after trimming and
				// upper-casing; blank tokens are skipped and not reported as bad.
				StringTokenizer st = new StringTokenizer(str, ";");
				Vector good = new Vector();
				bad = new StringBuffer();
				while (st.hasMoreElements()) {
					String symbol = st.nextToken().trim();
					DataI data = null;
					if (symbol != null && symbol.length() != 0) {
						data = application.getStockAnagManager()
								.getRowAnagFromSymbol(
										symbol.trim().toUpperCase());
					}
					// Column 0 of the registry row is the instrument id. Symbols that resolve to
					// the same id are added once, in order of first appearance.
					if (data != null) {
						String temp = (String) data.getFieldValue(0);
						if (!good.contains(temp))
							good.addElement(temp);
					} else {
						// Unresolved symbols are collected space-separated in their original case,
						// e.g. "abc xyz ".
						if (symbol != null && symbol.length() != 0)
							bad.append(symbol + " ");
					}
				}
				return good;
			}

			@Override
			protected void doAfter() {
				try {
					Vector good = get();
					String badSymbols = bad.toString();
					// A single unknown symbol aborts the whole submit: nothing is stored, no
					// window is notified, and the editor stays open even for OK.
					if (badSymbols.length() != 0) {
						application.showMessageDialog(application
								.getResourceStringParameter("CODE3_WARNING",
										badSymbols), application
								.getResourceString("WARNING_LABEL"));
						return;
					}
					String[] newInstruments = new String[good.size()];
					for (int j = 0; j < good.size(); j++)
						newInstruments[j] = (String) good.get(j);
					boolean exist = false;
					String name = null;
					// The configuration-window mode returns early, so Apply and OK both skip the
					// window notification and the close below.
					if (watchlistConfigurationWindow != null) {
						watchlistConfigurationWindow.addItemsList(newInstruments);
						return;
					} else if (watchlistName != null) {
						// Existence is read before writing, so a list already in the store makes
						// windows get multipleAdd; a new one makes them get addWatchlist.
						exist = wlcs.containsWL(watchlistName);
						wlcs.setWhatcListComposition(watchlistName,
								newInstruments, wlcs.isVisible(watchlistName));
					} else {
						name = wlNameField.getText();
						exist = wlcs.containsWL(name);
						if (exist) {
							boolean flag = application
									.showOptionDialog(
											WatchlistEditor.this,
											"La watchlist \""
													+ name
													+ "\" esiste gi\u00c3\u00a0. Vuoi aggiungere questi item o vuoi modificarla?",
											application
													.getResourceString("WARNING_LABEL"),
											application
													.getResourceString("ADD_LABEL"),
											application
													.getResourceString("MODIFY_LABEL"),
											null);
							// On true, the stored ids come first and new ids not already present
							// are appended: stored [A,B] plus new [B,C] gives [A,B,C]. Otherwise
							// the new ids replace the list, and oldIsId takes the stored ids for
							// multipleAdd.
							if (flag) {
								Vector finalComposition = new Vector();
								String[] composition = wlcs
										.getComposition(name);
								for (int i = 0; i < composition.length; i++) {
									finalComposition.addElement(composition[i]);
								}
								int cont = composition.length;
								for (int j = 0; j < newInstruments.length; j++) {
									if (!finalComposition
											.contains(newInstruments[j])) {
										finalComposition
												.addElement(newInstruments[j]);
										cont++;
									}
								}
								newInstruments = new String[finalComposition
										.size()];
								for (int i = 0; i < newInstruments.length; i++) {
									newInstruments[i] = (String) finalComposition
											.elementAt(i);
								}
							} else {
								oldIsId = wlcs.getComposition(name);
							}
						}
						// A new or merged list is always saved as visible.
						wlcs.setWhatcListComposition(name, newInstruments, true);
					}
					// Exactly one of name and watchlistName is non-null on this path, so the
					// ternaries pass whichever is set to every open WatchlistWindow.
					Vector wls = application.getWindowsManager()
							.getWindowByClass(
									"it.milevo.app.redux.application.WatchlistWindow");
					for (int j = 0; j < wls.size(); j++) {
						WatchlistWindow wl = (WatchlistWindow) wls.get(j);
						if (exist)
							wl.multipleAdd(name == null ? watchlistName : name,
									oldIsId);
						else
							wl.addWatchlist(watchlistName == null ? name
									: watchlistName);
					}
					// Apply leaves the editor open for further edits after a successful store.
					if (!flagApply) {
						WatchlistEditor.this.close();
					}
				} catch (InterruptedException e) {
					LoggingService.getDefaultLogger().logError(this, e);
				} catch (ExecutionException e) {
					// ExecutionException wraps what doInBackground threw. Only an
					// ApplicationException with the empty-name code gets the specific message;
					// other exceptions go to handleException, and non-Exception causes are only
					// logged.
					if (e.getCause() instanceof Exception) {
						if (e.getCause() instanceof ApplicationException) {
							ApplicationException ae = (ApplicationException) e
									.getCause();
							if (ae.getErrorCode() == 666909L) {
								String text = application
										.getResourceString("WL_NAME_WARNING");
								application.showMessageDialog(text);
							} else {
								application.handleException(e);
							}
						} else {
							application.handleException(e);
						}
					} else {
						LoggingService.getDefaultLogger().logError(this, e);
					}
				}
			}
		};
		// Starts the worker; control returns at once, and doAfter runs when parsing ends.
		worker.executeEhanced();
	}

	// Sottomissione dei dati
	protected boolean submit_old() {
		// The same flow as submit, run on the calling thread. It returns true after storing or
		// forwarding, and false for an empty name, unknown symbols or any exception.
		if (wlNameField != null && wlNameField.getText().length() == 0) {
			application.showMessageDialog(application
					.getResourceString("WL_NAME_WARNING"), application
					.getResourceString("WARNING_LABEL"));
			return false;
		}
		// The wait cursor is restored in the finally block on every return path, including early
		// returns inside the try.
		setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		int lenght = textArea.getDocument().getLength();
		try {
			String str = textArea.getDocument().getText(0, lenght);
			StringTokenizer st = new StringTokenizer(str, ";");
			Vector good = new Vector();
			StringBuffer bad = new StringBuffer();
			while (st.hasMoreElements()) {
				String symbol = st.nextToken().trim();
				DataI data = null;
				if (symbol != null && symbol.length() != 0) {
					data = application.getStockAnagManager()
							.getRowAnagFromSymbol(symbol.trim().toUpperCase());
				}
				if (data != null) {
					String temp = (String) data.getFieldValue(0);
					if (!good.contains(temp))
						good.addElement(temp);
				} else {
					if (symbol != null && symbol.length() != 0)
						bad.append(symbol + " ");
				}
			}
			String badSymbols = bad.toString();
			if (badSymbols.length() != 0) {
				application.showMessageDialog(application
						.getResourceStringParameter("CODE3_WARNING",
								badSymbols), application
						.getResourceString("WARNING_LABEL"));
				return false;
			}
			String[] newInstruments = new String[good.size()];
			for (int j = 0; j < good.size(); j++)
				newInstruments[j] = (String) good.get(j);
			boolean exist = false;
			String name = null;
			if (watchlistConfigurationWindow != null) {
				watchlistConfigurationWindow.addItemsList(newInstruments);
				return true;
			} else if (watchlistName != null) {
				exist = wlcs.containsWL(watchlistName);
				wlcs.setWhatcListComposition(watchlistName, newInstruments,
						wlcs.isVisible(watchlistName));
			} else {
				name = wlNameField.getText();
				exist = wlcs.containsWL(name);
				// When the list already exists, the dialog chooses between merging the new ids
				// into it and replacing it, as in submit.
				if (exist) {
					boolean flag = application
							.showOptionDialog(
									this,
									"La watchlist \""
											+ name
											+ "\" esiste gi\u00c3\u00a0. Vuoi aggiungere questi item o vuoi modificarla?",
									application
											.getResourceString("WARNING_LABEL"),
									application
											.getResourceString("ADD_LABEL"),
									application
											.getResourceString("MODIFY_LABEL"),
									null);
					if (flag) {
						Vector finalComposition = new Vector();
						String[] composition = wlcs.getComposition(name);
						for (int i = 0; i < composition.length; i++) {
							finalComposition.addElement(composition[i]);
						}
						int cont = composition.length;
						for (int j = 0; j < newInstruments.length; j++) {
							if (!finalComposition.contains(newInstruments[j])) {
								finalComposition.addElement(newInstruments[j]);
								cont++;
							}
						}
						newInstruments = new String[finalComposition.size()];
						for (int i = 0; i < newInstruments.length; i++) {
							newInstruments[i] = (String) finalComposition
									.elementAt(i);
						}
					} else {
						oldIsId = wlcs.getComposition(name);
					}
				}
				wlcs.setWhatcListComposition(name, newInstruments, true);
			}
			Vector wls = application.getWindowsManager().getWindowByClass(
					"it.milevo.app.redux.application.WatchlistWindow");
			// Every open WatchlistWindow is notified, with multipleAdd for an existing list or
			// addWatchlist for a new one.
			for (int j = 0; j < wls.size(); j++) {
				WatchlistWindow wl = (WatchlistWindow) wls.get(j);
				if (exist)
					wl.multipleAdd(name == null ? watchlistName : name, oldIsId);
				else
					wl.addWatchlist(watchlistName == null ? name : watchlistName);
			}
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			setCursor(Cursor.getDefaultCursor());
		}
	}

	/**
	 * Both the Cancel button and the frame-closed listener go through this method, so the windows
	 * manager handles every close.
	 */
	public void close() {
		application.getWindowsManager().close(this);
	}
}
