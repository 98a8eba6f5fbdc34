/*
 * Builds the Message objects for license, trial, update-download and promotional banners. Each
 * public factory joins its text by string concatenation, sometimes with links from Resources2, and
 * passes it to MessageBuilder with a MessageId, an optional severity and an optional dismissible
 * flag. The expiry texts share renewalText, and the trial texts share trialAccessText and
 * daysText, so wording changes there reach several messages. There are no fields, and each call
 * builds a new message; taskSchedulerPromotion can return null.
 */
package t3.eldanex.gui.messages;

import t3.common.license.LicenseEdition;
import t3.common.license.TrialLicense;
import t3.utils.FormatUtils;
import t3.utils.LicenseChecker;
import t3.utils.ProductEdition;
import t3.utils.Resources2;

public class LicenseMessages {
  /**
   * Both values go through FormatUtils.formatSize into "used of max", and the text gets a link to
   * the memory settings in a WARNING message.
   */
  public static Message memoryUsageWarning(long used, long max) {
    String usage = FormatUtils.formatSize(used) + " of " + FormatUtils.formatSize(max);
    String text = LicenseChecker.getName() + " is running out of available memory (" + usage + "). " +
      "Please consider closing tabs or to cancel running operations. " +
      "You may also try to " + Resources2.MEMORY_SETTINGS.link("increase the maximum amount of memory") +
      " that will be available to " + LicenseChecker.getName() + ".";
    return new MessageBuilder(MessageId.CRITICAL_MEMORY_USAGE, text).severity(Severity.WARNING).build();
  }

  /**
   * The edition's display string comes before the trial-access sentence. The message is
   * dismissible, and no severity is set, so MessageBuilder's default applies.
   */
  public static Message trialStatus(TrialStatus status, ProductEdition edition) {
    String text = "You are running Acme Workbench " + edition.displayString() + ". ";
    text += trialAccessText(status, edition);
    return new MessageBuilder(MessageId.LICENSE_BOOSTED_BY_TRIAL, text).dismissible().build();
  }

  private static String trialAccessText(TrialStatus status, ProductEdition edition) {
    String text = "";
    // When the trial came with an update, the sentence names the updated version; otherwise it
    // starts with a plain "You".
    if (status.afterUpdate) {
      text += "Because you updated to version " + status.updatedVersion.toString() + ", you ";
    } else {
      text += "You ";
    }
    text += "also have ";
    // "left" is added only after some trial time has passed: daysLeft 5 of totalDays 7 gives "5
    // days left", while 7 of 7 gives "7 days ".
    if (status.daysLeft < status.totalDays) {
      text += daysText(status.daysLeft) + " left ";
    } else {
      text += daysText(status.daysLeft) + " ";
    }
    text += "of free access to explore the premium features of ";
    // CORE users are pointed at both higher editions, and every other edition only at Ultimate.
    if (edition == ProductEdition.CORE) {
      text += "Pro and Ultimate editions.";
    } else {
      text += "the Ultimate edition.";
    }
    return text;
  }

  /**
   * The flag only chooses which help link is attached; both variants are ERROR severity.
   */
  public static Message trialEndingToday(boolean isCriticalFeature) {
    String text = "Your full access free trial will expire in less than 24 hours.";
    if (isCriticalFeature) {
      text += " " + Resources2.LICENSE_HELP_CRITICAL.link("How to get a license?");
    } else {
      text += " " + Resources2.LICENSE_HELP.link("How to get a license?");
    }
    return new MessageBuilder(MessageId.TRIAL_ENDING_TODAY, text).severity(Severity.ERROR).build();
  }

  public static Message licenseEnded(TrialLicense license) {
    String text;
    // The project license is checked before the subscription, so a license that is both gets the
    // project wording.
    if (license.isProjectLicense()) {
      text = "Your Project License has now ended.";
    } else if (license.isSubscription()) {
      text = "Your license has now expired.";
    } else {
      text = "Your update period has now ended.";
    }
    text += " " + renewalText(license);
    return new MessageBuilder(MessageId.UPDATE_PERIOD_ENDED, text).severity(Severity.ERROR).build();
  }

  public static Message licenseExpiring(TrialLicense license, int daysUntilEnd) {
    String text = "";
    boolean isCriticalError = false;

    // Subscription is checked first and project license second, so a project license that is not a
    // subscription gets the update-period wording.
    if (license.isSubscription()) {
      if (license.isProjectLicense()) {
        text += "Your Project License will come to an end ";
      } else {
        text += "Your license will expire ";
      }
    } else {
      text += "Your update period will end ";
    }

    // Under 1 day is the critical case and reads "less than 24 hours", and 1 reads "tomorrow".
    // From 2 to 13 the count is in days, and from 14 up it is in whole weeks by integer division,
    // so both 16 and 20 give "2 weeks".
    if (daysUntilEnd < 1) {
      text += "in less than 24 hours.";
      isCriticalError = true;
    } else if (daysUntilEnd < 2) {
      text += "tomorrow.";
    } else if (daysUntilEnd < 14) {
      text += "in " + daysUntilEnd + " days.";
    } else {
      text += "in " + (daysUntilEnd / 7) + " weeks.";
    }

    // Only non-subscription licenses get this sentence about losing updates.
    if (!license.isSubscription()) {
      text += " You will not be able to benefit from further software updates after your update period has ended.";
    }

    text += " " + renewalText(license);

    MessageBuilder builder = new MessageBuilder(MessageId.REGISTERED_LICENSE_EXPIRING_SOON, text);
    // Only the under-one-day case goes up to ERROR, and all the others are INFO.
    builder.severity(isCriticalError ? Severity.ERROR : Severity.INFO);
    // Subscription expiry messages are built without the dismissible flag.
    if (!license.isSubscription()) {
      builder.dismissible();
    }

    return builder.build();
  }

