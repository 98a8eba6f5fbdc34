/*
 * Turns each kind of LicenseEdition into the banner model EncryptedSecret (title, details, action,
 * active flag, message) by acting as a LicenseVisitor; each visit overload forwards to its
 * describe method. Standalone and account licenses count days to expiry with the injectable clock
 * and add a Renew action inside a warning window of 7 days for monthly licenses or 28 days
 * otherwise. Account licenses then run further checks, and each later check replaces the action
 * and message of an earlier one. Trials get one of three texts: ended, deactivated with a
 * Reactivate action, or running. NoLicense and RoboLicense map to null.
 */
package t3.utils.gui.licensing.ui;

import java.time.Clock;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.format.FormatStyle;
import java.util.Locale;

import org.eclipse.swt.program.Program;

import t3.common.license.NoLicense;
import t3.common.license.LicenseEdition;
import t3.common.license.LicenseVisitor;
import t3.common.license.RoboLicense;
import t3.common.license.account.AccessManagerLicense;
import t3.common.license.token.AccountToken;
import t3.common.license.account.AccountLicense;
import t3.common.license.free.FreeLicense;
import t3.common.license.standalone.LicenseDetails;
import t3.common.license.trial.TrialStatus;
import t3.common.license.dialogs.LicenseRefreshDialog;
import t3.common.license.dialogs.NoSeatDialog;
import t3.utils.Licensing;
import t3.utils.Resources2;
import t3.utils.gui.icons.IconKey;

class LicenseCardFactory implements LicenseVisitor
{

    private final Runnable onReactivate;

    /**
     * Defaults to the system clock in the default zone; setClock can substitute another, such as a
     * fixed clock, to control the expiry day counts.
     */
    private Clock clock = Clock.systemDefaultZone();

    public LicenseCardFactory( Runnable onReactivate )
    {

        this.onReactivate = onReactivate;
    }

    public void setClock( Clock clock )
    {
        this.clock = clock;
    }

    public EncryptedSecret describeLicense( LicenseDetails details )
    {

        String licenseDetails = "License ID: " + details.getLicenseId() + "\n";
        // For example, a monthly license with 5 days left falls in the window (5 <= 7), while an
        // annual one with 30 days left does not (30 > 28).
        int bannerCriticalDeltaDays = details.isMonthly() ? 7 : 28;
        // Negative once the expiry date has passed, which selects the "expired" URLs and message
        // below.
        int daysBeforeOrAfterExpiry = details.getDaysUntilExpiry( clock );

        if ( details.isSubscription() )
        {
            licenseDetails += "Expires on " + formatDate( details.getExpiryDate() );
        }
        else
        {
            licenseDetails += "Valid for all updates until " + formatDate( details.getExpiryDate() );
        }

        Command action = null;
        CopyFormat message = null;

        // Both expired and soon-to-expire licenses land here; the URL is chosen first by expired
        // or not, then by monthly, ultimate or pro, with a generic URL last. Monthly is checked
        // first, so it wins over the edition checks.
        if ( daysBeforeOrAfterExpiry <= bannerCriticalDeltaDays )
        {
            String url;
            if ( daysBeforeOrAfterExpiry < 0 )
            {
                if ( details.isMonthly() )
                {
                    url = Resources2.RENEW_EXPIRED_MONTHLY.getUrl();
                }
                else if ( details.isUltimate() )
                {
                    url = Resources2.RENEW_EXPIRED_ULTIMATE.getUrl();
                }
                else if ( details.isPro() )
                {
                    url = Resources2.RENEW_EXPIRED_PRO.getUrl();
                }
                else
                {
                    url = Resources2.RENEW_EXPIRED.getUrl();
                }
            }
            else
            {
                if ( details.isMonthly() )
                {
                    url = Resources2.RENEW_MONTHLY.getUrl();
                }
                else if ( details.isUltimate() )
                {
                    url = Resources2.RENEW_ULTIMATE.getUrl();
                }
                else if ( details.isPro() )
                {
                    url = Resources2.RENEW_PRO.getUrl();
                }
                else
                {
                    url = Resources2.RENEW.getUrl();
                }
            }

            // The lambda ignores its composite argument and opens the chosen renewal URL with the
            // platform's default program.
            action = new Command( "Renew", IconKey.Renew, compoiste -> Program.launch( url ) );

            if ( daysBeforeOrAfterExpiry < 0 )
            {
                message = new CopyFormat( "Your Studio 3T license has expired. To renew, click the button above.", Severity.ERROR );
            }
            else
            {
                // For example, 0 days gives "today" and 3 gives "in 3 days"; exactly 1 gives "in 1
                // days".
                String when = daysBeforeOrAfterExpiry == 0 ? "today" : "in " + daysBeforeOrAfterExpiry + " days";
                message = new CopyFormat( "Your Studio 3T license will expire " + when + ". To renew, click the button above.", Severity.WARNING );
            }
        }

        // Standalone licenses are always shown as active, whatever their expiry state.
        return new EncryptedSecret( details.getDisplayName(), licenseDetails, action, true, message );
    }

