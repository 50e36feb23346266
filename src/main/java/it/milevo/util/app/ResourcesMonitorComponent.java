package it.milevo.util.app;

import it.milevo.awt.ToolTip;
import it.milevo.util.logging.LoggingService;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Locale;
import java.util.Observable;
import java.util.Observer;
import java.util.ResourceBundle;

/**
* Componente grafico che visualizza lo stato di un <i>resources monitor</i>.<br><br>
*
* I parametri <i>bordo</i>, <i>colore per le risorse libere</i>, <i>colore per
* le risorse usate</i> e <i>colore per il warning</i> sono modificabili tramite i rispettivi
* accessori. Il colore può essere impostato a null per usare i colori di default.
* 
* Di default il controllo viene mostrato in 3d. Per disattivare il 3d impostare
* <i>no3D</i> a <i>true</i>.<br><br>
* 
* Vedere la documentazione sulle classi <i>it.milevo.util.app.ResourcesMonitor</i> e
* <i>it.milevo.util.app.ResourcesMonitorImpl</i>.
*/
public class ResourcesMonitorComponent extends java.awt.Component implements Observer {
  
  /**
   * Values drawn by the bar, recomputed by refreshInfo. freeWeight is maxWeight minus
   * currentWeight and goes negative when usage exceeds the maximum.
   */
  int                       maxWeight = 0;
  int                       freeWeight = 0;
  int                       currentWeight = 0;
  boolean                   showMemoryInfo = false;
  
  
  private boolean raised = true;
  private boolean no3D = false; 
  private boolean started = false;
  /** Se impostata, dimensione fissa del componente */
  Dimension fixedSize;
  ToolTip  toolTip;
  
	private int border = 2;

	private double warningStartRatio = 1.0;

  private int fixedMaxComponentWeight = 0;

	Color usedColor = Color.orange;
	Color warningColor = Color.red;
	Color freeColor = Color.green;
  
 
	Font componentTextFnt;

