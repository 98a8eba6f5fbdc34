/*
 * Jackson binding for the device-code JSON reply, which DeviceCodeInfo.fromResponse reads.
 */
package t3.common.auth.device.model;

import com.fasterxml.jackson.annotation.JsonAlias;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Device code response.
 *
 * Using @JsonAlias to accept both "verification_url" and "verification_uri".
 */
@JsonIgnoreProperties(ignoreUnknown=true)
public class DeviceCodeResponse {
	@JsonProperty("user_code") private String userCode;
	@JsonProperty("device_code") private String deviceCode;
	@JsonProperty("verification_uri")
	@JsonAlias("verification_url")
	private String verificationUri;
	/**
	 * Absent numeric fields stay 0 instead of failing, so a reply without an interval later gives
	 * a zero polling Duration.
	 */
	@JsonProperty("expires_in") private int expiresIn;
	@JsonProperty("interval") private int interval;

	/**
	 * Jackson needs this no-argument constructor, and it fills the fields by reflection through
	 * their annotations.
	 */
	public DeviceCodeResponse() {
	}

	public String getUserCode() {
		return userCode;
	}

	public String getDeviceCode() {
		return deviceCode;
	}

	public String getVerificationUri() {
		return verificationUri;
	}

	public int getExpiresIn() {
		return expiresIn;
	}

	public int getInterval() {
		return interval;
	}
}
