/*
 * Declares lookup, listing, invalidation, deletion and creation of client sessions for inspectors,
 * keyed by session id, inspector id, staff id string or token.
 */
package one.widebox.dsejims.services;

import java.util.List;

import one.widebox.dsejims.entities.InspectorClientSession;
import one.widebox.dsejims.entities.examples.InspectorClientSessionExample;

public interface InspectorClientSessionService {
    InspectorClientSession findInspectorClientSession(Long id);

    List<InspectorClientSession> listInspectorClientSession(InspectorClientSessionExample example);

    List<InspectorClientSession> listInspectorClientSessionOfStaffId(String staffId);

    List<InspectorClientSession> listValidInspectorClientSessionOfStaffId(String staffId);

    /**
     * Works from an inspector id, while the OfStaffId variant below works from a staff id string.
     */
    void invalidateInspectorClientSession(Long inspectorId);

    void invalidateInspectorClientSessionOfStaffId(String staffId);

    void deleteInspectorClientSession(Long id);

    InspectorClientSession findValidInspectorClientSessionByToken(String token);

    InspectorClientSession createClientSession(Long inspectorId, String deviceId);
}
