/*
 * Builds a fixed-size dark About window from the application's resources. Two HTML panes with the
 * client version label between them sit in a scroll pane at the top, a legal-notice text area with
 * a gradient title bar fills the middle, and a bottom row shows the Java version, the default
 * locale and the server version. The constructor reads the client and server versions once from
 * the version-checker manager. Each time the frame is shown, setVisible starts a background thread
 * that asks the manager again, rewrites both labels and then queues a relayout on the event
 * thread. Links activated in the lower HTML pane are opened through JNLPUtil first, with
 * BrowserLauncher as the fallback.
 */
package it.milevo.app.redux.application;

import it.milevo.app.redux.application.manager.AppVersionCheckerManager;
import it.milevo.app.redux.awt.GradientJPanel;
import it.milevo.app.redux.awt.GraphicUtil;
import it.milevo.app.redux.awt.ui.GradientScrollBarUI;
import it.milevo.util.JNLPUtil;
import it.milevo.util.bro.BrowserLauncher;
import it.milevo.util.logging.LoggingService;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.net.URL;
import java.util.Locale;

import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;
import javax.swing.plaf.ScrollBarUI;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;
import javax.swing.text.html.HTMLDocument;

public class AboutFrame extends JFrame {

    /**
     * Shown in place of a version number whenever the manager returns null, both at construction
     * and on refresh.
     */
    private final static String EMPTY_LABEL = " ... ";

    private Font versionFont;

    /**
     * Source of resource strings, images, fonts and the version-checker manager; the constructor
     * dereferences it at once, so it must not be null.
     */
    protected Application application;

    /**
     * Kept in a field because refresh queries it from a background thread long after construction.
     */
    private AppVersionCheckerManager appVersionCheckerManager;

    /**
     * Upper HTML pane, placed above the client version label.
     */
    protected JTextPane editorPane_0;

    /**
     * Lower HTML pane that carries the hyperlink listener; the constructor restyles its document
     * after loading.
     */
    protected JEditorPane editorPane;

    /**
     * Near-black background used by the frame, the panels, the labels and both HTML panes.
     */
    protected Color backColor;

    protected Color foreColor;

    private JPanel northPanel;

    private JPanel southPanel;

    private JLabel clientVersionLabel;

    private JLabel serverVersionLabel;

    private JLabel versionLabel;

