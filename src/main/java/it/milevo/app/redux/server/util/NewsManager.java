/*
 * Builds a News item from a title and text, publishes it through the JMS data table behind
 * newsDataTable, then stores it with newsAgent. The agent, data table, fields to publish and
 * provider code come in through the setters and must be set before insertNews runs. The two
 * logging helpers write only when the matching GenericService logging level is on.
 */
package it.milevo.app.redux.server.util;

import atg.nucleus.GenericService;

import it.milevo.app.redux.server.agents.NewsAgent;
import it.milevo.app.redux.server.datastore.news.JmsNewsDataTable;
import it.milevo.app.redux.sharedobjects.News;
import it.milevo.util.IWException;
import it.milevo.util.datastore.CachedDataTable;
import it.milevo.util.logging.LoggingService;

import java.sql.Timestamp;

public class NewsManager extends GenericService
{    
    protected NewsAgent newsAgent;
    protected String providerCode;
    protected CachedDataTable newsDataTable; //dovrebbe essere jms
    protected String[] fieldsToPublish;
    
    public void insertNews(String title, String newsText)
    {
        // A null, empty or blank title returns without publishing or storing anything.
        if (title != null && title.trim().length() != 0)
        {
            News news = new News();
            news.setLanguageCod("ITA");
            news.setVersion(new Integer(1));
            news.setProviderCod(getProviderCode());
            news.setTitle(title);
            news.setDescription(newsText);
            long time = System.currentTimeMillis();
            // The id is the provider code, an underscore and the current milliseconds: provider P
            // at 1234 ms gives P_1234, and two inserts in the same millisecond get the same id.
            news.setNewsId(getProviderCode() + "_" + time);
            news.setIssueDate(new Timestamp(time));
            
            //pubblico news
            JmsNewsDataTable jmsDataNews = (JmsNewsDataTable)newsDataTable.getDataTable();        
            jmsDataNews.publishMapMessage(news, fieldsToPublish);
            
            //inserisco anche nel DB
            try
            {
                // Publishing has already happened and an IWException here is only printed, so an
                // item can be published with no stored copy.
                newsAgent.insertNews(news);
            }
            catch (IWException e)
            {
                e.printStackTrace();
            }        
        }
    }
    
    protected void internalLogError(Throwable throwable)
    {
        if (isLoggingError())
            LoggingService.getDefaultLogger().logError(this, throwable);
    }
    
    protected void internalLogDebug(String msg)
    {
        if (isLoggingDebug())
            LoggingService.getDefaultLogger().logDebug(this, msg);
    }
    
    public NewsAgent getNewsAgent()
    {
        return newsAgent;
    }
    
    public void setNewsAgent(NewsAgent newsAgent)
    {
        this.newsAgent = newsAgent;
    }
    
    public CachedDataTable getNewsDataTable()
    {
        return newsDataTable;
    }
    
    public void setNewsDataTable(CachedDataTable newsDataTable)
    {
        this.newsDataTable = newsDataTable;
    }
    
    public String[] getFieldsToPublish()
    {
        return fieldsToPublish;
    }
    
    public void setFieldsToPublish(String[] fieldsToPublish)
    {
        this.fieldsToPublish = fieldsToPublish;
    }
    
    public String getProviderCode() {
      return providerCode;
    }
    
    public void setProviderCode(String providerCode) {
      this.providerCode = providerCode;
    }
    
}
