package t3.common.auth.device.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Optional;

/**
 * Basic error response of the token endpoint, typically when polling for a token:
 * <pre>
 * {
 *   "error":"authorization_pending",
 *   "error_description":"..."
 * }
 * </pre>
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ErrorResponse {

	/**
	 * May be null when the body has no "error" field. PollError then stores null as its custom
	 * error.
	 */
	@JsonProperty("error")
	private String error;

	@JsonProperty("error_description")
	private String errorDescription;

	public String getError() {
		return error;
	}

	/**
	 * Wrapped in an Optional because providers may leave the description out.
	 */
	public Optional<String> getErrorDescription() {
		return Optional.ofNullable(errorDescription);
	}
}