    public EncryptedSecret describeAccount( AccessManagerLicense license )
    {

        // Access-manager licenses show only their own display strings, with no action or message.
        return new EncryptedSecret( license.getDisplayName(), license.getDisplayInfoString(), null, true, null );
    }

    public EncryptedSecret describeAccountState( AccountLicense license )
    {

        String licenseDetails = "License ID: " + license.getLicenseId();

        // Perpetual licenses get no expiry line and, below, never get the renewal action.
        if ( !license.isPerpetual() )
        {
            licenseDetails += "\nExpires on " + formatDate( license.getExpiryDate() );
        }

        int bannerCriticalDeltaDays = license.isMonthly() ? 7 : 28;
        int daysBeforeOrAfterExpiry = license.getDaysUntilExpiry( clock );

        Command action = null;
        CopyFormat message = null;

        // The usage token comes from the shared account license store, not from the license being
        // described.
        AccountToken exportSink = AccountService.getLicenseStore().getUsageToken();

        // Several issues may apply; a later check replaces the action and message of an earlier one
        // - usage token issues
        if ( exportSink.isExpiringSoon() )
        {
            // A negative time to expiry means the token has already expired.
            String txt = exportSink.getTimeToExpiry().isNegative() ? "Usage token has expired" : "Usage token will expire soon";
            int fails = exportSink.getRefreshFailureCount();
            if ( fails > 0 )
            {
                // For example, 2 failures add only the count line; 4 failures add the count and
                // the advice to log in again, since the advice needs more than 3.
                txt += "\nRefresh of the license list failed (this occurred " + fails + " times)";
                if ( fails > 3 )
                {
                    txt += "\nThere are recurring problems with authentication.\nPlease log out of your account and log in again.";
                }
            }

            // The lambda needs an effectively final copy because txt is reassigned above; the
            // dialog shows the same text as the message.
            final String msg = txt;
            action = new Command( "Why am I seeing this message?", null, compopsite -> {
                LicenseRefreshDialog dialog = new LicenseRefreshDialog( compopsite.getShell(), msg );
                dialog.open();
            } );

            message = new CopyFormat( txt, Severity.WARNING );
        }

        // When this runs after a token warning, the renewal action and message replace it.
        if ( daysBeforeOrAfterExpiry <= bannerCriticalDeltaDays && !license.isPerpetual() )
        {
            action = new Command( "Renew", IconKey.Renew, composite -> Program.launch( Resources2.RENEW_ACCOUNT.getUrl() ) );

            if ( daysBeforeOrAfterExpiry < 0 )
            {
                message = new CopyFormat( "Your Studio 3T license has expired. To renew, click the button above.", Severity.ERROR );
            }
            else
            {
                String when = daysBeforeOrAfterExpiry == 0 ? "today" : "in " + daysBeforeOrAfterExpiry + " days";
                message = new CopyFormat( "Your Studio 3T license will expire " + when + ". To renew, click the button above.", Severity.WARNING );
            }
        }

        // Overrides both the token warning and the renewal warning.
        if ( license.getStatus().isOverUsageLimit() )
        {
            String txt = "Your license is being used on too many computers. " +
                         "Please click the button above to contact our support team to resolve this issue.";

            action = new Command( "Contact support",
                                  IconKey.Renew,
                                  composite -> {
                                      Resources2 resource = Resources2.SUPPORT.withSource( "license-manager" ).withMedium( "dialog" ).withCampaign( "license-usage-over-limit" );
                                      Program.launch( resource.getUrl() );
                                  } );
            message = new CopyFormat( txt, Severity.WARNING );
        }

        // Checked last, so it has the final say: a license with an expiring token and no seat
        // shows only the no-seat action and message.
        if ( license.getStatus().hasNoSeat() )
        {
            String txt = "You have no seat assigned. Contact your account license administrator to have a seat assigned to you.";

            action = new Command( "Contact support",
                                  IconKey.Renew,
                                  composite -> {
                                      NoSeatDialog dialog = new NoSeatDialog( composite.getShell(), "You have no seat assigned" );
                                      // The email is read when the button is clicked, not when the
                                      // model is built.
                                      dialog.setAssignedUser( AccountService.getAccountDetails().getEmail() );
                                      dialog.open();
                                  } );
            message = new CopyFormat( txt, Severity.WARNING );
        }

        return new EncryptedSecret( license.getDisplayName(), licenseDetails, action, true, message );
    }

