/*
 * Read-only entity for one student's attendance at a training, read from V_TRAINING_STUDENT_ATTEND
 * with a string ID as its key. Each row holds the training id, two identity-number columns,
 * gender, names in two languages, the attendance date, and clock-in and clock-out times. Transient
 * text getters pass those dates through StringHelper for display. The attendance date uses the
 * full date format, while the in and out times use a time-only format.
 */
package one.widebox.dsejims.entities.immutable;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.Id;
import javax.persistence.Transient;

import one.widebox.dsejims.entities.enums.Gender;
import one.widebox.dsejims.internal.StringHelper;

import org.hibernate.annotations.Immutable;

@Immutable
@Entity(name = "V_TRAINING_STUDENT_ATTEND")
public class TrainingStudentAttend implements Serializable{

	private static final long serialVersionUID = 1L;

	/**
	 * Key is a String here, unlike the Long keys of the other training entities.
	 */
	private String id;
	private Long trainingId;
	private String idNo;
	private Gender gender;
	private String nameChi;
	private String namePor;
	private Date attendDate;
	private Date inTime;
	private Date outTime;
	private String idNo2;


	@Id
	@Column(name = "ID")
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	@Column(name = "TRAINING_ID")
	public Long getTrainingId() {
		return trainingId;
	}

	public void setTrainingId(Long trainingId) {
		this.trainingId = trainingId;
	}

	@Column(name = "ID_NO")
	public String getIdNo() {
		return idNo;
	}

	public void setIdNo(String idNo) {
		this.idNo = idNo;
	}

	/**
	 * Stored as the Gender constant name, so renaming a constant breaks existing rows.
	 */
	@Enumerated(EnumType.STRING)
	@Column(name = "GENDER")
	public Gender getGender() {
		return gender;
	}

	public void setGender(Gender gender) {
		this.gender = gender;
	}

	@Column(name = "NAME_C")
	public String getNameChi() {
		return nameChi;
	}

	public void setNameChi(String nameChi) {
		this.nameChi = nameChi;
	}

	@Column(name = "NAME_P")
	public String getNamePor() {
		return namePor;
	}

	public void setNamePor(String namePor) {
		this.namePor = namePor;
	}

	@Column(name = "D_ATTEND")
	public Date getAttendDate() {
		return attendDate;
	}

	public void setAttendDate(Date attendDate) {
		this.attendDate = attendDate;
	}

	/**
	 * Not a column; the output for a null date depends on StringHelper.format.
	 */
	@Transient
	public String getAttendDateText(){
		return StringHelper.format(attendDate);
	}

	@Column(name = "D_IN")
	public Date getInTime() {
		return inTime;
	}

	public void setInTime(Date inTime) {
		this.inTime = inTime;
	}

	/**
	 * Uses formatShortTimeOnly, so only the time of day is shown and the date part of inTime is
	 * dropped.
	 */
	@Transient
	public String getInTimeText(){
		return StringHelper.formatShortTimeOnly(inTime);
	}

	@Column(name = "D_OUT")
	public Date getOutTime() {
		return outTime;
	}

	public void setOutTime(Date outTime) {
		this.outTime = outTime;
	}

	/**
	 * Formats outTime the same way as getInTimeText.
	 */
	@Transient
	public String getOutTimeText(){
		return StringHelper.formatShortTimeOnly(outTime);
	}

	/**
	 * Maps column IDNO, which is separate from ID_NO mapped by idNo; the two are read
	 * independently and need not match.
	 */
	@Column(name = "IDNO")
	public String getIdNo2() {
		return idNo2;
	}

	public void setIdNo2(String idNo2) {
		this.idNo2 = idNo2;
	}

}
