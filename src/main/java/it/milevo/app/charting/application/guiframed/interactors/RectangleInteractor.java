package it.milevo.app.charting.application.guiframed.interactors;

import ilog.views.chart.IlvChart;
import ilog.views.chart.IlvChartDecoration;

import it.milevo.app.charting.application.configuration.PropertyBeanContainer;
import it.milevo.app.charting.application.guiframed.FramedChart;
import it.milevo.app.charting.application.guiframed.decorations.RectangleLine;
import it.milevo.util.logging.Logger;
import it.milevo.util.logging.LoggingService;

import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Frame;
import java.awt.Point;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.Hashtable;
import java.util.Vector;

/**
 * RectangleInteractor gestisce il disegno di rettangoli sul grafico.
 * End point e start point definiscono altezza e larghezza del rettangolo.
 * @see it.milevo.app.charting.application.guiframed.interactors.DecorationInteractor
 * 
 */
public class RectangleInteractor extends DecorationInteractor{
	/* *************************************
	 * 	Costanti statiche
	 * *************************************/
	/* nome dell'interactor */
	public static String RECTANGLE_LINE_NAME = "RECTANGLE_LINE";
	/* *************************************
	 * 	Attributi di istanza
	 * *************************************/
	/* Vettore di RectangleLine */
	protected Vector THlines;
	/* rettangolo attualmente selezionato */
	protected RectangleLine line;
	boolean draw=false;
	boolean moveStart=false;
	boolean moveEnd=false;
	boolean moveMidle=false;
	protected Color lineColor;
	protected Frame ownerFrame;
	protected FramedChart framedChart;
	protected Color bgColor;
	private final static Logger log = LoggingService.getDefaultLogger();
	
	/* *************************************
	 * 	Costruttori
	 * *************************************/
	
	/* ************************************************************
	 * Costruttore di RectangleInteractor
	 * @param color il colore della riga
	 * ************************************************************* */
	public RectangleInteractor(Color color,FramedChart framed) {
		// Without these masks the process*Event overrides below would not receive mouse, motion or
		// key events.
		enableEvents(AWTEvent.MOUSE_EVENT_MASK |AWTEvent.KEY_EVENT_MASK |AWTEvent.MOUSE_MOTION_EVENT_MASK);
		line=null;
		THlines=new Vector();
		framedChart=framed;
	    lineColor=color;
	    ownerFrame=framedChart.getApplicationFrame();
	    bgColor=framedChart.getConfBackgroundColor();
	}
	
	/* *************************************
	 * 	Metodi di IlvChartInteractor
	 * *************************************/
	/* ***************************************************************************************
	 * Restituisce il nome dell'interactor
	 * @see it.milevo.app.charting.application.guiframed.interactors.DecorationInteractor#getInteractorName()
	 * ***************************************************************************************/
	public String getInteractorName() {return RECTANGLE_LINE_NAME;}

	/* ******************************************************************************
	 * Ritorna sempre true
	 * @see it.milevo.app.charting.application.guiframed.interactors.DecorationInteractor#isHandling(int, int)
	 * ****************************************************************************** */
	public boolean isHandling(int x, int y) {return true;}
	
