/*
 * Pushes text messages over a configured channel to connected city trip sessions, either to all of
 * them or to those matching an external id, user name or Dynamo session id, and can also store
 * them as news through NewsAgent. service reads the request parameters, picks a targeting method
 * from RECIPIENT_TYPE and renders the "output" or "error" open parameter. Each enqueue method
 * walks CityMonitor's registered sessions and returns how many it reached; the overloads with a
 * persistence flag send first and then store a News record. An in-memory array of active messages
 * is kept beside NewsAgent's stored copies, and every broadcast is appended to a history list. A
 * CityMonitor and a positive channel must be set before anything can be sent.
 */
package it.milevo.app.redux.server.city;

import atg.servlet.DynamoHttpServletRequest;
import atg.servlet.DynamoHttpServletResponse;
import atg.servlet.DynamoServlet;

import it.milevo.app.redux.server.agents.NewsAgent;
import it.milevo.app.redux.sharedobjects.Message;
import it.milevo.app.redux.sharedobjects.News;
import it.milevo.util.IWException;
import it.milevo.util.logging.LoggingService;

import java.io.IOException;
import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.Dictionary;
import java.util.Vector;

import javax.servlet.ServletException;

/**
 * Questa classe contiene la logica di base per inviare dei messaggi di broadcast
 * verso tutti gli utenti registrati al server
 */
public class PTTHome extends DynamoServlet {
  /**
   * Values of RECIPIENT_TYPE that service compares by exact, case-sensitive equality to choose how
   * recipients are matched.
   */
  public static final String BROADCAST_RECIPIENT = "BROADCAST_RECIPIENT";

  public static final String EXTERNAL_ID_RECIPIENT = "EXTERNAL_ID_RECIPIENT";

  public static final String SESSION_ID_RECIPIENT = "SESSION_ID_RECIPIENT";

  public static final String USER_NAME_RECIPIENT = "USER_NAME_RECIPIENT";

  /**
   * Fixed title given to every News record built by persistMessage.
   */
  public  static final String TITOLO_NEWS = "News Examplebank";

  /**
   * Provider code stamped on every persisted News record.
   */
  public  static final String CODICE_PROVIDER = "IW";

  
	private NewsAgent newsAgent;
  CityMonitor cityMonitor;
  

public NewsAgent getNewsAgent() {
	return newsAgent;
}

public void setNewsAgent(NewsAgent newsAgent) {
	this.newsAgent = newsAgent;
}

/**
 * Starts at -1, which checkvalidParameters and enqueueBroadcastMessage reject, so setPTTMsgChannel
 * must be given a positive value before any send succeeds.
 */
int msgChannel = -1;
  /**
   * Local cache of active messages, grown by setActiveMessage, replaced by getActiveMessage after
   * a successful read and nulled by clearActiveMessage.
   */
  Message[] activeMessage;
  
  public CityMonitor getCityMonitor() {
    return cityMonitor;
  }
  
  public void setCityMonitor(CityMonitor val) {
    this.cityMonitor = val;
  }
  
  /**
   * Shared precondition for the targeted sends: a null recipient or message fails with code
   * 111001, a missing CityMonitor or a channel of zero or less with 111000.
   */
  private void checkvalidParameters(String recipient, String message) throws IWException{
    if (recipient == null)
      throw new IWException("Destinatario vuoto non valido", 111001);
    if (message == null)
      throw new IWException("Messaggio vuoto non valido", 111001);
    if (cityMonitor == null || msgChannel<= 0)
      throw new IWException("CityMonitor o Canale non impostati", 111000);    
  }
  
  /**
   * Delivers to every registered session whose user's external id equals recipientId, so one id
   * with several sessions gets several copies; the return counts only enqueues that did not throw.
   */
  public int enqueueMessageToExternalId(String senderId, String recipientId, long senderTime, String message) throws IWException {
	   int count = 0;
    
	  checkvalidParameters(recipientId, message);
	  
    Message msg = new Message(senderId, senderTime, message);
    
    // The session list is read again on each pass instead of being copied first.
    for (int i=0; i<cityMonitor.getRegisteredSessionsList().size(); i++) {
      CityTripSession theSession = (CityTripSession) cityMonitor.getRegisteredSessionsList().elementAt(i);
      if (theSession != null
          && theSession.getWideCommDynamoHttpServer() != null
          && theSession.getUserHome().getExternalId() != null
          && theSession.getUserHome().getExternalId().equals(recipientId)
          ) {
            try {
            	theSession.getWideCommDynamoHttpServer().enqueue(msgChannel, msg);
              count++;
            }
            catch (Exception e) {
               // A failed enqueue is logged and skipped, so one broken session does not stop
               // delivery to the rest.
               LoggingService.getDefaultLogger().logError(this, e);
            }
      }
    }
    
    return count;
  }
  
