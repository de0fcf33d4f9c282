/*
 * Serves each API call that ApiExecutorImpl dispatches: every method takes the raw JSON body and
 * the caller's profile and returns a ResponseMessage carrying a code from the list in
 * ApiExecutorImpl.
 */
package one.widebox.dsejims.api.services;

import one.widebox.dsejims.api.ResponseMessage;
import one.widebox.dsejims.api.dtos.InspectorProfile;

public interface ApiService {
    /**
     * The only call without a valid token: its profile holds just the device id and app version.
     */
    ResponseMessage login(InspectorProfile accountProfile, String jsonData);

    /**
     * Like every method below, gets a profile built from a valid token.
     */
    ResponseMessage logout(InspectorProfile accountProfile, String jsonData);

    ResponseMessage listInspectionTask(InspectorProfile inspectorProfile, String jsonData);

    ResponseMessage findInspectionTask(InspectorProfile inspectorProfile, String jsonData);

    ResponseMessage updateStatusOfInspectionTask(InspectorProfile inspectorProfile, String jsonData);

    ResponseMessage updateStep2OfInspectionTask(InspectorProfile inspectorProfile, String jsonData);

    ResponseMessage updateInspectionTask(InspectorProfile inspectorProfile, String jsonData);

    ResponseMessage updateInspectionTaskFile(InspectorProfile inspectorProfile, String jsonData);

    ResponseMessage cancelInspectionTask(InspectorProfile inspectorProfile, String jsonData);

    ResponseMessage listTimeRule(InspectorProfile inspectorProfile, String jsonData);

    ResponseMessage listTrainingStudentAttend(InspectorProfile inspectorProfile, String jsonData);
}
