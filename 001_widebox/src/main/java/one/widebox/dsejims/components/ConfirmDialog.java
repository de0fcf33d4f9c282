/*
 * Holds the texts and target id of a confirmation dialog. Each text defaults to a message-catalog
 * entry and targetId defaults to the literal confirm-model. Bindings without a prefix are read as
 * literal text.
 */
package one.widebox.dsejims.components;

import org.apache.tapestry5.annotations.Parameter;
import org.apache.tapestry5.annotations.Property;

public class ConfirmDialog {
    @Parameter(name = "confirmTitle", value = "message:confirm-title", defaultPrefix = "literal")
    @Property
    private String confirmTitle;
    @Parameter(name = "confirmMessage", value = "message:confirm-message", defaultPrefix = "literal")
    @Property
    private String confirmMessage;
    @Parameter(name = "cancelBtnLabel", value = "message:cancel-btn-label", defaultPrefix = "literal")
    @Property
    private String cancelBtnLabel;
    @Parameter(name = "targetId", value = "confirm-model", defaultPrefix = "literal")
    @Property
    private String targetId;
}
