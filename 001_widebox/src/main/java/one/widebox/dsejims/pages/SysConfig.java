/*
 * Admin-only settings page that shows one named block of its template at a time, chosen by the
 * active category kept by the base page, and opens on the configParam block when none is set.
 */
package one.widebox.dsejims.pages;

import one.widebox.dsejims.base.AdminPage;
import one.widebox.foggyland.tapestry5.RedirectException;

import org.apache.tapestry5.ComponentResources;
import org.apache.tapestry5.ioc.annotations.Inject;

@SuppressWarnings("unused")
public class SysConfig extends AdminPage {

    public static final String DEFAULT_PAGE = "configParam";


    @Inject
    private ComponentResources resources;

    

    @Override
    public void beginRender() {
        super.beginRender();
        if (!isAdminLevel()) {
            // Non-admins are sent to Home before any block is rendered.
            throw new RedirectException(Home.class);
        }
        if(this.getActiveCategory()==null){
            setActiveCategory(DEFAULT_PAGE);
        }
    }
    public Object getActiveBlock() {
        // The category string is used directly as a block id, so each category value needs a block
        // of the same id in the template.
        return resources.getBlock(getActiveCategory());
    }
}
