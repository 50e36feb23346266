/*
 * Shows the forex watchlist's instruments in an internal window, lets the user move rows up and
 * down, and writes the new order back. The constructor reads the composition's instrument ids and
 * looks up their anag rows. It fills modelList with "symbol - name" labels while
 * RowsList.internalItem keeps the ids at the same indexes, and itemUp/itemDown move both in step.
 * OK and Apply call reloadRowsOrder only when checkInitialization returns false. It stores the id
 * order and tells each ForexWindow to refresh. OK and Cancel then close, and onClose shows the
 * frame passed in.
 */
package it.milevo.app.redux.application.config;

import it.milevo.app.redux.application.Application;
import it.milevo.app.redux.application.ForexWindow;
import it.milevo.app.redux.application.InternalWindow;
import it.milevo.app.redux.application.bean.ForexWatchlistComposition;
import it.milevo.app.redux.awt.GraphicUtil;
import it.milevo.app.redux.awt.RoundInternalFrameBorder;
import it.milevo.app.redux.awt.ui.GradientScrollBarUI;
import it.milevo.app.redux.awt.ui.QtInternalFrameUI;
import it.milevo.app.redux.data.DataI;
import it.milevo.app.redux.data.TableDataI;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.border.LineBorder;
import javax.swing.plaf.InternalFrameUI;
import javax.swing.plaf.ScrollBarUI;

public class SortForexRowsWindow extends InternalWindow {
	private Color bgColor;
	private Color bgColor1;
	private Color bgColor2;
	private Color fgColor;
	private Font df;
	/**
	 * Frame shown again when this window closes; it may be null, as in getDefaultParameters.
	 */
	protected JInternalFrame nextFocusWindow;
	protected ForexWatchlistComposition fwlc;
	/**
	 * Holds the instrument ids in internalItem, index for index with the labels in modelList;
	 * every move must change both or the saved order will not match the display.
	 */
	protected RowsList list;
	protected DefaultListModel modelList;