  /**
   * A null flag counts as false; with true, the message is sent first and then stored as news even
   * when no session matched, and nothing is stored if the send throws.
   */
  public int enqueueMessageToExternalId(String senderId, String recipientId, long senderTime, String message, String language, Boolean persistenceFlag) throws IWException {
	   if (persistenceFlag!= null && persistenceFlag==true) {
		   int result = enqueueMessageToExternalId( senderId,  recipientId,  senderTime,  message);
		   persistMessage(  senderId,   senderTime,   message,  language);
		   return result;
	   } else {
		   return enqueueMessageToExternalId( senderId,  recipientId,  senderTime,  message);
	   }
	   
   }
  
  /**
   * Same matching as the external id variant, but compares recipientId with the user name getter;
   * every matching session is counted.
   */
  public int enqueueMessageToUser(String senderId, String recipientId, long senderTime, String message) throws IWException {
    int count = 0;
    
    checkvalidParameters(recipientId, message);
    
    Message msg = new Message(senderId, senderTime, message);
    
    for (int i=0; i<cityMonitor.getRegisteredSessionsList().size(); i++) {
      CityTripSession theSession = (CityTripSession) cityMonitor.getRegisteredSessionsList().elementAt(i);
      if (theSession != null
          && theSession.getWideCommDynamoHttpServer() != null
          	&& theSession.getUserHome().getUserNameForDebugOnly() != null
          && theSession.getUserHome().getUserNameForDebugOnly().equals(recipientId)
          ) {
            try {
            	theSession.getWideCommDynamoHttpServer().enqueue(msgChannel, msg);
              count++;
            }
            catch (Exception e) {
               LoggingService.getDefaultLogger().logError(this, e);
            }
      }
    }
    
   
    return count;
  }
  
  /**
   * The flag is handled as in the external id overload: send, then persist only when the flag is
   * true.
   */
  public int enqueueMessageToUser(String senderId, String recipientId, long senderTime, String message, String language, Boolean persistenceFlag) throws IWException {
	   if (persistenceFlag!= null && persistenceFlag==true) {
		   int result = enqueueMessageToUser( senderId,  recipientId,  senderTime,  message);
		   persistMessage(  senderId,   senderTime,   message,  language);
		   return result;
	   } else {
		   return enqueueMessageToUser( senderId,  recipientId,  senderTime,  message);
	   }
	   
   }

  /**
   * Matches on the Dynamo session id and stops at the first match, so the result is only ever 0 or
   * 1.
   */
  public int enqueueMessageToSession(String senderId, String recipientSessionId, long senderTime, String message) throws IWException {
    int count = 0;
    
    checkvalidParameters(recipientSessionId, message);
    
    Message msg = new Message(senderId, senderTime, message);
    
    for (int i=0; i<cityMonitor.getRegisteredSessionsList().size(); i++) {
    	CityTripSession theSession = (CityTripSession) cityMonitor.getRegisteredSessionsList().elementAt(i);
      if (theSession != null
          && theSession.getWideCommDynamoHttpServer() != null
           && theSession.getDynamoSession()!=null && theSession.getDynamoSession().getId() != null
           		&& theSession.getDynamoSession().getId().equals(recipientSessionId)) 
           {
           	try {
             	theSession.getWideCommDynamoHttpServer().enqueue(msgChannel, msg);
               count++;
             }
             catch (Exception e) {
                LoggingService.getDefaultLogger().logError(this, e);
             }
             // The loop ends after the first matching session even when its enqueue failed and the
             // count stayed at 0.
             break;
           }
    }
    
    return count;
  }
  
  /**
   * Adds a console line on each call; otherwise the flag works like the other persistence
   * overloads.
   */
  public int enqueueMessageToSession(String senderId, String recipientSessionId, long senderTime, String message, String language, Boolean persistenceFlag) throws IWException {
	   System.out.println("enqueueMessageToSession having persistence flag check");
	   if (persistenceFlag!= null && persistenceFlag==true) {
		   int result = enqueueMessageToSession( senderId,  recipientSessionId,  senderTime,  message);
		   persistMessage(  senderId,   senderTime,   message,  language);
		   return result;
	   } else {
		   return enqueueMessageToSession( senderId,  recipientSessionId,  senderTime,  message);
	   }
	   
  }
  
  
  
