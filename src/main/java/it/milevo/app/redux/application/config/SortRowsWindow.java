/*
 * Shows a watchlist's instruments as a list the user can reorder in an internal window, then
 * writes the new order back to the watchlist compositions. The constructor reads the composition's
 * instrument ids and looks up each one's symbol and name. It fills two parallel sequences: the
 * display model with "symbol - name" strings, and RowsList.internalItem with the raw ids. The
 * arrow buttons move the selected row in both sequences together, so one index names the same
 * instrument in each. OK and Apply pass internalItem to the compositions object and make every
 * open WatchlistWindow reload it; OK and Cancel then close the frame, and closing shows again the
 * frame given to the constructor.
 */
package it.milevo.app.redux.application.config;

import it.milevo.app.redux.application.Application;
import it.milevo.app.redux.application.InternalWindow;
import it.milevo.app.redux.application.WatchlistWindow;
import it.milevo.app.redux.application.bean.WatchlistsCompositions;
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
import javax.swing.border.EtchedBorder;
import javax.swing.border.LineBorder;
import javax.swing.plaf.InternalFrameUI;
import javax.swing.plaf.ScrollBarUI;

public class SortRowsWindow extends InternalWindow {
    private Color bgColor;
    /**
     * Set equal to bgColor and used for the list panel, the scroll pane, the arrow buttons and
     * their panel.
     */
    private Color bgColor1;
    private Color fgColor;
    private Font df;
    protected String wlName;
    /**
     * Frame shown again by onClose; it may be null, in which case nothing is reshown.
     */
    protected JInternalFrame nextFocusWindow;
    protected WatchlistsCompositions wlc;
    /**
     * Display rows and instrument ids must stay index-aligned: row i of modelList describes id i
     * of list.internalItem.
     */
    protected RowsList list;
    protected DefaultListModel modelList;

