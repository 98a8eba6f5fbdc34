/*
 * Shared-folder notification wrapper that adds nothing beyond the QuickShare accessors.
 */
package t3.k.sharing;

public class SharedFolderNotification extends QuickShare {

    public SharedFolderNotification(NotificationPayload notification) {
        super(notification);
    }

}
