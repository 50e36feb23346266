/*
 * Samples memory on a background thread and draws it as a horizontal bar, with the used share
 * painted over the free share, while a tooltip shows the exact figures. The source is the JVM heap
 * through Runtime by default, or physical memory through SysInfos once the popup menu switches
 * memType. Nothing is sampled until start() is called; the sampling thread writes totalMem,
 * freeMem and usedMem, and painting and the tooltip read them. Right-click opens the popup menu
 * and double-click requests a garbage collection.
 */
package it.milevo.util.app;

import it.milevo.awt.ToolTip;
import it.milevo.util.logging.LoggingService;
import it.milevo.util.system.SysInfos;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MenuItem;
import java.awt.PopupMenu;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.lang.reflect.Field;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.SwingConstants;

/**
 *
 * Valuta periodicamente lo stato della memoria della JVM
 *
 */
public class MemoryComponent extends JComponent {

  public static long DEFAULT_TIME_INTERVAL = 500;
  public static byte JVM_MEM = 0;
  public static byte SYSTEM_MEM = 1;
  /**
   * Selects the sampled source by comparison with JVM_MEM and SYSTEM_MEM, starting on the JVM
   * heap.
   */
  byte memType = 0;

  long totalMem, freeMem, usedMem;

  private long timeInterval=DEFAULT_TIME_INTERVAL;
  private boolean started;
  private Thread th;
  Dimension fixedSize;
  private int border=2;
  private boolean raised=true;
  private boolean no3D;
  ToolTip toolTip;
  Color usedColor=Color.orange;
  Color freeColor=Color.green;
  Font componentTextFnt;
  boolean infoShownOnComponent=false;
  ResourceBundle bundle;
  Image buffImg;

  public MemoryComponent() {
    this(null);
  }

  /**
   * With a frame the tooltip is created against that frame, otherwise against this component
   * alone.
   */
  public MemoryComponent(JFrame mainFrame) {
    super.setLocale(Locale.getDefault());
    setSize(100,100);
    if (mainFrame==null) toolTip=new ToolTip(this);
    else {
      toolTip=new ToolTip(mainFrame, this);
    }
    addMouseListener(new MouseAdapter() {
      public void mouseClicked(MouseEvent e) {
        // A right-click opens the popup menu only while it is enabled; any other button needs two
        // clicks to request a collection.
        if ((e.getModifiers() & InputEvent.BUTTON3_MASK) == InputEvent.BUTTON3_MASK) {
          if (popUpMenuEnabled) getPopMenu().show(e.getComponent(), e.getX(), e.getY());
        }
        else if (e.getClickCount()==2){ callGc();}
      }
    });
  }

  void callGc(){
    // Pending finalizers run first, so the objects they release can be reclaimed by the gc call
    // that follows.
    System.runFinalization();
    System.gc();
  }

  /**
   * Recursively walks child components, and the public fields whose declared type accepts a
   * Component, such as Component or Object, then disposes each component's Graphics. A field that
   * fails to read or cast is logged at debug level and skipped. Null input returns at once.
   */
  public static void dispose(Component component) {
      if (component==null) return;
      if (component instanceof Container) {
          Component[] comps = ((Container)component).getComponents();
          for (int i=0; comps!=null && i<comps.length; i++) {
              dispose(comps[i]);
          }
      }
      Field[] fields=component.getClass().getFields();
      for (int i=0; fields!=null && i<fields.length; i++) {
          if (fields[i].getType()!=null && fields[i].getType().isAssignableFrom(Component.class)) {
              try { dispose((Component )fields[i].get(component));} catch (Exception e) { LoggingService.getDefaultLogger().logDebug(MemoryComponent.class, e); }
          }
      }
      if (component.getGraphics()!=null) {
          component.getGraphics().dispose();
          LoggingService.getDefaultLogger().logDebug(MemoryComponent.class, "OK=>"+component);
      }
      else LoggingService.getDefaultLogger().logDebug(MemoryComponent.class, "OO=>"+component);
  }

