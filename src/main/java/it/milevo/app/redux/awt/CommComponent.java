/*
 * Displays the health of a WideComm connection and of an array of IWDynamoProxy connections as
 * rows of coloured bars, with a tooltip of counters and a right-click menu that toggles "expert"
 * mode. The component registers itself as a listener in start(): WideComm publisher events
 * overwrite wideCommState, and proxy Observer updates write one state code per proxy into
 * proxiesLastReceivedState, matched to the proxy by reference. A CommUpdateThread then repaints on
 * every tick, sleeps timeInterval ms and increments currentOffset, which calColorIndex turns into
 * a moving gradient. paintComponent draws into an off-screen image, first the proxy section and
 * then the WideComm section, and both read the shared state fields without locking.
 */
package it.milevo.app.redux.awt;

import it.milevo.app.redux.application.constant.QTConstant;
import it.milevo.awt.ToolTip;
import it.milevo.net.IWCommManager;
import it.milevo.net.app.CommStatusInfos;
import it.milevo.net.app.IWDynamoManagedProxy;
import it.milevo.net.app.IWDynamoProxy;
import it.milevo.net.app.SSLSocketMonitorFactory;
import it.milevo.net.widecomm.WideComm;
import it.milevo.util.SpecializedAdminListener;
import it.milevo.util.SpecializedPublisher;
import it.milevo.util.logging.LoggingService;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.event.InputEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.ResourceBundle;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JPopupMenu;

/**GUI Component per la visualizzazione dello stato delle connessioni <code>WideComm</code>
*or <code>IWDynamoProxy</code>
*/
public class CommComponent extends JComponent implements SpecializedAdminListener, Observer {
  /**
   * Fallback refresh period in ms, applied by setTimeInterval when it is given anything below 50.
   */
  public static long DEFAULT_TIME_INTERVAL = 400;

  /**
   * When true each proxy gets its own bar; when false all proxies collapse into one summary bar,
   * the layout split becomes 80/20, and a broken proxy also turns every WideComm bar badColor.
   */
  private boolean expert = true;
  /**
   * When true the WideComm bars are coloured even with no WideComm set or before it has read
   * anything.
   */
  private boolean demo = false;
  private boolean raised;//For bevel Rectangle
  /**
   * May stay null: the constructor null-check replaces only the parameter, so the drawing and
   * tooltip code test this field for null.
   */
  private IWDynamoProxy[] proxies;
  private WideComm wideComm;
  private boolean started;
  /**
   * The loop in CommUpdateThread keeps running only while this field still refers to that thread,
   * so clearing or replacing it ends the old loop after its current sleep.
   */
  private Thread th;
  private Color minOkColor = Color.white;
  private Color maxOkColor = Color.green;
  private Color minInitColor = Color.white;
  private Color maxInitColor = Color.yellow;
  private Color badColor = Color.red;
  private Color idleColor = Color.lightGray;

  /**
   * Lazily filled caches of interpolated colours, one slot per interval index; setIntervalsCount
   * discards them so every index stays in range.
   */
  private Color[] okColorBuff;
  private Color[] initColorBuff;

  /**
   * Number of bars in the WideComm section; with the 5-argument defaults it is 5, not 10, because
   * setIntervalsCount maps -1 to 5.
   */
  private int intervalsCount = 10; //is the total Count
  private int betweenIntervalsSpace = 10; //is les spach in pixels beetween intaervals
  private int border = 5;

  /**
   * Animation step, incremented once per thread tick and fed with motionType into calColorIndex.
   */
  private int currentOffset;
  private int startX;
  /**
   * Last event code from the WideComm publisher; it starts at 0, which the drawing treats like any
   * unlisted code and paints with the ok gradient.
   */
  private int wideCommState;
  /**
   * One code per proxy: 1 draws maxInitColor, 2 maxOkColor, 4 badColor (broken); 0 and 3 (session
   * started) fall to idleColor.
   */
  private int[] proxiesLastReceivedState;
  /**
   * Sleep between ticks in ms; after setTimeInterval it is never below 50.
   */
  private long timeInterval;

  /**
   * Motion types read by calColorIndex; any other value leaves k at 0, so every bar gets the first
   * gradient colour.
   */
  public static final int MOTION_TYPE_LEFT_RIGHT = 0;
  public static final int MOTION_TYPE_RIGHT_LEFT = 1;
  public static final int MOTION_TYPE_RIGHT_LEFT_RIGHT = 2;
  private int motionType;

  /**
   * Each short constructor passes nulls and -1s so the setters fill in values: null colours are
   * ignored and the defaults stay, intervalsCount -1 becomes 5, spacing and border -1 become 0,
   * and timeInterval -1 becomes 400.
   */
  public CommComponent(IWDynamoProxy proxy, WideComm wideComm) {
    this((JFrame)null, proxy, wideComm,
         null, null,
         null, null,
         null, null,
         -1, -1, -1, -1);
  }

  public CommComponent(IWDynamoProxy[] proxies, WideComm wideComm) {
    this((JFrame)null, proxies, wideComm,
         null, null,
         null, null,
         null, null,
         -1, -1, -1, -1);
  }


  public CommComponent(JFrame mainFrame, IWDynamoProxy proxy, WideComm wideComm) {
    this(mainFrame, proxy, wideComm,
         null, null,
         null, null,
         null, null,
         -1, -1, -1, -1);
  }

