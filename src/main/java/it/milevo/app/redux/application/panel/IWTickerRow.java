/*
 * Scrolls a one-line ticker from right to left across a Swing panel, showing either live
 * instrument prices or the latest news headlines, chosen by the type of the IWTickerInfo given to
 * the constructor. The constructor runs init, which builds the text, subscribes an
 * IWTickerListener to the price or news manager and starts a "primo" thread running run. In price
 * mode a second "secondo" thread scrolls a second copy behind the first, and the two threads
 * restart each other through the shared xpos, xpos2 and drawme fields. Listener callbacks rebuild
 * stringa and lungS, paintComponent draws them through an offscreen image, and double clicks use
 * lungS to map a pixel to an instrument or a news item.
 */
package it.milevo.app.redux.application.panel;

import it.milevo.app.redux.application.Application;
import it.milevo.app.redux.application.OrderEntryWindow;
import it.milevo.app.redux.application.action.CheckDetachInternalWindowAction;
import it.milevo.app.redux.application.bean.IWTickerInfo;
import it.milevo.app.redux.application.bean.IWTickerInfoNews;
import it.milevo.app.redux.application.bean.IWTickerInfoPrice;
import it.milevo.app.redux.application.bean.NewsFilterData;
import it.milevo.app.redux.data.DataI;
import it.milevo.app.redux.data.TableDataI;
import it.milevo.app.redux.data.UpdatableTableData;
import it.milevo.app.redux.table.UpdateListener;
import it.milevo.app.redux.util.OrderEntry;
import it.milevo.app.redux.util.PopupHtmlFrame;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.text.DecimalFormat;
import java.util.Date;
import java.util.Vector;

import javax.swing.BorderFactory;

/**
 *  Ticker a scorrimento orizzontale di quotazioni/news
 *
 */

public class IWTickerRow extends ExtractPanel implements Runnable {

  /**
   * Per-instrument text segments in price mode; concatenated in order they form stringa, whose
   * pixel width becomes realLength.
   */
  protected String input_text[];

  /**
   * Each row holds the start and end pixel offsets of one segment, measured from the left end of
   * the scrolling text; rows are per instrument in price mode and newest-first per news item in
   * news mode, and a double click matches against them.
   */
  protected int lungS[][]; // array per contare la lunghezza dei simboli

  /**
   * Both start at the scroller width, i.e. just off the right edge, and each run step lowers them
   * by 2 pixels.
   */
  protected int xpos, xpos2; // posizione corrente del testo da scrivere

  protected int ypos = 50; // posizione verticale del testo da scrivere

  protected int realLength; // lunghezza reale del testo da scrivere

  protected int realHeight; // altezza reale del testo da scrivere

  protected boolean suspended = false; // true blocca il ticker

  /**
   * Checked at the top of each pass of the run loop, so a thread ends only after its current
   * sleep.
   */
  boolean killme = false;

  /**
   * Each thread moves one copy of the price text; a finished thread is replaced by a new Thread
   * object because a Java Thread cannot be started twice.
   */
  protected Thread drawme = null;

  protected Thread drawme2 = null;

  /**
   * img is the offscreen buffer sized to the panel; lastImg is the last frame drawn, shown
   * unchanged while the ticker is suspended.
   */
  Image img, lastImg;

  Graphics osGraphics;

  protected Color foregroundCol;

  protected Color backgroundCol;

  protected Font showfont;

  /**
   * Index into s_time; 4 gives a 30 ms sleep per 2-pixel step.
   */
  protected int speed = 4;

  protected int s_time[] = new int[8]; // vettore per le velocita'

  protected FontMetrics fmetrics;

  protected boolean nervous = false;

  protected int lastWidth, lastHeight;

  /**
   * Formatted price per instrument row; it keeps its previous value when an update carries no
   * price.
   */
  protected String messaggio[];

  /**
   * Formatted percentage variation per instrument row, kept like messaggio when an update has
   * none.
   */
  protected String messaggio2[];

  /**
   * Whole text whose measured width is realLength; in news mode it is also the string drawn.
   */
  protected String stringa;

  /**
   * 1 for prices, 2 for news, -1 when the info object is neither; every branch of init, run, paint
   * and the mouse handler switches on it.
   */
  protected int newsOrPrice;

  protected Application application;

  protected IWTickerListener iWtickerListener;

  protected UpdatableTableData dataPrice;

  /**
   * Newest news item accepted so far; incoming news older than it is discarded.
   */
  protected DataI lastNews;

