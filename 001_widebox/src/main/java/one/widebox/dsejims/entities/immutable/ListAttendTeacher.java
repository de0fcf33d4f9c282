/*
 * Read-only entity over PV_IMS_LIST_ATTEND_TEACHER that adds a YYYYMM period and four teacher
 * statistics to the fields of ImmutableMappedBase. The class computes nothing: each count and the
 * pass rate are read as stored, with no check that they agree with one another.
 */
package one.widebox.dsejims.entities.immutable;

import java.math.BigDecimal;

import javax.persistence.Column;
import javax.persistence.Entity;

import one.widebox.dsejims.entities.mapped.ImmutableMappedBase;

import org.hibernate.annotations.Immutable;

@Immutable
@Entity(name="PV_IMS_LIST_ATTEND_TEACHER")
public class ListAttendTeacher extends ImmutableMappedBase{
	private static final long serialVersionUID = 1L;
	private Integer yyyymm;
	private Integer num;//培训老师人数
	private Integer numPass;//考核标准人数
	private Integer numNotPass;//未达标人数
	/**
	 * BigDecimal keeps the stored rate's exact decimal digits, with no floating-point rounding on
	 * load.
	 */
	private BigDecimal passRate;//达标率
	
	@Column(name="YYYYMM")
	public Integer getYyyymm() {
		return yyyymm;
	}
	public void setYyyymm(Integer yyyymm) {
		this.yyyymm = yyyymm;
	}
	@Column(name="NUM")
	public Integer getNum() {
		return num;
	}
	public void setNum(Integer num) {
		this.num = num;
	}
	@Column(name="NUM_PASS")
	public Integer getNumPass() {
		return numPass;
	}
	public void setNumPass(Integer numPass) {
		this.numPass = numPass;
	}
	@Column(name="NUM_NOT_PASS")
	public Integer getNumNotPass() {
		return numNotPass;
	}
	public void setNumNotPass(Integer numNotPass) {
		this.numNotPass = numNotPass;
	}
	@Column(name="PASS_RATE")
	public BigDecimal getPassRate() {
		return passRate;
	}
	public void setPassRate(BigDecimal passRate) {
		this.passRate = passRate;
	}

	
	
}
