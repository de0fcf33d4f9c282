/*
 * Shows the application config record and edits it, switching between a read-only block and an
 * edit form. The persisted edit flag picks the block: the Edit action reloads the record and sets
 * the flag, while Cancel and a successful save clear it. Before the form binds submitted values,
 * the record is loaded again. Validation then checks the seven comma-separated e-mail lists and
 * rewrites each list that passes in normalized form. Finally onSuccess saves the record and logs
 * the change.
 */
package one.widebox.dsejims.components;

import java.util.ArrayList;
import java.util.List;

import one.widebox.dsejims.entities.AppConfig;
import one.widebox.dsejims.internal.StringHelper;
import one.widebox.dsejims.services.AppConfigService;

import org.apache.commons.lang.StringUtils;
import org.apache.tapestry5.Block;
import org.apache.tapestry5.annotations.BeginRender;
import org.apache.tapestry5.annotations.Component;
import org.apache.tapestry5.annotations.Persist;
import org.apache.tapestry5.annotations.Property;
import org.apache.tapestry5.corelib.components.Form;
import org.apache.tapestry5.hibernate.annotations.CommitAfter;
import org.apache.tapestry5.ioc.Messages;
import org.apache.tapestry5.ioc.annotations.Inject;

public class ConfigParam extends BaseComponent {
    @Component
    private Form editForm;
    @Inject
    private Messages messages;
    @Inject
    private AppConfigService appConfigService;
    @Inject
    private Block viewBlock;
    @Inject
    private Block editBlock;

    @Property
    private AppConfig row;

    /**
     * Kept in the session so the chosen block survives from the action request to the render that
     * follows it.
     */
    @Persist
    @Property
    private boolean edit;

    public void onPrepareForSubmit() {
        row = appConfigService.findAppConfig();
    }

    /**
     * Each list is checked on its own, so one submission can record several errors. A list that
     * passes is rewritten with its trimmed entries as a side effect.
     */
    public void onValidateFromEditForm() {
        if (isInvalidEmail(row.getEmailList1(), 1)) {
            editForm.recordError(messages.get("invalid-email1"));
        }
        if (isInvalidEmail(row.getEmailList2(), 2)) {
            editForm.recordError(messages.get("invalid-email2"));
        }
        if (isInvalidEmail(row.getEmailList3(), 3)) {
            editForm.recordError(messages.get("invalid-email3"));
        }
        if (isInvalidEmail(row.getEmailList4(), 4)) {
            editForm.recordError(messages.get("invalid-email4"));
        }
        if (isInvalidEmail(row.getEmailList5(), 5)) {
            editForm.recordError(messages.get("invalid-email5"));
        }
        if (isInvalidEmail(row.getEmailList6(), 6)) {
            editForm.recordError(messages.get("invalid-email6"));
        }
        if (isInvalidEmail(row.getEmailList7(), 7)) {
            editForm.recordError(messages.get("invalid-email7"));
        }
    }

    private boolean isInvalidEmail(String emailList, int num) {
        emailList = StringHelper.trim(emailList);
        String[] emailArray = StringUtils.split(emailList, ",");
        List<String> trimEmails = new ArrayList<String>();
        for (String email : emailArray) {
            email = StringHelper.trim(email);
            if (StringHelper.isNotBlank(email) &&
                    !email.matches("^(\\w)+(\\.\\w+)*@(\\w)+((\\.\\w+)+)$")) {
                return true;
            }
            trimEmails.add(email);
        }
        if (!trimEmails.isEmpty()) {
            updateEmailList(trimEmails, num);
        }
        return false;
    }

    /**
     * num picks which of the seven fields receives the joined list; a value outside 1 to 7 changes
     * nothing.
     */
    private void updateEmailList(List<String> trimEmails, int num) {
        String emailList = StringUtils.join(trimEmails, ",");
        switch (num) {
            case 1:
                row.setEmailList1(emailList);
                break;
            case 2:
                row.setEmailList2(emailList);
                break;
            case 3:
                row.setEmailList3(emailList);
                break;
            case 4:
                row.setEmailList4(emailList);
                break;
            case 5:
                row.setEmailList5(emailList);
                break;
            case 6:
                row.setEmailList6(emailList);
                break;
            case 7:
                row.setEmailList7(emailList);
                break;
            default:
                break;
        }
    }

    @CommitAfter
    public void onSuccess() {
        appConfigService.saveOrUpdateAppConfig(row);
        edit = false;
        logPage("Update Config Param", row);
    }

    @BeginRender
    public void beginRender() {
        row = appConfigService.findAppConfig();
    }

    public Object getActiveBlock() {
        return edit ? editBlock : viewBlock;
    }

    /**
     * Reloads the record before switching to the edit block, so the form starts from the stored
     * values.
     */
    public void onActionFromEdit() {
        beginRender();
        edit = true;
    }

    public void onActionFromCancel() {
        edit = false;
    }

    /**
     * Builds a message key from the string form of the flag; for example, a value that prints as Y
     * gives the key YesOrNo.Y.
     */
    public String getOpenAutoAssignShiftText() {
        return messages.get(new StringBuilder("YesOrNo.").append(row.getOpenAutoAssignShift()).toString());
    }
}
