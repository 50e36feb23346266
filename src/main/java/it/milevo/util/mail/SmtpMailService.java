/*
 * Sends mail through JavaMail's static Transport, using an SMTP host kept in the instance's
 * Properties. The String overloads parse addresses into InternetAddress arrays and pass them to
 * the Address overload. That overload builds a MimeMessage on a fresh Session made from those
 * Properties and hands it to sendMail(Message), which stamps the date and transmits it. Every
 * failure is logged through the LoggingService default logger, gated by this instance's own flags,
 * and rethrown as IWException with code 111001.
 */
package it.milevo.util.mail;

import it.milevo.util.DataTools;
import it.milevo.util.IWException;
import it.milevo.util.logging.LoggingService;

import java.util.Date;
import java.util.Enumeration;
import java.util.Properties;

import javax.mail.Address;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

/**
 * <strong>SmtpMailService</strong> is a MailService implementation which uses the JavaMail API.
 * <p>
 * It uses the SMTP Server name set through setSmtpServer to send mails.
 *
 */
public class SmtpMailService implements MailService {
    
    /**
     * Property key that JavaMail reads for the SMTP host name.
     */
    public final String SMTP_SERVER_KEY = "mail.smtp.host";
    /**
     * The only configuration passed to each Session built in getSession; setSmtpServer is the only
     * code here that changes it.
     */
    Properties props = new Properties();

    public  SmtpMailService () {
    }
        
    public String getSmtpServer () {
        return props.getProperty(SMTP_SERVER_KEY);
    }

    /**
     * A null or empty name removes the key instead of storing an empty host, so JavaMail's own
     * default host applies.
     */
    public void setSmtpServer (String smtpServer) {
        if (smtpServer != null && smtpServer.length()!=0)
            props.put(SMTP_SERVER_KEY, smtpServer);
        else
            props.remove(SMTP_SERVER_KEY);
    }

    /**
     * Passing a null mimeType means the body ends up as plain text through setText.
     */
    public void sendMail(String from, String to, String subject, Properties headers, String text) throws IWException {
        sendMail(from, to, subject, headers, text, null);
    }

    public void sendMail(String from, String to,
            String subject, Properties headers, Object text, String mimeType)
            throws IWException {
        
        // A null recipient becomes a null array rather than an array holding null, so the Address
        // overload rejects it with "No recipients defined".
        sendMail(from, null, to==null?null:new String[] {to}, null, null, subject, headers, text, mimeType);
    }

    public void sendMail(
            String from,
            String[] replyTo,
            String[] to,
            String[] cc,
            String[] bcc,
            String subject,
            Properties headers,
            Object text,
            String mimeType)
            throws IWException {
        // Fields left null here stay null and are skipped by the Address overload.
        InternetAddress address = null;
        Address[] replyToAddrs = null;
        Address[] toAddrs = null;
        Address[] ccAddrs = null;
        Address[] bccAddrs = null;
        try {
            if(from != null)
                address = new InternetAddress(from);
            // Null and empty arrays are both left as null, so both count as "not given".
            if(to != null && to.length > 0) {
                toAddrs = new Address[to.length];
                for(int i=0; i<to.length; i++)
                    toAddrs[i] = new InternetAddress(to[i]);
            }
            if(cc != null && cc.length > 0) {
                ccAddrs = new Address[cc.length];
                for(int i=0; i<cc.length; i++)
                    ccAddrs[i] = new InternetAddress(cc[i]);
            }
            if(bcc != null && bcc.length > 0) {
                bccAddrs = new Address[bcc.length];
                for(int i=0; i<bcc.length; i++)
                    bccAddrs[i] = new InternetAddress(bcc[i]);
            }
            if(replyTo != null && replyTo.length > 0) {
                replyToAddrs = new Address[replyTo.length];
                for(int i=0; i<replyTo.length; i++)
                    replyToAddrs[i] = new InternetAddress(replyTo[i]);
            }
        } catch(Throwable iae) {
            // address is assigned only after from parses, so it still shows null when from itself
            // was the bad value.
            String errMsg = "Error while trying to convert mail address " +
                "[from:" + address + "]" +
                "[replyTo:" + replyTo + "]" +
                "[to:" + to + "]" +
                "[cc:" + cc + "]" +
                "[bcc:" + bcc + "]" +
                "[subject:" + subject + "]";
            internalLogError(errMsg);
            internalLogError(iae);
            // Any failure during conversion is logged twice, once as text and once as the cause,
            // and rethrown before any message is built.
            throw new IWException(errMsg, 111001, iae);
            
        }
        // Reached only when every supplied address parsed.
        sendMail(address, replyToAddrs, toAddrs, ccAddrs, bccAddrs, subject, headers, text, mimeType);
    }

