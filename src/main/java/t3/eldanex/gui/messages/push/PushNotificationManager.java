/*
 * Runs the recurring push-notification poll and shows new notifications as dialogs. start loads
 * the notifications already shown into the static cache and schedules PushNotificationTask on a
 * daemon Timer every 20 minutes, starting at once. Each poll keeps only notifications that apply
 * to the running version, edition and update permission. showNotifications then skips any id
 * already in the cache. The callback handed to DialogHelper saves the notification to
 * PushNotificationStore and reloads the cache.
 */
package t3.eldanex.gui.messages.push;

import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.UUID;

import org.pmw.tinylog.Logger;

import t3.common.rest.RestClient;
import t3.eldanex.gui.messages.push.model.Notification;
import t3.eldanex.gui.messages.push.model.SavedNotification;
import t3.utils.LicenseChecker;
import t3.utils.ProductEdition;
import t3.utils.connman.version.AppVersion;
import t3.utils.gui.dialogs.notifications.DialogHelper;
import t3.utils.gui.dialogs.notifications.DialogType;
import t3.utils.gui.dialogs.notifications.NotificationMessage;
import t3.utils.settings.prefs.UpdatePreferences;
import t3.utils.swt.WidgetUtils;

public class PushNotificationManager {
  public static final int PUSH_INTERVAL_MILLIS = 20 * 60 * 1000; // 20 minutes

  /**
   * This stays null while no store file exists, and isAlreadyShown then treats every notification
   * as new. PushNotificationTask reads and sets it as well.
   */
  static Set cachedNotifications = null;

  public static void start() {
    PushNotificationClient pushNotificationClient = new PushNotificationClient(RestClient.createDefault());
    
    // A daemon timer, so it does not keep the JVM running once other threads end.
    Timer timer = new Timer("Push notification manager", true);

    cachedNotifications = PushNotificationStore.getInstance().loadSavedNotifications();

    Logger.info("Starting push notification service.");
    // An initial delay of 0 makes the first fetch happen right away.
    timer.scheduleAtFixedRate(new PushNotificationTask(pushNotificationClient), 0, PUSH_INTERVAL_MILLIS);
  }

  public static List filterForDisplay(List list) {
    ProductEdition edition = LicenseChecker.getInstance().getEdition();
    AppVersion version = LicenseChecker.getVersion();
    boolean canUpdate = UpdatePreferences.getInstance().canUpdate();
    return ((List<Notification>) list).stream().filter(q -> q.isApplicable(version, edition, canUpdate)).toList();
  }

  static void showNotifications(List list) {
    // The loop and dialogs are handed to WidgetUtils.asyncExec instead of running on the timer
    // thread.
    WidgetUtils.asyncExec(() -> {
      for (Notification q : (List<Notification>) list) {
        if (isAlreadyShown(q.getId())) {
          continue;
        }

        NotificationMessage message = new NotificationMessage(DialogType.PUSH_NOTIFICATION,
          q.getTitle(), q.getMessage(), "", () -> {});
        DialogHelper.INSTANCE.show(message, q.getId(), () -> {
          SavedNotification saved = new SavedNotification();
          saved.setId(q.getId().toString());
          saved.setMessage(q.getMessage());
          saved.setTitle(q.getTitle());
          PushNotificationStore.getInstance().saveNotification(saved);
          // the next poll of this run skips it too
          cachedNotifications = PushNotificationStore.getInstance().loadSavedNotifications();
        });
      }
    });
  }
  
  private static boolean isAlreadyShown(UUID uuid) {
    // A notification without an id, or with no cache loaded, always counts as new. Ids are
    // compared as strings because saved entries store them as text.
    if (null == uuid || null == cachedNotifications) {
      return false;
    }

    for (SavedNotification i : (Set<SavedNotification>) cachedNotifications) {
      if (i.getId().equals(uuid.toString())) {
        return true;
      }
    }

    return false;
  }
}
