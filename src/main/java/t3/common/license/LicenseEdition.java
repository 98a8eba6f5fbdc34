package t3.common.license;

import java.util.EnumSet;
import java.util.List;

import t3.utils.Edition;

/**
 * One licence the program can run under: a registered key, a trial, an account or Access Manager
 * licence, the free licence or no licence at all. LicenseManager ranks these by their status and
 * edition to decide which one is in force, so every kind answers the same questions.
 */
public interface LicenseEdition extends License, t3.common.licensing.LicenseEdition {

    /**
     * Shared "no licence" value. LicenseManager compares against this instance by identity, so
     * storages return it rather than a new NoLicense when they hold nothing.
     */
    LicenseEdition NONE = new NoLicense(false);

    String getName();

    String getDisplayName();

    String getDisplayInfoString();

    String toCrashReportEditionFieldText();

    /**
     * The editions this licence unlocks; empty for no licence.
     */
    EnumSet<Edition> getEditions();

    LicenseStatus getStatus();

    /**
     * Double dispatch to the visitor method for this licence kind. The result type is the
     * caller's: visitors build banner models, type names or dump lines.
     */
    <R> R accept(LicenseVisitor visitor);

    default boolean isNone() {
        return false;
    }

    /**
     * A perpetual licence keeps working after its update period; only registered keys and account
     * licences can be perpetual.
     */
    default boolean isPerpetual() {
        return false;
    }

    default boolean isTrial() {
        return false;
    }

    /**
     * Whether the user signed in to get this licence (account, Access Manager and free licences).
     */
    default boolean isSignedIn() {
        return false;
    }

    /**
     * Hides the edition name in the window title; used where the name says nothing to the user.
     */
    default boolean isEditionHidden() {
        return isNone();
    }

    /**
     * The most valuable edition this licence unlocks, or FREE when it unlocks none, so rankings
     * and comparisons never meet null.
     */
    @Override
    default Edition getEdition() {
        EnumSet<Edition> editions = getEditions();
        for (Edition edition : (List<Edition>) Edition.valuesOrderedFromMostToLeastValuable()) {
            if (editions.contains(edition)) {
                return edition;
            }
        }
        return Edition.FREE;
    }

    @Override
    default Edition getType() {
        return getEdition();
    }

    default Edition getEditionType() {
        return getEdition();
    }

    default Edition getProductInfo() {
        return getEdition();
    }

    default boolean isValid() {
        return getStatus().isValid();
    }

    @Override
    default boolean isExpired() {
        return getStatus().isExpired();
    }

    default boolean isEnterprise() {
        return getEditions().contains(Edition.ENTERPRISE);
    }

    /**
     * Ultimate is the top commercial tier, sold as the Enterprise edition.
     */
    default boolean isUltimate() {
        return getEdition() == Edition.ENTERPRISE;
    }

    default boolean isPro() {
        return getEdition() == Edition.PRO || getEdition() == Edition.PROFESSIONAL;
    }

    /**
     * Basic is the entry commercial tier, the Core edition.
     */
    default boolean isBasic() {
        return getEdition() == Edition.CORE;
    }
}
