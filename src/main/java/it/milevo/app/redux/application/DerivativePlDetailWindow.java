/*
 * Shows one instrument's derivative profit and loss detail for a portfolio account in a table with
 * a Refresh button beneath it. The constructor builds the table first, then calls refresh, which
 * fetches the detail from the portfolio manager and sets it on the table model. Refresh reloads
 * the data from the button on demand. When the window closes, the window passed in as
 * nextFocusWindow is shown again.
 */
package it.milevo.app.redux.application;

import it.milevo.app.redux.awt.GraphicUtil;
import it.milevo.app.redux.data.ArrayTableData;
import it.milevo.app.redux.table.CustomTableCellRenderer;
import it.milevo.app.redux.table.HeaderTableCellRenderer;
import it.milevo.app.redux.table.Table;
import it.milevo.app.redux.table.TableDataSource;
import it.milevo.app.redux.table.tableformat.TableFormat;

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
import javax.swing.JButton;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;

public class DerivativePlDetailWindow extends InternalWindow {

  /**
   * Shown again by onClose when not null, returning the user to the window that opened this one.
   */
  protected JInternalFrame nextFocusWindow = null;
  /**
   * Null until refresh runs, so the first setData in createDetailTable receives no rows.
   */
  protected ArrayTableData derivativePlDetail = null;
  protected String instrumentId = null;
  protected String portfolioAccount = null;
  protected JTable table = null;


  private Color bgColor;
  private Color fgColor;
  private Font df;

  /**
   * symbol is used only in the titles; instrumentId and pfAccount are the keys for each data
   * fetch.
   */
  public DerivativePlDetailWindow(Application application, String symbol, String instrumentId, String pfAccount, JInternalFrame nextFocusWindow) {

    super(application, "DerivativePlDetail", "", "Dettaglio Utile/Perdita - " + symbol, true, true, false, true);
    bgColor = application.getBackgroundColor();
    this.nextFocusWindow = nextFocusWindow;
    this.instrumentId = instrumentId;
    this.portfolioAccount = pfAccount;

    bgColor = application.getBackgroundColor();
    fgColor = application.getForegroundColor();
    df = application.getDefaultFont();
    setBackground(bgColor);

    JLabel emptyLbl = new JLabel("");
    emptyLbl.setBackground(bgColor);
    JButton searchButton = GraphicUtil.createGradientTextButton(df, application.getResourceString("REFRESH_LABEL"), bgColor);
    // Width grows with the font: a 12-point font gives an 85x18 button.
    searchButton.setPreferredSize(new Dimension(73 + application.getFontSize().intValue(), 18));
    searchButton.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        refresh();
      }
    });

    JPanel btnPanel = GraphicUtil.createPanelWithInsets(new Insets(3, 0, 0, 0));
    btnPanel.setBackground(bgColor);

    GridBagLayout gbl = new GridBagLayout();
    GridBagConstraints gbc = new GridBagConstraints();
    btnPanel.setLayout(gbl);

    gbc.insets = new Insets(2, 3, 3, 3);

    gbc.fill = GridBagConstraints.NONE;
    gbc.weightx = 0;
    gbc.anchor = GridBagConstraints.WEST;

    JLabel empty1 = new JLabel("");
    empty1.setBackground(bgColor);

    // The empty label takes all spare width, pushing the Refresh button to the east edge.
    gbc.weightx = 1;
    GraphicUtil.gblAdd(btnPanel, empty1, gbc, 0, 0, 1, 1);

    gbc.anchor = GridBagConstraints.EAST;
    gbc.weightx = 0;
    GraphicUtil.gblAdd(btnPanel, searchButton, gbc, 1, 0, 1, 1);

    JPanel panel1 = GraphicUtil.createPanelWithInsets(new Insets(0, 0, 0, 0));
    panel1.setBackground(bgColor);
    panel1.setLayout(new BorderLayout(0, 0));
    // createDetailTable must run before refresh, which reads the table model.
    panel1.add("Center", createDetailTable());
    panel1.add("South", btnPanel);

    getContentPane().add(panel1);

    refresh();
    // Replaces the title given to the superclass with a localized label and the symbol.
    setTitle(application.getResourceString("PL_DETAIL_LABEL") + " - " + symbol);
    // Sizes the window to the table rows loaded by refresh just before.
    pack();
  }

  protected JPanel createDetailTable() {
    TableFormat tableFormat = application.getTableFormat("DerivativePlDetail");
    TableDataSource tableDataSource = new TableDataSource(tableFormat, application.getDataFormat("DerivativePlDetail"), application);

    table = new Table(tableDataSource, tableFormat, true, CustomTableCellRenderer.ALLOW_SELECTION, true);
    tableDataSource.setTable(table);
    HeaderTableCellRenderer render = new HeaderTableCellRenderer(0, bgColor);

    table.setBackground(bgColor);
    ((Table)table).setOddBgRowColor(Color.white);
    table.setForeground(fgColor);
    table.setFont(df);
    table.setRowHeight(((int) df.getSize()) + 3);
    table.getTableHeader().setDefaultRenderer(render);
    table.getTableHeader().setBackground(fgColor);
    table.getTableHeader().setForeground(Color.white);
    table.getTableHeader().setReorderingAllowed(false);
    table.getTableHeader().setFont(df);
    table.getTableHeader().setBorder(BorderFactory.createMatteBorder(1,1,0,1,Color.white));
    table.setGridColor(GraphicUtil.getDarkColor(bgColor,20));
    table.setBorder(BorderFactory.createLineBorder(Color.white));
    tableDataSource.setData(derivativePlDetail);

    JPanel panel = GraphicUtil.createPanelWithInsets(new Insets(0, 0, 0, 0));
    panel.setLayout(new BorderLayout(0, 0));
    // With no scroll pane around the table, the header is added to the panel by hand.
    panel.add("Center", table);
    panel.add("North", table.getTableHeader());
    return panel;
  }

  protected void refresh() {
    // Fetches fresh data on every call and casts the table model back to the TableDataSource given
    // to the Table constructor.
    derivativePlDetail = application.getPortafoglioManager().getDerivativePlDetail(instrumentId, portfolioAccount);
    ((TableDataSource)table.getModel()).setData(derivativePlDetail);
  }

  public String getHelpName() {
    return "finestra_portafoglio.htm";
  }

  /**
   * Maximizing is ignored, so the window keeps its packed size.
   */
  public void setMaximum(boolean b) {
    // maximizing is disabled for this window
  }

  /**
   * No change highlighting is used; the request is ignored.
   */
  public void setHighlighterEnabled(boolean flag, boolean mono) {
  }

  /**
   * Graphics are read once in the constructor and not reloaded later.
   */
  public void reloadGraphics() {
  }

  public void onClose() {
    if (nextFocusWindow != null) {
      nextFocusWindow.show();
    }
  }

}
