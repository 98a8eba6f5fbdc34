package t3.common.license.client;

import java.io.IOException;
import java.net.URI;
import java.util.Optional;

import com.google.gson.JsonObject;

import t3.common.auth.AuthManager;
import t3.common.auth.LicenseServerSettings;
import t3.common.license.token.VerificationStatus;
import t3.common.net.config.ConnectionConfig;
import t3.common.rest.RestClient;
import t3.common.rest.RestRequest;
import t3.common.rest.RestResponse;
import t3.utils.service.ServiceClient;

/**
 * Talks to the licence portal's API: licence keys, the account's licence and email verification,
 * and the satisfaction survey. Account requests carry the signed-in account's access token. A
 * 4xx answer is the server refusing; transport failures and 5xx answers are IOExceptions.
 */
public class LicenseServerClient {
    private final ConnectionConfig connection;

    public LicenseServerClient() {
        this(ConnectionConfig.getInstance());
    }

    public LicenseServerClient(ConnectionConfig connection) {
        this.connection = connection;
    }

    private URI uri(String path) {
        return URI.create(LicenseServerSettings.INSTANCE.getLicensePortalApiUrl() + path);
    }

    private RestClient client() {
        return RestClient.create(connection);
    }

    private static String token() throws NotLoggedInException {
        String token = AuthManager.INSTANCE.getAccessToken();
        if (token == null) {
            throw new NotLoggedInException();
        }
        return token;
    }

    private static RestResponse checked(String method, URI uri, RestRequest request) throws IOException {
        RestResponse response = request.execute();
        ServiceClient.logCall("license", method, uri, response.getStatusCode());
        if (response.getStatusCode() >= 500) {
            throw new IOException("License server error " + response.getStatusCode() + " " + response.getStatusMessage());
        }
        return response;
    }

    private static boolean ok(RestResponse response) {
        return response.getStatusCode() / 100 == 2;
    }

    /**
     * @throws IOException when the server cannot be reached within the timeout (milliseconds) or
     *                     does not answer as expected
     */
    public void checkConnection(int timeout) throws IOException {
        RestResponse response = checked("GET", uri("/status"), client().get(uri("/status")).timeout(timeout));
        if (!ok(response)) {
            throw new IOException("Unexpected license server answer " + response.getStatusCode());
        }
    }

    /**
     * @return the terms of the licence the key stands for, empty when the server refuses the key
     */
    public Optional<JsonObject> validateKey(String keyText, String installationId) throws IOException {
        JsonObject body = new JsonObject();
        body.addProperty("key", keyText);
        body.addProperty("installation", installationId);
        RestResponse response = checked("POST", uri("/keys/validate"), client().postJsonElement(uri("/keys/validate"), body));
        return ok(response) ? Optional.of(response.getBodyAsJsonObject()) : Optional.empty();
    }

    /**
     * @return the signed-in account's licence terms with its usage token, empty when the account
     *         has no licence
     */
    public Optional<JsonObject> fetchAccountLicense() throws IOException, NotLoggedInException {
        RestResponse response = checked("GET", uri("/account/license"), client().get(uri("/account/license")).bearerToken(token()));
        return ok(response) ? Optional.of(response.getBodyAsJsonObject()) : Optional.empty();
    }

    /**
     * @return the verification state, or null when the server refuses to tell
     */
    public VerificationInfo fetchVerificationInfo() throws IOException, NotLoggedInException {
        RestResponse response = checked("GET", uri("/account/verification"), client().get(uri("/account/verification")).bearerToken(token()));
        if (!ok(response)) {
            return null;
        }
        return new VerificationInfo(VerificationStatus.valueOf(response.getBodyAsJsonObject().get("status").getAsString()));
    }

    /**
     * Asks the server to send the verification email (again, when resend is set).
     */
    public void requestVerificationEmail(boolean resend) throws IOException, NotLoggedInException {
        JsonObject body = new JsonObject();
        body.addProperty("resend", resend);
        RestResponse response = checked("POST", uri("/account/verification/email"), client().postJsonElement(uri("/account/verification/email"), body).bearerToken(token()));
        if (!ok(response)) {
            throw new IOException("Verification email refused: " + response.getStatusCode());
        }
    }

    public boolean isScoreSubmitted() throws IOException, NotLoggedInException {
        RestResponse response = checked("GET", uri("/account/nps"), client().get(uri("/account/nps")).bearerToken(token()));
        return ok(response) && response.getBodyAsJsonObject().has("submitted")
                && response.getBodyAsJsonObject().get("submitted").getAsBoolean();
    }

    public void submitScore(int score) throws IOException, NotLoggedInException {
        JsonObject body = new JsonObject();
        body.addProperty("score", score);
        RestResponse response = checked("POST", uri("/account/nps"), client().postJsonElement(uri("/account/nps"), body).bearerToken(token()));
        if (!ok(response)) {
            throw new IOException("Score refused: " + response.getStatusCode());
        }
    }
}
