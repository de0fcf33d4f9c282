/*
 * Read-only entity over V_ORG_HAS_TRAINING whose only mapped column is the ORG_ID key, so each
 * loaded instance carries just that id.
 */
package one.widebox.dsejims.entities.immutable;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;

import org.hibernate.annotations.Immutable;

@Immutable
@Entity(name="V_ORG_HAS_TRAINING")
public class OrgHasTraining implements Serializable {
	private static final long serialVersionUID = 1L;
	private Long id;
	

	@Id
	@Column(name="ORG_ID")
	public Long getId() {
		return id;
	}
	public void setId(Long id) {
		this.id = id;
	}

	
}
