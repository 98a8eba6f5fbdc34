/*
 * Getter-only Jackson binding whose fields are filled by reflection. Nothing in this class changes
 * them afterwards.
 */
package t3.common.auth.device.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Token endpoint response after a successful login.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class TokenResponse {
	@JsonProperty("id_token")
	private String idToken;

	@JsonProperty("refresh_token")
	private String refreshToken;

	@JsonProperty("access_token")
	private String accessToken;

	/**
	 * Numeric lifetimes default to 0 when absent, which looks the same as a 0 that was sent.
	 * Missing token strings stay null.
	 */
	@JsonProperty("expires_in")
	private int expiresIn;

	@JsonProperty("ext_expires_in")
	private int extExpiresIn;

	public String getAccessToken() {
		return accessToken;
	}

	public int getExpiresIn() {
		return expiresIn;
	}

	public String getRefreshToken() {
		return refreshToken;
	}

	public String getIdToken() {
		return idToken;
	}

	public int getExtExpiresIn() {
		return extExpiresIn;
	}
}
