/*
 * Holds the columns shared by violation deal-with records: an id, an InspectionTask link, a deal
 * date, a handler, an approve right, a deadline and a long remark. As a mapped superclass it has
 * no table of its own; each entity extending it gets these columns in its own table. The date and
 * deadline also have text forms built by StringHelper.format.
 */
package one.widebox.dsejims.entities.base;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.Lob;
import javax.persistence.ManyToOne;
import javax.persistence.MappedSuperclass;
import javax.persistence.Transient;

import one.widebox.dsejims.entities.InspectionTask;
import one.widebox.dsejims.internal.StringHelper;

@MappedSuperclass
public class ViolationDealWithBase implements Serializable {
	private static final long serialVersionUID = 1L;

	private Long id;

	/**
	 * GenerationType.AUTO lets the JPA provider pick the id strategy, unlike the named sequences
	 * declared by the other entities.
	 */
	@Id
	@GeneratedValue(strategy = GenerationType.AUTO)
	@Column(name = "ID")
	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	/**
	 * Fields sit between accessors, which doesn't matter here: annotations on the getters make JPA
	 * use property access.
	 */
	private InspectionTask inspectionTask;

	@ManyToOne(fetch = FetchType.EAGER)
	@JoinColumn(name = "INSPECTION_TASK_ID")
	public InspectionTask getInspectionTask() {
		return inspectionTask;
	}

	public void setInspectionTask(InspectionTask inspectionTask) {
		this.inspectionTask = inspectionTask;
	}

	@Transient
	public Long getInspectionTaskId() {
		return inspectionTask == null ? null : inspectionTask.getId();
	}

	/**
	 * Builds a reference through InspectionTask's id constructor; a null id clears the link.
	 */
	public void setInspectionTaskId(Long id) {
		setInspectionTask(id == null ? null : new InspectionTask(id));
	}

	private Date date;

	@Column(name = "DEAL_DATE")
	public Date getDate() {
		return date;
	}

	public void setDate(Date date) {
		this.date = date;
	}

	/**
	 * Transient, so it is recomputed from date on each call and never stored.
	 */
	@Transient
	public String getDateText() {
		return StringHelper.format(date);
	}

	private String handler;

	@Column(name = "HANDLER")
	public String getHandler() {
		return handler;
	}

	public void setHandler(String handler) {
		this.handler = handler;
	}

	private String approveRight;

	@Column(name = "APPROVE_RIGHT")
	public String getApproveRight() {
		return approveRight;
	}

	public void setApproveRight(String approveRight) {
		this.approveRight = approveRight;
	}

	private Date deadline;

	@Column(name = "DEADLINE")
	public Date getDeadline() {
		return deadline;
	}

	public void setDeadline(Date deadline) {
		this.deadline = deadline;
	}

	@Transient
	public String getDeadlineText() {
		return StringHelper.format(deadline);
	}

	private String remark;

	@Lob
	@Column(name = "REMARK")
	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

}
