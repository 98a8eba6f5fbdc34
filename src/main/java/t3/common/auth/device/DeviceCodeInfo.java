/*
 * Carries the device-code grant values, which fromResponse copies from a DeviceCodeResponse. The
 * fields are mutable and stay null or zero until they are set.
 */
package t3.common.auth.device;

import java.time.Duration;

import t3.common.auth.device.model.DeviceCodeResponse;

public class DeviceCodeInfo {
	private String userCode;
	private String deviceCode;
	private String verificationUri;
	private int expiresIn;
	private Duration interval;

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

	public Duration getInterval() {
		return interval;
	}

	public void setUserCode(String userCode) {
		this.userCode = userCode;
	}

	public void setDeviceCode(String deviceCode) {
		this.deviceCode = deviceCode;
	}

	public void setVerificationUri(String verificationUri) {
		this.verificationUri = verificationUri;
	}

	public void setExpiresIn(int expiresIn) {
		this.expiresIn = expiresIn;
	}

	public void setInterval(Duration interval) {
		this.interval = interval;
	}

	public static DeviceCodeInfo fromResponse(final DeviceCodeResponse response) {
		DeviceCodeInfo ret = new DeviceCodeInfo();
		ret.setDeviceCode(response.getDeviceCode());
		// The polling interval arrives in whole seconds and becomes a Duration, so 5 gives five
		// seconds. A missing interval arrives as 0 and gives a zero Duration.
		ret.setInterval(Duration.ofSeconds(response.getInterval()));
		// The expiry stays a raw int, exactly as received.
		ret.setExpiresIn(response.getExpiresIn());
		ret.setVerificationUri(response.getVerificationUri());
		ret.setUserCode(response.getUserCode());
		return ret;
	}
}