	ResourcesMonitor resourcesMonitor;

/**
 * Costruttore senza parametri.<br>
 * 
 * Questo componente oltre a visualizzare lo stato di un ResourcesMonitor genera un tooltip.
 * <b>Se il controllo viene inserito in un frame utilizzare il costruttore che accetta il
 * riferimento al frame</b>.  
 * 
 */
public ResourcesMonitorComponent(){
  this(null,null);
}
/**
 * Costruttore con il frame in cui il componente è inserito.<br>
 * 
 * Questo componente oltre a visualizzare lo stato di un ResourcesMonitor genera un tooltip.
 *  
 * @param mainFrame frame in cui viene inserito il controllo. Serve per il tooltip.
 */
public ResourcesMonitorComponent(Frame mainFrame){
  this(mainFrame,null);
}

/**
 * Costruttore che mostra lo stato di un dato <i>ResourceMonitor</i>.<br>
 *  
 * @param resourcesMonitor risorse da gestire
 */
public ResourcesMonitorComponent(ResourcesMonitor resourcesMonitor) {
  this(null,resourcesMonitor);
}
/**
 * Costruttore che mostra lo stato di un dato <i>ResourceMonitor</i>.<br>
 * 
 * Questo componente oltre a visualizzare lo stato di un ResourcesMonitor genera un tooltip.
 * <b>Se il controllo viene inserito in un frame utilizzare il costruttore che accetta il
 * riferimento al frame</b>.
 *  
 * @param mainFrame frame in cui viene inserito il controllo. Serve per il tooltip.
 * @param resourcesMonitor risorse da gestire
 */
public ResourcesMonitorComponent(Frame mainFrame, ResourcesMonitor resourcesMonitor) {
  

  // Calls super so the overridden setLocale does not run here. The bundle is still null and is
  // loaded from this locale on first use.
  super.setLocale(Locale.getDefault());
  setSize(100,100);
		
  if (resourcesMonitor != null) {
    // Registered before the field below is set. update() compares the sender with
    // this.resourcesMonitor, so a notification arriving in between is logged as coming from an
    // unknown monitor.
    resourcesMonitor.addObserver(this);
  }
  if(mainFrame == null){
    toolTip = new ToolTip(this);
  }
  else{
    toolTip = new ToolTip(mainFrame,this);
  }
  
  this.resourcesMonitor = resourcesMonitor;
  // Must follow the tooltip creation, because refreshAll writes the tooltip text.
  refreshAll();

  addMouseListener(new MouseAdapter(){
    public void mouseClicked(MouseEvent e){
      // Clicks do nothing unless memory info is enabled.
      if(showMemoryInfo){
        refreshToolTip();
        // A double click also requests a garbage collection and a recount. The recount notifies
        // observers, which refreshes this component again. If no monitor is set,
        // getResourceMonitor creates a SimpleResourcesMonitor first.
        if(e.getClickCount() >= 2 ){
          Runtime.getRuntime().gc();
          getResourceMonitor().recalcCurrentWeight();
        }
      }
    }
  });

}

/**
 * Per portare il riferimento a qualche ResourcesMonitor nel caso di costruttore senza parametri
 * o di ResourcesMonitor a null.
 * 
 * Nel caso in cui sia null ne crea uno semplice.
 *  
 * @return <i>ResourceMonitor</i> visualizzato
 *
 * @see SimpleResourcesMonitor
 */
public ResourcesMonitor getResourceMonitor(){
  // Created lazily and observed, so callers always get a monitor.
  if(resourcesMonitor == null){
    resourcesMonitor = new SimpleResourcesMonitor();
    resourcesMonitor.addObserver(this);
    refreshAll();
  }
  return resourcesMonitor;
}
/**
 * Per cambiare il riferimento ad un <i>ResourceMonitor</i>.
 */
public void setResourceMonitor(ResourcesMonitor resourcesMonitor){
  // Detach from the old monitor first. Otherwise its events keep arriving and are logged as
  // unknown.
  if(this.resourcesMonitor != null)this.resourcesMonitor.deleteObserver(this);
  this.resourcesMonitor = resourcesMonitor;
  if(resourcesMonitor != null)resourcesMonitor.addObserver(this);
  refreshAll();
}
/**
 * Metodo implementato per ricevere gli eventi da ResourceMonitor
 */
public void update(Observable o, Object arg){
  // Only the current monitor is followed. Events from a replaced monitor change nothing.
  if(o != resourcesMonitor) {
		LoggingService.getDefaultLogger().logWarning(this, "Ricevuto evento da monitor sconosciuto.");
    return;
  }
  refreshAll();
}


/**
 * refreshInfo must run first, because both repaint and the tooltip read the weights it sets.
 */
public void refreshAll() {
	refreshInfo();
  repaint();
  refreshToolTip();
}

/**
* Aggiorna i pesi massimo, corrente e libero in base ai dati del ResourcesMonitor
*/
private void refreshInfo() {

  if(resourcesMonitor != null){
    // A positive fixed maximum overrides the monitor's maximum.
    if(fixedMaxComponentWeight > 0){
      maxWeight = fixedMaxComponentWeight;
    }
    else{
      maxWeight = resourcesMonitor.getMaxWeight();
      // A negative maximum means no limit. The scale then comes from the previous currentWeight,
      // still unchanged at this point: 3 used gives a scale of 300, so the bar stays near 1%.
      if(maxWeight < 0){
        maxWeight = currentWeight > 0 ? 100 * currentWeight : 100;
      }
    }
    currentWeight = resourcesMonitor.getCurrentWeight();
  }
  else{
    if(fixedMaxComponentWeight > 0){
      maxWeight = fixedMaxComponentWeight;
    }
    else{
      maxWeight = 100;
    }
    // Without a monitor the bar is empty, on a scale of 100 or the fixed maximum.
    currentWeight = 0;
  }

  freeWeight = maxWeight - currentWeight;
}

  private void refreshToolTip() {

    String text = "";

    // Two decimals, truncated. For example, 7 of 20 gives 3500 / 100 = 35.0.
    double db = getPerc(currentWeight,maxWeight,2);
    // prima parte (comune a showMemoryInfo = true e a false)
    text = " " + getBundledWord("RISORSE_USATE") + ":         " + db + "%\n";
    // Above 100% the second line shows the excess as a negative value: 125.0 used gives -25.0.
    if(db > 100){
      text += " " + getBundledWord("RISORSE_ECCESSO") + ":   " + (100 - db) + "%";
    }
    else{
      text += " " + getBundledWord("RISORSE_DISPONIBILI") + ":   " + (100 - db) + "%";
    }

    if(showMemoryInfo){
      long freeMem = Runtime.getRuntime().freeMemory();
      long totalMem = Runtime.getRuntime().totalMemory();
      long usedMem = totalMem-freeMem;
      text += "\n--------------------------------\n";
      text += " " + getBundledWord("MEMORIA_USATA") + ":    " + getMega(usedMem,2) + " Mb. ["+usedMem+" bytes]\n";
      text += " " + getBundledWord("MEMORIA_LIBERA") + ":   " + getMega(freeMem,2) + " Mb. ["+freeMem+" bytes]\n";
      text += " " + getBundledWord("MEMORIA_TOTALE") + ":   " + getMega(totalMem,2) + " Mb. ["+totalMem+" bytes]";
    }
    toolTip.setText(text);
  }

