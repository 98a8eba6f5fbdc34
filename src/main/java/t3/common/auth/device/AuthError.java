/*
 * Holds a token-polling error as a classified PollError plus a description, and fromResponse
 * builds it from a parsed ErrorResponse.
 */
package t3.common.auth.device;

import t3.common.auth.device.model.ErrorResponse;

public class AuthError {

	private PollError error;
	private String errorDescription;

	public void setErrorDescription(String errorDescription) {
		this.errorDescription = errorDescription;
	}

	public String getErrorDescription() {
		return errorDescription;
	}

	public void setError(PollError error) {
		this.error = error;
	}

	public PollError getError() {
		return error;
	}

	public static AuthError fromResponse(ErrorResponse response) {
		AuthError ret = new AuthError();
		ret.setError(PollError.fromResponseValue(response.getError()));
		// A missing description becomes a fixed placeholder, so instances built here never return
		// a null description.
		ret.setErrorDescription(response.getErrorDescription().orElse("Value was not provided by the IDP"));
		return ret;
	}
}
