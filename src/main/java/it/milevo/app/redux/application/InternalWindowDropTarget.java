/*
 * Extends InternalWindow so that text dragged onto the window, or onto any JComponent inside it,
 * is passed to the subclass's addItem. initDropTarget creates one shared DTListener and attaches a
 * new DropTarget using it to the given component and to every JComponent descendant of the frame;
 * removeDropTarget detaches that listener again. Drops are ignored while the window is frozen, and
 * dispose clears the transfer handler, drop target and content pane before the normal disposal.
 */
package it.milevo.app.redux.application;

import it.milevo.util.logging.LoggingService;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.io.IOException;
import java.io.Serializable;

import javax.swing.JComponent;

public abstract class InternalWindowDropTarget extends InternalWindow
{
    protected DTListener dropListner  = null;
    /**
     * The drag and drop action offered for every drag and used to accept drops; it defaults to
     * move.
     */
    protected int   accetableAction  = DnDConstants.ACTION_MOVE;

    public InternalWindowDropTarget(Application appl, String name, String param, String title,
                                    boolean resizable, boolean closable, boolean maximizable, boolean iconifiable)
    {
        super(appl, name, param, title, resizable, closable, maximizable, iconifiable);
    }

    public void   linkWindow(Color c) {}
    public void undoLinkWindow() {}
    public   class DTListener implements DropTargetListener, Serializable
    {
        public void  dragEnter(DropTargetDragEvent event) {
            // Drag enter, drag over and action changes are always accepted with the same action;
            // the data flavour is checked only at drop time.
            event.acceptDrag(  accetableAction);
        }
        public void  dragExit(DropTargetEvent   event) {}
        public void  dragOver(DropTargetDragEvent event) {
            event.acceptDrag(  accetableAction);
        }
        public void drop(DropTargetDropEvent event)
        {
            //it's frozen don't go on with the drop
            if(isFreezed()==true)
            {
                return;
            }
            if( LoggingService.getDefaultLogger().isLoggingDebug())
                LoggingService.getDefaultLogger().logDebug(this, "  DROP !!!!!!! ");
            try
            {
                Transferable transferable = event.getTransferable();
                // Only plain-text data is taken: the drop is accepted, the whole string goes to
                // addItem, and dropComplete(true) is reported before the cursor is reset and the
                // frame shown. Any other flavour is rejected.
                if ( transferable.isDataFlavorSupported(DataFlavor.stringFlavor) )
                {
                    setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                    event.acceptDrop(  accetableAction);
                    String dragString = (String) transferable.getTransferData(DataFlavor.stringFlavor);
                    addItem(dragString);
                    event.getDropTargetContext().dropComplete(true);
                    setCursor(Cursor.getDefaultCursor());
                    show();
                }
                else
                {
                    if( LoggingService.getDefaultLogger().isLoggingDebug())
                        LoggingService.getDefaultLogger().logDebug(this, "DROP rejected ----> " + transferable);
                    event.rejectDrop();
                }
            }
            catch (IOException exception)
            {
                exception.printStackTrace();
                System.err.println("Exception"  + exception.getMessage());
                // A failed read prints the error and rejects the drop.
                event.rejectDrop();
            }
            catch (UnsupportedFlavorException ufException )
            {
                ufException.printStackTrace();
                System.err.println("Exception"  + ufException.getMessage());
                event.rejectDrop();
            }
        }
        public void dropActionChanged(DropTargetDragEvent e)
        {
            e.acceptDrag(  accetableAction);
        }
    }




    public void addElement(Object s) {}
    public void removeElement() {}
    public abstract void addItem(String chain);

    public void initDropTarget(JComponent component)
    {
        // Each call replaces dropListner with a new listener, and removeDropTarget uses that
        // field, so removal matches only targets registered by the latest call.
        dropListner = new DTListener();
        DropTarget dropTarget = new DropTarget(component,  accetableAction,
                                               dropListner, true);
        component.setDropTarget(dropTarget);
        // Children are taken from the frame itself, not from the given component, so every
        // JComponent in the window gets a drop target.
        Component[] components = this.getComponents();
        initComponentChildren(components);
    }


    protected void initComponentChildren(Component[] components)
    {
        // Walks the tree depth first: each JComponent gets double buffering and its own DropTarget
        // with the shared listener, and every Container is descended into, whether or not it is a
        // JComponent.
        for(int i=0; components!=null && i<components.length;i++)
        {
            if(components[i] instanceof JComponent)
            {
                ((JComponent)components[i]).setDoubleBuffered(true);
                JComponent comp = (JComponent)components[i];
                DropTarget dropTarget = new DropTarget(comp,  accetableAction,
                                                       dropListner, true);
                comp.setDropTarget(dropTarget);
            }
            if(components[i] instanceof Container)
            {
                Component[] comps = ((Container)components[i]).getComponents();
                initComponentChildren(comps);
            }

        }

    }
    @Override
    public void dispose()
    {
        // Clears the transfer handler, the drop target and the content pane children before the
        // standard disposal, which fires internalFrameClosed.
        this.setTransferHandler( null);
        this.setDropTarget( null);
        this.getContentPane().removeAll();        
        super.dispose();
    }

    public void originalDispose()
    {
        // Runs the standard disposal without the clean-up in dispose.
        super.dispose();
    }

    public void removeDropTarget(JComponent component)
    {
        if(component.getDropTarget()!= null)
        {
            try
            {
                // DropTarget.removeDropTargetListener throws IllegalArgumentException when a
                // different listener is registered; that case is printed and skipped. The
                // DropTarget object itself stays on the component.
                component.getDropTarget().removeDropTargetListener(dropListner);
            }
            catch(IllegalArgumentException e)
            {
                e.printStackTrace();
            }
        }
        // As in initDropTarget, the children come from the frame, not from the given component.
        Component[] components = this.getComponents();
        removeComponentChildren(components);
    }

    protected void removeComponentChildren(Component[] components)
    {
        // Mirrors initComponentChildren: each JComponent with a drop target loses the shared
        // listener, and every Container is searched.
        for(int i=0; components!=null && i<components.length;i++)
        {
            if(components[i] instanceof JComponent)
            {
                JComponent comp = (JComponent)components[i];
                if(comp!= null && comp.getDropTarget()!=null)
                {
                    try
                    {
                        comp.getDropTarget().removeDropTargetListener(dropListner);
                    }
                    catch(IllegalArgumentException e)
                    {
                        System.out.println("removeComponentChildren IllegalArgumentException");
                    }
                }

            }
            if(components[i] instanceof Container)
            {
                Component[] comps = ((Container)components[i]).getComponents();
                removeComponentChildren(comps);
            }

        }

    }
}
