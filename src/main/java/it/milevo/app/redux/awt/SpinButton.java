/*
 * Spinner arrow panel in a BorderLayout that holds either up and down or left and right
 * TextButtons, each painted by its own ArrowButtonUI. A shared SpinButtonListener times each
 * press. Holding a button sets the ScrollListener's direction and starts a Swing Timer that fires
 * it repeatedly, while a short click calls one of the empty move methods instead.
 */
package it.milevo.app.redux.awt;

import it.milevo.app.redux.application.constant.QTConstant;
import it.milevo.app.redux.awt.ui.ArrowButtonUI;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

/************************************************************************************

		SpinButton
		
		A spin button is a panel that contains all the
		needed button to directly manipulate spinbuttons 


*************************************************************************************/



public class SpinButton extends JPanel {
   
	/**
	 * Values for the constructor's direction argument; any value other than VERTICAL builds the
	 * left and right pair.
	 */
	public static int HORIZONTAL 	= 0;
	public static int VERTICAL 		= 1;
	
    /**
     * Only the pair that matches the orientation is created; the other two stay null, so every
     * forwarding method checks for null.
     */
    protected TextButton buttonLeft, buttonRight, buttonUp, buttonDown;
	/**
	 * Fires the ScrollListener after 300 ms, then every 60 ms, while a button is held down.
	 */
	protected Timer scrollTimer;
    protected ScrollListener scrollListener;
    protected Insets insets 						= new Insets (0, 0, 0, 0);
    protected Color  bgColor,
    				 leftOutBorderColor,rightOutBorderColor;
    
        
    public SpinButton( int direction, ScrollListener l, Color bgColor) {
    	this(direction,l,bgColor,1,bgColor,bgColor);
    }
    
    public SpinButton( int direction, ScrollListener l, Color bgColor, int bordertype) {
    	this(direction,l,bgColor,bordertype,bgColor,bgColor);
    }
    
    /**
     * Bordertype 4 is the only value handled specially. It adds a one-pixel gap in the horizontal
     * layout, paints the panel in rightOutborderColor and hands leftOutborderColor to each arrow
     * UI.
     */
    public SpinButton( int direction, ScrollListener l, Color bgColor, int bordertype, Color leftOutborderColor,Color rightOutborderColor) {
        super ();
        this.bgColor =  bgColor;
        if (bordertype == 4 && direction == HORIZONTAL) {
        	this.setLayout (new BorderLayout(1, 0));	
        }
        else {
        	this.setLayout (new BorderLayout(0, 0));
        }	
               
        this.add("Center", new JLabel());
    	    	
        scrollListener = l;
       
        this.leftOutBorderColor=leftOutborderColor;
        this.rightOutBorderColor=rightOutborderColor;
        // One listener instance serves both buttons, so they share its press timings.
        SpinButtonListener spinButtonListener=new SpinButtonListener();
        if (bordertype == 4) this.setBackground(rightOutborderColor);
        if (direction == VERTICAL) {
        	
        	ArrowButtonUI arrowButtonUI = new ArrowButtonUI(0,bordertype,bgColor);
        	if (bordertype == 4) arrowButtonUI.setLeftOutBorderColor(leftOutborderColor);
        	buttonUp  = new TextButton ("",arrowButtonUI);
        	buttonUp.setMinimumTimeBetweenAction(0);
            buttonUp.addMouseListener(spinButtonListener);
            arrowButtonUI.setComponent(buttonUp);
            this.add("North", buttonUp);
        	
            arrowButtonUI = new ArrowButtonUI(1,bordertype,bgColor);
            if (bordertype == 4) arrowButtonUI.setLeftOutBorderColor(leftOutborderColor);
        	buttonDown= new TextButton ("",arrowButtonUI);
        	buttonDown.setMinimumTimeBetweenAction(0);
            buttonDown.addMouseListener(spinButtonListener);
            arrowButtonUI.setComponent(buttonDown);
            this.add("South", buttonDown);

        } else {
        	ArrowButtonUI arrowButtonUI = new ArrowButtonUI(3,bordertype,bgColor);
            if (bordertype == 4) arrowButtonUI.setLeftOutBorderColor(leftOutborderColor);
        	buttonRight= new TextButton ("",arrowButtonUI);
        	buttonRight.setMinimumTimeBetweenAction(0);
            buttonRight.addMouseListener(spinButtonListener);
            arrowButtonUI.setComponent(buttonRight);
            this.add("East", buttonRight);
            
            arrowButtonUI = new ArrowButtonUI(2,bordertype,bgColor);
            if (bordertype == 4) arrowButtonUI.setLeftOutBorderColor(leftOutborderColor);
        	buttonLeft= new TextButton ("",arrowButtonUI);
        	buttonLeft.setMinimumTimeBetweenAction(0);
            buttonLeft.addMouseListener(spinButtonListener);
            arrowButtonUI.setComponent(buttonLeft);
            this.add("West", buttonLeft);
            
        }
        
    	// The ScrollListener is the timer's action listener, so held presses call l rather than
    	// the move methods.
    	scrollTimer = new Timer (60, l);
        scrollTimer.setInitialDelay(300);
        
    }
    
