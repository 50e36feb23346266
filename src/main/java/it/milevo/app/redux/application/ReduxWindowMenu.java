/*
 * Window menu tied to the application's desktop pane: it sets the inherited cascade, tile, restore
 * and iconize-all items and the menu title to the application's resource strings. It also gives
 * these items the application's colors and default font.
 */
package it.milevo.app.redux.application;

import it.milevo.app.redux.awt.mdi.WindowMenu;

import java.awt.Color;
import java.awt.Font;

public class ReduxWindowMenu extends WindowMenu {
   
   public ReduxWindowMenu(Application application) {
	  super(application.getDesktopPane());
	  //-- Inizializzo la barra e i suoi componenti
	  Color bg  = application.getBackgroundColor();
	  Color fg  = application.getForegroundColor();
	  Font  f 	= application.getDefaultFont();
	  
	  // The items are created by WindowMenu; only their text, colors and font are set here.
	  cascade.setText(application.getResourceString("cascadeMenuLabel"));
	  cascade.setBackground(bg);cascade.setForeground(fg);cascade.setFont(f);
	  tile.setText(application.getResourceString("tileHorizontalMenuLabel"));
	  tile.setBackground(bg);tile.setForeground(fg);tile.setFont(f);
	  restore.setText(application.getResourceString("disponiLabel"));
	  restore.setBackground(bg);restore.setForeground(fg); restore.setFont(f);
	  iconizeAll.setText(application.getResourceString("iconizzaLabel"));
	  iconizeAll.setBackground(bg);iconizeAll.setForeground(fg);iconizeAll.setFont(f);

	  setText(application.getResourceString("finestreLabel"));
   }
}
