/*
 * Holds the outcome of one sign-in: either a token set with its lifetime, or a single error
 * message. The two cases are told apart only by whether the error message is null.
 */
package t3.common.oidc;

public class AuthResult {
    /**
     * Filled from the ID token by OidcAuthenticator, which returns it instead of the access token
     * when useIdToken is set.
     */
    private String accessTokenValue;
    private String accessToken;
    private String refreshToken;
    private int expiresIn;
    private String errorMessage;

    /**
     * Success form; errorMessage stays null, so isError is false.
     */
    public AuthResult(String accessTokenValue, String accessToken, String refreshToken, int expiresIn) {
        this.accessTokenValue = accessTokenValue;
        this.accessToken = accessToken;
        this.refreshToken = refreshToken;
        this.expiresIn = expiresIn;
    }

    /**
     * Error form; the token fields stay null and expiresIn stays 0, and a null message here still
     * leaves isError false.
     */
    public AuthResult(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public boolean isError() {
        return errorMessage != null;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public int getExpiresIn() {
        return expiresIn;
    }

    public String getAccessTokenValue() {
        return accessTokenValue;
    }
}