  public CommComponent(JFrame mainFrame, IWDynamoProxy[] proxies, WideComm wideComm) {
    this(mainFrame, proxies, wideComm,
         null, null,
         null, null,
         null, null,
         -1, -1, -1, -1);
  }

  public CommComponent(JFrame mainFrame, IWDynamoProxy proxy, WideComm wideComm,
                       Color minOkColor, Color maxOkColor,
                       Color minInitColor, Color maxInitColor,
                       Color idleColor, Color badColor,
                       int intervalsCount, int betweenIntervalsSpace, int border, long timeInterval){

     // A null single proxy is passed on as a null array rather than a one-element array holding
     // null.
     this(mainFrame, (proxy==null ? null : new IWDynamoProxy[] {proxy}), wideComm,
          minOkColor, maxOkColor,
          minInitColor, maxInitColor,
          idleColor, badColor,
          intervalsCount, betweenIntervalsSpace, border, timeInterval);
  }


  /** Costruisce un CommComponent con la connessione <code>wideComm</code> e le
    * connessioni <code>IWDynamoProxy</code> <code>proxies</code>.
    */
  public CommComponent(JFrame mainFrame, IWDynamoProxy[] proxies, WideComm wideComm,
                       Color minOkColor, Color maxOkColor,
                       Color minInitColor, Color maxInitColor,
                       Color idleColor, Color badColor,
                       int intervalsCount, int betweenIntervalsSpace, int border, long timeInterval){

     this.proxies = proxies;
     //Cannot be NULL! Used in Update of Observer...!!!
     if(proxies==null) proxies = new IWDynamoProxy[0];
     // The state array has one slot per proxy, or length 0 when proxies is null, because the
     // parameter was swapped for an empty array just above.
     proxiesLastReceivedState = new int[proxies.length];
     this.wideComm = wideComm;
     setSize(100,100);
     setMinOkColor(minOkColor);
     setMaxOkColor(maxOkColor);
     setMinInitColor(minInitColor);
     setMaxInitColor(maxInitColor);
     setIdleColor(idleColor);
     setBadColor(badColor);
     setIntervalsCount(intervalsCount);
     setBetweenIntervalsSpace(betweenIntervalsSpace);
     setBorderThin(border);
     setTimeInterval(timeInterval);

  // This background is the base colour of the gradient that drawSchelletton paints behind the
  // bars.
  setBackground(QTConstant.TRASPARENCY);
  // With a frame the tooltip is anchored to it; getPopMenu falls back to the tooltip's parent when
  // this component has no parent.
  if(mainFrame==null)
    toolTip = new ToolTip(this);
  else
    toolTip = new ToolTip(mainFrame, this);

    // Kept in a field so setPopUpMenuEnabled can remove and re-add the same listener; only a
    // right-button (BUTTON3) click opens the menu.
    popListener = new MouseAdapter() {
      public void mouseClicked(MouseEvent e) {
        if ((e.getModifiers() & InputEvent.BUTTON3_MASK) ==
            InputEvent.BUTTON3_MASK) {

          getPopMenu().show(e.getComponent(), e.getX(), e.getY());
        }
      }
    };
    addMouseListener(popListener);

  }

  /**
   * Registers for events from the WideComm and from every non-null proxy, then starts a fresh
   * update thread; a second call makes any earlier thread exit because th no longer refers to it.
   */
  public void start(){
    if(wideComm!=null)
     wideComm.addEventListener(this);
    if(proxies!=null){
      for(int i = 0; i<proxies.length; i++){
        if(proxies[i]!=null)
          proxies[i].addCommEventListener(this);
      }
    }
    started = true;
    th = new CommUpdateThread();
    th.start();
  }

  /**
   * Ends the update loop at its next check, after the current sleep finishes; the event listeners
   * stay registered.
   */
  public void stop(){
    started = false;
    th = null;
  }

  /**
   * True only while the flag is set and the thread is actually alive, so it stays true until the
   * loop notices stop().
   */
  public boolean isStarted(){
    return started && th!=null && th.isAlive();
  }

public void onPublisherEvent(SpecializedPublisher o, int eventCode, Object event) {
  // Every code is stored before any logging check, so the bar colours follow it even with logging
  // off; drawing treats 2100 to 2999 as errors, while the log below covers 2101 to 2998.
  wideCommState = eventCode;
    if(LoggingService.getDefaultLogger().isLoggingInfo()){
      switch(eventCode){
        case 2000:
          LoggingService.getDefaultLogger().logInfo(this, "WideComm Starting!");
         break;
        case 2002:
          LoggingService.getDefaultLogger().logInfo(this, "WideComm Started!");
          break;
        case 2005:
          LoggingService.getDefaultLogger().logInfo(this, "WideComm Stopping!");
         break;
        case 2006:
          LoggingService.getDefaultLogger().logInfo(this, "WideComm Stopped!");
         break;
        case 2010:
          LoggingService.getDefaultLogger().logInfo(this, "WideComm Restarting!");
         break;
        default:{
           if(eventCode<2999 && eventCode>2100)
            LoggingService.getDefaultLogger().logInfo(this, "Errore Widecomm: "+event);
          break;
        }

      }
    }

  // Code 3000 is kept out of the debug log here and in the channel-specific handler.
  if(eventCode != 3000 && LoggingService.getDefaultLogger().isLoggingDebug())
     LoggingService.getDefaultLogger().logDebug(this, "SpecializedPublisher: "+o+" - EventCode: "+eventCode+" - Event: "+event);
  }

/**
 * Channel-specific events are only logged and never change the drawn state.
 */
public void onPublisherChannelSpecificEvent(SpecializedPublisher o, int eventCode, Object event, int channel) {
  if(eventCode != 3000 && LoggingService.getDefaultLogger().isLoggingDebug())
  LoggingService.getDefaultLogger().logDebug(this, "onPublisherChannelSpecificEvent: "+o+" - EventCode: "+eventCode+" - Event: "+event+" - Channel: "+channel);
}