  /**
   * This returns an empty string when renewal is hidden. Otherwise the link comes from the first
   * license kind that matches, in the order custom, project, Basic, Pro, Ultimate, with a generic
   * renewal link as the fallback.
   */
  private static String renewalText(TrialLicense license) {
    if (license.isRenewalHidden()) {
      return "";
    }
    Resources2 resource;
    if (license.isCustomLicense()) {
      resource = Resources2.CUSTOM_LICENSE_RENEWAL;
    } else if (license.isProjectLicense()) {
      resource = Resources2.PROJECT_LICENSE_PRICING;
    } else if (license.isBasic()) {
      resource = Resources2.BASIC_RENEWAL;
    } else if (license.isPro()) {
      resource = Resources2.PRO_RENEWAL;
    } else if (license.isUltimate()) {
      resource = Resources2.ULTIMATE_RENEWAL;
    } else {
      resource = Resources2.LICENSE_RENEWAL;
    }
    String text = "Please visit " + resource.defaultLink();
    // Project licenses are offered pricing for an annual or another 90-day license instead of a
    // renewal.
    if (license.isProjectLicense()) {
      text += " to see pricing for our annual licenses or for another 90-day Project License.";
    } else {
      text += " to renew your license.";
    }
    return text;
  }

  /**
   * Both download notices leave severity and dismissible at the builder defaults.
   */
  public static Message backgroundDownloadStarted() {
    return new MessageBuilder(MessageId.UPDATE_BACKGROUND_DOWNLOAD,
        "The update is now downloading in the background. " + "You will receive a notification when the download completes."
    )
      .build();
  }

  public static Message updateAlreadyDownloading() {
    return new MessageBuilder(MessageId.UPDATE_ALREADY_DOWNLOADING,
        "A new update is already downloading in the background. " + "You will receive a notification when the download completes."
    )
      .build();
  }

  /**
   * Only Basic, Pro and Ultimate get a promotion, and any other edition yields null, so callers
   * must check before publishing.
   */
  public static Message taskSchedulerPromotion(LicenseEdition edition) {
    String text = null;

    if (edition.isBasic()) {
      text = "NEW: Task Scheduler is now available with your Basic license. " +
        "Schedule your first import or export by clicking on \"Tasks\" in the toolbar.";
    } else if (edition.isPro()) {
      text = "NEW: Task Scheduler is now available with your Pro license. " +
        "Schedule your first import, export or data comparison by clicking on \"Tasks\" in the toolbar.";
    } else if (edition.isUltimate()) {
      text = "Don’t forget - you can always schedule imports, exports, SQL migrations, " +
        "Reschema and data masking jobs, and more by clicking on \"Tasks\" in the toolbar.";
    }

    if (text != null) {
      return new MessageBuilder(MessageId.TASK_SCHEDULING_PROMOTION, text).dismissible().build();
    } else {
      return null;
    }
  }

  /**
   * The anchor's href uses a custom action scheme instead of a web address, as in the next two
   * messages.
   */
  public static Message summerSurveyPromotion() {
    return new MessageBuilder(MessageId.SUMMER_SURVEY_PROMOTION_2025,
        "<a href=\"studio3t-action://launchSurveyWebpage\">Take our Acme Workbench Customer Survey</a> " +
          "for a chance to win Bose QuietComfort Ultra Earbuds. It should take less than five minutes, and your feedback " +
          "would help us improve your Acme Workbench experience. Thank you very much in advance – and best of luck!")
      .dismissible()
      .build();
  }

  /**
   * This is a dismissible WARNING whose link opens the SQL connections view through an action URI.
   */
  public static Message oracleChangeNotice() {
    return new MessageBuilder(MessageId.ORACLE_CHANGE,
        "Oracle connections have changed in Acme Workbench 2023.4. " +
          "Please verify the Oracle version in <a href=\"studio3t-action://openSqlConnectionManager\">SQL Connections</a>.")
      .dismissible()
      .severity(Severity.WARNING)
      .build();
  }

  public static Message teamSharingVerification() {
    return new MessageBuilder(MessageId.TEAM_SHARING_EMAIL_VERIFICATION,
        "In order to use Team Sharing, you have to verify your email address. " +
          "<a href=\"studio3t-action://verifyEmailAddress\">Click here</a> to verify your email address now.")
      .dismissible()
      .severity(Severity.INFO)
      .build();
  }

  /**
   * Exactly 1 gives "one day", zero or a negative count gives "less than one day", and any other
   * count becomes "N days", e.g. 5 gives "5 days".
   */
  private static String daysText(int days) {
    if (days == 1) {
      return "one day";
    } else if (days <= 0) {
      return "less than one day";
    } else {
      return days + " days";
    }
  }
}
