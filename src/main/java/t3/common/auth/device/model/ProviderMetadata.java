/*
 * Jackson binding for a provider metadata document that keeps only the endpoint and capability
 * fields. Unknown keys are ignored and absent ones stay null.
 */
package t3.common.auth.device.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ProviderMetadata {
  @JsonProperty("authorization_endpoint")
  private String authorizationEndpoint;

  @JsonProperty("token_endpoint")
  private String tokenEndpoint;

  /**
   * Stays null when the provider's document has no device authorization endpoint.
   */
  @JsonProperty("device_authorization_endpoint")
  private String deviceAuthorizationEndpoint;

  /**
   * The getters return the bound arrays directly, so callers share them and can change them.
   */
  @JsonProperty("scopes_supported")
  private String[] scopesSupported;

  @JsonProperty("claims_supported")
  private String[] claimsSupported;

  public String getAuthorizationEndpoint() {
    return authorizationEndpoint;
  }

  public String getTokenEndpoint() {
    return tokenEndpoint;
  }

  public String[] getScopesSupported() {
    return scopesSupported;
  }

  public String getDeviceAuthorizationEndpoint() {
    return deviceAuthorizationEndpoint;
  }

  public String[] getClaimsSupported() {
    return claimsSupported;
  }
}
