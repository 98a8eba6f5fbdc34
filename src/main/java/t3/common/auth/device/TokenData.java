/*
 * Mutable holder for a login's tokens and their lifetimes, optionally tied to an account id. The
 * no-argument constructor leaves every field null or zero.
 */
package t3.common.auth.device;

public class TokenData {
	private String accountId;
	private String accessToken;
	/**
	 * Lifetimes are plain ints as supplied, and zero is also their value when they were never set.
	 */
	private int expiresIn;
	private int extExpiresIn;
	private String refreshToken;
	private String idToken;

	public TokenData() {}

	public TokenData(String accountId) {
		this.accountId = accountId;
	}

	public String getAccountId() {
		return accountId;
	}

	public void setAccountId(String accountId) {
		this.accountId = accountId;
	}

	public String getAccessToken() {
		return accessToken;
	}

	public void setAccessToken(String accessToken) {
		this.accessToken = accessToken;
	}

	public int getExpiresIn() {
		return expiresIn;
	}

	public void setExpiresIn(int expiresIn) {
		this.expiresIn = expiresIn;
	}

	public int getExtExpiresIn() {
		return extExpiresIn;
	}

	public void setExtExpiresIn(int extExpiresIn) {
		this.extExpiresIn = extExpiresIn;
	}

	public String getRefreshToken() {
		return refreshToken;
	}

	public void setRefreshToken(String refreshToken) {
		this.refreshToken = refreshToken;
	}

	public String getIdToken() {
		return idToken;
	}

	public void setIdToken(String idToken) {
		this.idToken = idToken;
	}

	/**
	 * Only null counts as missing, so an empty account id still returns true.
	 */
	public boolean hasAccountId() {
		return accountId != null;
	}
}