  /**
   * The message is made active, and so written through insertMsg, before broadcasting; if that
   * write throws, no broadcast happens.
   */
  public int enqueueBroadcastMessageAndSetActive(String senderId, long senderTime, String message, String language) throws IWException {
      setActiveMessage(senderId,  senderTime, message, language); 
      return enqueueBroadcastMessage(senderId, senderTime, message, language);
  }
  
  public int enqueueBroadcastMessageAndSetActive(String senderId, long senderTime, String message, String language, Boolean persistenceFlag) throws IWException {
      setActiveMessage(senderId,  senderTime, message, language); 
      return enqueueBroadcastMessage(senderId, senderTime, message, language, persistenceFlag);
  }
 
  
  
  /**
   * Clears the local cache before asking NewsAgent to clear the stored copies, so the cache stays
   * empty even when that call fails and is only logged.
   */
  public void clearActiveMessage(){
	  activeMessage = null;
	  try {
		newsAgent.clearActiveMessages();
	} catch (IWException e) {
		LoggingService.getDefaultLogger().logError(this, e);
	}
  }
  
  /**
   * Rebuilds the active list from NewsAgent rows, reading SENDER_TIME as a BigDecimal turned into
   * a long and ID_MSG as the message id; a null result or a failed read leaves the previous cache,
   * possibly null, as the return value.
   */
  public Message[] getActiveMessage(){
	  
	  Dictionary[] result = null;
	  Message[] msgs = null;
    try {
		result =newsAgent.getActiveMessages(new Object[]{});
		if (result!=null){
			msgs = new Message[result.length];
			LoggingService.getDefaultLogger().logInfo(this, "result not null==>");
			for (int index=0; index<result.length; index++){
				msgs[index] = new Message( (String)result[index].get("SENDER_ID" ), ((BigDecimal)result[index].get("SENDER_TIME")).longValue() , (String)result[index].get("MESSAGE") , (String)result[index].get("LANGUAGE" ), (String)result[index].get("ID_MSG" ));
			}
			activeMessage = msgs;
		}
	} catch (IWException e) {
		LoggingService.getDefaultLogger().logError(this, e);
	}
	  
	return activeMessage;
  }
  /**
   * Appends to the cache by copying it into an array one slot longer, e.g. two cached messages
   * become a three-slot array with the new one at index 2, then stores the message with id "FD_"
   * plus senderTime, e.g. "FD_1000" for senderTime 1000.
   */
  public void setActiveMessage(String senderId, long senderTime, String message, String language) throws IWException {
      if (message == null)
         throw new IWException("Messaggio vuoto non valido", 111001);
      if (LoggingService.getDefaultLogger().isLoggingInfo())
    	  LoggingService.getDefaultLogger().logInfo(this, " setActiveMessage message = "+message +" language = "+language+" activeMessage.length =  "+(activeMessage==null?0:activeMessage.length));
	    	  if (activeMessage==null){
	    		  activeMessage = new Message[] {new Message(senderId, senderTime, message, language)};
	       	  }
	       	  else{
			  	  Message[] tmp = new Message[activeMessage.length+1];
			   	  System.arraycopy(activeMessage, 0, tmp,0, activeMessage.length );
			   	  tmp[activeMessage.length] = new Message(senderId, senderTime, message, language);
			   	  activeMessage = tmp;
	       	  }
	    
	    // The cache is already updated here, so if insertMsg throws the local array still holds
	    // the new message.
	    newsAgent.insertMsg(new Object[]{"FD_"+senderTime,senderId, senderTime,  message,  language}); 

  }
  
  /**
   * Along with the active-message write, a true flag also stores the text as a News record, giving
   * two stored copies.
   */
  public void setActiveMessage(String senderId, long senderTime, String message, String language, Boolean persistenceFlag) throws IWException {
	  setActiveMessage(senderId, senderTime, message, language);
	  
	  if (persistenceFlag!= null && persistenceFlag==true) {
		  persistMessage( senderId, senderTime, message, language);
	  }
	  
  }
  
