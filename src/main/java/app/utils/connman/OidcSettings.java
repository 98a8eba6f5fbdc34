package app.utils.connman;

import org.bson.Document;

/**
 * The OpenID Connect options of a connection: which tokens the sign-in may use, whether they are
 * cached and refreshed, and whether the device flow (a code typed into a browser elsewhere) is used
 * instead of opening the browser here.
 */
public final class OidcSettings {

	private boolean useCache = true;
	private boolean useRefresh = true;
	private boolean useIdToken;
	private boolean useAccessToken = true;
	private boolean useJwt;
	private boolean deviceAuth;

	public boolean isUseCache() {
		return useCache;
	}

	public void setUseCache(final boolean useCache) {
		this.useCache = useCache;
	}

	public boolean isUseRefresh() {
		return useRefresh;
	}

	public void setUseRefresh(final boolean useRefresh) {
		this.useRefresh = useRefresh;
	}

	public boolean isUseIdToken() {
		return useIdToken;
	}

	public void setUseIdToken(final boolean useIdToken) {
		this.useIdToken = useIdToken;
	}

	public boolean isUseAccessToken() {
		return useAccessToken;
	}

	public void setUseAccessToken(final boolean useAccessToken) {
		this.useAccessToken = useAccessToken;
	}

	public boolean isUseJwt() {
		return useJwt;
	}

	public void setUseJwt(final boolean useJwt) {
		this.useJwt = useJwt;
	}

	public boolean isDeviceAuth() {
		return deviceAuth;
	}

	public void setDeviceAuth(final boolean deviceAuth) {
		this.deviceAuth = deviceAuth;
	}

	void copyFrom(final OidcSettings o) {
		readFrom(o.toDocument());
	}

	Document toDocument() {
		return new Document("cache", useCache).append("refresh", useRefresh).append("idToken", useIdToken)
				.append("accessToken", useAccessToken).append("jwt", useJwt).append("deviceAuth", deviceAuth);
	}

	void readFrom(final Document d) {
		useCache = d.get("cache", useCache);
		useRefresh = d.get("refresh", useRefresh);
		useIdToken = d.get("idToken", useIdToken);
		useAccessToken = d.get("accessToken", useAccessToken);
		useJwt = d.get("jwt", useJwt);
		deviceAuth = d.get("deviceAuth", deviceAuth);
	}
}