  protected String[] instrumentIds = null;

  /**
   * News items, oldest first, capped at numeroUltimeNews by the listener.
   */
  protected Vector dati = new Vector();

  /**
   * Parallel vectors filled by createNewsString in the order of dati: display string, news id,
   * title and headline text of each item.
   */
  protected Vector contenitore, contenitoreId, contenitoreTitle, contenitoreNews;

  protected String vettoreInstrument[];

  /**
   * Column 0 is the text drawn after the symbol; column 1 is "1" (green), "0" (red) or null
   * (foreground colour).
   */
  protected String vettorePrice[][];

  protected int numeroUltimeNews;

  protected String frameTitle;

  /**
   * Created on the first double click on a news item and reused afterwards.
   */
  protected PopupHtmlFrame newsContentFrame = null;

  protected IWTickerInfo iwTickerInfo;

  protected IWTickerInfoPrice infoPrice = null;

  protected IWTickerInfoNews infoNews = null;

  protected CheckDetachInternalWindowAction detachOrderEntry;

  public IWTickerRow(Application appl, IWTickerInfo iwTickerInfo) {
    application = appl;
    this.iwTickerInfo = iwTickerInfo;
    // Stays -1 when the info is neither price nor news, in which case init builds no text.
    newsOrPrice = -1;
    if (iwTickerInfo instanceof IWTickerInfoPrice) {
      infoPrice = (IWTickerInfoPrice) iwTickerInfo;
      newsOrPrice = 1;
    }
    else if (iwTickerInfo instanceof IWTickerInfoNews) {
      infoNews = (IWTickerInfoNews) iwTickerInfo;
      newsOrPrice = 2;
    }

    // Measured from the configured font so realHeight is known before the first paint, which later
    // remeasures from the Graphics.
    fmetrics = getFontMetrics(iwTickerInfo.getCFont()); // cFont
    realHeight = fmetrics.getHeight();

    // The book limit is passed to the action together with a warning text built from the same
    // number.
    int b = application.getUserManager().getMaxNumberOfBook();
    detachOrderEntry = new CheckDetachInternalWindowAction("book", application,
        OrderEntryWindow.class, null, OrderEntry.class, b, application.getResourceStringParameter("BOOK_NUMBER_WARNING", new Integer(b)));

    // init needs newsOrPrice, infoPrice/infoNews and fmetrics set above, since it builds the text
    // widths and starts the scrolling thread.
    init();
    createMouseListener();

    setBorder(BorderFactory.createMatteBorder(0, 0, 1, 0, java.awt.Color.WHITE));
    setPreferredSize(getDimension());
  }

  /**
   * Ritorna il colore associato al parametro parmName : - parameter - default definito
   */
  private int getColorFromParam(String parmName, Color defaultCol) {
    // Parses a hex system property into an RGB int, e.g. "FF0000" gives 16711680; a value above
    // 7FFFFFFF such as "FFFFFFFF" throws NumberFormatException, since Integer.valueOf parses
    // signed.
    String parmValue = System.getProperty(parmName);
    if (parmValue != null) {
      Integer intColor = Integer.valueOf(parmValue, 16);
      return intColor.intValue();
    }
    return defaultCol.getRGB();
  }

