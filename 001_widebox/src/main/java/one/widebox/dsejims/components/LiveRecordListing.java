/*
 * Shows live records in a grid, filtered by a session-persisted example. Search and clear reset
 * the grid to page one, and clear also resets the filter. Each render creates the filter if it is
 * missing and reloads rows from AppService, passing a new empty list as the second argument.
 */
package one.widebox.dsejims.components;

import java.util.ArrayList;
import java.util.List;

import one.widebox.dsejims.entities.LiveRecord;
import one.widebox.dsejims.entities.examples.LiveRecordExample;
import one.widebox.dsejims.services.AppService;

import org.apache.tapestry5.annotations.BeginRender;
import org.apache.tapestry5.annotations.Component;
import org.apache.tapestry5.annotations.Persist;
import org.apache.tapestry5.annotations.Property;
import org.apache.tapestry5.ioc.annotations.Inject;

@SuppressWarnings("unused")
public class LiveRecordListing extends BaseComponent
{
    @Component
    private MyGrid grid;

    @Inject
    private AppService appService;

    @Property
    private List<LiveRecord> rows;

    @Property
    private LiveRecord row;

    @Persist
    @Property
    private LiveRecordExample example;

    public void onSelectedFromSearch()
    {
        grid.setCurrentPage(1);
    }

    public void onSelectedFromClear()
    {
        grid.setCurrentPage(1);

        example = new LiveRecordExample();
    }

    @BeginRender
    public void beginRender()
    {
        // Created on first render so the service call below never receives a null filter.
        if (example == null)
            example = new LiveRecordExample();

        rows = appService.listLiveRecord(example, new ArrayList<>());
    }
}
