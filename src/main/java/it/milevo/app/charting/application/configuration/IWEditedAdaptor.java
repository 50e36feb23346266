/*
 * Adapts the PropertyChangeListener interface to BeanChangedListener by forwarding every property
 * change event unchanged to the sink.
 */
package it.milevo.app.charting.application.configuration;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

public class IWEditedAdaptor implements PropertyChangeListener {

    BeanChangedListener sink;

    public IWEditedAdaptor(BeanChangedListener t)
    {
        sink = t;
    }

    public void propertyChange(PropertyChangeEvent evt) {
        sink.wasModified(evt);
    }

}
