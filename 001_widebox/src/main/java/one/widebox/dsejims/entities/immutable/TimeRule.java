/*
 * Read-only Hibernate entity for PV_IMS_TIME_RULE rows, one scheduled session keyed by a numeric
 * id. Its training, room and teacher associations are loaded eagerly. Training also maps the
 * inverse side of the training association as its timeRules list, so this entity owns the
 * TRAINING_ID join column. Transient getters flatten fields of the associated objects for display,
 * returning "" or null when an association is absent. getLabel combines the date text with the
 * stored begin and end time strings.
 */
package one.widebox.dsejims.entities.immutable;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Transient;

import one.widebox.dsejims.entities.enums.CertYesOrNo;
import one.widebox.dsejims.internal.StringHelper;
import one.widebox.foggyland.tapestry5.AbstractGovOptionModel;

import org.hibernate.annotations.Immutable;
import org.hibernate.annotations.NotFound;
import org.hibernate.annotations.NotFoundAction;

@Immutable
@Entity(name = "PV_IMS_TIME_RULE")
public class TimeRule extends AbstractGovOptionModel implements Serializable {
    private static final long serialVersionUID = 1L;

    private Long id;
    private Training training;
    private OrganizationRoom room;
    private Teacher teacher;
    private Date date;
    private String beginTime;
    private String endTime;
    private Boolean attend;
    private Date timeIn;
    private Date timeOut;
    private String arrangement;
    private Integer changeClassApply;
    private Integer changeClassStatus;
    private Date createTime;
    private Date updateTime;

    public TimeRule() {
    }

    public TimeRule(Long id) {
        this.id = id;
    }

    @Id
    @Column(name = "ID")
    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    @NotFound(action = NotFoundAction.IGNORE)
    @ManyToOne(fetch = FetchType.EAGER)
    @JoinColumn(name = "TRAINING_ID")
    public Training getTraining() {
        return training;
    }

    public void setTraining(Training training) {
        this.training = training;
    }

    /**
     * Numeric and enum helpers return null for a missing training, while the string helpers return
     * "". getTrainingNoStudentReg and getTrainingCert follow the null rule.
     */
    @Transient
    public Long getTrainingId() {
        return training == null ? null : training.getId();
    }

    @Transient
    public String getTrainingNo() {
        return training == null ? "" : training.getTrainingNo();
    }

    @Transient
    public String getTrainingName() {
        return training == null ? "" : training.getTrainingName();
    }

    @Transient
    public Integer getTrainingNoStudentReg() {
        return training == null ? null : training.getNoStudentReg();
    }

    /**
     * Reads through two links, this rule's training and then that training's organization.
     * Training itself returns "" when the organization is null.
     */
    @Transient
    public String getOrganizationNo() {
        return training == null ? "" : training.getOrganizationOcode();
    }

    @Transient
    public String getOrganizationName() {
        return training == null ? "" : training.getOrganizationName();
    }

    @Transient
    public CertYesOrNo getTrainingCert() {
        return training == null ? null : training.getCert();
    }

    @NotFound(action = NotFoundAction.IGNORE)
    @ManyToOne(fetch = FetchType.EAGER)
    @JoinColumn(name = "ROOM_ID")
    public OrganizationRoom getRoom() {
        return room;
    }

    public void setRoom(OrganizationRoom room) {
        this.room = room;
    }

    /**
     * The room helpers follow the same split: getRoomId returns null for a missing room, and the
     * name and location helpers return "".
     */
    @Transient
    public Long getRoomId() {
        return room == null ? null : room.getId();
    }

    @Transient
    public String getRoomName() {
        return room == null ? "" : room.getName();
    }

    @Transient
    public String getOrganizationLocationName() {
        return room == null ? "" : room.getOrganizationLocationName();
    }

    @Transient
    public String getOrganizationLocationSubdistrictId() {
        return room == null ? "" : room.getOrganizationLocationSubdistrictId();
    }

    @Transient
    public String getOrganizationLocationSubdistrictName() {
        return room == null ? "" : room.getOrganizationLocationSubdistrictName();
    }

    @NotFound(action = NotFoundAction.IGNORE)
    @ManyToOne(fetch = FetchType.EAGER)
    @JoinColumn(name = "TEACHER_ID")
    public Teacher getTeacher() {
        return teacher;
    }

    public void setTeacher(Teacher teacher) {
        this.teacher = teacher;
    }

    @Transient
    public String getTeacherId() {
        // Returns "" rather than null for a missing teacher because the teacher id is a String.
        return teacher == null ? "" : teacher.getId();
    }

    @Transient
    public String getTeacherName() {
        return teacher == null ? "" : teacher.getName();
    }

    @Column(name = "DA")
    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    /**
     * Formats the DA date through StringHelper.format, the same helper Training uses for its real
     * start and end dates.
     */
    @Transient
    public String getDateText() {
        return StringHelper.format(date);
    }

    @Column(name = "BEGIN_TIME")
    public String getBeginTime() {
        return beginTime;
    }

    public void setBeginTime(String beginTime) {
        this.beginTime = beginTime;
    }

    @Column(name = "END_TIME")
    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    /**
     * Begin and end times are stored as plain strings, not dates, so getLabel inserts them without
     * any formatting.
     */
    @Column(name = "ATTEND")
    public Boolean getAttend() {
        // Maps a null ATTEND to false, so callers never get null from this getter even though the
        // field can hold it.
        return Boolean.TRUE.equals(attend);
    }

    public void setAttend(Boolean attend) {
        this.attend = attend;
    }

    @Column(name = "D_IN")
    public Date getTimeIn() {
        return timeIn;
    }

    public void setTimeIn(Date timeIn) {
        this.timeIn = timeIn;
    }

    /**
     * Time-of-day text for D_IN, produced by StringHelper.formatTime; getTimeOutText does the same
     * for D_OUT.
     */
    @Transient
    public String getTimeInText() {
        return StringHelper.formatTime(timeIn);
    }

    @Column(name = "D_OUT")
    public Date getTimeOut() {
        return timeOut;
    }

    public void setTimeOut(Date timeOut) {
        this.timeOut = timeOut;
    }

    @Column(name = "CHANGE_CLASS_APPLY")
    public Integer getChangeClassApply() {
        return changeClassApply;
    }

    public void setChangeClassApply(Integer changeClassApply) {
        this.changeClassApply = changeClassApply;
    }

    @Column(name = "CHANGE_CLASS_STATUS")
    public Integer getChangeClassStatus() {
        return changeClassStatus;
    }

    public void setChangeClassStatus(Integer changeClassStatus) {
        this.changeClassStatus = changeClassStatus;
    }

    @Column(name = "CTIME")
    public Date getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }

    /**
     * Allows up to 4000 characters, twice the 2000 that Training uses for its own ARRANGEMENT
     * column.
     */
    @Column(name = "ARRANGEMENT", length = 4000)
    public String getArrangement() {
        return arrangement;
    }

    public void setArrangement(String arrangement) {
        this.arrangement = arrangement;
    }

    @Column(name = "UTIME")
    public Date getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(Date updateTime) {
        this.updateTime = updateTime;
    }

    @Transient
    public String getTimeOutText() {
        return StringHelper.formatTime(timeOut);
    }

    @Transient
    public String getLabel() {
        // Produces "dateText beginTime 至 endTime". beginTime and endTime are not null-checked, so
        // Java string concatenation writes a null one as the text "null".
        return getDateText() + " " + beginTime + " 至 " + endTime;
    }

    @Transient
    public Object getValue() {
        return id;
    }
}
