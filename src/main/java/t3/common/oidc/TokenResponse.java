/*
 * Mutable holder for the fields of a device-code or token reply. It carries the access token,
 * device code, user code, verification URI, error description and poll interval. Each field is
 * null until its setter runs, and the getters and setters do no validation.
 */
package t3.common.oidc;

public class TokenResponse {
    private String accessToken;
    private String deviceCode;
    private String userCode;
    private String verificationUri;
    private String errorDescription;
    /**
     * Kept as the string given; nothing here parses it into a number or a Duration.
     */
    private String pollInterval;

    public String getAccessToken() {
        return accessToken;
    }

    public String getDeviceCode() {
        return deviceCode;
    }

    public String getUserCode() {
        return userCode;
    }

    public String getVerificationUri() {
        return verificationUri;
    }

    public String getErrorDescription() {
        return errorDescription;
    }

    public String getPollInterval() {
        return pollInterval;
    }

    public void setPollInterval(String pollInterval) {
        this.pollInterval = pollInterval;
    }

    public void setErrorDescription(String errorDescription) {
        this.errorDescription = errorDescription;
    }

    public void setVerificationUri(String verificationUri) {
        this.verificationUri = verificationUri;
    }

    public void setUserCode(String userCode) {
        this.userCode = userCode;
    }

    public void setDeviceCode(String deviceCode) {
        this.deviceCode = deviceCode;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }
}
