/*
 * Toolbar look whose floating window is a fixed-size JFrame, titled and iconed from the
 * constructor arguments. Its background is a vertical gradient from the toolbar's background to
 * lightColor. When built closable, closing the floating frame hides it and sets isToolbarOn to
 * false. getFloatingWindow returns the most recently created frame, or null before the toolbar
 * first floats.
 */
package it.milevo.app.redux.awt.ui;

import it.milevo.app.redux.application.Application;
import it.milevo.app.redux.awt.GraphicUtil;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JToolBar;
import javax.swing.RootPaneContainer;
import javax.swing.plaf.basic.BasicToolBarUI;

public class MyBasicToolBarUI extends BasicToolBarUI{

    protected JFrame myFloatingFrame;
    protected Application application;
    protected String title;
    protected boolean isToolbarOn;
    protected boolean isClosable;
    protected String imageName;
    protected Color lightColor;
    protected Color configcolor;

    public MyBasicToolBarUI(Application appl,String title,String imageName, boolean isToolbarOn, boolean close, Color lColor) {
        application = appl;
        this.title = title;
        this.isToolbarOn = isToolbarOn;
        isClosable = close;
        this.imageName = imageName;
        // Derived from the application's background once, at construction; later background
        // changes do not update it.
        configcolor = GraphicUtil.getLightColorNew(application.getBackground(),10);
        lightColor = lColor;
    }

    /**
     * Swing's floating-window hook is redirected here, so the floating toolbar lives in a titled
     * JFrame.
     */
    protected RootPaneContainer createFloatingWindow(JToolBar toolbar){
        return createFloatingFrame(toolbar);
    }
    protected JFrame createFloatingFrame(JToolBar toolbar){
        JFrame frame=new JFrame(title);
        frame.setIconImage(application.getImage(imageName).getImage());
        frame.setResizable(false);
        if(isClosable){
            frame.addWindowListener(new WindowAdapter(){

                public void windowClosing(WindowEvent w) {
                    myFloatingFrame.setVisible(false);
                    isToolbarOn=false;
                }
            });
        }
        // Stored so that both the close listener and getFloatingWindow refer to the latest frame.
        myFloatingFrame=frame;
        return frame;
    }
    public JFrame getFloatingWindow(){
        return myFloatingFrame;
    }

    public void setLightColor(Color c){
        lightColor = c;
    }


    public void update(Graphics g, JComponent c){
        Graphics2D g2=(Graphics2D)g;
        Color bg=c.getBackground();
        // The gradient starts 10 pixels down and ends 4 pixels above the bottom and is not cyclic,
        // so both ends are solid bands. For a height of 30, everything above y=10 is the
        // background and everything below y=26 is lightColor.
        GradientPaint bluetowhite = new GradientPaint(0, 10, bg,0,
                c.getHeight()-4, lightColor);
        g2.setPaint(bluetowhite);
        g2.fillRect(0,0,c.getWidth(),c.getHeight());
        // The paint is reset to the plain background colour before the default toolbar painting
        // runs.
        g2.setPaint(bg);
        this.paint(g2,c);
    }
}
