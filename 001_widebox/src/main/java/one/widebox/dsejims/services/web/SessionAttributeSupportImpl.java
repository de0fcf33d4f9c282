/*
 * Reads current-user details from the session through WebSupport, with one getter for each key
 * constant from SessionAttributeSupport, and casts each stored value to the getter's return type.
 */
package one.widebox.dsejims.services.web;

import one.widebox.dsejims.entities.enums.UserLevel;
import one.widebox.foggyland.tapestry5.services.WebSupport;

import org.apache.tapestry5.ioc.annotations.Inject;

public class SessionAttributeSupportImpl implements SessionAttributeSupport {

    @Inject
    private WebSupport webSupport;

    @Override
    public UserLevel getCurrentUserLevel() {
        // The value stored under USER_LEVEL must be a UserLevel, or this cast throws
        // ClassCastException; the other getters have the same need for their types.
        return (UserLevel) webSupport.getSessionAttribute(USER_LEVEL);
    }

    @Override
    public String getCurrentUserId() {
        return (String) webSupport.getSessionAttribute(USER_ID);
    }

    @Override
    public String getCurrentUserChiname() {
        return (String) webSupport.getSessionAttribute(USER_CNAME);
    }

    @Override
    public String getCurrentUserDisplayName() {
        return (String) webSupport.getSessionAttribute(USER_DISPLAY_NAME);
    }

    @Override
    public Long getCurrentInspectorId() {
        return (Long) webSupport.getSessionAttribute(INSPECTOR_ID);
    }
}
