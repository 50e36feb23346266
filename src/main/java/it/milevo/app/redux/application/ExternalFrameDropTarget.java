/*
 * A top-level Swing frame that hosts one ExtractPanel chosen by the nid given to its constructor.
 * It accepts string drag-and-drop on itself and on every nested JComponent, and hands each dropped
 * string to the panel's addItem. Construction adds the panel, wires a close handler, installs drop
 * targets, sets icon and title from the panel, and checks out a Resource under the window family
 * name. Closing calls the panel's onClose, closes child windows through the windows manager and
 * checks that Resource back in. Several public methods simply delegate to mainPanel.
 */
package it.milevo.app.redux.application;

import it.milevo.app.redux.application.panel.ExternalChartPanel;
import it.milevo.app.redux.application.panel.ExternalOrderEntry;
import it.milevo.app.redux.application.panel.ExtractPanel;
import it.milevo.app.redux.application.panel.IWChartPanel;
import it.milevo.app.redux.application.panel.IWTicker;
import it.milevo.util.IWException;
import it.milevo.util.app.Resource;
import it.milevo.util.app.ResourceImpl;
import it.milevo.util.logging.LoggingService;

import java.awt.BorderLayout;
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
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.IOException;
import java.util.Hashtable;

import javax.swing.JComponent;
import javax.swing.JFrame;

public class ExternalFrameDropTarget extends JFrame {

    /**
     * Negative codes select the hosted panel. The Object[] constructor maps ORDER_ENTRY_NID and
     * IWTICKER_NID to their own panels, and every other value, including CHART_NID and
     * IWCHART_NID, to ExternalChartPanel.
     */
    public static int ORDER_ENTRY_NID = -1;
    public static int IWCHART_NID = -3;
    public static int CHART_NID = -2;
    public static int IWTICKER_NID = -4;

    /**
     * One listener instance is shared by every DropTarget this frame creates; the remove methods
     * detach this same instance.
     */
    protected DTListener dropListner = null;
    /**
     * Used both as the action each drag event is accepted with and as the default action of every
     * DropTarget built here.
     */
    protected int accetableAction = DnDConstants.ACTION_MOVE;

    protected Application application;
    protected int nid;
    protected ExtractPanel mainPanel;
    /**
     * Set only when getWindowFamilyName returned non-null at construction; windowClosing checks it
     * in only when it is not null.
     */
    Resource res = null;

    public ExternalFrameDropTarget(final Application appl, Object[] param, int nid) {

        super();
        this.application = appl;
        this.nid = nid;
        // For example, nid -4 builds an IWTicker with false as its third argument, and nid -3
        // falls through to ExternalChartPanel with the same param array.
        if (nid == ORDER_ENTRY_NID) {
            mainPanel = new ExternalOrderEntry(appl, param, this, null, null);
        } else if (nid == IWTICKER_NID) {
            mainPanel = new IWTicker(appl, this, false);
        } else {
            mainPanel = new ExternalChartPanel(appl, param, this);
        }
        getContentPane().setLayout(new BorderLayout(0, 0));
        getContentPane().add("Center", mainPanel);

        // On close the panel is told first, then child windows are closed, then the resource is
        // returned; a failed check-in is logged as a warning rather than thrown.
        addWindowListener(new WindowAdapter() {

            @Override
			public void windowClosing(WindowEvent e) {

                mainPanel.onClose();
                application.getWindowsManager().closeChildren(ExternalFrameDropTarget.this);
                try {
                    if (res != null) {
                        application.getResourcesMonitor().checkInResource(res);
                    }
                } catch (IWException iwe) {
                    LoggingService.getDefaultLogger().logWarning(this, iwe.getMessage());
                }
            }

        });
        // Runs after the panel is added, so the recursive walk over the frame's components reaches
        // the panel's children; components added later get no drop target unless this is called
        // again.
        initDropTarget(this);
        setIconImage(appl.getImage("smallicon").getImage());
        setTitle(mainPanel.getTitle());

        // With the family name returned here this is always non-null, but a subclass returning
        // null skips the resource checkout, and res stays null for the close handler.
        if (getWindowFamilyName() != null) {
            res = new ResourceImpl(getWindowFamilyName(), this, false);
            try {
                appl.getResourcesMonitor().checkOutResource(res);
            } catch (IWException iwe) {
                LoggingService.getDefaultLogger().logWarning(this, iwe.getMessage());
            }
        }

    }