  /**
   * Inizializza i valori base.
   */
  public void init() {
    // Starting at the scroller width puts the text just beyond the right edge so it slides in.
    xpos = application.getScrollerSize().width; // width ;
    xpos2 = application.getScrollerSize().width; // width ;
    lastWidth = application.getScrollerSize().width; // width ;

    iWtickerListener = new IWTickerListener();

    // sono i tempi per le velocita'
    // in realta' indicano i delay x riga di pixel
    s_time[0] = 200; // la piu lenta
    s_time[1] = 100;
    s_time[2] = 75;
    s_time[3] = 50;
    s_time[4] = 30;
    s_time[5] = 15;
    s_time[6] = 10;
    s_time[7] = 5; // la piu veloce

    // Price mode: builds one "- SYMBOL:  " segment per instrument (field 1 is the symbol) with an
    // empty price until the first update arrives.
    if (newsOrPrice == 1) {
      instrumentIds = application.getWatchlistComposition(infoPrice.getReferenceName());
      // When the named watchlist yields nothing, the ticker falls back to the indices composition.
      if (instrumentIds == null || instrumentIds.length == 0) {
        instrumentIds = application.getStockAnagManager().getIndicesComposition();
      }

      lungS = new int[instrumentIds.length][2];
      input_text = new String[instrumentIds.length];
      messaggio = new String[instrumentIds.length];
      messaggio2 = new String[instrumentIds.length];

      dataPrice = (UpdatableTableData) application.getStockAnagManager().getStocksFromInstrumentIds(instrumentIds);
      application.getStockInfoManager().subscribe(instrumentIds, iWtickerListener);

      // campo 1: simbolo dello strumento
      messaggio2[0] = "";
      messaggio[0] = "";
      // Row 0 of dataPrice is read here, so an empty instrument list would fail at this point.
      input_text[0] = "- " + (String) dataPrice.getRowData(0).getFieldValue(1) + ":  "
          + messaggio[0];
      stringa = (String) input_text[0];

      if (fmetrics != null) {
        // The first segment starts at 0; e.g. a 60-pixel first segment and a 50-pixel second give
        // lungS[0] = {0, 60} and lungS[1] = {61, 110}, the 1 leaving a pixel that matches no
        // click.
        lungS[0][0] = 0;
        lungS[0][1] = fmetrics.stringWidth(stringa);
      }
      
      // Each start is measured before appending the segment and each end after, so the offsets
      // accumulate; the last row is handled below so a single instrument is not processed twice.
      for (int i = 1; i < instrumentIds.length - 1; i++) {
        if (fmetrics != null)
          lungS[i][0] = fmetrics.stringWidth(stringa) + 1;

        messaggio[i] = "";
        messaggio2[i] = "";
        input_text[i] = "- " + (String) dataPrice.getRowData(i).getFieldValue(1) + ":  "
            + messaggio[i];
        stringa += input_text[i];

        if (fmetrics != null)
          lungS[i][1] = fmetrics.stringWidth(stringa);
      }

      if (instrumentIds.length - 1 > 0) {
        if (fmetrics != null)
          lungS[instrumentIds.length - 1][0] = fmetrics.stringWidth(stringa) + 1;

        messaggio[instrumentIds.length - 1] = "";
        messaggio2[instrumentIds.length - 1] = "";
        input_text[instrumentIds.length - 1] = "- "
            + (String) dataPrice.getRowData(instrumentIds.length - 1).getFieldValue(1) + ":  "
            + messaggio[instrumentIds.length - 1];
        stringa += input_text[instrumentIds.length - 1];

        if (fmetrics != null)
          lungS[instrumentIds.length - 1][1] = fmetrics.stringWidth(stringa);
      }

      // Only valid when fmetrics is non-null, unlike the guarded measurements above.
      realLength = fmetrics.stringWidth(stringa);

      vettorePrice = new String[instrumentIds.length][2];
      vettoreInstrument = new String[instrumentIds.length];

      // These arrays are what paintText actually draws; formatString later fills in prices and
      // colour flags.
      for (int i = 0; i < instrumentIds.length; i++) {
        vettoreInstrument[i] = (String) dataPrice.getRowData(i).getFieldValue(1);
        vettorePrice[i][0] = "";
        vettorePrice[i][1] = null;
      }

    }
    else if (newsOrPrice == 2) {
      numeroUltimeNews = infoNews.getNumeroNews();
      lungS = new int[numeroUltimeNews][2];

      // The listener is registered with a filter on today's date, so later news pushes come
      // through update(DataI, int).
      application.getNewsManager().addListener(iWtickerListener,
          new NewsFilterData(null, application.getTodayDate(), application.getTodayDate(), null));
      NewsFilterData newsFilter = new NewsFilterData(null, null, null, null, null, null, null, null);
      TableDataI newsData = application.getNewsManager().search(newsFilter);

      // Shows at most numeroUltimeNews items; with no news numero is 0 and stringa becomes empty.
      int numero = Math.min(numeroUltimeNews, newsData.getRowCount());
      // Rows are added from index numero-1 down to 0, so row 0 of the search result ends up last
      // in dati.
      for (int i = numero - 1; i >= 0; i--)
        dati.add(newsData.getRowData(i));

      if ((numero - 1) < 0)
        stringa = "";
      else {
        // The last element of dati, which is row 0 of the search result, becomes the reference for
        // rejecting older pushes.
        lastNews = (DataI) dati.elementAt(numero - 1);
        createNewsString(dati);
      }
    }

    // Only the first thread starts here; the second is started by run once the first copy's tail
    // enters the panel.
    drawme = new Thread(this);
    drawme.setName("primo");
    drawme.start();

    drawme2 = new Thread(this);
    drawme2.setName("secondo");
  }

