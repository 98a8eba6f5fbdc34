package t3.common.auth;

import java.io.IOException;
import java.net.URI;
import java.util.HashMap;
import java.util.Map;

import com.google.gson.JsonObject;

import t3.common.rest.RestClient;
import t3.common.rest.RestResponse;

/**
 * The account service's token and user-info endpoints (OAuth 2 with PKCE).
 */
public class TokenClient {
    private final AuthSettings settings;

    public TokenClient(AuthSettings settings) {
        this.settings = settings;
    }

    public TokenPair exchangeCode(String codeVerifier, String redirectUri, String code) throws IOException {
        Map<String, String> form = new HashMap<>();
        form.put("grant_type", "authorization_code");
        form.put("client_id", settings.getClientId());
        form.put("code_verifier", codeVerifier);
        form.put("code", code);
        form.put("redirect_uri", redirectUri);
        RestResponse response = RestClient.createDefault().postForm(URI.create(settings.getBaseUrl() + "/oauth/token"), form).execute();
        if (response.getStatusCode() != 200) {
            throw new IOException("Sign-in refused: " + response.getStatusCode() + " " + response.getBody());
        }
        JsonObject json = response.getBodyAsJsonObject();
        if (!json.has("access_token")) {
            throw new IOException("Sign-in answer without access token");
        }
        return new TokenPair(json.get("access_token").getAsString(),
                json.has("refresh_token") ? json.get("refresh_token").getAsString() : null);
    }

    /**
     * @throws IOException when the service does not accept the token
     */
    public AccountDetails fetchUserInfo(String accessToken) throws IOException {
        RestResponse response = RestClient.createDefault().get(URI.create(settings.getBaseUrl() + "/userinfo"))
                .bearerToken(accessToken).execute();
        if (response.getStatusCode() != 200) {
            throw new IOException("Account not accepted: " + response.getStatusCode());
        }
        JsonObject json = response.getBodyAsJsonObject();
        String name = json.has("name") ? json.get("name").getAsString() : null;
        String email = json.has("email") ? json.get("email").getAsString() : null;
        return new AccountDetails(name, email);
    }
}
