/*
 * A popup menu whose submenus can show a separate JPopupMenu supplied by a JPopupMenuWrapper. add
 * places a 1x1 dummy item in the submenu; when Swing paints that item, the item calls the
 * wrapper's show, which comes back to showJPopupMenu. That method saves the current selection path
 * and places the wrapper's popup beside its menu, inside the screen. While the path is saved,
 * setVisible(false) is ignored, so this menu stays open. A listener on the shared
 * MenuSelectionManager later notices when the wrapper's popup has closed, and hidingPop then drops
 * the last path element so the selection returns to the parent menu.
 */
package it.milevo.swing;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Toolkit;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.MenuElement;
import javax.swing.MenuSelectionManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class JPopupMenuX extends JPopupMenu {

    /**
     * Non-null only between showJPopupMenu and hidingPop; while set, setVisible(false) on this
     * menu is ignored.
     */
    MenuElement[] path;

    /**
     * Popup of the wrapper shown most recently; the selection listener polls its visibility.
     */
    JPopupMenu lastPop;

    public JPopupMenuX() {

        // Registered per instance on the shared default manager, so selection changes in any menu
        // trigger the check.
        MenuSelectionManager.defaultManager().addChangeListener(new ChangeListener(){
            public void stateChanged(ChangeEvent event) {
                Toolkit tlk = Toolkit.getDefaultToolkit();
                EventQueue ev = tlk.getSystemEventQueue();

                // Deferred to the event queue, so the visibility check runs after the events
                // already queued have been handled.
                ev.invokeLater(new Runnable(){
                    public void run() {

                        if( lastPop != null ){

                            if( !lastPop.isVisible() ){ ////Se il mio menu precedente è stato chiuso
                                hidingPop();
                            }
                        }

                    }
                });
            }
        });
    }

    void hidingPop() {
        if (isVisible() && path != null) {
            // Example: a saved path of 4 elements becomes its first 3 and is reselected, leaving
            // the parent menu selected. path is cleared before the selection is set, so setVisible
            // calls made during the reselection are not blocked.
            MenuElement[] newPath = new MenuElement[path.length - 1];
            System.arraycopy(path, 0, newPath, 0, newPath.length);
            path = null;
            MenuSelectionManager.defaultManager().setSelectedPath(newPath);
        }
        path = null;
    }

    public void setVisible(boolean vis) {
        if (vis || path == null)
            super.setVisible(vis);
    }

    public void add(final JMenu menu, final JPopupMenuWrapper popWrapper) {

        // Voce fantasma: quando viene disegnata mostra il popup del wrapper
        final JMenuItem dummyChild = new JMenuItem() {
            public void setVisible(boolean visible) {
                //non fa una beneamata
            }
            public void update(Graphics g){
                if( !popWrapper.isVisible() ){
                    popWrapper.show();
                }
                else
                    popWrapper.update(g);
            }
            public void paint(Graphics g){
                if( !popWrapper.isVisible() ){
                    popWrapper.show();
                }
                else
                    popWrapper.paint(g);
            }

        };
        dummyChild.setOpaque(false);
        dummyChild.setPreferredSize(new Dimension(1, 1));

        // show and showIndicatorsMenuAt read these fields, so a wrapper must go through add before
        // it is shown.
        popWrapper.menu = menu;
        popWrapper.menuItem = dummyChild;
        popWrapper.owner = this;

        menu.add(dummyChild);
        add(menu);
    }

    public void showX(Component comp,  int x,  int y) {

        Toolkit tlk = Toolkit.getDefaultToolkit();
        Dimension screenSize = tlk.getScreenSize();
        final Dimension dim = getPreferredSize();

        final Point pMen2 = comp.getLocationOnScreen();

        // Keeps a 50-pixel bottom margin. Example: screen height 1000, component at y 100,
        // requested y 700, menu height 300: 1150 > 1000, so y becomes 550. Horizontal clamping has
        // no margin and no lower bound of 0.
        if (pMen2.y + y + dim.height + 50 > screenSize.height) {
            y = screenSize.height - dim.height - 50 - pMen2.y;
        }
        if (y < 0)
            y = 0;

        if (pMen2.x + x + dim.width > screenSize.width) {
            x = screenSize.width - dim.width - pMen2.x;
        }
        super.show(comp, x,y);

    }

    public void showJPopupMenu(final JPopupMenuWrapper popWrap){
        lastPop = popWrap.getJPopupMenu();
        // Saving the path here is what makes setVisible(false) a no-op until hidingPop runs.
        path = MenuSelectionManager.defaultManager().getSelectedPath();
        showIndicatorsMenu( popWrap );
    }

    private void showIndicatorsMenu(JPopupMenuWrapper popWrap) {
        showIndicatorsMenuAt(popWrap);
    }

    private void showIndicatorsMenuAt(JPopupMenuWrapper popWrap) {

        Component comp = getInvoker();

        Toolkit tlk = Toolkit.getDefaultToolkit();
        Dimension screenSize = tlk.getScreenSize();
        final Dimension dim = popWrap.getJPopupMenu().getPreferredSize();

        final Dimension dimMen = popWrap.menu.getPreferredSize();
        final Point pMen = popWrap.menu.getLocationOnScreen();

        final Point pMen2 = comp.getLocationOnScreen();

        // Opens to the right of the menu, or flips to its left. Example: menu at x 800, 150 wide,
        // popup 200 wide on a 1024 screen: 1150 > 1024, so x = 600.
        int x = pMen.x + dimMen.width;
        if (x + dim.width > screenSize.width){
            x = pMen.x - dim.width;
        }

        int y = pMen.y;
        if (y + dim.height + 50 > screenSize.height){
            y = screenSize.height - dim.height - 50;
        }

        if (y < 0)
            y = 0;

        // Making the dummy item the invoker ties the popup to the submenu rather than to this
        // menu's own invoker.
        popWrap.getJPopupMenu().setInvoker(popWrap.menuItem);

        MenuSelectionManager.defaultManager().getSelectedPath();

        // show takes coordinates relative to comp, so the screen position computed above is offset
        // by comp's screen location.
        popWrap.getJPopupMenu().show(comp, x - pMen2.x, y - pMen2.y );
        popWrap.getJPopupMenu().pack();
    }

}
