package t3.common.license.standalone;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.time.Clock;
import java.time.Instant;
import java.time.ZoneOffset;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.jupiter.api.Test;

import t3.common.license.LicenseContext;
import t3.common.license.LicenseState;
import t3.utils.Edition;
import t3.utils.connman.version.AppVersion;

/**
 * When the terms of a registered licence allow this build to run: subscriptions until their
 * expiry, perpetual licences for builds made before their update period ended.
 */
class LicenseDetailsTest {
    private static final Instant BUILD = Instant.parse("2025-03-01T00:00:00Z");

    private static JsonObject terms(String expiry, boolean subscription) {
        JsonObject terms = new JsonObject();
        terms.addProperty("licenseId", "L-1");
        terms.addProperty("expiryDate", expiry);
        terms.addProperty("subscription", subscription);
        JsonArray editions = new JsonArray();
        editions.add("PRO");
        terms.add("editions", editions);
        return terms;
    }

    private static LicenseContext now(String instant) {
        return new LicenseContext(AppVersion.of(2025, 3, 0), BUILD, Instant.parse(instant));
    }

    @Test
    void subscriptionIsRefusedOnceItsExpiryDateHasPassed() {
        JsonObject terms = terms("2025-06-30", true);
        assertTrue(LicenseDetails.fromTerms(terms, now("2025-06-30T12:00:00Z")).getStatus().isValid());
        LicenseDetails expired = LicenseDetails.fromTerms(terms, now("2025-07-01T00:00:00Z"));
        assertFalse(expired.getStatus().isValid());
        assertTrue(expired.getStatus().isExpired());
        assertEquals(Edition.PRO, expired.getEdition());
    }

    @Test
    void perpetualLicenceCoversBuildsMadeBeforeItsUpdatePeriodEnded() {
        LicenseDetails coveringThisBuild = LicenseDetails.fromTerms(terms("2025-04-01", false), now("2026-01-01T00:00:00Z"));
        assertTrue(coveringThisBuild.isPerpetual());
        assertTrue(coveringThisBuild.getStatus().isValid());
        LicenseDetails endedBeforeThisBuild = LicenseDetails.fromTerms(terms("2025-02-01", false), now("2025-03-02T00:00:00Z"));
        assertTrue(endedBeforeThisBuild.getStatus().isExpired());
    }

    @Test
    void serverDenialAndIncompleteTermsGiveNoUsableLicence() {
        JsonObject noSeat = terms("2030-01-01", true);
        noSeat.addProperty("state", "NO_SEAT");
        LicenseDetails denied = LicenseDetails.fromTerms(noSeat, now("2025-03-02T00:00:00Z"));
        assertFalse(denied.getStatus().isValid());
        assertTrue(denied.getStatus().hasNoSeat());
        assertEquals(LicenseState.NO_SEAT, denied.getStatus().getStatusCode());

        JsonObject incomplete = new JsonObject();
        incomplete.addProperty("licenseId", "L-2");
        assertThrows(IllegalArgumentException.class, () -> LicenseDetails.fromTerms(incomplete, now("2025-03-02T00:00:00Z")));
    }

    @Test
    void daysUntilExpiryAreCountedFromTheClock() {
        LicenseDetails details = LicenseDetails.fromTerms(terms("2025-03-11", true), now("2025-03-01T00:00:00Z"));
        assertEquals(10, details.getDaysUntilExpiry(Clock.fixed(Instant.parse("2025-03-01T10:00:00Z"), ZoneOffset.UTC)));
        assertEquals(-1, details.getDaysUntilExpiry(Clock.fixed(Instant.parse("2025-03-12T10:00:00Z"), ZoneOffset.UTC)));
    }
}
