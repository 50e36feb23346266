/*
 * Keeps the drawing tools of one chart: a set of decoration interactors that are created only when
 * first needed, with changeDrawStyle keeping at most one of them on the chart as the drawing tool,
 * chosen by a style string. Entering a style takes the auto-zoom interactor off the chart and
 * installs the tool. Leaving a style stops the tool, removes it and puts auto-zoom back. The
 * fields activeInteractor and tempActiveInteractor are state shared by the colour, erase, copy,
 * hit-test and mouse-forwarding methods, and outside code can also set them. Saving and loading a
 * template walk the shape tools in turn, and each reads or writes its own keys in one shared
 * Hashtable.
 */
package it.milevo.app.charting.application.guiframed;

import ilog.views.chart.IlvChart;
import ilog.views.chart.IlvChartDecoration;
import ilog.views.chart.IlvChartInteractor;
import ilog.views.chart.event.ChartInteractionEvent;
import ilog.views.chart.event.ChartInteractionListener;

import it.milevo.app.charting.application.guiframed.interactors.ATOrdersInteractor;
import it.milevo.app.charting.application.guiframed.interactors.ChanelInteractor;
import it.milevo.app.charting.application.guiframed.interactors.DecorationInteractor;
import it.milevo.app.charting.application.guiframed.interactors.EllipseInteractor;
import it.milevo.app.charting.application.guiframed.interactors.FibFanLinesInteractor;
import it.milevo.app.charting.application.guiframed.interactors.FibTimePeriodInteractor;
import it.milevo.app.charting.application.guiframed.interactors.FibonacciInteractor;
import it.milevo.app.charting.application.guiframed.interactors.FreeLineInteractor;
import it.milevo.app.charting.application.guiframed.interactors.GannFanLinesInteractor;
import it.milevo.app.charting.application.guiframed.interactors.HorizontalLineInteractor;
import it.milevo.app.charting.application.guiframed.interactors.LabelInteractor;
import it.milevo.app.charting.application.guiframed.interactors.RectangleInteractor;
import it.milevo.util.logging.Logger;
import it.milevo.util.logging.LoggingService;

import java.awt.Color;
import java.awt.Point;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.text.DecimalFormat;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

/**
 * Classe che gestisce la creazione di tutte le decorations di un grafico.
 */
