/*
 * Manages inspector client sessions stored through the injected Dao, each holding a random token,
 * a device id, a status and a validTime. A session counts as valid only while its status is VALID
 * and its validTime is not earlier than the current time from timeSupport; nothing here writes
 * expiry back to the status, so both valid-session queries check both conditions. Invalidation
 * flips status to INVALID and saves each row, and createClientSession issues new VALID sessions
 * that the token lookup later matches.
 */
package one.widebox.dsejims.services;

import java.util.Arrays;
import java.util.Date;
import java.util.List;

import one.widebox.dsejims.entities.InspectorClientSession;
import one.widebox.dsejims.entities.enums.TokenStatus;
import one.widebox.dsejims.entities.examples.InspectorClientSessionExample;
import one.widebox.dsejims.internal.StringHelper;
import one.widebox.foggyland.tapestry5.hibernate.services.Dao;
import one.widebox.foggyland.tapestry5.services.TimeSupport;
import one.widebox.foggyland.utils.CalendarHelper;

import org.apache.tapestry5.ioc.annotations.Inject;
import org.hibernate.criterion.Restrictions;

public class InspectorClientSessionServiceImpl implements InspectorClientSessionService {
    private static final int TOKEN_VALID_DAYS = 30;

    @Inject
    private Dao dao;

    @Inject
    private TimeSupport timeSupport;

    @Override
    public InspectorClientSession findInspectorClientSession(Long id) {
        return dao.findById(InspectorClientSession.class, id);
    }

    @Override
    public List<InspectorClientSession> listInspectorClientSession(InspectorClientSessionExample example) {
        return dao.list(InspectorClientSession.class, example);
    }

    @Override
    public List<InspectorClientSession> listInspectorClientSessionOfStaffId(String staffId) {
        // Returns every session for the staff id, whatever its status or validTime.
        return dao.list(InspectorClientSession.class, Arrays.asList(Restrictions.eq("staffId", staffId)));
    }

    @Override
    public List<InspectorClientSession> listValidInspectorClientSessionOfStaffId(String staffId) {
        Date now = timeSupport.getCurrentTime();
        return dao.list(InspectorClientSession.class, Arrays.asList(Restrictions.eq("staffId", staffId),
            Restrictions.ge("validTime", now), Restrictions.eq("status", TokenStatus.VALID)));
    }

    @Override
    public void invalidateInspectorClientSession(Long inspectoId) {
        // Filters on status alone, so sessions already past validTime but still marked VALID are
        // flipped too.
        List<InspectorClientSession> list = dao.list(InspectorClientSession.class,
            Arrays.asList(Restrictions.eq("inspectorId", inspectoId), Restrictions.eq("status", TokenStatus.VALID)));
        for (InspectorClientSession clientSession : list) {
            clientSession.setStatus(TokenStatus.INVALID);
            dao.saveOrUpdate(clientSession);
        }
    }

    @Override
    public void invalidateInspectorClientSessionOfStaffId(String staffId) {
        // Reuses the valid-session query, so unlike the inspector-id variant above, expired
        // sessions that still say VALID keep that status.
        List<InspectorClientSession> list = listValidInspectorClientSessionOfStaffId(staffId);
        for (InspectorClientSession clientSession : list) {
            clientSession.setStatus(TokenStatus.INVALID);
            dao.saveOrUpdate(clientSession);
        }
    }

    @Override
    public void deleteInspectorClientSession(Long id) {
        dao.delete(InspectorClientSession.class, id);
    }

    @Override
    public InspectorClientSession findValidInspectorClientSessionByToken(String token) {
        Date now = timeSupport.getCurrentTime();
        // A token flipped to INVALID or past its validTime no longer matches here.
        return dao.findOne(InspectorClientSession.class, Arrays.asList(Restrictions.eq("token", token),
            Restrictions.ge("validTime", now), Restrictions.eq("status", TokenStatus.VALID)));
    }

    @Override
    public InspectorClientSession createClientSession(Long inspectorId, String deviceId) {
        Date now = timeSupport.getCurrentTime();
        Date tomorrow = CalendarHelper.tomorrow();
        // the session stays valid until one minute before tomorrow begins
        Date validTime = CalendarHelper.increaseMinutes(tomorrow, -1);
        InspectorClientSession clientSession = new InspectorClientSession();
        clientSession.setDeviceId(deviceId);
        clientSession.setInspectorId(inspectorId);
        // The token is what findValidInspectorClientSessionByToken matches on; it comes from
        // StringHelper.generateRandomBase32 with 20 as its argument.
        clientSession.setToken(StringHelper.generateRandomBase32(20));
        clientSession.setStatus(TokenStatus.VALID);
        clientSession.setCreateTime(now);
        clientSession.setValidTime(validTime);
        // Saved before returning, so the caller receives a session already handed to the Dao.
        dao.saveOrUpdate(clientSession);
        return clientSession;
    }
}
