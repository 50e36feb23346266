/*
 * Shows the latest news headline of the current day in a single-line, read-only text field, with a
 * word-wrapped tooltip and a popup window for the full text. The constructor builds the field,
 * tooltip and popup frame, wires the mouse listeners and context menus, and, when enabled, starts
 * a thread that loads today's first news row and registers the panel with the news manager. Each
 * pushed row goes through update, which replaces the shown item when its timestamp is not older
 * and resets the cached content. The fields lastNews, lastNewsContent and lastCalledNewsId are
 * shared by update, the tooltip worker and the double-click handler. The menu toggles add or
 * remove listeners and save their flags in the user setup.
 */
package it.milevo.app.redux.application.panel;

import it.milevo.app.redux.application.Application;
import it.milevo.app.redux.application.InternalWindowSwingWorker;
import it.milevo.app.redux.application.bean.NewsFilterData;
import it.milevo.app.redux.application.constant.QTConstant;
import it.milevo.app.redux.awt.GradientComponent;
import it.milevo.app.redux.awt.GraphicUtil;
import it.milevo.app.redux.awt.MySeparator;
import it.milevo.app.redux.awt.RoundTextField;
import it.milevo.app.redux.data.DataI;
import it.milevo.app.redux.data.TableDataI;
import it.milevo.app.redux.table.UpdateListener;
import it.milevo.app.redux.util.PopupHtmlFrame;
import it.milevo.app.redux.util.PopupListener;
import it.milevo.app.redux.util.WordWrapToolTip;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Date;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JInternalFrame;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;

/**
 * Implements UpdateListener so the news manager can push rows into update, and GradientComponent
 * so gradient painting takes its colors and points from the parent.
 */
public class ExternalNewsPanel extends ExtractPanel implements UpdateListener, GradientComponent {


    /**
     * Larghezza del field di testo che contiene la news
     */
    public static final int TEXT_FIELD_WIDTH = 450;

    /**
     * Il tooltip associato alla casella di testo, visualizzato quando il mouse
     * e' posizionato sulla news
     */
    protected NewsTooltip tooltip;
    /**
     * Applicazione
     */
    protected Application application;
    /**
     * Il field di testo
     */
    protected RoundTextField textField;
    /**
     * Frame usato come massimizzazione della news
     */
    protected PopupHtmlFrame newsContentFrame;
    /**
     * Listener per la gestione del click sulla news
     */
    protected MouseListener showNewContentListener;
    /**
     * Ultima news che e' stata comunicata dal frame
     */
    protected DataI lastNews;
    /**
     * Testo dell'ultima news che e' stata comunicata dal frame
     */
    protected String lastNewsContent;
    /**
     * Id dell'ultima news della quale e' stato invocato il serice per recuperare
     * il contenuto della news
     */
    protected String lastCalledNewsId;
    /**
     * Menu popup visualizzato sopra il frame di massimizzazione della news
     */
    protected JPopupMenu newsContentMenu;
    /**
     * Menu popup visualizzato sul field di testo
     */
    protected JPopupMenu disableMenu;
    /**
     * Listener per la gestione del popup menu del field di testo
     */
    protected PopupListener disableMenuListener;

    /**
     * When true the panel receives news from the news manager; changeState flips it and saves the
     * new value in the user setup.
     */
    protected boolean isEnabled = true;
    /**
     * Mostra il testo della news nel tooltip
     */
    protected boolean showTooltip = true;
    /**
     * Blocca l'aggiornamento del testo della news nel tooltip
     */
    protected boolean blockNewsText = true;
    /**
     * Attributo che indica gli insets da usare come bordi, i valori di default
     * sono 6 in alto e in basso e 0 ai lati.
     * A disposizione dell'utente per l'impostazione di nuovi valori
     */
    private Insets insets = new Insets(6, 0, 6, 0);

