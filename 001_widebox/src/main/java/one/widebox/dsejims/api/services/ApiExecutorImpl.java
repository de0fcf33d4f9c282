package one.widebox.dsejims.api.services;

import one.widebox.dsejims.api.ResponseMessage;
import one.widebox.dsejims.api.dtos.InspectorProfile;

import org.apache.tapestry5.ioc.annotations.Inject;

/*
 * Codes of the answers (ResponseMessage.code):
 *    0  ok
 * 4001  not a POST, or the body can't be read (UserApi)
 * 4002  no apiname (UserApi)
 * 4003  unknown apiname
 * 4004  no token, for a call other than login
 * 5001  token unknown, expired or logged out (no valid InspectorClientSession)
 * 6001  server error: an exception (UserApi, ApiServiceImpl)
 * 7001  inspection task not found (cancel: or not pending)
 * 7002  inspection task neither pending nor inspected: it can't be changed
 * 7003  status not changed: a signature is missing
 * 7004  the class of the task is cancelled (change of class applied for and not yet decided)
 * 9001  login: wrong login id or password
 * 9002  login: the inspector's status is not normal
 * 5002-5004 and 9999 are not used. The apikey is not checked (the code holds no key to compare
 * with), and no call reads apiVersion.
 */
public class ApiExecutorImpl implements ApiExecutor {
    @Inject
    private ApiService apiService;
    @Inject
    private InspectorProfileService inspectorProfileService;

    @Override
    public ResponseMessage execute(String apiKey, String apiName, String token, String deviceId, Integer appVersion, Integer apiVersion, String jsonData) {
        if ("login".equals(apiName)) {
            InspectorProfile accountProfile = new InspectorProfile();
            accountProfile.setDeviceId(deviceId);
            accountProfile.setAppVersion(appVersion);
            return apiService.login(accountProfile, jsonData);
        }
        if (token == null) {
            return ResponseMessage.RESPONSE_4004;
        }
        InspectorProfile profile = inspectorProfileService.findInspectorProfile(token);
        if (profile == null) {
            return ResponseMessage.RESPONSE_5001;
        }
        profile.setDeviceId(deviceId);
        profile.setAppVersion(appVersion);
        switch (apiName) {
            case "logout":
                return apiService.logout(profile, jsonData);
            case "listInspectionTask":
                return apiService.listInspectionTask(profile, jsonData);
            case "findInspectionTask":
                return apiService.findInspectionTask(profile, jsonData);
            case "updateStatusOfInspectionTask":
                return apiService.updateStatusOfInspectionTask(profile, jsonData);
            case "updateStep2OfInspectionTask":
                return apiService.updateStep2OfInspectionTask(profile, jsonData);
            case "updateInspectionTask":
                return apiService.updateInspectionTask(profile, jsonData);
            case "updateInspectionTaskFile":
                return apiService.updateInspectionTaskFile(profile, jsonData);
            case "cancelInspectionTask":
                return apiService.cancelInspectionTask(profile, jsonData);
            case "listTimeRule":
                return apiService.listTimeRule(profile, jsonData);
            case "listTrainingStudentAttend":
                return apiService.listTrainingStudentAttend(profile, jsonData);
            default:
                return ResponseMessage.RESPONSE_4003;
        }
    }
}
