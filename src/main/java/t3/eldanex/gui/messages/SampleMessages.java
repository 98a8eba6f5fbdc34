/*
 * Publishes a fixed set of sample trial and license messages to a sink so their texts can be
 * looked at side by side. showAllSamples first empties and saves the hidden-message list in
 * AppSettings. It then wraps the given sink in a ComparisonSorter and sends every sample through
 * that wrapper. The private helpers each build one or more messages from LicenseMessages and
 * publish them.
 */
package t3.eldanex.gui.messages;

import t3.utils.ProductEdition;
import t3.utils.connman.version.AppVersion;
import t3.utils.properties.AppSettings;

public class SampleMessages {
  /**
   * This version is named in the after-update trial samples built with TrialStatus.ofUpdate.
   */
  private static final AppVersion sampleTimeout = AppVersion.of(1, 2, 3);

  private static void addProTrialMessage(MessageSink sink) {
    sink.publish(LicenseMessages.trialStatus(TrialStatus.of(7, 7), ProductEdition.PRO));
  }

  private static void addProTrialEnding(MessageSink sink) {
    sink.publish(LicenseMessages.trialStatus(TrialStatus.ofUpdate(7, 4, sampleTimeout), ProductEdition.PRO));
  }

  private static void addCoreTrialMessage(MessageSink sink) {
    sink.publish(LicenseMessages.trialStatus(TrialStatus.of(7, 5), ProductEdition.CORE));
  }

  private static void addCoreTrialEnding(MessageSink sink) {
    sink.publish(LicenseMessages.trialStatus(TrialStatus.ofUpdate(7, 7, sampleTimeout), ProductEdition.CORE));
  }

  private static void addTrialEndingToday(MessageSink sink) {
    sink.publish(LicenseMessages.trialEndingToday(false));
  }

  private static void addLicenseEnded(MessageSink sink) {
    sink.publish(LicenseMessages.licenseEnded(new RestoreJob().withSubscription(false)));
  }

  /**
   * The day counts 16, 5, 1 and 0 hit the weeks, days, "tomorrow" and under-24-hours branches of
   * licenseExpiring. They are repeated for a non-subscription RestoreJob, a default RestoreJob and
   * a project-license one.
   */
  private static void addExpiringLicenseSamples(MessageSink sink) {
    sink.publish(LicenseMessages.licenseExpiring(new RestoreJob().withSubscription(false), 16));
    sink.publish(LicenseMessages.licenseExpiring(new RestoreJob().withSubscription(false), 5));
    sink.publish(LicenseMessages.licenseExpiring(new RestoreJob().withSubscription(false), 1));
    sink.publish(LicenseMessages.licenseExpiring(new RestoreJob().withSubscription(false), 0));

    sink.publish(LicenseMessages.licenseExpiring(new RestoreJob(), 16));
    sink.publish(LicenseMessages.licenseExpiring(new RestoreJob(), 5));
    sink.publish(LicenseMessages.licenseExpiring(new RestoreJob(), 1));
    sink.publish(LicenseMessages.licenseExpiring(new RestoreJob(), 0));

    sink.publish(LicenseMessages.licenseExpiring(new RestoreJob().withProjectLicense(true), 16));
    sink.publish(LicenseMessages.licenseExpiring(new RestoreJob().withProjectLicense(true), 5));
    sink.publish(LicenseMessages.licenseExpiring(new RestoreJob().withProjectLicense(true), 1));
    sink.publish(LicenseMessages.licenseExpiring(new RestoreJob().withProjectLicense(true), 0));

    // The custom-license variant is shown only for the zero-day case.
    sink.publish(LicenseMessages.licenseExpiring(new RestoreJob().withCustomLicense(true), 0));
  }

  @Deprecated
  public static void showAllSamples(MessageSink sink) {
    AppSettings.getInstance().getHiddenMessages().clear();
    AppSettings.getInstance().save();
    // Every sample goes to this ComparisonSorter built over sink, not to sink directly.
    ComparisonSorter sorter = new ComparisonSorter(sink);

    addProTrialMessage(sorter);
    addProTrialEnding(sorter);

    addCoreTrialMessage(sorter);
    addCoreTrialEnding(sorter);

    addTrialEndingToday(sorter);
    addLicenseEnded(sorter);
    addExpiringLicenseSamples(sorter);
  }
}
