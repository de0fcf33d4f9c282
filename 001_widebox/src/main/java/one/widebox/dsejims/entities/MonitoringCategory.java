package one.widebox.dsejims.entities;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;

// A category of monitoring, chosen for an organization violation; the rows have fixed ids
@Entity(name = "T_MONITORING_CATEGORY")
public class MonitoringCategory implements Serializable {

	private static final long serialVersionUID = 1L;

	// the category of violations found by inspection tasks
	public static final Long TYPE_1 = 1L;

	private Long id;
	private Integer idx;
	private String name;

	public MonitoringCategory() {
	}

	public MonitoringCategory(Long id) {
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

	@Column(name = "IDX")
	public Integer getIdx() {
		return idx;
	}

	public void setIdx(Integer idx) {
		this.idx = idx;
	}

	@Column(name = "NAME")
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
