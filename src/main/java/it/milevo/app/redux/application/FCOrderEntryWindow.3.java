package it.milevo.app.redux.application;

import it.milevo.app.redux.application.bean.BookFcInfo;
import it.milevo.app.redux.application.bean.StockTrading;
import it.milevo.app.redux.application.constant.QTConstant;
import it.milevo.app.redux.application.panel.ExternalContract;
import it.milevo.app.redux.application.panel.QuantityHeavyComponent;
import it.milevo.app.redux.awt.GraphicUtil;
import it.milevo.app.redux.awt.RoundComboBox;
import it.milevo.app.redux.data.DataI;
import it.milevo.app.redux.table.Table;
import it.milevo.app.redux.util.HotKeyI;
import it.milevo.app.redux.util.OrderEntry;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JPanel;

public class FCOrderEntryWindow extends InternalWindowDropTarget implements
        OrderEntry, HotKeyI {

    protected Color bgColor;

    protected Font df;

    protected JComboBox accountCombo;

    protected ActionListener accountActionListener;

    protected Table tOrderLine;

    protected QuantityHeavyComponent quantityHeavyComponent;

    protected FCStockUpdateListener stockUpdateListener;

    protected DataI anag;

    protected String stockInstrumentId;

    protected JPanel bookPanel;

    protected ExternalContract contractPanel;

    protected JComponent toolbar;

    protected JPanel south;

    protected boolean isContractPanelVisible = true,
            isBookHederVisible = true,
            isStockPFHederVisible = true,
            isContractHederVisible = true,
            isStockPFVisible = true,
            isOeBarVisible = true,
            isOrderLineVisible = true,
            isHeavyQuantityVisible = true,
            showAllLevels = false,
	        showMaxMin = false;

    protected StockTrading stockTrading;
    
    protected BookFcInfo bookFcInfo;

    protected boolean isPreview = false;

    
    protected JComponent createOEBar() {
        toolbar = GraphicUtil.createGradientPanel(bgColor,
                GraphicUtil.getLightColor(bgColor, 90),
                3);
        ((GraphicUtil.GradientPanel) toolbar).setInsets(new Insets(2, 0, 0, 0));
        toolbar.setBackground(bgColor);
        toolbar.setLayout(new FlowLayout(FlowLayout.LEFT, 4, 3));

        // The old combo is about to be replaced, so its listener is detached first; otherwise the
        // discarded combo would keep calling initPortfoglio.
        if (accountCombo != null && accountActionListener != null)
          accountCombo.removeActionListener(accountActionListener);
        // Without stock trading the combo is built from a one-element list instead of the account
        // list.
        String[] param = stockTrading == null ? new String[]{"none"} : stockTrading.getAccounts();

        String[] desc = application.getUserManager().getDescFromTradeIds(param);

        boolean found = false;
        accountCombo = new RoundComboBox(desc, QTConstant.TRASPARENCY);
        Dimension dim = accountCombo.getPreferredSize();
        // Keeps the preferred width but fixes the height at 17 so the combo fits the bar.
        accountCombo.setPreferredSize(new Dimension(dim.width, 17));
        accountCombo.setFont(df);
        accountCombo.setBorder(null);

        String service = null;
        // With no anag the service stays null and the general default account is used.
        if (anag != null)
            service = (String) anag.getFieldValue(17);

        // derivatives ("F") use the dedicated default account when one is set
        String defaultAccount = null;
        String dfAcc = application.getUserSetup().getDefaultAccountDer();
        if (dfAcc != null && service != null && service.equalsIgnoreCase("F"))
            defaultAccount = dfAcc;
        else
            defaultAccount = application.getUserSetup().getDefaultAccount();
        // The default is selected before the listener is attached, so this initial selection does
        // not trigger initPortfoglio.
        accountCombo.setSelectedItem(application.getUserManager().getDescFromAccountId(defaultAccount));

      accountActionListener = new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                  {
                    stockUpdateListener.initPortfoglio();
                  }
            };
      accountCombo.addActionListener(accountActionListener);

        // One component is added per entry of the template's bar composition, in that order.
        String[] bar = bookFcInfo.getOeBarComposition();
        for (int i = 0; i < bar.length; i++) {
            toolbar.add(createOEComponents(bar[i]));
        }
        toolbar.setBorder(BorderFactory.createMatteBorder(1, 0, 0, 0,
                Color.lightGray));
        return toolbar;
    }


    /**
     * Flips the flag first and then grows or shrinks the window by the component's preferred
     * height, so the rest of the window keeps its size.
     */
    public void addRemoveHeavyQuantity() {
        Dimension d = this.getSize();
        isHeavyQuantityVisible = !isHeavyQuantityVisible;
        if (isHeavyQuantityVisible) {
            showQuantityHeavy();
            this.setSize(d.width, d.height
                    + quantityHeavyComponent.getPreferredSize().height);
        } else {
            hideQuantityHeavy();
            this.setSize(d.width, d.height
                    - quantityHeavyComponent.getPreferredSize().height);
        }
    }
    
    public void addRemoveOrderLine() {
        Dimension d = this.getSize();
        isOrderLineVisible = !isOrderLineVisible;
        if (isOrderLineVisible) {
            // The order line is created only the first time it is shown and reused afterwards.
            if (tOrderLine == null)
              createOrderLine();
            GridBagConstraints gbc = new GridBagConstraints();
            gbc.insets = new Insets(0, 0, 0, 0);
            gbc.fill = GridBagConstraints.BOTH;
            gbc.anchor = GridBagConstraints.CENTER;
            gbc.weightx = 0.0;
            gbc.weighty = 0.0;
            // Placed in row 2 of the book panel with zero weights, so it takes no extra space on
            // resize.
            GraphicUtil.gblAdd(bookPanel, tOrderLine, gbc, 0, 2, 1, 1);
            this.setSize(d.width, d.height + tOrderLine.getRealPreferredSize().height);
        } else {
            bookPanel.remove(tOrderLine);
            this.setSize(d.width, d.height - tOrderLine.getRealPreferredSize().height);
        }
    }
    
    public void addRemoveOeBar() {
        Dimension d = this.getSize();
        if (isOeBarVisible) {
            isOeBarVisible = !isOeBarVisible;
            south.remove(toolbar);
            this.setSize(d.width, d.height - toolbar.getPreferredSize().height);
        } else {
            isOeBarVisible = !isOeBarVisible;
            south.add(BorderLayout.CENTER, toolbar);
            this.setSize(d.width, d.height + toolbar.getPreferredSize().height);
        }        
    }

    /**
     * Only windows using this template react. The window size is saved and restored so the rebuilt
     * bar does not resize it. When the bar is hidden, the new bar is built but not added;
     * addRemoveOeBar adds it later.
     */
    public void reloadOEBar(String templateName) {
        if (bookFcInfo.getTemplateName().equals(templateName)) {
            Dimension d = this.getSize();
            if (isOeBarVisible)
                south.remove(toolbar);
            createOEBar();
            if (isOeBarVisible) {
                south.add(BorderLayout.CENTER, toolbar);
                this.setSize(d);
            }
        }
    }

    public void reloadBookFcOption(String templateName) {
        // Preview windows are never changed. Each toggle below is called only when the current
        // state differs from the template, because each one flips its own flag.
        if (bookFcInfo.getTemplateName().equals(templateName) && !isPreview) {
            // the contract panel is about to be shown, so it is rebuilt there rather than resized here
            boolean stop = !isContractPanelVisible && bookFcInfo.getShowContract();
            this.getSize();
            if (isBookHederVisible != bookFcInfo.getShowBookHeader())
                addRemoveBookHeader();
            if (isContractHederVisible != bookFcInfo.getShowContractHeader())
                addRemoveContractHeader();
            if (isContractPanelVisible != bookFcInfo.getShowContract())
                addRemoveContractPanel();
            if (isOeBarVisible != bookFcInfo.getShowOeBar())
                addRemoveOeBar();
            if (isHeavyQuantityVisible != bookFcInfo.getShowHeavyQuantity())
                addRemoveHeavyQuantity();
            if (isOrderLineVisible != bookFcInfo.getShowOrdersLine())
                addRemoveOrderLine();
            if (isStockPFHederVisible != bookFcInfo.getShowStockPFHeader())
                addRemoveStockPFHeader();
            if (isStockPFVisible != bookFcInfo.getShowStockPF())
                addRemoveStockPF();
            if (showMaxMin != bookFcInfo.isShowMaxMin())
                showMaxMin = bookFcInfo.isShowMaxMin();
            if (showAllLevels != bookFcInfo.getShowAllLevels()) {
                showAllLevels = bookFcInfo.getShowAllLevels();
                Runnable runnable = new Runnable()
                    {
                        public void run()
                          {
                            changeBookRowsNum();
                          }
                    };
                // changeBookRowsNum runs on its own thread, so this method returns without waiting
                // for it.
                new Thread(runnable).start();
            }
            if (isContractPanelVisible && !stop) {
                int cw = bookFcInfo.getContractWidth();
                // The panel is rebuilt only when the template width differs; it keeps its old
                // preferred height.
                if (contractPanel.getDimension().width != cw) {
                    Dimension d2 = contractPanel.getPreferredSize();
                    getContentPane().remove(contractPanel);
                    // The old panel is closed before its replacement is created for the same
                    // instrument.
                    contractPanel.onClose();
                    contractPanel = new ExternalContract(application,
                            stockInstrumentId, null, this, false, bookFcInfo);
                    contractPanel.setPreferredSize(new Dimension(cw, d2.height));
                    contractPanel.addItem(stockInstrumentId);
                    getContentPane().add(BorderLayout.EAST, contractPanel);
                }
            }
            // Stores the size reached after all toggles, so the template records the final layout.
            bookFcInfo.setTemplateDimension(this.getSize());
        }
    }


}