  /**
   * Each call starts a new thread; the previous one sees th no longer equal to itself and leaves
   * its loop after its current sleep.
   */
  public void start() {
    started=true;
    th=new MemThread();
    th.start();
  }

  /**
   * The thread is not interrupted; it ends after its current sleep, when it next checks started.
   */
  public void stop() {
    started=false;
    th=null;
  }

  public boolean isStarted() {
    return started && th!=null && th.isAlive();
  }

  class MemThread extends Thread {
    public void run() {
      // The loop ends when started is false after stop(), or when a later start() has replaced th.
      while(started && th==this) {
        refreshAll();
        try {
          Thread.currentThread().sleep(timeInterval);
        } catch (InterruptedException ie) {
          LoggingService.getDefaultLogger().logWarning(this, ie);
        }
      }
    }
  }

  private void refreshAll() {
    refreshInfo();
    repaint();
    refreshToolTip();
  }

  private void refreshInfo() {
    // In system mode on a non-Win32 host, total and free are both 1 byte, so used is 0 and the bar
    // shows entirely free.
    if (memType==JVM_MEM) {
      totalMem=Runtime.getRuntime().totalMemory();
      freeMem=Runtime.getRuntime().freeMemory();
    }
    else {
      if (SysInfos.isWin32()) {
        totalMem = SysInfos.getTotalPhysicalMemory();
        freeMem = SysInfos.getAvailablePhysicalMemory();
      }
      else {
        totalMem=1;
        freeMem=1;
      }
    }
    usedMem=totalMem-freeMem;
  }

  /**
   * Clearing the cached bundle makes the next lookup load it for the new locale.
   */
  public void setLocale(Locale locale) {
    super.setLocale(locale);
    bundle=null;
  }

  /**
   * A failed load is logged and leaves bundle null, so every later call tries again.
   */
  protected ResourceBundle getBundle() {
    if (bundle!=null) return bundle;
    try {
      bundle=ResourceBundle.getBundle("it.milevo.util.app.resources.MemMessages", getLocale());
    }
    catch (Exception e) { LoggingService.getDefaultLogger().logError(this, e); }
    return bundle;
  }

  /**
   * A missing bundle or key falls back to the key itself, so an untranslated label shows its key.
   */
  private String getBundledWord(String id) {
    if (getBundle()==null) return id;
    try { return getBundle().getString(id); }
    catch (Exception e) {
      LoggingService.getDefaultLogger().logWarning(this, e.getMessage());
      return id;
    }
  }

  private void refreshToolTip() {
    String text;
    // JVM mode lists used, free and total memory; system mode lists only free and total, with one
    // line each separated by newlines.
    if (JVM_MEM==memType) {
      text=" "+getBundledWord("MEMORIA_USATA")+":    "+getMega(usedMem,2)+" Mb. ["+usedMem+" bytes]\n";
      text+=" "+getBundledWord("MEMORIA_LIBERA")+":   "+getMega(freeMem,2)+" Mb. ["+freeMem+" bytes]\n";
      text+=" "+getBundledWord("MEMORIA_TOTALE")+":   "+getMega(totalMem,2)+" Mb. ["+totalMem+" bytes]";
    }
    else {
      text=" "+getBundledWord("MEMORIA_LIBERA_SYS")+":   "+getMega(freeMem,2)+" Mb. ["+freeMem+" bytes]\n";
      text+=" "+getBundledWord("MEMORIA_TOTALE_SYS")+":   "+getMega(totalMem,2)+" Mb. ["+totalMem+" bytes]";
    }
    toolTip.setText(text);
  }

  private void refreshToolTipDefault() {
    String text=" Memoria Usata:    "+getMega(usedMem,2)+" Mb. ["+usedMem+" bytes]\n";
    text+=" Memoria Libera:   "+getMega(freeMem,2)+" Mb. ["+freeMem+" bytes]\n";
    text+=" Memoria Totale:   "+getMega(totalMem,2)+" Mb. ["+totalMem+" bytes]";
    toolTip.setText(text);
  }

