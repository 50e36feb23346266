/*
 * An internal frame that always installs a QtInternalFrameUI and can drop its caption bar. It has
 * a thin rounded white border and a fully transparent background. addToDesktopPane grows it to at
 * least its preferred size, then places it in the application desktop pane's popup layer.
 */
package it.milevo.app.redux.util;

import it.milevo.app.redux.application.Application;
import it.milevo.app.redux.awt.RoundInternalFrameBorder;
import it.milevo.swing.mdi.ReduxDesktopPane;
import it.milevo.app.redux.awt.ui.QtInternalFrameUI;

import java.awt.Color;

import javax.swing.JInternalFrame;
import javax.swing.plaf.InternalFrameUI;
import javax.swing.plaf.basic.BasicInternalFrameUI;

public class SplashWindow extends JInternalFrame {

	protected Application application;
	
	public SplashWindow(Application appl,String title,boolean showCaptionbar) {
		// The flags make the frame resizable, closable, maximizable and iconifiable.
		super(title,true,true,true,true);

			
		application = appl;
		
		// Removing the north pane hides the title bar together with its buttons.
		if (!showCaptionbar)
		   ((BasicInternalFrameUI)getUI()).setNorthPane(null);
	
		setDefaultCloseOperation(JInternalFrame.DISPOSE_ON_CLOSE);
		this.setFrameIcon(application.getImage("frameSmallicon"));

		int roundness = 1;
        
		this.setBorder(new RoundInternalFrameBorder(Color.white, roundness));
		this.setBackground(new Color(0f, 0f, 0f, 0f));
		
	}

	public void addToDesktopPane() {
		
	   // never smaller than its content prefers: the fields keep their own width, so the filters'
	   // fixed sizes would cut their labels
	   setSize(Math.max(getWidth(), getPreferredSize().width), Math.max(getHeight(), getPreferredSize().height));
	   ReduxDesktopPane desktopPane = application.getDesktopPane();
	   desktopPane.add(this, application.getDesktopPane().POPUP_LAYER);
		
	}

	public void setUI(InternalFrameUI ui) {  

       if(ui instanceof QtInternalFrameUI)   // always install a QtInternalFrameUI
   	      super.setUI(ui);
   	   else
   	      super.setUI(new QtInternalFrameUI(this)); 

   }

}
