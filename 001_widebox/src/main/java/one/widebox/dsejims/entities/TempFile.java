/*
 * Maps a report file stored in the database: its filename, the owning user id, a ReportType, a
 * time and the file bytes themselves.
 */
package one.widebox.dsejims.entities;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Lob;
import javax.persistence.SequenceGenerator;

import one.widebox.dsejims.entities.enums.ReportType;

// A report made in the background for a user, kept until the day after (AppService.deleteTempFileBeforeToday)
@Entity(name = "T_TEMP_FILE")
public class TempFile implements Serializable {

	private static final long serialVersionUID = 1L;

	private Long id;
	private String filename;
	private String userId;
	private ReportType reportType;
	private Date time;
	/**
	 * The whole file is one byte array in a Lob column, so loading a TempFile brings its full
	 * contents into memory.
	 */
	private byte[] data;

	/**
	 * allocationSize 1: one sequence value per insert.
	 */
	@Id
	@GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "temp_file_generator")
	@SequenceGenerator(name = "temp_file_generator", sequenceName = "temp_file_sequence", allocationSize = 1)
	@Column(name = "ID")
	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	@Column(name = "FILENAME")
	public String getFilename() {
		return filename;
	}

	public void setFilename(String filename) {
		this.filename = filename;
	}

	/**
	 * A plain string, not a link to User, so nothing in this mapping checks it against existing
	 * accounts.
	 */
	@Column(name = "USER_ID")
	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	/**
	 * Stored by constant name, so renaming a ReportType constant leaves old rows unreadable.
	 */
	@Enumerated(EnumType.STRING)
	@Column(name = "REPORT_TYPE")
	public ReportType getReportType() {
		return reportType;
	}

	public void setReportType(ReportType reportType) {
		this.reportType = reportType;
	}

	@Column(name = "REPORT_TIME")
	public Date getTime() {
		return time;
	}

	public void setTime(Date time) {
		this.time = time;
	}

	@Lob
	@Column(name = "DATA")
	public byte[] getData() {
		return data;
	}

	public void setData(byte[] data) {
		this.data = data;
	}
}
