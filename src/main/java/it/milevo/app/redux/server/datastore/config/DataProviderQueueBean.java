/*
 * Holds the settings for a queue-based data provider, filled through setters and handed out as a
 * positional Object array by getData. The service name starts from the serviceName system
 * property, and setServiceName prepends to it rather than replacing it. The port comes either from
 * setPortNumber or from a system property named in setSubito. getConsumerName joins the name and
 * the port, and getData exposes that combined value, not the separate name and port.
 */
package it.milevo.app.redux.server.datastore.config;

public class DataProviderQueueBean implements SimpleArrayBeanI {
    private String implementationClass; 
    private String oracleConnectionString; 
    private String schema; 
    private String password; 
    private String queueTable; 
    private String queue; 
    /**
     * Read once when the bean is created; it is null if the property is unset, and later
     * concatenations then produce the text null.
     */
    private String serviceName = System.getProperty("serviceName"); 
    private int portNumber; 
    private String subscriptionProcedure; 
    private String unSubscriptionProcedure; 
    private String connectionPoolLocation; 
    private String deliveryMode;

    protected Object[] data;
    
    /**
     * Legge il numero di porta dalla proprieta' di sistema indicata.
     * @param subito il nome della proprieta' di sistema
     */
    public void setSubito (String subito) {
        // Integer.parseInt throws NumberFormatException if the named property is missing or not an
        // integer; for example, a property value of 1521 sets portNumber to 1521.
        portNumber = Integer.parseInt (System.getProperty(subito));
    }

    /**
     * Imposta la classe della implementazione.
     * @param IN_implementationClass La classe della implementazione.
     */
    public void setImplementationClass(String IN_implementationClass) {
        implementationClass = IN_implementationClass;
    }
    /**
     * Restituisce la classe della implementazione.
     * @return La classe della implementazione
     */
    public String getImplementationClass() {
        return implementationClass;
    }

    public void setOracleConnectionString (String IN_oracleConnectionString) {
        oracleConnectionString = IN_oracleConnectionString;
    }
    public String getOracleConnectionString () {
        return oracleConnectionString;
    }
    public void setSchema (String IN_schema) {
        schema = IN_schema;
    }
    public String getSchema () {
        return schema;
    }
    public void setPassword (String IN_password) {
        password = IN_password;
    }
    public String getPassword () {
        return password;
    }
    public void setQueueTable (String IN_queueTable) {
        queueTable = IN_queueTable;
    }
    public String getQueueTable () {
        return queueTable;
    }
    public void setQueue (String IN_queue) {
        queue = IN_queue;
    }
    public String getQueue () {
        return queue;
    }
    public String getConsumerName(){
        // A port of 0 (the default when no setter ran) is left out: service svc with port 8080
        // gives svc8080, and with port 0 gives svc.
        return serviceName + (portNumber == 0 ? "" : portNumber);
    }
    
    public String getServiceName(){
        return serviceName;
    }
    
    /**
     * Antepone il valore indicato al nome del servizio corrente.
     */
    public void setServiceName(String IN_serviceName){
        // The order of calls matters: with property value svc, calling setServiceName(a) then
        // setServiceName(b) yields basvc.
        this.serviceName = IN_serviceName + serviceName;
    }
    
    public int getPortNumber(){
        return portNumber;
    }
    
    public void setPortNumber(int IN_portNumber){
        this.portNumber = IN_portNumber;
    }
    
    public String getSubscriptionProcedure(){
        return subscriptionProcedure;
    }
    
    public void setSubscriptionProcedure(String IN_subscriptionProcedure){
        this.subscriptionProcedure = IN_subscriptionProcedure;
    }
    
    public String getUnSubscriptionProcedure(){
        return unSubscriptionProcedure; 
    }
    
    public void setUnSubscriptionProcedure(String IN_unSubscriptionProcedure){
        this.unSubscriptionProcedure = IN_unSubscriptionProcedure;
    }
    
    public void setConnectionPoolLocation(String IN_connectionPoolLocation){
        this.connectionPoolLocation = IN_connectionPoolLocation;
    }
    
    public String getConnectionPoolLocation(){
      return this.connectionPoolLocation; 
    }

    public String getDeliveryMode() {
        return deliveryMode;
    }

    public void setDeliveryMode(String deliveryMode) {
        this.deliveryMode = deliveryMode;
    }
    
    
    @Override
    public Object[] getData() {
         // A new eleven-element array is built from the current fields on each call, so values set
         // later show up in later calls; index 6 carries the consumer name and index 10 the
         // delivery mode.
         return new Object [] { getImplementationClass(), getOracleConnectionString(), getSchema(), getPassword(), getQueueTable(), getQueue(), getConsumerName(),
                 getSubscriptionProcedure(),    getUnSubscriptionProcedure(), getConnectionPoolLocation(), getDeliveryMode()}; 
    }

    @Override
    public void setData(Object[] IN_data) {
        data = IN_data;    
    }    
}
