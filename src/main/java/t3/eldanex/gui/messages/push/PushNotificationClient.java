/*
 * Fetches push notifications over HTTP from the configured API and parses the JSON body into a
 * list. fetchNotifications catches every Exception, whether from a non-200 status, the request or
 * an error object in the response. It logs the exception and returns an empty list, so the polling
 * task always gets a list.
 */
package t3.eldanex.gui.messages.push;

import com.fasterxml.jackson.core.JsonProcessingException;

import java.net.URI;
import java.util.Collections;
import java.util.List;

import org.pmw.tinylog.Logger;

import t3.common.rest.RestClient;
import t3.common.rest.RestResponse;
import t3.eldanex.gui.messages.ExportSink;
import t3.eldanex.gui.messages.push.model.ApiResponse;
import t3.utils.JsonUtils;

public class PushNotificationClient {

  private static final ExportSink api = ExportSink.INSTANCE;

  /**
   * Read once, at class load, from ExportSink.INSTANCE.
   */
  public static final String PUSH_NOTIFICATIONS_API_URL = api.getPushNotificationsApiUrl();

  private final RestClient client;

  public PushNotificationClient(RestClient client) {
    this.client = client;
  }

  public List fetchNotifications() {
    try {
      RestResponse response = client.get(new URI(PUSH_NOTIFICATIONS_API_URL + "/notifications")).execute();

      // Any status other than 200 is thrown with the body as its message, so it is caught and
      // logged below.
      if (response.getStatusCode() != 200) {
        throw new RuntimeException(response.getBody());
      }

      return parseNotifications(response.getBody());
    } catch (Exception e) {
      Logger.error("Exception while fetching notification message: " + e, e);
      return Collections.emptyList();
    }
  }

  /**
   * Throws when the response carries an error object; otherwise it returns the notifications list
   * as parsed.
   */
  public List parseNotifications(String json) throws JsonProcessingException {
    ApiResponse response = JsonUtils.readApiResponse(json);
    if (response.getError() != null) {
      throw new RuntimeException("API error: " + response.getError().getMessage());
    }

    return (List) response.getNotifications();
  }
}
