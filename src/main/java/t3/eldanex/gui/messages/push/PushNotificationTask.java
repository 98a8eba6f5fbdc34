/*
 * A timer job for one poll: it loads the saved-notification cache if it is still null, then
 * fetches, filters and shows notifications through PushNotificationManager.
 */
package t3.eldanex.gui.messages.push;

import java.util.TimerTask;

import org.pmw.tinylog.Logger;

class PushNotificationTask extends TimerTask {

  final PushNotificationClient client;

  PushNotificationTask(PushNotificationClient client) {
    this.client = client;
  }

  @Override
  public void run() {
    // This retries the load on each run until a store file exists.
    if (null == PushNotificationManager.cachedNotifications) {
      PushNotificationManager.cachedNotifications = PushNotificationStore.getInstance().loadSavedNotifications();
    }

    PushNotificationManager.showNotifications(PushNotificationManager.filterForDisplay(client.fetchNotifications()));

    Logger.info("Started push notification service.");
  }
}
