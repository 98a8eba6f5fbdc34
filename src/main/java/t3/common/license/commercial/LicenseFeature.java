package t3.common.license.commercial;

/**
 * The support a commercial licence includes, as the licence server reports it.
 */
public enum LicenseFeature {
    STANDARD,
    PRIORITY
}