  /**
   * Truncates to hundredths of a mebibyte: 1,500,000 bytes gives 150,000,000 / 1,048,576 = 143,
   * returned as 1.43.
   */
  double getMega(long val, int decimals) {
    long mega=1024*1024;
    long rs=(val*100)/mega;
    return rs / 100.0;
  }

  public void paintComponent(Graphics g) {
    // The buffer is rebuilt only when it is absent or its size differs from the component's.
    if (buffImg==null || getWidth()!=buffImg.getWidth(this) || getHeight()!=buffImg.getHeight(this)) {
      buffImg=createImage(getWidth(), getHeight());
    }
    drawSchelletton(buffImg.getGraphics());
    g.drawImage(buffImg, 0, 0, this);
  }

  void drawSchelletton(Graphics g) {
    int x=border;
    // The bar width is the fixed width when one is set, otherwise the component width minus the
    // border on both sides.
    int totalWidth=fixedSize!=null?fixedSize.width:getWidth()-2*border;
    g.setColor(getBackground());
    g.fillRect(0,0,getWidth(),getHeight());
    int freeWidth=totalWidth;
    // Free width is proportional to free memory: with totalWidth 96, freeMem 50 and totalMem 200
    // it is 50*96/200 = 24, leaving usedWidth 72. With totalMem 0 the whole bar counts as free.
    if (totalMem>0) {
      freeWidth=(int)(freeMem*totalWidth/totalMem);
    }
    int usedWidth=totalWidth-freeWidth;
    switch (alignment) {
      case SwingConstants.CENTER:
        if (totalWidth<getWidth()) {
          x=(getWidth()-totalWidth)/2;
        }
        break;
      case SwingConstants.RIGHT:
        if (totalWidth<getWidth()) {
          x=getWidth()-totalWidth;
        }
        break;
    }
    g.setColor(freeColor);
    int h=getHeight()-2*border;
    // The free colour fills the whole bar first, then the used colour overwrites its left part, so
    // what remains on the right reads as free.
    if (no3D) g.fillRect(border,border,totalWidth,h);
    else g.fill3DRect(border,border,totalWidth,h,raised);
    g.setColor(usedColor);
    if (no3D) g.fillRect(border,border,usedWidth,h);
    else g.fill3DRect(border,border,usedWidth,h,raised);
    g.setColor(Color.black);
    String text="[U:"+getMega(usedMem,2)+" ] [T:"+getMega(totalMem,2)+" ]";
    if (infoShownOnComponent) {
      // The 10-point font is derived once from the first Graphics and reused afterwards.
      if (componentTextFnt==null) componentTextFnt=g.getFont().deriveFont(10f);
      g.setFont(componentTextFnt);
      g.drawString(text,border+2, border+h-4);
    }
  }

  public int getBorderThin() {return border;}

  /**
   * Specifica la dimensione di una cornice esterna (non dipingibile), inclusa nella dimensione del componente
   * per dare risalto grafico alle barre del grafico.
   *
   * @param border int
   */
  public void setBorderThin(int border) {if (border<0) border=0; this.border=border;}


  public long getTimeInterval() { return timeInterval; }

  /**
   * Periodo di refresh delle informazioni.
   *
   * @param timeInterval long
   */
  public void setTimeInterval(long timeInterval) {
    // Intervals under 50 ms fall back to DEFAULT_TIME_INTERVAL instead of being rejected.
    if (timeInterval < 50) timeInterval = DEFAULT_TIME_INTERVAL;
    this.timeInterval = timeInterval;
  }

  /**
   * Dimensione (fissa) del'area di lavoro del componente.
   * Il bordo non e' incluso in questa dimensione, l'area di disegno grafico e' di dimensione (totale-2*border).
   *
   * @return Dimension
   */
  public Dimension getFixedSize() {return fixedSize;}

  /**
   * I valori misurati dal componente vengono visualizzati in una finestra chiamata "barra" che puo'
   * essere resa solidale con il componente ( valori ingrandibili) o regolabile (align left, right, center).
   *
   * @param width int
   * @param height int
   */
  public void setFixedSize(int width, int height) {
    // Sets both the current size and fixedSize, which getPreferredSize then returns and
    // drawSchelletton uses for the bar width.
    setSize(width, height);
    fixedSize=new Dimension(width, height);
  }

