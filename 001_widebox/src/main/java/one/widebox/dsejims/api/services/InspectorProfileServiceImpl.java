/*
 * Turns an API token into an InspectorProfile by finding a valid client session of it and reading
 * the inspector that session belongs to.
 */
package one.widebox.dsejims.api.services;

import one.widebox.dsejims.api.dtos.InspectorProfile;
import one.widebox.dsejims.entities.Inspector;
import one.widebox.dsejims.entities.InspectorClientSession;
import one.widebox.dsejims.services.InspectorClientSessionService;
import one.widebox.foggyland.tapestry5.hibernate.services.Dao;

import org.apache.tapestry5.ioc.annotations.Inject;

public class InspectorProfileServiceImpl implements InspectorProfileService {
    @Inject
    private Dao dao;
    @Inject
    private InspectorClientSessionService inspectorClientSessionService;

    @Override
    public InspectorProfile findInspectorProfile(String token) {
        // null when no session of that token is valid now
        InspectorClientSession clientSession = inspectorClientSessionService.findValidInspectorClientSessionByToken(token);
        // A session without an id counts as none: the caller then gets null, which ApiExecutorImpl
        // answers with code 5001.
        if (clientSession.getId() == null) {
            return null;
        }
        // Loaded by the session's inspector id; the login id and name are copied from it.
        Inspector inspector = dao.findById(Inspector.class, clientSession.getInspectorId());
        InspectorProfile profile = new InspectorProfile();
        // appVersion is left unset here, and ApiExecutorImpl overwrites the device id with the
        // request's.
        profile.setDeviceId(clientSession.getDeviceId());
        profile.setInspectorId(clientSession.getInspectorId());
        profile.setLoginId(inspector.getLoginId());
        profile.setName(inspector.getName());
        profile.setToken(clientSession.getToken());
        profile.setTokenValidTime(clientSession.getValidTime());
        return profile;
    }
}
