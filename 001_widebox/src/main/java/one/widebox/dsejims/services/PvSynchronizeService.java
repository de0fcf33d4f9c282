/*
 * Declares the public-view synchronization operations. The bulk updates carry @CommitAfter, while
 * the single-organization update and the count do not.
 */
package one.widebox.dsejims.services;

import org.apache.tapestry5.hibernate.annotations.CommitAfter;

public interface PvSynchronizeService {
    @CommitAfter
    void updateEmployeeFromPublicView();

    @CommitAfter
    void updateOrganizationFromPublicView();

    void updateOrganizationFromPublicView(Long organizationId);

    @CommitAfter
    void updateInspectorEmail();

    int numOfOrganization();
}
