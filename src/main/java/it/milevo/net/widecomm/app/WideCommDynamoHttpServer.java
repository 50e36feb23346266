/*
 * Serves WideComm HTTP traffic with settings from a WideCommDynamoServlet. While a servlet is
 * attached, the retry count, publish interval and bulk publish limit come from it; while none is
 * attached, those values come from the superclass. The servlet writes the stream and keep-alive
 * settings through the setters here before passing each POST to service.
 */
package it.milevo.net.widecomm.app;

import it.milevo.net.widecomm.WideCommHttpServer;

public class WideCommDynamoHttpServer extends WideCommHttpServer {

    public WideCommDynamoHttpServer() {
        super();
    }
    
    /**
     * Null until setWideCommDynamoServlet is called; the overridden queue getters check it on
     * every call, so attaching or detaching takes effect at once.
     */
    private WideCommDynamoServlet wideCommDynamoServlet;

    public void setWideCommDynamoServlet(WideCommDynamoServlet wideCommDynamoServlet){
        this.wideCommDynamoServlet=wideCommDynamoServlet;
    }

    public WideCommDynamoServlet getWideCommDynamoServlet(){
        return wideCommDynamoServlet;
    }

    
  public void setUseIWObjectStreams(boolean newUseIWObjectStreams) {
    useIWObjectStreams = newUseIWObjectStreams;
  }
  
  public boolean getUseIWObjectStreams() {
    return useIWObjectStreams;
  }

  public void setServerKeepAliveInterval (long interval)
  {
		serverKeepAliveInterval = interval;
  }

  public long getServerKeepAliveInterval ()
  {
		return (serverKeepAliveInterval);
  }
  
  public void setClientKeepAliveInterval (long interval)
  {
		clientKeepAliveInterval = interval;
  }

  public long getClientKeepAliveInterval ()
  {
		return (clientKeepAliveInterval);
  }
  
    @Override
    public int getQueueDefaultSendRetry()
    {
        // Example: with a servlet whose queueDefaultSendRetry is 3 this returns 3, and with none
        // it returns the superclass value.
        if (wideCommDynamoServlet==null) {
            return super.getQueueDefaultSendRetry();
        }
        return wideCommDynamoServlet.getQueueDefaultSendRetry();
    }

    @Override
    public long getQueuePublishInterval ()
    {
        if (wideCommDynamoServlet==null) {
            return super.getQueuePublishInterval();
        }
        return wideCommDynamoServlet.getQueuePublishInterval();
    }

    /**
     * Unlike the other overridden queue getters, this one never consults the servlet and returns
     * the inherited maxQueueSize field directly.
     */
    @Override
    public int getMaxQueueSize ()
    {
        return maxQueueSize;
    }

    @Override
    public int getMaxBulkPublishMessages ()
    {
        if (wideCommDynamoServlet==null) {
            return super.getMaxBulkPublishMessages();
        }
        return wideCommDynamoServlet.getMaxBulkPublishMessages();
    }
  
}
