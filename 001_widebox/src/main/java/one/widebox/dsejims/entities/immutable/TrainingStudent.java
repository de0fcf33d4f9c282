/*
 * Read-only Hibernate view of a student's entry in a training, keyed by TSID. Each row holds raw
 * training and student ids, a birth date, a creation time, a decimal VMOUNT, and a phone and
 * email. No relations are mapped, so loading a row runs a single query, and any training or
 * student details have to be fetched separately by id.
 */
package one.widebox.dsejims.entities.immutable;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;

import org.hibernate.annotations.Immutable;

@Immutable
@Entity(name = "PV_IMS_TRAINING_STUDENT")
public class TrainingStudent implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * TSID is also the id column name of TrainingSettle.
	 */
	private Long tsid;
	private Long trainingId;
	private Long studentId;
	private Date birth;
	private Date createTime;
	/**
	 * Read exactly as stored in VMOUNT; null when the column is NULL.
	 */
	private BigDecimal vmount;
	private String tel;
	private String email;

	@Id
	@Column(name = "TSID")
	public Long getTsid() {
		return tsid;
	}

	public void setTsid(Long tsid) {
		this.tsid = tsid;
	}

	@Column(name = "TRAINING_ID")
	public Long getTrainingId() {
		return trainingId;
	}

	public void setTrainingId(Long trainingId) {
		this.trainingId = trainingId;
	}

	@Column(name = "STUDENT_ID")
	public Long getStudentId() {
		return studentId;
	}

	public void setStudentId(Long studentId) {
		this.studentId = studentId;
	}

	@Column(name = "D_BIRTH")
	public Date getBirth() {
		return birth;
	}

	public void setBirth(Date birth) {
		this.birth = birth;
	}

	@Column(name = "D_CREATE")
	public Date getCreateTime() {
		return createTime;
	}

	public void setCreateTime(Date createTime) {
		this.createTime = createTime;
	}

	@Column(name = "VMOUNT")
	public BigDecimal getVmount() {
		return vmount;
	}

	public void setVmount(BigDecimal vmount) {
		this.vmount = vmount;
	}

	@Column(name = "TEL")
	public String getTel() {
		return tel;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}

	@Column(name = "EMAIL")
	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}
}
