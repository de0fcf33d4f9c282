/*
 * Maps one row of T_MAIL_LOG: the time a mail was sent, its recipient text, subject and content.
 * Recipient and subject have declared lengths of 2000 and 1000 characters, while the content is a
 * LOB so that long mail bodies fit.
 */
package one.widebox.dsejims.entities;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Lob;
import javax.persistence.SequenceGenerator;

// A mail the application sent (MailLogger)
@Entity(name = "T_MAIL_LOG")
public class MailLog implements Serializable {

	private static final long serialVersionUID = 1L;

	private Long id;
	private Date sendTime;
	private String recipient;
	private String mailSubject;
	private String mailContent;

	@Id
	@GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "mail_log_generator")
	@SequenceGenerator(name = "mail_log_generator", sequenceName = "mail_log_sequence", allocationSize = 1)
	@Column(name = "ID")
	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	/**
	 * sendTime is set by the caller; nothing here stamps it.
	 */
	@Column(name = "SEND_TIME")
	public Date getSendTime() {
		return sendTime;
	}

	public void setSendTime(Date sendTime) {
		this.sendTime = sendTime;
	}

	/**
	 * The whole recipient text must fit in 2000 characters, and nothing here splits or trims it.
	 */
	@Column(name = "RECIPIENT", length = 2000)
	public String getRecipient() {
		return recipient;
	}

	public void setRecipient(String recipient) {
		this.recipient = recipient;
	}

	@Column(name = "MAIL_SUBJECT", length = 1000)
	public String getMailSubject() {
		return mailSubject;
	}

	public void setMailSubject(String mailSubject) {
		this.mailSubject = mailSubject;
	}

	@Lob
	@Column(name = "MAIL_CONTENT")
	public String getMailContent() {
		return mailContent;
	}

	public void setMailContent(String mailContent) {
		this.mailContent = mailContent;
	}
}
