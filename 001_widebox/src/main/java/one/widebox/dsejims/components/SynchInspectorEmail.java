/*
 * Handles the success event of a form in this component by calling updateInspectorEmail on
 * PvSynchronizeService and then posting the calculate-finished message as an info alert.
 * @CommitAfter commits the transaction after the handler returns.
 */
package one.widebox.dsejims.components;

import one.widebox.dsejims.services.PvSynchronizeService;

import org.apache.tapestry5.alerts.AlertManager;
import org.apache.tapestry5.hibernate.annotations.CommitAfter;
import org.apache.tapestry5.ioc.Messages;
import org.apache.tapestry5.ioc.annotations.Inject;

public class SynchInspectorEmail extends BaseComponent {
    @Inject
    private PvSynchronizeService pvSynchronizeService;

    @Inject
    private AlertManager alertManager;

    @Inject
    private Messages messages;

    @CommitAfter
    public void onSuccess() {
        pvSynchronizeService.updateInspectorEmail();
        alertManager.info(messages.get("calculate-finished"));
    }
}
