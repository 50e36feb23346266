/*
 * Admin window that runs a DDE order-entry server, logs each incoming order result in a text area
 * and lets the user pick the trade account that the order-entry manager uses for dispatched
 * orders. The constructor builds the account selector and the log area, creates the server and
 * then calls start(), which runs the server and registers the selected account. When the window
 * closes, stop() prints the log to standard output, clears it, unsets the account and stops the
 * server. If the server cannot be created, the window still opens, and start and stop do nothing.
 */
package it.milevo.app.redux.application;

import it.milevo.app.redux.application.dde.orderentry.ReduxDDEOrderEntryServer;
import it.milevo.app.redux.awt.GraphicUtil;
import it.milevo.app.redux.awt.RoundComboBox;
import it.milevo.app.redux.awt.ui.GradientScrollBarUI;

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
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.border.LineBorder;
import javax.swing.plaf.ScrollBarUI;

public class ReduxDDEOrdersDispatcher extends InternalWindow {
    /**
     * Null when the native link fails at construction; start() and stop() both check for null and
     * then do nothing.
     */
    protected ReduxDDEOrderEntryServer ddeServer ;
    protected JTextArea textArea ;
    protected RoundComboBox accountCombo ;
    /**
     * Parallel to accountsIds: the same index holds an account's description here and its id
     * there, so the combo's selected index can be turned into an id.
     */
    protected String [] accountsDesc ;
    protected String [] accountsIds ;
    protected Application application ;
    protected Thread th ;

    public ReduxDDEOrdersDispatcher(Application appl) {
        super(appl, "ReduxDDEOrdersDispatcher", null, "External Interface Admin", true, true, true, true);

        application = appl ;
        Font f = application.getDefaultFont() ;
        Color bg = application.getBackgroundColor() ;
        Color bg1 = application.getBackground1Color() ;
        Color fg = application.getForegroundColor() ;

        textArea = new JTextArea() ;
        // The log area uses a fixed bold 12-point dialog font instead of the application default
        // font.
        textArea.setFont(new Font("dialog", Font.BOLD, 12)) ;
        textArea.setBackground(bg) ;
        textArea.setForeground(fg) ;
        textArea.setBorder(BorderFactory.createCompoundBorder(new LineBorder(GraphicUtil.getLightColor(application.getBackgroundColor(), 60), 1), new LineBorder(GraphicUtil.getLightColor(application.getBackgroundColor(), 70), 1))) ;

        JScrollPane scrollPane = new JScrollPane(textArea) ;
        scrollPane.getHorizontalScrollBar().setUI( (ScrollBarUI)GradientScrollBarUI.createUI(scrollPane.getHorizontalScrollBar(), application.getConfBackgroundColor())) ;
        scrollPane.getVerticalScrollBar().setUI( (ScrollBarUI)GradientScrollBarUI.createUI(scrollPane.getVerticalScrollBar(), application.getConfBackgroundColor())) ;
        scrollPane.setBorder(BorderFactory.createEmptyBorder());
        JPanel areaPanel = GraphicUtil.createPanelWithInsets(new Insets(20, 20, 20, 20)) ;
        areaPanel.setBackground(bg1) ;
        areaPanel.setLayout(new BorderLayout(0, 0)) ;
        areaPanel.add(scrollPane, BorderLayout.CENTER) ;

        // Each row holds the account id at index 0 and its description at index 1; for example, a
        // row {"A1", "Main"} shows "Main" in the combo and sends "A1" to the manager.
        String [][] userAccounts = application.getUserManager().getTradeAccount() ;
        accountsDesc = new String[userAccounts.length] ;
        accountsIds= new String[userAccounts.length] ;
        for (int i =0 ; i< userAccounts.length; i++) {
            accountsIds[i] = userAccounts[i][0] ;
            accountsDesc[i] = userAccounts[i][1] ;
        }

        accountCombo = new RoundComboBox(accountsDesc, application.getBackgroundColor()) ;
        accountCombo.setFont(f) ;
        String defaultAccountId = application.getUserSetup().getDefaultAccount() ;

        // The default account is stored as an id, so it is turned into its description before the
        // combo selection is set.
        if (defaultAccountId != null) {
            String desc = application.getUserManager().getDescFromAccountId(defaultAccountId) ;
            accountCombo.setSelectedItem(desc);
        }

        // Keeps the natural width plus 3 pixels but forces a 17-pixel height so the combo fits the
        // compact toolbar row.
        accountCombo.setPreferredSize(new Dimension(accountCombo.getPreferredSize().width+3, 17));

        JPanel panel = GraphicUtil.createPanelWithInsets(new Insets(4, 3, 4, 3)) ;
        panel.setBackground(application.getBackgroundColor());

        GridBagLayout gbl = new GridBagLayout() ;
        GridBagConstraints gbc = new GridBagConstraints() ;

        panel.setLayout(gbl) ;

        gbc.insets = new Insets(1, 2, 1, 3) ;
        gbc.fill = GridBagConstraints.NONE ;
        gbc.weightx = 0.0 ;
        gbc.anchor = GridBagConstraints.WEST;

        //- Conti
        JLabel label = new JLabel("TradeAccounts") ;
        label.setBackground(bg) ;
        label.setForeground(fg) ;
        label.setFont(new Font(f.getFontName(), Font.BOLD, f.getSize()));
        GraphicUtil.gblAdd(panel, label, gbc, 0, 0, 1, 1);
        GraphicUtil.gblAdd(panel, accountCombo, gbc, 1, 0, 1, 1) ;
        // The empty label in column 2 has weight 1 and takes all the extra width, which keeps the
        // label and combo pinned to the left.
        gbc.weightx = 1.0 ;
        GraphicUtil.gblAdd(panel, new JLabel(), gbc, 2, 0, 1, 1) ;

        getContentPane().setLayout(new BorderLayout(0, 0)) ;
        getContentPane().add(BorderLayout.NORTH, panel) ;
        getContentPane().add(BorderLayout.CENTER, areaPanel) ;

        // UnsatisfiedLinkError means the JVM could not bind the server's native code; the error is
        // printed and the window goes on without a server.
        try {
            ddeServer = new ReduxDDEOrderEntryServer(appl, textArea) ;
        }
        catch (UnsatisfiedLinkError e) {
            ddeServer = null ;
            e.printStackTrace();
        }
        // Each new selection is pushed to the order-entry manager right away, so later orders use
        // the new account id.
        accountCombo.addActionListener(new ActionListener() {
          public void actionPerformed(ActionEvent e) {
            application.getOrderEntryManager().setOrdersDispatcherAccount(accountsIds[accountCombo.getSelectedIndex()]) ;
          }
        }) ;
        // Starts the server during construction, so the account is registered as soon as the
        // window exists.
        start();

        setSize(400,350) ;
    }

