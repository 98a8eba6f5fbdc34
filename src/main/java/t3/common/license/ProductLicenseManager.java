/*
 * Gives a view of the standalone license and the trial of one edition, for one license context. It
 * holds only the edition and the context; every accessor builds a new StandaloneStorage or
 * TrialStorage from them, so whatever persists lives in those storages. getBestLicense combines
 * the two licenses, and generateAllVersions flushes the storages of every edition across a whole
 * range of versions.
 */
package t3.common.license;

import com.google.common.collect.Lists;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import t3.common.license.standalone.StandaloneStorage;
import t3.common.license.trial.TrialStorage;
import t3.utils.Edition;
import t3.utils.connman.version.AppVersion;

public class ProductLicenseManager {
    private final Edition edition;
    private final LicenseContext context;

    public ProductLicenseManager(Edition edition) {
        // Each manager built this way takes a context created at that moment.
        this(edition, LicenseContext.create());
    }

    public ProductLicenseManager(Edition edition, LicenseContext context) {
        this.edition = edition;
        this.context = context;
    }

    public boolean isEnabled() {
        TrialStorage storage = getTrialStorage();
        return storage.isActive();
    }

    public void deactivateTrial() {
        // Delegates to installTrial with the tampered flag set to false.
        installTrial(false);
    }

    public void installTrial(boolean tampered) {
        TrialStorage storage = getTrialStorage();
        storage.install(tampered);
    }

    public void reactivateTrial() {
        TrialStorage storage = getTrialStorage();
        storage.reactivate();
    }

    public void setRandomString(String randomString) {
        StandaloneStorage storage = getStandaloneStorage();
        storage.setRandomString(randomString);
    }

    /**
     * Prefers a valid standalone license, then a valid trial. Without a valid one, it takes the
     * first that is not none in the same order, or else NONE. Example: an expired standalone
     * license and no trial give the expired standalone license.
     */
    public LicenseEdition getBestLicense() {
        List<LicenseEdition> products = Lists.newArrayList(getStandaloneLicense(), getTrialLicense());
        Optional<LicenseEdition> validProduct = products.stream()
                .filter(p -> p.getStatus().isValid())
                .findFirst();

        if (validProduct.isPresent()) {
            return validProduct.get();
        }
        return products.stream()
                .filter(p -> !p.isNone())
                .findFirst()
                .orElse(LicenseEdition.NONE);
    }

    public LicenseEdition getStandaloneLicense() {
        StandaloneStorage manager = getStandaloneStorage();
        LicenseEdition standaloneLicense = manager.getLicense();
        return standaloneLicense;
    }


    public LicenseEdition getTrialLicense() {
        TrialStorage manager = getTrialStorage();
        return manager.getLicense();
    }

    public void setEnabled(boolean enabled) {
        getTrialStorage().setEnabled(enabled);
    }

    public boolean isExpired() {
        return getTrialStorage().getLicense().getStatus().isExpired();
    }

    public boolean isActive() {
        return getTrialStorage().getLicense().getStatus().isActive();
    }

    public static void generateAllVersions() {
        LicenseContext context = LicenseContext.create();
        List<Integer> majorVersions = new ArrayList();
        majorVersions.add(4);
        majorVersions.add(5);
        // With the current year Y, the major versions are 4, 5 and 2018 through Y+1. Each major is
        // combined with minors 0 to 13, which gives 14 contexts per major for every edition.
        for (int i = 2018; i <= LocalDate.now().getYear() + 1; i++) {
            majorVersions.add(i);
        }

        for (Edition edition : Edition.values()) {
            for (Integer majorVersion : majorVersions) {
                for (int minorVersion = 0; minorVersion <= 13; minorVersion++) {
                    ProductLicenseManager policy;
                    // Every generated context reuses the start and end dates of the single context
                    // made above and changes only the version.
                    policy = new ProductLicenseManager(edition, new LicenseContext(AppVersion.of(majorVersion, minorVersion), context.getStartDate(), context.getEndDate()));
                    policy.flush();
                }
            }
        }
    }

    /**
     * Flushes the standalone storage first, then the trial storage, for this edition and context.
     */
    public void flush() {
        StandaloneStorage storage = getStandaloneStorage();
        storage.flush();

        TrialStorage trial = getTrialStorage();
        trial.flush();
    }

    /**
     * A new storage object is built on every call, so nothing set on a returned storage carries
     * over to the next call's object.
     */
    public StandaloneStorage getStandaloneStorage() {
        return new StandaloneStorage(context, edition);
    }

    public TrialStorage getTrialStorage() {
        return new TrialStorage(context, edition);
    }

}
