/*
 * Describes one student's attendance in an API answer: two id numbers, gender, nameChi and
 * namePor, the in and out times, and an attends text.
 */
package one.widebox.dsejims.api.dtos;

import java.util.Date;

import one.widebox.dsejims.entities.enums.Gender;

public class TrainingStudentAttendResponseDto {
	private String idNo;
	private String idNo2;
	private Gender gender;
	private String nameChi;
	private String namePor;
	/**
	 * inTime and outTime are separate Dates, each null until set, so a student may have one
	 * without the other.
	 */
	private Date inTime;
	private Date outTime;
	/**
	 * Attendance as text, not a flag or count; its format is set by the code that fills it.
	 */
	private String attends;

	public String getIdNo() {
		return idNo;
	}

	public void setIdNo(String idNo) {
		this.idNo = idNo;
	}

	public String getIdNo2() {
		return idNo2;
	}

	public void setIdNo2(String idNo2) {
		this.idNo2 = idNo2;
	}

	public Gender getGender() {
		return gender;
	}

	public void setGender(Gender gender) {
		this.gender = gender;
	}

	public String getNameChi() {
		return nameChi;
	}

	public void setNameChi(String nameChi) {
		this.nameChi = nameChi;
	}

	public String getNamePor() {
		return namePor;
	}

	public void setNamePor(String namePor) {
		this.namePor = namePor;
	}

	public Date getInTime() {
		return inTime;
	}

	public void setInTime(Date inTime) {
		this.inTime = inTime;
	}

	public Date getOutTime() {
		return outTime;
	}

	public void setOutTime(Date outTime) {
		this.outTime = outTime;
	}

	public String getAttends() {
		return attends;
	}

	public void setAttends(String attends) {
		this.attends = attends;
	}
}
