package t3.k.sharing;

import app.sharing.ItemType;

/**
 * Shared item with its type and key.
 */
public class ShareItemInfo extends ShareItem {
    
    // Constructor
    
    public ShareItemInfo(NotificationPayload e) {
        super(e);
    }

    // Getters

    public ItemType getItemType() {
        // Reads the item type from the shared data held by ShareItem.
        return ItemType.fromJsonString(notification.resourceType);
    }

    /**
     * Key of the shared item, read from ShareItem's data.
     */
    public String getItemKey() {
        return notification.resourceId;
    }
}
