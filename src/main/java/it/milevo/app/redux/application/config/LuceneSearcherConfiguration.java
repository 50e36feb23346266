/*
 * Shows an internal settings window where the user turns quick search on or off and chooses
 * whether it matches by symbol, by description or by both. The constructor loads the saved choices
 * from the user setup and the search level from the stock manager, then builds the panels.
 * createMainPanel uses those values to decide which controls start enabled and selected. The OK
 * and Apply buttons call confirm, which copies the checkbox and radio-button state back into the
 * user setup and writes it through the application; OK and Cancel then close the window.
 */
package it.milevo.app.redux.application.config;

import it.milevo.app.redux.application.Application;
import it.milevo.app.redux.application.InternalWindow;
import it.milevo.app.redux.application.bean.UserSetup;
import it.milevo.app.redux.application.manager.StockAnagManager;
import it.milevo.app.redux.awt.GraphicUtil;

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
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLayeredPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.border.LineBorder;

public class LuceneSearcherConfiguration extends InternalWindow {

    /**
     * These three codes are the search types stored in the user setup: status is compared with
     * them to preselect a radio button, and confirm writes one of them back.
     */
    private int SYMBOL_SEARCH = 0;
    private int DESC_SEARCH = 1;
    private int SYMBOL_DESC_SEARCH = 2;
    
    protected UserSetup userSetup;
    protected StockAnagManager manager;
    /**
     * Read once at construction and compared with the manager's LUCENE_NO_SEARCH,
     * LUCENE_SERVER_SERCH and LUCENE_CLIENT_SEARCH levels to decide which controls the user may
     * change.
     */
    protected int searchLevel;
    protected JCheckBox enableSearch;
    /**
     * status and flag are working copies of the saved search type and enabled state;
     * createMainPanel may override them before they set the initial radio-button selection and
     * enablement.
     */
    protected int status;
    protected boolean flag;
    protected JRadioButton symbolSearch;
    protected JRadioButton descSearch;
    protected JRadioButton symbolAndDesc;
    protected Color bg;
    protected Color bg1;
    protected Color fg;
    protected Font df;
    protected Font bold;
    
    public LuceneSearcherConfiguration(Application appl) {
        super(appl, "LuceneSearcherConfiguration", "", appl.getResourceString("setupLabel") + ": " + appl.getGraphicString("quickSearch_label"),true,true,true,true);
        
        // Every field read by createMainPanel (userSetup, manager, searchLevel, status, flag,
        // colors, fonts) must be assigned before the content pane is built below.
        userSetup = application.getUserSetup();
        
        manager = application.getStockAnagManager();
        searchLevel = manager.getLuceneSearchLevel();
        
        status = userSetup.getSearchType();
        flag = userSetup.isLuceneSearchIsSelected();
 
        bg = application.getConfBackgroundColor();
        bg1 = bg;
        fg = application.getConfForegroundColor();

        df = application.getDefaultFont();
        // Same font family and size as the default font, only bold; used for the checkbox label.
        bold = new Font(df.getName(), Font.BOLD, df.getSize());

        getContentPane().add(createMainPanel());
        getContentPane().setBackground(bg);
        setLayer(JLayeredPane.PALETTE_LAYER);
        // Sizes the window from the panels' preferred sizes, including the buttons' preferred
        // sizes set in createButtonPanel.
        pack();
    }

    protected JPanel createMainPanel() {

        enableSearch = new JCheckBox(application.getResourceString("ENABLE_SEARCH_LABEL"), userSetup.isLuceneSearchIsSelected());
        enableSearch.setFont(bold);
        enableSearch.setBackground(bg);
        enableSearch.setForeground(fg);
        
        // With no search level, the checkbox is unchecked and disabled, and flag false disables
        // the radio buttons too, so confirm will save search as off.
        if (searchLevel == manager.LUCENE_NO_SEARCH) {
            enableSearch.setEnabled(false);
            enableSearch.setSelected(false);
            flag = false;
        }
        else if(searchLevel == manager.LUCENE_SERVER_SERCH) {
        	status = SYMBOL_DESC_SEARCH;
        	flag = false;	
        }
        // The listener refers to radio buttons created further down; this works because it runs
        // only on a click, after createMainPanel has assigned them.
        enableSearch.addActionListener(new ActionListener(){
		public void actionPerformed(ActionEvent e) {
				boolean enable = enableSearch.isSelected();
				if(searchLevel==manager.LUCENE_CLIENT_SEARCH) {
					symbolSearch.setEnabled(enable);
					descSearch.setEnabled(enable);
					symbolAndDesc.setEnabled(enable);
				}
			}
		});
        
        symbolSearch = new JRadioButton(application.getResourceString("SYMBOL_SEARCH_LABEL"));
        symbolSearch.setFont(df);
        symbolSearch.setBackground(bg);
        symbolSearch.setForeground(fg);
       
        // If the saved status matches none of the three codes, no radio button starts selected and
        // confirm leaves the stored search type unchanged.
        symbolSearch.setSelected(status == SYMBOL_SEARCH);
        symbolSearch.setEnabled(flag);
        
        descSearch = new JRadioButton(application.getResourceString("DESC_SEARCH_LABEL"));
        descSearch.setFont(df);
        descSearch.setBackground(bg);
        descSearch.setForeground(fg);
        
        descSearch.setSelected(status == DESC_SEARCH);
        descSearch.setEnabled(flag);
        
        symbolAndDesc = new JRadioButton(application.getResourceString("SYMBOL_DESC_LABEL"));
        symbolAndDesc.setFont(df);
        symbolAndDesc.setBackground(bg);
        symbolAndDesc.setForeground(fg);
        
        symbolAndDesc.setSelected(status == SYMBOL_DESC_SEARCH);
        symbolAndDesc.setEnabled(flag);
        
        // The group keeps at most one of the three options selected at a time.
        ButtonGroup group = new ButtonGroup();
        group.add(symbolSearch);
        group.add(descSearch);
        group.add(symbolAndDesc);
        
        //options panel
        JPanel upPanel = GraphicUtil.createPanelWithInsets(new Insets(0, 5, 0, 5));
        upPanel.setLayout(new BorderLayout(3, 3));
        upPanel.setBackground(bg);
        
        upPanel.add("Center", enableSearch);
        
        // The left inset of 40 indents the radio buttons beneath the checkbox they depend on.
        JPanel downPanel = GraphicUtil.createPanelWithInsets(new Insets(1, 40, 3, 10));
        downPanel.setBackground(bg);
        downPanel.setLayout(new BorderLayout(5, 2));
        
        downPanel.add("North", symbolSearch);
        downPanel.add("Center", descSearch);
        downPanel.add("South", symbolAndDesc);
        
        JPanel panel = GraphicUtil.createPanelWithInsets(new Insets(5, 5, 5, 20));
        panel.setLayout(new BorderLayout(0, 0));
        panel.setBackground(bg);
        panel.setBorder(BorderFactory.createCompoundBorder(new LineBorder(application.getConfLine1Color(), 1), new LineBorder(application.getConfLine2Color(), 1)));
        panel.add("Center", upPanel);
        panel.add("South", downPanel);

        //main panel   
        JPanel mainPanel = GraphicUtil.createPanelWithInsets(new Insets(5, 10, 2, 10));
        mainPanel.setBackground(bg1);
        mainPanel.setLayout(new BorderLayout(0, 0));
        mainPanel.add("North", panel);
        mainPanel.add("South", createButtonPanel());

        return mainPanel;
    }

