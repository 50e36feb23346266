package it.milevo.app.redux.sharedobjects;

import it.milevo.io.IWObjectInputStream;
import it.milevo.io.IWObjectOutputStream;
import it.milevo.util.IWSerializableObject;

import java.io.IOException;
import java.io.Serializable;

/**
 * A Message class to represent the news should be delivered to the users.
 */
public class Message implements IWSerializableObject, Serializable {

	/**
	 * Changing this value makes previously serialized Message instances unreadable through
	 * standard Java serialization.
	 */
	private static final long serialVersionUID = -8124524938595118501L;

	/**
	 * Shared by every instance and read and incremented only while holding dummyObject. It
	 * restarts at 0 in each JVM, so IDs are unique within one run only.
	 */
	static int staticMessageId; // static message count - in case we need IDs

	static Object dummyObject = new Object(); // dummy synchronizing Object

	int messageId; // the message ID

	String senderId; // ID of the sender

	String subject; // subject of the message (usually a News item ID)

	String extraFields;
	String language;

	long senderTime; // sent time of message (in Millis)

	long messageCreationTime; // when was this message actually created

	/**
	 * Empty Constructor for our Server.
	 */
	public Message() {
		// Counter IDs start at 0, so -1 marks a message whose ID came neither from the counter nor
		// from readObject.
		messageId = -1; // Make it something illegal to begin with
		messageCreationTime = 0;
		senderTime = 0;
	}

	/**
	 * standard constructor.
	 */
	public Message(String senderId, long senderTime, String subject) {
		this(senderId, senderTime, subject, null);
	}

	/**
	 * constructor with the language of the message.
	 */
	public Message(String senderId, long senderTime, String subject, String language) {

		// Setup our static messageId
		synchronized (dummyObject) {
			// The post-increment under the lock keeps two threads from taking the same value. The
			// first message created gets ID 0.
			messageId = staticMessageId++;

		}

		// and when were we created
		messageCreationTime = System.currentTimeMillis();

		this.senderId = senderId;
		this.senderTime = senderTime;
		this.subject = subject;
		this.language = language;

	}
	/**
	 * constructor with the language and the News Id of the message.
	 */
	public Message(String senderId, long senderTime, String subject, String language, String newsID) {

		// extraFields holds the news ID. Every other field is set by the four-argument
		// constructor, including a fresh messageId.
		this(senderId, senderTime, subject, language);
		extraFields = newsID;
	}
	/**
	 * What is the message ID of this message?
	 */
	public int getMessageId() {
		return messageId;
	}

	/**
	 * what user sent this message?
	 */
	public String getSenderId() {
		return senderId;
	}

	/**
	 * What is the subject of this message (well usually a News item ID).
	 */
	public String getSubject() {
		return subject;
	}

	/**
	 * What is the language of this message?
	 */
	public String getLanguage() {
		return language;
	}

	/**
	 * When Was this message sent ?
	 */
	public long getSenderTime() {
		return senderTime;
	}

	/**
	 * When Was message created on Server.
	 */
	public long getMessageCreationTime() {
		return messageCreationTime;
	}

	/**
	 * News Id of this message.
	 */
	public String getExtraFields() {
		return extraFields;
	}

	/**
	 * News Id of this message.
	 */
	public void setExtraFields(String extraFields) {
		this.extraFields = extraFields;
	}
	/**
	 * Writes this message to the stream; subjects longer than 10000 chars are truncated.
	 */
	public void writeObject(IWObjectOutputStream stream) throws IOException {

		// The stream carries no field names, so this order must match readObject exactly.
		// Reordering or adding a field breaks every reader.
		stream.writeInt(messageId);
		stream.writeLong(messageCreationTime);
		stream.writeLong(senderTime);
		stream.writeStringObject(language);

		stream.writeStringObject(senderId);
		// A null subject is written as null. A 12000-char subject arrives as its first 10000
		// chars.
		if (subject != null && subject.length() > 10000)
			stream.writeStringObject(subject.substring(0, 10000));
		else
			stream.writeStringObject(subject);
		stream.writeStringObject(extraFields);

	}

	/**
	 * Create our object when we serialized.
	 */
	public void readObject(IWObjectInputStream stream) throws IOException, ClassNotFoundException {

		// The read order mirrors writeObject field for field. The ID comes from the stream, not
		// from the counter.
		messageId = stream.readInt();
		messageCreationTime = stream.readLong();
		senderTime = stream.readLong();
		language = stream.readStringObject();
		senderId = stream.readStringObject();
		subject = stream.readStringObject();
		extraFields = stream.readStringObject();

	}

	public String toString() {

		return "Message (" + getMessageId() + "): [Sender Id=" + senderId + "] [Sender Time=" + senderTime + "] [extraFields=" + extraFields + "] [Subject=" + subject + "]";

	}

}
