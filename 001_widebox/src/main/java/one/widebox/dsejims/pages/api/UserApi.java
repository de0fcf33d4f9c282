/*
 * Serves a JSON API endpoint: the request's query parameters and POST body go to ApiExecutor, and
 * the ResponseMessage it returns is serialized with StandardGsonSupport and streamed back as the
 * page response. processRequest runs its checks in a fixed order, so a non-POST request or an
 * unreadable body yields RESPONSE_4001 before a missing apiname can yield RESPONSE_4002, and any
 * exception from the executor becomes RESPONSE_6001. The CommitAfter transaction is committed when
 * onActivate returns, and that happens after an executor failure too, because the exception is
 * caught and never leaves the method.
 */
package one.widebox.dsejims.pages.api;

import java.io.IOException;

import one.widebox.dsejims.api.ResponseMessage;
import one.widebox.dsejims.api.services.ApiExecutor;
import one.widebox.dsejims.base.ApiPage;
import one.widebox.foggyland.tapestry5.JSONStreamResponse;
import one.widebox.foggyland.tapestry5.services.StandardGsonSupport;
import one.widebox.foggyland.tapestry5.services.WebSupport;

import org.apache.tapestry5.EventContext;
import org.apache.tapestry5.annotations.ActivationRequestParameter;
import org.apache.tapestry5.hibernate.annotations.CommitAfter;
import org.apache.tapestry5.ioc.annotations.Inject;
import org.apache.tapestry5.services.RequestGlobals;
import org.slf4j.Logger;

public class UserApi extends ApiPage {

    @Inject
    private Logger logger;

    @Inject
    private RequestGlobals requestGlobals;

    @Inject
    private WebSupport webSupport;

    @Inject
    private ApiExecutor apiExecutor;

    @Inject
    private StandardGsonSupport standardGsonSupport;

    @ActivationRequestParameter("apikey")
    private String apiKey;

    @ActivationRequestParameter("token")
    private String token;

    @ActivationRequestParameter("apiname")
    private String apiName;

    @ActivationRequestParameter("deviceid")
    private String deviceId;

    /**
     * Bound from the app and api query parameters as Integers and passed to the executor as they
     * are, with no range checks here.
     */
    @ActivationRequestParameter("app")
    private Integer appVersion;

    @ActivationRequestParameter("api")
    private Integer apiVersion;

    @Override
    @CommitAfter
    public Object onActivate(EventContext eventContext) {
        ResponseMessage responseMessage = processRequest();
        return new JSONStreamResponse(standardGsonSupport.toJson(responseMessage));
    }


    private ResponseMessage processRequest() {
        String method = requestGlobals.getRequest().getMethod();
        if (!"POST".equalsIgnoreCase(method)) {
            return ResponseMessage.RESPONSE_4001;
        }
        String jsonData;
        try {
            jsonData = webSupport.getRequestPostBody();
        } catch (IOException e) {
            return ResponseMessage.RESPONSE_4001;
        }

        // Only apiname is required at this level; apikey, token and deviceid go to the executor
        // whatever their values.
        if (apiName == null) {
            return ResponseMessage.RESPONSE_4002;
        }
        try {
            ResponseMessage responseMessage = apiExecutor.execute(apiKey, apiName, token, deviceId, appVersion, apiVersion, jsonData);
            return responseMessage;
        } catch (Exception e) {
            e.printStackTrace();
            logger.error(e.getMessage(), e);
            return ResponseMessage.RESPONSE_6001;
        }
    }
}
