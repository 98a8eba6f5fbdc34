/*
 * Finds the access manager base URL and turns it into the URIs the client calls. loadEndpoint
 * prefers a valid URL from the Windows registry and otherwise takes the stored setting.
 * applyEndpoint then validates the chosen string and fixes the base URI that the three URI getters
 * resolve against.
 */
package t3.auth.access;

import java.net.URI;

import org.apache.commons.validator.routines.UrlValidator;
import org.pmw.tinylog.Logger;

import t3.utils.Platform;
import t3.utils.registry.RegistryReader;

public class EndpointConfig {

    public static final String ENDPOINT_KEY = "AccessManagerEndpoint";

    private URI baseUri;

    String endpoint = null;
    boolean foundInSystem = false;

    private static EndpointConfig instance = null;

    private EndpointConfig() {
    }

    public static EndpointConfig getInstance() {
        if (instance == null) {
            instance = new EndpointConfig();
        }
        return instance;
    }

    public boolean hasEndpoint() { return null != endpoint; }

    public String getEndpoint() { return endpoint; }

    public void setEndpoint(String endpoint) {
        this.endpoint = endpoint;
    }

    public boolean isFoundInSystem() {
        return foundInSystem;
    }

    /**
     * A registry value wins and sets foundInSystem; the settings value is only checked later, by
     * applyEndpoint, and may be null.
     */
    public void loadEndpoint() {
        String endpoint = readFromSystemStore();
        if (null != endpoint) {
            this.endpoint = endpoint;
            foundInSystem = true;
            return;
        }

        this.endpoint = readFromSettings();
    }

    public boolean applyEndpoint() {
        UrlValidator validator = new UrlValidator();
        // Uses UrlValidator's default schemes, http, https and ftp; on rejection the earlier base
        // URI, null at first, is kept.
        if (null == endpoint || !validator.isValid(endpoint)) {
            return false;
        }

        baseUri = URI.create(endpoint);
        return true;
    }

    private String readFromSettings() {
        return AccessManagerSettings.getInstance().getEndpoint();
    }

    private String readFromSystemStore() {
        String endpoint = null;

        // On other platforms no system store is read, so loadEndpoint falls through to the
        // settings value.
        if (Platform.isWindows()) {
            endpoint = RegistryReader.readValue(ENDPOINT_KEY);
            var validator = new UrlValidator();
            if (null == endpoint || !validator.isValid(endpoint)) {
                endpoint = null;
            } else {
                Logger.info("Access Manager endpoint found: " + endpoint);
            }
        }

        return endpoint;
    }

    /**
     * These getters need a successful applyEndpoint first, since resolve dereferences baseUri.
     */
    public URI getHealthCheckUri() {
        return resolve("/healthCheck");
    }

    public String getRealmUrl() {
        return resolve("/auth/realms/admin_portal").toString();
    }

    public URI getUserProjectsUri() {
        return resolve("/app/v1/projects/user");
    }

    private URI resolve(String path) {
        return baseUri.resolve(path);
    }

}
