package it.milevo.app.charting.application.configuration;

import java.awt.Color;

import javax.swing.JComponent;

/**
 * Call init before load, flush, getComponent or setConfigErrorHandler, because the configurator
 * state is built there.
 */
public interface BeanConfigurator {

   /**
    * inizializza il configuratore con una certa JavaBean per l'editing
    */
    public void init(Object JavaBean, Color background);

    /**
     * carica effettivamente i dati dalla Java Bean fornita in fase di inizializzazione
     */
    public void load();

    /**
     * aziona il flushing dei dati dal configuratore alla Java bean
     * mette a true a flush-iato
     * se data integrity viene ritornato il false
     */
    public boolean flush();

    /**
     * restiturisce il componente di editing
     */
    public JComponent getComponent();

    /**
     * The handler decides per property whether a flush error is treated.
     */
    public abstract void setConfigErrorHandler(ConfigErrorHandler errorHandler);


}
