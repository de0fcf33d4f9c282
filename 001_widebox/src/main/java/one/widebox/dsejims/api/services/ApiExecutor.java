/*
 * Dispatches one named API call, with its token, device data and JSON body, to a ResponseMessage.
 */
package one.widebox.dsejims.api.services;

import one.widebox.dsejims.api.ResponseMessage;

public interface ApiExecutor {
    ResponseMessage execute(String apiKey, String apiName, String token, String deviceId, Integer appVersion, Integer apiVersion, String jsonData);
}