public class ChartDrawingManager
  implements ChartInteractionListener, KeyListener {

  private FramedChart framedChart;
  private IlvChart ownerChart;
  protected DecimalFormat decimalFormat;
  /**
   * Name of the current drawing mode. changeDrawStyle compares it with the requested style and
   * writes it only after the old tool is torn down and the new one is set up. "NONE_STYLE" means
   * no drawing tool is installed. Because the field is public, writing it directly changes none of
   * the chart's interactors.
   */
  public String drawStyle = "NONE_STYLE";
  /**
   * Colour given to each tool when it is created or selected again; setDrawColor also pushes it to
   * the current target.
   */
  protected Color drawColor = Color.red;
  private static final Logger log = LoggingService.getDefaultLogger();

  /**
   * One interactor per drawing tool. Each is null until its style is first selected or a template
   * entry for it is loaded, and the same instance is reused after that.
   */
  protected DecorationInteractor freeLineInteractor = null;
  protected DecorationInteractor gannFanLinesInteractor = null;
  protected DecorationInteractor fibFanLinesInteractor = null;
  protected DecorationInteractor horizontalLineInteractor = null;
  protected DecorationInteractor fibonacciInteractor = null;
  protected DecorationInteractor fibTimePeriodIntetactor = null;
  protected DecorationInteractor chanelInteractor = null;
  protected DecorationInteractor rectangleInteractor = null;
  protected DecorationInteractor ellipseInteractor = null;
  protected DecorationInteractor labelInteractor = null;

  /**
   * The order tool is created only through the AT_ORDER style. It is not included in the template
   * save and load, erase-all, visibility or hit-test methods below.
   */
  protected DecorationInteractor atOrderInteractor = null;

  /**
   * The tool that changeDrawStyle installed on the chart; it is null in NONE_STYLE. When set, it
   * takes priority over tempActiveInteractor for colour changes, and it is the only target of
   * erase and copy of the selection.
   */
  protected DecorationInteractor activeInteractor = null;
  /**
   * Tool used while no drawing style is active, set from outside through setTempActiveInteractor.
   * Selecting any drawing style stops it and clears it. Mouse motion is forwarded to it only while
   * activeInteractor is null.
   */
  protected DecorationInteractor tempActiveInteractor = null;

  /**
   * Connects the manager to one chart. chart must be non-null because it is used at once to
   * register this object as its key listener. No interactor is created here.
   */
  public ChartDrawingManager(FramedChart framedChart, IlvChart chart, DecimalFormat df) {

    this.framedChart = framedChart;
    ownerChart = chart;
    decimalFormat = df;

    chart.addKeyListener(this);

  }

  /**
   * Required by ChartInteractionListener; chart interaction events are ignored.
   */
  public void interactionPerformed(ChartInteractionEvent event) {
  }

  /**
   * Stampa gli eventi della tastiera ricevuti dal grafico.
   */
  public void keyTyped(KeyEvent e) {
    System.out.println("keyTyped = " + e);
  }


  /**
   * Like the other key callbacks, it only prints the event to standard output, and no key changes
   * the drawing state.
   */
  public void keyPressed(KeyEvent e) {
    System.out.println("keyPressed = " + e);

  }


  public void keyReleased(KeyEvent e) {
    System.out.println("keyReleased = " + e);
  }

  /**
   * Metodo per inoltrare un evento di tipo mouseMotion al tempActiveInteractor
   * qualora non ci sia un interactor attivo
   *
   * @param e The motion event to fire
   */
  public void fireExternalMouseMotionEvent(MouseEvent e) {
    // Both checks are needed. With no temporary tool there is nothing to call. While a drawing
    // style is active the event is not forwarded, so only the installed tool reacts to the chart.
    if (tempActiveInteractor != null && activeInteractor == null) {
      tempActiveInteractor.processMouseMotionEvent(e);
    }
  }

  /**
   * Applica il colore di disegno corrente all'interactor attivo, oppure alla decoration
   * selezionata del tempActiveInteractor
   */
  protected void colorActionPerformed() {

    // Order of priority: the active drawing tool always gets the colour. The temporary tool gets
    // it only when it has a selected decoration. With no selection in temporary mode, the colour
    // is only kept in drawColor and is used the next time a style is selected.
    if (activeInteractor != null)
      activeInteractor.setColor(drawColor);
    else if (tempActiveInteractor != null && tempActiveInteractor.getSelectedDecoration() != null)
      tempActiveInteractor.setColor(drawColor);

  }


  /**
   * The colour is stored first so that colorActionPerformed applies the new value, and later
   * selections in changeDrawStyle use it too.
   */
  protected void setDrawColor(Color c) {

    drawColor = c;
    colorActionPerformed();
  }


  /**
   * Invocato per cambiare lo stile di disegno (Free line, horizontal line, ...)
   */
  public void changeDrawStyle(String ds) {

    // Selecting the current style again does nothing, so the tool is neither restarted nor added
    // twice. ds must not be null, since equals is called on it. The work has two phases: tear down
    // the old style, then set up the new one. For example, going from FREE_LINE to CHANEL stops
    // and removes the free-line tool and adds auto-zoom back; then it removes auto-zoom again and
    // installs the channel tool.
    if (!ds.equals(drawStyle)) {
//Mi porto a None drawing

      if (!drawStyle.equals("NONE_STYLE")) {

        // Teardown: each branch stops the old tool's drawing, clears activeInteractor, takes the
        // tool off the chart and reinstalls auto-zoom. Only one branch can match, because
        // drawStyle holds a single value. The tool object stays in its field so it can be reused.
        if (drawStyle.equals("FREE_LINE")) {
          freeLineInteractor.stopDraw();
          activeInteractor = null;
          ownerChart.removeInteractor(freeLineInteractor);
          // Auto-zoom is put back here so that switching to NONE_STYLE leaves the chart with
          // auto-zoom and no drawing tool.
          framedChart.getInteractorsManager().addAutoZoomInteractor(ownerChart, null);

        }
        if (drawStyle.equals("FAN_GANN_LINES")) {
          gannFanLinesInteractor.stopDraw();
          activeInteractor = null;
          ownerChart.removeInteractor(gannFanLinesInteractor);
          framedChart.getInteractorsManager().addAutoZoomInteractor(ownerChart, null);

        }
        if (drawStyle.equals("FAN_FIB_LINES")) {
          fibFanLinesInteractor.stopDraw();
          activeInteractor = null;
          ownerChart.removeInteractor(fibFanLinesInteractor);
          framedChart.getInteractorsManager().addAutoZoomInteractor(ownerChart, null);

        }
        else if (drawStyle.equals("HORIZONTAL_LINE")) {
          horizontalLineInteractor.stopDraw();
          activeInteractor = null;
          ownerChart.removeInteractor(horizontalLineInteractor);
          framedChart.getInteractorsManager().addAutoZoomInteractor(ownerChart, null);
        }

        else if (drawStyle.equals("CHANEL")) {
          chanelInteractor.stopDraw();
          activeInteractor = null;
          ownerChart.removeInteractor(chanelInteractor);
          framedChart.getInteractorsManager().addAutoZoomInteractor(ownerChart, null);
        }
        else if (drawStyle.equals("FIB_LINES")) {
          fibonacciInteractor.stopDraw();
          activeInteractor = null;
          ownerChart.removeInteractor(fibonacciInteractor);
          framedChart.getInteractorsManager().addAutoZoomInteractor(ownerChart, null);
        }
        else if (drawStyle.equals("FIB_TIME_PERIOD_LINES")) {
          fibTimePeriodIntetactor.stopDraw();
          activeInteractor = null;
          ownerChart.removeInteractor(fibTimePeriodIntetactor);
          framedChart.getInteractorsManager().addAutoZoomInteractor(ownerChart, null);
        }
        else if (drawStyle.equals("RECTANGLE_LINES")) {
          rectangleInteractor.stopDraw();
          activeInteractor = null;
          ownerChart.removeInteractor(rectangleInteractor);
          framedChart.getInteractorsManager().addAutoZoomInteractor(ownerChart, null);
        }
        else if (drawStyle.equals("ELLIPSE_LINES")) {
          ellipseInteractor.stopDraw();
          activeInteractor = null;
          ownerChart.removeInteractor(ellipseInteractor);
          framedChart.getInteractorsManager().addAutoZoomInteractor(ownerChart, null);
        }
        else if (drawStyle.equals("LABEL_LINE")) {
          labelInteractor.stopDraw();
          activeInteractor = null;
          ownerChart.removeInteractor(labelInteractor);
          framedChart.getInteractorsManager().addAutoZoomInteractor(ownerChart, null);
        }
        else if (drawStyle.equals("AT_ORDER")) {
          atOrderInteractor.stopDraw();
          activeInteractor = null;
          ownerChart.removeInteractor(atOrderInteractor);
          framedChart.getInteractorsManager().addAutoZoomInteractor(ownerChart, null);
        }
      }

      // Setup: NONE_STYLE installs nothing, so after teardown the chart keeps auto-zoom and
      // activeInteractor stays null. A style string that matches no branch installs nothing
      // either, but it is still stored in drawStyle below.
      if (!ds.equals("NONE_STYLE")) {
        if (ds.equals("FREE_LINE")) {
          if (freeLineInteractor == null) {
            // The tool is created on its first selection with the current colour. A reused
            // instance is recoloured instead, so each selection starts with drawColor.
            freeLineInteractor = new FreeLineInteractor(drawColor, framedChart);
          }
          else
            freeLineInteractor.setColor(drawColor);

//Fermo l'eventuale interactor temporaneo
          if (tempActiveInteractor != null) {
            // The temporary tool is stopped and dropped before the drawing tool takes over, so it
            // cannot keep acting on the chart next to the new tool.
            tempActiveInteractor.stopDraw();
            tempActiveInteractor = null;
          }
          // Order matters here: auto-zoom comes off before the drawing tool is added, and
          // activeInteractor is set last so that it points to the tool just installed.
          framedChart.getInteractorsManager().removeAutoZoomInteractor(ownerChart);
          ownerChart.addInteractor(freeLineInteractor);
          activeInteractor = freeLineInteractor;
        }

        else if (ds.equals("FAN_GANN_LINES")) {

          if (gannFanLinesInteractor == null) {
            gannFanLinesInteractor = new GannFanLinesInteractor(drawColor, framedChart);
          }
          else
            gannFanLinesInteractor.setColor(drawColor);
//Fermo l'eventuale interactor temporaneo
          if (tempActiveInteractor != null) {
            tempActiveInteractor.stopDraw();
            tempActiveInteractor = null;
          }

          framedChart.getInteractorsManager().removeAutoZoomInteractor(ownerChart);
          ownerChart.addInteractor(gannFanLinesInteractor);
          activeInteractor = gannFanLinesInteractor;

        }
        else if (ds.equals("FAN_FIB_LINES")) {
          if (fibFanLinesInteractor == null) {
            fibFanLinesInteractor = new FibFanLinesInteractor(drawColor, framedChart);
          }
          else
            fibFanLinesInteractor.setColor(drawColor);
//Fermo l'eventuale interactor temporaneo
          if (tempActiveInteractor != null) {
            tempActiveInteractor.stopDraw();
            tempActiveInteractor = null;
          }
          framedChart.getInteractorsManager().removeAutoZoomInteractor(ownerChart);
          ownerChart.addInteractor(fibFanLinesInteractor);
          activeInteractor = fibFanLinesInteractor;

        }
        else if (ds.equals("HORIZONTAL_LINE")) {
          if (horizontalLineInteractor == null) {
            // This tool also needs the number format, the application frame and the configured
            // background colour. They are taken from framedChart only when the tool is created.
            horizontalLineInteractor = new HorizontalLineInteractor(drawColor, decimalFormat, framedChart.getApplicationFrame(), framedChart, framedChart.getConfBackgroundColor());

          }
          else
            horizontalLineInteractor.setColor(drawColor);
//Fermo l'eventuale interactor temporaneo
          if (tempActiveInteractor != null) {
            tempActiveInteractor.stopDraw();
            tempActiveInteractor = null;
          }
          framedChart.getInteractorsManager().removeAutoZoomInteractor(ownerChart);
          ownerChart.addInteractor(horizontalLineInteractor);
          activeInteractor = horizontalLineInteractor;

        }

        else if (ds.equals("CHANEL")) {
          if (chanelInteractor == null) {
            chanelInteractor = new ChanelInteractor(drawColor, framedChart);
          }
          else
            chanelInteractor.setColor(drawColor);
//Fermo l'eventuale interactor temporaneo
          if (tempActiveInteractor != null) {
            tempActiveInteractor.stopDraw();
            tempActiveInteractor = null;
          }
          framedChart.getInteractorsManager().removeAutoZoomInteractor(ownerChart);
          ownerChart.addInteractor(chanelInteractor);
          activeInteractor = chanelInteractor;
        }
        else if (ds.equals("FIB_LINES")) {
          if (fibonacciInteractor == null) {
            fibonacciInteractor = new FibonacciInteractor(drawColor, framedChart, decimalFormat);
          }
          else
            fibonacciInteractor.setColor(drawColor);
//Fermo l'eventuale interactor temporaneo
          if (tempActiveInteractor != null) {
            tempActiveInteractor.stopDraw();
            tempActiveInteractor = null;
          }
          framedChart.getInteractorsManager().removeAutoZoomInteractor(ownerChart);
          ownerChart.addInteractor(fibonacciInteractor);
          activeInteractor = fibonacciInteractor;
        }
        else if (ds.equals("FIB_TIME_PERIOD_LINES")) {
          if (fibTimePeriodIntetactor == null) {
            fibTimePeriodIntetactor = new FibTimePeriodInteractor(drawColor, framedChart, decimalFormat);
          }
          else
            fibTimePeriodIntetactor.setColor(drawColor);
//Fermo l'eventuale interactor temporaneo
          if (tempActiveInteractor != null) {
            tempActiveInteractor.stopDraw();
            tempActiveInteractor = null;
          }
          framedChart.getInteractorsManager().removeAutoZoomInteractor(ownerChart);
          ownerChart.addInteractor(fibTimePeriodIntetactor);
          activeInteractor = fibTimePeriodIntetactor;
        }
        else if (ds.equals("RECTANGLE_LINES")) {
          if (rectangleInteractor == null) {
            rectangleInteractor = new RectangleInteractor(drawColor, framedChart);
          }
          else
            rectangleInteractor.setColor(drawColor);
//Fermo l'eventuale interactor temporaneo
          if (tempActiveInteractor != null) {
            tempActiveInteractor.stopDraw();
            tempActiveInteractor = null;
          }
          framedChart.getInteractorsManager().removeAutoZoomInteractor(ownerChart);
          ownerChart.addInteractor(rectangleInteractor);
          activeInteractor = rectangleInteractor;
        }
        else if (ds.equals("ELLIPSE_LINES")) {
          if (ellipseInteractor == null) {
            ellipseInteractor = new EllipseInteractor(drawColor, framedChart);
          }
          else
            ellipseInteractor.setColor(drawColor);
//Fermo l'eventuale interactor temporaneo
          if (tempActiveInteractor != null) {
            tempActiveInteractor.stopDraw();
            tempActiveInteractor = null;
          }
          framedChart.getInteractorsManager().removeAutoZoomInteractor(ownerChart);
          ownerChart.addInteractor(ellipseInteractor);
          activeInteractor = ellipseInteractor;
        }
        else if (ds.equals("LABEL_LINE")) {
          if (labelInteractor == null) {
            labelInteractor = new LabelInteractor(drawColor, framedChart);
          }
          else
            labelInteractor.setColor(drawColor);
//Fermo l'eventuale interactor temporaneo
          if (tempActiveInteractor != null) {
            tempActiveInteractor.stopDraw();
            tempActiveInteractor = null;
          }
          framedChart.getInteractorsManager().removeAutoZoomInteractor(ownerChart);
          ownerChart.addInteractor(labelInteractor);
          activeInteractor = labelInteractor;

        }
        else if (ds.equals("AT_ORDER")) {
          if (atOrderInteractor == null) {
            // Unlike the other tools, this one is built from the chart and framedChart without the
            // current colour. drawColor is applied only when an existing instance is selected
            // again.
            atOrderInteractor = new ATOrdersInteractor(ownerChart, framedChart);
          }
          else
            atOrderInteractor.setColor(drawColor);
//Fermo l'eventuale interactor temporaneo
          if (tempActiveInteractor != null) {
            tempActiveInteractor.stopDraw();
            tempActiveInteractor = null;
          }
          framedChart.getInteractorsManager().removeAutoZoomInteractor(ownerChart);
          ownerChart.addInteractor(atOrderInteractor);
          activeInteractor = atOrderInteractor;

        }
      }

      // The style is recorded only after both phases, so the next call's teardown sees the style
      // that this call set up.
      drawStyle = ds;
    }
  }

  /**
   * Invocato per fare lo stop drawing su tutti i DecorationInteractor presenti sul grafico
   */
  public void stopDraw() {
    // Works on the DecorationInteractor instances that are on the chart right now, not on the
    // fields. A tool already removed from the chart is not stopped, and interactors of other types
    // are skipped.
    IlvChartInteractor[] ii = ownerChart.getInteractors();
    for (int i = 0; i < ii.length; i++) {
      if (ii[i] instanceof DecorationInteractor) {
        ((DecorationInteractor) ii[i]).stopDraw();
      }
    }
  }

  /**
   * Invocato per chiamare per ciascun interactor il metodo eraseAll
   */
  protected void eraseAllDecorations() {
//Se eventuali interactor di decoration sono stati inizializzati, chiamo il loro relativi metodi
    //eraseAll
    if (freeLineInteractor != null)
      freeLineInteractor.eraseAll(ownerChart);
    if (gannFanLinesInteractor != null)
      gannFanLinesInteractor.eraseAll(ownerChart);
    if (fibFanLinesInteractor != null)
      fibFanLinesInteractor.eraseAll(ownerChart);
    if (chanelInteractor != null)
      chanelInteractor.eraseAll(ownerChart);
    if (horizontalLineInteractor != null)
      horizontalLineInteractor.eraseAll(ownerChart);
    if (fibonacciInteractor != null)
      fibonacciInteractor.eraseAll(ownerChart);
    if (fibTimePeriodIntetactor != null)
      fibTimePeriodIntetactor.eraseAll(ownerChart);
    if (rectangleInteractor != null)
      rectangleInteractor.eraseAll(ownerChart);

    if (ellipseInteractor != null)
      ellipseInteractor.eraseAll(ownerChart);
    if (labelInteractor != null)
      labelInteractor.eraseAll(ownerChart);


  }

  /**
   * Invocato per rimuovere dal grafico l'interactor attivo (active). Se non è presente
   * nessun interactor in stato active, si rimuovono dal grafico tutti gli interactor di disegno
   */
  protected void eraseAllDrawingInteractors() {
    // With an active tool, only that tool is removed from the chart. activeInteractor and
    // drawStyle are left unchanged, so a later changeDrawStyle still runs the teardown for it.
    if (activeInteractor != null)
      ownerChart.removeInteractor(activeInteractor);
    else {
      if (log.isLoggingDebug())
        log.logDebug(this, "has been requested to delete the active drawing interactor but it is null");

      // Fallback: scans the chart's interactors and removes those that are one of the ten shape
      // tool instances, compared by identity. Auto-zoom and the order tool are not in that list
      // and stay on the chart.
      IlvChartInteractor[] ii = ownerChart.getInteractors();
      for (int ii2 = 0; ii2 < ii.length; ii2++) {
        if (ii[ii2] == freeLineInteractor || ii[ii2] == chanelInteractor || ii[ii2] == horizontalLineInteractor || ii[ii2] == fibonacciInteractor ||
            ii[ii2] == rectangleInteractor || ii[ii2] == ellipseInteractor || ii[ii2] == labelInteractor || ii[ii2] == gannFanLinesInteractor ||
            ii[ii2] == fibFanLinesInteractor || ii[ii2] == fibTimePeriodIntetactor) {
          ownerChart.removeInteractor(ii[ii2]);
        }
      }
    }
  }

  /**
   * Invocato per eliminare la decoration selected dell'interactor attivo, se ce ne è uno
   */
  protected void eraseSelectedDecoration() {

    // With no active tool, for example in temporary mode, the call does nothing even if the
    // temporary tool has a selection.
    if (activeInteractor != null)
      activeInteractor.eraseSelection();
  }

  /**
   * Invocato per ripetere la decoration selected dell'interactor attivo, se ce ne è uno
   */
  protected void copySelectedDecoration() {

    // Same rule as eraseSelectedDecoration: only the active tool is asked, so nothing is copied
    // while activeInteractor is null.
    if (activeInteractor != null)
      activeInteractor.copySelection();
  }


  /**
   * Invocato per il salvataggio dei parametri del template
   *
   * @param hashtable Tabella in cui esprimersi
   * @param chartIndex Indice associato al grafico da ricordare
   */
  public Hashtable getParameters(Hashtable hashtable, int chartIndex) {

//Mi metto in stato passivo (niente più modalità drawing o modifica decorations)
    stopDraw();
//Vado a chiamare il getParameters per ciascuno dei componenti presenti
    if (freeLineInteractor != null) {
      // Each existing shape tool writes its own entries into the shared table for chartIndex. A
      // tool that was never selected or loaded is still null and adds no key.
      freeLineInteractor.getParameters(hashtable, chartIndex);
    }

    if (gannFanLinesInteractor != null) {
      gannFanLinesInteractor.getParameters(hashtable, chartIndex);
    }

    if (fibFanLinesInteractor != null) {
      fibFanLinesInteractor.getParameters(hashtable, chartIndex);
    }

    if (horizontalLineInteractor != null) {
      horizontalLineInteractor.getParameters(hashtable, chartIndex);
    }

    if (chanelInteractor != null) {
      chanelInteractor.getParameters(hashtable, chartIndex);
    }

    if (fibonacciInteractor != null) {
      fibonacciInteractor.getParameters(hashtable, chartIndex);
    }

    if (fibTimePeriodIntetactor != null) {
      fibTimePeriodIntetactor.getParameters(hashtable, chartIndex);
    }
    if (rectangleInteractor != null) {
      rectangleInteractor.getParameters(hashtable, chartIndex);
    }

    if (ellipseInteractor != null) {
      ellipseInteractor.getParameters(hashtable, chartIndex);
    }

    if (labelInteractor != null) {
      labelInteractor.getParameters(hashtable, chartIndex);
    }

    // The same table that was passed in is returned, so callers can gather several charts'
    // parameters into one table.
    return hashtable;
  }

  /**
   * Invocato per il caricamento dei parametri del template nel vecchio formato,
   * le cui key non contengono l'indice del grafico a cui si riferiscono.
   */
  public void setOldParameters(Hashtable hashtable) {

    Object o;

    // Old-format keys are the bare tool names, with no chart index. A tool is created only when
    // its key is present, and it then loads its decorations onto ownerChart. It is not added to
    // the chart as an interactor.
    o = hashtable.get(FreeLineInteractor.FREE_LINE_NAME);
    if (o != null) {
      if (freeLineInteractor == null) {
        freeLineInteractor = new FreeLineInteractor(drawColor, framedChart);
      }
      freeLineInteractor.setParameters(o, ownerChart);
    }

    o = hashtable.get(GannFanLinesInteractor.GANN_FAN_LINES_NAME);
    if (o != null) {
      if (gannFanLinesInteractor == null) {
        gannFanLinesInteractor = new GannFanLinesInteractor(drawColor, framedChart);
      }
      gannFanLinesInteractor.setParameters(o, ownerChart);
    }

    o = hashtable.get(FibFanLinesInteractor.FIB_FAN_LINES_NAME);
    if (o != null) {
      if (fibFanLinesInteractor == null) {
        fibFanLinesInteractor = new FibFanLinesInteractor(drawColor, framedChart);
      }
      fibFanLinesInteractor.setParameters(o, ownerChart);
    }

    o = hashtable.get(HorizontalLineInteractor.HORIZONTAL_LINE_NAME);
    if (o != null) {
      if (horizontalLineInteractor == null) {
        horizontalLineInteractor = new HorizontalLineInteractor(drawColor, decimalFormat, framedChart.getApplicationFrame(), framedChart, framedChart.getConfBackgroundColor());
      }
      horizontalLineInteractor.setParameters(o, ownerChart);
    }

    o = hashtable.get(ChanelInteractor.CHANEL_NAME);
    if (o != null) {
      if (chanelInteractor == null) {
        chanelInteractor = new ChanelInteractor(drawColor, framedChart);
      }
      chanelInteractor.setParameters(o, ownerChart);
    }

    o = hashtable.get(FibonacciInteractor.FIBONACCI_NAME);
    if (o != null) {
      if (fibonacciInteractor == null) {
        fibonacciInteractor = new FibonacciInteractor(drawColor, framedChart, decimalFormat);
      }
      fibonacciInteractor.setParameters(o, ownerChart);
    }

    o = hashtable.get(FibTimePeriodInteractor.FIB_TIME_PERIOD_LINES_NAME);
    if (o != null) {
      if (fibTimePeriodIntetactor == null) {
        fibTimePeriodIntetactor = new FibTimePeriodInteractor(drawColor, framedChart, decimalFormat);
      }
      fibTimePeriodIntetactor.setParameters(o, ownerChart);
    }

    o = hashtable.get(RectangleInteractor.RECTANGLE_LINE_NAME);
    if (o != null) {
      if (rectangleInteractor == null) {
        rectangleInteractor = new RectangleInteractor(drawColor, framedChart);
      }
      rectangleInteractor.setParameters(o, ownerChart);
    }

    o = hashtable.get(EllipseInteractor.ELLIPSE_LINE_NAME);
    if (o != null) {
      if (ellipseInteractor == null) {
        ellipseInteractor = new EllipseInteractor(drawColor, framedChart);
      }
      ellipseInteractor.setParameters(o, ownerChart);
    }

    o = hashtable.get(LabelInteractor.LABEL_LINE_NAME);
    if (o != null) {
      if (labelInteractor == null) {
        labelInteractor = new LabelInteractor(drawColor, framedChart);
      }
      labelInteractor.setParameters(o, ownerChart);
    }

  }


  /**
   * Invocato per il caricamento dei parametri del template
   *
   * @param hashtable Tabella in cui cercare
   * @param chartIndex Indice associato al grafico da ricercare
   */
  public void setParameters(Hashtable hashtable, int chartIndex) {

    // Existing decorations are cleared first so that loaded ones replace them instead of adding to
    // them. This covers only the tools already created.
    eraseAllDecorations();

    // Leaves any drawing mode, so the chart ends in NONE_STYLE with no tool installed while the
    // decorations are rebuilt.
    changeDrawStyle("NONE_STYLE");

    // Only chart 0 also reads keys without an index. That chart then reads its indexed keys as
    // well, so a table holding both forms loads both onto it.
    if (chartIndex == 0) {
      setOldParameters(hashtable);
    }

    Object o;
    // Key suffix for this chart: for chartIndex 2 the free-line key is FREE_LINE_NAME, then
    // CHART_POSTFIX, then "2".
    String postFixKey = DecorationInteractor.CHART_POSTFIX + chartIndex;

    o = hashtable.get(FreeLineInteractor.FREE_LINE_NAME + postFixKey);
    if (o != null) {
      if (freeLineInteractor == null) {
        freeLineInteractor = new FreeLineInteractor(drawColor, framedChart);
      }
      // Same creation on first use as in changeDrawStyle, with the current drawColor, but the tool
      // is not installed on the chart.
      freeLineInteractor.setParameters(o, ownerChart);
    }

    o = hashtable.get(GannFanLinesInteractor.GANN_FAN_LINES_NAME + postFixKey);
    if (o != null) {
      if (gannFanLinesInteractor == null) {
        gannFanLinesInteractor = new GannFanLinesInteractor(drawColor, framedChart);
      }
      gannFanLinesInteractor.setParameters(o, ownerChart);
    }

    o = hashtable.get(FibFanLinesInteractor.FIB_FAN_LINES_NAME + postFixKey);
    if (o != null) {
      if (fibFanLinesInteractor == null) {
        fibFanLinesInteractor = new FibFanLinesInteractor(drawColor, framedChart);
      }
      fibFanLinesInteractor.setParameters(o, ownerChart);
    }

    o = hashtable.get(HorizontalLineInteractor.HORIZONTAL_LINE_NAME + postFixKey);
    if (o != null) {
      if (horizontalLineInteractor == null) {
        horizontalLineInteractor = new HorizontalLineInteractor(drawColor, decimalFormat, framedChart.getApplicationFrame(), framedChart, framedChart.getConfBackgroundColor());
      }
      horizontalLineInteractor.setParameters(o, ownerChart);
    }

    o = hashtable.get(ChanelInteractor.CHANEL_NAME + postFixKey);
    if (o != null) {
      if (chanelInteractor == null) {
        chanelInteractor = new ChanelInteractor(drawColor, framedChart);
      }
      chanelInteractor.setParameters(o, ownerChart);
    }

    o = hashtable.get(FibonacciInteractor.FIBONACCI_NAME + postFixKey);
    if (o != null) {
      if (fibonacciInteractor == null) {
        fibonacciInteractor = new FibonacciInteractor(drawColor, framedChart, decimalFormat);
      }
      fibonacciInteractor.setParameters(o, ownerChart);
    }

    o = hashtable.get(FibTimePeriodInteractor.FIB_TIME_PERIOD_LINES_NAME + postFixKey);
    if (o != null) {
      if (fibTimePeriodIntetactor == null) {
        fibTimePeriodIntetactor = new FibTimePeriodInteractor(drawColor, framedChart, decimalFormat);
      }
      fibTimePeriodIntetactor.setParameters(o, ownerChart);
    }

    o = hashtable.get(RectangleInteractor.RECTANGLE_LINE_NAME + postFixKey);
    if (o != null) {
      if (rectangleInteractor == null) {
        rectangleInteractor = new RectangleInteractor(drawColor, framedChart);
      }
      rectangleInteractor.setParameters(o, ownerChart);
    }

    o = hashtable.get(EllipseInteractor.ELLIPSE_LINE_NAME + postFixKey);
    if (o != null) {
      if (ellipseInteractor == null) {
        ellipseInteractor = new EllipseInteractor(drawColor, framedChart);
      }
      ellipseInteractor.setParameters(o, ownerChart);
    }

    o = hashtable.get(LabelInteractor.LABEL_LINE_NAME + postFixKey);
    if (o != null) {
      if (labelInteractor == null) {
        labelInteractor = new LabelInteractor(drawColor, framedChart);
      }
      labelInteractor.setParameters(o, ownerChart);
    }
  }

  /**
   * Invocato per abilitare e disabilitare tutte le decorations
   *
   * @param enabled Se abilitare o no le decoration
   */
  public void setDrawingEnabled(boolean enabled) {

    // Applies only to the decorations of shape tools that exist. Hidden decorations stay in each
    // tool's list; only their visibility changes.
    if (chanelInteractor != null) {
      setDecorationsEnabled(chanelInteractor.getDecorations(), enabled);
    }

    if (freeLineInteractor != null) {
      setDecorationsEnabled(freeLineInteractor.getDecorations(), enabled);
    }

    if (gannFanLinesInteractor != null) {
      setDecorationsEnabled(gannFanLinesInteractor.getDecorations(), enabled);
    }

    if (fibFanLinesInteractor != null) {
      setDecorationsEnabled(fibFanLinesInteractor.getDecorations(), enabled);
    }

    if (horizontalLineInteractor != null) {
      setDecorationsEnabled(horizontalLineInteractor.getDecorations(), enabled);
    }

    if (fibonacciInteractor != null) {
      setDecorationsEnabled(fibonacciInteractor.getDecorations(), enabled);
    }
    if (fibTimePeriodIntetactor != null) {
      setDecorationsEnabled(fibTimePeriodIntetactor.getDecorations(), enabled);
    }

    if (rectangleInteractor != null) {
      setDecorationsEnabled(rectangleInteractor.getDecorations(), enabled);
    }

    if (ellipseInteractor != null) {
      setDecorationsEnabled(ellipseInteractor.getDecorations(), enabled);
    }

    if (labelInteractor != null) {
      setDecorationsEnabled(labelInteractor.getDecorations(), enabled);
    }
  }

  /**
   * Invocato per abilitare/disabilitare le decoration di un interactor
   *
   * @param decoretions La lista di decoration di cui settare l'enable
   * @param enabled Se abilitare o no le decoration
   */
  private void setDecorationsEnabled(List decoretions, boolean enabled) {
    // decoretions must not be null, and every element must be an IlvChartDecoration, otherwise the
    // cast throws ClassCastException.
    for (Iterator iter = decoretions.iterator(); iter.hasNext();) {
      IlvChartDecoration dec = (IlvChartDecoration) iter.next();
      dec.setVisible(enabled);
    }
  }

  /**
   * Restituisce il freeLineInteractor se il punto è sopra la sua decoration attiva, altrimenti null.
   */
  public DecorationInteractor getActiveIsOverInteractor(Point p) {


    // Only the free-line tool is checked, so the result is null when any other tool's decoration
    // is under the point.
    if (freeLineInteractor != null && freeLineInteractor.activeIsOver(p)) {
      return freeLineInteractor;
    }

    return null;


  }

  /**
   * Method invoked to check if on the point exists a decoration.
   * If the boolean is set and a decoration is found, the active interactor activates it.
   *
   * @param p The point to check
   * @param active If put the found decoration active
   * @return The found decoration
   */
  public IlvChartDecoration isOverDecoration(Point p, boolean active) {
    IlvChartDecoration isOverDecoration = null;

    // Points outside the chart return null without asking any tool.
    if (ownerChart.contains(p)) {

      // Tools are tried in a fixed order and the first hit wins. Where a free line and a rectangle
      // overlap at p, the free-line decoration is returned and the rectangle tool is never asked.
      if (freeLineInteractor != null) {
        isOverDecoration = freeLineInteractor.isOver(p);
      }

      if (isOverDecoration == null && gannFanLinesInteractor != null) {
        isOverDecoration = gannFanLinesInteractor.isOver(p);
      }

      if (isOverDecoration == null && fibFanLinesInteractor != null) {
        isOverDecoration = fibFanLinesInteractor.isOver(p);
      }

      if (isOverDecoration == null && horizontalLineInteractor != null) {
        isOverDecoration = horizontalLineInteractor.isOver(p);
      }

      if (isOverDecoration == null && chanelInteractor != null) {
        isOverDecoration = chanelInteractor.isOver(p);
      }

      if (isOverDecoration == null && fibonacciInteractor != null) {
        isOverDecoration = fibonacciInteractor.isOver(p);
      }

      if (isOverDecoration == null && fibTimePeriodIntetactor != null) {
        isOverDecoration = fibTimePeriodIntetactor.isOver(p);
      }

      if (isOverDecoration == null && rectangleInteractor != null) {
        isOverDecoration = rectangleInteractor.isOver(p);
      }

      if (isOverDecoration == null && ellipseInteractor != null) {
        isOverDecoration = ellipseInteractor.isOver(p);
      }

      if (isOverDecoration == null && labelInteractor != null) {
        isOverDecoration = labelInteractor.isOver(p);
      }

      // Activation goes to activeInteractor, whichever tool the found decoration came from. It is
      // skipped in NONE_STYLE, where no tool is active, but the decoration is still returned.
      if (active && isOverDecoration != null && activeInteractor != null) {
        activeInteractor.activeLine(isOverDecoration);
      }

    }
    return isOverDecoration;

  }

  //Metodi get e set di activeInteractor e tempActiveInteractor
  public DecorationInteractor getActiveInteractor() {
    return activeInteractor;
  }

  public DecorationInteractor getTempActiveInteractor() {
    return tempActiveInteractor;
  }

  /**
   * Only the field is set: the tool is not added to or removed from the chart, and drawStyle is
   * not changed. A later changeDrawStyle therefore tears down the tool named by drawStyle, not
   * this one.
   */
  public void setActiveInteractor(DecorationInteractor ai) {
    activeInteractor = ai;
  }

  /**
   * The value is only stored. Unlike in changeDrawStyle, the previous temporary tool is not
   * stopped here.
   */
  public void setTempActiveInteractor(DecorationInteractor ti) {
    tempActiveInteractor = ti;
  }

  public IlvChart getOwnerChart() {
    return ownerChart;
  }

}