  /**
   * Sets the state of the sending proxy, found by reference, either from
   * CommStatusInfos.getState() or from an Integer session status; an unknown sender only logs a
   * warning.
   */
  public void update(Observable o, Object arg) {
    if(arg instanceof CommStatusInfos){
      CommStatusInfos commStat = (CommStatusInfos)arg;
      int idx = getProxyIndex(o);
      if(idx<0){
        LoggingService.getDefaultLogger().logWarning(this, "Proxy not found: "+o);
      }else{
        proxiesLastReceivedState[idx] = commStat.getState();
      }
    }else if(arg!=null && arg instanceof Integer){

      int idx = getProxyIndex(o);
      Integer status = (Integer)arg;
      if(idx<0){
        LoggingService.getDefaultLogger().logWarning(this, "Proxy not found: "+o);
      }else{
        if(status.equals(IWDynamoProxy.SESSION_STARTED)){
          // Session start stores 3, which the drawing shows as idle; session death stores 4,
          // marking the proxy broken. Any other Integer leaves the state unchanged.
          proxiesLastReceivedState[idx] = 3;
          LoggingService.getDefaultLogger().logDebug(this, "XXXXXXXXXXX Session Started!");

        }else if(status.equals(IWDynamoProxy.SESSION_DEAD)){
          proxiesLastReceivedState[idx] = 4;
          LoggingService.getDefaultLogger().logDebug(this, "XXXXXXXXXXX Session Killed!");
        }
      }

    }
  }

  /**
   * Compares by reference, not equals, and returns the first match; -1 means either the object is
   * not an IWDynamoProxy (logged here) or it is not in the array (logged by the caller).
   */
  private int getProxyIndex(Object obj) {
    if(obj!=null && obj instanceof IWDynamoProxy){
      if(proxies != null){
       for(int i = 0; i<proxies.length; i++){
         if(proxies[i]==obj) return i; //==> Reference!
       }
      }
    }else{
      LoggingService.getDefaultLogger().logWarning(this, "Invalid proxy type: "+
                                                   (obj==null ? "NULL" : obj.getClass().toString()));
    }
    return -1;
  }

Image buffImg;
  public void paintComponent(Graphics g){
    // The buffer is rebuilt only when the component size changes; otherwise the whole scene is
    // redrawn into the same image and copied in one drawImage.
    if(buffImg==null || getWidth()!=buffImg.getWidth(this) || getHeight()!=buffImg.getHeight(this)){
      buffImg = createImage(getWidth(),getHeight());
    }
       drawSchelletton(buffImg.getGraphics());
       g.drawImage(buffImg, 0, 0, this);

  }

  /**
   * Lays the two sections out left to right from x, proxies first and then WideComm, with x
   * advanced by the proxy width between them.
   */
  void drawSchelletton(Graphics g){

    int x = border;
    int wideCommWidth = getWideCommWidth();
    int proxyWidth = getProxyWidth(expert);

    Color bgColor = getBackground();
    // The gradient runs vertically from the colour returned by GraphicUtil.getLightColorNew at y=0
    // to the background at y=10, and being acyclic it holds the background colour below y=10.
    GradientPaint grayToBlack = new GradientPaint(0, 0, GraphicUtil.getLightColorNew(bgColor, 20), 0, 10, bgColor);

    ((Graphics2D)g).setPaint(grayToBlack);
    g.fillRect(0,0,getWidth(),getHeight());

    // 0 centres, 4 right-aligns, and any other value keeps x at border. Because the two widths
    // share out the full width, the shift is tiny unless fixedSize is smaller than the real size:
    // width 203 gives 162+40=202, so centring moves x to 0.
    switch(alignment){
      case 0:{ //center
        if(wideCommWidth + proxyWidth< getWidth())
          x = (getWidth()-(wideCommWidth + proxyWidth))/2;
        break;
      }
      case 4:{ //right
        if(wideCommWidth + proxyWidth< getWidth())
          x = (getWidth()-(wideCommWidth + proxyWidth));
        break;
      }
    }

    drawProxySchelletton(g, x);
    x = x + proxyWidth;

    drawWideCommSchelletton(g, x);

  }

