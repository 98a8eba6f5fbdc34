package t3.common.license.account;

import java.time.Clock;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.temporal.ChronoUnit;
import java.util.EnumSet;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import t3.common.license.LicenseContext;
import t3.common.license.LicenseState;
import t3.common.license.LicenseStatus;
import t3.common.license.LicenseVisitor;
import t3.common.license.StandardLicense;
import t3.common.licensing.types.LicenseVariant;
import t3.common.license.token.AccountToken;
import t3.utils.Edition;

/**
 * A licence assigned to the signed-in account, as the licence server reported it. It may be used
 * while the server allows it (a seat, not too many machines), its usage token is valid and, unless
 * perpetual, its expiry date has not passed.
 */
public final class AccountLicense implements StandardLicense, LicenseVariant {
    private final JsonObject terms;
    private final EnumSet<Edition> editions = EnumSet.noneOf(Edition.class);
    private final LocalDate expiryDate;
    private final AccountToken usageToken;
    private final LicenseContext context;

    private AccountLicense(JsonObject terms, AccountToken usageToken, LicenseContext context) {
        this.terms = terms;
        this.usageToken = usageToken;
        this.context = context;
        if (terms.has("editions")) {
            for (JsonElement e : terms.getAsJsonArray("editions")) {
                for (Edition edition : Edition.values()) {
                    if (edition.name().equals(e.getAsString())) {
                        editions.add(edition);
                    }
                }
            }
        }
        this.expiryDate = terms.has("expiryDate") ? LocalDate.parse(terms.get("expiryDate").getAsString()) : null;
    }

    /**
     * @throws RuntimeException when the terms lack the licence id, or a non-perpetual licence its
     *                          expiry date
     */
    public static AccountLicense fromTerms(JsonObject terms, AccountToken usageToken, LicenseContext context) {
        AccountLicense license = new AccountLicense(terms, usageToken, context);
        if (license.getLicenseId() == null || (!license.isPerpetual() && license.expiryDate == null)) {
            throw new IllegalArgumentException("Incomplete account license terms");
        }
        return license;
    }

    private String string(String name) {
        JsonElement e = terms.get(name);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private boolean flag(String name) {
        JsonElement e = terms.get(name);
        return e != null && !e.isJsonNull() && e.getAsBoolean();
    }

    @Override
    public LicenseStatus getStatus() {
        LicenseState state = terms.has("state") ? LicenseState.valueOf(string("state")) : LicenseState.ACTIVE;
        if (state != LicenseState.ACTIVE) {
            return LicenseStatus.denied(state, getDisplayName());
        }
        if (usageToken.isExpired()) {
            return LicenseStatus.denied(LicenseState.USAGE_TOKEN_EXPIRED, getDisplayName());
        }
        if (!isPerpetual() && LocalDate.ofInstant(context.getEndDate(), ZoneId.systemDefault()).isAfter(expiryDate)) {
            return LicenseStatus.expired(getDisplayName());
        }
        return LicenseStatus.valid(getDisplayName());
    }

    public String getLicenseId() {
        return string("licenseId");
    }

    public LocalDate getExpiryDate() {
        return expiryDate;
    }

    /**
     * Negative once the expiry date has passed.
     */
    public int getDaysUntilExpiry(Clock clock) {
        return expiryDate == null ? Integer.MAX_VALUE : (int) ChronoUnit.DAYS.between(LocalDate.now(clock), expiryDate);
    }

    public boolean isMonthly() {
        return flag("monthly");
    }

    @Override
    public boolean isPerpetual() {
        return flag("perpetual");
    }

    public String getFirstName() {
        return string("firstName");
    }

    public String getLastName() {
        return string("lastName");
    }

    @Override
    public boolean isSignedIn() {
        return true;
    }

    @Override
    public EnumSet<Edition> getEditions() {
        return EnumSet.copyOf(editions);
    }

    @Override
    public String getName() {
        return "ACCOUNT_LICENSE";
    }

    @Override
    public String getDisplayName() {
        return getEdition().getFullAppName() + " License";
    }

    @Override
    public String getDisplayInfoString() {
        return getDisplayName() + " (" + getLicenseId() + ")";
    }

    @Override
    public String toCrashReportEditionFieldText() {
        return "account-" + getEdition().name().toLowerCase();
    }

    @Override
    @SuppressWarnings("unchecked")
    public <R> R accept(LicenseVisitor visitor) {
        return (R) visitor.visit(this);
    }
}
