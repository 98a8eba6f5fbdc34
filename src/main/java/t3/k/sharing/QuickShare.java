/*
 * Base wrapper around a notification payload that exposes its type, object type and id, while
 * subclasses read further payload fields through the protected reference.
 */
package t3.k.sharing;

import org.bson.types.ObjectId;

public class QuickShare  {

    protected NotificationPayload notification;



    public QuickShare(NotificationPayload notification) {
        this.notification = notification;
    }



    public ItemStatus getType() {
        return notification.notificationType;
    }



    public ShareItemType getObjectType() {
        return notification.objectType;
    }



    public ObjectId getId() {
        return notification.notificationId;
    }


}