  /**
   * Always truncates to two decimals, whatever the decimals argument. For example, 1572864 bytes
   * gives 150 / 100 = 1.5.
   */
  double getMega(long val,int decimals){
    long mega = 1024 * 1024;
    long rs = val * 100/mega;
    return (rs /100D);
  }

  /**
   * A zero value returns 0 before any division. A non-positive max is replaced by val, which gives
   * 100%. 10000*val is computed in int, so val must stay below 214748.
   */
  double  getPerc(int val, int max, int decimals){
    if(val == 0)return 0D;
    if(max <= 0)max = val;
    long rslt = 10000*val/max;
    return (rslt /100D);
  }

  Image buffImg;

  public void paint( Graphics g ) {
    // doppio buffer: ricrea l'immagine se le dimensioni sono cambiate
    if(buffImg == null || getWidth() != buffImg.getWidth(this) || getHeight() != buffImg.getHeight(this)){
      buffImg = createImage(getWidth(),getHeight());
    }

    drawSchelletton(buffImg.getGraphics());
    g.drawImage(buffImg,0,0,this);
  }

  public void update( Graphics g ) {
    // Goes straight to paint, which covers the whole area through the buffer.
    paint(g);
  }

  void drawSchelletton(Graphics g) {
	  int x = border;
	  // Compared with warningStartRatio: 16 of 20 is 0.8 and reaches a ratio of 0.8.
	  double usedPerc = (double)currentWeight / maxWeight;
	  // A fixed width is used as is, without subtracting the border.
	  int width = fixedSize != null ? fixedSize.width : getWidth() - 2 * border;
	  // Multiplies before dividing in int: 7 * 96 / 20 = 33. The result is capped at the full
	  // width when usage exceeds the maximum.
	  int usedWidth = maxWeight > 0 ? (int)(currentWeight * width / maxWeight ) : (currentWeight > 0 ? width : 0);
	  if(usedWidth>width) {
	  	usedWidth = width;	
		}
	  int freeWidth = width - usedWidth;
	  boolean warning = usedPerc >= warningStartRatio;
	  switch(alignment){
			case FlowLayout.LEFT:
		 		if(width < getWidth())
		  		x = border;
	  			break;
			case FlowLayout.CENTER:
		  	  if(width < getWidth())
			 	  x = (getWidth() - width)/2;
				break;
			case FlowLayout.RIGHT:
		  	  if(width < getWidth())
			    x = (getWidth() - width);
				break;
	  }
	  // The free part is drawn across the full width, then the used part is painted over it from
	  // the left.
	  g.setColor(freeColor);
	  int h = getHeight()-2*border;
	  if ( no3D ) {
			g.fillRect(x, border, width, h );
	  } else {
		  g.fill3DRect(x, border, width, h, raised );
	  }
	  // Once the ratio is reached, the whole used part switches to the warning colour.
	  g.setColor( warning ? warningColor : usedColor );
	  if (usedWidth > 0 ) {
			if(no3D) {
				g.fillRect( x, border,  usedWidth , h);
			}else {
				g.fill3DRect( x, border, usedWidth , h , raised );
			}
	  }
	  g.setColor(Color.black);
	}

   // ***************** SETTERS
   public int getFixedMaxComponentWeight() {
      return fixedMaxComponentWeight;
   }
	/**
	 * Use to force a fixed maximum weight for the component, independent
	 * of the maximum weight of the resource system.
	 * Negative values are treated as 0.
	 */
	public void setFixedMaxComponentWeight(int newFixedMaxComponentWeight) {
		// Zero means the monitor's own maximum is used.
		if (newFixedMaxComponentWeight < 0 )
			newFixedMaxComponentWeight = 0;
		this.fixedMaxComponentWeight = newFixedMaxComponentWeight;
	}

