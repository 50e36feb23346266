/*
 * A Swing component that draws memory use as a horizontal bar split into a used part and a free
 * part. A background thread samples either JVM heap figures or, on Win32 through SysInfos,
 * physical memory. It stores total, free and used bytes in fields, then repaints and rebuilds the
 * tool tip text. Painting goes through an offscreen image sized to the component. Right-click
 * opens a lazily built AWT popup menu to request garbage collection or switch between JVM and
 * system memory, and double-click requests garbage collection. Sampling begins only after start()
 * and ends once stop() clears the thread reference.
 */
package it.milevo.app.redux.awt;

import it.milevo.awt.ToolTip;
import it.milevo.util.logging.LoggingService;
import it.milevo.util.system.SysInfos;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.MenuItem;
import java.awt.PopupMenu;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.RoundRectangle2D;
import java.lang.reflect.Field;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.SwingConstants;

public class MemoryComponent extends JComponent
{
  /**
   * Sampling period in milliseconds; setTimeInterval falls back to it for values below 50.
   */
  public static long DEFAULT_TIME_INTERVAL=500;
  /**
   * Values of memType: JVM_MEM makes refreshInfo read Runtime figures, SYSTEM_MEM makes it read
   * SysInfos figures.
   */
  public static byte JVM_MEM=0;
  public static byte SYSTEM_MEM=1;
  byte memType=0;
  //Main Data
  long totalMem;
  long freeMem;
  /**
   * Always derived in refreshInfo as totalMem - freeMem; written by the sampling thread and read
   * by painting and tool-tip code.
   */
  long usedMem;

  //Refresh Time for thread
  private long timeInterval=DEFAULT_TIME_INTERVAL;

  //Display and thread control data
  private boolean raised=true;
  private boolean no3D;
  private boolean started;
  /**
   * The sampling loop keeps running only while this field still points to it, so stop() or a
   * second start() retires the previous thread after its current sleep.
   */
  private Thread memThread;
  
  //Size 
  Dimension fixedSize;
  

  ToolTip toolTip;
  /**
   * Inset in pixels applied on each side of the bar.
   */
  private int border=2;

  Color usedColor=new Color(255,200,0);
  Color freeColor=new Color(0,210,0);

  Font componentTextFnt;

  boolean infoShownOnComponent=false;

  public MemoryComponent()
  {
      this(null);
  }
  public MemoryComponent(JFrame mainFrame)
  {
      super.setLocale(Locale.getDefault());
      setSize(100,100);

      //Init tool tip
      if(mainFrame==null)
      {
          toolTip=new ToolTip(this);
      } else {
          toolTip=new ToolTip(mainFrame,this);
      }

      addMouseListener(new MouseAdapter(){
          public void mouseClicked(MouseEvent e)
          {
              // The right button is detected through the modifier mask; other buttons only act on
              // a double-click.
              if((e.getModifiers()&MouseEvent.BUTTON3_MASK)==MouseEvent.BUTTON3_MASK)
              {
                  if (popUpMenuEnabled)
                  {
                      getPopMenu().show(e.getComponent(),e.getX(),e.getY());
                  }

              } else {
                  if(e.getClickCount()==2)
                  {
                     callGc();
                  }
              }
          }
      });
  }

  /**
   * Both calls are only requests to the JVM; finalization runs first so that objects it releases
   * can be collected by the following gc.
   */
  void callGc()
  {
      System.runFinalization();
      System.gc();

  }

    /**
     * Recursively walks child components and public fields, then disposes the Graphics returned by
     * getGraphics and logs the component. Only fields whose declared type is Component or a
     * supertype of it are followed; a failed read or cast is logged at debug level and skipped.
     */
    public static void dispose(Component c)
    {
        if(c==null)
            return;
        if(c instanceof Container)
        {
            Component[] fils=((Container)c).getComponents();
            for(int i=0;fils!=null && i<fils.length;i++)
            {
                dispose(fils[i]);
            }


        }
        Field[] fs=c.getClass().getFields();
        for(int i=0;fs!=null && i<fs.length;i++)
        {

            if(fs[i].getType()==null)
                continue;
            if(fs[i].getType().isAssignableFrom(Component.class))
            {
                try
                {
                    dispose((Component)fs[i].get(c));
                }
                catch (Exception exception)
                {
                    LoggingService.getDefaultLogger().logDebug(MemoryComponent.class, exception);
                }
            }
        }

        if(c.getGraphics()!=null)
        {
            c.getGraphics().dispose();
            LoggingService.getDefaultLogger().logDebug(MemoryComponent.class,"OK=>"+c);
        } else {
            LoggingService.getDefaultLogger().logDebug(MemoryComponent.class, "OO=>" + c);

        }

    }