  /**
   *
   * @return true se il ticker e' fermo (es. mouse sopra il ticker)
   */
  public boolean isSuspended() {
    return suspended;
  }

  /**
   * Con il parametro TRUE si ottiene l' arresto del ticker
   */
  public void setSuspended(boolean s) {
    suspended = s;
  }

  /**
   * Serve per eliminare il FLICKERING..
   *
   * @param g
   */
  public void paintComponent(Graphics g) {
    super.paintComponent(g);
    // The buffer is recreated only on the first paint or after a resize; createImage can return
    // null while the panel is not displayable.
    if (img == null || lastWidth != getSize().width || lastHeight != getSize().height) {
      img = createImage(getSize().width, getSize().height);
      lastWidth = getSize().width;
      lastHeight = getSize().height;
      if (img != null) {
        osGraphics = img.getGraphics();
      }
    }

    // While suspended the previous frame is redrawn, so the text does not move even if repaint is
    // called.
    if (!suspended) {
      paintText(osGraphics); // scrive sulla offscreen
      g.drawImage(img, 0, 0, null);
      lastImg = img;
    }
    else if (lastImg != null) {
      g.drawImage(lastImg, 0, 0, null);
    }
  }

  /**
   * Graphical display
   *
   * @param g
   */
  public void paintText(Graphics g) {
    Graphics2D g2 = (Graphics2D) g;
    g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
    // Colours and font are read from the info object on each paint, so changes to it show on the
    // next frame.
    backgroundCol = iwTickerInfo.getCBG();
    foregroundCol = iwTickerInfo.getCFG();
    showfont = iwTickerInfo.getCFont();

    Dimension dim = getSize();
    g2.setColor(backgroundCol);
    g2.fillRect(0, 0, dim.width, dim.height);
    g2.clipRect(0, 0, dim.width, dim.height);
    g2.setFont(showfont);
    g2.setColor(foregroundCol);
    fmetrics = g2.getFontMetrics(); // serve qui sotto per stringWidth

    // Remeasured on each frame from stringa, which formatString and createNewsString may have
    // replaced; setcoord methods use this value.
    realLength = fmetrics.stringWidth(stringa);
    realHeight = fmetrics.getHeight();

    if (newsOrPrice == 1) {

      int xtemp = xpos;

      for (int j = 0; j < instrumentIds.length; j++) {
        g2.setColor(foregroundCol);
        String inputStrumento = "- " + vettoreInstrument[j] + ":  ";
        g2.drawString(inputStrumento, xtemp, ypos);

        // Prices with a non-negative variation draw green, negative red, and without a flag they
        // stay in the foreground colour set just before.
        if (vettorePrice[j][1] != null && vettorePrice[j][1].equals("1"))
          g2.setColor(java.awt.Color.green);
        else if (vettorePrice[j][1] != null && vettorePrice[j][1].equals("0"))
          g2.setColor(java.awt.Color.red);
        xtemp += fmetrics.stringWidth(inputStrumento);
        String inputPrezzo = vettorePrice[j][0];
        g2.drawString(inputPrezzo, xtemp, ypos);
        xtemp += fmetrics.stringWidth(inputPrezzo);
      }

      // The second copy is drawn only while its thread runs, at its own offset xpos2.
      if (drawme2.isAlive()) {
        int x2temp = xpos2;

        for (int j = 0; j < instrumentIds.length; j++) {
          g2.setColor(foregroundCol);
          String inputStrumento = "- " + vettoreInstrument[j] + ":  ";
          g2.drawString(inputStrumento, x2temp, ypos);

          if (vettorePrice[j][1] != null && vettorePrice[j][1].equals("1"))
            g2.setColor(java.awt.Color.green);
          else if (vettorePrice[j][1] != null && vettorePrice[j][1].equals("0"))
            g2.setColor(java.awt.Color.red);
          x2temp += fmetrics.stringWidth(inputStrumento);
          String inputPrezzo = vettorePrice[j][0];
          g2.drawString(inputPrezzo, x2temp, ypos);
          x2temp += fmetrics.stringWidth(inputPrezzo);
        }

      }

    }
    else {
      // News mode, and the unused -1 mode, draw the whole string in one call.
      g2.drawString(stringa, xpos, ypos);
    }

    g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
  }

  /**
   * Aggiorna il valore della X del testo
   */

