package t3.eldanex.gui.messages.push.model;

import java.util.List;
import java.util.UUID;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import t3.utils.Edition;
import t3.utils.ProductEdition;
import t3.utils.connman.version.AppVersion;

/**
 * A notification the push service publishes, with the audience it is meant for: a range of
 * versions, some editions, and whether it only concerns users who may install updates.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Notification {
    private UUID id;
    private String title;
    private String message;
    private String minVersion;
    private String maxVersion;
    private List<String> editions;
    private boolean updatersOnly;

    public UUID getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getMessage() {
        return message;
    }

    public void setId(UUID id) {
        this.id = id;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setMinVersion(String minVersion) {
        this.minVersion = minVersion;
    }

    public void setMaxVersion(String maxVersion) {
        this.maxVersion = maxVersion;
    }

    public void setEditions(List<String> editions) {
        this.editions = editions;
    }

    public void setUpdatersOnly(boolean updatersOnly) {
        this.updatersOnly = updatersOnly;
    }

    /**
     * Whether this notification is meant for a user of the given version and edition. Limits the
     * service leaves out do not restrict the audience.
     */
    public boolean isApplicable(AppVersion version, ProductEdition edition, boolean canUpdate) {
        if (minVersion != null && version.isLowerThan(AppVersion.parse(minVersion))) {
            return false;
        }
        if (maxVersion != null && AppVersion.parse(maxVersion).isLowerThan(version)) {
            return false;
        }
        if (editions != null && !editions.isEmpty()
                && !(edition instanceof Edition && editions.contains(((Edition) edition).name()))) {
            return false;
        }
        return !updatersOnly || canUpdate;
    }
}