  public void start()
  {
      started=true;
      memThread=new MemThread();
      memThread.start();
  }
  public void stop()
  {
      started=false;
      memThread=null;
  }
  /**
   * Returns false right after stop(), because memThread is cleared even while the old thread
   * finishes its sleep.
   */
  public boolean isStarted()
  {
      return started && memThread!=null && memThread.isAlive();
  }

  /**
   * Data is refreshed first so the repaint and the tool tip both show the same fresh sample; this
   * runs on the sampling thread.
   */
  private void refreshAll()
  {
      //Refresh info data
      refreshInfo();

      //Repaint
      repaint();

      //Set ToolTip
      refreshToolTip();
  }

  //Called memory in Bytes
  long fixedTotalMemory=-1;
  /**
   * Reads the memoryComponent.fixedTotalMemory property once, in megabytes, and caches it in
   * bytes; -1 marks "not read yet" and 0 means no fixed total. For "256" the result is
   * 256*1024*1024 = 268435456. Blank, non-positive or non-numeric values give 0, the last one also
   * being logged. Later changes to the property are ignored.
   */
  public long getFixedTotalMemory()
  {
      if(fixedTotalMemory<0L)
      {
          String dummy = System.getProperty("memoryComponent.fixedTotalMemory");
          if (dummy==null || (dummy=dummy.trim()).length()==0)
          {
              fixedTotalMemory=0L;
          } else {
              try
              {
                  long l=Long.parseLong(dummy);
                  if(l>0)
                  {
                      fixedTotalMemory=l*1024*1024;
                  } else {
                      fixedTotalMemory=0L;
                  }
              } catch (NumberFormatException ex)
              {
                  fixedTotalMemory=0L;
                  LoggingService.getDefaultLogger().logError(this,ex);

                  LoggingService.getDefaultLogger().logError(this,"Wrong memoryComponent.fixedTotalMemory property. Ignored ...");
              }
          }
      }

      return fixedTotalMemory;
  }

  /**
   * In JVM mode a fixed total larger than Runtime.totalMemory replaces it and the gap counts as
   * free. Example: fixed 256 MB, runtime total 64 MB, free 20 MB gives total 256, free 20+192 =
   * 212 and used 44, the same used figure as without the fixed total.
   */
  private void refreshInfo()
  {
      if(memType==JVM_MEM)
      {
          long tot1 = getFixedTotalMemory();
          long tot2 = Runtime.getRuntime().totalMemory();

          // Also true when no fixed total is set, since 0 is below any runtime total.
          if(tot1 < tot2)
          {
              //Memoria reale della JVM
              totalMem=tot2;
              freeMem=Runtime.getRuntime().freeMemory();
          } else {
              //Utilizzo memoria fissa
              totalMem=tot1;
              freeMem=Runtime.getRuntime().freeMemory()+(tot1-tot2);
          }

      } else {
          //SysInfos è solo di tipo Win 32.
          if(SysInfos.isWin32())
          {
              totalMem=SysInfos.getTotalPhysicalMemory();
              freeMem=SysInfos.getAvailablePhysicalMemory();
          } else {
              // Outside Win32 the values 1 and 1 give used 0, so the bar shows everything free and
              // no division by zero occurs.
              totalMem=1;
              freeMem=1;
          }
      }

      usedMem=totalMem-freeMem;
  }

  /**
   * Clearing the bundle makes the next getBundle load messages for the new locale.
   */
  public void setLocale(Locale loc)
  {
      super.setLocale(loc);
      //Init bundle.
      bundle=null;
  }