    /**
     * Costruttore
     */
    public ExternalNewsPanel(Application appl, JInternalFrame ownerFrame, boolean enable, boolean showTooltip, boolean blockNewsText) {
        // The three flags must be set before createPopupMenus and the NewsTooltip constructor run,
        // because both read them to set the initial checkbox states and whether the tooltip
        // listener stays registered.
        this.application = appl;
        this.isEnabled = enable;
        this.showTooltip = showTooltip;
        this.blockNewsText = blockNewsText;
        setBackground(QTConstant.TRASPARENCY);
        textField = new RoundTextField("", QTConstant.TRASPARENCY);
        textField.setFont(application.getDefaultFont());
        textField.setBackground(Color.white);
        textField.setForeground(application.getConfForegroundColor());
        textField.setSelectionColor(application.getConfBackgroundColor());
        textField.setSelectedTextColor(application.getConfForegroundColor());
        textField.setEditable(false);
        textField.setBorder(BorderFactory.createEmptyBorder(0, 10, 0, 10));
        // The fixed width matches TEXT_FIELD_WIDTH, which update also uses as the pixel limit for
        // truncating the headline.
        textField.setMaximumSize(new Dimension(TEXT_FIELD_WIDTH, 17));
        textField.setPreferredSize(new Dimension(TEXT_FIELD_WIDTH, 17));
        setLayout(new BorderLayout(0, 0));
        add("Center", textField);
        // The tooltip is created after the text field because its constructor attaches a mouse
        // listener to that field.
        tooltip = new NewsTooltip(application.getExternalFrame(), textField);
        tooltip.setBackground(GraphicUtil.getLightColor(application.getBackgroundColor(), 30));
        tooltip.setForeground(application.getConfForegroundColor());
        tooltip.setFont(application.getDefaultFont());
        tooltip.setText(" ");
        // The popup frame reuses the tooltip colors, so it has to be built after the tooltip
        // background and foreground are set.
        newsContentFrame = new PopupHtmlFrame(application,
                application.getImage("smallicon").getImage(),
                tooltip.getBackground(), tooltip.getForeground(), application.getDefaultFont());
        addPopupFrameMouseListener();
        createPopupMenus();
        // When disabled, no search runs and no listener is registered, so the field stays empty
        // until changeState enables it.
        if (isEnabled) initialize();
    }

    /**
     * Runs on a new thread outside the event thread. It searches the news whose range starts and
     * ends on today's date, shows row 0 through update, then registers this panel with the same
     * filter. If a pushed row arrives later, the timestamp check in update keeps whichever item is
     * newer.
     */
    private void initialize() {
        Runnable runnable = new Runnable() {
            public void run() {
                TableDataI newsData = application.getNewsManager().search(new NewsFilterData(null, application.getTodayDate(), application.getTodayDate(), null));
                // A null or empty result shows nothing; the field fills on the first row pushed by
                // the news manager.
                if (newsData != null && newsData.getRowCount() > 0) {
                    update(newsData.getRowData(0), 0);
                }
                Date today = application.getTodayDate();
                application.getNewsManager().addListener(ExternalNewsPanel.this, new NewsFilterData(null, today, today, null));
            }
        };
        new Thread(runnable).start();

    }

