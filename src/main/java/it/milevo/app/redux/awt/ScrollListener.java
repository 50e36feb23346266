/*
 * Base ActionListener that scrolls in the last direction set; SpinButton sets the direction on
 * each press before its timer fires this listener.
 */
package it.milevo.app.redux.awt;

import java.awt.event.ActionListener;

public abstract class ScrollListener implements ActionListener {
  
    public static int LEFT 		= 0;
    public static int RIGHT 	= 1;
    public static int UP 		= 2;
    public static int DOWN 		= 3;

    protected int direction = 1;
    
    public void setDirection (int dir) {
        direction = dir;
    }
    
}
