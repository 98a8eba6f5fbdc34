/*
 * Polling states that the token endpoint reports while a login is still pending.
 */
package t3.common.auth.device;

public enum PollStatus {
	AUTHORIZATION_PENDING("authorization_pending"),
	SLOW_DOWN("slow_down");

	private final String jsonValue;

	private PollStatus(String jsonValue) {
		this.jsonValue = jsonValue;
	}

	/**
	 * Uses an exact, case-sensitive match on the wire value. Unknown or null input returns null.
	 */
	public static PollStatus fromValue(String value) {
		for (PollStatus status : values()) {
			if (status.jsonValue.equals(value)) {
				return status;
			}
		}
		return null;
	}
}