  public int setcoord1() {
    // Returns 1 once the text's right end is inside the panel, -1 once it has left on the left, 0
    // otherwise; e.g. width 800 and realLength 1000: xpos 798 gives end 1798, so 0; xpos -202
    // gives end 798, so 1.
    Dimension dim = getSize();
    // posizionamento/aggiornamento interni
    xpos -= 2;
    ypos = (dim.height + realHeight) / 2;

    // ritorna 1 se e' la meta', 0 se ancora primo, -1 se al bordo
    if ((xpos + realLength < dim.width) && (xpos + realLength > 0))
      return 1;
    else if (xpos + realLength < 0) {
      return -1;
    }
    else {
      return 0;
    }

  }

  /**
   * Same rule as setcoord1 applied to the second copy, sharing realLength and ypos.
   */
  public int setcoord2() {
    Dimension dim = getSize();
    // posizionamento/aggiornamento interni
    xpos2 -= 2;
    ypos = (dim.height + realHeight) / 2;

    // ritorna 1 se e' la meta', 0 se ancora primo, -1 se al bordo
    if ((xpos2 + realLength < dim.width) && (xpos2 + realLength > 0))
      return 1;
    else if (xpos2 + realLength < 0) {
      return -1;
    }
    else {
      return 0;
    }

  }

  /**
   * Aggiorna la coordinata del testo da far scrivere x setcoord*
   **/
  public void setcoord() {
    // News mode has a single copy, so it wraps around instead of handing over to a second thread.
    Dimension dim = getSize();
    // posizionamento/aggiornamento interni
    xpos -= 2;
    ypos = (dim.height + realHeight) / 2;
    // Once the whole text is past the left edge the string is rebuilt from dati, picking up news
    // added by the listener, and restarted at the right edge; ypos is recentered on the next call.
    if (xpos < -realLength) {
      createNewsString(dati);
      ypos = dim.height; // riporta in basso
      xpos = dim.width; // dopo che e' uscito dal quadrato,
    } // riporta a destra
  }

  // deve andare ogni tot. tempo
  public void run() {
    // "try" vuoto perche' lo richiede nativamente il thread
    while (!killme) {

      try {
        // Sleep length sets the speed: 2 pixels per s_time[speed] milliseconds.
        Thread.sleep(s_time[speed]); // tempo var. a seconda
      }
      catch (InterruptedException e) {

      }

      // Polls every 50 ms while the mouse is over the panel; killme is not checked during this
      // wait.
      while (suspended) {
        try {
          Thread.sleep(50);
        }
        catch (InterruptedException e) {

        }
      }
      if (newsOrPrice == 1) {
        // Both threads run this same method, so the thread name decides which copy's offset is
        // moved.
        String nome = Thread.currentThread().getName();
        if (nome.equals("primo")) {
          int i = setcoord1();
          if (i == 0)
            repaint();
          else if (i == 1) {
            // When the first copy's tail enters the panel the second copy is started at the right
            // edge, so the two follow each other with no gap longer than the panel width.
            if (!drawme2.isAlive()) {
              xpos2 = application.getScrollerSize().width; // width;
              drawme2 = new Thread(this);
              drawme2.setName("secondo");
              drawme2.start();
            }
            repaint();
          }
          else {
            // The first copy has left the panel; its offset is reset and this thread ends, to be
            // restarted by the second thread.
            xpos = application.getScrollerSize().width; // width;
            return;
          }

        }
        else if (nome.equals("secondo")) {
          // Mirror of the branch above: the second thread restarts the first copy when its own
          // tail enters the panel.
          int i = setcoord2();
          if (i == 0)
            repaint();
          else if (i == 1) {
            if (!drawme.isAlive()) {
              xpos = application.getScrollerSize().width; // width;
              drawme = new Thread(this);
              drawme.setName("primo");
              drawme.start();
            }
          }
          else {
            xpos2 = application.getScrollerSize().width; // width;
            return;
          }
        }
      }
      else if (newsOrPrice == 2) {
        // News mode moves and repaints on each tick.
        setcoord();
        repaint();
      }

    } // end cicle

  } // end run

  /**
   * Per la richiesta di stop ad un thread..
   */
  public void stop() {
    // Only stops the threads; unsubscribe also releases the data subscriptions.
    killme = true;
  }

  /**
   * Receives both price pushes and news pushes and updates the shared ticker text or the news
   * list.
   */
  private class IWTickerListener implements UpdateListener {
    Object myObject = new Object();