    /**
     * Only horizontal spinners have a left button; for vertical ones only the field changes. The
     * replacement always uses bordertype 4 and light grey, gets its own new listener, and carries
     * none of the listeners or name added earlier, so those must be added again.
     */
    public void setLeftWlOutborderColor(Color leftOC) {
    	this.leftOutBorderColor=leftOC;
    	if (this.buttonLeft==null) return;
    	this.remove(this.buttonLeft);
    	ArrowButtonUI arrowButtonUI = new ArrowButtonUI(2,4,Color.lightGray);
    	arrowButtonUI.setLeftOutBorderColor(leftOC);
    	this.buttonLeft = new TextButton ("",arrowButtonUI);
    	this.buttonLeft.setMinimumTimeBetweenAction(0);
    	this.buttonLeft.addMouseListener(new SpinButtonListener());
         
        arrowButtonUI.setComponent(buttonLeft);
        this.add("West", buttonLeft);
        this.repaint();	
    }
    
    /**
     * Same rebuild for the right button; rightOC also becomes the panel background, as in the
     * bordertype 4 constructor path.
     */
    public void setRightWlOutborderColor(Color rightOC) {
    	this.rightOutBorderColor=rightOC;
    	if (this.buttonRight==null) return;
    	this.remove(this.buttonRight);
    	ArrowButtonUI arrowButtonUI = new ArrowButtonUI(3,4,Color.lightGray);
    	arrowButtonUI.setLeftOutBorderColor(rightOC);
    	this.buttonRight = new TextButton ("",arrowButtonUI);
    	this.buttonRight.setMinimumTimeBetweenAction(0);
    	this.buttonRight.addMouseListener(new SpinButtonListener());
         
        arrowButtonUI.setComponent(buttonRight);
        this.add("East", buttonRight);
        this.setBackground(rightOC);
        this.repaint();	
	}
    
    /**
     * Only stores the colour; arrow UIs that were already built keep the colour they were given.
     */
    public void setBgColor(Color bgColor) {
    	this.bgColor=bgColor;
    }
    
    public void setLeftOutborderColor(Color leftOC) {
    	this.leftOutBorderColor=leftOC;
    }
    
    public void setRightOutborderColor(Color rightOC) {
    	this.rightOutBorderColor=rightOC;
    	this.setBackground(rightOC);
	}
   
    
    public void addActionListener( ActionListener al) {
    	if (buttonLeft!=null) buttonLeft.addActionListener(al);
    	if (buttonRight!=null) buttonRight.addActionListener(al);
    	if (buttonUp!=null) buttonUp.addActionListener(al);
    	if (buttonDown!=null) buttonDown.addActionListener(al);
    	    	
    }
    public void addMouseListener( MouseListener ml, String name) {
    	if (buttonLeft!=null) {
    		buttonLeft.addMouseListener(ml);
    		if (name!=null) buttonLeft.setName(name);
    	}
    	if (buttonRight!=null) {
    		buttonRight.addMouseListener(ml);
    		if (name!=null) buttonRight.setName(name);
    	}
    	if (buttonUp!=null) {
    		buttonUp.addMouseListener(ml);
    		if (name!=null) buttonUp.setName(name);
    	}
    	if (buttonDown!=null) {
    		buttonDown.addMouseListener(ml);
    		if (name!=null) buttonDown.setName(name);
    	}
    	    	
    }
        
