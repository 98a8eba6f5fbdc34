/*
 * Reads a notification payload as a service entry: resourceId serves as the URL, resourceName as
 * the label, and resourceType as the type.
 */
package t3.k.sharing;

import app.sharing.ItemType;

/**
 * Service item.
 */
public class ServiceItem extends ShareItem {

    // Constructor
    
    public ServiceItem(NotificationPayload e) {
        super(e);
    }

    // Getters
    
    public String getServiceUrl() {
        return notification.resourceId;
    }

    public String getServiceLabel() {
        return notification.resourceName;
    }

    public ItemType getServiceType() {
        // The raw resourceType string is parsed with ItemType.fromJsonString on each call.
        return ItemType.fromJsonString(notification.resourceType);
    }
}
