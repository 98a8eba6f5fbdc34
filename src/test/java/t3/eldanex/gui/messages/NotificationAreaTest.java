package t3.eldanex.gui.messages;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.time.Clock;
import java.time.LocalDate;
import java.time.Instant;
import java.time.ZoneId;

import com.google.gson.JsonObject;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import stubs.license.LicenseServer;
import t3.common.license.LicenseContext;
import t3.common.license.LicenseEdition;
import t3.common.license.LicenseManager;
import t3.common.license.standalone.LicenseDetails;
import t3.utils.AppPaths;
import t3.utils.connman.version.AppVersion;

/**
 * The licence notices in the main window's message bar.
 */
class NotificationAreaTest {
    private static LicenseServer licenseServer;
    private Display display;
    private Shell shell;
    private MessageSinkImpl bar;

    @BeforeAll
    static void settings() throws IOException {
        System.setProperty(AppPaths.SETTINGS_DIR_PROPERTY, Files.createTempDirectory("messages-test").toString());
        licenseServer = new LicenseServer(0);
        System.setProperty("licensePortalApiUrl", licenseServer.url());
    }

    @AfterAll
    static void stopServer() {
        licenseServer.close();
    }

    @BeforeEach
    void window() {
        display = Display.getDefault();
        shell = new Shell(display);
        shell.setLayout(new GridLayout(1, false));
        bar = new MessageSinkImpl(shell, 0, false);
    }

    @AfterEach
    void close() {
        shell.dispose();
    }

    @Test
    void runningTrialIsAnnouncedAndItsLastDayWarned() {
        LicenseManager manager = new LicenseManager();
        manager.installInitialTrial();
        LicenseEdition trial = manager.getTrialLicense();

        new NotificationArea(trial, null, trial.getStatus()).render(bar);
        assertTrue(bar.isShowing(MessageId.LICENSE_BOOSTED_BY_TRIAL));
        assertFalse(bar.isShowing(MessageId.TRIAL_ENDING_TODAY));

        ZoneId zone = ZoneId.systemDefault();
        Clock lastDay = Clock.fixed(LocalDate.now(zone).plusDays(6).atTime(12, 0).atZone(zone).toInstant(), zone);
        new NotificationArea(trial, null, trial.getStatus(), lastDay).render(bar);
        assertTrue(bar.isShowing(MessageId.TRIAL_ENDING_TODAY));
        assertFalse(bar.isShowing(MessageId.LICENSE_BOOSTED_BY_TRIAL), "old notices are taken away");
    }

    @Test
    void registeredLicenceNoticesFollowItsExpiry() {
        JsonObject terms = new JsonObject();
        terms.addProperty("licenseId", "L-1");
        terms.addProperty("expiryDate", "2025-06-30");
        terms.addProperty("subscription", true);
        LicenseContext before = new LicenseContext(AppVersion.of(2025, 3, 0), Instant.parse("2025-03-01T00:00:00Z"), Instant.parse("2025-06-20T00:00:00Z"));
        LicenseDetails expiring = LicenseDetails.fromTerms(terms, before);
        Clock tenDaysBefore = Clock.fixed(Instant.parse("2025-06-20T00:00:00Z"), ZoneId.of("UTC"));
        new NotificationArea(expiring, expiring, expiring.getStatus(), tenDaysBefore).render(bar);
        assertTrue(bar.isShowing(MessageId.REGISTERED_LICENSE_EXPIRING_SOON));

        LicenseContext after = new LicenseContext(AppVersion.of(2025, 3, 0), Instant.parse("2025-03-01T00:00:00Z"), Instant.parse("2025-07-02T00:00:00Z"));
        LicenseDetails expired = LicenseDetails.fromTerms(terms, after);
        new NotificationArea(expired, expired, expired.getStatus(), tenDaysBefore).render(bar);
        assertTrue(bar.isShowing(MessageId.UPDATE_PERIOD_ENDED));
        assertFalse(bar.isShowing(MessageId.REGISTERED_LICENSE_EXPIRING_SOON));
    }

    @Test
    void barHidesWhenEmptyAndSendsActionLinksToItsListener() {
        assertFalse(bar.getVisible());
        String[] action = new String[1];
        bar.setActionListener(target -> action[0] = (String) target);
        bar.publish(LicenseMessages.teamSharingVerification());
        assertTrue(bar.getVisible());
        assertTrue(bar.isShowing(MessageId.TEAM_SHARING_EMAIL_VERIFICATION));

        Link text = (Link) ((Composite) bar.getChildren()[0]).getChildren()[1];
        Event click = new Event();
        click.text = "studio3t-action://verifyEmailAddress";
        text.notifyListeners(SWT.Selection, click);
        assertEquals("verifyEmailAddress", action[0]);

        bar.dismiss(MessageId.TEAM_SHARING_EMAIL_VERIFICATION);
        assertFalse(bar.isShowing(MessageId.TEAM_SHARING_EMAIL_VERIFICATION));
        assertFalse(bar.getVisible());
    }
}