    /**
     * Creazione del popup menu utilizzato dal frame che contiene il contenuto della news
     */
    public void createPopupMenus() {
        Color bg = application.getConfBackgroundColor();
        Color fg = application.getConfForegroundColor();
        Font font = application.getDefaultFont();

        // Disable list
        AbstractAction toggleEnableAction = new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                changeState();
            }
        };
        disableMenu = new JPopupMenu();
        // The checkbox starts from isEnabled, and changeState flips the flag on each click, so the
        // two stay in step only while nothing else calls changeState.
        JCheckBoxMenuItem checkItem = new JCheckBoxMenuItem(application.getResourceString("ENABLE_LABEL"), isEnabled);
        checkItem.addActionListener(toggleEnableAction);
        checkItem.setBackground(bg);
        checkItem.setForeground(fg);
        checkItem.setFont(font);

        disableMenu.add(checkItem);
        disableMenu.add(new MySeparator(bg));

        // The local action and checkbox variables are reused for the tooltip toggle; each item
        // keeps its own action.
        toggleEnableAction = new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                changeTooltipState();
            }
        };
        checkItem = new JCheckBoxMenuItem(application.getResourceString("SHOW_TEXT_NEWS_LABEL"), showTooltip);
        checkItem.addActionListener(toggleEnableAction);
        checkItem.setBackground(bg);
        checkItem.setForeground(fg);
        checkItem.setFont(font);

        disableMenu.add(checkItem);


        disableMenuListener = new PopupListener(disableMenu);

        // Only flips and saves the flag; its effect is in update, which skips refreshing a visible
        // tooltip while the text is blocked.
        AbstractAction blockTextAction = new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                blockNewsText = !blockNewsText;
                application.getUserSetup().setBlockLastNewsText(blockNewsText);
                application.writeUserSetup(application.getUserSetup());
            }
        };

        checkItem = new JCheckBoxMenuItem(application.getResourceString("BLOCK_TEXT_NEWS_LABEL"), blockNewsText);
        checkItem.addActionListener(blockTextAction);
        checkItem.setBackground(bg);
        checkItem.setForeground(fg);
        checkItem.setFont(font);

        disableMenu.add(checkItem);
        // This second PopupListener replaces the first one and is the one attached to the field
        // next; it wraps the same disableMenu, so all three items appear.
        disableMenuListener = new PopupListener(disableMenu);


        textField.addMouseListener(disableMenuListener);

        // ----------------------------------------------------------------------------------------------------------------
        //  CREAZIONE DEL POPUP MENU UTILIZZATO SUL FRAME DELLA NEWS
        // ----------------------------------------------------------------------------------------------------------------
        newsContentMenu = new JPopupMenu();
        JMenuItem menuItem = new JMenuItem(new CopyTextAction(application.getResourceString("COPY_TEXT_LABEL")));
        menuItem.setBackground(bg);
        menuItem.setForeground(fg);
        menuItem.setFont(font);
        newsContentMenu.add(menuItem);
        newsContentMenu.add(new MySeparator(bg));
        menuItem = new JMenuItem(new PrintAction(application.getResourceString("printLabel")));
        menuItem.setBackground(bg);
        menuItem.setForeground(fg);
        menuItem.setFont(font);
        newsContentMenu.add(menuItem);
        PopupListener framePopupListener = new PopupListener(newsContentMenu);
        newsContentFrame.addPopupMouseListener(framePopupListener);

    }

    /**
     * Abilita/disabilita il ricevimento delle news
     */
    public void changeState() {
        // Disabling unregisters the panel, clears the cached news so the double-click handler
        // returns early, removes the listeners and blanks the field. Enabling calls initialize
        // again, which runs a new search, and re-adds the listeners. The flag is flipped only
        // after the branch, because both branches test the old value.
        if (isEnabled) {
            application.getNewsManager().removeListener(ExternalNewsPanel.this);
            lastNews = null;
            lastNewsContent = null;
            textField.removeMouseListener(showNewContentListener);
            if (showTooltip) {
                textField.removeMouseListener(tooltip.getTooltipMouseListener());
                tooltip.setText("");
            }
            textField.setText("");

        } else {
            initialize();
            textField.addMouseListener(showNewContentListener);
            if (showTooltip) textField.addMouseListener(tooltip.getTooltipMouseListener());
        }
        isEnabled = !isEnabled;
        application.getUserSetup().setShowLastNews(isEnabled);
        application.writeUserSetup(application.getUserSetup());
    }
    /**
     * Abilita/disabilita la visualizzazione del testo della news nel tooltip
     */
    public void changeTooltipState() {
        // Listeners change only while news are enabled; otherwise just the flag flips, and
        // changeState later adds the tooltip listener if the flag is then true. Enabling calls
        // updateTooltipText first, so the text is current before the next mouse entry.
        if (isEnabled) {
            if (showTooltip) {
                textField.removeMouseListener(tooltip.getTooltipMouseListener());
            } else {
                updateTooltipText();
                textField.addMouseListener(tooltip.getTooltipMouseListener());
            }
        }
        showTooltip = !showTooltip;
        application.getUserSetup().setShowLastNewsText(showTooltip);
        application.writeUserSetup(application.getUserSetup());
    }

    /**
     * Permette di visualizzare la news in apposita finestra
     */
    public void addPopupFrameMouseListener() {
        showNewContentListener = new MouseAdapter() {
            public void mouseReleased(MouseEvent e) {
                // Acts on mouseReleased with the left button and a click count of 2, so a single
                // click does nothing here.
                if (SwingUtilities.isLeftMouseButton(e) && e.getClickCount() == 2) {
                    // se non c'e neanche l'update della news esco in quanto non c'e il content della news
                    if (lastNews == null) return;

                    // recupero l'headlineId
                    String newsId = (String) lastNews.getFieldValue(0);
                    // The body comes from the cache filled by the tooltip worker when there is
                    // one; otherwise getNewsContent is called directly inside this event handler.
                    if (newsId != null) {
                        // recupero il titolo della news
                        String title = (String) lastNews.getFieldValue(1);

                        // recupero il contenuto della news
                        String text = lastNewsContent != null ? lastNewsContent : application.getNewsManager().getNewsContent(newsId);

                        // recupero la timestamp per il titolo della finestra:
                        // viene usato il tempo in cui la news e' stata emessa
                        // altrimenti viene usata la stringa News
                        Object date = lastNews.getFieldValue(4);

                        // recupero il campo provider
                        Object code = lastNews.getFieldValue(7);

                        // controllo se il frame e' visibile
                        if (newsContentFrame.isVisible()) {
                            // Hiding an open frame first means it is shown again after the new
                            // text, title, size and location have been set.
                            newsContentFrame.setVisible(false);
                        }
                        // carico il contenuto della news nel frame
                        newsContentFrame.setText(title + "\n" + (text == null ? "" : text));
                        String frameTitle = null;
                        if (date != null && date instanceof Date) {
                            frameTitle = application.getShortTimeFormat().format((Date) date);
                        }
                        // A numeric field 4 is read as milliseconds and formatted with the short
                        // time format.
                        if (date != null && date instanceof Number) {
                            frameTitle = application.getShortTimeFormat().format(new Date(((Number) date).longValue()));
                        } else {
                            frameTitle = "News";
                        }
                        // The provider is appended in parentheses, for example "News (AB)" when
                        // the provider code is AB.
                        if (code != null) {
                            frameTitle = frameTitle + " (" + code + ")";
                        }
                        newsContentFrame.setTitle(frameTitle);
                        // Each opening resets the frame to 350 by 200 at position 0,0, discarding
                        // any size or position the user set.
                        newsContentFrame.setSize(350, 200);
                        newsContentFrame.setLocation(0, 0);
                        newsContentFrame.setVisible(true);
                    }
                }
            }
        };
        textField.addMouseListener(showNewContentListener);
    }

    /**
     * Whole-table updates are ignored; only single rows through the other update change the
     * display.
     */
    public boolean update(TableDataI data) {
        return true;
    }

    /**
     * The keyIndex argument is not used and the result is always 0. Field 4 of both rows must be a
     * Date or a Number, because getNewsDate casts anything else to Number.
     */
    public int update(DataI dataUpdate, int keyIndex) {
        // recupero il time stamp
        Date newsDate = getNewsDate(dataUpdate.getFieldValue(4));
        Date lastNewsDate = lastNews == null ? null : getNewsDate(lastNews.getFieldValue(4));
        // A news item replaces the shown one only if its timestamp is not older. Equal timestamps
        // replace it, so among items with the same time the latest to arrive wins.
        if (lastNewsDate == null || lastNewsDate.compareTo(newsDate) <= 0) {
            // A new item clears the cached body and the last fetched id, so the tooltip and the
            // double-click fetch content for the new id.
            lastNews = dataUpdate;
            lastNewsContent = null;
            lastCalledNewsId = null;

            String newsTitle = (String) dataUpdate.getFieldValue(1);
            String provider = (String) dataUpdate.getFieldValue(7);
            // Field text is time, provider and headline, for example "10:15 (AB) Rates unchanged".
            String title = application.getShortTimeFormat().format(newsDate) + " (" + provider + ") " + newsTitle;
            // Adatto la lunghezza della News alla lunghezza del Panel
            FontMetrics metric = getFontMetrics(textField.getFont());
            // When the full text is at least 450 px wide, the loop finds the first prefix length i
            // whose width reaches 420 px (450 minus 30). It keeps i-1 characters, which measure
            // under 420 px, and appends "...". If the first 60 characters reach 420 px, the first
            // 59 are kept. The loop always breaks early because the whole text is wider than 420.
            if (metric.stringWidth(title) >= TEXT_FIELD_WIDTH) {
                int i;
                for (i = 0; i < title.length(); i++) {
                    if (metric.stringWidth(title.substring(0, i)) < TEXT_FIELD_WIDTH - 30)
                        continue;
                    break;
                }
                title = title.substring(0, i - 1) + "...";
            }
            textField.setText(title);
            // aggiorna il testo del tooltip -------------------------------------------------------
            if (tooltip.isShowing()) {
                if (!blockNewsText) {
                    updateTooltipText();
                }
            }
        }
        return 0;
    }


    // Field 4 may arrive as a Date or as milliseconds.
    private Date getNewsDate(Object time) {
        // A null field is cast to Number and fails on longValue, as does any type that is neither
        // Date nor Number.
        return time instanceof Date ? (Date) time : new Date(((Number) time).longValue());
    }

    /**
     * doBefore reads the id and provider of lastNews and decides whether a fetch is needed.
     * doInBackground fetches the body only when that flag is set. doAfter builds the tooltip text
     * from lastNews and the cache and shows it. The fields set by doBefore are the ones
     * doInBackground reads.
     */
    public void updateTooltipText() {
        InternalWindowSwingWorker<String, Object> worker = new InternalWindowSwingWorker<String, Object>() {

            String newsId;
            String provider;
            boolean flagNewsContent = false;

            protected void doBefore() {
                if (lastNews == null) {
                    tooltip.setText("");
                } else {
                    // recupero l'headlineId
                    newsId = (String) lastNews.getFieldValue(0);
                    // recupero il campo provider
                    provider = (String) lastNews.getFieldValue(7);
                    // se il provider ha al massimo 3 caratteri recupero il contenuto della news, se non gia' richiesto
                    if (provider != null && provider.trim().length() <= 3) {
                        // A body is fetched only for providers whose trimmed code has at most 3
                        // characters and only when this id was not already fetched. Repeated
                        // hovers over the same item therefore call the service once, until update
                        // resets lastCalledNewsId.
                        flagNewsContent = lastCalledNewsId == null || !lastCalledNewsId.equals(newsId);
                    }
                }
            }

            //Do Task
            protected String doInBackground() throws Exception {
                if (flagNewsContent) {
                    try {
                        lastNewsContent = application.getNewsManager().getNewsContent(newsId);
                        lastCalledNewsId = newsId;
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        lastNewsContent = "";
                    }
                }
                return null;
            }

            protected void doAfter() {
                if (lastNewsContent == null || lastNewsContent.trim().length() == 0) {
                    // Storing "" rather than null means the double-click handler then uses the
                    // empty cache and shows just the title, without calling the news manager.
                    lastNewsContent = "";
                    if (lastNews != null) {
                        tooltip.setText((String) lastNews.getFieldValue(1));
                    }
                } else {
                    String newsTitle = (String) lastNews.getFieldValue(1);
                    // Uses the same time, provider and headline format as the text field, but
                    // takes the provider captured by doBefore.
                    String title = application.getShortTimeFormat().format(getNewsDate(lastNews.getFieldValue(4))) + " (" + this.provider + ") " + newsTitle;
                    String provider = (String) lastNews.getFieldValue(7);
                    String text = lastNewsContent;
                    // For provider MI the body is replaced by "..." in the tooltip; the popup
                    // frame is not affected by this substitution.
                    if ("MI".equals(provider)) {
                        text = "...";
                    }
                    // setto il Texto da leggere a video tramite il tooltip
                    tooltip.setText(title + "\n" + text);
                }
                // A blank text never opens the tooltip, and showTtip also needs flagTooltip, so
                // nothing appears once the mouse has left the field.
                if (tooltip.getText().trim().length() != 0) {
                    tooltip.showTtip();
                }
            }
        };
        worker.executeEhanced();
    }

    // *******************************************************************************************************
    //  IMPLEMENTAZIONE METODI DELL'INTERFACCIA GradientComponent
    // *******************************************************************************************************

    public Color getColor1() {
        // Inside a gradient parent the panel takes the parent's colors so it blends into the
        // surrounding gradient; otherwise it uses a flat background.
        if (getParent() instanceof GradientComponent) {
            GradientComponent gc = (GradientComponent) getParent();
            return gc.getColor1();
        } else return getBackground();
    }

    public Color getColor2() {
        if (getParent() instanceof GradientComponent) {
            GradientComponent gc = (GradientComponent) getParent();
            return gc.getColor2();
        } else return getBackground();
    }

    public Point getPoint1() {
        Point p1;
        // The parent's points are moved into this panel's coordinates by subtracting the panel's y
        // offset, with x unchanged. A parent point (0,40) with the panel at y=30 becomes (0,10).
        // Without a gradient parent, the gradient runs from the top to the bottom of the panel.
        if (getParent() instanceof GradientComponent) {
            GradientComponent gc = (GradientComponent) getParent();
            p1 = gc.getPoint1();
            p1 = new Point(p1.x, p1.y - getLocation().y);
        } else p1 = new Point(0, 0);
        return p1;
    }

    public Point getPoint2() {
        Point p2;
        if (getParent() instanceof GradientComponent) {
            GradientComponent gc = (GradientComponent) getParent();
            p2 = gc.getPoint2();
            p2 = new Point(p2.x, p2.y - getLocation().y);
        } else p2 = new Point(0, this.getSize().height);
        return p2;
    }

    public void setInsets(Insets insets) {
        this.insets = insets;
    }

    /**
     * Returns the stored insets instead of border-derived ones, so the BorderLayout keeps the text
     * field 6 px from the top and bottom by default.
     */
    public Insets getInsets() {
        return insets;
    }

    /**
     * Copia negli appunti il testo della news
     */
    public class CopyTextAction extends AbstractAction {

        public CopyTextAction(String name) {
            super(name);
        }

        public void actionPerformed(ActionEvent e) {
            // Wraps the frame text at 80 characters, ends every line, including the last, with a
            // newline, and passes the StringSelection as both contents and clipboard owner.
            String[] lines = GraphicUtil.wordWrap(newsContentFrame.getTextPane().getText(), 80);
            StringBuffer buffer = new StringBuffer();
            for (int i = 0; i < lines.length; i++) {
                buffer.append(lines[i] + "\n");
            }
            StringSelection stringSelection = new StringSelection(buffer.toString());
            Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
            clipboard.setContents(stringSelection, stringSelection);
        }
    }

    /**
     * Stampa il testo della news
     */
    public class PrintAction extends AbstractAction {

        public PrintAction(String name) {
            super(name);
        }

        /**
         * Action stores its label under the "Name" key, so this changes the text of the menu item
         * using the action.
         */
        public void setName(String newName) {
            this.putValue("Name", newName);
        }

        public void actionPerformed(ActionEvent e) {
            final int MAX_CHAR = 120;
            final int INDENT = 10;
            // The text is wrapped at 120 characters only to estimate the printed height. For
            // example, 10 lines at a 15 px font height give a 150 px clip starting at (10,10). The
            // clip is set on the frame's graphics before printing and cleared afterwards.
            String[] lines = GraphicUtil.wordWrap(newsContentFrame.getTextPane().getText(), MAX_CHAR);
            Graphics g = newsContentFrame.getGraphics();
            int totalHeight = g.getFontMetrics().getHeight() * lines.length;
            g.setClip(INDENT, INDENT, newsContentFrame.getWidth() + INDENT, totalHeight);
            GraphicUtil.print(newsContentFrame, newsContentFrame.getTextPane());
            g.setClip(null);
        }
    }

    // *******************************************************************************************************
    //  IMPLEMENTAZIONE METODI dell'interfaccia ExtractPanel
    // *******************************************************************************************************

    @Override
    public void insertRow(DataI data) {
    }

    @Override
    public boolean isValidListener() {
        return true;
    }

    @Override
    public void setHighlighterEnabled(boolean flag, boolean mono) {
    }

    @Override
    public String getHelpName() {
        return "";
    }

    @Override
    public String getTitle() {
        return "News";
    }

    @Override
    public String getParameters() {
        return null;
    }

    @Override
    public void addItem(String instrumentId) {
    }

    @Override
    public Dimension getDimension() {
        // Reports a fixed size of 350 by 50, which differs from the 450 px text field width.
        return new Dimension(350, 50);
    }

    @Override
    public boolean reloadGraphics() {
        return true;
    }

    @Override
    public void onClose() {
        // Unregistering here stops the news manager from pushing rows into a closed panel.
        application.getNewsManager().removeListener(this);
    }


    // *******************************************************************************************************
    //  IMPLEMENTAZIONE TASK TOOLTIP NEWS
    // *******************************************************************************************************

    public class NewsTooltip extends WordWrapToolTip {

        /**
         * True between mouseEntered and mouseExited; showTtip checks it, so a worker that finishes
         * after the mouse has left does not open the tooltip.
         */
        boolean flagTooltip;

        public NewsTooltip(Frame frame, Component comp) {
            super(frame, comp);
            // Drop the listener installed by the superclass. This class's own listener stays
            // registered only when news and tooltip text are both enabled.
            comp.removeMouseListener(getTooltipMouseListener());
            setListener();
            if (!(ExternalNewsPanel.this.isEnabled & ExternalNewsPanel.this.showTooltip)) {
                comp.removeMouseListener(getTooltipMouseListener());
            }
        }

        /**
         * Only stores the text; while the tooltip is visible no repaint is requested, so the new
         * text appears on the next paint.
         */
        public void setText(String text) {
            this.text = text;
            if (!isVisible()) repaint();
        }


        public void setListener() {
            // Entering the field starts updateTooltipText through updateToolTip, and that worker
            // calls showTtip when done; leaving the field clears the flag and hides the tooltip at
            // once.
            tooltipMouseListener = new MouseAdapter() {
                public void mousePressed(MouseEvent e) {
                }

                public void mouseEntered(MouseEvent e) {
                    if (!isVisible()) {
                        flagTooltip = true;
                        updateToolTip(e.getX(), e.getY());
                    }
                }

                public void mouseExited(MouseEvent e) {
                    flagTooltip = false;
                    setVisible(false);
                }
            };
            comp.addMouseListener(tooltipMouseListener);
        }

        /**
         * Overriding update sends repaints straight to paintTooltip, which draws everything
         * through its own buffer image.
         */
        public void update(Graphics g) {
            paintTooltip(g);
        }

        /**
         * The width is the widest wrapped line plus the side borders, and the height is line count
         * times font height plus the top and bottom borders, minus 7. The buffer image is
         * recreated when the new size is larger than the old one or smaller than coeff times it.
         * Otherwise the old image is cleared and reused, and its larger size is kept. For example,
         * a 300 by 60 buffer is reused for 200 by 40 unless one of the coeff checks fails.
         */
        private void paintTooltip(Graphics g) {
            // draw the tooltip bubble
            String[] lines = getLines(getTextManagingAscii());

            int width = 0;
            int line = 0;
            for (; line < lines.length; line++) {
                int lineWidth = g.getFontMetrics().stringWidth(lines[line]);
                if (lineWidth > width) width = lineWidth;
            }
            width += leftBorder + rightBorder;
            int height = (g.getFontMetrics().getHeight() * lines.length) + topBorder + bottomBorder - 7;
            int imgHeight = buffImg == null ? -1 : buffImg.getHeight(this);
            int imgWidth = buffImg == null ? -1 : buffImg.getWidth(this);
            // Keeps both dimensions at least 1 before they are passed to createImage and setSize.
            if (width < 1) width = 1;
            if (height < 1) height = 1;
            if (buffImg == null ||
                    height > imgHeight || height < coeff * imgHeight ||
                    width > imgWidth || width < coeff * imgWidth) {
                if (buffImg != null) if (buffImg.getGraphics() != null) buffImg.getGraphics().dispose();
                buffImg = createImage(width, height);
            } else {
                if (imgHeight > 0) height = imgHeight;
                if (imgWidth > 0) width = imgWidth;
                buffImg.getGraphics().clearRect(0, 0, width - 1, height - 1);
            }
            // Places the tooltip 12 px left of the field, with its bottom edge 1 px above the
            // field's top. A field at screen (100,500) and a height of 40 put it at (88,459).
            int x = comp.getLocationOnScreen().x - 12;
            int newY = comp.getLocationOnScreen().y - height - 1;
            if (newY != getY()) setLocation(x, newY);
            setSize(width, height);
            Graphics buffGraphics = buffImg.getGraphics();
            // The baseline of line n is topBorder plus (n+1) font heights minus 7, the same offset
            // subtracted from the height.
            for (line = 0; line < lines.length; line++)
                buffGraphics.drawString(lines[line], leftBorder, topBorder + (line + 1) * g.getFontMetrics().getHeight() - 7); // -7 e' uno scostamento del tutto arbitrario
            buffGraphics.drawRect(0, 0, width - 1, height - 1);

            g.drawImage(buffImg, 0, 0, this);
        }

        protected void updateToolTip(int x, int y) {
            // The mouse coordinates are not used; the text always comes from the current lastNews.
            ExternalNewsPanel.this.updateTooltipText();
        }

        protected void showTtip() {
            if (flagTooltip) {
                // The 1 by 1 size and the offset next to the field are placeholders; paintTooltip
                // sets the real size and location when it draws.
                setSize(1, 1);
                setLocation((int) this.comp.getLocationOnScreen().getX() + 10, (int) this.comp.getLocationOnScreen().getY() + 10);
                setVisible(true);
            }
        }
    }
}
