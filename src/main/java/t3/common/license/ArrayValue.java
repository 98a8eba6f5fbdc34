package t3.common.license;

/**
 * The pair of licences LicenseManager reports together: the one in force overall and the one that
 * comes from the signed-in account.
 */
public final class ArrayValue {
    private final LicenseEdition effective;
    private final LicenseEdition accountBased;

    public ArrayValue(LicenseEdition effective, LicenseEdition accountBased) {
        this.effective = effective;
        this.accountBased = accountBased;
    }

    public LicenseEdition getEffective() {
        return effective;
    }

    public LicenseEdition getAccountBased() {
        return accountBased;
    }
}
