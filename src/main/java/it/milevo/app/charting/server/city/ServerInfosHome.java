package it.milevo.app.charting.server.city;

/**
 * Simple home that exports information about the server status
 */
public class ServerInfosHome {

    /* ------------------------------------------------------------------------

                                                  Methods

       --------------------------------------------------------------------- */
    
    public Long getServerTime() {
        // Server clock in milliseconds since the Unix epoch, boxed as a Long.
        return new Long(System.currentTimeMillis());
    }
    
}