  void drawWideCommSchelletton(Graphics g, int x){
    int wideCommWidth = getWideCommWidth();
    int height;

    // With a fixed size the bar height comes from it rather than from the current component
    // height.
    if(fixedSize!=null)
      height = fixedSize.height-(border*2);
    else
      height = getHeight()-(border*2);

    // Gaps are dropped when the section is too narrow: with 10 intervals and space 10 the gaps
    // stay only if wideCommWidth is at least 20*9=180.
    int dummyFrameSpan = betweenIntervalsSpace;
    if(wideCommWidth<(betweenIntervalsSpace+10)*(intervalsCount-1))
      dummyFrameSpan = 0;
    // The division is done on ints, so widthd already holds a whole number. Example: width 300
    // gives wideCommWidth 240, and (240-2*5-10*9)/10 gives bars 14 wide.
    double widthd = (wideCommWidth-(border*2)-(dummyFrameSpan*(intervalsCount-1)))/
                    intervalsCount;

    int width = (int)Math.floor(widthd);

    startX = x;

    // Each bar is filled with fill3DRect at x-startX+5, so the first bar starts 5 px from the left
    // whatever startX is, and its height ((x-24)/12+3) grows with x: at x=120 it is 11, with every
    // bar bottom-aligned at height+border.
    for(int i = 0; i<intervalsCount; i++){

      // k selects the gradient shade for bar i at the current animation step.
      int k = calColorIndex(i, currentOffset, intervalsCount);
      // If neither demo nor a reading WideComm applies, no colour is set and the bar takes
      // whatever colour the Graphics last held.
      if(demo || wideComm!=null && (wideComm.isReadingOn() || wideComm.getLastReadTime()>0)){
        // Priority: a broken proxy in non-expert mode, then error codes 2100 to 2999, then the
        // specific state codes; any other code, including 0, uses the ok gradient.
        if(!expert && proxyBroken()){
           g.setColor(badColor);
        }else if(wideCommState>=2100 &&
            wideCommState<=2999){
            g.setColor(badColor);
        }
        else{
          switch(wideCommState){
            case 2010:
            case 2000:
            case 2005:{
              g.setColor(getFrameInitColor(k));
              break;
            }
            case 2006:{
              g.setColor(badColor);
              break;
            }
            default:{
              g.setColor(getFrameOkColor(k));
              break;
            }
          }
        }
      }

      //           (int x, int y, int width, int height, boolean raised)
      g.fill3DRect(x-startX+5, height+border-((x-24)/12+3), width, ((x-24)/12+3), raised);

      x = x+width;
      // No gap is added after the last bar.
      if(!(i==intervalsCount-1)) x = x+dummyFrameSpan;
    }
  }

  /**
   * True as soon as any proxy holds state 4.
   */
  boolean proxyBroken(){
    for(int i = 0; i< proxiesLastReceivedState.length; i++){
      if(proxiesLastReceivedState[i]==4) return true;
    }
    return false;
  }

  /**
   * Maps bar index to a gradient index in 0..count-1. With 4 bars and offset 0, left-right gives
   * 0,1,2,3 and offset 1 gives 3,0,1,2, so the pattern moves right; right-left with offset 1 gives
   * 1,2,3,0.
   */
  int calColorIndex(int index, int currentOffset, int intervalsCount){
    int k = 0;
    int offsetMod = mod(currentOffset, intervalsCount);
    int tmp;
    switch(motionType){
      case MOTION_TYPE_LEFT_RIGHT:{
        k = (intervalsCount-1)-mod(currentOffset + ((intervalsCount-1)-index), intervalsCount);
        break;
      }
      case MOTION_TYPE_RIGHT_LEFT:{
        k = mod(currentOffset + index, intervalsCount);
        break;
      }
      case MOTION_TYPE_RIGHT_LEFT_RIGHT:{
        tmp = index;
        // Right-left-right mirrors the index during the second half of each 2*count-step cycle.
        // With 4 bars, offset 0 gives 3,2,1,0 and offset 1 gives 3,3,2,1; offsets 4 to 7 run the
        // same steps on the mirrored index.
        if(mod(currentOffset, intervalsCount*2)>=intervalsCount) tmp = (intervalsCount-index)-1;
        if(tmp>=offsetMod)
          k = mod((currentOffset+intervalsCount)-tmp-1, intervalsCount);
        else
          k = (intervalsCount-1)-mod((currentOffset+intervalsCount)-1-tmp, intervalsCount);

        break;
      }
    }
    return k;
  }

  void drawProxySchelletton(Graphics g, int x){

    if(expert)
      drawProxySchelletton_expert(g, x);
    else
      drawProxySchelletton_not_expert(g, x);

  }

