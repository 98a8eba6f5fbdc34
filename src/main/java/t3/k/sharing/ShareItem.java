/*
 * Adds the payload's folder name to the folder notification wrapper it extends.
 */
package t3.k.sharing;

public class ShareItem extends FolderItem {

    public ShareItem(NotificationPayload notification) {
        super(notification);
    }



    public String getFolderName() {
        return notification.folderName;
    }

}