  /**
   * Needs no recipient, so it checks the message and configuration directly; the message enters
   * the history list before sending, even when no session is registered.
   */
  public int enqueueBroadcastMessage(String senderId, long senderTime, String message, String language) throws IWException {
    int count = 0;
    
    if (message == null)
      throw new IWException("Messaggio vuoto non valido", 111001);
    if (cityMonitor == null || msgChannel<= 0)
      throw new IWException("CityMonitor o Canale non impostati", 111000);
    
    Message msg = new Message(senderId, senderTime, message, language);
    
    broadcastedMessages.add(msg);
    
    // Copies the registered sessions into an array first, so the loop runs over a fixed snapshot
    // of the list's size at this moment.
    CityTripSession[] sessions = (CityTripSession[]) cityMonitor.getRegisteredSessionsList().toArray(new CityTripSession[cityMonitor.getRegisteredSessionsList().size()]);
    
    for (int i=0; i<sessions.length;i++) {
       CityTripSession theSession = sessions[i];
       if (theSession != null 
             && theSession.getWideCommDynamoHttpServer() != null) {
          try {
        	  theSession.getWideCommDynamoHttpServer().enqueue(msgChannel, msg);
             count++;
          }
          catch (Exception e) {
             LoggingService.getDefaultLogger().logError(this, e);
          }
       }
    }
    
    return count;
  }
  
  public int enqueueBroadcastMessage(String senderId, long senderTime, String message, String language, Boolean persistenceFlag) throws IWException {
	   
	   if (persistenceFlag!= null && persistenceFlag==true) {
		   int result = enqueueBroadcastMessage( senderId,  senderTime,  message,  language);
		   persistMessage(  senderId,   senderTime,   message,  language);
		   return result;
	   } else {
		   return enqueueBroadcastMessage( senderId,  senderTime,  message,  language);
	   }
	   
   }
  
  
  
  /**
   * Broadcasts a message whose fifth field encodes the news id and flag, e.g. newsID "N7" with
   * true gives "newsID:N7:flagPersistance:true"; a null newsID fails with 111001.
   */
  public int updateNewsWindow(String senderId, long senderTime, String message, String language, String newsID, boolean flagPersistance) throws IWException {
	    int count = 0;
	    
	    if (newsID == null)
	      throw new IWException("newsID vuoto non valido", 111001);
	    
	    Message msg = new Message(senderId, senderTime, message, language, "newsID:"+newsID+":flagPersistance:"+flagPersistance);
	    
	    // News window updates go into the same history list as plain broadcasts.
	    broadcastedMessages.add(msg);
	    
	    CityTripSession[] sessions = (CityTripSession[]) cityMonitor.getRegisteredSessionsList().toArray(new CityTripSession[cityMonitor.getRegisteredSessionsList().size()]);
	    
	    for (int i=0; i<sessions.length;i++) {
	       CityTripSession theSession = sessions[i];
	       if (theSession != null 
	             && theSession.getWideCommDynamoHttpServer() != null) {
	          try {
	        	  theSession.getWideCommDynamoHttpServer().enqueue(msgChannel, msg);
	             count++;
	          }
	          catch (Exception e) {
	             LoggingService.getDefaultLogger().logError(this, e);
	          }
	       }
	    }
	    
	    return count;
	  }
  
  /**
   * History of every broadcast and news window update; the shown code only ever adds to it.
   */
  Vector broadcastedMessages = new Vector();
  
  Message[] dummyMsgs = new Message[0];
  
  /**
   * Vector.toArray reuses the cached array when the history still fits and allocates a larger one
   * when it has grown, so successive callers may receive the same array instance.
   */
  public Message[] getBroadcastedMessages() {
    dummyMsgs = (Message[]) broadcastedMessages.toArray(dummyMsgs);
    return dummyMsgs;
  }
  
  public int getPTTMsgChannel() {
    return msgChannel;
  }
  
  public void setPTTMsgChannel(int val) {
    this.msgChannel = val;
  }
  