  public Dimension getPreferredSize() {
    if (fixedSize!=null) return fixedSize;
    return getSize();
  }


  /**
   * Barra con effetto 3D. Usato se getNo3D()==false
   *
   * @param raised boolean
   */
  public void setRaised(boolean raised) {this.raised=raised;}

  /**
   * True: Barra con effetto 3D.
   * @return boolean
   */
  public boolean getRaised() {return raised;}

  /**
   * True: La barra dei valori e' dipinta in piatto, fast paint.
   *
   * @param no3D boolean
   */
  public void setNo3D(boolean no3D) {this.no3D=no3D;}

  /**
   * True: La barra dei valori e' dipinta in piatto, fast paint.
   *
   * @return boolean
   */
  public boolean getNo3D() {return no3D;}

  int alignment=SwingConstants.LEFT;

  public void setAlignment(int alignment) { this.alignment=alignment; }

  public int getAlignment() {return alignment;}

  /**
   * Le info sull'occupazione di memoria sono riportate direttamente sulla finestra componente.
   *
   * @param infoShownOnComponent boolean
   */
  public void setInfoShownOnComponent(boolean infoShownOnComponent) {this.infoShownOnComponent=infoShownOnComponent;}

  /**
   * Le info sull'occupazione di memoria sono riportate direttamente sulla finestra componente.
   *
   * @return boolean
   */
  public boolean getInfoShownOnComponent() {return infoShownOnComponent;}

  boolean popUpMenuEnabled=true;
  PopupMenu popMenu;
  MenuItem gcMenu, jvmMemMenu, systemMemMenu;

  public void setPopUpMenuEnabled(boolean enabled) { popUpMenuEnabled=enabled; }

  public boolean getPopUpMenuEnabled() { return popUpMenuEnabled; }

  public void setPopMenu(PopupMenu popMenu) { this.popMenu=popMenu; }

  public PopupMenu getPopMenu() {
    // The menu is built only on the first request; later calls, and any menu supplied through
    // setPopMenu, return it unchanged.
    if (popMenu==null) {
      popMenu=new PopupMenu(getBundledWord("MEMORY_MONITOR"));
      gcMenu = new MenuItem(getBundledWord("OTTIM_MEMORIA"));
      jvmMemMenu = new MenuItem(getBundledWord("JVM_MEM"));
      systemMemMenu = new MenuItem(getBundledWord("SYS_MEM"));
      // Starts disabled because memType begins as JVM_MEM; each source item disables itself and
      // enables the other when chosen.
      jvmMemMenu.disable();
      gcMenu.addActionListener(new ActionListener(){
        public void actionPerformed(ActionEvent e) { callGc(); }
      });
      jvmMemMenu.addActionListener(new ActionListener(){
        public void actionPerformed(ActionEvent e) {
          memType = JVM_MEM;
          jvmMemMenu.disable();
          systemMemMenu.enable();
        }
      });
      systemMemMenu.addActionListener(new ActionListener(){
        public void actionPerformed(ActionEvent e) {
          memType = SYSTEM_MEM;
          systemMemMenu.disable();
          jvmMemMenu.enable();
        }
      });
      popMenu.add(gcMenu);
      popMenu.add(jvmMemMenu);
      popMenu.add(systemMemMenu);
      // An AWT popup menu must belong to a component before it can be shown, so it goes to the
      // parent, or to the tooltip's parent when this component has none.
      if (getParent()!=null) getParent().add(popMenu);
      else toolTip.getParent().add(popMenu);
    }
    return popMenu;
  }

  /**
   * Demo showing the bar with its text label in a small frame.
   */
  public static void main(String[] args) {
    MemoryComponent memComponent=new MemoryComponent();
    JFrame frame=new JFrame();
    frame.add(memComponent);
    memComponent.start();
    memComponent.setInfoShownOnComponent(true);
    memComponent.setNo3D(false);
    frame.setSize(200, 50);
    frame.show();
  }


}
