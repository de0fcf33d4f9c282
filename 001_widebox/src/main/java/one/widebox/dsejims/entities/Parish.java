/*
 * Maps a parish code-table row with a string id, a name and an idx column.
 */
package one.widebox.dsejims.entities;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;

// Code table: a parish (堂區) of Macao
@Entity(name = "T_PARISH")
public class Parish implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String name;
	private Integer idx;

	/**
	 * There is no generator, so the string id must be set before the row is persisted. Subdistrict
	 * refers to it through PARISH_ID.
	 */
	@Id
	@Column(name = "ID")
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	@Column(name = "NAME")
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	@Column(name = "IDX")
	public Integer getIdx() {
		return idx;
	}

	public void setIdx(Integer idx) {
		this.idx = idx;
	}
}
