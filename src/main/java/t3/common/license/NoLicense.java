package t3.common.license;

import java.util.EnumSet;

import t3.utils.Edition;

/**
 * The absence of a licence. The trial storage also answers with this when no trial has been
 * installed, and then records whether its data had been tampered with, which forbids installing
 * a new trial.
 */
public final class NoLicense implements LicenseEdition {
    private final boolean tampered;

    public NoLicense(boolean tampered) {
        this.tampered = tampered;
    }

    public boolean isTampered() {
        return tampered;
    }

    @Override
    public boolean isNone() {
        return true;
    }

    @Override
    public String getName() {
        return "NONE";
    }

    @Override
    public String getDisplayName() {
        return "No license";
    }

    @Override
    public String getDisplayInfoString() {
        return getDisplayName();
    }

    @Override
    public String toCrashReportEditionFieldText() {
        return "none";
    }

    @Override
    public EnumSet<Edition> getEditions() {
        return EnumSet.noneOf(Edition.class);
    }

    @Override
    public LicenseStatus getStatus() {
        return LicenseStatus.none();
    }

    @Override
    @SuppressWarnings("unchecked")
    public <R> R accept(LicenseVisitor visitor) {
        return (R) visitor.visit(this);
    }

    @Override
    public String toString() {
        return tampered ? "none (tampered)" : "none";
    }
}
