package t3.utils.gui;

import t3.utils.Edition;
import t3.utils.LicenseFeature;
import t3.utils.Resources2;

/**
 * The web page on which the user can get the edition that unlocks a feature, marked with where
 * the link was clicked.
 */
public final class UpgradeLinks {

    private UpgradeLinks() {
    }

    /**
     * @param source where the link is shown, such as "export-wizard"
     * @return the address: the Ultimate upgrade page for Ultimate features, else the purchase page
     */
    public static String forFeature(LicenseFeature feature, String source) {
        Resources2 page = feature.minimumEnablingEdition() == Edition.ENTERPRISE ? Resources2.UPGRADE_ULTIMATE
                : Resources2.BUY;
        return page.withSource(source).withContent(feature.name().toLowerCase()).getUrl();
    }
}