    public AboutFrame(Application application) {
        this.application = application;
        appVersionCheckerManager = application.getAppVersionCheckerManager();

        // The colours must be set before the two create methods run, because those methods read
        // backColor and foreColor.
        backColor = Color.decode("0x0C0C0C");
        foreColor = Color.WHITE;
        getContentPane().setBackground(backColor);
        Font font = application.getDefaultFont();
        this.setBackground(backColor);
        createEditorPane0();
        createEditorPane();

        setIconImage(application.getImage("smallicon").getImage());

        versionFont = new Font("arial,helvetica", Font.BOLD, 16);

        // The initial values come from the manager's separate getters; refresh later fetches both
        // through getClientServerVersion.
        String numberVersionC = appVersionCheckerManager.getClientVersion();
        numberVersionC = numberVersionC != null ? numberVersionC : EMPTY_LABEL;
        String versionS = application.getResourceString("CLIENT_VERSION_LBL") + ": " + numberVersionC;

        clientVersionLabel = new JLabel(versionS);
        clientVersionLabel.setFont(versionFont);
        clientVersionLabel.setBackground(backColor);
        clientVersionLabel.setForeground(foreColor);

        JPanel versionPanel = GraphicUtil.createPanelWithInsets(new Insets(0, 0, 0, 0));
        GridBagLayout gbl = new GridBagLayout();
        GridBagConstraints gbc = new GridBagConstraints();
        versionPanel.setLayout(gbl);
        versionPanel.setBackground(backColor);

        gbc.weightx = 0;
        gbc.anchor = GridBagConstraints.CENTER;
        GraphicUtil.gblAdd(versionPanel, clientVersionLabel, gbc, 1, 1, 1, 1);

        northPanel = new JPanel();
        northPanel.setLayout(new BorderLayout(0, 0));
        northPanel.add("North", editorPane_0);
        northPanel.add("Center", versionPanel);
        northPanel.add("South", editorPane);

        // Only the HTML panes and the client version scroll; the 480 by 450 preferred size caps
        // that block, so taller HTML scrolls instead of stretching the frame.
        JScrollPane scrollPane = new JScrollPane(northPanel);
        scrollPane.setPreferredSize(new Dimension(480, 450));
        scrollPane.setMinimumSize(new Dimension(10, 10));

        // The content pane uses BorderLayout: the scroll pane goes North, the legal notice Center
        // and the version row South.
        getContentPane().setLayout(new BorderLayout(0, 0));
        getContentPane().add("North", scrollPane);

        versionLabel = new JLabel("java version = " + System.getProperties().getProperty("java.version") + "  "
            + Locale.getDefault());
        versionLabel.setFont(application.getDefaultFont());
        versionLabel.setForeground(foreColor);
        versionLabel.setBackground(backColor);

        String numberVersionS = appVersionCheckerManager.getServerVersion();
        numberVersionS = numberVersionS != null ? numberVersionS : EMPTY_LABEL;
        serverVersionLabel = new JLabel(application.getResourceString("SERVER_VERSION_LBL") + ": " + numberVersionS);
        serverVersionLabel.setFont(application.getDefaultFont());
        serverVersionLabel.setForeground(foreColor);
        serverVersionLabel.setBackground(backColor);

        southPanel = GraphicUtil.createPanelWithInsets(new Insets(0, 5, 0, 5));
        gbl = new GridBagLayout();
        gbc = new GridBagConstraints();
        southPanel.setLayout(gbl);
        southPanel.setBackground(backColor);

        gbc.weightx = 0;
        gbc.anchor = GridBagConstraints.WEST;
        GraphicUtil.gblAdd(southPanel, versionLabel, gbc, 0, 0, 1, 1);
        // The empty label between the two version labels takes all spare width through weightx 1,
        // which pushes the Java version to the left edge and the server version to the right edge.
        gbc.weightx = 1;
        GraphicUtil.gblAdd(southPanel, new JLabel(), gbc, 1, 0, 1, 1);
        gbc.weightx = 0;
        GraphicUtil.gblAdd(southPanel, serverVersionLabel, gbc, 2, 0, 1, 1);

        String noteLegaliText = application.getResourceString("NOTA_LEGALE_TESTO");

        // Twelve rows by fifty columns set the preferred size; word wrapping together with
        // HORIZONTAL_SCROLLBAR_NEVER keeps long notice lines inside that width.
        final JTextArea noteLegali = new JTextArea(noteLegaliText, 12, 50);
        noteLegali.setForeground(this.foreColor);
        noteLegali.setMargin(new Insets(10, 10, 10, 10));
        noteLegali.setBackground(Color.decode("#373739"));
        noteLegali.setEditable(false);
        noteLegali.setLineWrap(true);
        noteLegali.setWrapStyleWord(true);
        noteLegali.setFont(font);

        JLabel title = new JLabel("   " + application.getResourceString("NOTA_LEGALE_TITOLO"));
        title.setForeground(this.foreColor);
        title.setFont(new Font(application.getFont().getFontName(), Font.BOLD, 12));

        JPanel pan = new GradientJPanel(0, 0, new java.awt.Color(0, 0, 0), 0, 26, Color.decode("#414143"), false);
        pan.setLayout(new FlowLayout(FlowLayout.LEFT));
        pan.add(title);

        JScrollPane testScroller = new JScrollPane(noteLegali,
                                                   JScrollPane.VERTICAL_SCROLLBAR_ALWAYS,
                                                   JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        testScroller.setBackground(Color.decode("#373739"));
        testScroller.setBounds(845, 20, 20, 35);
        // The vertical bar is always present and is painted by GradientScrollBarUI in the frame's
        // background colour.
        testScroller.getVerticalScrollBar()
            .setUI((ScrollBarUI)GradientScrollBarUI.createUI(testScroller.getVerticalScrollBar(), backColor));

        JPanel panelCenter = new JPanel(new BorderLayout());
        panelCenter.setBackground(Color.decode("#373739"));
        panelCenter.add("North", pan);
        panelCenter.add("Center", testScroller);

        getContentPane().add("Center", panelCenter);
        getContentPane().add("South", southPanel);

        // The cast holds because createEditorPane installs an HTML editor kit before setPage.
        HTMLDocument doc = (HTMLDocument)editorPane.getDocument();
        // Sets the lower document's default style to font size 2 in Arial and registers it again
        // under the same name.
        Style st = doc.getStyle("default");
        int size = StyleConstants.getFontSize(st);
        StyleConstants.setFontSize(st, 2);
        StyleConstants.setFontFamily(st, "arial");
        size = StyleConstants.getFontSize(st);
        doc.addStyle("default", st);

        setTitle("About");
        setResizable(false);
    }

    /**
     * Each call starts a new thread for the manager query, so setVisible returns without waiting
     * for the versions.
     */
    private void refresh() {
        Runnable runnable = new Runnable() {

            public void run() {

                String[] clientServerVersion = appVersionCheckerManager.getClientServerVersion();
                // Index 0 holds the client version and index 1 the server version, so the returned
                // array needs at least two elements; a null entry is shown as EMPTY_LABEL.
                String numberVersionC = clientServerVersion[0];
                numberVersionC = numberVersionC != null ? numberVersionC : EMPTY_LABEL;
                String numberVersionS = clientServerVersion[1];
                numberVersionS = numberVersionS != null ? numberVersionS : EMPTY_LABEL;
                clientVersionLabel.setText(application.getResourceString("CLIENT_VERSION_LBL") + ": " + numberVersionC);
                serverVersionLabel.setText(application.getResourceString("SERVER_VERSION_LBL") + ": " + numberVersionS);

                // Label text width changes, so the layout is redone, on the event thread: validating
                // here would lock the tree against the event thread updating the HTML panes.
                SwingUtilities.invokeLater(new Runnable() {

                    public void run() {
                        invalidate();
                        validate();
                    }
                });
            }
        };

        new Thread(runnable).start();
    }

    /**
     * super.setVisible runs first, so the frame appears with the versions it already knows; only
     * showing the frame, not hiding it, starts a refresh.
     */
    public void setVisible(boolean visible) {

        super.setVisible(visible);

        if (visible) {
            refresh();
        }
    }

    /**
     * Loads the upper HTML from the application's aboutHtml_0 resource, or from
     * resources/about_0.htm next to this class when there is no application. A bad or null URL
     * makes setPage throw, which is caught: the pane stays empty and the URL is printed to stderr.
     */
    public void createEditorPane0() {

        editorPane_0 = new JTextPane();
        editorPane_0.setForeground(this.foreColor);
        editorPane_0.setBackground(this.backColor);

        URL htmlUrl = null;
        if (application != null) {
            htmlUrl = application.getResource("aboutHtml_0");

        } else {
            htmlUrl = getClass().getResource("resources/about_0.htm");
        }

        try {
            editorPane_0.setPage(htmlUrl);
        } catch (Exception e) {
            System.err.println("Attempted to read a bad URL: " + htmlUrl);
        }

        editorPane_0.setEditable(false);

    }

    /**
     * Loads the lower pane with the same resource-or-classpath scheme and the same stderr
     * fallback, using aboutHtml and resources/about.htm, and then attaches the link handler.
     */
    public void createEditorPane() {

        editorPane = new JEditorPane();
        editorPane.setContentType("text/html");
        editorPane.setForeground(this.foreColor);
        editorPane.setBackground(this.backColor);

        URL htmlUrl = null;
        if (application != null) {
            htmlUrl = application.getResource("aboutHtml");

        } else {
            htmlUrl = getClass().getResource("resources/about.htm");
        }

        try {
            editorPane.setPage(htmlUrl);
        } catch (Exception e) {
            System.err.println("Attempted to read a bad URL: " + htmlUrl);
        }

        editorPane.setEditable(false);

        editorPane.addHyperlinkListener(new HyperlinkListener() {

            public void hyperlinkUpdate(HyperlinkEvent e) {
                // Only ACTIVATED events are handled, so hovering over a link does nothing.
                if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
                    URL url = e.getURL();
                    // A false result from showURL means the JNLP route did not open the link, so
                    // the desktop browser launcher is tried next; if that throws, the user sees an
                    // error dialog and the exception is logged.
                    if (!JNLPUtil.showURL(url)) {
                        try {
                            BrowserLauncher.openURL(url.toString());
                        } catch (Exception ioe) {
                            application.showMessageDialog("Impossibile avviare il browser: \n" + url.toString(),
                                                          "Errore!");
                            LoggingService.getDefaultLogger().logError(this, ioe);
                        }
                    }
                }
            }
        });
    }
}