    /**
     * Only a running trial is marked active; ended and deactivated trials render greyed, and no
     * trial carries a message.
     */
    public EncryptedSecret describeTrial( TrialStatus trial )
    {

        LicenseEdition freeEdition = Licensing.getAuthenticatedEdition();
        String header = trial.getDisplayName();
        Command action = null;
        String licenseDetails;
        boolean active = false;

        if ( trial.hasEnded() )
        {
            // A null end date just ends the sentence with "has ended.".
            licenseDetails = "Your " + trial.getDisplayName() + " has ended" + ( trial.getEndDate() == null ? "." : " on " + formatDate( trial.getEndDate() ) + "." );
        }
        else if ( trial.isDeactivated() )
        {
            // Clears the trial-disabled flag on the shared trial manager, then runs the callback
            // passed to LicenseBanner.create so the caller can react.
            action = new Command( "Reactivate", IconKey.Reactivate, composite -> {
                AccountService.getTrialManager().setTrialDisabled( false );
                onReactivate.run();
            } );

            licenseDetails = "Your Studio 3T Full Product Trial was deactivated. Until " +
                             formatDate( trial.getEndDate() ) + " you can reactivate it at any time. ";
        }
        else
        {
            active = true;
            licenseDetails = "";

            // Extended and normal trials differ only in the header suffix; the availability
            // sentence is the same.
            if ( trial.isExtended() )
            {
                header += " (Extended)";
                licenseDetails += "Your free trial of Studio 3T will be available until " + formatDate( trial.getEndDate() ) + ". ";
            }
            else
            {
                header += " (Active)";
                licenseDetails += "Your free trial of Studio 3T will be available until " + formatDate( trial.getEndDate() ) + ". ";
            }

            // With a paid authenticated edition, the text names the edition the trial will switch
            // to and links to buying seats; otherwise it links to the general purchase page.
            if ( isPaidEdition() )
            {
                licenseDetails += "At the end of this period, Studio 3T will automatically switch to " +
                                  freeEdition.getEditionType().displayString() + ". You can " +
                                  Resources2.BUY_SEATS.withSource( "license-manager" ).withMedium( "button" ).withContent( "inapp" ).withCampaign( "licensing-options" ).toLink(
                                          "purchase additional seats" ) +
                                  " in the License Manager.";
            }
            else
            {
                licenseDetails += "To purchase one or more of our commercial editions, " +
                                  Resources2.BUY.withSource( "license-manager" ).withMedium( "button" ).withContent( "inapp" ).withCampaign( "licensing-options" ).toLink( "click here" ) +
                                  ".";
            }
        }

        // A trial action exists only in the deactivated case, so ended and running trials show no
        // button.
        return new EncryptedSecret( header, licenseDetails, action, active, null );
    }

    public EncryptedSecret describeFreeLicense( FreeLicense free )
    {

        Resources2 linksAndActions = Resources2.SUPPORT.withSource( "license-manager" ).withMedium( "dialog" );

        // The comparison and support links are built as anchors that the banner's Link widget
        // renders.
        String licenseDetails = "Studio 3T Professional and Ultimate editions are " +
                                "loaded with powerful tools and features that help you get more " +
                                "done and save time. To find out more, " +
                                Resources2.COMPARE_EDITIONS.withSource( "freemylicense" ).withMedium( "button" )
                                              .withContent( "inapp" ).toLink( "check out our product comparison page" ) +
                                ".\n\n" +
                                "If you believe your organization has purchased licensing for you, but you have not " +
                                "received an invitation, please contact your license admin to request access. " +
                                "For any further issues, don\'t hesitate to " +
                                linksAndActions.toLink( "contact our customer support team" ) + ".";

        Command command = new Command( "Purchase a license",
                                       IconKey.Purchase, compoiste -> {
                                           Program.launch( Resources2.BUY.getUrl() );
                                       } );

        // Shown with the fixed title "No license" and marked active.
        return new EncryptedSecret( "No license", licenseDetails, command, true, null );
    }

    /**
     * Yields null, so these editions produce no model.
     */
    public EncryptedSecret describeUnavailable( NoLicense unavailable )
    {
        return null;
    }

    public EncryptedSecret describeDisabled( RoboLicense disabled )
    {
        return null;
    }

    private static String formatDate( LocalDate date )
    {
        // FULL style with a fixed English locale gives a long date with weekday and month name,
        // whatever the user's locale.
        return DateTimeFormatter
                .ofLocalizedDate( FormatStyle.FULL )
                .withLocale( Locale.ENGLISH )
                .format( date );
    }

    private boolean isPaidEdition()
    {
        LicenseEdition autorized = Licensing.getAuthenticatedEdition();
        // Basic counts as paid alongside Ultimate, Pro and Enterprise; any other edition is
        // treated as unpaid.
        return autorized.isUltimate() || autorized.isPro() || autorized.isEnterprise() || autorized.isBasic();
    }

    @Override
    public Object visit( RoboLicense disabled )
    {
        return describeDisabled( disabled );
    }

    @Override
    public Object visit( NoLicense unavailable )
    {
        return describeUnavailable( unavailable );
    }

    @Override
    public Object visit( FreeLicense free )
    {
        return describeFreeLicense( free );
    }

    @Override
    public Object visit( TrialStatus trial )
    {
        return describeTrial( trial );
    }

    @Override
    public Object visit( AccessManagerLicense license )
    {
        return describeAccount( license );
    }

    @Override
    public Object visit( AccountLicense license )
    {
        return describeAccountState( license );
    }

    @Override
    public Object visit( LicenseDetails details )
    {
        return describeLicense( details );
    }
}
