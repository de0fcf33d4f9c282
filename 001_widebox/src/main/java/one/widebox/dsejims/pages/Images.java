/*
 * Streams a file from object storage for a request that carries a token parameter. onActivate
 * looks up an inspector profile by the token and returns the 404 response when there is none.
 * Otherwise all context segments are joined with slashes into the storage path, and the last
 * segment is used as the file name. For example, context a/b/c.png loads path "a/b/c.png" with the
 * name "c.png".
 */
package one.widebox.dsejims.pages;

import java.io.InputStream;

import one.widebox.dsejims.api.dtos.InspectorProfile;
import one.widebox.dsejims.api.services.InspectorProfileService;
import one.widebox.dsejims.internal.ApplicationConstants;
import one.widebox.foggyland.tapestry5.ImageStreamResponse;
import one.widebox.foggyland.tapestry5.services.oss.OssService;

import org.apache.commons.lang.StringUtils;
import org.apache.tapestry5.EventContext;
import org.apache.tapestry5.annotations.ActivationRequestParameter;
import org.apache.tapestry5.ioc.annotations.Inject;
import org.slf4j.Logger;

public class Images {

  @Inject
  private Logger logger;

  @Inject
  private OssService ossService;

  @Inject
  private InspectorProfileService inspectorProfileService;

  /**
   * Filled from the token query parameter before onActivate runs.
   */
  @ActivationRequestParameter("token")
  private String token;

  public Object onActivate(EventContext eventContext) {
    // The profile is only checked for presence; its contents are not used.
    InspectorProfile inspectorProfile = inspectorProfileService.findInspectorProfile(token);
    if (inspectorProfile == null) {
      return ApplicationConstants.HTTP_ERROR_404;
    }
    String filename = eventContext.get(String.class, eventContext.getCount() - 1);

    String filePath = StringUtils.join(eventContext.toStrings(), '/');

    logger.info("onActivate(EventContext), filePath=" + filePath + ", filename=" + filename);
    InputStream inputStream = ossService.loadAsStream(filePath);
    return new ImageStreamResponse(inputStream, filename);

  }

}
