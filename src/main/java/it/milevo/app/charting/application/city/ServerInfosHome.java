package it.milevo.app.charting.application.city;

import it.milevo.net.app.IWDynamoProxy;
import it.milevo.util.IWException;

/**
 * Home componente per informazioni generali sul server
 */
public class ServerInfosHome {

    private IWDynamoProxy iwDynamoProxy;

    private static final String SERVER_INFOS_COMPONENT_PATH = "/it/milevo/app/charting/city/ServerInfosHome";
    private static final String GET_SERVER_TIME_METHOD="getServerTime";

    public ServerInfosHome(IWDynamoProxy iwDynamoProxy) {
        this.iwDynamoProxy = iwDynamoProxy;
    }

    /**
    *   Ritorna il tempo in millisecondi corrente sul server
    */
    public Long getServerTime() throws IWException {
      return (Long) iwDynamoProxy.callRemoteMethod(SERVER_INFOS_COMPONENT_PATH, GET_SERVER_TIME_METHOD);
    }

    /**
    *   Ritorna lo scarto temporale (in millisecondi) tra l'orario corrente sul client e sul server
    */
    public long getOffsetTime() throws IWException {

        // Samples the local clock before and after the remote call to estimate network delay.
        long now0 = System.currentTimeMillis();
        Long serverTime = getServerTime();
        long now1 = System.currentTimeMillis();

        // Half of the round trip is taken as the one-way delay. For example, now0=1000 and
        // now1=1200 give 100.
        long tripTime = (now1 - now0) /2;

        // With serverTime=5000, trip=100 and now1=1200, the offset is 3900 ms. A positive value
        // means the server clock is ahead.
        return (serverTime + tripTime) - now1;
    }


}
