/*
 * Chooses the license in force from several sources and runs the Enterprise trial's lifecycle.
 * Candidates come from the session's user profile, the account manager, the "license_v2"
 * standalone storage, three per-edition managers and the free license holder. When the ROBO flag
 * is on, the LicenseStore license is used instead. selectBest ranks the candidates by status, then
 * edition, then source class. The trial methods check eligibility, install or reactivate through
 * the Enterprise manager and then persist through the account manager. The singletons are fetched
 * once per instance, and the no-argument constructor shares one context fixed when the class
 * loads.
 */
package t3.common.license;

import com.google.common.collect.ImmutableList;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

import org.pmw.tinylog.Logger;

import t3.auth.SessionManager;
import t3.auth.access.EndpointConfig;
import t3.common.license.account.AccountLicense;
import t3.common.license.account.AccountLicenseManager;
import t3.common.license.account.AccessManagerLicense;
import t3.common.license.free.FreeLicense;
import t3.common.license.free.FreeLicenseHolder;
import t3.common.license.standalone.LicenseDetails;
import t3.common.license.standalone.StandaloneStorage;
import t3.common.license.store.LicenseStore;
import t3.common.license.trial.TrialStatus;
import t3.utils.Edition;
import t3.utils.EnumOrderUtils;
import t3.utils.FeatureFlags;
import t3.utils.connman.version.AppVersion;
import t3.utils.robo.RoboKeyLocator;

public class LicenseManager {

    /**
     * Reactivated trials are only offered from this app version onwards.
     */
    public static final AppVersion TRIAL_CUTOFF_VERSION = AppVersion.of(2023, 6);

    /**
     * getManager reads this list by position, so the order ENTERPRISE, PRO, CORE must stay in step
     * with its indexes 0, 1 and 2.
     */
    private final ImmutableList<ProductLicenseManager> productLicenses;
    private final StandaloneStorage standaloneManager;
    private final AccountLicenseManager accountManager;
    private final SessionManager sessionManager;
    private final LicenseContext context;
    private final FreeLicenseHolder freeLicenseHolder;
    private final LicenseStore licenseStore;

    /**
     * Evaluated once when the class loads, so every manager built with the no-argument constructor
     * shares the same version and the same end instant.
     */
    private static final LicenseContext DEFAULT_CONTEXT = LicenseContext.create();

    public LicenseManager() {
        this(DEFAULT_CONTEXT);
    }

    public LicenseManager(LicenseContext context) {
        this.context = context;
        this.productLicenses = ImmutableList.of(
                new ProductLicenseManager(Edition.ENTERPRISE, context),
                new ProductLicenseManager(Edition.PRO, context),
                new ProductLicenseManager(Edition.CORE, context)
        );
        // Kept separate from the per-edition standalone storages, which ProductLicenseManager
        // builds from an Edition rather than from this name.
        this.standaloneManager = new StandaloneStorage(context, "license_v2");
        this.accountManager = AccountLicenseManager.getInstance();
        this.sessionManager = SessionManager.getInstance();
        this.freeLicenseHolder = FreeLicenseHolder.getInstance();
        this.licenseStore = LicenseStore.getInstance();

        // Runs last, because it needs standaloneManager to exist already.
        initRandomString();
    }

    /**
     * Loads the stored random string into the standalone storage. A null string means there is
     * nothing to load. Any failure is only logged, so building a manager does not fail because of
     * it.
     */
    private void initRandomString() {
        String s = RandomStringStore.getRandomString();
        if (s == null) {
            return;
        }
        try {
            standaloneManager.setRandomString(s);
        } catch (Exception e) {
            Logger.warn("Failed to load random string");
        }
    }

    /**
     * The first slot holds the overall effective license and the second the account-based one.
     * With ROBO enabled, both slots hold the same store license.
     */
    public ArrayValue getEffectiveLicenseSet() {
        if (FeatureFlags.ROBO.isEnabled()) {
            final LicenseEdition roboLicense = LicenseStore.getInstance().getLicense();
            return new ArrayValue(roboLicense, roboLicense);
        } else {
            LicenseEdition standaloneLicense = getEffectiveLicense();
            LicenseEdition userProfileLicense = this.getAccountBasedLicense();
            return new ArrayValue(standaloneLicense, userProfileLicense);
        }
    }

