package t3.common.license.standalone;

import java.time.Clock;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.time.temporal.ChronoUnit;
import java.util.EnumSet;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import t3.common.license.LicenseContext;
import t3.common.license.LicenseState;
import t3.common.license.LicenseStatus;
import t3.common.license.LicenseVisitor;
import t3.common.license.StandardLicense;
import t3.common.license.TrialLicense;
import t3.common.license.commercial.LicenseFeature;
import t3.utils.Edition;
import t3.utils.connman.version.AppVersion;

/**
 * A registered licence: the terms the licence server returned for a licence key. A subscription
 * is valid until its expiry date; any other licence is perpetual and covers the versions built
 * before its update period ended, so whether it is valid depends on this build's date.
 */
public final class LicenseDetails implements StandardLicense, TrialLicense {
    private final String licenseId;
    private final String company;
    private final EnumSet<Edition> editions;
    private final LocalDate expiryDate;
    private final boolean subscription;
    private final boolean monthly;
    private final boolean projectLicense;
    private final boolean customLicense;
    private final boolean renewalHidden;
    private final LicenseFeature supportFeature;
    private final LicenseState serverState;
    private final LicenseContext context;
    private final JsonObject terms;

    private LicenseDetails(JsonObject terms, LicenseContext context) {
        this.terms = terms;
        this.licenseId = string(terms, "licenseId");
        this.company = string(terms, "company");
        this.editions = EnumSet.noneOf(Edition.class);
        if (terms.has("editions")) {
            for (JsonElement e : terms.getAsJsonArray("editions")) {
                for (Edition edition : Edition.values()) {
                    if (edition.name().equals(e.getAsString())) {
                        editions.add(edition);
                    }
                }
            }
        }
        this.expiryDate = LocalDate.parse(string(terms, "expiryDate"));
        this.subscription = flag(terms, "subscription");
        this.monthly = flag(terms, "monthly");
        this.projectLicense = flag(terms, "projectLicense");
        this.customLicense = flag(terms, "customLicense");
        this.renewalHidden = flag(terms, "renewalHidden");
        this.supportFeature = flag(terms, "prioritySupport") ? LicenseFeature.PRIORITY : LicenseFeature.STANDARD;
        this.serverState = terms.has("state") ? LicenseState.valueOf(string(terms, "state")) : LicenseState.ACTIVE;
        this.context = context;
    }

    /**
     * @throws RuntimeException when the terms lack the licence id or expiry date
     */
    public static LicenseDetails fromTerms(JsonObject terms, LicenseContext context) {
        if (!terms.has("licenseId") || !terms.has("expiryDate")) {
            throw new IllegalArgumentException("Incomplete license terms");
        }
        return new LicenseDetails(terms, context);
    }

    private static String string(JsonObject o, String name) {
        JsonElement e = o.get(name);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static boolean flag(JsonObject o, String name) {
        JsonElement e = o.get(name);
        return e != null && !e.isJsonNull() && e.getAsBoolean();
    }

    @Override
    public LicenseStatus getStatus() {
        if (serverState != LicenseState.ACTIVE) {
            return LicenseStatus.denied(serverState, getDisplayName());
        }
        LocalDate checkedDate = subscription
                ? LocalDate.ofInstant(context.getEndDate(), ZoneOffset.UTC)
                : LocalDate.ofInstant(context.getStartDate(), ZoneOffset.UTC);
        if (checkedDate.isAfter(expiryDate)) {
            return LicenseStatus.expired(getDisplayName());
        }
        return LicenseStatus.valid(getDisplayName());
    }

    /**
     * Keys issued for newer versions name the first version that understands them.
     */
    public boolean requiresNewerVersion() {
        String minimum = string(terms, "minimumVersion");
        return minimum != null && context.getVersion().isLowerThan(AppVersion.parse(minimum));
    }

    /**
     * Negative once the expiry date has passed.
     */
    public int getDaysUntilExpiry(Clock clock) {
        return (int) ChronoUnit.DAYS.between(LocalDate.now(clock), expiryDate);
    }

    public String getLicenseId() {
        return licenseId;
    }

    public String getCompany() {
        return company;
    }

    public LocalDate getExpiryDate() {
        return expiryDate;
    }

    public LicenseFeature getSupportFeature() {
        return supportFeature;
    }

    public boolean isMonthly() {
        return monthly;
    }

    @Override
    public boolean isSubscription() {
        return subscription;
    }

    @Override
    public boolean isPerpetual() {
        return !subscription;
    }

    @Override
    public boolean isProjectLicense() {
        return projectLicense;
    }

    @Override
    public boolean isCustomLicense() {
        return customLicense;
    }

    @Override
    public boolean isRenewalHidden() {
        return renewalHidden;
    }

    @Override
    public boolean isBasic() {
        return StandardLicense.super.isBasic();
    }

    @Override
    public boolean isPro() {
        return StandardLicense.super.isPro();
    }

    @Override
    public boolean isUltimate() {
        return StandardLicense.super.isUltimate();
    }

    @Override
    public EnumSet<Edition> getEditions() {
        return EnumSet.copyOf(editions);
    }

    @Override
    public String getName() {
        return "REGISTERED";
    }

    @Override
    public String getDisplayName() {
        return getEdition().getFullAppName() + " License";
    }

    @Override
    public String getDisplayInfoString() {
        return getDisplayName() + " (" + licenseId + ")";
    }

    @Override
    public String toCrashReportEditionFieldText() {
        return getEdition().name().toLowerCase();
    }

    @Override
    @SuppressWarnings("unchecked")
    public <R> R accept(LicenseVisitor visitor) {
        return (R) visitor.visit(this);
    }
}