    /**
     * Hashtable variant: ORDER_ENTRY_NID gives an ExternalOrderEntry without parameters, and any
     * other nid gives an IWChartPanel built from the table. The panel goes into the content pane's
     * default BorderLayout centre.
     */
    public ExternalFrameDropTarget(final Application appl, Hashtable param, int nid) {

        super();
        this.application = appl;
        this.nid = nid;
        if (nid == ORDER_ENTRY_NID) {
            mainPanel = new ExternalOrderEntry(appl, null, this, null, null);
        } else {
            mainPanel = new IWChartPanel(appl, param, this);
        }
        this.getContentPane().add(mainPanel);
        addWindowListener(new WindowAdapter() {

            @Override
			public void windowClosing(WindowEvent e) {
                mainPanel.onClose();
                application.getWindowsManager().closeChildren(ExternalFrameDropTarget.this);
                try {
                    if (res != null) {
                        application.getResourcesMonitor().checkInResource(res);
                    }
                } catch (IWException iwe) {
                    LoggingService.getDefaultLogger().logWarning(this, iwe.getMessage());
                }
            }

        });
        initDropTarget(this);
        setIconImage(appl.getImage("frameSmallicon").getImage());
        setTitle(mainPanel.getTitle());

        if (getWindowFamilyName() != null) {
            res = new ResourceImpl(getWindowFamilyName(), this, false);
            try {
                appl.getResourcesMonitor().checkOutResource(res);
            } catch (IWException iwe) {
                LoggingService.getDefaultLogger().logWarning(this, iwe.getMessage());
            }
        }
    }

    public void reloadLayout() {
    }

    /**
     * Repacks only when the panel reports a change and nid is -4, the IWTICKER_NID value, so the
     * frame shrinks or grows to the ticker's preferred size; other panels keep their current size.
     */
    public void reloadGraphics() {
        if (mainPanel.reloadGraphics() && nid == -4) {
            pack();
        }
    }

    public String getParameters() {
        return mainPanel.getParameters();
    }

    public String getHelpName() {
        return "grafici_(maiusc_+_f9).htm";
    }

    public void setHighlighterEnabled(boolean flag, boolean mono) {
        mainPanel.setHighlighterEnabled(flag, mono);
    }

    public void onClose() {
        mainPanel.onClose();
    }

    /**
     * An ExternalChartPanel gets its own dispose first; mainPanel is then nulled, so the
     * delegating methods must not be called after this.
     */
    @Override
    public void dispose() {
        System.out.println("dispose");
        if (mainPanel != null) {
            if (mainPanel instanceof ExternalChartPanel) {
                ((ExternalChartPanel) mainPanel).dispose();
            }
            mainPanel = null;
        }
        super.dispose();
    }

    /**
     * The DropTarget goes on the given component, but the recursive walk always starts from this
     * frame's own components, whatever component is passed.
     */
    public void initDropTarget(Component component) {
        dropListner = new DTListener();
        DropTarget dropTarget = new DropTarget(component, accetableAction, dropListner, true);
        component.setDropTarget(dropTarget);
        Component[] components = getComponents();
        initComponentChildren(components);
    }