    /**
     * With ROBO enabled, only the store license competes. Otherwise there are eight candidates:
     * the user profile, the account license, the license_v2 standalone, one best license from each
     * of the three editions, and the free license.
     */
    public LicenseEdition getEffectiveLicense() {
        List candidates = new ArrayList();
        if (FeatureFlags.ROBO.isEnabled()) {
            candidates.add(LicenseStore.getInstance().getLicense());
            return selectBest(candidates);
        } else {
            candidates.add(sessionManager.getUserProfile());
            candidates.add(accountManager.getLicense());
            candidates.add(standaloneManager.getLicense());
            candidates.addAll((Collection<LicenseEdition>) productLicenses.stream()
                    .map(ProductLicenseManager::getBestLicense)
                    .collect(Collectors.toList()));
            candidates.add(freeLicenseHolder.getEdition());
            return selectBest(candidates);
        }
    }

    /**
     * Ranks the license_v2 standalone license against the standalone license of each of the three
     * editions, so trials never take part here.
     */
    public LicenseEdition getStandaloneLicense() {
        List products = new ArrayList();
        products.add(standaloneManager.getLicense());
        products.addAll((Collection<LicenseEdition>) productLicenses.stream()
                .map(ProductLicenseManager::getStandaloneLicense)
                .collect(Collectors.toList()));

        return selectBest(products);
    }

    public LicenseEdition getAccountLicense() {
        LicenseEdition accountLicense = accountManager.getLicense();
        return accountLicense;
    }

    /**
     * Differs from getEffectiveLicense in that the per-edition trials are left out. The standalone
     * part is first reduced by getStandaloneLicense and then ranked again here.
     */
    public LicenseEdition getAccountBasedLicense() {
        List products = new ArrayList();
        products.add(sessionManager.getUserProfile());
        products.add(accountManager.getLicense());
        products.add(this.getStandaloneLicense());
        products.add(freeLicenseHolder.getEdition());

        return selectBest(products);
    }

    public boolean hasStoredData() {
        return standaloneManager.hasStoredData();
    }

    public boolean verify(String keyText) {
        return standaloneManager.verify(keyText);
    }

    /**
     * Every trial question in this class is answered from the Enterprise manager's trial storage.
     */
    public LicenseEdition getTrialLicense() {
        ProductLicenseManager manager = getManager(Edition.ENTERPRISE);
        LicenseEdition trialLicense = manager.getTrialLicense();
        return trialLicense;
    }

    public LicenseEdition getFreeLicense() {
        return freeLicenseHolder.getEdition();
    }

    /**
     * @return true if there is no trial license and the trial data is not tampered
     */
    public boolean canInstallInitialTrial() {
        LicenseEdition license = getTrialLicense();
        // Only reached for a license that isNone, which the trial storage gives as a NoLicense.
        return license.isNone() && !((NoLicense) license).isTampered();
    }

