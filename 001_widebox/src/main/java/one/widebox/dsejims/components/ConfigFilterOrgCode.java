/*
 * Edits the filter org code on the application config record. The record is loaded before render
 * and before submitted values are bound; validation strips spaces; on success the record is saved
 * and the change is logged.
 */
package one.widebox.dsejims.components;

import one.widebox.dsejims.entities.AppConfig;
import one.widebox.dsejims.internal.StringHelper;
import one.widebox.dsejims.services.AppConfigService;

import org.apache.tapestry5.annotations.BeginRender;
import org.apache.tapestry5.annotations.Property;
import org.apache.tapestry5.hibernate.annotations.CommitAfter;
import org.apache.tapestry5.ioc.Messages;
import org.apache.tapestry5.ioc.annotations.Inject;

public class ConfigFilterOrgCode extends BaseComponent {
    @Inject
    private Messages messages;
    @Inject
    private AppConfigService appConfigService;

    @Property
    private AppConfig row;

    public void onPrepareForSubmit() {
        row = appConfigService.findAppConfig();
    }

    /**
     * Removes every space character but no other whitespace, so " AB1, CD2 " becomes "AB1,CD2". A
     * blank value is left as it is.
     */
    public void onValidateFromDetailsForm() {
        String filterOrgCode = row.getFilterOrgCode();
        if (StringHelper.isNotBlank(filterOrgCode)) {
            row.setFilterOrgCode(filterOrgCode.replace(" ", ""));
        }
    }

    @CommitAfter
    public void onSuccess() {
        appConfigService.saveOrUpdateAppConfig(row);
        logPage("Update Filter Org Code", row);
    }

    @BeginRender
    public void beginRender() {
        row = appConfigService.findAppConfig();
    }
}
