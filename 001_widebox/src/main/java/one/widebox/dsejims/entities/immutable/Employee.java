/*
 * Staff entity mapped to T_STAFF and not marked @Immutable. Its primary key logicalId comes from
 * employee_sequence, while the business id sits in the ID column. The eagerly loaded dept link and
 * the name and rank columns feed many transient getters that build display text, choosing between
 * chiName and porName and substituting empty strings for a missing department. compareTo sorts by
 * department seq, then rankId, then porName, and reuses getDepartmentSeq so that a missing
 * department compares as an empty string.
 */
package one.widebox.dsejims.entities.immutable;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.ManyToOne;
import javax.persistence.SequenceGenerator;
import javax.persistence.Transient;

import one.widebox.dsejims.entities.enums.Gender;
import one.widebox.dsejims.entities.enums.StaffStatus;
import one.widebox.dsejims.internal.StringHelper;
import one.widebox.foggyland.tapestry5.AbstractGovOptionModel;

import org.apache.commons.lang.builder.CompareToBuilder;
import org.hibernate.annotations.NotFound;
import org.hibernate.annotations.NotFoundAction;

@Entity(name = "T_STAFF")
public class Employee extends AbstractGovOptionModel implements Serializable,
	Comparable<Employee> {
    private static final long serialVersionUID = 1L;
    private Long logicalId;
    private String id;
    private String loginId;

    private StaffStatus staffStatus;
    private String chiName;
    private String porName;
    private String rankChiName;
    private String rankPorName;
    private String rankId;
    private Department dept;
    private String email;
    private String tel;
    private Gender gender;
    private Integer flag;

    @Id
    @GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "employee_generator")
    @SequenceGenerator(name = "employee_generator", sequenceName = "employee_sequence", allocationSize = 1)
    public Long getLogicalId() {
	return logicalId;
    }

    public void setLogicalId(Long logicalId) {
	this.logicalId = logicalId;
    }

    @Column(name = "ID")
    public String getId() {
	return id;
    }

    public void setId(String id) {
	this.id = id;
    }

    @Column(name = "LOGINID")
    public String getLoginId() {
	return loginId;
    }

    public void setLoginId(String loginId) {
	this.loginId = loginId;
    }

    /**
     * STRING stores the enum constant's name, so renaming a StaffStatus constant stops existing
     * rows from loading.
     */
    @Enumerated(EnumType.STRING)
    @Column(name = "STATUS")
    public StaffStatus getStaffStatus() {
	return staffStatus;
    }

    public void setStaffStatus(StaffStatus staffStatus) {
	this.staffStatus = staffStatus;
    }

    @Column(name = "CNAME")
    public String getChiName() {
	return chiName;
    }

    public void setChiName(String chiName) {
	this.chiName = chiName;
    }

    @Column(name = "PNAME")
    public String getPorName() {
	return porName;
    }

    public void setPorName(String porName) {
	this.porName = porName;
    }

    @Column(name = "CTITLE")
    public String getRankChiName() {
	return rankChiName;
    }

    public void setRankChiName(String rankChiName) {
	this.rankChiName = rankChiName;
    }

    @Column(name = "PTITLE")
    public String getRankPorName() {
	return rankPorName;
    }

    public void setRankPorName(String rankPorName) {
	this.rankPorName = rankPorName;
    }

    @Transient
    public String getRankName() {
	// Prefers rankChiName; when it is blank, returns rankPorName, which may itself be null or
	// blank.
	return StringHelper.isBlank(rankChiName) ? rankPorName : rankChiName;
    }
    @Transient
    public String getRankName(boolean isChineseLocale) {
	// false returns rankPorName even when it is blank, with no fallback to rankChiName.
	return isChineseLocale ? getRankName() : rankPorName;
    }
    
    @Transient
    public String getRankChiAndPorName() {
	if (StringHelper.isBlank(rankChiName)) {
	    return rankPorName;
	}
	if (StringHelper.isBlank(rankPorName)) {
	    return rankChiName;
	}
	if (rankChiName.equals(rankPorName)) {
	    return rankChiName;
	}
	return rankChiName + "\r\n" + rankPorName;
    }

    @Column(name = "TITLE_ID")
    public String getRankId() {
	return rankId;
    }

    public void setRankId(String rankId) {
	this.rankId = rankId;
    }

    /**
     * IGNORE turns a dangling department key into a null dept; EAGER loads it with the employee.
     */
    @NotFound(action = NotFoundAction.IGNORE)
    @ManyToOne(fetch = FetchType.EAGER)
    public Department getDept() {
	return dept;
    }

    public void setDept(Department dept) {
	this.dept = dept;
    }

    /**
     * Transient alias of dept, so only getDept is mapped and both accessor pairs read and write
     * the same field.
     */
    @Transient
    public Department getDepartment() {
	return dept;
    }

    public void setDepartment(Department department) {
	this.dept = department;
    }
    
    @Transient
    public String getDepartmentId() {
	return dept == null ? null : dept.getId();
    }

    public void setDepartmentId(String id) {
	// Sets a Department holding only the id, so name, code and seq read from it are null until a
	// loaded row replaces it.
	setDepartment(id == null ? null : new Department(id));
    }
    
    @Transient
    public String getDepartmentChiName() {
	return dept == null ? "" : dept.getName();
    }

    @Transient
    public String getDepartmentPorName() {
	return dept == null ? "" : dept.getPorName();
    }

    @Transient
    public String getDepartmentName(boolean isChineseLocale) {
	return dept == null ? "" : dept.getName(isChineseLocale);
    }

    @Transient
    public String getDepartmentCode() {
	return dept == null ? "" : dept.getCode();
    }

    @Transient
    public String getDepartmentSeq() {
	// Returns an empty string when there is no department. compareTo relies on this, so such
	// employees sort before any with a non-empty seq.
	return dept == null ? "" : dept.getSeq();
    }

    @Column(name = "EMAIL")
    public String getEmail() {
	return email;
    }

    public void setEmail(String email) {
	this.email = email;
    }

    @Column(name = "TEL")
    public String getTel() {
	return tel;
    }

    public void setTel(String tel) {
	this.tel = tel;
    }

    @Enumerated(EnumType.STRING)
    @Column(name = "GENDER")
    public Gender getGender() {
	return gender;
    }

    public void setGender(Gender gender) {
	this.gender = gender;
    }

    @Column(name = "FLAG")
    public Integer getFlag() {
	return flag;
    }

    public void setFlag(Integer flag) {
	this.flag = flag;
    }

    @Transient
    public String getName() {
	// Same fallback as getRankName, applied to the person's names.
	return StringHelper.isBlank(chiName) ? porName : chiName;
    }

    @Transient
    public String getChiAndPorName() {
	if (StringHelper.isBlank(chiName)) {
	    return porName;
	}
	if (StringHelper.isBlank(porName)) {
	    return chiName;
	}
	if (chiName.equals(porName)) {
	    return chiName;
	}
	return chiName + "\r\n" + porName;
    }

    /**
     * Same rules as getChiAndPorName, but the names are joined with the text <br /> instead of
     * CRLF.
     */
    @Transient
    public String getChiAndPorName2() {
	if (StringHelper.isBlank(chiName)) {
	    return porName;
	}
	if (StringHelper.isBlank(porName)) {
	    return chiName;
	}
	if (chiName.equals(porName)) {
	    return chiName;
	}
	return chiName + "<br />" + porName;
    }

    /**
     * Same rules again, joined with a single space.
     */
    @Transient
    public String getChiAndPorName3() {
	if (StringHelper.isBlank(chiName)) {
	    return porName;
	}
	if (StringHelper.isBlank(porName)) {
	    return chiName;
	}
	if (chiName.equals(porName)) {
	    return chiName;
	}
	return chiName + " " + porName;
    }

    @Transient
    public String getLabel() {
	// With porName blank, the label is id and chiName; for id "E1" and chiName "A" it is "E1 A".
	// Null parts become empty strings, so an employee with no id and no names yields a single
	// space.
	if(StringHelper.isBlank(porName)){
	    return ((id == null) ? "" : id) + " " + ((chiName == null) ? "" : chiName);
	}else{
	    // A blank chiName, or one equal to porName, gives id and porName only, e.g. "E1 B";
	    // otherwise the label holds both names, "E1 A B".
	    if(StringHelper.isBlank(chiName) || porName.equals(chiName)){
		return ((id == null) ? "" : id) + " " + ((porName == null) ? "" : porName);
	    }else{
		return ((id == null) ? "" : id) + " " + ((chiName == null) ? "" : chiName) + " "
			+ ((porName == null) ? "" : porName);
	    }
	}
    }

    @Transient
    public Object getValue() {
	return id;
    }

    @Override
    public int compareTo(Employee obj) {
	return new CompareToBuilder()
		.append(this.getDepartmentSeq(), obj.getDepartmentSeq())
		.append(this.rankId, obj.getRankId())
		.append(this.porName, obj.getPorName()).toComparison();
    }
}
