/*
 * Logs a user in from a sid request parameter by checking it with an external authentication
 * service. The service's URL and credentials come from the stored app config. The reply is parsed
 * as JSON, and the upper-cased user id is matched against inspectors and staff users to set four
 * role flags. If any role is found, the flags, the user level and the user's identity go into the
 * session, and the user is sent to Home. No role gives a 403. Any parsing or lookup error falls
 * through to a failure log, and the raw reply is streamed back.
 */
package one.widebox.dsejims.pages;

import one.widebox.dsejims.base.PublicPage;
import one.widebox.dsejims.entities.AppConfig;
import one.widebox.dsejims.entities.Inspector;
import one.widebox.dsejims.entities.User;
import one.widebox.dsejims.entities.enums.UserLevel;
import one.widebox.dsejims.entities.enums.UserType;
import one.widebox.dsejims.entities.immutable.Staff;
import one.widebox.dsejims.internal.ApplicationConstants;
import one.widebox.dsejims.internal.StringHelper;
import one.widebox.dsejims.services.AppConfigService;
import one.widebox.dsejims.services.InspectionService;
import one.widebox.dsejims.services.UserService;
import one.widebox.foggyland.dsej.DsejUtils;
import one.widebox.foggyland.tapestry5.JSONStreamResponse;
import one.widebox.foggyland.tapestry5.services.WebSupport;

import org.apache.tapestry5.EventContext;
import org.apache.tapestry5.annotations.ActivationRequestParameter;
import org.apache.tapestry5.annotations.SessionAttribute;
import org.apache.tapestry5.ioc.annotations.Inject;
import org.apache.tapestry5.json.JSONObject;
import org.apache.tapestry5.services.PersistentLocale;
import org.apache.tapestry5.util.TextStreamResponse;

public class Sso extends PublicPage {

	@SessionAttribute("app.user.sid")
	private String currentSid;
	@SessionAttribute("app.user.level")
	private UserLevel userLevel;
	@SessionAttribute("app.user.id")
	private String currentUserId;
	@SessionAttribute("app.user.cname")
	private String currentUserChiName;
	@SessionAttribute("app.user.displayName")
	private String currentUserDisplayName;
	@SessionAttribute("app.inspector.id")
	private Long currentInspectorId;

	/**
	 * The four role flags are session attributes read by the rest of the application; this page
	 * resets and recomputes them on every login.
	 */
	@SessionAttribute("inspectorRight")
	private boolean inspectorRight;
	@SessionAttribute("coordinatorRight")
	private boolean coordinatorRight;
	@SessionAttribute("supervisorRight")
	private boolean supervisorRight;
	@SessionAttribute("adminRight")
	private boolean adminRight;

	@Inject
	private PersistentLocale persistentLocale;
	
	@Inject
	private AppConfigService appConfigService;
	@Inject
	private UserService userService;
	@Inject
	private InspectionService inspectionService;
	@Inject
	private WebSupport webSupport;
	
	@ActivationRequestParameter("sid")
	private String sid;

	@Override
	public Object onActivate(EventContext eventContext) {
		super.onActivate(eventContext);
		logger.info("onActivate(EventContext)");

		// The literal sid "test" returns a plain-text reply without touching the session or
		// calling the authentication service.
		if ("test".equals(sid)) {
			return new TextStreamResponse("text/plain", "test");
		}
		
		// Cleared first so flags from an earlier login in the same session cannot carry over when
		// this login grants fewer roles.
		inspectorRight = false;
		coordinatorRight = false;
		supervisorRight = false;
		adminRight = false;

		AppConfig c = appConfigService.findAppConfig();
		String jsonText = DsejUtils.authenticateWithSid(c.getAuthApiUrl(), c.getAuthApiUsr(), c.getAuthApiPwd(), sid);

		try {
			JSONObject jsonObject = new JSONObject(jsonText);
			// The SUCCESS field holds JSON as a string, so it is parsed a second time; if the
			// field is missing, getString throws and the catch below leads to the failure reply.
			String successStr = jsonObject.getString("SUCCESS");
			JSONObject success = new JSONObject(successStr);
			if (success != null) {
				String loginId = StringHelper.toUpperCase(success.getString("userid"));
				Inspector inspector = inspectionService.findInspectorByLoginId(loginId);
				// Inspector access depends only on an inspector record with this login id and is
				// independent of the staff user type.
				if (inspector != null) {
					inspectorRight = true;
				}
				// staff
				User user = null;
				Staff staff = inspectionService.findStaffByLoginId(loginId);
				if (staff != null) {
					user = userService.findUserByStaffId(staff.getId());
					if (user != null) {
						UserType userType = user.getType();
						// A user has a single type, so at most one of admin, supervisor and
						// coordinator is set here.
						adminRight = UserType.ADMIN.equals(userType);
						supervisorRight = UserType.SUPERVISOR.equals(userType);
						coordinatorRight = UserType.COORDINATOR.equals(userType);
					}
				}

				// For example, a staff member with no user record who is also not an inspector
				// gets all four flags false and is refused.
				boolean hasRightToLogin = inspectorRight || adminRight || supervisorRight || coordinatorRight;
				if (!hasRightToLogin) {
					return ApplicationConstants.HTTP_ERROR_403;
				}
				
				setSessionAttributes(inspector, user, staff, loginId);

				logger.info("onActivate(EventContext), Login OK.");
				return Home.class;
			}
		} catch (Exception ex) {

		}

		logger.info("onActivate(EventContext), Login failed.");
		return new JSONStreamResponse(jsonText);
	}

	/**
	 * The level follows a fixed precedence: inspector, then coordinator, supervisor, admin. For
	 * example, a login that is both an inspector and an ADMIN user gets INSPECTOR level while
	 * adminRight stays true. If both an inspector and a user exist, the user branch runs last and
	 * replaces the id and name with the staff values; the inspector id set before is kept.
	 */
	private void setSessionAttributes(Inspector inspector, User user, Staff staff, String loginId) {
		currentSid = sid;

		if (inspectorRight) {
			userLevel = UserLevel.INSPECTOR;
		} else if (coordinatorRight) {
			userLevel = UserLevel.COORDINATOR;
		} else if (supervisorRight) {
			userLevel = UserLevel.SUPERVISOR;
		} else if (adminRight) {
			userLevel = UserLevel.ADMIN;
		}

		if (inspector != null) {
			currentUserId = inspector.getLoginId();
			currentInspectorId = inspector.getId();
			currentUserChiName = StringHelper.trim(inspector.getName());
			currentUserDisplayName = loginId;
		}
		if (user != null) {
			currentUserId = staff.getLoginId();
			currentUserChiName = StringHelper.trim(staff.getName());
			currentUserDisplayName = loginId;
		}
	}
}
