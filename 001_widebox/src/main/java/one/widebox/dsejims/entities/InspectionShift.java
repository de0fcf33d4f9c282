/*
 * Maps one inspection shift to T_INSPECTION_SHIFT: a time window with a begin and end time, a
 * shift method, and two inspector links, both loaded eagerly through INSPECTOR_ID and
 * INSPECTOR2_ID. Transient getters flatten each inspector's id, login, name, email, info and staff
 * flag for display, and text getters format the times through StringHelper. Callers can set ids
 * instead of whole inspectors, which swaps in an Inspector built from that id.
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
import javax.persistence.Transient;

import one.widebox.dsejims.entities.enums.InspectionShiftMethod;
import one.widebox.dsejims.internal.StringHelper;

import org.apache.tapestry5.beaneditor.Validate;

/**
 * The persistent class for the t_inspection_shift database table.
 * 
 */
@Entity(name = "T_INSPECTION_SHIFT")
public class InspectionShift implements Serializable {
	private static final long serialVersionUID = 1L;
	private Long id;
	private Inspector inspector;
	private Inspector inspector2;
	private Date beginTime;
	private Date endTime;
	private InspectionShiftMethod method;

	public InspectionShift(){}
	
	public InspectionShift(Long id) {
		this.id = id;
	}

	@Id
	@GeneratedValue(strategy=GenerationType.AUTO)
	@Column(name="ID")
	public Long getId() {
		return this.id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	@ManyToOne(fetch = FetchType.EAGER)
	@JoinColumn(name="INSPECTOR_ID")
	public Inspector getInspector() {
		return this.inspector;
	}

	public void setInspector(Inspector inspector) {
		this.inspector = inspector;
	}

	@Transient
	public Long getInspectorId() {
		return this.inspector == null ? null : this.inspector.getId();
	}

	/**
	 * Builds a new Inspector from the id without a lookup, so the name, login and email getters
	 * here reflect only that constructor until the shift is reloaded; null clears the link.
	 */
	public void setInspectorId(Long id) {
		setInspector(id == null ? null : new Inspector(id)) ;
	}

	@Transient
	public String getInspectorLoginId() {
		// A missing inspector gives an empty string from the text getters, but getInspectorId and
		// the staff getters return null, so callers must check for null there.
		return this.inspector == null ? "" : this.inspector.getLoginId();
	}

	@Transient
	public String getInspectorName() {
		return this.inspector == null ? "" : this.inspector.getName();
	}
	
	@Transient
	public String getInspectorEmail() {
		return this.inspector == null ? "" : this.inspector.getEmail();
	}

	@Transient
	public String getInspectorInfo() {
		return this.inspector == null ? "" : this.inspector.getInspectorInfo();
	}

	@Transient
	public Boolean getInspectorStaff() {
		// Returns a three-state Boolean: null when no inspector is linked, otherwise the
		// inspector's staff flag, so don't unbox it to boolean without a null check.
		return this.inspector == null ? null : this.inspector.getStaff();
	}

	@Transient
	public Boolean getInspector2Staff() {
		return this.inspector2 == null ? null : this.inspector2.getStaff();
	}

	@ManyToOne(fetch = FetchType.EAGER)
	@JoinColumn(name = "INSPECTOR2_ID")
	public Inspector getInspector2() {
		return inspector2;
	}

	public void setInspector2(Inspector inspector2) {
		this.inspector2 = inspector2;
	}

	@Transient
	public Long getInspector2Id() {
		return this.inspector2 == null ? null : this.inspector2.getId();
	}

	public void setInspector2Id(Long id) {
		setInspector2(id == null ? null : new Inspector(id)) ;
	}

	@Transient
	public String getInspector2LoginId() {
		return this.inspector2 == null ? "" : this.inspector2.getLoginId();
	}

	@Transient
	public String getInspector2Name() {
		return this.inspector2 == null ? "" : this.inspector2.getName();
	}

	@Transient
	public String getInspector2Email() {
		return this.inspector2 == null ? "" : this.inspector2.getEmail();
	}

	@Transient
	public String getInspector2Info() {
		return this.inspector2 == null ? "" : this.inspector2.getInspectorInfo();
	}

	/**
	 * The required rule is checked by Tapestry form validation only; the mapping does not declare
	 * the column non-null.
	 */
	@Validate("required")
	@Column(name="BEGIN_TIME")
	public Date getBeginTime() {
		return beginTime;
	}

	public void setBeginTime(Date beginTime) {
		this.beginTime = beginTime;
	}

	@Transient
	public String getBeginTimeText() {
		// One of two text forms from StringHelper: formatTime here and formatShortTimeOnly in the
		// short variant; both are transient and recomputed on each call.
		return StringHelper.formatTime(this.beginTime);
	}
	
	@Transient
	public String getBeginTimeShortText() {
		return StringHelper.formatShortTimeOnly(this.beginTime);
	}	
	
	@Validate("required")	
	@Column(name="END_TIME")
	public Date getEndTime() {
		return endTime;
	}

	public void setEndTime(Date endTime) {
		this.endTime = endTime;
	}

	@Transient
	public String getEndTimeText() {
		return StringHelper.formatTime(this.endTime);
	}
	
	@Transient
	public String getEndTimeShortText() {
		return StringHelper.formatShortTimeOnly(this.endTime);
	}	
	
	/**
	 * Stored by constant name in INSPECTION_SHIFT_METHOD, so renaming an InspectionShiftMethod
	 * constant breaks existing rows.
	 */
	@Enumerated(EnumType.STRING)
	@Column(name="INSPECTION_SHIFT_METHOD")
	public InspectionShiftMethod getMethod() {
		return this.method;
	}

	public void setMethod(InspectionShiftMethod method) {
		this.method = method;
	}


}