    /**
     * @return true if there is no trial license from this .y version used yet
     */
    public boolean canInstallReactivatedTrial() {
        // Trials are refused below TRIAL_CUTOFF_VERSION. Example: a context version of 2023.4
        // fails isAtLeast(2023.6) and gives false whatever the trial storage holds. At or above
        // the cutoff, a license that is not a TrialStatus counts as eligible, and a TrialStatus
        // defers to isValidFor on the current version.
        LicenseEdition trialLicense = getTrialLicense();

        AppVersion thisVersion = context.getVersion();
        if (!thisVersion.isAtLeast(TRIAL_CUTOFF_VERSION)) {
            return false;
        }

        if (!(trialLicense instanceof TrialStatus)) {
            return true;
        }
        TrialStatus trialStatus = (TrialStatus) trialLicense;
        if (trialStatus.isValidFor(thisVersion)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * A trial counts as active only when it is a TrialStatus that is both running and not expired.
     * Any other license class gives false.
     */
    public boolean isTrialActive() {
        LicenseEdition license = getTrialLicense();
        if (!(license instanceof TrialStatus)) {
            return false;
        }
        TrialStatus trial = (TrialStatus) license;
        return trial.isRunning() && !trial.isExpired();
    }

    public boolean hasValidLicense() {
        LicenseEdition license = getEffectiveLicense();
        // Used by ensureTrialInstalled to decide whether a trial has to be installed.
        if (!license.getStatus().isValid()) {
            return false;
        }
        // A valid license must also be perpetual or cover ENTERPRISE. Example: a valid,
        // non-perpetual CORE-only license gives false, so ensureTrialInstalled goes on to offer a
        // trial.
        if (license.isPerpetual()) {
            return true;
        }
        if (license.getEditions().contains(Edition.ENTERPRISE)) {
            return true;
        }
        return false;
    }

    /**
     * An initial trial is tried before a reactivated one. When neither is allowed, nothing is
     * installed, and the install methods log their own failures instead of throwing.
     */
    public void ensureTrialInstalled() {
        if (hasValidLicense()) {
            return;
        }
        if (canInstallInitialTrial()) {
            installInitialTrial();
        } else if (canInstallReactivatedTrial()) {
            installReactivatedTrial();
        }
    }

    /**
     * Orders by status first (valid, none, expired, other), then by edition from ENTERPRISE to
     * ROBO, then by source class. Example: a valid CORE license beats an expired ENTERPRISE one.
     * An empty collection gives LicenseEdition.NONE.
     */
    private LicenseEdition selectBest(Collection<LicenseEdition> products) {
        // Lower numbers rank first: valid is 0, none is 1, expired is 2 and any other status is 3.
        // The valid check comes first, so a valid license never falls into a later bucket.
        Comparator statusComparator = Comparator.comparingInt((LicenseEdition product) -> {
            if (product.getStatus().isValid()) {
                return 0;
            } else if (product.isNone()) {
                return 1;
            } else if (product.getStatus().isExpired()) {
                return 2;
            } else {
                return 3;
            }
        });
        // Breaks ties within a status bucket by the license's single edition, from ENTERPRISE down
        // to ROBO.
        Comparator editionComparator = Comparator.comparing(LicenseEdition::getEdition,
                EnumOrderUtils.orderOf(new Edition[]{Edition.ENTERPRISE, Edition.PROFESSIONAL, Edition.PRO, Edition.CORE, Edition.FREE, Edition.ROBO}));
        // Compares the exact runtime class from getClass, so it ranks by the concrete license
        // class.
        Comparator classComparator = Comparator.comparing(Object::getClass,
                EnumOrderUtils.orderOf(new Class[]{AccountLicense.class, AccessManagerLicense.class, LicenseDetails.class, TrialStatus.class, FreeLicense.class, RoboLicense.class}));

        Comparator<LicenseEdition> superComparator = statusComparator
                .thenComparing((Comparator) editionComparator)
                .thenComparing((Comparator) classComparator);

        // The minimum under the combined comparator is the best-ranked candidate. An empty
        // collection yields the shared NONE.
        return products.stream().min(superComparator).orElse(LicenseEdition.NONE);
    }

    public void setRandomString(String randomString) {
        standaloneManager.setRandomString(randomString);
    }

    /**
     * Returns null for any edition other than the three held in productLicenses.
     */
    private ProductLicenseManager getManager(Edition product) {
        switch (product) {
            case ENTERPRISE:
                return productLicenses.get(0);
            case PRO:
                return productLicenses.get(1);
            case CORE:
                return productLicenses.get(2);
            default:
                return null;
        }
    }

    /**
     * Install an Enterprise trial for new clients that have not used any kind of trial before.
     *
     * @return true if a trial was installed successfully, false in case of an error or if the user is not eligible for an initial fresh trial.
     */
    public boolean installInitialTrial() {
        try {
            // This license is fetched before the eligibility check, and only its tampered flag is
            // forwarded to installTrial.
            LicenseEdition license = getTrialLicense();
            if (!canInstallInitialTrial()) {
                Logger.error("Initial trial license cannot be installed; the user has used some kind of trial already.");
                return false;
            }
            ProductLicenseManager enterpriseLicense = getManager(Edition.ENTERPRISE);
            enterpriseLicense.installTrial(((NoLicense) license).isTampered());
            // The install is followed by persisting through the account manager, as with every
            // trial change in this class.
            accountManager.persist();
            return true;
        } catch (Exception e) {
            Logger.error(e, "Unable to install initial trial license.");
            return false;
        }
    }

    /**
     * Activates a trial for users who have already used a trial before, but not in the current .y version.
     *
     * @return true if a trial was reactivated successfully, false in case of an error or if the user is not eligible for a reactivated trial.
     */
    public boolean installReactivatedTrial() {
        try {
            if (!canInstallReactivatedTrial()) {
                Logger.error("Reactivated trial license cannot be installed; a previous trial has been used already in the same .y version.");
                return false;
            }
            ProductLicenseManager enterpriseLicense = getManager(Edition.ENTERPRISE);
            enterpriseLicense.reactivateTrial();
            accountManager.persist();
            return true;
        } catch (Exception e) {
            Logger.error(e, "Unable to install reactivated trial license.");
            return false;
        }
    }

    /**
     * Flushes the license_v2 standalone storage first (which may also flush the per-edition
     * standalone storages), then the account data, then both storages of every edition manager.
     */
    public void flushAll() {
        flushStandalone();
        flushAccount();
        productLicenses.forEach(ProductLicenseManager::flush);
    }

    /**
     * Goes beyond flushAll: after flushing with the default context, generateAllVersions flushes
     * the per-edition storages for a whole range of app versions.
     */
    public static void clearAllLicenses() {
        LicenseManager tool = new LicenseManager();
        tool.flushAll();
        ProductLicenseManager.generateAllVersions();
    }

    /**
     * Works on the Enterprise manager of a newly built LicenseManager. When no trial exists yet,
     * it installs the initial trial and reads the trial again. A perpetual trial that reports
     * needsRefresh is then persisted once more. Any exception is logged and not rethrown.
     */
    public void initializeTrial() {
        LicenseManager tool = new LicenseManager();
        ProductLicenseManager manager = tool.getManager(Edition.ENTERPRISE);
        try {
            LicenseEdition trialLicense = manager.getTrialLicense();
            if (trialLicense.isNone()) {
                installInitialTrial();
                trialLicense = manager.getTrialLicense();
            }
            if (trialLicense.isPerpetual() && ((TrialStatus) trialLicense).needsRefresh()) {
                manager.getTrialStorage().persist();
            }
        } catch (Exception e) {
            Logger.error(e);
        }
    }

    /**
     * Runs initializeTrial first, then tries a reactivation and persists the Enterprise trial
     * storage. Every failure in these later steps is ignored.
     */
    public void reinstallTrial() {
        initializeTrial();
        LicenseManager tool = new LicenseManager();
        ProductLicenseManager manager = tool.getManager(Edition.ENTERPRISE);
        try {
            installReactivatedTrial();
            manager.getTrialStorage().persist();
        } catch (Exception ignored) {
        }
        try {
            manager.getTrialStorage().persist();
        } catch (Exception ignored) {
        }
    }

    public boolean hasStandaloneLicense() {
        // Identity check: only the shared LicenseEdition.NONE instance counts as absent.
        return standaloneManager.getStoredLicense() != LicenseEdition.NONE;
    }

    /**
     * Looks the key up in each edition's standalone storage, from most to least valuable, and
     * returns the first valid hit. Otherwise it returns the first result that is not the NONE
     * instance, or NONE. Example: ENTERPRISE gives NONE and PRO gives an expired license, so the
     * PRO license is returned unless a later edition is valid.
     */
    public LicenseEdition findLicense(String keyText) {
        LicenseEdition nonValid = LicenseEdition.NONE;
        for (Edition product : (List<Edition>) Edition.valuesOrderedFromMostToLeastValuable()) {
            // Each lookup uses a ProductLicenseManager with a fresh context, not this manager's
            // context.
            StandaloneStorage storage = new ProductLicenseManager(product).getStandaloneStorage();
            LicenseEdition license = storage.lookup(keyText);
            if (license.getStatus().isValid()) {
                return license;
            }
            if (nonValid == LicenseEdition.NONE) {
                nonValid = license;
            }
        }
        return nonValid;
    }

    /**
     * Flushes the standalone storage; when it held no license, the per-edition standalone storages are flushed too.
     */
    public void flushStandalone() {
        // If reading the license throws, wasEmpty stays false, so only license_v2 is flushed and
        // the per-edition storages are kept.
        boolean wasEmpty = false;
        try {
            wasEmpty = standaloneManager.getLicense().isNone();
        } catch (Exception e) {
            Logger.error(e);
        }
        standaloneManager.flush();
        if (wasEmpty) {
            productLicenses.forEach(m -> m.getStandaloneStorage().flush());
        }
    }

    public void flushAccount() {
        accountManager.flush();
    }

    /**
     * Reports the Enterprise trial storage's status, not the effective license.
     */
    public boolean isActive() {
        return getManager(Edition.ENTERPRISE).isActive();
    }

    public boolean isExpired() {
        return getManager(Edition.ENTERPRISE).isExpired();
    }

    /**
     * Changes the Enterprise trial's enabled flag and then persists through the account manager.
     */
    public void setEnabled(boolean enabled) {
        ProductLicenseManager manager = getManager(Edition.ENTERPRISE);
        manager.setEnabled(enabled);
        accountManager.persist();
    }

    /**
     * Inverts the flag: disabling the trial is setEnabled(false).
     */
    public void setTrialDisabled(boolean disabled) {
        setEnabled(!disabled);
    }

    /**
     * True while the trial is switched off but has not ended yet.
     */
    public boolean canReenableTrial() {
        LicenseEdition trial = getTrialLicense();
        return trial instanceof TrialStatus && ((TrialStatus) trial).isDeactivated() && !((TrialStatus) trial).hasEnded();
    }

    /**
     * The licence is in the administrator's hands when a licence key or the Access Manager
     * endpoint is provided by the organisation's policy.
     */
    public boolean isManagedByAdmin() {
        return RoboKeyLocator.findKey() != null || EndpointConfig.getInstance().isFoundInSystem();
    }
}