  void drawProxySchelletton_expert(Graphics g, int x){

    int height;
    if(fixedSize!=null)
      height = fixedSize.height-(border*2);
    else
      height = getHeight()-(border*2);

    // At least 1, so the gap test and width division below never use a zero count.
    int proxyIntervalsCount = (proxies==null ? 0 : proxies.length);
    if(proxyIntervalsCount<1) proxyIntervalsCount = 1;

    int proxyWidth = getProxyWidth(true);
    // Leaves a margin of 4 px, or space+2 when the spacing is 4 or more; if that goes negative the
    // whole proxy width is used.
    int dummyWidth = betweenIntervalsSpace<4 ?
                   proxyWidth-4 :
                   proxyWidth-betweenIntervalsSpace-2;

    if(dummyWidth<0) dummyWidth = proxyWidth;

    int dummyFrameSpan = betweenIntervalsSpace;
    if(dummyWidth<(betweenIntervalsSpace+10)*(proxyIntervalsCount-1))
      dummyFrameSpan = 0;

    // Example: width 200 with two proxies in expert mode gives proxyWidth 60, dummyWidth 48, a gap
    // of 10 and bars (48-10)/2=19 wide.
    double widthd = (dummyWidth-(dummyFrameSpan*(proxyIntervalsCount-1)))/
                    proxyIntervalsCount;

    int width = (int)Math.floor(widthd);

    // The loop runs over the state array, so a null or empty proxy set draws nothing; each bar is
    // full height at getWidth()-border-(width*5)+x.
    for(int i = 0; proxiesLastReceivedState!=null &&
                   i<proxiesLastReceivedState.length; i++){

      int proxyLastReceivedState = proxiesLastReceivedState[i];
      switch(proxyLastReceivedState){
        case 1:{
          g.setColor(maxInitColor);
          break;
        }
        case 2:{
          g.setColor(maxOkColor);
          break;
        }
        case 4:{
          g.setColor(badColor);
          break;
        }
        default:{
          g.setColor(idleColor);
          break;
        }
      }
      //(x, y, width, height, raised);
      g.fill3DRect(getWidth()-border-(width*5)+x, border, width,
                   height, raised);
      x = x+width;
      // The gap test uses proxyIntervalsCount, which equals the state array length whenever there
      // is at least one proxy.
      if(!(i==proxyIntervalsCount-1)) x = x+dummyFrameSpan;
    }

  }
  void drawProxySchelletton_not_expert(Graphics g, int x){

  int height;
  if(fixedSize!=null)
    height = fixedSize.height-(border*2);
  else
    height = getHeight()-(border*2);

    int proxyWidth = getProxyWidth(false);

    // Counts states to pick a single colour for the summary bar; states 0 and 3 are counted as
    // finished.
    int brokencnt = 0;
    int sendingcnt = 0;
    int receivingcnt = 0;
    int finishedcnt = 0;

    for(int i = 0; i< proxiesLastReceivedState.length; i++){
      int proxyLastReceivedState = proxiesLastReceivedState[i];
      switch(proxyLastReceivedState){
        case 1:{
          sendingcnt++;
          break;
        }
        case 2:{
          receivingcnt++;
          break;
        }
        case 4:{
          brokencnt++;
          break;
        }
        default:{
          finishedcnt++;
          break;
        }
      }
    }

    // Priority is broken, then sending (1), then receiving (2), then idle: states {2,1} give
    // maxInitColor.
    if(brokencnt>0)
      g.setColor(badColor);
    else if(sendingcnt>0)
      g.setColor(maxInitColor);
    else if(receivingcnt>0)
      g.setColor(maxOkColor);
    else
      g.setColor(idleColor);

    int dummyWidth = betweenIntervalsSpace<4 ?
                   proxyWidth-4 :
                   proxyWidth-betweenIntervalsSpace-2;

    // The summary bar is dummyWidth wide, full height, drawn at getWidth()-border-24+x.
    if(dummyWidth<0) dummyWidth = proxyWidth;

    //(x, y, width, height, raised);
    g.fill3DRect(getWidth()-border-24+x, border, dummyWidth,
                 height, raised);

  }

  private Color getFrameOkColor(int index){
    // Buffers are sized to intervalsCount when first needed; setIntervalsCount nulls them so they
    // are rebuilt at the new size.
    if(okColorBuff==null) okColorBuff = new Color[intervalsCount];
    return getFrameColor(index, okColorBuff, minOkColor, maxOkColor);
  }

  private  Color getFrameInitColor(int index){
    if(initColorBuff==null) initColorBuff = new Color[intervalsCount];
    return getFrameColor(index, initColorBuff, minInitColor, maxInitColor);
  }

  /**
   * Linear interpolation from minColor at index 0 to maxColor at index intervalsCount-1, computed
   * once per index and then served from the cache.
   */
  private Color getFrameColor(int index, Color[] buffColor, Color minColor, Color maxColor){

    if(buffColor[index] == null){
      synchronized(buffColor){
        int length = intervalsCount-1;

        int blue = -minColor.getBlue()+maxColor.getBlue();
        int red = -minColor.getRed()+maxColor.getRed();
        int green = -minColor.getGreen()+maxColor.getGreen();

        // Integer division truncates toward zero. Example: white to green with 10 intervals at
        // index 3 gives red -255*3/9=-85, so 170, and the result is (170,255,170).
        blue = (blue*index)/length;
        red = (red*index)/length;
        green = (green*index)/length;

        red = minColor.getRed()+red;
        blue = minColor.getBlue()+blue;
        green = minColor.getGreen()+green;

        // Each channel lies between its min and max values, so only the upper bound is clamped.
        if(red>255)red = 255;
        if(green>255)green = 255;
        if(blue>255)blue = 255;

        buffColor[index] = new Color(red, green, blue);
      }
    }
    return buffColor[index];
  }

  /**
   * Same result as Java's %: the sign follows numA.
   */
  private int mod(int numA, int numB){
    return numA - (numA / numB) * numB;
  }

  //-------------------------------------Tool Tip
  ToolTip toolTip;
  /**
   * Called on every thread tick; the tooltip text is rebuilt only while the tooltip is showing.
   */
  private void refreshAll(){
    repaint();
    if(toolTip.isVisible())
      refreshToolTip();
  }

