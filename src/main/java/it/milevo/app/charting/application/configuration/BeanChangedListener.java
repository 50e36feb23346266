package it.milevo.app.charting.application.configuration;

import java.beans.PropertyChangeEvent;

/**
 * Receives property changes forwarded by IWEditedAdaptor, one call per event.
 */
public interface BeanChangedListener {
    /**
     * chiamata per avvisare di una variazione di proprieta'
     *  nella bean qualunque
     */
    public void wasModified(PropertyChangeEvent e);

}
