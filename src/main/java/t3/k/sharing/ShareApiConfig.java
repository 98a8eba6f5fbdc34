package t3.k.sharing;

/**
 * Where the team-sharing service is. Its address (scheme, host and port) can be set with the JVM
 * option -DteamSharingApiUrl=..., otherwise it is the vendor's service; the endpoints sit under
 * the base path.
 */
public final class ShareApiConfig {
    public static final ShareApiConfig INSTANCE = new ShareApiConfig();

    static final String PROPERTY = "teamSharingApiUrl";

    private ShareApiConfig() {
    }

    /**
     * Without a trailing slash, since TeamSharingApi appends the base path and the endpoint.
     */
    public String getTeamSharingApiUrl() {
        String url = System.getProperty(PROPERTY);
        if (url == null || url.isBlank()) {
            url = "https://teamsharing.vendor.example";
        }
        return url.endsWith("/") ? url.substring(0, url.length() - 1) : url;
    }

    public String getTeamSharingApiBasePath() {
        return "/api/v1";
    }
}