  //------------------------------------------------------------------------------------------------------
  SimpleDateFormat sDFormat = new SimpleDateFormat("dd/MM HH:mm:ss");
  /**
   * Optional display labels; when unset, names come from the resource bundle.
   */
  String wideCommLabel;
  String[] proxiesLabel;

  public void setWideCommLabel(String wideCommLabel){
    this.wideCommLabel = wideCommLabel;
  }

  public void setProxyLabel(int idx, String proxyLabel){
    if(proxies!=null && idx< proxies.length){
      // The label array is sized to the proxy count at the first call.
      if(proxiesLabel==null) proxiesLabel = new String[proxies.length];
      proxiesLabel[idx] = proxyLabel;
    }else{
      LoggingService.getDefaultLogger().logWarning(this, "Invalid Index [setProxyLabel]: "+idx);
    }
  }

  public String getWideCommLabel(){
    if(wideCommLabel==null)
     return getBundledWord("PUSH");
    else
      return wideCommLabel;
  }

  /**
   * Out-of-range or missing proxies return a fixed placeholder; unlabelled proxies get the bundle
   * word plus " #idx".
   */
  public String getProxyLabel(int idx){
    if(proxies==null || idx>= proxies.length){
      LoggingService.getDefaultLogger().logWarning(this, "Invalid Index [getProxyLabel]: "+idx);
      return "####????####";
    }else{
      if(proxiesLabel==null || proxiesLabel[idx]==null)
        return getBundledWord("TRANSAZIONALE")+" #"+idx;
      else
        return proxiesLabel[idx];
    }
  }

  public void setLocale(Locale locale){
    super.setLocale(locale);
    // Dropping the cached bundle makes the next lookup load it for the new locale.
    bundle = null;
  }

  ResourceBundle bundle;
  protected ResourceBundle getBundle(){
    // A failed load leaves bundle null and is logged, so it is tried again on every call.
    if(bundle!=null) return bundle;
    try{
      bundle = ResourceBundle.getBundle("it.milevo.net.app.resources.CommMessages", getLocale());
    }catch(Exception e){
      LoggingService.getDefaultLogger().logError(this, e);
    }
    return bundle;
  }

  private String getBundledWord(String id){
    // Falls back to the key itself when there is no bundle or the key is missing.
    if(this.getBundle()==null) return id;
    try{
      return getBundle().getString(id);
    }catch(Exception e){
      LoggingService.getDefaultLogger().logWarning(this, e.getMessage());
    }
    return id;
  }

  /**
   * Builds the multi-line tooltip: WideComm status, last read time and message count, then a block
   * per proxy with byte and request counters, and, at debug level, SSL socket counters per host.
   */
  private void refreshToolTip(){
    String text;
    if(wideComm==null)
      text = "[  "+getWideCommLabel()+"  ] "+getBundledWord("NON_IMPOSTATO");
    else{
      text = "[  "+getWideCommLabel()+"  ] "+ (!wideComm.isReadingOn() ? "OFF":"ON");
      text = text +
             "\n"+getBundledWord("ORA_ULT_AGG")+": "+
             sDFormat.format(new Date(wideComm.getWideCommStats().getLastReadTime()));
      text = text+"\n"+getBundledWord("MSG_RICEVUTI")+" : "+wideComm.getWideCommStats().getReceivedObjectsCount();

    }
    text = text+"\n --------------";
    if(proxies==null)
      text = text+"\n[  "+getBundledWord("TRANSAZIONALE")+"  ]  "+getBundledWord("NON_IMPOSTATO");
    else{
      for(int i = 0; i<proxies.length; i++){
        if(proxies[i]==null)
          text = text+"\n[  "+getProxyLabel(i)+" ]  "+getBundledWord("NON_IMPOSTATO");
        else{
          // Only state 4 is shown as OFF; every other state, idle included, is shown as ON.
          text = text+"\n[  "+getProxyLabel(i)+"  ] "+(proxiesLastReceivedState[i]==4 ? "OFF":"ON");
          text = text+"\n"+getBundledWord("BYTE_INVIATI")+"  : "+proxies[i].getWrittenBytesCount();
          text = text+"\n"+getBundledWord("BYTE_RICEVUTI")+" : "+proxies[i].getReadBytesCount();
          text = text+"\n"+getBundledWord("RICHIESTE_TOTALI")+": "+proxies[i].getRemoteMethodCallsCount();
          text = text+"\n"+getBundledWord("RICHIESTE_IN_CORSO")+": "+proxies[i].getRunningCommRequestCount();
        }
        // The closing separator follows the last proxy only.
        if(i+1==proxies.length)
          text = text+"\n --------------";
      }
    }
    Map map = SSLSocketMonitorFactory.getSocketStatsHostMap();
    // Socket counters are shown only at debug level and only when the map is non-empty.
    if(map!=null && LoggingService.getDefaultLogger().isLoggingDebug() && map.size()>0){
      text = text+"\n[  Secured Sockets Counters  ] ";
      Iterator i = map.keySet().iterator();
      SSLSocketMonitorFactory.SocketStats ss;
      Object key;
      while(i.hasNext()){
        key = i.next();
        ss = (SSLSocketMonitorFactory.SocketStats)map.get(key);
        text = text+"\n "+ss.getHost()+":"+ss.getPort()+": "+ss.getCounter();
      }
      text = text+"\n --------------";
    }
    toolTip.setText(text);
  }

