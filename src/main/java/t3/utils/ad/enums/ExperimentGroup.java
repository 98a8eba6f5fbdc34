/*
 * Defines A/B experiments. Each one has the property key that stores a user's group, the app
 * version that introduced it, a supplier that picks a group, and a fallback group of "A".
 */
package t3.utils.ad.enums;

import java.util.function.Supplier;

import t3.utils.Platform;

public enum ExperimentGroup {
    GlobalToolbar(
            "globalToolbarTestGroup",
            t3.utils.connman.version.AppVersion.of(2023, 4, 1),
            () -> Math.random() > 0.5 ? "A" : "B", "A"),
    /**
     * Math.random() is in [0, 1), so each supplier picks "A" when the draw exceeds 0.5, which
     * happens about half the time. Here Linux always gets "A" because the platform check is OR-ed
     * in.
     */
    FeatureTour(
            "featureTourTestGroup",
            t3.utils.connman.version.AppVersion.of(2023, 4, 1),
            () -> Math.random() > 0.5 || Platform.isLinux() ? "A" : "B", "A");

    private final String propertyString;
    private final t3.utils.connman.version.AppVersion versionIntroduced;
    private final Supplier groupSupplier;
    private final String defaultGroup;

    ExperimentGroup(
            String propertyString,
            t3.utils.connman.version.AppVersion versionIntroduced,
            Supplier groupSupplier,
            String defaultGroup) {
        this.propertyString = propertyString;
        this.versionIntroduced = versionIntroduced;
        this.groupSupplier = groupSupplier;
        this.defaultGroup = defaultGroup;
    }

    public String getPropertyString() {
        return propertyString;
    }

    public t3.utils.connman.version.AppVersion getVersionIntroduced() {
        return versionIntroduced;
    }

    public Supplier getGroupSupplier() {
        return groupSupplier;
    }

    public String getDefaultGroup() {
        return defaultGroup;
    }
}
