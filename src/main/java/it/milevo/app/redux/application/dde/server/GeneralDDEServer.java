/*
 * Wraps the library's DdeServer with a started flag, "fired", that blocks changes to the service
 * name and listeners while the server runs, and that requires a service name and both listeners
 * before it starts. Data updates go from every multi-value setData overload down to the
 * three-string setData, which has the transaction listener store each value and then posts an
 * advise for that item and for any second item name that findItem returns. Exceptions in start and
 * restart are printed and set spyAlarm rather than thrown. Logging uses the default LoggingService
 * logger and is gated by this object's flags.
 */
package it.milevo.app.redux.application.dde.server;

import com.neva.DdeServer;

import it.milevo.app.redux.application.dde.connection.GeneralDdeServerConnectionEventListener;
import it.milevo.app.redux.application.dde.transaction.AbstractDdeServerTransactionEventListener;
import it.milevo.util.logging.LoggingService;

import java.util.HashMap;
import java.util.Iterator;

public class GeneralDDEServer extends DdeServer{
    
	/**
	 * Becomes true only after super.start() returns without an exception, and false again in stop;
	 * while true, the setters for the service and both listeners log an error and change nothing.
	 */
	private boolean fired;
    protected boolean isFired(){return this.fired;} 
	
	/**
	 * Set to true when start or restart catches an exception; only setSpyAlarm clears it.
	 */
	protected boolean spyAlarm = false;
	
	public boolean isSpyAlarm(){return this.spyAlarm;}
	public void setSpyAlarm(boolean value){this.spyAlarm=value;}
	
	
	/**
	 * start passes this name to setService, so it replaces any name given earlier through
	 * setService directly.
	 */
	protected String nameService;
	public String getNameService(){
		return this.nameService;
	}
	
	public void setNameService(String IN_nameService){
		this.nameService=IN_nameService;
	}
	
	
	
	protected AbstractDdeServerTransactionEventListener transactionEvent;
	public AbstractDdeServerTransactionEventListener getTransactionEvent(){
		return this.transactionEvent;
	}
	
	public void setTransactionEvent(AbstractDdeServerTransactionEventListener IN_transactionEvent){
	       if (isFired()){
	            this.internalLogError("Impossible to change transactionEventListener while server is fired");
	            return;
	        }
		this.transactionEvent=IN_transactionEvent;
	}
	
	
	protected GeneralDdeServerConnectionEventListener connectionEvent;
	public GeneralDdeServerConnectionEventListener getConnectionEvent(){
		return this.connectionEvent;
	}
	
	public void setConnectionEvent(GeneralDdeServerConnectionEventListener IN_connectionEvent){
	       if (isFired()){
	            this.internalLogError("Impossible to change connectionEventListener while server is fired");
	            return;
	        }
		this.connectionEvent=IN_connectionEvent;
	}

	/**
	 * Accepts only a one-element array: {"A"} is handed to the single-string overload, while {} or
	 * {"A","B"} logs an error and leaves the service unchanged.
	 */
	public void setService(String[] service){
       if (isFired()){
            this.internalLogError("Impossible to change serviceName while server is fired");
            return;
        }	    
	    if (service==null){
             this.internalLogError("The service name can't be null");
             return;
         }
         if (service.length != 1){
            this.internalLogError("The Server arrange only a single service name");
            return;
        }
        setService(service[0]);
	}
	
	/**
	 * start calls this with nameService before fired is set, so the fired check passes at that
	 * point.
	 */
	public void setService(java.lang.String service) {
        if (isFired()){
            this.internalLogError("Impossible to change serviceName while server is fired");
            return;
        }
        if (service==null){
             this.internalLogError("The service name can't be null");
             return;
         }
        super.setService(service);
    }
	
	
	
	public GeneralDDEServer(){

	}
	
	public GeneralDDEServer(String IN_nameService){			
		this.nameService=IN_nameService;
	}
	
	/**
	 * Assigns the listeners directly instead of through their setters; the fired check is not
	 * needed because a new object is not yet started.
	 */
	public GeneralDDEServer(String IN_nameService, GeneralDdeServerConnectionEventListener IN_connectionEventListener, AbstractDdeServerTransactionEventListener IN_transactionEventListener){
		this(IN_nameService);
		this.connectionEvent=IN_connectionEventListener;
		this.transactionEvent=IN_transactionEventListener;
	}

	
	/**
	 * Each successful call sets the service and registers both listeners again before
	 * super.start(); restart skips those two steps.
	 */
	public void start(){
		if (isFired()){
			this.internalLogError("The server is already started. Stop it.");
			return;
		}
		if ((this.nameService==null)||(this.connectionEvent==null)||(this.transactionEvent==null)){
			this.internalLogError("nameService, connectionEventListner, transactionEventListener must be valid objects - nameService #"+nameService+"# - connectionEventListener #"+connectionEvent+"# - transactionEventListener"+transactionEvent+"#");
			return;
		}
		try{
			this.setService(nameService);								
			this.addDdeServerConnectionEventListener(connectionEvent);					
			this.addDdeServerTransactionEventListener(transactionEvent);			
			super.start();
			// Reached only if super.start() returned normally, so a failed start leaves fired
			// false and spyAlarm true.
			fired = true;
			this.internalLogDebug("Dde server " + this.nameService + " started.");					
		}catch(Exception ex){
			ex.printStackTrace();
			spyAlarm=true;
		}
	}	
    
    
    /**
     * Only calls super.stop() and clears the flag; the registered listeners are not removed.
     */
    public void stop(){        
        if (!isFired()){
            this.internalLogError("The server is already stopped");
            return;
        }
        super.stop();
        fired = false;
    }
	
    
    /**
     * Runs the same checks as start but calls only super.start(), so it depends on the service and
     * listeners registered by an earlier start.
     */
    public void restart(){
        if (isFired()){
            this.internalLogError("The server is already started. Stop it.");
            return;
        }
        if ((this.nameService==null)||(this.connectionEvent==null)||(this.transactionEvent==null)){
            this.internalLogError("nameService, connectionEventListner, transactionEventListener must be valid objects - nameService #"+nameService+"# - connectionEventListener #"+connectionEvent+"# - transactionEventListener"+transactionEvent+"#");
            return;
        }
        try{            
            super.start();
            fired = true;
            this.internalLogDebug("Dde server " + this.nameService + " restarted.");                    
        }catch(Exception ex){
            ex.printStackTrace();
            spyAlarm=true;
        }
    }   
	