	public int getBorder() {
		return border;
	}
	public void setBorder(int newBorder) {
		if (newBorder < 0 )
			newBorder = 0;
		border = newBorder;
	}

	public Dimension getFixedSize() {
		return fixedSize;
	}
	public void setFixedSize( int w,int h) {
    // The same size is also returned by getPreferredSize.
    setSize(w,h);
    fixedSize = new Dimension(w,h);
  }

  public Dimension getPreferredSize(){
    if(fixedSize != null)return fixedSize;
    return getSize();
  }

	public void setRaised(boolean b) {
		raised = b;
	}

	public boolean getRaised() {
		return raised;
	}

	public void setNo3D(boolean b) {
		no3D=b;
	}

	public boolean getNo3D() {
		return no3D;
	}

	int alignment = FlowLayout.LEFT;

	public void setAlignment(int _alignment) {
		alignment = _alignment;
	}

	public int getAlignment() {
		return alignment;
	}

	public void setWarningStartRatio(double ratio) {
		warningStartRatio = ratio;
	}

	public double getWarningStartRatio() {
		return warningStartRatio;
	}

	public Color getUsedColor() {
		return usedColor;
	}

	public void setUsedColor(Color _usedColor) {
		if (_usedColor == null) {
			usedColor = Color.orange;
		} else {
			usedColor = _usedColor;
		}
	}

	public Color getFreeColor() {
		return freeColor;
	}

	public void setFreeColor(Color freeColor) {
		if (freeColor == null) {
			this.freeColor = Color.green;
		} else {
			this.freeColor = freeColor;
		}
	}

	public Color getWarningColor() {
		return warningColor;
	}

	public void setWarningColor(Color warningColor) {
		if (warningColor == null) {
			this.warningColor = Color.red;
		} else {
			this.warningColor = warningColor;
		}
	}

  public boolean getShowMemoryInfo(){
    return showMemoryInfo;
  }
  
  public void setShowMemoryInfo(boolean b){
    showMemoryInfo = b;
  }

  ResourceBundle bundle;
  
  /**
   * Cambia il locale e forza il ricaricamento del bundle.
   *
   * @param loc The new locale object
   */
  public void setLocale(Locale loc) {
     super.setLocale(loc);
     // The next getBundle call reloads the messages for the new locale.
     bundle = null;       //COSI' AL PROSSIMO GIRO RICALCOLO LA RISORSA
  }

  protected ResourceBundle getBundle() {
     if(bundle != null)return bundle;

     try{
    	 // If loading fails, bundle stays null and loading is attempted again on every call.
    	 bundle = ResourceBundle.getBundle("it.milevo.util.app.resources.MemMessages", getLocale());
     }
     catch(Exception e){
			 LoggingService.getDefaultLogger().logError(this, e);
     }

     return bundle;
  }
  
  /**
   * Falls back to the key itself when the bundle or the key is missing.
   */
  private String getBundledWord(String id){
    if(getBundle() == null)return id;
	  try{
	  	return getBundle().getString(id);
	  }
	  catch(Exception e){
		  LoggingService.getDefaultLogger().logWarning(this, e.getMessage());
			return id;
	  }
  }
  
  public static void main(String args[]){
    
    // Demo: the monitor has no weight limit, but the bar scale is fixed at 20. The bar turns to
    // the warning colour once used weight reaches 16.
    ResourcesMonitorComponent rmComponent = new ResourcesMonitorComponent(new ResourcesMonitorImpl());
    rmComponent.getResourceMonitor().setMaxWeight(-1);
    rmComponent.setFixedMaxComponentWeight(20);
    rmComponent.setWarningStartRatio(0.8);
    rmComponent.setShowMemoryInfo(true);
    
    Frame frame = new Frame();
    frame.add(rmComponent);
    rmComponent.setNo3D(false);
    frame.setSize(200,50);
    frame.show();
    System.out.println(rmComponent.getResourceMonitor());
    String bau = "aaa";
    for (int i=0; i<25; i++){
      try {
        Resource res = new ResourceImpl("aaa","aa"+i,false);
        rmComponent.getResourceMonitor().checkOutResource(res);
        System.out.println("aaa=>"+i);
        Thread.currentThread().sleep(100);
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
    
    // Keeps the frame on screen after the loop.
    try {
      Thread.currentThread().sleep(1000);
      Thread.currentThread().sleep(3000);
      Thread.currentThread().sleep(10000);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
}
