/*
 * Maps a log row with two dates, an operating user, a free-text category and a remark. Each is a
 * plain column with no relation to other entities.
 */
package one.widebox.dsejims.entities;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.SequenceGenerator;

// A run of a scheduled job (category, e.g. "assignShift") for a date, by a user or "system"
@Entity(name = "T_SCHEDULE_JOB_RECORD")
public class ScheduleJobRecord implements Serializable {

	private static final long serialVersionUID = 1L;

	private Long id;
	/**
	 * date (JOB_DATE) and operateTime (OPERATE_TIME) are independent; nothing here keeps them
	 * equal or ordered.
	 */
	private Date date;
	private Date operateTime;
	/**
	 * operateUser is a plain string, not a link to User, so any text can be stored.
	 */
	private String operateUser;
	/**
	 * A free string rather than an enum, so records are grouped only by exact text; a changed
	 * spelling starts a new category.
	 */
	private String category;
	private String remark;

	@Id
	@GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "schedule_job_record_generator")
	@SequenceGenerator(name = "schedule_job_record_generator", sequenceName = "schedule_job_record_sequence", allocationSize = 1)
	@Column(name = "ID")
	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	@Column(name = "JOB_DATE")
	public Date getDate() {
		return date;
	}

	public void setDate(Date date) {
		this.date = date;
	}

	@Column(name = "OPERATE_TIME")
	public Date getOperateTime() {
		return operateTime;
	}

	public void setOperateTime(Date operateTime) {
		this.operateTime = operateTime;
	}

	@Column(name = "OPERATE_USER")
	public String getOperateUser() {
		return operateUser;
	}

	public void setOperateUser(String operateUser) {
		this.operateUser = operateUser;
	}

	@Column(name = "CATEGORY")
	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	@Column(name = "REMARK")
	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}
}
