/*
 * Read-only Hibernate entity over PV_IMS_ORG_STUDENT_ATTEND. Each row has an id, an organization
 * code, an ID number and an attendance timestamp. Besides the plain column accessors, it offers an
 * unstored hour-and-minute text of the attendance time, built by StringHelper.
 */
package one.widebox.dsejims.entities.immutable;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Transient;

import one.widebox.dsejims.internal.StringHelper;

import org.hibernate.annotations.Immutable;

@Immutable
@Entity(name = "PV_IMS_ORG_STUDENT_ATTEND")
public class OrgStudentAttend implements Serializable {
	private static final long serialVersionUID = 1L;
	private Long id;
	private String ocode;
	private String idNo;
	private Date attendDate;

	@Id
	@Column(name = "ID")
	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	@Column(name = "OCODE")
	public String getOcode() {
		return ocode;
	}

	public void setOcode(String ocode) {
		this.ocode = ocode;
	}

	@Column(name = "ID_NO")
	public String getIdNo() {
		return idNo;
	}

	public void setIdNo(String idNo) {
		this.idNo = idNo;
	}

	@Column(name = "D_ATTEND")
	public Date getAttendDate() {
		return attendDate;
	}

	public void setAttendDate(Date attendDate) {
		this.attendDate = attendDate;
	}

	/**
	 * Not mapped to a column. It gives the "HH:mm" part of attendDate, for example "14:05" for an
	 * attendance at 14:05:30, or "" when the date is null.
	 */
	@Transient
	public String getAttendDateShortTimeOnlyText() {
		return StringHelper.formatShortTimeOnly(attendDate);
	}
}
