/*
 * Receives HTTP requests and hands each POST to a WideCommDynamoHttpServer component found at a
 * configured path. Before handing over, it copies its own stream and keep-alive settings into that
 * server. Its queue settings are read back by the server's getters once the servlet is attached
 * with setWideCommDynamoServlet. GET requests get a fixed HTML body and are never forwarded.
 */
package it.milevo.net.widecomm.app;

import atg.servlet.DynamoHttpServletRequest;
import atg.servlet.DynamoHttpServletResponse;
import atg.servlet.DynamoServlet;

import it.milevo.util.logging.LoggingService;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.servlet.ServletException;

public class WideCommDynamoServlet extends DynamoServlet {
    /**
     * Name passed to pRequest.resolveName on every POST; it must name a WideCommDynamoHttpServer
     * component, or no server is called.
     */
    private String wideCommBeanPath;
    
	public String getWideCommBeanPath() {
		return wideCommBeanPath;
	}

	public void setWideCommBeanPath(String wideCommBeanPath) {
		this.wideCommBeanPath = wideCommBeanPath;
	}

	/* (non-Javadoc)
	 * @see atg.servlet.DynamoServlet#service(atg.servlet.DynamoHttpServletRequest, atg.servlet.DynamoHttpServletResponse)
	 */
	@Override
	public void service(DynamoHttpServletRequest pRequest,
			DynamoHttpServletResponse pResponse) throws ServletException,
			IOException {
		if (isLoggingDebug()) {
			LoggingService.getDefaultLogger().logDebug(this,
					"ENTERING service==> 0000000000000 ");
		}
        // super.service dispatches to doGet or doPost by HTTP method, so the debug lines here wrap
        // both handlers.
        super.service(pRequest, pResponse);
        if (isLoggingDebug()) {
			LoggingService.getDefaultLogger().logDebug(this, "EXITING service");
		}
	}
	
	/* (non-Javadoc)
	 * @see atg.servlet.DynamoServlet#doPost(atg.servlet.DynamoHttpServletRequest, atg.servlet.DynamoHttpServletResponse)
	 */
	protected void doPost(DynamoHttpServletRequest pRequest,
			DynamoHttpServletResponse pResponse) throws ServletException,
			IOException {
		String result = "OK";
		if (isLoggingDebug()) {
			LoggingService.getDefaultLogger().logDebug(this,
					"ENTERING DO POST");
		}
        if (isLoggingDebug()) {
			LoggingService.getDefaultLogger().logDebug(this,
					"ENTERING DO POST ==BBBBB");
		}
        // Resolved per request rather than cached, so each POST uses whatever component the path
        // names at that moment.
        Object wideCommServer = pRequest.resolveName(wideCommBeanPath, true);
		if (isLoggingDebug()) {
			LoggingService.getDefaultLogger().logDebug(this,
					"ENTERING DO POST ==AAAAAAAAA");
		}
	    // When the name does not resolve, or resolves to another type, this method writes nothing
	    // to the response; the cause shows only in the debug log.
	    if (wideCommServer==null) {
	    	result="wideCommBeanPath Error";
	        if (isLoggingDebug()) {
	        	LoggingService.getDefaultLogger().logDebug(this,"Can't resolve>>>>>>>>>>>>>>>"+wideCommBeanPath);
	        }	    	
	    }else{
        	if (!(wideCommServer instanceof WideCommDynamoHttpServer)) {
    	    	result="wideCommServer Error";
    	        if (isLoggingDebug()) {
    	        	LoggingService.getDefaultLogger().logDebug(this,"Defined wideCommBeanPath is not a WideCommDynamoHttpServer component>>>>>>>>>>>>>>>"+wideCommBeanPath);
    	        }	    	
	    	}else{
	    		if (isLoggingDebug()) {
        			LoggingService.getDefaultLogger().logDebug(this, "ENTERING DO POST ==wideCommServer.service");
        		}
	    		WideCommDynamoHttpServer wideCommHttpServer =  (WideCommDynamoHttpServer)wideCommServer;
        		// These values are pushed on every POST, so a change to this servlet's properties
        		// reaches the server at the next request. Any value set directly on the server is
        		// overwritten here.
        		wideCommHttpServer.setUseIWObjectStreams(useIWObjectStreams);
        		wideCommHttpServer.setClientKeepAliveInterval(clientKeepAliveInterval);
        		wideCommHttpServer.setServerKeepAliveInterval(serverKeepAliveInterval);
        		wideCommHttpServer.setClientKeepAliveInterval(clientKeepAliveInterval);
        		// The resolved server reads the request and writes the response itself; this
        		// servlet adds nothing to the output.
        		wideCommHttpServer.service(pRequest, pResponse);        		
        	}            	
        }
	    if (isLoggingDebug()) {
			LoggingService.getDefaultLogger().logDebug(this, "EXITING DO POST");
		}
	}
	