	/* ******************************************************************************************
	 * Rendo attiva la rect line specificata (in caso di azione undo)
	 * @param decoration la decorazione da rendere attiva
	 * @see it.milevo.app.charting.application.guiframed.interactors.DecorationInteractor#activeLine(ilog.views.chart.IlvChartDecoration)
	 * ****************************************************************************************** */
	public void activeLine(IlvChartDecoration decoration){
		// Deactivate the current rectangle first so it is back in THlines; only a rectangle found
		// there is taken out again and made the active one.
		if(decoration!=null && decoration instanceof RectangleLine){
			stopDraw();
			if(THlines.contains(decoration)){
				THlines.remove(decoration);
				line=(RectangleLine)decoration;
				line.restartDraw();
			}
		}
	}
	    
	
	/* **************************************************************
	 * Gestisce i vari eventi del mouse.
	 * @param evt l'evento catturato
	 * @see it.milevo.app.charting.application.guiframed.interactors.DecorationInteractor#processMouseEvent(java.awt.event.MouseEvent)
	 * ********************************************************************************************************* */
	public void processMouseEvent(MouseEvent evt) {
		switch (evt.getID()) {
		case MouseEvent.MOUSE_PRESSED: {
			// State rule for this class: the active rectangle lives in line and is kept out of
			// THlines, while every inactive one is in THlines. Each branch below moves a rectangle
			// between the two.
			if(line!=null && line.isVisible()){
				/* pressione su una riga attiva: tento lo spostamento */
				if (evt.getClickCount() == 2){
					// stopDraw sets line to null, so the reference is kept here to hand the same
					// rectangle to the property dialog.
					RectangleLine l=line;
					stopDraw();
					PropertyBeanContainer.showContainter(ownerFrame,framedChart,l,RECTANGLE_LINE_NAME,bgColor);
				}
				else{
					double x=evt.getX();
					double y=evt.getY();
					Point start=line.getStartPoint();
					Point end=line.getEndPoint();
					// Start and end handles are grabbed within ±3 px, e.g. a start point (100,50)
					// grabs x 97..103 and y 47..53. Start is tested first, so when the two corners
					// overlap the start wins.
					if(x>=start.x-3 && x<=start.x+3 && y>=start.y-3 && y<=start.y+3){
						line.setStartPoint(evt.getPoint());
						line.repaint();
						moveStart=true;
					} 
					else if(x>=end.x-3 && x<=end.x+3 && y>=end.y-3 && y<=end.y+3){
						line.setEndPoint(evt.getPoint());
						line.repaint();
						moveEnd=true;
					}
					// altrimenti se non è nessuno dei due, se è sopra alla rect line allora sono al midle del quadrato
					else if(line.isOver(evt.getPoint())){
						line.setHandlePoint(evt.getPoint());
						moveMidle=true;
					}
					else{
						/* finito il tracciamento */
						THlines.add(line);
						line.stopDraw();
						line=null;
						moveStart=false;
						moveEnd=false;
						moveMidle=false;
				        setCursor(Cursor.getDefaultCursor());
					}
				}
			}
			else{
				/* pressione in un punto a caso nella finestra: verifico se devo creare una
				   nuova riga oppure riattivare una preesistente */
				Point p=evt.getPoint();
				// Only inactive rectangles are searched, and the lowest index wins when several
				// lie under the pointer.
				int j=-1;
				for(int i=0;i<THlines.size();i++){
					if(((RectangleLine)THlines.elementAt(i)).isOver(p)){
						j=i;
						break;
					}
				}
				if(j==-1){
					// No rectangle under the pointer: start a new one here; the drags that follow
					// set its end point.
					line=createTrendLine();
					line.setStartPoint(evt.getPoint());
					draw=true;
				} 
				else{
					RectangleLine l=(RectangleLine)THlines.elementAt(j);
					THlines.remove(j);
					// Reaching this branch means line is null or not visible. A non-null one is
					// returned to THlines before the hit rectangle replaces it.
					if(line!=null) THlines.add(line);
					line=l;
					line.restartDraw();
				}
			}
		}	
		break;
		// rilasciato il mouse
		case MouseEvent.MOUSE_RELEASED:{
			// Release ends any draw or move mode but keeps the selection.
			draw=false;
			moveStart=false;
			moveEnd=false;
			moveMidle=false;
		}
		break;
		}
	}
	    
