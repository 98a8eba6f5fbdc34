package t3.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.util.EnumSet;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import stubs.license.LicenseServer;
import t3.common.license.LicenseManager;

/**
 * The feature checks every part asks, from no licence to the trial the program installs itself.
 */
class LicenseCheckerTest {
    private static LicenseServer licenseServer;

    @BeforeAll
    static void emptySettings() throws IOException {
        System.setProperty(AppPaths.SETTINGS_DIR_PROPERTY, Files.createTempDirectory("checker-test").toString());
        licenseServer = new LicenseServer(0);
        System.setProperty("licensePortalApiUrl", licenseServer.url());
    }

    @AfterAll
    static void stopServer() {
        licenseServer.close();
    }

    @Test
    void featuresFollowTheLicenceInForce() {
        LicenseChecker.refreshLicenseState();
        assertTrue(LicenseChecker.getLicenseType().isNone());
        assertFalse(LicenseChecker.isLicenseLoaded());
        assertFalse(LicenseChecker.hasFeature(LicenseFeature.COLLECTION_TAB), "no licence, no feature");
        assertFalse(LicenseChecker.checkFeature(null, LicenseFeature.SQL_QUERY));
        assertTrue(LicenseChecker.getInstance().isReadOnlyMode());

        int[] changes = {0};
        LicenseChecker.getChangeListeners().addListener(() -> changes[0]++);
        assertTrue(new LicenseManager().installInitialTrial());
        LicenseChecker.refreshLicenseState();

        assertEquals(1, changes[0]);
        assertTrue(LicenseChecker.isLicenseLoaded());
        assertTrue(LicenseChecker.isLicenseValid());
        assertTrue(LicenseChecker.getLicense().isTrial());
        assertTrue(LicenseChecker.hasFeature(LicenseFeature.DATA_MASKING), "the trial unlocks Ultimate");
        assertTrue(LicenseChecker.isFeatureAvailable(LicenseFeature.SQL_MIGRATION));
        assertFalse(LicenseChecker.getInstance().isFreeEdition());
        assertFalse(LicenseChecker.getInstance().hasMoreSources());
        assertTrue(LicenseChecker.getLicenseMode().usesPrimaryLicense());
    }

    @Test
    void editionsIncludeTheFeaturesOfLessValuableOnes() {
        assertTrue(LicenseFeature.AGGREGATION_EDITOR.isIncludedIn(EnumSet.of(Edition.FREE)));
        assertFalse(LicenseFeature.SQL_QUERY.isIncludedIn(EnumSet.of(Edition.FREE)));
        assertTrue(LicenseFeature.SQL_QUERY.isIncludedIn(EnumSet.of(Edition.PRO)));
        assertFalse(LicenseFeature.DATA_MASKING.isIncludedIn(EnumSet.of(Edition.PRO, Edition.CORE)));
        assertTrue(LicenseFeature.COLLECTION_TAB.isIncludedIn(EnumSet.of(Edition.ROBO)));
        assertFalse(LicenseFeature.AGGREGATION_EDITOR.isIncludedIn(EnumSet.of(Edition.ROBO)));
        assertFalse(LicenseFeature.COLLECTION_TAB.isIncludedIn(EnumSet.noneOf(Edition.class)));
    }

    @Test
    void aNormalBuildIsNotADevelopmentVersion() {
        assertFalse(LicenseChecker.isDevelopmentVersion());
        assertFalse(LicenseChecker.isDevMode());
        assertFalse(LicenseChecker.isDebugBuild());
        assertEquals("2025.3.0", LicenseChecker.getBuildInfo().getVersion());
    }
}
