package t3.common.oidc;

import java.io.IOException;
import java.net.URI;
import java.util.HashMap;
import java.util.Map;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import org.pmw.tinylog.Logger;

import t3.common.auth.device.AuthError;
import t3.common.auth.device.DeviceCodeInfo;
import t3.common.auth.device.ProviderConfig;
import t3.common.auth.device.TokenData;
import t3.common.auth.device.model.DeviceCodeResponse;
import t3.common.auth.device.model.ErrorResponse;
import t3.common.auth.device.model.ProviderMetadata;
import t3.common.auth.device.model.TokenResponse;
import t3.common.rest.RestClient;
import t3.common.rest.RestResponse;

/**
 * HTTP client of an OpenID Connect provider: discovery, the device flow, the code exchange and
 * token refresh. Failures come back in the form the flows read them: a ProviderConfig or
 * TokenData carrying only the error text, or an error OidcResult.
 */
public class StageNode {
    private static final ObjectMapper JSON = new ObjectMapper().configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

    private RestClient client() {
        return RestClient.createDefault();
    }

    /**
     * @return the provider's endpoints; on failure a config whose issuer holds the error text
     */
    public ProviderConfig fetchProviderConfig(String discoveryUrl) {
        try {
            RestResponse response = client().get(URI.create(discoveryUrl)).execute();
            if (response.getStatusCode() != 200) {
                return new ProviderConfig("Identity provider discovery failed: HTTP " + response.getStatusCode());
            }
            ProviderMetadata metadata = JSON.readValue(response.getBody(), ProviderMetadata.class);
            ProviderConfig config = new ProviderConfig();
            config.setAuthorizationEndpoint(metadata.getAuthorizationEndpoint());
            config.setTokenEndpoint(metadata.getTokenEndpoint());
            config.setDeviceAuthorizationEndpoint(metadata.getDeviceAuthorizationEndpoint());
            config.setScopesSupported(metadata.getScopesSupported() == null ? new String[0] : metadata.getScopesSupported());
            config.setClaimsSupported(metadata.getClaimsSupported() == null ? new String[0] : metadata.getClaimsSupported());
            return config;
        } catch (IOException | RuntimeException e) {
            Logger.warn(e, "Identity provider discovery failed");
            return new ProviderConfig("Identity provider discovery failed: " + e.getMessage());
        }
    }

    /**
     * Starts the device flow. The device flow hands over the device authorization endpoint as the
     * request's nonce and the nonce to check as its state.
     */
    public OidcResult requestDeviceCode(AuthRequest request) {
        Map<String, String> form = new HashMap<>();
        form.put("client_id", request.getClientId());
        form.put("scope", request.getScope());
        if (request.getState() != null) {
            form.put("nonce", request.getState());
        }
        try {
            RestResponse response = client().postForm(URI.create(request.getNonce()), form).execute();
            if (response.getStatusCode() != 200) {
                ErrorResponse error = JSON.readValue(response.getBody(), ErrorResponse.class);
                return new OidcErrorResult(error.getError() + ": " + error.getErrorDescription().orElse(""));
            }
            return new OidcSuccessResult(DeviceCodeInfo.fromResponse(JSON.readValue(response.getBody(), DeviceCodeResponse.class)));
        } catch (IOException | RuntimeException e) {
            Logger.warn(e, "Device code request failed");
            return new OidcErrorResult("Device code request failed: " + e.getMessage());
        }
    }

    /**
     * One poll of the device flow: the tokens once the user has approved, else the provider's
     * error (pending, slow down or a real failure).
     */
    public OidcResult pollToken(String clientId, String deviceCode, String tokenEndpoint) {
        Map<String, String> form = new HashMap<>();
        form.put("grant_type", "urn:ietf:params:oauth:grant-type:device_code");
        form.put("client_id", clientId);
        form.put("device_code", deviceCode);
        return tokenRequest(tokenEndpoint, form);
    }

    public TokenData refresh(String clientId, String refreshToken, String tokenEndpoint) {
        Map<String, String> form = new HashMap<>();
        form.put("grant_type", "refresh_token");
        form.put("client_id", clientId);
        form.put("refresh_token", refreshToken);
        return asTokenData(tokenRequest(tokenEndpoint, form));
    }

    /**
     * Exchanges the authorization code of a browser login (with its PKCE verifier).
     */
    public TokenData exchangeCode(String clientId, String code, String redirectUri, String codeVerifier, String tokenEndpoint) {
        Map<String, String> form = new HashMap<>();
        form.put("grant_type", "authorization_code");
        form.put("client_id", clientId);
        form.put("code", code);
        form.put("redirect_uri", redirectUri);
        form.put("code_verifier", codeVerifier);
        return asTokenData(tokenRequest(tokenEndpoint, form));
    }

    private static TokenData asTokenData(OidcResult result) {
        if (result.isSuccess()) {
            return (TokenData) result.getSuccessValue();
        }
        AuthError error = (AuthError) result.getErrorValue();
        return new TokenData(error.getError() + ": " + error.getErrorDescription());
    }

    private OidcResult tokenRequest(String tokenEndpoint, Map<String, String> form) {
        try {
            RestResponse response = client().postForm(URI.create(tokenEndpoint), form).execute();
            if (response.getStatusCode() != 200) {
                return new OidcErrorResult(AuthError.fromResponse(JSON.readValue(response.getBody(), ErrorResponse.class)));
            }
            TokenResponse tokens = JSON.readValue(response.getBody(), TokenResponse.class);
            TokenData data = new TokenData();
            data.setAccessToken(tokens.getAccessToken());
            data.setRefreshToken(tokens.getRefreshToken());
            data.setIdToken(tokens.getIdToken());
            data.setExpiresIn(tokens.getExpiresIn());
            data.setExtExpiresIn(tokens.getExtExpiresIn());
            return new OidcSuccessResult(data);
        } catch (IOException | RuntimeException e) {
            Logger.warn(e, "Token request failed");
            AuthError error = new AuthError();
            error.setError(t3.common.auth.device.PollError.fromResponseValue("request_failed"));
            error.setErrorDescription(String.valueOf(e.getMessage()));
            return new OidcErrorResult(error);
        }
    }
}
