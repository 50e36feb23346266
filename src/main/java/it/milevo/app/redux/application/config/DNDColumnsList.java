/*
 * A Swing list that keeps display texts in its DefaultListModel and a parallel vector of ids,
 * bounded by minItem and maxItem, and lets entries be moved between such lists by drag and drop.
 * Dragging a selected row exports the string "text-id". The receiving list splits it at the last
 * '-' and appends both parts through addElement. Once the target reports success, the source
 * removes its selected row. Every add and remove method casts getModel() to DefaultListModel and
 * changes the model and internalItem together, so that row i and id i stay aligned.
 */
package it.milevo.app.redux.application.config;

import it.milevo.app.redux.awt.DNDComponentInterface;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragSource;
import java.awt.dnd.DragSourceDragEvent;
import java.awt.dnd.DragSourceDropEvent;
import java.awt.dnd.DragSourceEvent;
import java.awt.dnd.DragSourceListener;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.io.IOException;
import java.util.Collection;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.DefaultListModel;
import javax.swing.JList;

public class DNDColumnsList extends JList implements DNDComponentInterface, DropTargetListener, DragSourceListener, DragGestureListener {
    DropTarget dropTarget = null;
    DragSource dragSource = null;
    /**
     * Ids in the same order as the model rows. addElement skips an id already present, using
     * equals through Vector.contains.
     */
    Vector<Object> internalItem = new Vector<Object>();
    /**
     * Removals stop once the model holds this many rows or fewer, and removeAllElements refuses to
     * run at all when this is above zero.
     */
    protected int minItem;
    /**
     * Cap on the row count, checked by drop, addElement and both addCollection methods.
     */
    protected int maxItem;

    /**
     * The list registers itself as its own drop target and as the gesture listener for move-only
     * drags, so the same list can be both the source and the target.
     */
    public DNDColumnsList(int minItem, int maxItem) {
        this.minItem = minItem;
        this.maxItem = maxItem;
        dropTarget = new DropTarget(this, this);
        dragSource = new DragSource();
        dragSource.createDefaultDragGestureRecognizer(this, DnDConstants.ACTION_MOVE, this);
    }

    public void incrementMaxElementNumber() {
        this.maxItem++;
    }

    public void decrementMaxElementNumber() {
        this.maxItem--;
    }

    @Override
    public void dragEnter(DropTargetDragEvent event) {
        event.acceptDrag(DnDConstants.ACTION_MOVE);
    }

    @Override
    public void dragExit(DropTargetEvent event) {
    }

    @Override
    public void dragOver(DropTargetDragEvent event) {
    }

