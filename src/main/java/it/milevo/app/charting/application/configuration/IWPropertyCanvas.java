/*
 * Label that draws a property value through its PropertyEditor and, when clicked, opens an
 * IWPropertyDialog for that editor near the label.
 */
package it.milevo.app.charting.application.configuration;

import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.beans.PropertyEditor;

import javax.swing.JFrame;
import javax.swing.JLabel;

public class IWPropertyCanvas extends JLabel implements MouseListener {
 
    public IWPropertyCanvas(JFrame frame, PropertyEditor pe) {
        this.frame = frame;
        this.editor = pe;
        addMouseListener(this);        
     }
    public IWPropertyCanvas(PropertyEditor pe) {
        this(null, pe);
    }
     
     public void paint(Graphics g)
     {
          
          // The value is painted in a box inset 2 pixels from the top-left corner.
          Rectangle box = new Rectangle(2,2,getSize().width - 1,getSize().height - 1);
          editor.paintValue(g,box);
     }
     /**
      * Static, so the guard is shared by every canvas: while one click is building a dialog,
      * clicks on any canvas are ignored. The finally block clears it even if the dialog throws.
      */
     private static boolean ignoreClick = false;
     private JFrame frame;
	private PropertyEditor editor;
    
    public void mouseClicked(MouseEvent evt) {        
       if(!ignoreClick) {
             try {
                 ignoreClick = true;
		    	 // The dialog is placed 30 pixels left of and 50 pixels below the label's location
		    	 // in its parent.
		    	 int x = getLocation().x - 30;
		    	 int y = getLocation().y + 50;	    	 		    	 	 
		    	  new IWPropertyDialog(frame, editor, x, y);		    	
             } finally {
                 ignoreClick = false;
             }
         }

    }

    public void mousePressed(MouseEvent evt) {
    }

    public void mouseReleased(MouseEvent evt) {
    }
   
    public void mouseEntered(MouseEvent evt) {
    }
 
    public void mouseExited(MouseEvent evt) {
    }
}
