/*
 * Admin page that shows the report block named by the active category, falling back to the
 * report_A7 block when none is set before rendering.
 */
package one.widebox.dsejims.pages;

import one.widebox.dsejims.base.AdminPage;

import org.apache.tapestry5.ComponentResources;
import org.apache.tapestry5.ioc.annotations.Inject;

// the active category names the block holding one Report_* component
public class Reports extends AdminPage {

    public static final String DEFAULT_PAGE = "report_A7";

    @Inject
    private ComponentResources resources;

    @Override
    public void beginRender() {
        super.beginRender();
        if (getActiveCategory() == null) {
            setActiveCategory(DEFAULT_PAGE);
        }
    }

    /**
     * The block id equals the category name.
     */
    public Object getActiveBlock() {
        return resources.getBlock(getActiveCategory());
    }
}