	public SortForexRowsWindow(Application appl, JInternalFrame frame) {
		super(appl, "Ordina righe", null, "Ordina righe", true, true, true,
				true);
		fwlc = appl.getForexWatchlistComposition();
		nextFocusWindow = frame;
		this.bgColor = appl.getConfBackgroundColor();
		bgColor1 = bgColor;
		bgColor2 = bgColor;
		this.fgColor = appl.getConfForegroundColor();
		this.df = appl.getDefaultFont();
		String title = appl.getResourceString("SORT_ROWS_LABEL");
		this.setFrameIcon(application.getImage("forex_smallicon"));
		this.setTitle(title + " - FOREX");
		this.setBackground(bgColor);
		list = new RowsList();
		list.setFont(df);
		modelList = new DefaultListModel();
		String[] composition = null;

		composition = fwlc.getComposition();
		TableDataI anags = application.getForexAnagManager()
				.getForexAnagFromInstrumentIds(composition);

		String[] symbols = new String[composition.length];
		// Assumes row i of anags belongs to composition[i], so the lookup must return rows in the
		// order of the ids passed to it.
		for (int i = 0; i < composition.length; i++) {
			DataI data = anags.getRowData(i);
			String name = (String) data.getFieldValue(8);
			String symbol = (String) data.getFieldValue(1);
			// A resource string keyed by the symbol takes priority over the anag name; with no
			// such resource the name from field 8 is used.
			String nameTradotto = application.getResourceString(symbol);
			String forexName = nameTradotto != null ? nameTradotto : name;
			// With no symbol the label falls back to the raw instrument id, e.g. "id - name".
			if (symbol == null)
				symbol = composition[i];
			modelList.addElement(symbol + " - " + forexName);
			// The id is added straight to internalItem, not through RowsList.addElement, so
			// duplicate ids in the composition are kept.
			list.internalItem.addElement(composition[i]);
		}
		JPanel listPanel = GraphicUtil
				.createPanelWithInsets(new Insets(5, 5, 5, 5));
		listPanel.setBackground(bgColor1);
		listPanel.setBorder(
				BorderFactory.createCompoundBorder(new LineBorder(application.getConfLine1Color(), 1),
				new LineBorder(application.getConfLine2Color(), 1)));
		JScrollPane scrollPane = new JScrollPane(list);
		scrollPane.setBorder(BorderFactory.createEtchedBorder(1));
		scrollPane.setBackground(bgColor1);
		scrollPane.getVerticalScrollBar().setUI(
				(ScrollBarUI) GradientScrollBarUI.createUI(scrollPane
						.getVerticalScrollBar(), bgColor));

		// RowsList.addElement and removeElement cast getModel() to DefaultListModel, so they rely
		// on this model being installed.
		list.setModel(modelList);

		JLabel nameListName = new JLabel(appl
				.getResourceString("STOCK_FOREX_LABEL"));
		nameListName.setBackground(bgColor1);
		nameListName.setForeground(fgColor);
		nameListName.setFont(new Font(df.getName(), Font.BOLD, df.getSize()));
		listPanel.setLayout(new BorderLayout());
		listPanel.add(nameListName, BorderLayout.NORTH);
		listPanel.add(scrollPane, BorderLayout.CENTER);
		listPanel.add(createButtonEastPanel(), BorderLayout.EAST);
		GridBagLayout gbl = new GridBagLayout();
		GridBagConstraints gbc = new GridBagConstraints();

		JPanel buttonPanel2 = GraphicUtil
				.createPanelWithInsets(new Insets(10, 0, 5, 0));
		buttonPanel2.setBackground(bgColor);

		JButton btnOk = GraphicUtil.createGradientTextButton(df, application
				.getResourceString("OK_BTN_LABEL"), bgColor);
		// Width grows with the font size: a font size of 12 gives a 85x18 button.
		btnOk.setPreferredSize(new Dimension(73 + application.getFontSize(),
				18));
		btnOk.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// While checkInitialization returns true the order is not saved and the window
				// stays open, with only a loading warning shown.
				if (!checkInitialization()) {
					reloadRowsOrder();
					close();
				} else
					application.showMessageDialog(application
							.getResourceString("LOADING_WARNING"),
							application.getResourceString("WARNING_LABEL"));
			}
		});

		JButton btnApply = GraphicUtil.createGradientTextButton(df, application
				.getResourceString("APPLY_BTN_LABEL"), bgColor);
		btnApply.setPreferredSize(new Dimension(73 + application.getFontSize(),
				18));
		btnApply.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (!checkInitialization())
					reloadRowsOrder();
				else
					application.showMessageDialog(application
							.getResourceString("LOADING_WARNING"),
							application.getResourceString("WARNING_LABEL"));
			}
		});

		JButton btnCancel = GraphicUtil.createGradientTextButton(df,
				application.getResourceString("CANCEL_BTN_LABEL"), bgColor);
		btnCancel.setPreferredSize(new Dimension(73 + application.getFontSize(),
				18));

		btnCancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				close();

			}
		});
		gbl = new GridBagLayout();
		gbc = new GridBagConstraints();
		buttonPanel2.setLayout(gbl);
		gbc.insets = new Insets(0, 3, 5, 3);
		gbc.fill = GridBagConstraints.NONE;
		gbc.weightx = 1;
		gbc.anchor = GridBagConstraints.CENTER;

		// Overrides the weightx of 1 just set, so all three buttons are added with weightx 0 and
		// sit side by side in the centre.
		gbc.weightx = 0;
		GraphicUtil.gblAdd(buttonPanel2, btnOk, gbc, 1, 0, 1, 1);
		GraphicUtil.gblAdd(buttonPanel2, btnApply, gbc, 2, 0, 1, 1);
		GraphicUtil.gblAdd(buttonPanel2, btnCancel, gbc, 3, 0, 1, 1);

		JPanel internalPanel = GraphicUtil
				.createPanelWithInsets(new Insets(5, 5, 5, 5));
		internalPanel.setLayout(new BorderLayout());
		internalPanel.add("Center", listPanel);
		internalPanel.setBackground(bgColor);
		getContentPane().setLayout(new BorderLayout(0, 0));
		getContentPane().setBackground(bgColor);
		getContentPane().add("Center", internalPanel);
		getContentPane().add("South", buttonPanel2);
		setFrameIcon(application.getImage("forex_smallicon"));
		setBorder(new RoundInternalFrameBorder(Color.white, 1));
		// Fully transparent background, so only the round border frames the window.
		setBackground(new Color(0f,0f,0f,0f));
		pack();
	}

	/**
	 * Whatever UI the look and feel installs, the frame ends up with a QtInternalFrameUI.
	 */
	public void setUI(InternalFrameUI ui) {
		if (ui instanceof QtInternalFrameUI)
			super.setUI(ui);
		else
			super.setUI(new QtInternalFrameUI(this));
	}

	/**
	 * Copies internalItem into an array in displayed order, stores it as the new composition, then
	 * asks each window the windows manager returns for ForexWindow's class name to reload its
	 * items; the composition must be set first, before the windows read it.
	 */
	protected void reloadRowsOrder() {
		Vector instruments = list.internalItem;
		String[] array = new String[instruments.size()];
		for (int i = 0; i < instruments.size(); i++)
			array[i] = (String) instruments.get(i);

		fwlc.setComposition(array);
		Vector windows = application.getWindowsManager().getWindowByClass(
				ForexWindow.class.getName());
		for (int j = 0; j < windows.size(); j++)
			((ForexWindow) windows.elementAt(j)).changeForexWatchlistItems();
	
	}

	/**
	 * Swaps the selected row with the one above in both the labels and the ids, e.g. index 3 is
	 * removed and reinserted at 2, and the selection follows it; nothing happens at index 0 or
	 * with no selection (-1).
	 */
	protected void itemUp() {
		int i = list.getSelectedIndex();
		if (i > 0) {
			Object obj1 = list.getSelectedValue();
			Object item1 = list.internalItem.get(i);
			modelList.remove(i);
			list.internalItem.remove(i);
			modelList.insertElementAt(obj1, i - 1);
			list.internalItem.insertElementAt(item1, i - 1);
			list.setSelectedIndex(i - 1);
			list.scrollRectToVisible(list.getCellBounds(i - 1, i - 1));
		}
	}

	/**
	 * Mirror of itemUp: with 5 rows, index 4 is the last and stays put, while index 1 moves to 2.
	 */
	protected void itemDown() {
		int i = list.getSelectedIndex();
		if (i >= 0 && i < modelList.size() - 1) {
			Object obj1 = list.getSelectedValue();
			Object item1 = list.internalItem.get(i);
			modelList.remove(i);
			list.internalItem.remove(i);
			modelList.insertElementAt(obj1, i + 1);
			list.internalItem.insertElementAt(item1, i + 1);
			list.setSelectedIndex(i + 1);
			list.scrollRectToVisible(list.getCellBounds(i + 1, i + 1));
		}
	}

	/**
	 * setClosed can be vetoed or fail; the exception is only printed and the window stays open.
	 */
	public void close() {
		try {
			this.setClosed(true);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public void onClose() {
		if (nextFocusWindow != null)
			nextFocusWindow.show();
	}

	/**
	 * Two nulls, one per entry in getConstructorParamClasses, so a window built with them has no
	 * frame to refocus.
	 */
	public static Object[] getDefaultParameters() {
		return new Object[] { null, null };
	}

	public static Class[] getConstructorParamClasses() {
		return new Class[] { Application.class, JInternalFrame.class };
	}

	public void reloadGraphics() {}

	public void setHighlighterEnabled(boolean enabled, boolean highlightPlus) {}
	
	public String getHelpName() {
		return null;
	}

	/**
	 * JList that keeps a Vector of instrument ids parallel to its displayed labels.
	 */
	public class RowsList extends JList {

		// instrument ids, kept in the same order as the displayed rows
		Vector internalItem = new Vector();

		/**
		 * Refuses an id already present and returns false; otherwise appends the label's
		 * toString() to the model and the id to internalItem, keeping both at the same index.
		 */
		public synchronized boolean addElement(Object obj1, Object obj2) {
			if (internalItem.contains(obj2))
				return false;
			((DefaultListModel) getModel()).addElement(obj1.toString());
			internalItem.addElement(obj2);
			return true;
		}

		/**
		 * Returns at once on an empty model; otherwise removes the id at the selected index and
		 * the first model entry equal to the selected label.
		 */
		public synchronized void removeElement() {
			if (((DefaultListModel) getModel()).size() <= 0)
				return;
			internalItem.removeElementAt(getSelectedIndex());
			((DefaultListModel) getModel()).removeElement(getSelectedValue());
		}

	}

	/**
	 * Stacks the up and down buttons in one column, between two empty labels with weighty 1 that
	 * take the spare height so the buttons stay vertically centred.
	 */
	protected JPanel createButtonEastPanel() {
		JButton btnUp = new JButton(application.getImage("moveup"));
		btnUp.setMargin(new Insets(0, 0, 0, 0));
		btnUp.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
		btnUp.setBackground(bgColor1);
		btnUp.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				itemUp();
			}
		});
		JButton btnDown = new JButton(application.getImage("movedown"));
		btnDown.setMargin(new Insets(0, 0, 0, 0));
		btnDown.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
		btnDown.setBackground(bgColor1);
		btnDown.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				itemDown();
			}
		});

		JPanel buttonPanel1 = GraphicUtil
				.createPanelWithInsets(new Insets(0, 0, 0, 0));
		GridBagLayout gbl = new GridBagLayout();
		GridBagConstraints gbc = new GridBagConstraints();
		buttonPanel1.setLayout(gbl);
		buttonPanel1.setBackground(bgColor1);
		gbc.insets = new Insets(0, 0, 0, 0);
		gbc.fill = GridBagConstraints.NONE;
		gbc.anchor = GridBagConstraints.NORTH;
		gbc.weightx = 0;
		gbc.weighty = 1;
		GraphicUtil.gblAdd(buttonPanel1, new JLabel(), gbc, 0, 0, 1, 1);
		gbc.weighty = 0;
		gbc.anchor = GridBagConstraints.CENTER;
		GraphicUtil.gblAdd(buttonPanel1, btnUp, gbc, 0, 1, 1, 1);
		GraphicUtil.gblAdd(buttonPanel1, btnDown, gbc, 0, 2, 1, 1);
		gbc.weighty = 1;
		GraphicUtil.gblAdd(buttonPanel1, new JLabel(), gbc, 0, 3, 1, 1);

		return buttonPanel1;
	}

}
