/*
 * Looks up the profile of the inspector signed in with a token.
 */
package one.widebox.dsejims.api.services;

import one.widebox.dsejims.api.dtos.InspectorProfile;

public interface InspectorProfileService {
    InspectorProfile findInspectorProfile(String token);
}
