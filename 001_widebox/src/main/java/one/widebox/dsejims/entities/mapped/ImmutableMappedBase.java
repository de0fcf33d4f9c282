/*
 * Mapped superclass that gives each subclass entity an ID primary key and a raw ORG_ID column. The
 * organization is kept as a number, not a relation, so no organization row is loaded. The id has
 * no generator, so rows must already carry their ids.
 */
package one.widebox.dsejims.entities.mapped;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Id;
import javax.persistence.MappedSuperclass;

@MappedSuperclass
public abstract class ImmutableMappedBase implements Serializable {
	private static final long serialVersionUID = 1L;
	private Long id;
	private Long orgId;

	@Id
	@Column(name = "ID")
	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	@Column(name = "ORG_ID")
	public Long getOrgId() {
		return orgId;
	}

	public void setOrgId(Long orgId) {
		this.orgId = orgId;
	}
}
