/*
 * Holds one news item as a bean of provider, category and language codes, dates, title,
 * description, attached filename and related instrument ids. It moves over JMS by handing itself
 * to the map read and write helpers of JMSUtility. The description setter keeps flashFlag in step:
 * a non-empty description clears the flag, while a null or empty one stores null and sets it.
 * getFilenameType classifies the attached file by the extension text found in its name.
 */
package it.milevo.app.redux.sharedobjects;

import it.milevo.util.jms.JMSObject;
import it.milevo.util.jms.JMSUtility;

import java.io.Serializable;
import java.sql.Timestamp;

import javax.jms.JMSException;
import javax.jms.TopicSession;

public class News implements Serializable, JMSObject {

	private String newsId; // news Id
	private Integer version; // news version

	private String providerCod; // provider code
	private String categoryCod; // category code
	private String languageCod; // language code
	private String department;
	private String author;
	private String sectors;
	private String company;

	private Timestamp issueDate; // date of news issue
	private String title; // news title
	private String filename; // detail filename
	private String description = null; // news description
	private Timestamp releaseDate;

	private String[] instrumentIds; // instruments that identify the news

	/**
	 * Starts true to match the initial null description. setDescription keeps the two in step,
	 * while setFlashFlag sets the flag directly without looking at the description.
	 */
	private Boolean flashFlag = new Boolean(true); // true while the news has no description

	private String sourceFile;

	public News() {
	}

	/**
	 * Fills only the fields passed in, so language, author, sectors, company, department, release
	 * date and source file stay null. issueDate must not be null, because it is unboxed into the
	 * Timestamp. The description goes through setDescription so that flashFlag follows it.
	 */
	public News(String newsId, Integer version, String providerCod, String categoryCod, String title, String description, Long issueDate, String[] instruments, String filename) {
		setNewsId(newsId);
		setProviderCod(providerCod);
		setCategoryCod(categoryCod);
		setDescription(description);
		setTitle(title);
		setInstrumentIds(instruments);
		setIssueDate(new Timestamp(issueDate.longValue()));
		setVersion(version);
		setFilename(filename);
	}

	/**
	 * The news id serves as the subject of this item.
	 */
	public String getSubject() {
		return newsId;
	}
	
	/**
	 * Filling this item from a JMS message is left entirely to JMSUtility, which receives this
	 * object in both of its object parameters.
	 */
	public void readFromJMS(javax.jms.Message message) throws JMSException {
		JMSUtility.readFromJMSMap(message, this, this);
	}
	
	@Override
	public javax.jms.Message writeToJMS(TopicSession session, String[] fieldsToPublish) throws JMSException {
		return JMSUtility.writeToJMSMap(this, session, this, fieldsToPublish);
	}
	public javax.jms.Message writeToJMS(TopicSession session) throws JMSException {
		return JMSUtility.writeToJMSMap(this, session, this);
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String newTitle) {
		title = newTitle;
	}

	public void setCategoryCod(String categoryCod) {
		this.categoryCod = categoryCod;
	}

	public String getCategoryCod() {
		return categoryCod;
	}

	public void setProviderCod(String line) {
		providerCod = line;
	}

	public String getProviderCod() {
		return providerCod;
	}

	public void setLanguageCod(String languageCod) {
		this.languageCod = languageCod;
	}

	public String getLanguageCod() {
		return languageCod;
	}

	public void setSectors(String sectors) {
		this.sectors = sectors;
	}

	public String getSectors() {
		return sectors;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public String getAuthor() {
		return author;
	}

	public void setDepartment(String department) {
		this.department = department;
	}

	public String getDepartment() {
		return department;
	}

	public void setCompany(String company) {
		this.company = company;
	}

	public String getCompany() {
		return company;
	}

	public void setNewsId(String newsId) {
		this.newsId = newsId;
	}

	public String getNewsId() {
		return newsId;
	}

	public void setVersion(Integer version) {
		this.version = version;
	}

	public Integer getVersion() {
		return version;
	}

	public Timestamp getIssueDate() {
		return issueDate;
	}

	public void setIssueDate(Timestamp issueDate) {
		this.issueDate = issueDate;
	}

	public void setReleaseDate(Timestamp releaseDate) {
		this.releaseDate = releaseDate;
	}

	public Timestamp getReleaseDate() {
		return releaseDate;
	}

	public String[] getInstrumentIds() {
		return instrumentIds;
	}

	public void setInstrumentIds(String[] instrumentIds) {
		this.instrumentIds = instrumentIds;
	}

	public String getFilename() {
		return filename;
	}

	public void setFilename(String filename) {
		this.filename = filename;
	}

	public String getSourceFile() {
		return sourceFile;
	}

	public void setSourceFile(String sourceFile) {
		this.sourceFile = sourceFile;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		// An empty string counts the same as null. Since only this setter assigns description,
		// getDescription never returns an empty string. For example, setDescription("") stores
		// null and sets flashFlag to true.
		if ((description != null) && (!description.equals(""))) {
			this.description = description;
			setFlashFlag(new Boolean(false));
		}
		else {
			this.description = null;
			setFlashFlag(new Boolean(true));
		}
	}

	public Boolean getFlashFlag() {
		return flashFlag;
	}

	public void setFlashFlag(Boolean flashFlag) {
		this.flashFlag = flashFlag;
	}

	/**
	 * Returns null when there is no filename. Otherwise it returns the first match in the order
	 * DOC, PDF, IMG (JPG or GIF), and XXX for anything else.
	 */
	public String getFilenameType() {
		String result = null;
		if (filename != null) {
			// Matching ignores case and looks anywhere in the name, but an index of 0 does not
			// count. "report.Pdf" gives index 6 and so PDF, while ".pdf" alone gives XXX. "a.docx"
			// also counts as DOC, and "a.pdf.doc" gives DOC because DOC is tested first.
			if (filename.toUpperCase().indexOf(".DOC") > 0)
				result = "DOC";
			else if (filename.toUpperCase().indexOf(".PDF") > 0)
				result = "PDF";
			else if ((filename.toUpperCase().indexOf(".JPG") > 0) || (filename.toUpperCase().indexOf(".GIF") > 0))
				result = "IMG";
			else
				result = "XXX";
		}

		return result;
	}

	public String toString() {
		// The source part is appended only when a source file is set.
		return this.getClass().getName() + "(newsId: " + getNewsId() + " issueDate: " + getIssueDate() + " releaseDate: " + getReleaseDate() + " providerCod: " + getProviderCod() + " categoryCod: " + getCategoryCod() + " title: " + getTitle() + " flashFlag: " + getFlashFlag() + (getSourceFile() == null ? "" : " source: " + getSourceFile()) + ")";
	}
}
