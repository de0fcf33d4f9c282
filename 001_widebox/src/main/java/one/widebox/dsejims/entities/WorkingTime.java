/*
 * JPA entity for one inspector's working period, with required begin and end times and an
 * InspectionShiftMethod of AUTO or MANUAL. The linked Inspector is fetched eagerly. The @Transient
 * getters read through it and give null or an empty string when no inspector is set. StringHelper
 * turns the two times into display text.
 */
package one.widebox.dsejims.entities;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.SequenceGenerator;
import javax.persistence.Transient;

import one.widebox.dsejims.entities.enums.InspectionShiftMethod;
import one.widebox.dsejims.internal.StringHelper;

import org.apache.tapestry5.beaneditor.Validate;

@Entity(name = "T_WORKING_TIME")
public class WorkingTime implements Serializable {

	private static final long serialVersionUID = 1L;

	private Long id;

	/**
	 * Ids come from working_time_sequence. Because allocationSize is 1, each insert fetches one
	 * new sequence value rather than reserving a block.
	 */
	@Id
	@GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "working_time_generator")
	@SequenceGenerator(name = "working_time_generator", sequenceName = "working_time_sequence", allocationSize = 1)
	@Column(name = "ID")
	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	private Inspector inspector;

	@ManyToOne(fetch = FetchType.EAGER)
	@JoinColumn(name = "INSPECTOR_ID")
	public Inspector getInspector() {
		return inspector;
	}

	public void setInspector(Inspector inspector) {
		this.inspector = inspector;
	}

	@Transient
	public Long getInspectorId() {
		return inspector == null ? null : inspector.getId();
	}

	/**
	 * Null clears the link. Any other id becomes a new Inspector built from that id, which is
	 * enough for JPA to write INSPECTOR_ID.
	 */
	public void setInspectorId(Long id) {
		setInspector(id == null ? null : new Inspector(id));
	}

	@Transient
	public String getInspectorLoginId() {
		return inspector == null ? "" : inspector.getLoginId();
	}

	@Transient
	public String getInspectorName() {
		return inspector == null ? "" : inspector.getName();
	}

	@Transient
	public String getInspectorInfo() {
		return inspector == null ? "" : inspector.getInspectorInfo();
	}

	/**
	 * Stays null, not false, when no inspector is linked, so callers face three states.
	 */
	@Transient
	public Boolean getInspectorStaff() {
		return inspector == null ? null : inspector.getStaff();
	}

	private Date beginTime;

	/**
	 * Tapestry's bean editor enforces the required rule on forms. The column mapping itself
	 * declares no not-null constraint.
	 */
	@Validate("required")
	@Column(name = "BEGIN_TIME")
	public Date getBeginTime() {
		return beginTime;
	}

	public void setBeginTime(Date beginTime) {
		this.beginTime = beginTime;
	}

	@Transient
	public String getBeginTimeText() {
		return StringHelper.formatTime(beginTime);
	}

	@Transient
	public String getBeginTimeShortText() {
		return StringHelper.formatShortTimeOnly(beginTime);
	}

	private Date endTime;

	@Validate("required")
	@Column(name = "END_TIME")
	public Date getEndTime() {
		return endTime;
	}

	public void setEndTime(Date endTime) {
		this.endTime = endTime;
	}

	@Transient
	public String getEndTimeText() {
		return StringHelper.formatTime(endTime);
	}

	@Transient
	public String getEndTimeShortText() {
		return StringHelper.formatShortTimeOnly(endTime);
	}

	private InspectionShiftMethod method;

	/**
	 * Stored by constant name, so renaming AUTO or MANUAL breaks rows already saved.
	 */
	@Enumerated(EnumType.STRING)
	@Column(name = "INSPECTION_SHIFT_METHOD")
	public InspectionShiftMethod getMethod() {
		return method;
	}

	public void setMethod(InspectionShiftMethod method) {
		this.method = method;
	}

	/**
	 * JPA needs this no-argument constructor to build instances when it loads rows.
	 */
	public WorkingTime() {
	}

	public WorkingTime(Long id) {
		this.id = id;
	}
}