  /**
   * Same content with fixed Italian labels, no socket counters, and separators between proxies
   * rather than after the last.
   */
  private void refreshToolTip_000(){
    String text;
    if(wideComm==null)
      text = "[  "+getWideCommLabel()+"  ] non impostato.";
    else{
      text = "[  "+getWideCommLabel()+"  ] "+ (!wideComm.isReadingOn() ? "OFF":"ON");
      text = text +
             "\nOra ultimo agg.: "+
             sDFormat.format(new Date(wideComm.getWideCommStats().getLastReadTime()));
      text = text+"\nMessaggi ricevuti : "+wideComm.getWideCommStats().getReceivedObjectsCount();

    }
    text = text+"\n --------------";
    if(proxies==null)
      text = text+"\n[  Transazionale  ]  non impostato.";
    else{
      for(int i = 0; i<proxies.length; i++){
        if(proxies[i]==null)
          text = text+"\n[  "+getProxyLabel(i)+" ]  non impostato.";
        else{
          text = text+"\n[  "+getProxyLabel(i)+"  ] "+(proxiesLastReceivedState[i]==4 ? "OFF":"ON");
          text = text+"\nByte inviati  : "+proxies[i].getWrittenBytesCount();
          text = text+"\nByte ricevuti : "+proxies[i].getReadBytesCount();
          text = text+"\nRichieste totali: "+proxies[i].getRemoteMethodCallsCount();
          text = text+"\nRichieste in corso: "+proxies[i].getRunningCommRequestCount();
        }
        if(i+1<proxies.length)
          text = text+"\n --------------";
      }
    }
    toolTip.setText(text);
  }

  //-----------------

  int getWideCommWidth(){
    // 80% when there are fewer than two proxies or expert is off, otherwise 70%; it mirrors
    // getProxyWidth so the two shares add up to the full width before truncation.
    double coeff = proxies==null || proxies.length<2 || !expert ? 0.8 : 0.7;
    if(fixedSize!=null)
      return (int)(fixedSize.width*coeff);
    else
      return  (int)(getWidth()*coeff);
  }

  int getProxyWidth(boolean expert){
    double coeff = proxies==null || proxies.length<2 || !expert ? 0.2 : 0.3;
    if(fixedSize!=null)
      return (int)(fixedSize.width*coeff);
    else
      return  (int)(getWidth()*coeff);
  }

  //------------------------------------THREAD
  class CommUpdateThread extends Thread{

    /**
     * Each tick repaints and then sleeps; an interrupt is logged, that tick's offset increment is
     * skipped, and the loop goes on.
     */
    public void run(){
      while(started && th==this){
        refreshAll();

        try{

          currentThread();
          Thread.sleep(timeInterval);

          currentOffset++;

        }catch(InterruptedException ie){
          LoggingService.getDefaultLogger().logWarning(this, ie);
        }

      }
    }
  }

  //------------------------------------------------PROPERTY GEN

  public IWDynamoProxy[] getIWDynamoProxies(){
    return proxies;
  }

  /**
   * Resets every state to 0 (idle) at the new length; listeners are registered only in start(), so
   * proxies set here are not listened to.
   */
  public void setIWDynamoProxy(IWDynamoProxy[] proxies){
    this.proxies = proxies;
    proxiesLastReceivedState = new int[proxies==null ? 0 : proxies.length];
  }

  public WideComm getWideComm(){
    return wideComm;
  }

  public void setWideComm(WideComm wideComm){
    this.wideComm = wideComm;
  }

  public Color getMinOkColor(){
    return minOkColor;
  }

  public void setMinOkColor(Color color){
    if(color==null) return;
    minOkColor = color;
  }

  public Color getMaxOkColor(){
    return maxOkColor;
  }

  public void setMaxOkColor(Color color){
    if(color==null) return;
    maxOkColor = color;
  }

  public Color getMinInitColor(){
    return minInitColor;
  }

  public void setMinInitColor(Color color){
    if(color==null) return;
    if(color==null) return;
    minInitColor = color;
  }

  public Color getMaxInitColor(){
    return maxInitColor;
  }

  public void setMaxInitColor(Color color){
    if(color==null) return;
    maxInitColor = color;
  }

  public Color getBadColor(){
    return badColor;
  }

  public void setBadColor(Color color){
    if(color==null) return;
    badColor = color;
  }

  public Color getIdleColor(){
    return idleColor;
  }

  public void setIdleColor(Color color){
    if(color==null) return;
    idleColor = color;
  }

  public int getIntervalsCount(){
    return intervalsCount;
  }

  public void setIntervalsCount(int intervalsCount){
    // Negative values become 5; the colour caches are cleared because their size depends on this
    // count.
    if(intervalsCount<0) intervalsCount = 5;
    this.intervalsCount = intervalsCount;
    okColorBuff = null;
    initColorBuff = null;
  }

  public int getBetweenIntervalsSpace(){
    return betweenIntervalsSpace;
  }

  public void setBetweenIntervalsSpace(int betweenIntervalsSpace){
    if(betweenIntervalsSpace<0) betweenIntervalsSpace = 0;
    this.betweenIntervalsSpace = betweenIntervalsSpace;
  }

  public int getBorderThin(){
    return border;
  }

  public void setBorderThin(int border){
    if(border<0) border = 0;
    this.border = border;
  }

