/*
 * Read-only Hibernate view that links a training, by numeric TRAINING_ID, to a teacher, by string
 * TEACHER_ID, under its own numeric ID. Both links are raw ids rather than relations, so reading a
 * row loads no training or teacher.
 */
package one.widebox.dsejims.entities.immutable;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;

import org.hibernate.annotations.Immutable;

@Immutable
@Entity(name = "PV_IMS_TEACHER_BACKUP")
public class TeacherBackup implements Serializable {
	private static final long serialVersionUID = 1L;
	private Long id;
	private Long trainingId;
	private String teacherId;

	@Id
	@Column(name = "ID")
	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	@Column(name = "TRAINING_ID")
	public Long getTrainingId() {
		return trainingId;
	}

	public void setTrainingId(Long trainingId) {
		this.trainingId = trainingId;
	}

	@Column(name = "TEACHER_ID")
	public String getTeacherId() {
		return teacherId;
	}

	public void setTeacherId(String teacherId) {
		this.teacherId = teacherId;
	}
}