    @Override
    public void drop(DropTargetDropEvent event) {
        try {
            Transferable transferable = event.getTransferable();
            // The drop is rejected when the payload is not a string or the list has already
            // reached maxItem ids.
            if (transferable.isDataFlavorSupported(DataFlavor.stringFlavor) && internalItem.size() != this.maxItem) {
                String ll = (String) transferable.getTransferData(DataFlavor.stringFlavor);
                // Splitting at the last '-' lets the display text contain dashes. For example,
                // "Due - Tre-7" gives the text "Due - Tre" and the id "7". The id arrives as a
                // String, so the duplicate check compares it with the stored ids as strings.
                int sep = ll.lastIndexOf('-');
                if (sep < 0) {
                    event.rejectDrop();
                    return;
                }
                Object ds = ll.substring(0, sep);
                Object is = ll.substring(sep + 1);
                // The drop is accepted and completed only when addElement takes the item, that is,
                // when the list is below its cap and the id is new.
                if (this.addElement(ds, is)) {
                    event.acceptDrop(DnDConstants.ACTION_MOVE);
                    // New rows are appended, so scrolling to the last index shows the dropped
                    // item.
                    scrollRectToVisible(getCellBounds(internalItem.size() - 1, internalItem.size() - 1));
                    event.getDropTargetContext().dropComplete(true);
                }

            } else {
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
    }

    @Override
    public void dragGestureRecognized(DragGestureEvent event) {
        Object selected = getSelectedValue();
        if (selected != null) {
            // The payload is "displayText-id". The drop side splits it at the last "-".
            StringSelection text = new StringSelection(selected.toString() + "-" + internalItem.get(getSelectedIndex()));
            try {
                dragSource.startDrag(event, DragSource.DefaultMoveDrop, text, this);
            } catch (Exception e) {
                System.out.println(" ERRORE startDrag ---> text : " + text);
                e.printStackTrace();
            }
        }
    }

    @Override
    public void dragDropEnd(DragSourceDropEvent event) {
        // The row leaves the source only after the target confirms the drop, and the usual minItem
        // floor still applies.
        if (event.getDropSuccess()) {
            this.removeElement();
        }
    }

    @Override
    public void dragEnter(DragSourceDragEvent event) {
    }

    @Override
    public void dragExit(DragSourceEvent event) {
    }

    @Override
    public void dragOver(DragSourceDragEvent event) {
    }

    @Override
    public void dropActionChanged(DragSourceDragEvent event) {
    }

    @Override
    public synchronized boolean addElement(Object ds, Object is) {
        // A duplicate id or a full list returns false with nothing changed.
        if (((DefaultListModel) getModel()).size() != this.maxItem && !internalItem.contains(is)) {
            ((DefaultListModel) getModel()).addElement(ds.toString());
            internalItem.addElement(is);
            return true;
        } else
            return false;
    }

    /**
     * Capacity is checked for the whole batch up front. With 3 rows, 2 new ids and maxItem 5, the
     * sum 5 is not above 5, so the batch proceeds. Duplicate ids are skipped one by one without
     * changing the true result. dC is read by position in the iteration order of iC.
     */
    public synchronized boolean addCollection(Collection<Object> iC, Object[] dC) {
        if (((DefaultListModel) getModel()).size() + iC.size() > this.maxItem)
            return false;

        Iterator<Object> ii = iC.iterator();
        int j = 0;
        while (ii.hasNext()) {
            Object o = ii.next();
            this.addElement(dC[j], o);
            j++;
        }

        this.validate();
        if (!internalItem.isEmpty())
            scrollRectToVisible(getCellBounds(internalItem.size() - 1, internalItem.size() - 1));
        return true;
    }

    /**
     * Same as the array form, but display texts come from a Vector read by position.
     */
    public synchronized boolean addCollection(Collection<Object> iC, Vector<Object> dC) {
        if (((DefaultListModel) getModel()).size() + iC.size() > this.maxItem)
            return false;

        Iterator<Object> ii = iC.iterator();
        int j = 0;
        while (ii.hasNext()) {
            Object o = ii.next();
            this.addElement(dC.elementAt(j), o);
            j++;
        }

        this.validate();
        if (!internalItem.isEmpty())
            scrollRectToVisible(getCellBounds(internalItem.size() - 1, internalItem.size() - 1));
        return true;
    }

    @Override
    public synchronized void removeElement() {
        // The row to remove is the current selection. With minItem 1, a list of one row keeps it.
        if (((DefaultListModel) getModel()).size() <= this.minItem)
            return;
        int index = getSelectedIndex();
        internalItem.removeElementAt(index);
        ((DefaultListModel) getModel()).remove(index);
    }

    public synchronized void removeElement(int index) {
        if (((DefaultListModel) getModel()).size() <= this.minItem)
            return;
        // A negative index, such as -1 for no selection, leaves the list unchanged.
        if (index >= 0) {
            internalItem.removeElementAt(index);
            ((DefaultListModel) getModel()).remove(index);
        }
    }

    public synchronized void removeAllElements() {
        // When minItem is above zero, nothing is cleared, whatever the current size.
        if (this.minItem > 0)
            return;
        internalItem.removeAllElements();
        ((DefaultListModel) getModel()).removeAllElements();
    }

    //L'intervallo passato appartiene a [0,this.internalItem.size()-1]
    public void removeElements(int from, int to) {
        // The range is clipped to the end of the list, and the minItem floor is not checked here.
        Vector<Object> vi = new Vector<Object>();
        Vector<Object> vd = new Vector<Object>();
        for (int i = from; i < to + 1 && i < this.internalItem.size(); i++) {
            vi.addElement(this.internalItem.elementAt(i));
            vd.addElement(this.getModel().getElementAt(i));
        }

        // Ids are removed by value once all are collected, and model rows at the start index,
        // since each removal shifts the next row of the range into it.
        for (int i = 0; i < vi.size(); i++) {
            this.internalItem.removeElement(vi.elementAt(i));
            ((DefaultListModel) getModel()).remove(from);
        }
    }


}