    //--orderReceived
    public void orderReceived(String symbol, String sign, long quantity, double price, String priceParameter, Number result) {
        // A null result is shown as a permission error, a result of zero or less as an error code,
        // and a positive result as the new order number; for example, 1234 logs "Order Number
        // 1234" and -5 logs "ERROR -5".
        if (result==null)
          textArea.append("Received order - Symbol = "+symbol+" quantity = "+quantity+" price = "+price+"\nResult : ERROR permission denied\n");
        else {
          if (result.longValue()<=0)
            textArea.append("Received order - Symbol = "+symbol+" quantity = "+quantity+" price = "+price+"\nResult :  ERROR "+result.longValue()+"\n");
          else
            textArea.append("Received order - Symbol = "+symbol+" quantity = "+quantity+" price = "+price+"\nResult : Order Number "+result.longValue()+"\n");
       }
  }

    //--start
    public void start() {
        try {
            if (ddeServer!=null) {
                ddeServer.runServer() ;
                // The account is registered only after runServer() returns normally; if it throws,
                // the catch below prints the trace and no account or start message is set.
                application.getOrderEntryManager().setOrdersDispatcherAccount(accountsIds[accountCombo.getSelectedIndex()]) ;
                textArea.append("Remote Interface started\n");
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    //--stop
    public void stop() {
        try {
            if (ddeServer!=null) {
                // The log is written to standard output before it is cleared, so the session's
                // order history is not lost when the window closes.
                System.out.println(" ReduxDDEOrdersDispatcher : "+textArea.getText());
                textArea.setText("");
                // The dispatcher account is cleared before the server stops, so the manager no
                // longer holds an account for a dispatcher that is shutting down.
                application.getOrderEntryManager().setOrdersDispatcherAccount(null) ;

                ddeServer.stopServer() ;
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    //--onClose
    public void onClose() {
        // Closing the window is the only path in this class that stops the server.
        stop() ;
    }

    //--reloadGraphics
    public void reloadGraphics() {
    }

    //--setHighlighterEnabled
    public void setHighlighterEnabled(boolean flag, boolean mono) {
    }

    //--getHelpName
    public String getHelpName() { return ""; }
}
