/*
 * Looks up the current login id both as a user and as an inspector, and turns the status of the
 * record it finds into a localized label.
 */
package one.widebox.dsejims.components;

import one.widebox.dsejims.entities.Inspector;
import one.widebox.dsejims.entities.User;
import one.widebox.dsejims.services.InspectionService;
import one.widebox.dsejims.services.UserService;

import org.apache.tapestry5.annotations.BeginRender;
import org.apache.tapestry5.annotations.Property;
import org.apache.tapestry5.ioc.Messages;
import org.apache.tapestry5.ioc.annotations.Inject;

public class UserAccountInfo extends BaseComponent
{
    @Inject
    private UserService userService;
    @Inject
    private InspectionService inspectionService;
    @Inject
    private Messages messages;

    @Property
    private String userId;

    @Property
    private String statusText;

    @BeginRender
    public void beginRender()
    {
        User user=userService.findUserByLoginId(getCurrentUserId());
        Inspector inspector=inspectionService.findInspectorByLoginId(getCurrentUserId());

        // A user record takes precedence over an inspector. The message key is "UserStatus."
        // followed by the status's toString, so a status ACTIVE reads the message
        // UserStatus.ACTIVE. A null status gives an empty label.
        if (user!=null)
        {
            statusText=user.getStatus()==null?"": messages.get("UserStatus."+user.getStatus().toString());
        }
        else
        {
            statusText=inspector.getStatus()==null?"": messages.get("UserStatus."+inspector.getStatus().toString());
        }
    }
}