	/* ******************************************************************************************
	 * Cattura l'evento del mouse quando viene mosso muovendo contemporaneamente il bottone
	 * e aggiorna la riga mentre disegnata.
	 * @param evt l'evento catturato
	 * @see it.milevo.app.charting.application.guiframed.interactors.DecorationInteractor#processMouseMotionEvent(java.awt.event.MouseEvent)
	 * ****************************************************************************************** */
	public void processMouseMotionEvent(MouseEvent evt) {
		if(line!=null){
			// si muove il mouse mentre si tiene premuto un bottone
			if(evt.getID()==MouseEvent.MOUSE_DRAGGED && draw){
				line.setEndPoint(evt.getPoint());
				line.repaint();
			}
			else if(evt.getID()==MouseEvent.MOUSE_DRAGGED && (moveStart || moveEnd || moveMidle)){
				if(moveStart){
					line.setStartPoint(evt.getPoint());
					line.repaint();
				}
				else if(moveEnd){
					line.setEndPoint(evt.getPoint());
					line.repaint();
				}
				else{
					// The delta is measured from the last handle point, which is then moved to the
					// pointer, so each drag step is incremental. E.g. handle (100,100) dragged to
					// (105,98) gives (5,-2), and the handle becomes (105,98).
					int deltax=evt.getPoint().x-line.getHandlePoint().x;
					int deltay=evt.getPoint().y-line.getHandlePoint().y;
					line.translate(evt.getPoint(),deltax,deltay);
					line.setHandlePoint(evt.getPoint());
					line.repaint();
				}
			}	
			else if(line!=null&& line.isVisible() && evt.getID()==MouseEvent.MOUSE_MOVED && !draw){
				double x=evt.getX();
				double y=evt.getY();
				Point start=line.getStartPoint();
				Point end=line.getEndPoint();
				if((x>=start.x-2 && x<=start.x+2 && y>=start.y-2 && y<=start.y+2) ||
					(x>=end.x-2 && x<=end.x+2 && y>=end.y-2 && y<=end.y+2)){
					setCursor(Cursor.getPredefinedCursor(Cursor.CROSSHAIR_CURSOR));
				}
				else{
					if(line.isOver(evt.getPoint())){
						setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
					}
					else setCursor(Cursor.getDefaultCursor());
				}
			}
		} 
	}
	    
	/* *************************************************************************************
	 * Processa un evento da tastiera.
	 * CANC o ESC cancellano il rettangolo selezionato, CTRL+C lo copia.
	 * @param evt l'evento catturato
	 * @see it.milevo.app.charting.application.guiframed.interactors.DecorationInteractor#processKeyEvent(java.awt.event.KeyEvent)
	 * ****************************************************************************** */
	public void processKeyEvent(KeyEvent evt) {
		// DELETE and ESC are consumed even when no rectangle is selected.
		if(evt.getID()==KeyEvent.KEY_PRESSED  && (evt.getKeyCode()==KeyEvent.VK_DELETE ||  evt.getKeyCode()==KeyEvent.VK_ESCAPE)){
			if(line!=null && line.isVisible() ){
				draw=false;
				line.setVisible(false);
				THlines.remove(line);
				getChart().removeDecoration(line);
				line=null;
			 	setCursor(Cursor.getDefaultCursor());
			}
			evt.consume();
		}
		else if(evt.getID()==KeyEvent.KEY_PRESSED && evt.getKeyCode()==KeyEvent.VK_C && evt.getModifiers()==InputEvent.CTRL_MASK){
			copySelection();
			evt.consume();
		}
	}
	
	/* *******************************************************************************************************************
	 * Crea un nuovo rettangolo con il colore corrente e lo aggiunge al chart.
	 * @return la riga creata
	 * ******************************************************************************************************************* */
	protected RectangleLine createTrendLine(){
		RectangleLine drawedLine=new RectangleLine(lineColor,framedChart.getMainChart());
		// Created, copied and restored rectangles all share draw order 4.
		drawedLine.setDrawOrder(4);
		drawedLine.setVisible(false);
		getChart().addDecoration(drawedLine);
		return drawedLine;
	}
	
	/* **************************************************************************************
	* Copia una rectline
	* @return la line copiata
	* ************************************************************************************** */
	protected RectangleLine copyTrendLine(RectangleLine r){
		RectangleLine drawedLine=new RectangleLine(r.getColor(),framedChart.getMainChart());
		drawedLine.setDrawOrder(4);
		drawedLine.setVisible(false);
		getChart().addDecoration(drawedLine);
		Point p=r.getStartPoint();
		// The copy is offset by +6 x and -6 y, e.g. start (40,80) becomes (46,74), so on screen it
		// sits right of and above the original.
		drawedLine.setStartPoint(new Point(p.x+6,p.y-6));
		p=r.getEndPoint();
		drawedLine.setEndPoint(new Point(p.x+6,p.y-6));
		drawedLine.setHatching(r.getHatching());
		drawedLine.setLineWidth(r.getLineWidth());
		drawedLine.setVisible(true);
		return drawedLine;
	}
	
