/*
 * Static entry point that ties together the license and account managers: it decides which license
 * editions to show and in what order, picks the login service, and resolves the user's name and
 * email. The managers are held in static fields, filled once when the class loads, and shared by
 * every call. getLicenses builds an ordered list: an enterprise access-manager profile on its own,
 * otherwise enterprise licenses, then a running trial, then other account or standalone licenses,
 * then an active free license, and ended trials last. getAccountInfo combines the account details
 * with getLicenses(false) into one AccountInfo.
 */
package t3.utils.gui.licensing.ui;

import java.util.ArrayList;
import java.util.List;

import t3.auth.AccessManager;
import t3.auth.AuthService;
import t3.auth.SessionManager;
import t3.auth.access.AccessManagerLogin;
import t3.auth.access.EndpointConfig;
import t3.common.auth.AuthManager;
import t3.common.auth.AccountDetails;
import t3.common.license.LicenseEdition;
import t3.common.license.LicenseManager;
import t3.common.license.account.AccessManagerLicense;
import t3.common.license.account.AccountLicense;
import t3.common.license.account.AccountLicenseManager;
import t3.common.license.free.FreeLicense;
import t3.common.license.free.FreeLicenseHolder;
import t3.common.license.standalone.LicenseDetails;
import t3.common.license.trial.TrialStatus;

public class AccountService {
    /**
     * Unlike the other fields, this is a new LicenseManager rather than a shared instance; it
     * supplies both the standalone and the trial license and is handed out by getTrialManager.
     */
    private static final LicenseManager trialManager = new LicenseManager();
    private static final AccountLicenseManager licenseStore = AccountLicenseManager.getInstance();
    private static final t3.common.license.free.FreeLicenseHolder usageStore = FreeLicenseHolder.getInstance();
    private static final AuthManager accountManager = AuthManager.INSTANCE;

    /**
     * Returns an untyped List of LicenseEdition values in display order. For example, a running
     * trial plus a non-enterprise account license gives [trial, account]. Adding an enterprise
     * standalone license gives [standalone, trial, account].
     */
    public static List getLicenses( boolean includeEnded )
    {
        List edition = new ArrayList<>();

        t3.common.license.LicenseEdition userProfile = SessionManager.getInstance().getUserProfile();
        // An enterprise access-manager profile replaces every other license, so the result is a
        // list of exactly one.
        if ( userProfile instanceof AccessManagerLicense && userProfile.isEnterprise() )
        {
            edition.add( userProfile );
            return edition;
        }

        LicenseEdition standalone = trialManager.getStandaloneLicense();
        LicenseEdition trial = trialManager.getTrialLicense();
        LicenseEdition account = licenseStore.getLicense();
        LicenseEdition free = usageStore.getEdition();

        if ( account instanceof AccountLicense && account.isEnterprise() )
        {
            edition.add( account );
        }

        if ( standalone instanceof LicenseDetails && standalone.isEnterprise() )
        {
            edition.add( standalone );
        }

        // Only a trial that is neither ended nor deactivated goes here; ended or deactivated ones
        // are handled at the end of the list.
        if ( trial instanceof TrialStatus )
        {
            TrialStatus trialStatus = (TrialStatus) trial;
            if ( !trialStatus.hasEnded() && !trialStatus.isDeactivated() )
            {
                edition.add( trial );
            }
        }

        if ( account instanceof AccountLicense && !account.isEnterprise() )
        {
            edition.add( account );
        }

        if ( standalone instanceof LicenseDetails && !standalone.isEnterprise() )
        {
            edition.add( standalone );
        }

        // The free license counts only when there is no account license at all and its status is
        // active.
        if ( !(account instanceof AccountLicense) && free instanceof FreeLicense && free.getStatus().isActive() )
        {
            edition.add( free );
        }

        if ( trial instanceof TrialStatus )
        {
            TrialStatus trialStatus = (TrialStatus) trial;
            // Ended or deactivated trials come last and only on request; getAccountInfo passes
            // false, so its list never contains them.
            if ( ( trialStatus.hasEnded() || trialStatus.isDeactivated() ) && includeEnded )
            {
                edition.add( trial );
            }
        }

        return edition;
    }

    public static AuthService getAccountProvider()
    {
        // When the access manager is enabled, each call returns a new login object; otherwise the
        // shared AuthManager instance is returned.
        if ( AccessManager.getInstance().isEnabled() )
        {
            return new AccessManagerLogin();
        }

        return accountManager;
    }

    public static AccountLicenseManager getLicenseStore()
    {
        return licenseStore;
    }

    public static AccountDetails getAccountDetails()
    {
        // With an endpoint configured, the name and email come from the current session instead of
        // the AuthManager.
        if ( EndpointConfig.getInstance().hasEndpoint() )
        {
            SessionManager sessionManager = SessionManager.getInstance();
            return new AccountDetails( sessionManager.getFullName(), sessionManager.getEmail() );
        }

        return accountManager.getAccountDetails();
    }

    public static LicenseManager getTrialManager()
    {
        return trialManager;
    }

    /**
     * Picks the account source in order of precedence: the access-manager profile, then an account
     * license, then a free license for which account details exist. If none applies, hasAccount
     * stays false and all three strings stay empty, not null.
     */
    public static AccountInfo getAccountInfo()
    {
        // Determine FirstName, LastName, EmailId
        boolean hasAccount = false;
        String firstName = "";
        String lastName = "";
        String emailId = "";

        t3.common.license.LicenseEdition userProfile = SessionManager.getInstance().getUserProfile();
        if ( userProfile instanceof AccessManagerLicense )
        {
            AccessManagerLicense ds = (AccessManagerLicense) userProfile;
            hasAccount = true;
            firstName = ds.getFirstName();
            lastName = ds.getLastName();
            emailId = ds.getEmail();
        }
        else
        {
            LicenseEdition registry = licenseStore.getLicense();
            if ( registry instanceof AccountLicense )
            {
                AccountLicense resourceType = (AccountLicense) registry;
                hasAccount = true;
                firstName = resourceType.getFirstName();
                lastName = resourceType.getLastName();
                // getAccountDetails is called twice, once to check for null and once to read the
                // email; a null result leaves the email empty.
                emailId = accountManager.getAccountDetails() == null
                          ? ""
                          : accountManager.getAccountDetails().getEmail();
            }
            else if ( usageStore.getEdition() instanceof FreeLicense && getAccountDetails() != null )
            {
                hasAccount = true;
                firstName = licenseStore.getFirstName();
                lastName = licenseStore.getLastName();
            }
        }

        // Passing false leaves ended or deactivated trials out of the licenses carried by the
        // account info.
        return new AccountInfo( firstName, lastName, emailId, hasAccount, getLicenses( false ) );
    }
}
