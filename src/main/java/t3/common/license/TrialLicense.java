package t3.common.license;

/**
 * The terms of a registered licence that decide which expiry and renewal texts the message bar
 * shows: what kind of licence it is and which tier it belongs to.
 */
public interface TrialLicense {

    boolean isSubscription();

    boolean isProjectLicense();

    boolean isCustomLicense();

    /**
     * Set for licences bought through a reseller or an agreement, whose renewal is not offered in
     * the program.
     */
    boolean isRenewalHidden();

    boolean isBasic();

    boolean isPro();

    boolean isUltimate();
}