    /**
     * Forwards the state to the buttons only; super.setEnabled is not called, so the panel's own
     * enabled flag stays as it was.
     */
    public void setEnabled (boolean enabled) {
    	if (buttonLeft!=null) buttonLeft.setEnabled(enabled);
    	if (buttonRight!=null) buttonRight.setEnabled(enabled);
    	if (buttonUp!=null) buttonUp.setEnabled(enabled);
    	if (buttonDown!=null) buttonDown.setEnabled(enabled);
    }
    

    /**
     * Starts scrolling when a button is pressed and stops it when released;
     * a short click moves by a single step
     */
    protected class SpinButtonListener extends MouseAdapter {
    	long startTime=-1;
    	/**
    	 * Duration of the last press, set on release. The value -1 means no timed press, and
    	 * mouseClicked treats that as a short click.
    	 */
    	long elapsedTime=-1;
        @Override
        public void mousePressed(MouseEvent e) {
        	// With no ScrollListener no timing is recorded, elapsedTime keeps its value and the
        	// press is consumed.
        	if (scrollListener == null) {
        		e.consume();
        		return;
        	}
        	elapsedTime=-1;
        	// Timing is recorded before the left-button check, so a short press with another
        	// button starts no timer but still reaches the move methods.
        	startTime=System.currentTimeMillis();
            if( ! SwingUtilities.isLeftMouseButton(e)) return;
            
            int direction = 0;
            if (e.getSource() == buttonRight) direction = ScrollListener.RIGHT;
            else if (e.getSource() == buttonLeft) direction = ScrollListener.LEFT;
            else if (e.getSource() == buttonDown) direction = ScrollListener.DOWN;
            else direction = ScrollListener.UP;
            
            // Stopping first makes start wait the full 300 ms initial delay again.
            scrollTimer.stop();
            scrollListener.setDirection (direction);
            scrollTimer.start();
            
            e.consume();
        }
        @Override
        public void mouseReleased( MouseEvent e) {
        	if (scrollListener == null) return;
        	elapsedTime=System.currentTimeMillis()-startTime;
        	startTime=-1;
        	scrollTimer.stop();
        }
        @Override
        public void mouseClicked(MouseEvent e){
        	// Presses longer than 200 ms are left to the timer. A 150 ms press gives one move call
        	// here and no tick. A 500 ms press gives ticks at 300, 360, 420 and 480 ms and no call
        	// here. A 250 ms press gives neither.
        	if (elapsedTime > 200) {
        		elapsedTime=-1;
        		return;
        	}
        	else if (e.getSource() == buttonRight) {
        		moveRight();
        	}
            else if (e.getSource() == buttonLeft) {
            	moveLeft();
            }
            else if (e.getSource() == buttonDown) {
            	moveDown();
            }
            else {
            	moveUp();
            }
        
        	elapsedTime=-1;
        }
       
    }
    
    public void paintComponent (Graphics graphics) {
      	Graphics2D g = (Graphics2D)graphics;
       	getBounds();
       	
      	// && binds before ||, so the gradient is painted only when the parent is a
      	// GradientComponent and rightOutBorderColor is null or equals QTConstant.TRASPARENCY.
      	if (rightOutBorderColor!=null && !rightOutBorderColor.equals(QTConstant.TRASPARENCY) || !(getParent() instanceof GradientComponent)) {
      		super.paintComponent(g);
      		return;
      	} 
       	GradientComponent gc=(GradientComponent)getParent();
       	Point p1 = gc.getPoint1();
       	Point p2 = gc.getPoint2();
      
       	// The points are shifted up by this panel's y to continue the parent's gradient: (0,0) and
       	// (0,40) with the panel at y 10 become (0,-10) and (0,30). The x values are not shifted.
       	p1 = new Point((int) p1.x, (int)(p1.y-getLocation().y));
       	p2 = new Point((int) p2.x, (int)(p2.y-getLocation().y));
          
      	GradientPaint gp = new GradientPaint(p1, gc.getColor1(), p2, gc.getColor2(), true);  
          
        g.setPaint(gp);
        g.fillRect(0,0,getWidth(),getHeight());
    }
    		    
    
    // Template methods
    public void moveLeft() {}
    /**
     * moveLeft and these three are called once per short click by SpinButtonListener; subclasses
     * override the empty bodies to act on it.
     */
    public void moveRight() {}
    public void moveUp() {}
    public void moveDown() {}
   
} // End of SpinButton