    /**
     * Expects the watchlist to have a composition, and the anagraphic lookup to return one row per
     * id, in the same order as the ids.
     */
    public SortRowsWindow(Application appl, String watchListName, JInternalFrame frame) {
        // The fixed title passed here is replaced further down by the localized label followed by
        // the watchlist name.
        super(appl, "Ordina righe", null, "Ordina righe", true, true, true, true);
        wlc = appl.getWatchlistsCompositions();
        nextFocusWindow = frame;
        wlName = watchListName;
        bgColor = appl.getConfBackgroundColor();
        bgColor1 = bgColor;
        fgColor = appl.getConfForegroundColor();
        df = appl.getDefaultFont();
        String title = appl.getResourceString("SORT_ROWS_LABEL");
        setTitle(title + " - " + watchListName);
        setBackground(bgColor);
        list = new RowsList();
        list.setFont(df);
        modelList = new DefaultListModel();
        String[] composition = null;
        composition = wlc.getComposition(watchListName);
        TableDataI anags = application.getStockAnagManager().getStocksFromInstrumentIds(composition);
        String[] symbols = new String[composition.length];
        for (int i = 0; i < composition.length; i++) {
            DataI data = anags.getRowData(i);
            String name = (String) data.getFieldValue(6);
            String symbol = (String) data.getFieldValue(1);
            // Falls back to the raw instrument id when no symbol is known, so the row still
            // identifies the instrument.
            if (symbol == null) {
                symbol = composition[i];
            }

            modelList.addElement(symbol + " - " + name);
            // Appends straight to internalItem rather than through RowsList.addElement, so ids
            // that repeat in the composition are all kept, matching the rows added to the model.
            list.internalItem.addElement(composition[i]);
        }
        JPanel listPanel = GraphicUtil.createPanelWithInsets(new Insets(5, 5, 5, 5));
        listPanel.setBackground(bgColor1);
        listPanel.setBorder(BorderFactory.createCompoundBorder(
                new LineBorder(application.getConfLine1Color(), 1),
                new LineBorder(application.getConfLine2Color(), 1)));
        JScrollPane scrollPane = new JScrollPane(list);
        scrollPane.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
        scrollPane.setBackground(bgColor1);
        scrollPane.getVerticalScrollBar().setUI((ScrollBarUI) GradientScrollBarUI.createUI(scrollPane.getVerticalScrollBar(), bgColor1));
        list.setModel(modelList);
        JLabel nameListName = new JLabel(appl.getResourceString("STOCK_INDECS_LABEL"));
        nameListName.setBackground(bgColor1);
        nameListName.setForeground(fgColor);
        nameListName.setFont(new Font(df.getName(), Font.BOLD, df.getSize()));
        listPanel.setLayout(new BorderLayout());
        listPanel.add(nameListName, BorderLayout.NORTH);
        listPanel.add(scrollPane, BorderLayout.CENTER);
        listPanel.add(createButtonEastPanel(), BorderLayout.EAST);
        GridBagLayout gbl = new GridBagLayout();
        GridBagConstraints gbc = new GridBagConstraints();
        JPanel buttonPanel2 = GraphicUtil.createPanelWithInsets(new Insets(10, 0, 5, 0));
        buttonPanel2.setBackground(bgColor);
        JButton btnOk = GraphicUtil.createGradientTextButton(df, application.getResourceString("OK_BTN_LABEL"), bgColor);
        // Width grows with the configured font size: with size 12 each button is 85 by 18 pixels.
        btnOk.setPreferredSize(new Dimension(73 + application.getFontSize().intValue(), 18));
        btnOk.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // This class always returns false here, so the warning branch runs only when a
                // subclass reports that loading is still in progress.
                if (!checkInitialization()) {
                    reloadRowsOrder();
                    close();
                } else {
                    application.showMessageDialog(application.getResourceString("LOADING_WARNING"), application.getResourceString("WARNING_LABEL"));
                }
            }
        });
        JButton btnApply = GraphicUtil.createGradientTextButton(df, application.getResourceString("APPLY_BTN_LABEL"), bgColor);
        btnApply.setPreferredSize(new Dimension(73 + application.getFontSize().intValue(), 18));
        btnApply.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                if (!checkInitialization()) {
                    reloadRowsOrder();
                } else {
                    application.showMessageDialog(application.getResourceString("LOADING_WARNING"), application.getResourceString("WARNING_LABEL"));
                }
            }
        });
        JButton btnCancel = GraphicUtil.createGradientTextButton(df, application.getResourceString("CANCEL_BTN_LABEL"), bgColor);
        btnCancel.setPreferredSize(new Dimension(73 + application.getFontSize().intValue(), 18));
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
        gbc.weightx = 1.0;
        gbc.anchor = GridBagConstraints.EAST;
        // The empty label takes all spare width (weightx 1.0), pushing OK, Apply and Cancel
        // against the right edge.
        GraphicUtil.gblAdd(buttonPanel2, new JLabel(""), gbc, 0, 0, 1, 1);
        gbc.anchor = GridBagConstraints.WEST;
        gbc.weightx = 0.0;
        GraphicUtil.gblAdd(buttonPanel2, btnOk, gbc, 1, 0, 1, 1);
        GraphicUtil.gblAdd(buttonPanel2, btnApply, gbc, 2, 0, 1, 1);
        GraphicUtil.gblAdd(buttonPanel2, btnCancel, gbc, 3, 0, 1, 1);
        JPanel internalPanel = GraphicUtil.createPanelWithInsets(new Insets(5, 5, 5, 5));
        internalPanel.setLayout(new BorderLayout());
        internalPanel.add("Center", listPanel);
        internalPanel.setBackground(bgColor);
        getContentPane().setLayout(new BorderLayout(0, 0));
        getContentPane().setBackground(bgColor);
        getContentPane().add("Center", internalPanel);
        getContentPane().add("South", buttonPanel2);
        setBorder(new RoundInternalFrameBorder(Color.white, 1));
        // Sets the frame background to fully transparent after the content pane got its own opaque
        // color.
        setBackground(new Color(0.0F, 0.0F, 0.0F, 0.0F));
        pack();
    }

    /**
     * Keeps the frame on QtInternalFrameUI: any other UI, for example one installed by a
     * look-and-feel change, is swapped for a new QtInternalFrameUI.
     */
    @Override
    public void setUI(InternalFrameUI ui) {
        if (ui instanceof QtInternalFrameUI) {
            super.setUI(ui);
        } else {
            super.setUI(new QtInternalFrameUI(this));
        }
    }

    /**
     * Copies the ids in their displayed order into an array and stores it as the watchlist's
     * composition, passing the watchlist's current visibility flag back in so only the order
     * changes. Then each window registered under the WatchlistWindow class name reloads this
     * watchlist from the updated compositions.
     */
    protected void reloadRowsOrder() {
        Vector instruments = list.internalItem;
        String[] array = new String[instruments.size()];
        for (int i = 0; i < instruments.size(); i++) {
            array[i] = (String) instruments.get(i);
        }
        wlc.setWhatcListComposition(wlName, array, wlc.isVisible(wlName));
        Vector windows = application.getWindowsManager().getWindowByClass(WatchlistWindow.class.getName());
        for (int j = 0; j < windows.size(); j++) {
            ((WatchlistWindow) windows.elementAt(j)).reloadComposition(wlName, wlc);
        }
    }

    @Override
    public void reloadGraphics() {
    }

    @Override
    public boolean checkInitialization() {
        return false;
    }

    @Override
    public boolean isValidWindow() {
        return true;
    }

    @Override
    public void setHighlighterEnabled(boolean flag, boolean mono) {
    }

    /**
     * Swaps the selected row with the one above it. Nothing happens with no selection (-1) or on
     * the top row (0). Example: selecting index 2 removes it from both sequences, reinserts it at
     * 1, moves the selection to 1 and scrolls that cell into view.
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

    protected void itemDown() {
        int i = list.getSelectedIndex();
        // Only rows 0 through size-2 can move down: with 5 rows, index 4 is already last and is
        // left alone.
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

    @Override
    public String getHelpName() {
        return null;
    }

    public String getWhatchListName() {
        return wlName;
    }

    /**
     * setClosed can be vetoed; the exception is printed and the frame stays open.
     */
    public void close() {
        try {
            setClosed(true);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void reloadTableFormat() {
    }

    @Override
    public void onClose() {
        if (nextFocusWindow != null) {
            nextFocusWindow.show();
        }
    }

    /**
     * Three nulls, one for each entry returned by getConstructorParamClasses, in the same order.
     */
    public static Object[] getDefaultParameters() {
        return new Object[]{null, null, null};
    }

    /**
     * Lists the constructor's parameter types in declaration order: application, watchlist name,
     * frame to refocus.
     */
    public static Class[] getConstructorParamClasses() {
        return new Class[]{Application.class, String.class, JInternalFrame.class};
    }

    /**
     * JList whose model must be a DefaultListModel; internalItem holds the id behind each
     * displayed row.
     */
    public class RowsList extends JList {
        // Instrument ids, kept in the same order as the displayed rows
        Vector internalItem = new Vector();

        public RowsList() {
        }

        /**
         * Returns false and adds nothing when the id is already present; otherwise it appends the
         * display string to the model and the id to internalItem at the same index.
         */
        public synchronized boolean addElement(Object ds, Object is) {
            if (internalItem.contains(is))
                return false;
            ((DefaultListModel) getModel()).addElement(ds.toString());
            internalItem.addElement(is);
            return true;
        }

        /**
         * Returns at once on an empty model. It needs a selected row: the id is removed by the
         * selected index, and the display string by the first entry equal to the selected value.
         */
        public synchronized void removeElement() {
            if (((DefaultListModel) getModel()).size() <= 0) return;
            internalItem.removeElementAt(getSelectedIndex());
            ((DefaultListModel) getModel()).removeElement(getSelectedValue());
        }
    }

    /**
     * Builds the column of up and down arrow buttons placed east of the list. Empty labels with
     * weighty 1.0 in rows 0 and 3 share the extra height equally, so the two buttons in rows 1 and
     * 2 stay vertically centred.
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
        JPanel buttonPanel1 = GraphicUtil.createPanelWithInsets(new Insets(0, 0, 0, 0));
        GridBagLayout gbl = new GridBagLayout();
        GridBagConstraints gbc = new GridBagConstraints();
        buttonPanel1.setLayout(gbl);
        buttonPanel1.setBackground(bgColor1);
        gbc.insets = new Insets(0, 0, 0, 0);
        gbc.fill = GridBagConstraints.NONE;
        gbc.anchor = GridBagConstraints.NORTH;
        gbc.weightx = 0.0;
        gbc.weighty = 1.0;
        GraphicUtil.gblAdd(buttonPanel1, new JLabel(), gbc, 0, 0, 1, 1);
        gbc.weighty = 0.0;
        gbc.anchor = GridBagConstraints.CENTER;
        GraphicUtil.gblAdd(buttonPanel1, btnUp, gbc, 0, 1, 1, 1);
        GraphicUtil.gblAdd(buttonPanel1, btnDown, gbc, 0, 2, 1, 1);
        gbc.weighty = 1.0;
        GraphicUtil.gblAdd(buttonPanel1, new JLabel(), gbc, 0, 3, 1, 1);
        return buttonPanel1;
    }
}
