package one.widebox.dsejims.entities.immutable;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;

import org.hibernate.annotations.Immutable;

// only checked by CheckPV: no caller reads more than its id
@Immutable
@Entity(name = "PV_IMS_ORG_SESSION")
public class OrganizationSession implements Serializable {
	private static final long serialVersionUID = 1L;
	private Long id;

	@Id
	@Column(name = "ID")
	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}
}
