/*
 * Read-only Hibernate entity for PV_IMS_CODE_TITLE rows, each keyed by a string id and holding two
 * descriptions, name (DESCRI_C) and porName (DESCRI_P). Hibernate's @Immutable means changes made
 * through the setters are never written back. getLabel goes through getName and so inherits its
 * fallback, getPorLabel returns porName unchanged, and getValue returns the id.
 */
package one.widebox.dsejims.entities.immutable;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Transient;

import one.widebox.dsejims.internal.StringHelper;
import one.widebox.foggyland.tapestry5.AbstractGovOptionModel;

import org.apache.tapestry5.beaneditor.Validate;
import org.hibernate.annotations.Immutable;

@Immutable
@Entity(name = "PV_IMS_CODE_TITLE")
public class Rank extends AbstractGovOptionModel implements Serializable {
    private static final long serialVersionUID = 1L;

    private String id;
    private String name;
    private String porName;

    public final static String TYPE_99983 = "99983";

    public Rank() {
    }

    public Rank(String id) {
        this.id = id;
    }

    @Id
    @Column(name = "ID")
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    @Validate("required")
    @Column(name = "DESCRI_C")
    public String getName() {
        // Falls back to porName whenever name is blank by StringHelper's test. For example, name
        // "" with porName "X" returns "X"; if both are blank, porName is returned as it stands.
        return StringHelper.isNotBlank(name) ? name : porName;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Column(name = "DESCRI_P")
    public String getPorName() {
        return porName;
    }

    public void setPorName(String porName) {
        this.porName = porName;
    }

    @Transient
    public String getLabel() {
        return getName();
    }

    @Transient
    public String getPorLabel() {
        return porName;
    }

    @Transient
    public Object getValue() {
        return id;
    }
}