    protected JPanel createButtonPanel() {

        JButton btnOk = GraphicUtil.createGradientTextButton(df, application.getResourceString("OK_BTN_LABEL"), bg1);
        // Button width grows with the font size, e.g. size 12 gives 73 + 12 = 85 pixels, while the
        // height stays at 18.
        btnOk.setPreferredSize(new Dimension(73 + application.getFontSize(), 18));
        btnOk.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                confirm();
                close();
            }
        });

        JButton btnApply = GraphicUtil.createGradientTextButton(df, application.getResourceString("APPLY_BTN_LABEL"), bg1);
        btnApply.setPreferredSize(new Dimension(73 + application.getFontSize(), 18));
        btnApply.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                confirm();
            }
        });

        JButton btnCancel = GraphicUtil.createGradientTextButton(df, application.getResourceString("CANCEL_BTN_LABEL"), bg1);
        btnCancel.setPreferredSize(new Dimension(73 + application.getFontSize(), 18));
        btnCancel.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                close();
            }
        });

        JPanel buttonPanel = GraphicUtil.createPanelWithInsets(new Insets(5, 0, 0, 0));
        GridBagLayout gbl = new GridBagLayout();
        GridBagConstraints gbc = new GridBagConstraints();
        buttonPanel.setLayout(gbl);
        buttonPanel.setBackground(bg1);
        gbc.insets = new Insets(0, 3, 5, 3);
        gbc.fill = GridBagConstraints.NONE;
        gbc.anchor = GridBagConstraints.CENTER;
        gbc.weightx = 0.0;
        // Columns 1 to 3 of row 0 with zero weight keep each button at its preferred size,
        // centered in the panel.
        GraphicUtil.gblAdd(buttonPanel, btnOk, gbc, 1, 0, 1, 1);
        GraphicUtil.gblAdd(buttonPanel, btnApply, gbc, 2, 0, 1, 1);
        GraphicUtil.gblAdd(buttonPanel, btnCancel, gbc, 3, 0, 1, 1);
        return buttonPanel;
    }

    /**
     * Saves the checkbox state as the enabled flag, and the search type only if some radio button
     * is selected, then persists the setup; Apply calls this without closing the window.
     */
    public void confirm() {

        if (enableSearch.isSelected()) {
            userSetup.setLuceneSearchIsSelected(true);
        } else {
            userSetup.setLuceneSearchIsSelected(false);
        }
        if (symbolSearch.isSelected()) {
            userSetup.setSearchType(SYMBOL_SEARCH);
        } else if (descSearch.isSelected()) {
            userSetup.setSearchType(DESC_SEARCH);
        } else if (symbolAndDesc.isSelected()) {
            userSetup.setSearchType(SYMBOL_DESC_SEARCH);
        }
        application.writeUserSetup(userSetup);
    }

    public void close() {
        // setClosed can be vetoed and throw; the exception is printed and the window stays open.
        try {
            this.setClosed(true);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * A one-element array with a null entry, the same length as the single Application parameter
     * listed by getConstructorParamClasses.
     */
    public static Object[] getDefaultParameters() {
        return new Object[]{null};
    }

    public static Class[] getConstructorParamClasses() {
        return new Class[]{Application.class};
    }

    /**
     * These overrides have empty bodies, so closing the window, reloading graphics or toggling the
     * highlighter triggers no extra work here.
     */
    public void onClose() {
    }

    public void reloadGraphics() {
    }

    public void setHighlighterEnabled(boolean flag, boolean mono) {
    }

    /**
     * No help topic is given for this window.
     */
    public String getHelpName() {
        return null;
    }
}
