/*
 * Admin page that renders only for admin-level or supervisor-level users; anyone else is
 * redirected to Home when rendering begins.
 */
package one.widebox.dsejims.pages;

import one.widebox.dsejims.base.AdminPage;
import one.widebox.foggyland.tapestry5.RedirectException;

// the upload itself is the component UploadQuarterGrade
public class HandleOrganizationQuarterGrade extends AdminPage {

    @Override
    public void beginRender() {
        super.beginRender();
        if (!isAdminLevel() && !isSupervisorLevel()) {
            throw new RedirectException(Home.class);
        }
    }
}
