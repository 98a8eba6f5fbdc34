package t3.common.license;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Comparator;
import java.util.stream.Stream;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import stubs.license.LicenseServer;
import t3.common.license.free.FreeLicense;
import t3.common.license.trial.TrialStatus;
import t3.utils.AppPaths;
import t3.utils.Edition;
import t3.utils.connman.version.AppVersion;

/**
 * Deciding the licence in force from the stored key, the trial and the free licence, in a
 * settings directory of its own and against the licence-server stand-in (which refuses).
 */
class LicenseManagerTest {
    private static final Instant BUILD = Instant.parse("2025-03-01T00:00:00Z");
    private static LicenseServer licenseServer;
    private static Path settings;

    @BeforeAll
    static void startServer() throws IOException {
        settings = Files.createTempDirectory("license-test");
        System.setProperty(AppPaths.SETTINGS_DIR_PROPERTY, settings.toString());
        licenseServer = new LicenseServer(0);
        System.setProperty("licensePortalApiUrl", licenseServer.url());
    }

    @AfterAll
    static void stopServer() {
        licenseServer.close();
    }

    @BeforeEach
    void emptyLicenseFolder() throws IOException {
        Path folder = settings.resolve("license");
        if (Files.exists(folder)) {
            try (Stream<Path> files = Files.walk(folder)) {
                files.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
            }
        }
    }

    private static LicenseManager managerAt(AppVersion version, Duration afterBuild) {
        return new LicenseManager(new LicenseContext(version, BUILD, Instant.now().plus(afterBuild)));
    }

    @Test
    void installedTrialIsPreferredToNoLicenseAndTheFreeLicense() {
        LicenseManager manager = managerAt(AppVersion.of(2025, 3, 0), Duration.ZERO);
        assertTrue(manager.getEffectiveLicense().isNone(), "nothing installed, nobody signed in");
        assertFalse(manager.getFreeLicense().getStatus().isValid(), "the free licence needs an account");
        assertInstanceOf(FreeLicense.class, manager.getFreeLicense());
        assertTrue(manager.canInstallInitialTrial());

        assertTrue(manager.installInitialTrial());

        LicenseEdition effective = manager.getEffectiveLicense();
        assertInstanceOf(TrialStatus.class, effective);
        assertTrue(effective.getStatus().isValid());
        assertEquals(Edition.ENTERPRISE, effective.getEdition());
        assertTrue(manager.hasValidLicense());
        assertTrue(manager.isTrialActive());
        assertFalse(manager.canInstallInitialTrial(), "one initial trial only");
    }

    @Test
    void endedTrialIsRefusedAndOnlyANewerVersionGetsAnotherOne() {
        assertTrue(managerAt(AppVersion.of(2025, 3, 0), Duration.ZERO).installInitialTrial());

        LicenseManager later = managerAt(AppVersion.of(2025, 3, 0), Duration.ofDays(8));
        TrialStatus trial = (TrialStatus) later.getTrialLicense();
        assertTrue(trial.hasEnded());
        assertTrue(trial.getStatus().isExpired());
        assertFalse(later.getEffectiveLicense().getStatus().isValid());
        assertFalse(later.hasValidLicense());
        assertFalse(later.canInstallInitialTrial());
        assertFalse(later.installInitialTrial());
        assertFalse(later.canInstallReactivatedTrial(), "the same version already had its trial");
        assertFalse(later.installReactivatedTrial());

        LicenseManager updated = managerAt(AppVersion.of(2025, 4, 0), Duration.ofDays(8));
        assertTrue(updated.canInstallReactivatedTrial());
        assertTrue(updated.installReactivatedTrial());
        TrialStatus again = (TrialStatus) updated.getEffectiveLicense();
        assertTrue(again.isExtended());
        assertTrue(again.getStatus().isValid());
        assertFalse(updated.canInstallReactivatedTrial());
    }

    @Test
    void trialRecordLongerThanTheProgramGrantsCountsAsTampered() throws IOException {
        LocalDate today = LocalDate.now(ZoneId.systemDefault());
        Path file = LicenseFiles.file("trial_ENTERPRISE");
        Files.createDirectories(file.getParent());
        Files.writeString(file, "2025.3.start=" + today + "\n2025.3.end=" + today.plusDays(60) + "\n");

        LicenseManager manager = managerAt(AppVersion.of(2025, 3, 0), Duration.ZERO);
        NoLicense trial = assertInstanceOf(NoLicense.class, manager.getTrialLicense());
        assertTrue(trial.isTampered());
        assertFalse(manager.canInstallInitialTrial());
        assertFalse(manager.installInitialTrial());
        assertFalse(manager.getEffectiveLicense().getStatus().isValid());
    }

    @Test
    void switchedOffTrialIsNotValidUntilSwitchedOnAgain() {
        LicenseManager manager = managerAt(AppVersion.of(2025, 3, 0), Duration.ZERO);
        assertTrue(manager.installInitialTrial());

        manager.setEnabled(false);
        assertFalse(manager.getEffectiveLicense().getStatus().isValid());
        assertEquals(LicenseState.DISABLED_BY_USER, manager.getTrialLicense().getStatus().getStatusCode());
        assertTrue(manager.canReenableTrial());

        manager.setTrialDisabled(false);
        assertTrue(manager.getEffectiveLicense().getStatus().isValid());
        assertFalse(manager.canReenableTrial());
    }

    @Test
    void licenceKeyTheServerRefusesIsNotStored() {
        LicenseManager manager = managerAt(AppVersion.of(2025, 3, 0), Duration.ZERO);
        assertFalse(manager.verify("AAAA-BBBB-CCCC-DDDD"));
        assertFalse(manager.hasStoredData());
        assertFalse(manager.hasStandaloneLicense());
        assertTrue(manager.findLicense("AAAA-BBBB-CCCC-DDDD").isNone());
        assertTrue(manager.getStandaloneLicense().isNone());
    }
}