    public boolean update(TableDataI data) {
      // A null table is treated as empty; each row is forwarded with operation -1, which the row
      // method ignores.
      for (int i = 0; data != null && i < data.getRowCount(); i++) {
        update(data.getRowData(i), -1);
      }
      return true;
    }

    public int update(DataI data, int operation) {
      // Format id 5 marks a price row; it is merged into dataPrice by the key in field 0 and the
      // returned row index is passed back.
      if (data.getDataFormatId() == 5) {
        int row = dataPrice.updateRowData(application.getDataFormat("Stock"), data
          .getFieldValue(0), data);
        // The text is rebuilt only when the row was found and the update carries a price or a
        // variation.
        if (data != null && row >= 0
          && (data.getFieldValue(22) != null || data.getFieldValue(26) != null)) {
          formatString(row);
        }
        return row;
      }

      // siamo in news
      Date newsDate = new Date(getNewsTime(data.getFieldValue(4)));
      // Any other format is handled as news, its time taken from field 4.
      Date lastNewsDate = lastNews == null ? null : new Date(getNewsTime(lastNews.getFieldValue(4)));

      // memorizzo la news solo se non e' piu' vecchia dell'ultima
      if (lastNewsDate == null || lastNewsDate.compareTo(newsDate) <= 0) {
        lastNews = data;
        dati.add(data);
        // Keeps at most numeroUltimeNews items by removing the oldest; the display string is
        // rebuilt only when setcoord wraps.
        if (dati.size() > numeroUltimeNews)
          dati.remove(0); // cancello il primo elemento

      }
      return 0;
    }

    // Field 4 may arrive as a Date or as milliseconds.
    private long getNewsTime(Object time) {
      // Any other type in field 4 throws ClassCastException.
      if (time instanceof Date)
        return ((Date) time).getTime();
      return ((Number) time).longValue();
    }

    public void insertRow(DataI data) {
    }

    /**
     * @return Valore di ritorno
     */
    public boolean isValidListener() {
      return true;
    }

    // metodo sincronizzato per la sicurezza dei thread
    public synchronized void formatString(int row) {
      // Rebuilds the segment of one row, then the whole stringa and lungS, so widths stay in step
      // with the new prices.
      Double price = null;
      Double var = null;

      // campo 22: prezzo, campo 26: variazione percentuale
      price = (Double) dataPrice.getRowData(row).getFieldValue(22);
      var = (Double) dataPrice.getRowData(row).getFieldValue(26);

      DecimalFormat df = application.getDecimalMinDigitFormat(dataPrice.getRowData(row));

      // A null field leaves the previous formatted value in place, so an update with only one of
      // the two fields keeps the other.
      if (price != null)
        messaggio[row] = df.format(price.doubleValue());
      if (var != null)
        messaggio2[row] = application.getDecimalMaxMin2digitFormat().format(var.doubleValue());
      Number rKey = (Number) dataPrice.getRowData(row).getFieldValue(47);
      // When field 47 equals 0 the symbol is shown with a leading "*".
      if (rKey != null && rKey.doubleValue() == 0) {
        input_text[row] = "- *" + (String) dataPrice.getRowData(row).getFieldValue(1) + ":  "
            + messaggio[row] + "  " + messaggio2[row] + "%    ";
      }
      else
        input_text[row] = "- " + (String) dataPrice.getRowData(row).getFieldValue(1) + ":  "
            + messaggio[row] + "  " + messaggio2[row] + "%    ";

      lungS = new int[instrumentIds.length][2];

      if (vettoreInstrument != null && vettorePrice != null) {
        if (rKey != null && rKey.doubleValue() == 0)
          vettoreInstrument[row] = "*" + (String) dataPrice.getRowData(row).getFieldValue(1);
        else
          vettoreInstrument[row] = (String) dataPrice.getRowData(row).getFieldValue(1);

        // Same text as appended to input_text after the symbol, so realLength measured from
        // stringa matches the drawn width.
        vettorePrice[row][0] = messaggio[row] + "  " + messaggio2[row] + "%    ";

        // A null variation keeps the previous colour flag; a zero variation counts as positive and
        // draws green.
        if (var != null) {
          if (var >= 0)
            vettorePrice[row][1] = "1";
          else
            vettorePrice[row][1] = "0";
        }
      }

      // Recomputes the offsets the same way as init, e.g. segments of 60 and 50 pixels give {0,
      // 60} and {61, 110}.
      String stringaApp = (String) input_text[0];
      if (fmetrics != null) {
        lungS[0][0] = 0;
        lungS[0][1] = fmetrics.stringWidth(stringaApp);
      }
      
      for (int i = 1; i < instrumentIds.length - 1; i++) {
        if (fmetrics != null)
          lungS[i][0] = fmetrics.stringWidth(stringaApp) + 1;

        stringaApp += input_text[i];

        if (fmetrics != null)
          lungS[i][1] = fmetrics.stringWidth(stringaApp);
      }

      if (instrumentIds.length - 1 > 0) {
        if (fmetrics != null)
          lungS[instrumentIds.length - 1][0] = fmetrics.stringWidth(stringaApp) + 1;

        stringaApp += input_text[instrumentIds.length - 1];

        if (fmetrics != null)
          lungS[instrumentIds.length - 1][1] = fmetrics.stringWidth(stringaApp);
      }

      // stringa is replaced only after it is fully built, and the next paint remeasures realLength
      // from it.
      stringa = stringaApp;
    }
  }

