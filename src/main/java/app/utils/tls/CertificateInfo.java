/*
 * Carries the subject names read from a certificate file together with an error message;
 * hasNoError is true when that message is null or empty.
 */
package app.utils.tls;

import com.google.common.base.Strings;

public class CertificateInfo
{
	private String errorMessage;
	private String[] certificateSubjects;

	public CertificateInfo(String[] certificateSubjects, String errorMessage)
	{
		this.errorMessage = errorMessage;
		this.certificateSubjects = certificateSubjects;
	}

	public boolean hasNoError() {
		return Strings.isNullOrEmpty(this.errorMessage);
	}

	public String getErrorMessage() {
		return this.errorMessage;
	}

	public String[] getCertificateSubjects() {
		return this.certificateSubjects;
	}
}