    public void sendMail(
            Address fromAddr,
            Address[] replyToAddrs,
            Address[] toAddrs,
            Address[] ccAddrs,
            Address[] bccAddrs,
            String subject,
            Properties headers,
            Object text,
            String mimeType)
            throws IWException {
        try {
            // A new Session per message means a changed SMTP server takes effect on the next send.
            Message msg = new MimeMessage(getSession()); 
            if(fromAddr == null)
                msg.setFrom(); // Use the user.name and message-from of the session
            else
                msg.setFrom(fromAddr);

            // At least one of TO, CC or BCC must be non-empty. For example, to=null, cc={} and
            // bcc=null fails here before anything is set.
            if ((toAddrs == null || toAddrs.length == 0)
             && (ccAddrs == null || ccAddrs.length == 0)
             && (bccAddrs == null || bccAddrs.length == 0)) {
                IWException iwe = new IWException("No recipients defined", 111001);
                internalLogError(iwe);
                throw iwe;
            }
            // TO needs only to be non-null, while CC and BCC must also be non-empty.
            if (toAddrs != null) {
                msg.setRecipients(Message.RecipientType.TO, toAddrs);
            }
            if (ccAddrs != null && ccAddrs.length > 0) {
                msg.setRecipients(Message.RecipientType.CC, ccAddrs);
            }
            if (bccAddrs != null && bccAddrs.length > 0) {
                msg.setRecipients( Message.RecipientType.BCC, bccAddrs);
            }
            if(replyToAddrs != null && replyToAddrs.length > 0)
                msg.setReplyTo(replyToAddrs);

            if(subject != null)
                msg.setSubject(subject);

            // A null text leaves the message without a body. With a MIME type, setContent is tried
            // first, and any exception downgrades the body to text.toString() with a warning.
            if(text != null)
                if(mimeType == null) {
                    msg.setText(text.toString());
                } else {
                    try {
                        msg.setContent(text, mimeType);
                    } catch(Exception exc) {
                        internalLogWarning("Error while setting content with contentType: " + mimeType + " [" + exc.getMessage() + "], will use setText");
                        msg.setText(text.toString());
                    }
                }

            // Headers are applied after the body, so they can replace headers set by setText or
            // setContent. Keys are cast to String, so a non-String key throws ClassCastException,
            // which this catch does not handle.
            if (headers != null) {
                Enumeration e = headers.keys();
                while (e.hasMoreElements()) {
                    String key = (String) e.nextElement();
                    String val = headers.getProperty(key);
                    msg.setHeader(key, val);
                }
            }
            // Set last, so it overrides any X-Mailer supplied in headers.
            msg.setHeader("X-Mailer", "SmtpMailService");
            sendMail(msg);
        } catch(MessagingException me) {
            String errMsg = "Error while trying to create message " +
                "[from:" + DataTools.arrayToString(fromAddr) + "]" +
                "[to:" + DataTools.arrayToString(toAddrs) + "]" +
                "[cc:" + DataTools.arrayToString(ccAddrs) + "]" +
                "[bcc:" + DataTools.arrayToString(bccAddrs)+ "]" +
                "[subject:" + DataTools.arrayToString(subject) + "]";
            internalLogError(errMsg);
            internalLogError(me);
            throw new IWException(errMsg, 111001, me);
        }
    }

