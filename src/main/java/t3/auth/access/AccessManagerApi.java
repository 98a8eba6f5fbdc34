/*
 * Offers access manager calls against a base URI given by the caller: a health check, a blocking
 * browser login that returns an AuthResult, and the user's project list as untyped objects. Each
 * request builds a new RestClient from the ConnectionConfig.
 */
package t3.auth.access;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.net.URI;
import java.util.List;

import org.pmw.tinylog.Logger;

import t3.common.net.config.ConnectionConfig;
import t3.common.oidc.AuthResult;
import t3.common.auth.oidc.OidcFlow;
import t3.common.oidc.StageNode;
import t3.common.auth.device.TokenData;
import t3.common.rest.RestClient;
import t3.common.rest.RestResponse;

public class AccessManagerApi {

    StageNode httpConfig;
    private final ConnectionConfig client;
    private URI baseUri = null;

    public AccessManagerApi(URI accessManagerUrl) {
        this(ConnectionConfig.getInstance(), accessManagerUrl);
    }

    public AccessManagerApi(ConnectionConfig client, URI accessManagerUrl) {
        this.client = client;
        this.baseUri = accessManagerUrl;

        httpConfig = new StageNode();
    }

    private RestClient getHttpClient() {
        return RestClient.create(client);
    }

    private URI resolve(String path) {
        return baseUri.resolve(path);
    }

    public boolean isHealthy() throws IOException {
        return getHttpClient().get(resolve("/healthCheck")).execute().getStatusCode() == 200;
    }

    public AuthResult login() throws IOException {
        // Try-with-resources closes the flow on every exit; any failure becomes an error
        // AuthResult carrying the exception message rather than a thrown exception.
        try(OidcFlow loginFlow = new OidcFlow(httpConfig, LoginRedirectConfig.getInstance()))
        {
            TokenData tokenData = loginFlow.authenticate(new LoginRequest());
            if (tokenData.hasAccountId()) {
                return new AuthResult(tokenData.getAccountId());
            }

            AuthResult authResult = new AuthResult(
                    tokenData.getIdToken(),
                    tokenData.getAccessToken(),
                    tokenData.getRefreshToken(),
                    tokenData.getExpiresIn());
            return authResult;
        } catch (Exception e) {
            Logger.error(e);
            return new AuthResult(e.getMessage());
        }
    }

    public List<Object> getProjects(String token) throws IOException {
        List<Object> projects = null;
        RestResponse response = getHttpClient().get(resolve("/app/v1/projects/user"))
                .bearerToken(token)
                .execute();
        // Non-200 responses give null; request and parse errors are left to propagate to the
        // caller.
        if (response.getStatusCode() != 200) {
            return null;
        }
        ObjectMapper mapper = new ObjectMapper();
        // The List<Object> type makes Jackson build plain maps, lists and scalars for each
        // project.
        projects = mapper.readValue(response.getBody(), new UserProjectListReference(this));
        return projects;
    }

}