	/* *************************************************************************************************************
	 * Termina l'operazione di disegno della riga corrente
	 * @see it.milevo.app.charting.application.guiframed.interactors.DecorationInteractor#stopDraw()
	 * ************************************************************************************************************* */
	public void stopDraw() {
		// A rectangle with both points is kept as inactive. One without an end point, such as
		// after a press with no drag, is removed from the chart. Exceptions are printed, not
		// thrown.
		try{
			if(line!=null){
				if(line.getStartPoint() !=null && line.getEndPoint() !=null){
					THlines.add(line);
					line.stopDraw();
				}
				else getChart().removeDecoration(line);
				line=null;
				moveStart=false;
				moveEnd=false;
				moveMidle=false;
			}	
			setCursor(Cursor.getDefaultCursor());
		}
		catch(Exception e){
			e.printStackTrace();
		}    
	}
	    
	/* *****************************************************************************************************************
	 * cancella tutte le linee tracciate con l'interactor
	 * @param chart riferimento all'oggetto grafico IlvChart
	 * @see it.milevo.app.charting.application.guiframed.interactors.DecorationInteractor#eraseAll(ilog.views.chart.IlvChart)
	 * ************************************************************************************************************* */
	public void eraseAll(IlvChart chart) {
		// The active rectangle is not in THlines, so it is erased separately first.
		eraseSelection();
		for(int i=0;i<THlines.size();i++){
			RectangleLine decoration=(RectangleLine)THlines.elementAt(i);
			decoration.setVisible(false);
			chart.removeDecoration(decoration);
		}
		THlines.clear();
	}
    
	/* ***************************************************************************************************************
	 * cancella la riga selezionata rimuovendola dal chart.
	 * @see it.milevo.app.charting.application.guiframed.interactors.DecorationInteractor#eraseSelection()
	 * ************************************************************************************************************** */
	public void eraseSelection() {
		if(line!=null && line.isVisible()){
			draw=false;
			line.setVisible(false);
			THlines.remove(line);
			getChart().removeDecoration(line);
			line=null;
			setCursor(Cursor.getDefaultCursor());
		}
	}
	
	/* ****************************************************************************************
	 * Copia la riga selezionata e rende attiva la copia
	 * **************************************************************************************** */
	public void copySelection(){
		if(line!=null && line.isVisible()){
			draw=false;
			// The original is parked in THlines and the copy becomes active; the copy joins
			// THlines only when it is deactivated.
			THlines.add(line);
			line.stopDraw();
			moveStart=false;
			moveEnd=false;
			moveMidle=false;
			line=copyTrendLine(line);
			line.repaint();
			setCursor(Cursor.getDefaultCursor());
		}
	}
	    
	/* ************************************************************************************
	 * Setta il colore della riga.
	 * @param color formato colore Java
	 * @see it.milevo.app.charting.application.guiframed.interactors.DecorationInteractor#setColor(java.awt.Color)
	 * ************************************************************************************ */
	public void setColor(Color color) {
		// The new colour applies to rectangles created from now on and to the active visible one;
		// inactive rectangles keep their colour.
		lineColor=color;
		if(line!=null && line.isVisible()){
			line.setColor(color);
			line.repaint();
		}
	}
	
	/* ***************************************************************************************************
	 * Ritorna la decorazione selezionata (attiva)
	 * @return la decorazione selezionata
	 * @see it.milevo.app.charting.application.guiframed.interactors.DecorationInteractor#getSelectedDecoration()
	 * ***************************************************************************************************/
	public IlvChartDecoration getSelectedDecoration() {
		if(line!=null && line.isVisible()) return line;
		return null;
	}
	    
	/* *************************************************************************
	 * Ritorna l'elenco di tutte le decorazioni create con il tool
	 * @return vettore
	 * @see it.milevo.app.charting.application.guiframed.interactors.DecorationInteractor#getDecorations()
	 * ************************************************************************* */
	public Vector getDecorations() {
		// This returns the field itself, so the caller sees later changes. It excludes the active
		// rectangle.
		return THlines;
	}
	 