  public long getTimeInterval(){
    return timeInterval;
  }

  public void setTimeInterval(long timeInterval){
    // Anything below 50 ms, including the -1 from the short constructors, becomes
    // DEFAULT_TIME_INTERVAL.
    if(timeInterval<50) timeInterval = DEFAULT_TIME_INTERVAL;
    this.timeInterval = timeInterval;
  }

  /**
   * When set, layout widths, bar heights and the preferred size come from here instead of the
   * current size.
   */
  Dimension fixedSize;
  public Dimension getFixedSize(){
    return fixedSize;
  }

  public void setFixedSize(int width, int height){
    setSize(width, height);
    fixedSize = new Dimension(width, height);
  }

  //0 = center, 4 = right, any other value = left
  int alignment = 2;
  /**
   * 0 centres, 4 right-aligns, and any other value, including the default 2, aligns left.
   */
  public void setAlignment(int alignment){
    this.alignment = alignment;
  }

  public int getAlignment(){
    return this.alignment;
  }

  public Dimension getPreferredSize(){
    if(fixedSize!=null) return fixedSize;
    return getSize();
  }

  public void setRaised(boolean raised){
    this.raised = raised;
  }

  public boolean getRaised(){
    return raised;
  }


  public void setMotionType(int motionType){
    this.motionType = motionType;
  }

  public int getMotionType(){
    return motionType;
  }

  public void setExpert(boolean expert){
    this.expert = expert;
    // Clears the off-screen image so the next paint starts from a blank buffer after the layout
    // switches.
    if(buffImg!=null && buffImg.getGraphics()!=null){
      buffImg.getGraphics().clearRect(0,0,buffImg.getWidth(this), buffImg.getHeight(this));
    }
  }

  public boolean isExpert(){
    return expert;
  }

  public void setDemo(boolean demo){
    this.demo = demo;
  }

  public boolean getDemo(){
    return demo;
  }
  //---------------------------------------------POP_UP MENU
  boolean popUpMenuEnabled = true;
  JPopupMenu popMenu;

  MouseListener popListener;

  public void setPopUpMenuEnabled(boolean enabled) {
    // Returning early on no change keeps the listener from being added twice or removed when
    // absent.
    if(enabled==popUpMenuEnabled) return;

    if(!enabled)
      removeMouseListener(popListener);
    else
      addMouseListener(popListener);

    popUpMenuEnabled = enabled;
  }
  public boolean getPopUpMenuEnabled() {
    return popUpMenuEnabled;
  }

  public void setPopMenu(JPopupMenu popMenu) {
    this.popMenu = popMenu;
  }
  JCheckBoxMenuItem expertMenu;
  public JPopupMenu getPopMenu() {
    // Built once with a single Expert checkbox and added to this component's parent, or to the
    // tooltip's parent when there is none.
    if (popMenu == null) {
      popMenu = new JPopupMenu("Comunication Component");
      expertMenu = new JCheckBoxMenuItem("Expert");
      expertMenu.addItemListener(new ItemListener() {
        public void itemStateChanged(ItemEvent e) {
          // Reads the item state; the check mark is re-synced with expert on every show.
          setExpert(expertMenu.getState());
        }
      });
      popMenu.add(expertMenu);
      if(getParent()!=null)
        getParent().add(popMenu);
      else
        toolTip.getParent().add(popMenu);
    }
    // Re-syncs the checkbox with expert on every show, since setExpert can also be called
    // directly.
    expertMenu.setState(expert);
    return popMenu;
  }


  /**
   * Main Method. CommComponent remoteURL
   * @param args String[]
   * @throws Exception
   */
  public static void main(String[] args)throws Exception {
    // Demo window: args[0] is the host URL, two proxies share one manager, and there is no
    // WideComm.
    JFrame frame = new JFrame();

    IWCommManager commMan = new IWCommManager();

    String host = args[0];

    commMan.prepareSession(new URL(host), null, true);
    IWDynamoProxy proxy = new IWDynamoManagedProxy(commMan, host);
    IWDynamoProxy proxy2 = new IWDynamoManagedProxy(commMan, host);

    CommComponent commComponent = new CommComponent(new IWDynamoProxy[] {proxy, proxy2}, null);
    commComponent.setBorderThin(6);
    commComponent.setIntervalsCount(20);
    commComponent.setTimeInterval(200);
    commComponent.setBetweenIntervalsSpace(1);

    commComponent.setMinOkColor(new Color(156,255,128));
    commComponent.setMaxOkColor(new Color(30,140,0));

    commComponent.setMinInitColor(new Color(255,214,193));
    commComponent.setMaxInitColor(new Color(255,128,64));
    commComponent.setBadColor(new Color(190,40,0));

    commComponent.setRaised(true);
    commComponent.start();

    commComponent.setMotionType(CommComponent.MOTION_TYPE_RIGHT_LEFT_RIGHT);
    // Demo mode lets the WideComm bars animate even though no WideComm was given.
    commComponent.setDemo(true);
    commComponent.setPopUpMenuEnabled(true);
    // Marks the first proxy broken so its bar is drawn in badColor.
    commComponent.proxiesLastReceivedState[0] = 4;
    frame.add(commComponent);

    commComponent.setRaised(true);

    frame.setSize(200,50);
    frame.show();

  }
}
