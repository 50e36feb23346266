package it.milevo.util.mail;

import it.milevo.util.IWException;

import java.util.Properties;

import javax.mail.Address;
import javax.mail.Message;

/**
 * Service that knows how to send mail given standard fields:
 * <ul>
 * <li>From
 * <li>To
 * <li>CC
 * <li>BCC
 * <li>Reply-To
 * <li>Subject
 * <li>Text
 * </ul>
 */
public interface MailService {
    /**
     * Responsible for sending a message given the necessary sections
     * @param from email address of the sender
     * @param replyTo email address of where responses should go
     * @param to where we want to send this
     * @param cc carbon copy
     * @param bcc blind carbon copy
     * @param subject
     * @param headers optional extra headers
     * @param text body of the message
     * @param mimeType optional of the text, null in the case of simple text
     * @throws IWException if anything goes wrong while sending message out 
     */
    public void sendMail(String from, String[] replyTo, String[] to, String[] cc, String[] bcc, String subject, Properties headers, Object text, String mimeType) throws IWException;

    /**
     * Responsible for sending a message given the necessary sections
     * @param from email address of the sender
     * @param replyTo email address of where responses should go
     * @param to where we want to send this
     * @param cc carbon copy
     * @param bcc blind carbon copy
     * @param subject
     * @param headers optional extra headers
     * @param text body of the message
     * @param mimeType optional of the text, null in the case of simple text
     * @throws IWException if anything goes wrong while sending message out 
     */
    public void sendMail(Address from, Address[] replyTo, Address[] to, Address[] cc, Address[] bcc, String subject, Properties headers, Object text, String mimeType) throws IWException;

    /**
     * Responsible for sending a message given the necessary sections
     * @param from email address of the sender
     * @param to where we want to send this
     * @param subject
     * @param headers optional extra headers
     * @param text body of the message
     * @param mimeType optional of the text, null in the case of simple text
     * @throws IWException if anything goes wrong while sending message out 
     */
    public void sendMail(String from, String to, String subject, Properties headers, Object text, String mimeType) throws IWException;

    /**
     * Responsible for sending a message given the necessary sections
     * @param from email address of the sender
     * @param to where we want to send this
     * @param subject
     * @param headers optional extra headers
     * @param text body of the message
     * @throws IWException if anything goes wrong while sending message out 
     */
    public void sendMail(String from, String to, String subject, Properties headers, String text) throws IWException;
    
    /**
     * Will actually send the specified message
     * @param message the message to send as a Java Mail object
     */
    public void sendMail(Message message) throws IWException;
}
