/*
 * Holds a provider's endpoints and the scopes and claims it advertises. Every field has a setter
 * except the issuer, which only the one-argument constructor sets. All fields stay null until they
 * are set.
 */
package t3.common.auth.device;

public class ProviderConfig {
  private String issuer;
  private String authorizationEndpoint;
  private String deviceAuthorizationEndpoint;
  private String tokenEndpoint;
  /**
   * The arrays are stored and returned as given, without copying.
   */
  private String[] scopesSupported;
  private String[] claimsSupported;

  public ProviderConfig() {
  }

  public ProviderConfig(String issuer) {
    this.issuer = issuer;
  }

  public void setAuthorizationEndpoint(String authorizationEndpoint) {
    this.authorizationEndpoint = authorizationEndpoint;
  }

  public void setDeviceAuthorizationEndpoint(String deviceAuthorizationEndpoint) {
    this.deviceAuthorizationEndpoint = deviceAuthorizationEndpoint;
  }

  public void setTokenEndpoint(String tokenEndpoint) {
    this.tokenEndpoint = tokenEndpoint;
  }

  public void setScopesSupported(String[] scopesSupported) {
    this.scopesSupported = scopesSupported;
  }

  public String getDeviceAuthorizationEndpoint() {
    return deviceAuthorizationEndpoint;
  }

  public String getIssuer() {
    return issuer;
  }

  public String getAuthorizationEndpoint() {
    return authorizationEndpoint;
  }

  public String getTokenEndpoint() {
    return tokenEndpoint;
  }

  public String[] getScopesSupported() {
    return scopesSupported;
  }

  public String[] getClaimsSupported() {
    return claimsSupported;
  }

  public void setClaimsSupported(String[] claimsSupported) {
    this.claimsSupported = claimsSupported;
  }

  /**
   * Does a linear, case-sensitive scan of the claims list. claimsSupported must be set and contain
   * no null entries, because a null array or element throws NullPointerException. An empty array
   * returns false.
   */
  public boolean supportsClaim(String claim) {
    for (String c : claimsSupported) {
      if (c.equals(claim)) {
        return true;
      }
    }
    return false;
  }
}
