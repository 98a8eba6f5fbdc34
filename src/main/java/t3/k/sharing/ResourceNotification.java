/*
 * Notification about a single resource that returns its id, name, type string and sender directly
 * from the wrapped payload.
 */
package t3.k.sharing;

import app.sharing.UserRef;

public class ResourceNotification extends QuickShare {

    // ----------- //
    // Constructor //
    // ----------- //

    public ResourceNotification(NotificationPayload payload) {
        super(payload);
    }

    // ------- //
    // Getters //
    // ------- //

    public String getResourceId() {
        return notification.resourceId;
    }

    public String getResourceName() {
        return notification.resourceName;
    }

    /**
     * Returned as the raw payload string and not parsed into an enum.
     */
    public String getResourceType() {
        return notification.resourceType;
    }

    public UserRef getSender() {
        return notification.sender;
    }


}
