/*
 * Fits the book data table into the Nucleus service lifecycle. startService first starts the book
 * feeder from the column-metadata XML and properties paths, so both must be set beforehand. It
 * then keeps the nucleus and configuration from the event, if one is given, and sets the running
 * flag. stopService runs the empty stop hook and clears that flag.
 */
package it.milevo.util.datastore.impl.reuters.wrappers;

import atg.nucleus.Configuration;
import atg.nucleus.Nucleus;
import atg.nucleus.Service;
import atg.nucleus.ServiceEvent;
import atg.nucleus.ServiceListener;

import it.milevo.dynamo.service.MilevoLog;
import it.milevo.util.datastore.impl.reuters.ReutersBookDataTableImpl;

public class IWReutersBookDataTableImpl extends ReutersBookDataTableImpl implements ServiceListener, Service{

    /**
     * Set by startService after the feeder is started and cleared by stopService; readable through
     * isRunning.
     */
    private boolean running;
    private Configuration serviceConfiguration;
    private Nucleus nucleus;
    
    public IWReutersBookDataTableImpl() {
        super();
    }
    
    public void doStartService() {
        // start the book feeder with the configured metadata xml and properties file.
        startReutersBookFeeder(getXmlfileColumnsMetaData(), getPropertyFilePath());
    }
    
    public void doStopService() {
    }
    
    public void startService(final ServiceEvent pEvent) {
        // The feeder starts before the event is looked at, so it runs even with a null event; if
        // this call throws, running stays false.
        doStartService();
        if (pEvent != null) {
            nucleus = pEvent.getNucleus();
            serviceConfiguration = pEvent.getServiceConfiguration();
        }
        running = true;
        MilevoLog.logDebug(this, "Simulator Started");
    }

    public void stopService() {
        doStopService();
        MilevoLog.logDebug(this, "Simulator Stoped");
        running = false;
    }

    /**
     * Method getNucleus.
     * @return Nucleus
     */
    public Nucleus getNucleus() {
        // Null until startService receives a non-null event.
        return nucleus;
    }

    /**
     * Method getServiceConfiguration.
     * @return Configuration
     */
    public Configuration getServiceConfiguration() {
        // Null when the service was started with a null event.
        return serviceConfiguration;
    }

    /**
     * Method isRunning.
     * @return boolean
     */
    public boolean isRunning() {
        return running;
    }

}