	/**
	 * Each key is cast to String and each value turned into text with toString(), so a non-String
	 * key throws ClassCastException and a null value throws NullPointerException partway through,
	 * after earlier entries were already applied.
	 */
	public void setData(String IN_topic, HashMap IN_data) throws Exception{
	    String idm = "GeneralDDEServer.setData(String, HashMap) - ";
	    if (IN_data==null)
	        throw new Exception(idm+"HashMap parameters can't be null");
	    this.internalLogDebug(idm+" topic: #"+IN_topic+"# HashMap: #"+IN_data+"#");
	    Iterator i = IN_data.keySet().iterator();
	    while(i.hasNext()){
	        String item = (String)i.next();
	        setData(IN_topic, item, IN_data.get(item).toString());
	    }
	}
	
	/**
	 * The topic comes from the "TOPIC" entry, which is skipped in the loop; for
	 * {"TOPIC":"T1","A":"5"} this calls setData("T1","A","5"). Without that entry the topic is
	 * null, and each value is cast to String.
	 */
	public void setData(HashMap IN_data) throws Exception{
	    String idm = "GeneralDDEServer.setData (HashMap) - ";
	    if (IN_data==null)
	        throw new Exception(idm+"HashMap parameters can't be null");
	    this.internalLogDebug(idm+" HashMap: #"+IN_data+"#");
	    Iterator i = IN_data.keySet().iterator();
	    String topic = (String)IN_data.get("TOPIC");
	    while(i.hasNext()){
	        String item = (String)i.next();
	        if (item.equals("TOPIC"))
	            continue;
	        setData(topic, item, (String)IN_data.get(item));
	    }
	}
	
	
	/**
	 * Keys and values are paired by index; keys of length 2 with values of length 3 throw before
	 * any item is updated.
	 */
	public void setData(String IN_topic, String[] IN_keys, String[] IN_values) throws Exception{
	    String idm = "GeneralDDEServer.setData (String,String[],String[]) - ";
	    if ((IN_keys==null)||(IN_values==null))
	        throw new Exception(idm+"Keys array or Values array can't be null");
	    if (IN_keys.length!=IN_values.length)
	        throw new Exception(idm+"Keys Array and Value Array must contains the same values");
	    for(int x=0;x<IN_keys.length;x++)	        
	        setData(IN_topic, IN_keys[x], IN_values[x]);	    
	}
	
	
	/**
	 * insertNewData returning true triggers the advise, so an unchanged value can be skipped.
	 * findItem may map the item to a second name, which goes through the same store-and-advise
	 * step. If no transaction listener was set, this throws NullPointerException.
	 */
	public void setData(String IN_topic, String IN_item, String IN_value) throws Exception{	    
	    if (transactionEvent.insertNewData(IN_topic, IN_item, IN_value))
	        this.postAdvise(IN_topic, IN_item);
	    String item = this.transactionEvent.findItem(IN_item);
	    if (item!=null)
	        if (transactionEvent.insertNewData(IN_topic, item, IN_value))
		        this.postAdvise(IN_topic, item);	        
	}
	
	/**
	 * Posts advises without storing any value, first for the item and then for the name that
	 * findItem returns, if any.
	 */
	public void setData(String IN_topic, String IN_item){
	    this.postAdvise(IN_topic, IN_item);
	    String item = this.transactionEvent.findItem(IN_item);
	    if (item!=null)
	        this.postAdvise(IN_topic, item);	        
	}
	

    /**
     * By default debug messages are off while error and warning messages are on.
     */
    protected boolean loggingDebug = false;
    protected boolean loggingError = true;
    protected boolean loggingWarning = true;
	
	public boolean isLoggingWarning(){return this.loggingWarning;}
	public void setLoggingWarning(boolean value){this.loggingWarning=value;}

	public boolean isLoggingDebug(){return this.loggingDebug;}
	public void setLoggingDebug(boolean value){this.loggingDebug=value;}

	public boolean isLoggingError(){return this.loggingError;}
	public void setLoggingError(boolean value){this.loggingError=value;}	

	/**
	 * A message is written only when both this object's flag and the default logger's matching
	 * level are enabled; the same rule applies to the error and warning methods below.
	 */
	public void internalLogDebug(String IN_value){
		if ((isLoggingDebug())&&(LoggingService.getDefaultLogger().isLoggingDebug()))
			LoggingService.getDefaultLogger().logDebug(this,IN_value);
	}
	public void internalLogError(String IN_value){
		if ((isLoggingError())&&(LoggingService.getDefaultLogger().isLoggingError()))
			LoggingService.getDefaultLogger().logError(this,IN_value);
	}
	public void internalLogWarning(String IN_value){
		if ((isLoggingWarning())&&(LoggingService.getDefaultLogger().isLoggingWarning()))
			LoggingService.getDefaultLogger().logWarning(this,IN_value);
	}
	
}