    /* (non-Javadoc)
	 * @see atg.servlet.DynamoServlet#doGet(atg.servlet.DynamoHttpServletRequest, atg.servlet.DynamoHttpServletResponse)
	 */
	protected void doGet(DynamoHttpServletRequest pRequest,
			DynamoHttpServletResponse pResponse) throws ServletException,
			IOException {
		if (isLoggingDebug()) {
			LoggingService.getDefaultLogger().logDebug(this,
					"ENTERING DO GET");
		}
        // writeBytes keeps only the low byte of each char, which suffices for this ASCII text. The
        // flush pushes the buffered bytes to the response stream before the method returns.
        DataOutputStream bufOs = new DataOutputStream(new BufferedOutputStream(pResponse.getOutputStream()));
        bufOs.writeBytes("<h1>ENTERING DO GET</h1>");
        bufOs.writeBytes("<h1>EXITING DO GET</h1>");
        bufOs.flush();
        if (isLoggingDebug()) {
			LoggingService.getDefaultLogger().logDebug(this,
					"EXITING DO GET");
		}
	}
	
	
	

	/**
	 * Copied into the server on each POST; the server does not read these four fields back through
	 * the servlet.
	 */
	boolean useIWObjectStreams = false;
	protected long serverKeepAliveInterval = 5000;
	protected long clientKeepAliveInterval = 5000;
	/**
	 * Only held and exposed here; unlike the queue setters below, its setter accepts negative
	 * values unchanged.
	 */
	protected long maximumIdleBeforeSepuku=20000;	//20 sec

  public boolean getUseIWObjectStreams() {
    return useIWObjectStreams;
  }

  public void setUseIWObjectStreams(boolean newUseIWObjectStreams) {
    useIWObjectStreams = newUseIWObjectStreams;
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
  
  /**
   * Read by WideCommDynamoHttpServer.getQueuePublishInterval whenever this servlet is attached to
   * that server.
   */
  long queuePublishInterval = 200;
  
  int queueDefaultSendRetry =  0;
  
  int maxBulkPublishMessages = 0;
  
  public void setQueueDefaultSendRetry(int queueDefaultSendRetry)
  {
      // Negative input is clamped to zero rather than rejected: setQueueDefaultSendRetry(-2)
      // stores 0.
      if (queueDefaultSendRetry < 0)
      {
          queueDefaultSendRetry = 0;
      }
      this.queueDefaultSendRetry = queueDefaultSendRetry;
  }


  public int getQueueDefaultSendRetry()
  {
      return queueDefaultSendRetry;
  }
  
  public void setQueuePublishInterval (long queuePublishInterval)
  {
      // Same clamp: setQueuePublishInterval(-50) stores 0, so the stored interval is never
      // negative.
      if (queuePublishInterval < 0)
      {
          queuePublishInterval = 0;
      }
      this.queuePublishInterval = queuePublishInterval;
  }

  public long getQueuePublishInterval ()
  {
      return (queuePublishInterval);
  }  
  
    public void setMaxBulkPublishMessages(int maxBulkPublishMessages)
    {
        // Same clamp for the bulk limit: any negative count becomes 0.
        if (maxBulkPublishMessages < 0)
        {
        	maxBulkPublishMessages = 0;
        }
        this.maxBulkPublishMessages = maxBulkPublishMessages;
    }

    public int getMaxBulkPublishMessages()
    {
        return maxBulkPublishMessages;
    }
    
  public long getMaximumIdleBeforeSepuku() {
    return maximumIdleBeforeSepuku;
  }

  public void setMaximumIdleBeforeSepuku(long maximumIdleBeforeSepuku) {
    this.maximumIdleBeforeSepuku = maximumIdleBeforeSepuku;
  }
  

}