  public void service(DynamoHttpServletRequest req, DynamoHttpServletResponse res)
             throws ServletException, IOException {
     String senderId = req.getParameter("SENDER_ID");
     String message = req.getParameter("MESSAGE");
     String recipientId= req.getParameter("RECIPIENT_ID");
     String language= req.getParameter("LANGUAGE_ID");
     
     String recipientType = req.getParameter("RECIPIENT_TYPE");
     
     // Blank or whitespace-only parameters are turned into null so the check below rejects them.
     if (recipientType != null && recipientType.trim().length() == 0)
        recipientType = null;
     
     if (recipientId != null && recipientId.trim().length() == 0)
        recipientId = null;
     
     if (message != null && message.trim().length() == 0)
        message = null;
     
     String persistenceFlag = req.getParameter("PERSISTENCE_FLAG");
     
     Boolean persistenceFlagBool = null;
     
     // Any value other than exactly "false" turns persistence on, e.g. "no" or "FALSE" give true;
     // only an absent parameter or "false" give false.
     if (persistenceFlag != null && !"false".equals(persistenceFlag)) {
    	 persistenceFlagBool = true;
     } else {
    	 persistenceFlagBool = false;
     }
     
     // RECIPIENT_ID is required for every type, including a broadcast, which never uses it.
     if (recipientId == null || recipientType == null || message == null) {
        req.setParameter("ERROR_MSG", "Recipient or message are null!");
        req.serviceParameter("error", req, res);
     }
     else {
        try {
           int result = 0;
           
           if (recipientType.equals(BROADCAST_RECIPIENT)) {
              result = enqueueBroadcastMessage(senderId, System.currentTimeMillis(), message, language, persistenceFlagBool);
           }
           else if (recipientType.equals(SESSION_ID_RECIPIENT)) {
              result = enqueueMessageToSession(senderId, recipientId, System.currentTimeMillis(), message, language, persistenceFlagBool);
           }
           else if (recipientType.equals(EXTERNAL_ID_RECIPIENT)) {
              result = enqueueMessageToExternalId(senderId, recipientId, System.currentTimeMillis(), message, language, persistenceFlagBool);
           }
           else if (recipientType.equals(USER_NAME_RECIPIENT)) {
              result = enqueueMessageToUser(senderId, recipientId, System.currentTimeMillis(), message, language, persistenceFlagBool);
           }
           else {
              // An unknown type goes through the same catch below and is reported through the
              // error open parameter.
              throw new IWException("BAD RECIPIENT TYPE: " + recipientType, 111001);
           }
           
           // The number of sessions reached is passed to the output open parameter as a string.
           req.setParameter("ENQUEUE_COUNT", "" + result);
           req.serviceParameter("output", req, res);
        }
        catch (IWException iwe) {
           req.setParameter("ERROR_MSG", iwe.getMessage());
           req.serviceParameter("error", req, res);
        }
     }
  }
  
  
  /**
   * Builds a News record with the fixed title and provider, the mapped language, senderTime as
   * issue date, an empty filename and version 0, then hands it to NewsAgent.
   */
  private void persistMessage(String senderId, long senderTime, String message, String language) throws IWException {
	  News notizia = new News();
	  notizia.setDescription(message);
	  notizia.setTitle(TITOLO_NEWS);
	  notizia.setProviderCod (CODICE_PROVIDER);
	  notizia.setLanguageCod(decodeLanguageSt(language));
	  notizia.setIssueDate(new Timestamp (senderTime));
	  notizia.setFilename("");
	  // The id is derived from senderTime alone, so two messages stored in the same millisecond
	  // get the same id.
	  notizia.setNewsId(generateRandomSeqID(senderTime));
	  notizia.setVersion(0);
	  newsAgent.insertNews(notizia);

  }
  
  /**
   * Maps two-letter codes case-insensitively to three-letter ones, e.g. "de" to "GER"; null or any
   * other code gives an empty string.
   */
  private String decodeLanguageSt(String stOrig) {
	  String stResult = "";
	  if ("IT".equalsIgnoreCase(stOrig)){
		  stResult = "ITA";
	  } else if ("DE".equalsIgnoreCase(stOrig)) {
		  stResult = "GER";
	  } else if ("EN".equalsIgnoreCase(stOrig)) {
		  stResult = "ENG";
	  } else if ("FR".equalsIgnoreCase(stOrig)) {
		  stResult = "FRE";
	  } else if ("ES".equalsIgnoreCase(stOrig)) {
		  stResult = "ESP";
	  }
	  return stResult;
	  }
  
  /**
   * Not random: senderTime 1700 yields "IW_1700".
   */
  private String generateRandomSeqID(long senderTime) {
	  String stSeqId  = "IW_";
	  stSeqId = stSeqId + senderTime;
	  return stSeqId;
  }

}
