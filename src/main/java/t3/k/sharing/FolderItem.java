/*
 * A QuickShare subclass that exposes the notification payload's folderId field as the folder ID.
 */
package t3.k.sharing;

/**
 * Folder item target.
 */
public class FolderItem extends QuickShare {
    
    // Constructor
    
    public FolderItem(NotificationPayload e) {
        super(e);
    }

    // Getters
    
    public String getFolderId() {
        return notification.folderId;
    }
}