    /**
     * Final step for every overload; a null message is rejected before any JavaMail call.
     */
    public void sendMail(Message message) throws IWException {
        if(message == null) {
            IWException iwe = new IWException("Trying to send null message!", 111001);
            internalLogError(iwe);
            throw iwe;
        }
        try {
            // Overwrites any sent date already on the message with the time of sending.
            message.setSentDate(new Date());
            Transport.send(message);
        } catch(MessagingException me) {
            String errMsg = "Error while trying to send message " +
                "[" + message + "]";
            internalLogError(errMsg);
            internalLogError(me);
            throw new IWException(errMsg, 111001, me);
        }

    }

    Session getSession () {
        // Uses a null authenticator, so no credentials are supplied to the server. getInstance,
        // unlike getDefaultInstance, builds a new Session from the current props each time.
        Session session = Session.getInstance(props, null);
        // The same flag that enables debug logging also turns on JavaMail's protocol trace.
        if (isLoggingDebug())
            session.setDebug(true);
        return session;
    }

    /**
     * Defaults: debug off, other levels on. These flags gate only this instance's internal
     * logging, not the shared logger's own settings.
     */
    boolean  loggingDebug  = false;
    boolean  loggingInfo  = true;
    boolean  loggingWarning  = true;
    boolean  loggingError  = true;

    public boolean isLoggingDebug  () {return loggingDebug;   }
    public boolean isLoggingInfo   () {return loggingInfo;    }
    public boolean isLoggingWarning() {return loggingWarning; }
    public boolean isLoggingError  () {return loggingError;   }

    public void setLoggingDebug   (boolean logging) {loggingDebug=logging;   }
    public void setLoggingInfo    (boolean logging) {loggingInfo=logging;    }
    public void setLoggingWarning (boolean logging) {loggingWarning=logging; }
    public void setLoggingError   (boolean logging) {loggingError=logging;   }

    /**
     * Each helper checks its own flag, then logs with this instance as logApp through
     * LoggingService.getDefaultLogger, which supplies a SimpleLogger if none was set.
     */
    protected void internalLogInfo(String msg) { if (loggingInfo) LoggingService.getDefaultLogger().logInfo(this, msg);}
    protected void internalLogDebug(String msg) { if (loggingDebug) LoggingService.getDefaultLogger().logDebug(this, msg);}
    protected void internalLogWarning(String msg) { if (loggingWarning) LoggingService.getDefaultLogger().logWarning(this, msg);}
    protected void internalLogError(String msg) { if (loggingError) LoggingService.getDefaultLogger().logError(this, msg);}

    protected void internalLogInfo(Throwable throwable) { if (loggingInfo) LoggingService.getDefaultLogger().logInfo(this, throwable);}
    protected void internalLogDebug(Throwable throwable) { if (loggingDebug) LoggingService.getDefaultLogger().logDebug(this, throwable);}
    protected void internalLogError(Throwable throwable) { if (loggingError) LoggingService.getDefaultLogger().logError(this, throwable);}
    protected void internalLogWarning(Throwable throwable) { if (loggingWarning) LoggingService.getDefaultLogger().logWarning(this, throwable);}


    
    /**
     * Demo run: sets the host, then sends one plain-text message with a reply-to and a single
     * recipient; failures surface as IWException.
     */
    public static void main(String[] args) throws Exception {
        SmtpMailService sms = new SmtpMailService();
        sms.setSmtpServer("smtp.mail.example");
        sms.sendMail("sender@mail.example", new String[]{"replyto@mail.example"}, new String[]{"recipient@mail.example"}, null, null, "ciccione", null, "bau", null);
    }
}
