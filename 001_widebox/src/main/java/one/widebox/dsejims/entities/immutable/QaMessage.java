/*
 * Hibernate mapping of PV_IMS_QA_MESSAGE rows. Each row holds the addressing fields (ocode, tel,
 * email), a language, SMS text, an email subject and body, and send and audit times. Unlike the
 * read-only views around it, it declares a sequence-generated id so that new rows can be created
 * here. @Immutable stops Hibernate from writing updates to rows it has loaded, but inserts still
 * go through.
 */
package one.widebox.dsejims.entities.immutable;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.SequenceGenerator;

import org.hibernate.annotations.Immutable;

// the other system's message queue: this system only inserts (QuestionnaireServiceImpl) and counts
@Immutable
@Entity(name = "PV_IMS_QA_MESSAGE")
public class QaMessage implements Serializable {
	private static final long serialVersionUID = 1L;
	private Long id;
	private String app;
	private String gid;
	private String ocode;
	private Integer type;
	private String sms;
	private String lang;
	private String tel;
	private String subject;
	private String body;
	private String email;
	private Date sendTime;
	private Date createTime;
	private String createUserId;
	private Date updateTime;
	private String updateUserId;

	/**
	 * Each insert takes the next value of qa_message_sequence. allocationSize 1 makes Hibernate
	 * fetch one value per row instead of caching a block, so ids follow the database sequence one
	 * by one.
	 */
	@Id
	@GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "qa_message_generator")
	@SequenceGenerator(name = "qa_message_generator", sequenceName = "qa_message_sequence", allocationSize = 1)
	@Column(name = "ID")
	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	@Column(name = "APP")
	public String getApp() {
		return app;
	}

	public void setApp(String app) {
		this.app = app;
	}

	@Column(name = "GID")
	public String getGid() {
		return gid;
	}

	public void setGid(String gid) {
		this.gid = gid;
	}

	@Column(name = "OCODE")
	public String getOcode() {
		return ocode;
	}

	public void setOcode(String ocode) {
		this.ocode = ocode;
	}

	/**
	 * A plain integer code, not mapped to any enum here.
	 */
	@Column(name = "TYPE")
	public Integer getType() {
		return type;
	}

	public void setType(Integer type) {
		this.type = type;
	}

	/**
	 * The length of 2000 only shapes generated schema and metadata. Hibernate does not cut or
	 * check longer text before the insert, so the database decides what happens to it.
	 */
	@Column(name = "SMS", length = 2000)
	public String getSms() {
		return sms;
	}

	public void setSms(String sms) {
		this.sms = sms;
	}

	@Column(name = "LANG")
	public String getLang() {
		return lang;
	}

	public void setLang(String lang) {
		this.lang = lang;
	}

	@Column(name = "TEL")
	public String getTel() {
		return tel;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}

	@Column(name = "SUBJECT")
	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	@Column(name = "BODY", length = 2000)
	public String getBody() {
		return body;
	}

	public void setBody(String body) {
		this.body = body;
	}

	@Column(name = "EMAIL")
	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	@Column(name = "SEND_TIME")
	public Date getSendTime() {
		return sendTime;
	}

	public void setSendTime(Date sendTime) {
		this.sendTime = sendTime;
	}

	/**
	 * The audit columns are plain properties that nothing here fills, so the code that inserts a
	 * row has to set the create and update fields itself.
	 */
	@Column(name = "CREATE_TIME")
	public Date getCreateTime() {
		return createTime;
	}

	public void setCreateTime(Date createTime) {
		this.createTime = createTime;
	}

	@Column(name = "CREATE_USER_ID")
	public String getCreateUserId() {
		return createUserId;
	}

	public void setCreateUserId(String createUserId) {
		this.createUserId = createUserId;
	}

	@Column(name = "UPDATE_TIME")
	public Date getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(Date updateTime) {
		this.updateTime = updateTime;
	}

	@Column(name = "UPDATE_USER_ID")
	public String getUpdateUserId() {
		return updateUserId;
	}

	public void setUpdateUserId(String updateUserId) {
		this.updateUserId = updateUserId;
	}
}