  ResourceBundle bundle;
  /**
   * A load failure is logged and null returned; the load is retried on each call because the field
   * stays null.
   */
  protected ResourceBundle getBundle()
  {
      if (bundle!=null)
          return bundle;

      try
      {
          bundle=ResourceBundle.getBundle("it.milevo.util.app.resources.MemMessages",getLocale());
      } catch (Exception e)
      {
		  LoggingService.getDefaultLogger().logError(this,e);
      }

      return bundle;
  }

  /**
   * Falls back to the key itself when no bundle is available or the key is missing.
   */
  private String getBundledWord(String id)
  {
      if(getBundle()==null)
      {
        return (id);
      }

      try
      {
        return (getBundle().getString(id));
      } catch (Exception ex)
      {
        LoggingService.getDefaultLogger().logWarning(this,ex.getMessage());
        return(id);
      }
  }

  /**
   * JVM mode lists used, free and total; system mode lists only free and total. Lines are
   * separated by newline characters.
   */
  private void refreshToolTip()
  {
      //Set tool tip with data
      String toolT;
      if(JVM_MEM==memType)
      {
         toolT=" "+getBundledWord("MEMORIA_USATA")+":    "+getMega(usedMem,2)+" Mb. ["+usedMem+" bytes]\n";
         toolT=toolT+" "+getBundledWord("MEMORIA_LIBERA")+":   "+getMega(freeMem,2)+" Mb. ["+freeMem+" bytes]\n";
         toolT=toolT+" "+getBundledWord("MEMORIA_TOTALE")+":   "+getMega(totalMem,2)+" Mb. ["+totalMem+" bytes]";
      } else {
         toolT=" "+getBundledWord("MEMORIA_LIBERA_SYS")+":   "+getMega(freeMem,2)+" Mb. ["+freeMem+" bytes]\n";
         toolT=toolT+" "+getBundledWord("MEMORIA_TOTALE_SYS")+":   "+getMega(totalMem,2)+" Mb. ["+totalMem+" bytes]";
      }

      toolTip.setText(toolT);
  }

    /**
     * Builds the JVM-style three-line text with fixed Italian labels instead of bundle lookups.
     */
    private void refreshToolTipDefault()
    {
        //Set tool tip with data
        String toolT;
        toolT=" Memoria Usata:    "+getMega(usedMem,2)+" Mb. ["+usedMem+" bytes]\n";
        toolT=toolT+" Memoria Libera:   "+getMega(freeMem,2)+" Mb. ["+freeMem+" bytes]\n";
        toolT=toolT+" Memoria Totale:   "+getMega(totalMem,2)+" Mb. ["+totalMem+" bytes]";

        toolTip.setText(toolT);
    }

  /**
   * Truncates to two decimals by integer arithmetic: 1572864 bytes gives 157286400 / 1048576 =
   * 150, then 1.5; 2096128 bytes gives 199, then 1.99.
   */
  double getMega(long val,int decimals)
  {
      long mega=1024*1024;
      long dummy = val * 100 / mega;

      return(dummy/100D);
  }

  Image buffImg;
  /**
   * The offscreen image is recreated whenever it is missing or its size no longer matches the
   * component, then redrawn fully on each paint and copied in one step.
   */
  public void paintComponent(Graphics gg)
  {

      if(buffImg==null || this.getWidth()!=buffImg.getWidth(this) || this.getHeight()!=buffImg.getHeight(this))
      {
          //Vedere quando bisogna ricreare l'Immagine !!
          buffImg=createImage(getWidth(),getHeight());
      }

      drawSchelletton(buffImg.getGraphics());
      gg.drawImage(buffImg,0,0,this);
  }

