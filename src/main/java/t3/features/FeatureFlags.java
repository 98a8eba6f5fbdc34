package t3.features;

import t3.utils.LicenseChecker;
import t3.utils.LicenseFeature;

/**
 * The licence questions the import and export jobs ask: whether data masking may run, whether the
 * licence is a trial that caps masked output, and whether a streaming export may be used. Each
 * answer is asked of {@link LicenseChecker} at the moment of the call.
 */
public final class FeatureFlags {

    /** The most documents a masked import writes while only a trial licence is in force. */
    public static final int documentLimit = 1000;

    /** The most documents a masked file import samples while only a trial licence is in force. */
    public static final int sampleLimit = 1000;

    private FeatureFlags() {
    }

    /** Whether the licence in force includes data masking. */
    public static boolean isMaskingEnabled() {
        return LicenseChecker.hasFeature(LicenseFeature.DATA_MASKING);
    }

    /** Same as {@link #isMaskingEnabled()}. */
    public static boolean isDataMaskingAvailable() {
        return isMaskingEnabled();
    }

    public static boolean isLicensed() {
        return LicenseChecker.hasValidLicense();
    }

    /** A trial caps masked output at {@link #documentLimit} documents. */
    public static boolean isLimited() {
        return LicenseChecker.isTrialActive();
    }

    /** A trial caps masked file input at {@link #sampleLimit} documents. */
    public static boolean hasSampleLimit() {
        return isLimited();
    }

    /** The community build exports without streaming. */
    public static boolean isStreamingSupported() {
        return !t3.utils.FeatureFlags.ROBO.isEnabled();
    }
}
