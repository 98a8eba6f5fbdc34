package t3.common.auth.browser;

import com.google.gson.JsonObject;
import com.oracle.truffle.js.runtime.SuppressFBWarnings;

import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutionException;

import org.apache.http.entity.ContentType;
import org.eclipse.jetty.http.HttpFields;
import org.eclipse.jetty.http.HttpHeader;
import org.eclipse.jetty.http.HttpMethod;
import org.eclipse.jetty.server.Handler;
import org.eclipse.jetty.server.Request;
import org.eclipse.jetty.server.Response;
import org.eclipse.jetty.util.Callback;
import org.pmw.tinylog.Logger;

import t3.common.auth.AccountDetails;
import t3.utils.LicenseChecker;

/**
 * Retrieves the authorization code from the redirect, sends it back for completion and stops the server shortly afterwards
 */
public class CallbackHandler extends Handler.Abstract {
  /**
   * Handles exactly one GET callback. The request thread blocks until the session exchange
   * finishes, then replies with JSON.
   */
  final LoopbackServer server;

  public CallbackHandler(LoopbackServer server) {
    this.server = server;
  }

  @SuppressFBWarnings(value = "PERMISSIVE_CORS", justification = "This local connection with the browser involves no user data")
  @Override
  public boolean handle(Request request, Response response, Callback callback) throws Exception {
    // Any other method is answered with 405 and leaves both futures untouched.
    if (!HttpMethod.GET.is(request.getMethod())) {
      response.setStatus(405);
      callback.succeeded();
      return true;
    }
    // The code may be null. It is passed on unchanged, and the exchange then fails, which is
    // reported as an error.
    String code = Request.extractQueryParameters(request, StandardCharsets.UTF_8).getValue("code");
    String origin = request.getHeaders().get("Origin");
    HttpFields.Mutable headers = response.getHeaders();
    // The CORS header is echoed only for allowed origins, so the browser denies other pages access
    // to the JSON reply.
    if (origin == null) {
      Logger.warn("'Origin' header not set");
    } else if (LoopbackServer.isAllowedOrigin(origin)) {
      headers.put("Access-Control-Allow-Origin", origin);
    }
    // Hand the code over to be exchanged for a session
    server.codeFuture.complete(code);
    String error = null;
    // If the exchange failed, the account future below fails immediately
    JsonObject json = new JsonObject();
    json.addProperty("version", LicenseChecker.getInstance().getVersion());
    try {
      // Wait for the account to be returned by the previous future
      AccountDetails ad = (AccountDetails) (server.accountFuture.get());
      json.addProperty("email", ad.getEmail());
      response.setStatus(200);
    } catch (InterruptedException e) {
      response.setStatus(500);
      error = e.toString();
    } catch (ExecutionException e) {
      response.setStatus(500);
      // Reports the underlying cause instead of the ExecutionException wrapper.
      error = e.getCause().toString();
    }
    headers.put(HttpHeader.CONTENT_TYPE, ContentType.APPLICATION_JSON.getMimeType());
    headers.put(HttpHeader.CONTENT_ENCODING, StandardCharsets.UTF_8.name());
    if (error != null) {
      json.addProperty("error", error);
    }
    response.write(true, StandardCharsets.UTF_8.encode(json.toString()), callback);

    // Stopping runs on a separate thread because stopping from inside a handler thread would
    // interrupt this reply.
    new Thread(() -> {
      try {
        // Give the HTTP response time to be delivered before stopping the server
        Thread.sleep(5000L);
        server.stop();
      } catch (Exception e) {
        Logger.warn(e);
      }
    }).start();
    return true;
  }
}