  /**
   * Paints a vertical gradient background from a lighter shade of the background colour down to
   * the background, then the full bar as free memory, then the used part over it from the left
   * edge. The bar width is fixedSize.width when set, otherwise the component width minus both
   * borders.
   */
  void drawSchelletton(Graphics g)
  {
      int x=border;
      int totalWidth;
      if(fixedSize!=null)
      {
          totalWidth=fixedSize.width;
      } else {
          totalWidth=getWidth()-2*border;
      }

      //Clear Backgroud
      g.setColor(getBackground());


      Color bc=getBackground();
      GradientPaint base=new GradientPaint( 0.0f ,0.0f,
              GraphicUtil.getLightColorNew(bc,20)
              ,0.0f,getHeight(),bc);
      Graphics2D g2=(Graphics2D)g;
      g2.setPaint(base);

      g.fillRect( 0 ,0,getWidth(),getHeight());


      //Draw progress bar
      int freeWidth=totalWidth;
      //Prevedo per evitare eccezioni ...
      if(totalMem>0)
      {
          // Multiplying before dividing keeps precision: width 96, total 256 MB and free 212 MB
          // give 212*96/256 = 79 pixels free and 17 used. A total of 0 leaves the whole bar free.
          freeWidth=(int)(freeMem*totalWidth/totalMem);
      }
      int usedWidth=totalWidth-freeWidth;

      //Caluclate x ..
      switch (alignment)
      {
          case SwingConstants.LEFT:
              break;
          case SwingConstants.CENTER:
              // CENTER and RIGHT shift x only when the bar is narrower than the component; any
              // other value leaves x at the border.
              if(totalWidth<this.getWidth())
              {
                x=(this.getWidth()-totalWidth)/2;
              }
              break;
          case SwingConstants.RIGHT:
              if(totalWidth<this.getWidth())
              {
                x=this.getWidth()-totalWidth;
              }
              break;
          default:
      }

      //Draw using 2D
      ((Graphics2D)g).setRenderingHint(RenderingHints.KEY_ANTIALIASING,RenderingHints.VALUE_ANTIALIAS_ON);


      int h=getHeight()-2*border;

      //Free MEM

      g.setColor(java.awt.Color.black);
      ((Graphics2D)g).draw(new RoundRectangle2D.Float(border, border, totalWidth-3, h,12,12));
      //Create GRADIENT
      GradientPaint freeGradient=new GradientPaint( 0 ,0,
              freeColor.darker().darker()
              ,totalWidth,h/2+1,freeColor,true);

      ((Graphics2D)g).setPaint(freeGradient);
      ((Graphics2D)g).fill(new RoundRectangle2D.Float(border, border, totalWidth-3, h,12,12));

      //Used MEM
      g.setColor(java.awt.Color.black);
      ((Graphics2D)g).draw(new RoundRectangle2D.Float(border, border, usedWidth-3, h, 12, 12));

      // A cyclic vertical gradient from a much darker shade at the top to a brighter shade at
      // mid-height gives the used part its rounded look.
      GradientPaint graphicsGradient=new GradientPaint( 0 ,0,
              usedColor.darker().darker()
              ,0,h/2+1,usedColor.brighter(),true);

      ((Graphics2D)g).setPaint(graphicsGradient);
      ((Graphics2D)g).fill(new RoundRectangle2D.Float(border, border, usedWidth-3, h, 12, 12));




      g.setColor(Color.black);

      // Built on every paint but drawn only when infoShownOnComponent is set, in a 10-point font
      // near the bottom-left corner.
      String info="[U:"+getMega(usedMem,2)+" ] [T:"+getMega(totalMem,2)+" ]";
      if(infoShownOnComponent)
      {
          if(componentTextFnt==null)
          {
              componentTextFnt=g.getFont().deriveFont(10.0f);
          }
          g.setFont(componentTextFnt);
          g.drawString(info,border+2,border+h-4);
      }
  }

  //Properties
  public int getBorderThin()
  {
    return(border);
  }
  public void setBorderThin(int border)
  {
    // Negative values are clamped to 0.
    if (border<0)
        border=0;
    this.border=border;
  }


  public long getTimeInterval()
  {
      return timeInterval;
  }
  public void setTimeInterval(long timeInt)
  {
      // Values below 50 ms reset to the default rather than to 50, so 20 becomes 500.
      if(timeInt<50)
      {
          timeInt=DEFAULT_TIME_INTERVAL;
      }
      this.timeInterval=timeInt;
  }

  public Dimension getFixedSize()
  {
      return fixedSize;
  }

  /**
   * The fixed size then drives both the preferred size and the bar width used in drawSchelletton.
   */
  public void setFixedSize(int width, int height)
  {
      this.setSize(width,height);
      fixedSize=new Dimension(width,height);
  }