	/* ******************************************************************************************************
	 * Verifica se il punto passatogli sta' sopra una decorazione
	 * @param p punto
	 * @return la decorazione corrispondente al punto oppure null
	 * @see it.milevo.app.charting.application.guiframed.interactors.DecorationInteractor#isOver(java.awt.Point)
	 * ****************************************************************************************************** */
	public IlvChartDecoration isOver(Point p) {
		// Only inactive rectangles are tested; the active one is never returned.
		for(int i=0;i<THlines.size();i++){
			RectangleLine l=(RectangleLine)THlines.elementAt(i);
			if(l.isOver(p)) return l;
		}
		return null;
	}
	    
	/* **************************************
	 * raccoglie i parametri (per il salvataggio)
	 * @param hashtable la tabella di hash che conterrà i parametri
	 * @param chartIndex l'indice del chart a cui riferire le preferenze salvate
	 * @return la tabella aggiornata con i parametri dell'interattore
	 * @see it.milevo.app.charting.application.guiframed.interactors.DecorationInteractor#getParameters()
	 * ************************************ */
	public Hashtable getParameters(Hashtable hashtable, int chartIndex) {
		// Only inactive rectangles are saved. With none, null is returned and the table is not
		// touched. If all of them are skipped, an empty array is still stored under the key.
		if(THlines.size()>0){
			Vector v=new Vector();
			for(int i=0;i<THlines.size();i++){
				Object par[]=((RectangleLine)THlines.get(i)).getParameters();
				// Entries that do not have exactly 7 values, or that have any null value, are left
				// out.
				if(par==null || par.length!=7) continue;
				if(par[0]==null ||par[1]==null || par[2]==null ||par[3]==null|| par[4]==null ||par[5]==null ||par[6]==null) continue;
				v.addElement(par);
			}
			Object params[]=new Object[v.size()];
			for(int i=0;i<v.size();i++){
				params[i]=v.elementAt(i);
			}
		    // The key is the interactor name, CHART_POSTFIX and the chart index, for example
		    // RECTANGLE_LINE, the postfix, then 2.
		    String key = getInteractorName() + CHART_POSTFIX + chartIndex;
		    System.out.println("key = " + key);
			hashtable.put(key,params);
			return hashtable;
		}
		return null;
	}
	    
	/* *******************************************************************
	 * recupera tutti i parametri conservati nella tabella di hash
	 * @param p l'oggetto contenente le informazioni sui rettangoli (un Object[] di Object[7])
	 * @see it.milevo.app.charting.application.guiframed.interactors.DecorationInteractor#setParameters()
	 * ******************************************************************* */
	public void setParameters(Object p, IlvChart chart) {
		
		// Expected entry layout: [0] RGB as a decimal String, [1..4] Doubles, [5] Boolean
		// hatching, [6] Integer width. Extra values beyond 7 are ignored. A wrong type or a
		// non-numeric colour throws out of this method.
		if(p!=null && p instanceof Object[]){
			Object[] array = (Object[])p;
			for(int i = 0;i<array.length;i++){
				Object[] params = (Object[])array[i];
				if(params != null && params.length>=7){
				if(params[0]==null ||params[1]==null || params[2]==null ||params[3]==null|| params[4]==null ||params[5]==null ||params[6]==null) continue;
				int rgb=Integer.parseInt((String)params[0]);
				Boolean hatching=(Boolean)params[5];
				Integer lineWidth=(Integer)params[6];
				// new Color(int) uses only the low 24 bits, so any alpha in the saved value is
				// dropped.
				RectangleLine rectangleLine=new RectangleLine(new Color(rgb),(Double)params[1],(Double)params[2],(Double)params[3],(Double)params[4],hatching.booleanValue(),lineWidth.intValue(),framedChart.getMainChart());
				rectangleLine.setDrawOrder(4);
				
				// Restored rectangles start inactive and invisible.
				THlines.add(rectangleLine);
				rectangleLine.setVisible(false);
				chart.addDecoration(rectangleLine);
				}
			}
		}
	}
}
