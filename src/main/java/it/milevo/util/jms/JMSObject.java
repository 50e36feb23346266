package it.milevo.util.jms;

import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.TopicSession;

/**
 * Contract for objects sent as MapMessages. JMSPublisher.publishMapMessage casts the result of
 * writeToJMS(session, fieldNames) to MapMessage, so implementations must return one.
 */
public interface JMSObject {

  /**
   * Write an MapMessage containing the object Map and properties.
   *
   * 
   * @param session TopicSession
   * @param fieldNames String[] containing the object property to write in the map
   * @exception JMSException
   */
  public Message writeToJMS(TopicSession session, String[] fieldNames) throws JMSException;
  /**
   * Write an MapMessage containing the object properties.
   *
   * 
   * @param session TopicSession
   * @exception JMSException
   */
  public Message writeToJMS(TopicSession session) throws JMSException;


  /**
   * Write object properties reading actual values from a MapMessage.
   *
   * 
   * @param message Message
   * @exception JMSException
   */
  public void readFromJMS(Message message) throws JMSException;
  /**
   * JMSUtility.writeToJMSMap copies this value into the IW_SUBJECT string property.
   */
  public String getSubject();

}