  public Dimension getPreferredSize()
  {
      if(fixedSize!=null)
         return(fixedSize);
      else
         return(getSize());
  }

  public void setRaised(boolean isRaised)
  {
      this.raised=isRaised;
  }
  public boolean getRaised()
  {
      return(this.raised);
  }
  public void setNo3D(boolean no3D)
  {
      this.no3D=no3D;
  }
  public boolean getNo3D()
  {
      return(this.no3D);
  }

  //ALignmant
  int alignment=SwingConstants.LEFT;

  /**
   * Expects SwingConstants.LEFT, CENTER or RIGHT.
   */
  public void setAlignment(int align)
  {
       alignment=align;
  }
   public int getAlignment()
  {
       return(alignment);
  }
  public void setInfoShownOnComponent(boolean flag)
  {
       infoShownOnComponent=flag;
  }
   public boolean getInfoShownOnComponent()
  {
       return(infoShownOnComponent);
  }


  //POP-UP Menu

  boolean popUpMenuEnabled=true;
  PopupMenu popMenu;
  MenuItem gcMenu;
  MenuItem jvmMemMenu;
  MenuItem systemMemMenu;

  public void setPopUpMenuEnabled(boolean flag)
  {
     popUpMenuEnabled=flag;
  }

  public boolean getPopUpMenuEnabled()
  {
      return(popUpMenuEnabled);
  }

  public void setPopMenu(PopupMenu menu)
  {
      popMenu=menu;
  }

  /**
   * Built lazily on the first right-click. Choosing a memory mode disables that mode's item and
   * enables the other, so only the inactive mode can be selected; the new mode takes effect at the
   * next sample. A menu passed to setPopMenu is used as given.
   */
  public PopupMenu getPopMenu()
  {
      if (popMenu==null)
      {
        popMenu=new PopupMenu(getBundledWord("MEMORY_MONITOR"));
		gcMenu=new MenuItem(getBundledWord("OTTIM_MEMORIA"));
		jvmMemMenu=new MenuItem(getBundledWord("JVM_MEM"));
		systemMemMenu=new MenuItem(getBundledWord("SYS_MEM"));
        // Disabled at first because memType starts as JVM_MEM.
        jvmMemMenu.disable();
        gcMenu.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                callGc();
            }
        });
        jvmMemMenu.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                memType=JVM_MEM;
                jvmMemMenu.disable();
                systemMemMenu.enable();
            }
        });
        systemMemMenu.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                memType=SYSTEM_MEM;
                systemMemMenu.disable();
                jvmMemMenu.enable();
            }
        });


        popMenu.add(gcMenu);
        popMenu.add(jvmMemMenu);
        popMenu.add(systemMemMenu);


        // An AWT PopupMenu must be added to a component before show can display it; without a
        // parent the tool tip's parent is used.
        if(getParent()!=null)
        {
            getParent().add(popMenu);
        } else {
            toolTip.getParent().add(popMenu);
        }

      }
      return popMenu;
  }

  //Thread!!!
  class MemThread extends Thread
  {
     /**
      * An interrupted sleep is only logged and the loop continues, so only stop() or a new start()
      * ends this thread.
      */
     public void run()
     {
         while(started && memThread==this)
         {
            //Refresh required stuff
            refreshAll();

            try
            {
                currentThread();
                Thread.sleep(timeInterval);

            }
            catch (InterruptedException ie)
            {
                LoggingService.getDefaultLogger().logWarning(this,ie);
            }
         }

     }
  }

  //DEBUG :-)
  public static void main(String[] args)
  {
      System.out.println(Runtime.getRuntime().totalMemory());
      // Set before the component is created so that getFixedTotalMemory, which reads the property
      // only once, sees the 256 MB value.
      System.setProperty("memoryComponent.fixedTotalMemory","256");
      MemoryComponent memComponent=new MemoryComponent();
      JFrame f=new JFrame();
      f.getContentPane().add(memComponent);
      memComponent.start();
      memComponent.setInfoShownOnComponent(true);
      memComponent.setNo3D(false);
      f.setSize(200,50);
      f.show();

  }
}