  public void unsubscribe() {
    killme = true;
    // Any mode other than price goes to the news manager.
    if (newsOrPrice == 1)
      application.getStockInfoManager().multipleUnsubscribe(instrumentIds, iWtickerListener);
    else
      application.getNewsManager().removeListener(iWtickerListener);
  }

  /**
   * Dimensione Preferita
   *
   * @return
   */
  public Dimension getDimension() {
    // Height is the font size plus 8 pixels, e.g. 20 for a 12-point font.
    Dimension dim = new Dimension(application.getScrollerSize().width, iwTickerInfo.getCFont().getSize() + 8);
    return dim;
  }

  /**
   * Closing the panel stops the threads and drops the subscriptions through unsubscribe.
   */
  public void onClose() {
    unsubscribe();
  }

  /**
   * @return
   */
  public String getTitle() {
    return null;
  }

  /**
   * @return
   */
  public String getParameters() {
    return null;
  }

  /**
   * Per la "?"
   *
   * @return
   */
  public String getHelpName() {
    return null;
  }

  /**
   * @param instrumentId
   */
  public void addItem(String instrumentId) {
  }

  public boolean reloadGraphics() {
    return true;
  }

  public void setHighlighterEnabled(boolean flag, boolean mono) {
  }

  /**
   * Listener per il doppio click sul ticker e per fermarlo col mouse sopra
   *
   */
  private void createMouseListener() {
    // The first listener handles double clicks and repaints on press and release; the second
    // suspends scrolling while the mouse is inside the panel.
    addMouseListener(new MouseAdapter() {

      public void mouseReleased(MouseEvent e) {
        repaint();
      }

      public void mousePressed(MouseEvent e) {
        repaint();
        if (e.getClickCount() == 2) {
          int point = e.getX();
          // Se clicco nel bianco tra una stringa e l'altra non deve fare nulla
          if (newsOrPrice == 1) {
            for (int i = 0; i < lungS.length; i++) {
              int posiz = 0;
              // Picks the copy whose span contains the click; anything outside the first copy is
              // measured against xpos2.
              if ((xpos + realLength) > point && point > xpos) {
                posiz = xpos;
              }
              else
                posiz = xpos2;
              // Bounds are strict, so clicks on the 1-pixel gaps or exactly on a boundary select
              // nothing.
              if (point > posiz + lungS[i][0] && point < posiz + lungS[i][1]) {
                // selezione eseguita su un contratto
                String symbol = application.getStockAnagManager().getSymbolFromInstrumentId(instrumentIds[i]);
                String service = (String) application.getStockAnagManager().getRowAnagFromInstrumentId(
                    instrumentIds[i]).getFieldValue(17);

                // Field 17 of the instrument's registry row is the service; "I" only shows a
                // warning, anything else opens the order entry window with the instrument id.
                if (!service.equalsIgnoreCase("I")) {
                  Object[] params = new Object[] { application, instrumentIds[i], new Integer(5), new Integer(0), Boolean.FALSE, null,
                      null, null, null, null };
                  detachOrderEntry.setConstructorParameters(params);
                  detachOrderEntry.actionPerformed(null);
                }
                else
                  application.showMessageDialog(
                      application.getResourceStringParameter("CODE4_WARNING", symbol),
                      application.getResourceString("WARNING_LABEL"));

              }
            }
          }

          else if (newsOrPrice == 2) {
            // Rows of lungS with no news stay {0, 0} and can never match.
            for (int i = 0; i < lungS.length; i++) {
              if ((point > xpos + lungS[i][0]) && (point < xpos + lungS[i][1])) {
                // lungS[i][0] e' il punto di inizio della news lungS[i][1] e'
                // il punto di fine della news
                if (newsContentFrame == null) {
                  // Created once and reused for later clicks.
                  newsContentFrame = new PopupHtmlFrame(application,
                      application.getImage("smallicon").getImage(), application.getBackground1Color(), application
                          .getForegroundColor(), application.getDefaultFont());
                }

                // lungS row i is the i-th item from the left, i.e. the newest first, so it maps to
                // index size-1-i of the vectors.
                newsContentFrame.setTitle((String) contenitoreTitle.elementAt(contenitore.size() - 1 - i));
                newsContentFrame.setText((String) contenitoreNews.elementAt(contenitore.size() - 1 - i)
                    + "\n"
                    + application.getNewsManager().getNewsContent(
                        ((String) contenitoreId.elementAt(contenitore.size() - 1 - i))));

                // The popup has a fixed 350x200 size at the screen's top-left corner and shows the
                // headline followed by the content fetched by news id.
                newsContentFrame.setSize(350, 200);
                newsContentFrame.setLocation(0, 0);
                newsContentFrame.setVisible(true);
              }
            }
          }
        }
        repaint();
      }
    });

    // ferma il ticker quando il mouse e' sopra
    addMouseListener(new MouseAdapter() {

      // Suspension only pauses run and freezes paintComponent; the threads keep running.
      public void mouseEntered(MouseEvent e) {
        suspended = true;
      }

      public void mouseExited(MouseEvent e) {
        suspended = false;
      }
    });

  }