    /**
     * Walks depth-first: each JComponent gets a fresh DropTarget that replaces any earlier one,
     * and each Container, JComponents included, is descended into.
     */
    protected void initComponentChildren(Component[] components) {
        JComponent j;
        DropTarget dropTarget;
        for (int i = 0; components != null && i < components.length; i++) {
            if (components[i] instanceof JComponent) {
                j = (JComponent) components[i];
                dropTarget = new DropTarget(j, accetableAction, dropListner, true);
                j.setDropTarget(dropTarget);
            }
            if (components[i] instanceof Container) {
                Component[] children = ((Container) components[i]).getComponents();
                initComponentChildren(children);
            }
        }
    }

    /**
     * Only the listener is detached; the DropTarget objects stay installed on the components, now
     * with no listener.
     */
    public void removeDropTarget(JComponent component) {
        component.getDropTarget().removeDropTargetListener(dropListner);
        Component[] components = getComponents();
        removeComponentChildren(components);
    }

    protected void removeComponentChildren(Component[] components) {
        JComponent j;
        for (int i = 0; components != null && i < components.length; i++) {
            if (components[i] instanceof JComponent) {
                j = (JComponent) components[i];
                // DropTarget.removeDropTargetListener throws IllegalArgumentException when a
                // different listener is registered, so one mismatched component is reported and
                // the walk continues.
                if (j != null && j.getDropTarget() != null)
                    try {
                        j.getDropTarget().removeDropTargetListener(dropListner);
                    } catch (IllegalArgumentException e) {
                        System.out.println("removeComponentChildren IllegalArgumentException");
                    }
            }
            if (components[i] instanceof Container) {
                Component[] children = ((Container) components[i]).getComponents();
                removeComponentChildren(children);
            }
        }
    }

    public int getNid() {
        return nid;
    }

    /**
     * Every drag entering, moving over or changing action is accepted with accetableAction,
     * whatever flavor it carries; the flavor is checked only at drop time.
     */
    public class DTListener implements DropTargetListener {
        @Override
        public void dragEnter(DropTargetDragEvent event) {
            event.acceptDrag(accetableAction);
        }

        @Override
        public void dragExit(DropTargetEvent event) {
        }

        @Override
        public void dragOver(DropTargetDragEvent event) {
            event.acceptDrag(accetableAction);
        }

        @Override
        public void drop(DropTargetDropEvent event) {
            if (LoggingService.getDefaultLogger().isLoggingDebug()) {
                LoggingService.getDefaultLogger().logDebug(this, "  DROP !!!!!!! ");
            }
            try {
                Transferable tr = event.getTransferable();
                if (tr.isDataFlavorSupported(DataFlavor.stringFlavor)) {


                    setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                    event.acceptDrop(accetableAction);

                    String drag = (String) tr.getTransferData(DataFlavor.stringFlavor);


                    addItem(drag);
                    event.getDropTargetContext().dropComplete(true);

                    setCursor(Cursor.getDefaultCursor());
                    // Makes the frame visible and brings it to the front after the panel has taken
                    // the new item.
                    show();
                } else {
                    if (LoggingService.getDefaultLogger().isLoggingDebug()) {
                        LoggingService.getDefaultLogger().logDebug(this, "DROP rejected ----> " + tr);
                    }
                    event.rejectDrop();
                }
            } catch (IOException exception) {
                exception.printStackTrace();
                System.err.println("Exception" + exception.getMessage());
                event.rejectDrop();
            } catch (UnsupportedFlavorException ufException) {
                ufException.printStackTrace();
                System.err.println("Exception" + ufException.getMessage());
                event.rejectDrop();
            }
        }

        @Override
        public void dropActionChanged(DropTargetDragEvent event) {
            event.acceptDrag(accetableAction);
        }
    }

    public void addElement(Object s) {

    }

    public void removeElement() {

    }

    /**
     * The end of the drop path: the dropped string goes to the panel unchanged.
     */
    protected void addItem(String instrumantId) {
        mainPanel.addItem(instrumantId);
    }

    /**
     * Keys the Resource checked out in the constructor; ExtractWindow's chart nid maps to this
     * same family name.
     */
    public String getWindowFamilyName() {
        return "IWChartWindow";
    }

}
