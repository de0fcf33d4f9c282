/*
 * Maps a file belonging to a follow-up record named by otherFollowUpId, storing its filename and
 * path.
 */
package one.widebox.dsejims.entities;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.SequenceGenerator;

@Entity(name = "T_OTHER_FOLLOW_UP_FILE")
public class OtherFollowUpFile implements Serializable {

	private static final long serialVersionUID = 1L;

	private Long id;
	/**
	 * This is a plain id column, not a mapped relation: no join is made and nothing is fetched
	 * with it. JPA neither checks nor cascades anything through it, so callers find files by
	 * matching this value.
	 */
	private Long otherFollowUpId;
	private String filename;
	private String filePath;

	/**
	 * allocationSize 1: each insert takes the next sequence value without caching a block.
	 */
	@Id
	@GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "other_follow_up_file_generator")
	@SequenceGenerator(name = "other_follow_up_file_generator", sequenceName = "other_follow_up_file_sequence", allocationSize = 1)
	@Column(name = "ID")
	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	@Column(name = "OTHER_FOLLOW_UP_ID")
	public Long getOtherFollowUpId() {
		return otherFollowUpId;
	}

	public void setOtherFollowUpId(Long otherFollowUpId) {
		this.otherFollowUpId = otherFollowUpId;
	}

	@Column(name = "FILENAME")
	public String getFilename() {
		return filename;
	}

	public void setFilename(String filename) {
		this.filename = filename;
	}

	@Column(name = "FILE_PATH")
	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}
}
