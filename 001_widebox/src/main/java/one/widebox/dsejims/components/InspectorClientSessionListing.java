/*
 * Searches inspector client sessions with a session-persisted filter example and shows them in a
 * grid, newest createTime first by default. Search and clear reset the grid to page one, and clear
 * also replaces the filter with a blank one. Each row can be invalidated or deleted by id, each in
 * its own committed transaction.
 */
package one.widebox.dsejims.components;

import java.util.List;

import one.widebox.dsejims.entities.InspectorClientSession;
import one.widebox.dsejims.entities.enums.TokenStatus;
import one.widebox.dsejims.entities.examples.InspectorClientSessionExample;
import one.widebox.dsejims.services.InspectorClientSessionService;

import org.apache.tapestry5.annotations.Component;
import org.apache.tapestry5.annotations.Persist;
import org.apache.tapestry5.annotations.Property;
import org.apache.tapestry5.hibernate.annotations.CommitAfter;
import org.apache.tapestry5.ioc.annotations.Inject;

@SuppressWarnings("unused")
public class InspectorClientSessionListing extends BaseComponent
{
    @Component
    private MyGrid grid;

    @Inject
    private InspectorClientSessionService inspectorClientSessionService;

    @Property
    private List<InspectorClientSession> rows;

    @Property
    private InspectorClientSession row;

    @Persist
    @Property
    private InspectorClientSessionExample example;

    public int getRowCount()
    {
        return rows.size();
    }

    public void onSelectedFromSearch()
    {
        grid.setCurrentPage(1);
    }

    public void onSelectedFromClear()
    {
        grid.setCurrentPage(1);

        example = new InspectorClientSessionExample();
    }

    /**
     * Runs as the begin-render phase by Tapestry's method-name convention. It creates the filter
     * on first use so the service always receives one.
     */
    public void beginRender()
    {
        if (example == null)
            example = new InspectorClientSessionExample();

        rows = inspectorClientSessionService.listInspectorClientSession(example);
        // Two calls on createTime sort it ascending, then toggle it to descending.
        if (getRowCount() > 0 && grid.getSortModel().getSortConstraints().size() == 0)
        {
            grid.getSortModel().updateSort("createTime");
            grid.getSortModel().updateSort("createTime");
        }
    }

    @CommitAfter
    public void onActionFromInvalidate(Long id)
    {
        inspectorClientSessionService.invalidateInspectorClientSession(id);
    }

    @CommitAfter
    public void onActionFromDelete(Long id)
    {
        inspectorClientSessionService.deleteInspectorClientSession(id);
    }

    public boolean isShowInvalidateLink()
    {
        // Only sessions whose status is VALID offer the invalidate link.
        return TokenStatus.VALID.equals(row.getStatus());
    }
}
