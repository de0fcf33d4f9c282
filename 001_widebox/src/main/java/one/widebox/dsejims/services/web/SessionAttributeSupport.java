/*
 * Names the session attribute keys under which the current user's level, ids and names are kept,
 * and declares typed getters that read those values back.
 */
package one.widebox.dsejims.services.web;

import one.widebox.dsejims.entities.enums.UserLevel;

public interface SessionAttributeSupport {

    String USER_LEVEL = "app.user.level";
    String USER_ID = "app.user.id";
    String USER_CNAME = "app.user.cname";
    String USER_DISPLAY_NAME = "app.user.displayName";
    String INSPECTOR_ID = "app.inspector.id";
    String USER_SID= "app.user.sid";

    UserLevel getCurrentUserLevel();

    String getCurrentUserId();

    String getCurrentUserChiname();

    String getCurrentUserDisplayName();

    Long getCurrentInspectorId();
}
