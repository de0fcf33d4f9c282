/*
 * Admin page that shows one Log entry, chosen by the id in the page's activation context. Its
 * form's cancel action leads to the SysConfig page.
 */
package one.widebox.dsejims.pages;

import one.widebox.dsejims.base.AdminPage;
import one.widebox.dsejims.entities.Log;
import one.widebox.dsejims.services.AppService;

import org.apache.tapestry5.EventContext;
import org.apache.tapestry5.annotations.Component;
import org.apache.tapestry5.annotations.Persist;
import org.apache.tapestry5.annotations.Property;
import org.apache.tapestry5.corelib.components.Form;
import org.apache.tapestry5.ioc.annotations.Inject;

public class LogDetails extends AdminPage {
    @Component
    private Form detailsForm;

    @Inject
    private AppService appService;

    @Persist
    @Property
    private Long id;

    @Property
    private Log row;

    /**
     * Runs before the submitted form values are applied, so the row is loaded again for the
     * submission; the row itself is not kept between requests.
     */
    public void onPrepareForSubmit() {
        row = appService.findLog(id);
    }

    @Override
    public Object onActivate(EventContext eventContext) {
        super.onActivate(eventContext);
        // Cleared first so that a request with no context value shows no entry, rather than the id
        // kept from an earlier request.
        id = null;
        if (eventContext.getCount() > 0) {
            id = eventContext.get(Long.class, 0);
        }
        return null;
    }

    /**
     * Puts the id back into the page's links, so action and form requests activate with the same
     * entry.
     */
    public Long onPassivate() {
        return id;
    }

    public Object onActionFromCancel() {
        return SysConfig.class;
    }

    @Override
    public void beginRender() {
        super.beginRender();
        row = appService.findLog(id);
    }
}