  /**
   * Prepara le stringhe contatore da mostrare
   */
  private void createNewsString(Vector dati) {

    // Builds one display entry per item in dati, then lays them out newest first in stringa and
    // records their pixel spans in lungS.
    contenitore = new Vector();
    contenitoreId = new Vector();
    contenitoreTitle = new Vector();
    contenitoreNews = new Vector();

    for (int h = 0; h < dati.size(); h++) {

      DataI newsData = (DataI) dati.elementAt(h);

      frameTitle = null;
      String stringaApp = "";
      // lungS and stringa are recomputed after each item, so the values left after the last pass
      // cover the full list.
      lungS = new int[numeroUltimeNews][2];

      String n = (String) newsData.getFieldValue(1);
      Object date = newsData.getFieldValue(4);
      Object code = newsData.getFieldValue(7);
      // The title is the short time of field 4, whether a Date or milliseconds, or "News" when
      // absent, plus the code of field 7 in brackets when present.
      if (date != null && date instanceof Date) {
        frameTitle = application.getShortTimeFormat().format((Date) date);
      }
      else if (date != null && date instanceof Number) {
        frameTitle = application.getShortTimeFormat().format(new Date(((Number) date).longValue()));
      }
      else {
        frameTitle = "News";
      }

      if (code != null) {
        frameTitle += " (" + code + ")";
      }

      // Each entry is "-    title headline     ", and the headline is also kept separately for the
      // popup.
      String news = "-    " + frameTitle + " " + n + "     ";
      String newsId = (String) newsData.getFieldValue(0);

      contenitore.add(news);
      contenitoreId.add(newsId);
      contenitoreTitle.add(frameTitle);
      contenitoreNews.add(n);
      int lI = 0, lF = 0;

      if (fmetrics != null) {
        // The newest item, the last in contenitore, starts at 0; e.g. widths 200 then 150 give
        // lungS[0] = {0, 200} and lungS[1] = {201, 351}.
        if (contenitore.size() > 0) {
          lungS[0][0] = lI;
          lF = fmetrics.stringWidth((String) contenitore.get(contenitore.size() - 1));
          lungS[0][1] = lF;

          // Walks contenitore backwards from the second newest, stopping when lungS
          // (numeroUltimeNews rows) is full.
          int j = contenitore.size() - 2;
          for (int i = 1; i < lungS.length && j >= 0; i++, j--) {
            lI = lF + 1;
            lungS[i][0] = lI;

            lF = lI + fmetrics.stringWidth((String) contenitore.get(j));
            lungS[i][1] = lF;
          }

        }

      }

      for (int i = 0; i < contenitore.size(); i++) {

        // Prepending each entry puts the last, newest item leftmost, matching the order of lungS.
        stringaApp = (String) contenitore.get(i) + stringaApp;
      }

      // The trailing "-" closes the last entry and is included in realLength.
      stringa = stringaApp + "-";

    }

  }

}
