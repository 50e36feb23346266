package it.milevo.app.charting.application;

import it.milevo.util.logging.LoggingService;

import java.util.Enumeration;

/**
 * Gestisce l'effetivo orario di ciascun cliente e aggiunge nel tempo
 * il relativo sfasamento con l'ora del web server
 * 
 */
public class ClockManager {
    /**
     * These values are milliseconds, except TIME_BETWEEN_SYNCRONIZATIONS, which counts loop
     * passes. At one pass per second, about 1800 passes is roughly 30 minutes.
     */
    public static final int MARGIN_OF_SYNCHRONIZATION = 1000; // 1000 ms
    public static final int UPDATE_INTERVAL = 1000;			 // 1000 ms
    public static final int TIME_BETWEEN_SYNCRONIZATIONS = 1800;
    
    protected PrimeThread primeThread;
    protected long diffOfTimeClientServer;
    protected ChartingSystem chartingSystem;
    
    /**
     * The clock thread starts as soon as the manager is built.
     */
    public ClockManager(ChartingSystem chartingSystem){
        this.chartingSystem = chartingSystem;
        primeThread= new PrimeThread(UPDATE_INTERVAL);
        primeThread.start();
    }
    
    class PrimeThread extends java.lang.Thread {
        
        /**
         * Intervallo di aggiornamento in ms
         */
        protected long minPrime;
        protected int cont;
        protected long previousClientTime;
        protected long clientTime;
        protected long serverTime ;
        long currentSystemTime1, currentSystemTime2;
        protected Enumeration clocksEnum;
        
        /**
         * Il tempo precedente
         */
        protected long previousTime;
        
        
        /**
         * il costruttore.
         */
        PrimeThread(long minPrime)  {
            this.minPrime = minPrime;
            this.cont= 0;
            // synchronize with the web sever;
            currentSystemTime1= System.currentTimeMillis();
            if (chartingSystem.getServerTime() != null) {
	            serverTime = chartingSystem.getServerTime().getServerTime();
	            currentSystemTime2= System.currentTimeMillis();
	            // calculate the diff time in order to synchronize client time and server time
	            // rtt is the round trip time
	            diffOfTimeClientServer = serverTime - currentSystemTime2 + (currentSystemTime2 - currentSystemTime1) / 2;
	            if (LoggingService.getDefaultLogger().isLoggingDebug()) LoggingService.getDefaultLogger().logDebug(this,"Round Trip Time = " + (long)(currentSystemTime2 - currentSystemTime1) + " ms");
	         }
	         else {
	         	// Without a server time source, the local clock is used unchanged.
	         	diffOfTimeClientServer = 0;
	         }
        }
        
        /**
         * The loop runs until the thread is interrupted; the interruption is printed and the
         * thread then ends.
         */
        public void run()  {
            
            try{
                previousClientTime = System.currentTimeMillis();
                while (true) {
                    clientTime = System.currentTimeMillis();
                    // The server time calculated is the system time read after the shift time that chartingSystem
                    // algorithm has calculated.
					if (Math.abs(clientTime - previousClientTime) > 1300 || cont++ > TIME_BETWEEN_SYNCRONIZATIONS) {
                        cont = 0;
						if (chartingSystem.getServerTime() != null) {
							// synchronize with the web sever;
							currentSystemTime1= System.currentTimeMillis();
							serverTime = chartingSystem.getServerTime().getServerTime();
							currentSystemTime2= System.currentTimeMillis();
							// calculate the diff time in order to synchronize client time and server time
							// rtt is the round trip time
							diffOfTimeClientServer = serverTime - currentSystemTime2 + (currentSystemTime2 - currentSystemTime1) / 2;
	                		if (LoggingService.getDefaultLogger().isLoggingDebug()) LoggingService.getDefaultLogger().logDebug(this,"Round Trip Time = " + (long)(currentSystemTime2 - currentSystemTime1) + " ms");
						}
						else {
							diffOfTimeClientServer = 0;
						}
                    }
                    // The published server time is the local time shifted by the last measured
                    // offset.
                    serverTime = clientTime + diffOfTimeClientServer;
                    previousClientTime = clientTime;
                    // This sleeps until 20 ms past the next whole interval of server time. For
                    // example, with serverTime % 1000 = 250, it sleeps 1000 - 250 + 20 = 770 ms.
                    primeThread.sleep(minPrime - serverTime % minPrime + 20);
					serverTime = System.currentTimeMillis() + diffOfTimeClientServer;
                }
                
            } catch (InterruptedException e) { e.printStackTrace();}
        }
        public long getServerTime() {
        	return serverTime;
        }
    }
    
    /**
     * Returns null once the clock thread has stopped or was never created.
     */
    public Long getServerTime() {
        if (primeThread != null && primeThread.isAlive()) return new Long(primeThread.getServerTime());
        return null;
    }    
    
}
